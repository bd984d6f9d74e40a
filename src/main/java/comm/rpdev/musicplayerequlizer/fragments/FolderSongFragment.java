/*
 * Shows the songs of one folder or one artist in a searchable list under its own themed toolbar.
 * getInstance stores the name and a folder-or-artist flag as arguments. onViewCreated themes the
 * toolbar, reads those arguments, wires the search view and starts one of two AsyncTasks. Each
 * task clears and refills the shared songs list from MediaStore on a background thread. On the
 * main thread it then builds a SongsListAdapter over that list and toggles the list against the
 * not-found view. The search view filters that adapter, and the overflow menu hands the songs list
 * to the host's play callbacks.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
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
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.interfaces.OnPlayClicked;
import comm.rpdev.musicplayerequlizer.interfaces.OnSearchResult;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleSongClicked;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.DividerItemDecoration;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;

/**
 * The host activity must implement OnPlayClicked, OnSingleSongClicked and OnFragmentLoaded, since
 * onAttach rejects any other host.
 */
public class FolderSongFragment extends Fragment {


    Context context;
    Activity activity;
    View view;
    Toolbar toolbar;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Stays null until a load finishes with at least one song, which is why the query listener
     * checks it before filtering.
     */
    SongsListAdapter adapter;
    /**
     * One list shared by both loaders, the adapter and the overflow menu; each load clears it
     * before refilling, so it holds only the rows of the latest query.
     */
    ArrayList<SongModel> songs = new ArrayList<>();
    View not_found;
    String folderName;
    ThemeTextView title;
    MaterialSearchView searchView;
    /**
     * Set while the search view is open; the search listener keeps it in step with the title text.
     */
    private boolean shownSearchView;

    OnPlayClicked listener;
    OnSingleSongClicked singleSongListener;

    OnFragmentLoaded fragmentLoadedListener;

    public static final String ARG_NAME = "name";
    public static final String ARG_IS_ARTIST = "isArtist";
    /**
     * Chooses which loader onViewCreated starts: the artist match when true, the folder match when
     * false.
     */
    boolean isArtist;

    int primaryColor;
    int primaryDarkColor;
    int primaryFontColor;
    int accentColor;
    int accentFontColor;
    /**
     * Creates the fragment with the name and flag packed into its arguments Bundle, which
     * onViewCreated reads back; without arguments folderName stays null and isArtist stays false.
     */
    public static FolderSongFragment getInstance(String name, boolean isArtist) {
        FolderSongFragment fragment = new FolderSongFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putBoolean(ARG_IS_ARTIST, isArtist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPlayClicked)
            listener = (OnPlayClicked) context;

        else
            throw new RuntimeException("OnPlayClicked listener not attached");

        if (context instanceof OnSingleSongClicked)
            singleSongListener = (OnSingleSongClicked) context;
        else
            throw new RuntimeException("Attach listener");

        if (context instanceof OnFragmentLoaded)
            fragmentLoadedListener = (OnFragmentLoaded)context;
        else
            throw new RuntimeException("Attach listener MultiSelectListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_folder_songs, container, false);
        title = v.findViewById(R.id.title);
        toolbar = v.findViewById(R.id.toolbar);
        recyclerView = v.findViewById(R.id.recyclerView);
        progressBar = v.findViewById(R.id.progressBar);
        not_found = v.findViewById(R.id.not_found);
        searchView = v.findViewById(R.id.searchView);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        // context and activity are captured here, and the theme lookups, the loaders and the menu
        // code all read these fields afterwards.
        context = getContext();
        activity = getActivity();

        // The colours are read before applyTheme and the toolbar setup below, because both of them
        // use these fields.
        primaryColor = Util.getPrimaryColor(context);
        primaryDarkColor = Util.getPrimaryDarkColor(context);
        primaryFontColor = Util.getPrimaryFontColor(context, "#ffffff");
        accentColor = Util.getAccentColor(context);
        accentFontColor = Util.getAccentFontColor(context, "#171a24");

        applyTheme();

        fragmentLoadedListener.setStatusBar(primaryDarkColor);

        ((AppCompatActivity)activity).setSupportActionBar(toolbar);
        ((AppCompatActivity)activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The back arrow is wrapped and tinted with the primary font colour so it matches the
        // toolbar text.
        Drawable backDrawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null));
        DrawableCompat.setTint(backDrawable, primaryFontColor);
        ((AppCompatActivity)activity).getSupportActionBar().setHomeAsUpIndicator(backDrawable);

        // folderName serves both as the title text and as the query key for whichever loader runs.
        if(getArguments() != null){
            folderName = getArguments().getString(ARG_NAME);
            isArtist = getArguments().getBoolean(ARG_IS_ARTIST);
            title.setText(folderName);
        }

        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);

