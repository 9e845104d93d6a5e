/*
 * Base for the ad network requests. Subclasses build an ordered list of Param name/value pairs and
 * call requestGet, which joins buildUrl and buildQuery into one URL. It fetches that URL through
 * NetworkUtils.get with the stored context and returns the reply text to the caller.
 */
package com.cydelor.ad.network;

import android.content.Context;

import com.cydelor.ad.util.Logger;
import com.cydelor.ad.util.NetworkUtils;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.List;

public class BaseRequest {

    protected Context context = null;

    public BaseRequest(Context applicationContext) {
        context = applicationContext;
    }

    protected String requestGet(String host, String path, List<Param> params) {
        String url = buildUrl(host, path) + "?" + buildQuery(params);
        Logger.verbose("Request Get: %s", url);
        // Blocks until NetworkUtils returns, and callers treat a null result as a failed request.
        return NetworkUtils.get(context, url, null, null);
    }

    protected String buildUrl(String host, String path) {
        StringBuilder sb = new StringBuilder();
        // While Logger.debugEnabled is set, every request goes over plain HTTP to one fixed debug
        // server and the host argument is ignored. Otherwise the host is used over HTTPS.
        if (Logger.debugEnabled) {
            sb.append("http://");
            sb.append("203.0.113.10:8089");    // debug host
        } else {
            sb.append("https://");
            sb.append(host);
        }
        sb.append(path);
        return sb.toString();
    }

    /** Build parameter. Note, use parameter order  instead order by string. */
    protected String buildQuery(List<Param> params) {
         // Skip parameters without a name
        StringBuilder sb = new StringBuilder();
        for (Param param : params) {
            if (param.name != null) {
                sb.append(param.toString()).append('&');
            }
        }
        // Drops the trailing '&'. For [version=3, type=2] the result is "version=3&type=2", and an
        // empty list gives "", so the URL ends in a bare '?'.
        int p = sb.length();
        if (p > 0) {
            sb.deleteCharAt(p - 1);
        }
        return sb.toString();
    }

    protected static class Param implements Comparator {
        public String name;
        public String value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public Param(String name, int value) {
            this.name = name;
            this.value = String.valueOf(value);
        }

        @Override
        public String toString() {
            // Only the value is URL-encoded, so names must already be safe in a query string.
            return name + "=" + URLEncoder.encode(value);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByName((Param) lhs, (Param) rhs);
        }

        public int compareByName(Param lhs, Param rhs) {
            return lhs.name.compareTo(rhs.name);
        }
    }

}
