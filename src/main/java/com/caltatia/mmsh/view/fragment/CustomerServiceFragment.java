/*
 * Shows a service's reviews and its customer questions, switching between them with two title tabs
 * that drive a ViewFlipper. The review side holds three CustomerListviewFragment pages in a
 * ViewPager, kept in step with a three-button RadioGroup whose indicator slides by thirds of the
 * screen width, while a count request fills the button labels. The question side is a
 * pull-to-refresh list paged by skip and size. Tapping an answer or reply tag loads the reply
 * target into fields through checkSendCommentArgs and opens an input bar; sendCommentToService
 * posts the text and appends the returned object to that topic's subTopicList. A global-layout
 * listener shows or hides the input bar with the soft keyboard and is removed when the fragment is
 * hidden or popped.
 */
package com.caltatia.mmsh.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.CustomerServiceAdapter;
import com.caltatia.mmsh.adapter.MyFragmentAdapter;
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

import java.util.ArrayList;

/**
 * Acts as its own click listener for the title tabs and list actions, as the adapter's action-view
 * listener, and as the RadioGroup's checked listener, so every handler shares the fields below.
 */
public class CustomerServiceFragment extends BaseFragment implements View.OnClickListener, OnActionViewClickListener,RadioGroup.OnCheckedChangeListener{
	
	private View rootView;
    private ViewFlipper viewFlipper;
    private TextView titleLeft;
    private TextView titleRight;
    private PullToRefreshListView questionListView;
    private TextView tvEmpty;
    private ImageButton actionbar_back;
    private int skip = 0;
    /**
     * Page size for question requests; checkArgs sets it to 10 before every request.
     */
    private int size;
    private String bcId;
    private String bcType;
    /**
     * Pixel x positions of the tab indicator: position_one and offset are both a third of the
     * screen width and position_two is two thirds, all set in initViews.
     */
    private int position_one;
    private int position_two;
    private int offset;
       
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;
    private RadioButton mRadioButton3;
    private View img_view;
    
    ViewPager mViewPager;
    private MyFragmentAdapter adapter;
    
    private String serviceSKUId;
    private CustomerServiceAdapter adapter_ask;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    
    /**
     * Reply target written by checkSendCommentArgs and read by the input hint and by
     * sendCommentToService; each call overwrites it, so it always describes the most recently
     * checked topic or sub-reply.
     */
    private String objectId;
    private String toUserId;
    private String toName;
    private String toType;
    private String fromName;
    private String fromType;
    private String fromId;
    private View llView;
    /**
     * Kept in a field so the same instance can be removed from the tree observer on hide, back
     * press and back-button clicks.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private static final String NORMAL = "normal";

    /**
     * Chooses the layout variant in initData; read from the arguments in onCreate.
     */
    boolean normal = false; 

