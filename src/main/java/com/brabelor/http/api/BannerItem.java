/*
 * Gson model of one banner entry with two thumbnail URLs and an integer seq.
 */
package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerItem implements Serializable {
    @SerializedName("ad_no")
    int mAdNo;

    @SerializedName("ad_type")
    int mAdType;

    @SerializedName("ad_url")
    String mAdUrl;

    @SerializedName("thumb_img")
    String mThumbImg;

    @SerializedName("thumb_on_img")
    String mThumbImgOn;

    @SerializedName("seq")
    int mSeq;

    public int getAdNo() {
        return mAdNo;
    }

    public int getAdType() {
        return mAdType;
    }

    public String getAdUrl() {
        return mAdUrl;
    }

    public int getSeq() {
        return mSeq;
    }

    public String getThumbImg() {
        return mThumbImg;
    }

    public String getThumbImgOn() {
        return mThumbImgOn;
    }

    /**
     * seq is the only field with a setter, so callers can renumber banners after parsing.
     */
    public void setSeq(int seq) {
        mSeq = seq;
    }
}
