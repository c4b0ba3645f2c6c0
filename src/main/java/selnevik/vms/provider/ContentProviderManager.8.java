package selnevik.vms.provider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.SubscriptionList;
import selnevik.vms.structs.TransactionData;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.Util;
import java.util.ArrayList;

public class ContentProviderManager 
{
	private static final String TAG = ContentProviderManager.class.getSimpleName();
	
	private void fillCountryTableWithData(Context context, Country myCountry, boolean isSaveToPreferences)
	{
		// clear the tables
		context.getContentResolver().delete(ColumnNames.CONTENT_MY_COUNTRY_URI, null, null);
				// prepare list of values to insert
			ContentValues values = new ContentValues();
			values.put("country_code", myCountry.getmCountryCode());
			values.put("country_name", myCountry.getmCountryName());
			values.put("flag", myCountry.getmFlag());
			values.put("idd", myCountry.getmIDD());
			values.put("iso_country_code", myCountry.getmIsoCountryCode());
			values.put("lang", myCountry.getmLang());
			values.put("mask", myCountry.getmMask());
			values.put("minimum_length", myCountry.getmMinimumLength());
			values.put("ndd", myCountry.getmNDD());
			values.put("shortcodes", myCountry.getmSMSNumber());
			values.put("vmsc", myCountry.getmVmsc());
			LogUploader.addLog(TAG, "Country Details : "+values.toString());
			context.getContentResolver().insert(ColumnNames.CONTENT_MY_COUNTRY_URI, values);
			
			// Save data to preferences
			if(isSaveToPreferences)
			{
				SharedPreferences pref = context.getSharedPreferences("account_data", 0); 
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("country_code", myCountry.getmCountryCode());
				editor.putString("country_name", myCountry.getmCountryName());
				editor.putString("country_flag", myCountry.getmFlag());
				editor.putString("country_idd", myCountry.getmIDD());
				editor.putString("iso_country_code", myCountry.getmIsoCountryCode());
				editor.putString("country_lang", myCountry.getmLang());
				editor.putString("country_mask", myCountry.getmMask());
				editor.putString("country_min_length", myCountry.getmMinimumLength());
				editor.putString("country_ndd", myCountry.getmNDD());
				editor.putString("country_sms_number", myCountry.getmSMSNumber());
				editor.putString("country_vmsc", myCountry.getmVmsc());
				editor.commit();
			}
	}
	
	public static String getBaseUrl(Context context)
	{
		String baseUrl = null;
		String[] projection = {"vmsc"};
		Cursor c = context.getContentResolver().query(ColumnNames.CONTENT_MY_COUNTRY_URI, projection, null, null, null);
		if(c != null)
		{
			if(c.moveToFirst())
			{
				baseUrl = c.getString(c.getColumnIndex("vmsc"));
			}
			c.close();
		}
		// fall back to the default server when no country is stored
		if(baseUrl == null)
		{
			baseUrl = VMSConstants.serverAddress;
		}
		return baseUrl;
	}
	
	public static String getUserIsoCountryCode(Context context)
	{
		String isoCountryCode = null;
		String[] projection = {"iso_country_code"};
		Cursor c = context.getContentResolver().query(ColumnNames.CONTENT_MY_COUNTRY_URI, projection, null, null, null);
		if(c != null)
		{
			if(c.moveToFirst())
			{
				isoCountryCode = c.getString(c.getColumnIndex("iso_country_code"));
			}
			c.close();
		}
		return isoCountryCode;
	}
	
	private String getUserMsisdn(Context context)
	{
		String msisdn = null;
		Account account = getPrimaryAccountFromDB(context);
		if(account != null && account.getMsisdn() != null)
		{
			msisdn = account.getMsisdn();
		}
		return msisdn;
	}
	
	private void clearAllDataTables(Context context)
	{
		context.getContentResolver().delete(ColumnNames.CONTENT_ACCOUNTS_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_CATEGORY_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_KEY_VALUE_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_MAILBOX_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_OUTBOX_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_PRODUCTS_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_RECIPIENTS_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_TRANSACTIONS_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_MY_COUNTRY_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_MAILBOX_GROUPED_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_COMMENTS_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_SEND_GROUPS_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_USER_PROFILE_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_BASIC_PROFILE_URI, null, null);
		context.getContentResolver().delete(ColumnNames.CONTENT_POPULAR_PRODUCTS_URI, null, null);
		
		// Clear preferences file
		SharedPreferences mSharedPref = context.getSharedPreferences("account_data", 0);
		SharedPreferences.Editor editor = mSharedPref.edit(); 
		editor.clear();
		editor.commit();
	}
	
