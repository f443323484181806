/*
 * Parses the banner-ad response into the activity's adLink and adImage, loads that image into the
 * bottom banner with Glide, and only then makes the banner clickable.
 */
package com.valtedex.ppt2_specialsoilder;

import com.bumptech.glide.Glide;
import com.valtedex.ppt2_specialsoilder.api.ApiCallback;

import org.json.JSONObject;

class AdCallback implements ApiCallback {
    final MainActivity activity;

    AdCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        try {
            // The result is cast to String, so a non-string result or a missing "ad_link" or
            // "ad_img" key ends in the catch with no click listener attached.
            JSONObject jsonObject = new JSONObject((String) result);
            activity.adLink = jsonObject.getString("ad_link");
            activity.adImage = jsonObject.getString("ad_img");
            Glide
                    .with(activity)
                    .load(activity.adImage)
                    .centerCrop()
                    .placeholder(R.mipmap.ic_launcher)
                    .crossFade()
                    .into(activity.bottomAd);
            activity.bottomAd.setOnClickListener(new AdClickListener(this));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(Object error) {

    }
}
