/*
 * Shows the login screen and logs in either automatically, with credentials the application object
 * returns, or when the login button is pressed. Both paths call ApiClient.login with this activity
 * as callback, so the reply arrives in onResult or onError. When the reply's state is 200, the id
 * and password currently in the fields and the returned value are stored in MyApplication.
 * MainActivity is then started and this screen finishes. Any other state shows the server's
 * message, and the join button opens JoinActivity.
 */
package com.valtedex.ppt2_specialsoilder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valtedex.ppt2_specialsoilder.MainActivity;
import com.valtedex.ppt2_specialsoilder.MyApplication;
import com.valtedex.ppt2_specialsoilder.R;
import com.valtedex.ppt2_specialsoilder.api.ApiCallback;
import com.valtedex.ppt2_specialsoilder.api.ApiClient;
import com.valtedex.ppt2_specialsoilder.util.MessageHelper;

import org.json.JSONObject;

/**
 * 막강용병단!
 * 비 로그인 시작화면
 */
public class IntroActivity extends AppCompatActivity implements
        View.OnClickListener, ApiCallback {
    private EditText idInput, pwInput;
    private Button loginButton, joinButton;
    /**
     * Assigned in onCreate before initViews runs, because the auto-login check in initViews reads
     * stored credentials from it.
     */
    private MyApplication app;

    /**
     * View화면 초기화함수
     */
    private void initViews() {
        idInput = (EditText) findViewById(R.id.login_id);
        pwInput = (EditText) findViewById(R.id.login_pw);
        loginButton = (Button) findViewById(R.id.login_btn);
        joinButton = (Button) findViewById(R.id.acc_btn);
        //이벤트 리스너를 등록한다.
        loginButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);

        // Expects at least two elements, id then password; the literal "none" in the first slot
        // means nothing is stored, so the fields stay empty and no request is sent.
        String[] result = app.getUserInfo();
        if (result[0].compareTo("none")!=0) {
            idInput.setText(result[0]);
            pwInput.setText(result[1]);
            ApiClient.login(result[0], result[1], this);
        }
    }

    /**
     * 서버로부터 응답이 왔을때 호출되는 함수
     */
    @Override
    public void onResult(Object result) {
        try {
            JSONObject resultObject = new JSONObject(String.valueOf(result));
            int state = resultObject.getInt("state");
            String msg = resultObject.getString("msg");
            // Read before the state check, so a reply lacking value lands in the catch block even
            // when state is not 200.
            String phone = resultObject.getString("value");
            if (state == 200) {
                //성공
                MessageHelper.show(this, "로그인 성공");
                // Saves what the fields hold when the reply arrives, not necessarily what was
                // sent; for auto-login they match because the fields were filled from storage just
                // before the request.
                app.saveUserInfo(idInput.getText().toString(), pwInput.getText().toString());
                app.setPhone(phone);
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                //실패
                MessageHelper.show(this, msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MessageHelper.show(this, "Application ERROR 고객센터에 문의하세요.");
        }
    }

    @Override
    public void onError(Object result) {
        // The cast assumes the error payload is an Integer, such as a string resource id, which
        // MessageHelper then displays.
        MessageHelper.show(this, (Integer) result);
    }

    /**
     * View Event Handler
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.login_btn:
                ApiClient.login(idInput.getText().toString(), pwInput.getText().toString(), this);
                break;

            case R.id.acc_btn:
                Intent intent = new Intent(this, JoinActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 최초 시작함수 리소스 로딩, 레이아웃 로딩 등
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        app = (MyApplication) getApplicationContext();
        initViews();
    }
}
