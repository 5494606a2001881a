package com.mivorio.dev5592.app184106;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's start, run in Robolectric as the Android host: mvn -q test -Dtest=AppStart [-Dfeed=URL].
 * It launches the list from the launcher intent on the feed, runs the service the list started,
 * and prints the title of every row the list shows. The tests use its steps too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final String FEED = new File("stubs/feed.xml").toURI().toString();
    /** A feed whose download fails: no such file. */
    static final String MISSING = new File("stubs/missing.xml").toURI().toString();

    @Test
    public void start() {
        RecyclerView list = showFeed(System.getProperty("feed", FEED)).findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i)).getText());
        }
    }

    /** Launch the list, run the download it started, and wait for its rows. */
    static RSSClassicActivity showFeed(String url) {
        RSSClassicActivity activity = launch(url);
        runService();
        RecyclerView list = activity.findViewById(R.id.list);
        idleUntil(() -> list.getChildCount() > 0);
        return activity;
    }

    /** Launch the list from the launcher intent on the feed url. */
    static RSSClassicActivity launch(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("URL", url);
        return Robolectric.buildActivity(RSSClassicActivity.class, intent).setup().get();
    }

    /** Run the next started service as Android would, and deliver what it broadcast. */
    static void runService() {
        handleNextService();
        idleUntil(() -> false);
    }

    static void handleNextService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Store an item of channel 1 that was last in its feed long ago. */
    static void insertStaleItem() {
        ContentValues stale = new ContentValues();
        stale.put("channel_id", 1);
        stale.put("link", "https://example.com/gone");
        stale.put("last_update", "2000-01-01 00:00:00");
        RuntimeEnvironment.getApplication().getContentResolver().insert(FeedContract.ItemContract.CONTENT_URI, stale);
    }

    /** Run the main thread, and let the loaders' threads deliver, until done or a few seconds pass. */
    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
