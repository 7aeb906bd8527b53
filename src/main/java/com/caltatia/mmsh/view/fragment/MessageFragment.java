/*
 * Lists the merchant's messages twenty at a time, filtered by type and read state through a
 * drop-down menu that two headers share. Pulling down reloads the first page and pulling up
 * appends. Tapping a row marks it read and then opens a screen that depends on messageType. For
 * types 2 and 3 this is a dialog. The static mItemData and dialog fields link this fragment to the
 * static nested MyDialog, which reads the tapped row while it builds its view. Returning from any
 * pushed screen reloads the first page.
 */
package com.caltatia.mmsh.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.MessageAdapter;
import com.caltatia.mmsh.adapter.ReceptionMenuAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.volley.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@SuppressLint("ValidFragment")
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, ReceptionMenuAdapter.OnItemListener {

	private PullToRefreshListView mListView;
	private MessageAdapter mAdapter;

	// 显示内容
	private static JSONObject mItemData;

	// 筛选菜单
	private int messageType = -1;
	private int messageState = -1;
	private LinearLayout llMenu;
	Animation slideDown, slideUp;
	private TextView tvText1, tvText2;
	/**
	 * One flag for both headers, since they share the same menu view.
	 */
	private boolean isMenuVisible;
	private View mShadow;
	private AlphaAnimation mShowAction, mHiddenAction;

	// 筛选菜单-List
	ReceptionMenuAdapter mMenuAdapter;
	private ListView mMenuListView;
	private JSONArray typeAry = new JSONArray();
	private JSONArray stateAry = new JSONArray();

	public static MessageFragment newInstance() {
		return new MessageFragment();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, null);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {

		setTitleBar(view, R.string.message_title);
		mListView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview_message_list);

		mAdapter = new MessageAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);
		// BOTH enables pull-down reload and pull-up paging.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMessage(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with 40 rows loaded, a pull-up asks for skip 40 and gets rows 40 to 59.
				getMessage(mAdapter.getCount());
			}
		});

		view.findViewById(R.id.ll_msg_type).setOnClickListener(this);
		view.findViewById(R.id.ll_msg_state).setOnClickListener(this);

		llMenu = (LinearLayout) view.findViewById(R.id.ll_reception_menu);
		tvText1 = (TextView) view.findViewById(R.id.tv_message_menu1);
		tvText2 = (TextView) view.findViewById(R.id.tv_message_menu2);
		mMenuListView = (ListView) view.findViewById(R.id.lv_reception_menu);
		mMenuAdapter = new ReceptionMenuAdapter(getActivity(), this);
		mMenuListView.setAdapter(mMenuAdapter);

		mShadow = view.findViewById(R.id.view_shadow);
		mShadow.setOnClickListener(this);

		slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.in_updown);
		slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.out_downup);

		mShowAction = new AlphaAnimation(0.0f, 1.0f);
		mShowAction.setDuration(300);
		mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
		mHiddenAction.setDuration(300);

		initTypeMenu();
		initStatuMenu();
		getMessage(0);
	}

	/**
	 * Ids 1 to 5 are the messageType values that onItemClick branches on; -1 clears the filter.
	 */
	private void initTypeMenu() {
		JSONObject typeObj = new JSONObject();
		typeObj.put("name", "不限");
		typeObj.put("id", -1);
		typeAry.add(typeObj);

		JSONObject typeObj1 = new JSONObject();
		typeObj1.put("name", "订单消息");
		typeObj1.put("id", 1);
		typeAry.add(typeObj1);

		JSONObject typeObj2 = new JSONObject();
		typeObj2.put("name", "商品审核通知");
		typeObj2.put("id", 2);
		typeAry.add(typeObj2);

		JSONObject typeObj3 = new JSONObject();
		typeObj3.put("name", "平台通知");
		typeObj3.put("id", 3);
		typeAry.add(typeObj3);

		JSONObject typeObj4 = new JSONObject();
		typeObj4.put("name", "客户问询");
		typeObj4.put("id", 4);
		typeAry.add(typeObj4);

		JSONObject typeObj5 = new JSONObject();
		typeObj5.put("name", "订单评价");
		typeObj5.put("id", 5);
		typeAry.add(typeObj5);
	}

	private void initStatuMenu() {

		JSONObject stateObj = new JSONObject();
		stateObj.put("name", "不限");
		stateObj.put("id", -1);
		stateAry.add(stateObj);

		// Ids 0 and 1 are sent as messageStatus for the two read states.
		JSONObject stateObj1 = new JSONObject();
		stateObj1.put("name", "未读");
		stateObj1.put("id", 0);
		stateAry.add(stateObj1);

		JSONObject stateObj2 = new JSONObject();
		stateObj2.put("name", "已读");
		stateObj2.put("id", 1);
		stateAry.add(stateObj2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is reduced by one to map the tapped row onto the adapter index.
		mItemData = (JSONObject) mAdapter.getItem(position - 1);
		// Stored in the static field so the dialog's confirm button can dismiss it.
		dialog = new MyDialog();
		getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		String type = mItemData.getString("messageType");
		String targetId = mItemData.getString("targetId");
		String messageId = mItemData.getString("id");
		// The mark-read request is sent before navigating; the reload in onBackStackChanged shows
		// the new state after returning.
		flagZhi(messageId);
		// 1 opens order detail with targetId, 2 and 3 show the dialog, 4 opens the inquiry screen,
		// and 5 opens the evaluation list for targetId.
		if (type.equals("1")) {
			OrderDetailEduFragment fragmentEdu = OrderDetailEduFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putString("orderID", targetId);
			fragmentEdu.setArguments(bundle);
			addToBackStack(fragmentEdu);
		} else if (type.equals("2")) {
			dialog.show(getFragmentManager(), "shenji");
		} else if (type.equals("3")) {
			dialog.show(getFragmentManager(), "tongzhi");
		} else if (type.equals("4")) {
			addToBackStack(MessageAskFragment.getInstance(targetId));
		} else if (type.equals("5")) {
			addToBackStack(MessageCustomerListviewFragment.getInstance(targetId));
		}

	}

	@Override
	public void onBackStackChanged() {
		super.onBackStackChanged();
		getMessage(0);
	}

	private void getMessage(final int skipp) {
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
		keyMap.put("messageType", messageType + "");
		keyMap.put("messageStatus", messageState + "");
		// The page offset and a fixed page size of 20.
		keyMap.put("skip", skipp + "");
		keyMap.put("size", "20");

		PublicService.getInstance().doArrayRequest(getActivity(), skipp, keyMap, "https://api.shop.example/api/mmdzg/message/messageQuery", new JsonArrayListener() {

			@Override
			public void onJsonArray(int skip, JSONArray array) {
				mListView.onRefreshComplete();
				// The captured skipp, not the callback's skip, positions the page in the adapter.
				mAdapter.notifyDataSetChanged(skipp, array);
			}

			@Override
			public void onError() {
				// On failure only the refresh indicator is stopped; the rows already shown stay.
				mListView.onRefreshComplete();
			}
		});
	}

	private void flagZhi(String messageId) {
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
		keyMap.put("messageId", messageId);

		// Both results are ignored; the read state is picked up by the next list load.
		PublicService.getInstance().doObjectRequest(getActivity(), keyMap, "https://api.shop.example/api/mmdzg/message/upRead", new JsonObjectListener() {

			@Override
			public void onObjError() {
			}

			@Override
			public void onJsonObject(JSONObject obj) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the shadow closes the menu without changing any filter.
			case R.id.view_shadow:
				mShadow.startAnimation(mHiddenAction);
				mShadow.setVisibility(View.GONE);
				llMenu.startAnimation(slideUp);
				llMenu.setVisibility(View.GONE);
				isMenuVisible = false;
				break;

			case R.id.ll_msg_type:
				// setType tells the menu adapter which filter it shows, and that value comes back
				// as the type argument of onSelect.
				mMenuAdapter.setType(0);
				mMenuAdapter.notifyDataSetChanged(0, typeAry);
				// If the menu is already open, tapping either header closes it, even though its
				// list was just swapped.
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

			case R.id.ll_msg_state:
				mMenuAdapter.setType(1);
				mMenuAdapter.notifyDataSetChanged(0, stateAry);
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
		}
	}

	@Override
	public void onSelect(JSONObject object, int type) {
		mShadow.startAnimation(mHiddenAction);
		mShadow.setVisibility(View.GONE);
		llMenu.startAnimation(slideUp);
		llMenu.setVisibility(View.GONE);
		isMenuVisible = false;
		if (type == 0) {
			messageType = object.getInteger("id");
			tvText1.setText(object.getString("name"));
		} else if (type == 1) {
			messageState = object.getInteger("id");
			tvText2.setText(object.getString("name"));
		}
		getMessage(0);
	}

	// 消息内容对话框
	private static MyDialog dialog;

	/**
	 * Static views assigned in MyDialog.onCreateView; setData works only after that has run.
	 */
	private static TextView tvTitle1, tvTitle2, tvContent, tvDialogTime;

	/**
	 * Fills its text from the static mItemData at creation time, so the row must be chosen before
	 * show is called.
	 */
	public static class MyDialog extends DialogFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// The title feature is requested before the content view is returned, as the dialog
			// window requires.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			View v = inflater.inflate(R.layout.view_message_dialog, null);
			TextView btnConfirm = (TextView) v.findViewById(R.id.btnConfirm);
			btnConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});

			tvTitle1 = (TextView) v.findViewById(R.id.tv_dialog_title);
			tvTitle2 = (TextView) v.findViewById(R.id.tv_dialog_title2);
			tvContent = (TextView) v.findViewById(R.id.tv_dialog_content);
			tvDialogTime = (TextView) v.findViewById(R.id.tv_dialog_app);

			// Only types 2 and 3 fill the views; the other types leave the layout's defaults.
			if (null != mItemData) {
				String type = mItemData.getString("messageType");
				if (type.equals("1")) {
				} else if (type.equals("2")) {
					tvTitle1.setText("审核通知");
					tvTitle2.setText(mItemData.getString("title"));
					tvContent.setText(mItemData.getString("context"));
					tvDialogTime
							.setText("妈妈生活圈 \n"
									+ mItemData.getString("messageTime").substring(
									0, 10));
				} else if (type.equals("3")) {
					tvTitle1.setText("平台通知");
					tvTitle2.setText(mItemData.getString("title"));
					tvContent.setText(mItemData.getString("context"));
					tvDialogTime
							.setText("妈妈生活圈 \n"
									+ mItemData.getString("messageTime").substring(
									0, 10));
				} else if (type.equals("4")) {

				} else if (type.equals("5")) {

				}
			}
			return v;
		}

		/**
		 * Writes straight into the static views and, like onCreateView, cuts time to its first ten
		 * characters.
		 */
		public void setData(String title1, String title2, String content, String time) {
			tvTitle1.setText(title1);
			tvTitle2.setText(title2);
			tvContent.setText(content);
			tvDialogTime.setText("妈妈生活圈 \n" + time.substring(0, 10));
		}
	}

}
