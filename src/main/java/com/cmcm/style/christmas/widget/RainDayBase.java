/*
 * Drives a field of falling particles on a host view. A RainTask thread asks the subclass for a
 * batch every mCreateRainDeltaTime ms and adds it to mRainList under mLock. On the UI thread, draw
 * draws the live particles, drops stopped ones and invalidates again while any remain. During the
 * first two seconds after start it counts frames and, at 34 fps or fewer, stops and refuses later
 * starts. load must come before start, because start requires mReady, which the subclass's onLoad
 * sets.
 */
package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cmcm.style.christmas.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

abstract class RainDayBase implements IWeatherAnim {

	public List<RainBase> mRainList;

	public Paint mPaint;

	public RainTask mRainTask;

	public boolean mHasRain;

	public boolean mReady;

	/**
	 * Sleep between batches, in milliseconds.
	 */
	public int mCreateRainDeltaTime = 230;

	public int mCreateRainNum;

	public List<Bitmap> mRains = new ArrayList<Bitmap>();

	private int mRainMaxTop = 80;

	public Random mRandom;

	public View mAnimHost;

	public int mType;

	/**
	 * A batch is added only while the list is below this size, so one batch can overshoot it; for
	 * example, 99 + 4 gives 103.
	 */
	public int mMaxNumToCreateRain;

	/**
	 * Set once any particle has finished; SnowDay then slows the flakes it creates afterwards.
	 */
	public boolean mHasArriveFloor = false;
	private long mAnimStartTime;
	private int mFrameCount;
	/**
	 * Stays false until the frame check completes and is passed to particles as testFrameEnable.
	 * It is never reset, so the check runs once per instance.
	 */
	public boolean mCheckDrawFrame;
	private boolean mIsStart = false;
	private static final int MAX_CREATE_RAIN_DELTA_TIME = 230;
	private boolean mEnableAnim = true;
	public boolean mPause;
	Object mLock = new Object();

	public RainDayBase(View animHost) {
		mAnimHost = animHost;
		mPaint = new Paint();
		mRainList = new ArrayList<RainBase>();
		mRandom = new Random();
	}

	@Override
	public void draw(Canvas canvas, long drawingTime) {
		if (mIsStart) {
			if (!mCheckDrawFrame) {
				// A value of 0 means measuring has not begun; stop resets it.
				if (mAnimStartTime == 0) {
					mAnimStartTime = System.currentTimeMillis();
					mFrameCount = 0;
				}
				mFrameCount++;
				if (System.currentTimeMillis() - mAnimStartTime >= 2000) {
					// For example, 60 frames in 2 s gives 30 fps, which is 34 or fewer, so
					// everything stops and mEnableAnim blocks start from then on.
					int fps = mFrameCount / 2;
					mCheckDrawFrame = true;
					saveCheckDrawFrame(true);

					if (fps <= 34) {
						stop(true);
						mEnableAnim = false;
						saveAnimEnable(false);
					}
				}
			}
		}
		drawRain(canvas, drawingTime);

	}

	private void saveCheckDrawFrame(boolean check) {
	}

	private void saveAnimEnable(boolean enable) {
	}

	@Override
	public boolean isStart() {
		return mIsStart;
	}

	/**
	 * draw下雨的图标
	 */
	private void drawRain(Canvas canvas, long drawingTime) {
		boolean noRain = true;
		// Shared with the thread's addAll and with stop's clear, so the list is not changed while
		// it is being iterated.
		synchronized (mLock) {
			for (Iterator<RainBase> iterator = mRainList.iterator(); iterator.hasNext();) {
				RainBase snow = iterator.next();
				if (!snow.isStop()) {
					noRain = false;
					snow.draw(canvas, mPaint, drawingTime, mCheckDrawFrame);
				} else {
					iterator.remove();
					mHasArriveFloor = true;
				}
			}

			if (noRain == false) {
				// Keeps redrawing only while live particles exist; once the list is empty, drawing
				// waits for the thread's next postInvalidate.
				mAnimHost.postInvalidate();
			} else {
				if (mHasRain) {
					mHasRain = false;
					mRainList.clear();
				}
			}
		}
	}

