/*
 * Lists the parent questions and their sub-replies for one service id, and lets the merchant reply
 * to a question or to a sub-reply through an input bar at the bottom of the layout. The list is
 * loaded by getAskList on start and on each pull to refresh or load more. A tap on a reply button
 * or answer view passes one position (a question) or two positions (a sub-reply) to
 * showInputKeyboard; checkSendCommentArgs copies the target's ids and names into shared fields,
 * which sendCommentToService then posts. The server's reply object is appended to the parent's
 * subTopicList in the adapter data. A global layout listener shows or hides the input bar as the
 * fragment's visible height changes.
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

public class MessageAskFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, OnActionViewClickListener {

    private PullableListView mamaAskListView;
    private LinearLayout llView;
    private String bcId;
    private String bcType;
    private MamaAskAdapter mamaAskAdapter;
    private PullToRefreshLayout refreshLayout;
    private String serviceId;
    /**
     * Reply target fields, overwritten by each checkSendCommentArgs call and read by the hint and
     * by the request that follows it.
     */
    private String fromId;
    private String toUserId;
    private String toName;
    private String fromName;
    private String toType;
    private String fromType;
    private String objectId;
    private View RootView;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * Stores the service id in the arguments, where onCreate reads it back.
     */
    public static MessageAskFragment getInstance(String serviceID) {
        MessageAskFragment fragment = new MessageAskFragment();
        Bundle bundle = new Bundle();
        bundle.putString("serviceId", serviceID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, which is what lets the
        // layout listener below see a height difference; STATE_HIDDEN keeps the keyboard closed on
        // entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With arguments present but no key, serviceId becomes an empty string; with no
            // arguments at all it stays null and is still sent as qaId.
            serviceId = bundle.getString("serviceId", "");
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.fragment_message_ask, container, false);
        return RootView;
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        setTitleBar(rootView, R.string.msg_ask_title);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refreashLayout);
        refreshLayout.setOnRefreshListener(this);
        mamaAskListView = (PullableListView) rootView.findViewById(R.id.mama_ask_listview);
        mamaAskAdapter = new MamaAskAdapter(getActivity());
        mamaAskAdapter.setOnActionViewClickListener(this);
        mamaAskListView.setAdapter(mamaAskAdapter);
        // The first load starts before the input bar and layout listener are set up; its reply
        // arrives asynchronously.
        getAskList(serviceId);
        llView = (LinearLayout) rootView.findViewById(R.id.edittext_btn);
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                // The gap between the window root's height and this fragment's root height; for
                // example 1920 and 1100 gives 820, above 500, so the bar is shown and the edit
                // text focused.
                int heightDiff = RootView.getRootView().getHeight() - RootView.getHeight();
                if (heightDiff > 500) { // 大小超过500时，一般为显示虚拟键盘事件
                    llView.setVisibility(View.VISIBLE);
                    llView.findViewById(R.id.et).requestFocus();
                } else {
                    llView.setVisibility(View.GONE);
                }

            }
        };
        // Registered here and removed in onDestroyView, so the listener lives only as long as this
        // view.
        RootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The reply view's tag is a "parent/child" string, parsed in answerWords.
            case R.id.MamaAskReply:
                answerWords(view);
                break;
            case R.id.order_info_detail:
                // Here the tag is the question's JSON object, whose objectId opens the goods
                // detail screen.
                addToBackStack(GoodsDetailEduFragment.newInstance(((JSONObject) view.getTag()).getString("objectId")));
                break;
            case R.id.answer:
                // Here the tag is an Integer list position, so the reply goes to the parent
                // question.
                int position = (Integer) view.getTag();
                showInputKeyboard(position);
                break;
        }

    }

    /**
     * 点击回答
     *
     * @param view
     */
    private void answerWords(View view) {
        // A tag of "2/1" gives parentPosition 2 and childPosition 0, since the child part is
        // one-based while subTopicList is zero-based.
        String coordinate = (String) view.getTag();
        String[] split = coordinate.split("/");
        int parentPosition = Integer.parseInt(split[0]);
        int childPosition = Integer.parseInt(split[1]) - 1;
        JSONArray subTopicList = mamaAskAdapter.getData().getJSONObject(parentPosition).getJSONArray("subTopicList");
        String fromId = subTopicList.getJSONObject(childPosition).getString("fromId");
        // No input is offered when the chosen sub-reply was written by the current merchant, whose
        // bcId matches its fromId.
        if (!fromId.equals(UserManager.getUserObj().getString("bcId"))) {
            // 显示输入键盘
            showInputKeyboard(parentPosition, childPosition);
        }
    }

    /**
     * 显示输入法键盘
     *
     * @param position 回复的是什么评论，父评论（父view的位置）或子评论（父view的位置、子view的位置）
     */
    private void showInputKeyboard(final int... position) {
        // Looked up on the activity rather than on this fragment's root.
        final View llView = getActivity().findViewById(R.id.edittext_btn);
        llView.setVisibility(View.VISIBLE);
        final EditText et = (EditText) llView.findViewById(R.id.et);
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        et.requestFocus();
        Button btn = (Button) llView.findViewById(R.id.btn);
        // Called here only for its side effect of filling fromName for the hint;
        // sendCommentToService runs it again when the button is tapped.
        checkSendCommentArgs(position);
        et.setHint("回复" + fromName);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = et.getText().toString().trim();
                // Blank or whitespace-only input sends nothing, but the bar is still hidden and
                // the field cleared below.
                if (!TextUtils.isEmpty(content)) {
                    // 将回复内容发送给服务器
                    sendCommentToService(content, position);
                }
                // Each call to this method sets a new click listener, so the button always uses
                // the latest position.
                llView.setVisibility(View.GONE);
                KeyboardUtil.hideKeyBoard(getActivity());
                et.setText("");
            }
        });
        KeyboardUtil.showKeyBoard(getActivity());
    }

    /**
     * 将留言发送给服务器
     *
     * @param comment  输入的评论信息
     * @param position 第几个item
     */
    public void sendCommentToService(String comment, final int... position) {
        // Reloads the target fields from the adapter at send time, so a changed list or cached
        // bcId is picked up.
        boolean checkArgs = checkSendCommentArgs(position);
        if (checkArgs) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("bcId", bcId);
            requestParams.put("bcType", bcType);
            requestParams.put("pid", objectId);
            // The request's "to" fields take the selected comment's from values, so the reply goes
            // to that comment's author.
            requestParams.put("toUserId", fromId);
            requestParams.put("toName", fromName);
            requestParams.put("toType", fromType);
            requestParams.put("content", comment);
            PublicService.getInstance().doObjectRequest(getActivity(), requestParams, "https://bservice.example/api/mmdzg/bc/addQuestion",
                    new JsonObjectListener() {

                        @Override
                        public void onObjError() {
                            ToastUtil.showNormalShortToast("comment error");
                        }

                        @Override
                        public void onJsonObject(JSONObject jsonObject) {
                            // Only the local list is changed; the list is not fetched again after
                            // a successful post.
                            UpdateUI(position, jsonObject);
                            mamaAskAdapter.notifyDataSetChanged();
                        }
                    });
        }

    }

    /**
     * The new reply is always added under the parent at position[0], even when answering a
     * sub-reply.
     */
    protected void UpdateUI(final int[] position, JSONObject jsonObject) {
        JSONArray subTopicList = mamaAskAdapter.getData().getJSONObject(position[0]).getJSONArray("subTopicList");
        subTopicList.add(jsonObject);
    }

    private boolean checkSendCommentArgs(final int... position) {
        // Both values are reread from the cached user on every call; if either is empty nothing is
        // loaded and a toast is shown.
        bcId = UserManager.getUserObj().getString("bcId");
        bcType = UserManager.getUserObj().getString("bcType");
        boolean checkArgs;
        if (TextUtils.isEmpty(bcId) || TextUtils.isEmpty(bcType)) {
            ToastUtil.showNormalShortToast("商家参数错误");
            checkArgs = false;
        } else {
            checkArgs = true;
            // position[0] indexes the adapter's top-level list; both branches take objectId from
            // this parent, so replies stay attached to the top question.
            JSONObject jsonObject = mamaAskAdapter.getData().getJSONObject(position[0]);
            JSONArray jsonArray = jsonObject.getJSONArray("subTopicList");
            // One position means the parent question itself is the target.
            if (position.length == 1) {
                objectId = jsonObject.getString("objectId");
                toUserId = jsonObject.getString("toUserId");
                toName = jsonObject.getString("toName");
                fromName = jsonObject.getString("fromName");
                fromId = jsonObject.getString("fromId");
                toType = jsonObject.getString("toType");
                fromType = jsonObject.getString("fromType");

            } else {
                // position[1] is the zero-based sub-reply index built in answerWords.
                JSONObject subTopic = jsonArray.getJSONObject(position[1]);
                objectId = jsonObject.getString("objectId");
                fromId = subTopic.getString("fromId");
                toUserId = subTopic.getString("toUserId");
                fromName = subTopic.getString("fromName");
                toName = subTopic.getString("toName");
                toType = subTopic.getString("toType");
                fromType = subTopic.getString("fromType");
            }
        }
        return checkArgs;
    }

    private void getDate1(int i) {

    }

    private void getDate2(int i) {

    }

    private void getDate3(String i) {

    }

    /**
     * Shows a progress dialog that each callback dismisses, and ends the pull state with SUCCEED
     * or FAIL so the refresh header does not stay spinning.
     */
    public void getAskList(final String qaId) {
        showProgressDialog(getActivity());
        RequestParams requestParams = new RequestParams();
        requestParams.put("qaId", qaId);
        // The request id 0 comes back as reqId in onJsonArray and is passed to the adapter with
        // the data.
        PublicService.getInstance().doArrayRequest(
                getActivity(),
                0,
                requestParams,
                "https://bservice.example/api/mmdzg/comm/eduQueryListOfMsg", new JsonArrayListener() {

                    @Override
                    public void onJsonArray(int reqId, JSONArray jsonArray) {
                        dismissProgressDialog();
                        mamaAskAdapter.notifyDataSetChanged(reqId, jsonArray);
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }

                    @Override
                    public void onError() {
                        dismissProgressDialog();
                        // On error the adapter keeps its current data.
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        ToastUtil.showNormalShortToast("error");
                    }
                });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getAskList(serviceId);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load more calls the same request as refresh, with the same qaId and no page argument.
        getAskList(serviceId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the layout listener that initData added to this root view.
        RootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
    }

}
