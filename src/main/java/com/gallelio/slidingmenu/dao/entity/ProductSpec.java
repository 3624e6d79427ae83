/*
 * Holds one product spec option as an id, a label and a sort order, filled by the three-argument
 * constructor or by setters.
 */
package com.gallelio.slidingmenu.dao.entity;

public class ProductSpec {
    private int id;

    private String label;

    private int sortOrder;

    public ProductSpec() {

    }

    /**
     * Stores the three arguments as given.
     */
    public ProductSpec(int id, String label, int sortOrder) {
        this.id = id;
        this.label = label;
        this.sortOrder = sortOrder;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
