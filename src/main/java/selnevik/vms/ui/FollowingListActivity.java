/*
 * Shows the user's followed subscriptions as a list with thumbnail images, and opens a product
 * detail screen when a row is tapped. onStart reads the cached list from the database on a worker
 * thread and also asks the network for it. Cached results, list broadcasts and thumbnail
 * broadcasts all pass through ResultReceiver. A network success triggers a fresh database read,
 * and a database result runs updateSubscriptionListAsyncTask, which rebuilds the unique-ID table
 * and fills or refreshes the Adapter. Adapter rows load thumbnails from disk or request downloads,
 * and updateThumbImageAsyncTask matches each downloaded image back to its SubscriptionData through
 * that table.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.SubscriptionList;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

public class FollowingListActivity extends Activity implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener{

	private static final String TAG = FollowingListActivity.class.getSimpleName();

	/**
	 * Taken from the launching intent or, failing that, from saved state; its parent id becomes
	 * the parent of the "id.subscriptions" request in callProviderForSubscriptionListData.
	 */
	private ReferenceId mReferenceId = null; 

	private ResultReceiver mReceiver = null;
	/**
	 * Holds the last non-empty list shown; onItemClick indexes it by row position, so it must be
	 * the same list the Adapter displays.
	 */
	private SubscriptionList mSubscriptionList = null;

	/**
	 * Maps each item's reference unique ID to its data, so a thumbnail response can find its item
	 * through the unique ID of its request's parent.
	 */
	private Hashtable<String, SubscriptionData> mUniqueIDSubscriptionHashMap = null;
	
	/**
	 * Set when an error dialog is shown and cleared only by an error-free response not sourced
	 * from Provider, so a run of failing responses produces one dialog.
	 */
	boolean isNetworkErrorReported=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		isNetworkErrorReported = false;
		mUniqueIDSubscriptionHashMap = new Hashtable<String, SubscriptionData>();
		// Registered in onCreate, before onStart sends any request, so list and thumbnail
		// broadcasts are not missed.
		registerDataReceiver();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_list);

		fillReferenceFromIntent();
		// Consulted only when the intent carried no reference id.
		retriveSavedActivityInstance(savedInstanceState);
		((ListView)findViewById(R.id.messageList)).setOnItemClickListener(this);
		// The dialog is cancelable; cancelling it reaches onCancel, which closes the screen.
		UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);

	}

	/**
	 * The returned id ("id.img.thumb" under the item's own reference) becomes each row's view tag
	 * in Adapter.getView.
	 */
	private ReferenceId getReferenceIdForProductThumbs(SubscriptionData sData){
		ReferenceId refId = new ReferenceId();
		refId.setId("id.img.thumb");
		refId.setParentId(sData.getReferenceId());
		
		return refId;
	}
	/**
	 * This runs in the AsyncTask's onPostExecute. It returns null when there is no list or no
	 * sub-list, and onPostExecute then shows an empty adapter.
	 */
	private SubscriptionList updateUIwithReceivedData(VMSCParsedResponse vpr){
		SubscriptionList subsList = (SubscriptionList) vpr.getData();
		if(subsList != null && subsList.getSubList() != null){
			fillHashMapWithSubscriptionListData(subsList);
			mSubscriptionList  = subsList;
		}else{
			subsList = null;
		}
		return subsList;
	}

	private void showLoadingProgressBox(){ 
		UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);
	}

	/**
	 * Builds a new table instead of clearing the old one; items that share a unique ID collapse to
	 * the last one in list order.
	 */
	private void fillHashMapWithSubscriptionListData(SubscriptionList subsList){
		int size = subsList.getSubList().size();
		ArrayList<SubscriptionData> msgDataList = subsList.getSubList();
		mUniqueIDSubscriptionHashMap = new Hashtable<String, SubscriptionData>();
		for(int i=0; i<size; i++){
			String key = msgDataList.get(i).getReferenceId().getUniqueID();
			SubscriptionData value = msgDataList.get(i);
			mUniqueIDSubscriptionHashMap.put(key, value);
		}
	}


	/**
	 * Recording the local thumbnail path lets getView decode the image from disk on later redraws
	 * instead of requesting it again.
	 */
	private void updateThumbImageView(SubscriptionData sData, Bitmap bitmapData, VMSCParsedResponse vpr, int imageRes){
		if(sData != null)
			sData.setImageLocalPath(Util.getVMSProductThumbPathFromRef(vpr.getReqId()));

		UIUtil.findImageViewAndSetBitmap((ListView)findViewById(R.id.messageList), vpr, bitmapData, imageRes);
	}
	/**
	 * Runs on the AsyncTask worker thread. A null bitmap resends the download while the retry
	 * count is below 4: counts 0 to 3 each resend and increment, so once the count reaches 4 a
	 * failed decode just returns null and nothing more is requested.
	 */
	private Bitmap getThumbBitmapFromVPR(VMSCParsedResponse vpr, SubscriptionData sData){
		Bitmap bitImage = UIUtil.createBitmapFromReceivedData(this, vpr, 1, Util.getThumbDir(this));
		if((bitImage == null) && (4 > sData.getThumbRetryCount())){ //retry logic
			Util.sendVMSImgThumbDownloadRequest(this, sData.getReferenceId(), sData.getImageUrl(), "filter.products.img.thumbs");
			sData.setThumbRetryCount(sData.getThumbRetryCount()+1);
		}
		return bitImage;
	}
	/**
	 * Reads the cached list on a worker thread, then on the UI thread handles any result the way a
	 * broadcast would be handled. With callNetwork true it also asks the network. A network
	 * success later arrives from VMSCRequestManager and calls this method again with callNetwork
	 * false, so the stored list is re-read without looping. With no cached data and no network
	 * call, no response will come, so the spinner is dismissed here.
	 */
	private void callProviderForSubscriptionListData(VMSCRequestMode mode, boolean callNetwork){
		final ReferenceId reqId = new ReferenceId();
		reqId.setId("id.subscriptions");
		reqId.setParentId(mReferenceId.getParentId());

		new Thread(new Runnable(){
			public void run(){
				final Intent intent = Util.getDataFromDB(FollowingListActivity.this, reqId, -1L, "filter.product.subscription.list");

				FollowingListActivity.this.runOnUiThread(new Runnable(){
					public void run(){
						if(intent != null){
							new FollowingListActivity.ResultReceiver().onReceive(FollowingListActivity.this, intent);
						}
						if(callNetwork){
							Util.getSubscriptionListFromNetwork(FollowingListActivity.this, reqId);
						}
						if(intent == null && !callNetwork){
							UIUtil.cancelProgressDialog(FollowingListActivity.this);
							LogUploader.addLog(TAG, "no data");
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TabViewFooter tabs = ((TabViewFooter)findViewById(R.id.tab_view));
		tabs.setReferenceId(mReferenceId);
		tabs.setTabNumber(1);
		// Runs on every start, so returning to this screen reloads the list from the cache and the
		// network.
		callProviderForSubscriptionListData(VMSCRequestMode.NEW_SINGLE, true);
		Provider.addPageViewToGA(this,"Following");
	}

	/**
	 * The header title is set whether or not the extra exists; a present extra is cast directly to
	 * ReferenceId.
	 */
	private void fillReferenceFromIntent() {
		Intent intent = getIntent();
		if(intent != null){
			Parcelable refParcelable = intent.getParcelableExtra("reference_id");
			if(refParcelable != null){
				mReferenceId = (ReferenceId) refParcelable;
			}
		}
		((TextView)((AllScreensHeader)findViewById(R.id.all_screens_header)).findViewById(R.id.header_textview)).setText(getString(R.string.vmsMenuFollowing));
	}

	private void retriveSavedActivityInstance(Bundle savedInstanceState) {
		if(mReferenceId == null && savedInstanceState != null){
			Parcelable pRef = (Parcelable) savedInstanceState.getParcelable("reference_id"); 
			if(pRef != null)
				mReferenceId = (ReferenceId) pRef;
		}
	}

	/**
	 * The null check stops a second registration; onDestroy unregisters the same receiver.
	 */
	private void registerDataReceiver() {
		if(mReceiver == null){
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.product.subscription.list");
			filter.addAction("filter.products.img.thumbs");
			// Lets other components close this screen by broadcast.
			filter.addAction("filter.killYourselfNow");
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
		// Sends a "/tempCleanUpURL" request under an "id.subscriptions" reference whose parent is
		// mReferenceId as the screen is destroyed.
		Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.subscriptions", mReferenceId), "/tempCleanUpURL", null, null, null);
		super.onDestroy();
		// Open dialogs are dismissed after super.onDestroy.
		UIUtil.cancelAllVisibleDialogs(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog leaves the screen with no exit animation.
		finish();                             
		overridePendingTransition(0,0);
	}

	/**
	 * Sorts each result by action and error. Errors show a dialog. A list success from Provider
	 * rebuilds the UI, while one from VMSCRequestManager re-reads the cache. A thumbnail 404 shows
	 * the default icon, and a thumbnail success carrying ImagePathData starts a decode task.
	 */
	class ResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if(intent.getAction().equalsIgnoreCase("filter.killYourselfNow")){
				finish();
			}else{


				Bundle extras = intent.getExtras();
				if(extras != null){
					VMSCParsedResponse vpr  = extras.getParcelable("resultMetaData");
					
					// a 404 for a thumbnail is not reported as an error, the default icon is shown instead
					boolean thumbImgButNotfourNTfour = true;

					// For a thumbnail 404 the flag turns false, so the error branch is skipped and
					// the else branch shows the default icon.
					if((intent.getAction().equalsIgnoreCase("filter.products.img.thumbs")) && (NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr.getErrorCode()) && (intent.getAction().equalsIgnoreCase("filter.products.img.thumbs"))){
						thumbImgButNotfourNTfour = false;
					}if(thumbImgButNotfourNTfour && ((vpr != null) && (NetworkStatus.NO_ERROR != vpr.getErrorCode()))){
						if(!isNetworkErrorReported){
							isNetworkErrorReported = true;
							if(thumbImgButNotfourNTfour)
								UIUtil.handleErrorDialogs(FollowingListActivity.this, vpr.getErrorCode(), false);
						}
						UIUtil.cancelProgressDialog(FollowingListActivity.this);
					}else{
						// Only responses not coming from Provider clear the flag, so a later
						// failure can be reported again.
						if(!Util.isVPRFromProvider(vpr)){
							isNetworkErrorReported =false;
						}
						if(intent.getAction().equalsIgnoreCase("filter.product.subscription.list")){

							if(NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode() ){
								// The broadcast source, compared by class name, tells a cached
								// result (Provider) from a network result (VMSCRequestManager).
								if(vpr.getBcSource().equalsIgnoreCase(Provider.class.getName())){
									new FollowingListActivity.updateSubscriptionListAsyncTask().execute(vpr);
								}else if(vpr.getBcSource().equalsIgnoreCase(VMSCRequestManager.class.getName())){
									callProviderForSubscriptionListData(VMSCRequestMode.NEW_SINGLE, false);
								}
							}
						}else if(intent.getAction().equalsIgnoreCase("filter.products.img.thumbs")){
							if(NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr.getErrorCode()){
								UIUtil.findImageViewAndSetBitmap((ListView)findViewById(R.id.messageList), vpr, null, R.drawable.default_icon);
							}else if((NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) && (vpr.getData()!=null) && (vpr.getData() instanceof ImagePathData)){
								new FollowingListActivity.updateThumbImageAsyncTask().execute(vpr);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * getItem returns null, so item lookups such as onItemClick use the position against
	 * mSubscriptionList.
	 */
	class Adapter extends BaseAdapter{
		ArrayList<SubscriptionData> mSubscriptionArr = null;
		public Adapter(ArrayList<SubscriptionData> arrList){
			mSubscriptionArr = arrList;
		}
		/**
		 * The caller must call notifyDataSetChanged afterwards for the ListView to redraw.
		 */
		public void setNewDataSet(ArrayList<SubscriptionData> arrList) {
			this.mSubscriptionArr=arrList;
		}
		@Override
		public int getCount() {
			return (mSubscriptionArr != null) ? mSubscriptionArr.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View oldView, ViewGroup parent) {
			if(oldView == null){
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				oldView = inflater.inflate(R.layout.products_row, null);
			}
			TextView title = (TextView)oldView.findViewById(R.id.title);
			TextView description = (TextView)oldView.findViewById(R.id.text);
			TextView priceText = (TextView)oldView.findViewById(R.id.price_text);
			ImageView subscribedImage = (ImageView)oldView.findViewById(R.id.blank);
			// Hidden on every bind, including recycled rows; this screen shows only the title and
			// thumbnail.
			description.setVisibility(View.INVISIBLE);
			priceText.setVisibility(View.INVISIBLE);
			subscribedImage.setVisibility(View.INVISIBLE);
			
			if(mSubscriptionArr != null && mSubscriptionArr.get(position) != null){
				SubscriptionData sData = mSubscriptionArr.get(position);
				title.setText(sData.getTitle());
				ImageView thumb = (ImageView)oldView.findViewById(R.id.thumbnail);
				thumb.setDrawingCacheQuality(524288);
				oldView.setTag(getReferenceIdForProductThumbs(sData));

				// An item without an image URL never triggers a download and gets the default
				// icon.
				if((sData.getImageUrl()!= null) && (sData.getImageUrl()).length()!=0){

					boolean sendDownloadRequest = false;	
					// A missing local path or a failed decode shows the loading image and requests
					// a download, whose result returns as a "filter.products.img.thumbs"
					// broadcast.
					if(sData.getImageLocalPath() != null){
						Bitmap bm = new Util().getBitmapFromPath(FollowingListActivity.this, sData.getImageLocalPath(), 3, Util.getThumbDir(FollowingListActivity.this));
						if(bm!=null){
							thumb.setImageBitmap(bm);
						}
						else
							sendDownloadRequest = true;
					}else
						sendDownloadRequest = true;
					if(sendDownloadRequest){
						thumb.setImageResource(R.drawable.loading);
						Util.sendVMSImgThumbDownloadRequest(FollowingListActivity.this, sData.getReferenceId(), sData.getImageUrl(), "filter.products.img.thumbs");
					}
				}else{
					thumb.setImageResource(R.drawable.default_icon);
				}		
			}
			return oldView;
		}
	}
	/**
	 * Decodes a downloaded thumbnail off the UI thread. The vpr and sData fields carry the
	 * response and its matching item from doInBackground to onPostExecute.
	 */
	private class updateThumbImageAsyncTask extends AsyncTask<VMSCParsedResponse, Void, Bitmap>{

		VMSCParsedResponse vpr = null;
		SubscriptionData sData = null;
		@Override	
		protected void onPreExecute(){

		}
		@Override
		protected Bitmap doInBackground(VMSCParsedResponse...vprData){

			vpr = vprData[0];
			// The item is found through the unique ID of the request id's parent; an unknown ID
			// yields null and no update.
			sData = mUniqueIDSubscriptionHashMap.get(vpr.getReqId().getParentId().getUniqueID());

			if(sData != null){
				return sData != null ? getThumbBitmapFromVPR(vprData[0], sData) : null;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values){
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap bitmapData) {			
			// A null bitmap changes nothing; any retry was already sent by getThumbBitmapFromVPR.
			if(bitmapData != null)
				updateThumbImageView(sData, bitmapData, vpr, -1);
		}
	}

	/**
	 * doInBackground only stores the response, so the table, mSubscriptionList and the adapter are
	 * all updated in onPostExecute on the UI thread.
	 */
	private class updateSubscriptionListAsyncTask extends AsyncTask<VMSCParsedResponse, Void, SubscriptionList>{
		VMSCParsedResponse listResponse = null;
		@Override	
		protected void onPreExecute(){
			showLoadingProgressBox();
		}
		@Override
		protected SubscriptionList doInBackground(VMSCParsedResponse...vprData){
			listResponse = vprData[0];
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values){
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(SubscriptionList subsList) {
			subsList = updateUIwithReceivedData(listResponse);
			if(subsList != null){
				// The first result installs an adapter; later results reuse it with the new list
				// and notify it.
				if(((ListView)findViewById(R.id.messageList)).getAdapter() == null){
					((ListView)findViewById(R.id.messageList)).setAdapter(new Adapter(subsList.getSubList()));
				}else{
					((Adapter)(((ListView)findViewById(R.id.messageList)).getAdapter())).setNewDataSet(subsList.getSubList());
					((Adapter)(((ListView)findViewById(R.id.messageList)).getAdapter()) ).notifyDataSetChanged();
				}
			}else{
				((ListView)findViewById(R.id.messageList)).setAdapter(new Adapter(null));
			}
			// The spinner is dismissed whether or not a list arrived.
			UIUtil.cancelProgressDialog(FollowingListActivity.this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		if(mSubscriptionList!=null && mSubscriptionList.getSubList() != null && mSubscriptionList.getSubList().get(position) != null){
			Intent intent = new Intent(this, ProductDetailsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("selected_product_data", (Parcelable)mSubscriptionList.getSubList().get(position));
			intent.putExtra("intentSenderActivityName", FollowingListActivity.class.getSimpleName());
			// The detail screen receives the tapped item as a parcel, plus this class's simple
			// name as the sender.
			startActivityForResult(intent, 10008);	
		}
	}

	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Back closes the screen with no transition animation before default key handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			overridePendingTransition(0,0);
		}
		return super.onKeyDown( keyCode, event );
	}
}
