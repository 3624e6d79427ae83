/*
 * Shows, in a grid, the products for the pig id passed in the intent. Page 1 with up to 50 items
 * is fetched on a background task while the screen switches between a loading view, an error view
 * with a refresh button, and the grid. Tapping an item fetches that product's HTML description in
 * the background and opens it in ShowHtmlTextActivity, titled with the product name. A pop-up menu
 * offers a return to the main tab screen and closes on any touch. Failures store their message in
 * the shared errorMessage field, which the post-execute step reads.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.BoarFactoryService;
import com.gallelio.slidingmenu.ui.adapter.ProductListAdapter;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.velrilin.main.R;

import java.util.List;

/**
 * 产品列表
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private BoarFactoryService productService;
	private int pigId;
	/**
	 * Fixed at page 1 with size 50. Nothing here changes them, so every load and refresh requests
	 * the same page.
	 */
	private int pageIndex = 1;
	private int pageSize = 50;
	private List<ProductVO> products;
	public GridView gridView;
	private ProductListAdapter productAdapter;
	private ImageView backButton, rightButton;
	private LinearLayout backMainButton;
	private RelativeLayout menuLayout;
	// 加载中和异常情况
	private View loadingView, errorView;
	private TextView descriptionText;
	private Button refreshButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		productService = new BoarFactoryService(this);
		pigId = getIntent().getIntExtra("pigId", 0);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("产品列表");

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		rightButton = (ImageView) findViewById(R.id.iv_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.btn_more);
		rightButton.setOnClickListener(this);

		menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);

		backMainButton = (LinearLayout) findViewById(R.id.btn_back_main);
		backMainButton.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gv_drag_exhibition_list);
		gridView.setOnItemClickListener(this);

		loadingView = findViewById(R.id.layout_loading_product);
		errorView = findViewById(R.id.layout_error_product);
		descriptionText = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		loadProducts();
	}

	/**
	 * 加载产品列表
	 */
	private void loadProducts() {
		// Clears both status views before showing the loading view, so a refresh from the error
		// view replaces it with the loading view.
		hideLoading();
		showLoadingView();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Assigned on the background thread and read on the UI thread in onPostExecute
					// and onItemClick.
					products = productService.listProducts(pigId, pageIndex, pageSize);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			protected void onPostExecute(Boolean result) {
				hideLoading();
				if (result == true) {
					showProducts();
				} else {
					showError(errorMessage);
				}
			}

		}.execute();
	}

	/**
	 * 加载中
	 */
	private void showLoadingView() {
		if (loadingView != null && errorView != null) {
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示产品列表
	 */
	private void showProducts() {
		// An empty or null result leaves the grid unchanged and shows no message, because
		// hideLoading has already hidden both status views.
		if (!CommonUtils.isListEmpty(products)) {
			if (productAdapter == null) {
				productAdapter = new ProductListAdapter(this);
				productAdapter.setProducts(products);
				gridView.setAdapter(productAdapter);
			} else {
				productAdapter.setProducts(products);
				productAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 隐藏加载中
	 */
	private void hideLoading() {
		if (loadingView != null && errorView != null) {
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示获取数据失败
	 * 
	 * @param msg
	 */
	private void showError(String msg) {
		// An empty message falls back to the network error text. If products are already on
		// screen, only a toast appears and the list stays usable; otherwise the full error view
		// with its refresh button is shown.
		if (CommonUtils.isNullOrEmpty(msg)) {
			msg = getString(R.string.netconnecterror);
		}
		if (!CommonUtils.isListEmpty(products)) {
			showShortToast(msg);
		} else {
			errorView.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			descriptionText.setText(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_right:
			showMenu(true);
			break;
		case R.id.menuLayout:
			showMenu(false);
			break;
		case R.id.btn_refresh:
			loadProducts();
			break;
		case R.id.btn_back_main:
			goToTabActivity();
			break;
		default:
			break;
		}
	}

	private void showMenu(boolean visiable) {
		// Follows the same toggle rule as the more button: showMenu(true) opens a closed menu and
		// closes an open one. showMenu(false) always hides it with GONE.
		if (visiable && menuLayout != null && !menuLayout.isShown()) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		showMenu(false);
		return super.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The product id comes from the adapter's item id, narrowed to int, while the name is read
		// from the products list at the same position. The adapter's order therefore has to match
		// that list.
		openProductDetail((int) id, products.get(position).getName());
	}

	/**
	 * 打开产品详情
	 * 
	 * @param productId
	 * @param productName
	 */
	private void openProductDetail(final int productId, final String productName) {
		// Opens the dialog that dismissLoadingDialog closes in onPostExecute on both paths.
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {
			private String htmlText;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					htmlText = productService.getProductDesc(productId);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result == true) {
					Intent intent = new Intent(ProductListActivity.this, ShowHtmlTextActivity.class);
					intent.putExtra("htmlText", htmlText);
					intent.putExtra("title", productName);
					startActivity(intent);
				} else {
					// On failure the toast shows errorMessage directly, with no fallback text.
					showShortToast(errorMessage);
				}
			}
		}.execute();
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
