/*
 * Static helpers for the messaging client: they turn local database reads into broadcast-ready
 * responses, build server requests, and handle phone-number, date, file and preference chores.
 * Network calls are built in commonFunctionToCreateVMSCRequest or
 * commonFunctionToHandleOutboxCalls. Each makes a VMSCRequest with a form-encoded body and hands
 * it to sendVMSCRequestBC or its outbox twin, which start ActiveService and broadcast the request,
 * or broadcast a NO_INTERNET_CONNECTION response when offline. Much of the routing reads
 * ReferenceId chains, whose root id is taken as the account's auth id. Several settings live both
 * in the key-value table and in the "account_data" preferences, and the preferences are read
 * first.
 */
package selnevik.vms.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ActiveService;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.Databasehelper;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.ApplicationFormDataList;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.CommonContactListContainer;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.MediaBankCategoriesList;
import selnevik.vms.structs.MediaBankCategory;
import selnevik.vms.structs.MediaBankMessagesList;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ProductCategoriesList;
import selnevik.vms.structs.ProductCategory;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.SubscriptionList;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.ui.HomeScreenActivity;
import selnevik.vms.ui.SplashActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Most helpers are static; the stream, bitmap and list-comparison helpers are instance methods and
 * need a Util object. Every static synchronized method here locks the same Util.class monitor, so
 * a slow one such as the asset copy in moveFFmpegLibraryAssets holds up the reference-id and file
 * helpers on other threads.
 */
public class Util {
	private static final String TAG=Util.class.getSimpleName();
	/**
	 * Process-wide list reached through the class by every caller; it starts empty and has no
	 * locking of its own.
	 */
	public static ArrayList<String> dashBoardBannerBloggerData = new  ArrayList<String> ();
	/**
	 * Process-wide form data list, created once when the class loads and shared through the class
	 * without locking.
	 */
	public static ApplicationFormDataList dataList=new ApplicationFormDataList();
	/**
	 * Reads the messages for requestData from the provider and wraps them in a success response
	 * whose source is the Provider class name, which isVPRFromProvider checks for. When the list
	 * is null or empty, the response comes back with only its default fields set, so callers must
	 * test the response code rather than null.
	 */
	public static VMSCParsedResponse getMessagesListFromDB(Context context,VMSCRequest requestData){
		LogUploader.addLog(TAG,"getMessagesListFromDB()    ");
		VMSCParsedResponse vpr=new VMSCParsedResponse();
		MessagesList msgList ;
		// The last flag passed to getMessagesListFromDataAndBC is true unless some id in the
		// request's chain is "id.getMessagesFromMsisdn", matched ignoring case by
		// hasMatchingReferenceId, so per-number requests use the other read mode.
		if(!Util.hasMatchingReferenceId(requestData.getReqId(), "id.getMessagesFromMsisdn")){
			LogUploader.addLog(TAG,"getMessagesListFromDB()    Calling:getMessagesGroupedListFromDataAndBC  ");
			msgList = ContentProviderManager.getMessagesListFromDataAndBC(context,requestData,true,true);
		}else{
			msgList = ContentProviderManager.getMessagesListFromDataAndBC(context,requestData,true,false);
		}
		if(msgList!=null&&msgList.getMessagesList()!=null&&msgList.getMessagesList().size()>0){
			vpr.setErrorCode(NetworkStatus.NO_ERROR);
			vpr.setResponseCode(VMSCResponseStatus.SUCCESS);
			vpr.setReqId(requestData.getReqId());
			vpr.setBcSource(Provider.class.getName());
			vpr.setData(msgList);
			LogUploader.addLog(TAG,"getMessagesListFromDB()    Call BR for action : FILTER_BR_MESSAGES_GROUPED    with message list  ");
			Bundle data = new Bundle();		
			data.putParcelable("resultMetaData", vpr);
		}	
		return vpr;
	}
	
	/**
	 * Media bank version of getMessagesListFromDB: the same success wrapping when at least one
	 * message exists, and a default response otherwise.
	 */
	public static VMSCParsedResponse getMediaBankMessagesListFromDB(Context context,VMSCRequest requestData){		
		VMSCParsedResponse vpr=new VMSCParsedResponse();
		MediaBankMessagesList msgList = ContentProviderManager.getMediaBankMessagesListFromDataAndBC(context,requestData,true);
		if(msgList!=null&&msgList.getMessagesList()!=null&&msgList.getMessagesList().size()>0){
			vpr.setErrorCode(NetworkStatus.NO_ERROR);
			vpr.setResponseCode(VMSCResponseStatus.SUCCESS);
			vpr.setReqId(requestData.getReqId());
			vpr.setBcSource(Provider.class.getName());
			vpr.setData(msgList);
			Bundle data = new Bundle();		
			data.putParcelable("resultMetaData", vpr);
		}	
		return vpr;
	}
	
	
	
	/**
	 * Wraps pData in a success VMSCParsedResponse stamped with the Provider class name and puts it
	 * under "resultMetaData" in an Intent whose action is the filter; every branch of
	 * getDataFromDB returns this shape.
	 */
	private static Intent getIntentWithResponse(ReferenceId refId,Parcelable pData,String filter){
		VMSCParsedResponse vpr=new VMSCParsedResponse();
		vpr.setErrorCode(NetworkStatus.NO_ERROR);
		vpr.setResponseCode(VMSCResponseStatus.SUCCESS);
		vpr.setReqId(refId);
		vpr.setBcSource(Provider.class.getName());
		vpr.setData(pData);
		Intent intent=new Intent(filter);
		Bundle bundle=new Bundle();
		bundle.putParcelable("resultMetaData", vpr);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Picks a provider query by the filter string, compared ignoring case, and returns the reply
	 * Intent. It returns null when the filter is unknown or the query yields null, but the
	 * "filter.product.subscription.list" branch returns an Intent even when its list is null.
	 */
	public static Intent getDataFromDB(Context context,ReferenceId refId,long parentID,String filter){
		if(filter.equalsIgnoreCase("filter.product.categories")){
			ProductCategoriesList categoriesList = ContentProviderManager.getAllProductCategoriesFromDB(context, refId,parentID);
			if(categoriesList!=null){
				return Util.getIntentWithResponse(refId, categoriesList, filter);
			}
		}else if(filter.equalsIgnoreCase("filter.dirgetcategories")){		
			// For media bank categories, a made-up "All" entry with id "0", parented to refId,
			// goes first, and its count is the sum of every real category's count. For example,
			// counts 3 and 4 give "All" a count of 7, followed by the two real categories in their
			// original order.
			MediaBankCategoriesList categoriesListTemp = ContentProviderManager.getAllMediaBankCategoriesFromDB(context, refId);
			if(categoriesListTemp!=null){
				MediaBankCategory mAll = new MediaBankCategory();
				mAll.setName("All");
				mAll.setDescription("All");
				ReferenceId reqId =new ReferenceId();
				reqId.setId("0");
				reqId.setParentId(refId);
				mAll.setId(reqId);
				int count=0;
				for (MediaBankCategory mediaBankCategory : categoriesListTemp.getCategoryArr()) {
					count += mediaBankCategory.getVmscount();				
				}
				mAll.setVmscount(count);
				MediaBankCategoriesList categoriesList = new MediaBankCategoriesList();
				categoriesList.addCategory(mAll);
				for (MediaBankCategory mediaBankCategory : categoriesListTemp.getCategoryArr()) {
					categoriesList.addCategory(mediaBankCategory);				
				} 				
				return Util.getIntentWithResponse(refId, categoriesList, filter);
			}
		}else if(filter.equalsIgnoreCase("filter.products.list")){
			// The product list is keyed by the parent's id, so refId must have a parent here or
			// the call throws.
			SubscriptionList prodList = ContentProviderManager.getProductsListFromDB(context, refId,refId.getParentId().getId());
			if(prodList!=null){
				return Util.getIntentWithResponse(refId, prodList, filter);
			}
		}else if(filter.equalsIgnoreCase("filter.product.subscription.list")){
			SubscriptionList prodList = ContentProviderManager.getSubscriptionListFromDB(context);
				return Util.getIntentWithResponse(refId, prodList, filter);
		}else if(filter.equalsIgnoreCase("products.popular")){
			SubscriptionList prodList = ContentProviderManager.getPopularProductsListFromDB(context, refId,false);
			if(prodList!=null){
				return Util.getIntentWithResponse(refId, prodList, filter);
			}
			 
		}else if(filter.equalsIgnoreCase("products.popular.compare")){
			// The compare variant reads with the last flag true but replies on the
			// "products.popular" action, so receivers of the plain popular list get it too.
			SubscriptionList prodList = ContentProviderManager.getPopularProductsListFromDB(context, refId,true);
			if(prodList!=null){
				return Util.getIntentWithResponse(refId, prodList, "products.popular");
			}
	}
		return null;
	}
	
	/**
	 * Returns the first product found for refId's own id, or null when the provider gives no list
	 * or an empty one.
	 */
	public static SubscriptionData getProductInfoFromDB(Context context,ReferenceId refId){
		SubscriptionList prodList = ContentProviderManager.getProductInfoFromDB(context, refId,refId.getId());
		if(prodList!=null&&prodList.getSubList()!=null&&prodList.getSubList().size()>0){
			return prodList.getSubList().get(0);
		}
		return null;
	}
	/**
	 * The id string is parsed as an int before the lookup; a non-numeric id throws
	 * NumberFormatException.
	 */
	public static String getProductIDFromDB(Context context,String id){
		return ContentProviderManager.getProductIdFromDB(context, Integer.parseInt(id));
	}
	
	
	/**
	 * Queues a network subscription-status request. Passing "0" as the info text selects the
	 * single-request form with an empty ProductId in commonFunctionToCreateVMSCRequest.
	 */
	public static void getSubscriptionListFromNetwork(Context context,ReferenceId refId){
		Util.commonFunctionToCreateVMSCRequest(context, refId, "/GetSubscriptionStatusEx", "filter.product.subscription.list", null,"0");
	}
	
	/**
	 * Builds a multi-line diagnostic report: app name, version name and code, database version,
	 * screen size and density, then every static field of Build and Build.VERSION read through
	 * reflection. Fields that throw on access are skipped silently, so the listing can differ
	 * between platform releases.
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	public static StringBuilder getDeviceDetailedFormatedInfo(Context context,@SuppressWarnings("rawtypes") Class callingClass) {
		StringBuilder sb = new StringBuilder();
		// App Details
		sb.append("\nAppName: " + getAppName(context, callingClass));
		sb.append("\nAppVerName: " + getVersionName(context, callingClass));
		sb.append("\nAppVerCode: " + getVersionCode(context, callingClass));
		sb.append("\nAppDBVer: " + Databasehelper.getDatabaseVersion());
		
		// Display.getHeight and getWidth are deprecated, hence the suppression on the method; the
		// values are pixels of the default display.
		Display display = getScreenDimensions(context);
				// Screen Details
		sb.append("\nDiaplay (HeightxWidth): " + display.getHeight() + "x" + display.getWidth());
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		sb.append("\nDiaplay (densityDpi): " + metrics.densityDpi);
		

		// Device details
		sb.append("\nandroid.os.Build: " + "\n***********************************");
		// Only static fields are read, so f.get(null) needs no instance; constants and arrays
		// alike are appended through their string form.
		for (Field f : Build.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				try {
					sb.append("\n" + f.getName() + " : ").append(f.get(null));
				} catch (Throwable e) {
				}
			}
		}
		for (Field f : Build.VERSION.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				try {
					sb.append("\n" + "VERSION " + f.getName() + " : ").append(
							f.get(null));
				} catch (Throwable e) {
				}
			}
		}
		sb.append("\n***********************************");
		return sb;
	}

	
	/**
	 * True only in the MEDIA_MOUNTED state; a read-only mount or any other state gives false.
	 */
	public static boolean isSDCardUseable() {
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageWriteable = false;
		}
		return mExternalStorageWriteable;
	}
	
	/**
	 * Keeps the base URL up to, but not including, its first dot and joins the given url after a
	 * new dot. A base URL without a dot makes indexOf return -1, and substring then throws.
	 */
	public static String getUploadURL(Context ctx,String url){
		String baseUrl=ContentProviderManager.getBaseUrl(ctx);
		return baseUrl.substring(0,baseUrl.indexOf("."))+"."+url;
	}
	
	/**
	 * The two version getters read the PackageInfo of the package that owns callingClass;
	 * getPackageInfo returns null when that lookup fails.
	 */
	public static String getVersionName(Context context, Class callingClass) {
		return getPackageInfo(context, callingClass).versionName;
	}
	
	public static int getVersionCode(Context context, Class callingClass) {
		return getPackageInfo(context, callingClass).versionCode;
	}

