/*
 * Extends Stream for a question entry, adding an answer and a second category string. It also
 * holds the SQL for the question table, which has the stream columns plus question_category,
 * answer and answer_user_name.
 */
package com.gallelio.slidingmenu.dao.entity;

public class Question extends Stream{
	
	/**
	 * Backing field for the overridden uid accessors below.
	 */
	private String questionId;
	
	public static String createSql = "CREATE TABLE " + "question"
			+ " (_id INTEGER PRIMARY KEY," 
			+ "date_time" + " LONG," + "uid" + " TEXT," 
			+ "root_date_time" + " LONG," + "from_uid" + " TEXT,"
			+ "root_uid" + " TEXT," + "forward_id" + " TEXT,"
			+ "root_id"
			+ " TEXT," + "content" + " TEXT," + "imgs" + " TEXT,"
			+ "comment" + " TEXT," 
			+ "forward_num" + " INTEGER DEFAULT 0,"
			+ "comment_num" + " INTEGER DEFAULT 0,"
			+ "favorite_num" + " INTEGER DEFAULT 0,"
			+ "zan_num" + " INTEGER DEFAULT 0,"
			+ "is_root_delete" + " INTEGER," 
			+ "master_id" + " TEXT," + "commentList" + " TEXT," 
			+ "is_mine" + " INTEGER, " + "res_type"
			+ " INTEGER DEFAULT 1, " 
			+ "news_id" + " TEXT, " + "cat_id" + " TEXT, "
			+ "news_icon_url" + " TEXT, " + "news_summary" + " TEXT ,"
			+ "question_category" + " TEXT," + "answer" + " TEXT,"
			+ "answer_user_name" + " TEXT)";
	
	/**
	 * Overrides Stream's uid getter to return questionId, so code that reads uid through a
	 * Question gets this field.
	 */
	@Override
	public String getUid() {
		return questionId;
	}
	
	/**
	 * Paired with getUid: it writes questionId and does not call the Stream setter.
	 */
	@Override
	public void setUid(String uid) {
		this.questionId = uid;
	}
	
	public String getQuestionCategory2() {
		return questionCategory2;
	}
	
	public void setQuestionCategory2(String questionCategory2) {
		this.questionCategory2 = questionCategory2;
	}

	private String questionCategory2;
	
	public String getAnswer() {
		return answer;
	}
	
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	private String answer;
	
}
