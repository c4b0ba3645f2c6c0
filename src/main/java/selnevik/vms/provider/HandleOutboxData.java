/*
 * Runs the outbox state machine for media sends, storing each item as a row in the outbox content
 * provider keyed by its request's parent id, with recipients in a separate table under the same
 * id. handlePutRequestData applies client requests to a row's upload mode and step.
 * handleOnResultData applies server and converter results, advancing the step on success and
 * choosing between a retry and FAILED on error. After most changes triggerOutboxNextValidStep
 * broadcasts a TRIGGER_NEXT request, which handleOnResultData turns into the next call for that
 * row, or into a scan for new work when the id is null. So a send moves as a loop of call, result,
 * step change and trigger. Conversion to an optimised file goes through ContentProviderManager's
 * FFmpeg queue, and a new SEND row is parked as SAVE while another row is in SEND.
 */
package selnevik.vms.provider;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.facebook.AsyncFacebookRunner;
import selnevik.vms.facebook.Facebook;
import selnevik.vms.facebook.FacebookError;
import selnevik.vms.facebook.VideoToFB;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.CommonContactListContainer;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.FFmpegTaskInfo;
import selnevik.vms.structs.LocationData;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.twitter.TwitterUtils;
import selnevik.vms.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state but TAG, so callers may create instances freely, as resetAndRetryFailedUploads
 * does. The whole state machine lives in the outbox and recipients tables and in
 * ContentProviderManager's FFmpeg task map.
 */
public class HandleOutboxData {


	private static final String TAG =  HandleOutboxData.class.getSimpleName();

