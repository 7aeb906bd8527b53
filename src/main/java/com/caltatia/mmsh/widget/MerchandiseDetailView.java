/*
 * Base class for list-backed merchandise detail widgets. Each constructor inflates the given
 * layout into this LinearLayout, then finds the CustomLinearLayout with id listview, attaches a
 * new MerchandiseDetailViewAdapter and calls the subclass's initChildView. Callers later fill the
 * list through addAll.
 */
package com.caltatia.mmsh.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.MerchandiseDetailViewAdapter;

public abstract class MerchandiseDetailView extends LinearLayout implements AdapterView.OnItemClickListener,View.OnClickListener{

	protected Context mContext;
	protected MerchandiseDetailViewAdapter adapter;
	protected CustomLinearLayout listView;

	public MerchandiseDetailView(Context context,int layout) {
		super(context);
		init(context,layout);
	}

	public MerchandiseDetailView(Context context, AttributeSet attrs,int layout) {
		super(context, attrs);
		init(context,layout);
	}

	/**
	 * The layout passed in must contain a CustomLinearLayout with id listview, because
	 * initListView looks it up and attaches the adapter to it.
	 */
	protected void init(Context context,int layout) {
		mContext = context;
		addView(LayoutInflater.from(mContext).inflate(
				layout, null));
		initListView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private void initListView() {
		listView = (CustomLinearLayout) findViewById(R.id.listview);
		adapter = new MerchandiseDetailViewAdapter(getContext());
		listView.setCustomAdapter(adapter);
		// Called last, so subclasses can rely on adapter and listView being set. It runs inside
		// the superclass constructor, before the subclass's own field initializers.
		initChildView(this);
	}

	private FragmentActivity act;
	
	/**
	 * Gives the adapter the activity before adding the JSON rows, then notifies it so the list
	 * redraws with the new data.
	 */
	public void addAll(FragmentActivity act,JSONArray array){
		this.adapter.setAct(act);
		this.adapter.addAll(array);
		adapter.notifyDataSetChanged();
	}
	
	public abstract void initChildView(View view);
	//方法允许各个子类初始化自身视图
}
