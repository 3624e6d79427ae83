/*
 * Collects the text and up to nine picked images for a follow-up question, then returns them to
 * the calling screen. The imagePaths and bitmaps lists are kept index-aligned. bitmaps always ends
 * with one null entry that the grid shows as the add-image cell. Picking runs ChooseImageActivity
 * for a result. onActivityResult merges the returned paths, and loadImages rebuilds the thumbnails
 * from them. The emoji button toggles a panel hosted in bottomLayout, and the visibility of that
 * layout is the only record of whether the panel is open.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.ui.adapter.MoreImageAdapter;
import com.gallelio.slidingmenu.ui.component.EmojiEditText;
import com.gallelio.slidingmenu.ui.fragment.SelectEmojiFragment;
import com.gallelio.slidingmenu.ui.vo.SendQuestionVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 追加提问
 */
public class SendQuestionPlusActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private EmojiEditText contentEdit;
    private ImageView backView;
    private TextView titleView;
    private GridView imageGrid;
    private ImageView cameraView;

    /**
     * Picked file paths in grid order. This stays null until the first pick result, and entry i
     * matches bitmaps entry i.
     */
    private List<String> imagePaths;
    /**
     * Decoded square thumbnails followed by one null placeholder, so size() - 1 is the number of
     * images and the last index is the add cell.
     */
    private List<Bitmap> bitmaps;
    private MoreImageAdapter imageAdapter;
    private View bottomLayout;
    private SelectEmojiFragment emojiFragment;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.send_question_plus_main);
        bitmaps = new ArrayList<>();
        // Seeds the placeholder so the grid shows only the add cell before anything is picked.
        bitmaps.add(null);
        handler = new Handler();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("追加提问");
        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        contentEdit = (EmojiEditText) findViewById(R.id.edit_share_question);
        contentEdit.setOnClickListener(this);
        ImageView emojiView = (ImageView) findViewById(R.id.iv_select_emoji);
        emojiView.setOnClickListener(this);
        bottomLayout = findViewById(R.id.layout_bottom_content);

        cameraView = (ImageView) findViewById(R.id.iv_camera);
        cameraView.setOnClickListener(this);
        Button submitButton = (Button) findViewById(R.id.btn_right);
        submitButton.setOnClickListener(this);
        submitButton.setText("发布");
        submitButton.setBackgroundColor(Color.TRANSPARENT);
        submitButton.setVisibility(View.VISIBLE);

        imageGrid = (GridView) findViewById(R.id.gv_more_image);
        imageGrid.setOnItemClickListener(this);

        // On first setup a new adapter is bound to the shared bitmaps list. Otherwise the existing
        // adapter is pointed at the list and refreshed.
        if (imageAdapter == null) {
            imageAdapter = new MoreImageAdapter(this);
            imageAdapter.setBitmaps(bitmaps);
            imageGrid.setAdapter(imageAdapter);
        } else {
            imageAdapter.setBitmaps(bitmaps);
            imageAdapter.notifyDataSetChanged();
        }
    }

    // 提交新的提问
    private void submitQuestion() {
        SendQuestionVO ques = new SendQuestionVO();
        // imagePaths is still null if no image was ever picked, so the value object can carry null
        // images.
        ques.setImgs(imagePaths);
        ques.setQuestionContent(contentEdit.getText().toString().trim());

        Intent data = new Intent();
        data.putExtra("content", ques);
        // The question is passed back as a serializable extra under "content" with result code
        // 8227.
        setResult(8227, data);
        finish();
    }

    /**
     * Rebuilds bitmaps from imagePaths in order and removes paths that fail to load from both
     * lists. For example, three paths with one undecodable file leave two paths and three bitmaps,
     * the last being the placeholder.
     */
    public void loadImages() {
        if (CommonUtils.isListEmpty(imagePaths) || imageGrid == null) {
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
            // This also drops the old placeholder, which is appended again after the loop.
            bitmaps.clear();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height, which is 1/16 of
            // the pixels.
            opt.inSampleSize = 4;

            for (Iterator<String> it = imagePaths.iterator(); it.hasNext(); ) {
                String path = it.next();
                File file = new File(path);
                Bitmap bitmap;
                // images over 200 KB are decoded downsampled
                if (file.length() / 1024 > 200) {
                    bitmap = BitmapFactory.decodeFile(path, opt);
                } else
                    bitmap = BitmapFactory.decodeFile(path);
                bitmap = ImageOptions.cropCenterSquare(bitmap);
                // A null here, from the decode or from the crop, counts as an invalid image.
                if (bitmap == null) {
                    showShortToast("所选图片无效！");
                    // The path is removed through the iterator so imagePaths keeps the same length
                    // and order as the bitmaps added.
                    it.remove();
                    continue;
                }
                bitmaps.add(bitmap);
            }
            bitmaps.add(null);
            if(imageAdapter!=null){
                imageAdapter.setBitmaps(bitmaps);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by result code, not request code, so any RESULT_OK result is read
        // as a path list under "data".
        switch (resultCode) {
            case RESULT_OK:
                // New picks are appended to the earlier selection. The first pick adopts the
                // returned list itself.
                if(!CommonUtils.isListEmpty(imagePaths))
                    imagePaths.addAll((List<String>) data.getSerializableExtra("data"));
                else
                    imagePaths = (List<String>) data.getSerializableExtra("data");

                loadImages();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.iv_camera:
                hideKeyboard();
                if(CommonUtils.isSdCardMounted()){
                    Intent intent = new Intent(this, ChooseImageActivity.class);
                    // The limit is the number of free slots. With 3 images, bitmaps has size 4, so
                    // lastLimit is 9 - 3 = 6.
                    intent.putExtra("lastLimit", (9 - (bitmaps.size() - 1)));
                    startActivityForResult(intent, 0);
                }else{
                    showShortToast("未发现SD卡或SD卡未成功挂载！");
                }
                break;
            case R.id.iv_select_emoji:
                // The emoji button toggles the panel. It hides the keyboard first and shows the
                // panel from a task posted 50 ms later.
                if(bottomLayout.getVisibility()==View.VISIBLE){
                    hideEmojiPanel();
                }else{
                    hideKeyboard();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showEmojiDelayed();
                        }
                    },50);
                }
                break;
            case R.id.edit_share_question:
                // The emoji panel is hidden, 50 ms later, only when the soft keyboard request
                // reports success.
                if(inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED)){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideEmojiPanel();
                        }
                    },50);
                }
                break;
            case R.id.btn_right:
                // Only the trimmed text is required; a question may have no images.
                if(CommonUtils.isNullOrEmpty(contentEdit.getText().toString().trim())){
                    showShortToast("请输入您要发布的内容!");
                }else{
                    hideKeyboard();
                    submitQuestion();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back closes an open emoji panel first, and only a press with the panel closed leaves the
     * screen.
     */
    private void handleBack() {
        if(bottomLayout.getVisibility()==View.VISIBLE){
            hideEmojiPanel();
        }else{
            hideKeyboard();
            finish();
        }
    }

    private void hideEmojiPanel() {
        hideEmojiFragment();
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * The fragment is created once and added under the tag "emoji". Later calls only show it
     * again.
     */
    private void showEmojiPanel() {
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (emojiFragment == null) {
            emojiFragment = new SelectEmojiFragment(contentEdit);
            ft.add(R.id.layout_bottom_content, emojiFragment, "emoji");
        } else {
            ft.show(emojiFragment);
        }
        ft.commit();
    }

    private void showEmojiDelayed() {
        bottomLayout.setVisibility(View.VISIBLE);
        showEmojiPanel();
    }

    private void hideEmojiFragment() {
        // The field is refreshed by tag lookup. If no fragment is found, the field becomes null
        // and the next showEmojiPanel adds a new one.
        emojiFragment = (SelectEmojiFragment) getSupportFragmentManager()
                .findFragmentByTag("emoji");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (emojiFragment != null) {
            ft.hide(emojiFragment);
        }
        ft.commit();
    }

    /**
     * position indexes both imagePaths and bitmaps, because the placeholder is last and never
     * reaches this menu.
     */
    private void showImageMenu(String title, final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title).setItems(new String[]{"查看", "删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0: // 查看
                        ArrayList<ImageZoomModel> imgs = new ArrayList<ImageZoomModel>();
                        for (String imgUrl:imagePaths){
                            ImageZoomModel img = new ImageZoomModel();
                            // Local paths are wrapped in the image loader's file scheme before
                            // going to the viewer.
                            img.imgUrl = ImageDownloader.Scheme.FILE.wrap(imgUrl);
                            imgs.add(img);
                        }
                        Intent intent = new Intent(SendQuestionPlusActivity.this, ImageActivity.class);
                        intent.putExtra("images", imgs);
                        intent.putExtra("currentIndex", position);
                        startActivity(intent);

                        break;
                    case 1: // 删除
                        // Both lists shrink together so they stay aligned, and the trailing
                        // placeholder remains.
                        bitmaps.remove(position);
                        imagePaths.remove(position);

                        // When only the placeholder is left (size 1), the grid is hidden instead
                        // of refreshed.
                        if (bitmaps.size() > 1) {
                            if(imageAdapter!=null){
                                imageAdapter.setBitmaps(bitmaps);
                                imageAdapter.notifyDataSetChanged();
                            }
                        } else{
                            imageGrid.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last cell is the placeholder, so tapping it opens the picker with the same slot
        // limit as the camera button.
        if(position==bitmaps.size()-1){
            if(CommonUtils.isSdCardMounted()){
                Intent intent = new Intent(this, ChooseImageActivity.class);
                intent.putExtra("lastLimit", (9 - (bitmaps.size() - 1)));
                startActivityForResult(intent, 0);
            }else{
                showShortToast("未发现SD卡或SD卡未成功挂载！");
            }
        }else{
            showImageMenu("操作提示", position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu statistics page tracking, paired with the call in onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
