/*
 * Shows up to five radio stations in a horizontal strip, each with its logo, name and bitrate,
 * using the song-item layout with the options icon removed. A tap is reported to the listener as
 * the channel index given at construction plus the station's position, so the caller can find the
 * station inside its channel.
 */
package comm.rpdev.musicplayerequlizer.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleRadioItemClicked;
import comm.rpdev.musicplayerequlizer.model.RadioStations;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;

import java.util.ArrayList;

public class HorizontalRadioAdapter extends RecyclerView.Adapter<HorizontalRadioAdapter.MyViewHolder> {
    Context context;
    ArrayList<RadioStations> stations;
    /**
     * channelIndex is fixed for the adapter's lifetime and is sent back unchanged with every
     * click.
     */
    int channelIndex, theme;
    OnSingleRadioItemClicked listener;

    public HorizontalRadioAdapter(Context context, ArrayList<RadioStations> stations, int channelIndex, int theme, OnSingleRadioItemClicked listener) {
        this.context = context;
        this.stations = stations;
        this.channelIndex = channelIndex;
        this.theme = theme;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_horizontal_song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        // Stations have no options menu, so the shared layout's options icon is removed from the
        // layout rather than just hidden.
        holder.more.setVisibility(View.GONE);
        // The secondary line shows the bitrate; a value of 128 shows "128 kbps".
        holder.artist.setText(stations.get(pos).getBr() + " kbps");
        holder.title.setText(stations.get(pos).getName());
        // The logo drawable fills in while loading and on failure, and noFade shows the loaded
        // logo at once without a cross-fade.
        Picasso.with(context).load(stations.get(pos).getLogo())
                .noFade().error(R.drawable.logo).placeholder(R.drawable.logo)
                .into(holder.imageView);

        holder.parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                Log.e("here", "clicked");
                // Reports the channel index with the position captured at bind time.
                listener.onSingleRadioItemClicked(channelIndex, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is capped at five: 3 stations give 3 rows and 8 give 5, so stations after the
        // fifth are never bound.
        if (stations.size() <= 5) {
            return stations.size();
        }
        return 5;

    }

    /**
     * Same view ids as HorizontalSongAdapter's holder, since both inflate the same item layout.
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
