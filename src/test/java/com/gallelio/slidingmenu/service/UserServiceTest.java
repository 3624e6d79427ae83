package com.gallelio.slidingmenu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.gallelio.slidingmenu.NetworkTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.ui.activity.AccountTestSupport;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        AccountTestSupport.reset();
        TestBackend.login("13800000001");
    }

    /** A profile seen once shows without a network; one never seen gives the network error. */
    @Test
    public void withoutNetworkAProfileSeenBeforeShowsFromThePhone() throws Exception {
        UserService users = new UserService(context);
        UserVO online = users.getUserDetail("10003");

        NetworkTestSupport.cut();
        UserVO offline = users.getUserDetail("10003");
        assertEquals("王强", offline.getNickName());
        assertEquals(online.getCompany(), offline.getCompany());
        assertEquals(online.getFriendNum(), offline.getFriendNum());
        try {
            users.getUserDetail("10007");
            fail("a profile never seen");
        } catch (AppException e) {
            assertEquals(context.getString(R.string.netconnecterror), e.getMessage());
        }
    }
}
