/*
 * Shows a paged, pull-to-refresh list of orders for one code, which arrives through the fragment
 * arguments. The orders come from a remote order-list endpoint, filtered and sorted by values
 * picked in a drop-down menu. Two header buttons open the same menu list, filled with either the
 * status entries or the sort entries, and onSelect writes the chosen id into goodState or sortRule
 * before reloading from offset zero. Each non-empty response sets the title and stores verifyKey,
 * which the next request sends back. When the order adapter reports an item action through
 * onListViewClick, a redeem request is sent, and both its success and its failure pop the whole
 * back stack.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.GoodListAdapter_Play;
import com.caltatia.mmsh.adapter.PlayOrdersAdapter2;
import com.caltatia.mmsh.adapter.PlayOrdersMenuAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.OnListViewItemClickListener;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PlayOrdersFragment extends BaseFragment implements View.OnClickListener, PlayOrdersMenuAdapter.OnItemListener, OnListViewItemClickListener{

	/**
	 * Read from the "code" argument in onCreate and sent as idCode on every list request.
	 */
	private String code;
	private GoodListAdapter_Play mPlayAdapter;
	private PullToRefreshListView mListView;
	private TextView tvEmpty;

	/**
	 * Sent as "status"; the empty initial value equals the id of the first status menu entry.
	 */
	private String goodState = "";// 商品状态
	private int storeState = -10;

	/**
	 * Null until a non-empty response arrives, then replaced by the first row's verifyKey after
	 * each such response and echoed back on the next request.
	 */
	private String verifyKey;

	/**
	 * Sent as orderBy; onSelect replaces it with the chosen sort entry's id read as a string.
	 */
	private String sortRule = "2";//2.综合排序 1.付款时间降序 2.付款时间升序 3.验券时间升序 4.验券时间降序 5.订单总额升序 6.订单总额降序
	private View mShadow;
	private LinearLayout llMenu;
	private int menuPosition = 0;

	private AlphaAnimation mShowAction;
	private AlphaAnimation mHiddenAction;
	Animation slideDown;
	Animation slideUp;

	/**
	 * Lets one header button both open and close the menu; onClick and onSelect keep it in step
	 * with llMenu's visibility.
	 */
	private boolean isMenuVisible ;
	/**
	 * Passed to the menu adapter through setType whenever a header button is pressed.
	 */
	private int menuType; // 0-代表订单状态, 2-代表排序规则

	PlayOrdersMenuAdapter mMenuAdapter;
	private ListView mMenuListView;
	private int selectPosition = 0;
	private JSONArray goodStateAry = new JSONArray();
	private JSONArray sortRuleAry = new JSONArray();
	private JSONArray data = new JSONArray();
	/**
	 * Its map is cleared on every successful load, and its count gives the offset for the next
	 * page.
	 */
	public PlayOrdersAdapter2 mOrdersAdapter;
	private TextView mTvTitle;

	/**
	 * The code is stored under "code" so onCreate can read it back, including when the fragment is
	 * recreated from its arguments.
	 */
	public static PlayOrdersFragment newInstance(String code){
		PlayOrdersFragment mFragment = new PlayOrdersFragment();
		Bundle bundle = new Bundle();
		bundle.putString("code",code);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built without newInstance has no arguments and leaves code null.
		if(getArguments()!=null){
			code = (String) getArguments().get("code");
		}
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_play_orders, null);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		setTitleBar(view, R.string.order_list);
		mTvTitle = (TextView) view.findViewById(R.id.actionbar_title);
		mListView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview_goods_list);
		tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		mListView.setEmptyView(tvEmpty);
		mOrdersAdapter = new PlayOrdersAdapter2(getActivity(),this);
		mListView.setAdapter(mOrdersAdapter);

		// Pull-down reloads from offset 0; pull-up asks for the next page from the current row
		// count, so with 20 rows loaded it sends skip=20 and size=10.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getGoodList(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getGoodList(mOrdersAdapter.getCount());
			}
		});
		view.findViewById(R.id.ll_good_state).setOnClickListener(this);
		view.findViewById(R.id.ll_good_sort_rule).setOnClickListener(this);


		llMenu = (LinearLayout) view.findViewById(R.id.ll_reception_menu);

		// These two labels show the name of the status and sort entries picked last; onSelect
		// updates them.
		tvText1 = (TextView) view.findViewById(R.id.tv_good_menu1);
		tvText3 = (TextView) view.findViewById(R.id.tv_good_menu3);


		mMenuListView = (ListView) view.findViewById(R.id.lv_reception_menu);
		mMenuAdapter = new PlayOrdersMenuAdapter(getActivity(), this);
		mMenuListView.setAdapter(mMenuAdapter);

		mShadow = view.findViewById(R.id.view_shadow);
		mShadow.setOnClickListener(this);

		slideDown = AnimationUtils
				.loadAnimation(getActivity(), R.anim.in_updown);
		slideUp = AnimationUtils
				.loadAnimation(getActivity(), R.anim.out_downup);
		// The shadow ignores taps while the menu slides up and accepts them again once the
		// animation ends.
		slideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mShadow.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mShadow.setClickable(true);
			}
		});

		// The shadow fades in and out over 300 ms while the menu slides.
		mShowAction = new AlphaAnimation(0, 1);
		mShowAction.setDuration(300);

		mHiddenAction = new AlphaAnimation(1, 0);
		mHiddenAction.setDuration(300);


		// Both menu arrays are filled before the first load, so either header button has entries
		// to show.
		initGoodState();
		initSortRule();
		getGoodList(0);
	}


	private TextView tvText1;
	private TextView tvText3;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_back:
			popBackStack();
			break;
		// Tapping the dimmed shadow closes the menu without changing any filter.
		case R.id.view_shadow:
			mShadow.startAnimation(mHiddenAction);
			mShadow.setVisibility(View.GONE);
			llMenu.startAnimation(slideUp);
			llMenu.setVisibility(View.GONE);
			isMenuVisible = false;
			break;
		case R.id.ll_good_state:
			// The menu content is replaced before the visibility toggle, so pressing this button
			// while the other menu is open loads this list and closes the menu.
			menuType = 0;
			mMenuAdapter.setType(menuType);
			mMenuAdapter.notifyDataSetChanged(0, goodStateAry);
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

		case R.id.ll_good_sort_rule:
			menuType = 2;
			mMenuAdapter.setType(menuType);
			mMenuAdapter.notifyDataSetChanged(0, sortRuleAry);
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

	/**
	 * skipp is the row offset and each page holds 10 rows; the progress dialog opened here is
	 * dismissed on both success and error.
	 */
	public void getGoodList(final int skipp) {
		showProgressDialog(getActivity());
		RequestParams keyMap = new RequestParams();
		keyMap.put("validateId",
				UserManager.getUserObj().getString("loginId"));
		keyMap.put("bcType",
				UserManager.getUserObj().getString("bcType"));
		keyMap.put("skip", ""+skipp);
		keyMap.put("size", "10");
		keyMap.put("idCode", code);
		keyMap.put("status", goodState);
		// On the first call this is still null because no response has set it yet.
		keyMap.put("verifyKey", verifyKey);
		keyMap.put("orderBy", sortRule
				);
		PublicService.getInstance().doArrayRequest(getActivity(), skipp,
				keyMap, "https://bservice.service-host.example/api/mmdzg/playCheckCode/orderList",
				new JsonArrayListener() {

					@Override
					public void onJsonArray(int skip, JSONArray array) {
						dismissProgressDialog();
						mListView.onRefreshComplete();
						// An empty page shows the empty label and leaves both the title and
						// verifyKey as they were.
						if (array.size() == 0) {
							tvEmpty.setVisibility(View.VISIBLE);
						}else {
							tvEmpty.setVisibility(View.GONE);
							// Only the first row is read; the title becomes its userName followed
							// by the fixed suffix.
							JSONObject object = array.getJSONObject(0);
							mTvTitle.setText(object.getString("userName")+"的订单列表");
							verifyKey = object.getString("verifyKey");
						}
						// The adapter's map is cleared on every successful response, including
						// appended pages; the skip handed back goes to the adapter along with the
						// rows.
						mOrdersAdapter.map.clear();
						mOrdersAdapter.notifyDataSetChanged(skip, array);
					}

					@Override
					public void onError() {
						// On failure the adapter receives an empty array at the requested offset,
						// and the refresh spinner is stopped as on success.
						mOrdersAdapter.notifyDataSetChanged(skipp, new JSONArray());
						dismissProgressDialog();
						mListView.onRefreshComplete();
					}
				});

	}

	/**
	 * Each id is the status value sent to the server; onSelect reads it with getString, so the id
	 * 10 is sent as "10" and the first entry's "" sends no status filter.
	 */
	private void initGoodState() {
		JSONObject jo = new JSONObject();
		jo.put("name", "全部订单");
		jo.put("id", "");
		goodStateAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "待支付");
		jo.put("id", 0);
		goodStateAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "已支付");
		jo.put("id", 2);
		goodStateAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "服务中");
		jo.put("id", 10);
		goodStateAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "已完成");
		jo.put("id", 11);
		goodStateAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "已评价");
		jo.put("id", 12);
		goodStateAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "订单取消");
		jo.put("id", 4);
		goodStateAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "交易超时");
		jo.put("id", 5);
		goodStateAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "退赔中");
		jo.put("id", 7);
		goodStateAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "退赔完成");
		jo.put("id", 6);
		goodStateAry.add(jo);
	}

	/**
	 * Each id here becomes orderBy through getString in onSelect.
	 */
	private void initSortRule() {
		//2.综合排序 1.付款时间降序 2.付款时间升序 3.验券时间升序 4.验券时间降序 5.订单总额升序 6.订单总额降序
		JSONObject jo = new JSONObject();
		jo.put("name", "综合排序");
		jo.put("id", 2);
		sortRuleAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "付款时间升序");
		jo.put("id", 2);
		sortRuleAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "付款时间降序");
		jo.put("id", 1);
		sortRuleAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "验券时间降序");
		jo.put("id", 4);
		sortRuleAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "验券时间升序");
		jo.put("id", 3);
		sortRuleAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "订单总额降序");
		jo.put("id", 6);
		sortRuleAry.add(jo);
		jo = new JSONObject();
		jo.put("name", "订单总额升序");
		jo.put("id", 5);
		sortRuleAry.add(jo);
	}


	@Override
	public void onSelect(JSONObject jo, int type) {

		mShadow.startAnimation(mHiddenAction);
		mShadow.setVisibility(View.GONE);
		llMenu.startAnimation(slideUp);
		llMenu.setVisibility(View.GONE);
		isMenuVisible = false;
		switch (type) {
		case 0:
			goodState = jo.getString("id");
			tvText1.setText(jo.getString("name"));
			break;
		case 2:
			sortRule = jo.getString("id");
			tvText3.setText(jo.getString("name"));
			break;
		}
		getGoodList(0);
		mListView.getRefreshableView().setSelection(0);
	}

	@Override
	public void onListViewClick(JSONObject jsonObject, int count, String tag) {
		goodsExpense(jsonObject, count);
	}
	/**
	 * 产品消费
	 */
	public void goodsExpense(final JSONObject obj, final int count) {
		// Sends the order's orderId and count as useCount; success and failure each show a toast
		// and then pop the entire back stack, so the user leaves this list either way.
		showProgressDialog(getActivity());
		RequestParams keyMap = new RequestParams();
		keyMap.put("validateId",
				UserManager.getUserObj().getString("loginId"));
		keyMap.put("bcType",
				UserManager.getUserObj().getString("bcType"));
		keyMap.put("orderId", obj.getString("orderId"));
		keyMap.put("useCount", ""+count);
		PublicService.getInstance().doMSMRequest(getActivity(), keyMap,
				"https://bservice.service-host.example/api/mmdzg/playCheckCode/playSign",
				new JsonObjectListener() {

					@Override
					public void onJsonObject(JSONObject result) {
						dismissProgressDialog();;
						ToastUtil.showNormalShortToast("验券成功!");
						popBackAllStack();
					}

					@Override
					public void onObjError() {
						ToastUtil.showNormalShortToast("验券失败!");
						dismissProgressDialog();;
						popBackAllStack();
					}
				});
	}

}
