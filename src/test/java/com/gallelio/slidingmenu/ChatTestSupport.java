package com.gallelio.slidingmenu;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;

import com.gallelio.slidingmenu.service.UserService;

import org.robolectric.RuntimeEnvironment;

/**
 * The IM stand-in keeps each user's conversations for the whole test run, so the chat tests
 * start and end with none: other tests see neither what they wrote nor what they find.
 */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** Logs a seed user in, to the backend and to IM as the app does, with no conversations. */
    public static void logIn(String mobile) throws Exception {
        TestBackend.start();
        JMessageClient.logout();
        TestBackend.login(mobile);
        new UserService(RuntimeEnvironment.getApplication()).loginIM();
        clearConversations();
    }

    /** Drops the logged-in user's conversations and logs out of IM. */
    public static void logOut() {
        clearConversations();
        JMessageClient.logout();
    }

    private static void clearConversations() {
        for (Conversation conversation : JMessageClient.getConversationList()) {
            if (conversation.getType() == ConversationType.group) {
                JMessageClient.deleteGroupConversation(Long.parseLong(conversation.getTargetId()));
            } else {
                JMessageClient.deleteSingleConversation(conversation.getTargetId());
            }
        }
    }
}
