/*
 * Shows the signed-in account's upload outbox as a list and lets the user pause, resume, resend,
 * cancel, delete, view or edit each entry. Each onStart shows a loading box and broadcasts a
 * request for outbox data. The reply comes back on ResultReceiver as a "filter.outbox.status"
 * broadcast, is unpacked in updateOutboxListAsyncTask and bound to the ListView through Adapter,
 * which also closes the loading box. Progress updates arrive as "filter.getMediaConversionInfo"
 * broadcasts and are merged into mOutboxArr in place. User actions change the tapped
 * VMSUploadRequest and broadcast it back to the provider receiver.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.facebook.VideoToFB;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.HandleOutboxData;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.OutboxItemsList;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.twitter.ShareTwitter;
import selnevik.vms.twitter.TwitterUtils;
import selnevik.vms.util.BMPUtil;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.File;
import java.util.ArrayList;

public class OutboxActivity extends Activity implements OnCancelListener,OnItemClickListener{
    private static final String TAG = OutboxActivity.class.getSimpleName();
    /**
     * Holds at most one options or delete-confirm dialog at a time; each new dialog first passes
     * the old one through UIUtil.dismissDialog, and onDestroy dismisses whatever is still showing.
     */
    private Dialog mDialog;
    /**
     * Registered once in onCreate and unregistered in onDestroy, so it outlives onStop and keeps
     * receiving while the activity is in the background.
     */
    private ResultReceiver mReceiver = null;
    /**
     * Account context for this screen; its auth id is compared with each incoming response's
     * request id to drop broadcasts meant for other accounts.
     */
    private ReferenceId mReferenceId = null;
    /**
     * Current outbox snapshot; its inner ArrayList is the same one handed to Adapter, so
     * onItemClick can index it with the row position directly.
     */
    private OutboxItemsList mOutboxArr=null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_list);
        
        // Registered before onStart sends the outbox request, so the reply broadcast cannot arrive
        // before a receiver exists.
        registerDataReceiver();
        TextView header = (TextView) ((AllScreensHeader)findViewById(R.id.all_screens_header)).findViewById(R.id.header_textview);
        header.setText(getString(R.string.vmsMenuOutbox));
        
        // The intent's reference id is read first; the saved bundle is consulted only when the
        // intent carried none.
        getDataFromIntent();
        retriveSavedActivityInstance(savedInstanceState);
        ((ListView)findViewById(R.id.messageList)).setOnItemClickListener(this);
        
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
        tabs.setReferenceId(mReferenceId);
        tabs.setTabNumber(1);
        
        // The box is cancelable with this activity as listener, so cancelling it while loading
        // closes the screen through onCancel.
        showLoadingProgressBox();
        // Sent on every start, including a return from the details or draft screens, so the list
        // is reloaded each time it becomes visible.
        Util.sendBCToCPGetOutboxData(this, mReferenceId);
        Provider.addPageViewToGA(this, "Outbox");
    }
    
    /**
     * Builds a nested ReferenceId chain from the innermost link outward: auth id, then the inbox
     * or sent folder, then the get-messages call, then the created VMS id, then the thumbnail tag.
     * Its unique id is used as the cached thumbnail's file name in the thumb directory.
     */
    private ReferenceId genrateGetMessageRefIdForVMSid(boolean isInbox, VMSUploadRequest vur) {
        ReferenceId refId = new ReferenceId("id.img.thumb", new ReferenceId(
                vur.getCreatedVMSId() + "", new ReferenceId("id.getMessagesEx", new ReferenceId(
                        isInbox ? "id.inbox" : "id.sent", new ReferenceId(Util
                                .getAuthIdFromReferenceId(vur.getReqId()), null)))));
        return refId;
    }
    
    /**
     * Merges one progress response into mOutboxArr without reloading the whole list. It returns
     * true as soon as the first entry whose request parent id matches ignoring case is found, and
     * false when nothing matches or no list is loaded yet. isChanged is never set, so the final
     * return is always false.
     */
    private boolean findAndUpdateOutboxItemWithUpdates(VMSCParsedResponse vpr){
    	boolean isChanged=false;
    	VMSUploadRequest vmsUploadRequest = (VMSUploadRequest) vpr.getData();
    	
    	if (mOutboxArr!=null && mOutboxArr.getOutboxArr()!=null) {
    		int count=mOutboxArr.getOutboxArr().size();
    		for (int i = 0; i < count; i++) {
    			
    			// Entries are matched on the parent id of their request id, not on the request id
    			// itself.
    			if(mOutboxArr.getOutboxArr().get(i).getReqId().getParentId().getId().equalsIgnoreCase(vpr.getReqId().getParentId().getId()))
    			{
    				// A matching response with no payload still reports a change, so the caller
    				// refreshes the rows anyway.
    				if(null == vmsUploadRequest){
    					return true;
    				}
    				// While recording, only speed and chunk index are copied, so the rest of the
    				// existing entry is kept; in every other mode the whole entry is replaced by
    				// the received object.
    				if(vmsUploadRequest.getUploadMode()==UploadMode.RECORDING){
    					mOutboxArr.getOutboxArr().get(i).setNetworkSpeedKBps(vmsUploadRequest.getNetworkSpeedKBps());
    					mOutboxArr.getOutboxArr().get(i).setChunkIndex(vmsUploadRequest.getChunkIndex());
    				}else{
    					mOutboxArr.getOutboxArr().set(i, vmsUploadRequest);
    				}

    				return true;
    			}
			}
		}
    	return isChanged;
    }
    
    
    /**
     * Returns the received list when it and its inner array are non-null, otherwise an empty
     * OutboxItemsList. onPostExecute therefore always gets a non-null object.
     */
    private OutboxItemsList updateUIwithReceivedData(VMSCParsedResponse vpr){
        OutboxItemsList outList = (OutboxItemsList) vpr.getData();
        if (outList != null && outList.getOutboxArr() != null && -1 <outList.getOutboxArr().size()) {
            return outList;
        } else {
            return new OutboxItemsList();
        }
    }
    
    /**
     * Empty title, loading text, cancelable, with this activity as the OnCancelListener.
     */
    private void showLoadingProgressBox() {
        UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            Parcelable pRef = intent.getParcelableExtra("reference_id");
            if (pRef != null) {
                mReferenceId = (ReferenceId) pRef;
            }
        }
    }

    /**
     * The outbox list is saved with the reference id so that a recreated activity can show the
     * last snapshot before a new reply arrives.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("reference_id", mReferenceId);
        outState.putParcelable("outbox_list", mOutboxArr);
        super.onSaveInstanceState(outState);
    }

    /**
     * The whole restore is skipped when mReferenceId is already set from the intent. In that case
     * mOutboxArr stays null until the next outbox broadcast, even if a list was saved.
     */
    private void retriveSavedActivityInstance(Bundle savedInstanceState) {
        if (mReferenceId == null && savedInstanceState != null) {
            Parcelable pRef = savedInstanceState.getParcelable("reference_id");
            if (pRef != null) {
                mReferenceId = (ReferenceId) pRef;
            }
            Parcelable parOutboxList = savedInstanceState.getParcelable("outbox_list");
            if (parOutboxList != null) {
            	mOutboxArr = (OutboxItemsList) parOutboxList;
            }
        }
    }

    /**
     * The null check makes a second call a no-op. Only senders holding
     * APP_REQUIRED_PERMISSION_FOR_BCSR can deliver these four actions.
     */
    private void registerDataReceiver() {
        if (mReceiver == null) {
            mReceiver = new ResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("filter.outbox.status");
            filter.addAction("filter.getMediaConversionInfo");
            filter.addAction("filterTwitterLoginSuccess");
            filter.addAction("filter.killYourselfNow");
            registerReceiver(mReceiver, filter, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);
        }
        
    }
    
    /**
     * Unregistering here matches the registration in onCreate; the receiver is never registered
     * twice because of the null guard.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
        }
        
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    
    /**
     * Unpacks an outbox status response off the UI thread, then binds it to the list on the UI
     * thread. Each "filter.outbox.status" broadcast starts a new instance.
     */
    private class updateOutboxListAsyncTask extends AsyncTask<VMSCParsedResponse, Void, OutboxItemsList>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected OutboxItemsList doInBackground(VMSCParsedResponse... vpr) {
			// This runs off the UI thread; mOutboxArr is assigned in onPostExecute. The adapter is
			// then given the same ArrayList, so the list and the rows share one array.
			return updateUIwithReceivedData(vpr[0]);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(OutboxItemsList outboxList) {
			// The field is replaced before the adapter is touched, so onItemClick and the adapter
			// refer to the same new list.
			mOutboxArr = outboxList;
			if(outboxList!=null){
				// The first reply creates the adapter; later replies only swap its backing list,
				// which takes effect through the notifyDataSetChanged below.
				if (((ListView) findViewById(R.id.messageList)).getAdapter() == null) {
					((ListView) findViewById(R.id.messageList)).setAdapter(new Adapter(outboxList.getOutboxArr()));	
				} else {
					((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).setNewDataSet(outboxList.getOutboxArr());
				}
				((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).notifyDataSetChanged();
			}
			
			// Closes the loading box opened in onStart whatever the result, including an empty
			// list.
			UIUtil.cancelProgressDialog(OutboxActivity.this);
			// The empty check also covers a null list.
			if (mOutboxArr == null || mOutboxArr.getOutboxArr() == null || mOutboxArr.getOutboxArr().size() == 0) {
				UIUtil.showToast(OutboxActivity.this,getString(R.string.outboxNoItem),Toast.LENGTH_SHORT);
			}
		}
    }
    
    
    /**
     * Dispatches the four registered actions. The two data actions need a "resultMetaData" extra
     * and a matching auth id; the kill and Twitter login actions do not use the extras.
     */
    class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
        	// A kill broadcast only finishes the activity and skips all the other handling.
        	if(intent.getAction().equalsIgnoreCase("filter.killYourselfNow")){
        		finish();
        	}else{
	            Bundle b = intent.getExtras();
	            if (b != null) {
	                VMSCParsedResponse vpr = b.getParcelable("resultMetaData");
	                if (intent.getAction().equalsIgnoreCase("filter.outbox.status")) {
	                	// Compares auth ids ignoring case, so a response for another signed-in
	                	// account does not overwrite this account's list.
	                	if(Util.getAuthIdFromReferenceId(mReferenceId).equalsIgnoreCase(Util.getAuthIdFromReferenceId(vpr.getReqId()))){
		                	new updateOutboxListAsyncTask().execute(vpr);
	                	}
	                } else if(intent.getAction().equalsIgnoreCase("filter.getMediaConversionInfo")){
	                	if(Util.getAuthIdFromReferenceId(mReferenceId).equalsIgnoreCase(Util.getAuthIdFromReferenceId(vpr.getReqId()))){
	                		// The rows are refreshed only when an entry matched and an adapter
	                		// already exists; an update that arrives before the first list load is
	                		// dropped.
	                		if (findAndUpdateOutboxItemWithUpdates(vpr) && ((ListView) findViewById(R.id.messageList)).getAdapter() != null) {
	                			((Adapter) ((ListView) findViewById(R.id.messageList)).getAdapter()).notifyDataSetChanged();
	                		}
	                	}
	                }
	            }
	            
	            // Checked outside the extras block, so it runs even when the broadcast has no
	            // extras; -1 is passed through to the retry of failed uploads.
	            if (intent.getAction().equalsIgnoreCase("filterTwitterLoginSuccess")) {
	            	HandleOutboxData.resetAndRetryFailedUploads(ctx, -1);
	            }
        	}
            
        }
    }
    
    /**
     * Binds VMSUploadRequest entries to outbox_item_row views, deriving the thumbnail, recipients,
     * relative time, progress bar and status text from each entry's upload mode and step.
     */
    class Adapter extends BaseAdapter {

        ArrayList<VMSUploadRequest> mOutboxItemsList=null;
        public Adapter(ArrayList<VMSUploadRequest> arrList) {
            setNewDataSet(arrList);
        }
        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged for the ListView to
         * redraw.
         */
        public void setNewDataSet(ArrayList<VMSUploadRequest> arrList){
            mOutboxItemsList=arrList;
        }
        @Override
        public int getCount() {
            // Reads the shared list directly, so in-place updates from
            // findAndUpdateOutboxItemWithUpdates show up on the next notifyDataSetChanged.
            return mOutboxItemsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View vw, ViewGroup parent) {
            
            // Out-of-range positions return the view unchanged, which can be null when nothing is
            // recycled.
            if (null != mOutboxItemsList && position<mOutboxItemsList.size()) {
                // A recycled row is reused as it is, so every field below is set on each call to
                // clear values left from the row's previous entry.
                if (null == vw) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    vw = inflater.inflate(R.layout.outbox_item_row, null);
                    
                }
                
                VMSUploadRequest vur = mOutboxItemsList.get(position);
                
                String thumbPath = null;
                
                ImageView image = (ImageView) vw.findViewById(R.id.thumbnail);
                
                // Also loads the row thumbnail; the returned size is 0 when no media file was
                // found or the profile picture was used, and 0 hides the size suffix added at the
                // end.
                long mediaFileSize = setMediaThumbImage(vur, thumbPath, image);

                TextView receipients = (TextView) vw.findViewById(R.id.recipients);
                TextView uploadStatus = (TextView) vw.findViewById(R.id.upload_status);
                uploadStatus.setTextColor(Color.BLACK);
                
                ProgressBar progressBar = (ProgressBar) vw.findViewById(R.id.progress_horizontal);

				TextView creation_time = (TextView) vw.findViewById(R.id.creation_time);

				// Uses the VMS creation time when it is present and not blank, otherwise the
				// current time, so new entries show as created now.
				String fromServerTime = "";
				if(vur.getCreationTimeOfVms()!=null && !vur.getCreationTimeOfVms().trim().equalsIgnoreCase("")){
					fromServerTime = Util.getLocaledDateTimeFromStringWithoutSecondsForOutbox(vur.getCreationTimeOfVms().trim());
				}else{
					fromServerTime = Util.getLocaledDateTimeFromStringWithoutSecondsForOutbox(Util.getCurentDateTimeForOutboxDate());
				}

				if(!fromServerTime.trim().equalsIgnoreCase("")){
					creation_time.setText(Util.getCalculatedPastDays(fromServerTime,OutboxActivity.this));
				}else{
					creation_time.setText("");
				}

                // In RECORDING mode this is skipped and the switch below blanks the recipients.
                // Otherwise a non-blank title wins over the contact names, and a single space
                // stands in for a null name list.
                if (vur.getUploadMode() != UploadMode.RECORDING) {
                    String recipeintsNames = " ";
                    if (null!=vur.getTitle() && !vur.getTitle().trim().equalsIgnoreCase("")) {
                        recipeintsNames=vur.getTitle();                        
                    }else{
                    	recipeintsNames=Util.getNamesListFromRecipientsList(vur.getSelectedContactsArrayForSendingVMS());	
                        if(null==recipeintsNames) {
                            recipeintsNames=" ";
                        }
                    }
                    receipients.setText(recipeintsNames);
                }
                
                // Conversion progress goes to the secondary bar. Other modes show the chunk index
                // as primary progress, or 0 when the index is not positive or reading it throws.
                // The switch below may still override both values.
                if(vur.getUploadMode() == UploadMode.CONVERSION){
                    progressBar.setSecondaryProgress(vur.getMediaOptimizationProgress());
                    progressBar.setProgress(0);
                }else {
                    try {
                        if (vur.getChunkIndex()>0) {
                            progressBar.setProgress(((vur.getChunkIndex())));
                        }else{
                            progressBar.setProgress(0);
                        }
                    } catch (Throwable e) {
						progressBar.setProgress(0);
					}
                }
                
                // Sets the status text per mode. SAVE and UNKNOWN reset both bars, CONVERSION
                // resets the primary bar, and DRAFT turns the text red.
                switch (vur.getUploadMode()) {
                    case RECORDING:
                        uploadStatus.setText("");
                        receipients.setText("");
                        break;
                    case CONVERSION:
                        uploadStatus.setText(getString(R.string.outboxStatusOptimizing));
                        progressBar.setProgress(0);
                        break;
                    case CANCEL:
                        uploadStatus.setText(getString(R.string.outboxStatusCanceled));
                        break;
                    case DELETE:
                        uploadStatus.setText(getString(R.string.outboxStatusDelete));
                        break;
                    case PAUSE:
                        uploadStatus.setText(getString(R.string.outboxStatusPaused));
                        break;
                    case SAVE:
                        uploadStatus.setText(getString(R.string.outboxStatusSaved));
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(0);
                        break;
                    case SEND:
						if (UploadModeSendStep.CONVERSION_IN_PROGRESS == vur.getUploadStep()) {
							uploadStatus.setText(getString(R.string.outboxStatusOptimizing));
						}else{
							// past stream VMS creation the upload itself is complete
							if (UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE.ordinal() < vur.getUploadStep().ordinal()) {
								progressBar.setProgress(100);
							}
							uploadStatus.setText(getString(R.string.outboxStatusSending));
						}
                        
                        //just for development: show step numbers                        
                        if (LogUploader.isDDMSDebug()) {
							UploadModeSendStep step = vur.getUploadStep();

							// Share types 5 and 6 have a sixth job step, so the total shown is 6;
							// for example, type 2 in UPLOAD_VIDEO_IN_PROGRESS shows
							// "Sending...processing 2 of 5".
							int stepFlag = vur.getTypeOfShare() == 5 || vur.getTypeOfShare() == 6 ? 6 : 5;
                        	switch (vur.getUploadStep()) {
								case GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS:
									uploadStatus.setText("Sending...processing 1 of " + stepFlag);
                                    break;
                                case GET_UPLOADED_VIDEO_SIZE_DONE:
									uploadStatus.setText("Sending...done now 1 of " + stepFlag);
                                    break;

								case UPLOAD_VIDEO_IN_PROGRESS:
									uploadStatus.setText("Sending...processing 2 of " + stepFlag);
                                    break;

								case UPLOAD_VIDEO_HEADER_IN_PROGRESS:
									uploadStatus.setText("Fixing...processing 2 of " + stepFlag);
                                    break;

                                case UPLOAD_VIDEO_DONE:
									uploadStatus.setText("Sending...done 2 of " + stepFlag);
                                    break;

								case CREATE_VMS_FROM_STREAM_IN_PROGRESS:
									uploadStatus.setText("Sending...processing 3 of " + stepFlag);
                                    break;

                                case CREATE_VMS_FROM_STREAM_DONE:
									uploadStatus.setText("Sending...done 3 of " + stepFlag);
                                    break;

                                case SEND_MULTI_VMS_IN_PROGRESS:
									uploadStatus.setText("Sending...processing 4 of " + stepFlag);
                                    break;

                                case SEND_MULTI_VMS_DONE:
									uploadStatus.setText("Sending...done 4 of " + stepFlag);
                                    break;
                                case SEND_POST_ON_FB_IN_PROGRESS:
									uploadStatus.setText("Sending...processing 5 of " + stepFlag);
                                    break;
                                case SEND_POST_ON_FB_DONE:
									uploadStatus.setText("Sending...done 5 of " + stepFlag);
                                    break;

								// The create-job steps only change the text for share type 5, and
								// the job-submission steps only for type 6; for other types the
								// earlier "Sending" text stays.
								case CREATE_JOB_IN_PROGRESS:
									if (vur.getTypeOfShare() == 5) {
										uploadStatus.setText("Sending...processing 6 of " + stepFlag);
									}
								break;
								case CREATE_JOB_DONE:
									if (vur.getTypeOfShare() == 5) {
										uploadStatus.setText("Sending...done 6 of " + stepFlag);
									}
								break;
								case STATOIL_JOB_SUBMITION_IN_PROGRESS:
									if (vur.getTypeOfShare() == 6) {
										uploadStatus.setText("Sending...processing 6 of " + stepFlag);
									}
								break;
								case STATOIL_JOB_SUBMITION_DONE:
									if (vur.getTypeOfShare() == 6) {
										uploadStatus.setText("Sending...done 6 of " + stepFlag);
									}
								break;
                                default:
                                    break;
                            }
                        	
                        	if(UploadModeSendStep.UPLOAD_VIDEO_IN_PROGRESS == step){
                        		vur.getChunkIndex();
                        	}
                        }
                        break;
                    case FAILED_WAITING_WIFI:
                    {
                        uploadStatus.setText(getString(R.string.waiting_for_wifi));
                    }
                    break;
                    case FAILED:
                    {
                        // A failure during the social-post step names the first network whose
                        // share was requested but not done, checking Facebook before Twitter; a
                        // failure during job submission has its own message.
                        switch (vur.getUploadStep()) {
                        case SEND_POST_ON_FB_IN_PROGRESS:
                            if (vur.isPostOnFB() && !vur.isFbShareDone()) {
                                uploadStatus.setText(getString(R.string.fb_share_failed));
                            } else if (vur.isPostOnTwitter() && !vur.isTwShareDone()) {
                                uploadStatus.setText(getString(R.string.tw_share_failed));
                            } else {
                                uploadStatus.setText(getString(R.string.outboxStatusFailed));
                            }                           
                            break;
                        case STATOIL_JOB_SUBMITION_IN_PROGRESS:
							uploadStatus.setText(getString(R.string.jobsubmitfailed));
						break;
                        default:
                            uploadStatus.setText(getString(R.string.outboxStatusFailed));
                            break;
                        }
                    }
                    break;
                    case DRAFT:
                    	uploadStatus.setText(getString(R.string.draft));
                    	uploadStatus.setTextColor(0xffee0000);
    				break;
                    case UNKNOWN:{
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(0);
                        uploadStatus.setText("");
                        receipients.setText("");
			        }
			        break;
                    default:
                        break;
                }
                
                // Appends speed and size, for example " [120KB/s , <formatted size>]", or just the
                // size when the speed is 0; no suffix is added when the media size is 0.
                if(0L<mediaFileSize){
                	uploadStatus.setText(uploadStatus.getText()+" ["+(0<vur.getNetworkSpeedKBps()?vur.getNetworkSpeedKBps()+"KB/s , ":"")+Util.getFormattedDataSize(mediaFileSize)+"]");
                }
                
            }
            
            return vw;
        }
		/**
		 * Chooses a thumbnail source by entry kind, decodes it and sets it on the ImageView,
		 * falling back to default_icon when nothing decodes. The thumbPath argument is only a
		 * starting value; the method returns the media file size, or 0 when none was found.
		 */
		private long setMediaThumbImage(VMSUploadRequest vur, String thumbPath,
				ImageView image) {
			long mediaFileSize = 0;
			// Entries whose created VMS id is "0" and that have no chunks show the profile picture
			// and return size 0 at once. If that picture fails to decode, thumbPath stays null and
			// the row gets the default icon.
			if(null != vur && null!= vur.getCreatedVMSId() && vur.getCreatedVMSId().equalsIgnoreCase("0") && vur.getTotal_chunks()==0){
				Util pg = new Util();	 
				Bitmap bm = pg.getBitmapFromPath(OutboxActivity.this,VMSConstants.profile_pic_name+VMSConstants.picExtension, 1,new File(VMSConstants.vms_dir_path+"/"+VMSConstants.profileImagePath));
				if(null!= bm){
					try {
						image.setImageBitmap(bm);
						return mediaFileSize;
					} catch (Throwable e) {
					}
				}
			}else if(vur.getTypeOfShare() == 2){
				File f = Util.getThumbDir(OutboxActivity.this);
				// Share type 2 looks up a product id for the created VMS id and expects a cached
				// thumbnail named from that id plus the thumbnail suffix.
				String productId = Util.getProductIDFromDB(OutboxActivity.this, vur.getCreatedVMSId());
				File f1 = new File(f, productId + "$#$id.img.thumb");
				if(null!=f1 && f1.exists()) {
				    thumbPath=f1.getAbsolutePath();
				}
			}else if(vur.getTypeOfShare() == 3 || vur.getTypeOfShare() == 4 || vur.getTypeOfShare() == 5){
				File f = Util.getThumbDir(OutboxActivity.this);
				String vmsIdOfJob =vur.getCreatedVMSId();
				// Type 5 ids are split on underscore and the first part is used, so "1234_7" looks
				// for the thumbnail of "1234".
				if (vur.getTypeOfShare() == 5) {
					vmsIdOfJob = vur.getCreatedVMSId().split("_")[0];
				}

				File f1 = new File(f, vmsIdOfJob+ "$#$id.img.thumb");
				if(null!=f1 && f1.exists()) {
					thumbPath=f1.getAbsolutePath();
				}
			}else{
				// With no local file, the cached server thumbnail is tried first under the inbox
				// folder key and then under the sent folder key.
				if(null==vur.getFilepath()){
					ReferenceId refId = genrateGetMessageRefIdForVMSid(true, vur);
					File f = new File(Util.getThumbDir(OutboxActivity.this),refId.getUniqueID());
					if(null!=f && f.exists()) {
						thumbPath = f.getAbsolutePath();
					}else{
						refId = genrateGetMessageRefIdForVMSid(false, vur);
						f = new File(Util.getThumbDir(OutboxActivity.this),refId.getUniqueID());
						if(null!=f && f.exists()) {
							thumbPath = f.getAbsolutePath();
						}
					}
				}
				
				// For file types other than 1, the size and thumbnail come from the optimised
				// file; for type 1, they come from the original file. Neither call replaces a
				// thumbPath already found above.
				if(1 != vur.getFileType()) {
					mediaFileSize = getMediaFileSize(vur,false);
					thumbPath = getMediaThumbPath(vur, thumbPath, false);
				}else{
					mediaFileSize = getMediaFileSize(vur,true);
					thumbPath = getMediaThumbPath(vur, thumbPath, true);
				}
				if(null==thumbPath){//default not found, use original
					mediaFileSize = getMediaFileSize(vur,true);
					thumbPath = getMediaThumbPath(vur, thumbPath, true);
				}
			}
			Bitmap thumbBitmap = null;
			if (thumbPath!=null) {
				try {
					File f = new File(thumbPath);
					if(f.exists()) {
						
						DisplayMetrics metrics = new DisplayMetrics();
						Util.getScreenDimensions(OutboxActivity.this).getMetrics(metrics);
						BitmapFactory.Options opt = new BitmapFactory.Options();
					
						opt.inDither = true;
						opt.inInputShareable = true;
						opt.inPurgeable = true;
						// A sample size of 4 decodes a quarter of the width and height, one
						// sixteenth of the pixels, for example 1280x720 to 320x180.
						opt.inSampleSize = 4;
						
						thumbBitmap = BitmapFactory.decodeFile(thumbPath,opt);
					}
				} catch (Throwable e2) {
					LogUploader.addLog(TAG, e2);
				}
		
				if(null != thumbBitmap){
					// File type 0 entries get the play_button drawable overlaid at the center of
					// the thumbnail.
					if (vur.getFileType() == 0) {
						Bitmap overlayBitmap = BitmapFactory.decodeResource(OutboxActivity.this.getResources(), R.drawable.play_button);
						Bitmap bm = BMPUtil.overlayAtCenterMaintainingProperSize(thumbBitmap,overlayBitmap);
						image.setImageBitmap(bm);
					} else {
						image.setImageBitmap(thumbBitmap);
					}
				}
			} else { //for robustness
				image.setImageBitmap(null);
			}
			
			// Covers both a missing path and a failed or empty decode, so every row gets some
			// image.
			if(null == thumbPath || null == thumbBitmap){
				image.setImageResource(R.drawable.default_icon);
			}
			
			return mediaFileSize;
		}
		/**
		 * Only fills in a null thumbPath. For file types other than 1, it uses the optimised or
		 * original media path with vmsOptimizedFileExtension appended, and only if that file
		 * exists. For type 1, it uses the raw file path unchecked. Any Throwable yields null.
		 */
		private String getMediaThumbPath(VMSUploadRequest vur, String thumbPath,boolean useOrignalPath) {
			try {
				if(null==thumbPath) {
					if(1 != vur.getFileType()) {
						thumbPath = vur.getFilepath();
						if(!useOrignalPath){
							thumbPath = Util.getOptimisedFile(vur.getFilepath()).getAbsolutePath();
						}
						if(null!=thumbPath){
							thumbPath += VMSConstants.vmsOptimizedFileExtension;
							File f = new File(thumbPath);
							if(null==f || !f.exists()){
								thumbPath = null;
							}
						}
					}else{
						thumbPath = vur.getFilepath();
					}
				}
			} catch (Throwable e2) {
				thumbPath = null;
			}
			return thumbPath;
		}
		/**
		 * Returns the length of the original or optimised media file, or 0 when the path is null,
		 * the file is missing or anything throws.
		 */
		private long getMediaFileSize(VMSUploadRequest vur,boolean useOrignalPath) {
			long mediaFileSize = 0;
			try {
				String mediaFilePath = null;
				mediaFilePath = vur.getFilepath();
				if(!useOrignalPath){
					mediaFilePath = Util.getOptimisedFile(vur.getFilepath()).getAbsolutePath();
				}
				if(null != mediaFilePath){
					File f = new File(mediaFilePath);
					if(f.exists()){
						mediaFileSize = f.length();
					}
				}
			} catch (Throwable e2) {}
			return mediaFileSize;
		}
        
    }

    /**
     * Builds the options dialog for one entry; the middle action's label depends on the upload
     * mode, and modes with no label, such as RECORDING or CONVERSION, offer only details and
     * delete.
     */
    public void showOptions(final VMSUploadRequest vur) {
        String option = null;
        if (UploadMode.SEND == vur.getUploadMode()) {
            option = getString(R.string.vmsOutboxOptionPauseUpload);
        } else if (UploadMode.FAILED == vur.getUploadMode() || UploadMode.FAILED_WAITING_WIFI == vur.getUploadMode()) {
            option = getString(R.string.vmsOutboxOptionResend);
        } else if (UploadMode.PAUSE == vur.getUploadMode()) {
            option = getString(R.string.vmsOutboxOptionResumeUpload);
        } else if (UploadMode.SAVE == vur.getUploadMode()) {
            option = getString(R.string.cancelSending);
        } else if (UploadMode.CANCEL == vur.getUploadMode()) {
            option = getString(R.string.vmsRecordOptionSend);
        } else if (UploadMode.DRAFT == vur.getUploadMode()) {
            option = getString(R.string.sendButton);
        }

		String[] items=null;
        // The action item is also hidden while a SEND entry is still converting, so a conversion
        // cannot be paused or resent from here.
        if (null != option && UploadMode.CONVERSION != vur.getUploadMode() && UploadModeSendStep.CONVERSION_IN_PROGRESS != vur.getUploadStep()) {
            items = new String[]{getString(R.string.detailVMSLabel),option,getString(R.string.vmsOutboxOptionDelete)};
        } else {
            items = new String[]{getString(R.string.detailVMSLabel),getString(R.string.vmsOutboxOptionDelete)};
        }

        // Closes any previous dialog first so that mDialog never loses track of one that is still
        // showing.
        mDialog = UIUtil.dismissDialog(mDialog);
        
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.list_custom_alert);
        mDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by an outside touch or by the framework's cancel; the key
        // listener below closes it on Back instead.
        mDialog.setCancelable(false);

        View tvDialog = mDialog.findViewById(R.id.dialog);
        ((TextView) tvDialog.findViewById(R.id.alert_title)).setText(R.string.vmsOptionDialogTitle);
        ListView list = (ListView) mDialog.findViewById(R.id.list);

        list.setAdapter(new ArrayAdapter<String>(OutboxActivity.this, R.layout.alert_list_item, R.id.text, items));

        // Returning false lets Back continue to be handled normally after the dismiss.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mDialog.dismiss();
                }
                return false;
            }
        });

        list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDialog.dismiss();
                TextView tv = (TextView) view.findViewById(R.id.text);
                String viewText = tv.getText().toString();

                // The choice is made by the row's text, not its position, because the action item
                // may be absent; any text that is neither details nor delete is taken as the mode
                // action.
                if (viewText.equalsIgnoreCase(getString(R.string.detailVMSLabel))) {
                    Intent intent = new Intent(OutboxActivity.this, OutboxDetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("vmsUploadData", vur);
                    // Request codes 3030 and 3031 mark the details and draft-edit screens; onStart
                    // reloads the list when either returns.
                    startActivityForResult(intent, 3030);
                } else if (viewText.equalsIgnoreCase(getString(R.string.vmsOutboxOptionDelete))) {
                	showAlertToConfirmDelete(vur);
                } else {
                	if (UploadMode.CONVERSION != vur.getUploadMode()) {
						if (UploadMode.DRAFT != vur.getUploadMode()) {
							// Facebook entries need a token before they are resent; without one,
							// login is started with the retry flag instead of sending the request.
							if (vur.isPostOnFB()) {
                                VideoToFB videoFB = new VideoToFB(OutboxActivity.this);
                                if (videoFB.getFacebookAccessToken() == null) {
                                    UIUtil.showToast(OutboxActivity.this, getString(R.string.facebookNeedToLogin));
                                    videoFB.getAuthenticationAndRetryUpload(true);
                                } else {
                                	sendResendRequestToProvider(vur);
                                }
                            } else if (vur.isPostOnTwitter()) {
                                // Without stored Twitter credentials, the share screen is opened
                                // to log in; a later "filterTwitterLoginSuccess" broadcast then
                                // retries the failed uploads.
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OutboxActivity.this);
                                if (!TwitterUtils.isAuthenticatedDirect(prefs)) {
                                    UIUtil.showToast(OutboxActivity.this, getString(R.string.twitter_login_required));
                                    Intent intent = new Intent(OutboxActivity.this, ShareTwitter.class);
                                    intent.putExtra("requestMetaData", "");
                                    startActivity(intent);
                                } else {
                                	sendResendRequestToProvider(vur);
                                }
                            } else {
                            	sendResendRequestToProvider(vur);
                            }
						} else {
							// Drafts are not resent but opened in SendVMSActivity for editing.
							Provider.addEventToGA(OutboxActivity.this, "UI_Interaction", "EditDraft", "Outbox");

							Intent intent = new Intent(OutboxActivity.this,SendVMSActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							intent.putExtra("vmsUploadData", vur);
							startActivityForResult(intent, 3031);
						}
					}
                }
                
                
            }
            
            // Changes the mode of the given entry in place through getActionFromStep and
            // broadcasts it to the provider receiver, so the row shows the new mode on its next
            // redraw even before the provider replies. The event logged is the new mode's name.
            private void sendResendRequestToProvider(final VMSUploadRequest tmpVur){
                VMSUploadRequest vur = tmpVur;
                UploadMode prevMode = vur.getUploadMode();
                getActionFromStep(vur, prevMode);
    			Bundle b = new Bundle();
				b.putParcelable("requestMetaData", vur);
				Intent intent = new Intent("selnevik.vms.provider.receiver");
				intent.putExtras(b);
				sendBroadcast(intent,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
    			Provider.addEventToGA(OutboxActivity.this, "UI_Interaction", vur.getUploadMode().name(), "Outbox");
            }
        });

        mDialog.show();

    }
    
    /**
     * Builds a "id.startCrashedUploads" reference under the entry's auth id and sends it as a
     * NEW_SINGLE data request on "filter.upload.data" with compare level 2.
     */
    private void sendRequestToProviderForPendingUploads(VMSUploadRequest vur){
    	ReferenceId reqId = new ReferenceId();
		reqId.setId("id.startCrashedUploads");
		reqId.setParentId(new ReferenceId(Util.getAuthIdFromReferenceId(vur.getReqId()), null));
		
		Util.sendDataRequestToCP(OutboxActivity.this, reqId, "filter.upload.data", VMSCRequestMode.NEW_SINGLE, 2);
    }
    
    /**
     * Maps the current mode to the requested one: SEND becomes PAUSE, SAVE becomes CANCEL, and
     * PAUSE, CANCEL, FAILED and FAILED_WAITING_WIFI all become SEND. Any other mode is left
     * unchanged.
     */
    private void getActionFromStep(VMSUploadRequest vur, UploadMode uploadMode) {
        switch (uploadMode) {
            case SEND:
                vur.setUploadMode(UploadMode.PAUSE);
                break;
            case SAVE:
                vur.setUploadMode(UploadMode.CANCEL);
                break;
            case PAUSE:
                vur.setUploadMode(UploadMode.SEND);
                break;
            case CANCEL:
                vur.setUploadMode(UploadMode.SEND);
                break;
            case FAILED_WAITING_WIFI:
            case FAILED:
                vur.setUploadMode(UploadMode.SEND);
                break;
        }
    }
   
    /**
     * Asks for confirmation before deleting; only the OK button changes the entry, and cancel just
     * closes the dialog.
     */
    private void showAlertToConfirmDelete(final VMSUploadRequest vur){
    	mDialog = UIUtil.dismissDialog(mDialog);
        mDialog = UIUtil.showInformationDialogBox(this,true);
        ((TextView) mDialog.findViewById(R.id.alert_title)).setText(getString(R.string.vmsOutboxOptionDeleteItem));
        ((Button) mDialog.findViewById(R.id.cancel_delete)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
        ((Button) mDialog.findViewById(R.id.ok_delete)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The entry is marked DELETE and sent as a NEW_SINGLE request with compare level 2
				// and no intent filter. The row is not removed here; it changes only when the
				// provider's next outbox broadcast arrives.
				vur.setUploadMode(UploadMode.DELETE);
				vur.setIntentFilter(null);
				vur.setRequestMode(VMSCRequestMode.NEW_SINGLE );
		        vur.setVmscRequestModeParentCompareLevel(2);
		                
				Bundle b = new Bundle();
				b.putParcelable("requestMetaData", vur);
				Intent intent = new Intent("selnevik.vms.provider.receiver");
				intent.putExtras(b);
				sendBroadcast(intent,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
				Provider.addEventToGA(OutboxActivity.this, "UI_Interaction", "Delete", "Outbox");
			}
		});
        mDialog.show();
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the loading box is cancelled, so cancelling the load leaves the screen.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes mOutboxArr by the row position, which works because the adapter shows the same
        // list; taps before the first load or on an empty list do nothing.
        if (mOutboxArr != null && mOutboxArr.getOutboxArr()!=null && mOutboxArr.getOutboxArr().size() > 0) {
            VMSUploadRequest vur = mOutboxArr.getOutboxArr().get(position);
            if (null != vur) {
                showOptions(vur);
            }
        }
    }

}
