/*
 * Shows the top news as a paged banner. setNews copies and sorts the items, builds one page view
 * per item into an array, and installs an adapter that reads both that array and the sorted list.
 * Dots mark the current page only when there are two to four items. onPageSelected keeps
 * currentIndex in step with the pager so a single tap reports the news item on screen.
 * startAutoPlay and stopAutoPlay drive a handler that steps through the pages every three seconds
 * using a message code the caller chooses.
 */
package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 头条新闻hold组件
 */
public class NewsBanner extends FrameLayout implements
		ViewPager.OnPageChangeListener {

	public interface OnNewsClickListener {
		public void onNewsClick(NewsVO vo);
	}

	/**
	 * Page views in the same order as the sorted newsList; the adapter indexes both by position.
	 */
	private View[] pageViews = null;

	private LinearLayout dotLayout;
	private ImageView[] dots = new ImageView[4];
	private TextView titleView = null;
	private TextView subjectLogo = null;
	private ImageView imageView = null;

	private ChildViewPager viewPager;
	private NewsPagerAdapter pagerAdapter;

	private OnNewsClickListener listener;
	private boolean paused = true;

	private List<NewsVO> newsList;
	/**
	 * Item count the auto-play step wraps at, set by the last setNews that found items.
	 */
	private int newsCount;
	/**
	 * Page currently on screen, used by the tap listener to pick the item.
	 */
	private int currentIndex;
	private AbsListView.LayoutParams layoutParams;
	/**
	 * Message code chosen by the caller of startAutoPlay; the handler ignores messages with any
	 * other code.
	 */
	private int autoPlayWhat;
	private int autoPlayIndex;
	private RelativeLayout adLayout;
	private Context context;

	public NewsBanner(Context context, int layoutRes,
			OnNewsClickListener listener) {
		super(context);
		if (layoutRes != -1) {
			inflate(context, layoutRes, this);
			this.context = context;
			int width = CommonUtils.getScreenWidth(context);
			// Banner height keeps a 480:250 ratio to screen width, e.g. 720 wide gives 720 * 250 /
			// 480 = 375.
			int height = width * 250 / 480;
			layoutParams = new AbsListView.LayoutParams(width, height);
			this.listener = listener;
			viewPager = (ChildViewPager) findViewById(R.id.viewPager);
			viewPager.setOnPageChangeListener(this);
			viewPager
					.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
						@Override
						public void onSingleTouch() {
							if (NewsBanner.this.listener != null) {
								NewsBanner.this.listener
										.onNewsClick(newsList.get(currentIndex));
							}
						}
					});
			dotLayout = (LinearLayout) findViewById(R.id.dianLayout);
			dotLayout.setVisibility(View.GONE);
			dots[0] = (ImageView) findViewById(R.id.image1);
			dots[1] = (ImageView) findViewById(R.id.image2);
			dots[2] = (ImageView) findViewById(R.id.image3);
			dots[3] = (ImageView) findViewById(R.id.image4);
			adLayout = (RelativeLayout) findViewById(R.id.adLayout);
		}
	}

	/**
	 * Lights the dot at the given index and dims the rest; an index of 4 or more leaves every dot
	 * dimmed.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < dots.length; i++) {
			if (i == selectItems) {
				dots[i].setBackgroundResource(R.drawable.dian);
			} else {
				dots[i].setBackgroundResource(R.drawable.dian_bg);
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void setNews(NewsVO vo) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(R.drawable.dian_bg);
			dots[i].setVisibility(View.GONE);
		}
		// If the copy throws, the error is logged and newsList is cleared so the banner is hidden.
		try { // getTopNews()为空时会抛出异常
			// Copying before sorting leaves the list inside the value object in its original
			// order.
			newsList = new ArrayList<NewsVO>(vo.getTopNews());
		} catch (Exception e) {
			e.printStackTrace();
			newsList = null;
		}
		
		// An empty list hides the ad area and returns before the pager or the auto-play count
		// change.
		if (CommonUtils.isListEmpty(newsList)) {
			adLayout.setVisibility(View.GONE);
			return;
		}
		adLayout.setVisibility(View.VISIBLE);
		setLayoutParams(layoutParams);
		newsCount = newsList.size();
		// Pages below are built after sorting, so page i shows newsList.get(i).
		sortNews(newsList);
		pageViews = new View[newsList.size()];
		for (int i = 0; i < pageViews.length; i++) {
			View headNews = inflate(context,
					R.layout.item_head_news_viewpager, null);
			imageView = (ImageView) headNews
					.findViewById(R.id.iv_news_image);
			titleView = (TextView) headNews.findViewById(R.id.tv_news_title);
			subjectLogo = (TextView) headNews
					.findViewById(R.id.tv_subject_logo);
			titleView.setText(newsList.get(i).getTitle());
			ImageLoader.getInstance().displayImage(newsList.get(i).getIconPath(),
					imageView, ImageOptions.defaultItemOptions());
			// The subject marker is shown only for subject items.
			if (newsList.get(i).isSubject()) {
				subjectLogo.setVisibility(View.VISIBLE);
			} else {
				subjectLogo.setVisibility(View.GONE);
			}
			pageViews[i] = headNews;
		}
		pagerAdapter = new NewsPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		dotLayout.setVisibility(View.VISIBLE);
		currentIndex = 0;
		autoPlayIndex = 0;
		// Both indices restart at 0 so the pager, the tap target and the next auto-play step
		// agree.
		viewPager.setCurrentItem(autoPlayIndex);
		// One item, or more than four, shows no dots at all; e.g. 5 items hide the dot row, since
		// only four dot views exist.
		if (newsList.size() > 1 && newsList.size() <= 4) {
			dotLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < newsList.size(); i++) {
				dots[i].setVisibility(View.VISIBLE);
			}
			setImageBackground(0);
		} else {
			dotLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * getCount follows newsList while pages come from pageViews; both have the same size after
	 * setNews.
	 */
	class NewsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return (newsList != null ? newsList.size() : 0);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		@Override
		public Object instantiateItem(View arg0, int position) {
			((ViewPager) arg0).addView(pageViews[position]);
			return pageViews[position];
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			// Any error while removing a page is ignored.
			try {
				((ViewPager) arg0).removeView(pageViews[arg1]);
			} catch (Exception e) {
			}
		}
	}

	public void sortNews(List<NewsVO> list) {
		Collections.sort(list, new NewsOrderComparator());
	}

	/**
	 * Orders news by descending getOrder(), e.g. orders 1, 5, 3 become 5, 3, 1; a null item
	 * compares equal to everything, and Collections.sort keeps equal items in their original
	 * order.
	 */
	public class NewsOrderComparator implements Comparator {
		public int compareOrder(NewsVO vo1, NewsVO vo2) {
			if (vo1 != null && vo2 != null) {
				if (vo1.getOrder() > vo2.getOrder())
					return -1;
				if (vo1.getOrder() < vo2.getOrder())
					return 1;
			}
			return 0;
		}

		@Override
		public int compare(Object object1, Object object2) {
			return compareOrder((NewsVO) object1, (NewsVO) object2);
		};
	};

	@Override
	public void onPageSelected(int position) {
		setImageBackground(position);
		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Only the first call after a stop takes effect; it restarts from page 0 and posts the code at
	 * once.
	 */
	public void startAutoPlay(int what) {
		if (paused) {
			paused = false;
			autoPlayWhat = what;
			autoPlayIndex = 0;
			autoPlayHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Only queued steps with this code are removed; any others still run but return at once
	 * because paused is true.
	 */
	public void stopAutoPlay(int what) {
		paused = true;
		if (autoPlayHandler != null) {
			autoPlayHandler.removeMessages(what);
		}
	}

	private Handler autoPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == autoPlayWhat) {
				// A step that was already queued when playback stopped does nothing and does not
				// reschedule.
				if (paused) {
					return;
				}
				viewPager.setCurrentItem(autoPlayIndex, true);
				// Advance with wrap-around: with 3 items the pages go 0, 1, 2, 0, ... at 3000 ms
				// intervals.
				autoPlayIndex = (autoPlayIndex + 1) >= newsCount ? 0
						: autoPlayIndex + 1;
				autoPlayHandler.sendEmptyMessageDelayed(autoPlayWhat,
						3000L);
			}
		}
	};
}
