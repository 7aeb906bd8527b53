/*
 * Shows a merchant's goods as a paged pull-to-refresh list that can be filtered by status and
 * ordered by a sort rule chosen from a drop-down menu. initData builds the views, fills the two
 * menu arrays and loads the first page. Every reload goes through getGoodList, which sends the
 * current goodState and sortRule fields and passes the result to whichever adapter shownAdapter
 * picks from the user's bcType. Row actions from the adapters arrive in onListViewClick. The copy
 * and edit actions start a three-request chain (categories, store info, teacher info) that ends by
 * opening an edit screen, with typeNmber and svjsonObject carrying the chosen action and row
 * across the asynchronous callbacks.
 */
package com.caltatia.mmsh.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.adapter.GoodListAdapter_Play;
import com.caltatia.mmsh.adapter.GoodsListAdapter_Edu;
import com.caltatia.mmsh.adapter.MyBaseAdapter;
import com.caltatia.mmsh.adapter.ReceptionMenuAdapter;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.http.service.PublicService;
import com.caltatia.mmsh.listener.JsonArrayListener;
import com.caltatia.mmsh.listener.JsonObjectListener;
import com.caltatia.mmsh.listener.OnCheckCodeListener;
import com.caltatia.mmsh.listener.OnListViewItemClickListener;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.volley.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Serves as the listener for the title-bar and menu clicks, for entries picked in
 * ReceptionMenuAdapter and for row actions reported by the goods adapters.
 */
public class GoodsListFragment extends BaseFragment implements View.OnClickListener, ReceptionMenuAdapter.OnItemListener, OnListViewItemClickListener {
    private PullToRefreshListView mListView;

    /**
     * The three action codes are blank finals, so they must be assigned here. typeNmber starts at
     * its default 0, which equals TYPENMBER_PRIME, meaning no copy or edit action is pending.
     */
    public GoodsListFragment() {
        COPYADD_NUMBER = 0x1;
        MSG_AMEND_NUMBER = 0x02;
        TYPENMBER_PRIME = 0x00;
    }

    public static GoodsListFragment newInstance() {
        return new GoodsListFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied against a container.
        return inflater.inflate(R.layout.fragment_goods_list, null);
    }

