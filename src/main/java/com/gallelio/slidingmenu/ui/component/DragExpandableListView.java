/*
 * An ExpandableListView with a pull-down refresh header and a load-more footer, both attached by
 * setPullType. onTouchEvent passes touches to onActionDown, onActionMove and onActionUp, which
 * move the header through the RefreshState steps normal, pull, release and refreshing. The
 * header's top padding follows the finger, and entering refreshing calls onRefresh. Load-more
 * starts from a tap on the footer text, or, when the auto-scroll preference is on, from a scroll
 * that shows the last row. Both paths switch the footer to loading and call onLoadMore, and
 * setLoadMoreState changes the footer afterwards. Until setPullType is called, pullType is null
 * and neither feature reacts.
 */
package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.ui.adapter.ContextBaseAdapter;
import com.velrilin.main.R;

public class DragExpandableListView extends ExpandableListView implements View.OnClickListener, AbsListView.OnScrollListener {

	private ImageView arrowImage;
	private ProgressBar progressBar;
	private View headerView;
	private TextView refreshTipText;
	private TextView lastRefreshText;
	private int headerHeight;
	/**
	 * Starts at -1, so no pull can begin until onScroll reports that the first row is visible.
	 */
	private int firstVisibleItem = -1;
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;
	/**
	 * Y position where the current pull started; the drag distance is the current y minus this
	 * value.
	 */
	private int downY;
	/**
	 * True from the start of a tracked pull until the finger lifts. It keeps downY from being
	 * reset mid-gesture.
	 */
	private boolean isTouching = false;

	private OnRefreshListener refreshListener;

	private ContextBaseAdapter adapter;
	private ConfigInfoPrefs daoManager;
	/**
	 * Null until setPullType is called. Both touch refresh and scroll load-more check it.
	 */
	private ListViewPullType pullType;

	// 滚动条位置
	private int scrollPosition;

	public enum ListViewPullType {
		LV_ALL, // 上拉下啦都有
		LV_ONLY_REFRESH, // 只有下啦刷新
		LV_ONLY_LOAD_MORE,// 只有上拉加载更多
		LV_DISABLE,// 上拉下啦都没有
	}

	private enum RefreshState {
		LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_REFRESHING
	}

	/** 加载更多状态 */
	public enum LoadMoreState {
		LV_NORMAL, // 正常，可以加载
		LV_LOADING, // 加载中
		LV_OVER, // 结束
		LV_NETWORK_DISABLE, // 网络异常或网络不可用
		LV_REMOVE// 隐藏footer内容
	}

	private RefreshState refreshState = RefreshState.LV_NORMAL;
	private LoadMoreState loadMoreState = LoadMoreState.LV_NORMAL;

	/**
	 * Set on entering release, so that dragging back into pull plays the arrow's rotate-down
	 * animation once.
	 */
	private boolean isReleased = false;

	/** footer view */
	private View footerView;
	private TextView loadMoreText;
	private View loadingLayout;

	public DragExpandableListView(Context context) {
		super(context, null);
		init(context);
	}

