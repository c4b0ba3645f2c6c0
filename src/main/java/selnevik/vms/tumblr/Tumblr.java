/*
 * Verifies stored Tumblr credentials or posts a photo, depending on isSettings, then reports the
 * outcome on the UI thread. doInBackground reads the email and password from the private "tumblr"
 * preferences and form-encodes them, adding the post fields in write mode. It sends the request to
 * the authenticate or write endpoint and returns the HTTP status, or 0 when there is no response.
 * onPostExecute maps that status to the stored login flag, a broadcast and a toast, or on failure
 * to clearing the stored preferences.
 */
package selnevik.vms.tumblr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.util.UIUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Tumblr extends AsyncTask<String, Void, Integer> {

	
	/**
	 * link is the click-through URL, url is the photo source and title is the caption; all three
	 * are sent only in write mode.
	 */
	String link,url,title;
	boolean isShareApp;
	boolean isVmsShare;
	/**
	 * Chooses both the endpoint and which failure toast onPostExecute shows.
	 */
	boolean isSettings;
	
	Context context;
	/**
	 * ctx must be an Activity, because both doInBackground and onPostExecute cast it to reach the
	 * "tumblr" preferences; any arguments passed to execute are ignored.
	 */
	public Tumblr(Context ctx,String photopath,String caption,String goToURL,boolean isSettings)
	{
		this.context = ctx;
		this.url = photopath;
		this.title = caption;
		this.link = goToURL;
		this.isSettings = isSettings;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = null;
		if(isSettings)
		{
			httppost = new HttpPost(
					"http://www.tumblr.com/api/authenticate");
		}
		else
		{
			httppost = new HttpPost(
					"http://www.tumblr.com/api/write");
		}
		
		HttpResponse response=null;
		
		
		
		try {
			// Add your data

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Missing keys become empty strings and are still sent as form fields.
			SharedPreferences prefs = ((Activity) context).getSharedPreferences("tumblr", Context.MODE_PRIVATE );
			nameValuePairs.add(new BasicNameValuePair("email", prefs.getString("tumblrEmail", "")));
	        nameValuePairs.add(new BasicNameValuePair("password", prefs.getString("tumblrPassword", "")));
	        // An authenticate request carries only the credentials; a write adds the photo post
	        // fields.
	        if(!isSettings)
	        {
	        	nameValuePairs.add(new BasicNameValuePair("type","photo"));
		        nameValuePairs.add(new BasicNameValuePair("caption", title));
		        nameValuePairs.add(new BasicNameValuePair("source", url));
		        nameValuePairs.add(new BasicNameValuePair("click-through-url",link));
	        }
	        // The pairs go out as an application/x-www-form-urlencoded body.
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        response = httpclient.execute(httppost);
			

			

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
		// No response means the request failed; report it as an error status
		if(response == null)
		{
			return 0;
		}
		return response.getStatusLine().getStatusCode();
	}

	@Override
	protected void onPostExecute(Integer statusCode)
	{
		super.onPostExecute(statusCode);
		// The Integer is unboxed for these comparisons, and the 0 returned for a missing response
		// falls through to the else branch.
		if(statusCode == 201)
		{
			UIUtil.showToast(context, context.getString(R.string.postSuccessfully), Toast.LENGTH_SHORT);
			SharedPreferences prefs = ((Activity)context).getSharedPreferences("tumblr",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Stores the login flag in the same file that holds the credentials.
			editor.putBoolean("tumblrLoginStatus", true);
			editor.commit();
		}
		else if(statusCode == 200)
		{
			SharedPreferences prefs = ((Activity)context).getSharedPreferences("tumblr",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("tumblrLoginStatus", true);
			editor.commit();
			
			Intent i = new Intent();
			i.setAction("filterTumblrLoginSuccess");
			// Only receivers holding the permission in VMSConstants get this broadcast.
			context.sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
			
			UIUtil.showToast(context, context.getString(R.string.facebookLogInSuccessfull), Toast.LENGTH_SHORT);
		}
		else
		{
			SharedPreferences prefs = ((Activity)context).getSharedPreferences("tumblr",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// clear() removes every key in "tumblr", including the email and password, so later
			// requests send empty credentials until they are stored again.
			editor.clear();
			editor.commit();
			UIUtil.cancelProgressDialog(context);
			if(isSettings)
			{
				UIUtil.showToast(context, context.getString(R.string.someThingWentWrongPleaseTryAgain), Toast.LENGTH_SHORT);
			}
			else
			{
				UIUtil.showToast(context, context.getString(R.string.postUnsuccessfully), Toast.LENGTH_SHORT);
			}
		}
		// Runs for every status, so the dialog is closed even on success.
		UIUtil.cancelProgressDialog(context);
	}
}
