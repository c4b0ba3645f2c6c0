package selnevik.vms.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.util.UIUtil;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * Twitter sign-in (OAuth 1.0a through signpost), started by ShareTwitter with the extra "message".
 * OAuthRequestTokenTask fetches a request token and opens Twitter's authorize page in the browser,
 * which comes back to VMSConstants.TWITTER_OAUTH_CALLBACK_URL. The manifest declares this activity
 * singleTask with an intent filter for that URL, so the callback arrives in onNewIntent. The
 * access token is then fetched off the UI thread and kept in the default SharedPreferences
 * ("oauth_token", "oauth_token_secret", "screen_name"), where TwitterUtils and HandleOutboxData
 * read it; "filterTwitterLoginSuccess" is broadcast without extras, the message (if any) is
 * tweeted, and the activity finishes.
 */
public class PrepareRequestTokenActivity extends Activity {

	private static final String TAG = PrepareRequestTokenActivity.class.getName();

	/**
	 * The app's Twitter consumer key and secret: the same values TwitterUtils signs its calls with.
	 */
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	public static final String REQUEST_URL = "http://api.twitter.com/oauth/request_token";
	public static final String ACCESS_URL = "http://api.twitter.com/oauth/access_token";
	public static final String AUTHORIZE_URL = "http://api.twitter.com/oauth/authorize";

	/**
	 * The sign-in in progress. The consumer keeps the request token between the browser step and
	 * the callback; they are static so that a callback reaching a new instance of this activity
	 * (after the first one was destroyed) can still finish the sign-in.
	 */
	private static OAuthConsumer sConsumer = null;
	private static OAuthProvider sProvider = null;
	private static String sMessage = "";

	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isCallback(getIntent())) {
			handleCallback(getIntent().getData());
			return;
		}
		// Recreated while the user is in the browser: the sign-in already started goes on.
		if (savedInstanceState != null && sConsumer != null) {
			return;
		}

		final String msg = getIntent().getStringExtra("message");
		sMessage = msg == null ? "" : msg.trim();
		sConsumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		sProvider = new DefaultOAuthProvider(REQUEST_URL, ACCESS_URL, AUTHORIZE_URL);
		new OAuthRequestTokenTask(this, sConsumer, sProvider).execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (isCallback(intent)) {
			handleCallback(intent.getData());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtil.cancelProgressDialog(this);
	}

	private static boolean isCallback(Intent intent) {
		Uri uri = intent == null ? null : intent.getData();
		return uri != null && uri.toString().startsWith(VMSConstants.TWITTER_OAUTH_CALLBACK_URL);
	}

	/**
	 * Ends the sign-in started by onCreate. Without an oauth_verifier (the user refused) or without
	 * a sign-in in progress, the activity just finishes.
	 */
	private void handleCallback(Uri uri) {
		final OAuthConsumer consumer = sConsumer;
		final OAuthProvider provider = sProvider;
		final String message = sMessage;
		sConsumer = null;
		sProvider = null;
		sMessage = "";

		final String verifier = uri.getQueryParameter(OAuth.OAUTH_VERIFIER);
		if (consumer == null || provider == null || verifier == null) {
			LogUploader.addLog(TAG, "Twitter sign-in not completed: " + uri);
			UIUtil.cancelProgressDialog(this);
			finish();
			return;
		}

		new Thread() {
			@Override
			public void run() {
				try {
					provider.retrieveAccessToken(consumer, verifier);
					final SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("oauth_token", consumer.getToken());
					edit.putString("oauth_token_secret", consumer.getTokenSecret());
					edit.putString("screen_name", provider.getResponseParameters().getFirst("screen_name"));
					edit.commit();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							UIUtil.cancelProgressDialog(PrepareRequestTokenActivity.this);
							Intent i = new Intent();
							i.setAction("filterTwitterLoginSuccess");
							sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
						}
					});

					if (message.length() > 0) {
						TwitterUtils.sendTweet(prefs, message);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								UIUtil.showToast(getApplicationContext(), getString(R.string.sentTweet),
										Toast.LENGTH_LONG);
							}
						});
					}
				} catch (Throwable e) {
					LogUploader.addLog(TAG, e);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							UIUtil.showToast(getApplicationContext(),
									getString(R.string.someThingWentWrongPleaseTryAgain));
						}
					});
				} finally {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							UIUtil.cancelProgressDialog(PrepareRequestTokenActivity.this);
							finish();
						}
					});
				}
			}
		}.start();
	}

}
