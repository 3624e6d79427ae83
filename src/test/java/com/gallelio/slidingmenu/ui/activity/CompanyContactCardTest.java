package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.PhoneContacts;
import com.gallelio.slidingmenu.TestBackend;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The contact card of 鲁中种猪场, opened from its supplier page. */
@RunWith(RobolectricTestRunner.class)
public class CompanyContactCardTest {

    private ContactDetailActivity card;
    private LinearLayout people;

    @Before
    public void open() throws Exception {
        FriendsTestSupport.reset();
        FriendsTestSupport.login("13800000001");
        card = Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("factoryId", 1101))
                .setup().get();
        people = (LinearLayout) card.findViewById(R.id.layout_contact_info);
        TestBackend.idleUntil(() -> people.getChildCount() > 0);
    }

    @Test
    public void cardDialsTheCompanyAndOpensTheMap() throws Exception {
        assertEquals("鲁中种猪场", ((TextView) card.findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals("0531-80003001", ((TextView) card.findViewById(R.id.tv_contact_tel)).getText().toString());

        card.findViewById(R.id.tv_contact_tel).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0531-80003001", dial.getDataString());
        card.findViewById(R.id.iv_company_map).performClick();
        Intent map = TestBackend.nextStarted(card, AMapNaviActivity.class);
        assertEquals("山东省济南市工业园1号", map.getStringExtra("address"));
    }

    /** The sales department's mobile is added to the phone's contacts, once. */
    @Test
    public void addingAPersonToContacts() throws Exception {
        ((ViewGroup) people.getChildAt(0)).getChildAt(1).performClick();
        TestBackend.idleUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        Intent insert = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("销售部", insert.getStringExtra("name"));
        assertEquals("13900003001", insert.getStringExtra("phone"));

        PhoneContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), "销售部", "13900003001");
        ((ViewGroup) people.getChildAt(0)).getChildAt(1).performClick();
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该联系人已在通讯录中", ShadowToast.getTextOfLatestToast());
    }
}
