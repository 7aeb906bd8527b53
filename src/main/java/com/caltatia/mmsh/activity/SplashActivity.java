/*
 * Shows a splash screen for one second and then decides which screen the user sees next.
 * Logged-out users, users whose stored record lacks a type, and users without a network connection
 * are sent to login. For users without a connection, a dialog offering Wi-Fi settings is shown
 * first. Otherwise checkUser asks the server for the account's contract and information status and
 * picks between the authentication, profile completion, audit and main screens. Every branch that
 * starts another screen also finishes this one.
 */
package com.caltatia.mmsh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.NetworkUtil;
import com.caltatia.mmsh.utils.SpUtils;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.DialogBuilder;

public class SplashActivity extends BaseActicity {

    /**
     * Delay in milliseconds before the routing runs.
     */
    private final int SPLASH_DISPLAY_LENGHT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (UserManager.isLogin()) {
                    if (checkNetWorkShowLog()) {
                        JSONObject obj = UserManager.getUserObj();
                        // The stored user needs "bcType" to be present; bcId is read without a
                        // check and checkUser rejects it if it is empty.
                        if (obj != null && obj.containsKey("bcType")) {
                            String bcType = obj.getString("bcType");
                            String bcId = obj.getString("bcId");
                            checkUser(bcId, bcType);
                        } else {
                            LoginActivity.actionToLogin(SplashActivity.this);
                            finish();
                        }
                    } else {
                        LoginActivity.actionToLogin(SplashActivity.this);
                        finish();

                    }
                } else {
                    LoginActivity.actionToLogin(SplashActivity.this);
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    public void showMutiDialog(final String positiveText, final String cancleText, final String content,
            final DialogBuilder.ClickCallbak chickListener) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this);
        builder.setMutilBtn(positiveText, cancleText, chickListener);
        builder.setDialogContent(content);
        builder.create().show();
    }

    public boolean checkNetWorkShowLog() {
        // Returns false after showing the dialog; the caller then goes to login, so the dialog's
        // Wi-Fi action is the user's only way to fix the connection from here.
        boolean isConnect = NetworkUtil.checkNetWork(this);
        if (!isConnect) {
            showMutiDialog("设置", "取消", "没有可用的网络", new DialogBuilder.ClickCallbak() {

                @Override
                public void onConfirm() {
                    Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiSettingsIntent);
                }

                @Override
                public void onCancle() {
                }
            });
        }

        return isConnect;
    }

    /**
     * 查考状态是否是3签约失败，4资料审核失败，-1未提交过这两个的审核
     *
     * @param bcId
     * @param bcType
     */
    protected void checkUser(String bcId, String bcType) {
        RequestParams param = new RequestParams();
        // Both ids must be non-empty; otherwise the server is not called and the user goes to
        // login.
        if (!TextUtils.isEmpty(bcId) && !TextUtils.isEmpty(bcType)) {
            param.put("bcId", bcId);
            param.put("bcType", bcType);
            PublicService.getInstance().doObjectRequest(this, param,
                    "https://bservice.example/api/mmdzg/bc/checkAccountStatus",
                    new JsonObjectListener() {
                        @Override
                        public void onObjError() {
                            // Any request error clears the stored user, forcing a new login.
                            UserManager.clearUser();
                            LoginActivity.actionToLogin(SplashActivity.this);
                            finish();
                        }

                        @Override
                        public void onJsonObject(JSONObject obj) {
                            // A response missing either status key is handled like a request
                            // error.
                            if (obj.containsKey("contractStatus") && obj.containsKey("accountInfoStatus")) {
                                Boolean isinmain = SpUtils.getBoolean(SplashActivity.this, "isinmain", false);
                                int contractStatus = obj.getIntValue("contractStatus");
                                int accountInfoStatus = obj.getIntValue("accountInfoStatus");
                                // The contract check comes first: a status of -1 or 3 sends type
                                // "0" to company authentication and type "1" to personal
                                // authentication, and clears any other type.
                                if (contractStatus == -1
                                        || contractStatus == 3
                                       ) {
                                    if ("0".equals(bcType)) {
                                        CursorAuthActivity.actionCursorAuth(SplashActivity.this);
                                    } else if ("1".equals(bcType)) {
                                        PersonalAuthActivity.actionPersonalAuthActivity(SplashActivity.this);
                                    } else {
                                        UserManager.clearUser();
                                        LoginActivity.actionToLogin(SplashActivity.this);
                                    }
                                    finish();
                                } else if (!isinmain && (
                                        accountInfoStatus == -1
                                                || accountInfoStatus == 4
                                )) {
                                    ComplteUserActivity.actionComplteUser(SplashActivity.this);
                                    finish();
                                } else {
                                    // A contract status of 1 goes to the audit screen; any other
                                    // remaining status opens the main screen with a roll-down exit
                                    // animation.
                                    if(contractStatus==1){
                                        AidutActivity.actionAidutActivity(SplashActivity.this);
                                        finish();
                                    }else{
                                        MainActivity.actionInstance(SplashActivity.this);
                                        finish();
                                        overridePendingTransition(0, R.anim.roll_down);
                                    }
                                }
                            } else {
                                onObjError();
                            }
                        }
                    });
        } else {
            LoginActivity.actionToLogin(this);
            finish();
        }
    }

}
