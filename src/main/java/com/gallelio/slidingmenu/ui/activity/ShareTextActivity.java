/*
 * Composes a post of text plus up to nine local images or, when launched with extras, forwards an
 * existing feed item with a comment and a favor checkbox. In compose mode nothing is uploaded
 * here: submitShare returns the text and image paths to the caller with result code 11. Picked
 * images are appended to imagePaths, and refreshImageGrid decodes them into bitmaps, which stays
 * aligned with imagePaths plus a trailing null add-image cell. In forward mode a background task
 * calls MessageService.updateFeedStatus. Back presses and outside touches close the emoji panel
 * first.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.adapter.MoreImageAdapter;
import com.gallelio.slidingmenu.ui.component.EmojiEditText;
import com.gallelio.slidingmenu.ui.fragment.SelectEmojiFragment;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareTextActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView shareTextView;
	private ImageView shareImageView;
	private View shareAndFavLayout;
	private TextView titleText;
	private ImageView backButton;
	private View onlyShareLayout;
	private TextView favorDescText;
	private CheckBox favorCheckBox;
	private EmojiEditText shareEditText;
	private SelectEmojiFragment emojiFragment;
	private GridView imageGrid;
	private MoreImageAdapter imageAdapter;
	private TextView imageTipText;
	private View bottomContent;
	private ImageView cameraButton;

	private MessageService shareService;

	private String textContent;
	private String textImageUrl;
	private String forumId;

	/**
	 * True when the launching intent carried any extras; selects the forward layout in onCreate
	 * and the forward branch in submitShare.
	 */
	private boolean isForward;

	/**
	 * Decoded thumbnails for the grid, ending in a null entry for the add-image cell, so
	 * bitmaps.size() - 1 is the number of chosen images.
	 */
	private List<Bitmap> bitmaps;

	/**
	 * Paths of the chosen images, in the same order as bitmaps; null until the first pick result
	 * arrives.
	 */
	private List<String> imagePaths;

	private Handler handler;

	private void showImageMenu(String imagePath, final int imagePos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ShareTextActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(imagePath)
				.setItems(new String[] { "查看", "删除" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									List<ImageZoomModel> models = new ArrayList<ImageZoomModel>();
									for (String imagePath : imagePaths) {
										ImageZoomModel model = new ImageZoomModel();
										model.imgUrl = ImageDownloader.Scheme.FILE
												.wrap(imagePath);
										models.add(model);
									}
									Intent intent = new Intent(
											ShareTextActivity.this,
											ImageActivity.class);
									intent.putExtra("images",
											(Serializable) models);
									intent.putExtra("currentIndex", imagePos);
									startActivity(intent);
									break;
								case 1:
									bitmaps.remove(imagePos);
									imagePaths.remove(imagePos);
									if (bitmaps.size() > 1) {
										if (imageAdapter != null) {
											imageAdapter.setBitmaps(bitmaps);
											imageAdapter
													.notifyDataSetChanged();
										}
									} else {
										imageGrid.setVisibility(View.GONE);
										imageTipText.setVisibility(View.VISIBLE);
									}
									break;
								}
							}
						});
		builder.show();
	}

	private void initViews() {
		// init the title bar
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("发表动态");

		favorDescText = (TextView) findViewById(R.id.common_shared_favor_desc);
		favorDescText.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);

		Button shareButton = (Button) findViewById(R.id.btn_right);
		shareButton.setOnClickListener(this);
		shareButton.setText("发送");
		shareButton.setBackgroundColor(Color.TRANSPARENT);
		shareButton.setVisibility(View.VISIBLE);

		favorCheckBox = (CheckBox) findViewById(R.id.common_shared_favor);

		imageGrid = (GridView) findViewById(R.id.gv_more_image);
		imageGrid.setOnItemClickListener(this);
		shareEditText = (EmojiEditText) findViewById(R.id.edit_share_text);
		shareEditText.setOnClickListener(this);

		backButton.setOnClickListener(this);
		onlyShareLayout = findViewById(R.id.layout_only_for_share);
		shareAndFavLayout = findViewById(R.id.layout_share_and_fav);
		shareImageView = (ImageView) findViewById(R.id.iv_image_share);
		shareTextView = (TextView) findViewById(R.id.tv_text_share);

		ImageView emojiButton = (ImageView) findViewById(R.id.iv_select_emoji);
		emojiButton.setOnClickListener(this);

		bottomContent = findViewById(R.id.layout_bottom_content);

		cameraButton = (ImageView) findViewById(R.id.iv_camera);
		cameraButton.setOnClickListener(this);
		imageTipText = (TextView) findViewById(R.id.tv_text_tip);
	}

	private void showEmojiPanel() {
		bottomContent.setVisibility(View.VISIBLE);
		showEmojiFragment();
	}

	/**
	 * The fragment is added once under the tag "emoji" into the bottom area and afterwards only
	 * shown or hidden, so its state survives toggling.
	 */
	private void showEmojiFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (emojiFragment == null) {
			emojiFragment = new SelectEmojiFragment(shareEditText);
			ft.add(R.id.layout_bottom_content, emojiFragment, "emoji");
		} else {
			ft.show(emojiFragment);
		}
		ft.commit();
	}

	private void hideEmojiFragment() {
		// Looked up by the same tag used when it was added, so it is found even if the field is
		// not set.
		emojiFragment = (SelectEmojiFragment) getSupportFragmentManager().findFragmentByTag("emoji");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (emojiFragment != null) {
			ft.hide(emojiFragment);
		}
		ft.commit();
	}

	private void hideEmojiPanel() {
		hideEmojiFragment();
		bottomContent.setVisibility(View.GONE);
	}

	/**
	 * There are three outcomes. A new post with no text and no images is rejected. A new post with
	 * the network available is returned to the caller via result code 11, with "content" and
	 * "imgs" extras, and is not uploaded here. A forward is sent on a background task.
	 */
	private void submitShare() {
		if (!isForward
				&& CommonUtils.isNullOrEmpty(shareEditText.getText().toString()
						.trim()) && CommonUtils.isListEmpty(imagePaths)) {
			showShortToast("请输入文字内容或选择图片！");
		} else if (!isForward) {
			if (CommonUtils.isNetworkConnected(this)) {
				Intent i = new Intent();
				i.putExtra("content", shareEditText.getText().toString().trim());
				i.putExtra("imgs", (Serializable) imagePaths);
				setResult(11, i);
				finish();
			} else {
				showShortToast(getString(R.string.netconnecterror));
			}
		} else {
			showLoading();
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean result = false;
					try {
						shareService.updateFeedStatus(forumId, shareEditText
								.getText().toString().trim(), favorCheckBox
								.isChecked());
						result = true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
						result = false;
					}
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					if (result) {
						showShortToast(isForward ? "扩散成功！" : "发表成功！");
						setResult(11);
						finish();
					} else {
						if (!CommonUtils.isNullOrEmpty(errorMessage)) {
							showShortToast(errorMessage);
						} else {
							showShortToast(getString(R.string.netconnecterror));
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Back first closes an open emoji panel; only when the panel is already closed does it hide
	 * the keyboard and leave.
	 */
	private void handleBack() {
		if (bottomContent.getVisibility() == View.VISIBLE) {
			hideEmojiPanel();
		} else {
			hideKeyboard();
			finish();
		}
	}

	/**
	 * Rebuilds every thumbnail from imagePaths. Files over 200 KB are decoded with inSampleSize 4,
	 * a quarter of the width and height, so a 4000x3000 photo decodes to 1000x750 before being
	 * cropped to a centre square. If a file fails to decode, its path is dropped, bitmaps is reset
	 * to just the placeholder, and the method calls itself to decode the remaining paths again.
	 */
	public void refreshImageGrid() {
		if (CommonUtils.isListEmpty(imagePaths) || imageGrid == null) {
			imageGrid.setVisibility(View.GONE);
			imageTipText.setVisibility(View.VISIBLE);
		} else {
			imageGrid.setVisibility(View.VISIBLE);
			imageTipText.setVisibility(View.GONE);
			bitmaps.clear();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			for (String imagePath : imagePaths) {
				Bitmap bitmap;

				File imageFile = new File(imagePath);

				long fileSize = imageFile.length() / 1024;

				if (fileSize > 200) {
					opts.inSampleSize = 4;
					bitmap = BitmapFactory.decodeFile(imagePath, opts);
				} else {
					bitmap = BitmapFactory.decodeFile(imagePath);
				}
				bitmap = ImageOptions.cropCenterSquare(bitmap);
				if (bitmap == null) {
					showShortToast("所选图片无效！");
					imagePaths.remove(imagePath);
					bitmaps.clear();
					bitmaps.add(null);
					refreshImageGrid();
					return;
				}
				bitmaps.add(bitmap);
			}
			// trailing null stands for the "add image" cell
			bitmaps.add(null);
			if (imageAdapter != null) {
				imageAdapter.setBitmaps(bitmaps);
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, whatever the request code. The chooser's "data" extra is
		// appended to the existing paths, or becomes the list when none were chosen yet.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (!CommonUtils.isListEmpty(imagePaths)) {
				imagePaths.addAll((List<String>) data.getSerializableExtra("data"));
			} else {
				imagePaths = (List<String>) data
						.getSerializableExtra("data");
			}
			refreshImageGrid();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			handleBack();
			break;
		case R.id.btn_right:
			hideKeyboard();
			submitShare();
			break;
		case R.id.iv_select_emoji:
			if (bottomContent.getVisibility() == View.VISIBLE) {
				hideEmojiPanel();
			} else {
				hideKeyboard();
				// The panel is shown 50 ms after the keyboard hide request, not in the same pass.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showEmojiPanel();
					}
				}, 50);
			}
			break;
		case R.id.iv_camera:
			hideKeyboard();
			if (CommonUtils.isSdCardMounted()) {
				Intent i = new Intent(ShareTextActivity.this,
						ChooseImageActivity.class);
				// Remaining slots out of nine: with 3 images, bitmaps has 4 entries, giving 9 - 3
				// = 6.
				i.putExtra("lastLimit", 9 - (bitmaps.size() - 1));
				startActivityForResult(i, 0);
			} else {
				showShortToast("未发现SD卡或SD卡未成功挂载！");
			}
			break;
		case R.id.common_shared_favor_desc:
			favorCheckBox.setChecked(!favorCheckBox.isChecked());
			break;
		case R.id.edit_share_text:
			// The emoji panel is closed 50 ms later, and only when showSoftInput reports that the
			// keyboard was shown.
			if (inputMethodManager.showSoftInput(view,
					InputMethodManager.SHOW_FORCED)) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideEmojiPanel();
					}
				}, 50);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.text_shared);

		shareService = new MessageService(this);
		// Starts with just the add-image placeholder, so the adapter has one cell before any pick.
		bitmaps = new ArrayList<Bitmap>();
		bitmaps.add(null);

		handler = new Handler();

		initViews();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Any extras at all switch to forward mode. The camera button and tip are hidden, the
		// original text is rendered from HTML, and its image, if any, is loaded by URL.
		if (bundle != null) {
			isForward = true;
			imageTipText.setVisibility(View.GONE);
			cameraButton.setVisibility(View.GONE);
			shareAndFavLayout.setVisibility(View.VISIBLE);

			forumId = bundle.getString("fid");
			textImageUrl = bundle.getString("textImg");
			textContent = bundle.getString("textContent");

			onlyShareLayout.setVisibility(View.VISIBLE);
			titleText.setText("扩散");
			imageGrid.setVisibility(View.GONE);
			shareTextView.setText(CommonUtils.isNullOrEmpty(textContent) ? ""
					: Html.fromHtml(textContent));

			favorCheckBox.setVisibility(View.VISIBLE);
			favorDescText.setVisibility(View.VISIBLE);

			if (!CommonUtils.isNullOrEmpty(textImageUrl)) {
				shareImageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(textImageUrl,
						shareImageView, ImageOptions.defaultItemOptions());
			} else {
				shareImageView.setVisibility(View.GONE);
			}
		} else {
			// Compose mode binds the adapter now, but the grid stays hidden until refreshImageGrid
			// finds chosen paths.
			onlyShareLayout.setVisibility(View.GONE);
			imageGrid.setVisibility(View.GONE);

			if (imageAdapter == null) {
				imageAdapter = new MoreImageAdapter(this);
				imageAdapter.setBitmaps(bitmaps);
				imageGrid.setAdapter(imageAdapter);
			} else {
				imageAdapter.setBitmaps(bitmaps);
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Placeholder nulls are skipped, and bitmaps already recycled are left alone.
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The last cell is the placeholder and opens the chooser with the remaining slot count.
		// Any other cell opens the view/delete menu for that image.
		if (position == (bitmaps.size() - 1)) {
			if (CommonUtils.isSdCardMounted()) {
				Intent i = new Intent(ShareTextActivity.this,
						ChooseImageActivity.class);
				i.putExtra("lastLimit", 9 - (bitmaps.size() - 1));
				startActivityForResult(i, 0);
			} else {
				showShortToast("未发现SD卡或SD卡未成功挂载！");
			}
		} else {
			showImageMenu("操作提示", position);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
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
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a child view close the emoji panel, then fall through to default
		// handling.
		if (bottomContent.getVisibility() == View.VISIBLE) {
			hideEmojiPanel();
		}
		return super.onTouchEvent(event);
	}
}
