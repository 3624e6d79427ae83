/*
 * Shows the user's chat sessions in a list and reloads them on a worker thread each time the
 * fragment resumes. onViewCreated wires the views. onResume calls reload, which runs
 * loadConversationsAsync; its task reads from conversationService, then on the UI thread hides the
 * loading views and shows the list, the empty layout or an error. The conversations field is
 * shared by the display code, both item listeners and the delete dialog, and list positions index
 * into it directly. A tap opens a screen chosen by the session's mention count or conversation
 * type, and a long press offers deletion.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.ConversationService2;
import com.gallelio.slidingmenu.ui.activity.BaseActivity;
import com.gallelio.slidingmenu.ui.activity.ChatActivity;
import com.gallelio.slidingmenu.ui.activity.ChooseFriendActivity;
import com.gallelio.slidingmenu.ui.activity.SystemMessageActivity;
import com.gallelio.slidingmenu.ui.activity.TabActivity;
import com.gallelio.slidingmenu.ui.activity.WillPendingActivity;
import com.gallelio.slidingmenu.ui.adapter.ConversationAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.ChatSessionVO;
import com.velrilin.main.R;

import java.util.List;

public class TabConversationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DragListView.OnRefreshListener {

    private DragListView           listView;
    /**
     * Null until the first successful load. Each load replaces the whole list, and deletion
     * removes from it in place. The adapter is handed this same reference, so positions in the
     * list match indexes here.
     */
    private List<ChatSessionVO>    conversations;
    private ConversationService2   conversationService;
    /**
     * Created by the first showConversationList call that has sessions, then reused for later
     * loads.
     */
    private ConversationAdapter    conversationAdapter;
    /*
     * Loading ：表示正在加载，等待用户加载
     */
    private View                   loadingLayout, errorLayout;
    private AnimationDrawable      loadingAnimation;
    private TextView               descriptionText;
    private Button                 refreshButton;
    private RelativeLayout         emptyLayout;

    /**
     * Inflated with a null parent; the view fields are filled later in onViewCreated, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_stream_hall, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so it is ready when onResume starts the first load.
        conversationService = new ConversationService2(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText("消息");
        Button sendButton = (Button) view.findViewById(R.id.btn_right);
        sendButton.setOnClickListener(this);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText("发起聊天");
        // A fully transparent background, so only the button text shows in the title bar.
        sendButton.setBackgroundColor(0x00000000);
        listView = (DragListView) view.findViewById(R.id.list);
        listView.setPullType(DragListView.ListViewPullType.LV_DISABLE);
        listView.setOnRefreshListener(this);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        loadingLayout = view.findViewById(R.id.layout_loading_stream);
        // The cast requires the loading image's background to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) view.findViewById(R.id.iv_loading_in).getBackground();
        errorLayout = view.findViewById(R.id.layout_error_stream);
        descriptionText = (TextView) view.findViewById(R.id.tv_description);
        refreshButton = (Button) view.findViewById(R.id.btn_refresh);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.tv_no_msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_right:
            startActivity(new Intent(getActivity(), ChooseFriendActivity.class));
            break;
        }
    }

    @Override
    public void onRefresh() {
        // 暂不支持
    }

    @Override
    public void onLoadMore() {
        // 暂不支持
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into conversations.
        ChatSessionVO session = conversations.get(position);
        // Clears the unread count on the view object and, when a conversation is attached, on the
        // SDK conversation. It then redraws so the badge is gone before the next screen opens.
        session.setUnreadCount(0);
        if(session.getConversation() != null) {
            session.getConversation().resetUnreadCount();
        }
        conversationAdapter.notifyDataSetChanged();
        // Two fixed mention-count values mark special entries. Each opens its own activity and
        // cancels the notification whose id is that same number, and returns before the chat
        // branch below, which dereferences the conversation.
        if (session.getMentionCount() == 465153) {
            startActivity(new Intent(getActivity(), SystemMessageActivity.class));
            ((BaseActivity) getActivity()).cancelNotification(465153);
            return;
        }
        if (session.getMentionCount() == 465154) {
            startActivity(new Intent(getActivity(), WillPendingActivity.class));
            ((BaseActivity) getActivity()).cancelNotification(465154);
            return;
        }
        // Ordinary sessions open ChatActivity. Group sessions pass the display name and the
        // session's last-active-time value as gid, and cancel the notification with that value
        // cast to int. Single chats pass the target id as userId and cancel by the session state.
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        if (session.getConversation().getType() == ConversationType.group) {
            intent.putExtra("groupName", session.getDisplayName());
            intent.putExtra("gid", session.getLastActiveTime());
            startActivity(intent);
            ((BaseActivity) getActivity()).cancelNotification((int) session.getLastActiveTime());
        } else {
            intent.putExtra("userName", session.getDisplayName());
            intent.putExtra("userId", session.getConversation().getTargetId());
            startActivity(intent);
            ((BaseActivity) getActivity()).cancelNotification(session.getState());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // Returning true consumes the long press, so special entries get neither a dialog nor a
        // follow-up click.
        final ChatSessionVO session = conversations.get(position);
        if (session.getMentionCount() == 465153
                || session.getMentionCount() == 465154) {
            // 系统消息和待处理条目不能删除
            return true;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        String[] items = new String[] { "删除" };
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                // The dialog has a single item, so index 0 is the only choice handled.
                case 0: // 删除
                    try {
                        if (session.getConversation().getType() == ConversationType.group) {
                            // A group session is deleted by the same value the tap path passes as
                            // gid, and a single chat by its target id.
                            JMessageClient.deleteGroupConversation(session.getLastActiveTime());
                        }
                        else {
                            JMessageClient.deleteSingleConversation(session.getConversation().getTargetId());
                        }
                        
                        
                        // The entry is removed from the shared list only after the SDK call
                        // returns, then the list or empty layout is redrawn and the tab's unread
                        // badge refreshed. An exception at any step ends the handler, so the later
                        // steps don't run.
                        conversations.remove(position);
                        showConversationList();
                        ((TabActivity) getActivity()).updateUnreadTip();
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        };
        dialog.setItems(items, listener);
        dialog.show();
        return true;
    }

    private void reload() {
        loadConversationsAsync();
    }

    private void loadConversationsAsync() {
        AsyncTask<Void, Void, Boolean> check = new AsyncTask<Void, Void, Boolean>() {

            /** The loaded list; it replaces conversations only on the UI thread, with the adapter. */
            private List<ChatSessionVO> loaded;

            @Override
            protected Boolean doInBackground(Void... params) {
                return runLoad(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onLoaded(result);
            }

            // Runs on the worker thread. An exception becomes a false result, and its message is
            // kept in errorMessage for the UI-thread callback to read.
            private Boolean runLoad(Void... params) {
                Boolean flag = true;
                try {
                    loaded = conversationService.getConversationVOList();
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    flag = false;
                }
                return flag;
            }

            private void onLoaded(Boolean success) {
                super.onPostExecute(success);
                // The loading views are hidden and the list is told the refresh finished whether
                // or not the load worked.
                hideLoadingView();
                listView.onRefreshComplete();
                if (success) {
                    // On failure the previous list stays in place, which lets showErrorView choose
                    // a toast when sessions are already on screen.
                    conversations = loaded;
                    showConversationList();
                } else {
                    showErrorView(errorMessage);
                }
            }
        };
        // From API 11, execute() runs tasks one at a time on a serial executor, so the thread pool
        // is picked to let this load run alongside other tasks.
        if (Build.VERSION.SDK_INT > 10) {
            check.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            check.execute(new Void[0]);
        }
    }

    private void hideLoadingView() {
        // Does nothing if called before onViewCreated has looked up these views.
        if (loadingLayout != null && errorLayout != null && loadingAnimation != null) {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the empty layout first. A non-empty list then either builds the adapter on first use
     * or pushes the new list into the existing one. A list that CommonUtils.isListEmpty rejects
     * shows the empty layout and hides the list instead.
     */
    private void showConversationList() {
        emptyLayout.setVisibility(View.GONE);
        if (!CommonUtils.isListEmpty(conversations)) {
            listView.setVisibility(View.VISIBLE);
            if (conversationAdapter == null) {
                conversationAdapter = new ConversationAdapter(getActivity());
                conversationAdapter.setConversations(conversations);
                listView.setAdapter(conversationAdapter);
            } else {
                conversationAdapter.setConversations(conversations);
                conversationAdapter.notifyDataSetChanged();
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void showErrorView(String message) {
        // Falls back to the network error string when the exception carried no message.
        if (CommonUtils.isNullOrEmpty(message)) {
            message = getString(R.string.netconnecterror);
        }
        // 如果当前存在会话,则以Toast显示
        if (!CommonUtils.isListEmpty(conversations)) {
            showToast(message);
        }
        // 如果当前不存在会话,则显示网络错误布局
        else {
            errorLayout.setVisibility(View.VISIBLE);
            // The retry button stays hidden, so the error layout offers no retry from here.
            refreshButton.setVisibility(View.GONE);
            descriptionText.setText(message);
        }
    }

    /**
     * Uses the same load path as onResume, for callers outside this fragment.
     */
    public void refresh() {
        loadConversationsAsync();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        StatService.onPageStart(getActivity(), "TabConversationFragment");
        // Each resume starts a fresh load, so sessions that changed while another screen was on
        // top show up on return.
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "TabConversationFragment");
    }
}
