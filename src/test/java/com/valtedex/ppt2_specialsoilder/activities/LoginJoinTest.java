/*
 * Drives the login and join screens under Robolectric against the local test server, checking what
 * users see in toasts and which activity starts next. Each test builds a fresh IntroActivity or
 * JoinActivity, types into its fields, clicks, then idles the main looper until a toast shows or
 * the activity finishes, because replies arrive asynchronously. Users are made through
 * TestSupport.loggedIn, which joins, logs in and saves credentials, so the tests that need a
 * stored login start from it and then strip away what they must not keep.
 */
package com.valtedex.ppt2_specialsoilder.activities;

import static com.valtedex.ppt2_specialsoilder.TestSupport.idleUntil;
import static com.valtedex.ppt2_specialsoilder.TestSupport.loggedIn;
import static com.valtedex.ppt2_specialsoilder.TestSupport.newId;
import static com.valtedex.ppt2_specialsoilder.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.valtedex.ppt2_specialsoilder.MainActivity;
import com.valtedex.ppt2_specialsoilder.MyApplication;
import com.valtedex.ppt2_specialsoilder.R;
import com.valtedex.ppt2_specialsoilder.api.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginJoinTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Takes the next intent the app started off Robolectric's queue, so each call consumes one;
     * null means nothing was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheLoginScreenAndWaitsWithoutCredentials() throws Exception {
        // Resolving the launcher intent through the package manager checks the manifest itself,
        // not just that IntroActivity can be built.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(IntroActivity.class.getName(), info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Gives the screen 300 ms to act on its own, so the null check below shows that no
        // MainActivity was started without saved credentials.
        com.valtedex.ppt2_specialsoilder.TestSupport.settle(300);
        assertEquals("", ((EditText) activity.findViewById(R.id.login_id)).getText().toString());
        assertNull(nextStarted());
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        String id = loggedIn();
        // loggedIn already set the phone value, so clearing it lets the non-null check at the end
        // prove that the automatic login set it again.
        app.setPhone(null);
        Activity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(id, ((EditText) activity.findViewById(R.id.login_id)).getText().toString());
        idleUntil(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(app.getPhone());
    }

    @Test
    public void loginKeepsTheTokenOrShowsTheRefusal() throws Exception {
        String id = loggedIn();
        // Wipes the stored id and password that loggedIn saved, so the screen waits for typed
        // input instead of logging in by itself; the test relies on them being in this preferences
        // file.
        app.getSharedPreferences("com.valtedex.voicestock.pref", 0).edit().clear().commit();
        app.setPhone(null);
        Activity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        type(activity, R.id.login_id, id);
        type(activity, R.id.login_pw, "wrong");
        activity.findViewById(R.id.login_btn).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The wrong password must come back as this refusal text, and the screen must stay open
        // for another try.
        assertEquals("아이디 또는 비밀번호가 맞지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(activity, R.id.login_pw, "pass1");
        activity.findViewById(R.id.login_btn).performClick();
        idleUntil(() -> activity.isFinishing());
        assertEquals("로그인 성공", ShadowToast.getTextOfLatestToast());
        assertEquals(id, app.getUserInfo()[0]);
        assertEquals("pass1", app.getUserInfo()[1]);
        // The value kept through setPhone must be the token the server issued for this user.
        assertEquals(server().user(id).token, app.getPhone());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedRequestShowsTheErrorTextWithoutCrashing() throws Exception {
        // Points the client at a loopback port where the test expects the connection to fail; the
        // finally block puts the saved URL back, because the field is static and later tests in
        // the same run would otherwise fail too.
        String saved = ReflectionHelpers.getStaticField(ApiClient.class, "baseUrl");
        ReflectionHelpers.setStaticField(ApiClient.class, "baseUrl", "http://127.0.0.1:9/");
        try {
            Activity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
            activity.findViewById(R.id.login_btn).performClick();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.toast_normal_error), ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(ApiClient.class, "baseUrl", saved);
        }
    }

    @Test
    public void eachJoinRuleGivesItsOwnMessage() {
        Activity activity = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // Each row gives id, password, repeated password and the name of the expected string
        // resource; each row breaks one rule. For example, "abc" is one character short while
        // "abcd" passes the id length check, so its row fails only on the password.
        String[][] cases = {
                {"", "pass1", "pass1", "toast_noting_id"},
                {"abcd", "", "pass1", "toast_noting_pw"},
                {"abcd", "pass1", "", "toast_noting_pw"},
                {"abc", "pass1", "pass1", "toast_id_short_length"},
                {"abcd", "pass1", "pass2", "toast_pw_different"},
                {"abcd", "abc", "abc", "toast_pw_short_length"}};
        for (String[] c : cases) {
            type(activity, R.id.join_id, c[0]);
            type(activity, R.id.join_pw1, c[1]);
            type(activity, R.id.join_pw2, c[2]);
            activity.findViewById(R.id.btn_join).performClick();
            // Looks up the resource by its name; a missing name gives 0, and getString then
            // throws, which fails the test.
            int res = activity.getResources().getIdentifier(c[3], "string", activity.getPackageName());
            // The row's resource name is the assertion message, so a failure shows which rule gave
            // the wrong toast.
            assertEquals(c[3], activity.getString(res), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void joinSendsSerialAndFriendThenATakenIdIsRefused() throws Exception {
        String friend = loggedIn();
        int before = server().points(friend);
        // Build.SERIAL is set by reflection so the join request carries a known value that can be
        // read back from the server's record.
        ReflectionHelpers.setStaticField(android.os.Build.class, "SERIAL", "SERIAL123");
        String id = newId();
        Activity activity = Robolectric.buildActivity(JoinActivity.class).setup().get();
        type(activity, R.id.join_id, id);
        type(activity, R.id.join_pw1, "pass1");
        type(activity, R.id.join_pw2, "pass1");
        // Names the already joined user as the friend; the server is expected to credit that user
        // 10 points, checked against the count taken before.
        type(activity, R.id.join_friends, friend);
        activity.findViewById(R.id.btn_join).performClick();
        idleUntil(() -> activity.isFinishing());
        assertEquals("가입성공", ShadowToast.getTextOfLatestToast());
        assertEquals("SERIAL123", server().user(id).device);
        assertEquals(before + 10, server().points(friend));

        Activity again = Robolectric.buildActivity(JoinActivity.class).setup().get();
        type(again, R.id.join_id, id);
        type(again, R.id.join_pw1, "pass1");
        type(again, R.id.join_pw2, "pass1");
        again.findViewById(R.id.btn_join).performClick();
        // Waits for the exact refusal text, because the latest toast is still the success message
        // from the first join and a plain non-null wait would pass at once.
        idleUntil(() -> "이미 사용 중인 아이디입니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());
    }
}
