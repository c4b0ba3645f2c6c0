/*
 * Runs one media-sending flow. It reads its setup from the launching intent and any saved state,
 * then does one of four things: opens a picker for a video or image, launches the camera for a
 * still picture, hands a text message straight to SendVMSActivity, or shows the video recording
 * screen through VideoCameraManager. Results return through onActivityResult, which records the
 * chosen file in the shared upload request and posts SHOW_OPTIONS to the handler. The options
 * dialog then sends, plays, records again or cancels. Sending passes the request to
 * SendVMSActivity and broadcasts upload, conversion or delete requests to provider receivers,
 * while a registered receiver collects GPS and network locations. Most flow state sits in static
 * volatile fields, so it persists when the instance is recreated in the same process, and clearAll
 * resets it.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ActiveService;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Static fields are shared by every instance in the process, so a recreated activity (for example
 * after rotation) sees the previous instance's request, view and manager. Instance fields start
 * empty and are filled again from the intent and the saved bundle.
 */
public class ManageVMSActivity extends Activity {

    // Activity view identifier Fields
    public static final int CUSTOM_ACTION_VIDEO_PLAY = 102;
    /**
     * Values stored in currentView. onCreate treats UNKNOWN_VIEW as "nothing started yet" and
     * begins a fresh capture or pick. Any other value makes it resume by showing the options
     * dialog.
     */
    private static final int CAMERA_CAPTURE_VIEW = 1;
    private static final int VIDEO_PLAY_VIEW = 2;
    private static final int OPTION_MENU_VIEW = 3;
    private static final int UNKNOWN_VIEW = -1;
    /**
     * Request codes for startActivityForResult. onActivityResult matches these three; every other
     * request code is forwarded to VideoCameraManager.
     */
    private static final int PICK_VIDEO = 1957;
    private static final int TAKE_PICTURE = 1958;
    private static final int PICK_IMAGE = 1959;
    /**
     * Message codes for han. SEND_VIDEO_AS_VMS equals CUSTOM_ACTION_VIDEO_PLAY (both 102), so a
     * playback started with CUSTOM_ACTION_VIDEO_PLAY returns to onActivityResult with request code
     * 102. It then takes the SEND_VIDEO_AS_VMS branch, which reopens the options.
     */
    private final int SHOW_OPTIONS = 101;
    private final int SEND_VIDEO_AS_VMS = 102;
    // logger reference
    private static final String TAG = ManageVMSActivity.class.getSimpleName();
    // reference to alert dialog
    private static volatile Dialog mDialog;
    // reference to video camera handler/screen manager volatile
    private static volatile VideoCameraManager vcm = null;
    // current active view
    private static volatile int currentView = UNKNOWN_VIEW;
    // intent data object which include filepath,filetype and filecategory
    private static volatile VMSUploadRequest mVmsUploadRequest = null;
    /**
     * Reference the auth id is taken from when request ids are built in initRequiredParams and
     * sendTextMessage.
     */
    private static volatile ReferenceId mReferenceId = null;
    private static volatile VideoFileInfo videoFileInfo = null;
    /**
     * mIsCreateFromFile and mIsTakePicture together pick the flow. From file with picture opens
     * the image picker, from file without picture opens the video picker, picture alone opens the
     * camera, and neither opens the recorder.
     */
    private static volatile boolean mIsCreateFromFile = false;
    private static volatile boolean mIsTakePicture = false;
    private static volatile boolean mIsTextMessage = false;
    private static volatile Uri providedCameraCaptureVideoUri = null;
    /**
     * Registered once per instance by registerDataReceiver and unregistered in onDestroy.
     */
    private ResultReceiver mReceiver;
    /**
     * Filled from the launching intent or by ResultReceiver. When both are set, useVideo forwards
     * the one with the smaller accuracy value.
     */
    private LocationData gpsLocation;
    private LocationData networkLocation;
    private AlertDialog mVmsOptionsMenuAlert = null;
    private AlertDialog mVmsSaveDeleteAlert = null;
    /**
     * Only passed through unchanged to SendVMSActivity.
     */
    private boolean isFromAlert = false;

    /**
     * Shows the options menu or sends the current media as a VMS.
     */
    Handler han = new Handler() {
        // Runs on the thread whose looper created the handler. For an activity field that is the
        // UI thread, so showOptions and useVideo touch views and dialogs there.
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case SHOW_OPTIONS:
                        currentView = OPTION_MENU_VIEW;
                        showOptions();
                        break;
                    case SEND_VIDEO_AS_VMS:
                        // Any Throwable raised while sending is caught and dropped at this point.
                        try {
                            useVideo(true);
                        } catch (Throwable e) {
                        }
                        break;
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared first so a text-message flag left in the static field by an earlier instance has
        // no effect unless the intent or saved state sets it again.
        mIsTextMessage = false;
        super.onCreate(savedInstanceState);
        // Intent values are read first and saved-state values second, so on recreation the bundle
        // overrides the flags and current view. The upload request is the exception: the bundle's
        // copy is used only when the static field is still null.
        getDataFromIntent();
        getDataFromSavedInstance(savedInstanceState);
        registerDataReceiver();
        // A dialog still held in the static field belongs to a previous instance's window. It is
        // dismissed and dropped here, and any exception from that dismissal is ignored.
        if (mDialog != null) {
            try {
                mDialog.dismiss();
                mDialog = null;
            } catch (Exception e) {
            }
        }
        //use to initialise expected variable
        initRequiredParams();
        //Check for camera captured Image and video
        if (mIsCreateFromFile && !mIsTakePicture && (savedInstanceState == null || currentView == UNKNOWN_VIEW)) {
            // The pickers open only on a fresh start or when no view had begun. A recreated
            // instance with a view already in progress falls through to the final branch and
            // reopens the options.
            Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
            mediaChooser.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mediaChooser.setType("video/*");
            startActivityForResult(mediaChooser, PICK_VIDEO);
        } else if (mIsCreateFromFile && mIsTakePicture && (savedInstanceState == null || currentView == UNKNOWN_VIEW)) {
            // Same picker flow as above, but limited to images. Its result arrives under
            // PICK_IMAGE.
            Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
            mediaChooser.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mediaChooser.setType("image/*");
            startActivityForResult(mediaChooser, PICK_IMAGE);
        } else if (!mIsCreateFromFile && mIsTakePicture && currentView == UNKNOWN_VIEW) {
            // The camera launches only while no view is active, so a recreation after the camera
            // opened does not start it twice.
            takePicture();
        } else if (mIsTextMessage) {
            // Text messages need no media. sendTextMessage forwards straight to SendVMSActivity
            // and finishes this screen.
            sendTextMessage();
        } else if (UNKNOWN_VIEW == currentView) {
            // getUploadIntent builds a request with mediaSourceType 1 and also starts
            // ActiveService. The returned intent is not broadcast here; only its request is handed
            // to VideoCameraManager, and only when compression is off.
            Intent startIntent = getUploadIntent(ManageVMSActivity.this, 1, false, true);

            //if compression is off then set video manager
            if (!(Util.isFFMpegCompressionEnabled(this))) {
                getVCM();
                VideoCameraManager.setVmsUploadRequest((VMSUploadRequest) startIntent.getParcelableExtra("requestMetaData"));
            }
            // Marks the manager not busy before the recording screen is shown.
            getVCM().setVideoCameraManagerBusy(false);
            // This local shadows the static field of the same name, so the recording screen
            // receives null and the static value stays unchanged.
            Uri providedCameraCaptureVideoUri = null;

            UIUtil.showToast(this, getString(R.string.cameraQualityTipFasterSending), Toast.LENGTH_LONG);
            getVCM().displayVideoCameraRecordingScreen(this, providedCameraCaptureVideoUri);
            // Recording the view state means a recreation during recording goes to the options
            // branch instead of opening the recorder again.
            currentView = CAMERA_CAPTURE_VIEW;
        } else {
            // show the options for the selected or captured media
            han.sendEmptyMessage(SHOW_OPTIONS);
        }
    }

