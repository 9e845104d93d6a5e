/*
 * Tests the house ad, type 25, served from a LocalHttpServer. The loader requests
 * adSlot/getAdslotInfoBykey with the slot's advertiseKey and draws the returned title into a
 * NativeAdsView. It reports a display and then a click to adSlot/adslotReportData, and opens the
 * ad's href with ACTION_VIEW. Each request is logged in server.requests, which the first test
 * filters by key to check their order. The second test serves a body that is not JSON and expects
 * the waterfall to end in one NO_FILL.
 */
package com.cydelor.ad.nativead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdListener2;
import com.cydelor.ad.AdManager;
import com.cydelor.ad.util.AdUtils;
import com.melnetor.ads.NativeAdsView;
import com.melnetor.res.R;
import com.melnetor.util.HttpUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
public class UfotoNativeAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer(folder.getRoot());
        System.setProperty(HttpUtil.SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpUtil.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void houseAdIsFetchedReportsDisplayThenClickAndOpensItsLink() throws Exception {
        // The server answers by path, so the query carrying the advertiseKey does not change which
        // file is sent.
        File reply = new File(folder.getRoot(), "adSlot/getAdslotInfoBykey");
        reply.getParentFile().mkdirs();
        Files.write(reply.toPath(), ("{\"code\":200,\"data\":{\"adTitle\":\"Frame pack\",\"adContent\":\"New frames\","
                + "\"adButton\":\"Get\",\"adBigImg\":\"\",\"adHref\":\"https://example.org/frames\"}}").getBytes("UTF-8"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdUtils.saveConfig(activity, "{\"code\":200,\"data\":[{\"slotId\":194,\"enable\":true,"
                + "\"adInfoList\":[{\"type\":25,\"advertiseKey\":\"house_194\"}]}]}");
        AdManager.getInstance().init(activity.getApplicationContext());
        final boolean[] loaded = {false};
        NativeAdLoader loader = new NativeAdLoader(activity, 194);
        loader.setListener(new AdListener2() {
            @Override
            public void onAdLoaded(Ad2 ad) {
                loaded[0] = true;
            }

            @Override
            public void onAdFailed(AdError2 e) {
            }

            @Override
            public void onAdClicked(Ad2 ad) {
            }
        });
        loader.loadAd();
        // The fetch runs off the main thread. This polls up to 200 times 50 ms, about ten seconds,
        // and idles the main looper each time to run whatever the loader posted there.
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The view is built only after the load, so renderAd here draws an ad that is already
        // loaded.
        NativeAdsView view = new NativeAdsView(activity, null);
        activity.setContentView(view);
        loader.renderAd(view.getViewBinder());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Frame pack", ((TextView) view.findViewById(R.id.title)).getText().toString());

        // A click on the whole view counts as an ad click and opens the href.
        view.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/frames"), opened.getData());
        List<String> houseRequests = new ArrayList<>();
        for (String request : server.requests) {
            if (request.contains("advertiseKey=house_194")) {
                houseRequests.add(request);
            }
        }
        // Order matters: the fetch comes first, then the report with type 2 from the display, then
        // type 1 from the click.
        assertEquals(Arrays.asList("/adSlot/getAdslotInfoBykey?advertiseKey=house_194",
                "/adSlot/adslotReportData?advertiseKey=house_194&type=2",
                "/adSlot/adslotReportData?advertiseKey=house_194&type=1"), houseRequests);
    }

    @Test
    public void aReplyThatIsNotJsonEndsTheWaterfallInNoFill() throws Exception {
        File reply = new File(folder.getRoot(), "adSlot/getAdslotInfoBykey");
        reply.getParentFile().mkdirs();
        // A body that cannot parse as JSON.
        Files.write(reply.toPath(), "100% off".getBytes("UTF-8"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdUtils.saveConfig(activity, "{\"code\":200,\"data\":[{\"slotId\":195,\"enable\":true,"
                + "\"adInfoList\":[{\"type\":25,\"advertiseKey\":\"house_195\"}]}]}");
        AdManager.getInstance().init(activity.getApplicationContext());
        final List<AdError2> failures = new ArrayList<>();
        NativeAdLoader loader = new NativeAdLoader(activity, 195);
        loader.setListener(new AdListener2() {
            @Override
            public void onAdLoaded(Ad2 ad) {
            }

            @Override
            public void onAdFailed(AdError2 e) {
                failures.add(e);
            }

            @Override
            public void onAdClicked(Ad2 ad) {
            }
        });
        loader.loadAd();
        // Polls up to 100 times 50 ms, five seconds, for the failure callback.
        for (int i = 0; i < 100 && failures.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one failure, and it is NO_FILL.
        assertEquals(Arrays.asList(AdError2.NO_FILL), failures);
    }
}
