/*
 * Maps group data onto four tables: group_mine, group_recommend, hot_category and group_setting.
 * Each save method inserts one row from an entity and leaves out empty or null text fields. Each
 * clear or delete method runs a single statement. Reads either build one Product for a gid or
 * return a raw Cursor. The cursors from queryMineByMaster, queryHotCategory and
 * queryRecommendGroups are left open for the caller to close.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.ContactInfo;
import com.gallelio.slidingmenu.dao.entity.FeaturedProduct;
import com.gallelio.slidingmenu.dao.entity.Product;

public class GroupDao extends BaseDao {

	public GroupDao(Context context) {
		super(context);
	}

	/**
	 * Finds the row by gid and fills a Product from the first match, using the passed groupId as
	 * its create time; the result is null when nothing matches. The master_id and is_mine columns
	 * that saveMineGroup writes are not read back.
	 */
	public Product getMineGroup(long groupId) {
		Product product = null;
		String sql = "select * from group_mine where gid = ?";
		Cursor mCursor = db.rawQuery(sql,
				new String[] { String.valueOf(groupId) });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				if (mCursor.moveToFirst()) {
					product = new Product();
					product.setCreateTime(groupId);
					product.setImageUrl(mCursor.getString(mCursor
							.getColumnIndex("name")));
					product.setCode(mCursor.getString(mCursor
							.getColumnIndex("group_id")));
					product.setDetailUrl(mCursor.getString(mCursor
							.getColumnIndex("icon_url")));
					product.setTitle(mCursor.getString(mCursor
							.getColumnIndex("desc")));
					product.setPrice(mCursor.getInt(mCursor
							.getColumnIndex("personNum")));
					product.setBrand(mCursor.getString(mCursor
							.getColumnIndex("category")));

					product.setStock(mCursor.getInt(mCursor
							.getColumnIndex("is_delete")));
				}
			}
			mCursor.close();
		}

		return product;
	}

	/**
	 * No lookup is made first, so each call issues a fresh insert even for a gid already stored.
	 */
	public void saveMineGroup(Product group) {
		ContentValues values = new ContentValues();
		if (!CommonUtils.isNullOrEmpty(group.getCode())) {
			values.put("group_id", group.getCode());
		}
		if (!CommonUtils.isNullOrEmpty(group.getImageUrl())) {
			values.put("name", group.getImageUrl());
		}
		if (!CommonUtils.isNullOrEmpty(group.getDetailUrl())) {
			values.put("icon_url", group.getDetailUrl());
		}
		if (!CommonUtils.isNullOrEmpty(group.getTitle())) {
			values.put("desc", group.getTitle());
		}
		if (!CommonUtils.isNullOrEmpty(group.getDescription())) {
			values.put("master_id", group.getDescription());
		}
		// Numeric fields are always written, so zeros are stored as 0 rather than left out; brand
		// is also written without a check, null included.
		values.put("personNum", group.getPrice());
		values.put("gid", group.getCreateTime());
		values.put("category", group.getBrand());
		values.put("is_delete", group.getStock());
		values.put("is_mine", group.getSales());
		db.insert("group_mine", null, values);
	}

	/**
	 * Puts a contact's name, phone and email into the cat_id, name and icon_url columns of
	 * hot_category.
	 */
	public void saveHotCategory(ContactInfo contact) {
		ContentValues values = new ContentValues();
		if (!CommonUtils.isNullOrEmpty(contact.getName())) {
			values.put("cat_id", contact.getName());
		}
		if (!CommonUtils.isNullOrEmpty(contact.getPhone())) {
			values.put("name", contact.getPhone());
		}
		if (!CommonUtils.isNullOrEmpty(contact.getEmail())) {
			values.put("icon_url", contact.getEmail());
		}
		db.insert("hot_category", null, values);
	}

	public void saveRecommendGroup(FeaturedProduct group) {
		ContentValues values = new ContentValues();
		if (!CommonUtils.isNullOrEmpty(group.getId())) {
			values.put("group_id", group.getId());
		}
		if (!CommonUtils.isNullOrEmpty(group.getName())) {
			values.put("name", group.getName());
		}
		if (!CommonUtils.isNullOrEmpty(group.getImageUrl())) {
			values.put("icon_url", group.getImageUrl());
		}
		if (!CommonUtils.isNullOrEmpty(group.getDescription())) {
			values.put("desc", group.getDescription());
		}

		values.put("personNum", group.getPersonNum());
		values.put("gid", group.getGid());

		db.insert("group_recommend", null, values);
	}

	public void deleteMineByMaster(String masterId) {
		// Removes every group_mine row owned by masterId; deleteMineByMasterAndGroup narrows this
		// to one group_id.
		db.execSQL("DELETE FROM group_mine where master_id=? ;", new String[]{masterId});
	}

	public void deleteMineByMasterAndGroup(String groupId, String masterId) {
		// The bind order is masterId then groupId, matching the placeholders rather than the
		// parameter order.
		db.execSQL("DELETE FROM group_mine where master_id=? and group_id = ? ;", new String[]{masterId, groupId});
	}

	public Cursor queryMineByMaster(String masterId) {
		String sql = "select * from group_mine where master_id=?";
		Cursor mCursor = db.rawQuery(sql, new String[]{masterId});
		return mCursor;
	}

	/**
	 * isGroupSetting counts a group as set while any row with its id exists, and
	 * deleteGroupSetting removes all such rows, so one delete undoes any number of saves.
	 */
	public void saveGroupSetting(String groupId) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		db.insert("group_setting", null, values);
	}

	public void deleteGroupSetting(String groupId) {
		db.execSQL("DELETE FROM group_setting where group_id = ? ", new String[]{groupId});
	}

	public void clearHotCategory() {
		db.execSQL("DELETE FROM hot_category");
	}

	public boolean isGroupSetting(String groupId) {
		Cursor mCursor = db.rawQuery("select * from group_setting where group_id = ? ",
				new String[]{groupId});
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.close();
				return true;
			}
		}
		mCursor.close();
		return false;
	}

	public Cursor queryHotCategory() {
		String sql = "select * from hot_category";
		Cursor mCursor = db.rawQuery(sql, null);
		return mCursor;
	}

	public Cursor queryRecommendGroups() {
		String sql = "select * from group_recommend";
		Cursor mCursor = db.rawQuery(sql, null);
		return mCursor;
	}

	public void clearRecommendGroups() {
		db.execSQL("DELETE FROM group_recommend");
	}
}
