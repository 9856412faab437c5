/*
 * An ImageView that joins the IBaseWidget lifecycle with no behavior of its own: onInitialize,
 * onUpdate and onRecycle are empty. Its image and visibility therefore come from the layout or its
 * host, as when BaseStyle shows or hides it based on the next-alarm setting.
 */
package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cmcm.style.christmas.model.IBaseWidget;

public class AlarmWidget extends ImageView implements IBaseWidget {

    public AlarmWidget(Context context) {
        this(context, null);
    }

    public AlarmWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlarmWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onInitialize() {

    }

    @Override
    public void onUpdate(Bundle data) {

    }

    @Override
    public void onRecycle() {

    }
}
