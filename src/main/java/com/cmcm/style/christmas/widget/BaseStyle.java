/*
 * Base layout for a style that hosts four IBaseWidget children (date, time, alarm, weather) and
 * drives their lifecycle and animations from the cover callbacks. onCoverAdd initializes the
 * widgets, the update methods forward non-null bundles, and onCoverRemoved recycles them;
 * subclasses supply the four animation hooks. The view has no usable height before layout. So the
 * start animation (mTask) and the step-aside move wait until the view is over 2 px, through
 * onLayout or animation-frame reposts. mTop records whether the view sits in the stepped-aside
 * position.
 */
package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cmcm.style.christmas.model.IBaseWidget;
import com.cmcm.style.christmas.model.ICoverState;
import com.cmcm.style.christmas.model.IPluginStyle;
import com.cmcm.style.christmas.utils.ViewCompatV7;

public abstract class BaseStyle extends RelativeLayout implements ICoverState,IPluginStyle {
	protected Context mContext;
	protected IBaseWidget mDateWidget;
	protected IBaseWidget mTimeWidget;
	protected IBaseWidget mAlarmWidget;
	protected IBaseWidget mWeatherWidget;
	protected boolean mPendingStepAside = false;
	/**
	 * True until the first layout wider than 2 px, which runs preStartAnimation(true) exactly
	 * once.
	 */
	protected boolean mFirstLayout=true;
	protected boolean mTop = false;
	protected Runnable mRunnableGoto;
	protected Bundle mBundle;
	
	public BaseStyle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	public BaseStyle(Context context) {
		this(context, null);
	}
	public BaseStyle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All four widget fields must be non-null by the time this runs, or these calls throw
	 * NullPointerException.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mDateWidget.setClickable(false);
		mTimeWidget.setClickable(false);
		mAlarmWidget.setClickable(false);
		mWeatherWidget.setClickable(false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mFirstLayout && (right - left) > 2) {
			mFirstLayout = false;
			preStartAnimation(true);
		}
		// Replays a scrollStepAside call that arrived while the height was 2 px or less, now
		// without animation.
		if (mPendingStepAside) {
			mPendingStepAside = false;
			scrollStepAside(false);
		}
	}
	@Override
	public void setBundle(Bundle bundle) {
		mBundle=bundle;
	}
	/**
	 * The listener reads mRunnableGoto at click time, so a later replacement takes effect; a null
	 * runnable makes clicks do nothing.
	 */
	@Override
	public void setRunnable(Runnable goto_runnable){
		this.mRunnableGoto=goto_runnable;
		
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mRunnableGoto!=null)
				mRunnableGoto.run();
			}
		});
	}
	@Override
	public ViewGroup getStyleView() {
		return this;
	}
	@Override
	public void scrolling(int top){
		
	}

	/**
	 * Does nothing once mTop is set. Without usable height it resets mTop and sets
	 * mPendingStepAside, so the next onLayout retries.
	 */
	@Override
	public final void scrollStepAside(boolean bAnim) {
		if (!mTop) {
			mTop = true;
			if (getHeight() > 2) {
				mPendingStepAside = false;
				onMove(bAnim);
			} else {
				mPendingStepAside = true;
				mTop = false;
			}
		}
	}

	@Override
	public final void scrollBack(boolean bAnim) {
		if (mTop) {
			mPendingStepAside = false;
			mTop = false;
			onRestore(bAnim);
		}
	}

	/**
	 * Re-applies onMove while stepped aside; otherwise it does nothing.
	 */
	@Override
	public void amendPosition(boolean bAnim) {
		if (mTop) {
			onMove(bAnim);
		}
	}

	@Override
	public void onCoverAdd() {
        // Alarm visibility is set from the system setting before the widgets initialize.
        updateAlarmInfo();
		callInitialized(mWeatherWidget);
		callInitialized(mAlarmWidget);
		callInitialized(mDateWidget);
		callInitialized(mTimeWidget);
	}

	@Override
	public void onCoverStartShow() {
		// Removing first keeps at most one mTask queued when shows repeat.
		removeCallbacks(mTask);
		if (getHeight() > 2) {
			mTask.run();
		} else {
			ViewCompatV7.postOnAnimation(this, mTask);
		}
	}

	@Override
	public void onCoverStopShow() {
		removeCallbacks(mTask);
		// Cancels a queued start, then calls preStartAnimation with false, unlike the true call
		// made on first layout.
		preStartAnimation(false);
	}

	@Override
	public void onCoverRemoved() {
		removeCallbacks(mTask);
		callRecycle(mWeatherWidget);
		callRecycle(mAlarmWidget);
		callRecycle(mDateWidget);
		callRecycle(mTimeWidget);
	}

	@Override
	public void updateWeather(Bundle data) {
		callUpdate(mWeatherWidget, data);
	}

	@Override
	public void updateAlarm(Bundle data) {
		callUpdate(mAlarmWidget, data);
	}

	@Override
	public void updateDate(Bundle data) {
		callUpdate(mDateWidget, data);

	}

	@Override
	public void updateTime(Bundle data) {
		callUpdate(mTimeWidget, data);

	}

	@Override
	public int getTopOffset() {
		return 0;
	}
	@Override
	public void adjustMarginTop(int top) {
	}
	/**
	 * Called with true on the first usable layout and with false when showing stops.
	 */
	protected abstract void preStartAnimation(boolean bFirst);

	protected abstract void onStartAnimation();

	/**
	 * Moves content into the stepped-aside position; amendPosition may call it again while stepped
	 * aside.
	 */
	protected abstract void onMove(boolean bAnim);

	protected abstract void onRestore(boolean bAnim);

	// Starts the animation once the view has been laid out, otherwise retries on the next animation frame
	Runnable mTask=new Runnable() {
		
		@Override
		public void run() {
			if(getHeight() > 2){				
				onStartAnimation();
			}else {
				// Removing before reposting keeps a single copy waiting for the next frame.
				removeCallbacks(mTask);
				ViewCompatV7.postOnAnimation(BaseStyle.this, mTask);
			}
		}
	};
	private void callInitialized(IBaseWidget widget) {
		if (widget != null) {
			widget.onInitialize();
		}
	}

	private void callRecycle(IBaseWidget widget) {
		if (widget != null) {
			widget.onRecycle();
		}
	}

	private void callUpdate(IBaseWidget widget, Bundle data) {
		// Null bundles are dropped, so onUpdate never receives null from here.
		if (widget != null && data != null) {
			widget.onUpdate(data);
		}
	}

    /**
     * Reads Settings.System.NEXT_ALARM_FORMATTED. An empty or missing value hides the alarm widget
     * with GONE, so it takes no space. mAlarmWidget must be non-null when this runs.
     */
    public void updateAlarmInfo() {
        final boolean alarmIsSet = !TextUtils.isEmpty(Settings.System.getString(
                mContext.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED));
        if (!alarmIsSet) {
            mAlarmWidget.setVisibility(View.GONE);
        } else {
            mAlarmWidget.setVisibility(View.VISIBLE);
        }
    }
}
