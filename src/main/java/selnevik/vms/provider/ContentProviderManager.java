package selnevik.vms.provider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ActiveService;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.Comment;
import selnevik.vms.structs.CommentsList;
import selnevik.vms.structs.HttpRequestAttributes;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.MessageCount;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UserProfile;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.Util;
import java.util.ArrayList;
import selnevik.vms.structs.MediaBankMessage;
import selnevik.vms.structs.MediaBankMessagesList;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.SubscriptionList;
import selnevik.vms.structs.CommonContactListContainer;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.TransactionData;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.DashboardBannersList;
import selnevik.vms.structs.HowItWorksData;
import java.io.File;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.DashboardBannerData;
import selnevik.vms.structs.GetActionList;
import selnevik.vms.structs.GetActions;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;
import selnevik.tdm.R;
import selnevik.vms.structs.FFmpegTaskInfo;
import selnevik.vms.structs.LocationData;
import selnevik.vms.structs.OutboxItemsList;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.ui.OutboxActivity;
import android.widget.Toast;
import selnevik.vms.structs.ApplicationFormStructure;
import selnevik.vms.util.UIUtil;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import android.content.SharedPreferences;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.ProductCategoriesList;
import selnevik.vms.structs.ProductCategory;
import java.util.Collections;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import selnevik.vms.parser.Parser;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.ui.HomeScreenActivity;
import selnevik.vms.structs.GroupsMediaBank;
import selnevik.vms.structs.GroupsMediaBankList;
import selnevik.vms.structs.MediaBankCategory;
import java.util.Iterator;
import java.util.Map;
import android.content.ContentResolver;
import selnevik.vms.structs.MediaBankCategoriesList;
import java.util.Random;

/**
 * Creates, updates, deletes and retrieves database records for the content provider.
 */
/**
 * Moves product and subscription rows between parsed responses and the content provider, and
 * rebuilds on read the reference id chain that each item carries.
 */
/**
 * Static helpers read and write account, message, key-value and page state through the app's
 * content provider. The instance methods store downloaded image paths.
 */
/*
 * Reads and writes profile, account, group and media bank data through the
 * content resolver, and sends the results onward as broadcasts.
 */
// Thin wrapper class that contains all analysis regarding Content Provider related tasks. (Insert, Update, Read and Delete from DB)
public class ContentProviderManager {
    /** Class name for using in LogTag's **/
    private static final String TAG = ContentProviderManager.class.getSimpleName();

    private void sendServiceLockRequestBC(Context ctx, boolean isLocked){
        ctx.startService(new Intent(ctx, ActiveService.class));
        Intent i = new Intent("selnevik.vms.service.receiver.lock");
        i.putExtra("isServiceLocked", isLocked);
        ctx.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
    }

    public static VMSCRequest fillVMSCRequestHttpAttributes(Context ctx, VMSCRequest requestMetaData, String url,
            boolean allowUserInteraction, boolean followRedirects, int connectTimeout, int readTimeout,
            String httpReqMethod){
        LogUploader.addLog(TAG,"fillVMSCRequestHttpAttributes()  make http parameter request to send to service br for network response");
        if(url!=null){
            // in STATOIL mode these calls go to the partner service instead of the base url
            if(ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL
                    && (url.equalsIgnoreCase("/GetStatoilQuestions") || url.equalsIgnoreCase("/SubmitStatoilFormData")
                    || url.equalsIgnoreCase("/SubmitStatoilJobRequest") || url.equalsIgnoreCase("/CheckMsisdnExist")
                    || url.equalsIgnoreCase("/SetEmailAddress"))){
                requestMetaData.setUrl("http://eu.service.example/api/partnerservice.asmx" + url);
            }else{
                requestMetaData.setUrl(getBaseUrl(ctx) + url);
            }
        }
        HttpRequestAttributes attrib = new HttpRequestAttributes();
        attrib.setAllowUserInteraction(allowUserInteraction);
        attrib.setConnectTimeout(connectTimeout);
        attrib.setInstanceFollowRedirects(followRedirects);
        attrib.setReadTimeout(readTimeout);
        attrib.setRequestMethod(httpReqMethod);
        requestMetaData.setHttpAttrib(attrib);
        return requestMetaData;
    }

    public static synchronized void sendCPDataBC(Context ctx,VMSCParsedResponse vpr, String filter, Parcelable pData,String bcSource,ReferenceId refId){

		if (vpr == null) {
			vpr = new VMSCParsedResponse();
			vpr.setErrorCode(NetworkStatus.NO_ERROR);
			vpr.setResponseCode(VMSCResponseStatus.SUCCESS);
			vpr.setReqId(refId);
		}
        vpr.setData(pData);
        vpr.setBcSource(bcSource);
        Bundle bundle = new Bundle();
        bundle.putParcelable("resultMetaData", vpr);
        Intent i = new Intent(filter);
        i.putExtras(bundle);
        ctx.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
    }
    public void onResult(Context ctx,VMSCParsedResponse vpr, String filter) {

    	if(vpr.getReqId()!=null){
    		LogUploader.addLog(TAG,"onResult() ContentProviderManager.java VPR ref id = "+ vpr.getReqId().getId());
    	}	
    	LogUploader.addLog(TAG,"onResult() ContentProviderManager.java action = "+ filter);
    	
    	if(Util.isVPRFromProvider(vpr)){
    		LogUploader.addLog(TAG,"onResult() ContentProviderManager.java   Result is ignored as sent from provider only. needs to be catched by some other receiver (UI receiver)");
    	}
    	if((vpr != null && (vpr.getData()!=null || filter.equalsIgnoreCase("filter.message.mark.vms.as.read")|| 
    			filter.equalsIgnoreCase("filter.purchase.product")|| filter.equalsIgnoreCase("filter.upload.data")
    			|| filter.equalsIgnoreCase("filter.deleteVMS")|| filter.equalsIgnoreCase("filter.messagesGrouped")
    			||filter.equalsIgnoreCase("filter.messages.list")|| filter.equalsIgnoreCase("filter.setEmailAdrress")
    			||filter.equalsIgnoreCase("filter.set.user.info"))) || filter.equalsIgnoreCase("filter.unlike")
    			||filter.equalsIgnoreCase("filter.deleteComment") || filter.equalsIgnoreCase("filter.vms.group.offline.operation")
    			||filter.equalsIgnoreCase("filter.dirgetvms")){
            LogUploader.addLog(TAG,"onResult() ContentProviderManager.java inside function");
    		if(!Util.isVPRFromProvider(vpr)){
                LogUploader.addLog(TAG,"onResult() ContentProviderManager.java   request is not from provider , hence accepted here");
                LogUploader.addLog(TAG,"onResult() ContentProviderManager.java   action = "+ filter);
                if(filter.equalsIgnoreCase("inbox.list.img.thumbs") || filter.equalsIgnoreCase("filter.message.list.img.thumbs")){            		
        			updateInboxTableWithImagePath(ctx, vpr);
            	}else if(filter.equalsIgnoreCase("filter.product.categories.thumb.images")){            		
        			updateCategoryTableWithImagePath(ctx, vpr);
        		}else if(filter.equalsIgnoreCase("filter.products.img.thumbs")){            		
        			updateProductsTableWithImagePath(ctx, vpr);
        		}else if (filter.equalsIgnoreCase("filter.upload.data") ) {
					new HandleOutboxData().handleOnResultData(ctx, vpr);
        		}else if(filter.equalsIgnoreCase("accounts.list")|| filter.equalsIgnoreCase("filter.get.user.info")){
        			checkAndUpdateAccountsData(ctx, vpr, filter);
					
				}else if(filter.equalsIgnoreCase("filter.inbox.unread.count")){
					checkAndUpdateMessageCount(ctx, vpr, "inbox_unread_count");
				}else if(filter.equalsIgnoreCase("filter.inbox.total.messages.count")){
					checkAndUpdateMessageCount(ctx, vpr, "inbox_total_messages_count");
				}else if(filter.equalsIgnoreCase("filter.sent.total.messages.count")){
					checkAndUpdateMessageCount(ctx, vpr, "sent_total_messages_count");
				}else if(filter.equalsIgnoreCase("filter.messages.list")){
					checkAndUpdateMessagesData(ctx, vpr, "filter.messages.list",false);
				}else if(filter.equalsIgnoreCase("filter.dirgetvms")){
					checkAndUpdateMediaBankMessagesListData(ctx, vpr, "filter.dirgetvms");
				}else if(filter.equalsIgnoreCase("filter.message.mark.vms.as.read")){
					updateMessageReadStatusInDB(ctx, vpr);
				}else if(filter.equalsIgnoreCase("filter.vms.group.offline.operation")){
					updateMessageOperationStatusInDBForOfflineMode(ctx, vpr);
				}else if(filter.equalsIgnoreCase("filter.product.categories")){
					CheckAndUpdateProductCategoriesInDB(ctx, vpr);
				}else if(filter.equalsIgnoreCase("filter.dirgetcategories")){
					CheckAndUpdateMediaBankCategoriesInDB(ctx, vpr);
				}else if(filter.equalsIgnoreCase("filter.product.subscription.list")){
					CheckAndUpdateProductSubsciptionListInDB(ctx, vpr);
				}else if(filter.equalsIgnoreCase("filter.products.list")){
					CheckAndUpdateProductsListInDB(ctx, vpr);
				}else if(filter.equalsIgnoreCase("filter.purchase.product")){
					deleteRowIfSuccessFromTransactionsTable(ctx, vpr);
				}else if(filter.equalsIgnoreCase("filter.deleteVMS")){
					deleteMailBoxRowIfSuccess(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.deviceAuthenticate")) {
					updateDBWithNewAccounts(ctx, ((AccountsList)vpr.getData()).getAccountList());
					return;
				}else if (filter.equalsIgnoreCase("filter.dirgetvmssince")) {
					checkAndUpdateMediaBankMessagesListData(ctx, vpr, "filter.dirgetvmssince");
        		}else if (filter.equalsIgnoreCase("filter.getMessageSince")) {
					MessagesList msgList = (MessagesList)vpr.getData();
					ArrayList<Message> msgArr = msgList.getMessagesList();
					int size = msgArr.size();
					int type = -1;
					if(Util.isInboxReferenceId(vpr.getReqId())){
						type = 0;
					}else if(Util.isSentReferenceId(vpr.getReqId())){
						type = 1;
					}
					// rebuild each message id as a grouped-messages reference
					for(int i=0;i<size;i++){
						String vmsIdFromRef = Util.getVMSIdFromRef(msgArr.get(i).getId());
						String ref2="";
						if(type==0){
							ref2 = "id.inbox";
						}else{
							ref2 = "id.sent";
						}
						String ref1 = Util.getAuthIdFromReferenceId(msgArr.get(i).getId());
						ReferenceId parentId =new ReferenceId(ref1, null);
						ReferenceId msgIdRef =new ReferenceId(ref2, parentId);
						ReferenceId msgsParentId  =new ReferenceId("id.getMessagesGrouped", msgIdRef);
						ReferenceId vmsRef =new ReferenceId("id.VmsId", msgsParentId);
						ReferenceId id = new ReferenceId(vmsIdFromRef ,vmsRef);
						msgArr.get(i).setId(id);
					}
					checkAndUpdateMessagesData(ctx, vpr, "filter.getMessageSince",true);
				}else if (filter.equalsIgnoreCase("filter.getCountry")) {
					fillUpdatedCountryData(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.getActionList")) {
					updateOutboxDBWithGetActionListData(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.dirgetactionlist")) {
					updateOutboxDBWithMediaBankGetActionListData(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.getDashboardBanner")) {
					checkDataAndCallImageDownload(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.howItWorks")) {
					checkAndCallHowItWorksVideoDownload(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.setEmailAdrress")) {
					checkAndUpdateAccountsTable(ctx, vpr, true);
				}else if (filter.equalsIgnoreCase("filter.set.user.info")) {
					checkAndUpdateAccountsTable(ctx, vpr, false);
				}else if (filter.equalsIgnoreCase("filter.getUpdatedMessageData")) {
					checkAndUpdateMessageData(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.product.subscribe") || 
						filter.equalsIgnoreCase("filter.product.subscribe.from.list") || 
						filter.equalsIgnoreCase("filter.multiple.product.subscribe.from.list")) {
					checkAndUpdateProductSubscriptionStatus(ctx, vpr, null, filter);
				}else if (filter.equalsIgnoreCase("filter.messagesGrouped")) {
					checkAndUpdateMessagesData(ctx, vpr, "filter.messagesGrouped",true);
				}else if (filter.equalsIgnoreCase("filter.product.info")) {
					updateProductIfRequiredAndUpdateUI(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.getMessagesCountFromMsisdn")) {
					insertOrUpdateMessageCountFromMsisdn(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.getMessageById")) {
					updateMessageDataInDB(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.dirgetvmsbyids") || filter.equalsIgnoreCase("filter.getUpdatedMediaBankMessageData")) {
					updateMediaBankMessageDataInDB(ctx, vpr, filter);
				}else if (filter.equalsIgnoreCase("filter.like")) {
					updateMessageLikeInDB(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.unlike")) {
					updateMessageUnlikeInDB(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.getComments")) {
					addCommentsData(ctx, vpr, "filter.getComments");
				}else if (filter.equalsIgnoreCase("filter.deleteComment")) {
					deleteCommentData(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.addComment")) {
					addCommentsData(ctx, vpr, "filter.addComment");
				}else if (filter.equalsIgnoreCase("filter.setUserProfileDB")) {
					updatedProfileDataToDB(ctx, vpr, null);
				}else if (filter.equalsIgnoreCase("products.popular")) {
					insertFreshPopularProductsInDB(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.dirgetcontacts")) {
					insertNewTMDirGroups(ctx, vpr);
				}else if (filter.equalsIgnoreCase("filter.getUserProfile")) {
					updatedProfileDataToDB(ctx, vpr, (UserProfile)vpr.getData());
				}
            }
    	}
    }

	private void deleteCommentData(Context context, VMSCParsedResponse vpr) {
		
		String commentId = vpr.getReqId().getParentId().getId();
		context.getContentResolver().delete(ColumnNames.CONTENT_COMMENTS_URI,
		"comment_id=?", new String[]{String.valueOf(commentId)});
	}

	private void addCommentsData(Context ctx, VMSCParsedResponse vpr, String filter) {
		if(!(NetworkStatus.NO_ERROR == vpr.getErrorCode() &&
				VMSCResponseStatus.SUCCESS == vpr.getResponseCode() &&
				vpr.getData() != null && vpr.getData() instanceof CommentsList)){
					return;
				}
				
				CommentsList commentsList = (CommentsList)vpr.getData();
				
				if(commentsList!=null && commentsList.getCommentsList() != null && 
						commentsList.getCommentsList().size()>0){
						
					boolean isMessageComments = false;
					if(Util.isInboxReferenceId(vpr.getReqId()) || Util.isSentReferenceId(vpr.getReqId())){
						isMessageComments = true;
					}
					for(int i=0;i<commentsList.getCommentsList().size();i++){
					Comment comment = commentsList.getCommentsList().get(i);
					Cursor cur = ctx.getContentResolver().query(ColumnNames.CONTENT_COMMENTS_URI, null,
							"comment_id=? and auth_id=?", new String[]{String.valueOf(comment.getId().getId()),
							String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId()))}, null);
					
					boolean isExistsInDB = false;
					if(cur!=null){
						if(cur.moveToFirst()){
							isExistsInDB = true;
						}
						cur.close();
					}
					
					if(!isExistsInDB){
						ContentValues values = new ContentValues();
						values.put("auth_id", Util.getAuthIdFromReferenceId(vpr.getReqId()));
						values.put("comment_id", comment.getId().getId());
						values.put("created", comment.getCreated());
						values.put("owner", comment.isCommentOwner());
						values.put("product_id", isMessageComments?"0":comment.getId().getParentId().getParentId().getId());
						values.put("vms_id", isMessageComments?Util.getVMSIdFromRef(vpr.getReqId()):"0");
						values.put("text", comment.getText());
						values.put("username", comment.getUserName());
						ctx.getContentResolver().insert(ColumnNames.CONTENT_COMMENTS_URI, values);
					}
					}
					sendCPDataBC(ctx, vpr, filter, null,Provider.class.getName(),null);
				}
	}

	private void updateMessageLikeInDB(Context ctx,VMSCParsedResponse vpr) {
		if(!(NetworkStatus.NO_ERROR == vpr.getErrorCode() &&
				VMSCResponseStatus.SUCCESS == vpr.getResponseCode() &&
				vpr.getData() != null && vpr.getData() instanceof MessageCount)){
					return;
				}
				
				MessageCount msgCount = (MessageCount)vpr.getData();
				
				if(msgCount==null || -1 == msgCount.getMessageCount()){
					return;
				}			

				if(Util.isInboxReferenceId(vpr.getReqId()) || Util.isSentReferenceId(vpr.getReqId())){
					ContentValues values = new ContentValues();
					
					int type = -1;
							if(Util.isInboxReferenceId(vpr.getReqId())){
								type = 0;
							}else if(Util.isSentReferenceId(vpr.getReqId())){
								type = 1;
							}
					String[] projection = {"like_count"};
					
					Cursor cur = ctx.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_URI, projection,
							"vms_id=? and acc_id=? and mail_box_id=?",
							new String[]{String.valueOf(Util.getVMSIdFromRef(vpr.getReqId())),
							String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(type)}, null);
					
					if(cur!=null){
						if(cur.moveToFirst()){
							
							String likeCount = cur.getString(cur.getColumnIndex("like_count"));
							String newCount = String.valueOf(Integer.parseInt(likeCount)+1);
							values.put("like_count",newCount);
						}
						cur.close();
					}
					values.put("like_id", msgCount.getMessageCount());
					ctx.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_URI, values,
					"acc_id=? and mail_box_id=? and vms_id=?",
					new String[]{String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(type),
					String.valueOf(Util.getVMSIdFromRef(vpr.getReqId()))});
				}else{
					ContentValues values = new ContentValues();
							
					String[] projection = {"like_count"};
							
							Cursor cur = ctx.getContentResolver().query(ColumnNames.CONTENT_PRODUCTS_URI, projection,
									"product_id=? and acc_id=?",
									new String[]{String.valueOf(Util.getProductIdFromRef(vpr.getReqId())),
									String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId()))}, null);
							
							if(cur!=null){
								if(cur.moveToFirst()){
									
									String likeCount = cur.getString(cur.getColumnIndex("like_count"));
									String newCount = String.valueOf(Integer.parseInt(likeCount)+1);
									values.put("like_count",newCount);
								}
								cur.close();
							}
							
							if(values.size()>0){
								ctx.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_URI, values,
										"acc_id=? and product_id=?",
										new String[]{String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())),
										String.valueOf(Util.getProductIdFromRef(vpr.getReqId()))});
							
							ContentValues values2 = new ContentValues();
							values2.put("like_id", msgCount.getMessageCount());

							ctx.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, values2,
									"acc_id=? and product_id=?",
									new String[]{String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())),
									String.valueOf(Util.getProductIdFromRef(vpr.getReqId()))});
							}
				}
	}



	/**
	 * Undoes a like once the server confirms it. Product references go to the products tables, and
	 * inbox or sent references go to the mailbox table. Nothing is written on a network error or a
	 * non-success response.
	 */
	private void updateMessageUnlikeInDB(Context context, VMSCParsedResponse vpr)
	{
		if (NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
		{
			if(!Util.isInboxReferenceId(vpr.getReqId()) && !Util.isSentReferenceId(vpr.getReqId())){

				ContentValues values = new ContentValues();

				String[] projection = new String[]{"like_count"};

				// The selection lists product_id before acc_id, so the arguments follow that
				// order. The update at 52 lists acc_id first and orders its arguments to match.
				Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_PRODUCTS_URI, projection, "product_id=? and acc_id=?", new String[]{String.valueOf(Util.getProductIdFromRef(vpr.getReqId())), String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId()))}, null);

				if(cur!=null){
					if(cur.moveToFirst())
					{
						String likeCount = cur.getString(cur.getColumnIndex("like_count"));
						// like_count must hold a decimal integer string, or parseInt throws.
						int count = Integer.parseInt(likeCount);
						// The count is only decremented while positive, so it never goes below
						// zero. A count of 0 leaves values empty.
						if(count > 0)
						{
							String newCount = String.valueOf(count-1);
							values.put("like_count", newCount);
						}
					}
					cur.close();
					cur = null;
				}

				// With no matching row, or a count already at 0, the products table is not
				// touched.
				if(values.size() > 0)
				{
					context.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_URI, values, "acc_id=? and product_id=?", new String[]{String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(Util.getProductIdFromRef(vpr.getReqId()))});
				}

				ContentValues values2 = new ContentValues();
				// like_id is reset even when the count was left unchanged.
				values2.put("like_id", "0");
				context.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, values2, "acc_id=? and product_id=?", new String[]{String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(Util.getProductIdFromRef(vpr.getReqId()))});
			}
			else{
				ContentValues values = new ContentValues();
				values.put("like_id", "0");

				// 0 = inbox, 1 = sent
				int type=-1;
				// This branch is only reached for inbox or sent references, so type ends as 0 or 1
				// here, never -1.
				if(Util.isInboxReferenceId(vpr.getReqId()))
					type=0;
				else if(Util.isSentReferenceId(vpr.getReqId()))
					type=1;

				String[] projection = new String[]{"like_count"};
				Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_URI, projection, "vms_id=? and acc_id=? and mail_box_id=?", new String[]{String.valueOf(Util.getVMSIdFromRef(vpr.getReqId())), String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(type)}, null);

				if(cur!=null){
					if(cur.moveToFirst())
					{
						String likeCount = cur.getString(cur.getColumnIndex("like_count"));
						int count = Integer.parseInt(likeCount);
						if(count > 0)
						{
							String newCount = String.valueOf(count-1);
							values.put("like_count", newCount);
						}
					}
					cur.close();
					cur = null;
				}

