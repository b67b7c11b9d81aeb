/*
 * Robolectric tests of how AdapterManager picks adapters. Each case builds configs with the
 * helper, initializes a manager with no listener and checks which config's adapter obtainAdapter
 * returns. They rely on the manager storing the adapter it makes in the config's adapter field.
 */
package com.obtabex.networks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdapterManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static AdapterConfig config(String name, String appId, int weight) {
        AdapterConfig config = new AdapterConfig();
        config.name = name;
        config.appId = appId;
        config.weight = weight;
        return config;
    }

    @Test
    public void rateModelZeroTakesAdaptersInTurnHigherPriorityFirstIgnoringMissingClasses() {
        AdapterConfig low = config("ObtabexAdapter", "low", 10);
        AdapterConfig high = config("ObtabexAdapter", "high", 90);
        AdapterManager manager = new AdapterManager();
        manager.initialize(activity, null, false, 0,
                new ArrayList(Arrays.asList(low, config("AdmobAdapter", "admob", 95), high)));

        assertSame(manager.obtainAdapter(0, activity), high.adapter);
        assertSame(manager.obtainAdapter(0, activity), low.adapter);
        assertSame(manager.obtainAdapter(0, activity), high.adapter);
        // The first type 1 request is expected to get high, the top entry, regardless of where the
        // banner turn stands.
        assertSame(manager.obtainAdapter(1, activity), high.adapter);
    }

    @Test
    public void otherRateModelPicksByWeightNeverWeightZero() {
        AdapterConfig zero = config("ObtabexAdapter", "zero", 0);
        AdapterConfig five = config("ObtabexAdapter", "five", 5);
        AdapterManager manager = new AdapterManager();
        manager.initialize(activity, null, false, 1, new ArrayList(Arrays.asList(five, zero)));

        // With weights 5 and 0, all fifty picks are expected to be five; adapters are made on
        // first pick, so zero.adapter stays null.
        for (int i = 0; i < 50; i++) {
            manager.obtainAdapter(1, activity);
        }
        assertNotNull(five.adapter);
        assertNull(zero.adapter);
    }

    @Test
    public void adapterThatCannotBeInstantiatedGivesNoAdapter() {
        AdapterManager manager = new AdapterManager();
        manager.initialize(activity, null, false, 0,
                new ArrayList(Arrays.asList(config("AbstractAdapter", "abstract", 50))));

        assertNull(manager.obtainAdapter(0, activity));
    }
}
