/*
 * Lists settlement bills page by page, with pull-to-refresh at both ends, filtered by a bill state
 * and ordered by a sort rule chosen from a drop-down menu. The state menu and the rule menu share
 * one ListView and one ReceptionMenuAdapter; menuType and the array handed to the adapter decide
 * which list is showing, and onSelect writes the choice back and reloads from the first row.
 * getBalanceList is the only loader, used on first open, on pulls, on menu picks, when the screen
 * is shown again and after a bill is confirmed. Row buttons either open a bill's detail screen or
 * confirm the bill on the server.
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
import com.caltatia.mmsh.MmshApplication;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.BalanceOrderListAdapter;
import com.caltatia.mmsh.adapter.ReceptionMenuAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The fragment listens to its own header and shadow clicks, to list pulls, to menu picks and to
 * row buttons.
 */
public class BalanceOrderFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        ReceptionMenuAdapter.OnItemListener, BalanceOrderListAdapter.OnBalanceClickListener {

    private TextView actionBarRightTitle;

    private PullToRefreshListView mListView;
    private BalanceOrderListAdapter mAdapter;

    /**
     * The status filter and sort rule sent with every list request; initData replaces these
     * starting values with the ids of the first menu entries.
     */
    private int balanceState = -1;
    private int balanceRule = 1;

    /**
     * Menu entries, each an object with a name and an id, filled in initData.
     */
    private JSONArray stateAry = new JSONArray();
    private JSONArray ruleAry = new JSONArray();

    private ListView mMenuListView;
    ReceptionMenuAdapter mMenuAdapter;

    private AlphaAnimation mShowAction, mHiddenAction;
    private View mShadow;

    Animation slideDown;
    Animation slideUp;

    private LinearLayout llMenu;
    private LinearLayout llByState;
    private LinearLayout llByOrder;

    private TextView tvText1;
    private TextView tvText2;

    /**
     * True while the drop-down and its shadow are showing; every path that opens or closes the
     * menu updates it.
     */
    private boolean isMenuVisible;
    /**
     * 0 for the state menu and 1 for the rule menu, passed to the adapter; onSelect's type
     * argument uses the same 0/1 values.
     */
    private int menuType;
    /**
     * Limits the reload in onHiddenChanged to at most once every 3 seconds.
     */
    private boolean canRefresh = true;
    long time = 0;

