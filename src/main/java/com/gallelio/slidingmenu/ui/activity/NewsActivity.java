/*
 * Shows news as a swipeable pager with one page per channel the user has chosen, a gallery tab
 * strip kept in step with it, and a panel for adding and removing channels. onCreate wires the
 * views and starts loadChannels, which reads all categories and the user's own channels off the
 * main thread and then calls setupPager to build one fragment per chosen channel. Page changes and
 * gallery clicks move each other, and each newly selected page is told its channel. Panel edits
 * change myChannels in place and set channelsChanged; hideHandlePanel then rebuilds the pager and
 * saves the list in the background.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.NewsService;
import com.gallelio.slidingmenu.ui.adapter.NewsPagerAdapter;
import com.gallelio.slidingmenu.ui.adapter.NewsTypeAddAdapter;
import com.gallelio.slidingmenu.ui.adapter.NewsTypeDeleteAdapter;
import com.gallelio.slidingmenu.ui.component.MyGallery;
import com.gallelio.slidingmenu.ui.fragment.NewsPagerItemFragment;
import com.gallelio.slidingmenu.ui.vo.CategoryVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout backMainLayout;
	private TextView titleText;
	private ImageView backImage, rightImage, redPointView;
	private RelativeLayout rightHandleLayout;
	private View menuLayout, handleTypeLayout;
	private TextView openTypeText, closeTypeText;
	private ViewPager newsPager;
	private NewsPagerAdapter pagerAdapter;
	private MyGallery gallery;
	/**
	 * Channels the user has chosen, in display order; page i of the pager and tab i of the gallery
	 * both show myChannels.get(i).
	 */
	private List<CategoryVO> myChannels = new ArrayList<CategoryVO>();
	/**
	 * Every category the service offers; the panel's lower grid shows this list minus myChannels.
	 */
	private List<CategoryVO> allChannels = new ArrayList<CategoryVO>();
	private List<NewsPagerItemFragment> fragments;
	private GridView myChannelGrid;
	private GridView moreChannelGrid;
	private NewsTypeDeleteAdapter myChannelAdapter;
	private NewsTypeAddAdapter moreChannelAdapter;
	private NewsService newsService;
	/**
	 * Set by add or remove taps in the panel and cleared once hideHandlePanel has rebuilt the
	 * pager and queued the save.
	 */
	private boolean channelsChanged = false;

	/**
	 * Returns one fragment per page and also stores the list in the fragments field, which
	 * onPageSelected and hideHandlePanel read later.
	 */
	private List<NewsPagerItemFragment> createFragments(int count,
			Bundle savedInstanceState) {
		this.fragments = new ArrayList<NewsPagerItemFragment>();
		if (savedInstanceState == null) {
			for (int i = 0; i < count; i++) {
				this.fragments.add(new NewsPagerItemFragment());
			}
		} else {
			// After a restart the fragment manager has already re-created the pages under their
			// pager tags. Looking them up reuses those instances instead of adding a second set.
			for (int i = 0; i < count; i++) {
				NewsPagerItemFragment fragment = (NewsPagerItemFragment) getSupportFragmentManager()
						.findFragmentByTag(this.getPagerFragmentTag(i));
				this.fragments.add(fragment);
			}
		}
		return this.fragments;
	}

	private void loadChannels(final Bundle savedInstanceState) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Both reads run on the background thread. They assign the fields directly,
					// and onPostExecute then reads them on the main thread.
					allChannels = newsService.getCategories();
					myChannels = newsService.getCachedCategories();
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On failure the pager is not built, and a toast shows the exception message, or a
				// generic network error when there is none.
				if (result) {
					setupPager(savedInstanceState);
				} else {
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showShortToast(errorMessage);
					} else {
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		};

		// executeOnExecutor exists from API 11 on. It puts the task on the shared thread pool, so
		// it does not queue behind other tasks on the serial default executor.
		if (Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Rewrites each channel's index to its current list position after reordering or removal, e.g.
	 * [A, C] after removing B becomes A=0, C=1.
	 */
	private void updateChannelIndexes(List<CategoryVO> categoryList) {
		if (!CommonUtils.isListEmpty(categoryList)) {
			for (int index = 0; index < categoryList.size(); index++) {
				CategoryVO category = categoryList.get(index);
				category.setIndex(index);
			}
		}
	}

	/**
	 * Offscreen page limit equals the channel count, so every page's fragment stays alive once
	 * created.
	 */
	private void setupPager(Bundle savedInstanceState) {
		showGallery(myChannels, 0);
		this.setRedPointVisible(newsService.hasCategoryCache());
		this.pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		this.pagerAdapter.setFragments(this.createFragments(myChannels.size(),
				savedInstanceState));
		this.newsPager.setAdapter(this.pagerAdapter);
		this.newsPager.setOffscreenPageLimit(myChannels.size());
		// When the pager is not on the first page, setCurrentItem(0) fires onPageSelected, which
		// assigns the channel. When it already is, no callback comes, so the first fragment gets
		// its channel directly.
		if (this.newsPager.getCurrentItem() != 0) {
			this.newsPager.setCurrentItem(0);
		} else {
			this.fragments.get(0).setChannel(this.myChannels.get(0), 0);
		}
	}

	// Tag under which the pager adapter stores the fragment of a page
	private String getPagerFragmentTag(int viewId) {
		// For example, page 2 gets the tag "android:switcher:" plus the pager's view id, then
		// ":2".
		return "android:switcher:" + R.id.vp_news_list + ":" + viewId;
	}

	/**
	 * Shows the menu only when asked to and it is not already shown; every other call hides it.
	 */
	private void setMenuLayoutVisible(boolean show) {
		if (show && this.menuLayout != null && !this.menuLayout.isShown()) {
			this.menuLayout.setVisibility(View.VISIBLE);
		} else {
			this.menuLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Does nothing for a null or empty list, so the right-hand handle stays hidden until channels
	 * exist.
	 */
	public void showGallery(List<CategoryVO> channels, int selectedIndex) {
		if (channels != null && channels.size() > 0) {
			this.rightHandleLayout.setVisibility(View.VISIBLE);
			this.gallery.setData(R.layout.item, R.drawable.menu_selected, channels);
			this.gallery.setSelected(selectedIndex);
			if (this.newsPager != null) {
				this.newsPager.setCurrentItem(selectedIndex);
			}
			this.gallery.refresh();
		}
	}

	@Override
	public void onPageSelected(int selectedIndex) {
		if (this.gallery != null) {
			this.gallery.setSelected(selectedIndex);
			this.gallery.refresh();
		}

		if (!CommonUtils.isListEmpty(this.fragments)) {
			this.fragments.get(selectedIndex).setChannel(
					this.myChannels.get(selectedIndex), selectedIndex);
		}
	}

	public void setRedPointVisible(boolean visible) {
		if (visible) {
			this.redPointView.setVisibility(View.VISIBLE);
		} else {
			this.redPointView.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies allChannels and drops one entry for each chosen channel with the same id. Returns
	 * null when allChannels is empty or myChannels is null.
	 */
	public List<CategoryVO> getUnselectedChannels() {
		List<CategoryVO> unselectedChannels = null;
		if (!CommonUtils.isListEmpty(allChannels) && myChannels != null) {
			unselectedChannels = new ArrayList<CategoryVO>();
			unselectedChannels.addAll(allChannels);

			// Remove the selected categories
			for (CategoryVO category : myChannels) {
				for (CategoryVO temp : unselectedChannels) {
					if (temp.getId().equals(category.getId())) {
						unselectedChannels.remove(temp);
						// Leaving the inner loop right after the removal stops iteration over the
						// list just modified.
						break;
					}
				}
			}
		}
		return unselectedChannels;
	}

	/**
	 * Only acts while the panel is visible, so repeated calls from touches and clicks are
	 * harmless.
	 */
	public void hideHandlePanel() {
		if (this.handleTypeLayout.getVisibility() != View.GONE) {
			this.setRedPointVisible(this.newsService.hasCategoryCache());
			this.handleTypeLayout.setVisibility(View.GONE);
			if (this.channelsChanged) {
				// 更新新闻类型
				this.updateChannelIndexes(myChannels);
				// The old page fragments are removed in one transaction before setupPager(null)
				// creates new ones, so the pager is rebuilt from scratch rather than finding stale
				// fragments under the same tags.
				FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
				for (NewsPagerItemFragment fragment : this.fragments) {
					transaction.remove(fragment);
				}
				transaction.commit();
				this.setupPager(null);
				// The snapshot is saved instead of the live list, so later panel edits on the main
				// thread do not change what the background save writes.
				final List<CategoryVO> channelsToSave = new ArrayList<CategoryVO>(myChannels);
				MainActivity.executor.execute(new Runnable() {
					@Override
					public void run() {
						newsService.saveCategories(channelsToSave);
					}
				});
				this.channelsChanged = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:// 返回键
			finish();
			break;
		case R.id.iv_right:
			this.setMenuLayoutVisible(true);
			break;
		case R.id.tv_handle_news_type_open:
			// The delete adapter is given myChannels itself, so removals and additions in
			// onItemClick edit the same list the pager later uses.
			this.myChannelAdapter = new NewsTypeDeleteAdapter(this);
			this.myChannelAdapter.setItems(myChannels);
			this.moreChannelAdapter = new NewsTypeAddAdapter(this);
			this.moreChannelAdapter.setItems(this.getUnselectedChannels());
			this.myChannelGrid.setAdapter(this.myChannelAdapter);
			this.moreChannelGrid.setAdapter(this.moreChannelAdapter);
			this.handleTypeLayout.setVisibility(View.VISIBLE);
			// Auto refresh is turned off while the panel is open.
			this.newsService.setAutoRefresh(false);
			break;
		case R.id.tv_handle_news_type_close:
		case R.id.layout_handle_news_type:
			this.hideHandlePanel();
			break;
		case R.id.btn_back_main:
			this.goToTabActivity();
			break;
		case R.id.menuLayout:
			this.setMenuLayoutVisible(false);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.online_news);
		this.newsService = new NewsService(this);

		this.gallery = (MyGallery) this.findViewById(R.id.gallery1);
		this.gallery
				.setOnItemClickListener(new MyGallery.OnItemClickListener() {
					@Override
					public void onItemSelected(int seletedIndex) {

					}

					@Override
					public boolean onItemClick(int clickedIndex) {
						// A tapped tab moves the pager to the same index, and the pager's
						// onPageSelected then updates the gallery highlight. The return value is
						// true only when the user has channels.
						if (newsPager != null) {
							newsPager.setCurrentItem(clickedIndex);
						}
						return !CommonUtils.isListEmpty(myChannels);
					}
				});
		this.rightHandleLayout = (RelativeLayout) this
				.findViewById(R.id.right_handle_layout);
		this.rightHandleLayout.setVisibility(View.GONE);

		this.redPointView = (ImageView) this.findViewById(R.id.iv_red_point);
		// The red point's visibility follows hasCategoryCache, both here and whenever the panel
		// closes.
		if (this.newsService.hasCategoryCache()) {
			this.redPointView.setVisibility(View.VISIBLE);
		} else {
			this.redPointView.setVisibility(View.GONE);
		}

		this.backImage = (ImageView) this.findViewById(R.id.iv_back);
		this.backImage.setVisibility(View.VISIBLE);
		this.backImage.setOnClickListener(this);

		this.titleText = (TextView) this.findViewById(R.id.tv_title);
		this.titleText.setText(this.getString(R.string.news));

		this.rightImage = (ImageView) this.findViewById(R.id.iv_right);
		this.rightImage.setVisibility(View.VISIBLE);
		this.rightImage.setBackgroundResource(R.drawable.btn_more);
		this.rightImage.setOnClickListener(this);

		this.menuLayout = this.findViewById(R.id.menuLayout);
		this.menuLayout.setOnClickListener(this);

		this.backMainLayout = (LinearLayout) this
				.findViewById(R.id.btn_back_main);
		this.backMainLayout.setOnClickListener(this);

		this.openTypeText = (TextView) this
				.findViewById(R.id.tv_handle_news_type_open);
		this.openTypeText.setOnClickListener(this);

		this.closeTypeText = (TextView) this
				.findViewById(R.id.tv_handle_news_type_close);
		this.closeTypeText.setOnClickListener(this);
		this.handleTypeLayout = this.findViewById(R.id.layout_handle_news_type);
		this.handleTypeLayout.setOnClickListener(this);
		this.myChannelGrid = (GridView) this.findViewById(R.id.gv_my_channel);
		this.moreChannelGrid = (GridView) this
				.findViewById(R.id.gv_more_channel);
		this.myChannelGrid.setOnItemClickListener(this);
		this.moreChannelGrid.setOnItemClickListener(this);

		this.newsPager = (ViewPager) this.findViewById(R.id.vp_news_list);
		this.newsPager.setOnPageChangeListener(this);

		// The pager is built at once only when both channel lists already hold entries. Otherwise
		// loadChannels fetches them and calls setupPager on success, while the service also
		// refreshes categories in the background.
		if (!CommonUtils.isListEmpty(allChannels)
				&& !CommonUtils.isListEmpty(myChannels)) {
			this.setupPager(savedInstanceState);
		} else {
			this.loadChannels(savedInstanceState);

			this.newsService.refreshCategoriesInBackground();// 重新获取对应的网站数据
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter type tells the two grids apart: the upper grid removes a channel and the
		// lower grid adds one. A channel whose fixed flag is 1 is never moved. For example, with
		// all = [A, B, C] and mine = [A], tapping B in the lower grid gives mine = [A, B] and a
		// lower grid showing [C].
		if (parent.getAdapter() instanceof NewsTypeDeleteAdapter) {
			CategoryVO category = (CategoryVO) parent.getAdapter().getItem(
					position);
			if (category.getFixed() != 1) {
				myChannels.remove(category);
				// Both grids are refilled after each change because the lower grid is derived from
				// myChannels.
				this.myChannelAdapter.setItems(myChannels);
				this.moreChannelAdapter
						.setItems(this.getUnselectedChannels());
				this.myChannelAdapter.notifyDataSetChanged();
				this.moreChannelAdapter.notifyDataSetChanged();
				this.channelsChanged = true;
			}
		} else if (parent.getAdapter() instanceof NewsTypeAddAdapter) {
			CategoryVO category = (CategoryVO) parent.getAdapter().getItem(
					position);
			if (category.getFixed() != 1) {
				myChannels.add(category);
				this.myChannelAdapter.setItems(myChannels);
				this.moreChannelAdapter
						.setItems(this.getUnselectedChannels());
				this.myChannelAdapter.notifyDataSetChanged();
				this.moreChannelAdapter.notifyDataSetChanged();
				this.channelsChanged = true;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity here, and the event still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself closes both the menu and the channel panel.
		this.setMenuLayoutVisible(false);
		this.hideHandlePanel();
		return super.onTouchEvent(event);
	}
}
