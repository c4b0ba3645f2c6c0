/*
 * Stand-in for the Google Maps v1 add-on (maps.jar), which no registry serves: one marked place of an
 * overlay: its point (the title and snippet are not shown).
 */
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
