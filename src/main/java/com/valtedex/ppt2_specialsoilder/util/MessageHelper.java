package com.valtedex.ppt2_specialsoilder.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast from a text or a string resource.
 */
public class MessageHelper {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int is read as a string resource id, never as a number to show.
     */
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
