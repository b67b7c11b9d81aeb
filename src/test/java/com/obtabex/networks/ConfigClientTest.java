/*
 * Tests ConfigClient.loadConfig against an ObtabexService serving the given data folder. Each case
 * seeds the preferences with a stored config and its age, then starts a load and waits for the
 * listener.
 */
package com.obtabex.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.obtabex.service.ObtabexService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConfigClientTest {

    private ObtabexService service;
    private Activity activity;
    private SharedPreferences preferences;
    private String loaded;

    private final ConfigListener listener = new ConfigListener() {
        public void onConfigLoaded(String config) {
            loaded = config;
        }

        public void onConfigFailed() {
            loaded = "failed";
        }
    };

    @Before
    public void setUp() throws Exception {
        service = new ObtabexService(0, new File("stubs/obtabex-service/data"));
        // ServerConfig.getBaseUrl reads this property, so the client talks to the port the service
        // actually got.
        System.setProperty("obtabex.server", "http://localhost:" + service.getPort() + "/");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        preferences = activity.getSharedPreferences("jXVBs2azWVZRAf", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private void load(String appId, String stored, long ageMillis) throws InterruptedException {
        preferences.edit().putString("content", stored)
                .putLong("upgradetime", System.currentTimeMillis() - ageMillis).commit();
        loaded = null;
        ConfigClient.loadConfig(activity, appId, listener, true);
        for (int i = 0; i < 1000 && loaded == null; i++) {
            Thread.sleep(10);
            // Runs the main looper's queued messages, where ConfigResponseHandler delivers, for up
            // to 1000 rounds of 10 ms.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void storedCopyUnderADayOldIsUsedAndAnOlderOneFetchedAgain() throws Exception {
        load("OBTABEX_APP_ID", "{stored}", 3600 * 1000);
        assertEquals("{stored}", loaded);

        // 25 hours, 90,000,000 ms, is past a day, so this load is expected to go to the service.
        load("OBTABEX_APP_ID", "{stored}", 25 * 3600 * 1000);
        String fetched = loaded;
        assertTrue(fetched.contains("ObtabexAdapter"));
        loaded = null;
        // No waiting here: the fresh copy just stored is expected to be delivered before
        // loadConfig returns.
        ConfigClient.loadConfig(activity, "OBTABEX_APP_ID", listener, true);
        assertEquals(fetched, loaded);
    }

    @Test
    public void failedRequestFallsBackToStoredCopyElseFails() throws Exception {
        load("NO_SUCH_APP", "{stored}", 25 * 3600 * 1000);
        assertEquals("{stored}", loaded);

        // A fresh but empty copy is expected to lead to a fetch, which fails, and
        // ConfigResponseHandler then reports failure since its stored copy is empty.
        load("NO_SUCH_APP", "", 0);
        assertEquals("failed", loaded);
    }
}
