package com.tornevo.core.model;

/**
 * One current-affair "byte": a short news item.
 */
public class CurrentAffairBytesModel {

    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
