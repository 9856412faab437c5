package com.cmcm.style.christmas.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cmcm.style.christmas.R;
import com.cmcm.style.christmas.utils.TypefaceManager;

/**
 * A TextView whose typeface can be given by a font file name in its styled attributes.
 */
public class StyleTextView extends TextView {

	public StyleTextView(Context context) {
		this(context, null);
	}

	public StyleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StyleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// A missing font attribute gives null and keeps the default typeface.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyleTextView);
		String typefaceAttrValue = a.getString(R.styleable.StyleTextView_font);
		if (typefaceAttrValue != null)
			setTypeface(typefaceAttrValue);
        // The TypedArray must be recycled once it has been read.
        a.recycle();
	}

	/**
	 * A null file name is ignored and keeps the current typeface.
	 */
	public void setTypeface(String fileName) {
		if (fileName != null)
			setTypeface(TypefaceManager.get(getContext(), fileName));
	}

}