				// Unlike the product branch, this update always runs, because values always
				// carries like_id.
				context.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_URI, values, "acc_id=? and mail_box_id=? and vms_id=?", new String[]{String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(type), String.valueOf(Util.getVMSIdFromRef(vpr.getReqId()))});
			}
		}
	}

	/**
	 * Writes the first message of the response over its mailbox row, keyed by account, mailbox
	 * type and vms id. It then notifies the UI. An empty list or null data writes nothing and
	 * sends nothing.
	 */
	private void updateMessageDataInDB(Context context, VMSCParsedResponse vpr)
	{
		ContentValues values = new ContentValues();

		if(vpr != null)
		{
			if(vpr.getData()!=null)
			{
				// The data must be a MessagesList, or the cast throws.
				MessagesList msgList = (MessagesList)vpr.getData();
				ArrayList<Message> msgArr = msgList.getMessagesList();

				if(msgArr!=null && msgArr.size()>0)
				{
					Message msg = msgArr.get(0);

					values.put("acc_id", Util.getAuthIdFromReferenceId(msg.getId()));
					values.put("landing_text", msg.getLandingText());
					values.put("like_count", msg.getLikesCount());
					values.put("comment_count", msg.getCommentsCount());
					values.put("like_id", msg.getLikeId());
					values.put("more_label", msg.getMoreLabel());

					// A reference that is neither inbox nor sent leaves type at -1, which is used
					// in both the stored value and the selection.
					int type=-1;
					if(Util.isInboxReferenceId(msg.getId()))
						type=0;
					else if(Util.isSentReferenceId(msg.getId()))
						type=1;

					values.put("mail_box_id", type);
					context.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_URI, values, "acc_id=? and mail_box_id=? and vms_id=?", new String[]{String.valueOf(Util.getAuthIdFromReferenceId(msg.getId())), String.valueOf(type), String.valueOf(Util.getVMSIdFromRef(msg.getId()))});

					sendMessagesDataToUIBC(context, vpr, msgList, "filter.getMessageById");
				}
			}
		}
	}

	/**
	 * action must not be null, since equalsIgnoreCase is called on it.
	 */
	private void updateMediaBankMessageDataInDB(Context context, VMSCParsedResponse vpr, String action)
	{
		ContentValues values = new ContentValues();
		if(vpr != null)
		{
			if(vpr.getData()!=null)
			{
				MediaBankMessagesList msgList = (MediaBankMessagesList)vpr.getData();
				ArrayList<MediaBankMessage> msgArr = msgList.getMessagesList();

				if(msgArr!=null && msgArr.size()>0)
				{
					MediaBankMessage msg = msgArr.get(0);

					// For this action the row is replaced: it is deleted, then inserted fresh, and
					// no broadcast is sent from here. Other actions update the row in place
					// instead.
					if(action.equalsIgnoreCase("filter.getUpdatedMediaBankMessageData")){
						context.getContentResolver().delete(ColumnNames.CONTENT_TM_MAILBOX_URI, "message_id=?", new String[]{String.valueOf(msg.getMessage_id())});
						insertNewMediaBankMessageInMessageDB(context, msg);
					}
					else{
						values.put("acc_id", Util.getAuthIdFromReferenceId(msg.getId()));
						values.put("landing_text", msg.getLandingText());
						values.put("more_label", msg.getMoreLabel());
						values.put("description", msg.getDesc());
						values.put("type", msg.getType());
						values.put("smstext", msg.getSmsText());
						values.put("vmstext", msg.getVmsText());
						values.put("drm_protected", msg.getDrmProtected());
						values.put("picture", msg.getPicture());
						values.put("landing_logo", msg.getLandingLogo());
						values.put("ispicturevms", msg.getIsPictureVMS());
						values.put("url_3gp", msg.getVid3gpUrl());
						values.put("url_mp4", msg.getVidmp4Url());
						values.put("url_flv", msg.getVidflvUrl());
						values.put("url_jpg", msg.getThumbUrl());
						// Clears the pending-refresh flag, now that the row holds the server's
						// data.
						values.put("need_to_update", 0);
						
						context.getContentResolver().update(ColumnNames.CONTENT_TM_MAILBOX_URI, values, "message_id=?", new String[]{String.valueOf(msg.getMessage_id())});
						
						sendCPDataBC(context, vpr, "filter.dirgetvmsbyids", msgList, Provider.class.getName(), null);
					}					
				}
			}
		}	
	}

	/**
	 * Upsert of the per-msisdn message count for the inbox (0) or sent (1) mailbox.
	 */
	private void insertOrUpdateMessageCountFromMsisdn(Context context, VMSCParsedResponse vpr)
	{
		if (NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
		{
			if(vpr.getData()!=null)
			{
				if(vpr.getData() instanceof MessageCount)
				{
					int type=-1;
					if(Util.isInboxReferenceId(vpr.getReqId()))
						type=0;
					else if(Util.isSentReferenceId(vpr.getReqId()))
						type=1;

					MessageCount msgCount = (MessageCount)vpr.getData();

					if(msgCount!=null)
					{
						// A count of -1 is skipped, so the stored count is left as it was.
						if(-1 != msgCount.getMessageCount()){
							ContentValues messagedGrouped = new ContentValues();

							messagedGrouped.put("mail_box_id", type);
							messagedGrouped.put("msisdn", Util.getMSISDNFromRef(vpr.getReqId()));
							messagedGrouped.put("messages_count", msgCount.getMessageCount());

							int rows = context.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_GROUPED_URI, messagedGrouped, "mail_box_id=? and acc_id=? and msisdn=?", new String[]{String.valueOf(type), String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(Util.getMSISDNFromRef(vpr.getReqId()))});

							// no existing row for this msisdn: insert a new one
							if(rows <= 0){
								// acc_id is only added for the insert, because the update's
								// selection already pins it.
								messagedGrouped.put("acc_id", Util.getAuthIdFromReferenceId(vpr.getReqId()));
								context.getContentResolver().insert(ColumnNames.CONTENT_MAILBOX_GROUPED_URI, messagedGrouped);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the product list from a successful response. The first product's reference becomes
	 * the request id. With no rows stored yet, the products are inserted; otherwise the stored
	 * products are deleted and the table is updated from the response.
	 */
	private void updateProductIfRequiredAndUpdateUI(Context context, VMSCParsedResponse vpr)
	{
		if (NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
		{
			if(vpr.getData() instanceof SubscriptionList){

				SubscriptionList productsList = (SubscriptionList)vpr.getData();
				// An empty list is handled like a missing one: nothing is written and no broadcast
				// is sent.
				if(productsList == null || productsList.getSubList() == null || productsList.getSubList().size() == 0)
					productsList = null;

				if(productsList != null)
				{	
					boolean isDBChanged = false;
					// Must run before addNewProductsDataToSubscriptionsDB, which reads acc_id from
					// vpr.getReqId(). The UI broadcast also carries this reference.
					vpr.setReqId(productsList.getSubList().get(0).getReferenceId());
					SubscriptionList prodFromDB = getProductInfoFromDB(context, productsList.getSubList().get(0).getReferenceId(), productsList.getSubList().get(0).getReferenceId().getId());
					if(prodFromDB == null || prodFromDB.getSubList() == null || prodFromDB.getSubList().size() == 0)
						prodFromDB = null;

					if(prodFromDB == null)
					{
						// Both branches set isDBChanged, so every non-empty list leads to the
						// broadcast at 251.
						isDBChanged = true;
						addNewProductsDataToSubscriptionsDB(context, vpr, productsList.getSubList());
					}
					else if(prodFromDB != null){

						isDBChanged = true;

						new Util().getChangedImageUrlProductsListIfAny(prodFromDB.getSubList(), productsList.getSubList());
						ArrayList<SubscriptionData> tempList = prodFromDB.getSubList();

						if(tempList != null && tempList.size() > 0)
							deleteProductsFromDB(context, tempList, false);

						updateSubscriptionsTableFromProductInfoData(context, productsList.getSubList());
					}

					if(isDBChanged)
						sendMessagesDataToUIBC(context, vpr, null, "filter.product.info");

				}//top null check
			}
		}
	}

	/**
	 * Inserts one row per product. Null strings and false flags are left out, so those columns
	 * take their table defaults.
	 */
	private void addNewProductsDataToSubscriptionsDB(Context context, VMSCParsedResponse vpr, ArrayList<SubscriptionData> tempList)
	{
		if(tempList !=null)
		{
			int size = tempList.size();		
			for(int i=0;i<size;i++)
			{
				ContentValues values = new ContentValues();

				SubscriptionData product = tempList.get(i);

				String category = product.getCategory();
				if(category!=null)
					values.put("category", category);
				
				String keyword = product.getKeyword();
				if(keyword != null)
					values.put("keyword", keyword);

				String name = product.getName();
				if(name!=null)
					values.put("name", name);

				String priceText = product.getPriceText();
				if(priceText != null)
					values.put("price_text", priceText);

				ReferenceId productId = product.getReferenceId();
				if(productId!=null)
					values.put("product_id", productId.getId());

				String promoPicture = product.getImageUrl();
				if(promoPicture != null)
					values.put("promo_picture", promoPicture);

				String promoVideo = product.getPromoVideo();
				if(promoVideo != null)
					values.put("promo_video", promoVideo);

				String promoVideo3gp = product.getPromoVideo3gp();
				if(promoVideo3gp != null)
					values.put("promo_video_3gp", promoVideo3gp);

				String shortCode = product.getShortCode();
				if(shortCode!=null)
					values.put("shortCode", shortCode);

				boolean smsBuy = product.isSmsBuy();
				// Only true is written. A false value is never stored explicitly.
				if(smsBuy)
					values.put("sms_buy", smsBuy);

				String smsNumber = product.getSmsNumber();
				if(smsNumber != null)
					values.put("sms_number", smsNumber);

				String subscribeUrl = product.getSubscribeUrl();
				if(subscribeUrl != null)
					values.put("subscribe_url", subscribeUrl);

				String text = product.getText();
				if(text != null)
					values.put("text", text);

				String title = product.getTitle();
				if(title != null)
					values.put("title", title);

				boolean isPremium = product.isPremiumBlog();
				if(isPremium)
					values.put("is_premium_blog", isPremium);

				String unsubscribeUrl = product.getUnsubscribeUrl();
				if(unsubscribeUrl != null)
					values.put("unsubscribe_url", unsubscribeUrl);

				values.put("type", product.getType());
				values.put("id", product.getId());
				values.put("acc_id", Util.getAuthIdFromReferenceId(vpr.getReqId()));

				context.getContentResolver().insert(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, values );
			}
		}
	}

	/**
	 * Same column mapping as addNewProductsDataToSubscriptionsDB. Here acc_id comes from each
	 * product's own reference, not from the response.
	 */
	private void updateSubscriptionsTableFromProductInfoData(Context context, ArrayList<SubscriptionData> tempList)
	{
		if(tempList !=null)
		{
			int size = tempList.size();		
			for(int i=0;i<size;i++)
			{
				ContentValues values = new ContentValues();

				SubscriptionData product = tempList.get(i);

				String category = product.getCategory();
				if(category!=null)
					values.put("category", category);
				
				String keyword = product.getKeyword();
				if(keyword != null)
					values.put("keyword", keyword);

				String name = product.getName();
				if(name!=null)
					values.put("name", name);

				String priceText = product.getPriceText();
				if(priceText != null)
					values.put("price_text", priceText);

				ReferenceId productId = product.getReferenceId();
				if(productId!=null)
					values.put("product_id", productId.getId());

				String promoPicture = product.getImageUrl();
				if(promoPicture != null)
					values.put("promo_picture", promoPicture);

				String promoVideo = product.getPromoVideo();
				if(promoVideo != null)
					values.put("promo_video", promoVideo);

				String promoVideo3gp = product.getPromoVideo3gp();
				if(promoVideo3gp != null)
					values.put("promo_video_3gp", promoVideo3gp);

				String shortCode = product.getShortCode();
				if(shortCode!=null)
					values.put("shortCode", shortCode);

				boolean smsBuy = product.isSmsBuy();
				if(smsBuy)
					values.put("sms_buy", smsBuy);

				String smsNumber = product.getSmsNumber();
				if(smsNumber != null)
					values.put("sms_number", smsNumber);

				String subscribeUrl = product.getSubscribeUrl();
				if(subscribeUrl != null)
					values.put("subscribe_url", subscribeUrl);

				String text = product.getText();
				if(text != null)
					values.put("text", text);

				String title = product.getTitle();
				if(title != null)
					values.put("title", title);

				boolean isPremium = product.isPremiumBlog();
				if(isPremium)
					values.put("is_premium_blog", isPremium);

				String unsubscribeUrl = product.getUnsubscribeUrl();
				if(unsubscribeUrl != null)
					values.put("unsubscribe_url", unsubscribeUrl);

				values.put("type", product.getType());
				values.put("id", product.getId());
				values.put("acc_id", Util.getAuthIdFromReferenceId(product.getReferenceId()));

				// The selection matches on product_id alone, with no acc_id condition.
				context.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, values, "product_id=?", new String[]{String.valueOf(productId)});
			}
		}
	}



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
                        "http://subscriptions.example/vmsb/vmsb.asmx/Register?SignUpCode=", "");
                actualUrl = actualUrl.split("&Msisdn")[0];
            } else {
                actualUrl = actualUrl
                        .replace(
                                "http://subscriptions.example/vmsb/vmsb.asmx/Unregister?SignUpCode=",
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
            values.clear();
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
                    if (productsCursor != null)
                        productsCursor.close();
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
                } else if (productsCursor != null) {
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




	public static void setMessagesCountFromMsisdnDB(Context context, ReferenceId refId,
			int count) {
		int mailBoxType = -1;
		if (Util.isInboxReferenceId(refId))
			mailBoxType = 0;
		else if (Util.isSentReferenceId(refId))
			mailBoxType = 1;
		try {
			ContentValues values = new ContentValues();
			values.put("messages_count", count);
			String where = "mail_box_id"
					+ " = " + mailBoxType + " and " + "msisdn" + "=?";

			int rows = context.getContentResolver().update(
					ColumnNames.CONTENT_MAILBOX_GROUPED_URI, values, where,
					new String[] { String.valueOf(refId.getId()) });
			LogUploader.addLog(TAG, "setMessagesCountFromMsisdnDB() :" + rows);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void processMessagesList(Context context, VMSCRequest requestMetaData,
			ArrayList<Message> messageArr) {
		int mailBoxType = -1;
		if (Util.isInboxReferenceId(requestMetaData.getReqId()))
			mailBoxType = 0;
		else if (Util.isSentReferenceId(requestMetaData.getReqId()))
			mailBoxType = 1;

		if (requestMetaData.getReqId().getId().equalsIgnoreCase("id.groupdelete")
				|| requestMetaData.getReqId().getId()
						.equalsIgnoreCase("id.message.mark.group.as.read")) {
			boolean isSetMarkAsDeleteINMessage = false;
			boolean isSetMarkAsReadInMessage = false;
			if (requestMetaData.getReqId().getId().equalsIgnoreCase("id.groupdelete"))
				isSetMarkAsDeleteINMessage = true;
			else if (requestMetaData.getReqId().getId()
					.equalsIgnoreCase("id.message.mark.group.as.read"))
				isSetMarkAsReadInMessage = true;
			ContentValues values;
			for (Message message : messageArr) {
				values = new ContentValues();
				values.put("mail_box_id", mailBoxType);
				values.put("mark", isSetMarkAsDeleteINMessage ? 1 : 2);
				if (mailBoxType == 0)
					values.put("msisdn", message.getFromNumber());
				else
					values.put("msisdn", message.getToNumber());

				values.put("vms_id", message.getVmsID());
				values.put("send_date", message.getSendDate());
				values.put("acc_id",
						Util.getAuthIdFromReferenceId(requestMetaData.getReqId()));
				context.getContentResolver().insert(
						ColumnNames.CONTENT_VMS_GROUPS_OPERATION_URI, values);
			}
			values = new ContentValues();
			if (isSetMarkAsDeleteINMessage)
				values.put("mark_as_delete", 1);
			else if (isSetMarkAsReadInMessage) {
				values.put("mark_as_read", 1);
				values.put("read_date", System.currentTimeMillis());
			}
			callForAnyOperationOnMailBoxDB(context, ColumnNames.CONTENT_MAILBOX_URI,
					mailBoxType,
					Util.getAuthIdFromReferenceId(requestMetaData.getReqId()),
					"", "", values, true, requestMetaData.getReqId(), true, true, true, false);
			Util.commonFunctionToCreateVMSCRequest(context, null,
					isSetMarkAsDeleteINMessage ? "/DeleteVMSGroups"
							: "/MarkVMSGroupsAsRead", null,
					requestMetaData, null);
			if (isSetMarkAsDeleteINMessage) {
				Cursor cur = context.getContentResolver().query(
						ColumnNames.CONTENT_MAILBOX_URI,
						null,
						"mail_box_id" + "='" + mailBoxType + "'"
								+ " and "
								+ "acc_id"
								+ "=?"
								+ " and "
								+ (mailBoxType == 0 ? "from_number"
										: "to_number")
								+ " in ("
								+ requestMetaData.getReqId().getParentId()
										.getId() + ")",
						new String[] { String.valueOf(Util.getAuthIdFromReferenceId(requestMetaData
								.getReqId())) }, null);
				if (cur != null && cur.getCount() > 0) {
					try {
						while (cur.moveToNext()) {
							int vmsID = cur.getInt(cur.getColumnIndex("vms_id"));
							String path = Util.getVMSThumbPathFromVMSID(vmsID + "");
							File file = new File(Util.getThumbDir(context), path);
							try {
								file.delete();
							} catch (Throwable e) {
							}
						}
					} catch (Exception e2) {
					}
				}
				if (cur != null)
					cur.close();
			}
		} else if (requestMetaData.getReqId().getId()
				.equalsIgnoreCase("id.multiplevmsdelete")
				|| requestMetaData.getReqId().getId()
						.equalsIgnoreCase("id.message.mark.multiple.vms.as.read")) {
			boolean isSetMarkAsDeleteINMessage = false;
			boolean isSetMarkAsReadInMessage = false;
			ContentValues values = new ContentValues();
			if (requestMetaData.getReqId().getId()
					.equalsIgnoreCase("id.multiplevmsdelete"))
				isSetMarkAsDeleteINMessage = true;
			else if (requestMetaData.getReqId().getId()
					.equalsIgnoreCase("id.message.mark.multiple.vms.as.read"))
				isSetMarkAsReadInMessage = true;
			if (isSetMarkAsDeleteINMessage)
				values.put("mark_as_delete", 1);
			else if (isSetMarkAsReadInMessage) {
				values.put("mark_as_read", 1);
				values.put("read_date", System.currentTimeMillis());
			}
			int records = callForAnyOperationOnMailBoxDB(context,
					ColumnNames.CONTENT_MAILBOX_URI, mailBoxType,
					Util.getAuthIdFromReferenceId(requestMetaData.getReqId()),
					"", "", values, true, requestMetaData.getReqId(), true, false, true, false);
			if (isSetMarkAsDeleteINMessage) {
				Cursor eventCursor = context.getContentResolver().query(
						ColumnNames.CONTENT_MAILBOX_GROUPED_URI,
						new String[] { "messages_count" },
						"mail_box_id"
								+ "='" + mailBoxType + "'"
								+ " and "
								+ "acc_id"
								+ "=?"
								+ " and "
								+ "msisdn"
								+ " = ?",
						new String[] {
								String.valueOf(Util.getAuthIdFromReferenceId(requestMetaData.getReqId())),
								String.valueOf(requestMetaData.getReqId().getParentId().getParentId().getId()) },
						null);
				if (eventCursor != null && eventCursor.getCount() > 0) {
					eventCursor.moveToFirst();
					ContentValues valueTemp = new ContentValues();
					int msgCount = Integer.parseInt(eventCursor.getString(eventCursor
							.getColumnIndex("messages_count")));
					// the grouped row loses as many messages as were just marked
					msgCount = msgCount - records;
					valueTemp.put("messages_count", msgCount + "");
					context.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_GROUPED_URI,
							valueTemp,
							"mail_box_id"
									+ "='" + mailBoxType + "'"
									+ " and "
									+ "acc_id"
									+ "=?"
									+ " and " + "msisdn"
									+ " = ?",
							new String[] {
									String.valueOf(Util.getAuthIdFromReferenceId(requestMetaData.getReqId())),
									String.valueOf(requestMetaData.getReqId().getParentId().getParentId()
											.getId()) });
				}
				if (eventCursor != null)
					eventCursor.close();
			}
			if (isSetMarkAsDeleteINMessage) {
				for (Message message : messageArr) {
					File file = new File(Util.getThumbDir(context), message.getId()
							.getUniqueID());
					try {
						file.delete();
					} catch (Exception e) {
					}
				}
			}
			Util.commonFunctionToCreateVMSCRequest(context, null,
					isSetMarkAsDeleteINMessage ? "/DeleteVMSEx"
							: "/MarkVMSASReadEx", null,
					requestMetaData, null);
		} else if (requestMetaData.getReqId().getId()
				.equalsIgnoreCase("id.singlevmsdelete")
				|| requestMetaData.getReqId().getId()
						.equalsIgnoreCase("id.message.mark.vms.as.read")) {
			boolean isSetMarkAsDeleteINMessage = false;
			boolean isSetMarkAsReadInMessage = false;
			ContentValues values = new ContentValues();
			if (requestMetaData.getReqId().getId()
					.equalsIgnoreCase("id.singlevmsdelete"))
				isSetMarkAsDeleteINMessage = true;
			else if (requestMetaData.getReqId().getId()
					.equalsIgnoreCase("id.message.mark.vms.as.read"))
				isSetMarkAsReadInMessage = true;
			if (isSetMarkAsDeleteINMessage)
				values.put("mark_as_delete", 1);
			else if (isSetMarkAsReadInMessage) {
				values.put("mark_as_read", 1);
				values.put("read_date", System.currentTimeMillis());
			}
			callForAnyOperationOnMailBoxDB(context, ColumnNames.CONTENT_MAILBOX_URI,
					mailBoxType,
					Util.getAuthIdFromReferenceId(requestMetaData.getReqId()),
					"", "", values, true, requestMetaData.getReqId(), true, false, true, false);
			if (isSetMarkAsDeleteINMessage) {
				File file = new File(Util.getThumbDir(context), requestMetaData.getReqId()
						.getParentId()
						.getParentId().getUniqueID());
				try {
					file.delete();
				} catch (Exception e) {
				}
			}
			if (isSetMarkAsDeleteINMessage) {
				String accid = Util.getAuthIdFromReferenceId(requestMetaData.getReqId());
				Cursor eventCursor = context.getContentResolver().query(
						ColumnNames.CONTENT_MAILBOX_GROUPED_URI,
						new String[] { "messages_count" },
						"mail_box_id"
								+ "='" + mailBoxType + "'"
								+ " and "
								+ "acc_id"
								+ "=?"
								+ " and "
								+ "msisdn"
								+ " = ?",
						new String[] { String.valueOf(accid),
								String.valueOf(Util.getMSISDNFromRef(requestMetaData
										.getReqId())) },
						null);
				if (eventCursor != null && eventCursor.getCount() > 0) {
					eventCursor.moveToFirst();
					int preMsgCount = Integer.parseInt(eventCursor.getString(eventCursor
							.getColumnIndex("messages_count")));
					updateUIForDeletedVMS(context, requestMetaData, preMsgCount);
				}
				if (eventCursor != null)
					eventCursor.close();
			}
			Util.commonFunctionToCreateVMSCRequest(context, null,
					isSetMarkAsDeleteINMessage ? "/DeleteVMS"
							: "/MarkVMSAsRead", null,
					requestMetaData, null);
		}

	}

	private void getUpdatedDataForSubscribedProduct(Context context,
			VMSCRequest requestMetaData) {
		Util.commonFunctionToCreateVMSCRequest(context, null,
				"/GetSubscriptionStatusEx",
				null, requestMetaData, "1");
	}

	private synchronized void checkAndUpdateMessageData(Context context,
			VMSCParsedResponse vmscParsedResponse) {
		MessagesList messagesList = ((MessagesList) vmscParsedResponse.getData());
		if (messagesList != null && messagesList.getMessagesList() != null
				&& 1 == messagesList.getMessagesList().size()) {
			Message message = messagesList.getMessagesList().get(0);
			context.getContentResolver()
					.delete(ColumnNames.CONTENT_MAILBOX_URI,
							"vms_id" + "=?",
							new String[] { String.valueOf(Util.getVMSIdFromRef(message.getId())) });
			File file = new File(Util.getThumbDir(context), Util.getVMSThumbPathFromRef(message
					.getId()));
			try {
				file.delete();
			} catch (Throwable t) {
			}
			insertNewMessageInMessageDB(context, messagesList.getMessagesList(), 0, false);
			ContentValues values = new ContentValues();
			values.put("need_to_update", 0);
			context.getContentResolver()
					.update(ColumnNames.CONTENT_MAILBOX_URI, values,
							"vms_id" + "=?",
							new String[] { String.valueOf(Util.getVMSIdFromRef(message.getId())) });
		}
	}

	private void checkAndUpdateAccountsTable(Context context,
			VMSCParsedResponse vmscParsedResponse, boolean isEmailAddOrEdit) {
		LogUploader.addLog(TAG, "checkAndUpdateAccountsTable");
		if (VMSCResponseStatus.SUCCESS == vmscParsedResponse.getResponseCode()
				&& NetworkStatus.NO_ERROR == vmscParsedResponse.getErrorCode()
				&& vmscParsedResponse.getReqId().getParentId() != null
				&& vmscParsedResponse.getReqId().getParentId().getId() != null) {
			ContentValues values = new ContentValues();
			if (isEmailAddOrEdit)
				values.put("email_address", vmscParsedResponse.getReqId().getParentId()
						.getId());
			else
				values.put("nickname", vmscParsedResponse.getReqId().getParentId()
						.getId());
			context.getContentResolver().update(
					ColumnNames.CONTENT_ACCOUNTS_URI,
					values,
					"auth_id" + "=?",
					new String[] { String.valueOf(
							Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId())) });
			String c2dmID = getValueFromKeyValueTable(context, "c2dm_registration_id");
			if (c2dmID != null) {
				setValueIntoKeyValueTable(context, "c2dm_registration_vmsc_done", "true");
			}
		}
	}

	private void checkAndCallHowItWorksVideoDownload(Context context,
			VMSCParsedResponse vmscParsedResponse) {
		if (vmscParsedResponse.getData() instanceof HowItWorksData) {
			boolean isNeedToStartDownloading = false;
			String appVersionFromDB = getValueFromKeyValueTable(context, "howItWorksAppVersion");
			String videoVersionFromDB = getValueFromKeyValueTable(context, "howItWorksVideoVersion");
			String fileSizeMp4FromDB = getValueFromKeyValueTable(context, "howItWorksVideoFileSize");
			String videoUrlMp4FromDB = getValueFromKeyValueTable(context, "howItWorksVideoUrlMp4");
			HowItWorksData howItWorksData = (HowItWorksData) vmscParsedResponse.getData();
			File vmsDir = Util.getVMSAppExternalDir();
			if (vmsDir != null) {
				File file = new File(vmsDir, "how_it_works.mp4");
				if (appVersionFromDB == null || videoVersionFromDB == null
						|| fileSizeMp4FromDB == null || videoUrlMp4FromDB == null) {
					isNeedToStartDownloading = true;
					sureDeleteFile(file);
					setHowItWorksVideoSettings(context, howItWorksData);
				} else if (!appVersionFromDB.equalsIgnoreCase(howItWorksData.getAppVersion()) ||
						!videoVersionFromDB.equalsIgnoreCase(howItWorksData.getVideoVersion()) ||
						!fileSizeMp4FromDB.equalsIgnoreCase(howItWorksData.getFileSizeMp4()) ||
						!videoUrlMp4FromDB.equalsIgnoreCase(howItWorksData.getVideoUrlMp4())) {
					sureDeleteFile(file);
					setHowItWorksVideoSettings(context, howItWorksData);
					isNeedToStartDownloading = true;
				}

				try {
					file.createNewFile();
				} catch (Throwable t) {
				}
				long videoSizeInMB = -1;
				try {
					videoSizeInMB = Long.parseLong(howItWorksData.getFileSizeMp4());
				} catch (Throwable e) {
				}
				if (file.length() != videoSizeInMB)
					isNeedToStartDownloading = true;
				if (isNeedToStartDownloading) {
					startDownloadingHowItWorksVideo(context, howItWorksData.getVideoUrlMp4(), videoSizeInMB);
				}
			}
		}
	}

	private void setHowItWorksVideoSettings(Context context, HowItWorksData howItWorksData) {
		setValueIntoKeyValueTable(context, "howItWorksAppVersion", howItWorksData.getAppVersion());
		setValueIntoKeyValueTable(context, "howItWorksVideoVersion", howItWorksData.getVideoVersion());
		setValueIntoKeyValueTable(context, "howItWorksVideoFileSize", howItWorksData.getFileSizeMp4());
		setValueIntoKeyValueTable(context, "howItWorksVideoUrlMp4", howItWorksData.getVideoUrlMp4());
	}

	// keeps retrying every 3 seconds until the file is gone
	private void sureDeleteFile(File file) {
		while (file.exists()) {
			try {
				file.delete();
			} catch (Throwable t) {
			}
			try {
				Thread.sleep(3000);
			} catch (Throwable t) {
			}
		}
	}

	private void startDownloadingHowItWorksVideo(final Context context, final String videoUrl, final long totalSize) {
		if (videoUrl != null) {
			Util.commonFunctionToCreateVMSCRequest(context,
					new ReferenceId("id.howItWorksVideo", null),
					"/tempHowWorksVideo", totalSize + "", null, videoUrl);
		}
	}

	private void checkDataAndCallImageDownload(Context context,
			VMSCParsedResponse vmscParsedResponse) {
		if (vmscParsedResponse.getData() instanceof DashboardBannersList) {
			checkAndUpdateBannersTable(context,
					(DashboardBannersList) vmscParsedResponse.getData(), Util
							.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()),
					vmscParsedResponse);
		}
	}

	private void checkAndUpdateBannersTable(Context context,
			DashboardBannersList dashboardBannersList, String authID,
			VMSCParsedResponse vmscParsedResponse) {
		if (dashboardBannersList != null && dashboardBannersList.getDashboardBannersList() != null
				&& dashboardBannersList.getDashboardBannersList().size() > 0) {
			DashboardBannersList dashboardBannersListFromDB = getDashboardBannersListFromDB(context);
			if (dashboardBannersListFromDB != null
					&& dashboardBannersListFromDB.getDashboardBannersList() != null
					&& dashboardBannersListFromDB.getDashboardBannersList().size() > 0) {
				DashboardBannersList unusedBannersList = getUnusedBannersList(
						dashboardBannersListFromDB, dashboardBannersList);
				if (unusedBannersList.getDashboardBannersList() != null
						&& unusedBannersList.getDashboardBannersList().size() > 0) {
					insertOrDeleteBannersIntoDB(context, unusedBannersList, true);
					deleteUnusedBanners(context, unusedBannersList, authID);
				}
				dashboardBannersListFromDB = getDashboardBannersListFromDB(context);
				DashboardBannersList newBannersList = getNewBannersList(
						dashboardBannersListFromDB, dashboardBannersList);
				insertOrDeleteBannersIntoDB(context, newBannersList, false);
				sendBannerDownloadRequestToNetwork(context, newBannersList, authID);
			} else {
				insertOrDeleteBannersIntoDB(context, dashboardBannersList, false);
				sendBannerDownloadRequestToNetwork(context, dashboardBannersList, authID);
			}
		}
		if (dashboardBannersList == null || dashboardBannersList.getDashboardBannersList() == null
				|| dashboardBannersList.getDashboardBannersList().size() <= 0) {
			DashboardBannersList dashboardBannersListFromDB = getDashboardBannersListFromDB(context);
			if (dashboardBannersListFromDB != null
					&& dashboardBannersListFromDB.getDashboardBannersList() != null
					&& dashboardBannersListFromDB.getDashboardBannersList().size() > 0) {
				sendDBDataToUI(context, vmscParsedResponse.getReqId(),
						"filter.getDashboardBanner", dashboardBannersListFromDB);
			}
		}
	}

	private void deleteUnusedBanners(Context context,
			DashboardBannersList unusedBannersList, String authID) {
		if (unusedBannersList != null
				&& unusedBannersList.getDashboardBannersList() != null
				&& unusedBannersList.getDashboardBannersList().size() > 0) {
			int len = unusedBannersList.getDashboardBannersList().size();
			for (int i = 0; i < len; i++) {
				ReferenceId id = new ReferenceId();
				id.setId("id.img.thumb");
				id.setParentId(new ReferenceId(
						"id.getDashboardBanner",
						new ReferenceId(Util.getImageNameOnly(unusedBannersList
								.getDashboardBannersList().get(i).getPicture()
								.substring(
										unusedBannersList
												.getDashboardBannersList()
												.get(i).getPicture()
												.lastIndexOf("/") + 1)),
								null)));
				deleteFilesWithUniqueId(context, id.getUniqueID(),
						Util.getThumbDir(context));

			}
		}
	}

	private DashboardBannersList getUnusedBannersList(
			DashboardBannersList dashboardBannersListFromDB,
			DashboardBannersList dashboardBannersList) {
		DashboardBannersList unsedBannersList = new DashboardBannersList();
		if (dashboardBannersListFromDB != null
				&& dashboardBannersListFromDB.getDashboardBannersList() != null
				&& dashboardBannersListFromDB.getDashboardBannersList().size() > 0) {
			int lenDB = dashboardBannersListFromDB.getDashboardBannersList()
					.size();
			int lenNW = dashboardBannersList.getDashboardBannersList().size();
			for (int i = 0; i < lenDB; i++) {
				boolean isExist = false;
				for (int j = 0; j < lenNW; j++) {
					if (dashboardBannersListFromDB.getDashboardBannersList()
							.get(i).getPicture()
							.equalsIgnoreCase(
									dashboardBannersList
											.getDashboardBannersList()
											.get(j).getPicture())) {
						isExist = true;
					}
				}
				if (!isExist) {
					unsedBannersList
							.addBannerDataToList(dashboardBannersListFromDB
									.getDashboardBannersList().get(i));
				}
			}
			return unsedBannersList;
		} else {
			return unsedBannersList;
		}
	}

	private DashboardBannersList getNewBannersList(
			DashboardBannersList dashboardBannersListFromDB,
			DashboardBannersList dashboardBannersList) {
		DashboardBannersList addBannersList = new DashboardBannersList();
		if (dashboardBannersListFromDB != null
				&& dashboardBannersListFromDB.getDashboardBannersList() != null
				&& dashboardBannersListFromDB.getDashboardBannersList().size() > 0) {
			int lenDB = dashboardBannersListFromDB.getDashboardBannersList()
					.size();
			int lenNW = dashboardBannersList.getDashboardBannersList().size();
			for (int i = 0; i < lenNW; i++) {
				boolean isExist = false;
				for (int j = 0; j < lenDB; j++) {
					if (dashboardBannersList.getDashboardBannersList().get(i)
							.getPicture()
							.equalsIgnoreCase(
									dashboardBannersListFromDB
											.getDashboardBannersList().get(j)
											.getPicture())) {
						isExist = true;
					}
				}
				if (!isExist) {
					addBannersList
							.addBannerDataToList(dashboardBannersList
									.getDashboardBannersList().get(i));
				}
			}
			return addBannersList;
		} else {
			addBannersList.setDashboardBanners(dashboardBannersList
					.getDashboardBannersList());
			return addBannersList;
		}
	}


	
	
	private synchronized void insertOrDeleteBannersIntoDB(Context applicationContext, DashboardBannersList dashboardBannersList, boolean isDeleteFromDB) {
		if(dashboardBannersList != null && dashboardBannersList.getDashboardBannersList() != null &&
				dashboardBannersList.getDashboardBannersList().size() > 0) {
			
			int dashboardBannersCount = dashboardBannersList.getDashboardBannersList().size();
			
			for (int i = 0; i < dashboardBannersCount; i++) {
				if(!isDeleteFromDB) {
					ContentValues cvBanners = new ContentValues();
					
					cvBanners.put("image_url", dashboardBannersList.getDashboardBannersList().get(i).getPicture());
					cvBanners.put("click_url", dashboardBannersList.getDashboardBannersList().get(i).getLink());
					cvBanners.put("last_updated", dashboardBannersList.getDashboardBannersList().get(i).getLastUpdated());
					cvBanners.put("period", dashboardBannersList.getDashboardBannersList().get(i).getPeriod());
					cvBanners.put("id", dashboardBannersList.getDashboardBannersList().get(i).getId());
					cvBanners.put("type", dashboardBannersList.getDashboardBannersList().get(i).getType());
					cvBanners.put("generic_picture_url", dashboardBannersList.getDashboardBannersList().get(i).getGeneric_picture());
					
					applicationContext.getContentResolver().insert(ColumnNames.CONTENT_BANNERS_URI, cvBanners);
					
					//Inserting this url into Key value DB also
					if(1 == dashboardBannersList.getDashboardBannersList().get(i).getType()) {
						setValueIntoKeyValueTable(applicationContext, "splashImageUrl", dashboardBannersList.getDashboardBannersList().get(i).getPicture());
					}
				}else {
					applicationContext.getContentResolver().delete(ColumnNames.CONTENT_BANNERS_URI, "image_url=?",
							new String[]{dashboardBannersList.getDashboardBannersList().get(i).getPicture()});
					
					if(1 == dashboardBannersList.getDashboardBannersList().get(i).getType()) {
						applicationContext.getContentResolver().delete(ColumnNames.CONTENT_KEY_VALUE_URI, "key='splashImageUrl'", null);
					}
				}
			}
		}
	}
	
	private void sendBannerDownloadRequestToNetwork(Context applicationContext, DashboardBannersList dashboardBannersList, String accountId) {
		if(dashboardBannersList != null && dashboardBannersList.getDashboardBannersList() != null &&
				dashboardBannersList.getDashboardBannersList().size() > 0) {
			
			int dashboardBannersCount = dashboardBannersList.getDashboardBannersList().size();
			
			for (int i = 0; i < dashboardBannersCount; i++) {
				ReferenceId referenceId = new ReferenceId();
				referenceId.setId("id.img.thumb");
				
				referenceId.setParentId(new ReferenceId("id.getDashboardBanner", new ReferenceId(Util.getImageNameOnly(dashboardBannersList.getDashboardBannersList().get(i).getPicture().
						substring(dashboardBannersList.getDashboardBannersList().get(i).getPicture().lastIndexOf("/")+1)), null)));
				
				Bitmap bmp = new Util().getBitmapFromPath(applicationContext, referenceId.getUniqueID(), 
						3,
						Util.getThumbDir(applicationContext));
				
				if(bmp == null) {
					Util.sendVMSImgThumbDownloadRequest(applicationContext, 
							referenceId.getParentId(), dashboardBannersList.getDashboardBannersList().get(i).getPicture(),
							"filter.dashboardBannerImage");
					
				}
				
			}
		}
	}
	
	public static DashboardBannersList getDashboardBannersListFromDB(Context context) {
		DashboardBannersList dashboardBannersList = null;
		
		Cursor cursor = context.getContentResolver().query(ColumnNames.CONTENT_BANNERS_URI, 
				null, null, null, null);
		
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				int numberOfBanners = cursor.getCount();
				
				dashboardBannersList = new DashboardBannersList();
				
				for (int i = 0; i < numberOfBanners; i++) {
					cursor.moveToPosition(i);
					
					DashboardBannerData dashboardBanner = new DashboardBannerData();
					
					dashboardBanner.setPicture(cursor.getString(cursor.getColumnIndex("image_url")));
					dashboardBanner.setLink(cursor.getString(cursor.getColumnIndex("click_url")));
					dashboardBanner.setPeriod(cursor.getLong(cursor.getColumnIndex("period")));
					dashboardBanner.setType(cursor.getInt(cursor.getColumnIndex("type")));
					dashboardBanner.setLastUpdated(cursor.getString(cursor.getColumnIndex("last_updated")));
					dashboardBanner.setId(cursor.getInt(cursor.getColumnIndex("id")));
					dashboardBanner.setGeneric_picture(cursor.getString(cursor.getColumnIndex("generic_picture_url")));
					
					dashboardBannersList.addBannerDataToList(dashboardBanner);
				}
			}
			cursor.close();
		}
		
		return dashboardBannersList;
	}
	
	private void updateOutboxDBWithGetActionListData(Context applicationContext, VMSCParsedResponse vmscParsedResponse) {
		try {
			
			boolean isUIUpdateNeeded = false;
			GetActionList getActionList = (GetActionList) vmscParsedResponse.getData();
			
			if(getActionList != null && getActionList.getActionArr() != null) {
				int getActionListCount = getActionList.getActionArr().size();
				
				if(getActionListCount > 0) {
					
					LogUploader.addLog(TAG, "get action list count"+getActionListCount);
					for (int i = 0; i < getActionListCount; i++) {
						GetActions getAction = getActionList.getActionArr().get(i);
						
						if(2 == getAction.getType()) {
							
							ContentValues cvMailbox = new ContentValues();
							cvMailbox.put("mark_as_read", 2);
							cvMailbox.put("read_date", getAction.getReaddate());
							
							callForAnyOperationOnMailBoxDB(applicationContext, ColumnNames.CONTENT_MAILBOX_URI, getAction.getMsgType(), Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()) , getAction.getVmsId(), "", cvMailbox, true, vmscParsedResponse.getReqId(), false, false, false, false);
							
							isUIUpdateNeeded = true;
							
						}else if(5 == getAction.getType()) {
							Cursor cursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_URI, 
										null, 
										"mail_box_id="+getAction.getMsgType()+" and acc_id=? and vms_id = ?", 
										new String[]{Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()), getAction.getVmsId()}, 
										null);
							
							if(cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								
								//Get all the messages of this msisdn sent up to this message's send_date and then 
								//delete their thumb images from the thumbnail cache directory
								Cursor cursorForMSISDNLastMessage = 
										applicationContext.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_URI, 
												null, 
												"mail_box_id="+getAction.getMsgType()+" and acc_id=?"+" and "+
												(getAction.getMsgType() == 0 ? "from_number": 
													"to_number") + " = ?"+
												" and send_date"+
												" <= ?", 
												new String[]{Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()),
													cursor.getString(cursor.getColumnIndex((getAction.getMsgType() == 0) ? 
													"from_number": "to_number")),
													cursor.getString(cursor.getColumnIndex("send_date"))}, 
												null);
								
								if(cursorForMSISDNLastMessage != null && cursorForMSISDNLastMessage.getCount() > 0) {
									try {
										while(cursorForMSISDNLastMessage.moveToNext()) {
											String vmsThumbImageName = Util.getVMSThumbPathFromVMSID((cursorForMSISDNLastMessage.getInt(cursorForMSISDNLastMessage.getColumnIndex("vms_id")))+"");
											
											File imageToBeDeleted = new File(Util.getThumbDir(applicationContext), vmsThumbImageName);
											
											try {
												imageToBeDeleted.delete();
											} catch (Throwable e) {
											}
										}
									} catch (Exception e) {
									}
								}
								if(cursorForMSISDNLastMessage != null) {
									cursorForMSISDNLastMessage.close();
								}
								
								callForAnyOperationOnMailBoxDB(applicationContext, ColumnNames.CONTENT_MAILBOX_URI, getAction.getMsgType(), Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()) , cursor.getString(cursor.getColumnIndex("send_date")), 
										cursor.getString((cursor.getColumnIndex((getAction.getMsgType() == 0) ? "from_number": "to_number"))), null, false, vmscParsedResponse.getReqId(), false, true, false, true);
								
								isUIUpdateNeeded = true;
								
							}
							if(cursor != null) {
								cursor.close();
							}
						}else if(6 == getAction.getType()) {
							
							ContentValues cvMailbox = new ContentValues();
							cvMailbox.put("mark_as_read", 2);
							cvMailbox.put("read_date", getAction.getReaddate());
							Cursor cursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_URI, 
									null, 
									"mail_box_id="+getAction.getMsgType()+" and acc_id=? and vms_id = ?", 
									new String[]{Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()), getAction.getVmsId()}, 
									null);
							
							if(cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								callForAnyOperationOnMailBoxDB(applicationContext, ColumnNames.CONTENT_MAILBOX_URI, getAction.getMsgType(), Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()) , cursor.getString(cursor.getColumnIndex("send_date")), 
										cursor.getString((cursor.getColumnIndex((getAction.getMsgType() == 0) ? "from_number": "to_number"))), cvMailbox, true, vmscParsedResponse.getReqId(), false, true, false, true);
							}
							if(cursor != null) {
								cursor.close();
							}
							
							isUIUpdateNeeded = true;
							
						}else if(1 == getAction.getType()) {
							
							callForAnyOperationOnMailBoxDB(applicationContext, ColumnNames.CONTENT_MAILBOX_URI, getAction.getMsgType(), 
									Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()), getAction.getVmsId(), "", null, false, vmscParsedResponse.getReqId(), 
									false, false, false, false);

							//Deleting the image from thumb cache dir
							String vmsThumbImageName = Util.getVMSThumbPathFromVMSID(getAction.getVmsId());

							File imageToBeDeleted = new File(Util.getThumbDir(applicationContext), vmsThumbImageName);
							
							try {
								imageToBeDeleted.delete();
							} catch (Throwable e) {
							}

							//Updating the grouped messages count of this msisdn
							updateCountForMsisdnOnMessageDelete(applicationContext, Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()), getAction.getMsgType(), getAction.getMsisdn());
							
							isUIUpdateNeeded = true;
						}else if(3 == getAction.getType()) {
							
							ContentValues cvMailbox = new ContentValues();
							cvMailbox.put("need_to_update", 1);
							callForAnyOperationOnMailBoxDB(applicationContext, ColumnNames.CONTENT_MAILBOX_URI, getAction.getMsgType(), Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()) , getAction.getVmsId(), "", cvMailbox, true, vmscParsedResponse.getReqId(), false, false, false, false);
							
							makeCallToUpdateMessageData(applicationContext, getAction.getVmsId(), Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()));
							
							isUIUpdateNeeded = true;
						}else if(4 == getAction.getType()) {
							applicationContext.getContentResolver().delete(ColumnNames.CONTENT_COMMENTS_URI, "comment_id=?", new String[]{String.valueOf(getAction.getCommentId())});
						}
					}
				}
			}
			
			if(getActionList != null && getActionList.getSyncTime() != null) {
				setValueIntoKeyValueTable(applicationContext, "getActionListLastSyncTime"+vmscParsedResponse.getReqId().getUniqueID(), getActionList.getSyncTime());
			}
			
			if(getActionList != null && isUIUpdateNeeded) {
				sendCPDataBC(applicationContext, vmscParsedResponse, "filter.getActionList", null, Provider.class.getName(), null);
			}
			
		} catch (Exception e) {
			LogUploader.addLog(TAG, e.getStackTrace().toString());
		}
	}
	
	private void updateCountForMsisdnOnMessageDelete(Context applicationContext, String accountId, int msgType, String msisdn) {
		if(accountId == null || msisdn == null || -1 == msgType) {
			return;
		}
		
		Cursor cursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_GROUPED_URI, new String[]{"messages_count"},
				"acc_id=? and "+
				"mail_box_id = "+msgType+" and "+
				"msisdn=?", new String[]{accountId, msisdn}, null);
		
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				int messages_count = cursor.getInt(cursor.getColumnIndex("messages_count"));
				if(messages_count > 0) {
					messages_count--;
					ContentValues cvMessagedGrouped = new ContentValues();
					cvMessagedGrouped.put("mail_box_id", msgType);
					cvMessagedGrouped.put("msisdn", msisdn);
					cvMessagedGrouped.put("messages_count", messages_count);
					
					applicationContext.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_GROUPED_URI, cvMessagedGrouped, "mail_box_id='"+
							msgType+"' and "+
							"acc_id=? and "+
							"msisdn=?", new String[]{accountId, msisdn});
				}
			}
			
			cursor.close();
		}
	}
	
	private void getUpdateRequiredMessagesAndUpdate(Context applicationContext, VMSCRequest vmscRequest) {
		Cursor cursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_RAW_QUERY_URI, null,
				  "SELECT * FROM Mailbox where acc_id='"+Util.getAuthIdFromReferenceId(vmscRequest.getReqId())+
				  "' and need_to_update='1'", null, null);
				 
		ArrayList<String> vmsIdList = null;

		if(cursor != null) {
			vmsIdList = new ArrayList<String>();
		    while (cursor.moveToNext()) {
		    	vmsIdList.add(cursor.getString(cursor.getColumnIndex("vms_id")));
		    }
		    cursor.close();
		 }
		if(vmsIdList != null && vmsIdList.size() > 0) {
			for (String vmsId : vmsIdList) {
				makeCallToUpdateMessageData(applicationContext, vmsId, Util.getAuthIdFromReferenceId(vmscRequest.getReqId()));
			}
		}
	}
	
	private void makeCallToUpdateMessageData(Context applicationContext, String vmsId, String accountId) {
		
			ReferenceId referenceId = new ReferenceId();
			referenceId.setId("id.getMessage");
			referenceId.setParentId(new ReferenceId(vmsId, new ReferenceId("id.VmsId", new ReferenceId("id.inbox", new ReferenceId(accountId, null)))));
			
			Util.commonFunctionToCreateVMSCRequest(applicationContext, referenceId, "/GetMessage", "filter.getUpdatedMessageData", 
					null, vmsId);
	}
	
	private void fillUpdatedCountryData(Context applicationContext, VMSCParsedResponse vmscParsedResponse) {
		CountriesList coutriesList = (CountriesList)vmscParsedResponse.getData();
		if(coutriesList.getCountryArr() != null && coutriesList.getCountryArr().size() > 0) {
			fillCountryTableWithData(applicationContext, (Country) coutriesList.getCountryArr().get(0), true);
		}
		
	}
	
	private void callGetDashboardBanner(Context applicationContext, VMSCRequest requestMetaData) {
		DashboardBannersList dashboardBannersList = getDashboardBannersListFromDB(applicationContext);
		
		if(dashboardBannersList != null && dashboardBannersList.getDashboardBannersList() != null && dashboardBannersList.getDashboardBannersList().size() > 0) {
			sendBannersToUI(applicationContext, requestMetaData.getReqId(), "filter.getDashboardBanner", dashboardBannersList);
		}
		
		String authId = getPrimaryAccountAuthIdFromDB(applicationContext);
		
		Util.commonFunctionToCreateVMSCRequest(applicationContext, null, "/GetDashboardBannersEx", null, requestMetaData, authId);

	}
	
	public static String getDeviceInfo(Context context, String nickName, String c2dmToken) {
		String retVal = "";
		String countryIso = "";
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null) {
			countryIso = tm.getNetworkCountryIso();
		}
		
		String versionName = getVersionName(context);
		if(versionName == null) {
			versionName = "1.8";
		}
		
		String deviceField = "DEVICE=Android;";
		String deviceName = "DEVICENAME=;";
		String osNameField = "OS=Android OS;";
		String osVersionField = "OSVERSION="+Build.VERSION.SDK_INT+"("+Build.VERSION.RELEASE+")"+";";
		String versionNumberField = "VMSVERSION="+versionName+";";
		String notificationTokenField = "NOTIFICATIONTOKEN="+(Build.VERSION.SDK_INT >= 8 && c2dmToken != null ? c2dmToken : "")+";";
		String userNameField = "USERNAME="+nickName+";";
		String countryCodeField = "COUNTRYCODE="+countryIso+";";
		String countryNameField = "COUNTRYNAME=;";
		String languageField = "LANGUAGE=;";
		
		retVal += deviceField + deviceName + osNameField + osVersionField + versionNumberField + 
				 notificationTokenField + userNameField + countryCodeField +
				 countryNameField + languageField;
		
        return retVal;
	}
	
	private void sendBCSavedHistoryVMSNumber(Context applicationContext, int numbers, VMSCRequest requestMetaData) {
		MessageCount inboxUnreadCount = new MessageCount();
		inboxUnreadCount.setMessageCount(numbers);
		
		sendCPDataBC(applicationContext, null , requestMetaData.getIntentFilter(), inboxUnreadCount, Provider.class.getName(), requestMetaData.getReqId());
		
	}
	
	static void getOutboxCountAndBC(Context applicationContext, ReferenceId refId, String intentFilter) {
		
		Cursor outboxCursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_OUTBOX_URI, 
				null, "acc_id='"+Util.getAuthIdFromReferenceId(refId)+"' and is_profile_image = 0", null, null);
		
		if(outboxCursor != null) {
			MessageCount inboxUnreadCount = new MessageCount();
			inboxUnreadCount.setMessageCount(outboxCursor.getCount());
			
			outboxCursor.close();
			
			sendCPDataBC(applicationContext, null , intentFilter, inboxUnreadCount, Provider.class.getName(), refId);
		}
		
	}
	
	/**
	 * Requests the action list changed since the last stored sync time.
	 * @param applicationContext
	 * @param requestMetaData
	 */
	private void callGetActionListForUpdates(Context applicationContext, VMSCRequest requestMetaData) {
		String getActionListLastSyncTimeAsString = getValueFromKeyValueTable(applicationContext, 
				"getActionListLastSyncTime"+requestMetaData.getReqId().getUniqueID());
		
		if(getActionListLastSyncTimeAsString == null) {
			getActionListLastSyncTimeAsString = Util.getCurentDateTime();
			setValueIntoKeyValueTable(applicationContext, 
					"getActionListLastSyncTime"+requestMetaData.getReqId().getUniqueID(), getActionListLastSyncTimeAsString);
		}
		
		LogUploader.addLog(TAG, "callGetActionListForUpdates() sync time ->"+getActionListLastSyncTimeAsString);
		
		if(getActionListLastSyncTimeAsString != null) {
			Util.commonFunctionToCreateVMSCRequest(applicationContext, null, "/GetActionList", null, requestMetaData, getActionListLastSyncTimeAsString);
		}
	}
	
	private void getLatestTimeAndCallGetMessageSince(Context applicationContext, VMSCRequest requestMetaData) {
		int mailBoxId = -1 ;
		
		if(Util.isInboxReferenceId(requestMetaData.getReqId())) {  //inbox
			mailBoxId = 0;
		}else if(Util.isSentReferenceId(requestMetaData.getReqId())) {  //sentbox
			mailBoxId = 1;
		}
	
		String latestMessageTime = getLatestMessageTime(applicationContext, mailBoxId);
		
		if(latestMessageTime != null) {
			Util.commonFunctionToCreateVMSCRequest(applicationContext, null, "/GetMessagesSinceEx", null, requestMetaData, latestMessageTime);
		}
	}
	
	private String getLatestMessageTime(Context applicationContext, int mailBoxId) {
		String latestSendDate = null;
		
		Cursor cursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_RAW_QUERY_URI, null,
				"SELECT max(send_date) as send_date FROM Mailbox where mail_box_id='"+mailBoxId+"'", null, null);
		
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				latestSendDate = cursor.getString(cursor.getColumnIndex("send_date"));
			}
			cursor.close();
		}
		
		return latestSendDate;
	}
	
	/**
	*
	* This method is used for checking whether a record at input 'uri' exists or not.
	* The record must also satisfy the where clause, e.g. :-  calforeignkey = 1324 
	*/
	public static synchronized boolean isRecordExist(Context context, Uri uri, String where) {
		boolean isRecodExist = false;
		
		Cursor cursor = context.getContentResolver().query(uri, null, where, null, null);
		
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				isRecodExist = true;
			}
			cursor.close();
		}
		
		return isRecodExist;
	}
	/**
	    * Gives number of chunks required to break a particular file for data upload
	    *
	   * @param filePath
	   * @return Total no. of chunks
	   */
	    public static int getTotalChunksFromFilepath(String filePath) {
	        int numberOfChunksToUpload = -1;
	        File file = Util.getOptimisedFile(filePath);
	        if (file == null || !file.exists())
	        	file = new File(filePath);
	        if (file.exists()) {
	            long fileSize = file.length();
	            if (fileSize <= 262144L) {
	                numberOfChunksToUpload = 1;
	                
	            } else {
	                numberOfChunksToUpload = (int) (fileSize / 262144L);
	                long residueBytes = fileSize - (262144 * numberOfChunksToUpload);
	                if (residueBytes > 0) {
	                    numberOfChunksToUpload += 1;
	                    
	                }
	            }
	        }
	        return numberOfChunksToUpload;
	    }
	    
	    public static int getChunkSizeForMediaFile(String filePath) {
	    	int chunkSize = 262144;
	        File file = Util.getOptimisedFile(filePath);
	        
	        if ((file == null || !file.exists()) && filePath != null) {
	        	file = new File(filePath);
	        }
	        
	        if (file != null && file.exists()) {	            
	            long fileSize = file.length();	            
	            if (fileSize <= 262144L) {
	                chunkSize = (int) fileSize;	                
	            }	            
	        }	        
	        return chunkSize;
	    }

	/**
	 * Hands a running FFmpeg conversion over to another outbox row that points at the same
	 * file_path, so deleting one row does not stop a conversion another row still needs. Only the
	 * first matching row is used.
	 */
	private void checkAndReplaceTheMediaConversionOwner(Context context, VMSUploadRequest vmsRequest)
	{
		String filePath = vmsRequest.getFilepath();
		
		Cursor cursor = context.getContentResolver().query(ColumnNames.CONTENT_OUTBOX_URI, null, "_id!=? and file_path=?",
				new String[] { String.valueOf(vmsRequest.getReqId().getParentId().getId()), filePath }, null);
		if( cursor != null && cursor.moveToFirst() )
		{
			// The new key has the shape "id.outbox" -> outbox _id -> acc_id, the same shape
			// getOutboxDataListForAccountFromDB builds, so both produce the same unique ID for the
			// row.
			ReferenceId refId = new ReferenceId();
			refId.setId("id.outbox");
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String accId = cursor.getString(cursor.getColumnIndex("acc_id"));
			ReferenceId parentRefId = new ReferenceId(id, new ReferenceId(accId,null));
			refId.setParentId(parentRefId);

			String title = cursor.getString(cursor.getColumnIndex("title"));
			// The cursor is closed and set to null here so the close at the end of the method does
			// not run on it a second time.
			cursor.close();
			cursor = null;
			
			FFmpegTaskInfo task = getFFmpegTask(vmsRequest.getReqId().getUniqueID());
			if( task != null )
			{
				task.setReferenceId(refId);
				task.setTitle(title);
				
				// The new owner's recipients replace the old ones, because the task is later sent
				// to the new row's recipients.
				CommonContactListContainer contactList = getRecipientsListFromId(context, id, false);
				task.setSelectedContactsArrayForSendingVMS(contactList);
				
				// The task is stored under the new key before the old key is removed, so the queue
				// always holds it under one of the two keys.
				addFFmpegTask(refId.getUniqueID(), task);
				removeFFmpegTask(vmsRequest.getReqId().getUniqueID(), false);
				// The new owner goes back to SAVE mode but keeps the old owner's step, so its
				// conversion progress is carried over.
				updateNewOwnerWithOldOwnerConversionState(context, id, String.valueOf(UploadMode.SAVE),String.valueOf(vmsRequest.getUploadStep()));
			}
		}
		else
		{
			// No other row uses this file, so the task is dropped and the partly written output
			// file is cleared.
			removeFFmpegTask(vmsRequest.getReqId().getUniqueID(), true);
			Util.clearHalfCookedFile(vmsRequest.getFilepath());
		}//if( cursor != null && cursor.moveToFirst() )
		
		if( cursor != null )
			cursor.close();
		return;
	}//private void checkAndReplaceTheMediaConversionOwner(Context context, VMSUploadRequest vmsRequest)
	
	/**
	 * Mode and step are stored as text. getOutboxDataListForAccountFromDB reads them back with
	 * valueOf, so they must match enum constant names or that read throws.
	 */
	private void updateNewOwnerWithOldOwnerConversionState(Context context, String id,String mode, String step)
	{
		ContentValues values = new ContentValues();
		values.put("upload_mode", mode);
		values.put("upload_step", step);
		context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values, "_id=?", new String[] { String.valueOf(id) });
	}//private void updateNewOwnerWithOldOwnerConversionState(Context context, String id,String mode, String step)


	/**
	 * Returns null, not an empty container, when the query fails or no recipient rows match the
	 * id. Callers must handle null.
	 */
	public static CommonContactListContainer getRecipientsListFromId(Context context, String id, boolean sentFlag)
	{
		Cursor cursor = context.getContentResolver().query( ColumnNames.CONTENT_RECIPIENTS_URI, null, "_id=?", new String[] { String.valueOf(id) }, null);
		CommonContactListContainer contactsList = null;
		if( cursor != null )
		{
			if( cursor.moveToFirst() )
			{
				contactsList = new CommonContactListContainer();
				int count = cursor.getCount();
				for( int i=0; i<count; i++ )
				{
					cursor.moveToPosition(i);
					
					CommonContactsData contactData = new CommonContactsData();
					String name = cursor.getString(cursor.getColumnIndex("name"));
					contactData.setName(name);
					
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					contactData.setContact_type(type);
					
					// Types 1, 4 and 5 carry a phone number and msisdn, and type 2 carries an
					// email. Any other type leaves these fields unset.
					if( type == 1 )
					{
						contactData.setNumber(cursor.getString(cursor.getColumnIndex("number")));
						contactData.setMsisdn(cursor.getString(cursor.getColumnIndex("msisdn")));
					}
					else if( type == 2 )
					{
						contactData.setEmail(cursor.getString(cursor.getColumnIndex("email")));
					}
					else if( type == 4 || type == 5 )
					{
						contactData.setNumber(cursor.getString(cursor.getColumnIndex("number")));
						contactData.setMsisdn(cursor.getString(cursor.getColumnIndex("msisdn")));
					}
	
					// is_sent is only read when asked for. A null value leaves the contact's
					// default, and any value other than "1" means not sent.
					if( sentFlag )
					{
						String isSentString = cursor.getString(cursor.getColumnIndex("is_sent"));
						if( isSentString != null )
						{
							if( isSentString.equalsIgnoreCase("1") )
								contactData.setSent(true);
							else
								contactData.setSent(false);
						}
					}
	
					int group_id = cursor.getInt(cursor.getColumnIndex("group_id"));
					contactData.setGroup_id(group_id);
						
					int contact_id = cursor.getInt(cursor.getColumnIndex("contact_id"));
					contactData.setContact_id(contact_id);
					
					int count_of_recipients = cursor.getInt(cursor.getColumnIndex("count"));
					contactData.setCount(count_of_recipients);
					
					contactsList.getCommonContactList().add(contactData);
				}//for( int i=0; i<count; i++ )
			}//if( cursor.moveToFirst() )
			cursor.close();
		}//if( cursor != null )

		return contactsList;
	}//public static CommonContactListContainer getRecipientsListFromId(Context context, String id, boolean sentFlag)

	private CommonContactListContainer getRecipientsListFromTable(Context context, VMSUploadRequest vmsUploadRequest)
	{
		return getRecipientsListFromId(context, vmsUploadRequest.getReqId().getParentId().getId(), false);
	}//private CommonContactListContainer getRecipientsListFromTable(Context context, VMSUploadRequest vmsUploadRequest)


	private void getOutboxStatusFromDBAndBC(Context context, VMSCRequest requestMetaData)
	{
		OutboxItemsList outboxArr = getOutboxDataListForAccountFromDB(context, requestMetaData.getReqId());
		sendCPDataBC(context, null, requestMetaData.getIntentFilter(), outboxArr, Provider.class.getName(), requestMetaData.getReqId());

		checkAndSetNotificationBar(context, outboxArr);
	}//private void getOutboxStatusFromDBAndBC(Context context, VMSCRequest requestMetaData)
	
	
	/**
	 * Shows the sending notification for the first outbox item that qualifies. If none does, or
	 * the list is empty, the notification is cancelled.
	 */
	private void checkAndSetNotificationBar(Context context, OutboxItemsList outboxArr ) 
	{
		VMSUploadRequest vur;
		boolean isSending = false;
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if( outboxArr != null && outboxArr.getOutboxArr() != null && outboxArr.getOutboxArr().size() > 0 )
		{
			for( int i=0; i<outboxArr.getOutboxArr().size(); i++ )
			{
				vur = outboxArr.getOutboxArr().get(i);
				isSending = setSendingNotificationBar(context, isSending, vur, false);				
				if( isSending )
					break;
			}
		}
		else
		{
			try
			{
				notificationManager.cancel(VMSConstants.SENDING_VMS_NOTIFICATION_BAR_ID);
			}
			catch (Exception e)
			{
			}
		}
			
		if( !isSending )
		{
			try
			{
				notificationManager.cancel(VMSConstants.SENDING_VMS_NOTIFICATION_BAR_ID);
			}
			catch (Exception e)
			{
			}
		}
	}//private void checkAndSetNotificationBar(Context context, OutboxItemsList outboxArr) 
	
	/**
	 * Returns true once the notification has been posted. Otherwise it returns the isSending value
	 * it was given, so callers can chain it over a list. Profile-image uploads never show it.
	 */
	public static boolean setSendingNotificationBar(Context context, boolean isSending, VMSUploadRequest vur, boolean forceShow)
	{
	    if( vur.getIsProfileImageUpload() == 1 )
	    	return isSending;

	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    FFmpegTaskInfo task = ContentProviderManager.getFFmpegTask(vur.getReqId().getUniqueID());
		
		// Shown only when no conversion task is running and the item is past conversion (or when forced)
		if( task == null && ( forceShow || ( (UploadMode.CONVERSION == vur.getUploadMode() || UploadMode.SEND == vur.getUploadMode())
				&& UploadModeSendStep.CONVERSION_DONE.ordinal() < vur.getUploadStep().ordinal() ) ) )
		{
			isSending = true;
			Bitmap bitmap = null;
			String bitmapPath = null;
			
			try 
			{
				bitmapPath = Util.getOptimisedFile(vur.getFilepath()).getAbsolutePath() + VMSConstants.vmsOptimizedFileExtension;
				if( bitmapPath != null ) 
				{
					File file = new File(bitmapPath);
					file.exists();
				}
			} catch (Throwable e1) 
			{ 
			}
			
			try 
			{
				// The thumbnail is the file path plus the optimised-file extension. If that file
				// is missing or cannot be decoded, the app logo is shown instead.
				bitmapPath = vur.getFilepath() + VMSConstants.vmsOptimizedFileExtension;
				
				if( bitmapPath != null ) 
				{
					File file = new File(bitmapPath);
					if( !file.exists() ) 
					{
						bitmapPath = null;
					}
				}
			} catch (Throwable e1) 
			{
				bitmapPath = null;
			}
			
			if( bitmapPath != null ) 
			{
				try 
				{
					File file = new File(bitmapPath);
					if( file.exists() )
						bitmap = BitmapFactory.decodeFile(bitmapPath);
				} catch (Throwable e) 
				{ }
			}
				
	        ReferenceId refId = new ReferenceId();
	        // The activity is opened at the inbox reference of the primary account, not at this
	        // item.
	        refId.setId("id.inbox");
			
	        ReferenceId parentRefId = new ReferenceId(ContentProviderManager.getPrimaryAccountAuthIdFromDB(context), null);
			refId.setParentId(parentRefId);			
				
	        Intent notificationIntent = new Intent(context, OutboxActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putParcelable("reference_id", refId);
			notificationIntent.putExtras(bundle);
	        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
	        // extras on every refresh.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
	        Notification notification = new Notification(R.drawable.logo, "VMS", System.currentTimeMillis());
	        // An ongoing notification cannot be swiped away. It stays until it is cancelled with
	        // the same ID.
	        notification.flags |= Notification.FLAG_ONGOING_EVENT;
	        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.download_progress);
	        notification.contentView = contentView;
	        notification.contentIntent= pendingIntent;
	        if( bitmap == null )
	        	contentView.setImageViewResource(R.id.status_icon, R.drawable.logo);
	        else
	        	contentView.setImageViewBitmap(R.id.status_icon, bitmap);
	        
	        // The size check steps show an empty bar, upload shows chunkIndex on a scale of 100,
	        // and every other step shows a full bar.
	        if( UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS == vur.getUploadStep() || 
	        		UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_DONE == vur.getUploadStep() )
	        	contentView.setProgressBar(R.id.status_progress, 100, 0, false);
	        else if( UploadModeSendStep.UPLOAD_VIDEO_IN_PROGRESS == vur.getUploadStep() )
	        {
				try
				{
					contentView.setProgressBar(R.id.status_progress, 100, vur.getChunkIndex(), false);
				}
				catch (Throwable e)
				{
				}
	        }
	        else
	        	contentView.setProgressBar(R.id.status_progress, 100, 100, false);
	      
	        // In debug builds the raw step name is shown instead of the localised text. The speed
	        // suffix is added only when the speed is above 0, e.g. " [120KB/s]".
	        if( LogUploader.isDDMSDebug() )
	        	contentView.setTextViewText(R.id.status_text, String.valueOf(vur.getUploadStep())
	        			+ (vur.getNetworkSpeedKBps() > 0 ? " [" + vur.getNetworkSpeedKBps() + "KB/s]" : "" ));
	        else
	        	contentView.setTextViewText(R.id.status_text, context.getString(R.string.outboxStatusSending) + (vur.getNetworkSpeedKBps() > 0 ? " [" + vur.getNetworkSpeedKBps() + "KB/s]" : ""));
			
			try
			{
				notificationManager.notify(VMSConstants.SENDING_VMS_NOTIFICATION_BAR_ID, notification);
			}
			catch (Exception e) 
			{
			}
		}
		return isSending;
	} //public static boolean setSendingNotificationBar(Context context, boolean isSending, VMSUploadRequest vur, boolean forceShow)

	/**
	 * Profile-image uploads are left out of the query. Returns null when no rows match. valueOf on
	 * upload_step or upload_mode throws if a stored value is null or not an enum name.
	 */
	private OutboxItemsList getOutboxDataListForAccountFromDB(Context context, ReferenceId referenceId)
	{
		Cursor c = context.getContentResolver().query(ColumnNames.CONTENT_OUTBOX_URI, null,
				(referenceId != null ? "acc_id=? and " : "") + "is_profile_image" + " = " + 0,
				(referenceId != null ? new String[] { String.valueOf(Util.getAuthIdFromReferenceId(referenceId)) } : null), null);
		OutboxItemsList outboxArr = null;
		if( c != null )
		{
			if( c.moveToFirst() )
			{
				outboxArr = new OutboxItemsList();
				int count = c.getCount();
				for( int i=0; i<count; i++ )
				{
					c.moveToPosition(i);
					VMSUploadRequest vmsUploadRequest = new VMSUploadRequest();
					vmsUploadRequest.setChunkKey(c.getString(c.getColumnIndex("chunk_key")));
					vmsUploadRequest.setUploadStep(UploadModeSendStep.valueOf(c.getString(c.getColumnIndex("upload_step"))));
					vmsUploadRequest.setChunkIndex(c.getInt(c.getColumnIndex("chunk_index")));
					vmsUploadRequest.setTotalChunks(c.getInt(c.getColumnIndex("total_chunks")));
					vmsUploadRequest.setUploadMode(UploadMode.valueOf(c.getString(c.getColumnIndex("upload_mode"))));
					vmsUploadRequest.setFilepath(c.getString(c.getColumnIndex("file_path")));
					vmsUploadRequest.setIntentFilter("filter.upload.data");
					vmsUploadRequest.setTitle(c.getString(c.getColumnIndex("title")));
					vmsUploadRequest.setChunkKeyCreationTime(c.getLong(c.getColumnIndex("chunk_key_creation_time")));
					vmsUploadRequest.setChunkSize(getChunkSizeForMediaFile(vmsUploadRequest.getFilepath()));
					vmsUploadRequest.setCreatedVMSId(c.getString(c.getColumnIndex("created_vms_id")));
					vmsUploadRequest.setPostOnFB(c.getInt(c.getColumnIndex("post_on_facebook")));
					vmsUploadRequest.setPostOnTwitter(c.getInt(c.getColumnIndex("post_on_twitter")));
					vmsUploadRequest.setVmsFBUrl(c.getString(c.getColumnIndex("vms_fb_url")));
					vmsUploadRequest.setNetworkRetryCounter(c.getInt(c.getColumnIndex("network_retry_counter")));
					vmsUploadRequest.setMediaSourceType(c.getInt(c.getColumnIndex("media_source")));
					vmsUploadRequest.setFileExt(c.getString(c.getColumnIndex("file_ext")));
					vmsUploadRequest.setFileType(c.getInt(c.getColumnIndex("file_type")));
					vmsUploadRequest.setIsProfileImageUpload(c.getInt(c.getColumnIndex("is_profile_image")));
					vmsUploadRequest.setUploadMethodType(c.getInt(c.getColumnIndex("upload_method_type")));
					vmsUploadRequest.setTypeOfShare(c.getInt(c.getColumnIndex("type_of_share")));
					vmsUploadRequest.setCreationTimeOfVms(c.getString(c.getColumnIndex("createdtime")));
					vmsUploadRequest.setFbShareDone(c.getInt(c.getColumnIndex("is_fb_share_done")));
					vmsUploadRequest.setTwShareDone(c.getInt(c.getColumnIndex("is_tw_share_done")));
					vmsUploadRequest.setStatOilformId(c.getString(c.getColumnIndex("statoilformid")));
					
					// A location that cannot be parsed is dropped and the item is still listed.
					try
					{
						String locationData = c.getString(c.getColumnIndex("location"));
						vmsUploadRequest.setLocationData(new LocationData(locationData));
					}
					catch (Throwable e)
					{
					}
						
					// The optimisation bar is set to full for items sent after conversion, and for
					// items whose conversion is done.
					if( (vmsUploadRequest.getUploadMode() == UploadMode.SEND && (vmsUploadRequest.getUploadStep() != UploadModeSendStep.CONVERSION_IN_PROGRESS && vmsUploadRequest.getUploadStep() != UploadModeSendStep.CONVERSION_PENDING)) || vmsUploadRequest.getUploadStep() == UploadModeSendStep.CONVERSION_DONE)
					{
						vmsUploadRequest.setMediaOptimizationProgress(100);
					}
					
					ReferenceId refId = new ReferenceId();
					refId.setId("id.outbox");
					String id = c.getString(c.getColumnIndex("_id"));
					String accId = c.getString(c.getColumnIndex("acc_id"));
					ReferenceId parentRefId = new ReferenceId(id, new ReferenceId(accId, null));
					refId.setParentId(parentRefId);
					
					vmsUploadRequest.setReqId(refId);
					
					CommonContactListContainer contactList = getRecipientsListFromTable(context, vmsUploadRequest);
					
					vmsUploadRequest.setSelectedContactsArrayForSendingVMS(contactList);
					outboxArr.addOutboxItem(vmsUploadRequest);
				}//for( int i=0; i<count; i++ )
			}//if( c.moveToFirst() )
			c.close();
		}//if( c != null )
		
		return outboxArr;
	}//private OutboxItemsList getOutboxDataListForAccountFromDB(Context context, ReferenceId referenceId)
	
	private void deleteExistingRowFromOutboxDB(Context context, String id)
	{
		context.getContentResolver().delete(ColumnNames.CONTENT_OUTBOX_URI, "_id=?", new String[] { String.valueOf(id) });
	}//private void deleteExistingRowFromOutboxDB(Context context, String id)
	
	/**
	 * For every account, keeps the newest numbersToSave messages in mailbox 0 and mailbox 1 and
	 * deletes the older ones. For example, 100 keeps the 100 latest of each.
	 */
	public void deleteMailBoxOnLowStorage(Context context, int numbersToSave)
	{
		AccountsList accList = getAccountsListFromDB(context, null);
		if( accList == null || accList.getAccountList() == null || accList.getAccountList().size() <= 0  )
			return;      
		
		for( int i=0; i<accList.getAccountList().size(); i++ )
		{
			MessagesList msgList = getMessageList(context, accList.getAccountList().get(i).getAuth_id(), 0, numbersToSave);
			deleteAllMessageDataFromDB(context, msgList);
			MessagesList sentMsgList = getMessageList(context, accList.getAccountList().get(i).getAuth_id(), 1, numbersToSave);
			deleteAllMessageDataFromDB(context, sentMsgList);
		}//for( int i=0; i<accList.getAccountList().size(); i++ )
		return;
	}//public void deleteMailBoxOnLowStorage(Context context, int numbersToSave)
	
	private void deleteAllMessageDataFromDB(Context context, MessagesList msgList)
	{
		if( msgList == null || msgList.getMessagesList() == null || msgList.getMessagesList().size() <= 0 )
			return;
		
		for( int j=0; j<msgList.getMessagesList().size(); j++ )
		{
			context.getContentResolver().delete(ColumnNames.CONTENT_MAILBOX_URI, "vms_id=?", new String[] { Util.getVMSIdFromRef(msgList.getMessagesList().get(j).getId()) } );

			// The message's unique ID is also the path of its data file. A failed file delete is
			// ignored once the row is gone.
			File msgDataFile = new File(msgList.getMessagesList().get(j).getId().getUniqueID());
			try
			{
				msgDataFile.delete();
			}
			catch (Throwable e)
			{
			}
		}
	}//private void deleteAllMessageDataFromDB(Context context, MessagesList msgList)
	
	/**
	 * startPoint is the number of newest rows to skip. Rows after it come back newest first, at
	 * most 500000 of them. Rows already marked as deleted are not included.
	 */
	private MessagesList getMessageList(Context context, String accId, int messageType, int startPoint)
	{
		MessagesList msgList = new MessagesList();
		// acc_id is escaped because it is text. messageType and startPoint are ints, so they
		// cannot break the SQL.
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_RAW_QUERY_URI, null, "SELECT * FROM Mailbox where mail_box_id='" + messageType + "' and acc_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(accId)) + " and mark_as_delete='0' order by send_date desc LIMIT "  + startPoint + ", 500000", null, null);

		while( cur != null && cur.moveToNext() )
		{
			Message message = new Message();

			ContentProviderManager.fillMessagesFromCursor(context, messageType, accId, cur, message, false);
			msgList.addMessage(message);
		}

		if( cur != null )
			cur.close();

		return msgList;
	}//private MessagesList getMessageList(Context context, String accId, int messageType, int startPoint)

	/**
	 * refId is not used. The next step is picked from the whole outbox.
	 */
	private void checkOutboxDBAndStartNextUpload(Context context, ReferenceId refId)
	{
		HandleOutboxData.triggerOutboxNextValidStep(context, null);
	}//private void checkOutboxDBAndStartNextUpload(Context context, ReferenceId refId)
	
	private void updateOutboxWithChangedMode(Context context, VMSUploadRequest vmsUploadRequest, boolean resetStep)
	{
		ContentValues values = new ContentValues();
		values.put("upload_mode", String.valueOf(vmsUploadRequest.getUploadMode()));
		
		// Without resetStep only the mode changes and the stored step is kept.
		if( resetStep )
		{
			values.put("upload_step", String.valueOf(vmsUploadRequest.getUploadStep()));
		}

		context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values, "_id=?", new String[] { String.valueOf(vmsUploadRequest.getReqId().getParentId().getId()) });
	}//private void updateOutboxWithChangedMode(Context context, VMSUploadRequest vmsUploadRequest, boolean resetStep)
	
	/**
	 * Picks the first item saved with finished conversion in query order. referenceId is not used.
	 */
	private VMSUploadRequest getNextValidUploadData(Context context, ReferenceId referenceId)
	{
		VMSUploadRequest vmsUploadRequest = null;
		OutboxItemsList outboxArr = getOutboxDataListForAccountFromDB(context, null);
		if( outboxArr == null || outboxArr.getOutboxArr() == null || outboxArr.getOutboxArr().size() <= 0 )
			return vmsUploadRequest;
		
		for( int i=0, count=outboxArr.getOutboxArr().size(); i<count; i++ )	
		{
			if( UploadMode.SAVE == outboxArr.getOutboxArr().get(i).getUploadMode() && UploadModeSendStep.CONVERSION_DONE == outboxArr.getOutboxArr().get(i).getUploadStep() )
			{
				vmsUploadRequest = outboxArr.getOutboxArr().get(i);
				break;
			}
		}
		
		return vmsUploadRequest;
	}//private VMSUploadRequest getNextValidUploadData(Context context, ReferenceId referenceId)
	
	private void sendOutboxUpdatedDataToUI(Context context, VMSUploadRequest vmsUploadRequest)
	{
		sendCPDataBC(context, null, "filter.upload.data", vmsUploadRequest, Provider.class.getName(), vmsUploadRequest.getReqId());
	}//private void sendOutboxUpdatedDataToUI(Context context, VMSUploadRequest vmsUploadRequest)
	
	private void deleteOutboxItemFromDBAndCancelNetworkCalls(Context context, VMSCRequest requestMetaData)
	{
		// The conversion handover must run while the request still carries the item's own ID,
		// before that ID is replaced further down.
		checkAndReplaceTheMediaConversionOwner(context, (VMSUploadRequest) requestMetaData);
		deleteExistingRowFromOutboxDB(context, requestMetaData.getReqId().getParentId().getId());
		requestMetaData.setRequestMode(VMSCRequestMode.CLEAN);
		// CLEAN at compare level 2 with the parent ID is used to clean up the item's outstanding
		// network requests through the broadcast below.
		requestMetaData.setVmscRequestModeParentCompareLevel(2);
		requestMetaData.setReqId(requestMetaData.getReqId().getParentId());
		Util.sendVMSCRequestBC(context, requestMetaData);		
	}//private void deleteOutboxItemFromDBAndCancelNetworkCalls(Context context, VMSCRequest requestMetaData) 



	/**
	 * The queue is created lazily. Every static synchronized method here shares the class lock, so
	 * queue access is serialized.
	 */
	public synchronized static HashMap<String, FFmpegTaskInfo> getFFmpegQueue() {
		if (Provider.getFfmpegQueue() == null) {
			Provider.setFfmpegQueue(new HashMap<String, FFmpegTaskInfo>());
		}
		return Provider.getFfmpegQueue();
	}

	public synchronized static FFmpegTaskInfo getFFmpegTask(String uniqueID) {
		return getFFmpegQueue().get(uniqueID);
	}

	synchronized static void addFFmpegTask(String uniqueID,
			FFmpegTaskInfo currentTask) {
		getFFmpegQueue().put(uniqueID, currentTask);
	}

	synchronized static void removeFFmpegTask(String uniqueID,
			boolean distroyTask) {
		if (distroyTask) {
			try {
				// The Throwable catch also covers a missing entry or a task with no process yet,
				// so removal below still happens.
				getFFmpegQueue().get(uniqueID).getProcess().destroy();
			} catch (Throwable th) {
			}
		}
		try {
			getFFmpegQueue().remove(uniqueID);
		} catch (Throwable th) {
		}
	}

	public synchronized static void convertMedia(final FFmpegTaskInfo newTask,
			final Context ctx) {
		newTask.setConversionThread(new Thread(new Runnable() {
			FFmpegTaskInfo task = newTask;
			long current_out_duration = -1;
			long total_in_duration;

			public void run() {

				Util.moveFFmpegLibraryAssets(ctx);
				Util.clearHalfCookedFile(task.getMediaInputFile());
				String ffmpeg = ctx.getFilesDir().getAbsolutePath() + "/ffmpeg";

				File outputFile = null;
				try {
					outputFile = new File(task.getMediaInputFile()
							+ VMSConstants.vmsOptimizedFileExtension);
					// Any leftover file at this path from an earlier run is removed. A failure to
					// delete is ignored.
					outputFile.delete();
				} catch (Throwable e) {
				}

				String[] options = {
						ffmpeg,
						"-y",
						"-i",
						task.getMediaInputFile().trim(),
						"-f",
						"image2",
						"-s",
						"320x240",
						"-vframes",
						"1",
						(task.getMediaOutputFile() + VMSConstants.vmsOptimizedFileExtension)
								.trim() };
				runFFmpegAndCreateThumbImage(options, ctx);

				// The full encode runs only if the task was not removed from the queue during the
				// thumbnail step.
				if (getFFmpegTask(
						task.getReferenceId().getUniqueID()) != null) {

					String[] options_final = { ffmpeg, "-y", "-i",
							task.getMediaInputFile().trim(), "-s", "320x240",
							"-v", "10", "-b", "384k", "-vcodec", "mpeg4",
							"-flags", "+loop+mv4", "-cmp", "256",
							"-partitions",
							"+parti4x4+parti8x8+partp4x4+partp8x8+partb8x8",
							"-subq", "7", "-trellis", "1", "-refs", "5",
							"-bf", "0", "-flags2", "+mixed_refs", "-coder",
							"0", "-me_range", "16", "-g", "250", "-keyint_min",
							"25", "-sc_threshold", "40", "-i_qfactor", "0.71",
							"-qmin", "10", "-qmax", "51", "-qdiff", "4",
							"-strict", "experimental", "-acodec", "aac", "-ab",
							"96k", "-ac", "2", "-ar", "48000", "-r",
							"65535/2733", task.getMediaOutputFile().trim() };
					runFFmpeg(options_final, ctx);
				}
			}

			private void runFFmpegAndCreateThumbImage(String[] command,
					Context context) {
				Process p = Util.execProcess(command, false);
				try {
					task.setProcess(p);
					// Removing the task from the queue cancels it. If that happened after the
					// thumbnail process started, the process is destroyed and a failure is
					// reported. A null process returns without any report.
					if (getFFmpegTask(task.getReferenceId().getUniqueID()) == null) {
						if (p != null) {
							p.destroy();
							Util.clearHalfCookedFile(task.getMediaInputFile());
							sendConversionStatusToUIAndDB(context, task
									.getReferenceId(), task.getIntentFilter(),
									-1,
									UploadModeSendStep.CONVERSION_FAILED, task
											.getMediaInputFile());
						}
						return;
					}
					p.getOutputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(p.getInputStream()));
					String str;
					// Standard output is read to the end and discarded so the process cannot block
					// on a full pipe before it exits.
					while ((str = reader.readLine()) != null) {
					}
					boolean isProcessExited = false;
				} catch (Throwable e) {
					LogUploader.addLog(TAG, e);
				}
				LogUploader.addLog(TAG,
						"runFFmpegAndCreateThumbImage()   ");
				sendConversionStatusToUIAndDB(context, task.getReferenceId(),
						"filter.getMediaConversionThumbInfo", 100,
						UploadModeSendStep.CONVERSION_IN_PROGRESS, task
								.getMediaInputFile());
			}

			// This method synchronizes on the Runnable instance, not on the class lock used by the
			// queue methods.
			private synchronized void runFFmpeg(String[] command, Context ctx) {
				boolean sendUploadIntent = false;
				String str;
				try {
					Process p = Util.execProcess(command, true);
					task.setProcess(p);

					if (getFFmpegTask(task.getReferenceId().getUniqueID()) != null) {
						p.getOutputStream();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(p.getInputStream()));
						int oldProgress = -1;
						while ((str = reader.readLine()) != null) {
							if (str.startsWith("sandy_")) {

								if (str.startsWith("sandy_total_in_duration")) {
									try {
										// A line such as "sandy_total_in_duration:1234" yields
										// "1234". A line without a colon throws, and that is
										// caught and logged. An empty value keeps the previous
										// duration.
										String arr[] = str.trim().split(":");
										String in = arr[1].trim();
										if (in.length() > 0) {
											total_in_duration = Long
													.parseLong(in);
										}
									} catch (Throwable e) {
										LogUploader.addLog(TAG, e);
									}
								}
								else if (str
										.startsWith("sandy_current_out_duration")) {
									try {
										String arr[] = str.trim().split(":");
										String out = arr[1].trim();
										if (out.length() > 0) {
											current_out_duration = Long
													.parseLong(out);
										}
									} catch (Throwable e) {
										LogUploader.addLog(TAG, e);
									}
								}

								int progress = getConversionProgress();

								if (progress >= 0) {
									if (!sendUploadIntent) {
										sendUploadIntent = true;
									}
									// Only a strictly higher percentage is sent, so repeated or
									// falling values cause no extra broadcasts or notification
									// updates.
									if (progress > oldProgress) {
										oldProgress = progress;
										if (ctx != null
												&& task.getIntentFilter() != null) {
											sendConversionStatusToUIAndDB(ctx,
													task.getReferenceId(),
													"filter.getMediaConversionInfo",
													progress,
													UploadModeSendStep.CONVERSION_IN_PROGRESS,
													task.getMediaInputFile());
										}
									}
								}

							}

						}
						boolean isProcessExited = false;
						// exitValue() throws IllegalThreadStateException while the process is
						// still running, so this loop polls every 100 ms until it returns.
						while (!isProcessExited) {
							try {
								p.exitValue();
								isProcessExited = true;
							} catch (IllegalThreadStateException e) {
								isProcessExited = false;
								// sleep 100 milisecond
								try {
									Thread.sleep(100);
								} catch (Throwable thr) {
								}
							} catch (Throwable e) {
								isProcessExited = false;
								try {
									Thread.sleep(100);
								} catch (Throwable thr) {
								}
							}
						}
						// The task leaves the queue before the result is reported. Destroying an
						// already exited process has no further effect here.
						removeFFmpegTask(task.getReferenceId().getUniqueID(),
								true);
						if (p.exitValue() == 0) {
							sendConversionStatusToUIAndDB(ctx, task
									.getReferenceId(), task.getIntentFilter(),
									100, UploadModeSendStep.CONVERSION_DONE,
									task.getMediaInputFile());
						} else {
							// this may be cause for SD Card.
							boolean sdcardOK = Util.isSDCardUseable();
							// A non-zero exit shows the toast only when the SD card check fails.
							// The failure status is sent either way.
							if (!sdcardOK) {
								UIUtil.showToast(ctx,
										ctx.getString(R.string.sdcardError),
										Toast.LENGTH_SHORT);
							}
							Util.clearHalfCookedFile(task.getMediaInputFile());
							sendConversionStatusToUIAndDB(ctx, task
									.getReferenceId(), task.getIntentFilter(),
									-1,
									UploadModeSendStep.CONVERSION_FAILED, task
											.getMediaInputFile());
						}
					} else {
						if (p != null) {
							p.destroy();
							Util.clearHalfCookedFile(task.getMediaInputFile());
							sendConversionStatusToUIAndDB(ctx, task
									.getReferenceId(), task.getIntentFilter(),
									-1,
									UploadModeSendStep.CONVERSION_FAILED, task
											.getMediaInputFile());
						}
					}
				} catch (Throwable e) {

					// this may be cause for SD Card.
					boolean sdcardOK = Util.isSDCardUseable();
					if (!sdcardOK) {
						UIUtil.showToast(ctx,
								ctx.getString(R.string.sdcardError),
								Toast.LENGTH_SHORT);
					}
					Util.clearHalfCookedFile(task.getMediaInputFile());
					sendConversionStatusToUIAndDB(ctx,
							task.getReferenceId(), task.getIntentFilter(), -1,
							UploadModeSendStep.CONVERSION_FAILED, task
									.getMediaInputFile());
					removeFFmpegTask(task.getReferenceId().getUniqueID(), true);
					LogUploader.addLog(TAG, e);
				}
			}

			private void sendConversionStatusToUIAndDB(Context context,
					ReferenceId referenceId, String intentFilter, int progress,
					UploadModeSendStep step, String filePath) {

				VMSUploadRequest vur = new VMSUploadRequest();
				vur.setMediaOptimizationProgress(progress);
				vur.setReqId(referenceId);
				vur.setUploadMode(UploadMode.CONVERSION);
				vur.setUploadStep(step);
				vur.setIntentFilter(intentFilter);
				vur.setFilepath(filePath);
				vur.setTitle(task.getTitle());
				vur.setSelectedContactsArrayForSendingVMS(task
						.getSelectedContactsArrayForSendingVMS());
				vur.setPostOnFB(task.isPostOnFB());
				vur.setPostOnTwitter(task.isPostOnTwitter());

				Util.getLogVMSUploadrequest(0, TAG,
						"sendConversionStatusToUIAndDB()", vur);

				sendCPDataBC(context, null, intentFilter, vur, null,
						referenceId);
				String thumbImage = null;
				try {
					String inputFile = filePath;
					String ffmpegOutput = Util.getOptimisedFile(
							inputFile).getAbsolutePath();
					ffmpegOutput = ffmpegOutput
							+ VMSConstants.vmsOptimizedFileExtension;
					if (ffmpegOutput != null) {
						File temp = new File(ffmpegOutput);
						if (temp.exists()) {
							thumbImage = ffmpegOutput;
						}
					}

				} catch (Throwable th) {
					thumbImage = null;
				}

				Bitmap largeIcon = null;
				try {
					// A null or unreadable thumbnail path leaves largeIcon null, and the app logo
					// is shown instead.
					largeIcon = BitmapFactory.decodeFile(thumbImage);
				} catch (Throwable th) {
					LogUploader.addLog(TAG, th);
				}
				ReferenceId inboxRefId = new ReferenceId();
				inboxRefId.setId("id.inbox");
				inboxRefId.setParentId(new ReferenceId(ContentProviderManager
						.getPrimaryAccountFromDB(context).getAuth_id(), null));

				Intent notificationIntent = new Intent(context,
						OutboxActivity.class);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Bundle bundle = new Bundle();
				bundle.putParcelable("reference_id", inboxRefId);

				notificationIntent.putExtras(bundle);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and only
				// refreshes its extras.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				final Notification notification = new Notification(
						R.drawable.logo, "VMS", System.currentTimeMillis());
				// An ongoing notification cannot be dismissed by the user. It is removed only by
				// the cancel call below.
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.contentView = new RemoteViews(context
						.getPackageName(), R.layout.download_progress);
				notification.contentIntent = contentIntent;
				if (largeIcon == null) {
					notification.contentView.setImageViewResource(
							R.id.status_icon, R.drawable.logo);
				} else {
					notification.contentView.setImageViewBitmap(
							R.id.status_icon, largeIcon);
				}
				notification.contentView.setTextViewText(R.id.status_text,
						context.getString(R.string.outboxStatusOptimizing));
				notification.contentView.setProgressBar(R.id.status_progress,
						100, progress, false);

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// A single fixed ID means each update replaces the previous one, so only one
				// conversion notification is shown at a time.
				notificationManager.notify(
						VMSConstants.MEDIA_OPTIMIZATION_VMS_NOTIFICATION_BAR_ID,
						notification);

				// The notification is removed on done, on failure, or whenever progress is 100.
				// The thumbnail step reports 100, so its notification is cancelled right after
				// being posted.
				if ((UploadModeSendStep.CONVERSION_DONE == step
						|| UploadModeSendStep.CONVERSION_FAILED == step || 100 == progress)) {
					// delete notification
					notificationManager
							.cancel(VMSConstants.MEDIA_OPTIMIZATION_VMS_NOTIFICATION_BAR_ID);
				}

				// GA
				if ((UploadModeSendStep.CONVERSION_DONE == step)) {
					Provider.addEventToGA(context, "AppInternal",
							"ConversionDone",
							context.getString(R.string.app_name));
				}

				else if ((UploadModeSendStep.CONVERSION_FAILED == step)) {
					Provider.addEventToGA(context, "AppInternal",
							"ConversionFailed",
							context.getString(R.string.app_name));
				}

			}

			int getConversionProgress() {
				int progress = -1;
				// Returns -1 until both durations have been parsed as at least 1, so no progress
				// is reported before then and division by zero cannot happen.
				if (1 <= total_in_duration && 1 <= current_out_duration) {
					// For example, total 200 and current 50 give 25. Integer division truncates.
					// When current exceeds total the result goes above 100.
					return (int) ((current_out_duration * 100) / total_in_duration);
				}
				return progress;
			}

			boolean shouldKillTheProcess() {
				if (0 < total_in_duration && 0 < current_out_duration
						&& current_out_duration > total_in_duration) {
					return true;
				}
				return false;
			}
		}));
		// The task is queued before its thread starts because the thread treats a missing queue
		// entry as a cancellation. Starting first could let the thread find no entry and abort the
		// conversion.
		addFFmpegTask(newTask.getReferenceId().getUniqueID(), newTask);
		newTask.getConversionThread().start();
	}
	public static String isQuestionIdExists(Context context,
			ApplicationFormStructure ldata) {
		// Returns the answer of the first matching row, or null when no row matches.
		String localAnswer = null;
		Cursor c = context.getContentResolver().query(
				ColumnNames.CONTENT_STATOIL_FORMDATA_URI, null,
				"question_id = " + ldata.getQuestionID()
						+ " and question_datatype = ? and view_type = ?",
				new String[] { String.valueOf(ldata.getDataType()),
						String.valueOf(ldata.getTypeOfView()) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				localAnswer = c.getString(c.getColumnIndex("answer"));
			}
			c.close();
		}
		return localAnswer;
	}

	public static void insertUpdateQuestion(Context context,
			ApplicationFormStructure ldata) {
		ContentValues cValues = new ContentValues();
		// Only radio and textbox questions are stored. Any other view type returns without
		// writing.
		if (ldata.getTypeOfView().equalsIgnoreCase("radio")) { // RadioButton
																// Question
			cValues.put("answer", (ldata.getAnswerDataObject()
					.getAnswerForRadioQuestion()) + "");
		} else if (ldata.getTypeOfView().equalsIgnoreCase("textbox")) { // Text
																		// Question
			cValues.put("answer", ldata.getAnswerDataObject()
					.getAnswerforTextQuestion());
		} else {
			return;
		}
		// This is an upsert keyed on question id, data type and view type. An update changes only
		// the answer. An insert also writes the key columns.
		if (ContentProviderManager.isQuestionIdExists(context, ldata) != null) {
			context.getContentResolver()
					.update(
							ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
							cValues,
							"question_id = " + ldata.getQuestionID()
									+ " and question_datatype = ? and view_type = ?",
							new String[] {
									String.valueOf(ldata.getDataType()),
									String.valueOf(ldata.getTypeOfView()) });
		} else {
			cValues.put("question_datatype", ldata.getDataType());
			cValues.put("view_type", ldata.getTypeOfView());
			cValues.put("question_id", Long.valueOf(ldata.getQuestionID()));
			context.getContentResolver().insert(
					ColumnNames.CONTENT_STATOIL_FORMDATA_URI, cValues);
		}
	}

	public static String fetchDropDownValue(Context context,
			String dropDownDataType) {

		// Returns an empty string when no dropdown row exists for this data type.
		String dropDownValue = "";
		Cursor cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
				null, // projection
				"question_datatype = ? and view_type = 'dropdown'",
				new String[] { String.valueOf(dropDownDataType) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				dropDownValue = cursor.getString(cursor
						.getColumnIndex("answer"));
			}
			cursor.close();
		}
		return dropDownValue;
	}

	public static void insertUpdateDropDownValues(Context context,
			String dropDownValue1, String dropDownValue2) {
		ContentValues cValues = new ContentValues();
		// Each dropdown is a single fixed row keyed by its data type, with question_id 0. The row
		// is updated if present and inserted otherwise.
		Cursor cursor;
		// 1st Dropdown
		cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
				null, // projection
				"question_datatype = 'dropdown1' and view_type = 'dropdown'",
				null, null);
		cValues.put("answer", dropDownValue1);

		if (cursor != null && cursor.getCount() > 0) {
			context.getContentResolver()
					.update(
							ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
							cValues,
							"question_datatype = 'dropdown1' and view_type = 'dropdown'",
							null);
		} else {
			cValues.put("question_datatype", "dropdown1");
			cValues.put("view_type", "dropdown");
			cValues.put("question_id", 0);
			context.getContentResolver().insert(
					ColumnNames.CONTENT_STATOIL_FORMDATA_URI, cValues);
		}
		if (cursor != null) {
			cursor.close();
		}
		// 2nd Dropdown

		cValues = new ContentValues();
		cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
				null, // projection
				"question_datatype = 'dropdown2' and view_type = 'dropdown'",
				null, null);
		cValues.put("answer", dropDownValue2);

		if (cursor != null && cursor.getCount() > 0) {
			context.getContentResolver()
					.update(
							ColumnNames.CONTENT_STATOIL_FORMDATA_URI,
							cValues,
							"question_datatype = 'dropdown2' and view_type = 'dropdown'",
							null);

		} else {
			cValues.put("question_datatype", "dropdown2");
			cValues.put("view_type", "dropdown");
			cValues.put("question_id", 0);
			context.getContentResolver().insert(
					ColumnNames.CONTENT_STATOIL_FORMDATA_URI, cValues);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private void getUserCountryDataAndSendBC(Context context,
			VMSCRequest vmscRequest) {
		LogUploader.addLog(TAG,
				"getUserCountryDataAndSendBC()  get data from db and BC");
		Country country = getUserCountryData(context);
		sendCPDataBC(context, null, vmscRequest.getIntentFilter(), country,
				Provider.class.getName(), vmscRequest.getReqId());
	}

	private Country getUserCountryData(Context context) {
		// Only the first row is read. The result stays null when the cursor is null or empty.
		Country country = null;
		Cursor cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_MY_COUNTRY_URI,
				null, // projection
				null, // selection
				null, // selection args
				null); // sort order

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				country = new Country();
				country
						.setmCountryCode(cursor.getString(cursor
								.getColumnIndex("country_code")));
				country
						.setmCountryName(cursor.getString(cursor
								.getColumnIndex("country_name")));
				country.setmFlag(cursor.getString(cursor
						.getColumnIndex("flag")));
				country.setmIDD(cursor.getString(cursor
						.getColumnIndex("idd")));
				country.setmIsoCountryCode(cursor.getString(cursor
						.getColumnIndex("iso_country_code")));
				country.setmLang(cursor.getString(cursor
						.getColumnIndex("lang")));
				country.setmMask(cursor.getString(cursor
						.getColumnIndex("mask")));
				country.setmMinimumLength(cursor.getString(cursor
						.getColumnIndex("minimum_length")));
				country.setmNDD(cursor.getString(cursor
						.getColumnIndex("ndd")));
				country.setmSMSNumber(cursor.getString(cursor
						.getColumnIndex("shortcodes")));
				country.setmVmsc(cursor.getString(cursor
						.getColumnIndex("vmsc")));
			}
			cursor.close();
		}
		return country;
	}

	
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
				context.getContentResolver().delete(ColumnNames.CONTENT_PRODUCTS_URI, "category=?", new String[] {vpr.getReqId().getParentId().getId()});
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
		sendCPDataBC(context, null, filter, data, VMSCRequestManager.class.getName(), refId);
	}

	private void sendBannersToUI(Context context, ReferenceId refId, String filter, Parcelable data)
	{
		sendCPDataBC(context, null, filter, data, VMSCRequestManager.class.getName(), refId);
	}


	/**
	 * Adds New Products entry in database
	 * 
	 * @param context
	 * @param vpr
	 */
	private void addNewProductsToDB(Context context, VMSCParsedResponse vpr, ArrayList<SubscriptionData> tempSubArr) {		
		// A null list inserts nothing; otherwise each element becomes one row.
		if (tempSubArr != null) {
			for (int i = 0, size = tempSubArr.size(); i < size; i++) {					
				ContentValues values = new ContentValues();					
				SubscriptionData sd = tempSubArr.get(i);					
				//Set Category
				String str = sd.getCategory();
				if (str != null) {
					values.put("category", str);
				}					
				//Set Keyword 
				str = sd.getKeyword();
				if (str != null) {
					values.put("keyword", str);
				}					
				//Set Name
				str = sd.getName();
				if (str != null) {
					values.put("name", str);
				}					
				//Set Price Text
				str = sd.getPriceText();
				if (str != null) {
					values.put("price_text", str);
				}					
				//Set Reference Id
				ReferenceId id = sd.getReferenceId();
				if (id != null) {					
					values.put("product_id", id.getId());
				}	

				//Set Promo Picture/ Image url
				String promoPicture = sd.getImageUrl();
				if (promoPicture != null) {
					values.put("promo_picture", promoPicture);
				}					
				//Set Promo Video
				str = sd.getPromoVideo();
				if (str != null) {
					values.put("promo_video", str);
				}					
				//Set Promo Video 3gp
				str = sd.getPromoVideo3gp();
				if (str != null) {
					values.put("promo_video_3gp", str);
				}					
				//Set Short Code
				str = sd.getShortCode();
				if (str != null) {
					values.put("shortCode", str);
				}					
				//Set Is Purchase By SMS enable
				boolean isChanged= sd.isSmsBuy();
				// A false flag is left out of the values rather than stored, so the row keeps
				// whatever the column would have without it. The readers treat only a stored value
				// containing "0" as false.
				if (isChanged) {
					values.put("sms_buy", isChanged);
				}					
				//Set SMS Number
				str = sd.getSmsNumber();
				if (str != null) {
					values.put("sms_number", str);
				}					
				//Set Subscribe URL
				str = sd.getSubscribeUrl();
				if (str != null) {
					values.put("subscribe_url", str);
				}					
				//Set Text
				str = sd.getText();
				if (str != null) {
					values.put("text", str);
				}					
				//Set Title
				str = sd.getTitle();
				if (str != null) {
					values.put("title", str);
				}					
				//Set Premium Blog
				boolean isPremium= sd.isPremiumBlog();
				// As with sms_buy, only a true flag is written.
				if (isPremium) {
					values.put("is_premium_blog", isPremium);
				}					
				//Set Unsubscribe URL
				str = sd.getUnsubscribeUrl();
				if(str !=null)
				{
					values.put("unsubscribe_url", str);
				}					
				//Set Type
				values.put("type",sd.getType());					
				//Set Like Count
				values.put("like_count",sd.getLikeCount());					
				//Set Comment Count
				values.put("comment_count",sd.getCommentCount());					
				//Set View Count
				values.put("view_count",sd.getViewCount());					
				//Set Account Id
				String authId = Util.getAuthIdFromReferenceId(vpr.getReqId());
				values.put("acc_id", authId);					
				//Finally set id
				values.put("id", sd.getId());					

				//Insert Data in table 
				if (vpr.getReqId().getId().equalsIgnoreCase("id.products")) {					
					context.getContentResolver().insert(ColumnNames.CONTENT_PRODUCTS_URI,values);
				} else if (vpr.getReqId().getId().equalsIgnoreCase("id.popular.products")) {
					//Set Promo Video mp4
					str = sd.getPromoVideoMp4();
					if (str != null) {
						values.put("promo_video_mp4", str);
					}					
					//Set Promo Video flv
					str = sd.getPromoVideoFlv();
					if (str != null) {
						values.put("promo_video_flv", str);
					}					
					
					// A thumbnail needs both the picture url and the reference id. If either is
					// missing, the row is still inserted without a thumb path.
					if (promoPicture != null && id != null) {
						LogUploader.addLog(TAG, "ID : "+id.getId() + "    HashCode : " + promoPicture.hashCode());
						//Set Thumb Local Path
						String myThumbPath = Util.getPopularProductThumbPathFromRef(id);
						// The path is stored as returned, so it may be null or untrimmed. The
						// trimmed copy below only decides whether a thumbnail download is
						// requested.
						values.put("thumb_local_path",myThumbPath);
						if (myThumbPath == null) {
							myThumbPath = "";
						} else {								
							myThumbPath = myThumbPath.trim();
						}

						//Sending Download Request for Image
						if(context != null && myThumbPath.length() >0 )
						{
							File mThumbPath = new File(Util.getThumbDir(context),myThumbPath);
							ReferenceId nId = new ReferenceId();
							nId.setId(id.getId());
							// The download request carries the product id, under
							// "id.popular.products", under the account id taken from the request
							// id.
							ReferenceId parentId = new ReferenceId("id.popular.products", new ReferenceId(Util.getAuthIdFromReferenceId(vpr.getReqId()),null));
							nId.setParentId(parentId); 
							Util.sendVMSImgThumbDownloadRequest(context, nId,promoPicture, "filter.products.img.thumbs");					
						}
					}
					Uri mUri = context.getContentResolver().insert(ColumnNames.CONTENT_POPULAR_PRODUCTS_URI,values);
					if (mUri != null) {
						LogUploader.addLog(TAG, mUri.toString());
					} else {
						LogUploader.addLog(TAG, "Nothing added");
					}
				}
			}	
		}
	}

	/**
	 * Looks up the popular product with the given id and icon url.
	 * Always returns false.
	 * 
	 * @return
	 */
	private boolean ifPopularProductUrlChanged(Context context, String productID, String popularProductsPromoPictureURL) {

		String selectionClause = "product_id" + "=? " +
				"and " + "promo_picture" + "=?";
		// String.valueOf on a null argument gives the text "null", so a null id or url only
		// matches rows that hold that literal text.
		String[] selectionArgs = new String[] {String.valueOf(productID), String.valueOf(popularProductsPromoPictureURL)};
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_POPULAR_PRODUCTS_URI, new String[] {"product_id","promo_picture"}, selectionClause, selectionArgs, null);
		String oldUrl = null;
		if(cur != null)
		{
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					oldUrl = cur.getString(cur.getColumnIndex("promo_picture"));
					oldUrl.equalsIgnoreCase(popularProductsPromoPictureURL);
				}	
			}
			cur.close();
		}
		return false;
	}


	/**
	 * Deletes Products from database
	 * @param deletedProductsArr
	 */
	private void deleteProductsFromDB(Context context,ArrayList<SubscriptionData> deletedProductsArr,boolean clearDeletedSubscriptionsFromDBAlso){
		// The list must be non-null, and every element must have a reference id.
		for(int i=0, size = deletedProductsArr.size(); i< size; i++)
		{
			// Rows are deleted only when the flag is set. Thumbnail files under the unique id are
			// removed in either case.
			if(clearDeletedSubscriptionsFromDBAlso)
			{			    
				String selectionClause = "product_id" + "=?";
				String[] selectionArgs = new String[] {String.valueOf(deletedProductsArr.get(i).getReferenceId().getId())};
				context.getContentResolver().delete(ColumnNames.CONTENT_PRODUCTS_URI, selectionClause, selectionArgs);
			}
			String uniqueIdTodelete = deletedProductsArr.get(i).getReferenceId().getUniqueID();
			File initialDir = null;
			initialDir = Util.getThumbDir(context);
			deleteFilesWithUniqueId(context, uniqueIdTodelete, initialDir);
		}
	}

	/**
	 * This methods calls the getProductslistFromDBAndBC method to get products list 
	 * from DB and send it to required UI, then makes the network 
	 * call by calling commonFunctionToCreateVMSCRequest method.(GetProducts)
	 * @param context
	 * @param vpr
	 */
	private void getProductsListFromDBAndCallNetwork(Context context,
			VMSCRequest vpr) {

		// The stored list is broadcast first and the network request is sent after it. The request
		// id must have a parent id, whose id is passed as the last argument.
		getProductslistFromDBAndBC(context, vpr.getReqId(), "filter.products.list",vpr.getReqId().getParentId().getId());
		Util.commonFunctionToCreateVMSCRequest(context, null, "/GetProducts", null, vpr,null);
	}


	/**
	 * Gets the products list from database on the basis of category filter. 
	 * @param context
	 * @param id
	 * @param category
	 * @return
	 */
	public static SubscriptionList getProductsListFromDB(Context context,ReferenceId id, String category) {		

		// A null category is queried as the text "null".
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_PRODUCTS_URI, null, "category" + "=?", new String[] {String.valueOf(category)}, null);		
		SubscriptionList prodList = null;		
		// Returns null, not an empty list, when the cursor is null or has no rows.
		if (cur != null && cur.moveToFirst()) {
			int count = cur.getCount();			
			prodList = new SubscriptionList();
			for (int i = 0; i < count; i++) {
				cur.moveToPosition(i);
				SubscriptionData sd = new SubscriptionData();	
				//Setting Category
				String  mCategory = cur.getString(cur.getColumnIndex("category"));
				if (mCategory != null) {
					sd.setCategory(mCategory);
				}                        
				//Setting Keyword
				String mKeyword = cur.getString(cur.getColumnIndex("keyword"));
				if (mKeyword != null) {
					sd.setKeyword(mKeyword);
				}
				//Setting Name
				String mName = cur.getString(cur.getColumnIndex("name"));
				if (mName != null) {
					sd.setName(mName);
				}
				//Setting Title
				String mTitle = cur.getString(cur.getColumnIndex("title"));
				if (mTitle != null) {
					sd.setTitle(mTitle);
				}
				//Setting Price Text
				String mPriceText = cur.getString(cur.getColumnIndex("price_text"));
				if (mPriceText != null) {
				    sd.setPriceText(mPriceText);
				}
				//Reading Product Id
				String mProductId = cur.getString(cur.getColumnIndex("product_id"));
				//Setting Promo image url
				String mPromo_picture = cur.getString(cur.getColumnIndex("promo_picture"));
				if (mPromo_picture != null) {
					sd.setImageUrl(mPromo_picture);
				}
				//Setting Thumb Local Path
				String thumbLocalPath = cur.getString(cur.getColumnIndex("thumb_local_path"));
				if (thumbLocalPath != null) {
					sd.setImageLocalPath(thumbLocalPath);
				}
				//Setting Promo Video
				String mPromo_Video = cur.getString(cur.getColumnIndex("promo_video"));
				if (mPromo_Video != null) {
					sd.setPromoVideo(mPromo_Video);
				}
				//Setting Short Code
				String mShortCode = cur.getString(cur.getColumnIndex("shortCode"));
				if (mShortCode != null) {
					sd.setShortCode(mShortCode);
				}
				//Set Buy by SMS Enable/Disable
				String mIsBuyBySMS_Disable = cur.getString(cur.getColumnIndex("sms_buy"));
				if (mIsBuyBySMS_Disable != null) {
					// Any stored value containing "0" reads as false and anything else as true, so
					// "10" is false. A null column leaves the SubscriptionData default.
					if (mIsBuyBySMS_Disable.contains("0")) {
						sd.setSmsBuy(false);
					} else {
						sd.setSmsBuy(true);
					}
				}
				//Sets SMS Number
				String mSmsNumber = cur.getString(cur.getColumnIndex("sms_number"));
				if (mSmsNumber != null) {
					sd.setSmsNumber(mSmsNumber);
				}
				//Setting Subscribe URl
				String mSubscribeURL = cur.getString(cur.getColumnIndex("subscribe_url"));
				if (mSubscribeURL != null) {
					sd.setSubscribeUrl(mSubscribeURL);
				}
				//Setting UnSubscribe URl
				String mUnSubscribeURL = cur.getString(cur.getColumnIndex("unsubscribe_url"));
				if (mUnSubscribeURL != null) {
					sd.setUnsubscribeUrl(mUnSubscribeURL);
				}
				//Setting Product Text
				String mProductText = cur.getString(cur.getColumnIndex("text"));
				if (mProductText != null) {
					sd.setText(mProductText);
				}
				//Sets Premium Blog
				String mIsPremiumBlog = cur.getString(cur.getColumnIndex("is_premium_blog"));
				if (mIsPremiumBlog != null) {
					if (mIsPremiumBlog.contains("0")) {
						sd.setPremiumBlog(false);
					} else {
						sd.setPremiumBlog(true);
					}
				}								
				sd.setType(cur.getInt(cur.getColumnIndex("type")));
				//Setting Like Count
				sd.setLikeCount(cur.getString(cur.getColumnIndex("like_count")));
				//Setting Comment Count
				sd.setCommentCount(cur.getString(cur.getColumnIndex("comment_count")));
				//Setting View Count
				sd.setViewCount(cur.getString(cur.getColumnIndex("view_count")));
				// Setting Id
				sd.setId(cur.getString(cur.getColumnIndex("id")));	
                // The reference id is rebuilt as: product id, under "id.products", under the
                // category, under "id.categories", under the account id from the given id. A row
                // without a product id gets no reference id.
                if (mProductId != null) {
					ReferenceId newId = new ReferenceId();
					newId.setId(mProductId);		
		            ReferenceId parentId_Category = new ReferenceId(mCategory,new ReferenceId("id.categories", new ReferenceId(Util.getAuthIdFromReferenceId(id),null)));
		            ReferenceId parentId = new ReferenceId("id.products", parentId_Category);
		            newId.setParentId(parentId);
		            sd.setReferenceId(newId);
				}
		    prodList.addSubscriptionData(sd);
		    }
		}
		if (cur != null){
			cur.close();
		}	
		return prodList;
	}

	/**
	 * Gets the products id from database.
	 * @param context
	 * @param productId
	 * @return
	 */	
	public static String getProductIdFromDB(Context context, int productId) {
		// Returns "" when no row matches, and whatever the column holds, possibly null, when one
		// does.
		String result = "";
         // The int is concatenated straight into the selection, so no selection arguments are
         // passed.
         String selectionClause = "id" + "=" +  productId ;
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_PRODUCTS_URI, null,selectionClause, null, null);
		if (cur != null && cur.moveToFirst()) {
			result = cur.getString(cur.getColumnIndex("product_id"));
		}
		if(cur != null){
			cur.close();
		}
		return result;
	}

	/**
	 * Reads the rows for one product id from the products-and-subscriptions uri, with like_id in
	 * place of the counts. Returns null when nothing matches.
	 */
	public static SubscriptionList getProductInfoFromDB(Context context,
			ReferenceId id, String productId) {
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, null, "product_id" + "=?", new String[] {String.valueOf(productId)}, null);

		SubscriptionList prodList = null;


		if (cur != null && cur.moveToFirst()) {
			int count = cur.getCount();			
			prodList = new SubscriptionList();
			for (int i = 0; i < count; i++) {
				cur.moveToPosition(i);
				SubscriptionData sd = new SubscriptionData();	

				//Setting Category
				String  mCategory = cur.getString(cur.getColumnIndex("category"));
				if(mCategory != null)
					sd.setCategory(mCategory);

				//Setting Keyword
				String mKeyword = cur.getString(cur.getColumnIndex("keyword"));
				if(mKeyword != null)
					sd.setKeyword(mKeyword);

				//Setting Name
				String mName = cur.getString(cur.getColumnIndex("name"));
				if(mName != null)
					sd.setName(mName);

				//Setting Title
				String mTitle = cur.getString(cur.getColumnIndex("title"));
				if(mTitle != null)
					sd.setTitle(mTitle);


				//Setting Price Text
				String mPriceText = cur.getString(cur.getColumnIndex("price_text"));

				if(mPriceText != null)
					sd.setPriceText(mPriceText);

				//Reading Product Id
				String mProductId = cur.getString(cur.getColumnIndex("product_id"));

				//Setting Promo image url
				String mPromo_picture = cur.getString(cur.getColumnIndex("promo_picture"));
				if(mPromo_picture != null)
					sd.setImageUrl(mPromo_picture);

				//Setting Thumb Local Path
				String thumbLocalPath = cur.getString(cur.getColumnIndex("thumb_local_path"));
				if(thumbLocalPath != null)
					sd.setImageLocalPath(thumbLocalPath);


				//Setting Promo Video
				String mPromo_Video = cur.getString(cur.getColumnIndex("promo_video"));
				if(mPromo_Video != null)
					sd.setPromoVideo(mPromo_Video);

				//Setting Short Code
				String mShortCode = cur.getString(cur.getColumnIndex("shortCode"));
				if(mShortCode != null)
					sd.setShortCode(mShortCode);
				
				
				//Set Buy by SMS Enable/Disable
				String mIsBuyBySMS_Disable = cur.getString(cur.getColumnIndex("sms_buy"));
				if(mIsBuyBySMS_Disable != null)
				{
					// Same "0" rule as in getProductsListFromDB.
					if(mIsBuyBySMS_Disable.contains("0"))
						sd.setSmsBuy(false);
					else
						sd.setSmsBuy(true);
				}

				//Sets SMS Number
				String mSmsNumber = cur.getString(cur.getColumnIndex("sms_number"));
				if(mSmsNumber != null)
					sd.setSmsNumber(mSmsNumber);

				//Setting Subscribe URl
				String mSubscribeURL = cur.getString(cur.getColumnIndex("subscribe_url"));
				if(mSubscribeURL != null)
					sd.setSubscribeUrl(mSubscribeURL);




				//Setting UnSubscribe URl
				String mUnSubscribeURL = cur.getString(cur.getColumnIndex("unsubscribe_url"));
				if(mUnSubscribeURL != null)
					sd.setUnsubscribeUrl(mUnSubscribeURL);



				//Setting Product Text
				String mProductText = cur.getString(cur.getColumnIndex("text"));
				if(mProductText != null)
					sd.setText(mProductText);
				//Sets Premium Blog
				String mIsPremiumBlog = cur.getString(cur.getColumnIndex("is_premium_blog"));
				if(mIsPremiumBlog != null)
				{
					if(mIsPremiumBlog.contains("0"))
						sd.setPremiumBlog(false);
					else
						sd.setPremiumBlog(true);						
				}

				//Setting Type
				sd.setType(cur.getInt(cur.getColumnIndex("type")));
				
				//Setting Like Id
				sd.setLikeId(cur.getString(cur.getColumnIndex("like_id")));
	
				// Setting Id
				sd.setId(cur.getString(cur.getColumnIndex("id")));			

                // Same reference id chain as in getProductsListFromDB, built only when the row has
                // a product id.
                if(mProductId != null)
                {

					ReferenceId newId = new ReferenceId();
					newId.setId(mProductId);		
		            ReferenceId parentId_Category = new ReferenceId(mCategory,new ReferenceId("id.categories", new ReferenceId(Util.getAuthIdFromReferenceId(id),null)));
		            ReferenceId parentId = new ReferenceId("id.products", parentId_Category);
		            newId.setParentId(parentId);
		            sd.setReferenceId(newId);
                }
                prodList.addSubscriptionData(sd);
			}

		}
		if(cur != null)
			cur.close();

		return prodList;
	}

	/**
	 * Gets all subscriptions from database
	 * 
	 * @param context
	 * @return
	 */
	public static SubscriptionList getSubscriptionListFromDB(Context context) {	
		SubscriptionList subscriptionList=null;
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, null, null, null, null);

		// Returns null when the cursor is null or has no rows.
		if (cur != null) {
			if (cur.getCount() > 0) {
				subscriptionList = new SubscriptionList();

				while(cur.moveToNext()){
					SubscriptionData subData=new SubscriptionData(); 
					String product_id=cur.getString(cur.getColumnIndex("product_id"));
					String acc_id=cur.getString(cur.getColumnIndex("acc_id"));

					//Setting startDate
					String mStartDate = cur.getString(cur.getColumnIndex("start_date"));
					subData.setStartDate(mStartDate);


					//Setting expiryDate
					String mExpirationDate = cur.getString(cur.getColumnIndex("expiration_date"));
					subData.setExpirationDate(mExpirationDate);




					//Setting active
					String mActive = cur.getString(cur.getColumnIndex("active"));
					// Only "1", in any case, makes the flag true; null or any other value gives
					// false.
					if("1".equalsIgnoreCase(mActive))
					{
						subData.setActive(true);

					}
					else
					{
						subData.setActive(false);


					}



					//Setting reOccuring
					String mReoccuring = cur.getString(cur.getColumnIndex("reoccurring"));
					// Same rule as active.
					if("1".equalsIgnoreCase(mReoccuring))
					{
						subData.setReoccurring(true);

					}
					else
					{
						subData.setReoccurring(false);



					}
					int mType = cur.getInt(cur.getColumnIndex("type"));

					subData.setType(mType);

					subData.setLikeId( cur.getString(cur.getColumnIndex("like_id")));		

							//Setting Category
							String  mCategory = cur.getString(cur.getColumnIndex("category"));
							subData.setCategory(mCategory);

							//Setting Keyword
							String mKeyword = cur.getString(cur.getColumnIndex("keyword"));
							subData.setKeyword(mKeyword);

							//Setting Name
							String mName = cur.getString(cur.getColumnIndex("name"));
							subData.setName(mName);

							//Setting Title
							String mTitle = cur.getString(cur.getColumnIndex("title"));
							subData.setTitle(mTitle);


							//Setting Price Text
							String mPriceText = cur.getString(cur.getColumnIndex("price_text"));

							subData.setPriceText(mPriceText);

							//Setting SMS Number
							String mSMSNumber = cur.getString(cur.getColumnIndex("sms_number"));
							subData.setSmsNumber(mSMSNumber);


							//Setting Subscribe URl
							String mSubscribeURL = cur.getString(cur.getColumnIndex("subscribe_url"));
							subData.setSubscribeUrl(mSubscribeURL);




							//Setting UnSubscribe URl
							String mUnSubscribeURL = cur.getString(cur.getColumnIndex("unsubscribe_url"));
							subData.setUnsubscribeUrl(mUnSubscribeURL);



							//Setting Product Text
							String mText = cur.getString(cur.getColumnIndex("text"));
							subData.setText(mText);
							
							
							//Setting Promo image url
							String mPromo_picture = cur.getString(cur.getColumnIndex("promo_picture"));
							subData.setImageUrl(mPromo_picture);

							//Setting Thumb Local Path
							String thumbLocalPath = cur.getString(cur.getColumnIndex("thumb_local_path"));
							subData.setImageLocalPath(thumbLocalPath);


							//Setting Promo Video
							String mPromo_Video = cur.getString(cur.getColumnIndex("promo_video"));
							subData.setPromoVideo(mPromo_Video);

							//Setting Short Code
							String mShortCode = cur.getString(cur.getColumnIndex("shortCode"));
							subData.setShortCode(mShortCode);
												
							//Set Buy by SMS Enable/Disable
							String mIsBuyBySMS_Disable = cur.getString(cur.getColumnIndex("sms_buy"));
							// Unlike active and reoccurring, these two flags use the "0" rule. A
							// null column leaves the default.
							if(mIsBuyBySMS_Disable != null)
							{
								if(mIsBuyBySMS_Disable.contains("0"))
									subData.setSmsBuy(false);
								else
									subData.setSmsBuy(true);
							}

							//Sets Premium Blog
							String mIsPremiumBlog = cur.getString(cur.getColumnIndex("is_premium_blog"));
							if(mIsPremiumBlog != null)
							{
								if(mIsPremiumBlog.contains("0"))
									subData.setPremiumBlog(false);
								else
									subData.setPremiumBlog(true);						
							}
							subData.setType(cur.getInt(cur.getColumnIndex("type")));		

							// Setting Id
							subData.setId(cur.getString(cur.getColumnIndex("id")));
							
					

					// Unlike the product readers, the reference id is built even when product_id
					// is null, and the account id comes from the row rather than from a request
					// id.
					ReferenceId newId = new ReferenceId();
					newId.setId(product_id);		
					ReferenceId parentId_Category = new ReferenceId(subData.getCategory(),new ReferenceId("id.categories", new ReferenceId(acc_id,null)));
					ReferenceId parentId = new ReferenceId("id.products", parentId_Category);
					newId.setParentId(parentId);



					subData.setReferenceId(newId);

					subscriptionList.addSubscriptionData(subData);					
				}
			}
			cur.close();
		}		
		return subscriptionList;
	}

	/**
	 * Syncs the subscriptions received from the network with the database and,
	 * if anything changed, sends the broadcast to UI
	 * @param context
	 * @param vpr
	 */
	private void CheckAndUpdateProductSubsciptionListInDB(Context context, VMSCParsedResponse vpr) {
		// Nothing happens unless the response is both successful and free of network errors.
		if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode() && NetworkStatus.NO_ERROR == vpr.getErrorCode()) {

			SubscriptionList newSubscriptions = null;
			newSubscriptions = (SubscriptionList) vpr.getData();			

			// A null or empty received list counts as no subscriptions at all, which leads to the
			// clear-all branch below rather than a diff.
			if((newSubscriptions == null) || (newSubscriptions.getSubList() == null) || (newSubscriptions.getSubList().size() == 0))
			{
				newSubscriptions = null;
			}



			if(newSubscriptions != null)
			{
				//stored in database
				SubscriptionList oldSubscriptions = getSubscriptionListFromDB(context);

				// An empty stored list is treated like none, so every received item is inserted.
				if((oldSubscriptions == null) || (oldSubscriptions.getSubList() == null) || (oldSubscriptions.getSubList().size() == 0))
				{
					oldSubscriptions = null;
				}

				boolean bNeedToSendBroadcastFromBackGroundThread = false;
				if(oldSubscriptions == null)
				{

					//no old subscriptions, so everything received is new and is inserted in DB
					ArrayList<SubscriptionData> newSubArr = newSubscriptions.getSubList();


					addNewSubscriptionDataInDB(context,newSubArr);

					bNeedToSendBroadcastFromBackGroundThread = true;
				}
				else
				{
					//insert the subscriptions that are new in the received list
					ArrayList<SubscriptionData> newSubArr = new Util().getNewSubscriptionListIfAny(oldSubscriptions.getSubList(), newSubscriptions.getSubList());
					// Only items missing from the stored list are inserted, as decided by the Util
					// comparison.
					if(newSubArr != null && newSubArr.size() > 0)
					{
						addNewSubscriptionDataInDB(context,newSubArr);


						bNeedToSendBroadcastFromBackGroundThread = true;
					}


					//delete the subscriptions missing from the received list
					ArrayList<SubscriptionData> deletedSubscriptionsArrIfAny = new  Util().getDeletedSubscriptionsListIfAny(oldSubscriptions.getSubList(), newSubscriptions.getSubList());
					if(deletedSubscriptionsArrIfAny != null && deletedSubscriptionsArrIfAny.size() > 0)
					{
						// Removed items and items with a changed image url go through the same
						// call with the two flags swapped.
						deleteSubscriptionDataFromDB(context,deletedSubscriptionsArrIfAny,true,false);
						bNeedToSendBroadcastFromBackGroundThread = true;
					}


					//remove the images of subscriptions whose picture url changed
					ArrayList<SubscriptionData> changedSubscriptionsArr = new Util().getChangedImageUrlSubscriptionsListIfAny(oldSubscriptions.getSubList(), newSubscriptions.getSubList());
					if(changedSubscriptionsArr != null && changedSubscriptionsArr.size() > 0)
					{
						deleteSubscriptionDataFromDB(context,changedSubscriptionsArr,false,true);
						bNeedToSendBroadcastFromBackGroundThread = true;
					}
				}


				// The list is re-read and broadcast only when at least one insert or delete
				// happened.
				if(bNeedToSendBroadcastFromBackGroundThread)
				{
					getSubscriptionListAndBC(context, vpr.getReqId());
				}

			}
			else {
				//Code to clear the entries from the database.										
				context.getContentResolver().delete(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, null, null);
				// newSubscriptions is always null on this path, so after every row is cleared the
				// UI is sent null rather than an empty list.
				sendSubscriptionDataToUI(context, vpr.getReqId(), newSubscriptions);
			}
		}
	}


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




    /**
     * Fills the message from the current cursor row and builds its reference id
     *
     * @param cur
     * @param isGroupCall
     * */
    private static void fillMessagesFromCursor(Context context, int inboxOrSentFlag, String accountId, Cursor cur, Message message, boolean isGroupCall)
    {
        // This reads the row the cursor is already on and never moves the cursor. Every column
        // named here must be present, and the queries that feed it pass a null projection.
        message.setAgent(cur.getString(cur.getColumnIndex("agent")));
        message.setDrmProtected(cur.getString(cur.getColumnIndex("drm_protected")));
        message.setFromNumber(cur.getString(cur.getColumnIndex("from_number")));
        String fromNickname = cur.getString(cur.getColumnIndex("from_nickname"));
        message.setFromNickName(fromNickname);

        ReferenceId id = new ReferenceId();
        id.setId("id.getMessagesGrouped");
        /**
         * Parent is the inbox or sent folder of the account
         * */
        id.setParentId(new ReferenceId((inboxOrSentFlag == 0 ? "id.inbox" : "id.sent"), new ReferenceId(accountId, null)));

        /**
         * Grouped messages are keyed by VMS id, others by msisdn under the VMS id
         * */
        if (isGroupCall)
        {
            // For grouped rows the chain is vms_id, then "id.VmsId", then the folder id built
            // above.
            id = new ReferenceId(cur.getString(cur.getColumnIndex("vms_id")), new ReferenceId("id.VmsId", id));
        } else
            id = new ReferenceId(inboxOrSentFlag == 0 ? cur.getString(cur.getColumnIndex("from_number")) : cur.getString(cur.getColumnIndex("to_number")),
                    new ReferenceId("id.msisdn", new ReferenceId(cur.getString(cur.getColumnIndex("vms_id")), new ReferenceId("id.VmsId", id))));

        message.setId(id);

        /** parsing CP stored Message Object **/
        message.setVideoLength(cur.getString(cur.getColumnIndex("video_length")));
        message.setReadDate(cur.getString(cur.getColumnIndex("read_date")));
        message.setSendDate(cur.getString(cur.getColumnIndex("send_date")));
        message.setTitle(cur.getString(cur.getColumnIndex("title")));
        message.setToNumber(cur.getString(cur.getColumnIndex("to_number")));
        message.setToNickName(cur.getString(cur.getColumnIndex("to_nickname")));
        message.setVid3gpUrl(cur.getString(cur.getColumnIndex("url_3gp")));
        message.setVidflvUrl(cur.getString(cur.getColumnIndex("url_flv")));
        message.setImageUrl(cur.getString(cur.getColumnIndex("url_jpg")));
        message.setImageLocalPath(cur.getString(cur.getColumnIndex("file_path_jpg")));
        message.setVidmp4Url(cur.getString(cur.getColumnIndex("url_mp4")));
        message.setFacebookUrl(cur.getString(cur.getColumnIndex("facebook_url")));
        message.setLandingText(cur.getString(cur.getColumnIndex("landing_text")));
        message.setLatitude(cur.getString(cur.getColumnIndex("latitude")));
        message.setLongitude(cur.getString(cur.getColumnIndex("longitude")));
        message.setAltitude(cur.getString(cur.getColumnIndex("altitude")));
        message.setAccuracy(cur.getString(cur.getColumnIndex("accuracy")));
        message.setPreRoll3GPPromoUrl(cur.getString(cur.getColumnIndex("preRoll3GPPromoUrl")));
        message.setPreRollMP4PromoUrl(cur.getString(cur.getColumnIndex("preRollMP4PromoUrl")));
        message.setPostRoll3GPPromoUrl(cur.getString(cur.getColumnIndex("postRoll3GPPromoUrl")));
        message.setPostRollMP4PromoUrl(cur.getString(cur.getColumnIndex("postRollMP4PromoUrl")));
        message.setPicture(cur.getString(cur.getColumnIndex("picture")));
        message.setLikesCount(cur.getString(cur.getColumnIndex("like_count")));
        message.setCommentsCount(cur.getString(cur.getColumnIndex("comment_count")));
        message.setLikeId(cur.getString(cur.getColumnIndex("like_id")));
        message.setMoreLabel(cur.getString(cur.getColumnIndex("more_label")));

        /**
         * If we display grouped message then lets read extra information for message count
         * */
        if (isGroupCall)
        {
            Cursor groupCur = null;

            try
            {
                // The msisdn argument uses the same inbox or sent choice as the reference id, so
                // the count belongs to the same conversation. String.valueOf turns a null column
                // into the text "null", which is then matched literally.
                groupCur = context.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_GROUPED_URI, null, "mail_box_id" + "=?" + " and " + "acc_id" + "=?" + " and " + "msisdn" + "=?",
                        new String[] { String.valueOf(cur.getString(cur.getColumnIndex("mail_box_id"))), String.valueOf(accountId),
                                String.valueOf(inboxOrSentFlag == 0 ? cur.getString(cur.getColumnIndex("from_number")) : cur.getString(cur.getColumnIndex("to_number"))) }, null);
            } catch (Exception exception)
            {
                // A failed query is only printed, and the message keeps whatever count it already
                // had.
                exception.printStackTrace();
            }

            if (groupCur != null)
            {
                // Only the first grouped row is read. If there is no row, the message count is
                // left unchanged.
                if (groupCur.moveToFirst())
                    message.setMessagesCount(groupCur.getString(groupCur.getColumnIndex("messages_count")));

                groupCur.close();
            }
        }
    }

    private static int getPageStartIndexforList(Context context, String keyName)
    {
        int listSize = getMessagesPagePositionNumberFromDB(context, keyName);
        // A stored page number of zero or more gives page times 25, so page 0 starts at 0 and page
        // 2 at 50. When nothing is stored (-1), or the value is below -1, the start is 25, the
        // same as page 1.
        return -1 < listSize ? listSize * 25 : 25;
    }

    public static void setPagePositionForMessageListing(Context context, boolean isNext, String pageNumberFlag)
    {
        // -1 means no page number is stored yet, and it is never moved in either direction.
        // Stepping back from page 0 writes -1, after which neither next nor previous changes the
        // value again.
        int pageNumber = getMessagesPagePositionNumberFromDB(context, pageNumberFlag);
        if (isNext)
        {
            if (-1 != pageNumber)
                ++pageNumber;
        } else
        {
            if (-1 != pageNumber)
                --pageNumber;
        }
        // The number is written back as text, so -1 is stored as "-1" and reads back as -1.
        setValueIntoKeyValueTable(context, pageNumberFlag, String.valueOf(pageNumber));
    }

    private static int getMessagesPagePositionNumberFromDB(Context context, String pageNumberFlag)
    {
        String pageNumber = getValueFromKeyValueTable(context, pageNumberFlag);
        if (null != pageNumber)
            return Integer.parseInt(pageNumber);

        return -1;
    }

    /**
     * Static synchronized methods here share the class lock, so they run one at a time.
     * getNumberOfAccountsFromDB and getPrimaryAccountFromDB do not take this lock.
     */
    public static synchronized AccountsList getAccountsListFromDB(Context context, String accountId)
    {
        LogUploader.addLog(TAG, "getAccountsListFromDB() ContentProviderManager.java ");
        AccountsList accountsList = null;
        // A null accountId drops the filter and reads every account. No matching rows gives null,
        // not an empty list.
        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, accountId != null ? "auth_id" + "=?" : null,
                accountId != null ? new String[] { accountId } : null, null);

        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                int count = cur.getCount();
                accountsList = new AccountsList();
                for (int index = 0; index < count; index++)
                {
                    cur.moveToPosition(index);
                    Account account = new Account();
                    account.setAccount_id(cur.getInt(cur.getColumnIndex("acc_id")));
                    account.setAccount_type(cur.getInt(cur.getColumnIndex("acc_type")));
                    account.setAuth_id(cur.getString(cur.getColumnIndex("auth_id")));
                    account.setMsisdn(cur.getString(cur.getColumnIndex("msisdn")));
                    account.setNickname(cur.getString(cur.getColumnIndex("nickname")));
                    account.setEmail_address(cur.getString(cur.getColumnIndex("email_address")));
                    account.setPromovms(cur.getInt(cur.getColumnIndex("promovms")));
                    account.setMediaBank(cur.getInt(cur.getColumnIndex("is_mediabank")));
                    account.setUserName(cur.getString(cur.getColumnIndex("username_blogger")));
                    accountsList.addAccount(account);
                }
            }
            cur.close();
        }

        return accountsList;
    }

    /**
     * Fetches the blogger accounts from DB
     *
     * @return accountsList, or null if there is none
     */
    public static synchronized AccountsList getBloggerAccountsFromDB(Context context)
    {
        LogUploader.addLog(TAG, "getAccountsListFromDB() ContentProviderManager.java ");
        AccountsList accountsList = null;
        // Only acc_type 1 rows are read. This returns null rather than an empty list when there
        // are none.
        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type = 1", null, null);

        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                int count = cur.getCount();
                accountsList = new AccountsList();
                for (int index = 0; index < count; index++)
                {
                    cur.moveToPosition(index);
                    Account account = new Account();
                    account.setAccount_id(cur.getInt(cur.getColumnIndex("acc_id")));
                    account.setAccount_type(cur.getInt(cur.getColumnIndex("acc_type")));
                    account.setAuth_id(cur.getString(cur.getColumnIndex("auth_id")));
                    account.setMsisdn(cur.getString(cur.getColumnIndex("msisdn")));
                    account.setNickname(cur.getString(cur.getColumnIndex("nickname")));
                    account.setEmail_address(cur.getString(cur.getColumnIndex("email_address")));
                    account.setPromovms(cur.getInt(cur.getColumnIndex("promovms")));
                    account.setMediaBank(cur.getInt(cur.getColumnIndex("is_mediabank")));
                    account.setUserName(cur.getString(cur.getColumnIndex("username_blogger")));
                    accountsList.addAccount(account);
                }
            }
            cur.close();
        }

        return accountsList;
    }

    /**
     * fetch the primary account number from the database.
     *
     * @return the msisdn, or "" if there is no primary account
     * */
    public static synchronized String getPrimaryAccountNumberDB(Context context)
    {
        LogUploader.addLog(TAG, "getAccountsListFromDB() ContentProviderManager.java ");

        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type = 0", null, null);
        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                // Only the first acc_type 0 row is used. A null msisdn column is returned as null,
                // so "" means only that no row exists.
                String msisdn = cur.getString(cur.getColumnIndex("msisdn"));
                // The cursor is closed before the early return as well as on the fallthrough path.
                cur.close();
                return msisdn;
            }
            cur.close();
        }

        return "";
    }

    /**
     * fetch the blogger account number from the database.
     *
     * @return the msisdn, or "" if there is no blogger account
     * */
    public static synchronized String getBloggerNumberDB(Context context)
    {
        LogUploader.addLog(TAG, "getAccountsListFromDB() ContentProviderManager.java ");

        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type = 1", null, null);
        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                // The first acc_type 1 row is used. With several blogger accounts, which one comes
                // first is up to the provider, since no sort order is passed.
                String msisdn = cur.getString(cur.getColumnIndex("msisdn"));
                cur.close();
                return msisdn;
            }
            cur.close();
        }

        return "";
    }

    /**
     * fetch the blogger user name from the database.
     *
     * @return the user name, or "" if there is no blogger account
     * */
    public static synchronized String getBloggerNameDB(Context context)
    {
        LogUploader.addLog(TAG, "getAccountsListFromDB() ContentProviderManager.java ");

        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type = 1", null, null);
        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                // A null username_blogger column is returned as null. "" comes back only when no
                // acc_type 1 row exists.
                String userName = cur.getString(cur.getColumnIndex("username_blogger"));
                cur.close();
                return userName;
            }
            cur.close();
        }

        return "";
    }

    /**
     * Method to fetch number of accounts from DB.
     *
     * @return noOfAccounts
     * */

    public static int getNumberOfAccountsFromDB(Context context)
    {
        int noOfAccounts = 0;
        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, null, null, null);
        if (cur != null)
        {
            if (cur.moveToFirst())
                noOfAccounts = cur.getCount();
            cur.close();
        }
        return noOfAccounts;
    }

    /**
     * fetch the primary account from the database.
     *
     * @return the account, or null if it was not found
     * */
    public static Account getPrimaryAccountFromDB(Context context)
    {
        LogUploader.addLog(TAG, "getPrimaryAccountFromDB");
        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type" + "=" + "'" + "0" + "'", null, null);
        Account account = null;
        if (cur != null)
        {
            // Only the first matching row is turned into an Account, and any further rows are
            // ignored.
            if (cur.moveToFirst())
            {
                account = new Account();
                account.setAccount_id(cur.getInt(cur.getColumnIndex("acc_id")));
                account.setAccount_type(cur.getInt(cur.getColumnIndex("acc_type")));
                account.setAuth_id(cur.getString(cur.getColumnIndex("auth_id")));
                account.setMsisdn(cur.getString(cur.getColumnIndex("msisdn")));
                account.setNickname(cur.getString(cur.getColumnIndex("nickname")));
                account.setEmail_address(cur.getString(cur.getColumnIndex("email_address")));
                account.setPromovms(cur.getInt(cur.getColumnIndex("promovms")));
                account.setMediaBank(cur.getInt(cur.getColumnIndex("is_mediabank")));
                account.setUserName(cur.getString(cur.getColumnIndex("username_blogger")));
            }

            cur.close();
        }

        return account;
    }

    /**
     * fetch the auth id of the primary account from the database.
     *
     * @return the auth id, or "" if there is no primary account
     * */
    public static String getPrimaryAccountAuthIdFromDB(Context context)
    {
        LogUploader.addLog(TAG, "getPrimaryAccountFromDB");
        Account account = getPrimaryAccountFromDB(context);
        if (account == null)
            return "";
        return account.getAuth_id();
    }

    /**
     * fetch the auth id of the first blogger account from the database.
     *
     * @return the auth id, or "" if there is no blogger account
     * */
    public static String getPrimaryBloggerAccountAuthIdFromDB(Context context)
    {
        LogUploader.addLog(TAG, "getPrimaryAccountFromDB");
        AccountsList accountsList = getBloggerAccountsFromDB(context);
        // The first account in cursor order is used, and no sort order is passed to the query.
        if (accountsList == null || accountsList.getAccountList() == null || accountsList.getAccountList().size() <= 0)
            return "";
        return accountsList.getAccountList().get(0).getAuth_id();
    }

    private void callServiceForAccountsList(Context context, VMSCRequest request, AccountsList accountsListFromDB)
    {
        // send get user info request
        Util.commonFunctionToCreateVMSCRequest(context, null, "/GetUserInfo", null, request, null);
    }

    private void getCountriesListAndBC(Context context, VMSCRequest request)
    {
        Parser parser = new Parser();
        VMSCParsedResponse countriesListVMSCParsedResponse = parser.parseCountriesList(context);
        // The parsed response is used without a null check, and its data is broadcast on the
        // request's intent filter.
        sendCPDataBC(context, countriesListVMSCParsedResponse, request.getIntentFilter(), countriesListVMSCParsedResponse.getData(), Provider.class.getName(), null);
    }

    private void updateInboxTableWithImagePath(Context context, VMSCParsedResponse parsedResp)
    {
        // Responses whose data is not ImagePathData are ignored without any update.
        if (parsedResp.getData() instanceof ImagePathData)
        {
            ImagePathData imagePathData = (ImagePathData) parsedResp.getData();
            updateMailboxDBWithImagePath(context, parsedResp, imagePathData.getImagePath());
        }
    }

    private void updateCategoryTableWithImagePath(Context context, VMSCParsedResponse parsedResp)
    {
        if (parsedResp.getData() instanceof ImagePathData)
        {
            ImagePathData imagePathData = (ImagePathData) parsedResp.getData();
            updateCategoryDBWithImagePath(context, parsedResp, imagePathData.getImagePath());
        }
    }

    private void updateProductsTableWithImagePath(Context context, VMSCParsedResponse parsedResp)
    {
        if (parsedResp.getData() instanceof ImagePathData)
        {
            ImagePathData imagePathData = (ImagePathData) parsedResp.getData();
            updateProductsDBWithImagePath(context, parsedResp, imagePathData.getImagePath());
        }
    }

    private void updateCategoryDBWithImagePath(Context context, VMSCParsedResponse parsedResp, String imagePath)
    {
        ContentValues channelDetailsContentValues = new ContentValues();
        channelDetailsContentValues.put("channel_image_file_path", imagePath);

        /** Store the channel image path in the category table **/
        context.getContentResolver().update(ColumnNames.CONTENT_CATEGORY_URI, channelDetailsContentValues, "category_id" + "=?",
                new String[] { String.valueOf(parsedResp.getReqId().getParentId().getId()) });
    }

    private void updateProductsDBWithImagePath(Context context, VMSCParsedResponse parsedResp, String imagePath)
    {
        ContentValues productDetailsContentValues = new ContentValues();
        productDetailsContentValues.put("thumb_local_path", imagePath);

        // Images of popular products are not written to either table.
        if (!Util.ifImageofPopularProduct(parsedResp.getReqId()))
        {
            /** Store the thumbnail path in the products table **/
            context.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_URI, productDetailsContentValues, "product_id" + "=?",
                    new String[] { String.valueOf(parsedResp.getReqId().getParentId().getId()) });

            /** Store the thumbnail path in the joined products and subscriptions table **/
            context.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, productDetailsContentValues, "product_id" + "=?",
                    new String[] { String.valueOf(parsedResp.getReqId().getParentId().getId()) });
        }
    }

    private void updateMailboxDBWithImagePath(Context context, VMSCParsedResponse parsedResp, String imagePath)
    {
        ContentValues messagesContentValue = new ContentValues();
        messagesContentValue.put("file_path_jpg", imagePath);

        /** Store the image path of the message **/
        context.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_URI, messagesContentValue, "vms_id" + "=?",
                new String[] { String.valueOf(Util.getVMSIdFromRef(parsedResp.getReqId())) });

    }

    public static String getVersionName(Context mContext)
    {
        String versionName;
        try
        {
            // The ComponentName is used only to get this app's package name. The result is null
            // when the package cannot be found.
            ComponentName comp = new ComponentName(mContext, HomeScreenActivity.class);

            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            LogUploader.addLog(TAG, e);
            versionName = null;
        }
        return versionName;
    }

    public static String getTotalMessagesGroupedCount(Context context, ReferenceId groupReferenceId)
    {
        // The key is a prefix plus the group's unique id. Sent is checked before inbox. A
        // reference that is neither gives "", and a missing key gives whatever the key table
        // returns for it.
        if (Util.isSentReferenceId(groupReferenceId))
            return getValueFromKeyValueTable(context, "sentTotalMessagesCount" + groupReferenceId.getUniqueID());
        else if (Util.isInboxReferenceId(groupReferenceId))
            return getValueFromKeyValueTable(context, "inboxTotalMessagesCount" + groupReferenceId.getUniqueID());

        return "";
    }

    /**
     * The migration runs only while there is no acc_type 0 row. If auth_id is absent from the
     * preferences, no account row is inserted, so the whole block runs again on the next call.
     */
    public void writePreferencesDataInDBOnDBVersionChange(Context context)
    {

        Account primaryAccount = getPrimaryAccountFromDB(context);
        if (primaryAccount == null)
        {

            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences preferences = context.getSharedPreferences("account_data", 0);
            String auth_id = preferences.getString("auth_id", null);
            if (auth_id != null)
            {
                ContentValues contentValues = new ContentValues();
                contentValues.put("acc_type", 0);
                contentValues.put("auth_id", auth_id);
                contentValues.put("msisdn", preferences.getString("msisdn", null));
                contentValues.put("nickname", preferences.getString("user_name", null));
                contentValues.put("email_address", preferences.getString("email_address", null));
                contentValues.put("username_blogger", preferences.getString("username_blogger", null));
                LogUploader.addLog(TAG, "Accounts Details : " + contentValues.toString());
                context.getContentResolver().insert(ColumnNames.CONTENT_ACCOUNTS_URI, contentValues);
            }

            String strCountryCode = preferences.getString("country_vmsc", null);
            // Country data is copied only when country_vmsc is set. The other country fields may
            // still be null.
            if (strCountryCode != null)
            {
                Country country = new Country();
                country.setmCountryCode(preferences.getString("country_code", null));
                country.setmCountryName(preferences.getString("country_name", null));
                country.setmFlag(preferences.getString("country_flag", null));
                country.setmIDD(preferences.getString("country_idd", null));
                country.setmIsoCountryCode(preferences.getString("iso_country_code", null));
                country.setmLang(preferences.getString("country_lang", null));
                country.setmMask(preferences.getString("country_mask", null));
                country.setmMinimumLength(preferences.getString("country_min_length", null));
                country.setmNDD(preferences.getString("country_ndd", null));
                country.setmSMSNumber(preferences.getString("country_sms_number", null));
                country.setmVmsc(preferences.getString("country_vmsc", null));
                fillCountryTableWithData(context, country, false);
            }

            String c2dmToken = preferences.getString("c2dm_token", null);
            if (c2dmToken != null)
                Util.setValuesIntoKeyTableAndPreferences(context, "c2dm_registration_id", c2dmToken);

            String isRegistrationComplete = preferences.getString("isRegistered", null);
            if (isRegistrationComplete != null)
                Util.setValuesIntoKeyTableAndPreferences(context, "registration_complete", isRegistrationComplete);

            String wifiSetting = preferences.getString("wifiUploadSetting", null);
            if (wifiSetting != null)
                Util.setValuesIntoKeyTableAndPreferences(context, "wifiUploadOnly", wifiSetting);
            else
                Util.setValuesIntoKeyTableAndPreferences(context, "wifiUploadOnly", "false");

            String gpsState = preferences.getString("GpsSetting", null);

            if (gpsState != null)
                Util.setValuesIntoKeyTableAndPreferences(context, "gpsState", preferences.getString("GpsSetting", null));
            else
                Util.setValuesIntoKeyTableAndPreferences(context, "gpsState", "true");

            String compression = preferences.getString("CompressionSetting", null);

            if (compression != null)
                Util.setValuesIntoKeyTableAndPreferences(context, "compressionState", preferences.getString("CompressionSetting", null));
            else
            {
                // Without a stored compression setting, STATOIL mode defaults to compression on
                // and every other mode to off.
                if (ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL)
                    Util.setValuesIntoKeyTableAndPreferences(context, "compressionState", "true");
                else
                    Util.setValuesIntoKeyTableAndPreferences(context, "compressionState", "false");
            }


            // These keys are removed only inside the migration branch. commit() writes
            // synchronously before the method returns.
            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.remove("dont_show_again");
            prefEditor.remove("date_firstlaunch");
            prefEditor.remove("date_nextlaunch");
            prefEditor.remove("launch_count");
            prefEditor.remove("app_rated_for_this_version");
            prefEditor.commit();

        }
    }


	
	
	private void updatedProfileDataToDB(Context context,VMSCParsedResponse vpr,UserProfile userProfileFromVMSC) {
		Util.createFolderForImagesInSDCard(1501);
		// A profile from the VMSC wins. Otherwise vpr must be non-null and hold a UserProfile.
		UserProfile profile = userProfileFromVMSC != null? userProfileFromVMSC : (UserProfile)vpr.getData();
	
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_USER_PROFILE_URI, null, null, null, null);
		
		ContentValues userData = new ContentValues(); 
		
		// The name column is written only for VMSC data, so a local save keeps the stored name
		// when it updates the row.
		if(userProfileFromVMSC != null){
			//Getting the account details from the DataBase
			AccountsList accList = getAccountsListFromDB(context,null);
			
			if((accList != null )  && (accList.getAccountList() != null) ){
				//If the public promoter number is present in the account list then set it else use the primary account
				//here not checking if the list count is 0 because we are already checking this before request is sent to the VMSC
				if(accList.getAccountList().size() > 1){
					userData.put("name", accList.getAccountList().get(1).getUserName()); 
				}else{
					userData.put("name", accList.getAccountList().get(0).getNickname());
				}
			}
		}
	
		userData.put("description", profile.getDesc() != null ? profile.getDesc() : "");
		userData.put("dob", profile.getDob() != null ? profile.getDob() : "" );
		userData.put("gender", profile.getGender() );
		userData.put("address", profile.getAddress() != null ? profile.getAddress() : "");
		
		userData.put("city", profile.getCity() != null ? profile.getCity() : "");
		userData.put("zip", profile.getZip() != null ? profile.getZip() : "");
		userData.put("profiletype", profile.getProfile_type());
		userData.put("details", profile.getLongDesc() != null ? profile.getLongDesc() : "");
		
		// The image URLs are written only for VMSC data, so a local save leaves the stored URLs as
		// they are.
		if(userProfileFromVMSC != null){
			userData.put("imageURL_VMSC", profile.getImageURLFromVMSC() != null ? profile.getImageURLFromVMSC() : "");
			userData.put("thumbnailURL_VMSC", profile.getThumbnailURLFromVMSC() != null ? profile.getThumbnailURLFromVMSC() : "");
		}
		
		userData.put("iso_country_code", profile.getCountryCode() != null ? profile.getCountryCode() : "");
		userData.put("longitude", profile.getLongitude() != null ? profile.getLongitude() : "");
		userData.put("latitude", profile.getLatitude() != null ? profile.getLatitude() : "");
		
		// The creation date is set only on the local path, so VMSC refreshes never overwrite it.
		if(userProfileFromVMSC == null){
			userData.put("creationdate", profile.getCreationDate() != null ? profile.getCreationDate() : "");
		}
		userData.put("last_updated", profile.getLastUpdated() != null ? profile.getLastUpdated() : "");

		// The table is treated as one row. Only the first row is updated by its _id, and a row is
		// inserted only when none exists.
		if(cur != null && cur.getCount() > 0){
			cur.moveToFirst();

			//Update the exsiting data else create new row in the table to insert the data
			context.getContentResolver().update(ColumnNames.CONTENT_USER_PROFILE_URI, userData,"_id" + "=" +cur.getInt(cur.getColumnIndex("_id")), null);

		}else{
			//Insert the data into the table
			context.getContentResolver().insert(ColumnNames.CONTENT_USER_PROFILE_URI, userData);
		
		}

		if(cur != null ){
			cur.close();
		}
		
		// The thumbnail URL is preferred and the full image URL is the fallback. Both are written
		// above before the download starts.
		if(userProfileFromVMSC != null){
			//Start downloading the profile picture thumbnail
			sendProfilePicThumbDownloadRequest(context,profile.getThumbnailURLFromVMSC()!=null?profile.getThumbnailURLFromVMSC():profile.getImageURLFromVMSC());
		}
	}
	
	/**This function is to send the profile picture thumbnail download request.
	 * @param context
	 * @param urlImage
	 */
	public void sendProfilePicThumbDownloadRequest(Context context,String urlImage){
		
		// A null or empty URL sends no request.
		if( (urlImage != null) && (!urlImage.equalsIgnoreCase("")) ) {
			
			// The outer reference names the thumbnail request, and its parent carries the local
			// profile picture path.
			ReferenceId refId2 = new ReferenceId(VMSConstants.profile_pic_full_path, null);
			
			Util.commonFunctionToCreateVMSCRequest(context,new ReferenceId("id.profile.img.thumb", refId2), "/tempImageDownloadRequestURL", "filter.profilePicDownload",null,urlImage);
		}
	}

	private void getPrimaryAccountDataAndBC(Context context, VMSCRequest requestMetaData) {
		Account account = null;
		// Only the first row with acc_type 0 is used. When none exists, account stays null and the
		// broadcast still goes out.
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type=0" , null, null);
		
		if(cur != null ){
			if(cur.moveToFirst()){
				account = new Account();
				account.setAccount_id(cur.getInt(cur.getColumnIndex("acc_id")));
				account.setAccount_type(cur.getInt(cur.getColumnIndex("acc_type")));				
				account.setAuth_id(cur.getString(cur.getColumnIndex("auth_id")));
				account.setMsisdn(cur.getString(cur.getColumnIndex("msisdn")));
				account.setNickname(cur.getString(cur.getColumnIndex("nickname")));
				account.setEmail_address(cur.getString(cur.getColumnIndex("email_address")));
				account.setUserName(cur.getString(cur.getColumnIndex("username_blogger")));
			}
			cur.close();
		}
		
		sendCPDataBC(context,null,requestMetaData.getIntentFilter(),account,Provider.class.getName(),requestMetaData.getReqId());
	}
	// get public user data from DB and send it to corresponding client
	void getUserInfoFromDBandBC(Context context, ReferenceId refID, String intentFilter) {
		// The broadcast is always sent, with a null profile when the table is empty or the query
		// fails.
		UserProfile userProfile = null;
		Cursor cursor = context.getContentResolver().query(ColumnNames.CONTENT_USER_PROFILE_URI, null, null, null, null);
		if (cursor != null) {
			if(cursor.moveToFirst()){
				userProfile = new UserProfile();
				userProfile.setName(cursor.getString(cursor.getColumnIndex("name")));
				userProfile.setDesc(cursor.getString(cursor.getColumnIndex("description")));
				userProfile.setDob(cursor.getString(cursor.getColumnIndex("dob")));
				userProfile.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
				userProfile.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				userProfile.setCity(cursor.getString(cursor.getColumnIndex("city")));
				userProfile.setZip(cursor.getString(cursor.getColumnIndex("zip")));
				userProfile.setProfile_type(cursor.getInt(cursor.getColumnIndex("profiletype")));
				userProfile.setLongDesc(cursor.getString(cursor.getColumnIndex("details")));
				userProfile.setImageURLFromVMSC(cursor.getString(cursor.getColumnIndex("imageURL_VMSC")));
				userProfile.setThumbnailURLFromVMSC(cursor.getString(cursor.getColumnIndex("thumbnailURL_VMSC")));
				userProfile.setCountryCode(cursor.getString(cursor.getColumnIndex("iso_country_code")));
				userProfile.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
				userProfile.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
				userProfile.setCreationDate(cursor.getString(cursor.getColumnIndex("creationdate")));
				userProfile.setLastUpdated(cursor.getString(cursor.getColumnIndex("last_updated")));
			}
			cursor.close();
		}
		sendCPDataBC(context, null, intentFilter, userProfile, Provider.class.getName(), refID);
	}
	
	// Request the latest data of one media bank message from the VMSC
	private void makeCallToUpdateMediaBankMessageData(Context context, String messageID, String authId) {
		ReferenceId refId = new ReferenceId();
		refId.setId("id.dirgetvmsbyids");
		// The parent chain runs messageID, then "id.VmsId", then authId. The message id is also
		// passed as the request's extra value.
		refId.setParentId(new ReferenceId(messageID, new ReferenceId("id.VmsId", new ReferenceId(authId, null))));
		
		Util.commonFunctionToCreateVMSCRequest(context, refId, "/DIRGetVMSByIds", "filter.getUpdatedMediaBankMessageData", null, messageID);		
	}
	
	/**
	 * With isClearFromDBAlso false the loop deletes nothing. Each category is deleted by its id.
	 */
	private void deleteMediaBankCategoriesFromDB(Context context, ArrayList<MediaBankCategory> tempList, boolean isClearFromDBAlso) {
		int size = tempList.size();
		MediaBankCategory mediaBankCategory = null;
		for(int i = 0; i < size; i++){
			mediaBankCategory = (MediaBankCategory)tempList.get(i);
			if(isClearFromDBAlso){
				context.getContentResolver().delete(ColumnNames.CONTENT_TM_CATEGORY_URI, "category_id" + "=" + mediaBankCategory.getId().getId(), null);
			}
		}
	}
	
	/**
	 * This is an instance lock only, so it orders inserts on this object and not across instances.
	 */
	private synchronized void insertNewMediaBankMessageInMessageDB(Context context, MediaBankMessage message) {

		ContentValues values = new ContentValues();			
		values.put("acc_id", Util.getAuthIdFromReferenceId(message.getId()));
		values.put("message_id", message.getMessage_id());
		values.put("vms_id", (int) message.getVmsID());
		values.put("type", message.getType());
		values.put("drm_protected", message.getDrmProtected());
		values.put("category_id", message.getCategoryId());
		values.put("ispicturevms", message.getIsPictureVMS());
		// A freshly stored message is marked as not needing an update.
		values.put("need_to_update", 0);

		// Null fields are left out of the values, so those columns take the table defaults rather
		// than null.
		if(message.getDesc() != null){
			values.put("description", message.getDesc());
		}
		if(message.getCreatedDate() != null){
			values.put("created_date", message.getCreatedDate());
		}
		if(message.getCreatedDateByName() != null){
			values.put("created_by_name", message.getCreatedDateByName());
		}
		if(message.getSender() != null){
			values.put("sender", message.getSender());
		}
		if(message.getSmsText() != null){
			values.put("smstext", message.getSmsText());
		}
		if(message.getVmsText() != null){
			values.put("vmstext", message.getVmsText());
		}
		if(message.getLandingText() != null){
			values.put("landing_text", message.getLandingText());
		}
		if(message.getLandingLogo() != null){
			values.put("landing_logo", message.getLandingLogo());
		}
		if(message.getMoreLabel() != null){
			values.put("more_label", message.getMoreLabel());
		}
		if(message.getThumbLocalFilePath() != null){
			values.put("file_path_jpg", message.getThumbLocalFilePath());
		}
		if(message.getThumbUrl() != null){
			values.put("url_jpg", message.getThumbUrl());
		}
		if(message.getPicture() != null){
			values.put("picture", message.getPicture());
		}
		if(message.getVideoLength() != null){
			values.put("video_length", message.getVideoLength());
		}
		if(message.getVid3gpUrl() != null){
			values.put("url_3gp", message.getVid3gpUrl());
		}
		if(message.getVidflvUrl() != null){
			values.put("url_flv", message.getVidflvUrl());
		}
		if(message.getVidmp4Url() != null){
			values.put("url_mp4", message.getVidmp4Url());
		}
		if(message.getLatitude() != null){
			values.put("latitude", message.getLatitude());
		}
		if(message.getLongitude() != null){
			values.put("longitude", message.getLongitude());
		}
		if(message.getAltitude() != null){
			values.put("altitude", message.getAltitude());
		}
		if(message.getAccuracy() != null){
			values.put("accuracy", message.getAccuracy());
		}
		// A failed insert is logged and swallowed, so the caller carries on as if it succeeded.
		try{
			context.getContentResolver().insert(ColumnNames.CONTENT_TM_MAILBOX_URI,values);

		}catch(Exception ex){
			LogUploader.addLog(TAG,ex);
		}
	}
	
	/**
	 * Static synchronized locks the class object, the same lock taken in
	 * getMediaBankMessagesListFromDB. Returns null, not an empty list, when the table has no rows
	 * or the query fails.
	 */
	public static synchronized GroupsMediaBankList getMediaBankGroupsFromDB(Context context) {
		LogUploader.addLog(TAG, "getMediaBankGroupsFromDB() ContentProviderManager.java ");
		GroupsMediaBankList groupsList = null;
		
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_TM_CONTACTS_URI, null, null, null, null);
		
		if(cur != null ){
			if(cur.moveToFirst()){
				GroupsMediaBank groupData = null;
				int count = cur.getCount();
				groupsList = new GroupsMediaBankList();
				for(int i =0; i< count; i++){
					cur.moveToPosition(i);
					groupData = new GroupsMediaBank();
					
					groupData.setGroup_id(cur.getInt(cur.getColumnIndex("contact_id")));
					groupData.setCreatedDate(cur.getString(cur.getColumnIndex("created")));
					groupData.setCreatedByName(cur.getString(cur.getColumnIndex("createdByname")));
					groupData.setIsFollowingGroup(cur.getInt(cur.getColumnIndex("isFollowing")));
					groupData.setName(cur.getString(cur.getColumnIndex("name")));
					groupData.setUsersCount(cur.getInt(cur.getColumnIndex("users")));
					
					groupsList.addGroup(groupData);
				}
			}
			cur.close();
		}
		
		return groupsList;
	}
	
	/**
	 * Null or empty responses return before the delete, so the stored groups are replaced only
	 * when at least one group came back.
	 */
	private void insertNewTMDirGroups(Context context,VMSCParsedResponse vpr){
		if(vpr == null){
			return;
		}
		
		if(vpr.getData() == null){
			return;
		}
		
		GroupsMediaBankList groups = (GroupsMediaBankList)vpr.getData();
		
		if(groups == null){
			return;
		}
		
		if(groups.getGroups().size() <=0 ){
			return;
		}
		//Delete all the Data From the DB in Group Table
		context.getContentResolver().delete(ColumnNames.CONTENT_TM_CONTACTS_URI, null, null);
		
		for(GroupsMediaBank groupData : groups.getGroups()){

			
			ContentValues values = new ContentValues();
			values.put("contact_id", groupData.getGroup_id());
			values.put("created", groupData.getCreatedDate());
			values.put("createdByname", groupData.getCreatedByName());
			values.put("isFollowing", groupData.getIsFollowingGroup());
			values.put("name", groupData.getName());
			values.put("users", groupData.getUsersCount());
				
			context.getContentResolver().insert(ColumnNames.CONTENT_TM_CONTACTS_URI, values);
		}
	}
	
	private static void fillMediaBankMessageFromCursor(int categoryID, String accId, Cursor cur, MediaBankMessage message) {

		message.setMessage_id(cur.getInt(cur.getColumnIndex("message_id")));

		//Create a Referance Id to set the Vms ID and Auth ID
		ReferenceId refId = new ReferenceId();
		refId.setId("id.dirgetvms");
		refId.setParentId(new ReferenceId(accId,null));

		// Rebuilds the message reference chain as vms_id, then "id.VmsId", then "id.dirgetvms",
		// then accId, so each message carries its account with it.
		ReferenceId ref = new ReferenceId(cur.getInt(cur.getColumnIndex("vms_id"))+"",new ReferenceId("id.VmsId",refId));
		message.setId(ref);

		message.setDesc(cur.getString(cur.getColumnIndex("description")));
		message.setCreatedDate(cur.getString(cur.getColumnIndex("created_date")));
		message.setCreatedDateByName(cur.getString(cur.getColumnIndex("created_by_name")));
		message.setType(cur.getInt(cur.getColumnIndex("type")));
		message.setSender(cur.getString(cur.getColumnIndex("sender")));
		message.setSmsText(cur.getString(cur.getColumnIndex("smstext")));
		message.setVmsText(cur.getString(cur.getColumnIndex("vmstext")));
		message.setDrmProtected(cur.getInt(cur.getColumnIndex("drm_protected")));
		message.setLandingText(cur.getString(cur.getColumnIndex("landing_text")));
		message.setLandingLogo(cur.getString(cur.getColumnIndex("landing_logo")));
		
		message.setLatitude(cur.getString(cur.getColumnIndex("latitude")));
		message.setLongitude(cur.getString(cur.getColumnIndex("longitude")));
		message.setAltitude(cur.getString(cur.getColumnIndex("altitude")));
		message.setAccuracy(cur.getString(cur.getColumnIndex("accuracy")));
		
		message.setVid3gpUrl(cur.getString(cur.getColumnIndex("url_3gp")));
		message.setVidflvUrl(cur.getString(cur.getColumnIndex("url_flv")));

		message.setVideoLength(cur.getString(cur.getColumnIndex("video_length")));
		message.setMoreLabel(cur.getString(cur.getColumnIndex("more_label")));
		message.setCategoryId(cur.getInt(cur.getColumnIndex("category_id")));

		message.setThumbLocalFilePath(cur.getString(cur.getColumnIndex("file_path_jpg")));
		message.setVid3gpUrl(cur.getString(cur.getColumnIndex("url_3gp")));
		message.setVidflvUrl(cur.getString(cur.getColumnIndex("url_flv")));
		message.setVidmp4Url(cur.getString(cur.getColumnIndex("url_mp4")));
		message.setThumbUrl(cur.getString(cur.getColumnIndex("url_jpg")));
		message.setPicture(cur.getString(cur.getColumnIndex("picture")));
		message.setIsPictureVMS(cur.getInt(cur.getColumnIndex("ispicturevms")));
	}
	
	/**
	 * Always returns a list, empty when no rows match or the cursor is null. categoryId is an int,
	 * so the raw SQL can only receive a number.
	 */
	public static MediaBankMessagesList getMediaBankMessagesListFromDB(Context context, int categoryId, String accId, ReferenceId refId, Map<String, String> params, boolean selectAllUptoPage, int sizeOnUI) {
		// Get all the media bank messages of the category (or of all categories for 0) from db, newest first
		synchronized (ContentProviderManager.class) {
			MediaBankMessagesList msgList = new MediaBankMessagesList();
			Cursor cur;
			if(categoryId==0){
			cur = context.getContentResolver().query(ColumnNames.CONTENT_RAW_QUERY_URI, null,
					"SELECT * FROM TMMailbox order by created_date desc ", null,null);
			} else {
				cur = context.getContentResolver().query(ColumnNames.CONTENT_RAW_QUERY_URI, null,
						"SELECT * FROM TMMailbox where category_id="+categoryId+" order by created_date desc ", null,null);
			}
			if(cur != null && cur.getCount() > 0)
			{
				MediaBankMessage message ;
				while (cur.moveToNext()) {
					message = new MediaBankMessage();
					fillMediaBankMessageFromCursor(categoryId, accId, cur, message);

					msgList.addMessage(message);
					}
			}
			if(cur != null)
			{
				cur.close();
			}
			return msgList;
		}
	}
	
	/**
	 * Holds the instance lock and also the class lock (the same lock as the static readers when
	 * this class is not subclassed), so a refresh of the mailbox rows cannot interleave with a
	 * list read.
	 */
	private synchronized void checkAndUpdateMediaBankMessagesListData(Context context, VMSCParsedResponse vpr, String filter) {
		synchronized (this.getClass()) {
			boolean needToupdateUI = false;
			MediaBankMessage mediaBankMessage = null;
			if(vpr.getData() !=null ){
				Iterator<MediaBankMessage> iterator = ((MediaBankMessagesList)vpr.getData()).getMessagesList().iterator();
				
				while(iterator.hasNext()){
					mediaBankMessage = iterator.next();
					
					Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_TM_MAILBOX_URI, null, "message_id" +"="+mediaBankMessage.getMessage_id(), null, null);
					
					// Any rows already stored for this message_id are deleted; the message is
					// then inserted whatever the count.
					if(cur != null && cur.getCount() > 0){
						
						context.getContentResolver().delete(ColumnNames.CONTENT_TM_MAILBOX_URI, "message_id" +"="+mediaBankMessage.getMessage_id(), null);
					}
					
					if(cur != null ){
						cur.close();
					}
					
					insertNewMediaBankMessageInMessageDB(context, mediaBankMessage);
					needToupdateUI = true;
				}
				// The broadcast goes out only when the response carried at least one message; an
				// empty list sends nothing.
				if(needToupdateUI){
					sendCPDataBC(context,vpr,filter,(MediaBankMessagesList)vpr.getData(),Provider.class.getName(), null);
				}
			}
		}
	}
	
	public static  MediaBankMessagesList getMediaBankMessagesListFromDataAndBC(Context context,VMSCRequest requestMetaData, boolean updateUI){

		// The category id comes from the parent of the request id and must parse as an int, or the
		// parse in the call below throws.
		String categoryID= requestMetaData.getReqId().getParentId().getId();
		MediaBankMessagesList msgList;
		
		String extra = "0";
		// A missing or non-numeric "extra" header leaves sizeOnUI at 0. Catching Throwable also
		// absorbs a header value that is not a String.
		int sizeOnUI=0;
		try
		{
		    extra = (String) requestMetaData.getHttpHeaders().get("extra");
		    sizeOnUI=Integer.parseInt(extra);
		}
		catch (Throwable e)
		{
		}
		msgList = getMediaBankMessagesListFromDB(context,Integer.parseInt(categoryID),Util.getAuthIdFromReferenceId(requestMetaData.getReqId()),requestMetaData.getReqId(),requestMetaData.getHttpHeaders(), true, sizeOnUI);

		// An empty local cache starts a server fetch. The fetch is tagged "0:" plus the category,
		// for example "0:12", and the empty list is still returned at once.
		if((msgList.getMessagesList() == null || msgList.getMessagesList().size() ==0)){
			Util.commonFunctionToCreateVMSCRequest(context, null, "/DIRGetVMS", "filter.dirgetvms", requestMetaData,"0:"+categoryID);
		}
		
		return msgList;
	}  
	



	public static MediaBankCategoriesList getAllMediaBankCategoriesFromDB(
			Context context, ReferenceId refId) {
		MediaBankCategoriesList mbCategoriesList = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ColumnNames.CONTENT_TM_CATEGORY_URI, null, null,
				null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				int count = cur.getCount();
				mbCategoriesList = new MediaBankCategoriesList();
				for (int i = 0; i < count; i++) {
					cur.moveToPosition(i);
					MediaBankCategory mediaBankCategory = new MediaBankCategory();
					// categoryId
					String id = String.valueOf(cur.getInt(cur
							.getColumnIndex("category_id")));
					if (id != null) {
						ReferenceId newRefId = new ReferenceId();
						newRefId.setId(id);
						newRefId.setParentId(refId);
						mediaBankCategory.setId(newRefId);
					}
					// Category Name
					String name = cur.getString(cur
							.getColumnIndex("category_name"));
					if (name != null) {
						mediaBankCategory.setName(name);
					}
					// category description
					String description = cur.getString(cur
							.getColumnIndex("category_description"));
					if (description != null) {
						mediaBankCategory.setDescription(description);
					}
					// category type
					int type = cur.getInt(cur
							.getColumnIndex("category_type"));
					mediaBankCategory.setType(type);
					// c vms type
					int cVmsType = cur.getInt(cur
							.getColumnIndex("c_vms_type"));
					mediaBankCategory.setVmsType(cVmsType);
					// priority
					int priority = cur.getInt(cur
							.getColumnIndex("priority"));
					mediaBankCategory.setPriority(priority);
					// vms count
					int vmsCount = cur.getInt(cur
							.getColumnIndex("vms_count"));
					mediaBankCategory.setVmscount(vmsCount);
					// image url
					String imageUrl = cur.getString(cur
							.getColumnIndex("image_url"));
					if (imageUrl != null) {
						mediaBankCategory.setImageUrl(imageUrl);
					}
					mbCategoriesList.addCategory(mediaBankCategory);
				}
			}
			cur.close();
		}
		return mbCategoriesList;
	}

	/**
	 * @param mbCatList - MediaBankCategory Array list
	 */
	private void addNewMediaBankCategoriesToList(Context context, ArrayList<MediaBankCategory> mbCatList) {
		if (mbCatList != null) {
			ContentResolver cr = context.getContentResolver();
			int size = mbCatList.size();
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				ReferenceId id = mbCatList.get(i).getId();
				if (id != null) {
					values.put("category_id", id.getId());
				}
				String name = mbCatList.get(i).getName();
				if (name != null) {
					values.put("category_name", name);
				}
				String description = mbCatList.get(i).getDescription();
				if (description != null) {
					values.put("category_description", description);
				}
				values.put("category_type", mbCatList.get(i)
						.getType());
				values.put("c_vms_type", mbCatList.get(i)
						.getVmsType());
				values.put("priority", mbCatList.get(i)
						.getPriority());
				values.put("vms_count", mbCatList.get(i)
						.getVmscount());
				cr.insert(ColumnNames.CONTENT_TM_CATEGORY_URI, values);
			}
		}
	}

	private void CheckAndUpdateMediaBankCategoriesInDB(Context context,
			VMSCParsedResponse vpr) {
		if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
				&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {

			if (vpr.getData() != null) {
				MediaBankCategoriesList mbCatList = (MediaBankCategoriesList) vpr
						.getData();

				if (mbCatList == null) {
					mbCatList = null;
				} else if (mbCatList.getCategoryArr() == null) {
					mbCatList = null;
				} else if (mbCatList.getCategoryArr().size() == 0) {
					mbCatList = null;
				}
				if (mbCatList != null) {
					ContentResolver resolver = context.getContentResolver();

					resolver.delete(ColumnNames.CONTENT_TM_CATEGORY_URI,
							null, null);

					addNewMediaBankCategoriesToList(context,
							mbCatList.getCategoryArr());
					sendCPDataBC(context, null, "filter.dirgetcategories", null, VMSCRequestManager.class.getName(), vpr.getReqId());
				}

			}

		}
	}

	private void getLatestTimeAndCallGetMediaBankMessageSince(Context context,
			VMSCRequest requestMetaData) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor;

		String latestTime = null;
		String messageId = requestMetaData.getReqId().getParentId().getId();
		
		if (messageId.equalsIgnoreCase("0")) {
			cursor = cr.query(
					ColumnNames.CONTENT_RAW_QUERY_URI,
					null,
					"SELECT max(created_date) as created_date FROM TMMailbox",
					null, null);
		} else {
			cursor = cr.query(ColumnNames.CONTENT_RAW_QUERY_URI, null,
					"SELECT max(created_date) as created_date FROM TMMailbox where category_id="
							+ messageId,
					null, null);
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				latestTime = cursor.getString(cursor
						.getColumnIndex("created_date"));
			}
			cursor.close();
		}

		if (latestTime != null) {
			Util.commonFunctionToCreateVMSCRequest(context, null,
					"/DIRGetVMSSince", null,
					requestMetaData, latestTime);
		}

	}

	private void callGetActionListForMediaBankUpdates(Context context,
			VMSCRequest requestMetaData) {
		String lastSyncTime = getValueFromKeyValueTable(
				context,
				"mediabank_getActionListLastSyncTime"
						+ requestMetaData.getReqId().getUniqueID());

		if (lastSyncTime == null) {
			lastSyncTime = Util.getCurentDateTime();
			setValueIntoKeyValueTable(context,
					"mediabank_getActionListLastSyncTime"
							+ requestMetaData.getReqId().getUniqueID(),
					lastSyncTime);

		}
		LogUploader.addLog(TAG, "callGetActionListForUpdates() sync time ->"
				+ lastSyncTime);

		if (lastSyncTime != null) {
			Util.commonFunctionToCreateVMSCRequest(
					context,
					null,
					"/DIRGetActionList",
					null, requestMetaData, lastSyncTime);
		}

	}

	private void getUpdateRequiredMediaBankMessagesAndUpdate(Context context, VMSCRequest requestData) {

		Cursor cur;
		ArrayList<String> messageIds = null;
		cur = context.getContentResolver().query(
				ColumnNames.CONTENT_RAW_QUERY_URI,
				null,
				"SELECT * FROM TMMailbox where need_to_update=1", null, null);
		if (cur != null) {
			messageIds = new ArrayList<String>();
			while (cur.moveToNext()) {
				messageIds.add(String.valueOf(cur.getInt(cur
						.getColumnIndex("message_id"))));

			}
			cur.close();
		}

		if (messageIds != null) {
			if (messageIds.size() > 0) {
				for (String messageId : messageIds) {
					makeCallToUpdateMediaBankMessageData(context, messageId,
							Util.getAuthIdFromReferenceId(requestData
									.getReqId()));
				}
			}
		}
	}

	private void updateOutboxDBWithMediaBankGetActionListData(Context context,
			VMSCParsedResponse vpr) {

		try {
			boolean needtoupdate = false;
			GetActionList getAction = (GetActionList) vpr.getData();

			if (getAction != null && getAction.getActionArr() != null) {
				int counter = getAction.getActionArr().size();
				if (counter > 0) {
					LogUploader.addLog(TAG, "get action list count" + counter);
					for (int i = 0; i < counter; i++) {
						GetActions action = (GetActions) getAction.getActionArr().get(i);
						if (101 == action.getType()) {
							// TYPE_DELETE_MESSAGE
							context.getContentResolver().delete(
									ColumnNames.CONTENT_TM_MAILBOX_URI,
									"message_id=?",
									new String[] { String.valueOf(action.getVmsId()) });
							needtoupdate = true;
						} else if (100 == action.getType()) {
							// TYPE_UPDATE_MESSAGE
							ContentValues values = new ContentValues();
							values.put("need_to_update", 1);
							context.getContentResolver().update(
									ColumnNames.CONTENT_TM_MAILBOX_URI, values,
									"message_id=?",
									new String[] { String.valueOf(action.getVmsId()) });
							makeCallToUpdateMediaBankMessageData(context,
									action.getVmsId(),
									Util.getAuthIdFromReferenceId(vpr
											.getReqId()));
							needtoupdate = true;
						}
					}
				}
			}

			if (getAction != null && getAction.getSyncTime() != null) {
				// Save the returned sync to database
				setValueIntoKeyValueTable(
						context,
						"mediabank_getActionListLastSyncTime"
								+ vpr.getReqId().getUniqueID(),
						getAction.getSyncTime());
			}
			if (getAction != null && needtoupdate) {
				sendCPDataBC(context, vpr, "filter.dirgetactionlist",
						null, Provider.class.getName(), null);
			}
		} catch (Exception e) {
			LogUploader.addLog(TAG, e.getStackTrace().toString());
		}
	}

	private void sendVMSCRequestForProductSubscibeOrUnsubscribe(
			Context context, VMSCRequest requestMetaData) {

		String url = requestMetaData.getUrl();
		url = url.replace("#", getUserMsisdn(context));

		Util.commonFunctionToCreateVMSCRequest(context, null,
				"/tempRandomProductSubscriptionURL",
				null, requestMetaData, url);
	}
	

	private void insertFreshPopularProductsInDB(Context context,
			VMSCParsedResponse vpr) {
		if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
				&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
			SubscriptionList prodList = (SubscriptionList) vpr.getData();

			if (prodList == null) {
				prodList = null;
			} else if (prodList.getSubList() == null) {
				prodList = null;
			} else if (prodList.getSubList().size() == 0) {
				prodList = null;
			}
			if (prodList != null) {
				LogUploader.addLog(TAG,
						"Adding popular products "
								+ prodList.getSubList().size());
				addNewProductsToDB(context, vpr, prodList.getSubList());
			}

			sendDBDataToUI(
					context,
					new ReferenceId("id.refresh", vpr
							.getReqId()), "products.popular", null);
		}

	}

	public static SubscriptionList getPopularProductsListFromDB(
			Context context, final ReferenceId refId, boolean shuffle) {
		SubscriptionList prodList = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ColumnNames.CONTENT_POPULAR_PRODUCTS_URI, null,
				null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				int count = cur.getCount();
				prodList = new SubscriptionList();
				// Number of elements
				for (int i = 0; i < count; i++) {
					if (i >= 20) {
						break;
					}
					cur.moveToPosition(i);
					SubscriptionData prodData = new SubscriptionData();
					// category
					String category = cur.getString(cur
							.getColumnIndex("category"));
					if (category != null) {
						prodData.setCategory(category);
					}
					// keyword
					String keyword = cur.getString(cur
							.getColumnIndex("keyword"));
					if (keyword != null) {
						prodData.setKeyword(keyword);
					}
					// name
					String name = cur.getString(cur
							.getColumnIndex("name"));
					if (name != null) {
						prodData.setName(name);
					}
					// title
					String title = cur.getString(cur
							.getColumnIndex("title"));
					if (title != null) {
						prodData.setTitle(title);
					}
					// priceText
					String priceText = cur.getString(cur
							.getColumnIndex("price_text"));
					if (priceText != null) {
						prodData.setPriceText(priceText);
					}
					// productId
					String productId = cur.getString(cur
							.getColumnIndex("product_id"));
					// promo_picture
					String promoPicture = cur.getString(cur
							.getColumnIndex("promo_picture"));
					if (promoPicture != null) {
						prodData.setImageUrl(promoPicture);
					}
					// thumb_local_path
					String thumbLocalPath = cur.getString(cur
							.getColumnIndex("thumb_local_path"));
					if (thumbLocalPath != null) {
						prodData.setImageLocalPath(thumbLocalPath);
					}
					// PromoVideo
					String promoVideo = cur.getString(cur
							.getColumnIndex("promo_video"));
					if (promoVideo != null) {
						prodData.setPromoVideo(promoVideo);
					}
					// PromoVideo3gp
					String promoVideo3gp = cur.getString(cur
							.getColumnIndex("promo_video_3gp"));
					if (promoVideo3gp != null) {
						prodData.setPromoVideo3gp(promoVideo3gp);
					}
					// PromoVideoMp4
					String promoVideoMp4 = cur.getString(cur
							.getColumnIndex("promo_video_mp4"));
					if (promoVideoMp4 != null) {
						prodData.setPromoVideoMp4(promoVideoMp4);
					}
					// PromoVideoFlv
					String promoVideoFlv = cur.getString(cur
							.getColumnIndex("promo_video_flv"));
					if (promoVideoFlv != null) {
						prodData.setPromoVideoFlv(promoVideoFlv);
					}
					// shortCode
					String shortCode = cur.getString(cur
							.getColumnIndex("shortCode"));
					if (shortCode != null) {
						prodData.setShortCode(shortCode);
					}
					// sms_buy
					String smsBuy = cur.getString(cur
							.getColumnIndex("sms_buy"));
					if (smsBuy != null) {
						if (smsBuy.contains("0")) {
							prodData.setSmsBuy(false);
						} else {
							prodData.setSmsBuy(true);
						}
					}
					// sms_number
					String smsNumber = cur.getString(cur
							.getColumnIndex("sms_number"));
					if (smsNumber != null) {
						prodData.setSmsNumber(smsNumber);
					}
					// subscribe_url
					String subscribeUrl = cur.getString(cur
							.getColumnIndex("subscribe_url"));
					if (subscribeUrl != null) {
						prodData.setSubscribeUrl(subscribeUrl);
					}
					// unsubscribe_url
					String unsubscribeUrl = cur.getString(cur
							.getColumnIndex("unsubscribe_url"));
					if (unsubscribeUrl != null) {
						prodData.setUnsubscribeUrl(unsubscribeUrl);
					}
					// Text
					String text = cur.getString(cur
							.getColumnIndex("text"));
					if (text != null) {
						prodData.setText(text);
					}
					// is_premium_blog
					String isPremiumBlog = cur.getString(cur
							.getColumnIndex("is_premium_blog"));
					if (isPremiumBlog != null) {
						if (isPremiumBlog.contains("0")) {
							prodData.setPremiumBlog(false);
						} else {
							prodData.setPremiumBlog(true);
						}
					}
					// type
					int type = cur.getInt(cur
							.getColumnIndex("type"));
					prodData.setType(type);
					// like count
					String likeCount = cur.getString(cur
							.getColumnIndex("like_count"));
					prodData.setLikeCount(likeCount);
					// comment count
					String commentCount = cur.getString(cur
							.getColumnIndex("comment_count"));
					prodData.setCommentCount(commentCount);
					// view count
					String viewCount = cur.getString(cur
							.getColumnIndex("view_count"));
					prodData.setViewCount(viewCount);
					// id
					String id = cur.getString(cur
							.getColumnIndex("id"));
					prodData.setId(id);

					if (productId != null) {
						ReferenceId newRefId = new ReferenceId();
						newRefId.setId(productId);
						newRefId.setParentId(new ReferenceId(
								"id.popular.products",
								new ReferenceId(Util
										.getAuthIdFromReferenceId(refId),
										null)));
						prodData.setReferenceId(newRefId);
					}

					prodList.addSubscriptionData(prodData);
				}
				try {
					if (shuffle) {
						if (prodList != null && prodList.getSubList() != null
								&& prodList.getSubList().size() > 1) {
							long seed = 10000;
							Random random = new Random(seed);
							Collections.shuffle(prodList.getSubList(), random);
						}
					}
				} catch (Exception e) {
					LogUploader.addLog(TAG, e.getStackTrace().toString());
				}
			}
			cur.close();
		}
		return prodList;
	}

	// Deletes the first 20 popular products once more than 40 are stored
	public static boolean deleteEntriesForPopularProducts(Context context) {

		Cursor cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_POPULAR_PRODUCTS_URI, null, null, null,
				null);
		boolean refreshList;
		String ids = "";
		if (cursor != null && cursor.getCount() <= 40) {
			refreshList = false;
			cursor.close();
		} else {
			if (cursor != null && cursor.getCount() > 0) {
				int count = 0;
				while (cursor.moveToNext() && count < 20) {
					if (ids.equalsIgnoreCase("")) {
						int id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						ids = String.valueOf(id);
					} else {
						int id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						ids = ids + "," + id;
					}
					count++;
				}
			}
			if (cursor != null) {
				cursor.close();
			}

			context.getContentResolver().delete(
					ColumnNames.CONTENT_POPULAR_PRODUCTS_URI,
					"_id in (" + ids + ")", null);
			refreshList = true;
		}

		return refreshList;
	}

	private void updateMessageOperationStatusInDBForOfflineMode(Context context,
			VMSCParsedResponse vpr) {
		if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
				&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {

			// 0 = inbox, 1 = sent
			int mailBoxId = -1;
			if (Util.isInboxReferenceId(vpr.getReqId())) {
				mailBoxId = 0;
			} else if (Util.isSentReferenceId(vpr.getReqId())) {
				mailBoxId = 1;
			}

			// 2 = mark as read, 1 = delete
			int type = -1;
			if (Util.hasMatchingReferenceId(vpr.getReqId(),
					"id.GroupReadMarker")) {
				type = 2;
			} else if (Util.hasMatchingReferenceId(vpr.getReqId(),
					"id.GroupDeleteMarker")) {
				type = 1;
			}

			Cursor cursor = context.getContentResolver().query(
					ColumnNames.CONTENT_MAILBOX_URI,
					null,
					"mail_box_id=" + mailBoxId + " and acc_id='"
							+ Util.getAuthIdFromReferenceId(vpr.getReqId())
							+ "' and vms_id in ("
							+ vpr.getReqId().getParentId().getId() + ")",
					null, null);

			if (cursor != null && cursor.getCount() > 0) {
				if (type == 1) {
					while (cursor.moveToNext()) {
						String date = cursor.getString(cursor
								.getColumnIndex("send_date"));
						String number = null;
						if (mailBoxId == 0) {
							number = cursor.getString(cursor
									.getColumnIndex("from_number"));
						} else {
							number = cursor.getString(cursor
									.getColumnIndex("to_number"));
						}
						callForAnyOperationOnMailBoxDB(context,
								ColumnNames.CONTENT_MAILBOX_URI, mailBoxId,
								Util.getAuthIdFromReferenceId(vpr.getReqId()),
								date, number, null, false, vpr.getReqId(),
								false, true, false, true);

					}

				} else if (type == 2) {
					ContentValues values = new ContentValues();
					values.put("mark_as_read", 1);
					values.put("read_date",
							System.currentTimeMillis());
					while (cursor.moveToNext()) {
						String date = cursor.getString(cursor
								.getColumnIndex("send_date"));
						String number = null;
						if (mailBoxId == 0) {
							number = cursor.getString(cursor
									.getColumnIndex("from_number"));
						} else {
							number = cursor.getString(cursor
									.getColumnIndex("to_number"));
						}
						callForAnyOperationOnMailBoxDB(context,
								ColumnNames.CONTENT_MAILBOX_URI, mailBoxId,
								Util.getAuthIdFromReferenceId(vpr.getReqId()),
								date, number, values, true, vpr.getReqId(),
								false, true, false, true);
					}
				}

			}
			if (cursor != null) {
				cursor.close();
			}

			context.getContentResolver().delete(
					ColumnNames.CONTENT_VMS_GROUPS_OPERATION_URI,
					"mail_box_id=" + mailBoxId + " and mark=" + type
							+ " and acc_id='"
							+ Util.getAuthIdFromReferenceId(vpr.getReqId())
							+ "' and vms_id in ("
							+ vpr.getReqId().getParentId().getId() + ")", null);

		}
	}



	private void callForGroupOfflineOperationOnServer(Context myContext, VMSCRequest requestMetaData) {
		ReferenceId reqId;
		Cursor cur = myContext.getContentResolver().query(ColumnNames.CONTENT_VMS_GROUPS_OPERATION_URI, null, null, null, null);
		String deleteVmsIdsInbox = "",deleteVmsIdsSend = "",readVmsIds = "",vmsId = "";
		int type = 0,operationMode = 0;

		// Rows with any other mark or mailbox value are skipped. Lists left empty send no request.
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				vmsId = cur.getString(cur.getColumnIndex("vms_id"));
				type = cur.getInt(cur.getColumnIndex("mail_box_id"));
				operationMode = cur.getInt(cur.getColumnIndex("mark"));
				// 1 = delete, 2 = mark as read; mailbox 0 = inbox, 1 = sent
				if(operationMode == 1){
					if(type == 0){
						if(deleteVmsIdsInbox.equalsIgnoreCase(""))
							deleteVmsIdsInbox = vmsId;
						else 
							deleteVmsIdsInbox = deleteVmsIdsInbox+","+vmsId;
					} else if(type == 1){
						if(deleteVmsIdsSend.equalsIgnoreCase(""))
							deleteVmsIdsSend = vmsId;
						else deleteVmsIdsSend = deleteVmsIdsSend+","+vmsId;
					}
				} else if(operationMode == 2){
					if(readVmsIds.equalsIgnoreCase(""))
						readVmsIds = vmsId;
					else readVmsIds = readVmsIds+","+vmsId;
				}
			}
		}
		
		if (cur != null)
			cur.close();
		// The same reqId is used for up to three requests, in this order: read, inbox delete, sent
		// delete. Each block sets its own parent chain before the request is created. The chain is
		// auth id -> mailbox -> marker -> comma-separated vms ids.
		reqId = new ReferenceId();
		reqId.setId("id.operationOfflineServerVMS");
		//Check if the any VMS group id need to be marked Read.
		if(!readVmsIds.equalsIgnoreCase("")){
			// ParentReq
			ReferenceId parentrefID = new ReferenceId(Util.getAuthIdFromReferenceId(requestMetaData.getReqId()), null);
			parentrefID = new ReferenceId("id.inbox", parentrefID);

			// ChildReq
			ReferenceId referencegroupType = new ReferenceId("id.GroupReadMarker", parentrefID);
			ReferenceId childrefId = new ReferenceId(readVmsIds, referencegroupType);

			// Finally Req.
			reqId.setParentId(childrefId);
			Util.commonFunctionToCreateVMSCRequest(myContext, reqId,"/MarkVMSGroupsAsReadSinceIds","filter.vms.group.offline.operation", null, null);
		} 
		
		if(!deleteVmsIdsInbox.equalsIgnoreCase("")){
			// ParentReq
			ReferenceId parentrefID = new ReferenceId(Util.getAuthIdFromReferenceId(requestMetaData.getReqId()), null);
			parentrefID = new ReferenceId("id.inbox", parentrefID);

			// ChildReq
			ReferenceId referencegroupType = new ReferenceId("id.GroupDeleteMarker", parentrefID);
			ReferenceId childrefId = new ReferenceId(deleteVmsIdsInbox, referencegroupType);
			// Finally Req.
			reqId.setParentId(childrefId);
			Util.commonFunctionToCreateVMSCRequest(myContext, reqId,"/DeleteVMSGroupsSinceIds","filter.vms.group.offline.operation", null, null);
		} 
		
		if(!deleteVmsIdsSend.equalsIgnoreCase("")) {
			// ParentReq
			ReferenceId parentrefID = new ReferenceId(Util.getAuthIdFromReferenceId(requestMetaData.getReqId()), null);
			parentrefID = new ReferenceId("id.sent", parentrefID);

			// ChildReq
			ReferenceId referencegroupType = new ReferenceId("id.GroupDeleteMarker", parentrefID);
			ReferenceId childrefId = new ReferenceId(deleteVmsIdsSend, referencegroupType);

			//  fInally Req.
			reqId.setParentId(childrefId);
			Util.commonFunctionToCreateVMSCRequest(myContext, reqId,"/DeleteVMSGroupsSinceIds","filter.vms.group.offline.operation", null, null);
		}
	}
	
	public static int callForAnyOperationOnMailBoxDB(Context myContext, Uri uri, int mailBox_type,
			String accID, String vms_id, String msisdn, ContentValues values,
			boolean isUpdateOrDelete, ReferenceId refId, boolean isMultipleRequestorSingle,
			boolean isOnBasisOfMsisdnorVms, boolean ifFromRefidOrStrings, boolean useSendDate) {
		// The clause ends in "and ", so every branch that sets goingfordatabaseoperation must
		// append a condition. With no matching flag combination the clause is left unfinished and
		// unused, and -1 is returned without touching the provider.
		String where = "mail_box_id=" + mailBox_type + " and "
				+ "acc_id=? and ";
		String[] whereArgs = new String[] { String.valueOf(accID) };
		int numberOfrowsUpdated = -1;
		boolean goingfordatabaseoperation = false;
		if (isUpdateOrDelete) {

			if (isMultipleRequestorSingle) {

				if (isOnBasisOfMsisdnorVms) {

					if (ifFromRefidOrStrings) {

						goingfordatabaseoperation = true;
						// The accID goes first and each comma-separated id after it, so the IN
						// list gets one placeholder per id. String.split always returns at least
						// one element, so the list is never empty.
						whereArgs = inClauseArgs(accID, refId.getParentId().getId());
						where = where
								+ (mailBox_type == 0 ? "from_number"
										: "to_number") + " in ("
								+ placeholders(whereArgs.length - 1) + ")";
					}

				} else if (ifFromRefidOrStrings) {
					goingfordatabaseoperation = true;
					whereArgs = inClauseArgs(accID, refId.getParentId().getId());
					where = where + "vms_id in ("
							+ placeholders(whereArgs.length - 1) + ")";
				}

			} else {

				if (isOnBasisOfMsisdnorVms) {

					if (!ifFromRefidOrStrings && useSendDate) {
						goingfordatabaseoperation = true;
						where = where
								+ (mailBox_type == 0 ? "from_number"
										: "to_number")
								+ " = ?"
								+ " and "
								+ "send_date"
								+ " <= ?";
						// In this branch the vms_id argument is bound to "send_date <= ?". Rows
						// for that number sent up to that value are affected, not one vms_id.
						whereArgs = new String[] { String.valueOf(accID), String.valueOf(msisdn),
								String.valueOf(vms_id) };
					}
				}

				else {
					if (!ifFromRefidOrStrings) {
						goingfordatabaseoperation = true;
						where = where + "vms_id= ?";
						whereArgs = new String[] { String.valueOf(accID), String.valueOf(vms_id) };
					}
				}
			}

			if (goingfordatabaseoperation) {
				numberOfrowsUpdated = myContext.getContentResolver()
						.update(uri, values, where, whereArgs);
			}
		}

		else {
			// This is the delete path. Unlike the update path, a single vms_id can also come from
			// refId here.
			if (isMultipleRequestorSingle) {

				if (isOnBasisOfMsisdnorVms) {

					if (ifFromRefidOrStrings) {
						goingfordatabaseoperation = true;
						whereArgs = inClauseArgs(accID, refId.getParentId().getId());
						where = where
								+ (mailBox_type == 0 ? "from_number"
										: "to_number") + " in ("
								+ placeholders(whereArgs.length - 1) + ")";
					}

				} else if (ifFromRefidOrStrings) {
					goingfordatabaseoperation = true;
					whereArgs = inClauseArgs(accID, refId.getParentId().getId());
					where = where + "vms_id in ("
							+ placeholders(whereArgs.length - 1) + ")";
				}

			} else {

				if (isOnBasisOfMsisdnorVms) {

					if (!ifFromRefidOrStrings && useSendDate) {
						goingfordatabaseoperation = true;

						where = where
								+ (mailBox_type == 0 ? "from_number"
										: "to_number")
								+ " = ?"
								+ " and "
								+ "send_date"
								+ " <= ?";
						whereArgs = new String[] { String.valueOf(accID), String.valueOf(msisdn),
								String.valueOf(vms_id) };
					}

				} else {

					// On basis of VMS ID
					if (ifFromRefidOrStrings) {
						goingfordatabaseoperation = true;
						where = where + "vms_id=?";
						whereArgs = new String[] { String.valueOf(accID),
								String.valueOf(refId.getParentId().getId()) };
					} else {
						goingfordatabaseoperation = true;
						where = where + "vms_id= ?";
						whereArgs = new String[] { String.valueOf(accID), String.valueOf(vms_id) };
					}

				}

			}

			if (goingfordatabaseoperation) {
				numberOfrowsUpdated = myContext.getContentResolver().delete(
						uri, where, whereArgs);
			}
		}

		return numberOfrowsUpdated;
	}

	/**
	 * Builds bind args for an IN clause. For accID "7" and idList "'a', b" this gives ["7", "a",
	 * "b"]: each id is trimmed and one pair of surrounding single quotes is dropped. A null idList
	 * becomes the single id "null".
	 */
	private static String[] inClauseArgs(String accID, String idList) {
		String[] ids = String.valueOf(idList).split(",");
		String[] args = new String[ids.length + 1];
		args[0] = String.valueOf(accID);
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i].trim();
			if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'"))
				id = id.substring(1, id.length() - 1);
			args[i + 1] = id;
		}
		return args;
	}

	/**
	 * For example, placeholders(3) gives "?,?,?". The count must equal the number of id args,
	 * which is args.length - 1.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}
	
	/*
	 * Insert a new group and update exsisting group timestamp.
	 */
	public static void insertCheckNewGroup(Context myContext, VMSUploadRequest vmsUploadRequest) {
		ArrayList<CommonContactsData> cData = new ArrayList<CommonContactsData>();
		ArrayList<CommonContactsData> cDataBlogger = new ArrayList<CommonContactsData>();
		Cursor cur;
		ContentValues values;
		CommonContactListContainer cl = vmsUploadRequest.getSelectedContactsArrayForSendingVMS();

		if (cl != null && cl.getCommonContactList().size() > 0) {
			for (CommonContactsData cn : cl.getCommonContactList()) {
				if (cn.getContact_type() == 1 || cn.getContact_type() == 2) {
					//Check for mobile number and Email addresses.
					cData.add(cn);
				} else if (cn.getContact_type() == 4) {
					//Check for blogger profile.
					cDataBlogger.add(cn);
				} else if (cn.getContact_type() == 3) {
					//Check group type.
					cData = getGroupsContacts(myContext, cn.getGroup_id(), cData);
				}
			}

			if (cDataBlogger != null && cDataBlogger.size() > 0) {
				for (CommonContactsData cdb : cDataBlogger) {
					// Each blogger profile is kept as its own count=0 row, never inside a
					// multi-contact group. A row that already exists only gets its timestamp
					// updated.
					cur = myContext.getContentResolver().query(
									ColumnNames.CONTENT_SEND_GROUPS_INFO_URI,
									null,
									"count = 0  and number = ?",
									new String[] { String.valueOf(cdb.getMsisdn()) }, null);

					if (cur != null && cur.getCount() > 0) {
						cur.moveToFirst();
						updateAccessedGroupTime(myContext, cur.getInt(cur.getColumnIndex("_id")));
					} else {
						values = new ContentValues();
						if (cdb.getName() != null && !cdb.getName().equalsIgnoreCase("")) {
							values.put("name", cdb.getName());
						} else {
							// If the name is null or empty, the msisdn is shown as the name.
							values.put("name", cdb.getMsisdn());
						}
						values.put("count", 0);
						values.put("number", cdb.getNumber());
						values.put("time_stamp", Util.getCurentDateTimeForGroups());
						values.put("type", cdb.getContact_type());
						values.put("msisdn", cdb.getMsisdn());
						values.put("email", cdb.getEmail());
						values.put("contact_id", cdb.getContact_id());
						myContext.getContentResolver().insert(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, values);
					}
					if (cur != null)
						cur.close();
				}

			}
			if (cData != null && cData.size() > 0) {
				//Check for duplicates
				if (cData.size() > 1)
					cData = checkDuplicates(cData);
				//Checks whether the list is already there in the database or not.
				if (!isGroupsAlreadyExists(myContext, cData)) {
					if (cData != null) {
						addNewSentGroup(myContext, cData);
					}
				}
			}
		}

	}
	
	/*
	 * Insert a new group to the database.
	 */
	public static void addNewSentGroup(Context myContext, ArrayList<CommonContactsData> cData) {
		Cursor cursor;
		ContentValues values, valuesTemp;
		CommonContactListContainer cList = new CommonContactListContainer();
		cList.setCommonContactList(cData);
		cursor = myContext.getContentResolver().query(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, null,
				"count != 1 and count != 0", null,
				"time_stamp DESC");

		// Keep at most 50 multi-contact groups: drop the oldest one.
		if (cursor != null && cursor.getCount() >= 50) {
			cursor.moveToLast();
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			myContext.getContentResolver().delete(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, "_id=" + id, null);
			myContext.getContentResolver().delete(ColumnNames.CONTENT_SEND_GROUPS_URI, "group_id=" + id, null);
		}
		if (cursor != null)
			cursor.close();
		values = new ContentValues();
		values.put("name", Util.getNamesListFromRecipientsList(cList));

		values.put("count", cData.size());
		values.put("time_stamp", Util.getCurentDateTimeForGroups());
		values.put("type", 3);
		myContext.getContentResolver().insert(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, values);

		// The new group's _id is read from the last row of this unsorted query, which assumes the
		// row just inserted comes last. If the table is empty, members are stored with group_id
		// -1.
		cursor = myContext.getContentResolver().query(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, null, null, null, null);
		int groupID = -1;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			groupID = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		if (cursor != null)
			cursor.close();
		for (CommonContactsData m : cData) {
			valuesTemp = new ContentValues();
			valuesTemp.put("group_id", groupID);
			valuesTemp.put("contact_id", m.getContact_id());
			valuesTemp.put("name", m.getName());
			valuesTemp.put("number", m.getNumber());
			valuesTemp.put("msisdn", m.getMsisdn());
			valuesTemp.put("email", m.getEmail());
			valuesTemp.put("type", m.getContact_type());
			valuesTemp.put("is_sent", 0);
			myContext.getContentResolver().insert(ColumnNames.CONTENT_SEND_GROUPS_URI, valuesTemp);
		}
	}
	
	/*
	 * Check all some of sent groups already in db or not.
	 */
	static boolean isGroupsAlreadyExists(Context myContext, ArrayList<CommonContactsData> cData) {
		Cursor cursor = null;
		// A single contact is matched by msisdn for type 1 and by email for type 2. For any other
		// type the cursor stays null, so a new count=1 row is always inserted.
		if (cData.size() == 1) {
			CommonContactsData cDataTemp = cData.get(0);
			if (cDataTemp.getContact_type() == 1) {
				cursor = myContext.getContentResolver().query(
						ColumnNames.CONTENT_SEND_GROUPS_INFO_URI,
						null,
						"count=" + cData.size() + " and msisdn =? and type = 1",
						new String[] { String.valueOf(cDataTemp.getMsisdn()) }, null);
			} else if (cDataTemp.getContact_type() == 2) {
				cursor = myContext.getContentResolver().query(
						ColumnNames.CONTENT_SEND_GROUPS_INFO_URI,
						null,
						"count=" + cData.size() + " and email =? and type = 2",
						new String[] { String.valueOf(cDataTemp.getEmail()) }, null);
			}

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				updateAccessedGroupTime(myContext, cursor.getInt(cursor.getColumnIndex("_id")));
			} else {
				ContentValues values = new ContentValues();
				values.put("name", cDataTemp.getName());
				values.put("count", 1);
				values.put("number", cDataTemp.getNumber());
				values.put("time_stamp", Util.getCurentDateTimeForGroups());
				values.put("type", cDataTemp.getContact_type());
				values.put("msisdn", cDataTemp.getMsisdn());
				values.put("email", cDataTemp.getEmail());
				values.put("contact_id", cDataTemp.getContact_id());
				myContext.getContentResolver().insert(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, values);
			}
			if (cursor != null)
				cursor.close();
			return true;
		} else if (cData.size() > 1) {

			// Only groups with the same member count are candidates. Each candidate's members are
			// loaded and compared.
			cursor = myContext.getContentResolver().query(
					ColumnNames.CONTENT_SEND_GROUPS_INFO_URI,
					null,
					"count=" + cData.size(), null, null);

			ArrayList<CommonContactsData> cTemp;
			if (cData != null && cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					cTemp = getGroupsContacts(myContext, cursor.getInt(cursor.getColumnIndex("_id")), null);
					if (cTemp != null && isListsAreSamecompare(cData, cTemp)) {

						updateAccessedGroupTime(myContext, cursor.getInt(cursor.getColumnIndex("_id")));
						cursor.close();
						return true;
					}
				}
			}
		}
		if (cursor != null)
			cursor.close();
		return false;
	}
	
	/*
	 * Compare Two Arraylist.
	 */
	static boolean isListsAreSamecompare(ArrayList<CommonContactsData> cTemp1, ArrayList<CommonContactsData> cTemp2) {
		boolean isSame = true;
		for (int i = 0; i < cTemp1.size(); i++) {
			CommonContactsData cTempFunction1 = cTemp1.get(i);
			for (int j = 0; j < cTemp2.size(); j++) {
				CommonContactsData cTempFunction2 = cTemp2.get(j);

				if (cTempFunction1.getContact_type() == cTempFunction2.getContact_type()) {
					if (cTempFunction1.getContact_type() == 1) {
						// Phone contacts match when either the number or the msisdn is equal,
						// ignoring case.
						if (cTempFunction1.getNumber().equalsIgnoreCase(cTempFunction2.getNumber())
								|| cTempFunction1.getMsisdn().equalsIgnoreCase(cTempFunction2.getMsisdn())) {

							// This removes from cTemp2, so the caller's list is consumed. The
							// lists count as equal only when every stored member was matched by
							// some entry in cTemp1.
							cTemp2.remove(j);
						}

					} else if (cTempFunction1.getContact_type() == 2) {
						if (cTempFunction1.getEmail().equalsIgnoreCase(cTempFunction2.getEmail())) {

							cTemp2.remove(j);
						}
					}
				}
			}
		}

		isSame = cTemp2.size() == 0 ? true : false;
		return isSame;
	}
	
	/*
	 * Check for duplicates in arraylist for the contacts sent to server for sending vms.
	 */
	static ArrayList<CommonContactsData> checkDuplicates(ArrayList<CommonContactsData> cData) {
		for (int i = 0; i < cData.size(); i++) {
			CommonContactsData cTemp = cData.get(i);
			for (int j = i + 1; j < cData.size(); j++) {
				CommonContactsData cTemp2 = cData.get(j);
				if (cTemp.getContact_type() == cTemp2.getContact_type()) {
					if (cTemp.getContact_type() == 1) {
						if (cTemp.getNumber().equalsIgnoreCase(cTemp2.getNumber())
								|| cTemp.getMsisdn().equalsIgnoreCase(cTemp2.getMsisdn())) {
							// Only the later entry is dropped, so the first occurrence is kept.
							// The step back re-checks the element that shifted into index j.
							cData.remove(j);
							j = j - 1;
						}
					} else if (cTemp.getContact_type() == 2) {
						if (cTemp.getEmail().equalsIgnoreCase(cTemp2.getEmail())) {
							cData.remove(j);
							j = j - 1;
						}
					}
				}
			}
		}
		return cData;
	}
	
	/*
	 * Update Timestamp when it is accessed.
	 */
	public static void updateAccessedGroupTime(Context myContext, int groupID) {
		ContentValues values = new ContentValues();
		// A fresh timestamp keeps this group from being the oldest one evicted when the 50-group
		// cap in addNewSentGroup is hit.
		values.put("time_stamp", Util.getCurentDateTimeForGroups());
		myContext.getContentResolver().update(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, values, "_id=" + groupID, null);
	}
	
	/*
	 * Returns the Arraylist for selected send groups.
	 */
	public static ArrayList<CommonContactsData> getGroupsContacts(Context myContext, int groupID,
			ArrayList<CommonContactsData> cData) {
		// With cData null, a new list is filled and returned. Otherwise rows are appended to cData
		// and cData is returned. With no rows or a null cursor, the result is empty or cData
		// unchanged.
		ArrayList<CommonContactsData> cTemp = null;
		if (cData == null)
			cTemp = new ArrayList<CommonContactsData>();
		Cursor cursor = myContext.getContentResolver().query(ColumnNames.CONTENT_SEND_GROUPS_URI, null,
				"group_id=" + groupID, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					CommonContactsData contactData = new CommonContactsData();
					contactData.setName(cursor.getString(cursor.getColumnIndex("name")));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					contactData.setContact_type(type);
					// Number and msisdn are read only for type 1 and email only for type 2. The
					// other fields stay unset.
					if (type == 1) {
						contactData.setNumber(cursor.getString(cursor.getColumnIndex("number")));
						contactData.setMsisdn(cursor.getString(cursor.getColumnIndex("msisdn")));
					} else if (type == 2) {
						contactData.setEmail(cursor.getString(cursor.getColumnIndex("email")));
					}
					contactData.setContact_id(cursor.getInt(cursor.getColumnIndex("contact_id")));
					contactData.setGroup_id(groupID);

					if (cData == null && cTemp != null)
						cTemp.add(contactData);
					else if (cData != null && cTemp == null)
						cData.add(contactData);

				}
			}
			cursor.close();
		}
		if (cData == null && cTemp != null)
			return cTemp;
		else if (cData != null && cTemp == null)
			return cData;
		else
			return null;
	}

}
