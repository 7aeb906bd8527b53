/*
 * Lists orders page by page in a pull-to-refresh list, with two drop-down filters for order status
 * and sort order. initData binds the views, builds the two fixed menus and loads the first page.
 * The fields orderStatus and displayRule hold the current filters and are sent with every request.
 * menuType records which menu the shared menu adapter is showing, and isMenuVisible tracks whether
 * the drop-down and its shadow are open. A pull down reloads from offset 0, a pull up requests
 * from the number of rows already loaded, and picking a menu entry changes a filter and reloads
 * from 0.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.OrderListAdapter;
import com.caltatia.mmsh.adapter.ReceptionMenuAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.volley.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 游艺订单列表
 * 
 *
 */
public class OrderListFragment extends BaseFragment implements View.OnClickListener, OnActionViewClickListener, ReceptionMenuAdapter.OnItemListener{
	/**
	 * Its item count is used as the offset for the next page on pull-up.
	 */
	private OrderListAdapter mAdapter;
	private ListView mMenuListView;
	private ImageView mIvBack;
	private TextView mTvTitle;
	private PullToRefreshListView mListView;
	private LinearLayout llByOrder;

	private LinearLayout llByState;

	private TextView tvEmpty;
	private TextView tv_order_state;
	private TextView tv_order_rule;


	/**
	 * Set to true and false every time the shadow and menu are shown or hidden, and every
	 * open/close toggle checks it.
	 */
	private boolean isMenuVisible;// 筛选菜单是否可见
	private LinearLayout llMenu;
	/**
	 * Passed to the menu adapter through setType and handed back in onSelect to pick which filter
	 * to update.
	 */
	private int menuType;// 菜单类型：0表示订单状态，1表示排序规则
	private int balanceState = -1;
	private int balanceRule = 1;
	private View mShadow;
	private AlphaAnimation mHiddenAction;
	private AlphaAnimation mShowAction;

	/**
	 * Each entry is a {name, id} object; the id of the chosen entry becomes orderStatus and its
	 * name becomes the header label.
	 */
	private JSONArray stateAry = new JSONArray();
	private JSONArray ruleAry = new JSONArray();



    /**
     * The default "-1" is the id of the first status entry, "不限".
     */
    private String orderStatus = "-1";//订单状态
	/**
	 * The default "1" is the id of the first sort entry, "综合排序".
	 */
	private String displayRule = "1";//排序方式
	Animation slideDown,slideUp;

	public static OrderListFragment newInstance() {

		return new OrderListFragment();

	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_list, null);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {

		mIvBack = (ImageView) view.findViewById(R.id.actionbar_back);
		mIvBack.setOnClickListener(this);
		mTvTitle = (TextView) view.findViewById(R.id.actionbar_title);
		tv_order_state = (TextView) view.findViewById(R.id.order_state);
		tv_order_rule = (TextView) view.findViewById(R.id.order_rule);

		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText("订单列表");

		mListView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview_order_list);

		tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		 mListView.setEmptyView(tvEmpty);
		mAdapter = new OrderListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mAdapter.setOnActionViewClickListener(this);

