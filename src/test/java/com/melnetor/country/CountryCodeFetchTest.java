/*
 * Tests CountryCodeServer.requestCountryCode against a local HTTP server that answers from files
 * in a temporary folder, with HttpUtil directed to it through a system property. Each test starts
 * from cleared preferences, a reset PrefsUtil singleton and empty Firebase user properties, so
 * nothing stored earlier counts as fetched. The fetch completes asynchronously, so the tests poll
 * for the Firebase "country" property as the sign that it is done, then read the code from
 * PrefsUtil.
 */
package com.melnetor.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnetor.util.HttpUtil;
import com.melnetor.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import localserver.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeFetchTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private LocalHttpServer server;
	private Context context;
	private File reply;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// a fresh install: PrefsUtil forgets the context of an earlier test
		Field instance = PrefsUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Clearing this preferences file removes a country code stored by an earlier test.
		context.getSharedPreferences("camera_config_pref", 0).edit().clear().commit();
		// The user properties are cleared so awaitCountryCode cannot see the previous test's
		// "country" entry and return early.
		FirebaseAnalytics.getInstance(context).userProperties.clear();
		server = new LocalHttpServer(folder.getRoot());
		// The property is cleared again in tearDown so later tests do not reach a stopped server.
		System.setProperty(HttpUtil.SERVER_PROPERTY, server.url());
		// The server answers the inetApi/getCountryCode request with this file; until serve writes
		// it the request fails, which failedRequestIsTriedAgainNextTime relies on.
		reply = new File(folder.getRoot(), "inetApi/getCountryCode");
		reply.getParentFile().mkdirs();
	}

	@After
	public void tearDown() {
		System.clearProperty(HttpUtil.SERVER_PROPERTY);
		server.stop();
	}

	private void serve(String country) throws Exception {
		Files.write(reply.toPath(), ("{\"status\":\"SUCCESS\",\"data\":\"" + country + "\"}").getBytes("UTF-8"));
	}

	/** Waits until the fetch has stored its answer, the Firebase property being the last step. */
	private String awaitCountryCode() throws InterruptedException {
		// At most 600 polls of 50 ms, about 30 seconds; on timeout the stored value is returned
		// anyway, so the assertion fails instead of the test hanging.
		for (int i = 0; i < 600 && !FirebaseAnalytics.getInstance(context).userProperties.containsKey("country"); i++) {
			Thread.sleep(50);
		}
		return PrefsUtil.getInstance(context).getCountryCode();
	}

	@Test
	public void countryCodeIsFetchedOnceAndStored() throws Exception {
		serve("DE");
		CountryCodeServer.requestCountryCode(context);
		assertEquals("DE", awaitCountryCode());
		assertEquals("DE", FirebaseAnalytics.getInstance(context).userProperties.get("country"));

		serve("FR");
		CountryCodeServer.requestCountryCode(context);
		// A skipped request gives no signal to wait for, so a fixed pause is used; the code still
		// being "DE" shows the second answer was not stored.
		Thread.sleep(500);
		assertEquals("DE", PrefsUtil.getInstance(context).getCountryCode());
	}

	@Test
	public void failedRequestIsTriedAgainNextTime() throws Exception {
		// No reply file exists yet, so this request fails and nothing is stored.
		CountryCodeServer.requestCountryCode(context);
		Thread.sleep(500);
		assertNull(PrefsUtil.getInstance(context).getCountryCode());

		serve("DE");
		CountryCodeServer.requestCountryCode(context);
		assertEquals("DE", awaitCountryCode());
	}
}
