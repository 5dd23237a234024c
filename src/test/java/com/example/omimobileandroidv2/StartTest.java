/*
 * Covers what the activity does at launch: loading the map page, showing the search panel and the
 * consent dialog, and letting only the map's origin use WebView geolocation. It also checks the
 * permission request, refused consent surviving a restart, and the no-network dialog. The last
 * test checks the sliding button and the bridge calls that colour or clear the panel buttons. Each
 * test builds a fresh activity. The refusal test calls start twice and relies on the stored
 * preference and the earlier dialog still being there within the same test.
 */
package com.example.omimobileandroidv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTest {

    /**
     * Expected first URL in the map WebView; a test that finds null instead knows the page was
     * never loaded.
     */
    static final String MAP_URL = "https://wwwt.agenziaentrate.gov.it/geopoi_omi/indexmob2.php";

    @Test
    public void startLoadsTheMapWithTheSearchPanelAndAsksForConsent() {
        start();
        assertEquals(MAP_URL, shadowOf((WebView) view(R.id.simpleWebView)).getLastLoadedUrl());
        assertNotNull(bridge());
        assertTrue(panel() instanceof SearchBarFragment);
        assertEquals((Integer) ORANGE, filter(R.id.searchButton));
        assertTrue(dialog().isShowing());
        assertEquals("Permetti all'app di accedere alla tua posizione?", dialogTitle());

        List<Boolean> granted = new ArrayList<>();
        WebChromeClient chrome = shadowOf((WebView) view(R.id.simpleWebView)).getWebChromeClient();
        // Each prompt callback records its allow flag; the map's origin must get true and any
        // other origin false.
        chrome.onGeolocationPermissionsShowPrompt("https://wwwt.agenziaentrate.gov.it/", (origin, allow, retain) -> granted.add(allow));
        chrome.onGeolocationPermissionsShowPrompt("https://example.com/", (origin, allow, retain) -> granted.add(allow));
        assertEquals("only the map's site gets the location", Arrays.asList(true, false), granted);
    }

    @Test
    public void withoutThePermissionItIsRequestedAndEitherAnswerStartsTheApp() {
        // Built without granting the permission, unlike start, so loading waits for the answer to
        // the permission request.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Nothing is loaded until the permission question is answered.
        assertNull(shadowOf((WebView) view(R.id.simpleWebView)).getLastLoadedUrl());

        // A denial still loads the map, so either answer starts the app.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(MAP_URL, shadowOf((WebView) view(R.id.simpleWebView)).getLastLoadedUrl());
        assertTrue(panel() instanceof SearchBarFragment);
    }

    @Test
    public void refusingGeolocationGreysTheLocateButtonNowAndOnTheNextStart() {
        start();
        // Refusing consent stores false and greys the locate button straight away.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals((Integer) LIGHT_GRAY, filter(R.id.locateButton));
        // The greyed button has no click listener at all, so a tap cannot start a location
        // request.
        assertFalse(view(R.id.locateButton).hasOnClickListeners());
        assertFalse(MainActivity.settingsPref.getBoolean("isGeoLocateAllowed", true));

        AlertDialog consent = dialog();
        start();
        assertEquals((Integer) LIGHT_GRAY, filter(R.id.locateButton));
        // The second start shows no new consent dialog: the latest dialog is still the first one,
        // since the stored refusal is read instead of asking again.
        assertSame(consent, dialog());
    }

    @Test
    public void withoutNetworkRetryRecreatesTheActivity() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline, so it shows the
        // dialog instead of loading the page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertEquals("Rete non presente", dialogTitle());
        assertNull(shadowOf((WebView) view(R.id.simpleWebView)).getLastLoadedUrl());

        MainActivity first = activity;
        // Answering Retry recreates the activity, which destroys the first instance.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(first.isDestroyed());
    }

    @Test
    public void slidingButtonSwapsTheSheetAndTheBridgeClearsTheButtonsItNames() {
        start();
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(view(R.id.standardBottomSheet));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // Each click of the sliding button switches the sheet between collapsed and expanded.
        click(R.id.slidingButton);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        click(R.id.slidingButton);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        bridge().activateZoneOmiButton();
        assertEquals((Integer) ORANGE, filter(R.id.zoneOmiButton));
        bridge().deactivateZoneOmiButton();
        assertNull(filter(R.id.zoneOmiButton));
        bridge().activatePOIButton();
        assertEquals((Integer) ORANGE, filter(R.id.poiButton));
        bridge().deactivatePOIButton();
        assertNull(filter(R.id.poiButton));

        // activateButton is called directly on each of the three buttons, so deactivateAllButtons
        // has all three to clear.
        for (int id : new int[] {R.id.searchButton, R.id.zoneOmiButton, R.id.poiButton}) {
            activity.activateButton(view(id));
        }
        bridge().deactivateAllButtons();
        assertNull(filter(R.id.searchButton));
        assertNull(filter(R.id.zoneOmiButton));
        assertNull(filter(R.id.poiButton));
    }
}
