/*
 * Declares five form-encoded POST calls that Retrofit turns into requests against the base URL it
 * is built with. Each method's parameters become the named form fields, and each method returns an
 * unstarted Call whose reply body is parsed into the given result type. The caller must enqueue or
 * execute the Call itself.
 */
package com.brabelor.http.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The AdSync API calls.
 */
public interface AdSyncApiService {

    /**
     * BrabelorSession sends this check before the list opens. It passes the reply's uid and
     * publisher index to the list as its uid_num and pub_idx extras.
     */
    @FormUrlEncoded
    @POST("sdk/check.php")
    Call<ResGetCheck> getCheck(@Field("partner_id") String partnerId, @Field("cust_id") String custId,
                               @Field("device_id") String deviceId, @Field("adid") String adId);

    @FormUrlEncoded
    @POST("sdk/get_packages.php")
    Call<ResGetPackages> getPackages(@Field("uid_num") String uid, @Field("adid") String adId,
                                     @Field("target") String target);

    /**
     * packages_num is an int field here, while every other field in the interface is sent as a
     * String.
     */
    @FormUrlEncoded
    @POST("sdk/set_packages.php")
    Call<BaseResult> setPackages(@Field("packages_num") int packageNum, @Field("uid_num") String uid,
                                 @Field("adid") String adId, @Field("check") String check);

    @FormUrlEncoded
    @POST("sdk/ad_list.php")
    Call<ResAdList> getAdList(@Field("partner_id") String partnerId, @Field("uid_num") String uid,
                              @Field("pub_idx") String pubIdx);

    @FormUrlEncoded
    @POST("sdk/set_cpi.php")
    Call<BaseResult> setCpi(@Field("ad_no") String adNo, @Field("uid_num") String uid,
                            @Field("partner_id") String partnerId, @Field("device_id") String deviceId,
                            @Field("adid") String adId);
}
