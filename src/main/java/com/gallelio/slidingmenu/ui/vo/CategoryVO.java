package com.gallelio.slidingmenu.ui.vo;

/**
 * A news channel. typeId is its id and lock is 1 for a channel that cannot be added or removed;
 * getId is another name for getTypeId, getFixed and getType for getLock. position is the channel's
 * place in the user's list, set by setIndex.
 */
public class CategoryVO {
	private String typeId;
	private String name;
	private int lock;
	private int position;

	public CategoryVO(String typeId, String name, int lock, int position) {
		this.typeId = typeId;
		this.name = name;
		this.lock = lock;
		this.position = position;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getId() {
		return typeId;
	}

	public String getName() {
		return name;
	}

	public int getLock() {
		return lock;
	}

	public int getFixed() {
		return lock;
	}

	public int getType() {
		return lock;
	}

	public int getPosition() {
		return position;
	}

	public void setIndex(int index) {
		this.position = index;
	}
}
