/*
 * Base activity that installs a custom action bar, hides the soft keyboard on touch, and manages a
 * shared loading dialog. onCreate calls onCreateOrBindActionBar, which runs the subclass's
 * onCreateActionBar and then passes the installed custom view to the onActionBarCreated hook.
 * Subclasses usually call setCommonActionBar or setCustomActionBar inside onCreateActionBar. The
 * finish and back helpers look views up by id, so they work only once a layout holding those ids
 * is in place. showProgressDialog and dismissProgressDialog share one LoadingDialog field.
 */
package com.caltatia.mmsh.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caltatia.mmsh.R;
import com.caltatia.mmsh.widget.LoadingDialog;

abstract public class TitleBaseActicity extends ActionBarActivity {

	/**
	 * Created lazily by showProgressDialog and set back to null after a dismiss, so a dialog
	 * object is reused only while it stays open.
	 */
	private LoadingDialog loadingDialog=null;
	/**
	 * While this is 0 (the default), a touch-down hides the keyboard; any other value turns that
	 * off.
	 */
	int TAG=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateOrBindActionBar();
	}
	
	
	public void setTitleText(String text){
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(text);
	}
	
	public void hidenBack(){
		ImageButton ib = (ImageButton)findViewById(R.id.actionbar_back);
		ib.setVisibility(View.GONE);
	}

	public ImageButton getLeft(){
		return (ImageButton)findViewById(R.id.actionbar_back);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// If no view has focus, the focus lookup fails; the catch prints the exception and the
			// event still reaches the superclass.
			if(event.getAction()==MotionEvent.ACTION_DOWN && TAG==0){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onTouchEvent(event);
	}


	abstract protected void onCreateActionBar(Context context);
	
	/**
	 * The subclass hook runs first, so getCustomView returns whatever view it installed.
	 */
	private void onCreateOrBindActionBar() {
		onCreateActionBar(this);
		ActionBar actionBar = getSupportActionBar();
		onActionBarCreated(actionBar.getCustomView());

	}

	/**
	 * Empty hook for subclasses to find views inside the custom bar.
	 */
	public void onActionBarCreated(View view) {

	}

	/**
	 * Turns off the home icon, the up arrow and the default title, so only the given layout shows
	 * in the bar.
	 */
	protected void setCustomActionBar(int layoutResId) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(layoutResId);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
	}

	protected TitleBaseActicity setCommonActionBar(int titleResId) {
		String title = getResources().getString(titleResId);
		setCommonActionBar(title);
		return this;
	}



	protected TitleBaseActicity setCommonActionBar(String title) {
		// The layout must be installed first; the lookups below search for ids that come from it.
		setCustomActionBar(R.layout.actionbar_common);

		TextView txtTitle = (TextView) findViewById(R.id.actionbar_title);
		// By default the back button finishes the activity. Calling setCommonBackClick later
		// replaces this listener, and calling it earlier gets overwritten.
		findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TitleBaseActicity.this.finish();
			}
		});

		txtTitle.setText(title);
		
		return this;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	
	/**
	 * Both overloads show the finish text, which the actionbar_finish view may hide by default.
	 * The click handler is set on its own through setCommonFinishClick.
	 */
	protected void setCommonFinish(int finishResId) {
		String finish = getResources().getString(finishResId);
		TextView txtFinish = (TextView) findViewById(R.id.actionbar_finish);
		txtFinish.setVisibility(View.VISIBLE);
		txtFinish.setText(finish);
	}

	protected void setCommonFinish(final String finish) {
		TextView txtFinish = (TextView) findViewById(R.id.actionbar_finish);
		txtFinish.setVisibility(View.VISIBLE);
		txtFinish.setText(finish);
	}

	protected void setCommonFinishClick(OnCommonFinishClickListener onClickListener) {
		findViewById(R.id.actionbar_finish).setOnClickListener(onClickListener);
	}
	
	/**
	 * A named OnClickListener, so the finish and back setters accept only listeners written for
	 * this bar.
	 */
	public static interface OnCommonFinishClickListener extends View.OnClickListener{

		@Override
		public void onClick(View v) ;
	}
	
	protected void setCommonBackClick(OnCommonFinishClickListener onClickListener) {
		findViewById(R.id.actionbar_back).setOnClickListener(onClickListener);
	}

	protected void setCommonBackImg() {
	}

	/**
	 * The context is used only when a new dialog is built; while one exists, later calls reshow it
	 * whatever context they pass.
	 */
	public void showProgressDialog(Context mContext) {
		if(loadingDialog==null){
			loadingDialog=new LoadingDialog(mContext);
		}
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	 public void dismissProgressDialog(long mill) {
		// The Handler binds to the calling thread's Looper, so call this from the UI thread. mill
		// is the delay in milliseconds.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dismissProgressDialog();
			}
		}, mill);
	}
	
	public void dismissProgressDialog() {
		// A dialog that exists but is not showing is kept. Only a showing one is dismissed and
		// dropped.
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog=null;
		}
	}

}
