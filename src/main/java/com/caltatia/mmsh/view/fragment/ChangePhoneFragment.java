/*
 * Binds a new phone number to the account by first requesting an SMS code and then submitting the
 * number and code to the server. Both steps run the same empty and format checks on the trimmed
 * number. Sending a code disables the send button and starts a 60-second countdown on it, and a
 * failed request restores the button at once. A successful bind caches the phone, sends an update
 * broadcast and closes the screen.
 */
package com.caltatia.mmsh.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.StringUtils;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;

/**
 * 修改手机号
 */
public class ChangePhoneFragment extends BaseFragment implements View.OnClickListener {

	private EditText mEtPhone;
	private TextView mTvSendCode;
	private EditText mEtCode;

	public static ChangePhoneFragment newInstance() {
		return new ChangePhoneFragment();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_changephone, null);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		mEtPhone = (EditText) view.findViewById(R.id.et_phone);
		mEtCode = (EditText) view.findViewById(R.id.et_check_message);
		mTvSendCode = (TextView) view.findViewById(R.id.tv_message_check);
		mTvSendCode.setOnClickListener(this);
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		view.findViewById(R.id.btnConfirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			String phone = mEtPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showNormalShortToast("请输入手机号后再试");
				return;
			}
			if (!StringUtils.isMobileNO(phone)) {
				ToastUtil.showNormalShortToast("请输入正确的手机号");
				return;
			}
			// The code is not trimmed, unlike the phone, and is only checked for emptiness before
			// sending.
			String code = mEtCode.getText().toString();
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showNormalShortToast("请输入验证码");
				return;
			}
			bindPhone(phone, code);
			break;
		case R.id.iv_back:
			this.popBackStack();
			break;
		case R.id.tv_message_check:
			sendMessage();
			break;
		}
	}

	private void sendMessage() {
		String phone = mEtPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showNormalShortToast("请输入手机号后再试");
			return;
		}
		if (!StringUtils.isMobileNO(phone)) {
			ToastUtil.showNormalShortToast("请输入正确的手机号");
			return;
		}
		// The button is disabled before the request goes out, so further taps are ignored while
		// the countdown runs.
		mTvSendCode.setEnabled(false);
		mTvSendCode.setClickable(false);
		timer.start();
		RequestParams keyMap = new RequestParams();
		keyMap.put("phone", phone);
		// This screen asks for code type "2"; ChangePwdFragment asks for "3".
		keyMap.put("type", "2");
		PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://service.example/api/mmdzg/comm/sendCheckCode", new JsonObjectListener() {

			@Override
			public void onObjError() {
				mTvSendCode.setClickable(true);
				mTvSendCode.setEnabled(true);
				timer.cancel();
				// cancel stops the ticks but does not call onFinish, so it is called directly to
				// reset the label and re-enable the button.
				timer.onFinish();
			}

			@Override
			public void onJsonObject(JSONObject obj) {
				// The toast appears only when success equals 1; any other reply is silent and the
				// countdown keeps running.
				if (obj.containsKey("success")) {
					if (obj.getIntValue("success") == 1)
						ToastUtil.showNormalShortToast("请求验证码成功");
				}
			}
		});
	}

	/**
	 * Counts down 60 s in 1 s ticks; the label uses integer division, e.g. 59400 ms left shows 59.
	 * Being a field initializer, it exists before any click can start it.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			mTvSendCode.setText("还剩" + millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			mTvSendCode.setClickable(true);
			mTvSendCode.setEnabled(true);
			mTvSendCode.setText("发送验证码");
		}
	};

	/**
	 * 绑定手机号
	 */
	private void bindPhone(final String phone, String code) {
		// The dialog is closed in both callbacks.
		super.showProgressDialog(getActivity());
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
		keyMap.put("loginId", UserManager.getUserObj().getString("loginId"));
		keyMap.put("phone", phone);
		keyMap.put("code", code);
		PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://service.example/api/mmdzg/bc/bingPhone", new JsonObjectListener() {

			@Override
			public void onObjError() {
				dismissProgressDialog();
			}

			@Override
			public void onJsonObject(JSONObject obj) {
				// Any object reply counts as success; the phone is cached before the broadcast, so
				// the stored value is already updated when the intent is sent.
				dismissProgressDialog();
				ToastUtil.showNormalShortToast("绑定成功");
				UserManager.setUserAtu("phone", phone);
				getActivity().sendBroadcast(new Intent("com.caltatia.mmsh.UPDATE_USERPHONE"));
				popBackStack();
			}
		});

	}
}
