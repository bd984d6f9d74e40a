/*
 * A TabLayout that themes its background, indicator, tab text and icon tint from the theme stored
 * in shared preferences. It also narrows the selection indicator to a fixed width. init reads
 * CURRENT_THEME and the XML colour pairs, applies the pair matching the theme, and calls
 * setIndicatorWidth. setIndicatorWidth reaches the library's private indicator strip through
 * reflection and registers DefPreDrawListener on it. Before each draw, that listener rewrites the
 * strip's indicatorLeft and indicatorRight fields so the indicator keeps the requested width
 * around its own centre. The theme is read once, at construction.
 */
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
import comm.rpdev.musicplayerequlizer.utils.Util;

import java.lang.reflect.Field;

public class ThemeTabLayout extends TabLayout {
    /**
     * Colour pairs for dark and light themes. If an attribute is absent, its hasValue check fails
     * and the field keeps 0, a fully transparent colour. The white fallback passed to getColor is
     * reached only when the attribute exists.
     */
    int darkThemebackgroundColor;
    int lightThemebackgroundColor;

    int darkThemeIndicatorColor;
    int lightThemeIndicatorColor;

    int darkThemeTextSelectedColor;
    int lightThemeTextSelectedColor;

    int darkThemeTextColor;
    int lightThemeTextColor;

    /**
     * This holds the stored theme. Every colour choice below tests it against Util.THEME_DARK, and
     * any other value means light.
     */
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
     * Instance field initializers run after super() returns and before the constructor body, so
     * this listener exists by the time init calls setIndicatorWidth.
     */
    private DefPreDrawListener defPreDrawListener = new DefPreDrawListener();

    private void init(Context context, AttributeSet attrs) {
        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("CURRENT_THEME", Util.THEME_DARK);
        // With null attrs (the one-argument constructor), no attribute has a value, so every
        // colour field stays 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeTabLayout);
        // background colors
        if (a.hasValue(R.styleable.ThemeTabLayout_darkThemebackgroundColor))
            darkThemebackgroundColor = a.getColor(R.styleable.ThemeTabLayout_darkThemebackgroundColor,
                    context.getResources().getColor(R.color.white));
        if (a.hasValue(R.styleable.ThemeTabLayout_lightThemebackgroundColor))
            lightThemebackgroundColor = a.getColor(R.styleable.ThemeTabLayout_lightThemebackgroundColor,
                    context.getResources().getColor(R.color.white));

        // indicator colors
        if (a.hasValue(R.styleable.ThemeTabLayout_darkThemeIndicatorColor))
            darkThemeIndicatorColor = a.getColor(R.styleable.ThemeTabLayout_darkThemeIndicatorColor,
                    context.getResources().getColor(R.color.white));
        if (a.hasValue(R.styleable.ThemeTabLayout_lightThemeIndicatorColor))
            lightThemeIndicatorColor = a.getColor(R.styleable.ThemeTabLayout_lightThemeIndicatorColor,
                    context.getResources().getColor(R.color.white));

        // text colors
        if (a.hasValue(R.styleable.ThemeTabLayout_darkThemeTextColor))
            darkThemeTextColor = a.getColor(R.styleable.ThemeTabLayout_darkThemeTextColor,
                    context.getResources().getColor(R.color.white));
        if (a.hasValue(R.styleable.ThemeTabLayout_lightThemeTextColor))
            lightThemeTextColor = a.getColor(R.styleable.ThemeTabLayout_lightThemeTextColor,
                    context.getResources().getColor(R.color.white));

        // selected text colors
        if (a.hasValue(R.styleable.ThemeTabLayout_darkThemeTextSelectedColor))
            darkThemeTextSelectedColor = a.getColor(R.styleable.ThemeTabLayout_darkThemeTextSelectedColor,
                    context.getResources().getColor(R.color.white));
        if (a.hasValue(R.styleable.ThemeTabLayout_lightThemeTextSelectedColor))
            lightThemeTextSelectedColor = a.getColor(R.styleable.ThemeTabLayout_lightThemeTextSelectedColor,
                    context.getResources().getColor(R.color.white));
        // indicator width
        float indicatorWidth = a.getDimension(R.styleable.ThemeTabLayout_fixedIndicatorWidth, 80);
        setIndicatorWidth((int)indicatorWidth);

        // The unselected text colour comes first and the selected colour second, each chosen for
        // the current theme.
        setTabTextColors(theme == Util.THEME_DARK ? darkThemeTextColor : lightThemeTextColor, theme == Util.THEME_DARK ? darkThemeTextSelectedColor : lightThemeTextSelectedColor);
        setBackgroundColor(theme == Util.THEME_DARK ? darkThemebackgroundColor : lightThemebackgroundColor);
        setSelectedTabIndicatorColor(theme == Util.THEME_DARK ? darkThemeIndicatorColor : lightThemeIndicatorColor);
        // This makes the indicator span the tab's content rather than the whole tab, before the
        // pre-draw listener resizes it again.
        setTabIndicatorFullWidth(false);
        // change icons colors
        for (int i = 0; i < getTabCount(); i++) {
            TabLayout.Tab tab = getTabAt(i);
            if (tab.isSelected()) {
                tab.getIcon().setColorFilter(theme == Util.THEME_DARK ? darkThemeTextSelectedColor : lightThemeTextSelectedColor, PorterDuff.Mode.SRC_IN);
            } else {
                tab.getIcon().setColorFilter(theme == Util.THEME_DARK ? darkThemeTextColor : lightThemeTextColor, PorterDuff.Mode.SRC_IN);
            }
        }
        // The state_selected entry is listed first because a ColorStateList returns the first
        // matching entry. The negated entry covers every unselected tab.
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

        // The tint follows selection, so icons switch colour as tabs are selected later, unlike
        // the one-off colour filters above.
        setTabIconTint(theme == Util.THEME_DARK ? darkColorStateList : lightColorStateList);

        // Make sure to tell the view to recycle its attributes after it's done gathering info from it
        a.recycle();
    }


