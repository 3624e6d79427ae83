/*
 * Caches mall listings for each search-condition type in the mall_cache table. replaceMallCache
 * deletes one type's rows and inserts a new list between beginTransaction and commitTransaction.
 * getMallCache reads that type's rows back ordered by _id.
 */
package com.gallelio.slidingmenu.dao;

import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.BonConstants.SearchConditionType;
import com.gallelio.slidingmenu.dao.entity.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class MallCacheDao extends BaseDao {
	public MallCacheDao(Context context) {
		super(context);
	}

	public List<OrderItem> getMallCache(SearchConditionType type) {
		// Left null when the type has no rows.
		List<OrderItem> mallCache = null;
		String sql = "select * from mall_cache where mall_type = ? order by _id asc;";
		Cursor mCursor = db.rawQuery(sql, new String[] { String.valueOf(type.getType()) });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mallCache = new ArrayList<OrderItem>();
				while (mCursor.moveToNext()) {
					OrderItem item = new OrderItem();
					// Each OrderItem field comes from a column with a different name, for example
					// quantity from vip and price from csgip, mirroring the insert in
					// replaceMallCache.
					item.setId(mCursor.getInt(mCursor.getColumnIndex("factoryId")));
					item.setName(mCursor.getString(mCursor.getColumnIndex("name")));
					item.setDescription(mCursor.getString(mCursor.getColumnIndex("sub_title")));
					item.setImageUrl(mCursor.getString(mCursor.getColumnIndex("logo")));
					item.setQuantity(mCursor.getInt(mCursor.getColumnIndex("vip")));
					item.setPrice(mCursor.getInt(mCursor.getColumnIndex("csgip")));
					item.setDiscount(mCursor.getInt(mCursor.getColumnIndex("renzheng")));
					item.setStatus(mCursor.getInt(mCursor.getColumnIndex("brower_count")));
					item.setSortOrder(mCursor.getInt(mCursor.getColumnIndex("mall_type")));

					mallCache.add(item);
				}
			}
		}
		mCursor.close();

		return mallCache;
	}

	/**
	 * An empty list is not skipped: it clears the type's rows and inserts nothing. A null list
	 * throws inside the try and is only printed. mall_type is taken from the type argument, not
	 * from each item.
	 */
	public void replaceMallCache(List<OrderItem> items, SearchConditionType type) {
		try {
			beginTransaction();
			db.execSQL("delete from mall_cache where mall_type = ? ;", new String[] { String.valueOf(type.getType()) });
			for (OrderItem item : items) {
				db.execSQL(
						"insert into mall_cache " + "(factoryId,name,sub_title,vip,csgip,renzheng,brower_count,logo,mall_type) " + "values"
								+ "(?,?,?,?,?,?,?,?,?)",
						new String[] { String.valueOf(item.getId()), item.getName(), item.getDescription(), String.valueOf(item.getQuantity()),
								String.valueOf(item.getPrice()), String.valueOf(item.getDiscount()), String.valueOf(item.getStatus()),
								item.getImageUrl(), String.valueOf(type.getType()) });
			}
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			finishTransaction();
		}
	}
}
