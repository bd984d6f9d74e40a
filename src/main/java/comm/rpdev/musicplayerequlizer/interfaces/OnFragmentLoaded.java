/*
 * Host callbacks through which fragments push font, theme, status-bar and color changes, report
 * playlists being created, deleted or updated, and open search or the drawer.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

import comm.rpdev.musicplayerequlizer.model.PlaylistModel;

public interface OnFragmentLoaded {
    void setFonts(int font);
    void slideTrackGesture(boolean slide);
    void onPlaylistCreated();
    void onPlaylistDeleted();
    void updatePlaylist(PlaylistModel playlistModel);
    void setOverlay(int theme);
    void setStatusBar(int color);
    void onPrimaryColorChange();
    void onAccentColorChange();
    void openSearch();
    void openDrawer();
}
