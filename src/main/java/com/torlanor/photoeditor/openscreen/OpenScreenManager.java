/*
 * Chooses a launch-screen bitmap from a locally cached JSON config and cached image files,
 * refreshing both from a server on worker threads. getOpenScreenBitmap starts a fetch when the
 * stored day differs from today, then still answers from whatever is cached, so new config shows
 * up on a later launch. The fetch saves the config under "openScreenFileconfig" and stores each
 * item's image under "openScreenFile" plus its file name. Selection keeps items whose date window
 * contains now and whose country field matches the app language, preferring the latest start date.
 * configFetcher and configResponse are written by whichever fetch thread runs.
 */
package com.torlanor.photoeditor.openscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torlanor.photoeditor.AppConfig;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.util.NetUtil;
import com.melnetor.util.StreamUtil;
import com.cydelor.server.openscreen.OpenScreenItem;
import com.cydelor.server.openscreen.OpenScreenResponse;
import com.cydelor.server.openscreen.OpenScreenServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenScreenManager {
	private static String LOG_TAG = "OpenScreenManager";
	private static OpenScreenManager INSTANCE = new OpenScreenManager();
	
	/**
	 * One eagerly created instance serves all callers.
	 */
	public static OpenScreenManager getInstance() {
		return INSTANCE;
	}
	
	private OpenScreenManager() {
	
	}
	
	/**
	 * Returns null when the cache holds no item valid now or its image file can't be decoded yet;
	 * in the second case loadScreenBitmap starts a download for a later call.
	 */
	public Bitmap getOpenScreenBitmap(final Context context) {
		
		Bitmap result = null;
		if(checkConfigUpdate(context)) {
			List<OpenScreenItem> list = loadScreenList(context);
			if (list == null || list.size() == 0) {
			} else {
				OpenScreenItem item = pickCurrentScreen(list);
				if(item == null) {
					Log.e(LOG_TAG, "getCurrentOpenScreen failed");
				} else {
					result = loadScreenBitmap(context, item);
				}
			}
		} else {
			result = getLocalOpenScreen(context);
		}
		
		return result;
	}
	
	private boolean checkConfigUpdate(final Context context) {
		boolean result = false;
		// Day of month, 1 to 31; the stored default of 0 makes the very first call count as a new
		// day.
		int day = Integer.valueOf((new SimpleDateFormat("dd")).format(new Date(System.currentTimeMillis())));
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = share.edit();
		if(day != share.getInt("openScreenConfigDataKey", 0)
				|| loadScreenList(context) == null) {
			result = true;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					fetchConfig(context);
				}
			});
			t.setName("CheckConfigThread");
			t.start();
			// The day is stored as soon as the thread starts, whatever the fetch's outcome, so
			// further calls on the same day take the getLocalOpenScreen path.
			editor.putInt("openScreenConfigDataKey", day);
			editor.commit();
		}
		return result;
	}
	
	/**
	 * Used when no day-based refresh is due; if the cache yields no items it starts a fetch itself
	 * so a later launch has data.
	 */
	private Bitmap getLocalOpenScreen(final Context context) {
		Bitmap result = null;
		
		List<OpenScreenItem> list = loadScreenList(context);
		if (list == null || list.size() == 0) {
		} else {
			OpenScreenItem item = pickCurrentScreen(list);
			if(item == null) {
				Log.e(LOG_TAG, "getCurrentOpenScreen failed");
			} else {
				result = loadScreenBitmap(context, item);
			}
		}
	
		if(list == null || list.size() == 0) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					fetchConfig(context);
				}
			});
			t.setName("getOpenScreenImageFromNetThread");
			t.start();
			Log.e(LOG_TAG, "getOpenScreenImageFromFile null");
			Log.e(LOG_TAG, "getOpenScreenListFromFile size=0");
		}

		return result;
	}
	
	/**
	 * Bounds are strict, so an item starting or ending exactly now is skipped. Among matches the
	 * later start wins and ties keep the earlier list entry; e.g. items starting the 1st and the
	 * 10th that both span today and match the country give the 10th. A later-starting item that
	 * fails the country test does not displace an earlier one.
	 */
	private OpenScreenItem pickCurrentScreen(List<OpenScreenItem> list) {
		OpenScreenItem result = null;
		
		if(list == null || list.size() == 0) {
			Log.e(LOG_TAG, "getCurrentOpenScreen input null or size=0");
		} else {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date now = new Date(System.currentTimeMillis());
			df.format(now);
			for(OpenScreenItem screen : list) {
				if (screen.getStartDate().before(now)
						&& screen.getEndDate().after(now)) {
					if(result == null || result.getStartDate().before(screen.getStartDate())) {
						if (isScreenAvailable(screen)) {
							result = screen;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	// 判断启动图的国家字段中是否含当前语言标签，如果有，该条启动图有效，否则无效
	private boolean isScreenAvailable(OpenScreenItem item) {
		boolean result = false;
		// contains is a substring test on the raw field, not a split list of tags.
		if (item.country == null || item.country.equals("")) {
			// 如果未设置语言标签，是所有页面有效，结果true
			result = true;
		} else if (item.country.contains(AppConfig.getInstance().language)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * On a decodable file this logs an analytics event with the item's string form and returns the
	 * bitmap; otherwise it returns null and downloads on a new thread.
	 */
	private Bitmap loadScreenBitmap(final Context context, final OpenScreenItem item) {
		Bitmap openScreenBitmap = null;
		if(item != null) {
			try {
				openScreenBitmap = BitmapFactory
						.decodeStream(context.openFileInput("openScreenFile" + item.getFileName()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (openScreenBitmap == null) {
				Log.e(LOG_TAG, "getOpenScreenImageFromFile failed");
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						downloadScreenImage(context, item);
					}
				});
				t.setName("getOpenScreenImageLocalFailedThread");
				t.start();
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("open_screen", item + "");
				AnalyticsHub.logEventWithParams(context, "open_screen_event", map);
			}
		}
		return openScreenBitmap;
	}
	
	/**
	 * A missing or unreadable file leaves json empty, which fails JSON parsing, so the result is
	 * an empty list rather than null.
	 */
	private List<OpenScreenItem> loadScreenList(Context context) {
		List<OpenScreenItem> screenList = new ArrayList<OpenScreenItem>();
		String json = "";
		try {
			FileInputStream in = context.openFileInput("openScreenFileconfig");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int length;
			// Copies the whole file into memory in 1 KB chunks.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
			json = out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			screenList = parseScreenList(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return screenList;
	}

	/**
	 * Each key is optional and absent ones keep the builder's defaults; string values are
	 * URL-decoded. A missing "screen" array throws JSONException, which loadScreenList turns into
	 * an empty list.
	 */
	private List<OpenScreenItem> parseScreenList(JSONObject json) throws JSONException {
		List<OpenScreenItem> openScreenItems = new ArrayList<OpenScreenItem>();
		JSONArray screenArray = json.getJSONArray("screen");
		for (int i = 0; i < screenArray.length(); i++) {
			JSONObject obj = screenArray.getJSONObject(i);
			OpenScreenItem.Builder item = new OpenScreenItem.Builder();
			if (obj.has("code")) {
				item.setCode(obj.getInt("code"));
			}
			if (obj.has("title")) {
				item.setTitle(URLDecoder.decode(obj.getString("title")));
			}
			if (obj.has("flag")) {
				item.setFlag(obj.getInt("flag"));
			}
			if (obj.has("imgurl")) {
				item.setImgUrl(URLDecoder.decode(obj.getString("imgurl")));
			}
			if (obj.has("action")) {
				item.setAction(URLDecoder.decode(obj.getString("action")));
			}
			if (obj.has("star_date")) {
				item.setStartDate(URLDecoder.decode(obj.getString("star_date")));
			}
			if (obj.has("end_date")) {
				item.setEndDate(URLDecoder.decode(obj.getString("end_date")));
			}
			if (obj.has("country")) {
				item.setCountry(URLDecoder.decode(obj.getString("country")));
			}
			if (obj.has("version")) {
				item.setVersion(obj.getInt("version"));
			}
			openScreenItems.add(item.build());
		}
		return openScreenItems;
	}

	private void saveScreenList(final Context context, final List<OpenScreenItem> list) {
		String json = "";
		json += "{\n";
		json += ("\"screen\":[\n");
		// All but the last item get a trailing comma and the last none, so an empty list writes
		// {"screen":[]} and stays parseable.
		for (int i = 0; i < list.size() - 1; i++) {
			json += screenToJson(list.get(i));
			json += ",\n";
		}
		if (list.size() != 0) {
			json += screenToJson(list.get(list.size() - 1));
			json += "\n";
		}
		json += "]\n";
		json += "}\n";

		try {
			// Mode 0 is MODE_PRIVATE, so the file is overwritten; write errors are swallowed and
			// leave whatever the stream had written.
			FileOutputStream out = context.openFileOutput("openScreenFileconfig", 0);
			out.write(json.getBytes());
			out.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
	}

	/**
	 * String values are URL-encoded as the server sends them, since parseScreenList decodes them;
	 * the encoding also leaves no quote in the saved file.
	 */
	private String screenToJson(OpenScreenItem screen) {
		String json = "";
		json += "{\n";
		json += ("\"code\":" + screen.code + ",\n");
		json += ("\"title\":" + "\"" + URLEncoder.encode(screen.title) + "\"" + ",\n");
		json += ("\"flag\":" + screen.flag + ",\n");
		json += ("\"imgurl\":" + "\"" + URLEncoder.encode(screen.imgUrl) + "\"" + ",\n");
		json += ("\"action\":" + "\"" + URLEncoder.encode(screen.action) + "\"" + ",\n");
		json += ("\"star_date\":" + "\"" + URLEncoder.encode(screen.startDate) + "\"" + ",\n");
		json += ("\"end_date\":" + "\"" + URLEncoder.encode(screen.endDate) + "\"" + ",\n");
		json += ("\"country\":" + "\"" + URLEncoder.encode(screen.country) + "\"" + ",\n");
		json += ("\"version\":" + screen.version + "\n");
		json += "}";
		return json;
	}
	
	OpenScreenServer configFetcher;
    OpenScreenResponse configResponse;

    /**
     * Runs on a worker thread with a blocking server call. Items are saved first, then images
     * fetched one after another; downloadScreenImage skips any whose file already decodes.
     */
    private void fetchConfig(final Context context) {
		configFetcher = new OpenScreenServer(context);
		configResponse = configFetcher.fetchConfig();
        if (configResponse == null || !configResponse.isSuccess()) {
			Log.e(LOG_TAG, "getOpenScreenConfig response failed");
        } else {
            saveScreenList(context, configResponse.getItems());
            for (OpenScreenItem item : configResponse.getItems()) {
            	downloadScreenImage(context, item);
            }
        }
    }

	/**
	 * Returns the cached bitmap if its file decodes; otherwise downloads only when imgUrl is set
	 * and the network is connected, stores it as PNG, and returns it.
	 */
	private Bitmap downloadScreenImage(final Context context, final OpenScreenItem item) {
		Bitmap result = null;
		if (item != null) {
			Bitmap openScreenBitmap = null;
			try {
				openScreenBitmap = BitmapFactory
						.decodeStream(context.openFileInput("openScreenFile" + item.getFileName()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (openScreenBitmap == null) {
				Bitmap bitmap = null;
				if (item.imgUrl != null && StreamUtil.isNetworkConnected(context)) {
					bitmap = NetUtil.downloadBitmap(item.imgUrl);
				}
				if (bitmap != null) {
					FileOutputStream out = null;
					try {
						out = context.openFileOutput("openScreenFile" + item.getFileName(),
								Context.MODE_PRIVATE);
						// PNG is lossless, so the quality value 80 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
						out.flush();
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					result = bitmap;
				}
			} else {
				result = openScreenBitmap;
			}
		}
		return result;
	}
}
