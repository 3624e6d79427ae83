/*
 * Lists the medicine branch factories returned by MedicineService.getRecommendFactories for the
 * factoryId in the launching intent, under the title "分厂信息". onCreate builds the service, wires
 * the views and starts loadFactories. That method fetches on an AsyncTask and then fills the
 * DragListView through showFactories, or shows the error text, which doubles as a retry button.
 * Tapping a row opens ContactDetailActivity with that row's factoryId. The header "more" button
 * toggles a popup menu, and a tap on the menu or the screen closes it.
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
import com.gallelio.slidingmenu.service.MedicineService;
import com.gallelio.slidingmenu.ui.adapter.MedicineFactoryAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.MedicineFactoryVO;
import com.velrilin.main.R;

import java.util.List;

public class ChildMedicineFactoryListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DragListView.OnRefreshListener {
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
	/** 药品厂家服务类 */
	private MedicineService factoryService;
	/** 药品厂家列表 */
	private List<MedicineFactoryVO> factories;
	/** 药品厂家列表适配器 */
	private MedicineFactoryAdapter adapter;

	/**
	 * 设置弹出菜单是否显示
	 */
	private void setMenuVisible(boolean visible) {
		// The menu becomes visible only on a request made while it is hidden. Any other call,
		// including a repeat tap on the more button, sets it to GONE.
		if (visible && menuLayoutView != null && !menuLayoutView.isShown()) {
			menuLayoutView.setVisibility(View.VISIBLE);
		} else {
			menuLayoutView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载药品厂家
	 */
	private void loadFactories() {
		// Hiding both views first means that a retry through the error text never leaves a stale
		// list or message on screen.
		factoryListView.setVisibility(View.GONE);
		networkErrorText.setVisibility(View.GONE);
		// When offline the task is skipped entirely, so no loading dialog opens that would need
		// dismissing.
		if (!CommonUtils.isNetworkConnected(this)) {
			networkErrorText.setVisibility(View.VISIBLE);
			showShortToast(getString(R.string.netconnecterror));
		} else {
			showLoading();
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// This is a background thread. The result goes straight into factories,
						// the field later read by showFactories and onItemClick.
						factories = factoryService.getRecommendFactories(factoryId);
					} catch (Exception e) {
						// The inherited errorMessage field passes the exception text to the UI
						// thread. It is reset to null once shown, and an empty message falls back
						// to the generic network text.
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
						// There is no paging, so the footer is marked finished immediately after
						// the single fetch.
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
	 * 展示药品厂家
	 */
	private void showFactories() {
		// An empty or null list keeps the list hidden without any hint.
		if (!CommonUtils.isListEmpty(factories)) {
			factoryListView.setVisibility(View.VISIBLE);
			// The adapter is built once and reused, so repeated loads only replace its data and
			// trigger notifyDataSetChanged.
			if (adapter == null) {
				adapter = new MedicineFactoryAdapter(this);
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
		// A missing extra yields 0, which is passed to getRecommendFactories as is.
		factoryId = getIntent().getIntExtra("factoryId", 0);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("分厂信息");
		networkErrorText = (TextView) findViewById(R.id.tv_network_error);
		networkErrorText.setOnClickListener(this);
		factoryListView = (DragListView) findViewById(R.id.lv_factory_list);
		// Only load more is enabled; onRefresh and onLoadMore are empty because one load brings
		// the whole list.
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
		// Tapping the error text retries the load from scratch.
		case R.id.tv_network_error:
			loadFactories();
			break;
		case R.id.btn_back_main:
			goToTabActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view order matters: the layout first, then the service, then initViews, then
		// loadFactories, which uses all of them.
		setContentView(R.layout.child_medicine_factory_list);
		factoryService = new MedicineService(this);
		initViews();
		loadFactories();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ContactDetailActivity.class);
		// The row position is used directly as an index into factories, the same list the adapter
		// holds.
		intent.putExtra("factoryId", factories.get(position).getFactoryId());
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the Baidu statistics session in step with pause and resume.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views close the popup menu.
		setMenuVisible(false);
		return super.onTouchEvent(event);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

}
