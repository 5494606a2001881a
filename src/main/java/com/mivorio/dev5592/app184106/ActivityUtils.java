/*
 * Starts the given intent as an activity from the context, adding no flags or checks.
 */
package com.mivorio.dev5592.app184106;

import android.content.Context;
import android.content.Intent;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static void launchActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
