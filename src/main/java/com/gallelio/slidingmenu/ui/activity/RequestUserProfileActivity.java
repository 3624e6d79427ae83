package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.ui.vo.RequestVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows an incoming friend request passed in the "user" extra. From here the user can accept it,
 * refuse it with a message, or open the avatar full size.
 */
public class RequestUserProfileActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView nameView;
	private TextView companyView;
	private TextView positionView;
	private TextView contentView;
	private ImageView avatarView;
	private TextView relationView;
	private TextView sourceView;
	private FriendService friendService;
	private RequestVO request = null;
	
	/**
	 * Sends the refusal text, which may be null if the input returned no "content" extra. On
	 * success it toasts and closes this screen.
	 */
	private void refuseFriend(final String content){
		showLoadingDialog(false);
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					friendService.respondToRequest(request.getRequestId(), content);
					
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The dialog is dismissed before either outcome is reported, so it never outlives
				// the task.
				dismissLoadingDialog();
				if(result){
					showShortToast("操作成功！");
					RequestUserProfileActivity.this.finish();
				}else{
					// An exception without a message falls back to the generic network-error text.
					if(!CommonUtils.isNullOrEmpty(errorMessage)){
						showShortToast(errorMessage);
					}else{
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}

		}.execute();
	}
	
	private void initViews(){
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("好友申请信息");
		
		avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
		avatarView.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.tv_user_name);
		companyView = (TextView) findViewById(R.id.tv_user_company);
		positionView = (TextView)findViewById(R.id.tv_user_position);
		contentView = (TextView)findViewById(R.id.tv_request_content);
		relationView = (TextView)findViewById(R.id.tv_relation);
		sourceView = (TextView)findViewById(R.id.tv_source_type);
		
		TextView tvPass = (TextView) findViewById(R.id.tv_pass);
		tvPass.setOnClickListener(this);
		TextView tvRefuse = (TextView) findViewById(R.id.tv_refuse);
		tvRefuse.setOnClickListener(this);
		
		
	}
	
	private void bindData(){
		if(request != null){
			String avatarUrl = request.getAvatarUrl();
			ImageLoader.getInstance().displayImage(avatarUrl, avatarView, ImageOptions.defaultItemOptions());
			nameView.setText(request.getNickName());
			companyView.setText(request.getCompany());
			positionView.setText(request.getPostion());
			// Null or empty request content shows the label with nothing after it.
			contentView.setText("验证信息：" + (!CommonUtils.isNullOrEmpty(request.getRequestContent())
							? request.getRequestContent()
							: ""));
			relationView.setText("关系：" + request.getRecommendRelationName());
			sourceView.setText("来源：" + request.getSourceType());
		}
	}
	
	/**
	 * Accepts the request by its id. On success it shows the accept message and closes, the same
	 * as the refuse path.
	 */
	private void acceptFriend(){
		showLoadingDialog(false);
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					friendService.acceptRequest(request.getRequestId());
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
				if(result){
					showShortToast(getString(R.string.friend_request_accept));
					RequestUserProfileActivity.this.finish();
				}else{
					if(!CommonUtils.isNullOrEmpty(errorMessage)){
						showShortToast(errorMessage);
					}else{
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
			
		}.execute();
	}
	
	private void openRefuseInput(){
		Intent t = new Intent(this, InputToolActivity.class);
		t.putExtra("type", InputToolActivity.UpdateType.REFUSE_FRIEND);
		startActivityForResult(t, 123);
	}
	
	private void finishActivity(){
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 123 ties this result to openRefuseInput. Only an OK result that carries data sends the
		// refusal, so a cancelled input leaves the request untouched.
		if(requestCode == 123){
			if(resultCode == RESULT_OK && data != null){
				String content = data.getStringExtra("content");
				refuseFriend(content);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_pass:
			acceptFriend();
			break;
		case R.id.iv_user_avatar:
			if(request != null){
				ArrayList<ImageZoomModel> imageList = new ArrayList<ImageZoomModel>();
				ImageZoomModel image = new ImageZoomModel();
				// Prefers the second entry of getAvatarImage when the array is non-empty and that
				// entry has text. Otherwise it falls back to the avatar URL.
				if(!CommonUtils.isArrayEmpty(request.getAvatarImage()) && !CommonUtils.isNullOrEmpty(request.getAvatarImage()[1])){
					image.imgUrl = request.getAvatarImage()[1];
				}else{
					image.imgUrl = request.getAvatarUrl();
				}
				imageList.add(image);
				Intent intent = new Intent(RequestUserProfileActivity.this, ImageActivity.class);
				intent.putExtra("images", imageList);
				startActivity(intent);
			}
			break;
		case R.id.tv_refuse:
			openRefuseInput();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_user_profile);
		// request is null when the intent has no "user" extra. bindData then leaves every view at
		// its layout default.
		this.request = (RequestVO)getIntent().getSerializableExtra("user");
		friendService = new FriendService(this);
		initViews();
		bindData();
	}
	
	/**
	 * Back is consumed here and returns true, so only finishActivity runs. Every other key goes to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishActivity();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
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
