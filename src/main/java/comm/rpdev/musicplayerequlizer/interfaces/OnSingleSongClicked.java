/*
 * Callbacks for actions on a single song: playing it, queuing it, adding it to a playlist, opening
 * more options, or playing it next.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

import comm.rpdev.musicplayerequlizer.model.SongModel;

public interface OnSingleSongClicked {
    public void OnSingleSongClicked(SongModel song);
    public void onAddtoQueue(SongModel song);
    public void onAddtoPlaylist(SongModel song);
    public void onMoreClicked(SongModel song);
    public void onPlayNextClicked(SongModel song);
}
