/*
 * Holds a transaction's long id, double amount and int quantity, set through the three-argument
 * constructor or through setters.
 */
package com.gallelio.slidingmenu.dao.entity;

public class Transaction {
    private long id;

    /**
     * Stored as the double passed in; nothing here rounds it.
     */
    private double amount;

    private int quantity;

    public Transaction() {

    }
    public Transaction(long id, double amount, int quantity) {
        super();
        this.id = id;
        this.amount = amount;
        this.quantity = quantity;
    }

    public long getId() {
        return id;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public int getQuantity() {
        return quantity;
    }
}
