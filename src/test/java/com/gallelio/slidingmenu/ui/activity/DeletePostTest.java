package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.StreamPosts;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.velrilin.main.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeletePostTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    private static boolean holds(List<FeedVO> feeds, String fid) {
        for (FeedVO feed : feeds) {
            if (fid.equals(feed.getFid())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void ownPostIsDeletedFromServerAndCache() throws Exception {
        TestBackend.login("13800000002");
        String text = "要删除的动态 " + System.nanoTime();
        String fid = StreamPosts.publish(app, text);
        assertTrue(holds(new MessageService(app).getLocalFeeds(), fid));
        NewHallDetailActivity detail = StreamPosts.openDetail(fid, text);
        detail.findViewById(R.id.iv_right).performClick();
        View delete = detail.findViewById(R.id.btn_shared);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals("删除动态", ((TextView) detail.findViewById(R.id.tv_sharedAndFavor)).getText().toString());
        delete.performClick();
        assertTrue(TestBackend.idleUntil(detail::isFinishing));
        assertEquals("删除动态成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(8, shadowOf(detail).getResultCode());
        assertTrue(!holds(new MessageService(app).getLocalFeeds(), fid));
        assertTrue(!holds(new MessageService(app).getFeeds(0), fid));
    }

    @Test
    public void othersPostOffersNoDelete() throws Exception {
        TestBackend.login("13800000002");
        String text = "别人不能删的动态 " + System.nanoTime();
        String fid = StreamPosts.publish(app, text);
        TestBackend.login("13800000004");
        NewHallDetailActivity detail = StreamPosts.openDetail(fid, text);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_shared).getVisibility());
    }
}
