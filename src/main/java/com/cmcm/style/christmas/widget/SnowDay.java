/*
 * Configures snow: it loads one snow bitmap and creates batches of up to four flakes at random x
 * just above the view, with random speed, size, drift angle and delay. Scrolling far enough pauses
 * the generator, and scrolling back restarts it with fewer flakes per batch.
 */
package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.cmcm.style.christmas.R;
import com.cmcm.style.christmas.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 下雪效果的类
 * 
 * </pre>
 * 
 */
public class SnowDay extends RainDayBase {

	private static final int MAX_NUM_TO_CREATE_RAIN = 100;

	private static final int MAX_RAIN_NUM = 4;

	private static final int MAX_RAIN_DURATION = 9000;

	public SnowDay(View animHost) {
		super(animHost);
		mCreateRainNum = MAX_RAIN_NUM;
		mMaxNumToCreateRain = MAX_NUM_TO_CREATE_RAIN;
	}

	@Override
	List<RainBase> createRain(int rainNum, int rootWidth, boolean randomDelay) {
		List<RainBase> rain = new ArrayList<RainBase>();
		for (int i = 0; i < rainNum; i++) {
			int left = randomLeft(rootWidth);
			float speedRatio = randomSpeed(1.2f);
			// Size factor between 0.5 and 1.5, the same on both axes.
			float scaleX = 0.5f + mRandom.nextFloat();
			float scaleY = scaleX;
			// Once any flake has finished, new flakes fall at 45 % to 95 % of their drawn speed.
			if (mHasArriveFloor) {
				speedRatio = speedRatio
						* (0.45f + (mRandom.nextFloat() / 2.0f));
			}

			// Drift angle between 90 and 180.
			float angle = randomSpeed(180);
			long delay = randomDelay();

			// With top 0 this is always 210.
			int alpha = randomAlpha(0);
			int index = randomRainIndex();
			Bitmap bitmap = getRainBitmap(index);
			if (bitmap != null) {
				// Starts 20 px above the view so flakes enter from off-screen.
				Snow snow = new Snow(bitmap, left, -20 , MAX_RAIN_DURATION,
						delay, alpha, speedRatio,angle,scaleX,scaleY);
				// RainTask always passes true; flakes created with false would stay STOP and be
				// dropped on the next draw.
				if (randomDelay) {
					snow.startAnim();
				}
				rain.add(snow);
			}
		}
		return rain;
	}

	@Override
	void onLoad(Context context) {
		// Setting mReady here is what allows start to launch the thread.
		mRains.add(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.snow));
		mReady = true;
	}

	@Override
	public void onScroll(int verticalScrollOffset) {
		super.onScroll(verticalScrollOffset);
		// For example, a window height of 2000 gives a threshold of 600 px.
		double scrollDistance = DimenUtils.getWindowHeight() * 0.3;
		if (verticalScrollOffset >= scrollDistance) {
			mPause = true;
			if (mRainTask != null && mRainTask.isStart()) {
				mRainTask.stopTask();
			}
		} else {
			mPause = false;
			if (mRainTask == null || !mRainTask.isStart()) {
				mRainTask = new RainTask(this);
				mRainTask.start();
			}
			// The count falls by 10 for each threshold's worth of offset: at 600 px, offset 120
			// gives 4 - 2 = 2, and offset 300 gives -1, for which createRain makes no flakes.
			mCreateRainNum = (int) (MAX_RAIN_NUM - (10 * verticalScrollOffset)
					/ scrollDistance);
		}
	}

}
