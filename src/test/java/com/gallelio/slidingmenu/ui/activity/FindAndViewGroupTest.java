package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindAndViewGroupTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void aSearchedGroupShowsItsOwnerMembersAndJoinButton() throws Exception {
        TestBackend.login("13800000007");
        UserGroupActivity home = Robolectric.buildActivity(UserGroupActivity.class).setup().get();
        home.findViewById(R.id.iv_right_two).performClick();
        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.edit_keywords)).setText("山东");
        search.findViewById(R.id.tv_cancel).performClick();
        ListView list = (ListView) search.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("30001", open.getStringExtra("groupId"));

        GroupProfileAvtivity profile = Robolectric.buildActivity(GroupProfileAvtivity.class, open).setup().get();
        TestBackend.idleUntil(() -> profile.findViewById(R.id.btn_request_into_group) != null);
        assertEquals("山东养猪交流群", text(profile, R.id.tv_group_name));
        assertEquals("张伟", text(profile, R.id.tv_user_name));
        GridView members = (GridView) profile.findViewById(R.id.gv_group_user);
        assertTrue(members.getAdapter().getCount() >= 4);
        assertEquals(View.GONE, profile.findViewById(R.id.btn_right).getVisibility());
    }

    @Test
    public void theOwnerSearchesTheMembersOfHisGroup() throws Exception {
        TestBackend.login("13800000001");
        Intent open = new Intent().putExtra("groupId", "30001");
        GroupProfileAvtivity profile = Robolectric.buildActivity(GroupProfileAvtivity.class, open).setup().get();
        TestBackend.idleUntil(() -> profile.findViewById(R.id.tv_search_group_user) != null);
        profile.findViewById(R.id.tv_search_group_user).performClick();
        SearchGroupUserActivity search = Robolectric.buildActivity(SearchGroupUserActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.edit_keywords)).setText("李");  // 李娜, whom he has remarked as 李经理
        search.findViewById(R.id.tv_cancel).performClick();
        ListView list = (ListView) search.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李经理", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_user_name)).getText().toString());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