	private void deleteItemFromDB(Context context, VMSCRequest vr)
	{
		if(Util.hasMatchingReferenceId(vr.getReqId(), "id.outbox"))
		{
			deleteOutboxItemFromDBAndCancelNetworkCalls(context, vr);
			checkOutboxDBAndStartNextUpload(context, vr.getReqId());
			Util.sendBCToCPGetOutboxData(context, vr.getReqId().getParentId());
			getOutboxCountAndBC(context, vr.getReqId(), "filter.getOutboxCount");
		}
		else if(Util.isInboxReferenceId(vr.getReqId()))
		{
			
		}
		else if(Util.isSentReferenceId(vr.getReqId()))
		{
			
		}
	}

	private void sendRequestToCPForTotalMessageCount(Context context, ReferenceId refId)
	{
		if(Util.isInboxReferenceId(refId))
		{
			Util.sendDataRequestToCP(context, 
							 Util.generateReferenceIdForMessages("id.totalMessagesGroupedCount", true, Util.getAuthIdFromReferenceId(refId)), 
							 "filter.inbox.total.messages.count", VMSCRequestMode.NEW_SINGLE, 2);
		}
		else
		{
			Util.sendDataRequestToCP(context, 
					 Util.generateReferenceIdForMessages("id.totalMessagesCount", false, Util.getAuthIdFromReferenceId(refId)), 
					 "filter.sent.total.messages.count", VMSCRequestMode.NEW_SINGLE, 2);
		}
	}
	
	private void deleteMailBoxRowIfSuccess(Context context, VMSCParsedResponse vpr)
	{
		if((NetworkStatus.NO_ERROR == vpr.getErrorCode()) &&
				(VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) &&
				(null != vpr.getReqId()))
		{
			int mailBoxId = -1;
			if(Util.isInboxReferenceId(vpr.getReqId()))
			{
				mailBoxId = 0;
			}
			else if(Util.isSentReferenceId(vpr.getReqId()))
			{
				mailBoxId = 1;
			}
			
			if(vpr.getReqId().getId().equalsIgnoreCase("id.groupdelete"))
			{
				// remove grouped entry
				callForAnyOperationOnMailBoxDB(context, ColumnNames.CONTENT_MAILBOX_URI, mailBoxId, 
						Util.getAuthIdFromReferenceId(vpr.getReqId()), "", "", null, 
						false, vpr.getReqId(), true, true, true, false);
				
				context.getContentResolver().delete(ColumnNames.CONTENT_VMS_GROUPS_OPERATION_URI, 
						"mail_box_id="+mailBoxId+" and mark=1 and acc_id='"+
						Util.getAuthIdFromReferenceId(vpr.getReqId())+"' and msisdn in ("+
						vpr.getReqId().getParentId().getId()+")", 
						null);
			}
			else if(vpr.getReqId().getId().equalsIgnoreCase("id.multiplevmsdelete"))
			{
				// remove multiple vmss
				callForAnyOperationOnMailBoxDB(context, ColumnNames.CONTENT_MAILBOX_URI, mailBoxId, 
						Util.getAuthIdFromReferenceId(vpr.getReqId()), "", "", null, 
						false, vpr.getReqId(), true, false, true, false);
			}
			else if(vpr.getReqId().getId().equalsIgnoreCase("id.singlevmsdelete"))
			{
				// remove single items
				callForAnyOperationOnMailBoxDB(context, ColumnNames.CONTENT_MAILBOX_URI, mailBoxId, 
						Util.getAuthIdFromReferenceId(vpr.getReqId()), "", "", null, 
						false, vpr.getReqId(), false, false, true, false);
			}
			sendRequestToCPForTotalMessageCount(context, vpr.getReqId());
		}
	}
	
