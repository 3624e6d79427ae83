package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.ScreenText;
import com.gallelio.slidingmenu.ui.StreamPosts;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.velrilin.main.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritePostTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    private boolean inFavourites(String fid) throws Exception {
        List<FeedVO> favourites = new MessageService(app).getFeedsPaged(0, 0, 20);
        for (int i = 0; favourites != null && i < favourites.size(); i++) {
            if (fid.equals(favourites.get(i).getFid())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void favouriteFromDetailThenListAndRemoveInMine() throws Exception {
        TestBackend.login("13800000007");
        String text = "收藏用的动态 " + System.nanoTime();
        String fid = StreamPosts.publish(app, text);
        TestBackend.login("13800000003");
        NewHallDetailActivity detail = StreamPosts.openDetail(fid, text);
        detail.findViewById(R.id.iv_right).performClick();
        detail.findViewById(R.id.layout_favor).performClick();
        assertTrue(TestBackend.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("已收藏", ((TextView) detail.findViewById(R.id.tv_favor)).getText().toString());

        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.findViewById(R.id.layout_tab_mine).performClick();
        TestBackend.idleUntil(() -> tab.findViewById(R.id.layout_favorite) != null);
        tab.findViewById(R.id.layout_favorite).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        while (!open.getComponent().getClassName().equals(PCUserResourceActivity.class.getName())) {
            open = shadowOf(tab).getNextStartedActivity();
        }
        PCUserResourceActivity favourites = Robolectric.buildActivity(PCUserResourceActivity.class, open).setup().get();
        ListView list = (ListView) favourites.findViewById(R.id.list);
        assertTrue(TestBackend.idleUntil(() -> ScreenText.row(list, text) >= 0));
        int row = ScreenText.row(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertFalse(ScreenText.of(list).contains(text));
        assertTrue(TestBackend.idleUntil(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(inFavourites(fid));
    }
}
