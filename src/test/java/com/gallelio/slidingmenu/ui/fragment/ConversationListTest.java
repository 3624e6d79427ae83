package com.gallelio.slidingmenu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;

import com.gallelio.slidingmenu.ChatTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.activity.ChatActivity;
import com.gallelio.slidingmenu.ui.activity.SystemMessageActivity;
import com.gallelio.slidingmenu.ui.activity.TabActivity;
import com.velrilin.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    private ActivityController<TabActivity> controller;

    @Before
    public void backend() throws Exception {
        ChatTestSupport.logIn("13800000001");
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ChatTestSupport.logOut();
    }

    /** The position of the row whose view id reads text, or -1. */
    private static int position(ListView list, int id, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Delivers text from 10002, opens the conversation tab and waits until its row shows. */
    private ListView conversationListWith(String text) throws Exception {
        JMessageClient.deliver(ConversationType.single, "10002", "10002", new TextContent(text));
        controller = Robolectric.buildActivity(TabActivity.class).setup();
        controller.get().findViewById(R.id.layout_tab_conversation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) controller.get().getSupportFragmentManager().findFragmentByTag("conversation")
                .getView().findViewById(R.id.list);
        assertTrue(TestBackend.idleUntil(() -> position(list, R.id.tv_content, text) >= 0));
        return list;
    }

    @Test
    public void listsConversationsWithFixedRowsAndDeletesOneByLongPress() throws Exception {
        final ListView list = conversationListWith("在吗 list-1");
        TabActivity tabs = controller.get();
        int friend = position(list, R.id.tv_content, "在吗 list-1");
        // her remark once the app has loaded it, else her user name
        assertTrue(text(list, friend, R.id.tv_user_name).matches("李经理|李娜"));
        assertEquals("1", text(list, friend, R.id.tv_talk_num));
        int system = position(list, R.id.tv_user_name, "系统消息");
        assertTrue(position(list, R.id.tv_user_name, "待处理的事项") >= 0);

        list.performItemClick(null, friend, friend);
        Intent chat = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("userId"));
        assertEquals(0, JMessageClient.getSingleConversation("10002").getUnReadMsgCnt());
        list.performItemClick(null, system, system);
        assertEquals(SystemMessageActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        list.getOnItemLongClickListener().onItemLongClick(list, null, friend, friend);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        assertTrue(TestBackend.idleUntil(() -> position(list, R.id.tv_content, "在吗 list-1") < 0));
        assertNull(JMessageClient.getSingleConversation("10002"));
    }

    @Test
    public void tapWhileAReloadFinishesOpensTheRowShown() throws Exception {
        final ListView list = conversationListWith("在吗 race-1");
        TabActivity tabs = controller.get();
        int friend = position(list, R.id.tv_content, "在吗 race-1");
        // a newer chat starts a reload; it is run here, so its result waits on the UI thread
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        JMessageClient.deliver(ConversationType.single, "10003", "10003", new TextContent("新的 race-2"));
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.get(0).run();
        list.performItemClick(null, friend, friend);
        assertEquals("10002", shadowOf(tabs).getNextStartedActivity().getStringExtra("userId"));
        assertTrue(TestBackend.idleUntil(() -> position(list, R.id.tv_content, "新的 race-2") >= 0));
    }

    @Test
    public void tabBadgeCountsUnreadChatsAndNoticesButNotTheNoticeConversation() throws Exception {
        controller = Robolectric.buildActivity(TabActivity.class).setup();
        TextView badge = (TextView) controller.get().findViewById(R.id.tv_message_tip_talk_record);
        int before = badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
        JMessageClient.deliver(ConversationType.single, "10003", "10003", new TextContent("第一条 badge-1"));
        JMessageClient.deliver(ConversationType.single, "10003", "10003", new TextContent("第二条 badge-2"));
        TextContent notice = new TextContent("你有新的好友请求@gallelio@王强");
        notice.setNumberExtra("type", 51);
        JMessageClient.deliver(ConversationType.single, "admin", "admin", notice);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(before + 3), badge.getText().toString());
    }
}
