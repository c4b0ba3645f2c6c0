package selnevik.vms.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.network.NetworkManager;
import selnevik.vms.parser.ParserManager;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCNetworkRequest;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponse;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * This is core class for VMS client SDK. This class keeps track of 
 * active and queued network requests and schedules them for execution, 
 * at most 5 active at a time.
 */
public class VMSCRequestManager {
	private static final String TAG = VMSCRequestManager.class.getSimpleName();
	//Singleton instance.
	private static VMSCRequestManager myInstance = null;
	
	/**
	 * Each list is also the monitor that guards it; replacing a list through a setter also
	 * replaces its lock.
	 */
	private static volatile ArrayList<VMSCNetworkRequest> vmscNetworkRequests = null;
	private static volatile ArrayList<VMSCNetworkRequest> vmscNetworkRequestsQueue = null;
	
	//Creates the singleton when the class is loaded.
	static {
		getVMSCRequestManager();
	}
	
	private VMSCRequestManager() {
	
	}
	
	/**
	 * This function will return single instance of this class.
	 * @return the singleton instance
	 */
	public static synchronized VMSCRequestManager getVMSCRequestManager(){
		if (myInstance == null) {
			myInstance = new VMSCRequestManager();
		}
		return myInstance;
	}
	
	/**
	 * Get current active requests
	 * @return list of active requests
	 */
	public static synchronized ArrayList<VMSCNetworkRequest> getVmscNetworkRequests() {
		if(vmscNetworkRequests==null){
			vmscNetworkRequests = new ArrayList<VMSCNetworkRequest>();
		}
		return vmscNetworkRequests;
	}

	/**
	 * Set current available requests.
	 * @param vmscNetworkRequests
	 */
	public static synchronized void setVmscRequests(
			ArrayList<VMSCNetworkRequest> vmscNetworkRequests) {
		VMSCRequestManager.vmscNetworkRequests = vmscNetworkRequests;
	}
	
	/**
	 * Returns queued requests, this is implemented to
	 * make sure some requests are not lost. 
	 * @return list of queued requests
	 */
	public static synchronized ArrayList<VMSCNetworkRequest> getVmscNetworkRequestsQueue() {
		if(vmscNetworkRequestsQueue == null){
			vmscNetworkRequestsQueue = new ArrayList<VMSCNetworkRequest>();
		}
		return vmscNetworkRequestsQueue;
	}

	/**
	 * Set current queued requests.
	 * @param vmscNetworkRequestsQueue
	 */
	public static synchronized void setVmscNetworkRequestsQueue(
			ArrayList<VMSCNetworkRequest> vmscNetworkRequestsQueue) {
		VMSCRequestManager.vmscNetworkRequestsQueue = vmscNetworkRequestsQueue;
	}


