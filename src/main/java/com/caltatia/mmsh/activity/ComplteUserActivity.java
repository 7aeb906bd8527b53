/*
 * Collects a shop's profile, submits it, and then routes the user by account status. Text fields
 * are read only at commit time, while the business scope and the service address arrive as results
 * from two other screens. A single shop picture is uploaded as soon as it is picked, and its state
 * lives in iconUrl. A successful submit chains into checkUser, which opens either the audit screen
 * or the main screen and closes this one. Leaving by either the back arrow or the back key returns
 * to login instead of the previous screen.
 */
package com.caltatia.mmsh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.http.service.UploadImageService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.SelectPhotoTool;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;

/**
 * @功能描述 :完善店铺资料（店名、电话、营业时间、经营范围、服务地址、店铺图片），提交后进入审核或首页
 */
public class ComplteUserActivity extends TitleBaseActicity implements OnClickListener {

	/**
	 * Passed as the request code when opening the scope screen; onActivityResult branches on the
	 * result codes 100 and 200, not on this value.
	 */
	private static final int REQUEST_SCOPE = 100;
	private EditText et_shop_name, et_shop_phone, et_open_time;
	private TextView tv_scope, tv_location;
	private ImageView iv_shop_pic;
	private SelectPhotoTool tool;
	/**
	 * iconUrl has three states: "" means no picture (commit allows this), null means an upload is
	 * running (commit blocks), and any other value is the uploaded URL.
	 */
	private String scope, address, iconUrl = "";
	private double longitude, latitude;
	/**
	 * Stay empty until getToken answers; onError leaves them empty.
	 */
	private String tokenStr = "", host = "";

	/**
	 * Static entry point used by other screens to open this form.
	 */
	public static void actionComplteUser(Activity act) {
		act.startActivity(new Intent(act, ComplteUserActivity.class));
	}

