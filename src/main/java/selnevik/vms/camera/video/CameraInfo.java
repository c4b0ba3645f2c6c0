package selnevik.vms.camera.video;

/**
 * Holds facing and orientation. The defaults, back-facing and 90, remain when platform data cannot
 * be read.
 */
public class CameraInfo {
	private static final String TAG = "CameraInfo";
	/**
	 * The facing of the camera is opposite to that of the screen.
	 */
	public static final int CAMERA_FACING_BACK = 0;

	/**
	 * The facing of the camera is the same as that of the screen.
	 */
	public static final int CAMERA_FACING_FRONT = 1;

	private int mFacing = CAMERA_FACING_BACK;
	private int mOrientation = 90;

	public int getFacing() {
		return mFacing;
	}

	public void setFacing(int mFacing) {
		this.mFacing = mFacing;
	}

	public int getOrientation() {
		return mOrientation;
	}

	public void setOrientation(int mOrientation) {
		this.mOrientation = mOrientation;
	}

}
