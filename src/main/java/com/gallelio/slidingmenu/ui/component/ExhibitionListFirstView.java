/*
 * Shows a paged banner of an exhibition's sub-items, one inflated image-and-title page each, with
 * up to four indicator dots. The constructor inflates the layout, sizes the banner to 250/480 of
 * the screen width and wires the page-change and click callbacks. With a layoutId of -1 every view
 * field stays null. setData builds the pages, and onPageSelected keeps currentIndex, which the
 * click callback uses to choose the item to report. startAutoScroll and stopAutoScroll share the
 * stopped flag and message code 1 with the handler that turns the pages.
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
import com.gallelio.slidingmenu.ui.model.ExhibitionItem;
import com.gallelio.slidingmenu.util.AppUtils;
import com.gallelio.slidingmenu.common.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionListFirstView extends FrameLayout implements
		OnPageChangeListener {
	ChildViewPager viewPager;
	ExhibitionPagerAdapter adapter;
	List<View> views = new ArrayList<View>();

	private LinearLayout dotsLayout;

	private ImageView[] dots = new ImageView[4];// 点

	private TextView titleView = null;

	private ImageView imageView = null;

	ArrayList<ExhibitionItem> items;

	int currentIndex;

	private AbsListView.LayoutParams itemLayoutParams;

	ExhibitionClickListener clickListener;

	int itemCount;

	int nextIndex;

	boolean stopped = true;

	// 每3秒自动切换到下一页，循环播放
	Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The page moves to nextIndex first. Only while running does nextIndex advance with
			// wrap-around and the message repost itself; with three items nextIndex goes 0, 1, 2,
			// 0.
			if (msg.what == 1) {
				viewPager.setCurrentItem(nextIndex, true);
				if (!stopped) {
					nextIndex = nextIndex + 1 >= itemCount ? 0 : nextIndex + 1;
					autoScrollHandler.sendEmptyMessageDelayed(1, 3000);
				}
			}
		};
	};

	private RelativeLayout bottomBar;

	public ExhibitionListFirstView(Context context, int layoutId,
			ExhibitionClickListener clickListener) {
		super(context);
		if (layoutId != -1) {
			inflate(context, layoutId, this);
			int actualWidth = AppUtils.getScreenWidth(context);
			// 高度按 480:250 的比例随屏幕宽度缩放
			int actualHeight = actualWidth * 250 / 480;
			// Example: a 1080-pixel-wide screen gives 1080 * 250 / 480 = 562 after integer
			// division. These are AbsListView params, so the view can sit as a list row; setData
			// applies them.
			itemLayoutParams = new AbsListView.LayoutParams(actualWidth,
					actualHeight);
			this.clickListener = clickListener;
			viewPager = (ChildViewPager) findViewById(R.id.vp);
			viewPager.setOnPageChangeListener(this);
			viewPager.setPageClickListener(new PageClickListener() {

				@Override
				public void onClick() {
					// Clicks before setData, or after it received no sub-items, report nothing.
					if (ExhibitionListFirstView.this.clickListener != null && items != null
							&& currentIndex < items.size()) {
						ExhibitionListFirstView.this.clickListener
								.onItemClick(items.get(currentIndex));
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

	public void startAutoScroll() {
		if (stopped) {
			stopped = false;
			// nextIndex is not reset here, so a restart resumes from the page after the last one
			// shown.
			autoScrollHandler.sendEmptyMessage(1);
		}
	}

	public void setData(ExhibitionItem item) {

		// Every dot is reset to unfocused and hidden first, so the early return for empty data
		// leaves no dots from earlier data showing.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(R.drawable.page_indicator);
			dots[i].setVisibility(View.GONE);
		}

		items = item.getSubItems();

		if( items == null || items.size() == 0) {
			bottomBar.setVisibility(View.GONE);
			return;
		}

		bottomBar.setVisibility(View.VISIBLE);

		setLayoutParams(itemLayoutParams);

		itemCount = items.size();

		views.clear();

		for (int i = 0; i < items.size(); i++) {

			View vItem = inflate(getContext(),
					R.layout.exhibition_pager_item, null);
			imageView = (ImageView) vItem.findViewById(R.id.image_view);

			titleView = (TextView) vItem.findViewById(R.id.title_view);
			titleView.setText(items.get(i).getTitle());

			ImageLoader.getInstance().displayImage(items.get(i).getImageUrl(), imageView,
					ImageOptions.getDisplayOptions());
			views.add(vItem);
		}
		adapter = new com.gallelio.slidingmenu.ui.component.ExhibitionPagerAdapter(
				this, views);

		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0);

		dotsLayout.setVisibility(View.VISIBLE);
		currentIndex = 0;
		// Dots appear only for two or more pages, and there are only four. With six pages, dots 0
		// to 3 show and pages 4 and 5 have none.
		if (views.size() > 1) {
			dotsLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < views.size() && i < dots.length; i++) {
				dots[i].setVisibility(View.VISIBLE);
			}
		} else {
			dotsLayout.setVisibility(View.GONE);
		}
		dots[currentIndex].setBackgroundResource(R.drawable.page_indicator_focused);
	}

	public void stopAutoScroll() {
		// The handler checks this flag before reposting, and removing the pending message stops
		// the pager on its current page.
		stopped = true;
		if( autoScrollHandler != null) {
			autoScrollHandler.removeMessages(1);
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
		// Only the first four pages have a dot; later pages only update currentIndex and leave the
		// dots as they were.
		if (position < 4) {
			currentIndex = position;
			// Every dot is cleared before the selected one is focused, so only one is highlighted.
			for (int i = 0; i < dots.length; i++) {
				dots[i].setBackgroundResource(R.drawable.page_indicator);
			}
			dots[position].setBackgroundResource(R.drawable.page_indicator_focused);
		} else {
			currentIndex = position;
		}
	}
}
