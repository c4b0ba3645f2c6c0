/*
 * Stand-in for the Google Maps v1 add-on (maps.jar), which no registry serves: moves and zooms its
 * MapView. The centre and zoom live in the MapView, so MapView.getMapCenter() and getZoomLevel()
 * show what was set here. animateTo moves at once, without animation.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/**
	 * Returns the zoom level now in force: the given one, kept within MIN_ZOOM..MAX_ZOOM of MapView.
	 */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}
}
