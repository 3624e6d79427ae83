/*
 * A ScrollView that can scroll itself down by one screen height minus the status bar, either at
 * once or after three seconds, and that reports every vertical offset to a listener. An immediate
 * scrollToBottom cancels the delayed scroll through a shared flag.
 */
package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.gallelio.slidingmenu.common.CommonUtils;

public class DetailScrollView extends ScrollView {

	private boolean scrollCancelled = false;
	private int screenHeight;
	private int statusBarHeight;

	private OnScrollListener scrollListener;

	public DetailScrollView(Context context) {
		super(context);
		initHeights();
	}

	public DetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeights();
	}

	public DetailScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initHeights();
	}

	private void initHeights() {
		screenHeight = CommonUtils.getScreenHeight(getContext());
		statusBarHeight = CommonUtils.getStatusBarHeight(getContext());
	}

	public void scrollToBottom() {
		// The flag is never cleared, so after this call any delayed scroll from
		// scrollToBottomDelayed is skipped, even one posted later.
		scrollCancelled = true;
		post(new Runnable() {
			@Override
			public void run() {
				// The target offset is screenHeight - statusBarHeight; for example, 1920 - 63 =
				// 1857 pixels.
				smoothScrollTo(0, screenHeight - statusBarHeight);
			}
		});

	}

	public void scrollToBottomDelayed() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!scrollCancelled) {
					smoothScrollTo(0, screenHeight - statusBarHeight);
				}
			}
		}, 3000);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null)
			scrollListener.onScrolled(t);
	}

	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public interface OnScrollListener {
		public void onScrolled(int scrollY);
	}
}
