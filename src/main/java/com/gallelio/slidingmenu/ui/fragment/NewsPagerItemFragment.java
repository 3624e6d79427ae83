/*
 * Shows one news channel as a pull-to-refresh list, with a banner of top news in the list header
 * and separate loading and error views. setChannel starts the work: with no list yet it shows the
 * loading view and reads the channel's cached news in the background. An empty cache falls through
 * to a network load, and an expired cache triggers an automatic refresh. Pull-down refresh
 * replaces the list through refreshNews, and pull-up passes the creation time of the last item to
 * fetch older news and append it. The first item carries the banner's top news, and hasTopNews
 * decides both the adapter layout and how list positions map to newsList indexes.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.NewsService;
import com.gallelio.slidingmenu.ui.activity.NewsDetailActivity;
import com.gallelio.slidingmenu.ui.activity.ShowUrlActivity;
import com.gallelio.slidingmenu.ui.adapter.NewsListAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.NewsBanner;
import com.gallelio.slidingmenu.ui.vo.CategoryVO;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.velrilin.main.R;

import java.util.List;

public class NewsPagerItemFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,DragListView.OnRefreshListener,NewsBanner.OnNewsClickListener{

	/******** 视图  *********/
	private NewsBanner headerView;
	private DragListView listView = null;
	private View loadingView;
	private AnimationDrawable loadingAnimation;
	private View emptyView;
	private TextView errorText;
	private Button refreshButton;
	
	/******** 数据  *********/
	private NewsListAdapter newsAdapter;
	private NewsService newsService;
	private List<NewsVO> newsList;
	private CategoryVO channel = null;
	private long lastCreateTime = 0; // 用于上拉刷新时，最后一条新闻的时间
	private int tabPosition; // 栏目下标
	/**
	 * Set in refreshListView from the first item's top news; onItemClick uses it to turn a list
	 * position into a newsList index.
	 */
	private boolean hasTopNews = false;
	
	public NewsPagerItemFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview_in_viewpager, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsService = new NewsService(this.getActivity());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (DragListView) view.findViewById(R.id.lv_drag);
		listView.setVisibility(View.GONE);
		listView.setPullType(DragListView.ListViewPullType.LV_ALL);
		listView.setDividerHeight(0);
		listView.setFastScrollEnabled(true);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		// The banner is added as a header before refreshListView sets the adapter, since older
		// Android versions accept headers only before setAdapter; it also occupies a list
		// position.
		headerView = new NewsBanner(getActivity(),R.layout.online_news_item_first,this);
		listView.addHeaderView(headerView,null,true);
		loadingView = view.findViewById(R.id.layout_loading_news);
		loadingAnimation = (AnimationDrawable) view.findViewById(R.id.iv_loading_in).getBackground();
		emptyView = view.findViewById(R.id.layout_error_news);
		errorText = (TextView) view.findViewById(R.id.tv_description);
		refreshButton = (Button) view.findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
	}
	
	@Override // 广告头部点击事件
	public void onNewsClick(NewsVO news) {
		if(!CommonUtils.isNullOrEmpty(news.getIconAdUrl())){
			if(news.isOpenOut()){
				CommonUtils.openUrl(NewsPagerItemFragment.this.getActivity(), news.getIconAdUrl());
			}else{
				Intent intent = new Intent(NewsPagerItemFragment.this.getActivity(),ShowUrlActivity.class);
				intent.putExtra("url", news.getIconAdUrl());
				intent.putExtra("title", news.getTitle());
				NewsPagerItemFragment.this.startActivity(intent);
			}
		}else{
			this.openNewsDetail(news);
		}
	}
	
	/**
	 * Can run before onViewCreated, so the view-touching helpers check for null; in that case the
	 * loading view and refresh label are skipped but the cache read still starts.
	 */
	public void setChannel(CategoryVO channel,int tabPosition){
		this.channel = channel;
		this.tabPosition = tabPosition;
		if(CommonUtils.isListEmpty(newsList)){
			updateRefreshTime();
			showLoading();
			loadCachedNews();
		}else{
			// A channel that already has a list only reloads when its cache has expired, and only
			// once the list view exists.
			if(newsService.isCacheExpired(channel.getId())){
				if(listView!=null)
					listView.autoRefresh();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		startHeaderCarousel();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		stopHeaderCarousel();
	}
	
	/******** 加载数据相关 ********/
	@Override // 下拉刷新
	public void onRefresh() {
		// The carousel stays stopped during the refresh; refreshListView restarts it once new data
		// is shown.
		stopHeaderCarousel();
		refreshNews();
	}
	
	@Override // 上拉加载更多
	public void onLoadMore() {
		new AsyncTask<String,String, Boolean>(){
			private List<NewsVO> moreNews = null;
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// Runs on the worker thread; with an empty list get(-1) throws, and the error
					// is reported through showErrorView.
					lastCreateTime = newsList.get(newsList.size()-1).getCreateTime();
					moreNews = newsService.loadNewsList(channel.getId(),lastCreateTime);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean success) {
				if (success ) {
					if(!CommonUtils.isListEmpty(moreNews)){
						newsList.addAll(moreNews);
						refreshListView();
					}
					// A batch of exactly 20 or 40 items keeps load-more open, since more may
					// follow; an empty batch or one of 13 marks the list as complete.
					if(!CommonUtils.isListEmpty(moreNews) && moreNews.size()%20==0){
						listView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
					}else{
						listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
					}
				} else
					showErrorView(errorMessage);
			}
		}.execute();
	}
	
	private void loadCachedNews(){
		// No channel means nothing to read, so the call does nothing.
		if(channel == null)
			return ;
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if(newsService == null)
						newsService = new NewsService(NewsPagerItemFragment.this.getActivity());
					newsList = newsService.getCachedNews(channel.getId());
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean success) {
				hideLoadingView();
				if(success){
					if(!CommonUtils.isListEmpty(newsList)){
						if(listView!=null){
							refreshListView();
							updateLoadMoreState();
							// Cached news is shown first, then replaced by an automatic refresh
							// when the cache is stale.
							if(newsService.isCacheExpired(channel.getId())){
								if(listView!=null)
									listView.autoRefresh();
							}
						}
					}else{
						// An empty cache is treated as a first visit: keep the loading view and
						// fetch from the network.
						showLoading();
						refreshNews();
					}
				}else{
					showErrorView(errorMessage);
				}
			}
		};
		// API 11 起使用线程池并行执行
		if(Build.VERSION.SDK_INT > 10){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			task.execute();
		}
	}
	
	private void refreshNews(){
		new AsyncTask<Void, Void, Boolean>() {
			private List<NewsVO> freshNews = null;
			@Override
			protected Boolean doInBackground(Void... params) {
				
				try {
					// A zero time asks for the newest page instead of news older than a given
					// item.
					lastCreateTime = 0;   //刷新时，置0
					freshNews = newsService.loadNewsList(channel.getId(),lastCreateTime);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean success) {
				hideLoadingView();
				// The view may have been destroyed while loading; in that case the result is
				// dropped.
				if(listView == null)
					return;
				listView.onRefreshComplete();
				// The whole list is replaced only by a non-empty result; an empty success goes to
				// showErrorView, which falls back to the network error string when errorMessage is
				// empty.
				if(success&&!CommonUtils.isListEmpty(freshNews)){
					newsList = freshNews;
					updateRefreshTime();
					refreshListView();
					updateLoadMoreState();
				}else{
					showErrorView(errorMessage);
				}
			}
		}.execute();
	}
	
	private void startHeaderCarousel(){
		if(headerView != null && !CommonUtils.isListEmpty(newsList)){
			// Auto play needs more than one top news entry; a single entry has nothing to rotate
			// to.
			if(!CommonUtils.isListEmpty(newsList.get(0).getTopNews()) && newsList.get(0).getTopNews().size()>1 )
				headerView.startAutoPlay(tabPosition);
		} 
	}
	
	private void stopHeaderCarousel(){
		if(headerView != null)
			headerView.stopAutoPlay(tabPosition);
	}
	
	
	private void updateLoadMoreState(){
		if(!CommonUtils.isListEmpty(newsList)){
			int currentSze = 0;
			// With top news, the first list item stands for the banner and its entries are counted
			// instead: 16 items with 5 top news give 16 + 5 - 1 = 20, so load-more stays open.
			if(!CommonUtils.isListEmpty(newsList.get(0).getTopNews()))
				currentSze = newsList.size()+newsList.get(0).getTopNews().size()-1;
			else
				currentSze = newsList.size();
			// A total that is not a multiple of 20 means the last page came back short, so no more
			// pages are offered.
			if(currentSze%20 !=0 ){
				listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
			}else {
				listView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
			}
		}
	}
	
	private void updateRefreshTime(){
		if(listView != null && channel != null){
			// Shows the last update time the service stored for this channel, not the current
			// time.
			listView.setLastRefreshTime("上次刷新 : "+CommonUtils.formatTimestamp(newsService.getLastUpdateTime(channel.getId()),false));
		}
	}
	
	private void refreshListView(){
		if(listView != null){
			if(!CommonUtils.isListEmpty(newsList)){
				listView.setVisibility(View.VISIBLE);
				listView.onRefreshComplete();
				if(!CommonUtils.isListEmpty(newsList)){
					headerView.setNews(newsList.get(0));
					hasTopNews = !CommonUtils.isListEmpty(newsList.get(0).getTopNews());
				}
				// The adapter is created once and then given the new list on each refresh.
				if(newsAdapter == null){
					newsAdapter = new NewsListAdapter(getActivity(),listView);
					newsAdapter.setNews(newsList,hasTopNews);
					listView.setAdapter(newsAdapter);
				}else{
					newsAdapter.setNews(newsList,hasTopNews);
					newsAdapter.notifyDataSetChanged();
				}
				this.startHeaderCarousel();
			}else{
				showErrorView("暂时无数据！");
			}
		}
	}
	
	private void openNewsDetail(NewsVO currentNews){
		Intent intent = new Intent(getActivity(),NewsDetailActivity.class);
		intent.putExtra("newsModel", currentNews);
		// The detail screen is started with code 4104; onActivityResult reloads the cache when it
		// returns result code 4104.
		startActivityForResult(intent, 4104);
	}
	

	/********  显示与隐藏相关  ********/
	private void showLoading(){
		if(loadingView != null && emptyView != null && loadingAnimation !=null){
			loadingView.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			emptyView.setVisibility(View.GONE);
		}
	}
	
	private void hideLoadingView(){
		if(loadingView != null && emptyView != null && loadingAnimation != null){
			loadingView.setVisibility(View.GONE);
			loadingAnimation.stop();
			emptyView.setVisibility(View.GONE);
		}
	}
	
	private void showErrorView(String message){
		// getString needs an attached fragment, so errors arriving after detach are ignored.
		if(!isAdded())
			return ;
		if(CommonUtils.isNullOrEmpty(message))
			message = this.getString(R.string.netconnecterror);
		// With news already shown, the error is only a toast so the list stays visible; with
		// nothing shown, the full error view with its refresh button appears.
		if(!CommonUtils.isListEmpty(newsList)){
			this.showToast(message);
		}else{
			emptyView.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			errorText.setText(message);
		}
	}
	

	/********  监听事件相关  ********/
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_refresh:
			showLoading();
			refreshNews();
			break;
		default:
			break;
		}
	}
	
	@Override // 点击某条新闻事件
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		NewsVO currentNews = null;
		// Position p maps to index p-1 with top news and p-2 without; for example, position 3
		// opens index 2 or 1.
		if(hasTopNews){
			currentNews = newsList.get(position-1);
		}else{
			currentNews = newsList.get(position-2);
		}
		// Subject items do not open anything; others are marked read and redrawn before opening.
		if(currentNews!=null && !currentNews.isSubject()){
			
			currentNews.setRead(true);
			newsAdapter.setNews(newsList, hasTopNews);
			newsAdapter.notifyDataSetChanged();
			
			// Unlike the banner, list items with an ad URL always open inside ShowUrlActivity,
			// whatever isOpenOut says.
			if(!CommonUtils.isNullOrEmpty(currentNews.getIconAdUrl())){
				Intent intent = new Intent(NewsPagerItemFragment.this.getActivity(),ShowUrlActivity.class);
				intent.putExtra("url", currentNews.getIconAdUrl());
				intent.putExtra("title", currentNews.getTitle());
				NewsPagerItemFragment.this.startActivity(intent);
			}else{
				openNewsDetail(currentNews);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The switch tests the result code, not the request code.
		switch (resultCode) {
		case 4104:
			this.loadCachedNews();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "NewsPagerItemFragment");
		// The carousel also follows onStart and onStop; startHeaderCarousel only starts it when
		// there is enough top news.
		this.startHeaderCarousel();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "NewsPagerItemFragment");
		this.stopHeaderCarousel();
	}
	
}
