/*
 * Hosts a web map page inside a WebView and builds native controls around it: a bottom sheet whose
 * content fragment is swapped, a row of tinted toolbar buttons, a loader overlay and device
 * location. onCreate asks for fine location permission and then reaches startApp, either directly
 * or from onRequestPermissionsResult. startApp reads the saved preferences, loads the page and
 * wires the buttons. Native code drives the page by evaluating named JavaScript functions, and the
 * page calls back through WebViewJavaScriptInterface, whose methods hop to the UI thread to swap
 * fragments, set button tints or toggle the loader. Button fields, simpleWebView and the static
 * preference fields stay null until startApp runs with a network available.
 */
package com.example.omimobileandroidv2;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

/**
 * The SearchBarFragment listener contract is met by onFragmentInteraction, which expands the
 * bottom sheet.
 */
public class MainActivity extends AppCompatActivity implements  SearchBarFragment.OnFragmentInteractionListener {

    private MainActivity thisObj = this;
    private static final String TAG = "Main Activity";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches on it before
     * calling startApp.
     */
    private static final int ALL_PERMISSIONS_RESULT = 1011;
    /**
     * Every permission the app wants, filled in onCreate; permissionsToRequest holds the subset
     * not yet granted.
     */
    private ArrayList<String> permissions = new ArrayList<>();
    private ArrayList<String> permissionsToRequest;
    /**
     * Assigned only in startApp when a network is present, yet every map method dereferences it
     * without a null check, so those methods need startApp to have loaded the page first.
     */
    private WebView simpleWebView = null;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private View frameThatHasBottomSheetBehavior = null;

    private ImageButton locateButton = null;
    private ImageButton searchButton = null;
    private ImageButton zoneOmiButton = null;
    private ImageButton poiButton = null;
    private ProgressBar simpleProgressBar = null;

    /**
     * Schedules the loader timeout; one shared instance, so showLoader and hideLoader post and
     * remove the same runnable through it.
     */
    private static Handler myHandler = new Handler();

    /**
     * Both preference fields are assigned in startApp and then used by the locate button handlers,
     * which therefore must not run before startApp.
     */
    static SharedPreferences.Editor editor;
    static SharedPreferences settingsPref;

    protected FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private Location location;
    private Task<Location> mCurrentLocation;

