package selnevik.vms.camera.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The frame around the in-app recorder's preview: it takes the largest size that fits the space
 * it is given at the aspect ratio of the video being recorded (setAspectRatio, width / height),
 * and tells its OnSizeChangedListener when its size changes.
 */
public class PreviewFrameLayout extends RelativeLayout {

	/**
	 * Told when the frame's size has changed.
	 */
	public interface OnSizeChangedListener {
		void onSizeChanged();
	}

	private double mAspectRatio = 4.0 / 3.0;
	private OnSizeChangedListener mListener;

	public PreviewFrameLayout(Context context) {
		super(context);
	}

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Ratios that are not positive numbers are ignored.
	 */
	public void setAspectRatio(double ratio) {
		if (!(ratio > 0) || Double.isInfinite(ratio)) {
			return;
		}
		if (mAspectRatio != ratio) {
			mAspectRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if (width > height * mAspectRatio) {
				width = (int) (height * mAspectRatio + 0.5);
			} else {
				height = (int) (width / mAspectRatio + 0.5);
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onSizeChanged();
		}
	}

}
