/*
 * Shows a grid of local image files, each held as a Map whose "path" entry is the file path. The
 * maps live in the adapter's own list, and getCount reads that list rather than the inherited
 * data. Each cell decodes its file at reduced size, hands its progress bar to the OngetBarHander
 * callback, and tags its button with the path for mListener. addView, isExist and
 * deleteAndNotifyUIchange add, find and remove entries by matching that path.
 */
package com.caltatia.mmsh.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EduApproveGridViewAdapter extends MyBaseAdapter{

	public EduApproveGridViewAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	
	List list = new ArrayList();

	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_edu_approve_item, position);
		Map<String, String> map = (Map<String, String>) list.get(position);
		 ImageView iv = (ImageView)holder.getView(R.id.iv);
		 // The full file is decoded only to read its size, and half of each side is then
		 // requested. A file 800 wide and 600 high passes 300 and 400.
		 Bitmap original = BitmapFactory.decodeFile(map.get("path"));
		 int height = original.getHeight();
		 int width = original.getWidth();
		 final  Bitmap bitmap = ImageUtil.getBitmapBySDCardPath(map.get("path"), height/2, width/2);
		 iv.setImageBitmap(bitmap);
		 ProgressBar progressbar = (ProgressBar)holder.getView(R.id.progress);
		 // The callback runs every time a cell is bound, with that cell's own progress bar.
		 if(ongetBarHander != null){
			 ongetBarHander.getbar(progressbar);
		 }
		 ImageButton btn = (ImageButton)holder.getView(R.id.btn);
		 btn.setOnClickListener(mListener);
		 btn.setTag(map.get("path"));
		 
		return holder.getConverView();
	}
	/**
	 * The refresh is posted with runOnUiThread, so mContext must be an Activity. This lets a
	 * caller off the UI thread trigger the refresh.
	 */
	public void addView(Map<String, String> m){
		list.add(m);
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	/**
	 * Linear search that stops at the first entry whose path matches.
	 */
	public boolean isExist(String isExistpath){
		boolean isExist = false;
		for(int i = 0; i < list.size(); i++){
			Map m = (Map<String, String>) list.get(i);
			String path = (String) m.get("path");
			 if(path.equals(isExistpath)){
				 isExist = true;
				 break;
			 }
		}
		return isExist;
	}
	/**
	 * Only the first matching entry is removed. notifyDataSetChanged is called directly here,
	 * unlike in addView, so this must run on the UI thread.
	 */
	public void deleteAndNotifyUIchange(String path){
		for(int i = 0; i < list.size(); i++){
			Map m = (Map<String, String>) list.get(i);
			String pathe = (String) m.get("path");
			 if(pathe.equals(path)){
				 list.remove(m);
				 notifyDataSetChanged();
				 System.out.println(list.toString());
					 break;
			 }
		}
	}
	
	private OngetBarHander ongetBarHander;
	/**
	 * 为了拿到progressbar传出去
	 * @param ongetBarHander
	 */
	public void setOngetBarHander(OngetBarHander ongetBarHander) {
          this.ongetBarHander = ongetBarHander;
    }

	public interface OngetBarHander{
		void getbar(ProgressBar progressbar);
	}
}
