/*
 * Defines the mall_category table SQL, with create, drop and delete statements. It also provides a
 * row holder for a category with a table id, a name, a type, a parent id and a flag, all set and
 * read through plain accessors.
 */
package com.gallelio.slidingmenu.dao.entity;

/**
 * @title: 特产分类
 */
public class MallCategory {
	public static String tableName = "mall_category";
	
	/**
	 * table_id is the auto-incrementing primary key, so the separate _id column is an ordinary
	 * INTEGER with no uniqueness rule of its own.
	 */
	public static String createSql = "CREATE TABLE " + tableName + " (table_id INTEGER PRIMARY KEY autoincrement, " + "_id" + " INTEGER , "
			+ "name" + " TEXT , " + "type" + " INTEGER, " + "parent_id" + " INTEGER, " + "flag" + " INTEGER )";

	public static final String dropSql = "DROP TABLE IF EXISTS " + tableName;

	public static final String deleteSql = "DELETE FROM " + tableName;

	private int tableId;

	private String name;

	private int type;

	private int parentId;

	private int flag;

	public MallCategory() {

	}

	/**
	 * Assigns all five fields from the arguments in the order given, with no checks on any value.
	 */
	public MallCategory(
			int tableId, String name, int type,
			int parentId, int flag) {
		super();
		this.tableId = tableId;
		this.name = name;
		this.type = type;
		this.parentId = parentId;
		this.flag = flag;
	}

	public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
}
