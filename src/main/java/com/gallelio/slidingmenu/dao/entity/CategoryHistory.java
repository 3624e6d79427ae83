/*
 * Defines the SQL for the categoryHistory table and a matching row holder with name, remark,
 * createTime and typeId fields.
 */
package com.gallelio.slidingmenu.dao.entity;

/**
 * @title: 分类历史表
 * 
 */
public class CategoryHistory {

	public static String tableName = "categoryHistory";
	/**
	 * All three SQL strings are concatenated once when the class initializes, so they use the
	 * table name as it stood at that moment.
	 */
	public static final String dropSql = "DROP TABLE IF EXISTS " + tableName;
	public static final String deleteSql = "DELETE FROM " + tableName;

	/**
	 * Columns are an auto-incrementing integer id, then name, createTime and remark as TEXT and
	 * typeId as INTEGER; createTime is text here just as the field is a String.
	 */
	public static String createSql = "CREATE TABLE " + tableName
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "name" + " TEXT ,"
			+ "createTime" + " TEXT," 
			+ "remark" + " TEXT ,"
			+ "typeId" + "  INTEGER)";
	
    private String name;

    private String remark;
    private String createTime;
    private int typeId;

	public String getName() {
		return name;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getRemark() {
		return remark;
	}
}
