/*
 * Feeds a RecyclerView with ad rows, each showing an image loaded by Glide and a name taken from a
 * CloseAdItem. Binding attaches an AdItemClickListener to the row root. That listener reports the
 * bound position and item to whatever AdClickListener was given to setClickListener.
 */
package com.valtedex.ppt2_specialsoilder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtedex.ppt2_specialsoilder.R;

import java.util.ArrayList;

public class CloseAdListAdapter extends RecyclerView.Adapter<CloseAdListAdapter.AdViewHolder> {

    public interface AdClickListener {
        void onAdClick(View top, int pos, CloseAdItem item);
    }

    private Context context;
    /**
     * Stores the caller's own list rather than a copy, and getItemCount and binding read it
     * directly.
     */
    ArrayList<CloseAdItem> items;
    /**
     * Package-private so AdItemClickListener can read it; it may stay null, in which case row
     * clicks do nothing.
     */
    AdClickListener clickListener;

    public class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage;
        TextView nameText;
        LinearLayout itemRoot;
        public AdViewHolder(View view) {
            super(view);
            itemRoot = (LinearLayout) view.findViewById(R.id.ca_itemroot);
            profileImage = (ImageView) view.findViewById(R.id.ca_profile);
            nameText = (TextView) view.findViewById(R.id.ca_name);
        }
    }

    public CloseAdListAdapter(Context context, ArrayList<CloseAdItem> items) {
        this.items = items;
        this.context = context;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View profileView = LayoutInflater.from(parent.getContext()).inflate(R.layout.close_ad_item, parent, false);
        return new AdViewHolder(profileView);
    }

    @Override
    public void onBindViewHolder(AdViewHolder viewHolder, int i) {
        String url = items.get(i).getImageUrl();
        // The launcher icon is shown until the image loads, and centerCrop scales the image to
        // fill the view, cropping any overflow.
        Glide
                .with(context)
                .load(url)
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .crossFade()
                .into(viewHolder.profileImage);
        viewHolder.nameText.setText(items.get(i).getName());
        // A new listener is created on each bind with position i, so a recycled holder reports the
        // position it was most recently bound to.
        viewHolder.itemRoot.setOnClickListener(new AdItemClickListener(this, i));
    }

    public void setClickListener(AdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
