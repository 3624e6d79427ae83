package com.gallelio.slidingmenu.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;

import com.gallelio.slidingmenu.ChatTestSupport;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.ui.activity.ChatActivity;
import com.gallelio.slidingmenu.ui.activity.SystemMessageActivity;
import com.gallelio.slidingmenu.ui.activity.WillPendingActivity;
import com.velrilin.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewMessageNotificationTest {

    private Context app;
    private ActivityController<ChatActivity> chat;

    @Before
    public void backend() throws Exception {
        ChatTestSupport.logIn("13800000001");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void close() {
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        ChatTestSupport.logOut();
    }

    private Notification latest() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(shadowOf(manager).getAllNotifications().size() - 1);
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static TextContent notice(String text, int type) {
        TextContent content = new TextContent(text);
        content.setNumberExtra("type", type);
        return content;
    }

    @Test
    public void friendMessageIsNotifiedAndOpensItsChatAfterAGroupMessage() throws Exception {
        JMessageClient.deliver(ConversationType.single, "10002", "10002", new TextContent("明天见 notify-1"));
        Notification notification = latest();
        // a later notification from a group (猪病防治互助) keeps its own intent
        JMessageClient.deliver(ConversationType.group, "90003", "10003", new TextContent("今晚讲猪瘟防控"));
        assertEquals(90003, opens(latest()).getLongExtra("gid", 0));
        Intent intent = opens(notification);
        assertEquals("10002", intent.getStringExtra("userId"));
        // the friend's name: her remark once the app has loaded it, else her user name
        String name = intent.getStringExtra("userName");
        assertTrue(name.equals("李经理") || name.equals("李娜"));
        assertEquals(name + " (1条新消息)", shadowOf(notification).getContentTitle().toString());
        assertEquals("明天见 notify-1", shadowOf(notification).getContentText().toString());
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        assertEquals(name, ((TextView) chat.get().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void adminNoticesAreCountedAsSystemOrPending() {
        ConfigInfoPrefs prefs = ConfigInfoPrefs.getInstance(app);
        int pending = prefs.getTodoMsgNum();
        int system = prefs.getSystemMsgNum();
        JMessageClient.deliver(ConversationType.single, "admin", "admin", notice("你有新的好友请求@gallelio@张伟", 51));
        assertEquals(pending + 1, prefs.getTodoMsgNum());
        assertEquals(WillPendingActivity.class.getName(), opens(latest()).getComponent().getClassName());
        JMessageClient.deliver(ConversationType.single, "admin", "admin", notice("李娜@gallelio@评论了你的分享", 3));
        assertEquals(system + 1, prefs.getSystemMsgNum());
        assertEquals("李娜 评论了你的分享", shadowOf(latest()).getContentText().toString());
        assertEquals(SystemMessageActivity.class.getName(), opens(latest()).getComponent().getClassName());
    }
}
