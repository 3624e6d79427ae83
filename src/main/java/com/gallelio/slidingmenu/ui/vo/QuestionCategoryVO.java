package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;

/**
 * A question category. Serializable because it travels in Intents, alone and in lists.
 */
public class QuestionCategoryVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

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
}
