/*
 * Shows a teacher's store management screen and fills it from a single store-info request keyed by
 * the logged-in user's bcId. initData binds the stat views, shows a progress dialog and calls
 * getShopInfo. The response callback copies the counts into fields and picks the backgrounds and
 * click actions of the class and sale buttons from teacherInfoIsOK. It then rebuilds hashMap for
 * the teacher-introduction screen and calls UpdateUI to write the fields into the views.
 * onHiddenChanged repeats the request, throttled by canRefresh.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.MmshApplication;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;

import java.util.HashMap;

/**
 * 教育机构店铺管理
 */
public class EduShopManagerFragment extends BaseFragment implements View.OnClickListener {

	private ImageView mIvBack;
	private TextView mTvTitle;

	private TextView class_manage;
	private TextView sale_manage;
	private TextView completion_precent;
	private TextView student_num;
	private TextView fans_num;
	private TextView total_score;
	private TextView message;
	private TextView show_record;
	private TextView collect_good;

	/**
	 * Values from the latest store-info response, kept as strings; they stay null until the first
	 * response arrives.
	 */
	private String perOfTeacher;
	private String stuCount;
	private String score;
	private String commentCount;
	private String teachRecordCount;
	private String teachRecordLikeCount;
	/**
	 * Holds ids and counts for EduTeacherIntroduceFragment; it is null until the first successful
	 * response.
	 */
	private HashMap<String, String> hashMap;
	/**
	 * Throttle flag for onHiddenChanged: it is cleared when a refresh starts and set again 5000 ms
	 * later.
	 */
	private boolean canRefresh = true;
	private String fansCount;

	public static EduShopManagerFragment newInstance() {
		return new EduShopManagerFragment();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edu_shop_manager, null);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		// Only the getShopInfo callbacks dismiss this dialog; refreshes started from
		// onHiddenChanged run without one.
		showProgressDialog(getActivity());
		view.findViewById(R.id.teacher_info_manage).setOnClickListener(this);
		class_manage = (TextView) view.findViewById(R.id.class_manage);
		sale_manage = (TextView) view.findViewById(R.id.sale_manage);
		completion_precent = (TextView) view.findViewById(R.id.completion_precent);
		student_num = (TextView) view.findViewById(R.id.student_num);
		fans_num = (TextView) view.findViewById(R.id.fans_num);
		total_score = (TextView) view.findViewById(R.id.total_score);
		message = (TextView) view.findViewById(R.id.message);
		show_record = (TextView) view.findViewById(R.id.show_record);
		collect_good = (TextView) view.findViewById(R.id.collect_good);
		getShopInfo();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// The refresh ignores the hidden flag, so it can run when the fragment is hidden as well
		// as when it is shown.
		super.onHiddenChanged(hidden);
		// 5 秒内不重复刷新
		if (canRefresh) {
			canRefresh = false;
			getShopInfo();
			// The reset runs on the application handler, so any hide or show within 5 seconds of a
			// refresh triggers no new request.
			MmshApplication.getInstance().getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					canRefresh = true;
				}

			}, 5000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teacher_info_manage:
			EduTeacherIntroduceFragment eduTeacherIntroduceFragment = EduTeacherIntroduceFragment.getInstance();
			// A click before the first response arrives hands on a null map.
			eduTeacherIntroduceFragment.getTeacherIdAndStoreId(hashMap);
			addToBackStack(eduTeacherIntroduceFragment);

			break;


		default:
			break;
		}
	}

	/**
	 * 获取店铺信息
	 */
	public void getShopInfo() {
		RequestParams keyMap = new RequestParams();
		keyMap.put("cId", UserManager.getUserObj().getString("bcId"));

		PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/client/store/getInfo",
				new JsonObjectListener() {
					private String teacherInfoIsOK;

					@Override
					public void onObjError() {
						dismissProgressDialog();
					}

					@Override
					public void onJsonObject(JSONObject obj) {
						String storeId = obj.getString("storeId");
						String teacherId = obj.getString("teacherId");
						perOfTeacher = obj.getString("perOfTeacher");
						stuCount = obj.getString("stuCount");
						fansCount = obj.getString("fansCount");
						score = obj.getString("score");
						commentCount = obj.getString("commentCount");
						teachRecordCount = obj.getString("teachRecordCount");
						teachRecordLikeCount = obj.getString("teachRecordLikeCount");
						// Only "0" and "1" change the buttons. Any other value leaves the previous
						// backgrounds and listeners in place, which on first load means the two
						// buttons have no click action.
						teacherInfoIsOK = obj.getString("teacherInfoIsOK");

						// With "0", both buttons share one background and only show a toast asking
						// for complete teacher info.
						if ("0".equals(teacherInfoIsOK)) {
							class_manage.setBackgroundResource(R.drawable.manager_button_bg);
							sale_manage.setBackgroundResource(R.drawable.manager_button_bg);
							class_manage.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ToastUtil.showNormalShortToast("请补充完整老师信息后，等待审核通过!");

								}
							});
							sale_manage.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ToastUtil.showNormalShortToast("请补充完整老师信息后，等待审核通过!");
								}
							});

						} else if ("1".equals(teacherInfoIsOK)) {
							// With "1", each button gets its own background and opens its list
							// screen: goods for class, orders for sale.
							class_manage.setBackgroundResource(R.drawable.manager_button2_bg);
							sale_manage.setBackgroundResource(R.drawable.manager_button3_bg);

							class_manage.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									addToBackStack(GoodsListFragment.newInstance());
								}
							});
							sale_manage.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 跳转到订单列表
									addToBackStack(EduOrderListFragment.newInstance());
								}
							});
						}
						// A fresh map is built for every response, so a later click sees only the
						// newest values.
						hashMap = new HashMap<String, String>();
						hashMap.put("storeId", storeId);
						hashMap.put("teacherId", teacherId);
						hashMap.put("stuCount", stuCount);
						hashMap.put("fansCount", fansCount);
						hashMap.put("score", score);
						hashMap.put("commentCount", commentCount);
						dismissProgressDialog();
						UpdateUI();
						
					}
				});
	}

	protected void UpdateUI() {
		// String concatenation turns a null perOfTeacher into "null%".
		completion_precent.setText(perOfTeacher + "%");
		student_num.setText(stuCount);
		fans_num.setText(fansCount);
		total_score.setText(score);
		message.setText(commentCount);
		show_record.setText(teachRecordCount);
		collect_good.setText(teachRecordLikeCount);
	}

}
