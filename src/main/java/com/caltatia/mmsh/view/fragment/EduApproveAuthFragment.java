/*
 * Collects a teacher's real-name details (name, phone, address, ID number and front and back ID
 * photos) and posts them with the teacher ID and the current user's bcId. On creation and each
 * time the fragment is shown again, the stored details are fetched and the form is filled once
 * from the reply. The checkbox switches the form between that fetched record (read-only) and a
 * snapshot passed in through getRealnameInfo (editable), and its state is sent as isSame. Tapping
 * a card picks a photo through SelectPhotoTool, previews it, and uploads it, storing the resulting
 * address in Url1 or Url2. Submitting validates every field in order and only then sends the
 * request.
 */
package com.caltatia.mmsh.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.http.service.UploadImageService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.SelectPhotoTool;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.utils.regex_pattern;
import com.caltatia.mmsh.volley.RequestParams;

import java.util.HashMap;

/**
 * Each card tap, photo result and upload callback is routed by the card's code, 1 for the front
 * image and 2 for the back.
 */
public class EduApproveAuthFragment extends BaseFragment implements View.OnClickListener {

    private TextView card1;
    private TextView card2;
    /**
     * Address of the front image once uploaded or loaded from saved data; empty means no usable
     * image, and validation refuses to submit without it.
     */
    private String Url1;
    private String Url2;
    /**
     * Remembers which card opened the photo picker, so the shared onActivityResult knows which
     * preview and progress bar to update.
     */
    private int photoRequestCode;
    private int START_IMAGEGALLERY_ACTIVITY_1 = 1;
    private int START_IMAGEGALLERY_ACTIVITY_2 = 2;
    private String teacherId;

    /**
     * 姓名
     */
    private String name;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 地址
     */
    private String address;

    /**
     * 身份证号
     */
    private String identifno;

    /**
     * 身份证正面照
     */
    private String identifurlz;