	/**
	 * Routes a request by its mode: UNKOWN is only logged, NEW_SINGLE and NEW_MULTIPLE run or wait
	 * for one of 5 active slots, and CLEAN and the kill modes cancel matching work first.
	 */
	public void putRequest(Context context,VMSCRequest vmscRequest){
		LogUploader.addLog(TAG, TAG+"(putRequest)");
		if(VMSCRequestMode.UNKOWN == vmscRequest.getRequestMode()){//Nothing to do
			LogUploader.addLog(TAG, TAG+"(putRequest:UNKOWN)");
		}else{
			// Matching here is by unique ID with case-sensitive equals, unlike the
			// case-insensitive lookups further down.
			VMSCNetworkRequest vmscNetworkRequest = getMatchedVMSCNetworkRequest(getVmscNetworkRequests(), vmscRequest);//Look repeated request
			if(vmscNetworkRequest!=null){//Find out matched request.
				if(VMSCRequestMode.NEW_SINGLE == vmscRequest.getRequestMode()){
					//Same request is already active, drop the new one.
					LogUploader.addLog(TAG, TAG+"(putRequest:NEW_SINGLE from A)");
					return;
				}
				if(VMSCRequestMode.CLEAN == vmscRequest.getRequestMode() ||
						VMSCRequestMode.NEW_SINGLE_KILL_SELF == vmscRequest.getRequestMode()||
						VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN == vmscRequest.getRequestMode()||
							VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_HAS_SIMILAR_PARENT == vmscRequest.getRequestMode()	){
					
				//Kill current request
					vmscNetworkRequest.terminate();
					synchronized (getVmscNetworkRequests()) {
						getVmscNetworkRequests().remove(vmscNetworkRequest);
					}
					//Parent compare level used to find related active requests.
					int i=0;
					// When the running request was itself started with the similar-parent mode,
					// level 1 is used instead of the level carried by the new request.
					if(VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_HAS_SIMILAR_PARENT == vmscNetworkRequest.getVmscReq().getRequestMode()){
						i=1;
					}else{
						i=vmscRequest.getVmscRequestModeParentCompareLevel();
					}
					String uniqueId = vmscNetworkRequest.getVmscReq().getReqId().getUniqueID();
					//Kill all active request. It may include Origin also.
					removeMatchedVMSCRequests(getVmscNetworkRequests(), i , uniqueId);
				}
			}
			//New requests are queued when all active slots are busy.
			if(VMSCRequestMode.NEW_SINGLE == vmscRequest.getRequestMode()
					|| 
				VMSCRequestMode.NEW_MULTIPLE == vmscRequest.getRequestMode()){
				// Promoting queued work first frees no slots by itself, but it lets older queued
				// requests take any free slots before this one is counted.
				moveVMSCReqFromQueueToActiveState(context);
				// a queued copy of this request may have just been started
				if(VMSCRequestMode.NEW_SINGLE == vmscRequest.getRequestMode() && getMatchedVMSCNetworkRequest(getVmscNetworkRequests(), vmscRequest)!=null){
					return;
				}
				int activeSize = getVmscNetworkRequests().size();
				// At 5 or more active requests the new one is parked; below that it falls through
				// and starts at once.
				if(5 <= activeSize){
					VMSCNetworkRequest vmscNetworkRequestForQueue = getMatchedVMSCNetworkRequest(getVmscNetworkRequestsQueue(), vmscRequest);
					if(vmscNetworkRequestForQueue!=null){
						if(VMSCRequestMode.NEW_SINGLE == vmscRequest.getRequestMode()){
							//Same request is already queued, drop the new one.
							LogUploader.addLog(TAG, TAG+"(putRequest:NEW_SINGLE from Q)");
							return;
						}
					}
					//enque request and it will be execute when some slot is
					//available.
					if(vmscNetworkRequestForQueue==null || VMSCRequestMode.NEW_MULTIPLE == vmscRequest.getRequestMode()){
						VMSCNetworkRequest vmscReq = new VMSCNetworkRequest(vmscRequest);
						//Slowing things, little bit for enqueue, because we have 
						//cancel and queue method running all same time, and it is 
						//possible, we may have two or 3 life request in queue.
						synchronized (getVmscNetworkRequestsQueue()) {
							getVmscNetworkRequestsQueue().add(vmscReq);
						}
					}
					LogUploader.addLog(TAG, TAG+"(putRequest:a.... to Q)");
					return;
				}
			}
			else {//As a queue level, kill or queue it.
				// CLEAN and the kill modes never wait for a slot: after purging matching queued
				// requests they start directly, even when 5 are already active.
				String uniqueId = vmscRequest.getReqId().getUniqueID();
				//kill this request, so that we will not gona execute this in future.
				removeMatchedVMSCRequests(getVmscNetworkRequestsQueue(), vmscRequest.getVmscRequestModeParentCompareLevel(), uniqueId);
				//And then move request.
				moveVMSCReqFromQueueToActiveState(context);
				
				//do not execute if it is mode is clean.
				if(
						VMSCRequestMode.CLEAN == vmscRequest.getRequestMode() 
					){
					// CLEAN only cancels; no network request is made for it.
					return;
				}
			}
			initVMSCNetworkRequest(context,new VMSCNetworkRequest(vmscRequest));
		}
	}
	
