/*
 * Lets the user complete their profile and only leaves for TabActivity once the nickname text is
 * non-empty and the label list is non-empty; the back key is swallowed, so the save buttons are
 * the only exit. Company, position and nickname are edited in InputToolActivity (request 1284),
 * and each returned value is saved through UserService on a background task. The avatar goes
 * through three steps: pick in ChooseImageActivity (4099), copy into the temp directory, crop with
 * the system crop action (4100), then upload. After each save or upload the profile is reloaded
 * and redrawn, and labels are reloaded on every resume.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.FileLogger;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.activity.InputToolActivity.UpdateType;
import com.gallelio.slidingmenu.ui.vo.UserExtraVO;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 添加用户信息
 */
public class AddUserInfoActivity extends BaseActivity implements OnClickListener {

	private UserService userService;
	/**
	 * Replaced by each refreshUserInfo call; onClick reads it to prefill the input screen, so it
	 * must be loaded before any click is handled.
	 */
	private UserExtraVO userInfo;

	private ImageView avatarView;
	private TextView companyView;
	private TextView positionView;
	private TextView labelView;
	private TextView realNameView;

	/**
	 * Points at the temp-directory copy of the picked image, which is what the crop screen reads.
	 */
	private Uri originalImageUri = null;
	/**
	 * The file the crop screen writes to; it must be set before cropImage runs, because it is
	 * passed as EXTRA_OUTPUT and later read by uploadAvatar.
	 */
	private Uri cropImageUri = null;

