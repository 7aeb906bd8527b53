/*
 * Settings screen with three actions: going back, pushing the password-change screen onto the back
 * stack, and starting an update check through the Umeng update agent. initData registers the
 * fragment as the agent's update listener. onUpdateReturned shows a toast when the result is not
 * an available update.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.caltatia.mmsh.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * 此模块用来管理有关设置
 */

public class SettingFragment extends BaseFragment implements View.OnClickListener,UmengUpdateListener{

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, null);
    }


    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_changeword).setOnClickListener(this);
        view.findViewById(R.id.tv_checkupdate).setOnClickListener(this);
        // Registered in initData, before the update button can be pressed, so the check's result
        // reaches onUpdateReturned.
        UmengUpdateAgent.setUpdateListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_changeword://设置界面--修改密码

                addToBackStack(ChangePwdFragment.newInstance());
                break;


            case R.id.tv_checkupdate://设置界面--检查更新
                //强制更新
                UmengUpdateAgent.forceUpdate(mContext);

                break;

            case R.id.iv_back:
                popBackStack();
                break;

        }
    }


    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        // Any status other than Yes shows the up-to-date toast; a Yes status gets no handling
        // here.
        if (updateStatus != UpdateStatus.Yes) {//没有更新信息
            Toast.makeText(getActivity(), "已经是最新版本", Toast.LENGTH_SHORT).show();
        }

    }


}
