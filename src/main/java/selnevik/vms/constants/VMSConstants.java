/*
 * Holds the fixed names, keys, ids, file names and folder names the app reads, plus six fields
 * that are not final (ANDROID_MARKET_URL, profile_pic_full_path, profile_pic_Temp_name,
 * vms_dir_path, isWifiConnected, wifiUploadOnlyState). Those six act as process-wide state that
 * holds whatever value was last assigned. Most values are compile-time constants; the rest are
 * built once, when the class loads.
 */
package selnevik.vms.constants;

import android.os.Environment;

/**
 * Settings, keys, file names and folders the app reads everywhere. The few fields that the code
 * assigns at run time are not final.
 */
public class VMSConstants {

	// package and permissions (selnevik.tdm.Manifest)
	public static final String APP_REQUIRED_PERMISSION_FOR_BCSR = selnevik.tdm.Manifest.permission.BCSR;
	/**
	 * The same package id that the market links below append.
	 */
	public static final String C2DM_REGISTRATION_FILTER_CATEGORY = "selnevik.tdm";

	// server and accounts of outside services
	public static final String ACCOUNT_ID = "YOUR_ACCOUNT_ID";
	/**
	 * Web service endpoint that VMSC requests are sent to.
	 */
	public static final String serverAddress = "http://eu.vmsc.example/vmsc/vmscservice.asmx";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String GOOGLE_ANALYTICS_TRACKER_ID = "UA-00000000-1";
	public static final String TWITTER_OAUTH_CALLBACK_URL = "x-oauthflow-twitter://callback";
	public static final String FB_RECEIVER_ACTION = "filter.facebookFriendsList";

	// store, web pages and texts
	public static final String APP_NAME = "Video Messages";
	public static final String MARKET_URL_INITIAL = "market://details?id=";
	/**
	 * Any later assignment to this field does not reach APP_EMAIL_SHARE_VMSC_LINK_FOR_USER, which
	 * builds its own link from MARKET_URL_INITIAL when the class loads.
	 */
	public static String ANDROID_MARKET_URL = MARKET_URL_INITIAL + "selnevik.tdm";
	public static final String URL_WEB_LINK_INFO = "http://www.videoapp.example/info.aspx";
	public static final String URL_TERMS_CONDITIONS1 = "http://www.videoapp.example/terms.aspx?lang=";
	public static final String URL_TERMS_CONDITIONS2 = "http://www.videoapp.example/privacy.aspx?lang=";
	public static final String ACCOUNT_ID_SPECIFIC_WEB_URL = "http://www.videoapp.example";
	public static final String APP_EMAIL_SHARE_TEXT1 = " to send video messages.";
	public static final String APP_EMAIL_SHARE_VMSC_LINK_FOR_USER = " Download: " + MARKET_URL_INITIAL + "selnevik.tdm";

	// notification ids
	public static final int NEW_VMS_NOTIFICATION_BAR_ID = 1;
	/**
	 * Each kind of notification has its own id, so posting one replaces only the earlier entry of
	 * that kind.
	 */
	public static final int SENDING_VMS_NOTIFICATION_BAR_ID = 2;
	public static final int APP_UPDATE_AVAILABLE_NOTIFICATION_BAR_ID = 3;
	public static final int MEDIA_OPTIMIZATION_VMS_NOTIFICATION_BAR_ID = 4;

	// media
	public static final int SIZE_OF_VIDEO_OVERLAY = 600;
	public static final String VMS_ID_FOR_TEXT_MESSAGE = "0";
	public static final String picExtension = ".jpg";
	public static final String videoExtension = ".mp4";
	public static final String vmsOptimizedFileExtension = ".png";
	public static final String optimizedFileStartName = "VMS_";
	public static final String vmsOptimizedFileStartName = "VMSOPT_";

	// folders: single segments under the app's external folder
	public static final String LOGS_FOLDER_NAME = "VMS";
	/**
	 * These are single path segments with no leading slash, so a separator must be added when they
	 * are joined to a parent directory.
	 */
	public static final String externalVideoDir = "videos";
	public static final String externalLogsDir = "logs";
	public static final String contactPicStorage = "contactpics";
	public static final String profileImagePath = "profile";
	public static final String fbPicStoragePath = "fbpics";
	public static final String sendContactPicStorage = "sendcontactpics";
	public static final String profile_pic_name = "profile_pic";
	/**
	 * Both stay empty until something assigns them at run time.
	 */
	public static String profile_pic_full_path = "";
	public static String profile_pic_Temp_name = "";
	/**
	 * Built once, from the storage root as it was at class load, and not recomputed after that.
	 */
	public static String vms_dir_path = Environment.getExternalStorageDirectory() + "/" + LOGS_FOLDER_NAME;

	// folders appended to the external storage root
	public static final String folderForMessagePictures = "/VMSPictures";
	/**
	 * These start with "/" so they can be appended straight to the storage root string. For
	 * example, Parser joins the root and folderForMessagePictures this way to get
	 * root/VMSPictures.
	 */
	public static final String folderForCameraPictures = "/DCIM/Camera";
	public static final String cameraFolderInDevice = "/DCIM";
	public static final String cameraFolderInDevice1 = "/Camera";

	// network state and the user's choice
	public static boolean isWifiConnected = false;
	/**
	 * Both start false.
	 */
	public static boolean wifiUploadOnlyState = false;
}
