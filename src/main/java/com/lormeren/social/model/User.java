/*
 * A plain mutable holder with one getter and one setter per field; every field starts null, and
 * the setters store what they are given without any checks.
 */
package com.lormeren.social.model;

/**
 * The signed-in Facebook user: id, name and picture.
 */
public class User {

    private String id;
    private String name;
    private String pictureUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
