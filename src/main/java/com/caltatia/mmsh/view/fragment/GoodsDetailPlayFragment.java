/*
 * Shows the details of one play service, identified by the serviceId passed in its arguments.
 * initData builds three tab pages from the same layout and wires them to a tab pager with a tab
 * indicator and an underline indicator. It then looks up the text views and requests the details
 * from the server. If the JSON reply arrives while the fragment is still attached, upDateUI fills
 * the auto-scrolling image pager and its dots, the text fields and the three tab pages. MyAdapter
 * backs both pagers from lists of prebuilt views, and the phone number from the reply is used by
 * the click handler to place a call.
 */
package com.caltatia.mmsh.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.Utility;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.AutoScrollViewPager;
import com.caltatia.mmsh.widget.MyViewPager;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩具店玩详情
 * 
 */
public class GoodsDetailPlayFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Tab pager holding the three text pages built in initData.
	 */
	private MyViewPager mPager;
	/**
	 * Adapter of the tab pager, created in setupViews over viewList and refreshed at the end of
	 * upDateUI.
	 */
	private MyAdapter myAdapter;
	private TabPageIndicator mTabPageIndicator;
	private UnderlinePageIndicator mUnderlinePageIndicator;
	private ImageView mIvBack;
	/**
	 * Read from the arguments in onCreate and sent as the request parameter in getDataFromNet.
	 */
	private String serviceId;
	private AutoScrollViewPager poster_pager;
	// 大师亮点
	private TextView tv_goods_name, tv_goods_info, tv_comment_num,
			tv_star_count, tv_age_suitable;
	/**
	 * Containers inside the three tab pages; upDateUI clears each one and adds one TextView per
	 * array entry.
	 */
	private LinearLayout ll_container1, ll_container2, ll_container3;
	/**
	 * Stays null until a reply has arrived, which is why onClick checks it before calling.
	 */
	private String phone;
	// 评论等等
	private TextView tv_user_num, tv_sale_num;
	// 商家信息
	private TextView tv_shop_name, tv_shop_address, tv_open_time, tv_phone;
	// 底部带红点的indicator容器
	private LinearLayout ll_point_container;
	// 选中的红点
	private View selectedPoint;
	// 普通的灰点
	private View secondPoint;
	private int mHeight;

	/**
	 * Indexed by page position in MyAdapter.getPageTitle; its three entries match the three tab
	 * pages.
	 */
	private String[] titles = new String[] { "亮点", "信息", "须知" };

	/**
	 * The three tab pages; MyAdapter keeps this list, so it must be filled before setupViews
	 * creates the adapter.
	 */
	private ArrayList<View> viewList;

	/**
	 * Stores serviceId in the arguments bundle, where onCreate reads it back.
	 */
	public static GoodsDetailPlayFragment newInstance(String serviceId) {
		GoodsDetailPlayFragment fragment = new GoodsDetailPlayFragment();
		Bundle bundle = new Bundle();
		bundle.putString("serviceId", serviceId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on newInstance having set the arguments bundle.
		serviceId = getArguments().getString("serviceId");
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating through this wrapper applies R.style.StyledIndicators to the layout, so the
		// indicator widgets in it take that style.
		Context context = new ContextThemeWrapper(getActivity(),
				R.style.StyledIndicators);
		LayoutInflater cloneInContext = inflater.cloneInContext(context);
		return cloneInContext.inflate(
				R.layout.fragment_goods_detail_play, container, false);
	}

	@Override
	protected void initData(View v, Bundle savedInstanceState) {
		setTitleBar(v, R.string.play_goods_detail);
		viewList = new ArrayList<View>();
		// All three pages inflate the same layout; they differ only in what upDateUI later puts in
		// their ll_container.
		View view1 = View.inflate(getActivity(),
				R.layout.view1_goods_detail_play, null);
		ll_container1 = (LinearLayout) view1.findViewById(R.id.ll_container);
		viewList.add(view1);

		View view2 = View.inflate(getActivity(),
				R.layout.view1_goods_detail_play, null);
		ll_container2 = (LinearLayout) view2.findViewById(R.id.ll_container);
		viewList.add(view2);

		View view3 = View.inflate(getActivity(),
				R.layout.view1_goods_detail_play, null);
		ll_container3 = (LinearLayout) view3.findViewById(R.id.ll_container);
		viewList.add(view3);

		// Must run after the three pages are added, because the tab adapter is built over
		// viewList.
		setupViews(v);
		poster_pager = (AutoScrollViewPager) v.findViewById(R.id.pager_scroll)
				.findViewById(R.id.poster_pager);
		ll_point_container = (LinearLayout) v.findViewById(R.id.ll_point_container);
		// The layout's first dot becomes the highlighted dot, and onPageSelected moves this same
		// view to the selected position.
		selectedPoint = ll_point_container.getChildAt(0);
		tv_goods_name = (TextView) v.findViewById(R.id.goods_name);
		tv_goods_info = (TextView) v.findViewById(R.id.goods_info);
		tv_comment_num = (TextView) v.findViewById(R.id.comment_num);
		tv_star_count = (TextView) v.findViewById(R.id.star_count);
		tv_age_suitable = (TextView) v.findViewById(R.id.age_suitable);
		tv_user_num = (TextView) v.findViewById(R.id.user_num);
		tv_sale_num = (TextView) v.findViewById(R.id.sale_num);
		tv_shop_name = (TextView) v.findViewById(R.id.shop_name);
		tv_shop_address = (TextView) v.findViewById(R.id.shop_address);
		tv_open_time = (TextView) v.findViewById(R.id.open_time);
		tv_phone = (TextView) v.findViewById(R.id.phone);
		// Handled in onClick under R.id.phone.
		tv_phone.setOnClickListener(this);

		// 联网获取数据
		getDataFromNet();
	}

	private void getDataFromNet() {
		// Both callbacks dismiss this dialog, whether the request succeeds or fails.
		showProgressDialog(getActivity());
		String url = "https://service-host.example/api/mmdzg/service/playInfo";
		RequestParams params = new RequestParams();
		params.put("serviceId", serviceId);
		PublicService.getInstance().doMSMRequest(getActivity(), params, url,
				new JsonObjectListener() {

					@Override
					public void onObjError() {
						dismissProgressDialog();
					}

					@Override
					public void onJsonObject(JSONObject jsonObject) {
						if (getActivity() != null) { // 已离开页面时不再更新界面
							upDateUI(jsonObject);
						}
						// Dismissed even when the UI update was skipped, so the dialog does not
						// outlive the request.
						dismissProgressDialog();
					}
				});

	}

	/**
	 * Reads every field first, then builds the poster pages and dots, sets the text views, refills
	 * the three tab containers and refreshes the tab adapter.
	 */
	private void upDateUI(JSONObject jsonObject) {
		String objectId = jsonObject.getString("objectId");
		JSONArray jsonArray = jsonObject.getJSONArray("pics");
		String name = jsonObject.getString("name");
		String info = jsonObject.getString("info");
		String commentCount = jsonObject.getString("commentCount");
		String starCount = jsonObject.getString("starCount");
		String ageStart = jsonObject.getString("ageStart");
		String ageEnd = jsonObject.getString("ageEnd");
		// information, features and content are parsed from their string form with
		// JSON.parseArray.
		JSONArray informationArray = JSON.parseArray(jsonObject
				.getString("information"));
		String userCount = jsonObject.getString("userCount");
		String saleCount = jsonObject.getString("saleCount");
		JSONArray featuresArray = JSON.parseArray(jsonObject
				.getString("features"));
		JSONArray contentArray = JSON.parseArray(jsonObject
				.getString("content"));
		String bcId = jsonObject.getString("bcId");
		String bcType = jsonObject.getString("bcType");
		String bName = jsonObject.getString("bName");
		String address = jsonObject.getString("address");
		phone = jsonObject.getString("phone");
		String openTime = jsonObject.getString("openTime");
		JSONObject locationJob = jsonObject.getJSONObject("location");
		String lng = locationJob.getString("lng");
		String lat = locationJob.getString("lat");
		// 创建适配器
		final ArrayList<View> viewList = new ArrayList<View>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String imgStr = jsonArray.getString(i);
			ImageView imageView = new ImageView(getActivity());
			ImageLoaderUtil.setLoadImage(imageView, imgStr, imgStr);
			viewList.add(imageView);
		}
		final MyAdapter myAdapter = new MyAdapter(viewList);
		poster_pager.setAdapter(myAdapter);
		poster_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Rebuilds the dots on each selection; with four images and position 2 it adds
				// gray, gray, selectedPoint, gray. removeAllViews detaches selectedPoint first, so
				// it can be added again.
				ll_point_container.removeAllViews();
				for (int i = 0; i < myAdapter.getCount(); i++) {
					if (i == position) {
						ll_point_container.addView(selectedPoint);
					} else {
						View secondPoint = View.inflate(getActivity(),
								R.layout.view_point_gray, null);
						ll_point_container.addView(secondPoint);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// onDestroy stops this auto-scroll.
		poster_pager.startAutoScroll(1500);

		// 大师亮点
		tv_goods_name.setText(name);
		tv_goods_info.setText(info);
		tv_comment_num.setText(commentCount);
		tv_star_count.setText(starCount);
		// For example, ageStart "3" and ageEnd "6" give "3~6岁".
		tv_age_suitable.setText(ageStart + "~" + ageEnd + "岁");
		// 信息
		ll_container2.removeAllViews();
		// Each entry's "val" becomes its own TextView. Clearing the container first keeps a
		// repeated reply from appending duplicates.
		for (int i = 0; i < informationArray.size(); i++) {
			JSONObject jsonObj = informationArray.getJSONObject(i);
			TextView textView = new TextView(getActivity());
			textView.setText(jsonObj.getString("val"));
			ll_container2.addView(textView);
		}
		// 须知
		ll_container3.removeAllViews();
		for (int i = 0; i < contentArray.size(); i++) {
			JSONObject jsonObj = contentArray.getJSONObject(i);
			TextView textView = new TextView(getActivity());
			textView.setText(jsonObj.getString("val"));
			ll_container3.addView(textView);
		}
		// 亮点
		ll_container1.removeAllViews();
		for (int i = 0; i < featuresArray.size(); i++) {
			JSONObject jsonObj = featuresArray.getJSONObject(i);
			TextView textView = new TextView(getActivity());
			textView.setText(jsonObj.getString("val"));
			ll_container1.addView(textView);
		}
		// 评论
		tv_user_num.setText(userCount);
		// For example, saleCount "120" gives "已售120份".
		tv_sale_num.setText("已售" + saleCount + "份");
		// 商家信息
		tv_shop_name.setText(bName);
		tv_shop_address.setText(address);
		tv_open_time.setText("营业时间:" + openTime);

		// 数据适配器刷新
		this.myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the phone text register this fragment as their click listener.
		switch (v.getId()) {
		case R.id.actionbar_back:
			popBackStack();
			break;
		case R.id.phone:
			if (phone != null) {
				Utility.makeCall(mContext, phone);
			}
			break;
		}
	}

	// 轮播图
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the scrolling that upDateUI started; poster_pager is assigned in initData.
		poster_pager.stopAutoScroll();
	}

	private void setupViews(View v) {

		mIvBack = (ImageView) v.findViewById(R.id.actionbar_back);
		mIvBack.setOnClickListener(this);

		myAdapter = new MyAdapter(viewList);
		mPager = (MyViewPager) v.findViewById(R.id.pager);
		mPager.setAdapter(myAdapter);

		mTabPageIndicator = (TabPageIndicator) v.findViewById(R.id.indicator);
		mTabPageIndicator.setViewPager(mPager);

		mUnderlinePageIndicator = (UnderlinePageIndicator) v
				.findViewById(R.id.underline);
		mUnderlinePageIndicator.setViewPager(mPager);
		// With fading off, the underline stays visible instead of fading out after a page change.
		mUnderlinePageIndicator.setFades(false);
		mUnderlinePageIndicator.setSelectedColor(Color.parseColor("#507FF3"));
		// Page events the tab indicator receives are forwarded to the underline indicator, so both
		// follow mPager.
		mTabPageIndicator.setOnPageChangeListener(mUnderlinePageIndicator);

		mUnderlinePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Serves prebuilt views from a list, and each page's key object is the View itself.
	 */
	public class MyAdapter extends PagerAdapter {

		private List<View> list;

		public MyAdapter(List<View> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged remove and re-add every page
			// instead of keeping the current ones.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the view itself as the
			// key.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = list.get(position);
			// A view can have only one parent, so destroyItem must remove it before the same list
			// view is added again.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// titles has three entries, so a position of 3 or more throws
			// ArrayIndexOutOfBoundsException.
			return titles[position];
		}

	}

}
