/*
 * Stand-in for the ad service's layout settings, which are not rebuilt here.
 */
package com.mivorio.dev5592.app184106;

public final class AdConfig {
    public static final class AdLayoutIds {
        public static final int DEFAULT = 0;
    }
}
