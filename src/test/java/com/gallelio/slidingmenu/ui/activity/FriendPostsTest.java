package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.ScreenText;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendPostsTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000001");
    }

    @Test
    public void profileOpensTheFriendsPosts() throws Exception {
        ProfileFriendActivity profile = Robolectric.buildActivity(ProfileFriendActivity.class,
                new Intent().putExtra("uid", "10002")).setup().get();
        TestBackend.idleUntil(() -> ScreenText.of(profile.findViewById(android.R.id.content)).contains("李娜"));
        profile.findViewById(R.id.layout_user_stream).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(FriendStreamActivity.class.getName(), open.getComponent().getClassName());
        FriendStreamActivity posts = Robolectric.buildActivity(FriendStreamActivity.class, open).setup().get();
        ListView list = (ListView) posts.findViewById(R.id.list);
        assertTrue(TestBackend.idleUntil(() -> ScreenText.of(list).contains("本周豆粕价格继续上涨")));
        assertFalse(ScreenText.of(list).contains("今天新到一批长白种猪"));
    }
}
