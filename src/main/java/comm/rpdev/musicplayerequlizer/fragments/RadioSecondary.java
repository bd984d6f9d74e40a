/*
 * Shows one channel's stations in a vertical RecyclerView. getInstance puts everything the view
 * needs into the arguments bundle: the stations, the theme and the channel index. onAttach binds
 * the host listener. onViewCreated reads the bundle and builds a RadioListAdapter that also
 * carries the channel index, so a click can name both the channel and the row.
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
import comm.rpdev.musicplayerequlizer.adapters.RadioListAdapter;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleRadioItemClicked;
import comm.rpdev.musicplayerequlizer.model.RadioStations;

import java.util.ArrayList;

/**
 * One channel's full station list ("see all"). Clicks report (channelIndex, position) to the host,
 * which looks the station up in that channel.
 */
public class RadioSecondary extends Fragment {
    OnSingleRadioItemClicked listener;
    RecyclerView recyclerView;

    /**
     * putParcelableArrayList requires RadioStations to be Parcelable. Keeping the list in the
     * arguments lets a fragment re-created by the system rebuild the same rows.
     */
    public static RadioSecondary getInstance(ArrayList<RadioStations> stations, int theme, int channelIndex) {
        RadioSecondary fragment = new RadioSecondary();
        Bundle args = new Bundle();
        args.putParcelableArrayList("stations", stations);
        args.putInt("theme", theme);
        args.putInt("channelIndex", channelIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnSingleRadioItemClicked) {
            listener = (OnSingleRadioItemClicked) context;
        } else {
            // Failing here keeps a null listener out of the adapter.
            throw new RuntimeException("OnSingleRadioItemClicked not attached!");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the channel list's layout, which only needs the recyclerView id.
        View view = inflater.inflate(R.layout.fragment_radio_main, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is used without a null check, so this fragment must be created through
        // getInstance.
        ArrayList<RadioStations> stations = getArguments().getParcelableArrayList("stations");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RadioListAdapter(getContext(), stations, getArguments().getInt("channelIndex"),
                getArguments().getInt("theme"), listener));
    }
}
