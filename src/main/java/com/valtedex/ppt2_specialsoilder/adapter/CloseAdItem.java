/*
 * Holds one close-ad entry's name, link and image URL. They are set once in the constructor and
 * read only through getters. There are no setters, so a change means building a new object.
 */
package com.valtedex.ppt2_specialsoilder.adapter;

/**
 * One close-ad entry: its name, link and image URL.
 */
public class CloseAdItem {
    private String name;
    private String link;
    private String imageUrl;

    public CloseAdItem(String name, String link, String imageUrl) {
        this.name = name;
        this.link = link;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
