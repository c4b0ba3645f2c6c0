/*
 * Wraps one Facebook session and its asynchronous request runner for the given Activity, and uses
 * them to log in, log out, share links, post on walls, load friend data and download profile
 * pictures. Each request method first trims or checks its input, checks network access and the
 * session, then hands a Graph request to the runner. Results come back in listener callbacks,
 * which use a Handler on the main looper to show toasts, close the shared progress dialog or pass
 * parsed contacts on. Login and logout results are broadcast as intents sent with the app's
 * receiver permission. The share flow chains two steps: getAuthenticatonAndShare logs in first and
 * then calls shareLinkUsingVMSC.
 */
package selnevik.vms.facebook;

import JsonParsing.JsonParser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.HandleOutboxData;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.ui.InvitePageActivity;
import selnevik.vms.util.UIUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * @brief Utility class for handling Facebook requests. FB Authorization, To
 *        Share link, Post on Wall, Getting Details of Facebook User, To get
 *        Friends, To Log out from FB.
 * 
 */

public class VideoToFB implements DialogInterface.OnCancelListener {
	/**
	 * Serves as context for strings and dialogs and as the sender of every broadcast; the instance
	 * cannot work without it.
	 */
	private Activity activity;
	/**
	 * Holds the session state that every method checks with isSessionValid before it sends a
	 * request.
	 */
	private Facebook mFacebook;
	/**
	 * Wraps the same Facebook object, so requests run with the session and token held in
	 * mFacebook.
	 */
	private AsyncFacebookRunner mAsyncFacebookRunner;
	
	/**
	 * Receives the latest response seen by ObjectInterfaceRequestCompletion; it starts empty until
	 * a request completes.
	 */
	String responseData="";

	public static final String TAG = VideoToFB.class.getName();
	private Handler mHandle=null;

	public VideoToFB(Activity activity) {
		this.activity = activity;
		this.mFacebook = new Facebook(VMSConstants.FACEBOOK_APP_ID);
		this.mAsyncFacebookRunner = new AsyncFacebookRunner(mFacebook);
		 // Bound to the main looper so that listener callbacks can reach toasts and dialogs
		 // through post whatever thread they run on.
		 mHandle = new Handler(Looper.getMainLooper());
	}
	
