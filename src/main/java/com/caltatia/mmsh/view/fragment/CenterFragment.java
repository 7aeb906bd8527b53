/*
 * Shows the signed-in user's profile page: avatar, shop name and bound phone, plus rows for
 * balance, phone binding, password change, update check and logout. While the view is built it
 * asks the server for the name and bound phone and caches both through UserManager. It also
 * fetches an upload token and host, which are kept in fields until an avatar is picked. A picked
 * photo reaches onActivityResult through SelectPhotoTool and is uploaded with that token. The
 * image URL is built as host plus the returned key and then posted to the server. Logout clears
 * the stored user data and returns to the login screen.
 */
package com.caltatia.mmsh.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.activity.LoginActivity;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.http.service.UploadImageService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.MainActionListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.LogManager;
import com.caltatia.mmsh.utils.SelectPhotoTool;
import com.caltatia.mmsh.utils.SpUtils;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.DialogBuilder;
import com.caltatia.mmsh.widget.RoundImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.File;

import org.json.JSONException;

/**
 * 个人中心
 * 
 */
@SuppressLint("ResourceAsColor")
public class CenterFragment extends BaseFragment implements View.OnClickListener, UmengUpdateListener {

	/**
	 * Static, so it is shared by every instance; getInstance sets it before construction and
	 * initData reads it later, and it stays true until the back button resets it.
	 */
	private static boolean isShowBackButton = false;

	private TextView center_title;
	private RoundImageView mHeadImage;

	private TextView bind_phone;

	/**
	 * Created anew on each avatar-row click; onActivityResult later asks it to turn the picker
	 * result into a file path.
	 */
	private SelectPhotoTool tool;

	/** 7牛相关 */
	private String host = "";
	/**
	 * Upload token and host filled by getToken; while host is empty, uploadImg reports a failed
	 * save instead of storing the URL.
	 */
	private String mToken = "";

	private String photo = "";
	private String key = "";
	/**
	 * Built in uploadImg as host + key, e.g. host "h/" and key "k1" give "h/k1"; updateUserInfo
	 * sends nothing while it is empty.
	 */
	private String iconUrl = "";// 头像url

	private ImageButton actionbar_back;

