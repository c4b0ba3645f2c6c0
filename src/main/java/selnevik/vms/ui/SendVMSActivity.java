/*
 * Runs the compose-and-send screen for an upload request passed in the intent (or restored from
 * saved state): it collects recipients, a title, optional Facebook and Twitter posting and a
 * location fix, then queues the request with the provider. Recipients live in mainContactList.
 * Entries come from the request, from fixed entries for the app mode, from the provider's groups
 * reply, from stored blogger accounts, from the typed To field, from the recent-recipients
 * dropdown and from the system contact picker; the selected flag on each row decides who receives
 * the message. All provider work goes through permission-guarded broadcasts, and the replies,
 * location fixes and login results come back through ResultReceiver. Send, draft save and delete
 * all change the same mVmsUploadRequest and broadcast it. The flags isAddedToOutbox and isDeleting
 * decide whether onPause also saves a draft.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.contacts.picker.ContactAccessor;
import selnevik.vms.contacts.picker.ContactInfo;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.facebook.VideoToFB;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ColumnNames;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.LocationProvider;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.CommonContactListContainer;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.GroupsMediaBank;
import selnevik.vms.structs.GroupsMediaBankList;
import selnevik.vms.structs.LocationData;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.twitter.ShareTwitter;
import selnevik.vms.twitter.TwitterUtils;
import selnevik.vms.util.BMPUtil;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * This Activity use for send information to another user.
 */
public class SendVMSActivity extends Activity implements OnEditorActionListener, OnCancelListener, View.OnClickListener {
    
