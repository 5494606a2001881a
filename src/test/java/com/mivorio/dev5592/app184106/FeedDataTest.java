/*
 * Robolectric tests of what RssService stores through FeedProvider, and of date parsing in
 * DateUtils. Tests start the service either from the list screen or with their own extras, run it
 * at once on the test thread through AppStart.runService, and read the tables back through the
 * content resolver. That exercises the provider's URI routing and conflict rules the way the app
 * does.
 */
package com.mivorio.dev5592.app184106;

import static com.mivorio.dev5592.app184106.AppStart.FEED;
import static com.mivorio.dev5592.app184106.AppStart.runService;
import static com.mivorio.dev5592.app184106.AppStart.showFeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedDataTest {
    /**
     * Gives each test its own folder, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The column's values, in _id order, of the table's rows that match link. */
    private List<String> column(String table, String name, String link) {
        List<String> values = new ArrayList<>();
        // Without a link every row is read; the provider's default _id order returns rows in
        // insertion order.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + FeedContract.AUTHORITY + "/" + table),
                null, link != null ? "link = ?" : null, link != null ? new String[]{link} : null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    private void runServiceOn(String url, boolean removeItemsNotInFeed) {
        // Always channel 1, and with no MEDIA_SUPPORT extra, so media links are not stored.
        app.startService(new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", 1L)
                .putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeItemsNotInFeed));
        runService();
    }

    @Test
    public void aSecondLoadLeavesNoDuplicates() {
        // showFeed downloads once and the forced loadFeed starts a second download of the same
        // feed.
        showFeed(FEED).loadFeed(true);
        runService();
        // Still three rows, because the provider replaces items by channel_id and link.
        assertEquals(List.of("First item", "Second item", "Third item"), column("items", "title", null));
        // The list screen reports media support, so the enclosure URL is stored.
        assertEquals("media is supported", "https://example.com/third.mp3", column("items", "media_link", "https://example.com/third").get(0));
        // The second channel insert is ignored on its link, which leaves one channel row.
        assertEquals(1, column("channels", "_id", FEED).size());
    }

    @Test
    public void onlyAForcedLoadDownloadsWithinFiveMinutesOfTheLastUpdate() {
        RSSClassicActivity activity = showFeed(FEED);
        activity.loadFeed(false);
        // Just after a download, an unforced load starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        ContentValues values = new ContentValues();
        values.put("last_update", "2000-01-01 00:00:00");
        // Setting every channel's last_update to an old stamp makes the next unforced load
        // download again.
        app.getContentResolver().update(FeedContract.ChannelContract.CONTENT_URI, values, null, null);
        activity.loadFeed(false);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aFailedDownloadStillEndsTheRefresh() {
        RSSClassicActivity activity = AppStart.launch(AppStart.MISSING);
        runService();
        // The channel still gets a stamp, which begins with the century digits, though the file
        // does not exist.
        assertTrue(column("channels", "last_update", AppStart.MISSING).get(0).startsWith("20"));
        activity.loadFeed(true);
        // A forced load starts a service only because FEED_PROCESSED ended the failed refresh.
        assertNotNull("the finished refresh lets the next one start", shadowOf(app).getNextStartedService());
    }

    @Test
    public void anAtomFeedIsStored() throws Exception {
        File atom = folder.newFile("atom.xml");
        // A minimal Atom entry covering href link, summary, content and updated, each mapped to
        // its column.
        Files.writeString(atom.toPath(), "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom</title><entry>"
                + "<title>Atom item</title><link href=\"https://example.com/atom\"/><summary>Atom summary</summary>"
                + "<content type=\"html\">Atom content</content><updated>2026-12-15T09:00:00Z</updated></entry></feed>");
        runServiceOn(atom.toURI().toString(), false);
        String link = "https://example.com/atom";
        assertEquals(List.of("Atom item"), column("items", "title", link));
        assertEquals("Atom summary", column("items", "summary", link).get(0));
        assertEquals("Atom content", column("items", "content", link).get(0));
        // pubdate keeps the feed's text as is, with no reformatting.
        assertEquals("2026-12-15T09:00:00Z", column("items", "pubdate", link).get(0));
    }

    @Test
    public void removeItemsNotInFeedRemovesOnlyThose() {
        AppStart.insertStaleItem();
        // The stale item's old stamp is older than this run's, so only it is removed.
        runServiceOn(FEED, true);
        assertEquals(List.of("First item", "Second item", "Third item"), column("items", "title", null));
        // None of the three feed rows may be missing, and no media link is stored without
        // MEDIA_SUPPORT.
        assertNull("no media without MEDIA_SUPPORT", column("items", "media_link", "https://example.com/third").get(0));
    }

    @Test
    public void parseDateReadsStoredAndFeedDates() {
        long expected = Instant.parse("2026-12-15T09:00:00Z").toEpochMilli();
        // The first format fails on this text and the RFC 822 format with weekday parses it, GMT
        // included.
        assertEquals(expected, DateUtils.parseDate("Tue, 15 Dec 2026 09:00:00 GMT").getTime());
        // The offset is applied: 10:00 at +0100 is 09:00 UTC, the same instant.
        assertEquals(expected, DateUtils.parseDate("15 Dec 2026 10:00:00 +0100").getTime());
        // The XXX pattern accepts Z as a zero offset.
        assertEquals(expected, DateUtils.parseDate("2026-12-15T09:00:00Z").getTime());
        assertEquals(expected, DateUtils.parseDate("2026-12-15T10:00:00.000+01:00").getTime());
        String now = DateUtils.getCurrentTimestamp();
        // The stored stamp is in local time with no offset, and it must parse back to within two
        // seconds of now.
        assertTrue(Math.abs(DateUtils.parseDate(now).getTime() - System.currentTimeMillis()) < 2000);
        // Text that no format parses gives null.
        assertNull(DateUtils.parseDate("yesterday"));
    }
}
