/*
 * Bottom bar view with three tabs that inflates its strip into itself, labels the second and third
 * tabs by app mode, and sends every tab click through the inner SetClick listener. Tab 1 returns
 * to the home screen, or first asks certain host activities to confirm leaving. Tab 2 opens a list
 * dialog of ways to create a new item, which may pass through a location-settings prompt before
 * ManageVMSActivity starts. Tab 3 opens either a popular-products list or a web info page. The
 * reference id and alert flag set by the host are read at click time and forwarded as extras to
 * every activity launched.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.LocationProvider;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Attached to its host through XML inflation; the host configures it with setReferenceId,
 * setIsFromAlert and setTabNumber after construction.
 */
public class TabViewFooter extends LinearLayout {
	/**
	 * Starts at 0 and is written only by setTabNumber(2), through setSelectedTab; SetClick
	 * compares it against a tab's number to ignore clicks on an already selected tab.
	 */
	private int selectedTab;
	/**
	 * Several click paths cast this to Activity, so those paths throw ClassCastException if the
	 * footer is hosted by a non-Activity context.
	 */
	private Context context;
	/**
	 * Holds the location-settings dialog so a repeat request can dismiss the previous one before
	 * showing a new one.
	 */
	Dialog mDialog;
	/**
	 * Forwarded as the "reference_id" extra by every launch method and used to look up the
	 * accounts list and msisdn.
	 */
	private ReferenceId mReferenceId;
	private static final String TAG = TabViewFooter.class.getSimpleName();

	/**
	 * Sent as the "isFromAlert" extra; each tab 2 click that passes the selection check resets it,
	 * then sets it to true in the PORTWATCH and METROWATCH modes.
	 */
	private boolean isFromAlert = false;

