package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.gallelio.slidingmenu.ChatTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.audio.AudioRecorder;
import com.gallelio.slidingmenu.dao.MasterPreferences;
import com.gallelio.slidingmenu.service.DraftService;
import com.gallelio.slidingmenu.ui.vo.ChatMessageVO;
import com.velrilin.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatWithFriendTest {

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

    private void open(String userId, String userName) {
        Intent intent = new Intent().putExtra("userId", userId).putExtra("userName", userName);
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = controller.get();
        list = (ListView) chat.findViewById(R.id.lv_message);
    }

    private int shown() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private Message message(int position) {
        return ((ChatMessageVO) list.getAdapter().getItem(position)).getMessage();
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Lets the IM server answer the sends made so far. */
    private static void serverAnswers() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void send(String text) throws Exception {
        final int before = shown();
        ((TextView) chat.findViewById(R.id.edit_message)).setText(text);
        chat.findViewById(R.id.btn_im_send).performClick();
        assertTrue(TestBackend.idleUntil(() -> shown() == before + 1));
    }

    @Test
    public void sendsTextAndShowsTheFriendsReply() throws Exception {
        open("10002", "李经理");
        send("你好 text-1");
        assertEquals("你好 text-1", ((TextView) row(0).findViewById(R.id.tv_content)).getText().toString());
        JMessageClient.deliver(ConversationType.single, "10002", "10002", new TextContent("收到 reply-1"));
        assertTrue(TestBackend.idleUntil(() -> shown() == 2));
        assertEquals("收到 reply-1", ((TextView) row(1).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(0, JMessageClient.getSingleConversation("10002").getUnReadMsgCnt());
        serverAnswers();
        assertTrue(TestBackend.idleUntil(() -> message(0).getStatus() == MessageStatus.send_success));
        assertEquals(2, shown());
    }

    @Test
    public void sendsAnEmojiPickedFromThePanel() throws Exception {
        open("10002", "李经理");
        chat.findViewById(R.id.iv_select_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pages = (ViewPager) chat.findViewById(R.id.vp_emoji);
        assertEquals(1, pages.getAdapter().getCount());
        GridView firstPage = (GridView) pages.getChildAt(0);
        firstPage.performItemClick(null, 1, 1);
        TextView input = (TextView) chat.findViewById(R.id.edit_message);
        assertEquals("[大笑]", input.getText().toString());

        chat.findViewById(R.id.btn_im_send).performClick();
        assertTrue(TestBackend.idleUntil(() -> shown() == 1));
        CharSequence shownText = ((TextView) row(0).findViewById(R.id.tv_content)).getText();
        assertEquals("[大笑]", shownText.toString());
        assertEquals(1, ((Spanned) shownText).getSpans(0, shownText.length(), ImageSpan.class).length);
    }

    @Test
    public void sendsAPictureFromTheGalleryAndOpensIt() throws Exception {
        AccountTestSupport.putPictureInGallery();

        open("10002", "李经理");
        chat.findViewById(R.id.iv_select_more).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        chat.findViewById(R.id.layout_select_image).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ChooseImageActivity.class.getName(), choose.intent.getComponent().getClassName());

        ChooseImageActivity chooser = Robolectric.buildActivity(ChooseImageActivity.class, choose.intent).setup().get();
        final GridView grid = (GridView) chooser.findViewById(R.id.gv_image);
        assertTrue(TestBackend.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        grid.performItemClick(null, 1, 1);
        assertTrue(chooser.isFinishing());
        shadowOf(chat).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        assertTrue(TestBackend.idleUntil(() -> shown() == 1));
        serverAnswers();
        assertTrue(TestBackend.idleUntil(() -> message(0).getStatus() == MessageStatus.send_success));
        row(0).findViewById(R.id.iv_image).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) viewer.getSerializableExtra("images")).size());
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) image.findViewById(R.id.vp_image_list)).getAdapter().getCount());
    }

    @Test
    public void recordsAndSendsAVoiceMessage() throws Exception {
        open("10002", "李经理");
        chat.findViewById(R.id.iv_voice).performClick();
        View voiceButton = chat.findViewById(R.id.btn_voice);
        assertEquals(View.VISIBLE, voiceButton.getVisibility());
        voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the microphone: what it records lands in the file the recorder was given
        FileOutputStream out = new FileOutputStream(AudioRecorder.getInstance().getCurrentFilePath());
        out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
        out.close();
        // hold the button for more than the one second a recording must last
        final long pressed = System.currentTimeMillis();
        TestBackend.idleUntil(() -> System.currentTimeMillis() - pressed > 1500);
        voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

        assertTrue(TestBackend.idleUntil(() -> shown() == 1));
        assertEquals(ContentType.voice, message(0).getContentType());
        View voiceRow = row(0);
        assertTrue(((TextView) voiceRow.findViewById(R.id.tv_voice_duration)).getText().toString().matches("\\d+\""));
        voiceRow.findViewById(R.id.layout_content).performClick();
        assertTrue(((ImageView) voiceRow.findViewById(R.id.iv_voice)).getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void keepsTheDraftWhenLeaving() throws Exception {
        open("10002", "李经理");
        ((TextView) chat.findViewById(R.id.edit_message)).setText("还没写完 draft-1");
        controller.pause().stop().destroy();
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
        open("10002", "李经理");
        final TextView input = (TextView) chat.findViewById(R.id.edit_message);
        assertTrue(TestBackend.idleUntil(() -> "还没写完 draft-1".equals(input.getText().toString())));
        chat.findViewById(R.id.btn_im_send).performClick();
        assertTrue(TestBackend.idleUntil(() -> shown() == 1));
        assertEquals(null, new DraftService(chat).getDraftContent("10002"));
    }

    @Test
    public void refusesToSendToSomeoneWhoIsNotAFriend() throws Exception {
        open("10004", "刘洋");
        ((TextView) chat.findViewById(R.id.edit_message)).setText("你好 stranger-1");
        chat.findViewById(R.id.btn_im_send).performClick();
        assertTrue(TestBackend.idleUntil(() -> "ta现在还不是你的好友".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, shown());
        Conversation conversation = JMessageClient.getSingleConversation("10004");
        assertTrue(conversation == null || conversation.getAllMessage().isEmpty());
    }

    @Test
    public void offersToLogInAgainWhenTheAccountWentOffline() throws Exception {
        open("10002", "李经理");
        JMessageClient.logout();
        send("你好 offline-1");
        serverAnswers();
        assertEquals(MessageStatus.send_fail, message(0).getStatus());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("你的账号已下线，是否要重新登录？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", MasterPreferences.getInstance(chat).getToken());
        assertEquals(TabActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
