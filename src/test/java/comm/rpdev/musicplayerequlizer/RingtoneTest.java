/*
 * Exercises the ringtone maker reached from MainActivity's ringtone button, the
 * RingdroidEditActivity editor it opens, and the Share action for a song. Cuts are saved in the
 * external Ringtones directory as "<title> ringtone.<extension>" and are checked on disk, through
 * jaudiotagger or the raw WAV header, and in the media-store rows matched by their _data path.
 * Popup items are clicked through menu(), which searches the attached window views, and sharing is
 * checked through the FileProvider uri carried by the chooser.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.activity.RingdroidEditActivity;
import comm.rpdev.musicplayerequlizer.host.AudioFiles;
import comm.rpdev.musicplayerequlizer.host.MediaStoreStandIn;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

/** The ringtone maker, and sharing a song. */
public class RingtoneTest extends AppTestBase {

    /**
     * All saved cuts are expected here, and cancelling must leave this directory empty.
     */
    private final File ringtones = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_RINGTONES);

    @Test
    public void mp3CutIsSavedListedSetSharedAndDeleted() throws Exception {
        MainActivity main = launch();
        click(main.findViewById(R.id.ringtone));
        settle(main);
        RecyclerView list = main.findViewById(R.id.ringtone_songs_list);
        layout(list);
        // The section letters are the first letters of the listed titles.
        assertArrayEquals(new Object[]{"A", "B", "D", "G"}, ((SectionIndexer) list.getAdapter()).getSections());
        ((EditText) main.findViewById(R.id.ringtone_search)).setText("bet");
        layout(list);
        // Only one row matches, and texts() returns both of its texts.
        assertEquals(Arrays.asList("Beta", "Bob"), texts(list));

        RingdroidEditActivity editor = openEditor(main, list, "Beta");
        ((SeekBar) editor.findViewById(R.id.edit_start_seek)).setProgress(1000);
        ((SeekBar) editor.findViewById(R.id.edit_end_seek)).setProgress(3000);
        click(editor.findViewById(R.id.edit_save));
        File saved = new File(ringtones, "Beta ringtone.mp3");
        assertTrue(saved.exists());
        assertEquals(2.0, AudioFileIO.read(saved).getAudioHeader().getPreciseTrackLength(), 0.03);
        assertEquals(1, rows(saved).getCount());
        ShadowActivity shadowEditor = shadowOf(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowEditor.getResultCode());
        // Robolectric does not pass the editor's result back by itself, so it is handed to
        // MainActivity here.
        shadowOf(main).receiveResult(editor.getIntent(), shadowEditor.getResultCode(), shadowEditor.getResultIntent());
        settle(main);

        RecyclerView created = main.findViewById(R.id.ringtone_created_list);
        layout(created);
        assertEquals(Arrays.asList("Beta ringtone", "Bob"), texts(created));

        // set as ringtone: first the system screen that grants writing settings, then with the grant
        writeSettings(AppOpsManager.MODE_ERRORED);
        click(row(created, "Beta ringtone").findViewById(R.id.more));
        menu("Set as Ringtone");
        // Without the grant, the system screen for granting it is started and no default ringtone
        // is set.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        writeSettings(AppOpsManager.MODE_ALLOWED);
        click(row(created, "Beta ringtone").findViewById(R.id.more));
        menu("Set as Ringtone");
        // With the grant, the default ringtone uri points to a media-store row whose _data is the
        // saved file.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        Cursor row = app.getContentResolver().query(ringtone, new String[]{"_data"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(saved.getAbsolutePath(), row.getString(0));

        click(row(created, "Beta ringtone").findViewById(R.id.more));
        menu("Share");
        assertShared(main, saved);

        click(row(created, "Beta ringtone").findViewById(R.id.more));
        menu("Delete");
        // Delete removes both the file and its media-store row, and the empty view shows because
        // no other cut is left.
        assertFalse(saved.exists());
        assertEquals(0, rows(saved).getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ringtone_created_not_found).getVisibility());
    }

    @Test
    public void wavEditorRefusesEmptyPartCancelWritesNothingSaveCutsChosenLength() throws Exception {
        // A 3000 ms WAV is written before launch, so the list built at launch includes "tone".
        AudioFiles.wav(new File(music, "Tones/tone.wav"), 3000);
        MediaStoreStandIn.install(music);
        MainActivity main = launch();
        click(main.findViewById(R.id.ringtone));
        settle(main);
        RecyclerView list = main.findViewById(R.id.ringtone_songs_list);
        layout(list);

        RingdroidEditActivity editor = openEditor(main, list, "tone");
        ((SeekBar) editor.findViewById(R.id.edit_start_seek)).setProgress(2000);
        ((SeekBar) editor.findViewById(R.id.edit_end_seek)).setProgress(2000);
        click(editor.findViewById(R.id.edit_save));
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        click(editor.findViewById(R.id.edit_cancel));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // list() returns null when the directory does not exist yet, which also counts as empty.
        String[] none = ringtones.list();
        assertTrue(none == null || none.length == 0);

        // A new editor is built from the same intent, because the first one has finished.
        editor = Robolectric.buildActivity(RingdroidEditActivity.class, editor.getIntent()).setup().get();
        ((SeekBar) editor.findViewById(R.id.edit_start_seek)).setProgress(500);
        ((SeekBar) editor.findViewById(R.id.edit_end_seek)).setProgress(1750);
        click(editor.findViewById(R.id.edit_save));
        File saved = new File(ringtones, "tone ringtone.wav");
        // From 500 to 1750 ms is 1250 ms, so the file is the 44-byte WAV header plus 1250 * 8 * 2
        // data bytes.
        assertEquals(44 + 1250 * 8 * 2, saved.length());
        try (RandomAccessFile f = new RandomAccessFile(saved, "r")) {
            f.seek(40);
            // Offset 40 holds the data chunk size, which is little-endian, so the bytes are
            // reversed before comparing.
            assertEquals(1250 * 8 * 2, Integer.reverseBytes(f.readInt()));
        }
        Cursor row = rows(saved);
        assertTrue(row.moveToFirst());
        assertEquals(1250, row.getLong(row.getColumnIndexOrThrow("duration")));
        assertEquals(1, row.getInt(row.getColumnIndexOrThrow("is_ringtone")));
    }

    @Test
    public void fullPlayerMenuSharesThePlayingSong() throws Exception {
        MainActivity main = launch();
        View row = withText(main.getWindow().getDecorView(), "Alpha");
        while (row.getId() != R.id.parent) row = (View) row.getParent();
        row.performClick();
        run(300);
        assertEquals("Alpha", MainActivity.songModel.getTitle());
        // The full player's "more" view is read from the activity's field named more by
        // reflection.
        click((View) ReflectionHelpers.getField(main, "more"));
        menu("Share");
        assertShared(main, new File(music, "Rock/alpha.mp3"));
    }

    private void writeSettings(int mode) {
        // Sets the write-settings app-op for this app's uid and package to the given mode.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private RingdroidEditActivity openEditor(MainActivity main, RecyclerView list, String title) {
        click(row(list, title));
        // The editor is started for a result, so the intent comes from the for-result record.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RingdroidEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
    }

    /** The chooser holds an ACTION_SEND whose FileProvider uri reads back the file. */
    private void assertShared(MainActivity main, File file) throws Exception {
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the send intent carries
        // the uri in EXTRA_STREAM.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("comm.rpdev.musicplayerequlizer.provider", uri.getAuthority());
        // Querying the uri must return the file's name and its exact byte size.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getName(), c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    private Cursor rows(File file) {
        // Media-store rows whose _data equals the file's absolute path; the count is 0 once the
        // file is deleted.
        return app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{file.getAbsolutePath()}, null);
    }

    /** The list's row showing the text. */
    private static View row(RecyclerView list, String text) {
        View v = withText(list, text);
        assertNotNull(text, v);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** Clicks the item of the shown popup menu. */
    private static void menu(String title) throws Exception {
        // mViews holds the root views of the attached windows. Scanning from the end checks the
        // most recently added window first, which is where the shown popup is.
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        for (int i = views.size() - 1; i >= 0; i--) {
            ListView lv = viewIn(views.get(i), ListView.class);
            if (lv == null) continue;
            ListAdapter a = lv.getAdapter();
            for (int p = 0; p < a.getCount(); p++)
                if (title.equals(String.valueOf(a.getItem(p)))) {
                    // Clicks by position and item id, then idles the main looper so the menu
                    // action runs before returning. If no window has a matching item, an
                    // AssertionError names the title.
                    lv.performItemClick(null, p, a.getItemId(p));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
        }
        throw new AssertionError("no menu item " + title);
    }

}
