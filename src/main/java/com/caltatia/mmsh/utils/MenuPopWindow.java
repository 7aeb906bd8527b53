/*
 * Shows a full-screen popup with a dimmed backdrop and a list panel docked on the right, two
 * thirds of the screen wide. setData loads a typed JSON array into the adapter. Tapping a row
 * marks it with select=1 and sets select=0 on every other row. After 200 ms it reports that row's
 * code and name to the listener and dismisses. The tapped position is kept as the backdrop's tag,
 * so a later backdrop tap keeps only that row selected before closing.
 */
package com.caltatia.mmsh.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.MenuPopAdapter;
import com.caltatia.mmsh.config.Config;

public class MenuPopWindow extends PopupWindow{
	private View mBg;
	
	private MenuListerer menuListener = null;
	
	private Handler handler = new Handler();
	
	private MenuPopAdapter menuAdapter;
	
	public void setMenuListener(MenuListerer l) {
		menuListener = l;
	}

	/** 备注菜单[区域，分类,品牌] */
	private ListView menuListView;
	public MenuPopWindow(final Activity con) {
		
		FrameLayout root = new FrameLayout(con);
		
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);

		mBg = new View(con);
		mBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
		// Alpha 136 of 255 gives roughly half-opaque black over the screen behind.
		mBg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		mBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The tag stays null until a row has been picked, so before then a backdrop tap
				// just closes the popup.
				if(mBg.getTag() != null) {
					int index = (Integer) mBg.getTag();
					JSONArray array = menuAdapter.getData();
					
					updateData(array,index);
					
					menuAdapter.notifyDataSetChanged();
				}
				
				dismiss();
			}
		});
		// Division happens before multiplication, so a 1080-pixel width gives 1080/3*2 = 720, and
		// a width of 1000 gives 333*2 = 666.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Config.displayWidth / 3 * 2,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.RIGHT;
		
		LayoutInflater inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_menu_listview, null);
		view.setLayoutParams(layoutParams);
		
		root.addView(mBg);
		root.addView(view);
		setContentView(root);
		update();

		setAnimationStyle(R.style.AnimationFade);
		initListView(view,con);
	}

	private void initListView(View v, Activity con) {
		menuListView = (ListView) v.findViewById(R.id.menuListView);
		menuAdapter = new MenuPopAdapter(con);
		menuListView.setAdapter(menuAdapter);	
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// With no listener set, taps neither mark the row nor close the popup.
				if(menuListener != null) {
					final JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
					if (jsonObject != null) {
						jsonObject.put("select", 1);
						
						updateData(menuAdapter.getData(), position);
						menuAdapter.notifyDataSetChanged();
						
						// 延迟菜单消失，做一个选中的效果
						handler.postDelayed(new Runnable() {
							
							public void run() {
								
								String key = "";
								String value = "";
								// Types 1 to 3 read areaCode and areaName, and type 4 reads
								// objectId and name. Any other type leaves key and value as
								// initialised above.
								int type = menuAdapter.getType();
								if (type == 1) {
									key = "areaCode";
									value = "areaName";
								} else if (type == 2) {
									key = "areaCode";
									value = "areaName";
								} else if (type == 3) {
									key = "areaCode";
									value = "areaName";
								}  else if (type == 4) {
									key = "objectId";
									value = "name";
								}
								
								Object[] objs = {jsonObject,position};
								
								if (objs != null) {
									JSONObject jsonObject = (JSONObject)objs[0];
									// Storing the position lets the backdrop handler reapply this
									// selection when the list is shown again.
									mBg.setTag((Integer) objs[1]);
									if (jsonObject == null) {
										return;
									}
									// The listener gets the adapter type together with the two
									// field values read from the tapped row.
									menuListener.onCodeBack(menuAdapter.getType() ,jsonObject.getString(key),jsonObject.getString(value));
								}
								
								dismiss();
								
							}
						}, 200);
						
					}
				}
			}
		});
		
	}

	/**
	 * <pre>
	 * description:更新menu数据
	 * </pre>
	 */
	private void updateData(JSONArray array, int index) {
		// Only rows other than index are reset, and the row at index keeps its current select
		// value. If index is outside the array, every row is reset.
		for(int i=0; i<array.size(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			if(i != index) {
				jsonObject.put("select", 0);
			}
		}
	}
	
	public void setData(int type, JSONArray data) {
		// The old rows are cleared and the new type is set before the new array is handed to the
		// adapter.
		menuAdapter.clearData();
		menuAdapter.setType(type);
		menuAdapter.notifyDataSetChanged(0, data);
	}
	
	public interface MenuListerer{
		public void onCodeBack(int type ,String key,String name);
	}
	
	public void showPopupWindow(View parent) {

		// A second call while the popup is showing closes it, so this method toggles the popup.
		if (!isShowing()) {
			showAtLocation(parent, Gravity.RIGHT, 0, 0);
		} else {
			dismiss();
		}
	}
}
