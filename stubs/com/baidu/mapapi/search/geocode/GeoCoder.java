package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's geocoder, whose server can't be had: a reverse geocode names the
 * nearest place of a small table, when one lies within NEAR_KM of the point, and finds nothing
 * otherwise. The answer comes on the main thread, as the server's would.
 */
public class GeoCoder {

    private static final double NEAR_KM = 5;
    private static final Object[][] PLACES = {
            {"北京市东城区东长安街天安门", 39.9087, 116.3975},
            {"北京市朝阳区建国门外大街国贸", 39.9087, 116.4594},
            {"上海市黄浦区中山东一路外滩", 31.2400, 121.4900},
            {"广州市天河区珠江新城花城广场", 23.1190, 113.3210},
            {"深圳市福田区福中三路市民中心", 22.5430, 114.0580},
    };

    private OnGetGeoCoderResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        String address = null;
        double nearest = NEAR_KM;
        for (Object[] place : PLACES) {
            double km = distanceKm(point, (Double) place[1], (Double) place[2]);
            if (km <= nearest) {
                nearest = km;
                address = (String) place[0];
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, point);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        // Always true here, unlike the Baidu SDK, which returns false when the search could not be
        // started.
        return true;
    }

    /** The distance along the earth's surface, fine for the short distances compared here. */
    private static double distanceKm(LatLng a, double latitude, double longitude) {
        double x = Math.toRadians(longitude - a.longitude) * Math.cos(Math.toRadians((latitude + a.latitude) / 2));
        double y = Math.toRadians(latitude - a.latitude);
        return Math.sqrt(x * x + y * y) * 6371;
    }
}
