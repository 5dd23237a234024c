/*
 * Tests how the locate button and location updates depend on the permission, the user's consent
 * and the device's location setting. knownLocation plants a GPS last-known fix in Robolectric's
 * LocationManager shadow. Each test reads the script the WebView last ran to see whether a
 * position reached the page. The second test drives the lifecycle by hand to check that update
 * listeners exist only while the activity is resumed and holds the permission. The third starts
 * with GPS off to check that the location settings screen is opened.
 */
package com.example.omimobileandroidv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

public class LocateTest extends AppTest {

    /**
     * Reads the same application-wide service the activity uses, so fixes set here are the ones it
     * sees.
     */
    static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    static void knownLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Only the GPS provider gets the fix, so a lookup through another provider would find
        // none.
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void locateButtonSendsTheLastKnownLocationToThePage() {
        start();
        // Accepts the consent dialog shown at start, which stores isGeoLocateAllowed as true, as
        // the last assertion checks.
        answer(DialogInterface.BUTTON_POSITIVE);
        String before = lastScript();
        click(R.id.locateButton);
        // Without a planted fix the click must leave the last script unchanged; comparing with
        // before avoids depending on what ran at start.
        assertEquals("no fix, nothing sent", before, lastScript());

        knownLocation(41.9, 12.5);
        click(R.id.locateButton);
        // The expected call ends with a space, and the comparison is exact, so that space must be
        // produced too.
        assertEquals("geoGpsFromDevice(41.9, 12.5) ", lastScript());
        assertTrue(MainActivity.settingsPref.getBoolean("isGeoLocateAllowed", false));
    }

    @Test
    public void withThePermissionLocationUpdatesRunWhileTheActivityIsResumed() {
        // Built without granting the permission, so the activity asks for it, and the answer is
        // given by hand below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // No listeners yet, because the permission was not held when the activity resumed.
        assertEquals(0, locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        knownLocation(41.9, 12.5);
        String before = lastScript();
        click(R.id.locateButton);
        assertEquals("no permission, nothing located", before, lastScript());

        // The permission is granted while paused, so the next resume is the first chance to
        // register for updates.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.resume();
        // Exactly one GPS listener while resumed and none after the pause, so registering and
        // removing must stay paired with resume and pause.
        assertEquals(1, locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        controller.pause();
        assertEquals(0, locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void withLocationOffTheLocationSettingsAreOpenedForResult() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        // With GPS off, start leaves an intent-sender request for result with code 1 and also a
        // started location settings screen.
        assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
