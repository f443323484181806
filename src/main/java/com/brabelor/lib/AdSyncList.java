/*
 * Shows a list of ads in a RecyclerView and sends the user from it to a web detail screen. On the
 * first resume it asks the server for a package list, reports which of those packages are
 * installed as a string of 0/1 flags, and then loads the ad list. Later resumes only reload the
 * list. Pressing back or the close button runs the same package report with a null target, and the
 * activity finishes once that report completes. Ad taps come back through HolderInterface: setCpi
 * reports the tap, checkAgeLimitAndStartDetail may ask for confirmation, and startDetailWeb opens
 * AdsyncDetail with ids copied from this activity's intent.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.R;
import com.brabelor.http.HttpManager;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.AdSyncApiService;
import com.brabelor.http.api.BaseResult;
import com.brabelor.http.api.ResAdList;
import com.brabelor.http.api.ResGetPackages;
import com.brabelor.http.util.DialogUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

@SuppressWarnings("deprecation")
public class AdSyncList extends Activity implements HolderInterface {

    /**
     * Customer service URL from the last ad list response. It is handed to the adapter together
     * with this activity as the holder listener.
     */
    String mCsUrl;
    String mAdId;
    String mUid;
    /**
     * Set in initLayout and nulled in onDestroy. reload looks it up again if a callback arrives
     * while it is null.
     */
    RecyclerView mRvAdList;
    /**
     * Created on the first successful reload and reused afterwards, with its data swapped on each
     * reload.
     */
    AdAdapter mAdAdapter;
    private final static String BASE_URL = "base_url";

    /**
     * mTitleColor holds six hex digits of the title bar color. It stays null when no color
     * meta-data is set and is passed on to the detail screen as it is.
     */
    private String mPartnerId, mPubIdx, mTitleColor, mDkey;
    private int mVunglePoint, mAdNo;
    private RelativeLayout mRootView;

    private boolean mIsVideoView = false;
    /**
     * True until the first onResume, so the package check with target "61" runs once per instance.
     */
    private boolean mIsStart = true;

    @Override
    public void onBackPressed() {
        // Does not call super. The activity finishes from checkPackages' callbacks, so leaving
        // waits for the package report calls to end.
        checkPackages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return early, so the setup below still runs before the activity
        // closes.
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.as2_sdk_ad_list);

        mRootView = (RelativeLayout) findViewById(R.id.root_layout);

        initLayout();
        mAdId = getIntent().getStringExtra("com.brabelor.advertising_id");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String orgID =sp.getString("pref_key_adver_id","");

        // The advertising id must match the one stored in preferences
        if(orgID.equals(mAdId)){

        }
        else{
            // A mismatch, including a null extra (equals(null) is false), shows a long toast and
            // closes the list.
            Toast.makeText(this,"속성변경으로 광고가 종료됩니다",Toast.LENGTH_LONG).show();
            finish();
        }

        mPartnerId = getIntent().getStringExtra("com.brabelor.partner_no");
        mUid = getIntent().getStringExtra("com.brabelor.uid_num");
        mPubIdx = getIntent().getStringExtra("com.brabelor.pub_idx");
        String deviceId = getIntent().getStringExtra("com.brabelor.device_id");
        try {
            // Any exception from the encryption is only printed, and mDkey stays null.
            mDkey = AES_Util.encrypt(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BrabelorSession.setIsStartedAdList(false);
    }

    /**
     * Binds the toolbar title, the list and the close button, then applies the optional
     * title_bar_color meta-data integer to the toolbar.
     */
    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.a2_sdk_toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.as2_sdk_title);
        Typeface font = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        textView.setTypeface(font);

        textView.setText(getIntent().getStringExtra("com.brabelor.title"));
        mRvAdList = (RecyclerView) findViewById(R.id.as2_sdk_ad_list);
        mRvAdList.setLayoutManager(new LinearLayoutManager(this));
        ImageButton btnClose = (ImageButton) findViewById(R.id.as2_sdk_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button behaves exactly like back: it reports packages with a null
                // target, which finishes the activity.
                checkPackages(null);
            }
        });

        // 0 doubles as "no color". Bundle.getInt returns 0 for a missing key, so an absent key,
        // missing meta-data or a failed lookup all leave the default toolbar.
        int titleColor = 0;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) titleColor = info.metaData.getInt("title_bar_color");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (titleColor != 0) {
            toolbar.setBackgroundColor(titleColor);
            // Drops the alpha byte and prints RGB as six upper-case hex digits; for example
            // 0xFF3366CC gives "3366CC".
            mTitleColor = String.format("%06X", (0xFFFFFF & titleColor));
        }
    }

    @Override
    protected void onDestroy() {
        mRvAdList = null;
        BrabelorSession.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume reports installed packages, and that report's callback then calls
        // reload. Later resumes, such as returning from AdsyncDetail, only fetch the list again.
        if (mIsStart) {
            checkPackages("61");
            mIsStart = false;
        } else {
            reload();
        }
    }

    @Override
    public void setCpi(final AdItem item) {
        AdSyncApiService brabelorService = HttpManager.getInstance().getApiService();

        brabelorService.setCpi(String.valueOf(item.getAdNo()), mUid, mPartnerId,
                getIntent().getStringExtra("com.brabelor.device_id"),mAdId).enqueue(new Callback<BaseResult>() {
            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                LogUtil.e("set cpi API Failed : " + t.getMessage());
                checkAgeLimitAndStartDetail(item);
            }

            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                BaseResult result = response.body();
                if (result == null) {
                    // Retrofit gives a null body for unsuccessful responses. Routing it into
                    // onFailure makes a bad status behave like a network failure.
                    onFailure(call, new HttpException(response));
                    return;
                }
                LogUtil.d("set cpi API Res = "+result.getResult());

                if(!result.getResult() && result.getResultCode() <3000){
                    LogUtil.e("Set CPI API Failed : " + result.getResultMesg());
                    Utils.showErrorToast(AdSyncList.this, result);
                }else{
                    checkAgeLimitAndStartDetail(item);
                }
            }
        });
    }

    @Override
    public void startDetailWeb(String url, int adNo) {
        // Without Wi-Fi or mobile data the whole list closes, not only the detail request.
        if (!isConnectedNetwork()) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Most ids are forwarded from this activity's own intent. The partner number is sent under
        // the key partner_id, and mTitleColor may be null.
        Intent intent = new Intent(AdSyncList.this, AdsyncDetail.class);
        intent.putExtra("com.brabelor.det_url", url);
        intent.putExtra("com.brabelor.partner_id", mPartnerId);
        intent.putExtra("com.brabelor.cust_id", getIntent().getStringExtra("com.brabelor.cust_id"));
        intent.putExtra("com.brabelor.pub_idx", mPubIdx);
        intent.putExtra("com.brabelor.uid_num", mUid);
        intent.putExtra("com.brabelor.title", getIntent().getStringExtra("com.brabelor.title"));
        intent.putExtra("com.brabelor.ad_no", adNo);
        intent.putExtra("com.brabelor.title_color", mTitleColor);

        intent.putExtra("com.brabelor.test", getIntent().getBooleanExtra("com.brabelor.test", false));

        startActivity(intent);
    }

    private boolean isConnectedNetwork() {
        // Only an active network of type Wi-Fi or mobile counts. Any other type, or no active
        // network at all, returns false.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isWifiConn = false;
        boolean isMobileConn = false;
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            isWifiConn = true;
        else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            isMobileConn = true;
        return (isWifiConn || isMobileConn);
    }

    final void checkAgeLimitAndStartDetail(final AdItem item) {
        // Items with an age limit above zero first show the item's alert message. Only the confirm
        // listener opens the detail.
        if (item.getAgeLimit() > 0) {
            DialogUtil.getInstance(this).showMessageConfirm(item.getAlertMsg(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDetailWeb(item.getDetailUrl(), item.getAdNo());
                }
            }, null);
        } else {
            startDetailWeb(item.getDetailUrl(), item.getAdNo());
        }
    }

    // Builds one flag per package: "1" if installed, "0" if not
    final String checkInstallPackage(List<String> packages) {
        // Flags keep the order of the input list; for example [a, b, c] with only b installed
        // gives "010". A null or empty list gives an empty string.
        String resultPackages = "";
        if (packages != null) {
            PackageManager pm = getPackageManager();
            for (String pkg : packages) {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, and that exception is what marks it "0".
                    pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                    resultPackages += "1";
                } catch (PackageManager.NameNotFoundException e) {
                    resultPackages += "0";
                }
            }
        }

        return resultPackages;
    }
    /**
     * Runs a two-step package report: it fetches package names for this uid and ad id, then sends
     * back their installed flags. A null target (back or close) finishes the activity afterwards,
     * and any other value (the first resume passes "61") reloads the list. A failed fetch always
     * finishes, while a failed send is treated like a success.
     */
    final void checkPackages(final String target) {

        final AdSyncApiService apiService = HttpManager.getInstance().getApiService();

        apiService.getPackages(mUid, mAdId, target).enqueue(new Callback<ResGetPackages>() {
            @Override
            public void onFailure(Call<ResGetPackages> call, Throwable t) {
                LogUtil.e("get packages API Failed : " + t.getMessage());
                finish();
            }

            @Override
            public void onResponse(Call<ResGetPackages> call, Response<ResGetPackages> response) {
                ResGetPackages packages = response.body();
                if (packages == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A result of false shows the server's error and finishes, even on the first
                // resume.
                if (!packages.getResult()) {
                    LogUtil.e("get packages API Failed : " + packages.getResultMesg());
                    Utils.showErrorToast(AdSyncList.this, packages);
                    finish();
                    return;
                }
                String resultPackages = checkInstallPackage(packages.getData());
                // Echoes the package number from the fetch response together with the flag string.
                apiService.setPackages(packages.getPackageNum(), mUid, mAdId, resultPackages).enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        LogUtil.e("set packages API Failed : " + t.getMessage());
                        if(target == null){
                            finish();
                        }else{
                            reload();
                        }
                    }

                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        // The body is not inspected, so any HTTP response counts as done.
                        LogUtil.d("set packages success");

                        if(target ==null){
                            finish();
                        }else{
                            reload();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the ad list and fills the adapter. No network finishes the activity, while a failed
     * request or a false result only shows a toast and keeps the current rows.
     */
    final void reload() {
        if (!isConnectedNetwork()) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        AdSyncApiService brabelorService = HttpManager.getInstance().getApiService();
        brabelorService.getAdList(mPartnerId, mUid, mPubIdx).enqueue(new Callback<ResAdList>() {
            @Override
            public void onFailure(Call<ResAdList> call, Throwable t) {
                LogUtil.e("get AdList API Fail : " + t.getMessage());
                Toast.makeText(AdSyncList.this, R.string.err_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ResAdList> call, Response<ResAdList> response) {
                ResAdList resAdList = response.body();
                if (resAdList == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (!resAdList.getResult()) {
                    LogUtil.e("Get AdList API Error : " + resAdList.getResultMesg());
                    Utils.showErrorToast(AdSyncList.this, resAdList);
                    return;
                }

                // onDestroy nulls the field, so a late response looks the view up again.
                if (mRvAdList == null) {
                    mRvAdList = (RecyclerView) findViewById(R.id.as2_sdk_ad_list);
                }

                // The first load builds the adapter. Later loads replace its data, and
                // notifyDataSetChanged redraws every row.
                if (mAdAdapter == null) {
                    mAdAdapter = new AdAdapter(AdSyncList.this, resAdList.getAdList(),
                            resAdList.getBannerList(), resAdList.getCompleteList(), resAdList.getSavePoint(), resAdList.getPointName());
                    mRvAdList.setAdapter(mAdAdapter);
                } else {
                    mAdAdapter.setData(resAdList.getAdList(),
                            resAdList.getBannerList(), resAdList.getCompleteList(), resAdList.getSavePoint(), resAdList.getPointName());
                    mAdAdapter.notifyDataSetChanged();
                }

                mCsUrl = resAdList.getCsUrl();
                // Re-sent after each load so holders get the latest customer service URL.
                mAdAdapter.setHolderListener(AdSyncList.this, mCsUrl);
            }
        });
    }
}
