/*
 * Shows a channel's items as swipeable pages, building one RSSContentFragment per cursor row with
 * its content text, a publication time relative to now and the in-app link flag. It also picks
 * between two options menus, depending on whether the current page's link is opened inside the
 * app.
 */
package com.mivorio.dev5592.app184106;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {
    public final class ContentPagerAdapter extends CursorPagerAdapter {
        public ContentPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public final Fragment createFragment(Cursor c) {
            String title = c.getString(c.getColumnIndexOrThrow("title"));
            String link = c.getString(c.getColumnIndexOrThrow("link"));
            String description = getContentText(c);
            String pubDate = c.getString(c.getColumnIndexOrThrow("pubdate"));
            // An empty or unparsable pubdate becomes an empty string; otherwise DateUtils turns it
            // into a time relative to now.
            if (pubDate == null || pubDate.equals("")) {
                pubDate = "";
            } else {
                Date parsedDate = DateUtils.parseDate(pubDate);
                Date currentDate = new Date();
                pubDate = parsedDate != null ? DateUtils.getRelativeTime(parsedDate, currentDate) : "";
            }
            return RSSContentFragment.newInstance(title, link, description, pubDate, openLinkInApp);
        }
    }

    @Override
    protected final CursorPagerAdapter createPagerAdapter() {
        return new ContentPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final ViewPager createPager() {
        return findViewById(R.id.pager);
    }

    /**
     * Offers the menu with refresh only when links open in the app and the current page has a
     * non-empty link. The choice is made each time the menu is built, which onLoadFinished
     * triggers.
     */
    @Override
    protected final int getOptionsMenuRes() {
        boolean showRefresh = false;
        String link = "";
        Cursor cursor = pagerAdapter.getCursor();
        // An out-of-range page makes moveToPosition fail, leaving link empty and choosing the menu
        // without refresh.
        if (cursor != null && pager != null && cursor.moveToPosition(pager.getCurrentItem())) {
            link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }
        if (openLinkInApp && link != null && !link.equals("")) {
            showRefresh = true;
        }
        if (showRefresh) {
            return R.menu.rss_content_options_menu;
        }
        return R.menu.rss_content_options_menu_no_refresh;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Content";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_details_main);
    }
}
