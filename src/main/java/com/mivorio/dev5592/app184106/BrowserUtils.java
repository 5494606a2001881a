package com.mivorio.dev5592.app184106;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BrowserUtils {
    private BrowserUtils() {
    }

    /**
     * Open the url in a browser; throws ActivityNotFoundException when none takes it
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
