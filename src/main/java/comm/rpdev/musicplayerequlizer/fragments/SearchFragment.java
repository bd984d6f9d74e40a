/*
 * Shows a searchable list of the device's audio files. Once the view exists, a background task
 * reads every audio row from MediaStore external storage, keeps files over 25000 bytes, and hands
 * the list to a SongsListAdapter that filters it. Text reaches the one edit field either from the
 * keyboard or from speech recognition, whose partial and final results are written into it, so
 * both routes run through the same TextWatcher. The adapter reports empty or non-empty results
 * through OnSearchResult, which swaps the list with the search icon and title.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.adapters.SongsListAdapter;
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.interfaces.OnSearchResult;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleSongClicked;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.DividerItemDecoration;
import comm.rpdev.musicplayerequlizer.views.ThemeEditText;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.gotev.speech.GoogleVoiceTypingDisabledException;
import net.gotev.speech.Speech;
import net.gotev.speech.SpeechDelegate;
import net.gotev.speech.SpeechRecognitionNotAvailable;
import net.gotev.speech.ui.SpeechProgressView;

/**
 * Implements SpeechDelegate so the Speech library's callbacks for the listening session started by
 * recordSound arrive on this fragment.
 */
public class SearchFragment extends Fragment implements SpeechDelegate {
    /**
     * Both listeners stay null when the host context does not implement the matching interface;
     * songClickListener is handed to the adapter as it is.
     */
    OnFragmentLoaded fragmentLoadedListener;
    OnSingleSongClicked songClickListener;
    Activity activity;
    Context context;
    RecyclerView recyclerView;
    ImageView drawer_button;
    View search_icon,recordSound;
    ThemeTextView title;
    ThemeEditText editText;
    private LinearLayout linearLayout;
    /**
     * Assigned on the worker thread in doInBackground and read on the main thread in
     * onPostExecute, after the background work has finished.
     */
    ArrayList<SongModel> songModels=new ArrayList<>();
    private SpeechProgressView progress;

    SongsListAdapter songsListAdapter;
    /**
     * Theme colors read from Util on each onViewCreated; primaryColor and primaryFontColor tint
     * the back button's vector paths.
     */
    int primaryColor,primaryDarkColor,accentColor,primaryFontColor,accentFontColor;

