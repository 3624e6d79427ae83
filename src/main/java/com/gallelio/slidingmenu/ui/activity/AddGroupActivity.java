/*
 * Lets the user create a chat group, or edit one passed in as the "group" extra, by entering a
 * name and description, picking a category and optionally setting a cropped avatar. onCreate
 * decides the mode: a non-null group switches titles and prefills the fields, and the right-hand
 * button then runs updateGroup instead of createGroup. The avatar flow chains two activity
 * results: pickAvatar opens the chooser (0x1003), onActivityResult copies the chosen file into the
 * temp directory and launches the crop (0x1004), and the crop output at cropUri becomes the upload
 * file. Categories are fetched on demand into an overlay grid whose visibility is tracked by
 * categoryPanelShown, which both back paths consult before finishing. Each network call runs in an
 * AsyncTask that reports failures through the inherited errorMessage field.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.FileLogger;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.ui.vo.GroupVO;
import com.gallelio.slidingmenu.ui.vo.LabelSetVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class AddGroupActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private TextView titleView;

	private LinearLayout avatarLayout;

	private ImageView backButton, avatarView;

	private Button rightButton;

	private EditText groupNameInput, groupDescInput;

	private View groupLabelLayout;

	private TextView groupLabelText;

	private View questionTypeLayout;

	private GridView categoryGrid;

	private CategoryAdapter categoryAdapter;

	/**
	 * True while the category overlay is visible; the back button and back key close the overlay
	 * instead of finishing while it is set, and picking a category clears it.
	 */
	private boolean categoryPanelShown;

	private GroupService groupService;

	private List<LabelSetVO> categories;

	private LabelSetVO selectedCategory;

	private List<UserVO> members;

	/**
	 * Null means create mode; assigned only in onCreate from the "group" extra, and its presence
	 * makes the right button call updateGroup.
	 */
	private GroupVO group;

	/**
	 * avatarUri points to the temp copy of the chosen image; cropUri is both the crop's output
	 * target and the file uploaded by create and update; cropConfirmed records that a crop
	 * succeeded so a later cancelled crop does not discard it.
	 */
	private Uri avatarUri = null;
	private Uri cropUri = null;
	private boolean cropConfirmed = false;

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("群组");
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundColor(0);
		rightButton.setText("创建");
		rightButton.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
		avatarView.setOnClickListener(this);
		avatarLayout = (LinearLayout) findViewById(R.id.layout_update_avatar);
		avatarLayout.setOnClickListener(this);
		groupDescInput = (EditText) findViewById(R.id.edit_group_desc);
		groupNameInput = (EditText) findViewById(R.id.edit_update_group_name);
		groupNameInput = (EditText) findViewById(R.id.edit_update_group_name);
		groupDescInput = (EditText) findViewById(R.id.edit_group_desc);
		groupLabelLayout = findViewById(R.id.layout_group_label);
		groupLabelLayout.setOnClickListener(this);
		// Returning true consumes every touch that reaches the overlay itself, so taps on empty
		// parts of the panel do not fall through to the form beneath.
		questionTypeLayout = (LinearLayout) findViewById(R.id.layout_question_type);
		questionTypeLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		groupLabelText = (TextView) findViewById(R.id.tv_group_label_choose);
		categoryGrid = (GridView) findViewById(R.id.gv_question_type);
		categoryGrid.setOnItemClickListener(this);
	}

	/**
	 * Runs only in edit mode. The category label shows the first entry of the group's category
	 * list, cast to CharSequence, and keeps its layout text when that list is empty;
	 * selectedCategory stays null unless the user picks again.
	 */
	private void fillGroupData() {
		if (group != null) {
			titleView.setText("编辑群信息");
			rightButton.setText("保存");
			ImageLoader.getInstance().displayImage(group.getAvatarUrl(), avatarView,
					ImageOptions.defaultItemOptions());
			groupNameInput.setText(group.getGroupName());
			if (!CommonUtils.isListEmpty(group.getCategory())) {
				groupLabelText.setText((CharSequence) group.getCategory().get(0));
			}
			groupDescInput.setText(group.getDescription());
		}
	}

	/**
	 * The image argument is null unless a crop output URI exists, and selectedCategory is passed
	 * as it stands, so it may be null in edit mode.
	 */
	private void updateGroup() {
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				File image = null;
				try {
					if (cropUri != null) {
						image = new File(cropUri.getPath());
					}
					groupService.updateGroupInfo(group.getId(), groupNameInput
							.getText().toString().trim(), image,
							groupDescInput.getText().toString().trim(),
							selectedCategory);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					showShortToast("修改成功");
					finish();
				} else {
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showShortToast(errorMessage);
						errorMessage = null;
					} else {
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}

	private void createGroup() {
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {

			// Assigned only on success, and onPostExecute reads it only when result is true.
			private GroupVO createdGroup;

			@Override
			protected Boolean doInBackground(Void... params) {
				File image = null;
				try {
					if (cropUri != null) {
						image = new File(cropUri.getPath());
					}
					createdGroup = groupService.createGroup(groupNameInput
							.getText().toString().trim(), image,
							groupDescInput.getText().toString().trim(),
							members, selectedCategory);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					showShortToast("创建成功");
					// The chat screen receives the new group's gid, id and name; finishing
					// afterwards means back from the chat does not return to this form.
					Intent intent = new Intent(
							AddGroupActivity.this,
							ChatActivity.class);
					intent.putExtra("gid", createdGroup.getGid());
					intent.putExtra("groupId", createdGroup.getId());
					intent.putExtra("groupName", createdGroup.getGroupName());
					startActivity(intent);
					finish();
				} else {
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showShortToast(errorMessage);
						errorMessage = null;
					} else {
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}

	/**
	 * Fetches the list on every tap of the label row; the overlay is already visible by then, and
	 * the grid fills only when the fetch succeeds.
	 */
	private void loadCategories() {
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					categories = groupService.getCategories();
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					showCategories();
				} else {
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showShortToast(errorMessage);
						errorMessage = null;
					} else {
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}

	/**
	 * Builds the adapter on the first load; later loads swap in the new list and notify the grid.
	 */
	private void showCategories() {
		if (categoryAdapter == null) {
			categoryAdapter = new CategoryAdapter();
			categoryAdapter.setCategories(categories);
			categoryGrid.setAdapter(categoryAdapter);
		} else {
			categoryAdapter.setCategories(categories);
			categoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * EXTRA_OUTPUT reads the cropUri field, so callers must set cropUri first. The aspect is fixed
	 * at 1:1 with an x by y output, which is 400 by 400 from onActivityResult, and return-data
	 * false means the result is read from the file, not the intent.
	 */
	public void cropImage(Uri uri, int x, int y, int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", x);
		intent.putExtra("outputY", y);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, code);
	}

	/**
	 * The chooser is limited to one image, and its result comes back under 0x1003.
	 */
	public void pickAvatar() {
		if (CommonUtils.isSdCardMounted()) {
			Intent intent = new Intent(this, ChooseImageActivity.class);
			intent.putExtra("lastLimit", 1);
			intent.putExtra("userHead", true);
			startActivityForResult(intent, 0x1003);
		} else {
			showShortToast("未发现SD卡或SD卡未成功挂载！");
		}
	}

	/**
	 * 0x1003 is the image chooser and 0x1004 is the crop. Any non-OK result keeps the previous
	 * avatar; cancelling the crop keeps cropUri only if an earlier crop was confirmed.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK) {
			// Only a cancelled crop can clear cropUri, and only when no earlier crop was
			// confirmed; a cancelled chooser leaves all avatar state alone.
			if (requestCode == 0x1004 && !cropConfirmed)
				cropUri = null;
			return;
		}

		switch (requestCode) {
		case 0x1003:
			if (intent != null) {
				List<?> fileNames = (List<?>) intent
						.getSerializableExtra("data");
				if (!CommonUtils.isListEmpty(fileNames)) {
					FileInputStream fis = null;
					FileOutputStream fos = null;
					try {
						// Only the first returned path is used, which matches the lastLimit of 1
						// set in pickAvatar.
						File file = new File((String) fileNames.get(0));
						fis = new FileInputStream(file);// 将文件读取到输入流
						String IMAGE_DIR = BonConstants.TEMP_DIR;
						File dir = new File(IMAGE_DIR);
						if (!dir.exists()) {
							dir.mkdirs();// 创建照片的存储目录
						}
						// The copy gets a millisecond timestamp name, so repeated picks do not
						// overwrite each other, while the crop output below has a fixed name and
						// each new crop replaces the last.
						File imgFile = new File(dir,
								System.currentTimeMillis() + ".jpg");
						if (!imgFile.exists()) {
							imgFile.createNewFile();
						}
						fos = new FileOutputStream(imgFile);
						byte[] buffer = new byte[10 * 1024];
						int index = 0;
						// Copies in 10 KB chunks until read returns -1 at end of stream, writing
						// only the bytes actually read.
						while ((index = fis.read(buffer)) != -1) {
							fos.write(buffer, 0, index); // 将文件写出到自己的存储空间
						}
						fos.flush();
						fos.close();
						fis.close();
						avatarUri = Uri.fromFile(imgFile);
						cropUri = Uri.fromFile(new File(IMAGE_DIR,
								"avatar_crop.jpg"));
						cropImage(avatarUri, 400, 400, 0x1004);
					} catch (Exception e1) {
						e1.printStackTrace();
						showShortToast("图片读取失败！");
					} finally {
						FileLogger.close(fis);
						FileLogger.close(fos);
					}
				}
			}
			break;

		case 0x1004:
			// The preview and cropConfirmed change only when the output file is really there;
			// otherwise the previous avatar image stays.
			if (resultCode == RESULT_OK && cropUri != null) {
				File file = new File(cropUri.getPath());
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(cropUri.getPath());
					avatarView.setImageBitmap(bitmap);
					cropConfirmed = true;
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// back
			if (categoryPanelShown) {
				categoryPanelShown = false;
				questionTypeLayout.setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		case R.id.iv_user_avatar:
		case R.id.layout_update_avatar:
			// 头像
			pickAvatar();
			break;
		case R.id.btn_right:
			// Name and description are checked first, then the category label text. In edit mode a
			// prefilled label passes this check even when selectedCategory is still null.
			if (CommonUtils.isNullOrEmpty(groupNameInput.getText().toString()
					.trim())
					|| CommonUtils.isNullOrEmpty(groupDescInput.getText()
							.toString().trim())) {
				showShortToast("请输入群信息!");
				return;
			}
			if (CommonUtils.isNullOrEmpty(groupLabelText.getText().toString()
					.trim())) {
				showShortToast("请选择群分类!");
				return;
			}
			if (group != null) {
				// 修改群信息
				updateGroup();
				return;
			}
			// 创建群
			createGroup();
			break;
		case R.id.layout_group_label:
			// 分类标签
			loadCategories();
			categoryPanelShown = true;
			hideKeyboard();
			questionTypeLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_group_main);
		groupService = new GroupService(this);
		// Members are used only by createGroup and are null when the extra is absent.
		members = (List<UserVO>) getIntent().getSerializableExtra("list");
		Object o = getIntent().getSerializableExtra("group");
		// initViews must run before fillGroupData, which writes into the views it assigns.
		initViews();
		if (o != null) {
			group = (GroupVO) o;
			fillGroupData();
		}
	}

	/**
	 * Copies the three label levels into a fresh LabelSetVO rather than keeping the list element,
	 * then shows only the secondary level as the chosen label.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LabelSetVO vo = categories.get(position);
		if (vo != null) {
			selectedCategory = new LabelSetVO();
			selectedCategory.setSecondary(vo.getSecondary());
			selectedCategory.setPrimary(vo.getPrimary());
			selectedCategory.setTertiary(vo.getTertiary());
			categoryPanelShown = false;
			questionTypeLayout.setVisibility(View.GONE);
			groupLabelText.setText(selectedCategory.getSecondary());
		}
	}

	class CategoryAdapter extends BaseAdapter {
		private List<LabelSetVO> categories;

		public void setCategories(List<LabelSetVO> categories) {
			this.categories = categories;
		}

		@Override
		public int getCount() {
			// A null or empty list yields zero cells, so the grid can be attached before any data
			// arrives.
			return CommonUtils.isListEmpty(categories) ? 0 : categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One holder field is reused across calls; each call either creates a holder for a new
		 * cell or reads it back from the recycled view's tag.
		 */
		ViewHolder viewHolder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(AddGroupActivity.this)
						.inflate(R.layout.all_question_type_item, null);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.tv_ques_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			LabelSetVO vo = categories.get(position);
			// Cells display only the secondary level, matching the text onItemClick puts in the
			// label.
			viewHolder.nameText.setText(vo.getSecondary());
			viewHolder.nameText.setTag(position);
			viewHolder.nameText.setBackgroundResource(R.drawable.choose_ques_bg);
			return convertView;
		}
	}

	class ViewHolder {
		TextView nameText;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the iv_back branch of onClick: the first back press closes the overlay, the next
		// one finishes, and the key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (categoryPanelShown) {
				categoryPanelShown = false;
				questionTypeLayout.setVisibility(View.GONE);
			} else {
				finish();
			}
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

}