	/**
	 * 下雨的任务
	 */
	public static class RainTask extends Thread {
		private boolean mRunFlag = true;
		private final RainDayBase base;

		public RainTask(RainDayBase base) {
			super();
			this.base = base;
		}

		/**
		 * The interrupt wakes the sleep; run catches it, then sees the flag cleared and leaves the
		 * loop.
		 */
		public void stopTask() {
			this.mRunFlag = false;
			this.interrupt();
		}

		public boolean isStart() {
			return mRunFlag;
		}

		public void run() {
			while (mRunFlag) {
				// The batch is built outside the lock using the host's current width; a width of 0
				// puts every particle at left 0.
				List<RainBase> rainToAdd = base.createRain(base.mCreateRainNum, base.mAnimHost.getWidth(), true);
				synchronized (base.mLock) {
					if (base.mRainList.size() < base.mMaxNumToCreateRain) {
						base.mRainList.addAll(rainToAdd);
					}
				}
				base.mAnimHost.postInvalidate();
				base.mHasRain = true;
				try {
					sleep(base.mCreateRainDeltaTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void start() {
		// Starts a thread only when none is running; pause, an earlier start, a missing load or a
		// failed frame check each prevent it.
		if (!mPause && !mIsStart && mReady
				&& mEnableAnim) {
			mIsStart = true;
			if (mRainTask == null || !mRainTask.isStart()) {
				mRainTask = new RainTask(this);
				mRainTask.start();
			}
		}
	}

	@Override
	public void load() {
		onLoad(mAnimHost.getContext());
	}

	abstract void onLoad(Context context);

	@Override
	public void stop(boolean stopFalling) {
		mIsStart = false;
		mAnimStartTime = 0;
		mFrameCount = 0;
		if (mRainTask != null) {
			mRainTask.stopTask();
		}
		// With false, particles already falling keep drawing until they finish, but no new ones
		// arrive.
		if (stopFalling) {
			synchronized (mLock) {
				mRainList.clear();
			}
		}
	}

	abstract List<RainBase> createRain(int rainNum, int rootWidth, boolean randomDelay);

	public int randomLeft(int rootWidth) {

		return (int) (rootWidth * (mRandom.nextFloat()));
	}

	public float randomSpeed(float maxSpeed) {
		float speedRatio = mRandom.nextFloat();
		// The speed factor is at least 0.5, so a maximum of 1.2 yields a speed between 0.6 and
		// 1.2.
		float factor = Math.max(0.5f, speedRatio);
		return factor * maxSpeed;
	}

	public int randomAlpha(int top) {
		// Top 0 gives 210 and top 80 gives 50.
		return 210 - (int) (top * 1.0f / mRainMaxTop * 1.0f * 160);
	}

	/**
	 * @return 随机一个滞时
	 */
	public long randomDelay() {
		// d is 0 to 9; values 7 to 9 return 0, and 0 to 6 give 0 to 180 ms in steps of 30, so half
		// of all delays are 0.
		float ratio = mRandom.nextFloat() * 10;
		int d = (int) ratio;
		if (d > 6) {
			return 0;
		} else {
			return d * 30;
		}
	}

	public int randomRainIndex() {
		float mP = mRandom.nextFloat();
		int index = (int) (1.0f * mRains.size() * mP);
		// Keeps the index inside the list; an empty list gives -1, which getRainBitmap rejects by
		// returning null.
		index = Math.min(index, mRains.size() - 1);

		return index;

	}

	public Bitmap getRainBitmap(int index) {

		Bitmap bmp = null;
		if (mRains != null && mRains.size() > 0 && index >= 0
				&& index <= mRains.size() - 1) {
			bmp = mRains.get(index);
		}

		return bmp;
	}

	@Override
	public void onScroll(int verticalScrollOffset) {
		if (!mEnableAnim) {
		}
	}

	@Override
	public void unload() {
		// Recycles every bitmap and empties the list, so load must run again before new particles
		// get a bitmap.
		if (mRains != null) {
			Iterator<Bitmap> iterator = mRains.iterator();
			while (iterator.hasNext()) {
				Bitmap bitmap = iterator.next();
				ImageUtil.silentRecycle(bitmap);
			}
			mRains.clear();
		}
	}

	@Override
	public int getAnimType() {
		return mType;
	}

}
