/*
 * Shows the current business's contract and its settlement bank account, loads both from the
 * server when the screen opens, and lets the user submit new account details. initData wires up
 * the views and calls getAccountInfoUpUI, which hands the response to UpDataUI. UpDataUI stores
 * the modifyPermissions flag that the confirm button later reads. Pressing confirm either submits
 * at once with type "1" or, when the flag is "0", first shows a confirmation dialog that submits
 * with type "0". commitInfo checks the three input fields, posts them, and on success reloads the
 * account data so the screen shows what the server now holds.
 */
package com.caltatia.mmsh.view.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;

public class BalanceInfoFragment extends BaseFragment {

    /**
     * Input fields for a new account; UpDataUI clears all three after every load, so they always
     * start empty.
     */
    private EditText et_bank_name;
    private EditText et_bank_num;
    private EditText et_bank_full_name;

    private TextView tv_contractNo;
    private TextView tv_contractName;
    private TextView tv_partyA;
    private TextView tv_partyB;
    private TextView tv_time;

    /**
     * Read-only views showing the account currently on file, filled by UpDataUI.
     */
    private TextView tv_bank_count;
    private TextView tv_bank_num_down;
    private TextView tv_bank_full_name_down;
    private TextView tv_bank_type;
    private TextView tv_bank_state;

    /**
     * Account-type choice: a checked checkbox1 is sent as accountType "1", otherwise "0"; the
     * listeners in initData keep the two boxes opposite once either one changes.
     */
    private CheckBox checkbox1 ;
    private CheckBox checkbox2 ;

    /**
     * Hold the server's values after a load, and the trimmed user input during commitInfo.
     */
    private String bankAcocunt;
    private String bankNo;
    private String bankName;
    private String accountType;

    /**
     * Set from the modifyPermissions field of the load response and empty until then, so confirm
     * taps before the first load do nothing.
     */
    private String hasModifyPermission = "";
    private TextView tv_commit;

