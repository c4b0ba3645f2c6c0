/*
 * Builds and tracks the app's dialogs and toasts, puts downloaded thumbnails into list or grid
 * rows, rotates dashboard banners and picks paddings from the screen size class. One progress
 * dialog and two alert dialogs live in static fields shared by every caller, so the show, cancel
 * and visibility methods all act on that single instance of each kind. setBannerImages either
 * handles a lone banner directly or starts one background thread, stored on the IBanner activity,
 * that loops over the banners. Each pass requests missing thumbnails and hands the first one
 * already on disk to setBannerOnUI, which decodes and shows it on the UI thread. Thumbnail files
 * are named by the unique ID of a reference built the same way in genrateBannerRefID and
 * setBannerOnUI.
 */
package selnevik.vms.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.DashboardBannerData;
import selnevik.vms.structs.DashboardBannersList;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.ui.CustomProgressDialog;
import selnevik.vms.ui.IBanner;

import java.io.File;

/**
 *         This class will provide any UI related data FO VMS such as Alert
 *         boxes, progress bar ,Vas Page item data refreshing etc
 * 
 */
public class UIUtil {
	private static final String TAG = UIUtil.class.getSimpleName();
	/**
	 * The one progress dialog shared across the app; it is null when none was shown or after
	 * cancelProgressDialog.
	 */
	private static  CustomProgressDialog mProgressDialog = null;
	/**
	 * Alert dialogs read by isAlertDialogVisible and cancelAlertDialog; the boolean flag on those
	 * methods chooses between this one and the network error one below.
	 */
	private static AlertDialog mAlertDialog = null;
	private static AlertDialog mNetworkErrorAlertDialog = null;
	// ALERT Dialog WITH NEW VERSION AVAILABLE PREFERENCE
		public static Dialog showInformationDialogBox(Context context, boolean isConfirmation) {
		Dialog dialog =  new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.app_new_version);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// The same layout serves both cases: a confirmation hides the new_version text, otherwise
		// it is shown. The dialog can't be cancelled, so the caller must dismiss it.
		if(isConfirmation){
			((TextView)dialog.findViewById(R.id.new_version)).setVisibility(View.GONE);
		}else{
			((TextView)dialog.findViewById(R.id.new_version)).setVisibility(View.VISIBLE);
		}
		return dialog;
	
	}
	
	/**
	 * Builds the Facebook Share Custom Alert Dialog. So that it need not be fabricated each time required.
	 * @param context - The Context Required for View Fabrication.
	 * @return Dialog - The Dialog Instance.
	 */
	public static Dialog showFBShareCustomDialog(Context context){
		Dialog d=new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		// The layout is inflated by hand so that the title text can be set before the view becomes
		// the dialog's content.
		View view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fb_share_alert, null);
		TextView fbShareTitleTextView=(TextView)view.findViewById(R.id.alert_title);
		fbShareTitleTextView.setText(R.string.facebookTitle);
		d.setContentView(view);
		return d;
	}
	/**
	 * Builds the Authentication Progress Dialog. So that it need not be fabricated each time required.
	 * @param context - The Context Required for View Fabrication.
	 * @return Dialog - The Dialog Instance.
	 */
	public static Dialog showAuthenticationDialog(Context context){
		// Back key and outside touches are both disabled, so the caller owns dismissal, for
		// example through dismissDialog.
		Dialog dialog =  new Dialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.authentication_dialog);
		return dialog;
	}
	
	/**
	 * To show any message on Screen Using Base Toast API
	 * 
	 * @param ctx
	 *            - Caller Context
	 * @param textMessage
	 *            - Message
	 * @param timeDuration
	 *            - Toast duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG)
	 * @return Toast - Customized Toast Object
	 */
	public static Toast showToast(Context ctx, String textMessage, int timeDuration) {
		// With no context nothing is shown and null is returned, so callers that keep the Toast
		// must handle null.
		if (ctx == null)
			return null;
		// A null message becomes "Oops!" and any other is trimmed, so "  Saved \n" shows as
		// "Saved".
		if (textMessage == null)
			textMessage = "Oops!";
		else
			textMessage = textMessage.trim();

		Toast t = Toast.makeText(ctx, textMessage, timeDuration);
		t.show();
		return t;
	}
	// This method will SHOW ANY message on SCREEN for the long Toast duration Using Base Toast API
	public static void showToast(Context ctx, String textMessage) {
		showToast(ctx, textMessage, Toast.LENGTH_LONG);
	}
	// Shows the Progress Dialog Box
	public static void showProgressDialog(Context parent, String dialogTitle, String dialogtext,
			 boolean isCancelable, DialogInterface.OnCancelListener parentUI) {
		// parent is used for the log before anything else, so it must be non-null.
		LogUploader.addLog(TAG,"  showProgressDialog()  Showing ProgressDialogBox for Parent = " 
				+ parent.getClass().getName());
		// A null title stays empty and a null text becomes an empty message; both are trimmed
		// otherwise.
		String title = "", message = "";
		
		if(dialogTitle !=null)
			title = dialogTitle.trim();
		
		if(dialogtext == null)
			message = "";
		else
			message = dialogtext.trim(); 
		
		// A new dialog is made only when none is showing, so a second call while one is visible is
		// ignored and the first title and message stay. cancelProgressDialog first clears any
		// stale reference to a dialog that is no longer showing.
		if (null != parent && (!isProgressDialogVisible())) {
			cancelProgressDialog(parent);
			try {
				mProgressDialog = CustomProgressDialog.show(parent, title, message, true);
				// isCancelable only governs the back key; outside touches never cancel, and the
				// cancel listener is attached only when one is given.
				mProgressDialog.setCancelable(isCancelable);
				mProgressDialog.setCanceledOnTouchOutside(false);
				if (parentUI != null) {
					mProgressDialog.setOnCancelListener(parentUI);
				}
			} catch (Throwable e) {
				// If show fails, the failure is logged and mProgressDialog stays null after the
				// cancel above.
				LogUploader.addLog(TAG, e);
			}
		}
	}
	// NetWorkStatus Error Handling And its Ui related Things
	public static void handleErrorDialogs(Context ctx, NetworkStatus networkStatus, boolean isProgressDialogCancel) {
		try {
			// Optionally closes the shared progress dialog before the error is reported.
			if (isProgressDialogCancel) {
				cancelProgressDialog(ctx);
			}
			// Low connectivity gives a short toast joining the two strings, no connection gives a
			// short toast, and any other status except NO_ERROR, including null, gives a long
			// unable_to_sync toast. NO_ERROR shows nothing.
			if (NetworkStatus.LOW_INTERNET_CONNECTION == networkStatus) {
				UIUtil.showToast(ctx, new StringBuilder(ctx.getString(R.string.unable_to_sync)).append(ctx.getString(R.string.low_connectivity)).toString(), Toast.LENGTH_SHORT);
			} else if (NetworkStatus.NO_INTERNET_CONNECTION == networkStatus) {
				UIUtil.showToast(ctx, ctx.getString(R.string.check_internet_settings), Toast.LENGTH_SHORT);
			} else if (NetworkStatus.NO_ERROR != networkStatus) {
				UIUtil.showToast(ctx, ctx.getString(R.string.unable_to_sync));
			}

			
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
	}
	// The Driver method which will cancel any progress/alert/error Dialog
	public static void cancelAllVisibleDialogs(Context ctx) {
		// Closes the progress dialog first, then the network error alert, then the plain alert.
		UIUtil.cancelProgressDialog(ctx);
		UIUtil.cancelAlertDialog(ctx, true);
		UIUtil.cancelAlertDialog(ctx, false);
	}
	// Checks whether any Alert dialog (NetworkError/Alert) is displaying
	public static boolean isAlertDialogVisible(boolean isNetworkError) {
		
		// The flag picks the dialog to check; a null dialog or any exception counts as not
		// visible.
		try {
			if(isNetworkError)
			{
				if (mNetworkErrorAlertDialog != null) {
					return  mNetworkErrorAlertDialog.isShowing();
				}
			}else
			{
				if (mAlertDialog != null) {
					return mAlertDialog.isShowing();
				}
			}
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
		
		return false;
	}

	/**
	 * Dismisses the selected alert only when it is showing, and ignores errors from dismiss.
	 */
	public static void cancelAlertDialog(Context ctx, boolean isNetworkError) {
		try {
			if (isNetworkError) {
				if (UIUtil.isAlertDialogVisible(isNetworkError))
					mNetworkErrorAlertDialog.dismiss();
			} else {
				if (UIUtil.isAlertDialogVisible(isNetworkError))
					mAlertDialog.dismiss();
			}
		} catch (Throwable e) {
			
		}
		// mAlertDialog is reset whichever flag is passed, while mNetworkErrorAlertDialog keeps its
		// reference.
		mAlertDialog = null;
	}
	/**
	 * Returns null for any input so that callers can write d = dismissDialog(d). Errors from
	 * dismiss are ignored.
	 */
	public static Dialog dismissDialog(Dialog dialog){
		if(dialog != null){
			try{
				dialog.dismiss();
			}catch(Exception e){
			
			}
			// This only clears the parameter; the caller's variable changes only through the
			// returned value.
			dialog=null;
		}
		return dialog;
	}
	
	// Checks whether Progress Dialog is displaying
	public static boolean isProgressDialogVisible() {
		// No dialog, or an error while querying it, yields false.
		try {
			if (mProgressDialog != null) {
				return mProgressDialog.isShowing();
			}
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
		return false;
	}
	public static void cancelProgressDialog(Context ctx) {
		try {
			if (UIUtil.isProgressDialogVisible())
				mProgressDialog.dismiss();
		} catch (Throwable er) {
			
		}
		// Cleared even when dismiss threw, so the next showProgressDialog starts from a fresh
		// dialog.
		mProgressDialog = null;
	}

	// This method will set image on ImageView on the basis of given ListView
	public static boolean findImageViewAndSetBitmap(ListView listView, VMSCParsedResponse vpr, Bitmap bm, int resourceId) {
		// Only the children the ListView currently holds are scanned, so rows scrolled away are
		// not touched. Returns true only if a matching row got an image.
		int listViewChild = listView.getChildCount();
		boolean isBitmsp = false;
		try {
			for (int inde = 0; inde < listViewChild; inde++) {
				View ch = listView.getChildAt(inde);
				if (null != ch) {
					Object obj = ch.getTag();
					// Rows are matched by the unique ID of their ReferenceId tag against the
					// request ID of the response; untagged rows are skipped.
					if (null != obj && obj instanceof ReferenceId) {
						if (((ReferenceId) obj).getUniqueID().equals(vpr.getReqId().getUniqueID())) {
							ImageView iv = (ImageView) ch.findViewById(R.id.thumbnail);
							// The bitmap wins; without one, a resourceId above zero is the
							// fallback, and zero or less leaves the thumbnail unchanged.
							if (null != bm) {
								iv.setImageBitmap(bm);
								isBitmsp = true;

							} else {
								if (resourceId > 0) {
									iv.setImageResource(resourceId);
									isBitmsp = true;
								}
							}
							// The response data is dropped once a row matches, even when no image
							// was set.
							vpr.setData(null);
						}
					}
				}
			}
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
		return isBitmsp;
	}
	/**
	 * Same tag matching, image choice and data clearing as the ListView variant, applied to the
	 * grid's cells.
	 */
	public static boolean findImageViewAndSetBitmap(GridView gridView, VMSCParsedResponse vpr, Bitmap bm,
			int resourceId) {
		int listViewChild = gridView.getChildCount();
		boolean isBitmsp = false;
		try {
			for (int inde = 0; inde < listViewChild; inde++) {
				View ch = gridView.getChildAt(inde);
				if (null != ch) {
					Object obj = ch.getTag();
					if (null != obj && obj instanceof ReferenceId) {
						if (((ReferenceId) obj).getUniqueID().equals(vpr.getReqId().getUniqueID())) {
							ImageView iv = (ImageView) ch.findViewById(R.id.thumbnail);
							if (null != bm) {
								iv.setImageBitmap(bm);
								isBitmsp = true;

							} else {
								if (resourceId > 0) {
									iv.setImageResource(resourceId);
									isBitmsp = true;
								}
							}
							vpr.setData(null);
						}
					}
				}
			}
		} catch (Throwable e) {
			LogUploader.addLog(TAG, e);
		}
		return isBitmsp;
	}
	public static Bitmap createBitmapFromReceivedData(Context hContext, VMSCParsedResponse vpr, int sampleSize, File sourcePath) {
		Bitmap bitImage = null;
		try{
		// A 404 response decodes the bundled default_icon. Otherwise the response data must be an
		// ImagePathData whose path is decoded with the given sample size and source folder. Any
		// exception leaves the result null.
		if (NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr.getErrorCode()) {// send default
			try {
				bitImage = BitmapFactory.decodeResource(hContext.getResources(), R.drawable.default_icon);
			} catch (Throwable e) {
				LogUploader.addLog(TAG, e);
			}
		} else {// send data as BITMAP
	
			ImagePathData ipd = (ImagePathData) vpr.getData();
			bitImage = new Util().getBitmapFromPath(hContext, ipd.getImagePath(), sampleSize, sourcePath);	
		}
		}catch(Exception e){
		}
		return bitImage;
	}
	/**
	 * The static synchronized lock means two concurrent calls cannot both find no updater thread
	 * and start two.
	 */
	public static synchronized void setBannerImages(final Activity activity, ReferenceId refId)
	{
		// The activity must implement IBanner, or this cast throws.
		final IBanner bannerProvider = (IBanner) activity;
		{
			// A null or empty banner list does nothing.
			if(bannerProvider.getBannersList() != null && bannerProvider.getBannersList().getDashboardBannersList() != null && bannerProvider.getBannersList().getDashboardBannersList().size() > 0)
			{

				// A lone banner gets no thread and is handled only when its type is 0, 2, 3, 4, 5
				// or 6; any other type, such as 1, is skipped.
				if(1 == bannerProvider.getBannersList().getDashboardBannersList().size()) {
					if(0 == bannerProvider.getBannersList().getDashboardBannersList().get(0).getType() ||
							2 == bannerProvider.getBannersList().getDashboardBannersList().get(0).getType() ||
							3 == bannerProvider.getBannersList().getDashboardBannersList().get(0).getType() ||
							6 == bannerProvider.getBannersList().getDashboardBannersList().get(0).getType() ||
							4 == bannerProvider.getBannersList().getDashboardBannersList().get(0).getType() ||
							5 == bannerProvider.getBannersList().getDashboardBannersList().get(0).getType())
					{
						ReferenceId reqId = UIUtil.genrateBannerRefID(0, bannerProvider.getBannersList(), refId);
						// The thumbnail file in the thumb folder is named by the reference's
						// unique ID. If it is missing, a download is requested and nothing is
						// shown, so a later call is needed once the file exists.
						File f = new File(Util.getThumbDir(activity), reqId.getUniqueID());
						if(!f.exists()){
							Util.sendVMSImgThumbDownloadRequest(activity, reqId.getParentId(), bannerProvider.getBannersList().getDashboardBannersList().get(0).getPicture(), "filter.dashboardBannerImage");
						}
						else{
							UIUtil.setBannerOnUI(bannerProvider.getBannersList().getDashboardBannersList().get(0),activity, refId ,0);
						}
					}
				}
				else{
					// At most one updater per activity; the thread is kept on the provider so
					// later calls find it and return.
					if(bannerProvider.getBannerUpdaterThread() == null){
						// Cycles through the banners whose thumbnails are available, requesting the missing ones
						bannerProvider.setBannerUpdaterThread(new Thread(new Runnable() {

							@Override
							public void run() {
								boolean isImageVisible = false;
								while(true)
								{
									// Provider and list are read again on each pass, so a replaced
									// banner list takes effect on the next loop.
									final IBanner bannerProvider = (IBanner) activity;
									isImageVisible = false;
									try {
										// Wraps a stale index, e.g. index 3 with 3 banners becomes
										// 0.
										if(bannerProvider.getDisplayedBannerIndex() > bannerProvider.getBannersList().getDashboardBannersList().size() -1 )
											bannerProvider.setDisplayedBannerIndex(0);
										// Scans from the current index, requesting every missing
										// thumbnail it passes and stopping at the first one on
										// disk. With 3 banners, index 1, banner 1 missing and
										// banner 2 present: banner 1 is requested and banner 2 is
										// shown.
										for(int i= bannerProvider.getDisplayedBannerIndex(); i < bannerProvider.getBannersList().getDashboardBannersList().size(); i++){
											if(0 == bannerProvider.getBannersList().getDashboardBannersList().get(i).getType() ||
													2 == bannerProvider.getBannersList().getDashboardBannersList().get(i).getType() ||
													3 == bannerProvider.getBannersList().getDashboardBannersList().get(i).getType() ||
													6 == bannerProvider.getBannersList().getDashboardBannersList().get(i).getType() ||
													4 == bannerProvider.getBannersList().getDashboardBannersList().get(i).getType() ||
													5 == bannerProvider.getBannersList().getDashboardBannersList().get(i).getType())
											{
												ReferenceId reqId = UIUtil.genrateBannerRefID(i, bannerProvider.getBannersList(), refId);
												File f = new File(Util.getThumbDir(activity), reqId.getUniqueID());
												if(!f.exists()){
													Util.sendVMSImgThumbDownloadRequest(activity, reqId.getParentId(), bannerProvider.getBannersList().getDashboardBannersList().get(i).getPicture(), "filter.dashboardBannerImage");
												}
												else
												{
													bannerProvider.setDisplayedBannerIndex(i);
													isImageVisible = true;
													break;
												}
											}
										}
										
										if(bannerProvider.getDisplayedBannerIndex() > bannerProvider.getBannersList().getDashboardBannersList().size() -1 )
											bannerProvider.setDisplayedBannerIndex(0);

										if(isImageVisible){
											UIUtil.setBannerOnUI(bannerProvider.getBannersList().getDashboardBannersList().get(bannerProvider.getDisplayedBannerIndex()),activity, refId ,bannerProvider.getDisplayedBannerIndex());
											// Reads the shown banner's period before advancing the
											// index; in the trace above the index then becomes 3
											// and wraps to 0 after the sleep.
											long periodOfCurrentBanner = bannerProvider.getBannersList().getDashboardBannersList().get(bannerProvider.getDisplayedBannerIndex()).getPeriod();
											bannerProvider.setDisplayedBannerIndex(bannerProvider.getDisplayedBannerIndex() + 1);

											// The period is used as milliseconds for sleep; a
											// period under 1 falls back to 5000 ms.
											if(1 > periodOfCurrentBanner)
												Thread.sleep(5000L);
											else
												Thread.sleep(periodOfCurrentBanner);
											if(bannerProvider.getDisplayedBannerIndex() > bannerProvider.getBannersList().getDashboardBannersList().size() -1 )
												bannerProvider.setDisplayedBannerIndex(0);
										}else{
											// Nothing on disk yet, so waits 10 s to give the
											// requested downloads time before scanning again from the start.
											bannerProvider.setDisplayedBannerIndex(0);
											Thread.sleep(10000L);
										}
									} catch (InterruptedException e) {
										bannerProvider.setBannerUpdaterThread(null);
										break;
									}
								}
							}
						}));
						bannerProvider.getBannerUpdaterThread().start();
					}
				}
			}
		}
	}
	
	/**
	 * This method is used to decide the size category of the screen according to the device.
	 *  
	 * @param ctx
	 *            - Caller Context
	 *@return int -size category of the screen 
	 *           Screen size is normal (or undefined) == 2, Screen size is small == 1, 
	 *           Screen size is large == 3, Screen size is xlarge == 4
	 */
	
	public static int isWhichModeScreen(Context ctx){
		// Every branch below overwrites this starting value.
		int response = 3;
		Configuration config = ctx.getResources().getConfiguration();

		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			response = 4;
		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			response = 3;
		}else if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
			response = 1;
		}else{
			response = 2;
		}
		return response;
	
	}
	
	public static int paddingForRadio(Context ctx){
		
		int padding=120;
		
		// Large and xlarge screens get 120, small gets 30, and normal or undefined gets 80.
		switch (isWhichModeScreen(ctx)) {
		case 3:
		case 4:	padding=120;
			   break;
		case 1:padding=30;
			   break;
		default:	padding=80;
				break;
		}
	
		return padding; 
	}

	public static int paddingForDateView(Context ctx){
		
		int padding=10;
		
		// Large and xlarge get 10, small gets 3, and normal or undefined gets 7.
		switch (isWhichModeScreen(ctx)) {
		case 3:
		case 4:	padding=10;
			   break;
		case 1:padding=3;
			   break;
		default:	padding=7;
				break;
		}
	
		return padding; 
	}

	/**
	 * countVal must be a valid index. The picture URL is cut after its last '/', e.g.
	 * ".../banners/a.png" gives "a.png" (a URL with no '/' is used whole), passed to
	 * Util.getImageNameOnly and nested under "id.getDashboardBanner" inside an "id.img.thumb"
	 * reference.
	 */
	public static ReferenceId genrateBannerRefID(int countVal, DashboardBannersList bannersList, ReferenceId refID) {
		ReferenceId reqId = new ReferenceId();
		reqId.setId("id.img.thumb");
		reqId.setParentId(new ReferenceId("id.getDashboardBanner", new ReferenceId(Util.getImageNameOnly(bannersList.getDashboardBannersList().get(countVal).getPicture().substring(bannersList.getDashboardBannersList().get(countVal).getPicture().lastIndexOf("/" ) + 1)),null)));
		return reqId;
	}

	public static void setBannerOnUI(final DashboardBannerData bannerData, final Activity activity, final ReferenceId refID, final int selectedBannerIndex) {
		// The updater thread calls this method, so the view work is posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				String path = bannerData.getPicture();
				ReferenceId reqId = new ReferenceId();
				reqId.setId("id.img.thumb");
				// Rebuilds the same reference as genrateBannerRefID, so the file name matches the
				// one the download check used.
				reqId.setParentId(new ReferenceId("id.getDashboardBanner", new ReferenceId(Util.getImageNameOnly(path.substring(path.lastIndexOf("/") +1)), null)));
				Bitmap bm = new Util().getBitmapFromPath(activity, reqId.getUniqueID(), 1, Util.getThumbDir(activity));		
				if(bm!= null){
					ImageView banner = (ImageView)activity.findViewById(R.id.banner);
						banner.setImageBitmap(bm);	
						// The activity must also implement View.OnClickListener. The tag holds the
						// banner index so that the click handler can tell which banner was tapped.
						banner.setOnClickListener((View.OnClickListener) activity);
						banner.setTag(selectedBannerIndex);
					}
				else{
					// Unreadable thumbnail: remove it so it gets downloaded again
					File f = new File (Util.getThumbDir(activity),reqId.getUniqueID());
					f.delete();
				}
			}
		});
	}

}
