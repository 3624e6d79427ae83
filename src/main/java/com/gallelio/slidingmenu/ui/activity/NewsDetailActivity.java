/*
 * Shows one news item as a two-page ViewPager, with the article on page 0 and its comments on page
 * 1, plus a pop-up menu for forwarding, sharing, collecting and font size. onCreate creates the
 * services, takes the item from the application (or else the "newsModel" intent extra), wires the
 * views and calls loadData. loadData fetches the detail and comments on a background task, then
 * either runs bindNewsDetail and setupViewPager or falls back to showError or deleteNews. The
 * newsDetail and comments fields are written by background tasks and read by UI callbacks, and
 * currentPage decides what the write-comment label shows. Results from the comment input screen
 * return through onActivityResult, which updates the count and reloads the comments.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.service.CommentService;
import com.gallelio.slidingmenu.service.NewsService;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.adapter.FragmentListAdapter;
import com.gallelio.slidingmenu.ui.component.FavorManager;
import com.gallelio.slidingmenu.ui.component.FontSelectDialog;
import com.gallelio.slidingmenu.ui.fragment.BaseFragment;
import com.gallelio.slidingmenu.ui.fragment.NewsCommentFragment;
import com.gallelio.slidingmenu.ui.fragment.NewsDetailFragment;
import com.gallelio.slidingmenu.ui.vo.AddressVO;
import com.gallelio.slidingmenu.ui.vo.CommentaryVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.gallelio.slidingmenu.ui.vo.NewsDetailVO;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.gallelio.slidingmenu.ui.vo.TextStyleVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 资讯详情
 */
public class NewsDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {
    private LinearLayout btnBackMain;

    private LinearLayout commentButton;

    private LinearLayout collectionButton;

    private ImageView collectionIcon;

    private TextView collectionText;

    private RelativeLayout menuLayout;

    private NewsService newsService;

    private LinearLayout shareButton;

    private LinearLayout fontButton;

    private LinearLayout forwardButton;

    private ImageView moreButton;

    /**
     * Entry to display; its id and catId are the keys for the detail request in loadData.
     */
    private NewsVO newsItem;

    /**
     * Stays null until a load succeeds; showError uses this to choose between a toast and the
     * full-screen error layout.
     */
    private NewsDetailVO newsDetail;

    private ViewPager viewPager;

    private FragmentListAdapter pagerAdapter;

    private FavorManager actionHelper;

    /**
     * Copied from newsDetail in bindNewsDetail and passed, with rootId, to the comment fragment.
     */
    private String forwardId;

    private String rootId;

    private NewsDetailFragment detailFragment;

    private NewsCommentFragment commentFragment;

    /**
     * Replaced as a whole by each background comment load, then handed to commentFragment.
     */
    private List<CommentaryVO> comments;

    private TextView writeCommentView;

    private MessageService sessionService;

    private ImageView backButton;

    private TextView titleText;

    /**
     * Index of the selected pager page: 0 is the article and 1 is the comments.
     */
    private int currentPage = 0;

    /**
     * Always rebuilt by loadFontSizes as four entries, ordered from largest to smaller.
     */
    private ArrayList<TextStyleVO> fontSizes = new ArrayList<TextStyleVO>();

    /**
     * Copied from the detail; gates both the say button and the automatic jump to the comment
     * page.
     */
    private boolean canComment;

    private TextView sayView;

    private CommentaryVO newComment;

    private TextView errorText;

    private Button refreshButton;

    private View errorLayout;

    private CommentService commentService;

    /**
     * Non-null only when the activity is being recreated; setupViewPager then reuses the fragments
     * the fragment manager restored instead of creating new ones.
     */
    private Bundle savedState;

    /**
     * Taken from the "type" intent extra; POP asks setupViewPager to open the comment page once
     * after loading.
     */
    private BonConstants.InputPop inputPop = BonConstants.InputPop.NONE;

    private UserService loginService;

    /**
     * Packs the forward id, summary and icon URL into the province, district and street fields of
     * an AddressVO, which is the form FavorManager.forward takes.
     */
    private AddressVO toForwardVO(NewsDetailVO newsDetailVO) {
        AddressVO addressVO = new AddressVO();
        addressVO.setProvince(newsDetailVO.getForwardId());
        addressVO.setDistrict(newsDetailVO.getSummary());
        addressVO.setStreet(newsDetailVO.getIconUrl());
        return addressVO;
    }

