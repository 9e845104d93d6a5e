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
        for (int i = 0; i < 200 && first.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(first.getDrawable());

        ImageView second = new ImageView(activity);
        ImageLoader.loadImage(second, url);
        assertNotNull("served from the cache at once", second.getDrawable());
        assertEquals(1, server.requests.size());
    }
}
