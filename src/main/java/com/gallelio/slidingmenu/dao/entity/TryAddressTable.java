/*
 * Holds only the SQL for the try_address table: create, drop and delete statements, with no row
 * fields.
 */
package com.gallelio.slidingmenu.dao.entity;

/**
 * @title: 收货地址表
 * 
 */
public class TryAddressTable {

	public static String tableName = "try_address";
	public static final String dropSql = "DROP TABLE IF EXISTS " + tableName;
	public static final String deleteSql = "DELETE FROM " + tableName;

	/**
	 * Columns are an auto-incrementing _id, then user_name, phone, the province, city and district
	 * names and address as TEXT, and user_id, postcode and the three region ids as INTEGER.
	 */
	public static String createSql = "CREATE TABLE " + tableName
			+ " (_id INTEGER PRIMARY KEY autoincrement,"
			+ "user_name" + " TEXT ,"
			+ "user_id" + " INTEGER," 
			+ "phone" + " TEXT ,"
			+ "province_name" + " TEXT,"
			+ "city_name" + " TEXT,"
			+ "district_name" + " TEXT,"
			+ "address" + " TEXT,"
			+ "postcode" + " INTEGER ,"
			+ "province_id" + " INTEGER ,"
			+ "city_id" + " INTEGER ,"
			+ "district_id" + " INTEGER )";
}
