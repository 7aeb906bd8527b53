/*
 * Shows a paged list of question threads for the logged-in business and lets the user reply to a
 * thread or to one of its sub-replies. Two checkboxes pick the server query type: the first box
 * alone gives "0", the second alone gives "2" and both give "3". Every reload, refresh and
 * load-more goes through getAskList into the adapter. A reply first runs checkSendCommentArgs,
 * which copies the target's ids and names from the adapter data into shared fields.
 * sendCommentToService then posts those fields and appends the returned entry to that thread's
 * subTopicList, while a global layout listener on the root view shows the input bar only while the
 * soft keyboard is up.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.MamaAskAdapter;
import com.caltatia.mmsh.customview.refresh.PullToRefreshLayout;
import com.caltatia.mmsh.customview.refresh.PullableListView;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.utils.KeyboardUtil;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;

/**
 * 妈妈帮
 */
public class MamaAskFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,OnActionViewClickListener{

    private PullableListView mamaAskListView;
    private PullToRefreshLayout refreshLayout;
    private MamaAskAdapter mamaAskAdapter;
    /**
     * Filter toggles. The listeners below keep at least one of them checked, so the current pair
     * always maps to exactly one query type.
     */
    private CheckBox checkBox1,checkBox2;

    /**
     * Reply target state, overwritten by every checkSendCommentArgs call and read afterwards by
     * the input hint and by the request built in sendCommentToService.
     */
    private String objectId,toUserId,toName,fromId,fromName,fromType,toType,bcId,bcType;

