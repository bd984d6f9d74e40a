/*
 * Callbacks that report selection changes while a playlist is being built: one song or many added
 * or removed, and whether every song is now selected.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

import comm.rpdev.musicplayerequlizer.model.SongModel;

import java.util.ArrayList;

public interface PlaylistCreatorCallbacks {
    void onAllSelected(boolean allSelected);
    void onSongAdded(SongModel songModel);
    void onSongRemoved(SongModel songModel);
    void onSongsAdded(ArrayList<SongModel> songModels);
    void onSongsRemoved(ArrayList<SongModel> songModels);
}
