package selnevik.vms.ui;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The markers of MapViewActivity: every item added is drawn with the default marker, whose bottom
 * centre sits on the item's point. Nothing is drawn for the shadow pass.
 */
public class MapViewItemizedOverlay extends Overlay {
	private final ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private final Drawable mDefaultMarker;
	private final Point mPoint = new Point();

	public MapViewItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
		if (mDefaultMarker != null) {
			int width = mDefaultMarker.getIntrinsicWidth();
			int height = mDefaultMarker.getIntrinsicHeight();
			mDefaultMarker.setBounds(-width / 2, -height, width - width / 2, 0);
		}
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mDefaultMarker == null) {
			return;
		}
		for (OverlayItem item : mOverlays) {
			mapView.toPixels(item.getPoint(), mPoint);
			canvas.save();
			canvas.translate(mPoint.x, mPoint.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
