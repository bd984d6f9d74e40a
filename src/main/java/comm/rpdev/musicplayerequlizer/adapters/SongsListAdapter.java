/*
 * Shows a list of songs as rows with title, artist and artwork, and passes a song to
 * OnSingleSongClicked when its row is tapped or an option is picked from its "more" popup menu.
 * The list given to the constructor is shown directly and is changed in place by filter, which
 * rebuilds it from a snapshot taken at construction. filter reports whether anything matched
 * through OnSearchResult.
 */
package comm.rpdev.musicplayerequlizer.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.OnSearchResult;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleSongClicked;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;

public class SongsListAdapter extends RecyclerView.Adapter<SongsListAdapter.MyViewHolder> {
    Context context;
    ArrayList<SongModel> songs;
    /**
     * Snapshot of the songs at construction time; filter always draws from it, so songs added to
     * the shown list later are dropped by the next filter.
     */
    ArrayList<SongModel> songsCopy;
    OnSearchResult listener;
    OnSingleSongClicked onSingleSongClicked;
    /**
     * Shared across all binds, so it only holds the artwork bytes of the row bound most recently.
     */
    byte[] img = null;
    View editText;


    public SongsListAdapter(Context context, ArrayList<SongModel> songs, View editText, OnSingleSongClicked onSingleSongClicked, OnSearchResult listener) {
        songsCopy = new ArrayList<>();
        this.context = context;
        this.songs = songs;
        songsCopy.addAll(songs);
        this.listener = listener;
        this.onSingleSongClicked=onSingleSongClicked;
        this.editText = editText;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_song_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The click listeners below capture this position; they are replaced on every bind, so
        // they point at the song shown when the row was last bound.
        int pos = holder.getAdapterPosition();
        holder.title.setText(songs.get(pos).getTitle());
        holder.artist.setText(songs.get(pos).getArtist());
        // Embedded artwork is read from the song's data path; null means none was found and the
        // album artwork is used instead.
        img = Util.getEmbeddedPicture(songs.get(pos).getData());
        if (img != null)
            holder.imageView.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
         else {
            // No embedded art: fall back to the album artwork from the media store
            Uri album_uri = ContentUris.withAppendedId(Util.sArtworkUri, Long.parseLong(songs.get(pos).getAlbumid()));
            // The logo is both the placeholder and the error image, so rows with no album artwork
            // show the logo.
            Picasso.with(context).load(album_uri).placeholder(R.drawable.logo).error(R.drawable.logo).noFade().into(holder.imageView);
        }
        holder.more.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                PopupMenu popup = new PopupMenu(context,v);
                MenuInflater inflater = popup.getMenuInflater();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                         case R.id.play_next:
                             onSingleSongClicked.onPlayNextClicked(songs.get(pos));
                             break;
                         case R.id.add_to_Queue:
                             onSingleSongClicked.onAddtoQueue(songs.get(pos));
                             break;
                         case R.id.add_to_playlist:
                             onSingleSongClicked.onAddtoPlaylist(songs.get(pos));
                             break;
                     }
                        // Returning false reports the click as not consumed; ids not matched by
                        // the switch do nothing.
                        return false;
                    }
                });
                // The click listener is attached before inflating and showing, so it is in place
                // before the menu appears.
                inflater.inflate(R.menu.single_song_options, popup.getMenu());
                popup.show();
            }
        });
        holder.parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // The search field is optional; when it is given, the keyboard is hidden before
                // playback starts.
                if(editText!=null)
                    Util.hideKeyboardFrom(context,editText);
                onSingleSongClicked.OnSingleSongClicked(songs.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
    /**
     * Matches a case-insensitive substring of the title only, so "love" keeps "Lovely Day". Empty
     * or null text restores every song from the snapshot. The listener hears the outcome before
     * the list is updated.
     */
    public void filter(String text) {
        ArrayList<SongModel> filtered=new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            Log.e("copy", String.valueOf(songsCopy.size()));
            for (int i = 0; i < songsCopy.size(); i++) {
                if (songsCopy.get(i).getTitle().toLowerCase().contains(text.toLowerCase()) || songsCopy.get(i).getTitle().toUpperCase().contains(text.toUpperCase())) {
                    filtered.add(songsCopy.get(i));
                }
            }
        } else {
            filtered.addAll(songsCopy);
        }
        if (filtered.isEmpty()) {
            listener.noResultFound();
        } else {
            listener.ResultFound();
        }
        // The shown list is cleared and refilled rather than replaced, so the caller's list object
        // sees the filtered songs and the snapshot stays whole for the next search.
        songs.clear();
        songs.addAll(filtered);
        notifyDataSetChanged();
        // Clears only the local list, after its songs have been copied into the shown list.
        filtered.clear();
    }
    /**
     * Looks up each row's child views once when the row is created, so binding does not search the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView more;
        ThemeTextView title, artist;
        View parent;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            title = itemView.findViewById(R.id.title);
            artist = itemView.findViewById(R.id.artist);
            more = itemView.findViewById(R.id.more);
            parent = itemView.findViewById(R.id.parent);
        }
    }
}
