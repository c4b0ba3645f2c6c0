/*
 * Shows the home dashboard for the first account: a header, a ViewPager of icon grids whose page
 * count and layouts follow the application mode and account type, page dots and banners. onCreate
 * resolves the account list, registers one ResultReceiver and fires provider and server requests.
 * Their answers come back as broadcasts that the receiver routes by action to update count badges,
 * banners, the update popup, the share-app flow and push registration. onStart repeats the count
 * and banner requests, onStop stops the banner thread, and onDestroy cancels the retry timer,
 * unregisters the receiver and sends cleanup requests.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.HandleOutboxData;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.ApplicationUpdationInfo;
import selnevik.vms.structs.DashboardBannerData;
import selnevik.vms.structs.DashboardBannersList;
import selnevik.vms.structs.MessageCount;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

/**
 * 
 * Home screen with a paged grid of menu buttons (inbox, sent, outbox,
 * settings, ...) and the dashboard banner.
 * 
 */

public class HomeScreenActivity extends Activity implements View.OnClickListener, IBanner {
	
	/**
	 * Log prefix for every LogUploader.addLog call here, including those made from the inner
	 * adapter and receiver classes.
	 */
	private static final String TAG = HomeScreenActivity.class.getSimpleName();
	
    /**
     * Created in onCreate and attached to the pager. It keeps no data of its own and reads
     * selectedAccount and accountList from this activity each time it builds a page.
     */
    private VMSPagerAdapter mVMSPagerAdapter;
    /**
     * Comes from the "accounts_list" intent extra, then from the saved bundle, then from the
     * database. Entry 0 becomes selectedAccount; entry 1 is read only by the media bank checks and
     * the media bank click and request.
     */
    private AccountsList accountList = null;
    /**
     * Always entry 0 of accountList once onCreate has run. Almost every request, click and
     * receiver branch dereferences it, so nothing that uses it may run before the selection in
     * onCreate.
     */
    private  Account selectedAccount = null;
    /**
     * The msg.what value that homeScreenHandler treats as an unread inbox count;
     * OUTBOX_COUNT_ID_TAG below selects the outbox badge instead.
     */
    private static final int UNREAD_COUNT_ID_TAG = 2002;
    private static final int OUTBOX_COUNT_ID_TAG = 2003;
    /**
     * Built once by registerDataReceiver; the null check there makes repeat calls, such as the one
     * inside the adapter's getCount, return without registering a second time. onDestroy
     * unregisters it.
     */
    private ResultReceiver receiver = null;
    /**
     * Set on the first error broadcast so that a burst of failing requests shows one error dialog
     * only. The receiver clears it again when a network (not provider) response arrives without an
     * error, so the next failure is reported.
     */
    boolean isNetworkErrorReported = false;
   
   
	/** Banner rotation state */
    private static volatile Thread bannerThread = null;
    /**
     * Replaced only by a non-empty filter.getDashboardBanner answer, so an empty answer keeps the
     * previous list. onClick indexes it with the banner view's tag. It is volatile because it is
     * written on the main thread and read through the IBanner getters.
     */
    private volatile DashboardBannersList bannersList = null;
    /**
     * Index of the banner being shown; it is read and written only through the IBanner accessors
     * below.
     */
    private volatile int bannerCount = 0;
    
    /**
     * Holds the app-update popup built in the receiver's version-check branch; onDestroy dismisses
     * it if it is showing and drops the reference.
     */
    Dialog mShareAppDialog = null;
    
	/**
	 * Shared by the background-data alert and the no-push-token alert; each one dismisses whatever
	 * this field holds before building its own dialog, so the two never stack.
	 */
	private Dialog dialog;

    /**
     * Read from the "isIMEIRegistration" extra and saved across recreation. When true, onCreate
     * starts push registration, the receiver also listens for REGISTRATION broadcasts and onStart
     * skips GetUserInfo. showActivationCompletePopup clears it after the first successful
     * SetUserInfo.
     */
    boolean ifToRunSetUserInfo= false; 
    /**
     * Defaults to true when the extra is absent. showActivationCompletePopup consumes it, so
     * SetEmailAddress is sent at most once per activity instance and state save.
     */
    boolean ifToCallSetEmail= true; 
    
    /**
     * Stays null until a REGISTRATION broadcast delivers an id. The retry timer polls it on each
     * tick, callSetUserInfo forces it to "" below SDK 8, and its value is sent as
     * NOTIFICATIONTOKEN.
     */
    private String c2dmRegistrationToken = null;
    
 
    /**
     * Push-registration retry countdown. It is created only while null, cancelled when a token
     * arrives, when the user declines a retry, or in onDestroy, and set back to null before a
     * user-requested retry.
     */
    CountDownTimer timer = null;

