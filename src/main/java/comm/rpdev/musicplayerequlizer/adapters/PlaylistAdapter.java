/*
 * Lists playlists with name, song count, artwork and an optional options menu. Row taps and
 * delete, rename and edit choices go to SinglePlaylistCallback along with the bound position and
 * the playlist model. Artwork tries three sources in order: the embedded picture of the playlist's
 * path, then the album-art URI from its album id, then the logo. The img field is scratch storage
 * that each bind overwrites before using it.
 */
package comm.rpdev.musicplayerequlizer.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import comm.rpdev.musicplayerequlizer.interfaces.SinglePlaylistCallback;
import comm.rpdev.musicplayerequlizer.model.PlaylistModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.MyViewHolder> {
    private ArrayList<PlaylistModel> playlists;
    private Context context;
    SinglePlaylistCallback singlePlaylistCallback;
    /**
     * When false, no row shows the options icon, so the menu can't be opened from any row.
     */
    boolean showOptions;

    public PlaylistAdapter(Context context, ArrayList<PlaylistModel> playlists, boolean showOptions, SinglePlaylistCallback singlePlaylistCallback) {
        this.playlists = playlists;
        this.context = context;
        this.singlePlaylistCallback = singlePlaylistCallback;
        this.showOptions = showOptions;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        // The options icon is shown only when showOptions is set and the playlist's name is not
        // exactly "Recently Played", so that entry never offers the delete, rename or edit menu
        // here.
        holder.more.setVisibility(showOptions && !playlists.get(pos).getName().equals("Recently Played") ? View.VISIBLE : View.GONE);
        holder.title.setText(playlists.get(pos).getName());
        // The count is followed by " Songs"; a count of 12 shows "12 Songs".
        holder.number.setText(playlists.get(pos).getNo_of_songs() + " Songs");
        holder.more.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // The popup is anchored to the tapped options view, and its listener is attached
                // before the menu is inflated and shown.
                PopupMenu popupMenu = new PopupMenu(context, v);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int id = menuItem.getItemId();
                        switch (id) {
                            case R.id.delete:
                                // Each action passes both the bound position and the model, so the
                                // callback can update the list entry at that index.
                                singlePlaylistCallback.onPlaylistDeleteClicked(pos, playlists.get(pos));
                                break;
                            case R.id.rename:
                                singlePlaylistCallback.onPlaylistNameChange(pos, playlists.get(pos));
                                break;
                            case R.id.edit:
                                singlePlaylistCallback.onPlaylistEditClicked(pos, playlists.get(pos));
                                break;
                        }
                        // Every item, matched or not, is reported as not consumed.
                        return false;
                    }
                });
                menuInflater.inflate(R.menu.playlist_menu, popupMenu.getMenu());
                popupMenu.show();
            }
        });
        holder.parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                // A row tap sends the same position and model pair as the menu actions.
                singlePlaylistCallback.onPlaylistClicked(pos, playlists.get(pos));
            }
        });
        // The embedded picture is read on the calling thread during the bind and kept in the
        // shared field only until it is decoded just below.
        img = Util.getEmbeddedPicture(playlists.get(pos).getPath());
        if (img != null) {
            // Decoded directly into a Bitmap without an image library, so this branch has no
            // placeholder, error image or caching.
            holder.imageView.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
        } else {
            // The album-art URI is used only when an album id exists, and it must parse as a long.
            // With neither artwork nor an album id, the row shows the logo.
            if (playlists.get(pos).getAlbumId() != null) {
                Uri uri = ContentUris.withAppendedId(Util.sArtworkUri, Long.parseLong(playlists.get(pos).getAlbumId()));
                Picasso.with(context).load(uri).placeholder(R.drawable.logo).error(R.drawable.logo).noFade().into(holder.imageView);
            } else
                holder.imageView.setImageResource(R.drawable.logo);
        }
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    /**
     * Scratch buffer for the artwork of the row being bound; each bind replaces the value left by
     * the previous row, so it never stands for any one row.
     */
    byte[] img;

    /**
     * Title and number are ThemeTextView, and more is a plain View because it is only shown,
     * hidden and clicked.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ThemeTextView title, number;
        View parent, more;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            title = (ThemeTextView) itemView.findViewById(R.id.title);
            number = (ThemeTextView) itemView.findViewById(R.id.number);
            parent = itemView.findViewById(R.id.parent);
            more = itemView.findViewById(R.id.more);
        }
    }
}
