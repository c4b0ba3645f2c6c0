/*
 * Lets the user pick people to invite from four sources: the phone's e-mail contacts, contacts
 * with phone numbers, Facebook friends and a hand-built custom list. It then sends the invites by
 * SMS, by a server request for e-mails and by Facebook link shares. setInvitePage wires each
 * source's collapsible section, and setVisibility keeps at most one section open. Four selection
 * lists feed the checkboxes and getSelectedList's comma-terminated recipient strings. Background
 * AsyncTasks save contact photos and build select-all lists, and ResultReceiver writes broadcast
 * Facebook friends, country data and send results into this activity's fields.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.SmsManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.adapters.ListArrayAdapter;
import selnevik.vms.adapters.MultiContactSelectionAdapter;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.contacts.picker.ContactAccessor;
import selnevik.vms.contacts.picker.ContactInfo;
import selnevik.vms.facebook.VideoToFB;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.ContactInfoAll;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.StringClass;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class InvitePageActivity extends Activity implements DialogInterface.OnCancelListener {
	static final private String TAG = InvitePageActivity.class.getSimpleName();

	/**
	 * Mode tags passed to setVisibility, the adapters and both AsyncTasks to choose which source
	 * they act on. The values only need to differ from each other. BIND_NONE closes every section.
	 */
	public static final int BIND_EMAIL = 1001;
	public static final int BIND_PHONENUMBER = 1002;
	public static final int BIND_FACEBOOK = 1003;
	public static final int BIND_CUSTOMLIST = 1004;
	public static final int BIND_NONE = 1005;

	Button sendInviteButton;

	TextView inviteEmailCounter;
	TextView inviteSMSBookCounter;
	TextView inviteFacebookCounter;
	TextView inviteCustomBookCounter;

	ListView inviteCustomListView;
	ListView inviteEmailListView;
	ListView inviteSMSListView;
	ListView inviteFacebookListView;

	// custom contacts
	EditText inviteCustomEditBox;
	ImageView inviteCustomSelectFromContacts;

	/**
	 * Cached contact cursors. setContactNumberEmailAdapter queries only while one is null, so
	 * later taps on a section reuse the same rows and only restart the photo task.
	 */
	Cursor emailCursor;
	Cursor numberCursor;

	/**
	 * The contact whose numbers or e-mails the detail dialog is showing. DialogBoxListAdapter,
	 * isPhoneNumberSelected and the dialog's add button all read this one field. It is only
	 * reassigned when no dialog is showing, because bindView returns early while globalDialog is
	 * visible.
	 */
	ContactInfoAll dialogBoxData;

	/**
	 * One dialog slot shared by both bindView overloads: a picked contact with several entries,
	 * and a book contact with several numbers or e-mails.
	 */
	Dialog globalDialog;

	/**
	 * One photo task per list. The tasks test their own field's isCancelled between steps, so each
	 * field must point at the task that is running. startAsyncTask replaces a task only after it
	 * has been cancelled.
	 */
	DownloadImages emailDownloadPics;
	DownloadImages numberDownloadPics;
	DownloadImages facebookDownloadPics;

	DialogBoxListAdapter numberEmailDialogBoxAdapter;
	// FB related
	ArrayList<ContactInfoAll> fbArray;
	FacebookListAdapter fbAdapter;
	/**
	 * Registered in onCreate through registerDataReceiver and unregistered in onDestroy.
	 */
	BroadcastReceiver resultReceiver;

	// Save List states
	private Parcelable mInviteSMSBookListState = null;
	/**
	 * Scroll positions from ListView.onSaveInstanceState. They are taken just before
	 * notifyDataSetInvalidated and restored right after, so a refresh keeps the list where the
	 * user left it. onPause and onResume also use them.
	 */
	private Parcelable mInviteFacebookListState = null;
	private Parcelable mInviteEmailListState = null;

	/**
	 * Contacts picked for SMS, each with its own list of numbers and a selected flag per number.
	 * SelectAllAsync swaps in a whole new list object, so code must read this field each time
	 * rather than keep a reference to the list.
	 */
	private ArrayList<ContactInfoAll> selectedArraySMSBook = new ArrayList<ContactInfoAll>();

	private ArrayList<ContactInfoAll> selectedArrayEmailBook = new ArrayList<ContactInfoAll>();

	private ArrayList<ContactInfoAll> selectedArrayFacebook = new ArrayList<ContactInfoAll>();

	/**
	 * Typed or picked custom entries. contact_type 1 holds a number and msisdn, 2 holds an e-mail.
	 * Unchecking an entry only clears its selected flag; the entry stays in the list.
	 */
	private ArrayList<CommonContactsData> selectedArrayCustomBook = new ArrayList<CommonContactsData>();
	
	//ContactList
	MultiContactSelectionAdapter contactSelectionAdapter;

	private ListCursorAdapter mContactListCursorAdapter = null;
	private ListCursorAdapter mEMailListCursorAdapter = null;
	private ListArrayAdapter mCustomListArrayAdapter = null;
	Button inviteCustomButton = null;

	/**
	 * Comma-separated raw contact IDs that have at least one e-mail row, built by
	 * setContactNumberEmailAdapter. DownloadImages and SelectAllAsync splice it into an "in (...)"
	 * selection, so the e-mail section must have been bound before either of them runs for e-mail.
	 */
	String emailJoinQueryWhereClause = "";

	/**
	 * Compared as text with Contacts.HAS_PHONE_NUMBER, so queries built from it keep only contacts
	 * that have a number.
	 */
	int if_contact_has_number = 1;
	/**
	 * Batch size for the Facebook photo download: the list is refreshed after this many friends.
	 */
	int refresh_fb_data_offset = 5;

	/**
	 * Compared with the IS_PRIMARY column. In SelectAllAsync, a number or e-mail whose value
	 * equals this starts out selected.
	 */
	int is_phone_email_default_value = 1;

	/**
	 * Toggle state of each section's invite-all button. The button text is green while the flag is
	 * true and black while it is false.
	 */
	boolean isFaceBookInviteAllButtonPressed = false;
	boolean isSMSInviteAllButtonPressed = false;
	boolean isEmailInviteAllButtonPressed = false;
	boolean isCustomInviteAllButtonPressed = false;

	/**
	 * Request code that lets onActivityResult recognise the result of the contact picker opened
	 * from the custom section.
	 */
	final int PICK_CONTACT_REQUEST = 10600;

	/**
	 * Parent for each ReferenceId this screen builds. It stays null if the launching intent has no
	 * "reference_id" extra.
	 */
	private ReferenceId mReferenceId = null;

	/**
	 * Filled by the "filter.user.country" and "filter.all.countries.list" broadcasts and passed to
	 * Util.getValidatedMsisdn. Either can still be null if a number is validated before its reply
	 * has arrived.
	 */
	private Country userCountry = null;
	private CountriesList mCountryList = null;

	VideoToFB videoFB = null;

	/**
	 * Working list in which SelectAllAsync groups numbers or e-mails per contact before it becomes
	 * the task's resultArray.
	 */
	ArrayList<ContactInfoAll> selectTempArray = new ArrayList<ContactInfoAll>();

	private Dialog dialog = null;

	/**
	 * Redraws the SMS list and forces its section open through setVisibility(BIND_PHONENUMBER,
	 * true, true). SelectAllAsync runs it after publishing a new selection list, and it closes the
	 * progress dialog that the invite-all button opened.
	 */
	Runnable updateUiSMS = new Runnable() {
		@Override
		public void run() {
			if (mContactListCursorAdapter != null)
				mContactListCursorAdapter.notifyDataSetChanged();

			setVisibility(BIND_PHONENUMBER, true, true);
			UIUtil.cancelProgressDialog(getApplicationContext());
		}
	};

	Runnable updateUiEmail = new Runnable() {
		@Override
		public void run() {
			if (mEMailListCursorAdapter != null)
				mEMailListCursorAdapter.notifyDataSetChanged();
			setVisibility(BIND_EMAIL, true, true);
			UIUtil.cancelProgressDialog(getApplicationContext());
		}
	};

	Runnable updateUiFB = new Runnable() {
		@Override
		public void run() {
			if (fbAdapter != null)
				fbAdapter.notifyDataSetChanged();

			setVisibility(BIND_FACEBOOK, true, true);
			UIUtil.cancelProgressDialog(getApplicationContext());
		}
	};

	ArrayList<Integer> refreshView = new ArrayList<Integer>();

	/**
	 * Redraws the Facebook list as photos arrive while keeping its scroll position: the state is
	 * saved before notifyDataSetInvalidated and restored after. DownloadImages posts it to the UI
	 * thread with runOnUiThread.
	 */
	Runnable updateUi = new Runnable() {
		@Override
		public void run() {

			mInviteFacebookListState = inviteFacebookListView
					.onSaveInstanceState();
			fbAdapter.notifyDataSetInvalidated();
			inviteFacebookListView.onRestoreInstanceState(mInviteFacebookListState);

		}
	};

	/**
	 * The intent's reference ID is read before any ReferenceId is built. The receiver is
	 * registered here, before onStart sends the country requests, so their replies have a
	 * listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invitepage);

		// save reference
		getDataFromIntent();
		registerDataReceiver();
		
		// set invite page
		setInvitePage();

		// create object
		videoFB = new VideoToFB(this);

	}

	/**
	 * Both country requests go out on every start, so userCountry and mCountryList are refreshed
	 * each time the screen comes back to the foreground.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		sendUserCountryDataRequest();
		sendCountriesListDataRequest();

	}

	/**
	 * Asks for the user's country. The reply arrives as a "filter.user.country" broadcast, which
	 * ResultReceiver stores in userCountry on success.
	 */
	private void sendUserCountryDataRequest() {

		String id = "id.userCountryData";
		ReferenceId referenceId = new ReferenceId(id, mReferenceId);

		Util.sendDataRequestToCP(this, referenceId,
				"filter.user.country",
				VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN, 2);
	}

	/**
	 * Asks for the full country list. The "filter.all.countries.list" reply is stored in
	 * mCountryList, which getValidatedMsisdn needs together with userCountry.
	 */
	private void sendCountriesListDataRequest() {

		String id = "id.allCountriesList";
		ReferenceId referenceId = new ReferenceId(id, mReferenceId);

		Util.sendDataRequestToCP(this, referenceId,
				"filter.all.countries.list",
				VMSCRequestMode.NEW_SINGLE, 2);
	}

	private void getDataFromIntent() {

		Intent intent = getIntent();
		if (intent != null) {

			Parcelable tempRefId = intent
					.getParcelableExtra("reference_id");

			if (tempRefId != null) {
				mReferenceId = (ReferenceId) tempRefId;
			}

		}

	}

	/**
	 * Listens for the Facebook friend list, the e-mail invite result, both country replies and a
	 * request to close. ResultReceiver.onReceive handles each of these actions.
	 */
	void registerDataReceiver() {
		resultReceiver = new ResultReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction(VMSConstants.FB_RECEIVER_ACTION);
		filter.addAction("filter.inviteSend");
		filter.addAction("filter.user.country");
		filter.addAction("filter.all.countries.list");
		filter.addAction("filter.killYourselfNow");

		registerReceiver(resultReceiver, filter);
	}

	/**
	 * Restarts a cancelled photo task once its list is visible again, for example after
	 * cancelAllAsyncTask ran before a select-all. Lists are checked in the order email, SMS,
	 * Facebook, and at most one task restarts per call. A task that was never created, or is not
	 * cancelled, is left alone.
	 */
	void startAsyncTask(int whichToExecute) {

		if (inviteEmailListView != null
				&& inviteEmailListView.getVisibility() == View.VISIBLE
				&& emailDownloadPics != null && emailDownloadPics.isCancelled()) {
			emailDownloadPics = null;
			emailDownloadPics = new DownloadImages(BIND_EMAIL);
			emailDownloadPics.execute(null, null, null);
		} else if (inviteSMSListView != null
				&& inviteSMSListView.getVisibility() == View.VISIBLE
				&& numberDownloadPics != null
				&& numberDownloadPics.isCancelled()) {
			numberDownloadPics = null;
			numberDownloadPics = new DownloadImages(BIND_PHONENUMBER);
			numberDownloadPics.execute(null, null, null);
		} else if (inviteFacebookListView != null
				&& inviteFacebookListView.getVisibility() == View.VISIBLE
				&& facebookDownloadPics != null
				&& facebookDownloadPics.isCancelled()) {
			facebookDownloadPics = null;
			facebookDownloadPics = new DownloadImages(BIND_FACEBOOK);
			facebookDownloadPics.execute(null, null, null);
		}
	}

	/**
	 * Cancels every photo task with interruption. The tasks notice through isCancelled between
	 * rows or friends. The fields keep pointing at the cancelled tasks, which is how
	 * startAsyncTask recognises that they need replacing.
	 */
	void cancelAllAsyncTask(boolean flag) {
		if (numberDownloadPics != null) {
			numberDownloadPics.cancel(true);
		}
		if (emailDownloadPics != null) {
			emailDownloadPics.cancel(true);
		}
		if (facebookDownloadPics != null) {
			facebookDownloadPics.cancel(true);
		}
	}

	/**
	 * Drops the task references. onDestroy calls this after cancelAllAsyncTask.
	 */
	void stopAllAsyncTask() {
		numberDownloadPics = null;
		emailDownloadPics = null;
		facebookDownloadPics = null;
	}

	/**
	 * Builds all four sections from the same row layout: a header that toggles its list, an
	 * invite-all button, a counter, an edit box and a picker icon. Only the custom section keeps
	 * the edit box and picker; the others hide them. Each section's ListView field is assigned at
	 * the end of its block, during onCreate, so it is set before any listener can run.
	 */
	void setInvitePage() {
		// create folder for images
		Util.createFolderForImagesInSDCard(BIND_EMAIL);
		Util.createFolderForImagesInSDCard(BIND_FACEBOOK);

		AllScreensHeader invitePageHeader = (AllScreensHeader) findViewById(R.id.all_screens_header);
		TextView headerTitle = (TextView) invitePageHeader
				.findViewById(R.id.header_textview);
		headerTitle.setText(getString(R.string.invitepagetext));

		sendInviteButton = (Button) invitePageHeader
				.findViewById(R.id.follow_all);
		sendInviteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				UIUtil.cancelProgressDialog(InvitePageActivity.this);

				// check if any contacts are selected if none selected then
				// don't show dialog
				boolean isAlreadySelected = false;

				// A non-empty list in any of the four sources counts as a selection. With none,
				// only a toast is shown.
				if (selectedArrayEmailBook == null
						|| selectedArrayEmailBook.size() <= 0) {

				} else {
					isAlreadySelected = true;
				}

				if (selectedArraySMSBook == null
						|| selectedArraySMSBook.size() <= 0) {

				} else {
					isAlreadySelected = true;
				}

				if (selectedArrayFacebook == null
						|| selectedArrayFacebook.size() <= 0) {

				} else {
					isAlreadySelected = true;
				}

				if (selectedArrayCustomBook == null
						|| selectedArrayCustomBook.size() <= 0) {

				} else {
					isAlreadySelected = true;
				}

				// SMS recipients, from the book or from custom numbers, need a confirmation first.
				// showDialogToSendSMS starts SendInvitation itself, either for everything or with
				// the numbers stripped. Selections with only e-mail or Facebook recipients are
				// sent straight away.
				if (isAlreadySelected == true) {

					// ask for confirmation when SMS will be sent
					if ((selectedArraySMSBook != null && selectedArraySMSBook
							.size() > 0) || checkPhoneNumberExistsInCustomBook()) {
						showDialogToSendSMS();
					} else {
						SendInvitation sendInvitation = new SendInvitation();
						sendInvitation.execute(null, null, null);
					}

				} else {
					UIUtil.showToast(InvitePageActivity.this,
							getString(R.string.noinviteselected));
				}

			}
		});

		Display display = Util.getScreenDimensions(InvitePageActivity.this);
		// Custom Book
		View customView = findViewById(R.id.custom_addressbook);
		TextView text = (TextView) customView.findViewById(R.id.invite_text);
		text.setText(getString(R.string.addContact));
		ImageView icon = (ImageView) customView.findViewById(R.id.invite_icon);
		inviteCustomBookCounter = (TextView) customView
				.findViewById(R.id.invite_list_count_unselection_option);

		inviteCustomEditBox = (EditText) customView
				.findViewById(R.id.add_contact_editText);
		inviteCustomEditBox.setVisibility(View.GONE);
		
		inviteCustomSelectFromContacts = (ImageView) customView.findViewById(R.id.select_from_contacts);
		inviteCustomSelectFromContacts.setVisibility(View.GONE);

		// Adding Done actionListener
		inviteCustomEditBox.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent event) {

				// Any editor action, Done included, submits the typed value. Returning false
				// leaves the event to the framework's default handling as well.
				addCustomContactToArrayListAfterValidation();
				return false;
			}
		});
		
		// Adding contact from contact list
		inviteCustomSelectFromContacts.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Opens the contact picker. The chosen contact comes back in onActivityResult
				// under PICK_CONTACT_REQUEST. The no-animation flag keeps the switch instant.
				ContactAccessor mContactAccessor = ContactAccessor.getInstance();
				Intent intent = mContactAccessor.getPickContactIntent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, PICK_CONTACT_REQUEST);
			}
		});

		if (500 <= display.getWidth())
			icon.setBackgroundResource(R.drawable.custom_contact_add);
		else
			icon.setBackgroundResource(R.drawable.custom_contact_add);

		// Tapping the header toggles the custom section. With followFlag false, setVisibility
		// flips this section and closes the others when it opens.
		customView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setVisibility(BIND_CUSTOMLIST, false, false);
			}
		});

		inviteCustomButton = (Button) customView
				.findViewById(R.id.invite_all_button);
		inviteCustomButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Custom invite-all needs at least one entry. Toggled on, it selects every custom
				// entry; toggled off, it deselects them; both go through SelectAllAsync.
				// setVisibility(..., true, true) keeps the section open in both cases.
				if (selectedArrayCustomBook == null
						|| selectedArrayCustomBook.size() <= 0) {
					UIUtil.showToast(InvitePageActivity.this,
							getString(R.string.noinviteselected), 0).show();
					return;
				}

				isCustomInviteAllButtonPressed = !isCustomInviteAllButtonPressed;
				SelectAllAsync selectAllAsync = null;

				if (isCustomInviteAllButtonPressed) {

					((Button) v).setTextColor(Color.GREEN);
					cancelAllAsyncTask(true);
					selectAllAsync = new SelectAllAsync(BIND_CUSTOMLIST, true,
							false);
					setVisibility(BIND_CUSTOMLIST, true, true);

				} else {
					((Button) v).setTextColor(Color.BLACK);

					// set all values to false
					selectAllAsync = new SelectAllAsync(BIND_CUSTOMLIST, false,
							false);
					setVisibility(BIND_CUSTOMLIST, true, true);
				}

				if (selectAllAsync != null) {
					selectAllAsync.execute(null, null, null);
				}

			}
		});

		inviteCustomListView = (ListView) customView
				.findViewById(R.id.invite_listview);

		// The adapter is backed directly by selectedArrayCustomBook, so changing that list and
		// calling notifyDataSetChanged is all a refresh needs.
		mCustomListArrayAdapter = new ListArrayAdapter(InvitePageActivity.this,
				R.layout.contact_row_invite_page, selectedArrayCustomBook,
				BIND_CUSTOMLIST);

		inviteCustomListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// A row tap flips the entry's selected flag instead of removing it.
				// setSelectedCustomArrayCount then recounts and syncs the invite-all colour.
				LogUploader.addLog(TAG, "Checkbox clicked at pos = " + pos);
				selectedArrayCustomBook.get(pos).setSelected(
						!selectedArrayCustomBook.get(pos).isSelected());

				if (null != mCustomListArrayAdapter)
					mCustomListArrayAdapter.notifyDataSetChanged();

				setSelectedCustomArrayCount();

			}
		});

		inviteCustomListView.setAdapter(mCustomListArrayAdapter);

		// Addressbook
		View item1 = findViewById(R.id.invite_addressbook);
		// address book
		text = (TextView) item1.findViewById(R.id.invite_text);
		text.setText(getString(R.string.addressbook));
		icon = (ImageView) item1.findViewById(R.id.invite_icon);
		inviteEmailCounter = (TextView) item1
				.findViewById(R.id.invite_list_count_unselection_option);

		EditText inviteEmailEditBox = (EditText) item1
				.findViewById(R.id.add_contact_editText);
		inviteEmailEditBox.setVisibility(View.GONE);
		
		ImageView inviteEmailSelectFromContacts = (ImageView) item1.findViewById(R.id.select_from_contacts);
		inviteEmailSelectFromContacts.setVisibility(View.GONE);

		if (500 <= display.getWidth())
			icon.setBackgroundResource(R.drawable.invite_address_book);
		else
			icon.setBackgroundResource(R.drawable.invite_address_book);

		// The adapter is bound after setVisibility, and only when the section ended up open.
		// Closing the section therefore never triggers the contact queries.
		item1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setVisibility(BIND_EMAIL, false, false);
				if (inviteEmailListView.getVisibility() == View.VISIBLE) {
					setContactNumberEmailAdapter(inviteEmailListView, BIND_EMAIL);
				}
			}
		});
		Button invite_all_button = (Button) item1
				.findViewById(R.id.invite_all_button);
		invite_all_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning invite-all on binds the adapter first, because
				// SelectAllAsync(BIND_EMAIL) reads emailJoinQueryWhereClause and the binding fills
				// it. Photo tasks are cancelled so they stop querying during the select-all;
				// SelectAllAsync restarts them when it finishes. Turning it off clears the
				// selection, redraws and restarts the photo task.
				isEmailInviteAllButtonPressed = !isEmailInviteAllButtonPressed;

				if (isEmailInviteAllButtonPressed) {
					((Button) v).setTextColor(Color.GREEN);
					setContactNumberEmailAdapter(inviteEmailListView, BIND_EMAIL);
					selectedArrayEmailBook.clear();
					cancelAllAsyncTask(true);
					UIUtil.showProgressDialog(
							InvitePageActivity.this,
							getString(R.string.prepareselection),
							getString(R.string.prepareselection), true,
							InvitePageActivity.this);
					SelectAllAsync selectAllAsync = new SelectAllAsync(
							BIND_EMAIL);
					selectAllAsync.execute(null, null, null);
				} else {
					((Button) v).setTextColor(Color.BLACK);
					// clear old array

					selectedArrayEmailBook.clear();

					if (mEMailListCursorAdapter != null) {
						mEMailListCursorAdapter.notifyDataSetChanged();
					}

					setVisibility(BIND_EMAIL, true, true);
					startAsyncTask(BIND_EMAIL);

					inviteEmailCounter
							.setText(getString(R.string.selectedcontacts)
									+ selectedArrayEmailBook.size());
				}

			}
		});

		inviteEmailListView = (ListView) item1.findViewById(R.id.invite_listview);
		// Invite_sms
		item1 = findViewById(R.id.invite_sms);

		text = (TextView) item1.findViewById(R.id.invite_text);
		text.setText(getString(R.string.sms));
		icon = (ImageView) item1.findViewById(R.id.invite_icon);
		inviteSMSBookCounter = (TextView) item1
				.findViewById(R.id.invite_list_count_unselection_option);
		EditText inviteSMSEditBox = (EditText) item1
				.findViewById(R.id.add_contact_editText);

		inviteSMSEditBox.setVisibility(View.GONE);
		
		ImageView inviteSMSSelectFromContacts = (ImageView) item1.findViewById(R.id.select_from_contacts);
		inviteSMSSelectFromContacts.setVisibility(View.GONE);

		if (500 <= display.getWidth())
			icon.setBackgroundResource(R.drawable.sms_invite);
		else
			icon.setBackgroundResource(R.drawable.sms_invite);

		item1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setVisibility(BIND_PHONENUMBER, false, false);
				if (inviteSMSListView.getVisibility() == View.VISIBLE) {
					setContactNumberEmailAdapter(inviteSMSListView, BIND_PHONENUMBER);
				}
				
			}
		});

		invite_all_button = (Button) item1.findViewById(R.id.invite_all_button);
		invite_all_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the e-mail invite-all, using the phone adapter and
				// selectedArraySMSBook. The adapter is bound first so the section has a list in
				// which to show the checked rows.
				isSMSInviteAllButtonPressed = !isSMSInviteAllButtonPressed;
				if (isSMSInviteAllButtonPressed) {
					((Button) v).setTextColor(Color.GREEN);
					setContactNumberEmailAdapter(inviteSMSListView,
							BIND_PHONENUMBER);
					selectedArraySMSBook.clear();
					cancelAllAsyncTask(true);
					UIUtil.showProgressDialog(
							InvitePageActivity.this,
							getString(R.string.prepareselection),
							getString(R.string.prepareselection), true,
							InvitePageActivity.this);
					SelectAllAsync selectAllAsync = new SelectAllAsync(
							BIND_PHONENUMBER);
					selectAllAsync.execute(null, null, null);
				} else {
					((Button) v).setTextColor(Color.BLACK);
					selectedArraySMSBook.clear();

					if (mContactListCursorAdapter != null) {
						mContactListCursorAdapter.notifyDataSetChanged();
					}

					setVisibility(BIND_PHONENUMBER, true, true);
					startAsyncTask(BIND_PHONENUMBER);

					inviteSMSBookCounter
							.setText(getString(R.string.selectedcontacts)
									+ selectedArraySMSBook.size());
				}

			}
		});

		inviteSMSListView = (ListView) item1.findViewById(R.id.invite_listview);
		
		// Facebook
		item1 = findViewById(R.id.invite_facebook);

		text = (TextView) item1.findViewById(R.id.invite_text);
		text.setText(getString(R.string.facebook));
		icon = (ImageView) item1.findViewById(R.id.invite_icon);
		inviteFacebookCounter = (TextView) item1
				.findViewById(R.id.invite_list_count_unselection_option);
		EditText inviteFbEditBox = (EditText) item1
				.findViewById(R.id.add_contact_editText);
		inviteFbEditBox.setVisibility(View.GONE);
		
		ImageView inviteFbSelectFromContacts = (ImageView) item1.findViewById(R.id.select_from_contacts);
		inviteFbSelectFromContacts.setVisibility(View.GONE);

		// Created but not executed. startAsyncTask only replaces cancelled tasks, and the first
		// real download is started by ResultReceiver once the friend list arrives.
		facebookDownloadPics = new DownloadImages(BIND_FACEBOOK);

		if (500 <= display.getWidth())
			icon.setBackgroundResource(R.drawable.facebook_invite);
		else
			icon.setBackgroundResource(R.drawable.facebook_invite);

		// Without a valid session, every section is closed and authentication starts. With a
		// session and friends already loaded, only the photo task is restarted. Otherwise
		// videoFB.getFriends is called and the list arrives later as an FB_RECEIVER_ACTION
		// broadcast; a false return from getFriends closes the progress dialog at once.
		item1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// check condition of valid session
				if (!videoFB.isFacebookSessionValid()) {
					setVisibility(BIND_NONE, false, false);
					videoFB.getAuthentication();
				} else {
					setVisibility(BIND_FACEBOOK, false, false);
					if (fbAdapter != null && fbArray != null) {

						startAsyncTask(BIND_FACEBOOK);
					} else {

						UIUtil.showProgressDialog(
								InvitePageActivity.this,
								getString(R.string.list_loading),
								getString(R.string.fbload), true,
								InvitePageActivity.this);
						// get friend from facebook
						boolean flag = videoFB.getFriends();

						if (flag == false) {
							UIUtil.cancelProgressDialog(InvitePageActivity.this);
						}

					}
				}
			}
		});
		invite_all_button = (Button) item1
				.findViewById(R.id.invite_all_button);
		invite_all_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// If the friends are not loaded yet, only the load starts here. ResultReceiver
				// finishes the select-all when the list arrives, because it checks
				// isFaceBookInviteAllButtonPressed. With a loaded, non-empty list, SelectAllAsync
				// rebuilds the selection from fbArray. Turning the button off clears the
				// selection.
				isFaceBookInviteAllButtonPressed = !isFaceBookInviteAllButtonPressed;

				if (isFaceBookInviteAllButtonPressed) {

					cancelAllAsyncTask(true);
					((Button) v).setTextColor(Color.GREEN);
					if (!videoFB.isFacebookSessionValid()) {
						videoFB.getAuthentication();
					} else {
						if (fbAdapter == null || fbArray == null) {

							UIUtil.showProgressDialog(
									InvitePageActivity.this,
									getString(R.string.list_loading),
									getString(R.string.fbload), true,
									InvitePageActivity.this);
							// get friend from facebook
							boolean flag = videoFB.getFriends();

							if (flag == false) {
								UIUtil.cancelProgressDialog(InvitePageActivity.this);
							}

						} else {

							if (fbArray != null && fbArray.size() > 0) {
								UIUtil.showProgressDialog(
										InvitePageActivity.this,
										getString(R.string.preparefbselection),
										getString(R.string.preparefbselection),
										true, InvitePageActivity.this);
								selectedArrayFacebook.clear();
								SelectAllAsync selectAllAsync = new SelectAllAsync(
										BIND_FACEBOOK);
								selectAllAsync.execute(null, null, null);
							}
						}
					}

				} else {
					((Button) v).setTextColor(Color.BLACK);
					selectedArrayFacebook.clear();
					if (fbAdapter != null) {
						fbAdapter.notifyDataSetChanged();
					}

					setVisibility(BIND_FACEBOOK, true, true);
					startAsyncTask(BIND_FACEBOOK);

					inviteFacebookCounter.setText(getString(R.string.selectedfbcontacts)
													+ selectedArrayFacebook.size());
				}

			}
		});

		inviteFacebookListView = (ListView) item1.findViewById(R.id.invite_listview);
	}

	// ADD CUSTOM CONTACT SMS/Email
	private boolean checkPhoneNumberExistsInCustomBook() {

		// True when at least one selected custom entry of type 1 has a non-empty number without
		// "@". The send button uses it to decide whether the SMS confirmation is needed.
		if (selectedArrayCustomBook != null && selectedArrayCustomBook.size() > 0) {

			for (CommonContactsData cData : selectedArrayCustomBook) {

				if (cData.isSelected() && cData.getContact_type() == 1) {

					String number = cData.getNumber();
					if (number != null && number.length() > 0) {
						if (!number.contains("@")) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * E-mail counterpart: true when a selected type 2 entry has a non-empty value containing "@".
	 * It decides whether declining SMS still leaves something to send.
	 */
	private boolean checkEmailExistsInCustomBook() {

		if (selectedArrayCustomBook != null
				&& selectedArrayCustomBook.size() > 0) {

			for (CommonContactsData cData : selectedArrayCustomBook) {
				if (cData.isSelected() && cData.getContact_type() == 2) {
					if (cData.getEmail() != null
							&& cData.getEmail().length() > 0) {
						if (cData.getEmail().contains("@")) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUploader.addLog(TAG, "-------------------------------------------- bRequest Code is = " + requestCode);
		// Only a successful pick is handled. A cancelled picker returns a non-OK result and leaves
		// the custom list unchanged.
		if (requestCode == PICK_CONTACT_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactUri = data.getData();
				loadContactInfo(contactUri);
			}
		} 
	}

	private void loadContactInfo(Uri contactUri) {

		// Loads the picked contact off the UI thread. With more than one number or e-mail, the
		// choice dialog opens. With exactly one, a value containing "@" is stored as an e-mail
		// (type 2). Otherwise the value is cleaned and validated against the user's country and
		// stored as type 1, keeping the raw text as the number and the validated form as msisdn. A
		// null or empty result, or no entries at all, shows the invalid-number toast.
		AsyncTask<Uri, Void, ContactInfo> task = new AsyncTask<Uri, Void, ContactInfo>() {

			@Override
			protected ContactInfo doInBackground(Uri... uris) {
				ContactAccessor mContactAccessor = ContactAccessor.getInstance();
				return mContactAccessor.loadContact(getContentResolver(), uris[0]);
			}

			@Override
			protected void onPostExecute(ContactInfo result) {
				if (null != result) {
					
					if(1 < result.getContactNumberAndEmailArraySize()) {
						bindView(result);
					} else {
						String contactNumber = null;
						if(result.getContactNumberAndEmailArr().size() > 0) {
							contactNumber = result.getContactNumberAndEmailArr().get(0);
						}
						if (null != contactNumber && contactNumber.length() > 0) {
							if (!contactNumber.contains("@")) {
								contactNumber = Util.cleanMSISDN(contactNumber);
								contactNumber = Util.getValidatedMsisdn(contactNumber,
										userCountry, mCountryList);
							}

							if (null == contactNumber || contactNumber.length() <= 0) {
								UIUtil.showToast(InvitePageActivity.this, 
										getString(R.string.invalidNumber), 1);
								
							} else {
								if (contactNumber.contains("@")) {
									addRemoveSelectedContactsList(result.getContactName(),
											contactNumber, null, null, 2,
											result.getContactId(), false,
											result.getImage_path());
								} else {
									addRemoveSelectedContactsList(result.getContactName(), null,
											result.getContactNumberAndEmailArr().get(0),
											contactNumber, 1, result.getContactId(), false,
											result.getImage_path());
								}
							}
						} else {
							UIUtil.showToast(InvitePageActivity.this, getString(R.string.invalidNumber), 1);
						}
					}
					
				} else {
					// Failed to load contact
					UIUtil.showToast(InvitePageActivity.this, getString(R.string.invalidNumber), 1);
				}

				// Runs on every outcome, failures included, so the counter and invite-all colour
				// always match the custom list.
				setSelectedCustomArrayCount();
			}
		};

		task.execute(contactUri);

	}
	
	 /**
	  * Shows a multi-select dialog for a picked contact with several entries, after
	  * UIUtil.dismissDialog closes any earlier one. On add, each chosen number is cleaned and
	  * validated, then added as type 1 with the raw number kept. Each chosen e-mail is added as
	  * type 2. addRemoveSelectedContactsList merges duplicates. Outside touches and cancel are
	  * disabled, so only Back or the add button closes the dialog.
	  */
	 protected void bindView(ContactInfo contactInfo) {
	        if(contactInfo.getContactNumberAndEmailArraySize() > 0) {
	            globalDialog = UIUtil.dismissDialog(globalDialog);
	            
	            globalDialog = new Dialog(this);
	            globalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            globalDialog.setContentView(R.layout.dialog_contacts_list);
	            globalDialog.setCanceledOnTouchOutside(false);
	            globalDialog.setCancelable(false);
	            Button addContactsButton = (Button) globalDialog.findViewById(R.id.contacts_added);
	            addContactsButton.setOnClickListener(new OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                	
	                	globalDialog.dismiss();
	                	
	                	// contactSelectionAdapter is assigned further down, before show(), so it
	                	// is set by the time this button can be pressed.
	                	ArrayList<CommonContactsData> mAddContacts = contactSelectionAdapter.getSelectedCustom();
	                	for(CommonContactsData commonContactsData : mAddContacts) {
	                		
	                		if(commonContactsData.getNumber() != null && commonContactsData.getNumber().length() > 0) {
	                			String num = commonContactsData.getNumber();
	    						num = Util.cleanMSISDN(num);
	    						num = Util.getValidatedMsisdn(num, userCountry, mCountryList);
	    						addRemoveSelectedContactsList(commonContactsData.getName(), null,
	    								commonContactsData.getNumber(), num, 1,
	    								commonContactsData.getContact_id(), false,
	    								commonContactsData.getImage_path());
	                		} else if(commonContactsData.getEmail() != null) {
	                			addRemoveSelectedContactsList(commonContactsData.getName(), 
	                					commonContactsData.getEmail(), null, null, 2,
	                					commonContactsData.getContact_id(), false,
	    								commonContactsData.getImage_path());
	                		}
	                	}
	                	mCustomListArrayAdapter.notifyDataSetInvalidated();
	    				setSelectedCustomArrayCount();
	                }
	            });
	            
	            globalDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                    boolean result = false;
	                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
	                        globalDialog.dismiss();
	                        result = true;
	                    }
	                    return result;
	                }
	            });
	            
	            TextView title = (TextView) globalDialog.findViewById(R.id.alert_title);
	            title.setText(contactInfo.getContactName());
	            ListView list = (ListView) globalDialog.findViewById(R.id.selected_contact);
	            contactSelectionAdapter = new MultiContactSelectionAdapter(this, contactInfo, userCountry, mCountryList);
	            list.setAdapter(contactSelectionAdapter);
	            globalDialog.show();
	        } else {
	            UIUtil.showToast(this, getString(R.string.noEmailAndNumber), 0);
	        }
	        
	    }

	/**
	 * Validates the trimmed edit-box text. A value containing "@" must pass
	 * Util.isValidEmailAddress. Any other value must be 3 to 19 characters long and get a non-null
	 * result from Util.getValidatedMsisdn. For example, "12" has 2 characters and is rejected with
	 * the invalid-number toast without calling the validator. An accepted value is added as a
	 * selected entry with contact ID -1 and the box is cleared; a rejected one stays for
	 * correction. Whitespace-only input does nothing.
	 */
	private void addCustomContactToArrayListAfterValidation() {

		String value = null;
		String msisdn = null;

		if (inviteCustomEditBox.getText() != null
				&& inviteCustomEditBox.getText().toString().trim().length() > 0) {
			value = inviteCustomEditBox.getText().toString().trim();

			if (value.contains("@")) {
				// parse email for value
				if (Util.isValidEmailAddress(value)) {
					addRemoveSelectedContactsList(null, value, null, null, 2,
							-1, false, null);
					inviteCustomEditBox.setText(null);
				} else {
					UIUtil.showToast(InvitePageActivity.this,
							getString(R.string.invalidEmailAddress), 0);
				}
			} else {
				// Bounds are inclusive of 3 and exclusive of 20: a 19-character value reaches the
				// validator, a 20-character one does not.
				if (value.length() < 3 || value.length() >= 20) {
					msisdn = null;
				} else {
					msisdn = Util.getValidatedMsisdn(value, userCountry,
							mCountryList);

				}

				if (msisdn == null) {
					UIUtil.showToast(InvitePageActivity.this,
							getString(R.string.invalidNumber), 0);
				} else {
					addRemoveSelectedContactsList(null, null, value, msisdn, 1,
							-1, false, null);

					inviteCustomEditBox.setText(null);
				}
			}

			// The counter refresh and keyboard hide run whether or not the value was accepted.
			setSelectedCustomArrayCount();
			hideKeyboard();
		}
	}

	/**
	 * Counts the selected custom entries, shows the count and lights the invite-all button only
	 * when every entry is selected. With 3 entries of which 2 are selected, the button turns
	 * black. With an empty list, the count 0 equals the size 0, so the button turns green.
	 */
	private int setSelectedCustomArrayCount() {

		int count = 0;
		for (CommonContactsData cData : selectedArrayCustomBook) {
			if (cData.isSelected()) {
				count++;
			}
		}

		inviteCustomBookCounter.setText(getString(R.string.selectedcontacts)
				+ count);

		if (count == selectedArrayCustomBook.size()) {
			setInviteAll(true);
		} else {
			setInviteAll(false);
		}

		return count;
	}

	private void hideKeyboard() {

		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(inviteCustomEditBox.getWindowToken(),
				0);
	}

	/**
	 * Adds a custom entry or, when it already exists, sets the existing entry's selected flag to
	 * !isRemoved instead of adding a duplicate. Numbers (type 1) match on msisdn or raw number,
	 * e-mails (type 2) on address, all ignoring case. New entries start selected, with name,
	 * number, msisdn and e-mail trimmed and the contact ID narrowed to int. Returns true when a
	 * match was found.
	 */
	private boolean addRemoveSelectedContactsList(String name, String email, String number,
			String msisdn, int type, long contactID, boolean isRemoved, String imagePath) {

		boolean isAlreadyInList = false;

		if (selectedArrayCustomBook != null && selectedArrayCustomBook.size() > 0) {

			for (int i = 0; i < selectedArrayCustomBook.size(); i++) {
				if (type == 1) { // case for sms

					// The msisdn test runs for every entry, so each entry with the same msisdn is
					// updated. The raw-number test below only runs until some entry has matched,
					// because isAlreadyInList is never reset inside the loop.
					if (msisdn != null 
							&& selectedArrayCustomBook.get(i).getMsisdn() != null
							&& selectedArrayCustomBook.get(i).getMsisdn().equalsIgnoreCase(msisdn)) {
						isAlreadyInList = true;
						if (isRemoved) {
							selectedArrayCustomBook.get(i).setSelected(false);

						} else {
							selectedArrayCustomBook.get(i).setSelected(true);
						}

					}

					// check for number
					if (!isAlreadyInList && number != null 
							&& selectedArrayCustomBook.get(i).getNumber() != null
							&& selectedArrayCustomBook.get(i).getNumber().equalsIgnoreCase(number)) {
						isAlreadyInList = true;

						// remove from box
						if (isRemoved) {
							selectedArrayCustomBook.get(i).setSelected(false);
						} else {
							selectedArrayCustomBook.get(i).setSelected(true);
						}
					}
				} else if (type == 2) { // case for mail
					if (selectedArrayCustomBook.get(i).getEmail() != null
							&& selectedArrayCustomBook.get(i).getEmail().equalsIgnoreCase(email)) {
						isAlreadyInList = true;

						if (isRemoved) {
							selectedArrayCustomBook.get(i).setSelected(false);
						} else {
							selectedArrayCustomBook.get(i).setSelected(true);
						}
					}
				}
			}
		}

		if (!isAlreadyInList) {
			CommonContactsData cData = new CommonContactsData();

			cData.setName(name == null ? null : name.trim());

			if (type == 1) {
				cData.setContact_type(1);
				cData.setNumber(number == null ? null : number.trim());
				cData.setMsisdn(msisdn == null ? null : msisdn.trim());

			} else if (type == 2) {
				cData.setContact_type(2);
				cData.setEmail(email == null ? null : email.trim());

			}

			cData.setContact_id((int) contactID);
			cData.setSelected(true);

			if (imagePath != null) {
				cData.setImage_path(imagePath);
			}

			selectedArrayCustomBook.add(cData);

		}

		if (null != mCustomListArrayAdapter) {
			mCustomListArrayAdapter.notifyDataSetChanged();
		}

		return isAlreadyInList;
	}

	/**
	 * Keeps the custom invite-all flag and its button colour in step. setSelectedCustomArrayCount
	 * calls it after every change to the custom list.
	 */
	public void setInviteAll(boolean isInviteAll) {
		isCustomInviteAllButtonPressed = isInviteAll;
		if (isCustomInviteAllButtonPressed) {
			inviteCustomButton.setTextColor(Color.GREEN);
		} else {
			inviteCustomButton.setTextColor(Color.BLACK);
		}
	}

	/**
	 * This activity is passed as the last argument to UIUtil.showProgressDialog throughout. When a
	 * cancel reaches this method, the whole screen finishes without a transition animation.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Binds the e-mail or phone list the first time its section opens and caches the cursor; later
	 * calls only call startAsyncTask. The e-mail path uses two queries. Data rows of the e-mail
	 * MIME type give raw contact IDs, joined into emailJoinQueryWhereClause. RawContacts rows with
	 * those IDs then give the names. Example: two e-mail rows on raw contact 7 and one on 3 yield
	 * "3,7,7", which the "in" clause treats like "3,7".
	 */
	void setContactNumberEmailAdapter(View vListView, int whichFieldToBind) {

		String emailprojection[] = { Data.RAW_CONTACT_ID };
		String emailselection = Data.MIMETYPE + " ='"
				+ CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";

		switch (whichFieldToBind) {
		case BIND_EMAIL:
			// to bind email
			if (emailCursor == null) {

				Cursor tempCursor = getContentResolver().query(Data.CONTENT_URI,
						emailprojection, emailselection, null,
						Data.RAW_CONTACT_ID + " Asc");

				// Reset before rebuilding, so the new IDs are not appended to an old list.
				emailJoinQueryWhereClause = "";

				// collect the raw contact ids having an email
				if (tempCursor != null && tempCursor.getCount() > 0) {
					tempCursor.moveToFirst();
					do {
						if (emailJoinQueryWhereClause.equalsIgnoreCase("")) {
							emailJoinQueryWhereClause = tempCursor
									.getString(0);
						} else {
							emailJoinQueryWhereClause += ","
									+ tempCursor.getString(0);
						}

					} while (tempCursor.moveToNext());

				}
				if (tempCursor != null) {
					tempCursor.close();
				}

				// With no raw contact having an e-mail, no list is bound and emailCursor stays
				// null. The next tap therefore repeats both queries.
				if (!emailJoinQueryWhereClause
						.equalsIgnoreCase("")) {

					emailCursor = getContentResolver().query(
							RawContacts.CONTENT_URI,
							new String[] { Data._ID, Data.DISPLAY_NAME,
									Data.CONTACT_ID },
							Data._ID + " in ("
									+ emailJoinQueryWhereClause + ")", null,
							Data.DISPLAY_NAME + " Asc");

					startManagingCursor(emailCursor);

					if (emailCursor != null && emailCursor.getCount() > 0) {

						emailCursor.moveToFirst();

						mEMailListCursorAdapter = new ListCursorAdapter(
								InvitePageActivity.this,
								R.layout.contact_row_invite_page, emailCursor,
								new String[] { Data.DISPLAY_NAME },
								new int[] { R.id.name }, BIND_EMAIL);

						((ListView) vListView).setAdapter(mEMailListCursorAdapter);

						// The task saves photos to files in the background. The adapter reads
						// those files in bindView, and the task's onPostExecute redraws the list
						// once they exist.
						emailDownloadPics = new DownloadImages(BIND_EMAIL);
						emailDownloadPics.execute(null, null, null);

					} else {
						Toast.makeText(InvitePageActivity.this,
								getString(R.string.cursorissue),
								Toast.LENGTH_SHORT).show();

					}
				}

			} else {
				startAsyncTask(BIND_EMAIL);
			}

			break;
		case BIND_PHONENUMBER:
			// to bind phonenumber

			if (numberCursor == null) {

				// build query for only SMS Book
				numberCursor = getContentResolver().query(
						Contacts.CONTENT_URI,
						new String[] { Contacts.DISPLAY_NAME, Contacts._ID },
						Contacts.HAS_PHONE_NUMBER + " = '"
								+ if_contact_has_number + "'", null,
						Contacts.DISPLAY_NAME + " Asc");

				startManagingCursor(numberCursor);

				if (numberCursor != null && numberCursor.getCount() > 0) {

					numberCursor.moveToFirst();

					mContactListCursorAdapter = new ListCursorAdapter(
							InvitePageActivity.this,
							R.layout.contact_row_invite_page, numberCursor,
							new String[] { Contacts.DISPLAY_NAME },
							new int[] { R.id.name }, BIND_PHONENUMBER);

					((ListView) vListView).setAdapter(mContactListCursorAdapter);

					// get the icons
					numberDownloadPics = new DownloadImages(BIND_PHONENUMBER);
					numberDownloadPics.execute(null, null, null);

				} else {
					Toast.makeText(InvitePageActivity.this,
							getString(R.string.cursorissue), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				startAsyncTask(BIND_PHONENUMBER);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Walks the photo rows, decodes each blob, re-encodes it as JPEG at quality 40 and writes it
	 * to a file named after the row's contact ID, replacing any older file.
	 * ListCursorAdapter.bindView loads the same path. A blob that fails to decode is skipped,
	 * because continue in a do-while jumps to the moveToNext test. Returns false once the matching
	 * task is cancelled (checked after each saved photo). Otherwise it returns true, even after a
	 * caught exception ends the walk early.
	 */
	boolean getPhotoFromDB(Cursor tempCursor, int whichToInflate) {

		boolean resultFlag = false;

		if (tempCursor != null) {
			try {

				ByteArrayOutputStream bytesPhoto = null;
				tempCursor.moveToFirst();
				do {

					if (tempCursor != null) {
						byte[] bytes = tempCursor.getBlob(tempCursor
								.getColumnIndex(Photo.PHOTO));
						Bitmap bm = null;
						if (bytes != null) {
							// do processing of data
							bm = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
							if (bm == null) {
								continue;
							}
							bytesPhoto = new ByteArrayOutputStream();
							bm.compress(Bitmap.CompressFormat.JPEG, 40, bytesPhoto);

							String file_name = tempCursor.getString(tempCursor
									.getColumnIndex(Photo.CONTACT_ID)).trim();
							File f = new File(
									Util.getFilePathInVmsDir(file_name, 8001));

							if (f.exists()) {
								f.delete();
							}

							f.createNewFile();
							FileOutputStream bitmapFile = new FileOutputStream(
									f);
							try {
								bitmapFile.write(bytesPhoto.toByteArray());
							} finally {
								bitmapFile.close();
							}

							bytesPhoto.close();

							if (whichToInflate == BIND_PHONENUMBER
									&& numberDownloadPics.isCancelled()) {
								return false;
							} else if (whichToInflate == BIND_EMAIL
									&& emailDownloadPics.isCancelled()) {
								return false;
							}
						}
					}
				} while (tempCursor.moveToNext());

			} catch (Exception ex) {

				ex.printStackTrace();
			}

			resultFlag = true;
		}

		return resultFlag;
	}

	/**
	 * Saves contact or Facebook profile photos to files for the list chosen by whichToInflate,
	 * then redraws that list. For contacts, the IDs of those that have a photo are joined into a
	 * comma list, and their photo Data rows go to getPhotoFromDB. For Facebook, each friend
	 * without a saved file is fetched through fetchPhotofromFb, the path is stored on the entry
	 * and the list is refreshed in batches. A false result from cancellation or an empty query
	 * skips the redraw.
	 */
	public class DownloadImages extends AsyncTask<Integer, Object, Boolean> {

		int whichToInflate = -1;

		public DownloadImages(int whichToInflate) {
			this.whichToInflate = whichToInflate;
		}

		@Override
		protected Boolean doInBackground(Integer... arg0) {

			String photocontact_iDs = "";
			// getting the cursor according to pos
			if (whichToInflate == BIND_PHONENUMBER) {

				String projection[] = { Data.DISPLAY_NAME, Contacts._ID };
				// Keeps only contacts that have a number and a non-empty PHOTO_ID, so the second
				// query asks only for contacts that have a picture.
				String selection = Contacts.HAS_PHONE_NUMBER + " = '"
						+ if_contact_has_number + "'" + " and "
						+ Contacts.PHOTO_ID + " != '" + "'";
				Cursor tempCursor = getContentResolver().query(
						Contacts.CONTENT_URI, projection, selection, null,
						Contacts._ID + " Asc");

				if (tempCursor != null && tempCursor.getCount() > 0) {

					tempCursor.moveToFirst();

					do {
						if (photocontact_iDs.equalsIgnoreCase("")) {
							photocontact_iDs = tempCursor
									.getString(tempCursor
											.getColumnIndex(Contacts._ID));
						} else {
							photocontact_iDs += ","
									+ tempCursor
											.getString(tempCursor
													.getColumnIndex(Contacts._ID));
						}
					} while (tempCursor.moveToNext());

				} else {

					if (tempCursor != null) {
						tempCursor.close();
					}
					return false;
				}

				tempCursor.close();
				// Cancellation is checked between the two queries, so a task cancelled by a
				// select-all stops before the photo query.
				if (numberDownloadPics.isCancelled())
					return false;

				tempCursor = getContentResolver()
						.query(Data.CONTENT_URI,
								new String[] { Photo.PHOTO,
										Data.RAW_CONTACT_ID, Data.CONTACT_ID,
										Data.DISPLAY_NAME },
								Data.CONTACT_ID + " in ("
										+ photocontact_iDs
										+ ") and "
										+ Data.MIMETYPE
										+ " ='"
										+ CommonDataKinds.Photo.CONTENT_ITEM_TYPE
										+ "'", null, Data.DISPLAY_NAME + " Asc");

				if (tempCursor != null && tempCursor.getCount() > 0) {

					boolean flag = getPhotoFromDB(tempCursor, whichToInflate);
					if (!flag) {
						if (tempCursor != null) {
							tempCursor.close();
						}
						return false;
					}

				}

				if (tempCursor != null) {
					tempCursor.close();
				}

			} else if (whichToInflate == BIND_EMAIL) {
				// Reuses the raw contact IDs collected by setContactNumberEmailAdapter to reach
				// CONTACT_ID values, because the photo Data rows are looked up by CONTACT_ID.
				Cursor tempCursor = getContentResolver().query(
						RawContacts.CONTENT_URI,
						new String[] { Data._ID, Data.DISPLAY_NAME,
								Data.CONTACT_ID },
						Data._ID + " in (" + emailJoinQueryWhereClause
								+ ")", null, Data.DISPLAY_NAME + " Asc");

				if (tempCursor != null && tempCursor.getCount() > 0) {

					tempCursor.moveToFirst();

					do {
						if (photocontact_iDs.equalsIgnoreCase("")) {
							photocontact_iDs = tempCursor
									.getString(tempCursor
											.getColumnIndex(Data.CONTACT_ID));
						} else {
							photocontact_iDs += ","
									+ tempCursor
											.getString(tempCursor
													.getColumnIndex(Data.CONTACT_ID));
						}
					} while (tempCursor.moveToNext());

				} else {

					if (tempCursor != null) {
						tempCursor.close();
					}
					return false;
				}

				tempCursor.close();

				if (emailDownloadPics.isCancelled())
					return false;

				tempCursor = getContentResolver()
						.query(Data.CONTENT_URI,
								new String[] { Photo.PHOTO,
										Data.RAW_CONTACT_ID, Data.CONTACT_ID,
										Data.DISPLAY_NAME },
								Data.CONTACT_ID + " in ("
										+ photocontact_iDs
										+ ") and "
										+ Data.MIMETYPE
										+ " ='"
										+ CommonDataKinds.Photo.CONTENT_ITEM_TYPE
										+ "'", null, Data.DISPLAY_NAME + " Asc");

				if (tempCursor != null && tempCursor.getCount() > 0) {

					boolean flag = getPhotoFromDB(tempCursor, whichToInflate);
					if (!flag) {

						if (tempCursor != null) {
							tempCursor.close();
						}
						return false;
					}
				}

				if (tempCursor != null) {
					tempCursor.close();
				}

			} else if (whichToInflate == BIND_FACEBOOK) {

				ArrayList<Integer> refreshView1 = new ArrayList<Integer>();
				// for each record check if profile picture is already there or
				// not
				if (fbArray != null) {

					for (int i = 0; i < fbArray.size(); i++) {

						if (facebookDownloadPics.isCancelled()) {
							return false;
						}

						ContactInfoAll cInfo = fbArray.get(i);
						long fbProfileId = cInfo.getFbProfileId();

						// check if file exists or not
						File f = new File(Util.getFilePathInVmsDir(
								new StringBuilder(String.valueOf(fbProfileId))
										.toString(), 8003));
						// A photo is fetched only when no file exists yet for this profile ID. A
						// false return from fetchPhotofromFb, which happens without an internet
						// connection, ends the whole task.
						if (!f.exists()) {
							// get the fb profile and set it
							boolean valueReturned = fetchPhotofromFb(fbProfileId);

							if (!valueReturned) {
								return false;
							}
						}

						fbArray.get(i)
								.setBitmap_Path(
										Util.getFilePathInVmsDir(
												new StringBuilder(String
														.valueOf(fbProfileId))
														.toString(),
												8003));
						refreshView1.add(i);

						// refresh after every batch of records or at the end
						// of loop
						if (refreshView1.size() == refresh_fb_data_offset
								|| fbArray.size() == i + 1) {
							refreshView = (ArrayList<Integer>) refreshView1
									.clone();
							refreshView1.clear();

							// update ui
							runOnUiThread(updateUi);
						}
					}
				}
			}
			return true;
		}

		/**
		 * Runs on the UI thread and redraws the list whose photos were just saved. Nothing happens
		 * on a false result.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				switch (whichToInflate) {
				case BIND_PHONENUMBER:
					if (mContactListCursorAdapter != null)
						mContactListCursorAdapter.notifyDataSetChanged();
					break;
				case BIND_EMAIL:
					if (mEMailListCursorAdapter != null)
						mEMailListCursorAdapter.notifyDataSetChanged();
					break;
				case BIND_FACEBOOK:
					if (fbAdapter != null)
						fbAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Cursor adapter for the phone and e-mail lists; inflateNumber_Email picks which columns each
	 * row reads. bindView shows the name, the saved photo file or a default image, and a checkbox
	 * whose state comes from the matching selection list, so a redraw is enough to update the
	 * marks. A row tap builds a fresh ContactInfoAll and hands it to loadContactInfoAll.
	 */
	public class ListCursorAdapter extends CursorAdapter {

		private Context context;
		private int layout;
		int inflateNumber_Email = -1;

		public ListCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int whichToInflate) {
			super(context, c);
			this.context = context;
			this.layout = layout;
			this.inflateNumber_Email = whichToInflate;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(layout, parent, false);
			return v;
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {

			if (v != null) {

				String nameTemp = "";
				String contactIDTemp = "";

				if (inflateNumber_Email == BIND_PHONENUMBER) {

					nameTemp = c.getString(c
							.getColumnIndex(Contacts.DISPLAY_NAME));
					contactIDTemp = c
							.getString(c.getColumnIndex(Contacts._ID));

				} else if (inflateNumber_Email == BIND_EMAIL) {
					nameTemp = c.getString(c
							.getColumnIndex(Data.DISPLAY_NAME));
					contactIDTemp = c.getString(c
							.getColumnIndex(Data.CONTACT_ID));

				}

				final String name = nameTemp;
				final String contactID = contactIDTemp;

				TextView name_text = (TextView) v
						.findViewById(R.id.name_invite_screen);
				if (name_text != null) {
					name_text.setText(name);
					name_text.setTextColor(Color.BLACK);
				}

				RelativeLayout cLayout = (RelativeLayout) v
						.findViewById(R.id.contactrow_linearlayout);
				// The listener is replaced on every bind, so a recycled row always acts on the
				// contact it currently shows.
				cLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// save data structure for on click listener
						ContactInfoAll cInfo = new ContactInfoAll(name);
						// For the phone list this is Contacts._ID, for the e-mail list
						// Data.CONTACT_ID. getContactNumberEmailFromId and isContactIdSelected
						// both compare against this stored value.
						cInfo.setRawContactId(Integer.parseInt(contactID));

						loadContactInfoAll(cInfo, inflateNumber_Email);

					}
				});

				String returnPath = Util.getFilePathInVmsDir(contactID,
						8001);

				File f = new File(returnPath);

				if (f.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(returnPath,
							Util.bitmapOptionsOptimize(context));
					if (bitmap != null) {
						ImageView img = (ImageView) v
								.findViewById(R.id.cimage_invite_screen);
						img.setImageBitmap(bitmap);
					}
				} else {
					ImageView img = (ImageView) v
							.findViewById(R.id.cimage_invite_screen);
					img.setImageResource(R.drawable.user_default_image);
				}

				CheckBox checkBox = (CheckBox) v
						.findViewById(R.id.check_box_invite_screen);

				// The checked state is derived from the selection list on each bind rather than
				// kept in the view, because rows are recycled.
				checkBox.setChecked((isContactIdSelected(contactID,
						inflateNumber_Email) != -1) ? true : false);

			}
		}
	}

	/**
	 * Returns the index of the entry with this ID in the SMS or e-mail selection list. Returns -1
	 * when the ID is absent or for any other mode. The search is linear, and contactId must be a
	 * decimal integer string whenever the list is non-empty, or parseInt throws
	 * NumberFormatException.
	 */
	int isContactIdSelected(String contactId, int whichToInflate) {

		if (whichToInflate == BIND_PHONENUMBER) {
			// loop throught array

			for (int i = 0; i < selectedArraySMSBook.size(); i++) {

				ContactInfoAll cInfo = selectedArraySMSBook.get(i);
				if (cInfo.getRawContactId() == Integer.parseInt(contactId)) {
					return i;
				}
			}
		} else if (whichToInflate == BIND_EMAIL) {

			// loop throught array
			for (int i = 0; i < selectedArrayEmailBook.size(); i++) {

				ContactInfoAll cInfo = selectedArrayEmailBook.get(i);
				if (cInfo.getRawContactId() == Integer.parseInt(contactId)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Reads the tapped contact's numbers or e-mails and branches on the count. More than one opens
	 * the selection dialog. Exactly one toggles the contact in or out of the selection list,
	 * marking that entry selected when adding. None shows the no-number toast. The list is redrawn
	 * with its scroll position saved before notifyDataSetInvalidated and restored after.
	 */
	private void loadContactInfoAll(ContactInfoAll cInfo, int whichToInflate) {

		// get Number or email accordingly
		ContactInfoAll cTempData = getContactNumberEmailFromId(cInfo,
				whichToInflate);

		// create dialog box here
		if (cTempData.getPhoneNumberArrayList().size() > 1
				|| cTempData.getEmailArrayList().size() > 1) {

			bindView(cTempData, whichToInflate);
		} else if (cTempData.getPhoneNumberArrayList().size() == 1
				|| cTempData.getEmailArrayList().size() == 1) {
			// select directly and add to list

			// select from respective array added if any
			int returnValue = isContactIdSelected(cTempData.getRawContactId()
					+ "", whichToInflate);

			switch (whichToInflate) {
			case BIND_EMAIL:
				if (returnValue != -1) {
					selectedArrayEmailBook.remove(returnValue);
				} else {
					((StringClass) cTempData.getEmailArrayList().get(0)).setSelected(true);
					selectedArrayEmailBook.add(cTempData);
				}
				inviteEmailCounter.setText(getString(R.string.selectedcontacts)
						+ selectedArrayEmailBook.size());
				mInviteEmailListState = inviteEmailListView.onSaveInstanceState();
				
				mEMailListCursorAdapter.notifyDataSetInvalidated();
				inviteEmailListView.onRestoreInstanceState(mInviteEmailListState);
				
				break;

			case BIND_PHONENUMBER:
				if (returnValue != -1) {
					selectedArraySMSBook.remove(returnValue);
				} else {
					((StringClass) cTempData.getPhoneNumberArrayList()
							.get(0)).setSelected(true);
					selectedArraySMSBook.add(cTempData);
				}
				inviteSMSBookCounter.setText(getString(R.string.selectedcontacts)
						+ selectedArraySMSBook.size());
				
				mInviteSMSBookListState = inviteSMSListView.onSaveInstanceState();
				
				mContactListCursorAdapter.notifyDataSetInvalidated();
				inviteSMSListView.onRestoreInstanceState(mInviteSMSBookListState);
				
				break;

			default:
				break;

			}

		} else if (cTempData.getPhoneNumberArrayList().size() == 0
				&& cTempData.getEmailArrayList().size() == 0) {
			UIUtil.showToast(InvitePageActivity.this,
					getString(R.string.nonumber), 0);
		}

	}

	/**
	 * Opens the per-contact dialog of numbers or e-mails, unless one is already showing. Checkbox
	 * clicks write straight into dialogBoxData's items. The add button removes any existing
	 * selection entry for this contact and re-adds dialogBoxData if anything is checked, so the
	 * contact moves to the end of the list; with nothing checked it is dropped. The counter and
	 * list are refreshed with the scroll position kept.
	 */
	protected void bindView(ContactInfoAll cInfo, final int whichToInflate) {

		if (null != globalDialog && globalDialog.isShowing()) {
			return;
		} else {
			dialogBoxData = cInfo;

			if (dialogBoxData.getPhoneNumberArrayList().size() <= 0
					&& dialogBoxData.getEmailArrayList().size() <= 0) {
				UIUtil.showToast(InvitePageActivity.this,
						getString(R.string.nonumber), 0);

			} else {

				globalDialog = new Dialog(this);
				globalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				globalDialog.setContentView(R.layout.dialog_contacts_list);
				globalDialog.setCanceledOnTouchOutside(false);
				globalDialog.setCancelable(false);

				globalDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								boolean result = false;
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									globalDialog.dismiss();
									result = true;
								}

								return result;
							}
						});

				Button addContactsButton = (Button) globalDialog
						.findViewById(R.id.contacts_added);
				addContactsButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The old index is found before any change to the list, so the removal
						// below hits the previous entry for this contact.
						int selectedIndex = isContactIdSelected(dialogBoxData.getRawContactId()+ "", whichToInflate);
						boolean isNumberEmailThere = isAnyNumberEmailSelected(dialogBoxData, whichToInflate);

						// add to the array list
						if (selectedIndex == -1) {

							if (isNumberEmailThere) {
								if (whichToInflate == BIND_PHONENUMBER) {
									selectedArraySMSBook.add(dialogBoxData);
								} else if (whichToInflate == BIND_EMAIL) {
									selectedArrayEmailBook.add(dialogBoxData);
								}
							}
						} else {

							if (whichToInflate == BIND_PHONENUMBER) {
								selectedArraySMSBook.remove(selectedIndex);
								if (isNumberEmailThere) {
									selectedArraySMSBook.add(dialogBoxData);
								}
							} else if (whichToInflate == BIND_EMAIL) {
								selectedArrayEmailBook.remove(selectedIndex);
								if (isNumberEmailThere) {
									selectedArrayEmailBook
											.add(dialogBoxData);
								}
							}
						}

						if (whichToInflate == BIND_PHONENUMBER) {
							inviteSMSBookCounter
									.setText(getString(R.string.selectedcontacts)
											+ selectedArraySMSBook.size());
							
							mInviteSMSBookListState = inviteSMSListView.onSaveInstanceState();
							
							mContactListCursorAdapter.notifyDataSetInvalidated();
							inviteSMSListView.onRestoreInstanceState(mInviteSMSBookListState);
							
						} else if (whichToInflate == BIND_EMAIL) {
							inviteEmailCounter.setText(getString(R.string.selectedcontacts)
													+ selectedArrayEmailBook.size());
							
							mInviteEmailListState = inviteEmailListView.onSaveInstanceState();
							
							mEMailListCursorAdapter.notifyDataSetInvalidated();
							inviteEmailListView.onRestoreInstanceState(mInviteEmailListState);
						}

						globalDialog.dismiss();
					}
				});

				TextView title = (TextView) globalDialog
						.findViewById(R.id.alert_title);
				title.setText(cInfo.getContactName());
				ListView list = (ListView) globalDialog
						.findViewById(R.id.selected_contact);
				// The adapter reads dialogBoxData, which was assigned above, before this dialog
				// was built.
				numberEmailDialogBoxAdapter = new DialogBoxListAdapter(
						whichToInflate);
				list.setAdapter(numberEmailDialogBoxAdapter);

				globalDialog.show();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns false only when there is no internet connection, which ends DownloadImages' Facebook
	 * loop. Otherwise it asks videoFB for the friend's photo, or starts authentication if the
	 * session is no longer valid. In those cases it returns true, even when an exception was
	 * caught. It is called from the download task's background thread.
	 */
	boolean fetchPhotofromFb(long fbProfileId) {

		boolean return_value = false;
		try {

			// check for internet
			if (!Util.isInternetConnectionAvaliable(InvitePageActivity.this,
					false)) {
				UIUtil.showToast(getApplicationContext(),
						getString(R.string.check_internet_settings), 0);
				return return_value;
			}

			if (!videoFB.isFacebookSessionValid()) {
				videoFB.getAuthentication();
			} else {
				videoFB.getFriendPhoto(fbProfileId);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return true;

	}

	/**
	 * True if any number (phone mode) or e-mail (e-mail mode) of the contact is checked. The
	 * dialog's add button uses it to decide whether the contact stays selected.
	 */
	boolean isAnyNumberEmailSelected(ContactInfoAll cInfo, int whichToInflate) {

		if (whichToInflate == BIND_PHONENUMBER) {

			for (StringClass stemp : cInfo.getPhoneNumberArrayList()) {
				if (stemp.isSelected()) {
					return true;
				}
			}
		} else if (whichToInflate == BIND_EMAIL) {
			for (StringClass stemp : cInfo.getEmailArrayList()) {
				if (stemp.isSelected()) {
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * Finds the selection-list entry for the contact in dialogBoxData and returns the checked
	 * state of its item whose text matches, ignoring case. Returns false if the contact is not
	 * selected or the text is not found. The dialog adapter uses it to carry earlier choices over
	 * to the freshly loaded contact object.
	 */
	boolean isPhoneNumberSelected(String text, int whichToInflate) {

		int selectedIndex = isContactIdSelected(dialogBoxData.getRawContactId()+ "", whichToInflate);

		if (selectedIndex != -1) {

			if (whichToInflate == BIND_PHONENUMBER) {

				ContactInfoAll cInfoFromSelectionArray = selectedArraySMSBook
						.get(selectedIndex);

				for (StringClass sTemp : cInfoFromSelectionArray
						.getPhoneNumberArrayList()) {
					if (sTemp.getText().equalsIgnoreCase(text)) {
						return sTemp.isSelected();
					}
				}

			} else if (whichToInflate == BIND_EMAIL) {
				ContactInfoAll cInfoFromSelectionArray = selectedArrayEmailBook
						.get(selectedIndex);

				for (StringClass sTemp : cInfoFromSelectionArray
						.getEmailArrayList()) {
					if (sTemp.getText().equalsIgnoreCase(text)) {
						return sTemp.isSelected();
					}
				}
			}
		}

		return false;
	}

	/**
	 * Fills ctemp with every number (Phone.NUMBER) or e-mail (Email.DATA) row whose CONTACT_ID
	 * equals its stored ID, each as a new StringClass, and returns the same object. With no rows,
	 * the list is not set and ctemp keeps what it held.
	 */
	private ContactInfoAll getContactNumberEmailFromId(ContactInfoAll ctemp,
			int whichToInflate) {

		Cursor cur = null;

		if (whichToInflate == BIND_PHONENUMBER) {

			cur = getContentResolver()
					.query(CommonDataKinds.Phone.CONTENT_URI,
							null,
							CommonDataKinds.Phone.CONTACT_ID + "='"
									+ ctemp.getRawContactId() + "'", null,
							null);

			if (cur != null) {
				if (cur.moveToFirst()) {
					ArrayList<StringClass> phoneNumbers = new ArrayList<StringClass>();
					do {
						phoneNumbers
								.add(new StringClass(
										cur.getString(cur
												.getColumnIndex(CommonDataKinds.Phone.NUMBER))));

					} while (cur.moveToNext());

					ctemp.setPhoneNumberArrayList(phoneNumbers);
				}
				cur.close();
			}

		} else if (whichToInflate == BIND_EMAIL) {

			cur = getContentResolver().query(Email.CONTENT_URI, null,
					Email.CONTACT_ID + "='" + ctemp.getRawContactId() + "'",
					null, null);

			if (cur != null) {
				if (cur.moveToFirst()) {
					ArrayList<StringClass> emailList = new ArrayList<StringClass>();
					do {
						emailList
								.add(new StringClass(cur.getString(cur
										.getColumnIndex(Email.DATA))));

					} while (cur.moveToNext());

					ctemp.setEmailArrayList(emailList);

				}
				cur.close();
			}
		}

		return ctemp;
	}

	/**
	 * True when at least one e-mail row exists for the contact. The cursor is closed on both
	 * paths.
	 */
	boolean isEmailExist(String contactId) {

		Cursor cur = getContentResolver().query(Email.CONTENT_URI, null,
				Email.CONTACT_ID + "='" + contactId + "'", null, null);

		if (cur != null) {
			if (cur.getCount() > 0) {

				cur.close();
				return true;

			} else {

				cur.close();
				return false;
			}
		} else {

			return false;
		}
	}

	/**
	 * Opens or closes one section's list and counter, plus the custom edit box and picker. The
	 * followFlag block forces a state, then the toggle block below always flips it. (true, true)
	 * sets GONE, then the toggle opens this section and closes all others, so that pair forces it
	 * open. (true, false) sets VISIBLE, then the toggle hides it, forcing it closed. followFlag
	 * false is a plain toggle. BIND_NONE closes everything.
	 */
	void setVisibility(int whichViewClicked, boolean followFlag, boolean flagValue) {
		switch (whichViewClicked) {
		case BIND_EMAIL:

			if (followFlag) {
				if (flagValue) {
					inviteEmailListView.setVisibility(View.GONE);
					inviteEmailCounter.setVisibility(View.GONE);
				} else {
					inviteEmailListView.setVisibility(View.VISIBLE);
					inviteEmailCounter.setVisibility(View.VISIBLE);
				}
			}

			if (inviteEmailListView.getVisibility() == View.VISIBLE) {

				inviteEmailListView.setVisibility(View.GONE);
				inviteEmailCounter.setVisibility(View.GONE);
			} else if (inviteEmailListView.getVisibility() == View.GONE) {

				inviteEmailListView.setVisibility(View.VISIBLE);
				inviteFacebookListView.setVisibility(View.GONE);
				inviteSMSListView.setVisibility(View.GONE);
				inviteCustomListView.setVisibility(View.GONE);

				inviteEmailCounter.setVisibility(View.VISIBLE);
				inviteSMSBookCounter.setVisibility(View.GONE);
				inviteFacebookCounter.setVisibility(View.GONE);
				inviteCustomBookCounter.setVisibility(View.GONE);
				inviteCustomEditBox.setVisibility(View.GONE);
				inviteCustomSelectFromContacts.setVisibility(View.GONE);
			}

			break;

		case BIND_PHONENUMBER:

			if (followFlag) {
				if (flagValue) {
					inviteSMSListView.setVisibility(View.GONE);
					inviteSMSBookCounter.setVisibility(View.GONE);
				} else {
					inviteSMSListView.setVisibility(View.VISIBLE);
					inviteSMSBookCounter.setVisibility(View.VISIBLE);
				}
			}

			if (inviteSMSListView.getVisibility() == View.VISIBLE) {

				inviteSMSListView.setVisibility(View.GONE);
				inviteSMSBookCounter.setVisibility(View.GONE);
			} else if (inviteSMSListView.getVisibility() == View.GONE) {

				inviteEmailListView.setVisibility(View.GONE);
				inviteFacebookListView.setVisibility(View.GONE);
				inviteSMSListView.setVisibility(View.VISIBLE);
				inviteCustomListView.setVisibility(View.GONE);

				inviteEmailCounter.setVisibility(View.GONE);
				inviteSMSBookCounter.setVisibility(View.VISIBLE);
				inviteFacebookCounter.setVisibility(View.GONE);
				inviteCustomBookCounter.setVisibility(View.GONE);
				inviteCustomEditBox.setVisibility(View.GONE);
				inviteCustomSelectFromContacts.setVisibility(View.GONE);
			}

			break;

		case BIND_FACEBOOK:

			if (followFlag) {
				if (flagValue) {
					inviteFacebookListView.setVisibility(View.GONE);
					inviteFacebookCounter.setVisibility(View.GONE);
				} else {
					inviteFacebookListView.setVisibility(View.VISIBLE);
					inviteFacebookCounter.setVisibility(View.VISIBLE);
				}
			}

			if (inviteFacebookListView.getVisibility() == View.VISIBLE) {

				inviteFacebookListView.setVisibility(View.GONE);
				inviteFacebookCounter.setVisibility(View.GONE);
			} else if (inviteFacebookListView.getVisibility() == View.GONE) {

				inviteEmailListView.setVisibility(View.GONE);
				inviteFacebookListView.setVisibility(View.VISIBLE);
				inviteSMSListView.setVisibility(View.GONE);
				inviteCustomListView.setVisibility(View.GONE);

				inviteEmailCounter.setVisibility(View.GONE);
				inviteSMSBookCounter.setVisibility(View.GONE);
				inviteFacebookCounter.setVisibility(View.VISIBLE);
				inviteCustomBookCounter.setVisibility(View.GONE);
				inviteCustomEditBox.setVisibility(View.GONE);
				inviteCustomSelectFromContacts.setVisibility(View.GONE);
			}
			break;

		case BIND_CUSTOMLIST:

			if (followFlag) {

				// in case follow tag is true
				if (flagValue) {
					inviteCustomListView.setVisibility(View.GONE);
					inviteCustomBookCounter.setVisibility(View.GONE);
					inviteCustomEditBox.setVisibility(View.GONE);
					inviteCustomSelectFromContacts.setVisibility(View.GONE);
				} else {
					inviteCustomListView.setVisibility(View.VISIBLE);
					inviteCustomBookCounter.setVisibility(View.VISIBLE);
					inviteCustomEditBox.setVisibility(View.VISIBLE);
					inviteCustomSelectFromContacts.setVisibility(View.VISIBLE);
				}
			}

			// below code runs always
			if (inviteCustomListView.getVisibility() == View.VISIBLE) {

				inviteCustomListView.setVisibility(View.GONE);
				inviteCustomBookCounter.setVisibility(View.GONE);
				inviteCustomEditBox.setVisibility(View.GONE);
				inviteCustomSelectFromContacts.setVisibility(View.GONE);
			} else if (inviteCustomListView.getVisibility() == View.GONE) {

				inviteEmailListView.setVisibility(View.GONE);
				inviteFacebookListView.setVisibility(View.GONE);
				inviteSMSListView.setVisibility(View.GONE);
				inviteCustomListView.setVisibility(View.VISIBLE);

				inviteEmailCounter.setVisibility(View.GONE);
				inviteSMSBookCounter.setVisibility(View.GONE);
				inviteFacebookCounter.setVisibility(View.GONE);
				inviteCustomBookCounter.setVisibility(View.VISIBLE);
				inviteCustomEditBox.setVisibility(View.VISIBLE);
				inviteCustomSelectFromContacts.setVisibility(View.VISIBLE);
			}

			break;

		case BIND_NONE:

			inviteEmailListView.setVisibility(View.GONE);
			inviteFacebookListView.setVisibility(View.GONE);
			inviteSMSListView.setVisibility(View.GONE);
			inviteCustomListView.setVisibility(View.GONE);
			inviteCustomSelectFromContacts.setVisibility(View.GONE);
			inviteCustomEditBox.setVisibility(View.GONE);

			inviteEmailCounter.setVisibility(View.GONE);
			inviteSMSBookCounter.setVisibility(View.GONE);
			inviteFacebookCounter.setVisibility(View.GONE);
			inviteCustomBookCounter.setVisibility(View.GONE);

			break;

		default:
			break;
		}
	}
	
	/**
	 * Back is consumed and routed to showConfirmationDialogBox. That method finishes at once when
	 * nothing is selected and asks first otherwise.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmationDialogBox(false);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks before sending SMS. Yes sends everything. No clears the SMS book selection, deselects
	 * custom numbers and sends only if an e-mail, Facebook or custom e-mail recipient remains;
	 * otherwise the dialog just closes.
	 */
	private void showDialogToSendSMS() {

		final Dialog dialog = UIUtil.showInformationDialogBox(
				InvitePageActivity.this, false);

		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(getString(R.string.smsconfirmationtitle));

		TextView displayInfo = (TextView) dialog.findViewById(R.id.new_version);
		displayInfo.setText(getString(R.string.smsconfirmation));

		// select button
		Button cancel_button = (Button) dialog
				.findViewById(R.id.cancel_delete);
		cancel_button.setText(getString(R.string.no));
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					
					// send the remaining invites only if there is an email or facebook recipient
					if( (selectedArrayEmailBook != null 
							&& selectedArrayEmailBook.size() > 0) 
							|| 
							(selectedArrayFacebook != null && selectedArrayFacebook.size() > 0) 
							||
							checkEmailExistsInCustomBook()
							) {
						
						selectedArraySMSBook.clear();
						// deselect the numbers of the custom list
						SelectAllAsync selectAllAsync = new SelectAllAsync(BIND_CUSTOMLIST, false, true);
						selectAllAsync.execute(null, null, null);
						dialog.dismiss();
						
						SendInvitation sendInvitation = new SendInvitation();
						sendInvitation.execute(null, null, null);
						
					} else {
						dialog.dismiss();
					}
				}
			}
		});

		Button ok_button = (Button) dialog.findViewById(R.id.ok_delete);
		ok_button.setText(getString(R.string.yes));
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					SendInvitation sendInvitation = new SendInvitation();
					sendInvitation.execute(null, null, null);
				}
				
			}
		});

		// Back dismisses the dialog. Returning false leaves the key to the dialog's default
		// handling as well.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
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
	 * With any selection, asks before leaving. OK finishes the screen and, when called from the
	 * footer, first switches the footer to tab 1 and starts the home screen. An older confirmation
	 * dialog is dismissed before the new one is shown. With no selection, the screen finishes
	 * right away.
	 */
	public void showConfirmationDialogBox(final boolean ifCallFromFooter) {
		if ((selectedArrayEmailBook != null && selectedArrayEmailBook.size() > 0)
				|| (selectedArraySMSBook != null && selectedArraySMSBook.size() > 0)
				|| (selectedArrayFacebook != null && selectedArrayFacebook
						.size() > 0)
						|| (selectedArrayCustomBook != null && selectedArrayCustomBook.size() > 0)
						) {

			dialog = UIUtil.dismissDialog(dialog);
			dialog = UIUtil.showInformationDialogBox(InvitePageActivity.this, false);

			TextView title = (TextView) dialog.findViewById(R.id.alert_title);
			title.setText(getString(R.string.alertdialogtext));

			TextView displayInfo = (TextView) dialog.findViewById(R.id.new_version);
			displayInfo.setText(getString(R.string.invitecanceldesc));

			// select button
			Button select_button = (Button) dialog.findViewById(R.id.ok_delete);
			select_button.setText(getString(R.string.button_ok_invite));

			// cancel button
			Button cancel_button = (Button) dialog.findViewById(R.id.cancel_delete);
			cancel_button.setText(getString(R.string.buttonCancel));

			select_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					if (ifCallFromFooter) {
						((TabViewFooter) findViewById(R.id.tab_view)).setTabNumber(1);
						((TabViewFooter) findViewById(R.id.tab_view)).startHomeScreen(
								InvitePageActivity.this,
								((TabViewFooter) findViewById(R.id.tab_view))
										.getReferenceId());
					}
					finish();
					overridePendingTransition(0, 0);
				}
			});

			cancel_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Keys other than Back are consumed by returning true. Back returns false so the
			// dialog handles it, and the dialog is dismissed explicitly only for footer calls.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean result = true;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						result = false;
						if (ifCallFromFooter) {
							dialog.dismiss();
						}
					}
					return result;
				}
			});

			dialog.show();
		} else {

			finish();
			overridePendingTransition(0, 0);
		}

	}

	/**
	 * Saves the scroll state of the three book lists for onResume. The custom list is not
	 * included.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if( inviteSMSListView != null ) {
			mInviteSMSBookListState = inviteSMSListView.onSaveInstanceState();
		}
		
		if( inviteEmailListView != null) {
			mInviteEmailListState = inviteEmailListView.onSaveInstanceState();
		}
		
		if(  inviteFacebookListView != null ) {
			mInviteFacebookListState = inviteFacebookListView.onSaveInstanceState();
		}
	}

	/**
	 * Recreates videoFB if it is null and restores the saved scroll states. It also points the
	 * footer at tab 1 with a ReferenceId built from the auth ID of mReferenceId.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if(videoFB == null) {
			videoFB = new VideoToFB(this);
		}
		
		if( inviteSMSListView != null && mInviteSMSBookListState != null ) {
			inviteSMSListView.onRestoreInstanceState(mInviteSMSBookListState);
		}
		
		if( inviteEmailListView != null && mInviteEmailListState != null) {
			inviteEmailListView.onRestoreInstanceState(mInviteEmailListState);
		}
		
		if( inviteFacebookListView != null && mInviteFacebookListState != null ) {
			inviteFacebookListView.onRestoreInstanceState(mInviteFacebookListState);
		}
		
		((TabViewFooter) InvitePageActivity.this.findViewById(R.id.tab_view))
		.setReferenceId(new ReferenceId(Util
				.getAuthIdFromReferenceId(mReferenceId), null));
		((TabViewFooter) InvitePageActivity.this.findViewById(R.id.tab_view)).setTabNumber(1);
	}

	/**
	 * Cancels and drops the photo tasks, then unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelAllAsyncTask(true);
		stopAllAsyncTask();

		if (resultReceiver != null) {
			unregisterReceiver(resultReceiver);
		}
	}

	/**
	 * Builds a comma-terminated recipient list from the book selection plus the selected custom
	 * entries. E-mail mode takes each checked e-mail and each custom e-mail containing "@". Phone
	 * mode takes each checked number after Util.cleanMSISDN, skipping null results, plus custom
	 * numbers without "@". Two cleaned numbers A and B give "A,B,". An empty string means nothing
	 * to send.
	 */
	private String getSelectedList(int whichToPick) {
		String listToPick = "";

		if (whichToPick == BIND_EMAIL) {

			if (selectedArrayEmailBook != null) {
				for (ContactInfoAll cInfo : selectedArrayEmailBook) {
					for (StringClass sInfo : cInfo.getEmailArrayList()) {
						if (sInfo.isSelected()) {
							listToPick += sInfo.getText() + ",";
						}
					}
				}
			}
			
			// custom data
			if(selectedArrayCustomBook != null) {
				for(CommonContactsData cData : selectedArrayCustomBook) {
					if(cData.isSelected() && cData.getContact_type() == 2) {
						if(cData.getEmail() != null && cData.getEmail().length() > 0) {
							if(cData.getEmail().contains("@")) {
								listToPick += cData.getEmail() + ",";
							}
						}
					}
				}
			}
			
		} else if (whichToPick == BIND_PHONENUMBER) {
			if (selectedArraySMSBook != null) {
				for (ContactInfoAll cInfo : selectedArraySMSBook) {
					for (StringClass sInfo : cInfo.getPhoneNumberArrayList()) {
						if (sInfo.isSelected()) {
							String number = sInfo.getText();
							number = Util.cleanMSISDN(number);
							if (null != number) {
								listToPick += number + ",";
							}
						}
					}
				}
			}

			// custom data
			if(selectedArrayCustomBook != null) {
				for(CommonContactsData cData : selectedArrayCustomBook) {
					if(cData.isSelected() && cData.getContact_type() == 1) {
						String number = cData.getNumber();
						
						if(number != null && number.length() > 0) {
							if(!number.contains("@")) {
								number = Util.cleanMSISDN(number);
								listToPick += number + ",";
							}
						}
						
					}
				}
			}	
			
		}

		return listToPick;
	}

	/**
	 * Reports the recipient string to the server under "/RegisterInvites". It is called after SMS
	 * are sent and after a successful e-mail invite.
	 */
	void registerInvites(String recepients) {
		// create VMSC Request

		LogUploader.addLog(TAG, "registerInvites()");

		String id = "id.RegisterInvites";
		ReferenceId referenceId = new ReferenceId(id, mReferenceId);

		Util.commonFunctionToCreateVMSCRequest(InvitePageActivity.this,
				referenceId, "/RegisterInvites",
				"filter.registerinvites", null,
				recepients);
	}

	/**
	 * Index of the friend with this profile ID in selectedArrayFacebook, or -1 if absent; linear
	 * search.
	 */
	int isFBIdSelected(long FbID) {

		// loop throught array
		for (int i = 0; i < selectedArrayFacebook.size(); i++) {

			ContactInfoAll cInfo = selectedArrayFacebook.get(i);
			if (cInfo.getFbProfileId() == FbID) {
				return i;
			}
		}

		return -1;

	}

	/**
	 * Handles every action registered in registerDataReceiver. A Facebook list replaces fbArray
	 * and gets a new adapter, then either the pending invite-all selection or the photo download
	 * starts. Server replies carry a VMSCParsedResponse under "resultMetaData". A successful
	 * e-mail invite registers its recipients, clears that selection and finishes the screen.
	 * Country replies are stored only with success and no-error codes. "filter.killYourselfNow"
	 * finishes the screen.
	 */
	class ResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			// A receiver registered with registerReceiver and no handler runs onReceive on the
			// main thread, so views and fields can be touched directly here.
			if( intent.getAction().equalsIgnoreCase("filter.killYourselfNow") ) {
				finish();
			} else if (intent.getAction().equalsIgnoreCase(
					VMSConstants.FB_RECEIVER_ACTION)) {
				fbArray = intent.getExtras().getParcelableArrayList("contacts");

				fbAdapter = new FacebookListAdapter();
				inviteFacebookListView.setAdapter(fbAdapter);

				UIUtil.cancelProgressDialog(InvitePageActivity.this);
				
				//check if copy all is pressed or not
				if( isFaceBookInviteAllButtonPressed ) {
					UIUtil.showProgressDialog(InvitePageActivity.this, 
							getString(R.string.preparefbselection), getString(R.string.preparefbselection), 
								true, InvitePageActivity.this);
					
					cancelAllAsyncTask(true);
					selectedArrayFacebook.clear();
					SelectAllAsync selectAllAsync = new SelectAllAsync(BIND_FACEBOOK);
					selectAllAsync.execute(null, null, null);
				} else {
					facebookDownloadPics = null;
					facebookDownloadPics = new DownloadImages(BIND_FACEBOOK);
					facebookDownloadPics.execute(null, null, null);
				}
				
			} else {

				Bundle bundle = intent.getExtras();
				if (null != bundle) {
					VMSCParsedResponse mVMSCParsedResponse = (VMSCParsedResponse) bundle.getParcelable("resultMetaData");

					if (intent.getAction().equalsIgnoreCase("filter.inviteSend")) {

						// Only a missing response shows the error toast. A response with other
						// codes skips the success block and just closes the progress dialog below.
						if (null != mVMSCParsedResponse) {

							if (null != mVMSCParsedResponse
									&& VMSCResponseStatus.SUCCESS == mVMSCParsedResponse.getResponseCode()
									&& NetworkStatus.NO_ERROR == mVMSCParsedResponse.getErrorCode()) {

								UIUtil.showToast(InvitePageActivity.this, getString(R.string.emailinvitecompleted), 0);

								// The e-mail recipients are registered before the list is cleared,
								// because getSelectedList reads selectedArrayEmailBook.
								String listSMSSelected = getSelectedList(BIND_EMAIL);
								registerInvites(listSMSSelected);

								selectedArrayEmailBook.clear();
								inviteEmailCounter.setText(getString(R.string.selectedcontacts) + selectedArrayEmailBook.size());
											
								inviteEmailCounter.setVisibility(View.GONE);
								inviteEmailListView.setVisibility(View.GONE);
								
								finish();
								overridePendingTransition(0, 0);
							}

						} else {
							// display error message here
							UIUtil.showToast(InvitePageActivity.this, getString(R.string.inviteissue), 0);
						}

						UIUtil.cancelProgressDialog(InvitePageActivity.this);

					} else if (intent.getAction().equalsIgnoreCase("filter.all.countries.list")) {

						if (mVMSCParsedResponse != null
								&& VMSCResponseStatus.SUCCESS == mVMSCParsedResponse.getResponseCode()
								&& NetworkStatus.NO_ERROR == mVMSCParsedResponse.getErrorCode()
								&& mVMSCParsedResponse.getData() != null) {

							mCountryList = (CountriesList) mVMSCParsedResponse.getData();

						}
						UIUtil.cancelProgressDialog(InvitePageActivity.this);

					} else if (intent.getAction().equalsIgnoreCase(
							"filter.user.country")) {

						if (mVMSCParsedResponse != null
								&& VMSCResponseStatus.SUCCESS == mVMSCParsedResponse.getResponseCode()
								&& NetworkStatus.NO_ERROR == mVMSCParsedResponse.getErrorCode()
								&& mVMSCParsedResponse.getData() != null) {

							userCountry = (Country) mVMSCParsedResponse.getData();

						}

						UIUtil.cancelProgressDialog(InvitePageActivity.this);
					}

				}
			}
		}
	}

	/**
	 * Shows fbArray with checkboxes backed by selectedArrayFacebook; getItem and getItemId return
	 * fixed values. Each getView inflates a new row and checks it when isFBIdSelected finds the
	 * friend. A click adds or removes the friend. Saved photos are decoded with inSampleSize 2,
	 * which halves each side: a 200×200 file loads as 100×100.
	 */
	public class FacebookListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			if (fbArray != null) {
				return fbArray.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View temp = mInflater.inflate(R.layout.contact_row_invite_page, null);

			TextView name_text = (TextView) temp.findViewById(R.id.name_invite_screen);
			name_text.setText(fbArray.get(position).getContactName());
			name_text.setTextColor(Color.BLACK);

			final long fbId = fbArray.get(position).getFbProfileId();

			final CheckBox checkBox = (CheckBox) temp.findViewById(R.id.check_box_invite_screen);

			checkBox.setChecked((isFBIdSelected(fbId) != -1) ? true : false);
			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int ifSelected = -1;

					if (((CheckBox) v).isChecked()) {
						ifSelected = 1;
					}

					if (ifSelected == 1) {
						selectedArrayFacebook.add(fbArray.get(position));
					} else {
						int index = isFBIdSelected(fbId);
						if (index != -1) {
							selectedArrayFacebook.remove(index);
						}
					}

					inviteFacebookCounter.setText(getString(R.string.selectedfbcontacts)
							+ selectedArrayFacebook.size());
				}
			});

			// set image path
			String fbPath = fbArray.get(position).getBitmap_Path();

			if (fbPath != null && !fbPath.trim().equalsIgnoreCase("")) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(fbPath, options);
				if (bm != null) {
					ImageView img = (ImageView) temp.findViewById(R.id.cimage_invite_screen);
					img.setImageBitmap(bm);
				}
			}

			return temp;
		}
	}

	/**
	 * Lists dialogBoxData's numbers or e-mails. Each row's checkbox starts from the choice saved
	 * for this contact (isPhoneNumberSelected) and copies a true state into dialogBoxData, so a
	 * re-opened dialog keeps earlier choices. Later clicks write the new state into dialogBoxData,
	 * which the add button reads.
	 */
	class DialogBoxListAdapter extends BaseAdapter {

		int whichToInflate = -1;

		public DialogBoxListAdapter(int whichToInflate) {
			this.whichToInflate = whichToInflate;
		}

		@Override
		public int getCount() {

			if (whichToInflate == BIND_PHONENUMBER) {
				return dialogBoxData.getPhoneNumberArrayList().size();
			} else if (whichToInflate == BIND_EMAIL) {
				return dialogBoxData.getEmailArrayList().size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {

			if (whichToInflate == BIND_PHONENUMBER) {
				return dialogBoxData.getPhoneNumberArrayList()
						.get(position).getText();
			} else if (whichToInflate == BIND_EMAIL) {
				return dialogBoxData.getEmailArrayList().get(position)
						.getText();
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View tempView = convertView;

			if (tempView == null) {

				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				tempView = mInflater.inflate(R.layout.contacts_dialog, null);
			}

			TextView info = (TextView) tempView.findViewById(R.id.mobile_no);

			CheckBox checkBox = (CheckBox) tempView.findViewById(R.id.check_box);

			String isText = "";

			if (whichToInflate == BIND_PHONENUMBER) {
				isText = dialogBoxData.getPhoneNumberArrayList().get(position)
						.getText();
				info.setText(isText);

			} else if (whichToInflate == BIND_EMAIL) {
				isText = dialogBoxData.getEmailArrayList().get(position)
						.getText();
				info.setText(isText);

			}

			boolean isNumberEmailSelected = isPhoneNumberSelected(isText,
					whichToInflate);

			checkBox.setChecked(isNumberEmailSelected);

			// Only true is copied here. An item that was not previously selected keeps whatever
			// flag dialogBoxData's item already has.
			if (isNumberEmailSelected) {
				if (whichToInflate == BIND_PHONENUMBER) {
					dialogBoxData.getPhoneNumberArrayList().get(position)
							.setSelected(true);
				} else if (whichToInflate == BIND_EMAIL) {
					dialogBoxData.getEmailArrayList().get(position)
							.setSelected(true);
				}
			}

			checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (whichToInflate == BIND_PHONENUMBER) {
						dialogBoxData.getPhoneNumberArrayList().get(position)
								.setSelected(((CheckBox) v).isChecked());
					} else if (whichToInflate == BIND_EMAIL) {
						dialogBoxData.getEmailArrayList().get(position)
								.setSelected(((CheckBox) v).isChecked());
					}
				}
			});

			return tempView;
		}
	}

	/**
	 * Builds a select-all result off the UI thread. Phone and e-mail modes load every number or
	 * e-mail and pick one per contact. Facebook mode copies fbArray. Custom mode sets each entry's
	 * flag to isSelected, or only type 1 entries when isNumbersOnly. onPostExecute stores the
	 * result, updates the counter and restarts any photo task that was cancelled before the
	 * select-all.
	 */
	public class SelectAllAsync extends AsyncTask<Integer, Object, Boolean> {

		int whichToInflate = -1;
		boolean isSelected = false;
		boolean isNumbersOnly = false;
		ArrayList<ContactInfoAll> resultArray = new ArrayList<ContactInfoAll>();

		public SelectAllAsync(int whichToInflate) {
			this.whichToInflate = whichToInflate;
		}

		public SelectAllAsync(int whichToInflate, boolean isSelected, boolean isNumbersOnly) {
			this.whichToInflate = whichToInflate;
			this.isSelected = isSelected;
			this.isNumbersOnly = isNumbersOnly;
		}

		/**
		 * Phone path, step one: collect a bare entry for each contact that has a number and hand
		 * that list to the main thread as selectedArraySMSBook, followed by updateUiSMS, so the
		 * checkmarks show before the numbers are loaded.
		 */
		@Override
		protected Boolean doInBackground(Integer... arg0) {
			if (whichToInflate == BIND_PHONENUMBER) {
				
				Cursor tempCursor = getContentResolver().query(Contacts.CONTENT_URI,
						new String[] { Contacts.DISPLAY_NAME, Contacts._ID },
						Contacts.HAS_PHONE_NUMBER + " = '"
								+ if_contact_has_number + "'", null,
						Contacts._ID + " Asc");

				String contact_iDs = "";

				if (tempCursor != null && tempCursor.getCount() > 0) {
					tempCursor.moveToFirst();
					do {

						ContactInfoAll cInfo = new ContactInfoAll(
								tempCursor.getString(tempCursor
										.getColumnIndex(Contacts.DISPLAY_NAME)));

						cInfo.setRawContactId(Integer
								.parseInt(tempCursor.getString(tempCursor
										.getColumnIndex(Contacts._ID))));
						resultArray.add(cInfo);

						if (contact_iDs.equalsIgnoreCase("")) {
							contact_iDs = tempCursor.getString(tempCursor
									.getColumnIndex(Contacts._ID));
						} else {
							contact_iDs += ","
									+ tempCursor.getString(tempCursor
											.getColumnIndex(Contacts._ID));
						}
					} while (tempCursor.moveToNext());
				} else {

					if (tempCursor != null) {
						tempCursor.close();
					}

					return false;
				}
				tempCursor.close();

				// This bare list is replaced again in onPostExecute by the grouped list built
				// below.
				final ArrayList<ContactInfoAll> firstSMSArray = resultArray;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						selectedArraySMSBook = firstSMSArray;
						updateUiSMS.run();
					}
				});

				// Rows are sorted by CONTACT_ID, so all numbers of one contact are adjacent. The
				// loop starts a new contact whenever the ID changes.
				Cursor cur = getContentResolver().query(Phone.CONTENT_URI,
						new String[] { Phone.NUMBER, Phone.IS_PRIMARY,
								Phone.CONTACT_ID, Phone.DISPLAY_NAME },
						Phone.CONTACT_ID + " in (" + contact_iDs + ")", null,
						Phone.CONTACT_ID + " ASC");

				ArrayList<StringClass> phoneNumbers = new ArrayList<StringClass>();
				int oldId = -1;
				boolean lastEntryDone = true;
				ContactInfoAll cTemp = null;
				int index = 0;
				selectTempArray = new ArrayList<ContactInfoAll>();
				if (cur != null && cur.getCount() > 0) {

					cur.moveToFirst();
					// A contact with one number gets it selected. With several, the IS_PRIMARY
					// ones stay selected, and if none is primary the first is chosen. Example:
					// contact 5 with A (not primary) and B (primary) keeps B; contact 8 with C and
					// D, neither primary, gets C. The last contact is flushed after the loop,
					// because no ID change follows it.
					while (lastEntryDone == true) {
						int curContactID = Integer.parseInt(cur.getString(cur.getColumnIndex(Phone.CONTACT_ID)));
						if (curContactID != oldId) {

							oldId = curContactID;
							if (cTemp != null) {

								if (phoneNumbers.size() == 1) {
									phoneNumbers.get(0).setSelected(true);
								} else if (phoneNumbers.size() > 1) {
									boolean flagIsSelected = false;
									for (StringClass sc : phoneNumbers) {
										if (sc.isSelected()) {
											flagIsSelected = true;
											break;
										}
									}

									if (!flagIsSelected) {
										phoneNumbers.get(0).setSelected(true);
									}
								}

								cTemp.setPhoneNumberArrayList(phoneNumbers);
								selectTempArray.add(cTemp);
							}

							cTemp = new ContactInfoAll("");
							cTemp.setRawContactId(curContactID);
							cTemp.setContactName(cur.getString(cur
									.getColumnIndex(Phone.DISPLAY_NAME)));
							phoneNumbers = new ArrayList<StringClass>();
							StringClass newObject = new StringClass(
									cur.getString(cur.getColumnIndex(Phone.NUMBER)));
							if (cur.getInt(cur.getColumnIndex(Phone.IS_PRIMARY)) == is_phone_email_default_value) {
								newObject.setSelected(true);
							}
							phoneNumbers.add(newObject);

						} else {
							StringClass newObject = new StringClass(
									cur.getString(cur.getColumnIndex(Phone.NUMBER)));
							if (cur.getInt(cur.getColumnIndex(Phone.IS_PRIMARY)) == is_phone_email_default_value) {
								newObject.setSelected(true);
							}
							phoneNumbers.add(newObject);

						}

						lastEntryDone = cur.moveToNext();
						index++;

					}

					if (cTemp != null) {

						if (phoneNumbers.size() == 1) {
							phoneNumbers.get(0).setSelected(true);
						} else if (phoneNumbers.size() > 1) {
							boolean flagIsSelected = false;
							for (StringClass sc : phoneNumbers) {
								if (sc.isSelected()) {
									flagIsSelected = true;
									break;
								}
							}

							if (!flagIsSelected) {
								phoneNumbers.get(0).setSelected(true);
							}

						}

						cTemp.setPhoneNumberArrayList(phoneNumbers);
						selectTempArray.add(cTemp);
					}

				}

				if (cur != null) {
					cur.close();
				}

				// make array equal to this array
				resultArray = selectTempArray;
			} else if (whichToInflate == BIND_EMAIL) {

				// Needs emailJoinQueryWhereClause from setContactNumberEmailAdapter, which is why
				// the e-mail invite-all binds the adapter first.
				Cursor tempCursor = getContentResolver().query(
						RawContacts.CONTENT_URI,
						new String[] { Data._ID, Data.DISPLAY_NAME,
								Data.CONTACT_ID },
						Data._ID + " in (" + emailJoinQueryWhereClause
								+ ")", null, Data.DISPLAY_NAME + " Asc");

				String contact_iDs = "";

				if (tempCursor != null && tempCursor.getCount() > 0) {
					tempCursor.moveToFirst();
					do {
						ContactInfoAll cInfo = new ContactInfoAll(
								tempCursor.getString(tempCursor
										.getColumnIndex(Data.DISPLAY_NAME)));

						cInfo.setRawContactId(Integer
								.parseInt(tempCursor.getString(tempCursor
										.getColumnIndex(Data.CONTACT_ID))));

						resultArray.add(cInfo);
						if (contact_iDs.equalsIgnoreCase("")) {
							contact_iDs = tempCursor.getString(tempCursor
									.getColumnIndex(Data.CONTACT_ID));
						} else {
							contact_iDs += ","
									+ tempCursor.getString(tempCursor
											.getColumnIndex(Data.CONTACT_ID));
						}
					} while (tempCursor.moveToNext());
				} else {

					if (tempCursor != null) {
						tempCursor.close();
					}
					return false;
				}
				tempCursor.close();
				final ArrayList<ContactInfoAll> firstEmailArray = resultArray;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						selectedArrayEmailBook = firstEmailArray;
						updateUiEmail.run();
					}
				});

				// Same grouping as the phone branch, applied to e-mail rows and Email.IS_PRIMARY.
				Cursor cur = getContentResolver().query(Email.CONTENT_URI,
						new String[] { Email.DATA, Email.IS_PRIMARY,
								Email.CONTACT_ID, Email.DISPLAY_NAME },
						Email.CONTACT_ID + " in (" + contact_iDs + ")", null,
						Email.CONTACT_ID + " ASC");

				ArrayList<StringClass> emailList = new ArrayList<StringClass>();
				int oldId = -1;
				boolean lastEntryDone = true;
				ContactInfoAll cTemp = null;
				int index = 0;
				selectTempArray = new ArrayList<ContactInfoAll>();
				if (cur != null && cur.getCount() > 0) {
					cur.moveToFirst();
					while (lastEntryDone == true) {
						int curContactID = Integer.parseInt(cur.getString(cur
								.getColumnIndex(Email.CONTACT_ID)));
						if (curContactID != oldId) {
							oldId = curContactID;
							if (cTemp != null) {
								if (emailList.size() == 1) {
									emailList.get(0).setSelected(true);
								} else if (emailList.size() > 1) {
									boolean flagIsSelected = false;
									for (StringClass sc : emailList) {
										if (sc.isSelected()) {
											flagIsSelected = true;
											break;
										}
									}

									if (!flagIsSelected) {
										emailList.get(0).setSelected(true);
									}
								}

								cTemp.setEmailArrayList(emailList);
								selectTempArray.add(cTemp);
							}
							cTemp = new ContactInfoAll("");
							cTemp.setRawContactId(curContactID);
							cTemp.setContactName(cur.getString(cur
									.getColumnIndex(Email.DISPLAY_NAME)));
							emailList = new ArrayList<StringClass>();
							StringClass newObject = new StringClass(
									cur.getString(cur.getColumnIndex(Email.DATA)));
							if (cur.getInt(cur.getColumnIndex(Email.IS_PRIMARY)) == is_phone_email_default_value) {
								newObject.setSelected(true);
							}
							emailList.add(newObject);

						} else {
							StringClass newObject = new StringClass(
									cur.getString(cur.getColumnIndex(Email.DATA)));
							if (cur.getInt(cur.getColumnIndex(Email.IS_PRIMARY)) == is_phone_email_default_value) {
								newObject.setSelected(true);
							}
							emailList.add(newObject);

						}

						lastEntryDone = cur.moveToNext();
						index++;

					}
				}

				if (cTemp != null) {

					if (emailList.size() == 1) {
						emailList.get(0).setSelected(true);
					} else if (emailList.size() > 1) {
						boolean flagIsSelected = false;
						for (StringClass sc : emailList) {
							if (sc.isSelected()) {
								flagIsSelected = true;
								break;
							}
						}

						if (!flagIsSelected) {
							emailList.get(0).setSelected(true);
						}

					}

					cTemp.setEmailArrayList(emailList);
					selectTempArray.add(cTemp);
				}

				if (cur != null) {
					cur.close();
				}
				// make array equal to this array
				resultArray = selectTempArray;

			} else if (whichToInflate == BIND_FACEBOOK) {
				// fbArray is read directly. Both Facebook invite-all paths start this task only
				// after fbArray has been set.
				for (ContactInfoAll cInfo : fbArray) {
					resultArray.add(cInfo);
				}
			} else if (whichToInflate == BIND_CUSTOMLIST) {

				if (selectedArrayCustomBook == null) {
					selectedArrayCustomBook = new ArrayList<CommonContactsData>();
				}

				if (selectedArrayCustomBook.size() > 0) {

					for (int i = 0; i < selectedArrayCustomBook.size(); i++) {

						if (isNumbersOnly) {

							if (selectedArrayCustomBook.get(i).getContact_type() == 1) {
								selectedArrayCustomBook.get(i).setSelected(isSelected);
							}

						} else {
							selectedArrayCustomBook.get(i).setSelected(isSelected);
						}

					}

				}

			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {

				// onPostExecute already runs on the UI thread, so runOnUiThread executes
				// updateUiSMS immediately.
				if (whichToInflate == BIND_PHONENUMBER) {

					selectedArraySMSBook = resultArray;
					runOnUiThread(updateUiSMS);
					inviteSMSBookCounter.setText(getString(R.string.selectedcontacts)
													+ selectedArraySMSBook.size());

				} else if (whichToInflate == BIND_EMAIL) {

					selectedArrayEmailBook = resultArray;
					runOnUiThread(updateUiEmail);
					inviteEmailCounter.setText(getString(R.string.selectedcontacts)
							+ selectedArrayEmailBook.size());

				} else if (whichToInflate == BIND_FACEBOOK) {

					// Facebook results are appended. Every caller clears selectedArrayFacebook
					// before starting the task, so no friend is added twice.
					selectedArrayFacebook.addAll(resultArray);
					runOnUiThread(updateUiFB);
					inviteFacebookCounter.setText(getString(R.string.selectedfbcontacts)
													+ selectedArrayFacebook.size());

				} else if (whichToInflate == BIND_CUSTOMLIST) {

					if (null != mCustomListArrayAdapter) {
						mCustomListArrayAdapter.notifyDataSetChanged();
					}

					setSelectedCustomArrayCount();

				}

				// Restarts the photo task that the invite-all button cancelled, if its list is
				// visible.
				startAsyncTask(whichToInflate);
			} else {

				UIUtil.cancelProgressDialog(getApplicationContext());
			}
		}
	}

	// sends the selected invites by SMS, e-mail request and Facebook
	class SendInvitation extends AsyncTask<Object, Object, Boolean> {

		public SendInvitation() {

		}

		/**
		 * Shows the sending progress dialog. Cancelling it reaches onCancel and closes the screen.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UIUtil.showProgressDialog(InvitePageActivity.this, 
					getString(R.string.sendinginvite), getString(R.string.sendinginvite), true,
						InvitePageActivity.this);
		}

		/**
		 * Reads both recipient lists, sends one SMS per number with SmsManager.sendTextMessage and
		 * registers them. It then requests the e-mail invites from the server and shares a link
		 * with each selected Facebook friend. The e-mail result arrives later as
		 * "filter.inviteSend".
		 */
		@Override
		protected Boolean doInBackground(Object... params) {

			// Generate string for Emails/SMS
			String inviteDataStringEmail = getSelectedList(BIND_EMAIL);
			String inviteDataStringSMS = getSelectedList(BIND_PHONENUMBER);
			
			if (!inviteDataStringSMS.equalsIgnoreCase("")) {
				// send sms for invite
				String smsTextData = getString(R.string.emailbody1)
						+ VMSConstants.APP_EMAIL_SHARE_TEXT1 + "\n\n"
						+ VMSConstants.APP_EMAIL_SHARE_VMSC_LINK_FOR_USER + "\n\n\n"
						+ getString(R.string.emailbody3) + " "
						+ VMSConstants.ACCOUNT_ID_SPECIFIC_WEB_URL + "  "
						+ getString(R.string.emailbody2) + "\n";

				SmsManager smsManager = SmsManager.getDefault();

				// The trailing comma from getSelectedList produces no empty recipient, because
				// String.split drops trailing empty strings: "A,B," gives two numbers.
				String[] recepients = inviteDataStringSMS.split(",");
				for (String number : recepients) {
					smsManager.sendTextMessage(number, null, smsTextData, null,
							null);
				}
				registerInvites(inviteDataStringSMS);
			}

			if (!inviteDataStringEmail.equalsIgnoreCase("")) {
				// send email
				Util.commonFunctionToCreateVMSCRequest(InvitePageActivity.this,
						mReferenceId,
						"/InviteFriends",
						"filter.inviteSend", null,
						inviteDataStringEmail);
			}

			// One share per selected friend through videoFB, issued from the task's background
			// thread.
			for (ContactInfoAll cInfo : selectedArrayFacebook) {
				videoFB.shareLinkToFriend("www.videoapp.example", null,
						getString(R.string.sendfbtext),
						getString(R.string.sendfbdesc),
						cInfo.getFbProfileId());
			}
			
			return true;
		}

		/**
		 * Clears and hides the Facebook and SMS selections that were just sent, and shows a toast
		 * for each. Custom entries keep their flags.
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);

			cancelAllAsyncTask(true);
			// in case of facebook display and clear list both facebook as well as sms/email
			if (selectedArrayFacebook != null
					&& selectedArrayFacebook.size() > 0) {

				UIUtil.showToast(InvitePageActivity.this, 
						getString(R.string.fbinvitecompleted));

				selectedArrayFacebook.clear();
				inviteFacebookCounter.setText(getString(R.string.selectedfbcontacts)
												+ selectedArrayFacebook.size());
				
				// set visibility here
				inviteFacebookCounter.setVisibility(View.GONE);
				inviteFacebookListView.setVisibility(View.GONE);
			}

			if (selectedArraySMSBook != null
					&& selectedArraySMSBook.size() > 0) {

				UIUtil.showToast(InvitePageActivity.this, 
						getString(R.string.smsinvitecompleted));

				selectedArraySMSBook.clear();
				inviteSMSBookCounter.setText(getString(R.string.selectedcontacts)
												+ selectedArraySMSBook.size());
				
				// set visibility here
				inviteSMSBookCounter.setVisibility(View.GONE);
				inviteSMSListView.setVisibility(View.GONE);
			}

			// with pending e-mail invites the broadcast receiver finishes the screen
			if (getSelectedList(BIND_EMAIL).length() == 0) {
				UIUtil.cancelProgressDialog(InvitePageActivity.this);
				finish();
				overridePendingTransition(0, 0);
			}

		}
	}
}
