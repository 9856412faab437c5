/*
 * Models one snowflake. It falls at a constant speed, drifts sideways in proportion to its fall,
 * and fades along RainBase's alpha curve until its scaled duration ends.
 */
package com.cmcm.style.christmas.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 雪花类，控制雪花的飞舞动画
 */
public class Snow extends RainBase {
	
	/**
	 * Written by ChristmasStyle.init; flakes built while it is still 0 get a speed of 0.
	 */
	public static int SNOW_DISTANCE = 0;
	//雪花的角度
	public float mAngle;

	public Snow(Bitmap bitmap, int left, int top, long duration, long delay,
			int maxAlpha, float scale, float angle,float scaleX,float scaleY) {
		super(bitmap, left, top, duration, delay, maxAlpha,scaleX,scaleY);
		// The scale shortens or lengthens the duration while scaling the speed the other way, so
		// speed times duration always equals SNOW_DISTANCE. For example, 9000 ms at scale 0.9
		// gives 10000 ms and 1440 / 9000 × 0.9 = 0.144 px/ms, which covers 1440 px.
		this.mDuration = (long) (duration / scale);
		this.mSpeed = ((SNOW_DISTANCE * 1.0f) / duration) * scale;

		this.mAngle = angle;
	}

	@Override
	public void draw(Canvas canvas, Paint paint, long drawingTime,
			boolean testFrameEnable) {

		if (mState == STOP) {
			return;
		}
		if (mBitmap == null) {
			return;
		}
		
		// First draw after startAnim; drawing time from here on is measured from this point.
		if (mState == READY) {
			this.mStartDrawTime = drawingTime;
			mState = RAINING;
		}
		float curTime = drawingTime - mStartDrawTime - mDelay;
		// The flake stays invisible until its random delay has passed.
		if (curTime < 0) {
			return;
		}
		// Sideways drift is up to ±20 % of the distance fallen, with the sign and size set by the
		// cosine of the flake's angle.
		int curLeft = (int) (mLeft + 0.2 * (curTime * mSpeed) * Math.cos(mAngle/3.14));
		int curTop = (int) (mTop + curTime * mSpeed );
		float percent = (curTime / mDuration);
		// Past its duration the flake is drawn once more at full progress, where alpha is 0, and
		// is then removed on the host's next pass.
		if (percent >= 1) {
			mState = STOP;
			percent = Math.min(percent, 1);
		}
		onDraw(canvas, paint, percent, testFrameEnable, curLeft, curTop);

	}

}
