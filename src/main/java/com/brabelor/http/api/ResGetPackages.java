/*
 * Response carrying a PACKAGES_NUM count and a DATA list of strings. Gson sets both independently,
 * so the count is never checked against the list size.
 */
package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResGetPackages extends BaseResult {
    @SerializedName("PACKAGES_NUM")
    private int mPackageNum;

    @SerializedName("DATA")
    private List<String> mData;

    public List<String> getData() {
        return mData;
    }

    public int getPackageNum() {
        return mPackageNum;
    }


}
