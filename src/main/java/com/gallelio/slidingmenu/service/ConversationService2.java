/*
 * Turns chat-SDK conversations and messages into ChatSessionVO and ChatMessageVO view objects for
 * the UI. Each single-chat target or message sender is resolved in three steps: the in-memory
 * userCache first, then the local UserDao, then a remote profile fetch that is saved locally.
 * Groups are resolved the same way through GroupDao and GroupRO, without the in-memory step.
 * getConversationVOList combines the SDK conversations with two fixed rows, for system messages
 * and to-do items, and sorts them newest first by sessionId. The inherited userDao supplies the
 * token and master id for remote calls, and settingsDao supplies the two fixed counts.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.GroupDao;
import com.gallelio.slidingmenu.dao.UserDao;
import com.gallelio.slidingmenu.dao.entity.Product;
import com.gallelio.slidingmenu.dao.entity.SyncConfig;
import com.gallelio.slidingmenu.remote.GroupRO;
import com.gallelio.slidingmenu.remote.UserRO;
import com.gallelio.slidingmenu.remote.model.GroupInfo;
import com.gallelio.slidingmenu.remote.model.UserProfile2;
import com.gallelio.slidingmenu.ui.vo.ChatMessageVO;
import com.gallelio.slidingmenu.ui.vo.ChatSessionVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ConversationService2 extends DataService {

	private UserDao localUserDao = null;
	private UserRO userRO = null;
	private GroupDao groupDao = null;
	private GroupRO groupRO = null;
	/**
	 * Maps a target or sender id to its resolved SyncConfig. Entries are added by
	 * toUserConversationVO and toMessageVO and never removed here, so they last as long as the
	 * service. A lookup that found nothing can be stored as null, and because get then returns
	 * null again, the next call retries the DAO.
	 */
	private Map<String, SyncConfig> userCache = null;
	
	public ConversationService2(Context context){
		super(context);
		this.localUserDao = new UserDao(context);
		this.userRO = new UserRO(context);
		this.groupDao = new GroupDao(context);
		this.groupRO = new GroupRO(context);
		this.userCache = new HashMap<String, SyncConfig>();
	}
	
	/**
	 * Parses the target id as a long, so a non-numeric id throws NumberFormatException. A group
	 * missing locally is fetched remotely and saved. Returns null when the conversation is null or
	 * neither source knows the group.
	 */
	private ChatSessionVO toGroupConversationVO(Conversation conversation) throws JSONException{
		if(conversation!=null){
			ChatSessionVO vo = new ChatSessionVO();
			Product group = groupDao.getMineGroup(Long.parseLong(conversation.getTargetId()));
			if(group==null){
				GroupInfo groupInfo = groupRO.fetchGroupInfo(2, conversation.getTargetId(), userDao.getToken());
				if(groupInfo!=null){
					group = new Product();
					group.setCreateTime(Long.parseLong(groupInfo.getGid()));
					group.setCode(groupInfo.getGroupId());
					group.setImageUrl(groupInfo.getName());
					group.setDetailUrl(groupInfo.getIconPath());
					group.setTitle(groupInfo.getDescription());
					group.setPrice(groupInfo.getPersonNum());
					group.setDescription(userDao.getMasterId());
					// Only the first category is kept.
					if(!CommonUtils.isListEmpty(groupInfo.getGroupCategory())){
						group.setBrand(groupInfo.getGroupCategory().get(0));
					}
					// The deleted flag is stored in stock as 1 or 0.
					group.setStock(groupInfo.isDeleted()?1:0);
					
					groupDao.saveMineGroup(group);
				}else{
					return null;
				}
			}
			vo.setDisplayName(group.getImageUrl());
			vo.setLastText(group.getDetailUrl());
			// sessionId holds the last-message date, which is the key getConversationVOList sorts
			// on.
			vo.setSessionId(conversation.getLastMsgDate());
			vo.setLastActiveTime(Long.parseLong(conversation.getTargetId()));
			vo.setConversation(conversation);
			// Each message goes through toMessageVO, which may do a cache, DAO or remote lookup
			// for every sender.
			if(!CommonUtils.isListEmpty(conversation.getAllMessage())){
				List<ChatMessageVO> messages = new ArrayList<ChatMessageVO>();
				for (Message item : conversation.getAllMessage()) {
					messages.add(toMessageVO(item));
				}
				vo.setMessages(messages);
			}
			return vo;
		}
		return null;
	}
	
	/**
	 * When isMessageNeed is false, message conversion is skipped. The list view and newly created
	 * conversations pass false.
	 */
	private ChatSessionVO toUserConversationVO(Conversation conversation, 
		boolean isMessageNeed) throws JSONException{
		if(conversation!=null){
			ChatSessionVO vo = new ChatSessionVO();
			SyncConfig user = userCache.get(conversation.getTargetId());
			if(user==null){
				user = localUserDao.getUser(conversation.getTargetId());
				if(user == null){
					UserProfile2 userProfile = userRO.getFriendInfo(conversation.getTargetId(), userDao.getToken());
					if(userProfile != null){
						user = new SyncConfig();
						user.setTitle(userProfile.getUid());
						user.setTimeout(userProfile.getUserType());
						user.setAuthor(userProfile.getAvatarUrl());
						user.setTag(userProfile.getUserName());
						user.setDeviceId(userDao.getMasterId());
						localUserDao.saveUser(user);
						// Re-reads the saved row by uid, so the cached object is whatever the DAO
						// returns for it.
						user = localUserDao.getUser(userProfile.getUid());
					}				
				}
			}
			userCache.put(conversation.getTargetId(), user);
			// If no source knows the user, the VO carries only the session id and the
			// conversation.
			if(user != null){
				vo.setState(user.getLevel());
				vo.setLastText(user.getAuthor());
				vo.setDisplayName(user.getTag());
				// The user type is stored in the timeout field and parsed back through
				// BonConstants.UserType.
				vo.setUserType(BonConstants.UserType.parseType(user.getTimeout()));
			}
			vo.setSessionId(conversation.getLastMsgDate());
			vo.setConversation(conversation);
			if(!CommonUtils.isListEmpty(conversation.getAllMessage()) && isMessageNeed){
				List<ChatMessageVO> messages = new ArrayList<ChatMessageVO>();
				for (Message item : conversation.getAllMessage()) {
					messages.add(toMessageVO(item));
				}
				vo.setMessages(messages);
			}
			return vo;
		}
		return null;
	}

	public ChatSessionVO getGroupConversationVO(long groupId) throws JSONException{
		Conversation conversation = JMessageClient.getGroupConversation(groupId);
		return toGroupConversationVO(conversation);
	}
	
	/**
	 * Resolves the sender, and for single chats also the target, through cache, DAO and remote.
	 * Unlike toUserConversationVO, a freshly built SyncConfig is used directly without a DAO
	 * re-read.
	 */
	public ChatMessageVO toMessageVO(Message message) throws JSONException{
		if(message != null){
			ChatMessageVO vo = new ChatMessageVO();
			
			if(!CommonUtils.isNullOrEmpty(message.getFromID())){
				SyncConfig user = userCache.get(message.getFromID());
				if(user==null){
					user = localUserDao.getUser(message.getFromID());
					if (user == null) {
						UserProfile2 userProfile = userRO.getFriendInfo(message.getFromID(), userDao.getToken());
						if (userProfile != null) {
							user = new SyncConfig();
							user.setTitle(userProfile.getUid());
							user.setTimeout(userProfile.getUserType());
							user.setAuthor(userProfile.getAvatarUrl());
							user.setTag(userProfile.getUserName());
							user.setDeviceId(userDao.getMasterId());
							localUserDao.saveUser(user);
						}
					}					
				}
				// senderName takes the tag (user name) and content takes the author field, which
				// holds the avatar URL.
				vo.setSenderName(user.getTag());
				vo.setContent(user.getAuthor());
				userCache.put(message.getFromID(), user);
			}
			// Only single chats resolve the target. Its tag goes to avatar and its author to time.
			if(message.getTargetType()==ConversationType.single){
				SyncConfig user = userCache.get(message.getTargetID());
				if(user==null){
					user = localUserDao.getUser(message.getTargetID());
					if (user == null) {
						UserProfile2 userProfile = userRO.getFriendInfo(message.getTargetID(), userDao.getToken());
						if (userProfile != null) {
							user = new SyncConfig();
							user.setTitle(userProfile.getUid());
							user.setTimeout(userProfile.getUserType());
							user.setAuthor(userProfile.getAvatarUrl());
							user.setTag(userProfile.getUserName());
							user.setDeviceId(userDao.getMasterId());
							localUserDao.saveUser(user);
						}
					}
				}
				vo.setAvatar(user.getTag());
				vo.setTime(user.getAuthor());
				userCache.put(message.getTargetID(), user);
			}
			
			vo.setMessage(message);
			
			return vo;
		}
		return null;
	}
	
	/**
	 * Creates a new SDK group conversation and maps it the same way; the result is null if the
	 * group is unknown.
	 */
	public ChatSessionVO createGroupConversationVO(long groupId) throws JSONException{
		Conversation conversation = Conversation.createConversation(ConversationType.group, groupId);
		return toGroupConversationVO(conversation);
	}
	
	public ChatSessionVO getSingleConversationVO(String localUid) throws JSONException{
		Conversation conversation = JMessageClient.getSingleConversation(localUid);
		
		return toUserConversationVO(conversation, true);
	}
	
	/**
	 * Unlike getSingleConversationVO, no messages are converted for a newly created conversation.
	 */
	public ChatSessionVO createSingleConversationVO(String localUid) throws JSONException{
		Conversation conversation = Conversation.createConversation(ConversationType.single, localUid);
		
		return toUserConversationVO(conversation, false);
	}
	
	/**
	 * The "admin" conversation gets no row of its own. If it has messages, both fixed rows take
	 * its last date, with the to-do row 1000 ms earlier. For example, 5000 gives system 5000 and
	 * to-do 4000, so system sorts first. Without such messages, both rows sit near the current
	 * time, 2000 ms apart.
	 */
	public List<ChatSessionVO> getConversationVOList() throws JSONException {
		List<ChatSessionVO> listSession = new ArrayList<ChatSessionVO>();
		
		//系统消息
		final ChatSessionVO vo1 = new ChatSessionVO();
		vo1.setMentionCount(465153);
		vo1.setDisplayName("系统消息");
		vo1.setLastText("drawable://" + R.drawable.icon_system_msg);
		vo1.setUnreadCount(settingsDao.getSystemMsgNum());
		vo1.setSessionId(System.currentTimeMillis());
		
		//待处理事项
		final ChatSessionVO vo2 = new ChatSessionVO();
		vo2.setMentionCount(465154);
		vo2.setDisplayName("待处理的事项");
		vo2.setUnreadCount(settingsDao.getTodoMsgNum());
		vo2.setLastText("drawable://" + R.drawable.icon_todo_msg);
		vo2.setSessionId(System.currentTimeMillis() - 2000);
		
		final List<Conversation> conversationList = JMessageClient.getConversationList();
		if(!CommonUtils.isListEmpty(conversationList)){
			for (Conversation conversation : conversationList) {
				if(conversation.getType()==ConversationType.single){
					if("admin".equals(conversation.getTargetId())){
						if(!CommonUtils.isListEmpty(conversation.getAllMessage())){
							vo1.setSessionId(conversation.getLastMsgDate());
							vo1.setConversation(conversation);
							
							vo2.setSessionId(conversation.getLastMsgDate() - 1000);
							vo2.setConversation(conversation);
						}
					}else{
						ChatSessionVO vo = toUserConversationVO(conversation, false);
						listSession.add(vo);
					}
				}else if(conversation.getType()==ConversationType.group){
					ChatSessionVO vo = toGroupConversationVO(conversation);
					// Groups that could not be resolved are left out of the list.
					if(vo!=null) listSession.add(vo);
				}
			}
		}
		listSession.add(vo1);
		listSession.add(vo2);
		//排序
		Collections.sort(listSession, new Comparator<ChatSessionVO>() {
			@Override
			public int compare(ChatSessionVO lhs, ChatSessionVO rhs) {
				if(lhs.getSessionId() > rhs.getSessionId()) {
					return -1;
				}else if(lhs.getSessionId() < rhs.getSessionId()) {
					return 1;
				}else {
					return 0;
				}
			}

		});
		return listSession;
	}
	
	/**
	 * Sums the unread counts of every conversation except "admin", then adds the stored system and
	 * to-do counts. For example, chats with 3 and 4 unread, admin with 5, system 1 and to-do 2
	 * give 3+4+1+2 = 10.
	 */
	public int getUnreadCount(){
		final List<Conversation> conversationList = JMessageClient.getConversationList();
		int count = 0;
		if(!CommonUtils.isListEmpty(conversationList)){
			for (Conversation conversation : conversationList) {
				count += "admin".equals(conversation.getTargetId()) ? 0 :
					conversation.getUnReadMsgCnt();
			}
		}
		return count + settingsDao.getSystemMsgNum() + settingsDao.getTodoMsgNum();
	}
}
