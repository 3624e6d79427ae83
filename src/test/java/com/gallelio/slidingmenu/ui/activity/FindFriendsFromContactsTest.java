package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.PhoneContacts;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindFriendsFromContactsTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
        FriendsTestSupport.login(FriendsTestSupport.newAccount("孙立", "孙家猪场"));
    }

    /** Of the phone's two contacts, 赵敏 uses the app and becomes a friend. */
    @Test
    public void contactsWhoUseTheAppBecomeFriends() throws Exception {
        PhoneContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), "赵敏", "138-0000-0007");
        PhoneContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), "老周", "139 1234 5678");
        AddFriendNewActivity hub = Robolectric.buildActivity(AddFriendNewActivity.class).setup().get();

        hub.findViewById(R.id.layout_contact_find).performClick();
        TestBackend.idleUntil(() -> message() != null);
        assertEquals("本次新增好友1人", message());
        List<String> names = new ArrayList<String>();
        for (UserVO friend : new FriendService(hub).loadAllFriends()) {
            names.add(friend.getNickName());
        }
        assertTrue(names.contains("赵敏"));
    }

    /** The friends tab's own match: on confirming the count, the new friend is listed at once. */
    @Test
    public void theFriendsTabListsTheNewFriendOnConfirm() throws Exception {
        PhoneContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), "赵敏", "138-0000-0007");
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.layout_tab_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        tabs.findViewById(R.id.layout_search_contact_friend).performClick();
        // the tab screen may offer an update too: the count's dialog is found by its message
        AlertDialog[] count = new AlertDialog[1];
        assertTrue(TestBackend.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof AlertDialog
                        && "本次新增好友1人".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    count[0] = (AlertDialog) d;
                }
            }
            return count[0] != null;
        }));
        count[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExpandableListView list = (ExpandableListView) tabs.findViewById(R.id.lv_friendList);
        assertTrue(TestBackend.idleUntil(() -> list.getExpandableListAdapter() != null));
        assertEquals("赵敏", ((UserVO) list.getExpandableListAdapter().getChild(0, 0)).getNickName());
    }

    @Test
    public void noContactsAsksToAllowReadingThem() throws Exception {
        AddFriendNewActivity hub = Robolectric.buildActivity(AddFriendNewActivity.class).setup().get();

        hub.findViewById(R.id.layout_contact_find).performClick();
        TestBackend.idleUntil(() -> message() != null);
        assertEquals("请检查通讯录权限是否开启", message());
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }
}
