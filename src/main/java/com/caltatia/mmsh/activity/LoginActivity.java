/*
 * Login screen that checks a phone and password, posts them to a login endpoint and, on success,
 * stores the credentials and user JSON through UserManager before chaining a second request to
 * checkAccountStatus. The two status codes from that reply decide which screen opens next. The
 * login button is enabled only while both fields hold text. Both fields stay unfocusable until
 * tapped, and then a delayed soft keyboard is shown. A result with request code 0 and result code
 * 100 fills the fields and logs in automatically.
 */
package com.caltatia.mmsh.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.NetworkUtil;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActicity implements View.OnClickListener {
	private View btnLogin;
	private EditText login_password, login_telephone;
	private CheckBox etpwdCheck;
	private TextView forget_password,tvCommonRegister;
	/**
	 * Written by onClick and again by check, so both hold the trimmed field text from the latest
	 * login attempt.
	 */
	private String phone, pwd;

	/** 是否有进入动画效果 */
	private static final String HAS_ANIMATION = "has_animation";
	/**
	 * Read from the launch intent in onCreate and false when the extra is absent.
	 */
	private boolean isHasAnimation;

	public static void actionToLogin(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
	}

	public static void actionToLoginWithAnimation(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		intent.putExtra(HAS_ANIMATION, true);
		context.startActivity(intent);
		// Called right after startActivity so the roll_up/roll animations apply to this
		// transition.
		context.overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_login);
		isHasAnimation = getIntent().getBooleanExtra(HAS_ANIMATION, false);
		initViews();

	}

	/**
	 * Waits 300 ms on a Timer thread before asking InputMethodManager to show the keyboard, which
	 * gives the focus request made in the click handler time to take effect. Cancelling inside run
	 * ends the timer after its single run.
	 */
	public static void openKeyBoardPayInput(final EditText editText){
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				timer.cancel();
			}
		}, 300);
	}

	@SuppressLint("NewApi")
	private void initViews() {
		// Any stored user is cleared each time the screen is built, so only a later successful
		// login sets it again through setUser.
		UserManager.clearUser();
		login_telephone = (EditText) findViewById(R.id.login_telephone);
		login_telephone.setText(UserManager.getPhone());
		//输入的时候判断是否可以点击
		login_telephone.addTextChangedListener(watcher);

		// 点击后才获取焦点并弹出键盘
		login_telephone.setFocusable(false);
		login_telephone.setFocusableInTouchMode(false);
		login_telephone.clearFocus();
		login_telephone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login_telephone.setFocusable(true);
				login_telephone.setFocusableInTouchMode(true);
				login_telephone.requestFocus();
				login_telephone.findFocus();
				openKeyBoardPayInput(login_telephone);

			}
		});
		
		
		etpwdCheck = (CheckBox) findViewById(R.id.etpwd_check);
		// Registered before login_password is assigned on 121; it only fires on a user toggle,
		// after initViews has finished. Checked shows plain text, and the selection is moved to
		// the end so the cursor stays after the last character.
		etpwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				login_password.setSelection(login_password.getText().toString().length());
			}
		});

		login_password = (EditText) findViewById(R.id.login_password);
		login_password.setText(UserManager.getPwd());

		// 点击后才获取焦点并弹出键盘
		login_password.setFocusable(false);
		login_password.setFocusableInTouchMode(false);
		login_password.clearFocus();
		login_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login_password.setFocusable(true);
				login_password.setFocusableInTouchMode(true);
				login_password.requestFocus();
				login_password.findFocus();
				openKeyBoardPayInput(login_password);


			}
		});
		login_password.addTextChangedListener(watcher);

		forget_password = (TextView) findViewById(R.id.forget_password);
		btnLogin = findViewById(R.id.btnLogin);
		// Selected marks the disabled look here, as in the watcher: selected with disabled,
		// unselected with enabled.
		btnLogin.setSelected(true);
		// With a saved phone but an empty saved password, the button stays disabled and selected
		// until the watcher sees both fields filled.
		if (UserManager.getPhone().length() > 0 && UserManager.getPwd().length() > 0) {
			btnLogin.setEnabled(true);
			btnLogin.setClickable(true);
			btnLogin.setSelected(false);
		} else {
			btnLogin.setEnabled(false);
			btnLogin.setClickable(false);
		}


		btnLogin.setOnClickListener(this);
		forget_password.setOnClickListener(this);
		tvCommonRegister = (TextView) findViewById(R.id.tvCommonRegister);
		tvCommonRegister.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			phone = login_telephone.getText().toString().trim();
			pwd = login_password.getText().toString().trim();
			login(phone, pwd);
			break;
		case R.id.tvCommonRegister:
			RegisterOrFindPwdActivity.actionStartRegisterActivity(LoginActivity.this, 1);
			break;
		case R.id.forget_password:
			RegisterOrFindPwdActivity.actionStartFindPwdActivity(LoginActivity.this, 0);
			break;

		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Hides any progress dialog left by a pending request when the screen loses the
		// foreground.
		dismissProgressDialog();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen, finishes and then kills the whole process, so the lines
		// after killProcess are not normally reached.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		// Consumes the menu key so nothing else handles it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Lengths are measured untrimmed, so a phone field of only spaces enables the button,
			// yet check trims it to empty and shows the phone toast.
			if (login_telephone.getText().toString().length() > 0
					&& login_password.getText().toString().length() > 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnLogin.setClickable(true);
						btnLogin.setSelected(false);
						btnLogin.setEnabled(true);
						btnLogin.invalidate();
					}
				});

			} else {
				btnLogin.setClickable(false);
				btnLogin.setSelected(true);
				btnLogin.setEnabled(false);
				btnLogin.invalidate();
			}
		}
	};

	// 收到返回的账号密码后自动登录
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fields are set first, which fires the watcher, and then login starts with the same
		// trimmed values.
		if (requestCode == 0 && resultCode == 100) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				login_telephone.setText(bundle.getString("phone").trim());
				login_password.setText(bundle.getString("pwd").trim());
				login(bundle.getString("phone").trim(), bundle.getString("pwd").trim());
			}

		}

	}

	// 登录
	private void login(final String phone, final String pwd) {
		// check rereads the fields rather than using the arguments, and it stores them into the
		// phone and pwd fields.
		if (!check()) {
			return;
		}
		// The dialog stays up across both requests and is dismissed on an error from either
		// request, on a bad login reply or when the status reply arrives.
		showProgressDialog(this);
		RequestParams keyMap = new RequestParams();
		keyMap.put("phone", phone);
		keyMap.put("password", pwd);
		PublicService.getInstance().doObjectRequest(this, keyMap, "https://service.example/api/mmdzg/bc/login",
				new JsonObjectListener() {
                    @Override
                    public void onObjError() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {
                        String bcType = obj.getString("bcType");
                        String bcId = obj.getString("bcId");
                        // Both ids are needed for checkUser; if either is missing, the login stops
                        // here and nothing is stored.
                        if (TextUtils.isEmpty(bcId) || TextUtils.isEmpty(bcType)) {
                            ToastUtil.showNormalShortToast("数据异常");
                            dismissProgressDialog();
                            return;
                        }

                        // Credentials and user JSON are saved before the status check, and a
                        // failed status request clears the user again.
                        UserManager.setPhoneAndPwd(phone, pwd);
                        UserManager.setUser(obj.toJSONString());
                        checkUser(bcId, bcType);
                    }
                });
	}

	private boolean check() {
		if (!NetworkUtil.checkNetWork(LoginActivity.this)) {
			ToastUtil.showNormalShortToast("网络问题，请重试");
			return false;
		}
		phone = login_telephone.getText().toString().trim();
		pwd = login_password.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showNormalShortToast("请输入手机号或账户名");
			return false;
		}

		// Only the phone is checked for emptiness; the password must be 6 to 20 characters after
		// trimming, so 5 or 21 characters are rejected.
		if (pwd.length() > 20 || pwd.length() < 6) {
			ToastUtil.showNormalShortToast("请输入6-20位密码");
			return false;
		}
		return true;
	}
	
	/**
	 * 请求用户认证状态.
	 * 
	 */
	protected void checkUser(String bcId, final String bctype) {
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId", bcId);
		keyMap.put("bcType", bctype);

		// Status check that uses the ids from the login reply and picks the next screen from the
		// answer.
		PublicService.getInstance().doObjectRequest(this, keyMap, "https://service.example/api/mmdzg/bc/checkAccountStatus",
				new JsonObjectListener() {

					@Override
                    public void onObjError() {
						dismissProgressDialog();
						UserManager.clearUser();
					}

					@Override
                    public void onJsonObject(JSONObject obj) {
						dismissProgressDialog();
						// If either key is absent, the dialog is already dismissed and the user
						// stays on this screen.
						if (!(obj.containsKey("contractStatus") && obj.containsKey("accountInfoStatus"))) {
							return;
						}
						int contractStatus = obj.getIntValue("contractStatus");
						int accountInfoStatus = obj.getIntValue("accountInfoStatus");
						
						// contractStatus -1 or 3 goes to the contract branch. Otherwise,
						// accountInfoStatus -1 or 4 opens ComplteUserActivity. Otherwise,
						// contractStatus 1 opens AidutActivity and any other value opens
						// MainActivity. For example, contractStatus 2 with accountInfoStatus 1
						// opens MainActivity with the roll_down exit animation.
						if(!(contractStatus == -1 || contractStatus == 3)){
							if(accountInfoStatus == -1 || accountInfoStatus == 4){
								//未认证
								ComplteUserActivity.actionComplteUser(LoginActivity.this);
								finish();
							}else{
								//已经认证
								if(contractStatus == 1){
									AidutActivity.actionAidutActivity(LoginActivity.this);
									finish();
								}else{
									MainActivity.actionInstance(LoginActivity.this);
									finish();
									// Must follow finish so the roll_down animation applies to
									// closing this screen.
									overridePendingTransition(0, R.anim.roll_down);
								}
								
							}
						}else{
							//合同有问题
							int type = -1; // 0：法人认证   1：个人认证
							if(!TextUtils.isEmpty(bctype)){
								// Parse failures are swallowed, so an empty or non-numeric bctype
								// leaves type at -1 and ends in the toast branch.
								try {
									type = Integer.parseInt(bctype);
								} catch (Exception e) {
								}
							}
							if(type == 0){
								// 法人
								CursorAuthActivity.actionCursorAuth(LoginActivity.this);
							}else if(type == 1){
								// 个人
								PersonalAuthActivity.actionPersonalAuthActivity(LoginActivity.this);
							}else{
								ToastUtil.showNormalShortToast("程序异常");
							}
							// Runs in all three cases, so this screen closes even after the toast.
							finish();
						}

					}

				});
	}
}
