/*
 * Turns touches on one view into player calls on an OnSlideListener. attach builds a
 * GestureDetector and sets a touch listener that passes each event to it only while the enabled
 * flag is on. The flag is shared with setSlideTrackGesture, so it can change after attach. A fling
 * acts on the axis it moved most along and must pass both a distance floor and a speed floor,
 * while a tap is play/pause.
 */
package comm.rpdev.musicplayerequlizer.utils;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import comm.rpdev.musicplayerequlizer.interfaces.OnSlideListener;

/**
 * Gestures on the now-playing body: fling left for next, right for previous, down to close, up to
 * open the current list, and a single tap for play/pause. While disabled the touches are not
 * consumed, so they reach the views underneath (such as the queue list).
 */
public class SlideTrackSwitcher {

    /**
     * Floors in pixels and pixels per second, the units of MotionEvent coordinates and detector
     * velocities; a fling below either floor on its own axis does nothing.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private boolean enabled;

    public SlideTrackSwitcher(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSlideTrackGesture(boolean enabled) {
        this.enabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void attach(View target, final OnSlideListener listener) {
        final GestureDetector detector = new GestureDetector(target.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Consuming the down makes the touch listener return true, so the view keeps
                // getting the move and up events that taps and flings need.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onPlayPause();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Example: dx = -150, dy = 40, velocityX = -800 is horizontal and past both
                // floors, so next; when |dx| equals |dy| the fling takes the vertical branch,
                // where a positive dy (downward on screen) closes.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY)
                        return false;
                    if (dx < 0) listener.onNextAction();
                    else listener.onPrevAction();
                } else {
                    if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY)
                        return false;
                    if (dy > 0) listener.onCloseAction();
                    else listener.openCurrentList();
                }
                return true;
            }
        });
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!enabled) return false;
                return detector.onTouchEvent(event);
            }
        });
    }
}
