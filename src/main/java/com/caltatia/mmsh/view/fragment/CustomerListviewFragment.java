/*
 * Shows a pull-to-refresh list of customer evaluations for one service and evaluation type, loaded
 * ten at a time from a comment-list endpoint, and lets the merchant reply to an evaluation or to
 * one of its nested comments. onCreate reads the arguments set by getInstance, initData builds the
 * list and fetches the first page, and pulling up asks for the next page. Taps on adapter views
 * arrive in onClick; reply actions open an input bar that lives in the parent fragment's view.
 * checkSendCommentArgs fills the shared reply fields, which sendCommentToService then posts. The
 * parent fragment is held in a static field, so every instance uses the one passed to the latest
 * getInstance call.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.CustomerServiceEvaluateAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.utils.KeyboardUtil;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 评价界面的fragment
 * 
 */
public class CustomerListviewFragment extends BaseFragment implements OnActionViewClickListener {

    /**
     * Set only by the three-argument getInstance and shared by all instances; a pull-down uses it
     * to ask the parent to reload its evaluation counts.
     */
    private static CustomerServiceFragment fatherFragment;
    private PullToRefreshListView listView;
    private CustomerServiceEvaluateAdapter adapter;
    private String serviceId;

    /**
     * These reply fields are overwritten each time checkSendCommentArgs runs, so they always
     * describe the most recently chosen reply target.
     */
    private String bcId;
    private String bcType;
    private String scId;
    private String fromId;
    private String fromName;
    private String fromType;
    private String toName;
    private String toType;
    private String toUserId;
    /**
     * Evaluation type from the "type" argument, 0 when absent; sent as the "type" request
     * parameter.
     */
    private int mType;
    private TextView tvEmpty;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cursomer_listview, container, false);
    }

    /**
     * The service ID and type travel in the arguments Bundle, so onCreate can read them back when
     * the fragment is created.
     */
    public static CustomerListviewFragment getInstance(CustomerServiceFragment customerServiceFragment, String serviceID, int type) {
        fatherFragment = customerServiceFragment;
        CustomerListviewFragment fragment = new CustomerListviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("serviceId", serviceID);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments, onCreate leaves serviceId null and mType at 0.
     */
    public static CustomerListviewFragment getInstance() {
        return new CustomerListviewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            serviceId = bundle.getString("serviceId", "");
            mType = bundle.getInt("type", 0);
        }
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        initListview(view);
        // Skip 0 requests the first page.
        getCommentListFromNet(mType, 0);
    }

    private void initListview(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        listView.setEmptyView(tvEmpty);
        adapter = new CustomerServiceEvaluateAdapter(getActivity());
        adapter.setOnActionViewClickListener(this);
        listView.setAdapter(adapter);
        // BOTH enables pull-down to reload and pull-up to load more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads from skip 0 and also refreshes the parent's counts for its current pager
                // page.
                getCommentListFromNet(mType, 0);
                if (fatherFragment != null) {
                    fatherFragment.getGoodsEvaluateNumFromNet(fatherFragment.mViewPager.getCurrentItem());
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The row count is the skip: with 20 rows loaded, the request asks for entries
                // after the first 20.
                getCommentListFromNet(mType, adapter.getCount());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tag is "position/number", which identifies a nested comment under an evaluation.
            case R.id.myId:
                answerWords(v);
                break;
            case R.id.order_id:
                OrderDetailEduFragment fragmentEdu = OrderDetailEduFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("orderID", (String) v.getTag());
                fragmentEdu.setArguments(bundle);
                addToBackStack(fragmentEdu);
                break;
            case R.id.order_info_detail:
                addToBackStack(GoodsDetailEduFragment.newInstance((String) v.getTag()));
                break;
            // The tag is an Integer row position; this replies to the evaluation itself.
            case R.id.answer:
                int tag = (Integer) v.getTag();
                showInputKeyboard(tag);
                break;

            default:
                break;
        }
    }

    private void answerWords(View v) {
        // A tag of "3/2" gives position 3 and num 1, since the second number is 1-based and the
        // list index is 0-based.
        String[] split = ((String) v.getTag()).split("/");
        int position = Integer.parseInt(split[0]);
        int num = Integer.parseInt(split[1]) - 1;
        JSONArray jsonArray = adapter.getData().getJSONObject(position).getJSONArray("comments");
        String fromId = jsonArray.getJSONObject(num).getString("fromId");
        // The input bar is shown only when the comment's author is not the current merchant, so
        // the merchant never replies to their own comment.
        if (!fromId.equals(UserManager.getUserObj().getString("bcId"))) {
            showInputKeyboard(position, num);
        }
    }

    /**
     * One tag value means the evaluation at that row; two values mean the row and the comment
     * index within it.
     */
    private void showInputKeyboard(final int... tag) {
        // The bar belongs to the parent fragment's layout, so this fragment must be nested inside
        // a fragment whose view contains it.
        final View llView = getParentFragment().getView().findViewById(R.id.edittext_btn);
        llView.setVisibility(View.VISIBLE);
        final EditText et = (EditText) llView.findViewById(R.id.et);
        et.requestFocus();
        Button btn = (Button) llView.findViewById(R.id.btn);
        // Called only to fill fromName for the hint; the result is ignored here and checked again
        // when sending.
        checkSendCommentArgs(tag);
        et.setHint("回复" + fromName);
        // The listener is replaced on every call, so the button always sends to the tag of the
        // latest reply action.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    sendCommentToService(content, tag);
                }
                // The bar is hidden and the text cleared whether or not anything was sent,
                // including when the input was blank.
                llView.setVisibility(View.GONE);
                KeyboardUtil.hideKeyBoard(getActivity());
                et.setText("");
            }
        });
        KeyboardUtil.showKeyBoard(getActivity());
    }

    /**
     * 回复评论
     */
    public void sendCommentToService(final String content, final int... tag) {
        // Recomputing the fields from the tag keeps the request in line with the chosen target
        // even if another reply action changed them in between.
        boolean isLeagl = checkSendCommentArgs(tag);

        if (isLeagl) {
            RequestParams keyMap = new RequestParams();
            keyMap.put("bcId", bcId);
            keyMap.put("bcType", bcType);

            keyMap.put("scId", scId);
            // The author of the target becomes the recipient: fromId, fromName and fromType are
            // sent as toUserId, toName and toType.
            keyMap.put("toUserId", fromId);
            keyMap.put("toName", fromName);
            keyMap.put("toType", fromType);
            keyMap.put("content", content);
            PublicService.getInstance().doObjectRequest(getActivity(), keyMap, "https://service.example/api/mmdzg/bc/commentRsp", new JsonObjectListener() {

                @Override
                public void onObjError() {
                }

                @Override
                public void onJsonObject(JSONObject obj) {
                    // On success the returned comment is appended to that row's comments, so the
                    // reply shows without reloading the list.
                    JSONArray comments = adapter.getData().getJSONObject(tag[0]).getJSONArray("comments");
                    comments.add(obj);
                    adapter.notifyDataSetChanged();

                }
            });
        }
    }

    /**
     * Returns false only when the merchant's bcId or bcType is empty, after showing a toast.
     */
    private boolean checkSendCommentArgs(int... tag) {
        boolean isLeagl = true;

        bcId = UserManager.getUserObj().getString("bcId");
        bcType = UserManager.getUserObj().getString("bcType");
        if (TextUtils.isEmpty(bcId) || TextUtils.isEmpty(bcType)) {// 商家信息为空
            ToastUtil.showNormalShortToast("商家参数错误");
            isLeagl = false;

        } else {
            JSONObject object = adapter.getData().getJSONObject(tag[0]);
            JSONArray jsonArray = object.getJSONArray("comments");
            // Replying to an evaluation targets its user and fixes fromType at "0".
            if (tag.length == 1) {
                toUserId = object.getString("userId");
                fromName = object.getString("userName");
                toType = object.getString("toType");
                fromType = "0";
                fromId = object.getString("userId");
                scId = object.getString("scId");

            } else {
                // Replying to a nested comment targets that comment's author.
                JSONObject jsonObject = jsonArray.getJSONObject(tag[1]);
                toUserId = jsonObject.getString("toUserId");
                toName = jsonObject.getString("toName");
                toType = jsonObject.getString("toType");
                fromName = jsonObject.getString("fromName");
                fromType = jsonObject.getString("fromType");
                fromId = jsonObject.getString("fromId");
                scId = object.getString("scId");
            }
        }
        return isLeagl;
    }

    /**
     * 获取评论列表
     */
    public void getCommentListFromNet(int type, int skipp) {
        // The progress dialog is dismissed on every path below: missing merchant data, success and
        // error.
        showProgressDialog(getActivity());
        bcId = UserManager.getUserObj().getString("bcId");
        bcType = UserManager.getUserObj().getString("bcType");
        // Without merchant data no request is sent, but the refresh spinner still has to be
        // stopped.
        if (TextUtils.isEmpty(bcId) || TextUtils.isEmpty(bcType)) {// 商家信息为空
            listView.onRefreshComplete();
            dismissProgressDialog();
        } else {
            RequestParams keyMap = new RequestParams();
            keyMap.put("bcId", bcId);
            keyMap.put("bcType", bcType);
            keyMap.put("skip", "" + skipp);
            // Pages hold 10 entries, and the skip says how many come before the page.
            keyMap.put("size", "10");
            keyMap.put("type", "" + type);
            keyMap.put("serviceId", serviceId);
            PublicService.getInstance().doArrayRequest(getActivity(), skipp, keyMap, "https://service.example/api/mmdzg/bc/commentList", new JsonArrayListener() {

                @Override
                public void onJsonArray(int skip, JSONArray array) {
                    // The empty view is shown only when the first page is empty; an empty later
                    // page keeps the rows already shown.
                    if (skip == 0 && array.size() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }
                    listView.onRefreshComplete();
                    dismissProgressDialog();
                    // The adapter receives the skip together with the page, so it can tell a first
                    // page from a further one.
                    adapter.notifyDataSetChanged(skip, array);
                }

                @Override
                public void onError() {
                    // On error the current count and an empty array are passed, so the rows
                    // already shown stay as they are.
                    adapter.notifyDataSetChanged(adapter.getCount(), new JSONArray());
                    listView.onRefreshComplete();
                    dismissProgressDialog();
                }
            });
        }
    }
}
