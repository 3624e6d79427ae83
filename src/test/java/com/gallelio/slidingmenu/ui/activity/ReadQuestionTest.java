package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.QuestionService;
import com.gallelio.slidingmenu.ui.vo.CommentaryVO;
import com.gallelio.slidingmenu.ui.vo.ConfigEntryVO;
import com.gallelio.slidingmenu.ui.vo.QuestionCategoryVO;
import com.gallelio.slidingmenu.ui.vo.SendQuestionVO;
import com.velrilin.main.R;

import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadQuestionTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    static QuestionDetailActivity open(String mobile, String fid) throws Exception {
        TestBackend.login(mobile);
        Intent intent = new Intent().putExtra("fid", fid).putExtra("position", 3);
        final QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
        // the screen loads twice (cache, then server): wait for both before acting on it
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        assertTrue(TestBackend.idleUntil(() -> header(detail) != null && pool.getActiveCount() == 0
                && pool.getQueue().isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** Asks a question of category 饲养管理 through the app's service as the logged-in user; its fid. */
    static String ask(String content) throws Exception {
        QuestionCategoryVO category = new QuestionCategoryVO();
        category.setId("2");
        category.setName("饲养管理");
        SendQuestionVO question = new SendQuestionVO();
        question.setCategories(Collections.singletonList(category));
        question.setQuestionContent(content);
        new QuestionService(RuntimeEnvironment.getApplication()).sendQuestion(question);
        for (ConfigEntryVO listed : new MessageService(RuntimeEnvironment.getApplication()).getQuestions(0)) {
            if (content.equals(listed.getContent())) {
                return listed.getFid();
            }
        }
        throw new AssertionError("question not listed");
    }

    /** The question header the screen adds to its answer list once the question is loaded. */
    static View header(QuestionDetailActivity detail) {
        ListView list = (ListView) detail.findViewById(R.id.lv_common_item);
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (view.findViewById(R.id.tv_question_content) != null) {
                return view;
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ExpandableListView answers(QuestionDetailActivity detail) {
        return (ExpandableListView) detail.findViewById(R.id.lv_common_item);
    }

    /** Index of the answer with this text, or -1. */
    private static int answer(QuestionDetailActivity detail, String content) {
        ExpandableListView list = answers(detail);
        if (list.getExpandableListAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (content.equals(((CommentaryVO) list.getExpandableListAdapter().getGroup(i)).getComment())) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the comment input the screen started, types text, sends it and hands the result back. */
    private static void send(QuestionDetailActivity detail, String text) throws Exception {
        Intent toInput = shadowOf(detail).getNextStartedActivity();
        final CommentInputToolActivity input = Robolectric.buildActivity(CommentInputToolActivity.class, toInput)
                .setup().get();
        ((EditText) input.findViewById(R.id.edit_comment)).setText(text);
        input.findViewById(R.id.btn_send).performClick();
        assertTrue(TestBackend.idleUntil(() -> input.isFinishing()));
        shadowOf(detail).receiveResult(toInput, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Test
    public void invitedUserReadsTheQuestionAndAnswersIt() throws Exception {
        final QuestionDetailActivity detail = open("13800000003", "41001");
        View header = header(detail);
        assertTrue(text(header, R.id.tv_question_content).contains("仔猪腹泻用什么药效果好？"));
        assertEquals("疾病防治", text(header, R.id.tv_question_category));
        assertEquals(1, ((GridView) header.findViewById(R.id.gv_invite_people)).getAdapter().getCount());
        assertTrue(answer(detail, "先查病因，细菌性腹泻可用阿莫西林，注意补液。") >= 0);

        header.findViewById(R.id.layout_answer).performClick();
        final String text = "补液盐配合益生菌 " + System.nanoTime();
        send(detail, text);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(TestBackend.idleUntil(() -> answer(detail, text) >= 0));
    }

    @Test
    public void askerRepliesToAnAnswer() throws Exception {
        final QuestionDetailActivity detail = open("13800000004", "41001");
        final int group = answer(detail, "先查病因，细菌性腹泻可用阿莫西林，注意补液。");
        answers(detail).getExpandableListAdapter().getGroupView(group, true, null, answers(detail)).performClick();
        String text = "谢谢，已经用上了 " + System.nanoTime();
        send(detail, text);
        CommentaryVO answer = (CommentaryVO) answers(detail).getExpandableListAdapter().getGroup(group);
        assertEquals(text, answer.getChildCommentList().get(answer.getChildCommentList().size() - 1).getComment());
    }

    @Test
    public void likingAnAnswerCountsOnce() throws Exception {
        final QuestionDetailActivity detail = open("13800000006", "41002");
        final int group = answer(detail, "一般在2.6到2.9之间。");
        View row = answers(detail).getExpandableListAdapter().getGroupView(group, true, null, answers(detail));
        row.findViewById(R.id.layout_approve).performClick();
        assertTrue(TestBackend.idleUntil(() -> ((CommentaryVO) answers(detail).getExpandableListAdapter().getGroup(group)).isApprove()));
        assertEquals(1, ((CommentaryVO) answers(detail).getExpandableListAdapter().getGroup(group)).getApproveNum());

        final QuestionDetailActivity again = open("13800000006", "41002");
        assertTrue(TestBackend.idleUntil(() -> {
            CommentaryVO reloaded = (CommentaryVO) answers(again).getExpandableListAdapter()
                    .getGroup(answer(again, "一般在2.6到2.9之间。"));
            return reloaded.isApprove() && reloaded.getApproveNum() == 1;
        }));
    }

    @Test
    public void answererDeletesTheirAnswer() throws Exception {
        final QuestionDetailActivity detail = open("13800000001", "41002");
        header(detail).findViewById(R.id.layout_answer).performClick();
        final String text = "要看品种和阶段 " + System.nanoTime();
        send(detail, text);
        assertTrue(TestBackend.idleUntil(() -> answer(detail, text) >= 0));

        View row = answers(detail).getExpandableListAdapter().getGroupView(answer(detail, text), true, null, answers(detail));
        new FrameLayout(detail).addView(row);
        row.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertTrue(TestBackend.idleUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast())));
        final QuestionDetailActivity again = open("13800000001", "41002");
        assertTrue(TestBackend.idleUntil(() -> answer(again, text) == -1));
    }

    @Test
    public void askerDeletesTheirQuestion() throws Exception {
        TestBackend.login("13800000007");
        String fid = ask("猪舍氨气浓度多少算超标？ " + System.nanoTime());
        final QuestionDetailActivity detail = open("13800000007", fid);
        detail.findViewById(R.id.btn_shared).performClick();
        assertTrue(TestBackend.idleUntil(() -> detail.isFinishing()));
        assertEquals("删除问题成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(8, shadowOf(detail).getResultCode());
        assertEquals(3, shadowOf(detail).getResultIntent().getIntExtra("oriPosition", -1));
        for (ConfigEntryVO listed : new MessageService(RuntimeEnvironment.getApplication()).getQuestions(0)) {
            assertTrue(!fid.equals(listed.getFid()));
        }
    }

    @Test
    public void questionIsFavourited() throws Exception {
        final QuestionDetailActivity detail = open("13800000005", "41003");
        detail.findViewById(R.id.layout_favor).performClick();
        assertTrue(TestBackend.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("已收藏", text(detail.findViewById(android.R.id.content), R.id.tv_favor));
    }
}
