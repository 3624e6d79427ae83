/*
 * Lets the current user submit up to three prices for one city, along with a sell or buy type, a
 * free-text description and which of their contact details may be shown. onCreate reads the city
 * from the intent and the user id from UserService, then initViews wires the widgets and restores
 * the visibility checkboxes saved for that same user. The checkbox listener keeps the four flag
 * strings and the combined contactFlags string in step. onClick checks that at least one price is
 * filled in and that the network is up, then calls submitPrice, which saves the flags, validates
 * each price, builds a JSON array and posts it on a background task.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.PriceService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.vo.ContactEntry;
import com.gallelio.slidingmenu.ui.vo.SearchVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 个人报价
 * 
 */
public class UserPriceActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private UserService userService;
	private EditText innerPriceEdit, outerPriceEdit,imagePriceEdit,descEdit;
	private ImageView backButton,moreButton;
	private TextView titleView;
	private CheckBox phoneCheck,companyCheck,positionCheck,addressCheck;
	private Button submitButton,chooseButton;
	
	int initState;
	private PriceService priceService;

	private int cityId;
	private SearchVO city;
	private List<SearchVO> cityList;
	private RadioGroup priceTypeGroup;
	private RadioButton getPigRadio;
	private View menuLayout;
	private LinearLayout backMainLayout;

	/**
	 * Seven characters: the first three are always "1", then the phone, company, position and
	 * address flags in that order, so phone plus address checked gives "1111001"; the default
	 * matches all four unchecked.
	 */
	private String contactFlags = "1110000";
	private String userId = null;
	/**
	 * Only the radio group listener writes this, so it stays 0 when no radio is chosen, and that 0
	 * is what gets sent.
	 */
	private int priceType = 0;//报价类型，0：没选择，1：卖 ，2：收
	/**
	 * Each flag is "1" or "0" and is saved to preferences under phonecn, companycn, positioncn and
	 * addresscn.
	 */
	String phoneFlag ="0";
	String companyFlag="0";
	String positionFlag="0";
	String addressFlag="0";
	/**
	 * Assigned in initViews, so submitPrice must not run before initViews has.
	 */
	private SharedPreferences preferences;
   
   
    /**
     * Accepts 1 to 99 with up to two decimals and no leading zero: "8", "12.5" and "99.99" match,
     * while "0.5", "100" and "12." do not; any exception leaves the result false.
     */
    private boolean isValidPrice(String price ){
		boolean isvalidPrice = false;
		String regex = "^([1-9]\\d?(\\.\\d{1,2})?)$";
		try {
			isvalidPrice = Pattern.compile(regex).matcher(price).matches();
		} catch (Exception e) {
		}
		return isvalidPrice;
	}

	/**
	 * Shows the menu only when asked and it is not already on screen; every other call hides it,
	 * so a second tap on the more button closes an open menu.
	 */
	private void setMenuVisible(boolean visible){
    	if(visible&&menuLayout!=null&&!menuLayout.isShown() ){
    		menuLayout.setVisibility(View.VISIBLE);
    	}else{
    		menuLayout.setVisibility(View.GONE);
    	}
    }

    private void submitPrice() {
    	// The flags are saved before any validation, so they are remembered for this user even
    	// when a price check below fails; commit writes synchronously.
    	SharedPreferences.Editor edit = preferences.edit();
    	edit.putString("userId", userId);
    	edit.putString("phonecn",phoneFlag );
    	edit.putString("companycn",companyFlag );
    	edit.putString("positioncn",positionFlag );
    	edit.putString("addresscn",addressFlag );
    	edit.commit();

    	String inneriginetext = innerPriceEdit.getText().toString().trim();
    	String outerinetext = outerPriceEdit.getText().toString().trim();
    	String imageinetext = imagePriceEdit.getText().toString().trim();
		// Empty fields skip the format check and the first bad price stops the chain; the
		// at-least-one-price rule is only checked in onClick, not on the onActivityResult path.
		if (!CommonUtils.isNullOrEmpty(inneriginetext) && !isValidPrice(inneriginetext)) {
			showShortToast("请填写正确的价格!");
		}else if(!CommonUtils.isNullOrEmpty(outerinetext) && !isValidPrice(outerinetext)){
			showShortToast("请填写正确的价格!");
		}else if(!CommonUtils.isNullOrEmpty(imageinetext) && !isValidPrice(imageinetext)){
			showShortToast("请填写正确的价格!");
    	}else if (!CommonUtils.isNetworkConnected(this)) {
			showShortToast(getString(R.string.netconnecterror));
		} else {
    		//提交报价请求
    		final ContactEntry contactEntry = new ContactEntry();
    		// The request travels in ContactEntry fields: label holds the user id, detail the flag
    		// string, count the price type, iconUrl the description and action the JSON price
    		// array.
    		contactEntry.setLabel(userId);
    		contactEntry.setDetail(contactFlags);
    		contactEntry.setCount(priceType);
    		contactEntry.setIconUrl(descEdit.getText().toString());
    		 try {
		    			// Each filled price becomes an object with codeDicId 1 for inner, 2 for
		    			// outer and 3 for image, plus the text, the city id and empty province and
		    			// county. Blank fields are left out, so filling only inner and image gives
		    			// two entries, with codeDicId 1 and 3.
		    			JSONArray priceArr = new JSONArray();
						JSONObject prices1 = new JSONObject();
						if(!"".equals(innerPriceEdit.getText().toString().trim())){
						prices1.put("codeDicId",1);
						prices1.put("price", innerPriceEdit.getText().toString());
						prices1.put("province", "");
						prices1.put("city", cityId);
						prices1.put("county", "");
						priceArr.put(prices1);
						}
						JSONObject prices2 = new JSONObject();
						if(!"".equals(outerPriceEdit.getText().toString().trim())){
						prices2.put("codeDicId",2);
						prices2.put("price", outerPriceEdit.getText().toString());
						prices2.put("province", "");
						prices2.put("city", cityId);
						prices2.put("county", "");
						priceArr.put(prices2);
						}
						JSONObject prices3 = new JSONObject();
						if(!"".equals(imagePriceEdit.getText().toString().trim())){
						prices3.put("codeDicId",3);
						prices3.put("price", imagePriceEdit.getText().toString());
						prices3.put("province", "");
						prices3.put("city", cityId);
						prices3.put("county", "");
						priceArr.put(prices3);
						}
						contactEntry.setAction(priceArr.toString());
						showLoading();
						// Disabled before the task starts so repeated taps cannot send twice; it
						// is re-enabled only on failure, since success closes the screen.
						submitButton.setEnabled(false);
						new AsyncTask<ContactEntry, ContactEntry, Boolean>() {
						 	@Override
						 	protected Boolean doInBackground(ContactEntry... params) {
						 		boolean success = true;
						 		try {
						 			priceService.submitPriceRequest(params[0]);
						 		} catch (Exception e) {
						 			success = false;
						 			errorMessage = e.getMessage();
						 		}
						 		return success;
						 	}
	
						 	// Runs on the UI thread. On failure it shows the stored message or a
						 	// generic toast and re-enables the button, and it clears errorMessage
						 	// so a later failure cannot reuse it.
						 	protected void onPostExecute(Boolean result) {
						 		super.onPostExecute(result);
						 		dismissLoadingDialog();
						 		if (result) {
						 			showShortToast("报价成功,数据审核中...");
						 			UserPriceActivity.this.finish();	
						 		} else {
						 			if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						 				showShortToast(errorMessage);
						 				submitButton.setEnabled(true);
						 				errorMessage = null;
						 			} else {
						 				submitButton.setEnabled(true);
						 				showShortToast("报价失败!");
						 			}
						 		}
						 	}
						}.execute(contactEntry);
    		} catch (Exception e) {
				// An exception while building the JSON is only printed, and nothing is sent.
				e.printStackTrace();
			}
		}
    	
    }
	
    /**
     * userId must already be set, because it decides whether the saved checkbox state is restored.
     */
    void initViews(){
    	phoneCheck = (CheckBox) findViewById(R.id.cb_user_phone);
    	phoneCheck.setOnCheckedChangeListener(this);
    	companyCheck = (CheckBox) findViewById(R.id.cb_user_company);
    	companyCheck.setOnCheckedChangeListener(this);
    	positionCheck = (CheckBox) findViewById(R.id.cb_user_position);
    	positionCheck.setOnCheckedChangeListener(this);
    	addressCheck = (CheckBox) findViewById(R.id.cb_user_address);
    	addressCheck.setOnCheckedChangeListener(this);
    	
    	moreButton = (ImageView) findViewById(R.id.iv_right);
    	moreButton.setVisibility(View.VISIBLE);
    	moreButton.setBackgroundResource(R.drawable.btn_more);
    	moreButton.setOnClickListener(this);
    	
    	menuLayout = this.findViewById(R.id.menuLayout);
    	menuLayout.setOnClickListener(this);
    	backMainLayout = (LinearLayout)this.findViewById(R.id.btn_back_main);
    	backMainLayout.setOnClickListener(this);
    	
    	innerPriceEdit = (EditText) findViewById(R.id.et_nei_info);
    	outerPriceEdit = (EditText) findViewById(R.id.et_wai_info);
    	imagePriceEdit = (EditText) findViewById(R.id.et_tu_info);
    	descEdit= (EditText) findViewById(R.id.et_user_desc);
    	priceTypeGroup = (RadioGroup) findViewById(R.id.rg_price_pig_info);
    	getPigRadio = (RadioButton) findViewById(R.id.rb_getPig);
    	
    	backButton = (ImageView) findViewById(R.id.iv_back);
    	backButton.setVisibility(View.VISIBLE);
    	backButton.setOnClickListener(this);
    	submitButton = (Button) findViewById(R.id.btn_user_price_submit);
    	submitButton.setOnClickListener(this);
    	titleView = (TextView) findViewById(R.id.tv_title);
    	titleView.setText("今日报价");
    	chooseButton = (Button) findViewById(R.id.ckb_user_price_choose);
    	chooseButton.setOnClickListener(this);
    	preferences =  getSharedPreferences ("displayInfo", Context.MODE_PRIVATE);
    	// Restored only when the saved user matches. The checkbox listeners are already
    	// registered, so setChecked(true) also runs onCheckedChanged.
    	if(preferences.getString("userId", "").equals(userId)){//选中上次的公开选项
    		if(!"0".equals(preferences.getString("phonecn", "0"))){
    			phoneFlag=  "1";
    			phoneCheck.setChecked(true);
    		}
    		if(!"0".equals(preferences.getString("companycn", "0"))){
    			companyFlag = "1";
    			companyCheck.setChecked(true);
    		}
    		if(!"0".equals(preferences.getString("positioncn", "0"))){
    			positionFlag = "1";
    			positionCheck.setChecked(true);
    		}
    		if(!"0".equals(preferences.getString("addresscn", "0"))){
    			addressFlag = "1";
    			addressCheck.setChecked(true);
    		}
    		contactFlags = "111"+phoneFlag+companyFlag+positionFlag+addressFlag;
    	}
    	
    	initState = 1;
    	priceTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// The getPig radio gives 2 and any other checked radio gives 1.
				priceType =  (checkedId==getPigRadio.getId()?2:1);
			}
     	});
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, and handles only 8199 by re-reading the user id
		// and submitting directly.
		switch (resultCode) {
			case 8199:
				userId = userService.getMaster().getUserId();
				submitPrice();
				break;
		}
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_price);
        priceService = new PriceService(this);
    	userService = new UserService(this);
    	cityList = new ArrayList<SearchVO>();
    	// The city id defaults to 0 when the extra is missing; the city looked up by it becomes
    	// the only entry of cityList.
    	cityId = getIntent().getIntExtra("cityId", 0);
    	String cityName = getIntent().getStringExtra("cityName");
    	city = priceService.getSearchById(cityId);
    	cityList.add(city);
        userId = userService.getMaster().getUserId();
        initViews();
        // Runs after initViews so it replaces the fixed title; a missing cityName is concatenated
        // as "null".
        titleView.setText(cityName+"-今日报价");
    }
    

    @Override
    protected void onPause() {
    	super.onPause();
        // Baidu StatService page tracking, paired with the onResume call below.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
        StatService.onResume(this);
    }

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_user_price_submit:
				String inner = innerPriceEdit.getText().toString().trim();
				String outer = outerPriceEdit.getText().toString().trim();
				String image = imagePriceEdit.getText().toString().trim();
				// Uses trimmed text, so fields holding only spaces count as empty.
				if (inner.equals("")&& outer.equals("")&& image.equals("")) {
					innerPriceEdit.setFocusable(true);
					showShortToast("价格信息至少填写一项!");
				} else if(!CommonUtils.isNetworkConnected(this)){
					showShortToast(getString(R.string.netconnecterror));
				}else{
					submitPrice();
				}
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
			case R.id.iv_back:
				UserPriceActivity.this.finish();
				break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox sets exactly one flag, and contactFlags is rebuilt after every change.
		switch (buttonView.getId()) {
	    case R.id.cb_user_phone:
	    	if(isChecked){
	    		phoneFlag = "1";
	    	}else{
	    		phoneFlag = "0";
	    	}
			break;
		case R.id.cb_user_company:
			if(isChecked){
				companyFlag = "1";
			}else{
				companyFlag = "0";
			}
			break;
		case R.id.cb_user_position:
			if(isChecked){
				positionFlag = "1";
			}else{
				positionFlag = "0";
			}
			break;
		case R.id.cb_user_address:
			if(isChecked){
				addressFlag = "1";
			}else{
				addressFlag = "0";
			}
			break;
		}
			
		// For example, checking company and position gives "1110110".
		contactFlags = "111"+phoneFlag+companyFlag+positionFlag+addressFlag;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the menu before normal handling.
		setMenuVisible(false);
		return super.onTouchEvent(event);
	}
}