	/**
	 * This function will kill all method matching the vmscRequestModeParentCompareLevel and uniqueId
	 * And it is up to caller, what what to do with parent request.
	 * @param tempVmscNetworkRequests
	 * @param vmscRequestModeParentCompareLevel
	 * @param uniqueId
	 */
	private void removeMatchedVMSCRequests(ArrayList<VMSCNetworkRequest> tempVmscNetworkRequests, int vmscRequestModeParentCompareLevel, String uniqueId){
		synchronized (tempVmscNetworkRequests) {
			boolean isCacheChanged = false;
			//Search in active request.
            do{
    			isCacheChanged = false;
    			// Removing at index i shifts the next entry into i, which this pass then skips;
    			// the outer do/while repeats the scan until a full pass removes nothing, so every
    			// match is terminated.
    			for(int i=0;i<tempVmscNetworkRequests.size();i++){
    				VMSCNetworkRequest vmscNetworkRequestTemp = tempVmscNetworkRequests.get(i);
    				if(vmscNetworkRequestTemp!=null){
    					if(vmscNetworkRequestTemp.hasParentUniqueId(uniqueId,vmscRequestModeParentCompareLevel)){//any parent(Any length not max level), matches
                            isCacheChanged = true;
    						vmscNetworkRequestTemp.terminate();
    						tempVmscNetworkRequests.remove(vmscNetworkRequestTemp);
    					}
    				}
    			}
            }while(isCacheChanged);
		}
	}
	
	/**
	 * Function return matched request for given request based on unique tag. 
	 * @param vmscNetworkRequestsList : 
	 * @param vmscRequest
	 * @return matched request or null
	 */
	private VMSCNetworkRequest getMatchedVMSCNetworkRequest(ArrayList<VMSCNetworkRequest> vmscNetworkRequestsList, VMSCRequest vmscRequest){
		VMSCNetworkRequest vmscNetworkRequest = null;
		if(vmscNetworkRequestsList!=null){
			synchronized (vmscNetworkRequestsList) {
                // Returns the first entry with the same unique ID, or null when the list is null
                // or has none.
                for(int i=0; i<vmscNetworkRequestsList.size(); i++){
                	if(vmscNetworkRequestsList.get(i).getVmscReq().getReqId().getUniqueID().equals(
                			vmscRequest.getReqId().getUniqueID())){
                		vmscNetworkRequest = vmscNetworkRequestsList.get(i);
                        break;
                	}
                }
            }
		}
		return vmscNetworkRequest;
	}
	
	/**
	 * Looks up by id, not unique ID, case-insensitively, in the active list and then the queue; a
	 * null reference id gives false.
	 */
	public static boolean isVMSCRequestAcitiveOrInQueue(ReferenceId reffId){
		boolean isRequest = false;
		if(reffId!=null){
			isRequest = getVMSCRequestManager().isContainingMatchingID(getVmscNetworkRequests(), reffId.getId());
			if(!isRequest){
				isRequest = getVMSCRequestManager().isContainingMatchingID(getVmscNetworkRequestsQueue(), reffId.getId());
			}
		}
		return isRequest;
	}

	public static boolean isVMSCUniqueRequestAcitiveOrInQueue(String uniqueID){
		VMSCRequest vmscReq = null;
		if(uniqueID!=null){
			vmscReq = getVMSCRequestManager().isContainingMatchingUniqueID(getVmscNetworkRequests(), uniqueID);
			if(vmscReq==null){
				vmscReq = getVMSCRequestManager().isContainingMatchingUniqueID(getVmscNetworkRequestsQueue(), uniqueID);
			}
		}
		return (vmscReq != null);
	}	

