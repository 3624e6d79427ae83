package com.gallelio.slidingmenu.dao.entity;

/**
 * 特惠
 * 
 */
public class FeaturedProduct extends Product {

	/**
	 * A recommended group: id, name, member count and IM group id. The icon and the description
	 * use Product's imageUrl and description.
	 */
	private String id;

	private String name;

	private int personNum;

	private long gid;

	public FeaturedProduct() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPersonNum() {
		return personNum;
	}

	public void setPersonNum(int personNum) {
		this.personNum = personNum;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}
}
