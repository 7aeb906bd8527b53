/*
 * Lists parent questions with their comment threads in a pull-to-refresh list and lets the user
 * post replies. initData wires the back button, a layout listener that toggles the input bar and
 * the list, then loads the first page. Tapping answer or check-comments in a row opens the input
 * bar bound to that row. Sending first calls checkSendCommentArgs to put the reply target into the
 * objectId, toUserId, toName and toType fields, then posts the reply. On success it appends the
 * returned object to that row's comments array in the adapter data. The back key closes an open
 * input bar before it leaves the screen.
 */
package com.caltatia.mmsh.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.CustomerServiceAdapter;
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

public class IntercommunionMmAsk extends BaseFragment implements OnActionViewClickListener {
	private PullToRefreshListView questionListView;
	private CustomerServiceAdapter adapter_ask;
	private String bcId;
	private String bcType;
	private int size;
	private View rootView;
	private View llView;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private String objectId;
	private String toUserId;
	private String toName;
	private String toType;
	private String fromName;
	private String fromType;
	private String fromId;
	private ImageButton actionbar_back;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating through a ContextThemeWrapper applies the StyledIndicators style to this
		// layout only.
		Context context = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);
		inflater = inflater.cloneInContext(context);
		rootView = inflater.inflate(R.layout.fragment_intercommunion_mmask, container, false);
		return rootView;
	}

	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		setTitleBar(view, R.string.Inter_communion_MmAsk);
		actionbar_back = (ImageButton) view.findViewById(R.id.actionbar_back);
		actionbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is removed before popping, so it no longer runs against this
				// fragment's root view once the fragment is gone.
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
				onGlobalLayoutListener = null;
				popBackStack();
			}
		});
		llView = view.findViewById(R.id.edittext_btn);
		onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The gap between the window root's height and this view's height grows when the
				// soft keyboard shrinks the layout, so the input bar shows only while the gap is
				// large.
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if (heightDiff > 500) { // if more than 500 pixels, it's probably
										// a keyboard...
					llView.setVisibility(View.VISIBLE);
				} else {
					llView.setVisibility(View.INVISIBLE);
				}
			}
		};
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		initQuestionListview(view);
		getQuestionListFromNet(0);
	}

	private void initQuestionListview(View view) {
		questionListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		adapter_ask = new CustomerServiceAdapter(getActivity());
		adapter_ask.setOnActionViewClickListener(this);
		questionListView.setAdapter(adapter_ask);
		// BOTH enables both pull-down refresh and pull-up loading of further pages.
		questionListView.setMode(PullToRefreshBase.Mode.BOTH);
		questionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getQuestionListFromNet(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up uses the number of rows already loaded as the offset, so with 20 rows
				// loaded the next request asks for skip 20.
				getQuestionListFromNet(adapter_ask.getCount());
			}
		});
	}

	protected void getQuestionListFromNet(int skipp) {
		// The dialog opens before the argument check, so each path below, including the failed
		// check, ends with onRefreshComplete and dismissProgressDialog.
		showProgressDialog(getActivity());
		// checkArgs also reloads bcId and sets size to 20, and the request below uses both.
		boolean isLeagl = checkArgs();
		if (isLeagl) {
			RequestParams keyMap = new RequestParams();
			keyMap.put("bcId", bcId);
			keyMap.put("serviceSKUId", "");
			keyMap.put("queryType", "0");
			keyMap.put("skip", skipp + "");
			keyMap.put("size", String.valueOf(size));

			PublicService.getInstance().doArrayRequest(
					getActivity(),
					adapter_ask.getCount(),
					keyMap,
					"https://api.example/api/mmdzg/comm/eduQueryList",
					new JsonArrayListener() {

						@Override
						public void onJsonArray(int skip, JSONArray array) {
							// An offset of 0 (first load or pull-down) clears the adapter before
							// adding the new array; any other offset appends to the rows already
							// shown.
							if (skipp == 0) {
								adapter_ask.clearData();
								adapter_ask.notifyDataSetChanged(skip, array);
							} else {
								adapter_ask.notifyDataSetChanged(skip, array);
							}
							questionListView.onRefreshComplete();
							dismissProgressDialog();
						}

						@Override
						public void onError() {
							questionListView.onRefreshComplete();
							dismissProgressDialog();
						}
					});

		} else {
			questionListView.onRefreshComplete();
			dismissProgressDialog();
		}
	}

	/**
	 * Reads bcId and bcType from the current user. If either is empty it shows a toast and returns
	 * false without setting size.
	 */
	private boolean checkArgs() {
		bcId = UserManager.getUserObj().getString("bcId");
		bcType = UserManager.getUserObj().getString("bcType");

		if (TextUtils.isEmpty(bcId) || TextUtils.isEmpty(bcType)) {
			ToastUtil.showNormalShortToast("商家参数错误");
			return false;
		}
		size = 20;
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.answer:
			// The answer view's tag is the row position as an Integer, so a single-value tag
			// targets that row's latest comment or its asker.
			int tag = (Integer) v.getTag();
			showInputKeyboard(tag);
			break;
		case R.id.check_comments:
			// The check_comments tag has the form "position/number". The number is decremented to
			// a zero-based comment index, so "3/2" calls showInputKeyboard(3, 1).
			String[] split = ((String) v.getTag()).split("/");
			int position = Integer.parseInt(split[0]);
			int num = Integer.parseInt(split[1]);
			num--;
			showInputKeyboard(position, num);
			break;
		}
	}

	/**
	 * @param tag
	 *            最后的回复列表的位置
	 */
	private void showInputKeyboard(int... tag) {
		// tag holds either one value (row) or two (row, comment index), and the send button's
		// listener captures it. Each call replaces that listener, so only the most recent target
		// is used.
		final View llView = getActivity().findViewById(R.id.edittext_btn);
		llView.setVisibility(View.VISIBLE);
		final EditText et = (EditText) llView.findViewById(R.id.et);
		et.requestFocus();
		Button btn = (Button) llView.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank input sends nothing, but the bar is still hidden, the keyboard closed and
				// the text cleared.
				String content = et.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					sendCommentToService(content, adapter_ask.getData(), tag);
				}
				llView.setVisibility(View.GONE);
				KeyboardUtil.hideKeyBoard(getActivity());
				et.setText("");
			}
		});
		KeyboardUtil.showKeyBoard(getActivity());
	}

	public void sendCommentToService(String content, JSONArray array, int... tag) {
		// This check must run first, because it fills objectId, toUserId, toName and toType, which
		// the request below reads.
		boolean isLeagl = checkSendCommentArgs(array, tag);
		if (isLeagl) {
			RequestParams keyMap = new RequestParams();

			keyMap.put("bcId", bcId);
			keyMap.put("bcType", bcType);
			keyMap.put("pid", objectId);
			keyMap.put("toUserId", toUserId);
			keyMap.put("toName", toName);
			keyMap.put("toType", toType);
			keyMap.put("content", content);
			PublicService.getInstance().doObjectRequest(getActivity(), keyMap,
					"https://api.example/api/mmdzg/bc/addQuestion",
					new JsonObjectListener() {

						@Override
						public void onObjError() {
						}

						@Override
						public void onJsonObject(JSONObject obj) {
							// The reply is added to the list only after a successful server
							// response, using the object the server returns.
							UpdateUI(tag, obj);
							adapter_ask.notifyDataSetChanged();
						}
					});
		}
	}

	private boolean checkSendCommentArgs(JSONArray array, int... tag) {

		bcId = UserManager.getUserObj().getString("bcId");
		bcType = UserManager.getUserObj().getString("bcType");

		if (TextUtils.isEmpty(bcId) || TextUtils.isEmpty(bcType)) {
			ToastUtil.showNormalShortToast("商家参数错误");
			return false;
		}
		// tag[0] selects the question row in the adapter's data, and its comments array holds the
		// thread.
		JSONObject object = array.getJSONObject(tag[0]);
		JSONArray jsonArray = object.getJSONArray("comments");
		JSONObject jsonObject;
		// With one tag the reply goes to the last comment in the thread, or to the asker (userId,
		// userName) when the thread is empty. For example, tag {2} with three comments uses the
		// comment at index 2. With two tags, tag[1] picks the comment directly.
		if (tag.length == 1) {
			if (jsonArray.size() > 0) {
				jsonObject = jsonArray.getJSONObject(jsonArray.size() - 1);

				// 第一条消息/询问的详细信息
				objectId = object.getString("objectId");// 列表reply的objectId
				toUserId = jsonObject.getString("toUserId");
				toName = jsonObject.getString("toName");
				toType = jsonObject.getString("toType");

				fromName = jsonObject.getString("fromName");
				fromType = jsonObject.getString("fromType");
				fromId = jsonObject.getString("fromId");
			} else {
				// 第一条消息/询问的详细信息
				objectId = object.getString("objectId");// 列表reply的objectId
				toUserId = object.getString("userId");
				toName = object.getString("userName");
				toType = object.getString("toType");
				// 回复者信息
				fromName = object.getString("fromName");
				fromType = object.getString("fromType");
				fromId = object.getString("fromId");
			}

		} else {
			jsonObject = jsonArray.getJSONObject(tag[1]);
			// 第一条消息/询问的详细信息
			objectId = object.getString("objectId");// 列表reply的objectId
			toUserId = jsonObject.getString("toUserId");
			toName = jsonObject.getString("toName");
			toType = jsonObject.getString("toType");
			// 回复者信息
			fromName = jsonObject.getString("fromName");
			fromType = jsonObject.getString("fromType");
			fromId = jsonObject.getString("fromId");
		}

		// Once bcId and bcType are present this returns true.
		return true;
	}

	protected void UpdateUI(int[] tag, JSONObject obj) {
		JSONArray array = adapter_ask.getData();
		JSONObject jsonObject = array.getJSONObject(tag[0]);
		JSONArray jsonArray = jsonObject.getJSONArray("comments");

		// The returned object is appended at the end of the row's comments array, and the caller's
		// notifyDataSetChanged then redraws the list.
		if (tag.length == 1) {
			jsonArray.add(obj);
		} else {
			jsonArray.add(obj);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isEmpty;
		View llView = getActivity().findViewById(R.id.edittext_btn);
		int visibility = llView.getVisibility();
		// Back closes the input bar and keyboard if the bar is visible; otherwise it pops the back
		// stack. It returns true only when the stack was non-empty before the pop and false in
		// every other case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (visibility == View.VISIBLE) {
				llView.setVisibility(View.GONE);
				KeyboardUtil.hideKeyBoard(getActivity());
			} else {
				isEmpty = emptyBackStack();
				popBackStack();
				if (!isEmpty) {
					return true;
				}
			}
		}
		return false;
	}

}
