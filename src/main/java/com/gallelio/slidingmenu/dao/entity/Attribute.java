/*
 * Plain holder for one attribute entry: a name, code and label string plus count, position and
 * level integers, each read and written through its own getter and setter with no checks or
 * conversion.
 */
package com.gallelio.slidingmenu.dao.entity;

public class Attribute {
    private String name;

    /**
     * With only the default constructor, strings start null and integers start 0 until a setter
     * runs.
     */
    private int count;

    private String code;

    private String label;

    private int position;

    private int level;

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }
}
