/*
 * Stand-in for the adapter of the Obtabex ad network, an ad service that is not rebuilt here.
 * Its banner is a plain solid bar with a word on it, its interstitial a plain full-screen panel
 * with a Close button; each "loads" at once and reports its events as a network's adapter does.
 */
package com.obtabex.networks.adapters;

import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtabex.networks.core.BannerPlatformAdapter;
import com.obtabex.networks.core.IInterstitialPlatform;

/**
 * Offers one banner size, 320×50 under key 0, and builds its banner and interstitial from plain
 * views that report "loaded" at once without any request. Banner events carry type 0 and
 * interstitial events type 1. showInterstitial does nothing until loadInterstitial sets the ready
 * flag, and each show clears it.
 */
public class ObtabexAdapter extends BannerPlatformAdapter implements IInterstitialPlatform {

    private boolean interstitialReady = false;

    public static boolean isSDKAvailable() {
        return true;
    }

    @Override
    protected void initBannerSize() {
        this.bannerSizesPoint.put(Integer.valueOf(0), new Point(320, 50));
    }

    @Override
    protected boolean initBanner(int sizeType) {
        if (this.bannerView == null) {
            TextView banner = new TextView(this.contextActivity);
            banner.setText("Obtabex Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setBackgroundColor(Color.rgb(25, 118, 210));
            banner.setTextColor(Color.WHITE);
            banner.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onAdEvent("clicked", 0, null);
                }
            });
            this.bannerView = banner;
        }
        this.lastBannerSizeType = sizeType;
        return true;
    }

    @Override
    protected void requestBannerAD(int sizeType) {
        onAdEvent("loaded", 0, Integer.valueOf(sizeType));
    }

    public void loadInterstitial() {
        this.interstitialReady = true;
        onAdEvent("loaded", 1, null);
    }

    public boolean isInterstitialReady() {
        return this.interstitialReady;
    }

    public void showInterstitial() {
        if (!this.interstitialReady) {
            return;
        }
        this.interstitialReady = false;
        final FrameLayout panel = new FrameLayout(this.contextActivity);
        panel.setBackgroundColor(Color.rgb(33, 33, 33));
        TextView text = new TextView(this.contextActivity);
        text.setText("Obtabex Interstitial");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAdEvent("clicked", 1, null);
            }
        });
        panel.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(this.contextActivity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ViewGroup) panel.getParent()).removeView(panel);
                onAdEvent("closed", 1, null);
            }
        });
        panel.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        this.contextActivity.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        onAdEvent("opened", 1, null);
    }
}
