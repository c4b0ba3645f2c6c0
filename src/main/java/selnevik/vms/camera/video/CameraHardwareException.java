/*
 * Checked exception that carries a camera hardware failure as its cause.
 */
package selnevik.vms.camera.video;

public class CameraHardwareException extends Exception {

	public CameraHardwareException(Throwable e) {
		super(e);
	}

}
