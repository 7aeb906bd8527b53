/*
 * Shows the logged-in merchant's shop page: a header with icon, name, score, comment count,
 * opening time, address and phone numbers, above a pull-to-refresh list of the shop's goods.
 * initData binds the header views, then fires two independent requests, one for the shop header
 * data and one for the first page of goods. Both requests read the shop id from the user object's
 * "bcId" into the shared bId field. An empty id shows a toast and sends nothing. The header
 * request stores its fields and then redraws the header; the goods request hands each returned
 * page to the adapter.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.ShopPlayAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.OpentimeUtils;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ShopPlayFragment extends BaseFragment {

	private ImageView iv_shop_detail_head;
	private TextView tv_name;
	private TextView tv_shop_score;
	private TextView tv_shop_comment;
	private TextView tvAddress;
	private TextView phone;
	private TextView open_time;
	
	/**
	 * Inflated in initView but only searched for child views in initData, so initView must run
	 * first.
	 */
	View mHeadView;
	
	private PullToRefreshListView mListView;
	private ShopPlayAdapter mAdapter;
	
	/**
	 * Page size for the goods request.
	 */
	private int size=20;

	/**
	 * 商铺ID
	 */
	private String bId;
	
	private String bIconUrl;
	private String bName;
	private Double starCount;
	private Double qaCount;
	private String openTime;
	private String address;
	/**
	 * longitude and latitude are stored from the response, but no shown code reads them.
	 */
	private Double longitude;
	private Double latitude;
	private  List<String> phones = null;
	
	
	
	

	public static ShopPlayFragment newInstance() {
		return new ShopPlayFragment();
	}
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mHeadView = inflater.inflate(R.layout.view_shop_play_head, null);
		return inflater.inflate(R.layout.fragment_balance_order_list, null); // 复用订单列表的布局
	}
	
	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		setTitleBar(view, R.string.shop_detail);
		
		iv_shop_detail_head=(ImageView) mHeadView.findViewById(R.id.iv_shop_detail_head);
		tv_name=(TextView) mHeadView.findViewById(R.id.tv_name);
		tv_shop_score=(TextView) mHeadView.findViewById(R.id.tv_shop_score);
		tv_shop_comment=(TextView) mHeadView.findViewById(R.id.tv_shop_comment);
		open_time=(TextView) mHeadView.findViewById(R.id.open_time);
		tvAddress=(TextView) mHeadView.findViewById(R.id.address);
		phone=(TextView) mHeadView.findViewById(R.id.phone);
		
		getBussinessShopInfoFromNet();
		
		
		mListView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview_balance_list);
		mAdapter = new ShopPlayAdapter(getActivity());

		
		// The header is added before setAdapter, which older ListView versions require for headers
		// to appear.
		mListView.getRefreshableView().addHeaderView(mHeadView);
		mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
        	@Override
        	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        		// Pull-down runs the same paged request, so it asks for the rows after those
        		// already loaded rather than reloading from zero.
        		getGoodsInfoFromNet();
        	}
        	@Override
        	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        		
        	}
        });
        getGoodsInfoFromNet();
		
	}
	
	
	
	/**
	 * 试玩商家 的商品列表
	 */
	private void getGoodsInfoFromNet(){
		// Re-reads bId from the user object on every call, so a changed login is picked up on the
		// next refresh.
		boolean islegal = getUploadGoodsAttrsAndCheck();
		if (!islegal) {
			ToastUtil.showNormalShortToast("查询商品信息  参数错误！");
		}else{
			RequestParams keyMap = new RequestParams();
			keyMap.put("bId", bId);
			// The current adapter count is the skip offset, and it is also passed below as the
			// action id. For example, with 20 rows loaded, the request asks for skip 20, size 20.
			keyMap.put("skip", String.valueOf(mAdapter.getCount()));
			keyMap.put("size", String.valueOf(size));
			PublicService.getInstance().doArrayRequest(getActivity(), mAdapter.getCount() , keyMap, "https://bservice.example/api/mmdzg/business/businessIndexServiceList", new JsonArrayListener(){

				@Override
				public void onJsonArray(int actionId, JSONArray array) {
					// The refresh indicator is stopped on both success and error, so the list
					// never stays stuck in the refreshing state.
					mListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged(mAdapter.getCount(), array);
				}

				@Override
				public void onError() {
					mListView.onRefreshComplete();
				}
			});
		}
	}
	
	/**
	 * 获取并验证数据
	 * 
	 * @return false为参数校验不通过
	 */
	private boolean getUploadGoodsAttrsAndCheck() {
		//获取登录用户数据
		bId = UserManager.getUserObj().getString("bcId");		
		return !TextUtils.isEmpty(bId);
	}
	
	
	
	
	
	/**
	 * 获取 商家首页信息
	 * 
	 */
	public void getBussinessShopInfoFromNet() {
		boolean islegal = getUploadShopAttrsAndCheck();
		if (!islegal) {
			ToastUtil.showNormalShortToast("查询商家主页信息  参数错误！");
		} else {
			RequestParams keyMap = new RequestParams();
			keyMap.put("bId", bId);

			PublicService.getInstance().doMSMRequest(getActivity(), keyMap,
					"https://bservice.example/api/mmdzg/business/indexInfo",
					new JsonObjectListener() {

						@Override
						public void onObjError() {
						}

						@Override
						public void onJsonObject(com.alibaba.fastjson.JSONObject obj) {

							bName = obj.getString("bName");
							bIconUrl = obj.getString("bIconUrl");
							starCount = obj.getDouble("starCount");
							qaCount = obj.getDouble("qaCount");
							openTime = obj.getString("openTime");
							address = obj.getString("address");
							longitude = obj.getDouble("longitude");
							latitude = obj.getDouble("latitude");
							// phones is taken as a raw list from the response; refrushBussnessUI
							// walks it with size() and get().
							phones = (List<String>) obj.get("phones");
							
							refrushBussnessUI();
						}
					});
		}
	}
	
	/**
	 * 根据数据刷新Ui
	 */
	protected void refrushBussnessUI() {
		
		ImageLoaderUtil.setLoadAvatarImage(iv_shop_detail_head, bIconUrl, bIconUrl);
		tv_name.setText(bName);
		// String concatenation prints the Double as written by Java, so a score of 4 shows as
		// "4.0".
		tv_shop_score.setText(""+starCount);
		tv_shop_comment.setText(""+qaCount);
		open_time.setText(OpentimeUtils.parseOpenTime(openTime));
		tvAddress.setText(address);
		// Joins the phone numbers with "、", leaving none after the last one. For example,
		// ["a","b","c"] gives "a、b、c".
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < phones.size(); i++) {
			if(i == (phones.size() - 1)){
				stringBuffer.append(phones.get(i));
			}else{
				stringBuffer.append(phones.get(i) + "、");
			}
		}
		phone.setText(stringBuffer.toString());
		
	}

	/**
	 * 获取并验证数据
	 * 
	 * @return false为参数校验不通过
	 */
	private boolean getUploadShopAttrsAndCheck() {
		//获取登录用户数据
		bId = UserManager.getUserObj().getString("bcId");
		return !TextUtils.isEmpty(bId);
	}
	
}
