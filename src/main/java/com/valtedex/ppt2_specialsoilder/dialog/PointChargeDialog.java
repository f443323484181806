/*
 * Shows a dialog of point-charging buttons, each opening an offer list from a different ad
 * library, plus a close button. onCreateDialog inflates the layout and wires the four buttons to
 * onClick. Before returning the dialog, it initialises the three libraries with the stored user
 * id. onClick then opens the NASWall wall, the Tnk ad list or the Brabelor Adsync list, or
 * dismisses the dialog.
 */
package com.valtedex.ppt2_specialsoilder.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brabelor.lib.BrabelorSession;
import com.nextapps.naswall.NASWall;
import com.valtedex.ppt2_specialsoilder.MyApplication;
import com.valtedex.ppt2_specialsoilder.R;
import com.tnkfactory.ad.TnkSession;

/**
 * 막강용병단!
 * 포인트 충전소 DialogFragment
 */
public class PointChargeDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private Button charge1Button,charge2Button,charge3Button,closeButton;
    /**
     * Set in onCreateDialog and read again in onClick; the user id is element 0 of getUserInfo.
     */
    private MyApplication app;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.f_close:
                dismiss();
                break;
            case R.id.f_charge1:
                // NASWall receives the user id again here, alongside the activity, at the moment
                // the wall is opened.
                NASWall.open(getActivity(), app.getUserInfo()[0]);
                break;
            case R.id.f_charge2:
                TnkSession.showAdList(getActivity(), "포인트 충전소");
                break;
            case R.id.f_charge3:
                BrabelorSession.showAdsyncList(getActivity(), "포인트 충전소");
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        app = (MyApplication)getActivity().getApplicationContext();
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_point, null, false);
        charge1Button = (Button) rootView.findViewById(R.id.f_charge1);
        charge2Button = (Button) rootView.findViewById(R.id.f_charge2);
        charge3Button = (Button) rootView.findViewById(R.id.f_charge3);
        closeButton = (Button) rootView.findViewById(R.id.f_close);
        charge1Button.setOnClickListener(this);
        charge2Button.setOnClickListener(this);
        charge3Button.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        // Library setup runs on every dialog creation, before any button can be clicked, and all
        // three libraries are given the same user id.
        NASWall.init(getActivity(), false);
        BrabelorSession.init(getActivity());
        BrabelorSession.setUserId(app.getUserInfo()[0]);
        TnkSession.setUserName(getActivity(), app.getUserInfo()[0]);
        return builder.create();
    }
}
