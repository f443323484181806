/*
 * Builds an exit dialog that lists ads fetched from the server and has a button asking
 * MainActivity to exit the app. onCreateDialog inflates the layout, wires the list and the button,
 * then calls ApiClient.loadCloseAds with this fragment as callback. onResult parses the reply as a
 * JSON array of ad objects and passes them to setAds. setAds installs an adapter whose row clicks
 * open the ad link through AdLinkOpener, and onStart widens the window to full width.
 */
package com.valtedex.ppt2_specialsoilder.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.valtedex.ppt2_specialsoilder.MainActivity;
import com.valtedex.ppt2_specialsoilder.R;
import com.valtedex.ppt2_specialsoilder.adapter.CloseAdItem;
import com.valtedex.ppt2_specialsoilder.adapter.CloseAdListAdapter;
import com.valtedex.ppt2_specialsoilder.api.ApiCallback;
import com.valtedex.ppt2_specialsoilder.api.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 막강용병단!
 * 종료광고 DialogFragment
 */
public class AdDialogFragment extends DialogFragment implements View.OnClickListener, ApiCallback {
    private View contentView;
    private RecyclerView adList;
    private Button exitButton;
    private CloseAdListAdapter adapter;

    @Override
    public void onResult(Object result) {
        try {
            // The reply must be a JSON array string whose objects each carry ad_name, ad_link and
            // ad_img_url; bad JSON or a missing field is caught and only logged, so the list gets
            // no adapter.
            JSONArray adArray = new JSONArray((String)result);
            ArrayList<CloseAdItem> adItems = new ArrayList<CloseAdItem>();
            for (int i=0; i < adArray.length(); i++) {
                JSONObject object = adArray.getJSONObject(i);
                CloseAdItem item = new CloseAdItem(
                        object.getString("ad_name"),
                        object.getString("ad_link"),
                        object.getString("ad_img_url")
                );
                adItems.add(item);
            }
            setAds(adItems);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Depends on adList having been set in onCreateDialog; each call replaces the adapter with a
     * fresh one.
     */
    public void setAds(ArrayList<CloseAdItem> items) {
        adapter = new CloseAdListAdapter(getActivity(), items);
        adapter.setClickListener(new AdLinkOpener(this));
        adList.setAdapter(adapter);
    }

    /**
     * Errors are ignored, so the list stays empty while the exit button still works.
     */
    @Override
    public void onError(Object result) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_ad_exit:
                // The cast requires the hosting activity to be a MainActivity.
                MainActivity act = (MainActivity)getActivity();
                act.exitApp();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.close_ad_view, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);
        // adList is assigned before the load request is made, so setAds finds the view ready when
        // the reply is handled.
        adList = (RecyclerView) contentView.findViewById(R.id.c_ad_list);
        adList.setLayoutManager(new LinearLayoutManager(getActivity()));

        exitButton = (Button) contentView.findViewById(R.id.c_ad_exit);
        exitButton.setOnClickListener(this);

        ApiClient.loadCloseAds(this);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog()!=null) {
            Window window = getDialog().getWindow();
            // Makes the dialog as wide as its parent while its height follows the content; the
            // null check skips this when the fragment has no dialog.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
