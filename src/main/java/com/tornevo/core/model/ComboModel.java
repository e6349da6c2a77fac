package com.tornevo.core.model;

/**
 * A bundle of courses sold together at one price.
 */
public class ComboModel {

    private String id;
    private String name;
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
