/*
 * Lists the radio stations of one channel in the song row layout, showing each station's name,
 * bitrate and logo. A tap sends OnSingleRadioItemClicked the channel index given at construction
 * together with the row's position.
 */
package comm.rpdev.musicplayerequlizer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleRadioItemClicked;
import comm.rpdev.musicplayerequlizer.model.RadioStations;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;

public class RadioListAdapter extends RecyclerView.Adapter<RadioListAdapter.MyViewHolder> {
    Context context;
    ArrayList<RadioStations> radioStations;
    /**
     * channelIndex names the channel these stations belong to and goes out with every click.
     */
    int channelIndex, theme;
    OnSingleRadioItemClicked listener;

    public RadioListAdapter(Context context, ArrayList<RadioStations> radioStations, int channelIndex, int theme, OnSingleRadioItemClicked listener) {
        this.context = context;
        this.radioStations = radioStations;
        this.channelIndex = channelIndex;
        this.theme = theme;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ThemeTextView title, artist;
        ImageView more, imageView;
        View parent;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            title = (ThemeTextView) view.findViewById(R.id.title);
            artist = (ThemeTextView) view.findViewById(R.id.artist);
            more = (ImageView) view.findViewById(R.id.more);
            parent = view.findViewById(R.id.parent);
        }
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflating recycler item view
        View view = LayoutInflater.from(context).inflate(R.layout.single_song_item, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        int pos = holder.getAdapterPosition();
        // The song layout's overflow button has no role for stations, so each bind hides it.
        holder.more.setVisibility(View.GONE);
        holder.title.setText(radioStations.get(pos).getName());
        // getBr() is shown with a kbps suffix, so a value of 128 reads "128 kbps".
        holder.artist.setText(radioStations.get(pos).getBr() + " kbps");
        // Picasso loads the station logo without a fade-in, showing the app logo while loading and
        // when loading fails.
        Picasso.with(context).load(radioStations.get(pos).getLogo()).noFade().error(R.drawable.logo).placeholder(R.drawable.logo).into(holder.imageView);
        // The position read at bind time is paired with channelIndex in the callback.
        holder.parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                listener.onSingleRadioItemClicked(channelIndex, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radioStations.size();
    }
}
