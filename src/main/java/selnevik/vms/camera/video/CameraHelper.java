package selnevik.vms.camera.video;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;

import selnevik.vms.log.LogUploader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Camera lookups go through reflection so calls added in API 9 do not fail on older platforms.
 * Every failure is swallowed, and callers get a default value instead.
 */
public class CameraHelper {
	private final static String TAG = "CameraHelper";

	/**
	 * Caches filled once by the getters below. The rear list uses camera index 0 and the front
	 * list index 1. A list stays null while the camera count does not reach that index.
	 */
	private static volatile ArrayList<CamcorderProfile> frontCamerasupportedCamcorderProfiles = null;
	private static volatile ArrayList<CamcorderProfile> rearCamerasupportedCamcorderProfiles = null;

	// Force frontCamerasupportedCamcorderProfiles, rearCamerasupportedCamcorderProfiles initialization in class loading
	static {
		getRearCamerasupportedCamcorderProfiles();
		getFrontCamerasupportedCamcorderProfiles();
	}

	/**
	 * public static methods
	 */
	public synchronized static ArrayList<CamcorderProfile> getFrontCamerasupportedCamcorderProfiles() {
		// The front camera is taken to be index 1, so it needs at least two cameras. The computed
		// list is never null, so it is built only once.
		if ((null == frontCamerasupportedCamcorderProfiles) && 1 < getNumberOfCameras()) {
			frontCamerasupportedCamcorderProfiles = getSupported_VCAM_Quality_Profiles(1, true, true, false);
		}
		return frontCamerasupportedCamcorderProfiles;
	}
	
	public static ArrayList<CamcorderProfile> getRearCamerasupportedCamcorderProfiles() {
		if ((null == rearCamerasupportedCamcorderProfiles) && 0 < getNumberOfCameras()) {
			rearCamerasupportedCamcorderProfiles = getSupported_VCAM_Quality_Profiles(0, true, true, false);
		}
		return rearCamerasupportedCamcorderProfiles;
	}

	/**
	 * Returns 1 when the method cannot be found or invoked, so callers then assume a single
	 * camera.
	 */
	public static int getNumberOfCameras() {
		int num = 1;
		try {
			@SuppressWarnings("rawtypes")
			Class classTemp = Class.forName("android.hardware.Camera");
			// Now read the number of camera from due to API 9
			@SuppressWarnings("unchecked")
			Method gNumberOfCamerasMethod = classTemp.getMethod("getNumberOfCameras");
			if (null != gNumberOfCamerasMethod) {
				Object objectAnswer = gNumberOfCamerasMethod.invoke(null, (Object[]) null);
				num = ((Integer) objectAnswer).intValue();
			}

		} catch (Throwable e) {
		}
		return num;
	}

	/**
	 * Opens a camera, and attempts to establish communication with the camera
	 * hardware.
	 * <p>
	 * <p class="caution">
	 * <strong>Warning:</strong> Use {@link android.hardware.Camera#getNumberOfCameras()} to check if a device has
	 * cameras before using this API. Even though the API assumes cameraId starts from 0
	 * and increments for each individual camera, there are no guarantees. Instead, use the
	 * information provided by {@link CameraInfo} through
	 * {@link android.hardware.Camera#getCameraInfo(int, CameraInfo)}.
	 * </p>
	 * <p>
	 * <p>
	 * Once {@link android.hardware.Camera#open() open(int)} is called, no other
	 * camera can be opened until the camera is released with
	 * {@link android.hardware.Camera#release()}.
	 * <p>
	 * Caller must call {@link android.hardware.Camera#release()} when done
	 * with the camera. Unreleased Cameras may be passed to subsequent
	 * components and cause failures at a later time.
	 *
	 * </p>
	 */