        // Blanks the title while the search view is open and puts the name back when it closes.
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                Log.e("searchView", "helloo");
                shownSearchView = true;
                title.setText("");
            }

            @Override
            public void onSearchViewClosed() {
                Log.e("searchView", "helloo123");
                shownSearchView = false;
                title.setText(folderName);
            }
        });

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke refilters the adapter; before the data has loaded there is
                // nothing to filter, so the input is ignored.
                if (adapter != null)
                    adapter.filter(newText);
                return false;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context));

        // The loader starts only after the RecyclerView has its layout manager, so onPostExecute
        // only needs to attach the adapter.
        if (isArtist)
            new GetDataForArtist(folderName).execute();
        else
            new GetDataForFolder(folderName).execute();



    }



    /**
     * Uses the colour fields set in onViewCreated, so it must run after they are read.
     */
    private void applyTheme() {
        toolbar.setBackgroundColor(primaryColor);
        title.setLightThemeColor(primaryFontColor);
        title.setDarkThemeColor(primaryFontColor);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        MenuItem item2 = menu.findItem(R.id.more);

        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.ic_action_action_search));
        DrawableCompat.setTint(drawable, primaryFontColor);

        Drawable drawable1 = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.more_white));
        DrawableCompat.setTint(drawable1, primaryFontColor);

        item.setIcon(drawable);
        item2.setIcon(drawable1);

        searchView.setBackgroundColor(primaryColor);
        searchView.setTextColor(primaryFontColor);

        searchView.setMenuItem(item);
        item.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
        } else if (item.getItemId() == R.id.more) {
            // The popup is anchored to the overflow item's view, which is looked up inside the
            // fragment's root view.
            View menuItemView = view.findViewById(R.id.more);
            PopupMenu popup = new PopupMenu(context, menuItemView);
            MenuInflater inflate = popup.getMenuInflater();

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {

                        // Both actions pass the songs field as it stands, so they act on whatever
                        // the last completed load put there.
                        case R.id.play_all:
                            listener.onPlayAll(songs);
                            break;
                        case R.id.add_to_Queue:
                            listener.onAddtoQueue(songs);

                    }
                    return false;
                }

            });

            inflate.inflate(R.menu.menu_list_options, popup.getMenu());

            popup.show();

        }

        // Always returns the superclass result, even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the host ask whether back may proceed: if a search is open it closes it and returns
     * false; otherwise it returns true and changes nothing.
     */
    public boolean OnBackPressed(){
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            return false;
        }
        return true;
    }

    /**
     * Loads the songs whose ARTIST column contains the given text, with the most recently modified
     * first.
     */
    private class GetDataForArtist extends AsyncTask<Void, Void, Void> {

        String artist;

        public GetDataForArtist(String artist) {
            this.artist = artist;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            Log.e("songsSize", songs.size()+"a");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Uri musicResolver = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.ALBUM_ID,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.AudioColumns.YEAR,
                    MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.DATE_MODIFIED};

            String selection = MediaStore.Audio.Media.ARTIST + " like ? ";
            // Wildcards on both sides make this a substring match: for the artist text "Ann", rows
            // by "Anna" and by "Joanne" are both returned.
            String[] selectionArgs = {"%" + artist + "%"};

            // The query runs before the list is cleared, so the old songs stay in place until the
            // new cursor has been obtained.
            Cursor mCursor = context.getContentResolver().query(musicResolver, projection, selection, selectionArgs, MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC");
            if (!songs.isEmpty())
                songs.clear();

            Log.e("songsSize", songs.size()+"a");

            // moveToFirst returns false on an empty result, which skips the loop and leaves songs
            // empty, so onPostExecute shows not_found.
            if (mCursor.moveToFirst()) {

                do {
                    String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                    String displayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                    String duration = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                    String album_id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    String album = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                    String year = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR));
                    // This local artist shadows the task's field inside the loop; the field is
                    // used only to build the selection above.
                    String artist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    String size = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));


                    // A null SIZE becomes 0; otherwise the text is parsed as a long, so "4096"
                    // gives 4096.
                    SongModel model = new SongModel(title, path, displayName, duration, album, album_id, year, artist, size == null ? 0 : Long.parseLong(size));
                    songs.add(model);
                    Log.e("songs", title+songs.size());
                }
                while (mCursor.moveToNext());
            }
            mCursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // With results, a new adapter is built whose search callbacks swap the list and
            // not_found as filtering empties or refills it; with none, not_found is shown
            // directly. The progress bar is hidden in both cases.
            if (!songs.isEmpty()) {
                not_found.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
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
            } else {
                not_found.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Loads songs by folder name, sorted by title; the name "All Songs", in any letter case, drops
     * the filter and returns every audio row.
     */
    private class GetDataForFolder extends AsyncTask<Void, Void, Void> {

        /**
         * Shadows the fragment's folderName with the value passed in at construction.
         */
        String folderName;

        public GetDataForFolder(String folderName) {
            this.folderName = folderName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            Log.e("songsSize", songs.size()+"a");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Uri musicResolver = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.ALBUM_ID,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.AudioColumns.YEAR,
                    MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.DATE_MODIFIED};

            String selection;
            String[] selectionArgs;

            if(folderName.equalsIgnoreCase("All Songs")) {
                selection = null;
                selectionArgs = null;
            }
            else{
                // Files directly in a folder of that name: "/" + name + "/" in the path and no
                // further "/" after it.
                selection = MediaStore.Audio.Media.DATA + " like ? and " + MediaStore.Audio.Media.DATA + " not like ? ";
                // Example for the name "Music": "/sdcard/Music/a.mp3" matches the first pattern
                // but not the second and is kept, while "/sdcard/Music/Live/b.mp3" matches both
                // and is dropped.
                selectionArgs = new String[]{"%/" + folderName + "/%", "%/" + folderName + "/%/%"};
            }


            // Ordered by title ascending, unlike the artist loader, which orders by modification
            // date descending.
            Cursor mCursor = context.getContentResolver().query(musicResolver, projection, selection, selectionArgs, MediaStore.Audio.AudioColumns.TITLE + " ASC");
            if (!songs.isEmpty())
                songs.clear();

            Log.e("songsSize", songs.size()+"a");

            if (mCursor.moveToFirst()) {

                do {
                    String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                    String displayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                    String duration = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                    String album_id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    String album = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                    String year = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR));
                    String artist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    String size = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));


                    // Same size rule as the artist loader: a null SIZE becomes 0.
                    SongModel model = new SongModel(title, path, displayName, duration, album, album_id, year, artist, size == null ? 0 : Long.parseLong(size));
                    songs.add(model);
                }
                while (mCursor.moveToNext());
            }
            mCursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("songsSize", songs.size()+"a");
            // Same result handling as the artist loader: an adapter with search callbacks on
            // success, not_found otherwise, and the progress bar hidden last.
            if (!songs.isEmpty()) {
                not_found.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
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
            } else {
                not_found.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }
}
