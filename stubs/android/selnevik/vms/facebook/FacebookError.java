/*
 * Stand-in for the Facebook Android SDK class of the app's modified SDK copy, whose source is not in
 * the project and which no registry serves: an error reported by Facebook. The stand-in
 * AsyncFacebookRunner hands one to onFacebookError when a request is made without a valid session.
 */
package selnevik.vms.facebook;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
