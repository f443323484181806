package com.brabelor.lib;

import com.brabelor.http.api.AdItem;

/**
 * What a list's rows call: an ad tap and the detail page of a completed ad.
 */
public interface HolderInterface {
    /**
     * Called when an ad row is tapped.
     */
    void setCpi(AdItem item);

    /**
     * Called when a completed ad row is tapped.
     */
    void startDetailWeb(String url, int adNo);
}
