/*
 * Runs a typical sequence of the activity's public ad calls and prints after each one the three
 * status flags and where the banner and interstitial stand. It asserts nothing, so only an
 * exception fails it.
 */
package org.cysario.QtAdMob;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Plays the Qt side's part: calls the activity's public methods as the C++ side does through JNI.
 * Run with the Obtabex service stand-in up (README): mvn -q test -Dtest=QtAdMobExample
 */
@RunWith(RobolectricTestRunner.class)
public class QtAdMobExample {

    private QtAdMobActivity activity;

    /**
     * Views are found by the texts they carry; a hidden banner stays in the window, so after
     * hideBanner its placement is still printed.
     */
    private void say(String call) {
        ArrayList<View> banners = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(banners, "Obtabex Ad", View.FIND_VIEWS_WITH_TEXT);
        ArrayList<View> interstitials = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(interstitials, "Obtabex Interstitial",
                View.FIND_VIEWS_WITH_TEXT);
        System.out.println(call + " -> isAdInitialed " + activity.isAdInitialed() + ", isBannerReady "
                + activity.isBannerReady() + ", isAdInterstitialLoaded " + activity.isAdInterstitialLoaded()
                + ", banner " + (banners.isEmpty() ? "not shown" : placement(banners.get(0)))
                + ", interstitial " + (interstitials.isEmpty() ? "not shown" : "shown"));
    }

    private static String placement(View banner) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        String rules = "";
        // Lists the indices of the RelativeLayout verbs that hold a value, e.g. "rules 12 14" for
        // ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL.
        for (int verb = 0; verb < params.getRules().length; verb++) {
            rules += params.getRule(verb) != 0 ? " " + verb : "";
        }
        return params.width + "x" + params.height + " px, margins left " + params.leftMargin + " top "
                + params.topMargin + " bottom " + params.bottomMargin + ", rules" + rules;
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(QtAdMobActivity.class).setup().get();
        activity.initAd();
        // Unlike QtAdMobActivityTest's idleUntil, a timeout here doesn't fail; the first line then
        // shows isAdInitialed false.
        for (int i = 0; i < 1000 && !activity.isAdInitialed(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        say("initAd()");
        activity.showRelationBanner(0, 2, 20);
        say("showRelationBanner(0, 2, 20)");
        // Given in pixels, these print as left 30 and top 40, as QtAdMobActivityTest expects.
        activity.showAbsoluteBanner(0, 30, 40);
        say("showAbsoluteBanner(0, 30, 40)");
        activity.loadAdInterstitial();
        say("loadAdInterstitial()");
        activity.showAdInterstitial();
        say("showAdInterstitial()");
        // The interstitial was never closed, so it is still printed as shown after this.
        activity.hideBanner();
        say("hideBanner()");
    }
}
