/*
 * Abstract RelativeLayout for widgets that declares initialize, update and recycle hooks matching
 * IBaseWidget as protected abstract methods. After inflation it marks itself non-clickable, so it
 * does not consume taps meant for its parent.
 */
package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseWidget extends RelativeLayout {

	public BaseWidget(Context context) {
		super(context);
	}

	public BaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setClickable(false);
	}

	protected abstract void onInitialize();

	protected abstract void onUpdate(Bundle data);

	protected abstract void onRecycle();
}