	/**
	 * Edits a live or queued request in place without stopping it. Returns true whenever a request
	 * with this unique ID exists, even if the class names differ and nothing was copied.
	 */
	public static boolean updateVMSCUniqueRequestAcitiveOrInQueue(String uniqueID, VMSCRequest updatedVMSRequest, boolean updateMode, boolean updateStep){
		VMSCRequest vmscReq = null;
		if(uniqueID!=null && updatedVMSRequest!=null){
			vmscReq = getVMSCRequestManager().isContainingMatchingUniqueID(getVmscNetworkRequests(), uniqueID);
			if(vmscReq==null){
				vmscReq = getVMSCRequestManager().isContainingMatchingUniqueID(getVmscNetworkRequestsQueue(), uniqueID);
			}
			
			//now stright away put changed values
			if(vmscReq != null 
				&& 
					updatedVMSRequest.getClass().getName().equals(vmscReq.getClass().getName())
			){
				// Only upload requests have fields copied; for any other matching class the call
				// just reports that the request exists.
				if(vmscReq instanceof VMSUploadRequest){
					//try to put value to stright, do not need to stop, pause reterm.
					//only values may be change in this image upload are
					//recipient
					//selectedContactsArrayForSendingVMS
					//mediaSourceTypes
					//title
					//isPostOnFB
					//uploadMode
					//uploadStep

					VMSUploadRequest uploadReq = (VMSUploadRequest)vmscReq;
					VMSUploadRequest updatedUploadReq = (VMSUploadRequest)updatedVMSRequest;
					uploadReq.setRecipient(updatedUploadReq.getRecipient());
					uploadReq.setSelectedContactsArrayForSendingVMS(updatedUploadReq.getSelectedContactsArrayForSendingVMS());
					uploadReq.setMediaSourceType(updatedUploadReq.getMediaSourceType());
					uploadReq.setTitle(updatedUploadReq.getTitle());
					uploadReq.setPostOnFB(updatedUploadReq.isPostOnFB());
					// Mode and step stay untouched unless their flags are set, so a running upload
					// keeps its own progress by default.
					if(updateMode){//mode is only changed when asked for
						uploadReq.setUploadMode(updatedUploadReq.getUploadMode());
					}
					if(updateStep){//step is only changed when asked for
						uploadReq.setUploadStep(updatedUploadReq.getUploadStep());
					}
				}
			}
		}
		return (vmscReq != null);
	}
	
	/**
	 * based on uniqueId matched request which has been return request for parent as well.
	 * @param vmscNetworkRequestsList : 
	 * @param uniqueId
	 * @return matched request or null
	 */
	private VMSCRequest isContainingMatchingUniqueID(ArrayList<VMSCNetworkRequest> vmscNetworkRequestsList, String uniqueId){
		if(vmscNetworkRequestsList!=null){
			synchronized (vmscNetworkRequestsList) {
                for(int i=0; i<vmscNetworkRequestsList.size(); i++){
                	if(vmscNetworkRequestsList.get(i).getVmscReq().getReqId().getUniqueID().equalsIgnoreCase(uniqueId)){
                		return vmscNetworkRequestsList.get(i).getVmscReq();
                	}
                }
            }
		}
		return null;
	}
	
	/**
	 * based on id.
	 * @param vmscNetworkRequestsList : 
	 * @param id
	 * @return true if a request with this id is in the list
	 */
	private boolean isContainingMatchingID(ArrayList<VMSCNetworkRequest> vmscNetworkRequestsList, String id){
		if(vmscNetworkRequestsList!=null){
			synchronized (vmscNetworkRequestsList) {
                for(int i=0; i<vmscNetworkRequestsList.size(); i++){
                	if(vmscNetworkRequestsList.get(i).getVmscReq().getReqId().getId().equalsIgnoreCase(id)){
                		return true;
                	}
                }
            }
		}
		return false;
	}
	
