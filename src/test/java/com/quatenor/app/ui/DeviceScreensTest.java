package com.quatenor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The map, location and short video screens, each started with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /** Taps the middle of the map view and lets the geocoder answer. */
    private static void tapMap(MapView map) {
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickLocationByMapTap() {
        // the device's first fix lies far from every known place: no address and no 确定
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30);
        fix.setLongitude(160);
        Shadows.shadowOf((LocationManager) ECApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        MapView map = (MapView) activity.findViewById(R.id.bmapView);
        assertEquals(160, map.getMap().getLocationData().longitude, 1e-6);
        View confirm = activity.findViewById(R.id.text_right);
        assertEquals(View.GONE, confirm.getVisibility());

        map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.91, 116.40)));
        tapMap(map);
        assertTrue(AppTestSupport.visibleTexts(map).contains("北京市东城区东长安街天安门"));
        confirm.performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        MapLocation location = (MapLocation) Shadows.shadowOf(activity).getResultIntent()
                .getSerializableExtra("location");
        assertEquals("北京市东城区东长安街天安门", location.getAddress());
        assertEquals(39.91, location.getLatitude(), 1e-6);
        assertEquals(116.40, location.getLongitude(), 1e-6);
    }

    @Test
    public void showLocation() {
        MapLocation location = new MapLocation();
        location.setLatitude(31.24);
        location.setLongitude(121.49);
        location.setAddress("上海市黄浦区中山东一路外滩");
        Intent intent = new Intent(ECApplication.getInstance(), ShowBaiDuMapActivity.class)
                .putExtra("location", location);
        ShowBaiDuMapActivity activity = Robolectric.buildActivity(ShowBaiDuMapActivity.class, intent)
                .setup().get();
        MapView map = (MapView) activity.findViewById(R.id.baidu_map);
        assertEquals("上海市黄浦区中山东一路外滩", ((TextView) activity.findViewById(R.id.address)).getText().toString());
        assertTrue(AppTestSupport.visibleTexts(map).contains("上海市黄浦区中山东一路外滩"));
        MarkerOptions marker = (MarkerOptions) map.getMap().getOverlays().get(0);
        assertEquals(31.24, marker.getPosition().latitude, 1e-6);
        assertEquals(17, map.getMap().getMapStatus().zoom, 0);

        activity.findViewById(R.id.img_go_gaohang).performClick();
        Intent go = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("geo:31.24,121.49?q=上海市黄浦区中山东一路外滩", go.getData().toString());

        location.setAddress("");
        intent.putExtra("location", location);
        assertTrue(Robolectric.buildActivity(ShowBaiDuMapActivity.class, intent).setup().get().isFinishing());
    }
}
