/*
 * Shows the songs of one playlist passed in through getInstance. The screen has a themed toolbar,
 * a search box that filters the list, and an overflow menu to play, queue, rename, edit or delete
 * the playlist. onAttach requires three host interfaces. onViewCreated reads the colors, then the
 * playlist, then wires the toolbar, search view and adapter in that order; onCreateOptionsMenu
 * later links the search menu item to the search view. A playlist named exactly "Recently Played"
 * is shown in reverse order and gets a different overflow menu. OnBackPressed lets an open search
 * close before the host goes back.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.adapters.SongsListAdapter;
import comm.rpdev.musicplayerequlizer.database.DatabaseHelper;
import comm.rpdev.musicplayerequlizer.dialog.PlaylistNameDialog;
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.interfaces.OnPlayClicked;
import comm.rpdev.musicplayerequlizer.interfaces.OnSearchResult;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleSongClicked;
import comm.rpdev.musicplayerequlizer.interfaces.PlaylistDialogListener;
import comm.rpdev.musicplayerequlizer.model.PlaylistModel;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.DividerItemDecoration;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;
import java.util.Collections;

public class PlaylistSongsFragment extends Fragment {
    public static String ARG_PLAYLIST = "playlist";
    /**
     * Read from the arguments; the rename option changes its name in place, and closing the search
     * restores the title from it.
     */
    PlaylistModel playlistModel;
    /**
     * The order shown here is also the order handed to play-all and add-to-queue.
     */
    ArrayList<SongModel> songs = new ArrayList<>();
    Context context;
    Activity activity;
    RecyclerView recyclerView;
    ThemeTextView title;
    Toolbar toolbar;
    ProgressBar progressBar;
    View not_found;
    MaterialSearchView searchView;
    SongsListAdapter adapter;
    /**
     * Switches both the reversed display order and which overflow menu is inflated.
     */
    boolean isRecentlyPlayed;
    OnPlayClicked listener;
    OnSingleSongClicked singleSongListener;
    OnFragmentLoaded fragmentLoadedListener;
    DatabaseHelper databaseHelper;
    PlaylistNameDialog dialog;
    /**
     * Kept so onOptionsItemSelected can find the overflow anchor view inside this fragment's
     * layout.
     */
    View view;

    /**
     * Filled once in onViewCreated; applyTheme and the menu tinting both read them, so they must
     * be set before either runs.
     */
    int primaryColor, primaryDarkColor, accentColor, accentFontColor, primaryFontColor;

    public static PlaylistSongsFragment getInstance(PlaylistModel playlistModel){
        PlaylistSongsFragment fragment = new PlaylistSongsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PLAYLIST, playlistModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnPlayClicked){
            listener = (OnPlayClicked) context;
        }
        else {
            throw new RuntimeException("OnPlayClicked listener not attached");
        }
        if (context instanceof OnSingleSongClicked){
            singleSongListener = (OnSingleSongClicked) context;
        }
        else {
            throw new RuntimeException("Attach listener");
        }
        if (context instanceof OnFragmentLoaded){
            fragmentLoadedListener = (OnFragmentLoaded) context;
        }else {
            throw new RuntimeException("Attach listener MultiSelectListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_songs, container, false);
        title = view.findViewById(R.id.title);
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        not_found = view.findViewById(R.id.not_found);
        searchView = view.findViewById(R.id.searchView);
        // Without this call, the framework would not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        context = getContext();
        activity = getActivity();
        primaryColor = Util.getPrimaryColor(context);
        primaryDarkColor = Util.getPrimaryDarkColor(context);
        primaryFontColor = Util.getPrimaryFontColor(context, "#ffffff");
        accentColor = Util.getAccentColor(context);
        // Each font-color lookup takes a hex string to fall back on.
        accentFontColor = Util.getAccentFontColor(context, "#171a24");
        applyTheme();
        databaseHelper = new DatabaseHelper(context);
        fragmentLoadedListener.setStatusBar(primaryDarkColor);
        if (getArguments() != null){
            playlistModel = getArguments().getParcelable(ARG_PLAYLIST);
            // An exact, case-sensitive name comparison; any other spelling counts as an ordinary
            // playlist.
            isRecentlyPlayed = playlistModel.getName().equals("Recently Played");
            // A copy, so the reverse and the search below leave the model in the arguments alone.
            songs = new ArrayList<>(playlistModel.getSongModels());
            title.setText(playlistModel.getName());
        }
        ((AppCompatActivity)activity).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null);
        // Wrapping before setTint lets the tint apply on older platform versions as well.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, primaryFontColor);
        actionBar.setHomeAsUpIndicator(drawable);
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        // While search is shown, the title is cleared; on close, it is rebuilt from playlistModel,
        // so a rename made earlier is picked up.
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                Log.e("searchView","helloo");
                shownSearchView = true;
                title.setText("");
            }

            @Override
            public void onSearchViewClosed() {
                Log.e("searchView","helloo123");
                shownSearchView = false;
                title.setText(playlistModel.getName());
            }
        });
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter stays null when the playlist has no songs, so typing a query then
                // does nothing.
                if (adapter != null) {
                    adapter.filter(newText);
                }
                // Returning false leaves the search view's own handling in place.
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        if (!songs.isEmpty()) {
            if (isRecentlyPlayed){
                // Runs on the copy before the adapter receives it, e.g. [A, B, C] becomes [C, B,
                // A]; play-all and add-to-queue then follow that same reversed order.
                Collections.reverse(songs);
            }
            not_found.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The OnSearchResult callbacks swap between the not_found view and the list as
            // filtering empties or refills the results.
            adapter = new SongsListAdapter(context, songs, searchView, singleSongListener, new OnSearchResult() {
                @Override
                public void noResultFound() {
                    not_found.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void ResultFound() {
                    not_found.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
            recyclerView.setAdapter(adapter);
        }
        else {
            // An empty playlist shows not_found and never creates an adapter.
            not_found.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);
    }

    private void applyTheme(){
        toolbar.setBackgroundColor(primaryColor);
        title.setLightThemeColor(primaryFontColor);
        title.setDarkThemeColor(primaryFontColor);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        MenuItem more = menu.findItem(R.id.more);
        // Both icons are wrapped and tinted with the primary font color so they match the toolbar
        // text.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.ic_action_action_search));
        DrawableCompat.setTint(drawable, primaryFontColor);
        Drawable drawable1 = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.more_white));
        DrawableCompat.setTint(drawable1, primaryFontColor);
        item.setIcon(drawable);
        more.setIcon(drawable1);
        searchView.setBackgroundColor(primaryColor);
        searchView.setTextColor(primaryFontColor);
        // Linking the menu item lets a tap on the search action open the search view.
        searchView.setMenuItem(item);
        item.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's back arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home){
            activity.onBackPressed();
        }
        else if (item.getItemId() == R.id.more){
            // The popup is anchored to the overflow action's view, looked up in the stored
            // fragment view.
            View v = this.view.findViewById(R.id.more);
            PopupMenu popupMenu = new PopupMenu(context, v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()){
                        case R.id.play_all:
                            // Passes the list in its display order, which is reversed for
                            // "Recently Played".
                            listener.onPlayAll(songs);
                            break;
                        case R.id.add_to_Queue:
                            listener.onAddtoQueue(songs);
                            break;
                        case R.id.rename:
                            // On save, the model is renamed, written through editPlaylist, and the
                            // title updated; cancel only dismisses the dialog.
                            dialog = new PlaylistNameDialog(context, playlistModel.getName(), new PlaylistDialogListener() {
                                @Override
                                public void onSaveClicked(String name) {
                                    playlistModel.setName(name);
                                    databaseHelper.editPlaylist(playlistModel);
                                    title.setText(name);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancelClicked() {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            break;
                        case R.id.edit:
                            // Editing the playlist's contents is handed to the host.
                            fragmentLoadedListener.updatePlaylist(playlistModel);
                            break;
                        case R.id.delete:
                            new AlertDialog.Builder(context)
                                    .setMessage("Do you want to delete this playlist?")
                                    .setCancelable(true)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // After the database delete, the host is told through
                                            // onPlaylistDeleted.
                                            databaseHelper.deletePlaylist(playlistModel);
                                            fragmentLoadedListener.onPlaylistDeleted();
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            break;
                    }

                    return false;
                }
            });
            // "Recently Played" gets menu_list_options; every other playlist gets
            // playlist_songs_options. Inflation comes after the click listener is set, and before
            // show.
            if (isRecentlyPlayed){
                inflater.inflate(R.menu.menu_list_options, popupMenu.getMenu());
            }
            else {
                inflater.inflate(R.menu.playlist_songs_options, popupMenu.getMenu());
            }
            popupMenu.show();
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    private boolean shownSearchView;
    /**
     * Returns false after closing an open search, signalling that this press was spent on the
     * search; it returns true when no search was open.
     */
    public boolean OnBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            return false;
        } else {
            return true;
        }
    }
}
