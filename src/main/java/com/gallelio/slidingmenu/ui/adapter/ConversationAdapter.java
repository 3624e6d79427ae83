/*
 * Renders the chat session list. Each row shows an avatar or a fixed system icon, the display name
 * with a user-type drawable, a relative time, an unread badge and a one-line preview of the last
 * message. Sessions whose mention count holds one of two reserved codes are treated as built-in
 * entries. Those take their icon, badge count and preview from fixed values rather than from the
 * IM conversation. Group chats build the preview from the session's own message list, with the
 * sender name in front.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;

import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.component.EmojiTextView;
import com.gallelio.slidingmenu.ui.vo.ChatMessageVO;
import com.gallelio.slidingmenu.ui.vo.ChatSessionVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends ContextBaseAdapter {
    private List<ChatSessionVO> conversations;
    /**
     * A scratch value reused by every getView call; each branch below assigns it anew, so one
     * row's preview never carries over to the next.
     */
    private String lastMessage = ""; //会话展示的最后一条消息
    public ConversationAdapter(Context context) {
        super(context);
    }

    public void setConversations(List<ChatSessionVO> conversations) {
        // Copied, so later edits to the caller's list don't change the rows until this is called
        // again.
        this.conversations = new ArrayList<ChatSessionVO>(conversations);
    }

    @Override
    public int getCount() {
        return CommonUtils.isListEmpty(conversations) ? 0 : conversations.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check here, unlike getCount; only valid for positions below getCount.
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationViewHolder holder;
        if (convertView == null) {
            holder = new ConversationViewHolder();
            convertView = inflater.inflate(R.layout.conversation_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.unreadView = (TextView) convertView.findViewById(R.id.tv_talk_num);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            holder.contentView = (EmojiTextView) convertView.findViewById(R.id.tv_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_createTime);
            holder.systemAvatarView = (ImageView) convertView.findViewById(R.id.iv_system_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ConversationViewHolder) convertView.getTag();
        }

        ChatSessionVO session = conversations.get(position);

        // Both avatar views start hidden, and exactly one branch below shows one of them, so a
        // recycled row never displays both.
        holder.avatarView.setTag(position);
        holder.avatarView.setVisibility(View.GONE);
        holder.systemAvatarView.setVisibility(View.GONE);
        // 465153: 系统通知, 465154: 待处理消息
        if (session.getMentionCount() == 465153) {
            holder.systemAvatarView.setVisibility(View.VISIBLE);
            holder.systemAvatarView.setImageResource(R.drawable.icon_system_msg);
        } else if(session.getMentionCount() == 465154){
            holder.systemAvatarView.setVisibility(View.VISIBLE);
            holder.systemAvatarView.setImageResource(R.drawable.icon_todo_msg);
        }else{
            holder.avatarView.setVisibility(View.VISIBLE);
            // For ordinary sessions the avatar image URI comes from getLastText().
            ImageLoader.getInstance().displayImage(session.getLastText(), holder.avatarView, ImageOptions.defaultItemOptions());
        }
        holder.nameView.setText(session.getDisplayName());
        AppUiHelper.setUserTypeDrawable(holder.nameView, session.getUserType());

        //未读消息数
        holder.unreadView.setVisibility(View.GONE);
        holder.timeView.setText(CommonUtils.formatRelativeDay(session.getSessionId()));
        // Built-in entries take their badge count from the session object; all others take it from
        // the IM conversation, with no cap.
        if (session.getMentionCount() == 465153
                || session.getMentionCount() == 465154) {
            if (session.getUnreadCount() > 0) {
                holder.unreadView.setVisibility(View.VISIBLE);
                // Counts above 99 show as 99, e.g. 150 unread displays "99"; counts from 1 to 99
                // show as they are.
                if (session.getUnreadCount() > 99) {
                    holder.unreadView.setText("99");
                } else {
                    holder.unreadView.setText(String.valueOf(session.getUnreadCount()));
                }
            } else {
                holder.unreadView.setVisibility(View.GONE);
            }
        } else {
            // This branch calls getConversation() without a null check, so ordinary sessions need
            // a conversation attached.
            if (session.getConversation().getUnReadMsgCnt() > 0) {
                holder.unreadView.setVisibility(View.VISIBLE);
                holder.unreadView.setText(String.valueOf(session.getConversation().getUnReadMsgCnt()));
            } else {
                holder.unreadView.setVisibility(View.GONE);
            }
        }

        // Group previews come from the session's message list; every other session, including
        // built-in entries, goes through the else branch.
        if (session.getConversation() != null && session.getConversation().getType() == ConversationType.group) {
            if(!CommonUtils.isListEmpty(session.getMessages())){
                ChatMessageVO message;
                // Both arms pick the last message: with 3 messages this takes index 2, and with
                // one it takes index 0.
                if (session.getMessages().size() > 1) {
                    message = session.getMessages().get(session.getMessages().size() - 1);
                } else {
                    message = session.getMessages().get(0);
                }
                lastMessage = message.getSenderName() + ": ";
                // Only text, image and voice add to the preview; any other type leaves just the
                // sender prefix, "name: ".
                switch (message.getMessage().getContentType()) {
                    case text:
                        lastMessage += ((TextContent) message.getMessage().getContent()).getText();
                        break;
                    case image:
                        lastMessage += "[图片]";
                        break;
                    case voice:
                        lastMessage += "[语音]";
                        break;
                    default:
                        break;
                }
            }else{
                lastMessage = "";
            }
        } else {
            if (session.getMentionCount() == 465153) {
                lastMessage = "系统发来的通知";
            }else if(session.getMentionCount() == 465154){
                lastMessage = "需要您来处理的消息";
            }else {
                // An ordinary session's preview comes from the conversation's latest-message
                // fields; unhandled types clear it to empty.
                switch (session.getConversation().getLatestType()) {
                    case text:
                        lastMessage = session.getConversation().getLatestText();
                        break;
                    case image:
                        lastMessage = "[图片]";
                        break;
                    case voice:
                        lastMessage = "[语音]";
                        break;
                    default:
                        lastMessage = "";
                        break;
                }
            }
        }
        holder.contentView.setText(lastMessage);
        return convertView;
    }

    class ConversationViewHolder {
        private TextView nameView;
        private TextView unreadView;
        private TextView timeView;
        private ImageView avatarView;
        private ImageView systemAvatarView;
        private EmojiTextView contentView;
    }
}
