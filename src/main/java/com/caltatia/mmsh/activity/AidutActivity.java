/*
 * Shows the screen for an account that is under audit. It renders HTML-formatted instructions, a
 * button that dials a fixed support number, and a button that returns the user to login. Callers
 * start it through actionAidutActivity instead of building the Intent themselves.
 */
package com.caltatia.mmsh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.utils.Utility;

public class AidutActivity extends BaseActicity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        TextView textView = (TextView) findViewById(R.id.audit_instruction);
        // The string resource contains HTML markup, so Html.fromHtml turns the tags into styled
        // text instead of showing them literally.
        textView.setText(Html.fromHtml(getResources().getString(R.string.audit_instruction)));
        TextView phone = (TextView) findViewById(R.id.makeCall);
        phone.setOnClickListener(this);
        TextView commint = (TextView) findViewById(R.id.commint);
        commint.setOnClickListener(this);
    }

    public static void actionAidutActivity(Activity act) {
        Intent intent = new Intent(act, AidutActivity.class);
        // With CLEAR_TOP, if this activity is already in the task, the activities above it are
        // closed and that instance receives the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.makeCall:
                Utility.makeCall(this, "4000000000");
                break;
            case R.id.commint:
                // Starts the login screen, then clears the stored user, then finishes, so this
                // screen leaves the back stack.
                LoginActivity.actionToLogin(this);
                UserManager.clearUser();
                finish();
                break;
            default:
                break;
        }
    }

}
