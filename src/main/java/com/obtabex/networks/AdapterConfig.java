package com.obtabex.networks;

import com.obtabex.networks.core.PlatformAdapter;

/**
 * One platform of the ad configuration, and the adapter made for it.
 */
class AdapterConfig {

    String name;
    String appId;
    String appKey;
    String extraParam;
    int weight;
    PlatformAdapter adapter;
}