	/**
	 * This function will start the thread executing the given <code>VMSCNetworkRequest</code>
	 * and add it to the active requests.
	 * 
	 * @param context
	 * @param vmscNetworkRequest
	 */
	private synchronized void initVMSCNetworkRequest(final Context context,final VMSCNetworkRequest vmscNetworkRequest){
		LogUploader.addLog(TAG, TAG+"(starting initVMSCNetworkRequest)");
		// The worker thread owns the request from here: its finally block always broadcasts the
		// result, releases the connection, frees the slot and promotes the next queued request.
		vmscNetworkRequest.setReqThread(new Thread(new Runnable() {
			
			@Override
			public void run() {
				LogUploader.addLog(TAG, TAG+"(executing initVMSCNetworkRequest)");
				NetworkManager network = new NetworkManager();
				VMSCParsedResponse vpr = new VMSCParsedResponse();
				try{
					vpr.setReqId(vmscNetworkRequest.getVmscReq().getReqId());
					VMSCResponse response = network.doHttpRequestWithHttpClient(context,vmscNetworkRequest);
					// Resumed downloads are handed to the parser whatever the error code, so the
					// parser decides how partial data is reported.
					if(vmscNetworkRequest.getVmscReq().getHttpAttrib().isResumeDownload()){
						vpr = getParsedData(context,vmscNetworkRequest,response);
					}else if(NetworkStatus.NO_ERROR.equals(response.getErrorCode())){
						// A transport success with a non-200 status is an error: 404 gets its own
						// code, every other status is reported as a bad response.
						if(200 != response.getHttpConn().getStatusLine().getStatusCode()){
							LogUploader.addLog(TAG, TAG+"(initVMSCNetworkRequest) : SRSC :"+response.getHttpConn().getStatusLine().toString()+"[for "+"unique ID: "+vpr.getReqId().getUniqueID()+"]");
							if(404 == response.getHttpConn().getStatusLine().getStatusCode()){
								vpr.setErrorCode(NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404);
							}else{
								vpr.setErrorCode(NetworkStatus.SERVER_BAD_RESPONSE);
							}
						}else{
							//All fine
							vpr = getParsedData(context,vmscNetworkRequest,response);
						}
				    }else{
						vpr.setErrorCode(response.getErrorCode());
					}
				}catch (Throwable e) {
					// An error code already set before the exception is kept; only UNKNOWN or
					// NO_ERROR is replaced by SERVER_BAD_RESPONSE.
					if(NetworkStatus.UNKNOWN==vpr.getErrorCode() || NetworkStatus.NO_ERROR==vpr.getErrorCode()){
						vpr.setErrorCode(NetworkStatus.SERVER_BAD_RESPONSE);
					}
					LogUploader.addLog(TAG, e);
				}finally{
					// CLEAN and UNKOWN requests finish silently; every other mode gets exactly one
					// result.
					if(VMSCRequestMode.CLEAN != vmscNetworkRequest.getVmscReq().getRequestMode()){
						if(VMSCRequestMode.UNKOWN != vmscNetworkRequest.getVmscReq().getRequestMode()){
							LogUploader.addLog(TAG, "initVMSCNetworkRequest(sendResultBroadcast) : " + vmscNetworkRequest.getVmscReq().getReqId().getUniqueID());
							sendResultBroadcast(context, vpr,vmscNetworkRequest);
						}
					}
					vmscNetworkRequest.closeHttp();
					vmscNetworkRequest.setHttpConn(null);
					vmscNetworkRequest.setReqThread(null);
					removeVMSCNetworkRequest(context,vmscNetworkRequest);
					// Finishing a request frees a slot, so the queue is drained here; without it
					// queued requests would wait for the next putRequest call.
					moveVMSCReqFromQueueToActiveState(context);
					//now clean up time
					NetworkManager.getHttpClient().getConnectionManager().closeExpiredConnections();
					// Pooled connections idle for more than 30 seconds are closed after each
					// request.
					NetworkManager.getHttpClient().getConnectionManager().closeIdleConnections(30, TimeUnit.SECONDS);
				}
			}
		}));
		// The request joins the active list before its thread starts, so the slot is counted at
		// once and the thread's final removal always finds it.
		addVMSCNetworkRequest(vmscNetworkRequest);
		vmscNetworkRequest.getReqThread().start();
		//now clean up time
		NetworkManager.getHttpClient().getConnectionManager().closeExpiredConnections();
		NetworkManager.getHttpClient().getConnectionManager().closeIdleConnections(30, TimeUnit.SECONDS);
	}
	
	private VMSCParsedResponse getParsedData(final Context context,final VMSCNetworkRequest vmscNetworkRequest, VMSCResponse response){
		VMSCParsedResponse vpr;
		ParserManager parseManager = new ParserManager();
		vpr = parseManager.parseHttpResponse(context,response, vmscNetworkRequest.getVmscReq());
		return vpr;
	}
	
	
	/**
	 * Adding reference to vmscNetworkRequests
	 * @param vmscNetworkRequest
	 */
	private void addVMSCNetworkRequest(VMSCNetworkRequest vmscNetworkRequest){
		synchronized (getVmscNetworkRequests()) {
			getVmscNetworkRequests().add(vmscNetworkRequest);
		}
	}
	
	/**
	 * Removing reference from vmscNetworkRequests.
	 * 
	 * @param vmscNetworkRequest
	 */
	private void removeVMSCNetworkRequest(Context mContext, VMSCNetworkRequest vmscNetworkRequest){
		synchronized (getVmscNetworkRequests()) {
			getVmscNetworkRequests().remove(vmscNetworkRequest);
		}
	}
	
