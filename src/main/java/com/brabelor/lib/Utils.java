package com.brabelor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.brabelor.http.api.BaseResult;

/**
 * Carries out the app commands that the detail page sends as JS alerts:
 * {@code adsync:run:PACKAGE} starts an installed app (or opens its store page),
 * {@code adsync:url:URL} opens a link outside the page, {@code adsync:reload} reloads the page and
 * {@code adsync:close} closes it.
 */
public class Utils {
    private static final String PREFIX = "adsync:";

    private final Activity mActivity;
    private final PackageManager mPackageManager;
    private final WebView mWebView;
    /**
     * These hold the last parsed command for doAlert(). An unknown command still overwrites them,
     * and doAlert() then does nothing.
     */
    private String mCommand;
    private String mArgument;

    public Utils(Activity activity, PackageManager packageManager, WebView webView) {
        mActivity = activity;
        mPackageManager = packageManager;
        mWebView = webView;
    }

    /**
     * Recognises an alert that carries an app command and keeps it for {@link #doAlert()}.
     */
    public boolean isAppCommand(String message) {
        if (message == null || !message.startsWith(PREFIX)) {
            return false;
        }
        String body = message.substring(PREFIX.length());
        int colon = body.indexOf(':');
        mCommand = colon < 0 ? body : body.substring(0, colon);
        mArgument = colon < 0 ? "" : body.substring(colon + 1);
        return "run".equals(mCommand) || "url".equals(mCommand) || "reload".equals(mCommand)
                || "close".equals(mCommand);
    }

    public void doAlert() {
        if ("run".equals(mCommand)) {
            // This returns null when the package is not installed; the store page opens instead.
            Intent launch = mPackageManager.getLaunchIntentForPackage(mArgument);
            if (launch == null) {
                launch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mArgument));
            }
            mActivity.startActivity(launch);
        } else if ("url".equals(mCommand)) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mArgument)));
        } else if ("reload".equals(mCommand)) {
            mWebView.reload();
        } else if ("close".equals(mCommand)) {
            mActivity.finish();
        }
    }

    /**
     * The toast text has the form "[code] message".
     */
    public static void showErrorToast(Context context, BaseResult result) {
        Toast.makeText(context, "[" + result.getResultCode() + "] " + result.getResultMesg(),
                Toast.LENGTH_SHORT).show();
    }
}
