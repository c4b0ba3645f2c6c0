package selnevik.vms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.Comment;
import selnevik.vms.structs.CommentsList;
import selnevik.vms.structs.CommonContactListContainer;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.HttpRequestAttributes;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.TransactionData;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.util.Util;
import java.util.ArrayList;

public class ContentProviderManager {

    private static final String TAG = ContentProviderManager.class
            .getSimpleName();

    private void checkAndUpdateProductSubscriptionStatus(Context context,
            VMSCParsedResponse vpr, VMSCRequest vmsRequest, String action) {

        String requestUrl = "";
        // A request URL takes precedence. Otherwise the URL is read from the response data, which
        // must then be a Bundle holding "REQUEST_URL".
        if (vmsRequest != null)
            requestUrl = vmsRequest.getUrl();
        else if (vpr.getData() != null)
            requestUrl = ((Bundle) vpr.getData()).getString("REQUEST_URL");

        boolean isRegister = false;

        // The match is case-sensitive, so an "Unregister?SignUpCode=" URL does not contain
        // "Register" and is treated as an unsubscribe.
        if (requestUrl != null && requestUrl.contains("Register"))
            isRegister = true;
        else
            isRegister = false;

        // The reference id is taken from the request when there is one, otherwise from the parsed
        // response. The account id used in every query below is derived from it.
        ReferenceId refId = null;
        if(vmsRequest != null)
        	refId = vmsRequest.getReqId();
        else if(vpr != null)
        	refId = vpr.getReqId();
        final ContentValues values = new ContentValues();

        final ArrayList<String> productsArr = new ArrayList<String>();
        int response = 0;
        String authId = "";
        if (refId != null) {
            authId = Util.getAuthIdFromReferenceId(refId);
        }

        String calledAction = "";
        if (vmsRequest != null) {
            calledAction = vmsRequest.getIntentFilter();
        } else {
            calledAction = action;
        }

        // For the multi-select filter, the product ids come from the SignUpCode list in the URL.
        // For example, "...Register?SignUpCode=12,34&Msisdn=..." becomes "12,34" and then the
        // products "12" and "34".
        if (calledAction
                        .equalsIgnoreCase("filter.multiple.product.subscribe.from.list")) {

            String actualUrl = requestUrl;

            // The prefix is removed only when the URL holds that exact string. Cutting at
            // "&Msisdn" drops everything after the code list.
            if (isRegister) {
                actualUrl = actualUrl.replace(
                        "http://service.example/vmsb/vmsb.asmx/Register?SignUpCode=", "");
                actualUrl = actualUrl.split("&Msisdn")[0];
            } else {
                actualUrl = actualUrl
                        .replace(
                                "http://service.example/vmsb/vmsb.asmx/Unregister?SignUpCode=",
                                "");
                actualUrl = actualUrl.split("&Msisdn")[0];

            }
            for (String productToken : actualUrl.split(",")) {
                productsArr.add(productToken);
            }
        } else {
            // A single subscribe takes its product id from the parent of the request's reference
            // id.
            productsArr.add(refId.getParentId().getId());
        }

        // When registering, an existing row is marked active. When unregistering, the row is
        // deleted outright. The same values object is reused for every product in the list.
        for (String productID : productsArr) {
            if (isRegister) {
                values.put("active", "1");

                response = context
                        .getContentResolver()
                        .update(
                                ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI,
                                values,
                                "product_id=? and acc_id=?",
                                new String[] { productID, authId });
            } else {
                response = context
                        .getContentResolver()
                        .delete(
                                ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI,
                                "product_id=? and acc_id=?",
                                new String[] { productID, authId });
            }

            if (response == 0 && isRegister) // no subscription row yet: copy it from the products data
            {
                Cursor productsCursor = null;

                productsCursor = context.getContentResolver().query(
                        ColumnNames.CONTENT_PRODUCTS_URI, null,
                        "product_id=? and acc_id=?",
                        new String[] { productID, authId }, null);

                // If the products table has no match, the popular products table is used as the
                // second source for the subscription row.
                if (productsCursor == null
                        || (productsCursor != null && productsCursor.getCount() <= 0)) {
                    productsCursor = context.getContentResolver().query(
                            ColumnNames.CONTENT_POPULAR_PRODUCTS_URI, null,
                            "product_id=? and acc_id=?",
                            new String[] { productID, authId }, null);
                }

                if (productsCursor != null && productsCursor.getCount() > 0) {
                    // Only the first matching row is copied, even if several rows share the
                    // product and account id.
                    productsCursor.moveToNext();
                    values.put("acc_id", authId);
                    values.put("shortCode", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("shortCode")));
                    values.put("name", productsCursor.getString(productsCursor
                            .getColumnIndex("name")));
                    values.put("title", productsCursor.getString(productsCursor
                            .getColumnIndex("title")));
                    values.put("category", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("category")));
                    values.put("price_text", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("price_text")));
                    values.put("promo_video", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("promo_video")));
                    values.put("promo_picture", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("promo_picture")));
                    values.put("thumb_local_path", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("thumb_local_path")));
                    values.put("text", productsCursor.getString(productsCursor
                            .getColumnIndex("text")));
                    values.put("subscribe_url", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("subscribe_url")));
                    values.put("unsubscribe_url", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("unsubscribe_url")));
                    values.put("is_premium_blog", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("is_premium_blog")));
                    values.put("keyword", productsCursor
                            .getString(productsCursor.getColumnIndex("keyword")));
                    values.put("sms_number", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("sms_number")));
                    values.put("product_id", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("product_id")));
                    values.put("sms_buy", productsCursor.getString(productsCursor
                            .getColumnIndex("sms_buy")));
                    values.put("promo_video_3gp", productsCursor
                            .getString(productsCursor
                                    .getColumnIndex("promo_video_3gp")));
                    // "type" is the only column copied as an int. Every other column is copied as
                    // a string.
                    values.put("type", productsCursor.getInt(productsCursor
                            .getColumnIndex("type")));

                    values.put("id", productsCursor.getString(productsCursor
                            .getColumnIndex("id")));

                    if (isRegister)
                        values.put("active", "1");
                    else
                        values.put("active", "0");

                    // An insert failure is logged and not rethrown, so the remaining products in
                    // the list are still processed.
                    try {
                        context.getContentResolver().insert(
                                ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI,
                                values);

                    } catch (Exception e) {
                        LogUploader.addLog(TAG,e);
                    }
                    productsCursor.close();
                }
            }
        }
        // This runs once after all products are handled and always fires, even when no row
        // changed. Listeners get an "id.subscriptions" reference scoped to the account id.
        ReferenceId refIdTemp = new ReferenceId("id.subscriptions",
                new ReferenceId(authId, null));
        sendCPDataBC(context, null, "filter.product.subscribe",
                null, Provider.class.getName(), refIdTemp);
    }
    
    /**
     * Only VMSCRequest and Bundle are handled. Any other Parcelable is ignored after logging.
     */
    public void putRequest(Context context, Parcelable parcelableMetaData) {
        LogUploader.addLog(TAG, "putRequest() ContentProviderManager.java ");
        if (parcelableMetaData instanceof VMSCRequest) {
            LogUploader.addLog(TAG, "putRequest() ContentProviderManager.java  VMSCRequest ");
            VMSCRequest requestMetaData = (VMSCRequest) parcelableMetaData;
            processRequestMetaData(context, requestMetaData);
        } else if (parcelableMetaData instanceof Bundle) {
            LogUploader.addLog(TAG, "putRequest() ContentProviderManager.java Bundle");
            Bundle bundleMetaData = (Bundle) parcelableMetaData;
            processUserDataMetaData(context, bundleMetaData);
        }
    }

    private void processUserDataMetaData(Context context, Bundle bundleMetaData) {
        VMSCRequest requestMetaData = (VMSCRequest) bundleMetaData
                .getParcelable("requestMetaData");
        ArrayList<Message> msgList = bundleMetaData
                .getParcelableArrayList("selectedMessages");
        if (msgList != null) {
            processMessagesList(context, requestMetaData, msgList);
        } else {
            // A country is read only when no message list was given. The country table is written
            // before the request is dispatched, so handlers see the new data.
            Country country = (Country) bundleMetaData
                    .getParcelable("c2dmRegistrationToken");
            fillCountryTableWithData(context, country, true);
            processRequestMetaData(context, requestMetaData);
        }
    }

    private void processRequestMetaData(Context context,
            VMSCRequest requestMetaData) {
        // CLEAN requests are forwarded unchanged and never reach the id dispatch below. Ids are
        // compared case-insensitively, the first match wins, and an unmatched id does nothing.
        if (VMSCRequestMode.CLEAN == requestMetaData.getRequestMode()) {
            Util.sendVMSCRequestBC(context, requestMetaData);
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.img.thumb")) {
            Util.commonFunctionToCreateVMSCRequest(context, null,
                    "/tempImageDownloadRequestURL", null, requestMetaData,
                    requestMetaData.getUrl());
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.outbox")) {
            new HandleOutboxData().handlePutRequestData(context,
                    requestMetaData);
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.status")) {
            getOutboxStatusFromDBAndBC(context, requestMetaData);
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.allCountriesList")) {
            getCountriesListAndBC(context, requestMetaData);
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.accountsList")) {
            getAccountsDataAndBC(context, requestMetaData);
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.unreadCount")
                && Util.isInboxReferenceId(requestMetaData.getReqId()))
            getInboxUnreadCountAndBC(context, requestMetaData);
        else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.totalMessagesCount")) {
            // Any reference that is not an inbox reference is counted as sent.
            if (Util.isInboxReferenceId(requestMetaData.getReqId()))
                getInboxTotalMessagesCountAndBC(context, requestMetaData);
            else
                getSentTotalMessagesCountAndBC(context, requestMetaData);
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.getMessagesFromMsisdn")) {
            getMessagesListFromDataAndBC(context, requestMetaData, true, false);
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.categories")) {
            // categories need no handling here
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.subscriptions")) {
            getSubscriptionListFromDBAndCallNetwork(context, requestMetaData);
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.products")) {
            getProductsListFromDBAndCallNetwork(context, requestMetaData);
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.subscribe")) {
            // The network request is sent first. The local subscription table is then updated
            // straight away, but only for the two list filters, without waiting for a response.
            sendVMSCRequestForProductSubscibeOrUnsubscribe(context,
                    requestMetaData);
            if (requestMetaData.getIntentFilter().equalsIgnoreCase(
                    "filter.product.subscribe.from.list")
                    || requestMetaData.getIntentFilter()
                            .equalsIgnoreCase(
                                    "filter.multiple.product.subscribe.from.list"))
                checkAndUpdateProductSubscriptionStatus(context, null,
                        requestMetaData, "");

        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.purchase")) {
            // For "id.purchase" the request object must itself be a TransactionData, or this cast
            // throws ClassCastException.
            updateTransactionsTableAndCallNetwork(context,
                    (TransactionData) requestMetaData);

        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.startCrashedUploads")) {
            // crashed uploads need no handling here
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.clearAllAppData")) {
            clearAllDataTables(context);

        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.userCountryData")) {
            getUserCountryDataAndSendBC(context, requestMetaData);

        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.getMessageSince")) {
            getLatestTimeAndCallGetMessageSince(context, requestMetaData);

        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.dirgetvmssince")) {
            getLatestTimeAndCallGetMediaBankMessageSince(context, requestMetaData);

        }  else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.getActionList")) {
            callGetActionListForUpdates(context, requestMetaData);
        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.dirgetactionlist")) {
            callGetActionListForMediaBankUpdates(context, requestMetaData);
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.getOutboxCount")) {
            getOutboxCountAndBC(context, requestMetaData.getReqId(),
                    requestMetaData.getIntentFilter());
        } else if(requestMetaData.getReqId().getId().equalsIgnoreCase("id.recentRecipients.MobileNumber")){
            getRecentRecipientsContactsDataAndBC(context, requestMetaData);
        } else if(requestMetaData.getReqId().getId().equalsIgnoreCase("id.recentRecipients.EmailId")){
            getRecentRecipientsContactsDataAndBC(context, requestMetaData);
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.deviceHistoryData")) {
            // With no stored "numberOfVmsToSave", the history size defaults to 3. A stored value
            // that is not a number makes parseInt throw NumberFormatException.
            String vmscUrlFromPreferences =getValueFromKeyValueTable(context, "numberOfVmsToSave");
            
           int numberOfVMSToBeSaved =3 ;
            if(vmscUrlFromPreferences!=null)
                numberOfVMSToBeSaved=Integer.parseInt(vmscUrlFromPreferences);
            sendBCSavedHistoryVMSNumber(context, numberOfVMSToBeSaved, requestMetaData );
        } else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.deleteDataOnDeviceStorageLow")) {
            String vmscUrlFromPreferences =getValueFromKeyValueTable(context, "numberOfVmsToSave");
            
           // The same key defaults to 50 here, so when nothing is stored, low-storage cleanup
           // keeps more messages than the history request reports.
           int numberOfVMSToBeSaved =50 ;
            if(vmscUrlFromPreferences!=null)
                numberOfVMSToBeSaved=Integer.parseInt(vmscUrlFromPreferences);
            deleteMailBoxOnLowStorage(context, numberOfVMSToBeSaved);
        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.getDashboardBanner")) {
            callGetDashboardBanner(context, requestMetaData);
        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.getUpdateRequiredMessagesAndUpdate")) {
            getUpdateRequiredMessagesAndUpdate(context, requestMetaData);
        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.getUpdateRequiredMediaBankMessagesAndUpdate")) {
            getUpdateRequiredMediaBankMessagesAndUpdate(context, requestMetaData);
        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.getProductSubscriptionData")) {
            getUpdatedDataForSubscribedProduct(context, requestMetaData);
        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.sendGroupsList")) {
            getGroupsDataAndBC(context, requestMetaData.getReqId(),requestMetaData.getIntentFilter() );
        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.profile.db")) {
            getUserInfoFromDBandBC(context, requestMetaData.getReqId(), requestMetaData.getIntentFilter());
        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.primaryAccountData")) {
        	getPrimaryAccountDataAndBC(context,requestMetaData);
        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.pendingReadDeleteOperation")) {
        	// Pending read/delete operations on messages are started before pending group
        	// operations. Both run for this one id.
        	checkAndCallNetworKToDoPendingOperationsOnMessages(context,requestMetaData);
        	callForGroupOfflineOperationOnServer(context,requestMetaData);
        }else if (requestMetaData.getReqId().getId()
                .equalsIgnoreCase("id.ifMsisdnExist")) {
        	fillGetMsisdnExistVMSCRequest(context,requestMetaData);
        }
    }
    
    private void fillGetMsisdnExistVMSCRequest(Context context,
			VMSCRequest requestMetaData) {
    	// The STATOIL mode uses a fixed partner URL. Every other mode builds the URL from the
    	// configured base URL.
    	if(ApplicationStartPoint.getAppMode()==ApplicationMode.STATOIL)
    		requestMetaData.setUrl("http://service.example/vmsc/partnerservice.asmx/CheckMsisdnExist");
    	else
        requestMetaData.setUrl(getBaseUrl(context)+"/CheckMsisdnExist");
		
		HttpRequestAttributes attrib = new HttpRequestAttributes();
		attrib.setAllowUserInteraction(true);
		// Both connect and read timeouts are 30000 ms, which is 30 seconds.
		attrib.setConnectTimeout(30000);
		attrib.setInstanceFollowRedirects(true);
		attrib.setReadTimeout(30000);
		attrib.setRequestMethod("POST");
		requestMetaData.setHttpAttrib(attrib);
		
		Util.sendVMSCRequestBC(context, requestMetaData);
	}

	/**
	 * Groups are listed newest first by time_stamp. When the cursor is null or empty the list
	 * stays null, and the broadcast is still sent with null.
	 */
	void getGroupsDataAndBC(Context context, ReferenceId refid,String intentFilter) {
        final String selectionArgs = null;
         Cursor cursor = context.getContentResolver().query(
                ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, null,
                selectionArgs, null, "time_stamp DESC");
        
        CommonContactListContainer getSavedGroupList = null;
        
         if (cursor != null) {
             if(cursor.moveToFirst()){
            	 getSavedGroupList = new CommonContactListContainer();
            	 int groupCount = cursor.getCount();
                 for (int counter = 0; counter < groupCount; counter++) {
                	 cursor.moveToPosition(counter);
                	 CommonContactsData commongroupData = new CommonContactsData(); 
                	 commongroupData.setContact_type(cursor.getInt(cursor.getColumnIndex("type")));              	 
                	 commongroupData.setName(cursor.getString(cursor.getColumnIndex("name")));
                	 commongroupData.setGroup_id(cursor.getInt(cursor.getColumnIndex("_id")));
                	 commongroupData.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                	 commongroupData.setMsisdn(cursor.getString(cursor.getColumnIndex("msisdn")));
                	 commongroupData.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                	 commongroupData.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                	 commongroupData.setContact_id(cursor.getInt(cursor.getColumnIndex("contact_id")));
                	 
                	 getSavedGroupList.getCommonContactList().add(commongroupData);
                 }
             }
            cursor.close();
         }
    	sendCPDataBC(context, null, intentFilter, getSavedGroupList,
    			Provider.class.getName(), refid);
    }
    
    /**
     * This returns the members joined with a trailing comma, e.g. two phone members give
     * "123,456,". It returns "" when the group has no rows. Members whose type is neither 1 nor 2
     * are skipped.
     */
    public static String getGroupsDataFromGroupID(final Context context, int groupID) {
        String groupReceipients="";
        // groupID is an int, so concatenating it into the selection can only produce a number.
        final String whereClause ="group_id" + " = "+ groupID;
     
         final Cursor cursor = context.getContentResolver().query(
                ColumnNames.CONTENT_SEND_GROUPS_URI, null,
                whereClause, null, null);
        
         if (cursor != null) {
             if(cursor.moveToFirst()){
            	 int groupCount = cursor.getCount();
                 for (int counter = 0; counter < groupCount; counter++) {
                	 cursor.moveToPosition(counter);
                	 // type 1 holds a phone number, type 2 an e-mail address
                	 if(cursor.getInt(cursor.getColumnIndex("type"))==1)              	 
                		 groupReceipients+=cursor.getString(cursor.getColumnIndex("msisdn"))+",";
                	 else if(cursor.getInt(cursor.getColumnIndex("type"))==2)
                		 groupReceipients+=cursor.getString(cursor.getColumnIndex("email"))+",";
                	 
                 }
             }
            cursor.close();
         }
    	return groupReceipients;
    }
    
    
    /**
     * Inbox and sent references filter by the message id taken from the reference, and productId
     * is ignored. Any other reference filters by productId. Comments are ordered newest first by
     * the "created" column.
     */
    public static CommentsList getAllCommentsListFromDB(Context context,
            ReferenceId refId, String productId) {
        
    	String where;
    	String whereArg;
        if (Util.isInboxReferenceId(refId)  || Util.isSentReferenceId(refId)) {
            where = "vms_id=?";
            whereArg = String.valueOf(Util.getVMSIdFromRef(refId));
        } else {
            where = "product_id=?";
            whereArg = String.valueOf(productId);
        }
        
        Cursor cursor = context.getContentResolver().query(
                ColumnNames.CONTENT_COMMENTS_URI,
                null,
                "auth_id=? and " + where,
                new String[] {
                        String.valueOf(Util.getAuthIdFromReferenceId(refId)),
                        whereArg }, "created desc");

        // This stays null when there are no matching comments, so callers must handle null rather
        // than an empty list.
        CommentsList commentsList=null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                commentsList=new CommentsList();    
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    Comment comment = new Comment();

                    String owner = cursor.getString(cursor.getColumnIndex("owner"));
                    boolean isOwner = false;
                    // Only the stored value "1" marks a comment as the user's own. Null or any
                    // other value means not owned.
                    if ("1".equalsIgnoreCase(owner)) {
                        isOwner = true;
                    }
                    comment.setCommentOwner(isOwner);
                    comment.setCreated(cursor.getString(cursor
                            .getColumnIndex("created")));
                    comment.setText(cursor.getString(cursor
                            .getColumnIndex("text")));
                    comment.setUserName(cursor.getString(cursor
                            .getColumnIndex("username")));
                    // Each comment id is created as a child of the reference it was queried for.
                    comment.setId(new ReferenceId(cursor.getString(cursor
                            .getColumnIndex("comment_id")), refId));
                    commentsList.addComment(comment);
                }
            }
            cursor.close();
        }
        return commentsList;
    }
    
    /* Fetches the messages count for the reference's MSISDN from the grouped mailbox table */
	public static int getMessagesCountFromMsisdnDB(Context context,ReferenceId refId) {
		// A reference that is neither inbox nor sent keeps mailbox id -1 and is queried with that
		// value as-is.
		int mailBoxId=-1;
		if ( Util.isInboxReferenceId(refId)){		//if inbox reference then mailboxid is 0
			mailBoxId=0;
		}
        else if ( Util.isSentReferenceId(refId)){	//if sent reference then mailboxid is 1
        	mailBoxId=1;
        }
        Cursor cursor = null;
        // A failed query is printed and skipped, so the method returns 0 instead of throwing.
        try {
			cursor = context.getContentResolver().query(
			        ColumnNames.CONTENT_MAILBOX_GROUPED_URI,
			        new String[]{"messages_count"},
			        "acc_id=? and "
			                + "mail_box_id" + " = "
			                + mailBoxId + " and "
			                + "msisdn" + "=?",
			        new String[] {
			                String.valueOf(Util.getAuthIdFromReferenceId(refId)),
			                String.valueOf(Util.getMSISDNFromRef(refId)) }, null);
		} catch (Exception e) {
			e.printStackTrace();
		}        
        int count = 0;
        if (cursor != null) {
            // Only the first row is read. A null or non-numeric messages_count leaves the count at
            // 0.
            if (cursor.moveToNext()) {
            	try {
                	if(cursor.getString(cursor.getColumnIndex("messages_count"))!= null)
                		count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("messages_count")));
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            }
            cursor.close();        
        }
        return count;
    }

}
