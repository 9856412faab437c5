/*
 * Hosts the Christmas lock-screen cover. After inflation it finds the time, date, weather and snow
 * child views. It forwards cover lifecycle calls and time, date and weather bundles to those
 * children, and slides the date-and-time block aside while the cover scrolls. init runs from
 * onFinishInflate: it reads the navigation-bar height, sets the shared snow fall distance and
 * posts a measurement of where the date block sits in the window, which moveDateAndTimeWidget
 * later uses as its translation target. Start and stop of showing drive the snow view, and removal
 * recycles the widgets before dropping every child; the message, preview, music and battery
 * callbacks do nothing here.
 */
package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cmcm.style.christmas.R;
import com.cmcm.style.christmas.model.ICoverState;
import com.cmcm.style.christmas.model.IMessagePlugin;
import com.cmcm.style.christmas.model.IPluginStyle;
import com.cmcm.style.christmas.utils.DimenUtils;
import com.drarivik.common.util.NavBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏样式：圣诞节
 * 
 * <pre>
 * 事件列表：
 * +--------+---------------------------------+-------------------+
 * | 事件名 | 实现方法                        | 实现类            |
 * +--------+---------------------------------+-------------------+
 * | 初始化 | public void onInitialize();     | 继承IBaseWidget   |
 * +--------+---------------------------------+-------------------+
 * | 更新   | public void onUpdate();         | 继承IBaseWidget   |
 * +--------+---------------------------------+-------------------+
 * | 回收   | public void onRecycle();        | 继承IBaseWidget   |
 * +--------+---------------------------------+-------------------+
 * </pre>
 * 
 */
public class ChristmasStyle extends FrameLayout implements ICoverState, IMessagePlugin, IPluginStyle {

	private ViewPropertyAnimator animator;
	private TimeWidget timeWidget;
	private DateWidget dateWidget;
	private WeatherWidget weatherWidget;
	private SnowView snowView;
	/**
	 * Block that moveDateAndTimeWidget translates and scales; it must exist in the layout because
	 * init and both scroll callbacks use it without a null check.
	 */
	View dateAndTimeLayout;

	private List viewList;
	private float initlSantaPositionY;
	private boolean isFullScreen;
	private int windowWidth;
	private int windowHeight;
	private boolean isStylePreview;
	private Context mContext;
	/**
	 * Offsets from the block's window position, measured once after layout; they stay 0 until the
	 * posted measurement finds a top above 0.
	 */
	int leftDistance;
	int topDistance;
	/**
	 * Largest window top seen so far; starts at 0, so only a measurement with a positive top
	 * updates the distances.
	 */
	int dateTop;
	/**
	 * Navigation-bar height in pixels; stays 0 when the device reports no navigation bar.
	 */
	private int bottomOffset;
	private int maxY;
	private int mMsgListHeight;

	public ChristmasStyle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public ChristmasStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public ChristmasStyle(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// init looks children up by id, so it can only run once inflation has attached them.
		init();
	}

	private void init() {
		DimenUtils.init(getContext());
		if (NavBarUtil.hasNavBar(getContext())) {
			bottomOffset = NavBarUtil.getNavBarHeight(getContext());
		}
		// Static and shared by every Snow, which reads it in its constructor to derive speed, so
		// it must be set before flakes are created; for example, a real height of 1920 px gives
		// 1440 px.
		Snow.SNOW_DISTANCE = (int) (DimenUtils.getRealHeight(getContext()) * 0.75f);
		this.timeWidget = findViewById(R.id.tv_drarivik_time);
		this.dateWidget = findViewById(R.id.tv_drarivik_date);
		this.weatherWidget = findViewById(R.id.tv_drarivik_weather);
		this.snowView = findViewById(R.id.snow_view_drarivik);
		dateAndTimeLayout = findViewById(R.id.layout_date_and_time_drarivik);
		windowWidth = DimenUtils.getRealWidth(getContext());
		windowHeight = DimenUtils.getRealHeight(getContext());
		viewList = new ArrayList();
		// Deferred to a posted runnable so that the block's position is read after the current
		// message, once it has been placed, rather than during inflation.
		dateAndTimeLayout.post(new Runnable() {

			@Override
			public void run() {
				int[] location = new int[2];
				dateAndTimeLayout.getLocationInWindow(location);
				int top = location[1];
				if (top > dateTop) {
					dateTop = top;
					// For example, at x = 60 px with dp2px(10) = 30, leftDistance is 30, so
					// translationX(-30) moves the block to 10 dp from the window's left edge,
					// before scaling is applied.
					leftDistance = (location[0] - DimenUtils.dp2px(10));
					topDistance = (location[1] - DimenUtils.dp2px(20));
					invalidate();
				}
			}
		});
	}

	@Override
	public void setBundle(Bundle bundle) {
	}

