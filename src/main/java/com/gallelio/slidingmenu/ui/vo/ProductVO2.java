package com.gallelio.slidingmenu.ui.vo;

/**
 * A product. The quote list (PriceDetailActivity) reuses the fields: material holds the quoter's
 * nickname, origin the time, description the record count, brand the quote id, color the user id,
 * model the option flags and category the description.
 */
public class ProductVO2 {
	private String material;
	private double price;
	private String origin;
	private String description;
	private String brand;
	private String color;
	private String model;
	private String category;

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