	/**
	 * Applies a client-issued request to the outbox row of its parent id, branching first on the
	 * upload mode and then on the step. The argument must be a VMSUploadRequest, because the casts
	 * throw ClassCastException for any other VMSCRequest. Most branches end by sending a CLEAN
	 * request and then reach the shared tail, which triggers a null-id scan. The SEND branch
	 * returns early after its own trigger. Profile image uploads skip the tail's trigger and
	 * outbox refresh.
	 */
	public void handlePutRequestData(Context context,VMSCRequest requestMetaData){
		// Locks the class object, which is the same monitor that handleOnResultData and the static
		// synchronized resetAndRetryFailedUploads use. Put handling, result handling and retry
		// resets therefore never interleave, even across separate HandleOutboxData instances.
		synchronized (HandleOutboxData.class) {
		   if(requestMetaData!=null){
				VMSUploadRequest vmsUploadRequest=((VMSUploadRequest)requestMetaData);
				UploadMode mode=((VMSUploadRequest)requestMetaData).getUploadMode();
				UploadModeSendStep step=((VMSUploadRequest)requestMetaData).getUploadStep();
				boolean isProfileImage=false;
				Util.getLogVMSUploadrequest(1,TAG, "handlePutRequestData()", vmsUploadRequest);

				if(((VMSUploadRequest)requestMetaData).getIsProfileImageUpload()==1){
					isProfileImage=true;
				}
				// The id stays empty when the request has no parent reference. It is used only in
				// the log line below, while the branches themselves read getParentId() directly.
				String id="";
				if(((VMSUploadRequest)requestMetaData).getReqId()!=null&&((VMSUploadRequest)requestMetaData).getReqId().getParentId()!=null){
					id=((VMSUploadRequest)requestMetaData).getReqId().getParentId().getId();
				}
				LogUploader.addLog(TAG, "PUT REQUEST: UploadMode : "+mode+" , UploadStep : "+step+"  , Has Ref-ID : "+id);
				// Recording requests only upsert the row. The media source is 1 while the
				// recording runs and 2 once it is done.
				if(UploadMode.RECORDING==mode){
					if(UploadModeSendStep.RECORDING_STARTED==step){
						vmsUploadRequest.setMediaSourceType(1);
					}
					else if(UploadModeSendStep.RECORDING_DONE==step){
						vmsUploadRequest.setMediaSourceType(2);
						try {
							// Announces the finished recording on the camera stop receiver,
							// limited to holders of the app permission. Any failure to broadcast
							// is swallowed, so the row is still written below.
							Intent i = new Intent("camera.event.rec.stop.receiver");
							i.putExtra("requestMetaData", vmsUploadRequest);
							context.sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
						}
						catch(Exception e){}
					}
					// Upserts the row. The step is only written when the row is new or the
					// incoming step comes later in enum order, so a late report cannot move a row
					// backwards.
					insertNewRecordForConversionInOutboxDB(context, vmsUploadRequest);
				}
				else if(UploadMode.CONVERSION==mode){
					if(UploadModeSendStep.CONVERSION_IN_PROGRESS==step){
						// When another conversion is really running, this file is not converted
						// now. The first outbox row with the same file path decides the step: not
						// found, in progress, pending or failed (-1, 0, 1, 3) makes the row wait
						// as CONVERSION_PENDING, and done (2) lets it skip conversion as
						// CONVERSION_DONE. Otherwise checkOptimizedFileAndStartNextConversion
						// starts the conversion, or finds it already done.
						if(isAnyConversionInProgress(context)){
							Util.getLogVMSUploadrequest(2, TAG, "handlePutRequestData()", vmsUploadRequest);
							int state=getConversionStateOfMediaFile(context, vmsUploadRequest.getFilepath());
							if(-1==state||0==state||1==state||3==state){
								vmsUploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_PENDING);
							}
							else if(2==state){
								vmsUploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_DONE);
							}
						}
						else{
							vmsUploadRequest=checkOptimizedFileAndStartNextConversion(context, vmsUploadRequest);
						}
						Util.getLogVMSUploadrequest(3, TAG, "handlePutRequestData()", vmsUploadRequest);
						insertNewRecordForConversionInOutboxDB(context, vmsUploadRequest);
					}
					else if(UploadModeSendStep.CONVERSION_DONE==step){
						// The converted file is sent as a single chunk whose size is read from the
						// media file. These chunk columns are written only because the step is
						// CONVERSION_DONE.
						vmsUploadRequest.setMediaSourceType(2);
						//chunk size has to be set
						vmsUploadRequest.setTotalChunks(1);
						vmsUploadRequest.setChunkSize(ContentProviderManager.getChunkSizeForMediaFile(vmsUploadRequest.getFilepath()));
						Util.getLogVMSUploadrequest(4, TAG, "handlePutRequestData()", vmsUploadRequest);
						//update upload mode,upload step,slot chunk data in the DB
						insertNewRecordForConversionInOutboxDB(context, vmsUploadRequest);
						// Triggers this row again so the result handler sees CONVERSION_DONE and
						// starts the upload with a size query.
						triggerOutboxNextValidStep(context, vmsUploadRequest.getReqId());
					}
				}


				else if(UploadMode.SEND==mode){
					// Sets media source 2 and resets the retry counter to 0 in memory and in the
					// row, so network failures from earlier attempts do not count against this
					// send.
					vmsUploadRequest.setMediaSourceType(2);
					vmsUploadRequest.setNetworkRetryCounter(0);
					Util.getLogVMSUploadrequest(5, TAG, "handlePutRequestData()", vmsUploadRequest);
					updateNetworkRetryCountInOutboxDB(context, vmsUploadRequest);
					//check already any send data exists in the table
					//if yes update to save mode
					if(isAlreadyUploading(context, false, vmsUploadRequest)){
						Util.getLogVMSUploadrequest(6, TAG, "handlePutRequestData()", vmsUploadRequest);
						vmsUploadRequest.setUploadMode(UploadMode.SAVE);
					}	
					// Steps that belong to recording or conversion mean the row may already exist
					// from that flow. The stored row therefore decides whether the send data is
					// merged into it or a new row is inserted.
					if(UploadModeSendStep.CONVERSION_IN_PROGRESS==step||UploadModeSendStep.CONVERSION_DONE==step||UploadModeSendStep.CONVERSION_FAILED==step
							||UploadModeSendStep.CONVERSION_PENDING==step||UploadModeSendStep.RECORDING_STARTED==step||UploadModeSendStep.RECORDING_DONE==step){
						//get the title of created vms and recipients from the outboxDB
						ArrayList<VMSUploadRequest> vmsUploadRecordsList=getOutboxItems(context, "_id=?", new String[]{vmsUploadRequest.getReqId().getParentId().getId()});
						if(vmsUploadRecordsList.size()>0){
							VMSUploadRequest uploadRequest=vmsUploadRecordsList.get(0);
							
							Util.getLogVMSUploadrequest(7, TAG, "handlePutRequestData()", uploadRequest);
							
							// A stored row that is not a draft and already has recipients or a
							// share request gets its recipients, title, share flags and media
							// source refreshed, plus the mode only. A draft, or a row with nothing
							// to send to, gets the full send-data update instead.
							if(UploadMode.DRAFT!=uploadRequest.getUploadMode()&&(uploadRequest.getSelectedContactsArrayForSendingVMS()!=null||uploadRequest.isPostOnFB()||uploadRequest.isPostOnTwitter())){
								updateRecipientsAndTitle(context,vmsUploadRequest);
								updateModeAndStepInOutboxDB(context, vmsUploadRequest,true,false);
								Util.getLogVMSUploadrequest(8, TAG, "handlePutRequestData()", vmsUploadRequest);
							}
							else{
								updateSendDataInOutboxDB(context, vmsUploadRequest);
							}
							
						}
						else{
							// No row yet: the conversion-style upsert creates it first, and the
							// recipients and title are added afterwards, because that insert
							// writes neither.
							Util.getLogVMSUploadrequest(9, TAG, "handlePutRequestData()", vmsUploadRequest);
							insertNewRecordForConversionInOutboxDB(context, vmsUploadRequest);
							updateRecipientsAndTitle(context,vmsUploadRequest);
							
						}//end of else
						// The FFmpeg task registered under this request's unique id, if any, gets
						// the same reference, title, recipients and share flags as the row.
						FFmpegTaskInfo task=ContentProviderManager.getFFmpegTask(vmsUploadRequest.getReqId().getUniqueID());
						if(task!=null){
							task.setReferenceId(vmsUploadRequest.getReqId());
							task.setTitle(vmsUploadRequest.getTitle());
							task.setSelectedContactsArrayForSendingVMS(vmsUploadRequest.getSelectedContactsArrayForSendingVMS());
							task.setPostOnFB(vmsUploadRequest.isPostOnFB());
							task.setPostOnTwitter(vmsUploadRequest.isPostOnTwitter());
							Util.getLogVMSUploadrequest(10, TAG, "handlePutRequestData()", vmsUploadRequest);
						}
					}
					else if(UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE==step){
						Util.getLogVMSUploadrequest(11, TAG, "handlePutRequestData()", vmsUploadRequest);
						//check weather it is first time access in the db
						if(!ContentProviderManager.isRecordExist(context, ColumnNames.CONTENT_OUTBOX_URI, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'")){
							//if yes insert the complete data in the DB
							insertForwardVMSRequest(context, vmsUploadRequest);
						}
						else{
							//if no update the recipients list and title against that outbox id
							//and then update mode to send	
							updateRecipientsAndTitle(context,vmsUploadRequest);
							updateModeAndStepInOutboxDB(context, vmsUploadRequest,true,true);
						}
					}
					else{
						updateRecipientsAndTitle(context,vmsUploadRequest);
						updateModeAndStepInOutboxDB(context, vmsUploadRequest,true,false);
					}
					Util.getLogVMSUploadrequest(12, TAG, "handlePutRequestData()", vmsUploadRequest);
					// Tells the request manager about this unique id and passes two flags: whether
					// the mode is anything but UNKNOWN, and whether the request arrived with its
					// stream already created.
					VMSCRequestManager.updateVMSCUniqueRequestAcitiveOrInQueue(vmsUploadRequest.getReqId().getUniqueID(), vmsUploadRequest, vmsUploadRequest.getUploadMode()!=UploadMode.UNKNOWN, UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE==step);
				
					triggerOutboxNextValidStep(context,vmsUploadRequest.getReqId());
					ContentProviderManager.getOutboxCountAndBC(context,vmsUploadRequest.getReqId(), "filter.getOutboxCount");
					//send bc to CP to get outbox data
					Util.sendBCToCPGetOutboxData(context, vmsUploadRequest.getReqId());
					// Returns here so the shared tail below does not also run for SEND requests.
					return;
				}
				else if(UploadMode.PAUSE==mode){
					// Stores PAUSE. An upload caught between the size query and the data upload is
					// rewound to GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS, so a resume first asks how
					// much was already received. The step tested is the one in the request, not
					// the stored one.
					Util.getLogVMSUploadrequest(13, TAG, "handlePutRequestData()", vmsUploadRequest);
					//update upload mode,upload step,slot chunk data in the DB
					updateModeAndStepInOutboxDB(context, vmsUploadRequest,true,false);
					if(UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS==step||UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_DONE==step||UploadModeSendStep.UPLOAD_VIDEO_IN_PROGRESS==step){
						vmsUploadRequest.setUploadStep(UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS);
						updateModeAndStepInOutboxDB(context, vmsUploadRequest, false, true);
					}
					triggerVMSCRequestClean(context,requestMetaData);
				}
				else if(UploadMode.CANCEL==mode){
					// Stores CANCEL. For file-backed rows the step is rewound to the size query
					// and chunk_index is set to -1 in the same update, so the test below then
					// always holds for them. For rows without a file path, the incoming step
					// decides.
					Util.getLogVMSUploadrequest(14, TAG, "handlePutRequestData()", vmsUploadRequest);
					//update upload mode,upload step,slot chunk data in the DB
					ContentValues values=new ContentValues();
					if(vmsUploadRequest.getFilepath()!=null){
						vmsUploadRequest.setUploadStep(UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS);
						vmsUploadRequest.setChunkIndex(-1);
						values.put("upload_step", String.valueOf(vmsUploadRequest.getUploadStep()));
						values.put("chunk_index", vmsUploadRequest.getChunkIndex());
					}
					values.put("upload_mode", String.valueOf(vmsUploadRequest.getUploadMode()));
					updateDBWithValues(context, values, vmsUploadRequest.getReqId().getParentId().getId());

					if(UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS==vmsUploadRequest.getUploadStep()||UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_DONE==vmsUploadRequest.getUploadStep()||UploadModeSendStep.UPLOAD_VIDEO_IN_PROGRESS==vmsUploadRequest.getUploadStep()){
						vmsUploadRequest.setUploadStep(UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS);
						updateModeAndStepInOutboxDB(context, vmsUploadRequest, false, true);
					}
					triggerVMSCRequestClean(context,requestMetaData);
				}
				else if(UploadMode.DELETE==mode){
					//delete the record from the outbox
					try{
						// Deleting by id also makes late results for this row go unhandled,
						// because the result branch first checks isExistsInOutboxDB.
						Util.getLogVMSUploadrequest(15, TAG, "handlePutRequestData()", vmsUploadRequest);
						context.getContentResolver().delete(ColumnNames.CONTENT_OUTBOX_URI, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'", null);
					}
					catch(Throwable e){
						LogUploader.addLog(TAG, e);
					}
					// Runs the clean, the conversion hand-over and the refreshes after the delete.
					// The hand-over query excludes this id, so the deleted row plays no part in
					// it.
					triggerVMSCRequestClean(context,requestMetaData);
					//will check and replace the media conversion owner
					//if there is such conversion in progress,which should be obtained from the outbox db for 
					//the same file path
					checkAndReplaceTheMediaConversionOwner(context,(VMSUploadRequest)requestMetaData);
					//send bc to CP to get outbox data
					Util.sendBCToCPGetOutboxData(context, vmsUploadRequest.getReqId());
					ContentProviderManager.getOutboxCountAndBC(context,vmsUploadRequest.getReqId(), "filter.getOutboxCount");
				}
				else if(UploadMode.DRAFT==mode){
					// Drafts are inserted complete when first seen and otherwise get the full
					// send-data update, without touching the step. Only drafts that are not at
					// CREATE_VMS_FROM_STREAM_DONE also push their send data into a running FFmpeg
					// task.
					Util.getLogVMSUploadrequest(16, TAG, "handlePutRequestData()", vmsUploadRequest);
					//fresh request or previous draft
					if(UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE==step){
						Util.getLogVMSUploadrequest(17, TAG, "handlePutRequestData()", vmsUploadRequest);
						//check weather it is first time access in the db. if yes insert else update only
						if(!ContentProviderManager.isRecordExist(context, ColumnNames.CONTENT_OUTBOX_URI, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'")){
								//if yes insert the complete data in the DB
								insertForwardVMSRequest(context, vmsUploadRequest);
						}
						else{
							//if no update the recipients list and title against that outbox id
							updateSendDataInOutboxDB(context, vmsUploadRequest);
						}
					}
					else{
						Util.getLogVMSUploadrequest(18, TAG, "handlePutRequestData()", vmsUploadRequest);
						//check weather it is first time access in the db. if yes insert else update only
						if(!ContentProviderManager.isRecordExist(context, ColumnNames.CONTENT_OUTBOX_URI, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'")){
							//if yes insert the complete data in the DB
							insertForwardVMSRequest(context, vmsUploadRequest);
						}
						else{
							//if no, update the recipients list and title against that outbox id
							updateSendDataInOutboxDB(context,vmsUploadRequest);
						}
						FFmpegTaskInfo task=ContentProviderManager.getFFmpegTask(vmsUploadRequest.getReqId().getUniqueID());
						if(task!=null){
							task.setReferenceId(vmsUploadRequest.getReqId());
							task.setTitle(vmsUploadRequest.getTitle());
							task.setSelectedContactsArrayForSendingVMS(vmsUploadRequest.getSelectedContactsArrayForSendingVMS());
							task.setPostOnFB(vmsUploadRequest.isPostOnFB());
							task.setPostOnTwitter(vmsUploadRequest.isPostOnTwitter());
						}
					}
					triggerVMSCRequestClean(context,requestMetaData);
				}
				// Shared tail for every mode except SEND: a null-id trigger makes the result
				// handler look for the next conversion and the next upload across the whole
				// outbox.
				Util.getLogVMSUploadrequest(19, TAG, "handlePutRequestData()", vmsUploadRequest);
				if(!isProfileImage){
					triggerOutboxNextValidStep(context, null);
					//send bc to CP to get outbox data
					Util.sendBCToCPGetOutboxData(context, vmsUploadRequest.getReqId());
				}
			}
	     }
	   }
	
	
	/**
	 * Replaces the recipient rows for the outbox id by deleting and then inserting, so repeated
	 * calls leave no duplicates. It also updates the title, the share flags and the media source.
	 * Mode, step and the remaining columns are left as stored.
	 */
	private void updateRecipientsAndTitle(Context context, VMSUploadRequest vmsUploadRequest) {
		context.getContentResolver().delete(ColumnNames.CONTENT_RECIPIENTS_URI, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'", null);
		setRecipientsListInTable(context, vmsUploadRequest);
		ContentValues values=new ContentValues();
		values.put("title", vmsUploadRequest.getTitle());
		values.put("post_on_facebook", vmsUploadRequest.isPostOnFB());
		values.put("post_on_twitter", vmsUploadRequest.isPostOnTwitter());
		values.put("media_source",vmsUploadRequest.getMediaSourceType());
		context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values,"_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'",null);
	}

	/**
	 * Inserts a complete row for an item whose stream already exists, so no upload is needed. A
	 * non-draft gets its step from setCorrectNextUploadStep: CREATE_VMS_FROM_STREAM_DONE with
	 * recipients, SEND_MULTI_VMS_DONE with only a share request, and SEND_POST_ON_FB_DONE with
	 * neither. A draft keeps its incoming step.
	 */
	private void insertForwardVMSRequest(Context context,VMSUploadRequest vmsUploadRequest){
		context.getContentResolver().delete(ColumnNames.CONTENT_RECIPIENTS_URI, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'", null);
		setRecipientsListInTable(context, vmsUploadRequest);
		if(UploadMode.DRAFT!=vmsUploadRequest.getUploadMode()){
			setCorrectNextUploadStep(context,vmsUploadRequest,false);
		}
		ContentValues values=new ContentValues();
		values.put("upload_mode", String.valueOf(vmsUploadRequest.getUploadMode()));
		values.put("upload_step", String.valueOf(vmsUploadRequest.getUploadStep()));
		values.put("created_vms_id", vmsUploadRequest.getCreatedVMSId());
		values.put("acc_id", Util.getAuthIdFromReferenceId(vmsUploadRequest.getReqId()));
		// A file path is written only when present, so rows without a local file keep the column's
		// default.
		if(vmsUploadRequest.getFilepath()!=null){
			values.put("file_path", vmsUploadRequest.getFilepath());
		}
		values.put("_id", vmsUploadRequest.getReqId().getParentId().getId());
		values.put("post_on_facebook", vmsUploadRequest.isPostOnFB());
		values.put("post_on_twitter", vmsUploadRequest.isPostOnTwitter());
		values.put("title", vmsUploadRequest.getTitle());
		values.put("network_retry_counter",0);
		values.put("media_source",vmsUploadRequest.getMediaSourceType());
		values.put("file_ext",vmsUploadRequest.getFileExt());
		values.put("file_type", vmsUploadRequest.getFileType());
		values.put("is_profile_image",vmsUploadRequest.getIsProfileImageUpload());
		values.put("upload_method_type", vmsUploadRequest.getUploadMethodType());
		values.put("type_of_share", vmsUploadRequest.getTypeOfShare());
		values.put("createdtime", vmsUploadRequest.getCreationTimeOfVms());
		values.put("is_fb_share_done", vmsUploadRequest.isFbShareDone());
		values.put("is_tw_share_done", vmsUploadRequest.isTwShareDone());
		values.put("statoilformid", vmsUploadRequest.getStatOilformId());
		// Before serialising, the location's data source is remapped, 200 to 101 and 300 to 102.
		// The change is made on the request's own LocationData object, not on a copy.
		if(vmsUploadRequest.getLocationData()!=null){
				if(200==vmsUploadRequest.getLocationData().getDataSource()){
					vmsUploadRequest.getLocationData().setDataSource(101);
				}
				else if(300==vmsUploadRequest.getLocationData().getDataSource()){
					vmsUploadRequest.getLocationData().setDataSource(102);
				}
				values.put("location", vmsUploadRequest.getLocationData().toString());
		}
		context.getContentResolver().insert(ColumnNames.CONTENT_OUTBOX_URI, values);
	
	}
	

	/**
	 * Handles every result that reaches the outbox. A TRIGGER_NEXT with a null id scans for work.
	 * A TRIGGER_NEXT with an id issues the call for that row's stored step. Any other result is
	 * the reply to an earlier call: on success it advances the step and triggers the row again,
	 * and on error it goes to setErrorCodeInDB.
	 */
	public void handleOnResultData(Context context,VMSCParsedResponse vpr){
		// Uses the same class monitor as handlePutRequestData, so a result is never applied while
		// a put request is half written.
		synchronized (HandleOutboxData.class) {
				boolean isProfileImage=false;
				// A result without data is handled as an error for the parsed response's own
				// reference id.
				if(vpr!=null&&vpr.getData()!=null){
						VMSUploadRequest vmsUploadRequest=(VMSUploadRequest)vpr.getData();
						Util.getLogVMSUploadrequest(1, TAG, "handleOnResultData()", vmsUploadRequest);
						if(((VMSUploadRequest)vpr.getData()).getIsProfileImageUpload()==1){
							isProfileImage=true;
						}
						String id="";
						if(vmsUploadRequest.getReqId()!=null&&vmsUploadRequest.getReqId().getParentId()!=null){
							id=vmsUploadRequest.getReqId().getParentId().getId();
						}
						LogUploader.addLog(TAG, "ON RESULT: UploadMode : "+vmsUploadRequest.getUploadMode()+" , UploadStep : "+vmsUploadRequest.getUploadStep()+"  , Has Ref-ID : "+id);
					  if(UploadMode.TRIGGER_NEXT==vmsUploadRequest.getUploadMode()){
						  Util.getLogVMSUploadrequest(2, TAG, "handleOnResultData()", vmsUploadRequest);
							//this is used to trigger next step for any of the video requests eligible for sending and also to trigger conversion process if the conversion is not in progress
							//this can be used in the delete request also to trigger the next outbox request
							if(vmsUploadRequest.getReqId()==null){
									//issue the next conversion/upload process according to the available slots in the outbox
									checkAndStartNextConversionProcess(context);
									//get the next valid record for sending from the DB and issue the TRIGGER BC to VMSCRequestManager for that particular record
									ArrayList<VMSUploadRequest> vmsUploadRecords= checkAndStartNextUploadProcess(context);
									// With no SEND row, the scan returns the CONVERSION rows. A
									// single CONVERSION row is therefore triggered here whether or
									// not its optimised file exists yet.
									if(1==vmsUploadRecords.size()&&UploadMode.SEND!=vmsUploadRecords.get(0).getUploadMode()){
										Util.getLogVMSUploadrequest(3, TAG, "handleOnResultData()", vmsUploadRecords.get(0));
										triggerOutboxNextValidStep(context, vmsUploadRecords.get(0).getReqId());
									}
									// The sending notification is cancelled only when the scan
									// found no SEND and no CONVERSION row.
									clearSendingNotificationBar(context, vmsUploadRecords);
									return;
							}
							else{	
									// The notification is cleared here only if the triggered row
									// no longer exists. A missing row also means nothing else
									// happens for this trigger.
									ArrayList<VMSUploadRequest> vmsUploadRecordsList= getOutboxItems(context, "_id=?", new String[]{vmsUploadRequest.getReqId().getParentId().getId()});
									clearSendingNotificationBar(context, vmsUploadRecordsList);
									UploadModeSendStep step;
									UploadMode mode;
									if(1==vmsUploadRecordsList.size()){
										VMSUploadRequest uploadRequest=vmsUploadRecordsList.get(0);
										if(uploadRequest.getIsProfileImageUpload()==1){
											isProfileImage=true;
										}
										mode=uploadRequest.getUploadMode();
										step=uploadRequest.getUploadStep();
										Util.getLogVMSUploadrequest(4, TAG, "handleOnResultData()", uploadRequest);
										//an unfinished upload is resumed by first asking the server for the already uploaded size
										if(step.ordinal()<UploadModeSendStep.UPLOAD_VIDEO_DONE.ordinal()&&(UploadMode.SEND==mode||UploadMode.CONVERSION==mode)&&(UploadModeSendStep.CONVERSION_DONE==step||UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS==step||UploadModeSendStep.UPLOAD_VIDEO_IN_PROGRESS==step)){
											Util.getLogVMSUploadrequest(5, TAG, "handleOnResultData()", uploadRequest);
											uploadRequest.setUploadStep(UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS);
											updateModeAndStepInOutboxDB(context, uploadRequest,false,true);
											Util.getLogVMSUploadrequest(6, TAG, "handleOnResultData()", uploadRequest);
											//send the bc to service with step update to GET_UPLOADED_VIDEO_SIZE which results transition from conversion in progress to get uploaded video size
											Map<String, String> httpHeader = new HashMap<String, String>();
											// The Range value is the stored chunk_index, which
											// getOutboxItems copies into the Range header, or "0"
											// when that column is null.
											httpHeader.put("Range", uploadRequest.getHttpHeaders().get("Range")!=null?uploadRequest.getHttpHeaders().get("Range"):String.valueOf(0));
											httpHeader.put("AccountId", VMSConstants.ACCOUNT_ID);
											httpHeader.put("AuthId",Util.getAuthIdFromReferenceId(uploadRequest.getReqId()));
											httpHeader.put("RequestId", uploadRequest.getReqId().getParentId().getId());
											httpHeader.put("ContentType",uploadRequest.getFileExt());
											uploadRequest.setHttpHeaders(httpHeader);
											Util.commonFunctionToHandleOutboxCalls(context, null, "uploader.media.example/getvideo.ashx", null, uploadRequest,null);
											// A pending conversion can also start in the same
											// pass, since the converter is checked independently
											// of this upload.
											checkAndStartNextConversionProcess(context);
										}
										else if(UploadMode.SEND==mode||UploadMode.CONVERSION==mode){
											Util.getLogVMSUploadrequest(7, TAG, "handleOnResultData()", uploadRequest);
											//fill all the http attributes for the next vms call
											ContentProviderManager.fillVMSCRequestHttpAttributes(context, uploadRequest, null, true, true, 30000, 30000,"POST");
											switch (step) {
											 case GET_UPLOADED_VIDEO_SIZE_DONE:
												 // In Wi-Fi-only mode, a row with upload method type
												 // 0 waits as FAILED_WAITING_WIFI while Wi-Fi is
												 // down, and is not uploaded.
												 // resetAndRetryFailedUploads with argument 0 or -1
												 // can later move it back to SAVE.
												 if(VMSConstants.wifiUploadOnlyState&& uploadRequest.getUploadMethodType()==0&&!VMSConstants.isWifiConnected){
														uploadRequest.setUploadMode(UploadMode.FAILED_WAITING_WIFI);
														updateModeAndStepInOutboxDB(context, uploadRequest,true,false);
												 }else{
												    //change the upload step to UPLOAD_VIDEO_IN_PROGRESS and perform next step
													uploadRequest.setUploadStep(UploadModeSendStep.UPLOAD_VIDEO_IN_PROGRESS);
													// The step is stored before the data goes out, so a
													// trigger after a crash resumes at the upload rather
													// than repeating the size query's result.
													updateModeAndStepInOutboxDB(context, uploadRequest,false,true);
													setBodyAndUploadData(context, uploadRequest,isProfileImage);
												 }
												 break;

											// Re-sends with the step unchanged. For the header
											// step, setBodyAndUploadData sends Range "1" instead
											// of the stored index.
											case UPLOAD_VIDEO_IN_PROGRESS:
											case UPLOAD_VIDEO_HEADER_IN_PROGRESS:
												//keep the upload step unchanged and perform the next step
												if(VMSConstants.wifiUploadOnlyState&& uploadRequest.getUploadMethodType()==0&&!VMSConstants.isWifiConnected){
													uploadRequest.setUploadMode(UploadMode.FAILED_WAITING_WIFI);
													updateModeAndStepInOutboxDB(context, uploadRequest,true,false);
											     }else{
												    setBodyAndUploadData(context, uploadRequest,isProfileImage);
											     }	
												break;
										
											// Marks the row CREATE_VMS_FROM_STREAM_IN_PROGRESS
											// before the server call, so a repeated trigger
											// re-issues the same create call. UPLOAD_VIDEO_DONE
											// and the in-progress step are handled the same way.
											case UPLOAD_VIDEO_DONE:
											case CREATE_VMS_FROM_STREAM_IN_PROGRESS: 
												uploadRequest.setUploadStep(UploadModeSendStep.CREATE_VMS_FROM_STREAM_IN_PROGRESS);
												updateModeAndStepInOutboxDB(context, uploadRequest,false,true);
												
												// A profile image is finished as soon as it is
												// uploaded. It sets the user profile from the chunk
												// key and deletes its own row at once, so it never
												// reaches the recipient or share steps.
												if(isProfileImage){
													 Util.commonFunctionToCreateVMSCRequest(context, 
															 new ReferenceId("id.profile.setprofile",new ReferenceId(Util.getAuthIdFromReferenceId(uploadRequest.getReqId()),null)),
															 "/SetUserInfoEx","filter.setUserProfile", null, uploadRequest.getChunkKey());
											      	context.getContentResolver().delete(ColumnNames.CONTENT_OUTBOX_URI, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'", null);
													 clearSendingNotificationBar(context, null);
												}
												else{
												Util.commonFunctionToHandleOutboxCalls(context, null, "/CreateVMSFromStream", null, uploadRequest,uploadRequest.getChunkKey());
												}
												break;
												
											// Rewrites the current step, then only a SEND row
											// moves on to messaging its recipients. A
											// CONVERSION-mode row stops at this point.
											case CREATE_VMS_FROM_STREAM_DONE:
												updateModeAndStepInOutboxDB(context, uploadRequest,false,true);
												if(UploadMode.SEND==mode){
													//change the upload step to SEND_MULTI_VMS_IN_PROGRESS and perform next step
													uploadRequest.setUploadStep(UploadModeSendStep.SEND_MULTI_VMS_IN_PROGRESS);
													//update the upload  mode and step to DB 
													updateModeAndStepInOutboxDB(context, uploadRequest,false,true);
													getUnsentRecipientAndSendRequestForSendVMSEx(context, uploadRequest);
												}
												break;
											// Repeats the recipient call for SEND rows, and always
											// refreshes the outbox list.
											case SEND_MULTI_VMS_IN_PROGRESS:	
												if(UploadMode.SEND==mode){
													getUnsentRecipientAndSendRequestForSendVMSEx(context, uploadRequest);
												}
												Util.sendBCToCPGetOutboxData(context, uploadRequest.getReqId());
												break;
											case SEND_MULTI_VMS_DONE:
												Util.sendBCToCPGetOutboxData(context, uploadRequest.getReqId());
												//falls through to the social media posting

											case SEND_POST_ON_FB_IN_PROGRESS:  
												// The && operators bind tighter than ||, so shares
												// are pending when Facebook is requested and not
												// done, or Twitter is requested and not done.
												if(UploadMode.SEND==mode){
													if(uploadRequest.isPostOnFB()&&!uploadRequest.isFbShareDone()||uploadRequest.isPostOnTwitter()&&!uploadRequest.isTwShareDone()){
														uploadRequest.setUploadStep(UploadModeSendStep.SEND_POST_ON_FB_IN_PROGRESS);
														updateModeAndStepInOutboxDB(context, uploadRequest,false,true);
														String vmsID=uploadRequest.getCreatedVMSId();
														boolean isShareSent=false;
														// For share type 5 the created id holds two parts
														// joined by an underscore, and only the part before
														// the first underscore is shared: "123_456" shares
														// "123".
														if(uploadRequest.getTypeOfShare()==5){
															vmsID=uploadRequest.getCreatedVMSId().split("_")[0];
														}
														// The body ends in an empty Domain value that each
														// network completes below ("fb", or "fb_product" for
														// type 2, and the same pattern for "tw").
														// updateStepsAsGotFromTheVMSC and setErrorCodeInDB
														// later search the sent body for "&Domain=fb" and
														// "&Domain=tw" to tell which share a result belongs
														// to, and "fb_product" also matches "&Domain=fb".
														String postString="AccountId="+VMSConstants.ACCOUNT_ID+
																"&UserAccountId="+Util.checkAndEncodeAuthId(context,uploadRequest.getReqId())+
																"&VMSId="+vmsID+
																"&Title="+Util.checkAndEncode(uploadRequest.getTitle(),"")+
																"&Comment=&Domain=";
														if(uploadRequest.isPostOnFB()&&!uploadRequest.isFbShareDone()){
															Facebook mFacebook = new Facebook(VMSConstants.FACEBOOK_APP_ID);
															new AsyncFacebookRunner(mFacebook);
															mFacebook.setAccessExpires(0L);
															// A share is sent only with a valid Facebook
															// session. The access token goes inside the encoded
															// ShareParams, and each network gets its own
															// /ShareVMS call, so both may be sent in one pass.
															if(mFacebook.isSessionValid()){
																if(uploadRequest.getTypeOfShare()==2){
																	postString=postString+"fb_product";
																}else{
																	postString=postString+"fb";
																}
																postString=postString+"&ShareParams="+Util.checkAndEncode("token="+mFacebook.getAccessToken(),"");
																Util.commonFunctionToHandleOutboxCalls(context, null, "/ShareVMS", null, uploadRequest,postString);
																isShareSent=true;
															}
														}
														// The body is rebuilt because the Facebook branch
														// has already appended its domain and parameters to
														// it.
														postString="AccountId="+VMSConstants.ACCOUNT_ID+
																"&UserAccountId="+Util.checkAndEncodeAuthId(context,uploadRequest.getReqId())+
																"&VMSId="+vmsID+
																"&Title="+Util.checkAndEncode(uploadRequest.getTitle(),"")+
																"&Comment=&Domain=";
														if(uploadRequest.isPostOnTwitter()&&!uploadRequest.isTwShareDone()){
															SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
															if(TwitterUtils.isAuthenticatedDirect(prefs)){
																String token=prefs.getString("oauth_token", null);
																String secret=prefs.getString("oauth_token_secret", null);
																String screenName=prefs.getString("screen_name", null);
																if(uploadRequest.getTypeOfShare()==2){
																	postString=postString+"tw_product";
																}else{
																	postString=postString+"tw";
																}
																// Twitter credentials come from the default shared
																// preferences and are joined as token|secret|screen
																// name.
																postString=postString+"&ShareParams=token="+token+"|"+secret+"|"+screenName;
																Util.commonFunctionToHandleOutboxCalls(context, null, "/ShareVMS", null, uploadRequest,postString);
																isShareSent=true;
															}
														}
														// Without a valid login no share is sent, so the row is marked failed
														// and is retried once the login is back.
														if(!isShareSent){
															uploadRequest.setUploadMode(UploadMode.FAILED);
															updateModeAndStepInOutboxDB(context, uploadRequest,true,false);
														}
													}
													else{
														// Nothing left to share: the step becomes
														// SEND_POST_ON_FB_DONE and this row is triggered
														// again, so the SEND_POST_ON_FB_DONE case below
														// finishes or continues it.
														uploadRequest.setUploadStep(UploadModeSendStep.SEND_POST_ON_FB_DONE);
														updateModeAndStepInOutboxDB(context, uploadRequest,false,true);
														Util.sendBCToCPGetOutboxData(context, uploadRequest.getReqId());
														triggerOutboxNextValidStep(context, uploadRequest.getReqId());
													}
												}
												break;


											// The final step of a SEND row. Type 6 submits a
											// form-based job using the stored form id, type 5
											// creates jobs for the selected groups, and any other
											// type deletes the finished row, removes its optimised
											// file if no other row uses it and starts the next
											// item.
											case SEND_POST_ON_FB_DONE:
											   if(UploadMode.SEND==mode){
												   if(uploadRequest.getTypeOfShare()==6)
												   {
													    uploadRequest.setUploadStep(UploadModeSendStep.STATOIL_JOB_SUBMITION_IN_PROGRESS);
														//update the upload  mode and step to DB 
														updateModeAndStepInOutboxDB(context, uploadRequest,false,true);
														String  postData="&formId="+uploadRequest.getStatOilformId()+"&VMSId="+uploadRequest.getCreatedVMSId();
														Util.commonFunctionToHandleOutboxCalls(context, null, "/SubmitStatoilJobRequest", null, uploadRequest,postData);
												   }else if(uploadRequest.getTypeOfShare()==5)
												   {
													    uploadRequest.setUploadStep(UploadModeSendStep.CREATE_JOB_IN_PROGRESS);
														//update the upload  mode and step to DB 
														updateModeAndStepInOutboxDB(context, uploadRequest,false,true);
														getUnsentRecipientAndSendRequestForSendVMSEx(context, uploadRequest);
												   }else
												   {
													   context.getContentResolver().delete(ColumnNames.CONTENT_OUTBOX_URI, "_id='"+uploadRequest.getReqId().getParentId().getId()+"'", null);
													   Util.sendBCToCPGetOutboxData(context, uploadRequest.getReqId());
													   checkAndDeleteOptimisedMedia(context, uploadRequest);
													   // The count request needs a reference with id
													   // "id.getOutboxCount" whose parent is the row's
													   // account id, since the row's own reference is gone
													   // after the delete.
													   ReferenceId reqId = new ReferenceId();
													   reqId.setId("id.getOutboxCount");
													   reqId.setParentId(new ReferenceId(Util.getAuthIdFromReferenceId(uploadRequest.getReqId()),null));
													   ContentProviderManager.getOutboxCountAndBC(context,reqId, "filter.getOutboxCount");
													   triggerOutboxNextValidStep(context, null);
												   } 	
											   }
												break;

											// Waiting for the job server's reply, so this only
											// refreshes the outbox list.
											case CREATE_JOB_IN_PROGRESS: // wating for next step   
										    case STATOIL_JOB_SUBMITION_IN_PROGRESS: // wating for next step 
											Util.sendBCToCPGetOutboxData(context, uploadRequest.getReqId());
											break;

										  // A finished job deletes the row only for SEND, but the
										  // null-id trigger runs in every mode so the outbox keeps
										  // moving.
										  case CREATE_JOB_DONE: // delete from outbox and next step 
										  case STATOIL_JOB_SUBMITION_DONE:
											  if(UploadMode.SEND==mode){
													   context.getContentResolver().delete(ColumnNames.CONTENT_OUTBOX_URI, "_id='"+uploadRequest.getReqId().getParentId().getId()+"'", null);
													   Util.sendBCToCPGetOutboxData(context, uploadRequest.getReqId());
													   checkAndDeleteOptimisedMedia(context, uploadRequest);
													   ReferenceId reqId = new ReferenceId();
													   reqId.setId("id.getOutboxCount");
													   reqId.setParentId(new ReferenceId(Util.getAuthIdFromReferenceId(uploadRequest.getReqId()),null));
													   ContentProviderManager.getOutboxCountAndBC(context,reqId, "filter.getOutboxCount");
												  } 											   
												   triggerOutboxNextValidStep(context, null);
												  break;
											default:
												break;
											}
										}
									}
							   }
						    }
						  else{
							  //check whether the record is exist in the outbox
							  if(isExistsInOutboxDB(context, vmsUploadRequest.getReqId().getParentId().getId())){
								  // Reached only while the row still exists, so results for rows
								  // that were cancelled into deletion or already finished are
								  // dropped.
								  Util.getLogVMSUploadrequest(8, TAG, "handleOnResultData()", vmsUploadRequest);
								  //check for http response error code and responce code
								  if(NetworkStatus.NO_ERROR==vpr.getErrorCode()&&VMSCResponseStatus.SUCCESS==vpr.getResponseCode()){
									  ArrayList<VMSUploadRequest> vmsUploadRecordsList= getOutboxItems(context, "_id=?", new String[]{vmsUploadRequest.getReqId().getParentId().getId()});
									  if(vmsUploadRecordsList.size()>0){
										  // The step comes from the result, which holds the step
										  // that was in progress when the call was made, not from
										  // the stored row.
										  UploadModeSendStep step=vmsUploadRequest.getUploadStep();
										  UploadMode mode=vmsUploadRecordsList.get(0).getUploadMode();
										  Util.getLogVMSUploadrequest(9, TAG, "handleOnResultData()", vmsUploadRequest);
										  Util.getLogVMSUploadrequest(10, TAG, "handleOnResultData()", vmsUploadRecordsList.get(0));
										  // A finished conversion writes its step and chunk data
										  // to every row with the same file path. All rows waiting
										  // on one file therefore see it converted at once, and
										  // this row is triggered to start uploading.
										  if(UploadModeSendStep.CONVERSION_DONE==step){
											  //if it is a successful conversion normal further transition
											  vmsUploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_DONE);
											  //chunk size has to be set
											  vmsUploadRequest.setTotalChunks(1);
											  vmsUploadRequest.setChunkSize(ContentProviderManager.getChunkSizeForMediaFile(vmsUploadRequest.getFilepath()));
											  //update upload step and chunk data in the DB for all records of the same media file
											  ContentValues values=new ContentValues();
											  values.put("upload_step", String.valueOf(vmsUploadRequest.getUploadStep()));
											  values.put("total_chunks", vmsUploadRequest.getTotal_chunks());
											  values.put("chunk_size", vmsUploadRequest.getChunkSize());
											  updateDBWithValuesForSameMediaFile(context, values, vmsUploadRequest.getFilepath());
											  triggerOutboxNextValidStep(context, vmsUploadRequest.getReqId());
										  }
										  else if(UploadModeSendStep.CONVERSION_FAILED==step){
											  // A failed conversion puts the row back to
											  // CONVERSION_PENDING. The null-id trigger lets
											  // checkAndStartNextConversionProcess pick it up
											  // again when nothing else is converting.
											  vmsUploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_PENDING);
											  //update the upload  mode and step to DB 
											  updateModeAndStepInOutboxDB(context, vmsUploadRequest,false,true);
											  //send trigger bc to VMSCRequestManager
											  triggerOutboxNextValidStep(context, null);
											}
										  else{
											  //get the next step and update upload step in the database
											  updateStepsAsGotFromTheVMSC(context,vmsUploadRequest,step,vpr);
											  // Triggers the same row, so the TRIGGER_NEXT branch
											  // issues the call for the step just stored.
											  triggerOutboxNextValidStep(context, vmsUploadRequest.getReqId());
										  }
										  Util.getLogVMSUploadrequest(11, TAG, "handleOnResultData()", vmsUploadRequest);
									  }
								  }//end of if for Http response
								  else{
									  // HTTP or server errors go here for the row of this
									  // request's id.
									  setErrorCodeInDB(context,vmsUploadRequest.getReqId(),vpr);
								  }
							  }
						    }
						// Profile image uploads skip the count and list refreshes, as they do in
						// handlePutRequestData.
						if(!isProfileImage){
							ContentProviderManager.getOutboxCountAndBC(context,vmsUploadRequest.getReqId(), "filter.getOutboxCount");
							Util.sendBCToCPGetOutboxData(context, vmsUploadRequest.getReqId());
						}
				}
				else{
							setErrorCodeInDB(context,vpr.getReqId(),vpr);
							if(!isProfileImage){
								ContentProviderManager.getOutboxCountAndBC(context,vpr.getReqId(), "filter.getOutboxCount");
								Util.sendBCToCPGetOutboxData(context, vpr.getReqId());
							}
				}
	     }
	}

  /**
   * Cancels the sending notification only when the list is null or empty. Errors from the cancel
   * are swallowed.
   */
  private void clearSendingNotificationBar(Context context,ArrayList<VMSUploadRequest> vmsUploadRecords) {
	  NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	  if(vmsUploadRecords==null||vmsUploadRecords.size()==0){
			 try{notificationManager.cancel(VMSConstants.SENDING_VMS_NOTIFICATION_BAR_ID);}catch(Exception e){}
		}
  }

/**
 * Picks the next upload. The first SEND row is triggered. Failing that, the first CONVERSION row
 * is triggered once its optimised file exists. Only if both lists are empty is a SAVE row promoted
 * to SEND and triggered. The SEND or CONVERSION list is returned, never the promoted row, and any
 * exception is swallowed, returning whatever list was last assigned.
 */
private ArrayList<VMSUploadRequest> checkAndStartNextUploadProcess(Context context) {
	ArrayList<VMSUploadRequest> vmsUploadRecords=null;
	try{
	vmsUploadRecords=getOutboxItems(context, "upload_mode=?", new String[]{String.valueOf(UploadMode.SEND)});
			if(vmsUploadRecords.size()>0){
				Util.getLogVMSUploadrequest(1, TAG, "checkAndStartNextUploadProcess()", vmsUploadRecords.get(0));
				triggerOutboxNextValidStep(context, vmsUploadRecords.get(0).getReqId());
			}
			else{
				vmsUploadRecords=getOutboxItems(context, "upload_mode=?", new String[]{String.valueOf(UploadMode.CONVERSION)});
				if(vmsUploadRecords.size()>0){
					Util.getLogVMSUploadrequest(2, TAG, "checkAndStartNextUploadProcess()", vmsUploadRecords.get(0));
					if(Util.getOptimisedFile(vmsUploadRecords.get(0).getFilepath()).exists()){
						triggerOutboxNextValidStep(context, vmsUploadRecords.get(0).getReqId());
					}
				}
			}
			if(vmsUploadRecords.size()==0){
				// The order for promoting a SAVE row: first rows already at CONVERSION_DONE, then
				// rows whose stored path is the empty string and that are not at
				// CREATE_VMS_FROM_STREAM_DONE, then any SAVE row outside the four conversion
				// steps.
				ArrayList<VMSUploadRequest> vmsUploadRecordsList=getOutboxItems(context, "upload_step=? and upload_mode=?", new String[]{String.valueOf(UploadModeSendStep.CONVERSION_DONE),String.valueOf(UploadMode.SAVE)});
				if(vmsUploadRecordsList.size()==0){
					vmsUploadRecordsList=getOutboxItems(context, "upload_mode=? and upload_step!=? and file_path==?", new String[]{String.valueOf(UploadMode.SAVE),String.valueOf(UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE),""});
					if(vmsUploadRecordsList.size()==0){
						vmsUploadRecordsList=getOutboxItems(context, "upload_mode=? and upload_step!=? and upload_step!=? and upload_step!=? and upload_step!=?", new String[]{String.valueOf(UploadMode.SAVE),String.valueOf(UploadModeSendStep.CONVERSION_IN_PROGRESS),String.valueOf(UploadModeSendStep.CONVERSION_PENDING),String.valueOf(UploadModeSendStep.CONVERSION_FAILED),String.valueOf(UploadModeSendStep.CONVERSION_DONE)});
					}
				}
				if(vmsUploadRecordsList.size()>0){
					Util.getLogVMSUploadrequest(3, TAG, "checkAndStartNextUploadProcess()", vmsUploadRecordsList.get(0));
					//change the upload mode to send and trigger the TRIGGER BC for that particular record
					VMSUploadRequest vur=vmsUploadRecordsList.get(0);
					// Only the mode changes. The stored step is kept, so the triggered row resumes
					// wherever it stopped.
					vur.setUploadMode(UploadMode.SEND);
					Util.getLogVMSUploadrequest(4, TAG, "checkAndStartNextUploadProcess()", vur);
					updateModeAndStepInOutboxDB(context, vur,true,false);
					
					Util.sendBCToCPGetOutboxData(context, vur.getReqId());
					triggerOutboxNextValidStep(context, vur.getReqId());
				}
			}
	}
	catch(Exception e){}
		return vmsUploadRecords;
	}


	/**
	 * If some row is at CONVERSION_IN_PROGRESS but the FFmpeg queue is empty, the conversion of
	 * the first such row is started again into its optimised file. With no row in progress, the
	 * first CONVERSION_PENDING row is started, or marked CONVERSION_DONE if its optimised file
	 * already exists. A null optimised file leaves that row as it was.
	 */
	private void checkAndStartNextConversionProcess(Context context) {
		//get one record from the DB which qualifies for current conversion process and trigger the conversion by calling convertMedia() of ContentProviderManager
		ArrayList<VMSUploadRequest> vmsConversionRecordsList=getOutboxItems(context, "upload_step=?", new String[]{String.valueOf(UploadModeSendStep.CONVERSION_IN_PROGRESS)});
		if(vmsConversionRecordsList.size()>0){
			// A non-empty queue means a conversion is really running, so nothing new is started.
			if(ContentProviderManager.getFFmpegQueue().size()==0){
			Util.getLogVMSUploadrequest(1, TAG, "checkAndStartNextConversionProcess()", vmsConversionRecordsList.get(0));
			File optimisedFile=Util.getOptimisedFile(vmsConversionRecordsList.get(0).getFilepath());
			if(optimisedFile!=null){
				FFmpegTaskInfo task=new FFmpegTaskInfo();
				task.setReferenceId(vmsConversionRecordsList.get(0).getReqId());
				task.setIntentFilter(vmsConversionRecordsList.get(0).getIntentFilter());
				task.setMediaInputFile(vmsConversionRecordsList.get(0).getFilepath());
				task.setMediaOutputFile(optimisedFile.getAbsolutePath());
				task.setTitle(vmsConversionRecordsList.get(0).getTitle());
				task.setSelectedContactsArrayForSendingVMS(vmsConversionRecordsList.get(0).getSelectedContactsArrayForSendingVMS());
				task.setPostOnFB(vmsConversionRecordsList.get(0).isPostOnFB());
				task.setPostOnTwitter(vmsConversionRecordsList.get(0).isPostOnTwitter());
				ContentProviderManager.convertMedia(task,context);
				
				ContentProviderManager.getOutboxCountAndBC(context,vmsConversionRecordsList.get(0).getReqId(), "filter.getOutboxCount");
				Util.sendBCToCPGetOutboxData(context, vmsConversionRecordsList.get(0).getReqId());
			}
		   }
		}
		else{
			ArrayList<VMSUploadRequest> vmsConversionPendingRecordsList=getOutboxItems(context, "upload_step=?", new String[]{String.valueOf(UploadModeSendStep.CONVERSION_PENDING)});
			if(vmsConversionPendingRecordsList.size()>0){
				VMSUploadRequest vur=vmsConversionPendingRecordsList.get(0);
				Util.getLogVMSUploadrequest(2, TAG, "checkAndStartNextConversionProcess()", vur);
				// The step returned is stored right away, either CONVERSION_IN_PROGRESS or
				// CONVERSION_DONE. A null optimised file rewrites CONVERSION_PENDING unchanged.
				VMSUploadRequest uploadData=checkOptimizedFileAndStartNextConversion(context,vur);
				Util.getLogVMSUploadrequest(3, TAG, "checkAndStartNextConversionProcess()", uploadData);
				
				updateModeAndStepInOutboxDB(context, uploadData,false,true);

				Util.sendBCToCPGetOutboxData(context, vmsConversionPendingRecordsList.get(0).getReqId());
			}
		}
	}



	/**
	 * Returns true only when a row is at CONVERSION_IN_PROGRESS and the FFmpeg queue is non-empty.
	 * A row left at that step with an empty queue counts as not converting.
	 */
	private boolean isAnyConversionInProgress(Context context) {
		boolean exists=false;
		Cursor cursor=context.getContentResolver().query(ColumnNames.CONTENT_OUTBOX_URI, null, "upload_step='"+UploadModeSendStep.CONVERSION_IN_PROGRESS+"'", null, null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				if(ContentProviderManager.getFFmpegQueue().size()>0){
					exists=true;
				}
			}
			cursor.close();cursor=null;
		}
		return exists;
	}


	/**
	 * Maps a successful result for a step to the next stored state, writing only the columns that
	 * step changes. The mode is the one carried by the result, not the stored one.
	 */
	private void updateStepsAsGotFromTheVMSC(Context context, VMSUploadRequest vmsUploadRequest, UploadModeSendStep step,VMSCParsedResponse vpr) {
		// Any success resets the network retry counter, so the five-retry limit in
		// setErrorCodeInDB applies to consecutive failures only.
		vmsUploadRequest.setNetworkRetryCounter(0);
		updateNetworkRetryCountInOutboxDB(context, vmsUploadRequest);
	    UploadMode mode =vmsUploadRequest.getUploadMode();
		switch (step) {	
		case GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS:
			vmsUploadRequest.setUploadStep(UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_DONE);
			ContentValues values=new ContentValues();
			values.put("upload_step", String.valueOf(vmsUploadRequest.getUploadStep()));
			// The Range header carried by the result becomes the stored chunk_index.
			// getOutboxItems later reads it back as the Range for the upload.
			values.put("chunk_index", vmsUploadRequest.getHttpHeaders().get("Range"));
			//update upload step and chunk index
			updateDBWithValues(context, values, vmsUploadRequest.getReqId().getParentId().getId());
			break;
		// The total is forced to 1, so the test is chunkIndex >= 0. An index of 0 moves to the
		// header step and stores the chunk key, while -1, as written by CANCEL, only stores the
		// index.
		case UPLOAD_VIDEO_IN_PROGRESS:
			vmsUploadRequest.setTotalChunks(1);
			ContentValues values1=new ContentValues();
			if (vmsUploadRequest.getChunkIndex() >= vmsUploadRequest.getTotal_chunks()-1){
				vmsUploadRequest.setUploadStep(UploadModeSendStep.UPLOAD_VIDEO_HEADER_IN_PROGRESS);
				values1.put("upload_step", String.valueOf(vmsUploadRequest.getUploadStep()));
				values1.put("chunk_key",vmsUploadRequest.getChunkKey());
			}
			else{
				values1.put("chunk_index",vmsUploadRequest.getChunkIndex());
			}
			//update upload step
			//update chunk index
			updateDBWithValues(context, values1, vmsUploadRequest.getReqId().getParentId().getId());
			break;
		// Same one-chunk test as above: with a non-negative index the header upload completes the
		// upload and stores the chunk key.
		case UPLOAD_VIDEO_HEADER_IN_PROGRESS:
			vmsUploadRequest.setTotalChunks(1);
			ContentValues values2=new ContentValues();
			if (vmsUploadRequest.getChunkIndex() >= vmsUploadRequest.getTotal_chunks()-1){
				vmsUploadRequest.setUploadStep(UploadModeSendStep.UPLOAD_VIDEO_DONE);
				values2.put("upload_step", String.valueOf(vmsUploadRequest.getUploadStep()));
				values2.put("chunk_key",vmsUploadRequest.getChunkKey());
			}
			else{
				values2.put("chunk_index",vmsUploadRequest.getChunkIndex());
			}
			//update upload step
			//update chunk index
			updateDBWithValues(context, values2, vmsUploadRequest.getReqId().getParentId().getId());
			break;
		// A created stream yields the created id. For SEND rows setCorrectNextUploadStep may go
		// further: with recipients the step stays CREATE_VMS_FROM_STREAM_DONE, with only a share
		// it becomes SEND_MULTI_VMS_DONE, and otherwise SEND_POST_ON_FB_DONE.
		case CREATE_VMS_FROM_STREAM_IN_PROGRESS:
			vmsUploadRequest.setUploadStep(UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE);
			if(UploadMode.SEND==mode){
					setCorrectNextUploadStep(context, vmsUploadRequest,false);
			}
			ContentValues values3=new ContentValues();
			values3.put("upload_step", String.valueOf(vmsUploadRequest.getUploadStep()));
			values3.put("created_vms_id", vmsUploadRequest.getCreatedVMSId());
			//update upload step
			//update created vms id
			updateDBWithValues(context, values3, vmsUploadRequest.getReqId().getParentId().getId());
			break;
		case SEND_MULTI_VMS_IN_PROGRESS:
			if(UploadMode.SEND==mode){
				vmsUploadRequest.setUploadStep(UploadModeSendStep.SEND_MULTI_VMS_DONE);
				// With checkFBStep the recipients are ignored: SEND_MULTI_VMS_DONE if any share is
				// requested, otherwise SEND_POST_ON_FB_DONE, which finishes the row.
				setCorrectNextUploadStep(context, vmsUploadRequest,true);
				//update the upload step to DB 
				ContentValues values6=new ContentValues();
				values6.put("upload_step", String.valueOf(vmsUploadRequest.getUploadStep()));
				values6.put("created_vms_id",vmsUploadRequest.getCreatedVMSId());
				updateDBWithValues(context, values6, vmsUploadRequest.getReqId().getParentId().getId());
			}
			break;
		case SEND_POST_ON_FB_IN_PROGRESS:

			if(UploadMode.SEND==mode){
					//find out from the sent post body which network the share was for
					boolean isFBPassed=false;
					boolean isTwPassed=false;
					try{
						// The sent body tells which network this reply is for. A body that cannot
						// be read leaves both flags false, so no done flag changes.
						String postBodyOld=new String(((VMSUploadRequest)vpr.getData()).getPostBody()).toString();
						if(postBodyOld.contains("&Domain=fb")){
							isFBPassed=true;
						}
						else if(postBodyOld.contains("&Domain=tw")){
							isTwPassed=true;
						}
					}catch(Exception e){}
					
					ContentValues values7 = new ContentValues();
					if(vmsUploadRequest.isPostOnFB()&&isFBPassed){
						  vmsUploadRequest.setFbShareDone(isFBPassed);
						  values7.put("is_fb_share_done",isFBPassed);
					}
					if(vmsUploadRequest.isPostOnTwitter()&&isTwPassed){
						  vmsUploadRequest.setTwShareDone(isTwPassed);
						  values7.put("is_tw_share_done",isTwPassed);
					}
					context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values7,
							"_id='" + vmsUploadRequest.getReqId().getParentId().getId() + "'",null);
					
					// Done only when every requested network is done. For example, Facebook
					// requested and done with Twitter requested but not done gives false, so the
					// step stays SEND_POST_ON_FB_IN_PROGRESS and the next trigger sends only the
					// Twitter share.
					boolean isSocialMediaDone=false;
					if(vmsUploadRequest.isPostOnFB()){
						if(vmsUploadRequest.isFbShareDone()){
							if(vmsUploadRequest.isPostOnTwitter()){
								if(vmsUploadRequest.isTwShareDone()){
									isSocialMediaDone=true;
								}
								else{
									 isSocialMediaDone=false;
								}
							}
							else{
								isSocialMediaDone=true;
							}
						}
						else{
							isSocialMediaDone=false;
						}
					}
					else if(vmsUploadRequest.isPostOnTwitter()){
						if(vmsUploadRequest.isTwShareDone()){
							isSocialMediaDone=true;
						}
						else{
							isSocialMediaDone=false;
						}
					}
					
					if(!isSocialMediaDone&&(vmsUploadRequest.isPostOnFB()||vmsUploadRequest.isPostOnTwitter())){
						vmsUploadRequest.setUploadStep(UploadModeSendStep.SEND_POST_ON_FB_IN_PROGRESS);
					}
					else{
						vmsUploadRequest.setUploadStep(UploadModeSendStep.SEND_POST_ON_FB_DONE);
					}
					//update into the db as per the final status
					updateModeAndStepInOutboxDB(context, vmsUploadRequest,false,true);
			}
			break;
			
		// Only a SEND row records a finished job. Other modes keep the in-progress step.
		case CREATE_JOB_IN_PROGRESS:  // Enterprise
			
			if(UploadMode.SEND==mode){
				vmsUploadRequest.setUploadStep(UploadModeSendStep.CREATE_JOB_DONE);
				updateModeAndStepInOutboxDB(context, vmsUploadRequest,false,true);
			}
			break;
			
		case STATOIL_JOB_SUBMITION_IN_PROGRESS: // Statoil 
			
			if(UploadMode.SEND==mode){
				vmsUploadRequest.setUploadStep(UploadModeSendStep.STATOIL_JOB_SUBMITION_DONE);
				updateModeAndStepInOutboxDB(context, vmsUploadRequest,false,true);
			}
			break;
		default:
			break;
		}//end of switch

	}

