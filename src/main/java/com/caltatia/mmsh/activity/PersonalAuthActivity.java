/*
 * Runs a screen where the user enters a real name, ID number, mobile number and address and picks
 * photos of the front and back of an ID card, then submits them for certification. On start it
 * requests an upload token and host, records screen metrics, and loads any earlier certificate
 * info into the fields. Each picked photo is uploaded right away, and its returned URL is stored
 * in the shared files map. Confirm validates all fields and both URLs, then posts everything and
 * moves on to ComplteUserActivity. Back, from the action bar or the key, returns to LoginActivity.
 */
package com.caltatia.mmsh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.config.Config;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.http.service.UploadImageService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.LogManager;
import com.caltatia.mmsh.utils.SelectPhotoTool;
import com.caltatia.mmsh.utils.StringUtils;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 个人认证页面
 */
public class PersonalAuthActivity extends TitleBaseActicity implements
		OnClickListener {
	/**
	 * KEY1 and KEY2 serve as request and response parameter names, keys of the files map, and
	 * upload keys for the front and back photos.
	 */
	private static final String KEY1 = "identifurlz";
	private static final String KEY2 = "identifurlf";
	private static final String KEY3 = "license";

	private ImageView card1_img, card2_img;
	private ProgressBar card1_progress, card2_progress;
	private EditText etRealName, etCardId, personalPhone, personalAddress;

	private SelectPhotoTool tool;

	@Override
	protected void onCreateActionBar(Context context) {
		setCommonActionBar(R.string.personal_auth);
	}
	@Override
	public void onActionBarCreated(View actionBarView) {
		super.onActionBarCreated(actionBarView);
		// The action bar's back arrow does the same as the back key: it opens the login screen and
		// closes this one.
		actionBarView.findViewById(R.id.actionbar_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.actionToLogin(PersonalAuthActivity.this);
				finish();
			}
		});
	}

	public static void actionPersonalAuthActivity(Activity act) {
		Intent intent = new Intent(act, PersonalAuthActivity.class);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_auth);

		// The token request starts first so the upload credentials are more likely to be in place
		// before the user picks a photo. initViews must run before getShopData, because the data
		// callback writes into the views it assigns.
		getToken();
		initConfig();
		initViews();
		getShopData();

		findViewById(R.id.btnConfirm).setOnClickListener(this);
		((TextView) findViewById(R.id.cursor_auth)).setText(Html
				.fromHtml(getResources().getString(R.string.instruction)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoginActivity.actionToLogin(this);
			finish();
		}
		// super still runs after finish(), so the default back handling also applies.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These hold the credentials that onActivityResult passes to the upload. They stay empty until
	 * the getToken success callback fills them, and an error leaves them unchanged.
	 */
	private String tokenStr = "";
	private String host  ="";
	
	private void getShopData() {
		RequestParams params = new RequestParams();
		params.put("cId", UserManager.getUserObj().getString("bcId"));
		PublicService.getInstance().doMSMRequest(this, params, "https://bservice.example/api/mmdzg/client/getCertificateInfo",
				new JsonObjectListener() {
					@Override
					public void onObjError() {
					}

					@Override
					public void onJsonObject(JSONObject jsonObject) {
						initData(jsonObject);
					}
				});
	}

	/**
	 * Maps KEY1 and KEY2 to the server URL of each ID photo. checkCursorUserData requires both
	 * entries, and uploadUserData sends every entry as a parameter.
	 */
	private HashMap<String, String> files = new HashMap<String, String>();
	private void initData(JSONObject jsonObject) {
		// Clears the map first, so only URLs present in this response count as already uploaded. A
		// previously stored photo then passes validation without being uploaded again.
		files.clear();
		if (jsonObject.containsKey(KEY1)) {
			ImageLoaderUtil.setLoadImage(card1_img, jsonObject.getString(KEY1), jsonObject.get(KEY1));
			files.put(KEY1, jsonObject.getString(KEY1));
		}
		if (jsonObject.containsKey(KEY2)) {
			ImageLoaderUtil.setLoadImage(card2_img, jsonObject.getString(KEY2), jsonObject.get(KEY2));
			files.put(KEY2, jsonObject.getString(KEY2));
		}
		// Each text field is filled only when the response has that key, so missing keys leave any
		// typed text alone.
		if (jsonObject.containsKey("realName"))
			etRealName.setText(jsonObject.getString("realName"));
		if (jsonObject.containsKey("identifno"))
			etCardId.setText(jsonObject.getString("identifno"));
		if (jsonObject.containsKey("mobile"))
			personalPhone.setText(jsonObject.getString("mobile"));
		if (jsonObject.containsKey("address"))
			personalAddress.setText(jsonObject.getString("address"));
	}
	private void getToken() {
		// 获取token
		UploadImageService.getInstance().getToken(this,
				new UploadImageService.onSucessListener() {
					@Override
					public void onError() {

					}

					@Override
					public void onSucess(String token, String host) {
						tokenStr = token;
						PersonalAuthActivity.this.host = host;
					}
				});
	}

	private void initViews() {
		((TextView) findViewById(R.id.btnConfirm)).setOnClickListener(this);
		((TextView) findViewById(R.id.card1)).setOnClickListener(this);
		((TextView) findViewById(R.id.card2)).setOnClickListener(this);

		card1_img = (ImageView) findViewById(R.id.card1_img);
		card2_img = (ImageView) findViewById(R.id.card2_img);
		card1_progress = (ProgressBar) findViewById(R.id.card1_progress);
		card2_progress = (ProgressBar) findViewById(R.id.card2_progress);
		etRealName = (EditText) findViewById(R.id.etRealName);
		etCardId = (EditText) findViewById(R.id.etCardId);
		personalPhone = (EditText) findViewById(R.id.personalPhone);
		personalAddress = (EditText) findViewById(R.id.personalAddress);
		((TextView) findViewById(R.id.cursor_auth)).setText(Html
				.fromHtml(getResources().getString(R.string.instruction)));
		setAuttEditText(etRealName);
		setAuttEditText(etCardId);
		setAuttEditText(personalPhone);
		setAuttEditText(personalAddress);
	}
	
	

	@SuppressWarnings("deprecation")
	private void setAuttEditText(final EditText editText) {
		// The field starts out unfocusable, so it can't take focus when the screen opens. Its
		// click listener makes it focusable, focuses it and opens the keyboard.
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		editText.clearFocus();
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				editText.findFocus();
				PersonalAuthActivity.openKeyBoardPayInput(editText);
			}
		});
	}

	private void uploadUserData() {
		RequestParams params = new RequestParams();
		// Text values are trimmed, the same way checkCursorUserData read them when it validated
		// them.
		params.put("cId", UserManager.getUserObj().getString("bcId"));
		params.put("realName", etRealName.getText().toString().trim());
		params.put("identifno", etCardId.getText().toString().trim());
		params.put("mobile", personalPhone.getText().toString().trim());
		params.put("address", personalAddress.getText().toString().trim());
		// Adds the photo URLs under the names identifurlz and identifurlf, matching the keys read
		// back in initData.
		for (Map.Entry<String, String> entry : files.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		
		PublicService.getInstance().doMSMRequest(this, params, 
				"https://bservice.example/api/mmdzg/client/certificateCommit", new JsonObjectListener() {
			// On failure the progress dialog is closed and the user stays on this screen with the
			// input kept.
			@Override
			public void onObjError() {
				dismissProgressDialog();
			}
			@Override
			public void onJsonObject(JSONObject jsonObject) {
				dismissProgressDialog();
				ComplteUserActivity
				.actionComplteUser(PersonalAuthActivity.this);
				PersonalAuthActivity.this.finish();
			}
		});
	}

	public static void openKeyBoardPayInput(final EditText editText) {
		// The keyboard is shown after a 300 ms delay on the Timer's thread. The timer cancels
		// itself after that one run, so its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				timer.cancel();
			}
		}, 300);
	}

	private void initConfig() {
		// 获取手机屏幕信息
		Display d = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		Config.displayWidth = d.getWidth();
		Config.displayHeight = d.getHeight();
		Config.density = dm.density;
		Config.densityDpi = dm.densityDpi;
		Config.heightPixels = dm.heightPixels;
		Config.widthPixels = dm.widthPixels;
		LogManager.i(" -->>Config.displayWidth =" + Config.displayWidth);
		LogManager.i(" -->>Config.displayHeight =" + Config.displayHeight);
		LogManager.i(" -->>Config.density =" + Config.density);
		LogManager.i(" -->>Config.densityDpi =" + Config.densityDpi);
		LogManager.i(" -->>Config.heightPixels =" + Config.heightPixels);
		LogManager.i(" -->>Config.widthPixels =" + Config.widthPixels);
	}

	private boolean checkCursorUserData() {
		String realNameStr = etRealName.getText().toString().trim();
		String cardIdStr = etCardId.getText().toString().trim();
		String phoneStr = personalPhone.getText().toString().trim();
		String addressStr = personalAddress.getText().toString().trim();

		// Checks run in order and stop at the first failure, which shows its own toast. For
		// example, an 11-character name fails here before the ID number is checked. The name must
		// be 1 to 10 characters after trimming.
		if (realNameStr.length() < 1 || realNameStr.length() > 10) {
			ToastUtil.showNormalShortToast("请填写真实姓名");
			return false;
		} else if (StringUtils.checkWrongByte(realNameStr)) {
			ToastUtil.showNormalShortToast("姓名输入错误");
			return false;
		} else if (!StringUtils.isIdCard(cardIdStr)) {
			ToastUtil.showNormalShortToast("请填写正确的身份证号");
			return false;
		} else if (!StringUtils.isMobileNO(phoneStr)) {
			ToastUtil.showNormalShortToast("请填写正确的手机号");
			return false;
		} else if (TextUtils.isEmpty(addressStr)) {
			ToastUtil.showNormalShortToast("请填写通信地址");
			return false;
		} else if (TextUtils.isEmpty(files.get(KEY1))) {
			ToastUtil.showNormalShortToast("请上传身份证正面");
			return false;
		} else if (TextUtils.isEmpty(files.get(KEY2))) {
			ToastUtil.showNormalShortToast("请上传身份证背面");
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnConfirm:
				if (checkCursorUserData()) {
					// The dialog is shown only after validation passes, and uploadUserData's
					// callbacks close it.
					showProgressDialog(this);
					uploadUserData();
				}
				break;
	
			case R.id.card1:
				// The argument becomes the tool's biz type, which onActivityResult reads back: 0
				// for the front, 1 for the back.
				showPhotoDialog(0);
				break;
			case R.id.card2:
				showPhotoDialog(1);
				break;
			case R.id.card:
				// For this view, the photo type comes from the view's Integer tag.
				showPhotoDialog((Integer) v.getTag());
				break;
		}
	}

	private void showPhotoDialog(int type) {
		tool = new SelectPhotoTool(this, type);
		// A new SelectPhotoTool is made for each request, replacing the one onActivityResult
		// reads.
		tool.setUsePreview(true, 2);
		tool.showSelectDialog();
	}

	private JSONArray othersArray = new JSONArray();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing happens if no photo dialog has been opened or the tool returns no path.
		String path = tool == null ? null : tool.onActivityResult(requestCode, resultCode, data);
		if (path != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			final int type = tool.getBizType();
			String key = "";
			// The type chooses both the preview image and the upload key. Any type other than 0 or
			// 1 leaves the key empty.
			if (type == 0) {
				key = KEY1;
				card1_img.setImageBitmap(bitmap);
			} else if (type == 1) {
				key = KEY2;
				card2_img.setImageBitmap(bitmap);
			}
			// The old URL is dropped before uploading, so the photo counts as missing until this
			// upload's onSucess stores the new URL.
			files.remove(key);
			// 上传照片
			UploadImageService.getInstance().uploadFileAndListener(host, key,
					tokenStr, path, new UploadImageService.onAllSucessListener() {
						
						@Override
						public void onSucess(String key, String url) {
							// An empty key stores the URL in othersArray at index type - 2. For
							// example, type 3 goes to index 1. An entry already at that index is
							// replaced, otherwise the new one is inserted.
							if ("".equals(key)) {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("url", url);
								if (othersArray.size() > type - 2) {
									othersArray.set(type - 2, jsonObject);
								} else {
									othersArray.add(type - 2, jsonObject);
								}
							} else {
								files.put(key, url);
							}
						}

						@Override
						public void onProgress(String key, String path, double percent) {
							// The callback's key picks which progress bar to update.
							if (key.equals(KEY1)) {
								setPro(card1_progress, percent);
							}else if (key.equals(KEY2)) {
								setPro(card2_progress, percent);
							}
						}

						@Override
						public void onAllError() {
							ToastUtil.showNormalShortToast("图片上传失败");
						}
					});
		}
	}
	
	

	private void setPro(final ProgressBar bar, double pro) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bar.setVisibility(View.VISIBLE);
			}
		});
		// The fraction is scaled to a percentage and rounded. For example, 0.456 becomes 46. At
		// exactly 100 the bar is hidden again.
		bar.setProgress((int) Math.round(pro * 100));
		if ((int) Math.round(pro * 100) == 100) {
			bar.setVisibility(View.GONE);
		}
	}
}
