/*
 * Holds a count together with the name, code and order it belongs to; every field is set and read
 * through plain accessors.
 */
package com.gallelio.slidingmenu.dao.entity;

public class CountInfo {
    private int count;

    private String name;

    /**
     * order is a plain int that starts at 0; nothing in this class sorts by it.
     */
    private int order;

    private String code;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
