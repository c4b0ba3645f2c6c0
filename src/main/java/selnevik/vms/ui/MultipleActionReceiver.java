/*
 * Handles several unrelated broadcasts in one receiver, branching on the intent action. A
 * low-storage warning is logged, counted as an analytics event, and followed by a request to
 * delete local data. A single fetched message becomes a status-bar notification, and the static
 * recentNotificationDetail supplies fallback text before it is cleared. When the network comes
 * back, failed uploads are retried and a version check may be requested. That check's
 * "filter.getVmsAppVersionCheck" result then raises an update notification if the server version
 * is newer.
 */
package selnevik.vms.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.HandleOutboxData;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.ApplicationUpdationInfo;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.Util;

public class MultipleActionReceiver extends BroadcastReceiver {
	
	private static final String TAG = MultipleActionReceiver.class.getSimpleName();
	
	/**
	 * Last push detail, set from elsewhere through the synchronized setter; onReceive reads and
	 * clears the field directly.
	 */
	private static volatile NotificationDetail recentNotificationDetail;

	public static synchronized NotificationDetail getRecentNotificationDetail() {
		return recentNotificationDetail;
	}

	public static synchronized void setRecentNotificationDetail(
			NotificationDetail recentNotificationDetail) {
		MultipleActionReceiver.recentNotificationDetail = recentNotificationDetail;
	}

