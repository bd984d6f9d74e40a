/*
 * An EditText that sets its text and hint colour once, at construction, from the theme stored in
 * shared preferences. Every constructor routes into init. init reads CURRENT_THEME, takes a dark
 * and a light colour from the ThemeTextView styleable, and applies the one matching the theme.
 * Nothing re-reads the preference later, so existing instances keep their colour if the stored
 * theme changes.
 */
package comm.rpdev.musicplayerequlizer.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.utils.Util;

public class ThemeEditText extends EditText {
    int darkThemeColor;
    int lightThemeColor;
    int theme;
    SharedPreferences sharedPreferences;

    public ThemeEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ThemeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThemeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ThemeEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        // If no theme is stored, dark is used. Any stored value other than Util.THEME_DARK selects
        // the light colour below.
        theme = sharedPreferences.getInt("CURRENT_THEME", Util.THEME_DARK);
        // This uses ThemeTextView's attribute set, so the same darkThemeColor and lightThemeColor
        // XML attributes work on both views. With null attrs (the one-argument constructor), both
        // colours fall back to white.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeTextView);
        // An absent attribute gives white.
        darkThemeColor = a.getColor(R.styleable.ThemeTextView_darkThemeColor,
                    context.getResources().getColor(R.color.white));
        // This has the same white fallback as the dark colour, so with neither attribute set the
        // text is white in both themes.
        lightThemeColor = a.getColor(R.styleable.ThemeTextView_lightThemeColor,
                    context.getResources().getColor(R.color.white));
        setTextColor(theme == Util.THEME_DARK ? darkThemeColor : lightThemeColor);
        // The hint uses the same colour as the text, so hint and typed text are not told apart by
        // colour.
        setHintTextColor(theme == Util.THEME_DARK ? darkThemeColor : lightThemeColor);
        // The TypedArray is recycled only after both colours are read, and must not be touched
        // after this.
        a.recycle();
    }

}
