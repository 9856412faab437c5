package com.cmcm.style.christmas.widget;

import android.graphics.Canvas;

import com.cmcm.style.christmas.StyleApplication;
import com.cmcm.style.christmas.utils.DimenUtils;

public interface IWeatherAnim {

	/**
	 * Evaluated once when the interface is first initialized, at 75% of the real screen height. It
	 * is separate from Snow.SNOW_DISTANCE.
	 */
	float SNOW_DISTANCE = DimenUtils.getRealHeight(StyleApplication
			.getInstance()) * 0.75f;

	/**
	 * 执行 “开始” 操作
	 */
	void start();

	/**
	 * 动画是否在进行
	 */
	boolean isStart();

	/**
	 * “load” 操作
	 */
	void load();

	/**
	 * 执行 “停止” 动画操作
	 */
	void stop(boolean stopFalling);

	/**
	 * 执行 “释放” action 操作
	 */
	void unload();

	/**
	 * 调用View的draw绘制操作
	 */
	void draw(Canvas canvas, long drawingTime);

	/**
	 * 当滚动内容Y轴时回调这个函数
	 */
	void onScroll(int verticalOffset);

	/**
	 * 获取动画类型
	 */
	int getAnimType();
}
