package com.cydelor.ad;

import android.content.Context;
import android.util.SparseArray;

import com.cloudtech.ads.core.CTService;
import com.google.android.gms.ads.MobileAds;
import com.cydelor.ad.util.Logger;

import java.util.ArrayList;

public class SdkInitializer {
	private SparseArray<String> sdkKeys = new SparseArray<>();
	private ArrayList<Integer>  initializedSdks = new ArrayList<>();
	
	public void putSdkKey(int adType, String key) {
		// append assumes keys arrive in ascending order for speed; any order still works, just
		// more slowly.
		sdkKeys.append(adType, key);
	}

	public void initSdks(Context context, AdConfig config) {
		// parse slots
		int[] slots = config.getSlotIds();
		if (slots == null || slots.length == 0) {
			return;
		}

		for (int adSlot : slots) {
			// ignore disabled slot
			if (config.isSlotDisabled(adSlot)) {
				continue;
			}
			// parse each slot
			AdConfig.AdInfo[] adInfos = config.getAdInfos(adSlot);
			// Elements are null where a config entry lacked "type"; those are skipped.
			for (AdConfig.AdInfo ai : adInfos) {
				if (ai == null) {
					continue;
				}
				int sdkId = toSdkId(ai.getType());
				// Each SDK is initialized at most once per SdkInitializer, even across repeated
				// initSdks calls.
				if (initializedSdks.contains(sdkId)) {
					continue;
				}
				String sdkKey = sdkKeys.get(sdkId);
				// The id is recorded before initializing, so an SDK that throws during init is not
				// retried. An id of -1 is recorded too and then ignored by initSdk.
				initializedSdks.add(sdkId);
				// init sdk
				initSdk(context, sdkId, sdkKey);
			}
		}
	}

	private void initSdk(Context context, int sdkId, String key) {
		switch (sdkId) {
		case 9:
			Logger.assertTrue(key != null);
			MobileAds.initialize(context, key);
            Logger.verbose("SdkInitializer init SDK_GOOGLE " + key);
			break;

		case 10:
			Logger.assertTrue(key != null);
			CTService.init(context, key);
			Logger.verbose("SdkInitializer init SDK_CLOUDMOB " + key);
			break;

		case 7:
			com.mobi.sdk.ADSDK.getInstance(context.getApplicationContext()).init();
			Logger.verbose("SdkInitializer init SDK_ALTAMOB");
			break;

		default:
			break;
		}
	}

	// maps an ad type to the id of the sdk that serves it, -1 if none needs initializing
	private int toSdkId(int adType) {
		switch (adType) {
		case 15:
		case 22:
		case 10:
			return 10;
			
		case 14:
		case 19:
		case 9:
			return 9;

		case 7:
			return 7;

		default:
			break;
		}
		
		return -1;
	}
}
