package com.cydelor.ad.report;

import android.content.Context;
import android.util.Log;

import com.cydelor.ad.AdManager;
import com.cydelor.ad.network.ErrorReporter;
import com.cydelor.ad.request.DeviceInfo;

/**
 * Sends one SDK error, with the device's details, to the error log of the ad server.
 */
public class ReportThread extends Thread {
    private final int type;
    private final String message;

    public ReportThread(int type, String message) {
        // Type and message go into the report as given; neither is checked here.
        this.type = type;
        this.message = message;
    }

    @Override
    public void run() {
        // Nothing is sent before AdManager.init has given a context.
        Context context = AdManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        try {
            // Any exception ends this thread after one log line; the report is not retried.
            new ErrorReporter(context).reportError(new DeviceInfo(context, type, message));
        } catch (Exception e) {
            // Logged with Log, not Logger.error, which would start another report.
            Log.w("AdSdk", "error report failed", e);
        }
    }
}
