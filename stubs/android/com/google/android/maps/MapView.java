/*
 * Stand-in for the Google Maps v1 add-on (maps.jar), which no registry serves: a plain map view that
 * keeps its centre, zoom level, satellite flag and overlays, and draws no tiles. It paints a plain
 * background (one colour for the map, another for satellite), then every overlay. Points are placed
 * with the Web Mercator projection of 256-pixel tiles (toPixels).
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	public static final int MIN_ZOOM = 1;
	public static final int MAX_ZOOM = 21;
	private static final int TILE_SIZE = 256;
	private static final double MAX_LATITUDE = 85.05112878;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = MIN_ZOOM;
	private boolean satellite = false;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * The live list: overlays added to it are drawn on the next draw.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/**
	 * No zoom controls are shown.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	void setCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			invalidate();
		}
	}

	int setZoom(int level) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
		return zoomLevel;
	}

	/**
	 * Where the point is drawn, in pixels of this view, at the present centre and zoom.
	 */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double worldSize = TILE_SIZE * Math.pow(2, zoomLevel);
		out.x = (int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / 360.0 * worldSize);
		out.y = (int) Math.round(getHeight() / 2.0 + (mercatorY(point) - mercatorY(center)) * worldSize);
		return out;
	}

	/**
	 * The point's distance down from the top of the world, as a fraction of the world's height.
	 */
	private static double mercatorY(GeoPoint point) {
		double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(52, 66, 48) : Color.rgb(236, 232, 220));
		List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
		for (Overlay overlay : snapshot) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : snapshot) {
			overlay.draw(canvas, this, false);
		}
	}
}
