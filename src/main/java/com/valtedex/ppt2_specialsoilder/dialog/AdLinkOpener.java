/*
 * Opens a clicked ad's link by starting an ACTION_VIEW intent from the dialog fragment, so the
 * system picks an app that handles the URI; the view and position arguments are unused.
 */
package com.valtedex.ppt2_specialsoilder.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valtedex.ppt2_specialsoilder.adapter.CloseAdItem;
import com.valtedex.ppt2_specialsoilder.adapter.CloseAdListAdapter;

class AdLinkOpener implements CloseAdListAdapter.AdClickListener {
    final AdDialogFragment dialog;
    AdLinkOpener(AdDialogFragment dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onAdClick(View top, int pos, CloseAdItem item) {
        dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
    }
}
