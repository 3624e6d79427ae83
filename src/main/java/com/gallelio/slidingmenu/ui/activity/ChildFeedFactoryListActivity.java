/*
 * Shows the feed factories linked to the factoryId passed in the launching intent, fetched off the
 * main thread and shown in a DragListView. onCreate sets the layout, builds the service, wires the
 * views in initViews and then calls loadFactories, which needs both the views and factoryId.
 * loadFactories stores the result in the factories field and shows it through showFactories, or
 * reveals the error text, which retries when tapped. Tapping a row opens ContactDetailActivity for
 * that row's factory. A header button toggles a popup menu, and touching the screen closes it.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.FeedFactoryService;
import com.gallelio.slidingmenu.ui.adapter.FeedFactoryAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.FeedFactoryVO;
import com.velrilin.main.R;

import java.util.List;

public class ChildFeedFactoryListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DragListView.OnRefreshListener {
	/** 程序头部 标题 */
	private TextView titleText;
	/** 程序头部 返回按钮 */
	private ImageView backImage;
	/** 程序头部 更多弹出菜单按钮 */
	private ImageView rightImage;
	/** 弹出菜单视图 */
	private View menuLayoutView;
	/** 返回主页按钮 */
	private LinearLayout backMainLayout;
	/** 连接错误文本框 */
	private TextView networkErrorText;
	/** 厂家列表 */
	private DragListView factoryListView;
	/** 厂家ID */
	private int factoryId;
	/** 饲料厂家服务类 */
	private FeedFactoryService factoryService;
	/** 饲料厂家列表 */
	private List<FeedFactoryVO> factories;
	/** 饲料厂家列表适配器 */
	private FeedFactoryAdapter adapter;

	/**
	 * 设置弹出菜单是否显示
	 */
	private void setMenuVisible(boolean visible) {
		// The menu opens only when asked and not already shown. Every other case hides it,
		// including a second tap on the more button while it is open, so the button works as a
		// toggle.
		if (visible && menuLayoutView != null && !menuLayoutView.isShown()) {
			menuLayoutView.setVisibility(View.VISIBLE);
		} else {
			menuLayoutView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载饲料厂家
	 */
	private void loadFactories() {
		// Both the list and the error text are hidden first, so a retry starts from a blank
		// screen; the outcome decides which one reappears.
		factoryListView.setVisibility(View.GONE);
		networkErrorText.setVisibility(View.GONE);
		// With no connection no task starts and showLoading is never called, so there is no
		// loading dialog to dismiss.
		if (!CommonUtils.isNetworkConnected(this)) {
			networkErrorText.setVisibility(View.VISIBLE);
			showShortToast(getString(R.string.netconnecterror));
		} else {
			showLoading();
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// This runs on a worker thread and writes straight into the factories
						// field, which showFactories and onItemClick read later.
						factories = factoryService.getFeedFactories(factoryId);
					} catch (Exception e) {
						// errorMessage is inherited from the base activity. It carries the
						// exception text to onPostExecute, which clears it after showing it.
						errorMessage = e.getMessage();
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					if (result) {
						// The whole list arrives in one call, so the footer is put straight into
						// its finished state; onLoadMore does nothing.
						factoryListView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
						showFactories();
					} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						networkErrorText.setVisibility(View.VISIBLE);
						showShortToast(errorMessage);
						errorMessage = null;
					} else {
						networkErrorText.setVisibility(View.VISIBLE);
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}.execute();
		}
	}

	/**
	 * 展示饲料厂家
	 */
	private void showFactories() {
		// A null or empty result leaves the list hidden, since loadFactories hid it, and shows no
		// message.
		if (!CommonUtils.isListEmpty(factories)) {
			factoryListView.setVisibility(View.VISIBLE);
			// The adapter is created on the first successful load only. Later loads, such as a
			// retry from the error text, swap in the new list and notify the view.
			if (adapter == null) {
				adapter = new FeedFactoryAdapter(this);
				adapter.setFactories(factories);
				factoryListView.setAdapter(adapter);
			} else {
				adapter.setFactories(factories);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// This is 0 when the caller gave no "factoryId" extra, and the value goes to the service
		// unchanged.
		factoryId = getIntent().getIntExtra("factoryId", 0);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("联系方式");
		networkErrorText = (TextView) findViewById(R.id.tv_network_error);
		networkErrorText.setOnClickListener(this);
		factoryListView = (DragListView) findViewById(R.id.lv_factory_list);
		// Pull-to-refresh is off and only the load-more footer is used, which is why onRefresh can
		// stay empty.
		factoryListView.setPullType(DragListView.ListViewPullType.LV_ONLY_LOAD_MORE);
		factoryListView.setOnRefreshListener(this);
		factoryListView.setOnItemClickListener(this);
		backImage = (ImageView) findViewById(R.id.iv_back);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
		rightImage = (ImageView) findViewById(R.id.iv_right);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setBackgroundResource(R.drawable.btn_more);
		rightImage.setOnClickListener(this);
		menuLayoutView = findViewById(R.id.menuLayout);
		menuLayoutView.setOnClickListener(this);
		backMainLayout = (LinearLayout) findViewById(R.id.btn_back_main);
		backMainLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_right:
			setMenuVisible(true);
			break;
		case R.id.menuLayout:
			setMenuVisible(false);
			break;
		// The error text doubles as the retry button and reruns the whole load.
		case R.id.tv_network_error:
			loadFactories();
			break;
		case R.id.btn_back_main:// 返回主页面
			goToTabActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and initViews must run before
		// loadFactories, which reads factoryId and the views.
		setContentView(R.layout.child_feed_factory_list);
		factoryService = new FeedFactoryService(this);
		initViews();
		loadFactories();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ContactDetailActivity.class);
		// position indexes factories directly; this is the same list the adapter was given.
		intent.putExtra("factoryId", factories.get(position).getFactoryId());
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Baidu statistics pause and resume calls are kept paired with the activity lifecycle.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself closes the popup menu before default
		// handling.
		setMenuVisible(false);
		return super.onTouchEvent(event);
	}

	/**
	 * These are required by OnRefreshListener and are left empty because all data comes from the
	 * single load.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
}
