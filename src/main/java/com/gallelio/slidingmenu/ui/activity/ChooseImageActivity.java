package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.ui.adapter.ImageChooseAdapter;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.velrilin.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能描述：选择本地图片
 * 
 * Extra lastLimit: how many pictures may still be picked. The result (RESULT_OK) carries "data",
 * an ArrayList of the picked file paths. Grid position 0 takes a photo with the camera.
 */
public class ChooseImageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final int REQUEST_CAMERA = 1;

	private GridView gridView;
	private ImageChooseAdapter adapter;
	private Button doneButton;

	private int lastLimit;
	/** 相册中的图片，file:// 形式，供ImageLoader显示 */
	private List<String> imageUris = new ArrayList<String>();
	private List<String> selectedUris = new ArrayList<String>();
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_choose_image);
		lastLimit = getIntent().getIntExtra("lastLimit", 9);
		initViews();
		loadImages();
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("选择图片");
		ImageView backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		// With a limit of one picture a tap picks it, so no done button is needed.
		doneButton = (Button) findViewById(R.id.btn_right);
		if (lastLimit > 1) {
			doneButton.setVisibility(View.VISIBLE);
			doneButton.setBackgroundColor(Color.TRANSPARENT);
			doneButton.setText("完成");
			doneButton.setOnClickListener(this);
		} else {
			doneButton.setVisibility(View.GONE);
		}

		gridView = (GridView) findViewById(R.id.gv_image);
		gridView.setOnItemClickListener(this);
		adapter = new ImageChooseAdapter(this, gridView, lastLimit);
		adapter.setSelectionListener(new ImageChooseAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged(List<String> paths) {
				selectedUris = paths;
				doneButton.setText(paths.isEmpty() ? "完成" : "完成(" + paths.size() + "/" + lastLimit + ")");
			}
		});
	}

	/**
	 * 读取相册中的图片，最新的在前
	 */
	private void loadImages() {
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> uris = new ArrayList<String>();
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						uris.add(ImageDownloader.Scheme.FILE.wrap(cursor.getString(0)));
					}
					cursor.close();
				}
				return uris;
			}

			@Override
			protected void onPostExecute(List<String> result) {
				imageUris = result;
				adapter.setImagePaths(imageUris);
				gridView.setAdapter(adapter);
			}
		}.execute();
	}

	/**
	 * 拍照，照片存到BonConstants.GALLELIO_DIR
	 */
	private void takePhoto() {
		File directory = new File(BonConstants.GALLELIO_DIR);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		cameraFile = new File(directory, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 返回选中的图片路径
	 */
	private void finishWithPaths(List<String> uris) {
		ArrayList<String> paths = new ArrayList<String>();
		for (String uri : uris) {
			paths.add(ImageDownloader.Scheme.FILE.crop(uri));
		}
		Intent data = new Intent();
		data.putExtra("data", paths);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			takePhoto();
		} else if (lastLimit <= 1) {
			List<String> picked = new ArrayList<String>();
			picked.add(imageUris.get(position - 1));
			finishWithPaths(picked);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null
				&& cameraFile.exists()) {
			List<String> taken = new ArrayList<String>();
			taken.add(ImageDownloader.Scheme.FILE.wrap(cameraFile.getAbsolutePath()));
			finishWithPaths(taken);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_right:
			if (selectedUris.isEmpty()) {
				showShortToast("请选择图片！");
			} else {
				finishWithPaths(selectedUris);
			}
			break;
		}
	}
}
