/*
 * Stand-in for the Facebook Android SDK class of the app's modified SDK copy, whose source is not in
 * the project and which no registry serves: a plain sign-in. authorize signs in at once, with no
 * dialog, using a token made here, and calls the listener's onComplete on the UI thread with the
 * Bundle the SDK gives ("access_token", "expires_in"). The session (token and expiry time) belongs
 * to the process, not to one instance, as the callers expect: HandleOutboxData and
 * VideoToFB.shareLinkDirect make a new Facebook and find the session that VideoToFB signed in. It
 * lives in memory only, so a new process starts signed out. logout clears it.
 */
package selnevik.vms.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {
	public static final String GRAPH_BASE_URL = "https://graph.facebook.com/";
	/** Graph path of the signed-in user's friends, answered by AsyncFacebookRunner. */
	public static final String fbGetFriendsUrl = "me/friends";
	/** Joined as GRAPH_BASE_URL + id + fbPicturesUrl + access token. */
	public static final String fbPicturesUrl = "/picture?access_token=";

	/** Session length in seconds when "offline_access" is not asked for. */
	private static final long SESSION_SECONDS = 60L * 24 * 60 * 60;

	private static String sAccessToken = null;
	/** When the token expires, in ms since the epoch; 0 means never. */
	private static long sAccessExpires = 0;
	private static int sTokenCount = 0;

	private final String mAppId;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Signs in at once. With "offline_access" among the permissions the token never expires
	 * ("expires_in" is "0"), otherwise it lasts SESSION_SECONDS. The activity code is not used:
	 * there is no dialog and no single sign-on app.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		long expiresIn = SESSION_SECONDS;
		if (permissions != null) {
			for (String permission : permissions) {
				if ("offline_access".equals(permission)) {
					expiresIn = 0;
				}
			}
		}
		String token;
		synchronized (Facebook.class) {
			sTokenCount++;
			token = "STUB" + mAppId + "." + sTokenCount + "." + System.currentTimeMillis();
			sAccessToken = token;
			sAccessExpires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
		}
		final Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(expiresIn));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Ends the session and returns "true", as Facebook answers a logout.
	 */
	public String logout(Context context) {
		synchronized (Facebook.class) {
			sAccessToken = null;
			sAccessExpires = 0;
		}
		return "true";
	}

	public boolean isSessionValid() {
		synchronized (Facebook.class) {
			return sAccessToken != null && (sAccessExpires == 0 || System.currentTimeMillis() < sAccessExpires);
		}
	}

	public String getAccessToken() {
		synchronized (Facebook.class) {
			return sAccessToken;
		}
	}

	/**
	 * @param time when the token expires, in ms since the epoch; 0 means never.
	 */
	public void setAccessExpires(long time) {
		synchronized (Facebook.class) {
			sAccessExpires = time;
		}
	}
}