	@Override
	public View getStyleView() {
		return this;
	}

	@Override
	public void onMessageAdd(View msgView) {
	}

	@Override
	public void onMessageRemove(View msgView) {
	}

	@Override
	public void onMessageRefresh() {
	}

	@Override
	public void onMessageMaxHeight(int height) {
	}

	@Override
	public void onMessageViewTopChanged(int top) {
	}

	@Override
	public void scrolling(int scrollOffset) {
	}

	@Override
	public void onStylePreview(boolean preview) {
	}

	@Override
	public void onFullScreen(boolean fullScreen) {
	}

	@Override
	public void amendPosition(boolean amending) {
	}

	@Override
	public void onCoverAdd() {
		// Each widget is initialized here and recycled in onCoverRemoved, which runs them in
		// reverse order.
		if (weatherWidget != null) {
			weatherWidget.onInitialize();
		}
		if (dateWidget != null) {
			dateWidget.onInitialize();
		}
		if (timeWidget != null) {
			timeWidget.onInitialize();
		}
	}

	@Override
	public void onCoverStartShow() {
		// Unlike onCoverStopShow there is no null check, so the layout must contain
		// snow_view_drarivik.
		snowView.start();
	}

	@Override
	public void onCoverStopShow() {
		if (null != snowView) {
			snowView.stop();
		}
	}

	@Override
	public void onCoverRemoved() {
		if (timeWidget != null) {
			timeWidget.onRecycle();
		}
		if (dateWidget != null) {
			dateWidget.onRecycle();
		}
		if (weatherWidget != null) {
			weatherWidget.onRecycle();
		}
		// Runs after recycling; the widget fields are not cleared and still point at the
		// now-detached views.
		removeAllViews();
	}

	@Override
	public void updateTime(Bundle bundle) {
		if (timeWidget != null) {
			timeWidget.onUpdate(bundle);
		}
	}

	@Override
	public void updateDate(Bundle bundle) {
		if (dateWidget != null) {
			dateWidget.onUpdate(bundle);
		}
	}

	@Override
	public void updateWeather(Bundle bundle) {
		if (weatherWidget != null) {
			weatherWidget.onUpdate(bundle);
		}
	}

	@Override
	public void updateAlarm(Bundle bundle) {

	}

	private void showClearBg() {
	}

	private void showBlurBg() {
	}

	/**
	 * Calls the listener with its view only when both are non-null.
	 */
	static class KeyRunnable implements Runnable {

		private final ChristmasStyle style;
		private OnKeyCompleteListener listener;
		private View view;

		public KeyRunnable(ChristmasStyle style, View key, OnKeyCompleteListener listener) {
			this.style = style;
			this.view = key;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (this.view != null && listener != null) {
				listener.onViewLayoutComplete(this.view);
			}
		}
	}

	interface OnKeyCompleteListener {
		public void onViewLayoutComplete(View view);
	}

	protected Runnable mRunnableGoto;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRunnable(Runnable runnable) {
		mRunnableGoto = runnable;
		// Needs the weather view to exist. The click reads mRunnableGoto when it happens, so a
		// later call replaces the action.
		weatherWidget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRunnableGoto != null)
					mRunnableGoto.run();
			}
		});

	}

	@Override
	public void scrollStepAside(boolean cover) {
		// Ignores the cover flag and always moves the block aside; scrollBack likewise ignores
		// isOk.
		moveDateAndTimeWidget(true);
	}

	@Override
	public void scrollBack(boolean isOk) {
		moveDateAndTimeWidget(false);
	}

	@Override
	public int getTopOffset() {
		// Reads the dimension in pixels and truncates the fraction.
		return (int) mContext.getResources().getDimension(R.dimen.ijs_layout_margin_top);
	}

	@Override
	public void adjustMarginTop(int marginTop) {
		// Assumes this view sits in a RelativeLayout and already has layout params; otherwise the
		// cast or the field write throws.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.topMargin = marginTop;
		requestLayout();
	}

	private void moveDateAndTimeWidget(boolean scorller) {
		if (scorller) {
			// Moves aside over 250 ms to 70 % size, shifted up and left by the measured distances;
			// the branch below returns to the identity transform in 100 ms.
			dateAndTimeLayout.animate().translationX(-leftDistance).translationY(-topDistance).scaleY(0.7f).scaleX(0.7f)
					.setInterpolator(new DecelerateInterpolator()).setDuration(250).start();
		} else {
			dateAndTimeLayout.animate().translationX(0).translationY(0).scaleY(1f).scaleX(1f)
					.setInterpolator(new DecelerateInterpolator()).setDuration(100).start();

		}
	}

	@Override
	public void onMusicWidgetShown() {

	}

	@Override
	public void onMusicWidgetHide() {

	}

	@Override
	public void onBatteryHide() {

	}

	@Override
	public void onBatteryShown() {

	}
}
