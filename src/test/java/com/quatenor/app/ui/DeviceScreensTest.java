/*
 * Exercises the location picker, the location viewer and the video record-and-play flow under
 * Robolectric, using the map SDK's views. The picker test simulates a GPS fix through the shadow
 * LocationManager, then taps the map in one of two ways. touchMap centres the map on a point and
 * sends a down and an up event at the view's centre; tapMap does the same and then runs the main
 * looper, so pending geocoder answers arrive. confirm presses the right-hand button and reads back
 * the MapLocation result. In the video test, results move between screens by hand: the record
 * screen's request is replayed into ShootVedioActivity, and that screen's result is fed back with
 * receiveResult.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.quatenor.app.AppTestSupport;
import com.quatenor.app.ECApplication;
import com.quatenor.app.R;
import com.quatenor.app.ui.voip.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The map, location and short video screens, each started with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /** Taps the middle of the map view at the point and lets the geocoder answer. */
    private static void tapMap(MapView map, LatLng point) {
        // Running the main looper after the touch is the only difference from touchMap, and it is
        // what delivers the address lookup.
        touchMap(map, point);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of the map view at the point; the geocoder's answer waits. */
    private static void touchMap(MapView map, LatLng point) {
        map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(point));
        // Moving the map to the point first and then touching the view's centre makes the tap land
        // on that point, whatever size the view has.
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Fails unless the button set RESULT_OK, then returns the location extra. It does not wait for
     * the activity to finish, so one activity can be confirmed several times.
     */
    private static MapLocation confirm(LocationActivity activity) {
        activity.findViewById(R.id.text_right).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        return (MapLocation) Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("location");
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
        // Idling the main looper delivers the simulated fix, which becomes the map's location
        // data. With no address yet, the confirm button stays hidden.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        MapView map = (MapView) activity.findViewById(R.id.bmapView);
        assertEquals(160, map.getMap().getLocationData().longitude, 1e-6);
        View confirm = activity.findViewById(R.id.text_right);
        assertEquals(View.GONE, confirm.getVisibility());

        // This tap resolves to an address, which is shown on the map view. confirm then returns
        // that address with the tapped coordinates.
        tapMap(map, new LatLng(39.91, 116.40));
        assertTrue(AppTestSupport.visibleTexts(map).contains("北京市东城区东长安街天安门"));
        MapLocation location = confirm(activity);
        assertEquals("北京市东城区东长安街天安门", location.getAddress());
        assertEquals(39.91, location.getLatitude(), 1e-6);
        assertEquals(116.40, location.getLongitude(), 1e-6);

        // a point whose lookup finds nothing goes back without the last point's address
        tapMap(map, new LatLng(30, 160));
        location = confirm(activity);
        assertEquals(null, location.getAddress());
        // The longitude still follows the latest tap even though that tap has no address.
        assertEquals(160, location.getLongitude(), 1e-6);

        // a lookup that answers after the next tap pairs its address with its own point
        touchMap(map, new LatLng(31.24, 121.49));
        tapMap(map, new LatLng(30, 160));
        location = confirm(activity);
        assertEquals("上海市黄浦区中山东一路外滩", location.getAddress());
        assertEquals(121.49, location.getLongitude(), 1e-6);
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
        // The marker is read back as the first overlay, so the screen must add it before any other
        // overlay.
        MarkerOptions marker = (MarkerOptions) map.getMap().getOverlays().get(0);
        assertEquals(31.24, marker.getPosition().latitude, 1e-6);
        assertEquals(17, map.getMap().getMapStatus().zoom, 0);

        // The navigate button starts a geo URI made of the latitude, the longitude and the address
        // as the query.
        activity.findViewById(R.id.img_go_gaohang).performClick();
        Intent go = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("geo:31.24,121.49?q=上海市黄浦区中山东一路外滩", go.getData().toString());

        // An empty address makes the screen finish during setup instead of showing the map.
        location.setAddress("");
        intent.putExtra("location", location);
        assertTrue(Robolectric.buildActivity(ShowBaiDuMapActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void recordAndPlayVideo() {
        MyVideoRecordActivity activity = Robolectric.buildActivity(MyVideoRecordActivity.class).setup().get();
        // The record button starts ShootVedioActivity for a result with request code 200. Its
        // intent is replayed into a new activity because Robolectric does not launch it.
        activity.findViewById(R.id.btn_record_audio).performClick();
        ShadowActivity.IntentForResult record = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, record.requestCode);
        ShootVedioActivity shoot = Robolectric.buildActivity(ShootVedioActivity.class, record.intent).setup().get();
        // Two clicks on the same shoot button end the recording. The shoot screen then finishes,
        // with a .mp4 file path in the path extra.
        shoot.findViewById(R.id.btn_shoot).performClick();
        shoot.findViewById(R.id.btn_shoot).performClick();
        assertTrue(shoot.isFinishing());
        Intent result = Shadows.shadowOf(shoot).getResultIntent();
        String path = result.getStringExtra("path");
        assertTrue(path.endsWith(".mp4"));

        // A 4 by 3 red frame is registered for that path with the shadow retriever, so the record
        // screen's thumbnail can be compared pixel for pixel.
        Bitmap frame = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        // Delivering the result must show a toast with the storage path and set the matching frame
        // as the play view's background.
        Shadows.shadowOf(activity).receiveResult(record.intent, Activity.RESULT_OK, result);
        assertEquals("存储路径为:" + path, ShadowToast.getTextOfLatestToast());
        assertTrue(frame.sameAs(((BitmapDrawable) activity.findViewById(R.id.play).getBackground()).getBitmap()));

        activity.findViewById(R.id.play).performClick();
        Intent play = Shadows.shadowOf(activity).getNextStartedActivity();
        // The player's content view holds a VideoView as its first child. That view must have the
        // recorded path and be in the started state.
        Activity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(path, Shadows.shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, Shadows.shadowOf(video).getCurrentVideoState());
    }
}
