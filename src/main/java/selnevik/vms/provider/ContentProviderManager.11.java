package selnevik.vms.provider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.CommonContactListContainer;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.util.Util;
import java.util.ArrayList;

public class ContentProviderManager {
	private static final String TAG = ContentProviderManager.class.getSimpleName();

	/**
	 * Stores a parsed inbox or sent response into Mailbox, skipping rows whose vms_id already
	 * exists for the account. It also keeps grouped rows in step when isToUpdateGroup is set, then
	 * broadcasts to the UI. Type stays -1 for any other reference id, so nothing is written, but
	 * the UI is still notified except under the message-since filter.
	 */
	private synchronized void checkAndUpdateMessagesData(Context context, VMSCParsedResponse vpr, String filter,
			boolean isToUpdateGroup) {
		// Holds the class lock. When the runtime class is ContentProviderManager, this is the same
		// lock getMessagesListFromDB takes, so Mailbox reads do not interleave with these writes.
		synchronized (getClass()) {
			boolean needToupdateUI = true;
			int type = -1;

			if (Util.isInboxReferenceId(vpr.getReqId())) {
				type = 0;

			} else if (Util.isSentReferenceId(vpr.getReqId())) {
				type = 1;

			}

			// 1st - collect any new messages received
			MessagesList msgSinceList = null;
			if ("filter.getMessageSince".equalsIgnoreCase(filter))
				msgSinceList = new MessagesList();

			if (-1 != type && vpr.getData() != null) {
				Cursor cur;

				// The group count includes rows marked deleted and spans the whole account. The
				// per-conversation count only sees undeleted rows whose partner number
				// (from_number for inbox, to_number for sent) equals the request's parent id.
				if (isToUpdateGroup) {
					cur = context.getContentResolver().query(
							ColumnNames.CONTENT_RAW_QUERY_URI,
							null,
							"SELECT * FROM Mailbox where "
									+ "mail_box_id" + "='" + type + "'" + " and "
									+ "acc_id" + "=?",
							new String[] { Util.getAuthIdFromReferenceId(vpr.getReqId()) }, null);
				} else {
					cur = context.getContentResolver().query(
							ColumnNames.CONTENT_RAW_QUERY_URI,
							null,
							"SELECT * FROM Mailbox where "
									+ "mail_box_id" + "='" + type + "'" + " and "
									+ "acc_id" + "=?" + " and "
									+ "mark_as_delete" + "='" + 0
									+ "'" + " and "
									+ ((type == 0) ? "from_number"
											: "to_number") + "=?",
							new String[] { Util.getAuthIdFromReferenceId(vpr.getReqId()),
									String.valueOf(vpr.getReqId().getParentId().getId()) }, null);
				}

				int existingCount = 0;
				if (cur != null) {
					existingCount = cur.getCount();
				}

				if (cur != null) {
					cur.close();
				}

				if (isToUpdateGroup)
					checkAndUpdateMessageCount(context, vpr, (type == 0) ? "inboxTotalMessagesCount"
							: "sentTotalMessagesCount");

				ArrayList<Message> msgList = ((MessagesList) vpr.getData()).getMessagesList();

				if (msgList != null) {
					// An empty table takes the bulk path, which does no per-message duplicate
					// check, so a vms_id repeated within one response is inserted twice.
					if (existingCount == 0) { // If no records in table ,then
												// just
												// dump the whole list

						if (msgList.size() > 0) {
							writeNewMessageValuesIntoDB(context, msgList, isToUpdateGroup);
						}
					} else {
						// 2nd - Check for duplicate - else process the message
						Cursor cursor;
						// Issues one lookup query per message to find an existing vms_id.
						for (int index = 0; index < msgList.size(); index++) {

							// verify if this message already exists in the db
							cursor = context.getContentResolver().query(
									ColumnNames.CONTENT_RAW_QUERY_URI,
									null,
									"SELECT * FROM Mailbox where "
											+ "mail_box_id" + "='" + type + "'" + " and "
											+ "acc_id" + "=?" + " and "
											+ "vms_id" + "=?",
									new String[] { Util.getAuthIdFromReferenceId(vpr.getReqId()),
											String.valueOf(Util.getVMSIdFromRef(msgList.get(index).getId())) }, null);
							int existingRowCount = 0;
							if (cursor != null) {
								existingRowCount = cursor.getCount();
							}

							if (cursor != null) {
								cursor.close();
							}

							if (isToUpdateGroup) {
								if (existingRowCount == 0) {
									if (msgSinceList != null)
										msgSinceList.getMessagesList().add(msgList.get(index));
									// New messages are collected for the message-since broadcast
									// only when that filter built msgSinceList.
									insertNewMessageInMessageDB(context, msgList, index, isToUpdateGroup);

								} else {
									// For an already stored message under message-since, only
									// blogger messages on the primary account get a fresh
									// send_date. The grouped row is refreshed either way.
									if ("filter.getMessageSince".equalsIgnoreCase(filter)) {
										if (type == 0) {
											if (msgList.get(index).getToNumber() != null
													&& msgList.get(index).getToNumber()
															.equals(getBloggerNumberDB(context))
													&& Util.getAuthIdFromReferenceId(vpr.getReqId()).equalsIgnoreCase(
															getPrimaryAccountAuthIdFromDB(context))) {
												updateVMSBloggerDate(context, msgList.get(index), type);

											}
										} else {
											if (msgList.get(index).getFromNumber() != null
													&& msgList.get(index).getFromNumber()
															.equals(getBloggerNumberDB(context))
													&& Util.getAuthIdFromReferenceId(vpr.getReqId()).equalsIgnoreCase(
															getPrimaryAccountAuthIdFromDB(context))) {
												updateVMSBloggerDate(context, msgList.get(index), type);

											}
										}
									}
									updateOrInsertMessageGroupRow(context, msgList.get(index), type);

								}
							} else {
								// Without grouping, an already stored message is left untouched.
								if (existingRowCount == 0) {
									if (msgSinceList != null)
										msgSinceList.addMessage(msgList.get(index));
									insertNewMessageInMessageDB(context, msgList, index, isToUpdateGroup);
								}
							}
						}
					}
				}
			}

			if (needToupdateUI) {
				// notify the UI; for message-since updates only when new messages arrived
				if ("filter.getMessageSince".equalsIgnoreCase(filter)) {
					if (msgSinceList != null && msgSinceList.getMessagesList().size() > 0) {
						sendMessagesDataToUIBC(context, vpr, msgSinceList, filter);
					}
				} else
					sendMessagesDataToUIBC(context, vpr, null, filter);
			}
		}
	}

