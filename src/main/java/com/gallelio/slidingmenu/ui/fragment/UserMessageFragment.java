/*
 * Shows one type of user message as a pull-to-refresh list with paging, plus loading and error
 * views. The host sets the type through setMessageType; onViewCreated binds the views, shows the
 * loading view and starts loadMessages, which fetches with getTypedMessages. Pull-down, the
 * refresh button and refreshIfEmpty go through refreshMessages, which fetches with getMessages and
 * then clears the unread count and hides the host's badge, while pull-up appends more items in
 * onLoadMore. All loads run on AsyncTask and write the shared messages list, which showMessages
 * renders and which item clicks index into.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.activity.LongTextDetailActivity;
import com.gallelio.slidingmenu.ui.activity.NewHallDetailActivity;
import com.gallelio.slidingmenu.ui.activity.NewsDetailActivity;
import com.gallelio.slidingmenu.ui.activity.QuestionDetailActivity;
import com.gallelio.slidingmenu.ui.activity.UserMessagesActivity;
import com.gallelio.slidingmenu.ui.adapter.UserMessagesAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.gallelio.slidingmenu.ui.vo.MessageVO;
import com.velrilin.main.R;

import java.util.List;

public class UserMessageFragment extends BaseFragment implements View.OnClickListener, DragListView.OnRefreshListener {

    /**
     * Created in onCreate from the host activity; every fetch and the unread clearing go through
     * it.
     */
    private MessageService messageService;
    /**
     * 错误提示
     */
    private TextView descriptionView;
    /**
     * 刷新
     */
    private Button refreshButton;
    /**
     * 加载视图
     */
    private View loadingLayout;
    /**
     * Background of the loading image, cast to AnimationDrawable in onViewCreated so showLoading
     * and hideLoadingView can start and stop it.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * 异常视图
     */
    private View errorLayout;
    /**
     * 消息列表
     */
    private DragListView listView;
    /**
     * Shared by every load: the first load and refreshes replace it, onLoadMore appends to it, and
     * item clicks index into it.
     */
    private List<MessageVO> messages;
    /**
     * Built lazily by showMessages on first data for the current view.
     */
    private UserMessagesAdapter messageAdapter;
    /**
     * Read by every fetch and passed to the adapter, so setMessageType has to be called before
     * onViewCreated starts the first load.
     */
    private BonConstants.MessageType messageType;

    private void showLoading() {

        // The null checks make this a no-op until onViewCreated has bound the views.
        if (errorLayout != null && listView != null && loadingLayout != null && loadingAnimation != null) {

            errorLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }

    }

    private void hideLoadingView() {

        // Also hides the list and error views, so a result must be shown afterwards through
        // showMessages or showErrorView, as both load callbacks do.
        if (errorLayout != null && listView != null && loadingLayout != null && loadingAnimation != null) {

            errorLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
        }

    }

    /**
     * Stamps the pull-to-refresh header with the current time as formatted by
     * CommonUtils.formatTimestamp.
     */
    private void updateRefreshTime() {
        if (listView != null) {
            listView.setLastRefreshTime("上次刷新 : "
                    + CommonUtils.formatTimestamp(System.currentTimeMillis(), false));
        }
    }

    /**
     * 加载数据
     */
    private void loadMessages() {

        // The first load uses getTypedMessages. It does not clear unread counts; that is left to
        // refreshMessages.
        AsyncTask<Void, Void, Boolean> topTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... data) {
                try {

                    messages = messageService.getTypedMessages(messageType);

                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                    return false;
                }

                return true;

            }

            @Override
            protected void onPostExecute(Boolean success) {

                // Hidden first because hideLoadingView also hides the list, which showMessages
                // then makes visible again.
                hideLoadingView();

                if (success) {
                    showMessages();
                } else {
                    showErrorView(errorMessage);
                }

            }

        };

        // executeOnExecutor exists from API 11, so there the first load runs in the thread pool
        // instead of queuing behind tasks started with execute(), which run one at a time; older
        // devices fall back to execute().
        if (Build.VERSION.SDK_INT > 10) {
            topTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            topTask.execute();
        }

    }

    /**
     * 刷新数据
     */
    private void refreshMessages() {

        // 更新刷新时间
        updateRefreshTime();

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... data) {
                try {

                    // Called with 0 for the last three arguments, while onLoadMore passes the last
                    // item's value in the third; the result replaces the whole list.
                    messages = messageService.getMessages(messageType, 0, 0, 0);

                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                    return false;
                }

                return true;

            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                hideLoadingView();

                // Ends the pull-to-refresh header on both outcomes, since this method also serves
                // the pull gesture.
                listView.onRefreshComplete();

                if (success) {
                    // After rendering, the unread count for this type is cleared and the host's
                    // badge hidden; the cast requires the host activity to be a
                    // UserMessagesActivity.
                    showMessages();

                    // 清除未读消息
                    messageService.clearUnread(messageType);

                    // 隐藏角标
                    if (getActivity() != null) {
                        ((UserMessagesActivity) getActivity()).hidePrompt();
                    }

                } else {
                    showErrorView(errorMessage);
                }

            }

        }.execute();

    }

    private void showMessages() {

        if (!CommonUtils.isListEmpty(messages)) {

            listView.setVisibility(View.VISIBLE);
            // A size that is a multiple of 20 keeps loading more enabled, any other size marks the
            // end: 40 items give LV_NORMAL, 37 give LV_OVER. A load-more that adds nothing to 40
            // items leaves it at LV_NORMAL.
            if (messages.size() % 20 == 0) {
                listView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
            } else {
                listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
            }
            // The adapter is created once per view. Later calls hand it the list again and only notify it.
            if (messageAdapter == null) {
                // A new adapter is bound to the current list view; later calls hand over the same
                // list and only notify.
                messageAdapter = new UserMessagesAdapter(getActivity(), listView);
                messageAdapter.setMessages(messages, messageType);
                listView.setAdapter(messageAdapter);
            } else {
                messageAdapter.setMessages(messages, messageType);
                messageAdapter.notifyDataSetChanged();
            }

        } else {
            // No messages: the list is hidden; the error view is shown only through showErrorView.
            listView.setVisibility(View.GONE);
        }

    }

    private void openMessageDetail(MessageVO message, int position) {

        // Messages without a checksum open nothing; the checksum goes to the detail screen as
        // "fid", and the screen is chosen by resource type.
        if (!CommonUtils.isNullOrEmpty(message.getChecksum())) {

            Intent intent;
            if (message.getResType() == BonConstants.ResType.QUESTION) {
                intent = new Intent(getActivity(), QuestionDetailActivity.class);
            } else {
                intent = new Intent(getActivity(), NewHallDetailActivity.class);
            }
            intent.putExtra("fid", message.getChecksum());
            intent.putExtra("position", position);
            intent.putExtra("rootDelete", message.isRead());
            startActivityForResult(intent, 0);

        }

    }

    private void openItem(int index) {

        // Picks the screen by resource type: news, long text, or the question or general detail
        // through openMessageDetail.
        MessageVO message = messages.get(index);

        // 资讯列表
        if (message.getResType() == BonConstants.ResType.NEWS) {

            // News opens straight from the message's title and note, with no checksum check.
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("newsModel", new NewsVO(message.getTitle(), message.getNote()));
            startActivity(intent);

            // 长文
        } else if (message.getResType() == BonConstants.ResType.LONG_TEXT) {

            if (!CommonUtils.isNullOrEmpty(message.getChecksum())) {

                Intent intent = new Intent(getActivity(), LongTextDetailActivity.class);
                intent.putExtra("fid", message.getChecksum());
                intent.putExtra("rootDelete", message.isRead());
                startActivity(intent);

            }

            // 其他
        } else {

            openMessageDetail(message, index);

        }

    }

    private void showErrorView(String error) {

        // isAdded guards the getString call below, which needs an attached fragment, since an
        // async task can finish after the fragment is detached.
        if (isAdded()) {

            if (CommonUtils.isNullOrEmpty(error)) {

                error = getString(R.string.netconnecterror);

            }

            // With messages already shown, a failure only produces a toast and the list stays;
            // with none, the error view replaces the loading view and offers the refresh button.
            if (!CommonUtils.isListEmpty(messages)) {

                listView.setVisibility(View.VISIBLE);
                showToast(error);

            } else {

                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);

                descriptionView.setText(error);
                refreshButton.setText("刷新");

            }

        }

    }

    /**
     * Public entry for the host: shows the loading view and refreshes only when no messages are
     * held, so returning to a filled page does not fetch again.
     */
    public void refreshIfEmpty() {
        if (CommonUtils.isListEmpty(messages)) {
            showLoading();
            refreshMessages();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_message_item, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageService = new MessageService(getActivity());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 错误提示
        descriptionView = (TextView) view.findViewById(R.id.tv_description);
        // 刷新
        refreshButton = (Button) view.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);

        // 加载布局
        loadingLayout = view.findViewById(R.id.layout_loading_message);
        loadingAnimation = (AnimationDrawable) view.findViewById(R.id.iv_loading_in).getBackground();
        // 异常布局
        errorLayout = view.findViewById(R.id.layout_error_message);
        // 消息列表
        listView = (DragListView) view.findViewById(R.id.lv_content);
        // A recreated view has a new list view, so the adapter bound to the previous one is
        // dropped and showMessages builds a fresh one.
        messageAdapter = null;
        listView.setDividerHeight(0);

        listView.setPullType(DragListView.ListViewPullType.LV_ALL); // 上拉加载,下拉刷新
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(itemClickListener);

        showLoading();

        // 更新刷新时间
        updateRefreshTime();

        loadMessages();

    }

    public void setMessageType(BonConstants.MessageType type) {
        messageType = type;
    }

    @Override
    public void onRefresh() {
        refreshMessages();
    }

    @Override
    public void onLoadMore() {

        new AsyncTask<Void, Void, Boolean>() {

            List<MessageVO> newMessages = null;

            @Override
            protected Boolean doInBackground(Void... data) {
                try {

                    // The last message's getSize() is passed as the third argument. With a null or
                    // empty list this throws, and the failure ends in showErrorView like a failed
                    // request.
                    long lastUniqueId = messages.get(messages.size() - 1).getSize();

                    newMessages = messageService.getMessages(messageType, 0, lastUniqueId, 0);

                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                    return false;
                }

                return true;

            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if (success) {

                    // An empty page leaves the list unchanged, but showMessages still runs and
                    // re-evaluates the load-more state.
                    if (newMessages != null && newMessages.size() > 0) {
                        messages.addAll(newMessages);
                    }

                    // 更新数据
                    showMessages();

                } else {

                    // showErrorView sees the existing list, so a failed load-more shows a toast
                    // instead of replacing the list.
                    showErrorView(errorMessage);

                }

            }

        }.execute();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // The retry goes through refreshMessages with the loading view shown, so a successful
        // retry also clears the unread count.
        case R.id.btn_refresh:

            showLoading();

            refreshMessages();

            break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The same page name is passed to onPageEnd in onPause, so start and end refer to one
        // page.
        StatService.onPageStart(getActivity(), "UserMessageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        StatService.onPageEnd(getActivity(), "UserMessageFragment");
    }

    /**
     * 列表项点击
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // List positions are one ahead of indexes into messages, so position 1 opens
        // messages.get(0).
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 打开对应消息
            openItem(position - 1);

        }
    };

}
