package com.brabelor.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Hosts a list of ads loaded from the server. Launch arguments are read once in onCreate, and the
 * list is refreshed on each onResume after the first.
 */
public class AdSyncFragment extends Fragment
		implements HolderInterface {

	private static final String ARG_AD_ID = "ad_id";
	private static final String ARG_PARTNER_ID = "partner_id";
	private static final String ARG_USER_ID = "user_id";
	private static final String ARG_PUB_IDX = "pub_idx";
	private static final String ARG_DEVICE_ID = "device_id";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CUST_ID = "cust_id";
	private static final String ARG_TEST = "test";

	RecyclerView mRvAdList;
	AdAdapter mAdAdapter;

	private String mDkey;

	String mAdId;
	private String mPartnerId;
	String mUid;
	private String mPubIdx;
	private String mDevId;
	private String mTitle;
	private String mTitleColor;
	private String mCustomerId;
	private boolean mTest;

	private OnFragmentInteractionListener mListener;

	private boolean mIsStart = true;

	public AdSyncFragment() {
		// Required empty public constructor
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param adId 광고 ID.
	 * @param partnerId 파트너 ID.
	 * @param uId 사용자 ID.
	 * @param pPubIdx 게재지 코드.
	 * @param devId 디바이스 ID.
	 * @param title title 표시 텍스트.
	 * @param custId 고객ID.
	 * @param isTest 테스트 여부.
	 * @return A new instance of fragment AdSyncFragment.
	 */
	public static AdSyncFragment newInstance(String adId, String partnerId,
										 String uId, String pPubIdx, String devId,
										 String title, String custId, boolean isTest) {
		AdSyncFragment fragment = new AdSyncFragment();
		Bundle args = new Bundle();
		args.putString(ARG_AD_ID, adId);
		args.putString(ARG_PARTNER_ID, partnerId);
		args.putString(ARG_USER_ID, uId);
		args.putString(ARG_PUB_IDX, pPubIdx);
		args.putString(ARG_DEVICE_ID, devId);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CUST_ID, custId);
		args.putBoolean(ARG_TEST, isTest);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
      if (getArguments() != null) {
          mAdId = getArguments().getString(ARG_AD_ID);
          mPartnerId = getArguments().getString(ARG_PARTNER_ID);
          mUid = getArguments().getString(ARG_USER_ID);
          mPubIdx = getArguments().getString(ARG_PUB_IDX);
          mDevId = getArguments().getString(ARG_DEVICE_ID);
          mTitle = getArguments().getString(ARG_TITLE);
          mCustomerId = getArguments().getString(ARG_CUST_ID);
          mTest = getArguments().getBoolean(ARG_TEST);

	        final SharedPreferences pref
			        = PreferenceManager.getDefaultSharedPreferences(getActivity());
	        // If the stored advertising ID no longer matches the one passed in, the fragment
	        // removes itself. The rest of onCreate still runs; replies that arrive after the
	        // removal are dropped.
	        if (!pref.getString("pref_key_adver_id", "").equals(mAdId)) {
		        Toast.makeText(getActivity(), "속성변경으로 광고가 종료됩니다", Toast.LENGTH_LONG).show();
		        finish();
	        }

	        try {
	          // mDkey stays null if encryption throws. Nothing else in this class reads it.
	          mDkey = AES_Util.encrypt(mDevId);
          } catch (Exception e) {
	          e.printStackTrace();
          }

          BrabelorSession.setIsStartedAdList(false); // 광고 리스트 시작 여부를 false 로 설정한다
	    }
	}

	@Override
	public void onResume() {
		super.onResume();

        // Start 일 경우에만 패키지를 체크한다
		if (mIsStart) {
			// The first resume runs a package check, and the list is loaded from that check's
			// callbacks. Later resumes only reload. The target is never null here, so the check
			// ends in reload() and not in finish().
			checkPackages("61");
			mIsStart = false;
		}
		else reload();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.as2_sdk_fragment_ad_list, container, false);
		mRvAdList = (RecyclerView) v.findViewById(R.id.as2_sdk_ad_list);
		mRvAdList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // title color 값을 android_manifest.xml 에서 가져옴
		int color = 0x000000;
		try {
		String packageName = getActivity().getPackageName();
		ApplicationInfo ai = getActivity().getPackageManager()
			.getApplicationInfo( packageName, PackageManager.GET_META_DATA );
		Bundle bundle = ai.metaData;
		// ai.metaData is null when the manifest declares no meta-data; the color then stays 0.
		if (bundle != null) color = bundle.getInt("title_bar_color");
		} catch (NameNotFoundException e) {
		e.printStackTrace();
		}
        // A zero or missing meta-data value leaves mTitleColor null, so the detail screen gets no
        // color extra. For example, 0xFF3366CC is masked to 0x3366CC and formatted as "3366CC".
        if (color != 0x000000)
            mTitleColor = String.format("%06X", 0xFFFFFF & color);

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Requires the fragment to be attached. getActivity() is null after detach, so a package
	 * check reply that reaches a fragment no longer added is dropped before it gets here.
	 */
	final void finish() {
		getActivity().getSupportFragmentManager().beginTransaction()
	        .remove(this).commit();
	}

    /** 패키지 확인 */
	private void checkPackages(final String target) {
		final AdSyncApiService apiService = HttpManager.getInstance().getApiService();
		Call<ResGetPackages> call = apiService.getPackages(mUid, mAdId, target);
		call.enqueue(new Callback<ResGetPackages>() {
		  @Override
		  public void onResponse(Call<ResGetPackages> call, Response<ResGetPackages> response) {
        if (!isAdded()) return;
        // body() is null for non-2xx responses; those take the failure path.
        ResGetPackages res = response.body();
        if (res == null) {
	        onFailure(call, new HttpException(response));
	        return;
        }
        // On a failed result the fragment is closed, and no package check is sent.
        if (!res.getResult()) {
	        LogUtil.e("get packages API Failed : " + res.getResultMesg());
	        Utils.showErrorToast(getActivity(), res);
	        finish();
	        return;
        }

		  // 패키지를 확인한다
		  String check = checkInstallPackage(res.getData());
		  apiService.setPackages(res.getPackageNum(), mUid, mAdId, check)
			  .enqueue(new Callback<BaseResult>() {
					@Override
					public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
						LogUtil.d("set packages success");
						// A null target closes the fragment. Any other target refreshes the list.
						// Both success and failure of setPackages take the same path.
						if (target == null) AdSyncFragment.this.finish();
						else reload();
					}

					@Override
					public void onFailure(Call<BaseResult> call, Throwable t) {
						LogUtil.e("set packages API Failed : " + t.getMessage());
						if (target == null) AdSyncFragment.this.finish();
						else reload();
					}
				});
		  }

		  @Override
		  public void onFailure(Call<ResGetPackages> call, Throwable t) {
        if (!isAdded()) return;
        LogUtil.e("get packages API Failed : " + t.getMessage());
        finish();
		  }
		});
	}

	/**
	 * 패키지를 확인한다
	 * @param packages the List<String> of packages
	 * @return result of installed packages. ex.)설치된 경우 00101
	 */
	final String checkInstallPackage(List<String> packages) {
		// For example, the list [a, b, c] with only c installed yields "001". Each entry is tested
		// independently.
		String result = "";
		if (packages != null) {
			PackageManager pm = getActivity().getPackageManager();
			for (String p : packages) {
				try {
					// Only whether the lookup throws matters here. The returned info is discarded.
					pm.getPackageInfo(p, PackageManager.GET_ACTIVITIES);
					result += "1";
				} catch (NameNotFoundException e) {
					result += "0";
				}
			}
		}

		return result;
	}

	/** 광고 목록 갱신 */
	final void reload() {
        // API 호출로 광고 목록을 요청한다
		HttpManager.getInstance().getApiService().getAdList(mPartnerId, mUid, mPubIdx)
          .enqueue(new Callback<ResAdList>() {

            @Override
            public void onResponse(Call<ResAdList> call, Response<ResAdList> response) {
              ResAdList res = response.body();
              if (res == null) {
                onFailure(call, new HttpException(response));
                return;
              }
              if (!res.getResult()) {
                LogUtil.e("Get AdList API Error : " + res.getResultMesg());
                Utils.showErrorToast(getActivity(), res);
              }
              else {
                // The adapter is created on the first successful load and reused afterwards. Data
                // is swapped in place and the whole list is redrawn.
                if (mAdAdapter == null) {
                  mAdAdapter = new AdAdapter(getActivity(), res.getAdList(), res.getBannerList(),
                                             res.getCompleteList(), res.getSavePoint(), res.getPointName());
                  mRvAdList.setAdapter(mAdAdapter);
                }
                else {
                  mAdAdapter.setData(res.getAdList(), res.getBannerList(), res.getCompleteList(),
                                     res.getSavePoint(), res.getPointName());
                  mAdAdapter.notifyDataSetChanged();
                }
                final String csUrl = res.getCsUrl();
                // The listener and CS URL are set again after every successful load, so a changed
                // URL replaces the old one.
                mAdAdapter.setHolderListener(AdSyncFragment.this, csUrl);
              }
            }

            @Override
            public void onFailure(Call<ResAdList> call, Throwable t) {
              LogUtil.e("get AdList API Fail : " + t.getMessage());
              Toast.makeText(getActivity(), R.string.err_network, Toast.LENGTH_SHORT).show();
            }
          });
	}

	@Override
	public void setCpi(final AdItem item) {
	    AdSyncApiService service = HttpManager.getInstance().getApiService();
			Call<BaseResult> call = service.setCpi(String.valueOf(item.getAdNo()), mUid, mPartnerId, mDevId, mAdId);
			call.enqueue(new Callback<BaseResult>() {
        @Override
        public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
          BaseResult res = response.body();
          if (res == null) {
            onFailure(call, new HttpException(response));
            return;
          }
          LogUtil.d("set cpi API Res = " + res.getResult());
          // The detail screen opens when the result is true or the code is 3000 or higher. The
          // error toast shows only for a false result with a code below 3000.
          if (res.getResult() || res.getResultCode() >= 3000) checkAgeLimitAndStartDetail(item);
          else {
            LogUtil.e("Set CPI API Failed : " + res.getResultMesg());
            Utils.showErrorToast(getActivity(), res);
          }
        }

        @Override
        public void onFailure(Call<BaseResult> call, Throwable t) {
          LogUtil.e("set cpi API Failed : " + t.getMessage());
          // A network failure still opens the detail screen, so the ad is never blocked by a
          // failed CPI report.
          checkAgeLimitAndStartDetail(item);
        }
      });
	}

	final void checkAgeLimitAndStartDetail(final AdItem item) {
    // A positive age limit requires the user to confirm the alert first. Dismissing the dialog
    // opens nothing.
    if (item.getAgeLimit() > 0) {
      DialogUtil.getInstance(getActivity())
	      .showMessageConfirm(item.getAlertMsg(), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          startDetailWeb(item.getDetailUrl(), item.getAdNo());
        }
      }, null);
    }
    else startDetailWeb(item.getDetailUrl(), item.getAdNo());
  }

	@Override
	public void startDetailWeb(String url, int adNo) {
        Intent detailIntent = new Intent(getActivity(), AdsyncDetail.class);
        detailIntent.putExtra("com.brabelor.det_url", url);
        detailIntent.putExtra("com.brabelor.partner_id", mPartnerId);
        detailIntent.putExtra("com.brabelor.cust_id", mCustomerId);
        detailIntent.putExtra("com.brabelor.pub_idx", mPubIdx);
				detailIntent.putExtra("com.brabelor.uid_num", mUid);
        detailIntent.putExtra("com.brabelor.title", mTitle);
        detailIntent.putExtra("com.brabelor.ad_no", adNo);
        detailIntent.putExtra("com.brabelor.title_color", mTitleColor);
        detailIntent.putExtra("com.brabelor.test", mTest);
        startActivity(detailIntent);
    }
}
