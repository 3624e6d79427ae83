/*
 * Shows the user's professional-identity verification state and lets them submit a proof photo.
 * onCreate reads the update flag, user id and starting AuthState from the intent, then
 * loadApproveInfo fetches the data on a background thread. Its onPostExecute calls refreshView,
 * which draws the screen for the current authState. The upload area opens
 * UploadApproveInfoActivity. Its result stores the chosen path and type, shows the local image and
 * moves authState to FINISH, so the finish button then calls submitApproval. submitApproval
 * uploads the photo and, on success, returns RESULT_OK and closes. Both background tasks report
 * failures through the inherited errorMessage field.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.vo.CardVO;
import com.gallelio.slidingmenu.ui.vo.ImageUrlVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class UserApproveActivity extends BaseActivity implements
		View.OnClickListener {

	private UserService approveService;

	private TextView titleView;

	private ImageView backButton;

	private Button finishButton;

	private TextView nameView;

	private TextView companyView;

	private TextView approveTipView;

	private ImageView avatarView;

	private ImageView approveStateView;

	private TextView tip1View;

	private TextView tip2View;

	private TextView tip3View;

	private ImageView approveImageView;

	private View uploadLayout;

	private View verifiedLayout;

	/**
	 * Read from the boolean "type" extra. Together with the NOT state it makes loading fetch only
	 * the current user; in FINISH it shows the update button.
	 */
	private boolean isUpdate;

	/**
	 * Filled by loadApproveInfo. After a photo is picked, its cover is replaced with the local
	 * file.
	 */
	private CardVO approveInfo;

	/**
	 * Overwritten in onCreate from the "status" extra. onActivityResult sets it to FINISH so that
	 * the finish button takes the submit branch.
	 */
	private BonConstants.AuthState authState = BonConstants.AuthState.NOT;

	/**
	 * Photo category (1–4) returned by the upload screen and passed to uploadImage.
	 */
	private int authType;

	/**
	 * Local path of the picked photo. While it is null or empty, the finish button reopens the
	 * upload screen instead of submitting.
	 */
	private String imagePath;

	private String userId;

	/**
	 * The button is disabled so it cannot start a second upload while this one runs. Any exception
	 * becomes a FALSE result, and its message is kept in errorMessage. The loading dialog is shown
	 * by the caller and dismissed here. The message is cleared after it is shown, so a later
	 * failure without a message falls back to the network-error text.
	 */
	private void submitApproval(final int type, final String path) {
		finishButton.setEnabled(false);

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				Boolean result = Boolean.TRUE;
				try {
					approveService.uploadImage(path, type);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					result = Boolean.FALSE;
				}
				return result;
			}

			protected void onPostExecute(Boolean result) {
				finishButton.setEnabled(true);
				dismissLoadingDialog();
				if (Boolean.TRUE.equals(result)) {
					showShortToast("上传成功");
					setResult(Activity.RESULT_OK);
					finish();
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

		};
		task.execute();
	}

	/**
	 * Fills the header for a not-yet-verified state: state icon, tip texts, nickname, avatar and
	 * company.
	 */
	private void bindUserInfo(UserVO user) {
		approveStateView.setBackgroundResource(R.drawable.icon_normal_approve);
		tip1View.setText("上传材料证明职业身份");
		SpannableString text = new SpannableString("认证后将点亮@图标,获得更多的推荐!");
		Drawable drawable = getResources().getDrawable(R.drawable.icon_user_rz);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		// Replaces the single '@' character at index 6 with the verification icon, aligned to the
		// text baseline.
		text.setSpan(imageSpan, 6, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tip2View.append(text);
		tip3View.setText("请确认以下资料信息:");
		nameView.setText(user.getNickName());
		ImageLoader.getInstance().displayImage(user.getAvatarUrl(), avatarView,
				ImageOptions.defaultItemOptions());
		companyView.setText(user.getCompany());
	}

	/**
	 * In update mode with state NOT, builds a CardVO that holds only the current user's details
	 * and has no cover. Otherwise it loads the profile images for userId. On failure it shows the
	 * error and closes the screen, because refreshView needs approveInfo.
	 */
	private void loadApproveInfo() {

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				Boolean result = Boolean.TRUE;
				try {
					if (isUpdate && authState == BonConstants.AuthState.NOT) {
						approveInfo = new CardVO();
						UserVO user = approveService.getCurrentUserDetail();
						approveInfo.setUser(user);
					} else {
						approveInfo = approveService.getUserProfileImages(userId);
					}
				} catch (Exception e) {
					errorMessage = e.getMessage();
					result = Boolean.FALSE;
				}
				return result;
			}

			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (Boolean.TRUE.equals(result)) {
					refreshView();
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
					finish();
				} else {
					showShortToast(getString(R.string.netconnecterror));
					finish();
				}
			}

		};
		task.execute();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("职业身份认证");
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		uploadLayout = findViewById(R.id.layout_upload);
		uploadLayout.setOnClickListener(this);
		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setEnabled(false);
		finishButton.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.tv_name);
		companyView = (TextView) findViewById(R.id.tv_company);
		avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
		approveTipView = (TextView) findViewById(R.id.tv_approve_tip);
		approveStateView = (ImageView) findViewById(R.id.iv_approve_state);
		tip1View = (TextView) findViewById(R.id.tv_tip_1);
		tip2View = (TextView) findViewById(R.id.tv_tip_2);
		tip3View = (TextView) findViewById(R.id.tv_tip_3);
		verifiedLayout = findViewById(R.id.layout_yi_renzheng);
		approveImageView = (ImageView) findViewById(R.id.iv_approve_img);
		approveImageView.setOnClickListener(this);
	}

	/**
	 * Draws one of four layouts for authState. NOT shows the upload area with a disabled grey
	 * button. ING shows the submitted image with a disabled button. NOT_PASS shows the image with
	 * an enabled resubmit button. FINISH shows the verified header with its date, plus the button
	 * only in update mode.
	 */
	private void refreshView() {
		UserVO user = approveInfo.getUser();
		switch (authState) {
		case NOT:
			uploadLayout.setVisibility(View.VISIBLE);
			verifiedLayout.setVisibility(View.GONE);
			Drawable not = getResources().getDrawable(R.drawable.icon_weirenzheng);
			not.setBounds(0, 0, not.getMinimumWidth(), not.getMinimumHeight());
			approveTipView.setCompoundDrawables(not, null, null, null);
			approveTipView.setText(" 未认证");
			bindUserInfo(user);
			finishButton.setText("提交资料");
			finishButton.setEnabled(false);
			finishButton.setBackgroundColor(Color.parseColor("#ebebeb"));
			finishButton.setTextColor(Color.parseColor("#cccccc"));
			break;
		case ING:
			verifiedLayout.setVisibility(View.VISIBLE);
			uploadLayout.setVisibility(View.GONE);
			Drawable approve_ing = getResources().getDrawable(R.drawable.icon_weirenzheng);
			approve_ing.setBounds(0, 0, approve_ing.getMinimumWidth(), approve_ing.getMinimumHeight());
			approveTipView.setCompoundDrawables(approve_ing, null, null, null);
			approveTipView.setText(" 审核中");
			bindUserInfo(user);
			ImageLoader.getInstance().displayImage(approveInfo.getCover().getMidUrl(),
					approveImageView, ImageOptions.defaultItemOptions());
			finishButton.setText("审核中");
			finishButton.setEnabled(false);
			finishButton.setBackgroundColor(Color.parseColor("#ebebeb"));
			finishButton.setTextColor(Color.parseColor("#cccccc"));
			break;
		case NOT_PASS:
			verifiedLayout.setVisibility(View.VISIBLE);
			uploadLayout.setVisibility(View.GONE);
			bindUserInfo(user);
			Drawable approve_not = getResources().getDrawable(R.drawable.icon_weirenzheng);
			approve_not.setBounds(0, 0, approve_not.getMinimumWidth(),
					approve_not.getMinimumHeight());
			approveTipView.setCompoundDrawables(approve_not, null, null, null);
			approveTipView.setText(" 审核未通过");
			ImageLoader.getInstance().displayImage(approveInfo.getCover().getMidUrl(),
					approveImageView, ImageOptions.defaultItemOptions());
			finishButton.setText("提交资料");
			finishButton.setEnabled(true);
			finishButton.setBackgroundResource(R.drawable.add_friend_shape);
			finishButton.setTextColor(getResources().getColor(R.color.color_white));
			break;
		case FINISH:
			verifiedLayout.setVisibility(View.VISIBLE);
			uploadLayout.setVisibility(View.GONE);
			approveStateView.setBackgroundResource(R.drawable.icon_approve);
			tip1View.setText("身份已通过认证");
			// The verification time is approveInfo's timestamp formatted as yyyy-MM-dd.
			tip2View.setText("认证时间："
					+ CommonUtils.formatDate(approveInfo.getTimestamp(),
					"yyyy-MM-dd"));
			tip3View.setText("已获得认证信息:");
			ImageLoader.getInstance().displayImage(approveInfo.getCover().getMidUrl(),
					approveImageView, ImageOptions.defaultItemOptions());
			if (isUpdate) {
				finishButton.setVisibility(View.VISIBLE);
				finishButton.setText("更新认证资料");
				finishButton.setEnabled(true);
				finishButton.setBackgroundResource(R.drawable.add_friend_shape);
				finishButton.setTextColor(getResources().getColor(R.color.color_white));
			} else {
				// Outside update mode a verified user has nothing to submit, so the button is
				// removed.
				finishButton.setVisibility(View.GONE);
			}
			Drawable approve = getResources().getDrawable(R.drawable.icon_renzheng);
			approve.setBounds(0, 0, approve.getMinimumWidth(), approve.getMinimumHeight());
			approveTipView.setCompoundDrawables(approve, null, null, null);
			approveTipView.setText(" 已认证");
			nameView.setText(user.getNickName());
			ImageLoader.getInstance().displayImage(user.getAvatarUrl(), avatarView,
					ImageOptions.defaultItemOptions());
			companyView.setText(user.getCompany());
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is treated as the upload screen's reply; the request code is not checked.
		// refreshView is not called, so the header keeps its previous content and only the image
		// area and button change.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Falls back to type 1 if the extra is missing.
			authType = data.getIntExtra("type", 1);
			imagePath = data.getStringExtra("name");
			verifiedLayout.setVisibility(View.VISIBLE);
			uploadLayout.setVisibility(View.GONE);
			finishButton.setText("提交资料");
			finishButton.setEnabled(true);
			finishButton.setBackgroundResource(R.drawable.add_friend_shape);
			finishButton.setTextColor(getResources().getColor(R.color.color_white));
			authState = BonConstants.AuthState.FINISH;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			approveImageView.setImageBitmap(bitmap);
			ImageUrlVO cover = new ImageUrlVO();
			String url = ImageDownloader.Scheme.FILE.wrap(imagePath);
			cover.setBigUrl(url);
			cover.setMidUrl(url);
			cover.setSmallUrl(url);
			approveInfo.setCover(cover);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.layout_upload:
			Intent intent = new Intent(this, UploadApproveInfoActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_finish:
			// The button acts only in NOT_PASS and FINISH. In NOT and ING it is disabled by
			// refreshView, so no branch is needed.
			switch (authState) {
			case NOT_PASS:
			case FINISH:
				if (!CommonUtils.isNullOrEmpty(imagePath)) {
					showLoading();
					submitApproval(authType, imagePath);
				} else {
					Intent intentUpload = new Intent(this,
							UploadApproveInfoActivity.class);
					startActivityForResult(intentUpload, 0);
				}
				break;
			}
			break;
		case R.id.iv_approve_img:
			// Guards against a tap before loading has finished or when there is no cover; the
			// viewer gets a one-item list with the cover's mid-size URL.
			if (approveInfo != null && approveInfo.getCover() != null) {
				ArrayList<ImageZoomModel> images = new ArrayList<ImageZoomModel>();
				ImageZoomModel image = new ImageZoomModel();
				image.imgUrl = approveInfo.getCover().getMidUrl();
				images.add(image);
				Intent imageIntent = new Intent(this,ImageActivity.class);
				imageIntent.putExtra("images", images);
				startActivity(imageIntent);
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_approve_main);

		approveService = new UserService(this);
		// The boolean "type" extra is the update flag, and "status" carries the starting
		// AuthState.
		isUpdate = getIntent().getBooleanExtra("type", false);
		userId = getIntent().getStringExtra("userId");
		authState = (BonConstants.AuthState) getIntent().getSerializableExtra("status");
		initViews();
		// The loading dialog shown here is dismissed in loadApproveInfo's onPostExecute, on both
		// success and failure.
		showLoading();
		loadApproveInfo();
	}

}
