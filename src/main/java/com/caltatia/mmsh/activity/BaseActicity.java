/*
 * Base class for the app's activities. It hides the title bar and, only while an activity is
 * between onResume and onPause, listens for two app broadcasts that close it; one of them also
 * opens the login screen. It also owns one loading dialog, which showProgressDialog creates on
 * demand and dismissProgressDialog discards.
 */
package com.caltatia.mmsh.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.caltatia.mmsh.widget.LoadingDialog;

/**
 * 基类
 *
 */
public abstract class BaseActicity extends Activity {

    /**
     * Created lazily by showProgressDialog and reset to null on dismissal, so the next show builds
     * a fresh dialog.
     */
    private LoadingDialog loadingDialog = null;
    private ToLoginReceiver loginReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, so subclasses set their layout after calling
        // super.onCreate, as AidutActivity does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Because super is not called, neither the activity nor its views write anything into
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态量
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume, paired with the unregister in onPause, so
        // a paused activity ignores these broadcasts.
        loginReceiver = new ToLoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caltatia.mmsh.TO_LOGIN");
        intentFilter.addAction("com.caltatia.mmsh.TO_EXIT");
        registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loginReceiver != null) {
            this.unregisterReceiver(loginReceiver);
        }
    }

    class ToLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // TO_EXIT only closes the activity; the filter admits just one other action, TO_LOGIN,
            // which opens login with an animation before closing.
            if (intent.getAction().equals("com.caltatia.mmsh.TO_EXIT")) {
                finish();
            } else {
                LoginActivity.actionToLoginWithAnimation(BaseActicity.this);
                finish();
            }
        }
    }

    /*
     * function:显示ProgressDialog
     */
    public void showProgressDialog(Context context) {
        // The context argument is used only when the dialog is created; later calls reuse the
        // existing dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        // Not cancelable, so the back key cannot close it; only dismissProgressDialog does.
        loadingDialog.setCancelable(false);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 有时候不需要立刻消失  设置时延时间关闭显示框
     *
     * @param delayMillis
     */
    public void dismissProgressDialog(long delayMillis) {
        // The Handler binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, delayMillis);
    }

    /*
     * function:关闭ProgressDialog
     */
    public void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Drops the dismissed dialog so a later show creates a new one with whatever context
            // it is given.
            loadingDialog = null;
        }
    }

}
