/*
 * Shows a dashboard of five summary groups for the logged-in business: income, bills, orders,
 * goods and shop views. Each group is filled with three numbers from its own server call. initData
 * shows one progress dialog and fires all five requests at once. Each callback, on success or
 * error, ends the pull-to-refresh and dismisses the dialog, so the first response to arrive closes
 * it. Pulling the scroll view repeats the five requests without the dialog, and tapping a group
 * row opens a detail screen, with the shop row choosing its screen by business type.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.volley.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 管理
 */
public class ManagerFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener,View.OnClickListener{

    /**
     * Day, week and month figures for income. The other rows follow the same three-per-group
     * pattern, except goods, whose three views show counts by status.
     */
    private TextView mTvIncomeDay,mTvIncomeWeek,mTvIncomeMonth;
    private TextView mTvBalanceDay,mTvBalanceWeek,mTvBalanceMonth;
    private TextView mTvVoucherDay,mTvVoucherWeek,mTvVoucherMonth;
    private TextView mTvGoodUp,mTvGoodAlert,mTvGoodNeedExamine;
    private TextView mTvShopDay,mTvShopWeek,mTvShopMonth;
    /**
     * Pull-to-refresh container for the whole dashboard. Its listener is this fragment's
     * onRefresh.
     */
    private PullToRefreshScrollView mRefreshView;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manager, container, false);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        mRefreshView = (PullToRefreshScrollView) view.findViewById(R.id.ptr_scrollView);
        mRefreshView.setOnRefreshListener(this);
        mTvIncomeDay = (TextView) view.findViewById(R.id.tv_income_day_num);
        mTvIncomeWeek = (TextView) view.findViewById(R.id.tv_income_week_num);
        mTvIncomeMonth = (TextView) view.findViewById(R.id.tv_income_month_num);

        mTvBalanceDay = (TextView) view.findViewById(R.id.tv_balance_day_num);
        mTvBalanceWeek = (TextView) view.findViewById(R.id.tv_balance_week_num);
        mTvBalanceMonth = (TextView) view.findViewById(R.id.tv_balance_month_num);

        mTvVoucherDay = (TextView) view.findViewById(R.id.tv_voucher_day_num);
        mTvVoucherWeek = (TextView) view.findViewById(R.id.tv_voucher_week_num);
        mTvVoucherMonth = (TextView) view.findViewById(R.id.tv_voucher_month_num);

        mTvGoodUp = (TextView) view.findViewById(R.id.tv_goods_up_num);
        mTvGoodAlert = (TextView) view.findViewById(R.id.tv_goods_storage_num);
        mTvGoodNeedExamine = (TextView) view.findViewById(R.id.tv_good_check_num);

        mTvShopDay = (TextView) view.findViewById(R.id.tv_shop_day_num);
        mTvShopWeek = (TextView) view.findViewById(R.id.tv_shop_week_num);
        mTvShopMonth = (TextView) view.findViewById(R.id.tv_shop_month_num);

        // Each group row shares this fragment's onClick, which picks the target screen by view id.
        view.findViewById(R.id.rl_income_manager).setOnClickListener(this);
        view.findViewById(R.id.rl_balance_manager).setOnClickListener(this);
        view.findViewById(R.id.rl_voucher_manager).setOnClickListener(this);
        view.findViewById(R.id.rl_goods_manager).setOnClickListener(this);
        view.findViewById(R.id.rl_shop_manager).setOnClickListener(this);

        // Shown once for the five parallel requests. Any one response, success or failure,
        // dismisses it, so later values can still arrive after it is gone.
        showProgressDialog(getActivity());
        getInCome();
        getBalance();
        getVoucher();
        getGoods();
        getShop();
    }

    /**
     * Both ids come from the logged-in user object, and every request on this screen sends the
     * same pair.
     */
    private void getInCome(){
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));

        PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/main/incomeInfo", new JsonObjectListener() {
            @Override
            public void onObjError() {
                // On error the three views keep their earlier text. The indicator and dialog are
                // still cleared, so a failure does not leave them spinning.
                mRefreshView.onRefreshComplete();
                dismissProgressDialog();
            }

            @Override
            public void onJsonObject(JSONObject obj) {
                mRefreshView.onRefreshComplete();
                dismissProgressDialog();
                // dayIn, weekIn and monthIn fill the day, week and month views in that order.
                mTvIncomeDay.setText(obj.getString("dayIn"));
                mTvIncomeWeek.setText(obj.getString("weekIn"));
                mTvIncomeMonth.setText(obj.getString("monthIn"));
            }
        });
    }

    private void getBalance(){
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType",UserManager.getUserObj().getString("bcType"));

        PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/main/cashPayment", new JsonObjectListener() {
            @Override
            public void onObjError() {
                mRefreshView.onRefreshComplete();
                dismissProgressDialog();
            }

            @Override
            public void onJsonObject(JSONObject obj) {
                mRefreshView.onRefreshComplete();
                dismissProgressDialog();
                // The balance views are filled by bill status rather than by period: noBill goes
                // into the day view, newBill into the week view and allBill into the month view.
                mTvBalanceDay.setText(obj.getString("noBill"));
                mTvBalanceWeek.setText(obj.getString("newBill"));
                mTvBalanceMonth.setText(obj.getString("allBill"));
            }
        });
    }

    private void getVoucher(){
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));

        PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/main/orderQuery", new JsonObjectListener() {
            @Override
            public void onObjError() {
                mRefreshView.onRefreshComplete();
                dismissProgressDialog();
            }

            @Override
            public void onJsonObject(JSONObject obj) {
                mRefreshView.onRefreshComplete();
                dismissProgressDialog();
                // Order counts for day, week and month go into the voucher row.
                mTvVoucherDay.setText(obj.getString("dayCount"));
                mTvVoucherWeek.setText(obj.getString("weekCount"));
                mTvVoucherMonth.setText(obj.getString("monthCount"));
            }
        });
    }

    private void getGoods(){
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));

        PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/main/serviceQuery", new JsonObjectListener() {
            @Override
            public void onObjError() {
                mRefreshView.onRefreshComplete();
                dismissProgressDialog();
            }

            @Override
            public void onJsonObject(JSONObject obj) {
                mRefreshView.onRefreshComplete();
                dismissProgressDialog();
                // saleCount fills the on-sale view, waringCount the stock alert view and
                // verifyCount the needs-review view.
                mTvGoodUp.setText(obj.getString("saleCount"));
                mTvGoodAlert.setText(obj.getString("waringCount"));
                mTvGoodNeedExamine.setText(obj.getString("verifyCount"));
            }
        });
    }

    public void getShop() {
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        PublicService.getInstance().doMSMRequest(getActivity(), keyMap,
                "https://bservice.example/api/mmdzg/main/viewInfo", new JsonObjectListener() {
                    @Override
                    public void onObjError() {
                        mRefreshView.onRefreshComplete();
                        dismissProgressDialog();
                    }
                    @Override
                    public void onJsonObject(JSONObject obj) {
                        mRefreshView.onRefreshComplete();
                        dismissProgressDialog();
                        // Uses the same dayCount, weekCount and monthCount keys as the order
                        // query, but from a separate request, and fills the shop row.
                        mTvShopDay.setText(obj.getString("dayCount"));
                        mTvShopWeek.setText(obj.getString("weekCount"));
                        mTvShopMonth.setText(obj.getString("monthCount"));
                    }
                });
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Each of the five callbacks calls onRefreshComplete, so the indicator stops at the first
        // response while later responses still update their own views.
        getInCome();
        getBalance();
        getVoucher();
        getGoods();
        getShop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The balance, voucher and goods rows each push one fixed screen onto the back stack.
            case R.id.rl_balance_manager:
                addToBackStack(BalanceOrderFragment.newInstance());
                break;
            case R.id.rl_voucher_manager:
                addToBackStack(EduOrderListFragment.newInstance());
                break;
            case R.id.rl_goods_manager:
                addToBackStack(GoodsListFragment.newInstance());
                break;
            case R.id.rl_shop_manager:
                // A bcType of "0" opens the shop play screen, and any other value opens the
                // education shop manager.
                if(UserManager.getUserObj().getString("bcType").equals("0")){
                    addToBackStack(ShopPlayFragment.newInstance());
                }else {
                    addToBackStack(EduShopManagerFragment.newInstance());
                }
                break;
        }
    }
}
