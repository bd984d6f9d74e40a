/*
 * A bottom-sheet behaviour whose user dragging can be switched off at runtime. Each touch and
 * nested-scroll override forwards to BottomSheetBehavior only while isSwipeable is true. Otherwise
 * the boolean callbacks return false and the void ones do nothing, so drags and flings no longer
 * move the sheet. The flag starts true, so the class behaves like its base until
 * setSwipeable(false) is called. Methods not overridden here still run the base logic unchanged.
 */
package comm.rpdev.musicplayerequlizer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class LockedBottomSheetBehaviour extends BottomSheetBehavior {
    /**
     * The flag is read on every callback rather than cached, so a change takes effect from the
     * next event.
     */
    private boolean isSwipeable = true;

    public LockedBottomSheetBehaviour() {
        super();
    }

    public LockedBottomSheetBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSwipeable() {
        return isSwipeable;
    }

    public void setSwipeable(boolean swipeable) {
        isSwipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        if (isSwipeable) {
            return super.onInterceptTouchEvent(parent, child, ev);
        }
        // Not intercepting leaves the event with the sheet's child views, so content inside a
        // locked sheet still receives taps.
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        if (isSwipeable) {
            return super.onTouchEvent(parent, child, event);
        }
        // Reporting the touch as unhandled keeps the base drag logic from seeing it, so the sheet
        // stays where it is.
        return false;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        if (isSwipeable) {
            return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
        }
        // Declining here refuses to take part in the nested scroll for this gesture, so scrolling
        // content inside the sheet scrolls by itself.
        return false;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
        // The flag is checked again because it can change after a nested scroll was accepted.
        // Leaving consumed untouched lets the scrolling child take the whole dy.
        if (isSwipeable) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int type) {
        // The stop is skipped while locked, so the base behaviour gets no end-of-scroll call for
        // movement it was not given.
        if (isSwipeable) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY) {
        if (isSwipeable) {
            return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
        }
        // Returning false reports the fling as not consumed, which leaves it to the scrolling
        // child.
        return false;
    }

}
