package selnevik.vms.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import selnevik.tdm.R;

/**
 * Bitmap helpers for thumbnails: draws a play button over a video thumbnail, and the "followed"
 * marker over a product thumbnail. Each returns a new ARGB_8888 bitmap the size of the base and
 * leaves its arguments untouched.
 */
public class BMPUtil {

	/**
	 * Largest share of the base's shorter side that a centred overlay may take in
	 * overlayAtCenterMaintainingProperSize.
	 */
	private static final float CENTER_OVERLAY_SHARE = 0.4f;

	/**
	 * Largest share of the base's shorter side that the favourite marker may take.
	 */
	private static final float FAVOURITE_OVERLAY_SHARE = 0.5f;

	public BMPUtil() {
	}

	/**
	 * Draws overlay at its own size over the centre of base (parts that do not fit are cut off).
	 * A null overlay gives base itself back, a null base gives null.
	 */
	public static Bitmap overlay(Bitmap base, Bitmap overlay) {
		if (base == null || overlay == null) {
			return base;
		}
		int left = (base.getWidth() - overlay.getWidth()) / 2;
		int top = (base.getHeight() - overlay.getHeight()) / 2;
		return drawOver(base, overlay, new Rect(left, top, left + overlay.getWidth(), top
				+ overlay.getHeight()));
	}

	/**
	 * Draws overlay over the centre of base, scaled, with its aspect ratio kept, so that its
	 * longer side is CENTER_OVERLAY_SHARE of base's shorter side: a play button looks the same on
	 * a small list thumbnail and on a large picture. A null overlay gives base itself back, a null
	 * base gives null.
	 */
	public static Bitmap overlayAtCenterMaintainingProperSize(Bitmap base, Bitmap overlay) {
		if (base == null || overlay == null) {
			return base;
		}
		int[] size = fitSize(overlay, Math.min(base.getWidth(), base.getHeight()) * CENTER_OVERLAY_SHARE, true);
		int left = (base.getWidth() - size[0]) / 2;
		int top = (base.getHeight() - size[1]) / 2;
		return drawOver(base, overlay, new Rect(left, top, left + size[0], top + size[1]));
	}

	/**
	 * Marks a followed product: draws R.drawable.popular_subscribed (or R.drawable.subscribed when
	 * that one cannot be decoded) in the top right corner of base, shrunk when it is larger than
	 * FAVOURITE_OVERLAY_SHARE of base's shorter side. Without a marker bitmap, base comes back as it
	 * is; a null base gives null.
	 */
	public Bitmap setFavouriteOverlayOnBitmap(Context context, Bitmap base) {
		if (base == null) {
			return null;
		}
		Bitmap marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.popular_subscribed);
		if (marker == null) {
			marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.subscribed);
		}
		if (marker == null) {
			return base;
		}
		int[] size = fitSize(marker, Math.min(base.getWidth(), base.getHeight()) * FAVOURITE_OVERLAY_SHARE, false);
		int right = base.getWidth();
		return drawOver(base, marker, new Rect(right - size[0], 0, right, size[1]));
	}

	/**
	 * The width and height of bitmap scaled so that its longer side is maxSide, keeping the
	 * aspect ratio (at least 1 pixel each). When grow is false, a bitmap already smaller keeps its
	 * size.
	 */
	private static int[] fitSize(Bitmap bitmap, float maxSide, boolean grow) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longer = Math.max(width, height);
		if (longer <= 0 || (!grow && longer <= maxSide)) {
			return new int[] { width, height };
		}
		float scale = maxSide / longer;
		return new int[] { Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)) };
	}

	/**
	 * A copy of base with overlay drawn, filtered, into dst.
	 */
	private static Bitmap drawOver(Bitmap base, Bitmap overlay, Rect dst) {
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(base, 0, 0, paint);
		canvas.drawBitmap(overlay, null, dst, paint);
		return result;
	}

}
