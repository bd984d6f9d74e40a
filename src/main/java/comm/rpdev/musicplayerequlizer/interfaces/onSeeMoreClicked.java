package comm.rpdev.musicplayerequlizer.interfaces;

import comm.rpdev.musicplayerequlizer.model.SongModel;

/**
 * type and see_more choose what list to open for the song; artists are opened by name.
 */
public interface onSeeMoreClicked {
    public void onSeeMoreClicked(String type, SongModel song, boolean see_more);
    public void onArtistClicked(String name);
}
