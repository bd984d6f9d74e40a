package comm.rpdev.musicplayerequlizer.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a repeat click on the same listener within a short interval.
 * Subclasses put their action in onClicked.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;
    private long lastClickTime = 0;

    public abstract void onClicked(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onClicked(v);
    }
}