	/**
	 * Refreshes only send_date of the matching stored message. Failures are logged and dropped.
	 */
	private void updateVMSBloggerDate(Context context, Message msgArr, int type) {

		ContentValues values = new ContentValues();

		if (msgArr.getSendDate() != null)
			values.put("send_date", msgArr.getSendDate());

		try {
			context.getContentResolver().update(
					ColumnNames.CONTENT_MAILBOX_URI,
					values,
					"mail_box_id='" + type + "'" + " and acc_id=?" + " and vms_id=?",
					new String[] { Util.getAuthIdFromReferenceId(msgArr.getId()),
							String.valueOf(Util.getVMSIdFromRef(msgArr.getId())) });
		} catch (Exception e) {

			LogUploader.addLog(TAG, e);
		}
	}
	/**
	 * Inserts each message in list order with no duplicate check.
	 */
	private void writeNewMessageValuesIntoDB(Context context, ArrayList<Message> msgArr, boolean ifToInsertIntoGroup) {

		synchronized (getClass()) {

			if (msgArr != null && msgArr.size() > 0) {

				int count = msgArr.size();

				for (int i = 0; i < count; i++) {
					insertNewMessageInMessageDB(context, msgArr, i, ifToInsertIntoGroup);
				}
			}

		}
	}

	/**
	 * Only non-null fields are written, so absent ones take the column defaults; more_label is
	 * always written, even when null. The grouped row is updated before the Mailbox insert, and an
	 * insert failure is only logged, so the grouped row can stay changed without its message.
	 */
	private synchronized void insertNewMessageInMessageDB(Context context, ArrayList<Message> msgArr, int i,
			boolean ifToInsertIntoGroup) {

		ContentValues values = new ContentValues();
		values.put("acc_id", Util.getAuthIdFromReferenceId(msgArr.get(i).getId()));

		if (msgArr.get(i).getAgent() != null)
			values.put("agent", msgArr.get(i).getAgent());

		if (msgArr.get(i).getDrmProtected() != null)
			values.put("drm_protected", msgArr.get(i).getDrmProtected());

		if (msgArr.get(i).getFromNumber() != null)
			values.put("from_number", msgArr.get(i).getFromNumber());

		if (msgArr.get(i).getFromNickName() != null)
			values.put("from_nickname", msgArr.get(i).getFromNickName());

		if (msgArr.get(i).getVideoLength() != null)
			values.put("video_length", msgArr.get(i).getVideoLength());

		// A non-empty read date stores mark_as_read 2; anything else stores 0.
		if (msgArr.get(i).getReadDate() != null && !msgArr.get(i).getReadDate().equalsIgnoreCase("")) {
			// a read date means the message has been read
			values.put("read_date", msgArr.get(i).getReadDate());
			values.put("mark_as_read", 2);
		} else
			values.put("mark_as_read", 0);

		if (msgArr.get(i).getSendDate() != null)
			values.put("send_date", msgArr.get(i).getSendDate());

		if (msgArr.get(i).getTitle() != null)
			values.put("title", msgArr.get(i).getTitle());

		if (msgArr.get(i).getToNumber() != null)
			values.put("to_number", msgArr.get(i).getToNumber());

		if (msgArr.get(i).getToNickName() != null)
			values.put("to_nickname", msgArr.get(i).getToNickName());

		if (msgArr.get(i).getVid3gpUrl() != null)
			values.put("url_3gp", msgArr.get(i).getVid3gpUrl());

		if (msgArr.get(i).getVidflvUrl() != null)
			values.put("url_flv", msgArr.get(i).getVidflvUrl());

		if (msgArr.get(i).getImageUrl() != null)
			values.put("url_jpg", msgArr.get(i).getImageUrl());

		if (msgArr.get(i).getVidmp4Url() != null)
			values.put("url_mp4", msgArr.get(i).getVidmp4Url());

		if (msgArr.get(i).getFacebookUrl() != null)
			values.put("facebook_url", msgArr.get(i).getFacebookUrl());

		if (msgArr.get(i).getId().getId() != null)
			values.put("vms_id", msgArr.get(i).getId().getId());

		if (msgArr.get(i).getLatitude() != null)
			values.put("latitude", msgArr.get(i).getLatitude());

		if (msgArr.get(i).getLongitude() != null)
			values.put("longitude", msgArr.get(i).getLongitude());

		if (msgArr.get(i).getAltitude() != null)
			values.put("altitude", msgArr.get(i).getAltitude());

		if (msgArr.get(i).getAccuracy() != null)
			values.put("accuracy", msgArr.get(i).getAccuracy());

		if (msgArr.get(i).getPreRoll3GPPromoUrl() != null)
			values.put("preRoll3GPPromoUrl", msgArr.get(i).getPreRoll3GPPromoUrl());

		if (msgArr.get(i).getPreRollMP4PromoUrl() != null)
			values.put("preRollMP4PromoUrl", msgArr.get(i).getPreRollMP4PromoUrl());

		if (msgArr.get(i).getPostRoll3GPPromoUrl() != null)
			values.put("postRoll3GPPromoUrl", msgArr.get(i).getPostRoll3GPPromoUrl());

		if (msgArr.get(i).getPostRollMP4PromoUrl() != null)
			values.put("postRollMP4PromoUrl", msgArr.get(i).getPostRollMP4PromoUrl());

		values.put("mark_as_delete", 0);

		if (msgArr.get(i).getLandingText() != null)
			values.put("landing_text", msgArr.get(i).getLandingText());

		if (msgArr.get(i).getPicture() != null)
			values.put("picture", msgArr.get(i).getPicture());

		if (msgArr.get(i).getLikesCount() != null)
			values.put("like_count", msgArr.get(i).getLikesCount());

		if (msgArr.get(i).getCommentsCount() != null)
			values.put("comment_count", msgArr.get(i).getCommentsCount());

		if (msgArr.get(i).getLikeId() != null)
			values.put("like_id", msgArr.get(i).getLikeId());
		
		values.put("more_label", msgArr.get(i).getMoreLabel());

		int type = -1;
		if (Util.isInboxReferenceId(msgArr.get(i).getId())) {
			type = 0;

		} else if (Util.isSentReferenceId(msgArr.get(i).getId())) {
			type = 1;

		}
		// Stores -1 when the reference id is neither inbox nor sent.
		values.put("mail_box_id", type);
		if (ifToInsertIntoGroup)
			updateOrInsertMessageGroupRow(context, msgArr.get(i), type);

		try {
			context.getContentResolver().insert(ColumnNames.CONTENT_MAILBOX_URI, values);
		} catch (Exception e) {

			LogUploader.addLog(TAG, e);
		}
	}

