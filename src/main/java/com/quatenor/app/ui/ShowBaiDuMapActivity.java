/*
 * Shows one serialized location on a Baidu map and hands it to an external map app. onCreate reads
 * a MapLocation from the "location" extra and fills the name and address views. It then centres
 * the map on the point at zoom 17, pins a marker and opens an info window holding the address. The
 * go button sends a geo: intent, falling back to a browser geocoder query when no app can take it.
 * The MapView's lifecycle calls are forwarded from the activity's own.
 */
package com.quatenor.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.quatenor.app.R;
import com.quatenor.app.common.utils.ToastUtil;

public class ShowBaiDuMapActivity extends ECSuperActivity implements View.OnClickListener {

	private MapView mapView;
	private BaiduMap baiduMap;
	private LatLng location;
	private View popView;
	/**
	 * Supplies every value the screen needs: name, address, latitude and longitude.
	 */
	private MapLocation locationInfo;

	private ImageView goButton;

	private TextView nameView;
	private TextView addressView;

	private TextView tipsView;

	private String address;

	@Override
	protected int getLayoutId() {
		return R.layout.baidu_map;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_go_gaohang:
			try {
				// Builds geo:lat,lng?q=address; ActivityNotFoundException is thrown when no
				// installed app handles that URI.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + locationInfo.getLatitude() + "," + locationInfo.getLongitude() + "?q=" + locationInfo.getAddress()+""));
				startActivity(intent);
				
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				// no map app installed: fall back to the Baidu web geocoder
				String addressQuery = "address="+Uri.encode(address);
				Intent it = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://api.map.baidu.com/geocoder?"+addressQuery+"&output=html&src=YOUR_APP_SRC"));
				startActivity(it);
				
			}catch (Exception e) {
				ToastUtil.show("地址解析错误");
			}
			break;
		case R.id.btn_left:
			hideSoftKeyboard();
			finish();
			break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1,
				getString(R.string.app_panel_location), this);

		// Inflated without a parent because the view is handed to the map as an info window rather
		// than added to the layout.
		popView = LayoutInflater.from(ShowBaiDuMapActivity.this).inflate(R.layout.pop_layout, null);
		tipsView = (TextView)popView.findViewById(R.id.location_tips);


		Intent intent = getIntent();
		mapView = (MapView) findViewById(R.id.baidu_map);

		goButton = (ImageView) findViewById(R.id.img_go_gaohang);
		goButton.setOnClickListener(this);

		nameView = (TextView)findViewById(R.id.address_name);
		addressView = (TextView)findViewById(R.id.address);

		locationInfo = (MapLocation)intent.getSerializableExtra("location");

		// Kept in a field so the browser fallback can encode it into its query later.
		address = locationInfo.getAddress();



		String name = locationInfo.getName();
		if(!TextUtils.isEmpty(name)){
			nameView.setText(name);
		}


		if(TextUtils.isEmpty(address)){
			finish();
		}

		location = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());


		baiduMap = mapView.getMap();

		tipsView.setText(locationInfo.getAddress());
		addressView.setText(address);

		// The -90 is the info window's vertical offset, lifting the pop-up above the anchor point
		// so it sits over the marker.
		InfoWindow popInfo = new InfoWindow(popView,location,-90);
		// The same update is applied instantly and then animated, so the map starts already
		// centred on the point.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(location).zoom(17).build());
		baiduMap.setMapStatus(mapStatusUpdate);
		baiduMap.animateMapStatus(mapStatusUpdate);
		baiduMap.showInfoWindow(popInfo);
		baiduMap.addOverlay(new MarkerOptions().position(location).title(locationInfo.getAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));

	}

	/**
	 * The Baidu MapView must receive the activity's onResume, onPause and onDestroy calls; each
	 * override forwards them after the superclass call.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
}
