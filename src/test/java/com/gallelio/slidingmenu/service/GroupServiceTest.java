package com.gallelio.slidingmenu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.gallelio.slidingmenu.NetworkTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.activity.AccountTestSupport;
import com.gallelio.slidingmenu.ui.vo.LabelSetVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        AccountTestSupport.reset();
        TestBackend.login("13800000007");
    }

    /** The group categories come from the server the first time and are kept for the next. */
    @Test
    public void groupCategoriesAreFetchedOnceThenKept() throws Exception {
        List<String> fetched = shown(new GroupService(context).getCategories());
        assertFalse(fetched.isEmpty());

        NetworkTestSupport.cut();
        assertEquals(fetched, shown(new GroupService(context).getCategories()));
    }

    private static List<String> shown(List<LabelSetVO> categories) {
        List<String> shown = new ArrayList<String>();
        for (LabelSetVO category : categories) {
            shown.add(category.getPrimary() + " " + category.getSecondary() + " " + category.getTertiary());
        }
        return shown;
    }
}