	/**
	 * The flag goes into the static field rather than arguments, because initData reads it only
	 * once the view is created.
	 */
	public static CenterFragment getInstance(boolean isShowBackBtn) {
		isShowBackButton = isShowBackBtn;
		return new CenterFragment();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_center, container, false);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		// Without a back button the title bar gets the blue background and the title turns white.
		if (!isShowBackButton) {
			view.findViewById(R.id.titlebar).setBackgroundColor(getResources().getColor(R.color.activity_text_blue));
			((TextView) view.findViewById(R.id.center_title)).setTextColor(Color.parseColor("#ffffff"));
		}
		actionbar_back = (ImageButton) view.findViewById(R.id.actionbar_back);
		if (isShowBackButton) {
			actionbar_back.setVisibility(View.VISIBLE);
			actionbar_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popBackStack();
					// Cleared after leaving so the next instance has no back button unless
					// getInstance sets it again.
					isShowBackButton = false;
				}
			});
		}
		mHeadImage = (RoundImageView) view.findViewById(R.id.ivPersonalIcon);
		// Shows the cached headUrl at once; a successful upload replaces this value in the cache.
		ImageLoaderUtil.setLoadAvatarImage(mHeadImage, UserManager.getUserObj().getString("headUrl"), UserManager.getUserObj().getString("headUrl"));
		center_title = (TextView) view.findViewById(R.id.center_title);
		bind_phone = (TextView) view.findViewById(R.id.bind_phone);
		view.findViewById(R.id.rlPersonalIcon).setOnClickListener(this);
		view.findViewById(R.id.rl_balance_account).setOnClickListener(this);
		view.findViewById(R.id.rl_me_help).setOnClickListener(this);
		view.findViewById(R.id.tv_checkupdate).setOnClickListener(this);
		view.findViewById(R.id.tv_changeword).setOnClickListener(this);
		view.findViewById(R.id.btnLogout).setOnClickListener(this);
		view.findViewById(R.id.rl_bind_phone).setOnClickListener(this);

		// Both requests start on every view setup; the token must have arrived before a photo is
		// picked, since onActivityResult uploads with whatever mToken holds at that moment.
		getShopName();
		getToken();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Rereads the cached phone each time visibility toggles, so a number stored under "phone"
		// by ChangePhoneFragment shows after returning.
		bind_phone.setText(UserManager.getUserObj().getString("phone"));
	}

	/**
	 * 获取用户名
	 */
	private void getShopName() {
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
		keyMap.put("loginId", UserManager.getUserObj().getString("loginId"));
		// On success the name and bound phone are shown and cached under "name" and "phone";
		// errors are ignored and the views keep their previous text.
		PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://service.example/api/mmdzg/bc/indexInfo", new JsonObjectListener() {

			@Override
			public void onObjError() {
			}

			@Override
			public void onJsonObject(JSONObject obj) {
				center_title.setText(obj.getString("name"));
				String username = obj.getString("name");
				UserManager.setUserAtu("name", username);
				bind_phone.setText(obj.getString("bindPhone"));
				UserManager.setUserAtu("phone", obj.getString("bindPhone"));
			}
		});
	}

	/**
	 * 获取token
	 */
	private void getToken() {
		UploadImageService.getInstance().getToken(getActivity(), new UploadImageService.onSucessListener() {

			@Override
			public void onSucess(String token, String domain) {
				// Token and host are stored only together and only when a domain comes back; an
				// empty domain leaves both unchanged and closes any progress dialog.
				if (!TextUtils.isEmpty(domain)) {
					host = domain;
					mToken = token;
				} else {
					dismissProgressDialog();
				}
				LogManager.i("domain=" + domain);
			}

			@Override
			public void onError() {
				LogManager.i("获取token失败");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = tool.onActivityResult(requestCode, resultCode, data);
		// A null path means the result is not a usable picked photo, and nothing happens.
		if (path != null) {
			photo = path;
			// The local file is shown at once, before the upload finishes; if the upload fails
			// this preview stays.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			mHeadImage.setImageBitmap(bitmap);
			uploadImg(photo, mToken);
		}
	}

	/**
	 * 上传头像到7牛
	 * 
	 * @param path
	 *            路径
	 * @param token
	 *            上传凭证
	 */
	private void uploadImg(String path, String token) {
		UploadManager manager = new UploadManager();
		// No key is passed, so the stored name is read from the "key" field of the response.
		manager.put(new File(path), null, token, new UpCompletionHandler() {
			@Override
			public void complete(String fileKey, ResponseInfo info, org.json.JSONObject jsonObject) {
				// Only status 200 counts as success; a 200 with a null body just closes the
				// dialog.
				if (info.statusCode == 200) {
					try {
						dismissProgressDialog();
						if (null != jsonObject) {
							key = jsonObject.getString("key");
							iconUrl = host + key;
							LogManager.i("iconUrl------" + iconUrl);
							ImageLoaderUtil.setLoadAvatarImage(mHeadImage, iconUrl, iconUrl);
							// An empty host or key makes iconUrl unusable, so it is neither cached
							// nor sent to the server.
							if ("".equals(host) || "".equals(key)) {
								ToastUtil.showNormalShortToast("保存头像失败");
							} else {
								UserManager.setUserAtu("headUrl", iconUrl);
								updateUserInfo();
							}
						}
					} catch (JSONException e) {
						dismissProgressDialog();
						e.printStackTrace();
					}
				} else {
					dismissProgressDialog();
					ToastUtil.showNormalShortToast("保存头像失败");
				}
			}
		}, null);
	}

	/**
	 * 保存头像 到 服务器
	 */
	private void updateUserInfo() {
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
		// loginId is added only when bcType reads as 0, while getShopName always sends it.
		if (UserManager.getUserObj().getIntValue("bcType") == 0)
			keyMap.put("loginId", UserManager.getUserObj().getString("loginId"));
		// Nothing is posted when iconUrl is empty; the success callback ignores the returned
		// array.
		if (!"".equals(iconUrl)) {
			keyMap.put("headUrl", iconUrl);

			PublicService.getInstance().doArrayRequest(getActivity(), 0, keyMap, "https://service.example/api/mmdzg/bc/updateInfo", new JsonArrayListener() {

				@Override
				public void onError() {
					ToastUtil.showNormalShortToast("保存头像失败");
				}

				@Override
				public void onJsonArray(int skip, JSONArray array) {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlPersonalIcon:
			// This fragment is passed in so onActivityResult can ask the tool for the picked path.
			tool = new SelectPhotoTool(getActivity(), this);
			tool.setUsePreview(true, 2);
			tool.showSelectDialog();
			break;
		case R.id.rl_bind_phone:// 绑定手机
			addToBackStack(ChangePhoneFragment.newInstance());
			break;
		case R.id.rl_balance_account:
			addToBackStack(BalanceInfoFragment.newInstance());
			break;
		// No action is wired to the help row.
		case R.id.rl_me_help:// 使用帮助

			break;
		case R.id.tv_changeword:// 修改密码
			addToBackStack(ChangePwdFragment.newInstance());
			break;
		case R.id.tv_checkupdate:// 检查更新
			// The listener is registered before the forced check so onUpdateReturned receives its
			// result.
			UmengUpdateAgent.setUpdateListener(this);
			UmengUpdateAgent.forceUpdate(getActivity());
			break;
		case R.id.btnLogout:
			showMutiDialog("是否退出当前账号？", new DialogBuilder.ClickCallbak() {
				@Override
				public void onConfirm() {
					clear();
				}

				@Override
				public void onCancle() {
				}
			}, true);
			break;
		}
	}

	/**
	 * Cached user data and the "isinmain" flag are removed first, then the login screen starts,
	 * the back stack is emptied, and the host is told to exit if it implements MainActionListener.
	 */
	private void clear() {
		UserManager.clearUser();
		SpUtils.delKeyValue(getActivity(), "isinmain");
		LoginActivity.actionToLoginWithAnimation(getActivity());
		super.popBackAllStack();
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActionListener) {
			((MainActionListener) activity).onExit();
		}
	}

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		// 0 表示有更新
		if (updateStatus != UpdateStatus.Yes) {
			ToastUtil.showNormalShortToast("已经是最新版本");
		}
	}
}
