/*
 * Robolectric tests for the feed list screen, an RSSClassicActivity opened by AppStart.showFeed on
 * FEED. They check the row titles, the refresh spinner, how a tap is routed for each link-open
 * mode, that each activity keeps its own feed URL, and sharing on long press. The helpers find the
 * RecyclerView and tap its second row, then return whatever activity that tap started.
 */
package com.mivorio.dev5592.app184106;

import static com.mivorio.dev5592.app184106.AppStart.FEED;
import static com.mivorio.dev5592.app184106.AppStart.showFeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    private static RecyclerView list(RSSClassicActivity activity) {
        return activity.findViewById(R.id.list);
    }

    /**
     * Puts the mode into the activity's own intent before clicking row index 1. Robolectric
     * reports the next started activity, or null if the tap started none.
     */
    static Intent tapSecondRow(RSSClassicActivity activity, int linkOpenMode) {
        activity.getIntent().putExtra("LINK_OPEN_MODE", linkOpenMode);
        list(activity).getChildAt(1).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsTheFeedsTitles() {
        RecyclerView list = list(showFeed(FEED));
        assertEquals(3, list.getChildCount());
        assertEquals("First item", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Third item", ((TextView) list.getChildAt(2)).getText().toString());
    }

    @Test
    public void refreshReloadsWithTheSpinnerInPlace() {
        RSSClassicActivity activity = showFeed(FEED);
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        assertTrue(activity.onOptionsItemSelected(refresh));
        // Handles the refresh service and then runs exactly one main-looper task. This checks the
        // spinner in the window after FEED_STARTING and before FEED_PROCESSED.
        AppStart.handleNextService();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull("FEED_STARTING shows the spinner", refresh.getActionView());
        // The condition never holds, so this returns only on AppStart's own terms.
        AppStart.idleUntil(() -> false);
        assertNull("FEED_PROCESSED hides it", refresh.getActionView());
    }

    @Test
    public void tapOpensTheDetailOrTheBrowser() {
        RSSClassicActivity activity = showFeed(FEED);
        Intent detail = tapSecondRow(activity, RSSActivityBase.LinkMode.MODE_DETAIL);
        assertEquals(RSSClassicContentActivity.class.getName(), detail.getComponent().getClassName());
        // Row index 1 is tapped, so the detail screen gets position 1.
        assertEquals(1, detail.getIntExtra("POSITION", -1));
        assertFalse(detail.getBooleanExtra("OPEN_LINK_IN_APP", true));
        assertTrue(tapSecondRow(activity, RSSActivityBase.LinkMode.MODE_IN_APP).getBooleanExtra("OPEN_LINK_IN_APP", false));

        Intent browser = tapSecondRow(activity, RSSActivityBase.LinkMode.MODE_BROWSER);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/second", browser.getDataString());
        // After this, starting an intent that no activity resolves throws. The browser tap then
        // starts nothing and shows the error_loading_url toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(tapSecondRow(activity, RSSActivityBase.LinkMode.MODE_BROWSER));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_loading_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachListKeepsItsOwnFeed() {
        RSSClassicActivity first = showFeed(FEED);
        // A second list on another URL opens before the first reloads. If the URL were shared, the
        // reload would request MISSING instead of FEED.
        AppStart.launch(AppStart.MISSING);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        first.loadFeed(true);
        assertEquals(FEED, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("URL"));
    }

    @Test
    public void longPressSharesTheTitleAndLink() {
        // A long press wraps a send intent in a chooser whose text is "title: link".
        list(showFeed(FEED)).getChildAt(1).performLongClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Second item: https://example.com/second", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
