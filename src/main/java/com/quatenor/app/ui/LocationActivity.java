/*
 * Lets the user pick a point on a Baidu map and returns it together with its address. A
 * LocationClient feeds GPS fixes every second into the my-location layer, but only the first fix
 * becomes the selection. A map tap clears the overlays, drops a marker and selects the tapped
 * point. Both paths start a reverse geocode whose result fills in the address, shows it in an info
 * window above a marker, recentres the map and, while the screen is in the foreground, adds an OK
 * button to the top bar. Confirming returns a MapLocation under the location extra.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quatenor.app.R;

public class LocationActivity extends ECSuperActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    LocationClient locationClient;
    public LocationListener locationListener = new LocationListener();
    BitmapDescriptor markerIcon;
    /**
     * True until the first fix arrives; reset in onCreate so each new screen takes its initial
     * selection from the first fix only.
     */
    boolean firstLocation = true;
    private View popupView;
    private TextView tipsView;
    MapView mapView;
    // 百度地图图层对象
    BaiduMap baiduMap;
    /**
     * Current selection returned on confirm; written by the first fix, by map taps and by each
     * successful reverse geocode.
     */
    private double selectedLatitude;
    private double selectedLongitude;
    private String selectedAddress;
    /**
     * True between onResume and onPause, so geocode results arriving in the background leave the
     * top bar unchanged.
     */
    private boolean resumed = false;
    private String lastAddress;
    GeoCoder geoCoder = null;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                hideSoftKeyboard();
                this.finish();
                break;
            case R.id.text_right:
                Intent intent = new Intent();
                MapLocation location = new MapLocation();
                location.setLatitude(selectedLatitude);
                location.setLongitude(selectedLongitude);
                location.setAddress(selectedAddress);
                intent.putExtra("location", location);
                // Without any fix or tap, latitude and longitude are
                // still 0.0 and the address is null.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts with only the back button and title; the OK button is added once an address is
        // known.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, getString(R.string.app_panel_location), this);
        firstLocation = true;
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);
        tipsView = (TextView) popupView.findViewById(R.id.location_tips);

        geoCoder = GeoCoder.newInstance();
        // The listener is set before the location client starts, since the first fix already
        // triggers a reverse geocode.
        geoCoder.setOnGetGeoCodeResultListener(this);

        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);

        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A span of 1000 ms requests a fix every second; each updates the my-location layer,
        // though only the first changes the selection.
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                double latitude =  latLng.latitude;
                double longitude =  latLng.longitude;
                // Removes earlier markers and the info window, so only the tapped point stays
                // marked until its address arrives.
                baiduMap.clear();

                // 定义Maker坐标点
                LatLng point = new LatLng(latitude, longitude);
                // The coordinates change at once; the address is unknown until the geocode
                // result arrives.
                selectedLatitude = latitude;
                selectedLongitude = longitude;
                selectedAddress = null;
                // 构建Marker图标
                MarkerOptions option = new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_marka));

                baiduMap.addOverlay(option);

                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                reverseGeoCodeOption.location(latLng);
                // The lookup is asynchronous; its answer arrives in onGetReverseGeoCodeResult.
                geoCoder.reverseGeoCode(reverseGeoCodeOption); //反Geo搜索
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Fixes stop before the map is torn down; nulling mapView makes any fix delivered
        // afterwards return at the check in onReceiveLocation.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A failed lookup leaves the point without an address and adds no confirm button.
        if (reverseGeoCodeResult == null
                || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR
                || baiduMap == null) {
            return;
        }
        if(resumed){
            getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null, getString(R.string.dialog_ok_button), getString(R.string.app_panel_location), null, this);
        }
        tipsView.setText(reverseGeoCodeResult.getAddress());
        // The address goes with the point it was looked up for, even one answered late.
        selectedLatitude = reverseGeoCodeResult.getLocation().latitude;
        selectedLongitude = reverseGeoCodeResult.getLocation().longitude;
        selectedAddress = reverseGeoCodeResult.getAddress();
        InfoWindow infoWindow = new InfoWindow(popupView, reverseGeoCodeResult.getLocation(), -90);
        baiduMap.showInfoWindow(infoWindow);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(reverseGeoCodeResult.getLocation());
        baiduMap.animateMapStatus(mapStatusUpdate);

        // Adds a marker titled with the address at the looked-up point; a first-fix selection gets
        // its only marker here, since the fix path adds none.
        baiduMap.addOverlay(new MarkerOptions().position(reverseGeoCodeResult.getLocation()).title(reverseGeoCodeResult.getAddress())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));

        return;
    }

    /**
     * Receives fixes from the location client; once onDestroy has nulled mapView, fixes are
     * ignored.
     */
    public class LocationListener implements BDLocationListener {
        private InfoWindow infoWindow;
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mapView == null)
                return;

            // Every fix refreshes the my-location layer, using the fix's radius as its accuracy.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);

            LatLng point = null;
            // Only the first fix produces a point; later fixes move the location indicator but
            // never the selection or the map centre.
            if (firstLocation) {
                firstLocation = false;
                point = new LatLng(location.getLatitude(), location.getLongitude());
            }

            // Coordinates are set at once, and the address follows from the geocode result.
            if (point != null) {
                selectedLatitude = point.latitude;
                selectedLongitude = point.longitude;
                ReverseGeoCodeOption option = new ReverseGeoCodeOption();
                option.location(point);
                geoCoder.reverseGeoCode(option); //反Geo搜索
            }
        }

        public void onLocation(BDLocation location) {

        }
    }

    @Override
    protected void onPause() {
        // The MapView receives the activity's pause and resume calls, and resumed mirrors the same
        // foreground state.
        mapView.onPause();
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        resumed = true;
    }
}
