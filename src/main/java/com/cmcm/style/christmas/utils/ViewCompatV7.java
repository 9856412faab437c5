/*
 * Forwards to View.postOnAnimation, which runs the action on the view's UI thread.
 */
package com.cmcm.style.christmas.utils;

import android.view.View;

public class ViewCompatV7 {

    /**
     * Runs the action on the view's next animation frame.
     */
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
