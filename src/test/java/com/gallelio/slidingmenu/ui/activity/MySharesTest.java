package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.ScreenText;
import com.gallelio.slidingmenu.ui.StreamPosts;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySharesTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000006");
    }

    @Test
    public void mineTabListsMyOwnPosts() throws Exception {
        String text = "我的分享 " + System.nanoTime();
        StreamPosts.publish(RuntimeEnvironment.getApplication(), text);
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.findViewById(R.id.layout_tab_mine).performClick();
        TestBackend.idleUntil(() -> tab.findViewById(R.id.layout_my_stream) != null);
        tab.findViewById(R.id.layout_my_stream).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        while (!open.getComponent().getClassName().equals(MyForwardActivity.class.getName())) {
            open = shadowOf(tab).getNextStartedActivity();
        }
        MyForwardActivity shares = Robolectric.buildActivity(MyForwardActivity.class, open).setup().get();
        ListView list = (ListView) shares.findViewById(R.id.list);
        assertTrue(TestBackend.idleUntil(() -> ScreenText.of(list).contains(text)));
        assertTrue(!ScreenText.of(list).contains("本周豆粕价格继续上涨"));
    }
}
