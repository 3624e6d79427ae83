/*
 * Keeps app settings as key-value pairs in the SharedPreferences file "configInfo", opened in
 * MODE_MULTI_PROCESS. Callers get the single shared object from getInstance, which holds the
 * Context used for every read and write. Each setter opens a fresh editor, writes one key, and
 * commits synchronously. Each getter reads its key, with a fixed default when the key is absent.
 * Some setters return the commit result, while others drop it.
 */
package com.gallelio.slidingmenu.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.ui.activity.GuideActivity;

/**
 * 用来做一些配置信息的保存
 */
@SuppressLint("CommitPrefEdits")
public class ConfigInfoPrefs {

	/**
	 * Created on the first getInstance call and reused afterwards, so later calls get this object
	 * whatever Context they pass.
	 */
	private static ConfigInfoPrefs instance;
	/**
	 * Only the private constructor sets this, so an object built with the public no-arg
	 * constructor has no Context to open the preferences with.
	 */
	private Context context;

	public ConfigInfoPrefs() {
	}

	/**
	 * @param context
	 */
	private ConfigInfoPrefs(Context context) {
		this.context = context;
	}

	private SharedPreferences getPrefs() {
		// The file is looked up by name on every read, so values written through any editor of
		// "configInfo" are seen by the next getter.
		return context.getSharedPreferences("configInfo", Context.MODE_MULTI_PROCESS);
	}

	private SharedPreferences.Editor getEditor() {
		// Each call returns a new editor, so writes meant to land together must share one editor,
		// as setVPValues does.
		return context.getSharedPreferences("configInfo", Context.MODE_MULTI_PROCESS).edit();
	}

