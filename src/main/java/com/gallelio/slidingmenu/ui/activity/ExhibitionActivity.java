/*
 * Shows a scrolling list of exhibitions with a banner header that is built from the first item's
 * top list. On start it reads the cached list in the background, shows it, and then always fetches
 * page 1 from the network through reloadExhibitions. Pull-to-refresh repeats that fetch, and
 * load-more requests the next page of 20 and appends it. The exhibitions list, page and hasMore
 * are shared between the background tasks and the UI callbacks, and updateList pushes the current
 * list into the banner and adapter. While the list is empty, failures show a full-screen error
 * with a refresh button; once data is shown, they show a toast instead.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.ExhibitionService;
import com.gallelio.slidingmenu.ui.adapter.ExhibitionAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.DragListView.ListViewPullType;
import com.gallelio.slidingmenu.ui.component.DragListView.LoadMoreState;
import com.gallelio.slidingmenu.ui.component.DragListView.OnRefreshListener;
import com.gallelio.slidingmenu.ui.component.ExhibitionBanner;
import com.gallelio.slidingmenu.ui.component.ExhibitionBanner.OnExhibitionClickListener;
import com.gallelio.slidingmenu.ui.vo.ExhibitionVO;
import com.velrilin.main.R;

import java.util.List;

/**
 * 展览
 */
public class ExhibitionActivity extends BaseActivity implements OnClickListener,OnItemClickListener,OnRefreshListener,OnExhibitionClickListener {

