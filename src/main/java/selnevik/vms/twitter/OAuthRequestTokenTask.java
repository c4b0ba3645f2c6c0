/*
 * Starts Twitter OAuth authorization. A progress dialog is shown first, then the background step
 * asks the signpost provider for a request token using the callback URL and opens the returned
 * authorization URL in a browser. The request token stays on the consumer passed in. On any
 * failure the error is logged, the hosting Activity is finished, and the static isError flag makes
 * onPostExecute show an error dialog.
 */
package selnevik.vms.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.util.UIUtil;

import java.util.Arrays;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {
	final String TAG = getClass().getName();
	private Context context;
	private OAuthProvider provider;
	private OAuthConsumer consumer;
	/**
	 * Static, so it is shared by every instance; it is reset at the start of each run and again
	 * after being reported.
	 */
	static volatile boolean isError=false;

	public OAuthRequestTokenTask(Context context, OAuthConsumer consumer,
			OAuthProvider provider) {
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		UIUtil.showProgressDialog(context, "", "", true,null);
	}

	/**
	 * Retrieve the OAuth Request Token and present a browser to the user to authorize the token.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		isError=false;
		try {
			final String url = provider.retrieveRequestToken(consumer, VMSConstants.TWITTER_OAUTH_CALLBACK_URL);
			// NO_HISTORY keeps the browser page off the back stack, and SINGLE_TOP avoids stacking
			// a second copy of an activity already on top.
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
			
			context.startActivity(intent);
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
			try
			{
				isError=true;
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
			catch(Throwable t)
			{
				LogUploader.addLog(TAG, t);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(isError==true)
		{
			isError=false;
			// Every failure is reported as NO_INTERNET_CONNECTION, whatever its cause.
			UIUtil.handleErrorDialogs(context, NetworkStatus.NO_INTERNET_CONNECTION,false);
		}

	}

}
