/*
 * Shows one customer's orders, found by an id code and verify key, as a paged list with two
 * drop-down menus: one filters by order status and one picks the sort order. Both menus share one
 * panel, list and adapter, and a shadow view that is faded in and out with the panel. Picking a
 * menu row, or pulling the list, sends getOrderList again with the current filter fields. A
 * sign-in button on an order opens a dialog of that order's students. Each checkbox change arrives
 * through setData into mapJsonObjects, and the confirm button checks the names and posts them
 * through eduSign. putIdCode is expected to run before initData, which reads title, idCode and
 * verifyKey.
 */
package com.caltatia.mmsh.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.OrderPerListAdapter;
import com.caltatia.mmsh.adapter.ReceptionMenuAdapter;
import com.caltatia.mmsh.adapter.StuedentQAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.utils.StringUtils;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the click and callback interfaces of the list adapter, the menu adapter and the
 * student adapter, so all of their events land in this one fragment.
 */
public class EduPerOrderListFragment extends BaseFragment implements View.OnClickListener, OnActionViewClickListener,ReceptionMenuAdapter.OnItemListener,OrderPerListAdapter.OnClickItemListener,StuedentQAdapter.OnDataPutListener {

    private ImageView mIvBack;
    private TextView mTvTitle;
    private View mShadow;
    private AlphaAnimation mShowAction;
    private AlphaAnimation mHiddenAction;
    private LinearLayout llMenu;
    private ListView mMenuListView;
    private PullToRefreshListView mListView;
    /**
     * 0 means the status menu and 1 means the sort menu; it is given to the menu adapter through
     * setType and comes back as the type argument of onSelect.
     */
    private int menuType;
    private LinearLayout llByOrder;
    private LinearLayout llByState;
    /**
     * Tracks whether the shared drop-down panel is showing; every branch that shows or hides the
     * panel updates it in the same step.
     */
    private boolean isMenuVisible;
    private TextView tvEmpty;
    private int balanceState = -1;
    private int balanceRule = 1;
    private TextView tv_order_state;
    private TextView tv_order_rule;
    ReceptionMenuAdapter mMenuAdapter;
    Animation slideDown;
    Animation slideUp;
    /**
     * Filled once by initStateMenu with {name, id} objects; a row's index is its position in the
     * menu, and index 0 is the default shown at start.
     */
    private JSONArray stateAry = new JSONArray();
    private JSONArray ruleAry = new JSONArray();
    /**
     * Current filter and sort ids; onSelect replaces them, and both refresh directions and the
     * post-sign reload reuse them.
     */
    private String orderStatus ="-10";
    private String displayRule ="2";
    private OrderPerListAdapter mAdapter;
    private String idCode;
    private String verifyKey;
    private JSONArray codeInfoList = new JSONArray();
    private String title;
    private TextView actionBarRightTitle;

    public static EduPerOrderListFragment newInstance() {
        return new EduPerOrderListFragment();
    }