	/**
	 * Upsert keyed on mailbox, account and msisdn. messages_count is replaced with this message's
	 * value, not added to. acc_id is only added for the insert because the update's where clause
	 * already fixes it. A null msisdn becomes the argument "null", matches nothing, and inserts a
	 * new row.
	 */
	private void updateOrInsertMessageGroupRow(Context context, Message msg, int type) {

		ContentValues messagedGrouped = new ContentValues();
		messagedGrouped.put("mail_box_id", type);
		messagedGrouped.put("msisdn",
				(type == 0) ? msg.getFromNumber() : msg.getToNumber());
		messagedGrouped.put("messages_count", msg.getMessagesCount());
		int rows;
		rows = context.getContentResolver().update(
				ColumnNames.CONTENT_MAILBOX_GROUPED_URI,
				messagedGrouped,
				"mail_box_id" + "='" + type + "'" + " and " + "acc_id" + "=?"
						+ " and " + "msisdn" + "=?",
				new String[] { Util.getAuthIdFromReferenceId(msg.getId()),
						String.valueOf((type == 0) ? msg.getFromNumber() : msg.getToNumber()) });

		if (rows <= 0) {

			messagedGrouped.put("acc_id", Util.getAuthIdFromReferenceId(msg.getId()));
			context.getContentResolver().insert(ColumnNames.CONTENT_MAILBOX_GROUPED_URI,
					messagedGrouped);
		}
	}

