/*
 * Posts a tweet built from the "requestMetaData" extra. onCreate reads the message and shows a
 * progress dialog. If no token is stored, it hands the message to PrepareRequestTokenActivity and
 * finishes. onStart reads the message again and, when tokens exist and the text is non-empty,
 * sends it on a worker thread, then finishes in all cases. onDestroy closes the dialog.
 */
package selnevik.vms.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.log.LogUploader;
import selnevik.vms.util.UIUtil;

public class ShareTwitter extends Activity {


	/**
	 * Created with the activity on the main thread, so the Runnables it posts run on the UI
	 * thread.
	 */
	private final Handler mTwitterHandler = new Handler();

	private String message="";

	private static final String TAG = ShareTwitter.class.getName();
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		UIUtil.showProgressDialog(ShareTwitter.this, "", "", true, null);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Checks only that both token keys are present, not that Twitter still accepts them.
		if(!TwitterUtils.isAuthenticatedDirect(prefs))
		{
			Intent i= new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
			i.putExtra("message", getTweetMsg());
			startActivity(i);
			finish();
		}
	}

	private void getIntentData() {
		final String msg = getIntent().getStringExtra("requestMetaData");
		// A null extra becomes "", and whitespace-only text trims to "", so onStart sends nothing
		// for it.
		setTweetMsg( msg == null ? "" : msg.trim() );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtil.cancelProgressDialog(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getIntentData();
		UIUtil.showProgressDialog(ShareTwitter.this, "", "", true, null);
		if( TwitterUtils.isAuthenticatedDirect(prefs) && getTweetMsg().length() > 0 ) {
			sendTweet();
		}
		// The worker thread keeps running after finish and still posts the toast through
		// mTwitterHandler.
		finish();
	}

	public void updateLoginStatus() {
	}

	private void setTweetMsg( String message )
	{
		this.message=message;
	}

	private String getTweetMsg()
	{
		return message;
	}

	public void sendTweet() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					TwitterUtils.sendTweet(prefs,getTweetMsg());
					// TwitterUtils.sendTweet handles TwitterException itself, so this toast
					// follows any call that returns normally.
					mTwitterHandler.post(mUpdateTwitterNotification);
				} catch (Throwable e) {
					LogUploader.addLog(TAG, e);
				}
			}
		};
		t.start();
	}

	final Runnable mUpdateTwitterNotification = new Runnable() {
		@Override
		public void run() {
			UIUtil.showToast(ShareTwitter.this, getString(R.string.sentTweet), Toast.LENGTH_LONG);
		}
	};
}
