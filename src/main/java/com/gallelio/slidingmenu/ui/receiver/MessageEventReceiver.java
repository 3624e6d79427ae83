/*
 * Turns JMessage message events into system notifications. The constructor registers the object
 * with JMessageClient, which then delivers each MessageEvent to onEvent. Messages for the
 * conversation currently on screen, known from GallelioApplication, are skipped. Messages from the
 * sender id admin become pending-item or system notices and raise counters in ConfigInfoPrefs, and
 * other messages become chat notices whose intent carries the group or user for ChatActivity.
 * Intent, title, id and text live in fields reused across events, and lastTargetId with
 * lastNotifyTime decide the last flag passed to AppUiHelper.showNotification.
 */
package com.gallelio.slidingmenu.ui.receiver;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;

import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.service.ConversationService;
import com.gallelio.slidingmenu.service.ConversationService2;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.activity.ChatActivity;
import com.gallelio.slidingmenu.ui.activity.SystemMessageActivity;
import com.gallelio.slidingmenu.ui.activity.WillPendingActivity;
import com.gallelio.slidingmenu.ui.vo.ChatSessionVO;
import com.gallelio.slidingmenu.ui.vo.ChatMessageVO;

import org.json.JSONObject;

/**
 *<p>Description: Receive events from JMessage</p>
 *
 */
public class MessageEventReceiver {
	
	/**
	 * Session of the latest chat message; each non-admin event replaces it, and it is read for the
	 * title and text.
	 */
	private ChatSessionVO conversation=null;
	
	private Intent intent=null;
	
	/**
	 * Kept across events together with latestText: a branch that sets neither, such as a group
	 * with an empty message list, reuses the previous event's text.
	 */
	private String contentLine="";
	
	private String latestText="";
	
	private String notifyTitle="";
	
	private int notifyId=0;
	
	/**
	 * Starts empty, and lastNotifyTime starts at zero, so the first event always passes true as
	 * the last notification flag.
	 */
	private String lastTargetId="";
	
	private long lastNotifyTime=0;
	
	/*The tool for find single and group conversations*/
	private ConversationService2 conversationService2 = null;
	
	/*The tool for checking whether a group conversation may notify*/
	private ConversationService conversationService = null;
	
	/*The tool for update settings config*/
	private ConfigInfoPrefs settingsDao = null;
	
	private Context context = null;
	
	/**
	 * Registers this instance for events first, then builds the services and settings store that
	 * onEvent reuses for every message.
	 */
	public MessageEventReceiver(Context context) {
		super();
		this.context=context;	
		
		JMessageClient.registerEventReceiver(this);
		
		conversationService2=new ConversationService2(context);
		conversationService=new ConversationService(context);
		settingsDao=ConfigInfoPrefs.getInstance(context);
	}
	
