/*
 * RecyclerView adapter that renders AdInfo rows and reports button taps to one
 * OnItemClickListener. Each row shows an icon loaded by Glide, the ad's name and action text, and
 * a button. The button's label and click handler depend on the ad's state. The constructor keeps
 * the list it is given as the field itself.
 */
package com.lorroto.wogoffwall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorroto.wogoffwall.R;
import com.lorroto.wogoffwall.info.AdInfo;

import java.util.ArrayList;

public class AdListAdapter extends RecyclerView.Adapter<AdListAdapter.AdListViewHolder> {

    /**
     * Holds the four row views, looked up once per inflated item_ad layout so each bind can reuse
     * them.
     */
    public static class AdListViewHolder extends RecyclerView.ViewHolder
    {
        ImageView icon;
        TextView name;
        TextView action;
        Button reward;

        public AdListViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.wg_i_icon);
            name = (TextView) itemView.findViewById(R.id.wg_i_name);
            action = (TextView) itemView.findViewById(R.id.wg_i_sub);
            reward = (Button) itemView.findViewById(R.id.wg_i_action);
        }
    }

    ArrayList<AdInfo> mList;
    private Context mContext;

    public AdListAdapter(Context mContext, ArrayList<AdInfo> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(final AdListViewHolder holder, final int position)
    {
        String url = mList.get(position).getIconUrl();
        // The launcher icon is shown as a placeholder while the remote icon loads.
        Glide.with(mContext).load(url).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.icon);

        holder.name.setText(mList.get(position).getName());
        holder.action.setText(mList.get(position).getAction());

        // STATE_WAIT shows the reward with a P suffix, so a reward of 100 gives "100P".
        // STATE_DOWNLOADED shows the install-check label. Both branches forward the tap with the
        // position captured at bind time.
        if(mList.get(position).getState() == AdInfo.STATE_WAIT) {
            holder.reward.setText(mList.get(position).getReward() + "P");
            holder.reward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null){
                        mListener.onItemClick(view, position, mList.get(position));
                    }
                }
            });
        } else if(mList.get(position).getState() == AdInfo.STATE_DOWNLOADED) {
            holder.reward.setText("설치확인");
            holder.reward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null){
                        mListener.onItemClick(view, position, mList.get(position));
                    }
                }
            });
        } else {
            // Any other state clears the text and the listener, so a recycled holder does not keep
            // the previous row's label or click handler.
            holder.reward.setText("");
            holder.reward.setOnClickListener(null);
        }
    }

    @Override
    public AdListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // 뷰 객체 만들기
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);
        return new AdListViewHolder(view);
    }

    public interface OnItemClickListener
    {
        void onItemClick(View v, int pos, AdInfo selectedItem);
    }

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    OnItemClickListener mListener = null;

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.mListener = listener;
    }
}
