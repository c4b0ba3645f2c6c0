/*
 * Runs the phone-number login step. It requests the country list, fills a country spinner and
 * checks the typed number, then asks the user to confirm it and chains three server requests:
 * check whether the number exists, fetch country data for its base URL, and register the device.
 * Each request's answer comes back as a broadcast to the inner receiver, which picks the next step
 * by action name. The fields hold the state shared across these async steps, and the receiver must
 * be registered before the first request goes out.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UserInfo;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.List;

/**
 * The activity is its own listener for the spinner, the country-code text field, the Next button,
 * the number field's editor action and the progress dialog's cancel, so each callback below is
 * wired to `this`.
 */
public class LoginActivity extends Activity implements DialogInterface.OnCancelListener,
		AdapterView.OnItemSelectedListener, TextWatcher, View.OnClickListener,
		TextView.OnEditorActionListener {

	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Only one info dialog is kept. Each show method first dismisses the old one through
	 * UIUtil.dismissDialog and then stores the new one.
	 */
	private Dialog dialog;
	/**
	 * The null check in registerDataReceiver keeps the receiver from being registered twice, and
	 * onDestroy unregisters it.
	 */
	private ResultReceiver mReceiver = null;
	/**
	 * Set from the countries-list broadcast or from saved state. setLoginFirstPage and the text
	 * and click handlers read it directly, so they rely on it having been loaded.
	 */
	private CountriesList mCountryList = null;
	/**
	 * A value of -1 means no spinner pick is pending. onItemSelected sets it, and afterTextChanged
	 * reads it and then resets it.
	 */
	private int mySelectedPosition = -1;
	/**
	 * Holds the confirmed full number: country code digits followed by the national digits, with
	 * no leading plus.
	 */
	private String msisdn = "";
	/**
	 * Filled from the exists-check response, or set to null when the server has no record; it is
	 * forwarded to RegistrationActivity.
	 */
	private UserInfo userInfo = null;
	/**
	 * ISO code of the confirmed country, sent as the parameter of the country data request.
	 */
	private String userCountryBaseCountryCode = null;
	private String emailValue = null;
	private Country userCountry = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginpage);

		Intent intent = getIntent();
		if (intent != null) {
			emailValue = intent.getStringExtra("emailInfoTag");
		}

		((TextView) findViewById(R.id.header_textview))
				.setText(getString(R.string.secondPageStep2));
		((Button) findViewById(R.id.header_back)).setVisibility(View.GONE);

		// Registration comes before the request below so the countries-list reply cannot arrive
		// with nobody listening.
		registerDataReceiver();

		getDataFromSavedInstance(savedInstanceState);

		// Passing this activity as the cancel listener means that cancelling the progress dialog
		// runs onCancel, which closes the screen.
		UIUtil.showProgressDialog(this, "",
				getString(R.string.list_loading), true, LoginActivity.this);
		// The list is requested even when one was restored from saved state; its reply rebuilds
		// the spinner.
		sendCountriesListDataRequest();

	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Runs after a countries-list reply. It fills the spinner, picks an initial country and hooks
	 * the input listeners.
	 */
	private void setLoginFirstPage() {
		Spinner countrySpinner = (Spinner) findViewById(R.id.country_code_spinner);
		List<String> countryNamesList = mCountryList.getCountryListNames();
		if (null != countryNamesList) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line,
					countryNamesList);
			countrySpinner.setAdapter(adapter);
			countrySpinner.setOnItemSelectedListener(this);
			// A restored or pending spinner position wins. Only when there is none is the current
			// network's country used.
			if (-1 != mySelectedPosition) {
				countrySpinner.setSelection(mySelectedPosition);
			} else {
				String countryIso = null;
				try {

					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					if (null != tm) {
						countryIso = tm.getNetworkCountryIso();
					}
				} catch (Throwable e) {
					LogUploader.addLog(TAG, e);
				}
				if (null != countryIso) {
					int index = mCountryList
							.getIndexFromIsoCountryCode(countryIso);
					// A country list index of -1 means the ISO code matched no country, so the
					// selection is left alone.
					if (index > -1) {
						countrySpinner.setSelection(index);
					}
				}

			}
		}
		((EditText) findViewById(R.id.country_code)).addTextChangedListener(this);
		Button next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		((EditText) findViewById(R.id.msisdn)).setOnEditorActionListener(this);
		next.setEnabled(true);
	}

	/**
	 * The filter string matches an action registered in registerDataReceiver, so the reply reaches
	 * ResultReceiver.
	 */
	private void sendCountriesListDataRequest() {
		Util.sendDataRequestToCP(this, new ReferenceId("id.allCountriesList", null),
				"filter.all.countries.list",
				VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN, -1);
	}

	/**
	 * Called when device registration reports an invalid operator. OK and Back only dismiss the
	 * dialog; they do not finish the activity.
	 */
	private void showAlertForInvalidOperatorAndExit() {
		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(this, false);

		TextView title = (TextView) dialog.findViewById(R.id.alert_title);

		// set the dialog title
		title.setText(getString(R.string.oops));

		TextView versionText = (TextView) dialog
				.findViewById(R.id.new_version);
		versionText.setText(getString(R.string.operator_error_dialog_message));

		Button cancel = (Button) dialog.findViewById(R.id.cancel_delete);
		cancel.setVisibility(View.GONE);

		Button ok = (Button) dialog.findViewById(R.id.ok_delete);
		ok.setText(getString(R.string.buttonOK));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Returning false lets the Back key event continue past the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});

		dialog.show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Writing "+code" into the text field fires afterTextChanged. That method sees this
		// position is set, reselects the same index and hides the keyboard, then resets the
		// position.
		mySelectedPosition = position;
		((TextView) findViewById(R.id.country_code)).setText("+"
				+ mCountryList.getCountryArr().get(position).getmCountryCode());
	}

	@Override
	public void afterTextChanged(Editable edit) {
		if (null != edit && edit.length() > 0) {
			int index;
			if (-1 != mySelectedPosition) {
				index = mySelectedPosition;
			} else {
				index = mCountryList.getIndexFromCountryCode(edit.toString());
			}
			if (-1 != index) {
				((Spinner) findViewById(R.id.country_code_spinner))
						.setSelection(index);
				InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(
						((TextView) findViewById(R.id.country_code))
								.getWindowToken(), 0);
			}
		}
		// The reset makes the next manual edit look the country up by text, not by a stale spinner
		// position.
		mySelectedPosition = -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next: {
			String countryCode = ((TextView) findViewById(R.id.country_code))
					.getText().toString().trim();
			if (null != countryCode && countryCode.length() > 0) {
				// The field normally holds "+code" as written by onItemSelected, so the lookup is
				// given that form.
				int index = mCountryList.getIndexFromCountryCode(countryCode);
				if (-1 != index) {
					Country country = mCountryList.getCountryArr().get(index);
					if (null != country) {
						String numberEntered = ((TextView) findViewById(R.id.msisdn))
								.getText().toString().trim();
						if (null != numberEntered
								&& numberEntered.length() > 0) {
							String msisdn = null;
							// The national part must be 8 to 19 characters long. For example, a
							// 10-digit entry passes, while a 7-digit or 20-digit entry is rejected
							// with msisdn left null.
							if ((8 <= numberEntered
									.length())
									&& (20 > numberEntered
											.length())) {

								// The entry is checked against the country's national dialling
								// prefixes, and the result is appended after the bare country
								// code.
								String retVal = Util.validateNDD(numberEntered,
										country.getNDDArray());

								msisdn = country.getmCountryCode() + retVal;

								// The minimum length applies to the full number including the
								// country code. For example, code "47" plus 8 digits gives 10
								// characters, which is compared with the country's minimum.
								boolean valid = (msisdn.length() >= Integer
										.valueOf(country.getmMinimumLength())) ? true
										: false;
								msisdn = valid ? msisdn : null;
							}
							// Java string concatenation writes a null part as the text "null", so
							// this catches a null code or a null validateNDD result.
							if (null != msisdn && !msisdn.contains("null")) {
								showDialogForNumberConfirm(msisdn, country);
							} else {
								UIUtil.showToast(this,
										getString(R.string.enterInvalidNumber));
							}
						} else {
							UIUtil.showToast(this,
									getString(R.string.enterInvalidNumber));
						}
					} else {
						UIUtil.showToast(this,
								getString(R.string.selectCountry));
					}
				} else {
					UIUtil.showToast(this,
							getString(R.string.selectValidCountry));
				}
			} else {
				UIUtil.showToast(this, getString(R.string.selectCountryCode));
			}

		}
			break;
		default:
			break;
		}

	}

	/**
	 * Shows the number with a "+" prefix for the user to confirm. Only OK stores the number and
	 * starts the server chain; Cancel and Back just close the dialog.
	 */
	private void showDialogForNumberConfirm(final String number,
			final Country country) {
		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(this, false);

		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(getString(R.string.logInFirstNrCorrectTitle));

		TextView tv = (TextView) dialog.findViewById(R.id.new_version);
		tv.setText(getString(R.string.logInFirstNrCorrectC) + " "
				+ getString(R.string.logInFirstNrCorrectA) + " +" + number
				+ getString(R.string.logInFirstNrCorrectB));

		Button cancel = (Button) dialog.findViewById(R.id.cancel_delete);
		cancel.setText(getString(R.string.buttonCancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button ok = (Button) dialog.findViewById(R.id.ok_delete);
		ok.setText(getString(R.string.buttonOK));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// The msisdn and country must be stored before the request, because the following
				// requests and the registration intent read them from the fields.
				setMsisdn(number);

				UIUtil.showProgressDialog(LoginActivity.this,
						"", getString(R.string.list_loading), true,
						LoginActivity.this);

				userCountryBaseCountryCode = country.getmIsoCountryCode();
				userCountry = country;
				sendCheckMsisdnExistRequest();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});

		dialog.show();
	}

	/**
	 * The msisdn travels as the parent id so the getCountry handler can pass it to
	 * sendRequestForDeviceRegister through getReqId().getParentId().getId().
	 */
	private void sendRequestForCountryData() {
		Util.commonFunctionToCreateVMSCRequest(
				this,
				new ReferenceId("id.getCountry", new ReferenceId(
						getMsisdn(), null)), "/GetCountries",
				"filter.getCountry", null,
				userCountryBaseCountryCode);
	}

	/**
	 * The first request in the chain; its reply decides whether userInfo is filled before the
	 * country data request.
	 */
	private void sendCheckMsisdnExistRequest() {

		Util.commonFunctionToCreateVMSCRequest(
				this,
				new ReferenceId("id.ifMsisdnExist", null),
				"/CheckMsisdnExist",
				"filter.check.msisdn.exist", null, getMsisdn()
						+ "");
	}

	/**
	 * baseUrl is the VMSC address of the first country in the getCountry reply. The request body
	 * is "deviceId:msisdn".
	 */
	private void sendRequestForDeviceRegister(String number, String baseUrl) {
		String devID = null;
		int sdkVersion = Build.VERSION.SDK_INT;
		// From Froyo on, the id is read from the secure settings table; earlier versions read the
		// system table with the same key.
		if (sdkVersion >= Build.VERSION_CODES.FROYO) {
			devID = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} else {
			devID = Settings.System.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (devID == null) {
			devID = "5550100123"; // Fallback when no device id is available
		}
		if (null != devID) {
			String url = baseUrl + "/DeviceRegister";
			Util.commonFunctionToCreateVMSCRequest(
					this,
					new ReferenceId("id.deviceRegister",  new ReferenceId(number,
							null)), url, "filter.deviceRegister",
					null, devID + ":" + getMsisdn());
		} else {
			UIUtil.showToast(this, getString(R.string.couldNotFindDeviceID),
					Toast.LENGTH_SHORT);
		}

	}

	/**
	 * The keys must match those written in onSaveInstanceState, including the spelling
	 * "userCountyBundle".
	 */
	private void getDataFromSavedInstance(Bundle savedInstanceState) {
		if (null != savedInstanceState) {
			mCountryList = savedInstanceState.getParcelable("countriesList");
			mySelectedPosition = savedInstanceState.getInt("country_position");
			userInfo = savedInstanceState.getParcelable("userInfoBundle");
			userCountryBaseCountryCode = savedInstanceState.getString("userCountyBundle");
			emailValue = savedInstanceState.getString("emailInfoTag");
			userCountry = savedInstanceState.getParcelable("userCountry");

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("countriesList", mCountryList);
		Spinner countrySpinner = (Spinner) findViewById(R.id.country_code_spinner);
		// The spinner has no adapter until the country list arrives, so the pending position is
		// saved in that case.
		int position = null != countrySpinner.getAdapter() ? countrySpinner
				.getSelectedItemPosition() : mySelectedPosition;
		outState.putInt("country_position", position);
		outState.putParcelable("userInfoBundle", userInfo);
		outState.putString("userCountyBundle", userCountryBaseCountryCode);
		outState.putString("emailInfoTag", emailValue);
		outState.putParcelable("userCountry", userCountry);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Lists the six actions the receiver handles: the five request replies plus the kill signal.
	 */
	private void registerDataReceiver() {
		if (null == mReceiver) {
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.all.countries.list");
			filter.addAction("filter.deviceRegister");
			filter.addAction("filter.getCountry");
			filter.addAction("filter.hasPassword");
			filter.addAction("filter.check.msisdn.exist");
			filter.addAction("filter.killYourselfNow");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// From Android 13, receivers registered at runtime must declare whether they are
				// exported. Not exported means other apps cannot deliver these actions.
				registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mReceiver, filter);
			}
		}

	}

	/**
	 * Sorts each reply by action name. The request chain moves forward only on success, and every
	 * path that stops the chain cancels the progress dialog.
	 */
	class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {

			if (intent.getAction().equalsIgnoreCase(
					"filter.killYourselfNow")) {
				// The kill signal closes this screen whatever step is in progress.
				LoginActivity.this.finish();
			} else {

				Bundle b = intent.getExtras();
				if (null != b) {
					VMSCParsedResponse vpr = b
							.getParcelable("resultMetaData");
					if (intent.getAction().equalsIgnoreCase(
							"filter.all.countries.list")) {
						if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()
								&& null != vpr.getData()) {
							mCountryList = (CountriesList) vpr.getData();
							if (null != mCountryList
									&& null != mCountryList.getCountryArr()) {
								// Posting defers the spinner setup until the current broadcast
								// dispatch has finished.
								Handler h = new Handler();
								h.post(new Runnable() {
									public void run() {
										setLoginFirstPage();
									}
								});
							}
						}
						// Cancelled whether or not the list loaded. On failure the spinner stays
						// empty.
						UIUtil.cancelProgressDialog(LoginActivity.this);
					} else if (intent.getAction().equalsIgnoreCase(
							"filter.getCountry")) {
						if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()
								&& null != vpr.getData()) {
							// This local list is not written to the mCountryList field and is used
							// only to find the VMSC base URL.
							CountriesList mCountryList = (CountriesList) vpr
									.getData();
							if (null != mCountryList
									&& null != mCountryList.getCountryArr()
									&& mCountryList.getCountryArr().size() > 0) {
								sendRequestForDeviceRegister(vpr.getReqId().getParentId().getId(),
										mCountryList.getCountryArr().get(0)
												.getmVmsc());

							} else {
								UIUtil.showToast(LoginActivity.this,
										getString(R.string.errortextmessage),
										Toast.LENGTH_SHORT);
								UIUtil.cancelProgressDialog(LoginActivity.this);
							}
						} else {
							UIUtil.showToast(LoginActivity.this,
									getString(R.string.check_internet_settings),
									Toast.LENGTH_SHORT);
							UIUtil.cancelProgressDialog(LoginActivity.this);
						}
					} else if (intent.getAction().equalsIgnoreCase(
							"filter.deviceRegister")) {
						if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
							Intent secondIntent = new Intent(LoginActivity.this,
									RegistrationActivity.class);
							secondIntent
									.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							secondIntent.putExtra(
									"msisdnNumber",
									getMsisdn());
							secondIntent.putExtra("userInfoBundle", userInfo);
							secondIntent
									.putExtra("emailInfoTag", emailValue);
							secondIntent.putExtra("userCountry",
									userCountry);
							// Request code 10013 is not checked; onActivityResult reacts only to
							// result code 1111.
							startActivityForResult(secondIntent,
									10013);

						} else if (VMSCResponseStatus.INVALID_OPERATOR == vpr
								.getResponseCode()) {
							UIUtil.cancelProgressDialog(LoginActivity.this);
							showAlertForInvalidOperatorAndExit();

						} else if (NetworkStatus.NO_INTERNET_CONNECTION == vpr
								.getErrorCode()) {
							UIUtil.showToast(LoginActivity.this,
									ctx.getString(R.string.check_internet_settings), Toast.LENGTH_SHORT);

						} else {
							UIUtil.showToast(LoginActivity.this,
									ctx.getString(R.string.errortextmessage), Toast.LENGTH_SHORT);

						}
						// Runs in every deviceRegister branch, including success after
						// RegistrationActivity has been started.
						UIUtil.cancelProgressDialog(LoginActivity.this);
					} else if (intent.getAction().equalsIgnoreCase(
							"filter.check.msisdn.exist")) {
						
						// In one application mode, a not-an-employee status stops the chain with a
						// toast before the success checks run.
						if(ApplicationStartPoint.getAppMode()==ApplicationMode.STATOIL && vpr!=null && VMSCResponseStatus.NOT_STATOIL_EMPPLOYEE == vpr
								.getResponseCode()){
							UIUtil.showToast(LoginActivity.this,getString(R.string.not_statoil_employee), Toast.LENGTH_SHORT);
							UIUtil.cancelProgressDialog(LoginActivity.this);
							
							
						}else if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()
								&& null != vpr.getData()) {
							// A number with or without an existing record both continue to the
							// country data request; only the userInfo value differs.
							userInfo = (UserInfo) vpr.getData();
							sendRequestForCountryData();
						} else if (VMSCResponseStatus.SUCCESS_WITH_NO_RECORD == vpr
								.getResponseCode()) {
							userInfo = null;
							sendRequestForCountryData();
						} else if (NetworkStatus.NO_INTERNET_CONNECTION == vpr
								.getErrorCode()) {
							UIUtil.showToast(LoginActivity.this,
									ctx.getString(R.string.check_internet_settings), Toast.LENGTH_SHORT);
							UIUtil.cancelProgressDialog(LoginActivity.this);

						} else {
							UIUtil.showToast(LoginActivity.this,
									getString(R.string.errortextmessage), Toast.LENGTH_SHORT);

							UIUtil.cancelProgressDialog(LoginActivity.this);

						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		UIUtil.cancelAllVisibleDialogs(LoginActivity.this);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		// DO nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// DO nothing

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// DO nothing

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(
				((TextView) findViewById(R.id.msisdn)).getWindowToken(), 0);
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1111 == resultCode) {
			setResult(1111);
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
