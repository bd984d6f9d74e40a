/*
 * Robolectric tests for the song screens: the folder rows on the home page, a folder's full list
 * with its own search and menu, the artist list, and the search tab with typed and spoken queries.
 * Lists are found by the adapter class of their RecyclerView, and rows by the text they show. Each
 * is laid out on demand and read back as its visible texts. songRows yields title then artist for
 * each song, so every song adds two entries. Play and queue actions are checked through the song
 * list StorageUtil loads.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.adapters.ArtistAdapter;
import comm.rpdev.musicplayerequlizer.adapters.FolderAdapter;
import comm.rpdev.musicplayerequlizer.fragments.FolderSongFragment;
import comm.rpdev.musicplayerequlizer.fragments.SearchFragment;
import comm.rpdev.musicplayerequlizer.host.AudioFiles;
import comm.rpdev.musicplayerequlizer.host.MediaStoreStandIn;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.StorageUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Songs by folder, artists and search. */
public class SongsTest extends AppTestBase {

    @Test
    public void songsPageListsFoldersAndSeeAllPlaysTheFolder() throws Exception {
        MainActivity main = launch();
        RecyclerView folders = list(main.getWindow().getDecorView(), FolderAdapter.class);
        // The All Songs row holds all four starting titles, while Jazz holds only Gamma and Delta.
        assertTrue(texts(row(folders, "All Songs")).containsAll(Arrays.asList("Alpha", "Beta", "Gamma", "Delta")));
        List<String> jazzRow = texts(row(folders, "Jazz"));
        assertTrue(jazzRow.containsAll(Arrays.asList("Gamma", "Delta")));
        assertFalse(jazzRow.contains("Alpha"));

        // See all opens the folder's list titled Jazz, in the order Delta then Gamma, each title
        // followed by its artist.
        click(row(folders, "Jazz").findViewById(R.id.seeAll));
        settle(main);
        FolderSongFragment folder = (FolderSongFragment) shown(main);
        assertEquals("Jazz", ((TextView) folder.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("Delta", "Cid", "Gamma", "Ann"), songRows(folder));

        click(folder.getView().findViewById(R.id.more));
        // Play All replaces the stored queue with the folder's two songs in list order and starts
        // the first, Delta.
        popupItem("Play All");
        assertEquals(Arrays.asList("Delta", "Gamma"), titles(new StorageUtil(app).loadAudio()));
        assertTrue(MainActivity.player.isPlaying());
        assertEquals("Delta", ((TextView) main.findViewById(R.id.bottom_sheet_song_title)).getText().toString());
    }

    /** Rows preview at most six songs; the folder list shows all, filters with its search view, queues all. */
    @Test
    public void folderRowsPreviewSixAndFolderListSearchesAndQueuesAll() throws Exception {
        // Six new Rock songs plus Alpha and Beta, already in Rock, give that folder eight songs.
        for (int i = 1; i <= 6; i++)
            AudioFiles.mp3(new File(music, "Rock/r" + i + ".mp3"), "Rock " + i, "Ann", "Stones", 3000);
        // Neither is in Jazz or Rock: a folder inside Jazz, a folder named with Rock.
        new File(music, "Jazz/Live").mkdirs();
        new File(music, "Rock Live").mkdirs();
        AudioFiles.mp3(new File(music, "Jazz/Live/l1.mp3"), "Live 1", "Cid", "Blue", 3000);
        AudioFiles.mp3(new File(music, "Rock Live/l2.mp3"), "Live 2", "Bob", "Stones", 3000);
        // Installed again after the new files are written so the launch sees them.
        MediaStoreStandIn.install(music);
        MainActivity main = launch();
        RecyclerView folders = list(main.getWindow().getDecorView(), FolderAdapter.class);
        // Rock and All Songs hold more than six songs yet preview six; Jazz shows 2, so neither
        // Jazz/Live nor Rock Live is counted.
        assertEquals(6, ((RecyclerView) row(folders, "Rock").findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) row(folders, "All Songs").findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) row(folders, "Jazz").findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        click(row(folders, "Rock").findViewById(R.id.seeAll));
        settle(main);
        FolderSongFragment folder = (FolderSongFragment) shown(main);
        RecyclerView songs = folder.getView().findViewById(R.id.recyclerView);
        // Alpha, Beta and Rock 1 to 6 make 8, with nothing from Rock Live.
        assertEquals(8, songs.getAdapter().getItemCount());

        click(folder.getView().findViewById(R.id.action_search));
        EditText query = viewIn(folder.getView().findViewById(R.id.searchView), EditText.class);
        query.setText("bet");
        // Only Beta matches bet, so the result is its title and its artist Bob.
        assertEquals(Arrays.asList("Beta", "Bob"), songRows(folder));
        query.setText("nothing like it");
        // A query matching nothing shows the not-found view.
        assertEquals(View.VISIBLE, folder.getView().findViewById(R.id.not_found).getVisibility());
        main.onBackPressed();  // back first closes the search, the list comes back whole
        assertTrue(shown(main) instanceof FolderSongFragment);
        assertEquals(8, songs.getAdapter().getItemCount());
        assertEquals("Rock", ((TextView) folder.getView().findViewById(R.id.title)).getText().toString());

        click(folder.getView().findViewById(R.id.more));
        // Add to Queue puts all eight songs of the folder in the stored queue, not only the six
        // previewed.
        popupItem("Add to Queue");
        List<String> queue = titles(new StorageUtil(app).loadAudio());
        assertEquals(8, queue.size());
        assertTrue(queue.containsAll(Arrays.asList("Alpha", "Beta", "Rock 1", "Rock 6")));
    }

    @Test
    public void artistsPageOpensTheArtistsSongs() throws Exception {
        MainActivity main = launch();
        Fragment home = shown(main);
        click(home.getView().findViewById(R.id.artist));
        settle(main);
        RecyclerView artists = list(main.getWindow().getDecorView(), ArtistAdapter.class);
        layout(artists);
        // Each artist appears once, in the order Ann, Bob, Cid.
        assertEquals(Arrays.asList("Ann", "Bob", "Cid"), texts(artists));

        // Only laid-out children are searched; the row whose texts include Ann is clicked.
        for (int i = 0; i < artists.getChildCount(); i++)
            if (texts(artists.getChildAt(i)).contains("Ann")) click(artists.getChildAt(i));
        settle(main);
        FolderSongFragment songs = (FolderSongFragment) shown(main);
        assertEquals("Ann", ((TextView) songs.getView().findViewById(R.id.title)).getText().toString());
        List<String> rows = songRows(songs);
        assertEquals(4, rows.size());  // title and artist of each
        // The list is titled with the artist, and Alpha and Gamma are Ann's two songs.
        assertTrue(rows.containsAll(Arrays.asList("Alpha", "Gamma")));
    }

    @Test
    public void searchFiltersAsTypedAndTakesAVoiceQuery() throws Exception {
        // Registers a service for the RecognitionService intent so a SpeechRecognizer can be
        // created on the search screen.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "speech.host";
        recognizer.serviceInfo.name = "speech.host.Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        // A song without a size in the media store is left out, as a very small file is.
        ContentValues noSize = new ContentValues();
        noSize.putNull(MediaStore.Audio.Media.SIZE);
        // The update targets the rows titled Gamma, so Gamma is missing from every result below.
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noSize, "title = ?", new String[]{"Gamma"});
        MainActivity main = launch();
        click(shown(main).getView().findViewById(R.id.search));
        settle(main);
        SearchFragment search = (SearchFragment) shown(main);
        View view = search.getView();
        EditText editText = view.findViewById(R.id.editText);
        editText.setText("ta");
        // Beta and Delta contain ta (Gamma would too, but it has no size). Rows list title then
        // artist.
        assertEquals(Arrays.asList("Beta", "Bob", "Delta", "Cid"), songRows(search));
        editText.setText("xyz");
        assertNotNull(withText(view, "No Songs Found"));

        // Back from another tab: the search screen is shown anew and lists each song once.
        click(main.findViewById(R.id.setting));
        main.onBackPressed();
        settle(main);
        view = search.getView();
        editText = view.findViewById(R.id.editText);
        editText.setText("a");
        // Alpha, Beta and Delta each appear once with their artists, and Gamma is still left out.
        assertEquals(Arrays.asList("Alpha", "Ann", "Beta", "Bob", "Delta", "Cid"), songRows(search));

        // The mic button shows the listening panel and creates the recognizer that the shadow then
        // drives.
        click(view.findViewById(R.id.recordSound));
        assertEquals(View.VISIBLE, view.findViewById(R.id.linearLayout).getVisibility());
        SpeechRecognizer speech = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(speech);
        // A partial result only fills the field. The final result also hides the panel, and the
        // list filters on alpha.
        shadowOf(speech).triggerOnPartialResults(heard("gam"));
        assertEquals("gam", editText.getText().toString());
        shadowOf(speech).triggerOnResults(heard("alpha"));
        assertEquals("alpha", editText.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.linearLayout).getVisibility());
        assertEquals(Arrays.asList("Alpha", "Ann"), songRows(search));
    }

    /**
     * A bundle shaped like a recognizer result: the words as a one-item list under
     * RESULTS_RECOGNITION.
     */
    private static Bundle heard(String words) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        return b;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Titles and artists of the shown song rows of a fragment's list. */
    private static List<String> songRows(Fragment f) {
        // Laid out first so the rows exist before their texts are read.
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        layout(list);
        return texts(list);
    }

    private static List<String> titles(List<SongModel> songs) {
        List<String> out = new ArrayList<>();
        for (SongModel s : songs) out.add(s.getTitle());
        return out;
    }

    /** The shown RecyclerView under root whose adapter is of the class, or null. */
    private static RecyclerView list(View root, Class<?> adapter) {
        // Depth-first, returning the first shown RecyclerView whose adapter is of the class. A
        // null adapter never matches, since isInstance is false for null.
        if (root instanceof RecyclerView && adapter.isInstance(((RecyclerView) root).getAdapter()) && root.isShown())
            return (RecyclerView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) root).getChildAt(i), adapter);
                if (found != null) return found;
            }
        return null;
    }

    /** The folder row with the title, laid out with its songs. */
    private static View row(RecyclerView folders, String title) {
        // Only children present after layout are checked, and a missing title throws
        // AssertionError. The matching row's nested list is laid out so its songs can be read.
        layout(folders);
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.album_name)).getText())) {
                layout(row.findViewById(R.id.recyclerView));
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

}
