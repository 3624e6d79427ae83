/*
 * Holds one order line with nine fields: id, name, description, quantity, price, discount, image
 * url, status and sort order. The nine-argument constructor fills every field at once, while the
 * no-argument one leaves strings null and numbers 0 so the object can be filled through setters.
 */
package com.gallelio.slidingmenu.dao.entity;

public class OrderItem {
    private int id;

    private String name;

    private String description;

    private int quantity;

    /**
     * price and discount are ints; nothing here multiplies quantity by price or applies discount,
     * so any total is worked out by callers.
     */
    private int price;

    private int discount;

    private String imageUrl;

    private int status;

    private int sortOrder;

    public OrderItem() {

    }

    /**
     * Arguments map one to one onto the fields in declaration order, with no check on negative
     * quantity, price or discount.
     */
    public OrderItem(int id, String name, String description, int quantity, int price, int discount, String imageUrl, int status, int sortOrder) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.quantity = quantity;
        this.price = price;
        this.discount = discount;
        this.imageUrl = imageUrl;
        this.status = status;
        this.sortOrder = sortOrder;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getPrice() {
        return price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDiscount() {
        return discount;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStatus() {
        return status;
    }
}