	/**
	 * Rewrites the accounts table when the server list differs from the stored one. If the
	 * comparison throws, it falls back to rewriting whenever the response holds a list. With no
	 * stored list, nothing is rewritten and nothing is broadcast.
	 */
	private void checkAndUpdateAccountsData(Context context, VMSCParsedResponse vpr, String action) {

		boolean isUpdate = false;

		LogUploader.addLog(TAG, "checkAndUpdateAccountsData() ContentProviderManager.java   vpr refid  = " + vpr.getReqId().getId());

		AccountsList list = getAccountsListFromDB(context,null);

		if (list != null)
			LogUploader.addLog(TAG, "checkAndUpdateAccountsData() ContentProviderManager.java   list.size  = " + list.getAccountList().size());

		if (list != null) {
			
			try {
				
			  if (new Util().isChangedOldAndNewAccounts(getAccountsListFromDB(context,null).getAccountList(),((AccountsList) vpr.getData()).getAccountList())) {
					LogUploader.addLog(TAG, "checkAndUpdateAccountsData() ContentProviderManager.java   accounts are edited on server ,db will be updated");
											updateDBWithNewAccounts(context, ((AccountsList) vpr.getData())
							.getAccountList());
				}

			} catch (Exception e) {

				if ((AccountsList) vpr.getData() != null
						&& ((AccountsList) vpr.getData()).getAccountList() != null) {
					updateDBWithNewAccounts(context, ((AccountsList) vpr.getData()).getAccountList());
				}
			}

			if (action.equalsIgnoreCase("accounts.list")) {
				AccountsList accList = getAccountsListFromDB(context,null);

				sendCPDataBC(context, vpr, "accounts.list", accList, Provider.class
						.getName(), null);

				String c2dmTokendone = getValueFromKeyValueTable(context,"c2dm_registration_vmsc_done");
				String c2dmToken = getValueFromKeyValueTable(context,"c2dm_registration_id");

				// Set-user-info is requested when either push-registration entry is missing from
				// the key-value table.
				if (isUpdate || c2dmToken == null || c2dmTokendone == null) {
					LogUploader.addLog(TAG,"checkAndUpdateAccountsData() ContentProviderManager.java  set user info");
					Util.callForSetUserInfo(context,null);
				}
			}
		}
	}

