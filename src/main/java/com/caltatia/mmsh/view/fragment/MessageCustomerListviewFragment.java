/*
 * Shows the evaluations and comment threads for one service id and lets the merchant reply to
 * them. initData loads the list once and watches the window height to decide whether the reply bar
 * is shown. Taps on row views reach onClick through the adapter's action listener.
 * showInputKeyboard opens the bar and checkSendCommentArgs fills the shared reply-target fields.
 * The send button then calls sendCommentToService, which posts the reply and appends the returned
 * comment to that row. The layout listener added in initData is removed in onDestroy.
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
import com.caltatia.mmsh.adapter.CustomerServiceEvaluateAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.OnActionViewClickListener;
import com.caltatia.mmsh.utils.KeyboardUtil;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MessageCustomerListviewFragment extends BaseFragment implements OnActionViewClickListener{
	/**
	 * Read from the "serviceId" argument in onCreate and sent as eduSCId when the comment list is
	 * requested.
	 */
	private String serviceId;
	private PullToRefreshListView listView ;
	private CustomerServiceEvaluateAdapter adapter;
	private View RootView;
	/**
	 * The current merchant's identity; checkSendCommentArgs reloads it from UserManager on every
	 * call, so it is never stale between replies.
	 */
	private  String bcId;
    private  String bcType;
    private LinearLayout llView;
    private  String scId;
    private  String toUserId;
    /**
     * fromName, fromType and fromId describe the author being answered. checkSendCommentArgs
     * writes them and sendCommentToService sends them as toName, toType and toUserId.
     */
    private  String fromName;
    private  String toName;
    private  String toType;
    private  String fromType;
    private  String fromId;
	 /**
	  * Kept in a field so onDestroy can remove the exact instance registered on RootView's
	  * observer.
	  */
	 private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private  static CustomerServiceFragment fatherFragment;
    private int mType;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 RootView = inflater.inflate(R.layout.fragment_msgcursomer_listview, container,false);
     	return RootView;
	}
     public static MessageCustomerListviewFragment getInstance(String serviceID){
    	 MessageCustomerListviewFragment fragment = new MessageCustomerListviewFragment();
	      	 Bundle bundle  = new Bundle();
	      	 bundle.putString("serviceId",serviceID);
	      	 fragment.setArguments(bundle);
	      	 return fragment;
    }
    @Override
     public void onCreate(Bundle savedInstanceState) {
   	  super.onCreate(savedInstanceState);
   	// ADJUST_RESIZE shrinks the window when the keyboard opens, which is what widens the height
   	// difference measured in onGlobalLayout.
   	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
   	  Bundle bundle = getArguments();
           if(bundle!=null){
        	   // Falls back to an empty id when the argument is absent, so the list request still
        	   // runs.
        	   serviceId = bundle.getString("serviceId","");
           }
     }
	@Override
	protected void initData(View view, Bundle savedInstanceState) {
		// The list and adapter must exist before the request starts, because the response
		// callbacks use both.
		initListview(view);
		getCommentListFromNet(serviceId);
		llView = (LinearLayout) view.findViewById(R.id.edittext_btn_message);
         onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	 /* 高度差超过500时视为键盘已打开 */
                if (((RootView.getRootView().getHeight() - RootView.getHeight())) > 500){
                	llView.setVisibility(View.VISIBLE);
                	llView.findViewById(R.id.et).requestFocus();
                }else{
                      llView.setVisibility(View.GONE);
                }
                 
            }
        } ;
       RootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}
	private void initListview(View view) {
        setTitleBar(view, R.string.msg_ping_title);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		adapter = new CustomerServiceEvaluateAdapter(getActivity());
		adapter.setOnActionViewClickListener(this);
		listView.setAdapter(adapter);
	
	}
	@Override
	public void onClick(View v) {
		// Tags set by the adapter: myId carries "position/number", order_id an order id string,
		// order_info_detail a goods id, and answer an Integer row position.
		switch(v.getId()) {
		case R.id.myId:
			answerWords(v);
			break;
		 case R.id.order_id:
			OrderDetailEduFragment fragmentEdu = OrderDetailEduFragment.newInstance();
			Bundle bundle  = new Bundle();
			bundle.putString("orderID", (String) v.getTag());
			fragmentEdu.setArguments(bundle);
			addToBackStack(fragmentEdu);
			
			
			break;
		case R.id.order_info_detail:
			addToBackStack(GoodsDetailEduFragment.newInstance((String) v.getTag()));
			break;
		case R.id.answer:
			int tag=(Integer) v.getTag();
			showInputKeyboard(tag);
			break;
		}
	}
	
	private void answerWords(View v) {
		String tag = (String) v.getTag();
		String[] split = tag.split("/");
		// Example: tag "3/2" gives row 3 and comment index 1, because the number in the tag is
		// one-based.
		int position = Integer.parseInt(split[0]);
		int num = Integer.parseInt(split[1])-1;
     //判断自己评论
		JSONArray jsonArray = adapter.getData().getJSONObject(position).getJSONArray("comments");
		String fromId = jsonArray.getJSONObject(num).getString("fromId");
		// No reply box opens when the tapped comment was written by this merchant's own bcId.
		if(!fromId.equals(UserManager.getUserObj().getString("bcId"))){
			showInputKeyboard(position,num);
		}
	}
    /**
     * One value means replying to the row's author; two values (row, comment index) mean replying
     * to a comment inside that row.
     */
    private void showInputKeyboard(final int...tag){
    	
    	
    	  // The bar is looked up through the activity rather than through the llView field.
    	  final View llView  = getActivity().findViewById(R.id.edittext_btn_message);
		
    	llView.setVisibility(View.VISIBLE);
    	final EditText et = (EditText) llView.findViewById(R.id.et);
    	et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
    	et.requestFocus();
    	final Button btn = (Button) llView.findViewById(R.id.btn);
    	// Called here only to fill fromName for the hint; its result is not used, so the hint uses
    	// whatever fromName holds.
    	checkSendCommentArgs(tag);
    	 et.setHint("回复"+fromName);
    	
     	// Each opening replaces the button's listener, so the send always targets the most
     	// recently opened tag.
     	btn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			String content = et.getText().toString().trim();
    			// Blank or whitespace-only text is not sent, but the bar is still hidden, the
    			// keyboard closed and the field cleared.
    			if(!TextUtils.isEmpty(content)){
    				sendCommentToService(content,tag);
    			}
    			llView.setVisibility(View.GONE);
    			KeyboardUtil.hideKeyBoard(getActivity());
    			et.setText("");
    		}
    	});
     	KeyboardUtil.showKeyBoard(getActivity());
    }
	public void sendCommentToService(String content,final int...tag){
		// The target fields are derived again at send time from the adapter's current data.
		boolean isLeagl = checkSendCommentArgs(tag);
		if(isLeagl){
			RequestParams keyMap = new RequestParams();
			keyMap.put("bcId", bcId);
			keyMap.put("bcType", bcType);
			keyMap.put("scId", scId);
			// The answered author (the from* fields) becomes the recipient of the new reply.
			keyMap.put("toUserId",fromId);
			keyMap.put("toName", fromName);
			keyMap.put("toType", fromType);
			keyMap.put("content", content);
		    PublicService.getInstance().doObjectRequest(getActivity(),keyMap, "https://api.shop.example/api/mmdzg/bc/commentRsp", new JsonObjectListener() {
				@Override
				public void onObjError() {
				}
				@Override
				public void onJsonObject(JSONObject obj) {
					// On success the server's reply object is appended to the row's comments so it
					// appears without reloading; tag[0] must still index that row.
					JSONArray comments = adapter.getData().getJSONObject(tag[0]).getJSONArray("comments");
					comments.add(obj);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	private boolean checkSendCommentArgs(int...tag) {
		bcId = UserManager.getUserObj().getString("bcId");
		bcType = UserManager.getUserObj().getString("bcType");
		if(TextUtils.isEmpty(bcId)||TextUtils.isEmpty(bcType)){
			ToastUtil.showNormalShortToast("商家参数错误");
			return false;
		}
		JSONObject object = adapter.getData().getJSONObject(tag[0]);
		JSONArray jsonArray = object.getJSONArray("comments");
		// With tag (2) the target is row 2's own user. With tag (2, 0) it is the author of the
		// first comment in row 2.
		if(tag.length==1){
			toUserId = object.getString("userId");
			fromName = object.getString("userName");
			toType = object.getString("toType");
			// A reply to the row itself always sends type "0" as the recipient type.
			fromType = "0"; 
			fromId = object.getString("userId");
		    scId = object.getString("scId");
		}else{
			JSONObject jsonObject = jsonArray.getJSONObject(tag[1]);
			toUserId = jsonObject.getString("toUserId");
			toName = jsonObject.getString("toName");
			toType = jsonObject.getString("toType");
			fromName = jsonObject.getString("fromName");
			fromType = jsonObject.getString("fromType"); 
			fromId = jsonObject.getString("fromId");
		    scId = object.getString("scId");
		}
		return true;
	}
	public void getCommentListFromNet(String eduSCId){
    	showProgressDialog(getActivity());
    	RequestParams keyMap = new RequestParams();
		keyMap.put("eduSCId", eduSCId);
	PublicService.getInstance().doArrayRequest(getActivity(), 0, keyMap, "https://api.shop.example/api/mmdzg/bc/commentListOfMsg", new JsonArrayListener() {
		@Override
		public void onJsonArray(int skip, JSONArray array) {
			// Both the success and error paths stop the refresh indicator and close the progress
			// dialog, so neither stays on screen.
			listView.onRefreshComplete();
			dismissProgressDialog();
			adapter.notifyDataSetChanged(skip, array);
		}
		@Override
		public void onError() {
			adapter.notifyDataSetChanged(adapter.getCount(),new JSONArray());
			listView.onRefreshComplete();
			dismissProgressDialog();
		}});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData; RootView comes from initView.
		RootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
	}
}
