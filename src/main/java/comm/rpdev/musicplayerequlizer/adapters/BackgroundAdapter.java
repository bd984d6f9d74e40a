/*
 * Shows background images from a list of URIs, loaded with Picasso, and marks one as the applied
 * choice. The selected index is the only state. Binding shows the applied marker only on the row
 * whose position equals it. A tap on another row moves the selection and tells the listener, while
 * setSelected moves it from outside without calling the listener.
 */
package comm.rpdev.musicplayerequlizer.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.BackgroundImageListener;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.MyViewHolder> {

    ArrayList<Uri> images;
    /**
     * Index of the applied image; a value outside 0..size-1 leaves no row marked.
     */
    int selected;
    Context context;
    BackgroundImageListener listener;

    public BackgroundAdapter(Context context, ArrayList<Uri> images, int selected, BackgroundImageListener listener) {
        this.images = images;
        this.selected = selected;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BackgroundAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_background_image, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundAdapter.MyViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();

        holder.applied.setVisibility(pos == selected ? View.VISIBLE : View.GONE);
        Picasso.with(context).load(images.get(pos)).noFade().into(holder.imageView);

        holder.imageView.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // Tapping the image that is already applied does nothing, so the listener is not
                // called twice for the same choice.
                if (pos != selected) {
                    selected = pos;
                    listener.onImageSelected(pos, images.get(pos));
                    // Every row is rebound because the marker has to vanish from the old row as
                    // well as appear on the new one.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View applied;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            applied = itemView.findViewById(R.id.applied);
        }

    }
}
