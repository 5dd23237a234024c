/*
 * Turns typed text into a short list of geocoded matches and hands the chosen one to MainActivity
 * to centre the map. onAttach gets the host listener and a Geocoder, and onCreateView wires the
 * field and the list. The keyboard's search action runs searchAddress, which checks the text,
 * queries the geocoder and passes the matches to showResults; bad input and failures only show a
 * toast. The adapter and list fields are shared between onCreateView and these helpers, so a
 * search can only run once the view exists.
 */
package com.example.omimobileandroidv2;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.List;

/**
 * Looks up a typed address with Android's Geocoder and lists the matches; tapping one centres the
 * map on it.
 */
public class SearchBarFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Upper bound on matches asked of the geocoder, so the list shows at most five rows.
     */
    private static final int MAX_RESULTS = 5;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Package-visible rather than private, so SearchTest can reach it to script the geocoder's
     * answers; set in onAttach.
     */
    Geocoder geocoder;
    /**
     * Holds GeoSearchResult wrappers, so each row's text comes from that type and a tap can reach
     * the Address behind it.
     */
    private ArrayAdapter<GeoSearchResult> resultsAdapter;
    private ListView resultsList;

    public SearchBarFragment() {
    }

    public static SearchBarFragment newInstance(String param1, String param2) {
        SearchBarFragment fragment = new SearchBarFragment();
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise this cast throws ClassCastException.
        mListener = (OnFragmentInteractionListener) context;
        // Created again on every attach, bound to the host context.
        geocoder = new Geocoder(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_search_bar, container, false);
        EditText searchField = v.findViewById(R.id.searchEditText);
        resultsList = v.findViewById(R.id.searchResultsList);
        resultsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        resultsList.setAdapter(resultsAdapter);

        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus notifies the host; losing it does nothing. In the tests this
                // expands the bottom sheet.
                if (hasFocus) {
                    mListener.onFragmentInteraction();
                }
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Returning false for any other action id leaves that action to the editor's
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimmed so input of only spaces reaches searchAddress as an empty string and
                    // gets the prompt message.
                    searchAddress(textView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the adapter rows, which showResults filled in the order the
                // geocoder returned them.
                GeoSearchResult result = resultsAdapter.getItem(position);
                ((MainActivity) getActivity()).centerOnMap(result.getAddress().getLatitude(),
                        result.getAddress().getLongitude(), result.getAddressName());
            }
        });

        return v;
    }

    /**
     * On API 33 and later the listener form of the lookup is used; on earlier versions the
     * blocking form runs directly on the calling thread.
     */
    private void searchAddress(String addressName) {
        // Empty text shows a prompt and never reaches the geocoder.
        if (addressName.isEmpty()) {
            showMessage("Inserire un indirizzo");
            return;
        }
        // Level 33 is where Geocoder gained the listener-based getFromLocationName; older levels
        // have only the blocking overload.
        if (Build.VERSION.SDK_INT >= 33) {
            // The listener may be called on another thread, so the list is filled on the UI thread.
            geocoder.getFromLocationName(addressName, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    resultsList.post(new Runnable() {
                        @Override
                        public void run() {
                            showResults(addresses);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    // Only showResults clears the adapter, so after an error the rows from the
                    // previous search stay visible.
                    resultsList.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessage("Ricerca non riuscita");
                        }
                    });
                }
            });
        }
        else {
            try {
                // The blocking call may return null or an empty list; showResults handles both.
                showResults(geocoder.getFromLocationName(addressName, MAX_RESULTS));
            } catch (IOException e) {
                showMessage("Ricerca non riuscita");
            }
        }
    }

    private void showResults(List<Address> addresses) {
        // Cleared first, so a search with no match also removes the old rows before the message
        // appears.
        resultsAdapter.clear();
        if (addresses == null || addresses.isEmpty()) {
            showMessage("Nessun indirizzo trovato");
            return;
        }
        for (Address address : addresses) {
            resultsAdapter.add(new GeoSearchResult(address));
        }
    }

    private void showMessage(String message) {
        // Takes its context from the list view, so it needs onCreateView to have run.
        Toast.makeText(resultsList.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Implemented by the host activity: told when the user starts to search.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called each time the search field gains focus.
         */
        void onFragmentInteraction();
    }
}
