/*
 * Lets the user pick up to 10 business categories from groups loaded for the current user's
 * bcType, then returns the picks as a JSON string. loadCategories fetches the groups, and
 * addCategoryView builds one titled grid per group. Each grid gets its own adapter, kept in list,
 * and its group object is kept in titles, so both share the same index. Clicking a grid item
 * toggles its "check" flag and adds it to or removes it from array. Confirming converts array into
 * id/name/parent objects and finishes with result code 100.
 */
package com.caltatia.mmsh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.ScopeBusinessGridViewAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.MyGridView;

import java.util.ArrayList;

public class ScopeBusinessActivity extends TitleBaseActicity implements
		OnActionViewClickListener {
	private ScopeBusinessGridViewAdapter adapter = null;
	/**
	 * One adapter per category group, in load order. checkCount sums their selections, and onClick
	 * refreshes the adapter for one group.
	 */
	private ArrayList<ScopeBusinessGridViewAdapter> list = new ArrayList<ScopeBusinessGridViewAdapter>();
	private LinearLayout gridview_lin;
	/**
	 * The currently selected item objects, held as the same instances the adapters display, so
	 * remove finds them again.
	 */
	private JSONArray array = new JSONArray();
	/**
	 * Parent group objects, indexed in step with list, so an item's "mark" value finds its group's
	 * name here.
	 */
	private JSONArray titles = new JSONArray();;
	

	@Override
	protected void onCreateActionBar(Context context) {
		setCommonActionBar(R.string.score_business);
	}

	public static void actionScropeBusinessActivity(Activity context,
			int requestCode) {
		Intent intent = new Intent(context, ScopeBusinessActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_business);
		gridview_lin = (LinearLayout)findViewById(R.id.gridview_lin);
		findViewById(R.id.btnConfirmID).setOnClickListener(this);
		super.showProgressDialog(this);
		loadCategories();
	}
	

	/**
	 * Inflates one group view, titles it with parentPath and binds its childrenCats to a new
	 * adapter built with the group's index i. It appends to titles and list at the same position
	 * and adds the view to the container.
	 */
	private void addCategoryView(JSONObject obj,int i) {
		View v = getLayoutInflater().inflate(R.layout.view_gridview, null);
		titles.add(obj);
		JSONArray array = obj.getJSONArray("childrenCats");
		TextView title = (TextView) v.findViewById(R.id.gridview_title);
		title.setText(obj.getString("parentPath"));
		MyGridView gridView = (MyGridView) v.findViewById(R.id.gridview);
		adapter = new ScopeBusinessGridViewAdapter(this,i);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged(0, array);
		adapter.setOnActionViewClickListener(this);
		gridview_lin.addView(v);
		list.add(adapter);
	}


	private void loadCategories() {
		final RequestParams keyMap = new RequestParams();
		// The bcType sent with the request comes from the stored user object.
		keyMap.put("bcType",UserManager.getUserObj().getString("bcType"));
		PublicService.getInstance().doArrayRequest(this, 0, keyMap,"https://service.example/api/mmdzg/common/get2LAndLastLCategoryInfos", new JsonArrayListener() {
			@Override
			public void onJsonArray(int skip,JSONArray array) {
				dismissProgressDialog();
				// Adds the groups in response order, so each group's index i matches its position
				// in titles and list.
				for (int i = 0; i < array.size(); i++) {
					addCategoryView(array.getJSONObject(i),i);
				}
			}
			@Override
			public void onError() {
				dismissProgressDialog();
			}
		});
	}
	/**
	 * Sums the checked items across every group's adapter. This is the total that onClick limits
	 * to 10.
	 */
	private int checkCount(){
		int count = 0;
		for (int k = 0; k < list.size(); k++) {
			count+=list.get(k).getCheckCount();
		}
		return count;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirmID:
			finishWithSelection();
			break;
		case R.id.gridItemParent:
			JSONObject obj =  (JSONObject) v.getTag();
			// An unchecked item is refused once 10 are already checked. Unchecking is always
			// allowed.
			if (obj.getIntValue("check")==0) {
				if (checkCount()>=10) {
					ToastUtil.showNormalShortToast("最多选择10个!");
					return;
				}
				obj.put("check", 1);
				array.add(obj);
			} else {
				obj.put("check", 0);
				array.remove(obj);
			}
			// Uses the item's "mark" as the group index to record the parent name and to refresh
			// only that group's grid.
			int index = obj.getIntValue("mark");
			obj.put("parent", titles.getJSONObject(index).getString("name"));
			if (index != -1) {
				list.get(index).notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Builds a fresh array so only id, name and parent are returned. id is taken from the item's
	 * objectId.
	 */
	private String  getData(JSONArray selected){
		JSONArray array = new JSONArray();
		for (int i = 0; i < selected.size(); i++) {
			JSONObject obj = new JSONObject();
			JSONObject item = selected.getJSONObject(i);
			obj.put("id", item.getString("objectId"));
			obj.put("name", item.getString("name"));
			obj.put("parent", item.getString("parent"));
			array.add(obj);
		}
		return array.toJSONString();
	}
	
	private void finishWithSelection() {
		Bundle bundle = new Bundle();
		// The caller reads the selection from the "array" extra as a JSON string. An empty
		// selection returns "[]".
		bundle.putString("array",getData(array));
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(100, intent);
		finish();
	}
	
	
	
	
	
	
}
