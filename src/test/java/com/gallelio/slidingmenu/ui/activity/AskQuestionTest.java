package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.service.QuestionService;
import com.gallelio.slidingmenu.service.UploadService;
import com.gallelio.slidingmenu.ui.vo.ConfigEntryVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000002");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(BonConstants.CACHE_DIR).mkdirs();
    }

    @Test
    public void questionWithCategoryPictureAndInviteeIsPublished() throws Exception {
        QuestionActivity questions = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        questions.findViewById(R.id.btn_right).performClick();
        Intent toSend = shadowOf(questions).getNextStartedActivity();
        SendQuestionActivity send = Robolectric.buildActivity(SendQuestionActivity.class, toSend).setup().get();

        send.findViewById(R.id.layout_choose_question).performClick();
        Intent toTypes = next(send, QuestionTypeActivity.class);
        final QuestionTypeActivity types = Robolectric.buildActivity(QuestionTypeActivity.class, toTypes).setup().get();
        final ListView typeList = (ListView) types.findViewById(R.id.list);
        assertTrue(TestBackend.idleUntil(() -> typeList.getAdapter() != null && typeList.getCount() > 0));
        typeList.performItemClick(null, 0, 0);
        shadowOf(send).receiveResult(toTypes, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

        send.findViewById(R.id.layout_invite).performClick();
        Intent toInvite = next(send, InviteAnswerActivity.class);
        final InviteAnswerActivity invite = Robolectric.buildActivity(InviteAnswerActivity.class, toInvite).setup().get();
        assertTrue(TestBackend.idleUntil(() -> invite.findViewById(R.id.list) != null
                && ((ListView) invite.findViewById(R.id.list)).getCount() > 1));
        ListView friends = (ListView) invite.findViewById(R.id.list);
        UserVO friend = (UserVO) friends.getAdapter().getItem(1);
        friends.getAdapter().getView(1, null, friends).findViewById(R.id.layout_invite).performClick();
        invite.findViewById(R.id.btn_right).performClick();
        shadowOf(send).receiveResult(toInvite, shadowOf(invite).getResultCode(), null);

        String text = "母猪便秘怎么办 " + System.nanoTime();
        ((EditText) send.findViewById(R.id.edit_share_question)).setText(text);
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture("question-a.png"));
        send.findViewById(R.id.iv_camera).performClick();
        shadowOf(send).receiveResult(next(send, ChooseImageActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("data", picked));
        send.findViewById(R.id.btn_right).performClick();
        assertEquals(8225, shadowOf(send).getResultCode());

        shadowOf(questions).receiveResult(toSend, 8225, shadowOf(send).getResultIntent());
        Intent upload = shadowOf(questions).getNextStartedService();
        while (upload.getComponent() == null || !upload.getComponent().getClassName().equals(UploadService.class.getName())) {
            upload = shadowOf(questions).getNextStartedService();
        }
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        final ListView list = (ListView) questions.findViewById(R.id.list);
        assertTrue(TestBackend.idleUntil(() -> {
            ConfigEntryVO top = (ConfigEntryVO) list.getAdapter().getItem(1);
            return top.getFid() != null && text.equals(top.getContent());
        }));
        ConfigEntryVO top = (ConfigEntryVO) list.getAdapter().getItem(1);
        assertEquals(1, top.getImages().length);
        assertEquals("疾病防治", top.getKey());
        List<UserVO> invited = new QuestionService(app).getUserTree(top.getFid());
        assertEquals("10002", invited.get(0).getUserId());
        assertEquals(friend.getUserId(), invited.get(0).getChildUserList().get(0).getUserId());
    }

    @Test
    public void questionWithoutCategoryIsRefused() {
        SendQuestionActivity send = Robolectric.buildActivity(SendQuestionActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.edit_share_question)).setText("没有分类的问题");
        send.findViewById(R.id.btn_right).performClick();
        assertEquals("请选择问题类型!", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
    }

    @Test
    public void questionCoachMarkShowsOnce() {
        SendQuestionActivity first = Robolectric.buildActivity(SendQuestionActivity.class).setup().get();
        Intent toGuide = next(first, GuideActivity.class);
        assertEquals(GuideActivity.GuidePosition.QUESTION.ordinal(), toGuide.getIntExtra("guidePosition", -1));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        guide.findViewById(R.id.iv_guide).performClick();

        SendQuestionActivity second = Robolectric.buildActivity(SendQuestionActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    private static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(screen.getName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    private String picture(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }
}
