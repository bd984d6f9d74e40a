/*
 * Lists every distinct artist found in MediaStore audio in a two-column grid. The host must
 * implement both onSeeMoreClicked and OnFragmentLoaded; onAttach takes both from it and throws
 * otherwise. onViewCreated sets the status bar, reads the theme and starts getData, an AsyncTask
 * that clears the list on the main thread, fills it from a sorted query on a background thread,
 * and then shows either the grid or the not-found view. The host's click listener and the theme
 * are handed on to ArtistAdapter.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.adapters.ArtistAdapter;
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.interfaces.onSeeMoreClicked;
import comm.rpdev.musicplayerequlizer.utils.Util;

import java.util.ArrayList;

/**
 * Home's Artists page: the distinct artist names of MediaStore audio. Tapping one goes to the host's
 * onArtistClicked (through ArtistAdapter).
 */
public class ArtistFragment extends Fragment {
    onSeeMoreClicked seeMoreListener;
    OnFragmentLoaded fragmentLoadedListener;
    Context context;
    RecyclerView recyclerView;
    ProgressBar progressbar;
    View not_found;
    /**
     * Filled only by getData; the same list object is handed to the adapter.
     */
    ArrayList<String> artists = new ArrayList<>();
    ArtistAdapter adapter;
    int theme;
    SharedPreferences sharedPreferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both checks throw when the host lacks the interface, so the fragment can only be
        // attached to a host that implements both.
        if (context instanceof onSeeMoreClicked) {
            seeMoreListener = (onSeeMoreClicked) context;
        } else {
            throw new RuntimeException("Attach listener");
        }
        if (context instanceof OnFragmentLoaded) {
            fragmentLoadedListener = (OnFragmentLoaded) context;
        } else {
            throw new RuntimeException("Attach listener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressbar = view.findViewById(R.id.progressbar);
        not_found = view.findViewById(R.id.not_found);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        // Asks the host for a transparent status bar each time the view is created.
        fragmentLoadedListener.setStatusBar(context.getResources().getColor(android.R.color.transparent));
        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("CURRENT_THEME", Util.THEME_DARK);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // A new load runs on every view creation, so coming back to this page reloads the artists.
        new getData().execute();
    }

    private class getData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing on the main thread before the background query starts means a reload does
            // not add a second copy of each name.
            artists.clear();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... args) {
            String[] projection = {MediaStore.Audio.Media.ARTIST};
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Audio.Media.ARTIST + " ASC");
            if (cursor != null) {
                // rows come sorted by artist; each name is kept once
                while (cursor.moveToNext()) {
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    // Null names are skipped and contains keeps each name once: rows "A", "A", "B"
                    // give ["A", "B"], kept in the query's order.
                    if (artist != null && !artists.contains(artist)) {
                        artists.add(artist);
                    }
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null cursor or a query with no named artist both end here with the not-found view.
            if (artists.isEmpty()) {
                not_found.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                not_found.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A fresh adapter is created after each load, built on the same artists list.
                adapter = new ArtistAdapter(context, artists, theme, seeMoreListener);
                recyclerView.setAdapter(adapter);
            }
            progressbar.setVisibility(View.GONE);
        }
    }
}
