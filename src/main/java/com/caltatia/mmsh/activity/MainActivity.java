/*
 * Builds the home screen with one page per bottom tab, adding all pages to the content container
 * in a single transaction and showing only the selected one. The tab set depends on the merchant's
 * bcType: "1" gives four tabs (reception, interaction, manager, me), and any other value gives
 * only reception and manager. tabIds and tabs are parallel lists filled by addTab, so index i
 * pairs a tab view with its page. Pages pushed later through BaseFragment land in the same
 * container. While any of them is pushed, the back-stack listener hides the tab bar, and back keys
 * go to whichever page is on top.
 */
package com.caltatia.mmsh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.caltatia.mmsh.R;
import com.caltatia.mmsh.config.Config;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.listener.FragmentActivityHelper;
import com.caltatia.mmsh.listener.MainActionListener;
import com.caltatia.mmsh.utils.SpUtils;
import com.caltatia.mmsh.view.fragment.BaseFragment;
import com.caltatia.mmsh.view.fragment.IntercommunionFragment;
import com.caltatia.mmsh.view.fragment.ManagerFragment;
import com.caltatia.mmsh.view.fragment.MeFragment;
import com.caltatia.mmsh.view.fragment.ReceptionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：底部标签栏 + 页面容器(R.id.content_fragment)，标签页按商户类型（bcType "1"教育、"0"游玩）
 */
public class MainActivity extends FragmentActivity implements MainActionListener, View.OnClickListener,
		FragmentManager.OnBackStackChangedListener {

	private final List<Integer> tabIds = new ArrayList<Integer>();
	private final List<Fragment> tabs = new ArrayList<Fragment>();

	public static void actionInstance(Activity from) {
		from.startActivity(new Intent(from, MainActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state keeps the fragment manager from restoring
		// earlier page instances, so after a recreate the tabs added below are the only ones in
		// the container.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initConfig();
		SpUtils.saveValue(this, "isinmain", true);
		boolean edu = "1".equals(UserManager.getUserObj().getString("bcType"));
		addTab(R.id.main_tab_reception, new ReceptionFragment());
		if (edu) {
			addTab(R.id.main_tab_interaction, new IntercommunionFragment());
		}
		addTab(R.id.main_tab_manager, new ManagerFragment());
		if (edu) {
			addTab(R.id.main_tab_me, new MeFragment());
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.size(); i++) {
			// Tags run "tab0", "tab1", and so on in the order added; every page except the first
			// starts hidden.
			ft.add(R.id.content_fragment, tabs.get(i), "tab" + i);
			if (i > 0) {
				ft.hide(tabs.get(i));
			}
		}
		ft.commit();
		for (int id : tabIds) {
			// Only tabs that were added are made visible and clickable; when bcType is not "1",
			// the interaction and me tab views keep their layout visibility.
			findViewById(id).setVisibility(View.VISIBLE);
			findViewById(id).setOnClickListener(this);
		}
		if (!tabIds.isEmpty()) {
			findViewById(tabIds.get(0)).setSelected(true);
		}
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	private void addTab(int tabViewId, Fragment fragment) {
		tabIds.add(tabViewId);
		tabs.add(fragment);
	}

	private void initConfig() {
		DisplayMetrics metric = getResources().getDisplayMetrics();
		// The display* and *Pixels fields receive the same values here.
		Config.displayWidth = metric.widthPixels;
		Config.displayHeight = metric.heightPixels;
		Config.widthPixels = metric.widthPixels;
		Config.heightPixels = metric.heightPixels;
		Config.densityDpi = metric.densityDpi;
		Config.density = metric.density;
	}

	@Override
	public void onClick(View v) {
		// Position of the tapped tab; only tab views carry this listener, so the id is found in
		// tabIds.
		int index = tabIds.indexOf(v.getId());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.size(); i++) {
			findViewById(tabIds.get(i)).setSelected(i == index);
			if (i == index) {
				ft.show(tabs.get(i));
			} else {
				ft.hide(tabs.get(i));
			}
		}
		// Allowing state loss lets a tap that arrives after state is saved still switch pages.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackStackChanged() {
		boolean pushed = getSupportFragmentManager().getBackStackEntryCount() > 0;
		findViewById(R.id.main_tab_bar).setVisibility(pushed ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment top = BaseFragment.getTopFragment(this);
		// The top page handles the key first; BaseFragment consumes back only while a pushed page
		// can be popped, and otherwise the activity's default handling runs.
		if (top instanceof FragmentActivityHelper && ((FragmentActivityHelper) top).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onExit() {
		finish();
	}
}
