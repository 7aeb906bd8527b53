/*
 * Lets a teacher post photo records with a description and shows and deletes earlier ones. A
 * picked photo is shown at once and uploaded in the background, first fetching a token and then
 * the file. When the upload succeeds, url is set to the domain plus the returned hash. Submitting
 * sends the description and url to addOrUpdateAlbum; if url is still empty, it retries every 400
 * ms up to six times before giving up. The record list loads ten items per request, at an offset
 * equal to the current adapter count, when the user pulls up. Delete buttons carry their row index
 * as a view tag and remove the row only after the server confirms.
 */
package com.caltatia.mmsh.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.EducationRecordAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.http.service.UploadImageService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.utils.SelectPhotoTool;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 老师教学记录 服务记录
 */
public class EducationRecordFragment extends BaseFragment implements View.OnClickListener,OnActionViewClickListener {

	private Button btn_upload_img;
	private ImageView iv_upload_image;
	private EditText textEditText;
	private TextView tv_commit;
	private TextView tv_clean;
	private TextView tv_num;

	private SelectPhotoTool tool;

	/**
	 * Read from the arguments and sent as targetId on submission.
	 */
	private String teacherID = "";
	/**
	 * Set only by the upload success callback; it is emptied by clear and after a successful
	 * submit, and getAndCheckData refuses to submit while it is empty.
	 */
	private String url;
	private String text;
	/** 代表相册activity的常量ID */
	private int START_IMAGEGALLERY_ACTIVITY_ADDPIC = 1;
	/**
	 * Only ever set to the empty string in this class, and sent as albumId with each submission.
	 */
	private String albumId="";
	private EducationRecordAdapter adapter;
	private MyListView educationRecordListView;
	private PullToRefreshScrollView pull_torefresh_scrollview;
	private String storeId;
	private JSONArray jsonArray;
	/** 提交时等待图片上传的次数 */
	private int waits;
	

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_education_record, container, false);
	}

	/**
	 * Create the fragment through this method: initData reads getArguments() without a null check
	 * and uses "" as the default for each key.
	 */
	public static EducationRecordFragment getInstance(String teacher, String store) {
		EducationRecordFragment educationRecordFragment = new EducationRecordFragment();
		Bundle args = new Bundle();
		args.putString("teacherId", teacher);
		args.putString("storeId", store);
		educationRecordFragment.setArguments(args);
		return educationRecordFragment;
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		setTitleBar(view, R.string.education_record_title);
		TextView tvInstruction = (TextView) view.findViewById(R.id.recordInstruction);
		// The instruction string resource holds HTML markup, which is rendered as styled text.
		tvInstruction.setText(Html.fromHtml(this.getResources().getString(R.string.education_record_instruction)));

		/* 接收上个界面传过来的值 */
		Bundle data = getArguments();
		teacherID = data.getString("teacherId", "");
		storeId = data.getString("storeId", "");

		btn_upload_img = (Button) view.findViewById(R.id.btn_upload_img);
		iv_upload_image = (ImageView) view.findViewById(R.id.iv_upload_image);
		textEditText = (EditText) view.findViewById(R.id.img_text);
		tv_commit = (TextView) view.findViewById(R.id.tv_commit);
		tv_clean = (TextView) view.findViewById(R.id.tv_clean);
		tv_num = (TextView) view.findViewById(R.id.tv_num);

		btn_upload_img.setOnClickListener(this);
		iv_upload_image.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		tv_clean.setOnClickListener(this);

		textEditText.addTextChangedListener(watcher);
		
		educationRecordListView = (MyListView) view.findViewById(R.id.educationRecordListView);
		adapter = new EducationRecordAdapter(getActivity());
		adapter.setOnActionViewClickListener(this);
		educationRecordListView.setAdapter(adapter);
		
		pull_torefresh_scrollview = (PullToRefreshScrollView) view.findViewById(R.id.pull_torefresh_scrollview);
		// Only pull-up is enabled, which is why the pull-down handler is empty.
		pull_torefresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull_torefresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The offset is the number of records already loaded; with 20 rows shown, this
				// requests skip 20 and size 10.
				getInfo(adapter.getCount());
			}
		});
		getInfo(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_upload_image:
		case R.id.btn_upload_img:
			addTeacherPic();
			break;
		case R.id.tv_commit:
			// 提交
			sendAddAlbum();
			break;
		case R.id.tv_clean:

			// Resets the picker to its empty state; albumId and the waits counter are left
			// unchanged.
			btn_upload_img.setVisibility(View.VISIBLE);
			textEditText.setText("");
			iv_upload_image.setImageResource(R.drawable.img_indeximage_default);
			url = "";
			
			break;
		case R.id.del:
			// The tag must hold an Integer row index, and the record at that index in the adapter
			// data supplies the albumId to delete.
			final int position = (Integer) v.getTag();
			JSONArray records = ((EducationRecordAdapter) educationRecordListView.getAdapter()).getData();
			String deleteAlbumId = (String) ((JSONObject) records.get(position)).get("albumId");
			deleteItem(position,deleteAlbumId);
			break;
		}

	}
	/**
	 * 删除图片
	 */
	private void deleteItem(final int position,String deleteAlbumId){
		RequestParams keyMap = new RequestParams();
		keyMap.put("albumId",deleteAlbumId);
		PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/service/delAlbum" ,
				new JsonObjectListener() {

					@Override
					public void onObjError() {
				    ToastUtil.showNormalShortToast("删除失败！");
					}

					@Override
					public void onJsonObject(JSONObject obj) {
					ToastUtil.showNormalShortToast("删除成功！");
					((EducationRecordAdapter) educationRecordListView.getAdapter()).getData().remove(position);
					((EducationRecordAdapter) educationRecordListView.getAdapter()).notifyDataSetChanged();
					}
				});
	}

	/**
	 * 选择图片
	 */
	private void addTeacherPic() {
		// A new tool is made for each pick; before the first pick, tool is null and
		// onActivityResult returns early.
		tool = new SelectPhotoTool(getActivity(), this);
		tool.setUsePreview(true, 1);
		tool.showSelectDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (tool == null) {
			return;
		}
		// A null path leaves the preview, the upload state and the buttons unchanged.
		String path = tool.onActivityResult(requestCode, resultCode, data);
		if (path != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			iv_upload_image.setImageBitmap(bitmap);
			btn_upload_img.setVisibility(View.INVISIBLE);
			// The upload runs asynchronously, so url stays empty until its success callback runs.
			UpImgToQiNiu(path);
			tv_clean.setBackgroundResource(R.drawable.common_blue_btn_selector);
		}

	}

	/**
	 * 发送数据
	 */
	public void sendAddAlbum() {
		// A false result can also mean a retry has been scheduled, in which case sendAddAlbum will
		// run again in 400 ms.
		boolean isLegal = getAndCheckData();
		if (isLegal) {
			showProgressDialog(getActivity());
			RequestParams keyMap = new RequestParams();
			keyMap.put("category", "2");
			keyMap.put("targetId", teacherID);
			keyMap.put("albumId", albumId);
			keyMap.put("url", url);
			keyMap.put("text", text);
			PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/service/addOrUpdateAlbum",
					new JsonObjectListener() {

						@Override
						public void onObjError() {
							ToastUtil.showNormalShortToast("提交审核失败！");
							dismissProgressDialog();
						}

						@Override
						public void onJsonObject(JSONObject obj) {
							ToastUtil.showNormalShortToast("提交审核成功！");
							textEditText.setText("");
							iv_upload_image.setImageResource(R.drawable.img_indeximage_default);
							btn_upload_img.setVisibility(View.VISIBLE);
							url = "";
							albumId = "";
							// Pauses the thread running this callback for 500 ms before the dialog
							// is dismissed.
							SystemClock.sleep(500);
							dismissProgressDialog();
						}
					});
		}
	}

	private boolean getAndCheckData() {
		boolean legal = false;
		// Trimming makes a description of only spaces count as empty.
		text = textEditText.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			ToastUtil.showNormalShortToast("照片描述不能为空！");
		} else {
			// 等待图片上传完成，最多 6 次：不阻塞主线程，400ms 后再提交一次
			if (TextUtils.isEmpty(url) && waits < 6) {
				waits++;
				tv_commit.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendAddAlbum();
					}
				}, 400);
			} else if (TextUtils.isEmpty(url)) {
				waits = 0;
				ToastUtil.showNormalShortToast("上传图片失败，提交不成功！");
			} else {
				waits = 0;
				legal = true;
			}
		}
		return legal;
	}
	
	/**
	 * 获取图片列表
	 */
	public void getInfo(final int skipp) {
		RequestParams keyMap = new RequestParams();
		keyMap.put("cId", UserManager.getUserObj().getString("bcId"));
		keyMap.put("skip", "" + skipp);
		keyMap.put("size", "10");
		PublicService.getInstance().doObjectRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/client/classOKPicList",
				new JsonObjectListener() {

					@Override
					public void onObjError() {
						// The pull indicator is stopped on both failure and success.
						pull_torefresh_scrollview.onRefreshComplete();
					}

					@Override
					public void onJsonObject(JSONObject obj) {
						// The request offset is handed to the adapter together with the new
						// picList.
						adapter.notifyDataSetChanged(skipp, obj.getJSONArray("picList"));
						pull_torefresh_scrollview.onRefreshComplete();

					}
				});
	}

	
	// 上传图片到七牛
	private void UpImgToQiNiu(final String path) {
		UploadImageService.getInstance().getToken(getActivity(), new UploadImageService.onSucessListener() {

			@Override
			public void onSucess(String qiniuToken, final String domain) {
				UploadImageService.getInstance().uploadFileAndListener("", "", qiniuToken, path, new UploadImageService.onAllSucessListener() {

					@Override
					public void onSucess(String imgKey, String hash) {
						// The domain and hash are joined with no separator added; the image key is
						// not used.
						url = domain + hash;
					}

					@Override
					public void onProgress(String imgKey, String filePath, double percent) {

					}

					// Upload or token failures leave url empty, so a later submit ends with the
					// upload-failed toast after its retries.
					@Override
					public void onAllError() {

					}

				});

			}

			@Override
			public void onError() {

			}
		});
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter shows the untrimmed length over 100, for example "12/100".
			int length = textEditText.getText().toString().length();
			tv_num.setText(length + "/100");
			// The clear button gets common_gray_btn_selector only when the text is empty; picking
			// a photo also sets it to common_blue_btn_selector.
			if (length == 0) {
				tv_clean.setBackgroundResource(R.drawable.common_gray_btn_selector);
			} else {
				tv_clean.setBackgroundResource(R.drawable.common_blue_btn_selector);
			}
		}
	};

	
}
