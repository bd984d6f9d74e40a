/*
 * Lists radio channel groups vertically, each row showing the group name, a "see all" control and
 * a horizontal list of that group's radios. Clicks inside the nested list and on "see all" both go
 * to the same OnSingleRadioItemClicked listener, and the group index passed with them tells groups
 * apart.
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
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleRadioItemClicked;
import comm.rpdev.musicplayerequlizer.model.RadioChannels;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;

import java.util.ArrayList;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.MyViewHolder> {
    ArrayList<RadioChannels> radioChannels;
    Context context;
    OnSingleRadioItemClicked listener;
    /**
     * Compared with Util.THEME_DARK to pick the see-all circle and icon tint; any other value gets
     * the light look.
     */
    int theme;

    public RadioAdapter(Context context, ArrayList<RadioChannels> radioChannels, int theme, OnSingleRadioItemClicked listener) {
        this.context = context;
        this.radioChannels = radioChannels;
        this.listener = listener;
        this.theme = theme;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView see_all_image, seeAllImage;
        View seeAll;
        RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.album_name);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            seeAll = view.findViewById(R.id.seeAll);
            see_all_image = (ImageView) view.findViewById(R.id.see_all_image);
            seeAllImage = (ImageView) view.findViewById(R.id.seeAllImage);
        }
    }


    @NonNull
    @Override
    public RadioAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflating recycler item view
        return new MyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.single_folder_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        int pos = holder.getAdapterPosition();
        // The dark theme gets a gray circle and a white icon, any other theme a white circle and a
        // gray icon. SRC_IN tints only the icon's opaque shape.
        holder.seeAllImage.setImageResource(theme == Util.THEME_DARK ? R.drawable.circle_gray : R.drawable.circle_white);
        holder.see_all_image.setColorFilter(theme == Util.THEME_DARK ? Color.WHITE : Color.parseColor("#5b5d67"), PorterDuff.Mode.SRC_IN);
        // Each bind builds a fresh horizontal layout manager and HorizontalRadioAdapter for this
        // group's radios, passing the group index so nested rows can report which group they
        // belong to.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        HorizontalRadioAdapter adapter = new HorizontalRadioAdapter(context, radioChannels.get(pos).getRadios(), pos, theme, listener);
        holder.recyclerView.setAdapter(adapter);
        holder.title.setText(radioChannels.get(pos).getName());
        // Reports the group index captured at bind time.
        holder.seeAll.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                listener.onSeeAllClicked(pos);
            }
        });
    }


    @Override
    public int getItemCount() {
        return radioChannels.size();
    }
}
