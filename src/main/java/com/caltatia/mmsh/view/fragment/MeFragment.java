/*
 * Shows the signed-in user's profile page (avatar, shop name, shop owner name and bound phone) and
 * opens the balance, user info or settings screens when their rows are tapped. The page is first
 * filled from the cached user object held by UserManager, then refreshed from the indexInfo
 * service, whose answer writes the owner name and phone back into that cache. A broadcast
 * receiver, registered in initData and unregistered in onDestroy, reruns the same fill whenever an
 * UPDATE_USERINFO intent arrives, and onResume reruns it each time the page comes back to the
 * front.
 */
package com.caltatia.mmsh.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.volley.RequestParams;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mHeadImg;
    private TextView mTvUserName;
    private TextView mTvShopName;
    private TextView mTvBindPhone;
    /**
     * Created and registered in initData on the host activity; onDestroy uses it to unregister,
     * and skips that step while it is still null.
     */
    private UpdateReceiver mReceiver;

    @Override
    public void onActionBarCreated(View actionBar) {
        super.onActionBarCreated(actionBar);
        // Gives this page's action bar container its own background drawable in place of the one
        // the base fragment sets up.
        actionBar.
                findViewById(R.id.barContainer).
                setBackgroundResource(R.drawable.shape_reception_bg);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        mHeadImg = (ImageView) rootView.findViewById(R.id.riv_me_head);
        mTvUserName = (TextView) rootView.findViewById(R.id.tv_username);
        mTvShopName = (TextView) rootView.findViewById(R.id.tv_shopname);
        mTvBindPhone = (TextView) rootView.findViewById(R.id.tv_bind_phone);
        rootView.findViewById(R.id.ll_user_info).setOnClickListener(this);
        rootView.findViewById(R.id.rl_user_info).setOnClickListener(this);
        rootView.findViewById(R.id.rl_me_help).setOnClickListener(this);
        rootView.findViewById(R.id.rl_me_setting).setOnClickListener(this);
        rootView.findViewById(R.id.rl_balance_account).setOnClickListener(this);
        // The filter matches only the UPDATE_USERINFO action, so other broadcasts never reach the
        // receiver.
        mReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caltatia.mmsh.UPDATE_USERINFO");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so edits made on a pushed screen such as UserInfoFragment
        // show once the user comes back.
        setData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the filter's action check before refreshing.
            if (intent.getAction().equals("com.caltatia.mmsh.UPDATE_USERINFO")) {
                setData();
            }
        }

    }

    private void setData() {
        // The same headUrl value is passed as both URL arguments of the avatar loader.
        ImageLoaderUtil.setLoadAvatarImage(mHeadImg, UserManager.getUserObj().getString("headUrl"), UserManager
                .getUserObj().getString("headUrl"));
        // Until a phone is cached the label shows the prefix alone; the network reply below may
        // then replace it.
        if (UserManager.getUserObj().getString("phone") != null) {
            mTvBindPhone.setText("绑定手机号：" + UserManager.getUserObj().getString("phone"));
        } else {
            mTvBindPhone.setText("绑定手机号：");
        }
        // Each call reads the cached fields first and then fires a network request, so the page
        // can show stale values until that reply lands.
        getShopName();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rl_balance_account:
                addToBackStack(BalanceInfoFragment.newInstance());
                break;
            // The whole info block and its row both lead to the same user info screen.
            case R.id.rl_user_info:
            case R.id.ll_user_info:
                addToBackStack(UserInfoFragment.newInstance());
                break;

            case R.id.rl_me_setting:
                addToBackStack(SettingFragment.newInstance());
                break;
        }
    }

    /**
     * 获取店铺名称
     */
    private void getShopName() {
        // All three request fields come from the cached user object, so the call depends on login
        // having stored bcId, bcType and loginId.
        RequestParams requestParams = new RequestParams();
        requestParams.put("bcId", UserManager.getUserObj().getString("bcId"));
        requestParams.put("bcType", UserManager.getUserObj().getString("bcType"));
        requestParams.put("loginId", UserManager.getUserObj().getString("loginId"));

        PublicService.getInstance().
                doMSMRequest(getActivity(), requestParams, "https://bservice.example/api/mmdzg/bc/indexInfo", new JsonObjectListener() {

                    @Override
                    public void onObjError() {
                        // On failure only the shop name is cleared; the owner name and phone
                        // labels keep whatever they already showed.
                        mTvShopName.setText("");
                    }

                    @Override
                    public void onJsonObject(JSONObject jsonObject) {
                        mTvShopName.setText(jsonObject.getString("name"));
                        String bossName = jsonObject.getString("bossName");
                        // Writes the owner name back to the cache so other screens reading
                        // UserManager see the server value.
                        UserManager.setUserAtu("bossName",bossName);
                        mTvUserName.setText("店掌柜：" + bossName);
                        mTvBindPhone.setText("绑定手机号：" + jsonObject.getString("bindPhone"));
                        // Caching bindPhone as "phone" lets the next setData show this number at
                        // once, before its own request returns.
                        UserManager.setUserAtu("phone", jsonObject.getString("bindPhone"));
                    }
                });

    }

}
