/*
 * Exposes the app's SQLite tables through one content provider, and also holds process-wide static
 * helpers for analytics, location listeners and a queue of ffmpeg tasks. A static UriMatcher maps
 * each fixed path to an integer code, and query, insert, update, delete and getType each switch on
 * that code to pick a table name or type string. All table work goes through the writable handle
 * opened in onCreate, except the raw-query path, which uses the readable handle. onCreate also
 * registers one shared ProviderReceiver for the app's broadcast actions, and starts a thread that
 * blanks the stored push registration id and requests a new one. The receiver hands request
 * parcels to ContentProviderManager.putRequest and result parcels to
 * ContentProviderManager.onResult, each on a new thread.
 */
package selnevik.vms.provider;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.FFmpegTaskInfo;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Every CRUD method throws or logs on URIs the matcher does not know, so adding a table means
 * adding a matcher path and a case in each of the five switches.
 */
public class Provider extends ContentProvider {
	private static final String TAG = Provider.class.getSimpleName();
	/**
	 * Not final because the static block appends a mode suffix. For example, in VMS mode it
	 * becomes "selnevik.vms.provider.VMSProvider", and every matcher path is registered under that
	 * suffixed value.
	 */
	public static String AUTHORITY = "selnevik.vms.provider";
	/**
	 * Codes returned by sUriMatcher.match and dispatched on by every switch below. They only need
	 * to be distinct from each other and from UriMatcher.NO_MATCH.
	 */
	private static final int PROVIDER_ID_UPLOAD = 1;
	private static final int PROVIDER_ID_ACCOUNTS = 2;
	private static final int PROVIDER_ID_MAILBOX = 3;
	private static final int PROVIDER_ID_CATEGORY = 4;
	private static final int PROVIDER_ID_KEY_VALUE = 5;
	private static final int PROVIDER_ID_TRANSACTIONS = 6;
	private static final int PROVIDER_ID_PRODUCTS = 8;
	private static final int PROVIDER_ID_RECIPIENTS = 9;
	private static final int PROVIDER_ID_DRAFTS = 10;
	private static final int PROVIDER_ID_MYCOUNTRY = 11;
	private static final int PROVIDER_ID_RECENT_RECIPIENTS = 12;
	private static final int PROVIDER_ID_PRODUCTS_AND_SUBSCRIPTIONS = 13;
	private static final int PROVIDER_ID_BANNERS = 14;
	private static final int PROVIDER_ID_MAILBOX_GROUPED = 15;

	private static final int PROVIDER_ID_COMMENTS = 16;
	private static final int PROVIDER_ID_SEND_GROUPS = 17;
	private static final int PROVIDER_ID_SEND_GROUPS_INFO = 18;
	private static final int PROVIDER_ID_USER_PROFILE = 19;

	/**
	 * Code for the "RAW_QUERY" path: query treats the selection string as a complete SQL statement
	 * instead of a WHERE clause.
	 */
	private static final int PROVIDER_ID_RAW_QUERY = 500;

	private static final int PROVIDER_ID_BASIC_PROFILE = 20;
	private static final int PROVIDER_ID_POPULAR_PRODUCTS = 21;
	private static final int PROVIDER_ID_VMS_GROUPS_OPERATION = 22;
	private static final int PROVIDER_ID_TM_CATEGORY = 23;
	private static final int PROVIDER_ID_TM_MAILBOX = 24;
	private static final int PROVIDER_ID_TM_CONTACTS = 25;

	private static final int PROVIDER_ID_STATOIL_FORMDATA = 26;

	/**
	 * Volatile statics are shared by every caller in the process and may be written from AsyncTask
	 * and worker threads.
	 */
	private static volatile GoogleAnalyticsTracker tracker;
	private static volatile LocationManager locationManager;
	private static volatile LocationProvider.LocationListenerGPS locationListenerGps;
	private static volatile LocationProvider.LocationListenerNetwork locationListenerNetwork;
	/**
	 * Null until the first onCreate registers it; the null check there keeps the receiver from
	 * being registered twice in one process.
	 */
	private static volatile ProviderReceiver receiver =null;
	/**
	 * Maps a task reference's unique id to its ffmpeg task, as the removal in finalize shows; it
	 * stays null until setFfmpegQueue is called.
	 */
	private static volatile HashMap<String, FFmpegTaskInfo> ffmpegQueue= null;
	
	/**
	 * Filled once in the static block below, after AUTHORITY has its final suffix.
	 */
	private static final UriMatcher sUriMatcher;
	
