package com.gallelio.slidingmenu.ui.component.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.gallelio.slidingmenu.ui.activity.BaseActivity;
import com.gallelio.slidingmenu.ui.activity.ShowUrlActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velrilin.main.R;

/**
 * 
 * 功能描述：扫描二维码
 * 
 * Reads QR codes from the camera's preview frames, one frame at a time on a worker thread. A link
 * opens in ShowUrlActivity; other text is shown in a tip dialog.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final int REQUEST_CAMERA_PERMISSION = 1;

	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	private Camera camera;

	private final QRCodeReader reader = new QRCodeReader();
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler mainHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_main);
		// The preview surface sits under the viewfinder, filling the same parent.
		View viewfinder = findViewById(R.id.viewfinder_view);
		SurfaceView surfaceView = new SurfaceView(this);
		((ViewGroup) viewfinder.getParent()).addView(surfaceView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());

		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
		}
	}

	private boolean canUseCamera() {
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (hasSurface) {
					openCamera();
				}
			} else {
				showShortToast("没有相机权限，无法扫描");
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface && canUseCamera()) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			requestFrame();
		} catch (Exception e) {
			closeCamera();
			showShortToast("无法打开相机");
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void requestFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		final Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				decode(data, width, height);
			}
		});
	}

	/**
	 * Runs on the decode thread. The frame is NV21; its first width x height bytes are the
	 * luminance. A QR code is read in any rotation, so the landscape frame is used as it is.
	 */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
				height, false);
		Result result = null;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有识别出二维码
		} finally {
			reader.reset();
		}
		final String text = result == null ? null : result.getText();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (text == null) {
					requestFrame();
				} else {
					handleText(text);
				}
			}
		});
	}

	private void handleText(String text) {
		closeCamera();
		String lower = text.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent intent = new Intent(this, ShowUrlActivity.class);
			intent.putExtra("url", text);
			startActivity(intent);
			finish();
		} else {
			showTipDialog(text);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (canUseCamera()) {
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}
}
