/*
 * Shows the detail page of one education service SKU, filled either from a server response or from
 * preview data the caller passes in. The factory methods put the ids into the arguments, and
 * onCreate reads them back. initView inflates the page with its scroll view hidden. initData then
 * wires the views and takes one of two paths: previewUI if getPreviewInfo was called first,
 * otherwise getDataFromNet followed by upDateUI; either path reveals the scroll view. The pager
 * adapter reads the shared pics array, and the tab group redraws the promise or notice text that
 * both fill paths store.
 */
package com.caltatia.mmsh.view.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.ViewHolder;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.AutoFixImageView;
import com.caltatia.mmsh.widget.AutoScrollViewPager;
import com.caltatia.mmsh.widget.MyListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for an education goods detail page; it also handles clicks on the back arrow in the
 * action bar.
 */
public class GoodsDetailEduFragment extends BaseFragment implements OnClickListener{
	private View rootView;
	private CirclePageIndicator pageIndicator;
	private MyListView listview1,listview2;
	private AutoScrollViewPager auto_viewPager;
	private ImageView mIvBack;
	private RadioGroup radio_group;
	private List<Bitmap> mPicList = new ArrayList<Bitmap>();
	private JSONObject storeInfo;
	private JSONObject teacherMoreInfo;
	private int mHeight = 0;
	private LinearLayout ll_container;
	private MyAutoVPAdapter mPagerAdapter;
	private TextView tv_good_title;
	private TextView tv_good_price;
	private TextView tv_age_suitable;
	private TextView tv_class_mode;
	private TextView class_plans;
	private TextView tv_class_type;
	private TextView tv_class_time;
	private TextView tv_class_place;
	private TextView tv_teacher_name;
	private TextView tv_sale_count;
	private TextView tv_star_count;
	private TextView tv_common_count;
	/**
	 * Stays null when the fragment is built with the single-argument newInstance.
	 */
	private String serviceId;
	private String serviceSKUId;
	/**
	 * Starts empty, so the promise tab shows blank text until a fill path sets it.
	 */
	private String servicePromise="";
	private String notice;
	private TextView tv_goods_desc;
	private LinearLayout ll_service_score,teacher_info,ll_class_place;
	private HashMap<String,String> map;
	private ArrayList<String> picUrls;
	private JSONArray categoryPath;
	/**
	 * Set by getPreviewInfo before the view exists, read once in initData, and cleared again at
	 * the end of previewUI.
	 */
	private boolean isPreview;
	private LinearLayout ll_bottom_btn;
	/**
	 * Read by the pager adapter for its page count and URLs. It starts as an empty array so
	 * getCount returns 0 before any data arrives.
	 */
	private JSONArray pics=new JSONArray();
	/**
	 * When true, initData makes the bottom button bar invisible.
	 */
	private boolean hindBottomBtns=false;
	/**
	 * Stores both ids in the arguments Bundle, which onCreate reads back when the fragment is
	 * created or restored.
	 */
	public static GoodsDetailEduFragment newInstance(String serviceId,String serviceSKUId){
		GoodsDetailEduFragment fragment=new GoodsDetailEduFragment();
		Bundle args=new Bundle();
		args.putString("serviceId", serviceId);
		args.putString("serviceSKUId", serviceSKUId);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Stores only the SKU id. The SKU id is the only id the network load sends.
	 */
	public static GoodsDetailEduFragment newInstance(String serviceSKUId){
		GoodsDetailEduFragment fragment=new GoodsDetailEduFragment();
		Bundle args=new Bundle();
		args.putString("serviceSKUId", serviceSKUId);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is dereferenced without a check, so the fragment must be created through
		// one of the newInstance methods.
		Bundle args=getArguments();
		serviceId=args.getString("serviceId");
		serviceSKUId=args.getString("serviceSKUId");
	}
	/**
	 * 获取老师预览信息 
	 */
	
	public void getPreviewInfo(HashMap<String,String> map,ArrayList<String> picUrls, JSONArray categoryPath,boolean hindBottomBtns) {
		// The button flag is stored before the null check, so the bar is hidden even when the
		// preview data is rejected.
		this.hindBottomBtns=hindBottomBtns;
		// If any argument is null, isPreview stays false and initData loads the page from the
		// network instead.
		if (null == map || picUrls==null || categoryPath==null){
			return;
		}
		this.map=map;
		this.picUrls = picUrls;
		this.categoryPath = categoryPath;
		isPreview = true;
	}
	
	
	
	/**
	 * Same as the four-argument form, but it leaves hindBottomBtns at its current value, which is
	 * false by default.
	 */
	public void getPreviewInfo(HashMap<String,String> map,ArrayList<String> picUrls, JSONArray categoryPath) {
		if (null == map || picUrls==null || categoryPath==null){
			return;
		}
		this.map=map;
		this.picUrls = picUrls;
		this.categoryPath = categoryPath;
		isPreview = true;
	}
	
	


	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating through a themed context lets the CirclePageIndicator in this layout pick up
		// attributes from the StyledIndicators style.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);
	    // clone the inflator using the ContextThemeWrapper
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		rootView=localInflater.inflate(R.layout.fragment_goods_detail_edu, container,false);
		// The content stays hidden until real data is bound. It is shown in the preview branch of
		// initData or on a successful network load.
		rootView.findViewById(R.id.scrollview).setVisibility(View.INVISIBLE);
		return rootView;
	}	
	
	
	@Override
	protected void initData(View v, Bundle savedInstanceState) {
		setTitleBar(v, R.string.edu_goods_detail);
		setupViews(v);
		mPicList.add(null);
		mPicList.add(null);
		mPicList.add(null);
		auto_viewPager = (AutoScrollViewPager)v.findViewById(R.id.poster_pager);
		mPagerAdapter = new MyAutoVPAdapter();
		// The adapter must be set on the pager before setViewPager, because the indicator reads it
		// when it binds.
		auto_viewPager.setAdapter(mPagerAdapter);
		pageIndicator=(CirclePageIndicator) v.findViewById(R.id.bannerIndicator);
		pageIndicator.setViewPager(auto_viewPager);
		listview1=(MyListView) v.findViewById(R.id.listview1);
		listview2=(MyListView) v.findViewById(R.id.listview2);
		
		// Both lists start with empty arrays so that getCount works before any data arrives.
		listview1.setAdapter(new Listview1Adapter(new JSONArray()));
		listview2.setAdapter(new Listview2Adapter(new JSONArray()));
		
		tv_good_title = (TextView) v.findViewById(R.id.good_title);
		tv_goods_desc = (TextView) v.findViewById(R.id.goods_desc);
		tv_good_price = (TextView) v.findViewById(R.id.good_price);
		tv_age_suitable = (TextView) v.findViewById(R.id.age_suitable);
		tv_class_mode = (TextView) v.findViewById(R.id.class_mode);
		class_plans = (TextView) v.findViewById(R.id.class_plans);
		tv_class_type = (TextView) v.findViewById(R.id.class_type);
		tv_class_time = (TextView) v.findViewById(R.id.class_time);
		tv_class_place = (TextView) v.findViewById(R.id.class_place);
		tv_teacher_name = (TextView) v.findViewById(R.id.teacher_name);
		tv_sale_count = (TextView) v.findViewById(R.id.sale_count);
		tv_star_count = (TextView) v.findViewById(R.id.star_count);
		tv_common_count = (TextView) v.findViewById(R.id.common_count);
		ll_service_score=(LinearLayout) v.findViewById(R.id.ll_service_score);
		teacher_info = (LinearLayout) v.findViewById(R.id.teacher_info);
		ll_bottom_btn = (LinearLayout) v.findViewById(R.id.ll_bottom_btn);
		ll_class_place=(LinearLayout) v.findViewById(R.id.ll_class_place);
		// INVISIBLE, unlike GONE, keeps the bar's space in the layout.
		if(hindBottomBtns){
			ll_bottom_btn.setVisibility(View.INVISIBLE);
		}else{
			ll_bottom_btn.setVisibility(View.VISIBLE);
		}
		ll_service_score.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addToBackStack(CustomerServiceFragment.newInstance(false, serviceSKUId));	
			}
		});
		
		teacher_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		         getShopInfo();
			}
		});
		
		// The preview path binds the data synchronously and reveals the content at once. The
		// network path reveals it from its callback.
		if(isPreview){
			previewUI(map,picUrls,categoryPath);
			rootView.findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
		}else{
			getDataFromNet();
		}		
	}

	
    /**
     * First of two chained requests. The progress dialog opened here is closed by the second
     * request's success or by an error in either request. The bcId comes from the logged-in user
     * object.
     */
    protected void getShopInfo() {
       showProgressDialog(getActivity());
       RequestParams params=new RequestParams();
       params.put("bcId",UserManager.getUserObj().getString("bcId"));
   	   PublicService.getInstance().doMSMRequest(getActivity(), params,"https://api.service.example/api/mmdzg/client/store/getPreviewInfo", new JsonObjectListener(){
   		   @Override
   		public void onObjError() {
   			 dismissProgressDialog();
   		}
   		   @Override
   		public void onJsonObject(JSONObject object) {
   		// Kept in a field so the second callback can pass the store and teacher data together.
   		GoodsDetailEduFragment.this.storeInfo=object;
   		getMoreTeacherInfo();
   		}   	
   	   });
    }
    
    /**
     * Sends the same bcId value, this time under the key cId. On success it pushes the shop
     * preview fragment with both results, which relies on storeInfo already being set by
     * getShopInfo.
     */
    public void getMoreTeacherInfo(){
 
           RequestParams params=new RequestParams();
           params.put("cId",UserManager.getUserObj().getString("bcId"));
       	   PublicService.getInstance().doMSMRequest(getActivity(), params,"https://api.service.example/api/mmdzg/client/teacherMoreInfo",  new JsonObjectListener() {
       		   @Override
       		public void onObjError() {
       			 dismissProgressDialog();
       		}
   			@Override
   			public void onJsonObject(JSONObject object) {
   				GoodsDetailEduFragment.this.teacherMoreInfo=object;
   				addToBackStack(PrevieweShopManagerFragment.newInstance(storeInfo,teacherMoreInfo));
   				dismissProgressDialog();
   			}
   		});
    
    	
    	
    }
    
	/**
	 * Loads the service by serviceSKUId. On error only the dialog is closed, so the content stays
	 * invisible.
	 */
	private void getDataFromNet() {
		showProgressDialog(getActivity());
		RequestParams params = new RequestParams();
		params.put("serviceSKUId", serviceSKUId);
		PublicService.getInstance().doMSMRequest(getActivity(), params,"https://api.service.example/api/mmdzg/service/eduInfo", new JsonObjectListener() {
					@Override
					public void onObjError() {
						dismissProgressDialog();
					}

					@Override
					public void onJsonObject(JSONObject object) {
						upDateUI(object);
						dismissProgressDialog();
						rootView.findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Maps the server JSON onto the views. Missing numeric fields come back as 0 through
	 * getIntValue and getDoubleValue.
	 */
	protected void upDateUI(JSONObject object) {
		String serviceTitle = object.getString("serviceTitle");
		double price = object.getDoubleValue("price");
		int yearRangeL = object.getIntValue("yearRangeL");
		int yearRangeH = object.getIntValue("yearRangeH");
		int techingMode = object.getIntValue("techingMode");
		String classType= object.getString("classType");
		String classTime= object.getString("classTime");
		String plan= object.getString("classCapacity");
		String classPlace=object.getString("classPlace");
		// The pictures arrive as a JSON string. If parsing yields null, an empty array is used so
		// the size checks and the adapter count keep working.
		String picJson=object.getString("pics");
		pics = JSON.parseArray(picJson);
		if (pics == null) {
			pics = new JSONArray();
		}
		String teacherId=object.getString("clientId");
		String clientName=object.getString("clientName");
		String clientYear=object.getString("clientYear");
		// The counts are read as doubles and truncated, so 12.0 becomes 12 and 4.6 becomes 4.
		int saleCount=(int)object.getDoubleValue("saleCount");
		int commentCount=(int)object.getDoubleValue("commentCount");
		int starCount=(int)object.getDoubleValue("starCount");
		notice=object.getString("notice");
		String classIntroduce=object.getString("serviceDesc");
		String isProtect = object.getString("servicePromise");
		// Any non-empty promise value selects the fixed refund text; a missing or empty value
		// gives no text.
		if(isProtect == null || isProtect.equals("")){
			servicePromise="";
		}else {			
			servicePromise="1、正式开课之前，无条件全额退款 ";
		}
		
		String categoryTree=object.getString("categoryTree");
		// The category tree is also JSON text. A null parse result falls back to an empty list of
		// rows.
		JSONArray array=JSON.parseArray(categoryTree);
		if (array == null) {
			array = new JSONArray();
		}
		 ((Listview1Adapter) listview1.getAdapter()).setData(array);
		 ((Listview1Adapter) listview1.getAdapter()).notifyDataSetChanged();
		tv_good_title.setText(serviceTitle);
		tv_goods_desc.setText(classIntroduce);
		tv_good_price.setText(String.valueOf(price));
		// For example, yearRangeL 3 and yearRangeH 6 display as "3~6岁".
		tv_age_suitable.setText(yearRangeL + "~" + yearRangeH+"岁");
		// Only the codes 1, 2 and 3 have labels. Any other code leaves the TextView text
		// unchanged.
		if(1 == techingMode){
			tv_class_mode.setText("老师上门");
		}else if(2 == techingMode){
			tv_class_mode.setText("学生上门");
		}else if(3 == techingMode){
			tv_class_mode.setText("自主协商");
		}
		tv_class_type.setText(classType);
		class_plans.setText(plan+"人班");
		tv_class_time.setText(classTime);
		// With no place given, the whole place row is hidden rather than left blank.
		if (classPlace == null || classPlace.equals("")) {
			ll_class_place.setVisibility(View.GONE);
		}else {			
			tv_class_place.setText(classPlace);
		}
		tv_teacher_name.setText(clientName+ "  "+clientYear+"教龄");
		tv_sale_count.setText(String.valueOf(saleCount));
	    tv_star_count.setText(String.valueOf(starCount));
	    tv_common_count.setText(String.valueOf(commentCount));
	    // With exactly one picture the dots are hidden and paging stops. Zero pictures or two or
	    // more start auto-scroll.
	    if (pics.size()==1) {
	    	pageIndicator.setVisibility(View.GONE);
	    	auto_viewPager.stopAutoScroll();
		}else {			
			pageIndicator.setVisibility(View.VISIBLE);
			auto_viewPager.startAutoScroll();
		}
	    mPagerAdapter.updateList(pics);
	    // Redraws the promise tab because servicePromise was just recomputed.
	    refushLLContain(1);
	}
	
	/**
	 * Does the same binding as upDateUI, but from string values in the preview map. Because the
	 * values are already strings, the mode and counts are used as given.
	 */
	protected void previewUI(HashMap<String,String> map,ArrayList<String> mList,JSONArray categoryPath) {
		
		String serviceTitle = map.get("name");
		String serviceDesc= map.get("info");
		String price = map.get("price");
		String yearRangeL = map.get("startAge");
		String yearRangeH = map.get("endAge");
		String techingMode = map.get("type");
		String classType= map.get("hour");
		String classTime= map.get("time");
		String classPlace=map.get("address");
		String plans=map.get("plans");
		String teacherId=map.get("teacherId");
		String clientName=map.get("teacherName");
		String clientYear=map.get("ofSchoolAge");
		String saleCount=map.get("saleCount");
		String commentCount =map.get("commentCount");
		String starCount=map.get("starCount");
		notice=map.get("notice");
		String isProtect = map.get("protect");
		// Any non-empty protect value selects the fixed refund text.
		if (isProtect.equals("")) {
			servicePromise="";
		}else {
			servicePromise="1、正式开课之前，无条件全额退款 ";
		}
		
		if (classPlace == null || classPlace.equals("")) {
			ll_class_place.setVisibility(View.GONE);
		}else {			
			tv_class_place.setText(classPlace);
		}
		    ((Listview1Adapter) listview1.getAdapter()).setData(categoryPath);
		    ((Listview1Adapter) listview1.getAdapter()).notifyDataSetChanged();
			tv_good_title.setText(serviceTitle);
			tv_goods_desc.setText(serviceDesc);
			tv_good_price.setText(String.valueOf(price));
			tv_age_suitable.setText(yearRangeL + "~" + yearRangeH+"岁");
			// The mode arrives as text here, so it is compared with "1", "2" and "3" rather than
			// with ints.
			if("1".equals(techingMode)){
				tv_class_mode.setText("老师上门");
			}else if("2".equals(techingMode)){
				tv_class_mode.setText("学生上门");
			}else if("3".equals(techingMode)){
				tv_class_mode.setText("自主协商");
			}
			class_plans.setText(plans+"人班");
			tv_class_type.setText(classType);
			tv_class_time.setText(classTime);
			tv_class_place.setText(classPlace);
			
			// This local array shadows the field. Blank URLs are dropped, so ["a","","b"] gives
			// two pages. updateList then assigns the result to the field.
			JSONArray pics=new JSONArray();
			for(int i=0;i<mList.size();i++){
				if("".equals(mList.get(i)))continue;
				pics.add(mList.get(i));
			}
			
			if (pics.size()==1) {
		    	pageIndicator.setVisibility(View.GONE);
		    	auto_viewPager.stopAutoScroll();
			}else {			
				pageIndicator.setVisibility(View.VISIBLE);
				auto_viewPager.startAutoScroll();
			}			
			
			mPagerAdapter.updateList(pics);
			
			tv_teacher_name.setText(clientName + " "+clientYear+"年教龄");
			tv_sale_count.setText(String.valueOf(saleCount));
		    tv_star_count.setText(String.valueOf(starCount));
		    tv_common_count.setText(String.valueOf(commentCount));
		    
			refushLLContain(1);
			// Clearing the flag means that if initData runs again after the view is recreated, the
			// page loads from the network.
			isPreview=false;
		
	}
	
	

	/**
	 * Wires the back arrow and the two tabs, then fills the container with the promise text, which
	 * is still empty at this point.
	 */
	private void setupViews(View v){
		mIvBack = (ImageView) v.findViewById(R.id.actionbar_back);
		mIvBack.setOnClickListener(this);
		ll_container = (LinearLayout) v.findViewById(R.id.ll_container);
		radio_group = (RadioGroup) v.findViewById(R.id.radio_group);
		radio_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				// Only children 0 and 2 are restyled. The checked tab gets the tab drawable, the
				// other a white background, and the container switches to the matching text.
				if(id == R.id.radio_btn1){
					radio_group.getChildAt(0).setBackgroundResource(R.drawable.background_tab);
					radio_group.getChildAt(2).setBackgroundColor(0xffffffff);
					refushLLContain(1);
				}else if(id == R.id.radio_btn2){
					radio_group.getChildAt(0).setBackgroundColor(0xffffffff);
					radio_group.getChildAt(2).setBackgroundResource(R.drawable.background_tab);
					refushLLContain(2);
				}
			}
		});
		refushLLContain(1);
	}
	
	/**
	 * Status 1 shows servicePromise and status 2 shows notice. Any other value leaves the
	 * container as it is. Each call clears the container first, so it holds at most one TextView.
	 */
	protected void refushLLContain(int status) {
		if(status == 1){
			ll_container.removeAllViews();
			TextView tv = new TextView(getActivity());
			tv.setText(servicePromise);
			ll_container.addView(tv);
		}else if(status == 2){
			ll_container.removeAllViews();
			TextView tv = new TextView(getActivity());
			tv.setText(notice);
			ll_container.addView(tv);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the action bar back arrow is handled; it pops this fragment off the back stack.
		switch(v.getId()){
		case R.id.actionbar_back:
			popBackStack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the banner pages. The count comes from the outer pics field, and each page is
	 * inflated fresh and loads its image by URL.
	 */
	private class MyAutoVPAdapter extends PagerAdapter {
		private int mChildCount = 0;
		
		public void updateList(JSONArray array){
			pics=array;
			notifyDataSetChanged();	
			
		}
		 @Override
		    public int getItemPosition(Object object) {
		        if (mChildCount > 0) {
		            mChildCount --;
		            return POSITION_NONE;
		        }
		        return super.getItemPosition(object);
		    }

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View childView = LayoutInflater.from(getActivity()).inflate(R.layout.view_select_photo_view, null);
			AutoFixImageView iv = (AutoFixImageView) childView
					.findViewById(R.id.iv_upload_image);
			// picUrls is consulted only when pics is null. A position past the list's end leaves
			// the page without an image.
			if(pics!=null){
				if (pics.size() > position) {
					ImageLoaderUtil.setLoadImage(iv,pics.getString(position),pics.getString(position));
				}
			} else if(picUrls!=null){
				if(picUrls.size()>position){
				ImageLoaderUtil.setLoadImage(iv,picUrls.get(position),picUrls.get(position));
				}
			}
			container.addView(childView);
			return childView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Takes off the same view that instantiateItem added, since isViewFromObject treats
			// the page view itself as the key.
			container.removeView((View) object);
		}
	}
	
	/**
	 * Shows one row per category level: a level label on the left, chosen by row position, and the
	 * category name on the right.
	 */
	public class Listview1Adapter extends BaseAdapter{
		private JSONArray array;
		public Listview1Adapter(JSONArray array) {
			this.array=array;
		}
		
		
		public void setData(JSONArray array ){
			this.array=array;
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder.getViewHolder is given the recycled convertView, the parent and the row
			// layout, and getConverView returns the row view it holds.
			ViewHolder viewHolder = ViewHolder.getViewHolder(mContext,convertView, parent, R.layout.view1_goods_edu_detail_item, position);
			TextView tv_left = viewHolder.getView(R.id.tv_left);
			TextView tv_right = viewHolder.getView(R.id.tv_right);
			JSONObject obj = array.getJSONObject(position);
		    int level=obj.getIntValue("level");
			String name=obj.getString("name");
			// Positions 0 to 9 map to the first to tenth level labels. Rows past position 9 get no
			// new left label.
			switch(position){
			case 0:
				tv_left.setText("一级分类");break;
			case 1:
				tv_left.setText("二级分类");break;
				
			case 2:
				tv_left.setText("三级分类");break;
				
			case 3:
				tv_left.setText("四级分类");break;
				
			case 4:
				tv_left.setText("五级分类");break;
				
			case 5:
				tv_left.setText("六级分类");break;
				
			case 6:
				tv_left.setText("七级分类");break;
				
			case 7:
				tv_left.setText("八级分类");break;
				
			case 8:
				tv_left.setText("九级分类");break;
			
			case 9:
				tv_left.setText("十级分类");break;
				
				}
			tv_right.setText(name);
			return viewHolder.getConverView();
		}
		
		
	}
	
	/**
	 * Inflates its row layout without binding any data. initData gives it an empty array, so it
	 * shows no rows unless setData is called.
	 */
	public class Listview2Adapter extends BaseAdapter{
		private JSONArray array;
		public Listview2Adapter(JSONArray array) {
			this.array=array;
		}
		
		
		public void setData(JSONArray array ){
			this.array=array;
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = ViewHolder.getViewHolder(mContext,convertView, parent, R.layout.view_goods_edu_detail_item, position);
			return viewHolder.getConverView();
		}
		
		
	}
}
