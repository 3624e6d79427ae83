/*
 * Stores drafts in draft_box, keyed by the draft's title in the id column. saveDraft updates the
 * row when hasDraft finds that key and inserts one otherwise. getDraft rebuilds a Draft from that
 * row, and deleteDraft removes it. Each method turns a database error into an AppException.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.DraftType;
import com.gallelio.slidingmenu.dao.entity.Draft;
import com.gallelio.slidingmenu.exception.AppException;

public class DraftDao extends BaseDao {
	public DraftDao(Context context) {
		super(context);
	}

	public void saveDraft(Draft draft) {
		try {
			ContentValues values = new ContentValues();
			values.put("id", draft.getTitle());
			values.put("content", draft.getContent());
			values.put("images", draft.getAuthor());
			// The type is stored as its enum ordinal and read back through DraftType.values(), so
			// reordering the DraftType constants changes how stored drafts load.
			values.put("type", draft.getType().ordinal());
			values.put("create_time", draft.getSavedTime());

			// A null or empty title always inserts a new row, since no existing key is looked up
			// for it.
			if (!CommonUtils.isNullOrEmpty(draft.getTitle()) && hasDraft(draft.getTitle())) {
				db.update("draft_box", values, "id = ?", new String[] { draft.getTitle() });
			} else {
				db.insert("draft_box", null, values);
			}
		} catch (Exception e) {
			throw new AppException("保存草稿失败");
		}
	}

	public boolean hasDraft(String title) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from draft_box where id = ?", new String[] { title });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			throw new AppException("读取草稿失败");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public Draft getDraft(String title) {
		Draft draft = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from draft_box where id = ?", new String[] { title });

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						draft = new Draft();
						draft.setTitle(title);
						draft.setContent(cursor.getString(cursor.getColumnIndex("content")));
						draft.setAuthor(cursor.getString(cursor.getColumnIndex("images")));
						// The author comes back from the images column, mirroring saveDraft; the
						// saved time is not read back.
						draft.setType(DraftType.values()[cursor.getInt(cursor.getColumnIndex("type"))]);
					}
				}
			}
		} catch (Exception e) {
			throw new AppException("读取草稿失败");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return draft;
	}

	public void deleteDraft(String title) {
		try {
			db.execSQL("DELETE FROM draft_box where id = ?", new String[] { title });
		} catch (Exception e) {
			throw new AppException("删除草稿失败");
		}
	}
}
