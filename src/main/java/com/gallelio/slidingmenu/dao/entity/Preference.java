/*
 * Wraps a single string value with a getter and setter.
 */
package com.gallelio.slidingmenu.dao.entity;

public class Preference {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
