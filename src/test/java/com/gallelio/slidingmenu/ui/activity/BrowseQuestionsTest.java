package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.vo.ConfigEntryVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseQuestionsTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000002");
    }

    @Test
    public void questionsAreListedAndOneOpens() throws Exception {
        final QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter() != null && list.getCount() > 1));
        int position = -1;
        for (int i = 1; i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ConfigEntryVO && "育肥猪料肉比多少算正常？".equals(((ConfigEntryVO) item).getContent())) {
                position = i;
            }
        }
        assertTrue(position > 0);
        list.performItemClick(null, position, position);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("41002", detail.getStringExtra("fid"));
    }
}
