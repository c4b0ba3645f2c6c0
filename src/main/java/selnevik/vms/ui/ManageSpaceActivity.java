/*
 * Screen with four clean-up actions (modes 0 to 3) and a picker for how many history items to
 * keep. Each button and the row around it lead through onClick either to a confirmation dialog for
 * that mode or to the limit picker. On creation it reads an optional ReferenceId from the intent,
 * registers a receiver for "filter.getHistoryDataCount", and then asks the content provider for
 * the stored count. The receiver writes the reply into selectedHistoryTime, which the picker uses
 * to preselect a choice and overwrites when the user picks a new one. Modes 2 and 3 end by
 * shutting the process down, and relaunching it when opened from app settings.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.MessageCount;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.File;

public class ManageSpaceActivity extends Activity implements View.OnClickListener {
	private ResultReceiver mReceiver;
	private static final String TAG = ManageSpaceActivity.class.getName();
	private AlertDialog alert;
	/**
	 * selectedHistoryTime stays 0 until the count reply arrives, and getIndexFromValue maps 0 to
	 * index 0, so the picker shows "50" until then.
	 */
	private int selectedHistoryTime, selectedIndex;
	/**
	 * Set from the "isFromApplicationSettings" extra. It decides whether the logo stays clickable,
	 * whether the tab footer shows, which warning text the dialog uses and whether restartApp
	 * schedules a relaunch.
	 */
	private boolean isFromAppSettings = false;
	/**
	 * Stays null when the intent carries no "reference_id" parcel. It is passed to the tab footer
	 * as it is.
	 */
	private ReferenceId mReferenceId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_space);
		getDataFromIntent();
		// The receiver is registered before getHistorySelectedData sends its request, so a reply
		// broadcast under the same action cannot arrive before something is listening.
		registerDataReceiver();
		getHistorySelectedData();

		Intent intent = getIntent();
		if (intent != null)
			isFromAppSettings = intent.getBooleanExtra(
					"isFromApplicationSettings", false);
		// Outside the app-settings entry path, the header logo's click listener is removed.
		if (!isFromAppSettings)
			((ImageView) findViewById(R.id.header_logo_image))
					.setOnClickListener(null);

		Button clearThumbsBtn = (Button) findViewById(R.id.clearThumbBtn);
		Button clearExternalDirBtn = (Button) findViewById(R.id.clearExternalDirBtn);
		Button clearEverthingBtn = (Button) findViewById(R.id.clearEverthingBtn);
		Button logoutBtn = (Button) findViewById(R.id.logoutBtn);

		LinearLayout clearThumbLayout = (LinearLayout) findViewById(R.id.clearThumbLayout);
		LinearLayout clearExtDataLayout = (LinearLayout) findViewById(R.id.clearExtDataLayout);
		LinearLayout clearEverythingLayout = (LinearLayout) findViewById(R.id.clearEverythingLayout);
		LinearLayout logoutLayout = (LinearLayout) findViewById(R.id.logoutLayout);
		LinearLayout manageLimit = (LinearLayout) findViewById(R.id.manageLimit);

		clearThumbsBtn.setOnClickListener(this);
		clearExternalDirBtn.setOnClickListener(this);
		clearEverthingBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);

		clearThumbLayout.setOnClickListener(this);
		clearExtDataLayout.setOnClickListener(this);
		clearEverythingLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		manageLimit.setOnClickListener(this);

		TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
		tabs.setReferenceId(mReferenceId);
		if (!isFromAppSettings)
			tabs.setVisibility(View.GONE);

		((TextView) ((AllScreensHeader) findViewById(R.id.all_screens_header))
				.findViewById(R.id.header_textview))
				.setText(getString(R.string.manageSpace));
	}

	@Override
	protected void onStart() {
		super.onStart();
		TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
		// Runs on every start, not only on creation, so the footer shows tab 1 again when the
		// screen comes back to the front.
		tabs.setTabNumber(1);
	}

	private void getHistorySelectedData() {
		ReferenceId pollingRef = new ReferenceId(
				"id.deviceHistoryData", null);
		// The reply comes back as a broadcast with the action "filter.getHistoryDataCount", which
		// ResultReceiver handles.
		Util.sendDataRequestToCP(this, pollingRef,
				"filter.getHistoryDataCount",
				VMSCRequestMode.NEW_SINGLE, 2);
	}

	@Override
	public void onClick(View v) {
		// Each action has a button and a surrounding layout, and both ids lead to the same
		// handler. For example, a tap on clearThumbLayout or on clearThumbBtn opens the mode 0
		// dialog.
		switch (v.getId()) {
		case R.id.clearThumbBtn:
		case R.id.clearThumbLayout: {
			showDialogToClearData(0);
			break;
		}
		case R.id.clearExternalDirBtn:
		case R.id.clearExtDataLayout: {
			showDialogToClearData(1);
			break;
		}
		case R.id.clearEverthingBtn:
		case R.id.clearEverythingLayout: {
			showDialogToClearData(2);
			break;
		}
		case R.id.logoutBtn:
		case R.id.logoutLayout: {
			showDialogToClearData(3);
			break;
		}
		case R.id.manageLimit:
			showDialogForManageLimit();
			break;
		}
	}

	private void showDialogToClearData(final int mode) {
		final Dialog dialog = UIUtil.showInformationDialogBox(this, false);
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(getString(R.string.facebookLogoutWarning));
		TextView message = (TextView) dialog.findViewById(R.id.new_version);
		// Only modes 2 and 3 replace the message text. Modes 0 and 1 keep whatever text the dialog
		// layout already has.
		if (2 == mode || 3 == mode) {
			if (isFromAppSettings)
				message.setText(getString(R.string.cleanUpAndRestartApp));
			else
				message.setText(getString(R.string.cleanUpAndStopApp));
		}
		((Button) dialog.findViewById(R.id.cancel_delete)).setText(getString(R.string.no));

		((Button) dialog.findViewById(R.id.cancel_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		((Button) dialog.findViewById(R.id.ok_delete)).setText(getString(R.string.yes));

		((Button) dialog.findViewById(R.id.ok_delete)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
				// The progress dialog covers the deletions, which run on the UI thread inside this
				// click handler. It is cancelled at the end of the handler.
				UIUtil.showProgressDialog(ManageSpaceActivity.this, "", "", false, null);

				switch (mode) {
				case 0: {
					File file = Util.getThumbDir(ManageSpaceActivity.this);
					Util.DeleteDirRecursive(file);
					break;
				}
				case 1: {
					File file = Util.getVMSAppExternalDir();
					if (file != null) {
						Util.DeleteDirRecursive(file);
					}
					break;
				}
				// Mode 3 deletes the external directory with DeleteDirRecursive and passes true to
				// clearWholeApplicationData. Mode 2 uses deleteWholeDir with the path string and
				// passes false. Both then call restartApp.
				case 3: {
					File file = Util.getVMSAppExternalDir();
					if (file != null)
						Util.DeleteDirRecursive(file);
					Util.clearWholeApplicationData(ManageSpaceActivity.this,
							true);
					restartApp();
					break;
				}
				case 2: {
					File appExtDir = Util.getVMSAppExternalDir();
					if (appExtDir != null) {
						Util
								.deleteWholeDir(appExtDir.getPath());
					}
					Util.clearWholeApplicationData(ManageSpaceActivity.this,
							false);
					restartApp();
					break;
				}
				}

				// This still runs after restartApp for modes 2 and 3, because the process exit
				// there is delayed by one second on another thread.
				UIUtil.cancelProgressDialog(ManageSpaceActivity.this);
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				// Returning false after dismissing lets the back key continue through normal key
				// handling.
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Shutdown sequence. First it broadcasts "filter.killYourselfNow", which only receivers
	 * holding the required permission get and which MapViewActivity's receiver answers by
	 * finishing. Then it finishes this screen and exits the process one second later.
	 */
	private void restartApp() {
		Intent it = new Intent("filter.killYourselfNow");
		sendBroadcast(it, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);

		if (isFromAppSettings) {
			Intent mStartActivity = new Intent(this, SplashActivity.class);
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// When opened from app settings, an RTC alarm fires 3000 ms from now, after the exit
			// at about 1000 ms, so SplashActivity starts in a fresh process. FLAG_CANCEL_CURRENT
			// replaces any earlier pending intent with request code 0.
			PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,
					mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 3000,
					mPendingIntent);
		}
		finish();
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// do nothing
				}
				System.exit(0);
			}
		}).start();
	}

	/**
	 * The choices are 50, 100, 200 and 500. For example, a stored count of 200 preselects index 2,
	 * and tapping index 3 saves "500" under "numberOfVmsToSave" and closes the dialog.
	 */
	private void showDialogForManageLimit() {
		final CharSequence[] recordHistory = new CharSequence[] { "50", "100",
				"200", "500" };
		selectedIndex = getIndexFromValue(selectedHistoryTime);

		AlertDialog.Builder mRecordHistoryDialog = new AlertDialog.Builder(this);
		mRecordHistoryDialog.setTitle(getString(R.string.saveHistory));
		// The positive button is labeled as cancel and has no listener, so it only closes the
		// dialog and saves nothing.
		mRecordHistoryDialog.setPositiveButton(
				getString(R.string.buttonCancel), null);
		mRecordHistoryDialog.setSingleChoiceItems(recordHistory, selectedIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int selected) {
						if (dialog != null) {
							selectedIndex = selected;
							selectedHistoryTime = getValueFromIndex(selected);
							ContentProviderManager.setValueIntoKeyValueTable(
									ManageSpaceActivity.this,
									"numberOfVmsToSave",
									String.valueOf(selectedHistoryTime));
							dialog.dismiss();
						}
					}
				});
		alert = mRecordHistoryDialog.create();
		alert.show();
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Parcelable temp = intent
					.getParcelableExtra("reference_id");
			if (temp != null)
				mReferenceId = (ReferenceId) temp;
		}
	}

	/**
	 * Inverse of getValueFromIndex. Any count outside the four choices, such as 0 or 75, maps to
	 * index 0.
	 */
	private int getIndexFromValue(int count) {
		int index = 0;
		switch (count) {
		case 50:
			index = 0;
			break;
		case 100:
			index = 1;
			break;
		case 200:
			index = 2;
			break;
		case 500:
			index = 3;
			break;
		default:
			index = 0;
		}
		return index;
	}

	/**
	 * The local variable named index holds a count, not an index. An out-of-range selection falls
	 * back to 50.
	 */
	private int getValueFromIndex(int selected) {
		int index = 50;
		switch (selected) {
		case 0:
			index = 50;
			break;
		case 1:
			index = 100;
			break;
		case 2:
			index = 200;
			break;
		case 3:
			index = 500;
			break;
		default:
			index = 50;
		}
		return index;
	}

	private void registerDataReceiver() {
		// The null check keeps a second call from registering another receiver.
		if (mReceiver == null) {
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.getHistoryDataCount");
			registerReceiver(mReceiver, filter);
		}
	}

	public class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(
					"filter.getHistoryDataCount")) {
				// A missing parcel or a non-NO_ERROR code leaves selectedHistoryTime unchanged.
				VMSCParsedResponse vpr = (VMSCParsedResponse) intent.getExtras().getParcelable(
						"resultMetaData");
				if (vpr != null) {
					if (NetworkStatus.NO_ERROR == vpr.getErrorCode()) {

						MessageCount count = (MessageCount) vpr.getData();
						selectedHistoryTime = count.getMessageCount();
						LogUploader.addLog(TAG, "received mailbox history number saved :: " + selectedHistoryTime);
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without a transition animation, and the key event still goes on to
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker dialog is dismissed here because it belongs to this activity's window.
        if (alert != null) {
            if (alert.isShowing())
                alert.dismiss();
            alert = null;
        }
        // mReceiver is always set by registerDataReceiver in onCreate, so it is unregistered
        // without a null check.
        unregisterReceiver(mReceiver);
        UIUtil.cancelAllVisibleDialogs(ManageSpaceActivity.this);
    }
}
