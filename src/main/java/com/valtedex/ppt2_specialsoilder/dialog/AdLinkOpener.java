package com.valtedex.ppt2_specialsoilder.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valtedex.ppt2_specialsoilder.adapter.AdItem2;
import com.valtedex.ppt2_specialsoilder.adapter.AdListAdapter2;

class AdLinkOpener implements AdListAdapter2.AdClickListener {
    final AdDialogFragment dialog;
    AdLinkOpener(AdDialogFragment dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onAdClick(View top, int pos, AdItem2 item) {
        dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
    }
}
