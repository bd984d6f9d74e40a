/*
 * Callbacks to start creating a playlist, to update an existing playlist, or to open one.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

import comm.rpdev.musicplayerequlizer.model.PlaylistModel;

public interface PlaylistCreateCallback {
    void createPlaylist();
    void updatePlaylist(PlaylistModel playlistModel);
    void onPlaylistClicked(PlaylistModel playlistModel);
}
