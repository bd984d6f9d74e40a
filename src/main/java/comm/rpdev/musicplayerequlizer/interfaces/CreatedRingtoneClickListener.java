/*
 * Callbacks for actions on one song in a list: opening it, deleting it at a list position, setting
 * it as a ringtone, or sharing it.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

import comm.rpdev.musicplayerequlizer.model.SongModel;

public interface CreatedRingtoneClickListener {
    public void onSongClick(SongModel song);
    public void onDelete(int pos, SongModel song);
    public void onSetAsRingtone(SongModel song);
    public void onShare(SongModel song);
}
