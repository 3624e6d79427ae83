/*
 * Collects a user's profile (avatar, real name, company, position and labels) on a screen that
 * cannot be left with the back key. onCreate builds the views and calls refreshUserInfo, which
 * reads the profile through UserService, paints each row and decides whether Save is enabled. Each
 * row launches another activity for a result, and onActivityResult dispatches on the request code.
 * Code 4099 copies the picked image into TEMP_DIR and starts the cropper. Code 4100 uploads the
 * crop, 1284 saves one edited text field, and 291 reloads the labels. After each successful change
 * the whole profile is re-read rather than patched locally.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.FileLogger;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.gallelio.slidingmenu.ui.vo.UserExtraVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 完善个人信息界面.
 */
public class CompleteUserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Reads the profile and labels, and receives text updates and avatar uploads.
	 */
	private UserService userService;
    /**
     * The last profile loaded. It is read by onClick to prefill the editor, so it must already be
     * set by onCreate's refreshUserInfo before any row is clicked.
     */
    private UserExtraVO userInfo;
	/**
	 * Supplies the default avatar URL, which counts the same as having no avatar.
	 */
	private ConfigInfoPrefs userDao;

	private ImageView avatarView;
	private TextView labelView;
	private TextView realNameView;
	private TextView companyView;
	private TextView positionView;
	private Button saveButton;

	/**
	 * Loaded by refreshLabels and read by updateSaveButtonState, which needs it set first.
	 */
	private List<UserLabelVO> userLabels;

    /**
     * Points to the copy of the picked image that is handed to the cropper.
     */
    private Uri photoUri = null;
    /**
     * The fixed file the cropper writes to and that uploadAvatar reads. It is set in case 4099
     * just before cropImage, and stays null until an image has been picked.
     */
    private Uri cropUri = null;

	/**
	 * Save only moves on to the next screen; each field was already saved when it was edited.
	 * CLEAR_TOP plus finish removes this screen, which is the only way out because the back key is
	 * swallowed.
	 */
	private void navigateToExpandPeopleTip() {
		Intent intent = new Intent(this, ExpandPeopleTipActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * InputToolActivity returns the same type and the new text under these keys, and
	 * onActivityResult case 1284 reads them back.
	 */
	private void startEditActivity(InputToolActivity.UpdateType type, String text) {
		Intent intent = new Intent(this, InputToolActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("content", text);
		startActivityForResult(intent, 1284);
	}

    /**
     * Sends a VO holding only the one edited field. The background step uses the captured userVO,
     * which is the same object passed to execute. errorMessage is written on the worker thread and
     * read in onPostExecute on the UI thread. On success the full profile is reloaded so the rows
     * and the Save state reflect the server's copy.
     */
    private void saveUserInfo(final UserExtraVO userVO) {
        showLoading();
        new AsyncTask<UserExtraVO, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(UserExtraVO... userVOs) {
                boolean success = true;

                try {
                    userService.updateUserInfo(userVO);
                } catch (Exception e) {
                    success = false;
                    errorMessage = e.getMessage();
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                dismissLoadingDialog();
                if (success) {
                    refreshUserInfo();
                } else {
                    if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                    } else {
                        showShortToast("修改失败！");
                    }
                }
            }
        }.execute(userVO);
    }

	/**
	 * The services must exist before refreshUserInfo, which uses userService, userDao and the
	 * views built by initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_complete_user_info);

		userService = new UserService(this);
		userDao = ConfigInfoPrefs.getInstance(this);

		initViews();
		refreshUserInfo();
	}

	/**
	 * The back arrow is hidden to match the disabled back key. Save starts disabled until
	 * refreshUserInfo evaluates the profile.
	 */
	private void initViews() {
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("完善个人信息");

		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setEnabled(false);
		saveButton.setOnClickListener(this);

		avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
		avatarView.setOnClickListener(this);
		findViewById(R.id.layout_real_name).setOnClickListener(this);
		realNameView = (TextView) findViewById(R.id.tv_user_real_name);
		findViewById(R.id.layout_user_company).setOnClickListener(this);
		companyView = (TextView) findViewById(R.id.tv_user_company);
		findViewById(R.id.layout_user_position).setOnClickListener(this);
		positionView = (TextView) findViewById(R.id.tv_user_position);
		findViewById(R.id.layout_label).setOnClickListener(this);
		labelView = (TextView) findViewById(R.id.tv_label);
	}

	/**
	 * Called from onCreate and from the onPostExecute of both tasks, so it always runs on the UI
	 * thread.
	 */
	private void refreshUserInfo() {

        userInfo = userService.getProfile();

		// The avatar URL is read from getAvatarUrl(). An empty value, or one equal to the stored
		// default avatar URL, counts as no avatar and shows the local placeholder.
		if (CommonUtils.isNullOrEmpty(userInfo.getAvatarUrl())
				|| userInfo.getAvatarUrl().equals(userDao.getDefaultAvatarUrl())) {
			avatarView.setImageResource(R.drawable.default_avatar_edit);
		} else {
            ImageLoader.getInstance().displayImage(userInfo.getAvatarUrl(), avatarView, ImageOptions.defaultItemOptions());
        }

        // Filled fields show their value in dark gray. Empty fields show a gray hint with an
        // orange "required" suffix.
        if (!CommonUtils.isNullOrEmpty(userInfo.getCompany())) {
            companyView.setTextColor(Color.parseColor("#333333"));
            companyView.setText(userInfo.getCompany());
        } else {
            companyView.setText(Html.fromHtml("猪场名称(个体养殖)或所在企业名称<font color=#ff6600>(必填)</font>"));
            companyView.setTextColor(Color.parseColor("#888888"));
        }

        if (!CommonUtils.isNullOrEmpty(userInfo.getPosition())) {
            positionView.setTextColor(Color.parseColor("#333333"));
            positionView.setText(userInfo.getPosition());
        } else {
            // Position is optional, so only the color changes and the view keeps the text it
            // already had.
            positionView.setTextColor(Color.parseColor("#888888"));
        }

        if (!CommonUtils.isNullOrEmpty(userInfo.getNickName())) {
            realNameView.setTextColor(Color.parseColor("#333333"));
            realNameView.setText(userInfo.getNickName());
        } else {
            realNameView.setText(Html.fromHtml("填写自己的真实姓名<font color=#ff6600>(必填)</font>"));
            realNameView.setTextColor(Color.parseColor("#888888"));
        }

		// Labels must be reloaded before updateSaveButtonState because that method reads
		// userLabels.
		refreshLabels();
		updateSaveButtonState();
	}

	/**
	 * Joins the names of the selected labels with commas and trims the trailing comma; for
	 * example, selected "A" and "C" give "A,C," and then "A,C". If the list is empty, or no label
	 * is selected, the view shows the required-label hint instead.
	 */
	private void refreshLabels() {
		userLabels = userService.getLocalDiyLabels();
		if (!CommonUtils.isListEmpty(userLabels)) {
            labelView.setTextColor(Color.parseColor("#333333"));
			String labels = "";
			for (UserLabelVO vo : userLabels) {
				if (vo.isSelected()) {
					labels += vo.getLabelName() + ",";
				}
			}
			if (!CommonUtils.isNullOrEmpty(labels)) {
				labels = labels.substring(0, labels.length() - 1);
				labelView.setText(labels);
			} else {
                labelView.setTextColor(Color.parseColor("#888888"));
                labelView.setText(Html.fromHtml("选择符合您从业领域的标签<font color=#ff6600>(必选)</font>"));
			}
		} else {
            labelView.setTextColor(Color.parseColor("#888888"));
            labelView.setText(Html.fromHtml("选择符合您从业领域的标签<font color=#ff6600>(必选)</font>"));
		}
	}

	/**
	 * The picker is limited to one image and flagged as an avatar choice. Its result arrives as
	 * request 4099. Without a mounted SD card only a toast is shown.
	 */
	private void pickAvatarImage() {
		if (CommonUtils.isSdCardMounted()) {
			Intent intent = new Intent(this, ChooseImageActivity.class);
			intent.putExtra("lastLimit", 1);
			intent.putExtra("userHead", true);

			startActivityForResult(intent, 4099);
		} else {
			showShortToast("未发现SD卡或SD卡未成功挂载！");
		}
	}

	/**
	 * Save is enabled only when a non-default avatar, a name, a company and a non-empty label
	 * list are all present. Empty labels or missing profile data keep it disabled.
	 */
	private void updateSaveButtonState() {
		if (userInfo == null || CommonUtils.isNullOrEmpty(userInfo.getAvatarUrl())
				|| userInfo.getAvatarUrl().equals(userDao.getDefaultAvatarUrl())
				|| CommonUtils.isNullOrEmpty(userInfo.getNickName())
				|| CommonUtils.isNullOrEmpty(userInfo.getCompany())
				|| CommonUtils.isListEmpty(userLabels)) {
			saveButton.setEnabled(false);
		} else {
			saveButton.setEnabled(true);
		}
	}

    /**
     * Requires cropUri to be set. If the cropped file does not exist, nothing happens and no
     * loading dialog appears. The background step uploads the file, re-reads the profile, and then
     * deletes every file directly inside TEMP_DIR, which removes both the copied source and the
     * crop output.
     */
    private void uploadAvatar() {
        final File cropFile = new File(cropUri.getPath());
        if (cropFile != null && cropFile.exists() && avatarView != null) {
            showLoading();
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    boolean success = true;
                    try {
                        userService.uploadAvatar(cropFile);
                        userInfo = userService.getProfile();
                        File tempDir = new File(BonConstants.TEMP_DIR);
                        if (tempDir != null && tempDir.exists() && tempDir.isDirectory()) {
                            // Only top-level files are removed, and the result of each delete is
                            // ignored.
                            for (File file : tempDir.listFiles()) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                        errorMessage = e.getMessage();
                    }
                    return success;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    dismissLoadingDialog();

                    if (success) {
                        showShortToast("头像上传成功！");
                        refreshUserInfo();
                    } else {
                        if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                            showShortToast(errorMessage);
                            // The message is cleared after it is shown, so a later failure without
                            // a message falls back to the generic toast.
                            errorMessage = null;
                        } else
                            showShortToast("上传失败！");
                    }
                }
            }.execute();
        }
    }

    /**
     * 启动系统裁剪界面，裁剪结果写入 cropUri
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Asks for a square (1:1) crop scaled to outputX by outputY. Because return-data is false,
        // the image is not returned in the result and is written only to cropUri, so cropUri must
        // be assigned before this call.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
                // 选择头像图片
                case 4099: {
                    if (data != null) {
                        List<String> picPathList = (List<String>) data.getSerializableExtra("data");
                        if (!CommonUtils.isListEmpty(picPathList)) {
                            FileInputStream fis = null;
                            FileOutputStream fos = null;
                            try{
                                // Copies the first picked file into TEMP_DIR under a millisecond
                                // timestamp name, in 10 KB chunks. The cropper then works on this
                                // copy and not on the user's original.
                                File oldImageFile = new File(picPathList.get(0));
                                fis = new FileInputStream(oldImageFile);

                                File tempDir = new File(BonConstants.TEMP_DIR);

                                if (!tempDir.exists()) {
                                    tempDir.mkdirs();
                                }

                                File imageFile = new File(tempDir, System.currentTimeMillis() + ".jpg");
                                if (!imageFile.exists()) {
                                    imageFile.createNewFile();
                                }

                                fos = new FileOutputStream(imageFile);

                                byte[] buffer = new byte[1024 * 10];
                                int len = -1;

                                while ((len = fis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }

                                fos.flush();
                                fos.close();
                                fis.close();

                                // 修改头像的源文件
                                photoUri = Uri.fromFile(imageFile);
                                // 裁剪头像时的临时文件uri
                                cropUri = Uri.fromFile(new File(tempDir, "avatar_crop.jpg"));

                                // Crops to 400×400, and the result comes back as request 4100.
                                cropImage(photoUri, 400, 400, 4100);
                            }catch (Exception e) {
                                e.printStackTrace();
                                showShortToast("头像图片处理失败！");
                            } finally {
                                // Also closes both streams when the copy fails partway.
                                FileLogger.close(fos);
                                FileLogger.close(fis);
                            }
                        }
                    }
                }
                break;

                // 裁剪头像完成
                case 4100: {
                    // A null cropUri means case 4099 never prepared a crop target.
                    if (resultCode == RESULT_OK && cropUri != null) {
                        uploadAvatar();
                    }
                }
                break;

				// 编辑文字信息完成
				case 1284: {
					if (data != null) {
						InputToolActivity.UpdateType type = (InputToolActivity.UpdateType) data.getSerializableExtra("type");
						String str = data
								.getStringExtra("content");

						// Empty text is ignored, so a field cannot be cleared through the editor.
						if (CommonUtils.isNullOrEmpty(str)) {
							return;
						}

						// Only the field that matches the returned type is set; all other fields
						// stay unset in this VO.
						UserExtraVO userVO = new UserExtraVO();

						// Edit types map to profile fields as: NICK_NAME to nickName (shown as
						// real name), COMPANY to company, POSITION to position.
						switch (type) {
							case EDIT_TYPE_NICK_NAME:
								userVO.setNickName(str);
								break;

							case EDIT_TYPE_COMPANY:
								userVO.setCompany(str);
								break;

							case EDIT_TYPE_POSITION:
								userVO.setPosition(str);
								break;
						}

						saveUserInfo(userVO);
					}
				}
				break;

				// 标签设置完成
				case 291:
					// The label screen saves the labels itself, so a full refresh picks up the new
					// selection and the Save state.
					refreshUserInfo();
					break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Text rows prefill the editor with the current value from userInfo.
		switch (view.getId()) {
			case R.id.btn_save:
				navigateToExpandPeopleTip();
				break;
			case R.id.iv_user_avatar:
				pickAvatarImage();
				break;
			case R.id.layout_real_name:
				startEditActivity(InputToolActivity.UpdateType.EDIT_TYPE_NICK_NAME, userInfo.getNickName());
				break;
			case R.id.layout_user_company:
				startEditActivity(InputToolActivity.UpdateType.EDIT_TYPE_COMPANY, userInfo.getCompany());
				break;
			case R.id.layout_user_position:
				startEditActivity(InputToolActivity.UpdateType.EDIT_TYPE_POSITION, userInfo.getPosition());
				break;
			case R.id.layout_label:
				Intent intent = new Intent(CompleteUserInfoActivity.this, UserLabelActivity.class);
				startActivityForResult(intent, 291);
				break;
		}
	}

	/**
	 * 禁用返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回按钮时，什么都不做
		return (keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // These pause and resume calls are paired so the statistics SDK can track time spent on
        // this screen.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
