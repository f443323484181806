/*
 * Gson model of one entry in an ad list response. Gson fills the package-private fields by their
 * JSON keys, and Serializable lets a whole item be written with Java serialization. Every method
 * is a plain getter except getFrontPoint, which reformats its value.
 */
package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;

public class AdItem implements Serializable {
    @SerializedName("ad_no")
    int mAdNo;

    @SerializedName("ad_type")
    String mAdType;

    @SerializedName("action_type")
    String mAdActionType;

    @SerializedName("ad_subject")
    String mAdSubject;

    /**
     * Kept as a String from JSON and parsed only when getFrontPoint formats it.
     */
    @SerializedName("front_point")
    String mFrontPoint;

    @SerializedName("ad_url")
    String mAdUrl;

    @SerializedName("ad_url_sub")
    String mAdUrlSub;

    @SerializedName("ad_action")
    String mAdAction;

    @SerializedName("age_limit")
    int mAgeLimit;

    @SerializedName("age_limit_max")
    String mAgeLimitMax;

    @SerializedName("gender")
    String mGender;

    @SerializedName("reward_flag")
    String mRewardFlag;

    @SerializedName("alert_msg")
    String mAlertMsg;

    @SerializedName("detail_url")
    String mDetailUrl;

    @SerializedName("click_code")
    int mClickCode;

    @SerializedName("thumb_img")
    String mThumbImg;

    @SerializedName("color")
    String mColor;

    public String getAdAction() {
        return mAdAction;
    }

    public String getAdActionType() {
        return mAdActionType;
    }

    public int getAdNo() {
        return mAdNo;
    }

    public String getAdSubject() {
        return mAdSubject;
    }

    public String getAdType() {
        return mAdType;
    }

    public String getAdUrl() {
        return mAdUrl;
    }

    public String getAdUrlSub() {
        return mAdUrlSub;
    }

    public int getAgeLimit() {
        return mAgeLimit;
    }

    public String getAgeLimitMax() {
        return mAgeLimitMax;
    }

    public String getAlertMsg() {
        return mAlertMsg;
    }

    public int getClickCode() {
        return mClickCode;
    }

    public String getColor() {
        return mColor;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public String getFrontPoint() {
        // The pattern groups digits by three using the default locale's separator, so "1234567"
        // gives "1,234,567" in an English locale. Integer.valueOf throws NumberFormatException for
        // null, empty or non-integer text and for values beyond the int range.
        DecimalFormat df = new DecimalFormat("#,###,###");
        return df.format(Integer.valueOf(mFrontPoint));
    }

    public String getGender() {
        return mGender;
    }

    public String getRewardFlag() {
        return mRewardFlag;
    }

    public String getThumbImg() {
        return mThumbImg;
    }
}
