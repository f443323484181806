/*
 * Opens the stored ad link in a view intent when the bottom banner is tapped, pinned to the
 * package IntentResolver returns.
 */
package com.valtedex.ppt2_specialsoilder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valtedex.ppt2_specialsoilder.util.IntentResolver;

class AdClickListener implements View.OnClickListener{
    final AdCallback callback;

    AdClickListener(AdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(callback.activity.adLink));
        // adLink is read at tap time; when no package is resolved the tap does nothing.
        String packageName= IntentResolver.resolve(callback.activity, in);
        if(packageName!=null){
            in.setPackage(packageName);
            callback.activity.startActivity(in);
        }
    }
}
