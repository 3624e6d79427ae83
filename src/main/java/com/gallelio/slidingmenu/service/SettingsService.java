/*
 * Exposes user preferences as getters and setters, each of which reads or writes one value in the
 * inherited settings store. Several names differ from the store field they use; for example, sound
 * maps to the comment-me flag.
 */
package com.gallelio.slidingmenu.service;

import android.content.Context;

import com.gallelio.slidingmenu.common.CommonUtils;

public class SettingsService extends DataService {

	public SettingsService(Context context) {
		super(context);
	}

	public void setPushEnabled(boolean enabled) {
		settingsDao.setReceiveNewMessage(enabled);
	}

	/**
	 * enabled chooses the start or the end slot. Both store "days-timeZone", so 22 and 7 become
	 * "22-7".
	 */
	public void setQuietHours(boolean enabled, int days, int timeZone) {
		String value = days + "-" + timeZone;
		if (enabled) {
			settingsDao.setDisturbStartTime(value);
		} else {
			settingsDao.setDisturbEndTime(value);
		}
	}

	public void setSoundEnabled(boolean enabled) {
		settingsDao.setReceiveNewMessageCommentMe(enabled);
	}

	public void setVibrateEnabled(boolean enabled) {
		settingsDao.setReceiveNewMessageReplyMe(enabled);
	}

	public boolean isPushEnabled() {
		return settingsDao.isReceiveNewMessage();
	}

	public void setLightEnabled(boolean enabled) {
		settingsDao.setReceiveNewMessageForwardMe(enabled);
	}

	public boolean isSoundEnabled() {
		return settingsDao.isReceiveNewMessageCommentMe();
	}
	
	/**
	 * Writes the same flag as setAutoSave, which isAutoSave reads, so the two settings always
	 * share one value.
	 */
	public void setAutoUpdate(boolean enabled){
		settingsDao.setDisturb(enabled);
	}

	public boolean isVibrateEnabled() {
		return settingsDao.isReceiveNewMessageReplyMe();
	}

	public boolean isLightEnabled() {
		return settingsDao.isReceiveNewMessageForwardMe();
	}

	/**
	 * Splits the stored string back into two ints, so "22-7" gives {22, 7}. Returns null when
	 * nothing is stored.
	 */
	public int[] getQuietHours(boolean enabled) {
		String str=enabled ? settingsDao.getDisturbStartTime() : settingsDao
				.getDisturbEndTime();
		int[] result = null;
		if (!CommonUtils.isNullOrEmpty(str)) {
			String[] sections = str.split("-");
			result = new int[2];
			result[0] = Integer.parseInt(sections[0]);
			result[1] = Integer.parseInt(sections[1]);
		}
		return result;
	}

	public void setAutoSave(boolean enabled) {
		settingsDao.setDisturb(enabled);
	}

	public boolean isAutoSave() {
		return settingsDao.isDisturb();
	}

	public void setShowAvatar(boolean enabled) {
		settingsDao.setVoiceTip(enabled);
	}

	public boolean isShowAvatar() {
		return settingsDao.isVoiceTip();
	}

	public boolean isNightMode() {
		return settingsDao.isVibrateTip();
	}

	public void setNightMode(boolean enabled) {
		settingsDao.setVibrateTip(enabled);
	}
}
