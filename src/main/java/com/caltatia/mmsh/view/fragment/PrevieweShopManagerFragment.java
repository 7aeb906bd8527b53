/*
 * Shows a teacher profile page with three tabs: introduction entries, a service list and class
 * pictures. Profile values come from one of two sources. One is a map handed in through
 * getDataFromPrePager before the view is built; the other is the static teacher and introduce
 * objects stored by newInstance(teacher, introduce). The map wins when both exist, and the
 * fragment closes with a toast when neither does. initData wires the tab views, starts both list
 * requests, copies the chosen source into fields and then binds those fields to the header views.
 */
package com.caltatia.mmsh.view.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.http.service.UploadImageService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.MerchandiseCharacterView;
import com.caltatia.mmsh.widget.MerchandiseInfoView;
import com.caltatia.mmsh.widget.MerchandiseNoticeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrevieweShopManagerFragment extends BaseFragment implements
		View.OnClickListener, OnActionViewClickListener {
	private ImageView mIvBack;// 返回按钮
	private ImageView iv_title;// 头像
	private ImageView iv_sex;// 性别头像（男or女）
	private TextView tv_name;// 姓名/称呼/昵称
	private TextView tv_school;// 学校
	private TextView tv_desc;// 座右铭
	private TextView realname_renzheng;// 已实名认证
	private TextView professional_renzheng;// 已专业认证
	private TextView tv_xuewei;// 学位
	private TextView tv_student_num;// 在教人数
	private TextView tv_fans_num;// 关注人数
	private TextView tv_total_score;// 综合评分
	private TextView tv_note_ask_num;// 留言问询
	private TextView mTvTitle;// 标题栏

	private MerchandiseCharacterView characterView;
	private MerchandiseInfoView infoView;
	private MerchandiseNoticeView noticeView;
	private TabHost tabHost;

	private LinearLayout ll_liuyanwenxun;// 留言问询

	private String name;
	private String sex;
	private String school;
	private String quote;
	private String personalinfo;
	private JSONArray passthing;
	private String path;
	private JSONArray morepath;
	private int realNameStatus;
	private int certificationStatus;
	private String teacherType;
	private String Url;
	/**
	 * Label picked by type when neither teacherType nor a first title is set; type must be 0, 1 or
	 * 2, or the indexing throws.
	 */
	private String[] level = { "专职老师", "在校学生", "专业达人" };
	private int type;
	private String stuCount;
	private String fansCount;
	private String score;
	private String commentCount;
	/**
	 * Static, so newInstance(teacher, introduce) sets these for every instance of this class until
	 * that factory is called again; newInstance() leaves them untouched.
	 */
	private static JSONObject obj;
	private static JSONObject introduceObj;
	private List<Object> history;
	private List<Object> moreInfo;

	private final String TAB_CHARACTER = "character";
	private final String TAB_INFO = "info";
	private final String TAB_NOTICE = "notice";
	
	/**
	 * Set only through getDataFromPrePager; when non-null it takes precedence over obj and
	 * introduceObj.
	 */
	private Map<String, Object> hashMap;
	/**
	 * Optional counts keyed stuCount, fansCount, score and commentCount; when present they replace
	 * the count fields before binding.
	 */
	private HashMap<String, String> map;
	
	private String SP_NAME="preview_shopmanager";
	
	/**
	 * Items for the introduction tab: a personalinfo object first, then the achievement and extra
	 * entries from whichever source is used.
	 */
	private JSONArray preview1Array=new JSONArray();
	/**
	 * First title; when non-empty it replaces both teacherType and the level label in the degree
	 * field.
	 */
	private String touxian="";
	
	public static PrevieweShopManagerFragment newInstance() {
		return new PrevieweShopManagerFragment();
	}


	public static PrevieweShopManagerFragment newInstance(JSONObject teacher,JSONObject introduce) {
		PrevieweShopManagerFragment fragment = new PrevieweShopManagerFragment();
		obj=teacher;
		introduceObj=introduce;
		return fragment;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_preview_shop_manager,
				container, false);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {

		// The tab content views are found before any data load, because getDataFromMap and
		// getDataFromIntroduce push items into characterView.
		setupViews(view);
		initTab(view);
		// Both list requests start whatever profile source exists, and they are already running if
		// the fragment then closes for lack of data.
		getDataFromNetTab2();
		getDataFromNetTab3();
		if (hashMap!=null) {
			getDataFromMap(hashMap);
		}
		else if (obj!=null&&introduceObj!=null) {
			getDataFromObj(obj);
			getDataFromIntroduce(introduceObj);
		}
		else {
			// With no source the method returns before the header views are looked up, so nothing
			// below runs.
			ToastUtil.showNormalShortToast("没有数据！");
			popBackStack();
			return;
		}
		
		iv_title = (ImageView) view.findViewById(R.id.iv_title);
		iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_school = (TextView) view.findViewById(R.id.tv_school);
		tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		realname_renzheng = (TextView) view
				.findViewById(R.id.realname_renzheng);
		professional_renzheng = (TextView) view
				.findViewById(R.id.professional_renzheng);
		tv_xuewei = (TextView) view.findViewById(R.id.tv_xuewei);
		tv_student_num = (TextView) view.findViewById(R.id.tv_student_num);
		tv_fans_num = (TextView) view.findViewById(R.id.tv_fans_num);
		tv_total_score = (TextView) view.findViewById(R.id.tv_total_score);
		tv_note_ask_num = (TextView) view.findViewById(R.id.tv_note_ask_num);
		ll_liuyanwenxun = (LinearLayout) view
				.findViewById(R.id.ll_liuyanwenxun);
		ll_liuyanwenxun.setOnClickListener(this);

		// A local path is decoded through UploadImageService and wins over the remote url; with
		// neither, the avatar keeps its layout default.
		if (path != null) {
			iv_title.setImageBitmap(UploadImageService.getInstance().getimage(
					path));
		} else {
			if (Url != null) {
				ImageLoaderUtil.setLoadImage(iv_title, Url, Url);
			}
		}

		// Sex "2" selects the female icon; any other value, null included, selects the male icon.
		iv_sex.setImageBitmap(("2".equals(sex))?BitmapFactory.decodeResource(getResources(),
				R.drawable.sex_famale):BitmapFactory.decodeResource(getResources(), R.drawable.sex_man));
		tv_name.setText(name);
		mTvTitle = (TextView) view.findViewById(R.id.actionbar_title);
		mTvTitle.setText(name);
		tv_school.setText(school);
		tv_desc.setText(quote);
		// 如果有实名认证情况
		if (realNameStatus == 1) {
			realname_renzheng.setVisibility(View.GONE);
		} else {
			realname_renzheng.setVisibility(View.VISIBLE);
		}
		// 如果有专业认证情况
		if (certificationStatus == 1) {
			professional_renzheng.setVisibility(View.GONE);
		} else {
			professional_renzheng.setVisibility(View.VISIBLE);
		}
		// 如果有学位
		if (teacherType == null) {
			if(TextUtils.isEmpty(touxian)){
				tv_xuewei.setText(level[type]);
			}else{
				tv_xuewei.setText(touxian);
			}
		} else {
			if ("".equals(touxian)) {
				tv_xuewei.setText(teacherType);			
			} else {
				tv_xuewei.setText(touxian);
			}
		}
		// In the map path the count fields are filled only here; in the obj path map stays null
		// and the counts read from obj are kept.
		if (map!=null) {
			stuCount = map.get("stuCount");
			fansCount = map.get("fansCount");
			score = map.get("score");
			commentCount = map.get("commentCount");
		}
		
		tv_student_num.setText(stuCount);
		tv_fans_num.setText(fansCount);
		tv_total_score.setText(score);
		tv_note_ask_num.setText(commentCount);

	}

	@SuppressWarnings("unchecked")
	public void getDataFromPrePager(Map<String, Object> hashMap) {
		// Must be called before the view is created, since initData reads this map once.
		this.hashMap=hashMap;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getDataFromMap(Map<String, Object> hashMap) {
		name = (String) hashMap.get("name");
		sex = (String) hashMap.get("sex");
		school = (String) hashMap.get("school");
		quote = (String) hashMap.get("quote");
		personalinfo = (String) hashMap.get("personalinfo");
		passthing = (JSONArray) hashMap.get("passthing");
		path = (String) hashMap.get("path");
		morepath = (JSONArray) hashMap.get("morepath");
		Url = (String) hashMap.get("url");
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("personalinfo", personalinfo);
		preview1Array.add(jsonObject);
		preview1Array.addAll(passthing);
		preview1Array.addAll(morepath);
		characterView.addAll(getActivity(), preview1Array);
		realNameStatus = (Integer) hashMap.get("realNameStatus");
		certificationStatus = (Integer) hashMap.get("certificationStatus");
		type = (Integer) hashMap.get("type");
		// The firstTitle key is optional; without it touxian stays empty.
		if (hashMap.containsKey("firstTitle")) {
			touxian=(String) hashMap.get("firstTitle");
		}
		
		map=(HashMap<String, String>) hashMap.get("map");
	}
	
	/**
	 * Reads the teacher fields one by one; realNameStatus is unboxed directly, so that key must be
	 * present.
	 */
	private void getDataFromObj(JSONObject obj) {
		Url = obj.getString("teacherIcon");
		name = obj.getString("teacherName");
		sex = obj.getString("sex");
		school = obj.getString("school");
		quote = obj.getString("quote");
		realNameStatus = obj.getInteger("realNameStatus");
		String certiStatus=obj.getString("certificationStatus");
		// certificationStatus is parsed only when the field is present and not empty, so an absent
		// or blank value leaves the default 0.
		if (certiStatus!=null) {
			if (!"".equals(certiStatus)) {
				certificationStatus = obj.getInteger("certificationStatus");
			}
		}
		stuCount = obj.getString("stuCount");
		fansCount = obj.getString("fansCount");
		score = obj.getString("score");
		commentCount = obj.getString("commentCount");
		teacherType = obj.getString("teacherType");
		
		if (obj.containsKey("firstTitle")) {
			touxian=obj.getString("firstTitle");
		}
		
	}
	
	private void getDataFromIntroduce(JSONObject introduce) {
		// Builds the introduction list in order: the info text wrapped as a personalinfo object,
		// then each history entry, then each moreInfo entry; e.g. two history entries and one
		// moreInfo entry give four items.
		personalinfo = introduce.getString("info");
		history = (List<Object>) introduce.get("history");
		moreInfo = (List<Object>) introduce.get("moreInfo");
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("personalinfo", personalinfo);
		preview1Array.add(jsonObject);
		preview1Array.addAll(new JSONArray(history));
		preview1Array.addAll(new JSONArray(moreInfo));
		characterView.addAll(getActivity(), preview1Array);
	}
	/**
	 * 点击选项卡变色
	 */
	private void setTextStyle() {
		// Shows the underline of the current tab and hides the others; e.g. with three tabs and
		// tab 1 selected, only tab 1's line is visible.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			if (i != tabHost.getCurrentTab()) {
				View childTabView = tabHost.getTabWidget().getChildTabViewAt(i);
				childTabView.findViewById(R.id.line).setVisibility(
						View.INVISIBLE);
			} else {
				View childTabView = tabHost.getTabWidget().getChildTabViewAt(i);
				childTabView.findViewById(R.id.line).setVisibility(
						View.VISIBLE);
			}
		}
	}

	private void initTab(View view) {
		characterView = (MerchandiseCharacterView) view
				.findViewById(R.id.characterView);
		infoView = (MerchandiseInfoView) view.findViewById(R.id.infoView);
		noticeView = (MerchandiseNoticeView) view
				.findViewById(R.id.noticeView);

		tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		// setup() must run before addTab when the TabHost is taken from a layout rather than
		// hosted by a TabActivity.
		tabHost.setup();
		tabHost.addTab(buildTagSpec(TAB_CHARACTER, R.string.edu_teacher_introduce, R.id.characterView));
		tabHost.addTab(buildTagSpec(TAB_INFO, R.string.good_list, R.id.infoView));
		tabHost.addTab(buildTagSpec(TAB_NOTICE, R.string.edu_record, R.id.noticeView));
		// setTextStyle runs here once because the change listener is attached afterwards and does
		// not fire for the initial tab.
		tabHost.setCurrentTab(0);
		setTextStyle();

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tag) {
				// Each tab switch refreshes the underlines before focus is cleared from the host.
				setTextStyle();
				if (TAB_CHARACTER.equals(tag)) {
				} else {
					if (TAB_INFO.equals(tag)) {
					}
				}
				tabHost.clearFocus();
				tabHost.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		});

		tabHost.getTabWidget().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Each tab gets an inflated indicator titled from the string resource, the tag the change
	 * listener compares against, and an existing child view as content.
	 */
	private TabHost.TabSpec buildTagSpec(String tagName, int tagLable, int contentId) {
		
		View tabIndicator = LayoutInflater.from(getActivity()).inflate(
				R.layout.tab_merchandise, null, false);
		TextView tabTitle = ((TextView) tabIndicator
				.findViewById(R.id.tabtitle));
		tabTitle.setText(mContext.getResources().getString(tagLable));
		return tabHost.newTabSpec(tagName).setIndicator(tabIndicator)
				.setContent(contentId);
	}

	/**
	 * Finds the same three tab views as initTab, so either order of these two calls leaves them
	 * set.
	 */
	private void setupViews(View v) {
		mIvBack = (ImageView) v.findViewById(R.id.actionbar_back);// 返回按钮
		mIvBack.setOnClickListener(this);
		characterView = (MerchandiseCharacterView) v
				.findViewById(R.id.characterView);
		infoView = (MerchandiseInfoView) v.findViewById(R.id.infoView);
		noticeView = (MerchandiseNoticeView) v
				.findViewById(R.id.noticeView);
	}

	/**
	 * 课堂图片
	 */
	public void getDataFromNetTab3() {
		showProgressDialog(getActivity());
		RequestParams keyMap = new RequestParams();
		keyMap.put("cId", UserManager.getUserObj().getString("bcId"));
		// Requests one fixed page of up to 100 pictures from offset 0, and the whole result is
		// handed to the notice tab.
		keyMap.put("skip", "0");
		keyMap.put("size", "100");
		PublicService.getInstance().doArrayRequest(getActivity(), 0, keyMap,
				"https://service.example/api/mmdzg/client/classPicList", new JsonArrayListener() {
					@Override
					public void onJsonArray(int skip, JSONArray array) {
						noticeView.setAdapterValue(getActivity(), array);
						dismissProgressDialog();
					}

					@Override
					public void onError() {
						dismissProgressDialog();
					}

				});
	}

	/**
	 * 老师服务
	 */
	public void getDataFromNetTab2() {
		showProgressDialog(getActivity());
		RequestParams keyMap = new RequestParams();
		keyMap.put("cId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("skip", "0");
		keyMap.put("size", "100");
		// The stored location is sent along with the same fixed 100-item page.
		keyMap.put("longitude", UserManager.getLocationLon());
		keyMap.put("latitude", UserManager.getLocationLat());
		PublicService.getInstance().doArrayRequest(getActivity(), 0, keyMap,
				"https://service.example/api/mmdzg/client/clientIndexServiceList",
				new JsonArrayListener() {
					@Override
					public void onJsonArray(int skip, JSONArray array) {
						infoView.setAdapterValue(getActivity(), array);
						dismissProgressDialog();
					}

					@Override
					public void onError() {
						dismissProgressDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			popBackStack();
			break;
		case R.id.actionbar_finish:
			// The new instance gets no map, so it shows whatever obj and introduceObj were last
			// stored, or closes with a toast if they are null.
			addToBackStack(PrevieweShopManagerFragment.newInstance());
			break;
		case R.id.ll_liuyanwenxun:
			addToBackStack(new MamaAskFragment());
			break;
		}
	}



}
