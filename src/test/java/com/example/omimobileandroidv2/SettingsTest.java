/*
 * Opens the settings panel and checks that the geolocation switch greys the locate button, stores
 * false and stops it sending a position, then restores all of it. The last script still being
 * deactivatePOI() after a locate click shows that the greyed button sent nothing.
 */
package com.example.omimobileandroidv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;

public class SettingsTest extends AppTest {

    @Test
    public void geolocationSwitchGreysAndRestoresTheLocateButton() {
        start();
        click(R.id.settingsButton);
        assertTrue(panel() instanceof SettingsFragment);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(view(R.id.standardBottomSheet)).getState());
        assertNull(filter(R.id.searchButton));
        assertEquals("deactivatePOI() ", lastScript());

        Switch geolocation = view(R.id.geoLocateSwitch);
        assertTrue(geolocation.isChecked());
        geolocation.performClick();
        // The disabled button carries the LIGHT_GRAY filter; re-enabling removes the filter
        // entirely, which is why assertNull follows the second click.
        assertEquals((Integer) LIGHT_GRAY, filter(R.id.locateButton));
        assertFalse(MainActivity.settingsPref.getBoolean("isGeoLocateAllowed", true));
        click(R.id.locateButton);
        assertEquals("deactivatePOI() ", lastScript());

        geolocation.performClick();
        assertNull(filter(R.id.locateButton));
        LocateTest.knownLocation(45.0, 9.0);
        click(R.id.locateButton);
        assertEquals("geoGpsFromDevice(45.0, 9.0) ", lastScript());
    }
}
