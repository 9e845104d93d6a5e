package com.melnetor.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A blocking HTTP GET that returns the body, or null on failure. When the system property
 * "app.server" is set (e.g. http://127.0.0.1:8089), every request goes to that origin instead of
 * the one its URL names, with the same path and query: runs and tests point the app's servers at
 * this machine with it. Unset, the code's own addresses are used.
 */
public class HttpUtil {
	public static final String SERVER_PROPERTY = "app.server";

	/** The url as it is sent: its origin replaced by the "app.server" property when that is set. */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	public static String get(String url, Map<String, String> headers, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			if (params != null) {
				// Uses '?' when the URL has none, otherwise '&'. A trailing '&' remains after the
				// last pair, and an empty map leaves only the separator.
				StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
				for (Map.Entry<String, String> param : params.entrySet()) {
					// Only the values are URL-encoded; the keys are appended as given.
					sb.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
				}
				url = sb.toString();
			}
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			// 10 seconds each for connecting and for reading.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// Any status other than 200 gives null, other 2xx codes included.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.logException("HttpUtil", "", e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}
