package selnevik.vms.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RemoteViews;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.CommonContactListContainer;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.FFmpegTaskInfo;
import selnevik.vms.structs.LocationData;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.OutboxItemsList;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.ui.OutboxActivity;
import selnevik.vms.util.Util;
import java.io.File;

public class ContentProviderManager
{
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
			
			FFmpegTaskInfo task = getFFmpegQueue().get(vmsRequest.getReqId().getUniqueID());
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

	    FFmpegTaskInfo task = ContentProviderManager.getFFmpegQueue().get(vur.getReqId().getUniqueID());
		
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
				(referenceId != null ? "acc_id=?" : null) + " and " + "is_profile_image" + " = " + 0,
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
			context.getContentResolver().delete(ColumnNames.CONTENT_MAILBOX_URI, "vms_id=?", new String[] { String.valueOf(msgList.getMessagesList().get(j).getId().getId()) } );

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
		deleteExistingRowFromOutboxDB(context, requestMetaData.getReqId().getParentId().getParentId().getId());
		requestMetaData.setRequestMode(VMSCRequestMode.CLEAN);
		// CLEAN at compare level 2 with the parent ID is used to clean up the item's outstanding
		// network requests through the broadcast below.
		requestMetaData.setVmscRequestModeParentCompareLevel(2);
		requestMetaData.setReqId(requestMetaData.getReqId().getParentId());
		Util.sendVMSCRequestBC(context, requestMetaData);		
	}//private void deleteOutboxItemFromDBAndCancelNetworkCalls(Context context, VMSCRequest requestMetaData) 
}
