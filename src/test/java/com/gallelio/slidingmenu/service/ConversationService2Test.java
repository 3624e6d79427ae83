package com.gallelio.slidingmenu.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.activity.AccountTestSupport;
import com.gallelio.slidingmenu.ui.vo.ChatSessionVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationService2Test {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        AccountTestSupport.reset();
        TestBackend.login("13800000001");
        new UserService(context).loginIM();
    }

    /**
     * The chat of a group the server no longer has (it answers errorCode 70004) is dropped from
     * the conversation list and from the phone; a group it has is listed by name.
     */
    @Test
    public void theChatOfAGroupTheServerNoLongerHasIsDropped() throws Exception {
        Conversation.createConversation(ConversationType.group, 90001L);
        Conversation.createConversation(ConversationType.group, 99999L);

        List<String> listed = new ArrayList<String>();
        for (ChatSessionVO session : new ConversationService2(context).getConversationVOList()) {
            if (session.getConversation() != null) {
                listed.add(session.getConversation().getTargetId() + " " + session.getDisplayName());
            }
        }
        assertTrue(listed.toString(), listed.contains("90001 山东养猪交流群"));
        assertFalse(listed.toString(), listed.toString().contains("99999"));
        assertNull(JMessageClient.getGroupConversation(99999L));
        assertNotNull(JMessageClient.getGroupConversation(90001L));
    }
}
