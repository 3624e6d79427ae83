/*
 * Plain mutable holder for one contact row: a label, a detail string, a count, an icon URL and an
 * action string, each read and written through its own getter and setter with no validation.
 */
package com.gallelio.slidingmenu.ui.vo;

public class ContactEntry {

    
    private String    label;

    private String    detail;
    
    /**
     * Reads 0 until setCount is called; any int, negative included, is stored as given.
     */
    private int       count;
   
    private String    iconUrl;
    
    private String    action;

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

}