    /**
     * Log tag passed to LogUploader for every lifecycle and error entry written by this screen.
     */
    private static final String TAG = SendVMSActivity.class.getSimpleName();
    /**
     * Latest GPS fix, taken from the request, the "gpsLocationMetadata" extra or a
     * "gpsLocationReceiver" broadcast; compared with networkLocation by accuracy whenever a fix is
     * copied into the request.
     */
    private LocationData gpsLocation;
    /**
     * Latest network fix, taken from the request, the "networkLocationMetadata" extra or a
     * "networkLocationReceiver" broadcast; chosen over gpsLocation only when its accuracy value is
     * strictly smaller.
     */
    private LocationData networkLocation;
    /**
     * The request being composed, read from the "vmsUploadData" extra or saved state; it is
     * changed in place and broadcast for send, draft and delete. onStart, setSendPageView and the
     * send path read it directly, so it must be set by the end of onCreate.
     */
    private VMSUploadRequest mVmsUploadRequest = null;
    /**
     * Numbers and emails ticked in the contact-chooser dialog; ContactsAdapter clears it when a
     * dialog opens, and the contacts_added click copies it into mainContactList.
     */
    private ArrayList<CommonContactsData> mAddContacts = null;
    /**
     * Every recipient row shown by ListAdapter; a row's selected flag decides whether
     * fillSelectedArrayFromMainList sends to it. Rows added by hand go to index 0, and rows from
     * the request, provider and accounts are appended.
     */
    private ArrayList<CommonContactsData> mainContactList = null;
    /**
     * Snapshot of the selected rows of mainContactList, rebuilt on each
     * fillSelectedArrayFromMainList call; null until the first call, which isSavingInDB treats as
     * no recipients.
     */
    private ArrayList<CommonContactsData> selectedArrayToSend = null;
    /**
     * Recent recipients from the provider reply; null until that reply arrives, in which case
     * AdapterFilter offers only the fixed mode entries.
     */
    private ArrayList<CommonContactsData> recentRecipientsContactsArr = null;
    /**
     * The rows currently offered in the To dropdown, replaced by AdapterFilter.publishResults;
     * positions passed to recentReceipientContactIsSelected index into this list.
     */
    private ArrayList<CommonContactsData> recentRecipientsFilteredArr = null;
    /**
     * Receiver for provider replies, location fixes and login results; created and registered
     * once, unregistered in onDestroy.
     */
    private ResultReceiver mReceiver = null;
    /**
     * The user's country from the "filter.user.country" reply; passed with mCountryList to
     * Util.getValidatedMsisdn to turn typed numbers into msisdn values, and kept in saved state.
     */
    private Country userCountry = null;
    /**
     * Country list from the "filter.all.countries.list" reply, used with userCountry for number
     * validation and kept in saved state.
     */
    private CountriesList mCountryList = null;
    /**
     * Dropdown adapter for the To field; it is attached only after the recent-recipients reply
     * arrives, so the field has no suggestions before then.
     */
    private RecentRecipientsAdapter adapter;
    /**
     * Adapter for the recipient list view; notified after every change to mainContactList.
     */
    private ListAdapter mListAdapter = null;
    /**
     * Filter for the dropdown, created lazily by RecentRecipientsAdapter.getFilter and reused
     * afterwards.
     */
    private AdapterFilter mFilter;
    /**
     * Facebook helper used to check the session and to start authentication when the Facebook box
     * is ticked.
     */
    private VideoToFB videoFB = null;
    /**
     * Contact-chooser dialog built by bindView when a picked contact has more than one number or
     * email; dismissed by the contacts_added click or the back key.
     */
    private Dialog globalDialog;
    /**
     * Last state asked for on the Facebook or Twitter checkbox; if login was needed, the
     * login-success broadcast ticks the box only when this is still true.
     */
    private boolean isChecked = false;
    /**
     * Path of the thumbnail file once found; setMediaThumbImage runs its default search only while
     * this is null, so a found path is reused on later redraws.
     */
    private String thumbPath = null;
    /**
     * Set when the request has been broadcast as send or draft, so a later pause does not save it
     * again; onResume clears it.
     */
    private boolean isAddedToOutbox = false;
    /**
     * True while a dropdown row has been chosen, so addToFieldTextToSelectedList does not also
     * treat the To field text as a typed recipient.
     */
    private boolean isSelectedAnythingFromRecentList = false;
    /**
     * Result of isSavingInDB at the last saveTheVMS call, exposed through isSaving().
     */
    private boolean isSaving = false;
    /**
     * Set by delete and by cancelling the progress dialog so onPause skips the automatic draft
     * save; onResume clears it.
     */
    private boolean isDeleting = false;
    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    final int PICK_CONTACT_REQUEST = 10600;
    /**
     * Dialog listing the members of a group row, built by showGroupContactsDialogBox.
     */
    private Dialog groupInfoDialog;
    /**
     * Members of the group shown in groupInfoDialog; ContactsInfoShowAdapter reads it directly.
     */
    ArrayList<CommonContactsData> groupInfoData = null;
    /**
     * Marks a text-only message: the title must be non-empty to send, it alone decides draft
     * saving, and the profile picture is used as the thumbnail. Set from the intent or, for
     * drafts, derived in onCreate.
     */
    boolean isTextMessage = false;
    /**
     * Chooses the upload method type stored in the request when sending: 0 when true, 1 when
     * false.
     */
    boolean isWifiUploadOnly = false;
    /**
     * From the "isFromAlert" extra; adds a preselected fixed recipient for the PORTWATCH and
     * METROWATCH modes.
     */
    private boolean isFromAlert = false;
    /**
     * Share type from the "isProductShare" extra, default 1; for drafts, request values 2 to 5
     * override it. It controls the thumbnail lookup, whether the title is editable, whether the
     * social checkboxes show and whether media-bank groups are listed.
     */
    private int typeOfShare = 1;
    /**
     * Parcel from the "isProductShareData" extra; here it is only carried through saved instance
     * state.
     */
    private SubscriptionData sData = null;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Startup order matters: lists and adapters exist before getDataFromIntent fills
        // mainContactList, and the receiver is registered before any provider request is sent, so
        // replies are not missed.
        LogUploader.addLog(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which is why the title bar is
        // removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_vms);
        // Asks for location updates early so a fix may arrive before the user sends; nothing is
        // sent when location use is not allowed.
        registerLocationListener();
        mListAdapter = new ListAdapter();
        mAddContacts = new ArrayList<CommonContactsData>();
        mainContactList = new ArrayList<CommonContactsData>();
        recentRecipientsContactsArr = new ArrayList<CommonContactsData>();
        videoFB = new VideoToFB(SendVMSActivity.this);
        adapter = new RecentRecipientsAdapter();
        isSaving = false;
        // Registers for all reply actions before the recent-recipients and groups requests further
        // down are broadcast.
        registerDataReceiver();
        // Get the upload request from the Intent
        getDataFromIntent();
        if (null != mVmsUploadRequest) {
            // For anything but a draft, a missing or invalid location in the request is replaced
            // with the best fix known so far, and the location listener is then stopped.
            if (UploadMode.DRAFT != mVmsUploadRequest.getUploadMode()) {
                if (null != mVmsUploadRequest.getSelectedContactsArrayForSendingVMS()) {
                    if (Util.isGPSLocationUseAllowed(this)) {
                        if (null == mVmsUploadRequest.getLocationData() || !mVmsUploadRequest.getLocationData().isVaildData()) {
                            fillLocationDataInUploadRequest(mVmsUploadRequest);
                        }
                        stopLocationProvider();
                    }
                    // Each contact already chosen in the request is marked selected and appended
                    // to the visible list.
                    ArrayList<CommonContactsData> cRecepientData = mVmsUploadRequest.getSelectedContactsArrayForSendingVMS().getCommonContactList();
                    for (CommonContactsData commonContactsData : cRecepientData) {
                        commonContactsData.setSelected(true);
                        mainContactList.add(commonContactsData);
                    }
                }
            } else {
                // Drafts keep their share type: request values 2, 3, 4 and 5 are copied, while any
                // other value leaves the intent's typeOfShare, e.g. request value 1 with no extra
                // leaves the default 1.
                if (mVmsUploadRequest.getTypeOfShare() == 2)
                    typeOfShare = 2;
                else if (mVmsUploadRequest.getTypeOfShare() == 3)
                    typeOfShare = 3;
                else if (mVmsUploadRequest.getTypeOfShare() == 4)
                    typeOfShare = 4;
                else if (mVmsUploadRequest.getTypeOfShare() == 5)
                    typeOfShare = 5;
                // A draft with zero chunks and a created id of "0" is treated as a text message,
                // except for share type 5. getCreatedVMSId must be non-null here.
                if (mVmsUploadRequest.getTotal_chunks() == 0 && mVmsUploadRequest.getCreatedVMSId().equalsIgnoreCase("0")) {// for text message
                    if (typeOfShare != 5)
                        isTextMessage = true;
                }
                // Drafts add their stored recipients only when the list exists and has at least
                // one entry.
                if (mVmsUploadRequest.getSelectedContactsArrayForSendingVMS() != null
                                && mVmsUploadRequest.getSelectedContactsArrayForSendingVMS().getCommonContactList() != null
                                && mVmsUploadRequest.getSelectedContactsArrayForSendingVMS().getCommonContactList().size() > 0) {
                    ArrayList<CommonContactsData> cRecepientData = mVmsUploadRequest.getSelectedContactsArrayForSendingVMS().getCommonContactList();
                    for (CommonContactsData commonContactsData : cRecepientData) {
                        commonContactsData.setSelected(true);
                        mainContactList.add(commonContactsData);
                    }
                }
            }
        }
        // An alert adds one preselected fixed recipient of type 4: "Dispatch Center" with number
        // 811 in PORTWATCH mode, or "MetroWatch" with 911 in METROWATCH mode; other modes add
        // nothing.
        if (isFromAlert) {
            if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH) {
                CommonContactsData contacts = new CommonContactsData();
                contacts.setContact_type(4);
                contacts.setName("Dispatch Center");
                contacts.setNumber("811");
                contacts.setMsisdn("811");
                contacts.setSelected(true);
                mainContactList.add(contacts);
            } else if (ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
                CommonContactsData contacts = new CommonContactsData();
                contacts.setContact_type(4);
                contacts.setName("MetroWatch");
                contacts.setNumber("911");
                contacts.setMsisdn("911");
                contacts.setSelected(true);
                mainContactList.add(contacts);
            }
        }
        // The reply arrives as "filter.getRecentRecipientsMobile" and fills the To dropdown.
        sendBCRequestForRecentRecipientsContactsList();
        // The reply arrives as "filter.getSendGroupsList" and appends groups, contacts and then
        // blogger accounts to mainContactList.
        sendBCRequestForGroupsList();
        // Saved state is applied only when the intent carried no upload request.
        getDataFromSavedInstance(savedInstanceState);
        // The thumbnail is drawn once here and again when the thumb broadcasts arrive.
        setMediaThumbImage();
        setSendPageView();
    }
    
    /**
     * Adds the fixed, banner and stored blogger accounts to the main contact list.
     */
    private void setBloggerAccountInMainList() {
        // Accounts are gathered in a fixed order: mode entries, then banner entries, then stored
        // blogger accounts from the database.
        AccountsList bloggerAccountsTemp = ContentProviderManager.getBloggerAccountsFromDB(SendVMSActivity.this);
        AccountsList bloggerAccounts = new AccountsList();
        // PORTWATCH mode adds 811 "Dispatch Center" and 812 "Anonymous Reporting"; METROWATCH adds
        // 911 "MetroWatch"; other modes add no fixed accounts.
        if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH) {
            Account account = new Account();
            account.setAccount_id(0);
            account.setAccount_type(1);
            account.setAuth_id("");
            account.setMsisdn("811");
            account.setNickname("Dispatch Center");
            account.setEmail_address("");
            bloggerAccounts.addAccount(account);
            Account account2 = new Account();
            account2.setAccount_id(0);
            account2.setAccount_type(1);
            account2.setAuth_id("");
            account2.setMsisdn("812");
            account2.setNickname("Anonymous Reporting");
            account2.setEmail_address("");
            bloggerAccounts.addAccount(account2);
        } else if (ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
            Account account = new Account();
            account.setAccount_id(0);
            account.setAccount_type(1);
            account.setAuth_id("");
            account.setMsisdn("911");
            account.setNickname("MetroWatch");
            account.setEmail_address("");
            bloggerAccounts.addAccount(account);
        }
        // Each banner entry is split on commas, with the first part as the nickname and the second
        // as the msisdn, so every entry needs at least one comma; e.g. "Name,123" gives nickname
        // "Name" and msisdn "123".
        for (String bannerBlog : Util.dashBoardBannerBloggerData) {
            Account account = new Account();
            account.setAccount_id(0);
            account.setAccount_type(1);
            account.setAuth_id("");
            account.setMsisdn(bannerBlog.split(",")[1]);
            account.setNickname(bannerBlog.split(",")[0]);
            account.setEmail_address("");
            bloggerAccounts.addAccount(account);
        }
        // Stored blogger accounts are appended after the fixed and banner entries when the
        // database returns any.
        if (null != bloggerAccountsTemp && null != bloggerAccountsTemp.getAccountList() && bloggerAccountsTemp.getAccountList().size() > 0) {
            for (Account temp : bloggerAccountsTemp.getAccountList()) {
                bloggerAccounts.addAccount(temp);
            }
        }
        // An account is skipped if any non-group row (groups are types 3 and 6) already has its
        // msisdn as number or msisdn, ignoring case; e.g. the 811 row added for an alert keeps the
        // fixed Dispatch Center account from being listed twice.
        if (null != bloggerAccounts && null != bloggerAccounts.getAccountList() && bloggerAccounts.getAccountList().size() > 0) {
            for (Account blogAccount : bloggerAccounts.getAccountList()) {
                boolean found = false;
                for (CommonContactsData tempCheckData : mainContactList) {
                    if (tempCheckData.getContact_type() == 3 || tempCheckData.getContact_type() == 6)
                        continue; // skip it if it is group
                    if (null != tempCheckData.getNumber() && tempCheckData.getNumber().equalsIgnoreCase(blogAccount.getMsisdn())) {
                        found = true;
                        break;
                    } else if (null != tempCheckData.getMsisdn() && tempCheckData.getMsisdn().equalsIgnoreCase(blogAccount.getMsisdn())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    CommonContactsData commonContactsData = new CommonContactsData();
                    // The row name is the user name when non-blank, else the nickname when
                    // non-blank, else left unset; new rows are type 4 with count 0 and are not
                    // selected.
                    if (null != blogAccount.getUserName() && !blogAccount.getUserName().trim().equalsIgnoreCase(""))
                        commonContactsData.setName(blogAccount.getUserName());
                    else if (null != blogAccount.getNickname() && !blogAccount.getNickname().trim().equalsIgnoreCase(""))
                        commonContactsData.setName(blogAccount.getNickname());
                    commonContactsData.setNumber(blogAccount.getMsisdn());
                    commonContactsData.setCount(0);
                    commonContactsData.setMsisdn(blogAccount.getMsisdn());
                    commonContactsData.setContact_type(4);
                    mainContactList.add(commonContactsData);
                }
            }
        }
        // Media-bank groups are listed only for share type 5.
        if (typeOfShare == 5)
            setMediaBankGroupsInMainList();
    }
    
    /**
     * set its as media-bank group in main-contact list
     */
    private void setMediaBankGroupsInMainList() {
        // Groups come from the local database rather than a provider broadcast.
        GroupsMediaBankList groupsList = ContentProviderManager.getMediaBankGroupsFromDB(this);
        if (null != groupsList && null != groupsList.getGroups() && groupsList.getGroups().size() > 0) {
            for (GroupsMediaBank groupData : groupsList.getGroups()) {
                boolean found = false;
                // A type 6 row with the same group id has only its member count refreshed;
                // otherwise a new unselected type 6 row is appended with an empty number and
                // msisdn, and ListAdapter shows it as e.g. "Team (7)" for 7 users.
                for (int i = 0; i < mainContactList.size(); i++) {
                    CommonContactsData tempCheckData = mainContactList.get(i);
                    if (tempCheckData.getContact_type() == 6 && tempCheckData.getGroup_id() == groupData.getGroup_id()) {
                        found = true;
                        mainContactList.get(i).setCount(groupData.getUsersCount());
                        break;
                    }
                }
                if (!found) {
                    CommonContactsData commonContactsData = new CommonContactsData();
                    commonContactsData.setGroup_id(groupData.getGroup_id());
                    commonContactsData.setName(groupData.getName());
                    commonContactsData.setNumber("");
                    commonContactsData.setCount(groupData.getUsersCount());
                    commonContactsData.setMsisdn("");
                    commonContactsData.setContact_type(6);
                    mainContactList.add(commonContactsData);
                }
            }
        }
    }
    
    /**
     * send request to the content provider for recent recipients
     */
    private void sendBCRequestForRecentRecipientsContactsList() {
        // The reply is matched in ResultReceiver by the action "filter.getRecentRecipientsMobile"
        // and by the request id "id.recentRecipients.MobileNumber".
        Util.sendDataRequestToCP(this, new ReferenceId("id.recentRecipients.MobileNumber", null),
                        "filter.getRecentRecipientsMobile", VMSCRequestMode.NEW_SINGLE, 2);
    }
    
    /**
     * send request to the content provider for sent groups list.
     */
    private void sendBCRequestForGroupsList() {
        // The reply is matched by the action "filter.getSendGroupsList" and by the request id
        // "id.sendGroupsList".
        Util.sendDataRequestToCP(this, new ReferenceId("id.sendGroupsList", null), "filter.getSendGroupsList",
                        VMSCRequestMode.NEW_SINGLE, 2);
    }
    
    /**
     * return isSaving value.
     * 
     * @return
     */
    public boolean isSaving() {
        // Reflects only the last saveTheVMS call; false before the first pause.
        return isSaving;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        LogUploader.addLog(TAG, "onStart()");
        // The footer tab gets a reference id whose parent is the auth id taken from the request's
        // reqId, so this needs mVmsUploadRequest set.
        TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
        ReferenceId mReferenceId = new ReferenceId();
        mReferenceId.setId("id.createVms");
        mReferenceId.setParentId(new ReferenceId(Util.getAuthIdFromReferenceId(mVmsUploadRequest.getReqId()), null));
        tabs.setReferenceId(mReferenceId);
        tabs.setTabNumber(2);
        TextView textViewComponent = (TextView) ((AllScreensHeader) findViewById(R.id.all_screens_header)).findViewById(R.id.header_textview);
        textViewComponent.setText(getString(R.string.vmsSendandShare));
        // making progress dialog visible to check user available country are downloaded or not.
        UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);
        // Country data is requested on every start, so returning to the screen reloads both
        // country results used for number validation.
        sendUserCountryDataRequest();
        sendCountriesListDataRequest();
        // if the folder is not present then create new one
        Util.createFolderForImagesInSDCard(1104);
        // for Google analytics page view
        Provider.addPageViewToGA(this, "SendAndShare");
    }
    
    @Override
    protected void onStop() {
        LogUploader.addLog(TAG, "onStop()");
        super.onStop();
    }
    
    /**
     * Set the data FOR send GUI, Button click Listeners and listeners of the AutoCompleteTextView
     */
    private void setSendPageView() {
        // The title field is filled from the request and locked for share type 5.
        EditText title = (EditText) findViewById(R.id.title);
        if (null != mVmsUploadRequest.getTitle()) {
            title.setText(mVmsUploadRequest.getTitle());
        }
        if (typeOfShare == 5)
            title.setEnabled(false);
        // AutoCompleteTextView
        final AutoCompleteTextView to = (AutoCompleteTextView) findViewById(R.id.to);
        // A threshold at or below zero is applied as 1 by AutoCompleteTextView, and a drop-down
        // width of -1 is MATCH_PARENT, so the list spans the screen.
        to.setThreshold(-1);
        // Editor actions and clicks on the To field both go to this activity's handlers.
        to.setOnEditorActionListener(this);
        to.setOnClickListener(this);
        to.setDropDownWidth(-1);
        to.requestFocus();
        // Losing focus closes the dropdown so it does not stay over the recipient list.
        to.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    ((AutoCompleteTextView) v).dismissDropDown();
                }
            }
        });
        // Delete asks for confirmation before anything is broadcast.
        Button delete_button = (Button) findViewById(R.id.delete_button);
        delete_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showAlertToConfirmDelete(mVmsUploadRequest);
            }
        });
        // Send checks in order: a text message needs a non-blank title, then at least one
        // recipient or social post, then the Wi-Fi rule.
        Button send = (Button) findViewById(R.id.send_button);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // put validation for single line title
                if (isTextMessage && ((EditText) findViewById(R.id.title)).getText().toString().trim().length() == 0) {
                    UIUtil.showToast(SendVMSActivity.this, getString(R.string.entertextvalidation), Toast.LENGTH_LONG);
                } else {
                    // fillSelectedArrayFromMainList also adds any text left in the To field before
                    // checking.
                    if (fillSelectedArrayFromMainList()) {
                        // stop location listener
                        Intent i = new Intent("unRegisterLocationListener");
                        sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
                        fillLocationDataInUploadRequest(mVmsUploadRequest);
                        // when only Wi-Fi upload is allowed, ask before sending without Wi-Fi
                        if (VMSConstants.wifiUploadOnlyState && !isTextMessage && mVmsUploadRequest.getTypeOfShare() != 2
                                        && mVmsUploadRequest.getTypeOfShare() != 3 && mVmsUploadRequest.getTypeOfShare() != 5) {
                            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            // On Wi-Fi the request is sent marked Wi-Fi-only; without Wi-Fi the
                            // user is asked whether to send over any network.
                            if (mWifi.isConnected()) {
                                VMSConstants.isWifiConnected = true;
                                isWifiUploadOnly = true;
                                callForSendVMS();
                            } else {
                                VMSConstants.isWifiConnected = false;
                                showAlertTForSendingVMSWithoutWifiState();
                            }
                        } else {
                            callForSendVMS();
                        }
                    } else {
                        UIUtil.showToast(SendVMSActivity.this, getString(R.string.pleaseEnterRecipients), Toast.LENGTH_LONG);
                    }
                }
            }
        });
        // The picker result comes back to onActivityResult under PICK_CONTACT_REQUEST.
        ImageView selectFromContacts = (ImageView) findViewById(R.id.select_from_contacts);
        selectFromContacts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                ContactAccessor mContactAccessor = ContactAccessor.getInstance();
                Intent intent = mContactAccessor.getPickContactIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, PICK_CONTACT_REQUEST);
            }
        });
        
        // The Facebook controls are hidden unless the share type is 4 or the app is in sharing
        // mode; the Twitter block below follows the same rule.
        CheckBox check_facebook_login = ((CheckBox) findViewById(R.id.check_facebook_login));
        if (typeOfShare != 4 && !ApplicationStartPoint.isSharing()) {
            check_facebook_login.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.facebook_text)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.facebook)).setVisibility(View.GONE);
        }
        // The box is first cleared and is ticked again only when the Facebook session is valid,
        // with the request's Facebook flag set to match; otherwise authentication starts and
        // isChecked lets the login-success broadcast tick it later.
        check_facebook_login.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundbutton, final boolean flag) {
                isChecked = flag;
                ((CheckBox) findViewById(R.id.check_facebook_login)).setChecked(false);
                if (!videoFB.isFacebookSessionValid()) {
                    videoFB.getAuthentication();
                } else {
                    ((CheckBox) findViewById(R.id.check_facebook_login)).setChecked(flag);
                    mVmsUploadRequest.setPostOnFB(flag);
                }
            }
        });
        CheckBox check_twitter_login = ((CheckBox) findViewById(R.id.check_twitter_login));
        if (typeOfShare != 4 && !ApplicationStartPoint.isSharing()) {
            check_twitter_login.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.twitter_text)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.twitter)).setVisibility(View.GONE);
        }
        // Twitter follows the same pattern: without stored credentials a Google Analytics event is
        // logged and either the no-connection dialog or the ShareTwitter screen is shown; with
        // credentials the box and the request flag follow the new state.
        check_twitter_login.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundbutton, final boolean flag) {
                isChecked = flag;
                ((CheckBox) findViewById(R.id.check_twitter_login)).setChecked(false);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SendVMSActivity.this);
                if (!TwitterUtils.isAuthenticatedDirect(prefs)) {
                    Provider.addEventToGA(SendVMSActivity.this, "UI_Interaction", "TwitterLogin", "Settings");
                    if (!Util.isInternetConnectionAvaliable(SendVMSActivity.this, false)) {
                        UIUtil.handleErrorDialogs(SendVMSActivity.this, NetworkStatus.NO_INTERNET_CONNECTION, false);
                    } else {
                        Intent intent = new Intent(SendVMSActivity.this, ShareTwitter.class);
                        intent.putExtra("requestMetaData", "");
                        startActivity(intent);
                    }
                } else {
                    ((CheckBox) findViewById(R.id.check_twitter_login)).setChecked(flag);
                    mVmsUploadRequest.setPostOnTwitter(flag);
                }
            }
        });
        // The recipient list is bound after all listeners are set.
        ListView selectedListView = (ListView) findViewById(R.id.selected_numbers);
        selectedListView.setAdapter(mListAdapter);
    }
    
    /**
     * Queues the composed VMS for sending and closes the screen.
     */
    private void callForSendVMS() {
        // Sending the send request to the provider with active mode parameter
        sendBCToCPForSendingVMS(true);
        // Showing toast to user
        UIUtil.showToast(SendVMSActivity.this, getString(R.string.composedVMSAddedToOutbox), Toast.LENGTH_SHORT);
        // finish only schedules the close, so the analytics events below still run; the zero
        // transitions disable the exit animation.
        finish();
        overridePendingTransition(0, 0);
        // for Google analytics event
        Provider.addEventToGA(SendVMSActivity.this, "UI_Interaction", "Send", "SendAndShare");
        // One extra event is logged for each social target chosen in the request.
        if (mVmsUploadRequest.isPostOnFB()) {
            Provider.addEventToGA(SendVMSActivity.this, "UI_Interaction", "SharedOnFacebook", "SendAndShare");
        }
        if (mVmsUploadRequest.isPostOnTwitter()) {
            Provider.addEventToGA(SendVMSActivity.this, "UI_Interaction", "SharedOnTwitter", "SendAndShare");
        }
        // At most one "SharedOnEmail" event is logged: the loop stops at the first selected row of
        // type 2.
        for (CommonContactsData cData : selectedArrayToSend) {
            if (cData.getContact_type() == 2) {
                Provider.addEventToGA(SendVMSActivity.this, "UI_Interaction", "SharedOnEmail", "SendAndShare");
                break;
            }
        }
    }
    
    /**
     * Method to fill the list of selected recipients.
     * 
     * @return true is recipients are available to submit.
     */
    boolean fillSelectedArrayFromMainList() {
        // The trimmed title is stored, or an empty string when only whitespace was typed.
        if (((EditText) findViewById(R.id.title)).getText().toString().trim().length() > 0)
            mVmsUploadRequest.setTitle(((EditText) findViewById(R.id.title)).getText().toString().trim());
        else
            mVmsUploadRequest.setTitle("");
        // Text still in the To field is added first, so a number typed without pressing enter
        // still counts as a recipient.
        addToFieldTextToSelectedList();
        selectedArrayToSend = new ArrayList<CommonContactsData>();
        // Validation Check for whether to-field is Blank or not
        for (CommonContactsData cData : mainContactList) {
            // Selected rows are copied in list order, so hand-added rows, which sit at index 0,
            // come first.
            if (cData.isSelected()) {
                selectedArrayToSend.add(cData);
            }
        }
        // Returns false only when no row is selected and neither Facebook nor Twitter posting is
        // on; e.g. no recipients but Facebook ticked still returns true and stores an empty
        // recipient container.
        if ((null == selectedArrayToSend || selectedArrayToSend.size() <= 0) && !mVmsUploadRequest.isPostOnFB()
                        && !mVmsUploadRequest.isPostOnTwitter()) {
            return false;
        } else {
            // A new container replaces the request's recipient list each time.
            CommonContactListContainer cSelectedList = new CommonContactListContainer();
            cSelectedList.setCommonContactList(selectedArrayToSend);
            mVmsUploadRequest.setSelectedContactsArrayForSendingVMS(cSelectedList);
            return true;
        }
    }
    
    /**
     * Saves the VMS as a draft unless it was already added to the outbox.
     */
    private void sendRequestToCPToSaveAsDraft() {
        // Once the request has been broadcast in this resumed session, it is not saved again until
        // onResume clears the flag.
        if (!isAddedToOutbox) {
            // Recipients are gathered, updates stopped and the best fix copied before the draft
            // broadcast, so the saved draft holds the current screen state.
            fillSelectedArrayFromMainList();
            stopLocationProvider();
            fillLocationDataInUploadRequest(mVmsUploadRequest);
            sendBCToCPForSendingVMS(false);
        }
    }
    
    /**
     * Puts the more accurate of the known locations into the upload request.
     * 
     * @param uploadRequest
     */
    private void fillLocationDataInUploadRequest(final VMSUploadRequest uploadRequest) {
        // The fix with the smaller accuracy value wins and a tie goes to GPS; e.g. GPS 15 against
        // network 40 picks GPS. When neither exists the request keeps its existing location.
        if (null != gpsLocation && null != networkLocation) {
            if (gpsLocation.getAccuracy() <= networkLocation.getAccuracy()) {
                uploadRequest.setLocationData(gpsLocation);
            } else {
                uploadRequest.setLocationData(networkLocation);
            }
        } else if (null != gpsLocation) {
            uploadRequest.setLocationData(gpsLocation);
        } else if (null != networkLocation) {
            uploadRequest.setLocationData(networkLocation);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        LogUploader.addLog(TAG, "onResume()");
        // Clearing both flags lets the next pause save a draft again after the screen returns to
        // the front.
        this.isAddedToOutbox = false;
        this.isDeleting = false;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        LogUploader.addLog(TAG, "onPause()");
        // Every pause saves a draft unless a delete or cancel is under way.
        if (!this.isDeleting)
            saveTheVMS();
    }

    /**
     * isSaving records whether this pause wrote a draft; the AutoSaved event is logged even when
     * nothing is saved.
     */
    public void saveTheVMS() {
        isSaving = isSavingInDB();
        if (isSaving) {
            sendRequestToCPToSaveAsDraft();
        }
        // for Google analytics event
        Provider.addEventToGA(SendVMSActivity.this, "UI_Interaction", "AutoSaved", "SendAndShare");
    }
    
    /**
     * One dialog field is shared by the delete, Wi-Fi and save confirmations; each one dismisses
     * the previous dialog through UIUtil before showing its own.
     */
    private Dialog dialog = null;
    
    /**
     * Reuses the general information dialog, with the ok_delete and cancel_delete buttons retitled
     * for this question.
     */
    private void showAlertToConfirmDelete(final VMSUploadRequest vur) {
        dialog = UIUtil.dismissDialog(dialog);
        dialog = UIUtil.showInformationDialogBox(SendVMSActivity.this, false);
        TextView title = (TextView) dialog.findViewById(R.id.alert_title);
        title.setText(getString(R.string.vmsOutboxOptionDeleteItem));
        TextView content = (TextView) dialog.findViewById(R.id.new_version);
        content.setText(getString(R.string.deleteVMS));
        Button ok_delete = (Button) dialog.findViewById(R.id.ok_delete);
        ok_delete.setText(getString(R.string.buttonOK));
        Button cancel_delete = (Button) dialog.findViewById(R.id.cancel_delete);
        cancel_delete.setText(getString(R.string.buttonCancel));
        ((Button) dialog.findViewById(R.id.ok_delete)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog is dismissed before toDeleteVMS finishes the activity.
                dialog.dismiss();
                toDeleteVMS();
            }
        });
        ((Button) dialog.findViewById(R.id.cancel_delete)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Back dismisses the dialog and returns false; any other key returns true and is
                // consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return false;
                } else
                    return true;
            }
        });
        dialog.show();
    }
    
    /**
     * Both answers queue the request: Yes sends it with upload method type 1, No keeps it
     * Wi-Fi-only with method type 0.
     */
    private void showAlertTForSendingVMSWithoutWifiState() {
        dialog = UIUtil.dismissDialog(dialog);
        dialog = UIUtil.showInformationDialogBox(SendVMSActivity.this, false);
        TextView title = (TextView) dialog.findViewById(R.id.alert_title);
        title.setText(getString(R.string.wifi_upload_title));
        TextView content = (TextView) dialog.findViewById(R.id.new_version);
        content.setText(getString(R.string.wifi_upload_text));
        Button ok_delete = (Button) dialog.findViewById(R.id.ok_delete);
        ok_delete.setText(getString(R.string.yes));
        Button cancel_delete = (Button) dialog.findViewById(R.id.cancel_delete);
        cancel_delete.setText(getString(R.string.no));
        ((Button) dialog.findViewById(R.id.ok_delete)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                isWifiUploadOnly = false;
                callForSendVMS();
            }
        });
        ((Button) dialog.findViewById(R.id.cancel_delete)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                isWifiUploadOnly = true;
                callForSendVMS();
            }
        });
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return false;
                } else
                    return true;
            }
        });
        dialog.show();
    }
    
    /**
     * Method to check to save the entered text as draft in data base or not.
     * 
     * @return boolean true or false
     */
    private boolean isSavingInDB() {
        // New requests, whose created id is null or "-1", are always saved. Text messages are
        // saved when the title is non-blank. Other existing requests are saved when a non-empty
        // title differs from the stored one, or when recipients or social posting are set; e.g. id
        // "42" with an unchanged title and nothing selected is not saved.
        boolean isSaving = false;
        if (null != mVmsUploadRequest) {
            if (null == mVmsUploadRequest.getCreatedVMSId() || mVmsUploadRequest.getCreatedVMSId().equalsIgnoreCase("-1")) {
                isSaving = true;
            } else {
                if (isTextMessage) {
                    String titleText = ((EditText) findViewById(R.id.title)).getText().toString().trim();
                    if (titleText.length() > 0 || !titleText.trim().equalsIgnoreCase("")) {
                        isSaving = true;
                    }
                } else {
                    String titleText = ((EditText) findViewById(R.id.title)).getText().toString().trim();
                    if (null != mVmsUploadRequest.getTitle()) {
                        if (titleText.length() > 0 && !mVmsUploadRequest.getTitle().equalsIgnoreCase(titleText)) {
                            isSaving = true;
                        }
                    } else {
                        if (titleText.length() > 0) {
                            isSaving = true;
                        }
                    }
                    // selectedArrayToSend reflects the last fillSelectedArrayFromMainList call, so
                    // recipients ticked after it are not seen here.
                    if ((null != selectedArrayToSend && selectedArrayToSend.size() > 0) || mVmsUploadRequest.isPostOnFB()
                                    || mVmsUploadRequest.isPostOnTwitter()) {
                        isSaving = true;
                    }
                }
            }
        }
        return isSaving;
    }
    
    /*
     * Returns the path of the existing thumb for the media file, the optimized or the original one, or null if there is none.
     */
    private String getMediaThumbPath(final VMSUploadRequest vur, String thumbPath, final boolean useOrignalPath) {
        // Only searches when no path was passed in. For file types other than 1 it tries the media
        // path or its optimised file plus vmsOptimizedFileExtension and keeps it only if that file
        // exists; for type 1 the media path itself is the thumb. Any throwable gives null.
        try {
            if (null == thumbPath) {
                if (1 != vur.getFileType()) {
                    thumbPath = vur.getFilepath();
                    if (!useOrignalPath) {
                        thumbPath = Util.getOptimisedFile(vur.getFilepath()).getAbsolutePath();
                    }
                    if (null != thumbPath) {
                        // E.g. an original path "/x/clip.mp4" becomes "/x/clip.mp4" plus the
                        // optimised-file extension, and is dropped when no such file exists.
                        thumbPath += VMSConstants.vmsOptimizedFileExtension;
                        File f = new File(thumbPath);
                        if (!f.exists()) {
                            thumbPath = null;
                        }
                    }
                } else {
                    thumbPath = vur.getFilepath();
                }
            }
        } catch (Throwable e) {
            thumbPath = null;
        }
        return thumbPath;
    }
    
    /*
     * Returns the size of the optimized or the original media file, or 0 if it does not exist.
     */
    private long getMediaFileSize(final VMSUploadRequest vur, final boolean useOrignalPath) {
        // Returns the length of the original or optimised file, or 0 when the path is null, the
        // file is missing or any throwable occurs.
        long mediaFileSize = 0;
        try {
            String mediaFilePath = vur.getFilepath();
            if (!useOrignalPath) {
                mediaFilePath = Util.getOptimisedFile(vur.getFilepath()).getAbsolutePath();
            }
            if (null != mediaFilePath) {
                File f = new File(mediaFilePath);
                if (f.exists()) {
                    mediaFileSize = f.length();
                }
            }
        } catch (Throwable e) {
        }
        return mediaFileSize;
    }
    
    /*
     * Builds the reference id of the thumb of the VMS in the inbox (isInbox true) or in the sent items.
     */
    private ReferenceId genrateGetMessageRefIdForVMSid(final boolean isInbox, final VMSUploadRequest vur) {
        // Builds the chain thumb, created VMS id, getMessagesEx, inbox or sent, auth id; its
        // unique id names the cached thumb file in the thumb directory.
        ReferenceId refId = new ReferenceId(
                        "id.img.thumb",
                        new ReferenceId("" + vur.getCreatedVMSId(), new ReferenceId("id.getMessagesEx", new ReferenceId(
                                        isInbox ? "id.inbox" : "id.sent", new ReferenceId(Util
                                                        .getAuthIdFromReferenceId(vur.getReqId()), null)))));
        return refId;
    }
    
    /**
     * Method to set the bit map as the media thumb image.
     */
    private void setMediaThumbImage() {
        // Finds a thumbnail in an order set by message kind, then decodes it at reduced size, and
        // falls back to the default icon when nothing loads.
        ImageView image = (ImageView) findViewById(R.id.vms_thumbnail);
        // Text messages show the profile picture and return on success; if it fails, the code
        // below runs with whatever thumbPath holds.
        if (isTextMessage) {
            Util utilObject = new Util();
            Bitmap bm = utilObject.getBitmapFromPath(this, VMSConstants.profile_pic_name + VMSConstants.picExtension,
                            1, new File(VMSConstants.vms_dir_path + "/" + VMSConstants.profileImagePath));
            if (null != bm) {
                try {
                    image.setImageBitmap(bm);
                    return;
                } catch (Throwable t) {
                }
            }
        } else if (typeOfShare == 2) {
            // Share type 2 looks up the product id for the created VMS and uses the file
            // "<productId>$#$id.img.thumb" in the thumb directory when it exists.
            File f = Util.getThumbDir(this);
            String productId = Util.getProductIDFromDB(this, mVmsUploadRequest.getCreatedVMSId());
            File f1 = new File(f, (productId + "$#$id.img.thumb"));
            if (null != f1 && f1.exists()) {
                thumbPath = f1.getAbsolutePath();
            }
        } else if (typeOfShare == 3 || typeOfShare == 4 || typeOfShare == 5) {
            // Share types 3, 4 and 5 use "<vmsId>$#$id.img.thumb"; for request share type 5 the id
            // is the part before the first underscore, e.g. "123_4" gives "123".
            File f = Util.getThumbDir(this);
            String vmsId;
            if (mVmsUploadRequest.getTypeOfShare() == 5)
                vmsId = mVmsUploadRequest.getCreatedVMSId().split("_")[0];
            else
                vmsId = mVmsUploadRequest.getCreatedVMSId();
            File f1 = new File(f, (vmsId + "$#$id.img.thumb"));
            if (null != f1 && f1.exists()) {
                thumbPath = f1.getAbsolutePath();
            } else {
                // For share type 4 a missing thumb shows the loading image and returns, and the
                // thumb broadcasts redraw it later.
                if (typeOfShare == 4) {
                    image.setImageResource(R.drawable.loading);
                    return;
                }
            }
        } else {
            // Other messages search only while no path is cached: first the inbox then the sent
            // thumb when the request has no file path, then the media-file thumbs.
            if (null == thumbPath) {
                if (null == mVmsUploadRequest.getFilepath()) {
                    // check in the Inbox
                    ReferenceId refId = genrateGetMessageRefIdForVMSid(true, mVmsUploadRequest);
                    File f = new File(Util.getThumbDir(this), refId.getUniqueID());
                    if (!f.exists()) {
                        // check in the Sent
                        refId = genrateGetMessageRefIdForVMSid(false, mVmsUploadRequest);
                        File f1 = new File(Util.getThumbDir(this), refId.getUniqueID());
                        if (f1.exists()) {
                            thumbPath = f1.getAbsolutePath();
                        }
                        // end for check in the Sent
                    } else {
                        thumbPath = f.getAbsolutePath();
                    }
                }
                // getMediaThumbPath returns a non-null path unchanged, so an inbox or sent thumb
                // found above is kept; file type 1 uses the original file, other types try the
                // optimised one first.
                if (1 != mVmsUploadRequest.getFileType()) {
                    getMediaFileSize(mVmsUploadRequest, false);
                    thumbPath = getMediaThumbPath(mVmsUploadRequest, thumbPath, false);
                } else {
                    getMediaFileSize(mVmsUploadRequest, true);
                    thumbPath = getMediaThumbPath(mVmsUploadRequest, thumbPath, true);
                }
                // When the optimised thumb is missing, the original media file's thumb is tried as
                // a last step.
                if (null == thumbPath) {
                    getMediaFileSize(mVmsUploadRequest, true);
                    thumbPath = getMediaThumbPath(mVmsUploadRequest, thumbPath, true);
                }
            }
            
        }
        Bitmap thumbBitmap = null;
        if (null != thumbPath) {
            try {
                File f = new File(thumbPath);
                if (f.exists()) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    Util.getScreenDimensions(this).getMetrics(metrics);
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inDither = true;
                    opt.inInputShareable = true;
                    opt.inPurgeable = true;
                    // A sample size of 4 decodes a quarter of the width and height, e.g. a 640x480
                    // image becomes 160x120, which keeps memory low for a small preview.
                    opt.inSampleSize = 4;
                    thumbBitmap = BitmapFactory.decodeFile(thumbPath, opt);
                    
                }
            } catch (Throwable t) {
                // Decode failures are only logged; thumbBitmap stays null and the default icon is
                // shown below.
                LogUploader.addLog(TAG, t);
            }
            if (null != thumbBitmap) {
                // File type 0 gets the play button drawn at the centre of the thumbnail.
                if (mVmsUploadRequest.getFileType() == 0) {
                    Bitmap overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.play_button);
                    Bitmap res = BMPUtil.overlayAtCenterMaintainingProperSize(thumbBitmap, overlayBitmap);
                    image.setImageBitmap(res);
                } else {
                    image.setImageBitmap(thumbBitmap);
                }
            }
        } else {
            image.setImageBitmap(null);
        }
        // The default icon covers both a missing path and a failed decode.
        if (null == thumbPath || null == thumbBitmap) {
            image.setImageResource(R.drawable.default_icon);
        }
    }
    
    @Override
    public void onClick(final View v) {
        // One handler serves the location icon, the chooser's add button and the social icons;
        // clicks on the To field reach the default case and do nothing here.
        switch (v.getId()) {
        case R.id.location_indicator:
            handleLocationIconClick();
            break;
        case R.id.contacts_added:
            // Each ticked chooser entry is added: one with a number becomes type 1 with the msisdn
            // validated when it was ticked, otherwise one with an email becomes type 2.
            globalDialog.dismiss();
            for (int i = 0; i < mAddContacts.size(); i++) {
                if (null != mAddContacts.get(i).getNumber()) {
                    addToSelectedContactsList(mAddContacts.get(i).getName(), null, mAddContacts.get(i).getNumber(), mAddContacts.get(i).getMsisdn(),
                                    1, mAddContacts.get(i).getContact_id());
                } else if (null != mAddContacts.get(i).getEmail()) {
                    addToSelectedContactsList(mAddContacts.get(i).getName(), mAddContacts.get(i).getEmail(), null, null, 2,
                                    mAddContacts.get(i).getContact_id());
                }
            }
            // Invalidating forces the list to rebuild its rows after the additions.
            mListAdapter.notifyDataSetInvalidated();
            break;
        case R.id.facebook:
        case R.id.facebook_text:
            // Tapping the Facebook icon or label only sets the request flag when the session is
            // already valid; it does not change the checkbox.
            if (videoFB.isFacebookSessionValid()) {
                mVmsUploadRequest.setPostOnFB(true);
            }
            break;
        case R.id.twitter:
        case R.id.twitter_text:
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SendVMSActivity.this);
            // Tapping the Twitter icon or label sets the request flag only when credentials are
            // stored.
            if (TwitterUtils.isAuthenticatedDirect(prefs)) {
                mVmsUploadRequest.setPostOnTwitter(true);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * handle the location icon click and show suitable toast message to user.
     */
    private void handleLocationIconClick() {
        // With both location providers off only the disabled message is shown. Otherwise the toast
        // names the fix that would be used, with its accuracy; e.g. GPS 12 against network 30
        // shows the GPS text with 12.
        if (!LocationProvider.isGPSEnabled(this) && !LocationProvider.isNetworkEnabled(this)) {
            UIUtil.showToast(this, getString(R.string.locationServicesDisabled), Toast.LENGTH_SHORT);
        } else if (null != gpsLocation && null != networkLocation) {
            if (gpsLocation.getAccuracy() <= networkLocation.getAccuracy()) {
                UIUtil.showToast(this, getString(R.string.gpsLocationAvailable) + " : " + gpsLocation.getAccuracy(), Toast.LENGTH_SHORT);
            } else {
                UIUtil.showToast(this, getString(R.string.networkLocationAvailable) + " : " + networkLocation.getAccuracy(), Toast.LENGTH_SHORT);
            }
        } else if (null != networkLocation && null == gpsLocation) {
            UIUtil.showToast(this, getString(R.string.networkLocationAvailable) + " : " + networkLocation.getAccuracy(), Toast.LENGTH_SHORT);
        } else if (null != gpsLocation && null == networkLocation) {
            UIUtil.showToast(this, getString(R.string.gpsLocationAvailable) + " : " + gpsLocation.getAccuracy(), Toast.LENGTH_SHORT);
        } else if (null == gpsLocation && null == networkLocation) {
            // With no fix at all, listening is restarted unless the request is a draft, then the
            // user is told no location is available.
            if (mVmsUploadRequest.getUploadMode() != UploadMode.DRAFT) {
                registerLocationListener();
            }
            UIUtil.showToast(this, getString(R.string.currentLocationUnavailable), Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * send broadcast for register location listener.
     */
    private void registerLocationListener() {
        // Registration is a broadcast to the location component and is skipped when location use
        // is not allowed.
        if (Util.isGPSLocationUseAllowed(this)) {
            Intent i = new Intent("registerLocationListener");
            sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
        }
    }
    
    /**
     * @param isSendingNow true if sending created-vms immediately otherwise false
     */
    private void sendBCToCPForSendingVMS(final boolean isSendingNow) {
        // The flag is set before anything else, so the pause that follows finish does not save the
        // request again as a draft.
        isAddedToOutbox = true;
        LogUploader.addLog(TAG, "IsSendingNow : " + isSendingNow);
        if (isSendingNow) {
            // Sending sets SEND mode and method type 0 for Wi-Fi-only or 1 otherwise; saving sets
            // DRAFT mode and leaves the method type unchanged.
            mVmsUploadRequest.setUploadMode(UploadMode.SEND);
            if (isWifiUploadOnly)
                mVmsUploadRequest.setUploadMethodType(0);
            else
                mVmsUploadRequest.setUploadMethodType(1);
        } else {
            mVmsUploadRequest.setUploadMode(UploadMode.DRAFT);
        }
        // The provider's reply is tied to the "filter.upload.data" action, and the outbox time is
        // stamped on each broadcast.
        mVmsUploadRequest.setIntentFilter("filter.upload.data");
        mVmsUploadRequest.setCreationTimeOfVms(Util.getCurentDateTimeForOutboxDate());
        Bundle bundle = new Bundle();
        bundle.putParcelable("requestMetaData", mVmsUploadRequest);
        // The request travels as the "requestMetaData" parcel to the provider's receiver action,
        // limited to holders of the app permission.
        Intent intent = new Intent("selnevik.vms.provider.receiver");
        intent.putExtras(bundle);
        sendBroadcast(intent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
    }
    
    /**
     * Fetch user-country data from data-base
     */
    private void sendUserCountryDataRequest() {
        // making progress dialog visible to check user available country are downloaded or not.
        UIUtil.showProgressDialog(SendVMSActivity.this, "", getString(R.string.list_loading), true, this);
        // The reply arrives as "filter.user.country" and cancels the progress dialog whether or
        // not it succeeded.
        Util.sendDataRequestToCP(this, new ReferenceId("id.userCountryData", null), "filter.user.country",
                        VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN, -1);
    }
    
    /**
     * Fetch countries list from data-base
     */
    private void sendCountriesListDataRequest() {
        // The countries request uses the request's reqId as parent, and its reply sets
        // mCountryList.
        Util.sendDataRequestToCP(this, new ReferenceId("id.allCountriesList", mVmsUploadRequest.getReqId()),
                        "filter.all.countries.list", VMSCRequestMode.NEW_SINGLE, -1);
    }
    
    /**
     * When contact from recipient list is selected
     */
    boolean recentReceipientContactIsSelected(boolean flag, final int position, final View view, final boolean addTo) {
        // Marks a dropdown choice so that text left in the To field is not added as well; when
        // addTo is true the flag is cleared again after the field is emptied.
        isSelectedAnythingFromRecentList = true;
        CommonContactsData cdata = recentRecipientsFilteredArr.get(position);
        // When adding, the dropdown is closed, the field cleared and the keyboard hidden.
        if (addTo) {
            ((AutoCompleteTextView) findViewById(R.id.to)).dismissDropDown();
            ((AutoCompleteTextView) findViewById(R.id.to)).setText("");
            isSelectedAnythingFromRecentList = false;
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(((AutoCompleteTextView) findViewById(R.id.to)).getWindowToken(), 0);
        }
        if (flag) {
            if (cdata.getContact_type() == 1) {
                // The entry is used only when the tapped view's tag, set in
                // RecentRecipientsAdapter.getView, holds the same number as the entry at this
                // position.
                if (null != view.getTag() && null != cdata.getNumber()
                                && cdata.getNumber().equalsIgnoreCase(((CommonContactsData) view.getTag()).getNumber())) {
                    // Numbers are validated against the user's country and country list; a null
                    // result shows the invalid-number toast and returns false.
                    String msisdn = Util.getValidatedMsisdn(cdata.getNumber(), userCountry, mCountryList);
                    if (null != msisdn) {
                        // A new recipient's validated msisdn is written back to the dropdown
                        // entry. The method returns true whether the contact was added or an
                        // existing row was reselected.
                        boolean isAlreadyInList = addToSelectedContactsList(cdata.getName(), null, cdata.getNumber(), msisdn,
                                        1, cdata.getContact_id());
                        if (!isAlreadyInList)
                            recentRecipientsFilteredArr.get(position).setMsisdn(msisdn);
                        return true;
                    } else {
                        UIUtil.showToast(this, getString(R.string.invalidNumber));
                    }
                }
            } else if (cdata.getContact_type() == 2) {
                // Emails follow the same tag check and must pass Util.isValidEmailAddress before
                // they are added.
                if (null != view.getTag() && null != cdata.getEmail()
                                && cdata.getEmail().equalsIgnoreCase(((CommonContactsData) view.getTag()).getEmail())) {
                    if (Util.isValidEmailAddress(cdata.getEmail())) {
                        boolean isAlreadyInList = addToSelectedContactsList(cdata.getName(), cdata.getEmail(), null, null, 2,
                                        cdata.getContact_id());
                        if (!isAlreadyInList)
                            recentRecipientsFilteredArr.get(position).setEmail(cdata.getEmail());
                        return true;
                    } else {
                        UIUtil.showToast(this, getString(R.string.invalidEmailAddress));
                    }
                }
            }
        }
        // False covers a failed tag check, a failed validation, flag false and contact types other
        // than 1 and 2.
        return false;
    }
    
    /**
     * check number or email already exist
     **/
    boolean isNumberEmailPresentInMainList(CommonContactsData cdata) {
        // Type 1 data matches a row with the same number and type 2 data a row with the same
        // email, ignoring case; other types never match.
        for (int i = 0; i < mainContactList.size(); i++) {
            if (cdata.getContact_type() == 1) {
                if (null != mainContactList.get(i).getNumber() && null != cdata.getNumber()
                                && mainContactList.get(i).getNumber().equalsIgnoreCase(cdata.getNumber())) {
                    // this number is already in main list
                    return true;
                }
            } else if (cdata.getContact_type() == 2) {
                if (null != cdata.getEmail() && null != mainContactList.get(i).getEmail()
                                && mainContactList.get(i).getEmail().equalsIgnoreCase(cdata.getEmail())) {
                    // this email is already in main list
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * check group already exist
     **/
    boolean isGroupAlreadyExisting(int groupID) {
        // Matching a group by id also marks the existing row selected, so a repeated group in the
        // provider reply ends up selected.
        for (int index = 0; index < mainContactList.size(); index++) {
            CommonContactsData cInfo = mainContactList.get(index);
            if (cInfo.getContact_type() == 3 && cInfo.getGroup_id() == groupID) {
                mainContactList.get(index).setSelected(true);
                return true;
            }
        }
        return false;
    }
    
    /**
     * check blogger already exist
     **/
    boolean isBloggerAlreadyExisting(String number, String name) {
        // Only type 4 rows are compared, by msisdn ignoring case; those rows must have a non-null
        // msisdn.
        for (int index = 0; index < mainContactList.size(); index++) {
            CommonContactsData cInfo = mainContactList.get(index);
            if (cInfo.getContact_type() == 4 && cInfo.getMsisdn().equalsIgnoreCase(number)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Add contact to selected contacts list
     */
    private boolean addToSelectedContactsList(final String name, final String email, final String number, final String msisdn, final int type,
                    final long contactID) {
        // Returns true when the recipient was already listed, in which case that row is selected
        // instead of duplicated.
        boolean isAlreadyInList = false;
        // Search for already existing contact
        int count = mainContactList.size();
        for (int i = 0; i < count; i++) {
            // Rows with a count of 2 or more are never matched.
            if (mainContactList.get(i).getCount() < 2) {
                // A number matches type 1, 5 or 4 rows by msisdn; an email matches type 2 rows by
                // email; both ignore case, and the first match stops the search.
                if (type == 1) {
                    if (mainContactList.get(i).getContact_type() == 1 && null != mainContactList.get(i).getMsisdn()
                                    && mainContactList.get(i).getMsisdn().equalsIgnoreCase(msisdn)) {
                        isAlreadyInList = true;
                    } else if (mainContactList.get(i).getContact_type() == 5 && null != mainContactList.get(i).getMsisdn()
                                    && mainContactList.get(i).getMsisdn().equalsIgnoreCase(msisdn)) {
                        isAlreadyInList = true;
                    } else if (mainContactList.get(i).getContact_type() == 4 && null != mainContactList.get(i).getMsisdn()
                                    && mainContactList.get(i).getMsisdn().equalsIgnoreCase(msisdn)) {
                        isAlreadyInList = true;
                    }
                } else if (type == 2
                                && (mainContactList.get(i).getContact_type() == 2 && null != mainContactList.get(i).getEmail() && mainContactList
                                                .get(i).getEmail().equalsIgnoreCase(email))) {
                    isAlreadyInList = true;
                }
                if (isAlreadyInList) {
                    // If already in list then set recipient as selected
                    mainContactList.get(i).setSelected(true);
                    break;
                }
            }
        }
        // New recipients are trimmed, selected and inserted at index 0 so the latest addition
        // shows at the top; the contact id is narrowed to int.
        if (!isAlreadyInList) {
            // adding into selected contact list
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
            mainContactList.add(0, cData);
        }
        // The list is refreshed on both paths, since reselecting also changes what is shown.
        mListAdapter.notifyDataSetChanged();
        return isAlreadyInList;
    }
    
    /**
     * check in group is having only 1 user as it's member
     */
    boolean checkIfPresentAsGroupSingleContact(String name, String email, String msisdn, long contactID, int groupID) {
        // Checks two conditions: the group with this id must have a count of 1, and its member
        // table must hold the msisdn, or the email when there is no msisdn. The group id goes into
        // the selection text and the msisdn or email is a bound argument.
        Cursor cur = getContentResolver().query(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, null, "_id = " + groupID + " and count = 1",
                        null, null);
        boolean z = false;
        if (null != cur && cur.getCount() > 0) {
            cur.moveToFirst();
            Cursor curTemp = null;
            if (null != msisdn && !msisdn.trim().equalsIgnoreCase("")) {
                curTemp = getContentResolver().query(ColumnNames.CONTENT_SEND_GROUPS_URI, null,
                                "group_id = " + groupID + " and msisdn = ?", new String[] { msisdn }, null);
            } else if (null != email && !email.trim().equalsIgnoreCase("")) {
                curTemp = getContentResolver().query(ColumnNames.CONTENT_SEND_GROUPS_URI, null,
                                "group_id = " + groupID + " and email = ?", new String[] { email }, null);
            }
            // True only when the second query finds a row; both cursors are closed before
            // returning.
            if (null != curTemp && curTemp.getCount() > 0) {
                z = true;
            }
            if (null != curTemp) {
                curTemp.close();
            }
        }
        if (null != cur) {
            cur.close();
        }
        return z;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LogUploader.addLog(TAG, "-------------------------------------------- bRequest Code is = " + requestCode);
        // Only a successful pick is handled; the contact is loaded off the main thread in
        // loadContactInfo.
        if (requestCode == PICK_CONTACT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                loadContactInfo(data.getData());
            }
        }
    }
    
    /**
     * Get the upload-request from the Intent
     */
    private void getDataFromIntent() {
        // Reads the request and flags from the intent; the share type comes from the
        // "isProductShare" extra with default 1.
        Intent intent = getIntent();
        if (null != intent) {
            mVmsUploadRequest = intent.getParcelableExtra("vmsUploadData");
            this.isFromAlert = intent.getBooleanExtra("isFromAlert", false);
            this.isTextMessage = intent.getBooleanExtra("isTextMessage", false);
            this.typeOfShare = intent.getIntExtra("isProductShare", 1);
            this.sData = intent.getParcelableExtra("isProductShareData");
            if (null != mVmsUploadRequest) {
                // The checkboxes are ticked before setSendPageView attaches their listeners, so
                // this does not start a login.
                if (mVmsUploadRequest.isPostOnFB()) {
                    ((CheckBox) findViewById(R.id.check_facebook_login)).setChecked(true);
                }
                if (mVmsUploadRequest.isPostOnTwitter()) {
                    ((CheckBox) findViewById(R.id.check_twitter_login)).setChecked(true);
                }
                // Stored recipients are moved into mainContactList as selected and the request's
                // own list is cleared; fillSelectedArrayFromMainList later rebuilds it from the
                // visible list.
                if (null != mVmsUploadRequest.getSelectedContactsArrayForSendingVMS()) {
                    ArrayList<CommonContactsData> cRecepientData = mVmsUploadRequest.getSelectedContactsArrayForSendingVMS().getCommonContactList();
                    for (CommonContactsData commonContactsData : cRecepientData) {
                        commonContactsData.setSelected(true);
                        mainContactList.add(commonContactsData);
                    }
                    mVmsUploadRequest.getSelectedContactsArrayForSendingVMS().getCommonContactList().clear();
                }
                // Invalidating makes the recipient list rebuild with the moved rows.
                mListAdapter.notifyDataSetInvalidated();
            }
            // Set visibility and color on location indicator button on basis of location feature
            if (Util.isGPSLocationUseAllowed(this)) {
                ((Button) findViewById(R.id.location_indicator)).setOnClickListener(this);
                // When location use is allowed, the request's location data sets the icon. Sources 200
                // and 101 are kept as a network fix with a yellow icon, and 300 and 102 as a GPS
                // fix with a green icon. Any other source, or no location data, clears both fixes and shows red.
                if (null != mVmsUploadRequest && null != mVmsUploadRequest.getLocationData()
                                && (mVmsUploadRequest.getLocationData().getDataSource() == 200
                                || mVmsUploadRequest.getLocationData().getDataSource() == 101)) {
                    networkLocation = mVmsUploadRequest.getLocationData();
                    ((Button) findViewById(R.id.location_indicator)).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.location_indicator)).setBackgroundResource(R.drawable.satelliteyellow);
                } else if (null != mVmsUploadRequest && null != mVmsUploadRequest.getLocationData()
                                && (mVmsUploadRequest.getLocationData().getDataSource() == 300
                                || mVmsUploadRequest.getLocationData().getDataSource() == 102)) {
                    gpsLocation = mVmsUploadRequest.getLocationData();
                    ((Button) findViewById(R.id.location_indicator)).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.location_indicator)).setBackgroundResource(R.drawable.satellitegreen);
                } else {
                    gpsLocation = null;
                    networkLocation = null;
                    ((Button) findViewById(R.id.location_indicator)).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.location_indicator)).setBackgroundResource(R.drawable.satellitered);
                }
            }
            // A GPS extra, if present, replaces the fix and turns the icon green; the network
            // extra is read only when there is no GPS extra.
            if (null != intent.getParcelableExtra("gpsLocationMetadata")) {
                gpsLocation = intent.getParcelableExtra("gpsLocationMetadata");
                if (null != gpsLocation) {
                    ((Button) findViewById(R.id.location_indicator)).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.location_indicator)).setBackgroundResource(R.drawable.satellitegreen);
                }
            } else if (null != intent.getParcelableExtra("networkLocationMetadata")) {
                networkLocation = intent.getParcelableExtra("networkLocationMetadata");
                if (null != networkLocation) {
                    ((Button) findViewById(R.id.location_indicator)).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.location_indicator)).setBackgroundResource(R.drawable.satelliteyellow);
                }
            }
        }
    }
    
    /**
     * Get data from Saved-Instance to retrieve values that were persisted
     */
    private void getDataFromSavedInstance(final Bundle savedInstanceState) {
        LogUploader.addLog(TAG, "getDataFromSavedInstance()");
        // Applies only when the intent gave no request; a missing "isProductShare" key gives 0.
        if (null == mVmsUploadRequest && null != savedInstanceState) {
            mVmsUploadRequest = savedInstanceState.getParcelable("vmsUploadData");
            userCountry = savedInstanceState.getParcelable("userCountry");
            mCountryList = savedInstanceState.getParcelable("countriesList");
            isFromAlert = savedInstanceState.getBoolean("isFromAlert", false);
            isTextMessage = savedInstanceState.getBoolean("isTextMessage", false);
            typeOfShare = savedInstanceState.getInt("isProductShare");
            sData = savedInstanceState.getParcelable("isProductShareData");
        }
    }
    
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        LogUploader.addLog(TAG, "onSaveInstanceState()");
        // Saves the request and the fields getDataFromSavedInstance restores, under the same keys.
        outState.putParcelable("vmsUploadData", mVmsUploadRequest);
        outState.putParcelable("userCountry", userCountry);
        outState.putParcelable("countriesList", mCountryList);
        outState.putBoolean("isFromAlert", isFromAlert);
        outState.putBoolean("isTextMessage", isTextMessage);
        outState.putInt("isProductShare", typeOfShare);
        outState.putParcelable("isProductShareData", sData);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Any editor action adds the typed recipient, clears the field, closes the dropdown and
        // hides the keyboard; returning true consumes the action.
        addToFieldTextToSelectedList();
        ((AutoCompleteTextView) findViewById(R.id.to)).dismissDropDown();
        ((AutoCompleteTextView) findViewById(R.id.to)).setText("");
        isSelectedAnythingFromRecentList = false;
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(((AutoCompleteTextView) findViewById(R.id.to)).getWindowToken(), 0);
        return true;
    }
    
    /**
     * add the text typed in the to-field as recipient in to the selected list.
     */
    private void addToFieldTextToSelectedList() {
        // Skipped while a dropdown choice is pending.
        if (!isSelectedAnythingFromRecentList) {
            String number = ((AutoCompleteTextView) findViewById(R.id.to)).getText().toString().trim();
            if (null != number && number.length() > 0) {
                // Text containing "@" is treated as an email and must pass validation; anything
                // else is a number.
                if (number.contains("@")) {
                    if (Util.isValidEmailAddress(number)) {
                        addToSelectedContactsList(null, number, null, null, 2, -1);
                    } else {
                        UIUtil.showToast(this, getString(R.string.invalidEmailAddress), Toast.LENGTH_LONG);
                    }
                } else {
                    String msisdn = null;
                    // Only inputs of 3 to 19 characters are validated; e.g. "12" is rejected at
                    // once, while "0123456" is passed to Util.getValidatedMsisdn.
                    if (3 <= number.length() && 20 > number.length()) {
                        // Check for entered mobile number is valid or not
                        msisdn = Util.getValidatedMsisdn(number, userCountry, mCountryList);
                    }
                    if (null != msisdn) {
                        addToSelectedContactsList(null, null, number, msisdn, 1, -1);
                    } else {
                        UIUtil.showToast(this, getString(R.string.invalidNumber), Toast.LENGTH_LONG);
                        isSelectedAnythingFromRecentList = false;
                    }
                }
            }
        }
    }
    
    /**
     * register receiver for provider responses, login results and location updates.
     */
    private void registerDataReceiver() {
        // Registers once; these are the actions ResultReceiver handles.
        if (null == mReceiver) {
            mReceiver = new ResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("filter.user.country");
            filter.addAction("filter.all.countries.list");
            filter.addAction("filter.getMediaConversionThumbInfo");
            filter.addAction("filter.facebookLoginSuccess");
            filter.addAction("filterTwitterLoginSuccess");
            filter.addAction("filter.getRecentRecipientsMobile");
            filter.addAction("gpsLocationReceiver");
            filter.addAction("networkLocationReceiver");
            filter.addAction("filter.killYourselfNow");
            filter.addAction("filter.getSendGroupsList");
            filter.addAction("filter.share.vms.app.img.thumbs");
            registerReceiver(mReceiver, filter);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUploader.addLog(TAG, "onDestroy");
        // The receiver is removed first so no reply reaches the list fields that are nulled below.
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
        }
        // Stops location updates and closes any open dialog before the references are dropped.
        stopLocationProvider();
        if (null != globalDialog && globalDialog.isShowing()) {
            globalDialog.dismiss();
            globalDialog = null;
        }
        if (null != groupInfoDialog && groupInfoDialog.isShowing()) {
            groupInfoDialog.dismiss();
            groupInfoDialog = null;
        }
        // Assign NULL to all program global variables
        ((AutoCompleteTextView) findViewById(R.id.to)).setOnEditorActionListener(null);
        ((AutoCompleteTextView) findViewById(R.id.to)).setOnClickListener(null);
        // After this point the lists and adapters are null, so no callback may touch them.
        mainContactList = null;
        recentRecipientsContactsArr = null;
        recentRecipientsFilteredArr = null;
        mAddContacts = null;
        mListAdapter = null;
        videoFB = null;
        mFilter = null;
        adapter = null;
        UIUtil.cancelAllVisibleDialogs(this);
    }
    
    /**
     * send broadcast for stop location provider.
     */
    private void stopLocationProvider() {
        // Stopping is a broadcast to the location component, mirroring registerLocationListener.
        Intent i = new Intent("unRegisterLocationListener");
        sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
    }
    
    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling the progress dialog deletes the request; isDeleting is set before finish so
        // onPause does not save it back as a draft.
        callProviderToKillConversionProcess();
        isDeleting = true;
        finish();
        overridePendingTransition(0, 0);
    }
    
    private void loadContactInfo(Uri contactUri) {
        // The contact is read on a background thread and the result is handled on the main thread
        // in onPostExecute.
        final AsyncTask<Uri, Void, ContactInfo> task = new AsyncTask<Uri, Void, ContactInfo>() {
            @Override
            protected ContactInfo doInBackground(final Uri... uris) {
                return ContactAccessor.getInstance().loadContact(getContentResolver(), uris[0]);
            }
            
            @Override
            protected void onPostExecute(final ContactInfo result) {
                // More than one number or email opens the chooser dialog; otherwise the single
                // entry, if any, is added directly.
                if (1 < result.getContactNumberAndEmailArraySize()) {
                    bindView(result);
                } else {
                    String num = null;
                    if (result.getContactNumberAndEmailArr().size() > 0) {
                        num = result.getContactNumberAndEmailArr().get(0);
                    } else {
                        num = null;
                    }
                    if (null == num || num.length() <= 0) {
                        UIUtil.showToast(SendVMSActivity.this, getString(R.string.invalidNumber), Toast.LENGTH_LONG);
                    } else {
                        // A number is stripped to digits with its leading plus kept, then
                        // validated; e.g. "+1 (555) 010-2000" becomes "+15550102000". Emails are
                        // used unchanged.
                        if (!num.contains("@")) {
                            num = SendVMSActivity.cleanMSISDN(num);
                            num = Util.getValidatedMsisdn(num, userCountry, mCountryList);
                        }
                        if (null == num || num.length() <= 0) {
                            UIUtil.showToast(SendVMSActivity.this, getString(R.string.invalidNumber), Toast.LENGTH_LONG);
                        } else {
                            if (num.contains("@")) {
                                addToSelectedContactsList(result.getContactName(), result.getContactNumberAndEmailArr().get(0), null, null,
                                                2, result.getContactId());
                            } else {
                                // The original entry is stored as the number and the validated
                                // form as the msisdn.
                                addToSelectedContactsList(result.getContactName(), null, result.getContactNumberAndEmailArr().get(0), num,
                                                1, result.getContactId());
                            }
                        }
                    }
                }
            }
        };
        task.execute(new Uri[] { contactUri });
    }
    
    /**
     * bind the contact view to its data.
     */
    protected void bindView(final ContactInfo contactInfo) {
        // With at least one number or email a new chooser replaces any previous one; it cannot be
        // cancelled by touch or the normal cancel path, so the back-key listener dismisses it.
        if (contactInfo.getContactNumberAndEmailArraySize() > 0) {
            globalDialog = UIUtil.dismissDialog(globalDialog);
            globalDialog = new Dialog(this);
            globalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            globalDialog.setContentView(R.layout.dialog_contacts_list);
            globalDialog.setCanceledOnTouchOutside(false);
            globalDialog.setCancelable(false);
            ((Button) globalDialog.findViewById(R.id.contacts_added)).setOnClickListener(this);
            globalDialog.setOnKeyListener(new OnKeyListener() {
                public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        globalDialog.dismiss();
                        return true;
                    } else
                        return false;
                }
            });
            
            final TextView textChoice = (TextView) globalDialog.findViewById(R.id.alert_title);
            textChoice.setText(contactInfo.getContactName());
            ListView list = (ListView) globalDialog.findViewById(R.id.selected_contact);
            // A new ContactsAdapter also clears mAddContacts, so earlier ticks do not carry over.
            ContactsAdapter adapter = new ContactsAdapter(contactInfo);
            list.setAdapter(adapter);
            globalDialog.show();
        } else {
            UIUtil.showToast(SendVMSActivity.this, getString(R.string.noEmailAndNumber), Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Method to show dialog for group contacts information
     * 
     * @param cInfo
     */
    protected void showGroupContactsDialogBox(CommonContactsData cInfo) {
        if (null != cInfo) {
            // The member list is read from the database; the dialog is shown unless exactly one
            // member is found.
            groupInfoData = new ArrayList<CommonContactsData>();
            groupInfoData = ContentProviderManager.getGroupsContacts(this, cInfo.getGroup_id(), null);
            if (null == groupInfoData || groupInfoData.size() != 1) {
                groupInfoDialog = UIUtil.dismissDialog(groupInfoDialog);
                groupInfoDialog = new Dialog(this);
                groupInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                groupInfoDialog.setContentView(R.layout.dialog_contacts_list);
                groupInfoDialog.setCanceledOnTouchOutside(false);
                groupInfoDialog.setCancelable(false);
                ((Button) groupInfoDialog.findViewById(R.id.contacts_added)).setText(R.string.buttonOK);
                ((Button) groupInfoDialog.findViewById(R.id.contacts_added)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismiss dialog
                        groupInfoDialog.dismiss();
                    }
                });
                // Back dismisses the member list and is consumed; other keys pass through.
                groupInfoDialog.setOnKeyListener(new OnKeyListener() {
                    
                    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Dismiss dialog
                            groupInfoDialog.dismiss();
                            return true;
                        } else
                            return false;
                    }
                });
                ((TextView) groupInfoDialog.findViewById(R.id.alert_title)).setText(cInfo.getName());
                ((TextView) groupInfoDialog.findViewById(R.id.alert_title)).setMaxLines(2);
                ListView list = (ListView) groupInfoDialog.findViewById(R.id.selected_contact);
                ContactsInfoShowAdapter adapter = new ContactsInfoShowAdapter(cInfo);
                list.setAdapter(adapter);
                groupInfoDialog.show();
            }
        }
    }
    
    /**
     * Removes all punctuation from a phone number, keeping the leading '+' if present, and also removing any letters
     * 
     * @param number
     * @return a non-null string
     */
    public static String cleanMSISDN(final String number) {
        // The number must be non-empty, since the first character is read. A leading plus is
        // remembered, all non-digits are removed and the plus is put back; e.g. "+1 (555)" gives
        // "+1555" and "555-12" gives "55512".
        boolean hasPlusSign = false;
        if (number.charAt(0) == '+') {
            hasPlusSign = true;
        }
        String s = number.replaceAll("\\D", "");
        return hasPlusSign ? "+" + s : s;
    }
    
    /**
     * send a delete request for the upload to the provider
     */
    private void callProviderToKillConversionProcess() {
        // DELETE mode with no reply filter and NEW_SINGLE request mode at parent compare level 2,
        // sent to the provider's receiver action.
        mVmsUploadRequest.setUploadMode(UploadMode.DELETE);
        mVmsUploadRequest.setIntentFilter(null);
        mVmsUploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE);
        mVmsUploadRequest.setVmscRequestModeParentCompareLevel(2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("requestMetaData", mVmsUploadRequest);
        Intent intent = new Intent("selnevik.vms.provider.receiver");
        intent.putExtras(bundle);
        sendBroadcast(intent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back asks whether to save instead of closing directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmationDialogBox(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * delete the selected vms from data base.
     */
    void toDeleteVMS() {
        // Same delete broadcast as callProviderToKillConversionProcess, plus an analytics event;
        // isDeleting is set before finish so the following pause does not save a draft.
        mVmsUploadRequest.setUploadMode(UploadMode.DELETE);
        mVmsUploadRequest.setIntentFilter(null);
        mVmsUploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE);
        mVmsUploadRequest.setVmscRequestModeParentCompareLevel(2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("requestMetaData", mVmsUploadRequest);
        Intent intent = new Intent("selnevik.vms.provider.receiver");
        intent.putExtras(bundle);
        sendBroadcast(intent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
        // for Google analytics event
        Provider.addEventToGA(SendVMSActivity.this, "UI_Interaction", "Delete", "Outbox");
        isDeleting = true;
        finish();
    }
    
    /**
     * Method to get the user confirmation for saving the data or exit
     * 
     * @param ifCallFromFooter true if the home screen is to be started after saving
     */
    void showConfirmationDialogBox(final boolean ifCallFromFooter) {
        // before showing dialog check whether there is anything extra input added,
        // if input not added no need to show this dialog and exit
        if (isTextMessage) {
            // A text message with an empty title closes without asking, since there is nothing to
            // save.
            String titleText = ((EditText) findViewById(R.id.title)).getText().toString().trim();
            if (titleText.length() <= 0 && titleText.trim().equalsIgnoreCase("")) {
                finish();
                overridePendingTransition(0, 0);
                return;
            }
        }
        dialog = UIUtil.dismissDialog(dialog);
        dialog = UIUtil.showInformationDialogBox(SendVMSActivity.this, false);
        TextView title = (TextView) dialog.findViewById(R.id.alert_title);
        title.setText(getString(R.string.alertdialogtext));
        TextView content = (TextView) dialog.findViewById(R.id.new_version);
        content.setText(getString(R.string.savingvmsconfirmation));
        Button ok_delete = (Button) dialog.findViewById(R.id.ok_delete);
        ok_delete.setText(getString(R.string.yes));
        Button cancel_delete = (Button) dialog.findViewById(R.id.cancel_delete);
        cancel_delete.setText(getString(R.string.no));
        ((Button) dialog.findViewById(R.id.ok_delete)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                // Yes saves a draft unless it is already queued, then either goes home through the
                // footer with tab 1 or simply closes.
                sendRequestToCPToSaveAsDraft();
                UIUtil.showToast(SendVMSActivity.this, getString(R.string.composedVMSAddedToOutbox), Toast.LENGTH_SHORT);
                if (ifCallFromFooter) {
                    ((TabViewFooter) findViewById(R.id.tab_view)).setTabNumber(1);
                    ((TabViewFooter) findViewById(R.id.tab_view)).startHomeScreen(SendVMSActivity.this, ((TabViewFooter) findViewById(R.id.tab_view))
                                    .getReferenceId());
                }
                finish();
                overridePendingTransition(0, 0);
            }
        });
        ((Button) dialog.findViewById(R.id.cancel_delete)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // No deletes the request and closes the screen.
                dialog.dismiss();
                toDeleteVMS();
            }
        });
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Back dismisses the dialog only when it was opened from the footer; the key is
                // not consumed either way.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (ifCallFromFooter)
                        dialog.dismiss();
                    return false;
                } else
                    return true;
            }
        });
        dialog.show();
    }
    
    /**
     * Receives provider responses, login results and location updates.
     */
    class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            // A kill broadcast closes the screen before any extras are read.
            if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
                finish();
                return;
            }
            Bundle b = intent.getExtras();
            if (null != b) {
                // Provider replies carry a "resultMetaData" parcel; intents without extras are the
                // login results handled at the end.
                VMSCParsedResponse vpr = b.getParcelable("resultMetaData");
                if (intent.getAction().equalsIgnoreCase("filter.all.countries.list")) {
                    // The data is kept only on success with no network error and non-null data;
                    // the progress dialog is cancelled in every case.
                    if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode() && NetworkStatus.NO_ERROR == vpr.getErrorCode() && null != vpr.getData()) {
                        mCountryList = (CountriesList) vpr.getData();
                    }
                    UIUtil.cancelProgressDialog(SendVMSActivity.this);
                } else if (intent.getAction().equalsIgnoreCase("filter.user.country")) {
                    if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode() && NetworkStatus.NO_ERROR == vpr.getErrorCode() && null != vpr.getData()) {
                        userCountry = (Country) vpr.getData();
                    }
                    UIUtil.cancelProgressDialog(SendVMSActivity.this);
                } else if (intent.getAction().equalsIgnoreCase("filter.getMediaConversionThumbInfo")) {
                    // Posting to a Handler redraws the thumbnail after onReceive returns, on the
                    // receiver's thread.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            setMediaThumbImage();
                        }
                    });
                } else if (intent.getAction().equalsIgnoreCase("filter.getRecentRecipientsMobile")) {
                    if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode() && NetworkStatus.NO_ERROR == vpr.getErrorCode() && null != vpr.getData()) {
                        try {
                            // Only replies to this screen's request id fill the dropdown, and the
                            // adapter is then attached to the To field.
                            if (vpr.getReqId().getId().equalsIgnoreCase("id.recentRecipients.MobileNumber")) {
                                recentRecipientsContactsArr = ((CommonContactListContainer) vpr.getData()).getCommonContactList();
                                if (null != adapter) {
                                    ((AutoCompleteTextView) findViewById(R.id.to)).setAdapter(adapter);
                                }
                            }
                        } catch (Throwable t) {
                            LogUploader.addLog(TAG, t);
                        }
                    }
                    UIUtil.cancelProgressDialog(SendVMSActivity.this);
                } else if (intent.getAction().equalsIgnoreCase("filter.getSendGroupsList")) {
                    // search for numbers or email in main list
                    if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode() && NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
                        try {
                            if (vpr.getReqId().getId().equalsIgnoreCase("id.sendGroupsList")) {
                                if (null != vpr.getData()) {
                                    // Reply rows are split by count: 0 is checked as a blogger by
                                    // msisdn, 1 as a contact by number or email, and anything else
                                    // as a group by id; only new ones are appended.
                                    for (CommonContactsData cInfo : ((CommonContactListContainer) vpr.getData()).getCommonContactList()) {
                                        if (cInfo.getCount() == 0) // check if blogger
                                        {
                                            if (!isBloggerAlreadyExisting(cInfo.getMsisdn(), cInfo.getName())) {
                                                mainContactList.add(cInfo);
                                            }
                                        } else if (cInfo.getCount() == 1) // check if contact
                                        {
                                            if (!isNumberEmailPresentInMainList(cInfo)) {
                                                mainContactList.add(cInfo);
                                            }
                                        } else if (!isGroupAlreadyExisting(cInfo.getGroup_id())) { // group
                                            mainContactList.add(cInfo);
                                        }
                                    }
                                }
                                // set blogger members here
                                setBloggerAccountInMainList();
                                // Blogger accounts are added after the reply rows so the dedupe
                                // can see them.
                                mListAdapter.notifyDataSetChanged();
                            }
                        } catch (Throwable t) {
                            LogUploader.addLog(TAG, t);
                        }
                    }
                    UIUtil.cancelProgressDialog(SendVMSActivity.this);
                } else if (intent.getAction().equalsIgnoreCase("gpsLocationReceiver")) {
                    // The fix is stored in the key-value table as
                    // "source,lat,lon,accuracy,altitude"; the icon turns green when altitude is
                    // non-zero, else yellow, and network updates are stopped.
                    gpsLocation = (LocationData) b.getParcelable("requestMetaData");
                    if (null != gpsLocation) {
                        ContentProviderManager.setValueIntoKeyValueTable(SendVMSActivity.this, "currentLocation",
                                        (gpsLocation.getDataSource() + "," + gpsLocation.getLat() + "," + gpsLocation.getLon() + "," + gpsLocation
                                                        .getAccuracy() + "," + gpsLocation.getAltitude()));
                        if (0 != gpsLocation.getAltitude()) {
                            ((Button) findViewById(R.id.location_indicator)).setVisibility(View.VISIBLE);
                            ((Button) findViewById(R.id.location_indicator)).setBackgroundResource(R.drawable.satellitegreen);
                        } else {
                            ((Button) findViewById(R.id.location_indicator)).setVisibility(View.VISIBLE);
                            ((Button) findViewById(R.id.location_indicator)).setBackgroundResource(R.drawable.satelliteyellow);
                        }
                        Intent i = new Intent("unRegisterNetworkLocationListener");
                        sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
                    }
                } else if (intent.getAction().equalsIgnoreCase("networkLocationReceiver")) {
                    // Network fixes are stored the same way and always show the yellow icon.
                    networkLocation = (LocationData) b.getParcelable("requestMetaData");
                    if (null != networkLocation) {
                        ContentProviderManager.setValueIntoKeyValueTable(SendVMSActivity.this, "currentLocation",
                                        (networkLocation.getDataSource() + "," + networkLocation.getLat() + "," + networkLocation.getLon() + ","
                                                        + networkLocation.getAccuracy() + "," + networkLocation.getAltitude()));
                        ((Button) findViewById(R.id.location_indicator)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.location_indicator)).setBackgroundResource(R.drawable.satelliteyellow);
                    }
                } else if (intent.getAction().equalsIgnoreCase("filter.share.vms.app.img.thumbs")) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            setMediaThumbImage();
                        }
                    });
                }
            } else {
                // Login results tick the matching box and set the request flag only when the user
                // had asked for it.
                if (intent.getAction().equalsIgnoreCase("filter.facebookLoginSuccess")) {
                    if (isChecked) {
                        ((CheckBox) findViewById(R.id.check_facebook_login)).setChecked(true);
                        mVmsUploadRequest.setPostOnFB(true);
                    }
                } else if (intent.getAction().equalsIgnoreCase("filterTwitterLoginSuccess")) {
                    if (isChecked) {
                        ((CheckBox) findViewById(R.id.check_twitter_login)).setChecked(true);
                        mVmsUploadRequest.setPostOnTwitter(true);
                    }
                }
            }
        }
    }
    
    /**
     * Class for the Adapter to show a scroll menu of number and mail to K selected
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows mainContactList directly.
            return mainContactList.size();
        }
        
        @Override
        public Object getItem(final int arg0) {
            return null;
        }
        
        @Override
        public long getItemId(final int arg0) {
            return arg0;
        }
        
        @Override
        public View getView(final int position, View oldView, final ViewGroup arg2) {
            if (oldView == null) {
                // Inflates list_row only when no recycled view is given.
                oldView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_row, null);
            }
            TextView text = (TextView) oldView.findViewById(R.id.name);
            TextView text_number = (TextView) oldView.findViewById(R.id.name_number);
            CheckBox check = (CheckBox) oldView.findViewById(R.id.check_box_send);
            ImageView image = (ImageView) oldView.findViewById(R.id.image_icon_send_page);
            // Text depends on type: 3 shows only the name; 6 shows the name with the member count;
            // 4 shows the fixed entries with their msisdn and other bloggers with a prefix; 5
            // shows name and number; 1 and 2 show the name with the number or email, or that value
            // alone when there is no name.
            if (mainContactList.get(position).getContact_type() == 3) {
                text.setText(mainContactList.get(position).getName());
                text_number.setText("");
            } else if (mainContactList.get(position).getContact_type() == 6) {
                text.setText(mainContactList.get(position).getName() + " (" + mainContactList.get(position).getCount() + ")");
                text_number.setText("");
            } else if (mainContactList.get(position).getContact_type() == 4) {
                if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH) {
                    if (!mainContactList.get(position).getName().equalsIgnoreCase("Dispatch Center")
                                    && !mainContactList.get(position).getName().equalsIgnoreCase("Anonymous Reporting")) {
                        text.setText(getString(R.string.send_screen_blogger_text) + mainContactList.get(position).getName());
                        text_number.setText("");
                    } else {
                        text.setText(mainContactList.get(position).getName().toString());
                        text_number.setText(mainContactList.get(position).getMsisdn().toString());
                    }
                } else if (ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
                    if (mainContactList.get(position).getName().equalsIgnoreCase("MetroWatch")) {
                        text.setText(mainContactList.get(position).getName().toString());
                        text_number.setText(mainContactList.get(position).getMsisdn().toString());
                    } else {
                        text.setText(getString(R.string.send_screen_blogger_text) + mainContactList.get(position).getName());
                        text_number.setText("");
                    }
                } else {
                    text.setText(getString(R.string.send_screen_blogger_text) + mainContactList.get(position).getName());
                    text_number.setText("");
                }
            } else if (mainContactList.get(position).getContact_type() == 5) {
                text.setText(mainContactList.get(position).getName());
                text_number.setText(mainContactList.get(position).getNumber());
            } else if (mainContactList.get(position).getContact_type() == 1) {
                if (null != mainContactList.get(position).getName()) {
                    text.setText(mainContactList.get(position).getName());
                    if (null != mainContactList.get(position).getNumber()) {
                        text_number.setText(mainContactList.get(position).getNumber());
                    } else if (null != mainContactList.get(position).getMsisdn()) {
                        text_number.setText(mainContactList.get(position).getMsisdn());
                    } else {
                        text_number.setText("");
                    }
                } else if (null != mainContactList.get(position).getNumber()) {
                    text.setText(mainContactList.get(position).getNumber());
                    text_number.setText("");
                } else if (null != mainContactList.get(position).getMsisdn()) {
                    text.setText(mainContactList.get(position).getMsisdn());
                    text_number.setText("");
                }
            } else if (mainContactList.get(position).getContact_type() == 2) {
                if (null != mainContactList.get(position).getName()) {
                    text.setText(mainContactList.get(position).getName());
                    if (null != mainContactList.get(position).getEmail()) {
                        text_number.setText(mainContactList.get(position).getEmail());
                    }
                } else if (null != mainContactList.get(position).getEmail()) {
                    text.setText(mainContactList.get(position).getEmail());
                    text_number.setText("");
                }
            }
            LinearLayout nameLayout = (LinearLayout) oldView.findViewById(R.id.name_linearlayout);
            // Tapping the name opens the member dialog only for type 3 rows with a count above 1.
            nameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (null != mainContactList.get(position)) {
                        if (mainContactList.get(position).getContact_type() == 3) {
                            if (mainContactList.get(position).getCount() > 1) {
                                showGroupContactsDialogBox(mainContactList.get(position));
                            }
                        }
                    }
                }
            });
            // The checkbox shows the row's selected flag, and a click writes it back; listeners
            // are replaced on each bind, so a recycled view acts on its current row.
            check.setChecked(mainContactList.get(position).isSelected());
            check.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mainContactList.get(position).setSelected(((CheckBox) v).isChecked());
                }
            });
            if (mainContactList.get(position).getContact_type() == 3) {
                image.setImageResource(R.drawable.group_image);
            } else if (mainContactList.get(position).getContact_type() == 6) {
                image.setImageResource(R.drawable.tm_group_image);
            } else if (mainContactList.get(position).getContact_type() == 4
                            || mainContactList.get(position).getContact_type() == 5) {
                image.setImageResource(R.drawable.blogger_image);
            } else {
                // Contact rows load a stored image named by the contact id, falling back to the
                // default user image when the file is missing.
                String imagePath = Util.getFilePathInVmsDir("" + mainContactList.get(position).getContact_id(), 8004);
                File f = new File(imagePath);
                if (f.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(imagePath, Util.bitmapOptionsOptimize(SendVMSActivity.this));
                    if (null != bm) {
                        image.setImageBitmap(bm);
                    }
                } else {
                    image.setImageResource(R.drawable.user_default_image);
                }
            }
            return oldView;
        }
    }
    
    /**
     * Class for the Adapter to show a scroll menu of number selector
     */
    class ContactsAdapter extends BaseAdapter {
        /**
         * The row count is fixed from the contact info when the adapter is built.
         */
        private int size = -1;
        private ContactInfo contactInfo;
        
        public ContactsAdapter(final ContactInfo contactInfo) {
            this.contactInfo = contactInfo;
            size = contactInfo.getContactNumberAndEmailArraySize();
            // Clearing here makes each chooser dialog start with no ticked entries.
            mAddContacts.clear();
        }
        
        @Override
        public int getCount() {
            return size;
        }
        
        @Override
        public Object getItem(final int arg0) {
            return null;
        }
        
        @Override
        public long getItemId(final int arg0) {
            return arg0;
        }
        
        @Override
        public View getView(final int position, View view, final ViewGroup arg2) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.contacts_dialog, null);
            }
            TextView info = (TextView) view.findViewById(R.id.mobile_no);
            info.setText(contactInfo.getContactNumberAndEmailArr().get(position));
            final String contactNumOrEmail;
            if (null != info.getText().toString()) {
                contactNumOrEmail = info.getText().toString().trim();
            } else {
                contactNumOrEmail = "";
            }
            final CheckBox selectContact = (CheckBox) view.findViewById(R.id.check_box);
            // Each bind creates a fresh data object that the row's click listener adds or removes.
            final CommonContactsData contactData = new CommonContactsData();
            contactData.setName(contactInfo.getContactName());
            contactData.setContact_id((int) contactInfo.getContactId());
            if (null != contactInfo.getContactName() && contactInfo.getContactName().toString().length() > 0) {
                contactData.setName(contactInfo.getContactName());
            }
            // The box is reset and ticked again only if the entry is already in mAddContacts, so
            // recycled rows show the correct state.
            selectContact.setChecked(false);
            if (contactNumOrEmail.contains("@")) {
                contactData.setContact_type(2);
                contactData.setEmail(contactNumOrEmail);
                for (int i = 0; i < mAddContacts.size(); i++) {
                    if (null != mAddContacts.get(i).getEmail()) {
                        if (mAddContacts.get(i).getEmail().equalsIgnoreCase(contactNumOrEmail)) {
                            selectContact.setChecked(true);
                            break;
                        }
                    }
                }
            } else {
                contactData.setContact_type(1);
                contactData.setNumber(contactNumOrEmail);
                for (int i = 0; i < mAddContacts.size(); i++) {
                    if (null != mAddContacts.get(i).getNumber()) {
                        if (mAddContacts.get(i).getNumber().equalsIgnoreCase(contactNumOrEmail)) {
                            selectContact.setChecked(true);
                            break;
                        }
                    }
                }
            }
            selectContact.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Ticking validates first: a bad email or a number that gives no msisdn is
                    // refused with a toast and the box is cleared.
                    if (selectContact.isChecked()) {
                        if (contactNumOrEmail.contains("@")) {
                            if (Util.isValidEmailAddress(contactNumOrEmail)) {
                                contactData.setEmail(contactNumOrEmail);
                                mAddContacts.add(contactData);
                            } else {
                                UIUtil.showToast(SendVMSActivity.this, getString(R.string.invalidEmailAddress), Toast.LENGTH_SHORT);
                                selectContact.setChecked(false);
                            }
                        } else {
                            String msisdn = Util.getValidatedMsisdn(contactNumOrEmail, userCountry, mCountryList);
                            if (null != msisdn) {
                                contactData.setNumber(contactNumOrEmail);
                                contactData.setMsisdn(msisdn);
                                mAddContacts.add(contactData);
                            } else {
                                UIUtil.showToast(SendVMSActivity.this, getString(R.string.invalidNumber), Toast.LENGTH_LONG);
                                selectContact.setChecked(false);
                            }
                        }
                    } else {
                        // Unticking removes entries with the same email or number, ignoring case.
                        if (contactNumOrEmail.contains("@")) {
                            for (int i = 0; i < mAddContacts.size(); i++) {
                                if (null != mAddContacts.get(i).getEmail()) {
                                    if (mAddContacts.get(i).getEmail().equalsIgnoreCase(contactData.getEmail())) {
                                        mAddContacts.remove(i);
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < mAddContacts.size(); i++) {
                                if (null != mAddContacts.get(i).getNumber()) {
                                    if (mAddContacts.get(i).getNumber().equalsIgnoreCase(contactData.getNumber())) {
                                        mAddContacts.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            return view;
        }
    }
    
    /**
     * Class for the Adapter listing the members of a group
     */
    class ContactsInfoShowAdapter extends BaseAdapter {
        CommonContactsData cInfoGroup = null;
        
        public ContactsInfoShowAdapter(CommonContactsData cInfo) {
            cInfoGroup = cInfo;
        }
        
        @Override
        public int getCount() {
            // Zero rows when no member list was loaded.
            return null != groupInfoData ? groupInfoData.size() : 0;
        }
        
        @Override
        public Object getItem(final int arg0) {
            return null;
        }
        
        @Override
        public long getItemId(final int arg0) {
            return arg0;
        }
        
        @Override
        public View getView(final int position, View view, final ViewGroup arg2) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.group_data_dialog, null);
            }
            TextView text = (TextView) view.findViewById(R.id.name);
            TextView text_number = (TextView) view.findViewById(R.id.numbertext);
            ImageView thumbnail = (ImageView) view.findViewById(R.id.image_icon_group_send_dialog);
            // Rows without a name show the no-name placeholder with the number, msisdn or email.
            if (groupInfoData.get(position).getContact_type() == 1) {
                if (null != groupInfoData.get(position).getName()) {
                    text.setText(groupInfoData.get(position).getName());
                    if (null != groupInfoData.get(position).getNumber()) {
                        text_number.setText(groupInfoData.get(position).getNumber());
                    } else if (null != groupInfoData.get(position).getMsisdn()) {
                        text_number.setText(groupInfoData.get(position).getMsisdn());
                    }
                } else if (null != groupInfoData.get(position).getNumber()) {
                    text.setText(getString(R.string.no_name_text));
                    text_number.setText(groupInfoData.get(position).getNumber());
                } else if (null != groupInfoData.get(position).getMsisdn()) {
                    text.setText(getString(R.string.no_name_text));
                    text_number.setText(groupInfoData.get(position).getMsisdn());
                }
            } else if (groupInfoData.get(position).getContact_type() == 2) {
                if (null != groupInfoData.get(position).getName()) {
                    text.setText(groupInfoData.get(position).getName());
                    if (null != groupInfoData.get(position).getEmail()) {
                        text_number.setText(groupInfoData.get(position).getEmail());
                    }
                } else if (null != groupInfoData.get(position).getEmail()) {
                    text.setText(getString(R.string.no_name_text));
                    text_number.setText(groupInfoData.get(position).getEmail());
                }
            }
            // Member images use the same per-contact file as ListAdapter, with the same default
            // image.
            String imagePath = Util.getFilePathInVmsDir("" + groupInfoData.get(position).getContact_id(), 8004);
            File f = new File(imagePath);
            if (f.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(imagePath, Util.bitmapOptionsOptimize(SendVMSActivity.this));
                if (null != bm) {
                    thumbnail.setImageBitmap(bm);
                }
            } else {
                thumbnail.setImageResource(R.drawable.user_default_image);
            }
            return view;
        }
    }
    
    /**
     * AdapterFilter Class for filter of recent recipients
     **/
    class AdapterFilter extends Filter {
        
        /**
         * Lock held while a result list is assembled.
         */
        private final Object mLock = new Object();
        
        @Override
        protected FilterResults performFiltering(final CharSequence prefix) {
            final FilterResults results = new FilterResults();
            try {
                // Before the recent list arrives, only the fixed entries for PORTWATCH or
                // METROWATCH mode are offered.
                if (null == recentRecipientsContactsArr) {
                    ArrayList<CommonContactsData> list = new ArrayList<CommonContactsData>();
                    if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH
                                    || ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
                        list = addRecentReceipientInPortwatchcase(list);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    // An empty prefix offers the fixed entries followed by every recent recipient.
                    if (null == prefix || prefix.length() <= 0) {// when there is not prefix text, all data are to be displayed
                        synchronized (mLock) {
                            ArrayList<CommonContactsData> list = new ArrayList<CommonContactsData>();
                            if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH
                                            || ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
                                list = addRecentReceipientInPortwatchcase(list);
                            }
                            list.addAll(recentRecipientsContactsArr);
                            results.values = list;
                            results.count = list.size();
                        }
                    } else {
                        // The prefix is trimmed and lower-cased, so a prefix of spaces alone is
                        // treated like an empty one.
                        final String prefixString = prefix.toString().trim().toLowerCase();
                        if (null == prefixString || prefixString.length() == 0) {
                            synchronized (mLock) {
                                ArrayList<CommonContactsData> list = new ArrayList<CommonContactsData>();
                                if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH
                                                || ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
                                    list = addRecentReceipientInPortwatchcase(list);
                                }
                                list.addAll(recentRecipientsContactsArr);
                                results.values = list;
                                results.count = list.size();
                            }
                        } else {
                            final ArrayList<CommonContactsData> data = getFilteredData(prefixString, recentRecipientsContactsArr);
                            synchronized (mLock) {
                                results.values = data;
                                results.count = data.size();
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                LogUploader.addLog(TAG, t);
            }
            return results;
        }
        
        /**
         * Fixed entries are type 1 with a number and no msisdn, so choosing one goes through
         * number validation like any other.
         */
        ArrayList<CommonContactsData> addRecentReceipientInPortwatchcase(ArrayList<CommonContactsData> list) {
            if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH) {
                CommonContactsData contacts = new CommonContactsData();
                contacts.setName("Dispatch Center");
                contacts.setNumber("811");
                contacts.setContact_type(1);
                list.add(contacts);
                CommonContactsData contacts2 = new CommonContactsData();
                contacts2.setName("Anonymous Reporting");
                contacts2.setNumber("812");
                contacts2.setContact_type(1);
                list.add(contacts2);
            } else if (ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
                CommonContactsData contacts = new CommonContactsData();
                contacts.setName("MetroWatch");
                contacts.setNumber("911");
                contacts.setContact_type(1);
                list.add(contacts);
            }
            return list;
        }
        
        /**
         * An entry matches when its name contains the value ignoring case, or its number or email
         * contains it as typed; the fixed mode entries always come first, e.g. "ann" matches the
         * name "Joanne".
         */
        public ArrayList<CommonContactsData> getFilteredData(final String val, final ArrayList<CommonContactsData> dataArr) {
            final ArrayList<CommonContactsData> values = dataArr;
            ArrayList<CommonContactsData> newValues = null;
            try {
                final int count = values.size();
                newValues = new ArrayList<CommonContactsData>();
                if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH
                                || ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
                    newValues = addRecentReceipientInPortwatchcase(newValues);
                }
                for (int i = 0; i < count; i++) {
                    boolean isAdded = false;
                    final String valueText = values.get(i).getName();
                    final String valueText2 = values.get(i).getNumber();
                    final String valueText3 = values.get(i).getEmail();
                    if (null != valueText) {
                        if (valueText.toLowerCase().contains(val.toLowerCase())) {
                            newValues.add(values.get(i));
                            isAdded = true;
                        } else {
                            String[] words = valueText.split(" ");
                            for (int k = 0, len = words.length; k < len; k++) {
                                if (words[k].contains(val)) {
                                    newValues.add(values.get(i));
                                    isAdded = true;
                                }
                            }
                        }
                    }
                    // Number and email checks add an entry only if it is not already in the
                    // result.
                    if (!isAdded && null != valueText2) {
                        if (valueText2.contains(val) && !newValues.contains(values.get(i))) {
                            newValues.add(values.get(i));
                            isAdded = true;
                        }
                    }
                    if (!isAdded && null != valueText3) {
                        if (valueText3.contains(val) && !newValues.contains(values.get(i))) {
                            newValues.add(values.get(i));
                        }
                    }
                }
                return newValues;
            } catch (Throwable t) {
            }
            return newValues;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            try {
                // Runs on the main thread and replaces the dropdown rows; an empty result
                // invalidates the adapter instead of just refreshing it.
                recentRecipientsFilteredArr = (ArrayList<CommonContactsData>) results.values;
                if (results.count > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetInvalidated();
                }
            } catch (Throwable e) {
            }
        }
    }
    
    /**
     * RecentRecipients Adapter Class for Recipient list
     **/
    class RecentRecipientsAdapter extends BaseAdapter implements Filterable {
        
        @Override
        public int getCount() {
            // Zero rows until the first filter result is published.
            return null != recentRecipientsFilteredArr ? recentRecipientsFilteredArr.size() : 0;
        }
        
        @Override
        public Object getItem(final int i) {
            return null;
        }
        
        @Override
        public long getItemId(final int i) {
            return i;
        }
        
        @Override
        public View getView(final int position, View oldView, final ViewGroup viewgroup) {
            if (oldView == null) {
                oldView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact_row, null);
            }
            TextView text = (TextView) oldView.findViewById(R.id.name);
            TextView text_number = (TextView) oldView.findViewById(R.id.mobile_no);
            CheckBox check = (CheckBox) oldView.findViewById(R.id.check_box);
            // The checkbox in the shared row layout is hidden for dropdown rows.
            check.setVisibility(View.INVISIBLE);
            // The tag holds this row's entry, which recentReceipientContactIsSelected compares
            // with the entry at the same position.
            oldView.setTag(recentRecipientsFilteredArr.get(position));
            final View view = oldView;
            // Tapping a row adds it and clears the field, closes the dropdown and hides the
            // keyboard.
            oldView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    recentReceipientContactIsSelected(true, position, view, true);
                }
            });
            if (recentRecipientsFilteredArr.get(position).getContact_type() == 1) {
                final String name = recentRecipientsFilteredArr.get(position).getName();
                final String number = recentRecipientsFilteredArr.get(position).getNumber();
                // A row with only a number or email shows it as the main text and leaves the
                // second line empty.
                if (null == name && null != number) {
                    text.setText(number);
                    text_number.setText("");
                } else {
                    text.setText(name);
                    if (null != number) {
                        text_number.setText(number);
                    }
                }
            } else if (recentRecipientsFilteredArr.get(position).getContact_type() == 2) {
                final String name = recentRecipientsFilteredArr.get(position).getName();
                final String email = recentRecipientsFilteredArr.get(position).getEmail();
                if (null == name && null != email) {
                    text.setText(email);
                    text_number.setText("");
                } else {
                    text.setText(name);
                    if (null != email) {
                        text_number.setText(email);
                    }
                }
            }
            return oldView;
        }
        
        @Override
        public Filter getFilter() {
            // Created once and reused for all filter calls.
            if (null == mFilter) {
                mFilter = new AdapterFilter();
            }
            return mFilter;
        }
    }
    
    abstract class RightDrawableOnTouchListener implements OnTouchListener {
        /**
         * Extra pixels around the drawable that still count as a hit.
         */
        private int graceMargin = 25;
        Drawable drawable;
        
        public RightDrawableOnTouchListener(AutoCompleteTextView view) {
            Drawable[] drawables = view.getCompoundDrawables();
            // Compound drawables come as left, top, right, bottom, so index 2 is the right-hand
            // one; without it no touch is handled.
            if (null != drawables && drawables.length == 4) {
                // right compound drawable
                this.drawable = drawables[2];
            }
        }
        
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Only ACTION_DOWN is examined, and false is returned for every other event and for
            // misses.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (null != drawable) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect bounds = drawable.getBounds();
                    // The hit box runs from right minus drawable width minus grace to right minus
                    // right padding plus grace, and vertically from the padded top to the padded
                    // bottom, each widened by grace; e.g. right 500, width 40, padding 10 gives x
                    // from 435 to 515.
                    if (x >= v.getRight() - bounds.width() - graceMargin && x <= v.getRight() - v.getPaddingRight() + graceMargin
                                    && y >= v.getPaddingTop() - graceMargin && y <= v.getHeight() - v.getPaddingBottom() + graceMargin) {
                        return onDrawableTouch(event);
                    }
                }
            }
            return false;
        }
        
        /**
         * Called for a hit; its return value becomes the result of onTouch.
         */
        public abstract boolean onDrawableTouch(final MotionEvent event);
    }
}
