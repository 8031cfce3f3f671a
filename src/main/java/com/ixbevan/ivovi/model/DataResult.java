package com.ixbevan.ivovi.model;

/**
 * One id/description entry of a lookup list.
 */
public class DataResult {

    private String id;
    private String description;

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
