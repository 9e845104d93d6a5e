/*
 * Logs under the "AdSdk" tag. verbose writes verbose lines, and error writes an error line and
 * starts a ReportThread carrying the message. logJsonData logs each element of a reply's "data"
 * array. debugEnabled, also read by BaseRequest to pick the server, makes assertTrue throw instead
 * of only logging.
 */
package com.cydelor.ad.util;

import android.util.Log;

import com.cydelor.ad.report.ReportThread;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Logger {

    public static boolean debugEnabled = false;

    private static final String TAG_PREFIX = "AdSdk";

    public static void assertTrue(boolean assertion) {
        if (!assertion) {
            if (debugEnabled) {
                throw new RuntimeException("Assert Failed");
            } else {
                Logger.error("Assert Failed");
            }
        }
    }

    public static void error(String format, Object... args) {
        String msg = String.format(Locale.US, format, args);
        Log.e(TAG_PREFIX, msg);
        new ReportThread(0, msg).start();
    }

    public static void verbose(String formatOrTag, Object... args) {
        // With no arguments the text is logged as is, so a '%' in it is not read as a format
        // specifier.
        if(args == null || args.length < 1) {
            Log.v(TAG_PREFIX, formatOrTag);
            return;
        }
        String msg = String.format(Locale.US, formatOrTag, args);
        Log.v(TAG_PREFIX, msg);
    }

    public static void logJsonData(String tag, String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has("data")) {
                // The "data" value is reparsed as an array, and nothing is logged when it is
                // absent. Any parse failure goes to error, which also starts a report.
                JSONArray array = new JSONArray(jsonObject.get("data").toString());
                for (int i = 0; i < array.length(); i++) {
                    Logger.verbose(tag + array.get(i).toString());
                }
            }
        }catch (Exception e){
            Logger.error("%s%s", tag, e.getMessage());
        }

    }

}
