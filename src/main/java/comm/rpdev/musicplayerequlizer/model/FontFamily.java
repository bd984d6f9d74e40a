/*
 * Holds the weights of one typeface family and maps a numeric style code to one of them.
 * getFontStyle maps 0 to normal, 1 to bold, 2 to semibold, 3 to light and 4 to semilight. Any
 * other code, including a negative one, goes to black. Black falls back to bold when it is unset,
 * so a family built without a black weight still gives a typeface for those codes.
 */
package comm.rpdev.musicplayerequlizer.model;

import android.graphics.Typeface;

public class FontFamily {
    private Typeface normal;
    private Typeface bold;
    private Typeface semibold;
    private Typeface light;
    private Typeface semilight;
    private Typeface black;

    public FontFamily(Typeface normal, Typeface bold, Typeface semibold, Typeface light, Typeface semilight, Typeface black) {
        this.normal = normal;
        this.bold = bold;
        this.semibold = semibold;
        this.light = light;
        this.semilight = semilight;
        this.black = black;
    }

    public Typeface getNormal() {
        return normal;
    }

    public void setNormal(Typeface normal) {
        this.normal = normal;
    }

    public Typeface getBold() {
        return bold;
    }

    public void setBold(Typeface bold) {
        this.bold = bold;
    }

    public Typeface getSemibold() {
        return semibold;
    }

    public void setSemibold(Typeface semibold) {
        this.semibold = semibold;
    }

    public Typeface getLight() {
        return light;
    }

    public void setLight(Typeface light) {
        this.light = light;
    }

    public Typeface getSemilight() {
        return semilight;
    }

    public void setSemilight(Typeface semilight) {
        this.semilight = semilight;
    }

    public Typeface getBlack() {
        // Only black has a fallback. The other getters return their field as it is, so they can
        // return null if null was passed in.
        if(black==null)
        {
            return bold;
        }
        return black;
    }

    public void setBlack(Typeface black) {
        this.black = black;
    }

    public Typeface getFontStyle(int style)
    {
        switch (style)
        {
            case 0:
                return getNormal();
            case 1:
                return getBold();
            case 2:
                return getSemibold();
            case 3:
                return getLight();
            case 4:
                return getSemilight();
            // For example, style 7 or -1 ends up here and returns black, or bold if black is null.
            default:
                return getBlack();
        }
    }
}
