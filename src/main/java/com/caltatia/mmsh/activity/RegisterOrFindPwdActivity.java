/*
 * Runs one screen in two modes, registration or password recovery, chosen by an int extra that the
 * two static starters put in the launching Intent. onCreateActionBar reads the mode into
 * currentActivityType, and onCreate then loads the layout for that mode and wires the shared
 * fields plus the mode's own confirm button and text watcher. The watchers enable the confirm
 * button only when field lengths fit. Sending an SMS code starts a 60 second countdown on the send
 * button. On confirm, doDataCheck validates the input and copies it into fields; registration then
 * opens ChooseActivity, while recovery posts the new password and returns the phone and password
 * as a result.
 */
package com.caltatia.mmsh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.KeyboardUtil;
import com.caltatia.mmsh.utils.StringUtils;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;

public class RegisterOrFindPwdActivity extends TitleBaseActicity implements
		View.OnClickListener {
	private static final String INTENT_ACTIVITY = "intent_activity";
	private static final int INTENT_REGISTER_ACTIVITY = 0x0001;
	private static final int INTENT_FIND_PWD_ACTIVITY = 0x0002;
	private EditText et_phone, et_sms_code, etPwd, etPwdRepeat;
	private TextView tv_send_sms, btnConfirm;
	private CheckBox etpwdCheck, llpwdCheck;
	private int currentActivityType;

	public static void actionStartRegisterActivity(Activity actcontext,
			int requestCode) {
		Intent intent = new Intent(actcontext, RegisterOrFindPwdActivity.class);
		intent.putExtra(INTENT_ACTIVITY, INTENT_REGISTER_ACTIVITY);
		actcontext.startActivity(intent);
	};

	public static void actionStartFindPwdActivity(Activity actcontext,
			int requestCode) {
		Intent intent = new Intent(actcontext, RegisterOrFindPwdActivity.class);
		intent.putExtra(INTENT_ACTIVITY, INTENT_FIND_PWD_ACTIVITY);
		actcontext.startActivityForResult(intent, requestCode);
	};

	@Override
	public void onCreateActionBar(Context context) {
		// This is the only place currentActivityType is assigned. A missing extra falls back to
		// registration mode.
		currentActivityType = getIntent().getIntExtra(INTENT_ACTIVITY,
				INTENT_REGISTER_ACTIVITY);
		if (currentActivityType == INTENT_REGISTER_ACTIVITY) {
			setCommonActionBar("手机验证");
		} else if (currentActivityType == INTENT_FIND_PWD_ACTIVITY) {
			setCommonActionBar("找回密码");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (currentActivityType == INTENT_REGISTER_ACTIVITY) {
			setContentView(R.layout.activity_register);
			initPublic();
			initRegister();
		} else if (currentActivityType == INTENT_FIND_PWD_ACTIVITY) {
			setContentView(R.layout.activity_findpwd);
			initPublic();
			initPWD();
		}
	}

	/**
	 * Binds the views both layouts share, so it must run before initRegister or initPWD, which
	 * attach watchers to these fields.
	 */
	private void initPublic() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_sms_code = (EditText) findViewById(R.id.et_sms_codes);
		tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
		tv_send_sms.setOnClickListener(this);

		etPwd = (EditText) findViewById(R.id.etPwd);
		etpwdCheck = (CheckBox) findViewById(R.id.etpwd_check);
		etpwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etPwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					etPwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				// Changing the transformation method resets the cursor, so this moves it back to
				// the end of the text.
				etPwd.setSelection(etPwd.getText().toString().length());
			}
		});
	}

	/**
	 * Starts the confirm button disabled and selected, then lets watcherRegister re-evaluate it on
	 * every edit of the phone, code or password field.
	 */
	private void initRegister() {
		btnConfirm = (TextView) findViewById(R.id.btnConfirmID);
		btnConfirm.setText("进入审核认证");
		btnConfirm.setClickable(false);
		btnConfirm.setSelected(true);
		btnConfirm.setEnabled(false);
		btnConfirm.setOnClickListener(this);
		et_phone.addTextChangedListener(watcherRegister);
		et_sms_code.addTextChangedListener(watcherRegister);
		etPwd.addTextChangedListener(watcherRegister);
	}

	TextWatcher watcherRegister = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button is enabled only for an 11-character phone, a 6-character code and a 6 to
			// 20 character password, each measured after trimming. For example, a 5-character
			// password takes the else branch and disables the button.
			if (et_phone.getText().toString().trim().length() == 11
					&& et_sms_code.getText().toString().trim().length() == 6) {
				if (etPwd.getText().toString().trim().length() >= 6
						&& etPwd.getText().toString().trim().length() <= 20) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							btnConfirm.setClickable(true);
							btnConfirm.setSelected(false);
							btnConfirm.setEnabled(true);
							btnConfirm.invalidate();
						}
					});
				} else {
					btnConfirm.setClickable(false);
					btnConfirm.setSelected(true);
					btnConfirm.setEnabled(false);
					btnConfirm.invalidate();
				}
			} else {
				btnConfirm.setClickable(false);
				btnConfirm.setSelected(true);
				btnConfirm.setEnabled(false);
				btnConfirm.invalidate();
			}
		}
	};

	private void initPWD() {
		llpwdCheck = (CheckBox) findViewById(R.id.llpwd_check);
		// The listener reads etPwdRepeat only when the box is toggled, which happens after the
		// field is bound a few lines below.
		llpwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etPwdRepeat
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					etPwdRepeat
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				etPwdRepeat.setSelection(etPwdRepeat.getText().toString()
						.length());
			}
		});
		etPwdRepeat = (EditText) findViewById(R.id.etPwdRepeat);
		btnConfirm = (TextView) findViewById(R.id.btnConfirmID);
		btnConfirm.setText("保存并登录");
		btnConfirm.setClickable(false);
		btnConfirm.setSelected(true);
		btnConfirm.setEnabled(false);
		btnConfirm.setOnClickListener(this);

		et_phone.addTextChangedListener(watcherFindpwd);
		et_sms_code.addTextChangedListener(watcherFindpwd);
		etPwd.addTextChangedListener(watcherFindpwd);
		etPwdRepeat.addTextChangedListener(watcherFindpwd);
	}

	/**
	 * Applies the same length rules as watcherRegister, plus a check that the repeated password
	 * has the same trimmed length as the password. It compares lengths only; the full equality
	 * check happens later in doDataCheck.
	 */
	TextWatcher watcherFindpwd = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (et_phone.getText().toString().trim().length() == 11
					&& et_sms_code.getText().toString().trim().length() == 6) {
				if (etPwd.getText().toString().trim().length() >= 6
						&& etPwd.getText().toString().trim().length() <= 20) {
					// When the lengths differ, this branch leaves the button in whatever state it
					// already had.
					if (etPwdRepeat.getText().toString().trim().length() == etPwd
							.getText().toString().trim().length()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								btnConfirm.setClickable(true);
								btnConfirm.setSelected(false);
								btnConfirm.setEnabled(true);
								btnConfirm.invalidate();
							}
						});
					}
				} else {
					btnConfirm.setClickable(false);
					btnConfirm.setSelected(true);
					btnConfirm.setEnabled(false);
					btnConfirm.invalidate();
				}
			} else {
				btnConfirm.setClickable(false);
				btnConfirm.setSelected(true);
				btnConfirm.setEnabled(false);
				btnConfirm.invalidate();
			}
		}
	};

	/**
	 * Filled by doDataCheck and read afterwards by onClick, reSetPwd and clear, so a successful
	 * doDataCheck must come before those uses.
	 */
	private String phone, smsCode, pwd, pwdRepeat;

	/**
	 * Checks, in order, the phone format, a code length of exactly 6, and a password length of 6
	 * to 20 characters, all without trimming. In recovery mode it also requires a non-empty repeat
	 * equal to the password. The first failure shows a toast and returns false.
	 */
	private boolean doDataCheck() {
		boolean flag = false;
		phone = et_phone.getText().toString();
		smsCode = et_sms_code.getText().toString();
		pwd = etPwd.getText().toString();
		if (!StringUtils.isMobileNO(phone)) {
			ToastUtil.showNormalLongToast("请输入正确的手机号");
		} else if (smsCode.length() != 6) {
			ToastUtil.showNormalLongToast("请输入手机验证码");
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			ToastUtil.showNormalLongToast("密码不在允许范围内");
		} else {
			if (currentActivityType == INTENT_FIND_PWD_ACTIVITY) {
				pwdRepeat = etPwdRepeat.getText().toString();
				if (!TextUtils.isEmpty(pwdRepeat) && pwdRepeat.equals(pwd)) {
					flag = true;
				} else {
					ToastUtil.showNormalLongToast("两次密码不一致！");
				}
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Counts down 60 seconds in 1-second ticks. Integer division shows 59400 ms as "59s". onFinish
	 * re-enables the send button.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			tv_send_sms.setText("还剩" + millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			tv_send_sms.setEnabled(true);
			tv_send_sms.setClickable(true);
			tv_send_sms.setText("发送验证码");
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_sms:
			// This local phone shadows the field of the same name, which is why the confirm branch
			// uses this.phone.
			String phone = et_phone.getText().toString();
			if (!TextUtils.isEmpty(phone) && StringUtils.isMobileNO(phone)) {
				// The countdown starts before the request is sent. On a request error the button
				// is re-enabled while the countdown keeps updating its text.
				timer.start();
				tv_send_sms.setEnabled(false);
				tv_send_sms.setClickable(false);

				RequestParams keyMap = new RequestParams();
				keyMap.put("phone", phone);
				// SMS code type: 1 registration, 3 password recovery
				int type;
				// The code type sent to the server is 1 for registration and 3 for password
				// recovery, with 1 as the fallback.
				if (currentActivityType == INTENT_REGISTER_ACTIVITY) {
					type = 1;
				} else if (currentActivityType == INTENT_FIND_PWD_ACTIVITY) {
					type = 3;
				} else {
					type = 1;
				}
				keyMap.put("type", String.valueOf(type));
				PublicService.getInstance().doMSMRequest(this, keyMap,
						"https://service.example/api/mmdzg/comm/sendCheckCode",
						new JsonObjectListener() {

							@Override
							public void onJsonObject(JSONObject obj) {
								ToastUtil.showNormalShortToast("请求验证码成功");
							}

							@Override
							public void onObjError() {
								tv_send_sms.setEnabled(true);
								tv_send_sms.setClickable(true);
							}
						});
			} else {
				ToastUtil.showNormalShortToast("请输入正确的手机号");
			}
			break;
		case R.id.btnConfirmID:
			KeyboardUtil.hideKeyBoard(this);
			if (currentActivityType == INTENT_REGISTER_ACTIVITY) {
				if (doDataCheck()) {
					// Passes the values that doDataCheck just stored, without contacting the
					// server here.
					ChooseActivity.actionChooseActivity(this, this.phone, smsCode,
							pwd);
				}
			} else if (currentActivityType == INTENT_FIND_PWD_ACTIVITY) {
				doFindPwd();
			}
			break;
		default:
			break;
		}
	}

	private void doFindPwd() {
		if (doDataCheck()) {
			// The progress dialog opened here is dismissed by either callback in reSetPwd.
			super.showProgressDialog(this);
			reSetPwd();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches whichever watcher set was attached for the current mode.
		if (currentActivityType == INTENT_REGISTER_ACTIVITY) {
			et_phone.removeTextChangedListener(watcherRegister);
			et_sms_code.removeTextChangedListener(watcherRegister);
			etPwd.removeTextChangedListener(watcherRegister);
		} else if (currentActivityType == INTENT_FIND_PWD_ACTIVITY) {
			et_phone.removeTextChangedListener(watcherFindpwd);
			et_sms_code.removeTextChangedListener(watcherFindpwd);
			etPwd.removeTextChangedListener(watcherFindpwd);
			etPwdRepeat.removeTextChangedListener(watcherFindpwd);
		}
		// Cancelling stops further ticks from writing to tv_send_sms after the screen is
		// destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Sends the phone, new password and SMS code stored by doDataCheck, so it must only be called
	 * after that check passes.
	 */
	protected void reSetPwd() {
		RequestParams keyMap = new RequestParams();
		keyMap.put("mobileNo", phone);
		keyMap.put("newPassword", pwd);
		keyMap.put("captchaCode", smsCode);
		PublicService.getInstance().doMSMRequest(this, keyMap,
				"https://service.example/api/mmdzg/bc/findPassword", new JsonObjectListener() {

					@Override
					public void onJsonObject(JSONObject obj) {
						dismissProgressDialog();
						clear(phone, pwd);
					}

					@Override
					public void onObjError() {
						dismissProgressDialog();
						ToastUtil.showNormalShortToast("找回密码失败");
					}
				});

	}

	private void clear(String phone, String pwd) {
		// Clears the stored user before returning the new credentials to the caller with result
		// code 100, then closes the screen.
		UserManager.clearUser();
		Bundle bundle = new Bundle();
		bundle.putString("phone", phone);
		bundle.putString("pwd", pwd);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(100, intent);
		finish();
	}
}