		// BOTH turns on pull-down refresh and pull-up paging together.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				getOrderList(orderStatus,displayRule,0);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Offset = rows already loaded. Example: after 20 rows the request sends skip=20
				// and size=20.
				getOrderList(orderStatus,displayRule,mAdapter.getCount());

			}
		});


		view.findViewById(R.id.ll_order_state).setOnClickListener(this);
		view.findViewById(R.id.ll_order_rule).setOnClickListener(this);
		llMenu = (LinearLayout) view.findViewById(R.id.ll_balance_menu);
		mMenuListView = (ListView) view.findViewById(R.id.lv_balance_menu);

		mMenuAdapter = new ReceptionMenuAdapter(getActivity(), this);
		mMenuListView.setAdapter(mMenuAdapter);

		mShadow = view.findViewById(R.id.view_shadow);
		mShadow.setOnClickListener(this);

		slideDown = AnimationUtils.loadAnimation(getActivity(),R.anim.in_updown);
		slideUp = AnimationUtils.loadAnimation(getActivity(),R.anim.out_downup);

		// 透明动画
		mShowAction = new AlphaAnimation(0f, 1f);
		// The shadow fades in over 300 ms when a menu opens and fades out over the same time when
		// it closes.
		mShowAction.setDuration(300);

		mHiddenAction = new AlphaAnimation(1f, 0f);
		mHiddenAction.setDuration(300);

		// 筛选列表数据
		initStateMenu();
		initRuleMenu();

		// Runs after both menus are built, using the default filters, to load the first page.
		getOrderList(orderStatus,displayRule,0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:

			popBackStack();

			break;

		case R.id.view_shadow:// 阴影布局
			// Tapping the shadow behind an open menu closes the menu and the shadow together.
			mShadow.startAnimation(mHiddenAction);
			mShadow.setVisibility(View.GONE);
			llMenu.startAnimation(slideUp);
			llMenu.setVisibility(View.GONE);
			isMenuVisible = false;
			break;

		case R.id.ll_order_state:// 订单状态
			// The shared adapter's data is swapped before the toggle. If either menu is already
			// open, a header tap closes it instead of switching to the other menu.
			menuType = 0;
			mMenuAdapter.notifyDataSetChanged(0, stateAry);
			mMenuAdapter.setType(menuType);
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

		case R.id.ll_order_rule:// 排序规则
			menuType = 1;
			mMenuAdapter.notifyDataSetChanged(0, ruleAry);
			mMenuAdapter.setType(menuType);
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

		case R.id.ll_orderlist_item:
            OrderDetailPlayFragment fragmentPlay = OrderDetailPlayFragment.newInstance();									
			  break;
   case R.id.tv_order_no://跳转到订单详情							
	   // The order id is read from the tapped view's tag. It is passed to the detail fragment
	   // under "orderID", which is pushed onto the back stack.
	   String orderID = (String) v.getTag();
	   OrderDetailEduFragment fragmentEdu = OrderDetailEduFragment.newInstance();
	   Bundle bundle = new Bundle();
	   bundle.putString("orderID",orderID);
	   fragmentEdu.setArguments(bundle);
	   addToBackStack(fragmentEdu);
	  default:
			break;
		}
	}


	/**
	 * The parameters hide the fields of the same name, and callers pass the current filters. bcId
	 * and bcType come from the logged-in user object, so UserManager.getUserObj() must already be
	 * set.
	 */
	private void getOrderList(String orderStatus,String displayRule, final int skipp) {

        showProgressDialog(getActivity());

        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        keyMap.put("skip", skipp + "");
        keyMap.put("size", 20 + "");
		keyMap.put("orderStatus", orderStatus);
		keyMap.put("displayRule", displayRule);

		// skipp goes with the request and comes back in onJsonArray, so each response knows which
		// offset it answers.
		PublicService.getInstance().doArrayRequest(getActivity(), skipp, keyMap, "https://bservice.example/api/mmdzg/user/orderList", new JsonArrayListener() {
			@Override
			public void onJsonArray(int skipp, JSONArray array) {
				// The empty text is shown only when the first page (offset 0) is empty; an empty
				// later page keeps it hidden.
				if(skipp == 0 && array.size() == 0){
					tvEmpty.setVisibility(View.VISIBLE);
				}else{
					tvEmpty.setVisibility(View.GONE);
				}
				// Both callbacks call onRefreshComplete, so the pull indicator stops on success
				// and on failure.
				mListView.onRefreshComplete();
				// The adapter gets the offset together with the rows of this page.
				mAdapter.notifyDataSetChanged(skipp, array);
				dismissProgressDialog();
			}

			@Override
			public void onError() {
				// On failure the rows already in the list stay as they are.
				mListView.onRefreshComplete();
				dismissProgressDialog();
			}
		});
	}



	/**
	 * 订单状态筛选列表数据
	 */
	private void initStateMenu() {
		// Appends to stateAry, so it is meant to run once per view setup. Each id is sent as
		// orderStatus exactly as written here.
		JSONObject obj = new JSONObject();
		obj.put("name", "不限");
		obj.put("id", "-1");
		stateAry.add(obj);
		obj = new JSONObject();
		obj.put("name", "预生成");
		obj.put("id", "0");
		stateAry.add(obj);
		obj = new JSONObject();
		obj.put("name", "生成中");
		obj.put("id", "1");
		stateAry.add(obj);
		obj = new JSONObject();
		obj.put("name", "待确认");
		obj.put("id", "8");
		stateAry.add(obj);
		obj = new JSONObject();
		obj.put("name", "已确认待付");
		obj.put("id", "9");
		stateAry.add(obj);
		obj = new JSONObject();
		obj.put("name", "已付账单");
		obj.put("id", "10");
		stateAry.add(obj);
	}

	/**
	 * 订单排序筛选列表数据
	 */
	private void initRuleMenu() {
		// Ids 1 to 5 are sent as displayRule exactly as written; the first entry matches the
		// default rule "1".
		JSONObject obj = new JSONObject();
		obj.put("name", "综合排序");
		obj.put("id", "1");
		ruleAry.add(obj);
		obj = new JSONObject();
		obj.put("name", "结算单账期从近到远");
		obj.put("id", "2");
		ruleAry.add(obj);
		obj = new JSONObject();
		obj.put("name", "结算单账期从远到近");
		obj.put("id", "3");
		ruleAry.add(obj);
		obj = new JSONObject();
		obj.put("name", "实际结算金额从高到低");
		obj.put("id", "4");
		ruleAry.add(obj);
		obj = new JSONObject();
		obj.put("name", "实际结算金额从低到高");
		obj.put("id", "5");
		ruleAry.add(obj);

	}

	/**
	 * One adapter serves both menus; its contents are replaced on each header tap.
	 */
	ReceptionMenuAdapter mMenuAdapter;

	@Override
	public void onSelect(JSONObject obj, int menuType) {

		// menuType comes back from the adapter and decides which filter and which header label
		// change.
		if(menuType == 0){
			orderStatus = obj.getString("id");
			String name = obj.getString("name");

			tv_order_state.setText(name);
		}else if(menuType == 1){
			displayRule = obj.getString("id");
			String name = obj.getString("name");

			tv_order_rule.setText(name);
		}

		// An entry can only be tapped while the list is shown, so this normally takes the closing
		// branch.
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

		// Any change of filter restarts paging from offset 0.
		getOrderList(orderStatus,displayRule,0);
	}
}
