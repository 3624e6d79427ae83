package com.gallelio.slidingmenu;

import cn.jpush.im.android.api.JMessageClient;

import com.gallelio.slidingmenu.service.UserService;

import org.robolectric.RuntimeEnvironment;

/** Logs a chat test's user in and out, to the backend and to IM as the app does. */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** Logs a seed user in with no conversations (TestBackend.start() drops the IM stand-in's). */
    public static void logIn(String mobile) throws Exception {
        TestBackend.start();
        TestBackend.login(mobile);
        new UserService(RuntimeEnvironment.getApplication()).loginIM();
    }

    public static void logOut() {
        JMessageClient.logout();
    }
}
