/*
 * Shared base for the Robolectric tests. start grants fine location, builds MainActivity through
 * setup, then drains the main looper so queued work has run before any assertion. The other
 * helpers read state from that activity: the bridge object registered on the map WebView as
 * androidApp, the last script run there, the fragment in contentFrame, a button's colour filter
 * and the latest dialog. click and answer also drain the looper, so a test can assert right after
 * them. Subclasses must call start, or assign activity, before using the view helpers.
 */
package com.example.omimobileandroidv2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts MainActivity as the launcher does, with the location permission granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Expected filter colours, kept as the ints parseColor returns so they compare equal to
     * PorterDuffColorFilter.getColor in filter().
     */
    static final int ORANGE = Color.parseColor("#F39200");
    static final int LIGHT_GRAY = Color.parseColor("#D3D3D3");

    MainActivity activity;

    MainActivity start() {
        // Granted before the activity is built, so onCreate already holds the permission;
        // StartTest covers the path without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs create, start and resume; idle then runs anything queued on the main thread,
        // such as fragment transactions.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    MainActivity.WebViewJavaScriptInterface bridge() {
        // Fetched by the name the page uses, so tests can call the page-facing methods directly,
        // as the page would.
        return (MainActivity.WebViewJavaScriptInterface)
                shadowOf((WebView) view(R.id.simpleWebView)).getJavascriptInterface("androidApp");
    }

    String lastScript() {
        return shadowOf((WebView) view(R.id.simpleWebView)).getLastEvaluatedJavascript();
    }

    Fragment panel() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** The colour the button's filter paints, or null when it has none. */
    Integer filter(int id) {
        ImageButton button = view(id);
        // Casts to PorterDuffColorFilter, so a button carrying another filter type would make this
        // throw.
        return button.getColorFilter() == null ? null : ((PorterDuffColorFilter) button.getColorFilter()).getColor();
    }

    /** The latest dialog, which the app builds with AppCompat's AlertDialog. */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogTitle() {
        // Looks up AppCompat's alertTitle view by id to read the title text the dialog shows.
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static void answer(int button) {
        // performClick runs the button's listener; idle then lets any work it queued finish.
        dialog().getButton(button).performClick();
        idle();
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }
}
