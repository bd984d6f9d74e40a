/*
 * Callback for a tap on a queue item, giving its view and its position.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

import android.view.View;

public interface QueueItemClickListener {
    public void onItemClick(View view, int position);
}
