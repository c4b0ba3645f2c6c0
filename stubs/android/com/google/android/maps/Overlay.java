/*
 * Stand-in for the Google Maps v1 add-on (maps.jar), which no registry serves: something drawn over
 * the map. The stand-in MapView calls draw for each of its overlays, first with shadow true, then
 * with shadow false.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
