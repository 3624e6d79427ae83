/*
 * Shows a price publisher's profile: a description passed in the intent and details fetched in the
 * background. onCreate reads userId and desc from the intent extras, wires the views and calls
 * loadUserInfo. loadUserInfo runs PriceService.getPriceDetail on an AsyncTask and, on success,
 * bindUserInfo copies the returned BookVO into the text views. The title string is read as flags:
 * characters 3 to 6 decide whether mobile, company, duty and address are shown, in the same order
 * UserPriceActivity uses for contactFlags. Failures show a network error view, and tapping it
 * retries.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.service.PriceService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.vo.BookVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 
 * 个人报价
 * 
 */
public class UserPriceInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView networkErrorView;
	private UserService userService;
	private ImageView backButton,userHeadView,moreButton;
	private TextView titleView,userGallelioView,uNameView,recordCountView,validCountView,mobileView,companyNameView,companyDutyView,addressView,priceDescView;
	
	private PriceService priceService;

	private View menuLayout;
	private LinearLayout backMainLayout;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread only after
	 * onPostExecute reports success.
	 */
	private BookVO userPriceInfo;
	private String userId;
	private String desc;

	private void setMenuVisible(boolean visible){
    	if(visible&&menuLayout!=null&&!menuLayout.isShown() ){
    		menuLayout.setVisibility(View.VISIBLE);
    	}else{
    		menuLayout.setVisibility(View.GONE);
    	}
    }

	private void loadUserInfo() {
		// Each attempt resets the loading dialog and error view, so a retry starts from a clean
		// state; networkErrorView must already be set by initViews.
		showLoading();
		networkErrorView.setVisibility(View.GONE);
		if (!CommonUtils.isNetworkConnected(UserPriceInfoActivity.this) && networkErrorView != null) {
			networkErrorView.setVisibility(View.VISIBLE);
			showShortToast(getString(R.string.netconnecterror));
			dismissLoadingDialog();
		} else {
			 	new AsyncTask<Void, Void, Boolean> () {
			 		@Override
			 		protected Boolean doInBackground(Void... params) {
			 			boolean success = true;
			 			try {
			 				userPriceInfo = priceService.getPriceDetail(userId);
			 			} catch (Exception e) {
			 				success = false;
			 				// The exception message is passed to onPostExecute through the shared
			 				// errorMessage field.
			 				errorMessage = e.getMessage();
			 			}
			 			return success;
			 		}
	
			 		protected void onPostExecute(Boolean result) {
			 			super.onPostExecute(result);
			 			dismissLoadingDialog();
			 			if (result) {
			 				bindUserInfo();
			 			} else {
					 		// Either failure branch leaves the error view visible so it can be
					 		// tapped to retry; errorMessage is cleared after use.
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
				}.execute();
		}
  }
	
    void initViews(){
    	networkErrorView = (TextView) findViewById(R.id.tv_network_error);
    	networkErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadUserInfo();
			}
		});
    	moreButton = (ImageView) findViewById(R.id.iv_right);
    	moreButton.setVisibility(View.VISIBLE);
    	moreButton.setBackgroundResource(R.drawable.btn_more);
    	moreButton.setOnClickListener(this);
    	menuLayout = this.findViewById(R.id.menuLayout);
    	menuLayout.setOnClickListener(this);
    	backMainLayout = (LinearLayout)this.findViewById(R.id.btn_back_main);
    	backMainLayout.setOnClickListener(this);
    	backButton = (ImageView) findViewById(R.id.iv_back);
    	backButton.setVisibility(View.VISIBLE);
    	backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("用户信息");
		userHeadView = (ImageView) findViewById(R.id.iv_user_head);
		// The avatar comes from UserService.getMaster() and is loaded with Universal Image Loader
		// using the default item options.
		ImageLoader.getInstance().displayImage(userService.getMaster().getAvatarUrl(), userHeadView,ImageOptions.defaultItemOptions());
		uNameView = (TextView) findViewById(R.id.tv_price_uName);
		companyDutyView = (TextView) findViewById(R.id.tv_price_companyDuty);
		companyNameView = (TextView) findViewById(R.id.tv_price_companyName);
		recordCountView = (TextView) findViewById(R.id.tv_price_recordCount);
		validCountView = (TextView) findViewById(R.id.tv_price_validCount);
		userGallelioView = (TextView) findViewById(R.id.tv_price_userGallelio);
		mobileView = (TextView) findViewById(R.id.tv_price_mobile);
		addressView = (TextView) findViewById(R.id.tv_price_address);
	}

    void bindUserInfo() {
		// Nothing is bound when the title is null or empty; a non-empty title must have at least
		// seven characters or substring throws.
		if(!CommonUtils.isNullOrEmpty(userPriceInfo.getTitle())){
			// The BookVO fields are reused: isbn, author, pages and edition fill the gallelio, name,
			// record and valid-count views.
			userGallelioView.setText(userPriceInfo.getIsbn());
			uNameView.setText(userPriceInfo.getAuthor());
			recordCountView.setText(""+userPriceInfo.getPages());
			validCountView.setText(""+userPriceInfo.getEdition());
			// With a title of "1110101", company (index 4) and address (index 6) are shown, while
			// mobile (3) and duty (5) are not.
			String isComJob = userPriceInfo.getTitle().substring(5, 6);
			String isCompany = userPriceInfo.getTitle().substring(4, 5);
			String isHand = userPriceInfo.getTitle().substring(3, 4);
			String isAdr = userPriceInfo.getTitle().substring(6, 7);
			
			// Any character other than "0" counts as public; hidden fields keep whatever text the
			// layout gives them.
			if(!isComJob.equals("0")){//如果任职公司公开
				companyDutyView.setText(userPriceInfo.getLanguage());
			}
			if(!isCompany.equals("0")){//如果公司名称公开
				companyNameView.setText(userPriceInfo.getFormat());
			}
			if(!isHand.equals("0")){//如果手机号公开
				mobileView.setText(userPriceInfo.getCover());
			}
			if(!isAdr.equals("0")){//如果具体地址公开
				addressView.setText(userPriceInfo.getPublisher());
			}
		}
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_user_info);
        priceService = new PriceService(this);
    	userService = new UserService(this);
    	initViews();
    	priceDescView = (EditText) findViewById(R.id.tv_price_desc);
    	// Both extras must be present, since getExtras() and trim() are called without null
    	// checks.
    	userId = this.getIntent().getExtras().getString("userId");
    	desc = this.getIntent().getExtras().getString("desc").trim();
    	// A non-empty description is shown; otherwise the view is cleared.
    	if(!CommonUtils.isNullOrEmpty(desc)){
    		priceDescView.setText(desc);
    	}else{
    		if(desc=="null"){
        		priceDescView.setText("");
    		}else{
    			priceDescView.setText("");
    		}
    	}
    	// Started last, after the views and userId are ready, because loadUserInfo uses both.
    	loadUserInfo();
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				UserPriceInfoActivity.this.finish();
				break;
			case R.id.iv_right:
				setMenuVisible(true);
				break;
			case R.id.menuLayout:
				setMenuVisible(false);
				break;
			case R.id.btn_back_main:
				goToTabActivity();
				break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the menu.
		setMenuVisible(false);
		return super.onTouchEvent(event);
	}
}