    @Override
    protected void initData(View contentView, Bundle savedInstanceState) {
        setTitleBar(contentView, R.string.good_list);
        setRightTitle(contentView, R.string.add_good).setOnClickListener(this);
        mListView = (PullToRefreshListView) contentView.findViewById(R.id.ptr_listview_goods_list);

        tvEmpty = (TextView) contentView.findViewById(R.id.tvEmpty);
        mListView.setEmptyView(tvEmpty);

        mEduAdapter = new GoodsListAdapter_Edu(getActivity(), this);
        mPlayAdapter = new GoodListAdapter_Play(getActivity(), this);
        // bcType 0 attaches the play adapter and 1 the edu adapter. For any other value no adapter
        // is attached, while shownAdapter still returns mEduAdapter for it.
        if (UserManager.getUserObj().getInteger("bcType") == 0) {
            mListView.setAdapter(mPlayAdapter);
        } else if (UserManager.getUserObj().getInteger("bcType") == 1) {
            mListView.setAdapter(mEduAdapter);
        }
        // BOTH enables pull-down, which reloads from the first row, and pull-up, which loads the
        // next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getGoodList(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current row count is the offset of the next page: with 20 rows shown, skip
                // is 20 and the request asks for rows 20 to 29 because size is 10.
                getGoodList(shownAdapter().getCount());
            }
        });

        //state ,sort
        contentView.findViewById(R.id.ll_good_state).setOnClickListener(this);
        contentView.findViewById(R.id.ll_good_sort_rule).setOnClickListener(this);
        llMenu = (LinearLayout) contentView.findViewById(R.id.ll_reception_menu);
        tvText1 = (TextView) contentView.findViewById(R.id.tv_good_menu1);
        tvText3 = (TextView) contentView.findViewById(R.id.tv_good_menu3);
        mMenuListView = (ListView) contentView.findViewById(R.id.lv_reception_menu);
        mMenuAdapter = new ReceptionMenuAdapter(getActivity(), this);
        mMenuListView.setAdapter(mMenuAdapter);
        mShadow = contentView.findViewById(R.id.view_shadow);
        mShadow.setOnClickListener(this);

        // slideDown shows the filter menu and slideUp hides it, while the shadow view behind the
        // menu closes it when tapped.
        slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.in_updown);
        slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.out_downup);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Blocking shadow clicks while the hide animation runs stops a second tap from
                // restarting the hide sequence. Clicks are allowed again when the animation ends.
                mShadow.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShadow.setClickable(true);
            }
        });

        // 300 ms fade-in and fade-out for the shadow, each started together with the matching menu
        // slide.
        mShowAction = new AlphaAnimation(0.0f, 1.0f);
        mShowAction.setDuration(300);
        mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
        mHiddenAction.setDuration(300);

        // Both menu arrays must be filled before the first header tap. The first load uses
        // goodState -10 and sortRule 1, which match the first entry of each array.
        initGoodState();
        initSortRule();
        getGoodList(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                popBackStack();
                break;
            case R.id.actionbar_finish:
                addToBackStack(AddGoodKindsFragment.newInstance());
                break;
            case R.id.view_shadow:
                // Tapping the shadow hides the menu without changing any filter.
                mShadow.startAnimation(mHiddenAction);
                mShadow.setVisibility(View.GONE);
                llMenu.startAnimation(slideUp);
                llMenu.setVisibility(View.GONE);
                isMenuVisible = false;
                break;
            case R.id.ll_good_state:
                // menuType 0 tells the menu adapter, and later onSelect, that the state list is
                // shown. The contents are swapped before the show/hide toggle, so tapping the sort
                // header while the state menu is open loads the sort entries and then closes the
                // menu instead of switching it.
                menuType = 0;
                mMenuAdapter.setType(menuType);
                mMenuAdapter.notifyDataSetChanged(0, goodStateAry);
                if (isMenuVisible) {
                    mShadow.startAnimation(mHiddenAction);
                    mShadow.setVisibility(View.GONE);
                    llMenu.startAnimation(slideUp);
                    llMenu.setVisibility(View.GONE);
                    isMenuVisible = false;
                } else {
                    mShadow.startAnimation(mShowAction);
                    mShadow.setVisibility(View.VISIBLE);
                    llMenu.startAnimation(slideDown);
                    llMenu.setVisibility(View.VISIBLE);
                    isMenuVisible = true;
                }
                break;
            case R.id.ll_good_sort_rule:
                // menuType 2 marks the sort-rule list; this method never selects type 1.
                menuType = 2;
                mMenuAdapter.setType(menuType);
                mMenuAdapter.notifyDataSetChanged(0, sortRuleAry);
                if (isMenuVisible) {
                    mShadow.startAnimation(mHiddenAction);
                    mShadow.setVisibility(View.GONE);
                    llMenu.startAnimation(slideUp);
                    llMenu.setVisibility(View.GONE);
                    isMenuVisible = false;
                } else {
                    mShadow.startAnimation(mShowAction);
                    mShadow.setVisibility(View.VISIBLE);
                    llMenu.startAnimation(slideDown);
                    llMenu.setVisibility(View.VISIBLE);
                    isMenuVisible = true;
                }
                break;
            case R.id.tv_up_manager:
                addToBackStack(RestockFragment.newInstance());
                break;
            default:
        }
    }

    /**
     * Loads one page of up to 10 goods starting at row skipp, filtered by goodState and ordered by
     * sortRule. skipp is 0 for a fresh load and the current row count when paging.
     */
    public void getGoodList(final int skipp) {
        showProgressDialog(getActivity());
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        keyMap.put("skip", skipp + "");
        keyMap.put("size", "10");
        keyMap.put("productStatus", goodState + "");// -10 全部状态 0 待提交 1已上架 2
        // 驳回 3 彻底下架 6待审核 7待上架 8临时下架
        keyMap.put("orderRule", sortRule + ""); // 1 商品新增时间从近到远 2 商品新增时间从远到近 3
        // skipp goes into the request and comes back as skip in onJsonArray, so the adapter
        // receives each page together with its offset.
        PublicService.getInstance().doArrayRequest(getActivity(), skipp, keyMap,
                "https://bservice.example/api/mmdzg/service/query", new JsonArrayListener() {
                    @Override
                    public void onJsonArray(int skip, JSONArray array) {
                        dismissProgressDialog();
                        mListView.onRefreshComplete();
                        // The empty label depends only on the size of this page, so a pull-up that
                        // returns no rows also makes it visible.
                        if (array.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }

                        shownAdapter().notifyDataSetChanged(skip, array);
                    }

                    @Override
                    public void onError() {
                        // On failure the adapter receives an empty array at the requested offset,
                        // and the spinner and pull indicator are stopped so the list can be pulled
                        // again.
                        shownAdapter().notifyDataSetChanged(skipp, new JSONArray());
                        dismissProgressDialog();
                        mListView.onRefreshComplete();
                    }
                });
    }

    /** 列表显示的适配器：游玩商户为 mPlayAdapter，教育商户为 mEduAdapter */
    private MyBaseAdapter shownAdapter() {
        // Any bcType other than 0 selects mEduAdapter.
        return UserManager.getUserObj().getInteger("bcType") == 0 ? mPlayAdapter : mEduAdapter;
    }

    /**
     * Each entry holds a display name and the productStatus code sent to the server; id -10 is the
     * "all" entry and equals goodState's default. Entries are appended, so each call adds another
     * copy of all eight.
     */
    private void initGoodState() {
        JSONObject goodStateObj = new JSONObject();
        goodStateObj.put("name", "所有状态");
        goodStateObj.put("id", -10);
        goodStateAry.add(goodStateObj);

        JSONObject goodStateObj1 = new JSONObject();
        goodStateObj1.put("name", "待提交");
        goodStateObj1.put("id", 0);
        goodStateAry.add(goodStateObj1);

        JSONObject goodStateObj2 = new JSONObject();
        goodStateObj2.put("name", "已上架");
        goodStateObj2.put("id", 1);
        goodStateAry.add(goodStateObj2);

        JSONObject goodStateObj3 = new JSONObject();
        goodStateObj3.put("name", "驳回");
        goodStateObj3.put("id", 2);
        goodStateAry.add(goodStateObj3);

        JSONObject goodStateObj4 = new JSONObject();
        goodStateObj4.put("name", "彻底下架");
        goodStateObj4.put("id", 3);
        goodStateAry.add(goodStateObj4);

        JSONObject goodStateObj5 = new JSONObject();
        goodStateObj5.put("name", "待审核");
        goodStateObj5.put("id", 6);
        goodStateAry.add(goodStateObj5);

        JSONObject goodStateObj6 = new JSONObject();
        goodStateObj6.put("name", "待上架");
        goodStateObj6.put("id", 7);
        goodStateAry.add(goodStateObj6);

        JSONObject goodStateObj7 = new JSONObject();
        goodStateObj7.put("name", "临时下架");
        goodStateObj7.put("id", 8);
        goodStateAry.add(goodStateObj7);

    }

    /**
     * Twelve entries with ids 1 to 12, which are sent as orderRule. Each criterion takes two
     * consecutive ids, one per direction, and sortRule's default of 1 selects the first entry.
     */
    private void initSortRule() {
        JSONObject sortRuleObj = new JSONObject();
        sortRuleObj.put("name", "商品新增时间从近到远");
        sortRuleObj.put("id", 1);
        sortRuleAry.add(sortRuleObj);

        JSONObject sortRuleObj1 = new JSONObject();
        sortRuleObj1.put("name", "商品新增时间从远到近");
        sortRuleObj1.put("id", 2);
        sortRuleAry.add(sortRuleObj1);

        JSONObject sortRuleObj2 = new JSONObject();
        sortRuleObj2.put("name", "验券数从高到低");
        sortRuleObj2.put("id", 3);
        sortRuleAry.add(sortRuleObj2);

        JSONObject sortRuleObj3 = new JSONObject();
        sortRuleObj3.put("name", "验券数从低到高");
        sortRuleObj3.put("id", 4);
        sortRuleAry.add(sortRuleObj3);

        JSONObject sortRuleObj4 = new JSONObject();
        sortRuleObj4.put("name", "收入从高到低");
        sortRuleObj4.put("id", 5);
        sortRuleAry.add(sortRuleObj4);

        JSONObject sortRuleObj5 = new JSONObject();
        sortRuleObj5.put("name", "收入从低到高");
        sortRuleObj5.put("id", 6);
        sortRuleAry.add(sortRuleObj5);

        JSONObject sortRuleObj6 = new JSONObject();
        sortRuleObj6.put("name", "评论从多到少");
        sortRuleObj6.put("id", 7);
        sortRuleAry.add(sortRuleObj6);

        JSONObject sortRuleObj7 = new JSONObject();
        sortRuleObj7.put("name", "评论从少到多");
        sortRuleObj7.put("id", 8);
        sortRuleAry.add(sortRuleObj7);

        JSONObject sortRuleObj8 = new JSONObject();
        sortRuleObj8.put("name", "库存从多到少");
        sortRuleObj8.put("id", 9);
        sortRuleAry.add(sortRuleObj8);

        JSONObject sortRuleObj9 = new JSONObject();
        sortRuleObj9.put("name", "库存从少到多");
        sortRuleObj9.put("id", 10);
        sortRuleAry.add(sortRuleObj9);

        JSONObject sortRuleObj10 = new JSONObject();
        sortRuleObj10.put("name", "失效日期从近到远");
        sortRuleObj10.put("id", 11);
        sortRuleAry.add(sortRuleObj10);

        JSONObject sortRuleObj11 = new JSONObject();
        sortRuleObj11.put("name", "失效日期从远到近");
        sortRuleObj11.put("id", 12);
        sortRuleAry.add(sortRuleObj11);
    }

    @Override
    public void onSelect(JSONObject object, int type) {
        mShadow.startAnimation(mHiddenAction);
        mShadow.setVisibility(View.GONE);
        llMenu.startAnimation(slideUp);
        llMenu.setVisibility(View.GONE);
        isMenuVisible = false;
        switch (type) {
            case 0:
                goodState = object.getIntValue("id");
                tvText1.setText(object.getString("name"));
                break;
            case 1:
                storeState = object.getIntValue("id");
                tvText2.setText(object.getString("name"));
                break;
            case 2:
                sortRule = object.getIntValue("id");
                tvText3.setText(object.getString("name"));
                break;
            default:
                break;
        }
        // Any selection, even the entry already active, reloads from row 0 so the paged list
        // restarts under the new filter.
        getGoodList(0);
    }

    @Override
    public void onListViewClick(JSONObject jsonObject, int type, String status) {
        // The clicked row is kept because the copy and edit paths finish in a later network
        // callback that reads its serviceId and serviceSKUId.
        svjsonObject = jsonObject;
        switch (type) {
            case 0:
                addToBackStack(GoodsDetailPlayFragment.newInstance(jsonObject.getString("serviceId")));
                break;
            case 1:
                addToBackStack(GoodsDetailEduFragment.newInstance(jsonObject.getString("serviceId"), jsonObject.getString("serviceSKUId")));
                break;
            case 5:
                // Types 5 and 6 differ only in the code stored in typeNmber.
                // getDateFormNetAndUpdateUI reads that code at the end of the request chain to
                // decide how to set up the edit screen.
                typeNmber = COPYADD_NUMBER;
                getKindData(status);
                break;
            case 6:
                typeNmber = MSG_AMEND_NUMBER;
                getKindData(status);
                break;
            case 7:
                RestockFragment fragment = RestockFragment.newInstance();
                fragment.getServiceSKUId(jsonObject.getString("serviceSKUId"), jsonObject.getString("serviceId"));
                addToBackStack(fragment);
                break;
            case 8:
                String serviceSKUId = jsonObject.getString("serviceSKUId");
                // Converts the row's status label back to its productStatus code; for example, the
                // pending-review label gives "6". A label outside the seven listed keeps the
                // previous status_int, which is "" after any finished submission and null before
                // the first one.
                if (status.equals("待提交")) {
                    status_int = "0";
                } else if (status.equals("已上架")) {
                    status_int = "1";
                } else if (status.equals("驳回")) {
                    status_int = "2";
                } else if (status.equals("彻底下架")) {
                    status_int = "3";
                } else if (status.equals("待审核")) {
                    status_int = "6";
                } else if (status.equals("待上架")) {
                    status_int = "7";
                } else if (status.equals("临时下架")) {
                    status_int = "8";
                }
                // The list reload and the submission run independently of each other; a successful
                // submission reloads from row 0 again inside setCommitExamine.
                getGoodList(0);
                mEduAdapter.notifyDataSetChanged();
                setCommitExamine(serviceSKUId, status_int);
                break;
            default:
                break;
        }
    }

    /**
     * First step of the copy/edit chain: it stores the merchant's categories in data, then calls
     * getShopInfo. On error only a toast is shown and the chain stops, leaving typeNmber set.
     */
    private void getKindData(final String status) {
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));

        PublicService.getInstance().doArrayRequest(getActivity(), 0, keyMap, "https://bservice.example/api/mmdzg/common/getCategoryInfosByBcId", new JsonArrayListener() {
            @Override
            public void onJsonArray(int skip, JSONArray array) {
                data = array;
                getShopInfo(status);
            }

            @Override
            public void onError() {
                ToastUtil.showFastToast(getActivity(), "获取分类列表失败");
            }
        });
    }

    /**
     * Posts the status change for one SKU. Both outcomes clear status_int, but only success
     * reloads the list.
     */
    private void setCommitExamine(String serviceSKUID, String status) {
        RequestParams keyMap = new RequestParams();
        keyMap.put("bcId", UserManager.getUserObj().getString("bcId"));
        keyMap.put("bcType", UserManager.getUserObj().getString("bcType"));
        keyMap.put("serviceSKUId", serviceSKUID);
        keyMap.put("status", status);
        PublicService.getInstance().doCheckCodeRequest(getActivity(), keyMap,
                "https://bservice.example/api/mmdzg/service/postServiceAudit", new OnCheckCodeListener() {
                    @Override
                    public void onSuccess(String status) {
                        ToastUtil.showFastToast(getActivity(), "提交成功");
                        status_int = "";
                        getGoodList(0);
                    }

                    @Override
                    public void onFail(String message) {
                        ToastUtil.showFastToast(getActivity(), "提交失败");
                        status_int = "";
                    }
                });
    }

    /**
     * Second step of the chain: it stores storeId and teacherId from the store info, then calls
     * getDateFormNetAndUpdateUI, which sends both. The lookup key is cId, but its value is the
     * user's bcId.
     */
    public void getShopInfo(final String status) {
        RequestParams keyMap = new RequestParams();
        keyMap.put("cId", UserManager.getUserObj().getString("bcId"));//封装上传数据
        PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/client/store/getInfo", new JsonObjectListener() {
            @Override
            public void onObjError() {
                dismissProgressDialog();
                ToastUtil.showFastToast(getActivity(), "获取店面信息失败");
            }

            @Override
            public void onJsonObject(JSONObject obj) {
                storeId = obj.getString("storeId");
                teacherId = obj.getString("teacherId");
                getDateFormNetAndUpdateUI(status);
            }
        });
    }

    /**
     * Last step of the chain: with the teacher info it opens AddGoodEduFragment, passing the
     * categories, the teacher object, selectPosition and menuPosition. The two positions stay 0
     * because nothing in this class changes them.
     */
    private void getDateFormNetAndUpdateUI(final String status) {
        RequestParams keyMap = new RequestParams();
        keyMap.put("storeId", storeId);
        keyMap.put("teacherId", teacherId);
        PublicService.getInstance().doMSMRequest(getActivity(), keyMap, "https://bservice.example/api/mmdzg/service/queryTeacherInfo", new JsonObjectListener() {
            @Override
            public void onObjError() {
                dismissProgressDialog();
            }

            @Override
            public void onJsonObject(JSONObject obj) {
                teacherObj = obj;

                dismissProgressDialog();
                // Copy passes only the SKU id and resets typeNmber to the initial code. Edit
                // passes the service and SKU ids plus the row status and leaves typeNmber at the
                // edit code. Any other typeNmber value opens nothing.
                if (typeNmber == COPYADD_NUMBER) {
                    AddGoodEduFragment addGoodNewInstance = AddGoodEduFragment.newInstance(data, selectPosition, menuPosition, teacherObj);
                    addGoodNewInstance.getSKUId(svjsonObject.getString("serviceSKUId"));
                    addGoodNewInstance.setCopyAdd();
                    addToBackStack(addGoodNewInstance);
                    typeNmber = TYPENMBER_PRIME;

                } else if (typeNmber == MSG_AMEND_NUMBER) {
                    AddGoodEduFragment addGoodNewInstance = AddGoodEduFragment.newInstance(data, selectPosition, menuPosition, teacherObj);
                    addGoodNewInstance.getServiceIdSKUId(svjsonObject.getString("serviceId"), svjsonObject.getString("serviceSKUId"));
                    addGoodNewInstance.setMsgAlter(status);
                    addToBackStack(addGoodNewInstance);
                    typeNmber = MSG_AMEND_NUMBER;
                }
            }
        });
    }

    ReceptionMenuAdapter mMenuAdapter;
    public GoodsListAdapter_Edu mEduAdapter;
    private GoodListAdapter_Play mPlayAdapter;
    /**
     * tvText1 and tvText3 label the state and sort headers; tvEmpty also serves as the list's
     * empty view.
     */
    private TextView tvText1, tvText2, tvText3, tvEmpty;
    private LinearLayout llMenu;
    private ListView mMenuListView;
    private View mShadow;
    private int menuType;
    /**
     * Whether the filter menu is shown. Every show and hide path updates it so the header taps
     * keep toggling correctly.
     */
    private boolean isMenuVisible;
    Animation slideDown;
    Animation slideUp;
    private AlphaAnimation mShowAction;
    private AlphaAnimation mHiddenAction;
    /**
     * Current filters sent with each list request: -10 means all states, and sortRule 1 is the
     * first sort entry. storeState changes only on a type 1 selection and is never sent.
     */
    private int goodState = -10;
    private int storeState = -10;
    private int sortRule = 1;
    private int menuPosition = 0;
    private int selectPosition = 0;
    private JSONArray goodStateAry = new JSONArray();
    private JSONArray storeStateAry = new JSONArray();
    private JSONArray sortRuleAry = new JSONArray();
    /**
     * Categories fetched by getKindData and handed to the edit screen.
     */
    private JSONArray data = new JSONArray();

    private final int COPYADD_NUMBER;//=1;复制添加

    private final int MSG_AMEND_NUMBER;//=02;信息修改

    private final int TYPENMBER_PRIME;//=00;初始值

    /**
     * Pending action for the copy/edit chain, holding one of the three codes above.
     */
    private int typeNmber;

    private String storeId;
    private String teacherId;
    /**
     * productStatus code for the pending status submission.
     */
    private String status_int;
    private JSONObject teacherObj;
    private JSONObject svjsonObject;
}
