/*
 * Supplies the launcher list's settings to RSSActivityBase: which feed to download, the title, how
 * links open, media support, and which detail screen to start. Intent extras take precedence over
 * resource defaults where they are read.
 */
package com.mivorio.dev5592.app184106;

import android.content.Intent;
import android.view.Menu;

/**
 * The launcher: the item list of the feed in the URL extra, or of the configured feed.
 */
public class RSSClassicActivity extends RSSActivityBase {
    @Override
    protected String getFeedUrl() {
        // The URL extra wins; without it the feed_url string resource is used.
        String url = getIntent().getStringExtra("URL");
        return url != null ? url : getString(R.string.feed_url);
    }

    @Override
    protected String getActivityType() {
        return "RSS";
    }

    @Override
    protected String getActivityTitle() {
        return FeedUtils.getFeedListTitle(this, feedListIndex);
    }

    @Override
    protected int getLinkOpenMode() {
        // Without a LINK_OPEN_MODE extra, rows open in the detail screen.
        return getIntent().getIntExtra("LINK_OPEN_MODE", LinkMode.MODE_DETAIL);
    }

    @Override
    protected boolean isMediaSupported() {
        return true;
    }

    @Override
    protected Class<?> getDetailActivityClass() {
        return RSSClassicContentActivity.class;
    }

    @Override
    protected Intent getUpIntent() {
        // The detail screen's Up returns to a fresh instance of this list.
        return new Intent(this, RSSClassicActivity.class);
    }

    @Override
    protected void onRefreshStart() {
    }

    @Override
    protected void onRefreshFinished() {
    }

    @Override
    protected boolean isParentReachable() {
        // MivorioActivity shows the Up arrow only when this is true on a detail activity, so the
        // launcher has none.
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rss_content_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