	public void facebookLogoutWithDialog(){
		
		// The dialog shown here is closed by either outcome: unableToPostOnFB closes it on errors
		// and onComplete closes it on success.
		UIUtil.showProgressDialog(activity, "", "", true, null);
		
		mAsyncFacebookRunner.logout(activity,new AsyncFacebookRunner.RequestListener() {
			
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				// Each failure turns the exception into its string form, shows it as a toast and
				// closes the progress dialog.
				unableToPostOnFB(e + "");
			}
			
			@Override
			public void onIOException(IOException e, Object state) {
				unableToPostOnFB(e + "");
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				unableToPostOnFB(e + "");
			}
			
			@Override
			public void onFacebookError(FacebookError e, Object state) {
				unableToPostOnFB(e + "");
			}
			
			@Override
			public void onComplete(String response, Object state) {
				
				UIUtil.cancelProgressDialog(activity);
				
				// Receivers of this action learn of the logout only on success; failures are
				// reported only by the toast.
				Intent i= new Intent();
				i.setAction("filter.facebookLogoutSuccess");
				activity.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
			}
		});
	}
	
	
	/**
	 * Silent variant of facebookLogoutWithDialog: it shows no dialog, ignores all four error
	 * callbacks and only broadcasts the logout action on success.
	 */
	public void facebookLogout(){
		
		mAsyncFacebookRunner.logout(activity,new AsyncFacebookRunner.RequestListener() {
			
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
			}
			
			@Override
			public void onIOException(IOException e, Object state) {
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
			}
			
			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
			
			@Override
			public void onComplete(String response, Object state) {
				
				Intent i =new Intent();
				i.setAction("filter.facebookLogoutSuccess");
				activity.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
				
			}
		});
	}
	

	/**
	 *  Starts Facebook authorization if there is no valid session and broadcasts
	 *  the login success once it completes.
	 */
	public void getAuthentication() {
		// With a valid session this method does nothing, so no login broadcast is sent; failure
		// and cancel callbacks are empty as well, so only success gives feedback.
		if (mFacebook.isSessionValid()==false) {
			mFacebook.authorize(activity, Constants.PERMISSIONS,Constants.FORCE_DIALOG_AUTH,
					new Facebook.DialogListener() {

						@Override
						public void onFacebookError(FacebookError e) {}

						@Override
						public void onError(DialogError e) {}

						@Override
						public void onComplete(Bundle values) {
							// The toast is posted to the main thread, while the broadcast below is
							// sent straight from the callback thread.
							mHandle.post(new Runnable() {
								
								@Override
								public void run() {
									UIUtil.showToast(activity, activity.getString(R.string.facebookLogInSuccessfull),Toast.LENGTH_SHORT);	
								}
							});
							Intent i= new Intent("filter.facebookLoginSuccess");
							activity.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
						}

						@Override
						public void onCancel() {
						}
					});
		}
		
	}
	

	
	
	/**
	 * Same flow as getAuthentication; the only addition is the optional retry of failed uploads
	 * once login succeeds.
	 */
	public void getAuthenticationAndRetryUpload(final boolean sendUploadRetry) {
		if (mFacebook.isSessionValid()==false) {
			mFacebook.authorize(activity, Constants.PERMISSIONS,Constants.FORCE_DIALOG_AUTH,
					new Facebook.DialogListener() {

						@Override
						public void onFacebookError(FacebookError e) {}

						@Override
						public void onError(DialogError e) {}

						@Override
						public void onComplete(Bundle values) {
							
							mHandle.post(new Runnable() {
								
								@Override
								public void run() {
									UIUtil.showToast(activity, activity.getString(R.string.facebookLogInSuccessfull),Toast.LENGTH_SHORT);	
								}
							});
										
							
							Intent i= new Intent("filter.facebookLoginSuccess");
							activity.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);

							// When sendUploadRetry is false, or the session was already valid and
							// no login ran, failed uploads are left as they are.
							if(sendUploadRetry) {
								HandleOutboxData.resetAndRetryFailedUploads(activity, -1);
							}
						}

						@Override
						public void onCancel() {
						}
					});
		}
		
	}
	
	/**
	 * Used for errors and also for the request-sent notice; posting lets listener threads call it,
	 * and it always closes the progress dialog after the toast.
	 */
	private void unableToPostOnFB(final String response){
		
		mHandle.post(new Runnable() {
			
			@Override
			public void run() {
				UIUtil.showToast(activity, response, Toast.LENGTH_SHORT);
				UIUtil.cancelProgressDialog(activity);

			}
		});
	}
	
	public void getAuthenticatonAndShare(final ReferenceId refId, final String filter, final String baseRefId, final String videoURL, final String thumbURL, final String title, final String description, final String domain, final String vmsId){
		
		// Sharing happens only after a fresh login; with a valid session the user gets the
		// already-logged-in toast and nothing is shared.
		if (mFacebook.isSessionValid()==false) {
			mFacebook.authorize(activity, Constants.PERMISSIONS,Constants.FORCE_DIALOG_AUTH,
					new Facebook.DialogListener() {
		
						@Override
						public void onFacebookError(FacebookError e) {}
						
						@Override
						public void onError(DialogError e) {}
						@Override
						public void onComplete(Bundle values) {
							// The posted runnable closes the dialog later on the main thread,
							// while the dialog for the share step is opened at once below.
							mHandle.post(new Runnable() {
								
								@Override
								public void run() {
									UIUtil.showToast(activity, activity.getString(R.string.facebookLogInSuccessfull));	
									UIUtil.cancelProgressDialog(activity);
								}
							});
						
							UIUtil.showProgressDialog(activity, "", "", true, null);
							// All nine values are passed on unchanged to the share builder, which
							// trims title and description itself.
							shareLinkUsingVMSC(refId, filter, baseRefId, videoURL, thumbURL, title,description,domain,vmsId);
						}
		
						@Override
						public void onCancel() {
						}
					});
		}
		else{
			
			// The third argument here is 1000, not a Toast length constant as in other calls.
			UIUtil.showToast(activity, activity.getString(R.string.facebookAlreadyLogin),1000);
			
		}
		
		
	}

	/**
	 * This will make request to Facebook to post message on the Wall of the
	 * Logged-in user.
	 * 
	 */
	public void shareLink(String url, String thumbUrl, String title,
			String description) {
		// Every Throwable in the block is caught and only logged, so callers get no error back.
		try {
			/** Removing space from the sides of url */
			url = url == null ? "" : url.trim();
			// Nulls become empty strings and outer spaces are trimmed; for example a title of "  "
			// ends as "" and the message falls back to the contentTitle string.
			thumbUrl = thumbUrl == null ? "" : thumbUrl.trim();
			title = title == null ? "" : title.trim();
			description = description == null ? "" : description.trim();

			// An empty or null url makes the method do nothing at all, with no toast.
			if (url.length() != 0) {

				// This toast does not return, so the session check and request below still run
				// without a connection.
				if (selnevik.vms.util.Util.isInternetConnectionAvaliable(activity, false) == false) {
					UIUtil.showToast(activity, activity.getString(R.string.check_internet_settings),Toast.LENGTH_SHORT);
				}

				/** Checking facebook session is valid or not */
				if (mFacebook.isSessionValid()) {
					Bundle params = new Bundle();
					if (title.length() > 0)
						params.putString("message", title);
					else
						params.putString("message", activity.getString(R.string.contentTitle));

					if (description.length() > 0)
						params.putString("description", description);
					else
						params.putString("description", "");

					// The picture key is added only when a thumbnail was given, unlike
					// description, which is always sent, possibly empty.
					if (thumbUrl.length() > 0)
						params.putString("picture", thumbUrl);
					params.putString("link", url);

					/**
					 * Request object is made and than the request is sent to
					 * facebook
					 */
					UIUtil.showProgressDialog(activity, "", "", true, VideoToFB.this);
					// ObjectInterfaceRequest receives the outcome and closes this dialog with
					// either the error text or the request-sent notice.
					mAsyncFacebookRunner.request("me/feed", params, "POST", new ObjectInterfaceRequest(),null);
				} else {
					UIUtil.showToast(activity,activity.getString(R.string.facebookNeedToLogin), 1000);
				}
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
	}

	/**
	 * Builds the VMSC share request for posting on the Wall of the
	 * Logged-in user on Facebook. The request is not sent from here.
	 * 
	 */
	public void shareLinkUsingVMSC(ReferenceId refnId, String filter, String baseRefId, String url, String thumbUrl, String title,String description, String domain, String vmsId) {
		// The string is built only when the session is valid; otherwise the user is told to log
		// in.
		String request;
		try {
			title = title == null ? "" : title.trim();
			description = description == null ? "" : description.trim();

			if (selnevik.vms.util.Util.isInternetConnectionAvaliable(activity, false) == false) {
				UIUtil.showToast(activity, activity.getString(R.string.check_internet_settings),Toast.LENGTH_SHORT);
			}

			/** Checking facebook session is valid or not */
			if (mFacebook.isSessionValid()) {

				// Fields are joined by plain concatenation; only the auth id and the ShareParams
				// value pass through the encode helpers, and the access token is placed inside
				// ShareParams as token=value.
				request =  "AccountId="+ VMSConstants.ACCOUNT_ID 
						+ "&UserAccountId="+ selnevik.vms.util.Util.checkAndEncodeAuthId(activity, refnId)
						+ "&VMSId=" + vmsId
						+ "&Title="+ title 
						+ "&Comment=" + description
						+ "&Domain=" + domain
						+ "&ShareParams=" + selnevik.vms.util.Util.checkAndEncode("token="+ mFacebook.getAccessToken(), "");
			} else {
				UIUtil.showToast(activity,activity.getString(R.string.facebookNeedToLogin), 1000);
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
	}
	/**
	 * @param url
	 * @param title
	 * 
	 * This will make request to Facebook to post a link on the Wall of the
	 * Logged-in user.
	 */
	public static void shareLinkDirect(String url, String title,
			AsyncFacebookRunner.RequestListener callback) {

		try {

			// A new Facebook object is made on each call instead of using an instance, because
			// this method is static.
			Facebook mFacebook = new Facebook(VMSConstants.FACEBOOK_APP_ID);
			AsyncFacebookRunner mAsyncFacebookRunner = new AsyncFacebookRunner(
					mFacebook);

			// Sets the access expiry to 0 on the fresh object right before its validity check.
			mFacebook.setAccessExpires(0L);

			/** Checking facebook session is valid or not */
			if (mFacebook.isSessionValid()) {
				Bundle params = new Bundle();
				params.putString("message", title);
				params.putString("link", url);

				/**
				 * Request object is made and than the request is sent to
				 * facebook
				 */
				mAsyncFacebookRunner.request("me/links", params, "POST",
						callback, null);
			}

		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}

	}

	/**
	 * Listener for the responses of requests posted to Facebook.
	 */
	public class ObjectInterfaceRequest implements AsyncFacebookRunner.RequestListener {

		@Override
		public void onIOException(IOException e, Object state) {
			unableToPostOnFB(e + "");
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			unableToPostOnFB(e + "");
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			unableToPostOnFB(e + "");
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			unableToPostOnFB(e + "");
		}

		@Override
		public void onComplete(String response, Object state) {
			// The runnable calls unableToPostOnFB, which posts a second runnable, so the notice
			// appears after two hops on the main thread.
			mHandle.post(new Runnable() {
				
				@Override
				public void run() {
					unableToPostOnFB(activity.getString(R.string.requestSent));	
				}
			});
		}
	}

	/**
	 * Reads the session state straight from the wrapped Facebook object, so it reflects logins
	 * made through this instance.
	 */
	public boolean isFacebookSessionValid() {
		return mFacebook.isSessionValid();
	}

	public String getFacebookAccessToken() {
		return mFacebook.getAccessToken();

	}

	/**
	 * Only closes the dialog; nothing here cancels the pending request, whose callback still runs
	 * later.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		UIUtil.cancelProgressDialog(activity);
		
	}
	
	/**
	 * Listener for getFriends, getDetailsOffriend, postOnWall and shareLinkToFriend; errors become
	 * toasts, and success data is passed on only to an InvitePageActivity host.
	 */
	public class ObjectInterfaceRequestCompletion implements AsyncFacebookRunner.RequestListener {

		

		@Override
		public void onIOException(IOException e, Object state) {
			unableToPostOnFB(e + "");
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			unableToPostOnFB(e + "");
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			unableToPostOnFB(e + "");
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			unableToPostOnFB(e + "");
		}

		@Override
		public void onComplete(final String response, Object state) {
			// Also kept in a field, but the posted runnable reads the response it was created
			// with, so a newer response cannot replace it before the runnable runs.
			responseData=response;
			
			mHandle.post(new Runnable() {
				
				@Override
				public void run() {
					// With any other host the response is only kept in responseData; for example a
					// wall post made from another screen gives no success message.
					if (activity instanceof InvitePageActivity) {
						
							responseInviteScreen(response);
						
					}
				}
			});
		}
	}
	

		
	/**
	 * To parse JSON feed response from facebook when getFriends method was
	 * called. Parsed details will be send to InvitePageActivity.
	 * 
	 * @param response
	 */
	private void responseInviteScreen(String response) {

		// The raw Graph response is parsed here into contact objects that the invite screen can
		// receive.
		JsonParser jsonParser = new JsonParser(response);
		jsonParser.parseJson();
		// Like the login and logout broadcasts, this one is sent with a receiver permission.
		Intent iTemp = new Intent(VMSConstants.FB_RECEIVER_ACTION);
		
		// Receivers must read the list under the same "contacts" key.
		iTemp.putParcelableArrayListExtra("contacts", jsonParser.getContactsData());
		activity.sendBroadcast(iTemp,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
	}

	/**
	 * This makes a request to facebook and is redirected to method
	 * responseInviteScreen with the response recieved from facebook.
	 */
	public boolean getFriends() {
		try {
			// Returns false for no connection or a thrown error; it returns true both when the
			// request was sent and when only the login toast was shown.
			if (selnevik.vms.util.Util.isInternetConnectionAvaliable(activity, false) == false) {
				UIUtil.showToast(activity, activity.getString(R.string.check_internet_settings),Toast.LENGTH_SHORT);
				return false;
			}

			if (mFacebook.isSessionValid()) {
				Bundle params = new Bundle();

				// An empty Bundle is sent, so the request carries only what the runner adds
				// itself.
				mAsyncFacebookRunner.request(Facebook.fbGetFriendsUrl, params, "GET", new ObjectInterfaceRequestCompletion(),null);
			} 
			else {
			UIUtil.showToast(activity,activity.getString(R.string.facebookNeedToLogin), 0);
			}
			return true;
			}
			catch (Throwable t) {
			// Only the message is logged here, unlike shareLink, which logs the whole Throwable.
			LogUploader.addLog(TAG, t.getMessage());
			return false;
		}
	}
	
	/**
	 * Downloads the picture of the given profile id from facebook and stores it as a JPEG file.
	 */
	public void getFriendPhoto(long profileId){
		LogUploader.addLog(TAG, "Loading Pictures");
		// The URL joins the base URL, profile id, picture path and current access token in that
		// order.
		String imageUrl=Facebook.GRAPH_BASE_URL + profileId + Facebook.fbPicturesUrl + mFacebook.getAccessToken();
		FileOutputStream fileOutputStream =null;
		try {
			
			
			// The image is fetched and decoded synchronously, so this blocks the calling thread;
			// if decoding yields null, compress throws and the catch below logs it.
			Bitmap bitmap = BitmapFactory.decodeStream((InputStream)new URL(imageUrl).getContent());

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Re-encodes as JPEG at quality 40 out of 100 before saving.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
			File imgFile = new File(selnevik.vms.util.Util
					.getFilePathInVmsDir(profileId + "", 8003));
			// Any earlier file for this profile id is deleted and a new one created, so the new
			// picture replaces it.
			if (imgFile.exists()) {
				imgFile.delete();
			}
			imgFile.createNewFile();

			fileOutputStream = new FileOutputStream(imgFile);
			fileOutputStream.write(bytes.toByteArray());

			bytes.close();
			fileOutputStream.close();
			
		} catch (Exception e) {
			LogUploader.addLog(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			// Closes the file stream when an exception skipped the close inside the try.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					LogUploader.addLog(TAG, e.getMessage());
				}
			}
		}
	}

	public void getDetailsOffriend() {
		try {
			// As in shareLink, the connectivity toast does not stop the request below.
			if (selnevik.vms.util.Util.isInternetConnectionAvaliable(activity, false) == false) {
				UIUtil.showToast(activity,activity.getString(R.string.check_internet_settings),Toast.LENGTH_SHORT);
			}

			// Checking facebook session is valid or not
			if (mFacebook.isSessionValid()) {
				Bundle params = new Bundle();

				// The request targets this fixed id string, and its response goes to
				// ObjectInterfaceRequestCompletion.
				String id = "1000000001";

				/**
				 * Request object is made and than the request is sent to
				 * facebook
				 */
				mAsyncFacebookRunner.request(id, params, "GET",
						new ObjectInterfaceRequestCompletion(), null);
				

			} else {
				UIUtil.showToast(activity,activity.getString(R.string.facebookNeedToLogin), 0);
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t.getMessage());
		}
	}
	
	/**
	 * This will make request to Facebook to post message on the Wall of the Logged-in user,
	 * or on the Wall of the given user when fbId is not -1.
	 */
	public boolean postOnWall(String message,long fbId){
		try {
			if (selnevik.vms.util.Util.isInternetConnectionAvaliable(activity, false) == false) {
				UIUtil.showToast(activity,activity.getString(R.string.check_internet_settings),Toast.LENGTH_SHORT);
				return false;
			}
			else{
				if (mFacebook.isSessionValid()) {
					Bundle params = new Bundle();
					params.putString("message", message);
					// With fbId -1 the post goes to the user's own feed; any other value targets
					// that user, for example fbId 42 gives the path "42/feed".
					if(fbId==-1){
						mAsyncFacebookRunner.request("me/feed", params, "POST", new ObjectInterfaceRequestCompletion(),null);
						}
					else{
						mAsyncFacebookRunner.request(fbId+"/feed", params, "POST", new ObjectInterfaceRequestCompletion(),null);	
							
					}
					return true;
				}
				else{
					UIUtil.showToast(activity,activity.getString(R.string.facebookNeedToLogin), 0);
				}
				// Reached when the session is invalid, so true here means only the login toast was
				// shown.
				return true;
			}
			}catch (Throwable t) {
				LogUploader.addLog(TAG, t.getMessage());
				// Connectivity failure and thrown errors are the only cases that return false.
				return false;
			}
		
		}
	
	 /** 
	 * This will make request to Facebook to post link on the Wall of the friend.
	 */
	 public void shareLinkToFriend(String url, String thumbUrl, String title,String description,final long fbID) {
	  // Same input rules as shareLink, but the post goes to fbID/feed through
	  // ObjectInterfaceRequestCompletion and no progress dialog is shown.
	  try {
	   /** Removing space from the sides of url */
	   url = url == null ? "" : url.trim();
	   thumbUrl = thumbUrl == null ? "" : thumbUrl.trim();
	   title = title == null ? "" : title.trim();
	   description = description == null ? "" : description.trim();
	
	   // An empty or null url makes the method return without a request or toast.
	   if (url.length() != 0) {
	
	    if (selnevik.vms.util.Util.isInternetConnectionAvaliable(activity, false) == false) {
	     UIUtil.showToast(activity, activity.getString(R.string.check_internet_settings),Toast.LENGTH_SHORT);
	    }
	
	    /** Checking facebook session is valid or not */
	    if (mFacebook.isSessionValid()) {
	     Bundle params = new Bundle();
	     if (title.length() > 0)
	      params.putString("message", title);
	     else
	      params.putString("message", activity.getString(R.string.contentTitle));
	
	     if (description.length() > 0)
	      params.putString("description", description);
	     else
	      params.putString("description", "");
	
	     if (thumbUrl.length() > 0) {
	      params.putString("picture", thumbUrl);
	     }
	
	     params.putString("link", url);
	     // The friend's numeric id is joined into the path, for example fbID 7 gives "7/feed".
	     mAsyncFacebookRunner.request(fbID+"/feed", params, "POST", new ObjectInterfaceRequestCompletion(),null);
	    } else {
	     UIUtil.showToast(activity,activity.getString(R.string.facebookNeedToLogin), 1000);
	    }
	   }
	  } catch (Throwable t) {
	   LogUploader.addLog(TAG, t);
	  }
	}
	
}
