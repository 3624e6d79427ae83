/*
 * Stores question categories as id/name pairs in the question_category table and reads them back
 * as KeyValue objects, using the db handle inherited from BaseDao. Each save adds one row, loading
 * returns every row, and clearing empties the table.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.KeyValue;
import com.gallelio.slidingmenu.exception.AppException;

import java.util.ArrayList;
import java.util.List;

public class QuestionCategoryDao extends BaseDao {

	public QuestionCategoryDao(Context context) {
		super(context);
	}

	/**
	 * Saves a question category.
	 * 
	 * @param category
	 */
	public void saveCategory(KeyValue category) {
		// A null category fails at once with AppException. A null or empty key or name is left out
		// of the insert, so that column takes the table's default for the new row.
		if (category == null) {
			throw new AppException("category can not be null");
		}
		ContentValues values = new ContentValues();
		if (!CommonUtils.isNullOrEmpty(category.getKey())) {
			values.put("category_id", category.getKey());
		}
		if (!CommonUtils.isNullOrEmpty(category.getValue())) {
			values.put("name", category.getValue()); 
		}
		db.insert("question_category", null, values);
	}

	/**
	 * Loads all question categories.
	 * 
	 * @return the categories, or null if there are none
	 */
	public List<KeyValue> queryCategories() {
		Cursor cursor = db.rawQuery(
				"select * from question_category",
				null);
		// An empty table gives null, not an empty list, so callers must check for null before
		// iterating.
		if (cursor != null && cursor.getCount() > 0) {
			List<KeyValue> categories = new ArrayList<KeyValue>();
			while (cursor.moveToNext()) {
				KeyValue category = new KeyValue();
				category.setKey(cursor.getString(cursor
						.getColumnIndex("category_id")));
				category.setValue(cursor.getString(cursor.getColumnIndex("name")));
				categories.add(category);
			}
			cursor.close();
			return categories;
		}
		cursor.close();
		return null;
	}
 
	public void clearCategories(){
		db.execSQL("DELETE FROM question_category");
	}
	
}
