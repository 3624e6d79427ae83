/*
 * Creates and migrates the local SQLite database content.db through one shared SQLiteOpenHelper.
 * getInstance builds the helper on first use with DB_VERSION. When the database is later opened
 * through it, Android calls onCreate for a file with no schema, or onUpgrade when the stored
 * version is lower. onCreate runs the three create helpers and then creates every other table,
 * some with SQL held by the entity classes. onUpgrade walks per-version steps in a fall-through
 * switch; its version 35 step clears preferences, logs out of JMessageClient, drops all tables and
 * reruns onCreate. The context field links the asset read in createCodeDicTable and that reset
 * step.
 */
package com.gallelio.slidingmenu.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.im.android.api.JMessageClient;

import com.gallelio.slidingmenu.common.CacheCleaner;
import com.gallelio.slidingmenu.common.FileLogger;
import com.gallelio.slidingmenu.dao.entity.CategoryHistory;
import com.gallelio.slidingmenu.dao.entity.FavoriteEntity;
import com.gallelio.slidingmenu.dao.entity.MainAd;
import com.gallelio.slidingmenu.dao.entity.MallCategory;
import com.gallelio.slidingmenu.dao.entity.Question;
import com.gallelio.slidingmenu.dao.entity.Stream;
import com.gallelio.slidingmenu.dao.entity.StreamDetail;
import com.gallelio.slidingmenu.dao.entity.TryAddressTable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章数据库管理类
 *
 */
