/*
 * Static helpers around the Twitter access token kept in the default SharedPreferences under
 * "oauth_token" and "oauth_token_secret". isAuthenticated checks the token with a network call,
 * while isAuthenticatedDirect only checks that both keys exist. sendTweet posts a status and
 * retries once with a timestamp when Twitter rejects a duplicate. clearCredentials removes the
 * keys and broadcasts a logout.
 */
package selnevik.vms.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.util.Util;

import java.util.Arrays;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

/**
 * A utility class for doing tweets to twitter using twitter4j library.
 * 
 */
public class TwitterUtils {
	private static final String TAG = TwitterUtils.class.getName();

	/**
	 * Makes a network request, so call it off the main thread; missing keys become empty strings,
	 * the call fails, and any TwitterException yields false.
	 */
	public static boolean isAuthenticated(SharedPreferences prefs) {

		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");

		AccessToken a = new AccessToken(token, secret);
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		twitter.setOAuthAccessToken(a);

		boolean isAuthenticated = false;
		try {
			twitter.getAccountSettings();
			isAuthenticated=true;
		} catch (TwitterException e) {
		}
		
		return isAuthenticated;
	}

	public static boolean isAuthenticatedDirect(SharedPreferences prefs) {

		String token = prefs.getString("oauth_token", null);
		String secret = prefs.getString("oauth_token_secret", null);
		boolean isAuthenticated = false;
		// Only null is tested, so keys stored as empty strings still count as authenticated.
		if(token!=null && secret !=null)
		{
			isAuthenticated = true;
		}
		return isAuthenticated;
	}

	/**
	 * Send a tweet on the timeline.
	 * 
	 * @param prefs shared preferences holding the access token
	 * @param msg message
	 * @throws Exception
	 */
	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
		// A null or empty message returns without a request or an exception.
		if (msg != null && msg.length() > 0) {
			String token = prefs.getString("oauth_token", "");
			String secret = prefs.getString("oauth_token_secret", "");

			AccessToken a = new AccessToken(token, secret);
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
			twitter.setOAuthAccessToken(a);
			try
			{
				twitter.updateStatus(msg);
			}
			catch (TwitterException e) {
				LogUploader.addLog(TAG, Arrays.toString(e.getStackTrace()));
				// Example: a duplicate "Hello" is resent as "Hello [" plus
				// Util.getCurentDateTime() plus "]"; a failing retry is only logged, and other
				// TwitterExceptions are logged and not rethrown.
				if(e.getStatusCode()==403 && e.getMessage().contains("Status is a duplicate")){
					try
					{
						StringBuilder builder=new StringBuilder(msg).append(" [").append(Util.getCurentDateTime()).append("]");
						twitter.updateStatus(builder.toString());
					}
					catch(Throwable t)
					{
						LogUploader.addLog(TAG, t);
					}
				}
			}
		}
	}
	/**
	 * Uses the same default preferences that ShareTwitter and sendTweet read, and commit writes
	 * synchronously before the logout broadcast, which goes only to permission holders.
	 */
	public static void clearCredentials(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("oauth_token");
		edit.remove("oauth_token_secret");
		edit.remove("screen_name");
		edit.commit();
		Intent i = new Intent();
		i.setAction("filterTwitterLogoutSuccess");
		context.sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
		
	}

}
