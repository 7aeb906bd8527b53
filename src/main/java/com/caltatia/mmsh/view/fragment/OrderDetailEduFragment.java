/*
 * Shows the details of one course order. After the layout is inflated, initData looks up every
 * view, wires the banner pager, its indicator, the sign-record list and two click handlers, and
 * then requests the order by its id. The JSON reply fills every label, sets the title from the
 * order status and supplies the banner pictures. The reply is also the only place the SKU and
 * service ids are set, so the comment-area and banner clicks see empty strings until it arrives.
 * MyAutoVPAdapter reads the same skuID and serviceId fields as the fragment.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.SignRecordAdapter;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.StringUtils;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.AutoScrollViewPager;
import com.caltatia.mmsh.widget.MyListView;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 课程订单详情
 */
public class OrderDetailEduFragment extends BaseFragment {
    /**
     * Each label is looked up in initData and written only in the success callback of
     * getDataFormNet; a failed request leaves them with the layout's own text.
     */
    private TextView tv_order_id, tv_order_time, class_content, tv_class_name, tv_techingMode, tv_class_type, tv_class_time,
            tv_class_address, tv_student_name, tv_student_age, tv_student_sex, tv_parent_name, tv_parent_phone, tv_teacher_name,
            tv_class_cost, tv_signCount, tv_txt_dantiao, tv_class_num, tv_total_cost, tv_zhekou, tv_real_pay, tv_class_go, tv_should_know,
            tv_user_scored, tv_service_score;
    /**
     * Starts empty so the banner can be bound before any data exists; the response later swaps in
     * a new array rather than adding to this one.
     */
    private JSONArray picArray = new JSONArray();
    private AutoScrollViewPager auto_viewPager;
    private MyAutoVPAdapter mAdapter;
    private CirclePageIndicator pageIndicator;
    /**
     * Mirrors whether ll_signRecord is shown; because it starts false, the first tap on the
     * first-record label always makes the panel VISIBLE, whatever the layout declared.
     */
    private boolean isSignRecordVisible = false;
    /**
     * Both ids stay empty until the order response arrives; the banner click checks for emptiness,
     * while the comment-area click passes skuID as it is.
     */
    private String skuID = "";
    private String serviceId = "";

    /**
     * No arguments are set here, yet onCreate reads getArguments(), so the caller must attach a
     * Bundle holding "orderID" (and "has") before the fragment is created.
     */
    public static OrderDetailEduFragment newInstance() {
        return new OrderDetailEduFragment();
    }

