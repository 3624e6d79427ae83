/*
 * Keeps user_contact rows built from Channel entities, one per mobile number, which comes from
 * getIcon.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.dao.entity.Channel;

/**
 * 用户联系人
 */
public class UserContactDao extends BaseDao {

	public UserContactDao(Context context) {
		super(context);
	}

	/**
	 * Upserts on mobile: a matching row has realName and iconPath overwritten, and otherwise a new
	 * row is inserted.
	 */
	public void saveContact(Channel entity) {
		ContentValues values = new ContentValues();
		values.put("realName", entity.getName());
		values.put("mobile", entity.getIcon());
		values.put("iconPath", entity.getUrl());
		if (contactExists(entity.getIcon())) {
			db.update("user_contact", values, "mobile= ? ", new String[] { entity.getIcon() });
		} else {
			db.insert("user_contact", null, values);
		}
	}

	public boolean contactExists(String mobile) {
		Cursor cursor = db.rawQuery("select * from user_contact where mobile = ?", new String[] { mobile });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Returns the open cursor over all rows; the caller must close it.
	 */
	public Cursor queryAll() {
		return db.rawQuery("select * from user_contact", null);
	}
}
