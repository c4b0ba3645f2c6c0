/*
 * Shows one level of a product category hierarchy as a list. onCreate reads the level from the
 * launching intent or from saved state. It registers the broadcast receiver and shows a progress
 * dialog, then loads cached categories from the database. Only at the home level does it also
 * request them from the network. Category broadcasts either rebuild the list or re-read the
 * database. Thumbnail broadcasts decode an image in the background and place it in a row, using
 * mUniqueIDProductCategoryHashMap to find the category. A level holding a single category jumps
 * straight to its product list. Clicking a row opens either a deeper level of this screen or a
 * product list.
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
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ProductCategoriesList;
import selnevik.vms.structs.ProductCategory;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The activity listens for its own list clicks and for cancellation of its progress dialog, and
 * cancelling the dialog closes the screen.
 */
public class ProductCategoriesActivity extends Activity implements AdapterView.OnItemClickListener , DialogInterface.OnCancelListener{

	private static final String TAG = ProductCategoriesActivity.class.getSimpleName();
	
	private ResultReceiver mReceiver = null;
	
	private ProductCategoriesList mCategoriesList = null;
	
	/**
	 * Limits error dialogs to one. It is set when a dialog is shown and cleared only by an
	 * error-free response that did not come from Provider.
	 */
	boolean isNetworkErrorReported = false;
	
	//To find the particular category while image comes from server
	private Hashtable<String,ProductCategory> mUniqueIDProductCategoryHashMap = null;

	/**
	 * Reference for this screen's requests. It is passed to database and network calls and becomes
	 * the parent reference of the product-list screens opened from here.
	 */
	private ReferenceId mReferenceId = null;
	
