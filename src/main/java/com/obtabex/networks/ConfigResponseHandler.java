/*
 * Receives HttpHelper's result. A SUCCESS body is saved under "content", with the current time as
 * "upgradetime", and then delivered. Any other result delivers the stored copy given at
 * construction, and an empty stored copy means onConfigFailed.
 */
package com.obtabex.networks;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtabex.sdk.net.HttpHelper;

/**
 * Stores the config that the service answers and passes it on; on a failure passes on the stored copy.
 */
class ConfigResponseHandler extends Handler {

    private SharedPreferences preferences;
    private ConfigListener listener;
    private String storedConfig;

    ConfigResponseHandler(SharedPreferences preferences, ConfigListener listener, String storedConfig) {
        // Bound to the main looper, so the listener runs on the UI thread even though the message
        // comes from HttpHelper's worker thread.
        super(Looper.getMainLooper());
        this.preferences = preferences;
        this.listener = listener;
        this.storedConfig = storedConfig;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == HttpHelper.SUCCESS) {
            String content = (String) msg.obj;
            preferences.edit().putString("content", content)
                    .putLong("upgradetime", System.currentTimeMillis()).apply();
            listener.onConfigLoaded(content);
        } else if (!storedConfig.equals("")) {
            listener.onConfigLoaded(storedConfig);
        } else {
            listener.onConfigFailed();
        }
    }
}
