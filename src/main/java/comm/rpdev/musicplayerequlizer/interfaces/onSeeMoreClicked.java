package comm.rpdev.musicplayerequlizer.interfaces;

import comm.rpdev.musicplayerequlizer.model.SongModel;

/**
 * folderName and see_more choose what list to open for the song; artists are opened by name.
 */
public interface onSeeMoreClicked {
    public void onSeeMoreClicked(String folderName, SongModel song, boolean see_more);
    public void onArtistClicked(String name);
}
