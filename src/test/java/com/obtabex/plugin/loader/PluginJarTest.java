/*
 * Tests PluginJar.loadJars against an ObtabexService serving a temporary folder. The app folder
 * already holds one jar, the service has another and lacks a third, and the listener is expected
 * never to be called.
 */
package com.obtabex.plugin.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obtabex.service.ObtabexService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginJarTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void fetchesMissingJarsOnlyAndAnnouncesNoneThatFailToLoad() throws Exception {
        File sdks = data.newFolder("sdks");
        // The service's Kept.jar says "served" but the local one says "kept", so the last checks
        // show the local file was not downloaded again.
        Files.writeString(new File(sdks, "Kept.jar").toPath(), "served");
        Files.writeString(new File(sdks, "Fetched.jar").toPath(), "fetched");
        ObtabexService service = new ObtabexService(0, data.getRoot());
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getDir("com_obtabex_sdks", Context.MODE_PRIVATE);
        Files.writeString(new File(dir, "Kept.jar").toPath(), "kept");
        final ArrayList announced = new ArrayList();
        PluginJar.loadListener = new JarLoadListener() {
            public void onJarLoaded(PluginJar jar) {
                announced.add(jar);
            }
        };

        PluginJar.loadJars(context, new ArrayList(Arrays.asList(new PluginJar("Kept.jar"), new PluginJar("Missing.jar"),
                new PluginJar("Fetched.jar"))), "com_obtabex_sdks",
                "http://localhost:" + service.getPort() + "/obtabex/sdks/load.php?file=");
        File fetched = new File(dir, "Fetched.jar");
        // fetch renames its .part file only when the download ends, so Fetched.jar appearing means
        // it is complete.
        for (int i = 0; i < 1000 && !fetched.exists(); i++) {
            Thread.sleep(10);
        }
        // Fetched.jar is last in the list; this pause lets the worker reach its load attempt
        // before idle runs any posted callbacks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        service.stop();

        assertEquals("fetched", Files.readString(fetched.toPath()));
        assertEquals("kept", Files.readString(new File(dir, "Kept.jar").toPath()));
        // The failing answer throws in fetch before the .part file is created, so nothing is left
        // for Missing.jar.
        assertFalse(new File(dir, "Missing.jar").exists());
        // the JVM has no dex class loader, so no jar loads
        assertEquals(0, announced.size());
    }
}
