/*
 * Hosts a full-screen WebView that loads an ad page built from intent extras, the title bar color
 * meta-data and fixed SDK parameters. Its WebChromeClient replaces JavaScript alerts, confirms and
 * geolocation requests with native non-cancelable dialogs. WebViewExtend keeps every navigation
 * inside the WebView and shows a progress dialog while a page loads. The dialog and progress
 * fields hold the latest of each, so onDestroy can dismiss them before the WebView is detached and
 * destroyed.
 */
package com.brabelor.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class AdsyncDetail extends Activity {
    private WebView mWebView;
    private LinearLayout mRootView;
    Utils utils;
    private ProgressDialog progress = null;
    Dialog dialog = null;
    /**
     * Scheme and start of the host; onCreate appends the rest of the host and the path.
     */
    private final String HOME_HOST = "https://partner.";

    public AdsyncDetail() {
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity when there is no current URL, when the URL contains
        // cpn_detail.php, or when there is no history. Otherwise it steps back one page inside the
        // WebView.
        if (mWebView.getUrl() == null || mWebView.getUrl().indexOf("cpn_detail.php") >= 0 || !mWebView.canGoBack()) {
            super.onBackPressed();
        } else {
            mWebView.goBack();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        LinearLayout.LayoutParams size = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        mRootView = new LinearLayout(this);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setBackgroundColor(Color.WHITE);
        mRootView.setLayoutParams(size);

        mWebView = new WebView(this);
        mRootView.addView(mWebView);
        setContentView(mRootView);

        // Utils receives the WebView so that onJsAlert can hand app commands to it.
        utils = new Utils(this, getPackageManager(), mWebView);

        String titleColor = "";
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            // Null meta-data throws a NullPointerException, which is caught and leaves titleColor
            // empty. A missing key makes getInt return 0, which formats as "000000".
            titleColor = String.format("%06X", 0xFFFFFF & info.metaData.getInt("title_bar_color"));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("Failed to load meta-data, NameNotFound: "+e.getMessage());
        } catch (NullPointerException e) {
            LogUtil.e("Failed to load meta-data, NullPointer: "+e.getMessage());
        }

        // ad_no defaults to 0 when its extra is absent. A missing string extra is concatenated as
        // the text null.
        String urlPost = HOME_HOST + "adplatform.example/partner/api_main.php?" +
                "partner_id=" +
                getIntent().getStringExtra("com.brabelor.partner_id") +
                "&cust_id=" +
                getIntent().getStringExtra("com.brabelor.cust_id") +
                "&market=" +
                getIntent().getStringExtra("com.brabelor.market") +
                "&sdk_ver=5.2.3&sdk_os=A&ad_no=" + getIntent().getIntExtra("com.brabelor.ad_no", 0) +
                "&title_bar_color=" + titleColor;

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setGeolocationEnabled(true);
        // Serves a cached copy whenever one exists, even an expired one, and uses the network only
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);

        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                AlertDialog.Builder b = new AlertDialog.Builder(mWebView.getContext());
                b.setTitle("알림").setMessage(origin + " 에서 위치 정보를 사용하려고 합니다. 허용할까요?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        }).setCancelable(false);
                // Overwrites any earlier dialog reference, so onDestroy dismisses only the latest
                // dialog.
                dialog = b.create();
                dialog.show();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message,
                                     final JsResult result) {
                // Messages that utils recognises as app commands run doAlert and are confirmed at
                // once, with no dialog shown.
                if (utils.isAppCommand(message)) {
                    utils.doAlert();
                    result.confirm();
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                    // Returning true means the app must settle the JsResult, and the page's script
                    // waits until it does. Making the dialog non-cancelable leaves OK, which
                    // confirms, as the only exit.
                    b.setTitle("알림").setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false);
                    dialog = b.create();
                    dialog.show();
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                // OK confirms and Cancel cancels, so the script gets true or false. As with
                // alerts, back cannot dismiss the dialog without an answer.
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                b.setTitle("알림").setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false);
                dialog = b.create();
                dialog.show();
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewExtend());
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.loadUrl(urlPost);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialogs do not outlive the activity's window.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }


        if (mWebView != null) {
            // The WebView is taken out of the layout before destroy, since it should not be
            // destroyed while still attached.
            mRootView.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Ties the progress dialog to page loads and keeps every link inside this WebView.
     */
    private class WebViewExtend extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (view != null) {
                // A new dialog is made only when none exists or the previous one is no longer
                // showing. This way, redirects during one load do not stack dialogs.
                if (progress == null) {
                    progress = ProgressDialog.show(view.getContext(),
                            "로딩 중", "잠시만 기다려주세요.");
                }else{
                    if(!progress.isShowing()){
                        progress = ProgressDialog.show(view.getContext(),
                                "로딩 중", "잠시만 기다려주세요.");
                    }
                }
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // An error may leave onPageFinished as the only other dismissal, so the spinner is
            // closed here as well.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation, including links to other hosts, loads in this same WebView and is
            // never handed to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
