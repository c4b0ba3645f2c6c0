/*
 * Shows the first page of an application form: HTML from a raw resource in a WebView, plus a
 * header Next button leading to ApplicationFormActivityPage2. The question list lives in the
 * shared static Util.dataList. When that list is empty, Next clears it, shows progress and
 * requests the questions, and ResultReceiver handles the reply broadcast on
 * "filter.fetchquestions". isDataRefetched links these steps, so arriving data opens page two only
 * after a Next-triggered fetch. finishActivity stores a footer jump target in "account_data" and
 * closes with RESULT_CANCELED.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.ApplicationFormDataList;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ApplicationFormActivityPage1 extends Activity {

	private static final String TAG = ApplicationFormActivityPage1.class.getSimpleName();
	private ResultReceiver mReceiver = null;
	private ReferenceId mReferenceId = null;
	/**
	 * Set when Next starts a fetch, and cleared when that fetch's data opens page two.
	 */
	boolean isDataRefetched = false;
	private Dialog dialog=null;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.application_form_layout_page1);
		// The id is read first because the Next handler and onStart build request and footer ids
		// from mReferenceId; with no "reference_id" extra it stays null.
		getDataFromIntent();

		// Registering before the Next button is wired means a receiver is already waiting for the
		// reply to a fetch started from Next.
		registerDataReceiver();
		setPage();
		
	}

	private void getDataFromIntent(){
		Intent intent = getIntent();
		if(intent != null){			
			Parcelable p = intent.getParcelableExtra("reference_id");
			if(p != null){
				mReferenceId = (ReferenceId)p;
			}
		}
	}

	void setPage(){

		/*
		 * Header
		 */
		AllScreensHeader mAllScreensHeader = (AllScreensHeader) findViewById(R.id.all_screens_header);
		((TextView)mAllScreensHeader.findViewById(R.id.header_textview)).setText(getString(R.string.app_form_title_1));
		((Button)mAllScreensHeader.findViewById(R.id.follow_all)).setText(R.string.nextButton);
		((Button)mAllScreensHeader.findViewById(R.id.follow_all)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Questions loaded by an earlier fetch are reused without a new request.
				if( Util.dataList.getListData().size() > 0 )
				{
					callQuestionarePage();
				}
				else
				{				 
					UIUtil.showProgressDialog(ApplicationFormActivityPage1.this, "", getString(R.string.list_loading), true, null);

					isDataRefetched = true;

					Util.dataList.clearAll();

					// The request id nests the auth id taken from mReferenceId. The reply arrives
					// asynchronously as the "filter.fetchquestions" broadcast.
					Util.commonFunctionToCreateVMSCRequest(
							ApplicationFormActivityPage1.this, 
							new ReferenceId("id.fetchquestions",
									new ReferenceId(Util.getAuthIdFromReferenceId(mReferenceId), null)),
							"/GetStatoilQuestions",
							"filter.fetchquestions",
							null, null);
				}
			}
		});


		/*
		 *  Web View
		 */


		WebView mWebView = (WebView) findViewById(R.id.webView_edit);

		String htmlString = "";


		try {

			// The whole file is read into a buffer sized by available() and decoded by new
			// String(buffer) with the platform default charset. On IOException htmlString keeps
			// its initial value.
			InputStream is = getResources().openRawResource(R.raw.statoilinfo);

			new BufferedReader(new InputStreamReader(is, "windows-1252"));

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			htmlString = new String(buffer);

		} catch (IOException e) 
		{
			e.printStackTrace();
		}

		// The base URL points at raw resources, so relative references inside the HTML resolve
		// there.
		mWebView.loadDataWithBaseURL("file:///android_res/raw/", htmlString, "text/html", "UTF-8", null);

	}

	void callQuestionarePage()
	{
		ReferenceId aReferenceIdPageTwo = new ReferenceId("id.applicationform2",mReferenceId);

		Intent aIntentForm = new Intent(ApplicationFormActivityPage1.this,ApplicationFormActivityPage2.class);
		aIntentForm.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		aIntentForm.putExtra("reference_id", aReferenceIdPageTwo);
		// The request code 10023 is the one onActivityResult checks. This page finishes right
		// after, and with FLAG_ACTIVITY_NO_ANIMATION and overridePendingTransition(0,0) no
		// transition animation plays.
		startActivityForResult(aIntentForm, 10023);
		finish();
		overridePendingTransition(0,0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the footer is tagged again as tab 1 each time the page returns
		// to the foreground.
		TabViewFooter mTabViewFooter = (TabViewFooter) findViewById(R.id.tab_view);
		ReferenceId refId = new ReferenceId();
		refId.setId("id.applicationform1");
		refId.setParentId(new ReferenceId(Util.getAuthIdFromReferenceId(mReferenceId), null));
		mTabViewFooter.setReferenceId(refId);
		mTabViewFooter.setTabNumber(1);
	}


	private void registerDataReceiver()
	{
		// The null check keeps repeated calls from registering a second receiver; onDestroy
		// unregisters it.
		if(mReceiver == null)
		{
			mReceiver = new ResultReceiver();
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.killYourselfNow");
			filter.addAction("filter.fetchquestions");
					
			registerReceiver(mReceiver, filter);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver != null)
		{
			unregisterReceiver(mReceiver);
		}
		UIUtil.cancelAllVisibleDialogs(this);
	}

	/**
	 * Overrides Activity.finishActivity, whose argument is normally a request code. Here it is
	 * stored as "jumptowhichfootervalue" in "account_data", and this activity finishes itself
	 * instead.
	 */
	@Override
	public void finishActivity(int jumpwhere)
	{
		SharedPreferences prefs = getSharedPreferences( "account_data", Context.MODE_PRIVATE );

		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("jumptowhichfootervalue", jumpwhere);
		edit.commit();

		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0,0);
	}

	void showConfirmationDialogBox(final boolean isFromFooter,final int jumpwhere){

		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(ApplicationFormActivityPage1.this, false);

		TextView title = (TextView) dialog.findViewById( R.id.alert_title );
		title.setText( getString(R.string.alertdialogtext) );
		TextView message = (TextView) dialog.findViewById( R.id.new_version );
		message.setText( getString(R.string.formdatalostalert) );

		Button yesButton = (Button) dialog.findViewById( R.id.ok_delete );
		yesButton.setText( getString(R.string.buttonOK) );

		Button noButton = (Button) dialog.findViewById( R.id.cancel_delete );
		noButton.setText( getString(R.string.buttonCancel) );

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();		
				finishActivity(jumpwhere);
			}
		});


		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{
				// Keys other than back are consumed. Back dismisses directly only when
				// isFromFooter; onKeyDown passes false, and returning false hands the event to the
				// dialog's default handling.
				boolean result = true;
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if(isFromFooter)
						dialogInterface.dismiss();						

					result = false;
				}
				return result;
			}
		});
		dialog.show();
	}



	class ResultReceiver extends BroadcastReceiver {

		public void onReceive(Context ctx, Intent i) {			
			if( i.getAction().equalsIgnoreCase( "filter.killYourselfNow" ) )
			{
				finish();
			}
			else
			{
				Bundle b = i.getExtras();
				if( b != null )
				{
					VMSCParsedResponse vpr = (VMSCParsedResponse) b.getParcelable( "resultMetaData" );

					if(i.getAction().equalsIgnoreCase( "filter.fetchquestions" ))
					{
						// In STATOIL mode, a not-employee answer discards the questions and leaves
						// with footer target 1, the same target the back confirmation uses.
						if( (ApplicationStartPoint.getAppMode()==ApplicationMode.STATOIL)
								&& ( vpr != null && VMSCResponseStatus.NOT_STATOIL_EMPPLOYEE == vpr.getResponseCode()))
						{
							Util.dataList.clearAll();
							UIUtil.showToast( ApplicationFormActivityPage1.this, getString(R.string.not_statoil_employee), Toast.LENGTH_SHORT );
							UIUtil.cancelProgressDialog(ApplicationFormActivityPage1.this);
							finishActivity(1);
						}
						else
						{
							if( vpr != null && NetworkStatus.NO_ERROR == vpr.getErrorCode() &&
									VMSCResponseStatus.SUCCESS == vpr.getResponseCode() )
							{
								if( vpr.getData() != null )
								{
									// The response replaces the shared list, so a later Next press
									// reuses it even when this fetch was not started by Next.
									Util.dataList  = (ApplicationFormDataList)vpr.getData();

									if(Util.dataList.getListData().size() > 0)
									{
										if(isDataRefetched)
										{
											// The flag is cleared before navigating, so a repeated
											// broadcast does not open page two a second time.
											isDataRefetched = false;											
											callQuestionarePage();
										}
									}
									else
									{
										UIUtil.showToast( ApplicationFormActivityPage1.this, ctx.getString(R.string.errorfetchingquestions), Toast.LENGTH_SHORT );
									}
								}
								else
									UIUtil.showToast( ApplicationFormActivityPage1.this, ctx.getString(R.string.errorfetchingquestions), Toast.LENGTH_SHORT );
							}
							else if( vpr != null && NetworkStatus.NO_INTERNET_CONNECTION == vpr.getErrorCode() )
							{
								UIUtil.showToast( ApplicationFormActivityPage1.this, ctx.getString(R.string.check_internet_settings), Toast.LENGTH_SHORT );
							}
							else if( vpr != null && NetworkStatus.LOW_INTERNET_CONNECTION == vpr.getErrorCode() )
							{
								UIUtil.showToast( ApplicationFormActivityPage1.this, ctx.getString(R.string.low_connectivity), Toast.LENGTH_SHORT);
							}
							else
							{
								UIUtil.showToast( ApplicationFormActivityPage1.this, ctx.getString(R.string.errortextmessage), Toast.LENGTH_SHORT);
							}

							// The progress dialog shown by Next is closed after every outcome of
							// this branch, including the error toasts.
							UIUtil.cancelProgressDialog(ApplicationFormActivityPage1.this);
						}
					}


				}

			}
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// Result code 1111 is passed straight up and this page closes, whatever the request code.
		if(1111 == resultCode)
		{
			setResult(1111);
			finish();
			overridePendingTransition(0,0);
		}
		else if(requestCode ==  10023 && resultCode == RESULT_CANCELED)
		{
			setResult(RESULT_CANCELED, data);
			finish();
			overridePendingTransition(0,0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed here and opens the confirmation, whose OK calls finishActivity(1).
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			showConfirmationDialogBox(false,1);
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

   
}
