/*
 * Describes one exhibition with its text details, start and end dates as strings, capacity and
 * ticket counts, a status code, an ExhibitionType and a category. It can also hold a list of
 * nested Exhibition objects, so entries can form a two-level listing. The full constructor fills
 * the twelve basic fields, while type, category and the nested list are set only through their
 * setters.
 */
package com.gallelio.slidingmenu.dao.entity;

import com.gallelio.slidingmenu.common.BonConstants;

import java.util.List;

/**
 * 一个展览
 * 
 */
public class Exhibition {

	private String title;

	private String subtitle;

	private String city;

	private String venue;

	/**
	 * Dates are kept as strings exactly as passed in; nothing here parses or compares them.
	 */
	private String startDate;

	private String endDate;

	private int capacity;

	private int ticketCount;
	
	private int sortOrder;

	private String imageUrl;

	private int status;

	private String description;
	
	/**
	 * 活动类型
	 */
	private BonConstants.ExhibitionType exhibitionType;
	
	/**
	 * 分类
	 */
	private String category;
	
	/**
	 * 二级内容
	 */
	private List<Exhibition> items;
	
	/**
	 * Leaves every string, the enum and items null and the integers 0, for callers that fill the
	 * object through setters.
	 */
	public Exhibition() {

	}
	
	/**
	 * The remains argument is stored in ticketCount; exhibitionType, category and items are not
	 * parameters and stay null.
	 */
	public Exhibition(String title, String subtitle, String city, String venue,
			String startDate, String endDate, int capacity, int remains,
			int sortOrder, String imageUrl, int status, String description) {
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.city = city;
		this.venue = venue;
		this.startDate = startDate;
		this.endDate = endDate;
		this.capacity = capacity;
		this.ticketCount = remains;
		this.sortOrder = sortOrder;
		this.imageUrl = imageUrl;
		this.status = status;
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setStatus(int status) {
		this.status = status;
	}

    public void setExhibitionType(BonConstants.ExhibitionType exhibitionType) {
        this.exhibitionType = exhibitionType;
    }

    public void setCategory(String category) {
        this.category = category;
    }

	/**
	 * Stores the list reference as given, without copying, so later changes to that list show
	 * through getItems.
	 */
	public void setItems(List<Exhibition> items) {
		this.items = items;
	}

	public BonConstants.ExhibitionType getExhibitionType() {
		return exhibitionType;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setTicketCount(int ticketCount) {
		this.ticketCount = ticketCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public String getCity() {
		return city;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getVenue() {
		return venue;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getEndDate() {
		return endDate;
	}

	public int getCapacity() {
		return capacity;
	}

	public int getTicketCount() {
		return ticketCount;
	}

	public List<Exhibition> getItems() {
		return items;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