	public void onEvent(MessageEvent event) {
		try {		
			Message msg = event.getMessage();
			String targetId = msg.getTargetID();
			
			// A group target id is parsed as a long and compared with the application's timestamp,
			// and a single-chat id is compared with its session id. A match means that chat is
			// open, so no notice is shown; a non-numeric group id throws and is caught below.
			if (msg.getTargetType() == ConversationType.group ? 
					(Long.parseLong(targetId)==GallelioApplication.getInstance().getTimestamp()?true:false) : 
					targetId.equals(GallelioApplication.getInstance().getSessionId())) {
				return;
			}
			if (!CommonUtils.isNullOrEmpty(msg.getFromID()) && "admin".equals(msg.getFromID())) {
				TextContent content = (TextContent)msg.getContent();
				String temp=content.getText();
				JSONObject jObject = new JSONObject(content.toJson());
				JSONObject jObject2 = jObject.getJSONObject("extras");
				// The type inside the content's extras JSON picks the kind: 51 and above is a
				// pending item, anything lower a system message.
				int typeId = jObject2.getInt("type");
				if (typeId >= 51) {			//待处理信息
					intent=new Intent(context,WillPendingActivity.class);
					notifyId=465154;
					notifyTitle = "你有新的待处理消息";//type displayed at contentTitle
					//Update settings
					settingsDao.setTodoMsgNum(settingsDao.getTodoMsgNum() + 1);
					if (!CommonUtils.isNullOrEmpty(temp)) {
						temp=temp.replace("@gallelio@", " ").replace("@gallelio@", " ");
					}
				} else {		//系统消息
					//type 1 and type 2 messages may be switched off in the settings
					if ((typeId == 1 && !settingsDao.isReceiveNewMessageCommentMe()) 
							|| (typeId == 2 && !settingsDao.isReceiveNewMessageReplyMe())) {
						return;
					}
					if (!CommonUtils.isNullOrEmpty(temp)) {
						String[] tempTest = temp.split("@gallelio@");
						if (!CommonUtils.isArrayEmpty(tempTest)) {
							// More than two pieces means the text after the last separator is
							// dropped: "a@gallelio@b@gallelio@c" becomes "a@gallelio@b", then "a b". Two
							// pieces keep everything: "a@gallelio@b" becomes "a b". Split drops
							// trailing empty pieces, so "a@gallelio@b@gallelio@" counts as two and ends
							// up as "a b ".
							if (tempTest.length > 2) {
								temp=temp.substring(0,temp.lastIndexOf("@gallelio@"));
							}
						}
						temp=temp.replace("@gallelio@", " ").replace("@gallelio@", " ");
					}
					intent=new Intent(context,SystemMessageActivity.class);
					notifyId=465153;
					notifyTitle = "系统消息";//type displayed at contentTitle
					//Update settings
					settingsDao.setSystemMsgNum(settingsDao.getSystemMsgNum() + 1);
				}
				// Both admin kinds share these flags and use the cleaned message text as both the
				// content line and the latest text.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				contentLine=temp;
				latestText=temp;
			} else {
				intent=new Intent(context,ChatActivity.class);
				if (msg.getTargetType() == ConversationType.group) {
					// The session is fetched before the permission check, and a group barred by
					// ConversationService returns without a notice.
					conversation=conversationService2.getGroupConversationVO((long)Long.parseLong(targetId));
					//Not allowed to receive notification
					if (!conversationService.isAllowed((long)Long.parseLong(targetId))) {
						return;
					}
					intent.putExtra("gid", Long.parseLong(targetId));
					intent.putExtra("groupName", conversation.getDisplayName());
					// The long last-active time is narrowed to an int, which keeps its low 32
					// bits.
					notifyId=(int) conversation.getLastActiveTime();
				} else {
					conversation=conversationService2.getSingleConversationVO(targetId);
					intent.putExtra("userId", targetId);
					intent.putExtra("userName", conversation.getDisplayName());
					notifyId=conversation.getState();
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				// The title is the display name plus the unread count, e.g. "Team (3条新消息)" for
				// three unread messages.
				notifyTitle = conversation.getDisplayName() + " (" 
						+ conversation.getConversation().getUnReadMsgCnt() + "条新消息)";
				if (msg.getTargetType() == ConversationType.group) {
					if (!CommonUtils.isListEmpty(conversation.getMessages())) {
						ChatMessageVO messageBean = null;
						// Both branches take the last message: index size-1, e.g. 2 for three
						// messages, or index 0 when there is only one.
						if (conversation.getMessages().size() > 1) {
							messageBean = (ChatMessageVO) conversation.getMessages().get(conversation.getMessages().size() - 1);
						} else {
							messageBean = (ChatMessageVO) conversation.getMessages().get(0);
						}
						contentLine = messageBean.getSenderName() + ": ";
						// Content types other than text, image and voice leave just the sender
						// prefix.
						switch (messageBean.getMessage().getContentType()) {
							case text:
								contentLine += ((TextContent) messageBean.getMessage().getContent()).getText();
								break;
							case image:
								contentLine += "[图片]";
								break;
							case voice:
								contentLine += "[语音]";
								break;
							default:
								break;
						}
						latestText=contentLine;
					}
				} else {
					contentLine = conversation.getDisplayName() + ": ";
					// Single chats read the type and text from the conversation's latest message
					// rather than from the message list; any other type leaves the previous
					// latestText.
					switch (conversation.getConversation().getLatestType()) {
						case text:
							contentLine += conversation.getConversation().getLatestText();
							latestText=conversation.getConversation().getLatestText();
							break;
						case image:
							contentLine += "[图片]";
							latestText="[图片]";
							break;
						case voice:
							contentLine += "[语音]";
							latestText="[语音]";
							break;
						default:
							break;
					}
				}
			}
			//Same target within one minute of the last notification: pass false as the last flag
			if (lastTargetId.equals(targetId) && System.currentTimeMillis()-lastNotifyTime<(1000*60)) {
				AppUiHelper.showNotification(context,intent,notifyId,notifyTitle,latestText,contentLine,false);	
			} else {
				lastTargetId=targetId;
				lastNotifyTime=System.currentTimeMillis();
				AppUiHelper.showNotification(context,intent,notifyId,notifyTitle,latestText,contentLine,true);
			}
		} catch (Exception e) {
			// Any failure, such as admin content that is not TextContent or bad JSON, drops the
			// event with no notice.
			e.printStackTrace();
		}
	}

}
