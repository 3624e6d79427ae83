/*
 * Shows a paged banner of news sub-items, sorted with NewsComparator, with an optional tag label
 * on each page. Indicator dots show only when there are two to four pages. The constructor
 * inflates the layout, sizes the banner to 250/480 of the screen width and wires the page-change
 * and click callbacks; with a layoutId of -1 every view field stays null. setData copies, sorts
 * and renders the items into the views array before it creates the adapter. startAutoScroll and
 * stopAutoScroll take the message code the handler matches, so callers pass the same code to both.
 */
package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallelio.slidingmenu.R;
import com.gallelio.slidingmenu.ui.model.NewsItem;
import com.gallelio.slidingmenu.util.AppUtils;
import com.gallelio.slidingmenu.common.ImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnlineNewsFirstView extends FrameLayout implements
		OnPageChangeListener {
	ChildViewPager viewPager;
	NewsPagerAdapter adapter;
	View[] views = null;

	List<NewsItem> newsList;

	private LinearLayout dotsLayout;

	private ImageView[] dots = new ImageView[4];// 点

	private TextView titleView = null;
	private ImageView imageView = null;
	private TextView tagView = null;

	private Context context;

	private AbsListView.LayoutParams itemLayoutParams;

	NewsClickListener clickListener;

	int currentIndex;

	int itemCount;

	int nextIndex;

	boolean stopped = true;
	
	int autoScrollWhat;

	// 每3秒自动切换到下一页，循环播放
	Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the code given to startAutoScroll is handled, and nothing moves once the scroll
			// is stopped. Each step selects nextIndex, advances it with wrap-around (with 3 items:
			// 0, 1, 2, 0) and reposts after 3000 ms.
			if (msg.what == autoScrollWhat) {
				if( !stopped) {
					viewPager.setCurrentItem(nextIndex, true);
					nextIndex = nextIndex + 1 >= itemCount ? 0 : nextIndex + 1;
					autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, 3000);
				}
			}
		};
	};

	private RelativeLayout bottomBar;

	public OnlineNewsFirstView(Context context, int layoutId,
			NewsClickListener clickListener) {
		super(context);
		if (layoutId != -1) {
			inflate(context, layoutId, this);
			this.context = context;
			int actualWidth = AppUtils.getScreenWidth(context);
			// 高度按 480:250 的比例随屏幕宽度缩放
			int actualHeight = actualWidth * 250 / 480;
			itemLayoutParams = new AbsListView.LayoutParams(actualWidth,
					actualHeight);
			this.clickListener = clickListener;
			viewPager = (ChildViewPager) findViewById(R.id.vp);
			viewPager.setOnPageChangeListener(this);
			viewPager.setPageClickListener(new PageClickListener() {

				@Override
				public void onClick() {
					if (OnlineNewsFirstView.this.clickListener != null) {
						// currentIndex indexes the sorted copy, so the reported item matches the
						// page on screen, not the caller's original order.
						OnlineNewsFirstView.this.clickListener
								.onItemClick(newsList.get(currentIndex));
					}
				}
			});

			dotsLayout = (LinearLayout) findViewById(R.id.dots_layout);
			dotsLayout.setVisibility(View.GONE);
			dots[0] = (ImageView) findViewById(R.id.iv_dot0);
			dots[1] = (ImageView) findViewById(R.id.iv_dot1);
			dots[2] = (ImageView) findViewById(R.id.iv_dot2);
			dots[3] = (ImageView) findViewById(R.id.iv_dot3);
			bottomBar = (RelativeLayout) findViewById(R.id.rl_text_container);
		}
	}
	
	private void updateDots(int currentPage) {
		for (int i = 0; i < dots.length; i++) {
			// With a position of 4 or more no dot matches, so all four show unfocused.
			if( i == currentPage) {
				dots[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				dots[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}

	public void startAutoScroll(int what) {
		if (stopped) {
			stopped = false;
			autoScrollWhat = what;
			// Each start resets nextIndex, so the first message, sent without delay, returns the
			// pager to page 0.
			nextIndex = 0;
			autoScrollHandler.sendEmptyMessage(autoScrollWhat);
		}
	}

	public void setData(NewsItem newsItem) {

		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(R.drawable.page_indicator);
			dots[i].setVisibility(View.GONE);
		}

		// Copied so sorting does not reorder the caller's list. If getSubItems() returns null the
		// copy throws, the exception is only printed, and newsList becomes an empty list.
		try {
			newsList = new ArrayList<NewsItem>(newsItem.getSubItems());
		} catch (Exception e) {
			e.printStackTrace();
			newsList = new ArrayList<NewsItem>();
		}

		if (!AppUtils.isEmpty(newsList)) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.GONE);
			// Removing the adapter drops the pages from earlier data, because no new pages are
			// built on this path.
			viewPager.setAdapter(null);
			return;
		}

		setLayoutParams(itemLayoutParams);

		itemCount = newsList.size();

		sortItems(newsList);

		// A fresh array is made on each call. Pages are filled in sorted order, so page i shows
		// newsList.get(i).
		views = new View[newsList.size()];

		for (int i = 0; i < views.length; i++) {

			View vItem = inflate(context, R.layout.exhibition_pager_item, null);
			imageView = (ImageView) vItem.findViewById(R.id.image_view);

			titleView = (TextView) vItem.findViewById(R.id.title_view);
			tagView = (TextView) vItem.findViewById(R.id.tv_exhibition_tag);

			titleView.setText(newsList.get(i).getTitle());

			ImageLoader.getInstance().displayImage(newsList.get(i).getImageUrl(),
					imageView, ImageOptions.getDisplayOptions());
			if (newsList.get(i).hasTag())
				tagView.setVisibility(View.VISIBLE);
			else
				tagView.setVisibility(View.GONE);

			views[i] = vItem;
		}

		// Created only after every page is in views; the adapter receives just this view object.
		adapter = new NewsPagerAdapter(this);

		viewPager.setAdapter(adapter);

		dotsLayout.setVisibility(View.VISIBLE);
		currentIndex = 0;
		nextIndex = 0;
		viewPager.setCurrentItem(nextIndex);

		// Only four dot views exist, so five or more items hide the dots, and so does a single
		// item. With three items, dots 0 to 2 show and dot 0 is focused.
		if (newsList.size() <= 1 || newsList.size() > 4) {
			dotsLayout.setVisibility(View.GONE);
		} else {
			dotsLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < newsList.size(); i++) {
				dots[i].setVisibility(View.VISIBLE);
			}
			updateDots(0);
		}
	}

	public void sortItems(List<NewsItem> items) {

		// Sorts the given list in place; setData passes its own copy.
		Collections.sort(items, new NewsComparator(this));

	}

	public void stopAutoScroll(int what) {
		// Once stopped is set, any message still delivered neither moves the pager nor reposts.
		stopped = true;
		if (autoScrollHandler != null) {
			autoScrollHandler.removeMessages(what);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateDots(position);
		currentIndex = position;
	}

}