    /**
     * 身份证反面照
     */
    private String identifurlf;
    private
    ImageView card1_img;
    private
    ImageView card2_img;
    private ProgressBar card1_progress;
    private ProgressBar card2_progress;
    private EditText etRealName;
    private EditText etCardId;
    private EditText personalPhone;
    private EditText personalAddress;
    private CheckBox checkBox_button;
    /**
     * The record last returned by getRealNameFromNet; it is shown while the checkbox is checked.
     */
    private JSONObject objFromNet;
    /**
     * Snapshot supplied through getRealnameInfo; it is shown while the checkbox is unchecked.
     */
    private JSONObject realNameAuthToPass;
    /**
     * False means the next fetch reply should fill the form; the reply sets it to true so later
     * replies do not overwrite what the user typed.
     */
    private boolean isFirstShow;
    private SelectPhotoTool tool;
    private TextView btnOption;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edu_approve_auth, container, false);
    }

    @Override
    protected void initData(final View view, Bundle savedInstanceState) {
        setTitleBar(view, R.string.edu_teacher_personal_check_name);
        setRightTitle(view, R.string.take_over);
        btnOption = setRightTitle(view, R.string.take_over);
        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTeacherRealName();
            }
        });
        TextView cursor_auth = (TextView) view.findViewById(R.id.cursor_auth);
        cursor_auth.setText(Html.fromHtml(getResources().getString(R.string.instruction)));
        card1 = (TextView) view.findViewById(R.id.card1);
        card2 = (TextView) view.findViewById(R.id.card2);

        card1_img = (ImageView) view.findViewById(R.id.card1_img);
        card2_img = (ImageView) view.findViewById(R.id.card2_img);

        card1_progress = (ProgressBar) view.findViewById(R.id.card1_progress);
        card2_progress = (ProgressBar) view.findViewById(R.id.card2_progress);

        etRealName = (EditText) view.findViewById(R.id.etRealName);
        etCardId = (EditText) view.findViewById(R.id.etCardId);
        personalPhone = (EditText) view.findViewById(R.id.personalPhone);
        personalAddress = (EditText) view.findViewById(R.id.personalAddress);
        checkBox_button = (CheckBox) view.findViewById(R.id.checkbox_button);
        checkBox_button.setOnClickListener(this);
        // Checked shows the fetched record and locks the inputs; unchecked shows the supplied
        // snapshot and unlocks them for editing.
        checkBox_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    backShowData(objFromNet);
                else
                    backShowData(realNameAuthToPass);
                setUseable(!isChecked);
            }
        });

        card1.setOnClickListener(this);
        card2.setOnClickListener(this);
        // Starts the first fetch; isFirstShow is still false by default, so the reply fills the
        // form.
        getRealNameFromNet();
        setUseable(false);
    }

    /**
     * Enables or disables the four text inputs and both card taps together; disabling also hides
     * both upload progress bars.
     */
    protected void setUseable(boolean flag) {
        etRealName.setEnabled(flag);
        etCardId.setEnabled(flag);
        personalPhone.setEnabled(flag);
        personalAddress.setEnabled(flag);
        card1.setClickable(flag);
        card2.setClickable(flag);
        if (!flag) {
            card1_progress.setVisibility(View.INVISIBLE);
            card2_progress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //先刷新数据
        if (!hidden) {
            getRealNameFromNet();
        }
        isFirstShow = hidden;
    }

    /**
     * A null record clears the form; otherwise the fields are copied into the inputs and the image
     * addresses into Url1 and Url2.
     */
    private void backShowData(JSONObject realNameAuthToPass) {
        if (realNameAuthToPass != null) {
            String identifurlz = realNameAuthToPass.getString("identifurlz");
            String identifurlf = realNameAuthToPass.getString("identifurlf");
            Url1 = identifurlz;
            Url2 = identifurlf;
            String identifno = realNameAuthToPass.getString("identifno");
            String realName = realNameAuthToPass.getString("realName");
            String phone = realNameAuthToPass.getString("phone");
            String address = realNameAuthToPass.getString("address");

            etRealName.setText(realName);
            etCardId.setText(identifno);
            personalPhone.setText(phone);
            personalAddress.setText(address);

            // Images are kept only as a pair. For example, a record with a front address but an
            // empty back address resets both previews to the default image and clears both Url1
            // and Url2.
            if (!TextUtils.isEmpty(identifurlz) && !TextUtils.isEmpty(identifurlf)) {
                ImageLoaderUtil.setLoadImage(card1_img, identifurlz, identifurlz);
                ImageLoaderUtil.setLoadImage(card2_img, identifurlf, identifurlf);
            } else {
                card1_img.setImageResource(R.drawable.img_indeximage_default);
                card2_img.setImageResource(R.drawable.img_indeximage_default);
                card1_progress.setProgress(0);
                card2_progress.setProgress(0);
                Url1 = "";
                Url2 = "";
            }
        } else
            cleanShowData();
    }

    private void cleanShowData() {
        etRealName.setText("");
        etCardId.setText("");
        personalPhone.setText("");
        personalAddress.setText("");
        Url1 = "";
        Url2 = "";
        card1_img.setImageResource(R.drawable.img_indeximage_default);
        card2_img.setImageResource(R.drawable.img_indeximage_default);
        card1_progress.setProgress(0);
        card2_progress.setProgress(0);
    }

    /**
     * Factory returning a new fragment each call; the teacher ID and snapshot are supplied
     * afterwards through setTeacherId and getRealnameInfo.
     */
    public static EduApproveAuthFragment getInstance() {
        return new EduApproveAuthFragment();
    }

    @Override
    public void onClick(View v) {
        // The checkbox also routes here but matches no case; its behaviour comes from the
        // checked-change listener.
        switch (v.getId()) {
            case R.id.card1:
                UploadIDCard1();
                break;
            case R.id.card2:
                UploadIDCard2();
                break;
            default:
                break;
        }
    }

    /**
     * A new picker is created per tap, replacing any earlier one, so onActivityResult always
     * consults the picker for the latest card.
     */
    private void UploadIDCard1() {
        photoRequestCode = START_IMAGEGALLERY_ACTIVITY_1;
        tool = new SelectPhotoTool(getActivity(), this);
        tool.setUsePreview(true, 2);
        tool.showSelectDialog();
    }

    private void UploadIDCard2() {
        photoRequestCode = START_IMAGEGALLERY_ACTIVITY_2;
        tool = new SelectPhotoTool(getActivity(), this);
        tool.setUsePreview(true, 2);
        tool.showSelectDialog();
    }

    /**
     * 拍照／选择相册回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (tool == null) {
            return;
        }
        String path = tool.onActivityResult(requestCode, resultCode, data);
        if (path != null) {
            // The compressed bitmap is only a local preview; the upload reads the original file at
            // path.
            Bitmap imgFile = UploadImageService.getInstance().compressImage(UploadImageService
                    .getInstance().getimage(path));
            if (photoRequestCode == START_IMAGEGALLERY_ACTIVITY_1) {
                card1_img.setImageBitmap(imgFile);
                card1_progress.setVisibility(View.VISIBLE);
                UpImgToQiNiu(path, photoRequestCode);
            } else if (photoRequestCode == START_IMAGEGALLERY_ACTIVITY_2) {
                card2_img.setImageBitmap(imgFile);
                card2_progress.setVisibility(View.VISIBLE);
                UpImgToQiNiu(path, photoRequestCode);
            }
        }
    }

    /**
     * Uploads in two steps: get an upload token and domain, then send the file. The card code is
     * passed in rather than read from photoRequestCode, so a late callback still updates the card
     * that started it even if another card was tapped meanwhile.
     */
    private void UpImgToQiNiu(final String path, final int requestCode) {
        UploadImageService.getInstance().getToken(getActivity(), new UploadImageService.onSucessListener() {
            @Override
            public void onSucess(String token, String domain) {
                final String sdomain = domain;
                UploadImageService.getInstance().uploadFileAndListener("", "", token, path, new UploadImageService.onAllSucessListener() {
                    @Override
                    public void onSucess(String imgKey, String url) {
                        if (requestCode == START_IMAGEGALLERY_ACTIVITY_1) {
                            // The stored address is the domain followed by the returned url, with
                            // nothing added between them.
                            Url1 = sdomain + url;
                        } else if (requestCode == START_IMAGEGALLERY_ACTIVITY_2) {
                            Url2 = sdomain + url;
                        }
                    }

                    @Override
                    public void onAllError() {
                        ToastUtil.showNormalShortToast("图片上传失败，请重试！");
                        if (requestCode == START_IMAGEGALLERY_ACTIVITY_1) {
                            Url1 = "";
                            card1_progress.setVisibility(View.INVISIBLE);
                        } else if (requestCode == START_IMAGEGALLERY_ACTIVITY_2) {
                            Url2 = "";
                            card2_progress.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onProgress(String imgKey, String filePath, double percent) {
                        if (requestCode == START_IMAGEGALLERY_ACTIVITY_1) {
                            card1_progress.setProgress((int) (percent * 100));
                        } else if (requestCode == START_IMAGEGALLERY_ACTIVITY_2) {
                            card2_progress.setProgress((int) (percent * 100));
                            System.out.println((int)(percent * 100));
                        }

                    }
                });

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * A null map leaves any earlier teacher ID unchanged; a map without the key sets it to null,
     * which validation then rejects.
     */
    public void setTeacherId(HashMap<String, String> map) {
        if (map != null)
            teacherId = map.get("teacherId");
    }

    /**
     * 添加老师实名认证信息
     */
    private void addTeacherRealName() {
        boolean isLegal = getAndCheckPagerData();
        if (isLegal) {
            RequestParams keyMap = new RequestParams();
            keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
            keyMap.put("teacherId", teacherId);
            keyMap.put("name", name);
            keyMap.put("phone", phone);
            keyMap.put("address", address);
            keyMap.put("identifno", identifno);
            keyMap.put("identifurlz", identifurlz);
            keyMap.put("identifurlf", identifurlf);
            // Checked means the user kept the fetched record unchanged, sent as "1"; otherwise
            // "0".
            keyMap.put("isSame", checkBox_button.isChecked() ? "1" : "0");

            PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.app-host.example/api/mmdzg/service/addTeacherRealName", new JsonObjectListener() {
                @Override
                public void onObjError() {

                }

                @Override
                public void onJsonObject(JSONObject obj) {
                    ToastUtil.showNormalShortToast("\u63d0\u4ea4\u6210\u529f");
                    //返回
                    popBackStack();
                }
            });
        }

    }

    /**
     * Checks run in a fixed order: teacher ID, name, phone present, phone format, address, ID
     * number present, ID number format, then both image addresses. The first failure shows its
     * toast and returns false. Each field is stored as soon as it is read, so on failure the
     * fields before the failing one still hold the new values.
     */
    private boolean getAndCheckPagerData() {
        boolean flag = false;
        if (TextUtils.isEmpty(teacherId)) {
            ToastUtil.showNormalShortToast("\u8001\u5e08ID\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            name = etRealName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showNormalShortToast("\u8001\u5e08\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            } else {
                phone = personalPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showNormalShortToast("\u8001\u5e08\u7535\u8bdd\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                } else {
                    if (!regex_pattern.isMobile(phone)) {
                        ToastUtil.showNormalShortToast("\u8001\u5e08\u7535\u8bdd\u683c\u5f0f\u4e0d\u6b63\u786e\uff01");
                    } else {
                        address = personalAddress.getText().toString().trim();
                        if (TextUtils.isEmpty(address)) {
                            ToastUtil.showNormalShortToast("\u8001\u5e08\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                        } else {
                            identifno = etCardId.getText().toString().trim();
                            if (TextUtils.isEmpty(identifno)) {
                                ToastUtil.showNormalShortToast("\u8001\u5e08\u8eab\u4efd\u8bc1\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                            } else {
                                if (!regex_pattern.isIDCard(identifno)) {
                                    ToastUtil.showNormalShortToast("\u8001\u5e08\u8eab\u4efd\u8bc1\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e\uff01");
                                } else {

                                    // The image fields are copied before the emptiness check, so
                                    // they may hold empty values even when false is returned.
                                    identifurlz = Url1;
                                    identifurlf = Url2;
                                    if (TextUtils.isEmpty(Url1) || TextUtils.isEmpty(Url2)) {
                                        ToastUtil.showNormalShortToast("\u8001\u5e08\u8eab\u4efd\u6b63\u9762\u6216\u8005\u53cd\u9762\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff01");
                                    } else
                                        flag = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Stores the snapshot without refreshing the form; it appears the next time the checkbox
     * becomes unchecked.
     */
    public void getRealnameInfo(JSONObject realNameAuthToPass) {
        this.realNameAuthToPass = realNameAuthToPass;
    }

    /**
     * Asks for the stored verification record of the current user, identified by bcId and bcType.
     * The reply is always kept in objFromNet but shown only when isFirstShow is false.
     */
    public void getRealNameFromNet() {
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.app-host.example/api/mmdzg/bc/getRealNameInfo", new JsonObjectListener() {
            @Override
            public void onObjError() {

            }

            @Override
            public void onJsonObject(JSONObject obj) {
                objFromNet = obj;
                if (!isFirstShow) {
                    backShowData(objFromNet);
                    isFirstShow = true;
                }

            }
        });
    }
}