	/**
	 * Holds every local label, selected or not; the exit check only tests whether this list is
	 * empty.
	 */
	private List<UserLabelVO> userLabels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_info);

		userService = new UserService(this);

		// 初始化控件
		initViews();

		// Must run after initViews, because it writes into the views that initViews looks up.
		refreshUserInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the user cannot leave before the profile check
		// in onClick passes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
		// Labels are edited in UserLabelActivity, which is started without a result, so reloading
		// here is what shows those edits on return.
		refreshLabels();
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("完善个人信息");

		Button right = (Button) findViewById(R.id.btn_right);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundColor(Color.TRANSPARENT);
		right.setText("保存");
		right.setOnClickListener(this);

		Button save = (Button) findViewById(R.id.btn_save);
		save.setOnClickListener(this);

		findViewById(R.id.layout_user_avatar).setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.iv_user_avatar);

		findViewById(R.id.layout_user_company).setOnClickListener(this);
		companyView = (TextView) findViewById(R.id.tv_user_company);

		findViewById(R.id.layout_user_position).setOnClickListener(this);
		positionView = (TextView) findViewById(R.id.tv_user_position);

		findViewById(R.id.layout_label).setOnClickListener(this);
		findViewById(R.id.layout_real_name).setOnClickListener(this);

		labelView = (TextView) findViewById(R.id.tv_label);
		realNameView = (TextView) findViewById(R.id.tv_realName);
	}

	/**
	 * 跳转到首页
	 */
	private void goToMain() {
		Intent intent = new Intent(this, TabActivity.class);
		// CLEAR_TOP reuses an existing TabActivity in the task, and finish removes this screen
		// from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 启动修改界面
	 * 
	 * @param type
	 * @param content
	 */
	private void startInputActivity(UpdateType type, String content) {
		Intent it = new Intent(this, InputToolActivity.class);
		it.putExtra("type", type);
		it.putExtra("content", content);
		// 1284 is matched in onActivityResult to read back the edited type and content.
		startActivityForResult(it, 1284);
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		userInfo = userService.getProfile();

		// 头像
		if (!CommonUtils.isNullOrEmpty(userInfo.getAvatarUrl())) {
			ImageLoader.getInstance().displayImage(userInfo.getAvatarUrl(), avatarView, ImageOptions.defaultItemOptions());
		}

		// 公司
		if (!CommonUtils.isNullOrEmpty(userInfo.getCompany())) {
			companyView.setText(userInfo.getCompany());
		}

		// 职位
		if (!CommonUtils.isNullOrEmpty(userInfo.getPosition())) {
			positionView.setText(userInfo.getPosition());
		}

		// 昵称
		if (!CommonUtils.isNullOrEmpty(userInfo.getNickName())) {
			realNameView.setText(userInfo.getNickName());
		}

		refreshLabels();
	}

	/**
	 * 刷新标签
	 */
	private void refreshLabels() {
		userLabels = userService.getLocalDiyLabels();

		if (!CommonUtils.isListEmpty(userLabels)) {
			// Builds a comma-joined list of the selected names; for example, if A and C are
			// selected it builds "A,C," and then drops the final comma to get "A,C". If nothing is
			// selected the string stays empty and the placeholder is shown.
			String labelName = "";
			for (UserLabelVO l : userLabels) {
				if (l.isSelected()) {
					labelName += (l.getLabelName() + ",");
				}
			}
			if (!CommonUtils.isNullOrEmpty(labelName)) {
				labelName = labelName.substring(0, labelName.length() - 1);
				labelView.setText(labelName);
			} else {
				labelView.setText("未填写");
			}
		} else {
			labelView.setText("未填写");
		}
	}

	private void saveUserInfo(UserExtraVO userInfo, final boolean needGotoMainHome) {

		showLoading();

		// The service call runs off the UI thread; the exception message is stored in errorMessage
		// so onPostExecute can show it on the UI thread.
		new AsyncTask<UserExtraVO, Void, Boolean>() {
			protected Boolean doInBackground(UserExtraVO... params) {
				try {
					userService.updateUserInfo(params[0]);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				// On success the profile is reloaded so the screen shows the saved value; the exit
				// then uses the same nickname-and-labels test as onClick.
				if (result) {
					refreshUserInfo();
					if (needGotoMainHome
							&& !CommonUtils.isNullOrEmpty(realNameView.getText().toString().trim())
							&& !CommonUtils.isListEmpty(userLabels)) {
						goToMain();
					}
				} else {
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showShortToast(errorMessage);
					} else {
						showShortToast("修改失败！");
					}
				}
			}
		}.execute(userInfo);
	}

	private void uploadAvatar() {
		// Only called from the 4100 branch after cropImageUri has been checked for null; the crop
		// output may still be missing, which the exists check covers.
		final File avatarFile = new File(cropImageUri.getPath());
		if (avatarFile != null && avatarFile.exists() && avatarView != null) {
			showLoading();
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						userService.uploadAvatar(avatarFile);
						// The profile is reloaded here, in the background, so refreshUserInfo in
						// onPostExecute can show the new avatar URL.
						userInfo = userService.getProfile();

						// 清空临时目录
						File tempDir = new File(BonConstants.TEMP_DIR);
						if (tempDir != null && tempDir.exists() && tempDir.isDirectory()) {
							for (File tf : tempDir.listFiles()) {
								tf.delete();
							}
						}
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
						showShortToast("头像上传成功！");
						refreshUserInfo();
					} else {
						if (!CommonUtils.isNullOrEmpty(errorMessage)) {
							showShortToast(errorMessage);
							// Cleared after it is shown, so a later failure without a message
							// falls back to the generic text.
							errorMessage = null;
						} else {
							showShortToast("上传失败！");
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * 裁切图片
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks the system crop screen for a square (aspect 1:1) image of the given size; with
		// return-data false, the result is written to cropImageUri rather than returned in the
		// intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 选择头像
	 * 
	 * @param title
	 */
	public void pickAvatar(String title) {
		// The picked image is later copied into the temp directory, so nothing starts without
		// mounted external storage; lastLimit 1 asks the picker for a single image.
		if (CommonUtils.isSdCardMounted()) {
			Intent intent = new Intent(this, ChooseImageActivity.class);
			intent.putExtra("lastLimit", 1);
			intent.putExtra("userHead", true);
			startActivityForResult(intent, 4099);
		} else {
			showShortToast("未发现SD卡或SD卡未成功挂载！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1284:// 修改界面返回
				if (data != null) {
					UpdateType type = (UpdateType) data.getSerializableExtra("type");
					String content = data.getStringExtra("content");
					if (!CommonUtils.isNullOrEmpty(content)) {
						// A new, otherwise empty object is sent with only the edited field set;
						// empty content skips the save entirely.
						UserExtraVO userInfo = new UserExtraVO();
						switch (type) {
						case EDIT_TYPE_COMPANY:
							userInfo.setCompany(content);
							break;
						case EDIT_TYPE_POSITION:
							userInfo.setPosition(content);
							break;
						case EDIT_TYPE_NICK_NAME:
							userInfo.setNickName(content);
							break;
						default:
							break;
						}
						saveUserInfo(userInfo, false);
					}
				}
				break;
			case 4099:// 选择图片返回
				if (data != null) {
					@SuppressWarnings("unchecked")
					List<String> picList = (List<String>) data.getSerializableExtra("data");
					if (!CommonUtils.isListEmpty(picList)) {
						FileInputStream fis = null;
						FileOutputStream fos = null;
						try {
							File imageFile = new File(picList.get(0));
							fis = new FileInputStream(imageFile);
							// 检查本地目录是否存在
							File tempDir = new File(BonConstants.TEMP_DIR);
							if (!tempDir.exists()) {
								tempDir.mkdirs();
							}
							// The image is copied to a new file named by the current milliseconds,
							// for example 1700000000000.jpg, so the crop works on a copy in the
							// temp directory rather than the picked original.
							imageFile = new File(tempDir, System.currentTimeMillis() + ".jpg");
							// 新建一个文件保存拷贝的图片
							if (!imageFile.exists()) {
								imageFile.createNewFile();
							}
							fos = new FileOutputStream(imageFile);
							// The copy uses a 10240-byte buffer; read returns -1 at end of file,
							// which ends the loop.
							byte[] buf = new byte[10240];
							int len = 0;
							while ((len = fis.read(buf)) != -1) {
								fos.write(buf, 0, len);
							}
							fos.flush();
							// The streams are closed before the crop screen starts so the copy is
							// complete on disk; the finally block closes them again whether or not
							// the copy failed.
							fos.close();
							fis.close();
							originalImageUri = Uri.fromFile(imageFile);
							cropImageUri = Uri.fromFile(new File(tempDir, "avatar_crop.jpg"));
							// 裁切
							cropImage(originalImageUri, 400, 400, 4100);
						} catch (Exception e) {
							e.printStackTrace();
							showShortToast("图片读取失败！");
						} finally {
							FileLogger.close(fos);
							FileLogger.close(fis);
						}
					}
				}
				break;
			case 4100:// 图片裁切结果
				// The crop output is written straight to cropImageUri, so the returned intent is
				// not read before uploading.
				if (resultCode == RESULT_OK && cropImageUri != null) {
					uploadAvatar();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
		case R.id.btn_save:
			// Leaving requires the shown nickname, trimmed, to be non-empty and at least one label
			// to exist locally; otherwise the user is prompted to finish their profile.
			if (!CommonUtils.isNullOrEmpty(realNameView.getText().toString().trim())
					&& !CommonUtils.isListEmpty(userLabels)) {
				goToMain();
			} else {
				showShortToast("请完善个人信息");
			}
			break;
		case R.id.layout_user_avatar:
			pickAvatar("修改头像");
			break;
		case R.id.layout_user_company:
			startInputActivity(UpdateType.EDIT_TYPE_COMPANY, userInfo.getCompany());
			break;
		case R.id.layout_user_position:
			startInputActivity(UpdateType.EDIT_TYPE_POSITION, userInfo.getPosition());
			break;
		case R.id.layout_label:
			startActivity(new Intent(this, UserLabelActivity.class));
			break;
		case R.id.layout_real_name:
			startInputActivity(UpdateType.EDIT_TYPE_NICK_NAME, userInfo.getNickName());
			break;
		default:
			break;
		}
	}
}
