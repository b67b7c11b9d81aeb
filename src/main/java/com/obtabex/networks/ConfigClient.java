/*
 * Gets the app's ad configuration from the server, or from a copy in SharedPreferences that is
 * less than one day old, and sends ad event reports. loadConfig records the app id in static state
 * that report depends on, so report sends nothing until loadConfig has run with a non-null id.
 */
package com.obtabex.networks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.obtabex.sdk.core.SdkInfo;
import com.obtabex.sdk.core.ServerConfig;
import com.obtabex.sdk.net.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ConfigClient {

    private static String configPath = "obtabex/api/config.php";
    private static String reportPath = "obtabex/api/report.php";

    /**
     * Loads the app's ad configuration. With caching on, a stored copy younger than
     * one day is used instead of a request to the server.
     */
    public static void loadConfig(final Activity activity, final String appid, final ConfigListener listener, final boolean caching) {

        // Set even when appid is null, which turns reporting off.
        ConfigClient.appId = appid;

        if (appid != null) {
            final SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("jXVBs2azWVZRAf",
                    Context.MODE_PRIVATE);
            String storedConfig = preferences.getString("content", "");
            long uptime = preferences.getLong("upgradetime", 0);
            long now = System.currentTimeMillis();

            // 3600 * 24 * 1000 = 86,400,000 ms, one day. An empty stored copy or caching turned
            // off always triggers a server request.
            if (caching && !storedConfig.equals("") && now - uptime < 3600 * 24 * 1000) {
                listener.onConfigLoaded(storedConfig);
            } else {
                try {
                    String config_url = configPath + "?act=load&appid=" + appid + "&v="
                            + URLEncoder.encode(SdkInfo.version, "UTF-8");
                    // The response handler receives the preferences and the previous stored copy
                    // along with the listener.
                    HttpHelper.request(ServerConfig.getBaseUrl() + config_url, new ConfigResponseHandler(
                            preferences, listener, storedConfig));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private static String appId;

    public static void report(String adapterName, int adType, String state) {
        if (appId != null) {
            // replaceAll treats the prefix as a regular expression, where each dot matches any
            // character.
            String report_data = "act=record&adapter=" + adapterName.replaceAll("com.obtabex.networks.adapters.", "")
                    + "&adtype=" + adType + "&e=" + state + "&t=" + System.currentTimeMillis() + "&appid=" + appId;
            // The whole query is encoded into one param value; no response handler is passed.
            report_data = "?param=" + HttpHelper.encodeParam(report_data);

            HttpHelper.request(ServerConfig.getBaseUrl() + reportPath + report_data, (Handler) null);
        }
    }

}
