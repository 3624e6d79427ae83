/*
 * Composes a question from text with emoji, up to nine picked images, one category and invited
 * users, then returns it to the caller as a SendQuestionVO under result code 8225. While
 * composing, invited users live in the application-wide display list, which ends with an empty
 * UserVO placeholder shown as the "invite more" cell. restoreInvitors copies the real entries to
 * the pending list before the invite screen opens, and publishQuestion strips the placeholder
 * before sending. Images are held in two parallel lists: imagePaths, and bitmaps with one extra
 * trailing null shown as the "add image" cell. The category, invite and image-chooser screens all
 * report back through onActivityResult, which dispatches on the result code.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.adapter.InviteAvatarAdapter;
import com.gallelio.slidingmenu.ui.adapter.MoreImageAdapter;
import com.gallelio.slidingmenu.ui.component.EmojiEditText;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.gallelio.slidingmenu.ui.fragment.SelectEmojiFragment;
import com.gallelio.slidingmenu.ui.vo.QuestionCategoryVO;
import com.gallelio.slidingmenu.ui.vo.SendQuestionVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @desc 发布问题的页面
 */
public class SendQuestionActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    private ImageView backButton;
    private TextView titleView;
    /**
     * Posts emoji-panel show and hide calls with a 50 ms delay, so they run after the keyboard has
     * been shown or hidden.
     */
    private Handler handler;
    private EmojiEditText contentEdit;
    private View bottomContent;
    private SelectEmojiFragment emojiFragment;

    private GridView inviteGrid;
    private InviteAvatarAdapter inviteAdapter;

    private TextView chooseQuestionText;// 问题类型
    private RelativeLayout questionLayout;

    private RelativeLayout inviteLayout;
    private TextView invitePeopleNum;// 已邀请几人
    private View noPeopleTip;

    private ImageView cameraIcon;// 照相按钮
    /**
     * Paths of the chosen images, in the same order as the non-null entries of bitmaps; null until
     * the first image result arrives.
     */
    private List<String> imagePaths;

    private GridView moreImageGrid;
    private MoreImageAdapter imageAdapter;
    /**
     * Thumbnails for the image grid, plus a trailing null the adapter shows as the add cell.
     * onCreate seeds it with that null alone, so size() - 1 is always the number of images.
     */
    private List<Bitmap> bitmaps;

    /**
     * Holds at most one category, set from the category screen; publishing and inviting are
     * refused while it is empty.
     */
    private List<QuestionCategoryVO> questionCategories;// 问题的分类类型

    private void showImageOptions(String title, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        // Item 0 ("view") opens ImageActivity at the tapped image. Item 1 ("delete") removes the
        // image at the same index from both lists, keeping them aligned.
        builder.setTitle(title).setItems(new String[]{"查看", "删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ArrayList<ImageZoomModel> images = new ArrayList<ImageZoomModel>();
                        for (String imageUr : imagePaths) {
                            ImageZoomModel model = new ImageZoomModel();
                            // Each local path is wrapped as a file URI for the image viewer.
                            model.imgUrl = ImageDownloader.Scheme.FILE.wrap(imageUr);
                            images.add(model);
                        }
                        Intent intent = new Intent(SendQuestionActivity.this, ImageActivity.class);
                        intent.putExtra("images", images);
                        intent.putExtra("currentIndex", position);
                        startActivity(intent);
                        break;
                    case 1:
                        bitmaps.remove(position);
                        imagePaths.remove(position);
                        // A size of 1 means only the add-cell null is left, so the grid is hidden.
                        // Example: two images plus the null make 3; deleting one leaves 2 and
                        // refreshes the adapter, and deleting the other leaves 1 and hides the
                        // grid.
                        if (bitmaps.size() > 1) {
                            if (imageAdapter != null) {
                                imageAdapter.setBitmaps(bitmaps);
                                imageAdapter.notifyDataSetChanged();
                            }
                        } else {
                            moreImageGrid.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * 在发布问题邀请好友前,向displayList中插入一个空对象占位,以作为邀请更多好友的按钮
     */
    private void addInvitorPlaceholder() {
        // Added once in onCreate. The empty UserVO has no user id, which is how onItemClick
        // recognises the invite cell.
        GallelioApplication.getInstance().getDisplayUsers().add(new UserVO());
    }

    /**
     * 将displayList中有效的对象还原到pendingList中
     */
    private void restoreInvitors() {
        List<UserVO> users = GallelioApplication.getInstance().getDisplayUsers();
        // The loop stops before the last entry, skipping the placeholder; with only the
        // placeholder present nothing is copied.
        for (int index = 0; index < users.size() - 1; index++) {
            GallelioApplication.getInstance().getPendingUsers().add(users.get(index));
        }
    }

    private void initViews() {
        View rootView = findViewById(R.id.root_view);
        rootView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("发布问题");

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        contentEdit = (EmojiEditText) findViewById(R.id.edit_share_question);
        contentEdit.setOnClickListener(this);

        ImageView selectEmoji = (ImageView) findViewById(R.id.iv_select_emoji);
        selectEmoji.setOnClickListener(this);

        bottomContent = findViewById(R.id.layout_bottom_content);

        // 加载邀请好友列表
        inviteGrid = (GridView) findViewById(R.id.gv_invite_people);
        inviteGrid.setOnItemClickListener(this);
        // Must run after inviteGrid is found; the adapter is given the shared display list itself.
        refreshInviteGrid();

        invitePeopleNum = (TextView) findViewById(R.id.tv_invite_people_num);

        questionLayout = (RelativeLayout) findViewById(R.id.layout_choose_question);
        questionLayout.setOnClickListener(this);

        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);
        btn_right.setText("发布");
        btn_right.setBackgroundColor(0);
        btn_right.setVisibility(View.VISIBLE);

        inviteLayout = (RelativeLayout) findViewById(R.id.layout_invite);
        inviteLayout.setOnClickListener(this);

        chooseQuestionText = (TextView) findViewById(R.id.tv_choose_question);

        cameraIcon = (ImageView) findViewById(R.id.iv_camera);
        cameraIcon.setOnClickListener(this);
        noPeopleTip = findViewById(R.id.layout_no_people_tip);

        moreImageGrid = (GridView) findViewById(R.id.gv_more_image);
        moreImageGrid.setOnItemClickListener(this);
        // Relies on bitmaps already existing, which onCreate ensures by creating it before
        // initViews.
        if (imageAdapter == null) {
            imageAdapter = new MoreImageAdapter(this);
            imageAdapter.setBitmaps(bitmaps);
            moreImageGrid.setAdapter(imageAdapter);
        } else {
            imageAdapter.setBitmaps(bitmaps);
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void refreshInviteGrid() {
        // A new adapter is built on each call, so the grid shows whatever the shared list holds
        // now.
        inviteAdapter = new InviteAvatarAdapter(this);
        inviteAdapter.setUsers(GallelioApplication.getInstance().getDisplayUsers());
        inviteGrid.setAdapter(inviteAdapter);
    }

    private void showEmojiPanel() {
        bottomContent.setVisibility(View.VISIBLE);
        showEmojiFragment();
    }

    private void showEmojiFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (emojiFragment == null) {
            // Created once and added to the bottom container under the tag "emoji"; later calls
            // only show it again.
            emojiFragment = new SelectEmojiFragment(contentEdit);
            transaction.add(R.id.layout_bottom_content, emojiFragment, "emoji");
        } else {
            transaction.show(emojiFragment);
        }
        transaction.commit();
    }

    private void hideEmojiFragment() {
        // Re-reads the fragment by its tag; if none was added yet, an empty transaction is still
        // committed.
        emojiFragment = (SelectEmojiFragment) getSupportFragmentManager().findFragmentByTag("emoji");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (emojiFragment != null) {
            transaction.hide(emojiFragment);
        }
        transaction.commit();
    }

    private void hideEmojiPanel() {
        hideEmojiFragment();
        bottomContent.setVisibility(View.GONE);
    }

    private void handleBack() {
        // Back first closes an open emoji panel. Only a second back leaves the screen, and leaving
        // clears the shared display list, placeholder included.
        if (bottomContent.getVisibility() == View.VISIBLE) {
            hideEmojiPanel();
        } else {
            hideKeyboard();
            GallelioApplication.getInstance().getDisplayUsers().clear();
            finish();
        }
    }

    private void publishQuestion() {
        final SendQuestionVO question = new SendQuestionVO();
        question.setCategories(questionCategories);
        question.setImgs(imagePaths);
        question.setQuestionContent(contentEdit.getText().toString().trim());

        // The placeholder is removed from the shared list itself, so afterwards it holds only real
        // invitees; an empty list is left as it is.
        List<UserVO> users = GallelioApplication.getInstance().getDisplayUsers();
        if (!CommonUtils.isListEmpty(users) && users.size() > 0) {
            users.remove(users.size() - 1);
        }
        question.setInvitor(users);
        // With no real invitees the user is asked first: confirming reopens the invite screen, and
        // declining publishes anyway.
        if (CommonUtils.isListEmpty(users)) {
            showCustomConfirmDialog("消息提示",
                    "您还没有邀请人来回答问题。邀请别人回答有助于你及时、准确的获得权威解答！",
                    "去邀请", "不需要", new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            restoreInvitors();
                            Intent intent = new Intent(SendQuestionActivity.this, InviteAnswerActivity.class);
                            intent.putExtra("questionCategory", (Serializable) questionCategories);
                            startActivityForResult(intent, 0);
                        }
                    }, new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            intent.putExtra("content", question);
                            // The caller receives the question under "content" with result code
                            // 8225.
                            setResult(8225, intent);
                            finish();
                        }
                    });
        } else {
            Intent intent = new Intent();
            intent.putExtra("content", question);
            setResult(8225, intent);
            finish();
        }
    }

    public void loadImages() {
        if (!CommonUtils.isListEmpty(imagePaths) && moreImageGrid != null) {
            moreImageGrid.setVisibility(View.VISIBLE);
            // Rebuilt from scratch on each call, so every path, old and new, is decoded again.
            bitmaps.clear();
            Options options = new Options();
            // Files over 200 KB are decoded at a quarter of the width and height (1/16 of the
            // pixels), others at full size. The size uses integer division: 204800 bytes gives 200
            // and is decoded in full, while 205824 bytes gives 201 and is sampled.
            options.inSampleSize = 4;
            for (Iterator<String> pathIterator = imagePaths.iterator(); pathIterator.hasNext(); ) {
                String imagePath = pathIterator.next();
                File file = new File(imagePath);
                Bitmap bitmap = null;
                if (file.length() / 1024 > 200) {
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                } else {
                    bitmap = BitmapFactory.decodeFile(imagePath);
                }
                // Thumbnails are cropped to a centred square for the grid.
                bitmap = ImageOptions.cropCenterSquare(bitmap);
                // A path that yields no bitmap is dropped from imagePaths and a toast is shown.
                if (bitmap == null) {
                    showShortToast("所选图片无效！");
                    pathIterator.remove();
                    continue;
                }
                bitmaps.add(bitmap);
            }
            // The trailing null is added back as the add-image cell after the real thumbnails.
            bitmaps.add(null);
            if (imageAdapter != null) {
                imageAdapter.setBitmaps(bitmaps);
                imageAdapter.notifyDataSetChanged();
            }
        } else {
            moreImageGrid.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child screen is started with request code 0, so the result code alone tells which
        // screen answered.
        switch (resultCode) {
            // The chosen category replaces any earlier one, so the list never holds more than one.
            case 8196:
                QuestionCategoryVO category = (QuestionCategoryVO) data.getSerializableExtra("questionType");
                if (category != null) {
                    questionCategories = new ArrayList<QuestionCategoryVO>();
                    questionCategories.add(category);
                    chooseQuestionText.setText(category.getName());
                }
                break;
            case 8225:
                // The counts assume the list still ends with the placeholder: a size of 1 means no
                // one is invited, and a size of 4 shows 3 invited.
                List<UserVO> sendUsers = GallelioApplication.getInstance().getDisplayUsers();
                if (sendUsers.size() == 1) {
                    inviteGrid.setVisibility(View.GONE);
                    noPeopleTip.setVisibility(View.VISIBLE);
                    invitePeopleNum.setText("发出邀请");
                } else {
                    inviteGrid.setVisibility(View.VISIBLE);
                    noPeopleTip.setVisibility(View.GONE);
                    invitePeopleNum.setText("已邀请" + (sendUsers.size() - 1) + "人");
                }
                refreshInviteGrid();
                break;
            // Image-chooser paths arrive under "data" and are appended to any existing ones, then
            // every image is reloaded.
            case Activity.RESULT_OK:
                if (CommonUtils.isListEmpty(imagePaths)) {
                    imagePaths = (List<String>) data.getSerializableExtra("data");
                } else {
                    List<String> moreImagePaths = (List<String>) data.getSerializableExtra("data");
                    imagePaths.addAll(moreImagePaths);
                }
                loadImages();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.btn_right:// 发布按钮
                // Publishing needs a category and non-blank text, checked in that order; each
                // failure shows a toast and keeps the screen open.
                if (CommonUtils.isListEmpty(questionCategories)) {
                    showShortToast("请选择问题类型!");
                    break;
                }
                if (CommonUtils.isNullOrEmpty(contentEdit.getText().toString().trim())) {
                    showShortToast("请输入您要发布的内容!");
                    break;
                }
                hideKeyboard();
                publishQuestion();
                break;
            case R.id.root_view:
                if (bottomContent.getVisibility() == View.VISIBLE) {
                    hideEmojiPanel();
                } else {
                    hideKeyboard();
                }
                break;
            case R.id.edit_share_question:
                // The emoji panel is hidden 50 ms later, but only when showSoftInput reports
                // success.
                if (inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED)) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            hideEmojiPanel();
                        }
                    }, 50);
                }
                break;
            case R.id.iv_select_emoji:// 表情按钮
                // Toggles the panel: an open panel is hidden, otherwise the keyboard is closed and
                // the panel shown 50 ms later.
                if (bottomContent.getVisibility() == View.VISIBLE) {
                    hideEmojiPanel();
                } else {
                    hideKeyboard();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showEmojiPanel();
                        }
                    }, 50);
                }
                break;
            case R.id.layout_choose_question:// 选择类型按钮
                hideKeyboard();
                Intent intent = new Intent(this, QuestionTypeActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.layout_invite:// 选择邀请人
                // Inviting needs a category because the category is passed to the invite screen.
                if (CommonUtils.isListEmpty(questionCategories)) {
                    showShortToast("请选择问题类型!");
                } else {
                    hideKeyboard();
                    restoreInvitors();
                    Intent intentInvite = new Intent(this, InviteAnswerActivity.class);
                    intentInvite.putExtra("questionCategory", (Serializable) questionCategories);
                    startActivityForResult(intentInvite, 0);
                }
                break;
            case R.id.iv_camera:// 拍照按钮
                hideKeyboard();
                if (CommonUtils.isSdCardMounted()) {
                    Intent intent1 = new Intent(this, ChooseImageActivity.class);
                    // The number of images the chooser may still add, out of nine. Example: 3
                    // images make bitmaps size 4, so lastLimit is 9 - 3 = 6.
                    int lastLimit = 9 - (bitmaps.size() - 1);
                    intent1.putExtra("lastLimit", lastLimit);
                    startActivityForResult(intent1, 0);
                } else {
                    showShortToast("未发现SD卡或SD卡未成功挂载！");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_question);
        handler = new Handler();
        // The order matters. The placeholder goes in before initViews binds the invite grid to the
        // shared list, and bitmaps gets its add-cell null before initViews hands it to the image
        // adapter.
        addInvitorPlaceholder();
        bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(null);
        initViews();

        ConfigInfoPrefs prefs = ConfigInfoPrefs.getInstance(this);
        // The question guide opens on top of this screen while prefs report it as not yet shown.
        if (!prefs.isGuideShown(GuideActivity.GuidePosition.QUESTION)) {
            Intent intent = new Intent(this, GuideActivity.class);
            intent.putExtra("guidePosition", GuideActivity.GuidePosition.QUESTION.ordinal());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gv_invite_people:
                // Only the entry without a user id, the placeholder cell, reacts; tapping a real
                // invitee does nothing.
                UserVO user = GallelioApplication.getInstance().getDisplayUsers().get(position);
                if (CommonUtils.isNullOrEmpty(user.getUserId())) {
                    if (CommonUtils.isListEmpty(questionCategories)) {
                        showShortToast("请选择问题类型!");
                    } else {
                        restoreInvitors();
                        Intent intent = new Intent(this, InviteAnswerActivity.class);
                        intent.putExtra("questionCategory", (Serializable) questionCategories);
                        startActivityForResult(intent, 0);
                    }
                }
                break;
            case R.id.gv_more_image:
                // The last position is the add-image null cell; any other position is an existing
                // image.
                if (position == bitmaps.size() - 1) {
                    // 添加图片
                    if (CommonUtils.isSdCardMounted()) {
                        Intent intent = new Intent(this, ChooseImageActivity.class);
                        int lastLimit = 9 - (bitmaps.size() - 1);
                        intent.putExtra("lastLimit", lastLimit);
                        startActivityForResult(intent, 0);
                    } else {
                        showShortToast("未发现SD卡或SD卡未成功挂载！");
                    }
                } else {
                    // 查看或者删除图片
                    showImageOptions("操作提示", position);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Routing back through handleBack makes the key close an open emoji panel before it leaves
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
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