	/**
	 * Move request from queue to active request list.
	 */
	private void moveVMSCReqFromQueueToActiveState(Context context){
		//Try initialize
		if(5 >getVmscNetworkRequests().size()){
			synchronized (getVmscNetworkRequestsQueue()) {
                // Each initVMSCNetworkRequest call adds one active entry, so this loop stops once
                // 5 are active or the queue is empty, always taking the oldest queued request
                // first.
                while(5 >getVmscNetworkRequests().size()
    					&& getVmscNetworkRequestsQueue().size()!=0){
    				VMSCNetworkRequest vmscNetworkReq = getVmscNetworkRequestsQueue().get(0);
    				if(vmscNetworkReq!=null){
    					initVMSCNetworkRequest(context,vmscNetworkReq);
    					getVmscNetworkRequestsQueue().remove(vmscNetworkReq);
    				}
    			}
            }
		}
		stopServiceIfnotNeeded(context);
	}
	
	private void stopServiceIfnotNeeded(Context mContext){
		// Only when nothing is active or queued is the die broadcast sent, guarded by the app
		// permission.
		if(getVmscNetworkRequests().size()==0 && getVmscNetworkRequestsQueue().size()==0){
			Intent i = new Intent("selnevik.vms.service.receiver.die");
			mContext.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
		}
	}

	
	/**
	 * This function will send broadcast to caller in case of all callback required.
	 * @param mContext
	 * @param vpr
	 * @param vmscNetworkRequest
	 */
	public void sendResultBroadcast(Context mContext, VMSCParsedResponse vpr, VMSCNetworkRequest vmscNetworkRequest){
		Intent intent = null;
		Bundle bundle = null;
		try{
			//Authentication failed: ask the app to clear everything and restart.
			if(VMSCResponseStatus.FAILED_AUTHENTICATION == vpr.getResponseCode()){
				//setting to null, to save resouces at peak, and reduce transfode time.
				vpr.setData(null);
				intent = new Intent("selnevik.vms.clear.all.restart.app");
				
			}else if(isCallingProviderDirectly(vmscNetworkRequest)){
				ContentProviderManager cpm = new ContentProviderManager();
				cpm.onResult(mContext, vpr,vmscNetworkRequest.getVmscReq().getIntentFilter());
			}else{
				intent = new Intent(vmscNetworkRequest.getVmscReq().getIntentFilter());
				bundle = new Bundle();
				vpr.setBcSource(VMSCRequestManager.class.getName());
				// Receivers read the parsed response from the "resultMetaData" extra; bcSource
				// records that it came from this class.
				bundle.putParcelable("resultMetaData", vpr);
				intent.putExtras(bundle);
			}
			if(intent!=null){
				mContext.sendBroadcast(intent,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
			}
		}catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
		
	}
	
	
	private boolean isCallingProviderDirectly(VMSCNetworkRequest vmscNetworkRequest){
		boolean checkProviderDirectly = false;
		// Filter names are compared case-insensitively; any other filter, or none, gets a
		// broadcast. An outbox step's reply is applied before its request leaves the active list:
		// a trigger for the same row in between would otherwise find nothing active and send the
		// step again (a second delivery of the same message).
		if("filter.product.categories".equalsIgnoreCase(vmscNetworkRequest.getVmscReq().getIntentFilter()) ||
				"filter.upload.data".equalsIgnoreCase(vmscNetworkRequest.getVmscReq().getIntentFilter()) ||
				"filter.products.list".equalsIgnoreCase(vmscNetworkRequest.getVmscReq().getIntentFilter()) ||
				"filter.product.subscription.list".equalsIgnoreCase(vmscNetworkRequest.getVmscReq().getIntentFilter()) ||
				"filter.messages.list".equalsIgnoreCase(vmscNetworkRequest.getVmscReq().getIntentFilter()) ||
				"filter.messagesGrouped".equalsIgnoreCase(vmscNetworkRequest.getVmscReq().getIntentFilter()) ||
				"filter.getMessageSince".equalsIgnoreCase(vmscNetworkRequest.getVmscReq().getIntentFilter()) ||
				"filter.dirgetcategories".equalsIgnoreCase(vmscNetworkRequest.getVmscReq().getIntentFilter()) ||
				"filter.dirgetvms".equalsIgnoreCase(vmscNetworkRequest.getVmscReq().getIntentFilter()) ||
				"products.popular".equalsIgnoreCase(vmscNetworkRequest.getVmscReq().getIntentFilter())){
			checkProviderDirectly = true;
		}
		return checkProviderDirectly;	
	}
}
