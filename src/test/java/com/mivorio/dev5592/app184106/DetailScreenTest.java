/*
 * Robolectric tests of the detail screen opened from a list row. Each test builds the list on the
 * stub feed, takes the intent a tap on a row produces, and starts RSSClassicContentActivity from
 * it. The items load in the background, so every step waits with idleUntil for the pager count or
 * page content before asserting. The page shown is found as the fragment whose menu is visible,
 * which the pager sets only on its current item.
 */
package com.mivorio.dev5592.app184106;

import static com.mivorio.dev5592.app184106.AppStart.FEED;
import static com.mivorio.dev5592.app184106.AppStart.idleUntil;
import static com.mivorio.dev5592.app184106.AppStart.showFeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    /** Tap the second row of the list on the feed and open the detail it starts. */
    private static RSSClassicContentActivity openSecondRow(int linkOpenMode, boolean onlyShowItemsInFeed) {
        // The list downloaded the stub feed, so the detail reads the same three stored items.
        Intent intent = ListScreenTest.tapSecondRow(showFeed(FEED), linkOpenMode);
        intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", onlyShowItemsInFeed);
        RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        // Waits both for rows and for the current page's view to exist, or the pager reads would
        // see an empty adapter.
        idleUntil(() -> detail.pagerAdapter.getCount() > 0 && page(detail) != null);
        return detail;
    }

    /** The WebView of the page shown. */
    private static ShadowWebView page(RSSClassicContentActivity detail) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            // FragmentStatePagerAdapter makes the menu visible only on the primary item, which
            // singles it out among the neighbouring pages it keeps.
            if (fragment.isMenuVisible() && fragment.getView() != null) {
                return shadowOf((WebView) fragment.getView());
            }
        }
        return null;
    }

    private static MenuItem menuItem(RSSClassicContentActivity detail, int id) {
        // findItem gives null when the menu has no item with that id.
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void opensAtTheTappedRowAndSwipes() {
        RSSClassicContentActivity detail = openSecondRow(RSSActivityBase.LinkMode.MODE_DETAIL, false);
        // The tapped second row is position 1, and the pager opens at the same position because
        // both screens read in _id order.
        assertEquals(1, detail.pager.getCurrentItem());
        String html = page(detail).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h2>Second item</h2><p>"));
        // The page must hold no empty paragraph and must end with the item's description.
        assertTrue(html, !html.contains("<p></p>") && html.endsWith("<p>Second description</p>"));
        detail.pager.setCurrentItem(2);
        // Swiping to position 2 must load the third item's page.
        idleUntil(() -> page(detail).getLastLoadDataWithBaseURL().data.contains("Third item"));
        assertTrue(page(detail).getLastLoadDataWithBaseURL().data.endsWith("Third description"));
        detail.pager.setCurrentItem(0);
        idleUntil(() -> page(detail).getLastLoadDataWithBaseURL().data.contains("First item"));
        // The first item has both content and description, and its page must end with the content.
        assertTrue("content comes before description", page(detail).getLastLoadDataWithBaseURL().data.endsWith("<p>First content</p>"));
    }

    @Test
    public void sharesTheItemAndGoesUp() {
        RSSClassicContentActivity detail = openSecondRow(RSSActivityBase.LinkMode.MODE_DETAIL, false);
        // The share action must send "title: link" as text.
        detail.onOptionsItemSelected(menuItem(detail, R.id.share));
        Intent send = shadowOf(detail).getNextStartedActivity();
        assertEquals("Second item: https://example.com/second", send.getStringExtra(Intent.EXTRA_TEXT));
        // Home starts the UP_INTENT the list passed along, which leads back to RSSClassicActivity.
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(detail).getNextStartedActivity();
        assertEquals(RSSClassicActivity.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void homeWithoutAnUpIntentSharesNothing() {
        Intent intent = new Intent(openSecondRow(RSSActivityBase.LinkMode.MODE_DETAIL, false).getIntent());
        // Without UP_INTENT, pressing home must start no activity.
        intent.removeExtra("UP_INTENT");
        RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        idleUntil(() -> detail.pagerAdapter.getCount() > 0);
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void keepsThePageWhenTheItemsChange() {
        RSSClassicContentActivity detail = openSecondRow(RSSActivityBase.LinkMode.MODE_DETAIL, false);
        // The inserted item gets the highest _id and lands at position 3, so the current page 2
        // still names the third item after the requery.
        detail.pager.setCurrentItem(2);
        AppStart.insertStaleItem();
        // Four rows: the three feed items plus the inserted one.
        idleUntil(() -> detail.pagerAdapter.getCount() == 4);
        assertEquals(2, detail.pager.getCurrentItem());
    }

    @Test
    public void menuBuildsForNoItemsAndForAnItemWithoutLink() {
        // Channel 2 has no items, so the screen must first build with an empty cursor.
        Intent intent = new Intent().putExtra("CHANNELID", 2L).putExtra("OPEN_LINK_IN_APP", true);
        RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        idleUntil(() -> detail.pagerAdapter.getCursor() != null);
        ContentValues item = new ContentValues();
        item.put("channel_id", 2);
        item.put("title", "No link");
        // This item has no link, so no refresh item must be built, though links open in the app.
        detail.getContentResolver().insert(FeedContract.ItemContract.CONTENT_URI, item);
        idleUntil(() -> detail.pagerAdapter.getCount() > 0);
        assertNull(menuItem(detail, R.id.refresh));
    }

    @Test
    public void inAppLinkLoadsAndRefreshes() {
        // In MODE_IN_APP the page loads the item's link instead of composed HTML.
        RSSClassicContentActivity detail = openSecondRow(RSSActivityBase.LinkMode.MODE_IN_APP, false);
        assertEquals("https://example.com/second", page(detail).getLastLoadedUrl());
        MenuItem refresh = menuItem(detail, R.id.refresh);
        assertNotNull("refresh is offered once the items are loaded", refresh);
        assertTrue(shadowOf(detail).clickMenuItem(R.id.refresh));
        // One tap on refresh reloads the WebView exactly once.
        assertEquals(1, page(detail).getReloadInvocations());
    }

    @Test
    public void onlyShowsItemsStampedSinceTheLastRefresh() {
        AppStart.insertStaleItem();
        // Of four stored items only the three stamped by the last download count when
        // ONLY_SHOW_ITEMS_IN_FEED is set.
        assertEquals(3, openSecondRow(RSSActivityBase.LinkMode.MODE_DETAIL, true).pagerAdapter.getCount());
    }
}
