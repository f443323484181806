/*
 * Sends every server request asynchronously: each method packs its arguments into RequestParams,
 * starts a call on a new AsyncHttpClient, and hands the reply to a response handler built around
 * the caller's ApiCallback. Results arrive later through that handler, not as return values. If
 * building or sending the request throws, the exception is printed and onError is called at once
 * with the string resource R.string.toast_normal_error, so a caller must be ready for onError both
 * during the call and afterwards.
 */
package com.valtedex.ppt2_specialsoilder.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.valtedex.ppt2_specialsoilder.R;

public class ApiClient {
    /**
     * Prefix for the account, bonus and roulette endpoints; the two ad lists use full addresses of
     * their own.
     */
    private static String baseUrl = "https://game-server.example/games/ppt_specialsoilder/";

    /**
     * Fetches the close-ad list with GET; CloseAdResponseHandler passes on only the "value" field,
     * and only for a reply whose code is 200.
     */
    public static void loadCloseAds(ApiCallback callback) {
        try {

            RequestParams requestParams = new RequestParams();
            requestParams.put("", "");
            new AsyncHttpClient().get("http://game-server.example/wg_offerwall/GetCloseAdList.php", requestParams, new CloseAdResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }

    /**
     * Posts the session token; MyInfoResponseHandler returns the raw response body as a String.
     */
    public static void loadMyInfo(String token, ApiCallback callback) {
        try {

            RequestParams requestParams = new RequestParams();
            requestParams.put("token", token);
            new AsyncHttpClient().post(baseUrl + "GetMyInfo.php", requestParams, new MyInfoResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }


    /**
     * Posts id and pw; the caller receives the unparsed body and has to read the outcome from it.
     */
    public static void login(String id, String pw, ApiCallback callback) {
        try {

            RequestParams requestParams = new RequestParams();
            requestParams.put("id", id);
            requestParams.put("pw", pw);
            new AsyncHttpClient().post(baseUrl + "Login.php", requestParams, new LoginResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }


    /**
     * Posts the four sign-up fields under the keys id, pw, dv and fr exactly as given; the raw
     * reply goes to onResult.
     */
    public static void join(String id, String pw, String dv, String fr, ApiCallback callback) {
        try {

            RequestParams requestParams = new RequestParams();
            requestParams.put("id", id);
            requestParams.put("pw", pw);
            requestParams.put("dv", dv);
            requestParams.put("fr", fr);
            new AsyncHttpClient().post(baseUrl + "Join.php", requestParams, new JoinResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }


    /**
     * Same flow as loadCloseAds against the banner-ad address, with BannerAdResponseHandler
     * extracting "value".
     */
    public static void loadBannerAd(ApiCallback callback) {
        try {

            RequestParams requestParams = new RequestParams();
            requestParams.put("", "");
            new AsyncHttpClient().get("http://game-server.example/wg_offerwall/GetBannerAd.php", requestParams, new BannerAdResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }

    public static void loadBonus(String token, ApiCallback callback) {
        try {

            RequestParams requestParams = new RequestParams();
            requestParams.put("token", token);
            new AsyncHttpClient().post(baseUrl + "Bonus.php", requestParams, new BonusResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }


    /**
     * Sends both token and phone; RouletteResponseHandler hands back the body without parsing it.
     */
    public static void spinRoulette(String token, String phone, ApiCallback callback) {
        try {

            RequestParams requestParams = new RequestParams();

            requestParams.put("token", token);
            requestParams.put("phone", phone);
            new AsyncHttpClient().post(baseUrl + "Roulette.php", requestParams, new RouletteResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }



}