	private boolean isFromHome = false;
	/**
	 * Stays -1 until onCreate runs. It is then 0 for the home level, or the selected category's id
	 * parsed as a long, and it keys the database lookup for this level's categories.
	 */
	private long parentID = -1;
	
	
	Intent intent = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.message_list);
		isNetworkErrorReported = false;
		AllScreensHeader header = (AllScreensHeader)findViewById(R.id.all_screens_header);
		// Portwatch and Metrowatch modes title the header with the communities string, and every
		// other mode uses the channels string.
		if( ApplicationMode.PORTWATCH != ApplicationStartPoint.getAppMode() //If it is Portwatch then skip this
			&& ApplicationMode.METROWATCH != ApplicationStartPoint.getAppMode()){
			((TextView)header.findViewById(R.id.header_textview)).setText(getString(R.string.vmsMenuChannelsNew));
		}else{
			((TextView)header.findViewById(R.id.header_textview)).setText(getString(R.string.communities));
		}
		// Created empty here, so thumbnail responses that arrive before any list give a null
		// category instead of failing on a null map.
		mUniqueIDProductCategoryHashMap = new Hashtable<String,ProductCategory> ();
		//Register a broadcast receiver to update the received data to UI components
		registerDataReceiver();

		Intent intent = getIntent();
		if( intent != null ) {
			Parcelable temp = intent.getParcelableExtra("reference_id");
			if(temp != null){
				mReferenceId = (ReferenceId) temp;
			}

			// With parentAsHome false, the "selected_category_data" extra is required. Its id
			// string is parsed with Long.parseLong, which throws NumberFormatException for a
			// non-numeric id.
			isFromHome = intent.getBooleanExtra("parentAsHome", false);
			if(isFromHome){
				parentID = 0;
			}else{
				ProductCategory catTemp = intent.getParcelableExtra("selected_category_data");
				parentID = Long.parseLong(catTemp.getId().getId());

				// Sub-levels append the category title to the header, for example "<channels> -
				// <title>".
				if( ApplicationMode.PORTWATCH != ApplicationStartPoint.getAppMode() //If it is Portwatch then skip this.
					&& ApplicationMode.METROWATCH != ApplicationStartPoint.getAppMode()){
					((TextView)header.findViewById(R.id.header_textview)).setText(getString(R.string.vmsMenuChannelsNew) + " - "+ catTemp.getTitle());
				}else{
					((TextView)header.findViewById(R.id.header_textview)).setText(getString(R.string.communities) + " - "+ catTemp.getTitle());
				}
			}
		}
		// Runs after the intent is read, so saved parentAsHome and parentID override the intent's
		// values. The saved reference id and list are used only when the intent gave no reference
		// id.
		retriveSavedActivityInstance(savedInstanceState);
		
		
		
		ListView lv = (ListView)findViewById(R.id.messageList);
		lv.setOnItemClickListener(this);		
		
		
		// The dialog is cancellable with this activity as listener, so cancelling it finishes the
		// screen through onCancel.
		UIUtil.showProgressDialog(this, "",
				getString(R.string.list_loading), true, this);
		/*
		 * fetch categories list from database first. then do service call.
		 */

		callProviderForCategoriesData(VMSCRequestMode.NEW_SINGLE,true);
		
		if(isFromHome){
			// Only the home level fetches subscriptions, and the call reads mReferenceId's parent,
			// so a reference id must already be set by this point.
			callProviderForSubscriptionListData();
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();

		// The footer is handed the current reference id and tab 1 on every start, not only on
		// creation.
		TabViewFooter tabs=(TabViewFooter) this.findViewById(R.id.tab_view);
		tabs.setReferenceId(mReferenceId);
		tabs.setTabNumber(1);
		//Google analytics to track page tracking
		
		Provider.addPageViewToGA(this, "Channels");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Cached data from the database is passed straight to a new ResultReceiver, so it follows the
	 * same path as a broadcast. A network request is made only when callNetwork is true at the
	 * home level, and its answer returns on the "filter.product.categories" broadcast.
	 */
	private void callProviderForCategoriesData(VMSCRequestMode mode, boolean callNetwork){

		Intent intent = Util.getDataFromDB(this, mReferenceId, parentID, 
				"filter.product.categories");
		if (null != intent)
			new ResultReceiver().onReceive(this, intent);

		if (callNetwork && isFromHome)
		Util.commonFunctionToCreateVMSCRequest(this, mReferenceId,
				"/GetProductCategoriesEx",
				"filter.product.categories", null, null);
		// Only a database re-read with callNetwork false that finds nothing dismisses the dialog
		// here.
		if (null == intent && !callNetwork) {
			UIUtil.cancelProgressDialog(ProductCategoriesActivity.this);
			LogUploader.addLog(TAG,"no data");
		}
	}


	/**
	 * Runs on the updateThumbImageAsyncTask worker thread. When decoding fails, the image is
	 * requested again while the category's retry count is below 4. Counts 0 to 3 each trigger a
	 * new request and raise the count, so a fifth failure sends nothing.
	 */
	private Bitmap getThumbBitmapFromVPR(VMSCParsedResponse vpr, 
			ProductCategory category) {
		Bitmap bitImage = UIUtil.createBitmapFromReceivedData(this, vpr, 1, 
				Util.getThumbDir(this));

		// Retry the thumbnail download a limited number of times
		if ((null == bitImage) && (null != category)
				&& (4 > category.getThumbRetryCount())) {
			Util.sendVMSImgThumbDownloadRequest(this, category.getId(),
					category.getChannelImageUrl(), 
					"filter.product.categories.thumb.images");
			category.setThumbRetryCount(category.getThumbRetryCount() + 1);
		}

		return bitImage;
	}

	private void updateThumbImageView(ProductCategory category, 
			Bitmap bitmapData, VMSCParsedResponse vpr) {
		if (category != null) {
			// Records the response's unique id as the category's local image path, so later
			// getView calls load the thumbnail from disk instead of requesting it again.
			category.setChannelImageLocalPath(vpr.getReqId().getUniqueID());
		}

		UIUtil.findImageViewAndSetBitmap((ListView)findViewById(R.id.messageList)
				,vpr, bitmapData, -1/*tabNo*/);
	}

	/**
	 * Returns the list only when it has at least one entry. A null or empty result keeps the
	 * previous mCategoriesList and returns null, so onPostExecute leaves the list view unchanged.
	 */
	private ProductCategoriesList updateUIwithReceivedData(VMSCParsedResponse vpr){
		ProductCategoriesList catList = (ProductCategoriesList)vpr.getData();
		if(null != catList
				&& null != catList.getCategoryArr() 
				&& catList.getCategoryArr().size() > 0){
			mCategoriesList = catList;
			fillHashMapWithCategoriesListData(mCategoriesList);
			
			return mCategoriesList;
		}
		return null;
	}

	private void showLoadingProgressBox() {
		UIUtil.showProgressDialog(ProductCategoriesActivity.this, "",
				getString(R.string.list_loading), true, ProductCategoriesActivity.this);
	}


	private void fillHashMapWithCategoriesListData(ProductCategoriesList categoriesList){
		if( categoriesList != null 	&& categoriesList.getCategoryArr() != null){
			int msgSize = categoriesList.getCategoryArr().size(); 
			ArrayList<ProductCategory> msgDataList = categoriesList.getCategoryArr();
			// The map is rebuilt on each call, so categories from an earlier list are dropped. If
			// two categories share a unique id, the later one wins. Hashtable throws
			// NullPointerException for a null key.
			mUniqueIDProductCategoryHashMap = new Hashtable<String,ProductCategory>();
			for(int i=0;i<msgSize;i++) {
				//put all to hash map 
				String key = msgDataList.get(i).getId().getUniqueID();
				ProductCategory value = msgDataList.get(i);
				mUniqueIDProductCategoryHashMap.put(key, value); 
			}
		}
	}

	/**
	 * Returns false and sends nothing for a negative position, a null list, a position at or past
	 * the end, or an empty image URL. For example, position 5 in a five-item list returns false.
	 */
	private boolean sendVMSImgThumbDownloadRequest(int pos, 
			ArrayList<ProductCategory> categoriesList) {
		boolean sent = false;
		if (((0 > pos) || (null == categoriesList))
				|| ((pos >= categoriesList.size())
						|| (0 == categoriesList.get(pos).getChannelImageUrl().length()))) {
			return sent;
		}

		sent = true;
		ProductCategory category = categoriesList.get(pos);
		Util.sendVMSImgThumbDownloadRequest(this, category.getId(),
				category.getChannelImageUrl(), 
				"filter.product.categories.thumb.images");
		return sent;
	}
	
	private void callProviderForSubscriptionListData(){
		// Subscriptions are requested under "id.subscriptions", with this screen's parent
		// reference as their parent.
		ReferenceId reqId = new ReferenceId();
		reqId.setId("id.subscriptions");
		reqId.setParentId(mReferenceId.getParentId());
		Util.getSubscriptionListFromNetwork(this, reqId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		// position indexes mCategoriesList directly, which is in adapter order because the adapter
		// is built from the same array. A database hit for the clicked category's id opens another
		// level of this activity, and a miss opens the product list.
		Intent intentTemp = Util.getDataFromDB(this, mReferenceId, 
				Long.parseLong(mCategoriesList.getCategoryArr().get(position).getId().getId()), 
				"filter.product.categories");
		if(null == intentTemp){
			Intent intent = new Intent(this, ProductsListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("selected_category_data", mCategoriesList.getCategoryArr().get(position));
			ReferenceId refId = new ReferenceId();
			refId.setId(mCategoriesList.getCategoryArr().get(position).getId().getId());
			refId.setParentId(mReferenceId);
			intent.putExtra("reference_id", refId);
			startActivityForResult(intent, 10004);
		}else{
			Intent intentInbox = new Intent(this,ProductCategoriesActivity.class);
			ReferenceId refId = new ReferenceId();
			refId.setId(mCategoriesList.getCategoryArr().get(position).getId().getId());
			// Deeper levels get "id.categories" under an auth-id reference as their parent, unlike
			// the product-list branch, which uses mReferenceId.
			refId.setParentId(new ReferenceId("id.categories",new ReferenceId(Util.getAuthIdFromReferenceId(mReferenceId),null)));
			intentInbox.putExtra("reference_id", refId);
			intentInbox.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intentInbox.putExtra("parentAsHome", false);
			intentInbox.putExtra("selected_category_data", mCategoriesList.getCategoryArr().get(position));
			startActivity(intentInbox);
		}
	}

	/**
	 * Saves the four values that retriveSavedActivityInstance reads back under the same keys.
	 */
	protected void onSaveInstanceState(Bundle outState) 
	{
		outState.putParcelable("reference_id", mReferenceId);
		outState.putParcelable("product_categories_list", mCategoriesList);
		outState.putBoolean("parentAsHome", isFromHome);
		outState.putLong("parentID", parentID);
		super.onSaveInstanceState(outState);
	}

	private void retriveSavedActivityInstance(Bundle savedInstanceState){
		if(null == mReferenceId){
			if(null != savedInstanceState){
				Parcelable temp = savedInstanceState.getParcelable("reference_id");
				if(temp != null){
					mReferenceId = (ReferenceId) temp;
				}
				temp = savedInstanceState.getParcelable("product_categories_list");
				if(temp != null){
					mCategoriesList = (ProductCategoriesList)temp;
				}
			}
		}

		if( savedInstanceState != null){
			isFromHome = savedInstanceState.getBoolean("parentAsHome",false);
			// A missing parentID defaults to 0, the home-level id.
			parentID = savedInstanceState.getLong("parentID", 0);
		}
	}

	//Register receiver for receiving data from API  provider.
	private void registerDataReceiver(){
		// The null check keeps a second call from registering the receiver twice.
		if(null == mReceiver){
			mReceiver = new ResultReceiver();
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("filter.product.categories");
			iFilter.addAction("filter.product.categories.thumb.images");
			// The kill action lets other components close this screen by broadcast.
			iFilter.addAction("filter.killYourselfNow");
			registerReceiver(mReceiver,iFilter);
		}
	}


	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if( null != mReceiver){
			// The receiver is unregistered before the cleanup request, so no broadcast caused by
			// that request reaches this activity.
			unregisterReceiver(mReceiver);
		}
		
		Util.commonFunctionToCreateVMSCRequest(this, mReferenceId,
				"/tempCleanUpURL",
				"filter.product.categories", null, null);
		UIUtil.cancelAllVisibleDialogs(this);
	}

	//ListView Adapter
	class Adapter extends BaseAdapter {
		/**
		 * Keeps the array it is given without copying it, so later changes to that array show up
		 * after notifyDataSetChanged.
		 */
		ArrayList<ProductCategory> mCategoriesList = null;
		public Adapter(ArrayList<ProductCategory> arrList) {
			setNewDataSet(arrList);
		}
		public void setNewDataSet(ArrayList<ProductCategory> arrList)
		{
			mCategoriesList = arrList;
		}

		public int getCount() {
			return  mCategoriesList != null?mCategoriesList.size():0;
		}

		public Object getItem(int position) {
			return (mCategoriesList != null && position<mCategoriesList.size()) ? mCategoriesList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A position outside the list returns convertView unchanged.
		 */
		public View getView(int position, View convertView1, ViewGroup parent) {

			View convertView = convertView1;
			if(mCategoriesList != null && position<mCategoriesList.size()){

				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = vi.inflate(R.layout.product_categories_row, null);
				}


				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView description = (TextView) convertView.findViewById(R.id.description); 

				//Time to hide the description for the category
				description.setVisibility(View.GONE);

				name.setText(mCategoriesList.get(position).getTitle());

				ImageView thumb = (ImageView)convertView.findViewById(R.id.thumbnail);
				thumb.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

				// Tags each row with an "id.img.thumb" reference wrapping the category id, rebuilt
				// each time a recycled view is rebound.
				ReferenceId refId = new ReferenceId("id.img.thumb",mCategoriesList.get(position).getId());
				convertView.setTag(refId);

				// There are three outcomes. With no image URL, the row shows the default icon. A
				// stored local path that decodes shows that bitmap. Anything else shows the
				// loading icon and sends a download request each time the row is bound.
				if((mCategoriesList.get(position).getChannelImageUrl() == null)
						|| (0 == mCategoriesList.get(position)
						.getChannelImageUrl().length())){
					//Need to show default icon
					thumb.setImageResource(R.drawable.default_icon);
				}else{
					boolean sendDownloadRequest = false;
					if (null != mCategoriesList.get(position).getChannelImageLocalPath()) {
						Bitmap bm = (new Util()).getBitmapFromPath(ProductCategoriesActivity.this, 
								mCategoriesList.get(position).getChannelImageLocalPath(), 
								1, Util.getThumbDir(ProductCategoriesActivity.this));
						if (bm != null) {
							thumb.setImageBitmap(bm);
						} else {
							sendDownloadRequest = true;
						}
					} else {
						sendDownloadRequest = true;
					}

					if (sendDownloadRequest ) {
						thumb.setImageResource(R.drawable.loading);
						ProductCategoriesActivity.this.sendVMSImgThumbDownloadRequest(position, mCategoriesList);
					}
				}
			}

			return convertView;
		}
	}// Adapter


	//Implementation of the broadcast receiver for receiving data from provider.. 
	class ResultReceiver extends BroadcastReceiver  {

		@Override
		public void onReceive(Context ctx, Intent intent) {

			// The kill broadcast only finishes the activity, and nothing else in it is handled.
			if(intent.getAction().equalsIgnoreCase("filter.killYourselfNow")){
				finish();
			}else{
				Bundle b = intent.getExtras();
				if(b != null ) {
					VMSCParsedResponse vpr = b.getParcelable("resultMetaData");
					// Set false only for a thumbnail 404. Such responses skip the error dialog and
					// reach the thumbnail task when the response code is SUCCESS, so
					// getThumbBitmapFromVPR can retry the image.
					boolean thumbImgButNotfourNTfour = true;
					if(intent.getAction().equalsIgnoreCase("filter.product.categories.thumb.images")){
						if(intent.getAction().equalsIgnoreCase("filter.product.categories.thumb.images") 
								&& NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr.getErrorCode()){
							thumbImgButNotfourNTfour = false;
						}
					}
					if( thumbImgButNotfourNTfour && vpr != null && (NetworkStatus.NO_ERROR != vpr.getErrorCode())){
						if(!isNetworkErrorReported){
							isNetworkErrorReported = true;
							if(thumbImgButNotfourNTfour){
								UIUtil.handleErrorDialogs(ProductCategoriesActivity.this, vpr.getErrorCode(),false);
							}
						}
					}else{
						// Only an error-free response that did not come from Provider allows the
						// next error to show a dialog again.
						if(! Util.isVPRFromProvider(vpr))
							isNetworkErrorReported = false;
						if(VMSCResponseStatus.SUCCESS == vpr.getResponseCode()){
							if(intent.getAction().equalsIgnoreCase("filter.product.categories")){
								// Responses whose source is Provider rebuild the list. Responses
								// from VMSCRequestManager trigger a database re-read without a
								// network call, and that result comes back through this receiver.
								if(vpr.getBcSource().equalsIgnoreCase(Provider.class.getName())){
									new updateCategoriesListAsyncTask().execute(vpr);
								}else if(vpr.getBcSource().equalsIgnoreCase(VMSCRequestManager.class.getName())){
									callProviderForCategoriesData(VMSCRequestMode.NEW_SINGLE, false);
								}
							}else if(intent.getAction().equalsIgnoreCase("filter.product.categories.thumb.images")){
								if(NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr.getErrorCode()
										|| (NetworkStatus.NO_ERROR == vpr.getErrorCode()
										&& (VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
										&& (null != vpr.getData())
										&& (vpr.getData() instanceof ImagePathData))){
									new updateThumbImageAsyncTask().execute(vpr);
								}
							}
						}
					}
				}
			}
		}
	}// ResultReceiver

	/**
	 * onPreExecute shows the loading dialog. doInBackground only stores the response, so all list
	 * work runs in onPostExecute on the main thread.
	 */
	private class updateCategoriesListAsyncTask extends AsyncTask<VMSCParsedResponse,Void,ProductCategoriesList>{
		VMSCParsedResponse vpr = null;
		@Override
		protected void onPreExecute() {
			showLoadingProgressBox();
		}
		@Override
		protected ProductCategoriesList doInBackground(VMSCParsedResponse... vpRes) {
			vpr = vpRes[0];
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(ProductCategoriesList categoryList) {
			categoryList = updateUIwithReceivedData(vpr);
			//Skip the current level if only one entry is there
			if(null != categoryList){
				if(categoryList.getCategoryArr() != null 
						&& (1  == categoryList.getCategoryArr().size())
						){
					Intent intent = new Intent(ProductCategoriesActivity.this, ProductsListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("selected_category_data", categoryList.getCategoryArr().get(0));
					ReferenceId refId = new ReferenceId();
					refId.setId(categoryList.getCategoryArr().get(0).getId().getId());
					refId.setParentId(mReferenceId);
					intent.putExtra("reference_id", refId);
					startActivityForResult(intent, 10004);
					finish();
					overridePendingTransition(0, 0);
				}
				else{
					// The first result creates the adapter, and later results swap its array and
					// refresh the rows.
					if(((ListView)findViewById(R.id.messageList)).getAdapter() == null){
						((ListView)findViewById(R.id.messageList)).setAdapter(new Adapter(categoryList.getCategoryArr()));
					}else{
						((Adapter)((ListView)findViewById(R.id.messageList)).getAdapter()).setNewDataSet(categoryList.getCategoryArr());
						((Adapter)((ListView)findViewById(R.id.messageList)).getAdapter()).notifyDataSetChanged();
					}
				}
			}
			// The dialog is dismissed whether or not a usable list arrived.
			UIUtil.cancelProgressDialog(ProductCategoriesActivity.this);
		}
	}


	private class updateThumbImageAsyncTask extends AsyncTask<VMSCParsedResponse,Void,Bitmap>{
		VMSCParsedResponse vpr = null;
		ProductCategory category = null;
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Bitmap doInBackground(VMSCParsedResponse... vprData) {
			vpr = vprData[0];
			// The response's request-id parent is looked up among category unique ids. A miss
			// gives a null category, which skips both the retry and the local-path update but
			// still lets a decoded bitmap be shown.
			category = mUniqueIDProductCategoryHashMap.get(vpr.getReqId().getParentId().getUniqueID());
			return getThumbBitmapFromVPR(vprData[0], category);
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap bitmapData) {
			// A failed decode leaves the row showing its loading icon.
			if(null != bitmapData) {
				updateThumbImageView(category, bitmapData, vpr);
			}
		}
	}
	
		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the progress dialog finishes the screen with no transition animation.
			finish();
			overridePendingTransition(0, 0);
		}
		
		public boolean onKeyDown(int keyCode, KeyEvent event) { //To catch back key pressing.
			// Back finishes with no transition animation, then the default key handling still
			// runs.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				overridePendingTransition(0, 0);
			}
			return super.onKeyDown(keyCode, event);  
		}

}