    /**
     * Does nothing until the detail has loaded. It maps the article onto a FavoriteBookVO: title
     * as title, summary as author, icon URL as isbn, wap URL as cover and short URL as publisher.
     */
    private void share(boolean isOauthLogin, String type) {
        if (newsDetail != null) {
            FavoriteBookVO shareBookVO = new FavoriteBookVO();
            shareBookVO.setTitle(newsDetail.getTitle());

            String content = newsDetail.getSummary();
            // Removes every "..." in the summary, so "Rain expected..." is shared as "Rain
            // expected".
            content = content.replace("...", "");

            shareBookVO.setAuthor(content);
            shareBookVO.setIsbn(newsDetail.getIconUrl());
            shareBookVO.setCoverUrl(newsDetail.getWapUrl());
            shareBookVO.setPublisher(newsDetail.getShortUrl());

            CommonUtils.shareContent(isOauthLogin, type, this, shareBookVO,
                    new PlatformActionListener() {
                        @Override
                        public void onError(Platform arg0, int arg1, Throwable arg2) {
                            showShortToastSafely("分享失败！");
                        }

                        @Override
                        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                            try {
                                new AsyncTask<Void, Void, Boolean>() {
                                    int points = 0;

                                    @Override
                                    protected Boolean doInBackground(Void... params) {
                                        boolean result = false;
                                        try {
                                            // syncUserScore(2) returns the points awarded. A
                                            // thrown exception leaves points at 0 and stores the
                                            // message in the shared errorMessage field.
                                            points = newsService.syncUserScore(2);
                                            result = true;
                                        } catch (Exception e) {
                                            errorMessage = e.getMessage();
                                            result = false;
                                        }
                                        return result;
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        // With points = 5 the toast reads "分享成功,积分+5". Zero points
                                        // or a failed sync shows the plain success message.
                                        if (result && points > 0) {
                                            showIconToast("分享成功,积分+"
                                                    + points,
                                                    R.drawable.icon_point);
                                        } else {
                                            showShortToast("分享成功！");
                                        }
                                    }
                                }.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel(Platform arg0, int arg1) {
                        }
                    });
        }
    }

    /**
     * A null or empty error becomes the netconnecterror string. Once a detail is on screen the
     * error is only toasted, so the loaded content stays visible; otherwise the full error layout
     * with its refresh button replaces it.
     */
    private void showError(String error) {
        hideLoading();
        if (CommonUtils.isNullOrEmpty(error)) {
            error = getString(R.string.netconnecterror);
        }
        if (newsDetail != null) {
            showShortToast(error);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            refreshButton.setText("刷新");
            errorText.setText(error);
        }
    }

    private AnimationDrawable loadingAnimation;

    private View loadingLayout;

    /**
     * Builds a tag of the form "android:switcher:<vp_news id>:<position>". setupViewPager uses it
     * to find the detail fragment (position 0) and comment fragment (position 1) after recreation.
     */
    private String fragmentTag(int pos) {
        return "android:switcher:" + R.id.vp_news + ":" + pos;
    }

    /**
     * Acts as a toggle: asking to show a menu that is already shown falls through to the else
     * branch and hides it.
     */
    private void setMenuVisible(boolean visible) {
        if (visible && menuLayout != null && !menuLayout.isShown()) {
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before loadData, because the loading, error and pager views it looks up are used by
     * the load callbacks. The activity itself is registered as the click listener for every
     * control.
     */
    @SuppressLint("WrongViewCast")
    private void initViews() {
        comments = new ArrayList<CommentaryVO>();

        loadingLayout = this
                .findViewById(R.id.layout_loading_news_detail);
        // The background of the loading image has to be an AnimationDrawable for showLoading and
        // hideLoading to start and stop it.
        loadingAnimation = (AnimationDrawable) this
                .findViewById(R.id.iv_loading_in).getBackground();
        errorLayout = this
                .findViewById(R.id.layout_error_news_detail);
        errorText = (TextView) this
                .findViewById(R.id.tv_description);
        refreshButton = (Button) this
                .findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);

        backButton = (ImageView) this.findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleText = (TextView) this.findViewById(R.id.tv_title);
        titleText.setText("资讯详情");
        titleText.setVisibility(View.VISIBLE);

        moreButton = (ImageView) this.findViewById(R.id.iv_right);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.btn_more);
        moreButton.setOnClickListener(this);

        commentButton = (LinearLayout) this
                .findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(this);

        forwardButton = (LinearLayout) this
                .findViewById(R.id.btn_forward);
        forwardButton.setOnClickListener(this);

        shareButton = (LinearLayout) this
                .findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        collectionButton = (LinearLayout) this
                .findViewById(R.id.btn_collection);
        collectionIcon = (ImageView) this
                .findViewById(R.id.iv_collection);
        collectionText = (TextView) this
                .findViewById(R.id.tv_collection);
        collectionButton.setOnClickListener(this);

        fontButton = (LinearLayout) this.findViewById(R.id.btn_font);
        fontButton.setOnClickListener(this);

        btnBackMain = (LinearLayout) this.findViewById(R.id.btn_back_main);
        btnBackMain.setOnClickListener(this);

        loadFontSizes();

        menuLayout = (RelativeLayout) this.findViewById(R.id.menuLayout);
        menuLayout.setOnClickListener(this);

        writeCommentView = (TextView) this
                .findViewById(R.id.iv_write_comment);
        writeCommentView.setOnClickListener(this);

        sayView = (TextView) this.findViewById(R.id.btn_say);
        sayView.setOnClickListener(this);

        viewPager = (ViewPager) this.findViewById(R.id.vp_news);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Clears this item's cached news and closes the screen with result 4104, so the caller learns
     * the item was removed.
     */
    private void deleteNews(String id) {
        newsService.clearNewsCache(id);
        setResult(4104);
        finish();
    }

    /**
     * Each guard field is null until initViews assigns it, so a call made before that does
     * nothing. Showing the loading view also hides any earlier error layout.
     */
    public void showLoading() {
        if (loadingLayout != null && errorLayout != null
                && loadingAnimation != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the error layout as well as the loading view; showError makes the error layout visible
     * again afterwards when needed.
     */
    private void hideLoading() {
        if (loadingLayout != null && errorLayout != null
                && loadingAnimation != null) {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Calling hideLoading before showLoading restarts the animation and clears an earlier error,
     * which matters when this runs again from the refresh button.
     */
    private void loadData() {
        hideLoading();
        showLoading();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                boolean result = false;
                try {
                    // If this throws, newsDetail keeps its previous value, so showError can still
                    // tell whether something was already displayed.
                    newsDetail = newsService.getNewsDetail(
                            newsItem.getId(), newsItem.getCatId());

                    // Comments are fetched only when a detail came back. A null detail still gives
                    // result true, which is why onPostExecute checks both conditions.
                    if (newsDetail != null) {
                        comments = commentService.loadCommentsOrCache(
                                newsDetail.getForwardId(), 0, newsDetail
                                        .getRootId(), 0, newsDetail.getId());
                    }

                    result = true;
                } catch (Exception e) {
                    result = false;
                    errorMessage = e.getMessage();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                hideLoading();
                if (result && newsDetail != null) {
                    bindNewsDetail();
                    setupViewPager();
                } else {
                    // "110": the news no longer exists
                    if (!CommonUtils.isNullOrEmpty(errorMessage)
                            && "110".equals(errorMessage)) {
                        deleteNews(newsItem.getId());
                        return;
                    }
                    showError(errorMessage);
                }
            }
        }.execute();
    }

    /**
     * Rebuilds the four choices and marks in bold the one matching the stored preference. A stored
     * size outside these four, such as SMALLEST, hits default and leaves none bold.
     */
    private void loadFontSizes() {
        fontSizes.clear();

        TextStyleVO largest = new TextStyleVO("特大号字", WebSettings.TextSize.LARGEST);
        TextStyleVO larger = new TextStyleVO("大号字", WebSettings.TextSize.LARGER);
        TextStyleVO normal = new TextStyleVO("中号字", WebSettings.TextSize.NORMAL);
        TextStyleVO smaller = new TextStyleVO("小号字", WebSettings.TextSize.SMALLER);

        WebSettings.TextSize textSize = ConfigInfoPrefs.getInstance(this).getFontSize();
        switch (textSize) {
            case LARGEST:
                largest.setBold(true);
                break;
            case LARGER:
                larger.setBold(true);
                break;
            case NORMAL:
                normal.setBold(true);
                break;
            case SMALLER:
                smaller.setBold(true);
                break;
            default:
                break;
        }

        fontSizes.add(largest);
        fontSizes.add(larger);
        fontSizes.add(normal);
        fontSizes.add(smaller);
    }

    /**
     * Clears the news held by the application, which onCreate would otherwise prefer over the
     * intent extra. It opens the tab screen only when TabActivity is not already active.
     */
    private void exit() {
        GallelioApplication.getInstance().clearNews();

        if (!TabActivity.active) {
            this.goToTabActivity();
        }

        finish();
    }

    /**
     * Only page 0 shows the count, because page 1 uses the same label for "原文". The fragment gets
     * the latest list and redraws it.
     */
    private void refreshComments() {
        if (currentPage == 0) {
            writeCommentView.setText(newsDetail.getCommentNum() + "");
        }

        if (commentFragment != null) {
            commentFragment.setComments(comments);
            commentFragment.refreshList();
        }
    }

    /**
     * Fresh fragments are created on a first start. On recreation the restored ones are looked up
     * by fragmentTag so that duplicates are not attached. Both receive the current detail and
     * comment data each time.
     */
    private void setupViewPager() {
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        if (savedState == null) {
            detailFragment = new NewsDetailFragment();
            commentFragment = new NewsCommentFragment();
        } else {
            detailFragment = (NewsDetailFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(0));
            commentFragment = (NewsCommentFragment) getSupportFragmentManager().findFragmentByTag(
                    fragmentTag(1));
        }
        detailFragment.setNewsDetail(newsDetail);
        commentFragment.setNewsInfo(forwardId, rootId, newsDetail.getId(), comments);
        fragments.add(detailFragment);
        fragments.add(commentFragment);

        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        // Restores the page that was selected before a reload; currentPage starts at 0.
        viewPager.setCurrentItem(currentPage);

        // The jump to comments happens once: resetting inputPop to NONE stops later reloads
        // through the refresh button from switching pages again.
        if (inputPop == BonConstants.InputPop.POP && canComment) {
            viewPager.setCurrentItem(1);
            inputPop = BonConstants.InputPop.NONE;
        }
    }

    /**
     * Copies the ids and comment permission into fields, closes the menu, and sets the collect
     * button to its "取消收藏" or "收藏" state according to isFavorate.
     */
    private void bindNewsDetail() {
        forwardId = newsDetail.getForwardId();
        rootId = newsDetail.getRootId();
        writeCommentView.setText(newsDetail.getCommentNum() + "");
        canComment = newsDetail.isCanComment();

        this.setMenuVisible(false);

        if (newsDetail.isFavorate()) {
            collectionText.setText("取消收藏");
            collectionIcon
                    .setBackgroundResource(R.drawable.biz_news_newspage_collect_icon);
        } else {
            collectionText.setText("收藏");
            collectionIcon
                    .setBackgroundResource(R.drawable.biz_news_newspage_un_collect_icon);
        }
    }

    /**
     * Repeats the comment query from loadData without fetching the detail again. A failure is
     * silent: only the loading view is hidden and the old list stays.
     */
    private void reloadComments() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                boolean result = false;
                try {
                    if (newsDetail != null) {
                        comments = commentService.loadCommentsOrCache(
                                newsDetail.getForwardId(), 0, newsDetail
                                        .getRootId(), 0, newsDetail.getId());
                    }

                    result = true;
                } catch (Exception e) {
                    result = false;
                    errorMessage = e.getMessage();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                hideLoading();
                if (result) {
                    refreshComments();
                }
            }
        }.execute();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Keeps currentPage in step with swipes as well as taps. The title and the toggle label switch
     * between the article view and the comment view.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (position == 0) {
            titleText.setText("资讯详情");
            writeCommentView.setText("" + newsDetail.getCommentNum());
        } else if (position == 1) {
            titleText.setText("评论");
            writeCommentView.setText("原文");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Lowers the count but never below zero: 1 becomes 0, and 0 stays 0. The label is not
     * refreshed here.
     */
    public void decrementCommentCount() {
        if (newsDetail.getCommentNum() >= 1) {
            newsDetail.setCommentNum(newsDetail.getCommentNum() - 1);
        }
    }

    /**
     * Branches on resultCode rather than requestCode, because every launch from this screen uses
     * request code 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 11:
                sessionService.markRefreshed();
                startActivity(new Intent(NewsDetailActivity.this,
                        TabActivity.class));
                finish();
                break;
            // There is no break here, so after forwarding this case falls through and also opens
            // the comment input.
            case 8241://转发 + 评论
                if (newsDetail != null)
                    actionHelper.forward(toForwardVO(newsDetail));
            case 8200://评论
                Intent intent = new Intent(
                        NewsDetailActivity.this,
                        CommentInputToolActivity.class);
                intent.putExtra("forwardId", newsDetail.getForwardId());
                startActivityForResult(intent, 0);
                break;
            case 8240://收藏
                if (newsDetail != null)
                    actionHelper.collect(newsDetail.getForwardId(), -1);
                break;
            case 14110602://评论或转发成功
                // A forward returns to the tab screen, and a reply exits without changing the
                // count. Only a plain comment reaches the code below.
                if (data.getBooleanExtra("isForward", false)) {
                    //转发
                    sessionService.markRefreshed();
                    startActivity(new Intent(NewsDetailActivity.this,
                            TabActivity.class));
                    finish();
                    return;
                }
                if (data.getBooleanExtra("isReply", false)) {
                    // 回复
                    return;
                }
                newComment = (CommentaryVO) data.getSerializableExtra("commentaryVO");
                if (newComment != null) {
                    showShortToast("评论成功！");
                    if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(1);
                    }

                    // The count is raised locally first, for example from 3 to 4. reloadComments
                    // then calls refreshComments, which shows 4 when page 0 is visible.
                    newsDetail.setCommentNum(newsDetail.getCommentNum() + 1);
                    reloadComments();
                } else {
                    showShortToast("评论失败！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each menu action hides the menu first. Forward, collect and say go ahead only when
     * loginService.loginIM() returns true.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_refresh:
                loadData();
                break;
            case R.id.iv_back:
                exit();
                break;
            case R.id.iv_right:
                StatService.onEvent(this, "1", "资讯详情菜单");
                setMenuVisible(true);
                break;
            case R.id.btn_forward:
                setMenuVisible(false);
                if (loginService.loginIM()) {
                    if (newsDetail != null)
                        actionHelper.forward(toForwardVO(newsDetail));
                }
                break;
            case R.id.btn_share:
                StatService.onEvent(this, "2", "新闻分享");
                setMenuVisible(false);
                share(false, null);
                break;
            case R.id.btn_collection:
                setMenuVisible(false);
                if (loginService.loginIM()) {
                    if (newsDetail != null) {
                        actionHelper.collect(newsDetail.getForwardId(), -1);
                    }
                }
                break;
            case R.id.btn_font:
                setMenuVisible(false);

                FontSelectDialog selectDialog = new FontSelectDialog(this);
                // The first listener saves the chosen size and applies it to the article fragment.
                // The second rebuilds fontSizes so the bold mark follows the new preference the
                // next time the dialog opens.
                selectDialog.setFonts(fontSizes);
                selectDialog.setListeners(new FontSelectDialog.OnFontSelectListener() {

                    @Override
                    public void onFontSelected(TextStyleVO textStyleVO) {
                        ConfigInfoPrefs.getInstance(NewsDetailActivity.this)
                                .setFontSize(textStyleVO.getTextSize());

                        if (detailFragment != null) {
                            detailFragment.setTextSize(textStyleVO.getTextSize());
                        }
                    }
                }, new FontSelectDialog.OnFontSelectListener() {

                    @Override
                    public void onFontSelected(TextStyleVO textStyleVO) {
                        loadFontSizes();
                    }
                });
                selectDialog.show();
                break;
            case R.id.btn_back_main:
                goToTabActivity();
                break;
            case R.id.menuLayout:
                setMenuVisible(false);
                break;
            case R.id.btn_say:
                if (canComment) {
                    if (loginService.loginIM()) {
                        Intent intent = new Intent(
                                NewsDetailActivity.this,
                                CommentInputToolActivity.class);
                        intent.putExtra("forwardId", newsDetail.getForwardId());
                        startActivityForResult(intent, 0);
                    }
                } else {
                    showShortToast(getString(R.string.comment_disable));
                }
                break;
            case R.id.iv_write_comment:
                setMenuVisible(false);

                // Acts as a page toggle: from the article it opens the comments, and from the
                // comments it returns to the article.
                if (currentPage == 0) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: actionHelper needs sessionService, and initViews must finish before loadData
     * touches the loading and error views. The saved bundle is kept for setupViewPager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        this.setContentView(R.layout.news_detail_main);
        newsService = new NewsService(this);
        sessionService = new MessageService(this);
        commentService = new CommentService(this);
        loginService = new UserService(this);
        // inputPop is null when the intent has no "type" extra, so the POP comparison in
        // setupViewPager is then false.
        inputPop = (BonConstants.InputPop) this.getIntent().getSerializableExtra("type");
        actionHelper = new FavorManager(this, sessionService);
        newsItem = GallelioApplication.getInstance().getNews();

        if (newsItem == null) {
            newsItem = (NewsVO) this.getIntent().getSerializableExtra(
                    "newsModel");
        }

        this.initViews();
        this.loadData();
    }

    /**
     * Routes back through exit so the held news is cleared and the tab screen is reopened if
     * needed; returning true consumes the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * StatService.onPause here and StatService.onResume below are paired, so the statistics
     * service can measure the time spent on this screen.
     */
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

    /**
     * Any touch closes the menu. Returning false lets the touch carry on to the view's normal
     * handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.setMenuVisible(false);
        return false;
    }
}
