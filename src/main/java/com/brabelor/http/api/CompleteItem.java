/*
 * Gson model of one entry in done_list, Serializable like the other list items.
 */
package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompleteItem implements Serializable {
    @SerializedName("ad_no")
    int mAdNo;

    @SerializedName("ad_subject")
    String mAdSubject;

    @SerializedName("detail_url")
    String mDetUrl;

    /**
     * Parsed as an int here, unlike AdItem where front_point stays a String, so a non-numeric
     * value fails during parsing.
     */
    @SerializedName("front_point")
    int mFrontPoint;

    @SerializedName("thumb_img")
    String mThumbImg;

    public int getAdNo() {
        return mAdNo;
    }

    public String getAdSubject() {
        return mAdSubject;
    }

    public String getDetUrl() {
        return mDetUrl;
    }

    public int getFrontPoint() {
        return mFrontPoint;
    }

    public String getThumbImg() {
        return mThumbImg;
    }
}
