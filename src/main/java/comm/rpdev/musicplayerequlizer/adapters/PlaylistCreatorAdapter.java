/*
 * Shows songs as checkbox rows for picking playlist entries, toggling each song's selected flag on
 * tap and reporting single and bulk changes through PlaylistCreatorCallbacks. The songs list
 * passed in is the one displayed, and filter() rewrites it in place from songsCopy, a snapshot
 * taken at construction. Both lists hold the same SongModel objects, so selection flags survive
 * filtering. Row clicks, selectAll() and filter() all update the shared selected count. As a
 * SectionIndexer it groups rows by title initial, and getSections() must run before the two
 * position lookups because it fills the section starts they read.
 */
package comm.rpdev.musicplayerequlizer.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.squareup.picasso.Picasso;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.OnSearchResult;
import comm.rpdev.musicplayerequlizer.interfaces.PlaylistCreatorCallbacks;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistCreatorAdapter extends RecyclerView.Adapter<PlaylistCreatorAdapter.MyViewHolder> implements SectionIndexer {
    /**
     * Visible list, and also the caller's own list, since filter() clears and refills it rather
     * than replacing it.
     */
    private ArrayList<SongModel> songs;
    private Context context;
    /**
     * Unfiltered source for filter(), filled once in the constructor; filter() reads it but never
     * changes it.
     */
    ArrayList<SongModel> songsCopy = new ArrayList<>();
    /**
     * Count of the visible songs' selections, kept by row clicks, selectAll() and filter(). Row
     * clicks compare it with the visible list size to report "all selected".
     */
    int selected = 0;
    /**
     * Reused by every bind to hold the current row's embedded artwork bytes.
     */
    byte[] img;
    private PlaylistCreatorCallbacks playlistCreatorCallbacks;
    OnSearchResult listener;
    /**
     * Fill color for the "background" path of the checked checkbox; accentFontColor below fills
     * its "upper" path.
     */
    int accentColor;
    int accentFontColor;

    public PlaylistCreatorAdapter(Context context, ArrayList<SongModel> songs, int accentColor, int accentFontColor, OnSearchResult listener, PlaylistCreatorCallbacks playlistCreatorCallbacks) {
        this.songs = songs;
        this.context = context;
        this.playlistCreatorCallbacks = playlistCreatorCallbacks;
        this.listener = listener;
        this.accentColor = accentColor;
        this.accentFontColor = accentFontColor;
        songsCopy.addAll(songs);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ThemeTextView title, artist;
        ImageView imageView;
        ImageView checkbox;
        View parent;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            title = (ThemeTextView) view.findViewById(R.id.title);
            artist = (ThemeTextView) view.findViewById(R.id.artist);
            checkbox = (ImageView) view.findViewById(R.id.checkbox);
            parent = view.findViewById(R.id.parent);
        }
    }


    @NonNull
    @Override
    public PlaylistCreatorAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflating recycler item view
        return new PlaylistCreatorAdapter.MyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.single_playlist_creator_item, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull final PlaylistCreatorAdapter.MyViewHolder holder, final int position) {
        // Row index used for every data lookup here and captured by the click listener below.
        int pos = holder.getAdapterPosition();
        holder.title.setText(songs.get(pos).getTitle());
        holder.artist.setText(songs.get(pos).getArtist());
        Log.e("value 1", "" + songs.get(pos).isSelected());
        Log.e("value 1", songs.get(pos).getTitle());
        holder.checkbox.setImageResource(
                songs.get(pos).isSelected() ? R.drawable.ic_checked : R.drawable.checkbox_unselected);
        if (songs.get(pos).isSelected()) {
            // VectorChildFinder loads ic_checked into the checkbox so its named paths can be
            // recolored, and invalidate() then redraws the view with the new fills.
            VectorChildFinder vector = new VectorChildFinder(context, R.drawable.ic_checked, holder.checkbox);
            VectorDrawableCompat.VFullPath path1 = vector.findPathByName("background");
            VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
            path1.setFillColor(accentColor);
            path2.setFillColor(accentFontColor);
            holder.checkbox.invalidate();
        } else
            holder.checkbox.setImageResource(R.drawable.checkbox_unselected);
        // Artwork embedded in the song file at getData() is preferred; without it the album art is
        // looked up by album id.
        img = Util.getEmbeddedPicture(songs.get(pos).getData());
        if (img != null)
            holder.imageView.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
        else {
            // The album id string is parsed as a long and appended to the artwork content URI;
            // Picasso shows the logo while loading and if loading fails.
            Uri uri = ContentUris.withAppendedId(Util.sArtworkUri, Long.parseLong(songs.get(pos).getAlbumid()));
            Picasso.with(context).load(uri).placeholder(R.drawable.logo).error(R.drawable.logo).noFade().into(holder.imageView);
        }
        // A tap toggles the song's flag, moves the selected count with it, and reports the single
        // add or remove before the all-selected state. Example: 3 visible songs with 2 selected;
        // tapping the third makes selected 3 and calls onAllSelected(true).
        holder.parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                if (songs.get(pos).isSelected()) {
                    selected--;
                    songs.get(pos).setSelected(false);
                    playlistCreatorCallbacks.onSongRemoved(songs.get(pos));
                } else {
                    selected++;
                    songs.get(pos).setSelected(true);
                    playlistCreatorCallbacks.onSongAdded(songs.get(pos));
                }
                Log.e("value", "" + songs.get(pos).isSelected());
                playlistCreatorCallbacks.onAllSelected(selected == songs.size());
                // Redraws only this row so its checkbox matches the new flag.
                notifyItemChanged(pos);
            }
        });
    }

    /**
     * Sets every visible song's flag to b, so the count becomes the list size or 0, then redraws
     * all rows and hands the whole visible list to onSongsAdded or onSongsRemoved. Songs hidden by
     * a filter keep their flags.
     */
    public void selectAll(boolean b) {
        this.selected = b ? songs.size() : 0;
        for (int i = 0; i < songs.size(); i++)
            songs.get(i).setSelected(b);
        notifyDataSetChanged();
        if (b)
            playlistCreatorCallbacks.onSongsAdded(songs);
        else
            playlistCreatorCallbacks.onSongsRemoved(songs);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Rebuilds the visible list from songsCopy, keeping songs whose title contains text regardless
     * of case; null or empty text restores every song. The listener hears whether anything
     * matched, and the count and all-selected state are recomputed for the new list. Example: text
     * "lo" keeps "Hello" and "LOVE" but drops "Beat".
     */
    public void filter(String text) {
        ArrayList<SongModel> temp = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            Log.e("copy", String.valueOf(songsCopy.size()));
            for (int i = 0; i < songsCopy.size(); i++) {
                if (songsCopy.get(i).getTitle().toLowerCase().contains(text.toLowerCase()) || songsCopy.get(i).getTitle().toUpperCase().contains(text.toUpperCase())) {
                    temp.add(songsCopy.get(i));
                }
            }
        } else {
            temp.addAll(songsCopy);
        }
        if (temp.isEmpty()) {
            listener.noResultFound();
        } else {
            listener.ResultFound();
        }
        // Cleared and refilled in place so the caller's list stays the same object as the
        // displayed one.
        songs.clear();
        songs.addAll(temp);
        // The count follows the visible songs, as row clicks compare it with their number.
        selected = 0;
        for (SongModel song : songs) if (song.isSelected()) selected++;
        // "All selected" follows from that count. An empty list reports false.
        playlistCreatorCallbacks.onAllSelected(!songs.isEmpty() && selected == songs.size());
        notifyDataSetChanged();
        // temp is local, so clearing it leaves the refilled songs untouched.
        temp.clear();
    }

    /**
     * Start row of each section from the latest getSections() call; null until that method has
     * run.
     */
    private ArrayList<Integer> mSectionPositions;

    /**
     * Walks the visible list and adds a label the first time it appears: the upper-cased initial
     * for A-Z or a-z, otherwise "#". That row is recorded as the section start, and labels keep
     * their order of first appearance. Example: titles apple, Beat, berry, 1999 give sections [A,
     * B, #] with starts [0, 1, 3].
     */
    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>(27);
        mSectionPositions = new ArrayList<>(27);
        for (int i = 0, size = songs.size(); i < size; i++) {
            char section = songs.get(i).getTitle().charAt(0);
            if ((section >= 'A' && section <= 'Z') || (section >= 'a' && section <= 'z')) {
                String sect = String.valueOf(section).toUpperCase();
                if (!sections.contains(sect)) {
                    sections.add(sect);
                    mSectionPositions.add(i);
                }
            } else {
                if (!sections.contains("#")) {
                    sections.add("#");
                    mSectionPositions.add(i);
                }
            }
        }
        return sections.toArray(new String[0]);
    }


    /**
     * Returns the first row of the section at sectionIndex, as recorded by getSections().
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return mSectionPositions.get(sectionIndex);
    }


    /**
     * Steps forward while position is at or past the next section's start, stopping at the last
     * section. With starts [0, 1, 2], position 0 gives 0 and position 1 gives 1.
     */
    @Override
    public int getSectionForPosition(int position) {

        int pos = 0;
        while (pos != mSectionPositions.size() - 1 && position >= mSectionPositions.get(pos + 1)) {
            pos++;
        }
        return pos;
    }

}