	public static int getTotalMessageCountFromMsisdn(Context context, VMSCRequest vr)
	{
		int mailBoxId = 0;
		if(Util.isInboxReferenceId(vr.getReqId()))
		{
			mailBoxId = 0;
		}
		else if(Util.isSentReferenceId(vr.getReqId()))
		{
			mailBoxId = 1;
		}
		int msgCount = 0;
		
		Cursor c = null;
		try{
			 c = context.getContentResolver().
				query(ColumnNames.CONTENT_MAILBOX_URI,
						null,
						"mail_box_id=? and acc_id=? and mark_as_delete='0'" + 
						" and from_number=?",
						new String[]{String.valueOf(mailBoxId),
								Util.getAuthIdFromReferenceId(vr.getReqId()),
								vr.getReqId().getParentId().getId()}, 
						null);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(c != null){
			msgCount = c.getCount();
			c.close();
		}
		return msgCount;
	}
	
	public static void updateUIForDeletedVMS(Context context, VMSCRequest vr, int totalMsisdnCount)
	{
		VMSCParsedResponse vpr = new VMSCParsedResponse();
		vpr.setBcSource(Provider.class.getName());
		vpr.setData(null);
		vpr.setErrorCode(NetworkStatus.NO_ERROR);
		vpr.setReqId(vr.getReqId());
		vpr.setResponseCode(VMSCResponseStatus.SUCCESS);
		
		Intent i = new Intent(vr.getIntentFilter());
		i.putExtra("msisdnMessageCount", totalMsisdnCount);
		Bundle sendBundle = new Bundle();
		sendBundle.putParcelable("resultMetaData", vpr);
		i.putExtras(sendBundle);
		
		context.sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
	}
	
	private void checkAndCallNetworKToDoPendingOperationsOnMessages(Context context, VMSCRequest vr)
	{
		// first check for pending delete operations on received mail and call network
		String vmsIds_deleted = getMessagesFromMailbox(context, 0, true);
		if(!(vmsIds_deleted == null) && !(vmsIds_deleted.equalsIgnoreCase("")))
		{
			ReferenceId refId = new ReferenceId();
			refId.setId("id.multiplevmsdelete");
			refId.setParentId(new ReferenceId(vmsIds_deleted, new ReferenceId("id.inbox", new ReferenceId(Util.getAuthIdFromReferenceId(vr.getReqId()), null))));
			Util.commonFunctionToCreateVMSCRequest(context, refId, "/DeleteVMSEx", "filter.deleteVMS", null, null);
		}
		// now check for pending deletes on sent mail
		vmsIds_deleted = getMessagesFromMailbox(context, 1, true);
		if(!(vmsIds_deleted == null) && !(vmsIds_deleted.equalsIgnoreCase("")))
		{
			ReferenceId refId = new ReferenceId();
			refId.setId("id.multiplevmsdelete");
			refId.setParentId(new ReferenceId(vmsIds_deleted, new ReferenceId("id.sent", new ReferenceId(Util.getAuthIdFromReferenceId(vr.getReqId()), null))));
			Util.commonFunctionToCreateVMSCRequest(context, refId, "/DeleteVMSEx", "filter.deleteVMS", null, null);
		}
		// lastly, check for read operations on messages
		String vmsIds_read = getMessagesFromMailbox(context, 0, false);
		if(!(vmsIds_read == null) && !(vmsIds_read.equalsIgnoreCase("")))
		{
			ReferenceId refId = new ReferenceId();
			refId.setId("id.message.mark.multiple.vms.as.read");
			refId.setParentId(new ReferenceId(vmsIds_read, new ReferenceId("id.inbox", new ReferenceId(Util.getAuthIdFromReferenceId(vr.getReqId()), null))));
			Util.commonFunctionToCreateVMSCRequest(context, refId, "/MarkVMSASReadEx", "filter.message.mark.vms.as.read", null, null);
		}
	}
	
	private String getMessagesFromMailbox(Context context, int mailBoxId,boolean isDelete){
		String vmsids = "";
		String whereClause;
		
		if(isDelete) 
			whereClause = "mail_box_id='"+mailBoxId+"' and mark_as_delete='1'";
		else
			whereClause = "mail_box_id='"+mailBoxId+"' and mark_as_read='1'";
		
		Cursor c = null;
		c = context.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_URI, null, whereClause, null, null);
		if(c != null){
			if(c.moveToFirst()){
				int count = c.getCount();
				for(int i=0;i<count;i++){
					c.moveToPosition(i);
					if(vmsids == "")
						vmsids = c.getString(c.getColumnIndex("vms_id"));
					else
						vmsids += ","+c.getString(c.getColumnIndex("vms_id"));
				}
			}
			c.close();
		}
		return vmsids;
	}

	private void deleteRowIfSuccessFromTransactionsTable(Context context, VMSCParsedResponse vpr)
	{
		if((VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) &&
				(NetworkStatus.NO_ERROR == vpr.getErrorCode()))
		{
			context.getContentResolver().delete(ColumnNames.CONTENT_TRANSACTIONS_URI, 
					"product_id=?", new String[]{vpr.getReqId().getId()});
		}
	}
	
