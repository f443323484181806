/*
 * Exercises the offer wall against the TestSupport server. showAdView builds the launch intent,
 * and WogWallActivity lists ads whose action buttons send the user to the store. The package-added
 * broadcast stores the installed package as a pending install in shared preferences, and the
 * confirm button on a later screen credits the reward and clears that value. The file also covers
 * each device condition that stops showAdView from starting anything, and the success and failure
 * callbacks of the server client. A last test checks that a reused list row drops its old label
 * and click handler. Static fields of Build, UtilManager and WogWallServer are swapped by
 * reflection and then restored.
 */
package com.lorroto.wogoffwall;

import static com.valtedex.ppt2_specialsoilder.TestSupport.idleUntil;
import static com.valtedex.ppt2_specialsoilder.TestSupport.loggedIn;
import static com.valtedex.ppt2_specialsoilder.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorroto.wogoffwall.adapter.AdListAdapter;
import com.lorroto.wogoffwall.info.AdInfo;
import com.lorroto.wogoffwall.receiver.PackageInstallBroadcastReceiver;
import com.lorroto.wogoffwall.server.WogWallServer;
import com.lorroto.wogoffwall.server.mWogWallListener;
import com.lorroto.wogoffwall.setting.AdViewSetting;
import com.lorroto.wogoffwall.utils.SharedPreferencesManager;
import com.lorroto.wogoffwall.utils.UtilManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WogWallTest {
    private static final String PUZZLE = "com.wogapps.puzzle";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call starts from a fresh host activity. It returns the intent showAdView started, or
     * null when nothing was started, which the refusal checks rely on.
     */
    private Intent show() {
        WGWall.getInstance().showAdView(Robolectric.buildActivity(Activity.class).setup().get(),
                new AdViewSetting("제목", "안내"));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The package is registered with the shadow package manager before the broadcast is sent, so
     * receivers find it installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    /**
     * Returns the pending install's package name, or an empty string when there is none.
     */
    private String pending() {
        return new SharedPreferencesManager(app).get(WogWallActivity.SHARED_KEY, "");
    }

    /**
     * Waits until the list has an adapter and exactly the given number of children, then returns
     * the action button of one row. Waiting on the count also waits out the removal of a credited
     * ad.
     */
    private static Button action(WogWallActivity wall, int row, int rows) {
        RecyclerView list = (RecyclerView) wall.findViewById(R.id.m_list);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return (Button) list.getChildAt(row).findViewById(R.id.wg_i_action);
    }

    @Test
    public void installAndConfirmCreditsTheReward() throws Exception {
        String id = loggedIn();
        WGWall.getInstance().setUserId(id);
        Intent intent = show();
        // The app id comes from the manifest metadata, which the last refusal check confirms by
        // removing wog_app_id.
        assertEquals(id, intent.getStringExtra(WGWall.USER_ID));
        assertEquals("ppt2_specialsoilder", intent.getStringExtra(WGWall.APP_ID));
        WogWallActivity wall = Robolectric.buildActivity(WogWallActivity.class, intent).setup().get();
        Button first = action(wall, 0, 2);
        // 2P is the reward label of an ad that has not been started.
        assertEquals("2P", first.getText().toString());
        first.performClick();
        assertEquals("market://details?id=" + PUZZLE, shadowOf(app).getNextStartedActivity().getDataString());

        install(PUZZLE);
        // The broadcast's effect is awaited rather than read at once, because the pending value
        // appears asynchronously.
        idleUntil(() -> PUZZLE.equals(pending()));
        // While one install is pending, tapping a different ad only shows the in-progress toast
        // and starts no activity.
        action(wall, 1, 2).performClick();
        assertEquals("이미 진행 중인 이벤트가 있습니다. 이벤트 완료 후 진행이 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        WogWallActivity again = Robolectric.buildActivity(WogWallActivity.class, intent).setup().get();
        // A new screen shows the pending ad with the install-confirm label.
        Button confirm = action(again, 0, 2);
        assertEquals("설치확인", confirm.getText().toString());
        confirm.performClick();
        idleUntil(() -> pending().isEmpty());
        // After the confirm, the server balance reaches 22, which includes the 2-point reward of
        // this ad.
        assertEquals(22, server().points(id));
        // The credited ad leaves the list, so a single row remains.
        action(again, 0, 1);
    }

    @Test
    public void thePackageBroadcastsMarkAndClearThePendingInstall() {
        PackageInstallBroadcastReceiver receiver = new PackageInstallBroadcastReceiver();
        // ADDED stores the package. REMOVED for a different package leaves it in place, and
        // REMOVED for the same package clears it to an empty string.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:a.b")));
        assertEquals("a.b", pending());
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:c.d")));
        assertEquals("a.b", pending());
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:a.b")));
        assertEquals("", pending());
    }

    @Test
    public void showAdViewRefusesEmulatorsAndDevicesWithoutIdentity() throws Exception {
        // On the default test device, showAdView launches the wall.
        assertNotNull(show());

        String fingerprint = Build.FINGERPRINT;
        // A generic emulator fingerprint is refused. The real value is restored straight away so
        // each later check changes only one condition.
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk_phone/generic:15");
        assertNull(show());
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", fingerprint);

        // The presence of this folder on external storage also causes a refusal. mkdirs must
        // succeed, or the check would prove nothing.
        File bst = new File(Environment.getExternalStorageDirectory(), "windows/BstSharedFolder");
        assertTrue(bst.mkdirs());
        assertNull(show());
        assertTrue(bst.delete());

        // sQemuFiles lists the files scanned for driver names. Pointing it at a temp file with
        // this single driver line is enough to refuse, and the original array is put back
        // afterwards.
        File[] qemu = ReflectionHelpers.getStaticField(UtilManager.class, "sQemuFiles");
        File drivers = File.createTempFile("drivers", "");
        try (FileWriter w = new FileWriter(drivers)) {
            w.write("goldfish             /dev/ttyGF    254 0-3 serial\n");
        }
        ReflectionHelpers.setStaticField(UtilManager.class, "sQemuFiles", new File[]{drivers});
        assertNull(show());
        ReflectionHelpers.setStaticField(UtilManager.class, "sQemuFiles", qemu);

        // Having this package installed also causes a refusal.
        install("com.bluestacks.home");
        assertNull(show());
        shadowOf(app.getPackageManager()).removePackage("com.bluestacks.home");

        String serial = Build.SERIAL;
        // With an empty serial number, the device needs another identity. With no account the wall
        // is refused, and with an account of type com.google its name is passed as the GOOGLE_ID
        // extra.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "");
        assertNull(show());
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        assertEquals("me@example.com", show().getStringExtra(WGWall.GOOGLE_ID));
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);

        // Without the wog_app_id metadata the wall is refused. This comes last because the
        // metadata is not restored.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("wog_app_id");
        assertNull(show());
    }

    @Test
    public void getAdListHandsTheListToTheListenerAndFailedRequestsReportFailure() throws Exception {
        // server() starts the test server so the first getAdList call can reach it.
        server();
        // got[0] holds the success value and got[1] the failure text. They are array slots so the
        // anonymous listener can write to them.
        final Object[] got = new Object[2];
        mWogWallListener listener = new mWogWallListener() {
            @Override
            public void onSuccess(Object value) {
                got[0] = value;
            }

            @Override
            public void onFailed(Object value) {
                got[1] = "failed " + value;
            }
        };
        WGWall.getInstance().getAdList(listener);
        idleUntil(() -> got[0] != null);
        // On success the listener receives the ad list as a JSON array string, and its first ad is
        // the puzzle package.
        assertEquals(PUZZLE, new JSONArray((String) got[0]).getJSONObject(0).getString("ad_package"));

        String url = ReflectionHelpers.getStaticField(WogWallServer.class, "DEFAULT_URL");
        // Requests are pointed at a local port where they are expected to fail. DEFAULT_URL is
        // restored in finally, so later tests reach the server even if a wait times out.
        ReflectionHelpers.setStaticField(WogWallServer.class, "DEFAULT_URL", "http://127.0.0.1:9/");
        try {
            WogWallServer.getInstance().getAdList(listener);
            idleUntil(() -> got[1] != null);
            // got[1] is cleared between the two calls, so the second wait proves that complete
            // also reports failure.
            got[1] = null;
            WogWallServer.getInstance().complete("d", "g", "a", "u", "퍼즐", PUZZLE, listener);
            idleUntil(() -> got[1] != null);
        } finally {
            ReflectionHelpers.setStaticField(WogWallServer.class, "DEFAULT_URL", url);
        }
    }

    @Test
    public void aRowReboundToADownloadingAdKeepsNoOldRewardOrTap() {
        // One holder is bound twice: first to a waiting ad, then to a downloading ad.
        AdListAdapter adapter = new AdListAdapter(app, new ArrayList<>(Arrays.asList(
                new AdInfo("퍼즐", null, "market://details?id=a", "설치", "a", 2, AdInfo.STATE_WAIT),
                new AdInfo("러닝", null, "market://details?id=b", "설치", "b", 2, AdInfo.STATE_DOWNLOADING))));
        AdListAdapter.AdListViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        Button reward = (Button) holder.itemView.findViewById(R.id.wg_i_action);
        // After rebinding to the downloading ad, the button has empty text and no click listener.
        // Neither the earlier reward label nor its tap handler survives the rebind.
        assertEquals("", reward.getText().toString());
        assertFalse(reward.hasOnClickListeners());
    }
}
