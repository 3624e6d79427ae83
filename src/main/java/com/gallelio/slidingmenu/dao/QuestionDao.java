/*
 * Keeps questions in the local question table. saveQuestion maps a Question entity onto one
 * inserted row, queryQuestions reads rows back joined with the user table for one master id, and
 * clearQuestions empties the table. The read returns a raw Cursor, so the column names written
 * here are the ones callers see, next to the user columns.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.Question;

public class QuestionDao extends BaseDao {

	public QuestionDao(Context context) {
		super(context);
	}

	 
	/**
	 * Question list.
	 * 
	 * @param masterId
	 * @return
	 */
	public Cursor queryQuestions(String masterId) {
		// This is an inner join on uid, so a question whose uid has no row in user is not
		// returned. Rows come in date_time descending order. The Cursor is returned open, and the
		// caller must close it.
		return db.rawQuery(
				"select distinct * from question s, user u where s.uid = u.uid and s.master_id = ? order by date_time desc",
				new String[] { masterId });
	}
	
	/**
	 * Stores a question; questions without a user id are skipped.
	 * 
	 * @param question
	 */
	public void saveQuestion(Question question) {
		// A question with a null or empty user id is dropped without error. Such a row would not
		// match the uid join in queryQuestions anyway.
		if (!CommonUtils.isNullOrEmpty(question.getUserId())) {
			ContentValues streamValues = new ContentValues();
			// Both timestamps are always written. The optional text columns below are left out
			// when null or empty, so they take the column default instead.
			streamValues.put("date_time", question.getDateTime());
			streamValues.put("root_date_time", question.getRootDateTime());
			if (!CommonUtils.isNullOrEmpty(question.getUserId())) {
				streamValues.put("uid", question.getUserId());
			}
			if (!CommonUtils.isNullOrEmpty(question.getFromUid())) {
				streamValues.put("from_uid", question.getFromUid());
			}
			if (!CommonUtils.isNullOrEmpty(question.getRootUid())) {
				streamValues.put("root_uid", question.getRootUid());
			}
			if (!CommonUtils.isNullOrEmpty(question.getForwardId())) {
				streamValues.put("forward_id", question.getForwardId());
			}
			if (!CommonUtils.isNullOrEmpty(question.getRootId())) {
				streamValues.put("root_id", question.getRootId());
			}
			if (!CommonUtils.isNullOrEmpty(question.getContent())) {
				streamValues.put("content", question.getContent());
			}
			if (!CommonUtils.isNullOrEmpty(question.getImgs())) {
				streamValues.put("imgs", question.getImgs());
			}
			if (!CommonUtils.isNullOrEmpty(question.getComment())) {
				streamValues.put("comment", question.getComment());
			}
			// Counts of zero or less are not written, so a new row keeps the column default for
			// them. For example, a favorite count of 0 is never stored explicitly.
			if (question.getFavoriteNum() > 0) {
				streamValues.put("favorite_num", question.getFavoriteNum());
			}
			if (question.getCommentNum() > 0) {
				streamValues.put("comment_num", question.getCommentNum());
			}
			if (question.getForwardNum() > 0) {
				streamValues.put("forward_num", question.getForwardNum());
			}
			if (question.getZanNum() > 0) {
				streamValues.put("zan_num", question.getZanNum());
			}
			if (!CommonUtils.isNullOrEmpty(question.getCommentList())) {
				streamValues.put("commentList", question.getCommentList());
			}
			streamValues.put("is_root_delete", question.getIsRootDelete());
			streamValues.put("is_mine", question.getIsMine());
			// The resource type is stored as its enum ordinal, and ordinal 0 is not written.
			// Reordering the enum's constants would change what already-stored numbers mean.
			if(question.getResType().ordinal()>0){
				streamValues.put("res_type", question.getResType().ordinal()); 
			}
			if(!CommonUtils.isNullOrEmpty(question.getNewsId())){
				streamValues.put("news_id", question.getNewsId()); 
			}
			if(!CommonUtils.isNullOrEmpty(question.getCatId())){
				streamValues.put("cat_id", question.getCatId()); 
			}
			
			if(!CommonUtils.isNullOrEmpty(question.getNewsIconUrl())){
				streamValues.put("news_icon_url", question.getNewsIconUrl()); 
			}
			
			if(!CommonUtils.isNullOrEmpty(question.getNewsSummary())){
				streamValues.put("news_summary", question.getNewsSummary()); 
			}
			if (!CommonUtils.isNullOrEmpty(question.getMasterId())) {
				streamValues.put("master_id", question.getMasterId());
			}
			
			if (!CommonUtils.isNullOrEmpty(question.getUid())) {
				streamValues.put("question_category", question.getUid());
			}
			if (!CommonUtils.isNullOrEmpty(question.getQuestionCategory2())) {
				streamValues.put("answer", question.getQuestionCategory2());
			}
			if (!CommonUtils.isNullOrEmpty(question.getAnswer())) {
				streamValues.put("answer_user_name", question.getAnswer());
			}
			db.insert("question", null, streamValues);
		}
	}

	/**
	 * Removes all questions.
	 */
	public void clearQuestions() {
		db.execSQL("DELETE FROM question");
	}

 
}
