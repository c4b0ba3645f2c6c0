/*
 * Decides where the app goes at start-up (the home dashboard, the registration form or the email
 * entry page) while showing a splash image. onCreate registers the broadcast receiver first, then
 * reads the stored accounts and either opens the dashboard at once, asks the server whether the
 * single stored MSISDN exists, or requests the account list and starts a 6-second fallback timer.
 * Server replies come back as broadcasts to ResultReceiver, keyed by action string. These replies
 * set the flags the timer reads, or chain device authentication, then the country lookup, then
 * navigation. Every navigation path calls clearReceivers and finish, and the static
 * startedActivity flag keeps the timer from routing once another path has taken over.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.parser.Parser;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UserInfo;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <b>public class SplashActivity extends Activity</b>
 * 
 *         Post-Activities :-HomeScreenActivity,RegistrationActivity,EmailEnterPage
 */
public class SplashActivity extends Activity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance of this activity: set by the timer callback or
	 * when device authentication starts, so the timer's routing runs at most once, and reset only
	 * in onDestroy.
	 */
	private static volatile boolean startedActivity = false;
	/**
	 * Created during field initialisation on the thread that builds the activity, so runnables
	 * posted from the Timer thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Non-null only after startTimerToStartNextPage; the navigation methods cancel it so the
	 * 6-second fallback cannot open a second screen.
	 */
	private Timer timer = null;
	private ResultReceiver mReceiver = null;
	/**
	 * Set only by the accounts.list reply: true when the list is non-empty and the country_vmsc
	 * preference is non-blank; while no reply has arrived it stays false and the timer treats the
	 * user as new.
	 */
	private boolean isRegistered = false;
	/**
	 * Once true, the timer callback leaves the screen and receiver alive so the authentication,
	 * country and navigation chain can finish.
	 */
	private boolean isCallingDeviceAuthentication = false;
	/**
	 * Accounts returned by device authentication; the filter.getCountry handler reads it to choose
	 * the next screen.
	 */
	private AccountsList accountsList = null;
	/**
	 * Starts as the locally stored accounts, may be replaced by the GetUserInfo reply or the
	 * authenticated list, and is what startDashBoard passes on, so callers update it before
	 * navigating.
	 */
	private AccountsList fetchedAccountList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUploader.addLog(TAG, " Activity Created");
		// Registered before any request goes out so that no reply broadcast can arrive unheard.
		registerDataReceiver();
		// requestWindowFeature has to run before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splashscreen);
		ImageView splashImage = (ImageView) findViewById(R.id.splash);
		splashImage.setBackgroundColor(Color.BLACK);

		// set splash image, falling back to the bundled drawable
		String imageUrl = ContentProviderManager.getValueFromKeyValueTable(
				SplashActivity.this, "splashImageUrl");
		Bitmap bm = null;
		if (imageUrl != null) {
			// The cache key nests the thumbnail id under the dashboard banner id under the file
			// name taken from the URL, e.g. ".../img/banner.png" gives "banner.png" to
			// getImageNameOnly; the same nesting must match how the banner was cached.
			ReferenceId reqId = new ReferenceId();
			reqId.setId("id.img.thumb");
			reqId.setParentId(new ReferenceId("id.getDashboardBanner",
					new ReferenceId(Util.getImageNameOnly(imageUrl
							.substring(imageUrl.lastIndexOf("/") + 1)), null)));
			bm = new Util().getBitmapFromPath(SplashActivity.this,
					reqId.getUniqueID(), 1, Util.getThumbDir(SplashActivity.this));
		}
		// With no stored URL, or no cached bitmap for it, the bundled drawable is shown.
		if (bm != null)
			splashImage.setImageBitmap(bm);
		else
			splashImage.setImageResource(R.drawable.splash_screen);
		splashImage.refreshDrawableState();
		splashImage.requestFocus();

		/* reset app update value to 0 */
		ContentProviderManager.setValueIntoKeyValueTable(
				SplashActivity.this, "setAppUpdateValue", "0");

		fetchedAccountList = ContentProviderManager.getAccountsListFromDB(
				SplashActivity.this, null);
		if (null != fetchedAccountList
				&& null != fetchedAccountList.getAccountList()) {
			// With several stored accounts and no splash URL the dashboard opens at once and no
			// timer is started; with a URL the account list is refreshed and the timer still runs.
			if (fetchedAccountList.getAccountList().size() > 1) {
				/* call direct for Dashboard */
				if (imageUrl == null) {
					startDashBoard(false);
					return;
				} else {
					Util.sendDataRequestToCP(SplashActivity.this,
							new ReferenceId("id.accountsList", null),
							"accounts.list",
							VMSCRequestMode.NEW_SINGLE,
							2);
				}
			} else if (fetchedAccountList.getAccountList().size() == 1) {
				sendCheckMsisdnExistRequest(fetchedAccountList.getAccountList()
						.get(0).getMsisdn());
				return;
			}
		} else {
			// call Account List request for different case.
			Util.sendDataRequestToCP(SplashActivity.this,
					new ReferenceId("id.accountsList", null),
					"accounts.list",
					VMSCRequestMode.NEW_SINGLE, 2);
		}
		// Also reached with an empty stored list: no request is sent then, isRegistered stays
		// false, and after 6 seconds the timer opens the email entry page.
		startTimerToStartNextPage();
	}

	/**
	 * Builds a form-style body such as "AccountId=<ACCOUNT_ID>&Msisdn=4712345678" and broadcasts
	 * it to the provider receiver under the app permission; the reply returns with the
	 * filter.check.msisdn.exist action that registerDataReceiver listens for.
	 */
	private void sendCheckMsisdnExistRequest(String msisdn) {

		VMSCRequest requestData = new VMSCRequest();
		ReferenceId reqId = new ReferenceId();
		reqId.setId("id.ifMsisdnExist");
		requestData.setReqId(reqId);
		requestData.setIntentFilter("filter.check.msisdn.exist");
		requestData.setRequestMode(VMSCRequestMode.NEW_SINGLE);
		String postBody = "AccountId="
				+ VMSConstants.ACCOUNT_ID + "&"
				+ "Msisdn" + "=" + msisdn;

		requestData.setPostBody(postBody.getBytes());

		Bundle bundle = new Bundle();
		bundle.putParcelable("requestMetaData", requestData);

		Intent intent = new Intent("selnevik.vms.provider.receiver");
		intent.putExtras(bundle);
		sendBroadcast(intent,
				VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
	}

	/**
	 * The null check makes repeat calls do nothing; the permission argument limits which senders
	 * can deliver these six actions.
	 */
	private void registerDataReceiver() {
		// registering the broadcast receiver.
		if (null == mReceiver) {
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("accounts.list");
			filter.addAction("filter.deviceAuthenticate");
			filter.addAction("filter.getCountry");
			filter.addAction("filter.killYourselfNow");
			filter.addAction("filter.check.msisdn.exist");
			filter.addAction("filter.get.user.info");
			registerReceiver(mReceiver, filter,
					VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);
		}
	}

	/**
	 * isImsiCase is forwarded as isIMEIRegistration; the timer is cancelled first, with any
	 * exception from cancel ignored, so the fallback cannot also navigate.
	 */
	private void startDashBoard(boolean isImsiCase) {
		LogUploader.addLog(TAG, "device authentication done");
		// Timer Task is canceling
		try {
			if (null != timer) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception exception) {
		}

		Intent intentAccounts = new Intent(this, HomeScreenActivity.class);
		intentAccounts.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		intentAccounts.putExtra("accounts_list", fetchedAccountList);
		intentAccounts.putExtra("isIMEIRegistration", isImsiCase);
		intentAccounts.putExtra("isCallSetEmail", true);
		startActivity(intentAccounts);

		// Unregistering before finish stops later replies from acting on a closing activity.
		clearReceivers();
		finish();

		overridePendingTransition(0, 0);
	}

	/**
	 * Requires accList to hold at least one account, since index 0 supplies the email and MSISDN
	 * extras; userInfo may be null, and the flag chooses between the isAppUpdate and
	 * isIMEIRegistration extras.
	 */
	private void startDataFillPage(AccountsList accList, UserInfo userInfo,
			boolean isAppUpdateOrImei) {
		LogUploader.addLog(TAG, "device authentication done");
		// Timer Task is canceling
		try {
			if (null != timer) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception exception) {

		}

		Intent intentAccounts = new Intent(this, RegistrationActivity.class);
		intentAccounts.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intentAccounts.putExtra("accounts_list", accList);
		intentAccounts.putExtra("userInfoBundle", userInfo);
		intentAccounts.putExtra("emailInfoTag", accList.getAccountList().get(0)
				.getEmail_address());
		intentAccounts.putExtra("msisdnNumber", accList.getAccountList().get(0)
				.getMsisdn());
		if (isAppUpdateOrImei) {
			intentAccounts.putExtra("isAppUpdate", true);
		} else {
			intentAccounts.putExtra("isIMEIRegistration", true);
		}
		startActivity(intentAccounts);

		clearReceivers();
		finish();

		overridePendingTransition(0, 0);
	}

	/**
	 * Does not cancel the timer directly; clearReceivers does that along with unregistering.
	 */
	private void startNewRegistrationProcess() {
		Intent intentFirstPage = new Intent(this, EmailEnterPage.class);
		intentFirstPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentFirstPage);
		clearReceivers();
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Uses the subscriber id (IMSI) as device id, or a fixed placeholder when there is none, and
	 * sends it with the MSISDN field set to "IMEI:" plus that id and code "0000"; the reply
	 * arrives as filter.deviceAuthenticate.
	 */
	private void callDeviceAuthentication() {
		// Create a Request Object and add it into content provider receiver
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = manager.getSubscriberId();
		LogUploader.addLog(TAG, "callDeviceAuthentication() " + deviceId);
		if (null == deviceId)
			deviceId = "SorryNoIMSI";

		if (deviceId != null) {
			String postBody = "AccountId="
					+ VMSConstants.ACCOUNT_ID + "&"
					+ "DeviceId" + "=" + deviceId + "&"
					+ "Msisdn" + "="
					+ "IMEI:" + deviceId
					+ "&" + "Code" + "="
					+ "0000";
			Util.commonFunctionToCreateVMSCRequest(SplashActivity.this,
					new ReferenceId("id.deviceAuthentication", null),
					"/DeviceAuthentication",
					"filter.deviceAuthenticate", null, postBody);
		}

	}

	/**
	 * Uses the account's ISO code when given, else derives it from the number's dialling prefix;
	 * when neither yields a code no request is sent and nothing on this path navigates.
	 */
	private void sendRequestForCountryData(String number, String isoCountryCode) {
		LogUploader.addLog(TAG, "sendRequestForCountryData()");
		if (null == isoCountryCode) {
			Country country = getCountryFromNumber(number);
			if (null != country)
				isoCountryCode = country.getmIsoCountryCode();
		}
		if (isoCountryCode != null) {
			// The number is nested under id.getCountry in the reference id, and the ISO code goes
			// in the argument position that callDeviceAuthentication uses for its post body.
			Util.commonFunctionToCreateVMSCRequest(
					SplashActivity.this,
					new ReferenceId("id.getCountry",
							new ReferenceId(number, null)),
					"/GetCountries",
					"filter.getCountry", null, isoCountryCode);
		}
	}

	/**
	 * Fallback after 6000 ms: unregistered users go to the email entry page, registered users with
	 * a saved country_vmsc and stored accounts get a GetUserInfo request and the screen stays
	 * open; otherwise the screen closes, unless device authentication is under way.
	 */
	private void startTimerToStartNextPage() {
		timer = new Timer();
		LogUploader.addLog(TAG, "startTimerToStartNextPage()");
		// timer to open the next page after 6 seconds
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so the UI work is posted back through
				// mHandler.
				mHandler.post(new Runnable() {

					public void run() {
						if (!startedActivity) {
							startedActivity = true;
							SharedPreferences prefs = getSharedPreferences(
									"account_data",
									Context.MODE_PRIVATE);
							String vmsc = prefs.getString("country_vmsc", null);
							if (!isRegistered) {
								startNewRegistrationProcess();
							} else if (vmsc != null
									&& vmsc.trim().length() > 0) {
								// The user-info request is keyed by the first stored account's
								// auth id, and the return skips the finish below so the
								// filter.get.user.info reply can still be received.
								if (fetchedAccountList != null
										&& fetchedAccountList.getAccountList() != null) {
									// request user info
									Util.commonFunctionToCreateVMSCRequest(
											SplashActivity.this,
											new ReferenceId(
													"id.getUserInfo",
													new ReferenceId(
															fetchedAccountList
																	.getAccountList()
																	.get(0)
																	.getAuth_id(),
															null)),
											"/GetUserInfo",
											"filter.get.user.info",
											null, null);
									// keep the screen and receiver until the user info reply arrives
									return;

								} else {
									startNewRegistrationProcess();
								}
							}
						}

						/*
						 * Close the splash screen unless device authentication
						 * is in progress.
						 */
						if (!isCallingDeviceAuthentication) {
							clearReceivers();
							finish();
							overridePendingTransition(0, 0);
						}
					}
				});
			}
		}, 6000L);
	}

	/**
	 * Parses the country list from local data and returns the first country whose trimmed code is
	 * a prefix of the number with any leading '+' removed, e.g. "+4712345678" matches code "47";
	 * list order decides between overlapping codes, and a null or blank number gives null.
	 */
	private synchronized Country getCountryFromNumber(String number) {
		LogUploader.addLog(TAG, "getCountryFromNumber()");
		Country country = null;
		Country con = null;
		String s;
		VMSCParsedResponse vpr = new Parser()
				.parseCountriesList(SplashActivity.this);
		CountriesList mCountryList = (CountriesList) vpr.getData();
		if (mCountryList != null && mCountryList.getCountryArr() != null
				&& mCountryList.getCountryArr().size() > 0) {
			if (number == null)
				s = "";
			else
				s = number.trim();
			if (s.length() > 0) {
				if (s.charAt(0) == '+')
					s = s.substring(1);
				ArrayList<Country> countryArr = mCountryList.getCountryArr();
				int count = countryArr.size();
				for (int i = 0; i < count; i++) {
					con = countryArr.get(i);
					if (con != null && con.getmCountryCode() != null) {
						String cCode = con.getmCountryCode().trim();
						if (cCode.length() > 0 && s.startsWith(cCode)) {
							country = con;
							break;
						}
					}
				}
			}
		}
		return country;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers the case where the activity is destroyed without going through a navigation
		// method; resetting startedActivity lets the next instance's timer route again.
		clearReceivers();
		UIUtil.cancelAllVisibleDialogs(this);
		startedActivity = false;
	}

	/**
	 * Repeat calls only cancel the timer again, since mReceiver is nulled after unregistering and
	 * Timer.cancel may be called more than once.
	 */
	private void clearReceivers() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		if (null != timer) {
			timer.cancel();
		}
	}

	/**
	 * Dispatches on the action with a case-insensitive compare; every reply carries its parsed
	 * response under "resultMetaData".
	 */
	class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			LogUploader.addLog(TAG,
					"onReceive() -> Action: " + intent.getAction());
			Bundle b = intent.getExtras();
			LogUploader.addLog(TAG, "onReceive() -> Bundle : "
					+ (null == b ? "Null" : "Not Null"));
			if (intent.getAction().equalsIgnoreCase(
					"filter.killYourselfNow")) {
				// Finishes without unregistering here; onDestroy clears the receiver and timer.
				finish();
				return;
			}
			if (b != null) {
				VMSCParsedResponse vpr = b.getParcelable("resultMetaData");
				LogUploader.addLog(TAG,
						"onReceive() -> VMSCParsedResponse Data : "
								+ (null == vpr ? "Null"
										: (null == vpr.getData() ? "Null"
												: "Not Null")));
				if (null != vpr) {
					LogUploader.addLog(TAG,
							"onReceive() -> VMSCParsedResponse Reponse Status : "
									+ vpr.getResponseCode());
					LogUploader.addLog(TAG,
							"onReceive() -> VMSCParsedResponse Network error Code : "
									+ vpr.getErrorCode());
				}
				// Acts only on a successful, error-free reply; an empty list or a missing
				// country_vmsc preference starts device authentication and sets startedActivity so
				// the timer will not route meanwhile.
				if (intent.getAction().equalsIgnoreCase(
						"accounts.list")) {
					if (NetworkStatus.NO_ERROR == vpr.getErrorCode()
							&& VMSCResponseStatus.SUCCESS == vpr
									.getResponseCode()) {
						if (vpr.getData() != null) {
							AccountsList accList = (AccountsList) vpr.getData();
							SharedPreferences prefs = getSharedPreferences(
									"account_data",
									Context.MODE_PRIVATE);
							prefs.getString("c2dm_token", null);
							String vmsc = prefs.getString("country_vmsc", null);
							if (null != accList
									&& null != accList.getAccountList()
									&& accList.getAccountList().size() > 0
									&& vmsc != null && vmsc.trim().length() > 0) {
								isRegistered = true;
							} else {
								isRegistered = false;
								isCallingDeviceAuthentication = true;
							}
						} else {
							isRegistered = false;
							isCallingDeviceAuthentication = true;
						}

						if (isCallingDeviceAuthentication) {
							startedActivity = true;
							callDeviceAuthentication();
						}
					}
				} else if (intent.getAction().equalsIgnoreCase(
						"filter.deviceAuthenticate")) {
					LogUploader.addLog(TAG, "Device Authentication splash");
					if (null != vpr) {
						if (NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
							if (VMSCResponseStatus.SUCCESS == vpr
									.getResponseCode()) {
								AccountsList accList = (AccountsList) vpr
										.getData();
								if (null != accList
										&& null != accList.getAccountList()
										&& accList.getAccountList().size() > 0) {
									accountsList = accList;
									String msisdn = null;
									String isoCountryCode = null;
									for (int i = 0; i < accList
											.getAccountList().size(); i++) {
										// account type 0 is the primary account
										if (accList.getAccountList().get(i)
												.getAccount_type() == 0) {
											msisdn = accList.getAccountList()
													.get(i).getMsisdn();
											isoCountryCode = accList
													.getAccountList().get(i)
													.getIsoCountryCode();
											break;
										}
									}
									if (null != msisdn) {
										sendRequestForCountryData(msisdn,
												isoCountryCode);
									} else {
										LogUploader
												.addLog(TAG,
														"Unable to find ACCOUNT_TYPE_PRIMARY");
									}
								}
							} else if (VMSCResponseStatus.INVALID_PARAMETERS == vpr
									.getResponseCode()
									|| VMSCResponseStatus.FAILED_INVALID_NUMBER == vpr
											.getResponseCode()) {
								startNewRegistrationProcess();
							}
						} else {
							UIUtil.showToast(SplashActivity.this,
									getString(R.string.unable_to_sync),
									Toast.LENGTH_LONG);
						}
					}
				} else if (intent.getAction().equalsIgnoreCase(
						"filter.getCountry")) {
					// The returned country list is only logged; the next screen is chosen from the
					// authenticated accounts: one account opens the form, while with several, a
					// user name on the second account opens the dashboard as an IMSI case.
					if ((VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
							&& (NetworkStatus.NO_ERROR == vpr.getErrorCode())
							&& vpr.getData() != null) {
						CountriesList mCountryList = (CountriesList) vpr
								.getData();
						if (mCountryList != null
								&& mCountryList.getCountryArr() != null
								&& mCountryList.getCountryArr().size() > 0) {
							LogUploader
									.addLog(
											TAG,
											"data received for :: "
													+ mCountryList
															.getCountryArr()
															.get(0)
															.getmIsoCountryCode());
							if (accountsList.getAccountList() != null) {
								if (accountsList.getAccountList().size() == 1) {
									startDataFillPage(accountsList, null,
											false);
								} else if (accountsList.getAccountList()
										.size() > 1) {
									if (accountsList.getAccountList()
											.get(1).getUserName() != null
											&& !accountsList
													.getAccountList()
													.get(1).getUserName()
													.equalsIgnoreCase("")) {
										fetchedAccountList = accountsList;
										startDashBoard(true);
									} else {
										// Without that user name, the form is prefilled from the
										// first account plus the second account, whose MSISDN
										// becomes the short code.
										Account primaryAccount = accountsList
												.getAccountList().get(0);
										Account blogAccount = accountsList
												.getAccountList().get(1);
										UserInfo userInfo = new UserInfo();
										userInfo.setMsisdn(primaryAccount
												.getMsisdn());
										userInfo.setNickname(primaryAccount
												.getNickname());
										userInfo.setEmail_address(primaryAccount
												.getEmail_address());
										userInfo.setShortCode(blogAccount
												.getMsisdn());
										userInfo.setUserName(blogAccount
												.getUserName());
										startDataFillPage(accountsList,
												userInfo, false);
									}
								}
							} else {
								startNewRegistrationProcess();
							}
						}
					} else if ((NetworkStatus.NO_INTERNET_CONNECTION) == vpr
							.getErrorCode()) {
						UIUtil.showToast(SplashActivity.this,
								ctx.getString(R.string.check_internet_settings),
								Toast.LENGTH_SHORT);
					} else {
						UIUtil.showToast(SplashActivity.this,
								ctx.getString(R.string.errortextmessage),
								Toast.LENGTH_SHORT);
					}
				} else if (intent.getAction().equalsIgnoreCase(
						"filter.check.msisdn.exist")) {
					UserInfo userInfo = null;
					// In STATOIL mode a not-employee reply only shows a toast; a success with both
					// short code and user name fetches full user info, and any other success or a
					// no-record reply opens the form marked as an app update.
					if (ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL
							&& null != vpr
							&& VMSCResponseStatus.NOT_STATOIL_EMPPLOYEE == vpr
									.getResponseCode()) {
						UIUtil.showToast(SplashActivity.this, getString(R.string.not_statoil_employee), Toast.LENGTH_SHORT);
					} else if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
							&& (NetworkStatus.NO_ERROR == vpr.getErrorCode())
							&& null != vpr.getData()) {
						userInfo = (UserInfo) vpr.getData();
						if (userInfo != null
								&& userInfo.getShortCode() != null
								&& !userInfo.getShortCode()
										.equalsIgnoreCase("")
								&& userInfo.getUserName() != null
								&& !userInfo.getUserName()
										.equalsIgnoreCase("")) {
							Util.commonFunctionToCreateVMSCRequest(
									SplashActivity.this,
									new ReferenceId(
											"id.getUserInfo",
											new ReferenceId(
													fetchedAccountList
															.getAccountList()
															.get(0)
															.getAuth_id(),
													null)),
									"/GetUserInfo",
									"filter.get.user.info",
									null, null);
						} else {
							startDataFillPage(fetchedAccountList,
									userInfo, true);
						}
					} else if (VMSCResponseStatus.SUCCESS_WITH_NO_RECORD == vpr
							.getResponseCode()) {
						startDataFillPage(fetchedAccountList, userInfo,
								true);

					} else if ((NetworkStatus.NO_INTERNET_CONNECTION) == vpr
							.getErrorCode()) {
						UIUtil.showToast(
								SplashActivity.this,
								ctx.getString(R.string.check_internet_settings),
								Toast.LENGTH_SHORT);
					}
				} else if (intent.getAction().equalsIgnoreCase(
						"filter.get.user.info")) {
					// The user-info reply replaces fetchedAccountList, so the dashboard receives
					// the server's accounts rather than the stored ones.
					if ((VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
							&& (NetworkStatus.NO_ERROR == vpr.getErrorCode())
							&& vpr.getData() != null) {
						fetchedAccountList = (AccountsList) vpr.getData();
						startDashBoard(false);
					} else if ((NetworkStatus.NO_INTERNET_CONNECTION) == vpr
							.getErrorCode()) {
						UIUtil.showToast(SplashActivity.this,
								ctx.getString(R.string.check_internet_settings),
								Toast.LENGTH_SHORT);
					} else {
						UIUtil.showToast(SplashActivity.this,
								ctx.getString(R.string.errortextmessage),
								Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back press closes the splash with no exit animation; the key event is still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) // back press
		{
			/*
			 * If back is pressed on the splash screen, exit from the
			 * application.
			 */
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
