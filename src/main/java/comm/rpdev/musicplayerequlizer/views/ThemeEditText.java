package comm.rpdev.musicplayerequlizer.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import comm.rpdev.musicplayerequlizer.R;

/**
 * EditText whose text and hint colour follow CURRENT_THEME in MySharedPref1: 0 picks the dark
 * colour, any other value the light one.
 */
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
        // The theme is read once, so later preference changes do not recolour views that already
        // exist.
        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("CURRENT_THEME", 0);
        // Uses the ThemeTextView styleable, so it accepts the same attributes as ThemeTextView.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeTextView);
        // index 1: dark theme color, index 3: light theme color
        // An absent attribute gives white.
        darkThemeColor = a.getColor(1,
                    context.getResources().getColor(R.color.white));
        lightThemeColor = a.getColor(3,
                    context.getResources().getColor(R.color.white));
        setTextColor(theme == 0 ? darkThemeColor : lightThemeColor);
        setHintTextColor(theme == 0 ? darkThemeColor : lightThemeColor);
        a.recycle();
    }

}
