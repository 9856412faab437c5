/*
 * Sends a crash-report URL as a plain HTTP request on the IntentService worker thread.
 * start_Report packs the URL into an intent carrying ACTION_REPORT_CRASH. onHandleIntent accepts
 * only that action with a non-empty URL and hands it to reportCrash. reportCrash opens the
 * connection, forces the request by reading the status code, and disconnects. The response is
 * ignored, and any failure is only printed, so callers never learn whether the report arrived.
 */
package com.cmcm.style.christmas.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcm.style.christmas.StyleApplication;

import java.net.HttpURLConnection;
import java.net.URL;

public class CrashReportService extends IntentService {

    /**
     * Returns a fixed product id string; nothing in this class reads it.
     */
    public static String getCrashProductId() {
        return "2228225";
    }

    public static final String ACTION_REPORT_CRASH = "com.drarivik.kbackup.crash.report";
    public static final String EXTRA_URL = "extra_url";

    public CrashReportService() {
        super("CrashReportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are ignored, and a missing or empty URL extra is skipped
        // without opening a connection.
        if (ACTION_REPORT_CRASH.equals(intent.getAction())) {
            String url = intent.getStringExtra(EXTRA_URL);
            if (!TextUtils.isEmpty(url)) {
                reportCrash(url);
            }
        }
    }

    private void reportCrash(String url) {
        HttpURLConnection conn = null;
        try {
            // A malformed URL throws here and lands in the catch below, with conn still null.
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection)requestUrl.openConnection();
            // Both 30-second timeouts bound how long one report can block the worker.
            // IntentService handles intents one at a time, so a slow server delays every queued
            // report behind it.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // 发出请求，结果不处理
            conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // conn stays null when URL parsing or openConnection fails, so this check prevents a
            // NullPointerException in finally.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds an explicit intent so only this service receives the URL. The application instance
     * supplies the context, so the call needs no Activity and returns at once while the worker
     * sends the request.
     */
    public static void start_Report(String url) {
        Context context = StyleApplication.getInstance();
        Intent intent = new Intent();
        intent.setClass(context, CrashReportService.class);
        intent.setAction(CrashReportService.ACTION_REPORT_CRASH);
        intent.putExtra(CrashReportService.EXTRA_URL, url);
        context.startService(intent);
    }
}
