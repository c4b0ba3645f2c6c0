/*
 * Shows a list of application settings for the account passed in the launching intent and lets the
 * user change them in place. onCreate reads the intent, registers a broadcast receiver and
 * installs CustomAdapter. The adapter's getView builds each row by position and attaches click
 * listeners that store toggles through Util, open ManageSpaceActivity or AppRate, or open an edit
 * dialog for the name and email. Name and email edits go out as provider requests behind a
 * progress dialog. Their results, and the Facebook and Twitter login and logout results, come back
 * as broadcasts that ResultReceiver matches to visible rows by tag, while the is...Checked flags
 * are shared between getView, the toggle listeners and the receiver.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.facebook.VideoToFB;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.HandleOutboxData;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.twitter.ShareTwitter;
import selnevik.vms.twitter.TwitterUtils;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

/**
 * This activity holds the settings related features
 * 
 * 
 */

public class SettingsActivity extends Activity implements OnClickListener,
		OnCancelListener {

	/** Class name for Logging purpose **/
	private static final String TAG = SettingsActivity.class.getName();

	/**
	 * Dismissed and cleared in onDestroy if it is showing.
	 */
	private AlertDialog alert;

	/**
	 * Created and registered once by registerDataReceiver; onDestroy unregisters it only when it
	 * is non-null.
	 */
	private ResultReceiver mReceiver;
	/**
	 * Read from the "selected_accounts_data" extra. getCount and getView dereference it, so the
	 * launching intent must supply it. An account type of 0 adds the name, email, Facebook and
	 * Twitter rows.
	 */
	private Account selectedAccount;

	// Follwoing are the listenerTags our custom listeners can respond
	private final String FacebookTAG = "_facebook_";
	private final String TwitterTAG = "_twitter_";

	/**
	 * Each row stores one of these tags on its root view and usually on its toggle, edit button or
	 * text. The click listeners and ResultReceiver compare them with equalsIgnoreCase to decide
	 * what a view is.
	 */
	private final String NameTAG = "_Name_";
	private final String VideoCompressionTAG = "_VideoCompression_";
	private final String GpsTAG = "_GPS_";
	private final String EmailTAG = "_Email_";
	private final String ManageSpaceTAG = "_ManageSpace_";
	private final String WifiUploadONlyTAG = "_WifiUploadOnly_";
	private final String RateTheAppTAG = "_RateTheApp_";

	/**
	 * Stays null. onContentChanged hands it to the list during setContentView, and onCreate then
	 * installs a fresh CustomAdapter.
	 */
	private CustomAdapter adapter = null;

	/**
	 * Mirror the checked state of the matching toggles. getView and the row helpers set them while
	 * binding, the toggle listeners flip the GPS and compression ones, and ResultReceiver updates
	 * Facebook and Twitter after login or logout.
	 */
	private boolean isFacebookChecked = false;
	private boolean isGPSChecked = false;
	private boolean isCompressionChecked = false;
	private boolean isWifiOnlyChecked = false;
	private boolean isTwitterChecked = false;
	/**
	 * Taken from the "reference_id" extra and passed on to the tab footer, the accounts lookup,
	 * ManageSpaceActivity and the email request.
	 */
	private ReferenceId mReferenceId = null;

	/**
	 * The name or email edit dialog currently open, if any; removeDialog and UIUtil.dismissDialog
	 * replace or clear it.
	 */
	private Dialog dialog;

	/**
	 * Loaded in onCreate before the list adapter is set, because getView reads it to fill in the
	 * name and email.
	 */
	AccountsList accList = null;

	/**
	 * Order matters here. The intent is read first so that mReferenceId and selectedAccount exist
	 * before the tab footer, the accounts lookup and the adapter use them. The receiver is
	 * registered before any request can broadcast a result.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_list);

		getDataFromIntent();

		AllScreensHeader header = (AllScreensHeader) findViewById(R.id.all_screens_header);
		TextView tv = (TextView) header.findViewById(R.id.header_textview);
		tv.setText(getString(R.string.menuButtonGeneralSettings));
		// Register data receiver
		registerDataReceiver();

		TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
		tabs.setReferenceId(mReferenceId);
		tabs.setTabNumber(1);

		accList = Util.getAccountsListFromProvider(SettingsActivity.this,
				mReferenceId);

		ListView listView = (ListView) this.findViewById(R.id.messageList);
		listView.setAdapter(new CustomAdapter());

	}

	/**
	 * Records a "Settings" page view each time the activity becomes visible, not only when it is
	 * created.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Provider.addPageViewToGA(this, "Settings");
	}

	/**
	 * Get the passed data through intent from previous activity
	 * 
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Parcelable rfId = intent.getParcelableExtra("reference_id");
			// Each extra is optional here; a missing one leaves its field null.
			if (rfId != null) {
				mReferenceId = (ReferenceId) rfId;
			}
			Parcelable selAcc = intent.getParcelableExtra("selected_accounts_data");
			if(selAcc != null){
				selectedAccount = (Account) selAcc;
			}
		}
	}

	/**
	 * Runs from inside setContentView, before onCreate sets its own adapter, so at that point the
	 * list receives the adapter field.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		ListView listView = (ListView) this.findViewById(R.id.messageList);
		listView.setAdapter(adapter);
	}

	/**
	 * Builds the settings rows. Which setting a position shows depends on the account type, and
	 * the listeners attached in getView act on the tags that row was given.
	 */
	public class CustomAdapter extends BaseAdapter {

		VideoToFB videoFB = null;
		String nickname = null, email = null;

		public CustomAdapter() {
		}

		/**
		 * A type 0 account gets 2 + 2 + 3 + 2 = 9 rows: GPS, compression, name, email, manage
		 * space, Wi-Fi upload, rate app, Facebook and Twitter. Any other type gets 2 + 3 = 5 rows:
		 * GPS, compression, manage space, Wi-Fi upload and rate app.
		 */
		public int getCount() {

			int count = 2;
			if (selectedAccount.getAccount_type() == 0) {
				count = count + 2; // nickName and EmailAddress
			}

			count = count + 3;
			if (selectedAccount.getAccount_type() == 0) {
				count = count + 2; // for facebook && twitter
			}
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		/**
		 * Every item reports id 0, and getItem returns the position itself; nothing in this class
		 * looks items up by id.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new VideoToFB is made on every call and stored in the field. The Facebook toggle
			// listener reads the field at click time, so it uses the instance from the latest
			// getView call.
			videoFB = new VideoToFB(SettingsActivity.this);

			// Rows are recycled, so everything below resets visibility, checked state and tags
			// rather than assuming a fresh layout.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						selnevik.tdm.R.layout.menu_settings, null);
			}

			ImageView image = (ImageView) convertView
					.findViewById(R.id.list_image);
			TextView text = (TextView) convertView.findViewById(R.id.list_text);
			Button edit = (Button) convertView.findViewById(R.id.textRight);
			ToggleButton toggle = (ToggleButton) convertView
					.findViewById(R.id.toggle);

			ImageView imageViewRight = (ImageView) convertView
					.findViewById(R.id.image);
			// Only the manage space row shows this right-hand image; it is hidden here so that a
			// recycled row does not keep it.
			imageViewRight.setVisibility(View.GONE);

			// Reset before binding because a recycled row may still show another setting's state.
			toggle.setChecked(false);
			// The name and email are filled from the list, only while still null and only when the
			// list holds exactly one account. Otherwise they keep their previous values.
			if (accList != null && accList.getAccountList() != null) {
				if (1 == accList.getAccountList().size()) {
					if (nickname == null)
						nickname = accList.getAccountList().get(0).getNickname();
					if (email == null)
						email = accList.getAccountList().get(0).getEmail_address();
				}
			}

			// Cases 2 to 5 fall through to the next row type when their condition does not apply
			switch (position) {
			case 0:
				toggle.setVisibility(View.VISIBLE);
				boolean isGPSEnabled = Util
						.isGPSLocationUseAllowed(SettingsActivity.this);
				// Only ever turns the flag and toggle on; the toggle was cleared above, so a
				// disabled setting stays unchecked.
				if (isGPSEnabled == true) {
					isGPSChecked = true;
					toggle.setChecked(true);
				}
				image.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
				text.setText(getString(R.string.gps));
				toggle.setTag(GpsTAG);
				convertView.setTag(GpsTAG);
				break;

			case 1:
				boolean isCompressionEnabled = Util
						.isFFMpegCompressionEnabled(SettingsActivity.this);
				toggle.setVisibility(View.VISIBLE);
				if (isCompressionEnabled == true) {
					isCompressionChecked = true;
					toggle.setChecked(true);
				}
				image.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
				text.setText(getString(R.string.enableVideoCompression));
				toggle.setTag(VideoCompressionTAG);
				convertView.setTag(VideoCompressionTAG);
				break;

			// For a non-zero account type, position 2 skips this case and case 3 and lands in case
			// 4, which draws the manage space row.
			case 2:
				if (selectedAccount.getAccount_type() == 0) {
					toggle.setVisibility(View.GONE);
					image.setVisibility(View.GONE);
					edit.setVisibility(View.VISIBLE);
					text.setText(getString(R.string.name) + " : " + nickname);
					text.setTag(NameTAG);
					edit.setTag(NameTAG);
					convertView.setTag(NameTAG);
					break;
				}

			// For a non-zero type, position 3 falls through case 4, whose test needs position 2,
			// into case 5, where position != 4 draws the Wi-Fi row.
			case 3:
				if (selectedAccount.getAccount_type() == 0) {
					toggle.setVisibility(View.GONE);
					image.setVisibility(View.GONE);
					edit.setVisibility(View.VISIBLE);
					text.setText(getString(R.string.email) + " : " + email);
					text.setTag(EmailTAG);
					edit.setTag(EmailTAG);
					convertView.setTag(EmailTAG);
					break;
				}

			// Type 0 reaches this case directly at position 4; other types arrive here from case 2
			// at position 2. Position 4 of a non-zero type fails this test and moves on.
			case 4:
				if ((selectedAccount.getAccount_type() != 0 && position == 2)
						|| (selectedAccount.getAccount_type() == 0 && position == 4)) {
					getManageSpaceView(convertView, image, text, edit, toggle,
							imageViewRight);
					break;
				}

			// Type 0 reaches the Wi-Fi row at position 5, and a non-zero type reaches it at
			// position 3 by fall-through. Only a non-zero type at position 4 fails both tests and
			// falls into case 6, the rate row, as its last item.
			case 5:
				if (selectedAccount.getAccount_type() == 0
						|| position != 4) {
					getWifiUploadView(convertView, image, text, edit, toggle);
					break;
				}

			// Type 0 draws the rate row at position 6.
			case 6:
				getRateAppView(convertView, image, text, edit, toggle);
				break;

			// Positions 7 and 8 exist only when getCount returned 9, which needs type 0, so the
			// position tests in these two cases hold whenever they are reached.
			case 7:
				if (selectedAccount.getAccount_type() == 0
						&& position == 7) {
					getFacebookView(convertView, image, text, edit, toggle);
				}

				break;

			case 8:
				if (selectedAccount.getAccount_type() == 0
						&& position == 8) {
					getTwitterView(convertView, image, text, edit, toggle);
				}
				break;
			}

			// A new listener is set on each bind, replacing the old one on a recycled toggle. It
			// dispatches on the toggle's tag, so the row's role at click time decides the action.
			toggle.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					String viewTag = "";
					if (v.getTag() != null)
						viewTag = (String) v.getTag();

					// GPS and compression flip their flag, set the toggle to match, store "true"
					// or "false" through Util and log an analytics event.
					if (viewTag.equalsIgnoreCase(GpsTAG)) {
						if (isGPSChecked == true) {
							isGPSChecked = false;
							toggle.setChecked(false);

							Util.setValuesIntoKeyTableAndPreferences(
									SettingsActivity.this,
									"gpsState", String.valueOf(false));
							Provider.addEventToGA(SettingsActivity.this, "UI_Interaction", "GPS_OFF", "Settings");
						} else {
							isGPSChecked = true;
							toggle.setChecked(true);

							Util.setValuesIntoKeyTableAndPreferences(
									SettingsActivity.this,
									"gpsState", String.valueOf(true));
							Provider.addEventToGA(SettingsActivity.this, "UI_Interaction", "GPS_ON", "Settings");
						}

					} else if (viewTag.equalsIgnoreCase(FacebookTAG)) {
						// When logged in, the toggle is forced back on and the logout dialog
						// starts; the toggle turns off only when ResultReceiver gets
						// "filter.facebookLogoutSuccess". Login likewise leaves it off until
						// "filter.facebookLoginSuccess" arrives, and without a connection only an
						// error dialog is shown.
						if (isFacebookChecked == true) {
							Provider.addEventToGA(SettingsActivity.this,
									"UI_Interaction", "FacebookLogout",
									"Settings");
							toggle.setChecked(true);
							videoFB.facebookLogoutWithDialog();
						} else {
							toggle.setChecked(false);
							Provider.addEventToGA(SettingsActivity.this,
									"UI_Interaction", "FacebookLogin",
									"Settings");
							if (Util.isInternetConnectionAvaliable(
									SettingsActivity.this, false) == false) {
								UIUtil.handleErrorDialogs(
										SettingsActivity.this,
										NetworkStatus.NO_INTERNET_CONNECTION,
										false);
							} else {
								videoFB.getAuthentication();
							}
						}

					} else if (viewTag.equalsIgnoreCase(VideoCompressionTAG)) {
						if (isCompressionChecked == true) {
							isCompressionChecked = false;
							toggle.setChecked(false);

							Util.setValuesIntoKeyTableAndPreferences(
									SettingsActivity.this,
									"compressionState",
									String.valueOf(false));

							Provider.addEventToGA(SettingsActivity.this,
									"UI_Interaction", "Conversion_OFF",
									"Settings");

						} else {
							isCompressionChecked = true;
							toggle.setChecked(true);

							Util.setValuesIntoKeyTableAndPreferences(
									SettingsActivity.this,
									"compressionState",
									String.valueOf(true));

							Provider.addEventToGA(SettingsActivity.this,
									"UI_Interaction", "Conversion_ON",
									"Settings");

						}

					} else if (viewTag.equalsIgnoreCase(TwitterTAG)) {

						// Logout clears the stored credentials directly but keeps the toggle on
						// until "filterTwitterLogoutSuccess" arrives. Login opens ShareTwitter
						// with an empty "requestMetaData" extra and waits for
						// "filterTwitterLoginSuccess".
						if (isTwitterChecked == true) {
							Provider.addEventToGA(SettingsActivity.this,
									"UI_Interaction", "TwitterLogout",
									"Settings");
							toggle.setChecked(true);
							TwitterUtils.clearCredentials(SettingsActivity.this);
						} else {
							toggle.setChecked(false);
							Provider.addEventToGA(SettingsActivity.this,
									"UI_Interaction", "TwitterLogin",
									"Settings");
							if (false == Util.isInternetConnectionAvaliable(
									SettingsActivity.this, false)) {
								UIUtil.handleErrorDialogs(
										SettingsActivity.this,
										NetworkStatus.NO_INTERNET_CONNECTION,
										false);
							} else {
								Intent intent = new Intent(
										SettingsActivity.this,
										ShareTwitter.class);
								intent.putExtra("requestMetaData", "");
								startActivity(intent);
							}
						}

					} else if (viewTag.equalsIgnoreCase(WifiUploadONlyTAG)) {

						// ToggleButton has already switched its state when onClick runs, so
						// isChecked is the new value. That value is stored and the row icon is
						// swapped to match.
						if (toggle.isChecked()) {
							Util.setValuesIntoKeyTableAndPreferences(
									SettingsActivity.this,
									"wifiUploadOnly",
									String.valueOf(true));
							image.setImageResource(R.drawable.wifi);
						} else {
							Util.setValuesIntoKeyTableAndPreferences(
									SettingsActivity.this,
									"wifiUploadOnly",
									String.valueOf(false));
							image.setImageResource(R.drawable.wifi1);

							/* Initiate upload for failed uploads */
							HandleOutboxData.resetAndRetryFailedUploads(
									SettingsActivity.this, -1);
						}

					}

				}
			});

			// Only the manage space row makes this image visible and tags it, so this listener
			// acts only there. The same ManageSpaceActivity launch, with request code 10017, is
			// also wired to the row itself and to its edit button.
			imageViewRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((String) v.getTag()).equalsIgnoreCase(ManageSpaceTAG)) {
						Intent secondIntent = new Intent(SettingsActivity.this,
								ManageSpaceActivity.class);
						secondIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						secondIntent.putExtra("isFromApplicationSettings",
								true);
						secondIntent.putExtra("reference_id", mReferenceId);
						startActivityForResult(secondIntent, 10017);
					}
				}
			});

			// A row click opens manage space or, on the rate row, starts AppRate with init(true);
			// other rows ignore it. The String cast relies on the row tag, which every branch
			// reached in the switch sets.
			convertView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (((String) v.getTag()).equalsIgnoreCase(ManageSpaceTAG)) {
						Intent secondIntent = new Intent(SettingsActivity.this,
								ManageSpaceActivity.class);
						secondIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						secondIntent.putExtra("isFromApplicationSettings",
								true);
						secondIntent.putExtra("reference_id", mReferenceId);
						startActivityForResult(secondIntent, 10017);

					} else if (((String) v.getTag())
							.equalsIgnoreCase(RateTheAppTAG)) {
						AppRate appRate = new AppRate(SettingsActivity.this);
						appRate.init(true);

					}
				}
			});

			// For any tag other than manage space this opens the edit dialog; only the name and
			// email rows make this button visible.
			edit.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (((String) v.getTag()).equalsIgnoreCase(ManageSpaceTAG)) {
						Intent secondIntent = new Intent(SettingsActivity.this,
								ManageSpaceActivity.class);
						secondIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						secondIntent.putExtra("isFromApplicationSettings",
								true);
						secondIntent.putExtra("reference_id", mReferenceId);
						startActivityForResult(secondIntent, 10017);

					} else {
						// Any dialog already open is dismissed first, then the custom share dialog
						// layout is reused with its message hidden. The update button's tag
						// records which field is being edited.
						dialog = UIUtil.dismissDialog(dialog);
						dialog = UIUtil.showFBShareCustomDialog(SettingsActivity.this);
						TextView tv = (TextView) dialog
								.findViewById(R.id.alert_title);
						TextView dialogMessage = (TextView) dialog
								.findViewById(R.id.dialogMessage);
						final EditText dialogEdit = (EditText) dialog
								.findViewById(R.id.fb_title);
						dialogMessage.setVisibility(View.GONE);

						Button updateButton = (Button) dialog
								.findViewById(R.id.share_facebook);
						Button cancelButton = (Button) dialog
								.findViewById(R.id.cancelButton);

						if (((String) v.getTag()).equalsIgnoreCase(NameTAG)) {
							tv.setText(getString(R.string.name));
							updateButton.setTag(NameTAG);
							dialogEdit.setText(nickname);
						} else if (((String) v.getTag())
								.equalsIgnoreCase(EmailTAG)) {
							tv.setText(getString(R.string.email));
							dialogEdit.setText(email);
							updateButton.setTag(EmailTAG);
						}

						updateButton.setText(getString(R.string.update));
						cancelButton.setText(getString(R.string.buttonCancel));
						cancelButton.setVisibility(View.VISIBLE);

						// Closes the dialog before sending, then acts only if the trimmed text
						// differs from the current value, ignoring case. For example, changing
						// "Ann" to " ann " sends nothing. An email must also pass
						// Util.isValidEmailAddress, or a toast is shown instead.
						updateButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								removeDialog();
								String editText = dialogEdit.getText()
										.toString();
								if (editText != null) {
									if (((String) v.getTag())
											.equalsIgnoreCase(NameTAG)) {
										if (!editText.trim()
												.equalsIgnoreCase(nickname)) {
											sendRequestToProviderForSetUserInfo(editText
													.trim());
										}
									} else if (((String) v.getTag())
											.equalsIgnoreCase(EmailTAG)) {
										if (!editText.trim()
												.equalsIgnoreCase(email)) {
											if (Util.isValidEmailAddress(editText
													.trim()) == true) {
												callSetEmailAddress(editText
														.trim());
											} else {
												UIUtil.showToast(
														SettingsActivity.this,
														getString(R.string.invalidEmailAddress),
														Toast.LENGTH_LONG);
											}
										}
									}
								}
							}
						});

						// Hides the soft keyboard before dismissing, so that it does not stay open
						// over the list.
						cancelButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(
										dialogEdit.getWindowToken(), 0);
								removeDialog();
							}
						});

						// Back dismisses the dialog through the interface without clearing the
						// dialog field. The field keeps its reference until removeDialog runs or
						// the next edit click replaces it.
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialogInterface,
									int keyCode, KeyEvent event) {
								boolean ret = false;
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialogInterface.dismiss();
									ret = true;
								}
								return ret;
							}
						});
						dialog.show();
					}

				}
			});

			return convertView;
		}

		/**
		 * Shows the toggle on when VideoToFB holds a Facebook access token, and records that in
		 * isFacebookChecked for the toggle listener.
		 */
		private void getFacebookView(View convertView, ImageView image,
				TextView text, Button edit, ToggleButton toggle) {
			toggle.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.facebook);
			text.setText(getString(R.string.facebook));
			if (videoFB.getFacebookAccessToken() != null) {
				toggle.setChecked(true);
				isFacebookChecked = true;
			} else {
				toggle.setChecked(false);
				isFacebookChecked = false;
			}

			toggle.setTag(FacebookTAG);
			convertView.setTag(FacebookTAG);
		}

		/**
		 * Reads "wifiUploadOnly" from the key-value table. Boolean.parseBoolean gives true only
		 * for "true", ignoring case, so a missing value shows the toggle off with the wifi1 icon.
		 */
		private void getWifiUploadView(View convertView, ImageView image,
				TextView text, Button edit, ToggleButton toggle) {
			toggle.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			text.setText(getString(R.string.wifi_upload_only_title));

			String valueStr = ContentProviderManager.getValueFromKeyValueTable(
					SettingsActivity.this, "wifiUploadOnly");

			boolean state = Boolean.parseBoolean(valueStr);
			toggle.setChecked(state);
			image.setImageResource(state == true ? R.drawable.wifi
					: R.drawable.wifi1);
			toggle.setTag(WifiUploadONlyTAG);
			convertView.setTag(WifiUploadONlyTAG);
		}

		/**
		 * The toggle is INVISIBLE rather than GONE, so it still takes up layout space. The row tag
		 * lets the row click listener start AppRate.
		 */
		private void getRateAppView(View convertView, ImageView image,
				TextView text, Button edit, ToggleButton toggle) {
			toggle.setVisibility(View.INVISIBLE);
			edit.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			getSharedPreferences("account_data",
					SettingsActivity.MODE_PRIVATE);
			String rate_app_text = getString(R.string.rateapptext);
			text.setText(rate_app_text);
			image.setImageResource(R.drawable.rate_app_icon);
			toggle.setTag(RateTheAppTAG);
			convertView.setTag(RateTheAppTAG);
		}

		/**
		 * Hides the toggle, edit button and left image and shows the right-hand image. The tag
		 * goes on the edit button, the row and that image, so each of the three listeners can
		 * recognise the row.
		 */
		private void getManageSpaceView(View convertView, ImageView image,
				TextView text, Button edit, ToggleButton toggle,
				ImageView imageViewRight) {
			imageViewRight.setVisibility(View.VISIBLE);
			toggle.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			text.setText(getString(R.string.manageSpace));
			edit.setTag(ManageSpaceTAG);
			convertView.setTag(ManageSpaceTAG);
			imageViewRight.setTag(ManageSpaceTAG);

		}

		/**
		 * Checks authentication in the default shared preferences and sets the toggle and
		 * isTwitterChecked to match.
		 */
		private void getTwitterView(View convertView, ImageView image,
				TextView text, Button edit, ToggleButton toggle) {
			toggle.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.twitter);
			text.setText(getString(R.string.twitter));
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(SettingsActivity.this);
			if (TwitterUtils.isAuthenticatedDirect(prefs) == true) {
				toggle.setChecked(true);
				isTwitterChecked = true;
			} else {
				toggle.setChecked(false);
				isTwitterChecked = false;
			}

			toggle.setTag(TwitterTAG);
			convertView.setTag(TwitterTAG);
		}
	}

	/**
	 * Shows the progress dialog and sends request to provider to set user
	 * information
	 */
	private void sendRequestToProviderForSetUserInfo(String editText) {

		// The activity is the cancel listener, so cancelling this progress dialog runs onCancel
		// and closes the screen. The "filter.set.user.info" branch of ResultReceiver cancels the
		// dialog when a result arrives.
		UIUtil.showProgressDialog(SettingsActivity.this, "",
				getString(R.string.list_loading), true, this);
		Util.callForSetUserInfo(SettingsActivity.this, editText);
	}

	/**
	 * Shows the progress dialog and sends request to provider to update email
	 * address
	 * 
	 * @param editText
	 *            new email address
	 */
	private void callSetEmailAddress(String editText) {
		// Cancelled by the "filter.setEmailAdrress" branch of ResultReceiver, or below when no
		// auth id can be encoded.
		UIUtil.showProgressDialog(SettingsActivity.this, "",
				getString(R.string.list_loading), true, this);

		String encodedData = null;
		String authId = null;
		// Any failure while getting or encoding the auth id is logged and leaves authId null,
		// which takes the toast branch below.
		try {
			authId = Util.checkAndEncode(Util.getAuthIdFromReferenceId(mReferenceId), "UTF-8");
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}

		if (authId != null) {
			// A form-style body: AccountId, UserAccountId and EmailAddress, each written as
			// name=value and joined with &.
			encodedData = "AccountId=" + VMSConstants.ACCOUNT_ID
					+ "&UserAccountId=" + authId + "&EmailAddress="
					+ Util.checkAndEncode(editText, "");

			// The request id nests the new address as its parent id, with the raw auth id below
			// that. ResultReceiver takes the address it displays from the response's request id at
			// this same parent position.
			Util.commonFunctionToCreateVMSCRequest(
					SettingsActivity.this,
					new ReferenceId("id.setEmailAddress",
							new ReferenceId(editText, new ReferenceId(Util
									.getAuthIdFromReferenceId(mReferenceId),
									null))),
                    "/SetEmailAddress",
                    "filter.setEmailAdrress", null, encodedData);
		} else {
			UIUtil.cancelProgressDialog(SettingsActivity.this);
			UIUtil.showToast(SettingsActivity.this,
					getString(R.string.unable_to_sync), Toast.LENGTH_LONG);
		}
	}

	/** Function to remove dialog when not in use **/
	private void removeDialog() {

		// Does nothing when no dialog is held; otherwise dismisses it if it is still showing and
		// drops the reference.
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Only the cancel button id is handled, which closes the edit dialog; any other view is
	 * ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelButton:

			removeDialog();
			break;

		default:
			break;
		}

	}

	/**
	 * When the Facebook session is valid, asks for confirmation before logging out: Yes starts the
	 * logout and No puts the toggle back on. Without a valid session it starts authentication
	 * instead.
	 */
	private void facebookStatus(final VideoToFB videoFB,
			final ToggleButton toggle) {

		if (videoFB.isFacebookSessionValid()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.facebookLogout))
					.setMessage(getString(R.string.facebookLogoutWarning))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									videoFB.facebookLogoutWithDialog();
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									toggle.setChecked(true);
								}
							}).create().show();
		} else {
			videoFB.getAuthentication();
		}
	}

	/**
	 * Dismisses any open dialogs and unregisters the receiver, so that broadcasts no longer reach
	 * a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (alert != null) {
			if (alert.isShowing())
				alert.dismiss();
			alert = null;
		}
		removeDialog();

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		UIUtil.cancelAllVisibleDialogs(SettingsActivity.this);

	}

	/**
	 * Broadcast receiver class for settings updates.
	 * 
	 */
	public class ResultReceiver extends BroadcastReceiver {

		/**
		 * Each handler walks the list's children to find the row whose root tag matches, then
		 * checks a fixed child index of that RelativeLayout: 2 for the toggle, 1 for the text.
		 * getChildAt covers only rows currently laid out and returns null past them, which the
		 * instanceof test skips, so off-screen rows are left to be rebound later.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// The Twitter and Facebook groups are separate if chains, so one action is tested
			// against both groups. Within a group, only the first matching row is changed and one
			// toast is shown.
			if (intent.getAction().equalsIgnoreCase(
					"filterTwitterLoginSuccess")) {

				for (int i = 0; i < ((ListView) findViewById(R.id.messageList))
						.getCount(); i++) {
					View v = ((ListView) findViewById(R.id.messageList))
							.getChildAt(i);
					if (v instanceof RelativeLayout) {
						if ((String) (v).getTag() != null
								&& ((String) (v).getTag())
										.equalsIgnoreCase(TwitterTAG)) {

							v = ((RelativeLayout) v).getChildAt(2);
							if (v != null && v instanceof ToggleButton) {
								if ((String) v.getTag() != null
										&& ((String) v.getTag())
												.equalsIgnoreCase(TwitterTAG)) {
									((ToggleButton) v).setChecked(true);
									isTwitterChecked = true;
									UIUtil.showToast(SettingsActivity.this,
											getString(R.string.facebookLogInSuccessfull));
									break;
								}
							}
						}
					}
				}
			} else if (intent.getAction().equalsIgnoreCase(
					"filterTwitterLogoutSuccess")) {
				for (int i = 0; i < ((ListView) findViewById(R.id.messageList))
						.getCount(); i++) {
					View v = ((ListView) findViewById(R.id.messageList))
							.getChildAt(i);
					if (v instanceof RelativeLayout) {
						if ((String) (v).getTag() != null
								&& ((String) (v).getTag())
										.equalsIgnoreCase(TwitterTAG)) {

							v = ((RelativeLayout) v).getChildAt(2);
							if (v != null && v instanceof ToggleButton) {
								if ((String) v.getTag() != null
										&& ((String) v.getTag())
												.equalsIgnoreCase(TwitterTAG)) {
									((ToggleButton) v).setChecked(false);
									isTwitterChecked = false;
									UIUtil.showToast(SettingsActivity.this,
											getString(R.string.facebookLogoutSuccessfull));
									break;
								}
							}
						}
					}
				}
			}
			if (intent.getAction().equalsIgnoreCase(
					"filter.facebookLoginSuccess")) {
				for (int i = 0; i < ((ListView) findViewById(R.id.messageList))
						.getCount(); i++) {
					View v = ((ListView) findViewById(R.id.messageList))
							.getChildAt(i);
					if (v instanceof RelativeLayout) {
						if ((String) (v).getTag() != null
								&& ((String) (v).getTag())
										.equalsIgnoreCase(FacebookTAG)) {

							v = ((RelativeLayout) v).getChildAt(2);
							if (v != null && v instanceof ToggleButton) {
								if ((String) v.getTag() != null
										&& ((String) v.getTag())
												.equalsIgnoreCase(FacebookTAG)) {
									((ToggleButton) v).setChecked(true);
									isFacebookChecked = true;
									UIUtil.showToast(SettingsActivity.this,
											getString(R.string.facebookLogInSuccessfull));
									break;
								}
							}
						}
					}
				}
			}

			else if (intent.getAction().equalsIgnoreCase(
					"filter.facebookLogoutSuccess")) {
				for (int i = 0; i < ((ListView) findViewById(R.id.messageList))
						.getCount(); i++) {
					View v = ((ListView) findViewById(R.id.messageList))
							.getChildAt(i);
					if (v instanceof RelativeLayout) {
						if ((String) (v).getTag() != null
								&& ((String) (v).getTag())
										.equalsIgnoreCase(FacebookTAG)) {

							v = ((RelativeLayout) v).getChildAt(2);
							if (v != null && v instanceof ToggleButton) {
								if ((String) v.getTag() != null
										&& ((String) v.getTag())
												.equalsIgnoreCase(FacebookTAG)) {
									((ToggleButton) v).setChecked(false);
									isFacebookChecked = false;
									UIUtil.showToast(SettingsActivity.this,
											getString(R.string.facebookLogoutSuccessfull));
									break;
								}
							}
						}
					}
				}
			} else if (intent.getAction().equalsIgnoreCase(
					"filter.setEmailAdrress")) {

				// On success the adapter's email field is updated so that later binds show the new
				// address, and the visible email row's text is rewritten. Any failure, including a
				// missing result, shows the unable-to-sync toast, and either way the progress
				// dialog is closed.
				VMSCParsedResponse vpr = intent.getExtras().getParcelable(
						"resultMetaData");

				if (vpr != null
						&& VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
						&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
					if (vpr.getReqId().getParentId() != null
							&& vpr.getReqId().getParentId().getId() != null) {
						((CustomAdapter) ((ListView) findViewById(R.id.messageList))
								.getAdapter()).email = vpr.getReqId().getParentId().getId();
					}
					for (int i = 0; i < ((ListView) findViewById(R.id.messageList))
							.getCount(); i++) {
						View v = ((ListView) findViewById(R.id.messageList))
								.getChildAt(i);
						if (v instanceof RelativeLayout) {
							if ((String) (v).getTag() != null
									&& ((String) (v).getTag())
											.equalsIgnoreCase(EmailTAG)) {

								v = ((RelativeLayout) v).getChildAt(1);
								if (v != null && v instanceof TextView) {
									if ((String) v.getTag() != null
											&& ((String) v.getTag())
													.equalsIgnoreCase(EmailTAG)) {

										if (vpr.getReqId().getParentId() != null) {
											if (vpr.getReqId().getParentId()
													.getId() != null) {
												((TextView) v).setText(getString(R.string.email)
														+ " : "
														+ vpr.getReqId()
																.getParentId()
																.getId());
											}
										}
										break;
									}
								}
							}
						}
					}
				} else {
					UIUtil.showToast(SettingsActivity.this,
							getString(R.string.unable_to_sync),
							Toast.LENGTH_LONG);
				}
				UIUtil.cancelProgressDialog(SettingsActivity.this);
			} else if (intent.getAction().equalsIgnoreCase(
					"filter.set.user.info")) {
				// The same flow as the email result, but for the nickname, with a separate toast
				// when the response code is an internal error.
				VMSCParsedResponse vpr = intent.getExtras().getParcelable(
						"resultMetaData");

				if (vpr != null
						&& VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
						&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
					if (vpr.getReqId().getParentId() != null
							&& vpr.getReqId().getParentId().getId() != null) {
						((CustomAdapter) ((ListView) findViewById(R.id.messageList))
								.getAdapter()).nickname = vpr.getReqId().getParentId().getId();
					}
					for (int i = 0; i < ((ListView) findViewById(R.id.messageList))
							.getCount(); i++) {
						View v = ((ListView) findViewById(R.id.messageList))
								.getChildAt(i);
						if (v instanceof RelativeLayout) {
							if ((String) (v).getTag() != null
									&& ((String) (v).getTag())
											.equalsIgnoreCase(NameTAG)) {

								v = ((RelativeLayout) v).getChildAt(1);
								if (v != null && v instanceof TextView) {
									if ((String) v.getTag() != null
											&& ((String) v.getTag())
													.equalsIgnoreCase(NameTAG)) {

										if (vpr.getReqId().getParentId() != null) {
											if (vpr.getReqId().getParentId()
													.getId() != null) {
												((TextView) v).setText(getString(R.string.name)
														+ " : "
														+ vpr.getReqId()
																.getParentId()
																.getId());
											}
										}
										break;
									}
								}
							}
						}
					}
				} else if (vpr != null
						&& VMSCResponseStatus.INTERNAL_ERROR == vpr
								.getResponseCode()) {
					UIUtil.showToast(SettingsActivity.this,
							getString(R.string.error_in_setuserinfo),
							Toast.LENGTH_LONG);
				} else {
					UIUtil.showToast(SettingsActivity.this,
							getString(R.string.unable_to_sync),
							Toast.LENGTH_LONG);
				}
				UIUtil.cancelProgressDialog(SettingsActivity.this);
			} else if (intent.getAction().equalsIgnoreCase(
					"filter.killYourselfNow")) {
				// Lets other components close this screen by broadcast.
				finish();
			}
		}
	};

	/**
	 * Register the receiver for receiving the broadcast action
	 */
	private void registerDataReceiver() {
		// Guarded so that the receiver is created and registered only once per activity instance.
		if (mReceiver == null) {
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.setEmailAdrress");
			filter.addAction("filter.set.user.info");
			filter.addAction("filter.facebookLoginSuccess");
			filter.addAction("filter.facebookLogoutSuccess");
			filter.addAction("filterTwitterLoginSuccess");
			filter.addAction("filterTwitterLogoutSuccess");
			if (ApplicationStartPoint.isSharing()) {

				filter.addAction("filterTumblrLoginSuccess");
				filter.addAction("filterTumblrLogoutSuccess");
				filter.addAction("filterLinkedInLoginSuccess");
			}
			filter.addAction("filter.killYourselfNow");
			// On Android 13 and later the exported flag can be passed; RECEIVER_NOT_EXPORTED keeps
			// out broadcasts from other apps.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mReceiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mReceiver, filter);
			}
		}
	}

	/**
	 * Back finishes the activity with no exit animation; the event is still passed to the
	 * superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called when a progress dialog shown with this activity as its listener is cancelled: result
	 * code 1111 is set and the screen closes without animation.
	 */
	public void onCancel(DialogInterface dialog) {
		setResult(1111);
		finish();
		overridePendingTransition(0, 0);
	}
}