	/**
	 * Cancels the sending notification, then handles the row of refId. Profile image rows are left
	 * untouched. Otherwise an interrupted upload is rewound to the size query, and unless the row
	 * is paused or cancelled the error decides between another try and FAILED.
	 */
	private void setErrorCodeInDB(Context context,ReferenceId refId, VMSCParsedResponse vpr) {
	       NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	       notificationManager.cancel(VMSConstants.SENDING_VMS_NOTIFICATION_BAR_ID);
	       ArrayList<VMSUploadRequest> vmsUploadRecordsList= getOutboxItems(context, "_id=?", new String[]{refId.getParentId().getId()});
		   if(1==vmsUploadRecordsList.size()&&vmsUploadRecordsList.get(0).getIsProfileImageUpload()==1){
		   }
		   else if(1==vmsUploadRecordsList.size()){
			  VMSUploadRequest vur=vmsUploadRecordsList.get(0);
			   if(UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS==vur.getUploadStep()||UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_DONE==vur.getUploadStep()||UploadModeSendStep.UPLOAD_VIDEO_IN_PROGRESS==vur.getUploadStep()){
				   vur.setUploadStep(UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS);
				   updateModeAndStepInOutboxDB(context, vur,false,true);
			     }
			    if(UploadMode.PAUSE==vur.getUploadMode()||UploadMode.CANCEL==vur.getUploadMode()){}
			    else {
					// Low-connection errors are retried by re-triggering the row. The counter goes
					// 0, 1 … 5, and on the sixth such error 5 > 5 fails, so the row falls through
					// to the failure handling below.
					if(NetworkStatus.LOW_INTERNET_CONNECTION==vpr.getErrorCode()&&5>vur.getNetworkRetryCounter()){
						vur.setNetworkRetryCounter(vur.getNetworkRetryCounter()+1);
						updateNetworkRetryCountInOutboxDB(context, vur);
						triggerOutboxNextValidStep(context, vur.getReqId());
					}
					else{
						// Marks an expired chunk as FAILED at CONVERSION_DONE. Once reset to SAVE
						// and sent again, the row re-enters at the size query and uploads the file
						// anew.
						if(VMSCResponseStatus.CHUNK_EXPIRED==vpr.getResponseCode()){
							Provider.addEventToGA(context, "AppInternal", "Failed", context.getString(R.string.app_name));	
							vur.setUploadStep(UploadModeSendStep.CONVERSION_DONE);
							vur.setUploadMode(UploadMode.FAILED);
							updateModeAndStepInOutboxDB(context, vur,true,true);
							triggerOutboxNextValidStep(context, null);
						}
						else{
							Provider.addEventToGA(context, "AppInternal", "Failed", context.getString(R.string.app_name));	
							// A failed authentication logs out only the network whose domain is in
							// the sent body and clears its done flag. The row then stays FAILED
							// through updateFailedToSavedInOutboxDBExceptFacebookAuthFailed until
							// that login is valid again.
							if(VMSCResponseStatus.FACEBOOK_AUTHENTICATION_FAILED==vpr.getResponseCode()){
								
								boolean isFbFailed=false;
								boolean isTWFailed=false;
								try{
									String postBodyOld=new String(((VMSUploadRequest)vpr.getData()).getPostBody()).toString();
									if(postBodyOld.contains("&Domain=fb")){
										isFbFailed=true;
									}
									else if(postBodyOld.contains("&Domain=tw")){
										isTWFailed=true;
									}
								}catch(Exception e){}
								
								if (vur.isPostOnFB() && isFbFailed) {
									Facebook mFacebook = new Facebook(VMSConstants.FACEBOOK_APP_ID);
									try {
										mFacebook.logout(context);
										LogUploader.addLog(TAG,"facebook logged out on authentication failed 10001 error code");
										Intent i = new Intent();
										i.setAction("filter.facebookLogoutSuccess");
										context.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
										
										vur.setFbShareDone(false);
										ContentValues values7 = new ContentValues();
										values7.put("is_fb_share_done",false);
										context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values7,"_id='" + vur.getReqId().getParentId().getId() + "'",null);
										
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
								
								if(vur.isPostOnTwitter() && isTWFailed){
									 try{
										 TwitterUtils.clearCredentials(context);
										 vur.setTwShareDone(false);
										 ContentValues values7 = new ContentValues();
										 values7.put("is_tw_share_done",false);
										 context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values7,"_id='" + vur.getReqId().getParentId().getId() + "'",null);
								     }catch(Throwable e){
										 e.printStackTrace();
								     }
								}
							}
							// Only the mode is written, so the step is kept for a later retry.
							vur.setUploadMode(UploadMode.FAILED);
							//update the upload  mode to DB 
							updateModeAndStepInOutboxDB(context, vur,true,false);
						}
					}
					}
		}
	}

