/*
 * Lists the images in the background asset folder as a two-column grid and keeps the stored choice
 * marked. onAttach binds the host's two interfaces. onViewCreated tints and wires the drawer
 * button, fills images from the assets, builds the adapter with the current index and only then
 * registers bgListener. onDestroyView unregisters that listener. images and sharedPreferences are
 * shared with selectedIndex, so the list must be filled before any index is asked for. Picks go
 * from the adapter to the host; this fragment only follows the resulting preference change.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.adapters.BackgroundAdapter;
import comm.rpdev.musicplayerequlizer.interfaces.BackgroundImageListener;
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Grid of the images shipped in assets/background/. The one stored as "BG_URI" is marked; a pick goes
 * to the host's onImageSelected, which stores and applies it.
 */
public class BackgroundFragment extends Fragment {
    /**
     * Set in onAttach from the host activity and handed to the adapter, which reports picks to it.
     */
    BackgroundImageListener listener;
    OnFragmentLoaded onFragmentLoaded;
    Context context;
    RecyclerView recyclerView;
    ImageView drawer_button;
    /**
     * Asset URIs in the order AssetManager.list returned them; selectedIndex reports positions in
     * this list.
     */
    ArrayList<Uri> images = new ArrayList<>();
    BackgroundAdapter adapter;
    SharedPreferences sharedPreferences;

    /**
     * Keeps the mark on the stored image, also when the host falls back to the default after a
     * failed load. Held in a field because SharedPreferences keeps its listeners weakly.
     */
    SharedPreferences.OnSharedPreferenceChangeListener bgListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Changes to other keys in the same preference file are ignored.
            if ("BG_URI".equals(key) && adapter != null) {
                adapter.setSelected(selectedIndex());
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Failing here at attach time means the host's missing interface shows up at once rather
        // than as a later null call.
        if (context instanceof BackgroundImageListener) {
            listener = (BackgroundImageListener) context;
        } else {
            throw new RuntimeException("BackgroundImageListener not attached!");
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
        View view = inflater.inflate(R.layout.fragment_background, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        drawer_button = view.findViewById(R.id.drawer_button);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        onFragmentLoaded.setStatusBar(0);
        sharedPreferences = context.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);

        // Both path names must exist in R.drawable.menu, because the found paths are used without
        // a null check; the invalidate afterwards makes the button redraw with the new fills.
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

        // The fragment instance and this field outlive its view, so a second onViewCreated would
        // otherwise add every image twice.
        images.clear();
        try {
            String[] names = context.getAssets().list("background");
            for (String name : names) {
                images.add(Uri.parse("file:///android_asset/background/" + name));
            }
        } catch (IOException e) {
            Log.e("background", e.getMessage());
        }
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // selectedIndex runs after images is filled, so the first mark is correct.
        adapter = new BackgroundAdapter(context, images, selectedIndex(), listener);
        recyclerView.setAdapter(adapter);
        sharedPreferences.registerOnSharedPreferenceChangeListener(bgListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so a change made after the view is gone
        // cannot reach its adapter.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(bgListener);
    }

    /**
     * Index of the stored background in images; -1 (no mark) when it is not one of them.
     */
    private int selectedIndex() {
        // Uri equality compares the string form. With nothing stored and photo.jpg at position 3
        // this returns 3; a stored URI from outside the asset folder gives -1.
        return images.indexOf(Uri.parse(sharedPreferences.getString("BG_URI", "file:///android_asset/background/photo.jpg")));
    }
}
