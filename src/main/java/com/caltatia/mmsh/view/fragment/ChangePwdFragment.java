/*
 * Changes the password for the bound phone. The number is prefilled from cache and locked, an SMS
 * code is requested for it, and the new password is sent together with that code. Input checks
 * need a 6-character code and a 6 to 20 character password typed twice identically. On success,
 * phone and password are stored through setPhoneAndPwd, then the cached user and password are
 * cleared. After that the login screen opens, the back stack is emptied and the host activity is
 * finished.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.activity.LoginActivity;
import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.StringUtils;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;

/**
 * 修改密码
 * 
 */
public class ChangePwdFragment extends BaseFragment implements View.OnClickListener {

	private EditText mEtPhone;
	private EditText mEtCheckCode;
	private TextView mTvSendCode;
	private EditText mEtNewPwd;
	private EditText mEtPwdRepeat;

	public static ChangePwdFragment newInstance() {
		return new ChangePwdFragment();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_changepassword, null);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		mEtPhone = (EditText) view.findViewById(R.id.et_phone);
		mEtCheckCode = (EditText) view.findViewById(R.id.et_check_code);
		mTvSendCode = (TextView) view.findViewById(R.id.tv_send_sms);
		mEtNewPwd = (EditText) view.findViewById(R.id.etPwd);
		mEtPwdRepeat = (EditText) view.findViewById(R.id.etPwdRepeat);
		// The number comes from the cached "phone" value, and the field is locked so the user
		// cannot edit it.
		mEtPhone.setText(UserManager.getUserObj().getString("phone"));
		mEtPhone.setFocusable(false);
		mEtPhone.setClickable(false);
		mEtPhone.setEnabled(false);
		mTvSendCode.setOnClickListener(this);
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		mTvSendCode.setOnClickListener(this);
		view.findViewById(R.id.btnConfirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			String newPwd = mEtNewPwd.getText().toString().trim();
			String repeatPwd = mEtPwdRepeat.getText().toString().trim();
			// The trimmed code must be exactly 6 characters, and an empty code fails the same
			// check.
			if ("".equals(mEtCheckCode.getText().toString().trim())
					|| mEtCheckCode.getText().toString().trim().length() != 6) {
				ToastUtil.showNormalShortToast("请输入6位验证码");
				return;
			}
			// The trimmed length must be in 6–20: 21 characters gives the too-long toast, while 5
			// characters or empty input gives the range toast.
			if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 20) {
				if (newPwd.length() > 20) {
					ToastUtil.showNormalShortToast("密码过长");
					return;
				}
				ToastUtil.showNormalShortToast("请输入6-20位密码");
				return;
			}
			// The trimmed new and repeated passwords must match exactly before modifyPwd runs.
			if (TextUtils.isEmpty(newPwd) || !newPwd.equals(repeatPwd)) {
				ToastUtil.showNormalShortToast("两次密码不一致");
				return;
			} else {
				modifyPwd(newPwd);
			}
			break;
		case R.id.tv_send_sms:
			sendMessage();
			break;
		case R.id.iv_back:
			this.popBackStack();
			break;
		}
	}

	private void sendMessage() {
		// Read untrimmed, but since the field is locked the text is the cached phone set in
		// initData.
		String phone = mEtPhone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showNormalShortToast("请输入手机号后再试");
		} else if (!StringUtils.isMobileNO(phone)) {
			ToastUtil.showNormalShortToast("请输入正确的手机号");
		} else {
			RequestParams keyMap = new RequestParams();
			keyMap.put("phone", phone);
			// This screen asks for code type "3"; ChangePhoneFragment asks for "2".
			keyMap.put("type", "3");
			mTvSendCode.setClickable(false);
			mTvSendCode.setEnabled(false);
			timer.start();
			PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://service.example/api/mmdzg/comm/sendCheckCode", new JsonObjectListener() {

				@Override
				public void onObjError() {
					// On error the label is reset and the button re-enabled at once.
					timer.onFinish();
					mTvSendCode.setClickable(true);
					mTvSendCode.setEnabled(true);
				}

				@Override
				public void onJsonObject(JSONObject obj) {
					if (obj.containsKey("success")) {
						if (obj.getIntValue("success") == 1)
							ToastUtil.showNormalShortToast("请求验证码成功");
					}
				}
			});
		}
	}

	/**
	 * Counts down 60 s in 1 s ticks; e.g. 30500 ms left shows 30 through integer division.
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
	 * 修改密码
	 * 
	 */
	private void modifyPwd(final String password) {
		super.showProgressDialog(getActivity());
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
		// Code and password are read again from the fields and trimmed, matching the values
		// onClick checked.
		keyMap.put("checkCode", mEtCheckCode.getText().toString().trim());
		keyMap.put("loginId", UserManager.getUserObj().getString("loginId"));
		keyMap.put("newPass", mEtNewPwd.getText().toString().trim());
		PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://service.example/api/mmdzg/bc/updatePass", new JsonObjectListener() {

			@Override
			public void onObjError() {
				dismissProgressDialog();
			}

			@Override
			public void onJsonObject(JSONObject obj) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), "密码修改成功！", Toast.LENGTH_SHORT).show();
				// The phone stored here is read from "mobilePhoneNumber", not the "phone" key used
				// elsewhere in these screens, and it is read before clearUser runs.
				UserManager.setPhoneAndPwd(UserManager.getUserObj().getString("mobilePhoneNumber"), password);
				UserManager.clearUser();
				UserManager.clearUserPwd();
				LoginActivity.actionToLogin(getActivity());
				popBackAllStack();
				// getActivity() returns null once the fragment is detached, and finish is skipped
				// then.
				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity != null)
					mainActivity.finish();
			}
		});

	}

}
