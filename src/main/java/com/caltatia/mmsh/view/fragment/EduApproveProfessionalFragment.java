/*
 * Lets a teacher upload certificate images for a professional certification and then submit them.
 * Picking a photo through SelectPhotoTool stores its local file in path and shows a preview.
 * Upload fetches a token, sends the file, and on success adds a map (description, remote URL,
 * local path) to DescAndUrlList while the grid adapter shows a progress cell keyed by the local
 * path. Commit checks the title, teacherId and that no picked image is still waiting, then posts
 * the list with each remote URL moved under "path". The teacherId must be supplied through
 * setTeacherId before commit can succeed.
 */
package com.caltatia.mmsh.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.EduApproveGridViewAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.http.service.UploadImageService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.utils.SelectPhotoTool;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;

/**
 * Description:专业认证Fragment
 *
 */

public class EduApproveProfessionalFragment extends BaseFragment implements
		View.OnClickListener, OnActionViewClickListener {
	private String Url;
	private TextView card1, upload, clean, commit, tv_num,
            tv_num_zhengshu_shuoming;
	private EduApproveGridViewAdapter adapter;
	private TextView already_upload;
	private EditText et_profassional_title;
	/**
	 * Request code handed to SelectPhotoTool so its preview result can be matched in
	 * onActivityResult.
	 */
	private int START_IMAGEGALLERY_ACTIVITY = 1;
	private TextWatcher titleWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Strips every character that is not a Latin letter, digit or CJK ideograph, e.g.
			// "Ab-12 x" becomes "Ab12x"; setText fires this watcher again, but the second pass
			// finds nothing to strip, so it stops.
			String str = stringFilter(s.toString());
			if (!s.toString().equals(str)) {
				et_profassional_title.setText(str);
				ToastUtil.showNormalShortToast("专业认证名称为文字+英文+数字");
			}
			int length = et_profassional_title.getText().toString().length();
			// Shows the current length against 30, e.g. 12 characters gives "12/30"; no cap is
			// applied here.
			tv_num.setText(length + "/" + 30);

		}
	};
	private EditText et_zhengshu_shuoming;
	private TextWatcher descWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			int length = et_zhengshu_shuoming.getText().toString().length();
			// The clean button looks active (blue) only while the description has text, e.g.
			// "5/100" turns it blue and "0/100" gray.
			tv_num_zhengshu_shuoming.setText(length +"/"+100);
			if (length == 0) {
				clean.setBackgroundResource(R.drawable.common_gray_btn_selector);
			}else{
				clean.setBackgroundResource(R.drawable.common_blue_btn_selector);
			}
		}
	};
	private ImageView card1_img;
	private SelectPhotoTool tool;
	private String clientId ;
	private String clientName ;
	private String certificateTitle;
	private String certificateUrl;
	/**
	 * Local file of the picked image that has not been uploaded yet; null or empty means nothing
	 * is pending, which commit requires.
	 */
	private String certificateDesc;
	private String teacherId;
	/**
	 * One map per image whose upload succeeded, with keys "desc", "pic" (remote URL) and "path"
	 * (local file); the grid delete button and duplicate check match on "path".
	 */
	private List<Map<String, Object>> DescAndUrlList = new ArrayList<Map<String, Object>>();
	private String path;

	private MyGridView eduApproveGridView;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edu_approve_professional,
				container, false);
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		setTitleBar(view, R.string.edu_teacher_personal_check_professional);
		TextView cursor_auth = (TextView) view.findViewById(R.id.cursor_auth);
		cursor_auth.setText(Html.fromHtml(getResources().getString(R.string.instruction)));
		et_profassional_title = (EditText) view
				.findViewById(R.id.profassional_title);
		et_zhengshu_shuoming = (EditText) view
				.findViewById(R.id.zhengshu_shuoming);
		tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_num_zhengshu_shuoming = (TextView) view.findViewById(R.id.tv_num_zhengshu_shuoming);
		card1 = (TextView) view.findViewById(R.id.card1);
		upload = (TextView) view.findViewById(R.id.upload);
		clean = (TextView) view.findViewById(R.id.clean);
		commit = (TextView) view.findViewById(R.id.commit);
		already_upload = (TextView) view.findViewById(R.id.already_upload);
		card1_img = (ImageView) view.findViewById(R.id.card1_img);
		card1.setOnClickListener(this);
		upload.setOnClickListener(this);
		clean.setOnClickListener(this);
		commit.setOnClickListener(this);
		
		
		et_profassional_title.addTextChangedListener(titleWatcher);
		et_zhengshu_shuoming.addTextChangedListener(descWatcher);
		
		eduApproveGridView = (MyGridView) view.findViewById(R.id.eduApproveGridView);
		adapter = new EduApproveGridViewAdapter(getActivity());
		adapter.setOnActionViewClickListener(this);
		eduApproveGridView.setAdapter(adapter);
	}

	public static EduApproveProfessionalFragment getInstance() {
		return new EduApproveProfessionalFragment();
	}
	
	
	/**
	 * A null map leaves teacherId as it was; while it is empty, commit is refused.
	 */
	public void setTeacherId(HashMap<String, String> map) {
		
		if (map != null) {
			teacherId = map.get("teacherId");
		}
	}
	/**
	 * @Title: addTeacherProfessional
	 * @Description: 添加老师专家认证
	 * @return: void
	 */
	public void addTeacherProfessional() {
		// The dialog is shown before validation, so each branch below, including failed
		// validation, must dismiss it.
		showProgressDialog(mContext);
		boolean isLegal = getAndCheckPagerData();
		if (isLegal) {
			RequestParams keyMap = new RequestParams();
			keyMap.put("clientId", clientId);
			keyMap.put("teacherId", teacherId);
			keyMap.put("clientName", clientName);
			keyMap.put("certificateTitle", certificateTitle);
			// Entries are rewritten so the server receives the remote URL under "path" and never
			// the local file.
			String array = new JSONArray(rebuildUrlList(DescAndUrlList)).toString();
			keyMap.put("certificateDescAndUrl", array);
			PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://api.example/api/mmdzg/service/addTeacherProfessional",new JsonObjectListener() {
				
				@Override
				public void onObjError() {
					ToastUtil.showNormalShortToast("提交失败！");
					dismissProgressDialog();
				}
				
				@Override
				public void onJsonObject(JSONObject obj) {
					ToastUtil.showNormalShortToast("提交成功！");
					dismissProgressDialog();
					// Only a successful response leaves the screen; on error the user stays with
					// the list intact and can submit again.
					popBackStack();
				}
			});
		} else {
			dismissProgressDialog();
		}
	}
	/**
	 * @Title: rebuildUrlList
	 * @Description: 重新构建集合里面的key
	 * @param DescAndUrlList
	 * @return
	 * @return: List<Map<String,Object>>
	 */
	private List<Map<String, Object>> rebuildUrlList(
			List<Map<String, Object>> DescAndUrlList) {
		List<Map<String, Object>> rebuilt = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : DescAndUrlList) {
			// 改的是副本，DescAndUrlList 留着本地路径和图片地址，以便重新提交和删除
			map = new HashMap<String, Object>(map);
			// Example: {desc:"A", pic:domain+key, path:"/x.jpg"} becomes {desc:"A",
			// path:domain+key}; working on the copy keeps the original for deletion and duplicate
			// checks.
			String url = (String) map.get("pic");
			map.remove("pic");
			map.remove("path");
			map.put("path",url);
			rebuilt.add(map);
		}
		return rebuilt;
	}

	/**
	 * @Title: getAndCheckPagerData
	 * @Description: 获取并校验页面数据
	 * @return: boolean
	 */
	private boolean getAndCheckPagerData() {
		boolean isLegal = false;
		clientId = UserManager.getUserObj().getString("bcId");
		// Sent as an empty value.
		clientName = "";
		certificateTitle = et_profassional_title.getText().toString().trim();
		if (TextUtils.isEmpty(certificateTitle)) {
			ToastUtil.showNormalShortToast("专业认证说明不能为空！");
		}else if (TextUtils.isEmpty(teacherId)) {
			ToastUtil.showNormalShortToast("网络错误，teacherId不能为空！");
		}else if (!TextUtils.isEmpty(path)) {
			ToastUtil.showNormalShortToast("请点击上传按钮成功上传后在提交审核！");
		}else{
			isLegal = true;
		}
		return isLegal;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card1:
			addImg();
			break;
		// The tag of a grid delete button holds the local path of its image, so the grid cell and
		// the list entry are both removed by that key.
		case R.id.btn: //某个GridView的删除按钮被点击
			String deletePath = (String) v.getTag();
			adapter.deleteAndNotifyUIchange(deletePath);
			deleteMapFromDescAndUrlList(deletePath);
			break;
		case R.id.upload:
//			上传资料
			//执行上传资料操作
            if (DescAndUrlList.size() >= 10) {
                ToastUtil.showNormalShortToast("专业证书图片最多10张！");
                return;
            }
			String profassionalTitle = et_profassional_title.getText().toString().trim();
			if (TextUtils.isEmpty(profassionalTitle)) {
				ToastUtil.showNormalShortToast("专业说明不能为空！");
				return;
			}
			String title = et_zhengshu_shuoming.getText().toString().trim();
			if (TextUtils.isEmpty(title)) {
				ToastUtil.showNormalShortToast("图片说明不能为空！");
				return;
			}
			if (TextUtils.isEmpty(path)) {
				ToastUtil.showNormalShortToast("没有选择图片！");
				return;
			}
			// Duplicates are detected by local file path, so the same file picked twice is
			// rejected, while the same picture from another path is not.
			if (!isExistDescAndUrlList(path)) {
				UpImgToQiNiu(path);
			}else{
				ToastUtil.showNormalShortToast("该图片已经上传过了！");
			}
			// The title is locked once the checks pass, whether the upload starts or the image was
			// already uploaded, so every image belongs to one certification title.
			already_upload.setText(et_profassional_title.getText().toString().trim());
			already_upload.setVisibility(View.VISIBLE);
			et_profassional_title.setEnabled(false);
			break;
		case R.id.clean:
			card1_img.setImageResource(R.drawable.img_indeximage_default);
			et_zhengshu_shuoming.setText("");
			// Clearing path drops the pending image, which lets commit pass validation again.
			path = "";
			break;
		case R.id.commit:
//			提交资料
			addTeacherProfessional();
			break;

		default:
			break;
		}
	}
	/**
	 * Description:删除在DescAndUrlList中指定的item
	 */
    private void deleteMapFromDescAndUrlList(String deletePath) {
    	Map<String,Object> map;
		// Removes at most the first match; the break also stops iteration right after the list is
		// changed.
		for (int i = 0; i < DescAndUrlList.size(); i++) {
			String path;
			 map = DescAndUrlList.get(i);
				path = (String) map.get("path");
				if (path.equals(deletePath)) {
					DescAndUrlList.remove(map);
					break;
				}
		}
	}
	/**
	 * @Title: isExistDescAndUrlList
	 * @Description: 判断path这张图片是否已经被添加在了DescAndUrlList中
	 * @param path
	 * @return
	 * @return: boolean
	 */
	private boolean isExistDescAndUrlList(String path) {
		boolean exists = false;
		for (int i = 0; i < DescAndUrlList.size(); i++) {
			Map<String, Object> map = DescAndUrlList.get(i);
			String addedPath = (String) map.get("path");
			if (addedPath.equals(path)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Description:添加图片
	 */
	private void addImg() {
		// A new tool per pick; onActivityResult ignores results until one has been created.
		tool = new SelectPhotoTool(getActivity(), this);
		tool.setUsePreview(true,START_IMAGEGALLERY_ACTIVITY);
		tool.showSelectDialog();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (tool == null) {
			return;
		}
		// The field is overwritten even when the tool returns null, which drops any earlier
		// pending selection.
		String path = tool.onActivityResult(requestCode, resultCode, data);
		this.path = path;
		if (path != null) {
			// Decodes the file at full size for the preview.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			card1_img.setImageBitmap(bitmap);
			clean.setBackgroundResource(R.drawable.common_blue_btn_selector);
			
		}
			
	}

	/**
	 * Description:上传图片到七牛
	 * @param path
	 * @return: void
	 */
	private void UpImgToQiNiu(final String path) {
		// Upload and picking stay disabled until success or failure restores them, so only one
		// upload runs at a time.
		upload.setText("正在上传...");
		upload.setBackgroundResource(R.drawable.common_unableuse_btn_selector);
		upload.setEnabled(false);
		card1.setEnabled(false);
		card1.setVisibility(View.INVISIBLE);
		// Two steps: an upload token is obtained first, and only then is the file sent with it.
		UploadImageService.getInstance().getToken(getActivity(),
				new UploadImageService.onSucessListener() {
					@Override
					public void onSucess(String token, final String domain) {
						UploadImageService.getInstance().uploadFileAndListener(
								"", "", token, path,
								new UploadImageService.onAllSucessListener() {
									// Progress bar of this image's grid cell, handed over by the
									// adapter after the cell is added; null until then.
									private ProgressBar pb;
									@Override
									public void onSucess(String imgKey,
														 String url) {
										Map<String, Object> hashMap = new HashMap<String, Object>();
										String toDesc = et_zhengshu_shuoming
												.getText().toString().trim();
										hashMap.put("desc", toDesc);
										// The remote address is the token's domain joined with the
										// returned url, which is what rebuildUrlList later sends
										// as "path".
										hashMap.put("pic", domain + url);
										hashMap.put("path", path);
										DescAndUrlList.add(hashMap);
										
										upload.setText("上传");
										upload.setBackgroundResource(R.drawable.common_blue_btn_selector);
										upload.setEnabled(true);
										card1.setEnabled(true);
										card1.setVisibility(View.VISIBLE);
										if (pb != null) {
											pb.setVisibility(View.INVISIBLE);
										}
										card1_img.setImageResource(R.drawable.img_indeximage_default);
										et_zhengshu_shuoming.setText("");
										// Clearing the pending path here is what lets commit pass
										// its check after a successful upload.
										EduApproveProfessionalFragment.this.path = null;
									}

									@Override
									public void onAllError() {
										uploadFailed(path);
									}

									@Override
									public void onProgress(
											final String imgKey, String filePath,
											double percent) {
										HashMap<String, String> hashMap = new HashMap<String, String>();
										hashMap.put("path", path);
										// The grid cell is created on the first progress callback
										// only; later callbacks find it by path and just update
										// the bar.
										boolean exist = adapter.isExist(path);
										if (!exist) {
											adapter.addView(hashMap);
											adapter.setOngetBarHander(new EduApproveGridViewAdapter.OngetBarHander() {
												@Override
												public void getbar(ProgressBar bar) {
													pb = bar;
												}
											});
										}
										
										if (pb != null) {
											// percent runs from 0 to 1, e.g. 0.42 sets the bar to
											// 42.
											pb.setProgress((int) (percent * 100));
										}
									}

								});
					}

					@Override
					public void onError() {
						// A token failure is handled the same as a failed upload.
						uploadFailed(path);
					}
				});
	
	}

	/**
	 * Description:上传失败：去掉这张图片的格子，恢复上传按钮，可以重新上传
	 */
	private void uploadFailed(String path) {
		// DescAndUrlList is untouched because entries are added only on success; path is also
		// kept, so the same image can be uploaded again.
		ToastUtil.showNormalShortToast("图片上传失败，请重试！");
		adapter.deleteAndNotifyUIchange(path);
		upload.setText("上传");
		upload.setBackgroundResource(R.drawable.common_blue_btn_selector);
		upload.setEnabled(true);
		card1.setEnabled(true);
		card1.setVisibility(View.VISIBLE);
	}
	 public String stringFilter(String str) throws PatternSyntaxException {
         // Matches any character outside a-z, A-Z, 0-9 and the CJK range U+4E00 to U+9FA5; each
         // match is removed.
         String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
		 Pattern p = Pattern.compile(regEx);
		 return p.matcher(str).replaceAll("").trim();
	 }

}
