/*
 * Opens a link string with an ACTION_VIEW intent and picks the handler by prefix: web-style
 * strings go to openWeb, strings starting with market go to openMarket, and all others go to
 * openUri. Each method returns at once on a null or empty string.
 */
package com.cydelor.ad.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydelor.ad.res.R;

public class LinkOpener {

    public static void openLink(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The prefix checks are case-sensitive, so a string starting with HTTP: in capitals falls
        // through to openUri. A string starting with www is sent to openWeb, which adds a scheme
        // to it.
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("www")) {
            openWeb(context, url);
        } else if (url.startsWith("market")) {
            openMarket(context, url);
        } else {
            openUri(context, url);
        }
    }

    private static void openUri(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void openMarket(Context context, String market) {
        if (TextUtils.isEmpty(market)) {
            return;
        }
        Uri uri = Uri.parse(market);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openWeb(Context context, String web) {
        if (TextUtils.isEmpty(web)) {
            return;
        }

        if (web.startsWith("www")) {
            web = "http://" + web;
        }

        Uri uri = Uri.parse(web);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

}
