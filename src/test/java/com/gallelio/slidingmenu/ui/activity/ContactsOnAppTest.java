package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.PhoneContacts;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After signing up, a new user sees which of the phone's contacts already use the app. */
@RunWith(RobolectricTestRunner.class)
public class ContactsOnAppTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
        FriendsTestSupport.login(FriendsTestSupport.newAccount("韩信", "韩家猪场"));
    }

    @Test
    public void contactsOnTheAppAreShown() throws Exception {
        PhoneContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), "王强", "13800000003");
        PhoneContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), "老周", "13912345678");
        ExpandPeopleTipActivity tip = Robolectric.buildActivity(ExpandPeopleTipActivity.class).setup().get();

        tip.findViewById(R.id.btn_save).performClick();
        TestBackend.idleUntil(() -> tip.isFinishing());
        Intent shown = TestBackend.nextStarted(tip, ShowContactDataActivity.class);
        ShowContactDataActivity data = Robolectric.buildActivity(ShowContactDataActivity.class, shown).setup().get();
        assertEquals("1", ((TextView) data.findViewById(R.id.tv_match_friend_num)).getText().toString());
        GridView grid = (GridView) data.findViewById(R.id.gv_friend);
        assertEquals("王强", ((UserVO) grid.getAdapter().getItem(0)).getNickName());
    }

    @Test
    public void noContactsShowsTheEmptyTip() throws Exception {
        ExpandPeopleTipActivity tip = Robolectric.buildActivity(ExpandPeopleTipActivity.class).setup().get();

        tip.findViewById(R.id.btn_save).performClick();
        View empty = tip.findViewById(R.id.layout_empty_data_tip);
        TestBackend.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tip.findViewById(R.id.layout_data_tip).getVisibility());
    }
}
