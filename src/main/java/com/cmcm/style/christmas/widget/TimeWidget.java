/*
 * Shows a time string delivered through the widget update callback, using the font handling of
 * StyleTextView. onUpdate replaces the text only when the bundle holds the time key, so an update
 * without it keeps the current text; the initialize and recycle callbacks only write error-level
 * log lines.
 */
package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;

import com.cmcm.style.christmas.content.StyleConstant;
import com.cmcm.style.christmas.model.IBaseWidget;

public class TimeWidget extends StyleTextView implements  IBaseWidget {

    public TimeWidget(Context context) {
        this(context, null);
    }

    public TimeWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onUpdate(Bundle data) {
        if (data.containsKey(StyleConstant.TimeKey.KEY_SETTIME)) {
            setText(data.getString(StyleConstant.TimeKey.KEY_SETTIME));
        }
    }

    @Override
    public void onInitialize() {
        Log.e("DateWidget", "onInitialize");
    }

    @Override
    public void onRecycle() {
        Log.e("DateWidget", "onRecycle");
    }
}
