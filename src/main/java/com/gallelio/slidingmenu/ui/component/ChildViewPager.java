/*
 * A ViewPager that takes every touch event itself and decides, gesture by gesture, whether its
 * parent may intercept. A down event blocks the parent. A downward move of more than 20 pixels, or
 * a pager with only one child, hands the gesture back to the parent. An up event within 5 pixels
 * of the down point counts as a tap: it goes to the OnSingleTouchListener and the pager does not
 * page.
 */
package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {

	PointF downPoint = new PointF();
	PointF movePoint = new PointF();

	ChildViewPager.OnSingleTouchListener listener;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildViewPager(Context context) {
		super(context);
	}

	public void onSingleTap() {
		if (listener != null)
			listener.onSingleTouch();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// 拦截所有事件，统一在onTouchEvent中处理
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		// movePoint always holds the latest position, so on ACTION_UP it is the release point.
		// Example: down at (100,200) and up at (103,202) give offsets 3 and 2, both under 5, so
		// the gesture is a tap.
		movePoint.x = ev.getX();
		movePoint.y = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (movePoint.y - downPoint.y > 20) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;
			}

			int count = getChildCount();
			if (count == 1) {
				getParent().requestDisallowInterceptTouchEvent(false);
			} else if (count >= 2) {

				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(downPoint.x - movePoint.x) < 5
				&& Math.abs(downPoint.y - movePoint.y) < 5) {
			onSingleTap();
		} else {
			result = super.onTouchEvent(ev);
		}

		return result;
	}

	public void setOnSingleTouchListener(ChildViewPager.OnSingleTouchListener listener) {
		this.listener = listener;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}
}
