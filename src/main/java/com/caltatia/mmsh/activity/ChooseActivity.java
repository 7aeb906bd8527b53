/*
 * Lets a newly verified user choose a personal or organization account and then registers them.
 * actionChooseActivity carries the phone, SMS code and password as extras. A tap on either button
 * shows a progress dialog and posts those values with a role code to the registration endpoint. A
 * response containing bcId stores the user, opens the auth screen matching the returned bcType,
 * and closes this screen.
 */
package com.caltatia.mmsh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.volley.RequestParams;

/**
 * @文件名 : ChooseActivity.java
 * <p/>
 * @功能描述 :选择类型界面
 */
public class ChooseActivity extends TitleBaseActicity implements OnClickListener {

    @Override
    public void onCreateActionBar(Context context) {
        setCommonActionBar(R.string.choose_type_user);
    }

    /**
     * Role codes are sent as bcType and compared with the bcType the server returns: 1 means
     * personal, 0 means organization.
     */
    private static final int PERSONAL_SERVICE = 1;
    private static final int ORGANIZATION_SERVICE = 0;

    /**
     * The extra keys "phone", "code" and "pwd" must match the keys that onClick reads back.
     */
    public static void actionChooseActivity(Activity act, String phone, String smsCode, String pwd) {
        Intent intent = new Intent(act, ChooseActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("code", smsCode);
        intent.putExtra("pwd", pwd);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        findViewById(R.id.personal).setOnClickListener(this);
        findViewById(R.id.organization).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Extras are read again on each click; a missing extra becomes null and goes into the
        // request unchanged.
        Intent intent = getIntent();
        String phone = intent.getStringExtra("phone");
        String smsCode = intent.getStringExtra("code");
        String pwd = intent.getStringExtra("pwd");

        switch (v.getId()) {
            case R.id.personal:
                super.showProgressDialog(this);
                doRealRegister(phone, smsCode, pwd, PERSONAL_SERVICE);
                break;
            case R.id.organization:
                super.showProgressDialog(this);
                doRealRegister(phone, smsCode, pwd, ORGANIZATION_SERVICE);
                break;
            default:
                break;
        }
    }

    protected void doRealRegister(final String phone, final String smsCode, String pwd, int role) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);
        requestParams.put("code", smsCode);
        requestParams.put("password", pwd);
        // The role is sent as a string, so PERSONAL_SERVICE becomes "1".
        requestParams.put("bcType", String.valueOf(role));

        PublicService.getInstance().doObjectRequest(this, requestParams,
                "https://bservice.example/api/mmdzg/bc/reg", new JsonObjectListener() {

                    @Override
                    public void onObjError() {
                        // On error only the dialog closes, so the user stays here and can tap
                        // again.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {
                        dismissProgressDialog(200);
                        // A response without bcId leaves this screen open after the dialog is
                        // dismissed.
                        if (obj != null && obj.containsKey("bcId")) {
                            // The phone is kept and the password is saved as an empty string.
                            UserManager.setPhoneAndPwd(phone, "");
                            UserManager.setUser(obj.toJSONString());
                            int bcType = obj.getIntValue("bcType");
                            // The returned bcType picks the next screen, not the tapped role; any
                            // other value opens nothing, but the screen still finishes.
                            if (bcType == PERSONAL_SERVICE) {
                                PersonalAuthActivity.actionPersonalAuthActivity(ChooseActivity.this);
                            } else if (bcType == ORGANIZATION_SERVICE) {
                                CursorAuthActivity.actionCursorAuth(ChooseActivity.this);
                            }
                            dismissProgressDialog();
                            finish();
                        }
                    }
                });
    }
}
