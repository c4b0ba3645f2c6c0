/*
 * Shows an update prompt when the launching intent carries a "resultMetaData" parcel, and opens
 * the market page if the user accepts. onCreate first clears the update-available notification. It
 * then either builds the dialog on UIUtil's information layout or finishes at once when the parcel
 * is absent.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.util.UIUtil;

public class AppUpdaterActivity  extends Activity{

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(VMSConstants.APP_UPDATE_AVAILABLE_NOTIFICATION_BAR_ID);
		
		// The parcel is only tested for null; none of its contents are read here.
		VMSCParsedResponse vpr = (VMSCParsedResponse) getIntent().getExtras().getParcelable("resultMetaData");
		
		if(vpr != null)
		{
			final Dialog dialog = UIUtil.showInformationDialogBox( AppUpdaterActivity.this, false );
			
			TextView title = (TextView) dialog.findViewById( R.id.alert_title );
			title.setText( getString(R.string.appNewVersion) );
			TextView message = (TextView) dialog.findViewById( R.id.new_version );
			message.setText( getString(R.string.appNewVersionMessage) );
			
			// The layout's cancel and ok buttons are relabelled. Both handlers dismiss the dialog
			// and finish the activity, so either choice also closes this screen.
			Button noButton = (Button) dialog.findViewById( R.id.cancel_delete );
			noButton.setText( getString(R.string.appNewVersionUpdateLater) );
			noButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					AppUpdaterActivity.this.finish();
				}
			});
			Button yesButton = (Button) dialog.findViewById( R.id.ok_delete );
			yesButton.setText( getString(R.string.appNewVersionUpdateNow) );
			yesButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VMSConstants.ANDROID_MARKET_URL)));
					dialog.dismiss();
					AppUpdaterActivity.this.finish();
				}
			});
			
			dialog.show();
			
			// The flag is recorded as soon as the prompt is shown, before any button is pressed.
			ContentProviderManager.setValueIntoKeyValueTable(this, "setAppUpdateValue", "1");
		}
		else
		{
			finish();
		}
	}
}