	/**
	 * Builds the tab strip right away, so the tab views exist before the host calls setTabNumber.
	 */
	public TabViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		create();

	}

	/**
	 * Inflating with attachToRoot set to true adds the strip's views as children of this footer,
	 * which is why setTabNumber can find the tab ids by searching this view.
	 */
	private void create() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		View view=inflater.inflate(R.layout.three_button_strip, this, true);
		LinearLayout tab1=(LinearLayout) view.findViewById(R.id.tab1);
		LinearLayout tab2=(LinearLayout) view.findViewById(R.id.tab2);
		LinearLayout tab3=(LinearLayout) view.findViewById(R.id.tab3);
		tab1.setOnClickListener(new SetClick(context));
		tab2.setOnClickListener(new SetClick(context));
		tab3.setOnClickListener(new SetClick(context));
	    TextView name2 = (TextView) tab2.findViewById(R.id.tabText);
	    ImageView image2 = (ImageView) tab2.findViewById(R.id.tabImage);
	   
	    // In the two watch modes, the second tab keeps the create icon but takes the alert label;
	    // showing the dialog from this tab then sets isFromAlert.
	    if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH || ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
	    	image2.setImageResource(R.drawable.create_new);
	        name2.setText(context.getString(R.string.alert_text_message));
		}else{
			image2.setImageResource(R.drawable.create_new);
	        name2.setText(context.getString(R.string.create_new));
		}
		
		TextView name3 = (TextView) tab3.findViewById(R.id.tabText);
	    ImageView image3 = (ImageView) tab3.findViewById(R.id.tabImage);
	    
	    // This split matches start3rdTabPage: only VMS mode opens the popular list, and every
	    // other mode opens the web info page.
	    if (ApplicationStartPoint.getAppMode() == ApplicationMode.VMS) {
	    	image3.setImageResource(R.drawable.popular_icon);
	        name3.setText(context.getString(R.string.popular_list_tabtext));
	    } else {
			image3.setImageResource(R.drawable.info);
	        name3.setText(context.getString(R.string.info));
		}
		
	}
	public ReferenceId getReferenceId() {
		return mReferenceId;
	}
	public void setReferenceId(ReferenceId mReferenceId) {
		this.mReferenceId = mReferenceId;
	}
	public void setIsFromAlert(boolean isAlert){
		isFromAlert = isAlert;
	}
	public boolean getisFromAlert(){
		return isFromAlert;
	}
	
	/**
	 * Needs a network connection; without one it only shows a toast, leaving the current screen
	 * and tab highlight unchanged. When the host is SendVMSActivity, it is finished before the new
	 * page starts, with a toast if it reports it is saving. It then highlights tab 3 before
	 * launching.
	 */
	public void start3rdTabPage(){
		if (!Util.isInternetConnectionAvaliable(context, false)) {
			UIUtil.showToast(context, context.getString(R.string.check_internet_settings), Toast.LENGTH_LONG);
		} else {
			if (context instanceof SendVMSActivity) {
				if(((SendVMSActivity)context).isSaving()){
					UIUtil.showToast(context, context.getString(R.string.composedVMSAddedToOutbox), Toast.LENGTH_SHORT);
				}
				((SendVMSActivity)context).finish();
			}
			setTabNumber(3);
			if(ApplicationStartPoint.getAppMode()==ApplicationMode.VMS){
				Intent intent = new Intent(context, PopularProductsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
				intent.putExtra("reference_id", mReferenceId);
				context.startActivity(intent);
			}else{
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
				intent.putExtra("reference_id", mReferenceId);
				String url = VMSConstants.URL_WEB_LINK_INFO;
				Display display = Util.getScreenDimensions(context);
				// Each value is appended to the base info URL as a query parameter. For example,
				// with language "en" and a 800x480 display, the URL gains
				// "?language=en&platform=Android&screenSize=800x480", followed by msisdn, app and
				// appVersion. Only the language and the screen size pass through URLEncoder. The
				// app parameter is the mode's string form.
				url = url + "?language=" + URLEncoder.encode(Locale.getDefault().getLanguage()) + "&platform=" + "Android" + "&screenSize="
						+ URLEncoder.encode(display.getHeight() + "x" + display.getWidth()) + "&msisdn="+ Util.getMsisdn(context, mReferenceId)+"&app="+ApplicationStartPoint.getAppMode()+"&appVersion="+Util.getVersionName(context, getClass());
				intent.putExtra("url", url);
				intent.putExtra("setTabNumber", 3);
				context.startActivity(intent);
			}
		}
	}
	/**
	 * Reads four video settings from the key-value table. It reports the video as unavailable only
	 * when all four are null. Otherwise it asks Util whether the file is ready: if so, it plays
	 * how_it_works.mp4 from the app's external directory in portrait; if not, it reports that the
	 * download is in progress. If the external directory is null, nothing happens and no message
	 * is shown.
	 */
	private void checkAndStartHowItWorksVideo() {
		Provider.addPageViewToGA(context, "HowItWorks");
		String howItWorksVideoAppVersion = ContentProviderManager.getValueFromKeyValueTable(context, "howItWorksAppVersion");
		String howItWorksVideoVideoVersion = ContentProviderManager.getValueFromKeyValueTable(context, "howItWorksVideoVersion");
		String howItWorksVideoFileSize = ContentProviderManager.getValueFromKeyValueTable(context, "howItWorksVideoFileSize");
		String howItWorksVideoVideoUrlMp4 = ContentProviderManager.getValueFromKeyValueTable(context, "howItWorksVideoUrlMp4");
		
		// For example, if only the MP4 URL key is stored, the condition is false and the code
		// checks whether the video file is available.
		if(howItWorksVideoAppVersion==null && howItWorksVideoVideoVersion==null &&
				howItWorksVideoFileSize==null && howItWorksVideoVideoUrlMp4==null){
			UIUtil.showToast(context, context.getString(R.string.videoNotAvailable), Toast.LENGTH_LONG);
		}else{
			boolean isVideoAvailable = Util.isHowItWorksVideoAvailable(context);
			if(isVideoAvailable){
				File myPath = null;
				File appExtDir = Util.getVMSAppExternalDir();
				if(appExtDir!=null){
					myPath = new File(appExtDir, "how_it_works.mp4");		
				}
				if(myPath!=null){
					Intent intent = new Intent(context, VideoPlayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
					intent.putExtra("video_url", myPath.getAbsolutePath());
					intent.putExtra("isVideoinProtraitMode", true);
					context.startActivity(intent);
				}
			} else{
				UIUtil.showToast(context, context.getString(R.string.videoDownloadInProgress), Toast.LENGTH_LONG);
			}
		}
	}
	/**
	 * Shows a modal list of five creation options. Touching outside the dialog does not close it,
	 * and the back key is handled by the key listener below. The order of the items array must
	 * match the switch cases. Positions 0 to 3 map to startCreatingVMS flags (isFromFile,
	 * isPicture) as follows: 0 gives (false,false), 1 gives (true,false), 2 gives (false,true), 3
	 * gives (true,true). Position 4 starts a text message.
	 */
	public void showCustomDialog() {
		final Dialog d = new Dialog(context);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.list_custom_alert);
		View mydialog = d.findViewById(R.id.dialog);		
		((TextView) mydialog.findViewById(R.id.alert_title)).setText(R.string.vmsOptionMenuTitle);
		String[] items ={
		context.getString(R.string.vmsOptionMenuRecord),
		context.getString(R.string.vmsOptionMenuCreateVMS),
		context.getString(R.string.vmsOptionMenuTakePicture),
		context.getString(R.string.vmsOptionMenuTakeExistingPicture),
		context.getString(R.string.vmsOptionMenuSendTextMessage)					
		};
		
		ListView list = (ListView) d.findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.alert_list_item,
                R.id.text, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before any check, so it closes even when the storage
				// check fails and nothing is launched.
				d.dismiss();
				// Every option, including the text message, is refused with a toast when Util
				// reports that the SD card cannot be used.
				boolean sdcardOK = Util.isSDCardUseable();
				if (!sdcardOK) {
					UIUtil.showToast(context, context.getString(R.string.sdcardError), Toast.LENGTH_LONG);
				} else {
					LocationManager lm = null;
					
					if (lm == null) {
						lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					}
					// Each case for positions 0 to 3 works the same way. If location use is
					// allowed but GPS is off, the settings prompt is shown with that option's
					// flags, so choosing skip there resumes the same option. If GPS is on, or
					// location use is not allowed, a location request is broadcast and creation
					// starts at once. A Throwable in the allowed branch is logged and reported
					// with a generic error toast.
					switch (position) {
					case 0:
							if (Util.isGPSLocationUseAllowed(context)) {
								try {
									if (!LocationProvider.isGPSEnabled(context)) {
										checkGPSAvailabilityAndOpenSettings(false, false, false);
									} else {
										getLocation();
										startCreatingVMS(mReferenceId, false, false);
									}
								} catch (Throwable t) {
									LogUploader.addLog(TAG, t);
									UIUtil.showToast(context, context.getString(R.string.errortextmessage), Toast.LENGTH_LONG);
								}
							}else{
								getLocation();
								startCreatingVMS(mReferenceId, false, false);
							}
						break;
					case 1:
							if (Util.isGPSLocationUseAllowed(context)) {
								try {
									if (!LocationProvider.isGPSEnabled(context)) {
										checkGPSAvailabilityAndOpenSettings(true, false, false);
									} else {
										getLocation();
										startCreatingVMS(mReferenceId, true, false);
									}
								} catch (Throwable t) {
									LogUploader.addLog(TAG, t);
									UIUtil.showToast(context, context.getString(R.string.errortextmessage), Toast.LENGTH_LONG);
								}
							}else{
								getLocation();
								startCreatingVMS(mReferenceId, true, false);
							}
						
						break;
					case 2:
						if (Util.isGPSLocationUseAllowed(context)) {
							try {
								if (!LocationProvider.isGPSEnabled(context)) {
									checkGPSAvailabilityAndOpenSettings(false, true, false);
								} else {
									getLocation();
									startCreatingVMS(mReferenceId, false, true);
								}
							} catch (Throwable t) {
								LogUploader.addLog(TAG, t);
								UIUtil.showToast(context, context.getString(R.string.errortextmessage), Toast.LENGTH_LONG);
							}
						}else{
							getLocation();
							startCreatingVMS(mReferenceId, false, true);
						}
						
						break;
					case 3:
						if (Util.isGPSLocationUseAllowed(context)) {
							try {
								if (!LocationProvider.isGPSEnabled(context)) {
									checkGPSAvailabilityAndOpenSettings(true, true, false);
								} else {
									getLocation();
									startCreatingVMS(mReferenceId, true, true);
								}
							} catch (Throwable t) {
								LogUploader.addLog(TAG, t);
								UIUtil.showToast(context, context.getString(R.string.errortextmessage), Toast.LENGTH_LONG);
							}
						}else{
							getLocation();
							startCreatingVMS(mReferenceId, true, true);
						}
						
						break;
					// The text option never checks whether GPS is enabled and never shows the
					// settings prompt. It only broadcasts the location request when use is
					// allowed.
					case 4:
						if (Util.isGPSLocationUseAllowed(context)) {
							try {
								getLocation();
								startCreatingVMSForTextMessage(mReferenceId);
							} catch (Throwable t) {
								LogUploader.addLog(TAG, t);
								UIUtil.showToast(context, context.getString(R.string.errortextmessage), Toast.LENGTH_LONG);
							}
						}else{
							getLocation();
							startCreatingVMSForTextMessage(mReferenceId);
						}
						
						break;	
					default:
						break;
					}
				}
			}
		});
		
		// Since the dialog is not cancelable, the back key does not close it on its own; this
		// listener dismisses it. It returns false, so the event is not marked as consumed.
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					d.dismiss();	
				}
				return false;
			}
		});
		d.show();
	}
	
	/**
	 * Same dialog and per-position flow as showCustomDialog, but with four items: positions 0 to 3
	 * map to the same flags, and there is no text-message entry.
	 */
	public void showCustomDialogWithoutTextOption() {
		final Dialog d = new Dialog(context);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.list_custom_alert);
		View mydialog = d.findViewById(R.id.dialog);
		
		
		((TextView) mydialog.findViewById(R.id.alert_title)).setText(R.string.vmsOptionMenuTitle);
		String[] items ={
		context.getString(R.string.vmsOptionMenuRecord),
		context.getString(R.string.vmsOptionMenuCreateVMS),
		context.getString(R.string.vmsOptionMenuTakePicture),
		context.getString(R.string.vmsOptionMenuTakeExistingPicture)
		};
		
		ListView list = (ListView) d.findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.alert_list_item,
                R.id.text, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				d.dismiss();
				boolean sdcardOK = Util.isSDCardUseable();
				if (!sdcardOK) {
					UIUtil.showToast(context, context.getString(R.string.sdcardError), Toast.LENGTH_LONG);
				} else {
					LocationManager lm = null;
					if (lm == null) {
						lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					}
					switch (position) {
					case 0:
							if (Util.isGPSLocationUseAllowed(context)) {
								try {
									if (!LocationProvider.isGPSEnabled(context)) {
										checkGPSAvailabilityAndOpenSettings(false, false, false);
									} else {
										getLocation();
										startCreatingVMS(mReferenceId, false, false);
									}
								} catch (Throwable t) {
									LogUploader.addLog(TAG, t);
									UIUtil.showToast(context, context.getString(R.string.errortextmessage), Toast.LENGTH_LONG);
								}
							}else{
								getLocation();
								startCreatingVMS(mReferenceId, false, false);
							}
							break;
					case 1:
							if (Util.isGPSLocationUseAllowed(context)) {
								try {
									if (!LocationProvider.isGPSEnabled(context)) {
										checkGPSAvailabilityAndOpenSettings(true, false, false);
									} else {
										getLocation();
										startCreatingVMS(mReferenceId, true, false);
									}
								} catch (Throwable t) {
									LogUploader.addLog(TAG, t);
									UIUtil.showToast(context, context.getString(R.string.errortextmessage), Toast.LENGTH_LONG);
								}
							}else{
								getLocation();
								startCreatingVMS(mReferenceId, true, false);
							}
						
						break;
					case 2:
						if (Util.isGPSLocationUseAllowed(context)) {
							try {
								if (!LocationProvider.isGPSEnabled(context)) {
									checkGPSAvailabilityAndOpenSettings(false, true, false);
								} else {
									getLocation();
									startCreatingVMS(mReferenceId, false, true);
								}
							} catch (Throwable t) {
								LogUploader.addLog(TAG, t);
								UIUtil.showToast(context, context.getString(R.string.errortextmessage), Toast.LENGTH_LONG);
							}
						}else{
							getLocation();
							startCreatingVMS(mReferenceId, false, true);
						}
						
						break;
					case 3:
						if (Util.isGPSLocationUseAllowed(context)) {
							try {
								if (!LocationProvider.isGPSEnabled(context)) {
									checkGPSAvailabilityAndOpenSettings(true, true, false);
								} else {
									getLocation();
									startCreatingVMS(mReferenceId, true, true);
								}
							} catch (Throwable t) {
								LogUploader.addLog(TAG, t);
								UIUtil.showToast(context, context.getString(R.string.errortextmessage), Toast.LENGTH_LONG);
							}
						}else{
							getLocation();
							startCreatingVMS(mReferenceId, true, true);
						}
						break;
					default:
						break;
					}
				}
			}
		});
		// Closes the non-cancelable dialog on back without consuming the key event, as in
		// showCustomDialog.
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					d.dismiss();	
				}
				return false;
			}
		});
		d.show();
	}
	/**
	 * Sends the "registerLocationListener" broadcast, which only receivers holding the required
	 * permission receive. It does not wait for a location fix, so the next activity starts at
	 * once. It does nothing when location use is not allowed.
	 */
	private void getLocation(){
		if (Util.isGPSLocationUseAllowed(context)) {
			Intent i = new Intent("registerLocationListener");
			context.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
		}
	}
	
	/**
	 * Shows a prompt offering to open the system location settings or to skip. The three flags are
	 * captured so that skip resumes the option the user chose. OK opens the settings screen and
	 * does not start creation, so the user must choose an option again afterwards. Nothing is
	 * shown when location use is not allowed.
	 */
	private void checkGPSAvailabilityAndOpenSettings(final boolean isExistingFile, final boolean isPicture, final boolean isTextMessage) {
		if (Util.isGPSLocationUseAllowed(context)) {
			// Any earlier prompt is dismissed first, so repeated taps do not stack dialogs.
			mDialog = UIUtil.dismissDialog(mDialog);
			mDialog = UIUtil.showInformationDialogBox(context, true);
			((TextView) mDialog.findViewById(R.id.alert_title)).setText(context.getString(R.string.checkGpsSettings));
			((Button) mDialog.findViewById(R.id.cancel_delete)).setText(context.getString(R.string.skip));
			((Button) mDialog.findViewById(R.id.ok_delete)).setText(context.getString(R.string.buttonOK));
			((Button) mDialog.findViewById(R.id.ok_delete)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The cast requires the host context to be an Activity.
					mDialog.dismiss();
					((Activity) context).startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});
			((Button) mDialog.findViewById(R.id.cancel_delete)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mDialog.dismiss();
					getLocation();
					if(isTextMessage){
						startCreatingVMSForTextMessage(mReferenceId);
					}else{
						startCreatingVMS(mReferenceId, isExistingFile, isPicture);
					}
				}
			});
			mDialog.show();
		}
	}
	/**
	 * Logs a UI event whose label depends on isFromFile, then starts ManageVMSActivity with the
	 * reference id, the file and picture flags, and the current isFromAlert value.
	 * ManageVMSActivity.clearAll runs before the intent is built, so whatever it resets is done
	 * before the new activity starts.
	 */
	private void startCreatingVMS(ReferenceId refId, boolean isFromFile, boolean isPicture) {
		Provider.addEventToGA(context, "UI_Interaction", isFromFile ? "CreatedNewFromMediaFile" : "CreatedNewFromCamera",
				"TabBar");
		
		ManageVMSActivity.clearAll();		
		Intent intent = new Intent(context, ManageVMSActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		intent.putExtra("reference_id", refId);
		intent.putExtra("isCreateFromFile", isFromFile);
		intent.putExtra("isTakePicture", isPicture);
		intent.putExtra("isFromAlert", isFromAlert);
		context.startActivity(intent);
			
	}
	
	/**
	 * Text-message variant: it logs no event and sends isTextMessage=true instead of the file and
	 * picture flags, still calling clearAll first and forwarding the alert flag.
	 */
	public void startCreatingVMSForTextMessage(ReferenceId refId) {
		ManageVMSActivity.clearAll();		
		Intent intent = new Intent(context, ManageVMSActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		intent.putExtra("reference_id", refId);
		intent.putExtra("isTextMessage", true);
		intent.putExtra("isFromAlert", isFromAlert);
		context.startActivity(intent);
	}
	
	
	private void setSelectedTab(int n) {
		selectedTab = n;
	}
	private int getSelectedTab() {
		return selectedTab;
	}

	/**
	 * Gives exactly one tab the tab_hover background and the other two tab_bg. Any number other
	 * than 2 or 3 falls into case 1 or the default, so 0 or 7 highlights tab 1. Only case 2
	 * records the selection through setSelectedTab.
	 */
	public void setTabNumber(int n) {
		// The strip create() inflated into this footer holds the tabs.
		View view=this;
		switch (n) {
		case 1:
			
			((LinearLayout) view.findViewById(R.id.tab1)).setBackgroundResource(R.drawable.tab_hover);
			((LinearLayout) view.findViewById(R.id.tab2)).setBackgroundResource(R.drawable.tab_bg);
			((LinearLayout) view.findViewById(R.id.tab3)).setBackgroundResource(R.drawable.tab_bg);
			break;
		case 2:
			setSelectedTab(2);
			((LinearLayout) view.findViewById(R.id.tab1)).setBackgroundResource(R.drawable.tab_bg);
			((LinearLayout) view.findViewById(R.id.tab2)).setBackgroundResource(R.drawable.tab_hover);
			((LinearLayout) view.findViewById(R.id.tab3)).setBackgroundResource(R.drawable.tab_bg);
			break;
		case 3:
			((LinearLayout) view.findViewById(R.id.tab1)).setBackgroundResource(R.drawable.tab_bg);
			((LinearLayout) view.findViewById(R.id.tab2)).setBackgroundResource(R.drawable.tab_bg);
			((LinearLayout) view.findViewById(R.id.tab3)).setBackgroundResource(R.drawable.tab_hover);
			break;
		default:
			((LinearLayout) view.findViewById(R.id.tab1)).setBackgroundResource(R.drawable.tab_hover);
			((LinearLayout) view.findViewById(R.id.tab2)).setBackgroundResource(R.drawable.tab_bg);
			((LinearLayout) view.findViewById(R.id.tab3)).setBackgroundResource(R.drawable.tab_bg);
			break;
		}
	}
	
	/**
	 * Keeps its own context field, which hides the outer one; create passes the same context to
	 * each of the three instances.
	 */
	class SetClick implements OnClickListener {
		Context context;

		public SetClick(Context cont) {
			context = cont;

		}

		public void onClick(View v) {
			switch (v.getId()) {
			// Acts only when hosted by an Activity. Form, send and invite activities are asked to
			// confirm before leaving; any other activity gets tab 1 highlighted and
			// startHomeScreen called.
			case R.id.tab1:
				if (context instanceof Activity) {
					if(context instanceof ApplicationFormActivityPage1 || context instanceof ApplicationFormActivityPage2
							|| context instanceof StatOilSendVMSActivity || context instanceof SendVMSActivity || context instanceof InvitePageActivity){
						warningBeforeGoTOHomeScreen();
					}else{
						setTabNumber(1);
						startHomeScreen(context, mReferenceId);
					}					
				}
				
				break;

			case R.id.tab2:
				// Ignored when tab 2 is already recorded as selected. isFromAlert is cleared first
				// so that a value from an earlier click in another mode is not carried into this
				// launch.
				if (2 != getSelectedTab()) {
					isFromAlert = false;
					// In this mode, on the form and send pages, the host is asked to confirm with
					// code 2 instead of opening the create dialog.
					if(ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL && (context instanceof ApplicationFormActivityPage1 || context instanceof ApplicationFormActivityPage2 || context instanceof StatOilSendVMSActivity)){
						warningBeforeCreateNew();
					}else{
						if(ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH || ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH){
							isFromAlert = true;
						}
						showCustomDialog();
					}


				}
					
				break;
			case R.id.tab3:
				// Same check as tab 2, with confirmation code 3 on the form and send pages in that
				// mode; otherwise the info or popular page opens directly.
				if (3 != getSelectedTab()) {
					if(ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL && (context instanceof ApplicationFormActivityPage1 || context instanceof ApplicationFormActivityPage2 || context instanceof StatOilSendVMSActivity)){
						warningBeforeInfoPage();
					}else{
						start3rdTabPage();
					}				
				}
				break;
			}

		}
		/**
		 * Sends the confirmation request to the host by its type: SendVMSActivity and
		 * InvitePageActivity use their one-argument dialog, and the form and send pages go through
		 * warningBeforeHomeScreenCall. For any other host, it broadcasts
		 * "unRegisterLocationListener" when location use is allowed, then returns to
		 * HomeScreenActivity with CLEAR_TOP and SINGLE_TOP and no transition animation.
		 */
		private void warningBeforeGoTOHomeScreen(){
			if(context instanceof SendVMSActivity){
				((SendVMSActivity) context).showConfirmationDialogBox(true);
			}else if(context instanceof ApplicationFormActivityPage2){
				warningBeforeHomeScreenCall();
			}else if(context instanceof ApplicationFormActivityPage1){
				warningBeforeHomeScreenCall();
			}else if(context instanceof StatOilSendVMSActivity){
				warningBeforeHomeScreenCall();
			}else if (context instanceof InvitePageActivity) {
				((InvitePageActivity) context).showConfirmationDialogBox(true);
			}else{
				if (Util.isGPSLocationUseAllowed(context)) {
					Intent i = new Intent("unRegisterLocationListener");
					context.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
				}
				Intent intent = new Intent(context, HomeScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				((Activity)context).startActivity(intent);
				((Activity)context).overridePendingTransition(0, 0);
			}		
		}
		/**
		 * The second argument is the number of the tab that was tapped: 1 for home here, 2 in
		 * warningBeforeCreateNew and 3 in warningBeforeInfoPage.
		 */
		private void warningBeforeHomeScreenCall(){
			if(context instanceof ApplicationFormActivityPage2){
				((ApplicationFormActivityPage2)context).showConfirmationDialogBox(true, 1);
			}else if(context instanceof ApplicationFormActivityPage1){
				((ApplicationFormActivityPage1)context).showConfirmationDialogBox(true, 1);
			}else if(context instanceof StatOilSendVMSActivity){
				((StatOilSendVMSActivity)context).showConfirmationDialogBox(true, 1);
			}	
		}
		private void warningBeforeCreateNew(){
			if(context instanceof ApplicationFormActivityPage2){
				((ApplicationFormActivityPage2)context).showConfirmationDialogBox(true, 2);
			}else if(context instanceof ApplicationFormActivityPage1){
				((ApplicationFormActivityPage1)context).showConfirmationDialogBox(true, 2);
			}else if(context instanceof StatOilSendVMSActivity){
				((StatOilSendVMSActivity)context).showConfirmationDialogBox(true, 2);
			}	
		}
		private void warningBeforeInfoPage(){
			if(context instanceof ApplicationFormActivityPage2){
				((ApplicationFormActivityPage2)context).showConfirmationDialogBox(true, 3);
			}else if(context instanceof ApplicationFormActivityPage1){
				((ApplicationFormActivityPage1)context).showConfirmationDialogBox(true, 3);
			}else if(context instanceof StatOilSendVMSActivity){
				((StatOilSendVMSActivity)context).showConfirmationDialogBox(true, 3);
			}	
		}
	}
	/**
	 * Opens the home screen only when the stored accounts list exists and has at least one
	 * account; otherwise nothing launches, although tab 1 is already highlighted by the caller.
	 * The list is passed as an intent extra, so AccountsList must be Serializable or Parcelable.
	 * The parameters hide the fields of the same names; SetClick passes the footer's own reference
	 * id.
	 */
	public void startHomeScreen(Context context, ReferenceId mReferenceId) {
		AccountsList accountsListTemp = Util.getAccountsListFromProvider(context, mReferenceId);
		if (accountsListTemp!=null && accountsListTemp.getAccountList()!=null && accountsListTemp.getAccountList().size()>0) {			
			Intent intent = new Intent(context, HomeScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("accounts_list", accountsListTemp);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(0, 0);
		}
	}


}
