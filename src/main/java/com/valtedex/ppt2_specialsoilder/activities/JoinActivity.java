/*
 * Collects a new account's id, password twice and a friends field, checks them locally, then sends
 * them with the device serial through ApiClient.join. The checks in onClick run in a fixed order,
 * so only the first failing rule's message is shown. The server reply comes back through onResult,
 * which finishes the screen on state 200 and otherwise shows the server message. onError shows a
 * message from a resource id, and local reflection failures use the same path.
 */
package com.valtedex.ppt2_specialsoilder.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valtedex.ppt2_specialsoilder.R;
import com.valtedex.ppt2_specialsoilder.api.ApiCallback;
import com.valtedex.ppt2_specialsoilder.api.ApiClient;
import com.valtedex.ppt2_specialsoilder.util.MessageHelper;

import org.json.JSONObject;

/**
 * 막강용병단!
 * 회원가입 화면 스크린
 */
public class JoinActivity extends AppCompatActivity implements
        View.OnClickListener, ApiCallback {

    private EditText idInput, pw1Input, pw2Input, friendsInput;
    private Button joinButton;

    /**
     * View 초기화
     */
    private void initViews() {
        idInput = (EditText) findViewById(R.id.join_id);
        pw1Input = (EditText) findViewById(R.id.join_pw1);
        pw2Input = (EditText) findViewById(R.id.join_pw2);
        friendsInput = (EditText) findViewById(R.id.join_friends);
        joinButton = (Button) findViewById(R.id.btn_join);

        joinButton.setOnClickListener(this);
    }

    /**
     * 아이디가 4자 이상인지 체크한다.
     */
    private boolean isIdValid(String id) {
        // More than 3 characters passes: "abcd" (length 4) is accepted, "abc" (length 3) is
        // rejected.
        return id.length() > 3;
    }

    /**
     * 두 패스워드가 같은지 체크한다.
     */
    private boolean isSamePassword(String pw1, String pw2) {
        // compareTo returns 0 only for identical character sequences, so the comparison is
        // case-sensitive: "Pass" and "pass" differ.
        return pw1.compareTo(pw2) == 0;
    }

    /**
     * 패스워드가 4자 이상인지 체크한다.
     */
    private boolean isPasswordValid(String pw) {
        // Same rule as the id: at least 4 characters.
        return pw.length() > 3;
    }

    /**
     * 서버에서 응답이 왔을때 호출
     */
    @Override
    public void onResult(Object result) {
        try {
            JSONObject resultObject = new JSONObject(String.valueOf(result));
            int state = resultObject.getInt("state");
            String msg = resultObject.getString("msg");
            // The value is discarded, but reading it still sends a reply without a value field
            // into the catch block.
            resultObject.getString("value");
            if (state == 200) {
                //성공
                MessageHelper.show(this, "가입성공");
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
        MessageHelper.show(this, (Integer) result);
    }

    /**
     * View Event 핸들러
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_join:
                //회원가입
                String id = idInput.getText().toString();
                String pw1 = pw1Input.getText().toString();
                String pw2 = pw2Input.getText().toString();
                String friends = friendsInput.getText().toString();
                // Empty checks come first, so an empty id gets the missing-id message rather than
                // the too-short message.
                if (id.compareTo("") == 0) {
                    MessageHelper.show(this, R.string.toast_noting_id);
                } else if (pw1.compareTo("") == 0) {
                    MessageHelper.show(this, R.string.toast_noting_pw);
                } else if (pw2.compareTo("") == 0) {
                    MessageHelper.show(this, R.string.toast_noting_pw);
                } else if (!isIdValid(id)) {
                    MessageHelper.show(this, R.string.toast_id_short_length);
                } else if (!isSamePassword(pw1, pw2)) {
                    MessageHelper.show(this, R.string.toast_pw_different);
                } else if (!isPasswordValid(pw2)) {
                    MessageHelper.show(this, R.string.toast_pw_short_length);
                } else {
                    try {
                        // Build.SERIAL is read reflectively as a static field, hence get(null);
                        // pw2 is sent as the password, and friends may be empty because it is
                        // never checked.
                        ApiClient.join(id, pw2, (String) Build.class.getField("SERIAL").get(null), friends, this);
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                        onError(R.string.toast_normal_error);
                    } catch (NoSuchFieldException ex) {
                        ex.printStackTrace();
                        onError(R.string.toast_normal_error);
                    }
                }
                break;
        }
    }

    /**
     * 시작될때 호출되는 함수
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        initViews();
    }
}
