/*
 * Drives the AdsyncDetail activity under Robolectric with partner, customer and ad-number extras.
 * It checks the URL its WebView loads, how the back key walks the page history, and how the chrome
 * client handles JavaScript alerts, confirms and location prompts. JsResult has no public
 * constructor, so a helper builds one around a receiver that does nothing, and the tests read the
 * confirm or cancel outcome through its hidden getResult method. After each dialog button click
 * the main looper is settled, and only then is the outcome checked.
 */
package com.brabelor.lib;

import static com.valtedex.ppt2_specialsoilder.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class AdsyncDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs create, start and resume through setup() with the three extras. Each call gives a new
     * instance, so finishing can be checked separately for each one.
     */
    private AdsyncDetail open() {
        Intent intent = new Intent(app, AdsyncDetail.class).putExtra("com.brabelor.partner_id", "p1")
                .putExtra("com.brabelor.cust_id", "c1").putExtra("com.brabelor.ad_no", 101);
        return Robolectric.buildActivity(AdsyncDetail.class, intent).setup().get();
    }

    private static JsResult jsResult() throws Exception {
        // The nested ResultReceiver interface is loaded by name and backed by a dynamic proxy
        // whose every method returns null. confirm() and cancel() then only record their state in
        // the JsResult.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object proxy = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        return ReflectionHelpers.callConstructor(JsResult.class, ClassParameter.from(receiver, proxy));
    }

    private static boolean confirmed(JsResult result) {
        // This is true after confirm() and false after cancel().
        return ReflectionHelpers.callInstanceMethod(result, "getResult");
    }

    @Test
    public void loadsThePartnerUrlAndBackGoesBackInThePageThenLeaves() {
        AdsyncDetail detail = open();
        WebView web = ReflectionHelpers.getField(detail, "mWebView");
        // The market parameter comes out as the literal text null because no market extra is
        // passed. The sdk version, OS letter and title bar colour are the values the activity adds
        // itself.
        String main = "https://partner.adplatform.example/partner/api_main.php?partner_id=p1&cust_id=c1&market=null"
                + "&sdk_ver=5.2.3&sdk_os=A&ad_no=101&title_bar_color=3366CC";
        assertEquals(main, shadowOf(web).getLastLoadedUrl());
        // A load error on the main page is delivered first, and the back steps that follow must
        // still behave as asserted.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", main);
        shadowOf(web).pushEntryToHistory(main);
        shadowOf(web).pushEntryToHistory("https://partner.adplatform.example/partner/list.php");
        // With two history entries, the first back goes back inside the page and keeps the
        // activity open. The second back, with only the main page left, finishes the activity.
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        AdsyncDetail second = open();
        WebView page = ReflectionHelpers.getField(second, "mWebView");
        shadowOf(page).pushEntryToHistory(main);
        // On a coupon detail page, back finishes the activity at once, even though earlier history
        // exists.
        shadowOf(page).pushEntryToHistory("https://partner.adplatform.example/partner/cpn_detail.php?ad_no=101");
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void alertsRunAppCommandsOrShowDialogsAndConfirmAndLocationAsk() throws Exception {
        AdsyncDetail detail = open();
        WebView web = ReflectionHelpers.getField(detail, "mWebView");
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        JsResult command = jsResult();
        // An adsync:url: alert opens the rest of the message as a view intent and confirms the
        // result without showing a dialog.
        chrome.onJsAlert(web, "u", "adsync:url:http://x.example/y", command);
        assertTrue(confirmed(command));
        assertEquals("http://x.example/y", shadowOf(app).getNextStartedActivity().getDataString());
        // For adsync:run: with a package that is not installed, the activity opens the store
        // details URI for that package instead.
        chrome.onJsAlert(web, "u", "adsync:run:com.not.installed", jsResult());
        assertEquals("market://details?id=com.not.installed", shadowOf(app).getNextStartedActivity().getDataString());

        JsResult alert = jsResult();
        // An unrecognised adsync command is shown as a plain alert dialog. Its result is confirmed
        // only when the positive button is clicked.
        chrome.onJsAlert(web, "u", "adsync:unknown", alert);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("adsync:unknown", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        assertTrue(confirmed(alert));

        JsResult ask = jsResult();
        // Clicking the negative button of the confirm dialog cancels the result, so getResult
        // reads false.
        chrome.onJsConfirm(web, "u", "계속할까요?", ask);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(0);
        assertFalse(confirmed(ask));

        Boolean[] allowed = new Boolean[1];
        // The callback is not invoked until the dialog is answered. The one-element array lets the
        // lambda record the answer, and null means no answer yet.
        chrome.onGeolocationPermissionsShowPrompt("https://ads.example", (origin, allow, retain) -> allowed[0] = allow);
        assertNull(allowed[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(0);
        assertFalse(allowed[0]);

        // An adsync:close alert finishes the activity.
        chrome.onJsAlert(web, "u", "adsync:close", jsResult());
        assertTrue(detail.isFinishing());
    }
}
