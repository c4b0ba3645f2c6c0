package selnevik.vms.camera.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The shutter button of the in-app recorder: an image button that turns its image with the
 * device (setDegree) and reports presses and clicks to an OnButtonListener. Every click, whether
 * by touch or by performClick() (the DPAD centre and camera keys), reaches onButtonClick.
 */
public class RotateButtonView extends ImageView {

	/**
	 * Told when the button is pressed or let go, and when it is clicked.
	 */
	public interface OnButtonListener {
		void onButtonFocus(RotateButtonView v, boolean pressed);

		void onButtonClick(RotateButtonView v);
	}

	private OnButtonListener mListener;
	private boolean mOldPressed;

	public RotateButtonView(Context context) {
		super(context);
		setClickable(true);
	}

	public RotateButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnButtonListener(OnButtonListener listener) {
		mListener = listener;
	}

	/**
	 * Turns the image so that it stays upright when the device is turned by degree (clockwise).
	 */
	public void setDegree(int degree) {
		setRotation(-(((degree % 360) + 360) % 360));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		boolean pressed = isPressed();
		if (pressed != mOldPressed) {
			mOldPressed = pressed;
			if (mListener != null) {
				mListener.onButtonFocus(this, pressed);
			}
		}
	}

	@Override
	public boolean performClick() {
		boolean result = super.performClick();
		if (mListener != null) {
			mListener.onButtonClick(this);
		}
		return result;
	}

}