	/**
	 * A null or empty list leaves the table as it is. Otherwise all rows are deleted, then
	 * reinserted, and the first account becomes the primary (acc_type 0) whose details also go to
	 * preferences.
	 */
	private void updateDBWithNewAccounts(Context ctx, ArrayList<Account> accList) {

		LogUploader.addLog(TAG, "Device Authentication updateDBWithNewAccounts");

		if (accList != null && accList.size() > 0) {

			ctx.getContentResolver().delete(ColumnNames.CONTENT_ACCOUNTS_URI, null, null);

			int count = accList.size();

			for (int i = 0; i < count; i++) {
				LogUploader.addLog(TAG, "Device Authentication updateDBWithNewAccounts count = " + i);
				ContentValues values = new ContentValues();

				// the first account is the primary one
				if (i == 0) {
					values.put("acc_type", 0);
				} else {
					values.put("acc_type", 1);
				}

				values.put("auth_id", accList.get(i).getAuth_id());
				values.put("msisdn", accList.get(i).getMsisdn());
				values.put("nickname", accList.get(i).getNickname());
				values.put("email_address", accList.get(i).getEmail_address());
				values.put("promovms", accList.get(i).getPromovms());
				values.put("is_mediabank", accList.get(i).isMediaBank());
				values.put("username_blogger", accList.get(i).getUserName());

				ctx.getContentResolver().insert(ColumnNames.CONTENT_ACCOUNTS_URI, values);
			}

			SharedPreferences prefs = ctx.getSharedPreferences("account_data",
					Context.MODE_PRIVATE);

			SharedPreferences.Editor edit = prefs.edit();

			// store the primary account details

			edit.putString("user_name", accList.get(0).getNickname());
			edit.putString("auth_id", accList.get(0).getAuth_id());
			edit.putString("msisdn", accList.get(0).getMsisdn());
			edit.putString("email_address", accList.get(0).getEmail_address());
			edit.putString("username_blogger", accList.get(0).getUserName());
			edit.commit();
		}
	}

	/**
	 * Broadcasts recent recipients newest first, or null when there are none. A mobile number wins
	 * over an email; a row with neither is still added with no contact type set.
	 */
	private void getRecentRecipientsContactsDataAndBC(Context context, VMSCRequest requestMetaData) {

		Cursor cur = context.getContentResolver().query(
				ColumnNames.CONTENT_RECENT_RECIPIENTS_URI,
				null, null, null, "time_stamp desc");

		CommonContactListContainer getRecentContactSList = null;

		if (cur != null) {
			if (cur.moveToFirst()) {
				getRecentContactSList = new CommonContactListContainer();

				int count = cur.getCount();
				for (int i = 0; i < count; i++) {
					CommonContactsData contacts = null;
					cur.moveToPosition(i);

					contacts = new CommonContactsData();

					contacts.setName(cur.getString(cur.getColumnIndex("name")));
					String number = cur.getString(cur.getColumnIndex("mobile_no"));

					if (number == null || number.trim().equalsIgnoreCase("")) {
						String email = cur.getString(cur.getColumnIndex("email_id"));
						if (email != null && !email.trim().equalsIgnoreCase("")) {
							contacts.setEmail(email);
							contacts.setContact_type(2);
						}
					} else {
						contacts.setNumber(number);
						contacts.setContact_type(1);
					}

					getRecentContactSList.getCommonContactList().add(contacts);
				}
			}

			cur.close();
		}

		sendCPDataBC(context, null, requestMetaData.getIntentFilter(), getRecentContactSList, Provider.class
				.getName(), requestMetaData.getReqId());
	}