	public static Camera openCamera(int camIdx) {
		// Tries open(int) only when camIdx is below the camera count. Any failure, or an index out
		// of range, falls back to Camera.open(), so the camera returned may not be the one asked
		// for. The result is null only if both attempts fail, and the caller owns the release.
		Camera cam = null;
		try {
			@SuppressWarnings("rawtypes")
			Class classTemp = Class.forName("android.hardware.Camera");
			// Now read the number of camera from due to API 9
			int numberOfCameras = 1;
			try {
				@SuppressWarnings("unchecked")
				Method gNumberOfCamerasMethod = classTemp.getMethod("getNumberOfCameras");
				if (null != gNumberOfCamerasMethod) {
					Object objectAnswer = gNumberOfCamerasMethod.invoke(null, (Object[]) null);
					numberOfCameras = ((Integer) objectAnswer).intValue();
				}
			} catch (Throwable e) {
			}
			// Get camera info due to API 9
			@SuppressWarnings("rawtypes")
			Class cameraInfo = Class.forName("android.hardware.Camera$CameraInfo");
			Object cameraInfoInstance = null;
			if (null != cameraInfo) {
				cameraInfoInstance = cameraInfo.newInstance();
			}
			Field facingField = null;
			if (null != cameraInfoInstance) {
				facingField = cameraInfoInstance.getClass().getField("facing");
			}

			@SuppressWarnings("unchecked")
			Method gCameraInforMethod = classTemp.getMethod("getCameraInfo", new Class[] { Integer.TYPE, cameraInfo });
			if (null != gCameraInforMethod && null != cameraInfo && null != facingField) {
				if (camIdx < numberOfCameras) {
					// The info is queried before opening, and the result is not read here. A
					// failure in this call skips the indexed open and goes to the fallback.
					gCameraInforMethod.invoke(null, camIdx, cameraInfoInstance);
					// Now the camera is initialized, lets try to open it
					try {
						@SuppressWarnings("unchecked")
						Method openMethod = classTemp.getMethod("open", Integer.TYPE);
						if (null != openMethod) {
							Object args[] = { null };//can give multiple arguments
							args[0] = Integer.valueOf(camIdx);
							cam = (android.hardware.Camera) openMethod.invoke(null, args);
						}
					} catch (Exception e) {
						LogUploader.addLog(TAG, "Camera failed to open: " + e.getLocalizedMessage());
						cam = null;
					}
				}
			}
		} catch (Throwable e) {
		}
		if (null == cam) {
			try {
				cam = Camera.open();
			} catch (Throwable e) {
			}
		}
		return cam;

	}

	/**
	 * Fills camInfo with facing and orientation, creating it when null. On any failure or an
	 * out-of-range index, the argument is returned unchanged, and that may be null. The count
	 * defaults to 0 here, so an unreadable count fills nothing.
	 */
	public static CameraInfo getCameraInfo(int camIdx, CameraInfo camInfo) {
		try {
			@SuppressWarnings("rawtypes")
			Class classTemp = Class.forName("android.hardware.Camera");
			// Now read the number of camera from due to API 9
			int numberOfCameras = 0;
			try {
				@SuppressWarnings("unchecked")
				Method gNumberOfCamerasMethod = classTemp.getMethod("getNumberOfCameras");
				if (null != gNumberOfCamerasMethod) {
					Object objectAnswer = gNumberOfCamerasMethod.invoke(null, (Object[]) null);
					numberOfCameras = ((Integer) objectAnswer).intValue();
				}
			} catch (Throwable e) {
			}
			// Get camera info due to API 9
			@SuppressWarnings("rawtypes")
			Class cameraInfo = Class.forName("android.hardware.Camera$CameraInfo");
			Object cameraInfoInstance = null;
			if (null != cameraInfo) {
				cameraInfoInstance = cameraInfo.newInstance();
			}
			Field facingField = null;
			if (null != cameraInfoInstance) {
				facingField = cameraInfoInstance.getClass().getField("facing");
			}

			@SuppressWarnings("unchecked")
			Method gCameraInforMethod = classTemp.getMethod("getCameraInfo", new Class[] { Integer.TYPE, cameraInfo });
			if (null != gCameraInforMethod && null != cameraInfo && null != cameraInfoInstance && null != facingField) {
				if (camIdx < numberOfCameras) {
					gCameraInforMethod.invoke(null, camIdx, cameraInfoInstance);
					if (null != cameraInfoInstance && cameraInfoInstance instanceof Camera.CameraInfo) {
						if (null == camInfo) {
							camInfo = new CameraInfo();
						}
						// Copies the platform values into this package's own CameraInfo type.
						camInfo.setFacing(((Camera.CameraInfo) cameraInfoInstance).facing);
						camInfo.setOrientation(((Camera.CameraInfo) cameraInfoInstance).orientation);
					}
				}
			}

		} catch (Throwable e) {
		}

		return camInfo;
	}

