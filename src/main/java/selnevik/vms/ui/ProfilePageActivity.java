/*
 * Shows the signed-in user's profile as a read-only form, lets the user switch it into edit mode,
 * and saves the edits to the server and then to the local store. onCreate registers one receiver
 * and then sends broadcast requests for the stored profile, the user's country and location fixes.
 * The receiver sends each reply by its action into shared fields (userProfile, isoCountryCode, the
 * two location fixes) or straight into the form. Saving runs in order: setProfileData(false)
 * copies the form into userProfile and may copy and upload a new picture, saveProfile sends the
 * request, and a success reply calls updateProfileToDB, which writes locally and closes the
 * screen. The date fields month, day and year are shared by the date picker, the parser of stored
 * dates and both save paths.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ActiveService;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.LocationData;
import selnevik.vms.structs.MyDatePickerDialog;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.UserProfile;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ProfilePageActivity extends Activity {
	/**
	 * Used only as the log tag when getPath fails.
	 */
	private static final String TAG = ProfilePageActivity.class.getSimpleName();
	/**
	 * Id handed to showDialog by the birth-date button and matched in onCreateDialog.
	 */
	private static final int DATE_PICKER_DIALOG = 1;
	/**
	 * Comes from the launching intent's "reference_id" extra and stays null if that extra is
	 * absent; its auth id becomes the parent of every reference id built on this screen.
	 */
	private ReferenceId mReferenceId = null;
	/**
	 * True while the fields are unlocked. The header button toggles it, an empty or missing
	 * profile sets it, and onBackPressed reads it to decide between asking to save and closing.
	 */
	public boolean IS_EDIT_MODE = false;
	/**
	 * Set by the "filter.user.country" reply or restored from saved state; setProfileData(false)
	 * copies it into the profile.
	 */
	String isoCountryCode = "";
	/**
	 * Taken from the loaded profile. When it is non-empty, saving keeps it as the creation date
	 * and fillLocationData keeps the existing coordinates when no fix has arrived.
	 */
	String creationDate = "";

	ImageView profile_thumbnail = null;
	/** Name */
	EditText name = null;

	/** Description */
	EditText desc = null;

	/** DOB */
	Button dob = null;
	/** Gender */
	RadioGroup genderGroup = null;
	RadioButton maleRadio = null, femaleRadio = null, radioGenderNoType = null;

	/** Address */
	EditText address = null;
	/** City */
	EditText city = null;
	/** Zip */
	EditText zip = null;

	/** type */
	RadioGroup profiletype_Group = null;
	RadioButton privateRadio = null, publicRadio = null;

	/** Long Desc */
	EditText details = null;

	/**
	 * The one profile model. It is filled from the store reply or from saved state, overwritten
	 * from the form before a save, and handed to the local store after the server accepts it.
	 */
	UserProfile userProfile = null;

	/**
	 * Registered once in registerDataReceiver and unregistered in onDestroy.
	 */
	private ResultReceiver mReceiver = null;
	/**
	 * Request codes that tell the gallery result from the camera result in onActivityResult.
	 */
	private final int PICK_IMAGE = 1959;
	private final int TAKE_PICTURE = 1958;

	/**
	 * Built only when setThumbnail(true) copies a new picture; getUploadIntent reads from it, so
	 * it must be set before that call.
	 */
	VMSUploadRequest vmsUploadRequest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_settings_screen);

		// The reference id has to be read before onStart and any save use its auth id. The
		// receiver is registered before the requests below go out, so their replies can reach it.
		getDataFromIntent();
		registerDataReceiver();
		getDataFromSavedInstance(savedInstanceState);
		
		// Binds and clears every form field. It must run before isEditable, which calls methods on
		// each of those fields.
		setProfilePage();
		isEditable(false);
		getProfileDataFromDB();
		getMyCountryDataFromDB();
		getLocation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The footer gets a reference id whose parent carries the auth id, and tab number 1 is
		// marked as current.
		TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
		ReferenceId mReferenceIdTemp = new ReferenceId();
		mReferenceIdTemp.setId("id.profile.page");
		mReferenceIdTemp.setParentId(new ReferenceId(
				Util.getAuthIdFromReferenceId(mReferenceId), null));
		tabs.setReferenceId(mReferenceIdTemp);
		tabs.setTabNumber(1);

		AllScreensHeader header = (AllScreensHeader) findViewById(R.id.all_screens_header);
		TextView txtName = (TextView) header
				.findViewById(R.id.header_textview);
		txtName.setText(getString(R.string.profilesettingsname));
	}

	private void registerDataReceiver() {
		// Guards against a second registration, which onDestroy's single unregister would not
		// undo.
		if (mReceiver == null) {
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			// Each action here has a branch in ResultReceiver.onReceive. Passing the permission
			// limits delivery to broadcasters that hold it.
			filter.addAction("filter.getUserProfiledb");
			filter.addAction("filter.killYourselfNow");
			filter.addAction("filter.setUserProfile");
			filter.addAction("filter.user.country");
			filter.addAction("gpsLocationReceiver");
			filter.addAction("networkLocationReceiver");
			filter.addAction("filter.primary.account");
			registerReceiver(mReceiver, filter,
					VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);
		}
	}

	private void getLocation() {
		// Sends no request when Util.isGPSLocationUseAllowed refuses. The fixes then never arrive,
		// and fillLocationData falls back to its no-fix branch.
		if (!Util.isGPSLocationUseAllowed(this)) {
			return;
		}
		
		// Asks for location updates by broadcast. Fixes come back on "gpsLocationReceiver" and
		// "networkLocationReceiver".
		Intent i = new Intent("registerLocationListener");
		sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
	}
	
	private void stopLocationProvider() {
		// Sent from onDestroy even when getLocation sent no register request.
		Intent i = new Intent("unRegisterLocationListener");
		sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
	}

	/**
	 * Copies the UI into userProfile first, because the request body below is built from it. The
	 * body is a run of Key=value; pairs after the fixed pictureStreamName and UserInfo parameters,
	 * and the values are appended unescaped. The reply on "filter.setUserProfile" cancels the
	 * progress dialog opened here.
	 */
	void saveProfile() {
		// The form is locked before the request goes out, so the user cannot change values that
		// are already being sent.
		isEditable(false);

		// Besides filling userProfile, this copies a newly chosen picture to the profile path and
		// broadcasts its upload.
		setProfileData(false);

		String data = "";

		// Pads month and day to two digits. For month 3, day 7 and year 1990 the entry is
		// "Birth=03/07/1990;".
		String mValue = month + "";
		if (mValue.length() < 2)
			mValue = "0" + mValue;
		String mdate = day + "";
		if (mdate.length() < 2)
			mdate = "0" + mdate;

		// Birth=birth_month/birth_day/birth_year;
		data = data + "Birth=" + mValue + "/" + mdate + "/" + year + ";";

		// Sex=gender;
		data = data + "Sex=" + userProfile.getGender() + ";";

		// Address=address;
		data = data + "Address=" + userProfile.getAddress() + ";";

		// City=city;
		data = data + "City=" + userProfile.getCity() + ";";

		// Zip=zip;
		data = data + "Zip=" + userProfile.getZip() + ";";

		// IsoCountryCode=isoCountryCode;
		data = data + "IsoCountryCode=" + userProfile.getCountryCode() + ";";

		// Longitude=longitude;
		data = data + "Longitude=" + userProfile.getLongitude() + ";";

		// Latitude=latitude;
		data = data + "Latitude=" + userProfile.getLatitude() + ";";

		// Description=desc;
		data = data + "Description=" + userProfile.getDesc() + ";";

		// LongDescription=longDesc;
		data = data + "LongDescription=" + userProfile.getLongDesc() + ";";

		// hidden=profiletype;
		data = data + "hidden=" + userProfile.getProfile_type() + ";";

		// The whole data string is encoded once with Util.checkAndEncode as UTF-8 and sent to
		// /SetUserInfoEx with an empty pictureStreamName. The reply is handled in the
		// "filter.setUserProfile" branch of ResultReceiver.
		Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.profile.setprofile",new ReferenceId(Util.getAuthIdFromReferenceId(mReferenceId), null)),
				"/SetUserInfoEx",
				"filter.setUserProfile", null, "&pictureStreamName=&UserInfo=" + Util.checkAndEncode(data, "UTF-8"));
		UIUtil.showProgressDialog(this, getString(R.string.profile_update), "",
				true, null);
	}

	void getMyCountryDataFromDB() {
		// The reply on "filter.user.country" only sets isoCountryCode, which takes effect at the
		// next save.
		Util.sendDataRequestToCP(this, new ReferenceId("id.userCountryData",null),
				"filter.user.country",
				VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN,
				2);
	}
	/**
	 * Called only when no stored profile exists. Its reply puts the primary account's nickname
	 * into the name field.
	 */
	void getPrimaryAccountDataFromDB(){
		Util.sendDataRequestToCP(this, new ReferenceId("id.primaryAccountData",null),
				"filter.primary.account",
				VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN,
				2);
	}

	void getProfileDataFromDB() {
		// The reply on "filter.getUserProfiledb" replaces userProfile and fills the form through
		// setProfileData(true).
		Util.sendDataRequestToCP(this, new ReferenceId("id.profile.db", null),
				"filter.getUserProfiledb",
				VMSCRequestMode.NEW_SINGLE,
				2);
	}

	void setProfilePage() {

		AllScreensHeader header = (AllScreensHeader) findViewById(R.id.all_screens_header);
		// The header's button is a two-state toggle. The first tap relabels it to save and unlocks
		// the form; the second relabels it to edit and saves.
		Button btnSaveEdit = ((Button) header.findViewById(R.id.follow_all));
		btnSaveEdit.setText(R.string.editprofile);

		((Button) header.findViewById(R.id.follow_all))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The flag is flipped only after isEditable or saveProfile has run.
						if (!IS_EDIT_MODE) {
							((Button) v).setText(R.string.saveprofile);
							isEditable(true);
							IS_EDIT_MODE = true;
						} else {
							((Button) v).setText(R.string.editprofile);
							saveProfile();
							IS_EDIT_MODE = false;
						}

					}
				});

		profile_thumbnail = (ImageView) findViewById(R.id.vms_thumbnail);

		/** Name */
		name = (EditText) findViewById(R.id.name);
		name.setText("");

		/** Description */
		desc = (EditText) findViewById(R.id.desc);
		desc.setText("");

		/** DOB */
		dob = (Button) findViewById(R.id.dobvalue);
		dob.setText("");
		/** Gender */
		genderGroup = (RadioGroup) findViewById(R.id.radiogender);
		maleRadio = (RadioButton) findViewById(R.id.radiomale);
		femaleRadio = (RadioButton) findViewById(R.id.radiofemale);
		radioGenderNoType = (RadioButton) findViewById(R.id.radio_gender_no_type);
		/** Address */
		address = (EditText) findViewById(R.id.addressvalue);
		address.setText("");
		/** City */
		city = (EditText) findViewById(R.id.cityvalue);
		city.setText("");
		/** Zip */
		zip = (EditText) findViewById(R.id.zipvalue);
		zip.setText("");

		/** type */
		profiletype_Group = (RadioGroup) findViewById(R.id.radiotype);
		privateRadio = (RadioButton) findViewById(R.id.radioprivate);
		publicRadio = (RadioButton) findViewById(R.id.radiopublic);

		/** Long Desc */
		details = (EditText) findViewById(R.id.detailsvalue);
		details.setText("");

		dob.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Activity creates the managed dialog through onCreateDialog on the first call
				// only. Later taps show the same picker without rebuilding it.
				showDialog(DATE_PICKER_DIALOG);

			}
		});

		
		// Opens the picture chooser. A disabled view does not fire click listeners, so this works
		// only after isEditable(true).
		profile_thumbnail.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			showCustomDialog();
		}
		});
	}

	/**
	 * Locks or unlocks the form fields. Disabling a RadioGroup does not disable its children, so
	 * each radio button is switched on its own as well.
	 */
	void isEditable(boolean flag) {

		// the name field always stays read-only
		name.setEnabled(false);

		profile_thumbnail.setEnabled(flag);
		desc.setEnabled(flag);
		dob.setEnabled(flag);
		genderGroup.setEnabled(flag);
		maleRadio.setEnabled(flag);
		femaleRadio.setEnabled(flag);
		radioGenderNoType.setEnabled(flag);
		address.setEnabled(flag);
		city.setEnabled(flag);
		zip.setEnabled(flag);
		profiletype_Group.setEnabled(flag);
		privateRadio.setEnabled(flag);
		publicRadio.setEnabled(flag);
		details.setEnabled(flag);
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// The extra is cast without a type check. When it is missing, mReferenceId keeps its
			// null value.
			Parcelable parcelable = intent.getParcelableExtra("reference_id");
			if (parcelable != null) {
				mReferenceId = (ReferenceId) parcelable;
			}
		}
	}

	/**
	 * Month is 1-based (1 to 12) here, unlike Calendar and DatePicker.
	 */
	private int month, day, year;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_PICKER_DIALOG:
			Calendar.getInstance();
			// Out-of-range values fall back to today's date. One such case is year 0, before any
			// profile date has been parsed.
			if (year <= 0 || month < 0 || month > 12 || day < 0 || day > 31) {
				getDateValuesfromString("");
			}
			// DatePicker months are 0-based, so stored month 3 (March) is passed as 2.
			dialog = new MyDatePickerDialog(this, datePickerListener, year, month - 1,
					day);
			break;

		}
		return dialog;
	}

	/**
	 * Index 0 is a placeholder so the 1-based month can index the table directly, as in months[3],
	 * which is "Mar".
	 */
	String[] months = { "temp", "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Called when the user confirms a date in the picker.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			// Converts the picker's 0-based month: a selectedMonth of 2 with day 7 and year 1990
			// stores month 3 and shows "7/Mar/1990 ".
			month = selectedMonth + 1;
			day = selectedDay;
			dob.setText(new StringBuilder().append(day).append("/")
					.append(months[month]).append("/").append(year)
					.append(" "));

		}
	};

	/**
	 * Fills month, day and year from a stored string.
	 */
	void getDateValuesfromString(String dobValue) {
		// An empty string means no date, so today is used; Calendar.MONTH is 0-based, so it gets
		// +1.
		if (dobValue.equalsIgnoreCase("")) {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DATE);

		} else {
			// stored format is month/day/year
			String data[] = dobValue.split("/");
			// Expects numeric parts around exactly two slashes. "03/07/1990" gives month 3, day 7
			// and year 1990, while other input throws from parseInt or from the array index.
			year = Integer.parseInt(data[2]);
			month = Integer.parseInt(data[0]);
			day = Integer.parseInt(data[1]);
		}
	}

	/**
	 * Copies in two directions: true fills the form from userProfile, and false fills userProfile
	 * from the form, the date fields, the picture and location.
	 */
	void setProfileData(boolean fromDBToUI) {

		if (fromDBToUI) {
			if (userProfile != null) {
				name.setText(userProfile.getName());
				desc.setText(userProfile.getDesc());
				// Parsing into the shared fields means a later save writes the same date back
				// unless the picker changes it.
				getDateValuesfromString(userProfile.getDob());
				dob.setText(new StringBuilder().append(day).append("/")
						.append(months[month]).append("/").append(year)
						.append(" "));

				// Gender codes are 1 for male, 2 for female and 0 for no type. Any other value
				// leaves the radio group as it was.
				if (userProfile.getGender() == 1) {
					maleRadio.setChecked(true);
				} else if (userProfile.getGender() == 2) {
					femaleRadio.setChecked(true);
				} else if (userProfile.getGender() == 0) {
					radioGenderNoType.setChecked(true);
				}

				address.setText(userProfile.getAddress());
				city.setText(userProfile.getCity());
				zip.setText(userProfile.getZip());

				// Profile type 1 is private and 0 is public; other values check neither button.
				if (userProfile.getProfile_type() == 1) {
					privateRadio.setChecked(true);
				} else if (userProfile.getProfile_type() == 0) {
					publicRadio.setChecked(true);
				}

				details.setText(userProfile.getLongDesc());

				// Pointing tempImageMain at the final picture path shows the stored picture. A
				// later save then sees equal paths and skips the copy and upload.
				tempImageMain = VMSConstants.profile_pic_full_path;
				setThumbnail(false);

				creationDate = userProfile.getCreationDate();

				// A profile with every field empty counts as new: the user is told to create one,
				// the form unlocks, and the date resets to today.
				if(ifProfileIsEmpty(userProfile)){
					UIUtil.showToast(this,
							getString(R.string.create_user_profile));
					isEditable(true);
					IS_EDIT_MODE = true;
					getDateValuesfromString("");
				}
			}else{
				// No stored profile: an empty model is created and the primary account is asked
				// for so the name can be prefilled.
				userProfile = new UserProfile();
				UIUtil.showToast(this,
						getString(R.string.create_user_profile));
				isEditable(true);
				IS_EDIT_MODE = true;
				getDateValuesfromString("");
				getPrimaryAccountDataFromDB();
			}
		} else {
			
			if (userProfile == null) {
				// Covers saving before any profile reply has arrived.
				userProfile = new UserProfile();
			}

			// A blank name field leaves the loaded name in place instead of clearing it.
			if (name.getText() != null && !name.getText().toString().equalsIgnoreCase("")) {
				userProfile.setName(name.getText().toString().trim());
			}

			userProfile.setDesc(desc.getText().toString().trim());
			// Uses the same padding as saveProfile, so the stored DOB stays in the month/day/year
			// form getDateValuesfromString reads.
			String mValue = month + "";
			if (mValue.length() < 2)
				mValue = "0" + mValue;
			String mdate = day + "";
			if (mdate.length() < 2)
				mdate = "0" + mdate;
			userProfile.setDob(mValue + "/" + mdate + "/" + year);
			// With no button checked, the model keeps its previous gender.
			if (maleRadio.isChecked()) {
				userProfile.setGender(1);
			} else if (femaleRadio.isChecked()) {
				userProfile.setGender(2);
			} else if (radioGenderNoType.isChecked()) {
				userProfile.setGender(0);
			}

			userProfile.setAddress(address.getText().toString().trim());
			userProfile.setCity(city.getText().toString().trim());
			userProfile.setZip(zip.getText().toString().trim());

			// Any state other than private is saved as public (0).
			if (privateRadio.isChecked()) {
				userProfile.setProfile_type(1);
			} else {
				userProfile.setProfile_type(0);
			}

			userProfile.setLongDesc(details.getText().toString().trim());
			userProfile.setCountryCode(isoCountryCode);
			userProfile.setLastUpdated(Util.getCurentDateTime());
			// Must run before saveProfile builds its request, because it may create
			// vmsUploadRequest for the picture.
			setThumbnail(true);

			// Keeps the original creation time of an existing profile and stamps a new one
			// otherwise.
			if (creationDate != null
					&& !creationDate.equalsIgnoreCase(""))
				userProfile.setCreationDate(creationDate);
			else
				userProfile.setCreationDate(Util.getCurentDateTime());
			
			fillLocationData();
		}
	}
	
	boolean ifProfileIsEmpty(UserProfile userProfile){
		return
		(
		userProfile.getDesc().equalsIgnoreCase("") &&
		userProfile.getDob().equalsIgnoreCase("") &&
		userProfile.getGender() == 0 &&
		userProfile.getAddress().equalsIgnoreCase("") &&
		userProfile.getCity().equalsIgnoreCase("") &&
		userProfile.getZip().equalsIgnoreCase("") && 
		userProfile.getLongDesc().equalsIgnoreCase(""));
	}

	/**
	 * With false, shows the picture at tempImageMain, falls back to the default icon when the file
	 * is missing, and leaves the old image when decoding returns null. With true, it publishes a
	 * newly chosen picture.
	 */
	void setThumbnail(boolean saveToDB) {
		if(!saveToDB){
		try {

			File f = new File(tempImageMain);

			if (f.exists()) {

				Bitmap bm = BitmapFactory.decodeFile(tempImageMain,
						Util.bitmapOptionsOptimize(ProfilePageActivity.this));

				if (bm != null) {
					profile_thumbnail.setImageBitmap(bm);
				}
			} else {
				profile_thumbnail
						.setImageResource((R.drawable.default_icon));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}else{
				try{
			File fTemp = new File(tempImageMain);
			// Cleared first, so an unchanged picture leaves no upload request from an earlier
			// save.
			vmsUploadRequest =null;
			if (fTemp.exists()) {

				String fFinal = VMSConstants.profile_pic_full_path;

				// When tempImageMain already is the final path, the picture has not changed, so
				// nothing is copied or uploaded.
				if(!fFinal.equalsIgnoreCase(tempImageMain)){
					File fFinalImage = new File(fFinal);
					
					if (fFinalImage.exists()){
						
						// The old profile picture is removed before the new one is written in its
						// place.
						fFinalImage.delete();
					}
					
					// Copied, not moved: a picture from the gallery is the user's own photo and stays
					// where it is. Only the camera's temp file is removed.
					FileChannel src = new FileInputStream(fTemp).getChannel();
					FileChannel dst = new FileOutputStream(fFinalImage).getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
					if (tempImageMain.equalsIgnoreCase(VMSConstants.profile_pic_Temp_name)) {
						fTemp.delete();
					}

					vmsUploadRequest = new VMSUploadRequest();
					ReferenceId refId = new ReferenceId();
					// The parent id is the current time in milliseconds, with the auth id above
					// it. getUploadIntent sends that time value as the RequestId header.
					refId.setId("id.outbox");
					refId.setParentId(new ReferenceId(String.valueOf(System.currentTimeMillis()), new ReferenceId(Util.getAuthIdFromReferenceId(mReferenceId), null)));

					vmsUploadRequest.setReqId(refId);
					vmsUploadRequest.setFileType(1);
					vmsUploadRequest.setFileExt("png");
					vmsUploadRequest.setFilepath(fFinalImage.getAbsolutePath());

					// Builds the upload description with media source type 2 and broadcasts it.
					final Intent i = getUploadIntent(this, 2, false, true);
					
					sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Copies id, path, extension and file type from vmsUploadRequest into a fresh request, marks
	 * it as a profile image upload, and wraps it in a "selnevik.vms.provider.receiver" intent.
	 */
	private Intent getUploadIntent(Context ctx, int mediaSourceType, boolean isStopEvent, boolean isStartEvent) {
		final VMSUploadRequest uploadRequest = new VMSUploadRequest();

		uploadRequest.setReqId(vmsUploadRequest.getReqId());
		
		uploadRequest.setIntentFilter("filter.upload.data");

		uploadRequest.setFilepath(vmsUploadRequest.getFilepath());

		uploadRequest.setFileExt(vmsUploadRequest.getFileExt());

		uploadRequest.setFileType(vmsUploadRequest.getFileType());

		uploadRequest.setIsProfileImageUpload(1);

		uploadRequest.setUploadMethodType(1);

		uploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_DONE);

		uploadRequest.setUploadMode(UploadMode.CONVERSION);

		uploadRequest.setMediaSourceType(mediaSourceType);

		String url = Util.getUploadURL(ctx, "uploads.mediahost.example/postvideo.ashx");
		uploadRequest.setUrl(url);

		// Fills the common HTTP attributes, including 30000 and "POST", before the headers below
		// are set.
		ContentProviderManager.fillVMSCRequestHttpAttributes(this, uploadRequest, null, true, true, 30000, 0, "POST");

		Map<String, String> httpHeader = new HashMap<String, String>();
		httpHeader.put("X-RAW-HTTP_VERB", "POST");
		
		// resume from the previously stored range, otherwise from the start
		String range = String.valueOf(0);
		// Reads the headers just filled in. A stored Range value is carried over, and otherwise
		// the upload starts from "0".
		if(uploadRequest.getHttpHeaders().get("Range")!=null){
			range = (String) uploadRequest.getHttpHeaders().get("Range");
		}
		httpHeader.put("Range", range);
		
		httpHeader.put("AccountId", VMSConstants.ACCOUNT_ID);
		httpHeader.put("AuthId", Util.getAuthIdFromReferenceId(uploadRequest.getReqId()));
		// The RequestId is the millisecond value set by setThumbnail, so each upload gets its own
		// id.
		httpHeader.put("RequestId", uploadRequest.getReqId().getParentId().getId());
		httpHeader.put("ContentType", uploadRequest.getFileExt());

		// Replaces the whole header map, so only the headers built here are sent.
		uploadRequest.setHttpHeaders(httpHeader);
		
		uploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE);
		uploadRequest.setVmscRequestModeParentCompareLevel(2);
		
		// The service is started here, before the caller broadcasts the returned intent.
		startService(new Intent(this, ActiveService.class));

		String filter = "selnevik.vms.provider.receiver";
		Intent i = new Intent(filter);
		i.putExtra("requestMetaData", uploadRequest);
		return i;

	}

	/**
	 * Picks coordinates for the profile from the latest fixes.
	 */
	private void fillLocationData() {
		if (gpsLocation != null && networkLocation != null) {
			// A lower accuracy value wins, and a tie goes to GPS. A GPS fix with accuracy 20 beats
			// a network fix with 50.
			if (gpsLocation.getAccuracy() <= networkLocation.getAccuracy()) {
				userProfile.setLatitude(gpsLocation.getLat() +"");
				userProfile.setLongitude(gpsLocation.getLon() + "");
			} else {
				userProfile.setLatitude(networkLocation.getLat() +"");
				userProfile.setLongitude(networkLocation.getLon()+ "");
			}
		} else if (gpsLocation != null) {
			userProfile.setLatitude(gpsLocation.getLat() +"");
			userProfile.setLongitude(gpsLocation.getLon()+ "");
		} else if (networkLocation != null) {
			userProfile.setLatitude(networkLocation.getLat()+ "");
			userProfile.setLongitude(networkLocation.getLon()+ "");
		} else {
			// With no fix, only a new profile (no creation date) gets empty coordinates. An
			// existing one keeps the coordinates it was loaded with.
			if (creationDate == null
					|| creationDate
							.equalsIgnoreCase("")) {
				userProfile.setLatitude("");
				userProfile.setLongitude("");
			}
		}

	}

	void updateProfileToDB() {
		// Runs only after the server accepted the profile. The local write goes by broadcast to
		// VMSCRequestManager, and the screen then closes.
		isEditable(false);
		ReferenceId mReferenceIdTemp = new ReferenceId();
		mReferenceIdTemp.setId("id.profile.setprofileDB");
		mReferenceIdTemp.setParentId(new ReferenceId(
				Util.getAuthIdFromReferenceId(mReferenceId), null));
		ContentProviderManager.sendCPDataBC(this, null,
				"filter.setUserProfileDB", userProfile,
				VMSCRequestManager.class.getName(), mReferenceIdTemp);

		finish();
	}

	private void getDataFromSavedInstance(Bundle savedInstanceState){
		if(savedInstanceState != null){
			// A restored profile can still be replaced when the store reply to
			// getProfileDataFromDB arrives.
			userProfile = savedInstanceState.getParcelable("userProfile");
			isoCountryCode = savedInstanceState.getString("countryCode");
			tempImageMain = savedInstanceState.getString("userProfileImage");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("userProfile", userProfile);
		outState.putString("countryCode", isoCountryCode);
		outState.putString("userProfileImage", tempImageMain);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Kept so a new popup first dismisses the previous one.
	 */
	private Dialog dialog;

	/**
	 * Yes calls saveProfile and leaves the screen open until the success reply closes it; No
	 * closes without saving. Without confirmation, both buttons are hidden.
	 */
	private void showDialogPopups(boolean isConfirmationDialog,
			int titleString, int desc1, int desc2) {
		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(this, false);

		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(getString(titleString));

		TextView description1 = (TextView) dialog.findViewById(R.id.new_version);
		description1.setText(getString(desc1));

		if (isConfirmationDialog) {
			((Button) dialog.findViewById(R.id.cancel_delete))
					.setText(getString(R.string.no));
			((Button) dialog.findViewById(R.id.cancel_delete))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
		} else {
			((Button) dialog.findViewById(R.id.cancel_delete))
					.setVisibility(View.GONE);
		}

		dialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back dismisses the popup; every other key returns true and is swallowed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return false;

				}
				return true;
			}

		});

		if (isConfirmationDialog) {
			((Button) dialog.findViewById(R.id.ok_delete))
					.setText(getString(R.string.yes));
			((Button) dialog.findViewById(R.id.ok_delete))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							saveProfile();
						}
					});
		} else {
			((Button) dialog.findViewById(R.id.ok_delete))
					.setVisibility(View.GONE);
		}

		dialog.show();
	}

	/**
	 * Path of the picture now shown: the camera's temp file, a gallery file, or the final profile
	 * path. It survives recreation through saved state.
	 */
	String tempImageMain = "";

	/**
	 * Offers the camera (position 0) or the gallery (position 1). It cannot be cancelled by
	 * touching outside, only by a choice or the back key.
	 */
	public void showCustomDialog() {

		final Dialog d = new Dialog(this);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.list_custom_alert);

		View popupview = d.findViewById(R.id.dialog);

		((TextView) popupview.findViewById(R.id.alert_title))
				.setText(R.string.vmsOptionMenuTitle);

		String[] items = {
				getResources().getString(R.string.vmsOptionMenuTakePicture),
				getResources().getString(
						R.string.vmsOptionMenuTakeExistingPicture), };

		ListView list = (ListView) d.findViewById(R.id.list);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.alert_list_item, R.id.text, items);

		list.setAdapter(adapter);

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				d.dismiss();

				// Both choices need usable external storage; without it only a toast is shown.
				boolean sdcardOK = Util.isSDCardUseable();
				// check if the SDCard is useable
				if (!sdcardOK) {
					UIUtil.showToast(ProfilePageActivity.this,
							getString(R.string.sdcardError),
							Toast.LENGTH_LONG);
				} else {
					
					switch (position) {
					case 0: {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, TAKE_PICTURE);
						
						break;
					}
					case 1:
						Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
						mediaChooser.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						mediaChooser.setType("image/*");
						
						startActivityForResult(mediaChooser,
								PICK_IMAGE);

						break;
					default:
						break;
					}

				}
			}
		});

		d.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					d.dismiss();
				}
				// Returns false after back as well, so the dialog's own back handling still runs.
				return false;
			}

		});

		d.show();
	}

	@Override
	public void onBackPressed() {
		// In edit mode, leaving asks whether to save first.
		if (IS_EDIT_MODE) {

			showDialogPopups(true, R.string.profile_save_dialog_title,
					R.string.profile_save_desc1, -1);

		} else {
			finish();
			// Closes without a transition animation.
			overridePendingTransition(0, 0);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PICK_IMAGE) {
			if (resultCode == RESULT_OK) {

				if (data != null) {
					Uri selectedPicLocation = data.getData();
					if (selectedPicLocation != null) {
						// Resolves the gallery URI to a file path and shows the picture only when
						// that file exists.
						tempImageMain = getPath(selectedPicLocation);
						if (tempImageMain != null) {
							File f = new File(tempImageMain);
							if (f != null && f.exists()) {
								setThumbnail(false);
							}
						}
					}
				}
			}
		}else{
			if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK
					&& data != null) {
				// Without an output location, the camera returns a small bitmap in the "data"
				// extra. It is written here as a JPEG at quality 100.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

				File f = new File(VMSConstants.profile_pic_Temp_name);
				// An old temp picture is removed so the new one starts from an empty file.
				if (f.exists()) {
					f.delete();
				}
				try {
					f.createNewFile();
					tempImageMain = f.getAbsolutePath();
					FileOutputStream fo = new FileOutputStream(f);
					try {
						fo.write(bytes.toByteArray());
					} finally {
						fo.close();
					}
					bytes.close();
					setThumbnail(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Looks up the file path in the MediaStore DATA column. Returns null when the cursor has no
	 * row or when any throwable, which is logged, occurs.
	 */
	public String getPath(Uri uri) {
		String filePath = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if(cursor.moveToFirst()){
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				filePath = cursor.getString(column_index);
			}
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}

		return filePath;
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver, stops location updates and drops any pending upload
		// description.
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		stopLocationProvider();
		vmsUploadRequest = null;
	}
	
	/**
	 * The latest fixes from each source; each broadcast replaces the one before it.
	 */
	LocationData gpsLocation = null, networkLocation = null;
	
	/**
	 * Sends each reply by its action. "filter.killYourselfNow" closes the screen, and every other
	 * action needs extras.
	 */
	class ResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
				finish();
			} else {

				final Bundle b = intent.getExtras();

				if (b != null) {

					VMSCParsedResponse vpr = b.getParcelable("resultMetaData");

					if (intent.getAction().equalsIgnoreCase(
							"filter.getUserProfiledb")) {

						// Only a success with no network error replaces userProfile; any other
						// reply leaves the form as it is.
						if (vpr != null
								&& vpr != null
								&& VMSCResponseStatus.SUCCESS == vpr
										.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {

							userProfile = (UserProfile) vpr.getData();
							setProfileData(true);
						}
					}

					if (intent.getAction().equalsIgnoreCase(
							"filter.setUserProfile")) {
						if (vpr != null) {

							if (vpr != null
									&& VMSCResponseStatus.SUCCESS == vpr
											.getResponseCode()
									&& NetworkStatus.NO_ERROR == vpr
											.getErrorCode()) {

								// Success shows a toast and hands the profile to
								// updateProfileToDB. Failure shows the response code and keeps the
								// form locked with the button in edit state.
								UIUtil.cancelProgressDialog(ProfilePageActivity.this);
								UIUtil.showToast(ProfilePageActivity.this,
										getString(R.string.profile_set_notification));
								updateProfileToDB();
							} else {
								UIUtil.cancelProgressDialog(ProfilePageActivity.this);
								UIUtil.showToast(
										ProfilePageActivity.this,
										getString(R.string.profile_not_set_notification)
												+ vpr.getResponseCode().toString());
							}

						}
					} 
					else if (intent.getAction().equalsIgnoreCase(
							"filter.user.country")) {
						if (vpr != null
								&& VMSCResponseStatus.SUCCESS == vpr
										.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()
								&& vpr.getData() != null) {

							Country userCountry = (Country) vpr.getData();
							// Used only at the next save, not shown on screen.
							isoCountryCode = userCountry.getmIsoCountryCode();

						}
					}
					else if (intent.getAction().equalsIgnoreCase(
							"filter.primary.account")) {
						if (vpr != null
								&& VMSCResponseStatus.SUCCESS == vpr
								.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()
								&& vpr.getData() != null) {

							Account primaryAccount = (Account) vpr.getData();
							// Prefills only the read-only name field; setProfileData(false) then
							// saves it, because it is non-empty.
							name.setText(primaryAccount.getNickname());
						}
					}else if (intent.getAction().equalsIgnoreCase(
							"gpsLocationReceiver")) {
						
						// Each GPS fix is stored under "currentLocation" as
						// source,lat,lon,accuracy,altitude. A GPS fix also asks to stop network
						// updates.
						gpsLocation = b.getParcelable("requestMetaData");
						if (gpsLocation != null) {
							ContentProviderManager.setValueIntoKeyValueTable(
									ProfilePageActivity.this,
									"currentLocation",
									gpsLocation.getDataSource() + ","
											+ gpsLocation.getLat() + ","
											+ gpsLocation.getLon() + ","
											+ gpsLocation.getAccuracy() + ","
											+ gpsLocation.getAltitude());

							Intent i = new Intent(
									"unRegisterNetworkLocationListener");
							sendBroadcast(i,
									VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
						}

					} else if (intent.getAction().equalsIgnoreCase(
							"networkLocationReceiver")) {
						// Network fixes are stored in the same format but do not stop GPS updates.
						networkLocation = b.getParcelable("requestMetaData");
						
 						if (networkLocation != null) 
 						{
						ContentProviderManager.setValueIntoKeyValueTable(
								ProfilePageActivity.this,
								"currentLocation",
								networkLocation.getDataSource()
										+ ","
										+ networkLocation.getLat()
										+ ","
										+ networkLocation.getLon()
										+ ","
										+ networkLocation
												.getAccuracy()
										+ ","
										+ networkLocation
												.getAltitude());}
					}
				}
			}
		}
	}
}