	/**
	 * Removes the optimised file only when no other row, with a different id, has the same file
	 * path. The escaped path carries its own quotes. A null path gives "file_path=null", which SQL
	 * never matches, so the count is 0 and the clear still runs.
	 */
	private void checkAndDeleteOptimisedMedia(Context context,VMSUploadRequest vmsUploadRequest) {
		String filePath = vmsUploadRequest.getFilepath();
		if (filePath != null) {
			filePath = DatabaseUtils.sqlEscapeString(filePath);
		}
		Cursor cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_OUTBOX_URI,
				null,
				"_id!='"
						+ vmsUploadRequest.getReqId().getParentId().getId()
						+ "'" + " and file_path=" + filePath, null, null);

		if (cursor != null) {
			if(cursor.getCount()==0){
				Util.clearHalfCookedFile(vmsUploadRequest.getFilepath());
			}
			cursor.close();
			cursor = null;
		}
	}
    

/**
 * Chooses the step that skips work the row does not need. Without checkFBStep, recipients come
 * first. With checkFBStep, recipients are ignored and only share requests decide between
 * SEND_MULTI_VMS_DONE and SEND_POST_ON_FB_DONE.
 */
private void setCorrectNextUploadStep(Context context,VMSUploadRequest vmsUploadRequest,boolean checkFBStep) {
	if(vmsUploadRequest.getSelectedContactsArrayForSendingVMS()!=null){
		vmsUploadRequest.setUploadStep(UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE);
    }else if(vmsUploadRequest.isPostOnFB()||vmsUploadRequest.isPostOnTwitter()){
			vmsUploadRequest.setUploadStep(UploadModeSendStep.SEND_MULTI_VMS_DONE);
	}else{
		vmsUploadRequest.setUploadStep(UploadModeSendStep.SEND_POST_ON_FB_DONE);
	}
	
	if(checkFBStep){
		if(vmsUploadRequest.isPostOnFB()||vmsUploadRequest.isPostOnTwitter()){
			vmsUploadRequest.setUploadStep(UploadModeSendStep.SEND_MULTI_VMS_DONE);
		}else{
			vmsUploadRequest.setUploadStep(UploadModeSendStep.SEND_POST_ON_FB_DONE);
		}
	}
	
}


