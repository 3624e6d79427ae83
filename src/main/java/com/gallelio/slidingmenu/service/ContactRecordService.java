package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.SystemMessageDao;
import com.gallelio.slidingmenu.dao.entity.NewsItem;
import com.gallelio.slidingmenu.remote.StreamRO;
import com.gallelio.slidingmenu.remote.model.Notification2;
import com.gallelio.slidingmenu.ui.vo.FriendEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 好友相关系统消息的service
 */
public class ContactRecordService extends DataService {
	private SystemMessageDao contactDao;
	
	private StreamRO remote;
	
	public ContactRecordService(Context context) {
		super(context);
		
		remote = new StreamRO(context);
		contactDao = new SystemMessageDao(context);
	}
	
	/**
	 * Copies a FriendEntry into a NewsItem, each entry field stored in a NewsItem field of another
	 * name. A null entry is ignored. Only type 6 entries carry a source type; the others leave
	 * the source empty.
	 */
	public void saveContact(FriendEntry friendEntry) {
		if (friendEntry != null) {
			NewsItem result = new NewsItem();
			result.setUrl(friendEntry.getPosition());
			result.setTitle(friendEntry.getAvatar());
			result.setTimestamp(friendEntry.getCreateTime());
			result.setSummary(friendEntry.getCompany());
			if (friendEntry.getSourceType() != null) {
				result.setSource(friendEntry.getSourceType().toString());
			}
			result.setType(friendEntry.getRank());
			result.setImageUrl(friendEntry.getPhone());
			result.setAuthor(friendEntry.getRemark());
			result.setLink(friendEntry.getGroupName());
			
			contactDao.saveMessage(result);
		}
	}

	/**
	 * Returns null, not an empty list, when the server returns no messages.
	 */
	public List<FriendEntry> loadContacts() throws JSONException {
		List<Notification2> records = remote.getSystemMessages(Integer.MAX_VALUE, 0, userDao.getToken());
		List<FriendEntry> result = null;
		
		if (!CommonUtils.isListEmpty(records)) {
			result = new ArrayList<FriendEntry>();
			
			for (Notification2 item : records) {
				FriendEntry entry = new FriendEntry();
				entry.setCompany(item.getForwardId());
				entry.setPosition(item.getCommentId());
				entry.setPhone(item.getReplyId());
				entry.setRemark(item.getUserId());
				entry.setGroupName(item.getNotificationId());
				
				// Only type 6 messages carry a source type, parsed from the sender id.
				if (item.getType() == 6) {
					entry.setSourceType(BonConstants.FriendSourceType.parseType(item.getFromId()));
				}
				
				// 内容以 "@gallelio@" 分隔各字段
				if (!CommonUtils.isNullOrEmpty(item.getContent()) && item.getContent().indexOf("@gallelio@") != -1) {
					// For type 8 the name is the text between the first and last separator, and
					// the avatar gets the rest with every separator and the name removed. Example:
					// "a@gallelio@Bob@gallelio@c" gives name "Bob" and avatar "ac".
					if (item.getType() == 8) {
						int startIndex = item.getContent().indexOf("@gallelio@") + "@gallelio@".length();
						int endIndex = Math.max(startIndex, item.getContent().lastIndexOf("@gallelio@"));
						
						entry.setName(item.getContent().substring(startIndex, endIndex));								
						entry.setAvatar(item.getContent().replace("@gallelio@", "").replace("@gallelio@", "").replace(entry.getName(), ""));
					} else {
						// The text before the first separator is the name and the text after it is
						// the avatar. For type 6 an optional third part is appended as the refusal
						// reason, so "x@gallelio@y@gallelio@z" gives avatar "y拒绝理由：z".
						String[] parts = item.getContent().split("@gallelio@");
						String avatar = parts.length > 1 ? parts[1] : "";
						
						entry.setAvatar(avatar);
						entry.setName(parts.length > 0 ? parts[0] : "");
						
						if (item.getType() == 6) {
							if (parts.length == 3) {
								entry.setAvatar(parts[1]+"拒绝理由："+parts[2]);
							} else {
								entry.setAvatar(avatar);
							}
						}
					}
				} else {
					entry.setAvatar(item.getContent());
				}
				
				entry.setCreateTime(item.getDateTime());
				entry.setRank(item.getType());
				// Marks the entry as added when a local record exists for this notification id.
				entry.setAdded(contactDao.messageExists(item.getNotificationId()));
				
				result.add(entry);
			}
		}
		
		return result;
	}

}