    /**
     * initialize camera picture handler
     */
    private void takePicture() {
        // Guard against launching the camera again while a capture is already in progress.
        if (currentView != CAMERA_CAPTURE_VIEW) {
            long dateTaken = System.currentTimeMillis();
            // The prefix plus the current time in milliseconds gives the temp-file prefix.
            // createTempFile then adds its own generated digits and the picture extension, so two
            // calls in the same millisecond still get different files.
            String filename = VMSConstants.optimizedFileStartName
                    + String.valueOf(dateTaken);
            String imageDirectory = Environment
                    .getExternalStorageDirectory().toString()
                    + VMSConstants.folderForCameraPictures;
            File imgDirFile = new File(imageDirectory);
            // The result of mkdirs is not checked. If the folder cannot be created, createTempFile
            // throws, image stays null and no camera is launched, which leaves currentView
            // unchanged.
            imgDirFile.mkdirs();
            File image = null;
            try {
                image = File.createTempFile(filename, VMSConstants.picExtension,
                        imgDirFile);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (null != image) {
                // Stored as a bare path so the TAKE_PICTURE result can rebuild the File from
                // toString().
                providedCameraCaptureVideoUri = Uri.parse(image.getAbsolutePath());
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // EXTRA_OUTPUT asks the camera app to write the full picture into this temp file
                // instead of returning a thumbnail in the result data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(image));
                startActivityForResult(intent, TAKE_PICTURE);
                // Set only after a successful launch, which arms the guard above.
                currentView = CAMERA_CAPTURE_VIEW;
            }
        }
    }

    /**
     * use to initialise expected variable
     */
    private void initRequiredParams() {
        // Makes sure later steps always have a request object to write into, even when neither the
        // intent nor the saved state supplied one.
        if (mVmsUploadRequest == null) {
            mVmsUploadRequest = new VMSUploadRequest();
        }
        // Builds the request id "id.outbox" with a parent whose id is the current time in
        // milliseconds and whose own parent carries the auth id. That timestamp names the
        // recording file in genrateFilePath and is sent as the RequestId header. Without a
        // reference id the request keeps whatever id it already had.
        if (mReferenceId != null) {
            ReferenceId refId = new ReferenceId();
            refId.setId("id.outbox");
            refId.setParentId(new ReferenceId(String.valueOf(System
                    .currentTimeMillis()), new ReferenceId(Util
                    .getAuthIdFromReferenceId(mReferenceId), null)));
            mVmsUploadRequest.setReqId(refId);
        }
        //	only run if allowed by user and send a request to receive current device location
        if (Util.isGPSLocationUseAllowed(this)) {
            // The location replies come back as the gpsLocationReceiver and
            // networkLocationReceiver actions that ResultReceiver listens for. Every cancel path
            // sends unRegisterLocationListener to stop them.
            Intent i = new Intent("registerLocationListener");
            sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
        }
    }

    /**
     * sending start recording broadcast  to provider
     */
    private void sendStartRecordingBroadcastDataToProvider() {
        // Reads the static field once so the null check and the later uses see the same object.
        VMSUploadRequest vmsUploadRequest = mVmsUploadRequest;
        if (vmsUploadRequest != null) {
            vmsUploadRequest.setUploadMode(UploadMode.RECORDING);
            vmsUploadRequest.setUploadStep(UploadModeSendStep.RECORDING_STARTED);
            // Needs a request id with a parent, which initRequiredParams sets only when a
            // reference id was known; otherwise this dereference throws NullPointerException. The
            // path is the one genrateFilePath builds for that timestamp id.
            vmsUploadRequest.setFilepath(genrateFilePath(mVmsUploadRequest
                    .getReqId().getParentId().getId(), VMSConstants.videoExtension));
            Intent i = new Intent("selnevik.vms.provider.receiver");
            i.putExtra("requestMetaData", vmsUploadRequest);
            sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
        }
    }


    /**
     * sending stop recording broadcast  to provider
     */
    private void sendStopRecordingBroadcastDataToProvider() {
        // Updates only the step on the shared request and sends it to the stop receiver instead of
        // the provider receiver.
        VMSUploadRequest vmsUploadRequest = mVmsUploadRequest;
        if (vmsUploadRequest != null) {
            vmsUploadRequest.setUploadStep(UploadModeSendStep.RECORDING_DONE);
            Intent i = new Intent("camera.event.rec.stop.receiver");
            i.putExtra("requestMetaData", vmsUploadRequest);
            sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
        }
    }

    /**
     * use to register BroadcastReceiver
     */
    public void registerDataReceiver() {
        // The null check keeps a second call from registering another receiver, which onDestroy
        // would never unregister.
        if (mReceiver == null) {
            mReceiver = new ResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("gpsLocationReceiver");
            filter.addAction("networkLocationReceiver");
            filter.addAction("filter.killYourselfNow");
            // Passing the permission means only senders that hold it can deliver these actions to
            // the receiver.
            registerReceiver(mReceiver, filter, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);
        }
    }

    /**
     * Clear all data when screen finishes
     */
    public static void clearAll() {
        // Releases the shared manager and clears the flow fields, so the next instance starts from
        // UNKNOWN_VIEW and rebuilds everything from its intent.
        vcm = null;
        VideoCameraManager.releaseVideoCameraManager();
        currentView = UNKNOWN_VIEW;
        mVmsUploadRequest = null;
        mReferenceId = null;
        videoFileInfo = null;
        mIsCreateFromFile = false;
        providedCameraCaptureVideoUri = null;
    }

    /**
     * Get all critical attributes from previous (saved) instance
     */
    private void getDataFromSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A request already taken from the intent is kept; the bundle's copy is used only when
            // none exists.
            if (mVmsUploadRequest == null) {
                mVmsUploadRequest = savedInstanceState.getParcelable("vmsUploadData");
            }
            mReferenceId = savedInstanceState.getParcelable("reference_id");
            mIsCreateFromFile = savedInstanceState.getBoolean("isCreateFromFile", false);
            // getInt returns 0 when the key is missing. 0 is none of the view constants, so the
            // flow then goes to the options branch instead of starting a capture.
            currentView = savedInstanceState.getInt("current_visible_view");
            mIsTakePicture = savedInstanceState.getBoolean("isTakePicture", false);
            mIsTextMessage = savedInstanceState.getBoolean("isTextMessage", false);
            isFromAlert = savedInstanceState.getBoolean("isFromAlert", false);
            // Restores the recorded file info only when the static field was lost. It is pushed
            // back into the manager (getVCM creates one if needed) so playback and sending can
            // find the file.
            if (videoFileInfo == null) {
                videoFileInfo = savedInstanceState.getParcelable("videoFilePath");
                if (getVCM().getAvaliableVideoFileInfo() == null) {
                    getVCM().setAvaliableVideoFileInfo(videoFileInfo);
                }
            }
            // A Uri kept in the static field wins over the saved one.
            if (providedCameraCaptureVideoUri == null) {
                providedCameraCaptureVideoUri = savedInstanceState.getParcelable("PROVIDED_CAMERA_CAPTURE_DATA_URI");
            }
        }
    }

    /**
     * save all critical attributes needs after rotation
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in getDataFromSavedInstance.
        outState.putParcelable("reference_id", mReferenceId);
        outState.putParcelable("vmsUploadData", mVmsUploadRequest);
        outState.putBoolean("isCreateFromFile", mIsCreateFromFile);
        outState.putInt("current_visible_view", currentView);
        outState.putBoolean("isTakePicture", mIsTakePicture);
        outState.putBoolean("isTextMessage", mIsTextMessage);
        outState.putBoolean("isFromAlert", isFromAlert);
        // Refreshes the static copy from the manager before saving. getVCM creates a manager here
        // if it had been released.
        videoFileInfo = getVCM().getAvaliableVideoFileInfo();
        if (videoFileInfo != null) {
            outState.putParcelable("videoFilePath", videoFileInfo);
        }
        if (providedCameraCaptureVideoUri != null) {
            outState.putParcelable("PROVIDED_CAMERA_CAPTURE_DATA_URI", providedCameraCaptureVideoUri);
        }
        // The superclass call comes last, after every key above has been written.
        super.onSaveInstanceState(outState);
    }

    /**
     * Get all primary attributes from previous (parent) activity
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Each field is overwritten on every create. A missing extra yields null or false,
            // which replaces any earlier value held in the statics.
            mReferenceId = intent.getParcelableExtra("reference_id");
            mIsCreateFromFile = intent.getBooleanExtra("isCreateFromFile", false);
            mVmsUploadRequest = intent.getParcelableExtra("vmsUploadData");
            mIsTakePicture = intent.getBooleanExtra("isTakePicture", false);
            mIsTextMessage = intent.getBooleanExtra("isTextMessage", false);
            isFromAlert = intent.getBooleanExtra("isFromAlert", false);
            // Only one location is taken from the intent: the network one is read only when no GPS
            // extra is present.
            if (intent.getParcelableExtra("gpsLocationMetadata") != null) {
                gpsLocation = (LocationData) intent.getParcelableExtra("gpsLocationMetadata");
            } else if (intent.getParcelableExtra("networkLocationMetadata") != null) {
                networkLocation = (LocationData) intent.getParcelableExtra("networkLocationMetadata");
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUploader.addLog(TAG, "onDestroy()");
        // Each alert is dismissed, and its reference dropped, only while it is showing, so no
        // window outlives the activity.
        if (mVmsSaveDeleteAlert != null) {
            if (mVmsSaveDeleteAlert.isShowing()) {
                mVmsSaveDeleteAlert.dismiss();
                mVmsSaveDeleteAlert = null;
            }
        }
        if (mVmsOptionsMenuAlert != null) {
            if (mVmsOptionsMenuAlert.isShowing()) {
                mVmsOptionsMenuAlert.dismiss();
                mVmsOptionsMenuAlert = null;
            }
        }
        // The static dialog is dismissed before the activity goes away; any exception from the
        // dismissal is ignored.
        if (mDialog != null) {
            try {
                mDialog.dismiss();
                mDialog = null;
            } catch (Exception e) {
            }
        }
        if (mReceiver != null) {
            // Pairs with registerDataReceiver. Without this the registration made in onCreate
            // would outlive the activity.
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * Gets video camera manager object from video camera manager class.
     *
     * @return  VideoCameraManager object.
     */
    VideoCameraManager getVCM() {
        // Creates the manager lazily through VideoCameraManager.getVideoCameraManager and keeps it
        // in the shared static field. After releseVCM the next call creates a new one.
        if (vcm == null) {
            vcm = VideoCameraManager.getVideoCameraManager(this);
        }
        return vcm;
    }

    /**
     * Release a video camera manager reference object.
     */
    void releseVCM() {
        // Releases the manager's singleton first and then the cached reference, so no path keeps
        // using a released manager.
        VideoCameraManager.releaseVideoCameraManager();
        vcm = null;
    }

    /**
     * Creates a provided camera capture video uri.
     *
     * @param uniqueId  A uniqueId to make it unique from others
     * @return  the Uri of created file
     */
    private Uri createProvidedCameraCaptureVideoUri(String uniqueId) {
        // Inserts a MediaStore video row titled with the generated path and stores the returned
        // content Uri in the static field. ContentResolver.insert can return null.
        String filePath = genrateFilePath(uniqueId, VMSConstants.videoExtension);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, filePath);
        providedCameraCaptureVideoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return providedCameraCaptureVideoUri;
    }

    /**
     * Generate file path from reference id and filename and extension
     *
     * @param uniqueId   A uniqueId to make it unique from others
     * @param extension  The extension of the file
     * @return  the path of the file
     */
    private String genrateFilePath(String uniqueId, String extension) {
        // mkdir is called once per level, parent first, because mkdir does not create missing
        // parents. The result is external storage + cameraFolderInDevice + cameraFolderInDevice1 +
        // "/" + prefix + id + extension; for example, id "123" gives
        // ".../<folder><subfolder>/<prefix>123<extension>".
        String cameraDir = Environment.getExternalStorageDirectory().toString() + VMSConstants.cameraFolderInDevice;
        new File(cameraDir).mkdir();
        cameraDir += VMSConstants.cameraFolderInDevice1;
        new File(cameraDir).mkdir();
        String filename = VMSConstants.optimizedFileStartName + uniqueId + extension;
        String path = cameraDir + "/" + filename;
        return path;
    }

    /**
     * Send text message in vms send page
     */
    void sendTextMessage() {
        // A fresh request is used, so the shared mVmsUploadRequest is not touched. Its id has the
        // same "id.outbox" / timestamp / auth-id shape that initRequiredParams builds.
        VMSUploadRequest vmsUploadRequest = new VMSUploadRequest();
        ReferenceId refId = new ReferenceId();
        refId.setId("id.outbox");
        refId.setParentId(new ReferenceId(String.valueOf(System
                .currentTimeMillis()), new ReferenceId(Util
                .getAuthIdFromReferenceId(mReferenceId), null)));
        vmsUploadRequest.setReqId(refId);
        vmsUploadRequest.setChunkIndex(0);
        vmsUploadRequest.setTitle("");
        // The text message is marked by VMS_ID_FOR_TEXT_MESSAGE, uses file type 1, has zero chunks
        // and an empty title, and starts at step CREATE_VMS_FROM_STREAM_DONE in SEND mode.
        vmsUploadRequest.setCreatedVMSId(VMSConstants.VMS_ID_FOR_TEXT_MESSAGE);
        vmsUploadRequest.setFileType(1);
        vmsUploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN);
        vmsUploadRequest.setTotalChunks(0);
        vmsUploadRequest.setUploadMode(UploadMode.SEND);
        vmsUploadRequest.setUploadStep(UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE);
        Intent intent = new Intent(this, SendVMSActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("vmsUploadData", vmsUploadRequest);
        intent.putExtra("isTextMessage", mIsTextMessage);
        intent.putExtra("isFromAlert", isFromAlert);
        // The activity finishes immediately after launching, with no animation, and resets
        // currentView so a later instance starts fresh.
        startActivityForResult(intent, 2005);
        currentView = UNKNOWN_VIEW;
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Handles the results of the media picker, the camera and the video player.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picker branch accepts the file only when the content Uri resolves to a path and
        // that file exists. If data carries no Uri, nothing happens and the screen stays as it is.
        if (requestCode == PICK_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri selectedVideoLocation = data.getData();
                if (selectedVideoLocation != null) {
                    String path = getPath(selectedVideoLocation);
                    if (path != null) {
                        File f = new File(path);
                        // When the path resolves but the file is missing, the screen cancels.
                        if (f != null && f.exists()) {
                            // Any picked video is labelled with extension "mp4" and file type 0,
                            // whatever its real container; type 0 means video throughout this
                            // class.
                            mVmsUploadRequest.setFileExt("mp4");
                            mVmsUploadRequest.setFileType(0);
                            // The content Uri is kept so the options dialog can play the picked
                            // video through it.
                            providedCameraCaptureVideoUri = selectedVideoLocation;
                            mVmsUploadRequest.setFilepath(path);
                            han.sendEmptyMessage(SHOW_OPTIONS);
                        } else {
                            cancelWithoutFile();
                        }
                    } else {
                        cancelWithoutFile();
                    }
                }
            } else {
                // A cancelled or empty pick stops location listening, releases the manager and
                // returns RESULT_CANCELED to the caller.
                currentView = UNKNOWN_VIEW;
                Intent i = new Intent("unRegisterLocationListener");
                sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
                releseVCM();
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(0, 0);
            }
        } else if (requestCode == PICK_IMAGE) {
            // Mirrors the video branch for images: file type 1 with extension "png", whatever the
            // picked image's format.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri selectedVideoLocation = data.getData();
                if (selectedVideoLocation != null) {
                    String path = getPath(selectedVideoLocation);
                    if (path != null) {
                        File f = new File(path);
                        if (f != null && f.exists()) {
                            mVmsUploadRequest.setFileType(1);
                            mVmsUploadRequest.setFileExt("png");
                            providedCameraCaptureVideoUri = selectedVideoLocation;
                            mVmsUploadRequest.setFilepath(path);
                            han.sendEmptyMessage(SHOW_OPTIONS);
                        } else {
                            cancelWithoutFile();
                        }
                    } else {
                        cancelWithoutFile();
                    }
                }
            } else {
                // Same cancel path as for a cancelled video pick.
                currentView = UNKNOWN_VIEW;
                Intent i = new Intent("unRegisterLocationListener");
                sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
                releseVCM();
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(0, 0);
            }
        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // This relies on the plain path stored in takePicture(). Other result codes close
                // the screen as cancelled.
                File f = new File(providedCameraCaptureVideoUri.toString());
                // If the camera reported success but the file is missing, nothing is sent and no
                // options appear.
                if (f != null && f.exists()) {
                    mVmsUploadRequest.setFileExt("png");
                    mVmsUploadRequest.setFileType(1);
                    mVmsUploadRequest.setFilepath(providedCameraCaptureVideoUri.toString());
                    mVmsUploadRequest
                            .setUploadStep(UploadModeSendStep.CONVERSION_DONE);
                    han.sendEmptyMessage(SHOW_OPTIONS);
                }
            } else {
                currentView = UNKNOWN_VIEW;
                // stopLocationProvider sends the same unRegisterLocationListener broadcast as the
                // other cancel paths.
                stopLocationProvider();
                releseVCM();
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(0, 0);
            }
        } else {
            // The stored Uri is attached to the result before the manager sees it.
            if (data != null && providedCameraCaptureVideoUri != null) {
                data.putExtra("PROVIDED_CAMERA_CAPTURE_DATA_URI",
                        providedCameraCaptureVideoUri);
            }
            // Every request code not handled above is forwarded to the manager, which decides from
            // it whether a recorded file is available.
            getVCM().onActivityResult(requestCode, resultCode, data);
            // after video playback show the options again; without a recorded
            // video close the screen, otherwise offer the recorded video
            if (requestCode == SEND_VIDEO_AS_VMS) {
                han.sendEmptyMessage(SHOW_OPTIONS);
            } else if (getVCM().getAvaliableVideoFileInfo() == null) {
                try {
                    // Removes the file a recording would have written for this request id. Any
                    // failure, such as a missing id, is ignored so the cancel still completes.
                    new File(genrateFilePath(mVmsUploadRequest.getReqId().getParentId().getId(), VMSConstants.videoExtension)).delete();
                } catch (Throwable e) {
                }
                currentView = UNKNOWN_VIEW;
                releseVCM();
                setResult(Activity.RESULT_CANCELED);
                Intent i = new Intent("unRegisterLocationListener");
                sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
                finish();
                overridePendingTransition(0, 0);
            } else {
                // The recorded file becomes the request's path as a video: type 0 with extension
                // "mp4".
                videoFileInfo = getVCM().getAvaliableVideoFileInfo();
                mVmsUploadRequest.setFilepath(videoFileInfo.getFilePath());
                mVmsUploadRequest.setFileExt("mp4");
                mVmsUploadRequest.setFileType(0);
                han.sendEmptyMessage(SHOW_OPTIONS);
            }
        }
    }

    /**
     * Get raw path from the Uri
     */
    public String getPath(Uri uri) {
        String path = null;
        try {

            // Queries only the DATA column, which holds the file path in the media store.
            // Video.Media.DATA is the shared "_data" column, so the same query also serves picked
            // images.
            String[] projection = {MediaStore.Video.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            // A null cursor or a missing column throws here, is logged, and leaves path null.
            // Callers then show unableToGetFile and cancel.
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                path = cursor.getString(column_index);
            }
        } catch (Throwable e) {
            LogUploader.addLog(TAG, e);
        }
        return path;
    }

    /**
     * This method is used to load the options available after recording a video
     * or picking a media file.
     */
    public void showOptions() {
        // Closes a previous options alert that is still showing before a new one is built.
        if (mVmsOptionsMenuAlert != null) {
            if (mVmsOptionsMenuAlert.isShowing()) {
                mVmsOptionsMenuAlert.dismiss();
                mVmsOptionsMenuAlert = null;
            }
        }
        // Stays empty when no file is known. An empty path changes both the items offered and what
        // position 1 means.
        String PickedFilePath = "";
        if (mVmsUploadRequest != null && mVmsUploadRequest.getFilepath() != null) {
            PickedFilePath = mVmsUploadRequest.getFilepath();
        }
        //to be based on media type
        String[] items;
        // Item positions must match the switches in the click listener. From file with no path:
        // Send, Cancel. Picture: Send, Cancel. Picked video: Send, View, Cancel. Recorded video:
        // Send, View, Record again, Cancel.
        if (mIsCreateFromFile) {
            if (PickedFilePath.length() <= 0) {
                items = new String[]{getString(R.string.vmsRecordOptionSend),
                        getString(R.string.buttonCancel)};
            } else {
                if (mIsTakePicture) {
                    items = new String[]{getString(R.string.vmsRecordOptionSend),
                            getString(R.string.buttonCancel)};
                } else {
                    items = new String[]{getString(R.string.vmsRecordOptionSend),
                            getString(R.string.vmsRecordOptionViewVideo),
                            getString(R.string.buttonCancel)};
                }
            }
        } else {
            if (mIsTakePicture) {
                items = new String[]{getString(R.string.vmsRecordOptionSend),
                        getString(R.string.buttonCancel)};
            } else {
                items = new String[]{getString(R.string.vmsRecordOptionSend),
                        getString(R.string.vmsRecordOptionViewVideo),
                        getString(R.string.vmsRecordOptionRecordAgain),
                        getString(R.string.buttonCancel)};
            }
        }

        // Any dialog still open is dismissed before the new one is built. UIUtil.dismissDialog
        // then runs on the now-null reference as well.
        if (mDialog != null) {
            try {
                mDialog.dismiss();
                mDialog = null;
            } catch (Exception e) {
            }
        }
        mDialog = UIUtil.dismissDialog(mDialog);
        mDialog = new Dialog(this);
        // Neither BACK nor an outside touch closes it, so the user must pick one of the listed
        // options.
        mDialog.setCancelable(false);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.list_custom_alert);
        mDialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) mDialog.findViewById(R.id.dialog)
                .findViewById(R.id.alert_title);
        title.setText(R.string.vmsOptionDialogTitle);
        ListView list = (ListView) mDialog.findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.alert_list_item, R.id.text, items);
        list.setAdapter(adapter);
        // Copied into a final local so the anonymous listener can read it.
        final String pickedFilePathFromGallary = PickedFilePath;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The dialog is closed and dropped before any action runs, so a later showOptions
                // builds a new one.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mDialog = null;

                // The picture flag is checked first, so a picked or captured picture always has
                // Send at 0 and Cancel at 1.
                if (mIsTakePicture) {
                    switch (position) {
                        case 0:
                            han.sendEmptyMessage(SEND_VIDEO_AS_VMS);
                            break;
                        case 1:
                            releseVCM();
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                            overridePendingTransition(0, 0);
                            break;
                        default:
                            break;
                    }
                } else if (mIsCreateFromFile) {
                    // For a picked file with an empty path the list is Send, Cancel. Tapping
                    // Cancel gives position 1, the length check fails, and control falls through
                    // to default, which cancels.
                    switch (position) {
                        case 0:
                            han.sendEmptyMessage(SEND_VIDEO_AS_VMS);
                            return;
                        case 1:
                            if (!mIsTakePicture) {
                                if (pickedFilePathFromGallary.length() > 0) {
                                    currentView = VIDEO_PLAY_VIEW;
                                    Uri uri = Uri.fromFile(new File(pickedFilePathFromGallary));
                                    // A picker's content Uri is preferred over a file Uri built
                                    // from the resolved path.
                                    if (providedCameraCaptureVideoUri != null) {
                                        uri = providedCameraCaptureVideoUri;
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    try {
                                        // The player returns with request code 102, which
                                        // onActivityResult treats as SEND_VIDEO_AS_VMS and answers
                                        // by showing these options again. If no app can play the
                                        // Uri, a toast is shown instead.
                                        startActivityForResult(intent, CUSTOM_ACTION_VIDEO_PLAY);
                                    } catch (Exception e) {
                                        UIUtil.showToast(ManageVMSActivity.this, getString(R.string.unableToGetFile));
                                        LogUploader.addLog(TAG, e);
                                    }
                                    return;
                                }
                            } else {
                                return;
                            }
                        // Reached by Cancel at position 2, or by falling through from position 1
                        // when the path is empty.
                        default:
                            releseVCM();
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                            overridePendingTransition(0, 0);
                            return;
                    }
                } else {
                    switch (position) {
                        case 0:
                            han.sendEmptyMessage(SEND_VIDEO_AS_VMS);
                            break;
                        case 1:
                            currentView = VIDEO_PLAY_VIEW;
                            // Playback for a recorded video goes through the manager rather than
                            // an external viewer.
                            getVCM().displayVideoPlayScreen();
                            break;
                        // Record again: tells the provider to delete the current request, deletes
                        // the recorded file, drops the manager and the request, then builds a new
                        // request whose id has a new timestamp. After that it opens the recorder
                        // just as onCreate does.
                        case 2:
                            currentView = CAMERA_CAPTURE_VIEW;
                            sendVMSDeleteRequest();
                            getVCM().deleteAvaliableMediaFile();
                            releseVCM();
                            mVmsUploadRequest = null;
                            initRequiredParams();

                            Intent startIntent = getUploadIntent(ManageVMSActivity.this, 1, false, true);

                            if (!(Util.isFFMpegCompressionEnabled(ManageVMSActivity.this))) {
                                getVCM();
                                VideoCameraManager.setVmsUploadRequest((VMSUploadRequest) startIntent.getParcelableExtra("requestMetaData"));
                            }
                            // As in onCreate, this local shadows the static Uri, so null is passed
                            // to the recording screen.
                            Uri providedCameraCaptureVideoUri = null;
                            getVCM().displayVideoCameraRecordingScreen(
                                    ManageVMSActivity.this, providedCameraCaptureVideoUri);
                            currentView = CAMERA_CAPTURE_VIEW;
                            break;
                        case 3:

                            // Cancel on a recording stops location updates and then deletes the
                            // request and closes the screen.
                            Intent i = new Intent("unRegisterLocationListener");
                            sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
                            deleteAndClose();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Shown only after the listener is set, so no tap can arrive before the handler logic
        // exists.
        mDialog.show();
    }

    /**
     * Use the the currently captured video to upload and play
     */
    private void useVideo(boolean isSendingNow) {
        LogUploader.addLog(TAG, "useVideo()    sendingNow = " + isSendingNow);
        if (isSendingNow) {
            // Replaces the request id with a new "id.outbox" node that keeps the same parent, so
            // the timestamp and auth id stay as they were. This needs a request id with a parent
            // to be present.
            ReferenceId refId = new ReferenceId();
            refId.setId("id.outbox");
            refId.setParentId(mVmsUploadRequest.getReqId().getParentId());
            mVmsUploadRequest.setReqId(refId);
            //if file type is video then create a thumbnail or start compression
            if (mVmsUploadRequest.getFileType() == 0) {
                //true mean compression on ..false mean off
                if (!((Util.isFFMpegCompressionEnabled(ManageVMSActivity.this)))) {
                    LogUploader.addLog(TAG, "useVideo()    compression = false   filetype = 0");
                    // ThumbnailUtils exists from API 8 (FROYO) on, so older devices send without a
                    // thumbnail.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        try {
                            // The thumbnail is written next to the video under the optimized-file
                            // extension, and only once; an existing file is reused.
                            File f = new File(mVmsUploadRequest.getFilepath() + VMSConstants.vmsOptimizedFileExtension);
                            if (!f.exists()) {
                                // createVideoThumbnail can return null. compress then throws, and
                                // the catch below logs it, so sending continues without a
                                // thumbnail.
                                Bitmap src = ThumbnailUtils.createVideoThumbnail(mVmsUploadRequest.getFilepath(), MediaStore.Images.Thumbnails.MINI_KIND);
                                FileOutputStream out = new FileOutputStream(mVmsUploadRequest.getFilepath() + VMSConstants.vmsOptimizedFileExtension);
                                try {
                                    // PNG is lossless, so the quality value 90 has no effect.
                                    src.compress(Bitmap.CompressFormat.PNG, 90, out);
                                } finally {
                                    out.close();
                                }
                            }
                        } catch (Throwable e) {
                            LogUploader.addLog(TAG, e);
                        }
                    }
                } else {
                    LogUploader.addLog(TAG, "useVideo()    sending BR to provider for starting compression of the video");
                    // With compression on, the provider is asked to convert the video, and no
                    // upload broadcast is sent for it below.
                    sendConversionRequestDataToProvider();
                }
            }
            LogUploader.addLog(TAG, "useVideo()    making SendVMSactivity intent  with VMSUploadrequest object");
            // Built after the conversion call, so for compressed videos the request passed to
            // SendVMSActivity already carries CONVERSION mode and the IN_PROGRESS step.
            Intent intent = new Intent(this, SendVMSActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("vmsUploadData", mVmsUploadRequest);
            intent.putExtra("isFromAlert", isFromAlert);
            if (mIsTextMessage) {
                intent.putExtra("isTextMessage", mIsTextMessage);
            }
            // Pictures (type 1) always get an upload broadcast with mediaSourceType 2.
            if (1 == mVmsUploadRequest.getFileType()) {
                LogUploader.addLog(TAG, "useVideo()    fileType = 1");
                Intent i = getUploadIntent(ManageVMSActivity.this, 2, false, true);
                sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
            }
            // Uncompressed videos get the same broadcast. Compressed videos only get the
            // conversion request sent above.
            if (!(Util.isFFMpegCompressionEnabled(ManageVMSActivity.this)) && mVmsUploadRequest.getFileType() == 0) {
                LogUploader.addLog(TAG, "useVideo()    fileType = 0   compression = false");
                Intent i = getUploadIntent(ManageVMSActivity.this, 2, false, true);
                sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
            }
            // The smaller accuracy value wins and a tie goes to GPS. For example, GPS 12 against
            // network 30 forwards GPS. If only one location exists, that one is sent.
            if (Util.isGPSLocationUseAllowed(this)) {
                if (gpsLocation != null && networkLocation != null) {
                    LogUploader.addLog(TAG, "useVideo()    setting gps/network ");
                    if (gpsLocation.getAccuracy() <= networkLocation.getAccuracy()) {
                        intent.putExtra("gpsLocationMetadata", gpsLocation);
                    } else {
                        intent.putExtra("networkLocationMetadata", networkLocation);
                    }
                } else if (gpsLocation != null) {
                    intent.putExtra("gpsLocationMetadata", gpsLocation);
                } else if (networkLocation != null) {
                    intent.putExtra("networkLocationMetadata", networkLocation);
                }
            }
            // The activity finishes right after starting SendVMSActivity, so the 3003 result is
            // not handled by this instance.
            startActivityForResult(intent, 3003);
            LogUploader.addLog(TAG, "useVideo()    Started SendVMSActivity screen ");
            currentView = UNKNOWN_VIEW;
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Without sending, the screen just closes, leaving the request and files in place.
            currentView = UNKNOWN_VIEW;
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * @param ctx              context
     * @param mediaSourceType  1 for recording, 2 for create from file
     * @param isStopEvent      whether it is stop event
     * @param isStartEvent     whether it is start event
     * @return the broadcast intent carrying the upload request
     */
    private Intent getUploadIntent(Context ctx, int mediaSourceType, boolean isStopEvent, boolean isStartEvent) {
        // A new request is filled by copying fields, so the shared request's step and mode stay
        // unchanged. Step CONVERSION_DONE with mode CONVERSION is fixed here for every caller.
        VMSUploadRequest uploadRequest = new VMSUploadRequest();
        //copying basic attributes to vmsuplodrequest
        uploadRequest.setReqId(mVmsUploadRequest.getReqId());
        uploadRequest.setIntentFilter("filter.upload.data");
        uploadRequest.setFilepath(mVmsUploadRequest.getFilepath());
        uploadRequest.setFileExt(mVmsUploadRequest.getFileExt());
        uploadRequest.setFileType(mVmsUploadRequest.getFileType());
        uploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_DONE);
        uploadRequest.setUploadMode(UploadMode.CONVERSION);
        uploadRequest.setMediaSourceType(mediaSourceType);
        uploadRequest.setUrl(Util.getUploadURL(ctx, "uploader.media.example/postvideo.ashx"));
        //setting httpattribute values
        ContentProviderManager.fillVMSCRequestHttpAttributes(ManageVMSActivity.this, uploadRequest, null, true, true, 30000, 0, "POST");
        Map<String, String> httpHeader = new HashMap<String, String>();
        httpHeader.put("X-RAW-HTTP_VERB", "POST");
        // Keeps a Range value already present in the filled headers, otherwise "0". The whole
        // header map then replaces the filled one.
        httpHeader.put("Range",
                uploadRequest.getHttpHeaders().get("Range") != null
                        ? uploadRequest.getHttpHeaders().get("Range") : String.valueOf(0));
        httpHeader.put("AccountId", VMSConstants.ACCOUNT_ID);
        httpHeader.put("AuthId",
                Util.getAuthIdFromReferenceId(uploadRequest.getReqId()));
        // RequestId is the parent id, which is the millisecond timestamp set in
        // initRequiredParams.
        if (uploadRequest.getReqId().getParentId() != null) {
            httpHeader.put("RequestId", uploadRequest.getReqId().getParentId().getId());
        }
        // ContentType carries the bare extension, such as "mp4" or "png", not a MIME type.
        httpHeader.put("ContentType", uploadRequest.getFileExt());
        uploadRequest.setHttpHeaders(httpHeader);
        uploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE);
        uploadRequest.setVmscRequestModeParentCompareLevel(2);
        // ActiveService is started on every call, before the intent exists to be broadcast.
        startService(new Intent(ManageVMSActivity.this, ActiveService.class));

        //decide which intent to be send according to request mode
        String filter = "selnevik.vms.provider.receiver";
        // Only a recording stop event goes to the stop receiver. Every call in this class passes
        // isStopEvent false, so each gets the provider receiver action.
        if (1 == mediaSourceType && isStopEvent) {
            filter = "camera.event.rec.stop.receiver";
        }
        Intent i = new Intent(filter);
        i.putExtra("requestMetaData", uploadRequest);
        return i;
    }

    /**
     * Asks the location provider to stop the listener that initRequiredParams requested.
     */
    private void stopLocationProvider() {
        Intent i = new Intent("unRegisterLocationListener");
        sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
    }

    /** The picked media gives no file to send, so the screen says so and closes as cancelled. */
    private void cancelWithoutFile() {
        UIUtil.showToast(ManageVMSActivity.this, getString(R.string.unableToGetFile));
        // Resetting the view and releasing the manager makes the next start of this screen behave
        // like a fresh one.
        currentView = UNKNOWN_VIEW;
        releseVCM();
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     *  Send broadcast of new conversion reqest to provider for starting compression
     */
    private void sendConversionRequestDataToProvider() {
        LogUploader.addLog(TAG, "sendConversionRequestDataToProvider()    sending BR to provider for starting compression of the video");
        // Changes the shared request itself; useVideo passes it on to SendVMSActivity afterwards.
        mVmsUploadRequest.setUploadMode(UploadMode.CONVERSION);
        // Its only caller is useVideo's compression-on branch for type 0, so the IN_PROGRESS step
        // is the one set there.
        if (Util.isFFMpegCompressionEnabled(ManageVMSActivity.this) && 1 != mVmsUploadRequest.getFileType()) {
            mVmsUploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_IN_PROGRESS);
        } else {
            mVmsUploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_DONE);
        }
        mVmsUploadRequest.setIntentFilter("filter.upload.data");
        // Marks the media as coming from a file (source type 2), even for recordings.
        mVmsUploadRequest.setMediaSourceType(2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("requestMetaData", mVmsUploadRequest);
        Util.getLogVMSUploadrequest(0, TAG, "sendConversionRequestDataToProvider()", mVmsUploadRequest);
        Intent intent = new Intent("selnevik.vms.provider.receiver");
        intent.putExtras(bundle);
        sendBroadcast(intent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);

    }
    /**
     * Applies the same rule as useVideo: the lower accuracy value wins, ties go to GPS, one
     * location is returned alone, and null means no location is known.
     */
    private LocationData fillLocationIntoIntent() {
        if (gpsLocation != null && networkLocation != null) {
            if (gpsLocation.getAccuracy() <= networkLocation.getAccuracy()) {
                return gpsLocation;
            } else {
                return networkLocation;
            }
        } else if (gpsLocation != null) {
            return gpsLocation;
        } else if (networkLocation != null) {
            return  networkLocation;
        }
        return null;
    }

    /**
     *  This method is used to check for capturing video to exit.
     */
    public void checkExit() {
        // Replaces any open dialog with an information dialog titled with the delete-item text.
        mDialog = UIUtil.dismissDialog(mDialog);
        mDialog = UIUtil.showInformationDialogBox(this,true);
        TextView title = (TextView) mDialog.findViewById(R.id.alert_title);
        title.setText(getString(R.string.vmsInboxOptionDeleteItem));
        Button cancelBt = (Button) mDialog.findViewById(R.id.cancel_delete);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentView = UNKNOWN_VIEW;
                try {
                    // Keeps the media: useVideo(false) only resets the view and finishes. The
                    // toast, manager release and cancel result below still run in this click.
                    useVideo(false);
                } catch (Throwable e) {
                }
                UIUtil.showToast(ManageVMSActivity.this,
                        getString(R.string.vmsSaved));
                releseVCM();
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        Button okBt = (Button) mDialog.findViewById(R.id.ok_delete);
        okBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //on delete and close event
                deleteAndClose();
            }

        });
        mDialog.show();
    }

    /**
     * To delete and close VMS pages containing VMS.
     */
    private void deleteAndClose() {
        // The delete broadcast goes out before finishing, so the provider gets it even though the
        // activity is closing.
        sendVMSDeleteRequest();
        currentView = UNKNOWN_VIEW;
        UIUtil.showToast(ManageVMSActivity.this, getString(R.string.vmsDeleted));
        releseVCM();
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     *  Send upload mode delete in broadcast
     */
    private void sendVMSDeleteRequest() {
        if (mVmsUploadRequest != null) {
            // Turns the shared request into a single DELETE request with no reply filter. A null
            // request sends nothing.
            mVmsUploadRequest.setUploadMode(UploadMode.DELETE);
            mVmsUploadRequest.setIntentFilter(null);
            mVmsUploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE);
            mVmsUploadRequest.setVmscRequestModeParentCompareLevel(2);
            Bundle bundle = new Bundle();
            bundle.putParcelable("requestMetaData", mVmsUploadRequest);
            Intent intent = new Intent("selnevik.vms.provider.receiver");
            intent.putExtras(bundle);
            sendBroadcast(intent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
        }
    }

    /**
     * Closes the screen without animation when BACK is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK closes the screen with no animation and no explicit result, so the caller gets the
        // default RESULT_CANCELED. The key event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An inner class, so it writes straight into this activity's location fields that useVideo
     * reads.
     */
    public class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // Broadcasts without extras are ignored, including a kill broadcast that carries none.
            if (b != null) {
                if (intent.getAction().equalsIgnoreCase("gpsLocationReceiver")) {
                    // A GPS fix is kept for sending and saved under key "currentLocation" as
                    // "source,lat,lon,accuracy,altitude".
                    gpsLocation = (LocationData) b.getParcelable("requestMetaData");
                    if (gpsLocation != null) {

                        new ContentProviderManager();
                        ContentProviderManager.setValueIntoKeyValueTable(ManageVMSActivity.this, "currentLocation",
                                gpsLocation.getDataSource() + "," + gpsLocation.getLat()
                                        + "," + gpsLocation.getLon() + "," + gpsLocation.getAccuracy() + ","
                                        + gpsLocation.getAltitude());
                        // After a GPS fix the network listener is no longer needed, so it is
                        // unregistered. A network fix does not stop GPS.
                        Intent i = new Intent("unRegisterNetworkLocationListener");
                        sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
                    }
                } else if (intent.getAction().equalsIgnoreCase("networkLocationReceiver")) {
                    // A network fix is stored and saved the same way, overwriting the saved GPS
                    // value if one was there.
                    networkLocation = (LocationData) b.getParcelable("requestMetaData");
                    if (networkLocation != null) {
                        new ContentProviderManager();
                        ContentProviderManager.setValueIntoKeyValueTable(ManageVMSActivity.this, "currentLocation",
                                networkLocation.getDataSource() + "," + networkLocation.getLat()
                                        + "," + networkLocation.getLon() + "," + networkLocation.getAccuracy() + ","
                                        + networkLocation.getAltitude());
                    }
                } else if (intent.getAction().equalsIgnoreCase(
                        "filter.killYourselfNow")) {
                    // Any holder of the permission can close this screen through this action, with
                    // no result set.
                    finish();
                }
            }
        }
    }
}
