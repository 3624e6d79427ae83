package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
public class BrowseExhibitionsTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000001");
    }

    @Test
    public void listShowsExhibitionsByStartTimeAndOpensOne() throws Exception {
        ExhibitionActivity activity = Robolectric.buildActivity(ExhibitionActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_drag_exhibition_list);
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter() != null && list.getCount() > 2));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("西南兽药博览会", ((TextView) row.findViewById(R.id.showname)).getText().toString());
        list.performItemClick(row, 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExhibitionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("80004", detail.getStringExtra("exhibitionId"));
    }
}
