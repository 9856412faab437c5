/*
 * ImageView whose height follows its measured width divided by the ratio attribute.
 */
package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.style.christmas.R;

public class ScaleImageView extends ImageView {
    private float ratio;
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView);
        // Ratio is width/height. Without the attribute it stays 0, which keeps the parent's height
        // spec.
        ratio = ta.getFloat(R.styleable.ScaleImageView_ratio, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width of 1080 and a ratio of 1.5 give an exact height of 720. The width
        // size is used whatever its mode, so an unspecified width of 0 gives a height of 0.
        int scaleHeightSpec = ratio > 0 ?
                MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec,
                scaleHeightSpec);
    }
}
