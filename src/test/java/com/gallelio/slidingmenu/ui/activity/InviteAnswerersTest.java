package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.QuestionService;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.vo.QuestionCategoryVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteAnswerersTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000002");
    }

    private InviteAnswerActivity openInvite() {
        QuestionCategoryVO category = new QuestionCategoryVO();
        category.setId("1");
        category.setName("疾病防治");
        ArrayList<QuestionCategoryVO> categories = new ArrayList<QuestionCategoryVO>();
        categories.add(category);
        Intent intent = new Intent().putExtra("questionCategory", categories);
        return Robolectric.buildActivity(InviteAnswerActivity.class, intent).setup().get();
    }

    private static ListView tabList(InviteAnswerActivity invite, int tab) {
        Fragment page = invite.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_tab_main + ":" + tab);
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserVO) {
                names.add(((UserVO) item).getNickName());
            }
        }
        return names;
    }

    @Test
    public void expertAndCategoryTabsListAnswerersOfTheCategory() throws Exception {
        final InviteAnswerActivity invite = openInvite();
        invite.findViewById(R.id.tv_invite_approve).performClick();
        assertTrue(TestBackend.idleUntil(() -> tabList(invite, 1) != null && tabList(invite, 1).getCount() > 1));
        assertTrue(names(tabList(invite, 1)).contains("王强"));
        invite.findViewById(R.id.tv_invite_label).performClick();
        assertTrue(TestBackend.idleUntil(() -> tabList(invite, 2) != null && tabList(invite, 2).getCount() > 1));
        assertTrue(names(tabList(invite, 2)).contains("王强"));
    }

    @Test
    public void searchedUserBecomesAnInvitee() throws Exception {
        InviteAnswerActivity invite = openInvite();
        invite.findViewById(R.id.layout_to_search).performClick();
        Intent toSearch = shadowOf(invite).getNextStartedActivity();
        final SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, toSearch).setup().get();
        ((EditText) search.findViewById(R.id.edit_keywords)).setText("赵敏");
        search.findViewById(R.id.tv_search_cancel).performClick();
        final ListView found = (ListView) search.findViewById(R.id.lv_search_result);
        assertTrue(TestBackend.idleUntil(() -> found.getAdapter() != null && found.getCount() > 1));
        int first = 0;
        while (!(found.getAdapter().getItem(first) instanceof UserVO)) {
            first++;
        }
        View row = found.getAdapter().getView(first, null, found);
        row.findViewById(R.id.layout_invite).performClick();
        assertEquals("邀请回答(1/10)", ((TextView) search.findViewById(R.id.tv_title)).getText().toString());
        search.findViewById(R.id.btn_right).performClick();

        shadowOf(invite).receiveResult(toSearch, shadowOf(search).getResultCode(), null);
        assertEquals(8225, shadowOf(invite).getResultCode());
        assertTrue(invite.isFinishing());
        List<UserVO> display = GallelioApplication.getInstance().getDisplayUsers();
        assertEquals("10007", display.get(0).getUserId());
    }

    @Test
    public void moreAnswerersAreInvitedToAnExistingQuestion() throws Exception {
        QuestionDetailActivity detail = ReadQuestionTest.open("13800000002", "41002");
        ReadQuestionTest.header(detail).findViewById(R.id.layout_invite_more).performClick();
        Intent toInvite = shadowOf(detail).getNextStartedActivity();
        assertTrue(toInvite.getBooleanExtra("isAppendInvite", false));
        final InviteAnswerActivity invite = Robolectric.buildActivity(InviteAnswerActivity.class, toInvite).setup().get();
        assertTrue(TestBackend.idleUntil(() -> tabList(invite, 0) != null && tabList(invite, 0).getCount() > 1));
        ListView friends = tabList(invite, 0);
        UserVO friend = (UserVO) friends.getAdapter().getItem(1);
        friends.getAdapter().getView(1, null, friends).findViewById(R.id.layout_invite).performClick();
        invite.findViewById(R.id.btn_right).performClick();
        shadowOf(detail).receiveResult(toInvite, shadowOf(invite).getResultCode(), null);

        final GridView added = (GridView) ReadQuestionTest.header(detail).findViewById(R.id.grid_invitor_plus);
        assertTrue(TestBackend.idleUntil(() -> added.getAdapter() != null && added.getAdapter().getCount() == 1));
        List<UserVO> tree = new QuestionService(invite).getUserTree("41002");
        assertEquals("10002", tree.get(tree.size() - 1).getUserId());
        assertEquals(friend.getUserId(), tree.get(tree.size() - 1).getChildUserList().get(0).getUserId());
    }

    @Test
    public void invitedUsersAreListedUnderTheirInviter() throws Exception {
        Intent intent = new Intent().putExtra("forwardId", "41003");
        InvitorPlusActivity plus = Robolectric.buildActivity(InvitorPlusActivity.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) plus.findViewById(R.id.exl_listview);
        assertTrue(TestBackend.idleUntil(() -> list.getExpandableListAdapter() != null));
        UserVO asker = (UserVO) list.getExpandableListAdapter().getGroup(0);
        assertEquals("赵敏", asker.getNickName());
        assertEquals(2, asker.getChildUserList().size());
        View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("2人", ((TextView) group.findViewById(R.id.tv_invitor)).getText().toString());
    }
}