    /**
     * updates the inbox / outbox count labels
     */
    Handler homeScreenHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Both cases read the "resultMetaData" parcel and cast its data to MessageCount. A
			// count of 3 shows "3"; 0 or less clears the text. Unlike the receiver branches it
			// never changes the badge's visibility.
			VMSCParsedResponse vpr = msg.getData().getParcelable("resultMetaData");
			switch (msg.what) {
			case UNREAD_COUNT_ID_TAG: {
				CustomTextView inboxCount = (CustomTextView) findViewById(R.id.inbox).findViewById(R.id.item_count);
				// The break inside the if skips the clearing setText below, so only counts above
				// zero leave a number in the badge.
				if (((MessageCount) vpr.getData()).getMessageCount() > 0) {
					inboxCount.setText(String.valueOf(((MessageCount) vpr.getData()).getMessageCount()));
					break;
				}
				inboxCount.setText("");
				break;
			}
			case OUTBOX_COUNT_ID_TAG: {
				CustomTextView outboxCount = (CustomTextView) findViewById(R.id.outbox).findViewById(R.id.item_count);
				if (((MessageCount) vpr.getData()).getMessageCount() > 0) {
					outboxCount.setText(String.valueOf(((MessageCount) vpr.getData()).getMessageCount()));
					break;
				}
				outboxCount.setText("");
				break;
			}
			default:
				break;
			}
			// Returning false means the message is reported as not handled, so Handler also runs
			// its own handleMessage, which does nothing by default.
			return false;
		}
	});
    
   
    /**
     * These five IBanner methods expose the banner list, the shown index and the updater thread to
     * any code that holds this activity as an IBanner.
     */
    @Override
	public DashboardBannersList getBannersList() {
		return this.bannersList;
	}

	@Override
	public int getDisplayedBannerIndex() {
		return this.bannerCount;
	}

	@Override
	public void setDisplayedBannerIndex(int newIndex) {

		this.bannerCount = newIndex;

	}

	/**
	 * bannerThread is static, so this returns the same thread for every instance of this activity;
	 * onStop interrupts it and clears it.
	 */
	@Override
	public Thread getBannerUpdaterThread() {
		return bannerThread;
	}

	/**
	 * Stores the thread in the static field, replacing any earlier reference without interrupting
	 * it.
	 */
	@Override
	public void setBannerUpdaterThread(Thread thread) {

		bannerThread = thread;

	}


    @Override
    public void onCreate(Bundle savedInstanceState) {  
        
    	LogUploader.addLog(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; the platform throws once the
        // content view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        setContentView(R.layout.home_screen_view_pager);
        // Must run before registerDataReceiver, whose filter depends on ifToRunSetUserInfo, and
        // before the account selection below, which uses accountList.
        getDataFromIntentAndSavedInstance(savedInstanceState);
         
        
        registerDataReceiver();
       // Whichever source supplies the list, entry 0 becomes the selected account, so at least one
       // account must exist in the intent, saved state or database.
       if( accountList != null && accountList.getAccountList() != null ) {
        	selectedAccount = accountList.getAccountList().get(0);
        }else{
        	accountList = ContentProviderManager.getAccountsListFromDB(this, null);
        	selectedAccount = accountList.getAccountList().get(0);
        }
        
        // just set the url into the constants
       try {
			// Builds the store link as MARKET_URL_INITIAL followed by the trimmed package name;
			// the update popup's "update now" button opens it. A blank package name leaves the
			// constant unchanged, and any exception is only logged.
			ComponentName comp = new ComponentName(this, HomeScreenActivity.class);
			if( comp != null && comp.getPackageName() != null  && !comp.getPackageName().trim().equalsIgnoreCase("")) {
				VMSConstants.ANDROID_MARKET_URL = VMSConstants.MARKET_URL_INITIAL + comp.getPackageName().trim();          	
			}
		} catch (Exception e) {
			LogUploader.addLog(TAG, e.getStackTrace().toString());
		}
        
        /**
         *  0 means, the update popup is not shown yet for this version
         *  1 means, the update popup was already shown for this version
         */      
        // SplashActivity writes "0" on each start of the app; the dialog in ResultReceiver sets "1",
        // so the version request goes out on each create until the dialog was shown once.
        String isAlreadyShown = ContentProviderManager.getValueFromKeyValueTable(this , "setAppUpdateValue" );
        // Any value other than "0", including null, skips the request. The request's reference id
        // nests "id.versionCheck" under the auth id, and its answer arrives as
        // filter.getVmsAppVersionCheckHomeScreen.
        if( "0".equalsIgnoreCase( isAlreadyShown ) )
        {
        	// sent request for the updating version of the app 
        	Util.commonFunctionToCreateVMSCRequest(
    				 HomeScreenActivity.this,
    				 new ReferenceId( "id.versionCheck" , 
    						 		  new ReferenceId( selectedAccount.getAuth_id() , null ) ),
    				 "/GetCurrentAppVersion",
    				 "filter.getVmsAppVersionCheckHomeScreen",
    	  			 null , null
    	  			);
        }
        
 
        
        
        // Push registration starts only when the launching intent asked for it; otherwise onStart
        // sends GetUserInfo instead.
        if( ifToRunSetUserInfo){
        	
        	checkAndCallC2DMRegistration();
        }
        
        // Header shows the "home" title plus the account nickname and the number returned by
        // Util.getValidatedNumber for the msisdn; both account fields are made visible first.
        AllScreensHeader header = (AllScreensHeader)findViewById(R.id.all_screens_header);
	    ((TextView)header.findViewById(R.id.header_textview)).setText(getString(R.string.home));
	    ((TextView)header.findViewById(R.id.home_acc_name)).setVisibility(View.VISIBLE);
	    ((TextView)header.findViewById(R.id.home_acc_msisdn)).setVisibility(View.VISIBLE);
	    ((TextView)header.findViewById(R.id.home_acc_name)).setText(selectedAccount.getNickname());
	    ((TextView)header.findViewById(R.id.home_acc_msisdn)).setText(Util.getValidatedNumber(selectedAccount.getMsisdn()));
        
	    
        // Runs once per create; the unread and outbox counts are requested again in onStart and on
        // page changes.
        refreshAllMessageCountsAndUploads();
        final ImageView pageIndicatorOne = (ImageView) findViewById(R.id.one);
        final ImageView pageIndicatorTwo = (ImageView) findViewById(R.id.two);
        final ImageView pageIndicatorThree = (ImageView) findViewById(R.id.three);
        
      
        // Mirrors the adapter's getCount: one page hides all three dots, the two three-page modes
        // keep all three, and every other mode hides the third dot, leaving two. Changing one rule
        // without the other leaves dots that do not match the pages.
        if( 1 == selectedAccount.getAccount_type() || ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL )
        {
        	pageIndicatorOne.setVisibility(View.GONE);
        	pageIndicatorTwo.setVisibility(View.GONE);
        	pageIndicatorThree.setVisibility(View.GONE);
        }
        else if( ApplicationStartPoint.getAppMode() != ApplicationMode.PORTWATCH && ApplicationStartPoint.getAppMode() != ApplicationMode.METROWATCH )
        {
        	pageIndicatorThree.setVisibility(View.GONE);
        }
       
        
        LogUploader.addLog(TAG, "onCreate()  making pageviews and adapter");
        mVMSPagerAdapter = new VMSPagerAdapter();
        ViewPager vmsViewPager = (ViewPager) findViewById(R.id.home_screen_pager_view);
        // Page 0 re-requests the unread inbox count and page 1 the outbox count, so badges refresh
        // as the user swipes. Page 2 only repaints the dots, and only in the two three-page modes.
        vmsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected( int position ) {
				
				LogUploader.addLog(TAG, "onPageSelected()  position :" + position );
				
				switch (position) {
				case 0:
			         sendRequestToProviderForInboxUnreadCount();
			         pageIndicatorOne.setImageResource(R.drawable.current_page);
					 pageIndicatorTwo.setImageResource(R.drawable.other_page);
					 pageIndicatorThree.setImageResource(R.drawable.other_page);
					break;
				case 1:
					sendRequestToProviderForGetOutboxCount();
					pageIndicatorOne.setImageResource(R.drawable.other_page);
					pageIndicatorTwo.setImageResource(R.drawable.current_page);
					pageIndicatorThree.setImageResource(R.drawable.other_page);
					break;
				case 2:
					if( ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH || ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH )
					{
						pageIndicatorOne.setImageResource(R.drawable.other_page);
						pageIndicatorTwo.setImageResource(R.drawable.other_page);
						pageIndicatorThree.setImageResource(R.drawable.current_page);
					}
					break;				
				default:
					break;
				}	
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { 
				 // nothing to do 
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// nothing to do 
			}
		});
        // The listener is set before the adapter. The initial page 0 gets its counts from the
        // requests in onStart, not from onPageSelected.
        vmsViewPager.setAdapter(mVMSPagerAdapter);
        
        // deleting the image stored for facebook or any other profile
        Util.deleteWholeDir(Util.getVMSAppExternalDir() + "/" + VMSConstants.fbPicStoragePath);
        // GetUserProfile request with "id.getUserProfile" nested under the auth id; its filter
        // action is not among those this receiver registers.
        sendRequestForUserProfile();

    }
    
    
    private void checkAndCallC2DMRegistration(){
    	
    	// A progress dialog opens here and stays up until showActivationCompletePopup, the
    	// set.user.info branch of the receiver, or a button of the no-token alert cancels it.
    	ConnectivityManager mgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true,null);
    	// With background data on, registration proceeds; with it off the user is asked to enable
    	// it first, and declining continues to SetUserInfo without a token.
    	boolean bgData =  mgr.getBackgroundDataSetting();
    	if(bgData){
    		getRegisteredOnC2DM();
    	}
    	else
    		showAlertToEnableBackgroundDataForPushNotifications();
    	
    }
    
    private void showAlertToEnableBackgroundDataForPushNotifications(){
    	
    	
    	// UIUtil.dismissDialog's return value is stored back, so the field never refers to a
    	// dialog from an earlier alert.
    	dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(this, false);
		TextView title = ((TextView) dialog.findViewById(R.id.alert_title));
		title.setText(getString(R.string.backgroundDataAlertTitle));
		((TextView) dialog.findViewById(R.id.new_version)).setText(getString(R.string.backgroundDataAlertMessage));
		((Button) dialog.findViewById(R.id.cancel_delete)).setText(getString(R.string.no));
		((Button) dialog.findViewById(R.id.cancel_delete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callSetUserInfo();
			}
		});
		
		((Button) dialog.findViewById(R.id.ok_delete)).setText(getString(R.string.yes));
		((Button) dialog.findViewById(R.id.ok_delete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Opens the sync settings screen. onActivityResult handles request code 10015 on
				// OK or cancel by re-running checkAndCallC2DMRegistration, so the background-data
				// setting is read again after the user returns.
				startActivityForResult( new Intent( Settings.ACTION_SYNC_SETTINGS ) , 10015 );

			}
		});
		
		dialog.show();
		
    }
    
    private void getRegisteredOnC2DM(){

		// SDK 8 and above send the REGISTER intent to the com.google.android.gsf package; the
		// answer arrives as a REGISTRATION broadcast handled in ResultReceiver. Below SDK 8
		// SetUserInfo runs at once with an empty token.
		if (Build.VERSION.SDK_INT >= 8) {

			Intent regIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			regIntent.setPackage("com.google.android.gsf");
			// The registration protocol reads the "app" extra, a PendingIntent on an empty Intent,
			// to identify the calling package; "sender" names the account that will send pushes.
			regIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
			regIntent.putExtra("sender", "push.sender@mail.example");
			startService(regIntent);
		}
		
		else
			callSetUserInfo();
    }
    
    
    /**
     * sends the device and user info to the server
     */
    private void callSetUserInfo() {
    	
    	LogUploader.addLog(TAG, "callSetUserInfo()");
		
		// Builds a semicolon-separated key=value string, URL-form encodes each piece and posts it
		// to /SetUserInfo; the answer comes back as filter.set.user.info and drives
		// showActivationCompletePopup.
		String deviceInfo = "";
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryIso = "";
		
		if (tm != null)
			countryIso = tm.getNetworkCountryIso();
		
		// The version name is looked up with RegistrationActivity.class; a null result is replaced
		// by the fixed "1.6".
		String versionName = Util.getVersionName(getApplicationContext(), RegistrationActivity.class);
		 if(versionName == null)
			 versionName = "1.6";
		
		// Below SDK 8 no registration was attempted, so the token field is forced to "" rather
		// than left null.
		if (Build.VERSION.SDK_INT < 8)
			c2dmRegistrationToken = "";
		
		// Example on SDK 8 with Android 2.2, version "1.6", no token and country "us":
		// "DEVICE=Android;DEVICENAME=;OS=Android
		// OS;OSVERSION=8(2.2);VMSVERSION=1.6;NOTIFICATIONTOKEN=;USERNAME=;COUNTRYCODE=us;COUNTRYNAME=;LANGUAGE=;".
		// Keys with no value are still sent.
		deviceInfo = deviceInfo +
        "DEVICE=Android" +
         	";DEVICENAME=" +
         	";OS=Android OS" +
         	";OSVERSION=" + Build.VERSION.SDK_INT +"(" + Build.VERSION.RELEASE + ")" +
         	";VMSVERSION=" + versionName +
         	";NOTIFICATIONTOKEN=" + (c2dmRegistrationToken == null ? "" : c2dmRegistrationToken) +
         	";USERNAME=" +
         	";COUNTRYCODE=" + countryIso +
         	";COUNTRYNAME=" +
         	";LANGUAGE="+";";
		
		String deviceId = "";
		String tmp;
		// ANDROID_ID comes from Settings.Secure on SDK 8 and above and from the "android_id"
		// system setting below it; a null result leaves deviceId as "".
		if (Build.VERSION.SDK_INT >= 8)
			tmp = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		else
			 tmp = Settings.System.getString(getContentResolver(), "android_id");        

		if(tmp != null)
			deviceId = tmp;
		
		
		String model = "Android " + android.os.Build.MODEL;
		// Model, device id and the whole info string each pass through Util.checkAndEncode with
		// UTF-8 before being joined with & and = into the form body below.
		String encodedModel = Util.checkAndEncode(model, "UTF-8");
		String encodedDeviceId = Util.checkAndEncode(deviceId, "UTF-8");
		String userInfoEncoded = Util.checkAndEncode(deviceInfo, "UTF-8");
		
		// Nothing is sent without a selected account and a non-null encoded auth id. The reference
		// id chains "id.setUserInfo", the nickname and the auth id.
		if (selectedAccount != null) {
			String authId = getEncodedAuthIdFromPrimaryAccount();
			if (authId != null) {
				// Form body shape: AccountId=<ACCOUNT_ID>&UserAccountId=<auth
				// id>&Model=<model>&SerialNumber=<device id>&UserInfo=<info string>.
				String POSTBody = "AccountId=" + VMSConstants.ACCOUNT_ID + "&UserAccountId=" + authId
				+ "&Model=" + encodedModel  + "&SerialNumber=" + encodedDeviceId + "&UserInfo=" +userInfoEncoded;
				Util.commonFunctionToCreateVMSCRequest(this,
					     			new ReferenceId( "id.setUserInfo", new ReferenceId(selectedAccount.getNickname(),
					     					new ReferenceId(authId , null))),
					     			"/SetUserInfo", 
					    			"filter.set.user.info",
					    			null, POSTBody);	
			}
		}
	        
    }
    
    
    /**
     * finishes the activation: dismisses the progress dialog and sets the e-mail address if required
     */
	
	private void showActivationCompletePopup() {
	    	
		// dismissing the progress dialog
		
		UIUtil.cancelProgressDialog(this);
		
		if(ifToRunSetUserInfo){
	    	
			// Clearing ifToCallSetEmail right after the request keeps a second success from
			// sending the e-mail address twice.
			if(ifToCallSetEmail){
				callSetEmailAddress();
				ifToCallSetEmail= false;
			}
			ifToRunSetUserInfo = false;
	    }
				
	
	}
	
	/**
	 * Posts AccountId, the encoded auth id and the account's e-mail address to /SetEmailAddress
	 * under "id.setEmailAddress". It sends nothing without a selected account or a non-null
	 * encoded auth id.
	 */
	private void callSetEmailAddress() {
		
		if (selectedAccount != null) {
			String authId = getEncodedAuthIdFromPrimaryAccount();
			if (authId != null) {
				String POSTBody = "AccountId=" + VMSConstants.ACCOUNT_ID + "&UserAccountId=" + authId
				+ "&EmailAddress=" + Util.checkAndEncode(selectedAccount.getEmail_address(), "");
				Util.commonFunctionToCreateVMSCRequest(this,
					     			new ReferenceId( "id.setEmailAddress", null),
					     			"/SetEmailAddress", 
					    			"filter.setEmailAdrress",
					    			null, POSTBody);	
			}
		}
		
	}
    
    
	/**
	 * Handles results of the screens this activity starts, in the order shown: result code 1111
	 * from any screen first, then request code 10015, then request code 10023 with a cancel
	 * result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Result 1111 is passed up unchanged and this activity finishes without animation, so the
	    // code closes each activity in a chain that forwards it the same way; it wins over any
	    // request code.
	    if (1111 == resultCode) {
	        setResult(1111);
	        finish();
	        overridePendingTransition(0,0);
	    }
	    else if( requestCode == 10015 ){
	    	
	    	// Both OK and cancel re-check registration, since the sync settings screen does not
	    	// report whether the setting changed.
	    	if( resultCode == RESULT_OK || resultCode == RESULT_CANCELED )
	    		checkAndCallC2DMRegistration();
	    	
	    }
	    else if(requestCode == 10023 && resultCode == RESULT_CANCELED){
	    	// Only in the one-page mode that builds the candidate-form button; the 10023 request
	    	// code comes from that button's click.
	    	if(ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL)
	    	{
	    		SharedPreferences prefs = getSharedPreferences( "account_data", 0);
		        // The stored value is removed right after reading so it applies to this one return
		        // only; a missing value reads as 1.
		        int jumpwhere = prefs.getInt("jumptowhichfootervalue", 1);
		        SharedPreferences.Editor editor = prefs.edit();
		    	editor.remove("jumptowhichfootervalue");
		    	editor.commit();
		    	TabViewFooter tabs = ((TabViewFooter) findViewById(R.id.tab_view));
		    	// 1 selects footer tab 1; 2 selects tab 2 and opens its custom dialog; 3 selects
		    	// tab 3 and starts its page; any other value falls back to tab 1. Every case first
		    	// sets the footer's reference id to the auth id.
		    	switch(jumpwhere) {
		        	case 1: tabs.setReferenceId(new ReferenceId(selectedAccount.getAuth_id() , null ) );	
		        			tabs.setTabNumber(1);
		        			break;
		        	case 2: tabs.setReferenceId(new ReferenceId(selectedAccount.getAuth_id() , null ) );	
		        			tabs.setTabNumber(2);
		        			tabs.showCustomDialog();
		        			break;
		        	case 3: tabs.setReferenceId(new ReferenceId(selectedAccount.getAuth_id() , null ) );
		        			tabs.setTabNumber(3);
		        			tabs.start3rdTabPage();
		        			break;
		        	
		        	default:
		        		tabs.setReferenceId(new ReferenceId(selectedAccount.getAuth_id() , null ) );	
		    			tabs.setTabNumber(1);
		    			break;
		        }
	    	}	    	
	    }
	 
	}
	
	
	
	public void startTimerForC2DMRegistration(){
    	
    	LogUploader.addLog(TAG, "startTimerForC2DMRegistration()");
    	
    	// The null check keeps a second registration error from starting another countdown while
    	// one is running.
    	if(timer == null){
    		
    		// A 10 000 ms countdown with 2 000 ms ticks: registration is re-sent about every two
    		// seconds for ten seconds unless a token arrives first.
    		timer= new CountDownTimer(10000L, 2000L){

    			@Override
    			public void onTick(long millisUntilFinished) {
    				
    				// Once a token exists the timer stops itself. The receiver also cancels it on
    				// arrival and sends SetUserInfo, so onFinish does not run in that case.
    				if(c2dmRegistrationToken != null){
    					
    					if(timer != null)
    						timer.cancel();
    					
    				}else{
    					getRegisteredOnC2DM();
    				}
    			}
				@Override
				public void onFinish() {
					
					// Cancelling in onFinish has no further effect on a finished countdown; the
					// field keeps the finished timer, so a later error does not start a new
					// countdown until the retry button sets it to null.
					if(timer != null){
						timer.cancel();
					}
					
					// After the countdown, a token leads to SetUserInfo; no token shows the alert
					// that offers a retry or continuing without push.
					if(c2dmRegistrationToken != null){
    					
						callSetUserInfo();
    				}else{
    					showAlertForNoPushNotificationToken();
    				}
					
				}
    		};
    		
    		timer.start();
    		
    	}
    	
    }
	
	
	
	private void showAlertForNoPushNotificationToken(){
		
		
		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(this, false);
		TextView title = ((TextView) dialog.findViewById(R.id.alert_title));
		title.setText(getString(R.string.oops));
		((TextView) dialog.findViewById(R.id.new_version)).setText(getString(R.string.pushAlertDialogMessage));
		((Button) dialog.findViewById(R.id.cancel_delete)).setText(getString(R.string.no));
		((Button) dialog.findViewById(R.id.cancel_delete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Continuing without a token closes the progress dialog, stops the countdown and
				// sends SetUserInfo with NOTIFICATIONTOKEN empty.
				dialog.dismiss();
				UIUtil.cancelProgressDialog(HomeScreenActivity.this);
				// Reached only after the countdown finished or a registration error started it, so
				// timer is set here.
				timer.cancel();
				callSetUserInfo();
			}
		});
		
		((Button) dialog.findViewById(R.id.ok_delete)).setText(getString(R.string.yes));
		((Button) dialog.findViewById(R.id.ok_delete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UIUtil.cancelProgressDialog(HomeScreenActivity.this);
				// Retrying re-sends the registration intent. The timer is cleared here, because
				// startTimerForC2DMRegistration creates one only while timer is null.
				timer = null;
				getRegisteredOnC2DM();
			}
		});
		
		dialog.show();
	}
	
	
	
	
	/**
	 * Compares dotted versions part by part, as numbers where both parts are numbers ("1.9" is
	 * older than "1.10"), as text otherwise; a missing part counts as 0.
	 */
	private static int compareVersions(String a, String b) {
		// The dot is escaped because split takes a regular expression, in which a bare dot matches
		// any character. Example: compareVersions("1.9", "1.10") splits into ["1","9"] and
		// ["1","10"].
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// The shorter version is padded with "0", so "2" and "2.0" compare equal: at index 1
			// the parts are "0" and "0".
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// Both parts numeric: "9" against "10" compares 9 with 10 and returns -1, so "1.9" is
			// older. Otherwise the text compares case-insensitively, so "2b" is after "2a". A
			// numeric part too long for a long throws NumberFormatException.
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q))
					: p.compareToIgnoreCase(q);
			// The first differing part decides; callers use only the sign, since the text
			// comparison can return values other than -1 and 1.
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * 
	 * @return String ( encoded auth id of the selected account )
	 */
	private String getEncodedAuthIdFromPrimaryAccount() {
	
	    // Requires a non-null selectedAccount; both callers check it first and skip the request
	    // when this returns null.
	    return Util.checkAndEncode(selectedAccount.getAuth_id(), "UTF-8");
	}
	
	private void callnetworkForMediaBankGroups(){
    	// Uses the second account's auth id, so it needs at least two accounts; the only caller is
    	// the media bank click, which setPageView wires only when such an account exists.
    	Util.commonFunctionToCreateVMSCRequest(
				HomeScreenActivity.this,
				 new ReferenceId("id.dirgetcontacts" , 
						 		 new ReferenceId(accountList.getAccountList().get(1).getAuth_id() , null )),
				"/DIRGetContactGroups",
				"filter.dirgetcontacts",
	  			 null , null
	  			);
    }
	
	
	
    /**
     * refreshing all message counts on update
     */
    private void refreshAllMessageCountsAndUploads(){
    	LogUploader.addLog(TAG, "refreshAllMessageCountsAndUploads() ");
    	
    	// Requests go out in this order on every create. The media bank refresh runs only when the
    	// selected account's isMediaBank value is 1.
    	sendRequestForPendingReadDeleteOperation(); 
    	sendRequestToProviderForUpdateRequiredMessages();
        if(selectedAccount.isMediaBank() == 1){ 
        	sendRequestToProviderForUpdateRequiredMediaBankMessages();
        }
        
        sendRequestToProviderForTotalInboxMessageCount();
        sendRequestToProviderForTotalSentMessageCount();
    }


    /**
     * calls needed network calls when activity starts
     */
    @Override
	protected void onStart() {
	    super.onStart();
	    // Re-read on every start, so a change made on the settings screen applies on return.
	    // Boolean.parseBoolean gives false for null or any text other than "true" in any case.
	    VMSConstants.wifiUploadOnlyState = Boolean.parseBoolean(ContentProviderManager.getValueFromKeyValueTable(this, "wifiUploadOnly"));
	    LogUploader.addLog(TAG, "onStart() ");

         // creating a folder for storing images
        Util.createFolderForImagesInSDCard(1501);
         	
         // Reference id "id.inbox" under the auth id, used below only to refresh the banner
         // images.
         ReferenceId refId = new ReferenceId( "id.inbox", new ReferenceId( selectedAccount.getAuth_id() , null )  );
         // Retries failed uploads on each start; the receiver's wifi branch passes 0 instead of 1.
         HandleOutboxData.resetAndRetryFailedUploads(this, 1);
         sendRequestToProviderForGetOutboxCount();
         sendRequestToProviderForInboxUnreadCount();
         sendRequestToProviderForGetActionList();
         sendRequestToProviderForDashboardBanner();
    	 Provider.addPageViewToGA(this, "Dashboard");
    	 
    	 // updating the banner images
         UIUtil.setBannerImages( this , refId);
         
         // Popular products are requested only in ApplicationMode.VMS, with "40" as the request
         // body and "products.popular" as the filter action.
         if(ApplicationStartPoint.getAppMode() == ApplicationMode.VMS ){
       	 	ReferenceId popularRefId = new ReferenceId( "id.popular.products", new ReferenceId(selectedAccount.getAuth_id() , null) );
       	 	Util.commonFunctionToCreateVMSCRequest( this, popularRefId ,  "/GetPopularChannels" , "products.popular", null , "40");
       	 	Util.commonFunctionToCreateVMSCRequest( this, popularRefId ,  "/GetPopularChannels" , "products.popular", null, "40"  );
       	 	
         }
         // GetUserInfo is skipped while push registration is pending.
         if(!ifToRunSetUserInfo)
        	 callGetUSerInfo();
         
	}     
    
	void callGetUSerInfo(){
	 
		// GetUserInfo goes out with no reference parent, filter action "filter.get.user.info" and
		// no body.
		LogUploader.addLog(TAG, "getUserInfoCall()");
		
		Util.commonFunctionToCreateVMSCRequest(this,
			       			new ReferenceId( "id.getUserInfo", null),
			       			"/GetUserInfo", 
			      			"filter.get.user.info",
			      			null,
			      			null
		   		);
		}
	

    /**
     * sets the 1st tab as pressed
     */
    @Override
	protected void onResume() {
	    super.onResume();
	    LogUploader.addLog(TAG, "onResume() ");
	   	// Each resume re-selects footer tab 1 for the current account, so returning from another
	   	// screen always shows tab 1 as pressed.
	   	TabViewFooter tabs = ((TabViewFooter) findViewById(R.id.tab_view));
	   	tabs.setReferenceId( new ReferenceId(selectedAccount.getAuth_id() , null ) );	
		tabs.setTabNumber(1);
	    
	}


    /**
     * stops the banner thread when activity stops
     */	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		 // The thread reference is static, so clearing it keeps a stopped thread from being handed
		 // to the next instance through getBannerUpdaterThread.
		 if(bannerThread != null) {
				
				bannerThread.interrupt();
				bannerThread = null;
		 } 
		
	}


    /**
     * send request to provider for unread inbox message count
     */
	private void sendRequestToProviderForInboxUnreadCount(){
    	
    	LogUploader.addLog(TAG, "sendRequestToProviderForInboxUnreadCount()  refid:ID_UNREAD_COUNT   filter:FILTER_BR_INBOX_UNREAD_COUNT   action:provider ");
    	
    	// The reply's unique id must equal the one from Util.generateReferenceIdForMessages with
    	// "id.unreadCount", true and the auth id; the receiver rebuilds that id to filter out
    	// other replies.
    	Util.sendDataRequestToCP(
				this, 
				Util.generateReferenceIdForMessages("id.unreadCount", true ,selectedAccount.getAuth_id()),
				"filter.inbox.unread.count",
				VMSCRequestMode.NEW_SINGLE,
				2
				);

    }	
    
    /**
     * send request to provider for inbox total message count
     */
	private void sendRequestToProviderForTotalInboxMessageCount(){
    	
    	LogUploader.addLog(TAG, "sendRequestToProviderForTotalInboxMessageCount()  refid:ID_TOTAL_MESSAGES_GROUPED_COUNT   filter:FILTER_BR_INBOX_TOTAL_MESSAGES_COUNT   action:provider ");
    
    	// Same reference-id helper with "id.totalMessagesGroupedCount" and true; onDestroy sends a
    	// cleanup request with this same id.
    	Util.sendDataRequestToCP(
    				this, 
    				Util.generateReferenceIdForMessages("id.totalMessagesGroupedCount", true , selectedAccount.getAuth_id()) , 
    				"filter.inbox.total.messages.count",
    				VMSCRequestMode.NEW_SINGLE,
    				2
    			);
    }
	
	
	 /**
     * send request to provider for sent total message count
     */
	private void sendRequestToProviderForTotalSentMessageCount(){
    	
    	LogUploader.addLog(TAG, "sendRequestToProviderForTotalInboxMessageCount()  refid:ID_TOTAL_MESSAGES_COUNT   filter:FILTER_BR_SENT_TOTAL_MESSAGES_COUNT   action:provider ");
    	// Uses false as the second argument, unlike the two inbox requests. The log text names the
    	// inbox method, but the request is for sent totals.
    	Util.sendDataRequestToCP(
    				this, 
    				Util.generateReferenceIdForMessages("id.totalMessagesCount",false , selectedAccount.getAuth_id()),
    				"filter.sent.total.messages.count",
    				VMSCRequestMode.NEW_SINGLE,
    				2
    			);
    }    
    
    /**
     * send request to provider for outbox message count
     */
	private void sendRequestToProviderForGetOutboxCount(){
    	
    	LogUploader.addLog(TAG, "sendRequestToProviderForGetOutboxCount()  refid: ID_GET_OUTBOX_COUNT   filter: FILTER_BR_GET_OUTBOX_COUNT   action:provider ");
    	
    	// Reference chain "id.getOutboxCount" then auth id. The receiver accepts the reply only
    	// when the auth id extracted from its reqId matches the selected account.
    	ReferenceId reqId = new ReferenceId();
    	reqId.setId("id.getOutboxCount");
    	reqId.setParentId( new ReferenceId( selectedAccount.getAuth_id() , null ) );
    	
    	Util.sendDataRequestToCP(
    				this, 
    				reqId,
    				"filter.getOutboxCount",
    				VMSCRequestMode.NEW_SINGLE,
    				2	
    			);
    	
    } 
	
	private void sendRequestForPendingReadDeleteOperation(){
		// Passes null as the filter action, so ResultReceiver has no branch for this request's
		// result.
		ReferenceId reqId = new ReferenceId();
    	reqId.setId("id.pendingReadDeleteOperation");
    	reqId.setParentId( new ReferenceId( selectedAccount.getAuth_id() , null ) );
    	
    	Util.sendDataRequestToCP(
    				this, 
    				reqId,
    				null,
    				VMSCRequestMode.NEW_SINGLE,
    				2	
    			);
	}
    
    /**
	 * send request to provider for the messages that require an update
	 */
    private void sendRequestToProviderForUpdateRequiredMessages(){
    	
    	LogUploader.addLog(TAG, "sendRequestToProviderForUpdateRequiredMessages()  refid:ID_GET_UPDATE_REQUIRED_MESSAGES_AND_UPDATE   filter:FILTER_BR_GET_UPDATED_MESSAGE_DATA   action:provider ");
    	
    	// Asks the provider for messages that need updating, filter action
    	// "filter.getUpdatedMessageData"; ResultReceiver does not register that action.
    	ReferenceId reqId = new ReferenceId();
    	reqId.setId("id.getUpdateRequiredMessagesAndUpdate");
    	reqId.setParentId( new ReferenceId( selectedAccount.getAuth_id() , null ) );
    	
    	Util.sendDataRequestToCP(
    				this, 
    				reqId,
    				"filter.getUpdatedMessageData",
    				VMSCRequestMode.NEW_SINGLE,
    				2	
    			);
    	
    }
    
    private void sendRequestToProviderForUpdateRequiredMediaBankMessages(){
    	
    	// Media bank variant of the request above; refreshAllMessageCountsAndUploads sends it only
    	// when the selected account's isMediaBank value is 1.
    	ReferenceId reqId = new ReferenceId();
    	reqId.setId("id.getUpdateRequiredMediaBankMessagesAndUpdate");
    	reqId.setParentId( new ReferenceId( selectedAccount.getAuth_id() , null ) );
    	
    	Util.sendDataRequestToCP(
    				this, 
    				reqId,
    				"filter.getUpdatedMediaBankMessageData",
    				VMSCRequestMode.NEW_SINGLE,
    				2	
    			);
    	
    	
    }
    
    
    private void sendRequestToProviderForGetActionList(){
    	
    	LogUploader.addLog(TAG, "sendRequestToProviderForGetActionList()  refid: ID_GET_ACTION_LIST   filter: FILTER_BR_GET_ACTION_LIST   action:provider ");

        // Reference chain "id.getActionList" then auth id; sent on each start with filter action
        // "filter.getActionList".
        ReferenceId reqId = new ReferenceId();
        reqId.setId("id.getActionList");
        reqId.setParentId( new ReferenceId( selectedAccount.getAuth_id() , null ) );
        
        Util.sendDataRequestToCP(
        		this, 
        		reqId,
        		"filter.getActionList",
        		VMSCRequestMode.NEW_SINGLE,
        		2	
        	);
    }
    
    private void sendRequestToProviderForDashboardBanner(){
    	
    	LogUploader.addLog(TAG, "sendRequestToProviderForDashboardBanner()  refid: ID_GET_DASHBOARD_BANNER   filter: FILTER_BR_GET_DASHBOARD_BANNER   action:provider ");

		// The answer arrives as filter.getDashboardBanner, where a non-empty list replaces
		// bannersList and the banner images are redrawn.
		ReferenceId reqId = new ReferenceId();
		reqId.setId("id.getDashboardBanner");
		reqId.setParentId( new ReferenceId( selectedAccount.getAuth_id() , null ) );
		
		Util.sendDataRequestToCP(
				this, 
				reqId,
				"filter.getDashboardBanner",
				VMSCRequestMode.NEW_SINGLE,
				2	
			);                

 		
    }
    
    private void sendRequestForUserProfile(){
    	
    	LogUploader.addLog(TAG, "sendRequestForUserProfile()  refid: ID_GET_USER_PROFILE   filter: FILTER_BR_GET_USER_PROFILE   action:provider ");
		
		Util.commonFunctionToCreateVMSCRequest(
				this,
				 new ReferenceId("id.getUserProfile" , 
						 		 new ReferenceId( selectedAccount.getAuth_id() , null )),
				"/GetUserProfile",
				"filter.getUserProfile",
	  			 null , null
	  			);
  		
    }

    /**
     * triggers the next valid outbox step
     */
    private void sendRequestToProviderForPendingUploads() {
    	 
    	 // Hands the outbox to HandleOutboxData.triggerOutboxNextValidStep with a null second
    	 // argument.
    	 LogUploader.addLog(TAG, "sendRequestToProviderForPendingUploads() ");
    	 HandleOutboxData.triggerOutboxNextValidStep(this, null);

    }


    /**
     * gets the details from intent and savedInstaceState
     * @param savedInstanceState
     */
    private void getDataFromIntentAndSavedInstance( Bundle savedInstanceState ){
    	Intent intent = getIntent();
        // When an intent exists both flags come from it, with defaults false and true, and the
        // saved bundle is used only for a missing account list.
        if( intent != null ) {
        	 accountList = intent.getParcelableExtra("accounts_list");
        	 ifToRunSetUserInfo = intent.getBooleanExtra("isIMEIRegistration", false);
        	 ifToCallSetEmail = intent.getBooleanExtra("isCallSetEmail", true);
        }
        else
        {
        	ifToRunSetUserInfo = savedInstanceState.getBoolean("isIMEIRegistration", false);
        	ifToCallSetEmail = savedInstanceState.getBoolean("isCallSetEmail", true);
        }
        // getting the values from the bundle
        if(accountList == null && savedInstanceState != null) {
        	// Restores the list put there by onSaveInstanceState under the same key.
        	accountList = savedInstanceState.getParcelable("accounts_list");
        }

    }


    /**
     * puts the required elements in the bundle which can be useful 
     * when orientation changes
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Stores the same three keys that getDataFromIntentAndSavedInstance reads back.
	    super.onSaveInstanceState(outState);
	    outState.putParcelable("accounts_list", accountList);
	    outState.putBoolean("isIMEIRegistration", ifToRunSetUserInfo);
	    outState.putBoolean("isCallSetEmail", ifToCallSetEmail);
	}


    /**
     *  registering for the braodcast
     */
    public void registerDataReceiver(){

        // Every action handled in ResultReceiver is added here; an action missing from this filter
        // never reaches onReceive.
        if( receiver == null ){
			receiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.inbox.unread.count");
			filter.addAction("filter.getOutboxCount");
			filter.addAction("filter.getVmsAppVersionCheckHomeScreen");
			filter.addAction("filter.dashboardBannerImage");
			filter.addAction("filter.getDashboardBanner");
			filter.addAction("filter.killYourselfNow");
			filter.addAction("filter.set.user.info");
			filter.addAction("filter.shareApp.vms");
			// Wi-Fi state changes reach the receiver too, which sets VMSConstants.isWifiConnected
			// and retries failed uploads on connect.
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			// The REGISTRATION action and its category are added only while push registration is
			// pending, since onCreate starts registration only in that case.
			if(ifToRunSetUserInfo){
				filter.addAction("com.google.android.c2dm.intent.REGISTRATION");
				filter.addCategory(VMSConstants.C2DM_REGISTRATION_FILTER_CATEGORY);
	      				
			}
			registerReceiver(receiver, filter);
		
		}
		
    }
    
    /**
     * opens the send screen to share the app via the given VMS
     * @param vmsToShare
     */
    
    void shareAppViaVMS(final selnevik.vms.structs.Message vmsToShare) {

    	// Closes the progress dialog opened by the share_app click before the send screen starts.
    	UIUtil.cancelProgressDialog(this);
    	
    	VMSUploadRequest vmsUploadRequest = new VMSUploadRequest();
		 ReferenceId refId = new ReferenceId();
    		refId.setId("id.outbox");
    		// Reference chain "id.outbox", then the current time in milliseconds, then the auth id
    		// taken from the shared message's id, so each share gets its own reference.
    		refId.setParentId(new ReferenceId(String.valueOf(System.currentTimeMillis()), new ReferenceId( Util.getAuthIdFromReferenceId(vmsToShare.getId()), null)));
    	vmsUploadRequest.setReqId(refId);
    	// Starts at chunk 0 with total chunks 0 and the step already at
    	// CREATE_VMS_FROM_STREAM_DONE, pointing at the existing message through setCreatedVMSId
    	// instead of uploading a file.
    	vmsUploadRequest.setChunkIndex(0);

    	if(vmsToShare.getTitle() != null )
    		vmsUploadRequest.setTitle(vmsToShare.getTitle());
   
	     vmsUploadRequest.setCreatedVMSId(Util.getVMSIdFromRef(vmsToShare.getId()));
	     vmsUploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN);
	     vmsUploadRequest.setTotalChunks(0);
	     vmsUploadRequest.setUploadMode(UploadMode.SEND);
	     vmsUploadRequest.setUploadStep(UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE);
	     vmsUploadRequest.setTypeOfShare(4);
	     vmsUploadRequest.setFilepath(vmsToShare.getImageLocalPath());
	     vmsUploadRequest.setFileType(0);
	     
	     // The thumbnail download for the shared message is requested before the send screen
	     // opens, under filter action "filter.share.vms.app.img.thumbs".
	     Util.sendVMSImgThumbDownloadRequest(this, vmsToShare.getId(),
		    		vmsToShare.getImageUrl(), "filter.share.vms.app.img.thumbs");
	     
	     // The upload request is passed as "vmsUploadData" with "isProductShare" set to 4.
	     Intent intent = new Intent(this, SendVMSActivity.class);
	    	
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	intent.putExtra("vmsUploadData", vmsUploadRequest);
	    	intent.putExtra("isProductShare", 4);
	    	startActivity(intent);
}

    
    /**
     * Sends the get-message-since request to the provider
     * @param refId
     */
	private void callProviderForGetMessageSince(ReferenceId refId) {
		
		
		LogUploader.addLog(TAG, "callProviderForGetMessageSince ::   refid: ID_GET_MESSAGE_SINCE   filter: ID_GET_MESSAGE_SINCE  action:provider");

		// Reference chain "id.getMessageSince", then the given inbox or sent reference, which in
		// turn carries the auth id.
		Util.sendDataRequestToCP( this, 
								new ReferenceId( "id.getMessageSince", refId ),
						       "filter.getMessageSince",
							  VMSCRequestMode.NEW_SINGLE,
							  2
							 );

	}
    
    
    /**
     * unregisters the broadcast
     */
    @Override
    protected void onDestroy() {
    	
            super.onDestroy();
            // Cancelling the countdown here keeps its callbacks from running on a destroyed
            // activity.
            if( timer != null ){
            	timer.cancel();
            	timer = null;
            }
            // receiver is not reset to null after unregistering, so this runs at most once per
            // instance.
            if( null != receiver ){
            	unregisterReceiver(receiver);
            }
            if (mShareAppDialog != null) {
				if (mShareAppDialog.isShowing())
					mShareAppDialog.dismiss();
				
				mShareAppDialog = null;
			}
            
            // Each cleanup request reuses a reference id built by one of the count requests, with
            // the same arguments, addressed to "/tempCleanUpURL" with no filter action or body.
            Util.commonFunctionToCreateVMSCRequest(this, 
	    				Util.generateReferenceIdForMessages("id.unreadCount", true , selectedAccount.getAuth_id() ),
	    				"/tempCleanUpURL", null,null,null);
                
            Util.commonFunctionToCreateVMSCRequest(this, 
            				Util.generateReferenceIdForMessages("id.totalMessagesGroupedCount", true, selectedAccount.getAuth_id()),
            				"/tempCleanUpURL", null,null,null);
            
            Util.commonFunctionToCreateVMSCRequest(this, 
            				Util.generateReferenceIdForMessages("id.totalMessagesCount", false,selectedAccount.getAuth_id()),
            				"/tempCleanUpURL", null,null,null);
            // Last step: cancels any other dialogs still showing through
            // UIUtil.cancelAllVisibleDialogs.
            UIUtil.cancelAllVisibleDialogs(this);
            
            
    }
    
    
    /**
     * handles back button press
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	    // Back finishes with no transition animation; the key event is still passed to the
    	    // superclass afterwards.
    	    if (keyCode == KeyEvent.KEYCODE_BACK) {
    	      finish();
    	      overridePendingTransition(0,0);
    	    }
    	    return super.onKeyDown(keyCode, event);
    	

    }

    /**
     * handles banner click event
     */
	@Override
	public void onClick(View v) {
	    // Only the banner view is handled here; grid buttons are handled by
	    // VMSPagerAdapter.onClick, because setPageView registers the adapter as their listener.
	    switch (v.getId()) {
	    case R.id.banner :                    
	    {
	        LogUploader.addLog(TAG, "onClick ::  clicked banner");
	        // The banner view's tag holds the index of the shown entry in bannersList.
	        DashboardBannerData bannerData = bannersList.getDashboardBannersList().get((Integer)v.getTag());
	        // Banner types 0, 2 and 3 open the link in WebViewActivity and log the click; any type
	        // other than 0, 2, 3, 4, 5 or 6 does nothing.
	        if (bannerData.getType() == 0 
	                    || bannerData.getType() == 2
	                    || bannerData.getType() == 3) {
	          // A null or empty link makes the click a no-op.
	          if( bannerData.getLink() != null && bannerData.getLink().length() > 0){
	           Provider.addEventToGA(this, "UI_Interaction", "BannerClick", "Dashboard");
	              Intent i = new Intent(this, WebViewActivity.class);
	              i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	              
	              i.putExtra("url", bannerData.getLink());
	              i.putExtra("reference_id", new ReferenceId(selectedAccount.getAuth_id() , null ));
	              startActivity(i);
	          }
	        } else if (bannerData.getType() == 6) {
	            // Type 6 opens the banner's message details, flagged as coming from a banner; a
	            // null message does nothing.
	            if (bannerData.getBannerMessage() != null) {
	                Intent intent = new Intent(this, MessageDetailsActivity.class);
	                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                intent.putExtra( "selected_message_data", bannerData.getBannerMessage());
	                intent.putExtra("selected_message_from_banner", true);
	                startActivity(intent);
	            }
	        } else if (bannerData.getType() == 5) {
	            // Type 5 opens the product list for the banner's category; a null category does
	            // nothing.
	            if (bannerData.getBannerCategory() != null) {
	                Intent intent = new Intent(this, ProductsListActivity.class);
	                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                intent.putExtra("selected_category_data", bannerData.getBannerCategory());
	                // Example: a category whose own id is "c1" yields "c1" under "id.categories"
	                // under the auth id.
	                ReferenceId refId = new ReferenceId();
	                refId.setId(bannerData.getBannerCategory().getId().getId());
	                refId.setParentId(new ReferenceId("id.categories", new ReferenceId( selectedAccount.getAuth_id() , null )));
	                intent.putExtra("reference_id", refId);
	                intent.putExtra("productfrombanner", true);
	                startActivity(intent);
	            }
	        } else if (bannerData.getType() == 4) {
	            // Type 4 opens product details and passes this class's simple name as the sender.
	            if (bannerData.getBannerProduct() != null) {
	                Intent intent = new Intent(this, ProductDetailsActivity.class);
	                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                intent.putExtra( "selected_product_data", bannerData.getBannerProduct());
	                intent.putExtra("intentSenderActivityName", HomeScreenActivity.class.getSimpleName());
	                startActivity(intent);
	            }
	        }
	        break;
	    }
	    
	    
	    }
       
	}
	
	/**
	 * 
	 * HomepageAdapter for the VMS.
	 *
	 */
	class VMSPagerAdapter extends PagerAdapter implements android.view.View.OnClickListener{

		/**
		 * Returns 1 for account type 1 or the mode that has a single page, 3 for the two
		 * three-page modes, and 2 otherwise; onCreate's dot visibility and instantiateItem's
		 * layouts must follow the same rule.
		 */
		@Override
		public int getCount() {
			
			// Registering here is a no-op after onCreate because registerDataReceiver returns at
			// once when receiver is set.
			registerDataReceiver();
			
			if( 1 == selectedAccount.getAccount_type() || ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL){
        		return 1;
        	}
			else if( ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH || ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH )
			{
				return 3;
			}
        	else{
        		return 2;
			}
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's key object is the inflated view itself, since instantiateItem returns the
			// view it adds.
			return view == ((View) object);
		}
		
		@Override
		public Object instantiateItem( View container, int position ) {

			LogUploader.addLog(TAG, "instantiateItem()   inflate the view as per the page number");
			// Layouts are inflated with no parent and then added to the pager at index 0.
			LayoutInflater inflater = (LayoutInflater) HomeScreenActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = null;
			// On page 0 account type 1 wins over the mode; because getCount returns 1 for that
			// account type, pages 1 and 2 are never built for it.
			switch (position) {
			case 0 : 
				if(1 == selectedAccount.getAccount_type() ){
					v = inflater.inflate(R.layout.custom_home_screen_blog , null);
				}else if( ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH){
					v = inflater.inflate(R.layout.custom_home_screen_metrowatch , null); 
				}else if( ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH){
					v = inflater.inflate(R.layout.custom_home_screen_portwatch , null); 
				}else if( ApplicationStartPoint.getAppMode() == ApplicationMode.KI ||  ApplicationStartPoint.getAppMode() == ApplicationMode.FIVESPOT || ApplicationStartPoint.getAppMode() == ApplicationMode.VMS || ApplicationStartPoint.getAppMode() == ApplicationMode.GLOBE ){
					v = inflater.inflate(R.layout.custom_home_screen_normal , null);
				}else if( ApplicationStartPoint.getAppMode() == ApplicationMode.TM){
					v = inflater.inflate(R.layout.custom_home_screen_tm_page , null);
				}else if( ApplicationStartPoint.getAppMode() == ApplicationMode.MSV){
					v = inflater.inflate(R.layout.custom_home_screen_msv_page , null);
				}else if( ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL){
					v = inflater.inflate(R.layout.custom_home_screen_statoil_page , null);
				}
				break;
			case 1 :  
				if( ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH){
						v = inflater.inflate(R.layout.custom_home_screen_metrowatch_page_two , null);
					}
				else if( ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH){
						v = inflater.inflate(R.layout.custom_home_screen_portwatch_page_two , null);
					}
				else if( ApplicationStartPoint.getAppMode() == ApplicationMode.KI ||  ApplicationStartPoint.getAppMode() == ApplicationMode.FIVESPOT || ApplicationStartPoint.getAppMode() == ApplicationMode.VMS || ApplicationStartPoint.getAppMode() == ApplicationMode.GLOBE ){
					v = inflater.inflate(R.layout.custom_home_screen_normal_page_two , null);
                }else if( ApplicationStartPoint.getAppMode() == ApplicationMode.TM){
                	v = inflater.inflate(R.layout.custom_home_screen_tm_page_two , null);
                }else if( ApplicationStartPoint.getAppMode() == ApplicationMode.MSV){
                	v = inflater.inflate(R.layout.custom_home_screen_msv_page_two , null);
                }else if( ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL){
                	v = null;
                }
				break;
			case 2 : 
				if( ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH){
						v = inflater.inflate(R.layout.custom_home_screen_portwatch_page_three , null);
					}
					else if( ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH){
						v = inflater.inflate(R.layout.custom_home_screen_metrowatch_page_three , null);
					}
				break;
			
			default:
				break;
			}
			// Labels, icons and listeners are set before the view is added; a page removed by
			// destroyItem is inflated and set up again when it returns.
			setPageView(v , position);
			((ViewPager)container).addView(v,0);
			return v;
			
			
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			// Drops the page view from the pager; nothing else is kept for it.
			LogUploader.addLog(TAG, "destroyItem() ");
			((ViewPager)container).removeView((View)view);

		}

		@Override
		public void finishUpdate(View v) {
			
		}

		/**
		 * Returning null saves nothing, so pages are rebuilt from the mode and account after
		 * recreation.
		 */
		@Override
		public Parcelable saveState() {
		
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public void startUpdate(View v) {
			
		}
		
		// setting data in the page view
		private void setPageView(View view, int position) {
			
			LogUploader.addLog(TAG, "setPageView()  position :" + position );
			Display display = Util.getScreenDimensions(HomeScreenActivity.this);
			// Screens at least 500 px wide get the icon variants whose names end in x. Example:
			// width 480 uses inbox_icon, width 540 uses inbox_iconx. The same test repeats for
			// every button below.
			int displayWidth = display.getWidth();
			switch (position) {
			case 0 :
			{
				// Page 0 for account type 1: inbox, sent, share, settings and outbox, plus a media
				// bank button that is wired only in the TM mode when a second account with
				// isMediaBank 1 exists.
				if( 1 == selectedAccount.getAccount_type() )
				{
					View viewInbox = view.findViewById(R.id.inbox);
					ImageView inbox_icon = (ImageView)viewInbox.findViewById(R.id.item_icon);
					TextView inboxText = (TextView)viewInbox.findViewById(R.id.item_name);
					inboxText.setText(getString(R.string.vmsMenuInbox));
					if( 500 <= displayWidth ) {
							inbox_icon.setBackgroundResource(R.drawable.inbox_iconx);
							
						}else{
							inbox_icon.setBackgroundResource(R.drawable.inbox_icon);
						}
				
				
					View viewSent = view.findViewById(R.id.sent);
					TextView sentText = (TextView)viewSent.findViewById(R.id.item_name);
					sentText.setText(getString(R.string.vmsMenuSent));
					ImageView sent_icon = (ImageView)viewSent.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							sent_icon.setBackgroundResource(R.drawable.sent_iconx);
							
						}else{
							sent_icon.setBackgroundResource(R.drawable.sent_icon);
						}
					
					View viewShare = view.findViewById(R.id.share_app);
					TextView shareText = (TextView)viewShare.findViewById(R.id.item_name);
					shareText.setText(getString(R.string.vmsMenuShareTheAppNew));
					ImageView share_icon = (ImageView)viewShare.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							share_icon.setBackgroundResource(R.drawable.share_iconx);
							
						}else{
							share_icon.setBackgroundResource(R.drawable.share_icon);
						}
				
					View viewSettings = view.findViewById(R.id.settings);
					TextView settingsText = (TextView)viewSettings.findViewById(R.id.item_name);
					settingsText.setText(getString(R.string.menuButtonGeneralSettings));
					ImageView settings_icon = (ImageView)viewSettings.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
						settings_icon.setBackgroundResource(R.drawable.setting_iconx);
						
					}else{
						settings_icon.setBackgroundResource(R.drawable.setting_icon);
					}
					
					View viewOutbox = view.findViewById(R.id.outbox);
					TextView outboxText = (TextView)viewOutbox.findViewById(R.id.item_name);
					outboxText.setText(getString(R.string.vmsMenuOutbox));
					ImageView outbox_icon = (ImageView)viewOutbox.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							outbox_icon.setBackgroundResource(R.drawable.outbox_iconx);
							
						}else{
							outbox_icon.setBackgroundResource(R.drawable.outbox_icon);
						}
					
					if(ApplicationStartPoint.getAppMode() == ApplicationMode.TM){
						
						View viewMediaBank = view.findViewById(R.id.media_bank);
						// The size check comes first so get(1) is never read from a one-entry
						// list.
						if(accountList.getAccountList().size() > 1 && accountList.getAccountList().get(1).isMediaBank() == 1){
								TextView mediaBankText = (TextView)viewMediaBank.findViewById(R.id.item_name);
								mediaBankText.setText(getString(R.string.media_bank_text));
								ImageView media_bank_icon = (ImageView)viewMediaBank.findViewById(R.id.item_icon);
								if( 500 <= displayWidth ) {
										media_bank_icon.setBackgroundResource(R.drawable.mediabank_iconx);
								
							}else{
									media_bank_icon.setBackgroundResource(R.drawable.mediabank_icon);
							}
							viewMediaBank.setOnClickListener(this);
						}else{
							// INVISIBLE keeps the media bank button's grid cell, so the other
							// buttons stay in place.
							viewMediaBank.setVisibility(View.INVISIBLE);
						}
					}else{
						View viewMediaBank = view.findViewById(R.id.media_bank);
						viewMediaBank.setVisibility(View.INVISIBLE);	
					}
					
					// setOnClickListeners for inbox,sent,outbox,settings
					viewOutbox.setOnClickListener(this);
					viewSettings.setOnClickListener(this);
					viewInbox.setOnClickListener(this);
					viewSent.setOnClickListener(this);
					viewShare.setOnClickListener(this);
				}
				else if( ApplicationStartPoint.getAppMode() == ApplicationMode.KI ||  ApplicationStartPoint.getAppMode() == ApplicationMode.FIVESPOT || ApplicationStartPoint.getAppMode() == ApplicationMode.VMS || ApplicationStartPoint.getAppMode() == ApplicationMode.GLOBE )
				{
					
					// Page 0 for the four modes sharing the normal layout: inbox, sent, outbox,
					// channels, following and invite.
					View viewInbox = view.findViewById(R.id.inbox);
					ImageView inbox_icon = (ImageView)viewInbox.findViewById(R.id.item_icon);
					TextView inboxText = (TextView)viewInbox.findViewById(R.id.item_name);
					inboxText.setText(getString(R.string.vmsMenuInbox));
					if( 500 <= displayWidth ) {
							inbox_icon.setBackgroundResource(R.drawable.inbox_iconx);
							
						}else{
							inbox_icon.setBackgroundResource(R.drawable.inbox_icon);
						}
					
				
					View viewSent = view.findViewById(R.id.sent);
					TextView sentText = (TextView)viewSent.findViewById(R.id.item_name);
					sentText.setText(getString(R.string.vmsMenuSent));
					ImageView sent_icon = (ImageView)viewSent.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							sent_icon.setBackgroundResource(R.drawable.sent_iconx);
							
						}else{
							sent_icon.setBackgroundResource(R.drawable.sent_icon);
						}
					
					View viewOutbox = view.findViewById(R.id.outbox);
					TextView outboxText = (TextView)viewOutbox.findViewById(R.id.item_name);
					outboxText.setText(getString(R.string.vmsMenuOutbox));
					ImageView outbox_icon = (ImageView)viewOutbox.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							outbox_icon.setBackgroundResource(R.drawable.outbox_iconx);
							
						}else{
							outbox_icon.setBackgroundResource(R.drawable.outbox_icon);
						}
				
					View viewChannels = view.findViewById(R.id.channels);
					TextView channelsText = (TextView)viewChannels.findViewById(R.id.item_name);
					channelsText.setText(getString(R.string.vmsMenuChannelsNew));
					ImageView channels_icon = (ImageView)viewChannels.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							channels_icon.setBackgroundResource(R.drawable.channels_iconx);
							
						}else{
							channels_icon.setBackgroundResource(R.drawable.channels_icon);
						}
					
					View viewFollowing = view.findViewById(R.id.following);
					TextView followingText = (TextView)viewFollowing.findViewById(R.id.item_name);
					followingText.setText(getString(R.string.vmsMenuFollowing));
					ImageView following_icon = (ImageView)viewFollowing.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							following_icon.setBackgroundResource(R.drawable.following_iconx);
							
						}else{
							following_icon.setBackgroundResource(R.drawable.following_icon);
						}
				
					View viewInvite = view.findViewById(R.id.invitepage);
					TextView inviteText = (TextView)viewInvite.findViewById(R.id.item_name);
					inviteText.setText(getString(R.string.invitepage));
					ImageView invite_icon = (ImageView)viewInvite.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							invite_icon.setBackgroundResource(R.drawable.invite_iconx);
							
						}else{
							invite_icon.setBackgroundResource(R.drawable.invite_icon);
						}
					// setOnClickListeners for inbox,sent,outbox,channels,following,invite
					viewInbox.setOnClickListener(this);
					viewSent.setOnClickListener(this);
					viewOutbox.setOnClickListener(this);
					viewChannels.setOnClickListener(this);
					viewFollowing.setOnClickListener(this);
					viewInvite.setOnClickListener(this);
					
				}
				else if(ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH){
					
					// Page 0 of the first three-page mode labels the inbox "updates" and the
					// channels button "communities" with the invite icon, and adds the
					// create-video and create-text buttons that delegate to the footer.
					View viewInbox = view.findViewById(R.id.inbox);
					ImageView inbox_icon = (ImageView)viewInbox.findViewById(R.id.item_icon);
					TextView inboxText = (TextView)viewInbox.findViewById(R.id.item_name);
					inboxText.setText(getString(R.string.updates));
					if( 500 <= displayWidth ) {
							inbox_icon.setBackgroundResource(R.drawable.inbox_iconx);
							
						}else{
							inbox_icon.setBackgroundResource(R.drawable.inbox_icon);
						}
					viewInbox.setOnClickListener(this);
					
					View viewChannels = view.findViewById(R.id.channels);
					TextView channelsText = (TextView)viewChannels.findViewById(R.id.item_name);
					channelsText.setText(getString(R.string.communities));
					ImageView channels_icon = (ImageView)viewChannels.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							channels_icon.setBackgroundResource(R.drawable.invite_iconx);
							
						}else{
							channels_icon.setBackgroundResource(R.drawable.invite_icon);
						}
					viewChannels.setOnClickListener(this);
					
					// Create-video and create-text have no screen of their own; their clicks set
					// up the TabViewFooter and start creation from there.
					View createVideo = view.findViewById(R.id.create_vms_home);
					TextView createVideoText = (TextView)createVideo.findViewById(R.id.item_name);
					createVideoText.setText(getString(R.string.send_video_picture));
					ImageView createVideoIcon = (ImageView)createVideo.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							createVideoIcon.setBackgroundResource(R.drawable.send_pic_videox);
							
						}else{
							createVideoIcon.setBackgroundResource(R.drawable.send_pic_video);
						}
					createVideo.setOnClickListener(this);
					
					View createTextMessage = view.findViewById(R.id.create_text_home);
					TextView createTextMessageView = (TextView)createTextMessage.findViewById(R.id.item_name);
					createTextMessageView.setText(getString(R.string.send_text));
					ImageView createTextMessageIcon = (ImageView)createTextMessage.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							createTextMessageIcon.setBackgroundResource(R.drawable.send_txtx);
							
						}else{
							createTextMessageIcon.setBackgroundResource(R.drawable.send_txt);
						}
					createTextMessage.setOnClickListener(this);
					
				}
				else if(ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH){
					
					// The second three-page mode builds the same page 0 as the branch above.
					View viewInbox = view.findViewById(R.id.inbox);
					ImageView inbox_icon = (ImageView)viewInbox.findViewById(R.id.item_icon);
					TextView inboxText = (TextView)viewInbox.findViewById(R.id.item_name);
					inboxText.setText(getString(R.string.updates));
					if( 500 <= displayWidth ) {
							inbox_icon.setBackgroundResource(R.drawable.inbox_iconx);
							
						}else{
							inbox_icon.setBackgroundResource(R.drawable.inbox_icon);
						}
					viewInbox.setOnClickListener(this);
					
					View viewChannels = view.findViewById(R.id.channels);
					TextView channelsText = (TextView)viewChannels.findViewById(R.id.item_name);
					channelsText.setText(getString(R.string.communities));
					ImageView channels_icon = (ImageView)viewChannels.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							channels_icon.setBackgroundResource(R.drawable.invite_iconx);
							
						}else{
							channels_icon.setBackgroundResource(R.drawable.invite_icon);
						}
					viewChannels.setOnClickListener(this);
					
					View createVideo = view.findViewById(R.id.create_vms_home);
					TextView createVideoText = (TextView)createVideo.findViewById(R.id.item_name);
					createVideoText.setText(getString(R.string.send_video_picture));
					ImageView createVideoIcon = (ImageView)createVideo.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							createVideoIcon.setBackgroundResource(R.drawable.send_pic_videox);
							
						}else{
							createVideoIcon.setBackgroundResource(R.drawable.send_pic_video);
						}
					createVideo.setOnClickListener(this);
					
					View createTextMessage = view.findViewById(R.id.create_text_home);
					TextView createTextMessageView = (TextView)createTextMessage.findViewById(R.id.item_name);
					createTextMessageView.setText(getString(R.string.send_text));
					ImageView createTextMessageIcon = (ImageView)createTextMessage.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							createTextMessageIcon.setBackgroundResource(R.drawable.send_txtx);
							
						}else{
							createTextMessageIcon.setBackgroundResource(R.drawable.send_txt);
						}
					createTextMessage.setOnClickListener(this);
					
				}
				else if(ApplicationStartPoint.getAppMode() == ApplicationMode.TM){
					
					// Page 0 in the TM mode: inbox, sent, outbox, share and invite, plus one slot
					// that holds either media bank or settings.
					View viewInbox = view.findViewById(R.id.inbox);
					ImageView inbox_icon = (ImageView)viewInbox.findViewById(R.id.item_icon);
					TextView inboxText = (TextView)viewInbox.findViewById(R.id.item_name);
					inboxText.setText(getString(R.string.vmsMenuInbox));
					if( 500 <= displayWidth ) {
							inbox_icon.setBackgroundResource(R.drawable.inbox_iconx);
							
						}else{
							inbox_icon.setBackgroundResource(R.drawable.inbox_icon);
						}
					viewInbox.setOnClickListener(this);
					
				    View viewSent = view.findViewById(R.id.sent);
					TextView sentText = (TextView)viewSent.findViewById(R.id.item_name);
					sentText.setText(getString(R.string.vmsMenuSent));
					ImageView sent_icon = (ImageView)viewSent.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							sent_icon.setBackgroundResource(R.drawable.sent_iconx);
							
						}else{
							sent_icon.setBackgroundResource(R.drawable.sent_icon);
						}
					viewSent.setOnClickListener(this);
					
					View viewOutbox = view.findViewById(R.id.outbox);
					TextView outboxText = (TextView)viewOutbox.findViewById(R.id.item_name);
					outboxText.setText(getString(R.string.vmsMenuOutbox));
					ImageView outbox_icon = (ImageView)viewOutbox.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							outbox_icon.setBackgroundResource(R.drawable.outbox_iconx);
							
						}else{
							outbox_icon.setBackgroundResource(R.drawable.outbox_icon);
						}
					viewOutbox.setOnClickListener(this);
					
					View viewShare = view.findViewById(R.id.share_app);
					TextView shareText = (TextView)viewShare.findViewById(R.id.item_name);
					shareText.setText(getString(R.string.vmsMenuShareTheAppNew));
					ImageView share_icon = (ImageView)viewShare.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							share_icon.setBackgroundResource(R.drawable.share_iconx);
							
						}else{
							share_icon.setBackgroundResource(R.drawable.share_icon);
						}
					viewShare.setOnClickListener(this);
					
					View viewMediaBank = view.findViewById(R.id.media_bank);
					View viewSettings = view.findViewById(R.id.settings);
					// A second account with isMediaBank 1 shows media bank and hides settings with
					// GONE; otherwise settings shows and media bank is GONE. Page 1 holds the
					// opposite test, so settings appears on one of the two pages.
					if(accountList.getAccountList().size() > 1 && accountList.getAccountList().get(1).isMediaBank() == 1){
						TextView mediaBankText = (TextView)viewMediaBank.findViewById(R.id.item_name);
						mediaBankText.setText(getString(R.string.media_bank_text));
						ImageView media_bank_icon = (ImageView)viewMediaBank.findViewById(R.id.item_icon);
						if( 500 <= displayWidth ) {
							media_bank_icon.setBackgroundResource(R.drawable.mediabank_iconx);
						}else{
							media_bank_icon.setBackgroundResource(R.drawable.mediabank_icon);
						}
						viewMediaBank.setOnClickListener(this);
						viewMediaBank.setVisibility(View.VISIBLE);
						viewSettings.setVisibility(View.GONE);
						
					}
					else{
						TextView settingsText = (TextView)viewSettings.findViewById(R.id.item_name);
						settingsText.setText(getString(R.string.menuButtonGeneralSettings));
						ImageView settings_icon = (ImageView)viewSettings.findViewById(R.id.item_icon);
						if( 500 <= displayWidth ) {
							settings_icon.setBackgroundResource(R.drawable.setting_iconx);
						}else{
							settings_icon.setBackgroundResource(R.drawable.setting_icon);
						}
						viewSettings.setOnClickListener(this);
						viewMediaBank.setVisibility(View.GONE);
						viewSettings.setVisibility(View.VISIBLE);
					}
					
					View viewInvite = view.findViewById(R.id.invitepage);
					TextView inviteText = (TextView)viewInvite.findViewById(R.id.item_name);
					inviteText.setText(getString(R.string.invitepage));
					ImageView invite_icon = (ImageView)viewInvite.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							invite_icon.setBackgroundResource(R.drawable.invite_iconx);
							
						}else{
							invite_icon.setBackgroundResource(R.drawable.invite_icon);
						}
					viewInvite.setOnClickListener(this);

				}
				else if(ApplicationStartPoint.getAppMode() == ApplicationMode.MSV){
					
					// Page 0 in the MSV mode: inbox, sent, outbox, channels, settings and invite.
					View viewInbox = view.findViewById(R.id.inbox);
					ImageView inbox_icon = (ImageView)viewInbox.findViewById(R.id.item_icon);
					TextView inboxText = (TextView)viewInbox.findViewById(R.id.item_name);
					inboxText.setText(getString(R.string.vmsMenuInbox));
					if( 500 <= displayWidth ) {
							inbox_icon.setBackgroundResource(R.drawable.inbox_iconx);
							
						}else{
							inbox_icon.setBackgroundResource(R.drawable.inbox_icon);
						}
					viewInbox.setOnClickListener(this);
					
					View viewSent = view.findViewById(R.id.sent);
					TextView sentText = (TextView)viewSent.findViewById(R.id.item_name);
					sentText.setText(getString(R.string.vmsMenuSent));
					ImageView sent_icon = (ImageView)viewSent.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							sent_icon.setBackgroundResource(R.drawable.sent_iconx);
							
						}else{
							sent_icon.setBackgroundResource(R.drawable.sent_icon);
						}
					viewSent.setOnClickListener(this);
					
					View viewOutbox = view.findViewById(R.id.outbox);
					TextView outboxText = (TextView)viewOutbox.findViewById(R.id.item_name);
					outboxText.setText(getString(R.string.vmsMenuOutbox));
					ImageView outbox_icon = (ImageView)viewOutbox.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							outbox_icon.setBackgroundResource(R.drawable.outbox_iconx);
							
						}else{
							outbox_icon.setBackgroundResource(R.drawable.outbox_icon);
						}
					viewOutbox.setOnClickListener(this);
					
					View viewChannels = view.findViewById(R.id.channels);
					TextView channelsText = (TextView)viewChannels.findViewById(R.id.item_name);
					channelsText.setText(getString(R.string.vmsMenuChannelsNew));
					ImageView channels_icon = (ImageView)viewChannels.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							channels_icon.setBackgroundResource(R.drawable.channels_iconx);
							
						}else{
							channels_icon.setBackgroundResource(R.drawable.channels_icon);
						}
					viewChannels.setOnClickListener(this);
					
				
					View viewSettings = view.findViewById(R.id.settings);
					TextView settingsText = (TextView)viewSettings.findViewById(R.id.item_name);
					settingsText.setText(getString(R.string.menuButtonGeneralSettings));
					ImageView settings_icon = (ImageView)viewSettings.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							settings_icon.setBackgroundResource(R.drawable.setting_iconx);
							
						}else{
							settings_icon.setBackgroundResource(R.drawable.setting_icon);
						}
					viewSettings.setOnClickListener(this);
					
					View viewInvite = view.findViewById(R.id.invitepage);
					TextView inviteText = (TextView)viewInvite.findViewById(R.id.item_name);
					inviteText.setText(getString(R.string.invitepage));
					ImageView invite_icon = (ImageView)viewInvite.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							invite_icon.setBackgroundResource(R.drawable.invite_iconx);
							
						}else{
							invite_icon.setBackgroundResource(R.drawable.invite_icon);
						}
					viewInvite.setOnClickListener(this);

				}
				else if(ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL){
					
					// Page 0 of the one-page mode: inbox, sent, outbox and a candidate-form button
					// drawn with the settings icon.
					View viewInbox = view.findViewById(R.id.inbox);
					ImageView inbox_icon = (ImageView)viewInbox.findViewById(R.id.item_icon);
					TextView inboxText = (TextView)viewInbox.findViewById(R.id.item_name);
					inboxText.setText(getString(R.string.vmsMenuInbox));
					if( 500 <= displayWidth ) {
							inbox_icon.setBackgroundResource(R.drawable.inbox_iconx);
							
						}else{
							inbox_icon.setBackgroundResource(R.drawable.inbox_icon);
						}
					viewInbox.setOnClickListener(this);
					
					View viewSent = view.findViewById(R.id.sent);
					TextView sentText = (TextView)viewSent.findViewById(R.id.item_name);
					sentText.setText(getString(R.string.vmsMenuSent));
					ImageView sent_icon = (ImageView)viewSent.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							sent_icon.setBackgroundResource(R.drawable.sent_iconx);
							
						}else{
							sent_icon.setBackgroundResource(R.drawable.sent_icon);
						}
					viewSent.setOnClickListener(this);
					
					View viewOutbox = view.findViewById(R.id.outbox);
					TextView outboxText = (TextView)viewOutbox.findViewById(R.id.item_name);
					outboxText.setText(getString(R.string.vmsMenuOutbox));
					ImageView outbox_icon = (ImageView)viewOutbox.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							outbox_icon.setBackgroundResource(R.drawable.outbox_iconx);
							
						}else{
							outbox_icon.setBackgroundResource(R.drawable.outbox_icon);
						}
					viewOutbox.setOnClickListener(this);
					
					// The click fetches the questions and opens the form with request code 10023,
					// whose cancel result onActivityResult turns into a footer tab choice.
					View viewCandidateForm = view.findViewById(R.id.candidate_form);
					TextView cadidateFormText = (TextView)viewCandidateForm.findViewById(R.id.item_name);
					cadidateFormText.setText(getString(R.string.applynowtext));
					ImageView cadidateForm_icon = (ImageView)viewCandidateForm.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							cadidateForm_icon.setBackgroundResource(R.drawable.setting_iconx);
							
						}else{
							cadidateForm_icon.setBackgroundResource(R.drawable.setting_icon);
						}
					viewCandidateForm.setOnClickListener(this);
				}
				
			}
			break;
			//start of the 2nd Page
			case 1: { 
				// Page 1 for the four normal modes: settings, share and profile. The icons of
				// placeholder cells invi4 to invi6 are made INVISIBLE so the grid keeps its shape.
				if( ApplicationStartPoint.getAppMode() == ApplicationMode.KI ||  ApplicationStartPoint.getAppMode() == ApplicationMode.FIVESPOT || ApplicationStartPoint.getAppMode() == ApplicationMode.VMS || ApplicationStartPoint.getAppMode() == ApplicationMode.GLOBE  )
				{
					View viewSettings = view.findViewById(R.id.settings);
					TextView settingsText = (TextView)viewSettings.findViewById(R.id.item_name);
					settingsText.setText(getString(R.string.menuButtonGeneralSettings));
					ImageView settings_icon = (ImageView)viewSettings.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							settings_icon.setBackgroundResource(R.drawable.setting_iconx);
							
						}else{
							settings_icon.setBackgroundResource(R.drawable.setting_icon);
						}
					viewSettings.setOnClickListener(this);
					
					View viewShare = view.findViewById(R.id.share_app);
					TextView shareText = (TextView)viewShare.findViewById(R.id.item_name);
					shareText.setText(getString(R.string.vmsMenuShareTheAppNew));
					ImageView share_icon = (ImageView)viewShare.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							share_icon.setBackgroundResource(R.drawable.share_iconx);
							
						}else{
							share_icon.setBackgroundResource(R.drawable.share_icon);
						}
					viewShare.setOnClickListener(this);
					
					View viewProfile = view.findViewById(R.id.profile_page);
					TextView profileText = (TextView)viewProfile.findViewById(R.id.item_name);
					profileText.setText(getString(R.string.profilesettings));
					ImageView profile_icon = (ImageView)viewProfile.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							profile_icon.setBackgroundResource(R.drawable.profile_iconx);
							
						}else{
							profile_icon.setBackgroundResource(R.drawable.profile_icon);
						}
					viewProfile.setOnClickListener(this);
					
					View invi4 = view.findViewById(R.id.invi4);
					ImageView iconicon4 = (ImageView)invi4.findViewById(R.id.item_icon);
					iconicon4.setVisibility(View.INVISIBLE);
					
					View invi5 = view.findViewById(R.id.invi5);
					ImageView iconicon5 = (ImageView)invi5.findViewById(R.id.item_icon);
					iconicon5.setVisibility(View.INVISIBLE);
					
					View invi6 = view.findViewById(R.id.invi6);
					ImageView iconicon6 = (ImageView)invi6.findViewById(R.id.item_icon);
					iconicon6.setVisibility(View.INVISIBLE);
				}
				else if( ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH)
					{
					// Page 1 of the first three-page mode: sent, outbox, share and following,
					// which page 0 of that mode leaves out.
					View viewSent = view.findViewById(R.id.sent);
					TextView sentText = (TextView)viewSent.findViewById(R.id.item_name);
					sentText.setText(getString(R.string.vmsMenuSent));
					ImageView sent_icon = (ImageView)viewSent.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							sent_icon.setBackgroundResource(R.drawable.sent_iconx);
							
						}else{
							sent_icon.setBackgroundResource(R.drawable.sent_icon);
						}
					viewSent.setOnClickListener(this);
					
					View viewOutbox = view.findViewById(R.id.outbox);
					TextView outboxText = (TextView)viewOutbox.findViewById(R.id.item_name);
					outboxText.setText(getString(R.string.vmsMenuOutbox));
					ImageView outbox_icon = (ImageView)viewOutbox.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							outbox_icon.setBackgroundResource(R.drawable.outbox_iconx);
							
						}else{
							outbox_icon.setBackgroundResource(R.drawable.outbox_icon);
						}
					viewOutbox.setOnClickListener(this);
					
					View viewShare = view.findViewById(R.id.share_app);
					TextView shareText = (TextView)viewShare.findViewById(R.id.item_name);
					shareText.setText(getString(R.string.vmsMenuShareTheAppNew));
					ImageView share_icon = (ImageView)viewShare.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							share_icon.setBackgroundResource(R.drawable.share_iconx);
							
						}else{
							share_icon.setBackgroundResource(R.drawable.share_icon);
						}
					viewShare.setOnClickListener(this);
					
					View viewFollowing = view.findViewById(R.id.following);
					TextView followingText = (TextView)viewFollowing.findViewById(R.id.item_name);
					followingText.setText(getString(R.string.vmsMenuFollowing));
					ImageView following_icon = (ImageView)viewFollowing.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							following_icon.setBackgroundResource(R.drawable.following_iconx);
							
						}else{
							following_icon.setBackgroundResource(R.drawable.following_icon);
						}
					viewFollowing.setOnClickListener(this);
					
					}else if(ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH){
						
						// The other three-page mode builds the same page 1.
						View viewSent = view.findViewById(R.id.sent);
						TextView sentText = (TextView)viewSent.findViewById(R.id.item_name);
						sentText.setText(getString(R.string.vmsMenuSent));
						ImageView sent_icon = (ImageView)viewSent.findViewById(R.id.item_icon);
						if( 500 <= displayWidth ) {
								sent_icon.setBackgroundResource(R.drawable.sent_iconx);
								
							}else{
								sent_icon.setBackgroundResource(R.drawable.sent_icon);
							}
						viewSent.setOnClickListener(this);
						
						View viewOutbox = view.findViewById(R.id.outbox);
						TextView outboxText = (TextView)viewOutbox.findViewById(R.id.item_name);
						outboxText.setText(getString(R.string.vmsMenuOutbox));
						ImageView outbox_icon = (ImageView)viewOutbox.findViewById(R.id.item_icon);
						if( 500 <= displayWidth ) {
								outbox_icon.setBackgroundResource(R.drawable.outbox_iconx);
								
							}else{
								outbox_icon.setBackgroundResource(R.drawable.outbox_icon);
							}
						viewOutbox.setOnClickListener(this);
						
						View viewShare = view.findViewById(R.id.share_app);
						TextView shareText = (TextView)viewShare.findViewById(R.id.item_name);
						shareText.setText(getString(R.string.vmsMenuShareTheAppNew));
						ImageView share_icon = (ImageView)viewShare.findViewById(R.id.item_icon);
						if( 500 <= displayWidth ) {
								share_icon.setBackgroundResource(R.drawable.share_iconx);
								
							}else{
								share_icon.setBackgroundResource(R.drawable.share_icon);
							}
						viewShare.setOnClickListener(this);
						
						View viewFollowing = view.findViewById(R.id.following);
						TextView followingText = (TextView)viewFollowing.findViewById(R.id.item_name);
						followingText.setText(getString(R.string.vmsMenuFollowing));
						ImageView following_icon = (ImageView)viewFollowing.findViewById(R.id.item_icon);
						if( 500 <= displayWidth ) {
								following_icon.setBackgroundResource(R.drawable.following_iconx);
								
							}else{
								following_icon.setBackgroundResource(R.drawable.following_icon);
							}
						viewFollowing.setOnClickListener(this);
						}
						else if( ApplicationStartPoint.getAppMode() == ApplicationMode.TM)
						{
							// Page 1 in the TM mode: profile, a settings slot, and placeholder
							// cells invi3 to invi6 with hidden icons.
							View viewProfile = view.findViewById(R.id.profile_page);
							TextView profileText = (TextView)viewProfile.findViewById(R.id.item_name);
							profileText.setText(getString(R.string.profilesettings));
							ImageView profile_icon = (ImageView)viewProfile.findViewById(R.id.item_icon);
							if( 500 <= displayWidth ) {
									profile_icon.setBackgroundResource(R.drawable.profile_iconx);
									
								}else{
									profile_icon.setBackgroundResource(R.drawable.profile_icon);
								}
							viewProfile.setOnClickListener(this);
							
							View viewSettings = view.findViewById(R.id.settings);
							// Settings is wired here only when page 0 gave its slot to media bank,
							// so exactly one page offers settings.
							if(accountList.getAccountList().size() > 1 && accountList.getAccountList().get(1).isMediaBank() == 1){
								TextView settingsText = (TextView)viewSettings.findViewById(R.id.item_name);
								settingsText.setText(getString(R.string.menuButtonGeneralSettings));
								ImageView settings_icon = (ImageView)viewSettings.findViewById(R.id.item_icon);
								settings_icon.setVisibility(View.VISIBLE);
								if( 500 <= displayWidth ) {
									settings_icon.setBackgroundResource(R.drawable.setting_iconx);
									
								}else{
									settings_icon.setBackgroundResource(R.drawable.setting_icon);
								}
								viewSettings.setOnClickListener(this);
							}
							else{
								// Without a media bank account only the settings icon is hidden
								// here; page 0 already carries the settings button.
								ImageView settings_icon = (ImageView)viewSettings.findViewById(R.id.item_icon);
								settings_icon.setVisibility(View.INVISIBLE);
							}
							
							View invi3 = view.findViewById(R.id.invi3);
							ImageView iconicon3 = (ImageView)invi3.findViewById(R.id.item_icon);
							iconicon3.setVisibility(View.INVISIBLE);
							
							View invi4 = view.findViewById(R.id.invi4);
							ImageView iconicon4 = (ImageView)invi4.findViewById(R.id.item_icon);
							iconicon4.setVisibility(View.INVISIBLE);
							
							View invi5 = view.findViewById(R.id.invi5);
							ImageView iconicon5 = (ImageView)invi5.findViewById(R.id.item_icon);
							iconicon5.setVisibility(View.INVISIBLE);
							
							View invi6 = view.findViewById(R.id.invi6);
							ImageView iconicon6 = (ImageView)invi6.findViewById(R.id.item_icon);
							iconicon6.setVisibility(View.INVISIBLE);
							
					
						}
						else if( ApplicationStartPoint.getAppMode() == ApplicationMode.MSV){
							
							// Page 1 in the MSV mode: share and profile, with placeholder icons
							// invi3 to invi6 hidden.
							View viewShare = view.findViewById(R.id.share_app);
							TextView shareText = (TextView)viewShare.findViewById(R.id.item_name);
							shareText.setText(getString(R.string.vmsMenuShareTheAppNew));
							ImageView share_icon = (ImageView)viewShare.findViewById(R.id.item_icon);
							if( 500 <= displayWidth ) {
									share_icon.setBackgroundResource(R.drawable.share_iconx);
									
								}else{
									share_icon.setBackgroundResource(R.drawable.share_icon);
								}
							viewShare.setOnClickListener(this);
							
							View viewProfile = view.findViewById(R.id.profile_page);
							TextView profileText = (TextView)viewProfile.findViewById(R.id.item_name);
							profileText.setText(getString(R.string.profilesettings));
							ImageView profile_icon = (ImageView)viewProfile.findViewById(R.id.item_icon);
							if( 500 <= displayWidth ) {
									profile_icon.setBackgroundResource(R.drawable.profile_iconx);
									
								}else{
									profile_icon.setBackgroundResource(R.drawable.profile_icon);
								}
							viewProfile.setOnClickListener(this);
							
							
							View invi3 = view.findViewById(R.id.invi3);
							ImageView iconicon3 = (ImageView)invi3.findViewById(R.id.item_icon);
							iconicon3.setVisibility(View.INVISIBLE);
							
							View invi4 = view.findViewById(R.id.invi4);
							ImageView iconicon4 = (ImageView)invi4.findViewById(R.id.item_icon);
							iconicon4.setVisibility(View.INVISIBLE);
							
							View invi5 = view.findViewById(R.id.invi5);
							ImageView iconicon5 = (ImageView)invi5.findViewById(R.id.item_icon);
							iconicon5.setVisibility(View.INVISIBLE);
							
							View invi6 = view.findViewById(R.id.invi6);
							ImageView iconicon6 = (ImageView)invi6.findViewById(R.id.item_icon);
							iconicon6.setVisibility(View.INVISIBLE);
							
							
						}
				
			}
			break;
			//start of the 3rd 
			case 2 : {
				
				// Page 2 exists only in the two three-page modes: profile and settings, with
				// placeholder icons invi3 and invi4 hidden.
				if( ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH)
				{
					View viewProfile = view.findViewById(R.id.profile_page);
					TextView profileText = (TextView)viewProfile.findViewById(R.id.item_name);
					profileText.setText(getString(R.string.profilesettings));
					ImageView profile_icon = (ImageView)viewProfile.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							profile_icon.setBackgroundResource(R.drawable.profile_iconx);
							
						}else{
							profile_icon.setBackgroundResource(R.drawable.profile_icon);
						}
					viewProfile.setOnClickListener(this);
					
					View viewSettings = view.findViewById(R.id.settings);
					TextView settingsText = (TextView)viewSettings.findViewById(R.id.item_name);
					settingsText.setText(getString(R.string.menuButtonGeneralSettings));
					ImageView settings_icon = (ImageView)viewSettings.findViewById(R.id.item_icon);
					if( 500 <= displayWidth ) {
							settings_icon.setBackgroundResource(R.drawable.setting_iconx);
							
						}else{
							settings_icon.setBackgroundResource(R.drawable.setting_icon);
						}
					viewSettings.setOnClickListener(this);
					
					View invi3 = view.findViewById(R.id.invi3);
					ImageView iconicon3 = (ImageView)invi3.findViewById(R.id.item_icon);
					iconicon3.setVisibility(View.INVISIBLE);
					
					View invi4 = view.findViewById(R.id.invi4);
					ImageView iconicon4 = (ImageView)invi4.findViewById(R.id.item_icon);
					iconicon4.setVisibility(View.INVISIBLE);
					
					}
					else if(ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH){
						// The other three-page mode builds the same third page.
						View viewProfile = view.findViewById(R.id.profile_page);
						TextView profileText = (TextView)viewProfile.findViewById(R.id.item_name);
						profileText.setText(getString(R.string.profilesettings));
						ImageView profile_icon = (ImageView)viewProfile.findViewById(R.id.item_icon);
						if( 500 <= displayWidth ) {
								profile_icon.setBackgroundResource(R.drawable.profile_iconx);
								
							}else{
								profile_icon.setBackgroundResource(R.drawable.profile_icon);
							}
						viewProfile.setOnClickListener(this);
						
						View viewSettings = view.findViewById(R.id.settings);
						TextView settingsText = (TextView)viewSettings.findViewById(R.id.item_name);
						settingsText.setText(getString(R.string.menuButtonGeneralSettings));
						ImageView settings_icon = (ImageView)viewSettings.findViewById(R.id.item_icon);
						if( 500 <= displayWidth ) {
								settings_icon.setBackgroundResource(R.drawable.setting_iconx);
								
							}else{
								settings_icon.setBackgroundResource(R.drawable.setting_icon);
							}
						viewSettings.setOnClickListener(this);
						
						View invi3 = view.findViewById(R.id.invi3);
						ImageView iconicon3 = (ImageView)invi3.findViewById(R.id.item_icon);
						iconicon3.setVisibility(View.INVISIBLE);
						
						View invi4 = view.findViewById(R.id.invi4);
						ImageView iconicon4 = (ImageView)invi4.findViewById(R.id.item_icon);
						iconicon4.setVisibility(View.INVISIBLE);
												
					}
					
				}
				
			break;
			}
		}

		
		@Override
		public void onClick(View view) {
			
			LogUploader.addLog(HomeScreenActivity.TAG, "onClick()  clicked ");
			// Each button opens its screen with a reference id that nests the screen's id under
			// the auth id, plus its own request code. Only 10015 and 10023 get their own handling
			// in onActivityResult; result code 1111 is handled for every one.
			switch (view.getId()) {
			
		    case R.id.inbox :
		    	{
		    		LogUploader.addLog(HomeScreenActivity.TAG, "onClick()  clicked inbox");
		    		// Inbox and sent first prepare the image folder and ask the provider for
		    		// messages since the last fetch, then open MessagesGroupedActivity with their
		    		// own reference.
		    		ReferenceId refId = new ReferenceId( "id.inbox" , new ReferenceId( selectedAccount.getAuth_id() , null ) );
		    		Util.createFolderForImagesInSDCard(12001);
		    		callProviderForGetMessageSince(refId);
		            Intent intentInbox = new Intent(HomeScreenActivity.this, MessagesGroupedActivity.class);
		            intentInbox.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            intentInbox.putExtra("reference_id",refId);
		            startActivityForResult(intentInbox, 10002);
		            break;
		    	}
		    case R.id.sent :
		    	{
		    		LogUploader.addLog(HomeScreenActivity.TAG, "onClick()  clicked sent");
		    		ReferenceId refId = new ReferenceId( "id.sent" , new ReferenceId( selectedAccount.getAuth_id() , null ) );
		    		Util.createFolderForImagesInSDCard(12001);
		    		callProviderForGetMessageSince(refId);
		            Intent intentInbox = new Intent(HomeScreenActivity.this, MessagesGroupedActivity.class);
		            intentInbox.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            intentInbox.putExtra("reference_id", refId);
		            startActivityForResult(intentInbox, 10003);
		            break;
		    	}
		    case R.id.following :
		    	{
		    		LogUploader.addLog(HomeScreenActivity.TAG, "onClick()  clicked following");
		    		// Following uses "id.subscriptions", and channels below uses "id.categories";
		    		// both use request code 10006.
		    		ReferenceId refId = new ReferenceId( "id.subscriptions" , new ReferenceId( selectedAccount.getAuth_id() , null ) );
		            Intent intentInbox = new Intent(HomeScreenActivity.this, FollowingListActivity.class);
		            intentInbox.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            intentInbox.putExtra("reference_id", refId);
		            startActivityForResult(intentInbox, 10006);
		            break;
		    	}
		    case R.id.channels :
		    	{
		    		LogUploader.addLog(HomeScreenActivity.TAG, "onClick()  clicked channels");
		    		ReferenceId refId = new ReferenceId( "id.categories" , new ReferenceId( selectedAccount.getAuth_id() , null ) );
		            Intent intentInbox = new Intent(HomeScreenActivity.this, ProductCategoriesActivity.class);
		            intentInbox.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            intentInbox.putExtra("reference_id", refId);
		            intentInbox.putExtra("parentAsHome", true);
		            startActivityForResult(intentInbox, 10006);
		            break;
		    	}
		    case R.id.share_app :
		    	{
		    		// Share only starts a GetSharedVMSEx request here; the receiver's
		    		// filter.shareApp.vms branch closes the progress dialog and continues in
		    		// shareAppViaVMS with the first message returned.
		    		UIUtil.showProgressDialog(HomeScreenActivity.this, "", getString(R.string.list_loading), true,  null);
					ReferenceId shareRefId = new ReferenceId("id.shareApp.vms" , new ReferenceId( selectedAccount.getAuth_id() , null) );
					Util.commonFunctionToCreateVMSCRequest(HomeScreenActivity.this,
							shareRefId,
										"/GetSharedVMSEx",
										"filter.shareApp.vms",
										null, null  
										);

		    		break;
		    		
		    	}
		    case R.id.outbox :
		    {
		    	LogUploader.addLog(HomeScreenActivity.TAG, "onClick()  clicked outbox");
	    		// Failed uploads are retried after the outbox screen is started.
	    		ReferenceId refId = new ReferenceId( "id.outbox" , new ReferenceId( selectedAccount.getAuth_id() , null ) );
	            Intent intentInbox = new Intent(HomeScreenActivity.this, OutboxActivity.class);
	           
	            intentInbox.putExtra("reference_id", refId);
	            intentInbox.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            startActivityForResult(intentInbox, 10009);
	            HandleOutboxData.resetAndRetryFailedUploads(HomeScreenActivity.this, 1);
	            break;
		    }
		    case R.id.settings :
		    {
	    		LogUploader.addLog(HomeScreenActivity.TAG, "onClick()  clicked settings");
	    		ReferenceId refId = new ReferenceId( "id.settings" , new ReferenceId( selectedAccount.getAuth_id() , null ) );  
	            Intent intentInbox = new Intent(HomeScreenActivity.this, SettingsActivity.class);
	            intentInbox.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            intentInbox.putExtra("reference_id", refId);
	            // Settings also receives the whole selected account as "selected_accounts_data".
	            intentInbox.putExtra("selected_accounts_data", selectedAccount);

	            startActivityForResult(intentInbox, 10016);
		    	break;
		    }
		    case R.id.media_bank:
		    	{
		    		// Media bank uses the second account's auth id for both the screen and the
		    		// contact-group request sent right after the screen starts.
		    		if(accountList.getAccountList().get(1) != null){
		    			ReferenceId refId = new ReferenceId("id.mediabank" , new ReferenceId( accountList.getAccountList().get(1).getAuth_id() , null ) );
		    			Intent intentInbox = new Intent(HomeScreenActivity.this, MediaBankCategoriesActivity.class);
		    			intentInbox.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    			intentInbox.putExtra("reference_id", refId);
		    			startActivityForResult(intentInbox, 10022);
		    			callnetworkForMediaBankGroups();
		    		}
		    		break;
		    	}
			case R.id.create_vms_home : {
				// Create buttons pass a reference holding just the auth id to the footer and clear
				// its from-alert flag; video shows the picker dialog without a text option, and
				// text starts text message creation directly.
				ReferenceId refId = new ReferenceId( selectedAccount.getAuth_id() , null) ;
				TabViewFooter tabs = ((TabViewFooter) findViewById(R.id.tab_view));
				tabs.setReferenceId(refId);
				tabs.setIsFromAlert(false);
				tabs.showCustomDialogWithoutTextOption();
				break;
			}
			case R.id.create_text_home : {
				ReferenceId refId = new ReferenceId( selectedAccount.getAuth_id() , null) ;
				TabViewFooter tabs = ((TabViewFooter) findViewById(R.id.tab_view));
				tabs.setReferenceId(refId);
				tabs.setIsFromAlert(false);
				tabs.startCreatingVMSForTextMessage(refId);
				break;
			}
		    case R.id.profile_page:
		    {
	    		LogUploader.addLog(HomeScreenActivity.TAG, "onClick()  clicked Invite App");
	    		ReferenceId refId = new ReferenceId( "id.profile.page" , new ReferenceId( selectedAccount.getAuth_id() , null ) );  
	            Intent intentInbox = new Intent(HomeScreenActivity.this, ProfilePageActivity.class);
	            intentInbox.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            intentInbox.putExtra("reference_id", refId);

	            startActivityForResult(intentInbox, 10021);
	        break;
		    }
		    case R.id.invitepage:
		    {
	    		LogUploader.addLog(HomeScreenActivity.TAG, "onClick()  clicked Invite App");
	    		ReferenceId refId = new ReferenceId( "id.invites" , new ReferenceId( selectedAccount.getAuth_id() , null ) );  
	            Intent intentInbox = new Intent(HomeScreenActivity.this, InvitePageActivity.class);
	            intentInbox.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            intentInbox.putExtra("reference_id", refId);

	            startActivityForResult(intentInbox, 10020);
	        break;
		    }
		    case R.id.candidate_form : {
	    		LogUploader.addLog(HomeScreenActivity.TAG, "onClick()  clicked Application Form");
	    		ReferenceId refId = new ReferenceId( "id.applicationform1" , new ReferenceId( selectedAccount.getAuth_id() , null ) );  
	    		// Util.dataList is cleared before the questions are fetched, so the form pages
	    		// start from empty data.
	    		Util.dataList.clearAll();
	    		Util.commonFunctionToCreateVMSCRequest(
	    				HomeScreenActivity.this,
	    				new ReferenceId("id.fetchquestions" , new ReferenceId(selectedAccount.getAuth_id(), null )),
	    				"/GetStatoilQuestions" , 
	    				"filter.fetchquestions",
	    				null, null);
	    		
	            Intent intentInbox = new Intent(HomeScreenActivity.this, ApplicationFormActivityPage1.class);
	            intentInbox.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            intentInbox.putExtra("reference_id", refId);
	            startActivityForResult(intentInbox, 10023);
	        break;
		    }
			}
		}
			
			
	}
	
	
	
	/**
	 * 
	 * @ResultReceiver class receives result of any network
	 *
	 */
	class ResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			 
	    	 LogUploader.addLog(TAG, "onReceive()  action: " + intent.getAction() );
			// The kill, wifi and REGISTRATION actions are checked first because they carry no
			// parsed response; every other action reads "resultMetaData". The catch at the end
			// logs any Throwable, so a bad payload never propagates out of onReceive.
			try {
		        
				// Any component broadcasting filter.killYourselfNow closes this screen.
				if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
					LogUploader.addLog(TAG, "killing activity");
					finish();
				} else if(intent.getAction().equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION) ){
					NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					// CONNECTED sets the shared wifi flag and retries failed uploads; every other
					// state only clears the flag.
					if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
						VMSConstants.isWifiConnected = true;
						HandleOutboxData.resetAndRetryFailedUploads(HomeScreenActivity.this, 0);
					} else {
						VMSConstants.isWifiConnected = false;
					}
				}				
				else if (intent.getAction().equalsIgnoreCase("com.google.android.c2dm.intent.REGISTRATION")) {
					// A REGISTRATION broadcast with an "error" extra starts the retry countdown;
					// one with an id stores it, stops the countdown and sends SetUserInfo; one
					// with neither changes nothing.
					String id = intent.getStringExtra("registration_id");
					LogUploader.addLog(TAG, "C2DM Registration call Id : " + id);
					if (intent.getStringExtra("error") != null) {
						startTimerForC2DMRegistration();
					}else {
						if (id != null) {

							// The id is saved under "c2dm_registration_id" in both the key-value
							// table and the preferences before it is used.
							Util.setValuesIntoKeyTableAndPreferences(HomeScreenActivity.this,
									"c2dm_registration_id", id);

							if(timer != null)
								timer.cancel();
							
							c2dmRegistrationToken = id;
							callSetUserInfo();
						}

					}
					
				} else {			
	        	 
				// A response with any error code shows at most one error dialog until
				// isNetworkErrorReported is cleared; a null response is ignored.
				Bundle  bundle = intent.getExtras();
	             VMSCParsedResponse  vpr = bundle.getParcelable("resultMetaData");
	             if(vpr != null && NetworkStatus.NO_ERROR != vpr.getErrorCode()) { // case for network failure
	            	 if(!isNetworkErrorReported){
	            		 isNetworkErrorReported = true;   
	            		 // handling for errors
	            		 UIUtil.handleErrorDialogs(HomeScreenActivity.this, vpr.getErrorCode(), true);
	            	 }
	             }else if(vpr != null){	             
	            	 
	            	 if(!Util.isVPRFromProvider(vpr)) { // force this to false so that next network request error will be reported to user.
		    			 isNetworkErrorReported = false;
		    		 }
	            	 
	            	 if(intent.getAction().equalsIgnoreCase("filter.inbox.unread.count")){
	            		
	            		 	if(NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode() &&  vpr.getData() != null ) {
	            		 		ReferenceId refId = Util.generateReferenceIdForMessages("id.unreadCount", true ,selectedAccount.getAuth_id());
			            			// Comparing unique ids drops counts meant for another account
			            			// or request that share the same filter action.
			            			if(refId.getUniqueID().equalsIgnoreCase(vpr.getReqId().getUniqueID()) ){
			            				MessageCount unreadCount = (MessageCount)vpr.getData();
			            				// A positive count shows the number, and zero (all read) or a
			            				// negative count clears and hides the label.
			            					View view = findViewById(R.id.inbox);
			            					CustomTextView inboxCount = (CustomTextView)view.findViewById(R.id.item_count);
			            					if(unreadCount.getMessageCount()> 0){
			            						inboxCount.setVisibility(View.VISIBLE);
			            						inboxCount.setText(String.valueOf(unreadCount.getMessageCount()));
			            					}else{
			            						inboxCount.setText("");
			            					    inboxCount.setVisibility(View.GONE);
			            					}
			            					// Redraws the badge after its text and visibility
			            					// change.
			            					inboxCount.invalidate();
			            			
	            		 		}
	            		 	}
	            	 }
	            	 else if(intent.getAction().equalsIgnoreCase("filter.getOutboxCount")){
	            		 	// The outbox reply is matched by the auth id in its reqId rather than
	            		 	// by the full unique id.
	            		 	if(NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode() &&  vpr.getData() != null &&
	         		    	    selectedAccount.getAuth_id().equalsIgnoreCase(Util.getAuthIdFromReferenceId(vpr.getReqId()))) {
	            		 		ReferenceId reqId = new ReferenceId();
		    	            	reqId.setId("id.getOutboxCount");
		    	            	reqId.setParentId(new ReferenceId( selectedAccount.getAuth_id() , null )) ;
	            		 		MessageCount outbxCount = (MessageCount)vpr.getData();
	            		 		View view = findViewById(R.id.outbox);
		        					CustomTextView outboxCount = (CustomTextView)view.findViewById(R.id.item_count);
		        					if(outbxCount.getMessageCount()> 0){
		        						outboxCount.setVisibility(View.VISIBLE);
		        						outboxCount.setText(String.valueOf(outbxCount.getMessageCount()));
		        					}else{
		        						outboxCount.setText("");
		        						outboxCount.setVisibility(View.GONE);
		        					}
		        					outboxCount.invalidate();
	            		 	}
	            	 }// for updating app on home screen
	            	 else if( intent.getAction().equalsIgnoreCase( "filter.getVmsAppVersionCheckHomeScreen" ) )
	            	 {
							// Only a successful network answer counts; a provider reply on this
							// action is ignored. Example: local "2.1" and server "2.3" compare to
							// -1, so "1" is stored and the popup opens; an equal or newer local
							// version leaves the stored "0" and shows nothing.
							if( vpr != null 
									&& vpr.getData() != null
									&& !Util.isVPRFromProvider( vpr )
								    && NetworkStatus.NO_ERROR == vpr.getErrorCode() 
									&& VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
								)
	            		 		{
								ApplicationUpdationInfo info = (ApplicationUpdationInfo) vpr.getData();
								// if the server has a newer version, show the update popup
								
								
				            		if( compareVersions( Util.getVersionName( HomeScreenActivity.this , HomeScreenActivity.class).trim(),
				            			info.getAppVersion().trim()	) < 0 		
				            		){
				            			// Storing "1" before showing the popup stops onCreate from
				            			// sending the check again.
				            			ContentProviderManager.setValueIntoKeyValueTable(HomeScreenActivity.this 
												, "setAppUpdateValue" 
												, "1");
				            			
				         				// Dismissing first means a second answer replaces the
				         				// popup instead of stacking another.
				         				mShareAppDialog = UIUtil
				        						.dismissDialog(mShareAppDialog);
				        				mShareAppDialog = UIUtil
				        						.showInformationDialogBox(HomeScreenActivity.this,
				        								false);
				        				TextView title = ((TextView) mShareAppDialog
				        						.findViewById(R.id.alert_title));
				        				
				        				title.setText(getString(R.string.appNewVersion));
				        				
				        				((TextView) mShareAppDialog
				        						.findViewById(R.id.new_version))
				        						.setText(getString(R.string.appNewVersionMessage));
				        				
				        				((Button) mShareAppDialog
				        						.findViewById(R.id.cancel_delete))
				        						.setText(getString(R.string.appNewVersionUpdateLater));
				        				
				        				((Button) mShareAppDialog
				        						.findViewById(R.id.cancel_delete))
				        						.setOnClickListener(new View.OnClickListener() {

				        					@Override
				        					public void onClick(View v) {
				        						mShareAppDialog.dismiss();
				        					}
				        				});
				        				
				        				((Button) mShareAppDialog
				        						.findViewById(R.id.ok_delete))
				        						.setText(getString(R.string.appNewVersionUpdateNow));
				        				
				        				((Button) mShareAppDialog
				        						.findViewById(R.id.ok_delete))
				        						.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
				        							
				        							// Opens the store link built in onCreate with an
				        							// ACTION_VIEW intent.
				        							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VMSConstants.ANDROID_MARKET_URL)));
				        							mShareAppDialog.dismiss();
				        						}
				        					});
				        				
				        				mShareAppDialog.show();	
				            			
				            		}	
	            		 		}
	            	 }
	            	 else if( intent.getAction().equalsIgnoreCase( "filter.dashboardBannerImage" ) )
	            	 {
	            		 // Redraws the banner images with the reference id of the image request
	            		 // that just finished.
	            		 if(NetworkStatus.NO_ERROR == vpr.getErrorCode()
	            		 		&& VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
	            		 		&&  vpr.getData() != null 
	            		 	)
	            		 {
	            			 // updating the banner images
	            			 UIUtil.setBannerImages( HomeScreenActivity.this , vpr.getReqId());
	            		 }  
	            	 }
	            	 else if( intent.getAction().equalsIgnoreCase( "filter.getDashboardBanner" ) )
	            	 {
	            		 if(NetworkStatus.NO_ERROR == vpr.getErrorCode()
	            		 		&& VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
	            		 	)
	            		 {	            			
	            			 DashboardBannersList banners = (DashboardBannersList) vpr.getData();
	            			 // A null or empty banner list keeps the previous bannersList, so
	            			 // banner clicks keep indexing the list already shown.
	            			 if(banners != null && banners.getDashboardBannersList() != null 
	            					 && banners.getDashboardBannersList().size() > 0 ) {
	            				 bannersList =  banners;
	            				 // updating the banner images
		            			 UIUtil.setBannerImages( HomeScreenActivity.this , vpr.getReqId());	            				 
	            			 }
	            			 // Rebuilds Util.dashBoardBannerBloggerData from the comma-separated
	            			 // preferences "banner_7_title" and "banner_7_shortcode", pairing
	            			 // entries by position.
	            			 if(Util.dashBoardBannerBloggerData!=null){
	            			 Util.dashBoardBannerBloggerData.clear();
	            			 SharedPreferences prefs = getSharedPreferences("account_data", 0);
	            			 String bannerBloggerNameString = prefs.getString("banner_7_title", null); 
	            			 String bannerBloggerShortcodeString = prefs.getString("banner_7_shortcode", null);
	            			 String bannerBloggerName[] = null;
	            			 String bannerBloggerShortcodes[] = null;
	            			 
	            			 if(bannerBloggerNameString!=null)
	            				 bannerBloggerName = bannerBloggerNameString.toString().split(","); 
	            			 
	            			 if(bannerBloggerShortcodeString!=null)
	            				 bannerBloggerShortcodes = bannerBloggerShortcodeString.toString().split(","); 
	            				
	            				 // Example: names "A,B" and shortcodes "x,y" add "A,x" and "B,y".
	            				 // The loop runs over the shortcodes and reads the name at the
	            				 // same index, so both preferences must exist and hold at least as
	            				 // many names as shortcodes.
	            				 for(int i=0;i<bannerBloggerShortcodes.length;i++){
	            					 Util.dashBoardBannerBloggerData.add(bannerBloggerName[i] + "," + bannerBloggerShortcodes[i]);
	            				 }
	            			 }
	            		 }  
	            	 }
	            	 else if( intent.getAction().equalsIgnoreCase( "filter.shareApp.vms" )) {
	            		 // The progress dialog closes whatever the outcome; only a successful
	            		 // answer with at least one message continues to shareAppViaVMS.
	            		 UIUtil.cancelProgressDialog(HomeScreenActivity.this);
	            		 if(NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) {
	            			 MessagesList messagesList = (MessagesList) vpr.getData();
	            			
	            			if(messagesList != null &&  messagesList.getMessagesList() != null
	            					&&  messagesList.getMessagesList().size() > 0) {
	            				shareAppViaVMS(messagesList.getMessagesList().get(0));
	            			}
	            		 }
	            	 } else if( intent.getAction().equalsIgnoreCase( "filter.set.user.info")){
	            				 	
	            		 // A successful SetUserInfo runs showActivationCompletePopup; the progress
	            		 // dialog is cancelled in every case, including failures.
	            		 if( bundle != null &&
	            				    vpr != null && 
	            					VMSCResponseStatus.SUCCESS == vpr.getResponseCode() && 
	            					NetworkStatus.NO_ERROR == vpr.getErrorCode() 
	            			)
	            		 {
	            			 showActivationCompletePopup();
	            		 	}
	            		 UIUtil.cancelProgressDialog(HomeScreenActivity.this);
	                		}else if( intent.getAction().equalsIgnoreCase( "filter.setEmailAdrress")){
	                		// Only closes the progress dialog.
	                		UIUtil.cancelProgressDialog(HomeScreenActivity.this);
	            	 }
	             }
			 } 
			}catch (Throwable e) {
				// Logs the action and the exception.
				LogUploader.addLog(TAG, "onReceive()  error while handling action " + intent.getAction() + " : " + e);
						  
				 }
		}
	}
	
	
	
}
