/*
 * Holds one product's code, title, image and detail urls, description, price, brand, stock, sales
 * and creation time. FeaturedProduct extends it and reuses these fields. Every accessor stores or
 * returns its field unchanged.
 */
package com.gallelio.slidingmenu.dao.entity;

/**
 * 一个产品
 * 
 */
public class Product {

	private String code;

    private String title;

    private String imageUrl;

    private String detailUrl;

    private String description;

    /**
     * price, stock and sales are ints starting at 0; nothing here changes stock when sales change.
     */
    private int price;

    private String brand;

    private int stock;

    private int sales;

    /**
     * A long that is 0 until setCreateTime runs; no unit is fixed here.
     */
    private long createTime;

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getBrand() {
		return brand;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getDescription() {
		return description;
	}

	public int getPrice() {
		return price;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}
}
