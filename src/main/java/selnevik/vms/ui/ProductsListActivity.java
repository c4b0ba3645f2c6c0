/*
 * Shows the products of one category as a list where each row has a follow toggle, and keeps a
 * "Follow all"/"Unfollow all" button in step with the user's subscriptions. On create it registers
 * a broadcast receiver, reads cached products and subscriptions from the database and starts
 * network requests. The ResultReceiver then routes each result by its action: product lists pass
 * through an AsyncTask into the ListAdapter, thumbnail results go to the row image views, and
 * subscription lists replace mSubscriptionArr. Following or unfollowing changes mSubscriptionArr
 * at once and then sends a request to the product's URL, plus a text message for some premium
 * products.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ProductCategory;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.SubscriptionList;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Acts as the cancel listener of its own loading dialog, so cancelling that dialog closes the
 * screen.
 */
public class ProductsListActivity extends Activity implements DialogInterface.OnCancelListener {

	private final static String TAG = ProductsListActivity.class.getSimpleName();
	/**
	 * Comes from the intent extra "reference_id" or from saved state, and is the parent of every
	 * reference built here; onCreate dereferences it, so one of the two must supply it.
	 */
	private ReferenceId mReferenceId = null;
	private ProductCategory mSelectedCategory = null;
	/**
	 * The one registered receiver; other ResultReceiver instances are created only to replay
	 * cached intents by calling onReceive directly.
	 */
	private ResultReceiver mReceiver = null;
	/**
	 * Only ever assigned a list with at least one entry; row clicks and "Follow all" index into
	 * its sub-list.
	 */
	private SubscriptionList mProductsList = null;
	/**
	 * The user's subscriptions, matched to products by case-insensitive id and the active flag;
	 * null means none are known.
	 */
	private ArrayList<SubscriptionData> mSubscriptionArr = null;

	/**
	 * Products keyed by their reference's unique id, so thumbnail results can be matched back to
	 * the product that asked for them.
	 */
	private Hashtable<String, SubscriptionData> mUniqueIDMessageHashMap = null;
	/**
	 * Set by the first error so only one error dialog appears; cleared again by a successful
	 * response that Util.isVPRFromProvider does not mark as provider-sourced.
	 */
	boolean isNetworkErrorReported = false;
	Button followButton = null;
	boolean isAllproductsBeingFollowed = false;
	ListView productListView = null;
	ListAdapter listAdapter = null;
	/**
	 * When true, the subscription list is also requested from the network, not only read from
	 * cache.
	 */
	boolean isFromBanner = false;
	/**
	 * Created lazily by the first text message sent; it shows a toast for each send or delivery
	 * result.
	 */
	BroadcastReceiver mSmsSentReceiver = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the error flag and the lookup table for this new instance.
		isNetworkErrorReported = false;
		mUniqueIDMessageHashMap = new Hashtable<String, SubscriptionData>();

