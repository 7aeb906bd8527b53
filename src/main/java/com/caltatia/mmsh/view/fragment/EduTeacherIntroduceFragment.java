/*
 * Drives a screen where a teacher profile is loaded, edited, saved as a local draft or submitted
 * to the server. initData wires the views and calls getDateFormNetAndUpdateUI. That fills the form
 * from the server reply, or from a draft in SharedPreferences when the reply lacks a name, school
 * or photo address; that outcome, kept in isNetObjEmpty, later decides how strict validation is.
 * Chosen pictures pass through onActivityResult and UpImgToQiNiu, which write remote addresses
 * into Url and morePicUrlAndId from background threads, while saveToNative and sendTeacherInfo run
 * on their own threads and poll those fields before getAndCheckPagerData builds the payload. A
 * picture row's index is the shared key between ll_add_other_img children, their view tags,
 * morePicUrlAndId and morePicPaths, so deleting a row renumbers all of them together.
 */
package com.caltatia.mmsh.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.MmshApplication;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.TeacherAgeLvAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.http.service.UploadImageService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.KeyboardUtil;
import com.caltatia.mmsh.utils.SelectPhotoTool;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.caltatia.mmsh.widget.MyEditText;
import com.caltatia.mmsh.widget.PopWinOption;
import com.pickerview.TimePopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class EduTeacherIntroduceFragment extends BaseFragment implements OnClickListener,OnItemClickListener {

	private TextView btnOption;
	/**
	 * Spinner labels; getAndCheckPagerData turns the chosen position 0, 1 or 2 into the type codes
	 * "1", "2" and "5", and showBackFromDate maps a loaded type back to a position.
	 */
	String[] level = { "专职老师", "在校学生", "专业达人" };
	private RelativeLayout rl_edu_teacher_check_name, rl_edu_teacher_check_professional;
	private Spinner spinner1, spinner2;
	private ImageView teacherPic, iv_add_other_img, currentImageView;
	// 获取添加资质的按钮
	private Button btn_add_teacher_pic, btn_upload_more_img, btn_add_experience, btn_add_other_img;
	private LinearLayout ll_experience, ll_add_other_img, ll_bottom_btns;
	private TextView teacher_age,com_info_finish,pre_view,save,realname_auth,professional_auth;
	private View rootView; 
	private RadioGroup radiogroup_sex;
	
	// 获取点击按钮后的Intent的标记
	private int START_IMAGEGALLERY_ACTIVITY_ADDPIC = 1, START_IMAGEGALLERY_ACTIVITY_ADDPIC_MORE = 2;
	/**
	 * Reused across previews: getDateForhashMap2Preview overwrites its keys on each call, and
	 * onActivityResult adds the local avatar path under "path".
	 */
	private HashMap<String, Object> hashMap2Preview = new HashMap<String, Object>();
	/**
	 * Form values filled by getAndCheckPagerData just before they are saved or sent; Url instead
	 * holds the avatar's remote address and is empty while a new avatar upload is pending.
	 */
	private String name, gender, introduce, ofSchoolAge, quote, school, education, regFrom, Url = "", type, info, experience;
	/**
	 * Current spinner position, updated by the selection listener and read both for the preview
	 * and for the submitted type code.
	 */
	private int typeInt = 0;
	private TimePopupWindow timePopupWindow;
	// 调用系统相册相关
	private int photoRequestCode;
	/**
	 * Holds storeId and teacherId as passed in, and is handed unchanged to the auth fragments and
	 * to the preview.
	 */
	private HashMap<String, String> map;
	private EditText startDateTime, endDateTime, etNickName, complteUserAddress, complteUserSign, teacher_rank_et;
	private MyEditText calender_myet, personal_intruduce, pic_myet;
	private ScrollView scrollview;
	/**
	 * True when the server record lacked a name, school or photo address; it then skips most
	 * required-field checks and is the only case in which saving a draft reports success.
	 */
	private boolean isNetObjEmpty;
	/**
	 * 图片跟当前添加的文本框连接Map
	 */
	private HashMap<Integer, String> morePicUrlAndId = new HashMap<Integer, String>();
	/**
	 * 临时存储图片路径的Map
	 */
	private HashMap<String, String> morePicPaths = new HashMap<String, String>();
	private String realNameAuth = "", professionalAuth = "";
	private String storeId,touxian = "";
	// 实名认证为2 就是已验证 为1 为待验证 为3 为审核中
	private Integer realNameStatus = 1, certificationStatus = 1;
	/**
	 * Rebuilt by passThing on every validation or preview, so it always reflects the current
	 * experience rows.
	 */
	private JSONArray JSArrayExperience = new JSONArray();
	private JSONArray JSArrayIntroduce = new JSONArray();
	/**
	 * Copied from the last server reply; realNameAuthToPass is handed to the real-name auth screen
	 * when its row is tapped.
	 */
	private JSONArray professionalAuthToPass;
	private JSONObject realNameAuthToPass;
	private PopWinOption mPopupWindow;
	private String teacherId;
	private SelectPhotoTool tool;
	/**
	 * Activity window attributes captured on the first date-picker use, so the dimming can be
	 * undone when the picker closes.
	 */
	private WindowManager.LayoutParams params;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * SharedPreferences file for drafts; each draft is stored under the logged-in user's "bcId".
	 */
	private String SP_NAME="saveInfo";
	private PopupWindow pw;
	
	
	/**
	 * 是否有图片上传
	 */
	private boolean isUpImg=false;
	private TextView textViewCommit;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The progress dialog opened here stays up until the first profile load reports success or
		// error.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);
		inflater.cloneInContext(contextThemeWrapper);
		rootView = inflater.inflate(R.layout.fragment_edu_teacher_introduce, container, false);
		showProgressDialog(getActivity());
		return rootView;
	}
	
	public static EduTeacherIntroduceFragment getInstance() {
		return new EduTeacherIntroduceFragment(); 
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		// Order matters: rootView and every view below must exist before getDateFormNetAndUpdateUI
		// runs at the end, because its callback fills and locks them.
		setTitleBar(view, R.string.edu_teacher_introduce);
		textViewCommit = (TextView) view.findViewById(R.id.actionbar_finish);
		btnOption = setRightTitle(view, R.string.option, Color.BLACK);
		btnOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog(getActivity());
				// Submission sleeps while it waits for uploads, so it runs off the main thread;
				// Looper.prepare gives that thread a looper so the toasts it shows can be created
				// there.
				new Thread(){
					@Override
					public void run() {
						Looper.prepare(); 
						sendTeacherInfo();
					}
				}.start();
			}
		});
		rl_edu_teacher_check_name = (RelativeLayout) view.findViewById(R.id.edu_teacher_check_name);
		rl_edu_teacher_check_name.setOnClickListener(this);
		rl_edu_teacher_check_professional = (RelativeLayout) view.findViewById(R.id.edu_teacher_check_professional);
		rl_edu_teacher_check_professional.setOnClickListener(this);
		teacher_age = (TextView) view.findViewById(R.id.teacher_age);
		teacher_age.setOnClickListener(this);
		teacher_rank_et = (EditText) view.findViewById(R.id.teacher_rank_et);
		// Date fields of the first experience row use TYPE_NULL so the keyboard never opens and
		// input comes only from the month picker.
		teacher_rank_et = (EditText) view.findViewById(R.id.teacher_rank_et);
		startDateTime = (EditText) view.findViewById(R.id.starttime);
		endDateTime = (EditText) view.findViewById(R.id.endtime);
		startDateTime.setInputType(InputType.TYPE_NULL);
		endDateTime.setInputType(InputType.TYPE_NULL);
		startDateTime.setOnClickListener(this);
		endDateTime.setOnClickListener(this);
		btn_add_teacher_pic = (Button) view.findViewById(R.id.btn_add_teacher_pic);
		btn_add_teacher_pic.setOnClickListener(this);
		teacherPic = (ImageView) view.findViewById(R.id.teacher_pic);
		teacherPic.setOnClickListener(this);
		etNickName = (EditText) view.findViewById(R.id.etNickName);
		realname_auth = (TextView) view.findViewById(R.id.realname_auth);
		professional_auth = (TextView) view.findViewById(R.id.professional_auth);
		complteUserAddress = (EditText) view.findViewById(R.id.complteUserAddress);
		complteUserSign = (EditText) view.findViewById(R.id.complteUserSign);
		scrollview = (ScrollView) view.findViewById(R.id.scrollview);
		personal_intruduce = (MyEditText) view.findViewById(R.id.personal_intruduce);
		personal_intruduce.hint("可输入文字+英文+数字。用以突出介绍老师背景亮点，初步给家长一个好印象，以及认可度。");
		personal_intruduce.getEt().addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// stringFilter drops every character outside ASCII letters, digits and the common
				// CJK range, then trims. For example "Hi, 你好!" becomes "Hi你好", and because inner
				// spaces are dropped too, "a b" becomes "ab". The field is rewritten and a toast
				// is shown only when the filtered text differs from the trimmed input.
				String stringFilter = stringFilter(s.toString());
				if (!s.toString().trim().equals(stringFilter)) {
					personal_intruduce.setText(stringFilter);
					ToastUtil.showNormalShortToast("个人简介为文字+英文+数字");
				}
			}
		});
		
		calender_myet = (MyEditText) view.findViewById(R.id.calender_myet);
		calender_myet.hint("可输入文字+英文+数字。用以突出介绍老师背景经历，过往荣耀，增加家长对老师的可信任度，认可度。");
		pic_myet = (MyEditText) view.findViewById(R.id.pic_myet);
		pic_myet.hint("照片说明。可输入文字+英文+数字。可以上传专业证书，名人合影等等照片，用以更全面生动介绍老师的专业能力和水平。最多可上传十张照片。");
		btn_upload_more_img = (Button) view.findViewById(R.id.upload_more_img);
		iv_add_other_img = (ImageView) view.findViewById(R.id.iv_add_other_img);
		btn_upload_more_img.setOnClickListener(this);
		iv_add_other_img.setOnClickListener(this);
		radiogroup_sex = (RadioGroup) view.findViewById(R.id.radiogroup_sex);
		btn_add_experience = (Button) view.findViewById(R.id.btn_add_experience);
		btn_add_other_img = (Button) view.findViewById(R.id.btn_add_other_img);
		ll_experience = (LinearLayout) view.findViewById(R.id.ll_experience);
		ll_add_other_img = (LinearLayout) view.findViewById(R.id.ll_add_other_img);
		ll_bottom_btns = (LinearLayout) view.findViewById(R.id.ll_bottom_btns);
		onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			// 监听虚拟键盘的显示与消失
			@Override
			public void onGlobalLayout() {
				// The height difference between the window's root view and this fragment's view
				// grows when the soft keyboard resizes the window; above 500 pixels the keyboard
				// is treated as open and the bottom buttons are hidden so they do not ride up over
				// the form.
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if (heightDiff > 500) {
					ll_bottom_btns.setVisibility(View.GONE);
				} else {
					ll_bottom_btns.setVisibility(View.VISIBLE);
				}
			}
		};
		// 注册对虚拟键盘显示与消失的监听
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		btn_add_experience.setOnClickListener(this);
		btn_add_other_img.setOnClickListener(this);
		com_info_finish = (TextView) view.findViewById(R.id.com_info_finish);
		pre_view = (TextView) view.findViewById(R.id.pre_view);
		save = (TextView) view.findViewById(R.id.save);
		com_info_finish.setOnClickListener(this);
		pre_view.setOnClickListener(this);
		save.setOnClickListener(this);
		spinner1 = (Spinner) view.findViewById(R.id.field_item_spinner);
		InitSpinnerTeacherType(level, spinner1);
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the position is stored; the conversion to a type code happens at validation
				// time.
				typeInt = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// These listeners serve the first experience row and the first picture row from the
		// layout; rows added later get their own listeners with index tags.
		view.findViewById(R.id.del_exp).setOnClickListener(this);
		view.findViewById(R.id.del_moreimg).setOnClickListener(this);
		getDateFormNetAndUpdateUI();
	
	}
	/**
	 * Matches one character that is not a-z, A-Z, 0-9 or in U+4E00 to U+9FA5; replaceAll removes
	 * each match, and the result is trimmed. An input made only of punctuation returns an empty
	 * string. The regex is a fixed literal, so the declared PatternSyntaxException is not raised
	 * by this call.
	 */
	public String stringFilter(String str) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(str);
		return matcher.replaceAll("").trim();
	}
	/**
	 * 从网络获取信息并更新界面
	 */
	private void getDateFormNetAndUpdateUI() {
		// storeId is set only through getTeacherIdAndStoreId; without it no request is made.
		if (TextUtils.isEmpty(storeId)) {
			ToastUtil.showNormalShortToast("storeId 为空！");
		} else {
			RequestParams pa = new RequestParams();
			pa.put("storeId", storeId);
			pa.put("teacherId", teacherId);
			PublicService.getInstance().doMSMRequest(getActivity(), pa, "https://service.example/api/mmdzg/service/queryTeacherInfo", new JsonObjectListener() {
				@Override
				public void onObjError() {
					dismissProgressDialog();
				}

				@Override
				public void onJsonObject(JSONObject obj) {
					// 当不能获取图片时，本地获取
					isNetObjEmpty = checkNetObject(obj);
					if (isNetObjEmpty) {
						showBackFromSave();
					} else {
						// 当成功获取到网络信息，显示并全部更新
						showBackFromDate(obj);
					}
					// canSubmit "0" locks every input; any other value, including a missing key,
					// leaves the form editable.
					String cansubmit = obj.getString("canSubmit");
					//"0"为不可以编辑
					if ("0".equals(cansubmit)) {
						setChangeAble(false);
					}else{
						setChangeAble(true);
					}
					dismissProgressDialog();
				}
			});
		}

	}

	/**
	 * Returns true when the name, the school or the address inside the "teacherPic" object is
	 * empty. The reply must contain a "teacherPic" object, because its "url" is read without a
	 * check.
	 */
	protected boolean checkNetObject(JSONObject obj) {
		JSONObject teacherPic;
		String name = obj.getString("name");
		String school = obj.getString("school");
		teacherPic = obj.getJSONObject("teacherPic");
		String url = teacherPic.getString("url");
		return TextUtils.isEmpty(name) || TextUtils.isEmpty(school) || TextUtils.isEmpty(url);
	}

	/**
	 * Runs when this fragment is shown again after being hidden, for example on returning from the
	 * auth screens, and reloads only the two auth states and their payloads so the status labels
	 * are current. Status 1 shows "not done", 2 shows "done" in a different colour, 3 shows "under
	 * review", and both 2 and 3 make the row unclickable so the auth screen cannot be reopened.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			RequestParams pa = new RequestParams();
			pa.put("storeId", storeId);
			pa.put("teacherId", teacherId);
			PublicService.getInstance().doMSMRequest(getActivity(), pa, "https://service.example/api/mmdzg/service/queryTeacherInfo", new JsonObjectListener() {
				@Override
				public void onObjError() {
				}

				@Override
				public void onJsonObject(JSONObject obj) {
					realNameAuthToPass = obj.getJSONObject("realNameAuth");
					professionalAuthToPass = obj.getJSONArray("professionalAuth");
					realNameStatus = obj.getInteger("realNameStatus");
					certificationStatus = obj.getInteger("certificationStatus");
					if (1 == realNameStatus) {
						realname_auth.setTextColor(Color.parseColor("#999999"));
						realname_auth.setText("未完成");
					} else if (2 == realNameStatus) {
						realname_auth.setTextColor(Color.parseColor("#7FBE81"));
						realname_auth.setText("已完成");
						rl_edu_teacher_check_name.setClickable(false);
					} else if (3 == realNameStatus) {
						realname_auth.setTextColor(Color.parseColor("#999999"));
						realname_auth.setText("审核中");
						rl_edu_teacher_check_name.setClickable(false);
					}
					if (1 == certificationStatus) {
						professional_auth.setTextColor(Color.parseColor("#999999"));
						professional_auth.setText("未完成");
					} else if (2 == certificationStatus) {
						professional_auth.setTextColor(Color.parseColor("#7FBE81"));
						professional_auth.setText("已完成");
						rl_edu_teacher_check_professional.setClickable(false);
					} else if (3 == certificationStatus) {
						professional_auth.setTextColor(Color.parseColor("#999999"));
						professional_auth.setText("审核中");
						rl_edu_teacher_check_professional.setClickable(false);
					}
				}	 
			});
		}
	}

	/**
	 * Fills every field from either a server reply or a saved draft. The draft stores "teacherPic"
	 * as a plain address string while the server sends an object, hence the isNetObjEmpty branch.
	 * Auth statuses are kept when absent, which is the case for drafts. Experience and introduce
	 * arrive as JSON strings and are parsed into arrays here.
	 */
	private void showBackFromDate(JSONObject obj) {
		String teacherId=obj.getString("teacherId");
		String url = "",name, school,education, quote, gender, info, regFrom;
		Integer type,ofSchoolAge;
		JSONArray experienceJsonArray,introduceJsonArray;
		if (!isNetObjEmpty) {
			url = obj.getJSONObject("teacherPic").getString("url");
		}else {
			url = obj.getString("teacherPic");
		}
		name = obj.getString("name");
		school = obj.getString("school");
		education = obj.getString("education");
		quote = obj.getString("quote");
		gender = obj.getString("gender");
		type = obj.getInteger("type");
		ofSchoolAge = obj.getInteger("ofSchoolAge");
		info = obj.getString("info");
		regFrom = obj.getString("regFrom");
		experienceJsonArray = JSON.parseArray(obj.getString("experience"));
		introduceJsonArray = JSON.parseArray(obj.getString("introduce"));
		realNameAuthToPass = obj.getJSONObject("realNameAuth");
		professionalAuthToPass = obj.getJSONArray("professionalAuth");
		// Drafts carry no status keys, so the values already held, 1 by default, are kept rather
		// than replaced with null.
		realNameStatus = obj.containsKey("realNameStatus") ? obj.getInteger("realNameStatus") : realNameStatus;
		certificationStatus = obj.containsKey("certificationStatus") ? obj.getInteger("certificationStatus") : certificationStatus;
		touxian = obj.getString("firstTitle");
		teacher_rank_et.setText(touxian);
		if (realNameStatus != null) {
			if (1 == realNameStatus) {
				realname_auth.setTextColor(Color.parseColor("#999999"));
				realname_auth.setText("未完成");
			} else if (2 == realNameStatus) {
				realname_auth.setTextColor(Color.parseColor("#7FBE81"));
				realname_auth.setText("已完成");
				rl_edu_teacher_check_name.setClickable(false);
			} else if (3 == realNameStatus) {
				realname_auth.setTextColor(Color.parseColor("#999999"));
				realname_auth.setText("审核中");
				rl_edu_teacher_check_name.setClickable(false);
			}
		}
		if (certificationStatus != null) {
			if (1 == certificationStatus) {
				professional_auth.setTextColor(Color.parseColor("#999999"));
				professional_auth.setText("未完成");
			} else if (2 == certificationStatus) {
				professional_auth.setTextColor(Color.parseColor("#7FBE81"));
				professional_auth.setText("已完成");
				rl_edu_teacher_check_professional.setClickable(false);
			} else if (3 == certificationStatus) {
				professional_auth.setTextColor(Color.parseColor("#999999"));
				professional_auth.setText("审核中");
				rl_edu_teacher_check_professional.setClickable(false);
			}
		}
		// A non-empty address hides the add-photo button and becomes Url, so a later submit can
		// reuse it without a new upload.
		if (url != null && !TextUtils.isEmpty(url)) {
			ImageLoaderUtil.setLoadImage(teacherPic, url, url);
			Url = url;
			btn_add_teacher_pic.setVisibility(View.INVISIBLE);
		}
		etNickName.setText(name);
		complteUserAddress.setText(school);
		complteUserSign.setText(quote);
		// Gender "1" is male; any other value, including null, selects female.
		if ("1".equals(gender)) {
			radiogroup_sex.check(R.id.male);
		} else {
			radiogroup_sex.check(R.id.famale);
		}
		if (type != null) {
			// Only codes 1 to 5 move the spinner: code 5 selects the third label and other codes
			// select position type − 1, so code 2 selects position 1.
			if (type > 0 && type < 6) {
				if (type == 5) {
					spinner1.setSelection(2, true);
				} else {
					spinner1.setSelection(type-1, true);
				}
				
			}
		}
		if (ofSchoolAge != null) {
			ofSchoolAge = obj.getInteger("ofSchoolAge");
			teacher_age.setText(ofSchoolAge+"");
		}
		// Row 0 of both lists comes from the fragment layout; for i > 0 a row is inflated and
		// appended before child i is filled, so child i always exists when it is read below.
		personal_intruduce.setText(info);
		if (experienceJsonArray != null) {
			for (int i = 0; i < experienceJsonArray.size(); i++) {
				JSONObject object = experienceJsonArray.getJSONObject(i);
				String expStart = object.getString("expStart");
				String expEnd = object.getString("expEnd");
				String experienceInfo = object.getString("info");
				// 若非第一次，就新加一个地方
				if (i != 0) {
					final View experienceView = View.inflate(getActivity(), R.layout.item_teacher_introduce_experience, null);
					final MyEditText text = (MyEditText) experienceView.findViewById(R.id.calender_myet);
					final View child = experienceView.findViewById(R.id.calander_include);
					ImageView iv_del_exp = (ImageView) experienceView.findViewById(R.id.del_exp);
					// The tag is the row's index and is what showDelDialog removes; showDelDialog
					// renumbers tags after a deletion so they stay equal to child positions.
					iv_del_exp.setTag(i);
					iv_del_exp.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showDelDialog(true, (Integer) v.getTag());
						}
					});
					((EditText) child.findViewById(R.id.starttime)).setInputType(InputType.TYPE_NULL);
					child.findViewById(R.id.starttime).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showTimePopWindow((EditText) child.findViewById(R.id.starttime));
						}
					});
					((EditText) child.findViewById(R.id.endtime)).setInputType(InputType.TYPE_NULL);
					child.findViewById(R.id.endtime).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showTimePopWindow((EditText) child.findViewById(R.id.endtime));
						}
					});
					ll_experience.addView(experienceView);
				}
				View ll_experience_view = ll_experience.getChildAt(i);
				TextView tvStartTime = (TextView) ll_experience_view.findViewById(R.id.starttime);
				TextView tvEndtime = (TextView) ll_experience_view.findViewById(R.id.endtime);
				MyEditText ET = (MyEditText) ll_experience_view.findViewById(R.id.calender_myet);
				tvStartTime.setText(expStart);
				tvEndtime.setText(expEnd);
				ET.setText(experienceInfo);
			}
		}
		// 加载其他信息
		if (introduceJsonArray != null) {
			for (int i = 0; i < introduceJsonArray.size(); i++) {
				JSONObject object = introduceJsonArray.getJSONObject(i);
				String picUrl = object.getString("picUrl");
				String introduceInfo = object.getString("info");
				String objectId = object.getString("objectId");
				// A loaded first picture hides the upload button over the first picture slot.
				if (i == 0&&picUrl!=null) {
					btn_upload_more_img.setVisibility(View.INVISIBLE);
				}
				if (i != 0) {
					View viewMoreImg = View.inflate(getActivity(), R.layout.item_teacher_introduce_other_img, null);
					final View child = viewMoreImg.findViewById(R.id.pic_moreimg);
					MyEditText pic_myet = (MyEditText) viewMoreImg.findViewById(R.id.pic_myet);
					pic_myet.setMaxLength(100);
					ll_add_other_img.addView(viewMoreImg);
					 ImageView del_moreimg = (ImageView) viewMoreImg.findViewById(R.id.del_moreimg);
					del_moreimg.setTag(i);
					del_moreimg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showDelDialog(false, (Integer) v.getTag());
						}
					});
					Button btn = (Button) child.findViewById(R.id.upload_more_img);
					btn.setVisibility(View.INVISIBLE);
					ImageView iv = (ImageView) child.findViewById(R.id.iv_add_other_img);
					// The tag equals the row's child index, because the row was appended just
					// above.
					iv.setTag(ll_add_other_img.getChildCount() - 1);
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int tag = (Integer) v.getTag();
							// currentImageView and its tag tell onActivityResult which row the
							// chosen picture belongs to.
							currentImageView = (ImageView) child.findViewById(R.id.iv_add_other_img);
							currentImageView.setTag(tag);
							addMorePic();
						}
					});
				} 
				ImageView iv = (ImageView)ll_add_other_img.getChildAt(i).findViewById(R.id.iv_add_other_img) ;
				MyEditText et = (MyEditText)ll_add_other_img.getChildAt(i).findViewById(R.id.pic_myet) ;
				// Loaded pictures start with their remote address and server object id, so an
				// unchanged picture is resubmitted as it is and a replaced one keeps its id.
				morePicUrlAndId.put(i, picUrl+"@"+objectId);
				morePicPaths.put("morePic" + i, picUrl);
				ImageLoaderUtil.setLoadImage(iv, picUrl, picUrl);
				et.setText(introduceInfo);
			}
		}	
	}

	/**
	 * Asks for confirmation, then removes the row at position from the experience list (isDelExp
	 * true) or from the picture list. For pictures, the index-keyed data is shifted along with the
	 * views, so index i still points at the same picture.
	 */
	private void showDelDialog(final boolean isDelExp, final int position) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create(); 
		final  View view = View.inflate(getActivity(), R.layout.del_dialog_teacher, null);
		dialog.setView(view,20,30,20,30);
		TextView comform = (TextView) view.findViewById(R.id.comform);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		comform.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDelExp) {
					ll_experience.removeViewAt(position);
				} else {
					changeAndDelMapPosition(morePicUrlAndId, position);
					ll_add_other_img.removeViewAt(position);
					// The deleted row's path is removed first; the loop below then moves each
					// later path down one slot. With rows 0, 1, 2 and position 1, "morePic1" is
					// dropped and then refilled with the value moved out of "morePic2".
					morePicPaths.remove("morePic" + position);
				}
				// 后面的行前移一位，它们的位置标记和图片路径跟着前移
				ViewGroup rows = isDelExp ? ll_experience : ll_add_other_img;
				for (int i = position; i < rows.getChildCount(); i++) {
					// Tags feed showDelDialog and addMorePic, so every row from position on gets
					// its new child index.
					rows.getChildAt(i).findViewById(isDelExp ? R.id.del_exp : R.id.del_moreimg).setTag(i);
					if (!isDelExp) {
						rows.getChildAt(i).findViewById(R.id.iv_add_other_img).setTag(i);
						rows.getChildAt(i).findViewById(R.id.upload_more_img).setTag(i);
						morePicPaths.put("morePic" + i, morePicPaths.remove("morePic" + (i + 1)));
					}
				}
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
			}
		});	
		 // Places the dialog at offset 0,0 and makes it closable only through its two buttons.
		 Window window = dialog.getWindow();  
         WindowManager.LayoutParams wl = window.getAttributes();  
         wl.x = 0;  
         wl.y = 0; 
        dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Removes key position and moves each larger key down by one. For example {0:a, 1:b, 2:c} with
	 * position 1 becomes {0:a, 1:c}. Keys below position are untouched.
	 */
	private void changeAndDelMapPosition(HashMap<Integer, String> map, int position) {
		map.remove(position);
		// 后面的位置前移，先收集再放回，避免遍历时修改Map
		HashMap<Integer, String> shifted = new HashMap<Integer, String>();
		Iterator<Map.Entry<Integer, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, String> entry = iter.next();
			int key = entry.getKey();
			String vals = entry.getValue();
			if (key > position) {
				iter.remove();
				key--;
				shifted.put(key, vals);
			}
		}
		map.putAll(shifted);
	}

	/**
	 * Reads the draft stored under the user's "bcId"; when none exists, getString returns the ""
	 * default and the form is left as it is.
	 */
	protected void showBackFromSave() {
		SharedPreferences sp =MmshApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String jsonString = sp.getString(UserManager.getUserObj().getString("bcId"), "");
		if (!"".equals(jsonString)) {
			JSONObject object = JSON.parseObject(jsonString);
			showBackFromDate(object);
		}
	}

	/**
	 * Runs on a worker thread from the save button. Validation uses isSave true, which skips the
	 * real-name check. It then waits in 600 ms steps while an upload is in progress, giving up
	 * after the fifth step, about three seconds, and writes the validated fields as one JSON
	 * string with commit, which writes synchronously.
	 */
	public void saveToNative() {
		boolean andCheckPagerData = getAndCheckPagerData(true);
		if(andCheckPagerData){
		JSONObject object=new JSONObject();
			//保证所有图片信息上传成功
			boolean isGetAll=true;
			int i = 0;
			do {
				// The loop body runs at least once, so every save sleeps at least 600 ms even with
				// no upload pending; isUpImg is cleared by the thread started in UpImgToQiNiu.
				SystemClock.sleep(600);
				if (++i == 5) {
					ToastUtil.showNormalShortToast("图片保存失败，网络异常！");
					isGetAll=false;
				}
			} while (isUpImg&&isGetAll);
		object.put("teacherPic", Url);
		object.put("name", name);
		object.put("school", school);
		object.put("education", education);
		object.put("quote", quote);
		object.put("gender", gender);
		object.put("type", type);
		object.put("ofSchoolAge", ofSchoolAge);
		object.put("info", info);
		object.put("regFrom", regFrom );
		object.put("firstTitle", touxian);
		// experience and introduce are already JSON array strings, which is why showBackFromDate
		// parses them with JSON.parseArray.
		object.put("experience", experience);
		object.put("introduce", introduce);
		SharedPreferences sp =MmshApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(UserManager.getUserObj().getString("bcId"), object.toJSONString()).commit();
		// The draft is written either way; the message differs because a draft only matters while
		// the server record is incomplete.
		if (isNetObjEmpty) {
			ToastUtil.showNormalShortToast("保存成功");
		}else {
			ToastUtil.showNormalShortToast("保存失败！您已经提交过了，不需要再保存到本地！");
		}
	}else {
		dismissProgressDialog();
		ToastUtil.showNormalShortToast("保存失败！");
	}
	}

	// 初始化spinner适配器
	private void InitSpinnerTeacherType(String[] level, Spinner spinner) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.simple_spinner_item);
		for (int i = 0; i < level.length; i++) {
			adapter.add(level[i]);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Must be called before initData runs, since the profile request is skipped while storeId is
	 * empty; a null map leaves the previous ids in place.
	 */
	public void getTeacherIdAndStoreId(HashMap<String, String> map) {
		if (map != null) {
			this.map = map;
			storeId = map.get("storeId");
			teacherId = map.get("teacherId");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teacher_pic:
		case R.id.btn_add_teacher_pic:
			addTeacherPic();
			break;
		case R.id.teacher_age:
			   // A drop-down list of teaching ages; the pick is handled in onItemClick, which also
			   // closes pw.
			   View inflate = LayoutInflater.from(mContext).inflate(R.layout.teacher_age, null);
			   ListView teacher_age_lv = (ListView) inflate.findViewById(R.id.teacher_age_lv);
			   TeacherAgeLvAdapter lvAdapter = new TeacherAgeLvAdapter(mContext);
			   teacher_age_lv.setAdapter(lvAdapter);
			   teacher_age_lv.setOnItemClickListener(this);
			   pw = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			   pw.setTouchable(true);
			   pw.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.teacher_age_item_color)));
			   pw.setOutsideTouchable(true);
			   pw.showAsDropDown(v);
			
			
			break;
		case R.id.edu_teacher_check_name:
			EduApproveAuthFragment eduApproveAuthFragment = EduApproveAuthFragment.getInstance();	
			eduApproveAuthFragment.setTeacherId(map);
			eduApproveAuthFragment.getRealnameInfo(realNameAuthToPass);
			addToBackStack(eduApproveAuthFragment);
			break;
		case R.id.edu_teacher_check_professional:
			EduApproveProfessionalFragment eduApproveProfessionalFragment = EduApproveProfessionalFragment.getInstance();
			eduApproveProfessionalFragment.setTeacherId(map);
			addToBackStack(eduApproveProfessionalFragment);
			break;
		case R.id.btn_add_experience:
			// Experience rows are capped with most 5 and picture rows with most 10; see addMore
			// for how the cap is checked.
			addMore(ll_experience, true, 5);
			break;
		case R.id.btn_add_other_img:
			addMore(ll_add_other_img, false, 10);
			// Posted rather than run inline, so the scroll happens after this click handler has
			// finished adding the new row.
			MmshApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
			break;
		case R.id.com_info_finish:
			addToBackStack(CenterFragment.getInstance(true)); 
			break;
		case R.id.pre_view:
			PrevieweShopManagerFragment target = PrevieweShopManagerFragment.newInstance();
			// The preview map must be filled before the target fragment receives it.
			getDateForhashMap2Preview();
			target.getDataFromPrePager(hashMap2Preview);
			addToBackStack(target);
			break;
		case R.id.save:
			new Thread(){
				@Override
				public void run() {
					Looper.prepare(); 
					saveToNative();
				}
			}.start();
			break;
		// starttime, endtime and the two delete ids here belong to row 0; rows added later use
		// their own listeners.
		case R.id.starttime:
			showTimePopWindow(startDateTime);
			break;
		case R.id.endtime:
			showTimePopWindow(endDateTime);
			break;
		case R.id.del_exp:
			showDelDialog(true, 0);
			break;
		case R.id.del_moreimg:
			showDelDialog(false,0);
			break;
		case R.id.iv_add_other_img:
		case R.id.upload_more_img:
			// The first picture row's slot is always index 0, so its tag is reset here before the
			// picker opens.
			currentImageView = (ImageView) ll_add_other_img.getChildAt(0).findViewById(R.id.iv_add_other_img);
			currentImageView.setTag(0);
			addMorePic(); 
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a year-month picker and dims the activity window to 0.4 alpha while it is shown. An
	 * end month is accepted only when a start month is already filled in the same row and lies
	 * strictly before it, so equal months are refused. The start field is found through the end
	 * field's grandparent, which holds both fields.
	 */
	private void showTimePopWindow(final TextView textView) {
		KeyboardUtil.hideKeyBoard(getActivity());
		timePopupWindow = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH);
		timePopupWindow.setCyclic(true);
		timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(int which, Date date) {

				if (textView.getId() == R.id.endtime) {
					View parent = (View) textView.getParent();
					View grandParent = (View) parent.getParent();
					TextView startTV = (TextView) grandParent.findViewById(R.id.starttime);					
					String startTime = startTV.getText().toString().trim();
					if (TextUtils.isEmpty(startTime)) {
						ToastUtil.showNormalShortToast("请先输入开始时间");
					} else {
						// startTime was written by getYearMonth in "yyyy-MM", the same pattern
						// String2Date parses.
						Date startDate = String2Date(startTime);
						if (startDate.before(date)) {
							textView.setText(getYearMonth(date));
						} else {
							ToastUtil.showNormalShortToast("时间不合法，结束时间早于开始时间！");
						}
					}
				} else {
					textView.setText(getYearMonth(date));
				}
			}
		});
		timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full opacity using the attributes captured on first use.
				params.alpha = 1f;
				getActivity().getWindow().setAttributes(params);
			}
		});
		if (params == null) {
			params = getActivity().getWindow().getAttributes();
		}
		params.alpha = 0.4f;
		getActivity().getWindow().setAttributes(params);
		timePopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0, new Date());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is always consumed: it closes an open date picker first and only otherwise leaves
		// this fragment.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timePopupWindow!=null && timePopupWindow.isShowing()) {
				timePopupWindow.dismiss();
			}else {
				popBackStack();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	/**
	 * Clears the end field and warns when the end month is before the start month or after the
	 * current time; both fields must hold parseable "yyyy-MM" text, since String2Date returns null
	 * otherwise.
	 */
	protected void checkDate(TextView startView,TextView endView){
		String startText = startView.getText().toString().trim();
		String endText = endView.getText().toString().trim();
		Date startDate = String2Date(startText);
		Date endDate = String2Date(endText);
		Date now = new Date();
		if (endDate.before(startDate) || endDate.after(now)) {
			ToastUtil.showNormalShortToast("日期输入不合法");
			endView.setText("");
		}
	}
	/**
	 * Formats to "yyyy-MM", the only pattern String2Date accepts.
	 */
	private String getYearMonth(Date date) {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM");
		return format.format(date);
	}

	/**
	 * 添加其他更多 true为经历，false为更多图片
	 */
	private void addMore(ViewGroup parent, boolean isAddExp, int most) {
		// 当生成的编辑个数大于设置值时不增加
		if (most != 0) {
			// A row is refused only when the container already holds more than most children; most
			// 0 turns the limit off.
			if (parent.getChildCount() > most) {
				ToastUtil.showNormalShortToast("最多只能添加" + most + "个！");
				return;
			}
		}
		if (isAddExp) {
			int lastchild = parent.getChildCount() - 1;
			// A new row is added only when the last row has a description, so empty rows cannot
			// pile up.
			if (lastchild >= 0) {
				MyEditText lastET = (MyEditText) parent.getChildAt(lastchild).findViewById(R.id.calender_myet);
				String trim = lastET.getText().toString().trim();
				if (TextUtils.isEmpty(trim)) {
					ToastUtil.showNormalShortToast("您还没写具体的描述信息呢！");
					return;
				}
			}
			final View viewExp = View.inflate(getActivity(), R.layout.item_teacher_introduce_experience, null);
			 MyEditText editText = (MyEditText) viewExp.findViewById(R.id.calender_myet);
			 editText.setMaxLength(300);
			 editText.hint("可输入文字+英文+数字。用以突出介绍老师背景经历，过往荣耀，增加家长对老师的可信任度，认可度。");
			parent.addView(viewExp);
			 ImageView iv_del_exp = (ImageView) viewExp.findViewById(R.id.del_exp);
			// The new row's index equals the child count minus one, because addView has just run.
			iv_del_exp.setTag(parent.getChildCount()-1);
			iv_del_exp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDelDialog(true, (Integer) v.getTag());
				}
			});
			((EditText) viewExp.findViewById(R.id.starttime)).setInputType(InputType.TYPE_NULL);
			viewExp.findViewById(R.id.starttime).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTimePopWindow((EditText) viewExp.findViewById(R.id.starttime));
				}
			});
			((EditText) viewExp.findViewById(R.id.endtime)).setInputType(InputType.TYPE_NULL);
			viewExp.findViewById(R.id.endtime).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTimePopWindow((EditText) viewExp.findViewById(R.id.endtime));
				}
			});
		} else {
			int lastchild = parent.getChildCount() - 1;
			if (lastchild >= 0) {
				MyEditText lastET = (MyEditText) parent.getChildAt(lastchild).findViewById(R.id.pic_myet);
				String trim = lastET.getText().toString().trim();
				if (TextUtils.isEmpty(trim)) {
					ToastUtil.showNormalShortToast("您还没写具体的描述信息呢！");
					return;
				}
			}
			// Picture descriptions are limited to 100 characters, experience descriptions to 300.
			final View viewImg = View.inflate(getActivity(), R.layout.item_teacher_introduce_other_img, null);
			MyEditText editText = (MyEditText) viewImg.findViewById(R.id.pic_myet);
			editText.setMaxLength(100);
			editText.hint("照片说明。可输入文字+英文+数字。可以上传专业证书，名人合影等等照片，用以更全面生动介绍老师的专业能力和水平。最多可上传十张照片。");
			parent.addView(viewImg);
			ImageView del_moreimg = (ImageView) viewImg.findViewById(R.id.del_moreimg);
			del_moreimg.setTag(parent.getChildCount()-1);
			del_moreimg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDelDialog(false, (Integer) v.getTag());;				
				}
			});
			Button btn = (Button) viewImg.findViewById(R.id.upload_more_img);
			ImageView iv = (ImageView) viewImg.findViewById(R.id.iv_add_other_img);
			iv.setTag(parent.getChildCount() - 1);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					currentImageView = (ImageView) viewImg.findViewById(R.id.iv_add_other_img);
					currentImageView.setTag(tag);
					addMorePic();
				}
			}); 
			// Both the button and the image slot open the picker for this row; each re-tags
			// currentImageView so onActivityResult knows which row to update.
			btn.setTag(parent.getChildCount() - 1);
			btn.setOnClickListener(new OnClickListener() {
				@Override 
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					currentImageView = (ImageView) viewImg.findViewById(R.id.iv_add_other_img);
					currentImageView.setTag(tag);
					addMorePic();
				}
			});
		}
	}
