/*
 * Handles two C2DM broadcasts: a registration result, whose id is stored in the key-value table
 * before user info is resent, and a push message, handled by handleMessage. handleMessage reads
 * the message, push code and VMS id extras. It asks for messages received since the last sync for
 * the primary account's inbox. For push code "0" with a VMS id, it records a NotificationDetail in
 * MultipleActionReceiver and requests that message's data. setNotificationBarWithNewVMS shows one
 * new-VMS status bar notification that opens MessagesGroupedActivity.
 */
package selnevik.vms.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.util.Util;

/**
 * Receives C2DM registration results and incoming C2DM push messages.
 */

public class C2DMMessageReceiver extends BroadcastReceiver {

	/**
	 * Log tag for every LogUploader entry written by this receiver.
	 */
	private static final String TAG = C2DMMessageReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
	  LogUploader.addLog(TAG, "onReceive filter :: "+ intent.getAction());
		// Call handleMessage to process the intent
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
		  handleMessage(context, intent);
		} else if(intent.getAction().equalsIgnoreCase("com.google.android.c2dm.intent.REGISTRATION")) {
		  String id = intent.getStringExtra("registration_id");
		  String error = intent.getStringExtra("error");
		  // A failed registration, or one without an id, returns here, so any id stored earlier
		  // stays in the table.
		  if(error != null || id == null)
		    return;
		    LogUploader.addLog(TAG, "onReceive C2DM_REGISTRATION_ID_EXTRA -> "+ id);
	      // The new id is written to the key-value table before Util.callForSetUserInfo is called
	      // with a null second argument.
	      ContentProviderManager.setValueIntoKeyValueTable(context, "c2dm_registration_id", id);
	      Util.callForSetUserInfo(context, null);
		}
			
	}

	/**
	 * Processes a received push message: requests the messages received since
	 * the last sync and, for a push with code "0" and a VMS id, remembers the
	 * notification detail and requests that message's data.
	 * 
	 * @param context
	 * @param intent
	 */
	public void handleMessage(Context context, Intent intent) {
	  LogUploader.addLog(TAG, "handleMessage   intent action: " + intent.getAction());
	    //GA event
	  Provider.addEventToGA(context, "AppInternal","PushReceived",context.getString(R.string.app_name));
	  
		// Extract the payload from the message, which is basically the data
		String WNSMessage = intent.getExtras().getString("message");
		// Missing extras become "" and present ones are trimmed, so later checks see trimmed text;
		// for example a push code of " 0 " still matches "0".
		if(WNSMessage == null){
			WNSMessage = "";
		}
		else{
			WNSMessage = WNSMessage.trim();
		}

		String WNSPushCode = intent.getExtras().getString("pushcode");
		if(WNSPushCode == null){
			WNSPushCode = "";
		}
		else{
			WNSPushCode = WNSPushCode.trim();
		}
		String VMSId = intent.getExtras().getString("vmsid");
		if(VMSId == null){
			VMSId = "";
		}
		else{
			VMSId = VMSId.trim();
		}

		// Cleared first so a detail from an earlier push cannot survive when this push takes the
		// early return for an empty VMS id.
		MultipleActionReceiver.setRecentNotificationDetail(null);
		
		// Without a primary account neither server request is sent, but the notification detail is
		// still recorded for a code "0" push.
		Account acc = ContentProviderManager.getPrimaryAccountFromDB(context);
		if(acc != null) {
		    // Builds the reference chain getMessageSince, then inbox, then the account's auth id
		    // as the root parent.
		    ReferenceId refId1 = new ReferenceId();
		    refId1.setId("id.getMessageSince");
        	ReferenceId parentRefId = new ReferenceId();
        	parentRefId.setId("id.inbox");
        	parentRefId.setParentId(new ReferenceId(acc.getAuth_id(), null));
        	refId1.setParentId(parentRefId);
		    // The application context from ApplicationStartPoint is preferred and the receiver's
		    // context is the fallback; the mode is NEW_SINGLE and 2 is passed unchanged.
		    Util.sendDataRequestToCP(ApplicationStartPoint.getAppContext() == null? context : ApplicationStartPoint.getAppContext(), refId1, "filter.getMessageSince", VMSCRequestMode.NEW_SINGLE, 2);
		}

		if("0".equalsIgnoreCase(WNSPushCode.trim())) {
		    // A code "0" push with no VMS id returns with the recent detail left null.
		    if(VMSId.length() <= 0){
		      return;
		    }
			NotificationDetail not = new NotificationDetail();
			not.setMessage(WNSMessage);
			not.setPushCode(WNSPushCode);
			not.setVMSId(VMSId);

			// Lets MultipleActionReceiver read the latest push's message, code and VMS id.
			MultipleActionReceiver.setRecentNotificationDetail(not);

			if(acc != null) {
        ReferenceId refId = new ReferenceId();
        refId.setId("id.getMessagesGrouped");
      //Right now for push notifications, I directly assume inbox messages.
        refId.setParentId(new ReferenceId("id.inbox",
            new ReferenceId(acc.getAuth_id(), null)));
        // Requests "/GetMessage" for the pushed VMS id under the inbox reference, with the result
        // tied to "filter.getMessageData".
        Util.commonFunctionToCreateVMSCRequest(ApplicationStartPoint.getAppContext() == null? context : ApplicationStartPoint.getAppContext(), refId, "/GetMessage", "filter.getMessageData", null, VMSId);
      }
		}
		else{
			// Any push code other than "0" leaves the recent detail cleared.
			MultipleActionReceiver.setRecentNotificationDetail(null);
		}
	}
	
	/**
	 * Shows a notification only when the trimmed "message" extra is non-empty. Tapping it opens
	 * MessagesGroupedActivity with the given reference id and a flag to clear the message
	 * notification.
	 */
	private void setNotificationBarWithNewVMS(Context context, Intent intent, ReferenceId refId){
	  //Work on notification bar
        String message = intent.getExtras().getString("message");
        if(message == null){
            message = "";
        }
        else{
            message = message.trim();
        }
        if(message.length() != 0){
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int icon = R.drawable.logo;
            CharSequence tickerText = context.getString(R.string.new_vms);
            long when = System.currentTimeMillis();
            Notification notification = new Notification(icon, tickerText, when);
            notification.defaults=Notification.DEFAULT_ALL;

            Context context1 = context;
             CharSequence contentTitle = "VMS";
             CharSequence contentText =""+message;

             // NEW_TASK is required to start an activity from a non-activity context, and
             // CLEAR_TOP reuses an existing MessagesGroupedActivity in that task.
             Intent notificationIntent = new Intent(context, MessagesGroupedActivity.class);
             notificationIntent.setFlags(
                     Intent.FLAG_ACTIVITY_NEW_TASK|
                     Intent.FLAG_ACTIVITY_CLEAR_TOP);
             Bundle actBun = new Bundle();
             actBun.putParcelable("reference_id", refId);
             actBun.putBoolean("clearMessageNotification", true);
             notificationIntent.putExtras(actBun);
             // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
             // new reference id extra is delivered.
             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

             notification.setLatestEventInfo(context1, contentTitle, contentText,contentIntent);
            int myID = VMSConstants.NEW_VMS_NOTIFICATION_BAR_ID;

              // Cancelling and reposting under one fixed id keeps at most one new-VMS notification
              // visible.
              mNotificationManager.cancel(myID);

            mNotificationManager.notify(myID, notification);
        }
	}
	
}
