/*
 * Shows the play queue with drag-to-reorder and swipe support from DragDropSwipeAdapter, which
 * receives the same list as dataSet. The row at currentIndex is the playing song. It shows an
 * accent-tinted Lottie visualizer instead of the drag handle, cannot be swiped and ignores taps;
 * other rows pass their position to the listener on tap. The theme is read from shared preferences
 * at construction and can be changed with updateTheme. setCurrentIndex and setFont only store the
 * value and take effect on the next bind, so callers must refresh the list themselves.
 */
package comm.rpdev.musicplayerequlizer.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter;
import com.squareup.picasso.Picasso;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.interfaces.QueueItemClickListener;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;

public class CurrentListAdapter extends DragDropSwipeAdapter<SongModel, CurrentListAdapter.MyViewHolder> {

    Context context;
    ArrayList<SongModel> dataSet;
    int currentIndex;
    int theme;
    QueueItemClickListener listener;
    /**
     * Opened on the MySharedPref1 file; only CURRENT_THEME is read, and it defaults to
     * Util.THEME_DARK when the key is absent.
     */
    SharedPreferences sharedPreferences;
    /**
     * Font index handed to ThemeTextView.setFontFamily on each bind; it stays 0 until setFont is
     * called.
     */
    private int font = 0;
    boolean isPlaying;
    byte[] img;
    int accentColor;

    public CurrentListAdapter(Context context, int currentIndex, ArrayList<SongModel> dataSet, QueueItemClickListener listener) {
        super(dataSet);

        this.context = context;
        this.dataSet = dataSet;
        this.currentIndex = currentIndex;
        this.listener = listener;
        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("CURRENT_THEME",Util.THEME_DARK);

        accentColor = Util.getAccentColor(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_song_current_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    protected MyViewHolder getViewHolder(View itemView) {
        return new MyViewHolder(itemView);
    }

    @Override
    protected View getViewToTouchToStartDraggingItem(SongModel item, MyViewHolder viewHolder, int position) {
        // The handle is the more icon, which is GONE on the playing row, so that row offers no
        // handle to drag.
        return viewHolder.more;
    }

    @Override
    protected boolean canBeSwiped(SongModel item, MyViewHolder viewHolder, int position) {
        // Keeps the playing song from being swiped out of the queue; every other row can be
        // swiped.
        return position != currentIndex;
    }

    @Override
    protected void onBindViewHolder(SongModel item, MyViewHolder viewHolder, int position) {

        int pos = viewHolder.getAdapterPosition();
        viewHolder.lottieAnimationView.setAnimation("visualizer.json");
        viewHolder.more.setColorFilter(Color.parseColor(theme == Util.THEME_DARK ? "#cfcfcf" : "#363636"), PorterDuff.Mode.SRC_IN);
        // KeyPath("**") matches every layer of the animation, so the whole visualizer is painted
        // in the accent colour read in the constructor, and SRC_ATOP keeps the animation's own
        // shapes.
        viewHolder.lottieAnimationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                return new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            }
        });

        viewHolder.title.setText(item.getTitle());
        viewHolder.artist.setText(item.getArtist());
        viewHolder.title.setTheme(theme);
        viewHolder.artist.setTheme(theme);
        viewHolder.title.setFontFamily(font);
        viewHolder.artist.setFontFamily(font);

        // Visibility is set in both branches because recycled holders keep the state of the row
        // they showed before.
        if (pos != currentIndex) {
            viewHolder.lottieAnimationView.setVisibility(View.GONE);
            viewHolder.more.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lottieAnimationView.setVisibility(View.VISIBLE);
            viewHolder.more.setVisibility(View.GONE);
        }

        img = Util.getEmbeddedPicture(item.getData());

        if (img != null) {
            viewHolder.imageView.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
        } else {
            // Long.parseLong throws NumberFormatException on a null or non-numeric album id.
            // Picasso falls back to the logo while loading or when the URI yields no image.
            Uri uri = ContentUris.withAppendedId(Util.sArtworkUri, Long.parseLong(item.getAlbumid()));
            Picasso.with(context).load(uri).placeholder(R.drawable.logo).error(R.drawable.logo).noFade().into(viewHolder.imageView);
        }

        viewHolder.parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // Taps on the playing row are ignored; pos is the index at the last bind.
                if (pos != currentIndex) listener.onItemClick(v, pos);
            }
        });

    }

    public void setCurrentIndex(int index) {
        // There is no notify call here: the visualizer and the swipe rule move only when rows are
        // rebound, for example through updateTheme or setPlayPause.
        this.currentIndex = index;
    }

    public void updateTheme(int theme) {
        this.theme = theme;
        notifyDataSetChanged();
    }

    public void setPlayPause(boolean isPlaying) {
        this.isPlaying = isPlaying;
        notifyDataSetChanged();
    }

    public void setFont(int font) {
        this.font = font;
    }

    public class MyViewHolder extends DragDropSwipeAdapter.ViewHolder {

        ImageView imageView;
        ThemeTextView title;
        ThemeTextView artist;
        ImageView more;
        View parent;
        LottieAnimationView lottieAnimationView;

        public MyViewHolder(@NonNull View itemView) {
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
