package com.example.omimobileandroidv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void startLoadsTheMapWithTheSearchPanelAndAsksForConsent() {
        start();
        assertEquals("https://wwwt.agenziaentrate.gov.it/geopoi_omi/indexmob2.php",
                shadowOf((WebView) view(R.id.simpleWebView)).getLastLoadedUrl());
        assertTrue(bridge() != null);
        assertTrue(panel() instanceof SearchBarFragment);
        assertEquals((Integer) ORANGE, filter(R.id.searchButton));
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
    }
}
