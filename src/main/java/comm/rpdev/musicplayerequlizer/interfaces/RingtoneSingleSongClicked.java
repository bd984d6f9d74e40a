/*
 * Callback for a song picked from the ringtone maker list.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

import comm.rpdev.musicplayerequlizer.model.SongModel;

public interface RingtoneSingleSongClicked {
    public void onRingtoneMakerSongClicked(SongModel song);

}
