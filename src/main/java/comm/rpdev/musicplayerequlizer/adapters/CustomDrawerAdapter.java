/*
 * Builds the navigation drawer rows from DrawerModel titles and icons and tracks which row is
 * selected. The selected row shows black text and icon plus its indicator view, and the other rows
 * use the #4893a8 tint. Tapping another row moves the selection, tells the listener and rebinds
 * all rows, while tapping the selected row only asks the listener to close the drawer. setSelected
 * rebinds at once, but setTheme and setFont only store the value for later binds.
 */
package comm.rpdev.musicplayerequlizer.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.onDrawerItemClick;
import comm.rpdev.musicplayerequlizer.model.DrawerModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;

public class CustomDrawerAdapter extends RecyclerView.Adapter<CustomDrawerAdapter.MyViewHolder> {

    Context context;
    ArrayList<DrawerModel> items;
    /**
     * Index of the highlighted row; it starts at the first item.
     */
    int selected = 0;
    onDrawerItemClick listener;
    SharedPreferences sharedPreferences;
    int theme;
    private int font = 0;

    public CustomDrawerAdapter(Context context, ArrayList<DrawerModel> items, onDrawerItemClick listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("CURRENT_THEME",Util.THEME_DARK);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The same colour is given for the dark and light themes, so the text colour depends only
        // on selection, not on theme.
        holder.textView.setDarkThemeColor(position == selected ? Color.parseColor("#000000") : Color.parseColor("#4893a8"));
        holder.textView.setLightThemeColor(position == selected ? Color.parseColor("#000000") : Color.parseColor("#4893a8"));
        // Every property is set for both cases because recycled holders keep whatever the previous
        // row set.
        holder.view.setVisibility(position == selected ? View.VISIBLE : View.GONE);
        holder.logo.setColorFilter(position == selected ? Color.parseColor("#000000") : Color.parseColor("#4893a8"), PorterDuff.Mode.SRC_IN);
        holder.textView.setTheme(theme);
        holder.textView.setFontFamily(font);
        holder.textView.setText(items.get(position).getTitle());
        holder.logo.setImageResource(items.get(position).getImageResource());
        // Only the title text view takes clicks, not the whole row.
        holder.textView.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // Example: with row 0 selected, tapping row 2 sets selected to 2, reports 2 and
                // redraws; tapping row 2 again just closes the drawer.
                if (selected != position) {
                    selected = position;
                    listener.onItemClicked(position);
                    notifyDataSetChanged();
                } else {
                    listener.closeDrawer();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelected(int index) {
        this.selected = index;
        notifyDataSetChanged();
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        ThemeTextView textView;
        View view;
        ImageView logo;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
            view = itemView.findViewById(R.id.view);
            logo = itemView.findViewById(R.id.logo);
        }

    }

    public void setFont(int font){
        this.font = font;
    }
}
