/*
 * Holds an ad configuration as a raw JSON string and turns it, on first use, into a table of
 * per-slot settings keyed by slot id. Each getter calls parseConfig before reading, so the string
 * is parsed at most once and the resulting table is shared by all later callers. Show periods are
 * kept apart from that table: saveShowPeriod writes an expiry time to SharedPreferences and
 * canShowAd compares it with the clock, so the wait outlives the process.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cydelor.ad.util.Logger;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    /**
     * Raw config text; when null or empty no table is built, and every lookup falls back to its
     * empty result.
     */
    private String configJson = null;
	/**
	 * Stays null until parseConfig runs on a non-empty string; once set it is not rebuilt, even if
	 * parsing stopped part way.
	 */
	private SparseArray<SlotConfig> slots = null;

	public AdConfig(String json) {
		configJson = json;
	}

	public void saveShowPeriod(Context context, int slotId) {
		// Builds the table if no getter has yet. An empty config, or a slot with no period or a
		// period of 0, stores nothing.
		parseConfig();
		if (slots != null && slots.get(slotId) != null && slots.get(slotId).getShowPeriod() > 0) {
			SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			// Stores the time at which the slot may show again, not the time it showed: a 60 s
			// period saved at 1,000,000 ms stores 1,060,000, which canShowAd reads back under the
			// same key.
			ed.putLong("Ad_show_period_" + slotId,
					System.currentTimeMillis() + slots.get(slotId).getShowPeriod() * 1000);
			ed.apply();
		}
	}

	/**
	 * Reads only SharedPreferences and not the parsed config, so it works before any getter runs;
	 * a slot with no stored time can show.
	 */
	public boolean canShowAd(Context context, int slotId) {
		SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
		String key = "Ad_show_period_" + slotId;
		if (sp.contains(key)) {
			long last = sp.getLong(key, 0);
			// True once the clock reaches the stored time; in the example above, false until
			// 1,060,000 ms.
			return last <= System.currentTimeMillis() ? true : false;
		} else {
			return true;
		}
	}

	/**
	 * Synchronized so that concurrent first calls build the table once. The table is assigned
	 * before parsing, so a bad code, missing data or a JSON error leaves it empty or holding the
	 * slots read before the error, and later calls do not retry.
	 */
	private synchronized void parseConfig() {
        if (slots == null && !TextUtils.isEmpty(configJson)) {
            slots = new SparseArray<>();

            try {
                JSONObject jo = new JSONObject(configJson);
                int code = jo.getInt("code");
                // Any code other than 200, or no data entry, is reported and leaves the table
                // empty.
                if (code == 200 && jo.has("data")) {
                    JSONArray adInfoArray = jo.getJSONArray("data");
                    int count = adInfoArray.length();
                    // parse each slot
                    for (int i = 0; i < count; ++i) {
                        JSONObject slot = adInfoArray.getJSONObject(i);
                        // slot id
                        if (!slot.has("slotId") || !slot.has("adInfoList") || !slot.has("enable")) {
                            // A slot lacking any of these three keys is dropped; showPeriod is
                            // optional and defaults to 0, meaning no wait.
                            continue;
                        }
                        int slotId = slot.getInt("slotId");
                        boolean enabled = slot.getBoolean("enable");
                        int period = 0;
                        if (slot.has("showPeriod")) {
                            period = slot.getInt("showPeriod");
                        }
                        // AdInfoList
                        JSONArray adArray = slot.getJSONArray("adInfoList");
                        if (adArray.length() == 0) {
                            // Slots with an empty ad list are dropped too, so getAdInfos returns
                            // either null or a non-empty array.
                            continue;
                        }
                        AdInfo[] adInfos = new AdInfo[adArray.length()];
                        // parse each AdInfo
                        for (int j = 0; j < adInfos.length; ++j) {
                            JSONObject adInfo = adArray.getJSONObject(j);
                            if (!adInfo.has("type")) {
                                // The element stays null, so the array keeps its length and order;
                                // readers must skip nulls.
                                continue;
                            }
                            int type = adInfo.getInt("type");
                            String key = null;
                            if (adInfo.has("advertiseKey")) {
                                key = adInfo.getString("advertiseKey");
                            }
                            adInfos[j] = new AdInfo(type, key);
                            if (adInfo.has("cache")) {
                                adInfos[j].setCacheCount(adInfo.getInt("cache"));
                            }
                        }
                        SlotConfig sc = new SlotConfig(enabled, adInfos);
                        sc.setShowPeriod(period);
                        // A repeated slotId replaces the earlier entry.
                        slots.put(slotId, sc);
                    }
                } else {
                    Logger.error("Load config error: %s", configJson);
                    Logger.assertTrue(false);
                }
            } catch (JSONException e) {
				e.printStackTrace();
                Logger.assertTrue(false);
            }
        }
	}

	AdInfo[] getAdInfos(int slotId) {
        parseConfig();
		// Returns the stored array itself, in config order, or null for an unknown slot.
		return slots != null && slots.get(slotId) != null ? slots.get(slotId).getAdInfos() : null;
	}

	boolean isSlotDisabled(int slotId) {
        parseConfig();
		// An unknown slot counts as enabled.
		return slots != null && slots.get(slotId) != null ? !slots.get(slotId).isEnabled() : false;
	}

	public int[] getSlotIds() {
        parseConfig();
		// Null rather than an empty array when no slot was parsed.
		if (slots == null || slots.size() == 0) {
			return null;
		}

		int[] ids = new int[slots.size()];
		for (int i = 0; i < ids.length; ++i) {
			// SparseArray keeps its keys sorted, so the ids come out in ascending order.
			ids[i] = slots.keyAt(i);
		}
		return ids;
	}

	// -----------------------------------------------------------------------
	private static class SlotConfig {
		private boolean enabled = true;
		private AdInfo[] adInfos;
		private int showPeriod = 0; // unit: s

		SlotConfig(boolean enabled, AdInfo[] adInfos) {
			this.enabled = enabled;
			this.adInfos = adInfos;
		}

		boolean isEnabled() {
			return enabled;
		}

		AdInfo[] getAdInfos() {
			return adInfos;
		}

		public int getShowPeriod() {
			return showPeriod;
		}

		public void setShowPeriod(int showPeriod) {
			this.showPeriod = showPeriod;
		}
	}

	public static class AdInfo {
		private int type = -1;
		private String advertiseKey = null;
		private int cacheCount = 0;

		public AdInfo(int type, String key) {
			this.type = type;
			advertiseKey = key;
		}

		public void setCacheCount(int count) {
			cacheCount = count;
		}

		public int getCacheCount() {
			return cacheCount;
		}

		public int getType() {
			return type;
		}

		public String getAdvertiseKey() {
			return advertiseKey;
		}

		@Override
		public String toString() {
			// Types not listed below keep this placeholder name and are logged.
			String name = "Unhnown";
			switch (type) {
			case 14:
				name = "Banner Google";
				break;
				
			case 9:
				name = "Native Google";
				break;

			case 2:
				name = "Native Facebook";
				break;

			case 13:
				name = "Banner Facebook";
				break;

			case 17:
				name = "Native MoPub";
				break;

			case 18:
				name = "Interstitial Facebook";
				break;

			case 19:
				name = "Interstitial Google";
				break;

			case 20:
				name = "Interstitial MoPub";
				break;

			case 21:
				name = "Interstitial Altmob";
				break;

			case 22:
				name = "Interstitial Cloudmob";
				break;

			case 15:
				name = "Banner Cloudmob";
				break;

			case 10:
				name = "Native Cloudmob";
				break;

			case 7:
				name = "Native Altamob";
				break;

			case 25:
                name = "Native Ufoto";
                break;

			default:
                Logger.verbose("undefine");
				break;
			}

			return String.format(Locale.US,
					"Ad Info: type %d: %s, id: %s, cache:%d",
					type, name, advertiseKey, cacheCount);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			if (obj == this) {
				return true;
			}

			if (obj instanceof AdInfo) {
				AdInfo another = (AdInfo) obj;
				// Equality uses type and key only; cacheCount is ignored, and two null keys match.
				if (type == another.type && TextUtils.equals(advertiseKey, another.advertiseKey)) {
					return true;
				}
			}

			return false;
		}
	}
}
