/*
 * Walks through the points-of-interest panel from the map button to closing it. Clicking the
 * button sends openPoiLayout to the page, and the page's answers are played by calling the
 * bridge's activatePOILayout and activatePOIButton. The test then checks the script sent by each
 * category tap and by the all-points switch, and that deactivatePOILayout returns to the search
 * panel.
 */
package com.example.omimobileandroidv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

public class PoiTest extends AppTest {

    @Test
    public void poiPanelTogglesCategoriesAndAllPoints() {
        start();
        click(R.id.poiButton);
        assertEquals("openPoiLayout()", lastScript());
        bridge().activatePOILayout();
        bridge().activatePOIButton();
        // Drains the main looper so any work queued by the bridge calls finishes before the panel
        // is checked.
        idle();
        assertTrue(panel() instanceof PoiFragment);
        assertEquals((Integer) ORANGE, filter(R.id.poiButton));
        assertNull(filter(R.id.searchButton));
        assertNull(filter(R.id.zoneOmiButton));

        ListView categories = view(R.id.poiList);
        shadowOf(categories).performItemClick(0);
        assertEquals("toggleSinglePoi('Scuole')", lastScript());
        // Row 1 stays checked after the tap because the list marks rows in multiple choice mode.
        shadowOf(categories).performItemClick(1);
        assertEquals("toggleSinglePoi('Farmacie')", lastScript());
        assertTrue(categories.isItemChecked(1));

        click(R.id.allPoiSwitch);
        assertEquals("togglePOI()", lastScript());

        bridge().deactivatePOILayout();
        idle();
        assertTrue(panel() instanceof SearchBarFragment);
        assertEquals("deactivatePOI() ", lastScript());
    }
}
