/*
 * Builds a folder overview of the device's audio. A background task first reads up to six rows
 * sorted by title into an "All Songs" entry. It then groups audio rows by MediaStore bucket and,
 * for each bucket, loads up to six songs stored directly in the directory of that row's file. If
 * anything in the grouped step throws, a fallback collects the distinct parent directories of all
 * audio files, newest first, and loads up to six songs for each. folderList is filled on the
 * worker thread and read by onPostExecute, which shows either a not-found view or a FolderAdapter
 * with the see-more and song-click callbacks and the saved theme.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.adapters.FolderAdapter;
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleSongClicked;
import comm.rpdev.musicplayerequlizer.interfaces.onSeeMoreClicked;
import comm.rpdev.musicplayerequlizer.model.FolderModel;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class SongFragment extends Fragment {
    onSeeMoreClicked seeMoreListener;
    Context context;
    Activity activity;
    RecyclerView recyclerView;
    ProgressBar progressbar;
    View not_found;
    /**
     * folderList is cleared in onPreExecute before each load. filesList is filled only by the
     * fallback path and is never cleared, so it persists across loads on this instance; its
     * contains check keeps each directory once.
     */
    ArrayList<FolderModel> folderList=new ArrayList<>();
    ArrayList<File> filesList=new ArrayList<>();
    FolderAdapter adapter;
    OnSingleSongClicked songClickListener;
    OnFragmentLoaded fragmentLoadedListener;
    /**
     * Read from the "MySharedPref1" preferences under "CURRENT_THEME", defaulting to
     * Util.THEME_DARK, and passed on to FolderAdapter.
     */
    int theme;
    SharedPreferences sharedPreferences;
    /**
     * Requires all three interfaces, checked in the order see-more, song-click, fragment-loaded; a
     * missing one throws a RuntimeException with the same message whichever it is.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof onSeeMoreClicked) {
            seeMoreListener= (onSeeMoreClicked) context;
        } else {
            throw new RuntimeException("Attach listener");
        }
        if (context instanceof OnSingleSongClicked) {
            songClickListener=(OnSingleSongClicked) context;
        } else {
            throw new RuntimeException("Attach listener");
        }

        if (context instanceof OnFragmentLoaded) {
            fragmentLoadedListener=(OnFragmentLoaded) context;
        } else {
            throw new RuntimeException("Attach listener");
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_songs, container, false);
        recyclerView=view.findViewById(R.id.recyclerView);
        progressbar=view.findViewById(R.id.progressbar);
        not_found=view.findViewById(R.id.not_found);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context=getContext();
        activity=getActivity();
        // Asks the host to make the status bar transparent, as SearchFragment also does.
        fragmentLoadedListener.setStatusBar(context.getResources().getColor(android.R.color.transparent));
        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        theme=sharedPreferences.getInt("CURRENT_THEME",Util.THEME_DARK);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        new getData().execute();
    }
    /**
     * Loads all folder previews off the main thread; only onPreExecute and onPostExecute touch
     * views.
     */
    private class getData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the worker starts, so a rerun does not append to the
            // previous folders.
            if(!folderList.isEmpty()){
                folderList.clear();
            }
            progressbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... args) {
            Uri uri_external = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] allSongsProjection={MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.SIZE,
            };
            ArrayList<SongModel> songModels=new ArrayList<>();
            // Title order, which is also reused for the per-folder queries in the grouped path.
            String orderBy = MediaStore.Audio.Media.TITLE+" ASC";
            {
                Cursor cursor = context.getContentResolver().query(uri_external,
                        allSongsProjection,
                        null,
                        null,
                        orderBy);

                // count rises before the size check, so skipped small files still use up preview
                // slots. If rows 1 and 3 are at most 25000 bytes, reading six rows yields four
                // songs.
                if (cursor.moveToFirst()) {
                    int count=0;
                    do {
                        count++;
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String album_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        String album_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        String year = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                        String artist_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String size_ = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));

                        long size=size_ == null ? 0 : Long.parseLong(size_);

                        // skip very small audio files
                        if(size> 25000L){
                            SongModel model = new SongModel(title, data, display_name, duration, album_name, album_id, year, artist_name, size);
                            songModels.add(model);
                        }

                        // only a preview of at most six rows is read
                        if(!cursor.moveToNext() || count>=6){
                            break;
                        }

                    } while (true);
                    // Added whenever the cursor had at least one row, even if every preview row
                    // was filtered out and the list is empty.
                    folderList.add(new FolderModel("All Songs","All Songs",songModels));
                }
                cursor.close();

            }
            // Marks where the folder entries begin, after the optional "All Songs" entry.
            int beforeFolders=folderList.size();
            try {
                String[] projection={
                        MediaStore.Audio.AudioColumns.BUCKET_ID,
                        MediaStore.Audio.AudioColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Audio.AudioColumns.DATA,};
                // selection closes the WHERE early to group the rows by bucket
                final String groupBySelection="1) GROUP BY 1,(2";
                Cursor cursor = context.getContentResolver().query(uri_external,
                        projection,
                        groupBySelection,
                        null,
                        MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
                if (cursor.moveToFirst()) {
                    do {
                        String bucketName=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.BUCKET_DISPLAY_NAME));
                        String path=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));

                        // The folder is that file's parent directory. dirName is its last path
                        // segment and becomes the FolderModel's first field; the bucket name
                        // becomes the second.
                        File file=new File(path);
                        File dir = new File(file.getParent());
                        String dirName=dir.getName();
                        String[] folderProjection={MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.YEAR,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DATE_MODIFIED
                        };
                        ArrayList<SongModel> songs=new ArrayList<>();
                        // Files directly in the folder: its path and a file name with no
                        // further "/". % or _ inside the path act as wildcards.
                        String[] folderSelectionArgs = {dir.getPath()+"/%", dir.getPath()+"/%/%" };
                        // For /sdcard/Music the arguments are "/sdcard/Music/%" and
                        // "/sdcard/Music/%/%". So /sdcard/Music/a.mp3 matches, while
                        // /sdcard/Music/Live/b.mp3 is excluded.
                        Cursor folderCursor = context.getContentResolver().query(uri_external,
                                folderProjection,
                                "_data like ? and _data not like ? ",
                                folderSelectionArgs,
                                orderBy);

                        // Unlike "All Songs", folder songs are not size-filtered, and count rises
                        // after each add, so exactly up to six songs are kept; a null SIZE becomes
                        // 0.
                        if (folderCursor.moveToFirst()) {
                            int count=0;
                            do {
                                String title = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                String data = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                String display_name = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                                String duration = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                                String album_id = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                                String album_name = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                                String year = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                                String artist_name = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                                String size_ = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));

                                SongModel model = new SongModel(title, data, display_name, duration, album_name, album_id, year, artist_name, size_ == null ? 0 : Long.parseLong(size_));
                                songs.add(model);
                                Log.e("songs",title);
                                count++;
                                if(!folderCursor.moveToNext() || count>=6){
                                    break;
                                }

                            } while (true);
                        }
                        folderCursor.close();
                        // A folder is added even when its query returned no songs.
                        folderList.add(new FolderModel(dirName,bucketName,songs));
                    } while (cursor.moveToNext());

                }
                cursor.close();

            }catch (Exception e){
                // Reached by any exception in the grouped step, including the provider rejecting
                // the grouping selection.
                Log.e("exception",e.getMessage());
                // Drops the folders the grouped query added before it failed.
                folderList.subList(beforeFolders, folderList.size()).clear();

                // fallback: collect the parent directories of all audio files
                String[] pathProjection={
                        MediaStore.Audio.Media.DATA,
                };
                // The fallback sorts newest first both when collecting directories and inside each
                // folder, so its previews hold the six newest songs rather than the first six by
                // title.
                String newestFirst = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";
                Cursor pathCursor = context.getContentResolver().query(uri_external,
                        pathProjection,
                        null,
                        null,
                        newestFirst);

                if (pathCursor.moveToFirst()) {
                    do {
                        String path = pathCursor.getString(pathCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));

                        File file = new File(path);
                        File dir = new File(file.getParent());
                        // File.equals compares paths, so many files in one directory collapse into
                        // a single entry, ordered by where that directory first appears, newest
                        // file first.
                        if (!filesList.contains(dir)) {
                            filesList.add(dir);
                        }
                    } while (pathCursor.moveToNext());
                }
                pathCursor.close();

                String[] folderProjection={MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATE_MODIFIED
                };

                // One query per directory, using the same direct-children pattern as the grouped
                // path.
                for (int i = 0; i < filesList.size(); i++) {
                    String folderPath=filesList.get(i).getPath();
                    Cursor folderCursor = context.getContentResolver().query(uri_external,
                            folderProjection,
                            "_data like ? and _data not like ? ",
                            new String[]{folderPath + "/%", folderPath + "/%/%"},
                            newestFirst);


                    ArrayList<SongModel> songs = new ArrayList<>();
                    if (folderCursor.moveToFirst()) {
                        int count = 0;
                        do {
                            String title = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            String data = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            String display_name = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                            String duration = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            String album_id = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            String album_name = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                            String year = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                            String artist_name = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            String size_ = folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));

                            SongModel model = new SongModel(title, data, display_name, duration, album_name, album_id, year, artist_name, size_ == null ? 0 : Long.parseLong(size_));
                            songs.add(model);
                            Log.e("songs", title);
                            count++;
                            if (!folderCursor.moveToNext() || count >= 6) {
                                break;
                            }

                        } while (true);
                    }
                    folderCursor.close();
                    // No bucket name is available here, so the directory name fills both
                    // FolderModel fields.
                    folderList.add(new FolderModel(filesList.get(i).getName(),filesList.get(i).getName(),songs));
                }
            }
            Log.e("folderList",""+folderList.size());
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            Log.e("done","done");
            // Empty only when no audio rows were found at all; "All Songs" alone is enough to show
            // the list. The progress bar is hidden in either branch.
            if(folderList.isEmpty()){
                not_found.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            else {
                not_found.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter is created on each load, given the same folderList instance the
                // worker filled.
                adapter=new FolderAdapter(context,folderList,seeMoreListener,songClickListener,theme);
                recyclerView.setAdapter(adapter);
            }
            progressbar.setVisibility(View.GONE);


        }
    }
}
