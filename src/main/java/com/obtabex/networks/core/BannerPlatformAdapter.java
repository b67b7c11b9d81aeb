/*
 * Shared banner logic for network adapters. Subclasses fill the size maps in initBannerSize,
 * create bannerView in initBanner and load ads in requestBannerAD. This class attaches the view to
 * containerLayout and positions it. Both show methods use the same order: initBanner, attach once,
 * make visible, set layout params, then request a new ad only when the size type differs from the
 * last one shown.
 */
package com.obtabex.networks.core;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

public abstract class BannerPlatformAdapter extends PlatformAdapter implements IBannerPlatform {

    protected HashMap bannerSizeType = new HashMap();

    /**
     * Maps an Integer size type to a Point in density-independent units; getRelationParams
     * converts it to pixels.
     */
    protected HashMap bannerSizesPoint = new HashMap();
    protected View bannerView;

    /**
     * The size type last shown; a repeat show with the same value reuses the loaded ad instead of
     * requesting a new one.
     */
    protected int lastBannerSize = -1;
    protected int lastBannerSizeType = -1;

    /**
     * Has to be set before either show method runs, because the banner is added to this layout.
     */
    protected RelativeLayout containerLayout;

    public RelativeLayout getContainerLayout() {
        return this.containerLayout;
    }

    public void setContainerLayout(RelativeLayout relativeLayout) {
        this.containerLayout = relativeLayout;
    }

    protected abstract boolean initBanner(int sizeType);

    protected abstract void initBannerSize();

    protected boolean isBannerShowed() {
        return (this.bannerView != null) && (this.bannerView.getParent() != null);
    }

    protected abstract void requestBannerAD(int sizeType);

    protected RelativeLayout.LayoutParams getRelationParams(int position, int margin) {
		RelativeLayout.LayoutParams layoutParams;
		
        // When the map has no more entries than lastBannerSizeType, the banner wraps its content
        // instead of using a fixed size.
        if (this.bannerSizesPoint.size() <= this.lastBannerSizeType) {

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

        } else {

            Point point = (Point) this.bannerSizesPoint.get(Integer.valueOf(this.lastBannerSizeType));
            float density = this.contextActivity.getResources().getDisplayMetrics().density;
            // Converts to pixels, for example 320x50 at density 2.0 becomes 640x100.
            int width = (int) (point.x * density);
            int height = (int) (point.y * density);

            layoutParams = new RelativeLayout.LayoutParams(width, height);
        }

        // Positions 1-9 form a 3x3 grid: 1-3 top row, 4-6 middle row, 7-9 bottom row
        switch (position) {
            case 1:
                // addRule with one argument sets the rule to true, the same as the TRUE form used
                // in the other cases.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 2:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
            case 3:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                break;
            case 4:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            case 5:
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            case 6:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            case 7:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case 8:
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case 9:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }

        return layoutParams;
    }

    @Override
    public void initPlatform(Activity activity, String appId, String appKey, String extraParam) {

        super.initPlatform(activity, appId, appKey, extraParam);

        // Runs after the base initialisation so that subclasses can use its state while filling
        // the size maps.
        initBannerSize();
    }

    @Override
    public void removeBanner() {
        // The view is only hidden and stays attached, so isBannerShowed stays true and the next
        // show does not add it again.
        this.bannerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showBannerABS(int sizeType, int x, int y) {

        if (initBanner(sizeType)) {

            if (!isBannerShowed()) {
                getContainerLayout().addView(this.bannerView);
            }

            this.bannerView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = getRelationParams(1, 0);
            layoutParams.setMargins(x, y, 0, 0);
            this.bannerView.setLayoutParams(layoutParams);

            // A new ad is requested only when the size changes, so repeated calls with the same
            // size just move or reveal the banner.
            if (this.lastBannerSize != sizeType) {
                requestBannerAD(sizeType);
            }

            this.lastBannerSize = sizeType;
        }

    }

    @Override
    public void showRelationBanner(int sizeType, int position, int margin) {
        if (initBanner(sizeType)) {

            if (!isBannerShowed()) {
                getContainerLayout().addView(this.bannerView);
            }

            this.bannerView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = getRelationParams(position, margin);
            // The top row (and position 0, which gets the default top-centre rules) takes a top
            // margin, the bottom row takes a bottom margin, and middle positions 4 to 6 get no
            // margin.
            if (position <= 3) {
                layoutParams.setMargins(0, margin, 0, 0);
            } else if (position >= 7) {
                layoutParams.setMargins(0, 0, 0, margin);
            }

            this.bannerView.setLayoutParams(layoutParams);
            if (this.lastBannerSize != sizeType) {
                requestBannerAD(sizeType);
            }

            this.lastBannerSize = sizeType;
        }

    }
}