	@Override
	protected void onCreateActionBar(Context context) {
		setCommonActionBar("完善资料");
		// The title-bar back arrow does the same as the hardware back key in onKeyDown, going to
		// login and finishing.
		setCommonBackClick(new OnCommonFinishClickListener() {
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complte_user);
		et_shop_name = (EditText) findViewById(R.id.et_shop_name);
		et_shop_phone = (EditText) findViewById(R.id.et_shop_phone);
		et_open_time = (EditText) findViewById(R.id.et_open_time);
		tv_scope = (TextView) findViewById(R.id.tv_scope);
		tv_location = (TextView) findViewById(R.id.tv_location);
		iv_shop_pic = (ImageView) findViewById(R.id.iv_shop_pic);
		tv_scope.setOnClickListener(this);
		tv_location.setOnClickListener(this);
		iv_shop_pic.setOnClickListener(this);
		findViewById(R.id.btnCommit).setOnClickListener(this);
		// The upload token and domain are fetched up front so they are already stored when a
		// picture is picked; the callback only stores them.
		UploadImageService.getInstance().getToken(this, new UploadImageService.onSucessListener() {

			@Override
			public void onSucess(String token, String domain) {
				tokenStr = token;
				host = domain;
			}

			@Override
			public void onError() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_scope:
			ScopeBusinessActivity.actionScropeBusinessActivity(this, REQUEST_SCOPE);
			break;
		case R.id.tv_location:
			ServiceLocationActivity.actionServiceLocation(this);
			break;
		case R.id.iv_shop_pic:
			// A new tool is created on every tap, and onActivityResult hands photo results to the
			// most recent one.
			tool = new SelectPhotoTool(this);
			tool.showSelectDialog();
			break;
		case R.id.btnCommit:
			commit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 carries "array", a JSON array of objects with "name". The raw string is
		// kept in scope and sent as-is, and the names are joined with "、" for display, so
		// [{"name":"A"},{"name":"B"}] shows "A、B".
		if (resultCode == 100 && data != null) {
			scope = data.getStringExtra("array");
			JSONArray array = JSON.parseArray(scope);
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < array.size(); i++) {
				names.append(i == 0 ? "" : "、").append(array.getJSONObject(i).getString("name"));
			}
			tv_scope.setText(names);
		} else if (resultCode == 200 && data != null) {
			address = data.getStringExtra("address");
			// Missing extras default to 0. The coordinates are also saved through UserManager with
			// latitude first.
			longitude = data.getDoubleExtra("Longitude", 0);
			latitude = data.getDoubleExtra("Latitude", 0);
			UserManager.setLocation(String.valueOf(latitude), String.valueOf(longitude));
			tv_location.setText(address);
		} else if (tool != null) {
			String path = tool.onActivityResult(requestCode, resultCode, data);
			if (path != null) {
				iv_shop_pic.setImageBitmap(BitmapFactory.decodeFile(path));
				// Set to null before uploading so commit refuses to submit until the callback sets
				// either the URL or "".
				iconUrl = null;
				// Passing host makes the callback's url the domain followed by the stored file
				// key.
				UploadImageService.getInstance().uploadFileAndListener(host, "", tokenStr, path,
						new UploadImageService.onAllSucessListener() {

							@Override
							public void onSucess(String key, String url) {
								iconUrl = url;
							}

							@Override
							public void onProgress(String key, String path, double percent) {
							}

							@Override
							public void onAllError() {
								iconUrl = "";
								ToastUtil.showNormalShortToast("图片上传失败");
							}
						});
			}
		}
	}

	/**
	 * Checks run in field order, and the first failure shows a toast and stops. The picture is
	 * optional; only an upload still in progress blocks.
	 */
	private void commit() {
		String name = et_shop_name.getText().toString().trim();
		String phone = et_shop_phone.getText().toString().trim();
		String openTime = et_open_time.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showNormalShortToast("请填写店铺名称");
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showNormalShortToast("请填写联系电话");
			return;
		}
		if (TextUtils.isEmpty(openTime)) {
			ToastUtil.showNormalShortToast("请填写营业时间");
			return;
		}
		if (TextUtils.isEmpty(scope)) {
			ToastUtil.showNormalShortToast("请选择经营范围");
			return;
		}
		if (TextUtils.isEmpty(address)) {
			ToastUtil.showNormalShortToast("请选择服务地址");
			return;
		}
		if (iconUrl == null) {
			ToastUtil.showNormalShortToast("店铺图片正在上传，请稍候");
			return;
		}
		// The account ids come from the stored logged-in user, not from this form.
		JSONObject user = UserManager.getUserObj();
		RequestParams params = new RequestParams();
		params.put("bcId", user.getString("bcId"));
		params.put("bcType", user.getString("bcType"));
		params.put("loginId", user.getString("loginId"));
		params.put("name", name);
		params.put("phone", phone);
		params.put("openTime", openTime);
		params.put("scope", scope);
		params.put("address", address);
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("iconUrl", iconUrl);
		// The dialog stays up through checkUser, and only its callbacks or a failure here dismiss
		// it.
		showProgressDialog(this);
		PublicService.getInstance().doMSMRequest(this, params, "https://bservice.example/api/mmdzg/bc/completeInfo",
				new JsonObjectListener() {

					@Override
					public void onObjError() {
						dismissProgressDialog();
					}

					@Override
					public void onJsonObject(JSONObject obj) {
						checkUser();
					}
				});
	}

	/**
	 * 与登录相同：合同审核中进入审核页，否则进入首页
	 */
	private void checkUser() {
		RequestParams params = new RequestParams();
		params.put("bcId", UserManager.getUserObj().getString("bcId"));
		params.put("bcType", UserManager.getUserObj().getString("bcType"));
		PublicService.getInstance().doObjectRequest(this, params,
				"https://bservice.example/api/mmdzg/bc/checkAccountStatus", new JsonObjectListener() {

					@Override
					public void onObjError() {
						dismissProgressDialog();
					}

					@Override
					public void onJsonObject(JSONObject obj) {
						dismissProgressDialog();
						// getIntValue gives 0 when the key is missing, so only an explicit 1 opens
						// the audit screen. finish() keeps this form out of the back stack in both
						// cases.
						if (obj.getIntValue("contractStatus") == 1) {
							AidutActivity.actionAidutActivity(ComplteUserActivity.this);
						} else {
							MainActivity.actionInstance(ComplteUserActivity.this);
						}
						finish();
					}
				});
	}

	private void toLogin() {
		LoginActivity.actionToLogin(this);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish does not run and toLogin
		// decides where the user goes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
