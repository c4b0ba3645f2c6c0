package selnevik.vms.facebook;

/**
 * @brief Class containing Facebook specific constants and members like FORCE_DIALOG_AUTH,PERMISSIONS.
 * 
 */

public class Constants {

	/**
	 * The code that should be passed to Facebook.authorize to force the WebDialog to be used for login even if 
	 * there is Facebook app installed that supports Single Sign On.
	 */
	public static final int FORCE_DIALOG_AUTH = -1;

	/**
	 * Requested on every authorize call in VideoToFB; changing them changes what the login asks
	 * for.
	 */
	public static final String[] PERMISSIONS = new String[] { "publish_stream",
			"read_stream", "offline_access" };
}
