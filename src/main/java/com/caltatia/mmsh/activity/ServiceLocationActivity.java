/*
 * Lets the user pick a service location and returns it to the calling activity. On creation the
 * map is set up, a loading overlay is shown and location updates start. The first successful fix
 * centres the map, seeds the chosen coordinates and stops updates. Map taps, via asynchronous
 * reverse geocoding, and clicks on keyword-search result markers then replace the chosen point.
 * mLongitudeFinal and mLatitudeFinal hold the chosen point and are read when the user confirms.
 * Confirming returns them with the typed address through setResult.
 */
package com.caltatia.mmsh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.caltatia.mmsh.R;
import com.caltatia.mmsh.utils.ToastUtil;
import com.caltatia.mmsh.widget.MapContainer;
import com.caltatia.mmsh.widget.MyEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ServiceLocationActivity extends TitleBaseActicity implements AMap.OnMapClickListener, AMap
        .OnCameraChangeListener, LocationSource, AMapLocationListener, View.OnClickListener, GeocodeSearch
        .OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener, AMap.OnMarkerClickListener {

    /**
     * Static, so it is shared by every instance; onDestroy sets it to null after destroying the
     * map.
     */
    public static MapView mapView;
    private Handler handler = new Handler();
    /**
     * Holds the latest keyword query so onPoiSearched can discard results that belong to an
     * earlier search.
     */
    private PoiSearch.Query query;
    private AMapLocationClientOption mLocationOption;
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * True until the first successful fix has centred the map; later fixes then skip the centring
     * block.
     */
    private boolean isFirstLoc = true;
    private AMapLocationClient mLocationClient;
    private AMap aMap;
    private ScrollView scrollView;//外层滑动视图
    private MapContainer map_container;
    private TextView tv_undermap,tv_conform, tv_cancel;
    private Marker locationMarker;
    private GeocodeSearch geocoderSearch;   //点击地图后进行逆地理编码用
    private String addressName;
    private ImageView iv_search;
    private EditText et_address_search;
    private MyEditText service_location_myet;
    /**
     * Results of the latest accepted keyword search; onMarkerClick looks up clicked result markers
     * in this list by index.
     */
    private List<PoiItem> poiItems;
    /**
     * Point of the last map tap, read again by onRegeocodeSearched when it redraws the marker, so
     * it must be set before the geocode request.
     */
    private LatLng markerLatLng;
    private MarkerOptions marker;
    /**
     * Counts failed location callbacks; more than six stops location updates.
     */
    private int locationTimes = 0;
    /**
     * Filled from the first successful fix and used to limit keyword search to that city; it stays
     * empty until a fix arrives.
     */
    private String cityCode = "";

    @Override
    public void onCreateActionBar(Context context) {
        setCommonActionBar("服务地址");
    }

    @Override
    public void onActionBarCreated(View actionbar_layout) {
        super.onActionBarCreated(actionbar_layout);
        // The back control is hidden, so the cancel and confirm buttons are the on-screen ways
        // out.
        actionbar_layout.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
    }

    /**
     * Request code 1; on confirm the caller receives result code 200 with the extras "address",
     * "Longitude" and "Latitude".
     */
    public static void actionServiceLocation(Activity from) {
        Intent intent = new Intent(from, ServiceLocationActivity.class);
        from.startActivityForResult(intent,1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_location);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        map_container = (MapContainer) findViewById(R.id.map_container);
        tv_conform = (TextView) findViewById(R.id.confirm);
        tv_cancel = (TextView) findViewById(R.id.cancel);
        tv_undermap = (TextView) findViewById(R.id.tv_undermap);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        et_address_search = (EditText) findViewById(R.id.et_address_search);

        tv_conform.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_search.setOnClickListener(this);



        // Passes the outer scroll view to the map container.
        map_container.setScrollView(scrollView);
        service_location_myet = (MyEditText) findViewById(R.id.service_location_myet);
        service_location_myet.hint("我们将根据该地址为您优先推荐附近的客源");
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive the activity lifecycle calls, starting here with the saved state,
        // before getMap is used in init.
        mapView.onCreate(savedInstanceState);

        init();
    }

    private void init() {

        // The null guard keeps setUpMap, and so the location client and the geocoder, from being
        // created twice.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        aMap.setOnMarkerClickListener(this);
    }

    /**
     * Starts a reverse geocode within a 200 m radius of the tapped point, then draws a placeholder
     * marker whose info window says it is still searching. onRegeocodeSearched later clears the
     * map and redraws the marker with the found address. aMap.clear() also removes any
     * keyword-search result markers.
     */
    private void setUpMapMarker(LatLng latLng) {
        markerLatLng = latLng;
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
        aMap.clear();
        marker = new MarkerOptions().position(markerLatLng).title("您选择的位置").snippet("正在查找...")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        aMap.addMarker(marker).showInfoWindow();
    }

    private void setUpMap() {
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);
        UiSettings uiSettings = aMap.getUiSettings();
        // Registering this activity as the location source lets the map call activate and hand
        // over the listener that moves the blue location dot.
        aMap.setLocationSource(this);
        uiSettings.setMyLocationButtonEnabled(true);//设置定位按钮是否显示
        aMap.setMyLocationEnabled(true);
        // The geocoder must exist before any map tap, because setUpMapMarker calls it right away.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        initLocation();
    }

    /**
     * 定位和地图相关信息
     */
    public void initLocation() {
        // Adds the "locating" overlay to the map container; dismissLoadMap removes it after the
        // first fix or after repeated failures.
        showLoadMap(this);
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        mLocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setGpsFirst(true);
        mLocationOption.setNeedAddress(true);    //设置是否返回地址信息（默认返回地址信息）
        // Fixes arrive about every second until the first successful one calls stopLocation.
        mLocationOption.setInterval(1000);    //设置发送定位请求的时间间隔,最小值为1000，如果小于1000，按照1000算
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    /**
     * Chosen longitude and latitude; 0 means nothing has been chosen, and the confirm button
     * checks for that.
     */
    private double mLongitudeFinal = 0;
    private double mLatitudeFinal = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();//销毁地图
        mapView = null;
        // The location client is stopped and released here as well, since it may still be running
        // when the screen closes before any fix.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap sets the coordinates at once, before the address lookup finishes.
        mLongitudeFinal = latLng.longitude;
        mLatitudeFinal = latLng.latitude;
        setUpMapMarker(latLng);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }


    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Stores the map's listener so the first fix can be passed on to move the location dot;
        // deactivate clears it.
        mListener = listener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        addressName = "";
        if (amapLocation != null) {
            // An error code of 0 means a valid fix; any other code counts as a failed attempt.
            if (amapLocation.getErrorCode() == 0) {
                amapLocation.getLocationType();
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间
                amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                amapLocation.getCity();//城市信息
                amapLocation.getDistrict();//城区信息
                amapLocation.getStreet();//街道信息
                amapLocation.getStreetNum();//街道门牌号信息
                cityCode = amapLocation.getCityCode();//城市编码
                amapLocation.getAdCode();//地区编码
                // Only the first valid fix is used: it zooms to level 17, centres the map, builds
                // the address from city, district, street and number, stores the coordinates,
                // stops updates and removes the overlay.
                if (isFirstLoc) {
                    //设置缩放级别
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                    //将地图移动到定位点
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(),
                            amapLocation.getLongitude())));
                    //点击定位按钮 能够将地图的中心移动到定位点
                    mListener.onLocationChanged(amapLocation);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(amapLocation.getCity() + amapLocation.getDistrict() + amapLocation.getStreet()
                            + amapLocation.getStreetNum());
                    addressName = buffer.toString();
                    isFirstLoc = false;
                    mLongitudeFinal = amapLocation.getLongitude();
                    mLatitudeFinal = amapLocation.getLatitude();
                    mLocationClient.stopLocation();
                    showInUnderTextView(addressName);
                    dismissLoadMap();
                }
            } else {
                //定位失败，超过6次后停止定位
                locationTimes++;
                // Example: the seventh failed callback makes locationTimes 7, which stops updates
                // and removes the overlay.
                if (locationTimes > 6) {
                    ToastUtil.showNormalShortToast("定位失败！");
                    mLocationClient.stopLocation();
                    dismissLoadMap();
                    dismissProgressDialog();
                }
            }
        }
    }

    //提示地图定位
    public void showLoadMap(Context mContext) {
        // Each call adds one overlay tagged "showLoadMap", and dismissLoadMap finds and removes it
        // by that tag.
        View mView = View.inflate(mContext, R.layout.view_custom_dialog, null);
        TextView loadtext = (TextView) mView.findViewById(R.id.tv_msg);
        ImageView pb_loding = (ImageView) mView.findViewById(R.id.pb_loding);
        pb_loding.setBackgroundResource(R.drawable.loading_animation);
        AnimationDrawable rocketAnimation = (AnimationDrawable) pb_loding.getBackground();
        rocketAnimation.start();

        loadtext.setText("正在定位...");
        loadtext.setTextColor(Color.BLACK);
        loadtext.getPaint().setFakeBoldText(true);
        loadtext.setTextSize(18);
        mView.setTag("showLoadMap");
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        map_container.addView(mView, rlp);
    }

    //maploading和提示view消失
    public void dismissLoadMap() {
        // The null check makes repeated dismiss calls harmless once the overlay is gone.
        View mView = map_container.findViewWithTag("showLoadMap");
        if (mView != null) {
            map_container.removeView(mView);
        }
    }


    private void showInUnderTextView(String addrssName) {
        tv_undermap.setText("已为您定位到“" + addrssName + "”，我们将默认您的服务地址在该地点附近，并优先推荐该地点附近的客户给您。同意请点击“确认”，如需修改，请重新输入定位。");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_search: //点击搜索
                PoiKeyWordSearch();

                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.confirm:  //返回位置信息
                // The returned address is the text the user typed, not the geocoded address.
                String serviceAddress = service_location_myet.getText().toString().trim();
                if(TextUtils.isEmpty(serviceAddress)){
                    ToastUtil.showNormalShortToast("输入的服务地址不能为空！");
                    return;
                }
                // The check fails if either coordinate is exactly 0, which is the field default.
                if(mLongitudeFinal == 0 || mLatitudeFinal==0){
                    ToastUtil.showNormalShortToast("您还没有选点");
                    return;
                }
                intent =new Intent();
                intent.putExtra("address",serviceAddress);  //地址
                intent.putExtra("Longitude",mLongitudeFinal); //经度
                intent.putExtra("Latitude",mLatitudeFinal);   //纬度
                // Result code 200 is what the caller must test for; cancel finishes without
                // setting a result.
                setResult(200,intent);
                finish();
                break;
        }
    }

    /**
     * 高德的关键字搜索附近的兴趣点！这里做成点击才触发。
     */
    private void PoiKeyWordSearch() {
        String addressSearch = et_address_search.getText().toString().trim();
        if (TextUtils.isEmpty(addressSearch)) {
            ToastUtil.showNormalShortToast("请先输入关键字再进行搜索！");
            return;
        } else {
            // The empty second argument leaves the POI type open; cityCode limits the search to
            // the located city.
            query = new PoiSearch.Query(addressSearch, "", cityCode);
            //keyWord表示搜索字符串，第二个参数表示poi搜索类型
            //后面的是城市区域
            query.setPageSize(10);// 设置每页最多返回多少条poiitem
            query.setPageNum(0);//设置查询页码
            query.setCityLimit(true);    //设置查询结果是否限制为当前城市
            PoiSearch poiSearch = new PoiSearch(ServiceLocationActivity.this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        addressName = "";
        // A result code of 1000 means success; the formatted address is given the suffix "附近".
        if(rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress()
                    .getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
            } else {
                addressName = "获取地址错误";
                ToastUtil.showNormalShortToast(addressName);
            }
        } else {
            addressName = "获取地址错误";
            ToastUtil.showNormalShortToast(addressName);
        }
        // The text below the map and the marker are updated even on failure, showing the error
        // text instead of an address.
        showInUnderTextView(addressName);
        aMap.clear();
        marker = new MarkerOptions().position(markerLatLng).title("您选择的位置").snippet(addressName)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        aMap.addMarker(marker).showInfoWindow();
    }


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (rCode == 1000) {//1000代表返回结果成功！！！
            if (poiResult != null && poiResult.getQuery() != null) {
                //poi返回的结果
                //getquery,会比较用户输入的key word和城市字符串
                if (poiResult.getQuery().equals(query)) {
                    //此表示一个有效搜索结果的查询
                    //获取所有的搜索结果poiItems
                    poiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();
                    //对查询的结果做点标记，地图重新绘制
                    if (poiItems != null && poiItems.size() > 0) {
                        // Clearing first removes the tapped-point marker and any earlier results
                        // before the new overlay is added; zoomToSpan then fits all results in
                        // view.
                        aMap.clear();// 清理之前的图标
                        PoiOverlay poiOverlay = new PoiOverlay(aMap,poiItems);
                        poiOverlay.removeFromMap();
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();
                    }
                    else{
                        ToastUtil.showNormalShortToast("没有搜索到相关地址");
                    }
                }
            } else {
                ToastUtil.showNormalShortToast("没有搜索到相关地址");
            }
        } else {
            ToastUtil.showNormalShortToast("网络错误，没有搜索到相关地址！");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object obj = marker.getObject();
        // Result markers carry an Integer index into poiItems; markers with no attached object are
        // ignored.
        if(obj!=null&&poiItems!=null){
            Integer position =(Integer) obj;
            PoiItem poiItem=poiItems.get(position);
            mLongitudeFinal = poiItem.getLatLonPoint().getLongitude();     //获取高德的经度
            mLatitudeFinal = poiItem.getLatLonPoint().getLatitude();      //获取高德纬度
            ToastUtil.showNormalShortToast("你选择了地点：\n"+marker.getTitle()+"~"+marker.getSnippet());
        }
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }
}
