/*
 * Binds songs into a horizontal strip where each item shows artwork, title and artist, sends taps
 * to OnSingleSongClicked, and offers a popup whose play next, queue and playlist actions go to
 * that same listener. Artwork comes from the audio file's embedded picture when there is one,
 * otherwise from the album-art content URI built from the song's album id. FolderAdapter creates
 * one of these for each folder row.
 */
package comm.rpdev.musicplayerequlizer.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleSongClicked;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;

import java.util.ArrayList;

/**
 * The song list is kept as passed and read by the position captured at bind time in every click
 * and menu callback.
 */
public class HorizontalSongAdapter extends RecyclerView.Adapter<HorizontalSongAdapter.MyViewHolder> {
    Context context;
    ArrayList<SongModel> datas;
    OnSingleSongClicked listener;
    int theme;

    public HorizontalSongAdapter(Context context, ArrayList<SongModel> datas, OnSingleSongClicked listener, int theme) {
        this.context = context;
        this.datas = datas;
        this.listener = listener;
        this.theme = theme;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_horizontal_song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        // The options icon is tinted with the white resource color on the dark theme and a
        // mid-gray otherwise; SRC_IN keeps the icon's shape and replaces its color.
        holder.more.setColorFilter(theme == Util.THEME_DARK ? context.getResources().getColor(R.color.white) : Color.parseColor("#808080"), PorterDuff.Mode.SRC_IN);
        holder.artist.setText(datas.get(pos).getArtist());
        holder.title.setText(datas.get(pos).getTitle());
        String audioUri = datas.get(pos).getData();
        // The embedded picture is read from the file path on the calling thread during each bind,
        // before Glide takes over.
        byte[] art = Util.getEmbeddedPicture(audioUri);
        if (art != null) {
            // thumbnail(0.5f) first shows a half-resolution version; the logo is the placeholder
            // and the error image.
            Glide.with(context).load(art).thumbnail(0.5f).placeholder(R.drawable.logo).error(R.drawable.logo).into(holder.imageView);
        } else {
            // Here the album id must parse as a long; a null or non-numeric id throws instead of
            // falling back to the logo.
            Uri uri = ContentUris.withAppendedId(Util.sArtworkUri, Long.parseLong(datas.get(pos).getAlbumid()));
            Glide.with(context).load(uri).thumbnail(0.5f).placeholder(R.drawable.logo).error(R.drawable.logo).into(holder.imageView);
        }
        holder.parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                Log.e("here", "clicked");
                listener.OnSingleSongClicked(datas.get(pos));
            }
        });
        holder.more.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                // The popup is anchored to the tapped options icon.
                PopupMenu popupMenu = new PopupMenu(context, view);
                MenuInflater inflater = popupMenu.getMenuInflater();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only these three ids call the listener; any other menu item does
                        // nothing.
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.play_next:
                                listener.onPlayNextClicked(datas.get(pos));
                                break;
                            case R.id.add_to_Queue:
                                listener.onAddtoQueue(datas.get(pos));
                                break;
                            case R.id.add_to_playlist:
                                listener.onAddtoPlaylist(datas.get(pos));
                                break;
                        }
                        // Every item, matched or not, is reported as not consumed.
                        return false;
                    }
                });
                // Items are inflated after the click listener is attached and before show, so the
                // popup opens with its full menu.
                inflater.inflate(R.menu.single_song_options, popupMenu.getMenu());
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Each holder keeps the views of one item; more is the options icon that is tinted and opens
     * the popup.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, more;
        TextView title, artist;
        View parent;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            artist = (TextView) itemView.findViewById(R.id.artist);
            this.parent = itemView.findViewById(R.id.parent);
            this.more = (ImageView) itemView.findViewById(R.id.more);
        }
    }
}
