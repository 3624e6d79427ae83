/*
 * An ImageView whose own scale type is set to MATRIX in the constructor, while later scale-type
 * calls, getScaleType, long-click listeners and a refresh after each image change go to a
 * ScaleAttacher built there. A scale type set before that attacher exists is held in
 * mPendingScaleType and applied once it does, and onDetachedFromWindow calls cleanup on the
 * attacher.
 */
package com.velrilin.widget.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private final ScaleAttacher mAttacher;
	private ScaleType mPendingScaleType;


	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new ScaleAttacher(this);

		// setScaleType can run while mAttacher is still null, for example from the superclass
		// constructor, so that held value is applied here.
		if (null != mPendingScaleType) {
			setScaleType(mPendingScaleType);
			mPendingScaleType = null;
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// If the superclass throws IllegalArgumentException, the event counts as unhandled and
		// false is returned.
		boolean result = false;
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException derp) {
			derp.printStackTrace();
		}
		return result;
	}
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		boolean result = false;
		try {
			result = super.dispatchTrackballEvent(event);
		} catch (IllegalArgumentException derp) {
			derp.printStackTrace();
		}
		return result;
	}
	@Override
	public ScaleType getScaleType() {
		return mAttacher.getScaleType();
	}
	@Override
	protected void onDetachedFromWindow() {
		mAttacher.cleanup();
		super.onDetachedFromWindow();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			result = super.onTouchEvent(event);
		} catch (IllegalArgumentException derp) {
			derp.printStackTrace();
		}
		return result;
	}
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// mAttacher is null while the superclass constructor runs, so no update happens then.
		if (null != mAttacher)
			mAttacher.update();
	}
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (null != mAttacher)
			mAttacher.update();
	}
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (null != mAttacher)
			mAttacher.update();
	}
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		mAttacher.setOnLongClickListener(l);
	}
	@Override
	public void setScaleType(ScaleType scaleType) {
		// Otherwise the value is held until the constructor has assigned mAttacher.
		if (null != mAttacher)
			mAttacher.setScaleType(scaleType);
		else
			mPendingScaleType = scaleType;
	}
}
