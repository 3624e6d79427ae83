/*
 * Extends Stream with a favoriteId and supplies the CREATE TABLE statement for the favorite table,
 * whose columns include favorite_id TEXT alongside the stream columns.
 */
package com.gallelio.slidingmenu.dao.entity;

/**
 * @title: 收藏实体
 * 
 */
public class FavoriteEntity extends Stream {
	

	/**
	 * When an insert leaves them out, the counter columns forward_num, comment_num, favorite_num
	 * and zan_num default to 0 and res_type defaults to 1.
	 */
	public static String createSql = "CREATE TABLE " + "favorite"
			+ " (_id INTEGER PRIMARY KEY," + "date_time" + " LONG,"
			+ "uid" + " TEXT," + "root_date_time" + " LONG,"
			+ "from_uid" + " TEXT," + "root_uid" + " TEXT,"
			+ "forward_id" + " TEXT," + "root_id"
			+ " TEXT," + "content" + " TEXT," + "imgs" + " TEXT,"
			+ "comment" + " TEXT," + "forward_num" + " INTEGER DEFAULT 0,"
			+ "comment_num" + " INTEGER DEFAULT 0," + "favorite_num"
			+ " INTEGER DEFAULT 0," + "zan_num" + " INTEGER DEFAULT 0,"
			+ "is_root_delete" + " INTEGER," + "master_id" + " TEXT,"
			+ "commentList" + " TEXT," + "is_mine" + " INTEGER, " + "favorite_id" + " TEXT, "
			+ "res_type" + " INTEGER DEFAULT 1, " + "news_id" + " TEXT, "
			+ "cat_id" + " TEXT, " + "news_icon_url" + " TEXT, "
			+ "news_summary" +" TEXT )";
	
	private String favoriteId;
	
	public String getFavoriteId() {
		return favoriteId;
	}
	
	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}
}
