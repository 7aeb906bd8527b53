/*
 * Gives each page a fixed creation order and a shared way to stack pages inside the host
 * activity's content container. addToBackStack hides the current top page and adds the new one as
 * a back-stack entry, so popping restores the hidden page. getTopFragment finds the visible page
 * that back keys and the next push act on. Each instance is a back-stack listener from onCreate to
 * onDestroy, and the title-bar, right-button and dialog helpers rely on the layout ids used here.
 */
package com.caltatia.mmsh.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltatia.mmsh.R;
import com.caltatia.mmsh.listener.FragmentActivityHelper;
import com.caltatia.mmsh.widget.DialogBuilder;
import com.caltatia.mmsh.widget.LoadingDialog;

import java.util.List;

/**
 * MainActivity中所有页面的基类：页面压入同一个容器(R.id.content_fragment)，被覆盖的页面隐藏
 */
public abstract class BaseFragment extends Fragment implements FragmentActivityHelper,
		FragmentManager.OnBackStackChangedListener {

	protected FragmentActivity mContext;
	private LoadingDialog loadingDialog;

	protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void initData(View view, Bundle savedInstanceState);

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a FragmentActivity; any other context fails this cast.
		mContext = (FragmentActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so a destroyed page stops receiving back-stack
		// changes.
		mContext.getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = initView(inflater, container, savedInstanceState);
		// The title bar is set up before initData runs, and both receive the view that initView
		// just built.
		onActionBarCreated(view);
		initData(view, savedInstanceState);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.getSupportFragmentManager().removeOnBackStackChangedListener(this);
	}

	public void onActionBarCreated(View actionBar) {
	}

	@Override
	public void onBackStackChanged() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With an empty back stack this returns false, so the activity's own back handling runs
		// instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && !emptyBackStack()) {
			popBackStack();
			return true;
		}
		return false;
	}

	/**
	 * 当前显示在容器最上层的页面
	 */
	public static Fragment getTopFragment(FragmentActivity activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		if (fragments != null) {
			// Scans from the end so that the most recently added visible page in the content
			// container wins; hidden pages and pages in other containers are skipped.
			for (int i = fragments.size() - 1; i >= 0; i--) {
				Fragment f = fragments.get(i);
				if (f != null && f.isAdded() && !f.isHidden() && f.getId() == R.id.content_fragment) {
					return f;
				}
			}
		}
		return null;
	}

	public static void addToBackStack(FragmentActivity activity, Fragment fragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment top = getTopFragment(activity);
		if (top != null) {
			ft.hide(top);
		}
		// The simple class name serves as both tag and back-stack name, so pushing the same page
		// class twice gives two entries with the same name.
		String tag = fragment.getClass().getSimpleName();
		// Allowing state loss lets a push made after state is saved still go through.
		ft.add(R.id.content_fragment, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
	}

	public void addToBackStack(Fragment fragment) {
		addToBackStack(mContext, fragment);
	}

	public static void popBackStack(FragmentActivity activity) {
		activity.getSupportFragmentManager().popBackStack();
	}

	public void popBackStack() {
		popBackStack(mContext);
	}

	public void popBackAllStack() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, down to the pages added
		// without a back-stack entry.
		mContext.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public boolean emptyBackStack() {
		return mContext.getSupportFragmentManager().getBackStackEntryCount() == 0;
	}

	protected void setTitleBar(View view, int titleRes) {
		setTitleBars(view, getResources().getString(titleRes));
	}

	protected void setTitleBars(View view, String title) {
		((TextView) view.findViewById(R.id.actionbar_title)).setText(title);
		view.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBackStack();
			}
		});
	}

	protected TextView setRightTitle(View view, int textRes) {
		TextView right = (TextView) view.findViewById(R.id.actionbar_finish);
		right.setVisibility(View.VISIBLE);
		right.setText(textRes);
		return right;
	}

	protected TextView setRightTitle(View view, int textRes, int color) {
		TextView right = setRightTitle(view, textRes);
		right.setTextColor(color);
		return right;
	}

	public void showProgressDialog(Context context) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context);
		}
		// The dialog is reused while it exists and cannot be dismissed by the user.
		loadingDialog.setCancelable(false);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// Dropping the instance means the next show builds a fresh dialog for whatever context
			// it is given.
			loadingDialog = null;
		}
	}

	protected void showMutiDialog(String content, DialogBuilder.ClickCallbak callbak, boolean cancelable) {
		DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
		builder.setMutilBtn("确定", "取消", callbak);
		builder.setDialogContent(content);
		android.app.Dialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
