/*
 * Records video from the device camera with MediaRecorder, shows a live preview, and broadcasts
 * recording start and stop to a provider receiver. onCreate reads the stored camera direction,
 * quality profile and flash mode from a key-value table, opens the preview on a background thread
 * and joins it, then builds a settings drawer. Each setting control writes its value back to the
 * table and calls switchCameraId, which closes the camera, rereads the preferences and restarts
 * the preview. The shutter toggles between startVideoRecording (initializeRecorder, unlock the
 * camera, start) and stopVideoRecording (stop, register in MediaStore, release, relock). A
 * MainHandler drives the per-second time display, the screen-on timeout and shutter re-enabling,
 * all keyed off the shared flags mMediaRecorderRecording and mPausing.
 */
package selnevik.vms.camera.video;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.camera.video.CameraHelper.VCAM_QUALITY_PROFILE;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.structs.CustomToggleButton;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.UIUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class VideoCamera extends NoSearchActivity
		implements View.OnClickListener, RotateButtonView.OnButtonListener,
		SurfaceHolder.Callback, MediaRecorder.OnErrorListener,
		MediaRecorder.OnInfoListener, PreviewFrameLayout.OnSizeChangedListener {

	/**
	 * Intent extra key. When true in capture-intent mode, a stop returns to the caller at once
	 * instead of fading out the shutter button (see onStopVideoRecording).
	 */
	private static final String EXTRA_QUICK_CAPTURE = "android.intent.extra.quickCapture";

	/**
	 * Upload metadata taken from the launching intent's "requestMetaData" extra in
	 * readVideoPreferences. It is static and volatile, so every instance shares it; the receiver
	 * reads it to match live upload reports, and the start and stop broadcasts mutate and resend
	 * it.
	 */
	private static volatile VMSUploadRequest mVmsUploadRequest;

	private static final boolean SWITCH_CAMERA = true;
	private static final boolean SWITCH_VIDEO = false;

	/**
	 * Codes returned by getStorageStatus. Any value other than STORAGE_STATUS_OK makes
	 * startVideoRecording return without recording.
	 */
	private static final int STORAGE_STATUS_LOW = 1;
	private static final int STORAGE_STATUS_NONE = 2;
	private static final int STORAGE_STATUS_FAIL = 3;
	private static final int STORAGE_STATUS_OK = 0;
	/**
	 * Seconds. readVideoPreferences multiplies this by 1000, giving 3,600,000 ms, when the intent
	 * has no EXTRA_DURATION_LIMIT.
	 */
	private static final int DEFAULT_VIDEO_DURATION = 3600;
	/**
	 * Milliseconds the shutter stays disabled after each press before ENABLE_SHUTTER_BUTTON
	 * re-enables it.
	 */
	private static final long SHUTTER_BUTTON_TIMEOUT = 500L;
	/**
	 * 512 * 1024 = 524,288 bytes. Less free space than this gives STORAGE_STATUS_LOW.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 512L * 1024L;
	/**
	 * Negative sentinels returned by getAvailableStorage. No real byte count is negative, so they
	 * cannot be mistaken for free space.
	 */
	private static final long CANNOT_STAT_ERROR = -2L;
	private static final long NO_STORAGE_ERROR = -1L;
	/**
	 * Message codes handled by MainHandler.
	 */
	private static final int CLEAR_SCREEN_DELAY = 4;
	private static final int UPDATE_RECORD_TIME = 5;
	private static final int ENABLE_SHUTTER_BUTTON = 6;
	private static final String TAG = "videocamera";
	private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7F;
	/**
	 * 2 * 60 * 1000 = 120,000 ms. This is how long keepScreenOnAwhile keeps the screen on before
	 * CLEAR_SCREEN_DELAY clears the flag.
	 */
	private static final int SCREEN_DELAY = 2 * 60 * 1000;
	private ParcelFileDescriptor mVideoFileDescriptor;
	private Camera mCameraDevice;
	/**
	 * Written by the preview thread started in onCreate and read after that thread is joined.
	 */
	private boolean mStartPreviewFail = false;
	private CamcorderProfile mProfile;
	private SurfaceHolder mSurfaceHolder = null;
	private int mStorageStatus = STORAGE_STATUS_OK;
	private boolean mMediaRecorderRecording = false;
	private long mRecordingStartTime;
	/**
	 * True from onPause until onResume. switchCameraId, doSurfaceSpecificTasks and onKeyDown all
	 * back out while it is set.
	 */
	boolean mPausing = false;
	/**
	 * Tracks whether the camera preview is running, so startPreview knows to stop it first and
	 * closeCamera can reset it.
	 */
	boolean mPreviewing = false;
	private boolean mRecordingTimeCountsDown = false;
	/**
	 * Last device orientation rounded to 0, 90, 180 or 270, or ORIENTATION_UNKNOWN until the
	 * listener reports one. initializeRecorder uses it for the orientation hint.
	 */
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * The rounded device orientation plus the display rotation. It rotates the shutter and the
	 * recording indicators.
	 */
	private int mOrientationCompensation = 0;
	private MediaRecorder mMediaRecorder;
	private boolean mQuickCapture;
	private PreviewFrameLayout mPreviewFrameLayout;
	private RotateImageView logoImage;
	private ImageView mLastPictureButton;
	private TextView mRecordingTimeView;
	private RotateRecordingTime mRecordingTimeRect;
	private TextView mRecordingFileInfoView;
	private RotateRecordingTime mRecordingFileInfoRect;
	private SurfaceView mVideoPreview;
	private RotateButtonView mShutterButton;
	private ContentResolver mContentResolver;
	private boolean mIsVideoCaptureIntent;
	/**
	 * Path of the file being recorded, set by createVideoPath. It is copied to
	 * mCurrentVideoFilename only after a successful stop and is cleared at the end of
	 * stopVideoRecording.
	 */
	private String mVideoFilename;
	private String mCurrentVideoFilename;
	/**
	 * Either the caller's EXTRA_OUTPUT uri or the MediaStore row created by registerVideo. It is
	 * returned to the caller in doReturnToCaller.
	 */
	private Uri mCurrentVideoUri;
	private ContentValues mCurrentVideoValues;
	private Camera.Parameters mParameters;
	private MyOrientationEventListener mOrientationListener;
	private int mOrientationHint;
	private int mCameraId;
	private final ArrayList<MenuItem> mGalleryItems = new ArrayList<MenuItem>();
	private final Handler mHandler = new MainHandler();
	private int mMaxVideoDurationInMs;

	/**
	 * Bytes already uploaded, as reported by the "filter.liveRecordingUpladInfo" broadcast. Zero
	 * means no report yet, and updateRecordingTime then shows only the local file size.
	 */
	private volatile long liveUploadedFileSize = 0;

	/**
	 * Formats the timestamp with the pattern stored in the video_file_name_format string resource.
	 */
	private String createName(long dateTaken) {

		Date date = new Date(dateTaken);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				getString(R.string.video_file_name_format));

		return dateFormat.format(date);
	}

	private void showCameraErrorAndFinish() {
		getResources();
	}

	/**
	 * Returns false only when startPreview throws CameraHardwareException. Any failure that
	 * startPreview wraps in a RuntimeException is not caught here and reaches the caller.
	 */
	private boolean restartPreview() {
		boolean isRstPreSuccess = true;
		try {
			startPreview();
		} catch (CameraHardwareException e) {
			LogUploader.addLog(TAG, e);
			showCameraErrorAndFinish();
			isRstPreSuccess = false;
		}
		return isRstPreSuccess;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		// Setup order matters here: preferences are read before the aspect ratio is computed, the
		// preview thread is started early, and that thread is joined before the settings drawer
		// queries the open camera.
		super.onCreate(icicle);

		// The dialog stays up until onResume cancels it. If the user cancels it, any recording is
		// stopped and the activity finishes with RESULT_CANCELED, with no transition animation.
		UIUtil.showProgressDialog(this, "", this.getString(R.string.list_loading), true,
				new DialogInterface.OnCancelListener() {
					@Override
			public void onCancel(DialogInterface dialog) {
				stopVideoRecordingAndReturn(false);
				VideoCamera.this.overridePendingTransition(0, 0);
			}
		});


		try {
			// Use a fixed brightness while the system brightness is automatic.
			Window win = getWindow();
			// Falls back to manual when the setting is absent, so the fixed brightness applies
			// only when automatic brightness is explicitly set.
			int brightness_mode = Settings.System
					.getInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			if (brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				WindowManager.LayoutParams winParams = win.getAttributes();
				winParams.screenBrightness = DEFAULT_CAMERA_BRIGHTNESS;
				win.setAttributes(winParams);
			}

			/** Set default vcam direction **/
			if (CameraHelper.getNumberOfCameras() > 1) {
				String cameraStatusValue = ContentProviderManager
						.getValueFromKeyValueTable(this,
								"defaultVCAMDirection");
				if (cameraStatusValue == null) {
					ContentProviderManager
							.setValueIntoKeyValueTable(
									this,
									"defaultVCAMDirection",
									"1");
				}
			}

			// Provisional value. readVideoPreferences, called just below, replaces it with the
			// stored or intent-supplied direction.
			mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

			mNumberOfCameras = CameraHolder.instance().getNumberOfCameras();

			// Must run before resizeForPreviewAspectRatio, because it sets mProfile, whose frame
			// width and height give the aspect ratio.
			readVideoPreferences();
			requestWindowFeature(Window.FEATURE_PROGRESS);

			setContentView(R.layout.video_camera);
			mVideoPreview = (SurfaceView) findViewById(R.id.camera_preview);
			logoImage = (RotateImageView) findViewById(R.id.logo);
			logoImage.setVisibility(View.GONE);

			mContentResolver = getContentResolver();

			// mSurfaceHolder is set only by the surface callbacks.
			mPreviewFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
			mPreviewFrameLayout.setOnSizeChangedListener(this);

			resizeForPreviewAspectRatio();

			SurfaceHolder holder = mVideoPreview.getHolder();
			holder.addCallback(this);
			// Push-buffer surfaces are required for camera preview on older Android releases. The
			// call is deprecated and is suppressed at class level.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			// The camera is opened and the preview started off the main thread while the rest of
			// the layout is built. mSurfaceHolder is usually still null at this point; the surface
			// callbacks attach the display later.
			Thread startPreviewThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						try {
							mStartPreviewFail = false;
							startPreview();
						} catch (Exception ex) {
							// On "eng" builds the failure is rethrown wrapped, so
							// mStartPreviewFail stays false and the outer catch only logs it. On
							// other builds the flag is set and onCreate stops before the settings
							// drawer is built.
							if ("eng".equals(Build.TYPE)) {
								throw new RuntimeException(ex);
							}
							mStartPreviewFail = true;
						}
					} catch (Throwable e) {
						LogUploader.addLog(TAG, e);
					}
				}
			});
			startPreviewThread.start();

			mIsVideoCaptureIntent = isVideoCaptureIntent();
			mQuickCapture = getIntent().getBooleanExtra(EXTRA_QUICK_CAPTURE,
					false);

			mRecordingTimeView = (TextView) findViewById(R.id.recording_time);
			mRecordingTimeRect = (RotateRecordingTime) findViewById(R.id.recording_time_rect);
			mRecordingTimeRect
					.setInternalTextID(R.id.recording_time);

			mRecordingFileInfoView = (TextView) findViewById(R.id.recording_fileInfo);
			mRecordingFileInfoRect = (RotateRecordingTime) findViewById(R.id.recording_fileInfo_rect);
			mRecordingFileInfoRect
					.setInternalTextID(R.id.recording_fileInfo);


			ViewGroup myContainer = (ViewGroup) findViewById(R.id.video_camera);
			LayoutInflater inflater = getLayoutInflater();

			mShutterButton = (RotateButtonView) findViewById(R.id.shutter_button);
			mShutterButton
					.setImageResource(R.drawable.btn_ic_video_record);
			mShutterButton.setOnButtonListener(this);
			mShutterButton.requestFocus();

			// Make sure preview is started.
			try {
				// Created here but enabled only in onResume, and only on API 9 and above.
				mOrientationListener = new MyOrientationEventListener(
						VideoCamera.this);
				// Waits for the preview thread, so that mCameraDevice and mStartPreviewFail are
				// settled before initCameraSettingsView asks the open camera about torch support.
				startPreviewThread.join();
				if (mStartPreviewFail) {
					showCameraErrorAndFinish();
					return;
				}
			} catch (InterruptedException ex) {
			}
			initCameraSettingsView();


		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	/**
	 * Camera count from CameraHolder, set in onCreate. Together with isFrontCameraEnabled it
	 * decides whether the front or the rear profile list is used.
	 */
	private int mNumberOfCameras;

	/**
	 * Builds the settings drawer: a quality spinner, a flash toggle and a front-camera toggle.
	 * Each control stores its value in the key-value table, then calls switchCameraId(0). The 0
	 * argument does not decide the camera, because readVideoPreferences inside switchCameraId
	 * replaces mCameraId with the stored direction.
	 */
	private void initCameraSettingsView() {

		try {
			final Spinner videoQualitySel = (Spinner) findViewById(R.id.spinner);
			Button cameraBtn = ((Button) findViewById(R.id.handle));
			cameraBtn.setBackgroundResource(R.drawable.camerasettings);

			final SpinnerAdapter dubAdapter;

			int qualityProfileEnumValue = 0;
			int qualityIndexInList = 0;

			ArrayList<CamcorderProfile> selectedProfiles;

			// Front profiles are used only when there are at least two cameras and the stored
			// direction is front; otherwise the rear list is used.
			if (mNumberOfCameras > 1 && isFrontCameraEnabled()) {

				selectedProfiles = CameraHelper
						.getFrontCamerasupportedCamcorderProfiles();
			} else {

				selectedProfiles = CameraHelper
						.getRearCamerasupportedCamcorderProfiles();
			}

			ArrayList<String> cameraQualityArr = new ArrayList<String>();

			/** default quality init **/
			String defaultQuality;

			// Each direction has its own stored quality key. These key strings must match exactly
			// the ones used in readVideoPreferences and in the listeners below.
			if (isFrontCameraEnabled()) {

				defaultQuality = ContentProviderManager
						.getValueFromKeyValueTable(this,
								"defaulFrontVCAMQualityProfile");
			} else {

				defaultQuality = ContentProviderManager
						.getValueFromKeyValueTable(this,
								"defaultVCAMQualityProfile");
			}

			// An empty or non-numeric value keeps 0. If no profile's quality matches,
			// qualityIndexInList stays 0 and the first entry is selected.
			if (defaultQuality != null && defaultQuality.length() > 0) {
				try {
					qualityProfileEnumValue = Integer.parseInt(defaultQuality);
				} catch (NumberFormatException e) {
					// Do nothing
				}
			}

			if (selectedProfiles != null) {
				cameraQualityArr.clear();

				for (int i = 0; i < selectedProfiles.size(); i++) {

					// Builds a label from the enum name without its prefix plus the frame size.
					// For example, a QUALITY_LOW profile of 176x144 becomes "LOW (176x144)".
					String value = VCAM_QUALITY_PROFILE
							.getVCAM_QUALITY_PROFILE(
									selectedProfiles.get(i).quality).toString()
							.replace("QUALITY_", "");
					value += " ("
							+ selectedProfiles.get(i).videoFrameWidth
							+ "x"
							+ selectedProfiles.get(i).videoFrameHeight + ")";
					cameraQualityArr.add(value);
					// If more than one profile has the stored quality, the last one wins.
					if (qualityProfileEnumValue == selectedProfiles.get(i).quality) {
						qualityIndexInList = i;
					}
				}
			}
			// With no profiles the spinner is hidden and dubAdapter stays null, so the
			// front-camera toggle later skips refreshing the list.
			if (cameraQualityArr.size() == 0) {
				dubAdapter = null;
				videoQualitySel.setVisibility(View.GONE);
			} else {
				videoQualitySel
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							// Fetches the profile list again at selection time, because the front
							// toggle may have switched direction since the spinner was filled. The
							// position indexes that list, so its order must match the labels in
							// cameraQualityArr.
							@Override
							public void onItemSelected(AdapterView<?> parent,
													   View view, int position, long id) {
								try {
									ArrayList<CamcorderProfile> currentProfiles = (mNumberOfCameras > 1 && isFrontCameraEnabled())
											? CameraHelper.getFrontCamerasupportedCamcorderProfiles()
											: CameraHelper.getRearCamerasupportedCamcorderProfiles();
									ContentProviderManager.setValueIntoKeyValueTable(VideoCamera.this, isFrontCameraEnabled() ? "defaulFrontVCAMQualityProfile" : "defaultVCAMQualityProfile", Integer.toString(currentProfiles.get(position).quality));
									switchCameraId(0);
									setFlashSettingsRowView();
								} catch (Throwable e) {
									LogUploader.addLog(TAG, e);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

				dubAdapter = new SpinnerAdapter(
						VideoCamera.this,
						android.R.layout.simple_dropdown_item_1line,
						cameraQualityArr);
				videoQualitySel.setAdapter(dubAdapter);
				videoQualitySel.setSelection(qualityIndexInList);
			}

			// Torch state lives in "defaultVCAMFlashMode". setCameraParameters applies it only
			// when the camera supports the mode.
			final CustomToggleButton cameraFlashToggle = (CustomToggleButton) findViewById(R.id.flash_toggle);
			setFlashSettingsRowView();
			String cameraFlashDBValue = ContentProviderManager
					.getValueFromKeyValueTable(this,
							"defaultVCAMFlashMode");
			if (cameraFlashDBValue != null) {
				cameraFlashDBValue = cameraFlashDBValue.trim();
			}

			// Only "torch", trimmed and compared ignoring case, counts as on. A missing value or
			// any other string shows the off state.
			if (cameraFlashDBValue != null && cameraFlashDBValue.length() > 0
					&& cameraFlashDBValue.equalsIgnoreCase("torch")) {

				cameraFlashToggle.setChecked(true);
				cameraFlashToggle.setBackgroundResource(R.drawable.cameraflash);
			} else {
				cameraFlashToggle.setChecked(false);
				cameraFlashToggle.setBackgroundResource(R.drawable.cameraflashoff);
			}

			cameraFlashToggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (cameraFlashToggle.isChecked()) {
							ContentProviderManager
									.setValueIntoKeyValueTable(
											VideoCamera.this,
											"defaultVCAMFlashMode",
											"torch");
							cameraFlashToggle.setBackgroundResource(R.drawable.cameraflash);
						} else {
							ContentProviderManager
									.setValueIntoKeyValueTable(
											VideoCamera.this,
											"defaultVCAMFlashMode",
											"off");
							cameraFlashToggle
									.setBackgroundResource(R.drawable.cameraflashoff);
						}

						// Reopens the camera so setCameraParameters applies the new flash mode,
						// then shows or hides the toggle according to the reopened camera's torch
						// support.
						switchCameraId(0);
						setFlashSettingsRowView();
					} catch (Throwable e) {
						LogUploader.addLog(TAG, e);
					}

				}
			});



			final CustomToggleButton frontCameraToggle = (CustomToggleButton) findViewById(R.id.front_camera_toggle);
			frontCameraToggle.setBackgroundResource(R.drawable.camera_switch);
			TextView frontCameraOption = (TextView) findViewById(R.id.front_camera_options);

			// The direction toggle and its label are hidden on devices with one camera or none.
			if (1 >= CameraHelper.getNumberOfCameras()) {
				frontCameraToggle.setVisibility(View.GONE);
				frontCameraOption.setVisibility(View.GONE);
			}

			if (isFrontCameraEnabled()) {
				frontCameraToggle.setChecked(true);
			} else {
				frontCameraToggle.setChecked(false);
			}

			frontCameraToggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						ArrayList<CamcorderProfile> localCamcorderProfiles;
						// Stores "1" or "0". These are the values isFrontCameraEnabled compares
						// with CAMERA_FACING_FRONT, and readVideoPreferences uses them as the
						// camera id.
						if (frontCameraToggle.isChecked()) {
							ContentProviderManager
									.setValueIntoKeyValueTable(
											VideoCamera.this,
											"defaultVCAMDirection",
											Integer.toString(1));
							localCamcorderProfiles = CameraHelper
									.getFrontCamerasupportedCamcorderProfiles();
						} else {
							ContentProviderManager
									.setValueIntoKeyValueTable(
											VideoCamera.this,
											"defaultVCAMDirection",
											Integer.toString(0));
							localCamcorderProfiles = CameraHelper
									.getRearCamerasupportedCamcorderProfiles();
						}

						String prefVideoQuality;

						if (isFrontCameraEnabled()) {

							prefVideoQuality = ContentProviderManager
									.getValueFromKeyValueTable(VideoCamera.this,
											"defaulFrontVCAMQualityProfile");
						} else {

							prefVideoQuality = ContentProviderManager
									.getValueFromKeyValueTable(VideoCamera.this,
											"defaultVCAMQualityProfile");
						}

						if (localCamcorderProfiles != null) {
							// cameraQualityArr is the same list the adapter was built on. Clearing
							// it, refilling it and then calling notifyDataSetChanged updates the
							// spinner in place.
							cameraQualityArr.clear();

							for (int i = 0; i < localCamcorderProfiles.size(); i++) {

								String value = VCAM_QUALITY_PROFILE
										.getVCAM_QUALITY_PROFILE(
												localCamcorderProfiles.get(i).quality)
										.toString().replace("QUALITY_", "");
								value += " ("
										+ localCamcorderProfiles.get(i).videoFrameWidth
										+ "x"
										+ localCamcorderProfiles.get(i).videoFrameHeight
										+ ")";
								cameraQualityArr.add(value);

							}

							if (dubAdapter != null) {
								dubAdapter.notifyDataSetChanged();
								if(prefVideoQuality != null) {
									// A non-numeric stored value makes parseInt throw. The catch
									// below logs it, and the camera reopen that follows is
									// skipped.
									videoQualitySel.setSelection(findProfileIndex(localCamcorderProfiles, Integer.parseInt(prefVideoQuality)));
								}
							}

						}

						switchCameraId(0);
						setFlashSettingsRowView();
					} catch (Throwable e) {
						LogUploader.addLog(TAG, e);
					}
				}
			});

			WindowManager winMgr = (WindowManager) VideoCamera.this
					.getSystemService(Context.WINDOW_SERVICE);

			// The drawer is 60% of the display width wide and 20% of the width tall. For example,
			// a 1080-pixel-wide display gives a 648x216 drawer.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(winMgr.getDefaultDisplay()
					.getWidth() * 60 / 100, winMgr.getDefaultDisplay()
					.getWidth() * 20 / 100);

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			SlidingDrawer layoutContainer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
			layoutContainer.setLayoutParams(params);

			layoutContainer
					.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {


						// Closing the drawer makes the shutter clickable again and reopens the
						// camera so any changed settings take effect. A failure during the reopen
						// is ignored.
						@Override
						public void onDrawerClosed() {

							mShutterButton.setClickable(true);
							try {
								VideoCamera.this.switchCameraId(0);
							}
							catch (Throwable e) {
								//Do nothing!
							}
							setFlashSettingsRowView();
						}
					});

			layoutContainer
					.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

						// Disables the shutter while the drawer is open, so recording cannot start
						// mid-change.
						@Override
						public void onDrawerOpened() {
							mShutterButton.setClickable(false);
						}
					});

		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	/**
	 * Returns true only when the stored direction, trimmed, parses to CAMERA_FACING_FRONT. A
	 * missing or empty value gives false. A non-numeric value makes parseInt throw
	 * NumberFormatException to the caller.
	 */
	private boolean isFrontCameraEnabled() {


		String cameraStatusValue = ContentProviderManager
				.getValueFromKeyValueTable(this,
						"defaultVCAMDirection");
		if (cameraStatusValue != null) {
			cameraStatusValue = cameraStatusValue.trim();
		}

		if (cameraStatusValue == null || cameraStatusValue.length() <= 0
				|| Integer.parseInt(cameraStatusValue) != Camera.CameraInfo.CAMERA_FACING_FRONT) {

			return false;
		}


		return true;
	}

	/**
	 * Returns the index of the last profile with the given quality, or 0 when none matches. For
	 * example, qualities [0, 1, 0] searched for 0 give 2.
	 */
	private static int findProfileIndex(ArrayList<CamcorderProfile> profiles, int quality) {
		int index = 0;
		for (int i = 0; i < profiles.size(); i++) {
			if (profiles.get(i).quality == quality) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Bases visibility on the camera that is currently open. When no camera is open,
	 * isFlashModeTorchSupported returns false and the toggle is hidden.
	 */
	private void setFlashSettingsRowView() {

		CustomToggleButton cameraFlashToggle = (CustomToggleButton) findViewById(R.id.flash_toggle);
		if (!isFlashModeTorchSupported()) {
			cameraFlashToggle.setVisibility(View.GONE);
		} else {
			cameraFlashToggle.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Rounds to the nearest multiple of 90 and wraps 360 to 0. For example, 44 gives 0, 45 gives
	 * 90, 200 gives 180, and 330 gives (375 / 90 * 90) % 360 = 0.
	 */
	public static int roundOrientation(int orientation) {
		return ((orientation + 45) / 90 * 90) % 360;
	}

	/**
	 * Repositions the shutter, the timer and the file-info box for the given angle, then rotates
	 * the shutter. At exactly 90 or 270 the timer goes top-right and the file info top-left; at
	 * any other angle the timer goes bottom-right and the file info top-right. The logo gets no
	 * rules, so it sits at the parent's top-left.
	 */
	private void setOrientationIndicator(int degree) {
		// Filter out the case when the recording is ongoing.
		if (!mMediaRecorderRecording) {

			RelativeLayout.LayoutParams shutterBtnRelativeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams recordingTimerTextRelativeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			RelativeLayout.LayoutParams logoRelativeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			RelativeLayout.LayoutParams recordingFileInfoTextRelativeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			if ((90 == degree || 270 == degree)) {

				shutterBtnRelativeParams
						.addRule(RelativeLayout.CENTER_VERTICAL);
				shutterBtnRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


				recordingTimerTextRelativeParams
						.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				recordingTimerTextRelativeParams
						.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				recordingFileInfoTextRelativeParams
						.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				recordingFileInfoTextRelativeParams
						.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			} else {

				shutterBtnRelativeParams
						.addRule(RelativeLayout.CENTER_VERTICAL);
				shutterBtnRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				recordingTimerTextRelativeParams
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				recordingTimerTextRelativeParams
						.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				
				recordingFileInfoTextRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				recordingFileInfoTextRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

			mShutterButton.setLayoutParams(shutterBtnRelativeParams);
			mRecordingTimeRect.setLayoutParams(recordingTimerTextRelativeParams);
			mRecordingFileInfoRect.setLayoutParams(recordingFileInfoTextRelativeParams);
			logoImage.setLayoutParams(logoRelativeParams);
			mShutterButton.setDegree(degree);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * If no activity can view the uri, nothing happens.
	 */
	private void startPlayVideoActivity() {
		Intent intent = new Intent(Intent.ACTION_VIEW, mCurrentVideoUri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		}
	}

	@Override
	public void onButtonFocus(RotateButtonView v, boolean pressed) {

	}

	/**
	 * Chooses one of three outcomes. A capture intent with quick capture stops and returns to the
	 * caller; a capture intent without it stops and fades out the shutter; a normal launch stops
	 * and builds a thumbnail.
	 */
	private void onStopVideoRecording(boolean valid) {
		if (mIsVideoCaptureIntent) {
			if (mQuickCapture) {
				stopVideoRecordingAndReturn(valid);
			} else {
				stopVideoRecordingAndShowAlert();
			}
		} else {
			stopVideoRecordingAndGetThumbnail();
		}

	}

	/**
	 * When recording, this stops, shows the drawer again, writes a PNG thumbnail next to the
	 * video, and finishes with RESULT_OK. When idle, it hides the drawer and starts recording.
	 * Either way the shutter is then disabled briefly.
	 */
	@Override
	public void onButtonClick(RotateButtonView v) {
		switch (v.getId()) {
			case R.id.shutter_button:
				try {
					if (mMediaRecorderRecording) {


						onStopVideoRecording(true);

						// Show the settings drawer again.
						SlidingDrawer slideDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
						slideDrawer.setVisibility(View.VISIBLE);

						// Save a thumbnail next to the recorded video.
						if (Build.VERSION.SDK_INT >= 8) {
							try {
								// The thumbnail is written to the video path plus
								// vmsOptimizedFileExtension. PNG compression is lossless, so the
								// quality value of 90 has no effect. Any failure here is logged
								// and does not stop the return to the caller.
								Bitmap thumb = ThumbnailUtils.createVideoThumbnail(
										mCurrentVideoFilename, MediaStore.Images.Thumbnails.MINI_KIND);
								FileOutputStream thumbnailFileOutputStream = new FileOutputStream(mCurrentVideoFilename + VMSConstants.vmsOptimizedFileExtension);
								try {
									thumb.compress(Bitmap.CompressFormat.PNG, 90, thumbnailFileOutputStream);
								} finally {
									thumbnailFileOutputStream.close();
								}
							}
							catch (Throwable e) {
								LogUploader.addLog(TAG, e);
							}
						}

						doReturnToCaller(true);
					} else {
						SlidingDrawer slideDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
						slideDrawer.setVisibility(View.INVISIBLE);
						startVideoRecording();
					}
					// Re-enabled by ENABLE_SHUTTER_BUTTON after 500 ms, so a second press inside
					// that window is not delivered.
					mShutterButton.setEnabled(false);
					// Keep the shutter button disabled for a short while.
					mHandler.sendEmptyMessageDelayed(ENABLE_SHUTTER_BUTTON,
							SHUTTER_BUTTON_TIMEOUT);

				} catch (Throwable e) {
					LogUploader.addLog(TAG, e);
				}
				break;
			default:
				break;
		}
	}

	private void updateAndShowStorageHint(boolean mayHaveSd) {
		mStorageStatus = getStorageStatus(mayHaveSd);
		showStorageHint();
	}

	/**
	 * Maps the current storage status to a message resource. STORAGE_STATUS_OK leaves the message
	 * null.
	 */
	private void showStorageHint() {
		String errorMessage = null;
		switch (mStorageStatus) {
			case STORAGE_STATUS_LOW:
				errorMessage = getString(R.string.spaceIsLow_content);
				break;
			case STORAGE_STATUS_NONE:
				errorMessage = getString(R.string.no_storage);
				break;
			case STORAGE_STATUS_FAIL:
				errorMessage = getString(R.string.access_sd_fail);
				break;
		}
	}


	/**
	 * Converts free bytes into a status. For example, 300 KiB free is below 524,288 bytes and
	 * gives LOW, 1 MiB gives OK, and passing false gives NONE without checking storage.
	 */
	private int getStorageStatus(boolean mayHaveSd) {
		long remaining = mayHaveSd ? getAvailableStorage() : NO_STORAGE_ERROR;
		return remaining == NO_STORAGE_ERROR ? STORAGE_STATUS_NONE
				: remaining == CANNOT_STAT_ERROR ? STORAGE_STATUS_FAIL
				: remaining < LOW_STORAGE_THRESHOLD ? STORAGE_STATUS_LOW
				: STORAGE_STATUS_OK;
	}

	/**
	 * Resolves settings with intent extras taking precedence over stored values: quality (only if
	 * the extra is a known profile), direction (only if below the camera count), and duration. It
	 * then picks a profile through a fallback chain and stores the upload request. It always
	 * overwrites mCameraId.
	 */
	private void readVideoPreferences() {
		try {
			// Stored values are strings and are parsed to int here.
			Intent intent = getIntent();
			String prefQuality;

			int prefQualityVCAMProfileIntValue = 0;
			if (isFrontCameraEnabled()) {
				prefQuality = ContentProviderManager
						.getValueFromKeyValueTable(this,
								"defaulFrontVCAMQualityProfile");
			} else {
				prefQuality = ContentProviderManager
						.getValueFromKeyValueTable(this,
								"defaultVCAMQualityProfile");
			}
			if (null != prefQuality) {
				try {
					prefQualityVCAMProfileIntValue = Integer
							.parseInt(prefQuality);
				} catch (Exception ex) {
				}
			}

			// An EXTRA_VIDEO_QUALITY value that maps to QUALITY_UNKNOWN is ignored, and the stored
			// value is kept.
			if (intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
				int extraVideoQuality = intent.getIntExtra(
						MediaStore.EXTRA_VIDEO_QUALITY,
						prefQualityVCAMProfileIntValue);

				if (VCAM_QUALITY_PROFILE.QUALITY_UNKNOWN != VCAM_QUALITY_PROFILE
						.getVCAM_QUALITY_PROFILE(extraVideoQuality)) {
					prefQualityVCAMProfileIntValue = extraVideoQuality;
				}
			}

			int defaultVCAMdirection = 0;
			String defaultDirection = ContentProviderManager
					.getValueFromKeyValueTable(this,
							"defaultVCAMDirection");

			if (defaultDirection != null) {
				try {
					defaultVCAMdirection = Integer.parseInt(defaultDirection);
				} catch (Exception ex) {
				}
			}

			// The direction extra is accepted only when it is less than the camera count. For
			// example, with two cameras 0 and 1 are accepted and 2 is ignored.
			if (intent.hasExtra("defaultCAMDirection")) {
				int extraCAMDirection = intent.getIntExtra("defaultCAMDirection",
						defaultVCAMdirection);

				if (CameraHelper.getNumberOfCameras() > extraCAMDirection) {
					defaultVCAMdirection = extraCAMDirection;
				}
			}

			mCameraId = defaultVCAMdirection;

			// Converts seconds to milliseconds. For example, 30 gives 30,000; a supplied 0 gives
			// 0, which updateRecordingTime treats as having no countdown.
			if (intent.hasExtra(MediaStore.EXTRA_DURATION_LIMIT)) {
				int seconds = intent.getIntExtra(
						MediaStore.EXTRA_DURATION_LIMIT, 0);
				mMaxVideoDurationInMs = 1000 * seconds;
			} else {
				mMaxVideoDurationInMs = DEFAULT_VIDEO_DURATION * 1000;
			}

			// An unknown stored quality falls back to QUALITY_LOW for the first lookup.
			VCAM_QUALITY_PROFILE vqpSelFromVCApps = VCAM_QUALITY_PROFILE
					.getVCAM_QUALITY_PROFILE(prefQualityVCAMProfileIntValue);
			if (vqpSelFromVCApps == VCAM_QUALITY_PROFILE.QUALITY_UNKNOWN) {
				vqpSelFromVCApps = VCAM_QUALITY_PROFILE.QUALITY_LOW;
			}

			// Use the selected quality if the device supports it.
			mProfile = CameraHelper.getPlatformBasedCamcoderProfile(mCameraId,
					vqpSelFromVCApps);
			// Otherwise fall back to the nearest supported quality.
			if (null == mProfile) {
				// The nearest-profile search uses the raw preference number, not the adjusted enum
				// value above.
				mProfile = CameraHelper.getNearestSupportedVCAM_Quality_Profiles(
						mCameraId, prefQualityVCAMProfileIntValue);
			}

			// Finally fall back to the low quality profile.
			if (null == mProfile) {
				mProfile = CameraHelper.getPlatformBasedCamcoderProfile(mCameraId,
						VCAM_QUALITY_PROFILE.QUALITY_LOW);
			}

			LogUploader.addLog(TAG, VCAM_QUALITY_PROFILE
					.getVCAM_QUALITY_PROFILE(mProfile.quality).toString());

			try {

				// A missing or unreadable extra leaves null, or whatever getParcelableExtra
				// returns. The start and stop broadcasts are sent only when the result is
				// non-null.
				setmVmsUploadRequest((VMSUploadRequest) intent
						.getParcelableExtra("requestMetaData"));
			} catch (Exception e) {
			}

		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}

	}

	/**
	 * Width divided by height as a double. For example, a 1280x720 profile gives about 1.778.
	 */
	private void resizeForPreviewAspectRatio() {
		mPreviewFrameLayout.setAspectRatio((double) mProfile.videoFrameWidth
				/ mProfile.videoFrameHeight);
	}

	/**
	 * Order on resume: orientation tracking, preferences, aspect ratio, camera reopen, screen-on
	 * timer, media receiver, then storage status. The progress dialog is cancelled outside the try
	 * block, so it is dismissed even when a step fails.
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();
			mPausing = false;

			// setOrientationHint exists only from API 9. Below that, orientation tracking is
			// turned off and the indicators stay at 0 degrees.
			if (Build.VERSION.SDK_INT >= 9) {
				mOrientationListener.enable();
			} else {
				mOrientationListener.disable();
				setOrientationIndicator(0);
			}

			mVideoPreview.setVisibility(View.VISIBLE);
			readVideoPreferences();
			resizeForPreviewAspectRatio();

			try {
				switchCameraId(0);
			} catch (Throwable e) {
				//Nothing to do here!
			}

			keepScreenOnAwhile();

			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			// Custom action carrying the live upload byte count for the current request.
			intentFilter.addAction("filter.liveRecordingUpladInfo");

			mReceiver = new MyBroadcastReceiver();

			this.registerReceiver(mReceiver, intentFilter);

			// Recomputed on every resume, because it gates startVideoRecording. The hint is shown
			// 200 ms later through the handler.
			mStorageStatus = getStorageStatus(true);

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showStorageHint();
				}

			}, 200);
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
		UIUtil.cancelProgressDialog(this);
	}

	/**
	 * On failure this closes the camera and rethrows, so startPreview aborts with no half-open
	 * device left behind.
	 */
	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			mCameraDevice.setPreviewDisplay(holder);
		} catch (Throwable ex) {
			LogUploader.addLog(TAG, ex);
			closeCamera();
			throw new RuntimeException("setPreviewDisplay failed", ex);
		}
	}

	/**
	 * Opens the camera if it is not already open, stops a running preview, attaches the current
	 * surface (which may be null), sets the display orientation and parameters, then starts the
	 * preview. Every failure comes out as a RuntimeException.
	 */
	private void startPreview() throws CameraHardwareException {
		try {

			if (mCameraDevice == null) {
				mCameraDevice = CameraHolder.instance().open(mCameraId);
			}

			if (mPreviewing) {
				mCameraDevice.stopPreview();
				mPreviewing = false;
			}

			setPreviewDisplay(mSurfaceHolder);
			Util.setCameraDisplayOrientation(this, mCameraId, mCameraDevice);
			setCameraParameters();

			try {
				mCameraDevice.startPreview();

				mPreviewing = true;

			} catch (Throwable ex) {
				LogUploader.addLog(TAG, ex);
				closeCamera();
				throw new RuntimeException("startPreview failed", ex);
			}
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
			throw new RuntimeException("startPreview failed", e);
		}
	}

	/**
	 * lock() takes the camera back from any MediaRecorder before CameraHolder releases it. A null
	 * device is only logged.
	 */
	private void closeCamera() {
		try {
			if (mCameraDevice == null) {
				LogUploader.addLog(VideoCamera.TAG, "already stopped.");
			} else {
				mCameraDevice.lock();
				CameraHolder.instance().release();
				mCameraDevice = null;
				mPreviewing = false;
			}
		}catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	/**
	 * Hides the preview, then ends any recording the same way switchCameraId does, closes the
	 * camera, unregisters the receiver, drops the screen-on flag and stops orientation events. If
	 * a recording was in progress, the activity then finishes with RESULT_OK, so leaving the
	 * screen ends the session.
	 */
	@Override
	protected void onPause() {
		try {
			super.onPause();
			mPausing = true;

			// Hide the preview now. Otherwise, the preview may be rotated during
			// onPause and it is annoying to users.
			mVideoPreview.setVisibility(View.INVISIBLE);

			boolean didCallStopVideoRecordingAndShowAlert = false;
			if (mMediaRecorderRecording) {
				didCallStopVideoRecordingAndShowAlert = true;
				if (mIsVideoCaptureIntent) {
					stopVideoRecording();
					showAlert();
				} else {
					stopVideoRecordingAndGetThumbnail();
				}
			} else {
				// Even when idle, this releases any recorder that was prepared but never started.
				stopVideoRecording();
			}

			closeCamera();

			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			resetScreenOn();

			mOrientationListener.disable();


			if (didCallStopVideoRecordingAndShowAlert) {
				stopVideoRecordingAndReturn(true);
			}
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	/**
	 * Restarts the two-minute screen-on timer on each interaction, but only when not recording.
	 * During recording, keepScreenOn holds the screen on with no timeout.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (!mMediaRecorderRecording)
			keepScreenOnAwhile();
	}

	/**
	 * Never calls super, so the default back action does not finish the activity. Back is handled
	 * in onKeyDown instead.
	 */
	@Override
	public void onBackPressed() {
		if (mPausing)
			return;
	}


	/**
	 * While paused, every key is consumed. The centre and camera keys click the shutter only on
	 * the first event, so holding them does not repeat. Menu stops a recording. Back, when not
	 * recording, closes an open drawer, or otherwise finishes with RESULT_CANCELED.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mPausing) {
			return true;
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// If the user is holding the shutter key, we don't want to
				// transfer
				// the focus.
				if (event.getRepeatCount() == 0) {
					mShutterButton.performClick();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				if (mMediaRecorderRecording) {
					onStopVideoRecording(true);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_CAMERA:
				if (event.getRepeatCount() == 0) {
					mShutterButton.performClick();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				if (!mMediaRecorderRecording) {
					SlidingDrawer slideDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
					if(slideDrawer.isOpened()){
						// Closing the drawer ends the handling here; the key then goes to
						// super.onKeyDown without finishing the activity.
						slideDrawer.close();
						break;
					}
					stopVideoRecordingAndReturn(false);
					return true;
				}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_CAMERA:
				mShutterButton.setPressed(false);
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Make sure we have a surface in the holder before proceeding.
		doSurfaceSpecificTasks(holder);
	}

	/**
	 * Remembers the holder for later preview and recorder use. If paused or no camera is open, it
	 * goes no further. A surface that is being created gets the preview display attached; any
	 * other change stops recording and restarts the preview.
	 */
	private void doSurfaceSpecificTasks(SurfaceHolder holder) {
		try {
			if (holder.getSurface() == null) {
				LogUploader.addLog(TAG, "holder.getSurface() == null");
				return;
			}

			mSurfaceHolder = holder;

			if (mPausing || mCameraDevice == null)
				return;

			if (holder.isCreating()) {
				setPreviewDisplay(holder);
			} else {
				stopVideoRecording();
				restartPreview();
			}
		}catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	/**
	 * Attaches the surface, reopens the camera through switchCameraId (which now finds
	 * mSurfaceHolder set), refreshes the flash row, then runs the surface step again so the
	 * reopened camera also gets the display.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		doSurfaceSpecificTasks(holder);
		try {
			switchCameraId(0);
		} catch (Throwable e) {
			//Nothing to do in catch block!!
		}
		this.setFlashSettingsRowView();
		doSurfaceSpecificTasks(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Once this is cleared, initializeRecorder returns early, and the next startPreview
		// attaches a null display.
		mSurfaceHolder = null;
	}

	/**
	 * Returns false in capture-intent mode, so no options menu is shown there.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean shown = false;
		super.onCreateOptionsMenu(menu);
		if (mIsVideoCaptureIntent) {
			// No options menu for attach mode.
		} else {
			addBaseMenuItems(menu);
			shown = true;
		}
		return shown;
	}

	private boolean isVideoCaptureIntent() {
		String action = getIntent().getAction();
		return (MediaStore.ACTION_VIDEO_CAPTURE.equals(action));
	}

	/**
	 * Finishes with RESULT_OK and mCurrentVideoUri, or with RESULT_CANCELED. On OK the uri may be
	 * null if MediaStore registration failed.
	 */
	private void doReturnToCaller(boolean valid) {
		try {
			Intent resultIntent = new Intent();
			int resultCode;
			if (valid) {
				resultCode = RESULT_OK;
				resultIntent.setData(mCurrentVideoUri);
			} else {
				resultCode = RESULT_CANCELED;
			}
			this.setResult(resultCode, resultIntent);
			finish();
		}catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	/**
	 * Both block values are cast to long before multiplying to avoid int overflow. For example,
	 * 2,000,000 blocks of 4096 bytes is 8,192,000,000, which is beyond Integer.MAX_VALUE
	 * (2,147,483,647). Any exception gives CANNOT_STAT_ERROR.
	 */
	private static long getAvailableStorage() {
		long spaceLeft;
		try {

			if (!Util.hasStorage()) {
				return NO_STORAGE_ERROR;
			} else {
				String storageDirectory = Environment
						.getExternalStorageDirectory().toString();
				StatFs stat = new StatFs(storageDirectory);
				spaceLeft = ((long) stat.getAvailableBlocks() * (long) stat
						.getBlockSize());

				return spaceLeft;
			}
		} catch (Throwable e) {

		}
		return CANNOT_STAT_ERROR;
	}

	/**
	 * Deletes a zero-length output file and forgets its name. A missing file also reports length
	 * 0, but delete then returns false and the name is kept.
	 */
	private void cleanupEmptyFile() {
		if (mVideoFilename != null) {
			File f = new File(mVideoFilename);
			if (f.length() == 0 && f.delete()) {
				mVideoFilename = null;
			}
		}
	}

	/**
	 * Builds the MediaRecorder in the order the API requires: unlock the camera, setCamera,
	 * sources, profile, output, limits, preview surface, orientation hint, then prepare. If the
	 * camera or surface is missing, no recorder is created; startVideoRecording detects the null
	 * and gives up.
	 */
	private void initializeRecorder() {
		try {
			if (mCameraDevice == null || mSurfaceHolder == null)
				return;
			Intent intent = getIntent();
			Bundle myExtras = intent.getExtras();

			long requestedSizeLimit = 0;

			// In capture-intent mode, the caller's EXTRA_OUTPUT uri is opened read-write and
			// EXTRA_SIZE_LIMIT is read. An absent limit reads as 0.
			if (mIsVideoCaptureIntent && myExtras != null) {
				Uri saveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
				if (saveUri != null) {
					try {
						mVideoFileDescriptor = mContentResolver.openFileDescriptor(
								saveUri, "rw");
						mCurrentVideoUri = saveUri;
					} catch (FileNotFoundException ex) {
						// invalid uri
						LogUploader.addLog(TAG, ex.toString());
					}
				}
				requestedSizeLimit = myExtras.getLong(MediaStore.EXTRA_SIZE_LIMIT);
			}
			mMediaRecorder = new MediaRecorder();

			// The camera must be unlocked before MediaRecorder can use it. releaseMediaRecorder
			// and closeCamera lock it again.
			mCameraDevice.unlock();
			mMediaRecorder.setCamera(mCameraDevice);

			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder
					.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			mMediaRecorder.setProfile(mProfile);
			mMediaRecorder.setMaxDuration(mMaxVideoDurationInMs);

			// Set output file.
			if (mStorageStatus != STORAGE_STATUS_OK) {
				// With storage that is not OK, the output goes to /dev/null.
				mMediaRecorder.setOutputFile("/dev/null");
			} else {
				if (mVideoFileDescriptor != null) {
					mMediaRecorder.setOutputFile(mVideoFileDescriptor
							.getFileDescriptor());
					try {
						mVideoFileDescriptor.close();
					} catch (IOException ex) {
					}
				} else {
					// Creates a fresh timestamped path for each recording and sets mVideoFilename
					// for cleanup, registration and size display.
					createVideoPath();
					mMediaRecorder.setOutputFile(mVideoFilename);
				}
			}

			// Set maximum file size, reserving 128K of the free space.
			long maxFileSize = getAvailableStorage()
					- (1024 * 128);
			if (requestedSizeLimit > 0 && requestedSizeLimit < maxFileSize) {
				maxFileSize = requestedSizeLimit;
			}

			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

			try {
				mMediaRecorder.setMaxFileSize(maxFileSize);
			} catch (RuntimeException exception) {
				// ignore, some devices don't support this method
			}

			// mOrientation is the device orientation; combine it with the
			// camera sensor orientation to get the recording rotation.
			int rotation = 0;
			// Combines the sensor and device angles. Front camera: (sensor - device + 360) % 360,
			// so sensor 270 and device 90 give 180. Back camera: (sensor + device) % 360, so 90
			// and 270 give 0. An unknown orientation leaves 0.
			if (mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
				CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];

				if (info.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					rotation = (info.getOrientation() - mOrientation + 360) % 360;
				} else { // back-facing
					rotation = (info.getOrientation() + mOrientation) % 360;
				}
			}

			if (Build.VERSION.SDK_INT >= 9) {
				try {
					mMediaRecorder.setOrientationHint(rotation);
					mOrientationHint = rotation;
				}
				catch (Throwable x) {
					UIUtil.showToast(this, "This Camera angel is not supported", Toast.LENGTH_SHORT);
					LogUploader.addLog(TAG, x);
				}
			}

			try {

				// If prepare fails, the recorder is released, which sets mMediaRecorder to null.
				// The rethrown exception is caught and logged below, so startVideoRecording sees
				// null and returns.
				mMediaRecorder.prepare();
			} catch (IOException e) {
				releaseMediaRecorder();
				throw new RuntimeException(e);
			}

			// stopVideoRecording detaches these listeners again before calling stop().
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.setOnInfoListener(this);
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	/**
	 * Deletes an empty output file before reset and release, then relocks the camera so the
	 * preview can keep using it.
	 */
	private void releaseMediaRecorder() {
		try {
			if (mMediaRecorder != null) {
				cleanupEmptyFile();
				mMediaRecorder.reset(); 
				mMediaRecorder.release();

				mMediaRecorder = null;
			}

			if (mCameraDevice != null) {
				mCameraDevice.lock();
			}
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	/**
	 * Builds the output path from the current time and prepares MediaStore values with title,
	 * display name, date, MIME type and path. registerVideo adds the size and inserts them after a
	 * successful stop.
	 */
	private void createVideoPath() {
		long dateTaken = System.currentTimeMillis();
		String title = VMSConstants.optimizedFileStartName + dateTaken;
		String filename = title + VMSConstants.videoExtension;
		String cameraDirPath = Util.CAMERA_IMAGE_BUCKET_NAME;
		String filePath = genrateFilePath(String.valueOf(dateTaken));

		File cameraDir = new File(cameraDirPath);
		cameraDir.mkdirs();

		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Video.Media.TITLE, title);
		values.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/3gpp");
		values.put(MediaStore.Video.Media.DATA, filePath);
		mVideoFilename = filePath;

		mCurrentVideoValues = values;
	}

	/**
	 * Returns external storage plus cameraFolderInDevice plus cameraFolderInDevice1, then "/" and
	 * optimizedFileStartName + id + videoExtension. Each level is created separately, parent
	 * first, because mkdir does not create missing parents.
	 */
	private String genrateFilePath(String uniqueId) {
		String cameraDirPath = Environment.getExternalStorageDirectory()
				.toString() + VMSConstants.cameraFolderInDevice;
		//if folder not exist .create it.
		File file = new File(cameraDirPath);
		file.mkdir();

		cameraDirPath = cameraDirPath + VMSConstants.cameraFolderInDevice1;
		file = new File(cameraDirPath);
		file.mkdir();

		String fileName = VMSConstants.optimizedFileStartName + uniqueId + VMSConstants.videoExtension;
		String filePath = cameraDirPath + "/" + fileName;

		return filePath;
	}

	/**
	 * Inserts a row into the external video table only when recording went to this activity's own
	 * file rather than a caller descriptor. On failure, both the uri and the filename are cleared.
	 * The pending values are always cleared.
	 */
	private void registerVideo() {
		if (mVideoFileDescriptor == null) {
			Uri videoTable = Uri.parse("content://media/external/video/media");
			mCurrentVideoValues.put(MediaStore.Video.Media.SIZE, new File(
					mCurrentVideoFilename).length());
			try {
				mCurrentVideoUri = mContentResolver.insert(videoTable,
						mCurrentVideoValues);
			} catch (Throwable e) {
				mCurrentVideoUri = null;
				mCurrentVideoFilename = null;
				LogUploader.addLog(TAG, e);
			}
		}
		mCurrentVideoValues = null;
	}

	/**
	 * Removes both the file and its MediaStore row, then recomputes the storage status, since
	 * space was freed.
	 */
	private void deleteCurrentVideo() {
		if (mCurrentVideoFilename != null) {
			deleteVideoFile(mCurrentVideoFilename);
			mCurrentVideoFilename = null;
		}
		if (mCurrentVideoUri != null) {
			mContentResolver.delete(mCurrentVideoUri, null, null);
			mCurrentVideoUri = null;
		}
		updateAndShowStorageHint(true);
	}

	private void deleteVideoFile(String fileName) {
		File f = new File(fileName);
		if (!f.delete()) {
			LogUploader.addLog(TAG, "Could not delete " + fileName);
		}
	}

	private void addBaseMenuItems(Menu menu) {
	}

	/**
	 * Does nothing while paused. Otherwise it ends any recording the same way onPause does, closes
	 * the camera, rereads preferences (which set mCameraId from the stored direction), and
	 * restarts the preview. Failures are logged and rethrown wrapped, and callers catch them.
	 */
	private void switchCameraId(int cameraId) throws Throwable {

		try {
			if (!mPausing) {
				mCameraId = cameraId;
				if (mMediaRecorderRecording) {
					if (mIsVideoCaptureIntent) {
						stopVideoRecording();
						showAlert();
					} else {
						stopVideoRecordingAndGetThumbnail();
					}
				} else {
					stopVideoRecording();
				}
				closeCamera();
				readVideoPreferences();
				restartPreview();
			}
		}
		catch (Throwable e) {
			LogUploader.addLog(TAG, e);
			throw new Throwable(e);
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {

		// Only MEDIA_RECORDER_ERROR_UNKNOWN is handled: the recording is stopped and storage is
		// rechecked.
		if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
			try {
				stopVideoRecording();
				updateAndShowStorageHint(true);
			} catch (Throwable e) {
				LogUploader.addLog(TAG, e);
			}
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Reaching the duration or size limit stops the recording through onStopVideoRecording.
		// The size-limit toast is shown even if recording had already stopped.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			if (mMediaRecorderRecording)
				onStopVideoRecording(true);
		} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			if (mMediaRecorderRecording)
				onStopVideoRecording(true);
			Toast.makeText(this, R.string.video_reach_size_limit,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Broadcasts a pause command to the music service so its audio is not recorded.
	 */
	private void pauseAudioPlayback() {
		// Ask the music service to pause playback.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");

		sendBroadcast(i);
	}

	/**
	 * Needs storage status OK and a prepared recorder. If start() fails, the recorder is released
	 * and the recording flag stays false. On success it sets the state, starts the once-per-second
	 * time loop, keeps the screen on with no timeout, and broadcasts the start.
	 */
	private void startVideoRecording() throws Throwable {
		try {
			if (mStorageStatus != STORAGE_STATUS_OK) {
				return;
			}

			initializeRecorder();
			if (mMediaRecorder == null) {
				LogUploader.addLog(TAG, "Fail to initialize media recorder");
				return;
			}

			pauseAudioPlayback();

			try {
				mMediaRecorder.start(); // Recording is now started
			} catch (RuntimeException e) {
				releaseMediaRecorder();
				return;
			}

			mMediaRecorderRecording = true;

			// uptimeMillis is the base for the elapsed and remaining time shown by
			// updateRecordingTime.
			mRecordingStartTime = SystemClock.uptimeMillis();
			updateRecordingIndicator(false);


			mRecordingTimeRect
			.setOrientation(mOrientationCompensation);

			mRecordingTimeView.setText("");
			mRecordingTimeView.setVisibility(View.VISIBLE);

			
			mRecordingFileInfoRect
			.setOrientation(mOrientationCompensation);

			mRecordingFileInfoView.setText("");

			mRecordingFileInfoView.setVisibility(View.VISIBLE);
			

			updateRecordingTime();
			keepScreenOn();

			// Notify the provider that recording has started.
			sendStartRecordingBroadcastDataToProvider();
		}
		catch (Throwable e) {
			LogUploader.addLog(TAG, e);
			throw new Throwable(e);
		}
	}

	/**
	 * Sets the shared request to RECORDING mode, RECORDING_STARTED and the output path, then
	 * broadcasts it. Only receivers holding APP_REQUIRED_PERMISSION_FOR_BCSR get it. When
	 * recording to a caller descriptor, the path is null.
	 */
	private void sendStartRecordingBroadcastDataToProvider() {
		VMSUploadRequest VMSUploadRequest = getmVmsUploadRequest();
		if (VMSUploadRequest != null) {
			VMSUploadRequest.setUploadMode(UploadMode.RECORDING);
			VMSUploadRequest
					.setUploadStep(UploadModeSendStep.RECORDING_STARTED);
			VMSUploadRequest.setFilepath(mVideoFilename);
			Intent vmsBroadCastIntent = new Intent("selnevik.vms.provider.receiver");
			vmsBroadCastIntent.putExtra("requestMetaData", VMSUploadRequest);
			sendBroadcast(vmsBroadCastIntent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
		}
	}

	/**
	 * Marks the shared request RECORDING_DONE. The file path set at start is left as it was.
	 */
	private void sendStopRecordingBroadcastDataToProvider() {
		VMSUploadRequest VMSUploadRequest = getmVmsUploadRequest();
		if (VMSUploadRequest != null) {
			VMSUploadRequest.setUploadStep(UploadModeSendStep.RECORDING_DONE);
			Intent vmsBroadCastIntent = new Intent("selnevik.vms.provider.receiver");
			vmsBroadCastIntent.putExtra("requestMetaData", VMSUploadRequest);
			sendBroadcast(vmsBroadCastIntent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
		}
	}

	/**
	 * true shows the record icon and false shows the stop icon.
	 */
	private void updateRecordingIndicator(boolean showStartIcon) {
		int drawableId = showStartIcon ? R.drawable.btn_ic_video_record
				: R.drawable.btn_ic_video_record_stop;
		Drawable drawable = getResources().getDrawable(drawableId);
		mShutterButton.setImageDrawable(drawable);
	}

	private void stopVideoRecordingAndGetThumbnail() {
		stopVideoRecording();
		acquireVideoThumb();
	}

	private void stopVideoRecordingAndReturn(boolean valid) {
		stopVideoRecording();
		doReturnToCaller(valid);
	}

	private void stopVideoRecordingAndShowAlert() {
		stopVideoRecording();
		showAlert();
	}

	/**
	 * Fades the shutter out over 500 ms, as the end state of a non-quick capture intent.
	 */
	private void showAlert() {
		try {
			fadeOut(findViewById(R.id.shutter_button));
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	private void hideAlert() {
		fadeIn(findViewById(R.id.shutter_button));
	}

	private static void fadeIn(View view) {
		view.setVisibility(View.VISIBLE);
		Animation animation = new AlphaAnimation(0F, 1F);
		animation.setDuration(500);
		view.startAnimation(animation);
	}

	private static void fadeOut(View view) {
		view.setVisibility(View.INVISIBLE);
		Animation animation = new AlphaAnimation(1F, 0F);
		animation.setDuration(500);
		view.startAnimation(animation);
	}

	/**
	 * Does only release work when idle. When recording, it detaches the listeners and stops; on
	 * success it keeps the filename and registers it if storage is OK, and on failure it deletes
	 * the partial file. The stop broadcast is sent in both cases, and the recorder is always
	 * released afterwards.
	 */
	private void stopVideoRecording() {

		try {
			if (mMediaRecorderRecording) {
				boolean needToRegisterRecording = false;
				mMediaRecorder.setOnErrorListener(null);
				mMediaRecorder.setOnInfoListener(null);
				try {
					mMediaRecorder.stop();
					mCurrentVideoFilename = mVideoFilename;
					needToRegisterRecording = true;
				} catch (RuntimeException e) {
					if (mVideoFilename != null) {
						deleteVideoFile(mVideoFilename);
					}
				}
				mMediaRecorderRecording = false;
				updateRecordingIndicator(true);

				mRecordingTimeView.setVisibility(View.GONE);

				keepScreenOnAwhile();
				if (needToRegisterRecording
						&& mStorageStatus == STORAGE_STATUS_OK) {
					registerVideo();
				}
				mVideoFilename = null;
				mVideoFileDescriptor = null;
				// Notify the provider that recording is done.
				sendStopRecordingBroadcastDataToProvider();
			}
			releaseMediaRecorder();
		}catch (Throwable e) {
			LogUploader.addLog(TAG,e);
		}
	}

	/**
	 * Cancels any pending timeout and drops the screen-on flag at once.
	 */
	private void resetScreenOn() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Turns the screen-on flag on and schedules CLEAR_SCREEN_DELAY in two minutes, replacing any
	 * earlier pending timeout.
	 */
	private void keepScreenOnAwhile() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
	}

	/**
	 * Turns the screen-on flag on with no timeout. stopVideoRecording brings back the timed
	 * version.
	 */
	private void keepScreenOn() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Exact string match. A null list, such as from a camera with no flash, gives false.
	 */
	private static boolean isSupported(String value, List<String> supported) {
		return supported == null ? false : supported.indexOf(value) >= 0;
	}

	private void acquireVideoThumb() {
		Bitmap videoFrame = ThumbnailUtils.createVideoThumbnail(
				mCurrentVideoFilename, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	private static Util.DataLocation dataLocation() {
		return Util.DataLocation.EXTERNAL;
	}

	private void updateThumbnailButton() {
	}

	private void updateLastVideo() {
	}

	/**
	 * Shows elapsed time, or remaining time in the last minute, then reschedules itself for the
	 * next whole second. For example, delta 2,350 gives a delay of 650 ms. Elapsed 125,000 ms
	 * shows "02:05". With a 3,600,000 limit, 3,545,000 elapsed counts down 55,000 ms and shows
	 * "00:55".
	 */
	private void updateRecordingTime() {
		try {
			if (!mMediaRecorderRecording) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			long delta = now - mRecordingStartTime;

			// Starting a minute before reaching the max duration
			// limit, we'll countdown the remaining time instead.
			boolean countdownRemainingTime = (mMaxVideoDurationInMs != 0
					&& delta >= mMaxVideoDurationInMs - 60000);

			long next_update_delay = 1000 - (delta % 1000);
			long seconds;
			if (countdownRemainingTime) {
				delta = Math.max(0, mMaxVideoDurationInMs - delta);
				// Rounds the remaining time up, so 54,001 ms still shows 55 seconds until the last
				// full second.
				seconds = (delta + 999) / 1000;
			} else {
				seconds = delta / 1000;
			}

			long minutes = seconds / 60;
			long hours = minutes / 60;
			long remainderMinutes = minutes - (hours * 60);
			long remainderSeconds = seconds - (minutes * 60);

			String secondsString = Long.toString(remainderSeconds);
			if (secondsString.length() < 2) {
				secondsString = "0" + secondsString;
			}
			String minutesString = Long.toString(remainderMinutes);
			if (minutesString.length() < 2) {
				minutesString = "0" + minutesString;
			}
			String text = minutesString + ":" + secondsString;
			// Hours are shown only from one hour on. For example, 3,725 seconds gives 1 hour, 2
			// minutes and 5 seconds, shown as "01:02:05".
			if (hours > 0) {
				String hoursString = Long.toString(hours);
				if (hoursString.length() < 2) {
					hoursString = "0" + hoursString;
				}
				text = hoursString + ":" + text;
			}
			mRecordingTimeView.setText(text);

			// always update size
			try {
				// Changes the text colour only when switching between counting up and counting
				// down.
				if (mRecordingTimeCountsDown != countdownRemainingTime) {
					mRecordingTimeCountsDown = countdownRemainingTime;
					int color = getResources().getColor(
							countdownRemainingTime ? R.color.recording_time_remaining_text
									: R.color.recording_time_elapsed_text);
					mRecordingTimeView.setTextColor(color);
				}
				// When mVideoFilename is null, new File throws NullPointerException, which the
				// catch below swallows and the size text is left unchanged. Once uploads are
				// reported, the text becomes "Sent X of Y" in brackets.
				long size = new File(mVideoFilename).length();

				if (0 < size) {
					String sizeText = selnevik.vms.util.Util.getFormattedDataSize(size);

					if (liveUploadedFileSize > 0) {
						sizeText = getString(R.string.vmsMenuSent) + " "
								+ selnevik.vms.util.Util.getFormattedDataSize(liveUploadedFileSize)
								+ " " + getString(R.string.of) + " "
								+ sizeText;
					}
					sizeText = "[ " + sizeText + " ]";
					mRecordingFileInfoView.setText(sizeText);
				}
			} catch (Exception e) {
			}

			// The loop ends by itself: once mMediaRecorderRecording is false, the next call
			// returns before rescheduling.
			mHandler.sendEmptyMessageDelayed(UPDATE_RECORD_TIME,
					next_update_delay);
		}
		catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	/**
	 * Sets the preview size and frame rate from the recording profile. Flash mode starts as
	 * "auto", is overridden by the stored value and then by the "defaultCAMFlashMode" extra, and
	 * is applied only if supported. Continuous-video focus is used when available. The parameters
	 * are reread so mParameters reflects what the device accepted.
	 */
	private void setCameraParameters() {
		try {
			mParameters = mCameraDevice.getParameters();

			int maxHeight = selnevik.vms.util.Util.getScreenDimensions(
					ApplicationStartPoint.getAppContext()).getHeight();
			int maxWidth = selnevik.vms.util.Util.getScreenDimensions(
					ApplicationStartPoint.getAppContext()).getWidth();

			// Preview size follows the recording profile.
			mParameters.setPreviewSize(mProfile.videoFrameWidth,
					mProfile.videoFrameHeight);

			mParameters.setPreviewFrameRate(mProfile.videoFrameRate);

			String flashMode = "auto";
			String defaultFlashModeDBValue = ContentProviderManager
					.getValueFromKeyValueTable(this,
							"defaultVCAMFlashMode");
			if (defaultFlashModeDBValue != null) {
				flashMode = defaultFlashModeDBValue;
			}

			Intent intent = getIntent();
			if (intent.hasExtra("defaultCAMFlashMode")) {
				String defaultVCAMFlashMode = intent
						.getStringExtra("defaultCAMFlashMode");

				if (defaultVCAMFlashMode != null) {
					flashMode = defaultVCAMFlashMode;
				}
			}
			List<String> supportedFlash = mParameters.getSupportedFlashModes();
			if (isSupported(flashMode, supportedFlash)) {
				mParameters.setFlashMode(flashMode);
			}

			String focusMode = "continuous-video";

			List<String> supportedFocus = mParameters.getSupportedFocusModes();
			if (isSupported(focusMode, supportedFocus)) {
				mParameters.setFocusMode(focusMode);
			}

			mCameraDevice.setParameters(mParameters);
			// Keep preview size up to date.
			mParameters = mCameraDevice.getParameters();
		}
		catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	/**
	 * Returns the largest-area supported size that fits within the bounds, or null when none fits.
	 * For example, bounds of 800x480 with 640x480, 720x480 and 1280x720 give 720x480.
	 */
	private Camera.Size getBestPreviewSize(int width, int height,
			Camera.Parameters parameters) {
		Camera.Size result = null;

		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width <= width && size.height <= height) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;

					if (newArea > resultArea)
						result = size;
				}
			}
		}

		return result;
	}

	/**
	 * Refuses while finishing or recording. Otherwise it finishes the activity and returns true.
	 */
	private boolean switchToCameraMode() {
		if (isFinishing() || mMediaRecorderRecording)
			return false;

		finish();

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * If the device kept the requested preview size, the parameters are simply reapplied. If not,
	 * the camera is closed and the preview restarted from scratch.
	 */
	private void resetCameraParameters() {
		// in case the current size returned is not the same as we set.
		Camera.Size size = mParameters.getPreviewSize();
		if (size.width == mProfile.videoFrameWidth
				&& size.height == mProfile.videoFrameHeight) {
			setCameraParameters();
		} else {
			closeCamera();
			restartPreview();
		}
	}

	@Override
	public void onSizeChanged() {
	}

	private void onSharedPreferencesChanged() {
		// ignore the events after "onPause()"
		if (mPausing) {
			return;
		}
	}

	private BroadcastReceiver mReceiver = null;

	/**
	 * Live upload reports update liveUploadedFileSize only when their VMSID equals the current
	 * request's parent id. Eject marks storage missing before stopping, so no new recording can
	 * start. Mount and scanner-finished recheck storage.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action
					.equalsIgnoreCase("filter.liveRecordingUpladInfo")) {
				String vmsid = intent.getStringExtra("VMSID");
				if (vmsid != null && mVmsUploadRequest != null) {
					if (mVmsUploadRequest.getReqId().getParentId().getId()
							.equals(vmsid)) {
						liveUploadedFileSize = intent.getLongExtra(
								"filter.liveRecordingUpladInfo", 0);
					}
				}
			}

			else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				updateAndShowStorageHint(false);
				stopVideoRecording();
			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				updateAndShowStorageHint(true);
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {

			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				updateAndShowStorageHint(true);
			}
		}
	}

	/**
	 * Asks the open camera for its flash modes. It returns false when no camera is open.
	 */
	public boolean isFlashModeTorchSupported() {
		boolean ret = false;
		Camera.Parameters cameraParamers = null;
		if (mCameraDevice != null) {
			cameraParamers = mCameraDevice.getParameters();
			final List<String> supportedFlash = cameraParamers
					.getSupportedFlashModes();
			ret = VideoCamera.isSupported(Camera.Parameters.FLASH_MODE_TORCH,
					supportedFlash);
		}
		return ret;
	}

	/**
	 * Ignores events while recording and keeps the last known angle on ORIENTATION_UNKNOWN. It
	 * recomputes the compensation each time and relays it only when it changes, and only outside
	 * capture-intent mode.
	 */
	private class MyOrientationEventListener extends OrientationEventListener {
		public MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			try {
				// We keep the last known orientation. So if the user first orient
				// the camera then point the camera to floor or sky, we still have
				// the correct orientation.
				if (mMediaRecorderRecording)
					return;
				if (orientation == ORIENTATION_UNKNOWN)
					return;

				mOrientation = roundOrientation(orientation);
				// When the screen is unlocked, display rotation may change.
				// Always
				// calculate the
				// up-to-date orientationCompensation.
				int orientationCompensation = mOrientation
						+ Util.getDisplayRotation(VideoCamera.this);
				if (mOrientationCompensation != orientationCompensation) {
					mOrientationCompensation = orientationCompensation;
					if (!mIsVideoCaptureIntent) {
						setOrientationIndicator(mOrientationCompensation);
					}
				}
			}
			catch (Throwable e) {
				LogUploader.addLog(TAG, e);
			}

		}
	}

	public static VMSUploadRequest getmVmsUploadRequest() {
		return mVmsUploadRequest;
	}

	public static void setmVmsUploadRequest(VMSUploadRequest mVmsUploadRequest) {
		VideoCamera.mVmsUploadRequest = mVmsUploadRequest;
	}

	/**
	 * Created with the activity on the main thread, so every message below runs there alongside
	 * the UI callbacks.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case CLEAR_SCREEN_DELAY: {
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						break;
					}
					case UPDATE_RECORD_TIME: {
						updateRecordingTime();
						break;
					}
					case ENABLE_SHUTTER_BUTTON:
						mShutterButton.setEnabled(true);
						break;
				}
			}
			catch (Throwable e){
				LogUploader.addLog(TAG,e);
			}
		}
	}

	/**
	 * Keeps the same list it was built from, so changes to cameraQualityArr appear after
	 * notifyDataSetChanged. Each call inflates a new row and ignores convertView; drop-down rows
	 * get a white background with black text.
	 */
	public class SpinnerAdapter extends ArrayAdapter<String> {

		ArrayList<String> list;

		// Constructor
		public SpinnerAdapter(Context context, int textViewResourceId,
							  List<String> objects) {
			super(context, textViewResourceId, objects);
			list = (ArrayList<String>) objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) VideoCamera.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = layoutInflater.inflate(
					R.layout.camera_custom_spinner, null);
			TextView textView = (TextView) row
					.findViewById(R.id.camera_spinner_textview);

			textView.setText(list.get(position));
			return row;

		}

		@Override
		public View getDropDownView(int position, View convertView,
									ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) VideoCamera.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = layoutInflater.inflate(
					R.layout.camera_custom_spinner, null);
			row.setBackgroundColor(Color.WHITE);

			TextView textView = (TextView) row
					.findViewById(R.id.camera_spinner_textview);
			textView.setTextColor(Color.BLACK);
			textView.setText(list.get(position));

			return row;

		}

	}
}
