/*
 * Lists the saved playlists in a RecyclerView and runs in one of two modes, set by the arguments
 * from getInstance. In browse mode, row taps, edits and the new-playlist button go to the host's
 * PlaylistCreateCallback. In add-to-playlist mode, a tap or a new playlist stores the passed song
 * and then goes back. onAttach must find both host interfaces; onViewCreated then reads the
 * arguments, themes the views and starts GetData. GetData loads the playlists off the main thread
 * and only then builds the adapter, whose callbacks write through DatabaseHelper and update the
 * shared playlists list and the adapter together.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.google.android.material.button.MaterialButton;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.adapters.PlaylistAdapter;
import comm.rpdev.musicplayerequlizer.database.DatabaseHelper;
import comm.rpdev.musicplayerequlizer.dialog.PlaylistNameDialog;
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.interfaces.PlaylistCreateCallback;
import comm.rpdev.musicplayerequlizer.interfaces.PlaylistDialogListener;
import comm.rpdev.musicplayerequlizer.interfaces.SinglePlaylistCallback;
import comm.rpdev.musicplayerequlizer.model.PlaylistModel;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {
    private static final String ARG_ADD_TO_PLAYLIST = "addToPlaylist";
    private static final String ARG_SONG = "songs";

    RecyclerView recyclerView;
    MaterialButton new_playlist;
    Context context;
    Activity activity;
    /**
     * Replaced wholesale by GetData's result; the delete callback later removes from this same
     * list by adapter position, so it must stay in step with what the adapter shows.
     */
    ArrayList<PlaylistModel> playlists = new ArrayList<>();
    PlaylistAdapter adapter;
    PlaylistCreateCallback listener;
    OnFragmentLoaded onFragmentLoaded;
    DatabaseHelper databaseHelper;
    /**
     * Read from the arguments in onViewCreated; it decides what row taps and the new-playlist
     * button do, and whether the first loaded playlist is dropped.
     */
    boolean addToPlaylist = false;
    /**
     * The song to store in add-to-playlist mode; it stays null in browse mode, where nothing reads
     * it.
     */
    SongModel song;
    /**
     * Held in fields so the anonymous dialog listeners can dismiss the dialog they belong to:
     * nameDialog for creating a playlist, dialog for renaming one.
     */
    PlaylistNameDialog nameDialog;
    PlaylistNameDialog dialog;
    ImageView drawer_button;

    /**
     * Mode and song travel in the arguments bundle, which the framework keeps when it recreates
     * the fragment, so onViewCreated can read them again.
     */
    public static PlaylistFragment getInstance(boolean addToPlaylist, SongModel song){
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_ADD_TO_PLAYLIST, addToPlaylist);
        bundle.putParcelable(ARG_SONG, song);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentLoaded){
            onFragmentLoaded = (OnFragmentLoaded) context;
        }
        else {
            throw new RuntimeException("OnFragmentLoaded not attached!");
        }
        if (context instanceof PlaylistCreateCallback){
            listener = (PlaylistCreateCallback) context;
        }
        else {
            throw new RuntimeException("PlaylistCreateCallback not attached!");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        new_playlist = view.findViewById(R.id.new_playlist);
        drawer_button = view.findViewById(R.id.drawer_button);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        activity = getActivity();
        // With no arguments the fragment stays in browse mode and song stays null.
        if (getArguments() != null){
            addToPlaylist = getArguments().getBoolean(ARG_ADD_TO_PLAYLIST, false);
            song = getArguments().getParcelable(ARG_SONG);
        }
        // applyTheme needs context and drawer_button, so it must run after context is read here
        // and after onCreateView has found the views.
        applyTheme();
        databaseHelper = new DatabaseHelper(context);
        onFragmentLoaded.setStatusBar(0);
        // The adapter is attached only when GetData finishes, so the RecyclerView shows nothing
        // until the database read returns.
        new GetData().execute();
        new_playlist.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                if (addToPlaylist){
                    nameDialog = new PlaylistNameDialog(context, "", new PlaylistDialogListener() {
                        @Override
                        public void onSaveClicked(String name) {
                            ArrayList<SongModel> songModelArrayList = new ArrayList<>();
                            songModelArrayList.add(song);
                            // The new playlist starts with just this one song, which is why the
                            // song count passed is 1; the song's data and album id are handed over
                            // as well.
                            databaseHelper.createPlaylist(new PlaylistModel(-1, name, 1, songModelArrayList, song.getData(), song.getAlbumid()));
                            Toast.makeText(context, "Song Added Successfully!", Toast.LENGTH_SHORT).show();
                            nameDialog.dismiss();
                            // Leaves this screen once the song is stored, since adding was the
                            // only purpose of this mode.
                            activity.onBackPressed();
                        }

                        @Override
                        public void onCancelClicked() {
                            nameDialog.dismiss();
                        }
                    });
                    nameDialog.show();
                }
                else {
                    // In browse mode, creating a playlist is handed to the host entirely.
                    listener.createPlaylist();
                }
            }
        });
        drawer_button.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                onFragmentLoaded.openDrawer();
            }
        });
    }

    /**
     * Both entries of the tint list hold the primary color, so the new-playlist button keeps that
     * color whether it is selected or not.
     */
    private void applyTheme(){
        int primary = Util.getPrimaryColor(context);
        int primaryFont = Util.getPrimaryFontColor(context, "#ffffff");
        // Recolors two named paths of the menu vector shown in drawer_button: background gets the
        // primary color and upper gets the primary font color. The invalidate call makes the
        // button redraw with them.
        VectorChildFinder vector = new VectorChildFinder(context, R.drawable.menu, drawer_button);
        VectorDrawableCompat.VFullPath path = vector.findPathByName("background");
        VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
        path.setFillColor(primary);
        path2.setFillColor(primaryFont);
        drawer_button.invalidate();

        //to apply button background tint and text color
        new_playlist.setBackgroundTintList(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_selected}
        }, new int[]{
                primary,
                primary
        }));
        new_playlist.setTextColor(primaryFont);
    }

    /**
     * doInBackground runs on a worker thread and only reads the database; onPostExecute runs on
     * the main thread, where the adapter must be built and attached to the RecyclerView.
     */
    private class GetData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            playlists = databaseHelper.getPlaylists();
            // In add-to-playlist mode, the first playlist returned by getPlaylists is never
            // offered as a target, so row 0 of the list shown is the second stored playlist.
            if (addToPlaylist) {
                playlists.remove(0);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The third argument is the inverse of add mode. Every callback below receives the row
            // position and the PlaylistModel of that row from the adapter.
            adapter = new PlaylistAdapter(context, playlists, !addToPlaylist, new SinglePlaylistCallback() {
                @Override
                public void onPlaylistEditClicked(int pos, PlaylistModel playlist) {
                    listener.updatePlaylist(playlist);
                }

                @Override
                public void onPlaylistDeleteClicked(int pos, PlaylistModel playlist) {
                    new AlertDialog.Builder(context)
                            .setMessage("Do you want to delete this playlist?")
                            .setCancelable(true)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes from the database first, then from the list, then
                                    // notifies the adapter. The range update rebinds the rows
                                    // after the gap so the positions they report stay current.
                                    // Example: with 5 rows, deleting pos 1 leaves 4, so rows 1 to
                                    // 3 (4 − 1 = 3 items) are rebound.
                                    databaseHelper.deletePlaylist(playlist);
                                    playlists.remove(pos);
                                    adapter.notifyItemRemoved(pos);
                                    adapter.notifyItemRangeChanged(pos,adapter.getItemCount()-pos);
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
                }

                @Override
                public void onPlaylistClicked(int pos, PlaylistModel playlist) {
                    if (addToPlaylist) {
                        // contains relies on SongModel's equality; when the song is already there,
                        // only a toast is shown and nothing is written.
                        if (!playlist.getSongModels().contains(song)) {
                            playlist.getSongModels().add(song);
                            // Keeps the stored count equal to the list size before editPlaylist
                            // saves it, e.g. 3 songs plus this one gives 4.
                            playlist.setNo_of_songs(playlist.getSongModels().size());
                            databaseHelper.editPlaylist(playlist);
                            Toast.makeText(context, "Song Added Successfully!", Toast.LENGTH_SHORT).show();
                            activity.onBackPressed();
                        }
                        else {
                            Toast.makeText(context, "Playlist already contains this song!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // In browse mode, opening a playlist is left to the host.
                        listener.onPlaylistClicked(playlist);
                    }
                }

                @Override
                public void onPlaylistNameChange(int pos, PlaylistModel playlist) {
                    // The dialog opens with the current name. On save, the model is renamed in
                    // place, written to the database, and only row pos is redrawn.
                    dialog = new PlaylistNameDialog(context, playlist.getName(), new PlaylistDialogListener() {
                        @Override
                        public void onSaveClicked(String name) {
                            playlist.setName(name);
                            databaseHelper.editPlaylist(playlist);
                            adapter.notifyItemChanged(pos);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancelClicked() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }
}
