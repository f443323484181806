package com.valtedex.ppt2_specialsoilder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtedex.ppt2_specialsoilder.api.ApiCallback;
import com.valtedex.ppt2_specialsoilder.api.ApiClient;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Shared test helpers: the stand-in server, a bounded main-looper idle and a logged-in user. */
public final class TestSupport {
    /**
     * Counts ids made in this JVM. newId appends a nanoTime suffix so runs against a long-lived
     * server do not repeat ids; for example, call 3 at a nanoTime ending in 04217 gives
     * "user34217".
     */
    private static int sUsers;

    public static StandInServer server() {
        try {
            // Any IOException from starting the server fails the calling test instead of forcing a
            // checked exception on every caller.
            return StandInServer.ensureStarted();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds, for twenty seconds at most. */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                // assertTrue throws an AssertionError, which the catch below does not take, so a
                // timeout surfaces as "timed out" itself.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives background threads time to post their replies to the main
                // looper.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One last idle runs whatever the final step posted, so the caller sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending replies arrive for a short while. */
    public static void settle(long millis) {
        final long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    public static String newId() {
        return "user" + (++sUsers) + System.nanoTime() % 100000;
    }

    /** Joins and logs in a fresh user through ApiClient, as IntroActivity does; returns its id. */
    public static String loggedIn() throws Exception {
        server();
        String id = newId();
        Capture join = new Capture();
        ApiClient.join(id, "pass1", "serial", "", join);
        idleUntil(() -> join.result != null);
        Capture login = new Capture();
        ApiClient.login(id, "pass1", login);
        idleUntil(() -> login.result != null);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The login reply is JSON whose "value" is the token that MainActivity's requests carry.
        app.setPhone(new JSONObject((String) login.result).getString("value"));
        app.saveUserInfo(id, "pass1");
        return id;
    }

    /** An ApiCallback that keeps what it gets. */
    public static final class Capture implements ApiCallback {
        /**
         * Written by whichever thread delivers the callback and polled from the test thread, hence
         * volatile.
         */
        public volatile Object result, error;

        @Override
        public void onResult(Object r) {
            result = r;
        }

        @Override
        public void onError(Object e) {
            error = e;
        }
    }
}
