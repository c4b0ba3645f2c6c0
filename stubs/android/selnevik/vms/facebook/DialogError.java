/*
 * Stand-in for the Facebook Android SDK class of the app's modified SDK copy, whose source is not in
 * the project and which no registry serves: an error of the sign-in dialog. The stand-in sign-in
 * shows no dialog, so it never makes one; it exists for Facebook.DialogListener.onError.
 */
package selnevik.vms.facebook;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
