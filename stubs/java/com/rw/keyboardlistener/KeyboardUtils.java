// Stand-in for the keyboard listener library com.rw.keyboardlistener (KeyboardUtils): tells when
// the soft keyboard shows or hides, judged from how much of the window is covered.
package com.rw.keyboardlistener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtils {

    private static final float MIN_KEYBOARD_HEIGHT_DP = 100;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        final float minHeight = MIN_KEYBOARD_HEIGHT_DP * activity.getResources().getDisplayMetrics().density;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean wasVisible;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                boolean visible = root.getRootView().getHeight() - r.height() > minHeight;
                // Only changes are reported (and the first state seen).
                if (wasVisible == null || visible != wasVisible) {
                    wasVisible = visible;
                    listener.onToggleSoftKeyboard(visible);
                }
            }
        });
    }
}
