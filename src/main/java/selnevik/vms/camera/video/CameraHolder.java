package selnevik.vms.camera.video;

import android.hardware.Camera;

/**
 * The one camera the in-app recorder (VideoCamera) holds at a time. Opening, counting and
 * describing the cameras is delegated to CameraHelper.
 */
public class CameraHolder {

	private static CameraHolder sHolder;

	private Camera mCamera = null;
	private CameraInfo[] mInfo = null;

	private CameraHolder() {
	}

	public static synchronized CameraHolder instance() {
		if (sHolder == null) {
			sHolder = new CameraHolder();
		}
		return sHolder;
	}

	public int getNumberOfCameras() {
		return CameraHelper.getNumberOfCameras();
	}

	/**
	 * Facing and orientation of every camera, indexed by camera id. A camera whose data cannot be
	 * read keeps CameraInfo's defaults (back-facing, 90).
	 */
	public synchronized CameraInfo[] getCameraInfo() {
		if (mInfo == null) {
			int count = Math.max(1, getNumberOfCameras());
			CameraInfo[] info = new CameraInfo[count];
			for (int i = 0; i < count; i++) {
				info[i] = CameraHelper.getCameraInfo(i, new CameraInfo());
			}
			mInfo = info;
		}
		return mInfo;
	}

	/**
	 * Opens camera cameraId and holds it until release(). A camera still held from before is
	 * released first.
	 */
	public synchronized Camera open(int cameraId) throws CameraHardwareException {
		if (mCamera != null) {
			release();
		}
		Camera camera = CameraHelper.openCamera(cameraId);
		if (camera == null) {
			throw new CameraHardwareException(new RuntimeException("Cannot open camera " + cameraId));
		}
		mCamera = camera;
		return camera;
	}

	/**
	 * Releases the held camera, if any.
	 */
	public synchronized void release() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

}
