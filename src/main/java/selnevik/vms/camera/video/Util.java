package selnevik.vms.camera.video;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;

/**
 * Helpers of the in-app recorder (VideoCamera): where recordings go, whether external storage is
 * there, and how the preview is turned to match the display. Not selnevik.vms.util.Util.
 */
public class Util {

	/**
	 * Directory the recorder writes its videos into.
	 */
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString()
			+ "/DCIM/Camera";

	/**
	 * Where media data is kept.
	 */
	public enum DataLocation {
		INTERNAL, EXTERNAL
	}

	public static boolean hasStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The display's rotation in degrees: 0, 90, 180 or 270.
	 */
	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * Turns the preview of camera so that it is upright on the activity's display, from the
	 * camera's facing and sensor orientation. A front camera's preview is mirrored, so its angle is
	 * taken the other way round.
	 */
	public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		CameraInfo info = CameraHelper.getCameraInfo(cameraId, new CameraInfo());
		int degrees = getDisplayRotation(activity);
		int result;
		if (info.getFacing() == CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (info.getOrientation() + degrees) % 360) % 360;
		} else {
			result = (info.getOrientation() - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

}
