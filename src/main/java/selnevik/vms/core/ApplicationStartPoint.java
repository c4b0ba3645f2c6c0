/*
 * Sets the process up at start: configures logging, derives the sharing and analytics flags from
 * the app mode, and stores the application context in a static field. It then starts ActiveService
 * and runs startup chores: a preference write, a connectivity check, a device-info log, a
 * background copy of FFmpeg assets, a database migration step and analytics start events. Static
 * getters expose the context and flags to the rest of the app. The context is null until onCreate
 * sets it, and isAppInitialized turns true once the service start has been requested.
 */
package selnevik.vms.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.util.Util;

public class ApplicationStartPoint extends Application {

	/**
	 * Null until onCreate assigns it; volatile so other threads see the assigned value.
	 */
	private static volatile Context context;
	private final static String TAG = ApplicationStartPoint.class
			.getSimpleName();
	/**
	 * Private with no setter here, so it stays TM and onCreate takes its last branch.
	 */
	private static volatile ApplicationMode appMode = ApplicationMode.TM;
	private static volatile boolean isSharing = false;
	private static volatile boolean isGAEnabled = true;
	private static volatile boolean isAppInitialized = false;

	public ApplicationStartPoint() {

	}

	public static Context getAppContext() {
		return ApplicationStartPoint.context;

	}

	@Override
	public void onCreate() {
		super.onCreate();

		// For DDMS , log to file
		LogUploader.setDDMSDebug(false);
		LogUploader.setFileDebug(false);
		// Empties the log file on each process start.
		LogUploader.clearLogFile();

		// Example: TM matches neither test, so sharing and analytics are both on; GLOBE would turn
		// analytics off.
		if ((getAppMode() == ApplicationMode.PORTWATCH)
				|| (getAppMode() == ApplicationMode.METROWATCH)) {
			setSharing(false);
			setGAEnabled(true);
		} else if (getAppMode() == ApplicationMode.GLOBE) {
			setSharing(true);
			setGAEnabled(false);
		} else {
			setSharing(true);
			setGAEnabled(true);
		}

		// ActiveService.onCreate registers its receiver through getAppContext, so this must be set
		// before the service is started.
		context = getApplicationContext();
		initAndStopService();
		setAppInitialized(true);
		LogUploader.addLog(TAG, "ApplicationStartPoint(OnCreate())");
		Util.setValuesIntoKeyTableAndPreferences(((ApplicationStartPoint) this),
				"selectedCamera", "true");

		Util.isInternetConnectionAvaliable(
				((ApplicationStartPoint) this), true);

		StringBuilder sb = Util.getDeviceDetailedFormatedInfo(context,
				ApplicationStartPoint.class);
		LogUploader.addLog(TAG, sb.toString());

		try {
			// The asset copy runs off the main thread. This catch covers only a failure to start
			// the thread, not errors inside run.
			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {
					Util.moveFFmpegLibraryAssets(getAppContext());

				}
			});
			th.start();
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}

		fillTemporaryDataIntoDB();

		// Three start events record the app version, the device maker and model, and the SDK
		// level.
		Provider.startGATracking(context);
		Provider.addEventToGA(
				context,
				"UI_Interaction",
				"AppStartEvent_AppVersion_"
						+ Util.getVersionName(context,
								ApplicationStartPoint.class),
				"AppStart");
		Provider.addEventToGA(
				context,
				"UI_Interaction",
				"AppStartEvent_HWVersion_"
						+ Build.MANUFACTURER + " " + Build.MODEL,
				"AppStart");
		Provider.addEventToGA(
				context,
				"UI_Interaction",
				"AppStartEvent_OSVersion_"
						+ Build.VERSION.SDK_INT,
				"AppStart");
		// Queued events are sent at once only when analytics is enabled for the mode.
		if (isGAEnabled()) {
			Provider.dispachGAData(context);
		}

	}

	public static boolean isSharing() {
		return isSharing;
	}

	private void setSharing(boolean isSharing) {
		ApplicationStartPoint.isSharing = isSharing;
	}

	public static boolean isGAEnabled() {
		return isGAEnabled;
	}

	private void setGAEnabled(boolean isGAEnabled) {
		ApplicationStartPoint.isGAEnabled = isGAEnabled;
	}

	public static ApplicationMode getAppMode() {
		return appMode;
	}

	/**
	 * Only starts the service; ActiveService stops itself on die or unlock broadcasts once its
	 * lock count is zero or below.
	 */
	private void initAndStopService() {
		context.startService(new Intent(context, ActiveService.class));
	}

	private void fillTemporaryDataIntoDB() {
		new ContentProviderManager().writePreferencesDataInDBOnDBVersionChange(
				context);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static boolean isAppInitialized() {
		return isAppInitialized;
	}

	private static void setAppInitialized(boolean isAppInitialized) {
		ApplicationStartPoint.isAppInitialized = isAppInitialized;
	}
}
