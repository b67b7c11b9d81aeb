/*
 * Chooses which ad network adapter serves each ad request. initialize stores the settings, can
 * start downloading adapter jars, and registers each config whose adapter class loads and whose
 * isSDKAvailable returns true. Registration puts the config into per-type lists for banner,
 * interstitial, app wall and video, and adds its weight to running totals; onJarLoaded registers
 * configs again as their jars arrive. obtainAdapter moves the per-type index, either round-robin
 * or by weighted random draw depending on selectMode, and returns a cached or newly built adapter
 * for the chosen config. initialize has to run before obtainAdapter, because both share the lists,
 * weight sums and indices.
 */
package com.obtabex.networks;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.obtabex.networks.core.IAdEventListener;
import com.obtabex.networks.core.IAppWallPlatform;
import com.obtabex.networks.core.IBannerPlatform;
import com.obtabex.networks.core.IInterstitialPlatform;
import com.obtabex.networks.core.IVideoPlatform;
import com.obtabex.networks.core.PlatformAdapter;
import com.obtabex.plugin.loader.JarLoadListener;
import com.obtabex.plugin.loader.PluginJar;
import com.obtabex.sdk.core.SdkInfo;
import com.obtabex.sdk.core.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

class AdapterManager implements JarLoadListener {

    /**
     * The config name is appended to this prefix to form the adapter class name, both when probing
     * supported types and when creating an instance.
     */
    private static String adapterPackage = "com.obtabex.networks.adapters.";
    /**
     * The list handed to initialize; onJarLoaded searches it to find the configs that match a
     * loaded jar.
     */
    private ArrayList adapterConfigs;
    private IAdEventListener adEventListener;
    public boolean isTesting = false;
    // 0 cycles through the adapters in turn, any other value picks one by weight
    private int selectMode = 0;

    // Ad types: 0 banner, 1 interstitial, 2 app wall, 3 video
    private ArrayList bannerAdapters = new ArrayList();
    private ArrayList appWallAdapters = new ArrayList();
    private ArrayList interstitialAdapters = new ArrayList();
    private ArrayList videoAdapters = new ArrayList();
    /**
     * Each sum is the total weight of the configs in the matching list, and is the range for the
     * weighted random draw.
     */
    private int bannerWeightSum = 0;
    private int videoWeightSum = 0;
    private int appWallWeightSum = 0;
    private int interstitialWeightSum = 0;
    /**
     * -1 means nothing has been picked yet, so the first round-robin step lands on index 0.
     */
    private int videoIndex = -1;
    private int appWallIndex = -1;
    private int interstitialIndex = -1;
    private int bannerIndex = -1;

