// Stand-in for the IM SDK's message model. Messages are made by Conversation: sent ones by
// createSendMessage, received ones by receive.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

import java.util.concurrent.atomic.AtomicInteger;

public class Message {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final int id = nextId.getAndIncrement();
    private final ConversationType targetType;
    /** The conversation's target: the other user of a single chat, or the group id. */
    private final String targetId;
    private final String fromId;
    private final MessageDirect direct;
    private final MessageContent content;
    private final long createTime = System.currentTimeMillis();
    private volatile MessageStatus status;
    private BasicCallback sendCompleteCallback;
    private ProgressUpdateCallback uploadProgressCallback;
    private ProgressUpdateCallback downloadProgressCallback;

    Message(ConversationType targetType, String targetId, String fromId, MessageDirect direct,
            MessageContent content, MessageStatus status) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.fromId = fromId;
        this.direct = direct;
        this.content = content;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public ConversationType getTargetType() {
        return targetType;
    }

    public String getTargetID() {
        return targetId;
    }

    public String getFromID() {
        return fromId;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        if (content instanceof TextContent) {
            return ContentType.text;
        }
        return content instanceof ImageContent ? ContentType.image : ContentType.voice;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }

    public boolean isContentUploadProgressCallbackExists() {
        return uploadProgressCallback != null;
    }

    public void setOnContentUploadProgressCallback(ProgressUpdateCallback callback) {
        uploadProgressCallback = callback;
    }

    public boolean isContentDownloadProgressCallbackExists() {
        return downloadProgressCallback != null;
    }

    public void setOnContentDownloadProgressCallback(ProgressUpdateCallback callback) {
        downloadProgressCallback = callback;
    }

    /**
     * Used by JMessageClient.sendMessage: status 0 marks the message sent, any other code failed;
     * the send-complete callback then gets the same code.
     */
    public void completeSend(int code, String desc) {
        status = code == 0 ? MessageStatus.send_success : MessageStatus.send_fail;
        if (sendCompleteCallback != null) {
            sendCompleteCallback.gotResult(code, desc);
        }
    }
}