    /**
     * The flag and SKU id travel in the arguments bundle so they come back in onCreate when the
     * fragment is recreated.
     */
    public static CustomerServiceFragment newInstance( boolean normal,String serviceSKUId) {
    	CustomerServiceFragment customerServiceFragment = new CustomerServiceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(NORMAL, normal);
        bundle.putString("serviceSKUId", serviceSKUId);
        customerServiceFragment.setArguments(bundle);
        
        return customerServiceFragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customerservice, container, false);
        return rootView;
    }

    /**
     * Removing the listener while hidden stops it from toggling the input bar while another screen
     * is in front.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adjust-resize makes the fragment's root shrink when the keyboard opens, which the
        // height-difference check in initData depends on.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        Bundle bundle=getArguments();
        if(null != bundle){
        	normal = bundle.getBoolean(NORMAL, false);
        }
        
        serviceSKUId = bundle.getString("serviceSKUId");
        // The three review pages, indexes 0 to 2, are built once per instance here, before
        // initViews hands this list to the pager adapter.
        fragments.add(CustomerListviewFragment.getInstance(this, serviceSKUId,0));
        fragments.add(CustomerListviewFragment.getInstance(this, serviceSKUId,1));
        fragments.add(CustomerListviewFragment.getInstance(this, serviceSKUId,2));
    }


    /**
     * Runs the view setup in a fixed order: initViews must come before initListener and
     * getGoodsEvaluateNumFromNet, since both use the pager and radio buttons it binds.
     */
    @Override
    protected void initData(View view, Bundle savedInstanceState) {
    	View cusbar=view.findViewById(R.id.cusbar);
    	// In normal mode the custom bar with its own title and back button is shown and cusbar is
    	// hidden; otherwise the back button inside cusbar is used.
    	if(normal){
    		((TextView)view.findViewById(R.id.actionbar_title)).setText("评价");
    		view.findViewById(R.id.custom_bar).setVisibility(View.VISIBLE);
    		cusbar.setVisibility(View.GONE);
    		view.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                // The listener is detached before popping so it does not fire against a view
	                // that is leaving.
	                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
	                onGlobalLayoutListener = null;
					    popBackStack();
				}
    		});
    	}else{
    		
    		actionbar_back=(ImageButton) view.findViewById(R.id.actionbar_back1);
    		actionbar_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
	                onGlobalLayoutListener = null;
					    popBackStack();
				}
			});
    	}
    	
    	llView= view.findViewById(R.id.edittext_btn);
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // a large height difference means the soft keyboard is shown
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                // Example: a 1920-pixel window with a 1180-pixel fragment gives 740, so the bar
                // shows and its EditText takes focus; a difference of 100 hides it.
                if (heightDiff > 500) {
                    llView.setVisibility(View.VISIBLE);
                    llView.findViewById(R.id.et).requestFocus();
                } else {
                    llView.setVisibility(View.GONE);

                }
            }

        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        
    	initTitle(view);
    	initFlipper(view);
        initViews(view);
        initListener();
        getGoodsEvaluateNumFromNet(0);
        initQuestionListview(view);
        
    }
    

    
    /**
     * Binds the pager and tabs and sizes the indicator to one tab width. With a 1080-pixel screen,
     * offset and position_one are 360, position_two is 720, and the indicator is 360 by 8 pixels.
     */
    private void initViews(View view) {
        mViewPager=(ViewPager)view.findViewById(R.id.pager);

		
        mRadioGroup=(RadioGroup)view.findViewById(R.id.radio);
        mRadioButton1=(RadioButton) view.findViewById(R.id.radio1);
        mRadioButton2=(RadioButton) view.findViewById(R.id.radio2);
        mRadioButton3=(RadioButton) view.findViewById(R.id.radio3);
		

		adapter=new MyFragmentAdapter(getChildFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		
		// This runs before initListener registers onCheckedChanged, so checking the first tab here
		// starts no indicator animation.
		mRadioButton1.setChecked(true);
		
        DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (int) (screenW / 3.0);
		position_one = (int) (screenW / 3.0);
		position_two = position_one * 2;
		img_view = view.findViewById(R.id.img_view);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(offset, 8);
		img_view.setLayoutParams(params);
    }
    
	/**
	 * Index of the tab the indicator currently sits on; change updates it, and onCheckedChanged
	 * reads it to pick the animation's start x.
	 */
	private int currIndex = 0;
	private void initListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// radio buttons sit at every other child of the group
				int childIndex = position;
				// Maps page 0, 1 and 2 to children 0, 2 and 4. Checking the button fires
				// onCheckedChanged, which then moves the indicator for swipes as well as taps.
				if(position == 1){
					childIndex = 2;
				}else if(position == 2){
					childIndex = 4;
				}
				((RadioButton)mRadioGroup.getChildAt(childIndex)).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
    }

    
    
    private void initQuestionListview(View view) {
        questionListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        tvEmpty = (TextView)view.findViewById(R.id.tvEmpty);
        questionListView.setEmptyView(tvEmpty);
        adapter_ask = new CustomerServiceAdapter(getActivity());
        adapter_ask.setOnActionViewClickListener(this);
        questionListView.setAdapter(adapter_ask);
        // Pull-down reloads from skip 0. Pull-up passes the adapter's row count as skip, so with
        // 20 rows loaded the next request asks for size 10 from skip 20.
        questionListView.setMode(PullToRefreshBase.Mode.BOTH);
        questionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getQuestionListFromNet(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getQuestionListFromNet(adapter_ask.getCount());
            }
        });
    }

    private void initTitle(View view) {
        titleLeft = (TextView)view.findViewById(R.id.titleLeft);
        titleRight = (TextView)view.findViewById(R.id.titleRight);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        // The left tab starts with the highlighted colour to match flipper child 0, which
        // initFlipper shows.
        titleLeft.setTextColor(Color.parseColor("#507FF3"));
        titleRight.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void initFlipper(View view) {
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        viewFlipper.setDisplayedChild(0);
    }
    /**
     * Each title case restyles both tabs and flips the ViewFlipper inside a Runnable posted to a
     * Handler, so the change runs after this click callback returns.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.titleLeft:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        titleLeft.setTextColor(Color.parseColor("#507FF3"));
                        titleLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.customer_title_left_bg2));
                        titleRight.setTextColor(Color.parseColor("#FFFFFF"));
                        titleRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.customer_title_right_bg1));
                        viewFlipper.setDisplayedChild(0);
                    }
                });
                break;
            case R.id.titleRight:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        titleLeft.setTextColor(Color.parseColor("#FFFFFF"));
                        titleLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.customer_title_left_bg1));
                        titleRight.setTextColor(Color.parseColor("#507FF3"));
                        titleRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.customer_title_right_bg2));
                        viewFlipper.setDisplayedChild(1);
                        // Selecting the question tab reloads the list from the first row every
                        // time.
                        getQuestionListFromNet(0);
                    }
                });
                break;
            case R.id.answer:
                // The answer view's tag holds the topic's list position as an Integer, which opens
                // the input to reply to the topic itself.
                int position = (Integer)v.getTag();
                showInputKeyboard(position);
                break;
            case R.id.MamaAskReply:
            	answerWords(v);
            	break;
        }
    }

    /**
     * The tag has the form position/number, with a 1-based number. For example, "3/2" selects
     * topic 3 and index 1 of its subTopicList. The input only opens when that sub-reply's fromId
     * differs from the current user's bcId, so a user cannot reply to their own sub-reply.
     */
    private void answerWords(View v) {
    	String str=(String) v.getTag();
    	String[] spl=str.split("/");
    	int position=Integer.parseInt(spl[0]);
    	int num=Integer.parseInt(spl[1])-1;
    	
    	JSONObject jsonObject=adapter_ask.getData().getJSONObject(position);
    	JSONArray jsonArray=jsonObject.getJSONArray("subTopicList");
    	
		String fromId = jsonArray.getJSONObject(num).getString("fromId");
		if(!fromId.equals(UserManager.getUserObj().getString("bcId"))){
	        showInputKeyboard(position,num);
		}
	}
    
    /**
     * 获取评论的数量
     * @param currentItem
     */
    protected void getGoodsEvaluateNumFromNet(final int currentItem) {
        // Returns without a request when the user lacks bcId or bcType. On success the three
        // counts are written into the tab labels; on error nothing changes.
        bcId = UserManager.getUserObj().getString("bcId");
        bcType = UserManager.getUserObj().getString("bcType");
    	if(TextUtils.isEmpty(bcId) || TextUtils.isEmpty(bcType)) {
    		return;
    	}
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", bcId);
        keyMap.put("bcType", bcType);
        keyMap.put("serviceId", serviceSKUId);

        PublicService.getInstance().doObjectRequest(getActivity(),
                keyMap, "https://service.example/api/mmdzg/comm/queryCommentCount", new JsonObjectListener() {
            @Override
            public void onObjError() {
            }

            @Override
            public void onJsonObject(JSONObject obj) {
                String goodCount = obj.getString("goodCount");
                String normalCount = obj.getString("normalCount");
                String badCount = obj.getString("badCount");
                mRadioButton1.setText("好评("+goodCount+")");
                mRadioButton2.setText("中评("+normalCount+")");
                mRadioButton3.setText("差评("+badCount+")");
            }
        });
    }
    

	/**
	 * Takes one value, a topic position, or two, a topic position and a 0-based sub-reply index.
	 * It opens the input bar, loads the target fields so the hint can name whom is being answered,
	 * and shows the keyboard.
	 */
	private void showInputKeyboard(final int ... positions){
		final View llView= rootView.findViewById(R.id.edittext_btn);
		llView.setVisibility(View.VISIBLE);
		final EditText et=(EditText) llView.findViewById(R.id.et);
		et.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		et.requestFocus();
        // Called here to fill fromName before the hint is set; sendCommentToService checks again
        // when the reply is sent.
        checkSendCommentArgs(positions);
        et.setHint("回复"+fromName);
		final Button btn=(Button) llView.findViewById(R.id.btn);
		// The send listener is replaced on each call and captures these positions, so the most
		// recently opened target receives the reply.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content= et.getText().toString().trim();
				// Empty or whitespace-only text sends nothing, but the bar is still closed and the
				// field cleared.
				if(!TextUtils.isEmpty(content)){
					sendCommentToService(content, positions);
				}
				llView.setVisibility(View.GONE);
                //关闭键盘
                KeyboardUtil.hideKeyBoard(getActivity());
				et.setText("");
				et.setHint("");
			}
		});
        KeyboardUtil.showKeyBoard(getActivity());
      }
	
	/**
	 * On back with the input bar hidden, it detaches the layout listener, pops the fragment and
	 * returns true. With the bar visible it only closes the bar and keyboard and returns false.
	 * Other keys return false.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View llView= rootView.findViewById(R.id.edittext_btn);
        int visibility=llView.getVisibility();
        if(keyCode == KeyEvent.KEYCODE_BACK) {
       	 if(visibility != View.VISIBLE){
             rootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
             onGlobalLayoutListener = null;
             popBackStack();
             return true;
       	 }else{
       		 llView.setVisibility(View.GONE);
       		 KeyboardUtil.hideKeyBoard(getActivity());
       	 }
              
        } 
        return false;
    }

    
    /**
     * The progress dialog is shown before validation, so every path, including the failed check
     * and the error callback, must end the refresh and dismiss it.
     */
    protected void getQuestionListFromNet(final int skipp) {
    	showProgressDialog(getActivity());
        boolean isLeagl = checkArgs();
        if(isLeagl) {
            RequestParams keyMap = new RequestParams();
            keyMap.put("bcId", bcId);
            keyMap.put("serviceSKUId", serviceSKUId);
            keyMap.put("queryType", "1");
            keyMap.put("skip", ""+skipp);
            keyMap.put("size", String.valueOf(size));
            PublicService.getInstance().doArrayRequest(getActivity(), skipp,
                    keyMap, "https://service.example/api/mmdzg/comm/eduQueryList", new JsonArrayListener() {
                @Override
                public void onJsonArray(int skip, JSONArray array) {
                	// The empty view shows only when the first page comes back empty; an empty
                	// later page keeps the existing rows visible.
                	if(skip ==0 && array.size() == 0){
                		tvEmpty.setVisibility(View.VISIBLE);
                	}else{
                		tvEmpty.setVisibility(View.GONE);
                	}
                	questionListView.onRefreshComplete();
                    dismissProgressDialog();
                    adapter_ask.notifyDataSetChanged(skip, array);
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
     * Re-reads the user's bcId and bcType on each call, so a change of user is picked up. It shows
     * a toast and fails when either is empty.
     */
    private boolean checkArgs() {
        bcId = UserManager.getUserObj().getString("bcId");
        bcType = UserManager.getUserObj().getString("bcType");
        if(TextUtils.isEmpty(bcId) || TextUtils.isEmpty(bcType)) {
            ToastUtil.showNormalShortToast("商家参数错误");
            return false;
        }
        size = 10;
        return true;
    }

    /**
     * 
     * 回复一个主题或其中的一条子回复
     * @param content
     * @param positions  主题位置，可选的第二个值为subTopic位置
     */
    public void sendCommentToService(final String content,final int ... positions) {
        // Runs the check again because the target fields may have been overwritten since the input
        // was opened.
        boolean isLeagl = checkSendCommentArgs(positions);
        if(isLeagl) {

            RequestParams keyMap = new RequestParams();
            keyMap.put("bcId", bcId);
            keyMap.put("bcType", bcType);
            keyMap.put("pid", objectId);
            // The reply goes to the author of the item being answered, its fromId, and is attached
            // to the topic through pid set to the topic's objectId.
            keyMap.put("toUserId", fromId);//回复提问者
            keyMap.put("toName", fromName);
            keyMap.put("toType", fromType);
            keyMap.put("content", content);

            PublicService.getInstance().doObjectRequest(getActivity(), keyMap, "https://service.example/api/mmdzg/bc/addQuestion", new JsonObjectListener() {
            @Override
            public void onObjError() {
            }

            @Override
            public void onJsonObject(final JSONObject obj) {
            	// The returned reply is appended to the topic at positions[0] even when a
            	// sub-reply was answered, so it appears at the end of that topic's thread.
            	JSONObject jsonObject = adapter_ask.getData().getJSONObject(positions[0]);
            	JSONArray jsonArray = jsonObject.getJSONArray("subTopicList");
            	jsonArray.add(obj);
            	adapter_ask.notifyDataSetChanged();
            }
        	});                
        }
    }

    /**
     * positions[0] indexes the adapter's topics. With one value the topic's own fields are taken;
     * with two, positions[1] is a 0-based index into its subTopicList and that entry's fields are
     * used, while objectId still comes from the topic.
     */
    private boolean checkSendCommentArgs(final int ...positions) {
        bcId = UserManager.getUserObj().getString("bcId");
        bcType = UserManager.getUserObj().getString("bcType");
        if(TextUtils.isEmpty(bcId) || TextUtils.isEmpty(bcType)) {
            ToastUtil.showNormalShortToast("商家参数错误");
            return false;
        }

        JSONObject object = adapter_ask.getData().getJSONObject(positions[0]);
        JSONArray jsonArray = object.getJSONArray("subTopicList");
        //回复提问
        if(positions.length == 1){
            objectId = object.getString("objectId");
            toUserId = object.getString("toUserId");
            toName = object.getString("toName");
            toType = object.getString("toType");
            fromName = object.getString("fromName");
            fromType = object.getString("fromType");
            fromId = object.getString("fromId");
        }else{
            JSONObject jsonObject = jsonArray.getJSONObject(positions[1]);
            objectId = object.getString("objectId");
            toUserId = jsonObject.getString("toUserId");
            toName = jsonObject.getString("toName");
            toType = jsonObject.getString("toType");
            fromName = jsonObject.getString("fromName");
            fromType = jsonObject.getString("fromType");
            fromId = jsonObject.getString("fromId");
        }
        return true;
    }

	/**
	 * Builds a TranslateAnimation from the indicator's current x to the chosen tab's x and moves
	 * the pager to match. For example, with a 1080-pixel screen, going from tab 2 to tab 1
	 * animates from 720 to 360.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		Animation animation = null;
		switch (checkedId){
		case R.id.radio1:
			if(currIndex == 1){
				animation = new TranslateAnimation(position_one, 0, 0, 0);
			}else if(currIndex == 2){
				animation = new TranslateAnimation(position_two, 0, 0, 0);
			}
			mViewPager.setCurrentItem(0);
			change(animation,0);
			break;
		case R.id.radio2:
			if(currIndex == 0){
				animation=new TranslateAnimation(offset, position_one, 0, 0);
			}else if(currIndex == 2){
				animation = new TranslateAnimation(position_two, position_one, 0, 0);
			}
			mViewPager.setCurrentItem(1);
			change(animation,1);
			break;
		case R.id.radio3:
			if(currIndex == 0){
				animation=new TranslateAnimation(offset, position_two, 0, 0);
			}else if(currIndex == 1){
				animation = new TranslateAnimation(position_one, position_two, 0, 0);
			}
			mViewPager.setCurrentItem(2);
			change(animation,2);
			break;
		
		}
	}
	
	/**
	 * currIndex is set first so the next selection starts from this tab. Fill-after keeps the
	 * indicator drawn at the end x, because the animation does not move the view's layout
	 * position; each slide lasts 300 ms.
	 */
	private void change(Animation animation,int index){
    	currIndex = index;
		animation.setFillAfter(true);
		animation.setDuration(300);
		img_view.startAnimation(animation);
	}

}
