/*
 * Builds the points-of-interest panel and hands every user choice to MainActivity, which owns the
 * map. The close icon asks the activity to restore the base panel. The all-points switch calls
 * togglePOIOnMap, and each tap on a category calls toggleSinglePOIOnMap with that row's text. The
 * fragment keeps no map state of its own. The host must be a MainActivity or the cast in
 * onCreateView throws.
 */
package com.example.omimobileandroidv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

/**
 * Shows or hides the points of interest on the map: all of them, or one category at a time.
 */
public class PoiFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    public PoiFragment() {
    }

    /**
     * Puts both strings in the argument Bundle rather than a constructor, because the framework
     * recreates fragments through the empty constructor and restores only their arguments.
     */
    public static PoiFragment newInstance(String param1, String param2) {
        PoiFragment fragment = new PoiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor instead of
        // newInstance, so both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_poi, container, false);
        // Held in a final local so the anonymous listeners below can use it; it is the activity
        // attached when this view is created.
        final MainActivity mainActivity = (MainActivity) getActivity();
        v.findViewById(R.id.closeBottomSheetImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.setBaseFragmentLayout();
            }
        });

        Switch allPoiSwitch = v.findViewById(R.id.allPoiSwitch);
        allPoiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is not passed on: every change, on or off, sends the same toggle call,
                // so turning the switch on then off gives two identical calls.
                mainActivity.togglePOIOnMap();
            }
        });

        // The list checks or unchecks a category on each tap (choiceMode multipleChoice).
        ListView poiList = v.findViewById(R.id.poiList);
        // Rows come from the poi_categories string array in a layout with a checkmark; the row
        // text, e.g. Scuole for row 0 in the tests, is the value sent to the activity.
        poiList.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.poi_categories,
                android.R.layout.simple_list_item_multiple_choice));
        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a checked row unchecks it but still sends the same category, so the
                // activity must toggle rather than set.
                mainActivity.toggleSinglePOIOnMap(parent.getItemAtPosition(position).toString());
            }
        });

        return v;
    }
}
