/*
 * Tests OpenScreenServer.fetchConfig against a LocalHttpServer that answers app/config from a
 * temporary folder. fetch writes the reply file and then fetches it with a new server object. A
 * reply with rc 0 is parsed into OpenScreenItem fields, with percent-encoded strings decoded. A
 * nonzero rc, or no reply file at all, gives a response that is not a success.
 */
package com.cydelor.server.openscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnetor.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class OpenScreenConfigTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private LocalHttpServer server;
	private File reply;

	@Before
	public void setUp() throws Exception {
		server = new LocalHttpServer(folder.getRoot());
		System.setProperty(HttpUtil.SERVER_PROPERTY, server.url());
		reply = new File(folder.getRoot(), "app/config");
		reply.getParentFile().mkdirs();
	}

	@After
	public void tearDown() {
		System.clearProperty(HttpUtil.SERVER_PROPERTY);
		server.stop();
	}

	private OpenScreenResponse fetch(String json) throws Exception {
		Files.write(reply.toPath(), json.getBytes("UTF-8"));
		return new OpenScreenServer(RuntimeEnvironment.getApplication()).fetchConfig();
	}

	@Test
	public void campaignListIsFetchedAndParsed() throws Exception {
		OpenScreenResponse response = fetch("{\"rc\":0,\"screen\":[{\"code\":7,\"title\":\"Spring%20sale\",\"flag\":1,"
				+ "\"imgurl\":\"http%3A%2F%2F127.0.0.1%2Fspring.jpg\",\"action\":\"camera\",\"star_date\":\"2024-3-1\","
				+ "\"end_date\":\"2024-3-31\",\"country\":\"DE\",\"version\":2}]}");

		assertTrue(response.isSuccess());
		assertEquals(1, response.getItems().size());
		OpenScreenItem item = response.getItems().get(0);
		assertEquals(7, item.code);
		// The JSON holds percent-encoded text; the item must hold the decoded space, and the image
		// URL its decoded colon and slashes.
		assertEquals("Spring sale", item.title);
		assertEquals("http://127.0.0.1/spring.jpg", item.imgUrl);
		// The JSON key is star_date, read into startDate.
		assertEquals("2024-3-1", item.startDate);
		assertEquals("DE", item.country);
		assertEquals(2, item.version);
	}

	@Test
	public void errorReplyOrNoReplyGivesNoItems() throws Exception {
		OpenScreenResponse error = fetch("{\"rc\":3,\"message\":\"bad%20flag\"}");
		assertFalse(error.isSuccess());
		// An error reply still yields an empty item list, not a missing one.
		assertTrue(error.getItems().isEmpty());

		// With the file gone, the request gets no config reply.
		reply.delete();
		assertFalse(new OpenScreenServer(RuntimeEnvironment.getApplication()).fetchConfig().isSuccess());
	}
}
