/*
 * Lets the user pick one option for each top-level good kind, then loads store and teacher details
 * before moving to the next step. initData loads the kind list into data and the menu adapter.
 * Tapping a menu row opens a right-side popup of that row's options, where a "check" value of 1
 * marks the choice, and the popup's confirm writes the chosen index back to the menu adapter. The
 * main confirm button runs a store-info request and then a teacher-info request, and only when the
 * second succeeds does it push AddGoodEduFragment.
 */
package com.caltatia.mmsh.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.GoodKindMenuAdapter;
import com.caltatia.mmsh.adapter.GoodPopAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.MyListView;

public class AddGoodKindsFragment extends BaseFragment implements
		View.OnClickListener, PopupWindow.OnDismissListener, OnActionViewClickListener {

	private PopupWindow popupWindow;
	private View mView;

	private JSONArray data = new JSONArray();
	private String storeId;
	private String teacherId;

	private ListView mListView;
	private GoodPopAdapter adapter;
	private GoodKindMenuAdapter menuAdapter;

	private MyListView menuList;
	/**
	 * menuPosition is the checked option's index in the open popup; selectPosition is the index of
	 * the menu row that opened it. Closing the popup by touch resets both to 0.
	 */
	private int menuPosition = 0;
	private int selectPosition = 0;
	private JSONObject item = new JSONObject();
	private View mShadowView;

	private AlphaAnimation mShowAction;
	private AlphaAnimation mHiddenAction;

	/**
	 * Set to true only when the kind request succeeds. It gates the confirm button and is cleared
	 * after navigation, so a later confirm proceeds only once the kinds have loaded again.
	 */
	private boolean isKindDate;
	/**
	 * Kept from the last successful teacher query, and checked by that query's error handler.
	 */
	private JSONObject teacherObj;
	private static JSONObject mTeacherObj;
	

	public static AddGoodKindsFragment newInstance() {
		return new AddGoodKindsFragment();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_add_good, null);
		return mView;
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		setTitleBar(view, R.string.add_good);
		mShadowView = view.findViewById(R.id.view_shadow);
		menuList = (MyListView) view.findViewById(R.id.lv_kind_menu);
		menuAdapter = new GoodKindMenuAdapter(getActivity());
		menuList.setAdapter(menuAdapter);
		menuAdapter.setOnActionViewClickListener(this);
		view.findViewById(R.id.btnConfirm).setOnClickListener(this);
		view.findViewById(R.id.btnCancle).setOnClickListener(this);

		mShowAction = new AlphaAnimation(0f, 1f);
		mShowAction.setDuration(500);
		mHiddenAction = new AlphaAnimation(1f, 0f);
		mHiddenAction.setDuration(500);
		getKindData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			// Without loaded kinds, the button shows a toast and retries the fetch instead of
			// proceeding.
			if(isKindDate)
				getShopInfo();
			else {
				ToastUtil.showFastToast(getActivity(), "网络状态不佳,请重试");
				getKindData();
			}
			break;
		case R.id.btnCancle:
			addToBackStack(GoodsListFragment.newInstance());
			break;
		case R.id.rl_first_kind:
			// The row's tag carries its index, kept so the popup's confirm knows which menu row to
			// update.
			selectPosition = (Integer) v.getTag();
			showDialog(menuAdapter.getMenuData(selectPosition,
					menuAdapter.getOldData()));
			break;
		}
	}

	@SuppressLint("NewApi")
	private void showDialog(final JSONArray jsAry) {
		mShadowView.startAnimation(mShowAction);
		mShadowView.setVisibility(View.VISIBLE);
		View popupWindow_view = getActivity().getLayoutInflater().inflate(
				R.layout.view_popupwindow_right, null, false);
		// 创建PopupWindow实例
		popupWindow = new PopupWindow(popupWindow_view, 500,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setClippingEnabled(false);

		popupWindow.setAnimationStyle(R.style.AnimationFadePopupWindow);
		// Gravity value 5 is Gravity.RIGHT, so the popup is aligned to the right edge under the
		// top line. This overload is what the NewApi suppression covers.
		popupWindow.showAsDropDown(mView.findViewById(R.id.top_line), 0, 0, 5);
		popupWindow.setOnDismissListener(this);
		// 触摸弹窗左侧区域时关闭弹窗
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Closes only for touches left of x = 500 in the view's coordinates, the same
				// figure as the popup width. Returning false lets the touch reach child views.
				if (popupWindow != null
						&& popupWindow.isShowing()
						&& event.getX() < 500) {
					selectPosition = 0;
					menuPosition = 0;
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		TextView btnConfirm = (TextView) popupWindow_view
				.findViewById(R.id.tv_btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShadowView.startAnimation(mHiddenAction);
				mShadowView.setVisibility(View.GONE);
				popupWindow.dismiss();
				// Falls back to 0 when menuPosition is past the end, e.g. a stored 3 with only 3
				// options.
				menuAdapter.setIntValues(selectPosition,
						jsAry.size() > menuPosition ? menuPosition : 0);
				menuAdapter.notifyDataSetChanged(0, data);
			}
		});

		// Finds the first option with check 1. For checks [0,1,1] this gives menuPosition 1, and
		// with none it stays 0.
		menuPosition = 0;
		for (int i = 0; i < jsAry.size(); i++) {
			Integer integer = (jsAry.getJSONObject(i)).getInteger("check");
			if (integer != null) {
				if (integer == 1) {
					menuPosition = i;
					break;
				}
			}
		}

		mListView = (ListView) popupWindow_view
				.findViewById(R.id.list_popupwindow);
		adapter = new GoodPopAdapter(getActivity());
		mListView.setAdapter(adapter);

		boolean isChecked = false;

		// If no option is checked, the first one is marked below, matching the default
		// menuPosition of 0. This writes into jsAry itself, the array the menu adapter returned.
		for (int i = 0; i < jsAry.size(); i++) {
			if (jsAry.getJSONObject(i).getIntValue("check") == 1) {
				isChecked = true;
			}
		}

		// 没有选中项时默认选中第一项
		if (!isChecked && !jsAry.isEmpty() && jsAry.getJSONObject(0) != null)
			jsAry.getJSONObject(0).put("check", 1);
		adapter.notifyDataSetChanged(0, jsAry);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Acts as a radio group: tapping position 2 of four options leaves checks
				// [0,0,1,0].
				for (int i = 0; i < jsAry.size(); i++) {
					JSONObject jObject = jsAry.getJSONObject(i);
					if (i != position) {
						jObject.put("check", 0);
					} else {
						jObject.put("check", 1);
					}
					jsAry.set(i, jObject);
				}
				menuPosition = position;
				adapter.notifyDataSetChanged(0, jsAry);
			}
		});
	}

	@Override
	public void onDismiss() {
		// Runs on every dismissal, including the touch path that skips the popup's confirm
		// handler, so the shadow never stays visible.
		mShadowView.startAnimation(mHiddenAction);
		mShadowView.setVisibility(View.GONE);
	}

	/**
	 * Sends the logged-in user's bcId and bcType. On success it replaces data and enables confirm;
	 * an error only hides the progress dialog and leaves isKindDate unchanged.
	 */
	private void getKindData() {
		showProgressDialog(getActivity());
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
		PublicService.getInstance().doArrayRequest(
				getActivity(),
				0,
				keyMap,
				"https://bservice.example/api/mmdzg/common/getCategoryInfosByBcId",
				new JsonArrayListener() {

					@Override
					public void onJsonArray(int skip, JSONArray array) {
						data = array;
						menuAdapter.notifyDataSetChanged(0, array);
						isKindDate = true;
						dismissProgressDialog();
					}

					@Override
					public void onError() {
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Sends the user's bcId under the key cId. The progress dialog stays up across both chained
	 * requests and is dismissed on either error or after the teacher query.
	 */
	public void getShopInfo() {
		showProgressDialog(getActivity());
		RequestParams keyMap = new RequestParams();
		keyMap.put("cId", UserManager.getUserObj().getString("bcId"));
		PublicService.getInstance().doMSMRequest(getActivity(), keyMap,
				"https://bservice.example/api/mmdzg/client/store/getInfo", new JsonObjectListener() {

					@Override
					public void onObjError() {
						dismissProgressDialog();
					}

					@Override
					public void onJsonObject(JSONObject obj) {
						storeId = obj.getString("storeId");
						teacherId = obj.getString("teacherId");
						getDateFormNetAndUpdateUI();
					}
				});
	}

	private void getDateFormNetAndUpdateUI() {
		RequestParams keyMap = new RequestParams();
		keyMap.put("storeId", storeId);
		keyMap.put("teacherId", teacherId);
		PublicService.getInstance().doMSMRequest(getActivity(), keyMap,
				"https://bservice.example/api/mmdzg/service/queryTeacherInfo", new JsonObjectListener() {

					@Override
					public void onObjError() {
						dismissProgressDialog();
						// The toast appears only if no earlier query produced a teacher object;
						// otherwise the error is silent.
						if(teacherObj == null){
							ToastUtil.showFastToast(getActivity(), "老师信息不存在");
						}
					}

					@Override
					public void onJsonObject(JSONObject obj) {
						teacherObj = obj;
						dismissProgressDialog();
						// Hands over the kind list, the menu adapter's recorded selections and the
						// teacher object. isKindDate is cleared afterwards, so the next confirm
						// only shows a toast and reloads the kinds.
						addToBackStack(AddGoodEduFragment.newInstance(data,
								menuAdapter.getIts(), teacherObj));
						isKindDate = false;
					}
				});
	}

}