    /**
     * Reads the Play services version integer from the app manifest meta-data. Bundle.getInt gives
     * 0 for a missing key, and missing meta-data or package name also end in 0; the value is sent
     * as the gps parameter when jars are loaded.
     */
    private static int getGmsVersion(Activity activity) {

        try {
            Bundle app_metas = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA).metaData;
            if (app_metas != null) {
                Integer v = app_metas.getInt("com.google.android.gms.version");
                if (v != null) {
                    return v;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return 0;
    }

    /**
     * Each adapter owns a slice of [0, totalWeight) as wide as its weight. Example: A weight 5 at
     * index 0, B weight 3 at index 1, total 8. Walking from the end, B covers [0,3) and A covers
     * [3,8), so a draw of 4.2 returns index 0.
     */
    private static int pickWeightedIndex(ArrayList adapters, int totalWeight) {
        float random = (float) (Math.random() * totalWeight);
        int sum = 0;
        for (int index = adapters.size() - 1; index >= 0; index--) {
            sum = sum + ((AdapterConfig) adapters.get(index)).weight;
            if (random < sum) {
                return index;
            }
        }
        // Reached only when the draw is not below the summed weights, for example when the list
        // weights add up to less than totalWeight; the first entry is then used.
        return 0;
    }

    /**
     * The adapter is built once per config and cached on config.adapter; later calls reuse it.
     */
    private PlatformAdapter createAdapter(AdapterConfig config, Activity activity) {

        if (config.adapter == null) {
            PlatformAdapter adp = null;
            try {
                // Reflection needs the class to be present and to have a public no-argument
                // constructor.
                Class adapterClass = Class.forName(adapterPackage + config.name);

                adp = (PlatformAdapter) adapterClass.newInstance();
                adp.isTesting = this.isTesting;
                adp.initPlatform(activity, config.appId, config.appKey, config.extraParam);
                adp.setListener(adEventListener);

            } catch (Exception e) {
                e.printStackTrace();
                adp = null;
            }

            config.adapter = adp;
        }

        if (config.adapter == null) {
            return null;
        }
        // The context is set on every call because a cached adapter can outlive the activity it
        // was first built with.
        config.adapter.setContext(activity);

        return config.adapter;
    }

    /**
     * asSubclass throws ClassCastException when the class does not implement the interface, so
     * each block adds its type code only on success. A class that implements banner and video
     * yields [0, 3].
     */
    private static ArrayList detectSupportedTypes(Class adapterClass) {

        ArrayList types = new ArrayList();
        try {

            adapterClass.asSubclass(IBannerPlatform.class);
            types.add(Integer.valueOf(0));

        } catch (ClassCastException ex) {
        }

        try {

            adapterClass.asSubclass(IInterstitialPlatform.class);
            types.add(Integer.valueOf(1));

        } catch (ClassCastException ex) {
        }

        try {

            adapterClass.asSubclass(IVideoPlatform.class);
            types.add(Integer.valueOf(3));

        } catch (ClassCastException ex) {

        }

        try {

            adapterClass.asSubclass(IAppWallPlatform.class);
            types.add(Integer.valueOf(2));

        } catch (ClassCastException ex) {
        }

        return types;
    }

    /**
     * Only "ObtabexAdapter" is skipped; every other config asks for a jar named after the config.
     */
    private void loadAdapterJars(ArrayList configs, Activity ctx) {

        ArrayList list = new ArrayList();
        for (AdapterConfig config : (ArrayList<AdapterConfig>) configs) {

            if (!"ObtabexAdapter".equals(config.name)) {
                list.add(new PluginJar(config.name + ".jar"));
            }
        }
        if (list.size() > 0) {
            int gmsv = getGmsVersion(ctx);
            try {
                // The listener is set before loading starts so that onJarLoaded callbacks reach
                // this manager.
                PluginJar.loadListener = this;
                // The download URL carries the Play services version, the OS and the URL-encoded
                // SDK version, and ends in an open file= parameter.
                PluginJar.loadJars(ctx, list, "com_obtabex_sdks", ServerConfig.getBaseUrl()
                        + "obtabex/sdks/load.php?gps=" + gmsv + "&os=and&v="
                        + URLEncoder.encode(SdkInfo.version, "UTF-8") + "&file=");
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Returns true only when the Play services ad view class can be loaded.
     */
    private static boolean isAdMobAvailable() {
        try {
            Class.forName("com.google.android.gms.ads.AdView");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    private int[] getAdapterTypes(String adapterName) {
		
        ArrayList types = null;
        try {
            // Passing false loads the class without running its static initializers, so probing
            // does not start the network SDK.
            Class adapterClass = Class.forName(adapterPackage + adapterName, false,
                    AdapterManager.class.getClassLoader());
            try {
                // isSDKAvailable is called through reflection as a static method. Any failure,
                // including a missing method, leaves types null, and the adapter is then ignored.
                if ((Boolean) adapterClass.getMethod("isSDKAvailable").invoke(adapterClass)) {
                    types = detectSupportedTypes(adapterClass);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            Log.d(AdapterManager.class.getName(), e.getMessage() + " is not found");
        }

        // Unboxes the Integer list into an int[] in the same order that detectSupportedTypes
        // produced.
        if (types != null) {
			
            int i = 0;
            int[] typeArray = new int[types.size()];

            while (i < typeArray.length) {
				
                typeArray[i] = ((Integer) types.get(i)).intValue();
                i++;
            }
			
            return typeArray;
        }

        Log.d(AdapterManager.class.getName(), adapterName + " is not supported and is ignored");

        return null;
    }

    /**
     * A config that supports several types goes into each matching list, and its weight is added
     * to each of those sums.
     */
    private void registerAdapter(AdapterConfig config) {

        int[] types = getAdapterTypes(config.name);
        if (types == null) {
            return;
        }

        for (int i = 0; i < types.length; i++) {

            int type = types[i];

            if (type == 2) {

                this.appWallAdapters.add(config);
                this.appWallWeightSum = (this.appWallWeightSum + config.weight);
            }

            if (type == 0) {

                this.bannerAdapters.add(config);
                this.bannerWeightSum = (this.bannerWeightSum + config.weight);
            }

            if (type == 1) {

                this.interstitialAdapters.add(config);
                this.interstitialWeightSum = (this.interstitialWeightSum + config.weight);
            }

            if (type == 3) {
                this.videoAdapters.add(config);
                this.videoWeightSum = (this.videoWeightSum + config.weight);
            }

        }
    }

    /**
     * Only the index for the given type moves; an empty list leaves it unchanged.
     */
    private void advanceIndex(int adType) {

        if (adType == 2) {

            if ((this.appWallAdapters != null) && (this.appWallAdapters.size() > 0)) {

                // Round-robin over 3 adapters visits indices 0, 1, 2, 0, and so on.
                if (this.selectMode == 0) {

                    if (this.appWallIndex < 0) {
                        this.appWallIndex = 0;
                    } else {
                        this.appWallIndex = ((this.appWallIndex + 1) % this.appWallAdapters.size());
                    }

                } else {
                    // Any nonzero selectMode picks an index independently on each call, with odds
                    // proportional to weight.
                    this.appWallIndex = pickWeightedIndex(this.appWallAdapters, this.appWallWeightSum);
                }

            }

        } else if (adType == 0) {
			
            if ((this.bannerAdapters != null) && (this.bannerAdapters.size() > 0)) {

                if (this.selectMode == 0) {

                    if (this.bannerIndex < 0) {
                        this.bannerIndex = 0;
                    } else {
                        this.bannerIndex = ((this.bannerIndex + 1) % this.bannerAdapters.size());
                    }

                } else {
                    this.bannerIndex = pickWeightedIndex(this.bannerAdapters, this.bannerWeightSum);
                }

            }

        } else if (adType == 1) {

            if ((this.interstitialAdapters != null) && (this.interstitialAdapters.size() > 0)) {

                if (this.selectMode == 0) {

                    if (this.interstitialIndex < 0) {
                        this.interstitialIndex = 0;
                    } else {
                        this.interstitialIndex = ((this.interstitialIndex + 1) % this.interstitialAdapters.size());
                    }

                } else {
                    this.interstitialIndex = pickWeightedIndex(this.interstitialAdapters, this.interstitialWeightSum);
                }

            }

        } else if (adType == 3) {

            if ((this.videoAdapters != null) && (this.videoAdapters.size() > 0)) {

                if (this.selectMode == 0) {

                    if (this.videoIndex < 0) {
                        this.videoIndex = 0;
                    } else {
                        this.videoIndex = ((this.videoIndex + 1) % this.videoAdapters.size());
                    }

                } else {
                    this.videoIndex = pickWeightedIndex(this.videoAdapters, this.videoWeightSum);
                }

            }

        }

    }

    /**
     * A config is registered once the jar whose base name equals the config name has loaded and
     * its classes can be found.
     */
    @Override
    public final void onJarLoaded(PluginJar jar) {

        for (AdapterConfig config : (ArrayList<AdapterConfig>) this.adapterConfigs) {

            if (config.name.equals(jar.getBaseName())) {
                this.registerAdapter(config);
            }
        }

    }

    /**
     * The index is moved before it is read, so the first call returns the entry at index 0.
     * Returns null when no adapter is registered for the type or creation fails.
     */
    public final PlatformAdapter obtainAdapter(int adType, Activity activity) {
        advanceIndex(adType);

        AdapterConfig config = null;

        if (adType == 2) {

            if (this.appWallAdapters.size() <= 0) {
                return null;
            }

            config = ((AdapterConfig) this.appWallAdapters.get(this.appWallIndex));

        } else if (adType == 0) {

            if (this.bannerAdapters.size() <= 0) {
                return null;
            }

            config = ((AdapterConfig) this.bannerAdapters.get(this.bannerIndex));

        } else if (adType == 1) {

            if (this.interstitialAdapters.size() <= 0) {
                return null;
            }

            config = ((AdapterConfig) this.interstitialAdapters.get(this.interstitialIndex));

        } else if (adType == 3) {
            if (this.videoAdapters.size() <= 0) {
                return null;
            }

            config = ((AdapterConfig) this.videoAdapters.get(this.videoIndex));
        }

        if (isTesting) {
            Log.d(AdapterManager.class.getName(), "obtain  Adapter " + config.name + " for type " + adType);
        }

        return createAdapter(config, activity);
    }

    public final void initialize(Activity activity, IAdEventListener listener, boolean isTesting,
            int selectMode, ArrayList configs) {

        // The settings are stored before the null check. With null configs they are still kept,
        // the lists stay empty, and obtainAdapter returns null.
        this.selectMode = selectMode;
        this.isTesting = isTesting;
        this.adEventListener = listener;
        this.adapterConfigs = configs;
        if (configs == null) {
            return;
        }

        // Jars are downloaded only when AdManager.useLiberay is false.
        if (!AdManager.useLiberay) {
            this.loadAdapterJars(configs, activity);
        }

        for (AdapterConfig config : (ArrayList<AdapterConfig>) configs) {

            registerAdapter(config);
        }

        // Each list is reordered after registration, so the indices and the weighted draw refer to
        // the sorted order.
        Collections.sort(this.bannerAdapters, new AdapterComparator(this));

        Collections.sort(this.interstitialAdapters, new AdapterComparator(this));

        Collections.sort(this.videoAdapters, new AdapterComparator(this));

        Collections.sort(this.appWallAdapters, new AdapterComparator(this));

    }

}
