/*
 * Runs an unbound Android service that takes request broadcasts and hands each request to a shared
 * VMSCRequestManager. onCreate registers one receiver on the application context for three
 * actions. The lock action moves a counter and may stop the service, and die tries to stop it. Any
 * other action reads a "requestMetaData" parcel and forwards it on a new thread through the
 * synchronized forwardRequest. The manager is cached statically, cleared in onDestroy and fetched
 * again on next use.
 */
package selnevik.vms.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.VMSCRequest;

public class ActiveService extends Service {
	private static final String TAG = ActiveService.class.getSimpleName();

	/**
	 * Null after onDestroy; getVMSCRequestMgr refills it on next use.
	 */
	private static VMSCRequestManager mVMSCRequestMgr = null;
	/**
	 * Static and null-checked, so only the first onCreate in a process registers it. As an inner
	 * class it keeps the service instance that created it, so its lock counts and forwards go to
	 * that instance.
	 */
	private static volatile ServiceReceiver mServiceReceiver = null;

	/**
	 * Counts outstanding lock broadcasts; the service may be stopped only while it is zero or
	 * below.
	 */
	private int serviceLockCount = 0;

	public int getServiceLockCount() {
		return serviceLockCount;
	}

	public void setServiceLockCount(int serviceLockCount) {
		this.serviceLockCount = serviceLockCount;
	}

	public ActiveService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUploader.addLog(TAG, "onCreate()  service started");
		super.onCreate();
		// Fills the manager cache before any request broadcast arrives.
		getVMSCRequestMgr();
		if (mServiceReceiver == null) {
			mServiceReceiver = new ServiceReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("selnevik.vms.service.receiver");
			filter.addAction("selnevik.vms.service.receiver.lock");
			filter.addAction("selnevik.vms.service.receiver.die");
			// From Android 13 a runtime receiver must state whether it is exported, and
			// NOT_EXPORTED admits only this app's broadcasts; older versions instead require
			// senders to hold the permission from VMSConstants.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				ApplicationStartPoint.getAppContext().registerReceiver(mServiceReceiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				ApplicationStartPoint.getAppContext().registerReceiver(mServiceReceiver, filter,
						VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);
			}
		}
	}

	/**
	 * Fetches the manager from VMSCRequestManager on first use, or after onDestroy cleared the
	 * cache.
	 */
	public static VMSCRequestManager getVMSCRequestMgr() {
		if (mVMSCRequestMgr == null) {
			mVMSCRequestMgr = VMSCRequestManager.getVMSCRequestManager();
		}
		return mVMSCRequestMgr;
	}

	// One request at a time: each comes on a thread of its own, and putRequest checks for a running
	// copy and adds the new request in two steps, so two copies at once would both be sent.
	public synchronized void forwardRequest(Context mContext, VMSCRequest requestMetaData) {
		try {
			getVMSCRequestMgr().putRequest(mContext, requestMetaData);
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}

	@Override
	public void onDestroy() {
		LogUploader.addLog(TAG, "A@Service(NO MORE!)");
		// The receiver, registered on the application context, stays for the process: a request
		// broadcast right after startService would find no receiver while the service restarts.
		mVMSCRequestMgr = null;
		super.onDestroy();
	}

	private class ServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context mContext, Intent intent) {
			try {
				if ("selnevik.vms.service.receiver.lock"
						.equalsIgnoreCase(intent.getAction())) {
					// A missing extra reads as false, so it counts as an unlock.
					boolean isServiceLocked = intent.getBooleanExtra(
							"isServiceLocked", false);
					if (isServiceLocked) {
						// Example: two locked broadcasts give 2; one unlock gives 1 and no stop; a
						// second unlock gives 0 and the service stops.
						setServiceLockCount(getServiceLockCount() + 1);
					} else {
						setServiceLockCount(getServiceLockCount() - 1);
					}
					tryToStopService(mContext);
				} else if ("selnevik.vms.service.receiver.die"
						.equalsIgnoreCase(intent.getAction())) {
					tryToStopService(mContext);
				} else {
					// A broadcast with no extras is ignored.
					Bundle b = intent.getExtras();
					if (b != null) {
						final Parcelable parcelable = b
								.getParcelable("requestMetaData");

						// A thread per request lets onReceive return quickly on the main thread;
						// forwardRequest then runs the requests one by one.
						Thread executerTh = new Thread(new Runnable() {
							@Override
							public void run() {
								forwardRequest(mContext,
										(VMSCRequest) parcelable);
							}
						});
						executerTh.start();
					}
				}

			} catch (Throwable t) {
				LogUploader.addLog(TAG, t);
			}

		}

		private void tryToStopService(Context mContext) {
			if (getServiceLockCount() <= 0) {
				stopService(new Intent(mContext, ActiveService.class));
				// Resetting to zero drops surplus unlocks, so a count of -1 does not carry into
				// the next lock cycle.
				setServiceLockCount(0);
			}
		}
	}
}
