/*
 * Shows songs so one can be chosen as a ringtone source: each row has title, artist and artwork,
 * and a tap passes that song to RingtoneSingleSongClicked. It shares the playlist creator's row
 * layout but hides the checkbox, since nothing is selected here. filter() rewrites the displayed
 * list in place from songsCopy, a snapshot taken at construction, and tells OnSearchResult whether
 * anything matched. As a SectionIndexer it groups rows by title initial, and getSections() must
 * run before the position lookups because it fills the section starts they read.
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

import com.squareup.picasso.Picasso;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.OnSearchResult;
import comm.rpdev.musicplayerequlizer.interfaces.RingtoneSingleSongClicked;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;
import java.util.List;

public class RingtoneSongsAdapter extends RecyclerView.Adapter<RingtoneSongsAdapter.MyViewHolder> implements SectionIndexer {
    /**
     * Displayed list, and also the caller's own list, since filter() clears and refills it.
     */
    private ArrayList<SongModel> songs;
    private Context context;
    /**
     * Unfiltered source for filter(), filled once in the constructor and not changed afterwards.
     */
    ArrayList<SongModel> songsCopy = new ArrayList<>();
    byte[] img;
    private RingtoneSingleSongClicked ringtoneSingleSongClicked;
    OnSearchResult listener;

    public RingtoneSongsAdapter(Context context, ArrayList<SongModel> songs, OnSearchResult listener, RingtoneSingleSongClicked ringtoneSingleSongClicked) {
        this.songs = songs;
        this.context = context;
        this.ringtoneSingleSongClicked = ringtoneSingleSongClicked;
        this.listener = listener;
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
            // Hidden once per holder because this screen has no selection; recycled holders stay
            // hidden.
            checkbox.setVisibility(View.GONE);
            parent = view.findViewById(R.id.parent);
        }
    }


    @NonNull
    @Override
    public RingtoneSongsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflating recycler item view
        return new RingtoneSongsAdapter.MyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.single_playlist_creator_item, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull final RingtoneSongsAdapter.MyViewHolder holder, final int position) {
        int pos = holder.getAdapterPosition();
        holder.title.setText(songs.get(pos).getTitle());
        holder.artist.setText(songs.get(pos).getArtist());
        // Artwork embedded in the song file is preferred; otherwise the album art is fetched by
        // album id.
        img = Util.getEmbeddedPicture(songs.get(pos).getData());
        if (img != null)
            holder.imageView.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
        else {
            // The album id string is parsed as a long and appended to the artwork content URI,
            // with the logo shown while loading and on failure.
            Uri uri = ContentUris.withAppendedId(Util.sArtworkUri, Long.parseLong(songs.get(pos).getAlbumid()));
            Picasso.with(context).load(uri).placeholder(R.drawable.logo).error(R.drawable.logo).noFade().into(holder.imageView);
        }

        // Passes the SongModel at the bind-time position; the adapter keeps no record of the
        // choice.
        holder.parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                ringtoneSingleSongClicked.onRingtoneMakerSongClicked(songs.get(pos));
            }
        });

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Keeps songs from songsCopy whose title contains text regardless of case, or all of them for
     * null or empty text, then replaces the visible list and redraws. With no matches the list
     * becomes empty and noResultFound() is called. Example: "rock" keeps "Rockstar" and "Hard
     * ROCK".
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
        // Refilled in place so the caller's list keeps matching what is displayed.
        songs.clear();
        songs.addAll(temp);
        notifyDataSetChanged();
        temp.clear();
    }

    /**
     * Start row of each section from the latest getSections() call; null until that method has
     * run.
     */
    private ArrayList<Integer> mSectionPositions;

    /**
     * Adds a label on its first appearance in the visible list: the upper-cased initial for ASCII
     * letters, otherwise "#". That row becomes the section start, in order of first appearance.
     * Example: titles Zen, zoo, 7 Days give sections [Z, #] with starts [0, 2].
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
     * Looks up the start row recorded for sectionIndex by the latest getSections().
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return mSectionPositions.get(sectionIndex);
    }


    /**
     * Steps forward while position is at or past the next section's start, capped at the last
     * section. With starts [0, 3], position 0 gives 0 and position 5 gives 1.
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
