/*
 * Shows and edits the merchant's profile: avatar, display name and phone number, all read from
 * UserManager's user object. Picking an avatar goes through SelectPhotoTool. The returned file is
 * previewed, then an upload token is fetched, the file is put to Qiniu storage, and the resulting
 * URL is saved locally. Leaving through the back button or onKeyDown broadcasts an info-update
 * action and posts the name and avatar URL to the server. A receiver registered for the
 * phone-update action reloads the display. Logout clears the stored user and opens the login
 * screen.
 */
package com.caltatia.mmsh.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltatia.mmsh.R;
import com.caltatia.mmsh.activity.LoginActivity;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.http.service.UploadImageService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.MainActionListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.LogManager;
import com.caltatia.mmsh.utils.SelectPhotoTool;
import com.caltatia.mmsh.utils.StringUtils;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.DialogBuilder;
import com.caltatia.mmsh.widget.RoundImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: 个人资料
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

	private RoundImageView mHeadImage;
	private EditText mUserName;
	private TextView mPhoneNum;
	private SelectPhotoTool tool;
	/**
	 * Storage domain returned with the upload token; iconUrl is built by appending the uploaded
	 * key to it.
	 */
	private String host = "";
	private String photo = "";
	private String key = "";
	/**
	 * Stays empty until an upload succeeds; updateUserInfo uses that to decide whether to send a
	 * new avatar.
	 */
	private String iconUrl = "";
	private UpdatReceiver mReceiver;

	public static UserInfoFragment newInstance() {
		return new UserInfoFragment();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_userinfo, null);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		view.findViewById(R.id.rl_username).setOnClickListener(this);
		mHeadImage = (RoundImageView) view.findViewById(R.id.ivPersonalIcon);
		view.findViewById(R.id.rlPersonalIcon).setOnClickListener(this);
		mUserName = (EditText) view.findViewById(R.id.et_username);
		mUserName.setOnClickListener(this);
		view.findViewById(R.id.rl_bind_phone).setOnClickListener(this);
		mPhoneNum = (TextView) view.findViewById(R.id.tv_phonenumber);
		view.findViewById(R.id.btnLogout).setOnClickListener(this);
		
		mReceiver =new UpdatReceiver();
		IntentFilter filter =new IntentFilter();
		filter.addAction("com.caltatia.mmsh.UPDATE_USERPHONE");
		// Registered on the host activity, so it is paired with unregisterReceiver in onDestroy.
		getActivity().registerReceiver(mReceiver, filter);
		setData();

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	private void setData() {

		ImageLoaderUtil.setLoadAvatarImage(mHeadImage, 
				 					UserManager.getUserObj().getString("headUrl"),
				 					UserManager.getUserObj().getString("headUrl"));
		String username = UserManager.getUserObj().getString("bossName");
		// When no boss name is stored, the phone number is shown instead. It is passed through
		// subPhoneSuffix only when isMobileNO accepts it.
		if(TextUtils.isEmpty(username))
		{
			username = UserManager.getUserObj().getString("phone");
			if(StringUtils.isMobileNO(username)){
				username=StringUtils.subPhoneSuffix(username);
			}
		}
		
		mUserName.setText(username);
		mPhoneNum.setText(UserManager.getUserObj().getString("phone"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key code this method receives, not only back: it broadcasts, saves, then
		// defers to the base class.
		Intent intent = new Intent("com.caltatia.mmsh.UPDATE_USERINFO");
		getActivity().sendBroadcast(intent);
		updateUserInfo();
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:// 保存用户信息并返回
			Intent intent = new Intent("com.caltatia.mmsh.UPDATE_USERINFO");
			getActivity().sendBroadcast(intent);
			updateUserInfo();
			popBackStack();
			break;
		case R.id.rlPersonalIcon:// 上传头像
			// onActivityResult reads tool, so it assumes this branch ran first and created it.
			tool = new SelectPhotoTool(getActivity(), this);
			tool.showSelectDialog();
			break;
		case R.id.et_username:// 编辑用户名
			mUserName.requestFocus();
			break;
		case R.id.rl_bind_phone:// 绑定修改手机号
			addToBackStack(ChangePhoneFragment.newInstance());

			break;
		case R.id.btnLogout:// 退出当前账号
			showMutiDialog("是否退出当前账号？", new DialogBuilder.ClickCallbak() {
				@Override
				public void onConfirm() {
					clear();
				}
				@Override
				public void onCancle() {
				}
			},true);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The tool turns the activity result into a file path, or null when nothing usable was
		// picked.
		String path = tool.onActivityResult(requestCode, resultCode, data);
		if(path!=null){
			this.photo = path;
			// The image is previewed locally before the upload, so the view updates even if the
			// upload later fails.
			Bitmap bmp = BitmapFactory.decodeFile(path);
			mHeadImage.setImageBitmap(bmp);
			getToken();
		}
	}
	
	private void getToken(){
		UploadImageService.getInstance().getToken(getActivity(), new UploadImageService.onSucessListener() {
			@Override
			public void onSucess(String token, String domain) {
				// Without a domain the upload is skipped and only the progress dialog is closed.
				if(!TextUtils.isEmpty(domain)){
					host = domain;
					uploadImg(photo, token);
				}else{
					dismissProgressDialog();
				}
				// The domain is logged whether or not the upload went ahead.
				LogManager.i("domain="+domain);
			}
			@Override
			public void onError() {
				LogManager.i("获取token失败");
			}
		});
	}
	
	private void uploadImg(String path,String token){
		UploadManager uploadManager = new UploadManager();
		// A null key leaves naming to the storage service, which is why the key is read back from
		// the response.
		uploadManager.put(new File(path), null, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String fileKey, ResponseInfo info,
							JSONObject response) {
						//response中包含上传后的key
						if(info.statusCode==200){
							try {
								dismissProgressDialog();
								if(response!=null){
									key = response.getString("key");
									// The parts are joined with no separator, so the domain must
									// carry any trailing slash. For example, domain "D/" and key
									// "K" give "D/K".
									iconUrl = host + key;
									LogManager.i("iconUrl------"+iconUrl);
									// Writing both the user attribute and the head icon makes
									// setData show the new avatar the next time it runs.
									UserManager.setUserAtu("headUrl", iconUrl);
									UserManager.setHeadIcon(iconUrl);
								}
							} catch (JSONException e) {
								dismissProgressDialog();
								e.printStackTrace();
							}
						}else{
							dismissProgressDialog();
							ToastUtil.showNormalShortToast("保存头像失败");
						}
					}
				}, null);
	}
	
	
	private void updateUserInfo(){
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId",UserManager.getUserObj().getString("bcId"));
		keyMap.put("bcType",UserManager.getUserObj().getString("bcType"));
		keyMap.put("loginId",UserManager.getUserObj().getString("loginId"));
		// headUrl is always sent; it is empty when no avatar was uploaded in this screen.
		keyMap.put("headUrl",iconUrl);
		// A blank name is neither sent nor stored. A non-blank one is saved locally as bossName
		// before the request, whatever the server answers.
		if(!"".equals(mUserName.getText().toString().trim())){
			keyMap.put("name",mUserName.getText().toString().trim());
			UserManager.setUserAtu("bossName", mUserName.getText().toString().trim());
		}
		if(!"".equals(iconUrl)){
			keyMap.put("headUrl",iconUrl);
		}
		PublicService.getInstance().doObjectRequest(getActivity(),
				keyMap,"https://bservice.example/api/mmdzg/bc/updateInfo",
				new JsonObjectListener() {
					@Override
					public void onJsonObject(com.alibaba.fastjson.JSONObject obj) {

					}

					@Override
					public void onObjError() {
					}
				});
	}
	

	private void clear() {
		// Clears both the user data and the saved password before tearing down the fragment stack.
		UserManager.clearUser();
		UserManager.clearUserPwd();

		super.popBackAllStack();
		FragmentActivity activity = getActivity();
		// Only an activity implementing MainActionListener is told to exit; login is opened either
		// way.
		if (activity instanceof MainActionListener) {
			((MainActionListener) activity).onExit();
		}

		LoginActivity.actionToLoginWithAnimation(getActivity());
	}
	
	
	/**
	 * Reloads the displayed name and phone from UserManager when the phone-update action arrives.
	 */
	private class UpdatReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.caltatia.mmsh.UPDATE_USERPHONE"))
			{
				setData();
			}
		}
	}
}