	private void updateTransactionsTableAndCallNetwork(Context context, TransactionData txData)
	{
		if(txData != null)
		{
			fillTransactionsTableWithData(context, txData);
			
			Util.commonFunctionToCreateVMSCRequest(context, null, "/PurchaseProduct", null, txData, txData.getOrderId());
		}
	}
	
	private void fillTransactionsTableWithData(Context context, TransactionData txData)
	{
		ContentValues values = new ContentValues();
		String productId = txData.getReqId().getId();
		if(productId != null)
			values.put("product_id", productId);
		String accId = Util.getAuthIdFromReferenceId(txData.getReqId());
		if(accId != null)
			values.put("acc_id", accId);
		String orderId = txData.getOrderId();
		if(orderId != null)
			values.put("order_id", orderId);
		
		values.put("is_reported", txData.isReported());
		
		context.getContentResolver().insert(ColumnNames.CONTENT_TRANSACTIONS_URI, values);
	}
	
	private void CheckAndUpdateProductsListInDB(Context context, VMSCParsedResponse vpr)
	{
		if((VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) &&
				(NetworkStatus.NO_ERROR == vpr.getErrorCode()))
		{
			SubscriptionList productsListComingFromCloud = (SubscriptionList) vpr.getData();
			if(productsListComingFromCloud == null)
				productsListComingFromCloud = null;
			else if(productsListComingFromCloud.getSubList() == null)
				productsListComingFromCloud = null;
			else if(productsListComingFromCloud.getSubList().size() == 0)
				productsListComingFromCloud = null;
			
			if(productsListComingFromCloud != null)
			{
				SubscriptionList productsListFromDB = getProductsListFromDB(context, vpr.getReqId(), vpr.getReqId().getParentId().getId());
				
				if(productsListFromDB == null)
					productsListFromDB = null;
				else if(productsListFromDB.getSubList() == null)
					productsListFromDB = null;
				else if(productsListFromDB.getSubList().size() == 0)
					productsListFromDB = null;
				
				boolean isDBChanged = false;
				
				if(productsListFromDB == null)
				{
					// Add the whole list from Cloud to DB 
					addNewProductsToDB(context, vpr, productsListComingFromCloud.getSubList());
					isDBChanged = true;
				}
				else if(productsListFromDB != null)
				{
					ArrayList<SubscriptionData> listToAdd = new Util().getNewProductsListIfAny(productsListFromDB.getSubList(), productsListComingFromCloud.getSubList());
					if(listToAdd != null && listToAdd.size() > 0)
					{
						addNewProductsToDB(context, vpr, listToAdd);
						isDBChanged = true;
					}
					
					ArrayList<SubscriptionData> listToDelete = new Util().getDeletedProductssListIfAny(productsListFromDB.getSubList(), productsListComingFromCloud.getSubList());
					if(listToDelete != null && listToDelete.size() > 0)
					{
						deleteProductsFromDB(context, listToDelete, true);
						isDBChanged = true;
					}
					
					ArrayList<SubscriptionData> listForImagesUpdate = new Util().getChangedImageUrlProductsListIfAny(productsListFromDB.getSubList(), productsListComingFromCloud.getSubList());
					if(listForImagesUpdate != null && listForImagesUpdate.size() > 0)
					{
						deleteProductsFromDB(context, listForImagesUpdate, false);
						isDBChanged = true;
					}
				}
				if(isDBChanged)
				{
					// broadcast this new list to UI
					getProductslistFromDBAndBC(context, vpr.getReqId(), "filter.products.list", vpr.getReqId().getParentId().getId());
				}
			}
			else
			{
				context.getContentResolver().delete(ColumnNames.CONTENT_PRODUCTS_URI, null, null);
				//delete all thumbnails belonging to this category
				deleteFilesWithUniqueId(context, vpr.getReqId().getUniqueID(), Util.getThumbDir(context));
				sendDBDataToUI(context, vpr.getReqId(), "filter.products.list", productsListComingFromCloud);
			}
		}
	}
	
	private void getProductslistFromDBAndBC(Context context, ReferenceId refId, String filter, String categoryId)
	{
		Parcelable data = null;
		
		sendDBDataToUI(context, refId, filter, data);
	}
	
	private void sendDBDataToUI(Context context, ReferenceId refId, String filter, Parcelable data)
	{
		sendCPDataBC(context, null, filter, null, VMSCRequestManager.class.getName(), refId);
	}

	private void sendBannersToUI(Context context, ReferenceId refId, String filter, Parcelable data)
	{
		sendCPDataBC(context, null, filter, data, VMSCRequestManager.class.getName(), refId);
	}
}
