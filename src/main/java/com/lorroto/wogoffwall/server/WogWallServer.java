/*
 * Client for a remote offer-wall HTTP API with two calls: fetching the ad list and reporting a
 * completed install. Both calls post form parameters asynchronously through AsyncHttpClient and
 * return results only through the mWogWallListener passed in. A successful HTTP reply is parsed as
 * JSON with code, msg and value fields. A code of 200 sends value to onSuccess, any other code
 * sends value to onFailed, and parse errors or HTTP failures send a message string to onFailed.
 * The single instance is created lazily and holds no per-request state.
 */
package com.lorroto.wogoffwall.server;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class WogWallServer {

    /**
     * Base address; each endpoint's script name is appended to it to form the request URL.
     */
    private static String DEFAULT_URL = "https://adserver.example/offerwall/";

    private static WogWallServer instance;

    private static final String TAG = "WogWallServer";

    private WogWallServer() {

    }

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static WogWallServer getInstance() {
        if(instance == null) {
            instance =  new WogWallServer();
        }
        return instance;
    }

    /**
     * Reports an installed offer to the server. A null did or gid is sent as "none", and the other
     * ids are sent as given.
     */
    public void complete(String did, String gid, String aid, String uid, String adn, String pkn , final mWogWallListener listener) {
        try {
            if(did == null) {
                did = "none";
            }

            if(gid == null) {
                gid = "none";
            }

            RequestParams requestParams = new RequestParams();
            requestParams.put("did", did);
            requestParams.put("gid", gid);
            requestParams.put("aid", aid);
            requestParams.put("adn", adn);
            requestParams.put("pkn", pkn);
            requestParams.put("uid", uid);

            // The handler runs after this method has returned, so callers learn the outcome only
            // through listener.
            new AsyncHttpClient().post(DEFAULT_URL + "InstallComplete.php", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Decodes the body with the platform default charset.
                    String responseString = new String(responseBody, 0, responseBody.length);

                    try {

                        Log.e(TAG, "" + responseString);

                        JSONObject jObject = new JSONObject(responseString);
                        // getInt and getString throw if a key is missing, and that exception is
                        // caught below and reaches onFailed with its message.
                        int code = jObject.getInt("code");
                        String msg = jObject.getString("msg");
                        String value = jObject.getString("value");

                        // Only code 200 counts as success; e.g.
                        // {"code":500,"msg":"x","value":"dup"} calls onFailed("dup").
                        if(code == 200) {
                            listener.onSuccess(value);
                        } else {
                            listener.onFailed(value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFailed(e.getMessage());
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // With no body the listener gets only the error message. Otherwise the body
                    // text and error message are joined with no separator, e.g. "Bad Gateway" and
                    // "timeout" give "Bad Gatewaytimeout".
                    if(responseBody == null || responseBody.length == 0) {
                        Log.e(TAG, "byte is null");
                        listener.onFailed(error.getMessage());
                    } else {
                        String responseString = new String(responseBody, 0, responseBody.length);
                        Log.e(TAG, "[Failure] : " + responseString + error.getMessage());
                        listener.onFailed(responseString + error.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Only failures thrown while building or starting the request reach this catch, and
            // the listener is not called on this path.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the ad list with both did and gid sent as "none".
     */
    public void getAdList(final mWogWallListener listener) {
        getAdList(null, null, listener);
    }

    /**
     * Handles the response the same way as complete. value is passed on as the raw JSON string, so
     * callers parse the list themselves.
     */
    public void getAdList(String did, String gid, final mWogWallListener listener) {
        try {
            if(did == null) {
                did = "none";
            }

            if(gid == null) {
                gid = "none";
            }

            RequestParams requestParams = new RequestParams();
            requestParams.put("did", did);
            requestParams.put("gid", gid);

            new AsyncHttpClient().post(DEFAULT_URL + "GetAdList.php", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseString = new String(responseBody, 0, responseBody.length);

                    try {
                        JSONObject jObject = new JSONObject(responseString);
                        int code = jObject.getInt("code");
                        String msg = jObject.getString("msg");
                        String value = jObject.getString("value");

                        if(code == 200) {
                            listener.onSuccess(value);
                        } else {
                            listener.onFailed(value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFailed(e.getMessage());
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Same as the failure path in complete, except that an empty body is not
                    // logged.
                    if(responseBody == null || responseBody.length == 0) {
                        listener.onFailed(error.getMessage());
                    } else {
                        String responseString = new String(responseBody, 0, responseBody.length);
                        Log.e(TAG, "[Failure] : " + responseString + error.getMessage());
                        listener.onFailed(responseString + error.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
