package comm.rpdev.musicplayerequlizer.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import comm.rpdev.musicplayerequlizer.R;

import java.lang.reflect.Field;

/**
 * TabLayout coloured from theme-specific attributes, with a fixed-width centred indicator.
 */
public class ThemeTabLayout extends TabLayout {
    int darkThemebackgroundColor;
    int lightThemebackgroundColor;

    int darkThemeIndicatorColor;
    int lightThemeIndicatorColor;

    int darkThemeTextSelectedColor;
    int lightThemeTextSelectedColor;

    int darkThemeTextColor;
    int lightThemeTextColor;

    int theme;


    SharedPreferences sharedPreferences;

    public ThemeTabLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ThemeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThemeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Field initialisers run right after super() returns, so this exists before init() hands it to
     * setIndicatorWidth.
     */
    private DefPreDrawListener defPreDrawListener = new DefPreDrawListener();

    private void init(Context context, AttributeSet attrs) {
        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("CURRENT_THEME", 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeTabLayout);
        // background colors: dark at index 3, light at index 8
        if (a.hasValue(3))
            darkThemebackgroundColor = a.getColor(3,
                    context.getResources().getColor(R.color.white));
        // An absent attribute leaves its colour at 0, which is fully transparent.
        if (a.hasValue(8))
            lightThemebackgroundColor = a.getColor(8,
                    context.getResources().getColor(R.color.white));

        // indicator colors: dark at index 0, light at index 5
        if (a.hasValue(0))
            darkThemeIndicatorColor = a.getColor(0,
                    context.getResources().getColor(R.color.white));
        if (a.hasValue(5))
            lightThemeIndicatorColor = a.getColor(5,
                    context.getResources().getColor(R.color.white));

        // text colors: dark at index 1, light at index 6
        if (a.hasValue(1))
            darkThemeTextColor = a.getColor(1,
                    context.getResources().getColor(R.color.white));
        if (a.hasValue(6))
            lightThemeTextColor = a.getColor(6,
                    context.getResources().getColor(R.color.white));

        // selected text colors: dark at index 2, light at index 7
        if (a.hasValue(2))
            darkThemeTextSelectedColor = a.getColor(2,
                    context.getResources().getColor(R.color.white));
        if (a.hasValue(7))
            lightThemeTextSelectedColor = a.getColor(7,
                    context.getResources().getColor(R.color.white));
        // indicator width at index 4
        float indicatorWidth = a.getDimension(4, 80);
        setIndicatorWidth((int)indicatorWidth);

        setTabTextColors(theme == 0 ? darkThemeTextColor : lightThemeTextColor, theme == 0 ? darkThemeTextSelectedColor : lightThemeTextSelectedColor);
        setBackgroundColor(theme == 0 ? darkThemebackgroundColor : lightThemebackgroundColor);
        setSelectedTabIndicatorColor(theme == 0 ? darkThemeIndicatorColor : lightThemeIndicatorColor);
        setTabIndicatorFullWidth(false);
        // change icons colors
        for (int i = 0; i < getTabCount(); i++) {
            TabLayout.Tab tab = getTabAt(i);
            if (tab.isSelected()) {
                tab.getIcon().setColorFilter(theme == 0 ? darkThemeTextSelectedColor : lightThemeTextSelectedColor, PorterDuff.Mode.SRC_IN);
            } else {
                tab.getIcon().setColorFilter(theme == 0 ? darkThemeTextColor : lightThemeTextColor, PorterDuff.Mode.SRC_IN);
            }
        }
        // The selected state comes first because a ColorStateList uses the first spec that
        // matches.
        final ColorStateList darkColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected},
                },
                new int[]{
                        darkThemeTextSelectedColor,
                        darkThemeTextColor
                }
        );
        final ColorStateList lightColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected},
                },
                new int[]{
                        lightThemeTextSelectedColor,
                        lightThemeTextColor
                }
        );

        // The icon tint then follows selection changes without another loop.
        setTabIconTint(theme == 0 ? darkColorStateList : lightColorStateList);

        // Make sure to tell the view to recycle its attributes after it's done gathering info from it
        a.recycle();
    }


    /**
     * Reaches TabLayout's private slidingTabIndicator by reflection. If that fails, the stack
     * trace is printed and the indicator keeps its default width.
     */
    public void setIndicatorWidth(int indicatorWidthInPixels) {
        try {
            Field field = TabLayout.class.getDeclaredField("slidingTabIndicator");
            field.setAccessible(true);
            LinearLayout mTabStrip = (LinearLayout) field.get(this);

            // Removing first keeps repeated calls from registering the same listener twice.
            mTabStrip.getViewTreeObserver().removeOnPreDrawListener(defPreDrawListener);
            mTabStrip.getViewTreeObserver().addOnPreDrawListener(defPreDrawListener);

            // Here we set defPreDrawListener a new custom tab strip width with specified constant
            defPreDrawListener.setTabStrip(mTabStrip, indicatorWidthInPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This class implements listener for predraw event.
     * It narrows the tab indicator to a fixed width, keeping it centered.
     */
    private class DefPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private LinearLayout tabStrip = null;
        private Field fieldLeft;
        private Field fieldRight;
        private int tabWidth;


        public void setTabStrip(LinearLayout tabStrip, int indicatorWidth) {
            try {
                this.tabStrip = tabStrip;
                this.tabWidth = indicatorWidth;

                final Class<?> tabStripClass = tabStrip.getClass();
                fieldLeft = tabStripClass.getDeclaredField("indicatorLeft");
                fieldLeft.setAccessible(true);
                fieldRight = tabStripClass.getDeclaredField("indicatorRight");
                fieldRight.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onPreDraw() {
            try {
                // A width of 0 or less turns the narrowing off.
                if (tabWidth > 0) {

                    final int left = fieldLeft.getInt(tabStrip);
                    final int right = fieldRight.getInt(tabStrip);
                    final int width = right - left;
                    // Example: left 100 and right 300 give a width of 200. With tabWidth 80, diff
                    // is 120, so the indicator becomes 160 to 240. For an odd diff such as 121,
                    // each side moves 60 and the width ends at 81. If tabWidth exceeds the width,
                    // diff is negative and the indicator widens.
                    final int diff = width - tabWidth;
                    fieldLeft.setInt(tabStrip, left + (diff / 2));
                    fieldRight.setInt(tabStrip, right - (diff / 2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // True lets the current draw go ahead.
            return true;
        }
    }
}
