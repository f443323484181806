/*
 * Reduces the close-ad reply to its "value" string: the body is read as a JSON object with code,
 * msg and value keys, and only code 200 reaches onResult. Network failures and JSON errors both
 * become onError with R.string.toast_normal_error.
 */
package com.valtedex.ppt2_specialsoilder.api;

import cz.msebera.android.httpclient.Header;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valtedex.ppt2_specialsoilder.R;

import org.json.JSONObject;

final class CloseAdResponseHandler extends AsyncHttpResponseHandler {

    final ApiCallback callback;

    CloseAdResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
        // A null error body is logged as an empty string before the throwable's message.
        Log.e("Server", "[LOGIN Failure] : " + (responseBody != null ? new String(responseBody, 0,
                responseBody.length) : "") + error.getMessage());
        callback.onError(R.string.toast_normal_error);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          byte[] responseBody) {
        String temp = new String(responseBody, 0, responseBody.length);
        try {
            JSONObject object = new JSONObject(temp);
            int code = object.getInt("code");
            object.getString("msg");
            String value = object.getString("value");
            // Any other code leaves the callback uncalled.
            if (code == 200) {
                callback.onResult(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(R.string.toast_normal_error);
        }
    }

}
