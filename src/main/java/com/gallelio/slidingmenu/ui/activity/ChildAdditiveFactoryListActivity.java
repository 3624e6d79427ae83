/*
 * Lists the sub-factories of one additive factory, whose id arrives as the factoryId intent extra,
 * and opens a contact detail screen for the tapped entry. loadFactories checks connectivity, then
 * fetches the list through AdditiveFactoryService on a background task. It hands the result to
 * showFactories, which builds the adapter on first use and refreshes it afterwards. Failures and
 * the offline state show a tappable error view that reruns loadFactories. A right-hand button
 * toggles an overlay menu offering a return to the tab activity; a tap on the menu or an
 * unconsumed touch closes it.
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
import com.gallelio.slidingmenu.service.AdditiveFactoryService;
import com.gallelio.slidingmenu.ui.adapter.AdditiveFactoryAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.AdditiveFactoryVO;
import com.velrilin.main.R;

import java.util.List;

public class ChildAdditiveFactoryListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DragListView.OnRefreshListener {

	private LinearLayout backMainButton;

	private ImageView rightButton;
	private ImageView backButton;

	private TextView titleView;
	private DragListView listView;
	private TextView networkErrorView;

	private AdditiveFactoryService factoryService;
	private AdditiveFactoryAdapter adapter;
	private List<AdditiveFactoryVO> factories;
	/**
	 * Parent id read in initViews; it is 0 when the extra is absent.
	 */
	private int factoryId;

	private View menuView;

	/**
	 * Shows the menu only when asked and it is not already on screen. Every other call hides it,
	 * so a second tap on the right button closes it.
	 */
	private void setMenuVisible(boolean visible) {
		if (visible && menuView != null && !menuView.isShown()) {
			menuView.setVisibility(View.VISIBLE);
		} else {
			menuView.setVisibility(View.GONE);
		}
	}

	/**
	 * Both views are hidden first so only the outcome of this attempt shows. When offline, no task
	 * starts and the error view becomes the retry target.
	 */
	private void loadFactories() {
		listView.setVisibility(View.GONE);
		networkErrorView.setVisibility(View.GONE);
		if (!CommonUtils
				.isNetworkConnected(ChildAdditiveFactoryListActivity.this)) {
			networkErrorView.setVisibility(View.VISIBLE);
			showShortToast(getString(R.string.netconnecterror));
		} else {
			showLoading();
			AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						factories = factoryService
								.getFactoriesByParent(factoryId);
						return true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					if (result) {
						// Marks load-more as finished, since the whole list arrives in one
						// request.
						listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
						showFactories();
					} else {
						// A non-empty exception message is shown and then cleared. A later failure
						// without a message then falls back to the generic network text.
						if (!CommonUtils.isNullOrEmpty(errorMessage)) {
							networkErrorView.setVisibility(View.VISIBLE);
							showShortToast(errorMessage);
							errorMessage = null;
						} else {
							networkErrorView.setVisibility(View.VISIBLE);
							showShortToast(getString(R.string.netconnecterror));
						}
					}
				}
			};
			task.execute();
		}
	}

	private void showFactories() {
		// A null or empty result leaves the list hidden with no error view shown.
		if (!CommonUtils.isListEmpty(factories)) {
			listView.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new AdditiveFactoryAdapter(
						ChildAdditiveFactoryListActivity.this);
				adapter.setFactories(factories);
				listView.setAdapter(adapter);
			} else {
				adapter.setFactories(factories);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void initViews() {
		factoryId = getIntent().getIntExtra("factoryId", 0);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("分厂信息");

		networkErrorView = (TextView) findViewById(R.id.tv_network_error);
		networkErrorView.setOnClickListener(this);
		listView = (DragListView) findViewById(R.id.lv_factory_list);
		listView.setPullType(DragListView.ListViewPullType.LV_ONLY_LOAD_MORE);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.iv_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.btn_more);
		rightButton.setOnClickListener(this);

		menuView = findViewById(R.id.menuLayout);
		menuView.setOnClickListener(this);

		backMainButton = (LinearLayout) findViewById(R.id.btn_back_main);
		backMainButton.setOnClickListener(this);
	}

	/**
	 * Does nothing. Data is loaded only by loadFactories, at creation and on taps of the error
	 * view.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_network_error:
			loadFactories();
			break;
		case R.id.btn_back_main:
			goToTabActivity();
			break;
		case R.id.iv_right:
			setMenuVisible(true);
			break;
		case R.id.menuLayout:
			setMenuVisible(false);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_additive_factory_list);
		factoryService = new AdditiveFactoryService(this);
		initViews();
		loadFactories();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ChildAdditiveFactoryListActivity.this,
				ContactDetailActivity.class);
		// position indexes factories directly, and that entry's id becomes the factoryId extra of
		// the contact screen.
		intent.putExtra("factoryId", factories.get(position).factoryId);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	protected void onPause() {
		super.onPause();
		StatService
				.onPause(ChildAdditiveFactoryListActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService
				.onResume(ChildAdditiveFactoryListActivity.this);
	}

	/**
	 * Touches that the views do not consume reach this method and close the menu before default
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setMenuVisible(false);
		return super.onTouchEvent(event);
	}

}
