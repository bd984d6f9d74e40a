/*
 * A TextView that colours itself for the stored theme and, unless told otherwise, replaces its
 * typeface with the app-wide font choice. init, reached from every constructor, reads
 * CURRENT_THEME and CURRENT_FONT from shared preferences. It then reads the dark and light
 * colours, the font style and the changeFont flag from XML. The setters change a colour, the theme
 * or the font family after construction, and each applies the result immediately.
 */
package comm.rpdev.musicplayerequlizer.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.utils.Util;

public class ThemeTextView extends TextView {
    int darkThemeColor;
    int lightThemeColor;
    int theme;
    int fontFamily;
    /**
     * This is the XML font style, Typeface.NORMAL if absent. It is kept so a later setFontFamily
     * call can rebuild the typeface with the same style.
     */
    int fontStyle;
    boolean changeFont;

    /**
     * The context is kept because setFont needs it for Util.getFonts after construction.
     */
    Context context;

    SharedPreferences sharedPreferences;

    public ThemeTextView(Context context) {
        super(context);
        init(context,null);
    }

    public ThemeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ThemeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public ThemeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attributeSet) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("CURRENT_THEME", Util.THEME_DARK);
        // If no font is stored, the index is 0. This index and fontStyle are the inputs
        // Util.getFonts uses to build the typeface.
        fontFamily = sharedPreferences.getInt("CURRENT_FONT", 0);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ThemeTextView);
        darkThemeColor = a.getColor(R.styleable.ThemeTextView_darkThemeColor,
                context.getResources().getColor(R.color.white));
        lightThemeColor = a.getColor(R.styleable.ThemeTextView_lightThemeColor,
                context.getResources().getColor(R.color.white));
        // With null attrs, both colours fall back to white and the style to NORMAL.
        fontStyle = a.getInt(R.styleable.ThemeTextView_fontType,
                Typeface.NORMAL);
        // Font replacement is on unless changeFont is explicitly false.
        changeFont = a.getBoolean(R.styleable.ThemeTextView_changeFont,
                true);
        setTextColor(theme == Util.THEME_DARK ? darkThemeColor : lightThemeColor);
        // When changeFont is false, the view keeps the typeface set by XML or the default at
        // construction.
        if(changeFont) setFont();
        a.recycle();
    }

    public int getLightThemeColor() {
        return lightThemeColor;
    }

    public void setLightThemeColor(int lightThemeColor) {
        this.lightThemeColor = lightThemeColor;
        // The active colour is recomputed from theme, so setting the light colour changes nothing
        // visible while the dark theme is in use.
        setTextColor(theme == Util.THEME_DARK ? this.darkThemeColor : this.lightThemeColor);
    }

    public int getDarkThemeColor() {
        return darkThemeColor;
    }

    public void setDarkThemeColor(int darkThemeColor) {
        this.darkThemeColor = darkThemeColor;
        setTextColor(theme == Util.THEME_DARK ? this.darkThemeColor : lightThemeColor);
    }

    /**
     * This changes only this view's colour. The preference is not written, and the font is left
     * alone.
     */
    public void setTheme(int theme) {
        this.theme = theme;
        setTextColor(this.theme == Util.THEME_DARK ? this.darkThemeColor : lightThemeColor);
    }

    /**
     * This applies the font even if changeFont was false at construction.
     */
    public void setFontFamily(int fontFamily){
        this.fontFamily = fontFamily;
        setFont();
    }

    private void setFont(){
        setTypeface(Util.getFonts(context, fontFamily, fontStyle));
    }
}
