package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.CommentService;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.adapter.FragmentListAdapter;
import com.gallelio.slidingmenu.ui.component.FavorManager;
import com.gallelio.slidingmenu.ui.fragment.BaseFragment;
import com.gallelio.slidingmenu.ui.fragment.LongTextFragment;
import com.gallelio.slidingmenu.ui.fragment.NewsCommentFragment;
import com.gallelio.slidingmenu.ui.vo.AddressVO;
import com.gallelio.slidingmenu.ui.vo.CommentaryVO;
import com.gallelio.slidingmenu.ui.vo.ResourceVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 长文详情页面.
 */
public class LongTextDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;
	private Bundle savedState;
	private FragmentListAdapter pagerAdapter;
	private LongTextFragment longTextFragment;
	private NewsCommentFragment commentFragment;

	private boolean rootDelete;
	private String resourceId, ownerId, favId;
	private ResourceVO detail;
	private boolean detailLoaded;
	private LinearLayout backMainLayout;
	private LinearLayout sharedLayout;
	private View menuView;

	private TextView descriptionView;
	private Button refreshButton;
	private View loadingLayout, errorLayout;
	private AnimationDrawable loadingAnimation;

	private List<CommentaryVO> comments;

	private BonConstants.InputPop inputPop = BonConstants.InputPop.NONE;
	private View commentButton, shareButton, favorButton, zanButton;
	private TextView favorTipView;
	private ImageView favorIcon;
	private MessageService detailService;
	private CommentService commentService;
	private FavorManager favoriteToggle;
	private UserService actionService;

	/**
	 * Builds the share payload from a loaded resource. Text and long-text items share their body
	 * and the small URL of their first image. News items share the title and cover image URL. Any
	 * other type carries only the id.
	 */
	private AddressVO buildShareInfo(ResourceVO info) {
		AddressVO sharedInfo = new AddressVO();
		sharedInfo.setId(info.getId());
		if (info.getResType() == BonConstants.ResType.TEXT || info.getResType() == BonConstants.ResType.LONG_TEXT) {
			sharedInfo.setContent(info.getContent());
			if (!CommonUtils.isArrayEmpty(info.getImages())) {
				sharedInfo.setImageUrl(info.getImages()[0].getSmallUrl());
			}
		} else if (info.getResType() == BonConstants.ResType.NEWS) {
			sharedInfo.setContent(info.getTitle());
			if (!CommonUtils.isNullOrEmpty(info.getImageUrl())) {
				sharedInfo.setImageUrl(info.getImageUrl());
			}
		}
		return sharedInfo;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * Once a detail is on screen, an error is only a toast, so the loaded content stays visible.
	 * Before that, the full-page error layout with a refresh button is shown. An empty or null
	 * message falls back to the generic network-error string.
	 */
	private void showError(String message) {
		// This must come first because hideLoading also hides the error layout; called afterwards
		// it would undo the error view.
		hideLoading();
		if (CommonUtils.isNullOrEmpty(message)) {
			message = getString(R.string.netconnecterror);
		}
		if (detail != null) {
			this.showShortToast(message);
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			descriptionView.setText(message);
		}
	}

	/**
	 * The tag follows the "android:switcher:<viewId>:<position>" form that FragmentPagerAdapter
	 * gives its pages. setupPager uses it to find fragments the FragmentManager restored. A lookup
	 * only matches if the number is the id used when the fragments were added.
	 */
	private String getFragmentTag(int position) {
		return "android:switcher:" + R.id.vp_long_text + ":" + position;
	}

	/**
	 * Shows the menu only when asked and not already showing. Every other call hides it, so a
	 * second tap on the more button closes it.
	 */
	private void setMenuVisible(boolean show) {
		if (show && menuView != null && !menuView.isShown()) {
			menuView.setVisibility(View.VISIBLE);
		} else {
			menuView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this result code is handled, and the request code is ignored. Forward and reply
		// results do nothing. A plain comment switches to the comment page and reloads the list.
		switch (resultCode) {
		case 14110602:
			if (!data.getBooleanExtra("isForward", false)
					&& !data.getBooleanExtra("isReply", false)) {
				CommentaryVO comment = (CommentaryVO) data
						.getSerializableExtra("commentaryVO");
				if (comment != null) {
					showShortToast("评论成功！");
					if (viewPager.getCurrentItem() == 0) {
						viewPager.setCurrentItem(1);
					}
					reloadComments();
				} else {
					showShortToast("评论失败！");
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_right:
			setMenuVisible(true);
			break;
		// 评论
		case R.id.common_details_comment_btn:
			if (detail == null) {
				break;
			}
			Intent it = new Intent(LongTextDetailActivity.this, CommentInputToolActivity.class);
			it.putExtra("forwardId", detail.getId());
			startActivityForResult(it, 0);
			break;
		// 赞
		case R.id.common_details_zan_btn:
			if (detail == null) {
				break;
			}
			// 判断资源是否已经被删除
			if (!detail.isDeleted()) {
				favoriteToggle.praise(resourceId, -1);
			} else {
				this.showShortToast("该资源已经被删除!");
			}
			break;
		// 收藏
		case R.id.common_details_favor_btn:
			if (detail == null) {
				break;
			}
			// 判断资源是否已经被删除
			if (!detail.isDeleted()) {
				if (!detail.isFavorited()) {
					favoriteToggle.addFavorite(resourceId, -1);
					// On success, the local model and the favorite button are updated in place
					// instead of reloading the whole detail.
					favoriteToggle
							.setFavoriteListener(new FavorManager.FavoriteListener() {

								@Override
								public void onFavorSuccess(int position) {
									detail.setPinned(true);
									favorTipView.setText("已收藏");
									favorIcon
											.setBackgroundResource(R.drawable.tool_favor_ok);
								}
							});
				}
			} else {
				this.showShortToast("该资源已经被删除!");
			}
			break;
		// 转发
		case R.id.common_details_share_btn:
			if (detail == null) {
				break;
			}
			// 判断资源是否已经被删除
			if (!detail.isDeleted()) {
				// Sharing is refused when the current user's id equals the resource's subtitle,
				// which is treated here as its owner.
				if (!actionService.getMaster().getUserId()
						.equals(detail.getSubtitle())) {
					favoriteToggle.share(buildShareInfo(detail));
				} else {
					this.showShortToast("不能转发自己的动态!");
				}

			} else {
				this.showShortToast("该资源已经被删除!");
			}
			break;
		case R.id.menuLayout:
			setMenuVisible(false);
			break;
		case R.id.btn_back_main:
			goToTabActivity();
			break;
		case R.id.btn_refresh:
			showLoadingView();
			loadDetail();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so setupPager can tell a fresh start from a recreation. On recreation it reuses the
		// restored fragments instead of adding a second pair.
		this.savedState = savedInstanceState;
		setContentView(R.layout.long_text_detail_main);
		detailService = new MessageService(this);
		commentService = new CommentService(this);
		actionService = new UserService(this);
		favoriteToggle = new FavorManager(this, detailService);

		// When the type is POP, the comment page is opened once the pager has been set up.
		inputPop = (BonConstants.InputPop) getIntent().getSerializableExtra(
				"type");
		rootDelete = getIntent().getBooleanExtra("rootDelete", false);
		resourceId = getIntent().getStringExtra("fid");
		favId = getIntent().getStringExtra("favId");

		initViews();

		loadDetail();
	}

	private void initViews() {

		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText("详情");

		ImageView backIv = (ImageView) findViewById(R.id.iv_back);
		backIv.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(this);
		ImageView rightIv = (ImageView) findViewById(R.id.iv_right);
		rightIv.setVisibility(View.VISIBLE);
		rightIv.setBackgroundResource(R.drawable.btn_more);
		rightIv.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.vp_long_text);
		viewPager.setOnPageChangeListener(this);

		commentButton = findViewById(R.id.common_details_comment_btn);
		commentButton.setVisibility(View.VISIBLE);
		commentButton.setOnClickListener(this);

		shareButton = findViewById(R.id.common_details_share_btn);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(this);

		favorButton = findViewById(R.id.common_details_favor_btn);
		favorButton.setVisibility(View.VISIBLE);
		favorButton.setOnClickListener(this);
		favorIcon = (ImageView) findViewById(R.id.iv_favor_icon);
		favorTipView = (TextView) findViewById(R.id.tv_favorite_tip);

		zanButton = findViewById(R.id.common_details_zan_btn);
		zanButton.setVisibility(View.VISIBLE);
		zanButton.setOnClickListener(this);

		menuView = findViewById(R.id.menuLayout);
		menuView.setOnClickListener(this);
		// 返回到首页
		backMainLayout = (LinearLayout) findViewById(R.id.btn_back_main);
		backMainLayout.setOnClickListener(this);
		sharedLayout = (LinearLayout) findViewById(R.id.btn_shared);
		sharedLayout.setVisibility(View.GONE);

		loadingLayout = findViewById(R.id.layout_loading_news_detail);
		ImageView loadingIv = (ImageView) findViewById(R.id.iv_loading_in);
		loadingAnimation = (AnimationDrawable) loadingIv.getBackground();
		errorLayout = findViewById(R.id.layout_error_news_detail);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
	}

	/**
	 * First load of the detail and its first page of comments. If a detail arrives, the pager is
	 * built and refreshDetail then fetches again and updates it in place. If the load succeeds but
	 * the detail is null, refreshDetail still runs and may build the pager itself.
	 */
	private void loadDetail() {
		showLoadingView();
		AsyncTask<Void, Void, Boolean> loadDetailTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// An empty resource id or any exception counts as failure. A null detail without
				// an exception still counts as success.
				if (!CommonUtils.isNullOrEmpty(resourceId)) {
					try {
						detail = detailService.getMessageDetail(resourceId, rootDelete, favId);
						if (detail != null) {
							comments = commentService.loadComments(detail.getRootId(), 0);
						}
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					if (detail != null) {
						detailLoaded = true;
						setupPager();
					}
					refreshDetail();
				} else {
					showError(errorMessage);
				}
			}

		};
		// From API 11, execute() runs tasks one at a time; the thread pool lets this load run
		// beside other tasks.
		if (Build.VERSION.SDK_INT > 10) {
			loadDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadDetailTask.execute();
		}
	}
	/**
	 * 下载数据
	 * */
	private void refreshDetail() {
		if (detailLoaded) {
			showLoadingView();
		}
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				if (!CommonUtils.isNullOrEmpty(resourceId)) {
					try {
						detail = detailService.getNewsDetail(resourceId,
								rootDelete, favId);
						if (detail != null) {
							comments = commentService.fetchComments(
									detail.getId(), 0L, detail.getRootId(),
									null);
						}
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				hideLoading();
				if (result) {
					if (detail != null) {
						if (!detailLoaded) {
							setupPager();
						} else {
							refreshFragments();
						}
					}
				} else {
					if (!detailLoaded) {
						showError(errorMessage);
					}
				}
			}

		}.execute();
	}

	/**
	 * Requires a non-null detail. Page 0 is the text and page 1 the comments; the fragment tags
	 * and the page switches elsewhere rely on this order.
	 */
	private void setupPager() {
		if (detail.isFavorited()) {
			favorTipView.setText("已收藏");
			favorIcon.setBackgroundResource(R.drawable.tool_favor_ok);
		} else {
			favorTipView.setText("收藏");
			favorIcon.setBackgroundResource(R.drawable.toolbar_favorite);
		}

		pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
		List<BaseFragment> tabs = new ArrayList<BaseFragment>();
		if (savedState == null) {
			longTextFragment = new LongTextFragment();
			commentFragment = new NewsCommentFragment();
		} else {
			longTextFragment = (LongTextFragment) getSupportFragmentManager()
					.findFragmentByTag(getFragmentTag(0));
			commentFragment = (NewsCommentFragment) getSupportFragmentManager()
					.findFragmentByTag(getFragmentTag(1));
			if (longTextFragment == null) {
				longTextFragment = new LongTextFragment();
			}
			if (commentFragment == null) {
				commentFragment = new NewsCommentFragment();
			}
		}
		longTextFragment.setNews(detail);
		commentFragment.setNewsInfo(resourceId, ownerId, null, comments);
		tabs.add(longTextFragment);
		tabs.add(commentFragment);
		pagerAdapter.setFragments(tabs);
		// On a repeat call the existing adapter is notified rather than replaced.
		if (viewPager.getAdapter() != null) {
			pagerAdapter.notifyDataSetChanged();
		} else {
			viewPager.setAdapter(pagerAdapter);
		}
		// POP opens the comment page only once, then resets so later rebuilds don't jump pages
		// again.
		if (inputPop == BonConstants.InputPop.POP) {
			viewPager.setCurrentItem(1);
			inputPop = BonConstants.InputPop.NONE;
		}
	}

	private void refreshFragments() {
		if (longTextFragment != null) {
			longTextFragment.setNews(detail);
		}

		refreshComments();
	}

	private void refreshComments() {

		if (commentFragment != null) {
			commentFragment.setComments(comments);
			commentFragment.refreshList();
		}
	}

	/**
	 * Does nothing until initViews has bound all three views.
	 */
	private void showLoadingView() {
		if (loadingLayout != null && errorLayout != null
				&& loadingAnimation != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			errorLayout.setVisibility(View.GONE);
		}
	}

	private void hideLoading() {
		if (loadingLayout != null && errorLayout != null
				&& loadingAnimation != null) {
			loadingLayout.setVisibility(View.GONE);
			loadingAnimation.stop();
			errorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Refetches only the comments, for example after posting one. A failure leaves the current
	 * list unchanged.
	 */
	private void reloadComments() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				if (!CommonUtils.isNullOrEmpty(resourceId)) {
					try {
						if (detail != null) {
							comments = commentService.fetchComments(
									detail.getId(), 0L, detail.getRootId(),
									null);
						}
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				hideLoading();
				if (result) {
					refreshComments();
				}
			}

		}.execute();
	}

	/**
	 * Any touch that reaches the activity closes the more menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setMenuVisible(false);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
