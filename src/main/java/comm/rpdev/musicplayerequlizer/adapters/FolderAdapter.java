/*
 * Shows one row per folder, each with the folder's name, a themed "see all" control and a nested
 * horizontal list of that folder's songs built by HorizontalSongAdapter. The single-song listener
 * and theme are passed to every nested adapter, so a song tap in any row reaches the same
 * callback. A "see all" tap goes to the separate folder listener with the folder's name and its
 * first song.
 */
package comm.rpdev.musicplayerequlizer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleSongClicked;
import comm.rpdev.musicplayerequlizer.interfaces.onSeeMoreClicked;
import comm.rpdev.musicplayerequlizer.model.FolderModel;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.MyViewHolder> {
    Context context;
    /**
     * The caller's list is kept as passed, not copied, and is read by position on every bind and
     * click, so changes appear once the caller notifies the adapter.
     */
    ArrayList<FolderModel> datas;
    onSeeMoreClicked listener;
    OnSingleSongClicked singleSongListener;
    /**
     * Compared with Util.THEME_DARK; any other value gets the light styling.
     */
    int theme;

    public FolderAdapter(Context context, ArrayList<FolderModel> datas, onSeeMoreClicked listener, OnSingleSongClicked singleSongListener, int theme) {
        this.context = context;
        this.datas = datas;
        this.listener = listener;
        this.singleSongListener = singleSongListener;
        this.theme = theme;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_folder_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // The position is read once here and captured by the click listener below, so a click uses
        // the index the row had when it was bound.
        int pos = holder.getAdapterPosition();
        // Two images are themed: the circle background swaps drawable, and the icon is tinted
        // white on the dark theme or a fixed darker tint otherwise.
        holder.seeAllImage.setImageResource(theme == Util.THEME_DARK ? R.drawable.circle_gray : R.drawable.circle_white);
        holder.see_all_image.setColorFilter(theme == Util.THEME_DARK ? Color.WHITE : Color.parseColor("#5b5d67"), PorterDuff.Mode.SRC_IN);

        // A new layout manager and nested adapter are built on every bind, because a recycled
        // holder may have shown another folder; the nested list always matches the folder at this
        // position.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        HorizontalSongAdapter adapter = new HorizontalSongAdapter(context, datas.get(pos).getSongModels(), singleSongListener, theme);
        holder.recyclerView.setAdapter(adapter);
        holder.title.setText(datas.get(pos).getFolderName());
        holder.seeAll.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                String foldername = datas.get(pos).getFolderName();
                // The folder's first song is sent along with its name, so a folder needs at least
                // one song here; an empty song list throws at this line.
                SongModel songModel = datas.get(pos).getSongModels().get(0);
                // The last argument is true only for the folder at position 0.
                listener.onSeeMoreClicked(foldername, songModel, pos == 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * View lookups are done once per inflated row, so later binds reuse them without searching the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView title;
        View seeAll;
        ImageView seeAllImage, see_all_image;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.album_name);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            seeAll = itemView.findViewById(R.id.seeAll);

            see_all_image = itemView.findViewById(R.id.see_all_image);
            seeAllImage = itemView.findViewById(R.id.seeAllImage);

        }
    }


}
