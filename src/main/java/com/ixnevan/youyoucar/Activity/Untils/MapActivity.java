/*
 * Shows a map of places of one category near the user and starts turn-by-turn routing to any of
 * them. onCreate reads the type extra, sets up the map view and then checks the coarse location
 * permission. Once the permission is held, startWork runs a GetLocationHelper whose successful fix
 * triggers a POI search within 10 km of that fix in the same city. Each result becomes a marker
 * whose info window, drawn by MapLocWindowAdapter, opens the AMap route page, and its guidance
 * text is spoken through SystemTTS. The activity is also the map's LocationSource, so fixes from
 * the helper move the map's location layer.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixnevan.youyoucar.Adapter.MapLocWindowAdapter;
import com.ixnevan.youyoucar.Helper.GetLocationHelper;
import com.ixnevan.youyoucar.Helper.SystemTTS;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Untils.DialogUtil;

import java.util.List;

public class MapActivity extends TitleBaseActivity implements AMap.OnMarkerClickListener, LocationSource {

    /**
     * POI type codes for types 0, 1 and 2, handed to the search by getSearchIdByType.
     */
    private static final String typeId1 = "010102";
    private static final String typeId2 = "010101";
    private static final String typeId3 = "150900";

    /**
     * Labels for the same three types, used in the title, the empty-result toast and the
     * navigation destination name.
     */
    private static final String type1Str ="中国石油";
    private static final String type2Str ="中国石化";
    private static final String type3Str ="停车场";

    /**
     * Index into both lookup tables, set once from the intent with a default of 0.
     */
    private int type = 0;

    private MapView mapView;
    /**
     * Handed over by the map in activate; it is null until then, so onChange drops fixes that
     * arrive earlier.
     */
    private OnLocationChangedListener onLocationChangedListener;
    private AMap aMap;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private SystemTTS systemTTS;
    private GetLocationHelper getLocationHelper;

    /**
     * A type outside 0 to 2 falls through the switch and yields an empty string.
     */
    private String getSearchStringByType(int type){
        String str="";
        switch (type){
            case 0:
                str=type1Str;
                break ;
            case 1:
                str=type2Str;
                break ;
            case 2:
                str=type3Str;
                break ;
        }
        return str;
    }

    /**
     * Same mapping as getSearchStringByType, but to the type code; an unknown type gives an empty
     * code.
     */
    private String getSearchIdByType(int type){
        String str="";
        switch (type){
            case 0:
                str=typeId1;
                break ;
            case 1:
                str=typeId2;
                break ;
            case 2:
                str=typeId3;
                break ;
        }
        return str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setTitleState();
        type=getIntent().getIntExtra("type",0);
        bindTitle(true, getSearchStringByType(type), "当前位置");
        // Tapping the title recenters the map on the last saved location without changing the
        // zoom; nothing happens if no location is saved.
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatLng latLng=GetLocationHelper.getLastSavedLocation(context);
                if(latLng!=null){
                    //构造CameraUpdate对象
                    CameraUpdate mCameraUpdate1 = CameraUpdateFactory.changeLatLng(latLng);
                    //改变地图状态
                    aMap.moveCamera(mCameraUpdate1);
                }
            }
        });
        // Order matters here: initView finds the MapView, mapView.onCreate must run before initMap
        // calls getMap, and aMap must exist before startWork can lead to markers being added.
        initView();
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initMap();
        initPermission();
        DialogUtil.showDialog(context,"正在定位中……");
    }

    /**
     * Called only once the permission is held. locationSucceed starts the search from the helper's
     * current fix, and onChange forwards every fix to the map's listener so the location dot
     * moves.
     */
    private void startWork() {
        getLocationHelper = new GetLocationHelper(context);
        getLocationHelper.setOnLocationSucceed(new GetLocationHelper.onLocationSucceed() {
            @Override
            public void locationSucceed() {
                DialogUtil.dismissDialog();
                doSearchQuery(getLocationHelper.getaMapLocation());
            }

            @Override
            public void locationFail() {
                DialogUtil.dismissDialog();
                DialogUtil.ShowToast(context, "定位失败！");
            }

            @Override
            public void onChange(AMapLocation aMapLocation) {
                if(onLocationChangedListener!=null){
                    onLocationChangedListener.onLocationChanged(aMapLocation);
                }
            }
        });
        getLocationHelper.start();
    }

    /**
     * Request code matched in onRequestPermissionsResult to recognize this permission request.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 14478;

    private void initPermission() {
        // If the permission is already granted, work starts at once; otherwise it starts from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSION_REQUEST_CODE);
        }
        else {
            startWork();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // An empty grant array comes back when the request is cancelled, so it counts as a
            // denial. The dialog is closed as well, so the screen is not left waiting.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startWork();
            } else {
                DialogUtil.ShowToast(context, "无法获得定位权限！");
                DialogUtil.dismissDialog();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * type picks the category: 0, 1 or 2, the indexes of the lookup tables above.
     */
    public static void startMapByType(Context context, int type){
        Intent intent=new Intent();
        intent.setClass(context,MapActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(AMapLocation aMapLocation) {
        // The keyword is empty, so the type code alone selects places, within the fix's city code.
        query = new PoiSearch.Query("",getSearchIdByType(type),aMapLocation.getCityCode());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        // With the city limit on, places outside the fix's city are dropped even if they lie
        // inside the search circle.
        query.setCityLimit(true);

        poiSearch = new PoiSearch(this, query);
        // Circle of 10000 m around the fix. With page size 20 and page 0, at most 20 places come
        // back.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(aMapLocation.getLatitude(),aMapLocation.getLongitude()), 10000));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                // 1000 is taken as success. A null result, any other code or an empty list all
                // lead to the "none nearby" toast.
                if(poiResult!=null&&resultCode==1000&&!poiResult.getPois().isEmpty()){
                    float maxDistance=0;
                    for (PoiItem poiItem:poiResult.getPois()) {
                        LatLng latLng=new LatLng(poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude());
                        // The helper's current fix is read for each item, so distances use its
                        // newest position, which may differ from the point the search was made
                        // from.
                        LatLng myLatLng=new LatLng(getLocationHelper.getaMapLocation().getLatitude(),getLocationHelper.getaMapLocation().getLongitude());
                        // Straight-line distance in meters; for example, places at 300 m and 2500
                        // m leave maxDistance at 2500.
                        float distance=AMapUtils.calculateLineDistance(latLng,myLatLng);
                        if(distance>maxDistance)
                            maxDistance=distance;
                        // Each marker gets an empty title and the place name as its snippet; the
                        // info window adapter draws these markers.
                        aMap.addMarker(new MarkerOptions().position(latLng).title("")
                                .snippet(poiItem.getTitle()));
                    }
                    // maxDistance stays zero only if every place sits exactly on the fix, and then
                    // the camera keeps its zoom.
                    if(maxDistance!=0)
                        changeZoomByDistance(maxDistance);
                }
                else
                    DialogUtil.ShowToast(context,"附近没有"+getSearchStringByType(type)+"!");
                // Runs on both branches, so the dialog opened in onCreate does not outlive the
                // search.
                DialogUtil.dismissDialog();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    private void changeZoomByDistance(float maxDistance) {
        int level=(int)(maxDistance/100);
        Log.i("lzc","maxlevel  "+maxDistance);
        // Zooms to three levels below the map's maximum, closer in than the max minus 6 view set
        // up in initMap.
        CameraUpdate mCameraUpdate = CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()-3);
        aMap.moveCamera(mCameraUpdate);
    }


    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // getMap is called only once; later calls reuse the cached map.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        setUpMap();
        // Before a fresh fix arrives, the camera starts at the last saved location at the maximum
        // zoom minus 6. This step is skipped if no location has been saved.
        LatLng latLng=GetLocationHelper.getLastSavedLocation(context);
        if(latLng!=null){
            //构造CameraUpdate对象
            CameraUpdate mCameraUpdate1 = CameraUpdateFactory.changeLatLng(latLng);
            CameraUpdate mCameraUpdate2 = CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()-6);
            //改变地图状态
            aMap.moveCamera(mCameraUpdate1);
            aMap.moveCamera(mCameraUpdate2);
        }
    }

    private void setUpMap() {
        // This activity serves as both the marker click listener and the location source.
        aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
        aMap.setLocationSource(this);// 设置定位监听
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle);
        // Turning on the location layer is what makes the map call activate on this source.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.loc));
        // 设置定位蓝点的展现模式
        myLocationStyle.
                myLocationType(2);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.getUiSettings().setAllGesturesEnabled(true);
        MapLocWindowAdapter mapLocWindowAdapter=new MapLocWindowAdapter(this);
        mapLocWindowAdapter.setOnClickListener(new MapLocWindowAdapter.OnClickListener() {
            @Override
            public void onClick(View view, Marker marker) {
                callNav(marker);
            }
        });

        // A tap on empty map closes any open info window on the markers currently on screen.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                List<Marker> markers=aMap.getMapScreenMarkers();
                for(Marker marker:markers){
                    marker.hideInfoWindow(); //关闭infoWindow
                }
            }
        });
        // Navigation is launched from the click handler set on this adapter above.
        aMap.setInfoWindowAdapter(mapLocWindowAdapter);
    }

    /*
    * 初始化控件
    * */
    private void initView() {
        mapView= findViewById(R.id.map);
        // The speech engine is set up here so navigation text can be spoken; it is released in
        // onDestroy.
        systemTTS=SystemTTS.getInstance(context);
        systemTTS.init();
    }

    /**
     * 方法必须重写
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returning false leaves the click to the map's default handling.
        return false;
    }

    private void callNav(Marker marker){
        LatLng latLng= marker.getPosition();

        // Start point and waypoints are null, so only the destination is given: the marker's
        // position copied into the navigation package's LatLng type, named with the type label and
        // with an empty POI id.
        AmapNaviParams params=new AmapNaviParams(null, null, new Poi(getSearchStringByType(type), new com.amap.api.maps.model.LatLng(latLng.latitude,latLng.longitude),""), AmapNaviType.DRIVER);
        // The route page receives the application context rather than this activity.
        AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params,new INaviInfoCallback() {

            @Override
            public void onInitNaviFailure() {

            }

            @Override
            public void onGetNavigationText(String s) {
                // Guidance text from navigation is spoken through the SystemTTS instance created
                // in initView.
                systemTTS.playText(s);
            }

            @Override
            public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

            }

            @Override
            public void onArriveDestination(boolean b) {

            }

            @Override
            public void onStartNavi(int i) {

            }

            @Override
            public void onCalculateRouteSuccess(int[] ints) {

            }

            @Override
            public void onCalculateRouteFailure(int i) {

            }

            @Override
            public void onStopSpeaking() {
                // Stops speech when navigation signals that speaking should stop.
                systemTTS.stopSpeak();
            }

            @Override
            public void onReCalculateRoute(int i) {

            }

            @Override
            public void onExitPage(int i) {

            }
        });
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle event forwarded to it, as done here and in the overrides
        // below.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves map state into the bundle, which mapView.onCreate receives on recreation.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The helper stays null if the permission was never granted, hence the null check.
        systemTTS.destroy();
        if(getLocationHelper!=null)
            getLocationHelper.stop();
    }


    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Stored so that fixes from GetLocationHelper can be passed on to the map.
        this.onLocationChangedListener=onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        // Stops location updates when the map deactivates this source; the stored listener is
        // kept.
        if(getLocationHelper!=null)
            getLocationHelper.stop();
    }
}
