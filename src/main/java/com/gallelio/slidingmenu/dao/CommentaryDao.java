/*
 * Stores stream comments and their replies in the commentary table, carrying each row in
 * Notification2 fields. Rows of type 1 are top-level comments under a root_id. Rows of type 2 are
 * replies grouped by reply_root_id. The read methods map columns back to the same fields that
 * saveComment writes, and the deletes remove rows by comment, by stream, or by thread and
 * forward_id.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.Notification2;

import java.util.ArrayList;
import java.util.List;

public class CommentaryDao extends BaseDao {
	
	public CommentaryDao(Context context) {
		super(context);
	}

	/**
	 * Returns type 1 rows of one stream, oldest first. pageSize becomes the LIMIT and pageIndex
	 * the OFFSET, which counts rows skipped, so pageIndex 20 with pageSize 10 returns rows 21 to
	 * 30. No matching rows gives null rather than an empty list.
	 */
	public List<Notification2> getCommentsPage(String streamId,int pageIndex,int pageSize){
		List<Notification2> commentaryList = null;
		String query = "select * from commentary where type = ? and root_id = ? order by date_time asc limit ? offset ?";
		Cursor c = db.rawQuery(query, new String[]{"1",streamId, String.valueOf(pageSize), String.valueOf(pageIndex)});
		if(c!=null && c.getCount() > 0){
			commentaryList = new ArrayList<Notification2>();
			while (c.moveToNext()) {
				Notification2 notification = new Notification2();
				// root_id is not read from the cursor; the title takes the streamId argument,
				// which equals it because of the filter.
				notification.setTitle(streamId);
				// The columns map to the fields exactly as saveComment writes them. comment_id
				// goes to userId, forward_id to userName, from_user_id to avatarUrl, commentary to
				// nickName, uid to content, reply_root_id to imageUrl and reply_parent_id to
				// location.
				notification.setUserId(c.getString(c.getColumnIndex("comment_id")));
				notification.setUserName(c.getString(c.getColumnIndex("forward_id")));
				notification.setAvatarUrl(c.getString(c.getColumnIndex("from_user_id")));
				notification.setNickName(c.getString(c.getColumnIndex("commentary")));
				notification.setTimestamp(c.getLong(c.getColumnIndex("date_time")));
				notification.setType(c.getInt(c.getColumnIndex("type")));
				notification.setContent(c.getString(c.getColumnIndex("uid")));
				notification.setImageUrl(c.getString(c.getColumnIndex("reply_root_id")));
				notification.setLocation(c.getString(c.getColumnIndex("reply_parent_id")));
				// Company, duty, approve count and approve flag are read only here, for top-level
				// comments; replies from getReplies leave those fields unset.
				notification.setLegacyCode(c.getString(c.getColumnIndex("fromUserCompany")));
				notification.setLegacyName(c.getString(c.getColumnIndex("fromUserDuty")));
				notification.setCount(c.getInt(c.getColumnIndex("approve_num")));
				notification.setStatus(c.getInt(c.getColumnIndex("is_approve")));
				
				commentaryList.add(notification);
			}
		}
		c.close();
		return commentaryList;
	}
	
	/**
	 * Returns every type 2 reply under threadId within the stream, oldest first, with no paging;
	 * no matches gives null.
	 */
	public List<Notification2> getReplies(String threadId,String streamId){
		List<Notification2> replyList = null;
		String query = "select * from commentary where type = ? and reply_root_id = ? and root_id = ? order by date_time asc";
		Cursor c = db.rawQuery(query, new String[]{"2",threadId, streamId});
		if(c!=null && c.getCount() > 0){
			replyList = new ArrayList<Notification2>();
			while (c.moveToNext()) {
				Notification2 notification = new Notification2();
				notification.setTitle(streamId);
				notification.setUserId(c.getString(c.getColumnIndex("comment_id")));
				notification.setUserName(c.getString(c.getColumnIndex("forward_id")));
				notification.setAvatarUrl(c.getString(c.getColumnIndex("from_user_id")));
				notification.setNickName(c.getString(c.getColumnIndex("commentary")));
				notification.setTimestamp(c.getLong(c.getColumnIndex("date_time")));
				notification.setType(c.getInt(c.getColumnIndex("type")));
				notification.setContent(c.getString(c.getColumnIndex("uid")));
				notification.setImageUrl(c.getString(c.getColumnIndex("reply_root_id")));
				notification.setLocation(c.getString(c.getColumnIndex("reply_parent_id")));
			
				replyList.add(notification);
			}
		}
		
		c.close();
		return replyList;
	}
	
	/**
	 * Null or empty string fields are skipped, so their columns get the table's default. The
	 * timestamp is stored only when positive. Type, approve_num and is_approve are always written,
	 * even when zero. The insert result is ignored, so a failed insert goes unreported.
	 */
	public void saveComment(Notification2 notification){
		ContentValues cv = new ContentValues();
		if(!CommonUtils.isNullOrEmpty(notification.getUserId()))cv.put("comment_id", notification.getUserId());
		if(!CommonUtils.isNullOrEmpty(notification.getTitle()))cv.put("root_id", notification.getTitle());
	    if(!CommonUtils.isNullOrEmpty(notification.getUserName()))cv.put("forward_id", notification.getUserName());
	    if(!CommonUtils.isNullOrEmpty(notification.getAvatarUrl()))cv.put("from_user_id", notification.getAvatarUrl());
	    if(!CommonUtils.isNullOrEmpty(notification.getNickName()))cv.put("commentary", notification.getNickName());
	    if(notification.getTimestamp()>0)cv.put("date_time", notification.getTimestamp());
	    if(!CommonUtils.isNullOrEmpty(notification.getContent()))cv.put("uid", notification.getContent());
	    cv.put("type", notification.getType());
	    if(!CommonUtils.isNullOrEmpty(notification.getImageUrl()))cv.put("reply_root_id", notification.getImageUrl());
	    if(!CommonUtils.isNullOrEmpty(notification.getLocation()))cv.put("reply_parent_id", notification.getLocation());
	    if(!CommonUtils.isNullOrEmpty(notification.getLegacyCode()))cv.put("fromUserCompany", notification.getLegacyCode());
	    if(!CommonUtils.isNullOrEmpty(notification.getLegacyName()))cv.put("fromUserDuty", notification.getLegacyName());
	    cv.put("approve_num", notification.getCount());
	    cv.put("is_approve", notification.getStatus());
	    
		db.insert("commentary", null, cv);
	}
	
	public void deleteByCommentId(String commentId){
		db.execSQL("delete from commentary where comment_id = ?", new String[]{commentId});
	}
	
	/**
	 * No type filter applies, so both the comments and the replies of the stream are removed.
	 */
	public void deleteByRootId(String rootId){
		db.execSQL("delete from commentary where root_id = ?", new String[]{rootId});
	}
	
	/**
	 * Removes only the replies under one thread whose forward_id matches; the rest of the thread
	 * stays.
	 */
	public void deleteByReplyRootAndForward(String replyRootId,String forward){
		db.execSQL("delete from commentary where reply_root_id = ? and forward_id = ?", new String[]{replyRootId,forward});
	}
}