/**
 * 用于获取数据后传递给预览页
 */
	public void getDateForhashMap2Preview() {
		hashMap2Preview.put("name", etNickName.getText().toString().trim());
		String sex = radiogroup_sex.getCheckedRadioButtonId() == R.id.famale ? "2": "1";
		hashMap2Preview.put("sex", sex);
		hashMap2Preview.put("school", complteUserAddress.getText().toString().trim());
		hashMap2Preview.put("quote", complteUserSign.getText().toString().trim());
		hashMap2Preview.put("personalinfo", personal_intruduce.getText().toString().trim());
		hashMap2Preview.put("url", Url);
		hashMap2Preview.put("realNameStatus", realNameStatus);
		hashMap2Preview.put("certificationStatus", certificationStatus);
		hashMap2Preview.put("type", typeInt);
		hashMap2Preview.put("map", map);
		// The result is not checked; passThing is called here to rebuild JSArrayExperience from
		// the rows on screen.
		boolean passThing = passThing();
		hashMap2Preview.put("passthing", JSArrayExperience);
		hashMap2Preview.put("firstTitle", touxian);
		JSONArray jsonArrayMorePic = new JSONArray();
		Iterator<Map.Entry<Integer, String>> iter = morePicUrlAndId.entrySet().iterator();
		while (iter.hasNext()) {
			JSONObject object = new JSONObject();
			Map.Entry<Integer, String> entry = iter.next();
			int key = entry.getKey();
			String value = entry.getValue();
			// Each morePicUrlAndId key is a row index, so this row is assumed to still exist;
			// showDelDialog keeps keys and rows in step.
			MyEditText  et = (MyEditText) ll_add_other_img.getChildAt(key).findViewById(R.id.pic_myet);
			String imgDesc = et.getText().toString().trim();
			object.put("picpath", morePicPaths.get("morePic"+key));
			object.put("imgDesc", imgDesc);
			object.put("order", key);
			jsonArrayMorePic.add(object);		
		}
		// HashMap iteration order is not defined, so entries are sorted by row index before being
		// shown.
		jsonArrayMorePic = orderjsonArrayMorePic(jsonArrayMorePic);
		hashMap2Preview.put("morepath", jsonArrayMorePic);
	}
	/**
	 * Sorts in place by "order", ascending, swapping whenever a later entry has a smaller order
	 * than the one at i. For example orders 2, 0, 1 become 0, 2, 1 after i = 0 and 0, 1, 2 after i
	 * = 1.
	 */
	private JSONArray orderjsonArrayMorePic(JSONArray jsonArrayMorePic) {
		// 按order升序排列
		for (int i = 0; i < jsonArrayMorePic.size() - 1; i++) {
			try {
				for (int j = i + 1; j < jsonArrayMorePic.size(); j++) {
					JSONObject objectj = jsonArrayMorePic.getJSONObject(j);	
					JSONObject objecti = jsonArrayMorePic.getJSONObject(i);
					if (objectj.getInteger("order") < objecti.getInteger("order")) {
						jsonArrayMorePic.set(i, objectj);
						jsonArrayMorePic.set(j, objecti);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArrayMorePic;
	}

	/**
	 * 添加头像
	 */
	private void addTeacherPic() {
		// Both pickers share one SelectPhotoTool field, so photoRequestCode is the only record of
		// which target the result is for.
		photoRequestCode = START_IMAGEGALLERY_ACTIVITY_ADDPIC;
		tool = new SelectPhotoTool(getActivity(),this) ;
		tool.setUsePreview(true, 1);
		tool.showSelectDialog();
	}

	/**
	 * 开始跳转相册
	 */
	private void addMorePic() {
		photoRequestCode = START_IMAGEGALLERY_ACTIVITY_ADDPIC_MORE;
		tool =new SelectPhotoTool(getActivity(), this) ;
		tool.setUsePreview(true, 1);
		tool.showSelectDialog();
	}

	/**
	 * 保存选中图片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// tool is null until a picker has been opened, so unrelated results are ignored.
		if (tool == null) {
			return;
		}
		String path = tool.onActivityResult(requestCode, resultCode, data);
		if (path!=null) {
			// Cleared by UpImgToQiNiu once the upload succeeds; saveToNative waits on it.
			isUpImg=true;
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (photoRequestCode == START_IMAGEGALLERY_ACTIVITY_ADDPIC) {	
				// 新头像上传完成前，提交等待新的地址
				Url = "";
				teacherPic.setImageBitmap(bitmap);
				btn_add_teacher_pic.setVisibility(View.INVISIBLE);
				hashMap2Preview.put("path", path);
			} else if (photoRequestCode == START_IMAGEGALLERY_ACTIVITY_ADDPIC_MORE) {
				currentImageView.setImageBitmap(bitmap);	
				ViewParent parent = currentImageView.getParent();
				View v = ((ViewGroup)parent).findViewById(R.id.upload_more_img);
				if (v instanceof Button) {
					v.setVisibility(View.INVISIBLE);
				}
				// The row index comes from the tag set just before the picker opened.
				Integer tag =(Integer)currentImageView.getTag();
				String urlAndId = morePicUrlAndId.get(tag);
				if (urlAndId!=null) {
					String[] strings = urlAndId.split("@");
					String objectID = "";
					if (strings.length>1) {
						objectID = strings[1];
					} 
					// "##" marks the upload as pending so submission stops; the object id is kept
					// so the replaced picture stays tied to its server object.
					morePicUrlAndId.put(tag,"##"+"@"+objectID);
				}
			}
			if (photoRequestCode == START_IMAGEGALLERY_ACTIVITY_ADDPIC_MORE) {
				int tag =(Integer)currentImageView.getTag();
				morePicPaths.put("morePic" + tag, path);
				UpImgToQiNiu(path, START_IMAGEGALLERY_ACTIVITY_ADDPIC_MORE,tag);
			}else {
				UpImgToQiNiu(path, START_IMAGEGALLERY_ACTIVITY_ADDPIC,0);
			}
		}
	}
 
	/**
	 * Gets an upload token, uploads the file, and on success stores domain + key either in Url for
	 * the avatar or in morePicUrlAndId under the row tag, keeping any existing object id. A new
	 * row gets "address@" with an empty id. The error callbacks do nothing, so isUpImg stays true
	 * and the waits in saveToNative and getAndCheckPagerData run to their limit.
	 */
	private void UpImgToQiNiu(final String path, final int requestCode, final int tag) {
		UploadImageService.getInstance().getToken(getActivity(), new UploadImageService.onSucessListener() {
			
			@Override
			public void onSucess(final String token, final String domain) {
				UploadImageService.getInstance().uploadFileAndListener("", "", token, path, new UploadImageService.onAllSucessListener() {
					@Override
					public void onSucess( String imgKey, final String url) {
						new Thread(){
							public void run() {
								if (requestCode == START_IMAGEGALLERY_ACTIVITY_ADDPIC) {
									// The remote address is the upload domain followed by the
									// returned path.
									Url=domain+url;
								} else if (requestCode == START_IMAGEGALLERY_ACTIVITY_ADDPIC_MORE) {
									//图片替换，原对象不变
									String urlAndId = morePicUrlAndId.get(tag);
									if (urlAndId!=null) {
										String[] strings = urlAndId.split("@");
										String objectID = "";
										if (strings.length>1) {
											objectID = strings[1];
										} 
										morePicUrlAndId.put(tag,domain+url+"@"+objectID);
									}else {
										morePicUrlAndId.put(tag,domain+url+"@");	
									}
								}
								isUpImg=false;
							};
						}.start();
					}
					@Override
					public void onAllError() {
												
					}
					@Override
					public void onProgress(String imgKey, String filePath, double percent) {
						
					}
				});
				
			}
			@Override
			public void onError() {
				
							
			}
		});
		
	}

	/**
	 * Parses "yyyy-MM" text and returns null when it cannot be parsed; empty text fails to parse,
	 * so it also gives null.
	 */
	public Date String2Date(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Date parsed = null;
		try {
			parsed = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return parsed;
	}

	/**
	 * 上传信息
	 */

	public void sendTeacherInfo() {
		boolean isLegal = getAndCheckPagerData(false);
		if (!isLegal) {
			dismissProgressDialog();
			ToastUtil.showNormalShortToast("提交失败！");
		} else {
			RequestParams pa = new RequestParams();
			pa.put("storeId", storeId);
			pa.put("teacherId", teacherId);
			pa.put("teacherPic", Url);
			pa.put("name", name);
			pa.put("school", school);
			pa.put("education", education);
			pa.put("quote", quote);
			pa.put("gender", gender);
			pa.put("type", type);
			pa.put("ofSchoolAge", ofSchoolAge);
			pa.put("info", info);
			pa.put("regFrom", regFrom);
			pa.put("experience", experience);
			pa.put("firstTitle", touxian);
			pa.put("introduce", introduce);
			PublicService.getInstance().doMSMRequest(getActivity(), pa, "https://service.example/api/mmdzg/service/addTeacher", new JsonObjectListener() {
				@Override
				public void onObjError() {
					dismissProgressDialog();
					ToastUtil.showNormalShortToast("提交失败！");
				}
				@Override
				public void onJsonObject(JSONObject obj) {
					int success = obj.getIntValue("success");
					String teacherId = obj.getString("teacherId");	
					// The teacherId returned by this reply is the one stored, not the field passed
					// in.
					UserManager.setTeacherData(name,ofSchoolAge,gender,teacherId);
					dismissProgressDialog();
					ToastUtil.showNormalShortToast("提交成功！");
					setChangeAble(false);
					popBackStack();
				}
			});
		}
	}

	/**
	 * Reads and checks the form and fills the fields that are saved or sent, returning false with
	 * a toast at the first problem. Most empty-field checks apply only when isNetObjEmpty is
	 * false; the teaching age and title are always required. It may block for several seconds
	 * while waiting for uploads, so it must not run on the main thread.
	 */
	private boolean getAndCheckPagerData(boolean isSave) {
		if (!isNetObjEmpty&&(TextUtils.isEmpty(storeId) || TextUtils.isEmpty(teacherId))) {
			ToastUtil.showNormalShortToast("老师ID不能为空！");
			return false;
		} else {
			name = etNickName.getText().toString().trim();
			if (!isNetObjEmpty&&TextUtils.isEmpty(name)) {
				ToastUtil.showNormalShortToast("老师姓名不能为空！");
				return false;
			}
			school = complteUserAddress.getText().toString().trim();
			if (!isNetObjEmpty&&TextUtils.isEmpty(school)) {
				ToastUtil.showNormalShortToast("教师的所属单位不能为空！");
				return false;
			}
			// Fixed values: every save or submission sends education "1" and regFrom "0".
			education = "1";
			regFrom = "0";
			quote = complteUserSign.getText().toString().trim();
			if (!isNetObjEmpty&&TextUtils.isEmpty(quote)) {
				ToastUtil.showNormalShortToast("教师的个性签名不能为空！");
				return false;
			}
			int sexCheckedId = radiogroup_sex.getCheckedRadioButtonId();
			if (sexCheckedId == R.id.famale) {
				gender = "2";
			} else {
				gender = "1";
			}
			// Spinner position 2 maps to type "5", and the others to position + 1, so 0 gives "1"
			// and 1 gives "2".
			if (typeInt==2) {
				type=5+"";
			}else {
				type=typeInt+1+"";
			}
			if (!TextUtils.isEmpty(teacher_age.getText().toString().trim())) {
			// The submitted age is the label text, which onItemClick sets to position + 1.
			ofSchoolAge = teacher_age.getText().toString().trim();
			} else {
				ToastUtil.showNormalShortToast("请选择老师教龄");
				return false;
			}
			
			if (!TextUtils.isEmpty(teacher_rank_et.getText().toString().trim())) {
				touxian = teacher_rank_et.getText().toString().trim();
			} else {
				ToastUtil.showNormalShortToast("请输入老师头衔");
				return false;
			}
			// 判断是否填写身份验证 若为本地不验证，存占时没审核
			if (!isSave) {
				if (2 != realNameStatus) {
					ToastUtil.showNormalShortToast("老师实名认证还没有通过，不能提交！");
					return false;
				}
			}
			info = personal_intruduce.getText().toString().trim();
			if (!isNetObjEmpty&&TextUtils.isEmpty(info)) {
				ToastUtil.showNormalShortToast("教师个人简介不能为空！");
				return false;
			}
			boolean passThing = passThing();
			// passThing itself always returns true, so this check only rebuilds JSArrayExperience
			// and never fails.
			if (!isNetObjEmpty&&!passThing) {
				return false;
			}
			experience = JSArrayExperience.toString();
			boolean stillWait=false;
			// 等待更多图片上传完成
			int i = 0;
			do {
				stillWait=false;
				// Waits until every picture row has an entry in morePicUrlAndId, sleeping one
				// second per try and failing on the fifth, about four seconds. A lone first row
				// with an empty description counts as no picture and ends the wait at once.
				if (!isNetObjEmpty&&ll_add_other_img.getChildCount() != morePicUrlAndId.size()) {
					if (ll_add_other_img.getChildCount()==1) {
						MyEditText MyET=(MyEditText) ll_add_other_img.getChildAt(0).findViewById(R.id.pic_myet);
						String content = MyET.getText().toString() ;
						if (TextUtils.isEmpty(content)) {
							break;
						}
					}
					stillWait=true;
					SystemClock.sleep(1000);
					if (++i == 5) {
						ToastUtil.showNormalShortToast("必须添加图片，或者网络异常！");
						return false;
					}
				}
			} while (stillWait);
			
			boolean waitTeacherPic=false;
			int j = 0;
			do {
				waitTeacherPic=false;
				// Waits on the same terms for the avatar address, which is empty while its upload
				// is pending.
				if (!isNetObjEmpty&&TextUtils.isEmpty(Url)) {
					waitTeacherPic=true;
					SystemClock.sleep(1000);
					if (++j == 5) {
						ToastUtil.showNormalShortToast("必须添加图片，或者网络异常！");
						return false;
					}
				}
			} while (waitTeacherPic);
			
			// The array is rebuilt on each call so deleted rows never linger.
			JSArrayIntroduce.clear();
			int nextOrder = 1;
			Iterator<Map.Entry<Integer, String>> iter = morePicUrlAndId.entrySet().iterator();
			while (iter.hasNext()) {
				JSONObject object = new JSONObject();				
				Map.Entry<Integer, String> entry = iter.next();
				int index = entry.getKey();
				String value = entry.getValue();
				String[] split = value.split("@");
				String url = split[0];
				// A "##" address means a replacement picture is still uploading.
				if ("##".equals(url)) {
					ToastUtil.showNormalShortToast("操作失败，图片没有上传完成，请稍候重试！");
					return false;
				}
				String objectId="";
				if (split.length>1) {
					objectId = split[1];
				} 	
				MyEditText et=(MyEditText) ll_add_other_img.getChildAt(index).findViewById(R.id.pic_myet);
				String imgDesc = et.getText().toString().trim();	
				// Orders are numbered from 1 in map iteration order, independent of the row index
				// used for placement.
				int order = nextOrder++;
				object.put("picUrl", url);
				object.put("info", imgDesc);
				object.put("objectId", objectId);
				object.put("order", order);
				/**
				 * 在对应位置加，如果中途删除图片就要将后面位置前移，否则会有空位置
				 */
				int jsonSize = JSArrayIntroduce.size();
				// The array is padded with empty objects up to the row index before set, since set
				// needs the slot to exist. With keys 0 and 2, key 2 finds size 1, adds two objects
				// and then fills slot 2, leaving slot 1 as {}.
				if (jsonSize<index+1) {
					for (int i2 = 0; i2 < index+1-jsonSize; i2++) {
						JSArrayIntroduce.add(new JSONObject());
					}
				}
				JSArrayIntroduce.set(index, object);
			}
			introduce = JSArrayIntroduce.toString();
		}
		return true;
	}

	/**
	 * Rebuilds JSArrayExperience from every experience row, keeping only rows whose start, end and
	 * description are all filled. Each entry carries teacherId as its objectId, and its order is
	 * (i + 2) / 2 in integer division, so rows 0 and 1 get 1 and rows 2 and 3 get 2. Both branches
	 * below apply the same filter. It always returns true.
	 */
	private boolean passThing() {
		JSArrayExperience.clear();
		for (int i = 0; i < ll_experience.getChildCount(); i++) {
			EditText startTime = (EditText) ll_experience.getChildAt(i).findViewById(R.id.starttime);
			EditText endTime = (EditText) ll_experience.getChildAt(i).findViewById(R.id.endtime);
			MyEditText infoText = (MyEditText) ll_experience.getChildAt(i).findViewById(R.id.calender_myet);
			String expStart = startTime.getText().toString().trim();
			String expEnd = endTime.getText().toString().trim();
			String info = infoText.getText().toString().trim();
			String objectId = teacherId;
			int order = (i + 2) / 2;
			JSONObject object = new JSONObject();
			object.put("expStart", expStart);
			object.put("expEnd", expEnd);
			object.put("info", info);		
			object.put("objectId", objectId);
			object.put("order", order);
			// 只添加起止时间和描述都填写了的经历
			if (ll_experience.getChildCount() == 1) {
				if (!TextUtils.isEmpty(expStart) && !TextUtils.isEmpty(expEnd) && !TextUtils.isEmpty(info)) {
					JSArrayExperience.add(object);
				}
			} else if (!TextUtils.isEmpty(expStart) && !TextUtils.isEmpty(expEnd) && !TextUtils.isEmpty(info)) {
				JSArrayExperience.add(object);
			}
		}
		return true;
	}
	
	 
	/**
	 * Locks or unlocks every input, including rows added at runtime, so it has to run after the
	 * rows exist; showBackFromDate builds them before the load callback calls this.
	 */
	public void setChangeAble(boolean flag) {
		btnOption.setClickable(flag);
		teacherPic.setClickable(flag);
		btn_add_teacher_pic.setClickable(flag);
		etNickName.setEnabled(flag);
		complteUserAddress.setEnabled(flag);
		if (flag) {	
			textViewCommit.setTextColor(Color.BLACK);
		}else {
			textViewCommit.setTextColor(Color.GRAY);
		} 
		
		// The radio group is expected to hold the male and female buttons as its first two
		// children.
		radiogroup_sex.getChildAt(0).setClickable(flag);
		radiogroup_sex.getChildAt(1).setClickable(flag);
		spinner1.setEnabled(flag);
		teacher_age.setClickable(flag);
		complteUserSign.setEnabled(flag);
		// Experience and picture rows are walked by child index, so rows added later are
		// unaffected until this method runs again.
		personal_intruduce.setEndable(flag);
		for (int i = 0; i < ll_experience.getChildCount(); i++) {
			View view = ll_experience.getChildAt(i);
			EditText etStart = (EditText) view.findViewById(R.id.starttime);
			EditText etEndtime = (EditText) view.findViewById(R.id.endtime);
			etStart.setEnabled(flag);
			etEndtime.setEnabled(flag);
			etStart.setClickable(flag);
			etEndtime.setClickable(flag);
			view.findViewById(R.id.del_exp).setClickable(flag);
			((MyEditText) view.findViewById(R.id.calender_myet)).setEndable(flag);
		}
		btn_add_experience.setClickable(flag); 
		for (int i = 0; i < ll_add_other_img.getChildCount(); i++) {
			View view = ll_add_other_img.getChildAt(i);
			ImageView iv_add_other_img = (ImageView) view.findViewById(R.id.iv_add_other_img);
			Button upload_more_img = (Button) view.findViewById(R.id.upload_more_img);
			
			iv_add_other_img.setClickable(flag);
			upload_more_img.setClickable(flag);
			view.findViewById(R.id.del_moreimg).setClickable(flag);
			((MyEditText) view.findViewById(R.id.pic_myet)).setEndable(flag);
		}
		btn_add_other_img.setClickable(flag);
		// The save button's background matches its clickable state.
		save.setClickable(flag);
		if (flag) {	
			save.setBackgroundResource(R.drawable.common_blue_btn_selector);
		}else {
			save.setBackgroundResource(R.drawable.common_gray_btn_selector);
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The label shows position + 1 while ofSchoolAge gets position; getAndCheckPagerData later
		// reads the value back from the label, so position + 1 is what gets saved or sent.
		teacher_age.setText((position + 1) + "");
		ofSchoolAge = String.valueOf(position);
		pw.dismiss();
	}
}
