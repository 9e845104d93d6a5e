/*
 * Collects a snapshot of the app and device for an ad request into public final fields, all filled
 * in the constructor. Most fields come straight from the context and Build, while deviceInfo is
 * one URL-encoded string that joins screen size, the first line of /proc/cpuinfo, the first two
 * lines of /proc/meminfo, then total and free external storage, with no separators between the
 * parts.
 */
package com.cydelor.ad.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.cydelor.ad.util.AdUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

public class DeviceInfo {
    public final int adType;
    public final String adKey;
    public final int networkType;
    public final String sdkVersion;
    public final String packageName;
    public final String appVersion;
    public final String brand;
    public final String model;
    public final String osVersion;
    public final String deviceInfo;

    public DeviceInfo(Context context, int adType, String adKey) throws Exception {
        this.adType = adType;
        // Keys longer than 255 characters are cut to their first 255; null and empty keys pass
        // through unchanged.
        this.adKey = TextUtils.isEmpty(adKey) || adKey.length() <= 255 ? adKey : adKey.substring(0, 255);
        networkType = getNetworkType(context);
        sdkVersion = "1.2.105";
        packageName = context.getPackageName();
        appVersion = AdUtils.getVersionName(context);
        brand = Build.BRAND;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        // screen size, cpu, memory and storage of the device
        deviceInfo = URLEncoder.encode(buildDeviceInfo(context));
    }

    // 0: none or other, 1: wifi, 2: mobile
    private int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        return activeNetInfo == null ? 0 :
                (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 :
                (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0));
    }

    private String readMemInfo() {
        String memTotal = null;
        String memFree = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            memTotal = br.readLine();
            memFree = br.readLine();
            br.close();
        } catch (IOException e) {
        }
        // A read failure leaves both parts null, so the result becomes the text nullnull; a file
        // with a single line gives that line followed by null.
        return memTotal + memFree;
    }

    public String getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        StringBuilder sb = new StringBuilder();
        // Width and height are joined with an asterisk, for example 1080*1920.
        sb.append(wm.getDefaultDisplay().getWidth()).append("*").append(wm.getDefaultDisplay().getHeight());
        return sb.toString();
    }

    private String readCpuInfo() {
        String result = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            result = br.readLine();
            br.close();
        } catch (IOException e) {
        }
        // Only the first line is read; null when the file cannot be opened.
        return result;
    }

    @SuppressWarnings("deprecation")
    private String getAvailableStorage(Context context) {
        String state = Environment.getExternalStorageState();
        // Null when external storage is not mounted, which buildDeviceInfo then appends as the
        // text null.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String root = Environment.getExternalStorageDirectory().toString();
            StatFs statFs = new StatFs(root);
            statFs.restat(root);
            // The product of the available block count and the block size gives the free space in
            // bytes.
            long blockCount = statFs.getAvailableBlocks();
            long blockSize = statFs.getBlockSize();
            // Formatted for display, so 1,000,000 blocks of 4096 bytes, 4,096,000,000 bytes in
            // all, comes back as a short size string rather than a number.
            return Formatter.formatFileSize(context, blockCount * blockSize);
        } else {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private String getTotalStorage(Context context) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String root = Environment.getExternalStorageDirectory().toString();
            StatFs statFs = new StatFs(root);
            statFs.restat(root);
            // Counts all blocks rather than just free ones, giving the total size of the volume.
            long blockCount = statFs.getBlockCount();
            long blockSize = statFs.getBlockSize();
            return Formatter.formatFileSize(context, blockCount * blockSize);
        } else {
            return null;
        }
    }

    public String buildDeviceInfo(Context context) {
        // Parts are appended back to back, so this order fixes how the joined string reads, and a
        // null part appears as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append(getScreenSize(context));
        sb.append(readCpuInfo());
        sb.append(readMemInfo());
        sb.append(getTotalStorage(context));
        sb.append(getAvailableStorage(context));
        return sb.toString();
    }
}
