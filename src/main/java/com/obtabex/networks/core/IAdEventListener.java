/*
 * Receives each adapter's ad events with the ad type, data and adapter; onOtherEvent carries named
 * events such as AdManager's init outcome, with adType -1.
 */
package com.obtabex.networks.core;

public interface IAdEventListener {

    void onLoadedSuccess(int adType, Object data, PlatformAdapter adapter);

    void onLoadedFail(int adType, Object data, PlatformAdapter adapter);

    void onAdOpened(int adType, Object data, PlatformAdapter adapter);

    void onAdClosed(int adType, Object data, PlatformAdapter adapter);

    void onAdClicked(int adType, Object data, PlatformAdapter adapter);

    void onOtherEvent(String eventName, int adType, Object data, PlatformAdapter adapter);
}
