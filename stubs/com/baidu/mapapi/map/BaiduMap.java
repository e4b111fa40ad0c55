package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map, which draws no tiles here: it keeps the map status, the
 * markers, the info window and the own-location dot, and hands a tap on its view to the listener.
 */
public class BaiduMap {

    /** Told of a tap on the map. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    private final MapView view;
    private MapStatus status = new MapStatus.Builder().build();
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapClickListener clickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
    }

    /** Without tiles to move, the animation ends at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * Returns nothing here, unlike the Baidu SDK, whose addOverlay returns the Overlay, such as a
     * Marker, that it puts on the map.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    /** @return the markers and other overlays on the map, in the order they were added */
    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.show(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    /** Removes the overlays and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** A tap dx, dy pixels from the view's centre, on the map's own Mercator scale at this zoom. */
    void tap(float dx, float dy) {
        // Every tap becomes a point here, and onMapPoiClick is never called, unlike the Baidu SDK,
        // which reports a tap on one of its points of interest through onMapPoiClick.
        if (clickListener != null) {
            double degreesPerPixel = 360 / (256 * Math.pow(2, status.zoom));
            clickListener.onMapClick(new LatLng(status.target.latitude - dy * degreesPerPixel,
                    status.target.longitude + dx * degreesPerPixel));
        }
    }
}
