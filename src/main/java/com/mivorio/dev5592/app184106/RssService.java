/*
 * Runs on the IntentService worker thread, one intent at a time. It streams the feed through an
 * XmlPullParser, gathering each item or entry element into ContentValues and inserting it through
 * the provider when the element closes. Every item from one run carries the same last_update stamp
 * taken at the start, so REMOVE_ITEMS_NOT_IN_FEED can delete the channel's rows stamped earlier.
 * The channel's refresh time is stored in shared preferences only after the whole parse succeeds.
 */
package com.mivorio.dev5592.app184106;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the RSS 2.0 or Atom feed at URL and stores its items under CHANNEL_ID. It broadcasts
 * FEED_STARTING first and FEED_PROCESSED last, also when the download or the parse fails.
 */
public class RssService extends IntentService {
    /**
     * Maps tag names to item columns; RSS and Atom tags share columns, so pubDate and updated both
     * fill pubdate, and encoded and content both fill content.
     */
    private static final Map<String, String> COLUMNS = new HashMap<>();

    static {
        COLUMNS.put("title", "title");
        COLUMNS.put("link", "link");
        COLUMNS.put("description", "description");
        COLUMNS.put("encoded", "content"); // content:encoded
        COLUMNS.put("pubDate", "pubdate");
        COLUMNS.put("summary", "summary");
        COLUMNS.put("content", "content");
        COLUMNS.put("updated", "pubdate");
    }

    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        // -1 when the extra is missing.
        long channelId = intent.getLongExtra("CHANNEL_ID", -1);
        boolean mediaSupport = intent.getBooleanExtra("MEDIA_SUPPORT", false);
        broadcast("com.mivorio.dev5592.app184106.intent.action.FEED_STARTING", url, true);
        // Taken once per run; the yyyy-MM-dd HH:mm:ss text sorts in time order, which the string
        // comparison in the delete below relies on.
        String now = DateUtils.getCurrentTimestamp();
        ContentResolver contentResolver = getContentResolver();
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the XML declaration.
            parser.setInput(in, null);
            ContentValues item = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName is null for text events, so the equals calls keep the literal first;
                // itemTag is also true on the closing tag.
                String name = parser.getName();
                boolean itemTag = "item".equals(name) || "entry".equals(name);
                if (event == XmlPullParser.START_TAG && itemTag) {
                    item = new ContentValues();
                    item.put("channel_id", channelId);
                    item.put("last_update", now);
                } else if (event == XmlPullParser.START_TAG && item != null) {
                    String href = parser.getAttributeValue(null, "href");
                    // An Atom link carries its URL in href; an RSS link has text and falls through
                    // to COLUMNS.
                    if (name.equals("link") && href != null) {
                        item.put("link", href);
                    } else if (name.equals("enclosure")) {
                        if (mediaSupport) {
                            item.put("media_link", parser.getAttributeValue(null, "url"));
                        }
                    } else if (COLUMNS.containsKey(name)) {
                        // A repeated tag overwrites its column, so the last value wins; an element
                        // with child elements makes nextText throw, which ends the parse in the
                        // catch below.
                        item.put(COLUMNS.get(name), parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && itemTag && item != null) {
                    // The provider's REPLACE rule turns a repeated link into an update of that
                    // item.
                    contentResolver.insert(FeedContract.ItemContract.CONTENT_URI, item);
                    item = null;
                }
            }
            // Keyed by the channel id as text, and skipped when the download or parse fails.
            getSharedPreferences("com.mivorio.dev5592.app184106.RssRefreshDates", MODE_PRIVATE).edit()
                    .putString(Long.toString(channelId), now).apply();
            if (intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                // Items from this run share the stamp now and stay; older rows of the channel that
                // were not in the feed are deleted.
                contentResolver.delete(FeedContract.ItemContract.CONTENT_URI, "channel_id = ? AND last_update < ?",
                        new String[]{Long.toString(channelId), now});
            }
        } catch (IOException | XmlPullParserException e) {
            // Items inserted before the failure stay stored.
            Log.w("RssService", "Could not load " + url, e);
        } finally {
            // The finally block sends FEED_PROCESSED even after a failure, so a refresh always
            // ends.
            broadcast("com.mivorio.dev5592.app184106.intent.action.FEED_PROCESSED", url, false);
        }
    }

    private void broadcast(String action, String url, boolean starting) {
        Intent intent = new Intent(action);
        // Restricting the broadcast to this package keeps it inside the app.
        intent.setPackage(getPackageName());
        intent.putExtra("URL", url);
        intent.putExtra("STARTING", starting);
        sendBroadcast(intent);
    }
}
