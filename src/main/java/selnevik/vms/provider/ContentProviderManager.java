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

public class ContentProviderManager {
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

}
