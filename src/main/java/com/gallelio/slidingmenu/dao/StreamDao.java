/*
 * Local cache for stream entries, favorites and per-user messages, with every row scoped by a
 * master_id column. The save methods turn entities into ContentValues and leave out null or empty
 * text and non-positive counts. saveFavorite and saveMessage first check for an existing row
 * through isFavorited or hasMessage and update it if found, while saveStream always inserts.
 * Stream and favorite reads return open Cursors joined with user and paged by limit and offset,
 * whereas messages are copied into entity objects. setFavorite, updateZanUser and
 * incrementFavoriteCount run between beginTransaction, commitTransaction and finishTransaction,
 * and rethrow any failure as AppException.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.FavoriteEntity;
import com.gallelio.slidingmenu.dao.entity.MessageEntity;
import com.gallelio.slidingmenu.dao.entity.Stream;
import com.gallelio.slidingmenu.exception.AppException;

import java.util.ArrayList;
import java.util.List;

public class StreamDao extends BaseDao {

	public StreamDao(Context context) {
		super(context);
	}

	/**
	 * Existence check used by saveMessage. It returns true when at least one user_messages row has
	 * the same message id, master id and message-type ordinal. These are the same three values
	 * saveMessage's update matches on.
	 */
	private boolean hasMessage(String masterId, String messageId,
			int messageType) {
		boolean result = false;
		Cursor cursor = queryTable(true, "user_messages",
				new String[] { "date_time" },
				"message_id =? and master_id=? and message_type = ?",
				new String[] { messageId, masterId,
						String.valueOf(messageType) }, null, null, null, null);
		if (cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * Stream list.
	 * 
	 * @param masterId
	 * @return
	 */
	public Cursor queryStreams(String masterId) {
		// Inner join on uid, newest first, with no paging, unlike the other stream reads. The
		// caller owns the returned Cursor and must close it.
		return db.rawQuery(
				"select distinct * from stream s, user u where s.uid = u.uid and s.master_id = ? order by date_time desc",
				new String[] { masterId });
	}

	/**
	 * Favorite list, one page.
	 * 
	 * @param masterId
	 * @return
	 */
	public Cursor queryFavorites(String masterId, int offset, int limit) {
		// Limit and offset are bound as string parameters. For example, offset 20 with limit 10
		// returns the 21st to 30th favorites in date_time descending order.
		return db.rawQuery(
				"select distinct * from favorite f, user u where f.uid = u.uid and f.master_id = ? order by date_time desc limit ? offset ?",
				new String[] { masterId, String.valueOf(limit),
						String.valueOf(offset) });
	}

	/**
	 * Stream list of one user, one page.
	 * 
	 * @param masterId
	 * @param uid
	 * @return
	 */
	public Cursor queryStreamsByUid(String masterId, String uid, int offset,
			int limit) {
		// Uses the same join and paging as queryFavorites, narrowed to entries posted by uid
		// within the master's stream.
		return db.rawQuery(
				"select distinct * from stream s, user u where s.uid = u.uid and s.master_id = ? and s.uid = ? order by date_time desc limit ? offset ?",
				new String[] { masterId, uid, String.valueOf(limit),
						String.valueOf(offset) });
	}

	/**
	 * Message list of one type, one page.
	 * 
	 * @return
	 */
	public List<MessageEntity> queryMessages(BonConstants.MessageType messageType, int offset,
			int limit, String masterId) {
		List<MessageEntity> result = new ArrayList<MessageEntity>();
		// The message type is matched by its ordinal, as saveMessage stores it. The result is
		// never null: no matching rows give an empty list.
		Cursor cursor = db
				.rawQuery(
						"select * from user_messages where message_type = ? and master_id = ? order by date_time desc limit ? offset ? ",
						new String[] { String.valueOf(messageType.ordinal()),
								masterId, String.valueOf(limit),
								String.valueOf(offset) });
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				MessageEntity message = new MessageEntity();
				message.setMessageId(cursor.getString(cursor
						.getColumnIndex("message_id")));
				// This mapping is the reverse of saveMessage: master_id is the receiver and uid is
				// the sender.
				message.setReceiverId(cursor.getString(cursor
						.getColumnIndex("master_id")));
				message.setSenderId(cursor.getString(cursor
						.getColumnIndex("uid")));
				message.setComment(cursor.getString(cursor
						.getColumnIndex("comment")));
				message.setCreateTime(cursor.getLong(cursor
						.getColumnIndex("date_time")));
				message.setForwardId(cursor.getString(cursor
						.getColumnIndex("forward_id")));
				message.setRootUserId(cursor.getString(cursor
						.getColumnIndex("root_uid")));
				message.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				message.setImgs(cursor.getString(cursor
						.getColumnIndex("imgs")));
				// Stored ordinals are turned back into enum constants by index. For example, a
				// message_type of 2 becomes the third MessageType constant, so the constant order
				// of both enums must stay stable for existing rows.
				message.setMessageType(BonConstants.MessageType.values()[cursor.getInt(cursor
						.getColumnIndex("message_type"))]);
				// root_delete is read as an int, the same column saveMessage fills from
				// getRootDelete.
				message.setRootDelete(cursor.getInt(cursor
						.getColumnIndex("root_delete")));
				message.setResType(BonConstants.ResType.values()[cursor.getInt(cursor
						.getColumnIndex("res_type"))]);
				message.setNewsId(cursor.getString(cursor
						.getColumnIndex("news_id")));
				message.setImageUrl(cursor.getString(cursor
						.getColumnIndex("news_icon_url")));
				message.setSummary(cursor.getString(cursor
						.getColumnIndex("news_summary")));
				message.setParentComment(cursor.getString(cursor
						.getColumnIndex("parent_comment")));
				message.setParentUserName(cursor.getString(cursor
						.getColumnIndex("parent_user_name")));
				message.setCatId(cursor.getString(cursor
						.getColumnIndex("cat_id")));
				result.add(message);
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Stores a favorite, updating it if it already exists.
	 * 
	 * @param favorite
	 */
	public void saveFavorite(FavoriteEntity favorite) {
		// A favorite with a null or empty user id is skipped. Text fields are written only when
		// non-empty and counts only when positive, as in saveStream.
		if (!CommonUtils.isNullOrEmpty(favorite.getUserId())) {
			ContentValues streamValues = new ContentValues();
			streamValues.put("date_time", favorite.getDateTime());
			streamValues.put("root_date_time", favorite.getRootDateTime());
			if (!CommonUtils.isNullOrEmpty(favorite.getFavoriteId())) {
				streamValues.put("favorite_id", favorite.getFavoriteId());
			}
			if (!CommonUtils.isNullOrEmpty(favorite.getUserId())) {
				streamValues.put("uid", favorite.getUserId());
			}
			if (!CommonUtils.isNullOrEmpty(favorite.getFromUid())) {
				streamValues.put("from_uid", favorite.getFromUid());
			}
			if (!CommonUtils.isNullOrEmpty(favorite.getRootUid())) {
				streamValues.put("root_uid", favorite.getRootUid());
			}
			if (!CommonUtils.isNullOrEmpty(favorite.getForwardId())) {
				streamValues.put("forward_id", favorite.getForwardId());
			}
			if (!CommonUtils.isNullOrEmpty(favorite.getRootId())) {
				streamValues.put("root_id", favorite.getRootId());
			}
			if (!CommonUtils.isNullOrEmpty(favorite.getContent())) {
				streamValues.put("content", favorite.getContent());
			}
			if (!CommonUtils.isNullOrEmpty(favorite.getImgs())) {
				streamValues.put("imgs", favorite.getImgs());
			}
			if (!CommonUtils.isNullOrEmpty(favorite.getComment())) {
				streamValues.put("comment", favorite.getComment());
			}
			if (favorite.getFavoriteNum() > 0) {
				streamValues.put("favorite_num", favorite.getFavoriteNum());
			}
			if (favorite.getCommentNum() > 0) {
				streamValues.put("comment_num", favorite.getCommentNum());
			}
			if (favorite.getForwardNum() > 0) {
				streamValues.put("forward_num", favorite.getForwardNum());
			}
			if (favorite.getZanNum() > 0) {
				streamValues.put("zan_num", favorite.getZanNum());
			}
			if (!CommonUtils.isNullOrEmpty(favorite.getCommentList())) {
				streamValues.put("commentList", favorite.getCommentList());
			}
			streamValues.put("is_root_delete", favorite.getIsRootDelete());
			streamValues.put("is_mine", favorite.getIsMine());
			if (!CommonUtils.isNullOrEmpty(favorite.getMasterId())) {
				streamValues.put("master_id", favorite.getMasterId());
			}
			// Ordinal 0 of the resource type is not written, so for that case the column keeps its
			// default.
			if (favorite.getResType().ordinal() > 0) {
				streamValues.put("res_type", favorite.getResType().ordinal());
			}
			if (!CommonUtils.isNullOrEmpty(favorite.getNewsId())) {
				streamValues.put("news_id", favorite.getNewsId());
			}
			if (!CommonUtils.isNullOrEmpty(favorite.getCatId())) {
				streamValues.put("cat_id", favorite.getCatId());
			}

			if (!CommonUtils.isNullOrEmpty(favorite.getNewsIconUrl())) {
				streamValues.put("news_icon_url", favorite.getNewsIconUrl());
			}

			if (!CommonUtils.isNullOrEmpty(favorite.getNewsSummary())) {
				streamValues.put("news_summary", favorite.getNewsSummary());
			}
			// Upsert keyed on forward_id plus master_id. An existing favorite for the same
			// forwarded item and master is overwritten with these values; otherwise a new row is
			// added.
			if (isFavorited(favorite.getForwardId(), favorite.getMasterId())) {
				db.update("favorite", streamValues,
						"forward_id=? and master_id=?", new String[] {
								favorite.getForwardId(), favorite.getMasterId() });
			} else {
				db.insert("favorite", null, streamValues);
			}
		}
	}

	/**
	 * Stores a message, updating it if it already exists.
	 * 
	 * @param message
	 */
	public void saveMessage(MessageEntity message) {
		// Unlike the other save methods, a message is saved even without a sender. message_id,
		// date_time, message_type, root_delete and cat_id are always written.
		ContentValues streamValues = new ContentValues();
		if (!CommonUtils.isNullOrEmpty(message.getReceiverId())) {
			streamValues.put("master_id", message.getReceiverId());
		}
		streamValues.put("message_id", message.getMessageId());
		if (!CommonUtils.isNullOrEmpty(message.getSenderId())) {
			streamValues.put("uid", message.getSenderId());
		}
		if (!CommonUtils.isNullOrEmpty(message.getComment())) {
			streamValues.put("comment", message.getComment());
		}
		streamValues.put("date_time", message.getCreateTime());
		if (!CommonUtils.isNullOrEmpty(message.getForwardId())) {
			streamValues.put("forward_id", message.getForwardId());
		}
		if (!CommonUtils.isNullOrEmpty(message.getRootUserId())) {
			streamValues.put("root_uid", message.getRootUserId());
		}
		if (!CommonUtils.isNullOrEmpty(message.getContent())) {
			streamValues.put("content", message.getContent());
		}
		if (!CommonUtils.isNullOrEmpty(message.getImgs())) {
			streamValues.put("imgs", message.getImgs());
		}
		streamValues.put("message_type", message.getMessageType().ordinal());
		streamValues.put("root_delete", message.getRootDelete());
		if (message.getResType().ordinal() > 0) {
			streamValues.put("res_type", message.getResType().ordinal());
		}
		if (!CommonUtils.isNullOrEmpty(message.getNewsId())) {
			streamValues.put("news_id", message.getNewsId());
		}
		if (!CommonUtils.isNullOrEmpty(message.getImageUrl())) {
			streamValues.put("news_icon_url", message.getImageUrl());
		}
		if (!CommonUtils.isNullOrEmpty(message.getSummary())) {
			streamValues.put("news_summary", message.getSummary());
		}
		if (!CommonUtils.isNullOrEmpty(message.getParentComment())) {
			streamValues.put("parent_comment", message.getParentComment());
		}
		streamValues.put("cat_id", message.getCatId());
		if (!CommonUtils.isNullOrEmpty(message.getParentUserName())) {
			streamValues.put("parent_user_name", message.getParentUserName());
		}
		// Upsert keyed on receiver, message id and type ordinal. The existence check and the
		// update's where clause use the same three values, so an existing row is replaced rather
		// than duplicated.
		if (hasMessage(message.getReceiverId(), message.getMessageId(), message.getMessageType().ordinal())) {
			db.update(
					"user_messages",
					streamValues,
					"message_id=? and message_type=? and master_id=?",
					new String[] { message.getMessageId(),
							String.valueOf(message.getMessageType().ordinal()),
							message.getReceiverId() });
		} else {
			db.insert("user_messages", null, streamValues);
		}
	}

	/**
	 * Stores a stream entry; entries without a user id are skipped.
	 * 
	 * @param stream
	 */
	public void saveStream(Stream stream) {
		// An entry without a user id is skipped. Each call inserts a new row without looking for
		// an existing forward_id, so saving the same entry twice stores it twice.
		if (!CommonUtils.isNullOrEmpty(stream.getUserId())) {
			ContentValues streamValues = new ContentValues();
			streamValues.put("date_time", stream.getDateTime());
			streamValues.put("root_date_time", stream.getRootDateTime());
			if (!CommonUtils.isNullOrEmpty(stream.getUserId())) {
				streamValues.put("uid", stream.getUserId());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getFromUid())) {
				streamValues.put("from_uid", stream.getFromUid());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getRootUid())) {
				streamValues.put("root_uid", stream.getRootUid());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getForwardId())) {
				streamValues.put("forward_id", stream.getForwardId());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getRootId())) {
				streamValues.put("root_id", stream.getRootId());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getContent())) {
				streamValues.put("content", stream.getContent());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getImgs())) {
				streamValues.put("imgs", stream.getImgs());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getComment())) {
				streamValues.put("comment", stream.getComment());
			}
			if (stream.getFavoriteNum() > 0) {
				streamValues.put("favorite_num", stream.getFavoriteNum());
			}
			if (stream.getCommentNum() > 0) {
				streamValues.put("comment_num", stream.getCommentNum());
			}
			if (stream.getForwardNum() > 0) {
				streamValues.put("forward_num", stream.getForwardNum());
			}
			if (stream.getZanNum() > 0) {
				streamValues.put("zan_num", stream.getZanNum());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getCommentList())) {
				streamValues.put("commentList", stream.getCommentList());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getZanUser())) {
				streamValues.put("zan_user", stream.getZanUser());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getForwardUser())) {
				streamValues.put("forward_user", stream.getForwardUser());
			}
			// question_category, is_root_delete, is_mine and is_my_friend are always written,
			// unlike the optional columns around them.
			streamValues.put("question_category", stream.getQuestionCategory());
			streamValues.put("is_root_delete", stream.getIsRootDelete());
			streamValues.put("is_mine", stream.getIsMine());
			if (stream.getResType().ordinal() > 0) {
				streamValues.put("res_type", stream.getResType().ordinal());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getNewsId())) {
				streamValues.put("news_id", stream.getNewsId());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getCatId())) {
				streamValues.put("cat_id", stream.getCatId());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getNewsIconUrl())) {
				streamValues.put("news_icon_url", stream.getNewsIconUrl());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getNewsSummary())) {
				streamValues.put("news_summary", stream.getNewsSummary());
			}
			if (!CommonUtils.isNullOrEmpty(stream.getMasterId())) {
				streamValues.put("master_id", stream.getMasterId());
			}
			streamValues.put("is_my_friend", stream.getIsMyFriend());
			db.insert("stream", null, streamValues);
		}
	}

	/**
	 * Sets the favorite flag of a stream detail.
	 * 
	 * @param forwardId
	 * @param favorite
	 */
	public void setFavorite(String forwardId, boolean favorite) {
		// Writes "1" or "0" into stream_detail.is_favorite for every row with this forward id; an
		// id with no rows changes nothing. Any failure is rethrown as AppException carrying only
		// the original message, and finishTransaction runs in finally on both the success and
		// failure paths.
		try {
			beginTransaction();
			db.execSQL(
					"update stream_detail set is_favorite = ? where forward_id = ?",
					new String[] { favorite ? "1" : "0", forwardId });
			commitTransaction();
		} catch (Exception e) {
			throw new AppException(e.getMessage());
		} finally {
			finishTransaction();
		}
	}

	/**
	 * True when the master already has a favorite row for this forward id. saveFavorite uses the
	 * result to choose between update and insert.
	 */
	protected boolean isFavorited(String forwardId, String masterId) {
		boolean result = false;
		Cursor cursor = queryTable(true, "favorite",
				new String[] { "forward_id" }, "forward_id=? and master_id=?",
				new String[] { forwardId, masterId }, null, null, null, null);
		if (cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * Stream list of the master user, one page.
	 * 
	 * @param masterId
	 * @return
	 */
	public Cursor queryMyStreams(String masterId, int offset, int limit) {
		// masterId is bound twice, as both master_id and uid, so only entries the master user
		// posted appear. Results are newest first and paged like queryStreamsByUid.
		return db.rawQuery(
				"select distinct * from stream s, user u where s.uid = u.uid and s.master_id = ? and s.uid = ? order by date_time desc limit ? offset ?",
				new String[] { masterId, masterId, String.valueOf(limit),
						String.valueOf(offset) });
	}

	/**
	 * Removes all stream entries of a user.
	 * 
	 * @param uid
	 */
	public void deleteStreamsByUid(String uid) {
		deleteByColumn("stream", "uid", uid);
	}

	public void updateZanUser(String forwardId, String zanUser) {
		try {
			beginTransaction();
			// Replaces zan_user on every stream row with this forward id, using the same
			// transaction and error wrapping as setFavorite.
			db.execSQL("update stream set zan_user = ? where forward_id = ?",
					new String[] { zanUser, forwardId });
			commitTransaction();
		} catch (Exception e) {
			throw new AppException(e.getMessage());
		} finally {
			finishTransaction();
		}
	}

	public void deleteStream(String forwardId) {
		deleteByColumn("stream", "forward_id", forwardId);
	}

	public void deleteFavorite(String forwardId) {
		// Matches on forward_id, whereas deleteFavoriteById matches the favorite_id column that
		// saveFavorite writes.
		deleteByColumn("favorite", "forward_id", forwardId);
	}

	/**
	 * Removes all stream entries.
	 */
	public void clearStreams() {
		// Empties the stream table for every master id, outside any transaction.
		db.execSQL("delete from stream");
	}

	public void deleteFavoriteById(String favoriteId) {
		deleteByColumn("favorite", "favorite_id", favoriteId);
	}

	/**
	 * Flags every stream row with this root_id as root-deleted instead of removing it, so the rows
	 * and their content stay.
	 */
	public void markStreamRootDeleted(String rootId) {
		ContentValues values = new ContentValues();
		values.put("is_root_delete", 1);
		db.update("stream", values, "root_id=?", new String[] { rootId });
	}

	/**
	 * Same flagging as markStreamRootDeleted, applied to the favorite table.
	 */
	public void markFavoriteRootDeleted(String rootId) {
		ContentValues values = new ContentValues();
		values.put("is_root_delete", 1);
		db.update("favorite", values, "root_id=?", new String[] { rootId });
	}

	public void incrementFavoriteCount(String forwardId) {
		try {
			// Both tables are updated inside one transaction, and commitTransaction is reached
			// only after both statements succeed.
			beginTransaction();
			// Each statement reads favorite_num from a matching row, adds one, and writes the
			// result to every row with that forward id; for example, 4 becomes 5. A NULL count
			// stays NULL, because NULL + 1 is NULL in SQL.
			db.execSQL(
					"update stream set favorite_num = (select favorite_num from stream where forward_id = ?) + 1 where forward_id = ?",
					new String[] { forwardId, forwardId });
			db.execSQL(
					"update favorite set favorite_num = (select favorite_num from favorite where forward_id = ?) + 1 where forward_id = ?",
					new String[] { forwardId, forwardId });
			commitTransaction();
		} catch (Exception e) {
			throw new AppException(e.getMessage());
		} finally {
			finishTransaction();
		}
	}
}
