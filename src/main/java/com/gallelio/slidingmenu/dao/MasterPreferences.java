/*
 * Keeps the signed-in user's profile, tokens, points, sign state and counters in one
 * SharedPreferences file, "masterInfo", opened in multi-process mode. The first getInstance call
 * creates the single instance and stores that call's context. Each write gets a fresh editor and
 * commits synchronously, and each read opens the file again. So a value saved by one method is
 * seen at once by getMaster and the single-field getters.
 */
package com.gallelio.slidingmenu.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.Master;
import com.gallelio.slidingmenu.dao.entity.Master.COLUMN;

/**
 * 用户信息偏好存取
 *
 */
public class MasterPreferences {
    
    /**
     * Set by the first getInstance call and never reset in this class.
     */
    private static MasterPreferences instance;
    private Context context;
    
    public MasterPreferences() {
        
    }
    
    private MasterPreferences(Context context) {
        this.context = context;
    }
    
    /**
     * Only the first call's context is stored; every later call gets the same instance whatever
     * context it passes.
     */
    public static MasterPreferences getInstance(final Context context) {
    	if (instance == null) {
    		instance = new MasterPreferences(context);
    	}
        return instance;
    }
    
    private SharedPreferences getPreferences() {
    	return context.getSharedPreferences("masterInfo",
                Context.MODE_MULTI_PROCESS);
    }
    
    private SharedPreferences.Editor getEditor() {
    	return context.getSharedPreferences("masterInfo",
                Context.MODE_MULTI_PROCESS).edit();
    }
    
    /**
     * A zero or negative total is ignored and the stored value stays as it was, whereas saveMaster
     * writes the point field even when it is 0.
     */
    public void savePoint(int points) {
    	if (points > 0) {
    		getEditor().putInt(COLUMN.MASTER_POINT.name(), points).commit();
    	}
    }
    
    public void saveSignState(long signState) {
    	getEditor().putLong(COLUMN.MASTER_SIGN_STATE.name(), signState).commit();
    }
    
    /**
     * Writes all eight profile fields in one commit, overwriting earlier values whatever the
     * getters return; sign state, counters and the completion flag are left untouched.
     */
    public void saveMaster(Master master) {
    	SharedPreferences.Editor edit = getEditor();
    	edit.putString(COLUMN.MASTER_ID.name(), master.getUserId());
    	edit.putString(COLUMN.MASTER_NICK_NAME.name(), master.getNickName());
    	edit.putString(COLUMN.MASTER_IDENTIFYID.name(), master.getIdentifyId());
    	edit.putString(COLUMN.MASTER_AVATAR_URL.name(), master.getAvatarUrl());
    	edit.putString(COLUMN.MASTER_TOKEN.name(), master.getToken());
    	edit.putString(COLUMN.MASTER_REFRESH_TOKEN.name(), master.getRefreshToken());
    	edit.putLong(COLUMN.MASTER_TOKEN_EXPIRES_IN.name(), master.getTokenExpiresIn());
    	edit.putInt(COLUMN.MASTER_POINT.name(), master.getPoint());
    	edit.commit();
    }
    
    public void saveNickName(String nickName) {
    	if (!CommonUtils.isNullOrEmpty(nickName)) {
    		getEditor().putString(COLUMN.MASTER_NICK_NAME.name(), nickName).commit();
    	}
    }
    
    /**
     * Only non-empty tokens and a positive expiry replace stored values; e.g. saveTokens("t2", "",
     * 0) changes just the access token and keeps the old refresh token and expiry.
     */
    public void saveTokens(String token, String refreshToken, long expiresIn) {
    	SharedPreferences.Editor edit = getEditor();
    	if (!CommonUtils.isNullOrEmpty(token)) {
    		edit.putString(COLUMN.MASTER_TOKEN.name(), token);
    	}
    	if (!CommonUtils.isNullOrEmpty(refreshToken)) {
    		edit.putString(COLUMN.MASTER_REFRESH_TOKEN.name(), refreshToken);
    	}
    	if (expiresIn > 0) {
    		edit.putLong(COLUMN.MASTER_TOKEN_EXPIRES_IN.name(), expiresIn);
    	}
    	edit.commit();
    }
    
    public boolean isUserInfoComplete() {
    	return getPreferences().getBoolean("CompleteUserInfo", false);
    }
    
    /**
     * Returns whether the synchronous commit succeeded; isUserInfoComplete reads the same key and
     * defaults to false.
     */
    public boolean setUserInfoComplete(boolean bComplete) {
    	return getEditor().putBoolean("CompleteUserInfo", bComplete).commit();
    }
    
    /**
     * Missing keys fall back to "0" for the id, empty strings for text and 0 for expiry and
     * points, so a Master is returned even before anything was saved.
     */
    public Master getMaster() {
    	SharedPreferences pre = getPreferences();
    	String nickName = pre.getString(COLUMN.MASTER_NICK_NAME.name(), "");
    	String masterId = pre.getString(COLUMN.MASTER_ID.name(), "0");
    	String identifyId = pre.getString(COLUMN.MASTER_IDENTIFYID.name(), "");
    	String url = pre.getString(COLUMN.MASTER_AVATAR_URL.name(), "");
    	String token = pre.getString(COLUMN.MASTER_TOKEN.name(), "");
    	String refreshToken = pre.getString(COLUMN.MASTER_REFRESH_TOKEN.name(), "");
    	long expiresIn = pre.getLong(COLUMN.MASTER_TOKEN_EXPIRES_IN.name(), 0);
    	int points = pre.getInt(COLUMN.MASTER_POINT.name(), 0);
    	Master master = new Master(masterId, nickName, identifyId, url, token, refreshToken, expiresIn, points);
    	return master;
    }
    
    public void saveReplyNum(int num) {
    	getEditor().putInt(COLUMN.REPLY_NUM.name(), num).commit();
    }
    
    public void saveAvatarUrl(String url) {
    	getEditor().putString(COLUMN.MASTER_AVATAR_URL.name(), url).commit();
    }
    
    public String getToken() {
    	return getPreferences().getString(COLUMN.MASTER_TOKEN.name(), "");
    }
    
    public void saveCommentNum(int num) {
    	getEditor().putInt(COLUMN.COMMENT_NUM.name(), num).commit();
    }
    
    /**
     * Uses the same "0" fallback that getMaster uses for the id.
     */
    public String getMasterId() {
    	return getPreferences().getString(COLUMN.MASTER_ID.name(), "0");
    }
    
    public void saveForwardNum(int num) {
    	getEditor().putInt(COLUMN.FORWARD_NUM.name(), num).commit();
    }
    
    /**
     * Removes both tokens in one commit but keeps the expiry, so getMaster afterwards shows empty
     * tokens with the old expiry; returns the commit result.
     */
    public boolean clearTokens() {
    	SharedPreferences.Editor edit = getEditor();
    	edit.remove(COLUMN.MASTER_TOKEN.name());
    	edit.remove(COLUMN.MASTER_REFRESH_TOKEN.name());
    	return edit.commit();
    }

    public long getSignState() {
    	return getPreferences().getLong(COLUMN.MASTER_SIGN_STATE.name(),0);
    }

    public String getIdenCode() {
    	return getPreferences().getString("idenCode","");
    }
}
