package com.caltatia.mmsh.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.activity.LoginActivity;
import com.caltatia.mmsh.activity.MipcaActivityCapture;
import com.caltatia.mmsh.adapter.ReceptionMenuAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.MainActionListener;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.webfragment.WebFragment;
import com.caltatia.mmsh.widget.DialogBuilder;
import com.caltatia.mmsh.widget.EditTextWithDel;

/**
 * Home screen for reception staff. The user's bcType decides which screen variant is built and
 * which server lookup a verification code goes to.
 */
public class ReceptionFragment extends BaseFragment implements View.OnClickListener, ReceptionMenuAdapter.OnItemListener {

    ReceptionMenuAdapter mAdapter;
    private LinearLayout llMenu;
    private AlphaAnimation mShowAction, mHiddenAction;
    private View mShadow;
    private ListView mListView;
    private TextView mTvTitle;
    private TextView rl_out;
    private TextView mTvTitle_play;
    private View mMessageCircle;
    private RelativeLayout rl_message;
    private EditTextWithDel mEtCode;
    private TextView mTvBtn;
    private boolean isMenuVisible;
    private ImageButton mIvScan;
    private ImageView mIvCancleText;
    // 扫描二维码
    private static final int SCANNIN_GREQUEST_CODE = 1;
    // 判断是推拿还是陪玩用户
    private boolean palyUser;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reception, container, false);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

        mTvTitle = (TextView) view.findViewById(R.id.tv_reception_title);
        mTvTitle_play = (TextView) view.findViewById(R.id.tv_reception_title_);
        view.findViewById(R.id.rl_message).setOnClickListener(this);
        rl_message = (RelativeLayout) view.findViewById(R.id.rl_message);
        rl_out = (TextView) view.findViewById(R.id.rl_out);
        rl_out.setOnClickListener(this);
        mMessageCircle = view.findViewById(R.id.view_have_message);
        llMenu = (LinearLayout) view.findViewById(R.id.ll_reception_menu);
        mListView = (ListView) view.findViewById(R.id.lv_reception_menu);
        mAdapter = new ReceptionMenuAdapter(getActivity(), this);
        mListView.setAdapter(mAdapter);
        mShadow = view.findViewById(R.id.view_shadow);
        mShadow.setOnClickListener(this);
        mEtCode = (EditTextWithDel) view.findViewById(R.id.et_check_code);
        mTvBtn = (TextView) view.findViewById(R.id.btnConfirm);
        mTvBtn.setOnClickListener(this);
        // 扫描二维码
        view.findViewById(R.id.iv_scan_code).setOnClickListener(this);
		// Only bcType "0" wires the title to open the dropdown menu. For other values the title is
		// hidden, so the menu cannot be opened.
		if (UserManager.getUserObj().getString("bcType").equals("0")) {
			mTvTitle.setOnClickListener(this);
			mTvTitle_play.setVisibility(View.GONE);
			mTvTitle.setVisibility(View.VISIBLE);
		}else {
			mTvTitle_play.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.GONE);
		}

        slideDown = AnimationUtils.loadAnimation(getActivity(),
                R.anim.in_updown);
        slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.out_downup);
        mShowAction = new AlphaAnimation(0, 1);
        mShowAction.setDuration(300);
        mHiddenAction = new AlphaAnimation(1, 0);
        mHiddenAction.setDuration(300);
        // bcType "0" sets palyUser, which sends codes to playCheckCode and shows the logout entry
        // instead of messages. Any other value uses checkCode and shows the message entry with its
        // unread dot.
        if (UserManager.getUserObj().getString("bcType").equals("0")) {
        	palyUser = true;
      		rl_message.setVisibility(View.GONE);
      		rl_out.setVisibility(View.VISIBLE);
      	}else {
      		palyUser =false;
      		rl_message.setVisibility(View.VISIBLE);
      		rl_out.setVisibility(View.GONE);
      	}
        // Both requests are sent every time the view is set up, so the menu and the unread dot are
        // refreshed on each entry.
        getUrlData();
        isHaveMsg();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                String code = mEtCode.getText().toString().trim();
                // A blank code, even one made only of spaces, shows a toast and sends no request.
                if (code.equals("")) {
                    ToastUtil.showNormalShortToast("请填写验证码！");
                } else {
                	if (palyUser)
                	{
                		playCheckCode(code);	
					}else {
						checkCode(code);
					}
                }
                break;
            case R.id.tv_reception_title:
                // isMenuVisible must match the real visibility of the shadow and the menu. Both
                // are always shown or hidden together, so one tap reverses the other.
                if (isMenuVisible) {
                    mShadow.startAnimation(mHiddenAction);
                    mShadow.setVisibility(View.GONE);
                    llMenu.startAnimation(slideUp);
                    llMenu.setVisibility(View.GONE);
                    isMenuVisible = false;
                } else {
                    mShadow.startAnimation(mShowAction);
                    mShadow.setVisibility(View.VISIBLE);
                    llMenu.startAnimation(slideDown);
                    llMenu.setVisibility(View.VISIBLE);
                    isMenuVisible = true;
                }

                break;
            // Tapping the shadow always closes the menu and clears the flag, so the next title tap
            // opens it again.
            case R.id.view_shadow:
                mShadow.startAnimation(mHiddenAction);
                mShadow.setVisibility(View.GONE);
                llMenu.startAnimation(slideUp);
                llMenu.setVisibility(View.GONE);
                isMenuVisible = false;
                break;
            case R.id.rl_message:
                addToBackStack(MessageFragment.newInstance());
                break;
            case R.id.rl_out:
            	showMutiDialog("是否退出当前账号？", new DialogBuilder.ClickCallbak() {
					
					@Override
					public void onConfirm() {
						ReceptionFragment.this.clear();
					}
					
					@Override
					public void onCancle() {
						
					}
				}, true);
            	break;
            case R.id.iv_scan_code:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The scanned text comes back in onActivityResult under this request code.
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                break;
            default:
                break;
        }
    }
    private void checkCode(final String code) {
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType",UserManager.getUserObj().getString("bcType"));
        // Asks for the first page of at most 20 orders. Only the first element is read, for
        // verifyKey and userName.
        keyMap.put("skip", "0");
        keyMap.put("size", "20");
        keyMap.put("status", "");
        keyMap.put("orderBy", "2");
        keyMap.put("idCode", code);
        PublicService.getInstance().doArrayRequest(getActivity(), 0, keyMap, "https://bservice.example/api/mmdzg/eduCheckCode/orderList",
                new JsonArrayListener() {

					@Override
					public void onJsonArray(int skip, JSONArray array) {
						dismissProgressDialog();
						// An empty result means the shop has no orders for this user, so a toast
						// is shown and the screen does not change.
						if(array.size()!=0){
						    addToBackStack(new EduPerOrderListFragment().putIdCode(code,
						            array.getJSONObject(0).getString("verifyKey"),
						            array.getJSONObject(0).getString("userName")));						    
						}else{
							ToastUtil.showNormalLongToast("该用户尚未在本店购买任何商品");
						}
					}

					@Override
					public void onError() {
					    dismissProgressDialog();
					}
        });
    }
    /**
     * 如店铺无该用户订单，则提示吐司，否则跳转
     * @param code
     */
    private void playCheckCode(final String code){
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        // This variant identifies the staff member by loginId and asks only for orders with status
        // "2".
        keyMap.put("validateId", UserManager.getUserObj().getString("loginId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        keyMap.put("idCode", code); 
        keyMap.put("status","2");
        keyMap.put("orderBy", "2");
        
        PublicService.getInstance().doArrayRequest(getActivity(), 0, keyMap,"https://bservice.example/api/mmdzg/playCheckCode/orderList",
                new JsonArrayListener(){

					@Override
					public void onJsonArray(int skip, JSONArray array) {
						// Both outcomes dismiss the progress dialog after the toast or the
						// navigation. A failed request dismisses it in onError.
						if (array.size() == 0){
					        ToastUtil.showNormalLongToast("该用户尚未在本店购买任何商品");
						}else{
							PlayOrdersFragment fragment = PlayOrdersFragment.newInstance(code);
							addToBackStack(fragment);
						}
				        dismissProgressDialog();
					}

					@Override
					public void onError() {
					    dismissProgressDialog();
					}
				});
	 }

    
    Animation slideDown;
    Animation slideUp;

    // 每次进入到首页都去请求接口填充菜单列表
    private void getUrlData() {
        RequestParams keyMap = new RequestParams();
        keyMap.put("merchantId", UserManager.getUserObj().getString("merchantId"));
        PublicService.getInstance().doArrayRequest(getActivity(), 0, keyMap, "https://bservice.example/api/mmdzg/main/otherInfo",
                new JsonArrayListener() {
                    @Override
                    public void onJsonArray(int skip, JSONArray array) {
                        // A null or empty reply leaves the current menu untouched instead of
                        // clearing it.
                        if (array == null || array.size() <= 0) {
                            return;
                        }
                        mAdapter.notifyDataSetChanged(0, array);
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void setStatus() {
        RequestParams keyMap = new RequestParams();
        keyMap.put("status", "1");
        PublicService.getInstance().doObjectRequest(getActivity(), keyMap, "https://203.0.113.10:8082/api/merchant/v1/devtest/setMerchantStatus",
                new JsonObjectListener() {

                    @Override
                    public void onObjError() {
                        ToastUtil.showNormalShortToast("");
                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {
                        ToastUtil.showNormalShortToast("");
                    }
                });
    }

    private void isHaveMsg() {

        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        PublicService.getInstance().doObjectRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/message/haveMessage",
                new JsonObjectListener() {

                    @Override
                    public void onObjError() {
                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {
                        if (obj != null) {
                            // fastjson's getIntValue gives 0 for a missing key, so a reply without
                            // isHave hides the dot. Values other than 0 and 1 leave the dot as it
                            // was.
                            if (obj.getIntValue("isHave") == 0) {
                                mMessageCircle.setVisibility(View.GONE);
                            } else if (obj.getIntValue("isHave") == 1) {
                                mMessageCircle.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    // 接收二维码扫描返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 二维码返回结果
            case SCANNIN_GREQUEST_CODE:
                FragmentActivity activity = getActivity();
                // A cancelled or failed scan does nothing.
                if (resultCode == activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String verifyCode = bundle.getString("result");
                    // An empty scan result is ignored. Any other result is routed the same way as
                    // a typed code.
                    if (!"".equals(verifyCode)) {
                    	if (palyUser) {
                    		playCheckCode(verifyCode);
						}else {
							checkCode(verifyCode);
						}
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onSelect(JSONObject object, int type) {
        // The menu type is not used. Every entry opens its url in a web page titled with its name.
        String url = object.getString("url");
        String name = object.getString("name");
        addToBackStack(WebFragment.getInstance(url, name));
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // Runs again on every back-stack change, so the dot reflects messages read in pushed
        // screens such as MessageFragment.
        isHaveMsg();
    }

    private void clear() {
		// The stored user is cleared before the login screen starts. The fragment stack is emptied
		// before the host activity is told to exit, and only hosts that implement
		// MainActionListener are told.
		UserManager.clearUser();
		LoginActivity.actionToLoginWithAnimation(getActivity());
		super.popBackAllStack();
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActionListener) {
			((MainActionListener) activity).onExit();
		}
	}
}
