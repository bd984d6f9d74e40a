/*
 * Callback that reports a chosen background as an integer id together with its Uri.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

import android.net.Uri;

public interface BackgroundImageListener {
    public void onImageSelected(int background_id, Uri uri);
}
