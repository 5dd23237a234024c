/*
 * Tests the search panel against Robolectric's Geocoder shadow, reached through the fragment's
 * geocoder field. search fills the field, fires the keyboard search action, then drains the looper
 * so results delivered through the listener form are shown too. The first test checks that focus
 * expands the sheet, the row text and the centring script. The second checks that the three
 * toast-only outcomes leave the page's last script untouched.
 */
package com.example.omimobileandroidv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

public class SearchTest extends AppTest {

    /**
     * Builds an Italian-locale Address with one address line; the row text joins the feature name
     * and the lines, e.g. 1, Via Roma 1, 00185 Roma RM.
     */
    static Address address(String featureName, String line, double latitude, double longitude) {
        Address address = new Address(Locale.ITALY);
        address.setFeatureName(featureName);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    ShadowGeocoder geocoder() {
        return shadowOf(((SearchBarFragment) panel()).geocoder);
    }

    void search(String text) {
        EditText field = view(R.id.searchEditText);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void searchListsTheMatchesAndTappingOneCentresTheMap() {
        start();
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(view(R.id.standardBottomSheet));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        view(R.id.searchEditText).requestFocus();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        Address twoLines = address("10", "Via Roma 10", 45.46, 9.19);
        twoLines.setAddressLine(1, "20121 Milano MI");
        // The shadow returns these two addresses for the next lookup, in this order.
        geocoder().setFromLocation(Arrays.asList(address("1", "Via Roma 1, 00185 Roma RM", 41.9, 12.5), twoLines));
        search("Via Roma");
        ListView list = view(R.id.searchResultsList);
        assertEquals(2, list.getCount());
        assertEquals("1, Via Roma 1, 00185 Roma RM", list.getItemAtPosition(0).toString());

        shadowOf(list).performItemClick(1);
        // The two address lines reach the page joined by a newline, written as backslash-n inside
        // the script string.
        assertEquals("locateOnMapByCoords2('45.46', '9.19', 'Via Roma 10\\n20121 Milano MI');", lastScript());
    }

    @Test
    public void emptyTextNoMatchOrAGeocoderErrorOnlyShowAMessage() {
        start();
        String before = lastScript();
        search("  ");
        assertEquals("Inserire un indirizzo", ShadowToast.getTextOfLatestToast());

        // No answers are planted here, so the lookup finds no match.
        search("Via Inesistente");
        assertEquals("Nessun indirizzo trovato", ShadowToast.getTextOfLatestToast());

        // Setting an error message makes the lookup fail, which gives the failure toast on either
        // API path.
        geocoder().setErrorMessage("offline");
        search("Via Roma");
        assertEquals("Ricerca non riuscita", ShadowToast.getTextOfLatestToast());
        assertEquals(before, lastScript());
    }
}
