/*
 * Shows a list of artist names as themed cards and reports a tapped name to the listener. Each row
 * is inflated from single_artist_item, and its holder looks up the views once. Binding sets the
 * name, plus a dark or light background image and card colour chosen from the theme passed to the
 * constructor. That theme is fixed for the adapter's life, so showing a different theme needs a
 * new adapter.
 */
package comm.rpdev.musicplayerequlizer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.onSeeMoreClicked;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.MyViewHolder> {

    Context context;
    ArrayList<String> artistList;
    int theme;
    onSeeMoreClicked listener;

    public ArtistAdapter(Context context, ArrayList<String> artistList, int theme, onSeeMoreClicked listener) {
        this.context = context;
        this.artistList = artistList;
        this.theme = theme;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ArtistAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_artist_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistAdapter.MyViewHolder holder, int position) {

        // The position is read from the holder at bind time and captured by the click listener
        // below, so a tap reports the name that sat at this row when it was last bound.
        int pos = holder.getAdapterPosition();

        // A theme equal to Util.THEME_DARK picks the dark drawable and card colour; any other
        // value picks the light ones.
        holder.backgroundImage.setImageResource(theme == Util.THEME_DARK ? R.drawable.artist_back_dark : R.drawable.artist_back_light);
        holder.cardView.setCardBackgroundColor(Color.parseColor(theme == Util.THEME_DARK ? "#3E414A" : "#ffffff"));
        holder.artist_name.setText(artistList.get(pos));

        holder.parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                listener.onArtistClicked(artistList.get(pos));
            }
        });

    }

    @Override
    public int getItemCount() {
        return artistList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView backgroundImage;
        CardView cardView;
        ThemeTextView artist_name;
        View parent;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            backgroundImage = itemView.findViewById(R.id.background_circle);
            cardView = itemView.findViewById(R.id.cardView);
            parent = itemView.findViewById(R.id.parent);
            artist_name = itemView.findViewById(R.id.artist_name);

        }

    }


}