	/**
	 * Fetches the library singleton on every call and caches it in tracker. If getInstance throws,
	 * the error message is logged and whatever tracker was stored before, possibly null, is
	 * returned.
	 */
	private static GoogleAnalyticsTracker getGoogleAnalyticsTracker(Context context) {
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e.getMessage());
		}
		return tracker;
	}

	/**
	 * Starts analytics only when the app enables it; 300 is passed as the tracker's dispatch
	 * period along with the configured tracker id.
	 */
	public static void startGATracking(final Context context) {
		if (ApplicationStartPoint.isGAEnabled()) {
			getGoogleAnalyticsTracker(context).start(VMSConstants.GOOGLE_ANALYTICS_TRACKER_ID, 300, context);
		}
	}

	/**
	 * Pushes queued analytics hits immediately; does nothing when analytics is disabled.
	 */
	public static void dispachGAData(final Context context) {
		if (ApplicationStartPoint.isGAEnabled()) {
			getGoogleAnalyticsTracker(context).dispatch();
		}
	}

	/**
	 * Runs trackPageView off the calling thread; params[0] must hold the page path.
	 */
	private static class GATrackPageViewAsyncTask extends
			AsyncTask<String, Void, Void> {
		Context context = null;

		public GATrackPageViewAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(String... params) {
			getGoogleAnalyticsTracker(context).trackPageView(params[0]);
			return null;
		}
	}

	/**
	 * Skips the task entirely when analytics is off, so no thread work is queued.
	 */
	public static void addPageViewToGA(Context context, String uri) {
		if (ApplicationStartPoint.isGAEnabled()) {
			new GATrackPageViewAsyncTask(context).execute(uri);
		}
	}

	private static class GATrackEventAsyncTask extends
			AsyncTask<String, Void, Void> {
		Context context = null;

		public GATrackEventAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(String... params) {
			// The three string params are read by position as category, action and label, and 0 is
			// always sent as the event value.
			getGoogleAnalyticsTracker(context).trackEvent(params[0],
					params[1], params[2], 0);
			return null;
		}
	}

	/**
	 * Packs the strings in the fixed order category, action, label, because doInBackground reads
	 * them back from indexes 0, 1 and 2.
	 */
	public static void addEventToGA(Context context, String category,
			String action, String label) {

		if (ApplicationStartPoint.isGAEnabled()) {
			String[] data = new String[3];
			data[0] = category;
			data[1] = action;
			data[2] = label;
			new GATrackEventAsyncTask(context).execute(data);
		}
	}

	/**
	 * Looks the system service up again on every call. A Throwable is swallowed and the last
	 * cached manager, or null, is returned.
	 */
	public static LocationManager getLocationManager(Context context) {
		try {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		} catch (Throwable e) {
		}

		return locationManager;

	}

	/**
	 * Listeners are kept in statics so every caller in the process reads and replaces the same
	 * instance.
	 */
	public static LocationProvider.LocationListenerGPS getLocationListenerGps() {
		return locationListenerGps;
	}

	public static void setLocationListenerGps(
			LocationProvider.LocationListenerGPS locationListenerGps) {
		Provider.locationListenerGps = locationListenerGps;
	}

	public static LocationProvider.LocationListenerNetwork getLocationListenerNetwork() {
		return locationListenerNetwork;
	}

	public static void setLocationListenerNetwork(
			LocationProvider.LocationListenerNetwork locationListenerNetwork) {
		Provider.locationListenerNetwork = locationListenerNetwork;
	}
	
	/**
	 * Synchronized on the class together with the setter. It returns the map itself, so removals
	 * made through it change the shared queue.
	 */
	public synchronized static HashMap<String, FFmpegTaskInfo> getFfmpegQueue() {
		return Provider.ffmpegQueue;
	}

	public synchronized static void setFfmpegQueue(
			HashMap<String, FFmpegTaskInfo> ffmpegQueue) {
		Provider.ffmpegQueue = ffmpegQueue;
	}

	static {
		// Runs once at class load, so getAppMode must already report the final mode by then. If no
		// mode matches, AUTHORITY keeps its base value with no suffix.
		if (ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
			AUTHORITY = AUTHORITY + ".MetroWatchProvider";
		} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.KI) {
			AUTHORITY = AUTHORITY + ".KIProvider";
		} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.FIVESPOT) {
			AUTHORITY = AUTHORITY + ".FiveSpotProvider";
		} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH) {
			AUTHORITY = AUTHORITY + ".PortWatchProvider";
		} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.VMS) {
			AUTHORITY = AUTHORITY + ".VMSProvider";
		} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.TM) {
			AUTHORITY = AUTHORITY + ".TMProvider";
		} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.GLOBE) {
			AUTHORITY = AUTHORITY + ".GlobeProvider";
		} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.MSV) {
			AUTHORITY = AUTHORITY + ".MStevesProvider";
		} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL) {
			AUTHORITY = AUTHORITY + ".StatOilProvider";
		}

		// Each path is a single literal segment with no "#" or "*" wildcard. A URI with an extra
		// id segment therefore matches nothing and falls to the default cases.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "Outbox", PROVIDER_ID_UPLOAD);
		sUriMatcher.addURI(AUTHORITY, "Drafts", PROVIDER_ID_DRAFTS);
		sUriMatcher.addURI(AUTHORITY, "Accounts", PROVIDER_ID_ACCOUNTS);
		sUriMatcher.addURI(AUTHORITY, "Mailbox", PROVIDER_ID_MAILBOX);
		sUriMatcher.addURI(AUTHORITY, "Category", PROVIDER_ID_CATEGORY);
		sUriMatcher.addURI(AUTHORITY, "keyValue", PROVIDER_ID_KEY_VALUE);
		sUriMatcher
				.addURI(AUTHORITY, "Transactions", PROVIDER_ID_TRANSACTIONS);
		sUriMatcher.addURI(AUTHORITY, "Products", PROVIDER_ID_PRODUCTS);
		sUriMatcher.addURI(AUTHORITY, "Recipients", PROVIDER_ID_RECIPIENTS);
		sUriMatcher.addURI(AUTHORITY, "GroupsData", PROVIDER_ID_SEND_GROUPS);
		sUriMatcher.addURI(AUTHORITY, "GroupsInfo",
				PROVIDER_ID_SEND_GROUPS_INFO);
		sUriMatcher.addURI(AUTHORITY, "UserProfile", PROVIDER_ID_USER_PROFILE);
		// Path for raw SQL queries; query serves it from the readable handle.
		sUriMatcher.addURI(AUTHORITY, "RAW_QUERY", PROVIDER_ID_RAW_QUERY);
		sUriMatcher.addURI(AUTHORITY, "MyCountry", PROVIDER_ID_MYCOUNTRY);
		sUriMatcher.addURI(AUTHORITY, "RecentRecipients",
				PROVIDER_ID_RECENT_RECIPIENTS);
		sUriMatcher.addURI(AUTHORITY, "ProductsAndSubscriptions",
				PROVIDER_ID_PRODUCTS_AND_SUBSCRIPTIONS);
		sUriMatcher.addURI(AUTHORITY, "Banners", PROVIDER_ID_BANNERS);
		sUriMatcher.addURI(AUTHORITY, "MailboxGrouped",
				PROVIDER_ID_MAILBOX_GROUPED);
		sUriMatcher.addURI(AUTHORITY, "Comments", PROVIDER_ID_COMMENTS);
		sUriMatcher.addURI(AUTHORITY, "BasicProfile", PROVIDER_ID_BASIC_PROFILE);
		sUriMatcher.addURI(AUTHORITY, "PopularProducts",
				PROVIDER_ID_POPULAR_PRODUCTS);
		sUriMatcher.addURI(AUTHORITY, "GroupsOperation",
				PROVIDER_ID_VMS_GROUPS_OPERATION);
		sUriMatcher.addURI(AUTHORITY, "TMCategory", PROVIDER_ID_TM_CATEGORY);
		sUriMatcher.addURI(AUTHORITY, "TMMailbox", PROVIDER_ID_TM_MAILBOX);
		// The "TMGroups" path is tied to the TM_CONTACTS code, which reads and writes the TMGroups
		// table.
		sUriMatcher.addURI(AUTHORITY, "TMGroups", PROVIDER_ID_TM_CONTACTS);
		sUriMatcher.addURI(AUTHORITY, "FormData", PROVIDER_ID_STATOIL_FORMDATA);
	}

	// Kills pending ffmpeg processes and empties the queue before release.
	protected void finalize() throws Throwable {
		// Repeats until a fresh look at the queue finds it null or empty; each pass kills the
		// tasks it saw and removes them by reference id.
		boolean readyToexitFlage = false;
		while(!readyToexitFlage){
		
			HashMap<String, FFmpegTaskInfo> queue = getFfmpegQueue();
			// The values are copied into a list so entries can be removed from the map while this
			// loop walks the copy.
			Collection <FFmpegTaskInfo> allTasks= queue == null ? null : new ArrayList<FFmpegTaskInfo>(queue.values());
			if(allTasks!=null && allTasks.size()>0){
				for(FFmpegTaskInfo ffmpegTaskInfo : allTasks){
					// Only tasks with a live process get destroyed; the process is then cleared so
					// later readers do not reuse it.
					if(ffmpegTaskInfo.getProcess()!=null){
						try{
							ffmpegTaskInfo.getProcess().destroy();
						}catch(Throwable t){
							
						}
						ffmpegTaskInfo.setProcess(null);
						
						// The task's media input file is passed to Util.clearHalfCookedFile, only
						// for tasks whose process was just stopped.
						Util.clearHalfCookedFile(ffmpegTaskInfo.getMediaInputFile());
					}
					try{
					// The queue is read again here, so if it was replaced or nulled meanwhile, the
					// resulting error is swallowed and the next outer pass re-checks it.
					getFfmpegQueue().remove(ffmpegTaskInfo.getReferenceId().getUniqueID());
					}catch(Throwable T){
						
					}
				}
			}else{
				readyToexitFlage = true;
			}
		}
		
		
		// Runs after the queue has been drained.
		super.finalize();
	}
	
	/**
	 * Shared helper instance from Databasehelper.getInstance; onCreate opens both handles from it.
	 */
	Databasehelper dbHelper = null;

	/**
	 * Both handles are opened once in onCreate. Every CRUD method, including the read-only query
	 * path, uses the writable one.
	 */
	private SQLiteDatabase dbWritableObj = null;
	private SQLiteDatabase dbReadableObj = null;

	@Override
	public boolean onCreate() {
		Context context = getContext();
		dbHelper = Databasehelper.getInstance(context);
		
		// On a new provider instance both fields are null, so this opens the writable and readable
		// handles together.
		if (dbWritableObj == null || dbReadableObj == null) {
			dbWritableObj = dbHelper.getWritableInstance(getContext());
			dbReadableObj = dbHelper.getReadableInstance(getContext());
		}
		// Registration happens once per process, even if another provider instance runs onCreate
		// later.
		if (receiver == null) {
			receiver = new ProviderReceiver();
			LogUploader
					.addLog(
							TAG,
							"Provider.java , onCreate() , Register the receiver");
			// One filter covers the generic provider action, the restart action and every
			// request/result action name the receiver may get.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("selnevik.vms.provider.receiver");
			intentFilter.addAction("inbox.list.img.thumbs");

			intentFilter.addAction("send.google.com.length");
			intentFilter.addAction("selnevik.vms.clear.all.restart.app");

			intentFilter.addAction("filter.upload.data");
			intentFilter.addAction("accounts.list");

			// Adds exactly one extra action chosen by the application mode, mirroring the
			// authority suffix chosen in the static block.
			if (ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
				intentFilter.addAction("selnevik.mtrowatch");
			} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.KI) {
				intentFilter.addAction("selnevik.kti");
			} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.FIVESPOT) {
				intentFilter.addAction("selnevik.five_spot");
			} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH) {
				intentFilter.addAction("selnevik.portwatch");
			} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.VMS) {
				intentFilter.addAction("selnevik.vms");
			} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.TM) {
				intentFilter.addAction("selnevik.tdm");
			} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.GLOBE) {
				intentFilter.addAction("selnevik.globe_app");
			} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.MSV) {
				intentFilter.addAction("selnevik.msv");
			} else if (ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL) {
				intentFilter.addAction("selnevik.stl");
			}

			intentFilter.addAction("filter.inbox.unread.count");
			intentFilter.addAction("filter.inbox.total.messages.count");
			intentFilter.addAction("filter.sent.total.messages.count");

			// With a category in the filter, intents that carry this category can still match,
			// since Android requires each intent category to be present in the filter.
			intentFilter.addCategory(VMSConstants.C2DM_REGISTRATION_FILTER_CATEGORY);
			intentFilter.addAction("filter.messages.list");
			intentFilter.addAction("filter.message.list.img.thumbs");
			intentFilter.addAction("filter.message.mark.vms.as.read");

			intentFilter.addAction("filter.product.categories");
			intentFilter.addAction("filter.product.categories.thumb.images");

			intentFilter.addAction("filter.product.subscription.list");
			intentFilter.addAction("filter.products.list");
			intentFilter.addAction("filter.products.img.thumbs");

			intentFilter
					.addAction("filter.product.subscribe");
			intentFilter
					.addAction("filter.purchase.product");

			intentFilter.addAction("filter.deleteVMS");

			intentFilter.addAction("filter.deviceAuthenticate");

			intentFilter.addAction("filter.getMessageSince");

			intentFilter.addAction("filter.getCountry");

			intentFilter.addAction("filter.getActionList");

			intentFilter.addAction("filter.getRecentRecipientsMobile");

			intentFilter.addAction("filter.getRecentRecipientEmail");

			intentFilter.addAction("filter.getDashboardBanner");

			intentFilter.addAction("filter.howItWorks");

			intentFilter.addAction("filter.setEmailAdrress");

			intentFilter.addAction("filter.set.user.info");

			intentFilter.addAction("filter.getUpdatedMessageData");

			intentFilter
					.addAction("filter.product.info");

			intentFilter
					.addAction("filter.messagesGrouped");

			intentFilter
					.addAction("filter.getMessagesCountFromMsisdn");

			intentFilter
					.addAction("filter.getMessageById");

			intentFilter.addAction("filter.like");

			intentFilter.addAction("filter.unlike");

			intentFilter
					.addAction("filter.getComments");

			intentFilter
					.addAction("filter.addComment");

			intentFilter
					.addAction("filter.deleteComment");

			intentFilter.addAction("filter.inviteSend");

			intentFilter.addAction("filter.setUserProfileDB");

			intentFilter.addAction("products.popular");

			intentFilter
					.addAction("filter.product.subscribe.from.list");
			intentFilter
					.addAction("filter.multiple.product.subscribe.from.list");

			intentFilter
					.addAction("filter.vms.group.offline.operation");

			intentFilter
					.addAction("filter.dirgetvms");
			intentFilter
					.addAction("filter.dirgetvmsbyids");
			intentFilter
					.addAction("filter.dirgetcategories");
			intentFilter
					.addAction("filter.dirgetvmssince");
			intentFilter
					.addAction("filter.dirgetcontacts");
			intentFilter
					.addAction("filter.dirgetactionlist");
			intentFilter
					.addAction("filter.dircreatejob");

			intentFilter
					.addAction("filter.getUpdatedMediaBankMessageData");
			intentFilter
					.addAction("filter.getUserProfile");
			intentFilter
					.addAction("filter.get.user.info");

			// Only senders holding the given permission can deliver to this receiver. The null
			// handler means onReceive runs on the main thread.
			getContext().registerReceiver(receiver, intentFilter,
					VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);

		}

		// A background thread keeps the key-value write and the registration request off the
		// thread running onCreate. Failures are only logged, so onCreate always returns true.
		try {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						try {
							// Blanks the stored registration id first, so a new id is written only
							// when the REGISTRATION broadcast arrives.
							ContentProviderManager
									.setValueIntoKeyValueTable(
											getContext(),
											"c2dm_registration_id",
											"");
						} catch (Exception e) {
							LogUploader.addLog(TAG, e);
						}

						// C2DM registration is requested only on API 8 or higher.
						if (Build.VERSION.SDK_INT >= 8) {
							try {
								LogUploader.addLog(TAG,
										"registring on google server for c2dmToken");
								// The REGISTER intent is sent to the Google services package. Its
								// reply comes back as a REGISTRATION broadcast, which the receiver
								// handles by saving "registration_id".
								Intent registrationIntent = new Intent(
										"com.google.android.c2dm.intent.REGISTER");
								registrationIntent
										.setPackage("com.google.android.gsf");
								// The "app" extra is a broadcast PendingIntent around an empty
								// Intent; FLAG_CANCEL_CURRENT replaces any earlier one.
								registrationIntent.putExtra(
										"app",
										PendingIntent
												.getBroadcast(getContext(), 0,
														new Intent(),
														PendingIntent.FLAG_CANCEL_CURRENT));
								registrationIntent.putExtra("sender",
										"c2dm.sender@mail.example");
								getContext().startService(registrationIntent);
							} catch (Throwable t) {
								LogUploader.addLog(TAG, t);
							}
						}
					} catch (Throwable t) {
						LogUploader.addLog(TAG, t);
					}
				}
			});
			t.start();
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
		return true;
	}

	/**
	 * Clears both group tables together. delete calls it for the "DeleteAll" sentinel on
	 * GroupsData, and that call returns a count of 0.
	 */
	public void deleteAllGroups() {
		dbWritableObj
				.execSQL("DELETE FROM GroupsData");
		dbWritableObj
				.execSQL("DELETE FROM GroupsInfo");
	}

	/**
	 * Used by delete's "DeleteAll" sentinel; the count delete reports stays 0.
	 */
	public void deleteAllPopularProducts() {
		dbWritableObj.execSQL("DELETE FROM PopularProducts");
	}

	public void deleteAllRecentRecipients() {
		dbWritableObj.execSQL("DELETE FROM RecentRecipients");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Each table case only sets the table and projection map; the query itself runs once after
		// the switch.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		switch (sUriMatcher.match(uri)) {
		case PROVIDER_ID_UPLOAD:
			qb.setTables("Outbox");
			// Limits the builder to exactly the columns the caller asked for.
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_ACCOUNTS:
			qb.setTables("Accounts");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_MAILBOX:
			qb.setTables("Mailbox");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_CATEGORY:
			qb.setTables("Category");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_KEY_VALUE:
			qb.setTables("keyValue");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_TRANSACTIONS:
			qb.setTables("Transactions");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_PRODUCTS:
			qb.setTables("Products");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_RECIPIENTS:
			qb.setTables("Recipients");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_DRAFTS:
			qb.setTables("Drafts");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_MYCOUNTRY:
			qb.setTables("MyCountry");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_RECENT_RECIPIENTS:
			qb.setTables("RecentRecipients");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_PRODUCTS_AND_SUBSCRIPTIONS:
			qb.setTables("ProductsAndSubscriptions");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_BANNERS:
			qb.setTables("Banners");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_MAILBOX_GROUPED:
			qb.setTables("MailboxGrouped");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_COMMENTS:
			qb.setTables("Comments");
			qb.setProjectionMap(getProjectionList(projection));
			break;

		case PROVIDER_ID_SEND_GROUPS:
			qb.setTables("GroupsData");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_SEND_GROUPS_INFO:
			qb.setTables("GroupsInfo");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_USER_PROFILE:
			qb.setTables("UserProfile");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_BASIC_PROFILE:
			qb.setTables("BasicProfile");
			qb.setProjectionMap(getProjectionList(projection));
			break;
		case PROVIDER_ID_POPULAR_PRODUCTS:
			qb.setTables("PopularProducts");
			qb.setProjectionMap(getProjectionList(projection));
			break;
			
		case PROVIDER_ID_VMS_GROUPS_OPERATION:
			qb.setTables("GroupsOperation");
			qb.setProjectionMap(getProjectionList(projection));
			break;
			
		case PROVIDER_ID_TM_CATEGORY:
			qb.setTables("TMCategory");
			qb.setProjectionMap(getProjectionList(projection));
			break;
			
		case PROVIDER_ID_TM_MAILBOX:
			qb.setTables("TMMailbox");
			qb.setProjectionMap(getProjectionList(projection));
			break;
			
		case PROVIDER_ID_TM_CONTACTS:
			qb.setTables("TMGroups");
			qb.setProjectionMap(getProjectionList(projection));
			break;
			
		case PROVIDER_ID_STATOIL_FORMDATA:
			qb.setTables("FormData");
			qb.setProjectionMap(getProjectionList(projection));
			break;
			
		case PROVIDER_ID_RAW_QUERY:
			// Here selection is a complete SQL statement and selectionArgs fill its "?"
			// placeholders. No notification URI is set, so this cursor is not told about later
			// changes.
			c = dbReadableObj.rawQuery(selection, selectionArgs);
			return c;
			
		default:
			// query does not catch this, unlike insert, update and delete, which log unknown URIs
			// and return their empty result.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// No GROUP BY or HAVING is used; the builder query runs on the writable handle.
		c = qb.query(dbWritableObj, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Ties the cursor to the request URI so notifyChange calls from update and delete on the
		// same URI reach its observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Builds an identity map: projection {"key","value"} gives {key=key, value=value}. Each
	 * requested name passes through the builder unchanged, and a null projection gives an empty
	 * map.
	 */
	private HashMap<String, String> getProjectionList(String[] projection) {
		HashMap<String, String> projectionMap = new HashMap<String, String>();

		if (projection != null) {
			int i;
			int count = projection.length;
			for (i = 0; i < count; i++) {
				projectionMap.put(projection[i], projection[i]);
			}
			return projectionMap;
		} else {
			return projectionMap;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// Any failure, including an unknown URI, is caught and logged, so the caller gets 0 rather
		// than an exception.
		int count = 0;
		try {
			switch (sUriMatcher.match(uri)) {
			case PROVIDER_ID_UPLOAD:
				// where and whereArgs go straight to SQLiteDatabase.update; a null where updates
				// every row of the table.
				count = dbWritableObj.update("Outbox", values, where,
						whereArgs);
				break;
			case PROVIDER_ID_ACCOUNTS:
				count = dbWritableObj.update("Accounts", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_MAILBOX:
				count = dbWritableObj.update("Mailbox", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_CATEGORY:
				count = dbWritableObj.update("Category", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_KEY_VALUE:
				count = dbWritableObj.update("keyValue", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_TRANSACTIONS:
				count = dbWritableObj.update("Transactions", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_PRODUCTS:
				count = dbWritableObj.update("Products", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_RECIPIENTS:
				count = dbWritableObj.update("Recipients", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_DRAFTS:
				count = dbWritableObj.update("Drafts", values, where,
						whereArgs);
				break;
			case PROVIDER_ID_MYCOUNTRY:
				count = dbWritableObj.update("MyCountry", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_RECENT_RECIPIENTS:
				count = dbWritableObj.update("RecentRecipients",
						values, where, whereArgs);
				break;
			case PROVIDER_ID_PRODUCTS_AND_SUBSCRIPTIONS:
				count = dbWritableObj.update(
						"ProductsAndSubscriptions", values, where,
						whereArgs);
				break;
			case PROVIDER_ID_BANNERS:
				count = dbWritableObj.update("Banners", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_MAILBOX_GROUPED:
				count = dbWritableObj.update("MailboxGrouped",
						values, where, whereArgs);
				break;
			case PROVIDER_ID_COMMENTS:
				count = dbWritableObj.update("Comments", values,
						where, whereArgs);
				break;

			case PROVIDER_ID_SEND_GROUPS:
				count = dbWritableObj.update("GroupsData", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_SEND_GROUPS_INFO:
				count = dbWritableObj.update("GroupsInfo", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_USER_PROFILE:
				count = dbWritableObj.update("UserProfile", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_BASIC_PROFILE:
				count = dbWritableObj.update("BasicProfile", values,
						where, whereArgs);
				break;
			case PROVIDER_ID_POPULAR_PRODUCTS:
				count = dbWritableObj.update("PopularProducts",
						values, where, whereArgs);
				break;
			case PROVIDER_ID_VMS_GROUPS_OPERATION:
				count = dbWritableObj.update("GroupsOperation",
						values, where, whereArgs);
				break;
			// Braces around a case body do not change flow; the break after them still leaves the
			// switch.
			case PROVIDER_ID_TM_CATEGORY:{
				count = dbWritableObj.update("TMCategory", values, where, whereArgs);
			}break;
			
			case PROVIDER_ID_TM_MAILBOX:{
				count = dbWritableObj.update("TMMailbox", values, where, whereArgs);
			}break;
			
			case PROVIDER_ID_TM_CONTACTS:{
				count = dbWritableObj.update("TMGroups", values, where, whereArgs);
			}break;
			case PROVIDER_ID_STATOIL_FORMDATA:{
				count=dbWritableObj.update("FormData",values,where,whereArgs);
			}break;
		
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// Sent on the request URI after every successful update, even when no row changed.
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// Unlike update and insert, this catches only Exception, so an Error thrown during delete
		// reaches the caller.
		int count = 0;
		try {
			switch (sUriMatcher.match(uri)) {
			case PROVIDER_ID_UPLOAD:
				// A null where deletes every row, as SQLiteDatabase.delete does.
				count = dbWritableObj.delete("Outbox", where,
						whereArgs);
				break;
			case PROVIDER_ID_ACCOUNTS:
				count = dbWritableObj.delete("Accounts", where,
						whereArgs);
				break;
			case PROVIDER_ID_MAILBOX:
				count = dbWritableObj.delete("Mailbox", where,
						whereArgs);
				break;
			case PROVIDER_ID_CATEGORY:
				count = dbWritableObj.delete("Category", where,
						whereArgs);
				break;
			case PROVIDER_ID_KEY_VALUE:
				count = dbWritableObj.delete("keyValue", where,
						whereArgs);
				break;
			case PROVIDER_ID_TRANSACTIONS:
				count = dbWritableObj.delete("Transactions", where,
						whereArgs);
				break;
			case PROVIDER_ID_PRODUCTS:
				count = dbWritableObj
						.delete("Products", where, whereArgs);
				break;
			case PROVIDER_ID_RECIPIENTS:
				count = dbWritableObj.delete("Recipients", where,
						whereArgs);
				break;
			case PROVIDER_ID_DRAFTS:
				count = dbWritableObj
						.delete("Drafts", where, whereArgs);
				break;
			case PROVIDER_ID_MYCOUNTRY:
				count = dbWritableObj.delete("MyCountry", where,
						whereArgs);
				break;
			case PROVIDER_ID_RECENT_RECIPIENTS:
				// "DeleteAll" empties the whole table instead of deleting matching rows
				if ("DeleteAll".equalsIgnoreCase(where)) {
					// The table is cleared through execSQL, so count stays 0 even though rows were
					// removed.
					deleteAllRecentRecipients();
					break;
				}
				count = dbWritableObj.delete("RecentRecipients",
						where, whereArgs);
				break;
			case PROVIDER_ID_PRODUCTS_AND_SUBSCRIPTIONS:
				count = dbWritableObj.delete(
						"ProductsAndSubscriptions", where,
						whereArgs);
				break;
			case PROVIDER_ID_BANNERS:
				count = dbWritableObj
						.delete("Banners", where, whereArgs);
				break;
			case PROVIDER_ID_MAILBOX_GROUPED:
				count = dbWritableObj.delete("MailboxGrouped",
						where, whereArgs);
				break;
			case PROVIDER_ID_COMMENTS:
				count = dbWritableObj.delete("Comments", where,
						whereArgs);
				break;

			case PROVIDER_ID_SEND_GROUPS:
				// The "DeleteAll" sentinel also empties GroupsInfo through deleteAllGroups, and
				// the returned count stays 0.
				if ("DeleteAll".equalsIgnoreCase(where)) {
					deleteAllGroups();
					break;
				}
				count = dbWritableObj.delete("GroupsData", where,
						whereArgs);
				break;
			case PROVIDER_ID_SEND_GROUPS_INFO:
				count = dbWritableObj.delete("GroupsInfo", where,
						whereArgs);
				break;
			case PROVIDER_ID_USER_PROFILE:
				count = dbWritableObj.delete("UserProfile", where,
						whereArgs);
				break;
			case PROVIDER_ID_BASIC_PROFILE:
				count = dbWritableObj.delete("BasicProfile", where,
						whereArgs);
				break;
			case PROVIDER_ID_POPULAR_PRODUCTS:
				// Same sentinel for PopularProducts: the table is cleared and the reported count
				// is 0.
				if ("DeleteAll".equalsIgnoreCase(where)) {
					deleteAllPopularProducts();
					break;
				}
				count = dbWritableObj.delete("PopularProducts",
						where, whereArgs);
				break;
			case PROVIDER_ID_VMS_GROUPS_OPERATION:
				count = dbWritableObj.delete("GroupsOperation",
						where, whereArgs);
				break;
				
				
			case PROVIDER_ID_TM_CATEGORY:{
				count = dbWritableObj.delete("TMCategory", where, whereArgs);
			}break;
			
			case PROVIDER_ID_TM_MAILBOX:{
				count = dbWritableObj.delete("TMMailbox", where, whereArgs);
			}break;
			
			case PROVIDER_ID_TM_CONTACTS:{
				count = dbWritableObj.delete("TMGroups", where, whereArgs);
			}break;
			
			case PROVIDER_ID_STATOIL_FORMDATA:{
				count = dbWritableObj.delete("FormData", where, whereArgs);
				
			}break;
			
			default:	
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// Runs only when no exception occurred, including after the "DeleteAll" branches.
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			LogUploader.addLog(TAG, e);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Returns a plain string per table instead of a standard MIME type; an unknown URI throws
		// and is not caught.
		String itemType = null;
		switch (sUriMatcher.match(uri)) {
		case PROVIDER_ID_UPLOAD:
			itemType = "selnevik.vms.outbox";
			break;
		case PROVIDER_ID_ACCOUNTS:
			itemType = "selnevik.vms.accounts";
			break;
		case PROVIDER_ID_MAILBOX:
			itemType = "selnevik.vms.mailbox";
			break;
		case PROVIDER_ID_CATEGORY:
			itemType = "selnevik.vms.category";
			break;
		case PROVIDER_ID_KEY_VALUE:
			itemType = "selnevik.vms.keyValue";
			break;
		case PROVIDER_ID_TRANSACTIONS:
			itemType = "selnevik.vms.transactions";
			break;
		case PROVIDER_ID_PRODUCTS:
			itemType = "selnevik.vms.products";
			break;
		case PROVIDER_ID_RECIPIENTS:
			itemType = "selnevik.vms.recipients";
			break;
		case PROVIDER_ID_DRAFTS:
			itemType = "selnevik.vms.drafts";
			break;
		case PROVIDER_ID_MYCOUNTRY:
			itemType = "selnevik.vms.mycountry";
			break;
		case PROVIDER_ID_RECENT_RECIPIENTS:
			itemType = "selnevik.vms.recentrecipients";
			break;
		case PROVIDER_ID_PRODUCTS_AND_SUBSCRIPTIONS:
			itemType = "selnevik.vms.productsAndSubscriptions";
			break;
		case PROVIDER_ID_BANNERS:
			itemType = "selnevik.vms.banners";
			break;
		case PROVIDER_ID_MAILBOX_GROUPED:
			itemType = "selnevik.vms.mailboxGrouped";
			break;
		case PROVIDER_ID_COMMENTS:
			itemType = "selnevik.vms.comments";
			break;

		case PROVIDER_ID_SEND_GROUPS:
			itemType = "selnevik.vms.groups";
			break;
		case PROVIDER_ID_SEND_GROUPS_INFO:
			itemType = "selnevik.vms.groupsinfo";
			break;
		case PROVIDER_ID_USER_PROFILE:
			itemType = "selnevik.vms.userprofile";
			break;
		case PROVIDER_ID_BASIC_PROFILE:
			itemType = "selnevik.vms.basicprofile";
			break;
		case PROVIDER_ID_POPULAR_PRODUCTS:
			itemType = "selnevik.vms.popularproducts";
			break;
		case PROVIDER_ID_VMS_GROUPS_OPERATION:
			itemType = "selnevik.vms.groupsdeletion";
			break;
		case PROVIDER_ID_TM_CATEGORY:{
			itemType="selnevik.vms.tmcategory";
		}break;	
		case PROVIDER_ID_TM_MAILBOX:{
			itemType="selnevik.vms.tmmailbox";
		}break;
		
		case PROVIDER_ID_TM_CONTACTS:{
			itemType="selnevik.vms.tmcontacts";
		}break;
		
		case PROVIDER_ID_STATOIL_FORMDATA:{
			itemType="selnevik.vms.statoilformdata";
					
		}break;
			
		default:
	
			throw new IllegalArgumentException("Unknown URI " + uri);
			
			
		}
		return itemType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		
		// A null input is replaced by an empty ContentValues. SQLite rejects an insert with no
		// columns and a null nullColumnHack, so that insert returns -1 and the failure branch
		// runs.
		ContentValues values;
		Uri contentUri = null;
		if (initialValues != null) {
			values = initialValues;
		} else {
			values = new ContentValues();
		}
		try {
			// SQLiteDatabase.insert returns -1 on failure; only positive row ids count as success.
			long rowId = 0;
			switch (sUriMatcher.match(uri)) {
			case PROVIDER_ID_UPLOAD:
				rowId = dbWritableObj.insert("Outbox", null, values);
				// On success the new row's URI is the table's content URI plus the id; for
				// example, row 42 gives that URI with "/42" appended. Change is notified on that
				// id URI, not on the request URI.
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_OUTBOX_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				// The thrown SQLException is caught by the outer handler, so callers see a null
				// return instead of an exception.
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_ACCOUNTS:
				rowId = dbWritableObj
						.insert("Accounts", null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_ACCOUNTS_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_MAILBOX:
				rowId = dbWritableObj.insert("Mailbox", null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_MAILBOX_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_CATEGORY:
				rowId = dbWritableObj
						.insert("Category", null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_CATEGORY_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_KEY_VALUE:
				rowId = dbWritableObj.insert("keyValue", null,
						values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_KEY_VALUE_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_TRANSACTIONS:
				rowId = dbWritableObj.insert("Transactions", null,
						values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_TRANSACTIONS_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_PRODUCTS:
				rowId = dbWritableObj
						.insert("Products", null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_PRODUCTS_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_RECIPIENTS:
				rowId = dbWritableObj.insert("Recipients", null,
						values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_RECIPIENTS_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_DRAFTS:
				rowId = dbWritableObj.insert("Drafts", null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_DRAFTS_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_MYCOUNTRY:
				rowId = dbWritableObj
						.insert("MyCountry", null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_MY_COUNTRY_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_RECENT_RECIPIENTS:
				rowId = dbWritableObj.insert("RecentRecipients",
						null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_RECENT_RECIPIENTS_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_PRODUCTS_AND_SUBSCRIPTIONS:
				rowId = dbWritableObj.insert(
						"ProductsAndSubscriptions", null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI,
							rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_BANNERS:
				rowId = dbWritableObj.insert("Banners", null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_BANNERS_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_MAILBOX_GROUPED:
				rowId = dbWritableObj.insert("MailboxGrouped", null,
						values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_MAILBOX_GROUPED_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_COMMENTS:
				rowId = dbWritableObj.insert("Comments", null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_COMMENTS_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);

			case PROVIDER_ID_SEND_GROUPS:
				rowId = dbWritableObj.insert("GroupsData", null,
						values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_SEND_GROUPS_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_SEND_GROUPS_INFO:
				rowId = dbWritableObj.insert("GroupsInfo", null,
						values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_USER_PROFILE:
				rowId = dbWritableObj
						.insert("UserProfile", null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_USER_PROFILE_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_BASIC_PROFILE:
				rowId = dbWritableObj.insert("BasicProfile", null,
						values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_BASIC_PROFILE_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			case PROVIDER_ID_POPULAR_PRODUCTS:
				rowId = dbWritableObj.insert("PopularProducts", null,
						values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_POPULAR_PRODUCTS_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);

			case PROVIDER_ID_VMS_GROUPS_OPERATION:
				rowId = dbWritableObj.insert("GroupsOperation",
						null, values);
				if (rowId > 0) {
					contentUri = ContentUris.withAppendedId(
							ColumnNames.CONTENT_VMS_GROUPS_OPERATION_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,
							null);
					break;
				}
				throw new SQLException("Failed to insert row into " + uri);
			// Each braced case either breaks on success or throws, so control never falls into the
			// next case.
			case PROVIDER_ID_TM_CATEGORY:{
				rowId=dbWritableObj.insert("TMCategory",null,values);
				if(rowId>0){
					contentUri=ContentUris.withAppendedId(ColumnNames.CONTENT_TM_CATEGORY_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,null);
					break;
					
				}else{
					throw new SQLException("Failed to insert row into " +uri);
				}
			}
			case PROVIDER_ID_TM_MAILBOX:{
				rowId=dbWritableObj.insert("TMMailbox",null,values);
				if(rowId>0){
					contentUri=ContentUris.withAppendedId(ColumnNames.CONTENT_TM_MAILBOX_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,null);
					break;
				}else{
					throw new SQLException("Failed to insert row into " +uri);
					
				}
			}
			
			case PROVIDER_ID_TM_CONTACTS:{
				rowId=dbWritableObj.insert("TMGroups",null,values);
				if(rowId>0){
					contentUri=ContentUris.withAppendedId(ColumnNames.CONTENT_TM_CONTACTS_URI, rowId);
					getContext().getContentResolver().notifyChange(contentUri,null);
					break;
				}else{
					throw new SQLException("Failed to insert row into " +uri);
					
				}
				
			}
			
			case PROVIDER_ID_STATOIL_FORMDATA:{
				rowId=dbWritableObj.insert("FormData",null,values);
				if(rowId>0){
					contentUri=ContentUris.withAppendedId(ColumnNames.CONTENT_STATOIL_FORMDATA_URI,rowId);
					getContext().getContentResolver().notifyChange(contentUri, null);
					break;
					
				}else{
					throw new SQLException("Failed to insert row into "+uri);
				}
			}
			
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

		} catch (Throwable t) {
			// Any failure, including an unknown URI, is logged and null is returned.
			LogUploader.addLog(TAG, t);
			contentUri = null;
		}

		return contentUri;
	}

	/**
	 * Inner, non-static class: the instance registered in onCreate belongs to the provider that
	 * created it.
	 */
	public class ProviderReceiver extends BroadcastReceiver {
		/**
		 * First the action decides any special handling; then, for every action except the restart
		 * action, the extras decide whether work goes to putRequest or onResult.
		 */
		public void onReceive(Context context, final Intent paramIntent) {

			LogUploader.addLog(TAG,
					"onReceive() Provider.java  action as - "
							+ paramIntent.getAction().toString());

			if (paramIntent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {

				// EXTRA_NO_CONNECTIVITY defaults to false, so the network counts as connected
				// unless the broadcast says otherwise.
				boolean netConnected = !paramIntent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

				if (netConnected) {
					// Two outbox updates run before triggerOutboxNextValidStep, so the trigger
					// runs after both have finished.
					new HandleOutboxData().updateNetworkRetryCountInOutboxDB(
							context, null);

					new HandleOutboxData()
							.updateFailedToSavedInOutboxDBExceptFacebookAuthFailed(
									context, -1);

					HandleOutboxData.triggerOutboxNextValidStep(context, null);
				}
			} else if (paramIntent.getAction().equalsIgnoreCase(
					"selnevik.vms.clear.all.restart.app")) {
				LogUploader
						.addLog(TAG,
								"onReceive() Provider.java  FILTER_BR_CLEAR_ALL_AND_RESTART_APP");
				// Returns early so the restart action never reaches the extras handling below.
				return;

			} else if (paramIntent.getAction().equalsIgnoreCase(
					"com.google.android.c2dm.intent.REGISTRATION")) {
				String c2dmRegistrationID = paramIntent
						.getStringExtra("registration_id");
				String error = paramIntent
						.getStringExtra("error");
				// The id is stored and user info is sent only when the broadcast has no error and
				// does include an id.
				if (error == null && c2dmRegistrationID != null) {
					LogUploader.addLog(TAG,
							"onReceive C2DM_REGISTRATION_ID_EXTRA received");
					ContentProviderManager
							.setValueIntoKeyValueTable(
									context,
									"c2dm_registration_id",
									c2dmRegistrationID);
					Util.callForSetUserInfo(context, null);
				}
			}

			// Reached by every action except the restart action, including connectivity and
			// registration broadcasts.
			Bundle b = paramIntent.getExtras();
			if (b != null
					&& paramIntent.getAction().equalsIgnoreCase(
							"selnevik.vms.provider.receiver")) {
				LogUploader
						.addLog(TAG,
								"onReceive() Provider.java  FILTER_BR_PROVIDER_RECEIVER");
				// If both parcels are present, "requestMetaData" wins over "userDataMetaData";
				// whichever is chosen is passed to putRequest.
				final Parcelable requestParcelable = b
						.getParcelable("requestMetaData");
				Parcelable userDataParcelable = b
						.getParcelable("userDataMetaData");
				if (requestParcelable != null)
					userDataParcelable = requestParcelable;

				if (userDataParcelable != null) {
					final Parcelable parcelable = userDataParcelable;
					// putRequest runs on a new thread because onReceive runs on the main thread
					// and must return quickly.
					Thread t = new Thread(new Runnable() {
						public void run() {
							LogUploader
									.addLog(TAG,
											"onReceive() Provider.java FILTER_BR_PROVIDER_RECEIVER  calling putRequest()");
							new ContentProviderManager().putRequest(context,
									parcelable);
						}
					});
					t.start();
				}
			} else if (b != null) {
				LogUploader.addLog(TAG,
						"onReceive() Provider.java  ALL actions  calling onResult()  for action "
								+ paramIntent.getAction().toString());
				// The parcel must be a VMSCParsedResponse; onResult receives it with the
				// broadcast's action so it knows which request the result belongs to.
				final Parcelable pa = b.getParcelable("resultMetaData");

				if (pa != null) {
					// onResult also runs on its own thread; a missing "resultMetaData" parcel
					// means the broadcast is ignored.
					Thread t = new Thread(new Runnable() {
						public void run() {
							LogUploader.addLog(TAG,
									"onReceive() Provider.java  calling onResult() for action "+paramIntent.getAction().toString());
							
							new ContentProviderManager().onResult(context,
									(VMSCParsedResponse) pa, paramIntent
											.getAction());
						}
					});
					t.start();
				}
			}
		}
	}

}
