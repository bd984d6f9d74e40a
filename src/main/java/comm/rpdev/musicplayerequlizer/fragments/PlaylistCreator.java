/*
 * Lets the user pick songs from the device's media store to build a new playlist or to change the
 * songs of an existing one. getInstance puts an optional playlist into the arguments, onCreateView
 * binds the views, and onViewCreated loads theme colors, seeds the selection from that playlist,
 * wires the listeners and then starts GetData. GetData queries MediaStore in the background, marks
 * songs already chosen, then builds the adapter on the main thread. selectedSongs is the shared
 * state: adapter callbacks add to it and remove from it, and the done button saves it.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.adapters.PlaylistCreatorAdapter;
import comm.rpdev.musicplayerequlizer.database.DatabaseHelper;
import comm.rpdev.musicplayerequlizer.dialog.PlaylistNameDialog;
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.interfaces.OnSearchResult;
import comm.rpdev.musicplayerequlizer.interfaces.PlaylistCreatorCallbacks;
import comm.rpdev.musicplayerequlizer.interfaces.PlaylistDialogListener;
import comm.rpdev.musicplayerequlizer.model.PlaylistModel;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeEditText;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;

public class PlaylistCreator extends Fragment {

    PlaylistCreatorAdapter adapter;
    /**
     * Songs the user has chosen. Edit mode replaces it with the playlist's list. Lookups with
     * contains and remove go through SongModel.equals, so songs loaded fresh from the cursor match
     * saved ones only if equals compares their content.
     */
    ArrayList<SongModel> selectedSongs = new ArrayList<>();
    IndexFastScrollRecyclerView recyclerView;
    Context context;
    /**
     * Every audio item from the media store, in title order. Only GetData fills it, and the
     * adapter is built from it.
     */
    ArrayList<SongModel> songs = new ArrayList<>();
    ImageView checkbox, back, done;
    ThemeEditText search;
    ThemeTextView select_all_text, title;
    /**
     * Mirrors the select-all checkbox. The checkbox click flips it, and the adapter's
     * onAllSelected callback overwrites it.
     */
    boolean selectAll = false;
    int primaryColor, primaryDarkColor, accentColor, primaryFontColor, accentFontColor, theme;
    SharedPreferences sharedPreferences;
    OnFragmentLoaded onFragmentLoaded;
    Toolbar toolbar;
    Activity activity;
    CardView cardView;
    ProgressBar progressBar;
    View not_found;
    String name = "";
    /**
     * Bundle key under which getInstance stores the playlist and onViewCreated reads it back.
     */
    public static String ARG_PLAYLIST = "playlist";
    DatabaseHelper databaseHelper;
    /**
     * Null means create mode (ask for a name, insert a new playlist). Non-null means edit mode
     * (overwrite this playlist's songs).
     */
    PlaylistModel updatePlaylist;
    /**
     * Kept as a field so the dialog's own listener can dismiss it after save or cancel.
     */
    PlaylistNameDialog dialog;

    /**
     * A null playlistModel still produces a fragment, and getParcelable then returns null, which
     * puts the screen in create mode.
     */
    public static PlaylistCreator getInstance(PlaylistModel playlistModel) {
        PlaylistCreator playlistCreator = new PlaylistCreator();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PLAYLIST, playlistModel);
        playlistCreator.setArguments(args);
        return playlistCreator;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host callback only if the host implements OnFragmentLoaded. onViewCreated and
        // the done button call it without checking, so the host must implement it.
        if (context instanceof OnFragmentLoaded) {
            onFragmentLoaded = (OnFragmentLoaded) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_creator, container, false);
        recyclerView = (IndexFastScrollRecyclerView) view.findViewById(R.id.recyclerView);
        search = (ThemeEditText) view.findViewById(R.id.search);
        cardView = (CardView) view.findViewById(R.id.cardView);
        checkbox = (ImageView) view.findViewById(R.id.checkbox);
        back = (ImageView) view.findViewById(R.id.back);
        done = (ImageView) view.findViewById(R.id.done);
        select_all_text = (ThemeTextView) view.findViewById(R.id.select_all_text);
        title = (ThemeTextView) view.findViewById(R.id.title);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        not_found = view.findViewById(R.id.not_found);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    /**
     * Reads the color fields, so it may run only after onViewCreated has loaded them and
     * onCreateView has bound the views.
     */
    private void applyTheme() {
        toolbar.setBackgroundColor(primaryColor);
        back.setColorFilter(primaryFontColor, android.graphics.PorterDuff.Mode.SRC_IN);
        done.setColorFilter(primaryFontColor, android.graphics.PorterDuff.Mode.SRC_IN);
        title.setLightThemeColor(primaryFontColor);
        title.setDarkThemeColor(primaryFontColor);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        activity = getActivity();
        primaryColor = Util.getPrimaryColor(context);
        primaryDarkColor = Util.getPrimaryDarkColor(context);
        primaryFontColor = Util.getPrimaryFontColor(context, "#ffffff");
        accentColor = Util.getAccentColor(context);
        accentFontColor = Util.getAccentFontColor(context, "#171a24");
        applyTheme();

        // Has to run before GetData starts, because doInBackground marks each song selected by
        // looking it up in selectedSongs.
        if (getArguments() != null) {
            updatePlaylist = getArguments().getParcelable(ARG_PLAYLIST);
            if (updatePlaylist != null) {
                name = updatePlaylist.getName();
                selectedSongs = updatePlaylist.getSongModels();
            }
        }

        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        // Falls back to the dark theme when no theme has been stored. The value picks the card
        // background colour below.
        theme = sharedPreferences.getInt("CURRENT_THEME", Util.THEME_DARK);

        databaseHelper = new DatabaseHelper(context);

        onFragmentLoaded.setStatusBar(primaryDarkColor);

        cardView.setCardBackgroundColor(Color.parseColor(theme == Util.THEME_DARK ? "#2f313a" : "#ffffff"));
        Typeface typeface = ResourcesCompat.getFont(context, R.font.segoeui_bold);
        recyclerView.setTypeface(typeface);
        recyclerView.setIndexBarHighLightTextVisibility(true);
        recyclerView.setIndexbarHighLightTextColor(R.color.colorPrimary);

        back.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                activity.onBackPressed();
            }
        });

        // Does nothing to storage when the selection is empty and shows a toast instead. In edit
        // mode it saves at once with no dialog, and in create mode it first asks for a name.
        done.setOnClickListener(new DebouncedOnClickListener() {

            @Override
            public void onClicked(View v) {
                if (!selectedSongs.isEmpty()) {

                    if (updatePlaylist != null) {
                        updatePlaylist.setSongModels(selectedSongs);
                        // Keeps the stored song count equal to the list length, e.g. 5 selected
                        // songs store 5.
                        updatePlaylist.setNo_of_songs(selectedSongs.size());
                        databaseHelper.editPlaylist(updatePlaylist);
                        onFragmentLoaded.onPlaylistCreated();
                    } else {

                        dialog = new PlaylistNameDialog(context, "", new PlaylistDialogListener() {
                            @Override
                            public void onSaveClicked(String name) {
                                // The id is -1 for a row not yet stored, and the first selected
                                // song supplies the data path and album id. get(0) relies on the
                                // non-empty check made before the dialog opened.
                                databaseHelper.createPlaylist(new PlaylistModel(-1, name, selectedSongs.size(), selectedSongs, selectedSongs.get(0).getData(), selectedSongs.get(0).getAlbumid()));
                                onFragmentLoaded.onPlaylistCreated();
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancelClicked() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }


                } else {
                    Toast.makeText(context, "Select songs to create Playlist!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is assigned only in GetData.onPostExecute. Filtering therefore waits
                // for the song list to finish loading.
                if (adapter != null) adapter.filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Taps before GetData has built the adapter are ignored. Otherwise the flag flips, the
        // adapter applies it to its rows, and the icon is redrawn.
        checkbox.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                if (adapter == null) return;
                selectAll = !selectAll;
                adapter.selectAll(selectAll);
                if (selectAll) {
                    // Recolours the checked vector by path name: the "background" path gets the
                    // accent colour and the "upper" path the accent font colour. invalidate makes
                    // the recolour show.
                    VectorChildFinder vector = new VectorChildFinder(context, R.drawable.ic_checked, checkbox);
                    VectorDrawableCompat.VFullPath path1 = vector.findPathByName("background");
                    VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
                    path1.setFillColor(accentColor);
                    path2.setFillColor(accentFontColor);
                    checkbox.invalidate();
                } else {
                    checkbox.setImageResource(R.drawable.checkbox_unselected);
                }
                // The label takes the primary colour when everything is selected and a
                // theme-specific gray otherwise. Dark and light themes each get their own gray.
                select_all_text.setDarkThemeColor(selectAll ? primaryColor : Color.parseColor("#a7a7a7"));
                select_all_text.setLightThemeColor(selectAll ? primaryColor : Color.parseColor("#63636e"));
            }
        });

        select_all_text.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                // Sends label taps through the checkbox so both share one toggle path, including
                // its null-adapter guard.
                checkbox.performClick();
            }
        });
        // Started last so the selection seeded from the arguments is in place before the
        // background query checks songs against it.
        new GetData().execute();
    }


    /**
     * onPreExecute shows the spinner, doInBackground fills songs off the main thread, and
     * onPostExecute builds the adapter and sets visibility. Views are touched only in the two
     * main-thread stages.
     */
    private class GetData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Uri musicResolver = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED};
            // Sorted by title ascending, so the list and its index bar run in alphabetical order.
            Cursor musicCursor = context.getContentResolver().query(musicResolver, projection, null, null, MediaStore.Audio.Media.TITLE + " ASC");

            // Emptied first so a second run does not append duplicates to the earlier results.
            if (!songs.isEmpty())
                songs.clear();

            // moveToFirst is false for an empty result. songs then stays empty, and onPostExecute
            // shows the not-found view.
            if (musicCursor.moveToFirst()) {
                do {
                    String title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String data = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                    String display_name = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String duration = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String albumid = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String album = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String year = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                    String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String file_size = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                    // A missing size becomes 0. Otherwise the text is parsed as a long, e.g.
                    // "4194304" gives 4194304L.
                    SongModel songModel = new SongModel(title, data, display_name, duration, album, albumid, year, artist, file_size == null ? 0 : Long.parseLong(file_size));
                    // In edit mode, songs already in the playlist start out checked, because equal
                    // models are found in selectedSongs.
                    songModel.setSelected(selectedSongs.contains(songModel));
                    songs.add(songModel);
                    Log.e("songs", title + songs.size());
                } while (musicCursor.moveToNext());
            }
            musicCursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Shows the starting count, e.g. editing a playlist of 3 songs shows "3 Songs
            // Selected" before any tap.
            title.setText(selectedSongs.size() + " Songs Selected");
            // The adapter gets two callbacks. OnSearchResult switches between the list and the
            // not-found view after filtering, and PlaylistCreatorCallbacks reports selection
            // changes back into selectedSongs.
            adapter = new PlaylistCreatorAdapter(context, songs, accentColor, accentFontColor, new OnSearchResult() {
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
            }, new PlaylistCreatorCallbacks() {
                @Override
                public void onSongAdded(SongModel songModel) {
                    // Appends without a duplicate check, unlike onSongsAdded. The adapter is
                    // relied on to report only songs that were not yet checked.
                    selectedSongs.add(songModel);
                    title.setText(selectedSongs.size() + " Songs Selected");
                }

                @Override
                public void onSongRemoved(SongModel songModel) {
                    selectedSongs.remove(songModel);
                    title.setText(selectedSongs.size() + " Songs Selected");
                }

                @Override
                public void onAllSelected(boolean b) {
                    // Keeps the flag and icon in step when the adapter reports that all or not all
                    // rows are selected. It redraws the icon the same way the click handler does,
                    // but does not call adapter.selectAll, so nothing echoes back to the adapter.
                    selectAll = b;
                    if (selectAll) {
                        VectorChildFinder vector = new VectorChildFinder(context, R.drawable.ic_checked, checkbox);
                        VectorDrawableCompat.VFullPath path1 = vector.findPathByName("background");
                        VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
                        path1.setFillColor(accentColor);
                        path2.setFillColor(accentFontColor);
                        checkbox.invalidate();
                    } else {
                        checkbox.setImageResource(R.drawable.checkbox_unselected);
                    }
                    select_all_text.setDarkThemeColor(selectAll ? primaryColor : Color.parseColor("#a7a7a7"));
                    select_all_text.setLightThemeColor(selectAll ? primaryColor : Color.parseColor("#63636e"));
                }

                @Override
                public void onSongsAdded(ArrayList<SongModel> songModels) {
                    // Adds only songs not already present. E.g. with [A] selected and a batch of
                    // [A, B], the result is [A, B].
                    for (int i = 0; i < songModels.size(); i++) {
                        if (!selectedSongs.contains(songModels.get(i))) {
                            selectedSongs.add(songModels.get(i));
                        }
                    }
                    title.setText(selectedSongs.size() + " Songs Selected");
                }

                @Override
                public void onSongsRemoved(ArrayList<SongModel> songModels) {
                    // removeAll drops every element equal to any song in the batch, so no stale
                    // copies remain.
                    selectedSongs.removeAll(songModels);
                    title.setText(selectedSongs.size() + " Songs Selected");
                }
            });

            recyclerView.setAdapter(adapter);

            // An empty device library hides the list and shows the not-found view. Later filtering
            // switches these through OnSearchResult.
            if (songs.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                not_found.setVisibility(View.VISIBLE);
            } else {
                not_found.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Hidden only after the adapter and visibility are set, so the spinner covers the
            // whole load.
            progressBar.setVisibility(View.GONE);
        }
    }
}
