/*
 * Callbacks for actions on one playlist in a list: edit, delete, rename or open. Each passes the
 * row's position along with its model, so the caller can update that row.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

import comm.rpdev.musicplayerequlizer.model.PlaylistModel;

public interface SinglePlaylistCallback {
    public void onPlaylistEditClicked(int position, PlaylistModel playlist);
    public void onPlaylistDeleteClicked(int position, PlaylistModel playlist);
    public void onPlaylistNameChange(int position, PlaylistModel playlistModel);
    public void onPlaylistClicked(int position, PlaylistModel playlistModel);
}