/**
 * Shares the item's Facebook URL and title, then reports the outcome as a parsed response
 * broadcast on the request's own intent filter. The response code is always SUCCESS, and the error
 * code carries the outcome: URL and I/O errors become LOW_INTERNET_CONNECTION, file-not-found and
 * Facebook errors become SERVER_BAD_RESPONSE, and completion becomes NO_ERROR.
 */
private void postVMSOnFacebook(final Context context, VMSUploadRequest uploadRequest) {
	final Intent intent =new Intent(uploadRequest.getIntentFilter());
	final Bundle bundle = new Bundle();
	final VMSCParsedResponse vpr = new VMSCParsedResponse();
	vpr.setBcSource(VMSCRequestManager.class.getName());
	vpr.setResponseCode(VMSCResponseStatus.SUCCESS);
	vpr.setBcSource(VMSCRequestManager.class.getName());
	vpr.setData(uploadRequest);
	VideoToFB.shareLinkDirect(uploadRequest.getVmsFBUrl(),
			uploadRequest.getTitle() == null ? ""
					: uploadRequest.getTitle(),
			new AsyncFacebookRunner.RequestListener() {
				@Override
				public void onMalformedURLException(
						MalformedURLException e,
						Object state) {
					vpr.setErrorCode(NetworkStatus.LOW_INTERNET_CONNECTION);
					sendresultBroadcast(context, vpr,intent, bundle);
				}


				@Override
				public void onIOException(IOException e,
						Object state) {
					vpr.setErrorCode(NetworkStatus.LOW_INTERNET_CONNECTION);
					sendresultBroadcast(context, vpr,intent, bundle);
				}

				@Override
				public void onFileNotFoundException(
						FileNotFoundException e,
						Object state) {
					vpr.setErrorCode(NetworkStatus.SERVER_BAD_RESPONSE);
					sendresultBroadcast(context, vpr,intent, bundle);
				}


				@Override
				public void onFacebookError(FacebookError e,
						Object state) {
					vpr.setErrorCode(NetworkStatus.SERVER_BAD_RESPONSE);
					sendresultBroadcast(context, vpr,intent, bundle);
				}

				@Override
				public void onComplete(String response,
						Object state) {
					vpr.setErrorCode(NetworkStatus.NO_ERROR);
					sendresultBroadcast(context, vpr,intent, bundle);
				}
			});
}

