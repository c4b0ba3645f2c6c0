/*
 * The activity lets the user record a new video through a shared VideoCameraManager or pick one
 * from the device, preview it, then send it or discard it. Most of its state sits in static
 * volatile fields, so it outlives activity recreation, and onSaveInstanceState and
 * getDataFromSavedInstance back it up. Sending is done with broadcasts: useVideo posts a
 * conversion request and an upload intent built by getUploadIntent, each carrying a
 * VMSUploadRequest under "requestMetaData". An inner ResultReceiver, registered in onCreate,
 * collects GPS and network fixes. Location listeners are started and stopped by further
 * broadcasts, and the dialogs close the screen through deleteAndClose and finishActivity.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ActiveService;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.CommonContactListContainer;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.LocationData;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.structs.VideoFileInfo;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatOilSendVMSActivity extends Activity {

	private static final String TAG = StatOilSendVMSActivity.class.getSimpleName();

	/**
	 * Created lazily by getVCM. clearAll, clearAllLocal and releseVCM null it together with
	 * releaseVideoCameraManager, so the next getVCM call fetches a fresh manager.
	 */
	private static volatile VideoCameraManager vcm = null;

	/**
	 * Request code for the ACTION_GET_CONTENT chooser. onActivityResult handles it apart from
	 * every other code, and all other codes are forwarded to the camera manager.
	 */
	private static final int PICK_VIDEO = 1957;
	private static final int UNKNOWN_VIEW = -1;
	private static final int CAMERA_CAPTURE_VIEW = 1;
	private static final int VIDEO_PLAY_VIEW = 2;
	/**
	 * Records which external screen was last opened. It is saved under "current_visible_view" and
	 * reset to UNKNOWN_VIEW whenever the flow ends or fails.
	 */
	private static volatile int currentView = UNKNOWN_VIEW; // 1: camera capture
															// 2: Video play
	
	private static volatile VMSUploadRequest mVmsUploadRequest = null;
	/**
	 * Reference id from the launching intent. initRequiredParams takes the auth id for the request
	 * id from it. clearAllLocal keeps it, and only clearAll drops it.
	 */
	private static volatile ReferenceId mReferenceId = null;

	/**
	 * Holds the recorded-video info copied from the camera manager. On save it is refreshed from
	 * getVCM, and on restore it is pushed back into a manager that has none.
	 */
	private static volatile VideoFileInfo videoFileInfo = null;
	/**
	 * True for a video picked from the device and false for one recorded with the camera. It
	 * decides whether the view button opens an external player or the manager's play screen.
	 */
	private static volatile boolean mIsCreateFromFile = false;
	/**
	 * Content Uri of the picked video. The view button uses it in preference to a file Uri, and
	 * onActivityResult hands it to the manager as "PROVIDED_CAMERA_CAPTURE_DATA_URI".
	 */
	private static volatile Uri providedCameraCaptureVideoUri = null;

	Button createNewVideo;
	Button pickFromFile;
	
	Button sendasVms;
	Button viewVideo;
	Button recordAgain;

	/**
	 * Registered at most once, by registerDataReceiver, and unregistered in onDestroy.
	 */
	private ResultReceiver mReceiver;
	/**
	 * Latest fixes delivered by ResultReceiver. When both are present, the one with the smaller
	 * accuracy value goes into the request.
	 */
	private LocationData gpsLocation; // use for location
	private LocationData networkLocation; // use for location

	/**
	 * The single dialog shared by both dialog methods. Any open one is dismissed before a new one
	 * replaces it.
	 */
	private Dialog dialog = null;
	/**
	 * Request code used when a picked video is played. Its result brings back the send, view and
	 * record-again buttons.
	 */
	public static final int CUSTOM_ACTION_VIDEO_PLAY = 102;

	/**
	 * Form id from the "formid" extra or from saved state. getUploadIntent copies it into every
	 * request it builds.
	 */
	String formId = "";
	ImageView image = null;
	/**
	 * Intent data is read before saved state, so a reference id restored from the bundle overrides
	 * the intent's one. The receiver is registered before the layout is set, so fixes can arrive
	 * from the start.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getDataFromIntent();
		getDataFromSavedInstance(savedInstanceState);
		registerDataReceiver();
		
				
		setContentView(R.layout.statoil_send_page);
		image = ((ImageView) findViewById(R.id.vms_thumbnail));
		image.setImageResource(R.drawable.default_icon);
		AllScreensHeader allScreenHeader = (AllScreensHeader) findViewById(R.id.all_screens_header);
		TextView hederText = (TextView) allScreenHeader.findViewById(R.id.header_textview);
		hederText.setText((String) getString(R.string.app_form_title_3));
		
		
		createNewVideo = (Button)findViewById(R.id.create_new_video);
		pickFromFile= (Button) findViewById(R.id.pick_from_file);
		sendasVms = (Button) findViewById(R.id.send_video);
		viewVideo = (Button) findViewById(R.id.view_video);
		recordAgain = (Button) findViewById(R.id.record_again);
		
		
		createNewVideo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				image.setImageResource(R.drawable.default_icon);
				mIsCreateFromFile = false;
				// Runs before recording so that mVmsUploadRequest exists and has its request id,
				// which startVideoRecorder and onActivityResult read.
				initRequiredParams();
				startVideoRecorder();
			}
		});
	
		pickFromFile.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				image.setImageResource(R.drawable.default_icon);
				mIsCreateFromFile = true;
				// Must come before the chooser opens, because onActivityResult writes the picked
				// path into mVmsUploadRequest.
				initRequiredParams();
				Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
				mediaChooser.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				mediaChooser.setType("video/*");
				startActivityForResult(mediaChooser, PICK_VIDEO);
			}
		});
		
		sendasVms.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// useVideo broadcasts the conversion and upload requests first. clearAllLocal then
				// drops the static state, so the later deleteAndClose finds a null request and
				// sends no delete. The alert dialog closes the screen on OK or back.
				useVideo(true); 			
				clearAllLocal();
				showAlertDialogBox(1);

			}
		});
		
		viewVideo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A picked video plays in an external viewer, preferring the stored content Uri
				// over a file Uri built from the path. An empty or missing path does nothing.
				if (mIsCreateFromFile) {
					String pickedFilePath = "";
					if (mVmsUploadRequest != null && mVmsUploadRequest.getFilepath() != null) {
						pickedFilePath = mVmsUploadRequest.getFilepath();
					}
					if (pickedFilePath.length() > 0) {
						currentView = VIDEO_PLAY_VIEW;
						Uri uri = Uri.fromFile(new File(pickedFilePath));
						if (providedCameraCaptureVideoUri != null) {
							uri = providedCameraCaptureVideoUri;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						try {
							startActivityForResult(intent, CUSTOM_ACTION_VIDEO_PLAY);
						} catch (Exception e) {
							UIUtil.showToast(StatOilSendVMSActivity.this, getString(R.string.unableToGetFile));
							LogUploader.addLog(TAG, e);
						}
					}
				} else {
					currentView = VIDEO_PLAY_VIEW;
					// A recorded video is played by the camera manager's own screen.
					getVCM().displayVideoPlayScreen();
				}
			}
		});
		
		recordAgain.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				image.setImageResource(R.drawable.default_icon);
				// The delete request must go out before clearAllLocal, because
				// sendVMSDeleteRequest skips a null request. The button rows then return to their
				// first state, with create and pick showing.
				sendVMSDeleteRequest();
				getVCM().deleteAvaliableMediaFile();
				
				clearAllLocal();
				
				((LinearLayout) findViewById(R.id.button_Layout_1)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.button_Layout_2)).setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * getUploadIntent is called with media source 1 as a start event. The request it builds is
	 * handed to the manager only when FFmpeg compression is off, and the call also starts
	 * ActiveService. mVmsUploadRequest must already exist with a request id.
	 */
	void startVideoRecorder() {
		Intent startIntent = this.getUploadIntent(this, 1, false, true);
		if (!Util.isFFMpegCompressionEnabled(this)) {
			getVCM().setVmsUploadRequest((VMSUploadRequest) startIntent
					.getParcelableExtra("requestMetaData"));
		}
		getVCM().setVideoCameraManagerBusy(false);

		// This local shadows the static field, so the recording screen receives null and the field
		// is not changed.
		Uri providedCameraCaptureVideoUri= null;
		UIUtil.showToast( this,
				this.getString(R.string.cameraQualityTipFasterSending),
				Toast.LENGTH_LONG);
		getVCM().displayVideoCameraRecordingScreen(this, providedCameraCaptureVideoUri);
		currentView = CAMERA_CAPTURE_VIEW;
	}
	
	/**
	 * Confirmation shown for the hardware back key. OK stops location updates, sends the delete
	 * request, releases the manager and finishes with jumpwhere stored, while cancel only closes
	 * the dialog.
	 */
	void showConfirmationDialogBox(boolean isFromFooter,final int jumpwhere) {
		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(this,false);
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(getString(R.string.alertdialogtext));
		TextView description = (TextView) dialog.findViewById(R.id.new_version);
		description.setText(getString(R.string.formdatalostalert));
		Button ok_button = (Button) dialog.findViewById(R.id.ok_delete);
		ok_button.setText(getString(R.string.buttonOK));
		Button cancel_button = (Button) dialog.findViewById(R.id.cancel_delete);
		cancel_button.setText(getString(R.string.buttonCancel));
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent iGpsUnregister = new Intent("unRegisterLocationListener");
				sendBroadcast(iGpsUnregister, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
				deleteAndClose();
				finishActivity(jumpwhere);
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Back dismisses the dialog only when isFromFooter is true. The event is reported
				// as not consumed, so the dialog's default back handling still runs; every other
				// key is swallowed.
				boolean isKeyEventConsumed = true; // by default key event will be
													// consumed.

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (isFromFooter == true) {
						dialog.dismiss();
					}
					isKeyEventConsumed = false; // not consumed, so the event
												// propagates further.
				}
				return isKeyEventConsumed;
			}
		});

		dialog.show();
	}
	
	/**
	 * Information dialog shown after sending, with the cancel button hidden. OK and the back key
	 * both run the same close sequence.
	 */
	void showAlertDialogBox(final int jumpwhere) {
		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(this,false);
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText("");
		TextView description = (TextView) dialog.findViewById(R.id.new_version);
		description.setText(getString(R.string.statoil_sendpage_text5));
		Button ok_button = (Button) dialog.findViewById(R.id.ok_delete);
		ok_button.setText(getString(R.string.buttonOK));
		Button cancel_button = (Button) dialog.findViewById(R.id.cancel_delete);
		cancel_button.setVisibility(View.GONE);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent iGpsUnregister = new Intent("unRegisterLocationListener");
				sendBroadcast(iGpsUnregister, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
				deleteAndClose();
				finishActivity(jumpwhere);
			}
		});
		

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				boolean isKeyEventConsumed = true; // by default key event will be
													// consumed.

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					
						// Back does the full close here as well, so the user cannot stay on the
						// screen after sending.
						dialog.dismiss();		
						Intent iGpsUnregister = new Intent("unRegisterLocationListener");
						sendBroadcast(iGpsUnregister, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
						deleteAndClose();
						finishActivity(jumpwhere);
				
					isKeyEventConsumed = false; // not consumed, so the event
												// propagates further.
				}
				return isKeyEventConsumed;
			}
		});

		dialog.show();
	}
	
	/**
	 * Keeps an existing request and creates one only when none is held. With a reference id, the
	 * request id becomes "id.outbox" whose parent is the current time in milliseconds, whose own
	 * parent holds the auth id. For example, a time of 123456 gives parent id "123456", which
	 * onActivityResult later uses as the file-name id.
	 */
	private void initRequiredParams() {
		if (mVmsUploadRequest == null) {
			mVmsUploadRequest = new VMSUploadRequest();
		}

		if (mReferenceId != null) {
			ReferenceId refId = new ReferenceId();
			refId.setId("id.outbox");
			refId.setParentId(new ReferenceId(String.valueOf(System
					.currentTimeMillis()), new ReferenceId(Util
					.getAuthIdFromReferenceId(mReferenceId), null)));
			mVmsUploadRequest.setReqId(refId);
		}
		
		// Location listening starts only when the settings allow GPS use. The fixes arrive later
		// through ResultReceiver.
		if (Util.isGPSLocationUseAllowed(this)) {
			Intent i = new Intent("registerLocationListener");
			sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
		}
	}
	
	/**
	 * The null check prevents registering twice. The permission argument limits which senders can
	 * reach the receiver.
	 */
	public void registerDataReceiver() {
		if (this.mReceiver == null) {
			this.mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("gpsLocationReceiver");
			filter.addAction("networkLocationReceiver");
			filter.addAction("filter.getMediaConversionThumbInfo");
			filter.addAction("filter.killYourselfNow");
			registerReceiver(this.mReceiver, filter, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);
		}
	}


	/**
	 * Resets every static field, including the reference id. clearAllLocal below does the same but
	 * keeps mReferenceId, so a new recording on this screen still gets an auth id.
	 */
	public static void clearAll() {
		vcm = null;
		VideoCameraManager.releaseVideoCameraManager();

		currentView = UNKNOWN_VIEW;
		mVmsUploadRequest = null;
		mReferenceId = null;
		videoFileInfo = null;
		mIsCreateFromFile = false;

		providedCameraCaptureVideoUri = null;
	}
	
	public static void clearAllLocal() {
		vcm = null;
		VideoCameraManager.releaseVideoCameraManager();

		currentView = UNKNOWN_VIEW;
		mVmsUploadRequest = null;
		videoFileInfo = null;
		mIsCreateFromFile = false;

		providedCameraCaptureVideoUri = null;
	}
	
	/**
	 * The upload request, video info and Uri are taken from the bundle only when their static
	 * copies are null, as after the process was killed. The reference id, source flag, view and
	 * form id are always taken from the bundle.
	 */
	private void getDataFromSavedInstance(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			if(mVmsUploadRequest == null) {
				mVmsUploadRequest = savedInstanceState.getParcelable("vmsUploadData");
			}

			mReferenceId = savedInstanceState.getParcelable("reference_id");
			mIsCreateFromFile = savedInstanceState.getBoolean("isCreateFromFile",false);

			// Without a default, a missing key gives 0, which matches none of the view constants.
			currentView = savedInstanceState.getInt("current_visible_view");
			formId = savedInstanceState.getString("formid");

			if(videoFileInfo == null) {
				videoFileInfo = (VideoFileInfo)savedInstanceState.getParcelable("videoFilePath");
				// getVCM creates the manager here if needed. The restored info is pushed in only
				// when the manager lacks its own.
				if(getVCM().getAvaliableVideoFileInfo() == null) {
					getVCM().setAvaliableVideoFileInfo(videoFileInfo);
				}
			}
			
			if (providedCameraCaptureVideoUri == null) {
				providedCameraCaptureVideoUri = savedInstanceState.getParcelable("PROVIDED_CAMERA_CAPTURE_DATA_URI");
			}
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("reference_id", mReferenceId);
		outState.putParcelable("vmsUploadData", mVmsUploadRequest);

		outState.putBoolean("isCreateFromFile", mIsCreateFromFile);

		outState.putInt("current_visible_view", currentView);
		outState.putString("formid", formId);

		// Refreshes the static copy from the manager before saving. Null info or a null Uri are
		// simply not written.
		videoFileInfo = getVCM().getAvaliableVideoFileInfo();
		if(videoFileInfo != null) {
			outState.putParcelable("videoFilePath", videoFileInfo);
		}
		if (providedCameraCaptureVideoUri != null) {
			outState.putParcelable("PROVIDED_CAMERA_CAPTURE_DATA_URI", providedCameraCaptureVideoUri);
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Missing extras leave mReferenceId and formId null.
	 */
	private void getDataFromIntent(){
		Intent intent = getIntent();
		if(intent != null){
			mReferenceId = (ReferenceId)intent.getParcelableExtra("reference_id");
			formId = intent.getStringExtra("formid");
		}
	}
	
	/**
	 * Static state is not cleared here, so it survives a configuration-driven recreation.
	 */
	protected void onDestroy() {
		LogUploader.addLog(TAG, "onDestroy()");
		if (this.mReceiver != null)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	VideoCameraManager getVCM() {
		if (vcm == null) {
			vcm = VideoCameraManager.getVideoCameraManager(this);
		}
		return vcm;
	}
	
	void releseVCM() {
		VideoCameraManager.releaseVideoCameraManager();
		vcm = null;
	}
	
	/**
	 * Inserts a MediaStore video row whose title is the generated file path. The Uri the resolver
	 * returns is both stored and returned.
	 */
	private Uri createProvidedCameraCaptureVideoUri(String uniqueId) {
		String filePath = genrateFilePath(uniqueId, VMSConstants.videoExtension);

		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, filePath);
		
		providedCameraCaptureVideoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		return providedCameraCaptureVideoUri;
	}
	
	/**
	 * Builds two nested folders under external storage, one mkdir per level; an existing folder is
	 * left as is. For id "123" the result is the inner folder, then "/", then the file prefix,
	 * "123" and the extension.
	 */
	private String genrateFilePath(String uniqueId, String format) {
		String cameraDirPath = Environment.getExternalStorageDirectory().toString() + VMSConstants.cameraFolderInDevice;
		new File(cameraDirPath).mkdir();
		cameraDirPath = cameraDirPath + VMSConstants.cameraFolderInDevice1; 
		new File(cameraDirPath).mkdir();
		
		String fileName = VMSConstants.optimizedFileStartName + uniqueId + format;

		String filePath = cameraDirPath + "/" + fileName;
		return filePath;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_VIDEO) {
			// A cancelled pick or missing data stops location updates and releases the manager.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri selectedVideoLocation = data.getData();
				if (selectedVideoLocation != null) {
					String path = getPath(selectedVideoLocation);
					// A null path shows a toast. A path whose file does not exist changes nothing,
					// and the first button row stays visible.
					if (path != null) {
						File f = new File(path);
						if (f != null && f.exists()) {
							this.mVmsUploadRequest.setFileExt("mp4");
							// File type 0 is what useVideo checks before broadcasting a conversion
							// request.
							this.mVmsUploadRequest.setFileType(0);
							providedCameraCaptureVideoUri = selectedVideoLocation;
							this.mVmsUploadRequest.setFilepath(path);
							((LinearLayout) findViewById(R.id.button_Layout_1)).setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.button_Layout_2)).setVisibility(View.VISIBLE);
						}
					} else {
						UIUtil.showToast( this, this.getString(R.string.unableToGetFile));
						currentView = UNKNOWN_VIEW;
						releseVCM();
					}
				}
			} else {
				currentView = UNKNOWN_VIEW;
				Intent i = new Intent("unRegisterLocationListener");
				sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
				releseVCM();
			}
		} else {
			// Results from other requests get the picked content Uri attached before the manager
			// handles them.
			if (data != null && providedCameraCaptureVideoUri != null) {
				data.putExtra("PROVIDED_CAMERA_CAPTURE_DATA_URI", providedCameraCaptureVideoUri);
			}
			getVCM().onActivityResult(requestCode, resultCode, data);

			if (requestCode == CUSTOM_ACTION_VIDEO_PLAY) {
				((LinearLayout) findViewById(R.id.button_Layout_1)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.button_Layout_2)).setVisibility(View.VISIBLE);
			} else if (getVCM().getAvaliableVideoFileInfo() == null) {
				try {
					String fileNameonSdCard = genrateFilePath(mVmsUploadRequest.getReqId().getParentId().getId(), VMSConstants.videoExtension);
					File file = new File(fileNameonSdCard);
					file.delete();
				} catch (Throwable t) {
				}
				currentView = UNKNOWN_VIEW;
				releseVCM();
			} else {
				// The recorded file's path is copied into the request and tagged as mp4, type 0.
				videoFileInfo = getVCM().getAvaliableVideoFileInfo();
				this.mVmsUploadRequest.setFilepath(videoFileInfo.getFilePath());
				this.mVmsUploadRequest.setFileExt("mp4");
				this.mVmsUploadRequest.setFileType(0);

				((LinearLayout) findViewById(R.id.button_Layout_1)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.button_Layout_2)).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Reads the DATA column through managedQuery. It returns null when the query has no row or
	 * throws, including for a null cursor, and the error is logged.
	 */
	public String getPath(Uri uri) {
		String filePath = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
		return filePath;
	}
	
	private void useVideo(boolean isSendingNow) {
		LogUploader.addLog(TAG, "useVideo()    sendingNow = " + isSendingNow);
		// Nothing happens when isSendingNow is false.
		if (isSendingNow) {

			// back up reference id
			ReferenceId refId = new ReferenceId();
			refId.setId("id.outbox");
			// The request id is reset to "id.outbox" while the parent chain is kept. This needs a
			// request id set by initRequiredParams.
			refId.setParentId(this.mVmsUploadRequest.getReqId().getParentId());

			this.mVmsUploadRequest.setReqId(refId);
			// A type-0 request sends a conversion broadcast before the recipient, location and
			// mode fields below are set.
			if (this.mVmsUploadRequest.getFileType() == 0) {
				LogUploader.addLog(TAG, "useVideo()    compression = false   filetype = 0");
				sendConversionRequestDataToProvider();
			}

			LogUploader.addLog(TAG, "useVideo()    making SendVMSactivity intent  with VMSUploadrequest object");
			this.mVmsUploadRequest.setTitle("");

			CommonContactListContainer selectedContactsArrayForSendingVMS = new CommonContactListContainer();

			// The recipient list always holds a single fixed contact, with contact type 1 and its
			// number equal to its msisdn.
			ArrayList<CommonContactsData> cDataList = new ArrayList<CommonContactsData>();
			CommonContactsData cData = new CommonContactsData();
			cData.setMsisdn("77960");
			cData.setContact_type(1);
			cData.setNumber(cData.getMsisdn());
			cDataList.add(cData);
			selectedContactsArrayForSendingVMS.setCommonContactList(cDataList);
			this.mVmsUploadRequest.setSelectedContactsArrayForSendingVMS(selectedContactsArrayForSendingVMS);

			// The lower accuracy value wins and a tie goes to GPS. For example, GPS 12 against
			// network 40 picks GPS, and if only one fix exists it is used.
			if (gpsLocation != null && networkLocation != null) {
				if (gpsLocation.getAccuracy() <= networkLocation.getAccuracy()) { // the
																					// less
																					// the
																					// better
					this.mVmsUploadRequest.setLocationData(gpsLocation);
				} else {
					this.mVmsUploadRequest.setLocationData(networkLocation);
				}
			} else {
				if (gpsLocation != null) {
					this.mVmsUploadRequest.setLocationData(gpsLocation);
				} else if (networkLocation != null) {
					this.mVmsUploadRequest.setLocationData(networkLocation);
				}
			}

			this.mVmsUploadRequest.setUploadMode(UploadMode.SEND);
			this.mVmsUploadRequest.setUploadMethodType(1);
			this.mVmsUploadRequest.setIntentFilter("filter.upload.data");
			this.mVmsUploadRequest.setCreationTimeOfVms(Util.getCurentDateTimeForOutboxDate());

			// A second broadcast carries the upload intent with media source 2 to the provider
			// receiver.
			if (this.mVmsUploadRequest.getFileType() == 0) {
				LogUploader.addLog(TAG, "useVideo()    fileType = 0   compression = false");
				Intent i = getUploadIntent(this, 2, false, true);
				sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
			}

			LogUploader.addLog(TAG, "useVideo()    Started SendVMSActivity screen " );

			currentView = UNKNOWN_VIEW;

		}
	}
	
	/**
	 * Builds a fresh request from the current one's fields plus fixed share type, step, mode and
	 * URL. It then replaces its HTTP headers and starts ActiveService on every call, so
	 * mVmsUploadRequest and its request id must be set beforehand.
	 */
	private Intent getUploadIntent(Context ctx, int mediaSourceType, boolean isStopEvent, boolean isStartEvent) {
		VMSUploadRequest uploadRequest = new VMSUploadRequest();
		uploadRequest.setReqId(this.mVmsUploadRequest.getReqId());
		uploadRequest.setIntentFilter("filter.upload.data");

		uploadRequest.setFilepath(this.mVmsUploadRequest.getFilepath());
		uploadRequest.setFileExt(this.mVmsUploadRequest.getFileExt());
		uploadRequest.setFileType(this.mVmsUploadRequest.getFileType());
		uploadRequest.setTypeOfShare(6);
		uploadRequest.setStatOilformId(formId);
		uploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_IN_PROGRESS);
		uploadRequest.setTitle(this.mVmsUploadRequest.getTitle());

		uploadRequest.setSelectedContactsArrayForSendingVMS(this.mVmsUploadRequest.getSelectedContactsArrayForSendingVMS());

		uploadRequest.setLocationData(this.mVmsUploadRequest.getLocationData());
		uploadRequest.setUploadMode(UploadMode.SEND);
		uploadRequest.setUploadMethodType(1);
		uploadRequest.setCreationTimeOfVms(this.mVmsUploadRequest.getCreationTimeOfVms());
		uploadRequest.setMediaSourceType(mediaSourceType);

		String serverURL = Util.getUploadURL(ctx, "uploader.media.example/postvideo.ashx");
		uploadRequest.setUrl(serverURL);

		ContentProviderManager.fillVMSCRequestHttpAttributes(this,uploadRequest, null,true, true, 30000, 0, "POST");
		Map<String, String> httpHeader = new HashMap<String, String>();
		httpHeader.put("X-RAW-HTTP_VERB", "POST");
		// The new map replaces whatever headers fillVMSCRequestHttpAttributes set, keeping only
		// its Range value. For example, with no Range value the header becomes "0".
		httpHeader.put("Range",(uploadRequest.getHttpHeaders().get("Range") != null ? (String) uploadRequest.getHttpHeaders().get("Range"): String.valueOf(0)));
		httpHeader.put("AccountId", VMSConstants.ACCOUNT_ID);
		httpHeader.put("AuthId", Util.getAuthIdFromReferenceId(uploadRequest.getReqId()));
		// RequestId is added only when the request id has a parent, which holds the time-based id
		// from initRequiredParams.
		if (uploadRequest.getReqId().getParentId() != null) {
			httpHeader.put("RequestId", uploadRequest.getReqId().getParentId().getId());
		}
		httpHeader.put("ContentType", uploadRequest.getFileExt());
		uploadRequest.setHttpHeaders(httpHeader);
		uploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE);
		uploadRequest.setVmscRequestModeParentCompareLevel(2);
		startService(new Intent(this, ActiveService.class));

		String filter = "selnevik.vms.provider.receiver";
		// Only a camera-source stop event goes to the camera stop receiver; every other
		// combination goes to the provider receiver.
		if (1 == mediaSourceType && isStopEvent) {
			filter = "camera.event.rec.stop.receiver";
		}

		Intent i = new Intent(filter);
		i.putExtra("requestMetaData", uploadRequest);
		return i;
	}
	
	/**
	 * Broadcasts the same unregister action that the dialog handlers send inline.
	 */
	private void stopLocationProvider() {
		Intent i = new Intent("unRegisterLocationListener");
		sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
	}
	
	private void sendConversionRequestDataToProvider() {
		LogUploader.addLog(TAG, "sendConversionRequestDataToProvider()    sending BR to provider for starting compression of the video");
		this.mVmsUploadRequest.setUploadMode(UploadMode.CONVERSION);
		// The step is set to in-progress only when FFmpeg is enabled and the file type is not 1.
		// In every other case it is marked done at once, and media source 2 is set below.
		if (Util.isFFMpegCompressionEnabled(this) && 1 != mVmsUploadRequest.getFileType()) { //if ffmpeg is enabled and no need to apply in image
			// Upload step only for ffmpeg
			this.mVmsUploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_IN_PROGRESS);
		} else {
			this.mVmsUploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_DONE);
		}
		this.mVmsUploadRequest.setIntentFilter("filter.upload.data");// which intent/activity you want to be informed after provider has completed conversion
		this.mVmsUploadRequest.setMediaSourceType(2);

		Bundle bundle = new Bundle();
		bundle.putParcelable("requestMetaData", this.mVmsUploadRequest);
		Util.getLogVMSUploadrequest(0, TAG, "sendConversionRequestDataToProvider()", mVmsUploadRequest);
		Intent intent = new Intent("selnevik.vms.provider.receiver");
		intent.putExtras(bundle);
		sendBroadcast(intent,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
	}
	
	/**
	 * Uses the same choice rule as useVideo and returns null when neither fix has arrived.
	 */
	private LocationData fillLocationIntoIntent() {
		LocationData targetLocationData = null;

		if (gpsLocation != null && networkLocation != null) {
			if (gpsLocation.getAccuracy() <= networkLocation.getAccuracy()) { // the
																				// less
																				// the
																				// better
				targetLocationData = gpsLocation;
			} else {
				targetLocationData = networkLocation;
			}
		} else {
			if (gpsLocation != null) {
				targetLocationData = gpsLocation;
			} else if (networkLocation != null) {
				targetLocationData = networkLocation;
			}
		}
		return targetLocationData;
	}
	
	public class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			Bundle extras = intent.getExtras();
			// Broadcasts without extras are ignored, including the finish action.
			if (extras != null) {
				if (intent.getAction().equalsIgnoreCase("gpsLocationReceiver")) {// gps
																					// location
					gpsLocation = (LocationData) extras.getParcelable("requestMetaData");
					if (gpsLocation != null) {
						// Stores the fix as comma-separated source, latitude, longitude, accuracy
						// and altitude under "currentLocation"; a network fix below overwrites the
						// same key.
						ContentProviderManager.setValueIntoKeyValueTable(StatOilSendVMSActivity.this,
								"currentLocation", String.valueOf(gpsLocation
										.getDataSource())
										+ ","
										+ gpsLocation.getLat()
										+ ","
										+ gpsLocation.getLon()
										+ ","
										+ gpsLocation.getAccuracy()
										+ ","
										+ gpsLocation.getAltitude());
						// if we have got gps location then no need to check
						// network location
						Intent i = new Intent("unRegisterNetworkLocationListener");
						sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
					}
				} else if (intent.getAction().equalsIgnoreCase("networkLocationReceiver")) {// network
																							// location
					networkLocation = (LocationData) extras.getParcelable("requestMetaData");
					if (networkLocation != null) {
						ContentProviderManager.setValueIntoKeyValueTable(StatOilSendVMSActivity.this, "currentLocation", String.valueOf(networkLocation.getDataSource()) + "," + networkLocation.getLat() + ","
										+ networkLocation.getLon() + ","+ networkLocation.getAccuracy() + ","+ networkLocation.getAltitude());
					}
				} else if (intent.getAction().equalsIgnoreCase("filter.getMediaConversionThumbInfo")) {
					new Handler().post(new Runnable() {
						public void run() {

						}
					});
				} else if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
					// Lets another component close this screen by broadcasting
					// "filter.killYourselfNow".
					StatOilSendVMSActivity.this.finish();
				}
			}
		}
	}
	
	/**
	 * The delete request is sent before the manager is released, and it is skipped when no request
	 * is held.
	 */
	private void deleteAndClose() {
		sendVMSDeleteRequest();
		currentView = UNKNOWN_VIEW;
		releseVCM();
	}
	/**
	 * Does nothing when no request is held. It sends the request in DELETE mode with no intent
	 * filter, so no reply filter is attached.
	 */
	private void sendVMSDeleteRequest() {
		if (this.mVmsUploadRequest != null) {
			this.mVmsUploadRequest.setUploadMode(UploadMode.DELETE);
			this.mVmsUploadRequest.setIntentFilter(null);
			this.mVmsUploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE);
			this.mVmsUploadRequest.setVmscRequestModeParentCompareLevel(2);
			Bundle bundle = new Bundle();
			bundle.putParcelable("requestMetaData", this.mVmsUploadRequest);
			Intent intent = new Intent("selnevik.vms.provider.receiver");
			intent.putExtras(bundle);
			sendBroadcast(intent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
		}
	}
	/**
	 * Back always opens the confirmation with isFromFooter false and is consumed here. Other keys
	 * get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyEventConsumed = true; // by default key event will be
											// consumed.

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmationDialogBox(false,1);
		} else {
			isKeyEventConsumed = super.onKeyDown(keyCode, event);
		}
		return isKeyEventConsumed;
	}
	
	/**
	 * Same signature as Activity.finishActivity(int), so it overrides it. It stores jumpwhere in
	 * the "account_data" preferences with a synchronous commit, then finishes as cancelled without
	 * a transition animation.
	 */
	public void finishActivity(int jumpwhere) {
		SharedPreferences pref = getSharedPreferences("account_data", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("jumptowhichfootervalue", jumpwhere);
		editor.commit();
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, 0);
	}
}
