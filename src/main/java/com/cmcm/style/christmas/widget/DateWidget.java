/*
 * Text view that shows the date string carried in update bundles; initialize and recycle do
 * nothing.
 */
package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.cmcm.style.christmas.content.StyleConstant;
import com.cmcm.style.christmas.model.IBaseWidget;

/**
 * 锁屏组件：日期
 */
public class DateWidget extends StyleTextView implements IBaseWidget {

	public DateWidget(Context context) {
		this(context, null);
	}

	public DateWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onInitialize() {
		
	}

	@Override
	public void onUpdate(Bundle bundle) {
		// A bundle without the date key leaves the current text unchanged; a null bundle throws a
		// NullPointerException.
		if (bundle.containsKey(StyleConstant.DateKey.KEY_SETDATE)) {
			setText(bundle.getString(StyleConstant.DateKey.KEY_SETDATE));
		}
	}

	@Override
	public void onRecycle() {
	}

}
