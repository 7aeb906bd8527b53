/*
 * Shows the details of one order. onCreate reads the order id from the fragment arguments,
 * initView inflates the layout, and initData binds every view before calling getDataFormNet.
 * getDataFormNet posts the id and fills those views from the returned JSON object. A progress
 * dialog is shown before the request and dismissed in both the error and the success callback.
 * Callers must attach an arguments Bundle carrying "orderID" before the fragment is created,
 * because onCreate reads it without a check.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.volley.RequestParams;

/**
 * 订单详情
 */

public class OrderDetailPlayFragment extends BaseFragment{

    /**
     * Filled in onCreate from the "orderID" argument and sent to the server under the key
     * "orderId".
     */
    private String orderID;
    private ImageView iv_order_img;
    private TextView tv_order_good_name;
    private TextView tv_order_good_price;
    private TextView tv_address;
    private TextView tv_phone;
    private TextView tv_shoud_know;
    private LinearLayout ll_instruction;
    private TextView tv_order_num;
    private TextView tv_user_phone;
    private TextView tv_order_time;
    private TextView tv_single_price;
    private TextView tv_total_num;
    private TextView tv_sum_price;
    private TextView tv_dikou_price;
    private TextView tv_real_pay;
    private TextView tv_user_scored;
    private TextView tv_service_score;

    /**
     * Returns a fragment without arguments; the caller still has to call setArguments with an
     * "orderID" string before it is attached.
     */
    public static OrderDetailPlayFragment newInstance() {

        return new OrderDetailPlayFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored value is cast to String, so the argument must be put as a String (for example
        // with putString).
        orderID = (String) getArguments().get("orderID");
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_detail_play, null);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        setTitleBar(view, R.string.order_info);

        // Every view field has to be bound here, before getDataFormNet runs, because the success
        // callback writes into all of them.
        iv_order_img = (ImageView) view.findViewById(R.id.iv_order_img);
        tv_order_good_name = (TextView) view.findViewById(R.id.tv_order_good_name);
        tv_order_good_price = (TextView) view.findViewById(R.id.tv_order_good_price);
        tv_address = (TextView) view.findViewById(R.id.address);
        tv_phone = (TextView) view.findViewById(R.id.phone);
        tv_shoud_know = (TextView) view.findViewById(R.id.shoud_know);
        ll_instruction = (LinearLayout) view.findViewById(R.id.ll_instruction);
        tv_order_num = (TextView) view.findViewById(R.id.order_num);
        tv_user_phone = (TextView) view.findViewById(R.id.user_phone);
        tv_order_time = (TextView) view.findViewById(R.id.order_time);
        tv_single_price = (TextView) view.findViewById(R.id.single_price);

        tv_total_num = (TextView) view.findViewById(R.id.total_num);
        tv_sum_price = (TextView) view.findViewById(R.id.sum_price);
        tv_dikou_price = (TextView) view.findViewById(R.id.dikou_price);
        tv_real_pay = (TextView) view.findViewById(R.id.real_pay);
        tv_user_scored = (TextView) view.findViewById(R.id.user_scored);
        tv_service_score = (TextView) view.findViewById(R.id.service_score);


        getDataFormNet();
    }

    public void getDataFormNet() {

        // Both listener callbacks dismiss this dialog, so it closes whether the request succeeds
        // or fails.
        showProgressDialog(getActivity());

        RequestParams keyMap = new RequestParams();
        keyMap.put("orderId", orderID);

        PublicService.getInstance().doObjectRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/user/playOrderInfo", new JsonObjectListener() {
            @Override
            public void onObjError() {
                dismissProgressDialog();
            }

            @Override
            public void onJsonObject(JSONObject obj) {
                String objectId = obj.getString("objectId");
                String name = obj.getString("name");
                String price = obj.getString("price");
                String address = obj.getString("address");
                String phone = obj.getString("phone");
                String salestarttime = obj.getString("salestarttime");
                String saleendtime = obj.getString("saleendtime");

                String openTime = obj.getString("openTime");
                // "information" arrives as a JSON string and is parsed into an array; each element
                // is read below for its "text" field.
                JSONArray information = JSON.parseArray(obj.getString("information"));

                String orderNo = obj.getString("orderNo");
                String userPhone = obj.getString("userPhone");
                String createdAt = obj.getString("createdAt");
                // Reads the same "price" key as the header price, so the unit-price line and the
                // header show the same value.
                String singlePrice = obj.getString("price");
                String quantity = obj.getString("quantity");
                String sumPrice = obj.getString("sumPrice");

                String useCardId = obj.getString("useCardId");
                String deductPrice = obj.getString("deductPrice");
                String payPrice = obj.getString("payPrice");
                String starCount = obj.getString("starCount");
                String commentCount = obj.getString("commentCount");



                tv_order_good_name.setText(name);
                tv_order_good_price.setText(price);
                tv_address.setText("地址：" + address);
                tv_phone.setText("电话：" + phone);
                // Child 0 comes from the layout, and a new TextView is appended for each later
                // entry, so child i exists when it is set. Example: 3 entries keep child 0 and add
                // two views, and children 0 to 2 each get "• " plus their text. With 0 entries the
                // loop does not run and child 0 keeps its layout text.
                for (int i = 0; i < information.size(); i++) {
                    if(i>0){
                        TextView textView = new TextView(ll_instruction.getContext());
                        ll_instruction.addView(textView);
                    }
                    ((TextView)ll_instruction.getChildAt(i)).setText("• "+information.getJSONObject(i).getString("text"));
                }

                tv_order_num.setText("订单编号：" + orderNo);
                tv_user_phone.setText("下单手机号：" + userPhone);
                tv_order_time.setText("下单时间：" + createdAt);
                tv_single_price.setText("单价：" + singlePrice);
                tv_total_num.setText("数量：" + quantity);
                tv_sum_price.setText("合计：" + sumPrice);
                tv_dikou_price.setText("抵扣：" + deductPrice);
                tv_real_pay.setText("实际支付：" + payPrice);
                // Star count and comment count are shown as raw strings, with no label in front.
                tv_user_scored.setText(starCount);
                tv_service_score.setText(commentCount);

                // The dialog is closed only after every view has been filled.
                dismissProgressDialog();
            }
        });
    }

}
