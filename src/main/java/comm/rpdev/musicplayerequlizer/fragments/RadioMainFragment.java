/*
 * Shows the radio channels passed to getInstance in a vertical RecyclerView. The channel list goes
 * straight into a field, while theme goes into the arguments bundle. onAttach binds the host click
 * listener, and onViewCreated reads theme and builds a RadioAdapter over the list. Instances
 * should be made through getInstance, because the no-argument constructor leaves the list empty.
 */
package comm.rpdev.musicplayerequlizer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.adapters.RadioAdapter;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleRadioItemClicked;
import comm.rpdev.musicplayerequlizer.model.RadioChannels;

import java.util.ArrayList;

/**
 * RadioActivity's channel list: one row per channel with its first stations and "see all". Clicks go
 * to the host's OnSingleRadioItemClicked.
 */
public class RadioMainFragment extends Fragment {
    /**
     * Held in a field, not in the arguments. A fragment the system re-creates starts empty until
     * RadioActivity's loading replaces it with a new instance.
     */
    ArrayList<RadioChannels> channels = new ArrayList<>();
    int theme;
    OnSingleRadioItemClicked listener;
    RecyclerView recyclerView;

    /**
     * The list is stored by reference, so the adapter sees later changes the caller makes to it.
     */
    public static RadioMainFragment getInstance(ArrayList<RadioChannels> channels, int theme) {
        RadioMainFragment fragment = new RadioMainFragment();
        fragment.channels = channels;
        Bundle args = new Bundle();
        args.putInt("theme", theme);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws at attach time when the host cannot receive clicks, so the adapter is never given
        // a null listener.
        if (context instanceof OnSingleRadioItemClicked) {
            listener = (OnSingleRadioItemClicked) context;
        } else {
            throw new RuntimeException("OnSingleRadioItemClicked not attached!");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio_main, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to theme 0 when the fragment has no arguments or no theme entry.
        theme = getArguments() != null ? getArguments().getInt("theme", 0) : 0;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter is built each time the view is created, over the same channels list.
        recyclerView.setAdapter(new RadioAdapter(getContext(), channels, theme, listener));
    }
}
