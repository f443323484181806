/*
 * Forwards the sign-up reply: on HTTP success the whole body is decoded into a String and given to
 * onResult without parsing, and on failure the body and error message are logged and onError
 * receives R.string.toast_normal_error.
 */
package com.valtedex.ppt2_specialsoilder.api;

import cz.msebera.android.httpclient.Header;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valtedex.ppt2_specialsoilder.R;

final class JoinResponseHandler extends AsyncHttpResponseHandler {

    final ApiCallback callback;

    JoinResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
        Log.e("Server", "[LOGIN Failure] : " + (responseBody != null ? new String(responseBody, 0,
                responseBody.length) : "") + error.getMessage());
        callback.onError(R.string.toast_normal_error);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          byte[] responseBody) {
        // Whether the sign-up was accepted is not checked here; the caller reads that from the
        // body.
        callback.onResult(new String(responseBody, 0, responseBody.length));
    }
}
