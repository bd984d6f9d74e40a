/*
 * Drives the playlist screens of MainActivity under Robolectric and checks both what they show and
 * what DatabaseHelper stores. Each test launches the app, may seed playlists straight into
 * DatabaseHelper with songs read back from the media store, then moves through the screens by
 * clicking views and idling the main looper before reading list rows. Before any user playlist
 * exists the tests expect exactly one playlist, shown as Recently Played, so created playlists are
 * read from index 1 of getPlaylists(). The helpers share one idea of a row: the nearest ancestor
 * with id parent of the view showing a given text.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.database.DatabaseHelper;
import comm.rpdev.musicplayerequlizer.fragments.PlaylistCreator;
import comm.rpdev.musicplayerequlizer.fragments.PlaylistFragment;
import comm.rpdev.musicplayerequlizer.fragments.PlaylistSongsFragment;
import comm.rpdev.musicplayerequlizer.model.PlaylistModel;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.StorageUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Playlists through the playlist tab, the creator, one playlist's screen and a song's menu. */
public class PlaylistTest extends AppTestBase {

    /**
     * Builds a playlist in PlaylistCreator, combining single taps with select all while a search
     * filter is active, and checks that the saved songs and the playlist row match.
     */
    @Test
    public void createPlaylistWithFilterSelectAllAndRowTap() throws Exception {
        MainActivity main = launch();
        View list = openPlaylistTab(main);
        assertNotNull(withText(list, "Recently Played"));
        // A song without a size in the media store is listed too.
        ContentValues noSize = new ContentValues();
        noSize.putNull(MediaStore.Audio.Media.SIZE);
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noSize, "title = ?", new String[]{"Gamma"});
        // Work collected here stays pending until release, so the search text and the select-all
        // click that follow reach a creator whose song list is not filled yet.
        List<Runnable> loading = holdBackgroundWork();
        click(list.findViewById(R.id.new_playlist));
        assertTrue(current(main) instanceof PlaylistCreator);
        View v = current(main).getView();
        // Typing and select all while the songs still load change nothing.
        ((EditText) v.findViewById(R.id.search)).setText("a");
        click(v.findViewById(R.id.checkbox));
        release(loading, main);
        ((EditText) v.findViewById(R.id.search)).setText("");
        // With nothing selected, done only warns, and the playlist count stays at the single entry
        // there before the test.
        click(v.findViewById(R.id.done));
        assertEquals("Select songs to create Playlist!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DatabaseHelper(app).getPlaylists().size());

        // Alpha chosen, then among Beta and Delta only Beta: select all then takes both.
        rows(v);
        click(row(v, "Alpha"));
        ((EditText) v.findViewById(R.id.search)).setText("ta");
        rows(v);
        // The filter "ta" keeps Beta and Delta and hides Alpha, so the select all that follows
        // acts on those two rows only.
        assertNull(withText(v.findViewById(R.id.recyclerView), "Alpha"));
        click(row(v, "Beta"));
        click(v.findViewById(R.id.checkbox));
        ((EditText) v.findViewById(R.id.search)).setText("");
        rows(v);
        click(row(v, "Gamma"));
        // Alpha, Beta and Delta from before the filter was cleared plus Gamma give 4, so clearing
        // the search keeps earlier choices.
        assertEquals("4 Songs Selected", ((TextView) v.findViewById(R.id.title)).getText().toString());
        run(600);
        click(v.findViewById(R.id.done));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_name)).setText("Mix");
        click(dialog.findViewById(R.id.save_playlist));
        settle(main);

        // Index 1, because index 0 is the playlist that was already there.
        PlaylistModel mix = new DatabaseHelper(app).getPlaylists().get(1);
        assertEquals("Mix", mix.getName());
        assertEquals(4, mix.getNo_of_songs());
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma"), titles(mix.getSongModels()));
        // Saving from the name dialog returns to the playlist tab, where the new row shows the
        // name and the count.
        assertTrue(current(main) instanceof PlaylistFragment);
        View shown = rows(current(main).getView());
        assertNotNull(withText(shown, "Mix"));
        assertNotNull(withText(shown, "4 Songs"));
    }

    /**
     * Plays a song, queues a playlist behind it, then replaces the queue with Play All, and checks
     * the queue, the current song and the Recently Played history, including how it is shown.
     */
    @Test
    public void openPlaylistAddToQueueThenPlayAllGrowsRecentlyPlayed() throws Exception {
        MainActivity main = launch();
        createPlaylist("Road", song("Beta"), song("Delta"));
        // As on a device, the service handles its start before the bind callback arrives.
        row(main.getWindow().getDecorView(), "Alpha").performClick();
        run(500);
        click(main.findViewById(R.id.play_image));  // paused while the playlist opens
        StorageUtil storage = new StorageUtil(app);
        // One play of Alpha gives one history entry.
        assertEquals(Arrays.asList("Alpha"), titles(new DatabaseHelper(app).getRecentlyPlayed().getSongModels()));

        click(row(openPlaylistTab(main), "Road"));
        settle(main);
        assertTrue(current(main) instanceof PlaylistSongsFragment);
        View v = rows(current(main).getView());
        assertNotNull(withText(v, "Delta"));
        // Add to Queue appends the playlist's songs after Alpha and leaves Alpha current.
        playlistMenu(main, "Add to Queue");
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), titles(storage.loadAudio()));
        assertEquals("Alpha", storage.getCurrent().getTitle());
        click(main.findViewById(R.id.play_image));  // the added songs play once Alpha ends
        // The loop is capped at 60 passes (3000 / 50), each idling with run(0), and stops once the
        // current title is no longer Alpha.
        for (int ms = 0; ms < 3000 && storage.getCurrent().getTitle().equals("Alpha"); ms += 50) run(0);
        assertEquals("Beta", storage.getCurrent().getTitle());

        // Play All replaces the queue with the playlist's two songs and starts with its first one.
        playlistMenu(main, "Play All");
        run(500);
        assertEquals(Arrays.asList("Beta", "Delta"), titles(storage.loadAudio()));
        assertEquals("Beta", storage.getCurrent().getTitle());
        run(4500);
        PlaylistModel recent = new DatabaseHelper(app).getRecentlyPlayed();
        // Duplicates are kept: Beta appears once from the queue and once from Play All, so the
        // count is 4.
        assertEquals(Arrays.asList("Alpha", "Beta", "Beta", "Delta"), titles(recent.getSongModels()));
        assertEquals(4, recent.getNo_of_songs());

        // Shown newest first, also when the screen comes back from another one.
        main.onBackPressed();
        settle(main);
        click(row(rows(current(main).getView()), "Recently Played"));
        settle(main);
        // Each row gives two texts, its title followed by its second text, so four entries listed
        // newest first produce eight strings.
        List<String> newestFirst = Arrays.asList("Delta", "Cid", "Beta", "Bob", "Beta", "Bob", "Alpha", "Ann");
        assertEquals(newestFirst, texts(rows(current(main).getView()).findViewById(R.id.recyclerView)));
        // Going to the settings screen and back checks that the order survives the screen being
        // rebuilt.
        click(main.findViewById(R.id.setting));
        main.onBackPressed();
        settle(main);
        assertTrue(current(main) instanceof PlaylistSongsFragment);
        assertEquals(newestFirst, texts(rows(current(main).getView()).findViewById(R.id.recyclerView)));
    }

    /**
     * Renames, edits and deletes a user playlist from its row menu, and checks that Recently
     * Played offers no menu.
     */
    @Test
    public void renameEditAndDeleteFromTheList() throws Exception {
        MainActivity main = launch();
        createPlaylist("Road", song("Beta"));
        View list = openPlaylistTab(main);
        assertFalse(row(list, "Recently Played").findViewById(R.id.more).isShown());

        click(row(list, "Road").findViewById(R.id.more));
        // The rename dialog opens with the current name already filled in.
        popupItem("Rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.playlist_name);
        assertEquals("Road", name.getText().toString());
        name.setText("Drive");
        click(dialog.findViewById(R.id.save_playlist));
        rows(list);
        assertNotNull(withText(list, "Drive"));
        assertEquals("Drive", new DatabaseHelper(app).getPlaylists().get(1).getName());

        click(row(list, "Drive").findViewById(R.id.more));
        // Edit opens the creator with the playlist's songs already selected. Done then saves
        // without asking for a name, keeps the name and appends the new song after the existing
        // one.
        popupItem("Edit");
        settle(main);
        View creator = rows(current(main).getView());
        assertEquals("1 Songs Selected", ((TextView) creator.findViewById(R.id.title)).getText().toString());
        click(row(creator, "Alpha"));
        click(creator.findViewById(R.id.done));
        settle(main);
        PlaylistModel drive = new DatabaseHelper(app).getPlaylists().get(1);
        assertEquals("Drive", drive.getName());
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(drive.getSongModels()));
        assertEquals(2, drive.getNo_of_songs());

        list = rows(current(main).getView());
        assertNotNull(withText(list, "2 Songs"));
        click(row(list, "Drive").findViewById(R.id.more));
        popupItem("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(list);
        assertNull(withText(list, "Drive"));
        assertEquals(1, new DatabaseHelper(app).getPlaylists().size());
    }

    /**
     * Adds a song from its row menu to an existing playlist twice, then to a new playlist created
     * from the same picker.
     */
    @Test
    public void addSongFromItsMenuToAPlaylistOnceOrToANewOne() throws Exception {
        MainActivity main = launch();
        createPlaylist("Road", song("Beta"));
        // The second pass is rejected with a toast, so the playlist keeps one copy of Alpha after
        // Beta.
        for (int i = 0; i < 2; i++) {
            click(row(main.getWindow().getDecorView(), "Alpha").findViewById(R.id.more));
            popupItem("Add to Playlist");
            settle(main);
            View list = rows(current(main).getView());
            // The picker does not list Recently Played as a target.
            assertNull(withText(list, "Recently Played"));
            click(row(list, "Road"));
            settle(main);
        }
        assertEquals("Playlist already contains this song!", ShadowToast.getTextOfLatestToast());
        PlaylistModel road = new DatabaseHelper(app).getPlaylists().get(1);
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(road.getSongModels()));
        assertEquals(2, road.getNo_of_songs());

        // Creating a playlist from the picker adds the chosen song to it right away, so Solo holds
        // just Alpha.
        click(current(main).getView().findViewById(R.id.new_playlist));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_name)).setText("Solo");
        click(dialog.findViewById(R.id.save_playlist));
        assertEquals("Song Added Successfully!", ShadowToast.getTextOfLatestToast());
        PlaylistModel solo = new DatabaseHelper(app).getPlaylists().get(2);
        assertEquals("Solo", solo.getName());
        assertEquals(Arrays.asList("Alpha"), titles(solo.getSongModels()));
        assertEquals(1, solo.getNo_of_songs());
    }

    /**
     * The bottom navigation item with id search is the one that opens PlaylistFragment here. The
     * returned screen already has its rows laid out.
     */
    private View openPlaylistTab(MainActivity main) throws InterruptedException {
        click(main.findViewById(R.id.bottom_nav).findViewById(R.id.search));
        settle(main);
        assertTrue(current(main) instanceof PlaylistFragment);
        return rows(current(main).getView());
    }

    /**
     * Whatever fragment currently fills the container, or null if there is none.
     */
    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Lays out the screen's list so its rows exist, and returns the screen. */
    private View rows(View screen) {
        // Idling the main looper first lets queued adapter updates reach the list before it is
        // laid out; otherwise rows could show stale data.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        layout((RecyclerView) screen.findViewById(R.id.recyclerView));
        return screen;
    }

    /** The row (id parent) holding the shown text. */
    private static View row(View root, String text) {
        // Fails with the text as the message when no view shows it.
        View v = withText(root, text);
        assertNotNull(text, v);
        while (v.getId() != R.id.parent) v = (View) v.getParent();
        return v;
    }

    /** The toolbar's "more" button of the playlist screen, then the item. */
    private void playlistMenu(MainActivity main, String title) throws InterruptedException {
        // Idles 600 ms before opening the menu and 100 ms after choosing an item, so the screen
        // has settled and the action has run before the test checks anything.
        run(600);
        click(current(main).getView().findViewById(R.id.more));
        popupItem(title);
        run(100);
    }

    /**
     * Reads the first media-store row with this title, with columns in the order the SongModel
     * constructor takes them, and the size as a long. The title must exist, because the result of
     * moveToFirst is not checked.
     */
    private SongModel song(String title) {
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "_data", "_display_name", "duration", "album", "album_id", "year", "artist", MediaStore.Audio.Media.SIZE},
                "title = ?", new String[]{title}, null);
        c.moveToFirst();
        SongModel s = new SongModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getString(7), c.getLong(8));
        c.close();
        return s;
    }

    /**
     * Writes the playlist with id -1, a count equal to the number of songs, and the first song's
     * data and album id. At least one song is required, or list.get(0) throws
     * IndexOutOfBoundsException.
     */
    private void createPlaylist(String name, SongModel... songs) {
        ArrayList<SongModel> list = new ArrayList<>(Arrays.asList(songs));
        new DatabaseHelper(app).createPlaylist(new PlaylistModel(-1, name, list.size(), list,
                list.get(0).getData(), list.get(0).getAlbumid()));
    }

    /**
     * Keeps the order of the list, so the assertions also check the order of the songs.
     */
    private static List<String> titles(List<SongModel> songs) {
        List<String> out = new ArrayList<>();
        for (SongModel s : songs) out.add(s.getTitle());
        return out;
    }
}