	/**
	 * Probes every enum value in declaration order and skips profiles that throw. The result is
	 * never null. A negative cameraId gives an empty list.
	 */
	public synchronized static ArrayList<CamcorderProfile> getSupported_VCAM_Quality_Profiles(int cameraId,
			boolean printLog, boolean addNonTimeLapseProfiles, boolean addTimeLapseProfiles) {
		// Generate default list
		ArrayList<CamcorderProfile> supportedCamcorderProfiles = new ArrayList<CamcorderProfile>();

		if (-1 < cameraId) {
			for (VCAM_QUALITY_PROFILE profile : VCAM_QUALITY_PROFILE.values()) {
				try {
					// Filter Non Time Lapse profiles
					String vcamProfileString = profile.toString();
					// Profiles are split by name: QUALITY_TIME_LAPSE_480P contains "_TIME_LAPSE_"
					// and is kept only when addTimeLapseProfiles is set. QUALITY_480P is kept only
					// when addNonTimeLapseProfiles is set.
					if ((addNonTimeLapseProfiles && !vcamProfileString
							.contains(VCAM_QUALITY_PROFILE.VCAM_TIME_LAPSE_IN_VCAM_QUALITY_PROFILE_STRING))
							|| (addTimeLapseProfiles && vcamProfileString
									.contains(VCAM_QUALITY_PROFILE.VCAM_TIME_LAPSE_IN_VCAM_QUALITY_PROFILE_STRING))) {
						LogUploader.addLog(TAG, "Trying: cameraId : " + cameraId + ", VCAM_QUALITY_PROFILE : "
								+ profile);

						CamcorderProfile camcorderProfile = getPlatformBasedCamcoderProfile(cameraId, profile);
						// Only frames under 1000 lines high are kept, so 720 passes and 1080 is
						// dropped.
						if (null != camcorderProfile && camcorderProfile.videoFrameHeight < 1000) {
							if (null == supportedCamcorderProfiles) {
								supportedCamcorderProfiles = new ArrayList<CamcorderProfile>();
							}
							supportedCamcorderProfiles.add(camcorderProfile);
							if (printLog) {
								// Print Information
								LogUploader.addLog(TAG, "Supported: cameraId : " + cameraId
										+ ", VCAM_QUALITY_PROFILE : " + profile);
								printInDetailCamProfileInfo(camcorderProfile);
							}
						}
					}
				} catch (Throwable e) {
				}

			}
		}
		// Ascending by height, then width, then quality code.
		Collections.sort(supportedCamcorderProfiles, new CamcorderProfileComparator());
		return supportedCamcorderProfiles;
	}

	/**
	 * Matches by the key string below, ignoring case. A null list throws NullPointerException.
	 */
	public static boolean isProfileExistInCollection(
			ArrayList<CamcorderProfile> supportedCamcorderProfiles, CamcorderProfile camcorderProfile) {
		
		boolean exist = false;
		for (CamcorderProfile camProfile : supportedCamcorderProfiles) {
			if (getCamcoderProfileUniqueString(camProfile).equalsIgnoreCase(
					getCamcoderProfileUniqueString(camcorderProfile))) {

				exist = true;
			}
		}

		return exist;
	}

	/**
	 * Builds the key from the audio and video parameters, but not the quality code. Profiles that
	 * differ only in quality therefore compare equal. For example:
	 * "12200:1:1:8000:30:1:192000:1:15:176:144".
	 */
	private static String getCamcoderProfileUniqueString(CamcorderProfile camcorderProfile) {
		return new StringBuilder()
				.append(camcorderProfile.audioBitRate)
				.append(":")
				.append(camcorderProfile.audioChannels)
				.append(":")
				.append(camcorderProfile.audioCodec)
				.append(":")
				.append(camcorderProfile.audioSampleRate)
				.append(":")

				.append(camcorderProfile.duration)
				.append(":")
				.append(camcorderProfile.fileFormat)
				.append(":")

				.append(camcorderProfile.videoBitRate)
				.append(":")
				.append(camcorderProfile.videoCodec)
				.append(":")
				.append(camcorderProfile.videoFrameRate)
				.append(":")
				.append(camcorderProfile.videoFrameWidth)
				.append(":")
				.append(camcorderProfile.videoFrameHeight)
				.toString();
	}

