/*
 * Shows one RSS channel's items in a list and drives their download through RssService. loadFeed
 * inserts a channel row for the feed URL and reads back its last_update stamp. It then starts the
 * service unless the feed was fetched within the last five minutes. RSSResponseReceiver hears the
 * FEED_PROCESSED broadcast, stops the refresh indicator, unregisters itself and stamps
 * last_update, while loader 1 feeds the channel's items to swapCursor. Clicking or sharing an item
 * reads title and link from the cursor and either launches a detail activity with extras or opens
 * the browser. onCreate and onResume register the start receiver and call loadFeed; onPause
 * unregisters both receivers, stops the indicator and stops the service.
 */
package com.mivorio.dev5592.app184106;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity implements LoaderManager.LoaderCallbacks, ItemActionCallbacks.OpenItemListener, ItemActionCallbacks.ShareItemListener {
    /**
     * Values getLinkOpenMode may return; openItem switches on them, so any other value makes a
     * click do nothing.
     */
    public static final class LinkMode {
        protected LinkMode() {
        }

        public static final int MODE_IN_APP = 2;
        public static final int MODE_BROWSER = 3;
        public static final int MODE_DETAIL = 1;
    }

    /**
     * Registered in loadFeed for FEED_PROCESSED. A FEED_STARTING action or a STARTING flag lights
     * the indicator; otherwise, the end of processing for feedUrl stops the indicator and writes
     * the channel's last_update, which the five-minute check in loadFeed reads.
     */
    public class RSSResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);
            if (intent.getAction().equals("com.mivorio.dev5592.app184106.intent.action.FEED_STARTING")) {
                startRefreshIndicator();
            } else if (url != null && url.equals(feedUrl)) {
                if (starting) {
                    startRefreshIndicator();
                } else {
                    stopRefreshIndicator();
                    // Clearing responseReceiver lets loadFeed run again, since its guard refuses
                    // to start while a receiver is set.
                    unregisterResponseReceiver();
                    String now = DateUtils.getCurrentTimestamp();
                    ContentResolver contentResolver = getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put("last_update", now);
                    // This timestamp replaces the empty string loadFeed wrote when the download
                    // started.
                    contentResolver.update(FeedContract.ChannelContract.CONTENT_URI, values, "_id=?", new String[]{"" + channelId});
                }
            }
        }
    }

    /**
     * Only lights the indicator, and only for FEED_STARTING broadcasts naming this activity's
     * feedUrl.
     */
    public class RSSStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            if (url != null && url.equals(feedUrl)) {
                startRefreshIndicator();
            }
        }
    }

    /**
     * -1 means not yet looked up; onCreate fills it from FeedUtils and openItem turns it into the
     * title extra.
     */
    int feedListIndex = -1;
    /**
     * Stays -1 until loadFeed gets a channel row back; the item loader, openItem and the receiver
     * all use it as the channel's row id.
     */
    private long channelId = -1L;
    private String feedUrl;
    /**
     * Non-null while a download started by loadFeed is awaited, which makes it the in-flight flag
     * for loadFeed's guard.
     */
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;
    private MenuItem refreshItem;
    /**
     * Remembers a start request made before the menu existed, so onCreateOptionsMenu can show the
     * progress view later.
     */
    private boolean refreshPending;

    /**
     * Get the download URL for the feed
     *
     * @return The download URL for the feed
     */
    protected abstract String getFeedUrl();

    /**
     * Get the activity type
     *
     * @return The activity type
     */
    protected abstract String getActivityType();

    /**
     * Get the activity title
     *
     * @return The activity title
     */
    protected abstract String getActivityTitle();

    /**
     * Determine how a link is opened when an item is clicked
     */
    protected abstract int getLinkOpenMode();

    /**
     * Determine if media is supported for this feed
     *
     * @return True if media is supported, otherwise false
     */
    protected abstract boolean isMediaSupported();

    /**
     * Get the detail activity class opened for an item
     *
     * @return The detail activity class opened for an item
     */
    protected abstract Class<?> getDetailActivityClass();

    /**
     * Get the up navigation intent passed to the detail activity
     *
     * @return The up navigation intent
     */
    protected abstract Intent getUpIntent();

    /**
     * Called when a refresh starts
     */
    protected abstract void onRefreshStart();

    /**
     * Called when a refresh finishes
     */
    protected abstract void onRefreshFinished();

    @Override
    protected String getActivityTypeForAnalytics() {
        return getActivityType();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getActivityTitle();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The null check keeps onCreate followed by onResume from registering a second receiver;
     * onPause unregisters it and resets the field.
     */
    private void registerStartReceiver() {
        if (startReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev5592.app184106.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, filter);
        }
    }

    @Override
    public final void shareItem(Cursor cursor, int position) {
        // Negative positions are ignored. The shared text is "title: link"; a title of "Weather"
        // with a null link gives "Weather: ", and an empty title gives just the link.
        if (position >= 0) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String url = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            title = title != null && !title.equals("") ? title + ": " : "";
            intent.putExtra(Intent.EXTRA_TEXT, title + (url != null ? url : ""));
            // The chooser lets the user pick the target app each time.
            intent = Intent.createChooser(intent, getString(R.string.share_using));
            startActivity(intent);
        }
    }

    @Override
    public final void openItem(Cursor cursor, int position) {
        // Negative positions are ignored.
        if (position >= 0) {
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            Intent intent = null;
            // MODE_DETAIL and MODE_IN_APP both open the detail activity and differ only in
            // OPEN_LINK_IN_APP; MODE_BROWSER leaves intent null, so no extras are built.
            switch (getLinkOpenMode()) {
                case LinkMode.MODE_DETAIL:
                    intent = new Intent(this, getDetailActivityClass());
                    // If the detail activity is already in the task, the activities above it are
                    // cleared instead of stacking a new copy on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", false);
                    break;
                case LinkMode.MODE_IN_APP:
                    intent = new Intent(this, getDetailActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", true);
                    break;
                case LinkMode.MODE_BROWSER:
                    try {
                        BrowserUtils.openUrl(this, link);
                    } catch (ActivityNotFoundException e) {
                        // Shown when no installed app can open the link.
                        Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            if (intent != null) {
                // These are the keys RSSContentActivity.onCreate reads: POSITION picks the page,
                // CHANNELID the items to load and UP_INTENT where the home button goes.
                intent.putExtra("POSITION", position);
                intent.putExtra("CHANNELID", channelId);
                intent.putExtra("FEED_LIST_ACTIVITY_TITLE", FeedUtils.getFeedListTitle(this, feedListIndex));
                intent.putExtra("SUPPRESS_ADMOB", false);
                intent.putExtra("SUPPRESS_ADS", false);
                intent.putExtra("UP_INTENT", getUpIntent());
                intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                intent.putExtra("ThemeResourceId", R.style.ActivityTheme_Rss88412);
                try {
                    ActivityUtils.launchActivity(this, intent);
                } catch (ActivityNotFoundException e) {
                    // A missing detail activity is ignored without any message.
                    return;
                }
            }
        }
    }

    /**
     * Load/refresh the RSS feed
     */
    public final void loadFeed(boolean refresh) {
        // Does nothing while a previous download is still awaited or when the subclass supplies no
        // URL.
        if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            boolean loadFeed = true;
            ContentResolver contentResolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);
            // The URL serves as both title and link; querying the returned uri gives the row whose
            // id and last_update drive the rest of the method.
            Uri uri = contentResolver.insert(FeedContract.ChannelContract.CONTENT_URI, values);
            String now = DateUtils.getCurrentTimestamp();
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                channelId = ContentUris.parseId(uri);
                // A forced refresh skips the time check.
                if (!refresh) {
                    // Skip the download if the feed was updated less than five minutes ago
                    String lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
                    if (lastUpdate != null && !lastUpdate.equals("")) {
                        Date lastUpdateDate = DateUtils.parseDate(lastUpdate);
                        if (lastUpdateDate != null) {
                            Calendar updateTime = Calendar.getInstance();
                            updateTime.setTime(lastUpdateDate);
                            // Example: a last_update of 10:00 becomes 10:05; at 10:03 compareTo is
                            // positive so no download, at 10:06 it is negative so the feed loads.
                            // An empty or unparsable stamp keeps loadFeed true.
                            updateTime.add(Calendar.MINUTE, 5);
                            lastUpdateDate = updateTime.getTime();
                            Date currentDate = DateUtils.parseDate(now);
                            // If the current timestamp cannot be parsed the result falls back to
                            // -1, which downloads.
                            int compareResult = lastUpdateDate != null && currentDate != null ? lastUpdateDate.compareTo(currentDate) : -1;
                            loadFeed = compareResult < 0;
                        }
                    }
                }
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // Without a channel row there is nothing to download into.
                loadFeed = false;
            }
            if (loadFeed) {
                // onRefreshStart runs only for automatic loads, not for the menu refresh.
                if (!refresh) {
                    onRefreshStart();
                }
                IntentFilter filter = new IntentFilter("com.mivorio.dev5592.app184106.intent.action.FEED_PROCESSED");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                responseReceiver = new RSSResponseReceiver();
                // The receiver is registered before the service starts so the completion broadcast
                // cannot arrive unheard.
                registerReceiver(responseReceiver, filter);
                ContentValues updateValues = new ContentValues();
                updateValues.put("last_update", "");
                // Blanking last_update means that if the activity pauses before completion, the
                // next loadFeed(false) sees no stamp and downloads again.
                contentResolver.update(FeedContract.ChannelContract.CONTENT_URI, updateValues, "_id=?", new String[]{"" + channelId});
                Intent intent = new Intent(this, RssService.class);
                intent.putExtra("URL", feedUrl);
                intent.putExtra("CHANNEL_ID", channelId);
                intent.putExtra("MEDIA_SUPPORT", isMediaSupported());
                intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
                startService(intent);
            } else {
                unregisterResponseReceiver();
            }
        }
    }

    /**
     * The null check and reset let both onPause and the response receiver call this without a
     * double unregister.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * Swaps a progress layout into the refresh menu item; before the menu exists it records the
     * request in refreshPending instead.
     */
    protected final void startRefreshIndicator() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Calls onRefreshFinished unconditionally, so it also fires from onPause when no refresh was
     * running.
     */
    protected final void stopRefreshIndicator() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, null);
        }
        onRefreshFinished();
        refreshPending = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // feedUrl must be set before loadFeed, which returns early on a null or empty URL.
        feedUrl = getFeedUrl();
        if (feedListIndex == -1) {
            feedListIndex = FeedUtils.getFeedListIndex(this);
        }
        registerStartReceiver();
        // onResume calls loadFeed(false) again right after; if a download started here,
        // responseReceiver is set and that second call does nothing.
        loadFeed(false);
        if (feedUrl != null && !feedUrl.equals("")) {
            // Id 1 is the only loader id onLoadFinished accepts; without a URL the list gets no
            // cursor.
            getSupportLoaderManager().initLoader(1, null, this);
        }
        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String[] projection = {
                "_id",
                "title",
                "summary",
                "description",
                "content",
                "link",
                "media_link",
                "pubdate",
                "_data",
                "thumb",
        };
        final String selection = "channel_id = ?";
        // channelId is bound when the loader is created, so the list shows the channel found by
        // the loadFeed call above, or channel -1 if none was found.
        final String[] selectionArgs = {Long.toString(channelId)};
        return new CursorLoader(this, FeedContract.ItemContract.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Captures the refresh item and replays any start request recorded while it was still
        // null.
        refreshItem = menu.findItem(R.id.refresh);
        if (refreshPending) {
            startRefreshIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Results from other loader ids are dropped.
        if (loader.getId() == 1) {
            swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // A forced refresh skips the five-minute check but still does nothing while a
                // download is in flight.
                loadFeed(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts arriving while paused are lost; because last_update was blanked when the
        // download began, onResume's loadFeed(false) fetches again.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
        unregisterResponseReceiver();
        stopRefreshIndicator();
        // The download is stopped together with its listener, so no finished broadcast is expected
        // after this.
        stopService(new Intent(this, RssService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        registerStartReceiver();
        loadFeed(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
