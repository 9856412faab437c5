/*
 * Shows a weather icon as the text of a font-styled view; the icon arrives as an int code point
 * through the widget update callback. The text changes only when the bundle holds the temperature
 * key and also holds an icon value.
 */
package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.cmcm.style.christmas.content.StyleConstant;
import com.cmcm.style.christmas.model.IBaseWidget;

public class WeatherWidget extends StyleTextView implements IBaseWidget {

    public WeatherWidget(Context context) {
        this(context, null);
    }

    public WeatherWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onUpdate(Bundle data) {
        if (data.containsKey(StyleConstant.WeatherKey.KEY_SETTEMPERATURE)) {
            String temperature = data.getString(StyleConstant.WeatherKey.KEY_SETTEMPERATURE);
            // Integer.MIN_VALUE marks an absent icon key, and the text is then left unchanged.
            int icon = data.getInt(StyleConstant.WeatherKey.KEY_SETICON, Integer.MIN_VALUE);
            if (icon != Integer.MIN_VALUE) {
                // toChars yields one char for a code point up to 0xFFFF and a surrogate pair above
                // it, and throws IllegalArgumentException for an invalid code point.
                char[] codePoint = Character.toChars(icon);
                setText(codePoint, 0, codePoint.length);
            }
        }
    }

    @Override
    public void onInitialize() {

    }

    @Override
    public void onRecycle() {

    }
}
