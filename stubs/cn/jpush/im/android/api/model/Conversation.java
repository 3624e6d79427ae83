// Stand-in for the IM SDK's conversation model: the messages of one single or group chat of the
// logged-in user, kept in memory, with an unread count.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Conversation {

    private final ConversationType type;
    /** The other user of a single chat, or the group id of a group chat. */
    private final String targetId;
    private final List<Message> messages = new CopyOnWriteArrayList<Message>();
    private int unreadCount;

    private Conversation(ConversationType type, String targetId) {
        this.type = type;
        this.targetId = targetId;
    }

    public static Conversation createConversation(ConversationType type, long groupId) {
        return createConversation(type, String.valueOf(groupId));
    }

    /**
     * Returns the logged-in user's conversation with the target, adding it to
     * JMessageClient.getConversationList() when there is none yet.
     */
    public static Conversation createConversation(ConversationType type, String targetId) {
        synchronized (JMessageClient.class) {
            List<Conversation> conversations = JMessageClient.getConversationList();
            for (Conversation conversation : conversations) {
                if (conversation.type == type && conversation.targetId.equals(targetId)) {
                    return conversation;
                }
            }
            Conversation conversation = new Conversation(type, targetId);
            conversations.add(conversation);
            return conversation;
        }
    }

    public ConversationType getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    /** A copy, oldest first. */
    public List<Message> getAllMessage() {
        return new ArrayList<Message>(messages);
    }

    /** Creation time of the last message, 0 without messages. */
    public long getLastMsgDate() {
        Message last = last();
        return last == null ? 0 : last.getCreateTime();
    }

    /** Without messages the type is text and getLatestText() is empty. */
    public ContentType getLatestType() {
        Message last = last();
        return last == null ? ContentType.text : last.getContentType();
    }

    /** The text of the last message, empty when it is not a text message. */
    public String getLatestText() {
        Message last = last();
        return last != null && last.getContent() instanceof TextContent
                ? ((TextContent) last.getContent()).getText() : "";
    }

    public synchronized int getUnReadMsgCnt() {
        return unreadCount;
    }

    public synchronized void resetUnreadCount() {
        unreadCount = 0;
    }

    /** Appends a message from the logged-in user; JMessageClient.sendMessage sends it. */
    public Message createSendMessage(MessageContent content) {
        UserInfo me = JMessageClient.getMyInfo();
        Message message = new Message(type, targetId, me == null ? null : me.getUserName(),
                MessageDirect.send, content, MessageStatus.send_going);
        messages.add(message);
        return message;
    }

    /** Used by JMessageClient.deliver: appends a received message and counts it unread. */
    public Message receive(String fromId, MessageContent content) {
        Message message = new Message(type, targetId, fromId, MessageDirect.receive, content,
                MessageStatus.receive_success);
        messages.add(message);
        synchronized (this) {
            unreadCount++;
        }
        return message;
    }

    public void deleteMessage(int messageId) {
        for (Message message : messages) {
            if (message.getId() == messageId) {
                messages.remove(message);
            }
        }
    }

    public void updateMessageExtra(Message message, String key, boolean value) {
        message.getContent().setBooleanExtra(key, value);
    }

    private Message last() {
        List<Message> snapshot = getAllMessage();
        return snapshot.isEmpty() ? null : snapshot.get(snapshot.size() - 1);
    }
}