	/**
	 * From API 9 the profile is looked up per camera. Before that, only camera 0 is served,
	 * through the single-camera overload. Any other case, or an exception, gives null.
	 */
	public static CamcorderProfile getPlatformBasedCamcoderProfile(int cameraId, VCAM_QUALITY_PROFILE profile) {
		CamcorderProfile camcorderProfile = null;
		try {
			if (9 <= Build.VERSION.SDK_INT) {
				camcorderProfile = CamcorderProfile.get(cameraId, profile.getQualityCode());
			} else if ((0 == cameraId)) {
				camcorderProfile = CamcorderProfile.get(profile.getQualityCode());
			}
		} catch (Throwable e) {
		}
		return camcorderProfile;
	}

	public static void printInDetailCamProfileInfo(CamcorderProfile camcorderProfile) {
		String camInfo = VCAM_QUALITY_PROFILE.getVCAM_QUALITY_PROFILE(camcorderProfile.quality) + " : \n";
		camInfo += "\naudioBitRate: " + String.valueOf(camcorderProfile.audioBitRate) + "\n" + "audioChannels: "
				+ String.valueOf(camcorderProfile.audioChannels) + "\n" + "audioCodec: "
				+ getAudioCodec(camcorderProfile.audioCodec) + "\n" + "audioSampleRate: "
				+ String.valueOf(camcorderProfile.audioSampleRate) + "\n" + "duration: "
				+ String.valueOf(camcorderProfile.duration) + "\n" + "fileFormat: "
				+ getFileFormat(camcorderProfile.fileFormat) + "\n" + "quality: "
				+ String.valueOf(camcorderProfile.quality) + "\n" + "videoBitRate: "
				+ String.valueOf(camcorderProfile.videoBitRate) + "\n" + "videoCodec: "
				+ getVideoCodec(camcorderProfile.videoCodec) + "\n" + "videoFrameRate: "
				+ String.valueOf(camcorderProfile.videoFrameRate) + "\n" + "videoFrameWidth: "
				+ String.valueOf(camcorderProfile.videoFrameWidth) + "\n" + "videoFrameHeight: "
				+ String.valueOf(camcorderProfile.videoFrameHeight);
		LogUploader.addLog(TAG, camInfo);
	}

	/**
	 * private methods
	 */

	private static String getAudioCodec(int audioCodec) {
		String str = "unknown";
		switch (audioCodec) {
		case 0: {
			str = "DEFAULT";
			break;
		}
		case 1: {
			str = "AMR_NB";
			break;
		}
		}// End of switch statement

		return str;
	}// End of method getAudioCodec

	private static String getFileFormat(int fileFormat) {
		String fileFormatStr = "unknown";
		switch (fileFormat) {
		case 0: {
			fileFormatStr = "DEFAULT";
			break;
		}
		case 1: {
			fileFormatStr = "THREE_GPP";
			break;
		}
		case 2: {
			fileFormatStr = "MPEG_4";
			break;
		}
		case 3: {
			fileFormatStr = "RAW_AMR";
			break;
		}
		}// End of switch statement

		return fileFormatStr;
	}// End of method getFileFormat

	private static String getVideoCodec(int videoCodec) {
		String videoCodecStr = "unknown";
		switch (videoCodec) {
		case 0: {
			videoCodecStr = "DEFAULT";
			break;
		}
		case 1: {
			videoCodecStr = "H263";
			break;
		}
		case 2: {
			videoCodecStr = "H264";
			break;
		}
		case 3: {
			videoCodecStr = "MPEG_4_SP";
			break;
		}

		}// End of switch statement

		return videoCodecStr;
	}// End of method getVideoCodec

