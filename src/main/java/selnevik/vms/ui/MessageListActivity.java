/*
 * Shows a scrollable list of inbox or sent messages for one reference id, loading pages from the
 * local database on background threads and merging them into a shared list guarded by a static
 * lock. onCreate reads the reference id from the intent or saved state, registers one broadcast
 * receiver and asks for the per-number message count; onStart refreshes the total count, builds
 * the adapter and requests the action list. Responses arrive as broadcasts that ResultReceiver
 * dispatches by action to reload the list, prepend newer messages, set counts, decode thumbnails
 * and update likes and comments. The adapter appends a footer row, and binding the last message
 * row requests the next page. An edit mode shows checkboxes whose selection is sent as a
 * comma-joined id list to delete or mark as read.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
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

/**
 * 
 * This Activity is used to display the message list.
 * 
 */
public class MessageListActivity extends Activity implements
		DialogInterface.OnCancelListener {
	/**
	 * Tag passed to LogUploader for the log lines written by this activity.
	 */
	private static final String TAG = MessageListActivity.class.getSimpleName();

	/**
	 * Static, so every instance shares one monitor; it serialises the list merge in
	 * setDataAdapterWithCheck, the adapter swap in onPostExecute and the prepend of newer messages
	 * in the getMessageSince handler.
	 */
	private static volatile Object msgListUpdateLock = null;

	/**
	 * Static text drawn by the footer row; it is switched between the default hint, a loading
	 * text, a remaining-count text, a no-messages text and a connection error text.
	 */
	private static String cellHelpText = null;
	/**
	 * True while a page load is pending, so getView does not start a second one; cleared when a
	 * non-null page reaches onPostExecute or when the list request fails.
	 */
	private static volatile boolean isNextBundleMessagesCalled = false;

	/**
	 * Decides inbox or sent handling and supplies the auth id that incoming responses must match;
	 * it comes from the intent or, failing that, from the saved state.
	 */
	private ReferenceId mReferenceId = null;
	/**
	 * Master list of loaded messages; null means nothing is loaded yet, and prepareListAdapter
	 * then starts a fresh load from offset 0.
	 */
	private volatile MessagesList mMessageList = null;
	private Handler mUIHandler = null;

	private ResultReceiver mReceiver = null;
	/**
	 * Maps each message's unique id to the same Message object held in the list, so like, comment
	 * and thumbnail updates made through it appear in the rows after a redraw; it can be null
	 * after a reset, which some handlers check for.
	 */
	private volatile Hashtable<String, Message> mUniqueIDMessageHashMap = null;

	/**
	 * Limits error dialogs to one until a response that did not come from the Provider clears the
	 * flag.
	 */
	private boolean isNetworkErrorReported = false;
	/**
	 * Total messages available for this box, or -1 while unknown; the footer text and the paging
	 * check both compare it with the loaded list size.
	 */
	private volatile int totalMessageCount = -1;

	/**
	 * Cleared once a getMessageSince response is merged into a loaded list.
	 */
	private boolean callGetMessageSince = true;

	/**
	 * True while the list is in selection mode, where rows show checkboxes instead of opening
	 * details.
	 */
	private boolean showCheckBox = false;
	/**
	 * Messages ticked in selection mode; membership is tested by unique id.
	 */
	private ArrayList<Message> selectedMessagesArr = null;
	/**
	 * Message passed in the intent; when present, the header shows its contact and typeBox is set
	 * from it.
	 */
	private Message mMessage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the first instance creates the lock; later instances reuse the static one.
		if (msgListUpdateLock == null) {
			msgListUpdateLock = new Object();
		}

		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.message_list);

		this.isNetworkErrorReported = false;

		// Default footer text until a load, error or count replaces it.
		setCellHelpText(getString(R.string.cellHelpText));

		mUniqueIDMessageHashMap = new Hashtable<String, Message>();
		selectedMessagesArr = new ArrayList<Message>();

		if (mUIHandler == null) {
			mUIHandler = new Handler();
		}

		// The receiver is registered before any request goes out so the first responses are not
		// missed.
		registerDataReceiver();
		// getDataFromIntent writes the header text, so it needs the content view set above.
		getDataFromIntent();
		// Runs after the intent is read so that saved values only fill in what the intent did not
		// supply.
		retriveSavedActivityInstance(savedInstanceState);

		// Resets the stored page position so paging starts again from the top.
		ContentProviderManager.setValueIntoKeyValueTable(
				MessageListActivity.this, "messages_page_position",
				String.valueOf(0));

		((TabViewFooter) findViewById(R.id.tab_view)).setReferenceId(mReferenceId);
		((AllScreensHeader) findViewById(R.id.all_screens_header))
				.setContext(this);
		((AllScreensHeader) findViewById(R.id.all_screens_header))
				.setReferenceId(mReferenceId);

		// The flag is static and may still be set by a previous instance, which would block
		// paging.
		isNextBundleMessagesCalled = false;
		// setView reads typeBox, which at this point is only set by getDataFromIntent when a
		// message came with the intent.
		setView();

		// The count reply arrives on filter.getMessagesCountFromMsisdn and sets totalMessageCount.
		callMessageCountForMsisdn();
	}

	private void setView() {

		// The edit, cancel, delete and mark-as-read buttons drive the selection mode of the list.
		final Button deleteBtn, editBtn, cancelBtn, readBtn;
		deleteBtn = (Button) this.findViewById(R.id.delete);
		editBtn = (Button) this.findViewById(R.id.edit);
		cancelBtn = (Button) this.findViewById(R.id.cancel);
		readBtn = (Button) this.findViewById(R.id.mark_as_read);

		// Entering edit mode swaps the header strips, starts with an empty selection and redraws
		// so every row shows a checkbox.
		editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((RelativeLayout) ((AllScreensHeader) findViewById(R.id.all_screens_header))
						.findViewById(R.id.header_back_strip_1))
						.setVisibility(View.GONE);
				((RelativeLayout) ((AllScreensHeader) findViewById(R.id.all_screens_header))
						.findViewById(R.id.header_back_strip_2))
						.setVisibility(View.VISIBLE);

				selectedMessagesArr.clear();
				showCheckBox = true;
				((Adapter) ((ListView) findViewById(R.id.messageList))
						.getAdapter()).notifyDataSetChanged();
			}
		});

		// Leaving edit mode restores the first header strip, drops the selection and redraws rows
		// with their arrows.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				((RelativeLayout) ((AllScreensHeader) findViewById(R.id.all_screens_header))
						.findViewById(R.id.header_back_strip_1))
						.setVisibility(View.VISIBLE);
				((RelativeLayout) ((AllScreensHeader) findViewById(R.id.all_screens_header))
						.findViewById(R.id.header_back_strip_2))
						.setVisibility(View.GONE);

				showCheckBox = false;
				selectedMessagesArr.clear();
				((Adapter) ((ListView) findViewById(R.id.messageList))
						.getAdapter()).notifyDataSetChanged();
			}
		});

		// Opens the delete confirmation; with nothing selected the dialog only tells the user so.
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showConfirmationDialogBox(true, selectedMessagesArr.size());
			}
		});

		// Opens the mark-as-read confirmation with the current selection count.
		readBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showConfirmationDialogBox(false, selectedMessagesArr.size());
			}
		});

		// Sent items have no read state to change, so the button is hidden for a sent box whether
		// it was detected from the intent message or from the reference id.
		if (typeBox == 1 || (mReferenceId != null && Util.isSentReferenceId(mReferenceId)))// for sent items tab hiding mark as read button
			readBtn.setVisibility(View.GONE);
	}

	/**
	 * Requests the message count for the current msisdn
	 */
	private void callMessageCountForMsisdn() {

		// The inbox counts messages from the number, the sent box counts messages to it.
		String subUrl = Util.isInboxReferenceId(mReferenceId) ? "/GetMessagesFromMsisdnCount"
				: "/GetMessagesToMsisdnCount";

		Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId(
				"id.getMessagesCountFromMsisdn", mReferenceId),
				subUrl, "filter.getMessagesCountFromMsisdn", null,
				null);
	}

	/**
	 * The reply on filter.getActionList makes the receiver discard the list and reload it from
	 * offset 0.
	 */
	private void sendRequestToProviderForGetActionList() {
		ReferenceId reqId = new ReferenceId();
		reqId.setId("id.getActionList");
		reqId.setParentId(mReferenceId);
		Util.sendDataRequestToCP(this, reqId,
				"filter.getActionList", VMSCRequestMode.NEW_SINGLE,
				2);
	}

	/**
	 * Send messages selected to be deleted or marked as read
	 */
	private void sendSelectedMessagesToProviderForActions(
			boolean deleteSelected) {
		// Builds a comma-joined id list while updating the local list; for example, ids 11, 12 and
		// 13 with 12 already read give "11,13" when marking as read and "11,12,13" when deleting.
		String vmsIds = "";
		for (Message m : selectedMessagesArr) {
			// when marking as read, skip messages that are already read
			if (!deleteSelected && m.getReadDate() != null
					&& !m.getReadDate().equalsIgnoreCase("")) {
				// A non-empty read date means the message is already read, so it is neither sent
				// nor touched locally.
				continue;
			}
			if (vmsIds.equalsIgnoreCase("")) {
				vmsIds = String.valueOf(m.getVmsID());
			} else {
				vmsIds += "," + m.getVmsID();
			}
			// Each sent message is removed from or marked in the master list before the request,
			// so the next redraw reflects the action.
			refreshMainMessageArray(m, deleteSelected);
		}

		// If every selected message was already read, no request is sent and only the selection is
		// cleared.
		if (!deleteSelected && vmsIds.equalsIgnoreCase("")) {
			selectedMessagesArr.clear();
		} else {
			if (deleteSelected && !vmsIds.equalsIgnoreCase("")) {
				// The total shrinks by the number of ids sent, so "11,12,13" lowers a total of 57
				// to 54 and the footer count stays right.
				totalMessageCount -= vmsIds.split(",").length;
			}

			Util.callForVmsAsReadorDelete(
					this,
					mReferenceId,
					deleteSelected,
					vmsIds,
					selectedMessagesArr,
					deleteSelected ? "id.multiplevmsdelete"
							: "id.message.mark.multiple.vms.as.read");
			// The selection is emptied after the request is handed to Util, ready for the next
			// edit session.
			selectedMessagesArr.clear();
		}
	}

	/**
	 * Update the main array holding list of messages. Removes the message from
	 * array or marks it as read.
	 * 
	 * @param message
	 * @param deleteSelected delete or read
	 */
	private void refreshMainMessageArray(Message message, boolean deleteSelected) {
		// Finds the first list entry whose unique id equals the message's, ignoring case, and
		// either removes it or stamps it read with the current time in milliseconds.
		if (message != null) {
			for (int i = 0; i < this.mMessageList.getMessagesList().size(); i++) {
				if (message
						.getId()
						.getUniqueID()
						.equalsIgnoreCase(
								this.mMessageList.getMessagesList().get(i)
										.getId().getUniqueID())) {
					if (deleteSelected) {
						this.mMessageList.getMessagesList().remove(i);
					} else {
						this.mMessageList.getMessagesList()
								.get(i)
								.setReadDate(
										String.valueOf(System.currentTimeMillis()));
					}
					// Stopping at the first match also keeps the loop index valid after a removal.
					break;
				}
			}
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Box type: -1 until known, 0 for inbox and 1 for sent.
	 */
	int typeBox = -1;

	@Override
	protected void onStart() {
		super.onStart();

		LogUploader.addLog(TAG, "onStart() :");

		// Refreshes the total before the adapter is built so the footer and paging decisions use
		// the current count.
		sendRequestToCPForTotalMessagesCountFromMsisdn();

		// Builds the adapter if needed and, when no list is loaded, starts the first page load.
		prepareListAdapter();

		// request for get action list
		sendRequestToProviderForGetActionList();

		((TabViewFooter) findViewById(R.id.tab_view)).setReferenceId(mReferenceId);
		((TabViewFooter) findViewById(R.id.tab_view)).setTabNumber(1);

		// Opening the inbox also clears the new-message notification from the status bar.
		if (mReferenceId != null) {
			if (Util.isInboxReferenceId(mReferenceId)) {
				typeBox = 0;

				Provider.addPageViewToGA(this, "Inbox");

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager
						.cancel(VMSConstants.NEW_VMS_NOTIFICATION_BAR_ID);
			} else if (Util.isSentReferenceId(mReferenceId)) {
				typeBox = 1;

				Provider.addPageViewToGA(this, "Sent");
			}
		}
	}

	private void prepareListAdapter() {
		// With a null argument setDataAdapter does nothing; the adapter is created below.
		setDataAdapter(null);
		// The adapter is created once per view; later pages are swapped into it through
		// setNewDataSet.
		if (((ListView) findViewById(R.id.messageList)).getAdapter() == null) {
			if (this.mMessageList != null) {
				setDataAdapter(this.mMessageList);
			} else {
				setDataAdapter(new MessagesList());
			}
		}

		// A null list means nothing is loaded, so a cancellable loading dialog is shown and page
		// one is requested.
		if (this.mMessageList == null) {
			UIUtil.showProgressDialog(
					this,
					"", getString(R.string.list_loading),
					true, this);

			// Set before the request so rows bound meanwhile do not request the next page as well.
			isNextBundleMessagesCalled = true;
			getMessagesListThroughVBC(false);
		}
	}

	/**
	 * The "extra" header carries the current list size as the paging offset, for example "20" with
	 * 20 loaded messages and "0" when none are loaded; "isVBC" is added only when checkInVBC is
	 * true.
	 */
	private void getMessagesListThroughVBC(boolean checkInVBC) {
		final VMSCRequest vmscRequest = new VMSCRequest();
		vmscRequest.setReqId(new ReferenceId("id.getMessagesFromMsisdn", mReferenceId));
		Map<String, String> params = new HashMap<String, String>();
		params.put("extra", String.valueOf(mMessageList==null ? 0 : this.mMessageList.getMessagesList().size()));
		if(checkInVBC) {
			params.put("isVBC", "1");
		}
		vmscRequest.setHttpHeaders(params);
		updateUIwithReturnedData(vmscRequest);
	}

	private void updateUIwithReturnedData(final VMSCRequest vmscRequest) {
		// The database read runs on a new thread; the result is accepted only if it came from the
		// Provider, belongs to the same box type as this screen and carries the same auth id,
		// otherwise it is dropped.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final VMSCParsedResponse vpr = Util
						.getMessagesListFromDB(
								MessageListActivity.this,
								vmscRequest);
				if (vpr != null
						&& vpr.getBcSource() != null
						&& vpr.getData() != null
						&& vpr.getBcSource().equalsIgnoreCase(Provider.class.getName())
						&& ((Util.isInboxReferenceId(mReferenceId) && Util
								.isInboxReferenceId(vpr.getReqId())) || (Util
								.isSentReferenceId(mReferenceId) && Util
								.isSentReferenceId(vpr.getReqId())))
						&& Util.getAuthIdFromReferenceId(mReferenceId)
								.equalsIgnoreCase(
										Util.getAuthIdFromReferenceId(vpr
												.getReqId()))) {

					// The AsyncTask is created and executed on the UI thread, as AsyncTask
					// requires.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new updateMesageListAsyncTask().execute(vpr);
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Synchronized on the activity; each call stores the message in the map and inserts it at
	 * index 0, so the newest message appears on top.
	 */
	private synchronized void addMessageSinceToUIMessageList(
			final MessagesList tempMsgList, int i) {
		this.mUniqueIDMessageHashMap.put(tempMsgList.getMessagesList().get(i)
				.getId().getUniqueID(), tempMsgList.getMessagesList().get(i));
		this.mMessageList.getMessagesList().add(0,
				tempMsgList.getMessagesList().get(i));
	}

	/**
	 * Compares by unique id, ignoring case, rather than by object identity, so a row rebuilt from
	 * another list still counts as selected.
	 */
	private boolean isInSelectedMessagesArray(Message m) {
		boolean isAppended = false;
		if (m != null) {
			for (int i = 0; i < selectedMessagesArr.size(); i++) {
				if (m.getId().getUniqueID()
						.equalsIgnoreCase(
								selectedMessagesArr.get(i).getId()
										.getUniqueID())) {
					isAppended = true;
				}
			}
		}
		return isAppended;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 98769: the details screen deleted the message; onStart reloads the list without it
		if (98769 == resultCode) {
			// The map is cleared together with the list so no stale Message objects receive like
			// or comment updates.
			this.mMessageList = null;
			this.mUniqueIDMessageHashMap = null;
		}
	}

	/**
	 * A fresh table replaces the old one, so ids of messages no longer in the list drop out.
	 */
	private synchronized void fillHashMapWithMessageListData(
			MessagesList messageList) {
		if (messageList != null && messageList.getMessagesList() != null) {
			int msgSize = messageList.getMessagesList().size();
			ArrayList<Message> msgDataList = messageList.getMessagesList();
			this.mUniqueIDMessageHashMap = new Hashtable<String, Message>();
			for (int i = 0; i < msgSize; i++) {
				String key = msgDataList.get(i).getId().getUniqueID();
				Message value = msgDataList.get(i);
				this.mUniqueIDMessageHashMap.put(key, value);
			}
		}
	}

	/**
	 * Runs on the AsyncTask worker thread; any exception from the merge is logged and null
	 * returned, which onPostExecute treats as no new data.
	 */
	private MessagesList updateUIwithReceivedData(VMSCParsedResponse vpr) {
		// update the uI upon new messageList or this Activity creation
		MessagesList messagesList = null;
		if (vpr.getData() != null) {
			try {
				messagesList = setDataAdapterWithCheck(vpr);
			} catch (Exception e) {
				LogUploader.addLog(TAG, e);
			}
		}

		return messagesList;
	}

	private MessagesList setDataAdapterWithCheck(VMSCParsedResponse vpr) {
		// Holds the static lock so this merge cannot interleave with the adapter swap or with
		// prepending newer messages.
		synchronized (msgListUpdateLock) {
			boolean updateChange = false;
			MessagesList tempMsgList = (MessagesList) vpr.getData();

			if (tempMsgList.getMessagesList().size() >= 0) {
				// With messages already loaded, the page is merged into a copy; entries equal to
				// incoming ones are removed and the page is appended, so [A, B, C] plus [C, D]
				// becomes [A, B, C, D] with the incoming C.
				if (this.mMessageList != null
						&& this.mMessageList.getMessagesList() != null
						&& this.mMessageList.getMessagesList().size() > 0) {

					// merged into a copy: the adapter shows the current list until onPostExecute hands it the new one
					ArrayList<Message> messages = new ArrayList<Message>(this.mMessageList.getMessagesList());
					// removing duplicate
					for (int j = 0; j < tempMsgList.getMessagesList().size(); j++) {
						// ArrayList.remove(Object) drops only the first entry that Message.equals
						// matches.
						messages.remove(
								tempMsgList.getMessagesList().get(j));
					}
					// An empty page leaves the list as it was and skips the map rebuild.
					if (tempMsgList.getMessagesList().size() > 0) {
						updateChange = true;
						messages.addAll(
								tempMsgList.getMessagesList());
					}
					this.mMessageList.setMessagesList(messages);
				} else {
					// The first page becomes the master list directly.
					updateChange = true;
					this.mMessageList = tempMsgList;
				}
				// The map is rebuilt only when the list changed.
				if (updateChange) {
					fillHashMapWithMessageListData(this.mMessageList);
				}
			}

			// A non-empty list is returned for display; an empty one switches the footer to the
			// no-messages text and returns null.
			if (this.mMessageList != null
					&& this.mMessageList.getMessagesList() != null
					&& this.mMessageList.getMessagesList().size() != 0) {
				return this.mMessageList;
			}else{
				setCellHelpText(getString(R.string.no_messages_available));
				return null;
			}
		}
	}

	/**
	 * Avoids stacking a second loading dialog on one already shown.
	 */
	private void showLoadingProgressBox() {
		if (!UIUtil.isProgressDialogVisible()) {
			UIUtil.showProgressDialog(
					this,
					"", getString(R.string.list_loading),
					true, this);
		}
	}

	/**
	 * Decodes the downloaded thumbnail; when decoding fails, the download is requested again, at
	 * most 4 times per message, because the retry count is stored on the Message itself.
	 */
	private Bitmap getThumbBitmapFromVPR(VMSCParsedResponse vpr, Message message) {
		Bitmap bitImage = UIUtil.createBitmapFromReceivedData(this, vpr,
				3, Util.getThumbDir(this));

		if (bitImage == null) {
			try {
				int MAX_RETRY_ATTEMPTS = 4;
				// Retry counts 0 to 3 send a new request and bump the count; at 4 no further
				// request is made.
				if (MAX_RETRY_ATTEMPTS > message.getThumbRetryCount()) {
					// Any exception in the retry step, including one from a null message, is
					// swallowed, and null is returned.
					Util.sendVMSImgThumbDownloadRequest(this, message.getId(),
							message.getImageUrl(),
							"filter.message.list.img.thumbs");
					// Warning: we are assuming message is in hashMap.!!!!
					message.setThumbRetryCount(message.getThumbRetryCount() + 1);
				}
			} catch (Exception e) {
			}
		}

		return bitImage;
	}

	private void updateThumbImageView(Message message, Bitmap bitmapData,
			VMSCParsedResponse vpr) {
		// Storing the local path lets getView decode the thumbnail from disk the next time the row
		// is bound.
		if (message != null) {
			message.setImageLocalPath(Util.getVMSThumbPathFromRef(vpr
					.getReqId()));
		}

		// Passes -1 to UIUtil.findImageViewAndSetBitmap together with the list view and the
		// response.
		UIUtil.findImageViewAndSetBitmap((ListView) findViewById(R.id.messageList), vpr,
				bitmapData, -1);
	}

	/**
	 * Creates the adapter only when a list is given and none is attached yet; a null inner list
	 * becomes an empty one.
	 */
	private void setDataAdapter(MessagesList mList) {
		if (mList != null
				&& ((ListView) findViewById(R.id.messageList)).getAdapter() == null) {
			ArrayList<Message> listData = mList.getMessagesList();
			if (listData == null) {
				listData = new ArrayList<Message>();
			}
			((ListView) findViewById(R.id.messageList))
					.setAdapter(new Adapter(listData));
		}
	}

	/**
	 * Merges one database page off the UI thread, then swaps the result into the adapter and
	 * redraws under the shared lock.
	 */
	private class updateMesageListAsyncTask extends
			AsyncTask<VMSCParsedResponse, Void, MessagesList> {

		@Override
		protected void onPreExecute() {
			// onPreExecute already runs on the UI thread, so runOnUiThread runs the runnable at
			// once.
			MessageListActivity.this.runOnUiThread(new Runnable() {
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

		@Override
		protected void onPostExecute(MessagesList messageList) {
			// Holding the lock keeps a merge from changing the list between the adapter swap and
			// the redraw.
			synchronized (msgListUpdateLock) {
				if (messageList != null) {
					((Adapter) ((ListView) findViewById(R.id.messageList))
							.getAdapter())
							.setNewDataSet(messageList.getMessagesList());

					// With more messages on the server, the footer shows how many remain; a total
					// of 57 with 20 loaded gives "37 " followed by the remaining-amount text.
					if (totalMessageCount > 0
							&& MessageListActivity.this.mMessageList != null
							&& totalMessageCount > MessageListActivity.this.mMessageList
									.getMessagesList().size()) {
						setCellHelpText((totalMessageCount - mMessageList
								.getMessagesList().size())
								+ " "
								+ getString(R.string.dynamicButtonMessageAmountLeft));
					}

					((Adapter) ((ListView) findViewById(R.id.messageList))
							.getAdapter()).notifyDataSetChanged();

					// Paging is allowed again once a page has been shown.
					isNextBundleMessagesCalled = false;
				} else {
					((Adapter) ((ListView) findViewById(R.id.messageList))
							.getAdapter()).notifyDataSetChanged();
				}
				// Closes the loading dialog in both branches.
				UIUtil.cancelProgressDialog(MessageListActivity.this);
			}
		}
	}

	/**
	 * Decodes one downloaded thumbnail off the UI thread and puts it into the matching row.
	 */
	private class updateThumbImageAsyncTask extends
			AsyncTask<VMSCParsedResponse, Void, Bitmap> {

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask orders the two calls.
		 */
		VMSCParsedResponse vpr = null;
		Message message = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(VMSCParsedResponse... vprData) {
			vpr = vprData[0];
			// The response's parent id names the message, so the map gives the Message to update.
			if (vpr != null && mUniqueIDMessageHashMap != null) {
				message = (Message) mUniqueIDMessageHashMap
						.get(vpr.getReqId().getParentId().getUniqueID());
				if (message != null) {
					message.setImageLocalPath(Util.getVMSThumbPathFromRef(vpr
							.getReqId()));
				}
			}

			// May return null, which leaves the row with its loading image.
			return getThumbBitmapFromVPR(vprData[0], message);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap bitmapData) {

			// Nothing is drawn when decoding failed; getThumbBitmapFromVPR has already asked for a
			// retry.
			if (bitmapData != null) {
				updateThumbImageView(message, bitmapData, vpr);
			}
		}
	}

	/**
	 * Receives every response registered in registerDataReceiver and dispatches on the action,
	 * splitting first on whether the response carries an error.
	 */
	class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, final Intent intent) {
			if (intent != null) {
				if (intent.getAction().equalsIgnoreCase(
						"filter.killYourselfNow")) {
					finish();
				} else {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// Every data broadcast carries its parsed response under "resultMetaData".
						final VMSCParsedResponse vpr = (VMSCParsedResponse) bundle
								.getParcelable("resultMetaData");

						boolean doContinue = true;
						// A 404 for a thumbnail skips the error branch, so no dialog is shown;
						// with a success response code it reaches the thumbnail branch, which
						// decodes and so can trigger a retry request.
						if ((intent.getAction()
								.equalsIgnoreCase(
										"filter.message.list.img.thumbs") && intent
								.getAction().equalsIgnoreCase(
										"filter.message.list.img.thumbs"))
								&& NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr
										.getErrorCode()) {
							doContinue = false;
						}

						// Error branch, taken when the response carries any error code other than
						// a thumbnail 404.
						if (doContinue
								&& vpr != null
								&& NetworkStatus.NO_ERROR != vpr
										.getErrorCode()) {
							// A failed list load allows paging again from scratch and tells the
							// user to check the connection in the footer.
							if (intent
									.getAction()
									.equalsIgnoreCase(
											"filter.messages.list")) {
								MessageListActivity.isNextBundleMessagesCalled = false;
								MessageListActivity.this.oldCount = 0;
								setCellHelpText(getString(R.string.check_internet_settings));
							}
							// Shows the error dialog only for the first error since the flag was
							// last cleared.
							if (!MessageListActivity.this.isNetworkErrorReported) {
								MessageListActivity.this.isNetworkErrorReported = true;
								if (doContinue)
									UIUtil.handleErrorDialogs(
										MessageListActivity.this,
										vpr.getErrorCode(), false);
							}
							UIUtil.cancelProgressDialog(MessageListActivity.this);
						} else {
							// Success branch: the total count is refreshed on every such broadcast
							// before the action is handled.
							sendRequestToCPForTotalMessagesCountFromMsisdn();

							// A response from outside the Provider re-arms the error dialog.
							if (!Util.isVPRFromProvider(vpr)) {
								MessageListActivity.this.isNetworkErrorReported = false;
							}

							if (VMSCResponseStatus.SUCCESS == vpr
									.getResponseCode()) {
								if (intent.getAction().equalsIgnoreCase(
										"filter.messages.list")) {
									// A list broadcast from the Provider triggers a database read
									// flagged with isVBC, whose result goes through the same merge
									// path as a page load.
									if(vpr.getBcSource().equalsIgnoreCase(
									    Provider.class.getName())) {
										try {
											getMessagesListThroughVBC(true);
										} catch (Exception e){
										}
									}
								} else if (intent
										.getAction()
										.equalsIgnoreCase(
												"filter.getMessageSince")) {
									// Newer messages are merged on the UI thread under the shared
									// lock, and only when a list is already loaded and the
									// response has data.
									MessageListActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													synchronized (msgListUpdateLock) {
														if (MessageListActivity.this.mMessageList != null
																&& MessageListActivity.this.mMessageList
																		.getMessagesList() != null
																&& vpr.getData() != null) {
															callGetMessageSince = false;

															// Accepted only from the Provider, for the same box
															// type and the same auth id as this screen.
															if (Util.isVPRFromProvider(vpr)
																	&& ((Util
																			.isInboxReferenceId(mReferenceId) && Util
																			.isInboxReferenceId(vpr
																					.getReqId())) || (Util
																			.isSentReferenceId(mReferenceId) && Util
																			.isSentReferenceId(vpr
																					.getReqId())))
																	&& Util.getAuthIdFromReferenceId(
																			mReferenceId)
																			.equalsIgnoreCase(
																					Util.getAuthIdFromReferenceId(vpr
																							.getReqId()))) {

																// Inbox messages are matched by sender number, sent
																// messages by recipient number.
																boolean fromNumberEqual = false;
																if (Util.isInboxReferenceId(vpr
																		.getReqId())) {
																	fromNumberEqual = true;
																}

																MessagesList tempMsgList = (MessagesList) vpr
																		.getData();
																// Both lists must be non-empty because index 0 of
																// the loaded list is the number to compare against.
																if (tempMsgList != null
																		&& tempMsgList
																				.getMessagesList() != null
																		&& tempMsgList
																				.getMessagesList()
																				.size() > 0
																		&& MessageListActivity.this.mMessageList
																				.getMessagesList()
																				.size() > 0) {
																	// Each matching message is prepended, so incoming
																	// [m1, m2] that both match end as [m2, m1, ...old];
																	// the new top message has the same number, so later
																	// comparisons still match it.
																	for (int i = 0; i < tempMsgList
																			.getMessagesList()
																			.size(); i++) {
																		// For example, with the top message from number X,
																		// incoming [m1 from X, m2 from Y] adds only m1.
																		if (fromNumberEqual) {
																			if (MessageListActivity.this.mMessageList
																					.getMessagesList()
																					.get(0)
																					.getFromNumber()
																					.equalsIgnoreCase(
																							tempMsgList
																									.getMessagesList()
																									.get(i)
																									.getFromNumber())) {
																				addMessageSinceToUIMessageList(
																						tempMsgList,
																						i);
																			}
																		} else {
																			if (MessageListActivity.this.mMessageList
																					.getMessagesList()
																					.get(0)
																					.getToNumber()
																					.equalsIgnoreCase(
																							tempMsgList
																									.getMessagesList()
																									.get(i)
																									.getToNumber())) {
																				addMessageSinceToUIMessageList(
																						tempMsgList,
																						i);
																			}
																		}
																	}
																	((Adapter) ((ListView) findViewById(R.id.messageList))
																			.getAdapter())
																			.notifyDataSetChanged();
																}
															}
														}
													}
												}
											});

								} else if (intent
										.getAction()
										.equalsIgnoreCase(
												"filter.message.list.img.thumbs")) {

									// The task runs for a 404, which leads to a retry request, or
									// for a successful response holding ImagePathData; any other
									// failure leaves the row as it is.
									if (((NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 != vpr
											.getErrorCode())
											&& (NetworkStatus.NO_ERROR != vpr
													.getErrorCode()
													|| VMSCResponseStatus.SUCCESS != vpr
															.getResponseCode()
													|| vpr.getData() == null || !(vpr
													.getData() instanceof ImagePathData)))) {
										vpr.getErrorCode();
									} else {
										new updateThumbImageAsyncTask()
												.execute(vpr);
									}
								} else if (intent
										.getAction()
										.equalsIgnoreCase(
												"filter.getMessagesCountFromMsisdn")) {
									// The count is taken only from a fully successful response for
									// the same box type and auth id as this screen.
									if (vpr != null
											&& VMSCResponseStatus.SUCCESS == vpr
													.getResponseCode()
											&& NetworkStatus.NO_ERROR == vpr
													.getErrorCode()
											&& vpr.getData() != null
											&& ((Util
													.isInboxReferenceId(mReferenceId) && Util
													.isInboxReferenceId(vpr
															.getReqId())) || (Util
													.isSentReferenceId(mReferenceId) && Util
													.isSentReferenceId(vpr
															.getReqId())))
											&& Util.getAuthIdFromReferenceId(
													mReferenceId)
													.equalsIgnoreCase(
															Util.getAuthIdFromReferenceId(vpr
																	.getReqId()))) {

										MessageCount countObject = (MessageCount) vpr
												.getData();
										// A count of -1 means no count and leaves the total
										// unchanged.
										if (countObject != null
												&& -1 != countObject
														.getMessageCount()) {
											totalMessageCount = countObject
													.getMessageCount();
											LogUploader
													.addLog(TAG,
															"messages count from server :: "
																	+ countObject
																			.getMessageCount());
										}
									}
								} else if (intent
										.getAction()
										.equalsIgnoreCase(
												"filter.getActionList")) {
									// A successful action list from the Provider discards the
									// loaded list and map, resets paging state and the stored page
									// position, then reloads from offset 0.
									if (Util.isVPRFromProvider(vpr)
											&& VMSCResponseStatus.SUCCESS == vpr
													.getResponseCode()
											&& NetworkStatus.NO_ERROR == vpr
													.getErrorCode()) {
										// reset the messages list
										mMessageList = null;
										mUniqueIDMessageHashMap = null;

										MessageListActivity.this.oldCount = 0;
										ContentProviderManager
												.setValueIntoKeyValueTable(
														MessageListActivity.this,
														"messages_page_position",
														String.valueOf(0));
										// With the list now null, prepareListAdapter shows the
										// loading dialog and requests page one.
										prepareListAdapter();
									}
								} else if (intent
										.getAction()
										.equalsIgnoreCase(
												"filter.getComments")) {
									// Only a successful CommentsList response is used.
									if (vpr != null
											&& VMSCResponseStatus.SUCCESS == vpr
													.getResponseCode()
											&& NetworkStatus.NO_ERROR == vpr
													.getErrorCode()
											&& vpr.getData() != null
											&& vpr.getData() instanceof CommentsList) {

										CommentsList commentsList = (CommentsList) vpr
												.getData();
										LogUploader.addLog(TAG,
												"comments received");
										if (commentsList != null
												&& commentsList
														.getCommentsList() != null) {
											LogUploader.addLog(
													TAG,
													"comments received : "
															+ commentsList
																	.getCommentsList()
																	.size());
											try {

												// Attaches the fetched comments to the message named
												// by the response's parent id and sets its count to
												// their number; exceptions here are swallowed.
												Message m = (Message) mUniqueIDMessageHashMap
														.get(vpr.getReqId()
																.getParentId()
																.getUniqueID());
												if (m != null) {
													m.setCommentsCount(String
															.valueOf(commentsList
																	.getCommentsList()
																	.size()));
													m.setCommentsList(commentsList);
													((Adapter) ((ListView) findViewById(R.id.messageList))
															.getAdapter())
															.notifyDataSetChanged();
												}
											} catch (Exception e) {
											}

										}
									}
								} else if (intent
										.getAction()
										.equalsIgnoreCase(
												"filter.like")) {
									// A like response must carry a MessageCount and refer to an
									// inbox or sent id.
									if (vpr != null
											&& VMSCResponseStatus.SUCCESS == vpr
													.getResponseCode()
											&& NetworkStatus.NO_ERROR == vpr
													.getErrorCode()
											&& vpr.getData() instanceof MessageCount
											&& (Util.isInboxReferenceId(vpr
													.getReqId()) || Util
													.isSentReferenceId(vpr
															.getReqId()))) {
										MessageCount countObject = (MessageCount) vpr
												.getData();
										if (countObject != null
												&& -1 != countObject
														.getMessageCount()) {
											// The returned count becomes the like id and the likes
											// count goes up by one, so "4" becomes "5"; a count
											// that does not parse starts from 0 and becomes "1".
											Message m = mUniqueIDMessageHashMap == null ? null : mUniqueIDMessageHashMap
													.get(vpr.getReqId()
															.getParentId()
															.getUniqueID());
											if (m != null) {
												m.setLikeId(String
														.valueOf(countObject
																.getMessageCount()));
												int i = 0;
												try {
													i = Integer
															.parseInt(m
																	.getLikesCount());
												} catch (NumberFormatException e) {
												}
												m.setLikesCount(String
														.valueOf(++i));
												((Adapter) ((ListView) findViewById(R.id.messageList))
														.getAdapter())
														.notifyDataSetChanged();

												LogUploader.addLog(TAG,
														"done liking");
											}
										}
									}
								} else if (intent
										.getAction()
										.equalsIgnoreCase(
												"filter.unlike")) {
									// An unlike response needs success codes and an inbox or sent
									// id.
									if (vpr != null
											&& VMSCResponseStatus.SUCCESS == vpr
													.getResponseCode()
											&& NetworkStatus.NO_ERROR == vpr
													.getErrorCode()
											&& (Util.isInboxReferenceId(vpr
													.getReqId()) || Util
													.isSentReferenceId(vpr
															.getReqId()))) {

										// The like id is reset to "0" and the likes count goes
										// down by one, so "5" becomes "4"; a count that does not
										// parse is treated as 0 first.
										Message m = mUniqueIDMessageHashMap == null ? null : mUniqueIDMessageHashMap
												.get(vpr.getReqId()
														.getParentId()
														.getUniqueID());
										if (m != null) {
											m.setLikeId("0");
											int i = 0;
											try {
												i = Integer.parseInt(m
														.getLikesCount());
											} catch (NumberFormatException e) {
											}
											m.setLikesCount(String
													.valueOf(--i));
											((Adapter) ((ListView) findViewById(R.id.messageList))
													.getAdapter())
													.notifyDataSetChanged();

											LogUploader.addLog(TAG,
													"done unliking");
										}
									}
								} else if (intent.getAction()
										.equalsIgnoreCase(
												"filter.addComment")) {
									// After a comment is added, the count is derived from the
									// cached comments list, not from the stored count string.
									if (vpr != null
											&& VMSCResponseStatus.SUCCESS == vpr
													.getResponseCode()
											&& NetworkStatus.NO_ERROR == vpr
													.getErrorCode()) {
										LogUploader
												.addLog(TAG,
														"added comment");

										Message m = mUniqueIDMessageHashMap == null ? null : mUniqueIDMessageHashMap
												.get(vpr.getReqId()
														.getParentId()
														.getUniqueID());
										if (m != null) {
											if (m.getCommentsList() != null
													&& m.getCommentsList()
															.getCommentsList() != null
													&& m.getCommentsList()
															.getCommentsList()
															.size() > 0) {
												// With 3 cached comments the count becomes "4"; with
												// no cached comments it becomes "1".
												m.setCommentsCount(String
														.valueOf(m
																.getCommentsList()
																.getCommentsList()
																.size() + 1));
											} else {
												m.setCommentsCount("1");
											}
											((Adapter) ((ListView) findViewById(R.id.messageList))
													.getAdapter())
													.notifyDataSetChanged();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in retriveSavedActivityInstance.
		outState.putParcelable("messages_list_data", mMessageList);
		outState.putParcelable("reference_id", mReferenceId);
		outState.putInt("messagesTotalCount", totalMessageCount);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads the reference id and the optional selected message from the intent, sets typeBox when
	 * a message is present and writes the header title.
	 */
	private void getDataFromIntent() {
		// get the data from intent
		Intent intent = getIntent();
		if (intent != null) {
			mReferenceId = (ReferenceId) intent
					.getParcelableExtra("reference_id");

			mMessage = (Message) intent
					.getParcelableExtra("selected_message_data");
			if (mMessage != null) {
				LogUploader.addLog(TAG, "getDataFromIntent() :");
				// For an inbox message opened from a notification, the notification is cleared and
				// the click is reported as an event.
				if (Util.isInboxReferenceId(mReferenceId)) {
					typeBox = 0;
					boolean clearMessageNotification = intent
							.getBooleanExtra(
									"clearMessageNotification",
									false);
					if (clearMessageNotification) {
						NotificationManager mNotificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
						mNotificationManager
								.cancel(VMSConstants.NEW_VMS_NOTIFICATION_BAR_ID);
						Provider.addEventToGA(this, "UI_Interaction",
								"Push_Notification_Clicked",
								getString(R.string.app_name));
					}
				}
				else{
					typeBox = 1;
				}
			}
		}

		// The header shows the contact of the passed message, falling back to its validated number
		// when there is no nickname, or else the box name.
		if (mReferenceId != null) {
			AllScreensHeader header = ((AllScreensHeader) findViewById(R.id.all_screens_header));

			if (Util.isInboxReferenceId(mReferenceId)) {
				if (mMessage != null) {
					String name = mMessage.getFromNickName();
					if (name == null) {
						name = Util.getValidatedNumber(mMessage.getFromNumber());
					}
					((TextView) header.findViewById(R.id.header_textview))
							.setText(" " + name);
				}
				else {				
					// In the PORTWATCH and METROWATCH modes the inbox title uses the updates text.
					if(ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH || ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH)
					{
						((TextView) header.findViewById(R.id.header_textview))
						.setText(" " + getString(R.string.updates));
					}else{
						((TextView) header.findViewById(R.id.header_textview))
						.setText(" " + getString(R.string.vmsMenuInbox));
					}
				}
			} else {
				if (mMessage != null) {
					String name = mMessage.getToNickName();
					if (name == null) {
						name = Util.getValidatedNumber(mMessage.getToNumber());
					}
					((TextView) header.findViewById(R.id.header_textview))
							.setText(" " + name);
				}
				else {
					((TextView) header.findViewById(R.id.header_textview))
					.setText(" " + getString(R.string.vmsMenuSent));
				}
			}
		}
	}

	private void sendRequestToCPForTotalMessagesCountFromMsisdn() {
		// Overwrites the total with the value from Util.getTotalMessageCountFromMsisdn, replacing
		// any count set by an earlier server response.
		totalMessageCount = Util.getTotalMessageCountFromMsisdn(this,
				mReferenceId);
		LogUploader.addLog(TAG,
				"sendRequestToCPForTotalMessagesCountFromMsisdn() :" + totalMessageCount);
	}

	private void retriveSavedActivityInstance(Bundle savedInstanceState) {
		// mMessageList is always null during onCreate, so this restore runs whenever a saved
		// bundle exists.
		if ((mReferenceId == null || mMessageList == null)
				&& savedInstanceState != null) {
			Parcelable tRefId = (Parcelable) savedInstanceState
					.getParcelable("reference_id");
			if (tRefId != null) {
				mReferenceId = (ReferenceId) tRefId;
			}

			Parcelable messagesList = (Parcelable) savedInstanceState
					.getParcelable("messages_list_data");
			if (messagesList != null) {
				this.mMessageList = (MessagesList) messagesList;
			}

			// Only a positive saved total is restored; 0 or -1 keep the current value.
			int messagesTotalCount = savedInstanceState
					.getInt("messagesTotalCount");
			if (messagesTotalCount > 0) {
				this.totalMessageCount = messagesTotalCount;
			}
		}
	}

	private void registerDataReceiver() {
		// Registers once per instance; the receiver is unregistered in onDestroy.
		if (mReceiver == null) {
			mReceiver = new ResultReceiver();
			IntentFilter intentFilter = new IntentFilter();
			// getMessagesList()
			intentFilter.addAction("filter.messages.list");
			// Message list thumb download
			intentFilter
					.addAction("filter.message.list.img.thumbs");
			// get messages count.
			intentFilter
					.addAction("filter.inbox.total.messages.count");
			intentFilter.addAction("filter.sent.total.messages.count");

			// getMessagesSince.
			intentFilter.addAction("filter.getMessageSince");
			intentFilter
					.addAction("filter.getMessagesCountFromMsisdn");

			intentFilter.addAction("filter.getActionList");

			intentFilter.addAction("filter.getComments");
			intentFilter.addAction("filter.like");
			intentFilter.addAction("filter.unlike");
			intentFilter.addAction("filter.addComment");

			intentFilter.addAction("filter.killYourselfNow");

			// Every action above reaches the same ResultReceiver, which tells them apart by the
			// intent action.
			registerReceiver(mReceiver, intentFilter);
		}
	}

	/**
	 * Holds its own reference to the displayed list, swapped by setNewDataSet, and always shows
	 * one footer row after the messages.
	 */
	class Adapter extends BaseAdapter {
		ArrayList<Message> mMessageList = null;

		public Adapter(ArrayList<Message> list) {
			mMessageList = list;
		}

		/**
		 * Does not redraw; callers follow it with notifyDataSetChanged.
		 */
		public void setNewDataSet(ArrayList<Message> list) {
			mMessageList = list;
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
			// One extra row for the footer: 20 messages give 21 rows, and an empty or null list
			// gives 1.
			int size = 1;
			if (mMessageList != null) {
				size = mMessageList.size() + 1;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Rows are not served through getItem; the click listener reads mMessageList by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = null;
			// The footer is the row at position size, or the only row when there is no list.
			if (mMessageList == null || position == mMessageList.size()) {
				LayoutInflater inflater = (LayoutInflater) MessageListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(
						R.layout.message_row_with_load_more_control, null);
				// The string tag marks the footer view, so getView never reuses it as a message
				// row.
				vi.setTag("R.layout.load_more_control");

				TextView textControl = (TextView) vi
						.findViewById(R.id.load_more_control);
				// Footer text shows only while more messages exist than are loaded, for example 57
				// against 20; with 20 of 20 it is hidden unless the list is empty.
				if (totalMessageCount > mMessageList.size()) {
					textControl.setText(getCellHelpText());
				} else {
					textControl.setVisibility(View.GONE);
				}
				if (mMessageList.size() == 0) {
					textControl.setVisibility(View.VISIBLE);
					textControl.setText(getCellHelpText());
				}
			} else if (position < mMessageList.size()) {
				boolean isNewLoaderCellNeeded = false;
				if (convertView == null) {
					isNewLoaderCellNeeded = true;
				} else {
					vi = convertView;
					if (vi != null) {
						Object item = vi.getTag();
						// A recycled view is reused only if it is a message row, recognised by its
						// ReferenceId tag.
						if (item == null || !(item instanceof ReferenceId)) {
							isNewLoaderCellNeeded = true;
						}
					}
				}

				if (isNewLoaderCellNeeded) {
					LayoutInflater inflater = (LayoutInflater) MessageListActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vi = inflater
							.inflate(R.layout.message_row_with_loader, null);
				}

				final Message msg = mMessageList.get(position);
				ReferenceId refId;
				if (msg != null) {
					// The row tag is a thumbnail reference id built from the message id;
					// ListItemClickListener checks for this ReferenceId tag before opening
					// details.
					refId = new ReferenceId("id.img.thumb", msg.getId());
					vi.setTag(refId);

					TextView text_name = (TextView) vi
							.findViewById(R.id.item_name);
					TextView text_n = (TextView) vi
							.findViewById(R.id.item_number);
					TextView text_title = (TextView) vi
							.findViewById(R.id.item_title);
					TextView text_date = (TextView) vi
							.findViewById(R.id.item_date);
					ImageView read = (ImageView) vi
							.findViewById(R.id.read_state);
					ImageView thumb_image = (ImageView) vi
							.findViewById(R.id.thumbnail);
					thumb_image.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

					ImageView like_image = (ImageView) vi.findViewById(R.id.likeimage);
					// Like and comment icons show only when the counts parse to a value above
					// zero.
					like_image.setVisibility((msg.getLikesCount()!=null && MessagesGroupedActivity.parseCountOrZero(msg.getLikesCount()) > 0) ? View.VISIBLE : View.INVISIBLE);
					ImageView comment_image = (ImageView) vi.findViewById(R.id.commentimage);
					comment_image.setVisibility((msg.getCommentsCount()!=null && MessagesGroupedActivity.parseCountOrZero(msg.getCommentsCount()) > 0) ? View.VISIBLE : View.INVISIBLE);

					String date = Util.getLocaledDateTimeFromStringWithoutSeconds(msg.getSendDate());
					text_date.setText(Util.getCalculatedPastDays(date,
							MessageListActivity.this));

					// The unread marker shows while the read date is null; marking as read sets
					// that date.
					read.setVisibility(msg.getReadDate() != null ? View.INVISIBLE
							: View.VISIBLE);

					// Inbox rows show the sender and sent rows the recipient; a missing nickname
					// is replaced by the validated number and stored on the Message.
					if (Util.isInboxReferenceId(msg.getId())) {
						if (msg.getFromNickName() == null) {
							msg.setFromNickName(Util.getValidatedNumber(msg.getFromNumber()));
						}
						// In debug mode the name also shows the row's 1-based position and the
						// total count.
						if (LogUploader.isDDMSDebug()) {
							text_name.setText(msg.getFromNickName() + " ["
									+ (position + 1) + "/"
									+ totalMessageCount + "]");
						} else {
							text_name.setText(msg.getFromNickName());
						}
						text_n.setText(Util.getValidatedNumber(msg.getFromNumber()));
					} else {
						if (msg.getToNickName() == null) {
							msg.setToNickName(Util.getValidatedNumber(msg.getToNumber()));
						}
						if (LogUploader.isDDMSDebug()) {
							text_name.setText(msg.getToNickName() + " ["
									+ (position + 1) + "]");
						} else {
							text_name.setText(msg.getToNickName());
						}
						text_n.setText(Util.getValidatedNumber(msg.getToNumber()));
					}

					if (msg.getTitle() != null) {
						text_title.setVisibility(View.VISIBLE);
						text_title.setText(msg.getTitle());
					} else {
						text_title.setText("");
					}

					// No image URL gives the default icon; a cached local path is decoded;
					// otherwise a loading icon is shown and a download is requested, whose reply
					// arrives as filter.message.list.img.thumbs.
					if (msg.getImageUrl() == null
							|| msg.getImageUrl().length() == 0) {
						((ImageView) vi.findViewById(R.id.thumbnail))
								.setImageResource(R.drawable.default_icon);
					} else {
						boolean needToRequestImage = false;
						if (msg.getImageLocalPath() != null) {
							LogUploader.addLog(TAG, "getView() :"
									+ msg.getImageLocalPath());
							Util util = new Util();
							Bitmap bm = util.getBitmapFromPath(
									MessageListActivity.this,
									msg.getImageLocalPath(), 3,
									Util.getThumbDir(MessageListActivity.this));
							if (bm != null) {
								((ImageView) vi.findViewById(R.id.thumbnail))
										.setImageBitmap(bm);
							} else {
								needToRequestImage = true;
							}
						} else {
							needToRequestImage = true;
						}

						if (needToRequestImage) {
							((ImageView) vi.findViewById(R.id.thumbnail))
									.setImageResource(R.drawable.loading);
							sendVMSImgThumbDownloadRequestFromMessageList(
									position, mMessageList);
						}
					}

					// The length field stays visible but is empty unless the message has a video
					// length and no picture.
					if (msg.getVideoLength() != null
							&& msg.getVideoLength().length() > 0
							&& msg.getPicture() == null) {
						((TextView) vi.findViewById(R.id.item_length))
								.setVisibility(View.VISIBLE);
						((TextView) vi.findViewById(R.id.item_length))
								.setText(msg.getVideoLength());
					} else {
						((TextView) vi.findViewById(R.id.item_length))
								.setVisibility(View.VISIBLE);
						((TextView) vi.findViewById(R.id.item_length))
								.setText("");
					}

					LogUploader.addLog(TAG, "position -> " + position + " of "
							+ getCount());
					LogUploader.addLog(TAG,
							"isNextBundleMessagesCalled -> "
									+ isNextBundleMessagesCalled + " oldCount "
									+ oldCount);

					// near the end of the list: request the next bundle of messages
					if (getCount() - 2 <= position && getCount() != oldCount
							&& !isNextBundleMessagesCalled
							&& MessageListActivity.this.mMessageList != null
							&& MessageListActivity.this.mMessageList.getMessagesList() != null
							&& totalMessageCount > MessageListActivity.this.mMessageList
									.getMessagesList().size()) {

						// Paging runs on binding the last message row: with 20 messages getCount
						// is 21, so position 19 meets 21 - 2 <= 19; if oldCount differs from 21,
						// no load is pending and the total of 57 exceeds 20, page two is requested
						// with offset 20 and oldCount becomes 21.
						isNextBundleMessagesCalled = true;
						callProviderForNextBundleOfMessages();
						oldCount = getCount();
					}

					CheckBox checkVms = (CheckBox) vi
							.findViewById(R.id.checkItem);
					ImageView arrow = (ImageView) vi
							.findViewById(R.id.viewitem);

					// Toggles the message in the selection; the listener is set on every bind
					// because rows are recycled.
					checkVms.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (isInSelectedMessagesArray(msg)) {
								selectedMessagesArr.remove(msg);
							} else {
								selectedMessagesArr.add(msg);
							}
						}
					});

					// In selection mode row clicks are disabled and the checkbox mirrors the
					// selection; otherwise a click opens the message at this position.
					if (showCheckBox) {
						vi.setOnClickListener(null);
						arrow.setVisibility(View.INVISIBLE);
						checkVms.setVisibility(View.VISIBLE);

						if (isInSelectedMessagesArray(msg)) {
							checkVms.setChecked(true);
						} else {
							checkVms.setChecked(false);
						}
					} else {
						vi.setOnClickListener(new ListItemClickListener(
								position));
						arrow.setVisibility(View.VISIBLE);
						checkVms.setVisibility(View.GONE);
					}
				}
			}

			return vi;
		}
	}

	private void callProviderForNextBundleOfMessages() {
		// The footer shows the loading text until the page arrives.
		setCellHelpText(getString(R.string.dynamicButtonLoadingData));

		LogUploader.addLog(TAG, "callProviderForNextBundleOfMessages");
		final VMSCRequest vmscRequest = new VMSCRequest();
		vmscRequest.setReqId(new ReferenceId("id.getMessagesFromMsisdn", mReferenceId));
		Map<String, String> params = new HashMap<String, String>();
		// Uses the loaded list size as the offset, like getMessagesListThroughVBC without the
		// isVBC flag; it expects a loaded list.
		params.put("extra", String.valueOf(this.mMessageList.getMessagesList().size()));
		vmscRequest.setHttpHeaders(params);
		updateUIwithReturnedData(vmscRequest);
	}

	/**
	 * Send a getImage request for the thumbnail if image path is not found.
	 * 
	 * @param position
	 * @param list
	 * @return whether the request was sent
	 */
	private boolean sendVMSImgThumbDownloadRequestFromMessageList(int position,
			ArrayList<Message> list) {
		// Requests the thumbnail only for a position inside the list whose image URL is not empty,
		// and reports whether a request was sent.
		boolean isRequestSent = false;

		if (position >= 0 && list != null && position < list.size()) {
			if (!(list.get(position).getImageUrl().length() == 0)) {
				Message m = list.get(position);
				Util.sendVMSImgThumbDownloadRequest(this, m.getId(),
						m.getImageUrl(),
						"filter.message.list.img.thumbs");
				isRequestSent = true;
			}
		}

		return isRequestSent;
	}

	/**
	 * The inbox asks for the grouped message count and the sent box for the total count, each on
	 * its own reply action.
	 */
	private void sendRequestToCPForTotalMessageCount(
			VMSCRequestMode vmscRequestMode) {
		if (Util.isInboxReferenceId(mReferenceId)) {
			ReferenceId refMsgId = Util.generateReferenceIdForMessages(
					"id.totalMessagesGroupedCount", true,
					Util.getAuthIdFromReferenceId(mReferenceId));
			Util.sendDataRequestToCP(this, refMsgId,
					"filter.inbox.total.messages.count",
					vmscRequestMode, 2);
		} else {
			ReferenceId refMsgId = Util.generateReferenceIdForMessages(
					"id.totalMessagesCount", false,
					Util.getAuthIdFromReferenceId(mReferenceId));
			Util.sendDataRequestToCP(this, refMsgId,
					"filter.sent.total.messages.count",
					vmscRequestMode, 2);
		}
	}

	/**
	 * Opens the details screen for the message at the position captured when the row was bound.
	 */
	class ListItemClickListener implements View.OnClickListener {
		int position = 0;

		public ListItemClickListener(int position) {
			this.position = position;
		}

		/**
		 * Only message rows carry a ReferenceId tag; the details screen is started with request
		 * code 10004 and can answer with result 98769, handled in onActivityResult.
		 */
		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if (tag != null) {
				if (tag instanceof ReferenceId) {
					try {
						Intent intent = new Intent(MessageListActivity.this,
								MessageDetailsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("selected_message_data",
								(Parcelable) ((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).mMessageList
										.get(position));
						MessageListActivity.this.startActivityForResult(
								intent, 10004);
					} catch (Exception e) {
						LogUploader.addLog(TAG, e.getMessage());
						e.printStackTrace();
					}
				} else if (tag instanceof String) {
					((String) tag)
							.equalsIgnoreCase("R.layout.load_more_control");
				}
			}
		}
	}

	/**
	 * The one confirmation dialog; any earlier one is dismissed before a new one is shown.
	 */
	private Dialog dialog = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the list, resets the stored page position and sends the cleanup request before
		// unregistering the receiver.
		this.mMessageList = null;
		ContentProviderManager.setValueIntoKeyValueTable(this,
				"messages_page_position", String.valueOf(0));

		Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId(
				"id.getMessagesEx", mReferenceId), "/tempCleanUpURL",
				null, null, null);

		// The receiver is only registered when mReceiver was created, so it is only unregistered
		// then.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		UIUtil.cancelAllVisibleDialogs(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without a transition animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * action true means delete, false means mark as read; with no selection the dialog only shows
	 * an alert with a single OK button that dismisses it.
	 */
	void showConfirmationDialogBox(final boolean action, int selectionCount) {
		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(this, false);
		((TextView) dialog.findViewById(R.id.alert_title))
				.setText(getString(selectionCount == 0 ? R.string.alertdialogtext
						: R.string.confirmdialogtext));
		((TextView) dialog.findViewById(R.id.new_version))
				.setText(selectionCount == 0 ? getString(R.string.alertnomessageselected)
						: getString(action ? R.string.deleteconfirmation
								: R.string.readconfirmation));

		if (selectionCount != 0) {
			(((Button) dialog.findViewById(R.id.ok_delete))).setText(getString(R.string.buttonOK));
			(((Button) dialog.findViewById(R.id.ok_delete)))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							// The action runs only if selection mode is still on and something is
							// selected; either way the screen leaves selection mode and redraws.
							if (showCheckBox && selectedMessagesArr.size() > 0) {
								sendSelectedMessagesToProviderForActions(action);
							}
							((RelativeLayout) ((AllScreensHeader) findViewById(R.id.all_screens_header))
									.findViewById(R.id.header_back_strip_1))
									.setVisibility(View.VISIBLE);
							((RelativeLayout) ((AllScreensHeader) findViewById(R.id.all_screens_header))
									.findViewById(R.id.header_back_strip_2))
									.setVisibility(View.GONE);

							showCheckBox = false;
							((Adapter) ((ListView) findViewById(R.id.messageList))
									.getAdapter()).notifyDataSetChanged();
						}
					});
		} else {
			(((Button) dialog.findViewById(R.id.ok_delete)))
					.setVisibility(View.GONE);
		}

		(((Button) dialog.findViewById(R.id.cancel_delete)))
				.setText(getString(selectionCount == 0 ? R.string.buttonOK
						: R.string.buttonCancel));
		(((Button) dialog.findViewById(R.id.cancel_delete)))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		// Back dismisses the dialog; any other key is consumed by returning true.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return false;
				}
				return true;
			}
		});

		dialog.show();
	}

	/**
	 * Adapter row count when the last page was requested; getView compares it with getCount so one
	 * list size triggers one request, and it is reset to 0 on a list error or reload.
	 */
	private volatile int oldCount = 0;

	/**
	 * Returns the text shown in the footer cell of the message list
	 * 
	 * @return cellHelpText
	 */
	private static String getCellHelpText() {
		return cellHelpText;
	}

	/**
	 * Sets the text shown in the footer cell of the message list
	 * 
	 * @param text
	 */
	private static void setCellHelpText(String text) {
		// Only stores the text; the footer shows it the next time its row is bound.
		cellHelpText = text;
	}
}
