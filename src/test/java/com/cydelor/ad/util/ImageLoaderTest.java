/*
 * Tests ImageLoader against a LocalHttpServer that serves PNGs copied from the project's drawables
 * and logs each request, so a test can count downloads. loadImage fetches in the background and
 * sets the drawable later. When the image is already cached, the drawable is set before the call
 * returns. The tests cover that cache, a view that asks for a second image before the first
 * arrives, and the size limit of the disk cache in the cache directory's ad folder.
 */
package com.cydelor.ad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import localserver.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void imageIsDownloadedOnceThenServedFromTheDiskCache() throws Exception {
        Files.copy(Paths.get("src/main/res/drawable/anim_box_red.png"), new File(folder.getRoot(), "cover.png").toPath());
        String url = server.url() + "/cover.png";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ImageView first = new ImageView(activity);
        root.addView(first);

        ImageLoader.loadImage(first, url);
        // Up to 200 polls of 50 ms, idling the main looper so the posted drawable gets set.
        for (int i = 0; i < 200 && first.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(first.getDrawable());

        ImageView second = new ImageView(activity);
        ImageLoader.loadImage(second, url);
        // No waiting here: the drawable must be set by the time loadImage returns.
        assertNotNull("served from the cache at once", second.getDrawable());
        // One request for two loads shows that the second came from the cache.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void aViewGetsTheImageItAskedForLastAndEachImageIsDownloadedOnce() throws Exception {
        Files.copy(Paths.get("src/main/res/drawable/anim_box_red.png"), new File(folder.getRoot(), "box.png").toPath());
        Files.copy(Paths.get("src/main/res/drawable/water_video_01.png"), new File(folder.getRoot(), "mark.png").toPath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ImageView recycled = new ImageView(activity), other = new ImageView(activity);
        root.addView(recycled);
        root.addView(other);

        ImageLoader.loadImage(recycled, server.url() + "/box.png");
        // A second request for the same view before the first has arrived; the view must end up
        // with this later image.
        ImageLoader.loadImage(recycled, server.url() + "/mark.png");
        ImageLoader.loadImage(other, server.url() + "/box.png");
        for (int i = 0; i < 200 && (recycled.getDrawable() == null || other.getDrawable() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra 200 ms lets any late box download finish, so a result that overwrote the
        // recycled view would show up.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The two files differ in width, 96 for mark and 48 for box, which tells which image each
        // view holds.
        assertEquals(96, recycled.getDrawable().getIntrinsicWidth());
        assertEquals(48, other.getDrawable().getIntrinsicWidth());
        // box.png was asked for twice but fetched once.
        assertEquals(2, server.requests.size());
    }

    @Test
    public void theDiskCacheKeepsTo64ImagesWithThoseOfEarlierRuns() throws Exception {
        Path png = Paths.get("src/main/res/drawable/anim_box_red.png");
        Files.copy(png, new File(folder.getRoot(), "box.png").toPath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getCacheDir(), "ad");
        dir.mkdirs();
        // Sixty files already in the folder, as if left by earlier runs.
        for (int i = 0; i < 60; i++) {
            Files.copy(png, new File(dir, "cache_earlier" + i).toPath());
        }
        for (int i = 0; i < 5; i++) {
            // fetchBitmap returns synchronously; the n parameter makes five distinct URLs, each a
            // new cache entry.
            assertNotNull(ImageLoader.fetchBitmap(activity, server.url() + "/box.png?n=" + i));
        }
        // 60 earlier files plus 5 new ones make 65, so one is dropped to keep 64.
        assertEquals(64, dir.list().length);
    }
}
