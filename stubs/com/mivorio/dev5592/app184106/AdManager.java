/*
 * Stand-in for the ad service, which is not rebuilt here: loading ads shows nothing.
 */
package com.mivorio.dev5592.app184106;

public final class AdManager {
    private AdManager() {
    }

    public static void loadAds() {
        loadAds(false);
    }

    public static void loadAds(boolean suppressAdMob) {
    }
}
