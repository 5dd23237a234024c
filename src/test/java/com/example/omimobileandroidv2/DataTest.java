/*
 * Checks the zone data panel that the page opens through the bridge's getZoneOmiData. The zone
 * helper builds the JSON the bridge parses, with androidUrl given as raw JSON, so one test passes
 * a quoted URL and the other a bare null. The first test follows the panel through its title,
 * tabs, open-in-maps action, two info dialogs and close. The second checks the message dialog and
 * the hidden data view when no URL is given.
 */
package com.example.omimobileandroidv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataTest extends AppTest {

    /**
     * Base quotations URL; the panel appends a tipologia value, e.g. Residenziale for the first
     * tab.
     */
    static final String URL = "https://example.org/quotazioni?tipologia=";

    static String zone(String androidUrl) {
        // Fixed field values, so the expected title below can be written out word for word.
        return "{\"citta\":\"Roma\",\"zona\":\"B1\",\"semestre\":\"2025/2\",\"strada\":\"Via Roma 1\","
                + "\"googleAddrSelezionato\":\"\",\"latitudine\":\"41.9\",\"longitudine\":\"12.5\","
                + "\"androidUrl\":" + androidUrl + "}";
    }

    String loadedUrl() {
        return shadowOf((WebView) view(R.id.dataWebView)).getLastLoadedUrl();
    }

    @Test
    public void zoneDataShowsTheQuotationsByTipologia() {
        start();
        bridge().getZoneOmiData(zone("\"" + URL + "\""));
        idle();
        assertTrue(panel() instanceof DataFragment);
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(view(R.id.standardBottomSheet));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // Expected peek height is 100 dp in pixels, 100 times the density truncated to int; at
        // density 1.0 that is 100.
        assertEquals((int) (100 * activity.getResources().getDisplayMetrics().density), sheet.getPeekHeight());
        assertEquals("Roma zona OMI B1 semestre 2025/2 Via Roma 1",
                ((TextView) view(R.id.zoneomi_fragment_title_textview)).getText().toString());
        assertEquals(URL + "Residenziale", loadedUrl());
        ((TabLayout) view(R.id.tabs)).getTabAt(3).select();
        assertEquals(URL + "Produttiva", loadedUrl());

        click(R.id.openWithGoogleAction);
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The street's spaces become plus signs in the query, as URL form encoding does.
        assertEquals("https://www.google.com/maps/search/?api=1&map_action=map&query=Via+Roma+1&basemap=satellite&zoom=16",
                maps.getDataString());

        click(R.id.condizioniButton);
        assertEquals("Condizioni", dialogTitle());
        click(R.id.infoButton);
        assertEquals("Info", dialogTitle());

        click(R.id.closeBottomSheetImageView);
        // Closing returns to the search panel, the base layout.
        assertTrue(panel() instanceof SearchBarFragment);
    }

    @Test
    public void aZoneWithoutQuotationsSaysSo() {
        start();
        // An unquoted null makes androidUrl a JSON null, the case with no quotations.
        bridge().getZoneOmiData(zone("null"));
        idle();
        assertEquals("Quotazioni non presenti", dialogTitle());
        assertEquals(View.VISIBLE, view(R.id.no_zoneomi_data_alert).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.zoneomi_data).getVisibility());
    }
}
