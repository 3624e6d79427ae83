/*
 * Keeps a per-user do-not-disturb list in local storage through GroupDao, keyed by the target user
 * id as a string: a stored entry means the user is muted. Both methods swallow every storage
 * exception, so a failed read counts as allowed.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.dao.GroupDao;

/**
 * 消息
 */
public class ConversationService extends DataService {

	private GroupDao blacklistDao;

	public ConversationService(Context context) {
		super(context);

		blacklistDao = new GroupDao(context);
	}

	/**
	 * 设置免打扰
	 * 
	 * @param targetUserId
	 * @param isAlert
	 */
	public void setMessageNoDisturb(long targetUserId, boolean isAlert) {
		// Alerts on removes the entry and alerts off saves it. Any failure leaves the setting
		// unchanged without telling the caller.
		try {
			if (isAlert) {
				blacklistDao.deleteGroupSetting(String.valueOf(targetUserId));
			} else {
				blacklistDao.saveGroupSetting(String.valueOf(targetUserId));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 是否允许接收推送
	 * 
	 * @param targetUserId
	 */
	public boolean isAllowed(long targetUserId) {
		// Defaults to true, so an exception from the lookup lets pushes through.
		boolean isAllowed = true;
		try {
			if (blacklistDao.isGroupSetting(String.valueOf(targetUserId))) {
				isAllowed = false;
			}
		} catch (Exception e) {
		}

		return isAllowed;
	}
}
