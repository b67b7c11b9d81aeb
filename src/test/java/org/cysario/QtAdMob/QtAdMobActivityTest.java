/*
 * End-to-end Robolectric tests of QtAdMobActivity's public ad calls against an ObtabexService
 * serving the given data folder. Each builds the activity, calls initAd and waits until
 * isAdInitialed, then checks the ad views' RelativeLayout rules, margins and visibility. The xhdpi
 * qualifier sets a density of 2, so dp values show up doubled in pixels.
 */
package org.cysario.QtAdMob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.obtabex.service.ObtabexService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class QtAdMobActivityTest {

    private ObtabexService service;
    private QtAdMobActivity activity;

    @Before
    public void startService() throws Exception {
        service = new ObtabexService(0, new File("stubs/obtabex-service/data"));
        System.setProperty("obtabex.server", "http://localhost:" + service.getPort() + "/");
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * Polls up to 1000 times 10 ms, running main-looper messages between checks, then fails the
     * test if the condition still doesn't hold.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void initAd() throws InterruptedException {
        activity = Robolectric.buildActivity(QtAdMobActivity.class).setup().get();
        activity.initAd();
        idleUntil(activity::isAdInitialed);
    }

    private View find(String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches text containing the word, ignoring case; the first match wins
        // and none gives null.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    private String storedConfig() {
        // Same preferences file as ConfigClientTest; empty when no config has been stored.
        return activity.getSharedPreferences("jXVBs2azWVZRAf", Context.MODE_PRIVATE).getString("content", "");
    }

    @Test
    public void initAdFromServiceShowsBannerAtBottomCentre() throws Exception {
        initAd();
        assertTrue(storedConfig().contains("ObtabexAdapter"));
        assertTrue(activity.isBannerReady());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) find("Obtabex Ad").getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
        // Default placement is expected at bottom centre: 100 px is a 50 dp margin, and 640 px is
        // the 320-wide size type 0 of ObtabexAdapter.
        assertEquals(100, params.bottomMargin);
        assertEquals(640, params.width);
    }

    @Test
    public void initAdWithoutServiceFallsBackToEmbeddedConfig() throws Exception {
        // With the service down the fetch fails and nothing is stored, so the activity is expected
        // to use a config of its own and still show the banner.
        service.stop();
        initAd();
        assertEquals("", storedConfig());
        assertEquals(View.VISIBLE, find("Obtabex Ad").getVisibility());
    }

    @Test
    public void adapterEventsAreReportedWithAppId() throws Exception {
        initAd();
        idleUntil(() -> service.reports.stream().anyMatch(r -> r.startsWith("act=record&adapter=ObtabexAdapter&adtype=0&e=loaded")
                && r.endsWith("&appid=OBTABEX_APP_ID")));
    }

    @Test
    public void bannerIsPlacedMovedAndHidden() throws Exception {
        initAd();
        // Position 2 is expected to mean top centre, and the 50 margin scales to 100 px.
        activity.showRelationBanner(0, 2, 50);
        View banner = find("Obtabex Ad");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals(100, params.topMargin);

        // Absolute coordinates are expected unscaled and on the same view, since params are read
        // again from banner.
        activity.showAbsoluteBanner(0, 30, 40);
        params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(30, params.leftMargin);
        assertEquals(40, params.topMargin);

        activity.hideBanner();
        // Hiding leaves the view in place, only invisible.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialLoadsShowsAndLoadsNextOnClose() throws Exception {
        initAd();
        assertFalse(activity.isAdInterstitialLoaded());
        activity.loadAdInterstitial();
        // ObtabexAdapter loads at once, so no waiting is needed.
        assertTrue(activity.isAdInterstitialLoaded());

        activity.showAdInterstitial();
        assertFalse(activity.isAdInterstitialLoaded());
        assertTrue(find("Obtabex Interstitial") != null);

        // Close removes the panel and sends "closed", on which the activity is expected to load
        // the next interstitial.
        find("Close").performClick();
        assertEquals(null, find("Obtabex Interstitial"));
        assertTrue(activity.isAdInterstitialLoaded());

        // The second show finds nothing ready, yet an interstitial is expected to be loaded
        // afterwards.
        activity.showAdInterstitial();
        activity.showAdInterstitial();
        assertTrue(activity.isAdInterstitialLoaded());
    }
}
