/*
 * Builds the OMI zones panel: a list of semesters from the semestri array and a close icon that
 * restores the base panel through setBaseFragmentLayout. A tap sends that row's text to
 * MainActivity.disegnaKmlBySemestre. The listed order is the array's order; nothing here sorts it.
 * No state is kept between taps, so each tap makes a new draw request.
 */
package com.example.omimobileandroidv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * Lists the semesters, newest first; choosing one draws that semester's OMI zones on the map.
 */
public class ZoneOmiFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    public ZoneOmiFragment() {
    }

    /**
     * Both strings go in the argument Bundle so they are restored when the framework recreates the
     * fragment.
     */
    public static ZoneOmiFragment newInstance(String param1, String param2) {
        ZoneOmiFragment fragment = new ZoneOmiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the bare constructor is used, both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_zone_omi, container, false);
        // The host must be MainActivity or this cast throws; the listeners below keep this
        // reference.
        final MainActivity mainActivity = (MainActivity) getActivity();
        v.findViewById(R.id.closeBottomSheetImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.setBaseFragmentLayout();
            }
        });

        ListView semestriList = v.findViewById(R.id.semestriList);
        // simple_list_item_1 rows carry no checkmark, so a tap picks one semester instead of
        // toggling it as the points-of-interest list does.
        semestriList.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.semestri,
                android.R.layout.simple_list_item_1));
        semestriList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The semester is the id the page expects, passed as it is listed.
                mainActivity.disegnaKmlBySemestre(parent.getItemAtPosition(position).toString());
            }
        });

        return v;
    }
}
