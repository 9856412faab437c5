/*
 * Stand-in for the reporting SDK's report call, compiled into the app: the SDK's report server
 * can't be had here. While reporting is on, a report is written to logcat as one line with its
 * table and fields; while it is off, it is dropped. See README.md.
 */
package com.drarivik.common.kinfoc;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class q {

    public static final String TAG = "KInfoc";
    private static volatile boolean sEnabled = true;

    /**
     * The report switch.
     */
    public static void a(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * Reports the fields to the table, for example "locker_theme_christ click_btn=1&slide_page=0".
     */
    public static void a(Map<String, String> fields, String table, boolean force) {
        if (!sEnabled) {
            return;
        }
        StringBuilder sb = new StringBuilder(table).append(' ');
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(fields).entrySet()) {
            if (sb.charAt(sb.length() - 1) != ' ') {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Log.i(TAG, sb.toString());
    }
}
