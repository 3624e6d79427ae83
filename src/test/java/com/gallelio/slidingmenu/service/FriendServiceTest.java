package com.gallelio.slidingmenu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.ui.vo.UserVO;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
    }

    /** The position the stream tab uploads is where others nearby find the user, with the distance. */
    @Test
    public void anUploadedPositionIsFoundByPeopleNearby() throws Exception {
        String farmer = FriendsTestSupport.newAccount("近邻猪场", "成都近郊猪场");
        String neighbour = FriendsTestSupport.newAccount("隔壁猪场", "成都饲料店");
        FriendsTestSupport.login(farmer);
        new UserService(context).updateLocation(30.60, 104.00, 10f);

        FriendsTestSupport.login(neighbour);
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(30.60);
        here.setLongitude(104.01);
        UserVO found = null;
        for (UserVO user : new FriendService(context).loadNearbyUsers(here)) {
            if ("近邻猪场".equals(user.getNickName())) {
                found = user;
            }
        }
        assertNotNull("not listed nearby", found);
        assertEquals(0.96, found.getDistance(), 0.01);
    }

    /** Two accounts on one phone share a friend; each keeps that friend in its own cached list. */
    @Test
    public void aSharedFriendStaysInTheFirstAccountsCachedList() throws Exception {
        String first = FriendsTestSupport.newAccount("甲猪场", "甲公司");
        String second = FriendsTestSupport.newAccount("乙猪场", "乙公司");
        String shared = FriendsTestSupport.newAccount("共同好友", "丙公司");
        FriendsTestSupport.befriend(shared, first);
        FriendsTestSupport.befriend(shared, second);
        FriendsTestSupport.login(first);
        new FriendService(context).loadAllFriends();
        FriendsTestSupport.login(second);
        new FriendService(context).loadAllFriends();

        FriendsTestSupport.login(first);
        List<UserVO> cached = new FriendService(context).loadLocalFriends();
        assertNotNull("first account's friends lost", cached);
        assertEquals("共同好友", cached.get(0).getNickName());
    }
}
