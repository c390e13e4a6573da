/*
 * Static helpers for the ad code: connectivity checks, emptying the cache directory, building ad
 * and tracker URLs, pulling text out of a tag, and firing tracker requests. The URL builders join
 * with '?' or '&' depending on whether a query is already present, and several return "" for empty
 * or null input so callers can chain them without null checks.
 */
package com.fenrelio.speedx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Helpers of the ad wrapper. A missing value is handed back as "".
 */
final class Com_Shephertz_Utility {

    /** Application id appended to every ad-network URL (the launcher's game id). */
    private static final String APP_ID = "0";

    private Com_Shephertz_Utility() {
    }

    static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void trimCache(Context context) {
        try {
            deleteContents(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth first: a plain file lists as null and ends the recursion, and every directory is
     * emptied before its own delete, which fails on a non-empty directory. The cache directory
     * itself is kept.
     */
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            deleteContents(f);
            f.delete();
        }
    }

    static StringBuffer getDevice_Param(Context context, int width, int height) {
        return new StringBuffer("w=").append(width).append("&h=").append(height);
    }

    static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    static void printLogs(String tag, String msg) {
        // String.valueOf turns a null message into "null", so Log.d always gets a string.
        Log.d(tag, String.valueOf(msg));
    }

    static String urlSpaceEncode(String url) {
        // Only spaces are escaped; every other character passes through unchanged.
        return url.replace(" ", "%20");
    }

    static String urlEncode(String s) {
        try {
            // A null value encodes as the empty string; for example "a b" becomes "a+b".
            return URLEncoder.encode(emptyIfNull(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    static String get_Url_With_App_Id(String url) {
        if (url.length() == 0)
            return "";
        // For example ".../ad" becomes ".../ad?appid=" plus APP_ID, and ".../ad?k=1" gets
        // "&appid=" instead.
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "appid=" + APP_ID;
    }

    /** Adds a time stamp so no cache answers a tracker hit. */
    static String getUnique_Tracker(String url) {
        // Joined with '&', so it belongs after a query such as the one get_Url_With_App_Id adds.
        return url + "&ts=" + System.currentTimeMillis();
    }

    static String GetStringInTags(String tag, String text) {
        String open = "<" + tag + ">";
        int start = text.indexOf(open);
        if (start < 0)
            return "";
        start += open.length();
        int end = text.indexOf("</" + tag + ">", start);
        // indexOf gives -1 for a missing close tag and start itself for empty content, so both
        // cases return ""; for example tag "a" in "<a>x</a>" gives "x".
        return end <= start ? "" : text.substring(start, end);
    }

    static String buildZapakAdLink(String adUrl, String browser, String imei, String maker, StringBuffer deviceParams) {
        // deviceParams comes from getDevice_Param, such as "w=480&h=320", and is appended as it
        // is.
        return adUrl + (adUrl.indexOf('?') >= 0 ? "&" : "?") + "br=" + urlEncode(browser)
                + "&imei=" + urlEncode(imei) + "&mk=" + urlEncode(maker) + "&" + deviceParams;
    }

    static String prefixHttp(String url) {
        if (url.length() == 0)
            return "";
        return url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
    }

    /** Fire-and-forget GET on its own thread; callers are on the UI thread. */
    static void trackerRequest(final String url) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // getResponseCode is what sends the request; the URL's spaces are escaped
                    // first.
                    conn = (HttpURLConnection) new URL(urlSpaceEncode(url)).openConnection();
                    // Both timeouts bound how long this background thread can live on a stalled
                    // server.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setUseCaches(false);
                    printLogs("Tracker", url + " " + conn.getResponseCode());
                } catch (Exception e) {
                    printLogs("Tracker", e.toString());
                } finally {
                    // Runs on success and failure alike, so the connection is always released.
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }).start();
    }
}
