/*
 * A ListView with a pull-down header that starts a refresh and a footer that loads more rows when
 * tapped or when scrolling reaches the end. initView creates both views and makes the list its own
 * scroll listener, but setPullType decides which of them are added; until it is called dragMode is
 * null, so onTouchEvent skips pull handling and onScrollStateChanged skips load-more. Touch events
 * move the header through RefreshState in onTouchDown, onTouchMove and onTouchUp, and a top
 * padding of minus its measured height keeps it hidden. Both actions go to OnRefreshListener, and
 * the caller ends them with onRefreshComplete and setLoadMoreState.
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
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.ui.adapter.ContextBaseAdapter;
import com.velrilin.main.R;

/**
 * @describe 具有下拉刷新和点击加载的listview
 * 
 */

public class DragListView extends ListView implements View.OnClickListener,
        AbsListView.OnScrollListener {

    private View headerView;
    private View footerView;

    private ImageView arrowImage;
    private ProgressBar headerProgress;
    private TextView headerText;
    private TextView lastUpdateText;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    /**
     * Measured header height. A top padding of minus this value hides the header, and pull offsets
     * are compared against it.
     */
    private int headerHeight;
    /**
     * Stays -1 until onScroll first reports. Drag tracking starts only when it is 0, that is, with
     * the list at its top.
     */
    private int firstVisibleItem = -1;

    private RefreshState headerState = RefreshState.LV_NORMAL;
    private LoadMoreState footerState  = LoadMoreState.LV_NORMAL;

    /**
     * Set once a gesture has started with the list at its top; startY is only meaningful while
     * this is true.
     */
    private boolean touchTracking = false;

    private int startY;
    private int currentY;
    /**
     * Set when a drag falls back from release to pull, so that the arrow is rotated back down
     * exactly once.
     */
    private boolean pullFlag = false;
    /**
     * When false, onTouchEvent consumes the event instead of letting the ListView scroll. It is
     * reset on up and on cancel.
     */
    private boolean allowScroll = true;
    
    private View footerButton;
    private TextView footerText;
    private View footerProgress;
    
    /**
     * Null until setPullType is called; it gates touch handling and automatic load-more.
     */
    private ListViewPullType dragMode;
    private OnRefreshListener refreshListener;
    private ScrollListener scrollListener;
    /**
     * Last ContextBaseAdapter passed to setAdapter. Its footer flag is switched as the scroll
     * state changes.
     */
    private ContextBaseAdapter pivotAdapter;
    /**
     * Read in onScrollStateChanged to decide whether reaching the end loads more without a tap.
     */
    private ConfigInfoPrefs configPrefs;

    public enum ListViewPullType {
        LV_ALL, // 上拉下啦都有
        LV_ONLY_REFRESH, // 只有下啦刷新
        LV_ONLY_LOAD_MORE, // 只有上拉加载更多
        LV_DISABLE // 上拉下啦都没有
    }

    /**
     * NORMAL means hidden, PULL means dragged but not yet past the header height, RELEASE means
     * past it, and LOADING lasts until onRefreshComplete.
     */
    private enum RefreshState {
        LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING
    }

    /** 加载更多状态 */
    public enum LoadMoreState {
        LV_NORMAL, // 正常，可以加载
        LV_LOADING, // 加载中
        LV_OVER, // 结束
        LV_NETWORK_DISABLE, // 网络异常或网络不可用
        LV_REMOVE // 隐藏footer内容
    }

    public interface OnRefreshListener {
        /** 刷新 */
        void onRefresh();

        /** 加载更多 */
        void onLoadMore();
    }

    /** 列表滚动监听，每次onScroll时回调 */
    public interface ScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    
    /**
     * class constructor
     * 
     * @param context
     */
    public DragListView(Context context) {
        super(context, null);
        initView(context);
    }

    /**
     * class constructor
     * 
     * @param context
     * @param attrs
     */
    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Measures a view that is not yet attached, so that its height is known before the first
     * layout pass.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        if (lp == null) {
            lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                lp.width);
        int lpHeight = lp.height;

        int childHeightSpec;

        // A fixed positive height is measured exactly. MATCH_PARENT or WRAP_CONTENT is measured
        // UNSPECIFIED, so the content decides the height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Updates the header widgets and only then records the state; the default branch returns
     * without recording anything. LV_NORMAL only resets the arrow and does not change the other
     * widgets' visibility.
     */
    private void setHeaderState(RefreshState newState) {

        switch (newState) {

        case LV_NORMAL:
            arrowImage.clearAnimation();
            arrowImage.setImageResource(R.drawable.arrow);
            break;
        case LV_PULL_REFRESH:
            headerProgress.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
            headerText.setText(getContext().getString(R.string.drop_down));
            arrowImage.clearAnimation();
            lastUpdateText.setVisibility(View.VISIBLE);
            // The arrow is turned back down only when onTouchMove has just left the release state;
            // a first pull shows it unrotated.
            if (pullFlag) {
                pullFlag = false;
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateDownAnimation);
            }
            break;

        case LV_RELEASE_REFRESH:
            headerProgress.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
            headerText.setText(getContext().getString(R.string.release_update));
            lastUpdateText.setVisibility(View.VISIBLE);
            arrowImage.clearAnimation();
            arrowImage.startAnimation(rotateUpAnimation);
            break;

        case LV_LOADING:
            headerProgress.setVisibility(View.VISIBLE);
            lastUpdateText.setVisibility(View.GONE);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            headerText.setText(getContext().getString(R.string.loading));
            break;

        default:
            return;
        }

        headerState = newState;
    }

    private void initFooter(Context context) {
    	footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
    	footerButton =  footerView.findViewById(R.id.tv_load_more);
    	footerText =  (TextView)footerView.findViewById(R.id.tv_load_more);
    	footerProgress =  footerView.findViewById(R.id.layout_loading);
    	footerButton.setOnClickListener(this);
    }
    
    /**
     * Records the state that onClick and onScrollStateChanged check before starting a load.
     * LV_REMOVE hides the text and progress, but the footer view stays in the list.
     */
    private void applyFooterState(LoadMoreState state){
    	switch (state) {
		case LV_NORMAL:
			footerProgress.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
			footerText.setText(getContext().getString(R.string.load_more));
			break;
		case LV_LOADING:
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
			break;
		case LV_OVER:
			footerProgress.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
			footerText.setText(getContext().getString(R.string.no_data_tip));
			break;
		case LV_NETWORK_DISABLE:
			footerProgress.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
			footerText.setText(getContext().getString(R.string.netconnectweak));
			break;
		case LV_REMOVE:
			footerProgress.setVisibility(View.GONE);
			footerText.setVisibility(View.GONE);
			break;
		default:
			break;
		}
    	footerState = state;
    }
    
    /**
     * Both animations turn the arrow 180 degrees about its centre in 250 ms. fillAfter keeps the
     * final angle until clearAnimation is called.
     */
    private void initAnimations() {
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
        	refreshListener.onRefresh();
        }
    }

    /** 重置头部状态 */
    public void onRefreshComplete() {
        // Hides the header again with the same negative padding that initHeader applies.
        headerView.setPadding(0, headerHeight * -1, 0, 0);
        setHeaderState(RefreshState.LV_NORMAL);
    }
    
    /**设置上次更新时间*/
    public void setLastRefreshTime(String time){
    	if(lastUpdateText!=null)
			lastUpdateText.setText(time);
    }

    /**
     * Shows the header in the loading state and calls onRefresh, as a released pull does. Does
     * nothing while a refresh is already running.
     */
    public void startRefresh() {
        if (headerState != RefreshState.LV_LOADING) {
            // Zero padding shows the whole header, as a released pull does.
            headerView.setPadding(0, 0, 0, 0);
            setHeaderState(RefreshState.LV_LOADING);
            notifyRefresh();
        }
    }

    /** 回到顶部并开始刷新 */
    public void autoRefresh() {
        // Scrolls to position 0, which is the header when setPullType has added it.
        setSelection(0);
        startRefresh();
    }
    
    /**初始化View*/
    public void initView(Context mContext){
    	// Header and footer are only created here. setPullType decides which of them are added to
    	// the list.
    	configPrefs = ConfigInfoPrefs.getInstance(mContext);
    	// The header starts with an empty last-update text; setLastRefreshTime fills it later.
    	initHeader(mContext,"");
        initFooter(mContext);
        // The list listens to its own scrolling so that firstVisibleItem stays current for touch
        // handling.
        setOnScrollListener(this);
    }
    
    /**
     * init header view;
     * 
     * @param context
     */
    public void initHeader(Context context,String updateTime) {

        // The header is inflated without a parent, so it may have no layout params; measureView
        // then falls back to MATCH_PARENT by WRAP_CONTENT.
        headerView = LayoutInflater.from(context).inflate(
                R.layout.listview_header, null);

        arrowImage = (ImageView) headerView
                .findViewById(R.id.iv_arrow);
        arrowImage.setMinimumWidth(60);

        headerProgress = (ProgressBar) headerView
                .findViewById(R.id.pb_loading);
        headerText = (TextView) headerView.findViewById(R.id.tv_refresh_tip);
        lastUpdateText = (TextView) headerView.findViewById(R.id.tv_last_refresh_time);
        lastUpdateText.setText(updateTime);
        // Measuring comes before the padding is set, so headerHeight is the full height of the
        // header.
        measureView(headerView);

        headerHeight = headerView.getMeasuredHeight();

        headerView.setPadding(0, headerHeight * -1, 0, 0);

        initAnimations();
    }

    /**
     * OnTouchDown
     * 
     * @param event
     */
    void onTouchDown(MotionEvent event) {
        // A new start point is taken only at the top of the list and only once per gesture.
        if (!touchTracking && firstVisibleItem == 0) {
            startY = (int) event.getY();
            touchTracking = true;
        }
    }
    
    public void setLoadMoreState(LoadMoreState state){
    	applyFooterState(state);
    }

    /**
     * Adds or removes the header and footer for the given mode and stores it for the touch and
     * scroll handlers. LV_DISABLE removes the views only when both exist.
     */
    public void setPullType(ListViewPullType mode){
    	dragMode = mode;
    	
    	switch (mode) {
		case LV_ALL:
			if(headerView!=null&&footerView!=null){
				addHeaderView(headerView,null,false);
				addFooterView(footerView);
			}
			break;
		case LV_ONLY_REFRESH:
			if(headerView!=null){
				addHeaderView(headerView,null,false);
			}
			break;
			
		case LV_ONLY_LOAD_MORE:
			if(footerView!=null)
				addFooterView(footerView);
			break;
			
		case LV_DISABLE:
			if(headerView!=null&&footerView!=null){
				removeHeaderView(headerView);
				removeFooterView(footerView);
			}
			break;
		default:
			break;
		}
    }

    public void setOnRefreshListener(OnRefreshListener l){
    	this.refreshListener = l;
    }

    public void setScrollListener(ScrollListener l){
    	this.scrollListener = l;
    }
    
    /**
     * onTouchMove
     * 
     * @param event
     */
    void onTouchMove(MotionEvent event) {
        // The header follows half of the finger's travel. With headerHeight 100, a drag of 150 px
        // gives offset 75 and padding -25, which is still the pull state. A drag of 250 px gives
        // offset 125, which is past 100, so the state becomes release and the padding is 25.
        currentY = (int) event.getY();

        // Tracking can also begin mid-gesture once the list reaches its top. startY is then the
        // current position, so the offset starts at 0.
        if (!touchTracking && firstVisibleItem == 0) {
            startY = (int) event.getY();
            touchTracking = true;
        }

        if (touchTracking && (headerState != RefreshState.LV_LOADING)) {
            int offset = (currentY - startY) / 2;

            switch (headerState) {
            case LV_NORMAL:
                if (offset > 0) {
                    headerView.setPadding(0, offset - headerHeight, 0, 0);
                    setHeaderState(RefreshState.LV_PULL_REFRESH);
                }
                break;
            case LV_PULL_REFRESH:
                // Keeps the list pinned at its top while the header is being dragged.
                setSelection(0);
                headerView.setPadding(0, offset - headerHeight, 0, 0);

                // A negative offset means the finger is back above the start point. allowScroll
                // then stays false until the finger lifts, so the rest of the gesture does not
                // scroll the list.
                if (offset < 0) {
                    allowScroll = false;
                    setHeaderState(RefreshState.LV_NORMAL);
                } else if (offset > headerHeight) {
                    setHeaderState(RefreshState.LV_RELEASE_REFRESH);
                }
                break;
            case LV_RELEASE_REFRESH:
                setSelection(0);
                headerView.setPadding(0, offset - headerHeight, 0, 0);

                // A negative offset goes straight back to normal. An offset from 0 to headerHeight
                // returns to the pull state and rotates the arrow down.
                if (offset < 0) {
                    setHeaderState(RefreshState.LV_NORMAL);
                } else if (offset >= 0 && offset <= headerHeight) {
                    pullFlag = true;
                    setHeaderState(RefreshState.LV_PULL_REFRESH);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 头触摸抬起
     * 
     * @param event
     */
    public void onTouchUp(MotionEvent event) {
        // Clears the gesture flags first, so the next gesture starts fresh whatever state the
        // header is in.
        touchTracking = false;
        allowScroll = true;
        pullFlag = false;

        if (headerState != RefreshState.LV_LOADING) {
            switch (headerState) {
            case LV_PULL_REFRESH:
                // The drag was released before passing the header height, so the header is hidden
                // and no refresh starts.
                headerView.setPadding(0, headerHeight * -1, 0, 0);
                setHeaderState(RefreshState.LV_NORMAL);
                break;
            case LV_RELEASE_REFRESH:
                // The header stays fully shown while loading. onRefreshComplete must be called
                // later to hide it.
                headerView.setPadding(0, 0, 0, 0);
                setHeaderState(RefreshState.LV_LOADING);
                notifyRefresh();
                break;
			default:
				break;
            }
        }
    }

	@Override
	public void onClick(View v) {
		// A load starts only from NORMAL or NETWORK_DISABLE, so a retry after a network failure is
		// possible. Switching to LOADING first ignores repeated taps until setLoadMoreState is
		// called.
		if(refreshListener!=null&&(footerState==LoadMoreState.LV_NORMAL||footerState==LoadMoreState.LV_NETWORK_DISABLE)){
			applyFooterState(LoadMoreState.LV_LOADING);
			refreshListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored for onTouchDown and onTouchMove, which treat 0 as the top of the list.
		this.firstVisibleItem = firstVisibleItem;
		// Asks the parent not to intercept touches on every scroll callback. This is released only
		// in the idle branch of onScrollStateChanged, which runs only in LV_ALL or
		// LV_ONLY_LOAD_MORE.
		if(getParent()!=null)
			getParent().requestDisallowInterceptTouchEvent(true);
		if(scrollListener!=null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(dragMode==ListViewPullType.LV_ALL||dragMode==ListViewPullType.LV_ONLY_LOAD_MORE){
			// The end is reached when the first visible position plus the child count reaches the
			// item count, header and footer included. For example, position 10 with 8 children and
			// a count of 18 qualifies. The load then starts only if configPrefs allows automatic
			// loading.
			if((view.getFirstVisiblePosition()+view.getChildCount()>=view.getCount())&&configPrefs.isAutoScroll()){
				if(refreshListener!=null&&(footerState==LoadMoreState.LV_NORMAL||footerState==LoadMoreState.LV_NETWORK_DISABLE)){
					applyFooterState(LoadMoreState.LV_LOADING);
					refreshListener.onLoadMore();
				}
			}
		
			// The adapter's footer flag is shown during touch scrolling and flinging and hidden
			// when the list is idle. A fling sets the flag without calling notifyDataSetChanged.
			switch (scrollState) {   
	        case OnScrollListener.SCROLL_STATE_IDLE:   
	        	if(getParent()!=null)
	        		getParent().requestDisallowInterceptTouchEvent(false);
	        	if(pivotAdapter!=null&&pivotAdapter instanceof ContextBaseAdapter){
	        		pivotAdapter.setShowFooter(false);
	        		pivotAdapter.notifyDataSetChanged();
	        	}
	            break;   
	        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:   
	        	if(pivotAdapter!=null&&pivotAdapter instanceof ContextBaseAdapter){
	        		pivotAdapter.setShowFooter(true);
	        		pivotAdapter.notifyDataSetChanged();
	        	}
	            break;   
	        case OnScrollListener.SCROLL_STATE_FLING:   
	        	if(pivotAdapter!=null&&pivotAdapter instanceof ContextBaseAdapter){
	        		pivotAdapter.setShowFooter(true);
	        	}
	            break;    
	        default:
	        	if(pivotAdapter!=null&&pivotAdapter instanceof ContextBaseAdapter){
	        		pivotAdapter.setShowFooter(false);
	        		pivotAdapter.notifyDataSetChanged();
	        	}
	        	break;
	        }
		}
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull handling runs only in LV_ALL or LV_ONLY_REFRESH; a null dragMode also goes straight
		// to the ListView.
		if(dragMode!=ListViewPullType.LV_ALL&&dragMode!=ListViewPullType.LV_ONLY_REFRESH)
			return super.onTouchEvent(event);
		
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            onTouchDown(event);
            break;

        case MotionEvent.ACTION_UP:
            onTouchUp(event);
            break;

        // Cancel resets the gesture like up, but it only hides the header and never starts a
        // refresh.
        case MotionEvent.ACTION_CANCEL:
            touchTracking = false;
            allowScroll = true;
            pullFlag = false;
            if (headerState != RefreshState.LV_LOADING) {
                headerView.setPadding(0, headerHeight * -1, 0, 0);
                setHeaderState(RefreshState.LV_NORMAL);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            onTouchMove(event);
            break;
        }
        // When allowScroll is false, the event is consumed here and the ListView does not scroll.
        return allowScroll ? super.onTouchEvent(event) : true;
    }
	
	@Override
	public void setAdapter(ListAdapter listAdapter) {
		super.setAdapter(listAdapter);
		// Only a ContextBaseAdapter is remembered. Another adapter does not replace the stored
		// reference.
		if(listAdapter instanceof ContextBaseAdapter){
			// Kept so that onScrollStateChanged can switch the adapter's footer flag.
			pivotAdapter = (ContextBaseAdapter)listAdapter;
		}
     }
	
}
