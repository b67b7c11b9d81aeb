/*
 * PluginJar.loadJars calls this on the UI thread for each jar it added.
 */
package com.obtabex.plugin.loader;

public interface JarLoadListener {

    void onJarLoaded(PluginJar jar);
}
