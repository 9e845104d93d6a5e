/*
 * Drives AdManager.init through its config sources: JSON saved with AdUtils.saveConfig, the
 * bundled asset, and a reply from a LocalHttpServer serving a temporary folder. setUp points
 * HttpUtil at that server through a system property, and tearDown clears it so no other test sends
 * requests there. The manager singleton is reset first, so keys and config from earlier tests do
 * not carry over.
 */
package com.cydelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.ad.util.AdUtils;
import com.google.android.gms.ads.MobileAds;
import com.melnetor.util.HttpUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import localserver.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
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

    /**
     * Builds a successful reply holding one enabled slot with a single ad entry of the given type.
     */
    private static String config(int slotId, int type) {
        return "{\"code\":200,\"data\":[{\"slotId\":" + slotId + ",\"enable\":true,\"adInfoList\":[{\"type\":" + type + "}]}]}";
    }

    @Test
    public void configComesFromTheCacheElseTheAssetElseTheServerAndItsSdksStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a fresh start of the app
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdManager manager = AdManager.getInstance();
        // Registered before init, so when the saved config starts Google's SDK, MobileAds receives
        // this key as its application id.
        manager.putSdkKey(9, "admob-app");

        // an earlier slot's entry without a type does not stop the later slots' SDKs
        AdUtils.saveConfig(context, "{\"code\":200,\"data\":[{\"slotId\":191,\"enable\":true,\"adInfoList\":[{\"advertiseKey\":\"k\"}]},"
                + "{\"slotId\":192,\"enable\":true,\"adInfoList\":[{\"type\":19}]}]}");
        manager.init(context);
        assertEquals(19, manager.getAdInfos(192)[0].getType());
        // Slot 173 is not in the saved JSON; its type 18 comes from the bundled asset.
        assertEquals("the asset stays the default", 18, manager.getDefaultAdInfos(173)[0].getType());
        assertEquals("a Google slot starts Google's SDK", "admob-app", MobileAds.applicationId);

        // Clearing the cache kept under "AdConfig" makes the next init work from the asset alone.
        context.getSharedPreferences("AdConfig", 0).edit().clear().commit();
        manager.init(context);
        assertEquals(18, manager.getAdInfos(173)[0].getType());

        // The server answers by file path, so this file becomes the reply to the adSlot/listAdSlot
        // request.
        File reply = new File(folder.getRoot(), "adSlot/listAdSlot");
        reply.getParentFile().mkdirs();
        Files.write(reply.toPath(), config(193, 2).getBytes("UTF-8"));
        manager.init(context);
        // The server fetch is asynchronous: polls up to 200 times 50 ms, ten seconds, until slot
        // 193 appears.
        for (int i = 0; i < 200 && manager.getAdInfos(193) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, manager.getAdInfos(193)[0].getType());
        assertTrue("kept as the next start's cache", context.getSharedPreferences("AdConfig", 0).getString("json", "").contains("193"));
    }
}
