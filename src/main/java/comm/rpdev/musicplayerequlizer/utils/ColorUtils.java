package comm.rpdev.musicplayerequlizer.utils;

import android.graphics.Color;

/**
 * Colour helpers for the theme settings.
 */
public class ColorUtils {

    /**
     * Darkens each RGB channel by the given percent, keeping alpha. darken(c, 12) keeps 88%.
     */
    public static int darken(int color, int amount) {
        float factor = (100 - amount) / 100f;
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor),
                Math.round(Color.blue(color) * factor));
    }
}
