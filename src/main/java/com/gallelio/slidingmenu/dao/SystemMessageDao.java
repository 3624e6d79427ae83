/*
 * Stores NewsItem entities as system_message rows, keeping one row per message_id, which is taken
 * from getLink. saveMessage asks messageExists before inserting, and both methods rethrow any
 * exception as an AppException.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.NewsItem;
import com.gallelio.slidingmenu.exception.AppException;

/**
 * 系统消息
 */
public class SystemMessageDao extends BaseDao {

	public SystemMessageDao(Context context) {
		super(context);
	}

	/**
	 * Returns true only when a row was inserted. A link that is already stored returns false and
	 * leaves that row unchanged. Because a null or empty link never counts as existing, such
	 * messages are inserted again on every call. New rows start with is_read 0.
	 */
	public boolean saveMessage(NewsItem entity) {
		try {
			ContentValues values = new ContentValues();
			values.put("comment_id", entity.getUrl());
			values.put("content", entity.getTitle());
			values.put("date_time", entity.getTimestamp());
			values.put("forward_id", entity.getSummary());
			values.put("from_id", entity.getSource());
			values.put("is_read", 0);
			values.put("message_type", entity.getType());
			values.put("reply_id", entity.getImageUrl());
			values.put("user_id", entity.getAuthor());
			values.put("message_id", entity.getLink());
			if (!messageExists(entity.getLink())) {
				db.insert("system_message", null, values);
				return true;
			}
		} catch (Exception e) {
			throw new AppException(e.getMessage());
		}
		return false;
	}
	
	public boolean messageExists(String messageId) {
		Cursor cursor = null;
		try {
			if (!CommonUtils.isNullOrEmpty(messageId)) {
		    	cursor = db.rawQuery("select * from system_message where message_id = ? ", new String[]{messageId});
				if (cursor != null && cursor.getCount() > 0) {
					return true;
				}
	    	}
		} catch (Exception e) {
			throw new AppException(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}
