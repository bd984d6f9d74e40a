/*
 * Builds a two-tab screen with two lists. The first holds every audio file MediaStore reports and
 * can be searched and scrolled by index. The second holds audio files whose path lies in a
 * Ringtones folder, and each can be previewed, set as the ringtone, shared or deleted.
 * onCreateView inflates both pages by hand and onViewCreated gives them to a PagerAdapter, wires
 * search and the drawer, registers refreshReceiver and starts two AsyncTasks. Those tasks refill
 * songs and createdSongs on the main thread and build fresh adapters. One MediaPlayer field serves
 * every preview and is released with the view, together with the receiver.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.adapters.CreatedRingtoneAdapter;
import comm.rpdev.musicplayerequlizer.adapters.RingtoneSongsAdapter;
import comm.rpdev.musicplayerequlizer.interfaces.CreatedRingtoneClickListener;
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.interfaces.OnSearchResult;
import comm.rpdev.musicplayerequlizer.interfaces.RingtoneSingleSongClicked;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeEditText;
import comm.rpdev.musicplayerequlizer.views.ThemeTabLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Ringtone maker: page 1 lists the songs (search and index bar), a tap hands the song to the host,
 * which opens the editor; page 2 lists the ringtones the editor saved under <external>/Ringtones and
 * plays, sets, shares or deletes them. The "refreshViewPager" broadcast reloads page 2.
 */
