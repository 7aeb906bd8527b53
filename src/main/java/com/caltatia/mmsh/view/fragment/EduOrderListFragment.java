/*
 * Shows a paged, pull-to-refresh list of orders for the current user, filtered by an order state
 * and sorted by a display rule. initData fills two fixed option lists, binds the views and fetches
 * the first page with the first option from each list. Tapping the state or rule header loads that
 * list into one shared drop-down menu and toggles it. onSelect stores the chosen id, updates the
 * header text and reloads from the start. getOrderList is the single path to the server: each call
 * sends the stored filter ids with a skip offset and a page size of 20.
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

public class EduOrderListFragment extends BaseFragment implements View.OnClickListener, OnActionViewClickListener, ReceptionMenuAdapter.OnItemListener {
    private PullToRefreshListView mListView;
    private OrderListAdapter mAdapter;

    private ImageView mIvBack;
    private TextView actionBarRightTitle;
    private TextView mTvTitle;
    private LinearLayout llByState;
    private LinearLayout llByOrder;
    private int balanceState = -1; // order state
    private int balanceRule = 1; // order rule

    /**
     * 0 while the state list is in the menu, 1 while the rule list is; onSelect checks the same
     * two codes in its type argument.
     */
    private int menuType;
    private LinearLayout llMenu;
    private ListView mMenuListView;
    ReceptionMenuAdapter mMenuAdapter;
    private View mShadow;
    Animation slideDown;
    Animation slideUp;
    /**
     * Tracks whether the shadow and menu are showing; every toggle below reads and flips it, so it
     * must stay in step with their visibility.
     */
    private boolean isMenuVisible;
    private TextView tv_order_state;
    private TextView tv_order_rule;

    private JSONArray stateAry = new JSONArray();
    private JSONArray ruleAry = new JSONArray();
    private AlphaAnimation mShowAction;
    private AlphaAnimation mHiddenAction;
    /**
     * Current filter and sort ids sent with every request, paging included; the defaults equal the
     * ids of the first entries built by initStateMenu and initRuleMenu.
     */
    private String orderStatus = "-10";
    private String displayRule = "1";

    private TextView tvEmpty;

    public static EduOrderListFragment newInstance() {
        return new EduOrderListFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, null);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        mIvBack = (ImageView)view.findViewById(R.id.actionbar_back);
        mIvBack.setOnClickListener(this);
        actionBarRightTitle = setRightTitle(view, R.string.edu_order_to_balance);
        actionBarRightTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pops this fragment before pushing the balance screen.
                popBackStack();
                addToBackStack(BalanceOrderFragment.newInstance());
            }
        });
        mTvTitle = (TextView)view.findViewById(R.id.actionbar_title);
        tv_order_state = (TextView)view.findViewById(R.id.order_state);
        tv_order_rule = (TextView)view.findViewById(R.id.order_rule);
        
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("订单列表");

        mListView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview_order_list);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        mListView.setEmptyView(tvEmpty);
        mAdapter = new OrderListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mAdapter.setOnActionViewClickListener(this);

        // BOTH enables pull-down to reload from offset 0 and pull-up to load more.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getOrderList(orderStatus, displayRule, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset is the number of rows already shown, so with 20 rows loaded the next
                // request asks for skip 20, size 20.
                getOrderList(orderStatus, displayRule, mAdapter.getCount());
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
        /* menu动画 */
        slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.in_updown);
        slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.out_downup);
        // The shadow stops taking clicks while the menu slides up and takes them again when the
        // slide ends.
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
        mShowAction = new AlphaAnimation(0, 1);
        mShowAction.setDuration(300);
        mHiddenAction = new AlphaAnimation(1, 0);
        mHiddenAction.setDuration(300);
        // Both menus must be built before the lines below read entry 0, or getJSONObject(0) has
        // nothing to return.
        initStateMenu();
        initRuleMenu();
        // Entry 0 of each list has ids "-10" and "1", the same values orderStatus and displayRule
        // start with, so this first load matches what later refreshes send.
        tv_order_state.setText(stateAry.getJSONObject(0).getString("name"));
        tv_order_rule.setText(ruleAry.getJSONObject(0).getString("name"));
        getOrderList(stateAry.getJSONObject(0).getString("id"), ruleAry.getJSONObject(0).getString("id"), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_back:
            popBackStack();
            break;
        // A tap on the shadow behind an open menu closes it without changing any filter.
        case R.id.view_shadow:
            mShadow.startAnimation(mHiddenAction);
            mShadow.setVisibility(View.GONE);
            llMenu.startAnimation(slideUp);
            llMenu.setVisibility(View.GONE);
            isMenuVisible = false;
            break;
        case R.id.ll_order_state:
             // The adapter is loaded with this list before the toggle, so if the other menu is
             // open this tap closes it rather than switching lists.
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
        case R.id.ll_order_rule:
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
            OrderDetailPlayFragment.newInstance();
            break;
        case R.id.tv_order_no:
            // The tag must hold two parts joined by "//": the order id and then the value stored
            // as "has". If nothing follows the separator, split drops the empty tail and
            // strings[1] is out of range.
            String tag = (String)v.getTag();
        	String []strings = tag.split("//");
        	// A bcType of "0" on the user object picks OrderDetailPlayFragment; any other value,
        	// including a missing one, picks OrderDetailEduFragment.
        	BaseFragment detailFragment = "0".equals(UserManager.getUserObj().getString("bcType"))
        			? OrderDetailPlayFragment.newInstance() : OrderDetailEduFragment.newInstance();
        	Bundle bundle = new Bundle();
        	bundle.putString("orderID", strings[0]);
        	bundle.putString("has", strings[1]);
        	detailFragment.setArguments(bundle);
            addToBackStack(detailFragment);
        	break;
        }
    }

    /**
     * The parameters shadow the fields of the same names, so callers pass the ids explicitly.
     * skipp is the row offset: 0 for a fresh load, the adapter's count for the next page.
     */
    private void getOrderList(String orderStatus, String displayRule, final int skipp){
        // A progress dialog is shown on each call and dismissed in both callbacks, on success and
        // on error.
        showProgressDialog(getActivity());
		RequestParams keyMap = new RequestParams();
		keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
		keyMap.put("skip", skipp + "");
		keyMap.put("size", "20");
		keyMap.put("orderStatus", orderStatus);
		keyMap.put("displayRule", displayRule);
		PublicService.getInstance().doArrayRequest(getActivity(), skipp, keyMap, "https://bservice.example/api/mmdzg/user/orderList", new JsonArrayListener() {

			@Override
			public void onJsonArray(int skip, JSONArray array) {
				// The empty view is shown only when a load from offset 0 returns no rows; an empty
				// later page leaves the rows already listed in view.
				if (skip == 0 && array.size() == 0) {
					tvEmpty.setVisibility(View.VISIBLE);
				} else {
					tvEmpty.setVisibility(View.GONE);
				}
                // The pull indicator is ended in both callbacks so a failed request does not leave
                // it spinning.
                mListView.onRefreshComplete();
                // The rows are passed on with the skip value that came back with them.
                mAdapter.notifyDataSetChanged(skip, array);
                dismissProgressDialog();
			}

			@Override
			public void onError() {
			    mListView.onRefreshComplete();
			    dismissProgressDialog();
			}
		});
    }
    
    /**
     * Adds ten fixed state options, each a name shown in the menu and an id sent as orderStatus.
     * Entry 0, id "-10", is the all-states option; its place at index 0 is what initData relies
     * on.
     */
    private void initStateMenu() {
        JSONObject addObj = new JSONObject();
        addObj.put("name", "全部订单状态");
        addObj.put("id", "-10");
        stateAry.add(addObj);
        JSONObject addObj1 = new JSONObject();
        addObj1.put("name", "待支付");
        addObj1.put("id", "0");
        stateAry.add(addObj1);
        JSONObject addObj2 = new JSONObject();
        addObj2.put("name", "已支付");
        addObj2.put("id", "2");
        stateAry.add(addObj2);
        JSONObject addObj3 = new JSONObject();
        addObj3.put("name", "服务中");
        addObj3.put("id", "10");
        stateAry.add(addObj3);
        JSONObject addObj4 = new JSONObject();
        addObj4.put("name", "已完成");
        addObj4.put("id", "11");
        stateAry.add(addObj4);
        JSONObject addObj5 = new JSONObject();
        addObj5.put("name", "已评价");
        addObj5.put("id", "12");
        stateAry.add(addObj5);
        JSONObject addObj6 = new JSONObject();
        addObj6.put("name", "订单取消");
        addObj6.put("id", "4");
        stateAry.add(addObj6);
        JSONObject addObj7 = new JSONObject();
        addObj7.put("name", "交易超时");
        addObj7.put("id", "5");
        stateAry.add(addObj7);
        JSONObject addObj8 = new JSONObject();
        addObj8.put("name", "退赔中");
        addObj8.put("id", "7");
        stateAry.add(addObj8);
        JSONObject addObj9 = new JSONObject();
        addObj9.put("name", "退赔完成");
        addObj9.put("id", "6");
        stateAry.add(addObj9);
    }
    
    /**
     * Adds eleven fixed sort options, with ids "1" through "11" in order; id "1" at index 0 is the
     * default displayRule.
     */
    private void initRuleMenu() {
        JSONObject addObj = new JSONObject();
        addObj.put("name", "综合排序");
        addObj.put("id", "1");
        ruleAry.add(addObj);
        JSONObject addObj1 = new JSONObject();
        addObj1.put("name", "下单时间从近及远");
        addObj1.put("id", "2");
        ruleAry.add(addObj1);
        JSONObject addObj2 = new JSONObject();
        addObj2.put("name", "下单时间从远及近");
        addObj2.put("id", "3");
        ruleAry.add(addObj2);
        JSONObject addObj3 = new JSONObject();
        addObj3.put("name", "验券时间从近及远");
        addObj3.put("id", "4");
        ruleAry.add(addObj3);
        JSONObject addObj4 = new JSONObject();
        addObj4.put("name", "验券时间从远及近");
        addObj4.put("id", "5");
        ruleAry.add(addObj4);
        JSONObject addObj5 = new JSONObject();
        addObj5.put("name", "订单实付金额从高到低");
        addObj5.put("id", "6");
        ruleAry.add(addObj5);
        JSONObject addObj6 = new JSONObject();
        addObj6.put("name", "订单实付金额从低到高");
        addObj6.put("id", "7");
        ruleAry.add(addObj6);
        JSONObject addObj7 = new JSONObject();
        addObj7.put("name", "订单评分从高到低");
        addObj7.put("id", "8");
        ruleAry.add(addObj7);
        JSONObject addObj8 = new JSONObject();
        addObj8.put("name", "订单评分从低到高");
        addObj8.put("id", "9");
        ruleAry.add(addObj8);
        JSONObject addObj9 = new JSONObject();
        addObj9.put("name", "订单评论数从多到少");
        addObj9.put("id", "10");
        ruleAry.add(addObj9);
        JSONObject addObj10 = new JSONObject();
        addObj10.put("name", "订单评论数从少到多");
        addObj10.put("id", "11");
        ruleAry.add(addObj10);
    }
    
    @Override
    public void onSelect(JSONObject object, int type) {
        // type 0 updates the state filter and its header and type 1 the sort rule and its header;
        // any other value changes neither, though the menu still toggles and the list still
        // reloads.
        if (type == 0) {
            orderStatus = object.getString("id");
            String name = object.getString("name");
            tv_order_state.setText(name);
        } else if (type == 1) {
            displayRule = object.getString("id");
            String name = object.getString("name");
            tv_order_rule.setText(name);
        }
        // Flips the menu with the same toggle the header taps use.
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
        // A new filter or sort restarts paging at offset 0 with the updated fields.
        getOrderList(orderStatus, displayRule, 0);
    }
}
