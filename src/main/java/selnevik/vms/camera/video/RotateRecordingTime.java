package selnevik.vms.camera.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame around one of the in-app recorder's text views (recording time, file info) that keeps
 * the text upright when the device is turned: setInternalTextID names the child, setOrientation
 * turns it.
 */
public class RotateRecordingTime extends FrameLayout {

	private int mTextId = NO_ID;

	public RotateRecordingTime(Context context) {
		super(context);
	}

	public RotateRecordingTime(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInternalTextID(int viewId) {
		mTextId = viewId;
	}

	/**
	 * Turns the text view named by setInternalTextID (or, without one, this frame) so that it
	 * stays upright when the device is turned by degrees (clockwise).
	 */
	public void setOrientation(int degrees) {
		View text = mTextId == NO_ID ? null : findViewById(mTextId);
		if (text == null) {
			text = this;
		}
		text.setRotation(-(((degrees % 360) + 360) % 360));
	}

}
