/*
 * Tests the rules the data layer keeps, under Robolectric with the real Application. It checks
 * Parcel round trips of SongModel and PlaylistModel, and StorageUtil's queue, shuffle and radio
 * state shared between instances. It also checks DatabaseHelper's create, read, edit and delete of
 * playlists and its recently-played updates. Every song comes from song(), so songs built from the
 * same name are expected to be equal.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import comm.rpdev.musicplayerequlizer.database.DatabaseHelper;
import comm.rpdev.musicplayerequlizer.model.PlaylistModel;
import comm.rpdev.musicplayerequlizer.model.RadioStations;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules the playlist and queue jobs rest on: song identity, the stored queue and the playlist store. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * Robolectric gives each test a fresh Application, so the preferences and database start
     * empty; the first checks of the storage and database tests rely on that.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void songsKeepIdentityAndPlaylistsKeepIdAndSongsAcrossParcel() {
        SongModel a = song("A");
        a.setSelected(true);
        Parcel p = Parcel.obtain();
        // The parcel is rewound to position 0 after writing, or createFromParcel would read from
        // its end.
        a.writeToParcel(p, 0);
        p.setDataPosition(0);
        SongModel back = SongModel.CREATOR.createFromParcel(p);
        assertEquals(a, back);
        assertEquals("A title", back.getTitle());
        assertEquals(7L, back.getSize());
        assertTrue(back.isSelected());
        // A fresh, unselected song("A") equals the selected copy, so equality must not depend on
        // the selected flag; a different name or null compares unequal.
        assertEquals(song("A"), back);
        assertFalse(song("B").equals(a));
        assertFalse(a.equals(null));

        // After the round trip only id, name, songs and path are checked.
        PlaylistModel list = new PlaylistModel(5, "Mix", 2, new ArrayList<>(Arrays.asList(song("A"), song("B"))), "/A", "1");
        p = Parcel.obtain();
        list.writeToParcel(p, 0);
        p.setDataPosition(0);
        PlaylistModel copy = PlaylistModel.CREATOR.createFromParcel(p);
        assertEquals(5, copy.getId());
        assertEquals("Mix", copy.getName());
        assertEquals(Arrays.asList(song("A"), song("B")), copy.getSongModels());
        assertEquals("/A", copy.getPath());
    }

    @Test
    public void storageKeepsQueueShuffleAndRadioAcrossInstances() {
        StorageUtil first = new StorageUtil(app);
        // Before anything is stored, lists load empty rather than null and getCurrent is null.
        assertTrue(first.loadAudio().isEmpty());
        assertTrue(first.getSuffledSongs().isEmpty());
        assertTrue(first.loadRadiolist().isEmpty());
        assertNull(first.getCurrent());

        first.storeAudio(new ArrayList<>(Arrays.asList(song("A"), song("B"), song("C"), song("D"))));
        first.storeAudioIndex(2);
        first.storeCurrent(song("C"));
        ArrayList<RadioStations> radios = new ArrayList<>();
        radios.add(new RadioStations("Pop", 1, "One FM", "http://one", "http://one/a", 0, "Town", 128, null));
        first.storeRadiolist(radios);
        first.storeRadioPosition(3);
        // A second instance opens the same preferences file and sees the first one's writes at
        // once, since apply updates the in-memory values before the disk write.
        StorageUtil second = new StorageUtil(app);
        assertEquals(songs("A", "B", "C", "D"), second.loadAudio());
        assertEquals(2, second.loadAudioIndex());
        assertEquals(song("C"), second.getCurrent());
        assertEquals("One FM", second.loadRadiolist().get(0).getName());
        assertEquals(3, second.loadRadioPostion());

        // B sits at index 1 of A, B, C, D, so delete returns 1 and writes A, C, D, which the first
        // instance then reads; a song not in the list returns -1 and changes nothing.
        assertEquals(1, second.deleteFromList(song("B")));
        assertEquals(songs("A", "C", "D"), first.loadAudio());
        assertEquals(-1, second.deleteFromList(song("X")));
        // Restoring at the returned index brings back the first order.
        second.restoreAudio(song("B"), 1);
        assertEquals(songs("A", "B", "C", "D"), first.loadAudio());

        // The shuffle must be stored for other instances, hold the same songs and leave the normal
        // order alone; its order is random, so only the sets are compared.
        ArrayList<SongModel> shuffled = first.createNewShuffle();
        assertEquals(shuffled, second.getSuffledSongs());
        assertEquals(new HashSet<>(songs("A", "B", "C", "D")), new HashSet<>(shuffled));
        assertEquals(songs("A", "B", "C", "D"), second.loadAudio());

        first.clearCachedAudioPlaylist();
        assertTrue(second.loadAudio().isEmpty());
        assertTrue(second.getSuffledSongs().isEmpty());
        assertNull(second.getCurrent());
    }

    @Test
    public void databaseCreatesListsRenamesEditsDeletesAndGrowsRecentlyPlayed() {
        DatabaseHelper db = new DatabaseHelper(app);
        // With no "Recently Played" playlist yet, an update creates nothing: the store stays empty
        // and getRecentlyPlayed is null.
        db.updateRecentlyPlayed(song("A"));
        assertTrue(db.getPlaylists().isEmpty());
        assertNull(db.getRecentlyPlayed());

        // Playlists come back in creation order, with their songs in stored order and every song
        // field restored.
        db.createPlaylist(new PlaylistModel(-1, "Recently Played", 0, new ArrayList<SongModel>(), null, null));
        db.createPlaylist(new PlaylistModel(-1, "Mix", 2, songs("C", "A"), "/C", "1"));
        db.createPlaylist(new PlaylistModel(-1, "Rock", 1, songs("B"), "/B", "1"));
        ArrayList<PlaylistModel> all = db.getPlaylists();
        assertEquals(Arrays.asList("Recently Played", "Mix", "Rock"), names(all));
        assertEquals(songs("C", "A"), all.get(1).getSongModels());
        assertEquals("A title", all.get(1).getSongModels().get(1).getTitle());

        // Editing saves name, songs and count together; deleting Rock leaves the rest in order.
        PlaylistModel mix = all.get(1);
        mix.setName("Chill");
        mix.setSongModels(songs("A", "D", "B"));
        mix.setNo_of_songs(3);
        db.editPlaylist(mix);
        db.deletePlaylist(all.get(2));
        all = db.getPlaylists();
        assertEquals(Arrays.asList("Recently Played", "Chill"), names(all));
        assertEquals(songs("A", "D", "B"), all.get(1).getSongModels());
        assertEquals(3, all.get(1).getNo_of_songs());

        // Each update appends: B then A gives B, A with a count of 2, while Chill, which also
        // holds A and B, stays unchanged.
        db.updateRecentlyPlayed(song("B"));
        db.updateRecentlyPlayed(song("A"));
        PlaylistModel recent = db.getRecentlyPlayed();
        assertEquals(songs("B", "A"), recent.getSongModels());
        assertEquals(2, recent.getNo_of_songs());
        assertEquals(songs("A", "D", "B"), db.getPlaylists().get(1).getSongModels());
    }

    /**
     * Title, path and file name all derive from name, and the other fields are fixed with size 7,
     * so equal names give equal songs.
     */
    private static SongModel song(String name) {
        return new SongModel(name + " title", "/music/" + name + ".mp3", name + ".mp3", "3000", "Album",
                "1", "2020", "Artist", 7L);
    }

    private static ArrayList<SongModel> songs(String... names) {
        ArrayList<SongModel> out = new ArrayList<>();
        for (String n : names) out.add(song(n));
        return out;
    }

    private static List<String> names(List<PlaylistModel> playlists) {
        List<String> out = new ArrayList<>();
        for (PlaylistModel p : playlists) out.add(p.getName());
        return out;
    }
}
