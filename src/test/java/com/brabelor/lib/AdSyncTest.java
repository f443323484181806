/*
 * Drives the ad-list SDK end to end under Robolectric against the test server from TestSupport.
 * The session check opens the list, the list and the fragment load their rows, and taps open the
 * detail page or a confirm dialog. Error replies, a changed advertising id and a lost network take
 * their failure paths. Each test starts from a logged-in user whose id becomes the session's user
 * id, with the start guard cleared.
 */
package com.brabelor.lib;

import static com.valtedex.ppt2_specialsoilder.TestSupport.idleUntil;
import static com.valtedex.ppt2_specialsoilder.TestSupport.loggedIn;
import static com.valtedex.ppt2_specialsoilder.TestSupport.server;
import static com.valtedex.ppt2_specialsoilder.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.CSyncApi;
import com.brabelor.http.HttpManager;
import com.brabelor.http.api.AdItem;
import com.google.gson.Gson;
import com.valtedex.ppt2_specialsoilder.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class AdSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String id;

    @Before
    public void logIn() throws Exception {
        id = loggedIn();
        // The static guard would otherwise still be true from an earlier test's successful open,
        // and showAdsyncList would then return without sending a request.
        BrabelorSession.setIsStartedAdList(false);
        // Makes sure an advertising id is stored before any test compares it with the id the list
        // receives.
        BrabelorSession.init(app);
        BrabelorSession.setUserId(id);
    }

    /** The intent BrabelorSession starts the list with. */
    private Intent listIntent() {
        // Runs the real session check with a fresh activity. The started intent is then read from
        // the application shadow, not from that activity.
        BrabelorSession.showAdsyncList(Robolectric.buildActivity(Activity.class).setup().get(), "포인트 충전소");
        // The check runs through enqueue, so the list intent appears only after the callback has
        // run.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * rows must match both the adapter's count and the number of laid-out child views. This way
     * the method returns only after the server reply is bound and every row is on screen, so
     * findViewHolderForAdapterPosition will not return null.
     */
    private ActivityController<AdSyncList> openList(Intent intent, int rows) {
        ActivityController<AdSyncList> c = Robolectric.buildActivity(AdSyncList.class, intent).setup();
        idleUntil(() -> c.get().mAdAdapter != null && c.get().mAdAdapter.getItemCount() == rows
                && c.get().mRvAdList.getChildCount() == rows);
        return c;
    }

    private static void tapRow(AdSyncList list, int position) {
        list.mRvAdList.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** An AdSyncFragment for the list intent's user, added to a new host. */
    private static AdSyncFragment addFragment(Intent intent, String adId, String custId, boolean test) {
        // Each fragment gets its own host. commitNow attaches the fragment synchronously, so its
        // lifecycle has started before the method returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The partner number, uid and publisher index come from the list intent, so the fragment
        // loads the same user the session check returned. The advertising id, customer id and test
        // flag are the parameters the callers vary.
        AdSyncFragment fragment = AdSyncFragment.newInstance(adId, intent.getStringExtra("com.brabelor.partner_no"),
                intent.getStringExtra("com.brabelor.uid_num"), intent.getStringExtra("com.brabelor.pub_idx"), "device", "충전소", custId, test);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void idleUntilLoaded(AdSyncFragment fragment) {
        // Five rows here as well: the header, two banners and two rows for ads or completed ads.
        idleUntil(() -> fragment.mAdAdapter != null && fragment.mAdAdapter.getItemCount() == 5
                && fragment.mRvAdList.getChildCount() == 5);
    }

    private Intent nextDetail() {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        // Consumes the started intent, so the next call sees only later starts.
        assertEquals(AdsyncDetail.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    @Test
    public void chargeDialogOpensEachWallAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settles first, then works through the dialog's buttons in turn. The first two buttons
        // are expected only to toast a message naming their wall and the user id.
        main.findViewById(com.valtedex.ppt2_specialsoilder.R.id.m_charge).performClick();
        settle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(com.valtedex.ppt2_specialsoilder.R.id.f_charge1).performClick();
        assertEquals("NASWall user=" + id, ShadowToast.getTextOfLatestToast());
        d.findViewById(com.valtedex.ppt2_specialsoilder.R.id.f_charge2).performClick();
        assertEquals("TnkSession 포인트 충전소 user=" + id, ShadowToast.getTextOfLatestToast());
        // Cleared so that anything already started cannot be taken for the list intent started by
        // the third button.
        shadowOf(app).clearNextStartedActivities();
        d.findViewById(com.valtedex.ppt2_specialsoilder.R.id.f_charge3).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(AdSyncList.class.getName(), list.getComponent().getClassName());
        // The list must receive the same advertising id that init stored in the default
        // preferences.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getString("pref_key_adver_id", null),
                list.getStringExtra("com.brabelor.advertising_id"));
        assertEquals(id, list.getStringExtra("com.brabelor.cust_id"));
        d.findViewById(com.valtedex.ppt2_specialsoilder.R.id.f_close).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void listShowsPointsBannersAndAdsAndAnAdTapOpensTheDetailPage() {
        Intent intent = listIntent();
        AdSyncList list = openList(intent, 5).get();
        assertEquals("포인트 충전소", ((TextView) list.findViewById(R.id.as2_sdk_title)).getText().toString());
        // Before any participation, the header shows 0 followed by the point name.
        assertEquals("0 포인트", ((TextView) list.mRvAdList.getChildAt(0).findViewById(R.id.as2_sdk_point)).getText().toString());
        // Position 3 is the first row after the header and two banners, an ad whose tap is
        // expected to open the detail page for ad 101 with the list's partner number.
        tapRow(list, 3);
        Intent detail = nextDetail();
        assertEquals(101, detail.getIntExtra("com.brabelor.ad_no", 0));
        assertEquals(intent.getStringExtra("com.brabelor.partner_no"), detail.getStringExtra("com.brabelor.partner_id"));
        assertEquals("3366CC", detail.getStringExtra("com.brabelor.title_color"));

        tapRow(list, 4);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second ad asks for confirmation first, so no activity may start until its OK button
        // is pressed.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("19세 이상만 참여할 수 있습니다. 계속할까요?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        assertEquals(102, nextDetail().getIntExtra("com.brabelor.ad_no", 0));
    }

    @Test
    public void aChangedAdvertisingIdEndsTheList() {
        // Only the advertising id extra is changed. The list finds it no longer matches the stored
        // id, shows a toast and finishes during its first setup.
        Intent intent = listIntent().putExtra("com.brabelor.advertising_id", "another-id");
        AdSyncList list = Robolectric.buildActivity(AdSyncList.class, intent).setup().get();
        assertEquals("속성변경으로 광고가 종료됩니다", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void closingChecksInstalledPackagesAndAParticipatedInstallIsCompleted() {
        Intent intent = listIntent();
        ActivityController<AdSyncList> c = openList(intent, 5);
        tapRow(c.get(), 3);
        nextDetail();
        PackageInfo candy = new PackageInfo();
        candy.packageName = "com.adsync.candy";
        shadowOf(app.getPackageManager()).installPackage(candy);
        // The returned string has one character per package in order, '1' for installed and '0'
        // for missing. Here only the middle package is installed, which gives "010".
        assertEquals("010", c.get().checkInstallPackage(Arrays.asList("a.b", "com.adsync.candy", "c.d")));
        // Closing the list after taking part is expected to report the install. Reopening the list
        // then shows 300 points in the header and the joined ad as the completed row at position
        // 4.
        c.get().findViewById(R.id.as2_sdk_close).performClick();
        idleUntil(() -> c.get().isFinishing());

        AdSyncList again = openList(intent, 5).get();
        assertEquals("300 포인트", ((TextView) again.mRvAdList.getChildAt(0).findViewById(R.id.as2_sdk_point)).getText().toString());
        assertEquals("완료", ((TextView) again.mRvAdList.getChildAt(4).findViewById(R.id.as2_sdk_front_point)).getText().toString());
        tapRow(again, 4);
        Intent detail = nextDetail();
        assertEquals(101, detail.getIntExtra("com.brabelor.ad_no", 0));
        assertTrue(detail.getStringExtra("com.brabelor.det_url").contains("cpn_detail.php?ad_no=101"));
    }

    @Test
    public void aRefusedCpiShowsTheErrorAndNoNetworkEndsTheList() {
        ActivityController<AdSyncList> c = openList(listIntent(), 5);
        // Gson fills only ad_no, so the server's refusal of ad 999 is the only thing under test.
        // The toast follows Utils.showErrorToast's format of code in brackets, then the message.
        c.get().setCpi(new Gson().fromJson("{\"ad_no\":999}", AdItem.class));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("[2001] 종료된 광고입니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no active network, reload is expected to show the no_network toast and finish the
        // list synchronously, without a request.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        c.get().reload();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void fragmentShowsTheListAndHandsTheCustomerToTheDetailPage() {
        Intent intent = listIntent();
        // The fragment receives its own customer id and a test flag of true, and both must reach
        // the detail intent unchanged.
        AdSyncFragment fragment = addFragment(intent, intent.getStringExtra("com.brabelor.advertising_id"), "cust-7", true);
        idleUntilLoaded(fragment);
        fragment.mRvAdList.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent detail = nextDetail();
        assertEquals("cust-7", detail.getStringExtra("com.brabelor.cust_id"));
        assertTrue(detail.getBooleanExtra("com.brabelor.test", false));
        assertEquals(intent.getStringExtra("com.brabelor.partner_no"), detail.getStringExtra("com.brabelor.partner_id"));
    }

    @Test
    public void aFragmentWithAChangedAdvertisingIdRemovesItselfAndDropsTheLateReply() {
        Intent intent = listIntent();
        // A dedicated client lets the test watch its dispatcher. The fragment must remove itself,
        // and once the last running call ends, the late reply must not have built an adapter.
        OkHttpClient client = new OkHttpClient();
        HttpManager.getInstance().setClient(client);
        AdSyncFragment fragment = addFragment(intent, "another-id", "c", false);
        idleUntil(() -> "속성변경으로 광고가 종료됩니다".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> !fragment.isAdded() && client.dispatcher().runningCallsCount() == 0);
        // Cleared right after the wait so later tests do not use this client.
        HttpManager.getInstance().setClient(null);
        assertNull(fragment.mAdAdapter);
    }

    @Test
    public void errorStatusesTakeTheFailurePaths() {
        Intent intent = listIntent();
        ActivityController<AdSyncList> c = openList(intent, 5);
        AdSyncFragment fragment = addFragment(intent, intent.getStringExtra("com.brabelor.advertising_id"), "c", false);
        idleUntilLoaded(fragment);
        AdItem item = new Gson().fromJson("{\"ad_no\":101}", AdItem.class);
        // A base URL with an unknown path makes every call return an error status. In that case
        // reload only shows err_network, while setCpi still opens the detail page for the item.
        HttpManager.getInstance().setServerUrl("https://api.adsync.example/none/");
        try {
            c.get().reload();
            idleUntil(() -> app.getString(R.string.err_network).equals(ShadowToast.getTextOfLatestToast()));
            c.get().setCpi(item);
            assertEquals(101, nextDetail().getIntExtra("com.brabelor.ad_no", 0));
            // Reset so the fragment's own err_network toast is awaited, not the list's earlier
            // one.
            ShadowToast.reset();
            fragment.reload();
            idleUntil(() -> app.getString(R.string.err_network).equals(ShadowToast.getTextOfLatestToast()));
            fragment.setCpi(item);
            assertEquals(101, nextDetail().getIntExtra("com.brabelor.ad_no", 0));
            c.get().findViewById(R.id.as2_sdk_close).performClick();
            idleUntil(() -> c.get().isFinishing());
            // After the list is closed with failing calls, a new fragment is expected to remove
            // itself.
            AdSyncFragment refused = addFragment(intent, intent.getStringExtra("com.brabelor.advertising_id"), "c", false);
            idleUntil(() -> !refused.isAdded());
        } finally {
            // Restores the production host so later tests in the process use the normal server
            // URL.
            HttpManager.getInstance().setServerUrl(CSyncApi.API_HOST);
        }
    }

    @Test
    public void aHostWithoutMetaDataStillShowsTheListAndTheFragment() {
        Intent intent = listIntent();
        // Removes the host app's manifest metadata. The list and the fragment must still load all
        // five rows without it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        openList(intent, 5);
        idleUntilLoaded(addFragment(intent, intent.getStringExtra("com.brabelor.advertising_id"), "c", false));
    }

    @Test
    public void bannerTapShowsTheOnImageAndOpensItsLinkUnlessVungle() {
        AdSyncList list = openList(listIntent(), 5).get();
        // Positions 1 and 2 are the banners. Each row waits for ThumbnailLoader to set a bitmap
        // before it is tapped, and each tap must show the pressed image.
        for (int position : new int[]{1, 2}) {
            View row = list.mRvAdList.findViewHolderForAdapterPosition(position).itemView;
            idleUntil(() -> ((android.widget.ImageView) row.findViewById(R.id.img_banner)).getDrawable()
                    instanceof android.graphics.drawable.BitmapDrawable);
            row.performClick();
            assertEquals(View.VISIBLE, row.findViewById(R.id.img_banner_on).getVisibility());
        }
        // Exactly one of the two banners opens a link. The second poll returning null shows that
        // the other banner started nothing.
        assertEquals("http://api.adsync.example/banner/201", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The test server must have a record for the logged-in user by the end of the test.
        assertTrue(server().user(id) != null);
    }
}