	/**
	 * The default result is the QUALITY_LOW profile of the camera. It is returned as-is for an
	 * unrecognised code. Camera 1 reads the front list, and every other id reads the rear list.
	 */
	public static CamcorderProfile getNearestSupportedVCAM_Quality_Profiles(int cameraId,
			int requestedQualityProfile) {
		
		CamcorderProfile nearestCamProfile = getPlatformBasedCamcoderProfile(cameraId,
				VCAM_QUALITY_PROFILE.QUALITY_LOW);
		if (VCAM_QUALITY_PROFILE.QUALITY_UNKNOWN != VCAM_QUALITY_PROFILE
				.getVCAM_QUALITY_PROFILE(requestedQualityProfile)) {

			// Because minDiff starts at the requested code, a listed profile replaces the default
			// only when its quality code is strictly nearer the request than 0. On equal
			// differences the earlier, sorted entry stays.
			int minDiff = requestedQualityProfile;
			ArrayList<CamcorderProfile> supportedCameraProfileList = null;
			if (1 == cameraId) {
				supportedCameraProfileList = CameraHelper.getFrontCamerasupportedCamcorderProfiles();
			} else {
				supportedCameraProfileList = CameraHelper.getRearCamerasupportedCamcorderProfiles();
			}

			if (null != supportedCameraProfileList) {
				for (CamcorderProfile camcorderProfile : supportedCameraProfileList) {
					if (minDiff > Math.abs(requestedQualityProfile - camcorderProfile.quality)) {
						minDiff = Math.abs(requestedQualityProfile - camcorderProfile.quality);
						nearestCamProfile = camcorderProfile;
					}
				}
			}
		}

		return nearestCamProfile;
	}

	// Sorting of list is required because when saving, the quality_fix should not alter
	private static class CamcorderProfileComparator implements Comparator<CamcorderProfile> {

		@Override
		public int compare(CamcorderProfile lhs, CamcorderProfile rhs) {
			int result = 0;
			result = (lhs.videoFrameHeight - rhs.videoFrameHeight);
			if (0 == result) {
				result = (lhs.videoFrameWidth - rhs.videoFrameWidth);
				if (0 == result) {
					result = lhs.quality - rhs.quality;
				}
			}
			return result;
		}
	}

	/**
	 * Codes follow the platform CamcorderProfile QUALITY_* values, with time-lapse codes offset by
	 * 1000. QUALITY_UNKNOWN is a local marker. Renaming a constant changes the time-lapse
	 * filtering, which works on the names.
	 */
	public static enum VCAM_QUALITY_PROFILE {

		QUALITY_UNKNOWN(-1),
		QUALITY_LOW(0),
		QUALITY_HIGH(1),
		QUALITY_QCIF(2),
		QUALITY_CIF(3),
		QUALITY_480P(4),
		QUALITY_720P(5),
		QUALITY_1080P(6),
		QUALITY_TIME_LAPSE_LOW(1000),
		QUALITY_TIME_LAPSE_HIGH(1001),
		QUALITY_TIME_LAPSE_QCIF(1002),
		QUALITY_TIME_LAPSE_CIF(1003),
		QUALITY_TIME_LAPSE_480P(1004),
		QUALITY_TIME_LAPSE_720P(1005),
		QUALITY_TIME_LAPSE_1080P(1006);

		/**
		 * Part of the profile name that tells time lapse profiles from non time lapse ones
		 */
		private static final String VCAM_TIME_LAPSE_IN_VCAM_QUALITY_PROFILE_STRING = "_TIME_LAPSE_";

		private final int qualityCode;

		private VCAM_QUALITY_PROFILE(int qualityCode) {
			this.qualityCode = qualityCode;
		}

		public int getQualityCode() {
			return qualityCode;
		}

		/**
		 * Returns the first matching constant and never null. Unmatched codes map to
		 * QUALITY_UNKNOWN.
		 */
		public static VCAM_QUALITY_PROFILE getVCAM_QUALITY_PROFILE(int qualityCode) {
			for (VCAM_QUALITY_PROFILE type : values()) {
				if (type.getQualityCode() == qualityCode) {
					return type;
				}
			}
			return QUALITY_UNKNOWN;
		}
	}// End of enum definition
}// End of class CameraHelper
