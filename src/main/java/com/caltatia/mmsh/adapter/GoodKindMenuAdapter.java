/*
 * Drives a cascading category picker of up to ten levels over a JSON tree, where each node lists
 * its subcategories under "childrenCats". The its array holds the chosen index at each level.
 * setIntValues records a choice and resets every deeper level to 0. makeData follows its down the
 * tree and collects the chosen node at each level, and that chain becomes the row data, one row
 * per level. getMenuData returns the options for a given level, and notifyDataSetChanged(index,
 * data) keeps the raw tree in oldData before rebuilding the rows.
 */
package com.caltatia.mmsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;

public class GoodKindMenuAdapter extends MyBaseAdapter{

	public GoodKindMenuAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	private JSONArray oldData = new JSONArray();
	
	/**
	 * The chosen index per level. Ten entries cap the depth at ten, and 0 selects the first child.
	 * Each entry must be a valid index into its level's list, because getJSONObject is called with
	 * it.
	 */
	private int[] its = {0,0,0,0,0,0,0,0,0,0};

	
	
	/**
	 * Returns the live array, so changes made by a caller act on the adapter directly.
	 */
	public int[] getIts() {
		return its;
	}
	/**
	 * Stores the caller's array itself, not a copy.
	 */
	public void setIts(int[] its) {
		this.its = its;
	}
	
	
	public JSONArray getOldData() {
		return oldData;
	}
	
	/**
	 * Example: with its {2,1,4,0,…}, setIntValues(1,3) gives {2,3,0,0,…}, so deeper levels restart
	 * at their first option. A listId of 10 or more throws ArrayIndexOutOfBoundsException.
	 */
	public void setIntValues(int listId,int position){
		this.its[listId] = position;
		for(int a = 0;a<its.length;a++){
			if(listId < a){
				its[a] = 0;
			}
		}
	}
	
	/**
	 *
	 * 每个listView对应数据
	 * @return
	 */
	public JSONArray getMenuData(int lsitId,JSONArray array){
		
		// An empty array is returned when the tree is empty or the walk never reaches lsitId.
		JSONArray menuData = new JSONArray();
		
		if(array.size()>0){
			// The walk always descends as far as the chosen path has children, but menuData
			// changes only at the level equal to lsitId. Example: with its {1,0,…} and lsitId 2,
			// the result is the "childrenCats" of node 0 under node 1 of the top level.
			if(lsitId == 0){
				menuData = array;
			}
			// Each deeper level is entered only when the previous chosen node has a non-empty
			// "childrenCats".
			JSONArray oneChild = array.getJSONObject(this.its[0]).getJSONArray("childrenCats");
			if( oneChild!= null && oneChild.size() > 0 && oneChild.getJSONObject(this.its[1]) != null){
				    
					if(lsitId == 1){
						menuData = oneChild;
					}
					
					JSONArray twoChild = oneChild.getJSONObject(this.its[1]).getJSONArray("childrenCats");
					if(twoChild != null && twoChild.size() > 0 && twoChild.getJSONObject(this.its[2]) != null){
						
						
						if(lsitId == 2){
							menuData = twoChild;
						}
						JSONArray threeChild = twoChild.getJSONObject(this.its[2]).getJSONArray("childrenCats");
						if(threeChild != null && threeChild.size() > 0 && threeChild.getJSONObject(this.its[3]) != null){
						
						
							if(lsitId == 3){
								menuData = threeChild;
							}
							JSONArray fourChild = threeChild.getJSONObject(this.its[3]).getJSONArray("childrenCats");
							if(fourChild != null && fourChild.size() > 0 && fourChild.getJSONObject(this.its[4]) != null){
							
							
								if(lsitId == 4){
									menuData = fourChild;
								}
							
								JSONArray fiveChild = fourChild.getJSONObject(this.its[4]).getJSONArray("childrenCats");
								if(fiveChild != null && fiveChild.size() > 0 && fiveChild.getJSONObject(this.its[5]) != null){
								
								
									if(lsitId == 5){
										menuData = fiveChild;
									}
								
									JSONArray sixChild = fiveChild.getJSONObject(this.its[5]).getJSONArray("childrenCats");
									if(sixChild != null && sixChild.size() > 0 && sixChild.getJSONObject(this.its[6]) != null){
									
									
										if(lsitId == 6){
											menuData = sixChild;
										}
									
										JSONArray sevenChild = sixChild.getJSONObject(this.its[6]).getJSONArray("childrenCats");
										if(sevenChild != null && sevenChild.size() > 0 && sevenChild.getJSONObject(this.its[7]) != null){
										
										
											if(lsitId == 7){
												menuData = sevenChild;
											}
										
											JSONArray eigthChild = sevenChild.getJSONObject(this.its[7]).getJSONArray("childrenCats");
											if(eigthChild != null && eigthChild.size() > 0 && eigthChild.getJSONObject(this.its[8]) != null){
											
												if(lsitId == 8){
													menuData = eigthChild;
												}
											
												JSONArray nineChild = eigthChild.getJSONObject(this.its[8]).getJSONArray("childrenCats");
												if(nineChild != null && nineChild.size() > 0 && nineChild.getJSONObject(this.its[9]) != null){
													
													if(lsitId == 9){
														menuData = nineChild;
													}
												
												}
											}
										}
									}
								}
							}
						}
					}
			}
		}
		return menuData;
	}
	
