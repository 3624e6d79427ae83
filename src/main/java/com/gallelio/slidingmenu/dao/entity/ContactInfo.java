/*
 * Plain holder for a contact's name, phone and email, all strings stored and returned as given
 * with no formatting or validation.
 */
package com.gallelio.slidingmenu.dao.entity;

public class ContactInfo {

    private String name;

    private String phone;

    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


}
