package com.gallelio.slidingmenu.ui.vo;

/**
 * A city chosen for prices.
 */
public class AreaVO {
	private int id;
	private String name;
	/**
	 * True when the city is the one saved as the query city, false when it was just chosen.
	 */
	private boolean saved;

	public AreaVO() {
	}

	public AreaVO(int id, String name, boolean saved) {
		this.id = id;
		this.name = name;
		this.saved = saved;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name to show for the area, which is its name.
	 */
	public String getProvider() {
		return name;
	}
}
