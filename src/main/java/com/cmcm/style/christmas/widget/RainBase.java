/*
 * Holds the state of one falling particle: bitmap, start position, timing, per-axis scale and a
 * life state of STOP, READY or RAINING. It draws the bitmap at a position the subclass computes,
 * with alpha taken from play progress. startAnim marks the particle READY so the subclass records
 * its start time on the first draw.
 */
package com.cmcm.style.christmas.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cmcm.style.christmas.utils.DimenUtils;

/**
 * 下落粒子（雨、雪）的抽象类
 */
abstract class RainBase {
	public int mLeft;
	public int mTop;
	public float mScaleX = 1;
	public float mScaleY = 1;
	public float mSpeed;
	public long mDelay;
	public long mStartDrawTime;
	public long mDuration;

	public Bitmap mBitmap;

	public static final int READY = 1;
	public static final int RAINING = 2;
	public static final int STOP = 4;

	/**
	 * Starts as STOP, so a particle that is never started is removed by RainDayBase.drawRain on
	 * its next pass.
	 */
	public int mState = STOP;
	/** 最大透明度 */
	private int mMaxAlpah;

	public RainBase(Bitmap bitmap, int left, int top, long duration, long delay, int maxAlpha,float scaleX,float scaleY) {
		this.mLeft = left;
		this.mTop = top;
		this.mDuration = duration;
		this.mDelay = delay;
		this.mMaxAlpah = maxAlpha;
		mBitmap = bitmap;
		mState = STOP;
		if (mBitmap != null) {
			// Normalizes the bitmap to 6 dp wide times the factor; Y also divides by width, so
			// equal factors keep the aspect ratio. For example, dp2px(6) = 18 with a 36 px bitmap
			// and factor 1 gives 0.5.
			mScaleX = DimenUtils.dp2px(6) * scaleX / mBitmap.getWidth();
			mScaleY = DimenUtils.dp2px(6) * scaleY / mBitmap.getWidth();
		}
	}

	/**
	 * Alpha starts at 70 % of the maximum and climbs until it is clamped, holds the maximum at
	 * 0.65, then falls linearly to 0 at 1. With max 210: at 0 it is 147; at 0.325 it is 147 + 105
	 * = 252, clamped to 210; at 1 it is 0.
	 */
	public int calculateAlpha(float percent) {
		final float aplhaStartDecreasePercent = 0.65f;
		final int startDecreaseAlpha = (int) (mMaxAlpah * 0.7f);
		int resultAlpha = 0;
		if (percent < aplhaStartDecreasePercent) {
			resultAlpha = startDecreaseAlpha
					+ (int) (mMaxAlpah * percent * (1 / aplhaStartDecreasePercent));
		} else {
			resultAlpha = (int) (mMaxAlpah * (1 - (percent - aplhaStartDecreasePercent)
					* (1 / (1 - aplhaStartDecreasePercent))));
		}
		resultAlpha = Math.max(0, Math.min(mMaxAlpah, resultAlpha));
		return resultAlpha;
	}

	/**
	 * @param realPlayPercent
	 *            实际播放进度
	 * @param testFrameEnable
	 *            判断图片是否可以绘制的标志位
	 * @param mLeft
	 *            绘制的X轴位置
	 * @param mTop
	 *            绘制的Y轴位置
	 */
	public void onDraw(Canvas canvas, Paint paint, float realPlayPercent,
					   boolean testFrameEnable, int mLeft, int mTop) {

		int resultAlpha = calculateAlpha(realPlayPercent);

		paint.reset();
		paint.setAlpha(resultAlpha);

		// RainDayBase passes its frame-check flag here, so particles draw fully transparent until
		// the two-second frame-rate check has finished.
		if (testFrameEnable == false) {
			paint.setAlpha(0);
		}
		// 位图可能已被回收，绘制前先检查
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.save();

			canvas.translate(mLeft, mTop);

			// Scales about the bitmap's horizontal centre and top edge, after moving to the
			// particle's position.
			canvas.scale(mScaleX, mScaleY, mBitmap.getWidth() / 2, 0);

			canvas.drawBitmap(mBitmap, 0, 0, paint);

			canvas.restore();
		}

	}

	/**
	 * draw下雨的图标
	 */
	abstract void draw(Canvas canvas, Paint paint, long drawingTime, boolean testFrameEnable);

	public void startAnim() {
		mState = READY;
	}

	public int getState() {
		return mState;
	}

	public boolean isStop() {
		return mState == STOP;
	}

}
