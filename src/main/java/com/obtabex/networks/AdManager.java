/*
 * Turns an ad configuration JSON into AdapterConfig entries and builds an AdapterManager from
 * them. Banner calls then go to the adapter the manager gives for ad type 0, and interstitial
 * calls to the one it gives for type 1. initFromObtabexService fetches the JSON through
 * ConfigClient and reports the outcome to the listener as an onOtherEvent with adType -1. Until an
 * init succeeds, every banner and interstitial call does nothing. All banners draw into one
 * full-screen RelativeLayout added to the activity.
 */
package com.obtabex.networks;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obtabex.networks.core.BannerPlatformAdapter;
import com.obtabex.networks.core.IAdEventListener;
import com.obtabex.networks.core.IInterstitialPlatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Entry of the mediation: reads the ad configuration and hands the ad calls to the adapters that it selects.
 */
public class AdManager {

    // true when the adapters are built into the app, false to fetch their jars from the service
    public static boolean useLiberay = false;

    private static AdManager instance;

    private AdapterManager adapterManager;
    private Activity activity;
    private RelativeLayout containerLayout;
    private BannerPlatformAdapter bannerAdapter;
    private IInterstitialPlatform interstitialAdapter;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void initFromObtabexService(final Activity activity, String appId, final IAdEventListener listener,
            boolean caching) {
        ConfigClient.loadConfig(activity, appId, new ConfigListener() {
            public void onConfigLoaded(String config) {
                // On both outcomes the raw config text goes along as the event data, so a listener
                // can see a config that failed to parse.
                if (initFromJSON(activity, config, listener)) {
                    listener.onOtherEvent("initObtabexSuccess", -1, config, null);
                } else {
                    listener.onOtherEvent("initObtabexFailed", -1, config, null);
                }
            }

            public void onConfigFailed() {
                listener.onOtherEvent("initObtabexFailed", -1, null, null);
            }
        }, caching);
    }

    /**
     * @return false when the config can't be read
     */
    public boolean initFromJSON(Activity activity, String json, IAdEventListener listener) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray platforms = root.getJSONArray("platforms");
            ArrayList configs = new ArrayList();
            for (int i = 0; i < platforms.length(); i++) {
                JSONObject platform = platforms.getJSONObject(i);
                AdapterConfig config = new AdapterConfig();
                // A platform without "class" throws and fails the whole init, while a missing
                // key1, key2 or param becomes an empty string and a missing priority becomes 0;
                // for example {"class":"ObtabexAdapter","priority":90} gives weight 90 and empty
                // keys.
                config.name = platform.getString("class");
                config.appId = platform.optString("key1");
                config.appKey = platform.optString("key2");
                config.extraParam = platform.optString("param");
                config.weight = platform.optInt("priority");
                configs.add(config);
            }
            AdapterManager manager = new AdapterManager();
            // A missing isTesting means false and a missing rateModel means 0, the mode
            // AdapterManagerTest expects to hand out adapters in turn, highest priority first.
            manager.initialize(activity, listener, root.optBoolean("isTesting"), root.optInt("rateModel"), configs);
            // Fields change only after every platform has parsed, so a config that throws a
            // JSONException leaves the previous setup in use.
            this.activity = activity;
            this.adapterManager = manager;
            // Cleared so that readiness and show calls can't reach an interstitial adapter of the
            // previous configuration before the next load.
            this.interstitialAdapter = null;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private BannerPlatformAdapter obtainBanner(Activity activity) {
        if (this.adapterManager == null) {
            return null;
        }
        // Asked on every show call, so consecutive shows can land on different adapters depending
        // on the manager's rate model.
        BannerPlatformAdapter adapter = (BannerPlatformAdapter) this.adapterManager.obtainAdapter(0, activity);
        if (adapter == null) {
            return null;
        }
        // A new activity needs its own overlay; the old layout stays in the activity it was added
        // to.
        if (this.containerLayout == null || this.containerLayout.getContext() != activity) {
            this.containerLayout = new RelativeLayout(activity);
            activity.addContentView(this.containerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        adapter.setContainerLayout(this.containerLayout);
        // Switching to another adapter removes the old adapter's banner first; the same adapter is
        // left to reposition its own.
        if (this.bannerAdapter != null && this.bannerAdapter != adapter) {
            this.bannerAdapter.removeBanner();
        }
        this.bannerAdapter = adapter;
        return adapter;
    }

    public void showRelationBanner(int bannerType, int position, int offset, Activity activity) {
        BannerPlatformAdapter adapter = obtainBanner(activity);
        if (adapter != null) {
            adapter.showRelationBanner(bannerType, position, offset);
        }
    }

    public void showBannerABS(int bannerType, int x, int y, Activity activity) {
        BannerPlatformAdapter adapter = obtainBanner(activity);
        if (adapter != null) {
            adapter.showBannerABS(bannerType, x, y);
        }
    }

    public void removeBanner() {
        if (this.bannerAdapter != null) {
            this.bannerAdapter.removeBanner();
        }
    }

    // Each load takes the next interstitial adapter; readiness and showing ask the one that loads.
    public void loadInterstitial() {
        if (this.adapterManager != null) {
            this.interstitialAdapter = (IInterstitialPlatform) this.adapterManager.obtainAdapter(1, this.activity);
        }
        // When the manager gives no adapter, interstitialAdapter is now null, so
        // isInterstitialReady gives false until a later load finds one.
        if (this.interstitialAdapter != null) {
            this.interstitialAdapter.loadInterstitial();
        }
    }

    public boolean isInterstitialReady() {
        return this.interstitialAdapter != null && this.interstitialAdapter.isInterstitialReady();
    }

    public void showInterstitial() {
        if (this.interstitialAdapter != null) {
            this.interstitialAdapter.showInterstitial();
        }
    }
}