	/**
	 * Looks up the application label of callingClass's package. Any lookup failure, including a
	 * null PackageInfo, gives an empty string instead of an exception.
	 */
	public static String getAppName(Context context, Class callingClass) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(getPackageInfo(context, callingClass).packageName, 0);
		} catch(final PackageManager.NameNotFoundException e) {
			ai = null;
		}catch(Exception e){
			ai = null;
		}
		final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "");
		return applicationName;
	}
	
	/**
	 * Resolves the package through a ComponentName, so the package that holds the class is used; a
	 * NameNotFoundException is logged and null returned.
	 */
	private static PackageInfo getPackageInfo(Context context, Class callingClass) {
		ComponentName comp = new ComponentName( context, callingClass);
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUploader.addLog(TAG,e);
		}
		return pinfo;
	}
	
	/**
	 * Reads the WebView user agent without showing a WebView. It first tries the non-public
	 * WebSettings(Context, WebView) constructor, made accessible by reflection; if that throws, it
	 * builds a real WebView. If both fail, the default "Android" is returned.
	 */
	public static String getUserAgent(Context context) {
		String userAgentString = "Android"; // Default if result not found.
		try {
			Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
			constructor.setAccessible(true);
			try {
				WebSettings settings = constructor.newInstance(context, null);
				userAgentString = settings.getUserAgentString();
			} finally {
				// Accessibility is reset in finally, so the constructor is left as it was even
				// when newInstance throws.
				constructor.setAccessible(false);
			}
		} catch (Throwable e) {
			LogUploader.addLog(TAG,e);
			try {
				Context mContext = null;
				mContext = context;
				WebView m_webview=null;
				// A WebView needs a Looper on the thread that creates it, so off the main thread
				// one is prepared for this thread first and quit afterwards.
				if(Thread.currentThread().getName().equalsIgnoreCase("main")){
					m_webview = new WebView(mContext);
					userAgentString =  m_webview.getSettings().getUserAgentString();
				}else{
					mContext =context;
					Looper.prepare();
					m_webview = new WebView(mContext);
					userAgentString =  m_webview.getSettings().getUserAgentString();	
					Looper.myLooper().quit();
					Looper.loop();
				}
			} catch (Exception e1) {
				LogUploader.addLog(TAG,e1);
			}
			
		}
		return userAgentString;
	}

	/**
	 * Joins recipient addresses with a comma after each one, the last included. Contact types 1, 4
	 * and 5 add the MSISDN, type 2 the email and type 3 the group data read from the provider;
	 * other types are skipped. A type 1 and a type 2 contact give "<msisdn>,<email>,", and a null
	 * or empty list gives "".
	 */
	public static String getRecipientsString(Context context,CommonContactListContainer cList) {
		String recipients ="";
		if(cList!=null&&cList.getCommonContactList()!=null){
			int count=cList.getCommonContactList().size();
			if(count>0){
				for (CommonContactsData cData : cList.getCommonContactList()) {
					if(cData.getContact_type()==1){
						recipients+=cData.getMsisdn()+",";					
					}
					 else if(cData.getContact_type()==2){
							recipients+=cData.getEmail()+",";					
					}else if (cData.getContact_type()==4){
						recipients+=cData.getMsisdn()+",";
					}else if (cData.getContact_type()==5){
						recipients+=cData.getMsisdn()+",";
					}
					else if(cData.getContact_type()==3){					
						recipients+=ContentProviderManager.getGroupsDataFromGroupID(context, cData.getGroup_id()) +",";					
					}
				}
				return recipients;
			}else{
				return recipients;
			}
		}
		return recipients;
	}
	
	/**
	 * Collects the group ids of type 6 contacts only, each followed by a comma, for example
	 * "12,15,"; any other contact adds nothing.
	 */
	public static String getMediaBankGroupsString(Context context,CommonContactListContainer cList) {
		String recipients ="";
		if(cList!=null&&cList.getCommonContactList()!=null){
			int count=cList.getCommonContactList().size();
			if(count>0){
				for (CommonContactsData cData : cList.getCommonContactList()) {
					if(cData.getContact_type()==6){
						recipients+=cData.getGroup_id() +",";				
					}
				}
				return recipients;
			}else{
				return recipients;
			}
		}
		return recipients;
	}
	
	/**
	 * True only when how_it_works.mp4 exists in the app's external directory and its length equals
	 * the size stored under "howItWorksVideoFileSize", so a partly downloaded file counts as
	 * unavailable. A stored size that is not a number throws NumberFormatException.
	 */
	public static boolean isHowItWorksVideoAvailable(Context context){
		boolean isVideoAvailable =false;
		File file=Util.getVMSAppExternalDir();
		if(file!=null){						
			File myPath=new File(file,"how_it_works.mp4");
			if(myPath.exists()){
				String fileSize =ContentProviderManager.getValueFromKeyValueTable(context, "howItWorksVideoFileSize");
				if(fileSize!=null){
					long size = Long.parseLong(fileSize.trim());
					if(size == myPath.length()){
						isVideoAvailable =true;
					}
				}
			}
		}		
		return isVideoAvailable;
	}

	/**
	 * Returns the MSISDN of the first account of type 0 in the list for refId's auth id, or an
	 * empty string when the list is null or none matches.
	 */
	public static String getMsisdn(Context context,ReferenceId refId) {
		AccountsList accList = getAccountsListFromProvider(context, refId);
		if(accList!=null){
			for (Account acc : accList.getAccountList()) {
				if(acc.getAccount_type()==0){
					return acc.getMsisdn();
				}
			}
		}
		return "";
	}
	
	/**
	 * The account list is looked up by the root id of refId's chain, as returned by
	 * getAuthIdFromReferenceId.
	 */
	public static AccountsList getAccountsListFromProvider(Context context,ReferenceId refId){
		return ContentProviderManager.getAccountsListFromDB(context, Util.getAuthIdFromReferenceId(refId));
	}
	public static int getNumberOfAccountsFromProvider(Context context){
		return ContentProviderManager.getNumberOfAccountsFromDB(context);
	}
	/**
	 * Strips every non-digit. A leading '+' is put back only when at least 8 digits remain; with
	 * fewer, the result is null. So "+44 (20) 7946" keeps 8 digits and gives "+44207946", "+12 34"
	 * gives null, and "0 12" gives "012". The input must be non-empty, because its first character
	 * is read.
	 */
	public static String cleanMSISDN(String number){
	    boolean hasPlusSign = false;
	    if(number.charAt(0) == '+'){
	        hasPlusSign = true;
	    }
	    String number1 = number.replaceAll("[^\\d]", "");
	    if(hasPlusSign){
	        if(8 > number1.length()){
	            number1 = null;

	        }else{
	            number1 ="+"+number1;
	        }
	    }

	    return number1;
	}
	
	
	/**
	 * Joins each contact's name, or its email when the name is null, or "" when both are null,
	 * with " , " between entries: names A and B give "A , B". A null or empty list returns null,
	 * not "".
	 */
	public static String getEmailsListFromRecipientsList(CommonContactListContainer cList) {
		String recipientsNames =null;
		if(cList!=null&&cList.getCommonContactList()!=null&&cList.getCommonContactList().size()>0){
			int count=cList.getCommonContactList().size();
			for(int i=0;i<count;i++){
				CommonContactsData contactsData = cList.getCommonContactList().get(i);
				String name ;
				if(contactsData.getName()!=null){
					name = contactsData.getName();
				}else if(contactsData.getEmail()!=null){
					name=contactsData.getEmail();
				}else{
					name="";
				}
				if(i==0){
					recipientsNames = name; 
				}else{
					recipientsNames = recipientsNames + " , "+name;
				}
			}
			return recipientsNames;
		}else{
			return recipientsNames;
		}
	}
	
	/**
	 * Like getEmailsListFromRecipientsList, but the fallback depends on the contact type. Types 1,
	 * 4 and 5 fall back to the number, type 2 to the email, and type 3 to "Group"; type 6 gets a
	 * "TM:" prefix on its name, or "MediaBank Group" without one. An unknown type adds an empty
	 * entry that is still joined with separators.
	 */
	public static String getNamesListFromRecipientsList(CommonContactListContainer cList) {
		String recipientsNames =null;
		if(cList!=null&&cList.getCommonContactList()!=null&&cList.getCommonContactList().size()>0){
			int count=cList.getCommonContactList().size();
			for(int i=0;i<count;i++){
				CommonContactsData contactsData = cList.getCommonContactList().get(i);
				String name ="";
				if(contactsData.getContact_type()==1){
					if(contactsData.getName()!=null){
						name = contactsData.getName();
					}else if(contactsData.getNumber()!=null){
						name=contactsData.getNumber();
					}else{
						name="";
					}
				}else if(contactsData.getContact_type()==2){
					if(contactsData.getName()!=null){
						name = contactsData.getName();
					}else if(contactsData.getEmail()!=null){
						name=contactsData.getEmail();
					}else{
						name="";
					}
				}else if(contactsData.getContact_type()==4||
						contactsData.getContact_type()==5){
					if(contactsData.getName()!=null){
						name = contactsData.getName();
					}else if(contactsData.getNumber()!=null){
						name=contactsData.getNumber();
					}else{
						name="";
					}
				}else if(contactsData.getContact_type()==3){
					if(contactsData.getName()!=null){
						name = contactsData.getName();
					}else{
						name="Group";
					}
				}
				else if(contactsData.getContact_type()==6){
					if(contactsData.getName()!=null){
						name = "TM:"+contactsData.getName();
					}else{
						name="MediaBank Group";
					}
				}
				
				if(i==0){
					recipientsNames = name; 
				}else{
					recipientsNames = recipientsNames + " , "+name;
				}
			}
			return recipientsNames;
		}else{
			return recipientsNames;
		}
	}
	
	/**
	 * Turns a dialled number into international form without a '+'. After cleaning, fewer than 3
	 * characters gives null, and fewer than 8 is returned as cleaned. Longer numbers lose a
	 * leading IDD and are kept as they are, or lose a leading NDD and get cc in front. A result
	 * shorter than a positive minLength gives null.
	 */
	public static String validateMSISDN(String number, String cc, List<String> IDDs, List<String> NDDs, int minLength) {
		if (number == null) {
			return null;
		}
		// 1. Clean the number
			number = cleanMSISDN(number.trim());
			// cleanMSISDN keeps a '+' only for 8 or more digits, so any '+' still here sits on a
			// number long enough to reach the IDD check.
			if(number==null || number.length()==0){
				return null;
			}
			
			if(number.length()<3){
				return null;
			}		
		
			String entNumber = null;
			
		// 2. A number shorter than 8 digits is returned as cleaned
		if(number.length()<8){
			return number;
		}

		// 3. Check if the string starts with an IDD
		else {	
			// Add the "+" sign a dialable IDD (though it might not be valid).
			IDDs.add("+");

			// '+' was appended to the caller's IDD list, so a leading plus is stripped like any
			// other IDD. For "+4412345678" with IDDs ["00"], "00" fails, "+" matches, and
			// "4412345678" is left.
			for (int i = 0; i < IDDs.size(); i++) {
				int lengthIDD = IDDs.get(i).length();
				String extracted = number.substring(0, lengthIDD);

				if (extracted.equals(IDDs.get(i))) {
					entNumber = number.substring(lengthIDD);
					break;
				}
			}
		}

		// 4. Check if the string start with an NDD (if no IDD was identified)
		if (entNumber == null) {
			// With no IDD found, the first matching NDD is replaced by the country code: cc "44"
			// and NDDs ["0"] turn "0123456789" into "44123456789". When NDDs is empty, cc is put
			// in front of the whole number; when NDDs is non-empty and none matches, the result
			// stays null.
			for (int i = 0; i < NDDs.size(); i++) {
				int lengthNDD = NDDs.get(i).length();
				String extracted = number.substring(0, lengthNDD);
				if (extracted.equals(NDDs.get(i))) {
					entNumber = cc + number.substring(lengthNDD);
					break;
				}
			}
			if (NDDs.size() == 0) {
				entNumber = cc + number;
			}
		}
		// 5. Check if the entNumber (entered number)
		if (entNumber != null && minLength > 0 && entNumber.length() < minLength) {
			// Only a positive minLength is enforced; with 0 or less, any length passes.
			entNumber = null;
		}
		return entNumber;
	}
	
	/**
	 * Cleans the number and removes the first NDD that matches its start; with no match the
	 * cleaned number is returned unchanged. Null input, or a null result from cleaning, gives
	 * null. For NDDs ["0"], "012 345" becomes "12345".
	 */
	public static String validateNDD(String number, List<String> NDDs) {
		if (number == null) {
			return null;
		}else{
		  number = cleanMSISDN(number);
		}
		if(number == null || number.trim().length()==0){
			return null;
		}
		String entNumber = number;
		for (int i = 0; i < NDDs.size(); i++) {
			int lengthNDD = NDDs.get(i).length();
			String extracted = number.substring(0, lengthNDD);
			
			if (extracted.equals(NDDs.get(i))) {
				entNumber = number.substring(lengthNDD);
				break;
			}
		}
		return entNumber;
	}
	
	/**
	 * Adds a leading '+' when the number is longer than 8 characters and has none: "123456789"
	 * becomes "+123456789", while 8 characters or fewer come back unchanged. An empty string
	 * throws, because its first character is taken.
	 */
	public static String getValidatedNumber(String number){
		if(number!=null&&!number.substring(0,1).equals("+") && 8 < number.length()){
			return "+"+number;	
		}
		return number;
	}


	/**
	 * Returns true when the context is null, since the check is skipped. Otherwise it is true only
	 * when an active network exists, is available and is connected. A missing connection is always
	 * logged; details of a connected network are logged only when printDetails is set.
	 */
	public static boolean isInternetConnectionAvaliable(Context mContext,boolean printDetails) {
		boolean isReachable=true; //by default 
		if (mContext != null) {
			ConnectivityManager cm = (ConnectivityManager) (mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
			NetworkInfo netInfo = null;
			if(cm!=null){
				netInfo = cm.getActiveNetworkInfo();
			}
			if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
				if(printDetails){
					LogUploader.addLog(TAG, "isInternetConnectionAvaliable() - CONNECTED NETWORK INFO: "	+ netInfo.toString());	
				}
			} else {					
				LogUploader.addLog(TAG, "isInternetConnectionAvaliable() - Internet Connection Not Present");
				isReachable=false;	
			}
		}
		return isReachable;
	}
	
	/**
	 * Logs every field of the upload request along with the caller's location. Only the reference
	 * id and its parent are checked for null, so vurTemp itself must not be null.
	 */
	public static void getLogVMSUploadrequest(int location,String fileName,String functionName,VMSUploadRequest vurTemp){
			LogUploader.addLog(TAG,"getLogVMSUploadrequest() :: Caller-> "+fileName+"   ::  Function-> "+functionName+"   :: location-> "+location );
					LogUploader.addLog(TAG," Filepath = "+vurTemp.getFilepath());	
					LogUploader.addLog(TAG," UploadMode = "+vurTemp.getUploadMode());
					LogUploader.addLog(TAG," UploadStep = "+vurTemp.getUploadStep());
					LogUploader.addLog(TAG," MediaSourceType = "+vurTemp.getMediaSourceType());
					LogUploader.addLog(TAG," Intentfilter = "+vurTemp.getIntentFilter());		
					if(vurTemp.getReqId()!=null){
						LogUploader.addLog(TAG," RefId = "+vurTemp.getReqId().getId());
						if(vurTemp.getReqId().getParentId()!=null){
							LogUploader.addLog(TAG," Parent RefId = "+vurTemp.getReqId().getParentId().getId());
						}else{
							LogUploader.addLog(TAG," Parent refId is NULL");
						}
					}else{
						LogUploader.addLog(TAG," refId is NULL");
					}	
					LogUploader.addLog(TAG," FileType = "+vurTemp.getFileType());
					LogUploader.addLog(TAG," FileExtension = "+vurTemp.getFileExt());
					LogUploader.addLog(TAG," TotalChunk = "+vurTemp.getTotal_chunks());
					LogUploader.addLog(TAG," ChunkSize = "+vurTemp.getChunkSize());
					LogUploader.addLog(TAG," Chunkkey = "+vurTemp.getChunkKey());
		
	}
	
	
	/**
	 * Asks the provider for outbox status by wrapping referenceId under an "id.status" node, with
	 * parent compare level 2.
	 */
	public static void sendBCToCPGetOutboxData(Context ctx,ReferenceId referenceId){
		Util.sendDataRequestToCP(ctx, new ReferenceId("id.status",referenceId),"filter.outbox.status", VMSCRequestMode.NEW_SINGLE, 2);
	}
	
	/**
	 * Returns the window manager's default display; callers read its size and metrics.
	 */
	public static Display getScreenDimensions(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
		.getDefaultDisplay();
		return display;
	}
	
	
	/**
	 * Formats an epoch-millisecond time with the given SimpleDateFormat pattern, in the device's
	 * default time zone.
	 */
	public static  String getDate(long milliSeconds, String dateFormat)
	 {
		 SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
	     Calendar calendar = Calendar.getInstance();
	     calendar.setTimeInMillis(milliSeconds);
	     return formatter.format(calendar.getTime());
	 }
	
	/**
	 * Splits a server timestamp of the form yyyy-MM-ddTHH:mm:ss.fff into six fields. Everything
	 * from the first '.' on is dropped, and '-', 'T' and ':' all become separators, so index 0 is
	 * the year and index 5 the seconds. An empty input returns null; a null input throws.
	 */
	public static String[] getDateTimeSplit(String dateTime){
		String[] retVal = null;
		if (dateTime.length()==0){
			return null;
		}else{ 
			 String tmpStr = dateTime.split("[.]")[0].replace("-", ",").replace("T", ",").replace(":", ",");
			 if(tmpStr.length()==0){
				 retVal = null;
			 }else{
				 retVal = tmpStr.split(",");
			 }
		 }
		return retVal;
	}
	
	
	/**
	 * Same split as getDateTimeSplit, for outbox timestamps that put a space instead of 'T'
	 * between date and time.
	 */
	public static String[] getDateTimeSplitForOutbox(String dateTime){
		String[] retVal = null;
		if (dateTime.length()==0){
			return null;
		}else{ 
			 String tmpStr = dateTime.split("[.]")[0].replace("-", ",").replace(" ", ",").replace(":", ",");
			 if(tmpStr.length()==0){
				 retVal = null;
			 }else{
				 retVal = tmpStr.split(",");
			 }
		 }
		return retVal;
	}
	
	
	/**
	 * Reads a server time and fills a Time with seconds through year from the split, with the
	 * month made 0-based. It then moves the Time to the device's time zone and returns it as
	 * "yyyy-MM-dd HH:mm:ss". Returns null when the input does not split.
	 */
	public static String getLocaledDateTimeFromString(String str){
		
		
		String dateTime = null;
		Time time = new Time("TIMEZONE_UTC");
		String[] serverTime = getDateTimeSplit(str.trim());
		if (serverTime != null) {
			time.set(Integer.valueOf(serverTime[5]),
					Integer.valueOf(serverTime[4]),
					Integer.valueOf(serverTime[3]),
					Integer.valueOf(serverTime[2]),
					Integer.valueOf(serverTime[1]) - 1,
					Integer.valueOf(serverTime[0]));
		time.switchTimezone(TimeZone.getDefault().getID());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// The Time fields are joined without padding, then parsed and formatted again, which
			// pads them: a month of 5 comes out as "05".
			date = df.parse(time.year + "-" + (time.month + 1)+ "-" + time.monthDay + " " + time.hour+ ":" + time.minute+ ":" + time.second);
		} catch (ParseException e) {
			LogUploader.addLog(TAG,e);
		}
		if (date != null) {
			dateTime = df.format(date);
		}
	}
	return dateTime;
}
	



	
	
	/**
	 * Same conversion as getLocaledDateTimeFromString, but the result stops at minutes:
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String getLocaledDateTimeFromStringWithoutSeconds(String str){
		
		
		String dateTime = null;
		Time time = new Time("TIMEZONE_UTC");
		String[] serverTime = getDateTimeSplit(str.trim());
		if (serverTime != null) {
			time.set(Integer.valueOf(serverTime[5]),
					Integer.valueOf(serverTime[4]),
					Integer.valueOf(serverTime[3]),
					Integer.valueOf(serverTime[2]),
					Integer.valueOf(serverTime[1]) - 1,
					Integer.valueOf(serverTime[0]));
		time.switchTimezone(TimeZone.getDefault().getID());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = df.parse(time.year + "-" + (time.month + 1) + "-" + time.monthDay + " " + time.hour + ":" + time.minute);
		} catch (ParseException e) {
			LogUploader.addLog(TAG,e);
		}
		if (date != null) {
			dateTime = df.format(date);
		}
	}
	return dateTime;
}
		
		

		
	

	
	/**
	 * Minutes-only local conversion for outbox timestamps, which are split on a space rather than
	 * on 'T'.
	 */
	public static String getLocaledDateTimeFromStringWithoutSecondsForOutbox(String str){
		
		
		String dateTime = null;
		Time time = new Time("TIMEZONE_UTC");
		String[] serverTime = getDateTimeSplitForOutbox(str.trim());
		if (serverTime != null) {
			time.set(Integer.valueOf(serverTime[5]),
					Integer.valueOf(serverTime[4]),
					Integer.valueOf(serverTime[3]),
					Integer.valueOf(serverTime[2]),
					Integer.valueOf(serverTime[1]) - 1,
					Integer.valueOf(serverTime[0]));
		time.switchTimezone(TimeZone.getDefault().getID());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = df.parse(time.year + "-" + (time.month + 1) + "-" + time.monthDay + " " + time.hour + ":" + time.minute);
		} catch (ParseException e) {
			LogUploader.addLog(TAG,e);
		}
		if (date != null) {
			dateTime = df.format(date);
		}
	}
	return dateTime;
}
		
		


	/**
	 * Converts a server time to local time, then rebuilds it as "dd MMM yyyy HH:mm", with the
	 * month as a short name in the default locale. Null input, or a conversion without both a date
	 * part and a time part, gives an empty string.
	 */
	public static String getLocaledDateTimeFromStringWithoutSecondsSpecifiedFormat(String str){
		
		String myString = "";
		if(str!=null){
		String dateTime = getLocaledDateTimeFromStringWithoutSeconds(str);
		
		if(dateTime!=null && dateTime.length()>0){
			
			
			 String[] new_format = dateTime.split(" ");
			
			
			  
		  
			if(new_format!=null && new_format.length>1){
				
				
				String[] yearly_date = new_format[0].split("-");
				String[] hourly_date = new_format[1].split(":");
				
				if(hourly_date!=null && hourly_date.length>1 && yearly_date!=null && yearly_date.length>2){
				
				 // The deprecated Date constructor counts years from 1900 and months from 0, hence
				 // the two subtractions.
				 Date d = new Date(Integer.parseInt(yearly_date[0]) - 1900,Integer.parseInt(yearly_date[1]) - 1,Integer.parseInt(yearly_date[2]),
		            		Integer.valueOf(hourly_date[0]),Integer.valueOf(hourly_date[1]));
		            Format formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");
		            myString= formatter.format(d);
				}
				
		            	
			}
		}
		}
		return myString;
}
		
		
		
	

	/**
	 * Reassembles the six split fields as "yyyy-MM-dd HH:mm:ss", with no time-zone conversion and
	 * the fields' padding kept as given; null when the input does not split.
	 */
	public static String getDateTimeFromString(String str){
		String dateTime = null;
		String[] serverTime = getDateTimeSplit(str.trim());
		if (serverTime != null) {
			dateTime = serverTime[0] + "-" + serverTime[1] + "-" + serverTime[2] + " " + serverTime[3] + ":" + serverTime[4] + ":" + serverTime[5];
		}
		return dateTime;
	}
	
	/**
	 * Current time in UTC as "yyyy-MM-dd HH:mm".
	 */
	public static String getCurentDateTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = sdf.format(new Date());
		return utcTime;
	}
	
	/**
	 * Current UTC time with seconds, the form used for group timestamps.
	 */
	public static String getCurentDateTimeForGroups(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = sdf.format(new Date());
		return utcTime;
	}
	
	/**
	 * TimeZone.getTimeZone returns GMT for an id it does not know, such as "TIMEZONE_UTC", so this
	 * also formats the current time with a zero offset.
	 */
	public static String getCurentDateTimeForOutboxDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("TIMEZONE_UTC"));
		String utcTime = sdf.format(new Date());
		return utcTime;
	}


	/**
	 * Counts grouped messages under an "id.getMessagesGrouped" node placed above mRefrenceId.
	 */
	public static String getTotalMessagesGroupedCount(Context context, ReferenceId mRefrenceId) {
		ReferenceId refId= new  ReferenceId("id.getMessagesGrouped", mRefrenceId);
		return ContentProviderManager.getTotalMessagesGroupedCount(context, refId);
	}
	/**
	 * Returns the dialog unchanged.
	 */
	public static Dialog getDialogWithScreenSize(Dialog dialog) {
		return dialog;
	}

	public static int getTotalMessageCountFromMsisdn(Context ctx, ReferenceId mReferenceId) {		
		return ContentProviderManager.getMessagesCountFromMsisdnDB(ctx, mReferenceId);
	}

	/**
	 * Reads the stored per-number message count, adds or removes one, and writes it back;
	 * decrementing stops at 0, so a count of 0 stays 0. The read and the write are separate
	 * provider calls with no lock between them.
	 */
	public static void setTotalMessageCountFromMsisdn(Context ctx, ReferenceId mReferenceId,boolean needIncrement) {
		int totalMessagesCountFromMsisdn = Util.getTotalMessageCountFromMsisdn(ctx, mReferenceId);
		if(needIncrement){
			totalMessagesCountFromMsisdn++;
		}else{
			if(totalMessagesCountFromMsisdn>0){
				totalMessagesCountFromMsisdn--;
			}
		}
		ContentProviderManager.setMessagesCountFromMsisdnDB(ctx, mReferenceId, totalMessagesCountFromMsisdn);
	}


	/**
	 * Maps screen density to an icon edge in pixels: low 24, medium 32, extra-high 64. High or any
	 * other density gives 48, which is also the result when reading the metrics throws.
	 */
	public static int getIconSize(Context ctx) {
		int i=48;
		try {
			

				final DisplayMetrics metrics = new DisplayMetrics();
				getScreenDimensions(ctx).getMetrics(metrics);
				switch (metrics.densityDpi) {
					case DisplayMetrics.DENSITY_LOW:
						i=24;
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
						i=32;
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						i=64;
						break;
				}
			
		} catch (Throwable e) {
			LogUploader.addLog(TAG,e);
		}
		return i;
	}

	/**
	 * Builds the chain id → "id.inbox" or "id.sent" → authId. getAuthIdFromReferenceId on it
	 * returns authId, and isInboxReferenceId follows isInbox.
	 */
	public static ReferenceId generateReferenceIdForMessages(String id,boolean isInbox, String authId) {
		ReferenceId reqId = new ReferenceId();
		reqId.setId(id);
		reqId.setParentId(new ReferenceId((isInbox?"id.inbox":"id.sent")	,	
				new ReferenceId(authId,null)));
		return reqId;
	}

	/**
	 * Formats a duration as two-digit minutes and seconds: 125000 ms is 125 s, so 2 minutes and 5
	 * seconds, giving "02:05". Anything under one whole second returns "0:00". Minutes are not
	 * capped, so 3600000 ms gives "60:00".
	 */
	public static String getVideoLength(int millisec) {
		String length="0:00";
		int totalSec=millisec/1000;
		if(totalSec>0){
			float sec= ((float)totalSec)%60;
			int minutes=totalSec/60;
			length=String.format("%02d:%02d", minutes,1>sec?(int)(sec*100):(int)sec);
		}
		return length;
	}

	/**
	 * True when the response's source is the Provider class name, which is how this class marks
	 * responses built from the database.
	 */
	public static boolean isVPRFromProvider(VMSCParsedResponse vpr) {
		if(vpr!=null&&vpr.getBcSource()!=null){
			return vpr.getBcSource().equalsIgnoreCase(Provider.class.getName());
		}
		return false;
	}


	/**
	 * Walks to the root of the chain and returns its id, which every request builder here treats
	 * as the account's auth id. For id → "id.inbox" → "abc" it returns "abc"; a null refId gives
	 * null.
	 */
	public static String getAuthIdFromReferenceId(ReferenceId refId) {
		String authId = null;
		if (refId != null) {
			while (refId != null) {
				authId = refId.getId();
				refId = refId.getParentId();
			}
		}
		return authId;
	}
	
	
	public static boolean isInboxReferenceId(ReferenceId refId) {
		return hasMatchingReferenceId(refId, "id.inbox");
	}
	
	public static boolean isSentReferenceId(ReferenceId refId) {
		return hasMatchingReferenceId(refId, "id.sent");
	}
	
	/**
	 * Trims the id, then looks for it, ignoring case, in the node and all its ancestors; a null or
	 * blank id never matches.
	 */
	public static boolean hasMatchingReferenceId(ReferenceId refId, String id) {
		id = (id == null ? "" : id.trim());
		if (id.length() != 0) {
			while (refId != null) {
				String myId = refId.getId();
				if (id.equalsIgnoreCase(myId)) {
					return true;
				}
				refId = refId.getParentId();
			}
		}
		return false;
	}
	/**
	 * Builds the thumbnail cache key by appending "$#$id.img.thumb" to the id found under an
	 * "id.VmsId" node; null when the chain has no such node.
	 */
	public synchronized static String getVMSThumbPathFromRef(ReferenceId refId) {
		String vmsThumbnailId= getVMSIdFromRef(refId);
		if(vmsThumbnailId!=null){
			vmsThumbnailId +="$#$id.img.thumb";
		}
		return vmsThumbnailId;
	}
	
	/**
	 * Product thumbnail key: the id found under an "id.products" node plus the thumbnail suffix,
	 * or null.
	 */
	public synchronized static String getVMSProductThumbPathFromRef(ReferenceId refId) {
		String vmsThumbnailId= getProductIdFromRef(refId);
		if(vmsThumbnailId!=null){
			vmsThumbnailId +="$#$id.img.thumb";
		}
		return vmsThumbnailId;
	}
	
	/**
	 * Popular-product thumbnail key: the id under an "id.popular.products" node plus the popular
	 * thumbnail suffix.
	 */
	public synchronized static String getVMSPopularProductThumbPathFromRef(ReferenceId refId) {
		String vmsThumbnailId= getPopularProductIdFromRef(refId);
		if(vmsThumbnailId!=null){
			vmsThumbnailId +="$#$id.popular.img.thumb";
		}
		return vmsThumbnailId;
	}
	
	/**
	 * Uses refId's own id instead of searching the chain, so refId must not be null.
	 */
	public synchronized static String getPopularProductThumbPathFromRef(ReferenceId refId) {
		String vmsThumbnailId= refId.getId();
		if(vmsThumbnailId!=null){
			vmsThumbnailId +="$#$id.popular.img.thumb";
		}
		return vmsThumbnailId;
	}

	
	/**
	 * Appends the thumbnail suffix directly to a known VMS id.
	 */
	public static String getVMSThumbPathFromVMSID(String vmsID) {
		return vmsID +="$#$id.img.thumb";	
	}
	
	
	/**
	 * Builds a short chain used as a map key from a message reference. It keeps the id found
	 * directly under an "id.msisdn" node, linked to that label. On reaching a node whose parent is
	 * "id.VmsId", it re-links the label to the chain above that parent and stops. The "id.msisdn"
	 * node must be met first on the way up, because the "id.VmsId" step reads the parent set
	 * there.
	 */
	public static synchronized String getUniqueIdForHashMap(ReferenceId refId) {
		ReferenceId tempRefId = new ReferenceId();
		String parent="";
		if(refId!=null){
			while (refId!=null && refId.getParentId()!=null) {
				parent = refId.getParentId().getId();
				if (parent.equalsIgnoreCase("id.msisdn")) {
					tempRefId.setId(refId.getId());
					tempRefId.setParentId(new ReferenceId(refId.getParentId().getId(),null));
				} else if (parent.equalsIgnoreCase("id.VmsId")) {
					tempRefId.setParentId(new ReferenceId(tempRefId.getParentId().getId(), refId.getParentId().getParentId()));
					break;
				}
				refId = refId.getParentId();
			}
		}
		return tempRefId.getUniqueID();
	}
	 
	/**
	 * The VMS id is the id of the node whose parent's id is "id.VmsId".
	 */
	public static synchronized String getVMSIdFromRef(ReferenceId refId) {
		return getIdFromRef(refId, "id.VmsId");
	}
	/**
	 * The MSISDN is the id of the node whose parent's id is "id.msisdn".
	 */
	public static synchronized String getMSISDNFromRef(ReferenceId refId) {
		return getIdFromRef(refId, "id.msisdn");
	}
	
	/**
	 * Walks up from refId and returns the id of the first node whose parent's id equals idName,
	 * ignoring case, and whose own id is non-empty. For "42" → "id.VmsId" → "inbox" and idName
	 * "id.VmsId", it returns "42". The walk ends, returning null, at a parent whose id is null.
	 */
	public static synchronized String getIdFromRef(ReferenceId refId,String idName) {
		String id=null;
		String parent="";
		idName=idName==null?null:idName.trim();
		if(refId!=null&&idName!=null){
			while (refId!=null&&refId.getParentId()!=null&&refId.getParentId().getId()!=null) {
				parent = refId.getParentId().getId();
				if (parent.equalsIgnoreCase(idName)) {
					if (refId.getId()!=null&&refId.getId().length()>0) {
						id= refId.getId();
						return id;
					}
				}
				refId = refId.getParentId();
			}
		}
		return id;
	}

	/**
	 * True when refId's own id, or any ancestor's id, equals constantId ignoring case. Ancestors
	 * with a null id are skipped here, whereas in getIdFromRef they end the walk.
	 */
	public static  boolean isIdPresentInRefrenceId(ReferenceId refId,String constantId){
		boolean isId = false;
		if(refId!=null){
			if(refId.getId()!=null&&refId.getId().equalsIgnoreCase(constantId)){
				return true;
			}else{
				while (refId!=null&&refId.getParentId()!=null) {
					String parent = refId.getParentId().getId();
					if(parent!=null){
						if(parent.equalsIgnoreCase(constantId)){
							isId=true;
						}
					}
					refId = refId.getParentId();
				}
		
			}}
		return isId;
	}
	
	/**
	 * Same walk as getIdFromRef, with "id.products" as the label.
	 */
	public static synchronized String getProductIdFromRef(ReferenceId refId) {
		String vmsThumbnailId=null;
		String parent="";
		if(refId!=null){
			while (refId!=null&&refId.getParentId()!=null&&refId.getParentId().getId()!=null) {
				parent = refId.getParentId().getId();
				if (parent.equalsIgnoreCase("id.products")) {
					if (refId.getId()!=null&&refId.getId().length()>0) {
						vmsThumbnailId= refId.getId();
						return vmsThumbnailId;
					}
				}
				refId = refId.getParentId();
			}
		}
		return vmsThumbnailId;
	}
	
	/**
	 * Same walk as getIdFromRef, with "id.popular.products" as the label.
	 */
	public static synchronized String getPopularProductIdFromRef(ReferenceId refId) {
		String vmsThumbnailId=null;
		String parent="";
		if(refId!=null){
			while (refId!=null&&refId.getParentId()!=null&&refId.getParentId().getId()!=null) {
				parent = refId.getParentId().getId();
				if (parent.equalsIgnoreCase("id.popular.products")) {
					if (refId.getId()!=null&&refId.getId().length()>0) {
						vmsThumbnailId= refId.getId();
						return vmsThumbnailId;
					}
				}
				refId = refId.getParentId();
			}
		}
		return vmsThumbnailId;
	}
	/**
	 * True when some node in the chain has a parent whose id is "id.popular.products"; the walk
	 * ends at the first parent with a null id.
	 */
	public static synchronized boolean ifImageofPopularProduct(ReferenceId refId) {		
		String parent="";
		if(refId!=null){
			while (refId!=null&&refId.getParentId()!=null&&refId.getParentId().getId()!=null) {
				parent = refId.getParentId().getId();
				if (parent.equalsIgnoreCase("id.popular.products")) {
					return true;
				}
				refId = refId.getParentId();
			}
		}
		return false;
	}
	
	
	
	
	/**
	 * Push registration is attempted only on platform API level 8 or higher.
	 */
	public static boolean isC2DMSupported(){
		boolean isC2DMSupported = false;
		if (Build.VERSION.SDK_INT >= 8){
			isC2DMSupported = true;
		}
		return isC2DMSupported;
	}

	/**
	 * Returns the user's background data setting from ConnectivityManager.
	 */
	public static boolean isBackgroundDataSyncEnabled(Context context){
		boolean isBGDataEnabled = false;
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		isBGDataEnabled = mgr.getBackgroundDataSetting();			
		return isBGDataEnabled;
	}	

	/**
	 * Returns the ISO country code of the current mobile network, or null when there is no
	 * telephony service.
	 */
	public static String getCountryIsoFromPhone(Context context) {
		String countryIso = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm!=null){
			countryIso = tm.getNetworkCountryIso();
		}
		return countryIso;
	}

	/**
	 * Reads at most maxLength bytes in 1 KB steps, cutting the last read down to what remains.
	 * With maxLength 2500 the reads are 1024, 1024 and 452 bytes, then the loop stops. An
	 * exception is logged and the bytes gathered so far are returned; the stream is left open.
	 */
	public byte[] readStreamBytes(InputStream is, int maxLength){
		ByteArrayBuffer bab = null;
		try {
			int length;
			bab = new ByteArrayBuffer( maxLength);
			byte []data = new byte[1024];
			length = is.read(data, 0, Math.min(data.length, maxLength));
			int bytesPicked=0;
			while(-1 != length){	
				bytesPicked+=length;
				bab.append(data, 0, length);
				if(data.length<=maxLength-bytesPicked){
					length = is.read(data);
				}else{
					if(maxLength-bytesPicked>0){
						length = is.read(data,0,maxLength-bytesPicked);
					}else{
						break;
					}	
				}
			}
		}	catch (Throwable e) {
			LogUploader.addLog(TAG,e);
		}
		return bab.toByteArray();
	}
	
	/**
	 * Copies is to out in 1 KB chunks, then flushes. Returns false when either stream is null or
	 * any read or write throws. Neither stream is closed here.
	 */
	public boolean copyDataToStream(InputStream is, OutputStream out) {
		boolean success = false;
		if(is != null && out != null){
			try {
				int length;
				byte []data = new byte[1024];
				length = is.read(data);
				while(-1 != length){	
					out.write(data,0,length);
					length = is.read(data);	
				}
				out.flush();
				success = true;
			}
			catch (Throwable e) {
				LogUploader.addLog(TAG,e);
			}
		}
		return success;
	}

	/**
	 * Reads the whole stream into memory. The buffer starts with bufferSize as its capacity, or
	 * 102400 bytes when bufferSize is 0 or less, and grows past that as needed.
	 */
	public byte[] convertStreamToByteArray(InputStream is,long bufferSize) {
	    ByteArrayBuffer bab = null;
	    try {	        
	      int length;
	      bab =  new ByteArrayBuffer((int) (0L>= bufferSize?102400:bufferSize));
	      byte []data = new byte[1024];
	      length = is.read(data);
	      while(-1 != length){	
	    	  bab.append(data, 0, length);
	    	  length = is.read(data);	
	      }
	    } catch (IOException e) {
	        LogUploader.addLog(TAG,e);
	    } 
	    return bab.toByteArray();
	}

	/**
	 * Decodes the image at path under initialDir with the given sample size, so 2 gives half the
	 * width and half the height. Returns null for a null context, a blank path, a missing file or
	 * a decoding failure.
	 */
	public Bitmap getBitmapFromPath(Context context, String path, int sampleSize, File initialDir) {
		Bitmap bm = null;
		path=path==null?"":path.trim();
		if(context!=null&&path.length()>0){
			File f = new File(initialDir, path);
			if(f!=null&&f.exists()){
				try{
					final DisplayMetrics metrics = new DisplayMetrics();
					Display display = getScreenDimensions(context);
					display.getMetrics(metrics);
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inDither = true;
					opt.inInputShareable = true;
					opt.inPurgeable = true;
					opt.inSampleSize = sampleSize;
					
				    bm= BitmapFactory.decodeFile(f.getPath(), opt);
				} catch (Throwable e) {
					LogUploader.addLog(TAG,e);
			   }	
			}
		}
		return bm;
	}
		
	/**
	 * Saves the bitmap as a quality-100 JPEG named idName plus the picture extension in the
	 * message pictures folder, creating the folder first. Any existing file of that name is
	 * deleted first. When createFile is false, only that deletion happens and the path is
	 * returned. On a write failure the partial file is removed and "" returned.
	 */
	public static String copyImageToSdCard(Bitmap bitmap,String idName, boolean createFile){
		String path="";
		try {
			
			//img_2097152$#$id.img.thumb.jpg
			String cameraDirPath = Environment.getExternalStorageDirectory().toString() + VMSConstants.folderForMessagePictures;
		    File cameraDir = new File(cameraDirPath);

		    if(!cameraDir.exists()){
		        cameraDir.mkdirs();
		    }

			try{
			File f = new File(cameraDirPath, idName+VMSConstants.picExtension);
		    if(f.exists()) {
		    	f.delete();
		    }
			path = f.getAbsolutePath();
		    if(createFile){		    	
				f.createNewFile();

				FileOutputStream fo = new FileOutputStream(f);
				try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
				bytes);

				fo.write(bytes.toByteArray());
				bytes.close();
				} finally {
				fo.close();
				}
		    }
			}catch(Exception e){
				e.printStackTrace();
				new File(path).delete();
				path = "";
			}

		} catch (Exception e) {
		}
		return path;
	}
	
	/**
	 * Reads text lines with the platform default charset and ends each with a newline; with
	 * readOnlyOneline it stops after the first line. The stream is closed in every case, and a
	 * read error keeps what was gathered.
	 */
	public static String convertStreamToString(InputStream is, boolean readOnlyOneline) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
				if (readOnlyOneline) {
					break;
				}
			}
		} catch (Throwable e) {
			LogUploader.addLog(TAG,e);
		} finally {
			try {
				is.close();
			} catch (Throwable e) {
				LogUploader.addLog(TAG,e);
			}
		}
		return sb.toString();
	}

	public static String convertStreamToString(InputStream is) {
		
		return convertStreamToString(is, false);
	}

	/**
	 * Returns the network entries whose reference id, compared ignoring case, is missing from the
	 * database list, in network order. Returns null when either list is null, and an empty list
	 * when nothing is new. Each entry is checked against the whole other list, so the cost grows
	 * with the product of the two sizes.
	 */
	public ArrayList<SubscriptionData> getNewProductsListIfAny(ArrayList<SubscriptionData> oldDBArr, ArrayList<SubscriptionData> newNetworkArr) {
		ArrayList<SubscriptionData> newProductsArr=null;
		if(oldDBArr!=null&& newNetworkArr!=null){
			int oldSize=oldDBArr.size();
			int newSize=newNetworkArr.size();
			newProductsArr=new ArrayList<SubscriptionData>();
			for(int j=0; j<newSize; j++){
				boolean found=false;
				for(int i=0; i<oldSize; i++){
					if(oldDBArr.get(i).getReferenceId().getId().equalsIgnoreCase(newNetworkArr.get(j).getReferenceId().getId())){
						found=true;
						break;					
					}
				}
				if(!found){
					newProductsArr.add(newNetworkArr.get(j));				
				}
			}
		}return newProductsArr;
	}
	
	
	/**
	 * Returns the database entries whose reference id no longer appears in the network list, using
	 * the same case-insensitive comparison.
	 */
	public ArrayList<SubscriptionData> getDeletedProductssListIfAny(ArrayList<SubscriptionData> oldDBArr, ArrayList<SubscriptionData> newNetworkArr) {
		ArrayList<SubscriptionData> newProductsArr=null;
		if(oldDBArr!=null&& newNetworkArr!=null){
			int oldSize=oldDBArr.size();
			int newSize=newNetworkArr.size();
			newProductsArr =new ArrayList<SubscriptionData>();
			for(int j=0; j<oldSize; j++){
				boolean found=false;
				for(int i=0; i<newSize; i++){
					if(oldDBArr.get(j).getReferenceId().getId().equalsIgnoreCase(newNetworkArr.get(i).getReferenceId().getId())){
						found=true;
						break;
					}
				}
				if(!found){
					newProductsArr.add(oldDBArr.get(j));	
				}
			}
		}return newProductsArr;
	}
	
	/**
	 * Media bank categories found in the network list but not in the database, matched by the id
	 * of their ReferenceId.
	 */
	public ArrayList<MediaBankCategory> getNewMediaBankCategoriesListIfAny(ArrayList<MediaBankCategory> oldDBArr, ArrayList<MediaBankCategory> newNetworkArr) {
		ArrayList<MediaBankCategory> newCategoriesArr=null;
		if(oldDBArr!=null&& newNetworkArr!=null){
			int oldSize=oldDBArr.size();
			int newSize=newNetworkArr.size();
			newCategoriesArr=new ArrayList<MediaBankCategory>();
			for(int j=0; j<newSize; j++){
				boolean found=false;
				for(int i=0; i<oldSize; i++){
					if(oldDBArr.get(i).getId().getId().equalsIgnoreCase(newNetworkArr.get(j).getId().getId())){
						found=true;
						break;					
					}
				}
				if(!found){
					newCategoriesArr.add(newNetworkArr.get(j));				
				}
			}
		}return newCategoriesArr;
	}
	
	/**
	 * Media bank categories found in the database but gone from the network list.
	 */
	public ArrayList<MediaBankCategory> getDeletedMediaBankCategoriesListIfAny(ArrayList<MediaBankCategory> oldDBArr, ArrayList<MediaBankCategory> newNetworkArr) {
		ArrayList<MediaBankCategory> newCategoriesArr=null;
		if(oldDBArr!=null&& newNetworkArr!=null){
			int oldSize=oldDBArr.size();
			int newSize=newNetworkArr.size();
			newCategoriesArr =new ArrayList<MediaBankCategory>();
			for(int j=0; j<oldSize; j++){
				boolean found=false;
				for(int i=0; i<newSize; i++){
					if(oldDBArr.get(j).getId().getId().equalsIgnoreCase(newNetworkArr.get(i).getId().getId())){
						found=true;
						break;
					}
				}
				if(!found){
					newCategoriesArr.add(oldDBArr.get(j));	
				}
			}
		}return newCategoriesArr;
	}
	
	
	/**
	 * Returns database products whose image URL changed in the matching network entry: either the
	 * old URL was set and the new one is null, or both are set and differ ignoring case. Products
	 * with no network match, or with no old URL, are never reported.
	 */
	public  ArrayList<SubscriptionData> getChangedImageUrlProductsListIfAny(ArrayList<SubscriptionData> oldDBArr, ArrayList<SubscriptionData> newNetworkArr) {
		ArrayList<SubscriptionData> newProductsArr=null;
		if(oldDBArr!=null&& newNetworkArr!=null){		
			int oldSize=oldDBArr.size();
			int newSize=newNetworkArr.size();
			newProductsArr = new ArrayList<SubscriptionData>();
			for(int j=0; j<oldSize; j++){
				boolean found=false;
				for(int i=0; i<newSize; i++){
					if(oldDBArr.get(j).getReferenceId().getId().equalsIgnoreCase(newNetworkArr.get(i).getReferenceId().getId())){
						if((oldDBArr.get(j).getImageUrl()!=null &&newNetworkArr.get(i).getImageUrl()==null)){
							found=true;
						}else if((oldDBArr.get(j).getImageUrl()!=null&&newNetworkArr.get(i).getImageUrl()!=null)&&
								!oldDBArr.get(j).getImageUrl().equalsIgnoreCase(newNetworkArr.get(i).getImageUrl())){
							found=true;
						}else{
							found=false;
						}
						break;
					}
				}
				if(found){
					newProductsArr.add(oldDBArr.get(j));
				}
			}
		}return newProductsArr;
	}
	
	/**
	 * Product categories new in the network list, matched by ReferenceId id ignoring case.
	 */
	public  ArrayList<ProductCategory> getNewCategoriesListIfAny(ArrayList<ProductCategory> oldDBArr, ArrayList<ProductCategory> newNetworkArr) {
		ArrayList<ProductCategory> newCategoriesArr=null;
		if(oldDBArr!=null&& newNetworkArr!=null){
			int oldSize=oldDBArr.size();
			int newSize=newNetworkArr.size();
			newCategoriesArr=new ArrayList<ProductCategory>();
			for(int j=0; j<newSize; j++){
				boolean found=false;
				for(int i=0; i<oldSize; i++){
					if(oldDBArr.get(i).getId().getId().equalsIgnoreCase(newNetworkArr.get(j).getId().getId())){
						found=true;
						break;
					}				
				}
				if(!found){
					newCategoriesArr.add(newNetworkArr.get(j));				
				}
			}
		}return newCategoriesArr;
	}
	
	
	/**
	 * Product categories found in the database but missing from the network list.
	 */
	public ArrayList<ProductCategory> getDeletedCategoriesListIfAny(ArrayList<ProductCategory> oldDBArr, ArrayList<ProductCategory> newNetworkArr) {
		ArrayList<ProductCategory> newCategoriesArr=null;
		if(oldDBArr!=null&& newNetworkArr!=null){
			int oldSize=oldDBArr.size();
			int newSize=newNetworkArr.size();
			newCategoriesArr=new ArrayList<ProductCategory>();
			for(int j=0; j<oldSize; j++){
				boolean found=false;
				for(int i=0; i<newSize; i++){
					if(oldDBArr.get(j).getId().getId().equalsIgnoreCase(newNetworkArr.get(i).getId().getId())){
						found=true;
						break;
					}
				}
				if(!found){	
					newCategoriesArr.add(oldDBArr.get(j));					
				}
			}
		}return newCategoriesArr;
	}
	
	
	/**
	 * Categories whose channel image URL changed, by the same rules as
	 * getChangedImageUrlProductsListIfAny.
	 */
	public  ArrayList<ProductCategory> getChangedImageUrlCategoriesListIfAny(ArrayList<ProductCategory> oldDBArr, ArrayList<ProductCategory> newNetworkArr) {
		ArrayList<ProductCategory> newCategoriesArr=null;
		if(oldDBArr!=null&& newNetworkArr!=null){
			int oldSize=oldDBArr.size();
			int newSize=newNetworkArr.size();
			newCategoriesArr=new ArrayList<ProductCategory>();
			for(int j=0; j<oldSize; j++){
				boolean found=false;
				for(int i=0; i<newSize; i++){
					if(oldDBArr.get(j).getId().getId().equalsIgnoreCase(newNetworkArr.get(i).getId().getId())){
						if((oldDBArr.get(j).getChannelImageUrl()!=null &&newNetworkArr.get(i).getChannelImageUrl()==null)){
							found=true;
						}else if((oldDBArr.get(j).getChannelImageUrl()!=null&&newNetworkArr.get(i).getChannelImageUrl()!=null)&&
								!oldDBArr.get(j).getChannelImageUrl().equalsIgnoreCase(newNetworkArr.get(i).getChannelImageUrl())){
							found=true;
						}else{
							found=false;
						}
						break;
					}
				}
				if(found){
					newCategoriesArr.add(oldDBArr.get(j));
				}
			}
		}return newCategoriesArr;
	}
	
	
	/**
	 * Subscriptions new in the network list, by the same rules as getNewProductsListIfAny.
	 */
	public  ArrayList<SubscriptionData> getNewSubscriptionListIfAny(ArrayList<SubscriptionData> oldDBArr, ArrayList<SubscriptionData> newNetworkArr) {
		ArrayList<SubscriptionData> newSubscriptionsArr=null;
		if(oldDBArr!=null&& newNetworkArr!=null){
			int oldSize=oldDBArr.size();
			int newSize=newNetworkArr.size();
			newSubscriptionsArr =new ArrayList<SubscriptionData>();
			for(int j=0; j<newSize; j++){
				boolean found=false;
				for(int i=0; i<oldSize; i++){
					if(oldDBArr.get(i).getReferenceId().getId().equalsIgnoreCase(newNetworkArr.get(j).getReferenceId().getId())){
						found=true;
						break;					
					}
				}
				if(!found){
					newSubscriptionsArr.add(newNetworkArr.get(j));				
				}
			}
		}return newSubscriptionsArr;
	}
	
	
	/**
	 * Subscriptions found in the database but missing from the network list.
	 */
	public ArrayList<SubscriptionData> getDeletedSubscriptionsListIfAny(ArrayList<SubscriptionData> oldDBArr, ArrayList<SubscriptionData> newNetworkArr) {
		ArrayList<SubscriptionData> newSubscriptionsArr=null;
		if(oldDBArr!=null&& newNetworkArr!=null){
			int oldSize=oldDBArr.size();
			int newSize=newNetworkArr.size();
			newSubscriptionsArr=new ArrayList<SubscriptionData>();
			for(int j=0; j<oldSize; j++){
				boolean found=false;
				for(int i=0; i<newSize; i++){
					if(oldDBArr.get(j).getReferenceId().getId().equalsIgnoreCase(newNetworkArr.get(i).getReferenceId().getId())){
						found=true;
						break;
					}
				}
				if(!found){
					newSubscriptionsArr.add(oldDBArr.get(j));					
				}
			}
		}return newSubscriptionsArr;
	}
	
	
	/**
	 * Subscriptions whose image URL changed, by the same rules as
	 * getChangedImageUrlProductsListIfAny.
	 */
	public  ArrayList<SubscriptionData> getChangedImageUrlSubscriptionsListIfAny(ArrayList<SubscriptionData> oldDBArr, ArrayList<SubscriptionData> newNetworkArr) {
		ArrayList<SubscriptionData> newSubscriptionsArr=null;
		if(oldDBArr!=null&& newNetworkArr!=null){
			int oldSize=oldDBArr.size();
			int newSize=newNetworkArr.size();
			newSubscriptionsArr=new ArrayList<SubscriptionData>();
			for(int j=0; j<oldSize; j++){
				boolean found=false;
				for(int i=0; i<newSize; i++){
					if(oldDBArr.get(j).getReferenceId().getId().equalsIgnoreCase(newNetworkArr.get(i).getReferenceId().getId())){
						if((oldDBArr.get(j).getImageUrl()!=null &&newNetworkArr.get(i).getImageUrl()==null)){
							found=true;
						}else if((oldDBArr.get(j).getImageUrl()!=null&&newNetworkArr.get(i).getImageUrl()!=null)&&
								!oldDBArr.get(j).getImageUrl().equalsIgnoreCase(newNetworkArr.get(i).getImageUrl())){
							found=true;
						}else{
							found=false;
						}
						break;
					}
				}
				if(found){
					newSubscriptionsArr.add(oldDBArr.get(j));
				}
			}
		}return newSubscriptionsArr;
	}

	/**
	 * Returns the messages of newArr whose unique id, compared ignoring case, is missing from
	 * oldArr. With onlyNotify the method returns as soon as it finds the first one, so the list
	 * holds one entry and only signals that something is new.
	 */
	public synchronized ArrayList<Message> getChangedOldAndNewMessagesList(ArrayList<Message> oldArr, ArrayList<Message> newArr,
			boolean onlyNotify) {
		ArrayList<Message> newMessagesArr=null;
		if(oldArr!=null&& newArr!=null){
			int oldSize=oldArr.size();
			int newSize=newArr.size();
			newMessagesArr=new ArrayList<Message>();
			for(int j=0; j<newSize; j++){
				boolean found=false;
				for(int i=0; i<oldSize; i++){
					if(oldArr.get(i).getId().getUniqueID().equalsIgnoreCase(newArr.get(j).getId().getUniqueID())){
						found=true;
						break;					
					}
				}
				if(!found){
					newMessagesArr.add(newArr.get(j));
					if(onlyNotify){
						return newMessagesArr;
					}
				}
			}
		}return newMessagesArr;
	}

	/**
	 * Compares accounts position by position, so reordering alone counts as a change. A change is
	 * reported for different sizes, a null old nickname or a differing nickname. It is also
	 * reported for a differing auth id or MSISDN when the old value is set, or a differing email
	 * when both are set. The media bank flag is compared only in TM mode. Null input gives false.
	 */
	public boolean isChangedOldAndNewAccounts(ArrayList<Account> oldArr, ArrayList<Account> newArr) {
		LogUploader.addLog(TAG,"isChangedOldAndNewAccounts() Util.java ");
		if(oldArr!=null&& newArr!=null){
			int oldSize=oldArr.size();
			int newSize=newArr.size();
			if(oldSize!=newSize){
				return true;			
			}else{
				for(int i=0; i<oldSize; i++){
					if(oldArr.get(i).getNickname()==null ){
						return true;
					}
					if(!oldArr.get(i).getNickname().equalsIgnoreCase(newArr.get(i).getNickname())){
						return true;
					}
					if(oldArr.get(i).getAuth_id()!=null&&
							!oldArr.get(i).getAuth_id().equalsIgnoreCase(newArr.get(i).getAuth_id())){
						return true;
					}
					if(oldArr.get(i).getMsisdn()!=null&&
							!oldArr.get(i).getMsisdn().equalsIgnoreCase(newArr.get(i).getMsisdn())){
						return true;
					}
					if(oldArr.get(i).getEmail_address()!=null&&newArr.get(i).getEmail_address()!=null&&
							!oldArr.get(i).getEmail_address().equalsIgnoreCase(newArr.get(i).getEmail_address())){
						return true;
					}
					if(ApplicationStartPoint.getAppMode() == ApplicationMode.TM&&oldArr.get(i).isMediaBank()!=newArr.get(i).isMediaBank()){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Queues a thumbnail download for imgUrl under an "id.img.thumb" node; it runs as a
	 * multiple-mode GET and is dropped when imgUrl is blank.
	 */
	public static void sendVMSImgThumbDownloadRequest(Context context, ReferenceId referenceId, String imgUrl,String intentFilter) {		
		commonFunctionToCreateVMSCRequest(context, new ReferenceId("id.img.thumb", referenceId), "/tempImageDownloadRequestURL", intentFilter, null,imgUrl);
	}
	
	/**
	 * Same download path as the thumbnail request, marked with an "id.img.picture" node instead.
	 */
	public static void sendPictureMessageImageDownloadRequest(Context context, ReferenceId referenceId, String imgUrl,String intentFilter) {
		commonFunctionToCreateVMSCRequest(context, new ReferenceId("id.img.picture", referenceId), "/tempImageDownloadRequestURL", intentFilter, null,imgUrl);
	}
	
	
	/**
	 * Drops everything from the first '?' on, so "a/b.jpg?x=1" gives "a/b.jpg"; null input gives
	 * null.
	 */
	public static String getImageNameOnly(String path) {
		String name=null;
		if (path != null) {
			String[] asd = path.split("\\?");
			if(asd!=null&&asd.length>0){
				name = asd[0];
			}
		}
		return name;
	}
	
	/**
	 * Removes the two installed binaries from the app's files directory; each failed deletion is
	 * ignored.
	 */
	public static synchronized void clearFFmpegLibraryAssets(Context ctx){
		String[] tlibraryAssets = new String[]{"ffmpeg","libffmpeg.so"};
		for(int i=0; i<tlibraryAssets.length; i++){
			try{
				File f=new File(ctx.getFilesDir(),tlibraryAssets[i]);
				if(f.exists()){
					f.delete();
				}
			}catch(Exception e){

			}
		}
	}

	/**
	 * When compression is enabled, installs any missing binaries into the files directory.
	 * "ffmpeg" is copied byte for byte from its asset, while "libffmpeg.jet" is read as a zip and
	 * written out as "libffmpeg.so". Each binary, and then the directory itself, is given mode 755
	 * whether or not it was just copied.
	 */
	public static synchronized void moveFFmpegLibraryAssets(Context ctx){		
		if(Util.isFFMpegCompressionEnabled(ctx)){
			String[] libraryAssets = new String[]{"ffmpeg","libffmpeg.jet"};
			String[] tlibraryAssets = new String[]{"ffmpeg","libffmpeg.so"};
			for(int i=0; i<libraryAssets.length; i++){
				File f=new File(ctx.getFilesDir(),tlibraryAssets[i]);
				if(!f.exists()){
					try {
						InputStream ffmpegInputStream = ctx.getAssets().open(libraryAssets[i]);
						try {
						if (i==0) {
							File f1 = new File(ctx.getFilesDir(), libraryAssets[i]);
							if (f1.exists()) {
								f1.createNewFile();
							}
							FileOutputStream fo = new FileOutputStream(new File(ctx.getFilesDir(), tlibraryAssets[i]));
							try {
							byte[] buf = new byte[1024];
							int less = 0;
							while ((less = ffmpegInputStream.read(buf, 0, buf.length)) != -1) {
								fo.write(buf, 0, less);
							}
							fo.flush();
							} finally {
							fo.close();
							}
						}else{
							// Every zip entry is written to the same target file, so that file
							// ends up holding the bytes of the last entry.
							ZipInputStream zin = new ZipInputStream(ffmpegInputStream);
							ZipEntry ze = null;
							while ((ze = zin.getNextEntry()) != null) {
								File f1 = new File(ctx.getFilesDir(), ze.getName());
								if (f1.exists()) {
									f1.createNewFile();
								}
								FileOutputStream fo = new FileOutputStream(new File(ctx.getFilesDir(), tlibraryAssets[i]));
								try {
								byte[] buf = new byte[1024];
								int less = 0;
								while ((less = zin.read(buf, 0, buf.length)) != -1) {
									fo.write(buf, 0, less);
								}
								fo.flush();
								} finally {
								fo.close();
								}
							}
							zin.close();
						}
						} finally {
							ffmpegInputStream.close();
						}
					} catch (IOException e) {
						LogUploader.addLog(TAG,e);
					}
				}
				try{
					// chmod runs as a separate process that is started but not waited on, so the
					// mode change can finish after this method returns.
					String[] args={"chmod", "755", ctx.getFilesDir().getAbsolutePath()+"/" + tlibraryAssets[i]};
					execProcess(args, true);
				}catch(Throwable e){
					LogUploader.addLog(TAG,e);
				}
			}
			try{
				String[] args={"chmod", "755", ctx.getFilesDir().getAbsolutePath() + "/"};
				execProcess(args, true);
			}catch(Throwable e){
				LogUploader.addLog(TAG,e);
			}
		}
	}
	/**
	 * Starts the command with ProcessBuilder, merging stderr into stdout when readStdError is set.
	 * Returns the running Process, or null if it failed to start; the caller owns the process and
	 * its streams.
	 */
	public static synchronized Process execProcess(String[] command, boolean readStdError) {
		Process process  = null;
		try {
			StringBuilder commandSb = new StringBuilder();
			for (int i = 0; i < command.length; i++) {
				if (i > 0) {
					commandSb.append(" ");
				}
				commandSb.append(command[i]);
			}
			ProcessBuilder ps = new ProcessBuilder(command);
			if(readStdError){
				ps.redirectErrorStream(true);
			}
			process = ps.start();
		} catch (Throwable e) {
			LogUploader.addLog(TAG,e);
		}
		return process;
	}

	/**
	 * Maps a source media path to its optimised copy in the app's external directory. The name
	 * gets the optimised prefix and the video extension, unless it already starts with the prefix,
	 * in which case it is used as is. Returns null when the path is null or external storage is
	 * unavailable.
	 */
	public static synchronized File getOptimisedFile(String sourceMediaFile) {
		File file=null;
		if(sourceMediaFile != null){
			File f = new File(sourceMediaFile);
			if(f != null){ 
				String perFix = VMSConstants.vmsOptimizedFileStartName;
				String postFix = VMSConstants.videoExtension;
				String fileName = f.getName();
				if(!fileName.startsWith(perFix)){
					fileName = perFix + fileName + postFix;
				}
				File appExtDir = getVMSAppExternalDir();
				if(appExtDir != null){
					file = new File(appExtDir, fileName);
				}
			}
		}
		return file;
	}
	
	/**
	 * Returns the videos subdirectory of the app's external directory, creating it if needed, or
	 * null when external storage is unavailable; the result of mkdir is not checked.
	 */
	public static synchronized File getExtOptimizedVideosDir(){
		File file = null;
		File appExtDir = getVMSAppExternalDir();
		if(appExtDir != null ){
			file = new File(appExtDir, VMSConstants.externalVideoDir);
			file.mkdir();			
		}
		return file;
	}
	
	/**
	 * Logs subdirectory of the app's external directory, created on demand in the same way as the
	 * videos directory.
	 */
	public static synchronized File getExtLogsDir(){
		File file = null;
		File appExtDir = getVMSAppExternalDir();
		if(appExtDir != null ){
			file = new File(appExtDir, VMSConstants.externalLogsDir);
			file.mkdir();
		}
		return file;
	}

	/**
	 * Picks a unit by binary thresholds: bytes below 1024, KB below 1048576, MB below 1073741824,
	 * GB above that. 500 gives "500 Bytes" and 1536 gives "1.50KB"; zero or negative gives "0
	 * Byte".
	 */
	public static synchronized String getFormattedDataSize(long size) {
		String retValue = null;
		if(0<size){
			if(1024L>size){
				retValue = size +" Bytes";
			}else if(1048576L>size&&1024L<=size){
				retValue = getRoundedValues(size, 1024L, "KB");
			}else if(1048576L<=size&&
					1073741824L>size){
				retValue = getRoundedValues(size, 1048576L, "MB");
			}else{
				retValue = getRoundedValues(size, 1073741824L, "GB");
			}
		}else{
			retValue = "0 Byte";
		}

		return retValue;
	}

	/**
	 * Divides to two decimal places with half-even rounding and appends the unit with no space:
	 * 1572864 / 1048576 gives "1.50MB".
	 */
	private static String getRoundedValues(long size, long div, String postFix) {
		String retValue = "0 Byte";
		try{
			BigDecimal bdSize = new BigDecimal(size);
			BigDecimal bdConst = new BigDecimal(div);
			BigDecimal value = bdSize.divide(bdConst, 2, RoundingMode.HALF_EVEN);
			retValue = value.toString()+postFix;
		}catch(Throwable e){
			LogUploader.addLog(TAG,e);
		}
		return retValue;
	}
	
	
	/**
	 * Returns the app's folder on external storage, creating it, one level deep, if missing.
	 * Returns null when storage is not mounted, when the path exists as a file, or when creation
	 * fails.
	 */
	public static synchronized File getVMSAppExternalDir(){
		File dir = null; 
		if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())){
			File extDirPath =Environment.getExternalStorageDirectory();
			File file = new File(extDirPath,VMSConstants.LOGS_FOLDER_NAME);			
			if(file != null){
				if(file.exists()){
					if(file.isDirectory()){						
						dir = file;						
					}
				}else{
					boolean success = file.mkdir();
					if(success && file.exists()){
						dir = file;
					}
				}
			}
		}		
		return dir;
	}
	
	
	/**
	 * Removes a half-made optimisation result: first the companion file named by the optimised
	 * path plus the optimised extension, then the optimised file itself. When a delete fails, it
	 * retries on the path with its last four characters removed; all errors are ignored.
	 */
	public static synchronized void clearHalfCookedFile(String mediaInputFile) {		
		File file = getOptimisedFile(mediaInputFile);
		if(file != null){
			File fileThumb = new File(file.getAbsolutePath() + VMSConstants.vmsOptimizedFileExtension);
			if(fileThumb != null){
				try{
					boolean deleted = fileThumb.delete();
					if(!deleted){
						File file2 = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().length()- 4)+VMSConstants.vmsOptimizedFileExtension);			
						file2.delete();
					}
				}catch(Throwable e){

				}
			}

			try{
				boolean deleted =file.delete();
				if(!deleted){
					File file2 = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().length()- 4));			
					file2.delete();
				}
			}catch(Throwable e){

			}
		}
	}
	
	/**
	 * Builds a picture path under VMSConstants.vms_dir_path for folder codes 8001 to 8004: the
	 * contactPicStorage, profileImagePath, fbPicStoragePath and sendContactPicStorage folders. Any
	 * other code gives "". vms_dir_path is set by createFolderForImagesInSDCard, so that must run
	 * first.
	 */
	public static String getFilePathInVmsDir(String fileNameBasedOnID,int folderReference) {
		String imagePath="";
		if(folderReference==8001){
			imagePath = VMSConstants.vms_dir_path+"/"+VMSConstants.contactPicStorage+"/"+fileNameBasedOnID+VMSConstants.picExtension;
		}else if(folderReference==8002){
			imagePath = VMSConstants.vms_dir_path+"/"+VMSConstants.profileImagePath+"/"+fileNameBasedOnID+VMSConstants.picExtension;
		}else if(folderReference==8003){
			imagePath = VMSConstants.vms_dir_path+"/"+VMSConstants.fbPicStoragePath+"/"+fileNameBasedOnID+VMSConstants.picExtension;
		}else if(folderReference==8004){
			imagePath = VMSConstants.vms_dir_path+"/"+VMSConstants.sendContactPicStorage+"/"+fileNameBasedOnID+VMSConstants.picExtension;
		}
		return imagePath;

	}
	
	/**
	 * Trims, then matches the whole address: word characters with optional '-', '+', '.' or
	 * apostrophe groups, an '@', a domain of word characters, and a final label of 2 to 4 letters,
	 * so a six-letter ending fails. Null or blank gives false.
	 */
	public static boolean isValidEmailAddress(String email) {
		boolean valid = false;
		if(email != null){
			email = (email == null ? "" : email.trim());

			if (email.length() > 0){

				String MatchEmailPattern = "\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.[a-zA-Z]{2,4}$";

				Pattern p = Pattern.compile(MatchEmailPattern);
				Matcher m = p.matcher(email);
				boolean matchFound = m.matches();
				if(matchFound){
					valid = true;
				}
			}
		}
		return valid; 
	}
	
	/**
	 * Accepts 1 to 50 letters, digits or underscores after trimming, so "user_1" passes and "user
	 * 1" fails; null gives false.
	 */
	public static boolean isValidUserName(String userName) {
		boolean valid = false;
		if(userName != null){
			userName = (userName == null ? "" : userName.trim());

			if (userName.length() > 0 && userName.length()<=50){

				String MatchEmailPattern = "^[a-zA-Z0-9_]{"+1+","+50+"}$";

				Pattern p = Pattern.compile(MatchEmailPattern);
				Matcher m = p.matcher(userName);
				boolean matchFound = m.matches();
				if(matchFound){
					valid = true;
				}
			}
		}
		return valid; 
	}
	
	/**
	 * Turns a server timestamp into a rough age label by counting whole 24-hour spans up to now.
	 * 36 hours counts 1, giving "yesterday", but exactly 24 hours still counts 0. 10 days gives a
	 * weeks label of 10 / 7 = 1. An input that does not split leaves the start at epoch 0, giving
	 * a years label.
	 */
	public static synchronized String getDayFromDate(String dateTime){
		String day;

		Time time = new Time("TIMEZONE_UTC");
		String[] serverTime = getDateTimeSplit(dateTime.trim());

		long mili =0;
		if (serverTime != null) {
				time.set(Integer.valueOf(serverTime[5]),
					Integer.valueOf(serverTime[4]),
					Integer.valueOf(serverTime[3]),
					Integer.valueOf(serverTime[2]),
					Integer.valueOf(serverTime[1]) - 1,
					Integer.valueOf(serverTime[0]));		
	
		 mili = time.toMillis(false);
		}
		long current_time = System.currentTimeMillis();
		int days=0;
		long cal_time = current_time - mili ;

		while(cal_time>86400000L){
			days++;
			cal_time = cal_time - 86400000L;
		}

		if(days==0)
			day="today";
		else if(1 == days)
			day="yesterday";
		else if(2 <= days && 6>=days )
			day=days+" days ago";
		else if (7 <= days && 30 >= days)
			day=days/7+"weeks ago";
		else if (31 <= days && 364 >= days)
			day=days/30+"months ago";
		else if(364 <= days && 729 >= days)
			day="1 year ago";
		else 
			day=days/364+"years ago";

		return day;
	}
	/**
	 * Lists the files in directory whose names start with the trimmed prefix. Returns null for a
	 * blank directory or a null prefix; listFiles also returns null when the path is not a
	 * readable directory.
	 */
	public synchronized static File[] getFilesWithNameStartWith(String directory, final String fileNamePrefix){ 
		File[] files=null;
		directory=directory==null?"":directory.trim();
		if(directory.length()!=0&&fileNamePrefix!=null){
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File directory, String fileName) {
					return fileName.startsWith(fileNamePrefix.trim());
				}
			};
			File dir = new File(directory);
			files = dir.listFiles(filter);	
		}
		return files; 
	}
	
	/**
	 * Turns a local "yyyy-MM-dd HH:mm" string into a relative label. It gives whole years or
	 * months when at least a month has passed, otherwise weeks and leftover days, otherwise today
	 * plus the time. In PORTWATCH and METROWATCH modes most labels become the date instead, or the
	 * weekday name for 2 to 6 days. Any parsing failure is logged and gives "".
	 */
	public static String getCalculatedPastDays(String dateTime, Context context){
		try{
			int days =0, weeks=0, months=0, years=0;	

			if(dateTime!=null && dateTime.length()>0){

				String[] new_format = dateTime.split(" ");
				String[] yearly_date = new_format[0].split("-");
				// The time part is split only to check that it exists; a string without a space
				// throws here and ends in the catch.
				new_format[1].split(":");
			Calendar c;		
			// Built from the raw date fields in day/month/year order, keeping their padding as
			// given.
			String s = new StringBuilder(yearly_date[2]).append("/").append(yearly_date[1]).append("/").append(yearly_date[0]).toString();
			 c = Calendar.getInstance();
		
			 // The 1-based month is converted to Calendar's 0-based MONTH field, and c1 below
			 // holds today's date. Both keep the current time of day, so getDaysBetween counts
			 // calendar days.
			 c.set(Integer.parseInt(yearly_date[0]), Integer.parseInt(yearly_date[1]) - 1, Integer.parseInt(yearly_date[2]));	 
			
			 Calendar c1 = Calendar.getInstance();
			 Calendar c2 = new GregorianCalendar();		
			 c1.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH));	        
			 // months counts from c back to today (c1). At 12 or more it is replaced by the
			 // difference of the year fields alone.
			 months = getMonthsBetween(c1,c);	
			
             years =0;
             if(months>=12) {
                months =0;
                years = getYearBetween(c1,c);
            }

             weeks = 0;
             days = 0;
            if(years<=0){
                if(months<=0) {
                    // Under a month, whole days are split into weeks and leftover days: 17 days
                    // gives 2 weeks and 3 days. The weeks branch below wins whenever weeks is
                    // above 0.
                    days = getDaysBetween(c1, c);
                    while(days>=7) {
                        days=days-7;
                        weeks++;
                    }
                }}
            
            if (years>0){             	
             	if(years ==1){
             		if(ApplicationStartPoint.getAppMode() != ApplicationMode.PORTWATCH && ApplicationStartPoint.getAppMode() != ApplicationMode.METROWATCH){
             			return context.getString(R.string.oneYearAgo);
             		}else{
             			return s;
             		}
             		
             	}else{
             		if(ApplicationStartPoint.getAppMode() != ApplicationMode.PORTWATCH && ApplicationStartPoint.getAppMode() != ApplicationMode.METROWATCH){
             			return context.getString(R.string.moreThanOneYear);
             		}else{
             			return s;
             		}
             		
             	}
             }
             
             if(months>0){
             	if(months ==1){
             		if(ApplicationStartPoint.getAppMode() != ApplicationMode.PORTWATCH && ApplicationStartPoint.getAppMode() != ApplicationMode.METROWATCH){
             			return context.getString(R.string.oneMonthAgo);
             		}else{
             			return s;
             		}
             	}else if(ApplicationStartPoint.getAppMode() != ApplicationMode.PORTWATCH && ApplicationStartPoint.getAppMode() != ApplicationMode.METROWATCH){
             		if(months ==2){
             			return context.getString(R.string.twoMonthsAgo);
             		}else if(months ==3){
             			return context.getString(R.string.threeMonthsAgo);
             		}else if(months ==4){
             			return context.getString(R.string.fourMonthsAgo);
             		}else if(months ==5){
             			return context.getString(R.string.fiveMonthsAgo);
             		}else if(months ==6){
             			return context.getString(R.string.sixMonthsAgo);
             		}else if(months ==7){
             			return context.getString(R.string.sevenMonthsAgo);
             		}else if(months ==8){
             			return context.getString(R.string.eightMonthsAgo);
             		}else if(months ==9){
             			return context.getString(R.string.nineMonthsAgo);
             		}else if(months ==10){
             			return context.getString(R.string.tenMonthsAgo);
             		}else if(months ==11){
             			return context.getString(R.string.elevenMonthsAgo);
             		}
             	}else{
             		return s;
             	}

             }else if(weeks>0){
             	if(weeks ==1){
             		if(ApplicationStartPoint.getAppMode() != ApplicationMode.PORTWATCH && ApplicationStartPoint.getAppMode() != ApplicationMode.METROWATCH){
             			return context.getString(R.string.oneWeekAgo);
             		}else{
             			return s;
             		}
             	}else if(ApplicationStartPoint.getAppMode() != ApplicationMode.PORTWATCH && ApplicationStartPoint.getAppMode() != ApplicationMode.METROWATCH){
             		if(weeks ==2){
             			return  context.getString(R.string.twoWeeksAgo);
             		}else if(weeks ==3){
             			return  context.getString(R.string.threeWeeksAgo);
             		}else if(weeks ==4){
             			// Four weeks is shown with the one-month string.
             			return  context.getString(R.string.oneMonthAgo);
             		}               
             	}else{
             		return s;
             	}

             }else if(days>0){
             	if(days ==1){
             		// Yesterday is shown with the same string in every mode.
             		return  context.getString(R.string.yesterday);
             	}else{
             		if(ApplicationStartPoint.getAppMode() != ApplicationMode.PORTWATCH && ApplicationStartPoint.getAppMode() != ApplicationMode.METROWATCH){
             			if(days ==2){
             				return  context.getString(R.string.twoDaysAgo);
             			}else if(days ==3){
             				return  context.getString(R.string.threeDaysAgo);
             			}else if(days ==4){
             				return  context.getString(R.string.fourDaysAgo);
             			}else if(days ==5){
             				return  context.getString(R.string.fiveDaysAgo);
             			}else if(days ==6){
             				return  context.getString(R.string.sixDaysAgo);
             			}
             		}else{
             			// Name of the weekday
             			Date d = new Date(Integer.parseInt(yearly_date[0]) - 1900,Integer.parseInt(yearly_date[1]) - 1,Integer.parseInt(yearly_date[2]));
             			return DateFormat.format("EEEE", d).toString();  
             		}         			
             	}					

             }else { 
             	if(ApplicationStartPoint.getAppMode() != ApplicationMode.PORTWATCH && ApplicationStartPoint.getAppMode() != ApplicationMode.METROWATCH){
             		// Same day: the today label followed by the time part exactly as given, or the
             		// time alone in PORTWATCH and METROWATCH modes.
             		return  new StringBuilder(context.getString(R.string.today)).append(" ").append(new_format[1]).toString();
             	}else{
             		return new_format[1]; 
             	}
             	             	
             }
             			
            }
		}catch(Throwable e){
			LogUploader.addLog(TAG,e);
		}
		return "";
	}
	
	/**
	 * context must be an Activity, because it is cast to one. The intent brings an existing
	 * HomeScreenActivity to the top and clears the activities above it;
	 * overridePendingTransition(0, 0) turns off the switch animation.
	 */
	public static void goToHomeScreen(Context context) {		
		Intent intent = new Intent(context, HomeScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((Activity)context).startActivity(intent);
		((Activity)context).overridePendingTransition(0, 0);
	}
     
     /**
      * Difference of the YEAR fields only, ignoring month and day.
      */
     public static int getYearBetween(Calendar date1, Calendar date2) {
         return (int) (date1.get(Calendar.YEAR) - date2.get(Calendar.YEAR));
     }
     /**
      * Whole months from date2 to date1: twelve per year of difference, plus the month difference,
      * plus the day difference over 31 unless date1 is on the last day of its month, truncated
      * toward zero. With date1 on the 15th two months after date2 on the 20th: 2 + (15 − 20) / 31
      * ≈ 1.84, giving 1.
      */
     public static int getMonthsBetween(Calendar date1, Calendar date2) {
         double monthsBetween = (date1.get(Calendar.YEAR) - date2.get(Calendar.YEAR)) * 12;
         monthsBetween += (date1.get(Calendar.MONTH) - date2.get(Calendar.MONTH));
         
         if ((date1.get(Calendar.DAY_OF_MONTH) == date1.getActualMaximum(Calendar.DAY_OF_MONTH)) || (date1.get(Calendar.DAY_OF_MONTH) == date1
                 .getActualMaximum(Calendar.DAY_OF_MONTH))) {
         } else {
             double daysInMonth = 31;

             double dayInMonthDiff = (double) (date1.get(Calendar.DAY_OF_MONTH) - date2.get(Calendar.DAY_OF_MONTH));
             monthsBetween += dayInMonthDiff / daysInMonth;
        }
         return (int) monthsBetween;
     }

     /**
      * The milliseconds between the two calendars divided by 86400000 and truncated, so 47 hours
      * counts as 1 day; the result is negative when date1 is earlier.
      */
     public static int getDaysBetween(Calendar date1, Calendar date2) {
         int daysBetween = (int) ((date1.getTimeInMillis() - date2.getTimeInMillis()) / 86400000L);
          return daysBetween;
    }

	/**
	 * Returns the "thumbs" directory inside the app's files directory, creating it if needed; if
	 * creation fails it falls back to the files directory itself.
	 */
	public static synchronized File getThumbDir(Context ctx) {
		File dir = new File(ctx.getFilesDir(), "thumbs");
		if (!dir.exists() && !dir.mkdir()) {
			dir = ctx.getFilesDir();
		}
		return dir;
	}

	/**
	 * Deletes everything in the app's data directory, which is the parent of its files directory.
	 * The "lib" entry is kept, and so is "shared_prefs" unless removeSharedPrefs is set.
	 * Directories are removed recursively, files one at a time.
	 */
	public static synchronized void clearWholeApplicationData(Context ctx, boolean removeSharedPrefs) {
		File cache=ctx.getFilesDir();
		File appDir=new File(cache.getParent());
		if(appDir.exists()){
			String[] children = appDir.list();
			for(String s : children){
				// An entry is kept when it is "lib", or when it is "shared_prefs" and
				// removeSharedPrefs is false; everything else goes.
				if(!(s.equals("lib") || s.equals("shared_prefs"))  || (s.equals("shared_prefs") && removeSharedPrefs)){
					File f = new File(appDir,s);
					if(f.isDirectory()) {
						Util.DeleteDirRecursive(f);
					}else{
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Deletes children depth first, so each directory is empty when its own delete runs; listFiles
	 * must not return null for a directory here.
	 */
	public static void DeleteDirRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				DeleteDirRecursive(child);
		}
		fileOrDirectory.delete();
	}

	/**
	 * Runs "rm -r -f" on the path as a separate process without waiting for it, so the directory
	 * may still exist when this returns; a failure to start is ignored.
	 */
	public static synchronized void deleteWholeDir(String path) {
		File file=new File(path);
		if(file.exists()) {
			String[] deleteCmd = {"rm", "-r", "-f", path};
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(deleteCmd);
			} catch (Exception e) {}
		}
	}
	/**
	 * Builds an Intent with three boolean extras, exactly one of them true: 1 sets "gotoHome", 2
	 * sets "IfToCallCreateNew", 3 sets "gotoInfoPage", and any other value acts like 1.
	 */
	public static Intent getIntentForStatOilConfirmationDialogJump(int jumpwhere) {
		Intent i=new Intent();
		switch (jumpwhere) {
        case 1:
        	i.putExtra("gotoHome", true);
        	i.putExtra("IfToCallCreateNew", false);
        	i.putExtra("gotoInfoPage", false);
            break;
        case 2:
        	i.putExtra("gotoHome", false);
        	i.putExtra("IfToCallCreateNew", true);
        	i.putExtra("gotoInfoPage", false);
            break;
        case 3:
        	i.putExtra("gotoHome", false);
        	i.putExtra("IfToCallCreateNew", false);
        	i.putExtra("gotoInfoPage", true);
            break;
        default:
        	i.putExtra("gotoHome", true);
        	i.putExtra("IfToCallCreateNew", false);
        	i.putExtra("gotoInfoPage", false);
    	}
		return i;
	}
	/**
	 * Sends a provider request that deletes the selected messages or marks them read, depending on
	 * isDeleting; sendDataRequestToCPWithUserData layers id and vmsIds above msgRefId.
	 */
	public static void callForVmsAsReadorDelete(Context context,ReferenceId msgRefId,
			boolean isDeleting,String vmsIds, ArrayList<Message> selectedMessagesArr, String id) {
		
		Util.sendDataRequestToCPWithUserData(context, msgRefId, isDeleting?"filter.deleteVMS":"filter.message.mark.vms.as.read"
				, VMSCRequestMode.NEW_SINGLE, 2, selectedMessagesArr, id, vmsIds);
	}
	
	/**
	 * Writes the key and value to the key-value table, then copies a few keys into the
	 * "account_data" preferences under other names, such as "gpsState" as "GpsSetting".
	 * "wifiUploadOnly" also updates the static VMSConstants.wifiUploadOnlyState. Other keys,
	 * "selectedCamera" included, stay in the table only.
	 */
	public static  void setValuesIntoKeyTableAndPreferences(Context context,String key ,String value) {
		ContentProviderManager.setValueIntoKeyValueTable(context, key, value);
		String keyPrefernce = "";
		if(key.equalsIgnoreCase("registration_complete")){
			keyPrefernce = "isRegistered";
		}else if(key.equalsIgnoreCase("wifiUploadOnly")){
			VMSConstants.wifiUploadOnlyState = Boolean.parseBoolean(value);
			keyPrefernce = "wifiUploadSetting";
		}else if(key.equalsIgnoreCase("c2dm_registration_id")){
			keyPrefernce = "c2dm_token";
		}else if(key.equalsIgnoreCase("gpsState")){
			keyPrefernce = "GpsSetting";
		}else if(key.equalsIgnoreCase("compressionState")){
			keyPrefernce = "CompressionSetting";
		}else if(key.equalsIgnoreCase("selectedCamera")){
			keyPrefernce = "";
		}
		
		if(!keyPrefernce.equalsIgnoreCase("")){
			final SharedPreferences prefs = context
					.getSharedPreferences(
							"account_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(keyPrefernce, value);
			// commit writes the preference synchronously before it returns.
			edit.commit();
		}
	}

	/**
	 * Reads the GPS setting from the preferences when present, otherwise from the key-value table.
	 * Anything but "true" (ignoring case), null included, gives false.
	 */
	public static boolean isGPSLocationUseAllowed(Context context){
		boolean ret= false;
		final SharedPreferences prefs = context
				.getSharedPreferences(
						"account_data", Context.MODE_PRIVATE);
		String value;
		if(prefs.contains("GpsSetting")){
			value = prefs.getString("GpsSetting",null);
		}else{
			value = ContentProviderManager.getValueFromKeyValueTable(context, "gpsState");
		}
		try{
			ret = Boolean.parseBoolean(value);
		}catch(Exception e){

		}
		return ret;
	}

	/**
	 * True only when the stored "setAppUpdateValue" is "1" after trimming.
	 */
	public static boolean isAppUpdateAlertShown(Context context) {
		boolean isUpdateAlertShown = false;
		String value  = ContentProviderManager.getValueFromKeyValueTable(context, "setAppUpdateValue");
		if(value!=null&&"1".equalsIgnoreCase(value.trim())){
			isUpdateAlertShown = true;
		}
		return isUpdateAlertShown;
	}
	
	/**
	 * Reads the compression setting the same way as the GPS setting: preference first, table as
	 * fallback, and false unless the text is "true".
	 */
	public static boolean isFFMpegCompressionEnabled(Context context){
		boolean ret= false;
		final SharedPreferences prefs = context
				.getSharedPreferences(
						"account_data", Context.MODE_PRIVATE);
		String value;
		if(prefs.contains("CompressionSetting")){
			value = prefs.getString("CompressionSetting",null);
		}else{
			value = ContentProviderManager.getValueFromKeyValueTable(context, "compressionState");
		}
		try{
			ret = Boolean.parseBoolean(value);
		}catch(Exception e){

		}
		return ret;
	}

	/**
	 * Defaults to true when "selectedCamera" has never been stored; a stored value other than
	 * "true" gives false.
	 */
	public static boolean isDefaultCameraSelected(Context context){
		boolean ret= true;
		String value = ContentProviderManager.getValueFromKeyValueTable(context, "selectedCamera");
		if(value!=null){
		try{
			ret = Boolean.parseBoolean(value);
		}catch(Exception e){

		}
		}
		return ret;
	}
	/**
	 * Returns decode options with a sample size of 2, which halves width and height, with
	 * dithering and the purgeable flags set.
	 */
	public static BitmapFactory.Options bitmapOptionsOptimize(Context context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		Display display = getScreenDimensions(context);
		display.getMetrics(metrics);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = true;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		opt.inSampleSize = 2;
		return opt;
	}
	
	
	/**
	 * Records the external app directory in VMSConstants.vms_dir_path, then creates one folder by
	 * code. The codes are 1001 contactPicStorage, 1501 profileImagePath, 1003 fbPicStoragePath,
	 * 1104 sendContactPicStorage, and 12001 the message pictures folder at the storage root.
	 * Nothing happens when external storage is unavailable.
	 */
	public static void createFolderForImagesInSDCard(int whichFolder) {
		File appExtDir = getVMSAppExternalDir();
		if(appExtDir != null){
			VMSConstants.vms_dir_path = appExtDir.getAbsolutePath();
		
		
		switch (whichFolder) {
		
			case 1001:
				{
					File file = new File(appExtDir, VMSConstants.contactPicStorage);
					if (!file.exists()) {
						file.mkdir();
					}
				}
				break;
				
			case 1501:
				{
					File file = new File(appExtDir, VMSConstants.profileImagePath);
					if (!file.exists()) {
						file.mkdir();
					}	
					// The profile case also sets the full profile picture path and a "Temp" path
					// in the same folder, using code 8002 of getFilePathInVmsDir.
					VMSConstants.profile_pic_full_path=Util.getFilePathInVmsDir(VMSConstants.profile_pic_name, 8002);
					VMSConstants.profile_pic_Temp_name=Util.getFilePathInVmsDir("Temp", 8002);
				}
				break;
				
			case 1003:
				{
					File file = new File(appExtDir, VMSConstants.fbPicStoragePath);
					if (!file.exists()) {
						file.mkdir();
					}
				}
				break;
			case 1104:
				{
					File file = new File(appExtDir, VMSConstants.sendContactPicStorage);
					if (!file.exists()) {
						file.mkdir();
					}
				}
				break;
			case 12001:
				if("mounted".equalsIgnoreCase(Environment.getExternalStorageState())){
					File extDirPath =Environment.getExternalStorageDirectory();
					File file = new File(extDirPath,VMSConstants.folderForMessagePictures);			
					if(file != null){
						if(!file.exists()){
							file.mkdir();
						}
					}
				}			
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Copies the "vms_test_db" database file into the logs folder on external storage as
	 * devuser_vms_db.db, when storage is writable and the database exists; every error is
	 * swallowed.
	 */
	public static void coptDbToSdcard(Context ctx) {
		try {
			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite()) {				 
				String currentDBPath = ctx.getDatabasePath("vms_test_db").toString();				
				String backupDBPath = VMSConstants.LOGS_FOLDER_NAME+"/devuser_vms_db.db";
				File currentDB = new File(currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists()) {
					@SuppressWarnings("resource")
					FileChannel src = new FileInputStream(currentDB).getChannel();
					@SuppressWarnings("resource")
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
			}
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * When auth_id and nickname are both non-empty, sends a /SetUserInfo request. Its body carries
	 * the account id, the encoded auth id, "Android" plus the device model, the ANDROID_ID, and
	 * device info built from the nickname and stored push token. Then, if no push token is stored,
	 * it starts push registration on API 8 and up.
	 */
	public static void getC2DMTokenAndCallSetUserInfo(Context context, String auth_id, String nickname) {
		
		String c2dmToken = ContentProviderManager.getValueFromKeyValueTable(context, "c2dm_registration_id");
		
		if(auth_id!=null && !auth_id.equalsIgnoreCase("") && nickname!=null && !nickname.equalsIgnoreCase("")){
			try{
				String userInfoEncoded=null,deviceId="",tmp,encodedModel,encodedDeviceId,model;

				String deviceInfo = ContentProviderManager.getDeviceInfo(context, nickname, c2dmToken);

				// ANDROID_ID comes from Settings.Secure from API 8 on, and from Settings.System
				// before that; a null id leaves the serial number empty.
				if (Build.VERSION.SDK_INT >= 8){
					tmp=  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}else{
					tmp =Settings.System.getString(context.getContentResolver(), 
							Settings.System.ANDROID_ID);
				}
				if(tmp!=null) deviceId = tmp;

				model = "Android " + Build.MODEL;

				encodedModel = Util.checkAndEncode(model, "UTF-8");	
				encodedDeviceId = Util.checkAndEncode(deviceId, "UTF-8");
				userInfoEncoded = Util.checkAndEncode(deviceInfo, "UTF-8");
				String encAuthId = Util.checkAndEncode(auth_id, "UTF-8");				

				if(auth_id!=null){

					String postBody = "AccountId=" + VMSConstants.ACCOUNT_ID +"&UserAccountId=" + encAuthId + "&Model=" + encodedModel + "&SerialNumber=" + encodedDeviceId + "&UserInfo=" + userInfoEncoded;				
					// The reference chain is "id.setUserInfo" → nickname → auth_id, so auth_id is
					// its root, which checkAndEncodeAuthId picks up.
					commonFunctionToCreateVMSCRequest(context, new ReferenceId("id.setUserInfo",new ReferenceId(nickname,new ReferenceId(auth_id,null))),"/SetUserInfo", "filter.set.user.info", null, postBody);
				}

			} catch(Exception e) {
				LogUploader.addLog(TAG,e.getStackTrace().toString());
			}			
		}
		if(c2dmToken==null || c2dmToken.trim().length()==0){
			// request for c2dm token
			if (Build.VERSION.SDK_INT >= 8){
				// 2.2+ uses c2dm for messaging
				LogUploader.addLog(TAG,"registring on google server for c2dmToken");
				// Registration goes to the com.google.android.gsf package; the PendingIntent under
				// "app" identifies this app.
				Intent regIntent = new Intent( "com.google.android.c2dm.intent.REGISTER");
				regIntent.setPackage("com.google.android.gsf");
				// identifies application to send notifications to
				regIntent.putExtra("app",			
						PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT));
				// Account which sends the notifications from the server side
				regIntent.putExtra("sender", "YOUR_C2DM_SENDER_ACCOUNT");
				context.startService(regIntent);
			}
		}
	}

	/**
	 * Sends user info for the primary account, using nameValue as the nickname when it is
	 * non-blank. A missing account or null fields become empty strings, so when the account has no
	 * auth id only the push token check runs.
	 */
	public static void callForSetUserInfo(Context context, String nameValue) {
		try{
			Account account =  ContentProviderManager.getPrimaryAccountFromDB(context);
			
			String name = account!=null?account.getNickname():"";
			String auth_id = account!=null?account.getAuth_id():"";
			if(name == null){
				name = "";
			}
			if(auth_id == null){
				auth_id = "";
			}
			if(nameValue!=null&&!nameValue.trim().equalsIgnoreCase("")){
				name = nameValue;
			}
			
			Util.getC2DMTokenAndCallSetUserInfo(context, auth_id, name);
		}catch(Exception e){
			LogUploader.addLog(TAG,e);
		}
	}
	
	
	/**
	 * Broadcasts a provider request whose id chain is id → vmsIdsdata → refId, along with the
	 * selected messages or an empty list. The request bundle is nested under "userDataMetaData",
	 * unlike sendDataRequestToCP, which puts it at the top level. The broadcast requires the app's
	 * permission.
	 */
	public synchronized static void sendDataRequestToCPWithUserData(Context ctx, ReferenceId refId,
			String resultFilter, VMSCRequestMode vmscReqMode,int vmscRequestModeParentCompareLevel,ArrayList<Message> list,String id , String vmsIdsdata) {
		
		LogUploader.addLog(TAG,"sendDataRequestToCPWithUserData()  VMSCRequest created for intentfilter = " + resultFilter +"     referenceid = "+refId.getId());
		ReferenceId refIdTemp=new ReferenceId();
		refIdTemp.setId(id);
		refIdTemp.setParentId(new ReferenceId(vmsIdsdata,refId));
		VMSCRequest requestData = null; 
		if(requestData==null){
			requestData=new VMSCRequest();
		}
		requestData.setReqId(refIdTemp);
		requestData.setIntentFilter(resultFilter);
		requestData.setRequestMode(vmscReqMode);
		requestData.setVmscRequestModeParentCompareLevel(vmscRequestModeParentCompareLevel);
		Bundle bundle = new Bundle();
		bundle.putParcelable("requestMetaData", requestData);
		bundle.putParcelableArrayList("selectedMessages", (list!=null?list:new ArrayList<Message>()));
		Bundle extraBundle = new Bundle();
		extraBundle.putParcelable("userDataMetaData", bundle);		
		Intent intent =new Intent("selnevik.vms.provider.receiver");
		intent.putExtras(extraBundle);
		
		ctx.sendBroadcast(intent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
	}
	
	/**
	 * Builds a VMSCRequest with the given id, reply filter, mode and parent compare level, and
	 * broadcasts it under "requestMetaData" to the provider receiver, limited to holders of the
	 * app's permission.
	 */
	public synchronized static void sendDataRequestToCP(Context ctx, ReferenceId refId,
			String resultFilter, VMSCRequestMode vmscReqMode,int vmscRequestModeParentCompareLevel) {
		
		LogUploader.addLog(TAG,"sendDataRequestToCP()  VMSCRequest created for intentfilter = " + resultFilter +"     referenceid = "+refId.getId());
		
		VMSCRequest requestData = null; 
		if(requestData==null){
			requestData=new VMSCRequest();
		}
		requestData.setReqId(refId);
		requestData.setIntentFilter(resultFilter);
		requestData.setRequestMode(vmscReqMode);
		requestData.setVmscRequestModeParentCompareLevel(vmscRequestModeParentCompareLevel);
		Bundle bundle = new Bundle();
		bundle.putParcelable("requestMetaData", requestData);		
		Intent intent =new Intent("selnevik.vms.provider.receiver");
		intent.putExtras(bundle);		
		ctx.sendBroadcast(intent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
	}
	
	/**
	 * Same as sendDataRequestToCP, with an explicit URL set on the request.
	 */
	public synchronized static void sendProductDataRequestToCP(Context ctx, ReferenceId refId,
			String resultFilter, VMSCRequestMode vmscReqMode,int vmscRequestModeParentCompareLevel,String url) {		
		LogUploader.addLog(TAG,"sendProductDataRequestToCP()  VMSCRequest created for intentfilter = " + resultFilter +"     referenceid = "+refId.getId() +"     url = "+url);		
		VMSCRequest requestData = null; 
		if(requestData==null){
			requestData=new VMSCRequest();
		}
		requestData.setReqId(refId);
		requestData.setIntentFilter(resultFilter);
		requestData.setRequestMode(vmscReqMode);
		requestData.setUrl(url);
		requestData.setVmscRequestModeParentCompareLevel(vmscRequestModeParentCompareLevel);
		Bundle bundle = new Bundle();
		bundle.putParcelable("requestMetaData", requestData);		
		Intent intent =new Intent("selnevik.vms.provider.receiver");
		intent.putExtras(bundle);		
		ctx.sendBroadcast(intent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
	}
	
	
	/**
	 * Builds and dispatches one server request. It uses requestMetaData's id when given, else
	 * refId. The body starts with the account id and the encoded auth id, and the url decides how
	 * it is extended or replaced. A null requestMetaData means a new request is built; otherwise
	 * the given one is updated in place. When offline, the body stays at its base and a
	 * NO_INTERNET_CONNECTION response goes to the reply filter instead of a network call.
	 */
	public static void commonFunctionToCreateVMSCRequest(Context context, ReferenceId refId,
			String url, String filter, VMSCRequest requestMetaData, String InfoTextData) {
		boolean isRequestModeMultiple=false,isGetMethod=false;
		int requestModeParentCompareLevel=2;		
		String postBody =""; 
		ReferenceId refIdTemp = refId;
		if(requestMetaData!=null){
			refIdTemp = requestMetaData.getReqId();
		}
		String authId ="";
		try{
		// The auth id comes from the chain's root, or from the primary account when that is empty;
		// a failure leaves "" in the body.
		authId=checkAndEncodeAuthId(context, refIdTemp);
		}catch(Exception e){

		}
		postBody = "AccountId="+VMSConstants.ACCOUNT_ID+"&UserAccountId="+authId;		
		VMSCParsedResponse vmscParsedResponse = null;
		if(!isInternetConnectionAvaliable(context,false)){
			vmscParsedResponse = new VMSCParsedResponse();
			vmscParsedResponse.setErrorCode(NetworkStatus.NO_INTERNET_CONNECTION);
			vmscParsedResponse.setResponseCode(VMSCResponseStatus.UNKNOWN_STATUS);
			vmscParsedResponse.setReqId(refIdTemp);
		}else{
			if(url == null){
				postBody ="";
			}else if(url.equalsIgnoreCase("/tempImageDownloadRequestURL")){
				postBody ="";
				isRequestModeMultiple=true;
			}else if(url.equalsIgnoreCase("/tempCleanUpURL")){
				if(refIdTemp!=null){
					// Cleanup of the three count ids compares at parent level 1 instead of 2.
					if(refIdTemp.getId().equalsIgnoreCase("id.unreadCount")||
							refIdTemp.getId().equalsIgnoreCase("id.totalMessagesGroupedCount")||
							refIdTemp.getId().equalsIgnoreCase("id.totalMessagesCount")){
						requestModeParentCompareLevel=1;
					}
				}
				postBody ="";
			}else if(url.equalsIgnoreCase("/GetSharedVMSEx")){
				String locale = Util.checkAndEncode(Locale.getDefault().getLanguage(),"");
				postBody ="AccountId="+VMSConstants.ACCOUNT_ID+"&Language="+locale;
			}else if(url.contains("/DeviceRegister")){	
				if(InfoTextData==null){
					return;
				}			
				// InfoTextData is "deviceId:msisdn"; a value without ':' throws here.
				postBody = "AccountId="+VMSConstants.ACCOUNT_ID+"&DeviceId="+InfoTextData.split(":")[0]+"&Msisdn="+InfoTextData.split(":")[1];
			}else if(url.equalsIgnoreCase("/CheckMsisdnExist")){		
				postBody = "AccountId="+VMSConstants.ACCOUNT_ID+"&Msisdn="+InfoTextData;
			}else if(url.equalsIgnoreCase("/CheckUsernameExist")){
				if(InfoTextData==null){
					return;
				}				
				// InfoTextData is "username:countryCode".
				postBody = "AccountId="+VMSConstants.ACCOUNT_ID+"&Username="+InfoTextData.split(":")[0]+"&CountryCode="+InfoTextData.split(":")[1];	
			}else if(url.equalsIgnoreCase("/SetUsername")){
				postBody = InfoTextData;

			}else if(url.equalsIgnoreCase("/RegisterBroadcast")){
				postBody = InfoTextData;

			}else if(url.equalsIgnoreCase("/LogEmailRecord")){
				postBody = InfoTextData;

			}else if(url.equalsIgnoreCase("/RegisterInvites")){
				isRequestModeMultiple=true;
				// Invites keep the base parameters, add the user list as given, and run in
				// multiple mode.
				postBody = postBody + "&UserList="+InfoTextData;	
			}else if(url.equalsIgnoreCase("/DeviceAuthentication")){
				postBody = InfoTextData;
			}else if(url.equalsIgnoreCase("/SetEmailAddress")){
				postBody = InfoTextData;
			}else if(url.equalsIgnoreCase("/GetCountries")){	
				postBody = "AccountId="+VMSConstants.ACCOUNT_ID+"&CountryCode="+InfoTextData;			
			}else if(url.equalsIgnoreCase("/GetMessagesFromMsisdnCount")){		
				// Inbox requests ask by sender and all others by recipient, using the MSISDN under
				// the "id.msisdn" node.
				if(isInboxReferenceId(refIdTemp)){
					postBody = postBody +"&FromMsisdn="+Util.getMSISDNFromRef(refIdTemp);
				}else{
					postBody = postBody +"&ToMsisdn="+Util.getMSISDNFromRef(refIdTemp);
				}
			}else if(url.equalsIgnoreCase("/GetMessagesToMsisdnCount")){
				if(isInboxReferenceId(refIdTemp)){
					postBody = postBody +"&FromMsisdn="+Util.getMSISDNFromRef(refIdTemp);
				}else{
					postBody = postBody +"&ToMsisdn="+Util.getMSISDNFromRef(refIdTemp);
				}
			}else if(url.equalsIgnoreCase("/GetComments")){		
				if(Util.getVMSIdFromRef(refIdTemp)!=null){
					// Rows per page comes from InfoTextData unless it is null, "-1" or "0", in
					// which case 500 is used. When the chain has no VMS id, comments are requested
					// for the product named by the parent id.
					if(InfoTextData!=null&&!InfoTextData.equalsIgnoreCase("-1")&&!InfoTextData.equalsIgnoreCase("0") ){
						postBody = postBody + "&VMSId="+Util.getVMSIdFromRef(refIdTemp) + "&ProductId=0&Page=0&RowsPerPage="+ InfoTextData;
					}else{
						postBody = postBody + "&VMSId="+Util.getVMSIdFromRef(refIdTemp) + "&ProductId=0&Page=0&RowsPerPage=" + 500;
					}
				}else{
					if(InfoTextData!=null&&!InfoTextData.equalsIgnoreCase("-1")&&!InfoTextData.equalsIgnoreCase("0")){
						postBody = postBody + "&VMSId=0&ProductId="+refIdTemp.getParentId().getId()+"&Page=0&RowsPerPage="+ InfoTextData;
					}else{
						postBody = postBody + "&VMSId=0&ProductId="+refIdTemp.getParentId().getId()+"&Page=0&RowsPerPage=" + 500;
					}
				}				
			}else if(url.equalsIgnoreCase("/RemoveComment")){		
				postBody = postBody+"&CommentId="+ refIdTemp.getParentId().getId();
			}
			else if(url.equalsIgnoreCase("/MarkVMSGroupsAsReadSinceIds")){		
				// This sends type 0. The delete variant below sends 0 for inbox and 1 for sent,
				// and adds nothing when the chain has neither.
				postBody = postBody+"&VMSIds="+ refIdTemp.getParentId().getId() + "&type="+ 0;
			}
			else if(url.equalsIgnoreCase("/DeleteVMSGroupsSinceIds")){	
				if(isInboxReferenceId(refIdTemp)){
					postBody = postBody+"&VMSIds="+ refIdTemp.getParentId().getId() + "&type="+ 0;
				}else if(isSentReferenceId(refIdTemp)){
					postBody = postBody+"&VMSIds="+ refIdTemp.getParentId().getId() + "&type="+ 1;
				}
			}
			else if(url.equalsIgnoreCase("/DIRGetActionList")){		
				postBody = postBody+"&TotalRecord="+500+"&FromDate="+ InfoTextData;
			}
			else if(url.equalsIgnoreCase("/GetActionList")){		
				postBody = postBody+"&TotalRecord="+500+"&FromDate="+ InfoTextData;
			}
			else if(url.equalsIgnoreCase("/GetDashboardBannersEx")){		
				// Banners use InfoTextData, encoded, as the user account id rather than the auth
				// id from the chain.
				postBody = "AccountId="+VMSConstants.ACCOUNT_ID+"&UserAccountId="+checkAndEncode(InfoTextData,"") +"&Device=Android";
			}
			else if(url.equalsIgnoreCase("/GetCurrentAppVersion")){		
				postBody = "AccountId="+VMSConstants.ACCOUNT_ID+"&Platform=Android";
			}
			else if(url.equalsIgnoreCase("/DIRGetVMSByIds")){		
				postBody =postBody+"&VMSIds="+InfoTextData;
			}
			else if(url.equalsIgnoreCase("/GetMessage")){		
				postBody =postBody+"&VMSId="+InfoTextData;
			}
			else if(url.equalsIgnoreCase("/GetUserProfile")){	
				// Profile and user info requests take the auth id and number of the primary
				// account from the database and ignore the chain.
				postBody ="AccountId="+VMSConstants.ACCOUNT_ID+"&UserAccountId="+checkAndEncode(ContentProviderManager.getPrimaryAccountAuthIdFromDB(context),"") + "&Msisdn="+ContentProviderManager.getPrimaryAccountNumberDB(context);
			}
			else if(url.equalsIgnoreCase("/DIRGetVMSByIds")){		
				postBody =postBody+"&VMSIds="+InfoTextData;
			}
			else if(url.equalsIgnoreCase("/GetMessagesByIds")){		
				postBody =postBody+"&MessageIds="+Util.getVMSIdFromRef(refIdTemp.getParentId());
			}
			
			else if(url.equalsIgnoreCase("/Like")){
				// With InfoTextData, the like targets that product id; without it, the VMS id
				// found above the parent node.
				if(InfoTextData!=null){
					postBody =postBody+"&VMSId=0&ProductId="+InfoTextData;
				}else{
					postBody =postBody+"&VMSId="+Util.getVMSIdFromRef(refIdTemp.getParentId())+"&ProductId=0" ;
				}
			}
			else if(url.equalsIgnoreCase("/UnLike")){		
				postBody =postBody+"&LikeId="+InfoTextData;
			}
			else if(url.equalsIgnoreCase("/DeleteVMS")){
				if(InfoTextData!=null){
					postBody = postBody+"&VMSId="+InfoTextData;
				}else{
					postBody = postBody+"&VMSId="+refIdTemp.getParentId().getId();
				}
			}
			else if(url.equalsIgnoreCase("/MarkVMSAsRead")){		
				postBody = postBody+"&VMSId="+refIdTemp.getParentId().getId();
			}else if(url.equalsIgnoreCase("/DIRGetContactGroups")){		
				postBody =postBody+ "&Page="+0+"&RowsPerPage="+500;

			}
			else if(url.equalsIgnoreCase("/MarkVMSASReadEx")){		
				// Marking read and deleting run in multiple mode, with the VMS id taken from
				// InfoTextData or from the parent node.
				isRequestModeMultiple=true;
				if(InfoTextData!=null){
					postBody = postBody +"&VMSId="+InfoTextData;
				}else{
					postBody = postBody+"&VMSId="+refIdTemp.getParentId().getId();
				}
			}else if(url.equalsIgnoreCase("/DeleteVMSEx")){
				isRequestModeMultiple=true;
				postBody = postBody + "&VMSId="+refIdTemp.getParentId().getId();
			}
			else if(url.equalsIgnoreCase("/DIRGetVMS")){
				// When a request is reused, a non-empty filter replaces its reply filter, so the
				// reply goes to the caller's filter.
				if(requestMetaData!=null){
					if(filter!=null&&!filter.equalsIgnoreCase("")){
						requestMetaData.setIntentFilter(filter);
					}
				}
				if(InfoTextData!=null){
					// InfoTextData is "page:categories"
					postBody = postBody+"&Categories="+InfoTextData.split(":")[1]+"&Page="+ InfoTextData.split(":")[0] + "&RowsPerPage=" +25;
				}
			} else 			
			if(url.equalsIgnoreCase("/GetUserInfo")){	
				postBody ="AccountId="+VMSConstants.ACCOUNT_ID+"&UserAccountId="+checkAndEncode(ContentProviderManager.getPrimaryAccountAuthIdFromDB(context),"") + "&Msisdn="+ContentProviderManager.getPrimaryAccountNumberDB(context);
			}else if(url.equalsIgnoreCase("/Comment")){
				if(Util.getVMSIdFromRef(refIdTemp.getParentId())!=null){
					postBody = postBody + "&VMSId="+Util.getVMSIdFromRef(refIdTemp.getParentId())+"&ProductId=0"+"&Comment="+checkAndEncode(InfoTextData,"");
				}else{
					postBody = postBody + "&VMSId=0&ProductId="+refIdTemp.getParentId().getId()+"&Comment="+checkAndEncode(InfoTextData,"");
				}			
			}else if(url.equalsIgnoreCase("/InviteFriends")){
				postBody = postBody +"&UserList="+InfoTextData;			
			} else if(url.equalsIgnoreCase("/SetUserInfo")){	
				if(InfoTextData!=null){
					postBody = InfoTextData;
				}else{
					postBody ="";
				}
			}else if(url.equalsIgnoreCase("/GetSubscriptionStatusEx")){
				
				// For a reused request, "1" sends no body and anything else asks for all products
				// in single mode. For a new request, "0" asks for all products in single mode, and
				// anything else asks for the product named by the parent id in multiple mode.
				if(requestMetaData!=null){
					if(InfoTextData!=null&&InfoTextData.equalsIgnoreCase("1")){
						isRequestModeMultiple=false;
						postBody = "";
					}else{
						isRequestModeMultiple=false;
						postBody = postBody + "&ProductId="+""+"&MethodVersion="+1;
					}
					
				}else{
					if(InfoTextData!=null&&InfoTextData.equalsIgnoreCase("0")){
						isRequestModeMultiple=false;
						postBody = postBody + "&ProductId="+""+"&MethodVersion="+1;
					}else{
						isRequestModeMultiple=true;
						postBody = postBody + "&ProductId="+refIdTemp.getParentId().getId()+"&MethodVersion="+1;
					}
				}						
			}else if(url.equalsIgnoreCase("/GetMessageCount")){	
				// InfoTextData must be numeric or null: "1" asks for Type 1 and anything else for
				// Type 0.
				if(InfoTextData!=null&&Integer.parseInt(InfoTextData) == 1){
					postBody =postBody+"&Type=1";
				}else{
					postBody =postBody+"&Type=0";
				}	
			}else if(url.equalsIgnoreCase("/GetUnreadMessagesCountEx")){
				postBody = "AccountId="+VMSConstants.ACCOUNT_ID+"&UserAccountIDs="+InfoTextData+"&Type=0&MaxLimit=100000000";
			}
			else if(url.equalsIgnoreCase("/GetMessagesSinceEx")){
				// type is 0 for inbox and 1 for sent, and stays -1 when the chain has neither.
				int type=-1;
				if(isInboxReferenceId(refIdTemp)){
					type=0;
				}else if(isSentReferenceId(refIdTemp)){
					type=1;
				}				
				postBody =postBody+"&Type="+type+"&Page="+0+"&RowsPerPage="+500 +"&SinceDate="+InfoTextData+"&MSISDN=";
			}else if(url.equalsIgnoreCase("/DIRGetCategories")){	
				postBody =postBody+"";
			}
			else if(url.equalsIgnoreCase("/DIRGetVMSSince")){	
				postBody =postBody+"&Categories="+refIdTemp.getParentId().getId()+"&Page="+0+"&RowsPerPage="+500 +"&SinceDate="+InfoTextData;
			}
			
			else if(url.equalsIgnoreCase("/GetMessagesGrouped")){
				if(requestMetaData!=null){
					if(filter!=null&&!filter.equalsIgnoreCase("")){
						requestMetaData.setIntentFilter(filter);
					}
				}
				
				postBody="";
				postBody = postBody + "MethodVersion="+ 1;
				postBody = postBody + "&AccountId="+VMSConstants.ACCOUNT_ID+"&UserAccountId="+authId;
				postBody = postBody + "&Type="+(Util.isInboxReferenceId(refIdTemp)?0:1);
				// Grouped lists, like the per-number lists below, page by InfoTextData with 25
				// rows per page.
				postBody = postBody + "&Page="+ InfoTextData + "&RowsPerPage=" +25;
				
			}
			else if(url.equalsIgnoreCase("/GetMessagesFromMsisdn")){
				if(requestMetaData!=null){
					if(filter!=null&&!filter.equalsIgnoreCase("")){
						requestMetaData.setIntentFilter(filter);
					}
				}				
				postBody = postBody + "&FromMsisdn="+refIdTemp.getParentId().getId();
				postBody = postBody + "&Page="+ InfoTextData + "&RowsPerPage=" + 25;

			}
			else if(url.equalsIgnoreCase("/GetMessagesToMsisdn")){
				if(requestMetaData!=null){
					if(filter!=null&&!filter.equalsIgnoreCase("")){
						requestMetaData.setIntentFilter(filter);
					}
				}				
				postBody = postBody + "&ToMsisdn="+refIdTemp.getParentId().getId();
				postBody = postBody + "&Page="+ InfoTextData + "&RowsPerPage=" +25;

			}else if(url.equalsIgnoreCase("/GetPopularChannels")){
				isRequestModeMultiple=true;
				String locale = Util.checkAndEncode(Locale.getDefault().getLanguage(),"");
				postBody ="AccountId="+Util.checkAndEncode(VMSConstants.ACCOUNT_ID,"")+"&Country="+
						Util.checkAndEncode(ContentProviderManager.getUserIsoCountryCode(context),"")+"&Language="+
						 locale+"&limit="+InfoTextData;	
			}else if(url.equalsIgnoreCase("/GetProductCategoriesEx")){
				postBody = postBody+"&Countries="+ContentProviderManager.getUserIsoCountryCode(context)+"&Language=";
			}else if(url.equalsIgnoreCase("/GetProductInfo")){
				String locale = Util.checkAndEncode(Locale.getDefault().getLanguage(),"");
				postBody ="AccountId="+Util.checkAndEncode(VMSConstants.ACCOUNT_ID,"")+"&Id="+InfoTextData+"&Country="+Util.checkAndEncode(ContentProviderManager.getUserIsoCountryCode(context),"")+"&Language="+locale;
			}else if(url.equalsIgnoreCase("/GetProducts")){
				String locale = Util.checkAndEncode(Locale.getDefault().getLanguage(),"");
				postBody ="AccountId="+Util.checkAndEncode(VMSConstants.ACCOUNT_ID,"")+"&Type=2&Country="+
						Util.checkAndEncode(ContentProviderManager.getUserIsoCountryCode(context),"")+"&CategoryId="+
						Util.checkAndEncode(refIdTemp.getParentId().getId(),"")+"&GenreId="+0+"&Language="+locale;
			}else if(url.equalsIgnoreCase("/SetUserInfoEx")){
				if(InfoTextData==null){
					return;
				}
				// Address updates append InfoTextData as ready-made parameters; anything else is
				// taken as a picture stream name.
				if(InfoTextData.contains("Address")){
					postBody = postBody+InfoTextData;
				}else{
					postBody = postBody + "&pictureStreamName="+checkAndEncode(InfoTextData,"")+"&UserInfo=Birth=";
				}				
			}else if(url.equalsIgnoreCase("/DeleteVMSGroups")){
				postBody = postBody +"&msisdns="+refIdTemp.getParentId().getId()+"&type="+(Util.isInboxReferenceId(refIdTemp)?0:1);
			}else if(url.equalsIgnoreCase("/MarkVMSGroupsAsRead")){
				postBody = postBody +"&msisdns="+refIdTemp.getParentId().getId()+"&type="+(Util.isInboxReferenceId(refIdTemp)?0:1);
			}else if(url.equalsIgnoreCase("/tempHowWorksVideo")){
				postBody ="";
			}else if(url.equalsIgnoreCase("/PurchaseProduct")){
				// isGetMethod only takes effect on the branch that reuses requestMetaData; a new
				// request built for this url is sent as POST.
				isGetMethod = true;
				postBody =postBody+"&ProductId="+refIdTemp.getId()+"&OrderId="+InfoTextData+"&Device="+"Android";
			}else if(url.equalsIgnoreCase("/tempRandomProductSubscriptionURL")){
				postBody ="";
			}else if(url.equalsIgnoreCase("/GetStatoilQuestions")){
				// Sent with the base parameters only
			}else if(url.equalsIgnoreCase("/SubmitStatoilFormData")){
				postBody = postBody + "&formId=0&postData="+InfoTextData;
			}
		}
			LogUploader.addLog(TAG,"commonFunctionToCreateVMSCRequest()  VMSCRequest created   URL" + url +"    Filter = " + filter+"   infoData = "+InfoTextData+"   postBody = "+postBody);
			
			// For a new request, the mode is NEW_MULTIPLE only when a branch above set it, and the
			// parent compare level is 2 unless the cleanup case lowered it.
			if(requestMetaData==null){		
				VMSCRequest requestData = new VMSCRequest();
				requestData.setReqId(refIdTemp);
				requestData.setIntentFilter(filter);
				requestData.setRequestMode(isRequestModeMultiple?VMSCRequestMode.NEW_MULTIPLE:VMSCRequestMode.NEW_SINGLE);
				requestData.setVmscRequestModeParentCompareLevel(requestModeParentCompareLevel);
				// The registration url is stored on the request itself, and null is passed as the
				// url to fillVMSCRequestHttpAttributes.
				if(url.contains("/DeviceRegister")){
					requestData.setUrl(url);
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestData,null , true, true, 30000, 30000, "POST");
				}else if(url.equalsIgnoreCase("/DeviceAuthentication")||url.equalsIgnoreCase("/GetCountries")){
					// Authentication and country requests made from SplashActivity stay
					// NEW_SINGLE; from anywhere else they use NEW_SINGLE_KILL_SELF_AND_CHILDREN.
					if(context instanceof SplashActivity){
						requestData.setRequestMode(VMSCRequestMode.NEW_SINGLE);
					}else{
						requestData.setRequestMode(VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN);
					}					
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestData,url , true, true, 30000, 30000, "POST");
				}else if(url.equalsIgnoreCase("/tempCleanUpURL")){
					// Cleanup requests get CLEAN mode and no HTTP attributes.
					requestData.setRequestMode(VMSCRequestMode.CLEAN);

				}else if(url.equalsIgnoreCase("/tempRandomProductSubscriptionURL")){
					if(InfoTextData!=null&&!InfoTextData.trim().equalsIgnoreCase("")){
						requestData.setUrl(InfoTextData);
					}
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestData,null , true, true, 30000, 0, "GET");
				}else if(url.equalsIgnoreCase("/tempImageDownloadRequestURL")){
					// A blank image URL drops the request with no reply broadcast at all.
					if(InfoTextData==null||InfoTextData.trim().equalsIgnoreCase("")){
						return;
					}					
					requestData.setUrl(InfoTextData);
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestData,null , true, true, 30000, 0, "GET");
				}else if(url.equalsIgnoreCase("/tempHowWorksVideo")){
					if(InfoTextData!=null&&!InfoTextData.trim().equalsIgnoreCase("")){
						requestData.setUrl(InfoTextData);
					}
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestData,null , true, true, 30000, 0, "GET");
					// The how-it-works video download resumes into how_it_works.mp4 in the app's
					// external directory; isHowItWorksVideoAvailable later compares that file's
					// length with the stored size. A filter that is not a number makes the size
					// parse below throw.
					requestData.getHttpAttrib().setResumeDownload(true);
					requestData.getHttpAttrib().setResumeDownloadFilePath(new File(Util.getVMSAppExternalDir(),"how_it_works.mp4").getAbsolutePath());
					// the filter carries the expected file size here
					requestData.getHttpAttrib().setResumeDownloadFileSize(Long.parseLong(filter));
				}				
				else{
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestData,url , true, true, 30000, 30000, "POST");
				}
				// An empty body is not set, so the request's post body stays as it was.
				if(!postBody.equalsIgnoreCase("")){
					requestData.setPostBody(postBody.getBytes());
				}
				// When offline, the prepared request is not sent; its reply filter gets the
				// NO_INTERNET_CONNECTION response, with VMSCRequestManager named as the source.
				if(vmscParsedResponse!=null){
					ContentProviderManager.sendCPDataBC(context, vmscParsedResponse, requestData.getIntentFilter(),  null, VMSCRequestManager.class.getName(),null);			
				}else{

					sendVMSCRequestBC(context, requestData);
				}
			}else{				
				if(url.equalsIgnoreCase("/tempImageDownloadRequestURL")){
					if(InfoTextData==null||InfoTextData.trim().equalsIgnoreCase("")){
						return;
					}
					// A reused image request is forced to NEW_MULTIPLE and pointed at
					// InfoTextData.
					requestMetaData.setRequestMode(VMSCRequestMode.NEW_MULTIPLE);
					requestMetaData.setUrl(InfoTextData);
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestMetaData,null , true, true, 30000, 0, "GET");
				}else if(url.equalsIgnoreCase("/tempRandomProductSubscriptionURL")){
					if(InfoTextData!=null&&!InfoTextData.trim().equalsIgnoreCase("")){
						requestMetaData.setUrl(InfoTextData);
					}
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestMetaData,null , true, true, 30000, 0, "GET");
				}else{
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestMetaData, url, true, true, 30000, 30000, (isGetMethod?"GET":"POST"));
				}
				
				// Any non-empty body resets a reused request to NEW_SINGLE with the computed
				// compare level, replacing whatever mode it had.
				if(!postBody.trim().equalsIgnoreCase("")){
					requestMetaData.setRequestMode(VMSCRequestMode.NEW_SINGLE);
					requestMetaData.setVmscRequestModeParentCompareLevel(requestModeParentCompareLevel);
					requestMetaData.setPostBody(postBody.getBytes());
				}
				
				
				if(vmscParsedResponse!=null){
					// Offline the branches above that name the reply's filter are skipped: the given one is used.
					ContentProviderManager.sendCPDataBC(context, vmscParsedResponse, requestMetaData.getIntentFilter()!=null?requestMetaData.getIntentFilter():filter,  null, VMSCRequestManager.class.getName(),null);					
				}else{
					sendVMSCRequestBC(context, requestMetaData);
				}
			}			
	}
	
	/**
	 * Builds and sends outbox requests the same way as commonFunctionToCreateVMSCRequest, for
	 * send, share, job-creation and media-upload urls. Send and share urls take InfoTextData as
	 * the whole body, and stream creation appends the encoded stream name. The two uploader urls
	 * carry no body; the get one uses GET. Dispatch goes through
	 * sendVMSCRequestBCToHandleOutboxCalls.
	 */
	public static void commonFunctionToHandleOutboxCalls(Context context, ReferenceId refId,
			String url, String filter, VMSCRequest requestMetaData, String InfoTextData) {
		boolean isRequestModeMultiple=false,isGetMethod=false;
		int requestModeParentCompareLevel=2;		
		String postBody =""; 
		ReferenceId refIdTemp = refId;
		if(requestMetaData!=null){
			refIdTemp = requestMetaData.getReqId();
		}
		String authId ="";
		try{
		authId=checkAndEncodeAuthId(context, refIdTemp);
		}catch(Exception e){

		}
		postBody = "AccountId="+VMSConstants.ACCOUNT_ID+"&UserAccountId="+authId;		
		VMSCParsedResponse vmscParsedResponse = null;
		if(!isInternetConnectionAvaliable(context,false)){
			vmscParsedResponse = new VMSCParsedResponse();
			vmscParsedResponse.setErrorCode(NetworkStatus.NO_INTERNET_CONNECTION);
			vmscParsedResponse.setResponseCode(VMSCResponseStatus.UNKNOWN_STATUS);
			vmscParsedResponse.setReqId(refIdTemp);
		}else{
			if(url.equalsIgnoreCase("/DIRCreateJobs")||url.equalsIgnoreCase("/SendMultiVMS")
					 ||url.equalsIgnoreCase("/SendMultiVMSEx")
					 ||url.equalsIgnoreCase("/ShareProduct")
					 ||url.equalsIgnoreCase("/ShareVMS")){
				
				postBody=InfoTextData;
				
			} else if(url.equalsIgnoreCase("/CreateVMSFromStream"))
				{
					postBody =postBody+"&StreamName="+checkAndEncode(InfoTextData,"");
				} 
				else if ((url.equalsIgnoreCase("uploader.media.example/postvideo.ashx"))||url.equalsIgnoreCase("uploader.media.example/getvideo.ashx"))
				{
					isGetMethod = url.equalsIgnoreCase("uploader.media.example/getvideo.ashx");
					postBody = "";
				} 
				else if (url.equalsIgnoreCase("/SubmitStatoilJobRequest"))
				{
					postBody =postBody+InfoTextData;
			} 
		}
			LogUploader.addLog(TAG,"commonFunctionToHandleOutboxCalls()  VMSCRequest created   URL" + url +"    Filter = " + filter+"   infoData = "+InfoTextData+"   postBody = "+postBody);
			
			if(requestMetaData==null){		
				VMSCRequest requestData = new VMSCRequest();
				requestData.setReqId(refIdTemp);
				requestData.setIntentFilter(filter);
				requestData.setRequestMode(isRequestModeMultiple?VMSCRequestMode.NEW_MULTIPLE:VMSCRequestMode.NEW_SINGLE);
				requestData.setVmscRequestModeParentCompareLevel(requestModeParentCompareLevel);
				ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestData,url , true, true, 
						30000, 30000, "POST");
				if(!postBody.equalsIgnoreCase("")){
					requestData.setPostBody(postBody.getBytes());
				}
				if(vmscParsedResponse!=null){
					ContentProviderManager.sendCPDataBC(context, vmscParsedResponse, requestData.getIntentFilter(),  null, VMSCRequestManager.class.getName(),null);			
				}else{
					sendVMSCRequestBCToHandleOutboxCalls(context, requestData);
				}
			}else{				
				// For a reused request, the uploader urls are made absolute by getUploadURL and
				// filled as GET or POST. Send and share urls are joined to the base URL without
				// refilling the HTTP attributes.
				if(url!=null && (url.equalsIgnoreCase("uploader.media.example/postvideo.ashx")||url.equalsIgnoreCase("uploader.media.example/getvideo.ashx"))){
					url = Util.getUploadURL(context, url);
					requestMetaData.setUrl(url);
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestMetaData,null , true, true, 30000,isGetMethod? 30000:0, isGetMethod?"GET":"POST");							
					requestMetaData.setRequestMode(VMSCRequestMode.NEW_SINGLE);
					requestMetaData.setVmscRequestModeParentCompareLevel(requestModeParentCompareLevel);
				}else if(url!=null && (url.equalsIgnoreCase("/DIRCreateJobs")||url.equalsIgnoreCase("/SendMultiVMS")
						 ||url.equalsIgnoreCase("/SendMultiVMSEx")
						 ||url.equalsIgnoreCase("/ShareProduct")
						 ||url.equalsIgnoreCase("/ShareVMS"))){
					requestMetaData.setUrl(ContentProviderManager.getBaseUrl(context) + url);
				}else if(url!=null && url.equalsIgnoreCase("/CreateVMSFromStream")){					
					// Stream creation is filled with 300000 where the other calls use 30000.
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestMetaData,url , true, true, 300000, 0, isGetMethod?"GET":"POST");
				}				
				else{								
					ContentProviderManager.fillVMSCRequestHttpAttributes(context, requestMetaData, url, true, true, 30000, 30000, (isGetMethod?"GET":"POST"));
				}				
				if(!postBody.trim().equalsIgnoreCase("")){
					requestMetaData.setRequestMode(VMSCRequestMode.NEW_SINGLE);
					requestMetaData.setVmscRequestModeParentCompareLevel(requestModeParentCompareLevel);
					requestMetaData.setPostBody(postBody.getBytes());
				}
				
				
				if(vmscParsedResponse!=null){
					ContentProviderManager.sendCPDataBC(context, vmscParsedResponse, requestMetaData.getIntentFilter(),  null, VMSCRequestManager.class.getName(),null);					
				}else{
					sendVMSCRequestBCToHandleOutboxCalls(context, requestMetaData);
				}
			}			
	}
	/**
	 * When offline, replies at once with NO_INTERNET_CONNECTION on the request's filter. When
	 * online, starts ActiveService and broadcasts the request on the service receiver action. The
	 * one exception is a NEW_SINGLE request with id "id.outbox", which is dropped while an equal
	 * request is active or queued.
	 */
	public static void sendVMSCRequestBCToHandleOutboxCalls(Context context, VMSCRequest requestMetaData) {
		if(!isInternetConnectionAvaliable(context,false)){
			VMSCParsedResponse vmscParsedResponse = new VMSCParsedResponse();
			vmscParsedResponse.setErrorCode(NetworkStatus.NO_INTERNET_CONNECTION);
			vmscParsedResponse.setResponseCode(VMSCResponseStatus.UNKNOWN_STATUS);
			vmscParsedResponse.setReqId(requestMetaData.getReqId());
			ContentProviderManager.sendCPDataBC(context, vmscParsedResponse, requestMetaData.getIntentFilter(),  null, VMSCRequestManager.class.getName(),null);		
		}else{	
			LogUploader.addLog(TAG,"sendVMSCRequestBCToHandleOutboxCalls()" + " request");
				// a single outbox request already active or queued is not sent again
				if(!(requestMetaData.getReqId().getId().equalsIgnoreCase("id.outbox") && requestMetaData.getRequestMode()==VMSCRequestMode.NEW_SINGLE && VMSCRequestManager.isVMSCRequestAcitiveOrInQueue(requestMetaData.getReqId()))){
					LogUploader.addLog(TAG,"sendVMSCRequestBCToHandleOutboxCalls()  start service and send BR to that service : Actoin :FILTER_BR_SERVICE_RECEIVER");
					context.startService(new Intent(context, ActiveService.class));
					Intent i =new Intent("selnevik.vms.service.receiver");
					i.putExtra("requestMetaData", requestMetaData);
					context.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
				}
		}		
	}
	/**
	 * When offline, replies at once with NO_INTERNET_CONNECTION on the request's filter. When
	 * online, a NEW_SINGLE request whose unique id is already active or queued is dropped. Every
	 * other request starts ActiveService and is broadcast to it under "requestMetaData", limited
	 * to holders of the app's permission.
	 */
	public static void sendVMSCRequestBC(Context context, VMSCRequest requestMetaData) {
		if(!isInternetConnectionAvaliable(context,false)){
			VMSCParsedResponse vmscParsedResponse = new VMSCParsedResponse();
			vmscParsedResponse.setErrorCode(NetworkStatus.NO_INTERNET_CONNECTION);
			vmscParsedResponse.setResponseCode(VMSCResponseStatus.UNKNOWN_STATUS);
			vmscParsedResponse.setReqId(requestMetaData.getReqId());
			ContentProviderManager.sendCPDataBC(context, vmscParsedResponse, requestMetaData.getIntentFilter(),  null, VMSCRequestManager.class.getName(),null);		
		}else{	
				if(requestMetaData.getRequestMode()==VMSCRequestMode.NEW_SINGLE){
					LogUploader.addLog(TAG,"sendVMSCRequestBC()   request is newSingle ");
					if(VMSCRequestManager.isVMSCUniqueRequestAcitiveOrInQueue(requestMetaData.getReqId().getUniqueID())){
						LogUploader.addLog(TAG,"sendVMSCRequestBC()   request is newSingle, already present in queue, return from here ");
						LogUploader.addLog(TAG,"sendVMSCRequestBC()" + "   refId is : "+requestMetaData.getReqId().getUniqueID());
						LogUploader.addLog(TAG,"sendVMSCRequestBC()" + "   URL is : "+requestMetaData.getUrl());
						LogUploader.addLog(TAG,"sendVMSCRequestBC()" + "   Context is : "+context.getPackageName().getClass().toString());
						return;
					}
				}
			LogUploader.addLog(TAG,"sendVMSCRequestBC()  start service and send BR to that service : Actoin :FILTER_BR_SERVICE_RECEIVER");
			context.startService(new Intent(context, ActiveService.class));
			Intent i =new Intent("selnevik.vms.service.receiver");		
			i.putExtra("requestMetaData", requestMetaData);
			context.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);		
		}		
	}


	/**
	 * Chooses the country to validate against: a number starting with '+' is matched against the
	 * country codes, and if that fails, or there is no '+', the user's country is used. Returns
	 * null for empty input or when no country is known.
	 */
	public static String getValidatedMsisdn(String number, Country userCountry,
			CountriesList mCountryList) {
		Country targetCountry;
		String msisdn=null;
		if(number!=null&&number.length()>0){
			targetCountry = null;
			if(number.charAt(0) == '+'){
				targetCountry = getCountryFromNumber(number, mCountryList);
			}
			if(targetCountry==null && userCountry !=null){
				targetCountry = userCountry;
			}
			if(targetCountry!=null){
				msisdn = Util.validateMSISDN(number, targetCountry.getmCountryCode(), targetCountry.getIDDArray(),
						targetCountry.getNDDArray(),Integer.valueOf(targetCountry.getmMinimumLength()));
			}
		}
		return msisdn;
	}

	/**
	 * Returns the first country, in list order, whose trimmed code starts the number once its '+'
	 * is removed. With codes "1" and "1242" in that order, "+12425551234" matches "1".
	 */
	private static Country getCountryFromNumber(String number, CountriesList mCountryList) {
		Country country = null;
		number = (number == null ? "" : number.trim());
		if(number.length()>0){
			if(number.charAt(0) == '+'){
				number = number.substring(1);
			}
			if(mCountryList!=null&&mCountryList.getCountryArr()!=null&&mCountryList.getCountryArr().size()>0){
				ArrayList<Country> countryArr=mCountryList.getCountryArr();
				int count=countryArr.size();
				for(int i=0;i<count;i++){
					Country con = countryArr.get(i);
					if(con!=null&&con.getmCountryCode()!=null){		
						String cCode = con.getmCountryCode().trim();
						if(cCode.length()>0&&number.startsWith(cCode)){
							country= con;
							break;
						}
					}
				} 
			} 
		}
		return country;
	}

	/**
	 * URL-encodes with the named charset, or with the single-argument encoder when no charset is
	 * given. Null or empty input, or an unsupported charset, gives "".
	 */
	public static String checkAndEncode(String strToEncode ,
			String charsetName) {
		String encodedValue =null;
		try{
			encodedValue = "";
			if(strToEncode!=null&&strToEncode.length()>0 ){
				if(charsetName!=null&&charsetName.length()>0 ){
					encodedValue = URLEncoder.encode(strToEncode , charsetName);
				}else{
					encodedValue = URLEncoder.encode(strToEncode);
				}
			}
		}catch (Exception e) {
		}
		return encodedValue;
	}

	/**
	 * Returns the URL-encoded root id of refIdTemp, or, when the chain gives nothing, the primary
	 * account's auth id from the database; "" when both are missing or the lookups fail.
	 */
	public static String checkAndEncodeAuthId(Context context ,
			ReferenceId refIdTemp) {
		String authId = "";
		if(refIdTemp!=null){
			try{
			String authIdFromReference =Util.getAuthIdFromReferenceId(refIdTemp);			
			if(authIdFromReference!=null&&authIdFromReference.length()>0){
						authId= URLEncoder.encode(authIdFromReference);
			}
			}catch(Exception e){

			}
		}
		if(authId==null || (authId!=null && authId.length()<=0)){
			if(context!=null){
				try{
				String authIdFromDB =  ContentProviderManager.getPrimaryAccountAuthIdFromDB(context);
				if(authIdFromDB!=null&&authIdFromDB.length()>0){
							authId= URLEncoder.encode(authIdFromDB);
				}
				}catch(Exception e){
					authId = "";
				}
			}
		}
		return authId;
	}

}
