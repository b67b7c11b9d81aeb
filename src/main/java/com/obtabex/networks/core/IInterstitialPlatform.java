/*
 * Interstitial calls; AdManager sends all three to the adapter chosen at load.
 */
package com.obtabex.networks.core;

public interface IInterstitialPlatform {

    void loadInterstitial();

    boolean isInterstitialReady();

    void showInterstitial();
}
