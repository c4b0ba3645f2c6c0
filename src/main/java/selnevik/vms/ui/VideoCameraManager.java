/*
 * Keeps one shared manager, bound to the most recent calling activity, that launches video
 * recording or playback through startActivityForResult and uses a static busy flag so that only
 * one launch is outstanding at a time. The caller starts with displayVideoCameraRecordingScreen or
 * displayVideoPlayScreen and must then pass its onActivityResult here. That call clears the flag
 * and, on RESULT_OK, reads the recorded clip's row from the content provider into the shared
 * VideoFileInfo. That info then drives playback and deleteAvaliableMediaFile.
 * releaseVideoCameraManager clears all static state, but only when no launch is outstanding.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.VideoFileInfo;
import selnevik.vms.util.Util;

import java.io.File;

public class VideoCameraManager {

	private static final String TAG = VideoCameraManager.class.getSimpleName();
	/**
	 * Extra key put with value true on both camera intents.
	 */
	private static final String EXTRA_QUICK_CAPTURE = "android.intent.extra.quickCapture";

	/**
	 * These request codes are also what the display methods return on a successful launch; they
	 * return -1 otherwise.
	 */
	public static final int CUSTOM_ACTION_VIDEO_CAPTURE = 101;
	public static final int CUSTOM_ACTION_VIDEO_PLAY = 102;

	/**
	 * All state is static, so the private constructor, the accessors and the static methods all
	 * read and write the same values.
	 */
	private volatile static Activity mParentActivity = null;
	private volatile static VideoCameraManager mMyselfSingleton = null;
	private volatile static VideoFileInfo mVfInfo = null;

	private volatile static selnevik.vms.structs.VMSUploadRequest mVmsUploadRequest;

	/**
	 * Set true only after a successful launch and cleared by onActivityResult for either request
	 * code; while true, new launches, deletion and cleanup are refused.
	 */
	private volatile static boolean mIsBusy = false;

	/**
	 * Returns null for a null activity. Otherwise it creates the instance on the first call and
	 * rebinds mParentActivity to the caller on every call, so later launches, queries and deletes
	 * use the most recent activity.
	 */
	public static synchronized VideoCameraManager getVideoCameraManager(
			final Activity callerActivity) {
		if (null == callerActivity) {
			return null;
		}

		if (null == mMyselfSingleton) {
			mMyselfSingleton = new VideoCameraManager(callerActivity);
		}

		VideoCameraManager singleton = null;
		if (null != mMyselfSingleton) {
			singleton = mMyselfSingleton;
		}

		if (null == mParentActivity) {
			mParentActivity = callerActivity;
		} else if (null != mParentActivity) {
			if (!mParentActivity.equals(callerActivity)) {
				mParentActivity = callerActivity;
			}
		}

		return singleton;
	}

	/**
	 * Returns true only when an instance existed and was not busy. With no instance, it just
	 * resets the busy flag and returns false. If it is called between a launch and its result,
	 * nothing is cleared and it returns false.
	 */
	public static synchronized boolean releaseVideoCameraManager() {
		boolean bOK = false;

		if (null != mMyselfSingleton) {
			bOK = cleanUpAll();
		} else {
			mIsBusy = false;
		}

		return bOK;
	}

	private static boolean cleanUpAll() {
		boolean bOK = false;

		if (!mIsBusy) {
			mParentActivity = null;
			mMyselfSingleton = null;
			mVfInfo = null;
			bOK = true;
			mVmsUploadRequest = null;
		}

		return bOK;
	}

	public void setAvaliableVideoFileInfo(VideoFileInfo vfInfo) {
		mVfInfo = vfInfo;
	}

	/**
	 * Reached only through getVideoCameraManager; it drops any clip info left by earlier use.
	 */
	private VideoCameraManager(final Activity callerActivity) {
		mVfInfo = null;
		mParentActivity = callerActivity;
	}

	public synchronized VideoFileInfo getAvaliableVideoFileInfo() {
		return mVfInfo;
	}

	public synchronized boolean isVideoCameraManagerBusy() {
		return mIsBusy;
	}

	public synchronized void setVideoCameraManagerBusy(
			final boolean isBusyNow) {
		mIsBusy = isBusyNow;
	}

	/**
	 * Opens the current clip with ACTION_VIEW on its content uri. Returns -1 if busy, if no clip
	 * is known, or if the launch throws; a throw is logged and leaves mIsBusy false because the
	 * flag is set only after the launch.
	 */
	public synchronized int displayVideoPlayScreen() {
		int resultCode = CUSTOM_ACTION_VIDEO_PLAY;

		try {
			if (!mIsBusy && (null != mVfInfo)) {
				final Intent videoIntent = new Intent(Intent.ACTION_VIEW,
						mVfInfo.getContentUri());
				videoIntent.addFlags(0x00010000);
				mParentActivity.startActivityForResult(videoIntent,
						CUSTOM_ACTION_VIDEO_PLAY);
				mIsBusy = true;
			} else {
				resultCode = -1;
			}
		} catch (Throwable t0) {
			resultCode = -1;
			LogUploader.addLog(TAG, t0);
		}

		return resultCode;
	}

	public synchronized int displayVideoCameraRecordingScreen(Context parentContext, Uri providedCameraCaptureVideoUri) {
		int resultCode = CUSTOM_ACTION_VIDEO_CAPTURE;

		try {
			if (!mIsBusy) {
				// When the default-camera preference is on, this returns 101 at once. Any
				// exception from startDefaultCamera still reaches the catch below and yields -1.
				if (Util.isDefaultCameraSelected(parentContext)) {
					// the user likes to use the default Android camera.
					startDefaultCamera();
					return resultCode;
				}

				if (Build.VERSION.SDK_INT < 8) {
					// below API level 8 fall back to the default camera
					startDefaultCamera();
				} else {
					// The in-app camera receives the static upload request under "requestMetaData"
					// when one is set.
					final Intent videoIntent = new Intent(mParentActivity,
							selnevik.vms.camera.video.VideoCamera.class);

					videoIntent.addFlags(0x00010000);
					videoIntent.putExtra(EXTRA_QUICK_CAPTURE, true);

					if (null != getVmsUploadRequest()) {
						videoIntent.putExtra("requestMetaData",
								getVmsUploadRequest());
					}

					mParentActivity.startActivityForResult(videoIntent,
							CUSTOM_ACTION_VIDEO_CAPTURE);
					mIsBusy = true;
				}
			} else {
				resultCode = -1;
			}
		} catch (Throwable t0) {
			resultCode = -1;
			LogUploader.addLog(TAG, t0);
		}

		return resultCode;
	}

	/**
	 * Starts the system capture activity. mIsBusy is set last, so a failed launch throws to the
	 * caller's catch with the flag unchanged.
	 */
	private void startDefaultCamera() {
		final Intent videoIntent = new Intent(
				MediaStore.ACTION_VIDEO_CAPTURE);

		videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 6000);
		videoIntent.addFlags(0x00010000);
		videoIntent.putExtra(EXTRA_QUICK_CAPTURE, true);

		mParentActivity.startActivityForResult(videoIntent,
				CUSTOM_ACTION_VIDEO_CAPTURE);
		mIsBusy = true;
	}

	/**
	 * Prefers the uri stored under "PROVIDED_CAMERA_CAPTURE_DATA_URI" and falls back to the intent
	 * data. Returns null if there is no resolver, no cursor or no row, or if a path is given but
	 * no file exists there. That case throws inside the try, and the throw is logged. The cursor
	 * is closed after the catch either way.
	 */
	private synchronized VideoFileInfo getMediaFileInfoFromMediaStore(
			final Intent intent) {
		VideoFileInfo viInfo = null;

		Uri contentUri = (Uri) intent
				.getParcelableExtra("PROVIDED_CAMERA_CAPTURE_DATA_URI");
		if (null == contentUri) {
			contentUri = intent.getData();
		}

		// The Images column constants read here have the same names as the Video columns used to
		// read the row below.
		final String[] proj = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.TITLE,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.SIZE,
				MediaStore.Images.ImageColumns.MIME_TYPE };

		Cursor cur = null;
		try {
			final ContentResolver crResolver = mParentActivity
					.getContentResolver();
			if (null != crResolver) {
				cur = crResolver.query(contentUri, proj, null, null, null);

				if (null != cur) {
					if (cur.getCount() > 0) {
						if (cur.moveToFirst()) {
							viInfo = new VideoFileInfo();

							viInfo.setContentUri(contentUri);

							viInfo.setFilePath(cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
							// A null path skips the existence check, so the info is still
							// returned.
							if (null != viInfo.getFilePath()) {
								viInfo.setFilePath(viInfo.getFilePath().trim());
								final File meFile = new File(
										viInfo.getFilePath());
								if (null == meFile) {
									viInfo = null;
									throw new Exception(
											"Source Media File Unavailable!!!");
								} else if (!meFile.exists()) {
									viInfo = null;
									throw new Exception(
											"Source Media File Unavailable!!!");
								}
							}

							viInfo.setSize(cur
									.getLong(cur
											.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)));
							viInfo.setMimeType(cur
									.getString(cur
											.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE)));
							viInfo.setTitle(cur
									.getString(cur
											.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)));
							if (null != viInfo.getMimeType()) {
								viInfo.setMimeType(viInfo.getMimeType().trim());
							}
						}
					}
				}
			}
		} catch (Throwable t0) {
			LogUploader.addLog(TAG, t0);
		}

		if (null != cur) {
			cur.close();
		}

		return viInfo;
	}

	/**
	 * Uses the file's length only when the provider reported a size of zero or less; for example,
	 * size 0 with a 2048-byte file becomes 2048.
	 */
	private synchronized void validateMediaFileMetaData(
			final VideoFileInfo vfInfo) {
		if ((null == vfInfo) || (null == vfInfo.getFilePath())) {
			return;
		}

		final File meFile = new File(vfInfo.getFilePath());
		if (null == meFile) {
			return;
		}

		long fSize = meFile.length();
		if (0L >= vfInfo.getSize()) {
			vfInfo.setSize(fSize);
		}
	}
	
	/**
	 * Deletes the provider row and then the file. The final result depends only on whether the
	 * file still exists afterwards, so a row count of 0 is overridden. mVfInfo is kept after
	 * deletion.
	 */
	public synchronized boolean deleteAvaliableMediaFile() {
		boolean bOK = false;

		if ((!mIsBusy) && (null != mVfInfo)) {
			if ((null != mVfInfo.getContentUri())
					&& (null != mVfInfo.getFilePath())) {
				try {
					ContentResolver crResolver = mParentActivity
							.getContentResolver();
					if (null != crResolver) {
						final int rowCount = crResolver.delete(mVfInfo.getContentUri(), null, null);
						if (rowCount > 0) {
							bOK = true;
						}
						File meFile = new File(mVfInfo.getFilePath());
						try {
							meFile.delete();
						} catch (Throwable t1) {
							// ignored; the result is checked via exists() below
						}

						if (meFile.exists()) {
							bOK = false;
						} else {
							bOK = true;
						}
					}
				} catch (Throwable t0) {
					LogUploader.addLog(TAG, t0);
				}
			}
		}

		return bOK;
	}

	/**
	 * Always returns true, and ignores other request codes. The busy flag is cleared before the
	 * result code is checked, so a cancelled launch also frees the manager. A capture result drops
	 * the old clip info. Any RESULT_OK with data, including a play result, replaces the info with
	 * the lookup result, which may be null.
	 */
	public synchronized boolean onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if ((CUSTOM_ACTION_VIDEO_CAPTURE == requestCode)
				|| (CUSTOM_ACTION_VIDEO_PLAY == requestCode)) {
			mIsBusy = false; // done, reset all flags and counters first
			mVfInfo = (CUSTOM_ACTION_VIDEO_CAPTURE == requestCode) ? null
					: mVfInfo;

			if (Activity.RESULT_OK == resultCode) {
				if (null != data) {
					mVfInfo = this.getMediaFileInfoFromMediaStore(data);
					if (null != mVfInfo) {
						this.validateMediaFileMetaData(mVfInfo);
					}
				}
			}
		}

		return true;
	}

	/**
	 * @return the mVmsUploadRequest
	 */
	public static selnevik.vms.structs.VMSUploadRequest getVmsUploadRequest() {
		// Read when the in-app camera intent is built.
		return mVmsUploadRequest;
	}

	/**
	 * @param myVmsUploadRequest
	 *            the mVmsUploadRequest to set
	 */
	public static void setVmsUploadRequest(
			selnevik.vms.structs.VMSUploadRequest myVmsUploadRequest) {
		mVmsUploadRequest = myVmsUploadRequest;
	}
}
