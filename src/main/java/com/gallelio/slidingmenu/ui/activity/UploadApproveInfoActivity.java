/*
 * Lets the user pick one of four kinds of proof photo, then take it with the camera or choose it
 * from the gallery, and returns the photo's file path to the calling activity. A category button
 * stores its request code in pendingRequestCode and opens the camera/gallery sheet. The camera or
 * gallery button then launches the matching activity with that code. onActivityResult forwards OK
 * results to handleResult, which works out the path and finishes with "type" and "name" extras.
 * useCamera and imageUri are saved in the instance state so that they survive if the activity is
 * recreated while the camera runs.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.velrilin.main.R;

import java.io.File;
import java.util.List;

public class UploadApproveInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleView;

	private ImageView backButton;

	private ImageView photoView;

	private TextView pigPhotoButton;

	private TextView cardButton;

	private TextView gongPaiButton;

	private TextView companyPhotoButton;

	private TextView cancelButton;

	private TextView cameraButton;

	private TextView photoSelectButton;

	private View photoLayout;

	/**
	 * Set by a category button and passed as the request code to the camera or the picker, so the
	 * result comes back already tagged with its category.
	 */
	private int pendingRequestCode;

	/**
	 * Tells handleResult where to read the path from: imageUri for the camera, or the picker's
	 * "data" extra for the gallery.
	 */
	private boolean useCamera;

	/**
	 * File URI that the camera was told to write to. The path is read back from here instead of
	 * from the returned intent.
	 */
	private Uri imageUri = null;

	/**
	 * Resolves the picked image to a file path, then maps the request code to a type (4656→1,
	 * 4657→2, 4658→3, 4659→4). It sets RESULT_OK with that type and path and finishes. For
	 * example, a photo chosen after tapping the 4657 button returns type 2 with its path under
	 * "name". If the picker list is null or empty, it returns early: no result is set and the
	 * activity stays open.
	 */
	private void handleResult(Intent data, int requestCode) {
		String path;
		if (useCamera) {
			if (imageUri != null) {
				// Registers the new photo with the media scanner so other apps can see it.
				MediaScannerConnection.scanFile(this, new String[] { imageUri
						.getPath() }, null, null);
			}
			path = imageUri.getPath();
		} else {
			List<String> paths = (List<String>) data
					.getSerializableExtra("data");
			if (CommonUtils.isListEmpty(paths)) {
				return;
			}
			// Only the first entry is used; the picker is launched with lastLimit 1.
			File imageFile = new File(paths.get(0));
			path = imageFile.getPath();
		}
		Intent intent = new Intent();

		switch (requestCode) {
		case 4656:
			// 名片
			intent.putExtra("type", 1);
			intent.putExtra("name", path);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		case 4657:
			// 工牌
			intent.putExtra("type", 2);
			intent.putExtra("name", path);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		case 4658:
			// 公司实景照
			intent.putExtra("type", 3);
			intent.putExtra("name", path);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		case 4659:
			// 猪场照片
			intent.putExtra("type", 4);
			intent.putExtra("name", path);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each shot gets its own file in BonConstants.GALLELIO_DIR, named by the current time in
	 * milliseconds with a .png suffix.
	 */
	private void startCamera(int requestCode) {
		File pictureDirectory = new File(BonConstants.GALLELIO_DIR);
		if (pictureDirectory != null && !pictureDirectory.exists()) {
			pictureDirectory.mkdirs();
		}
		File tempFile = new File(pictureDirectory, System.currentTimeMillis()
				+ ".png");
		// Kept in a field so that the camera's result can be matched to this file after
		// onActivityResult.
		imageUri = Uri.fromFile(tempFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, requestCode);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("上传证明资料");
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		cardButton = (TextView) findViewById(R.id.tv_user_card);
		cardButton.setOnClickListener(this);
		gongPaiButton = (TextView) findViewById(R.id.tv_user_gong_pai);
		gongPaiButton.setOnClickListener(this);
		companyPhotoButton = (TextView) findViewById(R.id.tv_user_company_photo);
		companyPhotoButton.setOnClickListener(this);
		pigPhotoButton = (TextView) findViewById(R.id.tv_pig_photo);
		pigPhotoButton.setOnClickListener(this);
		photoLayout = findViewById(R.id.layout_photo);
		// 拦截触摸事件，避免传递到下层视图
		photoLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The sheet stays hidden until a category button is tapped.
		photoLayout.setVisibility(View.GONE);
		cameraButton = (TextView) findViewById(R.id.tv_camera);
		cameraButton.setOnClickListener(this);
		photoSelectButton = (TextView) findViewById(R.id.tv_photo_select);
		photoSelectButton.setOnClickListener(this);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(this);
		photoView = (ImageView) findViewById(R.id.iv_photo);
	}

	/**
	 * Opens the gallery only when the SD card is mounted. Otherwise it shows a toast and launches
	 * nothing, so no result will arrive.
	 */
	public void openImagePicker(int requestCode) {
		if (CommonUtils.isSdCardMounted()) {
			Intent intent = new Intent(this, ChooseImageActivity.class);
			intent.putExtra("lastLimit", 1);
			intent.putExtra("userHead", true);
			startActivityForResult(intent, requestCode);
		} else {
			showShortToast("未发现SD卡或SD卡未成功挂载！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick is ignored; the sheet is already hidden and the user can
		// choose again.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 4656:
			handleResult(data, 4656);
			break;
		case 4657:
			handleResult(data, 4657);
			break;
		case 4658:
			handleResult(data, 4658);
			break;
		case 4659:
			handleResult(data, 4659);
			break;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_user_card:
			// Each category button only records its code and shows the sheet with its sample
			// picture; nothing is launched until camera or gallery is chosen.
			pendingRequestCode = 4656;
			photoLayout.setVisibility(View.VISIBLE);
			photoView.setBackgroundResource(R.drawable.icon_card_1);
			break;
		case R.id.tv_user_gong_pai:
			pendingRequestCode = 4657;
			photoLayout.setVisibility(View.VISIBLE);
			photoView.setBackgroundResource(R.drawable.icon_gongpai_1);
			break;
		case R.id.tv_user_company_photo:
			pendingRequestCode = 4658;
			photoLayout.setVisibility(View.VISIBLE);
			photoView.setBackgroundResource(R.drawable.icon_business_1);
			break;
		case R.id.tv_pig_photo:
			pendingRequestCode = 4659;
			photoLayout.setVisibility(View.VISIBLE);
			photoView.setBackgroundResource(R.drawable.icon_factory_1);
			break;
		case R.id.tv_cancel:
			photoLayout.setVisibility(View.GONE);
			break;
		case R.id.tv_camera:
			// useCamera must be set before launching, because handleResult reads it when the
			// result comes back.
			useCamera = true;
			photoLayout.setVisibility(View.GONE);
			startCamera(pendingRequestCode);
			break;
		case R.id.tv_photo_select:
			useCamera = false;
			photoLayout.setVisibility(View.GONE);
			openImagePicker(pendingRequestCode);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_approve_info_main);

		initViews();
		// Restores the source flag and target URI if the activity was recreated while the camera
		// was open.
		if (savedInstanceState != null) {
			useCamera = savedInstanceState.getBoolean("useCamera");
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("useCamera", useCamera);
		outState.putParcelable("imageUri", imageUri);
	}
}
