/*
 * Shows the media bank category list and keeps it in step with the local database and the server.
 * onCreate registers a ResultReceiver, takes the reference id from the launch intent or saved
 * state, and shows a progress dialog. It then loads cached categories through Util.getDataFromDB
 * and asks the server for fresh ones. A successful provider result runs
 * updateCategoriesListAsyncTask, which fills the list or jumps straight into a lone category. A
 * successful server result only triggers a database reload. Errors show a dialog once until a
 * server success resets isNetworkErrorReported, and onDestroy unregisters the receiver and sends a
 * cleanup request.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.MediaBankCategoriesList;
import selnevik.vms.structs.MediaBankCategory;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

public class MediaBankCategoriesActivity extends Activity implements AdapterView.OnItemClickListener,
		DialogInterface.OnCancelListener {
	
	/**
	 * Tag passed to LogUploader.addLog.
	 */
	private static final String TAG = MediaBankCategoriesActivity.class.getSimpleName();
	
	/**
	 * Created and registered once by registerDataReceiver; its null check prevents a second
	 * registration, and onDestroy unregisters it.
	 */
	private ResultReceiver mReceiver = null;
	/**
	 * Last non-empty category list received; onItemClick indexes it by row position and
	 * onSaveInstanceState persists it.
	 */
	private MediaBankCategoriesList mCategoriesList = null;
	/**
	 * Makes the error dialog appear only for the first failing response; a successful response not
	 * sourced from the provider clears it again.
	 */
	boolean isNetworkErrorReported = false;
	/**
	 * Category lookup keyed by each category's unique ID, rebuilt from scratch by
	 * fillHashMapWithCategoriesListData.
	 */
	private Hashtable<String, MediaBankCategory> mUniqueIDMediaBankCategoryHashMap = null;
	/**
	 * Identifies this screen's data; it is the parent of every child ReferenceId built for
	 * requests and for the message-list screen.
	 */
	private ReferenceId mReferenceId = null;
	Intent intent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.message_list);
		
		isNetworkErrorReported = false;
		
		AllScreensHeader header=(AllScreensHeader)this.findViewById(R.id.all_screens_header);
		((TextView) header.findViewById(R.id.header_textview)).setText(getString(R.string.media_bank_text));
		
		mUniqueIDMediaBankCategoryHashMap = new Hashtable<String, MediaBankCategory>();
		// Registered before any request goes out, so the server's "filter.dirgetcategories"
		// broadcast cannot arrive before the receiver exists.
		registerDataReceiver();
		
		
		// The launch extra wins; retriveSavedActivityInstance only falls back to saved state while
		// mReferenceId is still null.
		Intent intent = getIntent();
		if (intent != null) {
			Parcelable oldRefId = intent.getParcelableExtra("reference_id");
			if (oldRefId != null) {
				mReferenceId = (ReferenceId) oldRefId;
			}
		}
		retriveSavedActivityInstance(savedInstanceState);
		
		ListView listView = (ListView) this.findViewById(R.id.messageList);
		listView.setOnItemClickListener(this); 
		
		// The dialog is cancellable and this activity is its cancel listener, so cancelling it
		// closes the screen through onCancel.
		UIUtil.showProgressDialog(MediaBankCategoriesActivity.this, "", getString(R.string.list_loading), true, this);
		
		// Passing true shows any cached list first and also asks the server for fresh data.
		callProviderForCategoriesData(VMSCRequestMode.NEW_SINGLE, true);
		sendRequestToProviderForGetActionList();
		
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		TabViewFooter tabs = (TabViewFooter)findViewById(R.id.tab_view);
		tabs.setReferenceId(mReferenceId);
		tabs.setTabNumber(1);
	}
	
	private void sendRequestToProviderForGetActionList(){
		// The action-list request uses a child id whose parent is this screen's reference id.
		ReferenceId dirgetactionlistRefId = new ReferenceId();
		dirgetactionlistRefId.setId("id.dirgetactionlist");
		dirgetactionlistRefId.setParentId(mReferenceId);
		Util.sendDataRequestToCP(MediaBankCategoriesActivity.this, dirgetactionlistRefId,
				"filter.dirgetactionlist", VMSCRequestMode.NEW_SINGLE, 2);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();

	}
	
	/** 
	 * Loads Categories data from the local DB via Provider and optionally requests it from the Server.
	 * @param mode - new or carry forward request.
	 * @param callPronto - whether to also send the request to the Server.
	 */
	private void callProviderForCategoriesData(VMSCRequestMode mode, boolean callPronto) {
		//First try to fetch data from local DB via provider
		Intent dataIntent = Util.getDataFromDB(MediaBankCategoriesActivity.this,
				mReferenceId,
				-1L,
				"filter.dirgetcategories");
		// Cached data is delivered synchronously by calling onReceive on a fresh receiver rather
		// than through a broadcast, so it takes the same path as live results.
		if (dataIntent != null) {
			ResultReceiver recvr = new ResultReceiver();
			recvr.onReceive(this, dataIntent);
		}
		// The server reply comes back as a "filter.dirgetcategories" broadcast to mReceiver.
		if (callPronto) {
			Util.commonFunctionToCreateVMSCRequest(MediaBankCategoriesActivity.this,
					mReferenceId,
					"/DIRGetCategories",
					"filter.dirgetcategories",
					null,
					null);
		} 
		// The dialog is closed here only when nothing is cached and no server call is pending; in
		// every other case the result path is left to close it.
		if ((dataIntent == null) && !callPronto) {
			UIUtil.cancelProgressDialog(this);
			LogUploader.addLog(TAG, "no data");
		}
	}
	
	/**
	 * Handles newly received response and decides specific action to update UI response
	 * @param vpr
	 * @return MediaBankCategoriesList
	 */
	private MediaBankCategoriesList updateUIwithReceivedData(VMSCParsedResponse vpr) {
		// The response data is expected to be a MediaBankCategoriesList.
		MediaBankCategoriesList categoriesList = (MediaBankCategoriesList) vpr.getData();
		
		//first check if error occurred or not
		if (categoriesList == null || categoriesList.getCategoryArr() == null || categoriesList.getCategoryArr().size() <= 0) {
			//if there is some issue with received data then handle it as error.
			//this callback will take care about updating adapter in case of success.
			return null;
		}
		// The field changes only for a non-empty list, so an empty or null response keeps the
		// previous list and returns null. Example: a list with zero categories returns null, and
		// onPostExecute then leaves the adapter untouched.
		mCategoriesList = categoriesList;
		
		return mCategoriesList;
	}
	/**
	 * Shows up progress dialog on screen.
	 */
	private void showLoadingProgressBox() {
		UIUtil.showProgressDialog(MediaBankCategoriesActivity.this, "", getString(R.string.list_loading), true, this);
	}
	
	private void fillHashMapWithCategoriesListData(MediaBankCategoriesList categoriesList) {
		if (categoriesList == null || categoriesList.getCategoryArr() == null) {
			return;
		}
		int msgSize = categoriesList.getCategoryArr().size();
		ArrayList<MediaBankCategory> msgDataList = categoriesList.getCategoryArr();
		// A new table each call drops stale entries; if two categories share a unique ID, the
		// later one replaces the earlier.
		mUniqueIDMediaBankCategoryHashMap = new Hashtable<String, MediaBankCategory>();
		for (int i = 0; i < msgSize; i++) {
			String key = msgDataList.get(i).getId().getUniqueID();
			MediaBankCategory value = msgDataList.get(i);
			mUniqueIDMediaBankCategoryHashMap.put(key, value);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// A category whose count is 0 shows a toast instead of opening an empty message list.
		if (mCategoriesList.getCategoryArr().get(position).getVmscount() == 0)
			UIUtil.showToast(MediaBankCategoriesActivity.this, getString(R.string.no_message_alert));
		else
		{
			Intent mediabankMessageListActivity = new Intent(MediaBankCategoriesActivity.this, MediaBankMessageListActivity.class);
			mediabankMessageListActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mediabankMessageListActivity.putExtra("selected_category_data", (Parcelable) mCategoriesList.getCategoryArr().get(position));
			// The child reference id carries the category's id, with this screen's id as parent.
			ReferenceId referenceId = new ReferenceId();
			referenceId.setId(mCategoriesList.getCategoryArr().get(position).getId().getId());
			referenceId.setParentId(mReferenceId);
			mediabankMessageListActivity.putExtra("reference_id", referenceId);
			startActivityForResult(mediabankMessageListActivity, 10004);
		}
		
		return;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both values are restored by retriveSavedActivityInstance when the activity is recreated.
		outState.putParcelable("reference_id", mReferenceId);
		outState.putParcelable("mediabank_categories_list", mCategoriesList);
		super.onSaveInstanceState(outState);
	}
	
	private void retriveSavedActivityInstance(Bundle savedInstanceState) {
		// Saved state is read only when the intent supplied no reference id, so the saved category
		// list is also restored only in that case.
		if (mReferenceId == null && savedInstanceState != null) {
			Parcelable oldRefId = savedInstanceState.getParcelable("reference_id");
			if (oldRefId != null) {
				mReferenceId = (ReferenceId) oldRefId;
			}
			Parcelable categoriesList = savedInstanceState.getParcelable("mediabank_categories_list");
			if (categoriesList != null) {
				mCategoriesList = (MediaBankCategoriesList) categoriesList;
			}
		}
	}
	
	private void registerDataReceiver() {
		if (mReceiver == null) {
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.dirgetcategories");
			// This action makes the receiver finish the screen.
			filter.addAction("filter.killYourselfNow");
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// Sent after the receiver is unregistered, so any reply to this cleanup request is not
		// handled by this screen.
		Util.commonFunctionToCreateVMSCRequest(this,
				mReferenceId,
				"/tempCleanUpURL",
				"filter.dirgetcategories",
				null, null);
		UIUtil.cancelAllVisibleDialogs(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog closes the screen with no exit animation.
		finish();
		overridePendingTransition(0,0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back finishes without animation and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0,0);
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Backs the ListView. It keeps a reference to the caller's list, and setNewDataSet followed by
	 * notifyDataSetChanged refreshes it.
	 */
	class Adapter extends BaseAdapter {		
		ArrayList<MediaBankCategory> mCategoriesList = null;		
		public Adapter(ArrayList<MediaBankCategory> arrList) {
			setNewDataSet(arrList);	
		}
		
		public void setNewDataSet(ArrayList<MediaBankCategory> arrList) {
			mCategoriesList = arrList;
		}
		
		public int getCount() {
			return ((mCategoriesList != null) ? mCategoriesList.size() : 0);
		}

		public Object getItem(int position) {
			// A null list or a position past the end yields null instead of throwing.
			return ((mCategoriesList != null) && (position < mCategoriesList.size())) ? mCategoriesList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View oldView, ViewGroup parent) {
			if ((mCategoriesList != null) && (position < mCategoriesList.size())) {
				// Recycled rows are reused, and a new row is inflated only when none is supplied.
				if (oldView == null) {
					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					oldView = inflater.inflate(R.layout.mediabank_categories_row, null);
				}
				//setting the category name and message count
				TextView name= (TextView) oldView.findViewById(R.id.name);
				TextView count= (TextView) oldView.findViewById(R.id.count);
				name.setText(mCategoriesList.get(position).getName());
				// The count is shown only when positive; INVISIBLE keeps the row's layout width
				// stable.
				if(mCategoriesList.get(position).getVmscount() > 0){
					count.setVisibility(View.VISIBLE);
					count.setText(""+mCategoriesList.get(position).getVmscount());
				}else
					count.setVisibility(View.INVISIBLE);

			}
			return oldView;
		}
	}
	
	/**
	 * Handles both registered broadcasts and the direct call made with cached database data.
	 */
	class ResultReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// This action closes the screen immediately, whatever the extras contain.
			if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
				finish();
				return;
			}
			Bundle data = intent.getExtras();
			if (data != null) {
				VMSCParsedResponse vpr = data.getParcelable("resultMetaData");
				// A 404 on the thumb-images action is not treated as an error, so that response
				// continues to the success checks.
				boolean isOkay = true;
				if (intent.getAction().equalsIgnoreCase("filter.product.categories.thumb.images")) {
					if (intent.getAction().equalsIgnoreCase("filter.product.categories.thumb.images")) {
						if (NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr.getErrorCode()) {
							isOkay = false;
						}
					}
				}
				// Any other error stops processing here: the dialog appears only for the first
				// error, and the list and progress dialog are not touched.
				if (isOkay && vpr != null && NetworkStatus.NO_ERROR != vpr.getErrorCode()) {
					if (false == isNetworkErrorReported) {//handling it only once.
						isNetworkErrorReported = true;
						
						if (isOkay) {
							UIUtil.handleErrorDialogs(MediaBankCategoriesActivity.this, vpr.getErrorCode(), false);
						}
					}
					return;
				}
				//reset flag on getting successful response from either Provider or HTTP Server.
				if (!Util.isVPRFromProvider(vpr)) {
					isNetworkErrorReported = false;
				}
				
				//AsyncTask to handle updation of UI on "filter.dirgetcategories" response.
				if ((VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) && intent.getAction().equalsIgnoreCase("filter.dirgetcategories")) {
					// Provider results are displayed. A server result only means the database was
					// updated, so it is reloaded with callPronto false, which also avoids another
					// server request.
					if (vpr.getBcSource().equalsIgnoreCase(Provider.class.getName())) {
						new updateCategoriesListAsyncTask().execute(vpr);
					} else if (vpr.getBcSource().equalsIgnoreCase(VMSCRequestManager.class.getName())) {
						//network response received, reload the data from the local DB via Provider
						callProviderForCategoriesData(VMSCRequestMode.NEW_SINGLE, false);
					}
				}
			}
		}
	}
	
	/**
	 * onPreExecute shows the dialog, doInBackground only stores the response, and all list
	 * handling happens in onPostExecute on the UI thread.
	 */
	private class updateCategoriesListAsyncTask extends AsyncTask<VMSCParsedResponse, Void, MediaBankCategoriesList> {
		VMSCParsedResponse listResponse = null;
		@Override
		protected void onPreExecute() {
			showLoadingProgressBox();
		}
		@Override
		protected MediaBankCategoriesList doInBackground(VMSCParsedResponse... vpr) {
			listResponse = vpr[0];
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(MediaBankCategoriesList mCategoriesList) {
			// updateUIwithReceivedData also stores the non-empty list in the activity field that
			// onItemClick reads.
			mCategoriesList = updateUIwithReceivedData(listResponse);
			if(mCategoriesList!=null){
				// With exactly one category the list is skipped: its message list opens directly
				// and this screen finishes, so Back from the messages does not return here.
				if( mCategoriesList.getCategoryArr()!=null  && 1==mCategoriesList.getCategoryArr().size()){
					//Only one category, so moving ahead to its message list.
					Intent mediabankMessageListActivity = new Intent(MediaBankCategoriesActivity.this, MediaBankMessageListActivity.class);
					mediabankMessageListActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					mediabankMessageListActivity.putExtra("selected_category_data", (Parcelable) mCategoriesList.getCategoryArr().get(0));
					ReferenceId referenceId = new ReferenceId();
					referenceId.setId(mCategoriesList.getCategoryArr().get(0).getId().getId());
					referenceId.setParentId(mReferenceId);
					mediabankMessageListActivity.putExtra("reference_id", referenceId);
					startActivityForResult(mediabankMessageListActivity, 10004);
					finish();
					overridePendingTransition(0,0);
				}
				else
				{
					// The first result creates the adapter; later results swap in the new list and
					// refresh the view.
					if(((ListView) MediaBankCategoriesActivity.this
							.findViewById(R.id.messageList)).getAdapter() == null){
						((ListView) MediaBankCategoriesActivity.this
								.findViewById(R.id.messageList)).setAdapter(new Adapter(mCategoriesList.getCategoryArr()));
					}else 
					{
						((Adapter)((ListView) MediaBankCategoriesActivity.this
								.findViewById(R.id.messageList)).getAdapter()).setNewDataSet(mCategoriesList.getCategoryArr());
						((Adapter)((ListView) MediaBankCategoriesActivity.this
								.findViewById(R.id.messageList)).getAdapter()).notifyDataSetChanged();
					}
				}
			}
			// Runs for every result, including an empty list, so the dialog opened in onPreExecute
			// is always closed.
			UIUtil.cancelProgressDialog(MediaBankCategoriesActivity.this);
		}
	}	
}
