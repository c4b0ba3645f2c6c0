package selnevik.vms.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;

/**
 * Purpose of this class is to display all the list of Accounts. When
 * enrollment is Success or when user navigates to this screen then this screen
 * will display list of all the Accounts/MSISDNs.
 */
public class AccountsActivity extends ListActivity implements DialogInterface.OnCancelListener {

	private static final String TAG = AccountsActivity.class.getSimpleName();
	private Dialog dialog;
	private ResultReceiver mReceiver = null;
	private ArrayList<Account> mAccountList = null;
	private static volatile boolean startedActivity = false;
	boolean isNetworkErrorReported = false;
	boolean isImSiCase = false;
	private String c2dmRegistrationToken = null;
	CountDownTimer timer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Turn off title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_list);

		TextView headerTextView = (TextView) findViewById(R.id.header_textview);
		headerTextView.setText(getString(R.string.userAccounts));
		findViewById(R.id.header_back).setVisibility(View.GONE);

		isNetworkErrorReported = false;

		getDataFromIntent();

		registerDataReceiver();

		retrieveSavedInstanceData(savedInstanceState);

		if (LogUploader.isDDMSDebug()) {
			Display display = Util.getScreenDimensions(this);
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			UIUtil.showToast(this, "screen size :: width -> " + display.getWidth() + " height -> "
					+ Util.getScreenDimensions(this).getHeight());
			UIUtil.showToast(this, "screen resolution :: " + metrics.densityDpi);
		}

		if (isImSiCase) {
			// call the common method
			checkAndCallC2DMRegistration();
		} else {
			// show Waiting dialog.
			UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);
		}

	}

	/**
	 * Retrieves the data from the intent.
	 */
	private void getDataFromIntent() {
		Intent i = getIntent();
		if (i != null) {
			AccountsList accountList = (AccountsList) i.getParcelableExtra("accounts_list");
			if (accountList != null && accountList.getAccountList() != null) {
				mAccountList = accountList.getAccountList();
			}

			isImSiCase = i.getBooleanExtra("isIMEIRegistration", false);
		}
	}

	/**
	 * Restore and retrieves the data from the bundle.
	 * 
	 * @param savedInstanceState
	 */
	private void retrieveSavedInstanceData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			AccountsList templist = (AccountsList) savedInstanceState.getParcelable("accounts_list");
			if (templist != null) {
				mAccountList = templist.getAccountList();
			}

			isImSiCase = savedInstanceState.getBoolean("isIMEIRegistration", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mAccountList != null) {
			AccountsList list = new AccountsList();
			list.setAccountList(mAccountList);
			outState.putParcelable("accounts_list", list);
		}
		outState.putBoolean("isIMEIRegistration", isImSiCase);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10015) {
			checkAndCallC2DMRegistration();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		prepareListAdapter();

	}

	/**
	 * Checks whether background data is enabled. If it is, starts the C2DM
	 * registration; otherwise shows an alert dialog asking the user to enable
	 * the background data settings.
	 */
	private void checkAndCallC2DMRegistration() {

		ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);

		boolean bgData = mgr.getBackgroundDataSetting();

		if (bgData) {
			// Case : User wants to do new registration or do imSi
			getRegisteredOnC2DM();
		} else {
			// Show alert dialog and take out to Background data settings
			showAlertToEnableBackgroundDataForPushNotifications();
		}
	}

	/**
	 * This method will display alert dialog for enabling background data
	 * settings and if user refuses and press No then will call set user API
	 * with no push notification token, otherwise will take to Background data
	 * settings.
	 */
	private void showAlertToEnableBackgroundDataForPushNotifications() {

		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(this, false);
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(getString(R.string.backgroundDataAlertTitle));

		TextView desc = (TextView) dialog.findViewById(R.id.new_version);
		desc.setText(getString(R.string.backgroundDataAlertMessage));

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
				startActivityForResult(new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS), 10015);
			}
		});
		dialog.show();
	}

	/**
	 * Method to call the set user info API.
	 */
	private void callSetUserInfo() {
		LogUploader.addLog(TAG, "callSetUserInfo()");
		
		String deviceInfo = "";
		String countryCode = "";

		TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			countryCode = telManager.getNetworkCountryIso();
		}

		String versionName = Util.getVersionName(getApplicationContext(), RegistrationActivity.class);
		if (versionName == null) {
			versionName = "1.6";
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			c2dmRegistrationToken = "";
		}

		// Fill the UserInfo in the requested format.
		deviceInfo = deviceInfo + "DEVICE=Android;DEVICENAME=;OS=Android OS;OSVERSION=" + Build.VERSION.SDK_INT + "("
				+ Build.VERSION.RELEASE + ")" + ";VMSVERSION=" + versionName + ";NOTIFICATIONTOKEN="
				+ (c2dmRegistrationToken != null ? c2dmRegistrationToken : "") + ";USERNAME="
				+ ";COUNTRYCODE=" + countryCode + ";COUNTRYNAME=;LANGUAGE=;";

		String androidUniqueId = "";
		String temp;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			temp = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} else {
			temp = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
		}
		if (temp != null) {
			androidUniqueId = temp;
		}

		String model = "Android " + Build.MODEL;
		model = Util.checkAndEncode(model, "UTF-8");
		androidUniqueId = Util.checkAndEncode(androidUniqueId, "UTF-8");
		deviceInfo = Util.checkAndEncode(deviceInfo, "UTF-8");

		// make it to be form data.
		if (mAccountList != null && mAccountList.size() > 0) {
			String authentication_id = getEncodedAuthIdFromPrimaryAccount(mAccountList);

			if (authentication_id != null) {
				StringBuilder postBody = new StringBuilder();
				postBody.append("AccountId=").append(VMSConstants.ACCOUNT_ID);
				postBody.append("&UserAccountId=").append(authentication_id);
				postBody.append("&Model=").append(model);
				postBody.append("&SerialNumber=").append(androidUniqueId);
				postBody.append("&UserInfo=").append(deviceInfo);

				Util.commonFunctionToCreateVMSCRequest(AccountsActivity.this, new ReferenceId("id.setUserInfo", null), "/SetUserInfo",
						"filter.set.user.info", null, postBody.toString());
			}
		}
	}

	/**
	 * Returns the encoded auth id from the primary account.
	 */
	private String getEncodedAuthIdFromPrimaryAccount(ArrayList<Account> accounts) {
		String authId = null;

		for (int i = 0, count = accounts.size(); i < count; i++) {
			// account type 0 marks the primary account
			if (accounts.get(i).getAccount_type() == 0) {
				authId = accounts.get(i).getAuth_id();
				break;
			}
		}
		authId = Util.checkAndEncode(authId, "UTF-8");

		return authId;
	}

	/**
	 * Calls the C2DM registration and will get the tokenId in the onReceive
	 * method of ResultReceiver. Checks for the OS version: if it is 2.2 or
	 * later then will call C2DM registration process else will call set user
	 * info with no push notification token.
	 */
	private void getRegisteredOnC2DM() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			Intent c2dmRegistrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			c2dmRegistrationIntent.setPackage("com.google.android.gsf");
			c2dmRegistrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
			c2dmRegistrationIntent.putExtra("sender", "vms.sender@mail.example");
			startService(c2dmRegistrationIntent);
		} else {
			callSetUserInfo();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void prepareListAdapter() {
		showLoadingProgressBox();
		// Send request to get the Account List.
		Util.sendDataRequestToCP(this, new ReferenceId("id.accountsList", null), "accounts.list", VMSCRequestMode.NEW_SINGLE,
				2);

		if (getListAdapter() == null && mAccountList != null) {
			setListAdapter(new Adapter(mAccountList));
		}
	}

	private void registerDataReceiver() {
		if (mReceiver == null) {
			mReceiver = new ResultReceiver();
			IntentFilter intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction("accounts.list");
			intentToReceiveFilter.addAction("filter.killYourselfNow");

			if (isImSiCase) {
				// add the intent actions for imsi case.
				intentToReceiveFilter.addAction("com.google.android.c2dm.intent.REGISTRATION");
				intentToReceiveFilter.addAction("filter.set.user.info");
				intentToReceiveFilter.addCategory(VMSConstants.C2DM_REGISTRATION_FILTER_CATEGORY);
			}

			registerReceiver(mReceiver, intentToReceiveFilter);
		}
	}

	class Adapter extends BaseAdapter {
		ArrayList<Account> mAccArr = null;

		public Adapter(ArrayList<Account> accounts) {
			mAccArr = accounts;
		}

		public void setNewDataSet(ArrayList<Account> arrList) {
			mAccArr = arrList;
		}

		@Override
		public int getCount() {
			return mAccArr != null ? mAccArr.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View row, ViewGroup viewGroup) {
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.account_row, null);
			}
			TextView nickname = (TextView) row.findViewById(R.id.nickname);
			TextView msisdn = (TextView) row.findViewById(R.id.msisdn);

			nickname.setText(mAccArr.get(index).getNickname());
			// get the validated mobile number.
			String tempMsisdn = Util.getValidatedNumber(mAccArr.get(index).getMsisdn());
			msisdn.setText(tempMsisdn);

			return row;
		}
	}

	class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			Bundle b = intent.getExtras();
			// Response from CP for the accounts list
			if (intent.getAction().equalsIgnoreCase("accounts.list")) {
				VMSCParsedResponse vpr = (VMSCParsedResponse) b.getParcelable("resultMetaData");

				// Means internet connectivity issue
				if (vpr != null && NetworkStatus.NO_INTERNET_CONNECTION == vpr.getErrorCode()) {
					if (!Util.isVPRFromProvider(vpr)) {
						isNetworkErrorReported = false;
					}

					// If the data is from Provider, then deserialize and show
					// the UI.
					if (vpr.getBcSource().equalsIgnoreCase(Provider.class.getName())) {
						// If data is from Provider and Data is Present then
						// parse and Update UI
						AccountsList accList = (AccountsList) vpr.getData();
						if (accList == null || accList.getAccountList() == null || accList.getAccountList().size() <= 0) {
							return;
						}

						new updateAccountListAsyncTask().execute(vpr);
					}
				} else if (vpr != null && NetworkStatus.NO_ERROR != vpr.getErrorCode()) {
					// Means it is some other error
					if (!isNetworkErrorReported) {
						isNetworkErrorReported = true;
						UIUtil.handleErrorDialogs(AccountsActivity.this, vpr.getErrorCode(), true);
					}
				} else {
					// This is for data mode
					if (!Util.isVPRFromProvider(vpr)) {
						isNetworkErrorReported = false;
					}

					// If the data is from Provider, then deserialize and show
					// the UI.
					if (NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) {
						if (vpr.getBcSource().equalsIgnoreCase(Provider.class.getName())) {
							// If data is from Provider and Data is Present then
							// parse and Update UI
							AccountsList accList = (AccountsList) vpr.getData();
							if (accList == null || accList.getAccountList() == null || accList.getAccountList().size() <= 0) {
								return;
							}
							// Show the UI
							new updateAccountListAsyncTask().execute(vpr);
						}
					}
				}
			}
			/**
			 * Event to get the C2DM registration id.
			 */
			else if (intent.getAction().equalsIgnoreCase("com.google.android.c2dm.intent.REGISTRATION")) {
				// 1. Get the intent means registration id.
				// 2. Call set user info api.

				String deviceRegistrationID = intent.getStringExtra("registration_id");
				LogUploader.addLog(TAG, "C2DM Registration call Id : " + deviceRegistrationID);
				if (intent.getStringExtra("error") != null) {
					startTimerForC2DMRegistration();
				} else if (deviceRegistrationID != null) {

					Util.setValuesIntoKeyTableAndPreferences(AccountsActivity.this, "c2dm_registration_id", deviceRegistrationID);

					if (timer != null) {
						timer.cancel();
					}

					c2dmRegistrationToken = deviceRegistrationID;

					callSetUserInfo();
				}
			}
			/**
			 * Receiver to the setuserinfo.
			 */
			else if (intent.getAction().equalsIgnoreCase("filter.set.user.info")) {

				if (b != null) {
					VMSCParsedResponse vr = (VMSCParsedResponse) b.getParcelable("resultMetaData");

					if (vr != null && VMSCResponseStatus.SUCCESS == vr.getResponseCode()) {
						if (VMSCResponseStatus.SUCCESS == vr.getResponseCode() && NetworkStatus.NO_ERROR == vr.getErrorCode()) {
							showActivationCompletePopup();
						}
					}
				}
				UIUtil.cancelProgressDialog(AccountsActivity.this);
			}
			else if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
				finish();
			}

		}
	}

	/**
	 * AsyncTask to update the UI.
	 */
	private class updateAccountListAsyncTask extends AsyncTask<VMSCParsedResponse, Void, ArrayList<Account>> {

		@Override
		protected void onPreExecute() {
			showLoadingProgressBox();
		}

		@Override
		protected ArrayList<Account> doInBackground(VMSCParsedResponse... vpr) {
			return updateUIwithReceivedData(vpr[0]);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(ArrayList<Account> accList) {
			if (accList != null) {
				if (accList.size() == 1) {
					if (!startedActivity) {
						startedActivity = true;

						Intent i = new Intent(AccountsActivity.this, HomeScreenActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						AccountsList accountList = new AccountsList();
						accountList.setAccountList(accList);

						i.putExtra("accounts_list", accountList);
						startActivity(i);

						// unregister the receiver.
						if (mReceiver != null) {
							unregisterReceiver(mReceiver);
							mReceiver = null;
						}

						setResult(1111);
						finish();
						overridePendingTransition(0, 0);
					}
				} else {
					if (getListAdapter() == null) {
						setListAdapter(new Adapter(accList));
					} else {
						((Adapter) getListAdapter()).setNewDataSet(accList);
					}
					((Adapter) getListAdapter()).notifyDataSetChanged();
				}
			}
			UIUtil.cancelProgressDialog(AccountsActivity.this);
		}
	}

	/**
	 * Method to show the progress dialog box while loading the data.
	 */
	private void showLoadingProgressBox() {
		UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);
	}

	/**
	 * Method updates the UI with received data. Returns Account list Object.
	 * 
	 * @param vpr
	 * @return ArrayList<Account>
	 */
	private ArrayList<Account> updateUIwithReceivedData(VMSCParsedResponse vpr) {
		if (vpr.getData() != null) {
			AccountsList accList = (AccountsList) vpr.getData();
			if (accList != null && accList.getAccountList() != null && accList.getAccountList().size() > 0) {
				mAccountList = accList.getAccountList();
				return mAccountList;
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		startedActivity = false;
		super.onDestroy();
		// Unregister the receiver
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		UIUtil.cancelAllVisibleDialogs(AccountsActivity.this);
		startedActivity = false;
	}

	/**
	 * Starts a timer that retries the C2DM registration until a token is
	 * received. When the timer ends, calls setuserinfo if a token arrived,
	 * otherwise shows an alert dialog asking whether to retry the
	 * registration or to continue without a push notification token.
	 */
	public void startTimerForC2DMRegistration() {
		LogUploader.addLog(TAG, "startTimerForC2DMRegistration()");
		if (timer == null) {
			timer = new CountDownTimer(10000L, 2000L) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (c2dmRegistrationToken != null) {
						if (timer != null) {
							timer.cancel();
						}
					} else {
						getRegisteredOnC2DM();
					}
				}

				@Override
				public void onFinish() {
					if (timer != null) {
						timer.cancel();
					}

					if (c2dmRegistrationToken != null) {
						callSetUserInfo();
					} else {
						showAlertForNoPushNotificationToken();
					}
				}
			};
			timer.start();
		}
	}

	/**
	 * Shows an alert dialog for the missing push notification token. On No,
	 * proceeds with the fallback of "Set User Info"; on Yes, starts the C2DM
	 * registration again.
	 */
	private void showAlertForNoPushNotificationToken() {
		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(this, false);
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(getString(R.string.oops));
		TextView desc = (TextView) dialog.findViewById(R.id.new_version);
		desc.setText(getString(R.string.pushAlertDialogMessage));

		((Button) dialog.findViewById(R.id.cancel_delete)).setText(getString(R.string.no));
		((Button) dialog.findViewById(R.id.cancel_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UIUtil.cancelProgressDialog(AccountsActivity.this);
				timer.cancel();
				callSetUserInfo();
			}
		});

		((Button) dialog.findViewById(R.id.ok_delete)).setText(getString(R.string.yes));
		((Button) dialog.findViewById(R.id.ok_delete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UIUtil.cancelProgressDialog(AccountsActivity.this);
				timer = null;
				getRegisteredOnC2DM();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the alert message regarding the activation completion.
	 */
	private void showActivationCompletePopup() {
		// hide progress dialog.
		UIUtil.cancelProgressDialog(AccountsActivity.this);

		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(this, false);
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(getString(R.string.activation_complete_title));

		TextView desc = (TextView) dialog.findViewById(R.id.new_version);
		desc.setText(getString(R.string.activation_complete_desc1));

		((Button) dialog.findViewById(R.id.cancel_delete)).setVisibility(View.GONE);

		((Button) dialog.findViewById(R.id.ok_delete)).setText(getString(R.string.buttonOK));
		((Button) dialog.findViewById(R.id.ok_delete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
		overridePendingTransition(0, 0);
	}
}
