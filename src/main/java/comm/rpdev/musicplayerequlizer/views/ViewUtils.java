package comm.rpdev.musicplayerequlizer.views;

import android.content.res.Resources;

/**
 * View size helpers that need no Context (used from static initialisers).
 */
public class ViewUtils {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
