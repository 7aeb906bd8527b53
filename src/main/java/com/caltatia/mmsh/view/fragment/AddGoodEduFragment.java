/*
 * A form for adding, copy-adding, or editing an education course; the caller chooses the mode
 * before the fragment is shown. The array factory means a new course from the category page. The
 * other factory plus getSKUId and setCopyAdd means a copy, and plus getServiceIdSKUId and
 * setMsgAlter means an edit. initData either loads the course by loadSKUId or builds the category
 * path from the level positions. The shared state in categoryPath, categoryId, picUrls and
 * uploading feeds both the preview and commit. A successful save pops back and refreshes the goods
 * list.
 */
package com.caltatia.mmsh.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.CopyAddGoodKindMenuAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.http.service.UploadImageService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.ImageUtil;
import com.caltatia.mmsh.utils.SelectPhotoTool;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.DialogBuilder;
import com.caltatia.mmsh.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加、复制添加、修改教育课程
 */
public class AddGoodEduFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Nodes carry "name", "objectId" and child nodes under "childrenCats".
	 */
	private JSONArray categoryTree;
	/**
	 * Index of the chosen node at each tree level; only the new-course path reads it.
	 */
	private int[] its;
	private JSONObject teacherObj;
	/** 从分类页进入（新增） */
	private boolean fromKinds;
	/** 复制或修改时要读取的课程 */
	private String loadSKUId;
	private boolean isCopy;
	private String statusLabel;
	private String serviceId = "";
	private String serviceSKUId = "";

	/**
	 * A list of {level, name} entries, shown in lv_category and passed to the preview.
	 */
	private JSONArray categoryPath = new JSONArray();
	/**
	 * The objectId of the deepest category matched; while it is empty, commit refuses.
	 */
	private String categoryId = "";
	/**
	 * Full URLs of loaded or uploaded pictures. Each is also the tag of its ImageView, which is
	 * how deletion finds it.
	 */
	private ArrayList<String> picUrls = new ArrayList<String>();
	/**
	 * The number of uploads in flight. upload increments it, and the success or failure path
	 * decrements it once; commit waits while it is above zero.
	 */
	private int uploading;
	private SelectPhotoTool tool;

	private CopyAddGoodKindMenuAdapter categoryAdapter;
	private EditText et_name, et_info, et_price, et_start_age, et_end_age, et_class_type, et_class_time,
			et_class_place, et_class_capacity, et_notice;
	private RadioGroup rg_teach_type;
	private CheckBox cb_protect;
	private LinearLayout ll_pics;

	/**
	 * 新增：分类页选定的分类路径（各级的位置）
	 */
	public static AddGoodEduFragment newInstance(JSONArray categoryTree, int[] its, JSONObject teacherObj) {
		AddGoodEduFragment fragment = new AddGoodEduFragment();
		fragment.categoryTree = categoryTree;
		fragment.its = its;
		fragment.teacherObj = teacherObj;
		fragment.fromKinds = true;
		return fragment;
	}

	/**
	 * 复制添加、信息修改：分类取自课程本身，两个位置参数不使用
	 */
	public static AddGoodEduFragment newInstance(JSONArray categoryTree, int selectPosition, int menuPosition,
			JSONObject teacherObj) {
		// fromKinds stays false here, so a save pops only this fragment.
		AddGoodEduFragment fragment = new AddGoodEduFragment();
		fragment.categoryTree = categoryTree;
		fragment.teacherObj = teacherObj;
		return fragment;
	}

	/** 复制添加的源课程 */
	public void getSKUId(String serviceSKUId) {
		// Only the load id is set, so a copy is sent with empty serviceId and skuId.
		loadSKUId = serviceSKUId;
	}

	public void setCopyAdd() {
		isCopy = true;
	}

	/** 修改的课程 */
	public void getServiceIdSKUId(String serviceId, String serviceSKUId) {
		// Edit keeps both ids for commit and preview and also loads the course from serviceSKUId.
		this.serviceId = serviceId;
		this.serviceSKUId = serviceSKUId;
		loadSKUId = serviceSKUId;
	}

	/** 修改：课程当前状态 */
	public void setMsgAlter(String statusLabel) {
		this.statusLabel = statusLabel;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_good_edu, container, false);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		// Copy takes precedence over edit, and edit over new, when picking the title.
		if (isCopy) {
			setTitleBars(view, "复制添加");
		} else if (statusLabel != null) {
			setTitleBars(view, "信息修改（" + statusLabel + "）");
		} else {
			setTitleBar(view, R.string.add_good);
		}
		setRightTitle(view, R.string.option).setOnClickListener(this);
		view.findViewById(R.id.tv_preview).setOnClickListener(this);
		view.findViewById(R.id.tv_add_pic).setOnClickListener(this);

		categoryAdapter = new CopyAddGoodKindMenuAdapter(getActivity());
		((MyListView) view.findViewById(R.id.lv_category)).setAdapter(categoryAdapter);
		et_name = (EditText) view.findViewById(R.id.et_name);
		et_info = (EditText) view.findViewById(R.id.et_info);
		et_price = (EditText) view.findViewById(R.id.et_price);
		et_start_age = (EditText) view.findViewById(R.id.et_start_age);
		et_end_age = (EditText) view.findViewById(R.id.et_end_age);
		rg_teach_type = (RadioGroup) view.findViewById(R.id.rg_teach_type);
		et_class_type = (EditText) view.findViewById(R.id.et_class_type);
		et_class_time = (EditText) view.findViewById(R.id.et_class_time);
		et_class_place = (EditText) view.findViewById(R.id.et_class_place);
		et_class_capacity = (EditText) view.findViewById(R.id.et_class_capacity);
		et_notice = (EditText) view.findViewById(R.id.et_notice);
		cb_protect = (CheckBox) view.findViewById(R.id.cb_protect);
		ll_pics = (LinearLayout) view.findViewById(R.id.ll_pics);
		((TextView) view.findViewById(R.id.tv_teacher)).setText(teacherObj.getString("name") + "  "
				+ teacherObj.getString("ofSchoolAge") + "年教龄");

		// A load id means copy or edit, and the category path then comes from the course itself.
		if (loadSKUId != null) {
			getCourseFromNet();
		} else {
			pathFromIts();
			categoryAdapter.notifyDataSetChanged(0, categoryPath);
		}
	}

	/**
	 * 新增：按各级位置取分类路径，末级分类为课程分类
	 */
	private void pathFromIts() {
		JSONArray nodes = categoryTree;
		// Stops when the positions run out or a node has no children. With its {2,0} it takes node
		// 2, then its child 0, and categoryId ends as that child's objectId.
		for (int level = 0; nodes != null && nodes.size() > 0 && level < its.length; level++) {
			JSONObject node = nodes.getJSONObject(its[level]);
			addPathItem(level, node.getString("name"));
			categoryId = node.getString("objectId");
			nodes = node.getJSONArray("childrenCats");
		}
	}

	private void addPathItem(int level, String name) {
		JSONObject item = new JSONObject();
		// Levels are stored 1-based.
		item.put("level", level + 1);
		item.put("name", name);
		categoryPath.add(item);
	}

	/**
	 * 复制、修改：课程的分类路径 [{level,name}]，按名称在分类树中找到末级分类
	 */
	private void pathFromCourse(JSONArray courseTree) {
		// Each stored name is matched, first match wins, against the same level of the tree,
		// descending one level per entry. With path [A,B], categoryId becomes B's id; if B is
		// absent it stays A's. A null tree leaves the path empty and the id unchanged. The
		// displayed path is kept even if only part of it matched.
		categoryPath = courseTree == null ? new JSONArray() : courseTree;
		JSONArray nodes = categoryTree;
		for (int i = 0; i < categoryPath.size() && nodes != null; i++) {
			String name = categoryPath.getJSONObject(i).getString("name");
			JSONObject found = null;
			for (int j = 0; j < nodes.size(); j++) {
				if (nodes.getJSONObject(j).getString("name").equals(name)) {
					found = nodes.getJSONObject(j);
					break;
				}
			}
			if (found == null) {
				break;
			}
			categoryId = found.getString("objectId");
			nodes = found.getJSONArray("childrenCats");
		}
	}

	private void getCourseFromNet() {
		showProgressDialog(getActivity());
		RequestParams params = new RequestParams();
		params.put("serviceSKUId", loadSKUId);
		PublicService.getInstance().doMSMRequest(getActivity(), params,
				"https://api.service.example/api/mmdzg/service/eduInfo", new JsonObjectListener() {
					@Override
					public void onObjError() {
						dismissProgressDialog();
						ToastUtil.showNormalShortToast("课程加载失败！");
					}

					@Override
					public void onJsonObject(JSONObject obj) {
						dismissProgressDialog();
						showCourse(obj);
					}
				});
	}

	private void showCourse(JSONObject obj) {
		pathFromCourse(JSON.parseArray(obj.getString("categoryTree")));
		categoryAdapter.notifyDataSetChanged(0, categoryPath);
		et_name.setText(obj.getString("serviceTitle"));
		et_info.setText(obj.getString("serviceDesc"));
		et_price.setText(obj.getString("price"));
		et_start_age.setText(obj.getString("yearRangeL"));
		et_end_age.setText(obj.getString("yearRangeH"));
		// 2 and 3 select their buttons; any other value, including a missing one read as 0,
		// selects type 1.
		int mode = obj.getIntValue("techingMode");
		if (mode == 2) {
			rg_teach_type.check(R.id.rb_teach_type2);
		} else if (mode == 3) {
			rg_teach_type.check(R.id.rb_teach_type3);
		} else {
			rg_teach_type.check(R.id.rb_teach_type1);
		}
		et_class_type.setText(obj.getString("classType"));
		et_class_time.setText(obj.getString("classTime"));
		et_class_place.setText(obj.getString("classPlace"));
		et_class_capacity.setText(obj.getString("classCapacity"));
		et_notice.setText(obj.getString("notice"));
		// Any non-empty promise value checks the box, matching the "1" or "" sent on commit.
		cb_protect.setChecked(!TextUtils.isEmpty(obj.getString("servicePromise")));
		// Loaded pictures get their URL as tag right away, so they are deletable and included in
		// commit without counting as uploads.
		JSONArray pics = JSON.parseArray(obj.getString("pics"));
		if (pics != null) {
			for (int i = 0; i < pics.size(); i++) {
				ImageView iv = addPicView();
				ImageLoaderUtil.setLoadImage(iv, pics.getString(i), pics.getString(i));
				iv.setTag(pics.getString(i));
				picUrls.add(pics.getString(i));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_finish:
			commit();
			break;
		case R.id.tv_preview:
			// The preview is built from the current unsaved field values, not from the server.
			GoodsDetailEduFragment fragment = GoodsDetailEduFragment.newInstance(serviceId, serviceSKUId);
			fragment.getPreviewInfo(getPreviewMap(), picUrls, categoryPath, true);
			addToBackStack(fragment);
			break;
		case R.id.tv_add_pic:
			// Passing the fragment routes the picker result to this fragment's onActivityResult.
			tool = new SelectPhotoTool(getActivity(), this);
			tool.showSelectDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 课程预览（GoodsDetailEduFragment 预览模式）的数据
	 */
	private HashMap<String, String> getPreviewMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", text(et_name));
		map.put("info", text(et_info));
		map.put("price", text(et_price));
		map.put("startAge", text(et_start_age));
		map.put("endAge", text(et_end_age));
		map.put("type", getTeachType());
		map.put("hour", text(et_class_type));
		map.put("time", text(et_class_time));
		map.put("address", text(et_class_place));
		map.put("plans", text(et_class_capacity));
		map.put("teacherId", teacherObj.getString("teacherId"));
		map.put("teacherName", teacherObj.getString("name"));
		map.put("ofSchoolAge", teacherObj.getString("ofSchoolAge"));
		map.put("saleCount", "0");
		map.put("commentCount", "0");
		map.put("starCount", "0");
		map.put("notice", text(et_notice));
		map.put("protect", cb_protect.isChecked() ? "1" : "");
		return map;
	}

	private String getTeachType() {
		int checked = rg_teach_type.getCheckedRadioButtonId();
		if (checked == R.id.rb_teach_type2) {
			return "2";
		} else if (checked == R.id.rb_teach_type3) {
			return "3";
		}
		return "1";
	}

	private String text(EditText et) {
		return et.getText().toString().trim();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No result is handled before the add-picture button has been tapped.
		if (tool == null) {
			return;
		}
		String path = tool.onActivityResult(requestCode, resultCode, data);
		if (path != null) {
			ImageView iv = addPicView();
			// The local file is shown at 200x200 at once, while the upload runs in the background.
			iv.setImageBitmap(ImageUtil.getBitmapBySDCardPath(path, 200, 200));
			upload(path, iv);
		}
	}

	private ImageView addPicView() {
		final ImageView iv = new ImageView(getActivity());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The size is an 80dp square with a tenth of it as the right gap; at density 2 that gives
		// 160px and a 16px margin.
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = size / 10;
		ll_pics.addView(iv, lp);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Untagged views are still uploading, so they cannot be deleted yet.
				if (iv.getTag() == null) {
					return;
				}
				showMutiDialog("删除这张图片？", new DialogBuilder.ClickCallbak() {
					@Override
					public void onConfirm() {
						// Removal is by string equality with the tag, and it removes the first
						// equal URL.
						picUrls.remove(iv.getTag());
						ll_pics.removeView(iv);
					}

					@Override
					public void onCancle() {
					}
				}, true);
			}
		});
		return iv;
	}

	private void upload(final String path, final ImageView iv) {
		// Counted before the token request, so commit blocks during both the token fetch and the
		// upload itself.
		uploading++;
		UploadImageService.getInstance().getToken(getActivity(), new UploadImageService.onSucessListener() {
			@Override
			public void onSucess(String token, final String domain) {
				// A fresh token is fetched per picture. The empty host makes url just the file
				// key, and domain is prepended here, so "d/" and "k" give "d/k".
				UploadImageService.getInstance().uploadFileAndListener("", "", token, path,
						new UploadImageService.onAllSucessListener() {
							@Override
							public void onSucess(String key, String url) {
								uploading--;
								iv.setTag(domain + url);
								picUrls.add(domain + url);
							}

							@Override
							public void onProgress(String key, String path, double percent) {
							}

							@Override
							public void onAllError() {
								uploadFailed(iv);
							}
						});
			}

			@Override
			public void onError() {
				uploadFailed(iv);
			}
		});
	}

	private void uploadFailed(ImageView iv) {
		// The view never got a tag, so nothing is added to picUrls, and dropping it keeps the
		// strip in sync.
		uploading--;
		ll_pics.removeView(iv);
		ToastUtil.showNormalShortToast("图片上传失败！");
	}

	/**
	 * 保存课程（状态为待提交），回到商品列表
	 */
	private void commit() {
		// Ages are compared as integers, so a start of 6 and an end of 3 is rejected. Pictures
		// require no pending uploads and at least one URL.
		if (TextUtils.isEmpty(categoryId)) {
			ToastUtil.showNormalShortToast("请选择课程分类！");
			return;
		}
		if (TextUtils.isEmpty(text(et_name))) {
			ToastUtil.showNormalShortToast("课程名称不能为空！");
			return;
		}
		if (TextUtils.isEmpty(text(et_price))) {
			ToastUtil.showNormalShortToast("价格不能为空！");
			return;
		}
		if (TextUtils.isEmpty(text(et_start_age)) || TextUtils.isEmpty(text(et_end_age))) {
			ToastUtil.showNormalShortToast("适合年龄不能为空！");
			return;
		}
		if (Integer.parseInt(text(et_start_age)) > Integer.parseInt(text(et_end_age))) {
			ToastUtil.showNormalShortToast("适合年龄范围不正确！");
			return;
		}
		if (TextUtils.isEmpty(text(et_class_time))) {
			ToastUtil.showNormalShortToast("上课时间不能为空！");
			return;
		}
		if (uploading > 0) {
			ToastUtil.showNormalShortToast("图片正在上传，请稍候！");
			return;
		}
		if (picUrls.isEmpty()) {
			ToastUtil.showNormalShortToast("请至少添加一张课程图片！");
			return;
		}
		showProgressDialog(getActivity());
		JSONObject user = UserManager.getUserObj();
		RequestParams params = new RequestParams();
		params.put("bcId", user.getString("bcId"));
		params.put("bcType", user.getString("bcType"));
		params.put("loginId", user.getString("loginId"));
		params.put("serviceId", serviceId);
		params.put("skuId", serviceSKUId);
		params.put("categoryId", categoryId);
		params.put("teacherId", teacherObj.getString("teacherId"));
		params.put("serviceTitle", text(et_name));
		params.put("serviceDesc", text(et_info));
		params.put("price", text(et_price));
		params.put("yearRangeL", text(et_start_age));
		params.put("yearRangeH", text(et_end_age));
		params.put("techingMode", getTeachType());
		params.put("classType", text(et_class_type));
		params.put("classTime", text(et_class_time));
		params.put("classPlace", text(et_class_place));
		params.put("classCapacity", text(et_class_capacity));
		params.put("notice", text(et_notice));
		params.put("servicePromise", cb_protect.isChecked() ? "1" : "");
		// Sent as a JSON array of URL strings in the order they were added.
		params.put("pics", JSON.toJSONString(picUrls));
		PublicService.getInstance().doMSMRequest(getActivity(), params,
				"https://bservice.example/api/mmdzg/service/addOrUpdateEduService", new JsonObjectListener() {
					@Override
					public void onObjError() {
						dismissProgressDialog();
						ToastUtil.showNormalShortToast("保存失败！");
					}

					@Override
					public void onJsonObject(JSONObject obj) {
						dismissProgressDialog();
						ToastUtil.showNormalShortToast("保存成功，可在商品列表提交审核");
						backToGoodsList();
					}
				});
	}

	private void backToGoodsList() {
		// When opened from the category page, this pops back through that page inclusive;
		// otherwise only this fragment is popped. Either way, an existing goods list found by its
		// class-name tag is reloaded with getGoodList(0).
		FragmentManager fm = mContext.getSupportFragmentManager();
		if (fromKinds) {
			// 连同分类页一起退出（BaseFragment 以类名为返回栈名）
			fm.popBackStack(AddGoodKindsFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			popBackStack();
		}
		Fragment list = fm.findFragmentByTag(GoodsListFragment.class.getSimpleName());
		if (list instanceof GoodsListFragment) {
			((GoodsListFragment) list).getGoodList(0);
		}
	}
}
