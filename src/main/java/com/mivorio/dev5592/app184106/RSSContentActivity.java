/*
 * Pages through one channel's items on a detail screen. onCreate reads the extras set by
 * RSSActivityBase.openItem, builds the pager and adapter through the subclass hooks, and starts
 * loader 1. onLoadFinished swaps the cursor in, jumps to the requested page and rebuilds the menu.
 * Page changes update position, which the next reload restores. The share item reads the current
 * page, and the home button launches the passed up intent.
 */
package com.mivorio.dev5592.app184106;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public abstract class RSSContentActivity extends MivorioActivity implements LoaderManager.LoaderCallbacks,
        ViewPager.OnPageChangeListener {
    protected CursorPagerAdapter pagerAdapter;
    protected ViewPager pager;
    String activityTitle = "";
    boolean openLinkInApp = false;
    private boolean suppressAdMob;
    private boolean suppressAds;
    int selectedIndex = -1;
    private Intent upIntent;
    private long channelId = 0;
    private int position = -1;
    private boolean onlyFeedItems = false;

    /**
     * Falls back from content to description to summary, treating null and empty alike, and never
     * returns null. For example, an empty content with a description of "Hi" returns "Hi".
     */
    protected static String getContentText(Cursor c) {
        String text = c.getString(c.getColumnIndexOrThrow("content"));
        if (text == null || text.equals("")) {
            text = c.getString(c.getColumnIndexOrThrow("description"));
        }
        if (text == null || text.equals("")) {
            text = c.getString(c.getColumnIndexOrThrow("summary"));
            if (text == null) {
                text = "";
            }
        }
        return text;
    }

    /**
     * Create the pager (i.e. <code>ViewPager</code>) to be used on this activity
     *
     * @return The pager to be used on this activity
     */
    protected abstract ViewPager createPager();

    /**
     * Create the pager adapter to be used by the pager
     *
     * @return The pager adapter
     */
    protected abstract CursorPagerAdapter createPagerAdapter();

    /**
     * Get the resource id of the menu to be used with this activity
     *
     * @return The resource id of the menu to be used with this activity
     */
    protected abstract int getOptionsMenuRes();


    @Override
    protected String getActivityTitleForAnalytics() {
        return activityTitle;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle b = this.getIntent().getExtras();
        if (b != null) {
            // With extras but no POSITION the page is 0, and with no CHANNELID the channel is -1.
            // With no extras at all, position stays -1 and channelId stays 0.
            position = b.getInt("POSITION", 0);
            channelId = b.getLong("CHANNELID", -1);
            activityTitle = b.getString("FEED_LIST_ACTIVITY_TITLE");
            openLinkInApp = b.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAdMob = b.getBoolean("SUPPRESS_ADMOB", false);
            suppressAds = b.getBoolean("SUPPRESS_ADS", false);
            upIntent = b.getParcelable("UP_INTENT");
            onlyFeedItems = b.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
        }
        // getString returns null when the key is absent, so the title is normalised before use.
        if (activityTitle == null) {
            activityTitle = "";
        }
        setToolbarTitle(activityTitle);

        pager = createPager();
        // Keeps two pages on each side of the current one built, so nearby swipes do not recreate
        // fragments.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = createPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Id 1 is the only loader id onLoadFinished handles.
        getSupportLoaderManager().initLoader(1, null, this);
        if (!suppressAds) {
            findViewById(R.id.contentAdLayout);
            AdManager.loadAds(suppressAdMob);
        }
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
        final String channelIdText = Long.toString(channelId);
        String selection = "channel_id = ?";
        String[] selectionArgs = {channelIdText};
        // When only items in the feed are wanted and a refresh date is stored under the channel
        // id, rows whose last_update is below it are excluded. The selection and its argument
        // array change together.
        if (onlyFeedItems) {
            final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev5592.app184106.RssRefreshDates", MODE_PRIVATE);
            String refreshDate = null;
            if (prefs != null) {
                refreshDate = prefs.getString(channelIdText, null);
            }
            if (refreshDate != null) {
                selection += " AND last_update >= ?";
                selectionArgs = new String[]{channelIdText, refreshDate};
            }
        }
        return new CursorLoader(this, FeedContract.ItemContract.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // getOptionsMenuRes is asked on every menu build, so the current page decides the menu;
        // share is added in code on top of the inflated resource.
        getMenuInflater().inflate(getOptionsMenuRes(), menu);
        final MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        if (!suppressAds) {
            findViewById(R.id.contentAdLayout);
            AdManager.loadAds(suppressAdMob);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        if (loader.getId() == 1) {
            if (pagerAdapter != null) {
                pagerAdapter.swapCursor(cursor);
            }
            if (pager != null) {
                // Jumps without animation to the POSITION extra, or to the page last reported by
                // onPageSelected, so a reload keeps the user on the same item.
                pager.setCurrentItem(position, false);
            }
            // The menu is rebuilt because its choice depends on the newly loaded cursor.
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        pagerAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Without an up intent, home falls through to the superclass.
                if (upIntent != null) {
                    ActivityUtils.launchActivity(this, upIntent);
                    return true;
                }
                break;
            case R.id.share:
                int nCurrentItem = pager.getCurrentItem();
                String url = null;
                String title = null;
                intent = null;
                Cursor c = pagerAdapter.getCursor();
                // Shares "title: link" for the current page only when the cursor has rows; unlike
                // RSSActivityBase.shareItem, no chooser is shown, and true is returned even when
                // nothing is sent.
                if (nCurrentItem >= 0 && c != null && c.getCount() > 0) {
                    c.moveToPosition(nCurrentItem);
                    title = c.getString(c.getColumnIndexOrThrow("title"));
                    url = c.getString(c.getColumnIndexOrThrow("link"));
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    title = title != null ? title : "";
                    title = title.equals("") ? title : title + ": ";
                    intent.putExtra(Intent.EXTRA_TEXT, title + (url != null ? url : ""));
                }
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPageSelected(int index) {
        // Records the shown page so onLoadFinished returns to it after a reload.
        position = index;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
