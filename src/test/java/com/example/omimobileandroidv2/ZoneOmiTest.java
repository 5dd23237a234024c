/*
 * Robolectric tests of the zone panel. Pressing its button and picking the first semester must
 * show the progress bar, block touches and ask the page to draw that semester's zones. The loader
 * then ends in one of two ways: when the bridge's hideLoader is called, which restores touch, or
 * after 15 seconds on the main looper, with a toast. Both tests run chooseNewestSemester after
 * start().
 */
package com.example.omimobileandroidv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ZoneOmiTest extends AppTest {

    boolean touchable() {
        // Touch is blocked by setting the window's FLAG_NOT_TOUCHABLE bit, so a zero mask means
        // the window accepts touches.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    void chooseNewestSemester() {
        click(R.id.zoneOmiButton);
        assertEquals("mostraZoneOmi() ", lastScript());
        bridge().activateZoneOmiLayout();
        bridge().activateZoneOmiButton();
        idle();
        assertTrue(panel() instanceof ZoneOmiFragment);
        // Item 0 is the semester that the next script check expects as '2026/1'.
        shadowOf((ListView) view(R.id.semestriList)).performItemClick(0);
        assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
        assertTrue(!touchable());
        assertEquals("disegnaKmlForCurrentLocation('2026/1') ", lastScript());
    }

    @Test
    public void choosingASemesterDrawsItsZonesUntilThePageHidesTheLoader() {
        start();
        chooseNewestSemester();
        assertEquals((Integer) ORANGE, filter(R.id.zoneOmiButton));
        assertNull(filter(R.id.searchButton));
        assertNull(filter(R.id.poiButton));

        bridge().hideLoader();
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        assertTrue(touchable());

        // Closing the sheet returns to the search panel and moves the orange highlight from the
        // zone button to the search button.
        click(R.id.closeBottomSheetImageView);
        assertTrue(panel() instanceof SearchBarFragment);
        assertEquals((Integer) ORANGE, filter(R.id.searchButton));
        assertNull(filter(R.id.zoneOmiButton));
    }

    @Test
    public void withoutAnAnswerTheLoaderGoesAfter15Seconds() {
        start();
        chooseNewestSemester();
        // After 14 seconds the loader still shows, and one more second reaches the limit, so the
        // timeout fires at 15 seconds and not before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        assertTrue(touchable());
        assertEquals("Il sistema sta impiegando troppo tempo per rispondere", ShadowToast.getTextOfLatestToast());
    }
}
