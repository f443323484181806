/*
 * Maps one flat RecyclerView position space onto four sections in a fixed order: one header row,
 * then the banners, the ads and the completed ads. A position becomes a section index by
 * subtracting the sizes of the earlier sections, both when the view type is chosen and when the
 * row is bound. Taps go to the HolderInterface given through setHolderListener, and the header's
 * customer-service view opens the URL given with it. Both may still be null when a row is tapped,
 * and the tap then does nothing.
 */
package com.brabelor.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.BannerItem;
import com.brabelor.http.api.CompleteItem;
import com.brabelor.thumbnail.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad list: a header with the saved points and the customer-service link, then the banners,
 * the ads and the completed ads.
 */
public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids. Banners use their own holder class, while the header, ad and completed rows
     * all share RowHolder.
     */
    private static final int TYPE_POINT = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_AD = 2;
    private static final int TYPE_DONE = 3;

    private final Context mContext;
    private List<AdItem> mAds;
    private List<BannerItem> mBanners;
    private List<CompleteItem> mDone;
    /**
     * Shown in the header before the point name. For example, 300 and a point name give "300 "
     * followed by that name.
     */
    private int mSavePoint;
    private String mPointName;
    private HolderInterface mListener;
    private String mCsUrl;

    public AdAdapter(Context context, List<AdItem> ads, List<BannerItem> banners, List<CompleteItem> done,
                     int savePoint, String pointName) {
        mContext = context;
        setData(ads, banners, done, savePoint, pointName);
    }

    /**
     * Replaces a null list with an empty one so that getItemCount and the index arithmetic never
     * see null. It does not notify the RecyclerView, so a caller that swaps data on a live adapter
     * must call a notify method itself.
     */
    public void setData(List<AdItem> ads, List<BannerItem> banners, List<CompleteItem> done,
                        int savePoint, String pointName) {
        mAds = ads != null ? ads : new ArrayList<AdItem>();
        mBanners = banners != null ? banners : new ArrayList<BannerItem>();
        mDone = done != null ? done : new ArrayList<CompleteItem>();
        mSavePoint = savePoint;
        mPointName = pointName;
    }

    public void setHolderListener(HolderInterface listener, String csUrl) {
        mListener = listener;
        mCsUrl = csUrl;
    }

    @Override
    public int getItemCount() {
        // Counts the header row even when every list is empty. For example, 2 banners, 1 ad and 1
        // completed ad give 1 + 2 + 1 + 1 = 5 rows.
        return 1 + mBanners.size() + mAds.size() + mDone.size();
    }

    /**
     * With 2 banners and 1 ad, position 0 is the header, positions 1 and 2 are banners, 3 is the
     * ad, and 4 and later are completed ads.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_POINT;
        position--;
        if (position < mBanners.size()) return TYPE_BANNER;
        position -= mBanners.size();
        return position < mAds.size() ? TYPE_AD : TYPE_DONE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(inflater.inflate(R.layout.as2_sdk_item_banner, parent, false), mContext);
        }
        // The header and the ad rows use different layouts but the same RowHolder, which finds
        // whichever text view the layout has.
        int layout = viewType == TYPE_POINT ? R.layout.as2_sdk_item_point : R.layout.as2_sdk_item_ad;
        return new RowHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The offset is relative to the first banner. For example, position 4 with 2 banners and 1
        // ad gives 3, then 3 - 2 = 1 after the banners, then 1 - 1 = 0 into mDone.
        int index = position - 1;
        if (type == TYPE_BANNER) {
            ((BannerHolder) holder).bindBanner(mBanners.get(index));
            return;
        }
        RowHolder row = (RowHolder) holder;
        if (type == TYPE_POINT) {
            row.subject.setText(mSavePoint + " " + mPointName);
            // The click listener is set again on every bind. It reads mCsUrl when clicked, so a
            // URL set later is still used.
            row.itemView.findViewById(R.id.as2_sdk_cs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCsUrl != null) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mCsUrl)));
                    }
                }
            });
            return;
        }
        index -= mBanners.size();
        if (type == TYPE_AD) {
            // The item is final so that the click handler holds this row's item, not whichever
            // item the recycled view shows later.
            final AdItem item = mAds.get(index);
            row.bind(item.getThumbImg(), item.getAdSubject(), "+" + item.getFrontPoint() + " " + mPointName);
            row.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.setCpi(item);
                }
            });
        } else {
            // The index still includes the ads, so mAds.size() is subtracted here to reach the
            // completed list.
            final CompleteItem item = mDone.get(index - mAds.size());
            row.bind(item.getThumbImg(), item.getAdSubject(), "완료");
            row.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.startDetailWeb(item.getDetUrl(), item.getAdNo());
                }
            });
        }
    }

    /**
     * In the header layout the point view is found and stored as subject; in the ad layout the
     * subject view is. bind() is called only for ad and completed rows, whose layout also has the
     * thumbnail and front-point views.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView subject;

        RowHolder(View itemView) {
            super(itemView);
            TextView point = (TextView) itemView.findViewById(R.id.as2_sdk_point);
            subject = point != null ? point : (TextView) itemView.findViewById(R.id.as2_sdk_subject);
        }

        void bind(String thumb, String text, String point) {
            ThumbnailLoader.with(itemView.getContext()).load(thumb).into((ImageView) itemView.findViewById(R.id.as2_sdk_thumb));
            subject.setText(text);
            ((TextView) itemView.findViewById(R.id.as2_sdk_front_point)).setText(point);
        }
    }
}
