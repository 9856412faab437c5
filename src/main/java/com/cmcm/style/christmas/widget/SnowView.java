/*
 * View that hosts a SnowDay: each onDraw passes the view's drawing time to it, start loads the
 * bitmap and then starts the generator, and stop clears every flake.
 */
package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * SnowView : 下雪效果View
 */
public class SnowView extends View {
    private SnowDay snowDay;


    public SnowView(Context context) {
        super(context);
        init(context, null);
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SnowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        snowDay = new SnowDay(this);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing time comes from the view, so flake timing follows the frames this view draws.
        snowDay.draw(canvas, getDrawingTime());
    }


    public void start() {
        // load must come first, since SnowDay only starts once onLoad has set mReady.
        snowDay.load();
        snowDay.start();
    }

    public void stop() {
        snowDay.stop(true);
    }

}
