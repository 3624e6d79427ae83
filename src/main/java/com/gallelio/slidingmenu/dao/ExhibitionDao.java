/*
 * Caches exhibitions in the exhibition table and reads them back with pinned entries grouped
 * first. saveExhibitions only appends rows in one transaction, so replacing the cache needs
 * clearExhibitions to run first. getExhibitions splits rows on the value stored in the top column.
 * Rows whose capacity is 1 are gathered under one leading entry, and the rest follow in query
 * order.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.Exhibition;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionDao extends BaseDao{
	public ExhibitionDao(Context context) {
		super(context);
	}
	
	public void saveExhibitions(List<Exhibition> exhibitions) {
		try {
			db.beginTransaction();
			// A null or empty list still marks and ends an empty transaction.
			if (!CommonUtils.isListEmpty(exhibitions)) {
				for (int i = 0; i < exhibitions.size(); i++) {
					ContentValues values = new ContentValues();
					Exhibition item = exhibitions.get(i);
					// Empty or null text fields are left out of the insert, so those columns get
					// no value from this row.
					if (!CommonUtils.isNullOrEmpty(item.getTitle())) {
						values.put("exhibition_id", item.getTitle());
					}
					if (!CommonUtils.isNullOrEmpty(item.getCity())) {
						values.put("address", item.getCity());
					}
					if (!CommonUtils.isNullOrEmpty(item.getImageUrl())) {
						values.put("dues", item.getImageUrl());
					}
					if (!CommonUtils.isNullOrEmpty(item.getStartDate())) {
						values.put("icon_url", item.getStartDate());
					}
					if (!CommonUtils.isNullOrEmpty(item.getEndDate())) {
						values.put("img_url", item.getEndDate());
					}
					if (!CommonUtils.isNullOrEmpty(item.getSubtitle())) {
						values.put("exhibition_name", item.getSubtitle());
					}
					if (!CommonUtils.isNullOrEmpty(item.getDescription())) {
						values.put("pavilion_name", item.getDescription());
					}
					values.put("template", item.getTicketCount());
					values.put("exhibition_type", item.getSortOrder());
					values.put("orders", item.getStatus());
					values.put("top", item.getCapacity());
					values.put("logo_path", item.getVenue());
					// The exhibition type is stored as its ordinal; getExhibitions reads back
					// neither it nor source_url.
					values.put("source_type", item.getExhibitionType().ordinal());
					values.put("source_url", item.getCategory());
					db.insert("exhibition", null, values);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// If any insert fails, setTransactionSuccessful is skipped, so endTransaction drops
			// the whole batch and the caller sees no error.
			e.getMessage();
		} finally {
			db.endTransaction();
		}
	}
	
	public void clearExhibitions() {
		db.execSQL("DELETE FROM exhibition");
	}
	
	public List<Exhibition> getExhibitions() {
		Cursor cursor = db.rawQuery("select * from exhibition", null);
		// Stays null when the table is empty, even though topExhibitions is always created.
		List<Exhibition> exhibitions = null;
		List<Exhibition> topExhibitions = new ArrayList<Exhibition>();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				exhibitions = new ArrayList<Exhibition>();
				while (cursor.moveToNext()) {
					Exhibition exhibition = new Exhibition();
					exhibition.setTitle(cursor.getString(cursor.getColumnIndex("exhibition_id")));
					exhibition.setCity(cursor.getString(cursor.getColumnIndex("address")));
					exhibition.setImageUrl(cursor.getString(cursor.getColumnIndex("dues")));
					exhibition.setSortOrder(cursor.getInt(cursor.getColumnIndex("exhibition_type")));
					exhibition.setStartDate(cursor.getString(cursor.getColumnIndex("icon_url")));
					exhibition.setEndDate(cursor.getString(cursor.getColumnIndex("img_url")));
					exhibition.setVenue(cursor.getString(cursor.getColumnIndex("logo_path")));
					exhibition.setSubtitle(cursor.getString(cursor.getColumnIndex("exhibition_name")));
					exhibition.setStatus(cursor.getInt(cursor.getColumnIndex("orders")));
					exhibition.setDescription(cursor.getString(cursor.getColumnIndex("pavilion_name")));
					exhibition.setTicketCount(cursor.getInt(cursor.getColumnIndex("template")));
					exhibition.setCapacity(cursor.getInt(cursor.getColumnIndex("top")));
					if (exhibition.getCapacity() == 1) {
						topExhibitions.add(exhibition);
					} else {
						exhibitions.add(exhibition);
					}
				}
				// Example: rows A (top 0), B (top 1) and C (top 1) yield [B, A], where B carries
				// items [B, C], itself included.
				if (topExhibitions.size() > 0) {
					Exhibition top = topExhibitions.get(0);
					top.setCapacity(1);
					top.setItems(topExhibitions);
					exhibitions.add(0, top);
				}
			}
		}
		cursor.close();
		return exhibitions;
	}
}
