package com.valtedex.ppt2_specialsoilder.api;

import com.b.a.a.t;
import com.valtedex.ppt2_specialsoilder.R;

public class ApiClient {
    private static String baseUrl = "http://game-server.example/games/ppt_specialsoilder/";

    public static void loadCloseAds(ApiCallback callback) {
        try {

            t requestParams = new t();
            requestParams.a("", "");
            new com.b.a.a.a_2().a("http://game-server.example/wg_offerwall/GetCloseAdList.php", requestParams, new CloseAdResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }

    public static void loadMyInfo(String token, ApiCallback callback) {
        try {

            t requestParams = new t();
            requestParams.a("token", token);
            new com.b.a.a.a_2().b(baseUrl + "GetMyInfo.php", requestParams, new MyInfoResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }


    public static void login(String id, String pw, ApiCallback callback) {
        try {

            t requestParams = new t();
            requestParams.a("id", id);
            requestParams.a("pw", pw);
            new com.b.a.a.a_2().b(baseUrl + "Login.php", requestParams, new LoginResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }


    public static void join(String id, String pw, String dv, String fr, ApiCallback callback) {
        try {

            t requestParams = new t();
            requestParams.a("id", id);
            requestParams.a("pw", pw);
            requestParams.a("dv", dv);
            requestParams.a("fr", fr);
            new com.b.a.a.a_2().b(baseUrl + "Join.php", requestParams, new JoinResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }


    public static void loadBannerAd(ApiCallback callback) {
        try {

            t requestParams = new t();
            requestParams.a("", "");
            new com.b.a.a.a_2().a("http://game-server.example/wg_offerwall/GetBannerAd.php", requestParams, new BannerAdResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }

    public static void loadBonus(String token, ApiCallback callback) {
        try {

            t requestParams = new t();
            requestParams.a("token", token);
            new com.b.a.a.a_2().b(baseUrl + "Bonus.php", requestParams, new BonusResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }


    public static void spinRoulette(String token, String phone, ApiCallback callback) {
        try {

            t requestParams = new t();

            requestParams.a("token", token);
            requestParams.a("phone", phone);
            new com.b.a.a.a_2().b(baseUrl + "Roulette.php", requestParams, new RouletteResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }



}