	/**
	 * 负责调整
	 * 
	 */
	public JSONArray makeData(JSONArray array){
		
		// Unlike getMenuData, this keeps the chosen node of every level it reaches. The result's
		// length is therefore the depth of the chosen path. For example, a top node whose chosen
		// child has no children yields 2 rows.
		JSONArray selectedKinds = new JSONArray();
	
		if(array.size()>0){
			// The chosen top-level node is always the first row when the tree is non-empty.
			selectedKinds.add(array.getJSONObject(this.its[0]));
			
			JSONArray oneChild = array.getJSONObject(this.its[0]).getJSONArray("childrenCats");
			if( oneChild!= null && oneChild.size() > 0){
					selectedKinds.add(oneChild.getJSONObject(this.its[1]));
					JSONArray twoChild = oneChild.getJSONObject(this.its[1]).getJSONArray("childrenCats");
					if(twoChild != null && twoChild.size() > 0){
					
						selectedKinds.add(twoChild.getJSONObject(this.its[2]));
						JSONArray threeChild = twoChild.getJSONObject(this.its[2]).getJSONArray("childrenCats");
						if(threeChild != null && threeChild.size() > 0){
						
							selectedKinds.add(threeChild.getJSONObject(this.its[3]));
							JSONArray fourChild = threeChild.getJSONObject(this.its[3]).getJSONArray("childrenCats");
							if(fourChild != null && fourChild.size() > 0){
							
								selectedKinds.add(fourChild.getJSONObject(this.its[4]));
								JSONArray fiveChild = fourChild.getJSONObject(this.its[4]).getJSONArray("childrenCats");
								if(fiveChild != null && fiveChild.size() > 0 ){
									
									selectedKinds.add(fiveChild.getJSONObject(this.its[5]));
									JSONArray sixChild = fiveChild.getJSONObject(this.its[5]).getJSONArray("childrenCats");
									if(sixChild != null && sixChild.size() > 0 ){
									
										selectedKinds.add(sixChild.getJSONObject(this.its[6]));
										JSONArray sevenChild = sixChild.getJSONObject(this.its[6]).getJSONArray("childrenCats");
										if(sevenChild != null && sevenChild.size() > 0 ){
										
											selectedKinds.add(sevenChild.getJSONObject(this.its[7]));
											JSONArray eigthChild = sevenChild.getJSONObject(this.its[7]).getJSONArray("childrenCats");
											if(eigthChild != null && eigthChild.size() > 0 ){
											
												selectedKinds.add(eigthChild.getJSONObject(this.its[8]));
												JSONArray nineChild = eigthChild.getJSONObject(this.its[8]).getJSONArray("childrenCats");
												if(nineChild != null && nineChild.size() > 0){
													
													selectedKinds.add(nineChild.getJSONObject(this.its[9]));
												
												}
											}
										}
									}
								}
							}
						}
					}
			}
		}
		return selectedKinds;
	}
	
	/**
	 * A null tree leaves both oldData and the rows unchanged. Otherwise oldData keeps the full
	 * tree for later getMenuData calls, and data holds only the chosen chain.
	 */
	@Override
	public void notifyDataSetChanged(int index,JSONArray data) {
		if(data != null){
			oldData = data;
			this.data = makeData(data);
			notifyDataSetChanged();
		}	
	}
	
	

	/**
	 * Maps a row's level to its header. Levels outside 0–9 get an empty title.
	 */
	private String getTitle(int postion){
		String title = "";
		if(postion == 0){
			title = "新增课程一级分类";
		}else if(postion == 1){
			title = "二级分类";
		}else if(postion == 2){
			title = "三级分类";
		}else if(postion == 3){
			title = "四级分类";
		}else if(postion == 4){
			title = "五级分类";
		}else if(postion == 5){
			title = "六级分类";
		}else if(postion == 6){
			title = "七级分类";
		}else if(postion == 7){
			title = "八级分类";
		}else if(postion == 8){
			title = "九级分类";
		}else if(postion == 9){
			title = "十级分类";
		}
		return title;
	}
	
	
	
	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getViewHolder(mContext, convertView, parent, R.layout.view_goodkind_item,position);
		
		TextView titleView = (TextView)holder.getView(R.id.tv_goodkind_title);
		TextView contentView = (TextView)holder.getView(R.id.tv_goodkind_content);
		ImageView arrow = (ImageView)holder.getView(R.id.iv_bind_right_arrow);
		View first_fl = holder.getView(R.id.rl_first_kind);
		
		
		
		
		// 多级联动
		if(position == 0){
			arrow.setVisibility(View.INVISIBLE);
			first_fl.setClickable(false);
		}else{
			arrow.setVisibility(View.VISIBLE);
			first_fl.setOnClickListener(mListener);
			first_fl.setTag(position);
		}
		
		
		
		// 动态设置头title
		titleView.setText(getTitle(position));
		
		//动态设置数据
		JSONObject json = data.getJSONObject(position);
		// Each row shows the "name" of the node chosen at that level.
		contentView.setText(json.getString("name"));
		
		
		return holder.getConverView();
	}
}
