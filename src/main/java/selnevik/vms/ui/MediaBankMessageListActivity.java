/*
 * Shows a scrolling list of media-bank messages for the category passed in the launching intent,
 * paging them in through Util and receiving every result as a broadcast. onCreate registers the
 * receiver and restores saved state. onStart installs the adapter, reads cached messages from the
 * database when none are held, and asks for messages newer than the last fetch. Page results go
 * through updateMesageListAsyncTask, which merges them into mMessageList under msgListUpdateLock
 * in the background and then gives the merged list to the Adapter on the UI thread. The Adapter
 * asks for the next page when a row near the end is bound, and asks for missing thumbnails, which
 * are matched back to their messages through mUniqueIDMessageHashMap.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.MediaBankCategory;
import selnevik.vms.structs.MediaBankMessage;
import selnevik.vms.structs.MediaBankMessagesList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MediaBankMessageListActivity extends Activity implements DialogInterface.OnCancelListener {
	private static final String TAG = MediaBankMessageListActivity.class.getSimpleName();
	/**
	 * Comes from the intent or from saved state. It is the parent of every request id built here,
	 * and its auth id must match that of a database result before the result is used.
	 */
	private ReferenceId mReferenceId = null;
	/**
	 * Replaced or merged under msgListUpdateLock. It is cleared on destroy and when a
	 * newer-messages broadcast arrives, which forces a reload; the Adapter keeps its own list
	 * reference until setNewDataSet.
	 */
	private volatile MediaBankMessagesList mMessageList = null;
	private Handler mUIHandler = null;
	private ResultReceiver mReceiver = null;
	/**
	 * Indexes messages by unique id. A thumbnail response carries that id in its request id's
	 * parent, and this map finds the message so its local thumbnail path can be recorded.
	 */
	private volatile Hashtable<String, MediaBankMessage> mUniqueIDMessageHashMap = null; 
	/**
	 * Limits the error dialog to one showing until a response that did not come from the provider
	 * resets it.
	 */
	private boolean isNetworkErrorReported = false;
	private MediaBankCategory selectedCategory = null;
	/**
	 * Static, so it is shared by every instance of this screen. The merge in the background and
	 * the adapter swap in onPostExecute both synchronize on it.
	 */
	private static volatile Object msgListUpdateLock = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lock must exist before onStart, because the list tasks synchronize on it.
		if (msgListUpdateLock == null) {
			msgListUpdateLock = new Object();
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_list);
		
		isNetworkErrorReported = false; 
		// The help text is static, so it is reset here for the new screen.
		setCellHelpText(getString(R.string.cellHelpText));
		
		if (mUniqueIDMessageHashMap == null) {
		    mUniqueIDMessageHashMap = new Hashtable<String, MediaBankMessage>();
		}
		
		if (mUIHandler == null) {
			mUIHandler = new Handler();
		}
		
		// Registering before onStart sends its requests makes sure their answers reach this
		// instance.
		registerDataReceiver();
		
		// Must run before the header, the footer and onStart read mReferenceId and
		// selectedCategory.
		getDataFromIntent();
		
		// On a fresh instance mMessageList is still null here, so a saved bundle is always read. A
		// saved reference id replaces the one from the intent.
		retriveSavedActivityInstance(savedInstanceState);
		
		TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
		tabs.setReferenceId(mReferenceId);
		
		AllScreensHeader header = (AllScreensHeader) findViewById(R.id.all_screens_header);
		header.setContext(this);
		header.setReferenceId(mReferenceId);
		
		// The paging flag is static; resetting it lets this screen request pages even if an
		// earlier instance left it set.
		isNextBundleMessagesCalled = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LogUploader.addLog(TAG, "onStart() :");
		// The adapter is put in place before any list response can arrive.
		prepareListAdapter();
		
		TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
		tabs.setReferenceId(mReferenceId);
		tabs.setTabNumber(1);
		// Each start asks for messages newer than the last fetch. A successful answer clears
		// mMessageList and reloads the list through prepareListAdapter.
		callProviderForGetMessageSince(selectedCategory.getId().getId());
	}
	
	/**
	 * The request id nests the category id under mReferenceId, inside "id.dirgetvmssince". The
	 * answer is broadcast on "filter.dirgetvmssince".
	 */
	private void callProviderForGetMessageSince(String categoryId) {
		Util.sendDataRequestToCP(this, new ReferenceId("id.dirgetvmssince", 
					new ReferenceId(categoryId, mReferenceId)),
					"filter.dirgetvmssince",
					VMSCRequestMode.NEW_SINGLE,
					2);
	}
	
	private void prepareListAdapter() {
		setDataAdapter(null);
		
		// An adapter is installed only once per ListView; after that, new data reaches it through
		// setNewDataSet.
		if (((ListView) findViewById(R.id.messageList)).getAdapter() == null) {
			if (mMessageList != null) {
				setDataAdapter(mMessageList);
			} else {
				setDataAdapter(new MediaBankMessagesList());
			}
		}

		// With no list held, a cancelable progress dialog is shown (cancelling it closes the
		// screen through onCancel) and cached data is read from the database.
		if (mMessageList == null) {
			UIUtil.showProgressDialog(MediaBankMessageListActivity.this, "",
					getString(R.string.list_loading), true,
					MediaBankMessageListActivity.this);
			getMessagesListThroughVBC(false);
		}
	}
	
	private void getMessagesListThroughVBC(boolean isVBC) {
		VMSCRequest vmscRequest = new VMSCRequest();
		vmscRequest.setReqId(new ReferenceId("id.dirgetvms", mReferenceId));
		Map<String, String> params = new HashMap<String, String>();
		// "extra" carries the number of messages already held as the offset: 0 when nothing is
		// loaded, 50 after two pages.
		params.put("extra", String.valueOf(mMessageList == null ? 0 : mMessageList.getMessagesList().size()));
		if(isVBC) {
		    params.put("isVBC", "1");
		}
		vmscRequest.setHttpHeaders(params);
		updateUIwithReturnedData(vmscRequest);
	}
	
	private void updateUIwithReturnedData(final VMSCRequest vmscRequest) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				final VMSCParsedResponse vpr  = Util.getMediaBankMessagesListFromDB(MediaBankMessageListActivity.this, vmscRequest);
				if (vpr != null) {
					// A result is used only when it came from the Provider class and its auth id
					// matches this screen's reference id. Anything else is dropped.
					if (vpr.getBcSource() != null && vpr.getData() != null && 
							vpr.getBcSource().equalsIgnoreCase(Provider.class.getName()) && 
							Util.getAuthIdFromReferenceId(mReferenceId).equalsIgnoreCase(Util.getAuthIdFromReferenceId(vpr.getReqId()))) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// AsyncTask.execute has to be called on the main thread, so the
								// task is started from there rather than from this worker thread.
								new updateMesageListAsyncTask().execute(vpr);
							}
						});
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Puts one message at index 0, so the newest message is shown first, and indexes it by unique
	 * id.
	 */
	private synchronized void addMessageSinceToUIMessageList(MediaBankMessagesList tempMsgList, int index) {
		mUniqueIDMessageHashMap.put(tempMsgList.getMessagesList().get(index).getId().getUniqueID(), tempMsgList.getMessagesList().get(index));
		//Update the UI MessageList
		this.mMessageList.getMessagesList().add(0, tempMsgList.getMessagesList().get(index));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private synchronized void fillHashMapWithMessageListData(MediaBankMessagesList messageList) {
		if (messageList == null || messageList.getMessagesList() == null) {
			return;
		}

		int msgSize = messageList.getMessagesList().size();
		ArrayList<MediaBankMessage> msgDataList = messageList.getMessagesList();
		
		// The map is rebuilt from scratch so that messages no longer in the list drop out. If two
		// messages share a unique id, the later one wins.
		mUniqueIDMessageHashMap = new Hashtable<String, MediaBankMessage>();
		for (int i = 0; i < msgSize; i++) {
            String key = msgDataList.get(i).getId().getUniqueID();
            MediaBankMessage value = msgDataList.get(i); 
            mUniqueIDMessageHashMap.put(key, value);
        }
	}
	
	/**
	 * Any exception during the merge, for example when the data is not a MediaBankMessagesList, is
	 * logged. The method then returns null, so onPostExecute only refreshes the adapter.
	 */
	private MediaBankMessagesList updateUIwithReceivedData(VMSCParsedResponse vpr) {
		MediaBankMessagesList data = null;
		if (vpr.getData() != null) {
			try {
				data = setDataAdapterWithCheck(vpr);
			}catch (Exception e) {
				LogUploader.addLog(TAG, e);
			}
		}
		return data;
	}
	
	/**
	 * Runs on the AsyncTask's background thread.
	 */
	private MediaBankMessagesList setDataAdapterWithCheck(VMSCParsedResponse vpr) {
		synchronized(msgListUpdateLock) {
			MediaBankMessagesList data = (MediaBankMessagesList) vpr.getData();
			boolean updateExistingList = false;
			if (data.getMessagesList().size() >= 0) {
				// When nothing usable is held, the incoming list object itself becomes
				// mMessageList.
				if (mMessageList == null || mMessageList.getMessagesList() == null || mMessageList.getMessagesList().size() <= 0) {
					updateExistingList = true;
					mMessageList = data;
				} else {
					// Incoming items that are already present (as their equals decides) are
					// removed first and then re-added at the end, so a page that is sent again
					// does not duplicate rows.
					// They are merged into a copy: the adapter shows the current list until
					// onPostExecute hands it the new one.
					ArrayList<MediaBankMessage> messages = new ArrayList<MediaBankMessage>(mMessageList.getMessagesList());
					for (int j = 0; j < data.getMessagesList().size(); j++) {
					    messages.remove(data.getMessagesList().get(j));
					}
					// Example: with m1..m25 held and m20..m44 incoming, removing gives m1..m19 and
					// appending gives 44 messages. An empty page keeps the copied list unchanged.
					if (data.getMessagesList().size() > 0) {
						updateExistingList = true;
						messages.addAll(data.getMessagesList());

					}
					mMessageList.setMessagesList(messages);
				}
				// The id map is rebuilt only when the list actually gained messages.
				if (updateExistingList) {
					fillHashMapWithMessageListData(mMessageList);
				}
			}

			// An empty result sets the "no messages" help text shown in the footer row and returns
			// null.
			if (mMessageList != null && mMessageList.getMessagesList() != null && mMessageList.getMessagesList().size() != 0) {
				return mMessageList;
			} else {
				setCellHelpText(getString(R.string.no_messages_available));
				return null;
			}
		}
	}
	
	/**
	 * Checking visibility first keeps the task's dialog from stacking on the one started in
	 * prepareListAdapter.
	 */
	private void showLoadingProgressBox() {
		if (!UIUtil.isProgressDialogVisible()) {
			UIUtil.showProgressDialog(MediaBankMessageListActivity.this, "",
					getString(R.string.list_loading), true,
					MediaBankMessageListActivity.this);
		}
	}

	/**
	 * Decodes the received thumbnail into the thumb directory. If decoding fails, the download is
	 * requested again.
	 */
	private Bitmap getThumbBitmapFromVPR(VMSCParsedResponse vpr, MediaBankMessage message) {
		Bitmap bitImage = UIUtil.createBitmapFromReceivedData(this, vpr, 3,Util.getThumbDir(this));
		if (bitImage == null) {
			try {
				// Retries are counted per message: counts 0 to 3 allow a new request, so at most
				// four are sent. Any exception here, including one from a null message, is ignored
				// and null is returned.
				if (4 > message.getThumbRetryCount()) {
					Util.sendVMSImgThumbDownloadRequest(this, message.getId(), message.getThumbUrl(), "filter.message.list.img.thumbs");
					message.setThumbRetryCount(message.getThumbRetryCount() + 1);
				}
			} catch (Exception e) {
			}
		}
		return bitImage;
	}
	
	/**
	 * Records the local path on the message, then lets UIUtil find the row for vpr in the ListView
	 * and set the bitmap.
	 */
	private void updateThumbImageView( MediaBankMessage message, Bitmap bitmapData, VMSCParsedResponse vpr) {
		if (message != null) {
			message.setThumbLocalFilePath(Util.getVMSThumbPathFromRef(vpr.getReqId()));
		}
		UIUtil.findImageViewAndSetBitmap((ListView)findViewById(R.id.messageList), vpr, bitmapData, -1);
	}
	
	/**
	 * Does nothing for a null list or when an adapter already exists. The Adapter gets the same
	 * ArrayList object that mList holds.
	 */
	private void setDataAdapter(MediaBankMessagesList  mList) {
		if (mList != null) {
			if (((ListView) findViewById(R.id.messageList)).getAdapter() == null) {
				ArrayList<MediaBankMessage> listData = mList.getMessagesList();
				if (listData == null) {
					listData = new ArrayList<MediaBankMessage>();
				}
				((ListView) findViewById(R.id.messageList)).setAdapter(new Adapter(listData));
			}
		}
	}
	
	/**
	 * Static flag that is true while a page request is outstanding. It is cleared by onPostExecute
	 * with a result, by a "filter.dirgetvms" error, and in onCreate.
	 */
	volatile private static boolean isNextBundleMessagesCalled = false;
	/**
	 * Asks for the next page. The answer is broadcast on "filter.dirgetvms" and handled like any
	 * other page.
	 */
	private void callProviderForNextBundleOfMessages() {
		if (mMessageList == null || mMessageList.getMessagesList() == null) {
			return;
		}
		
		setCellHelpText(getString(R.string.dynamicButtonLoadingData));
		LogUploader.addLog(TAG, "callProviderForNextBundleOfMessages");
		VMSCRequest requestMetaData = new VMSCRequest();
		requestMetaData.setReqId(new ReferenceId("id.dirgetvms", mReferenceId));
		Map<String, String> params = new HashMap<String, String>();
		params.put("extra", String.valueOf(mMessageList.getMessagesList().size()));
		requestMetaData.setHttpHeaders(params);
		requestMetaData.setIntentFilter("filter.dirgetvms");
		
		// Pages hold 25 messages: with 60 loaded, page is 2, "extra" is 60 and the last argument
		// is "2:" followed by the category id.
		int page = (mMessageList.getMessagesList().size()) / 25;
		Util.commonFunctionToCreateVMSCRequest(MediaBankMessageListActivity.this, null, "/DIRGetVMS", null, requestMetaData, (page + ":" + selectedCategory.getId().getId()));
	}
	
	/**
	 * Requests a thumbnail only for a position inside the list whose message has a non-empty
	 * thumbnail URL, and returns whether it sent the request.
	 */
	private boolean sendVMSImgThumbDownloadRequestFromMessageList(int pos, ArrayList<MediaBankMessage> messageList) {
		boolean sent = false;
		if (pos >= 0 && messageList != null && pos < messageList.size() && messageList.get(pos).getThumbUrl().length() != 0) {
			MediaBankMessage msg = (MediaBankMessage)messageList.get(pos);
			Util.sendVMSImgThumbDownloadRequest(this, msg.getId(), msg.getThumbUrl(),
					"filter.message.list.img.thumbs");
			sent = true;
		}
		return sent;
	}
	
	private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mReferenceId = (ReferenceId) intent.getParcelableExtra("reference_id");
			selectedCategory = (MediaBankCategory) intent.getParcelableExtra("selected_category_data");
			AllScreensHeader header = (AllScreensHeader) findViewById(R.id.all_screens_header);
			TextView headerTextview = (TextView) header.findViewById(R.id.header_textview);
			headerTextview.setText(selectedCategory.getName());
			// The category's message count becomes the total that paging and the footer text
			// compare against.
			totalMessageCount = selectedCategory.getVmscount();
		}
	}
	
	/**
	 * Stays -1 until it is set. Since it never exceeds the list size at -1, the footer text stays
	 * hidden and no pages are requested.
	 */
	private volatile int totalMessageCount = -1;
	/**
	 * Reads the total through Util on the calling thread and stores it.
	 */
	private void sendRequestToCPForTotalMessagesCountFromMsisdn(ReferenceId mReferenceId) {
		totalMessageCount = Util.getTotalMessageCountFromMsisdn(this,mReferenceId);	
		LogUploader.addLog(TAG, "sendRequestToCPForTotalMessagesCountFromMsisdn() :"+ totalMessageCount);
	}
	
	private void retriveSavedActivityInstance(Bundle savedInstanceState) {
		if ((mReferenceId == null || mMessageList == null) && savedInstanceState != null) {
			Parcelable savedRefId = savedInstanceState.getParcelable("reference_id");
			if (savedRefId != null) {
				mReferenceId = (ReferenceId) savedRefId;
			}
			Parcelable savedMessageListData = savedInstanceState.getParcelable("messages_list_data");
			if (savedMessageListData != null) {
				mMessageList = (MediaBankMessagesList) savedMessageListData;
			}
			int messagesCount = savedInstanceState.getInt("messagesTotalCount");
			// A saved count of 0 or -1 leaves the value from the intent in place.
			if (messagesCount > 0) {
				totalMessageCount = messagesCount;
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are the same ones retriveSavedActivityInstance reads.
		outState.putParcelable("messages_list_data", mMessageList);
		outState.putParcelable("reference_id", mReferenceId);
		outState.putInt("messagesTotalCount", totalMessageCount);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Receives list pages, thumbnails, newer-message updates and a close request. It is registered
	 * once per instance and unregistered in onDestroy.
	 */
	private void registerDataReceiver() {
		if (mReceiver == null) {
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.dirgetvms");
			filter.addAction("filter.message.list.img.thumbs");
			filter.addAction("filter.dirgetvmssince");
			filter.addAction("filter.killYourselfNow");
			registerReceiver(mReceiver, filter);
		}
	}
	
	/**
	 * Static text for the footer row. It is read each time the footer is bound and set on loading,
	 * error, empty and remaining-count states.
	 */
	private static String cellHelpText = null;
	private static String getCellHelpText() {
		return cellHelpText;
	}
	
	private static void setCellHelpText(String text) {
		cellHelpText = text;		
	}
	
    @Override
	protected void onDestroy() {
    	super.onDestroy();
   	    mMessageList = null;
    	if (mReceiver != null) {
    	    unregisterReceiver(mReceiver);
    	}
    	// Dismisses every dialog still open so that none outlives the window.
    	UIUtil.cancelAllVisibleDialogs(this);
	}
    
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog leaves the screen without a transition animation.
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Capture Back Button Pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen without animation before the key is passed on.
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Holds getCount() from the last page request, so the same count does not trigger a second
	 * request. A page error resets it to 0, which allows a retry.
	 */
	private volatile int oldCount = 0;
	/**
	 * Shows one row per message plus a trailing footer row. With 25 messages there are 26 rows,
	 * and position 25 is the footer.
	 */
	class Adapter extends BaseAdapter {
	    ArrayList<MediaBankMessage> mMessageList = null;
	    
	    public Adapter(ArrayList<MediaBankMessage> arrList) {
	    	mMessageList = arrList;
	    }
	    
	    public void setNewDataSet(ArrayList<MediaBankMessage> arrList) {
	    	mMessageList = arrList;
	    }
	    
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}
		
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
		}
		
		@Override
		public int getCount() {
			// A null list still gives one row, the footer.
			return mMessageList != null ? mMessageList.size()+1 : 1;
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
		public View getView(int pos, View oldView, ViewGroup parent) {
			boolean addNew = false;
			// The footer is inflated anew every time and tagged with a String. A recycled footer
			// therefore fails the ReferenceId check below and is never reused as a message row.
			if (mMessageList == null || pos == mMessageList.size()) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				oldView = inflater.inflate(R.layout.message_row_with_load_more_control,null);
				oldView.setTag("R.layout.load_more_control");
				
				TextView textCtrl = (TextView) oldView.findViewById(R.id.load_more_control);
				// The footer text shows while more messages exist than are loaded, for example a
				// total of 120 with 50 loaded.
				if (totalMessageCount > mMessageList.size()) {
					textCtrl.setText(getCellHelpText());
				} else {				
					textCtrl.setVisibility(View.GONE);
				}
				
				// With no messages, the help text (loading, "no messages" or an error) is always
				// shown.
				if (mMessageList.size() == 0) {
					textCtrl.setVisibility(View.VISIBLE);
					textCtrl.setText(getCellHelpText());
				}
			} else {
				if (pos < mMessageList.size()) {
					if (oldView == null) {
						addNew = true;
					} else if (oldView != null) {
						Object tag = oldView.getTag();
						// Only views tagged with a ReferenceId, which are message rows, are
						// reused.
						if (tag == null || (tag instanceof ReferenceId == false)) {
							addNew = true;
						}
					}
					if (addNew) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						oldView = inflater.inflate(R.layout.message_row_with_loader,null);
					}
					MediaBankMessage msg = (MediaBankMessage) mMessageList.get(pos);
					if (msg != null) {
						// The ReferenceId tag marks the view as a message row for reuse and for
						// the click listener.
						ReferenceId refId = new ReferenceId("id.img.thumb", msg.getId());
						oldView.setTag(refId);
						TextView name = (TextView) oldView.findViewById(R.id.item_name);
						TextView number = (TextView) oldView.findViewById(R.id.item_number);
						TextView title = (TextView) oldView.findViewById(R.id.item_title);
						TextView date = (TextView) oldView.findViewById(R.id.item_date);
						ImageView readState = (ImageView)oldView.findViewById(R.id.read_state);
						readState.setVisibility(View.INVISIBLE);
						ImageView thumb = (ImageView) oldView.findViewById(R.id.thumbnail);
						thumb.setDrawingCacheQuality(524288);
						String dateTime = Util.getLocaledDateTimeFromStringWithoutSeconds(msg.getCreatedDate());
						date.setText(Util.getCalculatedPastDays(dateTime, MediaBankMessageListActivity.this));
						// A VMS id of 0 is shown as an SMS: its SMS text and the default icon.
						if (msg.getVmsID() == 0) {
							name.setText("SMS");
							number.setText(msg.getSmsText());
						} else {
							name.setText(String.valueOf(msg.getVmsID()) +" VMS");
							number.setText(msg.getVmsText());
						}
						title.setText(msg.getDesc());
						LogUploader.addLog(TAG,"getView() VMS ID:"+ msg.getVmsID());
						if (msg.getVmsID() == 0) {
							thumb.setImageResource(R.drawable.default_icon);
						} else if (msg.getThumbUrl() == null || msg.getThumbUrl().length() == 0){
							thumb.setImageResource(R.drawable.default_icon);
						} else {
							boolean sendDownloadRequest = false;
							LogUploader.addLog(TAG,"getView() :"+ msg.getThumbLocalFilePath());
							// Looks for a cached thumbnail in the thumb directory under a key
							// built from the VMS id and "id.img.thumb".
							Bitmap bm = new Util().getBitmapFromPath(MediaBankMessageListActivity.this, 
								String.valueOf(msg.getVmsID()) + "$#$id.img.thumb", 3, Util.getThumbDir(MediaBankMessageListActivity.this));
								if (bm != null) {
									LogUploader.addLog(TAG,"getView() Image found:"+ msg.getThumbLocalFilePath());
									thumb.setImageBitmap(bm);
								} else {
									sendDownloadRequest = true;
								}

							// Shows the loading image and requests the download. Its broadcast
							// later goes through updateThumbImageAsyncTask to set the real image.
							if (sendDownloadRequest) {
								LogUploader.addLog(TAG,"getView() Image Not found:"+ msg.getThumbLocalFilePath());
								thumb.setImageResource(R.drawable.loading);
								sendVMSImgThumbDownloadRequestFromMessageList(pos, mMessageList);
							}
						}
						if(msg.getVideoLength() != null && msg.getVideoLength().length()>0){
							((TextView)oldView.findViewById(R.id.item_length)).setVisibility(View.VISIBLE);
							((TextView)oldView.findViewById(R.id.item_length)).setText(msg.getVideoLength());
						} else {
							((TextView)oldView.findViewById(R.id.item_length)).setVisibility(View.INVISIBLE);
						}
						
						LogUploader.addLog(TAG, "position -> "+pos +" of " + getCount());
						LogUploader.addLog(TAG, "isNextBundleMessagesCalled -> "+isNextBundleMessagesCalled + 
							" oldCount "+oldCount);
						
						
						// Asks for the next page when a row in the last four is bound, the count
						// differs from the last request, none is pending and more messages exist.
						// With 25 messages, getCount is 26, so binding position 22 triggers it;
						// oldCount then becomes 26, so positions 23 and 24 do not trigger again.
						if (((getCount() - 4) <= pos) && (getCount() != oldCount) 
							&& !isNextBundleMessagesCalled 
							&& MediaBankMessageListActivity.this.mMessageList != null
							&& totalMessageCount > MediaBankMessageListActivity.this.mMessageList.getMessagesList().size()) {
							isNextBundleMessagesCalled = true;
							callProviderForNextBundleOfMessages();
							oldCount = getCount();
						}
						
						ImageView arrow = (ImageView)oldView.findViewById(R.id.viewitem);
						// The listener captures this position, so a click opens the message at
						// that index in the adapter's list.
						oldView.setOnClickListener(new ListItemClickListener(pos));
						arrow.setVisibility(View.VISIBLE);
						CheckBox check = (CheckBox)oldView.findViewById(R.id.checkItem);
						check.setVisibility(View.GONE);
					}
				}
			}
			return oldView;
		}
	}
	
	/**
	 * Opens the details screen for a message row. A click on a view with a String tag does
	 * nothing.
	 */
	class ListItemClickListener implements View.OnClickListener {
		int position = 0;
		public ListItemClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null) {
				if (tag instanceof ReferenceId) {
					try {
						Intent intent = new Intent(MediaBankMessageListActivity.this, MediaBankMessageDetailsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
						// Reads the adapter's list, from which the row was bound. A failure in
						// opening the details screen is logged.
						intent.putExtra("selected_message_data", (Parcelable)((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).mMessageList.get(position));
						// onActivityResult only calls super, so request code 10004 has no further
						// handling.
						startActivityForResult(intent, 10004);
					} catch (Throwable t) {
						LogUploader.addLog(TAG, "onClick() :" + t);
					}
				} else if (tag instanceof String) {
					if (((String) tag).equalsIgnoreCase("R.layout.load_more_control")) {
					}
				}
			}
		}
	}
	
	/**
	 * Runs for the four registered actions, plus the two empty branches matched at the end.
	 */
	class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent != null) {
				// Another part of the app can close this screen by broadcasting this action.
				if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
					finish();
				} else {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						final VMSCParsedResponse vpr = (VMSCParsedResponse) bundle
								.getParcelable("resultMetaData");
						// For thumbnail broadcasts a 404 is not treated as an error: it shows no
						// dialog, does not close the progress dialog, and updates no image.
						boolean thumbImgButNotfourNTfour = true;
						if (intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs") && (intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs"))) {
							thumbImgButNotfourNTfour = (NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 != vpr.getErrorCode());
						}
						
						// On error, a failed page clears the paging state so a later bind can
						// retry, and the footer asks the user to check the connection.
						if (thumbImgButNotfourNTfour && vpr != null && NetworkStatus.NO_ERROR != vpr.getErrorCode()) {
							if (intent.getAction().equalsIgnoreCase("filter.dirgetvms")) {
								isNextBundleMessagesCalled = false;
								oldCount = 0;
								setCellHelpText(getString(R.string.check_internet_settings));
							}
							// Only the first error shows a dialog, until a response that did not
							// come from the provider resets the flag.
							if (!isNetworkErrorReported) {
								isNetworkErrorReported = true;
								if (thumbImgButNotfourNTfour) {
									UIUtil.handleErrorDialogs(MediaBankMessageListActivity.this, vpr.getErrorCode(), false);
								}
							}
							UIUtil.cancelProgressDialog(MediaBankMessageListActivity.this);
						} else {
							// A response that did not come from the provider re-arms the error
							// dialog.
							if (!Util.isVPRFromProvider(vpr)) {
								isNetworkErrorReported = false;
							}
							if(VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) {
									if (intent.getAction().equalsIgnoreCase("filter.dirgetvms")) {
										if (vpr.getBcSource().equalsIgnoreCase(Provider.class.getName())) {
											try {
												// The total is taken from the page before the merge.
												// If the data has the wrong type, the exception is
												// swallowed and nothing is merged.
												totalMessageCount = ((MediaBankMessagesList)
														vpr.getData()).getTotalGroupedMessages();
												new updateMesageListAsyncTask().execute(vpr);

											} catch (Exception e) {
											}
										}
									} else if (intent.getAction().equalsIgnoreCase("filter.dirgetvmssince")){
										if (vpr.getBcSource().equalsIgnoreCase(Provider.class.getName())) {
										    	// Newer messages exist, so the held list is dropped
										    	// and rebuilt. With the adapter already installed,
										    	// this only shows the dialog and reads the database
										    	// again.
										    	runOnUiThread(new Runnable() {
											    public void run() {
												synchronized(msgListUpdateLock) {
												    mMessageList = null;
												    prepareListAdapter();
												}
											    }
											});
										}
									} else if (intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs")) {
										// A thumbnail is applied only when there is no error and
										// no 404, the response is SUCCESS, and the data is
										// ImagePathData.
										if (!((NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr.getErrorCode())) &&
											(!((NetworkStatus.NO_ERROR == vpr.getErrorCode()) && 
												(VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) && 
												(vpr.getData() != null) &&
												(vpr.getData() instanceof ImagePathData)))) {
											if (NetworkStatus.NO_INTERNET_CONNECTION ==vpr.getErrorCode()) {
												
											}
											
										} else { 
											new updateThumbImageAsyncTask().execute(vpr);
										}
									} else if (intent.getAction().equalsIgnoreCase("filter.getMessagesCountFromMsisdn")) {
									} else if (intent.getAction().equalsIgnoreCase("filter.dirgetactionlist")) { 
									} 
							}

						}
					}
				}
			}
		}
	}
	
	/**
	 * Merges a page into mMessageList in the background and then refreshes the Adapter on the UI
	 * thread.
	 */
	private class updateMesageListAsyncTask extends AsyncTask<VMSCParsedResponse, Void, MediaBankMessagesList> {
	
		/**
		 * onPreExecute already runs on the UI thread, so the runOnUiThread call runs the Runnable
		 * directly.
		 */
		@Override
		protected void onPreExecute() {
			runOnUiThread(new Runnable() {
				public void run() {
					showLoadingProgressBox();
				}
			});
		}

		@Override
		protected MediaBankMessagesList doInBackground(VMSCParsedResponse... vpr) {
			return updateUIwithReceivedData(vpr[0]);
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(MediaBankMessagesList result) {
			// Holding the lock keeps a background merge from changing mMessageList while the
			// adapter takes the new list.
			synchronized(msgListUpdateLock) {
				if (result != null) {
					((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).
						setNewDataSet(result.getMessagesList());
					// The footer shows how many messages remain: a total of 120 with 50 loaded
					// gives 70 followed by the remaining-amount text.
					if (totalMessageCount > 0) {
						if (mMessageList != null && totalMessageCount > mMessageList.getMessagesList().size()) {
							setCellHelpText((totalMessageCount - mMessageList.getMessagesList().size())+" "+ getString(R.string.dynamicButtonMessageAmountLeft));
						}
					}
					((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).
							notifyDataSetChanged();
					isNextBundleMessagesCalled = false;
				} else {
					((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).
						notifyDataSetChanged();
				}
				
				UIUtil.cancelProgressDialog(MediaBankMessageListActivity.this);
			}
			
		}
	}
	
	/**
	 * Handles one thumbnail broadcast. It finds the message, decodes the image in the background,
	 * then sets the image on the UI thread.
	 */
	private class updateThumbImageAsyncTask extends
			AsyncTask<VMSCParsedResponse, Void, Bitmap> {
		VMSCParsedResponse vpr = null;
		MediaBankMessage message = null;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(VMSCParsedResponse... vprData) {
			vpr = vprData[0];
			if (vpr != null && mUniqueIDMessageHashMap != null) {
				// The request id's parent carries the unique id of the message whose thumbnail was
				// downloaded.
				message = mUniqueIDMessageHashMap.get(vpr.getReqId().getParentId().getUniqueID());
				if (message != null) {
					message.setThumbLocalFilePath(Util.getVMSThumbPathFromRef(vpr.getReqId()));
				}
			}
			// If no message matched, the decode still runs, but a failed decode sends no retry.
			return getThumbBitmapFromVPR(vprData[0], message);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (result != null) {
				updateThumbImageView(message,result, vpr);
			}
		}
	}
}
