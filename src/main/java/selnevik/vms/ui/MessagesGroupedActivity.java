/*
 * Shows either the inbox or the sent box as a list with one row per correspondent group, and keeps
 * that list current from broadcasts. onCreate reads the reference id and saved state and registers
 * ResultReceiver. onStart builds the adapter and loads the first page: a database read on a worker
 * thread, a merge inside updateMesageListAsyncTask under msgListUpdateLock, then the Adapter.
 * Adapter.getView asks for the next page when the last row is bound, and the receiver handles
 * errors, reloads, newly arrived groups, thumbnails, likes and comments. An edit mode lets the
 * user tick rows in selectedMessagesArr and confirm a delete or mark-as-read.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.CommentsList;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.MessageCount;
import selnevik.vms.structs.MessagesList;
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

public class MessagesGroupedActivity extends Activity implements OnCancelListener {

	private static final String TAG = MessagesGroupedActivity.class.getSimpleName();

	/**
	 * Static, so every instance of this screen shares one lock. onCreate creates it lazily. It
	 * serialises the page merge in doInBackground with the getMessageSince merge on the UI thread.
	 */
	private static volatile Object msgListUpdateLock = null;
	/**
	 * Tells inbox from sent and carries the account auth id. Every request is built as a child of
	 * it, and replies for another box or account are compared against it and dropped.
	 */
	private volatile ReferenceId mReferenceId = null;
	/**
	 * The activity's merged copy of all pages loaded so far. Its size is sent as the "extra"
	 * offset of the next page. The Adapter holds its own reference, which setNewDataSet replaces.
	 */
	private volatile MessagesList mMessageList = null;
	private Handler mUIHandler = null;
	/**
	 * Registered once in onCreate and unregistered in onDestroy.
	 */
	private ResultReceiver mReceiver = null;
	/**
	 * Text of the footer row. It is static, so it is shared by all instances and keeps its last
	 * value across screens.
	 */
	private static String cellHelpText = null;
	/**
	 * Index from unique id to the Message objects in mMessageList. Broadcasts about thumbnails,
	 * likes and comments use it to reach a row through the parent id of their request id. It is
	 * rebuilt, never patched, after a page merge.
	 */
	private volatile Hashtable<String, Message> mUniqueIDMessageHashMap = null;
	private boolean isNetworkErrorReported = false;
	/**
	 * Total number of groups as stored. It is -1 while unknown or not a number, and then every
	 * "total > held" test fails, so no further page is requested.
	 */
	private int totalMessageGroupedCount = -1;
	private boolean callGetMessageSince = true;
	/**
	 * True while edit mode is on. Rows then show checkboxes instead of the arrow and ignore row
	 * clicks.
	 */
	private boolean showCheckBox = false;
	/**
	 * Messages ticked in edit mode. It is cleared on entering or leaving edit mode and after an
	 * action has been sent.
	 */
	private volatile ArrayList<Message> selectedMessagesArr = null;
	/**
	 * getCount() at the moment the last page request fired. This stops the same end-of-list
	 * binding from firing again for an unchanged row count.
	 */
	private volatile int oldCount = 0;

	// 0 is Inbox, 1 is Sent
	int typeBox = -1;
	/**
	 * Set from the "bloggerLoaded" intent extra. When true, the blogger-row detection in getView
	 * and in ListItemClickListener is skipped.
	 */
	boolean isBloggerGroup = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lock is static and may already exist from an earlier instance, so it is created only
		// once.
		if(msgListUpdateLock==null) {
			msgListUpdateLock = new Object();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_list);
		isNetworkErrorReported = false;
		setCellHelpText(getString(R.string.cellHelpText));
		mUniqueIDMessageHashMap = new Hashtable<String, Message>();
		selectedMessagesArr = new ArrayList<Message>();
		if(mUIHandler==null)
			mUIHandler = new Handler();
		// Registered before any request goes out, so that replies to the requests made in onStart
		// are not missed.
		registerDataReceiver();
		// Must run before retriveSavedActivityInstance, the footer and the header, and before
		// setView, because they read mReferenceId and typeBox, which are set here.
		getDataFromIntent();
		retriveSavedActivityInstance(savedInstanceState);
		TabViewFooter tab = (TabViewFooter) this.findViewById(R.id.tab_view);
		tab.setReferenceId(mReferenceId);
		AllScreensHeader header = (AllScreensHeader) this.findViewById(R.id.all_screens_header);
		header.setContext(this);
		header.setReferenceId(mReferenceId);
		// The flag is static, so a true value left by another instance would otherwise block
		// paging here.
		isNextBundleMessagesCalled = false;
		setView();
		// Read last, once mReferenceId is final, because the stored count is looked up per
		// reference id.
		totalMessageGroupedCount = getTotalMessagesGroupedCountFromDB();
	}
	

	/**
	 * Wires the edit-mode buttons. Edit swaps the header strips, starts an empty selection and
	 * rebinds all rows so the checkboxes appear. Cancel undoes this. Delete and mark-as-read open
	 * the confirmation dialog with the current selection size.
	 */
	private void setView() {
		Button delete = (Button)findViewById(R.id.delete);
		Button edit = (Button)findViewById(R.id.edit);
		Button cancel = (Button)findViewById(R.id.cancel);
		Button markAsRead = (Button)findViewById(R.id.mark_as_read);
		
		edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((RelativeLayout)((AllScreensHeader) MessagesGroupedActivity.this.findViewById(R.id.all_screens_header)).findViewById(R.id.header_back_strip_1)).setVisibility(View.GONE);
				((RelativeLayout)((AllScreensHeader) MessagesGroupedActivity.this.findViewById(R.id.all_screens_header)).findViewById(R.id.header_back_strip_2)).setVisibility(View.VISIBLE);
				// The selection is cleared again here so that a new edit session never acts on
				// rows ticked before a cancel.
				selectedMessagesArr.clear();
				showCheckBox = true;
				((Adapter)((ListView)findViewById(R.id.messageList)).getAdapter()).notifyDataSetChanged();
				
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((RelativeLayout)((AllScreensHeader) MessagesGroupedActivity.this.findViewById(R.id.all_screens_header)).findViewById(R.id.header_back_strip_1)).setVisibility(View.VISIBLE);
				((RelativeLayout)((AllScreensHeader) MessagesGroupedActivity.this.findViewById(R.id.all_screens_header)).findViewById(R.id.header_back_strip_2)).setVisibility(View.GONE);
				showCheckBox = false;
				selectedMessagesArr.clear();
				((Adapter)((ListView)findViewById(R.id.messageList)).getAdapter()).notifyDataSetChanged();
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A size of 0 makes the dialog an alert with a single button instead of a
				// confirmation.
				showConfirmationDialogBox(true,selectedMessagesArr.size());
			}
		});
		markAsRead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showConfirmationDialogBox(false,selectedMessagesArr.size());
			}
		});
		// Sent rows never show an unread marker, so mark-as-read is hidden for them. This relies
		// on typeBox having been set by getDataFromIntent before setView.
		if (typeBox == 1) {
			markAsRead.setVisibility(View.GONE);
		}
	}


	/**
	 * Used for like and comment counts in getView. Integer.parseInt throws NumberFormatException
	 * for null as well as for text, so "3" gives 3 while null, "" and "x" all give 0.
	 */
	static int parseCountOrZero(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns -1 when the stored value is null or not a number. That value disables paging and the
	 * "messages left" footer text, since both need total > held.
	 */
	private int getTotalMessagesGroupedCountFromDB() {
		int count=-1;
		try{
			count = Integer.parseInt(Util.getTotalMessagesGroupedCount(this,mReferenceId));
		}
		catch(NumberFormatException e){
			
		}
		return count;
	}

	/**
	 * Applies the action locally first, so the list reflects it at once, and then sends a single
	 * request for all selected groups. The numbers are joined with commas: the from numbers in the
	 * inbox, the to numbers in sent. Three inbox groups from A, B and C give "A,B,C".
	 */
	private void sendSelectedMessagesToProviderForActions(boolean isDeleting) {
		String numbers = "";
		for(Message msg:selectedMessagesArr) {
			// No comma is placed before the first number.
			if(numbers.equalsIgnoreCase("")) {
				if(typeBox==0) {
					numbers = msg.getFromNumber();
				}
				else {numbers = msg.getToNumber();}
			}
			else {
				numbers+=","+(typeBox==0?msg.getFromNumber():msg.getToNumber());
			}
			refreshMainMessageArray(msg,isDeleting);
		}
		Util.callForVmsAsReadorDelete(this, mReferenceId, isDeleting, numbers,selectedMessagesArr,(isDeleting?"id.groupdelete":"id.message.mark.group.as.read"));
		// Cleared after the request has been handed over, so the next edit session starts empty.
		selectedMessagesArr.clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on every return to the screen. It resets the stored page position to 0 and, when no
	 * list is held, installs the adapter and loads the first page. It then asks for the action
	 * list, whose successful reply clears the list and reloads it from the first page.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		sendRequestToCPToResetPagePosition();
		prepareListAdapter();
		sendRequestToProviderForGetActionList();
		TabViewFooter tab1 = (TabViewFooter) this.findViewById(R.id.tab_view);
		tab1.setReferenceId(mReferenceId);
		tab1.setTabNumber(1);
		// typeBox is derived again from the reference id. For the inbox, the new-message
		// notification is also removed, because the user is now looking at the messages.
		if(mReferenceId!=null) {
			if(Util.isInboxReferenceId(mReferenceId)) {
				typeBox = 0;
				Provider.addPageViewToGA(this, "Inbox");
				NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(VMSConstants.NEW_VMS_NOTIFICATION_BAR_ID);
			}
			else if(Util.isSentReferenceId(mReferenceId)) {
				typeBox = 1;
				Provider.addPageViewToGA(this, "Sent");

			}
		}
	}
	/**
	 * The reply arrives on "filter.getActionList", where a success from the provider resets and
	 * reloads the list.
	 */
	private void sendRequestToProviderForGetActionList() {
		ReferenceId reqId = new ReferenceId();
		reqId.setId("id.getActionList");
		reqId.setParentId(mReferenceId);
		Util.sendDataRequestToCP(this, reqId, "filter.getActionList", VMSCRequestMode.NEW_SINGLE, 2);
		
	}

	
	/**
	 * Passing null to setDataAdapter leaves the list view untouched. The adapter is created below
	 * only when none is installed, so a restart keeps the existing adapter and its rows.
	 */
	private void prepareListAdapter() {
		setDataAdapter(null);
		if (((ListView) findViewById(R.id.messageList)).getAdapter()==null) {
			if(mMessageList!=null) {
				setDataAdapter(mMessageList);
			}
			else {
				setDataAdapter(new MessagesList());
			}
		}
		if(mMessageList==null) {
			// Passing this as the cancel listener means cancelling the progress dialog calls
			// onCancel and closes the screen.
			UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);
			// Marked as loading so that getView does not request a second page while the first is
			// still on its way.
			isNextBundleMessagesCalled = true;
			getMessagesListThroughVBC(false);
		}
	}


	/**
	 * The "extra" header is the number of rows already held and serves as the offset of the page:
	 * 0 on the first load, "20" after a 20-row page. "isVBC" is added only when a provider
	 * broadcast says the data is ready.
	 */
	private void getMessagesListThroughVBC(boolean sendReq) {
		VMSCRequest vmscRequest = new VMSCRequest();
		vmscRequest.setReqId(new ReferenceId("id.getMessagesGrouped", mReferenceId));
		Map<String, String> httpHeaders = new HashMap<String, String>();
		httpHeaders.put("extra", String.valueOf((mMessageList==null?0:mMessageList.getMessagesList().size())));
		// With isVBC, an empty database result means there really are no messages, and
		// updateUIwithReturnedData shows that. Without it, an empty result leaves the progress
		// dialog waiting for the broadcast.
		if(sendReq) {
			httpHeaders.put("isVBC", "1");
		}
		vmscRequest.setHttpHeaders(httpHeaders);
		LogUploader.addLog(TAG, "getMessagesListThroughVBC()    isVBC ="+sendReq);
		LogUploader.addLog(TAG, "getMessagesListThroughVBC()    VMSCrequest details :  Extra :"+String.valueOf((this.mMessageList!=null?this.mMessageList.getMessagesList().size():0)));
		LogUploader.addLog(TAG, "getMessagesListThroughVBC()    VMSCrequest details :  RefId "+vmscRequest.getReqId().getId());
		updateUIwithReturnedData(vmscRequest);
	}


	/**
	 * Written by the worker thread in updateUIwithReturnedData and reset before each read.
	 */
	private volatile VMSCParsedResponse returnedVBCVpr = null;

	/**
	 * Reads the page from the database on a new thread so the UI thread is not blocked. It drops
	 * the result when it has no source or data, or when it comes from another source than
	 * Provider, another box type or another account. Accepted results are handed to the UI thread,
	 * where updateMesageListAsyncTask is started.
	 */
	private void updateUIwithReturnedData(final VMSCRequest vmscRequest) {
		returnedVBCVpr = null;
		LogUploader.addLog(TAG, "updateUIwithReturnedData()    ");
		new Thread(new Runnable() {

			@Override
			public void run() {
				returnedVBCVpr = Util.getMessagesListFromDB(MessagesGroupedActivity.this, vmscRequest);
				final VMSCParsedResponse vpr = returnedVBCVpr;
				if(vpr==null || vpr.getBcSource()==null || vpr.getData()==null) {
					Map<String, String> httpHeaders = vmscRequest.getHttpHeaders();
					// Only a read triggered by the provider's "data ready" broadcast ends the
					// wait. In that case the progress dialog is closed and "no messages" is shown
					// in the footer.
					if(httpHeaders!=null && httpHeaders.get("isVBC")!=null && "1".equalsIgnoreCase(httpHeaders.get("isVBC"))) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								UIUtil.cancelProgressDialog(MessagesGroupedActivity.this);
								setCellHelpText(getString(R.string.no_messages_available));
								((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).notifyDataSetChanged();
							}
						});
					}
					return;
				}
				// A response is kept only when its source is the Provider class, both ids are
				// inbox or both are sent, and both carry the same auth id. Anything else belongs
				// to another screen or account.
				if(!vpr.getBcSource().equalsIgnoreCase(Provider.class.getName()) 
						|| !((Util.isInboxReferenceId(mReferenceId) && Util.isInboxReferenceId(vpr.getReqId())) || (Util.isSentReferenceId(mReferenceId) && Util.isSentReferenceId(vpr.getReqId())))
						|| !Util.getAuthIdFromReferenceId(mReferenceId).equalsIgnoreCase(Util.getAuthIdFromReferenceId(vpr.getReqId()))) {
					return;
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// AsyncTask.execute is called from the main thread, which is where the
						// task's callbacks expect to have been started.
						new updateMesageListAsyncTask().execute(vpr);
					}
				});
			}
		}).start();
		
	}


	/**
	 * Compares by unique id rather than by object. A Message that a refresh has replaced with a
	 * new object therefore still counts as selected.
	 */
	private boolean isInSelectedMessagesArray(Message message) {
		boolean isSelected = false;
		if (message!=null) {
			for (int i=0;i<selectedMessagesArr.size();i++) {
				if (message.getId().getUniqueID().equalsIgnoreCase(selectedMessagesArr.get(i).getId().getUniqueID())) {
					isSelected = true;
				}
			}
		}
		return isSelected;
	}


	/**
	 * Finds the first row with the same unique id and stops there. Delete removes it. Mark-as-read
	 * stamps readDate with the current time in milliseconds, which hides the unread marker on the
	 * next inbox bind.
	 */
	private void refreshMainMessageArray(Message message,boolean deleteOrMarkasRead) {
		if (message==null || mMessageList==null || mMessageList.getMessagesList()==null) {
			return;
		}
		for (int i=0;i<mMessageList.getMessagesList().size();i++) {
			if (message.getId().getUniqueID().equalsIgnoreCase(mMessageList.getMessagesList().get(i).getId().getUniqueID())) {
				if (deleteOrMarkasRead) {
					// delete
					mMessageList.getMessagesList().remove(i);
				}
				else {
					// mark as read
					mMessageList.getMessagesList().get(i).setReadDate(String.valueOf(System.currentTimeMillis()));
				}
				return;
			}
		}
	}
	/**
	 * Asks for the groups of the given box that arrived since the last load. The reply comes on
	 * "filter.getMessageSince".
	 */
	private void callProviderForGetMessageSince(ReferenceId refId) {
        ReferenceId newRefId = new ReferenceId("id.getMessageSince", refId);
        Util.sendDataRequestToCP(this, newRefId, "filter.getMessageSince", VMSCRequestMode.NEW_SINGLE,2);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child activity finishing with this result code makes the screen drop its list and
		// index. The next prepareListAdapter call, for example after an action-list reply, then
		// reloads from the first page.
		if (98769 == resultCode) {
			this.mMessageList = null;
			this.mUniqueIDMessageHashMap = null;
		}
	}

	/**
	 * Rebuilt from scratch so that rows that are gone also drop out of the index. Two rows with
	 * the same unique id leave the later one indexed. It synchronises on the activity, not on
	 * msgListUpdateLock.
	 */
	private synchronized void fillHashMapWithMessageListData(MessagesList list) {
		if(list==null || list.getMessagesList()==null) {
			return;
		}
		int msgSize = list.getMessagesList().size();
		ArrayList<Message> msgDataList = list.getMessagesList();
		this.mUniqueIDMessageHashMap=new Hashtable<String, Message>();
		for(int i=0; i<msgSize; i++) {
			String key = msgDataList.get(i).getId().getUniqueID();
			Message value =  msgDataList.get(i);
			this.mUniqueIDMessageHashMap.put(key, value);
		}
	}

	/**
	 * Called from doInBackground. The merge runs under the shared lock so it cannot interleave
	 * with a getMessageSince merge. An exception is logged and yields null, which onPostExecute
	 * treats like an empty result.
	 */
	private MessagesList updateUIwithReceivedData(final VMSCParsedResponse vpr) {
		MessagesList receivedList = null;
		if(vpr.getData()!=null) {
			try {
				synchronized (msgListUpdateLock) {
					receivedList  = setDataAdapterWithCheck(vpr);
				}
			} catch (Exception e) {
				LogUploader.addLog(TAG, e);
			}
		}
		return receivedList;
	}


	/**
	 * Merges a received page into mMessageList. An empty held list simply adopts the page.
	 * Otherwise held entries equal to received ones are removed and the page is appended: held
	 * A,B,C and received C,D give A,B,C,D. It returns null, and sets the "no messages" text, when
	 * nothing is held afterwards.
	 */
	private MessagesList setDataAdapterWithCheck(VMSCParsedResponse vpr) {
		MessagesList tempMsgList = (MessagesList) vpr.getData();
		MessagesList retList = null;

		boolean fillHashtable = false;
		if(tempMsgList.getMessagesList().size()>=0) {
			if(mMessageList==null || mMessageList.getMessagesList()==null || mMessageList.getMessagesList().size()<=0) {		// if the inbox data is empty, initialize it with the received data
				fillHashtable = true;
				mMessageList = tempMsgList;
			}
			else {
				// merged into a copy: the adapter shows the current list until onPostExecute hands it the new one
				ArrayList<Message> messages = new ArrayList<Message>(mMessageList.getMessagesList());
				// remove the duplicates before appending the received data
				for(int j=0; j<tempMsgList.getMessagesList().size(); j++) {
					messages.remove(tempMsgList.getMessagesList().get(j));
				}
				// The index is rebuilt only when something was appended. An empty page leaves it
				// unchanged.
				if(tempMsgList.getMessagesList().size()>0) {
					fillHashtable = true;
					messages.addAll(tempMsgList.getMessagesList());
				}
				mMessageList.setMessagesList(messages);
			}
			if(fillHashtable) {
				fillHashMapWithMessageListData(mMessageList);
			}
		}
		if(mMessageList==null || mMessageList.getMessagesList()==null || mMessageList.getMessagesList().size()==0) {
			setCellHelpText(getString(R.string.no_messages_available));
			retList = null;
		}
		else {
			retList = mMessageList;
		}
		return retList;
	}

	/**
	 * Avoids opening a second progress dialog over one that is already showing.
	 */
	private void showLoadingProgressBox() {
		if (!UIUtil.isProgressDialogVisible()) {
			UIUtil.showProgressDialog(MessagesGroupedActivity.this, "", getString(R.string.list_loading), true, MessagesGroupedActivity.this);
		}
	}

	/**
	 * Runs the merge off the UI thread and then hands the merged list to the adapter. The paging
	 * flag is released only when rows came back, so an empty or failed merge leaves further page
	 * requests blocked.
	 */
	private class updateMesageListAsyncTask extends AsyncTask<VMSCParsedResponse, Void, MessagesList> {

		@Override
		protected void onPreExecute() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showLoadingProgressBox();
				}
			});
		}
		@Override
		protected MessagesList doInBackground(VMSCParsedResponse... vpr) {
			return updateUIwithReceivedData(vpr[0]);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(MessagesList messageList) {
			if(messageList!=null) {
				((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).setNewDataSet(messageList.getMessagesList());
				// With 45 groups in total and 20 held, the footer reads "25 " followed by the
				// "amount left" text. It is not changed when the total is unknown or already
				// reached.
				if(totalMessageGroupedCount > 0 && mMessageList!=null && totalMessageGroupedCount > mMessageList.getMessagesList().size()) {
					setCellHelpText((totalMessageGroupedCount - mMessageList.getMessagesList().size())+" "+getString(R.string.dynamicButtonMessageAmountLeft));
				}
				((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).notifyDataSetChanged();
				isNextBundleMessagesCalled = false;
			}
			else {
				((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).notifyDataSetChanged();
			}
			UIUtil.cancelProgressDialog(MessagesGroupedActivity.this);
		}
	}

	/**
	 * Called on the AsyncTask's worker thread. When no bitmap can be made from the response, it
	 * asks for the download again, at most 4 times per message. thumbRetryCount values 0 to 3 send
	 * a request and are then incremented.
	 */
	private Bitmap getThumbBitmapFromVPR(VMSCParsedResponse vpr, Message message) {
		Bitmap bitImage = UIUtil.createBitmapFromReceivedData(((Context)MessagesGroupedActivity.this), vpr,3,Util.getThumbDir(this));
		if(bitImage==null) {
			if(message!=null) {
				try {
					if(4>message.getThumbRetryCount()) {
						Util.sendVMSImgThumbDownloadRequest(this, message.getId(), message.getImageUrl(), "filter.message.list.img.thumbs");
						message.setThumbRetryCount(message.getThumbRetryCount()+1);
					}
				}
				catch(Exception e) {

				}
			}

		}
		return bitImage;
	}

	/**
	 * Handles one thumbnail response. The row is found by the parent id of the response's request
	 * id and its local path recorded, so later binds load the file from disk. On the UI thread a
	 * decoded bitmap is put into the visible row.
	 */
	private class updateThumbImageAsyncTask extends AsyncTask<VMSCParsedResponse, Void, Bitmap> {
		
		VMSCParsedResponse vpr = null;
		Message message = null;

		@Override
		protected void onPreExecute() {

		}
		@Override
		protected Bitmap doInBackground(VMSCParsedResponse... vprData) {
			vpr = vprData[0];
			if(vpr!=null && mUniqueIDMessageHashMap!=null) {
				ReferenceId refId = vpr.getReqId();
				ReferenceId parentID = refId.getParentId();
				String uniqueID = parentID.getUniqueID();
				message = mUniqueIDMessageHashMap.get(uniqueID);
				if(message!=null) {
					// The path is recorded before decoding, so getView can find the file even if
					// the decode below fails.
					message.setImageLocalPath(Util.getVMSThumbPathFromRef(vpr.getReqId()));
				}
			}
			return getThumbBitmapFromVPR(vprData[0],message);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Bitmap bitmapData) {
			if(bitmapData!=null) {
				updateThumbImageView(message,bitmapData,vpr);
			}
		}
	}


	/**
	 * The path is recorded again on the UI thread before the bitmap is placed into the list row
	 * that UIUtil finds for this response.
	 */
	private void updateThumbImageView(Message message,Bitmap bitmapData,VMSCParsedResponse vpr) {
		if(message!=null) {
			message.setImageLocalPath(Util.getVMSThumbPathFromRef(vpr.getReqId()));
		}
		ListView list = (ListView)findViewById(R.id.messageList);
		UIUtil.findImageViewAndSetBitmap(list, vpr, bitmapData,-1);
	}

	/**
	 * True while a page request is outstanding. It is set by prepareListAdapter, getView and
	 * callProviderForNextBundleOfMessages. It is cleared in onCreate, in onPostExecute with data
	 * and on a "filter.messagesGrouped" error. Being static, it is shared by every instance of
	 * this screen.
	 */
	private static volatile boolean isNextBundleMessagesCalled = false;
	/**
	 * Installs an adapter only when the list view has none. A list without rows becomes an empty
	 * list, so getCount is 1 and only the footer row is shown.
	 */
	private void setDataAdapter(MessagesList mList) {
		if(mList!=null) {
			Adapter arrayAdapter = ((Adapter)((ListView)this.findViewById(R.id.messageList)).getAdapter());
			if(arrayAdapter==null) {
				ArrayList<Message> listData = mList.getMessagesList();
				if(listData==null) {
					listData = new ArrayList<Message>();
				}
				arrayAdapter = new Adapter(listData);
				((ListView)this.findViewById(R.id.messageList)).setAdapter(arrayAdapter);
			}
		}
	}

	/**
	 * The footer shows the loading text while the page is fetched. The offset is the number of
	 * rows held, so mMessageList must not be null here; the caller in getView wraps this call in a
	 * try block.
	 */
	private void callProviderForNextBundleOfMessages() {
		isNextBundleMessagesCalled = true;
		setCellHelpText(getString(R.string.dynamicButtonLoadingData));
		VMSCRequest vmscRequest = new VMSCRequest();
		vmscRequest.setReqId(new ReferenceId("id.getMessagesGrouped", mReferenceId));
		Map<String, String> httpHeaders = new HashMap<String, String>();
		httpHeaders.put("extra", String.valueOf(mMessageList.getMessagesList().size()));
		vmscRequest.setHttpHeaders(httpHeaders);
		updateUIwithReturnedData(vmscRequest);
	}

	/**
	 * Backs the list with its own reference to the message rows plus one footer row. With 20
	 * messages there are 21 positions, and position 20 is the footer. getItem returns null; row
	 * clicks read mMessageList through ListItemClickListener instead.
	 */
	class Adapter extends BaseAdapter {
		ArrayList<Message> mMessageList = null;
		public Adapter(ArrayList<Message> arrList) {
			mMessageList = arrList;
		}
		public void setNewDataSet(ArrayList<Message> arrList) {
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
			return (mMessageList!=null?(mMessageList.size()+1):1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Binds two kinds of views. The footer is always inflated fresh and tagged with a String.
		 * Message rows are tagged with a ReferenceId, and a recycled view is reused only when it
		 * carries such a tag, so a recycled footer is never bound as a message row.
		 */
		@Override
		public View getView(int pos, View oldView, ViewGroup parent) {
			if(mMessageList==null || pos == mMessageList.size()) {
				LayoutInflater inflater = (LayoutInflater) MessagesGroupedActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				oldView = inflater.inflate(R.layout.message_row_with_load_more_control, null);
				oldView.setTag("R.layout.load_more_control");
				TextView textCtrl = (TextView)oldView.findViewById(R.id.load_more_control);
				// The footer shows the help text only while more groups exist than are held. It is
				// forced visible for an empty list so that the "no messages" or error text can
				// appear.
				if(totalMessageGroupedCount > mMessageList.size()) {
					textCtrl.setText(getCellHelpText());
				}else{
					textCtrl.setVisibility(View.GONE);
				}
				if(mMessageList.size()==0) {
					textCtrl.setVisibility(View.VISIBLE);
					textCtrl.setText(getCellHelpText());
				}
			}
			else if (pos<mMessageList.size()) {
				boolean addNew = false;
				if(oldView==null) {
					addNew = true;
				}else if (oldView!=null) {
					Object obj = oldView.getTag();
					if(obj==null) {
						addNew = true;
					}
					else if ((obj instanceof ReferenceId)==false) {
						addNew = true;
					}
				}
				if(addNew) {
					LayoutInflater inflater = (LayoutInflater) MessagesGroupedActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					oldView = inflater.inflate(R.layout.message_row_with_loader, null);
				}
				final Message msg = mMessageList.get(pos);
				if (msg!=null) {
					// A row whose other party number matches the stored blogger number is shown as
					// a blogger entry: no counts, title, date or checkbox, and the blogger image.
					// Inbox rows compare the to number, sent rows the from number.
					boolean isBloggerAccount = false;
					ReferenceId refId = new ReferenceId("id.img.thumb", msg.getId());
					// The tag marks the view as a message row for recycling and lets
					// ListItemClickListener accept the click.
					oldView.setTag(refId);
					TextView name = (TextView)oldView.findViewById(R.id.item_name);
					TextView number = (TextView)oldView.findViewById(R.id.item_number);
					TextView title = (TextView)oldView.findViewById(R.id.item_title);
					TextView date = (TextView)oldView.findViewById(R.id.item_date);
					TextView totalCount = (TextView)oldView.findViewById(R.id.item_total_count);
					totalCount.setVisibility(View.VISIBLE);
					ImageView readState=(ImageView)oldView.findViewById(R.id.read_state);
					ImageView thumb = (ImageView) oldView.findViewById(R.id.thumbnail);
					thumb.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
					if (typeBox == 0) {
						// Inbox rows show the unread marker only while no read date is set.
						readState.setVisibility(msg.getReadDate()!=null?View.INVISIBLE:View.VISIBLE);
					}
					else if (typeBox == 1) {
						readState.setVisibility(View.INVISIBLE);
					}
					if (!isBloggerGroup) {
						if (Util.isInboxReferenceId(msg.getId())) {
							if (msg.getToNumber().equalsIgnoreCase(ContentProviderManager.getBloggerNumberDB(MessagesGroupedActivity.this))) {
								isBloggerAccount = true;
							}
						}
						else {
							if (msg.getFromNumber().equalsIgnoreCase(ContentProviderManager.getBloggerNumberDB(MessagesGroupedActivity.this))) {
								isBloggerAccount = true;
							}
						}
					}

					if(Util.isInboxReferenceId(msg.getId())) {
						// The nickname falls back to the validated number and is stored on the
						// message, so later binds skip this step.
						if(msg.getFromNickName()==null) {
							msg.setFromNickName(Util.getValidatedNumber(msg.getFromNumber()));
						}
						if(LogUploader.isDDMSDebug()) {
							// In debug logging mode the name also shows the position and total,
							// for example "Ann [3/45]".
							name.setText(msg.getFromNickName()+" ["+(pos + 1)+"/"+totalMessageGroupedCount+"]");
						}
						else {
							name.setText(msg.getFromNickName());
						}
						number.setText(Util.getValidatedNumber(msg.getFromNumber()));
						if (isBloggerAccount) {
							name.setText(msg.getToNickName());
							number.setText(msg.getToNumber());
						}
					}
					else {
						if(msg.getToNickName()==null) {
							msg.setToNickName(Util.getValidatedNumber(msg.getToNumber()));
						}
						if(LogUploader.isDDMSDebug()) {
							name.setText(msg.getToNickName()+" ["+(pos + 1)+"/"+totalMessageGroupedCount+"]");
						}
						else {
							name.setText(msg.getToNickName());
						}
						number.setText(Util.getValidatedNumber(msg.getToNumber()));
					}
					// The group's message count decides the icons. More than 1 shows the count and
					// hides the like and comment icons. Exactly 1 shows each icon when its count
					// is above 0. A count that is not a number is treated as 0.
					if (!isBloggerAccount) {
						int count=0;
						try{
							count = Integer.parseInt(msg.getMessagesCount().trim());
						}catch(Exception e){

						}
						if(1<count){
							totalCount.setVisibility(View.VISIBLE);
							totalCount.setText(msg.getMessagesCount());
							ImageView likeImgview = (ImageView) oldView.findViewById(R.id.likeimage);
                            likeImgview.setVisibility(View.INVISIBLE);
                            ImageView commentImageview = (ImageView) oldView.findViewById(R.id.commentimage);
                            commentImageview.setVisibility(View.INVISIBLE);

						}else{
							totalCount.setVisibility(View.INVISIBLE);
							if(count==1){
								ImageView likeImgview = (ImageView) oldView.findViewById(R.id.likeimage);
								likeImgview.setVisibility((msg.getLikesCount()!=null && parseCountOrZero(msg.getLikesCount()) > 0)?View.VISIBLE:View.INVISIBLE);
								ImageView commentImageview = (ImageView) oldView.findViewById(R.id.commentimage);
								commentImageview.setVisibility((msg.getCommentsCount()!=null && parseCountOrZero(msg.getCommentsCount()) > 0)?View.VISIBLE:View.INVISIBLE);
							}
						}
					}
					else {
						totalCount.setVisibility(View.INVISIBLE);
						ImageView likeImgview = (ImageView) oldView.findViewById(R.id.likeimage);
						likeImgview.setVisibility(View.INVISIBLE);
						ImageView commentImageview = (ImageView) oldView.findViewById(R.id.commentimage);
						commentImageview.setVisibility(View.INVISIBLE);
					}

					// The date appears as a relative past-days text and is left unset when there
					// is no send date.
					if(msg.getSendDate()!=null) {
						String dateTime = Util.getLocaledDateTimeFromStringWithoutSeconds(msg.getSendDate());
						if(dateTime!=null && dateTime.length()>0) {
							date.setText(Util.getCalculatedPastDays(dateTime,(Context)MessagesGroupedActivity.this));
						}
					}
					if(isBloggerAccount) {
						title.setVisibility(View.INVISIBLE);
						date.setVisibility(View.INVISIBLE);
					}
					else if(msg.getTitle()!=null) {
						date.setVisibility(View.VISIBLE);
						title.setVisibility(View.VISIBLE);
						title.setText(msg.getTitle());
					}
					else {
						date.setVisibility(View.VISIBLE);
						title.setVisibility(View.VISIBLE);
						title.setText("");
					}
					// A thumbnail already on disk is decoded straight into the row. Otherwise the
					// loading image is shown and a download is requested, whose reply comes back
					// on "filter.message.list.img.thumbs".
					if(!isBloggerAccount) {
						if(msg.getImageUrl()!=null && msg.getImageUrl().length()!=0) {
							boolean sendDownloadRequest = false;
							if(msg.getImageLocalPath()!=null) {
								Bitmap bm =  (new Util()).getBitmapFromPath((Context)MessagesGroupedActivity.this, msg.getImageLocalPath()
										,3,Util.getThumbDir(MessagesGroupedActivity.this));
								if(bm!=null) {
									thumb.setImageBitmap(bm); 
								}else {
									sendDownloadRequest = true;
								}
							}else {
								sendDownloadRequest=true;
							}
							if(sendDownloadRequest){
								thumb.setImageResource(R.drawable.loading);
								sendVMSImgThumbDownloadRequestFromMessageList(pos,mMessageList);
							}

						}
						else {
							thumb.setImageResource(R.drawable.default_icon);
						}
					}
					else {
						thumb.setImageResource(R.drawable.blogger_image);
					}
					// The video length label appears only on a non-blogger row that has a length
					// and no picture.
					if (!isBloggerAccount && msg.getVideoLength()!=null && msg.getVideoLength().length()>0 && msg.getPicture()==null) {
						((TextView)oldView.findViewById(R.id.item_length)).setVisibility(View.VISIBLE);
						((TextView)oldView.findViewById(R.id.item_length)).setText(msg.getVideoLength());
					}
					else {
						((TextView)oldView.findViewById(R.id.item_length)).setVisibility(View.INVISIBLE);
					}

					// load the next page when the end of the list is reached
					if((getCount()-2)<=pos && getCount()!=oldCount && !isNextBundleMessagesCalled) {
						// The try block covers mMessageList being null when a row is bound during
						// a reset.
						try{
							if(totalMessageGroupedCount > MessagesGroupedActivity.this.mMessageList.getMessagesList().size()) {
								oldCount = getCount();
								isNextBundleMessagesCalled = true;
								callProviderForNextBundleOfMessages();
							}
						}
						catch(Exception e){
							LogUploader.addLog(TAG, e.getMessage());
						}
					}
					CheckBox check = (CheckBox) oldView.findViewById(R.id.checkItem);
					ImageView arrow = (ImageView) oldView.findViewById(R.id.viewitem);
					if (!isBloggerAccount) {
						// Ticking toggles the message in the selection, which the confirmation
						// dialog later acts on.
						check.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								if (isInSelectedMessagesArray(msg)) {
									selectedMessagesArr.remove(msg);
								}
								else {
									selectedMessagesArr.add(msg);
								}
								
							}
						});
						if (showCheckBox) {
							oldView.setOnClickListener(null);
							arrow.setVisibility(View.INVISIBLE);
							check.setVisibility(View.VISIBLE);
							// Views are recycled, so the tick is restored from the selection on
							// every bind instead of being left from the previous row.
							if (isInSelectedMessagesArray(msg)) {
								check.setChecked(true);
							}
							else {
								check.setChecked(false);
							}
						}
						else {
							oldView.setOnClickListener(new ListItemClickListener(pos));
							arrow.setVisibility(View.VISIBLE);
							check.setVisibility(View.INVISIBLE);
						}	
					}
					else {
						// Blogger rows cannot be selected: in edit mode they show neither checkbox
						// nor arrow and ignore clicks.
						if (showCheckBox) {
							oldView.setOnClickListener(null);
							check.setVisibility(View.INVISIBLE);
							arrow.setVisibility(View.INVISIBLE);
						}
						else {
							oldView.setOnClickListener(new ListItemClickListener(pos));
							arrow.setVisibility(View.VISIBLE);
							check.setVisibility(View.INVISIBLE);
						}
					}
					
				}

			}
			return oldView;
		}
	}
	/**
	 * Requests the thumbnail for the row at pos after a bounds check. Returns whether a request
	 * was sent.
	 */
	private boolean sendVMSImgThumbDownloadRequestFromMessageList(int pos, ArrayList<Message> messageList) {
		boolean sent = false;
		if (pos >= 0 && messageList!=null && pos <messageList.size() && messageList.get(pos).getImageUrl().length()!=0) {
			Message msg = messageList.get(pos);
			Util.sendVMSImgThumbDownloadRequest(MessagesGroupedActivity.this, msg.getId(), msg.getImageUrl(), "filter.message.list.img.thumbs");
			sent = true;
		}
		return sent;
	}

	/**
	 * The blogger group and the normal groups keep separate stored page positions. Both are reset
	 * to 0 on start, on an action-list reload and on destroy.
	 */
	private void sendRequestToCPToResetPagePosition() {
		if(isBloggerGroup) {
			ContentProviderManager.setValueIntoKeyValueTable(this, "bloggerMessagesGroupedPagePosition", String.valueOf(0));
		}
		else {
			ContentProviderManager.setValueIntoKeyValueTable(this, "messagesGroupedPagePosition", String.valueOf(0));
		}
	}
	
	/**
	 * Any reference id that is not an inbox id is treated as sent (typeBox 1). An inbox opened
	 * from the new-message notification removes that notification and records the click.
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();
		if (null != intent) {
			mReferenceId = intent.getParcelableExtra("reference_id");
			
			if (Util.isInboxReferenceId(mReferenceId)) {
				typeBox = 0;
				boolean isClearingNotification = intent.getBooleanExtra("clearMessageNotification", false);
				
				// Opened from the new message notification
				if(isClearingNotification) {
					NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(VMSConstants.NEW_VMS_NOTIFICATION_BAR_ID);
					Provider.addEventToGA(this, "UI_Interaction", "Push_Notification_Clicked", getString(R.string.app_name));
				}
				
			}
			else {
				typeBox = 1;
			}
			
			isBloggerGroup = intent.getBooleanExtra("bloggerLoaded",false);
		}
		
		if(mReferenceId!=null) {
			AllScreensHeader header = (AllScreensHeader)findViewById(R.id.all_screens_header);
			String windowTitle;
			// The inbox title depends on the application mode, and a blogger group appends the
			// blogger's name.
			if(Util.isInboxReferenceId(mReferenceId)) {
				if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH || ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
					windowTitle = getString(R.string.updates);
				} else {
					windowTitle = getString(R.string.vmsMenuInbox);
				}
			}
			else {
				windowTitle = getString(R.string.vmsMenuSent);
			}
			if (isBloggerGroup) {
				windowTitle = windowTitle + " : "+ ContentProviderManager.getBloggerNameDB(this);
			}
			((TextView)header.findViewById(R.id.header_textview)).setText(" "+windowTitle);
		}
	}

	/**
	 * Restores the reference id, list and total only when the reference id or the list is missing.
	 * A stored total of 0 or less is ignored.
	 */
	private void retriveSavedActivityInstance(Bundle savedInstanceState) {
		if((mReferenceId==null || mMessageList==null) && savedInstanceState!=null) {
			Parcelable parcelRefId = savedInstanceState.getParcelable("reference_id");
			if(parcelRefId!=null) {
				mReferenceId = (ReferenceId)parcelRefId;
			}
			Parcelable parcelMessagesList = savedInstanceState.getParcelable("messages_list_data");
			if(parcelMessagesList!=null) {
				mMessageList = (MessagesList)parcelMessagesList;
			}
			int messageCount = savedInstanceState.getInt("messagesTotalGroupedCount");
			if (messageCount > 0) {
				totalMessageGroupedCount=messageCount;
			}
		}
	}

	/**
	 * Uses the same keys that retriveSavedActivityInstance reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("messages_list_data", mMessageList);
		outState.putParcelable("reference_id", mReferenceId);
		outState.putInt("messagesTotalGroupedCount", totalMessageGroupedCount);
		super.onSaveInstanceState(outState);

	}

	/**
	 * Registered once per instance. From Android 13 a receiver must declare whether it is
	 * exported, and RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
	 */
	private void registerDataReceiver() {
		if(mReceiver==null) {
			mReceiver = new ResultReceiver();
			IntentFilter intentFilterDuplex = new IntentFilter();
			intentFilterDuplex.addAction("filter.messagesGrouped");
			intentFilterDuplex.addAction("filter.message.list.img.thumbs");
			intentFilterDuplex.addAction("filter.inbox.total.messages.count");
			intentFilterDuplex.addAction("filter.sent.total.messages.count");
			intentFilterDuplex.addAction("filter.getMessageSince");
			intentFilterDuplex.addAction("filter.getActionList");
			intentFilterDuplex.addAction("filter.getComments");
			intentFilterDuplex.addAction("filter.like");
			intentFilterDuplex.addAction("filter.unlike");
			intentFilterDuplex.addAction("filter.addComment");
			intentFilterDuplex.addAction("filter.killYourselfNow");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mReceiver, intentFilterDuplex, Context.RECEIVER_NOT_EXPORTED);
			}
			else {
				registerReceiver(mReceiver, intentFilterDuplex);
			}
		}
	}

	/**
	 * Each broadcast carries a VMSCParsedResponse under "resultMetaData". The killYourselfNow
	 * action closes the screen. Otherwise a response with an error takes the error path, and
	 * anything else is dispatched by action.
	 */
	class ResultReceiver extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent==null) {
				return;
			}
			if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
				finish();
			}
			else {
				boolean notIsThumbImgButNotfourNTfour;
				Bundle extras = intent.getExtras();
				if(extras!=null) {
					final VMSCParsedResponse vpr = extras.getParcelable("resultMetaData");
					// False only for a thumbnail broadcast with a 404. Such a response skips the
					// error path and reaches the thumbnail task below instead of an error dialog.
					notIsThumbImgButNotfourNTfour = (intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs") 
							&& intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs") && NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404==vpr.getErrorCode())?false:true;
					// On an error for the list broadcast, paging is released and the footer asks
					// the user to check the connection. The error dialog is shown only once, until
					// a later response that is not from the provider resets
					// isNetworkErrorReported.
					if(notIsThumbImgButNotfourNTfour && vpr!=null && NetworkStatus.NO_ERROR!=vpr.getErrorCode()) {
						if(intent.getAction().equalsIgnoreCase("filter.messagesGrouped")) { 
							isNextBundleMessagesCalled = false;
							setCellHelpText(getString(R.string.check_internet_settings));
							((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).notifyDataSetChanged();
						}
						if(!isNetworkErrorReported) {
							isNetworkErrorReported = true;
							if(notIsThumbImgButNotfourNTfour) {
								UIUtil.handleErrorDialogs(MessagesGroupedActivity.this, vpr.getErrorCode(), false);
							}
						}
						UIUtil.cancelProgressDialog(MessagesGroupedActivity.this);
					}
					else {
						// The stored total is re-read on every successful broadcast, since new
						// pages or groups may change it.
						totalMessageGroupedCount = getTotalMessagesGroupedCountFromDB();
						if(!Util.isVPRFromProvider(vpr)) {
							isNetworkErrorReported = false;
						}
						if(VMSCResponseStatus.SUCCESS==vpr.getResponseCode()) {
							if(intent.getAction().equalsIgnoreCase("filter.messagesGrouped")) {
								if(vpr.getBcSource().equalsIgnoreCase(Provider.class.getName())) {
									try {
										// The provider reports that the page is stored, so it is
										// read back through the database with isVBC set.
										getMessagesListThroughVBC(true);
									} catch (Exception e) {
									}
								}
							}
							else if(intent.getAction().equalsIgnoreCase("filter.getMessageSince")) {
								// Runs on the UI thread under the shared lock. After checking
								// source, box and account, each received group is matched to a
								// held row by correspondent number, the from number in the inbox
								// and the to number in sent, and merged through
								// addMessageSinceToUIMessageList.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										synchronized (MessagesGroupedActivity.msgListUpdateLock) {
											if(mMessageList!=null && mMessageList.getMessagesList()!=null && vpr.getData()!=null) {
												callGetMessageSince = false;
												if (!Util.isVPRFromProvider(vpr) || !((Util.isInboxReferenceId(mReferenceId) && Util.isInboxReferenceId(vpr.getReqId()))||	(Util.isSentReferenceId(mReferenceId) && Util.isSentReferenceId(vpr.getReqId())))
														|| !Util.getAuthIdFromReferenceId(mReferenceId).equalsIgnoreCase(Util.getAuthIdFromReferenceId(vpr.getReqId()))) {
													return;
												}

													MessagesList tempMsgList = (MessagesList) vpr.getData();
													if(tempMsgList!=null && tempMsgList.getMessagesList()!=null && tempMsgList.getMessagesList().size()>0) {
														if (Util.isInboxReferenceId(vpr.getReqId())) {
															for(int i=0;i<tempMsgList.getMessagesList().size();i++) {
																boolean found = false;
																int j = 0;
																int index = 0;
																for(j=0;j<mMessageList.getMessagesList().size();j++) {
																	if(mMessageList.getMessagesList().get(j).getFromNumber().equalsIgnoreCase(tempMsgList.getMessagesList().get(i).getFromNumber())) {
																		found =true;
																		index = j;
																		break;
																	}
																}
																addMessageSinceToUIMessageList(tempMsgList,i,found,index);
															}
														}
														else if (Util.isSentReferenceId(vpr.getReqId())) {
															for(int i=0;i<tempMsgList.getMessagesList().size();i++) {
																boolean found = false;
																int j = 0;
																int index = 0;
																for(j=0;j<mMessageList.getMessagesList().size();j++) {
																	if(mMessageList.getMessagesList().get(j).getToNumber().equalsIgnoreCase(tempMsgList.getMessagesList().get(i).getToNumber())) {
																		found =true;
																		index = j;
																		break;
																	}
																}
																addMessageSinceToUIMessageList(tempMsgList,i,found,index);
															}
														}
														((Adapter)(((ListView)MessagesGroupedActivity.this.findViewById(R.id.messageList)).getAdapter())).notifyDataSetChanged();
													}
											}
										}
									}
								});
							}
							else if(intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs")) {
								if (NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr.getErrorCode() || 
										(NetworkStatus.NO_ERROR==vpr.getErrorCode() &&
										 VMSCResponseStatus.SUCCESS==vpr.getResponseCode() &&
										 vpr.getData()!=null && vpr.getData() instanceof ImagePathData)){
									// A 404 still runs the task, which then finds no bitmap and
									// may request the download again, within the retry limit.
									new updateThumbImageAsyncTask().execute(vpr);
								}
								else if (NetworkStatus.NO_INTERNET_CONNECTION==vpr.getErrorCode()) {
									
								}
							}
							else if(intent.getAction().equalsIgnoreCase("filter.getActionList")) {
								// A fresh action list from the provider invalidates everything
								// held. The list, index and oldCount are reset and the first page
								// is loaded again from position 0.
								if(Util.isVPRFromProvider(vpr) && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode()){
									mMessageList = null;
									mUniqueIDMessageHashMap = null;
									oldCount = 0;

									sendRequestToCPToResetPagePosition();
									prepareListAdapter();
								}
							}else if(intent.getAction().equalsIgnoreCase("filter.getComments")){
								// The comment count becomes the number of comments received, and
								// the list is kept on the message so that addComment can count
								// from it.
								if(vpr!=null && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode() && vpr.getData()!=null && vpr.getData() instanceof CommentsList){
									CommentsList commentsList = (CommentsList) vpr.getData();
									LogUploader.addLog(TAG, "comments received");
									if(commentsList!=null && commentsList.getCommentsList()!=null){
										LogUploader.addLog(TAG, "comments received : "+commentsList.getCommentsList().size()+"");
										if(mUniqueIDMessageHashMap!=null){
											Message msg = mUniqueIDMessageHashMap.get(vpr.getReqId().getParentId().getUniqueID());
											if(msg!=null){
												msg.setCommentsCount(commentsList.getCommentsList().size()+"");
												msg.setCommentsList(commentsList);
												((Adapter)(((ListView)MessagesGroupedActivity.this.findViewById(R.id.messageList)).getAdapter())).notifyDataSetChanged();
											}
										}
									}
								}
							}else if(intent.getAction().equalsIgnoreCase("filter.like")){
								// A like stores the returned value as the like id and raises the
								// likes count by one. A count that is not a number starts from 0,
								// so it becomes "1".
								if(vpr!=null && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode() && vpr.getData() instanceof MessageCount){
									if((Util.isInboxReferenceId(vpr.getReqId())||Util.isSentReferenceId(vpr.getReqId()))){
										MessageCount msgCount = (MessageCount) vpr.getData();
										if(msgCount!=null && -1!=msgCount.getMessageCount()){
											Message msg = mUniqueIDMessageHashMap!=null ? mUniqueIDMessageHashMap.get(vpr.getReqId().getParentId().getUniqueID()) : null;
											if(msg!=null){
												msg.setLikeId(msgCount.getMessageCount()+"");
												int likesCount = 0;
												try{
													likesCount = Integer.parseInt(msg.getLikesCount());
												}catch(NumberFormatException e){

												}
												msg.setLikesCount((likesCount+1)+"");
												LogUploader.addLog(TAG, "done liking");
											}
										}
									}
								}
							}else if(intent.getAction().equalsIgnoreCase("filter.unlike")){
								// An unlike sets the like id to "0" and lowers the likes count by
								// one. "5" becomes "4".
								if(vpr!=null && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode() && (Util.isInboxReferenceId(vpr.getReqId())||Util.isSentReferenceId(vpr.getReqId()))){
									Message msg = mUniqueIDMessageHashMap!=null ? mUniqueIDMessageHashMap.get(vpr.getReqId().getParentId().getUniqueID()) : null;
									if(msg!=null){
										msg.setLikeId(0+"");
										int likesCount = 0;
										try{
											likesCount = Integer.parseInt(msg.getLikesCount());
										}catch(NumberFormatException e){

										}
										msg.setLikesCount((likesCount-1)+"");
										LogUploader.addLog(TAG, "done unliking");
									}
								}
							}else if(intent.getAction().equalsIgnoreCase("filter.addComment")){
								// With 3 cached comments the count becomes "4". Without a cached
								// list it becomes "1".
								if(vpr!=null && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode()){
									LogUploader.addLog(TAG, "added comment");
									Message msg = mUniqueIDMessageHashMap!=null ? mUniqueIDMessageHashMap.get(vpr.getReqId().getParentId().getUniqueID()) : null;
									if(msg!=null){
										int commentCount=0;
										if(msg.getCommentsList()!=null && msg.getCommentsList().getCommentsList()!= null && msg.getCommentsList().getCommentsList().size()>0){
											commentCount = msg.getCommentsList().getCommentsList().size()+1;
											msg.setCommentsCount(commentCount+"");
										}else{
											msg.setCommentsCount("1");
										}
									}
								}
							}
						}
					}
				}
			}

		}

		/**
		 * Keeps mMessageList and mUniqueIDMessageHashMap in step. A group that is already shown is
		 * replaced and moved to the top. A new group is inserted at the top and, when rows were held
		 * before, the last row is dropped, so that list keeps its length (20 rows stay 20). The "extra" offset of the
		 * next page therefore still matches the number of rows held.
		 */
		private synchronized void addMessageSinceToUIMessageList(MessagesList tempMsgList,int i, boolean found,int index) {
			if (found) {
				mUniqueIDMessageHashMap.remove(mMessageList.getMessagesList().get(index).getId().getUniqueID());
				mUniqueIDMessageHashMap.put(tempMsgList.getMessagesList().get(i).getId().getUniqueID(),tempMsgList.getMessagesList().get(i));
				mMessageList.getMessagesList().remove(index);
				mMessageList.getMessagesList().add(0,tempMsgList.getMessagesList().get(i));
			}
			else {
				mUniqueIDMessageHashMap.put(tempMsgList.getMessagesList().get(i).getId().getUniqueID(),tempMsgList.getMessagesList().get(i));
				mMessageList.getMessagesList().add(0,tempMsgList.getMessagesList().get(i));
				if(mMessageList.getMessagesList().size()>1) {
					mMessageList.getMessagesList().remove(mMessageList.getMessagesList().size()-1);
				}

			}

		}

	}



	/**
	 * The single confirmation dialog. It is dismissed before a new one is shown.
	 */
	private Dialog dialog = null;

	private static String getCellHelpText() {
		return cellHelpText;
	}

	private static void setCellHelpText(String cellHelpText) {
		MessagesGroupedActivity.cellHelpText = cellHelpText;
	}

	/**
	 * Resets the page position, sends the clean-up request for this reference id, unregisters the
	 * receiver and closes any dialogs still visible.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessageList = null;
		sendRequestToCPToResetPagePosition();
		Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.getMessagesEx", mReferenceId), "/tempCleanUpURL", null, null, null);
		if(mReceiver!=null) {
			unregisterReceiver(mReceiver);
		}
		UIUtil.cancelAllVisibleDialogs(this);
	}
	/**
	 * Called when the loading dialog is cancelled, since this activity was passed as its cancel
	 * listener. The screen closes without a transition animation.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.finish();
		this.overridePendingTransition(0, 0);
	}
	/**
	 * Back closes the screen without a transition animation. The key event is still passed on to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			MessagesGroupedActivity.super.finish();
			MessagesGroupedActivity.this.overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * With nothing selected, it shows an alert with the "nothing selected" text, hides OK and
	 * labels Cancel as OK. Otherwise OK runs the action, if still in edit mode and the selection
	 * is not empty, and leaves edit mode in every case.
	 */
	void showConfirmationDialogBox(final boolean deleteOrMarkasRead,int size){
		dialog = UIUtil.dismissDialog(dialog);

		dialog = UIUtil.showInformationDialogBox(MessagesGroupedActivity.this, false);
		((TextView)dialog.findViewById(R.id.alert_title)).setText(getString(size==0?R.string.alertdialogtext:R.string.confirmdialogtext));
        ((TextView)dialog.findViewById(R.id.new_version)).setText(size==0?getString(R.string.alertnomessageselected):getString(deleteOrMarkasRead?R.string.deleteconfirmation:R.string.readconfirmation));
        if (size != 0) {
        	((Button)dialog.findViewById(R.id.ok_delete)).setText(getString(R.string.buttonOK));
    	((Button)dialog.findViewById(R.id.ok_delete)).setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			dialog.dismiss();
    			if (showCheckBox) {
    				if (selectedMessagesArr.size()>0) {
    					sendSelectedMessagesToProviderForActions(deleteOrMarkasRead);
    				}
    			}
    			    ((RelativeLayout)((AllScreensHeader) MessagesGroupedActivity.this.findViewById(R.id.all_screens_header)).findViewById(R.id.header_back_strip_1)).setVisibility(View.VISIBLE);
    				((RelativeLayout)((AllScreensHeader) MessagesGroupedActivity.this.findViewById(R.id.all_screens_header)).findViewById(R.id.header_back_strip_2)).setVisibility(View.GONE);
    				showCheckBox = false;
    				((Adapter)((ListView)findViewById(R.id.messageList)).getAdapter()).notifyDataSetChanged();
    		}
    	});
        }
        else {
        	((Button)dialog.findViewById(R.id.ok_delete)).setVisibility(View.GONE);
        }
        ((Button)dialog.findViewById(R.id.cancel_delete)).setText(getString(size==0?R.string.buttonOK:R.string.buttonCancel));
		((Button)dialog.findViewById(R.id.cancel_delete)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		
		// Back dismisses the dialog. Every other key is consumed, so it cannot reach the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return false;
				} else {
					return true;
				}
					
			}
		});
		dialog.show();
		
	}
	
	/**
	 * Opens the group bound at position, reading from the adapter's list. It stores on the row a
	 * ReferenceId built from the correspondent number, with parent ("id.msisdn", row id). A group
	 * with more than one message opens MessageListActivity, a single one MessageDetailsActivity. A
	 * blogger row opens this screen again for the primary blogger account.
	 */
	class ListItemClickListener implements OnClickListener {
		int position = 0;
		
		public ListItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if(tag!=null) {
				if(tag instanceof ReferenceId) {
					try {
						// Reads the adapter's list, from which the row was bound.
						ArrayList<Message> rows = ((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).mMessageList;
						ReferenceId ref = new ReferenceId();
						ReferenceId mRefId = rows.get(position).getId();
						// A row clicked before already holds the id built below: build it from the row's own id again
						if (mRefId.getParentId() != null && "id.msisdn".equals(mRefId.getParentId().getId())) {
							mRefId = mRefId.getParentId().getParentId();
						}
						boolean isBloggerGroupClicked = false;
						if(Util.isInboxReferenceId(mRefId)) {
							if (!isBloggerGroup && rows.get(position).getToNumber().equalsIgnoreCase(ContentProviderManager.getBloggerNumberDB(MessagesGroupedActivity.this))) {
								isBloggerGroupClicked = true;
							}
							else {
								ref.setId(rows.get(position).getFromNumber());
							}
						}
						else {
							if(Util.isSentReferenceId(mRefId)) {
								if (!isBloggerGroup && rows.get(position).getFromNumber().equalsIgnoreCase(ContentProviderManager.getBloggerNumberDB(MessagesGroupedActivity.this))) {
									isBloggerGroupClicked = true;
								}
								else {
									ref.setId(rows.get(position).getToNumber());
								}
							
							}
						}
						Intent intent;
						if (!isBloggerGroupClicked) {
							ref.setParentId(new ReferenceId("id.msisdn", mRefId));
							// The row keeps the new id, which is why the check above first unwraps
							// an id of this shape.
							rows.get(position).setId(ref);
							int count = 0;
							try{
								count = Integer.parseInt(rows.get(position).getMessagesCount());
							}catch(Exception e){

							}
							// The count is parsed from the group, and one that is not a number
							// counts as 0 and opens the details screen.
							if(1<count){
								intent = new Intent((Context)MessagesGroupedActivity.this, MessageListActivity.class);
							}else{
								intent = new Intent((Context)MessagesGroupedActivity.this, MessageDetailsActivity.class);
							}
							intent.putExtra("reference_id", ref);
							intent.putExtra("selected_message_data", rows.get(position));

						}
						else {
							ReferenceId refId = null;
							if (Util.isInboxReferenceId(mRefId)) {
								refId = new ReferenceId("id.inbox", new ReferenceId(ContentProviderManager.getPrimaryBloggerAccountAuthIdFromDB(MessagesGroupedActivity.this), null));
							}
							else if (Util.isSentReferenceId(mRefId)) {
								refId = new ReferenceId("id.sent", new ReferenceId(ContentProviderManager.getPrimaryBloggerAccountAuthIdFromDB(MessagesGroupedActivity.this), null));
							}
							// Before the blogger account's own screen opens, its new groups and
							// action list are requested, so their replies can reach it.
							callProviderForGetMessageSince(refId);
                            LogUploader.addLog(TAG, "sendRequestToProviderForGetActionList()  refid: ID_GET_ACTION_LIST   filter: FILTER_BR_GET_ACTION_LIST   action:provider ");
                            ReferenceId reqId = new ReferenceId();
                            reqId.setId("id.getActionList");
                            reqId.setParentId(new ReferenceId(ContentProviderManager.getPrimaryBloggerAccountAuthIdFromDB(MessagesGroupedActivity.this),null));
                            Util.sendDataRequestToCP(MessagesGroupedActivity.this, reqId, "filter.getActionList", VMSCRequestMode.NEW_SINGLE, 2);

							intent = new Intent((Context)MessagesGroupedActivity.this, MessagesGroupedActivity.class);
							intent.putExtra("reference_id", refId);
						}
						
						intent.putExtra("bloggerLoaded", isBloggerGroupClicked);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						// The result comes back to onActivityResult, which checks only the result
						// code.
						MessagesGroupedActivity.this.startActivityForResult(intent, 10004);	
					} catch (Throwable e) {
						LogUploader.addLog(TAG, "onClick() :" + e);
					}
				}
				else if(tag instanceof String) {
					if(((String)tag).equalsIgnoreCase("R.layout.load_more_control")) {
					}
				}
			}
		}
	}
}
