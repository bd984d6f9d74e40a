/*
 * Lists created ringtone files with title, artist and artwork, and routes taps to a listener. A
 * row tap reports the song, and the overflow icon opens a popup with set-as-ringtone, share and
 * delete actions. The songs list is the caller's own list and is the one shown. songsCopy is a
 * snapshot taken in the constructor; filter searches it and writes the matches back into songs in
 * place. Nothing here updates that snapshot after construction, so songs added to or removed from
 * the caller's list later are not seen by filter.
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

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.squareup.picasso.Picasso;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.CreatedRingtoneClickListener;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;

public class CreatedRingtoneAdapter extends RecyclerView.Adapter<CreatedRingtoneAdapter.MyViewHolder> {

    Context context;
    ArrayList<SongModel> songs;
    /**
     * Holds references to the same SongModel objects as songs, not copies of them, so edits to a
     * model show in both lists.
     */
    ArrayList<SongModel> songsCopy = new ArrayList<>();

    CreatedRingtoneClickListener listener;
    /**
     * Scratch buffer overwritten on every bind; it holds the embedded art of the row bound last.
     */
    byte[] img;

    public CreatedRingtoneAdapter(Context context, ArrayList<SongModel> songs, CreatedRingtoneClickListener listener) {
        this.context = context;
        this.songs = songs;
        this.songsCopy.addAll(songs);
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_song_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final int pos = holder.getAdapterPosition();

        holder.title.setText(songs.get(pos).getTitle());
        holder.artist.setText(songs.get(pos).getArtist());

        // Cover art embedded in the file wins; when there is none, the album art URI is built from
        // the album id.
        img = Util.getEmbeddedPicture(songs.get(pos).getData());

        if (img != null) {
            holder.imageView.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
        } else {
            // Long.parseLong throws NumberFormatException if the album id is null or not a decimal
            // number, so every model needs a numeric id. Picasso shows the logo while loading and
            // when the URI yields no image.
            Uri uri = ContentUris.withAppendedId(Util.sArtworkUri, Long.parseLong(songs.get(pos).getAlbumid()));
            Picasso.with(context).load(uri).placeholder(R.drawable.logo).error(R.drawable.logo).noFade().into(holder.imageView);
        }

        holder.more.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {

                PopupMenu popupMenu = new PopupMenu(context, v);
                MenuInflater menuInflater = popupMenu.getMenuInflater();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.setAsRingtone:
                                listener.onSetAsRingtone(songs.get(pos));
                                break;

                            case R.id.share:
                                listener.onShare(songs.get(pos));
                                break;

                            case R.id.delete:
                                // Delete also passes the row position so the receiver can remove
                                // that row; the position is the one captured at bind time.
                                listener.onDelete(pos, songs.get(pos));
                                break;
                        }
                        // Returning false reports the item as not consumed; the listener has
                        // already been called by then.
                        return false;
                    }
                });

                menuInflater.inflate(R.menu.ringtone_option_menu, popupMenu.getMenu());
                popupMenu.show();
            }
        });

        holder.parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                listener.onSongClick(songs.get(pos));
            }
        });

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * A null or empty query restores the full snapshot. A title matches if it contains the query in
     * any letter case. Example: "love", "LOVE" and "Love" match "Love Song".
     */
    public void filter(String query){

        ArrayList<SongModel> filteredList = new ArrayList<>();

        if (!TextUtils.isEmpty(query)) {
            Log.e("copy", String.valueOf(songsCopy.size()));
            for (int i = 0; i < songsCopy.size(); i++) {
                if (songsCopy.get(i).getTitle().toLowerCase().contains(query.toLowerCase()) || songsCopy.get(i).getTitle().toUpperCase().contains(query.toUpperCase())) {
                    filteredList.add(songsCopy.get(i));
                }
            }
        } else {
            filteredList.addAll(songsCopy);
        }

        // songs is cleared and refilled rather than replaced, so a caller holding the same list
        // sees the filtered contents.
        songs.clear();
        songs.addAll(filteredList);
        notifyDataSetChanged();
        // Clearing the temporary list does not touch songs, because addAll copied its references
        // into songs.
        filteredList.clear();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ThemeTextView title;
        ThemeTextView artist;
        ImageView more;
        View parent;
        LottieAnimationView lottieAnimationView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            title = itemView.findViewById(R.id.title);
            artist = itemView.findViewById(R.id.artist);
            more = itemView.findViewById(R.id.more);
            parent = itemView.findViewById(R.id.parent);
            lottieAnimationView = itemView.findViewById(R.id.lottieAnimationView);
        }

    }

}
