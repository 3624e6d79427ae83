package com.gallelio.slidingmenu.service;

import static org.junit.Assert.assertEquals;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.dao.UserDao;
import com.gallelio.slidingmenu.dao.entity.SyncConfig;
import com.gallelio.slidingmenu.ui.vo.UserVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The A-Z index of the friends list, read from the friends kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupingTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
    }

    /**
     * Friends go under the first letter of their name's pinyin, in A-Z order; names starting with
     * anything but an upper-case letter (lower case, a digit) go last under "#". Within a letter,
     * names run in descending order.
     */
    @Test
    public void friendsAreGroupedByThePinyinOfTheirName() throws Exception {
        UserDao table = new UserDao(RuntimeEnvironment.getApplication());
        String[] names = { "张三", "zoe", "Amy", "安然", "阿明", "123", "王五" };
        for (int i = 0; i < names.length; i++) {
            SyncConfig friend = new SyncConfig();
            friend.setTitle("9000" + i);
            friend.setTag(names[i]);
            friend.setVisible(true);
            friend.setDeviceId("0");
            table.saveUser(friend);
        }

        LinkedHashMap<String, List<UserVO>> groups = new FriendService(RuntimeEnvironment.getApplication())
                .getGroupedLocalFriends();
        assertEquals(Arrays.asList("A", "W", "Z", "#"), new ArrayList<String>(groups.keySet()));
        assertEquals(Arrays.asList("阿明", "安然", "Amy"), namesOf(groups.get("A")));
        assertEquals(Arrays.asList("zoe", "123"), namesOf(groups.get("#")));
    }

    private static List<String> namesOf(List<UserVO> friends) {
        List<String> names = new ArrayList<String>();
        for (UserVO friend : friends) {
            names.add(friend.getNickName());
        }
        return names;
    }
}
