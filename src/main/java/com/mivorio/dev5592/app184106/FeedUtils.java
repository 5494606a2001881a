package com.mivorio.dev5592.app184106;

import android.app.Activity;
import android.content.Context;

public final class FeedUtils {
    private FeedUtils() {
    }

    /**
     * The FEED_LIST_INDEX extra of the launching activity, 0 without one
     */
    public static int getFeedListIndex(Context context) {
        return context instanceof Activity ? ((Activity) context).getIntent().getIntExtra("FEED_LIST_INDEX", 0) : 0;
    }

    /**
     * The title of the feed list at index, "" outside the list
     */
    public static String getFeedListTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.feed_titles);
        return index >= 0 && index < titles.length ? titles[index] : "";
    }
}