	/**
	 * Answers right away from the stored accounts, then asks the service for a refresh only when
	 * at least one account is stored.
	 */
	private void getAccountsDataAndBC(Context context, VMSCRequest requestMetaData) {

		LogUploader.addLog(TAG, "getAccountsDataAndBC() ContentProviderManager.java ");

		AccountsList accList = null;

		// get all accounts from account table
		accList = getAccountsListFromDB(context,null);

		sendCPDataBC(context, null, requestMetaData.getIntentFilter(), accList, Provider.class
				.getName(), requestMetaData.getReqId());

		if (accList != null && accList.getAccountList().size() > 0)
			callServiceForAccountsList(context, requestMetaData, accList);

	}

	/**
	 * Pages from the stored page position (startPoint) and widens the page so the UI gap is
	 * refilled: extra = startPoint - sizeOnUI, clamped at 0, then LIMIT (startPoint - extra),
	 * (extra + 25). Example: startPoint 50 and sizeOnUI 30 give extra 20 and LIMIT 30,45. A
	 * sizeOnUI of 0, or one at least startPoint, gives LIMIT startPoint,25.
	 */
	public static MessagesList getMessagesListFromDB(Context context,int messageType, String accId, ReferenceId refId,
			boolean selectAllUptoPage, int sizeOnUI, boolean isGroupCall) {
		synchronized (ContentProviderManager.class) {
			MessagesList msgList = new MessagesList();
			String key = null;
			// The primary blogger account keeps its own page position, apart from other accounts'
			// grouped paging.
			if (isGroupCall) {
				if (accId.equalsIgnoreCase(getPrimaryBloggerAccountAuthIdFromDB(context))) {
					key = "bloggerMessagesGroupedPagePosition";
				} else {
					key = "messagesGroupedPagePosition";
				}
			} else
				key = "messages_page_position";

			int startPoint = getPageStartIndexforList(context,key);
			int extra = 0;
			if (sizeOnUI > 0) {
				extra = startPoint - sizeOnUI;
			}
			if (extra < 0)
				extra = 0;

			Cursor cur;
			String sqlQuery;
			String[] selectionArgs;

			// One row per partner number: the row whose send_date equals a per-partner maximum,
			// newest first.
			if (isGroupCall) {

				// latest message per number, paged
				sqlQuery = "SELECT * FROM Mailbox where "
						+ "mail_box_id" + "='" + messageType + "'" + " and " + "acc_id"
						+ "=?" + " and " + "mark_as_delete" + "='"
						+ 0 + "'"

						+ " and send_date in(SELECT MAX(send_date) "

						+ "FROM Mailbox where " + "mail_box_id"
						+ "='" + messageType + "'" + " and " + "acc_id" + "=?" + " and "
						+ "mark_as_delete" + "='" + 0 + "'"
						+ " GROUP BY "
						+ ((messageType == 0) ? "from_number"
								: "to_number")
						+ " order by " + "send_date" + " desc, " + "vms_id"
						+ " desc) " + "GROUP BY "
						+ ((messageType == 0) ? "from_number"
								: "to_number")
						+ " order by " + "send_date" + " desc, " + "vms_id"
						+ " desc LIMIT " + (startPoint - extra) + "," + (extra + 25);
				// The same account id fills both placeholders, in the outer query and in the
				// MAX(send_date) subquery.
				selectionArgs = new String[] { accId, accId };

			} else {
				sqlQuery = "SELECT * FROM Mailbox where "
						+ "mail_box_id" + "='" + messageType + "'" + " and " + "acc_id"
						+ "=?" + " and " + "mark_as_delete" + "='"
						+ 0 + "'" + " and "
						+ ((messageType == 0) ? "from_number"
								: "to_number") + "=?"
						+ " order by " + "send_date" + " desc, " + "vms_id"
						+ " desc LIMIT " + (startPoint - extra) + "," + (extra + 25);
				// The parent id of the reference is the conversation partner's number.
				selectionArgs = new String[] { accId, String.valueOf(refId.getParentId().getId()) };
			}

			cur = context.getContentResolver().query(
					ColumnNames.CONTENT_RAW_QUERY_URI,
					null, sqlQuery, selectionArgs, null);

			if (cur != null) {

				while (cur.moveToNext()) {
					Message message = new Message();
					fillMessagesFromCursor(context,messageType, accId, cur, message, isGroupCall);
					msgList.addMessage(message);
				}

				cur.close();
			}

			return msgList;

		}
	}

}
