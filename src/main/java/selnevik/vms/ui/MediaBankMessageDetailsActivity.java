/*
 * Shows the details of one media bank message and lets the user share it. onCreate takes the
 * message from the launching intent, or from saved state, and asks the server for fresh data on
 * that message while a progress dialog shows. It then fills the header, text fields and thumbnail.
 * One BroadcastReceiver handles all replies: thumbnail downloads, the refreshed message, location
 * fixes and a finish request. Replies are matched to this message before they change the shared
 * mMessage field, and the page is redrawn from it. Sharing builds an upload request and hands it
 * to SendVMSActivity, after an optional location step.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.LocationProvider;
import selnevik.vms.structs.AllScreensOperationalButtons;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.LocationData;
import selnevik.vms.structs.MediaBankMessage;
import selnevik.vms.structs.MediaBankMessagesList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.BMPUtil;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;

/**
 * Handles its own button clicks and, through onCancel, the cancel of the loading dialog it starts
 * in callLatestMessageDataFromNetwork.
 */
public class MediaBankMessageDetailsActivity extends Activity implements View.OnClickListener,DialogInterface.OnCancelListener{

	private static final String TAG = MediaBankMessageDetailsActivity.class.getSimpleName();
	/**
	 * Volatile because the thumbnail thread started in ResultReceiver reads it. The main thread
	 * replaces it when a refreshed copy arrives.
	 */
	private volatile MediaBankMessage mMessage = null;
	private Handler mHandler = null;
	private ResultReceiver mReceiver = null;
	/**
	 * Lets only the first network error raise a dialog. A successful thumbnail reply that does not
	 * come from the provider clears it again.
	 */
	boolean isNetworkErrorReported = false;
	CustomImageView thumbnail = null;
	/**
	 * Last fixes received by broadcast. Each is also written to the key-value table as
	 * "currentLocation".
	 */
	private LocationData networkLocation;
	private LocationData gpsLocation;
	/**
	 * Holds the GPS-settings prompt so a repeat prompt can replace it and onDestroy can dismiss
	 * it.
	 */
	private Dialog mGlobalDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNetworkErrorReported = false;
		mHandler = new Handler();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_details);
		// Registered before any request is sent, so no reply broadcast can arrive before there is
		// a receiver for it.
		registerDataReceiver();
		getDataFromIntent();
		// Intent data comes first; saved state is used only when the intent carried no message.
		// Both use the key "selected_message_data". Later lines use mMessage without a null check,
		// so one of the two must supply it.
		if(mMessage == null){
			retriveSavedActivityInstance(savedInstanceState);
		}
		TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
		tabs.setReferenceId(mMessage.getId());
		ImageView logo = (ImageView) findViewById(R.id.header_logo_image);
		logo.setOnClickListener(this);
		// The refresh is requested before the page is drawn from the current copy. When the reply
		// comes, the page is drawn again.
		callLatestMessageDataFromNetwork();
		setDetailsPage();
	}
	private void getDataFromIntent() {
		Intent intent = getIntent();
		if(intent !=null){
			mMessage = intent.getParcelableExtra("selected_message_data");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
		TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
		// Runs on every start, so the footer shows tab 1 and this message's id again after
		// returning from a child screen.
		tabs.setReferenceId(mMessage.getId());
		tabs.setTabNumber(1);
	}
	private void callLatestMessageDataFromNetwork(){
		if(mMessage != null){
			// The reply comes back as a "filter.dirgetvmsbyids" broadcast. The message id is
			// passed as a string by appending it to "".
			Util.commonFunctionToCreateVMSCRequest(this,new ReferenceId("id.dirgetvmsbyids",mMessage.getId()), "/DIRGetVMSByIds", "filter.dirgetvmsbyids", null,mMessage.getMessage_id()+"");
			// The activity is passed in, and its onCancel closes the screen, so cancelling the
			// load leaves the details page.
			UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);
		}
	}
	
	/**
	 * &amp; is replaced last so an escaped entity decodes only one level: "&amp;lt;" becomes
	 * "&lt;", not "<".
	 */
	public String decodeEntities(String s) {
	    return s.replace("&lt;", "<")
	    		.replace("&gt;", ">")
	    		.replace("&quot;", "\"")
	    		.replace("&apos;", "'")
	            .replace("&amp;","&");
	}
	
	private static final int UPDATE_UI_ID_TAG = 4005;
	/**
	 * Built when the activity object is created, so it is tied to the main looper. Runnables
	 * posted to it run on that thread. The callback only claims UPDATE_UI_ID_TAG messages, and
	 * posted runnables skip it.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
        	boolean isProcessed = false;
            switch (msg.what) {
                case UPDATE_UI_ID_TAG:// IGNORE, NO NEED TO DO ANYTHING, JUST HERE FOR THE LOOPER
                	isProcessed = true;
                    break;
            }
            return isProcessed;
        }    
    });
	private void setDetailsPage() {
		AllScreensOperationalButtons allscreensOptions = (AllScreensOperationalButtons)findViewById(R.id.message_details_header);
		((Button)allscreensOptions.findViewById(R.id.message_details_back)).setOnClickListener(this);
		((Button)allscreensOptions.findViewById(R.id.message_details_reply_option)).setOnClickListener(this);
		((Button)allscreensOptions.findViewById(R.id.message_details_share_option)).setOnClickListener(this);
		((Button)allscreensOptions.findViewById(R.id.message_details_map_view_option)).setOnClickListener(this);
		
		((Button)allscreensOptions.findViewById(R.id.message_details_back)).setVisibility(View.GONE);
		((Button)allscreensOptions.findViewById(R.id.message_details_reply_option)).setVisibility(View.GONE);
		((Button)allscreensOptions.findViewById(R.id.message_details_map_view_option)).setVisibility(View.GONE);
		
		if(mMessage!=null && (mMessage.getSender()!=null || mMessage.getSender() != null)){
			((TextView)allscreensOptions.findViewById(R.id.header_textview)).setText(mMessage.getSender());
		}
		// DRM-protected messages (flag 1) cannot be shared, so the share button is hidden.
		if(mMessage!=null && mMessage.getDrmProtected() == 1){
			((Button)allscreensOptions.findViewById(R.id.message_details_share_option)).setVisibility(View.GONE);
		}
		if(mMessage!=null && mMessage.getLatitude()!=null && mMessage.getLatitude().length()>0 && mMessage.getLongitude()!=null && mMessage.getLongitude().length()>0){
			((Button)allscreensOptions.findViewById(R.id.message_details_map_view_option)).setOnClickListener(this);
			((Button)allscreensOptions.findViewById(R.id.message_details_map_view_option)).setVisibility(View.VISIBLE);
		}
		LinearLayout commentlayout = (LinearLayout)findViewById(R.id.commentLayout);
		// The comment area is always hidden on this screen.
		commentlayout.setVisibility(View.GONE);
		TextView date = (TextView) findViewById(R.id.Date);
		TextView title = (TextView) findViewById(R.id.title);
		TextView length = (TextView) findViewById(R.id.length);
		thumbnail = (CustomImageView) findViewById(R.id.thumbnail);
		
		// The "more" button shows only when the landing text has something left after trimming. A
		// non-empty more label replaces the button's default text.
		if(mMessage.getLandingText()!=null && mMessage.getLandingText().trim().length()>0){
			Button moreBtn = (Button)findViewById(R.id.moreBtn);
			moreBtn.setVisibility(View.VISIBLE);
			if(mMessage.getMoreLabel() != null && mMessage.getMoreLabel().length()>0){
				moreBtn.setText(mMessage.getMoreLabel().trim());
			}
			
			String data = mMessage.getLandingText().trim();
			// Entities are decoded before wrapping. Markup stored escaped, such as "&lt;b&gt;",
			// reaches the web view as real tags.
			data = decodeEntities(data);
		    // The text is wrapped into a full HTML page. WebViewActivity receives it as inline
		    // page data, not as a URL.
		    data = "<html><head><title>VMS</title></head><body>"+data+"</body></html>";
			final String url = data;
			moreBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
    				Intent i = new Intent(MediaBankMessageDetailsActivity.this,WebViewActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    				    i.putExtra("web_page_data",url);
    				    i.putExtra("reference_id", mMessage.getId());
    				    i.putExtra("useOverviewMode", false);
					startActivityForResult(i, 2000);
				}
			});
		}
		
		if (mMessage != null) {
			// If formatting returns null, the date view keeps whatever text the layout gave it.
			String dateTime = Util.getLocaledDateTimeFromStringWithoutSecondsSpecifiedFormat(mMessage.getCreatedDate());
			if(dateTime!=null){
				date.setText(dateTime);
			}
			if(mMessage.getDesc() != null){
				title.setText(mMessage.getDesc());
			}else{
				title.setVisibility(View.GONE);
			}
			// A picture has no duration. INVISIBLE keeps the view's space in the layout, where
			// GONE would collapse it.
			if(mMessage.getPicture() != null){
				length.setVisibility(View.INVISIBLE);
			}else{
			length.setText(mMessage.getVideoLength());
			}
			// The thumbnail is loaded in a later pass of the main loop, not inside this call. This
			// method also runs again when a refreshed message arrives.
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setThumbnailData();
				}
			}, 10);
		}
	}
	private void forwardVMS(){
   	 // Builds a send request that starts at step CREATE_VMS_FROM_STREAM_DONE with zero chunks. It
   	 // points at the existing message, not at new media.
   	 final VMSUploadRequest vmsUploadRequest = new VMSUploadRequest();
   	 ReferenceId refId = new ReferenceId();
   	 refId.setId("id.outbox");
   	 // Request id chain is "id.outbox", then the current time in milliseconds, then the auth id
   	 // taken from the message's reference id. The timestamp makes each share's id unique.
   	 refId.setParentId(new ReferenceId(String.valueOf(System.currentTimeMillis()), new ReferenceId(Util.getAuthIdFromReferenceId(mMessage.getId()), null)));
   	 vmsUploadRequest.setReqId(refId);
   	 vmsUploadRequest.setChunkIndex(0);
   	 if(mMessage.getDesc() != null){
   		 vmsUploadRequest.setTitle(mMessage.getDesc());
   	 }
   	 // Created id is "vmsID_messageId". For example, vmsID 42 and message id 7 give "42_7".
   	 vmsUploadRequest.setCreatedVMSId(new StringBuilder(mMessage.getVmsID()+"").append("_").append(mMessage.getMessage_id()).toString());
   	 vmsUploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN);
   	 vmsUploadRequest.setTotalChunks(0);
   	 vmsUploadRequest.setUploadMode(UploadMode.SEND);
   	 vmsUploadRequest.setUploadStep(UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE);
   	 vmsUploadRequest.setTypeOfShare(5);
   	 
   	 // File type 0 is chosen when there is no picture and the mp4 URL is non-empty, or when the
   	 // 3gp or flv URL is non-empty. Every other case gets 1.
   	 if (mMessage.getPicture() == null && mMessage.getVidmp4Url()!=null && mMessage.getVidmp4Url().length()>0 || mMessage.getVid3gpUrl()!=null &&  mMessage.getVid3gpUrl().length()>0 || mMessage.getVidflvUrl()!=null && mMessage.getVidflvUrl().length()>0) {
   		vmsUploadRequest.setFileType(0);
		}else{
			vmsUploadRequest.setFileType(1);
		}
   	 
   	 Intent intent = new Intent(MediaBankMessageDetailsActivity.this, SendVMSActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	intent.putExtra("vmsUploadData",vmsUploadRequest);
    	intent.putExtra("isProductShare", 5);
		// Request code 2005 marks this share. Share type 5 goes both in the request and in the
		// "isProductShare" extra.
		startActivityForResult(intent, 2005);
   }
	private void setThumbnailData(){
		try {
			// A VMS id of 0 gets the default icon, and no download is tried.
			if (mMessage.getVmsID() == 0) {
                thumbnail.setImageResource(R.drawable.default_icon);
            } else if (mMessage.getThumbUrl() != null && mMessage.getThumbUrl().length() != 0) {
                boolean sendDownloadRequest = false;
                // A cached file is tried first. The download is requested only when there is no
                // local path or when decoding the file gives null.
                if (mMessage.getThumbLocalFilePath() != null) {
                	LogUploader.addLog(TAG, "taking image from local ->" + mMessage.getThumbLocalFilePath());
                    Bitmap bm = new Util().getBitmapFromPath(this, mMessage.getThumbLocalFilePath(), 1, Util.getThumbDir(this));

					if(bm != null){
                        try {

                        	LogUploader.addLog(TAG, "setting image from local ->" + mMessage.getThumbLocalFilePath());
                    		// Video messages get a play-button overlay drawn over the thumbnail.
                    		// Pictures are shown as they are.
                    		if (mMessage.getPicture() == null && mMessage.getVidmp4Url()!=null && mMessage.getVidmp4Url().length()>0 || mMessage.getVid3gpUrl()!=null &&  mMessage.getVid3gpUrl().length()>0 || mMessage.getVidflvUrl()!=null && mMessage.getVidflvUrl().length()>0) {
                    			Bitmap overlayBitmap = BitmapFactory.decodeResource( getResources( ), R.drawable.play_button );
                    			Bitmap res = BMPUtil.overlay(bm, overlayBitmap);
                    			thumbnail.setImageBitmap(res);
                    		}else{
                    			thumbnail.setImageBitmap(bm);
                    		}
                        } catch (Throwable e) {
							 LogUploader.addLog(TAG, e);
						}
                    } else {
                        sendDownloadRequest = true;
                    }
                } else {
                    sendDownloadRequest = true;
                }
                if (sendDownloadRequest) {
                	LogUploader.addLog(TAG, "downloading image ->" + mMessage.getId().getUniqueID());
                	// A loading image stays until the "filter.message.list.img.thumbs" reply is
                	// handled in ResultReceiver.
                	thumbnail.setImageResource(R.drawable.loading120);
                    Util.sendVMSImgThumbDownloadRequest(this, mMessage.getId(), mMessage.getThumbUrl(), "filter.message.list.img.thumbs");
                }
            } else {
                thumbnail.setImageResource(R.drawable.default_icon);
            }
            // The listener is replaced each time the page is redrawn, so only the latest mMessage
            // decides what a tap opens.
            thumbnail.setOnClickListener(null);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                	// Any non-empty video URL wins over a picture. A message with neither does
                	// nothing when tapped.
                	if ((mMessage.getVidmp4Url()!=null && mMessage.getVidmp4Url().length()>0 || mMessage.getVid3gpUrl()!=null &&  mMessage.getVid3gpUrl().length()>0 || mMessage.getVidflvUrl()!=null && mMessage.getVidflvUrl().length()>0)) {
							playMessageVideo();
						}else if(mMessage.getPicture() != null){
		                    Intent i = new Intent(MediaBankMessageDetailsActivity.this,WebViewActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		                    i.putExtra("url", mMessage.getPicture());
		                    i.putExtra("reference_id", mMessage.getId());
		                    i.putExtra("useOverviewMode", true);
		                    i.putExtra("hideBackwardForwardBtns", true);
		                	i.putExtra("hideTabBar", true);
		                	i.putExtra("hideTopBar", true);
							startActivityForResult(i, 2000);
						}
                }
            });
		} catch (Exception e) {
			
		}
	}

	private void playMessageVideo() {
		// Without a connection only an error dialog shows. The player is never opened offline.
		if(!Util.isInternetConnectionAvaliable(this, false)){
			UIUtil.handleErrorDialogs(this, NetworkStatus.NO_INTERNET_CONNECTION, false);
		}else{
		Intent intent = new Intent(this, VideoPlayActivity.class);
		// The URL is chosen in order mp4, 3gp, flv. A null URL is skipped, but an empty string is
		// still chosen.
		intent.putExtra("video_url", mMessage
				.getVidmp4Url() != null ? mMessage.getVidmp4Url() : (mMessage
				.getVid3gpUrl() != null ? mMessage.getVid3gpUrl()
				: mMessage.getVidflvUrl() != null ? 
	                       		mMessage.getVidflvUrl() : null));
		// When all three URLs are null, the method returns without starting the player.
		if (mMessage.getVidmp4Url() == null && mMessage.getVid3gpUrl() == null && mMessage.getVidflvUrl()==null ) {
			return;
		}
		intent.putExtra("reference_id", mMessage.getId());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("isAlreadyRead", true);
		startActivityForResult(intent,10005);
		}
	}
	
	private void retriveSavedActivityInstance(Bundle savedInstanceState) {
		if(savedInstanceState!=null){
			Parcelable parcelable = savedInstanceState.getParcelable("selected_message_data");
			if(parcelable != null){
				mMessage = (MediaBankMessage)parcelable;
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same key the intent uses, so retriveSavedActivityInstance can restore it
		// after the activity is recreated.
		outState.putParcelable("selected_message_data", (Parcelable)mMessage);
		super.onSaveInstanceState(outState);
	}
	
	private void registerDataReceiver() {
		// The null check stops a second registration. onDestroy unregisters the same instance.
		if(mReceiver == null){
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.message.list.img.thumbs");
			filter.addAction("gpsLocationReceiver");		
			filter.addAction("networkLocationReceiver");		
			filter.addAction("filter.killYourselfNow");
			filter.addAction("filter.dirgetvmsbyids");
			// Only senders holding the app's permission can deliver these broadcasts.
			registerReceiver(mReceiver, filter, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is removed and dialogs are closed, so no late broadcast or dialog refers to
		// a destroyed activity.
		super.onDestroy();
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		if(mGlobalDialog!=null){
			if(mGlobalDialog.isShowing()){
				mGlobalDialog.dismiss();
			}
			mGlobalDialog = null;
		}
		UIUtil.cancelAllVisibleDialogs(this);
	}	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_logo_image:
			Util.goToHomeScreen(this);
			break;
		case R.id.message_details_back:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.message_details_share_option:
			// When location use is allowed and GPS is on, a location request is broadcast and then
			// the share screen opens. The fix arrives later by broadcast, so the share does not
			// wait for it. If GPS is off, the settings prompt shows. Without permission, sharing
			// goes ahead at once.
			boolean isAvailable = Util.isGPSLocationUseAllowed(this);
			if (isAvailable) {
				try {
					if(LocationProvider.isGPSEnabled(this)){
						getLocation();
	    				forwardVMS();
					}else{
						checkGPSAvailabilityAndOpenSettings(false);
					}
				} catch (Throwable throwable) {
				}
			} else {
				forwardVMS();
			}			
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes with no animation. The key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void getLocation() {
		if(Util.isGPSLocationUseAllowed(this)){
			// The broadcast carries the app permission, so only receivers holding it get the
			// request.
			Intent i = new Intent("registerLocationListener");
			sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
		}
	}
	
	// this method active only when to enable the location provider
	private void checkGPSAvailabilityAndOpenSettings(final boolean isReply) {
		// Any earlier prompt is dismissed before the new one is shown, so at most one is up at a
		// time.
		mGlobalDialog = UIUtil.dismissDialog(mGlobalDialog);
		mGlobalDialog = UIUtil.showInformationDialogBox(this,true);
		TextView title = (TextView) mGlobalDialog.findViewById(R.id.alert_title);
		title.setText(getString(R.string.checkGpsSettings));
		((Button)mGlobalDialog.findViewById(R.id.cancel_delete)).setText(getString(R.string.skip));
		((Button)mGlobalDialog.findViewById(R.id.ok_delete)).setText(getString(R.string.buttonOK));
		((Button)mGlobalDialog.findViewById(R.id.ok_delete)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mGlobalDialog.dismiss();
				// OK opens the system location settings without sharing. Skip asks for location
				// and shares at once.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		((Button)mGlobalDialog.findViewById(R.id.cancel_delete)).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v){
				mGlobalDialog.dismiss();
				getLocation();
				forwardVMS();
			}
		});
		mGlobalDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					mGlobalDialog.dismiss();
					break;
				default:
					break;
				}
				// Returns false even for back, so the dialog's normal key handling still runs
				// after the dismiss.
				return false;
			}
		});
		mGlobalDialog.show();
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Called when the loading dialog is cancelled. The screen closes because there is no data
		// to show yet.
		finish();
		overridePendingTransition(0, 0);		
	}
	
		/**
		 * Runs on the main thread. Replies with "resultMetaData" are handled as request results.
		 * Broadcasts without it are treated as location fixes.
		 */
		class ResultReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase("filter.killYourselfNow")){
				finish();
			}else{
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					final VMSCParsedResponse parsedResponse = (VMSCParsedResponse) bundle.getParcelable("resultMetaData");
					if(parsedResponse != null){
						if(NetworkStatus.NO_ERROR != parsedResponse.getErrorCode()){
							// A 404 on the thumbnail download switches to the default icon and
							// raises no error dialog.
							if(intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs") && (NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == parsedResponse.getErrorCode())){
								if(NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == parsedResponse.getErrorCode()){
									messageHandler.post(new Runnable() {
									@Override
									public void run() {	
										thumbnail.setImageResource(R.drawable.default_icon);
									}
								});
								}							
							}else if(!isNetworkErrorReported){
								isNetworkErrorReported = true;
								UIUtil.handleErrorDialogs(MediaBankMessageDetailsActivity.this, parsedResponse.getErrorCode(), true);
							}
						}else{
							if(intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs")){
								if((NetworkStatus.NO_ERROR == parsedResponse.getErrorCode()) && (VMSCResponseStatus.SUCCESS == parsedResponse.getResponseCode()
										&& parsedResponse.getData() != null)) {
									if (parsedResponse.getData() instanceof ImagePathData) {
										try {
											if(!Util.isVPRFromProvider(parsedResponse)){
												isNetworkErrorReported = false;
											}
											if(intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs")){
												// Matching and decoding the image run on a new
												// thread. Only the view updates are posted back to
												// the main thread through mHandler.
												new Thread(new Runnable() {
												@Override
												public void run() {
													ReferenceId reqId = new ReferenceId();
													reqId.setId("id.img.thumb");
													reqId.setParentId(mMessage.getId());
													// A reply is used only if its request id matches
													// "id.img.thumb" under this message's id. Downloads
													// for other messages share the same action.
													if(reqId.getUniqueID().equalsIgnoreCase(parsedResponse.getReqId().getUniqueID())){
														ImagePathData imagePathData = (ImagePathData) parsedResponse.getData();
														final Bitmap bm = new Util().getBitmapFromPath(MediaBankMessageDetailsActivity.this, imagePathData.getImagePath(), 1, Util.getThumbDir(MediaBankMessageDetailsActivity.this));
														Bitmap overlayBitmap = null;
														// A play-button overlay is decoded only for messages
														// without a picture. For pictures the overlay stays
														// null.
														if(mMessage.getPicture() == null){
															try {
																overlayBitmap = BitmapFactory.decodeResource( getResources( ), R.drawable.play_button );
															} catch (Throwable e) {
																LogUploader.addLog(TAG, e);
															}
														}
														final Bitmap res = BMPUtil.overlay(bm, overlayBitmap);
														mHandler.post(new Runnable() {
															@Override
															public void run() {
																thumbnail.setImageBitmap(bm);
																
																if(bm !=null){
																	thumbnail.setImageBitmap(res);
																	if(mMessage!=null){
																		// Records the reply's unique id as the local
																		// thumbnail path, which setThumbnailData reads on a
																		// later redraw.
																		mMessage.setThumbLocalFilePath(parsedResponse.getReqId().getUniqueID());
																	}
																	}else{
																		// A failed decode is retried while the count is
																		// below 4. Starting from 0, that allows at most four
																		// more download requests.
																		if(4 > mMessage.getThumbRetryCount()){
																			Util.sendVMSImgThumbDownloadRequest(MediaBankMessageDetailsActivity.this,
																					mMessage.getId(),
																					mMessage.getThumbUrl(),
																					"filter.message.list.img.thumbs");
																			mMessage.setThumbRetryCount(mMessage.getThumbRetryCount() + 1);
																		}
																	}
																// Clears the reply's data once it has been handled.
																parsedResponse.setData(null);
															}
														});
													}
												}
											}).start();
											}
										} catch (Exception e) {
										}
									}
								} 
							}else if(intent.getAction().equalsIgnoreCase("filter.dirgetvmsbyids")){
								// Only provider replies are handled here, and only they close the
								// loading dialog.
								if(Util.isVPRFromProvider(parsedResponse)){
									if(parsedResponse != null && VMSCResponseStatus.SUCCESS == parsedResponse.getResponseCode() &&
											NetworkStatus.NO_ERROR == parsedResponse.getErrorCode() && parsedResponse.getData() != null){
										MediaBankMessagesList msgList = (MediaBankMessagesList)parsedResponse.getData();
										ArrayList<MediaBankMessage> msgArr = msgList.getMessagesList();
										if(msgArr != null && msgArr.size() > 0){
											MediaBankMessage msg = msgArr.get(0);
											// The first returned message is accepted only if its
											// auth id and VMS id match the current message.
											if(Util.getAuthIdFromReferenceId(mMessage.getId()).equalsIgnoreCase(Util.getAuthIdFromReferenceId(msg.getId()))
													&& Util.getVMSIdFromRef(mMessage.getId()).equalsIgnoreCase(Util.getVMSIdFromRef(msg.getId()))){
												// The current reference id and cached thumbnail path
												// are kept on the fresh copy, so later replies still
												// match and no new download is needed. Then the page
												// is redrawn.
												msg.setId(mMessage.getId());
												msg.setThumbLocalFilePath(mMessage.getThumbLocalFilePath());
												mMessage = msg;
												setDetailsPage();
											}
										}
									}
									UIUtil.cancelProgressDialog(MediaBankMessageDetailsActivity.this);
								}

							}
						}						
					}else{
						if(intent.getAction().equalsIgnoreCase("gpsLocationReceiver")){
							gpsLocation = bundle.getParcelable("requestMetaData");
							if(gpsLocation!=null){
								// Stores "source,lat,lon,accuracy,altitude" under
								// "currentLocation". A GPS fix also broadcasts
								// "unRegisterNetworkLocationListener".
								ContentProviderManager.setValueIntoKeyValueTable(MediaBankMessageDetailsActivity.this, 
										"currentLocation", new StringBuilder(gpsLocation.getDataSource()+"").append(",").append(gpsLocation.getLat())
										.append(",").append(gpsLocation.getLon()).append(",").append(gpsLocation.getAccuracy())
										.append(",").append(gpsLocation.getAltitude()).toString());
								Intent i = new Intent("unRegisterNetworkLocationListener");
								sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
							}
						}else if(intent.getAction().equalsIgnoreCase("networkLocationReceiver")){
							networkLocation = bundle.getParcelable("requestMetaData");
							if(networkLocation!=null){
								// A network fix is stored the same way and overwrites any earlier
								// value. It sends no unregister broadcast.
								ContentProviderManager.setValueIntoKeyValueTable(MediaBankMessageDetailsActivity.this, 
										"currentLocation", new StringBuilder(networkLocation.getDataSource()+"").append(",").append(networkLocation.getLat())
										.append(",").append(networkLocation.getLon()).append(",").append(networkLocation.getAccuracy())
										.append(",").append(networkLocation.getAltitude()).toString());
							}
								}
					}
							}
						}
					}
				}
}
