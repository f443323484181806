/*
 * Binds one banner row: a normal image plus a second "on" image that stays hidden until the row is
 * tapped. A tap reveals the on image and, unless the banner's ad type equals the constant 38,
 * opens the banner's ad URL with an ACTION_VIEW intent.
 */
package com.brabelor.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brabelor.thumbnail.ThumbnailLoader;
import com.brabelor.R;
import com.brabelor.http.api.BannerItem;

public class BannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private String mUrl;
    private Context mContext;
    private final int AD_TYPE_VUNGLE=38;
    private BannerItem mBannerItem;
    private ImageView mOnImage;

    public BannerHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        itemView.setOnClickListener(this);
    }

    /**
     * Hides the on image on every bind, because a recycled holder may still show it from an
     * earlier tap. bind must run before any click, since onClick reads the fields set here.
     */
    public void bindBanner(BannerItem item) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.img_banner);
        ThumbnailLoader.with(mContext).load(item.getThumbImg()).into(imageView);
        mOnImage = (ImageView) itemView.findViewById(R.id.img_banner_on);
        ThumbnailLoader.with(mContext).load(item.getThumbImgOn()).into(mOnImage);
        mOnImage.setVisibility(View.GONE);
        mUrl = item.getAdUrl();
        mBannerItem = item;
    }

    @Override
    public void onClick(View view) {
        mOnImage.setVisibility(View.VISIBLE);
        if(mBannerItem.getAdType() != AD_TYPE_VUNGLE) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            mContext.startActivity(intent);
        }
    }
}
