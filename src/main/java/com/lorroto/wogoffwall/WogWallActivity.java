/*
 * Screen that lists rewarded app-install ads and runs them one at a time. onCreate wires the views
 * and a package add/remove receiver in init, reads the ids passed by WGWall, and asks
 * WogWallServer for the ad list. getLists turns the JSON reply into AdInfo rows, and onLists hands
 * them to a fresh adapter. A single SharedPreferences value under SHARED_KEY holds the package of
 * the ad in progress. While it is non-empty no other download can start, and claiming an ad clears
 * it. Row taps arrive from the adapter through onItemClick.
 */
package com.lorroto.wogoffwall;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorroto.wogoffwall.adapter.AdListAdapter;
import com.lorroto.wogoffwall.info.AdInfo;
import com.lorroto.wogoffwall.receiver.PackageInstallBroadcastReceiver;
import com.lorroto.wogoffwall.server.WogWallServer;
import com.lorroto.wogoffwall.server.mWogWallListener;
import com.lorroto.wogoffwall.setting.AdViewSetting;
import com.lorroto.wogoffwall.utils.SharedPreferencesManager;
import com.lorroto.wogoffwall.utils.UtilManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WogWallActivity extends AppCompatActivity implements AdListAdapter.OnItemClickListener
{
    private static final String TAG = "WogWallActivity";
    /**
     * Preference key whose stored value is compared with each ad's package name. An empty value
     * means no ad is in progress.
     */
    public static final String SHARED_KEY = "app_";
    private TextView mTitleTxt;
    private TextView mSubMessageTxt;
    private RecyclerView mListView;

    private String mDeviceId;
    private String mGoogleId;
    private String mAppId;
    private String mUserId;

    SharedPreferencesManager mSharedManager;
    private PackageInstallBroadcastReceiver mReceiver;
    private AdListAdapter mAdapter;

    WogWallServer mWogWallServer;

    /**
     * Must run before the title and sub-message are set in onCreate, since it assigns the TextView
     * fields. The receiver registered here is released in onDestroy.
     */
    private void init() {
        mTitleTxt = (TextView) findViewById(R.id.m_title);
        mSubMessageTxt = (TextView) findViewById(R.id.m_sub);
        mListView = (RecyclerView) findViewById(R.id.m_list);
        mListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mReceiver = new PackageInstallBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(mReceiver, intentFilter);

        mSharedManager = new SharedPreferencesManager(this);
    }

    private void setSubMessage(String txt) {
        mSubMessageTxt.setText(txt);
    }

    private void setTitle(String txt) {
        mTitleTxt.setText(txt);
    }

    public void getLists(WogWallServer server) {
        server.getAdList(mDeviceId, mGoogleId, new mWogWallListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // Read once per reply: the stored package, or empty.
                    String temp = mSharedManager.get(SHARED_KEY, "");
                    JSONArray jsonArray = new JSONArray((String) obj);
                    ArrayList<AdInfo> objects = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each ad falls into one of three cases. Take a stored value of com.a: an
                        // installed com.a becomes STATE_DOWNLOADED and is ready to claim, an
                        // installed com.b is dropped, and com.c, not installed, becomes
                        // STATE_WAIT. A missing JSON key or a non-array reply throws into the
                        // catch, so the whole list is discarded with a toast.
                        if(UtilManager.isInstalled(getApplicationContext(), jsonObject.getString("ad_package")) && temp.compareTo(jsonObject.getString("ad_package")) == 0)
                            objects.add(new AdInfo(jsonObject.getString("ad_name"), jsonObject.getString("ad_icon_url"), jsonObject.getString("ad_download_url"), jsonObject.getString("ad_action"), jsonObject.getString("ad_package"), jsonObject.getInt("ad_reward"), AdInfo.STATE_DOWNLOADED));
                        else if(!UtilManager.isInstalled(getApplicationContext(), jsonObject.getString("ad_package")))
                            objects.add(new AdInfo(jsonObject.getString("ad_name"), jsonObject.getString("ad_icon_url"), jsonObject.getString("ad_download_url"), jsonObject.getString("ad_action"), jsonObject.getString("ad_package"), jsonObject.getInt("ad_reward"), AdInfo.STATE_WAIT));
                    }
                    onLists(objects);
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilManager.Toast(WogWallActivity.this, "광고 목록을 불러오지 못했습니다.");
                }
            }

            @Override
            public void onFailed(Object obj) {
                Log.e(TAG, obj + "");
            }
        });
    }

    /**
     * Linear search by exact package name. Returns the first matching index, or -1 when nothing
     * matches or the list is empty.
     */
    public int getPosition(String packageName, ArrayList<AdInfo> adInfos) {
        for(int i = 0; i < adInfos.size(); i++) {
            if(adInfos.get(i).getPackageName().compareTo(packageName) == 0)
                return i;
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since window features must be requested before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wogwall);

        init();

        AdViewSetting setting = (AdViewSetting) getIntent().getSerializableExtra(WGWall.SETTING);
        mDeviceId = getIntent().getStringExtra(WGWall.DEVICE_ID);
        mGoogleId = getIntent().getStringExtra(WGWall.GOOGLE_ID);
        mAppId = getIntent().getStringExtra(WGWall.APP_ID);
        mUserId = getIntent().getStringExtra(WGWall.USER_ID);

        // Without an AdViewSetting extra, fixed placeholder texts are shown.
        if(setting != null) {
            setTitle(setting.getTitle());
            setSubMessage(setting.getSubMessage());
        } else {
            setTitle("테스트");
            setSubMessage("테스트");
        }

        mWogWallServer = WogWallServer.getInstance();

        getLists(mWogWallServer);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Setting the field to null after a successful unregister stops a later pass from
        // unregistering twice. If unregistering throws, the field stays set.
        if(mReceiver != null)
        {
            try {
                unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, AdInfo item)
    {
        if(item.getState() == AdInfo.STATE_WAIT) {
            // Only one ad may be in progress. The download link opens in an external viewer only
            // when no package is stored; otherwise a toast refuses.
            if(mSharedManager.get(SHARED_KEY, "").compareTo("") == 0) {
                UtilManager.Toast(this, "다운로드 후 설치확인 버튼을 꼭 누르세요.");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(item.getDownUrl()));
                startActivity(i);
            } else {
                UtilManager.Toast(this, "이미 진행 중인 이벤트가 있습니다. 이벤트 완료 후 진행이 가능합니다.");
            }
        } else if(item.getState() == AdInfo.STATE_DOWNLOADED) {
            // On success the stored package is cleared and the list reloaded. The claimed app is
            // still installed but no longer matches the stored value, so it drops out of the list.
            // A failure is only logged and leaves the stored value in place.
            mWogWallServer.complete(mDeviceId, mGoogleId, mAppId, mUserId, item.getName(), item.getPackageName(), new mWogWallListener() {
                @Override
                public void onSuccess(Object aObject) {
                    mSharedManager.put(SHARED_KEY, "");
                    getLists(mWogWallServer);
                }

                @Override
                public void onFailed(Object aObject) {
                    Log.e(TAG, aObject + "");
                }
            });
        }
    }

    public void onLists(ArrayList<AdInfo> infos)
    {
        // A new adapter is built on every reload instead of updating the old one, and this
        // activity becomes its click listener.
        mAdapter = new AdListAdapter(getApplicationContext(), infos);
        mAdapter.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the intent that getIntent returns, but the id fields keep the values read in
        // onCreate; only the list is fetched again.
        setIntent(intent);
        getLists(mWogWallServer);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.e(TAG, "onRestart");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.e(TAG, "onStop");
    }

}
