/*
 * Callbacks for playing a list of songs at once, or for appending the whole list to the queue.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

import comm.rpdev.musicplayerequlizer.model.SongModel;

import java.util.ArrayList;

public interface OnPlayClicked {
    void onPlayAll(ArrayList<SongModel> songs);
    void onAddtoQueue(ArrayList<SongModel> songs);
}