    /**
     * setTheme comes before super.onCreate and setContentView so that the layout is inflated with
     * the no-action-bar theme.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        frameThatHasBottomSheetBehavior = findViewById(R.id.standardBottomSheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(frameThatHasBottomSheetBehavior);


        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        // An empty result means every permission is already granted and the app can start with no
        // prompt.
        permissionsToRequest = permissionsToRequest(permissions);

        if (Build.VERSION.SDK_INT >= 23) {
            if (permissionsToRequest.size() > 0) {
                // The answer arrives asynchronously in onRequestPermissionsResult, which calls
                // startApp whether or not the user granted it.
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);
            }
            else {
                startApp();
            }
        }
        else {
            // Below API 23 the permission is granted at install, so the app starts at once.
            startApp();
        }

        // onResume runs after onCreate and calls startLocationUpdates, so this client, the request
        // and the callback must be assigned here before that happens.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(thisObj);

        locationRequest = LocationRequest.create();
        // Intervals are in milliseconds: updates about every 10 s, never faster than every 5 s, at
        // high accuracy.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(thisObj);
        // Asynchronously checks whether the device's location settings can satisfy
        // locationRequest; the listeners below receive the outcome on this activity.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());


        // Looked up here rather than in startApp, so showLoader and the timeout runnable can reach
        // it even when there is no network.
        simpleProgressBar = findViewById(R.id.progressBar);

        // The same instance is passed to removeLocationUpdates in onPause so that the registration
        // made in onResume can be matched and removed.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

            };
        };

        task.addOnSuccessListener(thisObj, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied. The client can initialize
                // location requests here.
            }
        });

        task.addOnFailureListener(thisObj, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only a resolvable failure can be fixed from here; any other failure leaves the
                // settings unchanged with no message.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The system dialog's outcome is returned to this activity under request
                        // code 1.
                        resolvable.startResolutionForResult(thisObj,
                                1);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });

    }

    /**
     * Runs once the permission step is over, whether permission was granted or not. A first launch
     * shows the location consent dialog; a network check then decides between loading the map with
     * its controls and showing a retry dialog.
     */
    private void startApp() {

        settingsPref = getPreferences(MODE_PRIVATE);
        editor = settingsPref.edit();
        // Both flags default to true when absent, so a fresh install counts as a first launch with
        // geolocation allowed.
        Boolean isFirstTimeAppOpened = settingsPref.getBoolean("isFirstTimeAppOpened", true);
        Boolean isGeoLocateAllowed = settingsPref.getBoolean("isGeoLocateAllowed", true);

        if (isFirstTimeAppOpened) {

            // commit writes synchronously, so the flag is cleared before the dialog appears; a
            // later startApp, such as after recreate, will not show the dialog again.
            editor.putBoolean("isFirstTimeAppOpened", false);
            editor.commit();

            // The dialog cannot be cancelled, so the user must pick a button. Its handlers run
            // after startApp has returned, by which time locateButton has been found if a network
            // was present; without one both handlers only log, and the refusal is not stored.
            new AlertDialog.Builder(thisObj)
                    .setTitle("Permetti all'app di accedere alla tua posizione?")
                    .setMessage("E' possibile attivare la geolocalizzazione automatica agendo sulle impostazioni del tuo dispositivo. Tale modalità non prevede nessun salvataggio/archiviazione delle coordinate utente, né di alcun dato personale da parte dell'Agenzia delle Entrate.")
                    .setPositiveButton("Accetto",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    thisObj.enableLocateButton();
                                }
                            })
                    .setNegativeButton("Rifiuto",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    thisObj.disableLocateButton();
                                }
                            })
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        // The whole map UI is set up only when a network is connected; otherwise only the retry
        // dialog is shown.
        if (isNetworkAvailable()) {

            simpleWebView = findViewById(R.id.simpleWebView);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            simpleWebView.setWebViewClient(new WebViewClient());

            simpleWebView.loadUrl("https://wwwt.agenziaentrate.gov.it/geopoi_omi/indexmob2.php");

            WebSettings webSettings = simpleWebView.getSettings();
            // The page needs JavaScript and DOM storage; the interface is exposed to page scripts
            // under the name androidApp, and only its @JavascriptInterface methods can be called.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            simpleWebView.addJavascriptInterface(new WebViewJavaScriptInterface(thisObj), "androidApp");

            simpleWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // Geolocation is granted only to the map page's own origin; any other site
                    // that the WebView reaches is refused. Passing false for retain means the
                    // answer is not remembered, so this callback runs again on the next request.
                    Uri uri = Uri.parse(origin);
                    // Both the scheme and the host must match: an http origin on the same host, or
                    // any https origin on another host, receives false.
                    callback.invoke(origin, "https".equals(uri.getScheme())
                            && "wwwt.agenziaentrate.gov.it".equals(uri.getHost()), false);
                }
            });

            searchButton = findViewById(R.id.searchButton);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the search fragment and tints the search button; the other buttons'
                    // tints are left as they are.
                    changeFragment(SearchBarFragment.newInstance("", ""));
                    thisObj.activateButton(searchButton);
                }
            });


            // The search fragment is the starting content of the bottom sheet, with its button
            // marked active.
            changeFragment(SearchBarFragment.newInstance("", ""));
            thisObj.activateButton(searchButton);

            ImageButton settingsButton = findViewById(R.id.settingsButton);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(SettingsFragment.newInstance("", ""));
                    // Settings opens the sheet fully with a 60 dp peek and switches off all three
                    // toolbar buttons and both map layers, so no layer stays shown behind the
                    // settings view.
                    thisObj.setBottomSheetStateAndPeek(BottomSheetBehavior.STATE_EXPANDED, 60);
                    thisObj.deactivateButton(searchButton);
                    thisObj.deactivateButton(zoneOmiButton);
                    thisObj.deactivateButton(poiButton);
                    thisObj.deactivateZoneOmiOnMap();
                    thisObj.deactivatePoiOnMap();
                }
            });


            locateButton = findViewById(R.id.locateButton);

            // Restores the locate button to the choice saved by a previous enable or disable.
            if (isGeoLocateAllowed) {
                thisObj.enableLocateButton();
            }
            else {
                thisObj.disableLocateButton();
            }

            zoneOmiButton = findViewById(R.id.zoneOmiButton);
            zoneOmiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only asks the page to show the zones; the native fragment and button tint
                    // change later, when the page calls activateZoneOmiLayout and
                    // activateZoneOmiButton on the interface. The returned value is ignored.
                    simpleWebView.evaluateJavascript("mostraZoneOmi() ", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            });


            poiButton = findViewById(R.id.poiButton);
            poiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // As with zones, the page reacts by calling activatePOILayout and
                    // activatePOIButton on the interface.
                    thisObj.openPoiLayoutOnMap();
                }
            });


            View slidingButton = findViewById(R.id.slidingButton);
            slidingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    thisObj.toggleBottomSheetState();
                }
            });

        }
        else { // non presente connessione

            new AlertDialog.Builder(thisObj)
                    .setTitle("Rete non presente")
                    .setMessage("Abilitare la rete per continuare ad usare l'app")
                    .setPositiveButton("Riprova",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // recreate runs onCreate again, so the permission check and
                                    // startApp, including the network test, are repeated.
                                    thisObj.recreate();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case ALL_PERMISSIONS_RESULT:
                // startApp runs even if the user denied permission; location calls elsewhere are
                // then skipped by their hasPermission checks.
                startApp();

                break;
        }
    }

    /**
     * Replaces whatever is in contentFrame, so only one content fragment is shown at a time.
     * commit is asynchronous, and committing after the activity state is saved throws
     * IllegalStateException.
     */
    private void changeFragment(Fragment f) {

        Log.d(TAG, "inside changeFragment - Fragment: " + f.toString());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentFrame, f);
        ft.commit();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the order of wantedPermissions; for example, if fine location is already granted the
     * result is empty.
     */
    private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {

        ArrayList<String> result = new ArrayList<>();

        for (String perm : wantedPermissions) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    private boolean hasPermission(String permission) {

        // Runtime permissions exist from API 23; below it, any permission declared for the app
        // counts as granted and this returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override protected void onResume() {

        super.onResume();
        // Also runs when the activity resumes after the permission dialog closes, so updates start
        // as soon as permission is granted.
        startLocationUpdates();
    }

    private void startLocationUpdates()  {

        // Without the permission the request would throw a SecurityException. Once the user
        // grants it, the activity resumes and the updates start.
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    @Override protected void onPause() {

        super.onPause();
        // Pairs with onResume so that location updates run only while the activity is in the
        // foreground.
        stopLocationUpdates();
    }

    private void stopLocationUpdates() {

        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @Override public void onFragmentInteraction() {

        // Called by SearchBarFragment to open the sheet fully.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Converts dp to px using the display density and truncates. Example: density 2.0 and 60 dp
     * gives 120 px; density 1.5 and 55 dp gives 82.5, cast to 82. A null peek keeps the current
     * peek height.
     */
    public void setBottomSheetStateAndPeek(int stateBottomSheet, Integer peekInDp) {

        if (peekInDp!=null) {
            final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
            int peekInPx = (int) (peekInDp * scale);

            Log.d(TAG, "Inside setBottomSheetStateAndPeek, peekHeightPx: " + peekInPx +", peekHeightDp: " + peekInDp);
            mBottomSheetBehavior.setPeekHeight(peekInPx);
        }
        mBottomSheetBehavior.setState(stateBottomSheet);
    }

    /**
     * Only collapsed and expanded states flip; a sheet that is dragging, settling or hidden is
     * left unchanged.
     */
    public void toggleBottomSheetState() {

        int state = mBottomSheetBehavior.getState();
        if (state == BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        else if (state == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Returns to the starting layout: search content and search button active, the other two
     * buttons untinted, and both map layers switched off on the page.
     */
    public void setBaseFragmentLayout() {

        this.changeFragment(SearchBarFragment.newInstance("", ""));
        this.activateButton(searchButton);
        this.deactivateButton(zoneOmiButton);
        this.deactivateButton(poiButton);
        this.deactivateZoneOmiOnMap();
        this.deactivatePoiOnMap();
    }

    public void togglePOIOnMap() {

        // Each map method calls a function the page defines; a null callback discards the returned
        // value.
        simpleWebView.evaluateJavascript("togglePOI()", null);
    }

    public void openPoiLayoutOnMap() {

        simpleWebView.evaluateJavascript("openPoiLayout()", null);

    }

    public void toggleSinglePOIOnMap(String poiType) {

        Log.d(TAG, "poiType: " + poiType);
        // poiType is escaped because it is placed inside a single-quoted JavaScript literal.
        simpleWebView.evaluateJavascript("toggleSinglePoi('" + escapeJs(poiType) + "')", null);
    }

    public void deactivatePoiOnMap() {
        simpleWebView.evaluateJavascript("deactivatePOI() ", null);
    }

    public void deactivateZoneOmiOnMap() {
        simpleWebView.evaluateJavascript("deactivateZoneOmi() ", null);
    }

    public void centerOnMap(Double lat, Double longit, String geoCodAddress) {

        // Double values become their decimal text, for example 41.9 becomes '41.9', and a null
        // Double becomes 'null'; the address is escaped because it is quoted.
        simpleWebView.evaluateJavascript("locateOnMapByCoords2('" + lat + "', '" + longit + "', '" + escapeJs(geoCodAddress) + "');", null );
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // null becomes the text "null". Backslashes are doubled first, so the backslashes added
        // for quotes and line breaks are not doubled again. Example: O'Hara becomes O\'Hara.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Tints the button only when it has no color filter, so a button that already has a tint keeps
     * it. parseColor throws IllegalArgumentException if the color resource text is not in a format
     * it accepts.
     */
    public void activateButton(ImageButton imageButton) {

        Log.d(TAG, "Inside activateButton");
        if (imageButton!=null) {
            if (imageButton.getColorFilter()==null) {
                String colorCode = getResources().getString(R.color.colorOrangeAgenzia);
                int color = Color.parseColor(colorCode);
                imageButton.setColorFilter(color);
            }
        }
        else {
            Log.d(TAG, "Inside activateButton - imageButton null");
        }
    }

    /**
     * Removing the filter is how a button is shown as inactive; a null button is only logged.
     */
    public void deactivateButton(ImageButton imageButton) {

        Log.d(TAG, "Inside deactivateButton");
        if (imageButton!=null) {
            imageButton.setColorFilter(null);
        }
        else {
            Log.d(TAG, "Inside deactivateButton - imageButton null");
        }
    }

    /**
     * Clears any gray tint and installs the click handler; the allowed flag is saved only when the
     * button is tapped, not when it is enabled.
     */
    public void enableLocateButton() {

        Log.d(TAG, "Inside enableLocateButton");
        if (locateButton!=null) {

            locateButton.setColorFilter(null);
            locateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thisObj.locateMobileDevice();
                    editor.putBoolean("isGeoLocateAllowed", true);
                    editor.apply();
                }
            });
        }
        else {
            Log.d(TAG, "Inside enableLocateButton - imageButton null");
        }
    }

    /**
     * The gray tint and removal of the listener happen only when the button has no filter yet, but
     * the disallowed flag is saved whenever the button exists.
     */
    public void disableLocateButton() {

        Log.d(TAG, "Inside disableLocateButton");
        if (locateButton!=null) {
            if (locateButton.getColorFilter()==null) {
                String colorCode = getResources().getString(R.color.colorLightGray);
                int color = Color.parseColor(colorCode);
                locateButton.setColorFilter(color);

                locateButton.setOnClickListener(null);
            }
            editor.putBoolean("isGeoLocateAllowed", false);
            editor.apply();
        }
        else {
            Log.d(TAG, "Inside disableLocateButton - imageButton null");
        }
    }

    /**
     * The loader is shown before the page call; the page is expected to call hideLoader on the
     * interface, otherwise the timeout runnable clears it after 15 s.
     */
    public void disegnaKmlBySemestre(String idMainFilter) {

        Log.d(TAG, "Inside disegnaKmlBySemestre");
        thisObj.showLoader();
        simpleWebView.evaluateJavascript("disegnaKmlForCurrentLocation('" + escapeJs(idMainFilter) + "') ", null);
    }

    /**
     * Timeout for the loader: acts only if the progress bar is still shown, then hides it and
     * shows a long toast.
     */
    Runnable myRunnable = new Runnable() {
        public void run() {
            Log.d(TAG, "Inside myRunnable run - Il sistema sta impiegando troppo tempo per rispondere");
            if (simpleProgressBar.isShown()) {
                thisObj.hideLoader();
                Toast.makeText( thisObj,"Il sistema sta impiegando troppo tempo per rispondere", Toast.LENGTH_LONG ).show();

            }

        }
    };

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches while loading, so the user cannot act on
     * a half-loaded map. The timeout is 15000 ms; each call posts another copy.
     */
    public void showLoader() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        myHandler.postDelayed(myRunnable, 15000);
    }

    public void hideLoader() {
        // removeCallbacks drops every pending post of myRunnable, so repeated showLoader calls are
        // all cancelled by one hideLoader.
        myHandler.removeCallbacks(myRunnable);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        simpleProgressBar.setVisibility(View.GONE);
    }

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    private void locateMobileDevice() {

        // Without the permission getLastLocation would throw a SecurityException, so the device
        // is not located.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            return;

        // The last known location can be null when the device has none cached; then nothing is
        // sent to the page.
        mCurrentLocation = fusedLocationClient.getLastLocation();

        mCurrentLocation.addOnSuccessListener(thisObj, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                Log.v(TAG, "Location: " + location);
                if (location != null) {
                    // Logic to handle location object
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    // Coordinates are passed as unquoted numeric literals, for example
                    // geoGpsFromDevice(41.9, 12.5).
                    simpleWebView.evaluateJavascript("geoGpsFromDevice(" + lat + ", " + lon + ") ", null);
                }
            }
        });

    }

    /**
     * Non-static inner class, so its methods can reach the activity's buttons and methods. WebView
     * calls these methods on a background thread, which is why each one posts its work to the UI
     * thread with runOnUiThread.
     */
    public class WebViewJavaScriptInterface{

        private Context context;

        public WebViewJavaScriptInterface(Context context){

            this.context = context;
        }
        /*
         * Called from JavaScript in the web page.
         */
        @JavascriptInterface
        public void getZoneOmiData(final String dataToPass) {

            // The page's data text goes to DataFragment unchanged, and the sheet collapses to a
            // 100 dp peek to show it.
            Log.d(TAG, "inside getZoneOmiData - data: " + dataToPass);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    changeFragment(DataFragment.newInstance(dataToPass, ""));
                    thisObj.setBottomSheetStateAndPeek(BottomSheetBehavior.STATE_COLLAPSED, 100);
                }
            });
        }

        @JavascriptInterface
        public void activatePOILayout() {

            Log.d(TAG, "Inside activatePOILayout");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Only swaps the content; the POI button tint is set separately by
                    // activatePOIButton.
                    thisObj.changeFragment(PoiFragment.newInstance("", ""));
                }
            });
        }

        @JavascriptInterface
        public void deactivatePOILayout() {

            Log.d(TAG, "Inside deactivatePOILayout");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Leaving the POI layout resets the sheet and all button tints to the starting
                    // search layout.
                    thisObj.setBaseFragmentLayout();
                }
            });
        }

        @JavascriptInterface
        public void activatePOIButton() {

            Log.d(TAG, "Inside activatePOIButton");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Makes POI the only active button by clearing the other two tints.
                    thisObj.activateButton(poiButton);
                    thisObj.deactivateButton(zoneOmiButton);
                    thisObj.deactivateButton(searchButton);
                }
            });
        }

        @JavascriptInterface
        public void deactivatePOIButton() {

            Log.d(TAG, "Inside deactivatePOIButton");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thisObj.deactivateButton(poiButton);
                }
            });
        }

        @JavascriptInterface
        public void activateZoneOmiLayout() {

            Log.d(TAG, "Inside activateZoneOmiLayout");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thisObj.changeFragment(ZoneOmiFragment.newInstance("", ""));
                    // Shows the zone fragment with the sheet collapsed to a 55 dp peek.
                    thisObj.setBottomSheetStateAndPeek(BottomSheetBehavior.STATE_COLLAPSED, 55);
                }
            });
        }

        @JavascriptInterface
        public void activateZoneOmiButton() {

            Log.d(TAG, "Inside activateZoneOmiButton");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Makes zones the only active button by clearing the other two tints.
                    thisObj.activateButton(zoneOmiButton);
                    thisObj.deactivateButton(searchButton);
                    thisObj.deactivateButton(poiButton);
                }
            });
        }

        @JavascriptInterface
        public void deactivateZoneOmiLayout() {

            Log.d(TAG, "Inside deactivateZoneOmiLayout");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thisObj.setBaseFragmentLayout();
                }
            });
        }

        @JavascriptInterface
        public void deactivateZoneOmiButton() {

            Log.d(TAG, "Inside deactivateZoneOmiButton");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thisObj.deactivateButton(zoneOmiButton);
                }
            });
        }

        @JavascriptInterface
        public void showLoader() {

            Log.d(TAG, "Inside showLoader");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Delegates to the activity's loader, which blocks touches and starts the 15 s
                    // timeout.
                    thisObj.showLoader();
                }
            });
        }

        @JavascriptInterface
        public void hideLoader() {

            Log.d(TAG, "Inside hideLoader");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Delegates to the activity's hideLoader, which also cancels the pending
                    // timeout.
                    thisObj.hideLoader();
                }
            });
        }

        @JavascriptInterface
        public void deactivateAllButtons() {

            Log.d(TAG, "Inside deactivateAllButtons");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears all three tints without touching the fragment or the map layers.
                    thisObj.deactivateButton(searchButton);
                    thisObj.deactivateButton(zoneOmiButton);
                    thisObj.deactivateButton(poiButton);
                }
            });
        }

    }


}
