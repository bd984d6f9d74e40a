/*
 * Asks for a playlist name in a dialog without a title bar, showing the given name with the cursor
 * after its last character. Both buttons only call the listener, so closing the dialog is up to
 * whoever implements it.
 */
package comm.rpdev.musicplayerequlizer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.PlaylistDialogListener;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;

/**
 * Asks for a playlist name, pre-filled with the given one. Save passes the entered name to the
 * listener and Cancel reports the cancel; the caller dismisses the dialog in both cases.
 */
public class PlaylistNameDialog extends Dialog {

    private String initialName;
    private PlaylistDialogListener listener;

    public PlaylistNameDialog(Context context, String initialName, PlaylistDialogListener listener) {
        super(context);
        this.initialName = initialName;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_playlist_name);
        final EditText name = findViewById(R.id.playlist_name);
        name.setText(initialName);
        // Puts the cursor after the pre-filled name so typing continues from there.
        name.setSelection(name.getText().length());
        findViewById(R.id.save_playlist).setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // The text is passed as entered, untrimmed and possibly empty; any checking
                // belongs to the listener.
                listener.onSaveClicked(name.getText().toString());
            }
        });
        findViewById(R.id.cancel_playlist).setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                listener.onCancelClicked();
            }
        });
    }
}