    public static BalanceInfoFragment newInstance() {
        return new BalanceInfoFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_balance_info, null);
    }

    @Override
    protected void initData(View view,Bundle savedInstanceState) {
        setTitleBar(view, R.string.balance_info);

        checkbox1 = (CheckBox) view.findViewById(R.id.checkbox1);
        checkbox2 = (CheckBox) view.findViewById(R.id.checkbox2);

        // Checking checkbox1 unchecks checkbox2. That fires checkbox2's listener, which asks for
        // checkbox1 to be checked; it already is, so no further callback fires and the chain stops
        // after one round.
        checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkbox2.setChecked(!isChecked);
            }
        });
        checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkbox1.setChecked(!isChecked);
            }
        });

        tv_contractNo = (TextView) view.findViewById(R.id.contractNo);
        tv_contractName= (TextView) view.findViewById(R.id.contractName);
        tv_partyA = (TextView) view.findViewById(R.id.partyA);
        tv_partyB= (TextView) view.findViewById(R.id.partyB);
        tv_time = (TextView) view.findViewById(R.id.time);

        et_bank_name = (EditText) view.findViewById(R.id.bank_name);
        et_bank_num = (EditText) view.findViewById(R.id.bank_num);
        et_bank_full_name = (EditText) view.findViewById(R.id.bank_full_name);

        tv_bank_type= (TextView) view.findViewById(R.id.bank_type);
        tv_bank_count= (TextView) view.findViewById(R.id.bank_count);
        tv_bank_num_down= (TextView) view.findViewById(R.id.bank_num_down);
        tv_bank_full_name_down= (TextView) view.findViewById(R.id.bank_full_name_down);
        tv_bank_state = (TextView) view.findViewById(R.id.bank_state);

        tv_commit= (TextView) view.findViewById(R.id.btnConfirm);

        // Only "1" and "0" lead anywhere; any other permission value, including the empty starting
        // value, ignores the tap. UpDataUI also switches the button's clickability from
        // accountStatus.
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if("1".equals(hasModifyPermission)){
                    commitInfo("1");
                }else if("0".equals(hasModifyPermission)){
                    showDialog();
                }
            }
        });
        // Called last because UpDataUI writes to every view field assigned above.
        getAccountInfoUpUI();
    }

    /**
     * Builds a confirmation dialog that cannot be dismissed by touching outside it; btn1 submits
     * with modifyType "0" and closes the dialog, btn2 only closes it.
     */
    private void showDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.dialog_balanceinfo, null);
        Button btn1= (Button) view.findViewById(R.id.btn1);
        Button btn2= (Button) view.findViewById(R.id.btn2);

        // Adds 20 px of padding on the left and right and 30 px on the top and bottom around the
        // custom layout.
        dialog.setView(view,20,30,20,30);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitInfo("0");
                dialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Zero x and y offsets leave the dialog at its window gravity position.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;

        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(false);// 点击外部不可dismiss
        dialog.show();
    }

    /**
     * Requests contract and account data for the logged-in user's bcId and bcType. Both callbacks
     * dismiss the progress dialog; on success the screen is filled before the dialog is dismissed.
     */
    private void getAccountInfoUpUI() {

            showProgressDialog(getActivity());
        RequestParams keyMap=new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/query/contract", new JsonObjectListener() {
            @Override
            public void onObjError() {
                dismissProgressDialog();
            }

            @Override
            public void onJsonObject(JSONObject obj) {

                UpDataUI(obj);
                dismissProgressDialog();
            }
        });

    }

    /**
     * Copies the load response into the views and fields. An accountStatus of "-1" or "0" enables
     * the confirm button with the blue style; any other value, including a missing one, disables
     * it and turns it gray.
     */
    private void UpDataUI(JSONObject obj) {
        hasModifyPermission = obj.getString("modifyPermissions");
        String  accountStatus = obj.getString("accountStatus");

        if("-1".equals(accountStatus)||"0".equals(accountStatus)){
            tv_commit.setClickable(true);
            tv_commit.setBackgroundResource(R.drawable.common_blue_btn_selector);
        }else{
            tv_commit.setClickable(false);
            tv_commit.setBackgroundResource(R.drawable.common_gray_btn_selector);
        }

        obj.getString("objectId");
        String contractNo= obj.getString("contractNo");
        String contractName= obj.getString("contractName");

        String partyA= obj.getString("partyA");
        obj.getString("clientId");
        String partyB= obj.getString("partyB");
        String serviceStartTime= obj.getString("serviceStartTime");
        String serviceEndTime= obj.getString("serviceEndTime");
        obj.getString("contractStatus");
        String accountType = obj.getString("accountType");
        // These three fields keep the server's values until commitInfo overwrites them with the
        // user's input.
        bankAcocunt  = obj.getString("createAccountName");
         bankNo = obj.getString("recipientBankNo");
         bankName = obj.getString("recipientBankCreated");

        tv_contractNo.setText(contractNo);
        tv_contractName.setText(contractName);

        tv_partyA.setText(partyA);
        tv_partyB.setText(partyB);
        // The period is shown as start~end, so a start of A and an end of B give "A~B"; if either
        // is empty, the label is cleared.
        if("".equals(serviceStartTime)||"".equals(serviceEndTime)){
            tv_time.setText("");
        }else{
            tv_time.setText(serviceStartTime+"~"+serviceEndTime);
        }


        // accountType "0" checks checkbox2 and shows the personal-account label, and "1" checks
        // checkbox1 and shows the company-account label. Any other value leaves both boxes as they
        // were and clears the label.
        if("0".equals(accountType)){
            checkbox2.setChecked(true);
            tv_bank_type.setText("个人银行账户");
        }else if("1".equals(accountType)){
            checkbox1.setChecked(true);
            tv_bank_type.setText("公司银行账户");
        }else{
            tv_bank_type.setText("");
        }
        // The edit fields are cleared on every load, so after a successful submit the saved values
        // appear only in the read-only views.
        et_bank_name.setText("");
        tv_bank_count.setText(bankAcocunt);

        et_bank_num.setText("");
        tv_bank_num_down.setText(bankNo);

        et_bank_full_name.setText("");
        tv_bank_full_name_down.setText(bankName);

        // Status codes 0, 1 and 3 each get a text label; anything else shows nothing, including
        // -1, which still enables the button above.
        if("0".equals(accountStatus)){
            tv_bank_state.setText("生效");
        }else if("1".equals(accountStatus)){
            tv_bank_state.setText("冻结");
        }else if("3".equals(accountStatus)){
            tv_bank_state.setText("失效");
        }else{
            tv_bank_state.setText("");
        }
    }

    /**
     * modifyType is sent to the server as modifyPermissions: "1" comes from a direct confirm and
     * "0" from the dialog's btn1.
     */
    public void commitInfo(final String modifyType) {

        bankAcocunt = et_bank_name.getText().toString().trim();
        bankNo = et_bank_num.getText().toString().trim();
        bankName = et_bank_full_name.getText().toString().trim();
        // If checkbox1 is unchecked the type is "0", even when checkbox2 is unchecked as well.
        if (checkbox1.isChecked()) {
            accountType = "1";
        } else {
            accountType = "0";
        }
        // If any field is blank after trimming, a toast is shown and the method returns before the
        // progress dialog or any request.
        if (TextUtils.isEmpty(bankAcocunt) || TextUtils.isEmpty(bankNo) || TextUtils.isEmpty(bankName)) {
            ToastUtil.showNormalShortToast("请填写账户信息！");
            return;
        }
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));

        keyMap.put("accountType", accountType);
        keyMap.put("bankAcocunt", bankAcocunt);
        keyMap.put("bankNo", bankNo);
        keyMap.put("bankName", bankName);
        keyMap.put("modifyPermissions",modifyType);

        PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/contract/updatePayInfo", new JsonObjectListener() {
            @Override
            public void onObjError() {
                ToastUtil.showNormalShortToast("提交失败！");
                dismissProgressDialog();
            }

            @Override
            public void onJsonObject(JSONObject obj) {
                // With "1" the success path only shows a toast. Any other type also disables the
                // button at once instead of waiting for the reload. This path does not dismiss the
                // progress dialog; the reload's callbacks do.
                if("1".equals(modifyType)){
                    ToastUtil.showNormalShortToast("修改成功！");
                }else{
                    ToastUtil.showNormalShortToast("冻结成功！");
                    tv_commit.setClickable(false);
                    tv_commit.setBackgroundResource(R.drawable.common_gray_btn_selector);
                }
                // The reload replaces hasModifyPermission and the button state with what the
                // server now reports.
                getAccountInfoUpUI();
            }
        });

    }

}