    /**
     * Each cast happens only when the context implements that interface, so a host may provide
     * either listener, both, or neither.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof OnFragmentLoaded){
            fragmentLoadedListener = (OnFragmentLoaded)context;
        }
        if (context instanceof OnSingleSongClicked) {
            songClickListener = (OnSingleSongClicked) context;
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks views up; listeners and data loading wait for onViewCreated, where the
        // context is fetched.
        View view=inflater.inflate(R.layout.fragment_search, container, false);
        editText=view.findViewById(R.id.editText);
        recordSound=view.findViewById(R.id.recordSound);
        linearLayout=view.findViewById(R.id.linearLayout);
        progress=view.findViewById(R.id.progress);
        recyclerView=view.findViewById(R.id.recyclerView);
        title=view.findViewById(R.id.title);
        search_icon=view.findViewById(R.id.search_icon);
        drawer_button=view.findViewById(R.id.drawer_button);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached so the click listeners, the TextWatcher and the async task can reach them later
        // without calling getContext again.
        context = getContext();
        activity = getActivity();
        primaryColor=Util.getPrimaryColor(context);
        primaryDarkColor=Util.getPrimaryDarkColor(context);
        primaryFontColor=Util.getPrimaryFontColor(context,"#ffffff");
        accentColor=Util.getAccentColor(context);
        accentFontColor=Util.getAccentFontColor(context,"#171a24");

        // VectorChildFinder exposes the named paths "background" and "upper" of ic_back_ringdroid
        // so they can be refilled with theme colors; invalidate afterwards redraws the button with
        // the new fills.
        VectorChildFinder vector = new VectorChildFinder(context, R.drawable.ic_back_ringdroid, drawer_button);
        VectorDrawableCompat.VFullPath top =vector.findPathByName("background");
        VectorDrawableCompat.VFullPath upper =vector.findPathByName("upper");
        top.setFillColor(primaryColor);
        upper.setFillColor(primaryFontColor);
        drawer_button.invalidate();

        // Asks the host activity to make the status bar transparent while this screen is shown.
        fragmentLoadedListener.setStatusBar(context.getResources().getColor(android.R.color.transparent));
        drawer_button.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                activity.onBackPressed();
            }
        });

        // The panel holding the progress view is shown before listening starts. If either
        // exception is thrown it is hidden again and a toast explains why; otherwise it stays
        // visible until onSpeechResult hides it.
        recordSound.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                linearLayout.setVisibility(View.VISIBLE);
                try {
                    Speech.getInstance().startListening(progress, SearchFragment.this);

                } catch (SpeechRecognitionNotAvailable exc) {
                    exc.printStackTrace();
                    linearLayout.setVisibility(View.GONE);
                    Toast.makeText(context, "Speech recognition is not available", Toast.LENGTH_SHORT).show();
                } catch (GoogleVoiceTypingDisabledException exc) {
                    exc.printStackTrace();
                    linearLayout.setVisibility(View.GONE);
                    Toast.makeText(context, "Voice typing is disabled", Toast.LENGTH_SHORT).show();
                }
            }
        });

       // Rows are laid out vertically, with a divider drawn between them.
       recyclerView.setLayoutManager(new LinearLayoutManager(context));
       recyclerView.addItemDecoration(new DividerItemDecoration(context));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text shows the list over the icon and title. Filtering is called only
                // once songsListAdapter exists, which happens after the background load finishes.
                if(!TextUtils.isEmpty(charSequence)){
                    recyclerView.setVisibility(View.VISIBLE);
                    search_icon.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.INVISIBLE);
                    if(songsListAdapter!=null){
                        songsListAdapter.filter(charSequence.toString());
                    }
                }
                else {
                    // Clearing the field brings back the idle view without calling filter.
                    recyclerView.setVisibility(View.GONE);
                    search_icon.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // doInBackground runs on a worker thread; onPostExecute then runs on the main thread,
        // where the adapter is built.
        new getData().execute();

    }
    /**
     * Loads the audio list off the main thread and then attaches the adapter to the RecyclerView.
     */
    private class getData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            Uri uri_external = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.SIZE,
            };
            String orderBy = MediaStore.Audio.Media.TITLE;
            {
                // A null selection with null arguments returns every audio row in external
                // storage, sorted by title.
                Cursor cursor = context.getContentResolver().query(uri_external,
                        projection,
                        null,
                        null,
                        orderBy);

                // A new list for each load: no second copy of every song, and the adapter of an
                // earlier view keeps filtering its own list.
                songModels = new ArrayList<>();

                // moveToFirst returns false when there are no rows, which leaves songModels empty.
                if (cursor.moveToFirst()) {

                    do {
                        // Each column is looked up by name and read as a string, including the
                        // numeric duration, album id and year.
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String album_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        String album_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        String year = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                        String artist_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String size_ = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                        // SIZE is parsed as a long; a null value counts as 0. With the limit
                        // below, 25000 bytes is dropped and 25001 is kept.
                        long size=size_ == null ? 0 : Long.parseLong(size_);

                            // skip very small audio files
                            if(size> 25000L) {
                                SongModel model = new SongModel(title, data, display_name, duration, album_name, album_id, year, artist_name, size);
                                songModels.add(model);
                            }


                    } while (cursor.moveToNext());
                }
                cursor.close();

            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Built on the main thread from the loaded list and the edit field. noResultFound
            // swaps the list for the icon and sets the title to "No Songs Found"; ResultFound
            // shows the list again.
            songsListAdapter=new SongsListAdapter(context,songModels,editText,songClickListener,new OnSearchResult() {
                @Override
                public void noResultFound() {
                    recyclerView.setVisibility(View.GONE);
                    search_icon.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    title.setText("No Songs Found");
                }

                @Override
                public void ResultFound() {
                    recyclerView.setVisibility(View.VISIBLE);
                    search_icon.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.INVISIBLE);
                }
            });
            recyclerView.setAdapter(songsListAdapter);
        }
    }
    //Speech
    @Override
    public void onStartOfSpeech() {

    }

    @Override
    public void onSpeechRmsChanged(float value) {

    }

    /**
     * Writes the first hypothesis into the field. Each setText fires the TextWatcher, so the list
     * filters live while the user speaks.
     */
    @Override
    public void onSpeechPartialResults(List<String> results) {
        Log.e("size",""+results.size());
        Log.e("record",Arrays.asList(results).toString());
        if(!results.isEmpty()){
            editText.setText(results.get(0));
        }
        // Runs even when results is empty; it moves the cursor to the end of the current text.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onSpeechResult(String result) {
        linearLayout.setVisibility(View.GONE);
        editText.setText(result);
        editText.setSelection(editText.getText().length());
    }
}
