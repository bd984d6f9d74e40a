/*
 * Shows the privacy policy screen with the background set by the saved theme and a back button
 * tinted in the app's colours. The button's vector drawable has two named paths that are
 * recoloured, and a click returns through onBackPressed.
 */
package comm.rpdev.musicplayerequlizer.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;

/**
 * Shows the privacy policy text (string privacy_policy_text); the back button closes the screen.
 */
public class Privacy extends AppCompatActivity {
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        int theme = getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE).getInt("CURRENT_THEME", Util.THEME_DARK);
        findViewById(R.id.privacy_root).setBackgroundColor(theme == Util.THEME_DARK ? Color.parseColor("#171a24") : Color.WHITE);
        back = findViewById(R.id.back);
        // Gives access to the named paths inside ic_back_ringdroid as drawn in this ImageView.
        VectorChildFinder vector = new VectorChildFinder(this, R.drawable.ic_back_ringdroid, back);
        VectorDrawableCompat.VFullPath path = vector.findPathByName("background");
        VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
        // The path named "background" takes the primary colour and "upper" the primary font
        // colour.
        path.setFillColor(Util.getPrimaryColor(this));
        path2.setFillColor(Util.getPrimaryFontColor(this, "#ffffff"));
        // Redraws the image so the new fill colours show.
        back.invalidate();
        back.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });
    }
}
