/*
 * Stores CountInfo entities as user_label rows and lists either all of them or only those flagged
 * as selected. saveLabel never looks for an existing row, so saving the same label twice gives two
 * rows; clearLabels empties the whole table.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.CountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户标签
 */
public class UserLabelDao extends BaseDao {

	public UserLabelDao(Context context) {
		super(context);
	}

	/**
	 * name goes to id, code to labelName, count to labelType and order to selected. An empty name
	 * or code is left out of the row.
	 */
	public void saveLabel(CountInfo label) {
		ContentValues values = new ContentValues();
		if (!CommonUtils.isNullOrEmpty(label.getName())) {
			values.put("id", label.getName());
		}
		if (!CommonUtils.isNullOrEmpty(label.getCode())) {
			values.put("labelName", label.getCode());
		}
		values.put("labelType", label.getCount());
		values.put("selected", label.getOrder());
		db.insert("user_label", null, values);
	}
	
	public void clearLabels() {
		db.execSQL("DELETE FROM user_label");
	}
	
	/**
	 * Returns every row as a CountInfo, or null when the table is empty.
	 */
	public List<CountInfo> getAllLabels() {
		List<CountInfo> labels = null;
		Cursor cursor = db.rawQuery("select * from user_label", null);
		if (cursor != null && cursor.getCount() > 0) {
			labels = new ArrayList<CountInfo>();
			while (cursor.moveToNext()) {
				CountInfo label = new CountInfo();
				label.setName(cursor.getString(cursor.getColumnIndex("id")));
				label.setCode(cursor.getString(cursor.getColumnIndex("labelName")));
				label.setCount(cursor.getInt(cursor.getColumnIndex("labelType")));
				label.setOrder(cursor.getInt(cursor.getColumnIndex("selected")));
				labels.add(label);
			}
		}
		cursor.close();
		return labels;
	}

	/**
	 * Uses the same mapping as getAllLabels, limited to rows whose selected column, which
	 * saveLabel fills from getOrder, matches 1. Returns null when no row matches.
	 */
	public List<CountInfo> getSelectedLabels() {
		List<CountInfo> labels = null;
		Cursor cursor = db.rawQuery("select * from user_label where selected = ?", new String[]{"1"});
		if (cursor != null && cursor.getCount() > 0) {
			labels = new ArrayList<CountInfo>();
			while (cursor.moveToNext()) {
				CountInfo label = new CountInfo();
				label.setName(cursor.getString(cursor.getColumnIndex("id")));
				label.setCode(cursor.getString(cursor.getColumnIndex("labelName")));
				label.setCount(cursor.getInt(cursor.getColumnIndex("labelType")));
				label.setOrder(cursor.getInt(cursor.getColumnIndex("selected")));
				labels.add(label);
			}
		}
		cursor.close();
		return labels;
	}
}
