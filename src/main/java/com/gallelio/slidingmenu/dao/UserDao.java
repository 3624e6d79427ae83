/*
 * Reads and writes SyncConfig entities as rows of the user table. Rows are matched on uid and the
 * master_id they were saved for, so one uid can have several rows. getUser loads a full profile,
 * saveUser upserts one, and getFriends lists the friend rows for a given master, while the
 * remaining methods set or test single flags. Accessors map to fixed columns (getTitle to uid,
 * getDeviceId to master_id, isVisible to is_friend), and getUser and saveUser must keep the same
 * pairing.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.SyncConfig;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDao {

	public UserDao(Context context) {
		super(context);
	}

	/**
	 * Returns null when uid is null or empty or when no row matches. The query ignores master_id,
	 * so when several rows hold this uid, the loop overwrites every field once per row and the
	 * last row read wins. master_id and common_friend_num are not loaded here.
	 */
	public SyncConfig getUser(String uid) {
		SyncConfig user = null;
		if (!CommonUtils.isNullOrEmpty(uid)) {
			Cursor cursor = db.rawQuery("select * from user where uid = ? ",
					new String[] { uid });
			if (cursor != null && cursor.getCount() > 0) {
				user = new SyncConfig();
				user.setTitle(uid);
				while (cursor.moveToNext()) {
					user.setLevel(cursor.getInt(cursor.getColumnIndex("_id")));
					user.setTag(cursor.getString(cursor.getColumnIndex("name")));
					user.setSubtitle(cursor.getString(cursor
							.getColumnIndex("email")));
					user.setDescription(cursor.getString(cursor
							.getColumnIndex("mobile")));
					user.setToken(cursor.getString(cursor
							.getColumnIndex("signature")));
					user.setAuthor(cursor.getString(cursor
							.getColumnIndex("avatar_url")));
					user.setCategory(cursor.getString(cursor
							.getColumnIndex("sex")));
					user.setSource(cursor.getString(cursor
							.getColumnIndex("birthday")));
					user.setCoverUrl(cursor.getString(cursor
							.getColumnIndex("qq")));
					user.setLocation(cursor.getString(cursor
							.getColumnIndex("position")));
					user.setLink(cursor.getString(cursor
							.getColumnIndex("company")));
					user.setCursor(cursor.getString(cursor
							.getColumnIndex("address")));
					user.setVersionCode(cursor.getInt(cursor
							.getColumnIndex("friend_num")));
					user.setMaxItems(cursor.getInt(cursor
							.getColumnIndex("share_num")));
					// is_friend counts as visible only when it equals exactly 1, whereas
					// is_attention below treats any non-zero value as enabled.
					user.setVisible(cursor.getInt(cursor
							.getColumnIndex("is_friend")) == 1);
					user.setTimeout(cursor.getInt(cursor
							.getColumnIndex("user_type")));
					user.setOwnerId(cursor.getString(cursor
							.getColumnIndex("user_label")));
					user.setRemark(cursor.getString(cursor
							.getColumnIndex("relation")));
					user.setEnabled(cursor.getInt(cursor
							.getColumnIndex("is_attention")) != 0);
					user.setPageNo(cursor.getInt(cursor
							.getColumnIndex("company_vip")));
					user.setTotal(cursor.getInt(cursor
							.getColumnIndex("mall_type")));
					user.setKeyword(cursor.getString(cursor
							.getColumnIndex("company_id")));
					user.setRegion(cursor.getString(cursor
							.getColumnIndex("company_icon")));
					user.setLanguage(cursor.getString(cursor
							.getColumnIndex("company_desc")));
					user.setSortMode(cursor.getInt(cursor
							.getColumnIndex("approve_num")));
					user.setLimit(cursor.getInt(cursor
							.getColumnIndex("send_resource_num")));
					user.setOffset(cursor.getInt(cursor
							.getColumnIndex("answer_question_num")));
					user.setRetryCount(cursor.getInt(cursor
							.getColumnIndex("resource_zan_num")));
					user.setFlags(cursor.getInt(cursor.getColumnIndex("auth_state")));
				}
			}
			cursor.close();
		}
		return user;
	}

	/**
	 * Upsert keyed on uid and master_id (uid only when no master_id is given). It does nothing
	 * when entity is null or its title is empty. Empty strings and non-positive counts are
	 * omitted, so an update keeps their stored values.
	 * Exceptions are printed and swallowed.
	 */
	public void saveUser(SyncConfig entity) {
		try {
			if (entity != null && !CommonUtils.isNullOrEmpty(entity.getTitle())) {
				ContentValues values = new ContentValues();
				if (!CommonUtils.isNullOrEmpty(entity.getTitle())) {
					values.put("uid", entity.getTitle());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getTag())) {
					values.put("name", entity.getTag());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getDescription())) {
					values.put("mobile", entity.getDescription());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getAuthor())) {
					values.put("avatar_url", entity.getAuthor());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getToken())) {
					values.put("signature", entity.getToken());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getCoverUrl())) {
					values.put("qq", entity.getCoverUrl());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getSubtitle())) {
					values.put("email", entity.getSubtitle());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getCategory())) {
					values.put("sex", entity.getCategory());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getSource())) {
					values.put("birthday", entity.getSource());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getLocation())) {
					values.put("position", entity.getLocation());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getLink())) {
					values.put("company", entity.getLink());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getCursor())) {
					values.put("address", entity.getCursor());
				}
				// share_num and friend_num are the only counts skipped when they are zero or
				// negative.
				if (entity.getMaxItems() > 0) {
					values.put("share_num", entity.getMaxItems());
				}
				if (entity.getVersionCode() > 0) {
					values.put("friend_num", entity.getVersionCode());
				}
				// is_friend is always written as 0 or 1, so saving an entity with visible set to
				// false clears the flag on the matching row.
				if (entity.isVisible()) {
					values.put("is_friend", 1);
				} else {
					values.put("is_friend", 0);
				}
				// user_type, relation, common_friend_num and the fields from approve_num to
				// auth_state are always written, so a zero or null value here overwrites what is
				// stored.
				values.put("user_type", entity.getTimeout());
				values.put("relation", entity.getRemark());
				// The five company columns are written as a group, and only when company_id
				// (getKeyword) is non-empty; otherwise an update keeps all five stored values.
				if (!CommonUtils.isNullOrEmpty(entity.getKeyword())) {
					values.put("company_vip", entity.getPageNo());
					values.put("mall_type", entity.getTotal());
					values.put("company_id", entity.getKeyword());
					values.put("company_icon", entity.getRegion());
					values.put("company_desc", entity.getLanguage());
				}
				values.put("common_friend_num", entity.getWeight());
				if (!CommonUtils.isNullOrEmpty(entity.getDeviceId())) {
					values.put("master_id", entity.getDeviceId());
				}
				if (!CommonUtils.isNullOrEmpty(entity.getOwnerId())) {
					values.put("user_label", entity.getOwnerId());
				}
				values.put("approve_num", entity.getSortMode());
				values.put("send_resource_num", entity.getLimit());
				values.put("answer_question_num", entity.getOffset());
				values.put("resource_zan_num", entity.getRetryCount());
				values.put("auth_state", entity.getFlags());
				
				// With a master_id the row is matched on uid and master_id, so the same uid saved
				// for another master gets its own row. Without one, every row with this uid is
				// updated, and a new row is inserted only when none matches.
				boolean anyMaster = CommonUtils.isNullOrEmpty(entity.getDeviceId());
				// update returns the number of rows it changed, and zero triggers the insert.
				// Example: a row exists for uid u1 with master m1; saving u1 with master m2
				// matches no row, so a second row is inserted.
				if (db.update("user", values, anyMaster ? "uid=?" : "uid=? and master_id=?", anyMaster
						? new String[] { entity.getTitle() } : new String[] { entity.getTitle(), entity.getDeviceId() }) == 0) {
					db.insert("user", null, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets is_attention for one uid and master_id pair, binding the int as its decimal string.
	 * Nothing changes when that pair has no row.
	 */
	public void updateAttention(String uid, int isAttention, String masterId) {
		db.execSQL("update user set is_attention = ? where uid = ? and master_id = ?",
				new String[] { String.valueOf(isAttention), uid, masterId });
	}
	
	
	/**
	 * userExists checks the uid across all masters, so it can pass while no row exists for
	 * currentUid, and the update then changes nothing. Only is_friend is reset; the row itself is
	 * kept.
	 */
	public void clearFriend(String uid, String currentUid) {
		if (userExists(uid)) {
			ContentValues values = new ContentValues();
			values.put("is_friend", 0);
			db.update("user", values, "uid=? and master_id=?", new String[]{uid, currentUid});
		}
	}

	/**
	 * True when any row holds this uid, whatever its master_id. The cursor is closed before
	 * returning.
	 */
	public boolean userExists(String uid) {
		Cursor cursor = queryTable(true, "user",
				new String[] { "uid" }, "uid=?", new String[] { uid }, null,
				null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
	/**
	 * Returns the rows this master has as friends, leaving out the row whose uid equals masterId.
	 * When there are none it returns null, not an empty list. Only the summary fields below are
	 * filled, and visible is set to true because the query already requires is_friend = 1.
	 */
	public List<SyncConfig> getFriends(String masterId) {
		List<SyncConfig> users = null;
		Cursor cursor = db.rawQuery("select * from user where master_id = ? and uid != ? and is_friend = 1 ", new String[]{masterId, masterId});
		if (cursor != null && cursor.getCount() > 0) {
			users = new ArrayList<SyncConfig>();
			while (cursor.moveToNext()) {
				SyncConfig user = new SyncConfig();
				user.setAuthor(cursor.getString(cursor.getColumnIndex("avatar_url")));
				user.setTag(cursor.getString(cursor.getColumnIndex("name")));
				user.setTitle(cursor.getString(cursor.getColumnIndex("uid")));
				user.setTimeout(cursor.getInt(cursor.getColumnIndex("user_type")));
				user.setLink(cursor.getString(cursor.getColumnIndex("company")));
				user.setLocation(cursor.getString(cursor.getColumnIndex("position")));
				user.setRemark(cursor.getString(cursor.getColumnIndex("relation")));
				user.setWeight(cursor.getInt(cursor.getColumnIndex("common_friend_num")));
				user.setVisible(true);
				users.add(user);
			}
		}
		cursor.close();
		return users;
	}
}
