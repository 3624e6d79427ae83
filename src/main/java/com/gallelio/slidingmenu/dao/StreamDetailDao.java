/*
 * Persists StreamDetail entities in the stream_detail table and reads them back, using the db
 * handle and helpers inherited from BaseDao. save builds a ContentValues row, asks exists whether
 * a row with the same forward_id and master_id is stored, then updates that row or inserts a new
 * one. find reverses the mapping for one row. The other methods change rows in place: delete by
 * forward_id, flag rows that share a root_id, and rewrite zan_user inside a transaction. save and
 * find pair columns with accessors as mirror images (for example, cat_id is written from
 * getNewsTitle and read back with setNewsTitle), so a change to one must be made in the other.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.StreamDetail;
import com.gallelio.slidingmenu.exception.AppException;

public class StreamDetailDao extends BaseDao {
	
    public StreamDetailDao(Context context) {
        super(context);
    }
    
    /**
     * Upserts one entity, and writes nothing when uid is null or empty. Optional string fields are
     * put only when non-empty, so an update leaves the stored column unchanged when the entity's
     * value is empty. The other fields are always written.
     */
    public void save(StreamDetail streamDetail) {
    	if (CommonUtils.isNullOrEmpty(streamDetail.getUid())) return;

        ContentValues values = new ContentValues();
        values.put("date_time", streamDetail.getDateTime());
        if (!CommonUtils.isNullOrEmpty(streamDetail.getUid())) {
        	values.put("uid", streamDetail.getUid());
        }
        values.put("root_date_time", streamDetail.getRootDateTime());
        if (!CommonUtils.isNullOrEmpty(streamDetail.getRootUid())) {
        	values.put("root_uid", streamDetail.getRootUid());
        }
        if (!CommonUtils.isNullOrEmpty(streamDetail.getForwardId())) {
        	values.put("forward_id", streamDetail.getForwardId());
        }
        if (!CommonUtils.isNullOrEmpty(streamDetail.getRootId())) {
        	values.put("root_id", streamDetail.getRootId());
        }
        values.put("content", streamDetail.getContent());
        if (!CommonUtils.isNullOrEmpty(streamDetail.getImgs())) {
        	values.put("imgs", streamDetail.getImgs());
        }
        values.put("comment", streamDetail.getComment());
        // is_root_delete is filled from getCommentNum and master_id from getIsRootDelete. That
        // same getIsRootDelete value is the master_id used in the exists check and the update
        // filter below, so the three must stay in step.
        values.put("is_root_delete", streamDetail.getCommentNum());
        if (!CommonUtils.isNullOrEmpty(streamDetail.getIsRootDelete())) {
        	values.put("master_id", streamDetail.getIsRootDelete());
        }
        // Ordinal 0 is never written, so updating an entity whose type is the first ResType
        // constant keeps whatever res_type is stored. find turns the stored int back into a
        // constant by index.
        if (streamDetail.getResType().ordinal() > 0) {
        	values.put("res_type", streamDetail.getResType().ordinal());
        }
        if (!CommonUtils.isNullOrEmpty(streamDetail.getNewsId())) {
        	values.put("news_id", streamDetail.getNewsId());
        }
        if (!CommonUtils.isNullOrEmpty(streamDetail.getMasterId())) {
        	values.put("article_imgs", streamDetail.getMasterId());
        }
        if (!CommonUtils.isNullOrEmpty(streamDetail.getNewsTitle())) {
        	values.put("cat_id", streamDetail.getNewsTitle());
        }
        if (!CommonUtils.isNullOrEmpty(streamDetail.getQuestionCategory())) {
        	values.put("news_icon_url", streamDetail.getQuestionCategory());
        }
        values.put("news_summary", streamDetail.getPlusContent());
        values.put("news_title", streamDetail.getInvitor());
        values.put("is_mine", streamDetail.getIsMine());
        values.put("is_favorite", streamDetail.getIsInvited());
        values.put("invitor", streamDetail.getNewsIconUrl());
        values.put("question_category", streamDetail.getNewsSummary());
        values.put("zan_user", streamDetail.getZanUser());
        values.put("forward_num", streamDetail.getInvitorPlus());
        values.put("comment_num", streamDetail.getIsFavorite());
        if (!CommonUtils.isNullOrEmpty(streamDetail.getCatId())) {
        	values.put("question_category_id", streamDetail.getCatId());
        }
        if (!CommonUtils.isNullOrEmpty(streamDetail.getForwardNum())) {
        	values.put("plus_content", streamDetail.getForwardNum());
        }
        if (!CommonUtils.isNullOrEmpty(streamDetail.getArticleImgs())) {
        	values.put("invitor_plus", streamDetail.getArticleImgs());
        }
        values.put("isinvited", streamDetail.getZanNum());

        // The same forward_id and master_id pair must feed both exists and the update filter, or
        // an existing row would be missed and a second one inserted. Only insert failures are
        // caught and printed; an exception from exists or update reaches the caller.
        if (exists(streamDetail.getForwardId(), streamDetail.getIsRootDelete())) {
        	db.update("stream_detail", values, "forward_id =? and master_id = ? ", 
        			new String[]{streamDetail.getForwardId(), streamDetail.getIsRootDelete()});
        } else {
            try {
            	db.insert("stream_detail", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Removes every row with this forward_id, whatever its master_id.
     */
    public void deleteByForwardId(String forwardId) {
    	db.delete("stream_detail", "forward_id = ? ", new String[]{forwardId});
    }
    
    /**
     * True when at least one row matches both values. The cursor is closed before returning.
     */
    protected boolean exists(String forwardId, String masterId) {
        Cursor cursor = queryTable(true, 
        		"stream_detail", new String[] { "forward_id" }, 
        		"forward_id = ? and master_id = ?", 
        		new String[] { forwardId, masterId }, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }
    
    /**
     * Returns the first row matching both ids, or null when none does. The argument order is
     * masterId first, unlike exists. res_type is turned into an enum by array index, so a stored
     * value outside 0 to values().length - 1 throws.
     */
    public StreamDetail find(String masterId, String forwardId) {
		StreamDetail streamDetail = null;
		Cursor cursor = db.rawQuery("select * from stream_detail where master_id=? and forward_id = ?", new String[] { masterId, forwardId });
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
			streamDetail = new StreamDetail();
			streamDetail.setDateTime(cursor.getLong(cursor.getColumnIndex("date_time")));
			streamDetail.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			streamDetail.setRootDateTime(cursor.getLong(cursor.getColumnIndex("root_date_time")));
			streamDetail.setRootUid(cursor.getString(cursor.getColumnIndex("root_uid")));
			streamDetail.setForwardId(cursor.getString(cursor.getColumnIndex("forward_id")));
			streamDetail.setRootId(cursor.getString(cursor.getColumnIndex("root_id")));
			streamDetail.setImgs(cursor.getString(cursor.getColumnIndex("imgs")));
			streamDetail.setContent(cursor.getString(cursor.getColumnIndex("content")));
			streamDetail.setIsMine(cursor.getInt(cursor.getColumnIndex("is_mine")));
			streamDetail.setComment(cursor.getString(cursor.getColumnIndex("comment")));
			streamDetail.setResType(BonConstants.ResType.values()[cursor.getInt(cursor.getColumnIndex("res_type"))]);
			streamDetail.setNewsId(cursor.getString(cursor.getColumnIndex("news_id")));
			streamDetail.setNewsTitle(cursor.getString(cursor.getColumnIndex("cat_id")));
			streamDetail.setQuestionCategory(cursor.getString(cursor.getColumnIndex("news_icon_url")));
			streamDetail.setPlusContent(cursor.getString(cursor.getColumnIndex("news_summary")));
			streamDetail.setInvitor(cursor.getString(cursor.getColumnIndex("news_title")));
			streamDetail.setIsInvited(cursor.getInt(cursor.getColumnIndex("is_favorite")));
			streamDetail.setMasterId(cursor.getString(cursor.getColumnIndex("article_imgs")));
			streamDetail.setNewsIconUrl(cursor.getString(cursor.getColumnIndex("invitor")));
			streamDetail.setNewsSummary(cursor.getString(cursor.getColumnIndex("question_category")));
			streamDetail.setZanUser(cursor.getString(cursor.getColumnIndex("zan_user")));
			streamDetail.setInvitorPlus(cursor.getString(cursor.getColumnIndex("forward_num")));
			streamDetail.setIsFavorite(cursor.getInt(cursor.getColumnIndex("comment_num")));
			streamDetail.setCatId(cursor.getString(cursor.getColumnIndex("question_category_id")));
			streamDetail.setForwardNum(cursor.getString(cursor.getColumnIndex("plus_content")));
			streamDetail.setArticleImgs(cursor.getString(cursor.getColumnIndex("invitor_plus")));
			streamDetail.setZanNum(cursor.getInt(cursor.getColumnIndex("isinvited")));
		}
		cursor.close();
		return streamDetail;
	}

	/**
	 * Sets is_root_delete to 1 on every row sharing this root_id, in one update.
	 */
	public void markRootDeleted(String rootId) {
		ContentValues values = new ContentValues();
		values.put("is_root_delete", 1);
		db.update("stream_detail", values, "root_id=?", new String[]{rootId});
	}
	
	/**
	 * Sets zan_user on every row with this forward_id inside a transaction. Any failure is
	 * rethrown as an AppException that carries only the message. finishTransaction runs in finally
	 * whether or not commitTransaction was reached.
	 */
	public void updateZanUser(String forwardId, String zanUserName) {
        try {
        	beginTransaction();
        	String sql = "update stream_detail set zan_user = ? where forward_id = ?";
			db.execSQL(sql, new String[] {zanUserName, forwardId});
			commitTransaction();
		} catch (Exception e) {
			throw new AppException(e.getMessage());
		} finally {
			finishTransaction();
		}
	}
}
