/*
 * Main screen: shows the user's points, spins a roulette for a prize, and hosts the charge,
 * invite, special-offer and banner-ad entry points. Server calls go through ApiClient. Point
 * refreshes land in this class's onResult, while spin requests go to PointCallback, which sets the
 * points, starts the spin and stores productName. The roulette reports start and end through
 * RouletteListener, and those toggle the inputs via DisableInputsTask and EnableInputsTask, the
 * end also showing the win dialog. Several fields are package-private so those helper classes can
 * reach them.
 */
package com.valtedex.ppt2_specialsoilder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtedex.ppt2_specialsoilder.api.ApiCallback;
import com.valtedex.ppt2_specialsoilder.api.ApiClient;
import com.valtedex.ppt2_specialsoilder.dialog.AdDialogFragment;
import com.valtedex.ppt2_specialsoilder.dialog.PointChargeDialog;
import com.valtedex.ppt2_specialsoilder.util.ActivityHolder;
import com.valtedex.ppt2_specialsoilder.util.MessageHelper;
import com.valtedex.ppt2_specialsoilder.util.PrefsManager;
import com.valtedex.ppt2_specialsoilder.roulette.RouletteListener;
import com.valtedex.ppt2_specialsoilder.roulette.RouletteView;
import com.lorroto.wogoffwall.WGWall;
import com.lorroto.wogoffwall.setting.AdViewSetting;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,ApiCallback, RouletteListener {
    TextView pointText;
    Button chargeButton, inviteButton;
    RouletteView roulette;
    EditText phoneInput;
    private MyApplication app;
    private ActivityHolder activityHolder;
    private PointChargeDialog chargeDialog;
    /**
     * Set by PointCallback from a spin response and read by showPurchaseDone when the spin ends.
     */
    String productName;
    private ImageButton specialButton;
    private WGWall wall;
    ImageView bottomAd;
    /**
     * Filled by AdCallback from the banner response; AdClickListener reads adLink on tap.
     */
    String adImage, adLink;
    /**
     * When true, onResume requests the bonus instead of the user info.
     */
    boolean reloadOnResume = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews runs before app is assigned, so nothing it calls may use app; it only wires
        // listeners, starts the ad load and may show the rating prompt.
        initViews();
        app = (MyApplication) getApplicationContext();


        ApiClient.loadMyInfo(app.getPhone(), this);

        wall=WGWall.getInstance();
        // Uses the stored id, or "none" when MyApplication has no saved id.
        wall.setUserId(app.getUserInfo()[0]);
  }
    /**
     * The flag comes from the "bonus" preference, false by default, so with no stored flag the
     * prompt shows each time the activity is created.
     */
    private void showRatingPrompt(boolean bonus){
        if(bonus){
            return;
        }
        AlertDialog.Builder prompt=new AlertDialog.Builder(this);
        prompt.setTitle("알림");
        prompt.setMessage("지금 평점을 남겨주시면 5p 지급!! 평점을 쓰러 가시겠습니까?");
        prompt.setPositiveButton("네", new YesClickListener(this));
        prompt.setNegativeButton("아니오", new NoClickListener(this));
        prompt.create().show();
    }
    private void initViews(){
        pointText=(TextView)findViewById(R.id.m_mypoint);
        chargeButton=(Button)findViewById(R.id.m_charge);
        inviteButton=(Button)findViewById(R.id.m_invite);
        chargeButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        roulette=(RouletteView)findViewById(R.id.m_roulette);
        roulette.setStartClickListener(this);
        roulette.setRouletteListener(this);
        phoneInput=(EditText)findViewById(R.id.m_phone);
        activityHolder=new ActivityHolder(this);
        specialButton=(ImageButton)findViewById(R.id.m_special);
        specialButton.setOnClickListener(this);
        bottomAd=(ImageView)findViewById(R.id.bottom_ad);
        ApiClient.loadBannerAd(new AdCallback(this));
        PrefsManager manager=new PrefsManager(this);
        showRatingPrompt(manager.getBoolean("bonus",false));
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("MainActivity","onResume");
        // On first start this runs right after onCreate, so user info is requested twice.
        if(reloadOnResume){
            ApiClient.loadBonus(app.getPhone(), this);
        }else {
            ApiClient.loadMyInfo(app.getPhone(), this);
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.m_charge:
                chargeDialog=new PointChargeDialog();
                if(!chargeDialog.isVisible()){
                    chargeDialog.show(getFragmentManager(), "MainActivity");
                }
                break;
            case R.id.m_invite:
                shareApp();
                break;
            // Taps are ignored while the wheel turns; an empty phone field shows a prompt instead
            // of calling the server.
            case R.id.r_start:
                if(!roulette.isSpinning()) {
                    String phone = phoneInput.getText().toString();
                    if(phone.compareTo("")==0){
                        showMessage("휴대폰 번호를 입력해 주세요.");
                    }else {
                        // Sends both the app's saved phone and the typed one; the response goes to
                        // PointCallback, not to onResult.
                        ApiClient.spinRoulette(app.getPhone(), phone, new PointCallback(this));
                    }
                }
                break;
            case R.id.m_special:
                wall.showAdView(this,new AdViewSetting("팡팡템 - SPECIAL 2P 충전소","아래 앱을 설치하고 리뷰를 작성해 주세요.\n 2P를 적립해 드립니다."));
                break;
        }
    }
    public void showMessage(String message){
        AlertDialog.Builder messagebox=new AlertDialog.Builder(this);
        messagebox.setTitle("알림");
        messagebox.setMessage(message);
        messagebox.setPositiveButton("확인", new MessageOkListener(this));
        messagebox.create().show();
    }
    final void showPurchaseDone(){
        AlertDialog.Builder prompt=new AlertDialog.Builder(this);
        prompt.setTitle("축하합니다!");
        // productName is whatever the last spin response held, so this has to run after
        // PointCallback.onResult.
        prompt.setMessage("축하합니다 "+productName+" 상품에 당첨되었습니다! 축하합니다. 상품 지급은 1~2일 이내 문자메시지로 전송됩니다.");
        // Not cancelable, so the user has to press the button to close it.
        prompt.setCancelable(false);
        prompt.setPositiveButton("확인", new PurchaseOkListener(this));
        prompt.create().show();
    }
    @Override
    public void onSpinStart() {
          // Posted to the UI thread so the views change there whichever thread the roulette calls
          // from.
          runOnUiThread(new DisableInputsTask(this));
    }
    @Override
    public void onResult(Object o) {
        try{
            String body=String.valueOf(o);
            JSONObject jsonObject=new JSONObject(body);
            int state=jsonObject.getInt("state");
            String msg=jsonObject.getString("msg");
            String value=jsonObject.getString("value");
            if(state==200) {
                pointText.setText(value+"  /  20 p");
            }else{
                MessageHelper.show(this,msg);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            MessageHelper.show(this,"Application ERROR 고객센터에 문의하세요.");
        }
    }
    @Override
    public void onSpinEnd() {
        runOnUiThread(new EnableInputsTask(this));
    }
    @Override
    public void onError(Object o) {
        // Expects an Integer; the screen closes after any API error passed here.
        MessageHelper.show(this,(Integer)o);
        finish();
    }
    public void shareApp(){
        String[]userinfo= app.getUserInfo();
        String id=userinfo[0];
        String title=getResources().getString(R.string.msg_title);
        // Message is msg_txt, the user id, a download heading, then msg_url followed by this
        // package name.
        String text=getResources().getString(R.string.msg_txt)+" "+id+"\n\n 다운로드 링크\n"+getResources().getString(R.string.msg_url)+getPackageName();
        Intent msg=new Intent(Intent.ACTION_SEND);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(Intent.EXTRA_SUBJECT, title);
        msg.putExtra(Intent.EXTRA_TEXT, text);
        msg.setType("text/plain");
        startActivity(Intent.createChooser(msg, "공유"));
    }
        public void exitApp() {
        finish();
        // Ends the whole process with status 1 after finishing the activity.
        System.exit(1);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it shows the close-ad dialog tagged "CLOSE_AD"
        // instead of calling super.
        AdDialogFragment dialogFragment=new AdDialogFragment();
        if(!dialogFragment.isAdded()&&!dialogFragment.isVisible()) {
            dialogFragment.show(getFragmentManager(), "CLOSE_AD");
        }


    }
}