		// Registered before the requests below start, so their result broadcasts reach it.
		registerDataReceiver();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_list);
		
		productListView = (ListView) findViewById(R.id.messageList);
		listAdapter = new ListAdapter(null);	
		productListView.setAdapter(listAdapter);
		
		followButton = (Button) findViewById(R.id.follow_all);
		// Disabled and blank until a product list exists; checkIfAllProductsAreBeingSubscribed
		// enables it and sets the label.
		followButton.setEnabled(false);
		followButton.setText("");
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's current label picks the action, compared case-insensitively with
				// the two resource strings; any other text does nothing.
				if (followButton.getText().toString().equalsIgnoreCase(getString(R.string.follow_all_text))) {
					getProductsIdWithFollowingStatus(true);
				} else if (followButton.getText().toString().equalsIgnoreCase(getString(R.string.unfollow_all_text))) {
					getProductsIdWithFollowingStatus(false);
				}	
			}
		});

		// The intent is read first; retriveSavedActivityInstance fills the fields from saved state
		// only when the intent gave no reference id.
		fillReferenceAndSelectedCategoryFromIntent();
		retriveSavedActivityInstance(savedInstanceState);

		// Cancelable, with this activity as listener, so cancelling the dialog finishes the
		// screen.
		UIUtil.showProgressDialog(this, "", getString(R.string.list_loading),true, this);

		// Products are read from cache and requested from the network; subscriptions are read from
		// cache and fetched only when isFromBanner is set.
		callProviderForProductsList(true);
		callProviderForSubscriptionListData(VMSCRequestMode.NEW_SINGLE, true);
			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The footer is given the reference and tab index 1 again on every start.
		TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
		tabs.setReferenceId(mReferenceId);
		tabs.setTabNumber(1);
		Provider.addPageViewToGA(this, "Products");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds an "id.subscriptions" reference under mReferenceId's parent and replays any cached
	 * subscription list through a fresh ResultReceiver. The follow-all label is then refreshed
	 * against the new mSubscriptionArr.
	 */
	private void callProviderForSubscriptionListData(VMSCRequestMode requestMode, boolean startRequest){
		ReferenceId filterReferenceId = new ReferenceId();
		filterReferenceId.setId("id.subscriptions");
		filterReferenceId.setParentId(mReferenceId.getParentId());
		Intent intent = Util.getDataFromDB(this, filterReferenceId, -1L, "filter.product.subscription.list");
		if (intent != null) {
			new ResultReceiver().onReceive(this, intent);
			checkIfAllProductsAreBeingSubscribed();
		}
		// A network fetch happens only when the caller asks for one and the screen was opened from
		// a banner.
		if (startRequest && isFromBanner) {
			Util.getSubscriptionListFromNetwork(ProductsListActivity.this, filterReferenceId);
		}
		
}
	
	/**
	 * Called with true from onCreate, which reads the cache and sends a "/GetProducts" request. It
	 * is called with false when the request manager reports back, which only re-reads the cache so
	 * no new request is sent.
	 */
	private void callProviderForProductsList(boolean startRequest) {
		ReferenceId filterReferenceId = new ReferenceId();
		filterReferenceId.setId("id.products");
		filterReferenceId.setParentId(mReferenceId);
		
		
		Intent intent = Util.getDataFromDB(this, filterReferenceId, -1L,
				"filter.products.list");
		if (intent != null) {
			new ResultReceiver().onReceive(this, intent);
			checkIfAllProductsAreBeingSubscribed();
		}
		if (startRequest) {
			Util.commonFunctionToCreateVMSCRequest(ProductsListActivity.this,filterReferenceId, "/GetProducts","filter.products.list", null, null);
		}
		// With no cached data and no request pending, nothing else would dismiss the loading
		// dialog, so it is closed here and the case is logged.
		if (intent == null && !startRequest) {
			UIUtil.cancelProgressDialog(ProductsListActivity.this);
			LogUploader.addLog(TAG, "no data");
		}
	}

	/**
	 * Runs from the thumbnail task's background step. If the bitmap cannot be built, the download
	 * is requested again while the product's retry count is below 4, so retry counts 0 to 3 give
	 * at most four extra requests per product object.
	 */
	private Bitmap getThumbBitmapFromVPR(VMSCParsedResponse parsedResponseData,SubscriptionData product) {
		Bitmap bitImage = UIUtil.createBitmapFromReceivedData(this,parsedResponseData, 1,Util.getThumbDir(ProductsListActivity.this));
		if (bitImage == null) {
			// retry the thumb download a limited number of times
			if (4 > product.getThumbRetryCount()) {
				Util.sendVMSImgThumbDownloadRequest(ProductsListActivity.this,
						product.getReferenceId(), product.getImageUrl(),
						"filter.products.img.thumbs");
				product.setThumbRetryCount(product.getThumbRetryCount() + 1);
			}
		}
		return bitImage;
	}
	
	/**
	 * Storing the local path lets getView load the thumbnail from disk on the next bind instead of
	 * downloading it again. For a 404 the product is null, and only the given resource is shown;
	 * -1 is passed when a bitmap is supplied.
	 */
	private void updateThumbImageView(SubscriptionData product, Bitmap bitmapData, VMSCParsedResponse parsedResponseData, int resourceId){
		// remember where the thumb image is stored
		if (product != null)
			product.setImageLocalPath(Util.getVMSProductThumbPathFromRef(parsedResponseData.getReqId()));
		UIUtil.findImageViewAndSetBitmap(productListView,parsedResponseData, bitmapData,resourceId);
	}

	/**
	 * Returns null for a missing or empty list and leaves mProductsList and the lookup table as
	 * they were; only a list with entries replaces them.
	 */
	private SubscriptionList updateUIwithReceivedData(VMSCParsedResponse parsedResponseData) {
		SubscriptionList prodList = (SubscriptionList) parsedResponseData.getData();
		if (prodList != null
			&& prodList.getSubList() != null
			&& prodList.getSubList().size() > 0
			) {
			//Start storing response data in hashtable for better fetching
			mProductsList = prodList;
			fillHashMapWithProductsListData(mProductsList);
		} else {
			//Product data response is empty 
			prodList = null;
		}
		return prodList ;
	}
	
	private void showLoadingProgressBox(){
		UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);			
	}

	private void fillHashMapWithProductsListData(SubscriptionList prodLIst){
		if(prodLIst != null && prodLIst.getSubList() != null){
			int msgSize = prodLIst.getSubList().size();
			ArrayList<SubscriptionData> msgDataList = prodLIst.getSubList();
			// A new table on every fill keeps entries from an earlier list out; if two products
			// share a unique id, the later one wins.
			mUniqueIDMessageHashMap = new Hashtable<String, SubscriptionData>();
			for (int i = 0; i < msgSize; i++) {
				String key = msgDataList.get(i).getReferenceId().getUniqueID();
				SubscriptionData value = msgDataList.get(i);
				mUniqueIDMessageHashMap.put(key, value);
			}
		}
	}
	
	/**
	 * A text message is considered only when a premium product is being followed. The request is
	 * sent in both directions, and an event with the product name is recorded through Provider.
	 */
	private void startSubscriptionProcess(boolean isSubscribing, SubscriptionData sData){
		//send sms for premium blogs
		if (sData.isPremiumBlog() && isSubscribing) {
			sendSMSIfrequired(isSubscribing, sData);
		}
		callProviderToSubscribeOrUnsubscribeFreeBlog(isSubscribing, sData);
		Provider.addEventToGA(this, "UI_Interaction",
				isSubscribing ? "Follow" : "UnFollow",
				sData.getName());
	}
	
	private void callProviderToSubscribeOrUnsubscribeFreeBlog(boolean isSubscribing, SubscriptionData sData) {
		String finalUrl = "";
		// Created lazily so a follow works even before any subscription list has arrived.
		if (mSubscriptionArr == null) {
			mSubscriptionArr = new ArrayList<SubscriptionData>();
		}
		// Local state changes before the request is sent, so rows and the follow-all label show
		// the new state at once. With no URL for the chosen direction the method returns and
		// changes nothing. The active flag is set because isProductSubscribed also checks it.
		if (isSubscribing) {
			if (sData.getSubscribeUrl() == null)
				return;
			sData.setActive(true);
			mSubscriptionArr.add(sData);
			finalUrl = sData.getSubscribeUrl();
		} else {
			if (sData.getUnsubscribeUrl() == null)
				return;
			removeProductFromSubsciptionList(sData.getReferenceId().getId());
			finalUrl = sData.getUnsubscribeUrl();
		}
		
		// The reference is "id.subscribe" under the product's own reference, and the URL is the
		// product's subscribe or unsubscribe URL.
		Util.sendProductDataRequestToCP(ProductsListActivity.this,
				new ReferenceId("id.subscribe",sData.getReferenceId()),
				"filter.product.subscribe.from.list",
				VMSCRequestMode.NEW_MULTIPLE,
				-1,
				finalUrl);
		
		checkIfAllProductsAreBeingSubscribed();
	}
	
	/**
	 * Sends one request for every selected product, under a reference built from the auth id of
	 * the first product. get(0) always has an element because mProductsList only ever holds a
	 * non-empty list.
	 */
	private void callMultipleProductSubscription(boolean isSubscribing, String finalUrl){
		Util.sendProductDataRequestToCP(ProductsListActivity.this,
				new ReferenceId("id.subscribe",
						new ReferenceId(Util.getAuthIdFromReferenceId(mProductsList.getSubList().get(0).getReferenceId()),null)),
				"filter.multiple.product.subscribe.from.list",
				VMSCRequestMode.NEW_MULTIPLE,
				-1,
				finalUrl);
		checkIfAllProductsAreBeingSubscribed();
				// Redraws the rows so each row's follow button matches the updated
				// mSubscriptionArr.
				listAdapter.notifyDataSetChanged();
		
	}
	private void sendSMSIfrequired(boolean isSubscribing, SubscriptionData sData) {

		// Sends only when the product is active, has no expiration date (null or empty) and is
		// bought by text message; the body is the product keyword with a fixed prefix.
		if (sData != null && sData.isActive()&& (sData.getExpirationDate() == null|| sData.getExpirationDate().length() <= 0) && sData.isSmsBuy()) {

			sendSMSThreaded(sData.getSmsNumber(), "VMS " + sData.getKeyword(),isSubscribing);
		}
	}

	private void sendSMSThreaded(final String number, final String message,
			final boolean isSubscribing) {
		// Runs on a new thread; the send and delivery outcomes come back later as broadcasts on
		// the two actions below.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String SENT = "SMS_SENT_VMS";
				String DELIVERED = "SMS_DELIVERED_VMS";

				// Both PendingIntents use request code 0 and fixed actions, so each send reuses
				// the same two broadcasts.
				PendingIntent sentPI = PendingIntent.getBroadcast(
						ProductsListActivity.this, 0, new Intent(SENT), 0);
				PendingIntent deliveredPI = PendingIntent.getBroadcast(
						ProductsListActivity.this, 0, new Intent(DELIVERED), 0);
				// The same receiver listens on both the sent and the delivered action, so one
				// message can show two toasts. RESULT_OK shows the "sent" string and any other
				// result code shows the "failed" string.
				if (mSmsSentReceiver == null) {
					mSmsSentReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context arg0, Intent arg1) {
							String toastMessage = null;
							switch (getResultCode()) {
								case Activity.RESULT_OK:
									toastMessage = getString(R.string.subscriptionRequestSent);
									break;
								default:
									toastMessage = getString(R.string.subscriptionRequestFailed);
									break;
							}
							Toast.makeText(ProductsListActivity.this, toastMessage,Toast.LENGTH_SHORT).show();
						}
					};
					//register once
					registerReceiver(mSmsSentReceiver, new IntentFilter(SENT));
				}
				//register always
				registerReceiver(mSmsSentReceiver, new IntentFilter(DELIVERED));
				SmsManager sms = SmsManager.getDefault();
				sms.sendTextMessage(number, null, message, sentPI, deliveredPI);
			}
		}).start();
	}
	
	/**
	 * When following, it selects the products not yet followed; when unfollowing, it selects those
	 * currently followed. Example: with products A, B and C and only A followed, "Follow all"
	 * selects B and C.
	 */
	private void getProductsIdWithFollowingStatus(boolean isSubscribing) {
		ArrayList<SubscriptionData> sDataList = new ArrayList<SubscriptionData>();
		if (mSubscriptionArr == null) {
			mSubscriptionArr = new ArrayList<SubscriptionData>();
		}
		for (SubscriptionData sData : mProductsList.getSubList()) {
			if (isProductSubscribed(sData.getReferenceId().getId())) {
				if (!isSubscribing) {
					sDataList.add(sData);
				}
			} else if (isSubscribing) {
				sDataList.add(sData);
			}

		}

		// Joins the selected ids with commas and no leading comma; B and C give "B,C".
		String producIds = "";
		for (SubscriptionData sData : sDataList) {
			// send sms for premium blogs
			if (isSubscribing && sData.isPremiumBlog()) {
				sendSMSIfrequired(isSubscribing, sData);
			}
			if (isSubscribing) {
				sData.setActive(true);
				mSubscriptionArr.add(sData);
			} else {
				removeProductFromSubsciptionList(sData.getReferenceId().getId());
			}
			if (producIds == ""){
				producIds = sData.getReferenceId().getId();
			}else {
				producIds += "," + sData.getReferenceId().getId();
			}
		}

		String finalUrl = "";
		// The joined ids become the sign-up code of a register or unregister request URL, which is
		// then sent in a single request.
		if (isSubscribing) {
			finalUrl = "http://subscriptions.example/vmsb/vmsb.asmx/Register?SignUpCode="
					+ producIds
					+ "&Msisdn=#&Email=&Name=&SendTestVms=true";

		} else {
			finalUrl = "http://subscriptions.example/vmsb/vmsb.asmx/Unregister?SignUpCode="
					+ producIds + "&Msisdn=#&SendStopVms=true";
		}
		callMultipleProductSubscription(isSubscribing, finalUrl);
	}
	
	/**
	 * isBeingSubscribed ends true as soon as one product is not followed, giving "Follow all"; if
	 * every product is followed it gives "Unfollow all". Example: with A and B and only A
	 * followed, B sets it true and the label becomes "Follow all".
	 */
	private void checkIfAllProductsAreBeingSubscribed() {
		boolean isBeingSubscribed = false;
		// With no list the flag is still false, so the label becomes "Follow all" and the enabled
		// state is left unchanged.
		if (mProductsList == null || mProductsList.getSubList() == null) {
			followButton.setText(isBeingSubscribed? R.string.unfollow_all_text : R.string.follow_all_text);
			return;
		} else {
			followButton.setEnabled(true);
		}

		for (SubscriptionData sData : mProductsList.getSubList()) {

			if (!isProductSubscribed(sData.getReferenceId().getId())) {
				isBeingSubscribed = true;
				break;
			} else {
				isBeingSubscribed = false;
			}

		}
		followButton.setText(isBeingSubscribed? R.string.follow_all_text : R.string.unfollow_all_text);

	}
	
	/**
	 * Needs an entry with the same id (case-insensitive) whose active flag is set; an inactive
	 * entry with that id counts as not followed.
	 */
	private boolean isProductSubscribed(String productId) {
		boolean isSubscribed = false;
		if (mSubscriptionArr != null) {
			int count = mSubscriptionArr.size();
			for (int counter = 0; counter < count; counter++) {
				if ((productId.equalsIgnoreCase(mSubscriptionArr.get(counter)
						.getReferenceId().getId()))
					&& (mSubscriptionArr.get(counter).isActive())
					) { 

					isSubscribed = true;
					break;
				}
			}
		}
		return isSubscribed;
	}
	
	/**
	 * Same id match as isProductSubscribed but ignores the active flag; returns the first match or
	 * null. The row click calls it only after isProductSubscribed is true, so it gets a non-null
	 * entry there.
	 */
	private SubscriptionData getProductFromProductId(String productId) {
		
		SubscriptionData data=null;
		if (mSubscriptionArr != null) {
			int count = mSubscriptionArr.size();
			for (int counter = 0; counter < count; counter++) {
				if (productId.equalsIgnoreCase(mSubscriptionArr.get(counter)
						.getReferenceId().getId())) {
					data = mSubscriptionArr.get(counter);
					break;
				}
			}
		}
		return data;
	}
	
	/**
	 * Removes only the first matching entry; the break stops the loop straight after the removal
	 * shifts the indices.
	 */
	private void removeProductFromSubsciptionList(String productId) {
		if (mSubscriptionArr != null) {
			int count = mSubscriptionArr.size();
			for (int counter = 0; counter < count; counter++) {
				if (productId.equalsIgnoreCase(mSubscriptionArr.get(counter).getReferenceId().getId()))
						{
					mSubscriptionArr.remove(counter);
					break;
				}
			}
		}
	}
	
	
	
	/**
	 * Builds the chain "id.img.thumb" → product id → "id.products" → mReferenceId, which getView
	 * stores as the row tag.
	 */
	private ReferenceId getReferenceIdForProductThumbs(SubscriptionData product) {
		ReferenceId referenceId = new ReferenceId();
		referenceId.setId("id.img.thumb");
		referenceId.setParentId(new ReferenceId(product.getReferenceId().getId(),
				new ReferenceId("id.products",mReferenceId)));
		return referenceId;
	}
	
	/**
	 * Reads the reference, category and banner flag from the launching intent. The header shows
	 * "<prefix> - <category title>" only when a category is present.
	 */
	private void fillReferenceAndSelectedCategoryFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			 Parcelable refParcelable = intent.getParcelableExtra("reference_id");
			 if (refParcelable != null) { 
				 mReferenceId = (ReferenceId) refParcelable; 
			 }
			 Parcelable categoryParcelable = intent.getParcelableExtra("selected_category_data");
			 if (categoryParcelable != null) {
				 mSelectedCategory = (ProductCategory)categoryParcelable; 
			 }
			 isFromBanner = intent.getBooleanExtra("productfrombanner", false);
			 
		}
		if(mSelectedCategory!=null){
			AllScreensHeader headerView = (AllScreensHeader) findViewById(R.id.all_screens_header);
			// The PORTWATCH and METROWATCH modes use the communities string as the prefix; every
			// other mode uses the channels string.
			if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH || ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
				((TextView) headerView.findViewById(R.id.header_textview))
					.setText(new StringBuilder(getString(R.string.communities)).append(" - ").append(mSelectedCategory.getTitle()).toString());
			}else {
				((TextView) headerView.findViewById(R.id.header_textview))
					.setText(new StringBuilder(getString(R.string.vmsMenuChannelsNew)).append(" - ").append(mSelectedCategory.getTitle()).toString());
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same keys as the intent extras, so both readers share one set of names.
		outState.putParcelable("reference_id", mReferenceId);
		outState.putParcelable("selected_category_data", mSelectedCategory);
		outState.putBoolean("productfrombanner", isFromBanner);
		super.onSaveInstanceState(outState);
	}

	private void retriveSavedActivityInstance(Bundle savedInstanceState) {
		// The braceless if wraps the whole block, so saved state is used only when the intent
		// supplied no reference id.
		if (mReferenceId == null)
		if (savedInstanceState != null) {
			//Retrieve category and reference ids
			Parcelable pR = savedInstanceState.getParcelable("reference_id");
			if (pR != null) {
				mReferenceId = (ReferenceId) pR;
			}
			
			Parcelable category = savedInstanceState.getParcelable("selected_category_data");
			if (category != null) {
				mSelectedCategory = (ProductCategory) category;
			}
			
			isFromBanner = savedInstanceState.getBoolean("productfrombanner", false);
		}
	}

	/**
	 * The null check stops a second registration. The listed actions cover product lists,
	 * thumbnails, subscription lists, subscribe results and a finish command.
	 */
	private void registerDataReceiver() {
		if (mReceiver == null) {
			mReceiver = new ResultReceiver();
			final IntentFilter filter = new IntentFilter();
			filter.addAction("filter.products.list");
			filter.addAction("filter.products.img.thumbs");
			filter.addAction("filter.killYourselfNow");
			filter.addAction("filter.product.subscription.list");
			filter.addAction("filter.product.subscribe");
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver, then sends a "/tempCleanUpURL" request for this screen's
		// products reference.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		
		Util.commonFunctionToCreateVMSCRequest(ProductsListActivity.this, 
				new ReferenceId("id.products",mReferenceId), 
				"/tempCleanUpURL", null, null, null);
		
		super.onDestroy();
		// Open dialogs are cancelled after super.onDestroy has run.
		UIUtil.cancelAllVisibleDialogs(this);
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Closes the screen without a transition animation when the loading dialog is cancelled.
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {			
		// Back finishes the screen without animation, and the key is still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);			
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows whatever list it was given; getItem returns null, so its users work by position.
	 */
	class ListAdapter extends BaseAdapter {
		ArrayList<SubscriptionData> mProductArr = null;

		public ListAdapter(ArrayList<SubscriptionData> arrList) {
			mProductArr = arrList;
		}

		public void setNewDataSet(ArrayList<SubscriptionData> arrList) {
			mProductArr = arrList;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return (mProductArr != null ? mProductArr.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			boolean sendDownloadRequest = false;
			View categorylistRow = convertView;
			// Reuses the recycled row when one is given and inflates a new one only otherwise.
			if (categorylistRow == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				categorylistRow = inflater.inflate(R.layout.products_row_channel_list, null);
			}
			
			RelativeLayout detailsLayout = (RelativeLayout) categorylistRow.findViewById(R.id.product_details_layout);
			// The listener is set again on every bind so it captures this row's position. It reads
			// mProductsList, whose sub-list is the same list the adapter holds once a product list
			// has loaded.
			detailsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mProductsList != null && mProductsList.getSubList() != null
							&& mProductsList.getSubList().get(position) != null) {
						Intent intent = new Intent(ProductsListActivity.this, ProductDetailsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						// For a followed product, start and expiration dates, active flag,
						// recurrence and type are copied from the subscription entry before the
						// product goes to the details screen. Any other product is marked
						// inactive.
						if (isProductSubscribed(mProductsList.getSubList().get(position).getReferenceId().getId())) {
							SubscriptionData product = mProductsList.getSubList().get(position);
							SubscriptionData subsData = getProductFromProductId(mProductsList.getSubList().get(position).getReferenceId().getId());
							product.setStartDate(subsData.getStartDate());
							product.setExpirationDate(subsData.getExpirationDate());
							product.setActive(subsData.isActive());
							product.setReoccurring(subsData.isReoccurring());
							product.setType(subsData.getType());
							intent.putExtra("selected_product_data", product);															
						} else {
							mProductsList.getSubList().get(position).setActive(false);
							intent.putExtra("selected_product_data", mProductsList.getSubList().get(position));
						}

						intent.putExtra("selected_category_data", mSelectedCategory.getTitle());
						intent.putExtra("intentSenderActivityName", ProductsListActivity.class.getSimpleName());
						startActivityForResult(intent, 10008);
					}
				}
			});
			
			TextView title = (TextView) categorylistRow.findViewById(R.id.title);
			TextView description = (TextView) categorylistRow.findViewById(R.id.text);
			TextView priceText = (TextView) categorylistRow.findViewById(R.id.price_text);
			Button subscribedImage = (Button) categorylistRow.findViewById(R.id.blank);
			// Fills the row's text from the product at this position.
			if (mProductArr != null && mProductArr.get(position) != null) {
				final SubscriptionData product = mProductArr.get(position);
				title.setText(product.getTitle());
				description.setText(product.getText());
				priceText.setText(product.getPriceText());
				// The row's follow button shows "following" or the follow text, based on the
				// current subscription state.
				if (isProductSubscribed(product.getReferenceId().getId())) {
					subscribedImage.setText(R.string.vmsMenuFollowing);
					subscribedImage.setBackgroundResource(R.drawable.following_button);
				} else {
					subscribedImage.setText(R.string.see_me);
					subscribedImage.setBackgroundResource(R.drawable.follow_button);
				}
				subscribedImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The state is read at click time, not at bind time, and the button is
						// updated before the request is sent so the row changes at once.
						boolean isSubscribing = true;
						if (isProductSubscribed(product.getReferenceId().getId())) {

							isSubscribing = false;
						} 
						((Button) v).setText((isSubscribing ? R.string.vmsMenuFollowing : R.string.see_me));
						((Button) v).setBackgroundResource((isSubscribing ? R.drawable.following_button : R.drawable.follow_button));
						startSubscriptionProcess(isSubscribing, product);
					}

					
				});
				ImageView thumb = (ImageView) categorylistRow.findViewById(R.id.thumbnail);
				thumb.setDrawingCacheQuality(524288);
				categorylistRow.setTag(getReferenceIdForProductThumbs(product));
				// No image URL gives the default icon and no download.
				if (product.getImageUrl() == null || product.getImageUrl().length() == 0) {
					thumb.setImageResource(R.drawable.default_icon);
				} else {
					// A stored local path is tried first; if no bitmap can be loaded from it, the
					// thumbnail is downloaded again.
					if (product.getImageLocalPath() != null) {
						Util util = new Util();
						Bitmap bm = util.getBitmapFromPath(ProductsListActivity.this, product.getImageLocalPath(), 3,Util.getThumbDir(ProductsListActivity.this));
						if (bm != null) {
							thumb.setImageBitmap(bm);
						} else {
							sendDownloadRequest = true;
						}
					} else {
						sendDownloadRequest = true;
					}
					// Shows a loading image until the "filter.products.img.thumbs" result arrives
					// and replaces it.
					if (sendDownloadRequest) {
						thumb.setImageResource(R.drawable.loading);
						Util.sendVMSImgThumbDownloadRequest(ProductsListActivity.this, product.getReferenceId(),product.getImageUrl(), "filter.products.img.thumbs");
					}
				}
				

			}

			return categorylistRow;
		}
	}

	/**
	 * Also called directly to replay cached data, so the same routing handles cached and live
	 * results.
	 */
	class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
				finish();
			} else {
				Bundle b = intent.getExtras();
				if (b != null) {

					VMSCParsedResponse parsedResponseData = b.getParcelable("resultMetaData");

					// a 404 for a thumb image is not reported as an error
					boolean isListorCommenFeedsOrNot404ForImage = true;

					// A 404 on a thumbnail clears the flag, so that response is not treated as an
					// error and instead gets the default icon below.
					if (intent.getAction().equalsIgnoreCase("filter.products.img.thumbs")
							&& NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 ==  parsedResponseData.getErrorCode() 
							&& intent.getAction().equalsIgnoreCase("filter.products.img.thumbs")) {
							
							isListorCommenFeedsOrNot404ForImage = false;
					}

					// On an error the first one opens a dialog and later ones are silent until the
					// flag is reset; the loading dialog is cancelled either way. Example: two
					// failed requests in a row give one dialog.
					if ((isListorCommenFeedsOrNot404ForImage) && (parsedResponseData != null && NetworkStatus.NO_ERROR != parsedResponseData.getErrorCode())) {
						if (!isNetworkErrorReported) {
							isNetworkErrorReported = true;

							if (isListorCommenFeedsOrNot404ForImage) {
								UIUtil.handleErrorDialogs(ProductsListActivity.this,
										parsedResponseData.getErrorCode(), false);
							}
						}
						UIUtil.cancelProgressDialog(ProductsListActivity.this);

					} else {
						if (!Util.isVPRFromProvider(parsedResponseData)) {
							isNetworkErrorReported = false;
						}
						// Provider-sourced data goes to the list task, and provider-sourced
						// success without data redraws or empties the list. A request-manager
						// broadcast triggers only a cache re-read.
						if (intent.getAction().equalsIgnoreCase("filter.products.list")) {
							if (VMSCResponseStatus.SUCCESS == parsedResponseData.getResponseCode()) {
								if (parsedResponseData.getBcSource().equalsIgnoreCase(Provider.class.getName())) {
									if (parsedResponseData.getData() != null) {
										new updateProductsListAsyncTask().execute(parsedResponseData);
										
									} else {
										if (listAdapter.mProductArr != null){ 
											listAdapter.notifyDataSetChanged();
										}else {
											listAdapter = new ListAdapter(null);
											productListView.setAdapter(listAdapter);
										}
										
									}
								} else if (parsedResponseData.getBcSource().equalsIgnoreCase(VMSCRequestManager.class.getName())) {
									callProviderForProductsList(false);
								}
							}							
						} else if (intent.getAction().equalsIgnoreCase("filter.products.img.thumbs")) {
							// A 404 gives that row the default icon; a success with image path
							// data is decoded in the background.
							if (NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == parsedResponseData.getErrorCode()) {
								updateThumbImageView(null,null,parsedResponseData,R.drawable.default_icon);
								
							} else if (NetworkStatus.NO_ERROR == parsedResponseData.getErrorCode() && VMSCResponseStatus.SUCCESS == parsedResponseData.getResponseCode()) {
								if (parsedResponseData.getData() != null
										&& parsedResponseData.getData() instanceof ImagePathData) {
									new updateThumbImageAsyncTask().execute(parsedResponseData);
								}
							}
						} else if (intent.getAction().equalsIgnoreCase("filter.product.subscription.list")) {
							if (VMSCResponseStatus.SUCCESS == parsedResponseData.getResponseCode()) {
								if (parsedResponseData.getBcSource().equalsIgnoreCase(Provider.class.getName())) {
									if (parsedResponseData.getData() != null) {
										// The received subscriptions replace the local list; with
										// no data, the list is cleared and the label reset to
										// "Follow all".
										mSubscriptionArr = ((SubscriptionList) parsedResponseData.getData()).getSubList();
										
									} else {
										followButton.setText(R.string.follow_all_text);
											mSubscriptionArr = null;
									}
								} else if (parsedResponseData.getBcSource().equalsIgnoreCase(VMSCRequestManager.class.getName())) {
									callProviderForSubscriptionListData(VMSCRequestMode.NEW_SINGLE, false);
								}
								// Rows are redrawn only once a product list is showing.
								if (listAdapter.mProductArr != null){ 
									listAdapter.notifyDataSetChanged();
								}
							}
						} else if (intent.getAction().equalsIgnoreCase("filter.product.subscribe")) {
							// After a successful provider-sourced subscribe result, the
							// subscription list is re-read from cache only.
							if (VMSCResponseStatus.SUCCESS == parsedResponseData.getResponseCode()) {
								if (!parsedResponseData.getBcSource().equalsIgnoreCase(VMSCRequestManager.class.getName()) && parsedResponseData.getBcSource().equalsIgnoreCase(Provider.class.getName())) {
									callProviderForSubscriptionListData(VMSCRequestMode.NEW_SINGLE, false);								
								}
							} 
						}
					} 
					
						
				}
			}

		}
	}

	/**
	 * Decodes one thumbnail off the UI thread and sets it on the UI thread; nothing is drawn when
	 * no bitmap comes back.
	 */
	private class updateThumbImageAsyncTask extends AsyncTask<VMSCParsedResponse, Void, Bitmap> {
		SubscriptionData message = null;
		VMSCParsedResponse parsedResponseData = null;

		@Override
		protected void onPreExecute() {
		/*Don't show popup message for thumbimage*/
		}

		@Override
		protected Bitmap doInBackground(VMSCParsedResponse... params) {
			Bitmap bitmapData;
			parsedResponseData = params[0];
			// The key is the unique id of the request reference's parent, matched against the keys
			// filled from each product's reference; an unknown key leaves the result unused.
			message = (SubscriptionData)mUniqueIDMessageHashMap.get(parsedResponseData.getReqId().getParentId().getUniqueID());
			if (message != null) {
				bitmapData = getThumbBitmapFromVPR(params[0],message);
				return bitmapData;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap bitmapData) {
			if (bitmapData != null)
				updateThumbImageView(message,bitmapData,parsedResponseData, -1);
			
		}

	}
	/**
	 * The background step only stores the response; parsing, the adapter update and closing the
	 * dialog all happen in onPostExecute on the UI thread.
	 */
	private class updateProductsListAsyncTask extends AsyncTask<VMSCParsedResponse, Void, SubscriptionList> {
		VMSCParsedResponse listResponse = null;

		@Override
		protected void onPreExecute() {
			// Shows the loading dialog again while the new list is applied.
			showLoadingProgressBox();
		}
		@Override
		protected SubscriptionList doInBackground(VMSCParsedResponse... listResponse) {
			this.listResponse = listResponse[0];
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}    

		@Override
		protected void onPostExecute(SubscriptionList productList) {
			productList = updateUIwithReceivedData(listResponse);
			if (productList != null) {
				// The first non-empty list creates and attaches a new adapter; later lists swap
				// the data set and notify the view.
				if (listAdapter.mProductArr == null){
					listAdapter = new ListAdapter(productList.getSubList());
					productListView.setAdapter(listAdapter);
				}else {
					listAdapter.setNewDataSet(productList.getSubList());
					listAdapter.notifyDataSetChanged();
				}
			}else {
				// An empty or missing list attaches an empty adapter, so the view shows no rows.
				listAdapter = new ListAdapter(null);
				productListView.setAdapter(listAdapter);
			}
			// the list is read in the background: "Follow all" is set once it is there
			checkIfAllProductsAreBeingSubscribed();
			// Closes the loading dialog opened in onCreate or in onPreExecute.
			UIUtil.cancelProgressDialog(ProductsListActivity.this);
		}
	}

}