	public DragExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void initAnimations() {
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(250);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * Measures the header before it is attached so its natural height is known. A positive layout
	 * height is used exactly; otherwise the height is left unconstrained.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 更新头部，更新状态
	 */
	private void updateHeaderState(RefreshState state) {
		switch (state) {
		// 正常状态
		case LV_NORMAL:
			// A negative top padding equal to the header height hides the header above the top of
			// the list.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			headerView.invalidate();
			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.arrow);
			refreshTipText.setText(getContext().getString(R.string.drop_down));
			lastRefreshText.setVisibility(View.VISIBLE);
			break;
		// 下啦刷新
		case LV_PULL_REFRESH:
			progressBar.setVisibility(View.GONE);
			refreshTipText.setVisibility(View.VISIBLE);
			lastRefreshText.setVisibility(VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			if (isReleased) {
				isReleased = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateDownAnimation);
				refreshTipText.setText(getContext().getString(R.string.drop_down));
			} else {
				refreshTipText.setText(getContext().getString(R.string.drop_down));
			}
			break;
		// 释放刷新
		case LV_RELEASE_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			refreshTipText.setVisibility(View.VISIBLE);
			lastRefreshText.setVisibility(VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(rotateUpAnimation);
			refreshTipText.setText(getContext().getString(R.string.release_update));
			break;
		// 正在刷新
		case LV_REFRESHING:
			// Zero padding shows the whole header while refreshing.
			headerView.setPadding(0, 0, 0, 0);
			headerView.invalidate();
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			refreshTipText.setText(getContext().getString(R.string.loading));
			lastRefreshText.setVisibility(View.GONE);
			// Entering refreshing is the only place onRefresh is called.
			notifyRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * 通知刷新
	 */
	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 初始化footer控件
	 */
	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		loadMoreText = (TextView) footerView.findViewById(R.id.tv_load_more);
		loadingLayout = footerView.findViewById(R.id.layout_loading);
		loadMoreText.setOnClickListener(this);
	}

	/**
	 * 更新footer状态
	 */
	private void updateFooterState(LoadMoreState state) {
		switch (state) {
		case LV_NORMAL:
			loadingLayout.setVisibility(View.GONE);
			loadMoreText.setVisibility(View.VISIBLE);
			loadMoreText.setText(getContext().getString(R.string.get_more));
			break;
		case LV_LOADING:
			loadingLayout.setVisibility(View.VISIBLE);
			loadMoreText.setVisibility(View.GONE);
			break;
		case LV_OVER:
			loadingLayout.setVisibility(View.GONE);
			loadMoreText.setVisibility(View.VISIBLE);
			loadMoreText.setText(getContext().getString(R.string.no_data_tip));
			break;
		case LV_NETWORK_DISABLE:
			loadingLayout.setVisibility(View.GONE);
			loadMoreText.setVisibility(View.VISIBLE);
			loadMoreText.setText(getContext().getString(R.string.netconnectweak));
			break;
		case LV_REMOVE:
			loadingLayout.setVisibility(View.GONE);
			loadMoreText.setVisibility(View.GONE);
			break;
		}
		// The state is recorded after the views change, so onClick and onScrollStateChanged see
		// the new state.
		this.loadMoreState = state;
	}

	/**
	 * 初始化listview,创建头部、底部并设置滚动监听
	 */
	public void init(Context context) {
		daoManager = ConfigInfoPrefs.getInstance(context);
		// The header and footer are only built here. setPullType attaches them later.
		initHeader(context, "");
		initFooter(context);
		setOnScrollListener(this);
	}

	/**
	 * 初始化头部
	 */
	public void initHeader(Context context, String updateTime) {
		headerView = LayoutInflater.from(context).inflate(R.layout.listview_header, null);

		arrowImage = (ImageView) headerView.findViewById(R.id.iv_arrow);
		arrowImage.setMinimumWidth(50);
		arrowImage.setMinimumHeight(50);

		progressBar = (ProgressBar) headerView.findViewById(R.id.pb_loading);
		refreshTipText = (TextView) headerView.findViewById(R.id.tv_refresh_tip);
		lastRefreshText = (TextView) headerView.findViewById(R.id.tv_last_refresh_time);
		// headerHeight comes from this measurement. It sets both how far the header is hidden and
		// the pull thresholds in onActionMove.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		initAnimations();
	}

	/**
	 * 按下事件
	 */
	void onActionDown(MotionEvent ev) {
		// A pull is tracked only while the first row is at the top; otherwise the list just
		// scrolls.
		if (firstVisibleItem == 0) {
			if (!isTouching) {
				downY = (int) ev.getY();
				isTouching = true;
			}
		}
	}

	public void setLoadMoreState(LoadMoreState loadMoreState) {
		updateFooterState(loadMoreState);
	}

	/**
	 * 移动事件
	 */
	void onActionMove(MotionEvent ev) {
		int moveY = (int) ev.getY();
		// If the list reaches its top during a gesture, tracking starts at the current move
		// instead of the down point.
		if (!isTouching && firstVisibleItem == 0) {
			isTouching = true;
			downY = moveY;
		}

		// With drag = moveY - downY and headerHeight 60: normal goes to pull on any drag above 0,
		// and pull goes to release at 120 or more. Release falls back to pull below 60, so between
		// 60 and 119 it stays in release. A drag of 0 or less returns to normal. The checks run in
		// this order, so one event advances at most one step.
		if (refreshState != RefreshState.LV_REFRESHING) {
			if (isTouching) {
				if (refreshState == RefreshState.LV_RELEASE_REFRESH) {
					if (moveY - downY < headerHeight && (moveY - downY) > 0) {
						refreshState = RefreshState.LV_PULL_REFRESH;
						updateHeaderState(refreshState);
					} else if (moveY - downY <= 0) {
						refreshState = RefreshState.LV_NORMAL;
						updateHeaderState(refreshState);
					}
				}
				if (refreshState == RefreshState.LV_PULL_REFRESH) {
					if (moveY - downY >= headerHeight * 2) {
						refreshState = RefreshState.LV_RELEASE_REFRESH;
						isReleased = true;
						updateHeaderState(refreshState);
					} else if (moveY - downY <= 0) {
						refreshState = RefreshState.LV_NORMAL;
						updateHeaderState(refreshState);
					}
				}
				if (refreshState == RefreshState.LV_NORMAL) {
					if (moveY - downY > 0) {
						refreshState = RefreshState.LV_PULL_REFRESH;
						updateHeaderState(refreshState);
					}
				}
				if (refreshState == DragExpandableListView.RefreshState.LV_PULL_REFRESH) {
					// Pull and release both set the top padding to drag - headerHeight. For
					// example, a drag of 130 with headerHeight 60 gives 70, pushing the header
					// below its natural position.
					headerView.setPadding(0, -1 * headerHeight + (moveY - downY), 0, 0);
					headerView.invalidate();
				}
				if (refreshState == DragExpandableListView.RefreshState.LV_RELEASE_REFRESH) {
					headerView.setPadding(0, moveY - downY - headerHeight, 0, 0);
					headerView.invalidate();
				}
			}
		}
	}

	/**
	 * 离开事件
	 */
	public void onActionUp(MotionEvent ev) {
		// Touches are ignored here while refreshing. Letting go in pull hides the header again;
		// letting go in release starts refreshing.
		if (refreshState != RefreshState.LV_REFRESHING) {
			if (refreshState == RefreshState.LV_NORMAL) {

			}
			if (refreshState == RefreshState.LV_PULL_REFRESH) {
				refreshState = RefreshState.LV_NORMAL;
				updateHeaderState(refreshState);
			}
			if (refreshState == RefreshState.LV_RELEASE_REFRESH) {
				refreshState = RefreshState.LV_REFRESHING;
				updateHeaderState(refreshState);
			}
		}
		// Reset on every up event, so the next gesture records a fresh downY.
		isTouching = false;
		isReleased = false;

	}

	public int getScrollPosition() {
		return scrollPosition;
	}

	@Override
	public void onClick(View v) {
		if (refreshListener != null) {
			// Taps are ignored in loading, over and removed states, so only one load runs at a
			// time. Network-disable allows a retry.
			if (loadMoreState == LoadMoreState.LV_NORMAL || loadMoreState == LoadMoreState.LV_NETWORK_DISABLE) {
				updateFooterState(LoadMoreState.LV_LOADING);
				refreshListener.onLoadMore();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (this.pullType == ListViewPullType.LV_ALL || this.pullType == ListViewPullType.LV_ONLY_LOAD_MORE) {
			// Header and footer rows count on both sides, so this holds once the last row, footer
			// included, is on screen. Example: first visible 10 plus 8 children against a count of
			// 18 triggers a load.
			if (view.getFirstVisiblePosition() + view.getChildCount() >= view.getCount()) {
				if (this.daoManager.isAutoScroll()) {
					if (refreshListener != null) {
						if (loadMoreState == LoadMoreState.LV_NORMAL || loadMoreState == LoadMoreState.LV_NETWORK_DISABLE) {
							updateFooterState(LoadMoreState.LV_LOADING);
							refreshListener.onLoadMore();
						}
					}
				}
			}
			// The adapter's footer flag is on while the finger drags or the list flings. When
			// scrolling stops, the flag is cleared with a data refresh and the first visible
			// position is saved.
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (adapter != null && adapter instanceof ContextBaseAdapter) {
					adapter.setShowFooter(false);
					adapter.notifyDataSetChanged();
				}
				scrollPosition = view.getFirstVisiblePosition();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				if (adapter != null && adapter instanceof ContextBaseAdapter) {
					adapter.setShowFooter(true);
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (adapter != null && adapter instanceof ContextBaseAdapter) {
					adapter.setShowFooter(true);
				}
				break;
			default:
				if (adapter != null && adapter instanceof ContextBaseAdapter) {
					adapter.setShowFooter(false);
				}
				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// If handling throws, flag stays true, so the event still counts as consumed.
		boolean flag = true;
		try {
			if (pullType == ListViewPullType.LV_ALL || pullType == ListViewPullType.LV_ONLY_REFRESH) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					onActionDown(ev);
					break;
				case MotionEvent.ACTION_UP:
					onActionUp(ev);
					break;
				case MotionEvent.ACTION_MOVE:
					onActionMove(ev);
					break;
				}
			}
			// The base list still scrolls on every event, including during a pull.
			flag = super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Only a ContextBaseAdapter is kept, for the footer flag. Any other adapter leaves the
		// stored reference unchanged.
		if (adapter instanceof ContextBaseAdapter) {
			this.adapter = (ContextBaseAdapter) adapter;
		}
	}

	public void setLastRefreshTime(String time) {
		if (lastRefreshText != null) {
			this.lastRefreshText.setText(time);
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Attaches the views built in init according to the type. LV_ALL and LV_ONLY_REFRESH add the
	 * header as a non-selectable row, and LV_DISABLE removes both views.
	 */
	public void setPullType(ListViewPullType pullType) {
		this.pullType = pullType;
		switch (pullType) {
		case LV_ALL:
			if (this.headerView != null && this.footerView != null) {
				this.addHeaderView(headerView, null, false);
				this.addFooterView(footerView);
			}
			break;
		case LV_ONLY_REFRESH:
			if (this.headerView != null) {
				this.addHeaderView(headerView, null, false);
			}
			break;
		case LV_ONLY_LOAD_MORE:
			if (null != this.footerView) {
				this.addFooterView(footerView);
			}
			break;
		case LV_DISABLE:
			if (this.headerView != null && this.footerView != null) {
				this.removeHeaderView(headerView);
				this.removeFooterView(footerView);
			}
			break;
		}
	}

	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}

	/**
	 * onRefresh fires when a pull in release state is let go. onLoadMore fires from a footer tap
	 * or an auto-scroll to the end.
	 */
	public interface OnRefreshListener {
		/**
		 * 刷新方法
		 */
		public void onRefresh();

		/**
		 * 加载更多
		 */
		public void onLoadMore();
	}

}
