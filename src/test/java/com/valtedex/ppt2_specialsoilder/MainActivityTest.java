/*
 * Tests MainActivity against the TestSupport server after loggedIn. It covers the points shown on
 * create, the roulette spin, the rating prompt and its one-time bonus, the banner and invite
 * intents, the back-key close dialog and exit, and how the application forwards memory warnings to
 * Glide's memory cache. open records the user id and sets the bonus preference, which decides
 * whether the rating prompt appears. It then waits until both the points text and the ad link have
 * loaded. ExitTrap replaces exitApp so the exit button can be tested without ending the process.
 */
package com.valtedex.ppt2_specialsoilder;

import static com.valtedex.ppt2_specialsoilder.TestSupport.idleUntil;
import static com.valtedex.ppt2_specialsoilder.TestSupport.loggedIn;
import static com.valtedex.ppt2_specialsoilder.TestSupport.server;
import static com.valtedex.ppt2_specialsoilder.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.valtedex.ppt2_specialsoilder.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private String id;

    /**
     * Passing true for bonusTaken skips the rating prompt, and false makes it appear. Waiting on
     * both fields means the points request and the ad request have both answered.
     */
    private ActivityController<MainActivity> open(Class<? extends MainActivity> cls, boolean bonusTaken) throws Exception {
        id = loggedIn();
        new PrefsManager(app).putBoolean("bonus", bonusTaken);
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity> c = (ActivityController<MainActivity>) Robolectric.buildActivity(cls).setup();
        idleUntil(() -> c.get().pointText.getText().length() > 0 && c.get().adLink != null);
        return c;
    }

    private static String message(Dialog d) {
        // The message is read through the platform message id.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pointsLoadOnCreateAndAnUnknownTokenClosesTheScreen() throws Exception {
        MainActivity main = open(MainActivity.class, true).get();
        // The text shows the balance, then the cost: 20 points against a 20-point spin.
        assertEquals("20  /  20 p", main.pointText.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // An unknown token makes the points request fail, so the screen shows the generic error
        // toast and finishes.
        app.setPhone("no-such-token");
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(refused::isFinishing);
        assertEquals(app.getString(R.string.toast_normal_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rouletteSpinsOnceWithInputsBlockedThenNamesThePrize() throws Exception {
        MainActivity main = open(MainActivity.class, true).get();
        main.findViewById(R.id.r_start).performClick();
        // Spinning with an empty phone field only shows the phone-number dialog.
        assertEquals("휴대폰 번호를 입력해 주세요.", message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        main.phoneInput.setText("01012345678");
        main.findViewById(R.id.r_start).performClick();
        // The charge button turning unclickable marks the start of the spin. By then the 20 points
        // are already deducted, leaving 0, and the invite button and phone input are blocked as
        // well.
        idleUntil(() -> !main.chargeButton.isClickable());
        assertEquals("0  /  20 p", main.pointText.getText().toString());
        assertFalse(main.inviteButton.isClickable() || main.phoneInput.isClickable());
        // A second tap during the spin is ignored: after settling for 200 ms, the server still
        // holds exactly one prize.
        main.findViewById(R.id.r_start).performClick();
        settle(200);
        assertEquals(1, server().user(id).prizes.size());

        idleUntil(() -> main.chargeButton.isClickable() && ShadowDialog.getLatestDialog() != null);
        assertTrue(main.inviteButton.isClickable() && main.phoneInput.isClickable());
        // Each stored prize is text with the product name after the first colon.
        String prize = server().user(id).prizes.get(0).split(":")[1];
        assertTrue(message(ShadowDialog.getLatestDialog()).contains(prize + " 상품에 당첨"));
        int segment = Arrays.asList(StandInServer.PRODUCTS).indexOf(prize);
        // The wheel stops at 15 full turns, plus 45 degrees per segment, plus 22.5 to land
        // mid-segment. For example, segment 2 gives 5400 + 90 + 22.5 = 5512.5. A tolerance of 1
        // degree absorbs rounding.
        assertEquals(15 * 360 + segment * 45 + 22.5, main.findViewById(R.id.r_circle).getRotation(), 1);

        // With 0 points left, the next tap only shows the not-enough-points toast.
        main.findViewById(R.id.r_start).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("포인트가 부족합니다. 20p가 필요합니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingYesOpensTheStoreAndTheNextResumeTakesTheBonusOnce() throws Exception {
        ActivityController<MainActivity> c = open(MainActivity.class, false);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Yes sets the bonus flag at once and opens the store page built from msg_url and the
        // package name.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        assertTrue(new PrefsManager(app).getBoolean("bonus", false));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.msg_url) + app.getPackageName(), store.getData().toString());

        // The next resume credits the bonus, taking the balance from 20 to 25.
        c.pause().resume();
        idleUntil(() -> c.get().pointText.getText().toString().startsWith("25 "));
        // A further resume is told the bonus was already taken, so it is paid only once.
        c.pause().resume();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("이미 평점 보너스를 받았습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingNoOnlyCloses() throws Exception {
        MainActivity main = open(MainActivity.class, false).get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(0);
        assertFalse(prompt.isShowing());
        assertFalse(new PrefsManager(app).getBoolean("bonus", false));
        // No reload is armed, so the next resume sends no bonus request.
        assertFalse(main.reloadOnResume);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bannerOpensItsLinkOnlyWhereAPackageHandlesItAndInviteShares() throws Exception {
        MainActivity main = open(MainActivity.class, true).get();
        // When no activity resolves the banner link, the tap starts nothing.
        main.bottomAd.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Once a resolver exists, the tap targets that package explicitly.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(main.adLink)), browser);
        main.bottomAd.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(main.adLink, opened.getDataString());
        assertEquals("com.example.browser", opened.getPackage());

        main.inviteButton.performClick();
        // Invite wraps a send intent in a chooser. Its text is msg_txt, a space and the user id,
        // and it ends with the store URL.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.msg_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.msg_txt) + " " + id));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.msg_url) + app.getPackageName()));
    }

    /** Stops short of System.exit: records that the exit button reached exitApp. */
    public static class ExitTrap extends MainActivity {
        /**
         * Set in place of exiting, so the test can check it after clicking exit.
         */
        boolean exited;

        @Override
        public void exitApp() {
            exited = true;
        }
    }

    @Test
    public void backShowsTheCloseAdsWhoseRowsOpenLinksAndExitEnds() throws Exception {
        ExitTrap main = (ExitTrap) open(ExitTrap.class, true).get();
        main.onBackPressed();
        // Waits until the close dialog exists and its ad list has laid out both rows.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.c_ad_list)).getChildCount() == 2);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) d.findViewById(R.id.c_ad_list);
        assertEquals("추천 게임 2", ((TextView) list.getChildAt(1).findViewById(R.id.ca_name)).getText().toString());
        // Tapping a row's root view opens that ad's link.
        list.getChildAt(1).findViewById(R.id.ca_itemroot).performClick();
        assertEquals("http://game-server.example/ads/close2", shadowOf(app).getNextStartedActivity().getDataString());
        d.findViewById(R.id.c_ad_exit).performClick();
        assertTrue(main.exited);
    }

    /**
     * Reports a fixed size of 10, so the cache size stays above zero until the cache is cleared.
     * recycle does nothing.
     */
    static class Sized implements Resource<Object> {
        @Override
        public Object get() {
            return this;
        }

        @Override
        public int getSize() {
            return 10;
        }

        @Override
        public void recycle() {
        }
    }

    /**
     * Builds the disk cache key from the name's bytes, and each call returns a new key object.
     */
    static Key key(final String name) {
        return new Key() {
            @Override
            public void updateDiskCacheKey(MessageDigest digest) {
                digest.update(name.getBytes());
            }
        };
    }

    @Test
    public void memoryWarningsReachGlideWhichTheManifestModuleConfigures() {
        // Glide's private fields are read directly. An ARGB_8888 decode format shows that the
        // manifest module's options were applied.
        MemoryCache cache = ReflectionHelpers.getField(Glide.get(app), "memoryCache");
        assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(Glide.get(app), "decodeFormat"));
        cache.put(key("a"), new Sized());
        // onLowMemory empties the cache. After a refill, TRIM_MEMORY_COMPLETE empties it again.
        app.onLowMemory();
        assertEquals(0, cache.getCurrentSize());
        cache.put(key("b"), new Sized());
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertEquals(0, cache.getCurrentSize());
    }
}
