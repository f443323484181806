/*
 * Forwards a click on one ad row to the adapter's listener, reading clickListener and items only
 * at click time; the click is ignored when no listener is set.
 */
package com.valtedex.ppt2_specialsoilder.adapter;

import android.view.View;

class AdItemClickListener implements View.OnClickListener {
    final CloseAdListAdapter adapter;
    final int position;
    AdItemClickListener(CloseAdListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        if (adapter.clickListener != null) {
            adapter.clickListener.onAdClick(v, position, adapter.items.get(position));
        }
    }
}
