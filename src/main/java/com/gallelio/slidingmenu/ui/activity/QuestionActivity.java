/*
 * Shows a paged question list in a pull-to-refresh DragListView. At start a background task reads
 * local entries with getLocalNotices. If there are any, they are shown and a refresh starts when
 * shouldRefresh says so; if there are none, the first page is fetched. PageLoadTask fetches the
 * page after the lastId cursor: a cursor of 0 replaces the list, any other cursor appends to it. A
 * question returned by SendQuestionActivity is shown at the top at once and handed to
 * UploadService. A one-shot receiver then refreshes the list when the SEND_SUCCESS broadcast
 * arrives, and result code 8 removes an entry.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.UploadService;
import com.gallelio.slidingmenu.ui.adapter.QuestionListAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.DragListView.ListViewPullType;
import com.gallelio.slidingmenu.ui.component.DragListView.LoadMoreState;
import com.gallelio.slidingmenu.ui.component.DragListView.OnRefreshListener;
import com.gallelio.slidingmenu.ui.vo.ConfigEntryVO;
import com.gallelio.slidingmenu.ui.vo.ImageUrlVO;
import com.gallelio.slidingmenu.ui.vo.SendQuestionVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends BaseActivity implements OnClickListener,
        OnItemClickListener, OnItemLongClickListener, OnRefreshListener {

    private ImageView backButton;
    private DragListView listView;
    private AnimationDrawable loadingAnimation;
    /**
     * These full-screen loading and error states appear in place of the list; showError uses the
     * error view only while no questions are loaded.
     */
    private View errorView, loadingView;
    private Button refreshButton;
    private TextView titleView, errorText;
    private QuestionListAdapter adapter = null;
    /**
     * Read and replaced by both load tasks and the click handlers. List positions are one higher
     * than indexes here because of the header.
     */
    private List<ConfigEntryVO> questions;
    private Drawable sendIcon;
    /**
     * Cursor for PageLoadTask, where 0 means the first page. Each task copies it when it is
     * constructed.
     */
    private long lastId = 0;
    /**
     * Set only while a sent question waits for its broadcast. Cleared when the broadcast arrives
     * or in onDestroy.
     */
    private ResultReceiver resultReceiver;
    private MessageService questionService;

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
     * Entries with an empty fid do not open. The position is passed along, and onActivityResult
     * later removes the entry at the oriPosition it gets back under result code 8.
     */
    private void openDetail(int position) {
        ConfigEntryVO question = questions.get(position);
        if (!CommonUtils.isNullOrEmpty(question.getFid())) {
            Intent intent = new Intent(this, QuestionDetailActivity.class);
            intent.putExtra("fid", question.getFid());
            intent.putExtra("uid", question.getUser().getUserId());
            intent.putExtra("questionCategory", question.getQuestionCategory());
            intent.putExtra("position", position);
            intent.putExtra("rootDelete", question.getRootDelete());
            startActivityForResult(intent, 0);
        }
    }

    private void showError(String error) {
        if (CommonUtils.isNullOrEmpty(error)) {
            error = getString(R.string.netconnecterror);
        }

        // With entries on screen a failure only shows a toast. With none it fills the screen with
        // the error text and a refresh button.
        if (!CommonUtils.isListEmpty(questions)) {
            showShortToast(error);
        } else {
            errorView.setVisibility(View.VISIBLE);
            refreshButton.setText("刷新");
            errorText.setText(error);
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("问答");

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        Button sendBtn = (Button) findViewById(R.id.btn_right);
        sendBtn.setVisibility(View.VISIBLE);
        sendBtn.setBackgroundColor(Color.TRANSPARENT);
        sendBtn.setText("发布");
        sendBtn.setCompoundDrawables(null, null, sendIcon, null);
        sendBtn.setOnClickListener(this);

        listView = (DragListView) findViewById(R.id.list);
        listView.setPullType(ListViewPullType.LV_ALL);
        listView.setOnRefreshListener(this);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        loadingView = findViewById(R.id.layout_loading_stream);
        ImageView iv = (ImageView) findViewById(R.id.iv_loading_in);
        loadingAnimation = (AnimationDrawable) iv.getBackground();

        errorView = findViewById(R.id.layout_error_stream);
        errorText = (TextView) findViewById(R.id.tv_description);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
    }

    /**
     * Runs only when nothing is loaded yet. executeOnExecutor exists only from API 11, so older
     * devices use plain execute.
     */
    private void loadFirstPage() {
        if (CommonUtils.isListEmpty(questions)) {
            FirstPageLoadTask firstPage = new FirstPageLoadTask();
            if (Build.VERSION.SDK_INT > 10) {
                firstPage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                firstPage.execute();
            }
        }
    }

    /**
     * Also hides the loading and error views, whether or not there is anything to show.
     */
    private void showList() {
        hideLoading();
        if (!CommonUtils.isListEmpty(questions)) {
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new QuestionListAdapter(this);
                adapter.setQuestions(questions);
                listView.setAdapter(adapter);
            } else {
                adapter.setQuestions(questions);
                adapter.notifyDataSetChanged();
            }
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    private void reloadQuestions() {
        // A cursor of 0 makes the next task replace the list and update the refresh time.
        lastId = 0;
        new PageLoadTask().execute();
    }

    /**
     * Does nothing until initViews has set all three views.
     */
    public void showLoading() {
        if (loadingView != null && errorView != null && loadingAnimation != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            errorView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingView != null && errorView != null && loadingAnimation != null) {
            loadingView.setVisibility(View.GONE);
            loadingAnimation.stop();
            errorView.setVisibility(View.GONE);
        }
    }

    private void updateRefreshTime() {
        // Sets the header label to the formatted current time; called at start and after each load
        // with a cursor of 0.
        if (listView != null) {
            listView.setLastRefreshTime("上次刷新 : "
                    + CommonUtils.formatTimestamp(System.currentTimeMillis(), false));
        }
    }

    /**
     * Shows a just-sent question at the top before the upload finishes. Each image path is used
     * for all three ImageUrlVO sizes. The question needs at least one category.
     */
    public void addQuestion(SendQuestionVO question) {
        ConfigEntryVO questionVO = new ConfigEntryVO();
        questionVO.setContent(question.getQuestionContent());
        if (!CommonUtils.isListEmpty(question.getImgs())) {
            ImageUrlVO[] imgs = new ImageUrlVO[question.getImgs().size()];
            for (int i = 0; i < question.getImgs().size(); i++) {
                String img = question.getImgs().get(i);
                imgs[i] = new ImageUrlVO(img, img, img);
            }
            questionVO.setImages(imgs);
        }
        questionVO.setCreateTime(System.currentTimeMillis());
        questionVO.setKey(question.getCategories().get(0).getName());
        if (questions == null) {
            questions = new ArrayList<ConfigEntryVO>();
        }
        // Inserting at index 0 shifts every existing entry down by one position.
        questions.add(0, questionVO);
        if (adapter == null) {
            adapter = new QuestionListAdapter(this);
            adapter.setQuestions(questions);
            listView.setAdapter(adapter);
        } else {
            adapter.setQuestions(questions);
            adapter.notifyDataSetChanged();
        }
        // Scrolls so the new entry is visible.
        listView.setSelection(0);
    }

    @Override
    public void onRefresh() {
        reloadQuestions();
    }

    @Override
    public void onLoadMore() {
        if (!CommonUtils.isListEmpty(questions)) {
            // The id of the last loaded entry becomes the cursor for the next page. With no
            // entries there is nothing to page from, so nothing runs.
            lastId = questions.get(questions.size() - 1).getId();
            new PageLoadTask().execute();
        }
    }

    private class PageLoadTask extends AsyncTask<Void, Object, Boolean> {
        /**
         * Copied when the task is constructed, so later changes to lastId do not affect a task
         * already running.
         */
        private final long cursor = lastId;
        private List<ConfigEntryVO> pageResult;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                pageResult = questionService.getQuestions(cursor);
                result = true;
            } catch (Exception ex) {
                // The message is kept for onPostExecute, which shows it on the main thread.
                errorMessage = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideLoading();
            listView.onRefreshComplete();
            if (result) {
                // An empty page leaves the current list alone, so a refresh that returns nothing
                // keeps the old entries.
                if (!CommonUtils.isListEmpty(pageResult)) {
                    if (cursor != 0) {
                        questions.addAll(pageResult);
                    } else {
                        questions = pageResult;
                    }
                }
                // The refresh time updates only for a reload, not when more pages are loaded.
                if (cursor == 0) {
                    updateRefreshTime();
                }
                // A page size that is a multiple of 10 leaves loading more enabled. For example,
                // 10 keeps LV_NORMAL, while 7 or an empty page gives LV_OVER.
                if (!CommonUtils.isListEmpty(pageResult) && pageResult.size() % 10 == 0) {
                    listView.setLoadMoreState(LoadMoreState.LV_NORMAL);
                } else {
                    listView.setLoadMoreState(LoadMoreState.LV_OVER);
                }
                showList();
            } else {
                // A failure while paging only marks the footer. A failure on the first page goes
                // through showError.
                if (cursor != 0) {
                    listView.setLoadMoreState(LoadMoreState.LV_NETWORK_DISABLE);
                } else {
                    showError(errorMessage);
                }
            }
        }
    }

    private class FirstPageLoadTask extends AsyncTask<Void, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                // Assigns the shared list directly from the background thread.
                questions = questionService.getLocalNotices();
                result = true;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // No local entries, so the loading view is shown while the first network page
                // loads.
                if (CommonUtils.isListEmpty(questions)) {
                    showLoading();
                    reloadQuestions();
                } else {
                    if (questions.size() % 10 == 0) {
                        listView.setLoadMoreState(LoadMoreState.LV_NORMAL);
                    } else {
                        listView.setLoadMoreState(LoadMoreState.LV_OVER);
                    }
                    showList();

                    // Local entries are shown first, and a refresh starts over them when
                    // shouldRefresh returns true.
                    if (questionService.shouldRefresh()) {
                        listView.startRefresh();
                    }
                }
            } else {
                showError(errorMessage);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_refresh:
            // Shows the loading view, then reloads from a cursor of 0.
            showLoading();
            reloadQuestions();
            break;
        case R.id.iv_back:
            finish();
            break;
        case R.id.btn_right:
            Intent intent = new Intent(this, SendQuestionActivity.class);
            // Request code 123 is the one onActivityResult checks for a newly sent question.
            startActivityForResult(intent, 123);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_main);
        questionService = new MessageService(this);
        sendIcon = getResources().getDrawable(R.drawable.btn_send);
        // setCompoundDrawables uses the drawable's bounds, so they must be set before initViews
        // attaches the icon.
        sendIcon.setBounds(0, 0, sendIcon.getMinimumWidth(), sendIcon.getMinimumHeight());
        initViews();
        updateRefreshTime();
        // The loading view stays visible until the first task ends and either shows the list or
        // starts a network load.
        showLoading();
        loadFirstPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list has a pull-to-refresh header at position 0
        openDetail(position - 1);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 indexes questions, and the check keeps that index below questions.size().
        if (position <= questions.size()) {
            final String content;
            final String questionContent = questions.get(position - 1).getContent();
            // Falls back to the extra content when the main content is empty. If both are empty,
            // no dialog appears.
            if (CommonUtils.isNullOrEmpty(questionContent)) {
                if (questions.get(position - 1).hasExtraContent()) {
                    content = questions.get(position - 1).getExtraContent();
                } else {
                    content = null;
                }
            } else {
                content = questionContent;
            }
            if (!CommonUtils.isNullOrEmpty(content)) {
                // A one-item menu whose only choice copies the text and shows a toast on success.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setItems(new String[] { "复制" }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            if (CommonUtils.copyToClipboard(QuestionActivity.this, content)) {
                                showShortToast(getString(R.string.copy_success));
                            }
                            break;
                        }
                    }
                });
                builder.show();
            }
        }
        return true;
    }

    public void resetList() {
        listView.setSelection(0);
        listView.startRefresh();
    }

    @Override
    protected void onDestroy() {
        // Unregisters a receiver still waiting for a send result so it does not outlive the
        // activity.
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int oriPosition;
        switch (resultCode) {
        case 8:
            // Result code 8 removes the entry at oriPosition. The default of -1, or any index out
            // of range, leaves the list unchanged.
            oriPosition = data.getIntExtra("oriPosition", -1);
            if (oriPosition >= 0 && oriPosition < questions.size()) {
                questions.remove(oriPosition);
                if (adapter != null) {
                    adapter.setQuestions(questions);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
        default:
            break;
        }
        if (requestCode == 123
                && resultCode == 8225) {
            // The sent question comes back in the "content" extra. It is shown locally, then
            // passed to UploadService for sending.
            if (data.getSerializableExtra("content") != null) {
                SendQuestionVO question = (SendQuestionVO) data.getSerializableExtra("content");
                addQuestion(question);
                Intent intent = new Intent(this, UploadService.class);
                intent.putExtra("question", question);
                startService(intent);
                // A receiver is registered only when none is pending; a later send reuses the
                // existing one.
                if (resultReceiver == null) {
                    resultReceiver = new ResultReceiver();
                    registerReceiver(resultReceiver, new IntentFilter("android.intent.action.SEND_SUCCESS"));
                }
            }
        }
    }

    private class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "data" extra counts as success. Either way the list scrolls to the top,
            // refreshes, and the receiver unregisters itself.
            if (!intent.getBooleanExtra("data", true)) {
                showShortToast("发送失败！");
            }
            resetList();
            if (resultReceiver != null) {
                unregisterReceiver(resultReceiver);
                resultReceiver = null;
            }
        }
    }
}