/**
 * Puts the response under "resultMetaData" and broadcasts it to holders of the app permission. The
 * intent and bundle are shared by all of the callbacks above.
 */
private void sendresultBroadcast(Context context,VMSCParsedResponse vpr,Intent intent,Bundle bundle) {
	bundle.putParcelable("resultMetaData", vpr);
	intent.putExtras(bundle);
	context.sendBroadcast(intent,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
}

/**
 * Sends the item to its recipients or job groups, depending on the step. At
 * SEND_MULTI_VMS_IN_PROGRESS it calls /ShareProduct for type 2, or /SendMultiVMSEx or
 * /SendMultiVMS, and at CREATE_JOB_IN_PROGRESS it calls /DIRCreateJobs. When no call is made, the
 * step is advanced here and the row triggered again.
 */
private void getUnsentRecipientAndSendRequestForSendVMSEx(final Context context, VMSUploadRequest uploadRequest) {
	String recipient = "";
	String mediabankGroups ="";
	String vmsId;
	if(uploadRequest.getTypeOfShare()==5)
	{
		// For type 5 the message uses the part of the created id before the first underscore, and
		// the job call below uses the part after it: "123_456" gives 123 and 456.
		vmsId = uploadRequest.getCreatedVMSId().split("_")[0];
		if(uploadRequest.getUploadStep()==UploadModeSendStep.CREATE_JOB_IN_PROGRESS)
		{
			 // Mediabank Group for enterprise
			mediabankGroups = Util.getMediaBankGroupsString(
					context,
					uploadRequest.getSelectedContactsArrayForSendingVMS());
		}else if(uploadRequest.getUploadStep()==UploadModeSendStep.SEND_MULTI_VMS_IN_PROGRESS)
		{
			recipient =Util.getRecipientsString(
				context,
				uploadRequest.getSelectedContactsArrayForSendingVMS());
		}
	}
	else {
		vmsId =uploadRequest.getCreatedVMSId();
		recipient =Util.getRecipientsString(
				context,
				uploadRequest.getSelectedContactsArrayForSendingVMS());
	}
	boolean isApiCalled =false;
	// A message goes out only at SEND_MULTI_VMS_IN_PROGRESS with a non-empty recipient string.
	if((uploadRequest.getUploadStep()==UploadModeSendStep.SEND_MULTI_VMS_IN_PROGRESS)&&(recipient != null && recipient.length() > 0)) {
		isApiCalled =true;
		String methodName = "";
		// The location data is dereferenced without a null check, so a request reaching this point
		// must carry it.
		boolean isGeoLocAvailable = uploadRequest.getLocationData().isVaildData();
		String postString ="";
		uploadRequest.setRecipient(recipient);
		// An empty or blank title is replaced by the default title, encoded the same way.
		String title = Util.checkAndEncode(uploadRequest.getTitle() == null ? "" : uploadRequest.getTitle().trim(),"");
		if(title.length()==0){
			title=Util.checkAndEncode(getDefaultTitle(context,uploadRequest),"");
		}

		// A type 2 product share passes the created id as ProductId with VMSId -1, and always
		// sends coordinates, all four set to 0 when no valid location is present.
		if(uploadRequest.getTypeOfShare()==2)
		{
				methodName ="/ShareProduct";
				postString = "MethodVersion=0"+
				"&AccountId=" +VMSConstants.ACCOUNT_ID +
				"&UserAccountId="+ Util.checkAndEncodeAuthId(context,uploadRequest.getReqId()) +
				"&ProductId=" + vmsId +
				"&VMSId=-1&MSISDNs=" + recipient;
               if(isGeoLocAvailable){
					postString =postString+ "&Longitude=" + uploadRequest.getLocationData().getLon() +
					"&Latitude=" + uploadRequest.getLocationData().getLat() +
					"&Altitude=" + uploadRequest.getLocationData().getAltitude() +
					"&Accuracy=" + uploadRequest.getLocationData().getAccuracy();
               }else{
            	   postString = postString+"&Longitude=0&Latitude=0&Altitude=0&Accuracy=0";
               }

			postString = postString+ "&NotificationText=" + title ;
		} else{
			 postString ="AccountId=" + VMSConstants.ACCOUNT_ID +
					"&UserAccountId="+Util.checkAndEncodeAuthId(context,uploadRequest.getReqId()) +
					"&VMSId=" + vmsId+
					"&Msisdn=" + recipient +
					"&Reference=Android" +
					"&NotificationText=" + title +
					"&SMSNotification=true";
            // Other types pick the method by location: /SendMultiVMSEx carries the coordinates,
            // and /SendMultiVMS is used without them.
            if(isGeoLocAvailable){
            	methodName ="/SendMultiVMSEx";
            	postString =postString+ "&Longitude=" + uploadRequest.getLocationData().getLon() +
						"&Latitude=" + uploadRequest.getLocationData().getLat() +
						"&Altitude=" + uploadRequest.getLocationData().getAltitude() +
						"&Accuracy=" + uploadRequest.getLocationData().getAccuracy();

            }else{
            	methodName ="/SendMultiVMS";
            }
		}

		Util.commonFunctionToHandleOutboxCalls(context, null, methodName, null, uploadRequest,postString);
	}

	if(uploadRequest.getUploadStep()==UploadModeSendStep.CREATE_JOB_IN_PROGRESS && (mediabankGroups != null && mediabankGroups.length() > 0) )
	{
		isApiCalled =true;
		// Job creation starts the job immediately (StartJob=1) for the encoded group list, using
		// the second part of the split created id.
		String postString ="AccountId=" + VMSConstants.ACCOUNT_ID +
				"&UserAccountId="+Util.checkAndEncodeAuthId(context,uploadRequest.getReqId()) +
				"&VMSId=" + uploadRequest.getCreatedVMSId().split("_")[1]+
				"&ForceSMS=0" +
				"&StartJob=1" +
				"&VMSGroups=" + mediabankGroups;

		Util.commonFunctionToHandleOutboxCalls(context, null, "/DIRCreateJobs", null,uploadRequest, postString);
	}
	
	// Nothing to call. For example, a row at SEND_MULTI_VMS_IN_PROGRESS with no recipients but a
	// Facebook request moves to SEND_MULTI_VMS_DONE and is triggered on to sharing, with neither
	// it becomes SEND_POST_ON_FB_DONE, and a job step with no groups becomes CREATE_JOB_DONE.
	if(!isApiCalled)
	{
		if(uploadRequest.getUploadStep()==UploadModeSendStep.SEND_MULTI_VMS_IN_PROGRESS)
		{
			setCorrectNextUploadStep(context,uploadRequest,true);

		}else if(uploadRequest.getUploadStep()==UploadModeSendStep.CREATE_JOB_IN_PROGRESS)
		{
			uploadRequest.setUploadStep(UploadModeSendStep.CREATE_JOB_DONE);
		}
		//update into the db as per the final status 
		updateModeAndStepInOutboxDB(context, uploadRequest,false,true);
		triggerOutboxNextValidStep(context, uploadRequest.getReqId());
	}
}

/**
 * Builds the fallback title from the default text and the nickname of the first account for the
 * row's auth id, joined by a space. The title becomes empty when the account list is null, the
 * nickname is null, or the lookup throws, for example on an empty account list.
 */
private String getDefaultTitle(Context context,VMSUploadRequest uploadRequest)
{
	String  title ="";
	if(uploadRequest.getTypeOfShare()==2)
	{
		title =context.getString(R.string.defaulttitleforproductsending);
	}
	else
	{
		 title=context.getString(R.string.defaultTitleForSending);
	}
	AccountsList accList=ContentProviderManager.getAccountsListFromDB(context,Util.getAuthIdFromReferenceId(uploadRequest.getReqId()));
	Account acc;
	if(accList!=null)
	{
		try{
			acc = accList.getAccountList().get(0);
			String nickName = acc.getNickname();
			if(nickName != null)
			{
				title =title + " "+ nickName;
			}else
			{
				title ="";
			}
		}catch(Throwable e){
			title ="";
		}

	}else
	{
		 title ="";
	}
	return title;
}

/**
 * Sends the media data with a POST override header. The header step always sends Range "1", and
 * other steps send the stored Range or "0". The remaining headers identify the account, the auth
 * id, the outbox id and the file extension.
 */
private void setBodyAndUploadData(Context context,VMSUploadRequest uploadRequest, boolean isProfileImage) {
	Map<String, String> httpHeader = new HashMap<String, String>();
	httpHeader.put("X-RAW-HTTP_VERB", "POST");
	if(uploadRequest.getUploadStep()==UploadModeSendStep.UPLOAD_VIDEO_HEADER_IN_PROGRESS)
	{
		httpHeader.put("Range", String.valueOf(1));
	}
	else
		{
			httpHeader.put("Range", uploadRequest.getHttpHeaders().get("Range")!=null?uploadRequest.getHttpHeaders().get("Range"):String.valueOf(0));
	     }
	httpHeader.put("AccountId", VMSConstants.ACCOUNT_ID);
	httpHeader.put("AuthId",Util.getAuthIdFromReferenceId(uploadRequest.getReqId()));
	httpHeader.put("RequestId", uploadRequest.getReqId().getParentId()
			.getId());
	httpHeader.put("ContentType",uploadRequest.getFileExt());
	uploadRequest.setHttpHeaders(httpHeader);
	Util.commonFunctionToHandleOutboxCalls(context, null, "uploader.media.example/postvideo.ashx", null, uploadRequest,null);
}


	/**
	 * Turns each matching outbox row into a VMSUploadRequest, including its recipients from the
	 * recipients table. An empty list is returned when nothing matches or the cursor is null.
	 */
	private ArrayList<VMSUploadRequest> getOutboxItems(Context context,String selection,String[] selectionArgs) {
		
		ArrayList<VMSUploadRequest> vmsUploadRecordsList=new ArrayList<VMSUploadRequest>();
		Cursor cursor=context.getContentResolver().query(ColumnNames.CONTENT_OUTBOX_URI, null, selection, selectionArgs, null);
		if(cursor!=null){
			while (cursor.moveToNext()) {
				VMSUploadRequest vmsUploadRequest = new VMSUploadRequest();
				vmsUploadRequest.setChunkKey(cursor.getString(cursor.getColumnIndex("chunk_key")));
				// Steps and modes are stored as enum names. valueOf throws
				// IllegalArgumentException for an unknown name and NullPointerException for a null
				// column, which ends the whole read.
				vmsUploadRequest.setUploadStep(UploadModeSendStep.valueOf(cursor.getString(cursor.getColumnIndex("upload_step"))));
				vmsUploadRequest.setChunkIndex(cursor.getInt(cursor.getColumnIndex("chunk_index")));
				vmsUploadRequest.setTotalChunks(cursor.getInt(cursor.getColumnIndex("total_chunks")));
				vmsUploadRequest.setUploadMode(UploadMode.valueOf(cursor.getString(cursor.getColumnIndex("upload_mode"))));
				vmsUploadRequest.setFilepath(cursor.getString(cursor.getColumnIndex("file_path")));
				// Every loaded row gets the "filter.upload.data" intent filter, which is the same
				// one triggerOutboxNextValidStep broadcasts on.
				vmsUploadRequest.setIntentFilter("filter.upload.data");
				vmsUploadRequest.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				vmsUploadRequest.setChunkKeyCreationTime(cursor.getLong(cursor.getColumnIndex("chunk_key_creation_time")));	
				// The chunk size is recomputed from the media file rather than read from the
				// chunk_size column.
				vmsUploadRequest.setChunkSize(ContentProviderManager.getChunkSizeForMediaFile(vmsUploadRequest.getFilepath()));
				vmsUploadRequest.setCreatedVMSId(cursor.getString(cursor.getColumnIndex("created_vms_id")));
				vmsUploadRequest.setPostOnFB(cursor.getInt(cursor.getColumnIndex("post_on_facebook")));
				vmsUploadRequest.setPostOnTwitter(cursor.getInt(cursor.getColumnIndex("post_on_twitter")));
				vmsUploadRequest.setVmsFBUrl(cursor.getString(cursor.getColumnIndex("vms_fb_url")));
				vmsUploadRequest.setNetworkRetryCounter(cursor.getInt(cursor.getColumnIndex("network_retry_counter")));
				vmsUploadRequest.setMediaSourceType(cursor.getInt(cursor.getColumnIndex("media_source")));
				vmsUploadRequest.setFileExt(cursor.getString(cursor.getColumnIndex("file_ext")));
				vmsUploadRequest.setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
				vmsUploadRequest.setIsProfileImageUpload(cursor.getInt(cursor.getColumnIndex("is_profile_image")));
				vmsUploadRequest.setUploadMethodType(cursor.getInt(cursor.getColumnIndex("upload_method_type")));
				vmsUploadRequest.setTypeOfShare(cursor.getInt(cursor.getColumnIndex("type_of_share")));
				vmsUploadRequest.setCreationTimeOfVms(cursor.getString(cursor.getColumnIndex("createdtime")));
				vmsUploadRequest.setFbShareDone(cursor.getInt(cursor.getColumnIndex("is_fb_share_done")));
				vmsUploadRequest.setTwShareDone(cursor.getInt(cursor.getColumnIndex("is_tw_share_done")));
				vmsUploadRequest.setStatOilformId(cursor.getString(cursor.getColumnIndex("statoilformid")));
				Map<String, String> hash=new HashMap<String, String>();
				// The stored chunk_index doubles as the Range header, which is how the size-query
				// result reaches the next upload call.
				hash.put("Range", cursor.getString(cursor.getColumnIndex("chunk_index")));
				vmsUploadRequest.setHttpHeaders(hash);

				// A location column that cannot be parsed is skipped, leaving the request without
				// location data.
				try{
					vmsUploadRequest.setLocationData(new LocationData(cursor.getString(cursor.getColumnIndex("location"))));
				}
				catch(Throwable e){}
				// The reference has the shape "id.outbox" → outbox id → account id. Every method
				// here reads the row key as getParentId().getId(), and
				// Util.getAuthIdFromReferenceId is given this reference to get the account id.
				ReferenceId refId=new ReferenceId();
				refId.setId("id.outbox");
				String id=cursor.getString(cursor.getColumnIndex("_id"));
				String accId=cursor.getString(cursor.getColumnIndex("acc_id"));
				refId.setParentId(new ReferenceId(id,new ReferenceId(accId,null)));
				vmsUploadRequest.setReqId(refId);
				vmsUploadRequest.setSelectedContactsArrayForSendingVMS(ContentProviderManager.getRecipientsListFromId(context, vmsUploadRequest.getReqId().getParentId().getId(), true));
				vmsUploadRecordsList.add(vmsUploadRequest);
			}
			cursor.close();cursor=null;
			return vmsUploadRecordsList;
		}

		return vmsUploadRecordsList;
	}
	
	/**
	 * Broadcasts a bare TRIGGER_NEXT request on "filter.upload.data", with VMSCRequestManager as
	 * its source. A null refId asks for a scan of the whole outbox, and a real id asks for the
	 * next call of that one row. It is static so that resetAndRetryFailedUploads can use it
	 * without an instance.
	 */
	public static void triggerOutboxNextValidStep(Context context,ReferenceId refId){
		VMSUploadRequest vur=new VMSUploadRequest();
		vur.setUploadMode(UploadMode.TRIGGER_NEXT);
		vur.setReqId(refId);
		ContentProviderManager.sendCPDataBC(context, null,"filter.upload.data", vur,VMSCRequestManager.class.getName(), refId);
	}
	
	
	/**
	 * Tells whether any outbox row has this id, closing the cursor before returning.
	 */
	private boolean isExistsInOutboxDB(Context context, String outboxId) {
		boolean isExists=false;
		Cursor cursor=context.getContentResolver().query(ColumnNames.CONTENT_OUTBOX_URI, null, "_id='"+outboxId+"'", null, null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				isExists=true;
			}
			cursor.close();cursor=null;
		}
		return isExists;

	}
	
	/**
	 * Starts converting the file into its optimised path if that file is missing, and marks the
	 * step CONVERSION_IN_PROGRESS. If the file already exists it marks CONVERSION_DONE. A null
	 * optimised path leaves the request unchanged. Only the in-memory request is changed, and
	 * callers store the step.
	 */
	private VMSUploadRequest checkOptimizedFileAndStartNextConversion(Context context, VMSUploadRequest vmsUploadRequest) {
		File optimisedFile=Util.getOptimisedFile(vmsUploadRequest.getFilepath());
		if(optimisedFile!=null){
			if(!optimisedFile.exists()){
				//start conversion process from here
				LogUploader.addLog(TAG, "starting conversion process");
				FFmpegTaskInfo task=new FFmpegTaskInfo();
				task.setReferenceId(vmsUploadRequest.getReqId());
				task.setIntentFilter(vmsUploadRequest.getIntentFilter());
				task.setMediaInputFile(vmsUploadRequest.getFilepath());
				task.setMediaOutputFile(optimisedFile.getAbsolutePath());
				task.setTitle(vmsUploadRequest.getTitle());
				task.setSelectedContactsArrayForSendingVMS(vmsUploadRequest.getSelectedContactsArrayForSendingVMS());
				task.setPostOnFB(vmsUploadRequest.isPostOnFB());
				task.setPostOnTwitter(vmsUploadRequest.isPostOnTwitter());
				ContentProviderManager.convertMedia(task,context);
				vmsUploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_IN_PROGRESS);
			}
			else{
				vmsUploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_DONE);
			}
		}
		return vmsUploadRequest;
	}

	/**
	 * Called after a row is deleted. If another row uses the same file, the FFmpeg task of the
	 * deleted row's unique id is moved to that row with its title and recipients, and the row
	 * takes the deleted row's step in SAVE mode. If no other row uses the file, the task is
	 * removed and the partial optimised file cleared.
	 */
	private void checkAndReplaceTheMediaConversionOwner(Context context,VMSUploadRequest vmsRequest) {
		String filePath = vmsRequest.getFilepath();
		if (filePath != null) {
			filePath = DatabaseUtils.sqlEscapeString(filePath);
		}
		Cursor cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_OUTBOX_URI,
				null,
				"_id!='"
						+ vmsRequest.getReqId().getParentId().getId()
						+ "'" + " and file_path=" + filePath, null, null);

		if (cursor != null
				&& cursor.moveToFirst()) {
			ReferenceId refId = new ReferenceId();
			refId.setId("id.outbox");
			String id = cursor.getString(cursor
					.getColumnIndex("_id"));
			String accId = cursor.getString(cursor
					.getColumnIndex("acc_id"));
			refId.setParentId(new ReferenceId(id, new ReferenceId(accId, null)));
			String title = cursor.getString(cursor
					.getColumnIndex("title"));
			cursor.close();
			cursor = null;
			FFmpegTaskInfo task = ContentProviderManager
					.getFFmpegTask(vmsRequest.getReqId().getUniqueID());
			if (task != null) {
				task.setReferenceId(refId);
				task.setTitle(title);
				task.setSelectedContactsArrayForSendingVMS(ContentProviderManager.getRecipientsListFromId(context, id, true));
				// The task is registered under the new owner's id before the old entry is removed,
				// so it is always reachable under one of the two ids.
				ContentProviderManager.addFFmpegTask(refId.getUniqueID(),task);
				ContentProviderManager.removeFFmpegTask(vmsRequest.getReqId().getUniqueID(), false);
				// hand the conversion state over to the new owner in the outbox
				updateNewOwnerWithOldOwnerConversionState(context,id,String.valueOf(UploadMode.SAVE),String.valueOf(vmsRequest.getUploadStep()));
			}
		} else {
			// Clear the complete conversion cycle and conversion fail case (no one is working on that file)
			ContentProviderManager.removeFFmpegTask(vmsRequest.getReqId().getUniqueID(), true);
			Util.clearHalfCookedFile(vmsRequest.getFilepath());
		}
		// Closes the cursor on the path where moveToFirst found nothing, since the hand-over path
		// has already closed it.
		if(cursor!=null){
			cursor.close();
			cursor=null;
		}
	}
	
	/**
	 * Overwrites the mode and step of the given row with the values handed over from the deleted
	 * owner.
	 */
	private void updateNewOwnerWithOldOwnerConversionState(Context context,String id,String mode,String step){
		ContentValues values = new ContentValues();
		values.put("upload_mode",mode);
		values.put("upload_step", step);
		context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values,
				"_id='" + id + "'",null);
	}
	
	
	/**
	 * Turns the caller's own request into a CLEAN request with parent compare level 2 and sends it
	 * to the request manager. The caller's object is changed in place.
	 */
	private void triggerVMSCRequestClean(Context context,VMSCRequest requestMetaData){
			requestMetaData.setRequestMode(VMSCRequestMode.CLEAN);
			requestMetaData.setVmscRequestModeParentCompareLevel(2);
			requestMetaData.setReqId(requestMetaData.getReqId());
			Util.sendVMSCRequestBCToHandleOutboxCalls(context, requestMetaData);	
	}
	
	/**
	 * Writes all send data except the step, after replacing the recipient rows. The retry counter
	 * is reset to 0, and the file path and location are written only when present.
	 */
	private void updateSendDataInOutboxDB(Context context, VMSUploadRequest vmsUploadRequest) {
			context.getContentResolver().delete(ColumnNames.CONTENT_RECIPIENTS_URI, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'", null);
			setRecipientsListInTable(context, vmsUploadRequest);
			ContentValues values=new ContentValues();
			values.put("upload_mode", String.valueOf(vmsUploadRequest.getUploadMode()));
			values.put("title", vmsUploadRequest.getTitle());
			// The share flags are written here as the strings "1" or "0", while the other writers
			// pass the booleans directly.
			values.put("post_on_facebook", String.valueOf(vmsUploadRequest.isPostOnFB() ? 1 : 0));
			values.put("post_on_twitter", String.valueOf(vmsUploadRequest.isPostOnTwitter() ? 1 : 0));
			values.put("network_retry_counter",0);
			values.put("media_source",vmsUploadRequest.getMediaSourceType());
			values.put("file_ext",vmsUploadRequest.getFileExt());
			values.put("file_type", vmsUploadRequest.getFileType());
			values.put("is_profile_image",vmsUploadRequest.getIsProfileImageUpload());
			values.put("upload_method_type", vmsUploadRequest.getUploadMethodType());
			values.put("type_of_share", vmsUploadRequest.getTypeOfShare());
			values.put("createdtime", vmsUploadRequest.getCreationTimeOfVms());
			values.put("is_fb_share_done", vmsUploadRequest.isFbShareDone());
			values.put("is_tw_share_done", vmsUploadRequest.isTwShareDone());
			values.put("statoilformid", vmsUploadRequest.getStatOilformId());
			if(vmsUploadRequest.getFilepath()!=null){
					values.put("file_path", vmsUploadRequest.getFilepath());
			}
			if(vmsUploadRequest.getLocationData()!=null){
				if(200==vmsUploadRequest.getLocationData().getDataSource()){
					vmsUploadRequest.getLocationData().setDataSource(101);
				}
				else if(300==vmsUploadRequest.getLocationData().getDataSource()){
					vmsUploadRequest.getLocationData().setDataSource(102);
				}
				values.put("location", vmsUploadRequest.getLocationData().toString());
			}
			context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'", null);
	}
	
	/**
	 * Updates one outbox row by id with the given columns.
	 */
	private void updateDBWithValues(Context context,ContentValues values,String outboxId){
		context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values, "_id='"+outboxId+"'", null);
	}
	
	/**
	 * Updates every row with the same file path. A null path gives "file_path=null", which matches
	 * no row.
	 */
	private void updateDBWithValuesForSameMediaFile(Context context,ContentValues values,String filePath){
		filePath = filePath != null ? DatabaseUtils.sqlEscapeString(filePath) : filePath;
		context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values,"file_path="+filePath,null);
	}
	
	/**
	 * Upserts the row used by the recording and conversion flow, without title or recipients.
	 * Chunk total and size are written only at CONVERSION_DONE.
	 */
	private void insertNewRecordForConversionInOutboxDB(Context context,VMSUploadRequest vmsUploadRequest) {
		ContentValues values=new ContentValues();
		values.put("upload_mode", String.valueOf(vmsUploadRequest.getUploadMode()));
		values.put("_id", vmsUploadRequest.getReqId().getParentId().getId());
		values.put("acc_id", Util.getAuthIdFromReferenceId(vmsUploadRequest.getReqId()));
		values.put("file_path", vmsUploadRequest.getFilepath());
		values.put("media_source",vmsUploadRequest.getMediaSourceType());
		values.put("file_ext",vmsUploadRequest.getFileExt());
		values.put("file_type", vmsUploadRequest.getFileType());
        if(UploadModeSendStep.CONVERSION_DONE==vmsUploadRequest.getUploadStep()){
        	values.put("total_chunks", vmsUploadRequest.getTotal_chunks());
        	values.put("chunk_size", vmsUploadRequest.getChunkSize());
        }
		values.put("is_profile_image",vmsUploadRequest.getIsProfileImageUpload());
		values.put("upload_method_type", vmsUploadRequest.getUploadMethodType());
		values.put("type_of_share", vmsUploadRequest.getTypeOfShare());
		values.put("createdtime", vmsUploadRequest.getCreationTimeOfVms());
		values.put("is_fb_share_done", vmsUploadRequest.isFbShareDone());
		values.put("is_tw_share_done", vmsUploadRequest.isTwShareDone());
		values.put("statoilformid", vmsUploadRequest.getStatOilformId());
		ArrayList<VMSUploadRequest> outboxArr=getOutboxItems(context, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'", null);
		// The step is written for a new row, or when the stored step comes earlier in enum order
		// than the incoming one. For example, a stored step later than the incoming step is kept.
		if(outboxArr.size()==0||(outboxArr.size()>0&&outboxArr.get(0).getUploadStep().ordinal()<vmsUploadRequest.getUploadStep().ordinal())){
			values.put("upload_step", String.valueOf(vmsUploadRequest.getUploadStep()));
		}
		if(outboxArr.size()>0){
			context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI,values, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'", null);
		}
		else{
			context.getContentResolver().insert(ColumnNames.CONTENT_OUTBOX_URI,values);
		}
	}
	
	/**
	 * Writes the mode, the step, both or neither for the row of the request's id, according to the
	 * two flags.
	 */
	private void updateModeAndStepInOutboxDB(Context context, VMSUploadRequest vmsUploadRequest,boolean updateMode,boolean updateStep) {
		ContentValues values=new ContentValues();
		if(updateMode){
			values.put("upload_mode", String.valueOf(vmsUploadRequest.getUploadMode()));
		}
		if(updateStep){
			values.put("upload_step", String.valueOf(vmsUploadRequest.getUploadStep()));
		}
		context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values, "_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'", null);
	}
	
	/**
	 * A null request writes counter 0 with no selection, which resets the retry counter of every
	 * outbox row. Any failure is logged rather than thrown.
	 */
	public  void updateNetworkRetryCountInOutboxDB(Context context,VMSUploadRequest vmsUploadRequest){
		try{
			ContentValues values=new ContentValues();
			values.put("network_retry_counter",vmsUploadRequest==null?0:vmsUploadRequest.getNetworkRetryCounter());
			context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values,vmsUploadRequest!=null?"_id='"+vmsUploadRequest.getReqId().getParentId().getId()+"'":null, null);
		}
		catch(Throwable e){
			LogUploader.addLog(TAG, e);
		}
	}
	
	/**
	 * Static synchronized, so it takes the same class monitor as the two handlers. The Wi-Fi flag
	 * is refreshed only in Wi-Fi-only mode. All retry counters are reset, failed rows whose logins
	 * allow it go back to SAVE, and a null-id trigger lets the scan promote one of them to SEND.
	 */
	public  static synchronized void resetAndRetryFailedUploads(Context context,int updateWifiUploadModeOnly){
		HandleOutboxData hod = new HandleOutboxData();
		
		if(VMSConstants.wifiUploadOnlyState){
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(mWifi.isConnected()){
				VMSConstants.isWifiConnected =true;
			}else{
				VMSConstants.isWifiConnected =false;
			}
		}
		
		hod.updateNetworkRetryCountInOutboxDB(context, null);
		hod.updateFailedToSavedInOutboxDBExceptFacebookAuthFailed(context,updateWifiUploadModeOnly);
		triggerOutboxNextValidStep(context,null);
	}
	
	public void updateFailedToSavedInOutboxDBExceptFacebookAuthFailed(Context context,int updateWifiUploadModeOnly){
		Cursor cursor = null;
		// The argument picks which rows to reset: 0 for FAILED_WAITING_WIFI, 1 for FAILED, -1 for
		// both. Any other value queries nothing and changes nothing.
		if(updateWifiUploadModeOnly == 0)
		{
			cursor=context.getContentResolver().query(
					ColumnNames.CONTENT_OUTBOX_URI, null,
					"upload_mode='"+UploadMode.FAILED_WAITING_WIFI+"'", null, null);
		}else if(updateWifiUploadModeOnly == 1){
			cursor=context.getContentResolver().query(
					ColumnNames.CONTENT_OUTBOX_URI, null,
					"upload_mode='"+UploadMode.FAILED+"'", null, null);
		}else if(updateWifiUploadModeOnly == -1)
		{
			cursor=context.getContentResolver().query(
					ColumnNames.CONTENT_OUTBOX_URI, null,
					"upload_mode in ('"+UploadMode.FAILED+"','"+UploadMode.FAILED_WAITING_WIFI+"')", null, null);
		}
	
		if(cursor!=null){
			while(cursor.moveToNext()){
				boolean setSaveMode=true;
				// A row that asked for a share stays failed while that network's login is invalid.
				// For example, Facebook requested without a valid session keeps the row FAILED
				// even after Wi-Fi returns.
				boolean isPostOnFB=1==cursor.getInt(cursor.getColumnIndex("post_on_facebook"))?true:false;
				if(isPostOnFB){
					Facebook mFacebook = new Facebook(VMSConstants.FACEBOOK_APP_ID);
					if(!(mFacebook.isSessionValid())){
						setSaveMode=false;
					}
				}
				boolean isPostOnTwitter=1==cursor.getInt(cursor.getColumnIndex("post_on_twitter"))?true:false;
				if(isPostOnTwitter){
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					if(!TwitterUtils.isAuthenticatedDirect(prefs)){
						setSaveMode=false;
					}
				}
				if(setSaveMode){
					ContentValues values=new ContentValues();
					values.put("upload_mode", String.valueOf(UploadMode.SAVE));
					context.getContentResolver().update(ColumnNames.CONTENT_OUTBOX_URI, values, "_id='"+cursor.getString(cursor.getColumnIndex("_id"))+"'", null);
				}
				
			}
			cursor.close();
			cursor=null;
		}
	}
	
	
	/**
	 * Tells whether any row other than this one is in SEND mode. With checkAllValidations, rows at
	 * UNKNOWN or at any conversion step are not counted. The only call passes false.
	 */
	private boolean isAlreadyUploading(Context context,boolean checkAllValidations,VMSUploadRequest vmsUploadRequest) {
		boolean isAnotherUploadGoingOn=false;
		// The closing quote after SEND comes from whichever ternary branch is taken, so the clause
		// stays well formed in both cases.
		Cursor cursor=context.getContentResolver().query(ColumnNames.CONTENT_OUTBOX_URI, null, "_id!='"+vmsUploadRequest.getReqId().getParentId().getId()+"'"+" and "+"upload_mode"+"='"+UploadMode.SEND+(checkAllValidations?"' and upload_step!='"+UploadModeSendStep.UNKNOWN+"' and upload_step!='"+UploadModeSendStep.CONVERSION_PENDING+"' and upload_step!='"+UploadModeSendStep.CONVERSION_IN_PROGRESS+"' and upload_step!='"+UploadModeSendStep.CONVERSION_DONE+"' and upload_step!='"+UploadModeSendStep.CONVERSION_FAILED+"'":"'"), null, null);
		if(cursor!=null){
			if(cursor.getCount()>0){
				isAnotherUploadGoingOn=true;
			}
			cursor.close();cursor=null;
		}
		return isAnotherUploadGoingOn;
	}
	
	
	/**
	 * Inserts one recipient row per non-null contact, all marked not sent, and records each
	 * contact as a recent recipient. It does not delete first, so callers clear the old rows
	 * beforehand. For SEND requests ContentProviderManager also checks the recipients for a new
	 * group.
	 */
	private void setRecipientsListInTable(Context context, VMSUploadRequest vmsUploadRequest) {
		CommonContactListContainer contactsList=vmsUploadRequest.getSelectedContactsArrayForSendingVMS();
		if(contactsList!=null&&contactsList.getCommonContactList()!=null){
			int count=contactsList.getCommonContactList().size();
			for(int i=0;i<count;i++){
				CommonContactsData cData=contactsList.getCommonContactList().get(i);
				if(cData!=null){
					ContentValues values = new ContentValues();
					values.put("_id", vmsUploadRequest.getReqId().getParentId().getId());
					values.put("name", cData.getName());
					values.put("number", cData.getNumber());
					values.put("msisdn", cData.getMsisdn());
					values.put("email", cData.getEmail());
					values.put("type", cData.getContact_type());
					values.put("is_sent", false);
					values.put("contact_id", cData.getContact_id());
					values.put("group_id", cData.getGroup_id());
					values.put("count", cData.getCount());
					context.getContentResolver().insert(ColumnNames.CONTENT_RECIPIENTS_URI,values);
					insertRecentRecipientsInDB(context,cData);
				}
			}
		}
		
		if(vmsUploadRequest.getUploadMode()==UploadMode.SEND){
			ContentProviderManager.insertCheckNewGroup(context, vmsUploadRequest);
		}
	}
	
	/**
	 * Keeps the recent recipients table up to date: type 2 contacts are matched by email and type
	 * 1 contacts by number. A match only gets a fresh timestamp, and a contact with no match is
	 * inserted. Other contact types open no cursor and are skipped.
	 */
	private void insertRecentRecipientsInDB(Context context,CommonContactsData cData){
		if(cData!=null){
			//the app's own service contacts are not kept as recent recipients
			if((ApplicationStartPoint.getAppMode()==ApplicationMode.PORTWATCH&&(((cData.getName()!=null&&cData.getName().equalsIgnoreCase("Dispatch Center"))&&((cData.getMsisdn()!=null&&cData.getMsisdn().equalsIgnoreCase("811"))||(cData.getNumber()!=null&&cData.getNumber().equalsIgnoreCase("811"))))||(cData.getName()!=null&&cData.getName().equalsIgnoreCase("Anonymous Reporting")&&((cData.getMsisdn()!=null&&cData.getMsisdn().equalsIgnoreCase("812"))||(cData.getNumber()!=null&&cData.getNumber().equalsIgnoreCase("812"))))))||(ApplicationStartPoint.getAppMode()==ApplicationMode.METROWATCH&&(cData.getName()!=null&&cData.getName().equalsIgnoreCase("MetroWatch"))&&((cData.getMsisdn()!=null&&cData.getMsisdn().equalsIgnoreCase("911"))||(cData.getNumber()!=null&&cData.getNumber().equalsIgnoreCase("911"))))){
			}
			else{
				ContentValues recent_recipients_values=new ContentValues();
				Cursor cursor=null;
				if(cData.getContact_type()==2){
				 cursor=context.getContentResolver().query(
						ColumnNames.CONTENT_RECENT_RECIPIENTS_URI, null,
										"email_id=?", new String[]{String.valueOf(cData.getEmail())}, null);

				}
				else if(cData.getContact_type()==1){
					cursor=context.getContentResolver().query(
							ColumnNames.CONTENT_RECENT_RECIPIENTS_URI, null,
											"mobile_no=?", new String[]{String.valueOf(cData.getNumber())}, null);

				}
				if(cursor!=null){
					if(cursor.moveToFirst()&&cursor.getCount()>0){
						recent_recipients_values.put("time_stamp",Util.getCurentDateTime());
						context.getContentResolver().update(
								ColumnNames.CONTENT_RECENT_RECIPIENTS_URI, recent_recipients_values,cData.getContact_type()==2?"email_id=?":"mobile_no=?",
								new String[]{String.valueOf(cData.getContact_type()==2?cData.getEmail():cData.getNumber())});

					}
					else {
						recent_recipients_values.put("name", cData.getName());
						recent_recipients_values.put("mobile_no", cData.getNumber());
						recent_recipients_values.put("email_id", cData.getEmail());
						recent_recipients_values.put("time_stamp",Util.getCurentDateTime());
						context.getContentResolver().insert(
								ColumnNames.CONTENT_RECENT_RECIPIENTS_URI, recent_recipients_values);
					}
					cursor.close();
				}
			}

			
		}
	}
	
	
	/**
	 * Returns the conversion state of the first outbox row with this file path. For example, a
	 * first row in CONVERSION mode at CONVERSION_DONE gives 2. A missing row, another mode or a
	 * non-conversion step all give -1. Only the first row is read, so other rows for the same path
	 * are not considered.
	 */
	private int getConversionStateOfMediaFile(Context context,String filePath){
		int state=-1;   //not exists
		filePath = filePath != null ? DatabaseUtils.sqlEscapeString(filePath) : filePath;
		Cursor cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_OUTBOX_URI,
				null, "file_path="+filePath, null, null);

		if (cursor != null) {
			if(cursor.moveToFirst()){
				String mode=cursor.getString(cursor.getColumnIndex("upload_mode"));
				if(mode.equalsIgnoreCase(String.valueOf(UploadMode.CONVERSION))){
					String step=cursor.getString(cursor.getColumnIndex("upload_step"));
					if(step.equalsIgnoreCase(String.valueOf(UploadModeSendStep.CONVERSION_IN_PROGRESS))){
						state=0;   //in progress
					}
					else if(step.equalsIgnoreCase(String.valueOf(UploadModeSendStep.CONVERSION_PENDING))){
						state=1;  //pending
					}
					else if(step.equalsIgnoreCase(String.valueOf(UploadModeSendStep.CONVERSION_DONE))){
						state=2;  //done
					}
					else if(step.equalsIgnoreCase(String.valueOf(UploadModeSendStep.CONVERSION_FAILED))){
						state=3;  //failed
					}
				}
			}
			cursor.close();cursor=null;
		}
		return state;
	}

	
}