	/** 提供一个外部获取对象的方法 */
	public static ConfigInfoPrefs getInstance(Context context) {
		// Only the first call's Context is kept; contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new ConfigInfoPrefs(context);
		}
		return instance;
	}

	// ------------以下为封装着各个成员对应的Preferences方法------------

	/******************* 以下为各项存储 ***********************/

	public boolean setVPValues(int start, int middle, int end) {
		// All three positions go into one editor and one commit, so they are stored together; the
		// result is commit's success flag.
		SharedPreferences.Editor edit = getEditor();
		edit.putInt("startY", start);
		edit.putInt("middleY", middle);
		edit.putInt("endY", end);
		return edit.commit();
	}

	public int[] getVPValues() {
		// Holds start, middle and end in that order; any key not yet saved reads as 0.
		int[] ints = new int[3];

		ints[0] = getPrefs().getInt("startY", 0);
		ints[1] = getPrefs().getInt("middleY", 0);
		ints[2] = getPrefs().getInt("endY", 0);

		return ints;
	}

	public void setStreamHallRefreshTime(long StreamHallRefreshTime) {
		// commit writes synchronously on the calling thread; its success flag is dropped here and
		// in the other void setters.
		getEditor().putLong("StreamHallRefreshTime", StreamHallRefreshTime).commit();
	}

	public long getStreamHallRefreshTime() {
		return getPrefs().getLong("StreamHallRefreshTime", 0);
	}

	public void setQuestionRefreshTime(long QuestionRefreshTime) {
		getEditor().putLong("QuestionRefreshTime", QuestionRefreshTime).commit();
	}

	public void setAllowContact(boolean AllowContact) {
		getEditor().putBoolean("AllowContact", AllowContact).commit();
	}

	public boolean isAllowContact() {
		return getPrefs().getBoolean("AllowContact", true);
	}

	public void setNeiPrice(String NeiPrice) {
		getEditor().putString("NeiPrice", NeiPrice).commit();
	}

	public String getNeiPrice() {
		// Prices are kept as strings, and an unsaved price reads as "0".
		return getPrefs().getString("NeiPrice", "0");
	}

	public void setWaiPrice(String WaiPrice) {
		getEditor().putString("WaiPrice", WaiPrice).commit();
	}

	public String getWaiPrice() {
		return getPrefs().getString("WaiPrice", "0");
	}

	public void setTuPrice(String TuPrice) {
		getEditor().putString("TuPrice", TuPrice).commit();
	}

	public String getTuPrice() {
		return getPrefs().getString("TuPrice", "0");
	}

	public void setReceiveNewMessage(boolean ReceiveNewMessage) {
		getEditor().putBoolean("ReceiveNewMessage", ReceiveNewMessage).commit();
	}

	public boolean isReceiveNewMessage() {
		return getPrefs().getBoolean("ReceiveNewMessage", true);
	}

	public void setReceiveNewMessageCommentMe(boolean ReceiveNewMessageCommentMe) {
		getEditor().putBoolean("ReceiveNewMessageCommentMe", ReceiveNewMessageCommentMe).commit();
	}

	public boolean isReceiveNewMessageCommentMe() {
		return getPrefs().getBoolean("ReceiveNewMessageCommentMe", true);
	}

	public void setReceiveNewMessageReplyMe(boolean ReceiveNewMessageReplyMe) {
		getEditor().putBoolean("ReceiveNewMessageReplyMe", ReceiveNewMessageReplyMe).commit();
	}

	public boolean isReceiveNewMessageReplyMe() {
		return getPrefs().getBoolean("ReceiveNewMessageReplyMe", true);
	}

	public void setReceiveNewMessageForwardMe(boolean ReceiveNewMessageForwardMe) {
		getEditor().putBoolean("ReceiveNewMessageForwardMe", ReceiveNewMessageForwardMe).commit();
	}

	public boolean isReceiveNewMessageForwardMe() {
		return getPrefs().getBoolean("ReceiveNewMessageForwardMe", true);
	}

	public void setDisturb(boolean disturb) {
		getEditor().putBoolean("disturb", disturb).commit();
	}

	public boolean isDisturb() {
		// Unlike the message toggles above, which read true when unsaved, do-not-disturb reads
		// false until it is set.
		return getPrefs().getBoolean("disturb", false);
	}

	public void setDisturbStartTime(String disturbStartTime) {
		getEditor().putString("disturbStartTime", disturbStartTime).commit();
	}

	public String getDisturbStartTime() {
		// Returns null until a start time has been saved, so callers must handle null; the same
		// holds for the end time.
		return getPrefs().getString("disturbStartTime", null);
	}

	public void setDisturbEndTime(String disturbEndTime) {
		getEditor().putString("disturbEndTime", disturbEndTime).commit();
	}

	public String getDisturbEndTime() {
		return getPrefs().getString("disturbEndTime", null);
	}

	public void setVoiceTip(boolean voiceTip) {
		getEditor().putBoolean("voiceTip", voiceTip).commit();
	}

	public boolean isVoiceTip() {
		return getPrefs().getBoolean("voiceTip", true);
	}

	public void setVibrateTip(boolean vibrateTip) {
		getEditor().putBoolean("vibrateTip", vibrateTip).commit();
	}

	public boolean isVibrateTip() {
		return getPrefs().getBoolean("vibrateTip", true);
	}

	public void setMaxLabels(int MaxLabels) {
		getEditor().putInt("MaxLabels", MaxLabels).commit();
	}

	public int getMaxLabels() {
		return getPrefs().getInt("MaxLabels", 0);
	}

	public void setSystemMsgNum(int SystemMsgNum) {
		getEditor().putInt("SystemMsgNum", SystemMsgNum).commit();
	}

	public int getSystemMsgNum() {
		return getPrefs().getInt("SystemMsgNum", 0);
	}

	public void setTodoMsgNum(int TodoMsgNum) {
		getEditor().putInt("TodoMsgNum", TodoMsgNum).commit();
	}

	public int getTodoMsgNum() {
		return getPrefs().getInt("TodoMsgNum", 0);
	}

	public boolean setShowInitTime(long showInitTime) {
		// Returns true only if commit succeeded in writing the value.
		return getEditor().putLong("showInitTime", showInitTime).commit();
	}

	public long getShowInitTime() {
		return getPrefs().getLong("showInitTime", 0);
	}

	public boolean setDeleteInitTime(long time) {
		return getEditor().putLong("deleteInitTime", time).commit();
	}

	public long getDeleteInitTime() {
		return getPrefs().getLong("deleteInitTime", 0);
	}

	public void setNewsTypeState(long newsTypeState) {
		getEditor().putLong("newsTypeState", newsTypeState).commit();
	}

	public long getNewsTypeState() {
		return getPrefs().getLong("newsTypeState", 0);
	}

	public void setLogoAdUrl(String logoAdUrl) {
		getEditor().putString("logoAdUrl", logoAdUrl).commit();
	}

	public String getLogoAdUrl() {
		return getPrefs().getString("logoAdUrl", null);
	}

	public void setLogoAdOpenType(int logoAdOpenType) {
		getEditor().putInt("logoAdOpenType", logoAdOpenType).commit();
	}

	public int getLogoAdOpenType() {
		return getPrefs().getInt("logoAdOpenType", 0);
	}

	public void setADInfo(String ADInfo) {
		getEditor().putString("ADInfo", ADInfo).commit();
	}

	public String getADInfo() {
		return getPrefs().getString("ADInfo", "");
	}

	public void setOpenAuth(int openAuth) {
		getEditor().putInt("openAuth", openAuth).commit();
	}

	public boolean isOpenAuth() {
		// The flag is stored as an int and only 1 counts as on. An absent key reads as 1, so it
		// starts on; setOpenAuth(0) or setOpenAuth(2) both make this false.
		return getPrefs().getInt("openAuth", 1) == 1;
	}

	public void setStartPictureState(boolean state) {
		getEditor().putBoolean("startPictureState", state).commit();
	}

	public boolean isStartPictureState() {
		return getPrefs().getBoolean("startPictureState", false);
	}

	public boolean commitLong(String name, long value) {
		// The caller chooses the key, and it shares one namespace with the fixed keys in this
		// class. For example, a name of "downloadId" would overwrite the value setDownloadId
		// stores.
		return getEditor().putLong(name, value).commit();
	}

	public long getLongWithDefault(String name, long defaultValue) {
		return getPrefs().getLong(name, defaultValue);
	}

	public boolean setDownloadId(long downloadId) {
		return getEditor().putLong("downloadId", downloadId).commit();
	}

	public long getDownloadId() {
		return getPrefs().getLong("downloadId", 0);
	}

	public void setDefaultAvatarUrl(String defaultAvatarUrl) {
		getEditor().putString("defaultAvatarUrl", defaultAvatarUrl).commit();
	}

	public String getDefaultAvatarUrl() {
		return getPrefs().getString("defaultAvatarUrl", "");
	}

	public void setGuideShown(GuideActivity.GuidePosition position, boolean shown) {
		// The key is the enum constant's name, so each guide position has its own flag. Renaming a
		// constant makes its earlier flag unreachable.
		getEditor().putBoolean(position.name(), shown).commit();
	}

	public boolean isGuideShown(GuideActivity.GuidePosition position) {
		return getPrefs().getBoolean(position.name(), false);
	}

	public boolean setNewsChannelUpdate(boolean isUpdate) {
		return getEditor().putBoolean("newsChannelUpdate", isUpdate).commit();
	}

	public boolean isNewsChannelUpdate() {
		return getPrefs().getBoolean("newsChannelUpdate", false);
	}

	public void setMaxMyPreferences(int pref) {
		getEditor().putInt("maxMyPreferences", pref).commit();
	}

	public int getMaxMyPreferences() {
		return getPrefs().getInt("maxMyPreferences", 0);

	}

	public void setDeleteCount(int count) {
		// The count is stored under the plain key "delete".
		getEditor().putInt("delete", count).commit();
	}

	public int getDeleteCount() {
		return getPrefs().getInt("delete", 0);
	}

	public void setMallLastShowTime(BonConstants.SearchConditionType type) {
		// The stored value is the current clock time, not a parameter. The key appends the enum
		// ordinal, so ordinal 2 gives "mallLastShowTime2"; reordering the enum constants would
		// pair stored times with different types.
		getEditor().putLong("mallLastShowTime" + type.ordinal(), System.currentTimeMillis()).commit();
	}

	public long getMallLastShowTime(BonConstants.SearchConditionType type) {
		return getPrefs().getLong("mallLastShowTime" + type.ordinal(), 0);
	}

	public boolean setShortcut(int shortcut) {
		return getEditor().putInt("shortcut", shortcut).commit();
	}

	public int getShortcut() {
		return getPrefs().getInt("shortcut", 0);
	}

	public boolean isAutoScroll() {
		// Reads true when the key has never been written.
		return getPrefs().getBoolean("autoScroll", true);
	}

	public boolean setFontSize(WebSettings.TextSize size) {
		// Only the enum's position is stored, not its name.
		return getEditor().putInt("fontSize", size.ordinal()).commit();
	}

	public WebSettings.TextSize getFontSize() {
		// Default 2 indexes TextSize.values() in the order SMALLEST, SMALLER, NORMAL, LARGER,
		// LARGEST, so the default is NORMAL. A stored int outside 0 to 4 would throw
		// ArrayIndexOutOfBoundsException on the next line.
		int i = getPrefs().getInt("fontSize", 2);
		return WebSettings.TextSize.values()[i];
	}

	public void setLongValue(long value, String key) {
		// Takes the value first and the key second, the reverse of commitLong, which writes the
		// same kind of entry.
		getEditor().putLong(key, value).commit();
	}

	public long getLongValue(String key) {
		// Reads 0 for a missing key; use getLongWithDefault when 0 is a meaningful stored value.
		return getPrefs().getLong(key, 0);
	}

	/**
	 * 设置页的通知开关，未设置时为开
	 */
	public void saveSwitchState(boolean on) {
		getEditor().putBoolean("switchState", on).commit();
	}

	public boolean isNotificationOn() {
		// Reads the same "switchState" key that saveSwitchState writes.
		return getPrefs().getBoolean("switchState", true);
	}

	/**
	 * 新闻栏目地址，未保存时为 null（取默认地址）
	 */
	public String getCategoryUrl() {
		return getPrefs().getString("categoryUrl", null);
	}
}
