/*
 * Shows the signed-in user's profile and lets the user edit one field at a time, saving each
 * change in the background through UserService. Each row click opens an editor: InputToolActivity
 * for text fields, a gender list dialog, a date picker, or a pick-copy-crop-upload chain for the
 * avatar. Results come back through onActivityResult and are saved as a UserExtraVO with only the
 * changed field set. Each successful save and each resume calls refreshView, which re-reads the
 * profile and recomputes the completeness percentage. The dataChanged flag decides whether the
 * caller gets RESULT_OK when the screen closes.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.FileLogger;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.activity.InputToolActivity.UpdateType;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.gallelio.slidingmenu.ui.vo.UserExtraVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

/**
 * 用户信息编辑页面
 */
public class UserInfoEditActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Value labels for each profile row; refreshView fills each with the stored value in dark
     * text, or with a blue prompt when the value is empty.
     */
    private TextView nickNameText;
    private TextView qqText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView addressText;
    private TextView emailText;
    private TextView positionText;
    private TextView companyText;
    private TextView completenessText;
    private ImageView headImage = null;
    private ImageView backButton;
    private LinearLayout backMainLayout;
    private UserService userService = null;
    /**
     * Cached profile, re-read from userService in onCreate, refreshView and after an avatar
     * upload; click handlers take from it the current values to prefill editors and the user type
     * that locks the name and company rows.
     */
    private UserExtraVO userInfo;

    private ImageView moreButton;
    private View menuLayout;
    private TextView labelText;
    private TextView nameText;
    private TextView titleText;

    /**
     * Date parsed from the stored birthday each time the picker opens, with a 1-based month;
     * compared with the picked date so an unchanged date is not saved.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    /**
     * Date read from the picker on confirm, with the month converted to 1-based.
     */
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;

    /**
     * sourceUri is the temp copy of the chosen image; cropUri is where the crop activity writes
     * its output and where uploadAvatar reads it, so it must be set before the 4100 result
     * arrives.
     */
    private Uri sourceUri = null;
    private Uri cropUri = null;

    private RelativeLayout nickNameLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout positionLayout;
    private RelativeLayout companyLayout;

    /**
     * Set after any returned edit, avatar step or label-screen visit; finishWithResult reports
     * RESULT_OK only when it is true.
     */
    private boolean dataChanged = false;

    @Override
    protected void onCreate(Bundle arg0) {
        // The profile is loaded here, but the views are first filled by refreshView in onResume,
        // which runs after onCreate.
        super.onCreate(arg0);
        setContentView(R.layout.layout_user_info_edit);
        userService = new UserService(this);
        userInfo = userService.getProfile();
        initViews();
    }

    /**
     * 跳转到编辑页面
     *
     * @param type
     */
    private void startInputTool(InputToolActivity.UpdateType type, String value) {
        // Request code 1284 is matched in onActivityResult, which reads the same "type" and
        // "content" extras back from the editor's result.
        Intent intent = new Intent(this, InputToolActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("content", value);
        startActivityForResult(intent, 1284);
    }

    /**
     * 保存用户个人信息
     *
     * @param userInfo
     */
    private void saveUserInfo(UserExtraVO userInfo) {
        // Callers pass a fresh UserExtraVO with a single field set. On success the screen is
        // rebuilt from userService.getProfile() rather than from the object that was passed in.
        showLoading();
        new AsyncTask<UserExtraVO, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(UserExtraVO... params) {
                try {
                    userService.updateUserInfo(params[0]);
                    return true;
                } catch (Exception e) {
                    // The message is kept in a field because the toast can only be shown later, in
                    // onPostExecute on the main thread.
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSaveResult(result);
            }

            protected void onSaveResult(Boolean result) {
                // Runs on the main thread. It falls back to a generic failure text when the
                // exception had a null or empty message.
                dismissLoadingDialog();
                if (result) {
                    refreshView();
                } else {
                    if ((!CommonUtils.isNullOrEmpty(errorMessage))) {
                        showShortToast(errorMessage);
                    } else {
                        showShortToast("修改失败！");
                    }
                }
            }

        }.execute(userInfo);
    }

    /**
     * 控制底部菜单的显示
     *
     * @param needShow
     * 是否显示，true显示，false隐藏
     */
    private void setMenuVisible(boolean needShow) {
        // Shows the menu only when asked to and it is not already shown. Every other case hides
        // it, so tapping the more button while the menu is open closes it.
        if (needShow && menuLayout != null && !menuLayout.isShown()) {
            menuLayout.setVisibility(View.VISIBLE);
        } else {

            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化UI控件
     */
    private void initViews() {
        // Binds the header and each profile row and registers this activity as their click
        // listener; onClick dispatches on the view id. No values are written here.
        moreButton = (ImageView) findViewById(R.id.iv_right);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.btn_more);
        moreButton.setOnClickListener(this);
        menuLayout = findViewById(R.id.menuLayout);
        menuLayout.setOnClickListener(this);
        backMainLayout = (LinearLayout) findViewById(R.id.btn_back_main);
        backMainLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("我的资料");
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        headImage = (ImageView) findViewById(R.id.iv_user_head);
        headImage.setOnClickListener(this);
        nickNameLayout = (RelativeLayout) findViewById(R.id.nick_name_layout);
        nickNameLayout.setOnClickListener(this);
        nickNameText = (TextView) findViewById(R.id.tv_user_nick_name);
        qqLayout = (RelativeLayout) findViewById(R.id.qq_layout);
        qqLayout.setOnClickListener(this);
        qqText = (TextView) findViewById(R.id.tv_user_qq);
        sexLayout = (RelativeLayout) findViewById(R.id.sex_layout);
        sexLayout.setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.tv_user_sex);
        birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
        birthdayLayout.setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.tv_user_birthday);
        addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        addressLayout.setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.tv_user_address);
        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        emailLayout.setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.tv_user_email);
        positionLayout = (RelativeLayout) findViewById(R.id.position_layout);
        positionLayout.setOnClickListener(this);
        positionText = (TextView) findViewById(R.id.tv_user_position);
        companyLayout = (RelativeLayout) findViewById(R.id.company_layout);
        companyLayout.setOnClickListener(this);
        companyText = (TextView) findViewById(R.id.tv_user_com);
        completenessText = (TextView) findViewById(R.id.tv_user_full);
        View labelLayout = findViewById(R.id.label_layout);
        labelLayout.setOnClickListener(this);
        labelText = (TextView) findViewById(R.id.tv_user_label);
        nameText = (TextView) findViewById(R.id.tv_user_name);
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // Reads the crop output written to cropUri and returns silently if the crop produced no
        // file.
        final File avatarFile = new File(cropUri.getPath());
        if (avatarFile == null || !avatarFile.exists() || headImage == null) {
            return;
        }

        showLoading();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The profile is re-read after the upload so userInfo holds the new avatar
                    // URL.
                    userService.uploadAvatar(avatarFile);
                    userInfo = userService.getProfile();

                    // 删除图片缓存
                    File tempDir = new File(BonConstants.TEMP_DIR);
                    if (tempDir != null && tempDir.exists()
                            && tempDir.isDirectory()) {
                        File[] files = tempDir.listFiles();
                        for (File file : files) {
                            file.delete();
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
                onUploaded(result);
            }

            // On failure it shows the stored message and clears it, so a later failure without a
            // message gets the generic text instead of a stale one.
            protected void onUploaded(Boolean result) {
                super.onPostExecute(result);
                dismissLoadingDialog();
                if (result) {
                    showShortToast("头像上传成功！");
                    refreshView();
                } else {
                    if ((!CommonUtils.isNullOrEmpty(errorMessage))) {
                        showShortToast(errorMessage);
                        errorMessage = null;
                    } else {
                        showShortToast("上传失败！");
                    }
                }
            }

        }.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishWithResult so the caller learns about changes; returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When nothing changed no result is set, so the caller receives Android's default
     * RESULT_CANCELED.
     */
    private void finishWithResult() {
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * 裁剪图片
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Asks the system crop activity for a square (1:1) PNG of outputX by outputY. The result
        // is written to cropUri instead of being returned as data, so cropUri must be set before
        // this call. The uri argument is only the source image.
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

    /**
     * 选择性别对话框
     */
    public void showGenderDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        // Item index 0 maps to "男" and index 1 to "女"; the choice is saved at once.
        builder.setTitle(title).setItems(new String[]{"男", "女"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserExtraVO userInfoBo1 = new UserExtraVO();
                        // 设置性别
                        if (which == 0) {
                            userInfoBo1.setSex("男");

                        } else if (which == 1) {
                            userInfoBo1.setSex("女");

                        }
                        saveUserInfo(userInfoBo1);
                    }
                });
        builder.show();
    }

    /**
     * 刷新页面数据
     */
    public void refreshView() {
        // Completeness starts at 1 and adds 1 each for selected labels, a non-default avatar,
        // nickname, QQ, sex, birthday, address, email, position and company, so the maximum is 11
        // and the divisor below is 11.
        userInfo = userService.getProfile();
        List<UserLabelVO> labels = userService.getLocalLabels();
        float percent = 1;
        if (CommonUtils.isListEmpty(labels)) {
            labelText.setTextColor(Color.parseColor("#0088ff"));
            labelText.setText("请选择个性标签");
        } else {
            // Joins the names of selected labels with "、" and then drops the trailing separator.
            // If the list has labels but none are selected, the text stays empty and the prompt is
            // shown.
            String text = "";
            for (UserLabelVO labelBo : labels) {
                if (labelBo.isSelected()) {
                    text = text + labelBo.getLabelName() + "、";
                }
            }
            if (!CommonUtils.isNullOrEmpty(text)) {
                percent++;
                text = text.substring(0, text.length() - 1);
                labelText.setTextColor(Color.parseColor("#333333"));
                labelText.setText(text);
            } else {
                labelText.setTextColor(Color.parseColor("#0088ff"));
                labelText.setText("请选择个性标签");
            }
        }
        nameText.setText(userService.getMaster().getNickName());
        // The avatar counts only when its URL is non-empty and differs from the default avatar URL
        // in ConfigInfoPrefs; otherwise headImage is left as it was.
        if (!CommonUtils.isNullOrEmpty(userInfo.getAvatarUrl())
                && !userInfo.getAvatarUrl().equals(
                ConfigInfoPrefs.getInstance(this)
                        .getDefaultAvatarUrl())) {
            ImageLoader.getInstance().displayImage(userInfo.getAvatarUrl(),
                    headImage, ImageOptions.defaultItemOptions());
            percent++;
        }
        if (!CommonUtils.isNullOrEmpty(userInfo.getNickName())) {
            nickNameText.setTextColor(Color.parseColor("#333333"));
            nickNameText.setText(userInfo.getNickName());
            percent++;
        } else {
            nickNameText.setTextColor(Color.parseColor("#0088ff"));
            nickNameText.setText("请填写真实姓名(必填)");
        }
        if (!CommonUtils.isNullOrEmpty(userInfo.getQq())) {
            qqText.setTextColor(Color.parseColor("#333333"));
            qqText.setText(userInfo.getQq());
            percent++;
        } else {
            qqText.setTextColor(Color.parseColor("#0088ff"));
            qqText.setText("请填写QQ");
        }
        if (!CommonUtils.isNullOrEmpty(userInfo.getSex())) {
            sexText.setTextColor(Color.parseColor("#333333"));
            sexText.setText(userInfo.getSex());
            percent++;
        } else {
            sexText.setTextColor(Color.parseColor("#0088ff"));
            sexText.setText("请选择性别");
        }
        if (!CommonUtils.isNullOrEmpty(userInfo.getBirthday())) {
            birthdayText.setTextColor(Color.parseColor("#333333"));
            birthdayText.setText(userInfo.getBirthday());
            percent++;
        } else {
            birthdayText.setTextColor(Color.parseColor("#0088ff"));
            birthdayText.setText("请选择生日");
        }
        if (!CommonUtils.isNullOrEmpty(userInfo.getAddress())) {
            addressText.setTextColor(Color.parseColor("#333333"));
            addressText.setText(userInfo.getAddress());
            percent++;
        } else {
            addressText.setTextColor(Color.parseColor("#0088ff"));
            addressText.setText("请填写单位地址");
        }
        if (!CommonUtils.isNullOrEmpty(userInfo.getEmail())) {
            emailText.setTextColor(Color.parseColor("#333333"));
            emailText.setText(userInfo.getEmail());
            percent++;
        } else {
            emailText.setTextColor(Color.parseColor("#0088ff"));
            emailText.setText("请填写邮箱");
        }
        if (!CommonUtils.isNullOrEmpty(userInfo.getPosition())) {
            positionText.setTextColor(Color.parseColor("#333333"));
            positionText.setText(userInfo.getPosition());
            percent++;
        } else {
            positionText.setTextColor(Color.parseColor("#0088ff"));
            positionText.setText("请填写职位(必填)");
        }
        if (!CommonUtils.isNullOrEmpty(userInfo.getCompany())) {
            companyText.setTextColor(Color.parseColor("#333333"));
            companyText.setText(userInfo.getCompany());
            percent++;
        } else {
            companyText.setTextColor(Color.parseColor("#0088ff"));
            companyText.setText("请填写单位(必填)");
        }

        // A score of 6 or more, meaning five filled items beyond the base, triggers a score sync
        // with argument 1 while hasLoggedIn() is false. This check runs on every refreshView, so
        // it can repeat on each resume or save.
        if(percent >= 6 && !userService.hasLoggedIn()){
            new AsyncTask<Void, Void, Boolean>() {
                private int points;
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // 完善资料积分
                        points = userService.syncUserScore(1);
                        return true;
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onAwardResult(result);
                }

                protected void onAwardResult(Boolean result) {
                    if (result) {
                        // The points toast and setAutoLogin(true) happen only when the sync
                        // reports a positive point count.
                        if (points > 0) {
                            showIconToast("积分+" + points, R.drawable.icon_point);
                            userService.setAutoLogin(true);
                        }
                    }
                }

            }.execute();
        }

        // Example: base 1 plus nickname, position and company gives 4; 4 / 11 * 100 = 36.36,
        // truncated to 36%.
        int percentVal = (int) (percent / (float) 11 * 100);
        completenessText.setText("完整度" + percentVal + "%");
    }

    public void showBirthdayPicker() {
        // The birthday is split on "-" and needs at least three parts. A parse failure falls back
        // to today's date. With fewer than three parts the birth fields keep whatever they already
        // held.
        String birthday = userInfo.getBirthday();
        if (!CommonUtils.isNullOrEmpty(birthday)) {
            String[] arr = birthday.split("-");
            if (!CommonUtils.isArrayEmpty(arr) && arr.length >= 3) {
                try {
                    birthYear = Integer.parseInt(arr[0]);
                    birthMonth = Integer.parseInt(arr[1]);
                    birthDay = Integer.parseInt(arr[2]);
                } catch (Exception e) {
                    Calendar calendar = Calendar.getInstance();
                    birthYear = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is 0-based, so 1 is added to match the 1-based stored month;
                    // 1 is subtracted again when the dialog is built.
                    birthMonth = calendar.get(Calendar.MONTH) + 1;
                    birthDay = calendar.get(Calendar.DAY_OF_MONTH);
                }
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            birthYear = calendar.get(Calendar.YEAR);
            birthMonth = calendar.get(Calendar.MONTH) + 1;
            birthDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // No date-set listener is passed; only the custom positive button below reads the picker.
        final DatePickerDialog dialog = new DatePickerDialog(this, null,
                birthYear, birthMonth - 1, birthDay);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "完成",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        final DatePicker picker = dialog.getDatePicker();
                        pickedYear = picker.getYear();
                        pickedMonth = picker.getMonth() + 1;
                        pickedDay = picker.getDayOfMonth();
                        // The date is saved only when it differs from the one the dialog opened
                        // with.
                        if (birthYear != pickedYear
                                || birthMonth != pickedMonth
                                || birthDay != pickedDay) {
                            //出生日期
                            String birthday = String.valueOf(pickedYear);
                            if (pickedMonth >= 10) {
                                birthday += "-" + pickedMonth;
                            } else {
                                birthday += "-0" + pickedMonth;
                            }
                            if (pickedDay >= 10) {
                                birthday += "-" + pickedDay;
                            } else {
                                birthday += "-0" + pickedDay;
                            }
                            //保存基本信息
                            UserExtraVO userInfoBo2 = new UserExtraVO();
                            userInfoBo2.setBirthday(birthday);

                            saveUserInfo(userInfoBo2);
                        }
                    }
                });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public void pickAvatarImage(String title) {
        // The avatar flow needs the SD card. ChooseImageActivity is asked for one image, and its
        // result comes back with request code 4099.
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
        // Non-OK results are ignored. 1284 maps the edited type to a single setter and saves; 4099
        // copies the chosen image and starts the crop; 4100 uploads the cropped file.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1284:
                    if (data != null) {
                        UpdateType type = (UpdateType) data
                                .getSerializableExtra("type");
                        String value = data.getStringExtra("content");
                        if (!CommonUtils.isNullOrEmpty(value)) {
                            UserExtraVO userInfoBo = new UserExtraVO();
                            // The address case has no break but falls into default, which only
                            // breaks, so the outcome is the same as with a break.
                            switch (type) {
                                case EDIT_TYPE_NICK_NAME:
                                    userInfoBo.setNickName(value);
                                    break;
                                case EDIT_TYPE_QQ:
                                    userInfoBo.setQq(value);
                                    break;
                                case EDIT_TYPE_EMAIL:
                                    userInfoBo.setEmail(value);
                                    break;
                                case EDIT_TYPE_POSITION:
                                    userInfoBo.setPosition(value);
                                    break;
                                case EDIT_TYPE_COMPANY:
                                    userInfoBo.setCompany(value);
                                    break;
                                case EDIT_TYPE_ADDRESS:
                                    userInfoBo.setAddress(value);
                                default:
                                    break;
                            }
                            saveUserInfo(userInfoBo);
                        }
                        // Set whenever the editor returns data, even when the content was empty
                        // and nothing was saved.
                        dataChanged = true;
                    }
                    break;
                case 4099:
                    if (data != null) {
                        // The result holds image paths; only the first one is used.
                        List<String> items = (List<String>) data.getSerializableExtra("data");
                        if (!CommonUtils.isListEmpty(items)) {
                            FileInputStream fis = null;
                            FileOutputStream fos = null;
                            try {
                                // The chosen image is copied into TEMP_DIR under a millisecond
                                // timestamp name, in 10 KB chunks, so the crop works on a copy in
                                // a known folder.
                                File file = new File(items.get(0));
                                fis = new FileInputStream(
                                        file);
                                File destDir = new File(BonConstants.TEMP_DIR);
                                if (!destDir.exists()) {
                                    destDir.mkdirs();
                                }
                                File tempFile = new File(destDir,
                                        System.currentTimeMillis() + ".jpg");
                                if (!tempFile.exists()) {
                                    tempFile.createNewFile();
                                }
                                fos = new FileOutputStream(
                                        tempFile);
                                byte[] bytes = new byte[10240];
                                int len;
                                while ((len = fis.read(bytes)) != -1) {
                                    fos.write(bytes, 0, len);
                                }
                                fos.flush();
                                fos.close();
                                fis.close();
                                // The crop output always uses the fixed name avatar_crop.jpg,
                                // overwriting any earlier one, and is 400x400; its result returns
                                // as 4100.
                                sourceUri = Uri.fromFile(tempFile);
                                cropUri = Uri.fromFile(new File(destDir,
                                        "avatar_crop.jpg"));
                                cropImage(sourceUri, 400, 400, 4100);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showShortToast("图片读取失败！");
                                return;
                            } finally {
                                FileLogger.close(fis);
                                FileLogger.close(fos);
                            }
                        }

                        dataChanged = true;
                    }
                    break;
                case 4100:
                    // The upload needs the cropUri set in the 4099 step; without it nothing is
                    // uploaded.
                    if (resultCode == RESULT_OK && cropUri != null) {
                        uploadAvatar();
                        dataChanged = true;
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                setMenuVisible(true);
                break;
            case R.id.iv_back:
                finishWithResult();
                break;
            case R.id.address_layout:
                startInputTool(UpdateType.EDIT_TYPE_ADDRESS, userInfo.getAddress());
                break;
            case R.id.birthday_layout:
                showBirthdayPicker();
                break;
            case R.id.btn_back_main:
                goToTabActivity();
                break;
            case R.id.company_layout:
                // VIP and COMPANY users cannot edit the company here; confirming the dialog opens
                // FeedBackActivity, and no cancel listener is given.
                if (userInfo.getUserType() == BonConstants.UserType.VIP || userInfo.getUserType() == BonConstants.UserType.COMPANY) {
                    showConfirmDialog("您已通过豆粒实名信息认证，如需修改就职企业名称请联系客服。",
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    startActivity(new Intent(UserInfoEditActivity.this, FeedBackActivity.class));
                                }
                            }, null);
                } else {
                    startInputTool(UpdateType.EDIT_TYPE_COMPANY, userInfo.getCompany());
                }
                break;
            case R.id.email_layout:
                startInputTool(UpdateType.EDIT_TYPE_EMAIL, userInfo.getEmail());
                break;
            case R.id.iv_user_head:
                pickAvatarImage("修改头像");
                break;
            case R.id.label_layout:
                // The label screen is opened without a result request, so dataChanged is set on
                // the tap itself; the new labels are shown by refreshView when this screen
                // resumes.
                startActivity(new Intent(this, UserLabelActivity.class));
                dataChanged = true;
                break;
            case R.id.qq_layout:
                startInputTool(UpdateType.EDIT_TYPE_QQ, userInfo.getQq());
                break;
            case R.id.nick_name_layout:
                // Same lock as the company row: verified user types are sent to feedback instead
                // of the editor.
                if (userInfo.getUserType() == BonConstants.UserType.VIP || userInfo.getUserType() == BonConstants.UserType.COMPANY) {
                    showConfirmDialog("您已通过豆粒实名信息认证，如需修改姓名请联系客服。",
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    startActivity(new Intent(UserInfoEditActivity.this, FeedBackActivity.class));
                                }
                            }, null);
                } else {
                    startInputTool(UpdateType.EDIT_TYPE_NICK_NAME, userInfo.getNickName());
                }
                break;
            case R.id.position_layout:
                startInputTool(UpdateType.EDIT_TYPE_POSITION, userInfo.getPosition());
                break;
            case R.id.sex_layout:
                //性别
                showGenderDialog("请选择性别");
                break;
            case R.id.menuLayout:
                setMenuVisible(false);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the StatService.onResume call below for the analytics library's page timing.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Refreshing on every resume shows changes made in other screens, such as labels, and
        // gives the first fill after onCreate.
        refreshView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that child views leave unconsumed hides the menu.
        setMenuVisible(false);
        return super.onTouchEvent(event);
    }

}
