// Stand-in for the IM SDK's client. The IM server lives in memory: conversations are kept per
// logged-in user, a send is answered shortly after on the main thread, and deliver() is the
// server side handing a message to the logged-in user.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class JMessageClient {

    /** Code a send answers with when no user is logged in ("account offline" in ChatActivity). */
    private static final int NOT_LOGGED_IN = 800012;
    /** The time the server takes to answer a send, as over a network. */
    private static final long SEND_ACK_DELAY = 200;
    /** Code a send to a dissolved group answers with ("group dissolved" in ChatActivity). */
    private static final int GROUP_GONE = 803004;

    private static final Map<String, List<Conversation>> conversationsByUser =
            new HashMap<String, List<Conversation>>();
    private static final List<Object> receivers = new CopyOnWriteArrayList<Object>();
    /** Ids of the groups the server has dissolved. */
    private static final Set<String> dissolvedGroups = new HashSet<String>();
    private static UserInfo myInfo;
    private static int notificationMode;
    /** The conversation on screen; messages delivered into it are not counted unread. */
    private static ConversationType enteredType;
    private static String enteredTargetId;

    /**
     * There is no connection to set up. init starts the client for a new app process, so
     * receivers registered by an earlier start (an earlier Robolectric test's application and
     * screens) are dropped; the server side (logged-in user, conversations) stays.
     */
    public static void init(Context context) {
        receivers.clear();
    }

    public static synchronized void setNotificationMode(int mode) {
        notificationMode = mode;
    }

    /** Any password is accepted; the user becomes the logged-in user and the callback gets 0. */
    public static void login(String userName, String password, BasicCallback callback) {
        synchronized (JMessageClient.class) {
            myInfo = new UserInfo(userName);
        }
        callback.gotResult(0, "");
    }

    public static synchronized void logout() {
        myInfo = null;
        enteredType = null;
        enteredTargetId = null;
    }

    /** Null when nobody is logged in. */
    public static synchronized UserInfo getMyInfo() {
        return myInfo;
    }

    /** The callback, when given, gets 0; there is no profile to load. */
    public static void getUserInfo(String userName, BasicCallback callback) {
        if (callback != null) {
            callback.gotResult(0, "");
        }
    }

    /**
     * The logged-in user's own list, which Conversation.createConversation adds to. Nobody logged
     * in gives an empty list that is not kept.
     */
    public static synchronized List<Conversation> getConversationList() {
        if (myInfo == null) {
            return new CopyOnWriteArrayList<Conversation>();
        }
        List<Conversation> conversations = conversationsByUser.get(myInfo.getUserName());
        if (conversations == null) {
            conversations = new CopyOnWriteArrayList<Conversation>();
            conversationsByUser.put(myInfo.getUserName(), conversations);
        }
        return conversations;
    }

    /** Null when there is no such conversation. */
    public static Conversation getSingleConversation(String userName) {
        return find(ConversationType.single, userName);
    }

    /** Null when there is no such conversation. */
    public static Conversation getGroupConversation(long groupId) {
        return find(ConversationType.group, String.valueOf(groupId));
    }

    public static synchronized void deleteSingleConversation(String userName) {
        getConversationList().remove(find(ConversationType.single, userName));
    }

    public static synchronized void deleteGroupConversation(long groupId) {
        getConversationList().remove(find(ConversationType.group, String.valueOf(groupId)));
    }

    public static synchronized void enterSingleConversaion(String userName) {
        enteredType = ConversationType.single;
        enteredTargetId = userName;
    }

    public static synchronized void enterGroupConversation(long groupId) {
        enteredType = ConversationType.group;
        enteredTargetId = String.valueOf(groupId);
    }

    public static synchronized void exitConversaion() {
        enteredType = null;
        enteredTargetId = null;
    }

    /** receiver gets each delivered message through its public onEvent(MessageEvent). */
    public static void registerEventReceiver(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    /**
     * The message is already in its conversation (Conversation.createSendMessage). The server
     * answers SEND_ACK_DELAY ms later, on the main thread: the message counts as sent, or as
     * failed with 800012 when nobody was logged in at the call, or with 803004 when it went to a
     * dissolved group; its send-complete callback gets the code. (Under Robolectric's paused
     * looper the answer comes when the test advances the clock, e.g. idleFor.)
     */
    public static void sendMessage(final Message message) {
        final int code;
        synchronized (JMessageClient.class) {
            code = myInfo == null ? NOT_LOGGED_IN
                    : message.getTargetType() == ConversationType.group
                            && dissolvedGroups.contains(message.getTargetID()) ? GROUP_GONE : 0;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                message.completeSend(code, code == 0 ? "" : "refused");
            }
        }, SEND_ACK_DELAY);
    }

    /** Server side: the group is dissolved; later sends to it fail. */
    public static synchronized void dissolveGroup(long groupId) {
        dissolvedGroups.add(String.valueOf(groupId));
    }

    /**
     * Server side: a message from fromId reaches the logged-in user. targetType and targetId name
     * the conversation as Message.getTargetID() reports it: the sending friend for a single chat,
     * the group id for a group chat. The message is appended to that conversation (counted unread
     * unless the conversation is entered) and handed, on the calling thread, to every registered
     * receiver. Nothing happens when nobody is logged in.
     */
    public static void deliver(ConversationType targetType, String targetId, String fromId,
            MessageContent content) {
        Message message;
        synchronized (JMessageClient.class) {
            if (myInfo == null) {
                return;
            }
            Conversation conversation = Conversation.createConversation(targetType, targetId);
            message = conversation.receive(fromId, content);
            if (targetType == enteredType && targetId.equals(enteredTargetId)) {
                conversation.resetUnreadCount();
            }
        }
        MessageEvent event = new MessageEvent(message);
        for (Object receiver : receivers) {
            try {
                receiver.getClass().getMethod("onEvent", MessageEvent.class).invoke(receiver, event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static synchronized Conversation find(ConversationType type, String targetId) {
        for (Conversation conversation : getConversationList()) {
            if (conversation.getType() == type && conversation.getTargetId().equals(targetId)) {
                return conversation;
            }
        }
        return null;
    }
}
