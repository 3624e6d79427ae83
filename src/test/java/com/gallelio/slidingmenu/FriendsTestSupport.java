package com.gallelio.slidingmenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;

import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.dao.ContentDatabaseHelper;
import com.gallelio.slidingmenu.dao.MasterPreferences;
import com.gallelio.slidingmenu.remote.UserRO;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.ui.vo.RequestVO;

import java.util.Random;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the friends and contacts tests share: a fresh app state for each test, new accounts of
 * their own (the stand-in's store is shared by every test of a run), and the phone's contacts.
 */
public final class FriendsTestSupport {

    private static final Random RANDOM = new Random();

    private FriendsTestSupport() {
    }

    /**
     * Starts the backend stand-in, drops the preference and database singletons an earlier test
     * bound to its Context and the IM stand-in's user, and installs an empty contacts provider.
     */
    public static void reset() throws Exception {
        TestBackend.start();
        PhoneContacts.install();
    }

    /**
     * Registers a new account (password 123456) named realName, working at companyName, with no
     * position yet; returns its mobile.
     */
    public static String newAccount(String realName, String companyName) throws Exception {
        String mobile = String.format("1361%07d", RANDOM.nextInt(10000000));
        UserRO users = new UserRO(RuntimeEnvironment.getApplication());
        users.sendIdentifyingCode(mobile, 0);
        users.registerWithCompany(mobile, "123456", TestBackend.server().sentCode(mobile), realName, "1",
                companyName);
        return mobile;
    }

    /** Logs the account in through the app's UserService; returns its user id. */
    public static String login(String mobile) throws Exception {
        TestBackend.login(mobile);
        return MasterPreferences.getInstance(RuntimeEnvironment.getApplication()).getMasterId();
    }

    /** The two accounts become friends as users do it: a asks, b accepts. Leaves b logged in. */
    public static void befriend(String mobileA, String mobileB) throws Exception {
        String uidB = login(mobileB);
        login(mobileA);
        FriendService friends = new FriendService(RuntimeEnvironment.getApplication());
        friends.replyFriendRequest(uidB, "你好", 0, 0);
        login(mobileB);
        for (RequestVO request : friends.loadFriendRequests(20, 0)) {
            friends.acceptRequest(request.getRequestId());
        }
    }
}