    public static BalanceOrderFragment newInstance() {
        return new BalanceOrderFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_balance_order_list, null);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        setTitleBar(view, R.string.balance_order_list);
        view.findViewById(R.id.actionbar_back).setOnClickListener(this);
        actionBarRightTitle = setRightTitle(view, R.string.edu_balance_to_order);
        // Pops this screen first, then pushes the order list.
        actionBarRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
                addToBackStack(EduOrderListFragment.newInstance());
            }
        });
        view.findViewById(R.id.ll_balance_top).setVisibility(View.VISIBLE);
        mListView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview_balance_list);
        mAdapter = new BalanceOrderListAdapter(getActivity(), this);
        // BOTH mode turns on pull-down to reload and pull-up to load the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);

        view.findViewById(R.id.ll_balance_state).setOnClickListener(this);
        view.findViewById(R.id.ll_balance_rule).setOnClickListener(this);

        llMenu = (LinearLayout) view.findViewById(R.id.ll_balance_menu);
        tvText1 = (TextView) view.findViewById(R.id.tv_balance_menu1);
        tvText2 = (TextView) view.findViewById(R.id.tv_balance_menu2);
        mMenuListView = (ListView) view.findViewById(R.id.lv_balance_menu);
        mMenuAdapter = new ReceptionMenuAdapter(getActivity(), this);
        mMenuListView.setAdapter(mMenuAdapter);

        mShadow = view.findViewById(R.id.view_shadow);
        mShadow.setOnClickListener(this);

        slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.in_updown);
        slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.out_downup);
        // The shadow fades in and out over 300 ms while the menu itself slides with the loaded
        // animations.
        mShowAction = new AlphaAnimation(0.0F, 1.0F);
        mShowAction.setDuration(300);
        mHiddenAction = new AlphaAnimation(1.0F, 0.0F);
        mHiddenAction.setDuration(300);

        // The menus must be filled before index 0 is read below, because getJSONObject(0) on an
        // empty array would throw. The first entries (ids -1 and 1) become the starting filter and
        // sort rule.
        initStateMenu();
        initRuleMenu();
        balanceState = stateAry.getJSONObject(0).getIntValue("id");
        tvText1.setText(stateAry.getJSONObject(0).getString("name"));
        balanceRule = ruleAry.getJSONObject(0).getIntValue("id");
        tvText2.setText(ruleAry.getJSONObject(0).getString("name"));

        // Loads the first page.
        getBalanceList(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:

                popBackStack();
                break;
            // Tapping the shadow closes the menu without changing any selection.
            case R.id.view_shadow:
                mShadow.startAnimation(mHiddenAction);
                mShadow.setVisibility(View.GONE);
                llMenu.startAnimation(slideUp);
                llMenu.setVisibility(View.GONE);
                isMenuVisible = false;
                break;
            // The adapter switches to the state list before the visibility check. If the rule menu
            // was open, a tap here closes the menu rather than showing the state choices.
            case R.id.ll_balance_state:
                menuType = 0;
                mMenuAdapter.setType(menuType);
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
            // The same toggle for the sort-rule menu, using type 1.
            case R.id.ll_balance_rule:
                menuType = 1;
                mMenuAdapter.setType(menuType);
                mMenuAdapter.notifyDataSetChanged(0, ruleAry);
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
     * The ids become the status parameter; the first entry, id -1, is the unfiltered choice and
     * the default.
     */
    private void initStateMenu() {
        JSONObject menuObj = new JSONObject();
        menuObj.put("name", "全部结算单状态");
        menuObj.put("id", -1);
        stateAry.add(menuObj);
        JSONObject toConfirmObj = new JSONObject();
        toConfirmObj.put("name", "待确认");
        toConfirmObj.put("id", 8);
        stateAry.add(toConfirmObj);
        JSONObject toSettleObj = new JSONObject();
        toSettleObj.put("name", "待结算");
        toSettleObj.put("id", 9);
        stateAry.add(toSettleObj);
        JSONObject settledObj = new JSONObject();
        settledObj.put("name", "已结算");
        settledObj.put("id", 10);
        stateAry.add(settledObj);
    }

    /**
     * Ids 1 to 5 become the orderRule parameter; the entry with id 1 is the default.
     */
    private void initRuleMenu() {
        JSONObject menuObj = new JSONObject();
        menuObj.put("name", "综合排序");
        menuObj.put("id", 1);
        ruleAry.add(menuObj);
        JSONObject periodNewFirstObj = new JSONObject();
        periodNewFirstObj.put("name", "结算单账期从近到远");
        periodNewFirstObj.put("id", 2);
        ruleAry.add(periodNewFirstObj);
        JSONObject periodOldFirstObj = new JSONObject();
        periodOldFirstObj.put("name", "结算单账期从远到近");
        periodOldFirstObj.put("id", 3);
        ruleAry.add(periodOldFirstObj);
        JSONObject amountHighFirstObj = new JSONObject();
        amountHighFirstObj.put("name", "实际结算金额从高到低");
        amountHighFirstObj.put("id", 4);
        ruleAry.add(amountHighFirstObj);
        JSONObject amountLowFirstObj = new JSONObject();
        amountLowFirstObj.put("name", "实际结算金额从低到高");
        amountLowFirstObj.put("id", 5);
        ruleAry.add(amountLowFirstObj);
    }

    /**
     * Pull-down reloads from row 0.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getBalanceList(0);
    }

    /**
     * Pull-up requests the rows after those already shown: with 40 rows in the adapter it sends
     * skip 40 and size 20.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getBalanceList(mAdapter.getCount());
    }

    /**
     * Closes the menu first, then stores the picked id and name for the matching type. It reloads
     * from row 0 because a new filter or order makes the pages already loaded stale. A type other
     * than 0 or 1 still closes the menu and reloads.
     */
    @Override
    public void onSelect(JSONObject object, int type) {
        mShadow.startAnimation(mHiddenAction);
        mShadow.setVisibility(View.GONE);
        llMenu.startAnimation(slideUp);
        llMenu.setVisibility(View.GONE);
        isMenuVisible = false;

        if (type == 0) {
            balanceState = object.getIntValue("id");
            tvText1.setText(object.getString("name"));
        } else if (type == 1) {
            balanceRule = object.getIntValue("id");
            tvText2.setText(object.getString("name"));
        }
        getBalanceList(0);
    }

    /**
     * Sends the current filter and rule with a fixed page size of 20. skip is also passed to
     * doArrayRequest, comes back in onJsonArray and is handed to the adapter together with the
     * page.
     */
    private void getBalanceList(int skip) {
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        keyMap.put("status", balanceState + "");
        keyMap.put("orderRule", balanceRule + "");
        keyMap.put("skip", skip + "");
        keyMap.put("size", "20");
        PublicService.getInstance().doArrayRequest(getActivity(), skip, keyMap, "https://bservice.example/api/mmdzg/bill/billList", new JsonArrayListener() {
            @Override
            public void onJsonArray(int skip, JSONArray array) {
                mAdapter.notifyDataSetChanged(skip, array);
                // onRefreshComplete runs on both success and error, so the pull indicator is reset
                // either way.
                mListView.onRefreshComplete();
                dismissProgressDialog();
            }

            @Override
            public void onError() {
                mListView.onRefreshComplete();
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onBalanceClick(JSONObject obj, int btnType) {
        if (btnType == 0) {
            addToBackStack(BalanceDetailFragment.newInstance(obj));
        } else {
            confirmBill(obj.getString("billId"));
        }
    }

    /**
     * Reloads whenever the screen becomes visible again, at most once every 3 seconds. The first
     * show clears canRefresh, and a task delayed on the application handler sets it back.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && canRefresh) {
            canRefresh = false;
            getBalanceList(0);
            MmshApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canRefresh = true;
                }
            }, 3000);
        }
    }

    /**
     * Confirms one bill without a progress dialog. On success it shows a toast and reloads from
     * the first row so the bill's new state appears; on failure it only shows a toast.
     */
    private void confirmBill(String billId) {
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        keyMap.put("billId", billId);
        PublicService.getInstance().doObjectRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/bill/verify", new JsonObjectListener() {
            @Override
            public void onObjError() {
                ToastUtil.showNormalShortToast("确认结算单失败！");
            }

            @Override
            public void onJsonObject(JSONObject obj) {
                ToastUtil.showNormalShortToast("确认结算单成功！");
                getBalanceList(0);
            }
        });
    }
}
