/*
 * Keeps a local copy of ads in one table: replaceAds swaps every stored row for a new list, and
 * getAds reads all rows back into MainAd objects with their row ids. A null or empty list leaves
 * the stored ads untouched.
 */
package com.gallelio.slidingmenu.dao;

import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.MainAd;

import java.util.ArrayList;
import java.util.List;

public class AdDao extends BaseDao {

	public AdDao(Context context) {
		super(context);
	}

	public void replaceAds(List<MainAd> ads) {
		if (CommonUtils.isListEmpty(ads)) {
			return;
		}
		try {
			beginTransaction();
			// The delete and all inserts run before commitTransaction, so if any insert throws,
			// the commit is skipped and the exception is only printed, not passed on.
			String clearSql = "delete from " + MainAd.tableName;
			db.execSQL(clearSql);
			String sql = "insert into " + MainAd.tableName + "(name,url,ad_url) values (?,?,?);";
			for (MainAd ad : ads) {
				db.execSQL(sql, new String[] { ad.getName(), ad.getUrl(), ad.getAdUrl() });
			}
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			finishTransaction();
		}

	}

	public List<MainAd> getAds() {
		String sql = "select * from " + MainAd.tableName;
		Cursor cursor = db.rawQuery(sql, null);
		// Stays null when the table has no rows, so callers get null rather than an empty list.
		List<MainAd> ads = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				ads = new ArrayList<MainAd>();
				while (cursor.moveToNext()) {
					MainAd ad = new MainAd();
					ad.setAdId(cursor.getInt(cursor.getColumnIndex("_id")));
					ad.setName(cursor.getString(cursor.getColumnIndex("name")));
					ad.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					ad.setAdUrl(cursor.getString(cursor.getColumnIndex("ad_url")));
					ads.add(ad);
				}
			}
		}
		cursor.close();

		return ads;
	}

}
