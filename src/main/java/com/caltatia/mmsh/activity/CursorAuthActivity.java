/*
 * Collects an organization's certification data: real name, ID number, the front and back of the
 * ID card, a business license and any number of extra qualification photos. On creation it asks
 * for an upload token and host, saves screen metrics into Config, wires the views, and loads saved
 * certificate data to fill the fields and images. Each photo slot has a type number: 0 to 2 for
 * the fixed slots, and 3 upward for the extra slots, where type 3 is card4. A picked photo is
 * uploaded, and the returned URL goes into files for a fixed slot or into othersArray for an extra
 * slot. Submit validates everything, posts it, then opens ComplteUserActivity.
 */
package com.caltatia.mmsh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.config.Config;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.domain.PhotoBean;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.http.service.UploadImageService;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.utils.ImageLoaderUtil;
import com.caltatia.mmsh.utils.LogManager;
import com.caltatia.mmsh.utils.SelectPhotoTool;
import com.caltatia.mmsh.utils.StringUtils;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CursorAuthActivity extends TitleBaseActicity implements OnClickListener {
    private static final String KEY1 = "identifurlz";
    private static final String KEY2 = "identifurlf";
    private static final String KEY3 = "license";
    private ImageView card1_img, card2_img, card3_img, card4_img;
    private ProgressBar card1_progress, card2_progress, card3_progress, card4_progress;
    private EditText etRealName, etCardId;
    /**
     * Maps KEY1 to KEY3 to uploaded image URLs; these entries are sent as request parameters of
     * the same names on submit, and all three must be present to pass validation.
     */
    private HashMap<String, String> files = new HashMap<>();
    private LinearLayout otherLin;
    private String tokenStr = "";
    private String host = "";
    /**
     * Holds the extra qualification photos as {"url": ...} objects. Index type - 3 matches the
     * slot's PhotoBean in others, and the whole array is sent as one JSON string.
     */
    private JSONArray othersArray = new JSONArray();
    /**
     * Keeps the most recent picker so onActivityResult can map the result back to the slot type it
     * was opened for.
     */
    private SelectPhotoTool tool;
    // tag for the next dynamically added "other" photo view
    private int nextOtherTag = 4;
    /**
     * Holds the image and progress bar of each extra slot, indexed by type - 3; index 0 is always
     * card4.
     */
    private ArrayList<PhotoBean> others = new ArrayList<>();

    //region 标题栏定义
    @Override
    public void onCreateActionBar(Context context) {
        setCommonActionBar("机构证件提交");
    }

    @Override
    public void onActionBarCreated(View actionbarview) {
        super.onActionBarCreated(actionbarview);
        // The action bar back button goes to the login screen instead of the previous screen, the
        // same as the hardware back key in onKeyDown.
        actionbarview.findViewById(R.id.actionbar_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginActivity.actionToLogin(CursorAuthActivity.this);
                finish();
            }
        });
    }
    //endregion

    public static void actionCursorAuth(Activity context) {
        Intent intent = new Intent(context, CursorAuthActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cursor_auth);
        // The token and host arrive asynchronously, and any upload reads whatever values these
        // fields hold at that moment.
        getToken();
        initConfig();
        initViews();
        getShopData();
        addOthers();
    }

    private void addOthers() {
        otherLin = (LinearLayout) findViewById(R.id.otherLin);
        otherLin.setOnClickListener(this);
    }

    private void getToken() {
        UploadImageService.getInstance().getToken(this, new UploadImageService.onSucessListener() {

            @Override
            public void onSucess(String token, String host) {
                tokenStr = token;
                CursorAuthActivity.this.host = host;
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 初始化当前手机配置信息
     */
    private void initConfig() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Width and height come from the Display, while density and pixel sizes come from
        // DisplayMetrics, and all of them are written to static Config fields.
        Config.displayWidth = display.getWidth();
        Config.displayHeight = display.getHeight();
        Config.density = dm.density;
        Config.densityDpi = dm.densityDpi;
        Config.heightPixels = dm.heightPixels;
        Config.widthPixels = dm.widthPixels;
        LogManager.i(" -->>Config.displayWidth =" + Config.displayWidth);
        LogManager.i(" -->>Config.displayHeight =" + Config.displayHeight);
        LogManager.i(" -->>Config.density =" + Config.density);
        LogManager.i(" -->>Config.densityDpi =" + Config.densityDpi);
        LogManager.i(" -->>Config.heightPixels =" + Config.heightPixels);
        LogManager.i(" -->>Config.widthPixels =" + Config.widthPixels);
    }

    private void getShopData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("bId", UserManager.getUserObj().getString("bcId"));
        PublicService.getInstance().doMSMRequest(this, requestParams,
                "https://bservice.service.example/api/mmdzg/business/getCertificateInfo",
                new JsonObjectListener() {

                    @Override
                    public void onObjError() {

                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {
                        // A failed request is ignored, so the form simply stays empty.
                        initData(obj);

                    }


                });
    }

    private void initData(JSONObject j) {
        // Clears first so that only the keys in this response remain as uploaded files.
        files.clear();
        if (j.containsKey(KEY1)) {
            ImageLoaderUtil.setLoadImage(card1_img, j.getString(KEY1), j.get(KEY1));
            files.put(KEY1, j.getString(KEY1));
        }
        if (j.containsKey(KEY2)) {
            ImageLoaderUtil.setLoadImage(card2_img, j.getString(KEY2), j.get(KEY2));
            files.put(KEY2, j.getString(KEY2));
        }
        if (j.containsKey(KEY3)) {
            ImageLoaderUtil.setLoadImage(card3_img, j.getString(KEY3), j.getString(KEY3));
            files.put(KEY3, j.getString(KEY3));
        }
        if (j.containsKey("realName")) {
            etRealName.setText(j.getString("realName"));
        }
        if (j.containsKey("identifno")) {
            etCardId.setText(j.getString("identifno"));
        }
        if (j.containsKey("otherQualifications")) {
            JSONArray arr = j.getJSONArray("otherQualifications");
            if (arr.size() > 0) {
                // The first saved extra fills the fixed card4 slot at index 0 of both others and
                // othersArray.
                ImageLoaderUtil.setLoadImage(card4_img, arr.getJSONObject(0).getString("url"), arr.getJSONObject(
                        0).getString("url"));
                othersArray.add(0, arr.getJSONObject(0));

                PhotoBean bean = new PhotoBean();
                bean.img = card4_img;
                bean.pro = card4_progress;

                others.add(0, bean);
                if (arr.size() > 1) {
                    for (int i = 1; i < arr.size(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        othersArray.add(i, obj);
                        // Saved extra i gets type i + 2, so it lands at index i in others. For
                        // example, with three saved extras, i = 1 adds type 3 at index 1 and i = 2
                        // adds type 4 at index 2, and each matches the size check in addOtherView.
                        addOtherView(i + 2, arr.getJSONObject(i).getString("url"));
                    }
                }
            }
        }
    }

    private void initViews() {
        findViewById(R.id.btnConfirmForOrg).setOnClickListener(this);
        findViewById(R.id.card1).setOnClickListener(this);
        findViewById(R.id.card2).setOnClickListener(this);
        findViewById(R.id.card3).setOnClickListener(this);
        findViewById(R.id.card4).setOnClickListener(this);
        card1_img = (ImageView) findViewById(R.id.card1_img);
        card2_img = (ImageView) findViewById(R.id.card2_img);
        card3_img = (ImageView) findViewById(R.id.card3_img);
        card4_img = (ImageView) findViewById(R.id.card4_img);
        card1_progress = (ProgressBar) findViewById(R.id.card1_progress);
        card2_progress = (ProgressBar) findViewById(R.id.card2_progress);
        card3_progress = (ProgressBar) findViewById(R.id.card3_progress);
        card4_progress = (ProgressBar) findViewById(R.id.card4_progress);
        etRealName = (EditText) findViewById(R.id.etRealName);
        etCardId = (EditText) findViewById(R.id.etCardId);
        TextView instruction = (TextView) findViewById(R.id.cursor_auth);
        instruction.setText(Html.fromHtml(getResources().getString(R.string.instruction)));
        setAuttEditText(etRealName);
        setAuttEditText(etCardId);
    }

    private void setAuttEditText(final EditText editText) {
        // The fields start out unfocusable, so opening the screen does not pop up the keyboard; a
        // tap on a field turns focus on and then shows the keyboard.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.clearFocus();
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.findFocus();
                openKeyBoardPayInput(editText);
            }
        });
    }

    public static void openKeyBoardPayInput(final EditText mEditText) {
        // Shows the keyboard after a 300 ms delay on a Timer thread. The timer cancels itself
        // after running once, so each tap starts a fresh timer.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(
                        Context
                                .INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
                timer.cancel();
            }
        }, 300);
    }

    private void uploadUserData() {
        RequestParams params = new RequestParams();
        params.put("bId", UserManager.getUserObj().getString("bcId"));
        params.put("realName", etRealName.getText().toString().trim());
        params.put("identifno", etCardId.getText().toString().trim());
        // othersArray is sent as a JSON string, and files adds one parameter per uploaded fixed
        // image, named by its key.
        params.put("otherQualifications", othersArray.toJSONString());
        for (Map.Entry<String, String> entry : files.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        PublicService.getInstance().doMSMRequest(this, params,
                "https://bservice.service.example/api/mmdzg/business/certificateCommit",
                new JsonObjectListener() {

                    @Override
                    public void onObjError() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onJsonObject(JSONObject obj) {
                        dismissProgressDialog();
                        // Only a successful response moves on to the next screen; both callbacks
                        // dismiss the dialog that was shown before the request.
                        ComplteUserActivity.actionComplteUser(CursorAuthActivity.this);
                        finish();
                    }
                });
    }

    private boolean checkCursorUserData() {
        // The checks run in order, and only the first failure shows a toast. A name must be 1 to
        // 10 characters long, the ID must be exactly 18 characters and pass isIdCard, and then all
        // three fixed images must have URLs.
        boolean isChecked = false;
        String realName = etRealName.getText().toString().trim();
        String cardId = etCardId.getText().toString().trim();
        if (realName.length() < 1 || realName.length() > 10) {
            ToastUtil.showNormalShortToast("请填写真实姓名");
        } else if (StringUtils.checkWrongByte(realName)) {
            ToastUtil.showNormalShortToast("姓名输入错误");
        } else if (cardId.length() != 18 || !StringUtils.isIdCard(cardId)) {
            ToastUtil.showNormalShortToast("请填写正确的身份证号");
        } else if (TextUtils.isEmpty(files.get(KEY1))) {
            ToastUtil.showNormalShortToast("请上传身份证正面");
        } else if (TextUtils.isEmpty(files.get(KEY2))) {
            ToastUtil.showNormalShortToast("请上传身份证背面");
        } else if (TextUtils.isEmpty(files.get(KEY3))) {
            ToastUtil.showNormalShortToast("请上传营业执照");
        } else {
            isChecked = true;
        }

        return isChecked;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 身份证正面
            case R.id.card1:
                showPhotoDialog(0);
                break;
            // 身份证背面
            case R.id.card2:
                showPhotoDialog(1);
                break;
            // 营业执照
            case R.id.card3:
                showPhotoDialog(2);
                break;
            // 其他完善信息
            case R.id.card4:
                // Creates slot 0 the first time card4 is tapped, unless saved data has already
                // created it, so type 3 always maps to others[0].
                if (others.size() == 0) {
                    PhotoBean bean = new PhotoBean();
                    bean.img = card4_img;
                    bean.pro = card4_progress;
                    others.add(0, bean);
                }
                showPhotoDialog(3);
                break;
            // 确认提交
            case R.id.btnConfirmForOrg:
                if (checkCursorUserData()) {
                    showProgressDialog(this);
                    uploadUserData();
                }
                break;
            case R.id.card:
                // Dynamic extra views carry their type as the view tag, set in addOtherView.
                showPhotoDialog((Integer) v.getTag());
                break;
        }
    }

    /**
     * Appends an extra slot for type i only when others.size() == i - 2, which means slot i - 3 is
     * the last one. For example, with only card4 (size 1), finishing an upload of type 3 calls
     * addOtherView(3), and since 1 == 1 it adds a view tagged 4. Uploading type 3 again later
     * finds size 2, so no duplicate view is added.
     */
    private void addOtherView(int i, String url) {
        View view = getLayoutInflater().inflate(R.layout.view_others_img, null);
        if (others.size() == i - 2) {
            view.findViewById(R.id.card).setOnClickListener(this);
            // nextOtherTag starts at 4 and grows with each added view, so tags follow the slot
            // order in others.
            view.findViewById(R.id.card).setTag(nextOtherTag);
            PhotoBean bean = new PhotoBean();
            bean.img = (ImageView) view.findViewById(R.id.img);
            if (url != null) {
                ImageLoaderUtil.setLoadImage(bean.img, url, url);
            }

            bean.pro = (ProgressBar) view.findViewById(R.id.progress);

            others.add(i - 2, bean);
            otherLin.addView(view);
            nextOtherTag++;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the user to login and finishes, then still passes the key to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginActivity.actionToLogin(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 选择图片
    private void showPhotoDialog(int key) {
        // A new picker is made on each tap, remembering key as its biz type for the result.
        tool = new SelectPhotoTool(CursorAuthActivity.this, key);
        tool.showSelectDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The path is null when no picker has been opened or when the picker did not give back a
        // file, and in that case nothing happens.
        String path = tool == null ? null : tool.onActivityResult(requestCode, resultCode, data);
        if (path != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            final int type = tool.getBizType();
            // An extra slot keeps the key empty, so onSucess and onProgress send it down their
            // "other" branches.
            String key = "";
            if (type == 0) {
                key = KEY1;
                card1_img.setImageBitmap(bitmap);
            } else if (type == 1) {
                key = KEY2;
                card2_img.setImageBitmap(bitmap);
            } else if (type == 2) {
                key = KEY3;
                card3_img.setImageBitmap(bitmap);
            } else {
                // The preview for an extra slot goes into the PhotoBean at index type - 3.
                others.get(type - 3).img.setImageBitmap(bitmap);
            }
            // Removes the old URL first, so a failed upload leaves the slot empty and submit is
            // blocked until a new upload succeeds.
            files.remove(key);

            UploadImageService.getInstance().uploadFileAndListener(host, key, tokenStr, path,
                    new UploadImageService.onAllSucessListener() {

                        @Override
                        public void onSucess(String key, String url) {
                            // an empty key marks an "other" photo
                            if ("".equals(key)) {
                                JSONObject object = new JSONObject();
                                object.put("url", url);
                                // If the returned URL is already in the list, nothing changes.
                                for (int i = 0; i < othersArray.size(); i++) {
                                    if (url.equals(othersArray.getJSONObject(i).getString("url"))) {
                                        return;
                                    }
                                }
                                // Replaces an existing entry at type - 3, for example a re-upload
                                // to card4 replaces index 0; otherwise it inserts at that index.
                                if (othersArray.size() > (type - 3)) {
                                    othersArray.set((type - 3), object);
                                } else {
                                    othersArray.add((type - 3), object);
                                }
                            } else {
                                files.put(key, url);
                            }

                        }

                        @Override
                        public void onProgress(String key, String path, double progress) {
                            // The empty key of an extra slot matches none of the fixed keys, so it
                            // falls through to the others bar at type - 3.
                            if (key.equals(KEY1)) {
                                setPro(card1_progress, progress, type);
                            } else if (key.equals(KEY2)) {
                                setPro(card2_progress, progress, type);
                            } else if (key.equals(KEY3)) {
                                setPro(card3_progress, progress, type);
                            } else {
                                setPro(others.get(type - 3).pro, progress, type);
                            }

                        }

                        @Override
                        public void onAllError() {
                            // The failure is only shown as a toast; the key was already removed
                            // from files, so validation will ask for the image again.
                            ToastUtil.showNormalShortToast("图片上传失败");
                        }
                    });
        }
    }

    /**
     * p is a fraction of completion; for example, p = 0.456 sets the bar to 46.
     */
    private void setPro(final ProgressBar bar, double p, int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bar.setVisibility(View.VISIBLE);
            }
        });
        bar.setProgress((int) Math.round((p * 100)));
        // Only a rounded value of exactly 100 counts as finished: the bar is hidden, and for an
        // extra slot addOtherView may add the next empty slot.
        if ((int) Math.round(p * 100) == 100) {
            bar.setVisibility(View.GONE);
            if (type >= 3) {
                addOtherView(type, null);
            }
        }
    }
}
