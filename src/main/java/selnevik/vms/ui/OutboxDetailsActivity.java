/*
 * Shows one outgoing upload request on a detail screen: recipient names, title, Facebook and
 * Twitter flags, a date and a media thumbnail. The request comes as a parcelable under
 * "vmsUploadData", from the launching intent or, after recreation, from the saved state, and it is
 * saved back under that same key. onCreate loads the request and onStart fills the views, choosing
 * a thumbnail file by share type and file type. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy closes the screen when "filter.killYourselfNow" arrives.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.Util;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class OutboxDetailsActivity extends Activity {

	private final static String TAG = OutboxDetailsActivity.class.getSimpleName();
	/**
	 * Request being displayed; stays null when neither the intent nor the saved bundle holds one,
	 * and then setDetailsPage leaves the layout as inflated apart from the hidden share button.
	 */
	private VMSUploadRequest 	mVMSUploadRequest	= null;
	/**
	 * Created and registered once by registerDataReceiver; onDestroy unregisters it only when it
	 * is non-null.
	 */
	private ResultReceiver mReceiver = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.outbox_details);
		// Registered before any data is read, so the close broadcast works even when no request
		// was passed.
		registerDataReceiver();
		((TextView) findViewById(R.id.header_textview)).setText(getString(R.string.contentTitle));

		// fetch intent data
		getDataFromIntent();

		// for on configuration
		retriveSavedActivityInstance(savedInstanceState);
		
		// Intent data wins over saved state, because retriveSavedActivityInstance reads the bundle
		// only while the field is still null.
		if (mVMSUploadRequest!=null )
			if (mVMSUploadRequest.getTitle() != null) {
				this.setTitle(getString(R.string.contentTitle) +" - "+ mVMSUploadRequest.getTitle());
			}
	}
	
	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs in onStart rather than onCreate, so the views and thumbnail are rebuilt each time
		// the screen becomes visible again.
		setDetailsPage();
		Provider.addPageViewToGA(OutboxDetailsActivity.this,
				"OutboxMessageDetail");	
	}
	
	private void setDetailsPage() {
		// shows the details of the current upload request

			TextView name = (TextView) findViewById(R.id.FromNickName);
			TextView vmstext = (TextView) findViewById(R.id.DetailVMSText1);
			TextView details = (TextView) findViewById(R.id.Date);
			TextView numbertext = (TextView) findViewById(R.id.FromToNumberText);
			TextView numbe = (TextView) findViewById(R.id.FromToNumber);
			TextView fbstatus = (TextView) findViewById(R.id.fb_status);
			TextView twitterstatus = (TextView) findViewById(R.id.twitter_status);
			TextView title_text = (TextView) findViewById(R.id.title);
			
			String strNumber = "";
			Button share = (Button) findViewById(R.id.share);
			// The share button is hidden whether or not a request is present.
			share.setVisibility(View.GONE);
			numbertext.setText(strNumber);
			if (mVMSUploadRequest != null) {

				numbe.setVisibility(View.GONE);
				
				// add this to set images/videoes/recordings
				CustomImageView thumb = (CustomImageView) findViewById(R.id.thumbnail);
				// Passing a null path lets setMediaThumbImage pick the thumbnail; the media size
				// it returns is not used here.
				setMediaThumbImage(mVMSUploadRequest, null, thumb);

				// set media thumb image complete
				// set TITLE TEXT
				String titleText = null ;
				titleText = mVMSUploadRequest.getTitle();
				// A title made only of whitespace counts as empty and hides both the title label
				// and its value.
				if ( titleText == null || titleText.trim().equalsIgnoreCase(""))
				{
					TextView title = (TextView) findViewById(R.id.title_text);
					title.setVisibility(View.GONE);
					title_text.setVisibility(View.GONE);
				}
				else 
				{
					title_text.setText(titleText);
				}
				
				// get all recipient names
				String names = null;
				
				names = Util.getNamesListFromRecipientsList(mVMSUploadRequest.getSelectedContactsArrayForSendingVMS());
				// A null result means no recipient names, so the name view is removed.
				if (names == null) {
					name.setVisibility(View.GONE);
				} else {
					name.setText(names);
				}
				
				// check here for fb success and twitter success
				boolean fb_status = mVMSUploadRequest.isPostOnFB();
				// A set flag keeps the status view with empty text; a clear flag makes it
				// INVISIBLE, which still reserves its space.
				if (fb_status) {
					fbstatus.setText("");
				} else {
					fbstatus.setVisibility(View.INVISIBLE);
				}
				boolean twitter_status = mVMSUploadRequest.isPostOnTwitter();
				if (twitter_status) {
					twitterstatus.setText("");
				} else {
					twitterstatus.setVisibility(View.INVISIBLE);
				}
				// With both flags clear, both views become GONE so the empty row collapses.
				if (!twitter_status && !fb_status) {
					fbstatus.setVisibility(View.GONE);
					twitterstatus.setVisibility(View.GONE);
				}
				// The label is hidden only when there are no names and nothing was posted to
				// either network.
				if (names == null && !fb_status && !twitter_status) {
					vmstext.setVisibility(View.GONE);
				}
				
				// set date here
				String currentDateTimeString = java.text.DateFormat
						.getDateInstance().format(
								new Date(Long.parseLong(mVMSUploadRequest
										.getReqId().getParentId().getId())));
				// The date comes from parsing the parent id of the request id as epoch
				// milliseconds; a non-numeric id makes Long.parseLong throw, and that is not
				// caught here.
				details.setText(currentDateTimeString);
			}
	}
	/**
	 * Chooses a thumbnail path by case, decodes it at reduced size into the image view, and falls
	 * back to default_icon; the returned media size is measured only in the final else branch and
	 * is 0 otherwise.
	 */
	private long setMediaThumbImage(VMSUploadRequest vur, String thumbPath,
			CustomImageView image) {
		long mediaFileSize = 0;
		
		// Created id "0" with zero chunks selects the profile picture; on success it returns 0 at
		// once, otherwise control falls to the end with thumbPath still as passed.
		if (vur != null && vur.getCreatedVMSId() != null
				&& vur.getCreatedVMSId().equalsIgnoreCase("0")
				&& vur.getTotal_chunks() == 0) {
			// we have to show profile image here
			Util ut = new Util();
			// setting profile pic default
			Bitmap bm = ut.getBitmapFromPath(this, VMSConstants.profile_pic_name
					+ VMSConstants.picExtension, 1,
					new File(VMSConstants.vms_dir_path
							+ "/" + VMSConstants.profileImagePath));
			if (bm != null) {
				try {
					image.setImageBitmap(bm);
					return mediaFileSize;
				} catch (Throwable e) {
					
				}
			}
		} else if (vur.getTypeOfShare() == 2) {
			// Share type 2 names the thumbnail after the product id looked up for the created id,
			// plus "$#$id.img.thumb", inside the thumb directory.
			File f = Util.getThumbDir(OutboxDetailsActivity.this);
			String productId = Util.getProductIDFromDB(
					OutboxDetailsActivity.this,
					vur.getCreatedVMSId());	
			File ff = new File(f, productId
					+ "$#$id.img.thumb");
			if (ff != null && ff.exists()) {
				thumbPath = ff.getAbsolutePath();
			}
		} else if (vur.getTypeOfShare() == 3
				|| vur.getTypeOfShare() == 4
				|| vur.getTypeOfShare() == 5) {
			File f = Util.getThumbDir(OutboxDetailsActivity.this);
			String idToFetch = vur.getCreatedVMSId();
			// For type 5 only the text before the first underscore is used, e.g. "abc_2" gives
			// "abc".
			if (vur.getTypeOfShare() == 5) {
				String[] splitted = idToFetch.split("_");
				idToFetch = splitted[0];
			}
			File ff = new File(f, idToFetch
					+ "$#$id.img.thumb");
			if (ff != null && ff.exists()) {
				thumbPath = ff.getAbsolutePath();
			}
		} else {
			if (vur.getFilepath() == null) {
				// check for file with getvmsid / sent id and then get vmsid
				ReferenceId refId = genrateGetMessageRefIdForVMSid(true, vur);
				File ff = new File(Util.getThumbDir(this),
						refId.getUniqueID());
				if (!ff.exists()) {
					refId = genrateGetMessageRefIdForVMSid(false, vur);
					File ff1 = new File(Util.getThumbDir(this),
							refId.getUniqueID());
					if (ff1.exists()) 
						thumbPath = ff1.getAbsolutePath();
					
				} else {
					thumbPath = ff.getAbsolutePath();
				}
			}

			// use the optimised file unless the file type is 1
			if (1 != vur.getFileType()) {
				// File types other than 1 take size and path from the optimised file, type 1 from
				// the original; getMediaThumbPath keeps any thumbnail already found above.
				mediaFileSize = getMediaFileSize(vur, false);
				thumbPath = getMediaThumbPath(vur, thumbPath, false);

			} else
			{
				mediaFileSize = getMediaFileSize(vur, true);
				thumbPath = getMediaThumbPath(vur, thumbPath, true);
			}
			// If the optimised lookup found nothing, it retries with the original path; for type 1
			// this repeats the same call.
			if (thumbPath == null) {
				// try path and get file size
				mediaFileSize = getMediaFileSize(vur, true);
				thumbPath = getMediaThumbPath(vur, thumbPath, true);
			}
		}

		Bitmap bitmap = null;
		if (thumbPath != null) {
			// try to create the picture
			try {
				File f = new File(thumbPath);
				if (f.exists()) {
					// start doing some memory optimisation so that it does not run out of memory
					DisplayMetrics outMetrics = new DisplayMetrics();
					Util.getScreenDimensions(OutboxDetailsActivity.this)
							.getMetrics(outMetrics);
					BitmapFactory.Options opt = new BitmapFactory.Options();

					opt.inDither = true;
					opt.inInputShareable = true;
					opt.inPurgeable = true;
					// A sample size of 2 halves width and height, e.g. 1280x720 decodes to
					// 640x360, a quarter of the pixels.
					opt.inSampleSize = 2;
					bitmap = BitmapFactory.decodeFile(thumbPath, opt);
				}
			} catch (Throwable e) {
				// Any decode error, including running out of memory, is logged and treated as no
				// bitmap.
				LogUploader.addLog(TAG, e);
				bitmap = null;
			}
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}

		} else {
			image.setImageBitmap(null);
			
		}
		// The default icon covers no path, a missing file and a failed decode alike.
		if (thumbPath == null || bitmap == null) {
			image.setImageResource(R.drawable.default_icon);
		}

		return mediaFileSize;
	}
	/**
	 * Returns a non-null thumbPath unchanged; for file types other than 1 it appends the
	 * optimised-file extension and keeps the path only if that file exists, for type 1 it returns
	 * the raw file path unchecked, and any exception yields null.
	 */
	private String getMediaThumbPath(VMSUploadRequest vur, String thumbPath,
			boolean useOrignalPath) {
		try {
			if (thumbPath == null) {
				if (1 != vur.getFileType()) {
					thumbPath = vur.getFilepath();
					if (!useOrignalPath) {
						thumbPath = Util.getOptimisedFile(vur.getFilepath())
								.getAbsolutePath();
					}
					if (thumbPath != null) {
						thumbPath += VMSConstants.vmsOptimizedFileExtension;
						File ff = new File(thumbPath);
						if (!ff.exists()) {
							thumbPath = null;
						}
					}

				} else {
					thumbPath = vur.getFilepath();
				}
			}
		} catch (Throwable e) {
			thumbPath = null;
			
		}
		return thumbPath;
	}
	/**
	 * Returns the length in bytes of the original or optimised file, or 0 when it is missing or
	 * any call throws; unlike getMediaThumbPath it appends no extension.
	 */
	private long getMediaFileSize(VMSUploadRequest vur, boolean useOrignalPath) {
		String thumbPath;
		long mediaFileSize = 0;
		try {
			thumbPath = vur.getFilepath();
			if (!useOrignalPath) {
				thumbPath = Util.getOptimisedFile(vur.getFilepath())
						.getAbsolutePath();
			}
			if (thumbPath != null) {
				File ff = new File(thumbPath);
				if (ff.exists()) {
					mediaFileSize = ff.length();
				}
			}

		} catch (Throwable e) {
			
			mediaFileSize = 0;
		}
		return mediaFileSize;
	}
	private ReferenceId genrateGetMessageRefIdForVMSid(boolean isInbox,
			VMSUploadRequest vur) {
		// Chain from innermost: auth id, then inbox or sent, then "id.getMessagesEx", then the
		// created id, then "id.img.thumb"; its unique id is the thumbnail file name, and a null
		// created id becomes the text "null".
		ReferenceId refId = new ReferenceId(
				"id.img.thumb",
				new ReferenceId(
						"" + vur.getCreatedVMSId(),
						new ReferenceId(
								"id.getMessagesEx",
								new ReferenceId(
										(isInbox ? "id.inbox" : "id.sent"),
										new ReferenceId(
												Util.getAuthIdFromReferenceId(vur
														.getReqId()), null)))));
		return refId;

	}
	private void sendRequestToProviderForPendingUploads() {
		ReferenceId reqId = new ReferenceId();
		reqId.setId("id.startCrashedUploads");
		reqId.setParentId(new ReferenceId(Util
				.getAuthIdFromReferenceId(mVMSUploadRequest.getReqId()), null));
		Util.sendDataRequestToCP(this, reqId, "filter.upload.data",
				VMSCRequestMode.NEW_SINGLE, 2);
	}
	
	private void getDataFromIntent() {

		Intent intent = getIntent();

		if (intent != null) {
			// do some operation here to fetch data from intent
			Parcelable mData = intent.getParcelableExtra("vmsUploadData");
			if (mData != null) {
				mVMSUploadRequest = (VMSUploadRequest) mData;

			}

		}

	}
	protected void onSaveInstanceState(Bundle outState) {
		// Same key as the intent extra, so recreation restores the request through
		// retriveSavedActivityInstance.
		outState.putParcelable("vmsUploadData", mVMSUploadRequest);
		super.onSaveInstanceState(outState);
	}
	private void retriveSavedActivityInstance(Bundle savedInstanceState) {

		if (mVMSUploadRequest == null && savedInstanceState != null) {
			// retrive data from savedInstanceState
			Parcelable mData = savedInstanceState.getParcelable("vmsUploadData");
			if (mData != null) {
				mVMSUploadRequest = (VMSUploadRequest) mData;

			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Called right after finish so the screen closes without an exit animation.
			overridePendingTransition(0, 0);
		}

		return super.onKeyDown(keyCode, event);
	}
	
	class ResultReceiver 
		extends BroadcastReceiver {
		@Override
			public void onReceive(Context ctx, Intent intent) {
				// The action is compared ignoring case; it is the only action the filter
				// registers.
				if(intent.getAction().equalsIgnoreCase("filter.killYourselfNow"))
				{
					finish();
				}
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null)
		{
			// Pairs with the registration made in onCreate.
			unregisterReceiver(mReceiver);
		}
	}
	private void registerDataReceiver() {

		// The null check keeps a second call from registering another receiver.
		if (mReceiver == null) {
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.killYourselfNow");

			registerReceiver(mReceiver, filter);

		}
	}
}
