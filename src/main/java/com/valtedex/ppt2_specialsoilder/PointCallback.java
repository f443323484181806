/*
 * Handles a roulette spin response: on state 200 it updates the points, starts the wheel on the
 * chosen slot and remembers the prize name for the win dialog; any other state shows the server
 * message.
 */
package com.valtedex.ppt2_specialsoilder;

import com.valtedex.ppt2_specialsoilder.api.ApiCallback;
import com.valtedex.ppt2_specialsoilder.util.MessageHelper;

import org.json.JSONObject;

class PointCallback implements ApiCallback {
    final MainActivity activity;

    PointCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        try{
            String body=String.valueOf(result);
            JSONObject jsonObject=new JSONObject(body);
            int state=jsonObject.getInt("state");
            String msg=jsonObject.getString("msg");
            String value=jsonObject.getString("value");
            if(state==200) {
                // value holds points, slot and prize separated by commas: "5,3,Gift" shows "5  /
                // 20 p", spins to 3 and stores "Gift"; fewer than three parts or a non-number slot
                // ends in the catch after the earlier steps ran.
                String[]values=value.split(",");
                activity.pointText.setText(values[0]+"  /  20 p");
                activity.roulette.spin(Integer.valueOf(values[1]));
                activity.productName=values[2];
            }else{
                MessageHelper.show(activity,msg);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            MessageHelper.show(activity,"Application ERROR 고객센터에 문의하세요.");
        }
    }

    @Override
    public void onError(Object error) {
        // Expects an Integer; unlike MainActivity.onError, the screen stays open.
        MessageHelper.show(activity,(Integer)error);
    }
}