    /**
     * Input bar holding the text field and send button, shown and hidden by the global layout
     * listener.
     */
    private LinearLayout llView;
    /**
     * Kept so the layout listener can compare its height with the window root, and so
     * onDestroyView can unregister that listener.
     */
    private View RootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adjust-resize makes this fragment's view shrink when the keyboard opens, which is the
        // height change the global layout listener relies on. State-hidden keeps the keyboard
        // closed when the screen first shows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.fragment_mama_ask, container, false);
        return RootView;
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        setTitleBar(view, R.string.mama_ask_title);

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreashLayout);
        refreshLayout.setOnRefreshListener(this);
        mamaAskListView = (PullableListView) view.findViewById(R.id.mama_ask_listview);
        mamaAskAdapter = new MamaAskAdapter(getActivity());
        mamaAskAdapter.setOnActionViewClickListener(this);
        mamaAskListView.setAdapter(mamaAskAdapter);
        checkBox1 = (CheckBox)view.findViewById(R.id.checkbox1);
        checkBox2 = (CheckBox)view.findViewById(R.id.checkbox2);

        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the last checked box is undone here and the method returns without
                // reloading, so one filter is always active.
                if(!checkBox2.isChecked() && !checkBox1.isChecked()){
                    checkBox1.setChecked(true);
                    return;
                }
                // Each remaining branch reloads from the first page (skip 0) with the query type
                // that matches the current pair of boxes.
                if(!checkBox2.isChecked() && checkBox1.isChecked()){
                    getShopAsks(0);
                }
                if(checkBox2.isChecked() && checkBox1.isChecked()){
                    getAllAsks(0);
                }
                if(checkBox2.isChecked() && !checkBox1.isChecked()){
                    getCourseAsks(0);
                }
            }
        });

        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule as the first box's listener, except that the second box is the one
                // re-checked.
                if(!checkBox2.isChecked() && !checkBox1.isChecked()){
                    checkBox2.setChecked(true);
                    return;
                }
                if(checkBox2.isChecked() && !checkBox1.isChecked()){
                    getCourseAsks(0);
                }
                if(!checkBox2.isChecked() && checkBox1.isChecked()){
                    getShopAsks(0);
                }
                if(checkBox2.isChecked() && checkBox1.isChecked()){
                    getAllAsks(0);
                }
            }
        });
        // The first load uses query type "0", the same request as the first box alone.
        getShopAsks(0);

        llView = (LinearLayout)view.findViewById(R.id.edittext_btn);
        // Removed again in onDestroyView.
        RootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The tag is a "thread/sub-reply" position string whose second part is 1-based.
            case R.id.MamaAskReply:
                answerWords(v);
                break;
            case R.id.order_info_detail:
                // The tag here is the thread's own JSON object, and its objectId opens the goods
                // detail page.
                JSONObject contentJsonObj = (JSONObject)v.getTag();
                addToBackStack(GoodsDetailEduFragment.newInstance(contentJsonObj.getString("objectId")));
                break;
            case R.id.answer:
                // An Integer tag is the thread position, so this replies to the thread itself with
                // a one-element tag.
                int objectPos = (Integer) v.getTag();
                this.showInputKeyboard(objectPos);
                break;
        }
    }

    private void answerWords(View v) {
        // For a tag of "3/2", objectPos is 3 and subTopicPos is 1, which is the second entry of
        // thread 3's subTopicList.
        String [] poss = ((String) v.getTag()).split("/");
        int objectPos = Integer.parseInt(poss[0]);
        int subTopicPos = Integer.parseInt(poss[1]) - 1;

        JSONArray jsonArray = mamaAskAdapter.getData().getJSONObject(objectPos).getJSONArray("subTopicList");
        String fromId =  jsonArray.getJSONObject(subTopicPos).getString("fromId");
        String ownBcId = UserManager.getUserObj().getString("bcId");
        // The input bar opens only when the sub-reply was written by someone other than the
        // logged-in business, so the user cannot reply to their own entry.
        if(!fromId.equals(ownBcId)){
            this.showInputKeyboard(objectPos, subTopicPos);
        }
    }

    /**
     * 展示键盘
     */
    private void showInputKeyboard(final int... tag) {
        // A one-element tag targets a thread and a two-element tag targets one of its sub-replies.
        // The bar is looked up through the activity rather than through the llView field.
        final View llView = getActivity().findViewById(R.id.edittext_btn);
        llView.setVisibility(View.VISIBLE);
        final EditText et = (EditText) llView.findViewById(R.id.et);
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the field's default handling, so taps still
                // focus the field and place the cursor.
                return false;
            }
        });
        et.requestFocus();

        Button btn = (Button) llView.findViewById(R.id.btn);

        // Called here only to fill fromName for the hint. Its result is ignored, and sending runs
        // the check again.
        checkSendCommentArgs(tag);

        et.setHint("回复"+fromName);

        // A new listener replaces the old one on every call, so the button always sends to the
        // most recently opened target.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et.getText().toString().trim();
                // Blank or whitespace-only text sends nothing, but the bar is still closed and the
                // field cleared.
                if (!TextUtils.isEmpty(content)) {
                    // 发表评论
                    sendCommentToService(content, tag);
                }
                llView.setVisibility(View.GONE);
                KeyboardUtil.hideKeyBoard(getActivity());
                et.setText("");
                et.setHint("");
            }
        });

        KeyboardUtil.showKeyBoard(getActivity());
    }

    /**
     * 上传评论到服务器
     */
    public void sendCommentToService(String content, final int... tag) {
        /*
         * 先判断所需参数是否满足:true表示参数都满足了
         */
        boolean isLeagl = checkSendCommentArgs(tag);
        // Re-reading the target from the adapter here keeps the request in step with tag, even if
        // another opened reply has overwritten the shared fields in the meantime.
        if (isLeagl) {
            RequestParams keyMap = new RequestParams();
            keyMap.put("bcId", bcId);
            keyMap.put("bcType", bcType);
            keyMap.put("pid", objectId);
            // The author of the thread or sub-reply being answered, taken from its from* values,
            // becomes the recipient of the new entry.
            keyMap.put("toUserId", fromId);
            keyMap.put("toName", fromName);
            keyMap.put("toType", fromType);
            keyMap.put("content", content);

            PublicService.getInstance().doObjectRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/bc/addQuestion", new JsonObjectListener() {
                @Override
                public void onObjError() {
                    ToastUtil.showNormalShortToast("comment error");
                }

                @Override
                public void onJsonObject(JSONObject obj) {
                    // The entry returned by the server is appended locally instead of reloading
                    // the list.
                    UpdateUI(tag, obj);
                    mamaAskAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 更新评论UI
     */
    protected void UpdateUI(int[] tag, JSONObject obj) {
        // Only tag[0] is used, so a reply to a sub-reply is still appended at the end of the
        // thread's subTopicList.
        JSONObject contentJsonObj = mamaAskAdapter.getData().getJSONObject(tag[0]);
        JSONArray comments = contentJsonObj.getJSONArray("subTopicList");
        comments.add(obj);
    }

    /**
     * 检测发表评论需要的参数是否具备
     */
    private boolean checkSendCommentArgs(int... tag) {
        // Returns false only when the business id or type is missing. In that case the target
        // fields keep the values set by the previous call.
        boolean isSuccess = true;

        //判断商家参数是否存在
        bcId = UserManager.getUserObj().getString("bcId");
        bcType = UserManager.getUserObj().getString("bcType");
        if (TextUtils.isEmpty(bcId) || TextUtils.isEmpty(bcType)) {
            ToastUtil.showNormalShortToast("商家参数错误");
            isSuccess = false;
            return isSuccess;
        }

        JSONObject jsonObject = mamaAskAdapter.getData().getJSONObject(tag[0]);
        JSONArray jsonArray = jsonObject.getJSONArray("subTopicList");

        // In the else branch tag[1] is already 0-based, because answerWords subtracts one before
        // calling.
        if (tag.length == 1) {
            //针对帖子评论
            objectId = jsonObject.getString("objectId");
            toUserId = jsonObject.getString("toUserId");
            toName = jsonObject.getString("toName");
            fromName = jsonObject.getString("fromName");
            fromId = jsonObject.getString("fromId");
            toType = jsonObject.getString("toType");
            fromType = jsonObject.getString("fromType");
        } else {
            // 针对帖子子评论评论
            JSONObject secondJsonObject = jsonArray.getJSONObject(tag[1]);
            // pid always stays the thread's objectId, while the ids and names come from the chosen
            // sub-reply.
            objectId = jsonObject.getString("objectId");
            fromId = secondJsonObject.getString("fromId");
            toUserId = secondJsonObject.getString("toUserId");
            fromName = secondJsonObject.getString("fromName");
            toName = secondJsonObject.getString("toName");
            toType = secondJsonObject.getString("toType");
            fromType = secondJsonObject.getString("fromType");
        }
        return isSuccess;
    }

    /**
     * skipNum is the offset of the first item to fetch, and 0 reloads from the start.
     */
    private void getShopAsks(int skipNum){
        getAskList(UserManager.getUserObj().getString("bcId"), "", "0",skipNum);
    }
    private void getCourseAsks(int skipNum){
        getAskList(UserManager.getUserObj().getString("bcId"), "", "2",skipNum);
    }
    private void getAllAsks(int skipNum){
        getAskList(UserManager.getUserObj().getString("bcId"), "", "3",skipNum);
    }

    /**
     * Pages hold 10 items, and serviceSKUId is empty from all three callers. skip is passed
     * through to the callback so the adapter knows which offset the returned page belongs to.
     */
    public void getAskList(String bcId,String sKuId,String type,final int skip) {
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId",bcId);
        keyMap.put("serviceSKUId", sKuId);
        keyMap.put("queryType", type);
        keyMap.put("skip", skip+"");
        keyMap.put("size", "10");

        PublicService.getInstance().doArrayRequest(getActivity(), skip, keyMap, "https://bservice.example/api/mmdzg/comm/eduQueryList", new JsonArrayListener() {
            @Override
            public void onJsonArray(int skip, JSONArray objs) {
                dismissProgressDialog();
                mamaAskAdapter.notifyDataSetChanged(skip, objs);
                // Both the success and error paths finish the pull layout, which ends whichever of
                // refresh or load-more started the request.
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onError() {
                dismissProgressDialog();
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                ToastUtil.showNormalShortToast("error");
            }
        });
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Uses the same mapping as the checkbox listeners. The both-unchecked case cannot arise
        // here because those listeners undo it.
        if(!checkBox2.isChecked() && checkBox1.isChecked()){
            getShopAsks(0);
        }
        if(checkBox2.isChecked() && checkBox1.isChecked()){
            getAllAsks(0);
        }
        if(checkBox2.isChecked() && !checkBox1.isChecked()){
            getCourseAsks(0);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if(!checkBox2.isChecked() && checkBox1.isChecked()){
            // The number of items already loaded becomes the next offset. For example, 20 loaded
            // items request skip 20 and get the next 10.
            getShopAsks(mamaAskAdapter.getData().size());
        }
        if(checkBox2.isChecked() && checkBox1.isChecked()){
            getAllAsks(mamaAskAdapter.getData().size());
        }
        if(checkBox2.isChecked() && !checkBox1.isChecked()){
            getCourseAsks(mamaAskAdapter.getData().size());
        }
    }

    //全局布局监听
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Height of the window root minus this fragment's view. With adjust-resize, this
            // difference grows by the keyboard's height.
            int heightDiff = RootView.getRootView().getHeight() - RootView.getHeight();

            // 高度差超过阈值时视为软键盘已弹起
            if (heightDiff > 500) {
                // For example, a 1920-pixel root and an 1100-pixel view give 820, so the bar is
                // shown and its field focused. Any difference up to 500 hides the bar.
                llView.setVisibility(View.VISIBLE);
                llView.findViewById(R.id.et).requestFocus();
            } else {
                llView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered here because the listener touches RootView and llView, which belong to the
        // view being destroyed.
        RootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
    }
}