	private LinearLayout btnBackMain;
	private ImageView ivRight;
	private View menuLayoutView;
	private ExhibitionBanner topListHeader;
	private DragListView listView;
	private ExhibitionAdapter adapter;
	private View errorLayout;
	private View loadingLayout;
	private Button refreshButton;
	private TextView descriptionText;
	private ImageView ivBack;
	private ExhibitionService exhibitionService;
	private AnimationDrawable loadingAnimation;
	/**
	 * Replaced on every cache or network load. Load-more appends to it on the main thread, and the
	 * adapter is given this same list.
	 */
	private List<ExhibitionVO> exhibitions;
	/**
	 * Page number of the last request. reloadExhibitions resets it to 1, and onLoadMore raises it
	 * before fetching and lowers it again if the fetch fails.
	 */
	private int page;
	/**
	 * Written on the background thread in onLoadMore and read in its onPostExecute. It is true
	 * when the last page fetched had items.
	 */
	private boolean hasMore;
	/**
	 * True when the first item has top == 1 and a non-empty top list. The adapter gets it, and
	 * onItemClick uses it to map list positions to indexes.
	 */
	private boolean hasTopList = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exhibition_list);
		exhibitionService = new ExhibitionService(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("猪业展会");
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		ivRight = (ImageView) this.findViewById(R.id.iv_right);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setBackgroundResource(R.drawable.btn_more);
		ivRight.setOnClickListener(this);
		
		//菜单
		menuLayoutView = findViewById(R.id.menuLayout);
		menuLayoutView.setOnClickListener(this);
		
		//返回首页按钮
		btnBackMain = (LinearLayout) findViewById(R.id.btn_back_main);
		btnBackMain.setOnClickListener(this);
		
		// The banner becomes a list header, so list positions are offset from indexes in
		// exhibitions; onItemClick accounts for this.
		topListHeader = new ExhibitionBanner(this,R.layout.online_news_item_first,this);
		listView = (DragListView) findViewById(R.id.lv_drag_exhibition_list);
		listView.setPullType(ListViewPullType.LV_ALL);
		// onRefresh and onLoadMore below are driven by this list.
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.addHeaderView(topListHeader, null, true);
		
		this.loadingLayout = this.findViewById(R.id.layout_loading_exhibition);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		this.loadingAnimation = (AnimationDrawable)((ImageView)this.findViewById(R.id.iv_loading_in)).getBackground();
		this.errorLayout = this.findViewById(R.id.layout_error_exhibition);
		this.descriptionText = (TextView) this.findViewById(R.id.tv_description);
		this.refreshButton = (Button) this.findViewById(R.id.btn_refresh);
		this.refreshButton.setOnClickListener(this);
		// Cached data first; the network reload follows from that task's onPostExecute.
		this.loadExhibitions();
	}
	
	/**
	 * 显示错误信息
	 * @param message
	 */
	private void showError(String message){
		// hideLoading also hides the error layout, so the error layout is visible afterwards only
		// in the empty-list branch. An empty or null message falls back to the generic network
		// error.
		this.hideLoading();
		if(CommonUtils.isNullOrEmpty(message)){
			message = this.getString(R.string.netconnecterror);
		}
		// With nothing listed, the full-screen error replaces the list; with data already shown, a
		// toast leaves the list visible.
		if(CommonUtils.isListEmpty(exhibitions)){
			errorLayout.setVisibility(View.VISIBLE);
			this.refreshButton.setText("刷新");
			this.descriptionText.setText(message);
		}else{
			this.showShortToast(message);
		}
	}
	
	private void setMenuVisible(boolean visible){
		// Asking to show a menu that is already shown hides it, so the more button toggles the
		// menu.
		if(visible && this.menuLayoutView != null && !this.menuLayoutView.isShown()){
			this.menuLayoutView.setVisibility(View.VISIBLE);
		}else{
			this.menuLayoutView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Touches that no view consumed close the menu.
		this.setMenuVisible(false);
		return super.onTouchEvent(event);
	}
	/**
	 * 显示加载提示
	 */
	private void showLoadingView(){
		// Does nothing unless all three views were found. It also hides any error layout from an
		// earlier failure.
		if(loadingLayout != null && errorLayout != null && this.loadingAnimation != null){
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.loadingAnimation.start();
			this.errorLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏加载提示
	 */
	private void hideLoading(){
		if(loadingLayout != null && errorLayout != null && this.loadingAnimation != null){
			this.loadingLayout.setVisibility(View.GONE);
			this.loadingAnimation.stop();
			this.errorLayout.setVisibility(View.GONE);
		}
	}
	
	private void startHeaderScroll(){
		// Autoplay starts only when the first exhibition's top list has more than one entry; with
		// one slide there is nothing to rotate.
		if(this.topListHeader != null && !CommonUtils.isListEmpty(exhibitions) && !CommonUtils.isListEmpty(exhibitions.get(0).getTopList()) && exhibitions.get(0).getTopList().size() > 1){
			this.topListHeader.startAutoPlay();
		}
	}
	
	private void stopHeaderScroll(){
		if(this.topListHeader != null){
			this.topListHeader.stopAutoPlay();
		}
	}
	
	/**
	 * 展示更新列表的最新时间
	 */
	private void updateRefreshTime() {
		// The label is the update_time string followed by the current time from formatTimestamp.
		listView.setLastRefreshTime(getString(R.string.update_time)+ CommonUtils.formatTimestamp(System.currentTimeMillis(), false));
	}
	
	/**
	 * 点击展会
	 * @param exhibition
	 */
	@Override
	public void onExhibitionClick(ExhibitionVO exhibition) {
		this.openDetail(exhibition.getId(), exhibition.getTemplate(), exhibition.getIconUrl());
	}		

	/**
	 * 打开猪业展会详情
	 * @param exhibitionId
	 * @param template
	 */
	public void openDetail(String exhibitionId,int template,String logoPath){
		// The detail screen loads over the network, so offline this only toasts.
		// ExhibitionDetailActivity reads the exhibitionId and logoPath extras.
		if(!CommonUtils.isNetworkConnected(this)){
			this.showShortToast(this.getString(R.string.netconnecterror));
		}else{
			Intent intent = new Intent(this,ExhibitionDetailActivity.class);
			intent.putExtra("exhibitionId", exhibitionId);
			intent.putExtra("template", template);
			intent.putExtra("logoPath", logoPath);
			startActivity(intent);
		}
	}
	
	/**
	 * 下拉更新
	 */
	@Override
	public void onRefresh() {
		// Offline, the pull is ended at once with a toast. Otherwise banner autoplay stops,
		// hasMore is reset and page 1 is fetched again.
		if(!CommonUtils.isNetworkConnected(this)){
			this.listView.onRefreshComplete();
			this.showShortToast(this.getString(R.string.netconnecterror));
		}else{
			this.stopHeaderScroll();
			this.hasMore = true;
			this.reloadExhibitions();
		}
	}

	/**
	 * 点击加载更多
	 */
	@Override
	public void onLoadMore() {
		if(!CommonUtils.isNetworkConnected(this)){
			this.listView.setLoadMoreState(LoadMoreState.LV_NETWORK_DISABLE);
			this.showShortToast(this.getString(R.string.netconnecterror));
		}else{
			// The page is raised before the task starts so the background fetch reads the new
			// value. A failure lowers it, so the next try asks for the same page.
			this.page ++;
			new AsyncTask<Void,Void,Boolean>() {
				private List<ExhibitionVO> moreExhibitions;
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						moreExhibitions = exhibitionService.loadExhibitions(20,page,true);
						// An empty or null page marks the end of the list.
						if(!CommonUtils.isListEmpty(moreExhibitions)){
							hasMore = true;
						}else{
							hasMore = false;
						}
						return true;
					} catch (Exception e) {
						// errorMessage is shared by every task of this activity; onPostExecute
						// clears it after showing it.
						errorMessage = e.getMessage();
					}
					return false;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					if(result){
						if(hasMore){
							// Appends to the shared list in place; updateList then hands the same
							// list to the adapter again.
							exhibitions.addAll(moreExhibitions);
							listView.setLoadMoreState(LoadMoreState.LV_NORMAL);
						}else{
							listView.setLoadMoreState(LoadMoreState.LV_OVER);
						}
						updateList();
	        		}else{
	        			page --;
	        			// Both branches disable load-more the same way and differ only in the
	        			// toast text.
	        			if(!CommonUtils.isNullOrEmpty(errorMessage)){
	        				showShortToast(errorMessage);
	        				errorMessage = null;
	        				listView.setLoadMoreState(LoadMoreState.LV_NETWORK_DISABLE);
	        			}else{
	        				showShortToast(getString(R.string.netconnecterror));
	        				listView.setLoadMoreState(LoadMoreState.LV_NETWORK_DISABLE);
	        			}
	        		}
				}
				
			}.execute();
		}
	}

	/**
	 * 初次加载猪业展会
	 */
	public void loadExhibitions(){
		// Calling hideLoading first clears any error layout before the loading animation starts.
		this.hideLoading();
		this.showLoadingView();
		AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void,Void,Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The cached list replaces exhibitions on the background thread.
					exhibitions = exhibitionService.getCachedExhibitions();
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				hideLoading();
				if(result){
					updateRefreshTime();
					if(!CommonUtils.isListEmpty(exhibitions)){
						updateList();
						// A size that is a multiple of 20 suggests full pages, so load-more stays
						// open. For example, 40 items gives LV_NORMAL and 37 gives LV_OVER. An
						// empty list never reaches this check.
						if(exhibitions.size()%20 == 0){
							listView.setLoadMoreState(LoadMoreState.LV_NORMAL);
						}else{
							listView.setLoadMoreState(LoadMoreState.LV_OVER);
						}
					}
					// Runs whether or not the cache had data; reloadExhibitions shows its own
					// loading view if the list is still empty.
					reloadExhibitions();
				}else{
					showError(errorMessage);
				}
			}
        };
        // Above API 10, execute() runs tasks one at a time, so this task uses the thread pool to
        // run alongside the others.
        if (Build.VERSION.SDK_INT > 10){
        	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
        	task.execute();
        }
	}
	
	/**
	 * 刷新猪业展会
	 */
	public void reloadExhibitions(){
		// Offline with nothing to show, the error is shown without starting a task. Offline with
		// cached data, the fetch still runs, and its failure becomes a toast through showError.
		if(!CommonUtils.isNetworkConnected(this) && CommonUtils.isListEmpty(exhibitions)){
			this.errorLayout.setVisibility(View.VISIBLE);
			this.refreshButton.setText("刷新");
			this.descriptionText.setText(this.getString(R.string.netconnecterror));
		}else{
			this.page = 1;
			if(CommonUtils.isListEmpty(exhibitions)){
				this.showLoadingView();
			}
			new AsyncTask<Void,Void,Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// Replaces the whole list, discarding any pages that load-more appended.
						exhibitions = exhibitionService.loadExhibitions(20,page,false);
						return true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
					}
					return false;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					hideLoading();
					// Ends a pull refresh whether the fetch succeeded or failed.
					listView.onRefreshComplete();
					if(result){
						updateRefreshTime();
						if(!CommonUtils.isListEmpty(exhibitions)){
							updateList();
							// When the first item carries a top list it is not counted as a page
							// entry. For example, 21 items with a top list count as 20, giving
							// LV_NORMAL; 21 items without one give LV_OVER.
							int loadSize = CommonUtils.isListEmpty(exhibitions.get(0).getTopList())?exhibitions.size():exhibitions.size() - 1;
							if(loadSize%20 == 0){
								listView.setLoadMoreState(LoadMoreState.LV_NORMAL);
							}else{
								listView.setLoadMoreState(LoadMoreState.LV_OVER);
							}
						}
	        		}else{
	        			showError(errorMessage);
	        		}
				}
				
			}.execute();
		}
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back_main://返回首页
			this.goToTabActivity();
			break;
		case R.id.iv_right://右侧更多按钮
			this.setMenuVisible(true);
			break;
		case R.id.menuLayout://点击菜单布局
			this.setMenuVisible(false);
			break;
		case R.id.btn_refresh://刷新按钮
			// The refresh button fetches from the network; it does not reread the cache.
			this.reloadExhibitions();
			break;
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加载猪业展会列表
	 */
	public void updateList(){
		// The first item always feeds the banner. An empty list goes to showError(null), which
		// shows the generic network error.
		this.listView.onRefreshComplete();
		if(!CommonUtils.isListEmpty(exhibitions)){
			ExhibitionVO first = this.exhibitions.get(0);
			this.topListHeader.setExhibitions(first);
			if(first.getTop() == 1 && !CommonUtils.isListEmpty(first.getTopList())){
				hasTopList = true;
			}else{
				hasTopList = false;
			}
			// The adapter is created on the first non-empty list and reused after that; later
			// updates pass the list and notify.
			if(adapter != null){
				adapter.setExhibitions(exhibitions, hasTopList);
				adapter.notifyDataSetChanged();
			}else{
				adapter = new ExhibitionAdapter(this,listView);
				adapter.setExhibitions(exhibitions, hasTopList);
				listView.setAdapter(adapter);
			}
		}else{
			this.showError(null);
		}
		// Called even when the list is empty; startHeaderScroll's own checks then skip autoplay.
		this.startHeaderScroll();
	}
	
	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// With a top list, position p maps to index p-1; without one, to p-2. For example,
		// position 3 gives index 2 or 1.
		if(position <= (hasTopList ? this.exhibitions.size() : this.exhibitions.size() + 1)){
			ExhibitionVO exhibition;
			if(hasTopList){
				exhibition = this.exhibitions.get(position-1);
			}else{
				exhibition = this.exhibitions.get(position-2);
			}
			if(exhibition != null){
				this.openDetail(exhibition.getId(), exhibition.getTemplate(), exhibition.getIconUrl());
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Autoplay stops while the screen is paused; onRestart and onResume start it again.
		this.stopHeaderScroll();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		this.startHeaderScroll();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		this.startHeaderScroll();
	}
}
