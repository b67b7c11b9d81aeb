/*
 * Base class for network adapters. initPlatform stores the activity and the id, key and extra
 * parameter, and setListener attaches the event sink. Subclasses then call onAdEvent with a state
 * word.
 */
package com.obtabex.networks.core;

import android.app.Activity;

import com.obtabex.networks.ConfigClient;

public abstract class PlatformAdapter {

    public boolean isTesting = false;
    protected Activity contextActivity;
    protected String appId;
    protected String appKey;
    protected String extraParam;
    private IAdEventListener listener;

    public void initPlatform(Activity activity, String appId, String appKey, String extraParam) {
        this.contextActivity = activity;
        this.appId = appId;
        this.appKey = appKey;
        this.extraParam = extraParam;
    }

    public void setListener(IAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces only the activity; the keys set by initPlatform stay.
     */
    public void setContext(Activity activity) {
        this.contextActivity = activity;
    }

    /**
     * Reports an ad event (loaded, failed, opened, closed or clicked) to the service and hands it on to the listener.
     */
    protected void onAdEvent(String state, int adType, Object data) {
        // Reporting comes before the null check, so events reach the service even when no listener
        // is attached; a state other than the five below is reported but passed to no listener
        // method.
        ConfigClient.report(getClass().getName(), adType, state);
        if (this.listener == null) {
            return;
        }
        if ("loaded".equals(state)) {
            this.listener.onLoadedSuccess(adType, data, this);
        } else if ("failed".equals(state)) {
            this.listener.onLoadedFail(adType, data, this);
        } else if ("opened".equals(state)) {
            this.listener.onAdOpened(adType, data, this);
        } else if ("closed".equals(state)) {
            this.listener.onAdClosed(adType, data, this);
        } else if ("clicked".equals(state)) {
            this.listener.onAdClicked(adType, data, this);
        }
    }
}
