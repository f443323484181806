package com.valtedex.ppt2_specialsoilder;

import com.bumptech.glide.e_2;
import com.valtedex.ppt2_specialsoilder.api.ApiCallback;

import org.json.JSONObject;

/**
 * Handles the banner ad response by storing its link and image on the activity and loading the
 * image into bottomAd.
 */
class AdCallback implements ApiCallback {
    final MainActivity activity;

    AdCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        try {
            JSONObject jsonObject = new JSONObject((String) result);
            activity.adLink = jsonObject.getString("ad_link");
            activity.adImage = jsonObject.getString("ad_img");
            e_2
                    .a(activity)
                    .a(activity.adImage)
                    .a()
                    .a(R.mipmap.ic_launcher)
                    .c()
                    .a(activity.bottomAd);
            // The click listener is attached only after parsing succeeds. If parsing fails, the
            // banner stays unclickable.
            activity.bottomAd.setOnClickListener(new AdClickListener(this));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(Object error) {

    }
}
