/*
 * Builds the settings panel, whose single switch shows the stored isGeoLocateAllowed flag and
 * turns the locate button on or off through MainActivity. The switch is first set from
 * MainActivity.settingsPref, defaulting to true when nothing is stored. Only after that is its
 * listener attached; each later flip calls enableLocateButton or disableLocateButton. Storing the
 * new value is left to those activity methods; SettingsTest shows that turning the switch off
 * stores false.
 */
package com.example.omimobileandroidv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

/**
 * Lets the user allow or forbid geolocation, which enables or greys the locate button.
 */
public class SettingsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    public SettingsFragment() {
    }

    /**
     * Same argument packing as the other panels: both strings go in the Bundle so they survive
     * recreation of the fragment.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // The host must be MainActivity or this cast throws; the listeners below keep this
        // reference.
        final MainActivity mainActivity = (MainActivity) getActivity();
        v.findViewById(R.id.closeBottomSheetImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.setBaseFragmentLayout();
            }
        });

        Switch geoLocateSwitch = v.findViewById(R.id.geoLocateSwitch);
        // Set before the listener, so showing the stored choice changes nothing.
        geoLocateSwitch.setChecked(MainActivity.settingsPref.getBoolean("isGeoLocateAllowed", true));
        geoLocateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the points-of-interest switch, the new state decides the call, so after
                // any number of flips the button matches the switch.
                if (isChecked) {
                    mainActivity.enableLocateButton();
                }
                else {
                    mainActivity.disableLocateButton();
                }
            }
        });

        return v;
    }
}
