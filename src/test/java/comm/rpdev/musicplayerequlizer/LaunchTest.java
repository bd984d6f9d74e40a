package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.database.DatabaseHelper;
import comm.rpdev.musicplayerequlizer.model.PlaylistModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherCreatesRecentlyPlayedAndOpensHomeWithFolders() throws Exception {
        MainActivity main = launch();
        ArrayList<PlaylistModel> playlists = new DatabaseHelper(app).getPlaylists();
        assertEquals("Recently Played", playlists.get(0).getName());
        List<String> shown = texts(main.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.contains("All Songs"));
        assertTrue(shown.contains("Alpha"));
        assertNotNull(main);
    }
}
