/*
 * Runs the registration screen, where the user enters a four-character activation code and, when
 * needed, a username, accepts the terms and confirms. The done button starts a chain of server
 * requests: CheckUsernameExist, then DeviceAuthentication, then RegisterBroadcast or SetUsername,
 * then SetEmailAddress, and finally a completion popup that opens HomeScreenActivity. Each reply
 * comes back as a broadcast to the inner ResultReceiver, and its handler starts the next step, so
 * the steps run in order but asynchronously. The flags isUserNameValidated, isCalledSetBroadcast,
 * isCalledSetEmail and isActivationCodeSuccessfull record progress, are saved across recreation,
 * and decide which steps run again. A separate path sends an SMS to the country's number to
 * request a code, and timers can make that button blink.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.parser.Parser;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UserInfo;
import selnevik.vms.structs.UserNameExist;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the done, email and two terms-link views, and as the cancel
 * listener for the progress dialogs it opens, so cancelling a progress dialog closes the screen.
 */
public class RegistrationActivity extends Activity implements OnClickListener, OnCancelListener {
	
	private static final String TAG = RegistrationActivity.class.getSimpleName();
	/**
	 * Comes from the intent or saved state and is sent as Msisdn to DeviceAuthentication;
	 * getCountryFromNumber trims it and drops a leading '+' in place before matching a country.
	 */
	private String msisdnNumber = null;
	/**
	 * Set from the intent, from saved state, from the filter.user.country reply or by local
	 * lookup; supplies the SMS number and the ISO and dialling codes used in requests.
	 */
	private Country mUserCountry = null;
	private ResultReceiver mReceiver = null;
	/**
	 * Makes showActivationCompletePopup, and the GetUserInfo call inside it, run once per
	 * instance; it is not saved in the instance state.
	 */
	private boolean isActivationCompletePopupShown = false;
	private Dialog dialog;
	private UserInfo userInfo = null;
	/**
	 * Appended to the "VMS PIN " SMS text and sent URL-encoded as EmailAddress in both
	 * RegisterBroadcast and SetEmailAddress.
	 */
	private String emailvalue = null;
	/**
	 * True once the server reports the name as free, or when userInfo already has both a short
	 * code and a username; any edit in the username box clears it so the name is checked again.
	 */
	boolean isUserNameValidated = false;
	/**
	 * Guards callSetEmailAddress: false means the request is still to be sent, true means the next
	 * call goes straight to the completion popup; it is preset true in the isImSiCase and
	 * isAppUpdateCase flows.
	 */
	boolean isCalledSetEmail = false;
	/**
	 * Guards callRegisterBroadCast against a second request; the failure branches of both the
	 * RegisterBroadcast and SetUsername replies reset it so that pressing done again retries.
	 */
	boolean isCalledSetBroadcast = false;
	/**
	 * Set by a successful DeviceAuthentication reply and cleared on any edit of the code box, so a
	 * changed code must be authenticated again.
	 */
	boolean isActivationCodeSuccessfull = false;
	/**
	 * Holds the accounts whose first type-0 entry supplies the encoded auth id for requests;
	 * DeviceAuthentication and GetUserInfo replies replace it, and it is passed on to
	 * HomeScreenActivity.
	 */
	AccountsList accList = null;
	CountDownTimer timer = null;
	boolean isImSiCase = false;
	boolean isAppUpdateCase = false;
	/**
	 * Created when the activity is constructed, on the main thread, so runnables posted from the
	 * java.util.Timer thread run where views and CountDownTimer may be used.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The blink countdown; null means none is running, which startCountDown checks before creating
	 * one.
	 */
	CountDownTimer timer1 = null;
	// enables the blinking effect on the email button
	boolean toshowTicker = false;
	/**
	 * Flipped on every blink tick to alternate between the two colour schemes.
	 */
	boolean colortrue = true;
	EditText activation_editbox = null;
	EditText username_editbox = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registrationpage);
		
		// Intent extras are read first, so the saved-state values restored a few lines below
		// override them after recreation.
		getDataFromIntent();
		((TextView)this.findViewById(R.id.header_textview)).setText(getString(R.string.loginpagealmosttext));
		
        // Registered before onStart sends the country request, so that reply is not missed.
        registerDataReceiver();
        
        activation_editbox = (EditText)findViewById(R.id.activation_code_txt);
        username_editbox = (EditText)findViewById(R.id.username_text);
        
        retriveSavedActivityInstance(savedInstanceState);
        
        ((Button) findViewById(R.id.done_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.email_btn)).setOnClickListener(this);
   
        
        
        // Shows the username row when there is no userInfo, or when its short code or username is
        // empty; callRegisterBroadCast applies the same tests to choose between RegisterBroadcast
        // and SetUsername. Otherwise the name counts as already validated.
        if(userInfo != null) {
        	if(userInfo.getShortCode()==null || userInfo.getShortCode().equalsIgnoreCase(""))
        		setUserPreferences();
        	else if(userInfo.getUserName()==null || userInfo.getUserName().equalsIgnoreCase("")) { 
				setUserPreferences();
			} else
        		isUserNameValidated = true;
        } else { 
        		setUserPreferences();
        }
        // Made visible here for the normal flow; the isImSiCase and isAppUpdateCase branch below
        // hides it again.
        activation_editbox.setVisibility(View.VISIBLE);
        // Any edit invalidates the last authentication; an empty box shows the email button for
        // requesting a code, and any text swaps it for the done button.
        TextWatcher aTextChangeListener2 = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				isActivationCodeSuccessfull = false;
				if(s.length()==0) {
					((Button) findViewById(R.id.email_btn)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.done_btn)).setVisibility(View.GONE);
				} else {
					((Button) findViewById(R.id.email_btn)).setVisibility(View.GONE);
					((Button) findViewById(R.id.done_btn)).setVisibility(View.VISIBLE);
				}
				
			}
        };
        activation_editbox.addTextChangedListener(aTextChangeListener2);
       
        ((TextView)findViewById(R.id.agree_conditions)).setOnClickListener(this);
        ((TextView)findViewById(R.id.agree_conditions1)).setOnClickListener(this);
        
        ((CheckBox)findViewById(R.id.check_terms)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Rejects the tick and unchecks the box while required fields are blank. In the
				// normal flow with both boxes visible the username is checked first, then the
				// code; with only the code box visible only the code is checked. In the isImSiCase
				// and isAppUpdateCase flows only the username text is checked.
				if((!isImSiCase && !isAppUpdateCase)) {
					if(username_editbox.getVisibility() == View.VISIBLE  && activation_editbox.getVisibility() == View.VISIBLE) {
				     	if(username_editbox.getText().toString().trim().equalsIgnoreCase("")) {
				     		UIUtil.showToast(RegistrationActivity.this, getString(R.string.invalid_username_desc3), Toast.LENGTH_SHORT);
				     		((CheckBox)findViewById(R.id.check_terms)).setChecked(false);
				     	 }
				     	else if(activation_editbox.getText().toString().trim().equalsIgnoreCase("")) {
				     		UIUtil.showToast(RegistrationActivity.this, getString(R.string.activationcodetextentercheck), Toast.LENGTH_SHORT);
				     		((CheckBox)findViewById(R.id.check_terms)).setChecked(false);
				     	}
				     } else if(activation_editbox.getVisibility() == View.VISIBLE && activation_editbox.getText().toString().trim().equalsIgnoreCase("")) {
				     		UIUtil.showToast(RegistrationActivity.this, getString(R.string.activationcodetextentercheck), Toast.LENGTH_SHORT);
				     		((CheckBox)findViewById(R.id.check_terms)).setChecked(false);
				     	}
				} else { 
				     	if(username_editbox.getText().toString().trim().equalsIgnoreCase("")) {
				     		UIUtil.showToast(RegistrationActivity.this, getString(R.string.invalid_username_desc3), Toast.LENGTH_SHORT);
				     		((CheckBox)findViewById(R.id.check_terms)).setChecked(false);
				     	 }
				}
			}
		});
        
        // These flows need no activation code, so the code UI is hidden and done is always
        // offered. Presetting the two flags makes done go straight to setParamatersForFurtherCalls
        // once the name is validated, and makes callSetEmailAddress skip its request and show the
        // popup.
        if(isImSiCase || isAppUpdateCase) {
        	((RelativeLayout)findViewById(R.id.text_layout1)).setVisibility(View.GONE);
        	activation_editbox.setVisibility(View.GONE);
        	((Button) findViewById(R.id.email_btn)).setVisibility(View.GONE);
        	((Button) findViewById(R.id.done_btn)).setVisibility(View.VISIBLE);
        	((TextView)findViewById(R.id.activation_code_label)).setVisibility(View.GONE);
        	((TextView)findViewById(R.id.text1)).setVisibility(View.GONE);
        	((TextView)findViewById(R.id.text2)).setVisibility(View.GONE);
    		((Button) findViewById(R.id.email_btn)).setVisibility(View.GONE);
    		isCalledSetEmail = true;
			isActivationCodeSuccessfull = true;
        } else {
        	// Mirrors the text watcher for text that is already in the box, for example after the
        	// view state is restored on recreation.
        	if(activation_editbox.getText().toString().trim().equalsIgnoreCase("")) {
        		((Button) findViewById(R.id.email_btn)).setVisibility(View.VISIBLE);
        		((Button) findViewById(R.id.done_btn)).setVisibility(View.GONE);
        	} else {
        		((Button) findViewById(R.id.email_btn)).setVisibility(View.GONE);
        		((Button) findViewById(R.id.done_btn)).setVisibility(View.VISIBLE);
        	}
        }
	}
	
	/**
	 * When toshowTicker is true, waits 10 seconds on a background Timer and then starts the blink
	 * countdown on the main thread through mHandler.
	 */
	private void startTimerForBlinkeffect() {
		
		if(toshowTicker) {
			final Timer screenTimer = new Timer();
			LogUploader.addLog(TAG, "startTimerToStartNextPage()");
			screenTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							startCountDown();
						}
					});
				}
			}, 10000L);
		}
	}
	
	public void startCountDown(){
		LogUploader.addLog(TAG, "startCountDown()");
		// Only one countdown runs at a time. It lasts 60 seconds with 500 ms ticks, so about 120
		// calls to changeText, which flips the colours twice a second.
		if(timer1 == null && toshowTicker) {
			timer1 = new CountDownTimer(60*1000, 500) {
				public void onTick(long millisUntilFinished) {

						changeText();

				}

				// Clears timer1 first so the nested startCountDown passes its null check and
				// restarts the blink for as long as the email button stays visible.
				public void onFinish() {
					if(timer1 != null) {
						timer1.cancel();
						timer1 = null;
					}
					if(((Button) findViewById(R.id.email_btn)).getVisibility() == View.VISIBLE) {
						startCountDown();
					}
				}
			}.start();
		}
	}
	
	/**
	 * While the email button is visible, alternates black text on red with white text on black at
	 * size 20. Once the button is hidden, it stops the countdown and clears toshowTicker so no
	 * later restart happens.
	 */
	private void changeText() {
		if(((Button) findViewById(R.id.email_btn)).getVisibility() == View.VISIBLE) 
		{
			try {
				((Button) findViewById(R.id.email_btn)).setTextColor(colortrue ? Color.BLACK : Color.WHITE);
				((Button) findViewById(R.id.email_btn)).setTextSize(20);
				((Button) findViewById(R.id.email_btn)).setBackgroundColor(colortrue ? Color.RED : Color.BLACK);
				colortrue = !colortrue;
			} catch(Exception ex) {}
		} else { 
			if(timer1 != null) {
				timer1.cancel();
				timer1 = null;
			}
			toshowTicker = false;
		}
		
	}
     
     /**
      * Shows the username row and attaches a watcher that clears isUserNameValidated on every
      * edit, forcing a new CheckUsernameExist before the flow continues; onCreate calls it at most
      * once.
      */
     void setUserPreferences() {
    	((RelativeLayout)findViewById(R.id.text_layout2)).setVisibility(View.VISIBLE);
     	((TextView)findViewById(R.id.username_label)).setVisibility(View.VISIBLE);
     	username_editbox.setVisibility(View.VISIBLE);
     	TextWatcher utextChangeListener = new TextWatcher() {
 			public void onTextChanged(CharSequence s, int start, int before, int count) {
 				
 			}

 			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

 			}

 			public void afterTextChanged(Editable s) {
 				isUserNameValidated = false;
 				
 			}
         };
         username_editbox.addTextChangedListener(utextChangeListener);
    }
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the screen becomes visible: it re-requests the user's country, showing a
		// progress dialog that the filter.user.country reply closes.
		sendUserCountryDataRequest();
		startTimerForBlinkeffect();
	}
	

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		// Confirming requires the terms checkbox; otherwise only a toast is shown.
		case R.id.done_btn: {
			if(((CheckBox)findViewById(R.id.check_terms)).isChecked()) {
				checkActivationCodeLengthAndCallForDeviceAuthentication();
			}  else { 
					UIUtil.showToast(this, getString(R.string.termsacceptedcheck), Toast.LENGTH_SHORT);
			}
			break;
		}
		// Sends the code-request SMS, then stops the blink and restores the button's normal text
		// size, colour and background.
		case R.id.email_btn: {  
			sendSMSForActivationCode(emailvalue);
			if(timer1 != null) {
				timer1.cancel();
			}
			toshowTicker = false;
			((Button) findViewById(R.id.email_btn)).setTextColor(Color.WHITE);
			((Button) findViewById(R.id.email_btn)).setTextSize(15);
			((Button) findViewById(R.id.email_btn)).setBackgroundResource(R.drawable.button);
			break;
		}
		// Builds the link from the base URL plus the encoded device language code and opens it in
		// WebViewActivity with the tab bar hidden; the second link below works the same with the
		// other base URL.
		case R.id.agree_conditions: {
			String link = VMSConstants.URL_TERMS_CONDITIONS1 + Util.checkAndEncode(Locale.getDefault().getLanguage(),"");
			LogUploader.addLog(TAG, "TOS link is : " + link);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("url", link);
			intent.putExtra("hideTabBar", true);
			startActivity(intent);
			break;
		}
		case R.id.agree_conditions1: {
			String link = VMSConstants.URL_TERMS_CONDITIONS2 + Util.checkAndEncode(Locale.getDefault().getLanguage(),"");
			LogUploader.addLog(TAG, "PP link is : " + link);
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("url", link);
			intent.putExtra("hideTabBar", true);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
	
	
	/**
	 * Does nothing unless a country with a non-empty SMS number is known. The sent and delivered
	 * PendingIntents broadcast the two actions the receiver listens for, and the receiver's
	 * result-code check decides whether the code box is shown. The success toast appears as soon
	 * as the message is queued; any exception shows the failure toast instead.
	 */
	private void sendSMSForActivationCode(String emailAddress) {
		if(mUserCountry != null) {
			if(mUserCountry.getmSMSNumber() != null && mUserCountry.getmSMSNumber().length() > 0) {
				try {
					String SENT = "filter.smsSentVMS";
					String DELIVERED = "filter.smsDeliveredVMS";
					String phoneNo = mUserCountry.getmSMSNumber().trim();
					String smsMessage = "VMS PIN "+emailAddress;
					PendingIntent sentPI = PendingIntent.getBroadcast(RegistrationActivity.this, 0,
							new Intent(SENT), 0);
					PendingIntent deliveredPI = PendingIntent.getBroadcast(RegistrationActivity.this, 0,
							new Intent(DELIVERED), 0);
					SmsManager sms = SmsManager.getDefault();
					sms.sendTextMessage(phoneNo, null, smsMessage, sentPI, deliveredPI);
					UIUtil.showToast(this, new StringBuilder(getString(R.string.emailcodesent)).append(": ").append(emailAddress).toString(), Toast.LENGTH_SHORT);
				} catch (Exception e) { 
					UIUtil.showToast(this, new StringBuilder(getString(R.string.unable_to_send_sms)).append(": ").append(emailAddress).toString(), Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * Shows a cancellable progress dialog, then asks the data layer for the user's country; the
	 * reply arrives as a filter.user.country broadcast.
	 */
	private void sendUserCountryDataRequest() {
		UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, RegistrationActivity.this);
		ReferenceId refId = new ReferenceId("id.userCountryData", null);
		Util.sendDataRequestToCP(this, refId, "filter.user.country", VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN, -1);
	}
	
	/**
	 * Back closes the screen with no transition, and the event is still passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			overridePendingTransition(0,0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds a form-encoded body with the primary account's encoded auth id and sends one of two
	 * requests. Without a short code it sends RegisterBroadcast with Username, an empty Password,
	 * Name, EmailAddress and IsoCountryCode; the ISO code comes from the first account, or from
	 * mUserCountry when the account's code is null or blank. If neither has one, the body ends
	 * after "&Password=". With a short code but no username it sends SetUsername; in any other
	 * case no request is sent, but the flag stays set.
	 */
	private void callRegisterBroadCast() {
		if (!isCalledSetBroadcast) {
			LogUploader.addLog(TAG, "callRegisterBroadCast()");
			String postBody = null;
			if (accList != null && accList.getAccountList() != null
					&& accList.getAccountList().size() > 0) {
				String apidencoded = getEncodedAuthIdFromPrimaryAccount(accList
						.getAccountList());
				if (apidencoded != null) {
					// Set before the request goes out so a repeated call cannot send a second one;
					// the reply handlers clear it on failure.
					isCalledSetBroadcast = true;
					if(userInfo==null || userInfo.getShortCode()==null || userInfo.getShortCode().equalsIgnoreCase("")) {
						postBody = "AccountId=" + VMSConstants.ACCOUNT_ID
								+ "&UserAccountId=" + apidencoded + "&Username="
								+ username_editbox.getText().toString().trim();
	
						postBody += "&Password=";
	
						if (accList.getAccountList().get(0).getIsoCountryCode() != null) {
							if (!accList.getAccountList().get(0).getIsoCountryCode()
									.trim().equalsIgnoreCase("")) {
								postBody += "&Name="
										+ Util.checkAndEncode(username_editbox.getText().toString()
												.trim(), "");
								postBody += "&EmailAddress=" + Util.checkAndEncode(emailvalue, "");
	
								postBody += "&IsoCountryCode="
										+ accList.getAccountList().get(0)
												.getIsoCountryCode()
										+ "&PromoPicture=" + "&Category=" + 0
										+ "&Description=";
							} else if (mUserCountry != null
									&& mUserCountry.getmIsoCountryCode() != null
									&& !mUserCountry.getmIsoCountryCode()
											.equalsIgnoreCase("")) {
								postBody += "&Name="
										+ Util.checkAndEncode(username_editbox.getText().toString()
												.trim(), "");
								postBody += "&EmailAddress=" + Util.checkAndEncode(emailvalue, "");
	
								postBody += "&IsoCountryCode="
										+ mUserCountry.getmIsoCountryCode()
										+ "&PromoPicture=" + "&Category=" + 0
										+ "&Description=";
							}
						} else if (mUserCountry != null
								&& mUserCountry.getmIsoCountryCode() != null
								&& !mUserCountry.getmIsoCountryCode()
										.equalsIgnoreCase("")) {
							postBody += "&Name="
									+ Util.checkAndEncode(username_editbox.getText().toString().trim(), "");
	
							postBody += "&EmailAddress=" + Util.checkAndEncode(emailvalue, "");
	
							postBody += "&IsoCountryCode="
									+ mUserCountry.getmIsoCountryCode()
									+ "&PromoPicture=" + "&Category=" + 0
									+ "&Description=";
						}
						ReferenceId refid = new ReferenceId(
								"id.registerBroadcast", null);
						Util.commonFunctionToCreateVMSCRequest(this, refid,
								"/RegisterBroadcast",
								"filter.registerBroadcast", null,
								postBody);
					} else if (userInfo.getUserName() == null || userInfo.getUserName().equalsIgnoreCase("")) { 
						postBody = "AccountId=" + VMSConstants.ACCOUNT_ID
								+ "&UserAccountId=" + apidencoded + "&Username="
								+ username_editbox.getText().toString().trim();
	
						ReferenceId refid = new ReferenceId(
								"id.setUserName", null);
						Util.commonFunctionToCreateVMSCRequest(this, refid,
								"/SetUsername",
								"filter.setUserName", null,
								postBody);
					}
	
				}
			}
		}
	}
	
	/**
	 * Stores "selectedCamera" as "true", then continues with the username step when the username
	 * box is shown, or with SetEmailAddress otherwise.
	 */
	void setParamatersForFurtherCalls() {
		// selectedCamera starts as true
		Util.setValuesIntoKeyTableAndPreferences(this, "selectedCamera", "true");
		
		if (username_editbox.getVisibility() == View.VISIBLE) {
			callRegisterBroadCast();
		} else callSetEmailAddress();	
	}
	
	
	/**
	 * Runs once per instance: it fires GetUserInfo, closes the progress dialog, replaces any
	 * previous dialog and shows an information dialog with only an OK button. OK opens the home
	 * screen, returns result 1111 to the caller and finishes this screen.
	 */
	private void showActivationCompletePopup() {
		if (!isActivationCompletePopupShown) {
			callGetUSerInfo();
			isActivationCompletePopupShown = true;
			UIUtil.cancelProgressDialog(this);
			dialog = UIUtil.dismissDialog(dialog);
			dialog = UIUtil
					.showInformationDialogBox(RegistrationActivity.this, false);
			TextView title = (TextView) dialog.findViewById(R.id.alert_title);
			title.setText(getString(R.string.activation_complete_title));
			TextView desc = (TextView) dialog.findViewById(R.id.new_version);
			desc.setText(getString(R.string.activation_complete_desc1));
			((Button) dialog.findViewById(R.id.cancel_delete))
					.setVisibility(View.GONE);
			((Button) dialog.findViewById(R.id.ok_delete))
					.setText(getString(R.string.buttonOK));
			((Button) dialog.findViewById(R.id.ok_delete))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setInvitationPage();
							dialog.dismiss();
							setResult(1111);
							finish();
							overridePendingTransition(0,0);
						}
					});
			dialog.show();
		}
	}
	
	/**
	 * The reply is handled under filter.get.user.info and replaces accList, so if it arrives
	 * before OK is tapped, setInvitationPage passes the newer list.
	 */
	void callGetUSerInfo() {
		LogUploader.addLog(TAG, "setInvitationPage()");
		ReferenceId refId = new ReferenceId("id.getUserInfo", null);
		Util.commonFunctionToCreateVMSCRequest(RegistrationActivity.this, refId, "/GetUserInfo" , "filter.get.user.info", null, null);
	}
	
	
	/**
	 * Starts HomeScreenActivity with the current account list, marked as an IMEI registration that
	 * does not need SetEmail.
	 */
	void setInvitationPage() {
		UIUtil.cancelProgressDialog(RegistrationActivity.this);
		Intent secondIntent = new Intent(RegistrationActivity.this, HomeScreenActivity.class);
		secondIntent.putExtra("accounts_list", accList);
		secondIntent.putExtra("isIMEIRegistration", true);
		secondIntent.putExtra("isCallSetEmail", false);
		secondIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(secondIntent);
	}
	
	/**
	 * On the first call, sends SetEmailAddress with the encoded auth id and email, and its reply
	 * always ends in the completion popup. A later call, or a call in the isImSiCase and
	 * isAppUpdateCase flows where the flag is preset, goes straight to the popup.
	 */
	private void callSetEmailAddress() {
		if (!isCalledSetEmail) {
			isCalledSetEmail = true;
			String postBody = null;
			if (accList != null && accList.getAccountList() != null
					&& accList.getAccountList().size() > 0) {
				String apidencoded = getEncodedAuthIdFromPrimaryAccount(accList
						.getAccountList());
				if (apidencoded != null) {
					postBody = "AccountId=" + VMSConstants.ACCOUNT_ID
							+ "&UserAccountId=" + apidencoded + "&EmailAddress="
							+ Util.checkAndEncode(emailvalue, "");
					ReferenceId refid = new ReferenceId(
							"id.setEmailAddress", null);
					Util.commonFunctionToCreateVMSCRequest(this, refid,
							"/SetEmailAddress",
							"filter.setEmailAdrress", null,
							postBody);
				}
			}
		} else {
			UIUtil.cancelProgressDialog(RegistrationActivity.this);
			showActivationCompletePopup();
		}
	}
	
	
	/**
	 * Takes the auth id of the first account whose type is 0 and URL-encodes it as UTF-8; when no
	 * such account exists, null is passed to Util.checkAndEncode, and callers send nothing if the
	 * result is null.
	 */
	private String getEncodedAuthIdFromPrimaryAccount(ArrayList<Account> list) {
		String apiId = null;
		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			if (list.get(i).getAccount_type() == 0) {
				apiId = list.get(i).getAuth_id();
				break;
			}
		}
		return  Util.checkAndEncode(apiId, "UTF-8");
	}

	
	/**
	 * Keys read here must match what the launching screen puts in; the account list uses
	 * "accounts_list" here but "accountlistbundle" in the saved state.
	 */
	private void getDataFromIntent() {

		Intent intent = getIntent();
		if (intent != null) {
			String msisdn = intent.getStringExtra("msisdnNumber");
			if (msisdn != null) {
				msisdnNumber = new String(msisdn);
			}
			
			userInfo = intent.getParcelableExtra("userInfoBundle");
			
			String emailvalue1 = intent.getStringExtra("emailInfoTag");
			if (emailvalue1 != null) {
				emailvalue = new String(emailvalue1);
			}
			
			accList = intent.getParcelableExtra("accounts_list");
			
			isImSiCase = intent.getBooleanExtra("isIMEIRegistration", false);
			isAppUpdateCase = intent.getBooleanExtra("isAppUpdate", false);
			
			mUserCountry = intent.getParcelableExtra("userCountry");
		}
	}

	/**
	 * Saves the inputs and progress flags so that recreation resumes the flow; the timers and
	 * isActivationCompletePopupShown are not saved and start fresh.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		outState.putString("msisdnNumber", msisdnNumber);
		outState.putParcelable("userCountry", mUserCountry);
		outState.putParcelable("userInfoBundle", userInfo);
		outState.putParcelable("accountlistbundle", accList);
		outState.putString("emailInfoTag", emailvalue);
		outState.putBoolean("usernameValidated", isUserNameValidated);
		outState.putBoolean("emailValidated", isCalledSetEmail);
		outState.putBoolean("broadcastValidated", isCalledSetBroadcast);
		outState.putBoolean("activationcodeValidated", isActivationCodeSuccessfull);
		outState.putBoolean("isIMEIRegistration", isImSiCase);
		outState.putBoolean("isAppUpdate", isAppUpdateCase);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Restores every saved field when a saved state exists, replacing the intent values read
	 * earlier in onCreate.
	 */
	private void retriveSavedActivityInstance(Bundle savedInstanceState) {
		// Check and retrieve msisdnNumber data
			if (savedInstanceState != null) {
				String msisdn = savedInstanceState
						.getString("msisdnNumber");
				if (msisdn != null) {
					msisdnNumber = new String(msisdn);
				}
				mUserCountry = savedInstanceState.getParcelable("userCountry");
				userInfo = savedInstanceState.getParcelable("userInfoBundle");
				emailvalue = savedInstanceState.getString("emailInfoTag");
				isUserNameValidated = savedInstanceState.getBoolean("usernameValidated", false);
				isCalledSetEmail = savedInstanceState.getBoolean("emailValidated", false);
				isCalledSetBroadcast = savedInstanceState.getBoolean("broadcastValidated");
				isActivationCodeSuccessfull = savedInstanceState.getBoolean("activationcodeValidated");
				accList = savedInstanceState.getParcelable("accountlistbundle");
				isImSiCase = savedInstanceState.getBoolean("isIMEIRegistration", false);
				isAppUpdateCase = savedInstanceState.getBoolean("isAppUpdate", false);
			}
	}
	
	/**
	 * Registers one receiver for all reply, SMS and close actions; on API 33 and above it is
	 * registered as not exported.
	 */
	private void registerDataReceiver() {
		if (mReceiver == null) {
			mReceiver = new ResultReceiver();
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("filter.user.country");
			mIntentFilter.addAction("filter.deviceAuthenticate");
			mIntentFilter.addAction("filter.smsSentVMS");
			mIntentFilter.addAction("filter.smsDeliveredVMS");
			mIntentFilter.addAction("filter.check.username.exist");
			mIntentFilter.addAction("filter.setEmailAdrress");
			mIntentFilter.addAction("filter.registerBroadcast");
			mIntentFilter.addAction("filter.setUserName");
			mIntentFilter.addAction("filter.get.user.info");
			mIntentFilter.addAction("filter.killYourselfNow");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mReceiver, mIntentFilter);
			}

		}
	}
	

	/**
	 * Dispatches on the intent action. "filter.killYourselfNow" just finishes the screen; every
	 * other action is handled only when the intent carries extras, from which the parsed reply is
	 * taken under "resultMetaData".
	 */
	class ResultReceiver extends BroadcastReceiver {

		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(
					"filter.killYourselfNow")) {
				finish();
			} else {
				Bundle resultBundle = intent.getExtras();
				VMSCParsedResponse vpr = null;
				if (resultBundle != null) {
					vpr = (VMSCParsedResponse) resultBundle
							.getParcelable("resultMetaData");

					if (intent.getAction().equalsIgnoreCase(
							"filter.user.country")) {
						if (vpr != null
								&& VMSCResponseStatus.SUCCESS == vpr
										.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
							if (vpr.getData() != null
									&& (Country) vpr.getData() != null) {
								mUserCountry = (Country) vpr.getData();
							}
						}
						// Closes the country-request progress dialog whether or not a country was
						// obtained.
						UIUtil.cancelProgressDialog(RegistrationActivity.this);
					}
					  else if (intent.getAction()
							.equalsIgnoreCase("filter.smsSentVMS")
							|| intent.getAction().equalsIgnoreCase(
									"filter.smsDeliveredVMS")) {
						// The SMS result code is set by the system for both the sent and the
						// delivered broadcast, so one message can reach this branch twice.
						// RESULT_OK shows the code box; any other code shows a failure toast.
						switch (getResultCode()) {
						case Activity.RESULT_OK: {
							activation_editbox.setVisibility(View.VISIBLE);
							break;
						}
						default: {
							UIUtil.showToast(RegistrationActivity.this, getString(R.string.smsSendingFailed), Toast.LENGTH_SHORT);
							break;
						}

						}
					}
					  else if (intent
							.getAction()
							.equalsIgnoreCase(
									"filter.deviceAuthenticate")) {
						LogUploader.addLog(TAG,
								"Device Authentication REegister");
						if (vpr != null) {
							if (VMSCResponseStatus.SUCCESS == vpr
									.getResponseCode()
									&& NetworkStatus.NO_ERROR == vpr
											.getErrorCode()
									&& vpr.getData() != null) {
								// A successful reply marks the code as accepted, replaces the
								// account list with the returned one and continues to the username
								// or email step.
								isActivationCodeSuccessfull = true;
								accList = (AccountsList) vpr.getData();
								LogUploader
										.addLog(TAG,
												"Device Authentication REegister = "
														+ accList
																.getAccountList()
																.size());
								setParamatersForFurtherCalls();
							} else {
								// INVALID_PARAMETERS and INTERNAL_ERROR are both reported as a
								// wrong code, and focus moves back to the code box.
								if (VMSCResponseStatus.INVALID_PARAMETERS == vpr
										.getResponseCode()
										|| VMSCResponseStatus.INTERNAL_ERROR == vpr
												.getResponseCode()) {
									activation_editbox.requestFocus();
									isActivationCodeSuccessfull = false;
									UIUtil.cancelProgressDialog(RegistrationActivity.this);
									UIUtil.showToast(
											RegistrationActivity.this,
											getString(R.string.logInSecondWrongCode), Toast.LENGTH_SHORT);
								} else if (NetworkStatus.NO_INTERNET_CONNECTION == vpr
										.getErrorCode()) {
									UIUtil.cancelProgressDialog(RegistrationActivity.this);
									UIUtil.showToast(
											RegistrationActivity.this, ctx.getString(R.string.check_internet_settings), Toast.LENGTH_SHORT);
								} else {
									UIUtil.cancelProgressDialog(RegistrationActivity.this);
									UIUtil.showToast(
											RegistrationActivity.this,
											ctx.getString(R.string.errortextmessage), Toast.LENGTH_SHORT);
								}
							}
						}

					} else if (intent
							.getAction()
							.equalsIgnoreCase(
									"filter.check.username.exist")) {
						// A value of 1 means the name is taken: the box is cleared and validation
						// is reset. A value of 0 proceeds to DeviceAuthentication with the
						// progress dialog still showing; any other value does nothing.
						if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
							UserNameExist userNameData = (UserNameExist) vpr
									.getData();
							if (userNameData != null) {
								if (userNameData.getUserNameExist() == 1) {
									UIUtil.showToast(
											RegistrationActivity.this,
											getString(R.string.invalid_username_desc1), Toast.LENGTH_SHORT);
									username_editbox.setText("");
									username_editbox.requestFocus();
									UIUtil.cancelProgressDialog(RegistrationActivity.this);
									isUserNameValidated = false;
								} else if (userNameData.getUserNameExist() == 0) {
									isUserNameValidated = true;
									callForDeviceAuthentication();
								}
							}
						} else if (VMSCResponseStatus.INVALID_PARAMETERS == vpr
								.getResponseCode()) {
							UIUtil.showToast(
									RegistrationActivity.this,
									getString(R.string.invalid_username_desc2), Toast.LENGTH_SHORT);
							username_editbox.requestFocus();
							UIUtil.cancelProgressDialog(RegistrationActivity.this);
							isUserNameValidated = false;
						} else if (NetworkStatus.NO_INTERNET_CONNECTION == vpr
								.getErrorCode()) {
							UIUtil.showToast(RegistrationActivity.this,
									ctx.getString(R.string.check_internet_settings), Toast.LENGTH_SHORT);
							UIUtil.cancelProgressDialog(RegistrationActivity.this);
						} else {
							UIUtil.showToast(RegistrationActivity.this,
									getString(R.string.errortextmessage), Toast.LENGTH_SHORT);
							UIUtil.cancelProgressDialog(RegistrationActivity.this);
						}
					} else if (intent
							.getAction()
							.equalsIgnoreCase(
									"filter.setEmailAdrress")) {
						// Shows an error toast on failure, but either way the flow ends at the
						// completion popup.
						if (vpr == null
								|| VMSCResponseStatus.SUCCESS != vpr
										.getResponseCode()
								|| NetworkStatus.NO_ERROR != vpr.getErrorCode()) {
							UIUtil.showToast(RegistrationActivity.this,
									getString(R.string.errortextmessage), Toast.LENGTH_SHORT);
						}
						UIUtil.cancelProgressDialog(RegistrationActivity.this);
						showActivationCompletePopup();
					} else if (intent
							.getAction()
							.equalsIgnoreCase(
									"filter.registerBroadcast")) {
						// Success and "already registered" both continue to SetEmailAddress; other
						// outcomes clear isCalledSetBroadcast so that pressing done again retries.
						if (vpr != null
								&& VMSCResponseStatus.SUCCESS == vpr
										.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
							callSetEmailAddress();
						} else if (vpr != null
								&& VMSCResponseStatus.BROADCAST_ACCOUNT_ALREADY_REGISTERD == vpr
										.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
							callSetEmailAddress();
						} else if (NetworkStatus.NO_INTERNET_CONNECTION == vpr
								.getErrorCode()) {
							isCalledSetBroadcast = false;
							UIUtil.showToast(
									RegistrationActivity.this, ctx.getString(R.string.check_internet_settings), Toast.LENGTH_SHORT);
							UIUtil.cancelProgressDialog(RegistrationActivity.this);
						} else {
							isCalledSetBroadcast = false;
							UIUtil.showToast(
									RegistrationActivity.this,
									getString(R.string.errortextmessage), Toast.LENGTH_SHORT);
						}
						// Closes the progress dialog after every outcome, including after the
						// chained SetEmailAddress call has been sent.
						UIUtil.cancelProgressDialog(RegistrationActivity.this);
					} else if (intent.getAction().equalsIgnoreCase(
							"filter.setUserName")) {
						// Mirrors the RegisterBroadcast handling, with "already has username"
						// accepted as success; isCalledSetBroadcast is reset here because it
						// guards both requests.
						if (vpr != null
								&& VMSCResponseStatus.SUCCESS == vpr
										.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
							callSetEmailAddress();
						} else if (vpr != null
								&& VMSCResponseStatus.BROADCAST_ACCOUNT_ALREADY_HAVE_USERNAME == vpr
										.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
							callSetEmailAddress();
						} else if (NetworkStatus.NO_INTERNET_CONNECTION == vpr
								.getErrorCode()) {
							isCalledSetBroadcast = false;
							UIUtil.showToast(
									RegistrationActivity.this, ctx.getString(R.string.check_internet_settings), Toast.LENGTH_SHORT);
							UIUtil.cancelProgressDialog(RegistrationActivity.this);
						} else {
							isCalledSetBroadcast = false;
							UIUtil.showToast(
									RegistrationActivity.this,
									getString(R.string.errortextmessage), Toast.LENGTH_SHORT);
							UIUtil.cancelProgressDialog(RegistrationActivity.this);
						}
					} else if (intent.getAction().equalsIgnoreCase(
							"filter.get.user.info")) {
						// Only a successful reply with data replaces accList, ready for the home
						// screen.
						if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode() &&
								NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
							if(vpr.getData() !=null) {
								accList = (AccountsList) vpr.getData();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Unregisters the receiver and stops the dialogs and countdowns, so no late reply or timer
	 * tick touches the finished screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		if(timer1 != null) {
			timer1.cancel();
			timer1 = null;
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		UIUtil.cancelAllVisibleDialogs(this);
	}
	
	/**
	 * Cancelling a progress dialog leaves the registration screen.
	 */
	public void onCancel(DialogInterface dialog) {
		finish();
		overridePendingTransition(0,0);
	}
	
	/**
	 * If both the username and the code are already confirmed, the flow resumes at
	 * setParamatersForFurtherCalls. The normal flow then needs exactly four characters after
	 * trimming, so " 1234 " passes and "123" fails, and it checks the username first when one is
	 * shown but not yet validated. The other flows only run the username check.
	 */
	private void checkActivationCodeLengthAndCallForDeviceAuthentication() {
		
		if(isUserNameValidated && isActivationCodeSuccessfull)
			setParamatersForFurtherCalls();
		
		if(!isImSiCase && !isAppUpdateCase) {
			String code = activation_editbox.getText().toString().trim();
			if (code == null || !(4 == code.length())) {
				UIUtil.showToast(this,
						getString(R.string.activationcodetextentercheck), Toast.LENGTH_SHORT);
			} else {
				if (username_editbox.getVisibility() == View.VISIBLE && !isUserNameValidated) {
						callUsernameVMSC();
				} else {
					callForDeviceAuthentication();
				}
			}
			
		} else {
			if (username_editbox.getVisibility() == View.VISIBLE && !isUserNameValidated) {
					callUsernameVMSC();
			}
			
		}
	}
	
	
	/**
	 * An empty name gets the desc3 toast and a name rejected by Util.isValidUserName gets desc2;
	 * otherwise the availability check is sent.
	 */
	void callUsernameVMSC() {
		String username = username_editbox.getText().toString().trim();
		if (username != null && !username.equalsIgnoreCase("")) {
			if(Util.isValidUserName(username)) {
				getUsernameValidation();
			} else { 
				UIUtil.showToast(RegistrationActivity.this, getString(R.string.invalid_username_desc2));
			}
		} else {
			UIUtil.showToast(RegistrationActivity.this,
					getString(R.string.invalid_username_desc3), Toast.LENGTH_SHORT);
		}

	}
	

	/**
	 * Sends "username:countrycode". If no country is known yet, it is looked up from the local
	 * countries list by msisdn; when none matches, the code part is empty, for example "alice:".
	 */
	void getUsernameValidation() {
		UIUtil.showProgressDialog(RegistrationActivity.this, "",
				getString(R.string.list_loading), true, RegistrationActivity.this);
		String countrycode = ""; 
		if(mUserCountry != null) {
			countrycode = mUserCountry.getmCountryCode();
		} 
		else {
			mUserCountry = sendCountriesListDataRequest();
			if(mUserCountry != null) {
				countrycode = mUserCountry.getmCountryCode();
			}
		}
		String postBody = username_editbox.getText().toString().trim() + ":" + countrycode;
		ReferenceId refid = new ReferenceId(
				"id.ifUserNameExist", null);
		Util.commonFunctionToCreateVMSCRequest(RegistrationActivity.this,
				refid, "/CheckUsernameExist",
				"filter.check.username.exist", null, postBody);
		
	}
	
	/**
	 * Parses the bundled countries list synchronously and returns the country matching
	 * msisdnNumber, or null.
	 */
	private Country sendCountriesListDataRequest() {
		Country userCountry = null;
		VMSCParsedResponse vpr = new Parser().parseCountriesList(RegistrationActivity.this);
		if (vpr != null) {
			if ((CountriesList) vpr.getData() != null) {
				userCountry  = getCountryFromNumber((CountriesList) vpr.getData());
			}
		}
		return userCountry;
	}
	
	/**
	 * Returns the first country, in list order, whose trimmed dialling code is a prefix of the
	 * number. With codes "1" then "12" listed, the number "+1234" becomes "1234" and matches "1".
	 * The trimmed number without '+' is written back to msisdnNumber and is what
	 * DeviceAuthentication later sends.
	 */
	private Country getCountryFromNumber(CountriesList mCountryList) {
		Country userCountry = null;
		msisdnNumber = msisdnNumber == null ? "" : msisdnNumber.trim();
		if (msisdnNumber.length() > 0) {
			//To check the '+' sign in msisdn.
			if (msisdnNumber.charAt(0) == '+') {
				msisdnNumber = msisdnNumber.substring(1);
			}
			if (mCountryList != null && mCountryList.getCountryArr() != null
					&& mCountryList.getCountryArr().size() > 0) {
				ArrayList<Country> countryArr = mCountryList.getCountryArr();
				int size = countryArr.size();
				for (int i = 0; i < size; i++) {
					Country country = countryArr.get(i);
					if (country != null && country.getmCountryCode() != null) {
						String cCode = country.getmCountryCode().trim();
						if (cCode.length() > 0 && msisdnNumber.startsWith(cCode)) {
							userCountry = country;
							break;
						}
					}
				}
			}

		}
		return userCountry;

	}

	/**
	 * The isImSiCase flow skips authentication and goes to setParamatersForFurtherCalls; the
	 * isAppUpdateCase flow goes straight to RegisterBroadcast or SetUsername. The normal flow
	 * sends DeviceAuthentication with the ANDROID_ID, the msisdn and the entered code, and its
	 * reply is handled under filter.deviceAuthenticate.
	 */
	private void callForDeviceAuthentication() {
		UIUtil.showProgressDialog(this, "",
				getString(R.string.list_loading), true, RegistrationActivity.this);
		if(isImSiCase) {
			setParamatersForFurtherCalls();
		} else if (isAppUpdateCase) {
			callRegisterBroadCast();
		} else { 
				String deviceId = "";
				// Below API 8 the same ANDROID_ID key is read from Settings.System; a null result
				// leaves deviceId as the empty string.
				String UUID = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? Settings.Secure
						.getString(this.getContentResolver(),
								Settings.Secure.ANDROID_ID) : Settings.System
						.getString(this.getContentResolver(),
								Settings.Secure.ANDROID_ID);
				deviceId = UUID == null ? deviceId : UUID;
				if (deviceId != null) {
						String postBody = "AccountId="+ VMSConstants.ACCOUNT_ID+"&DeviceId="+deviceId+"&Msisdn="+msisdnNumber+"&Code="+activation_editbox.getText().toString().trim();
		        		ReferenceId refid = new ReferenceId("id.deviceAuthentication", null);
			    		Util.commonFunctionToCreateVMSCRequest(this, refid, "/DeviceAuthentication","filter.deviceAuthenticate",  null, postBody);
				} else {
					UIUtil.showToast(this, getString(R.string.couldNotFindDeviceID), Toast.LENGTH_SHORT);
				}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 1111 from a started screen is passed up to this screen's caller, and this screen
		// closes as well.
		if(1111 == resultCode) {
			setResult(1111);
			finish();
			overridePendingTransition(0,0);
		}
	}

}