public class RingtoneMainFragment extends Fragment implements CreatedRingtoneClickListener {
    /**
     * Passed to the songs adapter; taps on a song row reach the host through it.
     */
    RingtoneSingleSongClicked songClickListener;
    OnFragmentLoaded onFragmentLoaded;
    Context context;
    ImageView drawer_button;
    ThemeTabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Each list has an empty-state view; the two are always switched together so only one of the
     * pair is visible.
     */
    View songsPage, createdPage, songs_not_found, created_not_found;
    ThemeEditText search;
    IndexFastScrollRecyclerView songsRecyclerView;
    RecyclerView createdRecyclerView;
    /**
     * The songs adapter holds this exact list; GetSongs refills it in place instead of replacing
     * the reference.
     */
    ArrayList<SongModel> songs = new ArrayList<>();
    /**
     * onDelete removes entries by adapter position, so this list's order must stay the adapter's
     * row order.
     */
    ArrayList<SongModel> createdSongs = new ArrayList<>();
    RingtoneSongsAdapter songsAdapter;
    CreatedRingtoneAdapter createdAdapter;
    /**
     * Null until the first preview and again after onDestroyView.
     */
    MediaPlayer mediaPlayer;

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a fresh query; its result rebuilds the created list and
            // adapter.
            new GetCreated().execute();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof RingtoneSingleSongClicked) {
            songClickListener = (RingtoneSingleSongClicked) context;
        } else {
            throw new RuntimeException("RingtoneSingleSongClicked not attached!");
        }
        if (context instanceof OnFragmentLoaded) {
            onFragmentLoaded = (OnFragmentLoaded) context;
        } else {
            throw new RuntimeException("OnFragmentLoaded not attached!");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ringtone_main, container, false);
        drawer_button = view.findViewById(R.id.drawer_button);
        tabLayout = view.findViewById(R.id.ringtone_tabs);
        viewPager = view.findViewById(R.id.ringtone_pager);
        // The pages are inflated with the pager only for layout parameters and stay detached;
        // PagesAdapter adds them to the pager later.
        songsPage = inflater.inflate(R.layout.fragment_ringtone_songs, viewPager, false);
        search = songsPage.findViewById(R.id.ringtone_search);
        songsRecyclerView = songsPage.findViewById(R.id.ringtone_songs_list);
        songs_not_found = songsPage.findViewById(R.id.ringtone_songs_not_found);
        createdPage = inflater.inflate(R.layout.fragment_ringtone_created, viewPager, false);
        createdRecyclerView = createdPage.findViewById(R.id.ringtone_created_list);
        created_not_found = createdPage.findViewById(R.id.ringtone_created_not_found);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        onFragmentLoaded.setStatusBar(0);

        VectorChildFinder vector = new VectorChildFinder(context, R.drawable.menu, drawer_button);
        VectorDrawableCompat.VFullPath path = vector.findPathByName("background");
        VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
        path.setFillColor(Util.getPrimaryColor(context));
        path2.setFillColor(Util.getPrimaryFontColor(context, "#ffffff"));
        drawer_button.invalidate();
        drawer_button.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                onFragmentLoaded.openDrawer();
            }
        });

        // The adapter is set before setupWithViewPager, so the tabs are built from its page
        // titles.
        viewPager.setAdapter(new PagesAdapter());
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Util.getAccentColor(context));

        songsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        songsRecyclerView.setTypeface(ResourcesCompat.getFont(context, R.font.segoeui_bold));
        songsRecyclerView.setIndexBarHighLightTextVisibility(true);
        songsRecyclerView.setIndexbarHighLightTextColor(R.color.colorPrimary);
        createdRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter exists once the songs have loaded.
                if (songsAdapter != null) {
                    songsAdapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Registered for the view's whole life: MainActivity sends it from onActivityResult,
        // before this screen resumes.
        context.registerReceiver(refreshReceiver, new IntentFilter("refreshViewPager"));
        // AsyncTask.execute runs tasks one at a time on a shared background thread, so GetCreated
        // starts only after GetSongs has finished.
        new GetSongs().execute();
        new GetCreated().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated; releasing the player also stops a preview
        // when the screen is left.
        context.unregisterReceiver(refreshReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reads the rows of the cursor (the columns SongModel takes) into list.
     */
    private void readSongs(Cursor cursor, ArrayList<SongModel> list) {
        // ContentResolver.query can return null, and then list is left unchanged.
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            // Argument order must match the SongModel constructor, and every column read here must
            // be in the projection the caller queried with.
            list.add(new SongModel(
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))));
        }
        // The cursor is closed here, so each caller passes a fresh query result and must not reuse
        // it.
        cursor.close();
    }

    /**
     * Both queries use this one column set, so readSongs can read the results of either.
     */
    private static final String[] PROJECTION = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.SIZE};

    private class GetSongs extends AsyncTask<Void, Void, ArrayList<SongModel>> {
        @Override
        protected ArrayList<SongModel> doInBackground(Void... voids) {
            ArrayList<SongModel> list = new ArrayList<>();
            // With no selection every audio row is returned, sorted by title. The context field is
            // read from this background thread and must already be set by onViewCreated.
            readSongs(context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, MediaStore.Audio.Media.TITLE + " ASC"), list);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<SongModel> list) {
            super.onPostExecute(list);
            // Runs on the main thread; clearing and refilling keeps the reference the search
            // callbacks and adapter rely on.
            songs.clear();
            songs.addAll(list);
            // The callbacks switch between the empty view and the list as the search result
            // changes; the two lines after setAdapter set that state for the unfiltered list.
            songsAdapter = new RingtoneSongsAdapter(context, songs, new OnSearchResult() {
                @Override
                public void noResultFound() {
                    songs_not_found.setVisibility(View.VISIBLE);
                    songsRecyclerView.setVisibility(View.GONE);
                }

                @Override
                public void ResultFound() {
                    songs_not_found.setVisibility(View.GONE);
                    songsRecyclerView.setVisibility(View.VISIBLE);
                }
            }, songClickListener);
            songsRecyclerView.setAdapter(songsAdapter);
            songs_not_found.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
            songsRecyclerView.setVisibility(songs.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The ringtones the editor saved: MediaStore rows whose file lies in a Ringtones folder.
     */
    private class GetCreated extends AsyncTask<Void, Void, ArrayList<SongModel>> {
        @Override
        protected ArrayList<SongModel> doInBackground(Void... voids) {
            ArrayList<SongModel> list = new ArrayList<>();
            // The LIKE pattern matches a path containing /Ringtones/ anywhere, for example
            // /storage/emulated/0/Ringtones/tone.mp3 and also
            // /storage/emulated/0/Music/Ringtones/a.mp3.
            readSongs(context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, "_data like ?", new String[]{"%/Ringtones/%"}, MediaStore.Audio.Media.TITLE + " ASC"), list);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<SongModel> list) {
            super.onPostExecute(list);
            createdSongs.clear();
            createdSongs.addAll(list);
            // This fragment receives the row actions of the created list through the
            // CreatedRingtoneClickListener methods below.
            createdAdapter = new CreatedRingtoneAdapter(context, createdSongs, RingtoneMainFragment.this);
            createdRecyclerView.setAdapter(createdAdapter);
            showCreatedEmpty();
        }
    }

    /**
     * Called after each load and each delete, so an emptied list shows its empty view.
     */
    private void showCreatedEmpty() {
        created_not_found.setVisibility(createdSongs.isEmpty() ? View.VISIBLE : View.GONE);
        createdRecyclerView.setVisibility(createdSongs.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSongClick(SongModel song) {
        // The previous player is released so only one preview plays; tapping the same row again
        // restarts it from the beginning.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(song.getData());
            // prepare blocks until the file is ready. A failure such as an unreadable path lands
            // in the catch, and the unprepared player stays in the field until the next tap or
            // onDestroyView releases it.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Concatenation turns a null exception message into text before it reaches Log.e.
            Log.e("ringtone", "" + e.getMessage());
            Toast.makeText(context, "Can't play this ringtone!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDelete(int pos, SongModel song) {
        // The file goes first, then its MediaStore row, both matched by the same path.
        new File(song.getData()).delete();
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{song.getData()});
        // pos must be the row's current position. For 5 rows and pos 1, the removal leaves 4, and
        // the range update covers positions 1 to 3 so those rows rebind with their new positions.
        createdSongs.remove(pos);
        createdAdapter.notifyItemRemoved(pos);
        createdAdapter.notifyItemRangeChanged(pos, createdAdapter.getItemCount() - pos);
        showCreatedEmpty();
        Toast.makeText(context, "Ringtone deleted!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs the write-settings permission; without it the system screen that grants it opens.
     */
    @Override
    public void onSetAsRingtone(SongModel song) {
        // Below API 23 there is no check. On newer versions without the permission the settings
        // screen for this package opens and the method returns, so the user taps again after
        // granting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            startActivity(intent);
            return;
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, "_data=?", new String[]{song.getData()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                Toast.makeText(context, "Ringtone set!", Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        }
    }

    @Override
    public void onShare(SongModel song) {
        Util.shareSong(context, song);
    }

    /**
     * The two pages are plain views made in onCreateView.
     */
    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Exactly two pages exist, the two inflated in onCreateView.
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view is its own key object.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Position 0 is the songs page; any other position gives the created page.
            View page = position == 0 ? songsPage : createdPage;
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Each page view is reused and can have only one parent, so it must be removed here
            // before instantiateItem adds it again.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getString needs the fragment to be attached when the tabs ask for titles.
            return getString(position == 0 ? R.string.ringtone_tab_songs : R.string.ringtone_tab_created);
        }
    }
}
