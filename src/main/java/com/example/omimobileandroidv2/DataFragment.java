/*
 * Shows the OMI zone quotation details for one selected location in a closable panel of
 * MainActivity. The location arrives as a JSON string in the fragment arguments. onCreate stores
 * that string, and onCreateView parses it into coordinates, a data URL and a street text, then
 * wires the close, map, conditions and info buttons. When a data URL is present, a WebView loads
 * it with a property type appended, and the tab bar swaps the type through loadWebviewByType.
 * Otherwise an alert dialog and a placeholder view replace the data area.
 */
package com.example.omimobileandroidv2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFragment extends Fragment{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * These suffixes are appended verbatim to dataUrl to pick the property type shown, and tab
     * positions 0 to 3 select them in this order.
     */
    private static final String TIPOLOGIA_RESIDENZIALE = "Residenziale";
    private static final String TIPOLOGIA_COMMERCIALE = "Commerciale";
    private static final String TIPOLOGIA_TERZIARIO = "Terziaria";
    private static final String TIPOLOGIA_PRODUTTIVO = "Produttiva";
    /**
     * Holds the raw JSON text of the selected location, read from the arguments in onCreate,
     * parsed in onCreateView and logged on map clicks.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Remains null when new JSONObject throws, and the map button then does nothing; if a later
     * key is missing instead, it is already set.
     */
    private JSONObject dataObj = null;
    private String lat = "";
    private String longit = "";
    /**
     * Base URL of the quotation page. It stays empty until parsing reaches it, and each load
     * appends one TIPOLOGIA_ suffix to it.
     */
    private String dataUrl = "";
    /**
     * Street text for the map search, with spaces turned into '+', so "Via Roma 10" becomes
     * "Via+Roma+10".
     */
    private String strada = "";

    /**
     * Set only on the branch that has data. loadWebviewByType relies on this, because the tab
     * listener that calls it is registered on that same branch.
     */
    private WebView fragmentWebView = null;

    public DataFragment() {
    }

    /**
     * Packs both values into the arguments bundle, which the framework keeps across fragment
     * recreation, so onCreate can read them back instead of depending on constructor fields.
     */
    public static DataFragment newInstance(String param1, String param2) {
        DataFragment fragment = new DataFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor alone, and
        // the params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_data, container, false);
        // The cast assumes the host is MainActivity. The close button calls its
        // setBaseFragmentLayout to dismiss this panel.
        final MainActivity mainActivity = (MainActivity) getActivity();
        final TextView zoneOMITitle = v.findViewById(R.id.zoneomi_fragment_title_textview);
        View closeFragment = v.findViewById(R.id.closeBottomSheetImageView);
        closeFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                mainActivity.setBaseFragmentLayout();
            }
        });

        // Order matters here: if any key is missing, getString throws and the rest of this block
        // is skipped, leaving later fields at their empty defaults and the title unset.
        try {
            dataObj = new JSONObject(mParam1);
            longit = dataObj.getString("longitudine");
            lat = dataObj.getString("latitudine");
            dataUrl = dataObj.getString("androidUrl");
            //checking google addrs
            if (!dataObj.getString("googleAddrSelezionato").equals("")){
                // The selected geocoded address takes priority, and the plain street field is used
                // only when that address is empty.
                strada = dataObj.getString("googleAddrSelezionato");
            } else{
                strada = dataObj.getString("strada");
            }

            // '+' is how a space is written in a URL query, so the street can be appended to the
            // map search query; only spaces are converted here.
            strada = strada.replace(" ", "+");

            // The title always uses the plain street field, not the selected geocoded address used
            // for the map.
            zoneOMITitle.setText(dataObj.getString("citta") +
                    " zona OMI " + dataObj.getString("zona") +
                    " semestre " + dataObj.getString("semestre") +
                    " " + dataObj.getString("strada"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        View openWithGoogleView = v.findViewById(R.id.openWithGoogleAction);
        openWithGoogleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DataFragment", "Click on action Open with google");
                Log.d("DataFragment", "Log mParam1: " + mParam1);
                Log.d("DataFragment", "strada: " + strada);

                // Skipped entirely when new JSONObject threw before dataObj was assigned.
                if (dataObj != null) {
                    // Creates an Intent that will load a map of the selected location
                    Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&map_action=map&query=" + strada +
                            "&basemap=satellite&zoom=16");

                    Log.d("DataFragment", "Log gmmIntentUri: " + gmmIntentUri);

                    // Targets the maps app first. resolveActivity returns null when no such app
                    // can handle the intent, and the same URI is then opened with any viewer of
                    // that link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    intent.setPackage("com.google.android.apps.maps");
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    } else{
                        startActivity(new Intent(Intent.ACTION_VIEW)
                                .setData(gmmIntentUri));
                    }
                }
            }
        });

        View condizioniButtonView = v.findViewById(R.id.condizioniButton);
        condizioniButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Condizioni")
                        .setMessage("La Banca Dati delle Quotazioni Immobiliari dell'Osservatorio del Mercato Immobiliare (BDQOMI) " +
                                "fornisce con cadenza semestrale, per ogni delimitata zona territoriale, un intervallo minimo-massimo dei " +
                                "valori di mercato e di locazione, per unità di superficie, per tipologia immobiliare e stato di manutenzione " +
                                "e conservazione (attrattività commerciale per i negozi).\n" +
                                "Data la particolare complessità ed eterogeneità che contraddistingue i beni immobili, la determinazione dei " +
                                "relativi prezzi medi può essere soggetta a limiti di rappresentatività.\n" +
                                "A tal riguardo, si avverte che nell'ambito dei processi estimativi, le quotazioni OMI non possono intendersi sostitutive " +
                                "della stima puntuale del valore del singolo immobile, in quanto forniscono indicazioni di valore di larga massima.\n" +
                                "Solo la stima effettuata da un tecnico professionista può rappresentare in maniera esaustiva e con piena efficacia " +
                                "il valore da attribuire a un immobile.\n" +
                                "Per ulteriori approfondimenti sui criteri di formazione delle zone OMI e sulle istruzioni " +
                                "tecniche che sottendono l'intero processo di formazione e gestione della BDQOMI, si rimanda " +
                                "al Manuale della Banca Dati delle Quotazioni OMI consultabile alla sezione Manuali e guide del sito internet dell'Agenzia.")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });

        View infoButtonView = v.findViewById(R.id.infoButton);

        infoButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Info")
                        .setMessage("• Lo STATO CONSERVATIVO indicato con lettere MAIUSCOLE si riferisce a quello più ricorrente all'interno della ZONA \n " +
                                "• Il Valore di Mercato è espresso in Euro/mq riferito alla superficie Netta (N) o Lorda (L) \n " +
                                "• Il Valore di Locazione è espresso in Euro/mq per mese riferito alla superficie Netta (N) o Lorda (L) \n " +
                                "• La presenza del carattere asterisco (*) accanto alla tipologia segnala che i relativi Valori di Mercato o di Locazione sono stati oggetto di rettifica. \n " +
                                "• Per le tipologie Box, Posti auto ed Autorimesse non risulta significativo il diverso apprezzamento del mercato secondo lo stato conservativo \n " +
                                "• Per la tipologia Negozi il giudizio OTTIMO/NORMALE/SCADENTE (O/ N /S) è da intendersi riferito alla posizione commerciale e non allo stato conservativo dell'unità immobiliare\n")
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });

        //webview
        final View noZoneOmiDataAlert = v.findViewById(R.id.no_zoneomi_data_alert);
        final View zoneOMIData = v.findViewById(R.id.zoneomi_data);

        // getString turns a JSON null into the text "null", so both checks are needed to detect a
        // location without quotation data.
        if (dataUrl != null && !"null".equals(dataUrl)) {

            zoneOMIData.setVisibility(View.VISIBLE);
            noZoneOmiDataAlert.setVisibility(View.GONE);
            fragmentWebView = v.findViewById(R.id.dataWebView);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // URLs to an external browser.
            fragmentWebView.setWebViewClient(new WebViewClient());
            //non voglio che gli elementi siano clickabili...
            fragmentWebView.setClickable(false);

            WebSettings settings = fragmentWebView.getSettings();
            // JavaScript is enabled for the loaded quotation page. Overview mode asks the WebView
            // to start zoomed out so the content width fits the view.
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);

            // Returning true only for ACTION_MOVE consumes drags so the page cannot scroll, while
            // down, up and other events still reach the WebView.
            fragmentWebView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consume move events so the page can't be dragged
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });

            // tab menu
            TabLayout tabLayout = v.findViewById(R.id.tabs);

            // Each selection reloads the page for its type, and positions outside 0 to 3 fall back
            // to residential. Reselecting the current tab does nothing, so the page is not
            // reloaded.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Log.d("DataFragment", "Tab selected: n. " + tab.getPosition());
                    switch (tab.getPosition()){
                        case 0:
                            Log.d("DataFragment", "Tab1 selected: + " + tab.getPosition());
                            loadWebviewByType(TIPOLOGIA_RESIDENZIALE);
                            break;
                        case 1:
                            loadWebviewByType(TIPOLOGIA_COMMERCIALE);
                            break;
                        case 2:
                            loadWebviewByType(TIPOLOGIA_TERZIARIO);
                            break;
                        case 3:
                            loadWebviewByType(TIPOLOGIA_PRODUTTIVO);
                            break;
                        default:
                            loadWebviewByType(TIPOLOGIA_RESIDENZIALE);
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // The first page is loaded directly with the residential type, because the listener
            // only reacts to later selection changes.
            String url = dataUrl + TIPOLOGIA_RESIDENZIALE;

            //Loading the HTML data
            fragmentWebView.loadUrl(url);

        } else {
            // Without data, a dialog explains the absence, and its OK button only dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Quotazioni non presenti")
                    .setMessage(R.string.message_zone_omi_no_data)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                // User clicked OK button
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }
                    );

            builder.show();

            // INVISIBLE, unlike GONE, keeps the data area's space in the layout while the
            // placeholder is shown.
            zoneOMIData.setVisibility(View.INVISIBLE);
            noZoneOmiDataAlert.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Appends the type to dataUrl and reloads, for example Commerciale on tab 1. It must only run
     * after the data branch has set fragmentWebView.
     */
    private void loadWebviewByType(String type) {
        String url = dataUrl + type;

        //Loading the HTML data
        fragmentWebView.loadUrl(url);
    }
}
