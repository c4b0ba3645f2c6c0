package selnevik.vms.camera.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The logo image of the in-app recorder's layout (R.id.logo), which VideoCamera hides and
 * positions.
 */
public class RotateImageView extends ImageView {

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