    /**
     * Returns this so it can be chained after newInstance; the three values sit in plain fields
     * that initData and every request read.
     */
    public EduPerOrderListFragment putIdCode(String idcode,String verifyKey,String title) {
        idCode = idcode;
        this.verifyKey = verifyKey;
        this.title = title;
        return this;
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
        mTvTitle.setText(title+"的订单列表");

        mListView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview_order_list);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        // The empty view is registered with the list here and is also toggled directly in the
        // request callback.
        mListView.setEmptyView(tvEmpty);
        mAdapter =new OrderPerListAdapter(getActivity());
        // One student adapter is kept for every dialog; setDataName registers this fragment as its
        // OnDataPutListener, so checkbox changes reach setData.
        stuedentQAdapter= new StuedentQAdapter(getActivity());
        stuedentQAdapter.setDataName(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnActionViewClickListener(this);
        mAdapter.setOnClickItemListener(this);

        // BOTH enables both pulls: pulling down reloads from skip 0, and pulling up appends from
        // the current row count, e.g. with 20 rows loaded the next request sends skip 20.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getOrderList(orderStatus,displayRule,0,idCode,verifyKey);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getOrderList(orderStatus,displayRule,mAdapter.getCount(),idCode,verifyKey);
            }
        });

        view.findViewById(R.id.ll_order_state).setOnClickListener(this);
        view.findViewById(R.id.ll_order_rule).setOnClickListener(this);

        llMenu = (LinearLayout) view.findViewById(R.id.ll_balance_menu);
        mMenuListView = (ListView) view.findViewById(R.id.lv_balance_menu);
        mMenuAdapter = new ReceptionMenuAdapter(getActivity(),this);
        mMenuListView.setAdapter(mMenuAdapter);
        mShadow = view.findViewById(R.id.view_shadow);
        mShadow.setOnClickListener(this);
        slideDown = AnimationUtils.loadAnimation(getActivity(),
                R.anim.in_updown);
        slideUp = AnimationUtils.loadAnimation(getActivity(),
                R.anim.out_downup);
        // The shadow is made unclickable while the close animation plays, so a tap during the
        // slide-up cannot start the close sequence a second time.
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
        mShowAction = new AlphaAnimation(0.0f, 1.0f);
        mShowAction.setDuration(300);
        mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
        mHiddenAction.setDuration(300);
        // Both menus must be filled before the next three lines read index 0; getJSONObject(0) on
        // an empty array would throw.
        initStateMenu();
        initRuleMenu();
        tv_order_state.setText(stateAry.getJSONObject(0).getString("name"));
        tv_order_rule.setText(ruleAry.getJSONObject(0).getString("name"));

        // The first load uses the ids of the first status entry and the first sort entry and
        // starts at skip 0.
        getOrderList(stateAry.getJSONObject(0).getString("id"),ruleAry.getJSONObject(0).getString("id"),0,idCode,verifyKey);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                popBackStack();
                break;
            case R.id.view_shadow:
                mShadow.startAnimation(mHiddenAction);
                mShadow.setVisibility(View.GONE);
                llMenu.startAnimation(slideUp);
                llMenu.setVisibility(View.GONE);
                isMenuVisible = false;
                break;
            // Both header cells share llMenu: the adapter is loaded with this menu's array before
            // the toggle, so tapping the other header while the panel is open swaps its data and
            // then closes it.
            case R.id.ll_order_state:
                menuType = 0;
                mMenuAdapter.notifyDataSetChanged(0,stateAry);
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
                mMenuAdapter.notifyDataSetChanged(0,ruleAry);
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
        }
    }
    /**
     * Requests one page of 20 orders starting at skipp and shows a progress dialog that both
     * callbacks dismiss.
     */
    private void  getOrderList(String orderStatus,String displayRule,int skipp,String idCode ,String verifyKey){
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        // bcId and bcType are read again from the logged-in user object on each call rather than
        // cached.
        keyMap.put("bcId",UserManager.getUserObj().getString("bcId"));
        String id =UserManager.getUserObj().getString("bcId");
        keyMap.put("bcType",UserManager.getUserObj().getString("bcType"));
        keyMap.put("skip",""+skipp);
        keyMap.put("size","20");
        keyMap.put("status",orderStatus);
        keyMap.put("orderBy",displayRule);
        keyMap.put("idCode",idCode);
        keyMap.put("verifyKey",verifyKey);
        // skipp goes to doArrayRequest together with a listener whose onJsonArray gets a skip
        // value; the callback uses that value to set the empty view and passes it to the adapter
        // with the rows.
        PublicService.getInstance().doArrayRequest(getActivity(), skipp, keyMap, "https://api.service.example/api/mmdzg/eduCheckCode/orderList", new JsonArrayListener() {
            @Override
            public void onJsonArray(int skip, JSONArray array) {
                // The empty view is forced visible only when the first page comes back empty; an
                // empty later page keeps the rows already shown.
                if ((skip == 0) && (array.size() == 0)) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
                // onRefreshComplete is called on both success and error, so the pull indicator
                // stops either way.
                mListView.onRefreshComplete();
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
     * Posts the order id and the selected students as a JSON string, with validatePlace sent
     * empty; success shows a long toast, and onObjError does nothing, so a failure gives the user
     * no message.
     */
    private void eduSign(final String orderId, final JSONArray list){
        RequestParams map = new RequestParams();
        map.put("bcId",UserManager.getUserObj().getString("bcId"));
        map.put("bcType",UserManager.getUserObj().getString("bcType"));
        map.put("orderId",orderId);
        map.put("codeInfo",list.toString());
        map.put("validatePlace","");
        PublicService.getInstance().doMSMRequest(getActivity(), map,"https://api.service.example/api/mmdzg/eduCheckCode/eduSign" , new JsonObjectListener() {
            @Override
            public void onJsonObject(JSONObject obj) {
			 ToastUtil.showNormalLongToast("签到成功");
            }
            @Override
            public void onObjError() {
            }
        });

    }
    /**
     * Entry 0 carries an empty id to mean all orders; the others carry the ids "0" to "12" in menu
     * order.
     */
    private void initStateMenu() {
        JSONObject stateObj = new JSONObject();
        stateObj.put("name","全部订单");
        stateObj.put("id","");
        stateAry.add(stateObj);

        JSONObject stateObj1 = new JSONObject();
        stateObj1.put("name","未支付");
        stateObj1.put("id","0");
        stateAry.add(stateObj1);

        JSONObject stateObj2 = new JSONObject();
        stateObj2.put("name","支付中");
        stateObj2.put("id","1");
        stateAry.add(stateObj2);

        JSONObject stateObj3 = new JSONObject();
        stateObj3.put("name","支付成功");
        stateObj3.put("id","2");
        stateAry.add(stateObj3);

        JSONObject stateObj4 = new JSONObject();
        stateObj4.put("name","支付失败");
        stateObj4.put("id","3");
        stateAry.add(stateObj4);

        JSONObject stateObj5 = new JSONObject();
        stateObj5.put("name","订单取消");
        stateObj5.put("id","4");
        stateAry.add(stateObj5);

        JSONObject stateObj6 = new JSONObject();
        stateObj6.put("name","交易超时");
        stateObj6.put("id","5");
        stateAry.add(stateObj6);

        JSONObject stateObj7 = new JSONObject();
        stateObj7.put("name","已退款");
        stateObj7.put("id","6");
        stateAry.add(stateObj7);

        JSONObject stateObj8 = new JSONObject();
        stateObj8.put("name","退款中");
        stateObj8.put("id","7");
        stateAry.add(stateObj8);

        JSONObject stateObj9 = new JSONObject();
        stateObj9.put("name","部分退款");
        stateObj9.put("id","8");
        stateAry.add(stateObj9);

        JSONObject stateObj10 = new JSONObject();
        stateObj10.put("name","退款失败");
        stateObj10.put("id","9");
        stateAry.add(stateObj10);

        JSONObject stateObj11 = new JSONObject();
        stateObj11.put("name","服务中");
        stateObj11.put("id","10");
        stateAry.add(stateObj11);

        JSONObject stateObj12 = new JSONObject();
        stateObj12.put("name","服务完成待评价");
        stateObj12.put("id","11");
        stateAry.add(stateObj12);

        JSONObject stateObj13 = new JSONObject();
        stateObj13.put("name","已评价");
        stateObj13.put("id","12");
        stateAry.add(stateObj13);
    }

    /**
     * The first entry and the third both carry id "2", so choosing either sends the same orderBy
     * value.
     */
    private void initRuleMenu() {
        JSONObject ruleObj = new JSONObject();
        ruleObj.put("name","综合排序");
        ruleObj.put("id","2");
        ruleAry.add(ruleObj);

        JSONObject ruleObj1 = new JSONObject();
        ruleObj1.put("name","付款时间↑");
        ruleObj1.put("id","1");
        ruleAry.add(ruleObj1);

        JSONObject ruleObj2 = new JSONObject();
        ruleObj2.put("name","付款时间↓");
        ruleObj2.put("id","2");
        ruleAry.add(ruleObj2);

        JSONObject ruleObj3 = new JSONObject();
        ruleObj3.put("name","签到时间↑");
        ruleObj3.put("id","3");
        ruleAry.add(ruleObj3);

        JSONObject ruleObj4 = new JSONObject();
        ruleObj4.put("name","签到时间↓");
        ruleObj4.put("id","4");
        ruleAry.add(ruleObj4);

        JSONObject ruleObj5 = new JSONObject();
        ruleObj5.put("name","订单总额↑");
        ruleObj5.put("id","5");
        ruleAry.add(ruleObj5);

        JSONObject ruleObj6 = new JSONObject();
        ruleObj6.put("name","订单总额↓");
        ruleObj6.put("id","6");
        ruleAry.add(ruleObj6);
    }

    /**
     * Called by the menu adapter with the type it was given by setType: 0 updates the status field
     * and label, 1 updates the sort field and label. It then toggles the panel, which closes it
     * because a row can only be tapped while the panel is open, and reloads from skip 0.
     */
    @Override
    public void onSelect(JSONObject object, int type) {

        if (type==0) {
            orderStatus = object.getString("id");
            tv_order_state.setText(object.getString("name"));
        } else if (type==1) {
            displayRule= object.getString("id");
            tv_order_rule.setText(object.getString("name"));
        }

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

        getOrderList(orderStatus,displayRule,0,idCode,verifyKey);
    }

    /**
     * tv_que holds the confirm button of the most recent dialog and stays null until showDialog
     * first runs; signOrderId is the order id of the last setData call.
     */
    private StuedentQAdapter stuedentQAdapter;
    TextView tv_que;
    private String signOrderId;


    /**
     * Called by the order list adapter. The sign-in button loads that order's student array into
     * the shared adapter before showing the dialog; the details button opens the detail fragment
     * with the order id in its arguments under "orderID".
     */
    @Override
    public void OnClick(View v, String orderid, JSONArray array, String serviceStatus) {
        switch (v.getId()) {
            case R.id.btn_qiandao:
                    stuedentQAdapter.setData(array, orderid);
                    showDialog();
                break;
            case R.id.btn_check_des:
                    OrderDetailEduFragment fragmentEdu = OrderDetailEduFragment.newInstance();
                    Bundle bundle= new Bundle();
                    bundle.putString("orderID",orderid);
                    fragmentEdu.setArguments(bundle);
                    addToBackStack(fragmentEdu);
                break;
        }
    }

    /**
     * Builds a new dialog on each call around the shared student adapter. Confirm starts disabled
     * and greyed, and setData enables it once any student is checked.
     */
    protected void showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(),R.layout.dialog_student,null);
       tv_que = (TextView) view.findViewById(R.id.btn_q_que);
        tv_que.setEnabled(false);
        tv_que.setTextColor(mContext.getResources().getColor(R.color.activity_text_dark));
        TextView tv_xiao= (TextView) view.findViewById(R.id.btn_q_xiao);
        tv_xiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancel clears both the adapter's list and the selections, so the next dialog
                // starts empty.
                stuedentQAdapter.notifyDataSetChanged();
                stuedentQAdapter.clearList();
                mapJsonObjects.clear();

            }
        });
        tv_que.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // For each selected entry with isUpdate "0", the name must be non-empty and at most
              // 5 characters; the first failing entry shows a toast and returns, leaving the
              // dialog open and the selections kept. For example, a 6-character name shows the
              // length toast and nothing is posted.
              codeInfoList = MapToJsonArray(mapJsonObjects);
                for (int i=0;i<codeInfoList.size();i++){
                    JSONObject jsonObject = (JSONObject) codeInfoList.get(i);
                    String name = jsonObject.getString("name");
                    String isUpdate = jsonObject.getString("isUpdate");
                    if ("0".equals(isUpdate)){
                        if (StringUtils.isEmpty(name)){
                            ToastUtil.showNormalShortToast("名字不能为空");
                            return;
                        }else {
                            if (name.length()>5){
                                ToastUtil.showNormalShortToast("名字不能超过5个字");
                                return;
                            }
                        }
                    }
                }
                // eduSign is sent only when at least one student is selected; the dialog is then
                // closed, page 0 is reloaded and the selections are cleared.
                if (codeInfoList.size() !=0){
                    eduSign(signOrderId,codeInfoList);
                }
                dialog.dismiss();
                getOrderList(orderStatus,displayRule,0,idCode,verifyKey);
                mapJsonObjects.clear();
                stuedentQAdapter.clearList();
            }
        });
        GridView gridView = (GridView) view.findViewById(R.id.grid_student);
        gridView.setAdapter(stuedentQAdapter);
        stuedentQAdapter.notifyDataSetChanged();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl =window.getAttributes();
        // Sets zero x and y offsets in the window attributes and applies them through
        // onWindowAttributesChanged.
        wl.x=0;
        wl.y=0;
        dialog.onWindowAttributesChanged(wl);
        // Touching outside does not close the dialog, but a cancel, such as the back key, still
        // clears the student list and the selections in onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                stuedentQAdapter.clearList();
                mapJsonObjects.clear();
            }
        });
        dialog.show();
    }
    /**
     * Selections are keyed by grid position, so checking the same position again replaces its
     * entry instead of adding a duplicate.
     */
    private HashMap<Integer, JSONObject> mapJsonObjects = new HashMap<>();
    private JSONObject codeInfos;

    /**
     * Copies only the values; their order follows HashMap iteration, not the order in which
     * students were checked.
     */
    private JSONArray MapToJsonArray(HashMap<Integer,JSONObject> mapJsonObjects){
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<Integer, JSONObject> entry : mapJsonObjects.entrySet()) {
            Integer key = entry.getKey();
            JSONObject value = entry.getValue();
            jsonArray.add(value);
        }
        return jsonArray;
    }

    /**
     * Called by the student adapter on each checkbox change. Checking stores a fresh {name,
     * codeId, isUpdate} object at postion, and unchecking removes that position. signOrderId is
     * overwritten on every call. The confirm button is enabled only while the map is non-empty,
     * and only when a dialog has already set tv_que.
     */
    @Override
    public void setData(int postion,boolean isCheck, String codeId,String isUpdate,String name,String orderId) {
        signOrderId=orderId;
       codeInfos = new JSONObject();
        codeInfos.put("name",name);
        codeInfos.put("codeId",codeId);
        codeInfos.put("isUpdate",isUpdate);
        if (isCheck) {
             mapJsonObjects.put(postion,codeInfos );
        } else {
            mapJsonObjects.remove(postion);
        }
        if(tv_que != null){
            if (mapJsonObjects.size()==0){
                tv_que.setEnabled(false);
                tv_que.setTextColor(mContext.getResources().getColor(R.color.activity_text_dark));
            }else {
                tv_que.setEnabled(true);
                tv_que.setTextColor(mContext.getResources().getColor(R.color.bbbbbb));
            }
        }
    }
}