    /**
     * Exceptions are printed and swallowed. If the private field is missing or has another type,
     * the library's own indicator width stays in effect.
     */
    public void setIndicatorWidth(int indicatorWidthInPixels) {
        try {
            Field field = TabLayout.class.getDeclaredField("slidingTabIndicator");
            field.setAccessible(true);
            LinearLayout mTabStrip = (LinearLayout) field.get(this);

            // Removing the listener before adding it means repeated calls leave exactly one
            // registration, which then picks up the newest width.
            mTabStrip.getViewTreeObserver().removeOnPreDrawListener(defPreDrawListener);
            mTabStrip.getViewTreeObserver().addOnPreDrawListener(defPreDrawListener);

            // Here we set defPreDrawListener a new custom tab strip width with specified constant
            defPreDrawListener.setTabStrip(mTabStrip, indicatorWidthInPixels);
        } catch (Exception e) {
            // A failure here leaves the listener registered or not, depending on how far the steps
            // got.
            e.printStackTrace();
        }
    }

    /**
     * This class implements listener for predraw event.
     * It narrows the tab indicator to a fixed width, keeping it centered.
     */
    private class DefPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        /**
         * This is the library's indicator strip, whose private indicator bounds are read and
         * rewritten on every pre-draw.
         */
        private LinearLayout tabStrip = null;
        private Field fieldLeft;
        private Field fieldRight;
        /**
         * This is the target indicator width in pixels. A value of 0 or less turns the narrowing
         * off.
         */
        private int tabWidth;


        public void setTabStrip(LinearLayout tabStrip, int indicatorWidth) {
            try {
                this.tabStrip = tabStrip;
                this.tabWidth = indicatorWidth;

                final Class<?> tabStripClass = tabStrip.getClass();
                // The field lookups run on the strip's runtime class, so they depend on that class
                // declaring indicatorLeft and indicatorRight itself.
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
                if (tabWidth > 0) {

                    final int left = fieldLeft.getInt(tabStrip);
                    final int right = fieldRight.getInt(tabStrip);
                    final int width = right - left;
                    // A positive diff shrinks the indicator and a negative one widens it. Example:
                    // left 100 and right 300 give width 200. With tabWidth 80, diff is 120, so the
                    // bounds become 160 and 240, centred on 200. After that, diff is 0 and later
                    // passes change nothing until the library moves the indicator.
                    final int diff = width - tabWidth;
                    // Integer halving puts an odd remainder on the width. For example, a diff of
                    // 121 moves each side by 60, leaving width 81.
                    fieldLeft.setInt(tabStrip, left + (diff / 2));
                    fieldRight.setInt(tabStrip, right - (diff / 2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true lets the pending draw go ahead with the adjusted bounds.
            return true;
        }
    }
}
