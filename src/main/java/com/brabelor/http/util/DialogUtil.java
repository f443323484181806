package com.brabelor.http.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs of the SDK screens.
 */
public class DialogUtil {
    private final Context mContext;

    private DialogUtil(Context context) {
        mContext = context;
    }

    /**
     * Every call makes a new instance, so nothing is shared between screens.
     */
    public static DialogUtil getInstance(Context context) {
        return new DialogUtil(context);
    }

    /**
     * Shows the message with OK and Cancel; a null listener only closes the dialog.
     */
    public void showMessageConfirm(String message, DialogInterface.OnClickListener ok,
                                   DialogInterface.OnClickListener cancel) {
        // AlertDialog needs an Activity context; any other context cannot show the window.
        new AlertDialog.Builder(mContext)
                .setTitle("알림")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }
}
