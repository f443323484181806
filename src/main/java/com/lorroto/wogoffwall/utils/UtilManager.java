/*
 * Offers static checks that each report one sign of an emulator: build properties, marker files,
 * QEMU driver names in two proc files, and installed packages from a fixed list. Only
 * checkPackageName calls another method (isInstalled), so a caller has to combine the results
 * itself. The remaining helpers read the first Google account name, test whether a package is
 * installed and show a short toast.
 */
package com.lorroto.wogoffwall.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device checks of the offer wall (emulators are refused) and small helpers.
 */
public class UtilManager {
    /** Files whose text names the QEMU drivers on an emulator. */
    static File[] sQemuFiles = {new File("/proc/tty/drivers"), new File("/proc/cpuinfo")};
    /**
     * A line of either proc file that contains any of these substrings counts as a match.
     */
    private static final String[] QEMU_DRIVERS = {"goldfish", "ranchu"};
    /** Packages that only emulators and app players ship. */
    private static final String[] EMULATOR_PACKAGES = {"com.bluestacks.home", "com.bluestacks.appmart",
            "com.bignox.app", "com.vphone.launcher", "com.google.android.launcher.layouts.genymotion",
            "com.microvirt.launcher", "com.mumu.launcher"};

    public static boolean isEmulator() {
        // Checks only Build fields, with no file or package access. Any one prefix or substring
        // match is enough; for example, a fingerprint starting with "generic" returns true at
        // once.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    public static boolean isBlueStacks() {
        File storage = Environment.getExternalStorageDirectory();
        // Only checks whether any of three fixed paths exists; the first hit returns true.
        return new File(storage, "windows/BstSharedFolder").exists()
                || new File("/data/app/com.bluestacks.appmart-1.apk").exists()
                || new File("/data/bluestacks.prop").exists();
    }

    /**
     * A file that cannot be read, or that fails while being read, is skipped, and the next file is
     * still tried.
     */
    public static boolean checkQEmuDrivers() {
        for (File file : sQemuFiles) {
            if (!file.canRead()) {
                continue;
            }
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        for (String driver : QEMU_DRIVERS) {
                            if (line.contains(driver)) {
                                // The check returns on the first matching line, and the finally
                                // block still closes the reader.
                                return true;
                            }
                        }
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                // unreadable: nothing to tell
            }
        }
        return false;
    }

    /** True when an emulator's or app player's package is installed. */
    public static boolean checkPackageName(Activity activity) {
        // Stops at the first installed package in the list.
        for (String name : EMULATOR_PACKAGES) {
            if (isInstalled(activity, name)) {
                return true;
            }
        }
        return false;
    }

    /** The device's Google account name, or null when it has none. */
    public static String getUsername(Activity activity) {
        try {
            // Needs permission to read accounts. Without it the platform throws SecurityException,
            // which becomes null here, the same result as a device with no account.
            Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0].name : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Flags 0 ask only for whether the package exists. An unknown name raises
     * NameNotFoundException, which is turned into false.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Named like the widget class, so the widget is written with its full package to avoid calling
     * this method.
     */
    public static void Toast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }
}