public class ContentDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Used to open the sql.txt asset and, in the version 35 step, to clear preferences. It holds
	 * the context from the first getInstance call.
	 */
	private Context context;
	/**
	 * Shared helper handed out by getInstance. It stays null until the first getInstance call and
	 * is reused after that, so every caller works through the same helper and the database
	 * connection it caches.
	 */
	public static ContentDatabaseHelper instance;
	
	/**
	 * Schema version passed to SQLiteOpenHelper. On open, a stored version below this makes the
	 * framework call onUpgrade, and a stored version above it goes to the default onDowngrade,
	 * which throws. Raising it needs a new case in onUpgrade labelled with the new value, placed
	 * after case 41 with that break moved down. The same table changes must also go into onCreate
	 * so fresh installs match upgraded ones.
	 */
	private static final int DB_VERSION = 41;

	/**
	 * Private so that instances come only from getInstance. The super constructor only records the
	 * name, factory and version; the file is created or opened later, when a readable or writable
	 * database is first requested.
	 */
	private ContentDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, factory, version);
		// Kept because onCreate and onUpgrade run later, when the database is opened, and need it
		// for the sql.txt asset and the preference reset.
		this.context = context;
	}
	
	/**
	 * Returns the single helper for content.db at DB_VERSION, with the default cursor factory
	 * since null is passed. The outer null check skips locking once the helper exists, and the
	 * context argument matters only on the call that creates it.
	 */
	public static ContentDatabaseHelper getInstance(Context context){
		if(instance == null){
			// The lock is taken on the context passed in, so callers are serialized here only when
			// they pass the same context object.
			synchronized (context) {
				// Checked again inside the lock: a caller that waited while another caller created
				// the helper finds it set and does not build a second one.
				if (instance == null){
					instance = new ContentDatabaseHelper(context, "content.db", null, DB_VERSION);
				}
			}
		}   
		return instance;                   
	}

	/**
	 * Creates systemMsg and reports success as a boolean. Any exception, such as the table already
	 * existing, is swallowed without logging and gives false. onCreate and upgrade step 8 ignore
	 * the result, so a failure here does not stop the rest of the schema work.
	 */
	private boolean createSystemMsgTable(SQLiteDatabase db){
		boolean result = false;
		try {
			// createTime is declared LONG, which gives the column NUMERIC affinity in SQLite, so
			// whole numbers written to it are stored as integers.
			db.execSQL("CREATE TABLE systemMsg ("
					+ "msg_id INTEGER PRIMARY KEY autoincrement ,"
					+ "message TEXT,"
					+ "createTime LONG" + ")");
			result = true;
		} catch (Exception e) { }

		return result;
	}

	/**
	 * Creates mp_code_dic and fills it from the sql.txt asset, executing each line of the file as
	 * one SQL statement in file order. Returns true only when the CREATE and every line succeed. A
	 * failure is printed and gives false. Because the exception is caught here, statements that
	 * ran before the failing line keep their effect and the caller carries on.
	 */
	private boolean createCodeDicTable(SQLiteDatabase db){
		boolean result = false;
		BufferedReader reader = null;
		try {
			//创建字典表
			db.execSQL("CREATE TABLE mp_code_dic ("
					+ "id INTEGER PRIMARY KEY autoincrement,"
					+ "cn TEXT,"
					+ "Code_CHI_Name TEXT,"
					+ "Code_Data_Type TEXT,"
					+ "Code_Type_CHI_Name TEXT,"
					+ "Code_DISCN INTEGER" + ");"
			);

			//插入字典数据
			InputStream is = context.getAssets().open("sql.txt");
			// No charset is given, so the platform default is used; on Android that is UTF-8, so
			// the asset text is decoded as UTF-8.
			InputStreamReader inputStreamReader = new InputStreamReader(is);

			reader = new BufferedReader(inputStreamReader);

			String tempString = null;

			// readLine strips the line terminator and returns null at end of file. Each returned
			// line goes to execSQL on its own, so a statement cannot span lines; its pieces would
			// be run separately.
			while ((tempString = reader.readLine()) != null) {
				db.execSQL(tempString);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// reader is still null when the CREATE or the asset open throws first. Closing the
			// BufferedReader also closes the InputStreamReader and the asset stream it wraps. An
			// error while closing is ignored because the result is already decided.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) { }
			}
		}

		return result;
	}

	/**
	 * Creates user_operate_td with the same contract as createSystemMsgTable, returning false on
	 * any exception, except that the stack trace is printed.
	 */
	private boolean createUserOperateTable(SQLiteDatabase db){
		boolean result = false;
		try {
			db.execSQL(
					"CREATE TABLE user_operate_td (" +
					"id INTEGER PRIMARY KEY autoincrement, " +
					"userId INTEGER," +
					"detail_id INTEGER," +
					"typeId INTEGER)");
			result = true;
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Drops every table of this database on the given connection, leaving the sqlite internal
	 * tables and android_metadata in place.
	 */
	private void dropAllTables(SQLiteDatabase db){
		// Names are gathered first and the cursor is closed before any DROP, so sqlite_master is
		// not changed while the query over it is still being read.
		List<String> names = new ArrayList<String>();
		// The NOT LIKE filter keeps tables such as sqlite_sequence, which SQLite creates for the
		// autoincrement columns used here and which cannot be dropped. android_metadata is kept
		// because Android keeps its locale record there. Only rows of type table are listed;
		// indexes and triggers go away with the tables they belong to.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
				+ " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		for (String name : names) {
			// The name is wrapped in double quotes so it is read as an identifier even when it
			// matches an SQL keyword.
			db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
		}
	}

	/**
	 * Runs for a database file with no schema yet, and again from upgrade step 35 after every
	 * table is dropped. It builds the current schema in one pass instead of replaying onUpgrade,
	 * so each table added or changed in an upgrade step must be mirrored here. Apart from the
	 * three helper calls, each statement is unguarded: a failing CREATE throws and the framework
	 * rolls back the open transaction.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The results of the three helpers are not checked. If, say, sql.txt cannot be opened,
		// mp_code_dic is still created empty and the remaining tables are still built.
		createSystemMsgTable(db);
		createCodeDicTable(db);
		createUserOperateTable(db);

		//推送消息新闻表
		db.execSQL("CREATE TABLE onlinenews ("
				+ "table_id INTEGER PRIMARY KEY,"
				+ "id TEXT,"
				+ "title TEXT,"
				+ "iconPath TEXT,"
				+ "summary TEXT,"
				+ "catId TEXT,"
				+ "top INTEGER DEFAULT 0,"
				+ "newsOrder INTEGER,"
				+ "createTime LONG,"
				+ "isRead INTEGER DEFAULT 0,"
				+ "subject INTEGER DEFAULT 0 ,"
				+ "commentCount INTEGER DEFAULT 0,"
				+ "iconAdUrl TEXT,"
				+ "remark TEXT, "
				+ "openOut INTEGER )");

		//频道类别表
		db.execSQL("CREATE TABLE news_types ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "type_id TEXT,"
				+ "name TEXT,"
				+ "is_lock INTEGER,"
				+ "position INTEGER,"
				+ "is_mine INTEGER DEFAULT 0, "
				+ "master_id TEXT )"
		) ;

		//用户表
		db.execSQL("CREATE TABLE user ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "uid TEXT,"
				+ "email TEXT,"
				+ "mobile TEXT,"
				+ "signature TEXT,"
				+ "friend_num INTEGER,"
				+ "share_num INTEGER,"
				+ "qq TEXT,"
				+ "sex TEXT,"
				+ "birthday TEXT,"
				+ "approve_num INTEGER,"
				+ "send_resource_num INTEGER,"
				+ "answer_question_num INTEGER,"
				+ "resource_zan_num INTEGER,"
				+ "company TEXT,"
				+ "position TEXT,"
				+ "address TEXT,"
				+ "name TEXT,"
				+ "avatar_url TEXT,"
				+ "is_friend INTEGER DEFAULT 0,"
				+ "master_id TEXT ,"
				+ "user_type INTEGER DEFAULT 10 ,"
				+ "user_label TEXT, "
				+ "is_attention INTEGER DEFAULT 1 ,"
				+ "relation TEXT, "
				+ "common_friend_num INTEGER, "
				+ "company_vip INTEGER, "
				+ "mall_type INTEGER, "
				+ "company_id TEXT, "
				+ "company_icon TEXT, "
				+ "company_desc TEXT, "
				+ "auth_state INTEGER )"
		) ;

		//首页文章流
		db.execSQL(Stream.createTableSql);

		//收藏表
		db.execSQL(FavoriteEntity.createSql);

		//评论表
		db.execSQL("CREATE TABLE commentary ("
				+ "_id INTEGER PRIMARY KEY," 
				+ "comment_id TEXT," 
				+ "forward_id TEXT," 
				+ "from_user_id TEXT," 
				+ "commentary TEXT," 
				+ "date_time NUMERIC," 
				+ "type TEXT," 
				+ "uid TEXT," 
				+ "fromUserCompany TEXT," 
				+ "fromUserDuty TEXT," 
				+ "reply_root_id TEXT," 
				+ "reply_parent_id TEXT," 
				+ "approve_num INTEGER," 
				+ "is_approve INTEGER," 
				+ "root_id TEXT)"
		) ;

		//商城分类
		db.execSQL(MallCategory.createSql);

		//分类浏览记录
		db.execSQL(CategoryHistory.createSql);

		//主页广告表
		db.execSQL(MainAd.createSql);

		//商城缓存表
		db.execSQL("CREATE TABLE mall_cache ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "factoryId INTEGER,"
				+ "name TEXT,"
				+ "sub_title TEXT,"
				+ "vip INTEGER,"
				+ "csgip INTEGER,"
				+ "renzheng INTEGER,"
				+ "brower_count INTEGER,"
				+ "logo TEXT,"
				+ "mall_type INTEGER,"
				+ "remark TEXT)"
		);

		//价格点表
		db.execSQL("CREATE TABLE price_point_main ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "x LONG,"
				+ "y DOUBLE,"
				+ "type INTEGER)"
		); 

		// Upgrade step 23 creates user_query_city together with price_point_main, so both
		// definitions must keep the same columns as these.
		db.execSQL("CREATE TABLE user_query_city ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "id INTEGER,"
				+ "name TEXT,"
				+ "lbs INTEGER)"
		);

		//注册用户试用地址表
		db.execSQL(TryAddressTable.createSql);

		//个人中心消息
		db.execSQL("CREATE TABLE user_messages ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "message_id TEXT,"							//消息id
				+ "master_id TEXT,"								//用户id
				+ "uid TEXT,"									//评论用户id
				+ "comment TEXT, "								//评论内容
				+ "date_time NUMERIC,"							//日期
				+ "forward_id TEXT,"							//话题id
				+ "root_uid TEXT,"								//原始用户id
				+ "content TEXT, "								//原始话题内容
				+ "imgs TEXT,"									//原始话题图片
				+ "message_type INTEGER,"						//消息类型
				+ "root_delete INTEGER, "						//话题是否被删除
				+ "res_type INTEGER, "							//资源类型
				+ "news_id TEXT ,"								//资讯id
				+ "cat_id TEXT ,"								//资讯类别id
				+ "news_icon_url TEXT ,"						//资讯图标
				+ "news_summary TEXT  ,"						//资讯摘要
				+ "parent_comment TEXT  ,"						//父评论内容
				+ "parent_user_name TEXT )"						//父评论用户
		);

		//话题详情
		db.execSQL(StreamDetail.createTableSql);
		
		//展会
		db.execSQL("CREATE TABLE exhibition ("
				+ "_id INTEGER PRIMARY KEY," 
				+ "exhibition_name TEXT," 
				+ "exhibition_id TEXT," 
				+ "address TEXT," 
				+ "logo_path TEXT," 
				+ "icon_url TEXT," 
				+ "top INTEGER," 
				+ "exhibition_type TEXT," 
				+ "dues TEXT," 
				+ "img_url TEXT," 
				+ "orders TEXT," 
				+ "pavilion_name TEXT," 
				+ "template  TEXT, " 
				+ "source_type  INTEGER," 
				+ "source_url  TEXT )"
		);

		//个人用户设置标签表
		db.execSQL("CREATE TABLE user_label ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "id TEXT,"
				+ "labelName TEXT,"
				+ "labelType INTEGER,"
				+ "selected INTEGER )"
		);

		//问答问题分类表
		db.execSQL("CREATE TABLE question_category ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "category_id TEXT,"
				+ "name TEXT )"
		);

		//问答问题表
		db.execSQL(Question.createSql);
		//添加热门分类表
		db.execSQL(
				"CREATE TABLE hot_category ("
						+ "_id INTEGER PRIMARY KEY,"
						+ "name TEXT,"
						+ "cat_id TEXT,"
						+ "icon_url TEXT );"
		);

		//群组群设置表
		db.execSQL(
				"CREATE TABLE group_mine ("
						+ "_id INTEGER PRIMARY KEY,"
						+ "group_id TEXT,"
						+ "name TEXT,"
						+ "desc TEXT,"
						+ "icon_url TEXT,"
						+ "personNum INTEGER,"
						+ "master_id TEXT, "
						+ "gid LONG, "
						+ "category TEXT, "
						+ "is_delete INTEGER DEFAULT 0 ,"
						+ "is_mine INTEGER DEFAULT 0 );"
		);

		//群组推荐设置表
		db.execSQL(
				"CREATE TABLE group_recommend ("
						+ "_id INTEGER PRIMARY KEY,"
						+ "group_id TEXT,"
						+ "name TEXT,"
						+ "desc TEXT,"
						+ "icon_url TEXT,"
						+ "personNum INTEGER ,"
						+ "gid LONG );"
		);
		//群发布好友表
		db.execSQL(
				"CREATE TABLE user_contact ("
						+ "_id INTEGER PRIMARY KEY,"
						+ "realName TEXT,"
						+ "mobile TEXT,"
						+ "iconPath TEXT );"
		);

		//创建群组设置表记录已经加入的群
		db.execSQL(
				"CREATE TABLE group_setting ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "group_id TEXT )"
		);

		//创建草稿箱表
		db.execSQL("CREATE TABLE draft_box ("
				+ "table_id INTEGER PRIMARY KEY,"
				+ "id TEXT,"
				+ "content TEXT,"
				+ "images TEXT,"
				+ "type INTEGER,"
				+ "create_time LONG  )"
		);
		//创建选频道偏好设置表
		db.execSQL(
				"CREATE TABLE choose_preference ("
						+ "_id INTEGER PRIMARY KEY,"
						+ "id TEXT )"
		);

		//系统消息表
		db.execSQL(
				"CREATE TABLE system_message ("
						+ "table_id INTEGER PRIMARY KEY,"    //表id
						+ "message_type INTEGER,"				//消息类型
						+ "content TEXT,"						//消息内容
						+ "forward_id TEXT, "					//相关话题
						+ "comment_id TEXT, "					//相关评论
						+ "reply_id TEXT, "						//相关回复
						+ "from_id TEXT , "						//相关用户id
						+ "date_time LONG, "					//消息时间
						+ "is_read INTEGER ,"					//是否已读
						+ "user_id TEXT, "						//这条消息的所属用户id
						+ "message_id TEXT  )"					//系统消息id
		);

		//创建大厅设置表
		db.execSQL(
				"CREATE TABLE hall_preference ("
						+ "_id INTEGER PRIMARY KEY,"
						+ "id TEXT,"
						+ "name TEXT )"
		);

	}

	/**
	 * Each case is the step that brings the schema to the version in its label. Apart from the
	 * break after step 35, whose onCreate builds the current schema, there is no break before
	 * case 41, so execution enters at the step after oldVersion and falls through every later
	 * step. For example, oldVersion 36 enters at case 37 and runs 37 through 41. oldVersion 7 to
	 * 40 match a label.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 各版本的升级步骤依次贯穿执行
		switch(oldVersion+1) {
		// oldVersion 7 enters here, at the lowest step. FileLogger.appendSelfLog writes each
		// step's tag before its work, so the log shows which steps ran and, if a statement threw,
		// the step where the upgrade stopped.
		case 8:
			FileLogger.appendSelfLog("switch8");
			createSystemMsgTable(db);
		// Labels 9 and 10 share one step. oldVersion 8 enters at case 9, which has no statements,
		// and falls into the step 10 work; oldVersion 9 enters at case 10 directly.
		case 9:
		case 10:
			FileLogger.appendSelfLog("switch10");
			createCodeDicTable(db);
		// Same stacking: oldVersion 10, 11 or 12 lands on case 11, 12 or 13, runs the step 13 work
		// and then continues down.
		case 11:
		case 12:
		case 13:
			FileLogger.appendSelfLog("switch13");
			createUserOperateTable(db);
		// oldVersion 13 to 16 all reach the step 17 work, which creates user with no DROP first;
		// step 25 later drops and recreates it in the same pass.
		case 14:
		case 15:
		case 16:
		case 17:
			FileLogger.appendSelfLog("switch17");
			db.execSQL("CREATE TABLE user ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "uid TEXT,"
					+ "email TEXT,"
					+ "mobile TEXT,"
					+ "signature TEXT,"
					+ "friend_num INTEGER,"
					+ "share_num INTEGER,"
					+ "qq TEXT,"
					+ "sex TEXT,"
					+ "birthday TEXT,"
					+ "approve_num INTEGER,"
					+ "send_resource_num INTEGER,"
					+ "answer_question_num INTEGER,"
					+ "resource_zan_num INTEGER,"
					+ "company TEXT,"
					+ "position TEXT,"
					+ "address TEXT,"
					+ "name TEXT,"
					+ "avatar_url TEXT,"
					+ "is_friend INTEGER DEFAULT 0,"
					+ "master_id TEXT ,"
					+ "user_type INTEGER DEFAULT 10 ,"
					+ "user_label TEXT, "
					+ "is_attention INTEGER DEFAULT 1 ,"
					+ "relation TEXT, "
					+ "common_friend_num INTEGER, "
					+ "company_vip INTEGER, "
					+ "mall_type INTEGER, "
					+ "company_id TEXT, "
					+ "company_icon TEXT, "
					+ "company_desc TEXT, "
					+ "auth_state INTEGER )"
			);
		// The CREATE statement comes from the Stream class. Steps 25, 29, 31 and 34 also drop and
		// recreate stream, so whatever Stream.createTableSql holds at run time is what each of
		// them builds.
		case 18:
			FileLogger.appendSelfLog("switch18");
			db.execSQL(Stream.createTableSql);

		case 19:
			FileLogger.appendSelfLog("switch19");
			db.execSQL(MallCategory.createSql);

		case 20:
			FileLogger.appendSelfLog("switch20");
			db.execSQL(CategoryHistory.createSql);

		case 21:
			FileLogger.appendSelfLog("switch21");
			db.execSQL(MainAd.createSql);

		// mall_cache is created only here and in onCreate, with the same columns, and no later
		// step alters it.
		case 22:
			FileLogger.appendSelfLog("switch22");
			//商城缓存表
			db.execSQL("CREATE TABLE mall_cache ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "factoryId INTEGER,"
					+ "name TEXT,"
					+ "sub_title TEXT,"
					+ "vip INTEGER,"
					+ "csgip INTEGER,"
					+ "renzheng INTEGER,"
					+ "brower_count INTEGER,"
					+ "logo TEXT,"
					+ "mall_type INTEGER,"
					+ "remark TEXT)"
			);
		// Step 23 creates both price_point_main and user_query_city. Step 33 later empties
		// price_point_main with DELETE instead of dropping it.
		case 23:
			FileLogger.appendSelfLog("switch23");
			//价格点表
			db.execSQL("CREATE TABLE price_point_main ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "x LONG,"
					+ "y DOUBLE,"
					+ "type INTEGER)"
			); 
			
			db.execSQL("CREATE TABLE user_query_city ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "id INTEGER,"
					+ "name TEXT,"
					+ "lbs INTEGER)"
			);
		case 24:
			FileLogger.appendSelfLog("switch24");
			db.execSQL(TryAddressTable.createSql);
		// Step 25 rebuilds the user, stream and commentary tables. It also drops sys_news_type and
		// user_news_type, which no statement here creates, using IF EXISTS so their absence is not
		// an error.
		case 25:
			FileLogger.appendSelfLog("switch25");
			// The DROPs must come before the CREATEs. When the upgrade entered at step 17 or 18,
			// user and stream were already created earlier in this same pass, and a plain CREATE
			// TABLE would throw and abort the whole upgrade.
			db.execSQL("DROP TABLE IF EXISTS user");
			db.execSQL("DROP TABLE IF EXISTS stream");
			db.execSQL("DROP TABLE IF EXISTS commentary");
			
			db.execSQL("drop table IF EXISTS sys_news_type") ;
			db.execSQL("drop table IF EXISTS user_news_type") ;

			//频道类别表
			db.execSQL("CREATE TABLE news_types ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "type_id TEXT,"
					+ "name TEXT,"
					+ "is_lock INTEGER,"
					+ "position INTEGER,"
					+ "is_mine INTEGER DEFAULT 0, "
					+ "master_id TEXT )"
			) ;
			
			//用户表
			db.execSQL("CREATE TABLE user ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "uid TEXT,"
					+ "email TEXT,"
					+ "mobile TEXT,"
					+ "signature TEXT,"
					+ "friend_num INTEGER,"
					+ "share_num INTEGER,"
					+ "qq TEXT,"
					+ "sex TEXT,"
					+ "birthday TEXT,"
					+ "approve_num INTEGER,"
					+ "send_resource_num INTEGER,"
					+ "answer_question_num INTEGER,"
					+ "resource_zan_num INTEGER,"
					+ "company TEXT,"
					+ "position TEXT,"
					+ "address TEXT,"
					+ "name TEXT,"
					+ "avatar_url TEXT,"
					+ "is_friend INTEGER DEFAULT 0,"
					+ "master_id TEXT ,"
					+ "user_type INTEGER DEFAULT 10 ,"
					+ "user_label TEXT, "
					+ "is_attention INTEGER DEFAULT 1 ,"
					+ "relation TEXT, "
					+ "common_friend_num INTEGER, "
					+ "company_vip INTEGER, "
					+ "mall_type INTEGER, "
					+ "company_id TEXT, "
					+ "company_icon TEXT, "
					+ "company_desc TEXT, "
					+ "auth_state INTEGER )"
			) ;

			//首页文章流
			db.execSQL(Stream.createTableSql);

			//评论表
			db.execSQL("CREATE TABLE commentary ("
					+ "_id INTEGER PRIMARY KEY," 
					+ "comment_id TEXT," 
					+ "forward_id TEXT," 
					+ "from_user_id TEXT," 
					+ "commentary TEXT," 
					+ "date_time NUMERIC," 
					+ "type TEXT," 
					+ "uid TEXT," 
					+ "fromUserCompany TEXT," 
					+ "fromUserDuty TEXT," 
					+ "reply_root_id TEXT," 
					+ "reply_parent_id TEXT," 
					+ "approve_num INTEGER," 
					+ "is_approve INTEGER," 
					+ "root_id TEXT)"
			) ;
			
			//个人中心消息
			db.execSQL("CREATE TABLE user_messages ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "message_id TEXT,"							//消息id
					+ "master_id TEXT,"								//用户id
					+ "uid TEXT,"									//评论用户id
					+ "comment TEXT, "								//评论内容
					+ "date_time NUMERIC,"							//日期
					+ "forward_id TEXT,"							//话题id
					+ "root_uid TEXT,"								//原始用户id
					+ "content TEXT, "								//原始话题内容
					+ "imgs TEXT,"									//原始话题图片
					+ "message_type INTEGER,"						//消息类型
					+ "root_delete INTEGER, "						//话题是否被删除
					+ "res_type INTEGER, "							//资源类型
					+ "news_id TEXT ,"								//资讯id
					+ "cat_id TEXT ,"								//资讯类别id
					+ "news_icon_url TEXT ,"						//资讯图标
					+ "news_summary TEXT  ,"						//资讯摘要
					+ "parent_comment TEXT  ,"						//父评论内容
					+ "parent_user_name TEXT )"						//父评论用户
			);
			
			//话题详情
			db.execSQL(StreamDetail.createTableSql);
			
			//收藏表
			db.execSQL(FavoriteEntity.createSql);
		// Step 26 makes no schema change; it only logs and falls through to step 27.
		case 26:
			FileLogger.appendSelfLog("switch26");
		case 27:
			FileLogger.appendSelfLog("switch27");
			// user_messages was created by step 25 when the upgrade started at oldVersion 24 or
			// lower, so it is dropped first. When oldVersion is 25 or 26, the dropped table is the
			// one left by the earlier install.
			db.execSQL("DROP TABLE IF EXISTS user_messages");
			
			//个人中心消息
			db.execSQL("CREATE TABLE user_messages ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "message_id TEXT,"							//消息id
					+ "master_id TEXT,"								//用户id
					+ "uid TEXT,"									//评论用户id
					+ "comment TEXT, "								//评论内容
					+ "date_time NUMERIC,"							//日期
					+ "forward_id TEXT,"							//话题id
					+ "root_uid TEXT,"								//原始用户id
					+ "content TEXT, "								//原始话题内容
					+ "imgs TEXT,"									//原始话题图片
					+ "message_type INTEGER,"						//消息类型
					+ "root_delete INTEGER, "						//话题是否被删除
					+ "res_type INTEGER, "							//资源类型
					+ "news_id TEXT ,"								//资讯id
					+ "cat_id TEXT ,"								//资讯类别id
					+ "news_icon_url TEXT ,"						//资讯图标
					+ "news_summary TEXT  ,"						//资讯摘要
					+ "parent_comment TEXT  ,"						//父评论内容
					+ "parent_user_name TEXT )"						//父评论用户
			);
		case 28:
			FileLogger.appendSelfLog("switch28");
			// stream_detail is rebuilt here and again in steps 30, 34 and 40. Each rebuild drops
			// the previous table, so its rows are discarded and the current
			// StreamDetail.createTableSql defines the columns.
			db.execSQL("DROP TABLE IF EXISTS stream_detail");
			db.execSQL(StreamDetail.createTableSql);
		case 29:
			FileLogger.appendSelfLog("switch29");
			db.execSQL("DROP TABLE IF EXISTS stream");
			db.execSQL(Stream.createTableSql);
		case 30:
			FileLogger.appendSelfLog("switch30");
			db.execSQL("DROP TABLE IF EXISTS stream_detail");
			db.execSQL(StreamDetail.createTableSql);
			
			//展会信息
			db.execSQL("CREATE TABLE exhibition ("
					+ "_id INTEGER PRIMARY KEY," 
					+ "exhibition_name TEXT," 
					+ "exhibition_id TEXT," 
					+ "address TEXT," 
					+ "logo_path TEXT," 
					+ "icon_url TEXT," 
					+ "top INTEGER," 
					+ "exhibition_type TEXT," 
					+ "dues TEXT," 
					+ "img_url TEXT," 
					+ "orders TEXT," 
					+ "pavilion_name TEXT," 
					+ "template  TEXT, " 
					+ "source_type  INTEGER," 
					+ "source_url  TEXT )"
			);
		case 31:
			FileLogger.appendSelfLog("switch31");
			db.execSQL("DROP TABLE IF EXISTS stream");
			db.execSQL(Stream.createTableSql);
		case 32:
			FileLogger.appendSelfLog("switch32");
			// exhibition was just created by step 30 when the upgrade entered at step 30 or
			// earlier, so it is dropped before being recreated with the same column list.
			db.execSQL("DROP TABLE IF EXISTS exhibition");
			
			//展会信息
			db.execSQL("CREATE TABLE exhibition ("
					+ "_id INTEGER PRIMARY KEY," 
					+ "exhibition_name TEXT," 
					+ "exhibition_id TEXT," 
					+ "address TEXT," 
					+ "logo_path TEXT," 
					+ "icon_url TEXT," 
					+ "top INTEGER," 
					+ "exhibition_type TEXT," 
					+ "dues TEXT," 
					+ "img_url TEXT," 
					+ "orders TEXT," 
					+ "pavilion_name TEXT," 
					+ "template  TEXT, " 
					+ "source_type  INTEGER," 
					+ "source_url  TEXT )"
			);
		case 33:
			FileLogger.appendSelfLog("switch33");
			// Clears the rows but keeps price_point_main and its columns. This relies on step 23
			// having created the table, either in this pass or in an earlier install.
			db.execSQL("DELETE FROM price_point_main");
		case 34:
			// Step 34 creates user_label, question_category and the Question table without
			// dropping them first. It then rebuilds user, stream_detail, stream, commentary and
			// user_messages with a DROP before each CREATE, and adds hot_category, group_mine,
			// group_recommend and user_contact.
			FileLogger.appendSelfLog("switch34");
			//添加个人用户设置标签表
			db.execSQL("CREATE TABLE user_label ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "id TEXT,"
					+ "labelName TEXT,"
					+ "labelType INTEGER,"
					+ "selected INTEGER )"
			);
			
			//问答问题分类表
			db.execSQL("CREATE TABLE question_category ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "category_id TEXT,"
					+ "name TEXT )"
			);
			
			//问题表
			db.execSQL(Question.createSql);
			
			//用户信息
			db.execSQL("DROP TABLE IF EXISTS user");
			db.execSQL("CREATE TABLE user ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "uid TEXT,"
					+ "email TEXT,"
					+ "mobile TEXT,"
					+ "signature TEXT,"
					+ "friend_num INTEGER,"
					+ "share_num INTEGER,"
					+ "qq TEXT,"
					+ "sex TEXT,"
					+ "birthday TEXT,"
					+ "approve_num INTEGER,"
					+ "send_resource_num INTEGER,"
					+ "answer_question_num INTEGER,"
					+ "resource_zan_num INTEGER,"
					+ "company TEXT,"
					+ "position TEXT,"
					+ "address TEXT,"
					+ "name TEXT,"
					+ "avatar_url TEXT,"
					+ "is_friend INTEGER DEFAULT 0,"
					+ "master_id TEXT ,"
					+ "user_type INTEGER DEFAULT 10 ,"
					+ "user_label TEXT, "
					+ "is_attention INTEGER DEFAULT 1 ,"
					+ "relation TEXT, "
					+ "common_friend_num INTEGER, "
					+ "company_vip INTEGER, "
					+ "mall_type INTEGER, "
					+ "company_id TEXT, "
					+ "company_icon TEXT, "
					+ "company_desc TEXT, "
					+ "auth_state INTEGER )"
			) ;
			
			//重建话题详情表
			db.execSQL("DROP TABLE IF EXISTS stream_detail");
			db.execSQL(StreamDetail.createTableSql);

			//热门分类表
			db.execSQL(
					"CREATE TABLE hot_category ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "name TEXT,"
							+ "cat_id TEXT,"
							+ "icon_url TEXT );"
			);

			//群组群设置表
			db.execSQL(
					"CREATE TABLE group_mine ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "group_id TEXT,"
							+ "name TEXT,"
							+ "desc TEXT,"
							+ "icon_url TEXT,"
							+ "personNum INTEGER,"
							+ "master_id TEXT, "
							+ "gid LONG, "
							+ "category TEXT, "
							+ "is_delete INTEGER DEFAULT 0 ,"
							+ "is_mine INTEGER DEFAULT 0 );"
			);

			//群组推荐设置表
			db.execSQL(
					"CREATE TABLE group_recommend ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "group_id TEXT,"
							+ "name TEXT,"
							+ "desc TEXT,"
							+ "icon_url TEXT,"
							+ "personNum INTEGER ,"
							+ "gid LONG );"
			);

			//群发布好友表
			db.execSQL(
					"CREATE TABLE user_contact ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "realName TEXT,"
							+ "mobile TEXT,"
							+ "iconPath TEXT );"
			);

			//首页文章流
			db.execSQL("DROP TABLE IF EXISTS stream");
			db.execSQL(Stream.createTableSql);

			//评论表
			db.execSQL("DROP TABLE IF EXISTS commentary");
			db.execSQL("CREATE TABLE commentary ("
					+ "_id INTEGER PRIMARY KEY," 
					+ "comment_id TEXT," 
					+ "forward_id TEXT," 
					+ "from_user_id TEXT," 
					+ "commentary TEXT," 
					+ "date_time NUMERIC," 
					+ "type TEXT," 
					+ "uid TEXT," 
					+ "fromUserCompany TEXT," 
					+ "fromUserDuty TEXT," 
					+ "reply_root_id TEXT," 
					+ "reply_parent_id TEXT," 
					+ "approve_num INTEGER," 
					+ "is_approve INTEGER," 
					+ "root_id TEXT)"
			) ;

			//个人中心消息
			db.execSQL("DROP TABLE IF EXISTS user_messages");
			db.execSQL("CREATE TABLE user_messages ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "message_id TEXT,"							//消息id
					+ "master_id TEXT,"								//用户id
					+ "uid TEXT,"									//评论用户id
					+ "comment TEXT, "								//评论内容
					+ "date_time NUMERIC,"							//日期
					+ "forward_id TEXT,"							//话题id
					+ "root_uid TEXT,"								//原始用户id
					+ "content TEXT, "								//原始话题内容
					+ "imgs TEXT,"									//原始话题图片
					+ "message_type INTEGER,"						//消息类型
					+ "root_delete INTEGER, "						//话题是否被删除
					+ "res_type INTEGER, "							//资源类型
					+ "news_id TEXT ,"								//资讯id
					+ "cat_id TEXT ,"								//资讯类别id
					+ "news_icon_url TEXT ,"						//资讯图标
					+ "news_summary TEXT  ,"						//资讯摘要
					+ "parent_comment TEXT  ,"						//父评论内容
					+ "parent_user_name TEXT )"						//父评论用户
			);
		case 35:
			//清空缓存
			FileLogger.appendSelfLog("switch35");
			// This step resets local state: shared preferences are cleared, JMessageClient is
			// logged out, every table of content.db is dropped and onCreate runs on the open db.
			// onCreate already builds the current schema, so the upgrade ends after it.
			CacheCleaner.clearSharedPrefs(context);
			JMessageClient.logout();
			dropAllTables(db);
			onCreate(db);
			// Every oldVersion from 7 to 34 falls through to here, so those upgrades end in a full
			// reset when no earlier step throws. Tables made by steps 8 to 34 are then dropped
			// again, yet those steps must still succeed, since an exception would stop the upgrade
			// before the reset. For example, oldVersion 30 runs steps 31 to 35, then stops and
			// skips 36 to 41.
			break;
		// oldVersion 35 enters here and runs steps 36 to 41. Steps 36 to 38 each create one table
		// with a plain CREATE TABLE, so that table must not already exist when the step runs.
		case 36:
			FileLogger.appendSelfLog("switch36");
			db.execSQL(
					"CREATE TABLE draft_box ("
							+ "table_id INTEGER PRIMARY KEY,"
							+ "id TEXT,"
							+ "content TEXT,"
							+ "images TEXT,"
							+ "type INTEGER,"
							+ "create_time LONG  )"
			);
		case 37:
			FileLogger.appendSelfLog("switch37");
			db.execSQL(
					"CREATE TABLE choose_preference ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "id TEXT )"
			);
		case 38:
			FileLogger.appendSelfLog("switch38");
			db.execSQL(
					"CREATE TABLE system_message ("
							+ "table_id INTEGER PRIMARY KEY,"    //表id
							+ "message_type INTEGER,"				//消息类型
							+ "content TEXT,"						//消息内容
							+ "forward_id TEXT, "					//相关话题
							+ "comment_id TEXT, "					//相关评论
							+ "reply_id TEXT, "						//相关回复
							+ "from_id TEXT , "						//相关用户id
							+ "date_time LONG, "					//消息时间
							+ "is_read INTEGER ,"					//是否已读
							+ "user_id TEXT, "						//这条消息的所属用户id
							+ "message_id TEXT  )"					//系统消息id
			);
		// Step 39 writes no log line and rebuilds user, dropping its rows. oldVersion 38 enters
		// here, and user is then dropped and recreated again by step 40.
		case 39:
			//用户表
			db.execSQL("DROP TABLE IF EXISTS user");
			db.execSQL("CREATE TABLE user ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "uid TEXT,"
					+ "email TEXT,"
					+ "mobile TEXT,"
					+ "signature TEXT,"
					+ "friend_num INTEGER,"
					+ "share_num INTEGER,"
					+ "qq TEXT,"
					+ "sex TEXT,"
					+ "birthday TEXT,"
					+ "approve_num INTEGER,"
					+ "send_resource_num INTEGER,"
					+ "answer_question_num INTEGER,"
					+ "resource_zan_num INTEGER,"
					+ "company TEXT,"
					+ "position TEXT,"
					+ "address TEXT,"
					+ "name TEXT,"
					+ "avatar_url TEXT,"
					+ "is_friend INTEGER DEFAULT 0,"
					+ "master_id TEXT ,"
					+ "user_type INTEGER DEFAULT 10 ,"
					+ "user_label TEXT, "
					+ "is_attention INTEGER DEFAULT 1 ,"
					+ "relation TEXT, "
					+ "common_friend_num INTEGER, "
					+ "company_vip INTEGER, "
					+ "mall_type INTEGER, "
					+ "company_id TEXT, "
					+ "company_icon TEXT, "
					+ "company_desc TEXT, "
					+ "auth_state INTEGER )"
			) ;
		// oldVersion 39 enters here. Step 40 rebuilds commentary, stream_detail and user,
		// discarding their rows, and then adds hall_preference with a plain CREATE.
		case 40:
			//评论表
			db.execSQL("DROP TABLE IF EXISTS commentary");
			db.execSQL("CREATE TABLE commentary ("
					+ "_id INTEGER PRIMARY KEY," 
					+ "comment_id TEXT," 
					+ "forward_id TEXT," 
					+ "from_user_id TEXT," 
					+ "commentary TEXT," 
					+ "date_time NUMERIC," 
					+ "type TEXT," 
					+ "uid TEXT," 
					+ "fromUserCompany TEXT," 
					+ "fromUserDuty TEXT," 
					+ "reply_root_id TEXT," 
					+ "reply_parent_id TEXT," 
					+ "approve_num INTEGER," 
					+ "is_approve INTEGER," 
					+ "root_id TEXT)"
			) ;

			//话题详情
			db.execSQL("DROP TABLE IF EXISTS stream_detail");
			db.execSQL(StreamDetail.createTableSql);

			//用户表
			db.execSQL("DROP TABLE IF EXISTS user");
			db.execSQL("CREATE TABLE user ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "uid TEXT,"
					+ "email TEXT,"
					+ "mobile TEXT,"
					+ "signature TEXT,"
					+ "friend_num INTEGER,"
					+ "share_num INTEGER,"
					+ "qq TEXT,"
					+ "sex TEXT,"
					+ "birthday TEXT,"
					+ "approve_num INTEGER,"
					+ "send_resource_num INTEGER,"
					+ "answer_question_num INTEGER,"
					+ "resource_zan_num INTEGER,"
					+ "company TEXT,"
					+ "position TEXT,"
					+ "address TEXT,"
					+ "name TEXT,"
					+ "avatar_url TEXT,"
					+ "is_friend INTEGER DEFAULT 0,"
					+ "master_id TEXT ,"
					+ "user_type INTEGER DEFAULT 10 ,"
					+ "user_label TEXT, "
					+ "is_attention INTEGER DEFAULT 1 ,"
					+ "relation TEXT, "
					+ "common_friend_num INTEGER, "
					+ "company_vip INTEGER, "
					+ "mall_type INTEGER, "
					+ "company_id TEXT, "
					+ "company_icon TEXT, "
					+ "company_desc TEXT, "
					+ "auth_state INTEGER )"
			) ;

			//创建大厅设置表
			db.execSQL(
					"CREATE TABLE hall_preference ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "id TEXT,"
							+ "name TEXT )"
			);
		// oldVersion 40 enters here. onlinenews is rebuilt with the same column list that onCreate
		// uses, so its existing rows are lost.
		case 41:
			//推送消息新闻表
			db.execSQL("DROP TABLE IF EXISTS onlinenews");
			db.execSQL("CREATE TABLE onlinenews ("
					+ "table_id INTEGER PRIMARY KEY,"
					+ "id TEXT,"
					+ "title TEXT,"
					+ "iconPath TEXT,"
					+ "summary TEXT,"
					+ "catId TEXT,"
					+ "top INTEGER DEFAULT 0,"
					+ "newsOrder INTEGER,"
					+ "createTime LONG,"
					+ "isRead INTEGER DEFAULT 0,"
					+ "subject INTEGER DEFAULT 0 ,"
					+ "commentCount INTEGER DEFAULT 0,"
					+ "iconAdUrl TEXT,"
					+ "remark TEXT, "
					+ "openOut INTEGER )");
			// Ends the fall-through after the last step. newVersion is never read, so whatever
			// DB_VERSION is, the steps run no further than 41.
			break;
		// Reached when oldVersion plus one has no label, for example oldVersion 6 or lower. No
		// schema change is made, and the framework still records DB_VERSION as the new version.
		default:
			break;
		}
	}
	

}
