package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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

/** The friends tab's "invite" lists the phone's contacts not on the app, to invite by SMS. */
@RunWith(RobolectricTestRunner.class)
public class InviteContactsTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
        FriendsTestSupport.login(FriendsTestSupport.newAccount("萧何", "萧家猪场"));
    }

    @Test
    public void invitingAContactOpensAnSmsToThem() throws Exception {
        PhoneContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), "王强", "13800000003");
        PhoneContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), "老周", "13912345678");
        PhoneContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), "小李", "13912345679");
        ContactInviteActivity invite = Robolectric.buildActivity(ContactInviteActivity.class).setup().get();
        ListView list = (ListView) invite.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) invite.findViewById(R.id.edit_keywords)).setText("周");
        invite.findViewById(R.id.tv_cancel).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("老周", ((UserVO) list.getAdapter().getItem(0)).getNickName());

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_invite_tip).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13912345678", sms.getDataString());
    }
}
