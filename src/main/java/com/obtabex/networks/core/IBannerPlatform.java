/*
 * Banner calls AdManager forwards: place by coordinates, place by position and margin, remove.
 */
package com.obtabex.networks.core;

public interface IBannerPlatform {

    void showBannerABS(int sizeType, int x, int y);

    void showRelationBanner(int sizeType, int position, int margin);

    void removeBanner();
}
