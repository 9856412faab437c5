/*
 * Stand-in for the reporting SDK's client, compiled into the app: the SDK's report server can't
 * be had here. Reports go to logcat through q; see README.md.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

public class KInfocClient {

    /**
     * Nothing to set up: reports go to logcat.
     */
    public static void init(Context context) {
    }

    public static void setReportEnabled(boolean enabled) {
        q.a(enabled);
    }
}
