/*
 * Callback through which a config fetch delivers its text or its failure.
 */
package com.obtabex.networks;

public interface ConfigListener {

    void onConfigLoaded(String config);

    void onConfigFailed();
}
