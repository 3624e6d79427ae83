/*
 * Shows a paged banner of exhibitions, one image-and-title page per item, with up to four
 * indicator dots and optional timed auto-advance. The constructor inflates the given layout and
 * wires up the pager. setExhibitions then builds the pages from the list in the value object and
 * hands them to the inner adapter. onPageSelected moves the highlighted dot, and a single tap on
 * the pager reports the exhibition on the current page to the listener. startAutoPlay and
 * stopAutoPlay flip the paused flag, which the handler checks before it schedules the next step.
 */
package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import com.gallelio.slidingmenu.ui.vo.ExhibitionVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 展会滚动广告
 */
public class ExhibitionBanner extends FrameLayout implements
		ViewPager.OnPageChangeListener {
	/**
	 * Receives the exhibition shown on the page that was tapped.
	 */
	public static interface OnExhibitionClickListener {
		public void onExhibitionClick(ExhibitionVO vo);
	}

	private ExhibitionPagerAdapter pagerAdapter;
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Indicator dots bound to four fixed layout views; pages past the fourth get no dot of their
	 * own.
	 */
	private ImageView[] dots = new ImageView[4];
	private int selectedIndex;
	private LinearLayout dotLayout;
	private ChildViewPager viewPager;
	private ArrayList<ExhibitionVO> exhibitions;
	private int pageCount;
	/**
	 * Next page the auto-play handler will show; it carries over across setExhibitions calls and
	 * restarts of playback.
	 */
	private int autoPlayIndex;
	private TextView titleView = null;
	private ImageView imageView = null;
	private OnExhibitionClickListener listener;
	/**
	 * Starts true so the first startAutoPlay call posts a message; the handler reschedules itself
	 * only while this is false.
	 */
	private boolean paused = true;
	private AbsListView.LayoutParams layoutParams;
	private RelativeLayout adLayout;

	public ExhibitionBanner(Context context, int layoutRes,
			OnExhibitionClickListener listener) {
		super(context);
		// With -1 nothing is inflated and every view field stays null, so the other methods need a
		// real layout resource here.
		if (layoutRes != -1) {
			inflate(context, layoutRes, this);
			int width = CommonUtils.getScreenWidth(context);
			// Keeps a 480:250 aspect ratio, e.g. a 1080-pixel-wide screen gives 1080 * 250 / 480 =
			// 562 with integer division; the params are applied only once data arrives.
			int height = width * 250 / 480;
			layoutParams = new AbsListView.LayoutParams(width, height);
			this.listener = listener;
			viewPager = (ChildViewPager) findViewById(R.id.viewPager);
			viewPager.setOnPageChangeListener(this);
			viewPager
					.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
						@Override
						public void onSingleTouch() {
							// A tap reports the exhibition on the current page.
							if (ExhibitionBanner.this.listener != null) {
								ExhibitionBanner.this.listener
										.onExhibitionClick(exhibitions
												.get(viewPager.getCurrentItem()));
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

	public void startAutoPlay() {
		// Only the first call after a stop posts a message, so repeated calls do not start
		// parallel timer chains.
		if (paused) {
			paused = false;
			autoPlayHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void setExhibitions(ExhibitionVO vo) {
		// Hide and dim every dot first so a shorter list does not leave dots from the previous one
		// showing.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(R.drawable.dian_bg);
			dots[i].setVisibility(View.GONE);
		}
		exhibitions = vo.getTopList();
		// An empty or missing list hides the whole ad area and leaves the previous adapter on the
		// pager.
		if (exhibitions == null || exhibitions.size() == 0) {
			adLayout.setVisibility(View.GONE);
			return;
		}
		adLayout.setVisibility(View.VISIBLE);
		setLayoutParams(layoutParams);
		pageCount = exhibitions.size();
		// Pages are rebuilt from scratch; each gets its own inflated layout, and the image loader
		// fills in the image asynchronously.
		pageViews.clear();
		for (int i = 0; i < exhibitions.size(); i++) {
			View headNews = inflate(getContext(),
					R.layout.item_head_news_viewpager, null);
			imageView = (ImageView) headNews
					.findViewById(R.id.iv_news_image);
			titleView = (TextView) headNews.findViewById(R.id.tv_news_title);
			titleView.setText(exhibitions.get(i).getName());
			ImageLoader.getInstance().displayImage(exhibitions.get(i).getImgUrl(),
					imageView, ImageOptions.defaultItemOptions());
			pageViews.add(headNews);
		}
		pagerAdapter = new ExhibitionPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0);
		dotLayout.setVisibility(VISIBLE);
		selectedIndex = 0;
		// Dots appear only with two or more pages, capped at the four available, e.g. 6 pages show
		// 4 dots.
		if (pageViews.size() > 1) {
			dotLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < pageViews.size() && i < dots.length; i++) {
				dots[i].setVisibility(View.VISIBLE);
			}
		} else {
			dotLayout.setVisibility(View.GONE);
		}
		dots[selectedIndex].setBackgroundResource(R.drawable.dian);
	}

	@Override
	public void onPageSelected(int arg0) {
		// Pages 4 and up have no dot, so the lit dot stays as it was while selectedIndex falls
		// back to 0; e.g. page 2 lights dots[2].
		if (arg0 >= 4) {
			selectedIndex = 0;
		} else {
			selectedIndex = arg0;
			for (int i = 0; i < pageViews.size() && i < dots.length; i++) {
				dots[i].setBackgroundResource(R.drawable.dian_bg);
			}
			dots[arg0].setBackgroundResource(R.drawable.dian);
		}
	}

	/**
	 * Setting paused before removing queued steps ends the chain and lets a later startAutoPlay
	 * post again.
	 */
	public void stopAutoPlay() {
		paused = true;
		if (autoPlayHandler != null) {
			autoPlayHandler.removeMessages(1);
		}
	}

	/**
	 * Serves the prebuilt page views directly, adding and removing the same View objects as the
	 * pager asks for them.
	 */
	class ExhibitionPagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		public ExhibitionPagerAdapter(List<View> viewList) {
			pageViews = viewList;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// Positions beyond the list yield no page.
			if (arg1 < pageViews.size()) {
				((ViewPager) arg0).addView(pageViews.get(arg1));
				return pageViews.get(arg1);
			} else {
				return null;
			}
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			if (arg1 < pageViews.size()) {
				((ViewPager) arg0).removeView(pageViews.get(arg1));
			}
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity check
			// matches a key to its view.
			return (arg0 == arg1);
		}

		@Override
		public int getCount() {
			if (pageViews != null && pageViews.size() > 0) {
				return pageViews.size();
			}
			return 0;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Parcelable saveState() {
			// Pages are rebuilt from data, so no pager state is saved or restored.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
	}

	private Handler autoPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Show the queued index first, then advance with wrap-around: with 3 pages the
				// sequence is 0, 1, 2, 0, ... every 3000 ms; once paused, this step still shows
				// its page but schedules no more.
				viewPager.setCurrentItem(autoPlayIndex, true);
				if (!paused) {
					autoPlayIndex = (autoPlayIndex + 1) >= pageCount ? 0
							: autoPlayIndex + 1;
					autoPlayHandler.sendEmptyMessageDelayed(1, 3000L);
				}
			}
		}
	};
}
