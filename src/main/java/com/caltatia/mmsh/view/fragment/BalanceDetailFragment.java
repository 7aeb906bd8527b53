/*
 * Shows one settlement bill: a header built from a JSON object given to newInstance, above a
 * pull-to-refresh list of the bill's detail rows loaded from the server. The JSON is kept in a
 * static field that initData and both request methods read, so newInstance must run before the
 * fragment is shown. initData fills the header, picks the state label and whether the confirm
 * button is shown, then loads the detail list. Pulling down loads the list again. Confirming sends
 * the bill id and, on success, updates the header in place. Tapping an item's name opens an order
 * detail screen.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.BalanceDetailAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.utils.StringUtils;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BalanceDetailFragment extends BaseFragment implements
		OnActionViewClickListener {

	private PullToRefreshListView mListView;

	private BalanceDetailAdapter mAdapter;
	private View mHeadView;

	private TextView mBalanceNO;
	private TextView mBalanceDate;
	private TextView mOrderCount;
	private TextView mBalanceMoney;
	private TextView mChangeMoney;
	private TextView mRealMoney;
	private TextView mBalanceState;
	private TextView mBtnConfirm;

	/**
	 * Static, so every instance shares it and each newInstance call replaces it. An instance
	 * created earlier then reads the newer bill on its next request or click.
	 */
	private static JSONObject mHeadData;

	public static BalanceDetailFragment newInstance(JSONObject data) {
		mHeadData = data;
		return new BalanceDetailFragment();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent so that initData can attach it later as the list's header
		// view.
		mHeadView = inflater.inflate(R.layout.view_balance_order_list_item,
				null);
		return inflater.inflate(R.layout.fragment_balance_order_list, null);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		setTitleBar(view, R.string.balance_detail);
		
		// Shows the detail block of this item layout, which serves here as the bill header.
		mHeadView.findViewById(R.id.ll_head_detail).setVisibility(View.VISIBLE);
		mBalanceNO = (TextView) mHeadView.findViewById(R.id.tv_balance_no);
		mBalanceDate = (TextView) mHeadView.findViewById(R.id.tv_balance_date);
		mOrderCount = (TextView) mHeadView.findViewById(R.id.tv_balance_count);
		mBalanceMoney = (TextView) mHeadView
				.findViewById(R.id.tv_balance_money);
		mChangeMoney = (TextView) mHeadView.findViewById(R.id.tv_change_money);
		mRealMoney = (TextView) mHeadView.findViewById(R.id.tv_real_money);
		mBalanceState = (TextView) mHeadView
				.findViewById(R.id.tv_balance_state);
		mBtnConfirm = (TextView) mHeadView.findViewById(R.id.btn_order_right);
		// Reads billId from the shared JSON when the button is clicked, not when the listener is
		// set.
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmBill(mHeadData.getString("billId"));
			}
		});
		// fastjson's getString returns null for a missing key, and string concatenation then shows
		// the text "null".
		mBalanceNO.setText("结算单编号：    " + mHeadData.getString("billNo"));
		mBalanceDate.setText("结算单账期：    "
				+ StringUtils.getDataTime2(mHeadData.get("startDate")) + "~"
				+ StringUtils.getDataTime2(mHeadData.get("endDate")));
		mOrderCount.setText("当期订单数：    "
				+ mHeadData.getString("currentOrderTotal") + "单");
		mBalanceMoney
				.setText("老师结算款：    ￥" + mHeadData.getString("businessFunds"));
		mChangeMoney.setText("调 整 金 额：    ￥" + mHeadData.getString("adAmount"));
		mRealMoney.setText("实际结算款：    ￥" + mHeadData.getString("senseFunds"));
		String state = "";
		// getIntValue gives 0 when status is absent, so a missing status shows the first label.
		// Example: status 8 shows the to-confirm label, and it is the only case that makes the
		// confirm button visible. A value not listed leaves the label empty and keeps the button's
		// layout visibility.
		int status = mHeadData.getIntValue("status");
		switch (status) {
		case 0:
			state = "预生成";
			mBtnConfirm.setVisibility(View.GONE);
			break;
		case 1:
			state = "生成中";
			mBtnConfirm.setVisibility(View.GONE);
			break;
		case 8:
			state = "待确认";
			mBtnConfirm.setVisibility(View.VISIBLE);
			break;
		case 9:
			state = "已确认待支付";
			mBtnConfirm.setVisibility(View.GONE);
			break;
		case 10:
			state = "已付帐单";
			mBtnConfirm.setVisibility(View.GONE);
			break;
		}
		mBalanceState.setText("结算单状态：    " + state);

		mListView = (PullToRefreshListView) view
				.findViewById(R.id.ptr_listview_balance_list);
		// The header is added before setAdapter because older Android ListViews reject headers
		// added after an adapter is set.
		mListView.getRefreshableView().addHeaderView(mHeadView);
		mAdapter = new BalanceDetailAdapter(getActivity());
		mAdapter.setOnActionViewClickListener(this);
		mListView.setAdapter(mAdapter);
		// Only pull-down reloads the list, because the pull-up callback is empty.
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getDetailList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		getDetailList();
	}

	/**
	 * Sends the user's bcId and bcType with the bill's id. The success callback passes the
	 * billDetailList array to the adapter, and both callbacks end the refresh indicator so the
	 * list does not stay stuck refreshing.
	 */
	private void getDetailList() {
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
		keyMap.put("billId", mHeadData.getString("billId"));

		PublicService.getInstance().doObjectRequest(getActivity(), keyMap,
				"https://bservice.example/api/mmdzg/bill/billInfo", new JsonObjectListener() {

					@Override
					public void onObjError() {
						mListView.onRefreshComplete();
					}

					@Override
					public void onJsonObject(JSONObject obj) {
						JSONArray mArray = JSONArray.parseArray(obj
								.getString("billDetailList"));
						
						mAdapter.notifyDataSetChanged(0, mArray);
						mListView.onRefreshComplete();
					}
				});
	}

	/**
	 * On success only the header changes. Neither the list nor mHeadData is reloaded, so mHeadData
	 * still holds the old status.
	 */
	private void confirmBill(String billId) {
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
		keyMap.put("billId", billId);

		PublicService.getInstance().doObjectRequest(getActivity(), keyMap,
				"https://bservice.example/api/mmdzg/bill/verify", new JsonObjectListener() {

					@Override
					public void onObjError() {
						ToastUtil.showNormalShortToast("确认结算单失败！");
					}

					@Override
					public void onJsonObject(JSONObject obj) {
						// Sets the same label that initData uses for status 9, without reading a
						// status from the response.
						mBtnConfirm.setVisibility(View.GONE);
						mBalanceState.setText("结算单状态：    已确认待支付");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the name view of an item is handled. Its tag holds the order id as a String, which
		// is passed to the detail screen under "orderID".
		switch (v.getId()) {
		case R.id.tv_good_name:
			String orderID = (String) v.getTag();
			OrderDetailEduFragment fragmentEdu = OrderDetailEduFragment.newInstance();
			Bundle bundle = new Bundle ();
			bundle.putString("orderID", orderID);
			fragmentEdu.setArguments(bundle);
			addToBackStack(fragmentEdu);
			break;
		}
	}

}
