package selnevik.vms.provider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.MessageCount;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ProductCategoriesList;
import selnevik.vms.structs.ProductCategory;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.SubscriptionList;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.Util;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ContentProviderManager {
	private static final String TAG = ContentProviderManager.class
			.getSimpleName();

	private void addNewSubscriptionDataInDB(Context context,
			ArrayList<SubscriptionData> newSubArr) {
		if (null == newSubArr)
			return;
		int size = newSubArr.size();
		for (int j = 0; j < size; j++) {
			ContentValues values = new ContentValues();
			SubscriptionData subScription = newSubArr.get(j);
			values.put("acc_id", Util
					.getAuthIdFromReferenceId(subScription.getReferenceId()));
			values.put("product_id", subScription.getReferenceId()
					.getId());
			values.put("start_date", subScription.getStartDate());
			values.put("expiration_date", subScription
					.getExpirationDate());
			values.put("active", subScription.isActive());
			values.put("reoccurring", subScription.isReoccurring());
			values.put("type", subScription.getType());
			values.put("like_id", subScription.getLikeId());
			values.put("promo_picture", subScription.getImageUrl());
			values.put("title", subScription.getTitle());
			values.put("is_premium_blog", subScription
					.isPremiumBlog());
			// A failed insert is logged and the loop goes on with the next subscription.
			try {
				context.getContentResolver().insert(
						ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI,
						values);

			} catch (Throwable e) {

				LogUploader.addLog(TAG, e);

			}

		}
	}

	private void deleteSubscriptionDataFromDB(Context context,
			ArrayList<SubscriptionData> newSubArr,
			boolean isClearFromDBAlso,
			boolean isDeletingImage) {

		if (null == newSubArr)
			return;

		int size = newSubArr.size();

		for (int j = 0; j < size; j++) {
			SubscriptionData subScription = newSubArr.get(j);
			// The two flags are independent: a row can be deleted while its images stay, or the
			// other way round.
			if (isClearFromDBAlso) {
				context
						.getContentResolver()
						.delete(
								ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI,
								"product_id" + "=?",
								new String[] { subScription.getReferenceId()
										.getId() });
			}

			if (isDeletingImage)
				deleteFilesWithUniqueId(context, subScription.getReferenceId()
						.getUniqueID(), Util.getThumbDir(context));
		}
	}

	private void getSubscriptionListFromDBAndCallNetwork(Context context,
			VMSCRequest reqMetaData) {
		// Broadcasts first with a null list, then queues the network request for the status.
		getSubscriptionListAndBC(context, reqMetaData.getReqId());
		Util.commonFunctionToCreateVMSCRequest(context, null,
				"/GetSubscriptionStatusEx", null, reqMetaData,
				null);
	}

	private void getSubscriptionListAndBC(Context context, ReferenceId refId) {

		sendSubscriptionDataToUI(context, refId, null);
	}

	private void sendSubscriptionDataToUI(Context context, ReferenceId refId,
			SubscriptionList slist) {
		sendCPDataBC(context, (VMSCParsedResponse) null,
				"filter.product.subscription.list", slist,
				VMSCRequestManager.class.getName(), refId);

	}

	private void CheckAndUpdateProductCategoriesInDB(Context context,
			VMSCParsedResponse vpr) {

		if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
				&& NetworkStatus.NO_ERROR == vpr.getErrorCode()
				&& vpr.getData() != null) {
			ProductCategoriesList data = (ProductCategoriesList) vpr.getData();

			// Treats a missing or empty category array from the server as no data. An empty server
			// reply therefore never removes every stored category.
			data = data == null
					|| (data != null && null == data.getCategoryArr()) ? null
					: data;
			data = null == data
					|| (data != null && data.getCategoryArr().size() == 0) ? null
					: data;

			if (data != null) {
				ProductCategoriesList pcl = getAllProductCategoriesFromDB(
						context, vpr.getReqId(), -1);
				// An empty table is handled like a missing one: every server category is then
				// inserted.
				pcl = null == pcl
						|| (pcl != null && null == pcl.getCategoryArr()) ? null
						: pcl;
				pcl = null == pcl
						|| (pcl != null && pcl.getCategoryArr().size() == 0) ? null
						: pcl;
				// Only a real insert or delete sets this, so the categories broadcast goes out
				// only when the table or cached images changed.
				boolean isDbChanged = false;

				if (null == pcl) {
					addNewProductCategoriesToList(context, data
							.getCategoryArr());
					isDbChanged = true;
				} else if (pcl != null) {
					// categories no longer sent by the server: remove their
					// rows and their cached images
					ArrayList<ProductCategory> tempList = new Util()
							.getDeletedCategoriesListIfAny(pcl
									.getCategoryArr(), data
									.getCategoryArr());

					if (tempList != null && tempList.size() > 0) {
						deleteProductCategoriesFromDB(context, tempList,
								true);
						isDbChanged = true;
					}

					// categories newly sent by the server
					tempList = new Util().getNewCategoriesListIfAny(pcl
							.getCategoryArr(), data.getCategoryArr());

					if (tempList != null && tempList.size() > 0) {
						addNewProductCategoriesToList(context, tempList);
						isDbChanged = true;
					}

					// categories whose image url changed on the server
					tempList = new Util()
							.getChangedImageUrlCategoriesListIfAny(pcl
									.getCategoryArr(), data
									.getCategoryArr());

					// For a changed image url the row is kept and only the cached image is
					// removed.
					if (tempList != null && tempList.size() > 0) {
						deleteProductCategoriesFromDB(context, tempList,
								false);// false: keep the row, delete only the image
						isDbChanged = true;
					}
				}

				if (isDbChanged) {
					sendCPDataBC(context, (VMSCParsedResponse) null,
							"filter.product.categories", null,
							VMSCRequestManager.class.getName(),
							vpr.getReqId());
				}
			}
		}// if status

	}

	// deletes the cached images of the given categories and, if
	// isClearFromDBAlso, their rows as well
	private void deleteProductCategoriesFromDB(Context context,
			ArrayList<ProductCategory> tempList, boolean isClearFromDBAlso) {

		int size = tempList.size();

		for (int j = 0; j < size; j++) {
			//deleting row information from db
			if (isClearFromDBAlso) {
				context.getContentResolver().delete(
						ColumnNames.CONTENT_CATEGORY_URI,
						"category_id" + "=?",
						new String[] { tempList.get(j).getId().getId() });
			}
			//deleting images of deleted categories
			deleteFilesWithUniqueId(context, tempList.get(j).getId()
					.getUniqueID(), Util.getThumbDir(context));
		}

	}

	private void deleteFilesWithUniqueId(Context context, final String uniqueId,
			File initialDir) {
		// Deletes every file in the directory whose name starts with uniqueId. A failure on one
		// file is ignored so the rest are still tried.
		File[] fileList = Util.getFilesWithNameStartWith(initialDir.getPath(), uniqueId);
		if (fileList != null) {
			for (File file : fileList) {
				try {
					file.delete();
				} catch (Throwable e) {
					
				}
			}
		}

	}
	// inserts only, never updates; used when db has no category entry or
	// when new entries are to be added
	private void addNewProductCategoriesToList(Context context, ArrayList<ProductCategory> tempList) {
		if (null == tempList)
			return;
		int size = tempList.size();
		for (int j = 0; j < size; j++) {
			ContentValues values = new ContentValues();

			ReferenceId refId2 = tempList.get(j).getId();
			if (null != refId2)
				values.put("category_id", refId2.getId());

			String str2 = tempList.get(j).getTitle();
			if (null != str2)
				values.put("category_name", str2);

			str2 = tempList.get(j).getDescription();
			if (null != str2)
				values.put("category_description", str2);

			str2 = tempList.get(j).getChannelImageUrl();
			if (null != str2)
				values.put("channel_image_url", str2);

			str2 = tempList.get(j).getChannelImageLocalPath();
			if (null != str2)
				values.put("channel_image_file_path",
						str2);

			// -1 means no value, so the column is left out of the insert. Null strings are left
			// out the same way.
			int nValue = tempList.get(j).getProductCount();
			if (-1 != nValue)
				values.put("product_count", nValue);

			nValue = tempList.get(j).getSortOrder();
			if (-1 != nValue)
				values.put("sort_order", nValue);

			str2 = tempList.get(j).getParentID();
			if (null != str2)
				values.put("parentid", str2);

			context.getContentResolver().insert(
					ColumnNames.CONTENT_CATEGORY_URI, values);
		}
	}

	/**
	 * A parentIDToPick of -1 reads all categories; any other value keeps only rows with that
	 * parentid. Returns null, not an empty list, when there is no cursor or no row. product_count
	 * is not read back.
	 */
	public static ProductCategoriesList getAllProductCategoriesFromDB(
			Context context, ReferenceId refId1, long parentIDToPick) {
		ProductCategoriesList pcl = null;
		Cursor cur = null;
		if (-1 == parentIDToPick)
			cur = context.getContentResolver().query(
					ColumnNames.CONTENT_CATEGORY_URI, null, null, null, null);
		else
			cur = context.getContentResolver().query(
					ColumnNames.CONTENT_CATEGORY_URI,
					null,
					"parentid" + " = " + parentIDToPick,
					null, null);

		if (null != cur) {
			if (cur.moveToFirst()) {

				int total = cur.getCount();

				pcl = new ProductCategoriesList();

				for (int i = 0; i < total; i++) {

					cur.moveToPosition(i);
					ProductCategory pc = new ProductCategory();
					String catId = cur.getString(cur
							.getColumnIndex("category_id"));
					if (null != catId) {
						ReferenceId refId = new ReferenceId();
						refId.setId(catId);
						refId.setParentId(refId1);
						pc.setId(refId);
						//local image path is derived from the id, not read from db
						pc.setChannelImageLocalPath(new ReferenceId("id.img.thumb", refId).getUniqueID());
					}

					String name = cur.getString(cur
							.getColumnIndex("category_name"));
					if (null != name)
						pc.setTitle(name);

					name = cur.getString(cur
							.getColumnIndex("category_description"));
					if (null != name)
						pc.setDescription(name);

					name = cur
							.getString(cur
									.getColumnIndex("channel_image_url"));
					if (null != name)
						pc.setChannelImageUrl(name);
					
					int nValue = cur.getInt(cur
							.getColumnIndex("sort_order"));
					
					pc.setSortOrder(nValue);

					name = cur.getString(cur
							.getColumnIndex("parentid"));
					if (null != name)
						pc.setParentID(name);

					pcl.addCategory(pc);

				}
			}
			cur.close();

		}
		return pcl;
	}

	private void updateMessageReadStatusInDB(Context context,
			VMSCParsedResponse vpr) {

		if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
				&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
			// 0: inbox, 1: sent
			int mailboxIdlocal = -1;
			// Stays -1 when the request id is neither inbox nor sent.
			if (Util.isInboxReferenceId(vpr.getReqId()))
				mailboxIdlocal = 0;
			else if (Util.isSentReferenceId(vpr.getReqId()))
				mailboxIdlocal = 1;
			ContentValues dispatchMarkValues = new ContentValues();
			dispatchMarkValues.put("mark_as_read",
					2);

			// The group case also clears pending group operations marked 2 for this mailbox and
			// account. The msisdn list comes from the parent id and goes straight into the in
			// clause, so it must already be a comma-separated list. Only the account id is bound
			// as a parameter.
			if (vpr.getReqId().getId().equalsIgnoreCase(
					"id.message.mark.group.as.read")) {

				callForAnyOperationOnMailBoxDB(context,
						ColumnNames.CONTENT_MAILBOX_URI, mailboxIdlocal, Util
								.getAuthIdFromReferenceId(vpr.getReqId()), "",
						"", dispatchMarkValues, true, vpr.getReqId(), true,
						true, true, false);

				context
						.getContentResolver()
						.delete(
								ColumnNames.CONTENT_VMS_GROUPS_OPERATION_URI,
								"mail_box_id"
										+ "="
										+ mailboxIdlocal
										+ " and "
										+ "mark"
										+ "="
										+ 2
										+ " and "
										+ "acc_id"
										+ "=?"
										+ " and "
										+ "msisdn"
										+ " in ("
										+ vpr.getReqId().getParentId().getId()
										+ ")",
								new String[] { Util.getAuthIdFromReferenceId(vpr
										.getReqId()) });

			} else if (vpr.getReqId().getId().equalsIgnoreCase(
					"id.message.mark.multiple.vms.as.read")) {

				callForAnyOperationOnMailBoxDB(context,
						ColumnNames.CONTENT_MAILBOX_URI, mailboxIdlocal, Util
								.getAuthIdFromReferenceId(vpr.getReqId()), "",
						"", dispatchMarkValues, true, vpr.getReqId(), true,
						false, true, false);

			} else if (vpr.getReqId().getId().equalsIgnoreCase(
					"id.message.mark.vms.as.read")) {

				callForAnyOperationOnMailBoxDB(context,
						ColumnNames.CONTENT_MAILBOX_URI, mailboxIdlocal, Util
								.getAuthIdFromReferenceId(vpr.getReqId()), "",
						"", dispatchMarkValues, true, vpr.getReqId(), true,
						false, true, false);
			}

		}
	}

	public static MessagesList getMessagesListFromDataAndBC(Context context,
			VMSCRequest reqMetaData,
			boolean updateUi, boolean isGroupCalls) {

		boolean callNetwork = false;
		int mailboxIdlocal = -1;
		String key_page_position_messages = "messages_page_position";
		String accountId = Util.getAuthIdFromReferenceId(reqMetaData
				.getReqId());
		MessagesList msgList = null;

		// Grouped calls keep a separate page position for the primary blogger account and for
		// other accounts. Otherwise the shared key "messages_page_position" is used.
		if (isGroupCalls) {
			if (accountId.equalsIgnoreCase(ContentProviderManager
					.getPrimaryBloggerAccountAuthIdFromDB(context))) {// Blogger
				// alerts

				key_page_position_messages = "bloggerMessagesGroupedPagePosition";

			} else {// Vms calls

				key_page_position_messages = "messagesGroupedPagePosition";

			}

		}

		if (Util.isInboxReferenceId(reqMetaData.getReqId()))
			mailboxIdlocal = 0;
		else if (Util.isSentReferenceId(reqMetaData.getReqId()))
			mailboxIdlocal = 1;

		// Stays 0 when the "extra" header is missing or not a number.
		int iPage = 0;
		try {
			iPage = Integer.parseInt((String) reqMetaData.getHttpHeaders().get(
					"extra"));// number of items already shown on the UI
		} catch (Throwable t) {
		}
		msgList = ContentProviderManager.getMessagesListFromDB(context,
				mailboxIdlocal, accountId, reqMetaData.getReqId(), true, iPage,
				isGroupCalls);

		// 25 is the page size. The network is called only when the db gave less than a full page
		// and the request has no isVBC header.
		if (reqMetaData.getHttpHeaders().get(
				"isVBC") == null
				&& 25 > msgList.getMessagesList()
				.size()) {
			callNetwork = true;
		}

		// a full page was read from db: move the page position forward
		if (25 <= msgList.getMessagesList().size()) {
			setPagePositionForMessageListing(context, true,
					key_page_position_messages);
		}

		if (callNetwork) {// fetch data from cp if exist and also call network

			// Uses the stored page position, which is moved forward each time a full page is read
			// from the db.
			int nPageToAsk = getMessagesPagePositionNumberFromDB(context,
					key_page_position_messages);
			if (isGroupCalls) {
				Util.commonFunctionToCreateVMSCRequest(context, null,
						"/GetMessagesGrouped",
						"filter.messagesGrouped", reqMetaData, nPageToAsk
								+ "");
			} else {
				Util.commonFunctionToCreateVMSCRequest(context, null,
						mailboxIdlocal == 0 ? "/GetMessagesFromMsisdn"
								: "/GetMessagesToMsisdn",
						"filter.messages.list", reqMetaData, nPageToAsk + "");

			}

		} else {
			if (updateUi) {
				msgList.getMessagesList().size();
			}
		}
		return msgList;

	}

	private void sendMessagesDataToUIBC(Context context, VMSCParsedResponse vpr, MessagesList msgList,
			String intentFilterFromC) {

		sendCPDataBC(context, (VMSCParsedResponse) vpr, intentFilterFromC, msgList,
				Provider.class.getName(), null);

	}

	private void getInboxTotalMessagesCountAndBC(Context context,
			VMSCRequest reqMetaData) {
		readAndBCInboxTotalMsgCount(context, reqMetaData);
		Util.commonFunctionToCreateVMSCRequest(context, null,
				"/GetMessageCount", null, reqMetaData, null);
	}

	private void readAndBCInboxTotalMsgCount(Context context,
			VMSCRequest reqMetaData) {

		// key is made unique per request id
		String key_inbox_total_message_count = "inbox_total_messages_count"
				+ reqMetaData.getReqId().getUniqueID();

		String total_inbox_mgs_count = getValueFromKeyValueTable(context,
				key_inbox_total_message_count);

		// Nothing is broadcast until a count has been stored for this key.
		if (null != total_inbox_mgs_count) {
			int nMessageCount = Integer.parseInt(total_inbox_mgs_count);
			MessageCount messageCount = new MessageCount();
			messageCount.setMessageCount(nMessageCount);
			sendCPDataBC(context, (VMSCParsedResponse) null, reqMetaData.getIntentFilter(),
					messageCount, Provider.class.getName(), reqMetaData
							.getReqId());
		}

	}

	private void getSentTotalMessagesCountAndBC(Context context,
			VMSCRequest reqMetaData) {
		readAndBCSentTotalMsgCount(context, reqMetaData);
		// "1" as the extra value is the only difference from the inbox total request.
		Util.commonFunctionToCreateVMSCRequest(context, null,
				"/GetMessageCount", null, reqMetaData, "1");
	}

	private void readAndBCSentTotalMsgCount(Context context,
			VMSCRequest reqMetaData) {

		// key is made unique per request id
		String key_sent_total_messages_count = "sent_total_messages_count"
				+ reqMetaData.getReqId().getUniqueID();

		String total_sent_mgs_count = getValueFromKeyValueTable(context,
				key_sent_total_messages_count);

		if (null != total_sent_mgs_count) {
			int nMessageCount = Integer.parseInt(total_sent_mgs_count);
			MessageCount MessageCount = new MessageCount();
			MessageCount.setMessageCount(nMessageCount);
			sendCPDataBC(context, (VMSCParsedResponse) null, reqMetaData.getIntentFilter(),
					MessageCount, Provider.class.getName(), reqMetaData
							.getReqId());
		}

	}

	private void readAndBCTotalMsgCount(Context context, String intent_action_filter,
			ReferenceId refId, String key) {

		String key_total_messages_count = key + refId.getUniqueID();
		String total_mgs_count = getValueFromKeyValueTable(context,
				key_total_messages_count);

		if (null != total_mgs_count) {
			int nMessageCount = Integer.parseInt(total_mgs_count);
			MessageCount messageCount = new MessageCount();
			messageCount.setMessageCount(nMessageCount);
			sendCPDataBC(context, (VMSCParsedResponse) null, intent_action_filter,
					messageCount, Provider.class.getName(), refId);
		}

	}

	private void getInboxUnreadCountAndBC(Context context,
			VMSCRequest reqMetaData) {

		// key is made unique per request id
		String key_inbox_unread_count = "inbox_unread_count"
				+ reqMetaData.getReqId().getUniqueID();

		String inbox_unread_count = getValueFromKeyValueTable(context,
				key_inbox_unread_count);

		if (null != inbox_unread_count) {
			int nMessageCount = Integer.parseInt(inbox_unread_count);
			MessageCount iuc = new MessageCount();
			iuc.setMessageCount(nMessageCount);
			sendCPDataBC(context, (VMSCParsedResponse) null, reqMetaData.getIntentFilter(), iuc,
					Provider.class.getName(), reqMetaData.getReqId());
		}

		// The cached count is broadcast first. The network request then asks for both the primary
		// and the primary blogger account, joined as "a,b".
		String commaSeperaredAuthIds = Util.checkAndEncode(ContentProviderManager
				.getPrimaryAccountAuthIdFromDB(context), "");
		commaSeperaredAuthIds = commaSeperaredAuthIds
				+ ","
				+ Util.checkAndEncode(ContentProviderManager
						.getPrimaryBloggerAccountAuthIdFromDB(context), "");

		Util.commonFunctionToCreateVMSCRequest(context, null,
				"/GetUnreadMessagesCountEx", null, reqMetaData,
				commaSeperaredAuthIds);
	}

	/**
	 * A null or blank key returns null without querying. Otherwise this returns the value of the
	 * first matching row, or null if there is none.
	 */
	public static synchronized String getValueFromKeyValueTable(Context context, String keyToSearch) {
		LogUploader.addLog(TAG,
				"getValueFromKeyValueTable");
		keyToSearch = keyToSearch == null ? "" : keyToSearch.trim();
		String toReturn = null;
		if (keyToSearch.length() > 0) {
			Cursor cursor = context.getContentResolver().query(
					ColumnNames.CONTENT_KEY_VALUE_URI, null,
					"key" + "=?", new String[] { keyToSearch },
					null);

			if (null != cursor) {
				if (cursor.moveToFirst()) {
					toReturn = cursor.getString(cursor
							.getColumnIndex("value"));
				}
				cursor.close();
			}
		}
		return toReturn;
	}

	/**
	 * Does a lookup and then an update or insert, so each key keeps a single row. The method is
	 * static synchronized so two callers in this process cannot both find no row and both insert.
	 * The key is trimmed, a blank or null key writes nothing, and a null value is stored as "". If
	 * the query returns no cursor, nothing is written.
	 */
	public static synchronized void setValueIntoKeyValueTable(Context context, String keyToSearch,
			final String value) {

		LogUploader.addLog(TAG, "setValueIntoKeyValueTable   saving value in keyvalue table for future variable access");
		keyToSearch = keyToSearch == null ? "" : keyToSearch.trim();
		final String valToInsert = value == null ? "" : value.trim();
		if (keyToSearch.length() > 0) {
			Cursor cursor = context.getContentResolver().query(
					ColumnNames.CONTENT_KEY_VALUE_URI, null,
					"key" + "=?", new String[] { keyToSearch },
					null);
			if (null != cursor) {
				int s = cursor.getCount();
				cursor.close();

				ContentValues values = new ContentValues();
				values.put("key", keyToSearch);
				values.put("value", valToInsert);
				if (s > 0) {
					context.getContentResolver().update(
							ColumnNames.CONTENT_KEY_VALUE_URI, values,
							"key" + "=?",
							new String[] { keyToSearch });
				} else {
					context.getContentResolver().insert(
							ColumnNames.CONTENT_KEY_VALUE_URI, values);
				}
			}
		}
	}

	private void checkAndUpdateMessageCount(Context context, VMSCParsedResponse vpr,
			String key) {

		String unreadCount;

		// total counts come as a grouped messages list, others as a count
		if (key.equalsIgnoreCase("inboxTotalMessagesCount")
				|| key.equalsIgnoreCase("sentTotalMessagesCount"))
		{
			unreadCount = ((MessagesList) vpr.getData())
					.getTotalGroupedMessages()
					+ "";
		} else {
			unreadCount = ((MessageCount) vpr.getData()).getMessageCount() + "";
		}

		// Stored under key plus the request's unique id. A reader must use the same prefix and
		// request id to find the value.
		setValueIntoKeyValueTable(context, key
				+ vpr.getReqId().getUniqueID(), unreadCount);

	}

	/**
	 * Reverses msgArr in place, so the caller's list comes back newest-first. Messages are
	 * collected until the one whose id equals latestVMSId, which is left out. If no id matches,
	 * every message is returned. Example: ids [5,6,7,8] with latestVMSId 6 give [8,7]. Ids must be
	 * numeric, or parseInt throws NumberFormatException.
	 */
	public ArrayList<Message> getNewMessagesList(ArrayList<Message> msgArr, int latestVMSId) {

		ArrayList<Message> newMessagesArr = new ArrayList<Message>();
		Collections.reverse(msgArr);
		int size = msgArr.size();
		for (int i = 0; i < size; i++) {
			int servermsgId = Integer.parseInt(msgArr.get(i).getId().getId());
			if (servermsgId == latestVMSId) {
				break;
			} else {
				newMessagesArr.add(msgArr.get(i));
			}
		}

		return newMessagesArr;
	}

}
