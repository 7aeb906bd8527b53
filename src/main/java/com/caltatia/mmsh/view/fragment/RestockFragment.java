/*
 * Shows one service SKU's listing details and lets the user list it for sale, pull it down
 * temporarily or permanently, or update its stock and sale window online. Once the caller has set
 * the SKU and service ids through getServiceSKUId, initData wires the click handlers and fetches
 * the current state. updateUI then copies that state into the views and into the status field. The
 * status decides which action buttons stay visible, and listing and online update check it again.
 * Every action goes through a confirmation dialog, and the time fields are filled from a picker
 * that dims the window while it is open.
 */
package com.caltatia.mmsh.view.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.KeyboardUtil;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.pickerview.TimePopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * Description : 商品补货--上架/下架
 * <p>
 */
public class RestockFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Picker for the sale start and end times, kept in a field so the back key can dismiss it
     * while it is showing.
     */
    private TimePopupWindow timePopupWindow;
    /**
     * Window attributes, fetched on the first picker display and reused afterwards to dim the
     * window to 0.4 alpha and restore it to 1 on dismiss.
     */
    private WindowManager.LayoutParams params;
    /**
     * Inflated layout, used as the anchor when the picker is shown at the bottom of the screen.
     */
    private View rootView;


    /**
     * Listing status from the server: 1 is listed, and 7 is approved by the editor and waiting to
     * be listed. It stays 0 until the first response arrives and is sent back unchanged with every
     * action request.
     */
    private int status;


    /**
     * Sent with every request in this class; set through getServiceSKUId.
     */
    private String serviceSKUId;
    private String serviceId;
    private TextView tv_class_name, tv_class_method, tv_class_plans, tv_class_time, tv_class_price, tv_good_state, mtv_class_capacity;
    /**
     * Editable stock quantity, filled from the server and read back as stock by the list and
     * update actions.
     */
    private EditText et_good_have_effect_date;
    private LinearLayout m_basic_msg;
    /**
     * Sale start time, written by the picker in yyyy-MM-dd HH:mm; the end-time check parses it.
     */
    private TextView tv_good_have_effect_date;
    private TextView tv_class_plan2;
    private TextView tv_good_kind;
    /**
     * Sale end time; the picker only writes here when the chosen time is after the start time.
     */
    private TextView tv_good_have_effect_end_date;
    private TextView tv_copy_add;
    private TextView tv_out_stock_temp;
    private TextView tv_out_stock_final;
    private TextView tv_update_online;
    private ImageButton calender1;
    private ImageButton calender2;

    /**
     * Confirmation texts indexed by the dialog type 0 to 3: list, temporary pull-down, permanent
     * pull-down, online update.
     */
    private String[] show_tv = {"您将选择上架商品,点击'确定'执行操作,点击'取消'终止操作",
            "您将选择临时下架商品,点击'确定'执行操作,点击'取消'终止操作",
            "您将选择彻底下架商品,点击'确定'执行操作,点击'取消'终止操作",
            "您将在线更新,点击'确定'执行操作,点击'取消'终止操作"};


    public static RestockFragment newInstance() {
        return new RestockFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept in rootView because showTimePopWindow anchors the picker to it.
        rootView = inflater.inflate(R.layout.fragment_good_restock_manager, null);
        return rootView;
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        setTitleBar(view, R.string.restock_manager);

        tv_class_name = (TextView) view.findViewById(R.id.tv_class_name);
        tv_class_method = (TextView) view.findViewById(R.id.tv_class_method);
        tv_class_plans = (TextView) view.findViewById(R.id.tv_class_plan);
        tv_class_time = (TextView) view.findViewById(R.id.tv_class_time);
        tv_class_price = (TextView) view.findViewById(R.id.tv_class_price);
        tv_good_state = (TextView) view.findViewById(R.id.tv_good_state);
        mtv_class_capacity = (TextView) view.findViewById(R.id.tv_class_capacity);
        m_basic_msg = (LinearLayout) view.findViewById(R.id.basic_msg);
        et_good_have_effect_date = (EditText) view.findViewById(R.id.et_effect_date);
        tv_good_have_effect_date = (TextView) view.findViewById(R.id.tv_good_have_effect_date);
        tv_good_have_effect_end_date = (TextView) view.findViewById(R.id.tv_good_have_effect_end_date);
        tv_class_plan2 = (TextView) view.findViewById(R.id.tv_class_plan2);
        tv_good_kind = (TextView) view.findViewById(R.id.tv_good_kind);

        tv_copy_add = (TextView) view.findViewById(R.id.tv_copy_add);
        tv_out_stock_temp = (TextView) view.findViewById(R.id.tv_out_stock_temp);
        tv_out_stock_final = (TextView) view.findViewById(R.id.tv_out_stock_final);
        tv_update_online = (TextView) view.findViewById(R.id.tv_update_online);
        calender1 = (ImageButton) view.findViewById(R.id.calender1);
        calender2 = (ImageButton) view.findViewById(R.id.calender2);

        // The time text and the calendar icon beside it open the same picker; see onClick.
        tv_good_have_effect_date.setOnClickListener(this);
        tv_good_have_effect_end_date.setOnClickListener(this);
        calender1.setOnClickListener(this);
        calender2.setOnClickListener(this);


        // Tapping the basic info block opens the goods detail screen for this service and SKU.
        m_basic_msg.setOnClickListener(this);

        tv_copy_add.setOnClickListener(this);
        tv_out_stock_temp.setOnClickListener(this);
        tv_out_stock_final.setOnClickListener(this);
        tv_update_online.setOnClickListener(this);
        // The fetch runs last, so every view is bound before updateUI writes to it.
        getDataAndUpdateUI();
    }

    /**
     * Stores the ids used later. Every request sends serviceSKUId and the detail link passes both
     * ids, so this has to be called before the view is created and initData starts the fetch.
     */
    public void getServiceSKUId(String serviceSKUId, String serviceId) {
        this.serviceSKUId = serviceSKUId;
        this.serviceId = serviceId;
    }

    /**
     * 请求网络
     *
     */
    public void getDataAndUpdateUI() {
        // Both callbacks dismiss the progress dialog, so a failed fetch leaves the fields empty
        // but the screen still usable.
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        // Merchant id and type come from the logged-in user object and go with every request in
        // this class.
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        keyMap.put("serviceSKUId", serviceSKUId);
        PublicService.getInstance().doMSMRequest(getActivity(), keyMap,
                "https://bservice.example/api/mmdzg/service/upInfoEcho",
                new JsonObjectListener() {

                    @Override
                    public void onObjError() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {

                        // status is set inside updateUI, so the action checks only see a real
                        // value after this callback has run.
                        updateUI(obj);
                        dismissProgressDialog();

                    }

                });
    }

    /**
     * 根据数据更新ui
     */
    private void updateUI(JSONObject obj) {
        String serviceTitle = obj.getString("serviceTitle");
        String techingMode = obj.getString("techingMode");
        obj.getString("classType");
        String classTime = obj.getString("classTime");
        String price = obj.getString("price");
        // Stored in the field, not a local, because shangjia and updataStoyAndTime check it and
        // every action sends it.
        status = obj.getInteger("status");
        String stock = obj.getString("stock");
        String saleStartTime = obj.getString("saleStartTime");
        String saleEndTime = obj.getString("saleEndTime");
        String categoryTree = obj.getString("categoryTree");
        String classCapacityStr = obj.getString("classCapacityStr");
        String enrollment = obj.getString("enrollment");


        tv_class_name.setText(serviceTitle);
        // Teaching mode codes map as 1 teacher visits, 2 student visits, 3 negotiated by both
        // sides. Any other code leaves the text as the layout set it.
        if ("1".equals(techingMode)) {
            tv_class_method.setText("老师上门");
        } else if ("2".equals(techingMode)) {
            tv_class_method.setText("学生上门");
        } else if ("3".equals(techingMode)) {
            tv_class_method.setText("双方自行协商");
        }

        tv_class_time.setText(classTime);
        mtv_class_capacity.setText(classCapacityStr);
        tv_class_price.setText("￥" + price);
        // Status 1 hides the list button. Status 7 hides both pull-down buttons and online update,
        // which leaves only list. Any other status changes neither the label nor the buttons.
        switch (status) {
            case 1:
                tv_good_state.setText("已上架");
                tv_copy_add.setVisibility(View.GONE);
                break;
            case 7:
                tv_good_state.setText("主编审核通过待上架");
                tv_out_stock_temp.setVisibility(View.GONE);
                tv_out_stock_final.setVisibility(View.GONE);
                tv_update_online.setVisibility(View.GONE);
                break;
        }

        et_good_have_effect_date.setText(stock);
        et_good_have_effect_date.setInputType(InputType.TYPE_CLASS_NUMBER);//数字键盘
        tv_good_have_effect_date.setText(saleStartTime);
        tv_good_have_effect_end_date.setText(saleEndTime);
        // Summary sentence. For example, enrollment 12 and stock 8 reads as 12 students enrolled
        // and 8 more places.
        tv_class_plan2.setText("该课程当前一招收学生" + enrollment + "人，还可招收" + stock
                + "人。");
        tv_good_kind.setText(categoryTree);


    }

    /**
     * Lists the SKU. It checks start time, end time and stock in that order and stops with a toast
     * at the first empty one. Then it requires status 7. On success it leaves the screen; on
     * failure it shows a toast and stays.
     */
    public void shangjia() {
        String saleStartTime = tv_good_have_effect_date.getText().toString().trim();
        String saleEndTime = tv_good_have_effect_end_date.getText().toString().trim();
        String stock = et_good_have_effect_date.getText().toString().trim();
        // This local string shadows the field for the request; the status check below still reads
        // the int field.
        String status = this.status + "";
        if (TextUtils.isEmpty(saleStartTime)) {
            ToastUtil.showNormalShortToast("开始时间不能为空！");
            return;
        }
        if (TextUtils.isEmpty(saleEndTime)) {
            ToastUtil.showNormalShortToast("结束时间不能为空！");
            return;
        }
        if (TextUtils.isEmpty(stock)) {
            ToastUtil.showNormalShortToast("库存数量不能为空！");
            return;
        }
        if (this.status != 7) {
            ToastUtil.showNormalShortToast("只有主编审核通过待上架，才能上架！");
            return;
        }
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        keyMap.put("serviceSKUId", serviceSKUId);
        keyMap.put("saleStartTime", saleStartTime);
        keyMap.put("saleEndTime", saleEndTime);
        keyMap.put("stock", stock);
        keyMap.put("status", status);
        PublicService.getInstance().doMSMRequest(getActivity(), keyMap,
                "https://bservice.example/api/mmdzg/service/putServiceOn",
                new JsonObjectListener() {

                    @Override
                    public void onObjError() {
                        ToastUtil.showNormalShortToast("上架失败！");
                        dismissProgressDialog();
                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {
                        ToastUtil.showNormalShortToast("上架成功！");
                        dismissProgressDialog();
                        // No refetch is made; the screen is popped instead.
                        popBackStack(mContext);
                    }

                });

    }

    /**
     * Permanently pulls the SKU down. Unlike listing, it checks neither the fields nor the status;
     * updateUI hides its button when the status is 7.
     */
    public void chedixiajia() {
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        keyMap.put("serviceSKUId", serviceSKUId);
        keyMap.put("status", status + "");
        PublicService.getInstance().doMSMRequest(getActivity(), keyMap,
                "https://bservice.example/api/mmdzg/service/pullDown",
                new JsonObjectListener() {

                    @Override
                    public void onObjError() {
                        ToastUtil.showNormalShortToast("彻底下架失败！");
                        dismissProgressDialog();
                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {
                        ToastUtil.showNormalShortToast("彻底下架成功！");
                        dismissProgressDialog();
                        popBackStack(mContext);
                    }

                });

    }

    /**
     * Temporarily pulls the SKU down, with the same lack of checks as chedixiajia; only the
     * endpoint and toasts differ.
     */
    public void linshixiajia() {
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        keyMap.put("serviceSKUId", serviceSKUId);
        keyMap.put("status", status + "");
        PublicService.getInstance().doMSMRequest(getActivity(), keyMap,
                "https://bservice.example/api/mmdzg/service/tempPullDown",
                new JsonObjectListener() {

                    @Override
                    public void onObjError() {
                        ToastUtil.showNormalShortToast("临时下架失败！");
                        dismissProgressDialog();
                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {
                        ToastUtil.showNormalShortToast("临时下架成功！");
                        dismissProgressDialog();
                        popBackStack(mContext);
                    }

                });
    }

    /**
     * Online update of the sale window and stock. It runs the same three field checks as shangjia
     * but requires status 1. On success it stays on the screen without refetching, so the fields
     * keep what the user entered.
     */
    public void updataStoyAndTime() {
        String saleStartTime = tv_good_have_effect_date.getText().toString().trim();
        String saleEndTime = tv_good_have_effect_end_date.getText().toString().trim();
        String stock = et_good_have_effect_date.getText().toString().trim();
        String status = this.status + "";
        if (TextUtils.isEmpty(saleStartTime)) {
            ToastUtil.showNormalShortToast("开始时间不能为空！");
            return;
        }
        if (TextUtils.isEmpty(saleEndTime)) {
            ToastUtil.showNormalShortToast("结束时间不能为空！");
            return;
        }
        if (TextUtils.isEmpty(stock)) {
            ToastUtil.showNormalShortToast("库存数量不能为空！");
            return;
        }
        if (this.status != 1) {
            ToastUtil.showNormalShortToast("只有上架,才能修改！");
            return;
        }
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        keyMap.put("serviceSKUId", serviceSKUId);
        keyMap.put("status", status + "");
        keyMap.put("saleStartTime", saleStartTime);
        keyMap.put("saleEndTime", saleEndTime);
        keyMap.put("stock", stock);
        PublicService.getInstance().doMSMRequest(getActivity(), keyMap,
                "https://bservice.example/api/mmdzg/service/onlineUpdate",
                new JsonObjectListener() {

                    @Override
                    public void onObjError() {
                        ToastUtil.showNormalShortToast("修改失败！");
                        dismissProgressDialog();
                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {
                        ToastUtil.showNormalShortToast("修改成功！");
                        dismissProgressDialog();
                    }
                });


    }

    @Override
    public void onClick(View v) {
        // The start and end triggers each write to their own text view. The four action buttons
        // map to dialog types 0 to 3, the same indices as show_tv.
        switch (v.getId()) {
            case R.id.basic_msg://查看课程基本信息
                addToBackStack(GoodsDetailEduFragment.newInstance(serviceId, serviceSKUId));
                break;

            case R.id.tv_good_have_effect_date://选择开始时间
            case R.id.calender1:
                showTimePopWindow(tv_good_have_effect_date);
                break;
            case R.id.tv_good_have_effect_end_date://选择结束时间
            case R.id.calender2:
                showTimePopWindow(tv_good_have_effect_end_date);
                break;


            case R.id.tv_copy_add://上架
                showUpdateDialog(0);
                break;
            case R.id.tv_out_stock_temp://临时下架
                showUpdateDialog(1);
                break;
            case R.id.tv_out_stock_final://彻底下架
                showUpdateDialog(2);
                break;
            case R.id.tv_update_online://在线更新
                showUpdateDialog(3);
                break;

        }
    }


    /**
     * Opens a date-and-time picker at the bottom of rootView and writes the choice into textView
     * as yyyy-MM-dd HH:mm. For the end field, a choice is taken only if it is strictly after the
     * parsed start. For example, a start of 10:00 and a pick of 09:30 the same day shows a toast
     * and leaves the end text as it was. An equal time is also rejected.
     */
    private void showTimePopWindow(final TextView textView) {
        // Hides the keyboard so the stock field's keyboard does not cover the picker.
        KeyboardUtil.hideKeyBoard(getActivity());
        timePopupWindow = new TimePopupWindow(getActivity(), TimePopupWindow.Type.ALL, TimePopupWindow.checkBeforeORAfter.after);
        timePopupWindow.setCyclic(true);
        timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(int position, Date date) {
                if (textView.getId() == R.id.tv_good_have_effect_end_date) {

                    TextView startTV = (TextView) textView.getRootView().findViewById(R.id.tv_good_have_effect_date);
                    String startTime = startTV.getText().toString().trim();
                    if (TextUtils.isEmpty(startTime)) {
                        ToastUtil.showNormalShortToast("请先输入开始时间");
                        return;
                    }

                    // Null here means the start text does not match yyyy-MM-dd HH:mm, such as
                    // start text from the server in another layout.
                    Date startDate = String2Date(startTime);
                    if (startDate == null) {
                        ToastUtil.showNormalShortToast("请重新选择开始时间");
                        return;
                    }

                    if (startDate.before(date)) {
                        textView.setText(getDateHourMin(date));
                    } else {
                        ToastUtil.showNormalShortToast("时间不合法，结束时间早于开始时间！");
                    }
                } else {
                    textView.setText(getDateHourMin(date));
                }

            }
        });
        timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full opacity however the picker closes.
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        // The attributes are fetched once and reused, so the same object is dimmed here and
        // undimmed in onDismiss.
        if (params == null) {
            params = getActivity().getWindow().getAttributes();
        }
        params.alpha = 0.4f;
        getActivity().getWindow().setAttributes(params);

        timePopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0, new Date());
    }

    /**
     * Parses yyyy-MM-dd HH:mm text. When parsing fails it returns null instead of throwing, and
     * the end-time check turns that null into a toast.
     */
    public Date String2Date(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date1 = null;

        try {
            date1 = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return date1;
    }

    /**
     * Uses the same pattern as String2Date, so a start time written here parses back for the
     * end-time check.
     */
    private String getDateHourMin(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }


    //监听到返回按钮点击事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back closes an open picker first, and only a later press leaves the screen. Either way
        // the key is consumed by returning true; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (timePopupWindow != null && timePopupWindow.isShowing()) {
                timePopupWindow.dismiss();
            } else {
                popBackStack();
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Builds a confirmation dialog whose text and confirm action are chosen by type: 0 list, 1
     * temporary pull-down, 2 permanent pull-down, 3 online update. Any other type keeps the
     * layout's own text, and its confirm button only closes the dialog.
     */
    private void showUpdateDialog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.show_dialog, null);
        builder.setView(view);
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        TextView show_dialog_tv = (TextView) view.findViewById(R.id.show_dialog_tv);
        if (type == 0) {
            show_dialog_tv.setText(show_tv[0]);
        } else if (type == 1) {
            show_dialog_tv.setText(show_tv[1]);
        } else if (type == 2) {
            show_dialog_tv.setText(show_tv[2]);
        } else if (type == 3) {
            show_dialog_tv.setText(show_tv[3]);
        }

        // show() returns the dialog so both button listeners can dismiss it.
        final AlertDialog show = builder.show();
        TextView show_dialog_cl = (TextView) view.findViewById(R.id.show_dialog_cl);
        TextView show_dialog_btn = (TextView) view.findViewById(R.id.show_dialog_btn);
        show_dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    shangjia();
                } else if (type == 1) {
                    linshixiajia();
                } else if (type == 2) {
                    chedixiajia();
                } else if (type == 3) {
                    updataStoyAndTime();
                }
                // The dialog is dismissed even when the action stopped at a validation toast, so
                // the user has to reopen it after fixing the fields.
                show.dismiss();
            }
        });
        show_dialog_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });
    }

}