    /**
     * Sent to the server as the "orderId" request parameter.
     */
    private String orderID;
    private LinearLayout ll_should_know, ll_signRecord;
    private String has;
    private SignRecordAdapter mSignRecordAdapter;
    private MyListView ls_signRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The casts require String values; a missing key yields null, which is then sent as the
        // order id.
        orderID = (String) getArguments().get("orderID");
        has = (String) getArguments().get("has");
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent means the root's layout_* attributes from XML are not applied
        // until the base class attaches the view.
        return inflater.inflate(R.layout.fragment_order_detail_edu, null);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        // The adapter must be set on the pager before the indicator is bound to it, because the
        // indicator reads the pager's adapter when it is attached.
        auto_viewPager = (AutoScrollViewPager) view.findViewById(R.id.poster_pager);
        mAdapter = new MyAutoVPAdapter(picArray);
        auto_viewPager.setAdapter(mAdapter);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.bannerIndicator);
        pageIndicator.setViewPager(auto_viewPager);
        mSignRecordAdapter = new SignRecordAdapter(getActivity());
        tv_order_id = (TextView) view.findViewById(R.id.order_id);
        tv_order_time = (TextView) view.findViewById(R.id.order_time);
        class_content = (TextView) view.findViewById(R.id.class_content);
        tv_class_name = (TextView) view.findViewById(R.id.class_name);
        tv_teacher_name = (TextView) view.findViewById(R.id.teacher_name);
        tv_techingMode = (TextView) view.findViewById(R.id.class_style);
        tv_class_type = (TextView) view.findViewById(R.id.class_type);
        tv_class_time = (TextView) view.findViewById(R.id.class_time);
        tv_class_address = (TextView) view.findViewById(R.id.class_address);
        tv_student_age = (TextView) view.findViewById(R.id.student_age);
        tv_student_name = (TextView) view.findViewById(R.id.student_name);
        tv_student_sex = (TextView) view.findViewById(R.id.student_sex);
        tv_parent_name = (TextView) view.findViewById(R.id.parent_name);
        tv_parent_phone = (TextView) view.findViewById(R.id.parent_phone);
        tv_class_cost = (TextView) view.findViewById(R.id.class_cost);
        tv_signCount = (TextView) view.findViewById(R.id.class_signCount);
        tv_txt_dantiao = (TextView) view.findViewById(R.id.txt_dantiao);
        tv_class_num = (TextView) view.findViewById(R.id.class_num);
        tv_total_cost = (TextView) view.findViewById(R.id.total_cost);
        tv_zhekou = (TextView) view.findViewById(R.id.zhekou);
        tv_real_pay = (TextView) view.findViewById(R.id.real_pay);
        tv_class_go = (TextView) view.findViewById(R.id.class_go);
        ll_should_know = (LinearLayout) view.findViewById(R.id.ll_shouldknow);
        ll_signRecord = (LinearLayout) view.findViewById(R.id.ll_signRecord);
        tv_should_know = (TextView) view.findViewById(R.id.should_know);
        tv_user_scored = (TextView) view.findViewById(R.id.user_scored);
        tv_service_score = (TextView) view.findViewById(R.id.service_score);
        ls_signRecord = (MyListView) view.findViewById(R.id.ls_signRecord);

        // The list starts empty and is filled only when the response holds more than one sign
        // record.
        ls_signRecord.setAdapter(mSignRecordAdapter);
        view.findViewById(R.id.ll_user_comment).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If tapped before the response arrives, skuID is still the empty string and is
                // passed along unchanged.
                addToBackStack(CustomerServiceFragment.newInstance(true, skuID));

            }
        });

        tv_txt_dantiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the panel and the flag together so the two stay in step on every tap.
                if (isSignRecordVisible) {
                    ll_signRecord.setVisibility(View.GONE);
                    isSignRecordVisible = false;
                } else {
                    ll_signRecord.setVisibility(View.VISIBLE);
                    isSignRecordVisible = true;
                }
            }
        });
        // Runs last because the callback writes to every view found above; fetching earlier could
        // reach fields that are still null.
        getDataFormNet(view);
    }

    /**
     * Shows a progress dialog, posts the order id, and on success fills the screen; the root view
     * is kept so the callback can set the title bar. Both callbacks dismiss the dialog.
     */
    public void getDataFormNet(final View view) {
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        keyMap.put("orderId", orderID);
        PublicService.getInstance().doObjectRequest(getActivity(), keyMap,
                "https://api.example/api/mmdzg/user/eduOrderInfo",
                new JsonObjectListener() {

                    // On failure only the dialog is closed; labels, banner and ids keep their
                    // previous values.
                    @Override public void onObjError() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {
                        dismissProgressDialog();
                        String orderID = obj.getString("objectId");
                        String orderNo = obj.getString("orderNo");
                        JSONArray jsonArray = obj.getJSONArray("pics");
                        String pic = "";
                        int tempNum = 0;
                        JSONArray tempArray = new JSONArray();
                        // Drops empty picture strings; for ["a","","b"] tempArray becomes
                        // ["a","b"] and tempNum is 2.
                        for (int i = 0; i < jsonArray.size(); i++) {
                            pic = jsonArray.getString(i);
                            if (!"".equals(pic)) {
                                tempNum++;
                                tempArray.add(jsonArray.get(i));
                            }
                        }
                        // Replacing the array and notifying works because getItemPosition returns
                        // POSITION_NONE, which makes the pager rebuild every page from the new
                        // list.
                        mAdapter.array = tempArray;
                        mAdapter.notifyDataSetChanged();
                        // Exactly one picture hides the indicator and does not scroll; any other
                        // count, zero included, takes the auto-scroll branch.
                        if (tempNum == 1)
                            pageIndicator.setVisibility(View.GONE);
                        else
                            auto_viewPager.startAutoScroll();
                        skuID = obj.getString("serviceSKUId");
                        serviceId = obj.getString("serviceId");
                        String userID = obj.getString("userId");
                        String createdAt = obj.getString("createdAt");
                        String serviceTitle = obj.getString("serviceTitle");
                        String teachName = obj.getString("teachName");
                        int techingMode = obj.getIntValue("techingMode");
                        String classCapacity = obj.getString("classCapacity");
                        String classTime = obj.getString("classTime");
                        String classPlace = obj.getString("classPlace");
                        String updatedAt = obj.getString("updatedAt");
                        String userName = obj.getString("userName");
                        String userPhone = obj.getString("userPhone");
                        String studentName = obj.getString("studentName");
                        String studentSex = obj.getString("studentSex");
                        String studentAge = obj.getString("studentAge");
                        String courseFee = obj.getString("courseFee");
                        String quantity = obj.getString("quantity");
                        String payTime = obj.getString("payTime");
                        String status = obj.getString("status");
                        String type = obj.getString("type");
                        String useCardId = obj.getString("useCardId");
                        String price = obj.getString("price");
                        String sumPrice = obj.getString("sumPrice");
                        String payPrice = obj.getString("payPrice");
                        String payType = obj.getString("payType");

                        // The notice field arrives as a JSON string and is parsed again here; each
                        // element is an object whose "text" becomes one bullet line.
                        JSONArray notice = JSON.parseArray(obj.getString("notice"));
                        String commentCount = obj.getString("commentCount");
                        String starCount = obj.getString("starCount");

                        // The response must contain checkHistory with a signRecord array, since
                        // both are dereferenced without a check.
                        JSONObject checkHistory = obj.getJSONObject("checkHistory");
                        String class_go = checkHistory.getString("classProgress");
                        String signCount = checkHistory.getString("signCount");
                        JSONArray signRecordarry = checkHistory.getJSONArray("signRecord");
                        // The first record goes to the tappable label and the rest to the list;
                        // with 3 records, record 0 is shown and the list gets the remaining 2.
                        // With 1 record the list is untouched, and with 0 the label keeps its
                        // layout text.
                        if (signRecordarry.size() > 1) {
                            tv_txt_dantiao.setText(signRecordarry.get(0).toString());
                            signRecordarry.remove(0);
                            mSignRecordAdapter.notifyDataSetChanged(0, signRecordarry);
                        } else if (signRecordarry.size() == 1) {
                            tv_txt_dantiao.setText(signRecordarry.get(0).toString());
                        }

                        String statu = "未知状态";
                        // The status is trimmed and then parsed, so " 2 " maps to the paid label;
                        // codes not listed, such as 1 or 3, keep the unknown-status default. Text
                        // that is not numeric throws NumberFormatException inside the callback.
                        switch (Integer.parseInt(status.trim())) {
                            case 0:
                                statu = "待支付";
                                break;
                            case 4:
                                statu = "订单取消";
                                break;
                            case 2:
                                statu = "已支付";
                                break;
                            case 5:
                                statu = "交易超时";
                                break;
                            case 6:
                                statu = "退赔完成";
                                break;
                            case 7:
                                statu = "退赔中";
                                break;
                            case 10:
                                statu = "服务中";
                                break;
                            case 11:
                                statu = "已完成";
                                break;
                            case 12:
                                statu = "已评价";
                                break;
                        }
                        // The title is a fixed order prefix followed by the status label chosen
                        // above.
                        setTitleBars(view, "订单" + statu);
                        tv_signCount.setText("学生签到：" + signCount);
                        tv_class_go.setText("课程进度：" + class_go);
                        tv_order_id.setText("订单编号：" + orderNo);
                        // createdAt must be a numeric string because it is parsed as a long before
                        // formatting.
                        tv_order_time.setText("报名时间：" + StringUtils.getDataTime4(Long.parseLong(createdAt)));
                        tv_class_name.setText("课程名称：" + serviceTitle);
                        tv_teacher_name.setText("授课老师：" + teachName);
                        // The default equals the mode 1 label, so any value other than 2 or 3
                        // reads as mode 1. Only mode 2 makes the address visible; the other modes
                        // leave its layout visibility unchanged.
                        String modes = "老师上门";
                        if (techingMode == 1) {
                            modes = "老师上门";
                        } else if (techingMode == 2) {
                            modes = "学生上门";
                            tv_class_address.setVisibility(View.VISIBLE);
                        } else if (techingMode == 3) {
                            modes = "双方自行协商";
                        }
                        tv_techingMode.setText("授课方式：" + modes);
                        tv_class_type.setText("课堂容量：" + classCapacity);
                        // classType is read straight from the response because it is needed only
                        // here.
                        class_content.setText("课时计划：" + obj.getString("classType"));
                        tv_class_time.setText("课堂时间：" + classTime);
                        tv_class_address.setText("上课地点：" + classPlace);
                        tv_student_name.setText("学生姓名：" + studentName);
                        tv_student_age.setText("学生年龄：" + studentAge);
                        tv_student_sex.setText("学生性别：" + studentSex);
                        tv_parent_name.setText("家长姓名：" + userName);
                        tv_parent_phone.setText("联系电话：" + userPhone);
                        tv_class_cost.setText("课程费用：" + courseFee);
                        tv_class_num.setText("数量：" + quantity);
                        tv_total_cost.setText("合计：" + sumPrice);
                        // This label shows the response's "price" field, while the totals use
                        // sumPrice and payPrice.
                        tv_zhekou.setText("抵扣：" + price);
                        tv_real_pay.setText("实际支付：" + payPrice);
                        // The layout's first child of ll_should_know is reused for the first
                        // notice and a new TextView is added for each later one. With 3 notices,
                        // child 0 is written and 2 views are added. Child 0 must already be a
                        // TextView, and an empty notice array leaves it untouched.
                        for (int i = 0; i < notice.size(); i++) {
                            if (i > 0) {
                                TextView tv = new TextView(getActivity());
                                ll_should_know.addView(tv);
                            }
                            ((TextView) ll_should_know.getChildAt(i)).setText("• " + notice.getJSONObject(i).getString("text"));
                        }
                        // starCount is shown in the user-score label and commentCount in the
                        // service-score label.
                        tv_user_scored.setText(starCount);
                        tv_service_score.setText(commentCount);




                    }
                });
    }

    /**
     * Pager adapter for the banner: one full-size ImageView per picture URL in array, with array
     * replaced directly by the response callback.
     */
    private class MyAutoVPAdapter extends PagerAdapter {
        public JSONArray array;

        public MyAutoVPAdapter(JSONArray picArray) {
            this.array = picArray;
        }

        @Override
        public int getCount() {
            // Reads the current array every time, so a swapped-in list takes effect on the next
            // notifyDataSetChanged.
            return array.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed so the pager drops and rebuilds them all after a data
            // update.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the ImageView itself, which instantiateItem returns as the
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // 创建一个ImageView对象
            ImageView imageView = new ImageView(OrderDetailEduFragment.this.getActivity());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The URL string is passed as both the address and the second argument of
            // ImageLoaderUtil.setLoadImage.
            String poster = array.getString(position);
            ImageLoaderUtil.setLoadImage(imageView, poster, poster);
            container.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the course detail only once both ids have come from the response;
                    // before that, taps do nothing.
                    if (!TextUtils.isEmpty(skuID) && !TextUtils.isEmpty(serviceId)) {
                        addToBackStack(GoodsDetailEduFragment.newInstance(serviceId, skuID));
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView added in instantiateItem, since the key object is that view.
            container.removeView((View) object);
        }

    }


}
