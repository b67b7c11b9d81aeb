package com.obtabex.plugin.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * An adapter's plug-in jar, kept in an app folder and added to the app's class loader.
 */
public class PluginJar {

    public static JarLoadListener loadListener;

    private String fileName;

    public PluginJar(String fileName) {
        this.fileName = fileName;
    }

    public String getBaseName() {
        return fileName.endsWith(".jar") ? fileName.substring(0, fileName.length() - 4) : fileName;
    }

    /**
     * Off the UI thread, fetches each jar missing from the folder dirName from urlPrefix + its file name, adds it
     * to the app's class loader and then tells loadListener on the UI thread.
     */
    public static void loadJars(Context context, final ArrayList jars, String dirName, final String urlPrefix) {
        final File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                for (Object item : jars) {
                    final PluginJar jar = (PluginJar) item;
                    File file = new File(dir, jar.fileName);
                    try {
                        if (!file.exists()) {
                            fetch(urlPrefix + jar.fileName, file);
                        }
                        // Android loads only read-only dex files; the app's BaseDexClassLoader takes the path
                        file.setReadOnly();
                        ClassLoader loader = PluginJar.class.getClassLoader();
                        loader.getClass().getMethod("addDexPath", String.class).invoke(loader, file.getPath());
                    } catch (Exception e) {
                        Log.e(PluginJar.class.getName(), jar.fileName + " is not loaded", e);
                        continue;
                    }
                    mainHandler.post(new Runnable() {
                        public void run() {
                            loadListener.onJarLoaded(jar);
                        }
                    });
                }
            }
        }).start();
    }

    private static void fetch(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(url + " answered " + connection.getResponseCode());
        }
        File part = new File(file.getPath() + ".part");
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(part);
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        if (!part.renameTo(file)) {
            throw new IOException("can't write " + file);
        }
    }
}
