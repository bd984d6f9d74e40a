/*
 * Home screen with two swipeable pages, one for songs and one for artists, plus matching tab
 * buttons, a drawer button and a search button. onViewCreated recolours the drawer and search
 * icons and prepares the selected-tab background before wiring the buttons and the ViewPager. Tab
 * taps and page swipes both go through performSelect, which restyles the two tab buttons so the
 * active one stands out. Opening the drawer, opening search and setting the status bar are handed
 * to the host through OnFragmentLoaded.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

public class HomeFragment extends Fragment {

    Context context;
    Activity activity;
    /**
     * Assigned only when the host implements OnFragmentLoaded; onAttach does not throw otherwise.
     */
    OnFragmentLoaded listener;
    int selectedColor;
    int unselectedColor;
    /**
     * Read from the MySharedPref1 preferences, with Util.THEME_DARK as the default.
     */
    int theme;
    ViewPager viewPager;
    View songs, artist;
    TextView songs_text, artist_text;
    ImageView songs_icon, artist_icon;
    ImageView drawer_button, search;
    ThemeTextView title;
    /**
     * Tinted selected-tab background built in applyTheme; performSelect moves this single instance
     * between the two buttons.
     */
    Drawable wrappedDrawable;
    SharedPreferences sharedPreferences;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentLoaded)
            listener = (OnFragmentLoaded) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = v.findViewById(R.id.viewPager);
        songs = v.findViewById(R.id.songs);
        artist = v.findViewById(R.id.artist);
        songs_text = v.findViewById(R.id.songs_text);
        artist_text = v.findViewById(R.id.artist_text);
        songs_icon = v.findViewById(R.id.icon_1);
        artist_icon = v.findViewById(R.id.icon_2);
        drawer_button = v.findViewById(R.id.drawer_button);
        title = v.findViewById(R.id.title);
        search = v.findViewById(R.id.search);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        activity = getActivity();

        // applyTheme runs first because it creates wrappedDrawable, which performSelect(0) below
        // sets as the songs button background.
        applyTheme();
        // The status bar is set to transparent for this screen.
        listener.setStatusBar(context.getResources().getColor(android.R.color.transparent));

        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("CURRENT_THEME", Util.THEME_DARK);

        // selectedColor and unselectedColor must be set before performSelect(0), which applies
        // them to the two tabs.
        selectedColor = Util.getPrimaryFontColor(context, "#ffffff");
        unselectedColor = Color.parseColor("#8f93aa");
        performSelect(0);



        drawer_button.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                listener.openDrawer();
            }
        });

        // The child fragment manager keeps the pages owned by this fragment rather than by the
        // activity.
        viewPager.setAdapter(new CustomPagerAdapter(getChildFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the tab buttons in step with swipes.
                performSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        songs.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                // performSelect only sets styles, so running it here and again from onPageSelected
                // leaves the same result.
                viewPager.setCurrentItem(0, true);
                performSelect(0);
            }
        });

        artist.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                viewPager.setCurrentItem(1, true);
                performSelect(1);
            }
        });

        search.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                listener.openSearch();
            }
        });

    }

    /**
     * Looks up named paths in the vector drawables shown by the drawer and search buttons, sets
     * their fill or stroke colours, and invalidates each view so the new colours are drawn. It
     * also builds the tinted selected-tab background.
     */
    private void applyTheme() {
        int primaryColor = Util.getPrimaryColor(context);
        int primaryFontColor = Util.getPrimaryFontColor(context, "#ffffff");
        int accentColor = Util.getAccentColor(context);
        int accentFontColor = Util.getAccentFontColor(context, "#171a24");

        VectorChildFinder vector = new VectorChildFinder(context, R.drawable.menu, drawer_button);

        VectorDrawableCompat.VFullPath path1 = vector.findPathByName("background");
        VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");

        path1.setFillColor(primaryColor);
        path2.setFillColor(primaryFontColor);
        drawer_button.invalidate();



        VectorChildFinder vector1 = new VectorChildFinder(context, R.drawable.ic_search_selected, search);

        VectorDrawableCompat.VFullPath path11 = vector1.findPathByName("background");
        VectorDrawableCompat.VFullPath path12 = vector1.findPathByName("upper");
        VectorDrawableCompat.VFullPath path13 = vector1.findPathByName("upper2");

        path11.setFillColor(accentColor);
        path12.setStrokeColor(accentFontColor);
        path13.setStrokeColor(accentFontColor);
        search.invalidate();

        wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.home_button_bg_selected));
        DrawableCompat.setTint(wrappedDrawable, primaryColor);



    }

    /**
     * Position 0 highlights songs and dims artist, and 1 does the reverse; any other position
     * changes nothing. The highlighted button gets the semi-bold font, selectedColor and
     * wrappedDrawable, and the other gets the regular font, unselectedColor and the unselected
     * background.
     */
    private void performSelect(int position) {
        switch (position) {
            case 0:
                songs_text.setTextColor(selectedColor);
                songs_text.setTypeface(ResourcesCompat.getFont(context, R.font.segui_semi_bold));
                songs_icon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                songs.setBackground(wrappedDrawable);
                artist_text.setTextColor(unselectedColor);
                artist_text.setTypeface(ResourcesCompat.getFont(context, R.font.segoeui));
                artist_icon.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
                artist.setBackgroundResource(R.drawable.home_button_bg_unselected);
                break;
            case 1:
                songs_text.setTextColor(unselectedColor);
                songs_text.setTypeface(ResourcesCompat.getFont(context, R.font.segoeui));
                songs_icon.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
                songs.setBackgroundResource(R.drawable.home_button_bg_unselected);
                artist_text.setTextColor(selectedColor);
                artist_text.setTypeface(ResourcesCompat.getFont(context, R.font.segui_semi_bold));
                artist_icon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                artist.setBackground(wrappedDrawable);
                break;
        }
    }

    /**
     * Two pages: 0 is SongFragment and 1 is ArtistFragment; getCount limits the ViewPager to those
     * two positions, so the null fallback in getItem is not reached.
     */
    private class CustomPagerAdapter extends FragmentPagerAdapter {

        public CustomPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new SongFragment();
                case 1:
                    return new ArtistFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
