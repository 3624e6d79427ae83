/*
 * Handles two kinds of category data: a per-type history of names and a cached tree of mall
 * categories keyed by type and parent id. saveRecordLimited adds history rows and trims each
 * typeId to a cap. getNamesByType reads them newest first, and deleteByType clears one type.
 * replaceCategories swaps the whole category table for a new list, and getCategories returns one
 * level of it.
 */
package com.gallelio.slidingmenu.dao;

import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.CategoryHistory;
import com.gallelio.slidingmenu.dao.entity.MallCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao extends BaseDao {
	public CategoryDao(Context context) {
		super(context);
	}

	/**
	 * Returns only the name of each history row of the type, newest createTime first; the result
	 * is null, not an empty list, when no row matches or the query throws.
	 */
	public List<CategoryHistory> getNamesByType(int type) {
		List<CategoryHistory> records = null;
		try {
			String sql = "select * from " + CategoryHistory.tableName + " where typeId = ? order by createTime desc";
			Cursor cursor = db.rawQuery(sql, new String[] { type + "" });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					records = new ArrayList<CategoryHistory>();

					while (cursor.moveToNext()) {
						CategoryHistory record = new CategoryHistory();
						record.setName(cursor.getString(cursor.getColumnIndex("name")));
						records.add(record);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * Returns the children of one parent within one type; for example, type 1 with parentId 0
	 * selects only rows stored with exactly those two values. The result is null when there are
	 * none.
	 */
	public List<MallCategory> getCategories(int type, int parentId) {
		List<MallCategory> categories = null;
		String sql = "select * from " + MallCategory.tableName + " where type = ? and parent_id = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(type), String.valueOf(parentId) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				categories = new ArrayList<MallCategory>();
				while (cursor.moveToNext()) {
					MallCategory mallCategory = new MallCategory();
					mallCategory.setTableId(cursor.getInt(cursor.getColumnIndex("_id")));
					mallCategory.setName(cursor.getString(cursor.getColumnIndex("name")));
					mallCategory.setType(cursor.getInt(cursor.getColumnIndex("type")));
					mallCategory.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
					mallCategory.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
					categories.add(mallCategory);
				}
			}
		}
		cursor.close();

		return categories;
	}

	// limit保存的数目
	public void saveRecordLimited(CategoryHistory record, int limit) {
		// Inserts first, then trims, so at most limit rows of the record's typeId remain, the
		// newest by createTime. Example: with 4 rows and limit 4, the new row is kept and the
		// oldest one goes. Rows of other types are left alone.
		db.beginTransaction();
		try {
			String sqlInsert = "insert into " + CategoryHistory.tableName + "(name,createTime,remark,typeId) values (?,?,?,?)";
			db.execSQL(sqlInsert, new String[] { record.getName(), record.getCreateTime(), record.getRemark(), record.getTypeId() + "" });
			// limit 0,? means offset 0 with a count of limit; limit 0 deletes every row of that type.
			String sql = "delete from " + CategoryHistory.tableName + " where typeId = ? and id not in (SELECT id FROM " + CategoryHistory.tableName
					+ " where typeId = ? order by createTime desc limit 0,?)";
			db.execSQL(sql, new String[] { record.getTypeId() + "", record.getTypeId() + "", limit + "" });
			// Reached only when both the insert and the trim succeed; if either throws,
			// endTransaction runs without this mark, so the new row and the trim are rolled back
			// together.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
	}

	/**
	 * A null or empty list returns before the delete, so the old categories are kept rather than
	 * wiped.
	 */
	public void replaceCategories(List<MallCategory> categories) {
		if (CommonUtils.isListEmpty(categories)) {
			return;
		}
		beginTransaction();
		try {
			String sql = "delete from " + MallCategory.tableName;
			db.execSQL(sql);
			// _id is written from getTableId, so getCategories hands back the same ids that were
			// saved.
			String sqlInsert = "insert into " + MallCategory.tableName + " (_id,name,type,parent_id,flag) values (?,?,?,?,?);";
			for (MallCategory category : categories) {
				db.execSQL(
						sqlInsert,
						new String[] { String.valueOf(category.getTableId()), category.getName(), String.valueOf(category.getType()),
								String.valueOf(category.getParentId()), String.valueOf(category.getFlag()) });
			}

			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			finishTransaction();
		}

	}

	/**
	 * Clears the history of one typeId only; rows of other types stay.
	 */
	public void deleteByType(int type) {
		String sqlInsert = "delete from " + CategoryHistory.tableName + " where typeId= ? ";
		db.execSQL(sqlInsert, new String[] { type + "" });
	}
}
