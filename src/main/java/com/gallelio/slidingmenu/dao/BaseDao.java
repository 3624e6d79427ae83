/*
 * Gives the data-access classes one shared database handle from the ContentDatabaseHelper
 * singleton, held in the protected db field. On that handle it offers helpers for deletes by
 * column and general queries, plus begin/commit/finish transaction wrappers. It can also empty
 * every cached table in one transaction.
 */
package com.gallelio.slidingmenu.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallelio.slidingmenu.dao.entity.CategoryHistory;
import com.gallelio.slidingmenu.dao.entity.MainAd;
import com.gallelio.slidingmenu.dao.entity.MallCategory;
import com.gallelio.slidingmenu.dao.entity.TryAddressTable;

public class BaseDao {
	protected SQLiteDatabase db;

	public BaseDao(Context context) {
		super();
		// A readable database is tried first; if opening it throws, the writable one is requested
		// instead.
		try {
			db = ContentDatabaseHelper.getInstance(context).getReadableDatabase();
		} catch (Exception e) {
			db = ContentDatabaseHelper.getInstance(context).getWritableDatabase();
		}
	}	
	
	/**
	 * The value is bound as an argument, while the column name is concatenated into the clause;
	 * the return value is the number of rows deleted.
	 */
	protected int deleteByColumn(String table,String columnName,String columnValue){
		return db.delete(table, columnName + "=?", new String[]{columnValue});
	}
	
	protected Cursor queryTable(boolean distinct,String table,String[] columns,String selection,String[] selectionArgs,String groupBy,String having,String orderBy, String limit){
		return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
	public void beginTransaction() {
		db.beginTransaction();
	}

	/**
	 * This only marks the transaction successful. The changes are kept only when finishTransaction
	 * runs afterwards; finishing without this call rolls them back.
	 */
	public void commitTransaction() {
		db.setTransactionSuccessful();
	}

	public void finishTransaction() {
		db.endTransaction();
	}
	
	/**
	 * All deletes share one transaction. If any statement throws, commitTransaction is skipped and
	 * the finally block's endTransaction rolls back every delete. The exception is swallowed, so
	 * callers cannot tell the tables were left unchanged.
	 */
	public void clearAllTables(){
		try {
			beginTransaction();			
			db.execSQL("DELETE FROM news_types");		
			db.execSQL("DELETE FROM onlinenews");
			db.execSQL("DELETE FROM user");			
			db.execSQL("DELETE FROM stream");
			db.execSQL("DELETE FROM favorite");
			db.execSQL("DELETE FROM commentary");	
			db.execSQL(MallCategory.deleteSql);
			db.execSQL(CategoryHistory.deleteSql);
			db.execSQL(MainAd.deleteSql);
			db.execSQL("DELETE FROM mall_cache");
			db.execSQL("DELETE FROM price_point_main");	
			db.execSQL("DELETE FROM user_query_city");
			db.execSQL(TryAddressTable.deleteSql);
			db.execSQL("DELETE FROM user_messages");
			db.execSQL("DELETE FROM stream_detail");
			db.execSQL("DELETE FROM exhibition");
			db.execSQL("DELETE FROM group_mine");
			db.execSQL("DELETE FROM hot_category");
			db.execSQL("DELETE FROM question");
			db.execSQL("DELETE FROM question_category");
			db.execSQL("DELETE FROM group_recommend");
			db.execSQL("DELETE FROM user_label");
			db.execSQL("DELETE FROM draft_box");
			
			commitTransaction();
		} catch (Exception e) {}finally{
			finishTransaction();
		}
		
	}
}
