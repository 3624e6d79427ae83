package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
public class GroupHomeTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000001");
    }

    @Test
    public void friendsTabOpensGroupHomeWithMyAndRecommendedGroups() throws Exception {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.layout_tab_friend).performClick();
        TestBackend.idleUntil(() -> tabs.getSupportFragmentManager().findFragmentByTag("friend") != null);
        View friends = tabs.getSupportFragmentManager().findFragmentByTag("friend").getView();
        friends.findViewById(R.id.layout_group).performClick();
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(UserGroupActivity.class.getName(), open.getComponent().getClassName());

        UserGroupActivity home = Robolectric.buildActivity(UserGroupActivity.class, open).setup().get();
        ListView mine = (ListView) home.findViewById(R.id.lv_my_group);
        TestBackend.idleUntil(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 1);
        assertTrue(texts(mine, 1, mine.getAdapter().getCount() - 1).contains("山东养猪交流群"));
        assertTrue(texts(mine, 1, mine.getAdapter().getCount() - 1).contains("猪病防治互助"));
        GridView recommended = (GridView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.gv_recommend_group);
        assertTrue(recommended.getAdapter().getCount() > 0);

        // A recommended group opens its profile; my group opens its chat.
        recommended.performItemClick(null, 0, 0);
        assertEquals(GroupProfileAvtivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        mine.performItemClick(null, 1, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getLongExtra("gid", 0) > 0);
    }

    @Test
    public void aCategoryFromAllCategoriesListsItsGroups() throws Exception {
        UserGroupActivity home = Robolectric.buildActivity(UserGroupActivity.class).setup().get();
        home.findViewById(R.id.tv_all_category).performClick();
        AllHotCategoryActivity all = Robolectric.buildActivity(AllHotCategoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) all.findViewById(R.id.gv_hot_category);
        TestBackend.idleUntil(() -> grid.getAdapter() != null);
        int vets = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("兽医兽药".equals(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_text)).getText().toString())) {
                vets = i;
            }
        }
        grid.performItemClick(null, vets, 0);
        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class,
                shadowOf(all).getNextStartedActivity()).setup().get();
        ListView list = (ListView) search.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter() != null);
        assertEquals("分类: 兽医兽药", ((TextView) search.findViewById(R.id.tv_seach_tip)).getText().toString());
        assertEquals("猪病防治互助", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.tv_group_name)).getText().toString());
    }

    private static String texts(ListView list, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i <= to && i < list.getAdapter().getCount(); i++) {
            sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_group_name)).getText()).append(';');
        }
        return sb.toString();
    }
}
