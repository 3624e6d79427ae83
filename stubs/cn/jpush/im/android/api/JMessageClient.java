// Stand-in for the IM SDK's client. The IM server lives in memory: conversations are kept per
// logged-in user, sending completes at once, and deliver() is the server side handing a message
// to the logged-in user.
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class JMessageClient {

    /** Code a send answers with when no user is logged in ("account offline" in ChatActivity). */
    private static final int NOT_LOGGED_IN = 800012;

    private static final Map<String, List<Conversation>> conversationsByUser =
            new HashMap<String, List<Conversation>>();
    private static final List<Object> receivers = new CopyOnWriteArrayList<Object>();
    private static UserInfo myInfo;
    private static int notificationMode;
    /** The conversation on screen; messages delivered into it are not counted unread. */
    private static ConversationType enteredType;
    private static String enteredTargetId;

    /** Nothing to set up: there is no connection. */
    public static void init(Context context) {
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
     * The message is already in its conversation (Conversation.createSendMessage). It counts as
     * sent at once, or as failed with 800012 when nobody is logged in; its send-complete callback
     * gets the code.
     */
    public static void sendMessage(Message message) {
        if (getMyInfo() != null) {
            message.completeSend(0, "");
        } else {
            message.completeSend(NOT_LOGGED_IN, "not logged in");
        }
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
