/*
 * Builds the content URIs of the provider's two tables from one authority string, which must equal
 * the authority FeedProvider registers in its UriMatcher for requests to reach a table.
 */
package com.mivorio.dev5592.app184106;

import android.net.Uri;

/**
 * The URIs of FeedProvider's tables.
 */
public final class FeedContract {
    public static final String AUTHORITY = "com.mivorio.dev5592.app184106.provider";

    private FeedContract() {
    }

    public static final class ChannelContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    }

    public static final class ItemContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
    }
}
