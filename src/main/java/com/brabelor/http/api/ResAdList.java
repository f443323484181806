/*
 * Response for the ad list: the BaseResult status plus a point name, a saving point count, a
 * cs_url string, and three item lists built from AdItem, BannerItem and CompleteItem.
 */
package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResAdList extends BaseResult implements Serializable {
    @SerializedName("point_name")
    String mPointName;

    @SerializedName("saving_point")
    int mSavePoint;

    @SerializedName("cs_url")
    String mCsUrl;

    /**
     * Gson leaves a list null when its key is absent, so callers must check before iterating. An
     * empty JSON array gives an empty list.
     */
    @SerializedName("ad_list")
    List<AdItem> mAdList;

    @SerializedName("banner_list")
    List<BannerItem> mBannerList;

    @SerializedName("done_list")
    List<CompleteItem> mCompleteList;

    public List<AdItem> getAdList() {
        return mAdList;
    }

    public List<BannerItem> getBannerList() {
        return mBannerList;
    }

    public List<CompleteItem> getCompleteList() {
        return mCompleteList;
    }

    public String getPointName() {
        return mPointName;
    }

    public int getSavePoint() {
        return mSavePoint;
    }

    public String getCsUrl() {
        return mCsUrl;
    }
}
