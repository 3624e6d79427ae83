package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;

import com.gallelio.slidingmenu.ChatTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.DraftService;
import com.velrilin.main.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;
    private ListView list;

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

    /** A group of 张伟 (10001), as his group list opens it. */
    private void open(long gid, String groupId, String name) {
        Intent intent = new Intent().putExtra("gid", gid).putExtra("groupId", groupId).putExtra("groupName", name);
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = controller.get();
        list = (ListView) chat.findViewById(R.id.lv_message);
    }

    private int shown() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private void send(String text) throws Exception {
        ((TextView) chat.findViewById(R.id.edit_message)).setText(text);
        chat.findViewById(R.id.btn_im_send).performClick();
    }

    @Test
    public void sendsToTheGroupShowsAMembersMessageAndOpensTheGroupProfile() throws Exception {
        open(90001, "30001", "山东养猪交流群");
        assertEquals("山东养猪交流群", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        send("大家好 group-1");
        assertTrue(TestBackend.idleUntil(() -> shown() == 1));

        JMessageClient.deliver(ConversationType.group, "90001", "10003", new TextContent("欢迎 group-2"));
        assertTrue(TestBackend.idleUntil(() -> shown() == 2));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("王强", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("欢迎 group-2", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        chat.findViewById(R.id.iv_right).performClick();
        ShadowActivity.IntentForResult profile = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(GroupProfileAvtivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals("30001", profile.intent.getStringExtra("groupId"));
        assertEquals(90001, profile.intent.getLongExtra("gid", -1));
    }

    @Test
    public void aFriendsMessageStaysOutOfTheOpenGroupChat() throws Exception {
        open(90001, "30001", "山东养猪交流群");
        JMessageClient.deliver(ConversationType.single, "10002", "10002", new TextContent("在吗 group-4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shown());
    }

    @Test
    public void keepsTheDraftWhenOpenedAsTheConversationListDoesAndDropsItOnceSent() throws Exception {
        open(90001, null, "山东养猪交流群");
        ((TextView) chat.findViewById(R.id.edit_message)).setText("还没写完 group-draft");
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        open(90001, null, "山东养猪交流群");
        final TextView input = (TextView) chat.findViewById(R.id.edit_message);
        assertTrue(TestBackend.idleUntil(() -> "还没写完 group-draft".equals(input.getText().toString())));
        chat.findViewById(R.id.btn_im_send).performClick();
        assertTrue(TestBackend.idleUntil(() -> shown() == 1));
        assertEquals(null, new DraftService(chat).getDraftContent("90001"));
    }

    @Test
    public void aDissolvedGroupRefusesMessagesAndHidesItsProfile() throws Exception {
        open(90003, "30003", "猪病防治互助");
        JMessageClient.dissolveGroup(90003);
        send("还在吗 group-3");
        assertTrue(TestBackend.idleUntil(() -> shown() == 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("群已经被解散了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, chat.findViewById(R.id.iv_right).getVisibility());
    }
}