	/**
	 * Compares dot-separated versions part by part, padding the shorter one with "0". Each pair is
	 * compared as a number, or case-insensitively as text when a part is not numeric. Examples:
	 * "1.2" vs "1.10" compares 2 with 10 and is negative, "1.2" vs "1.2.0" is 0, and "1.2a" vs
	 * "1.2b" falls back to text. Only the sign of the result matters.
	 */
	private static int compareVersionNames(String first, String second) {
		String[] firstParts = first.split("\\.");
		String[] secondParts = second.split("\\.");
		for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
			String a = i < firstParts.length ? firstParts[i].trim() : "0";
			String b = i < secondParts.length ? secondParts[i].trim() : "0";
			int result;
			try {
				result = Long.valueOf(a).compareTo(Long.valueOf(b));
			} catch (NumberFormatException e) {
				result = a.compareToIgnoreCase(b);
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_DEVICE_STORAGE_LOW.equalsIgnoreCase(intent.getAction())) {
			LogUploader.addLog(TAG, "LOW_STORAGE");
			Provider.addEventToGA(context, "AppInternal", "LowMemoryWarning", context.getString(R.string.app_name));
			// Asks the content provider to delete data under a reference id with no parent and no
			// reply filter.
			Util.sendDataRequestToCP(context,
					new ReferenceId("id.deleteDataOnDeviceStorageLow", null),
					null,
					VMSCRequestMode.NEW_SINGLE,
					2);
			
		} else if ("filter.getMessageData".equalsIgnoreCase(intent.getAction())) {
			VMSCParsedResponse vpr = (VMSCParsedResponse) intent.getExtras().getParcelable("resultMetaData");
			// Only a successful, error-free response that carries data can produce a notification.
			if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode() && NetworkStatus.NO_ERROR == vpr.getErrorCode()
					&& vpr.getData() != null) {
				MessagesList msgList = (MessagesList) vpr.getData();
				// A notification is posted only when exactly one message was returned.
				if (msgList != null && msgList.getMessagesList() != null && 1 == msgList.getMessagesList().size()) {
					NotificationManager mNotificationManager =
							(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					CharSequence tickerText = context.getString(R.string.new_vms);
					long when = System.currentTimeMillis();
					Notification notification = new Notification(R.drawable.logo, tickerText, when);
					// A value of 0 turns off default sound, vibration and lights for this
					// notification.
					notification.defaults = 0;
					CharSequence contentTitle;
					CharSequence contentText;

						contentTitle = "VMS";
						contentText = msgList.getMessagesList().get(0).getTitle();
						// The stored push text is used only when the message has no title, the
						// detail's VMS id matches this message's id, and its push code is "0".
						if (contentText == null && recentNotificationDetail != null && recentNotificationDetail.getVMSId() != null &&
								recentNotificationDetail.getVMSId().equalsIgnoreCase(msgList.getMessagesList().get(0).getId().getId()) &&
								recentNotificationDetail.getPushCode() != null && recentNotificationDetail.getPushCode().equalsIgnoreCase("0") &&
								recentNotificationDetail.getMessage() != null) {
							contentText = recentNotificationDetail.getMessage();
						}
						// A null text becomes empty, and any other text is trimmed.
						if (contentText == null) {
							contentText = "";
						} else {
							contentText = contentText.toString().trim();
						}
						Intent notificationIntent = new Intent(context, MessageDetailsActivity.class);
						// NEW_TASK is required to start an activity from a receiver's context.
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle = new Bundle();
						bundle.putParcelable("selected_message_data", msgList.getMessagesList().get(0));
						bundle.putBoolean("clearMessageNotification", true);
						notificationIntent.putExtras(bundle);
						// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
						// code 0, so tapping the notification always opens the latest message.
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						// Cancelling and re-posting under one fixed id keeps at most one
						// new-message notification.
						mNotificationManager.cancel(VMSConstants.NEW_VMS_NOTIFICATION_BAR_ID);
						mNotificationManager.notify(VMSConstants.NEW_VMS_NOTIFICATION_BAR_ID, notification);
				}			
			}
			// Cleared after every message broadcast, whether or not a notification was posted, so
			// an old detail never fills in a later message.
			recentNotificationDetail = null;
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// for disconnected, this value will be TRUE
			boolean disableNoNetworkToast = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			LogUploader.addLog(TAG, "NETWORK CONNECTIVITY : " + (disableNoNetworkToast ? "DISCONNECTED NOW ???" : "CONNECTED NOW !!!"));
			if (!disableNoNetworkToast) {
				HandleOutboxData.resetAndRetryFailedUploads(context, -1);
				// Reduces to: the app is not initialized, or the update alert has not been shown;
				// the same test guards the update notification below.
				if (!ApplicationStartPoint.isAppInitialized() ||
						(ApplicationStartPoint.isAppInitialized() && !Util.isAppUpdateAlertShown(context))) {
					AccountsList accList = Util.getAccountsListFromProvider(context, null);
					if (accList != null && accList.getAccountList() != null && accList.getAccountList().size() > 0) {
						// The version check is sent only while the stored "setAppUpdateValue" is
						// "0" and at least one account exists.
						String isShown = ContentProviderManager.getValueFromKeyValueTable(context, "setAppUpdateValue");
						if ("0".equalsIgnoreCase(isShown)) {
							// The check's reference id is a child of the first account's auth id,
							// and its reply arrives as "filter.getVmsAppVersionCheck" in this
							// receiver.
							Util.commonFunctionToCreateVMSCRequest(context, new ReferenceId("id.versionCheck",
									new ReferenceId(accList.getAccountList().get(0).getAuth_id(), null)),
									"/GetCurrentAppVersion", "filter.getVmsAppVersionCheck", null, null);
						}
					}
				}
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
				NetworkInfo networkInfo = null;
				if (manager != null) {
					networkInfo = manager.getActiveNetworkInfo();
				}
				if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
					LogUploader.addLog(TAG, "CONNECTED NETWORK INFO: " + networkInfo.toString());
				}
			}
		}
		else if (intent.getAction().equalsIgnoreCase("filter.getVmsAppVersionCheck")) {
			VMSCParsedResponse resultMetaData = (VMSCParsedResponse)intent.getExtras().getParcelable("resultMetaData");
			// Only a fresh server response is considered; cached provider results and failures are
			// ignored.
			if (resultMetaData != null && resultMetaData.getData() != null && !Util.isVPRFromProvider(resultMetaData) &&
					NetworkStatus.NO_ERROR == resultMetaData.getErrorCode() && VMSCResponseStatus.SUCCESS == resultMetaData.getResponseCode()) {
				ApplicationUpdationInfo aui = (ApplicationUpdationInfo)resultMetaData.getData();
				// Notifies only when the installed version is strictly older than the server's.
				if (compareVersionNames(Util.getVersionName(context, MultipleActionReceiver.class).trim(), aui.getAppVersion().trim()) < 0 &&
						(!ApplicationStartPoint.isAppInitialized() ||
						(ApplicationStartPoint.isAppInitialized() && !Util.isAppUpdateAlertShown(context)))) {
					NotificationManager mNotificationManager =
							(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					CharSequence tickerText = context.getString(R.string.appNewVersion);
					long when = System.currentTimeMillis();
					Notification notification = new Notification(R.drawable.logo, tickerText, when);
					// -1 sets every bit, which is Notification.DEFAULT_ALL: sound, vibration and
					// lights.
					notification.defaults = -1;
					CharSequence contentTitle;
					CharSequence contentText;

						contentTitle = context.getString(R.string.appNewVersion);
						contentText = context.getString(R.string.appNewVersionMessage);

						if (contentText == null) {
							contentText = "";
						} else {
							contentText = contentText.toString().trim();
						}

						Intent notificationIntent = new Intent(context, AppUpdaterActivity.class);
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The full response is passed on so AppUpdaterActivity receives the
						// version data from the server.
						notificationIntent.putExtra("resultMetaData", resultMetaData);
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						mNotificationManager.cancel(VMSConstants.APP_UPDATE_AVAILABLE_NOTIFICATION_BAR_ID);
						mNotificationManager.notify(VMSConstants.APP_UPDATE_AVAILABLE_NOTIFICATION_BAR_ID, notification);
				}	
			}
		}
	}
}
