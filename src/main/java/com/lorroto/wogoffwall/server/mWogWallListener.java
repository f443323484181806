/*
 * Callback pair through which WogWallServer delivers each request's outcome.
 */
package com.lorroto.wogoffwall.server;

public interface mWogWallListener {
    public void onSuccess(Object value);
    public void onFailed(Object value);
}
