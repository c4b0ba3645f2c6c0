/*
 * Shows a four-column grid of popular products, loading the list from the local content provider
 * first and refreshing it through network requests whose replies come back as broadcasts. One
 * inner BroadcastReceiver handles the list, thumbnail, subscription-list, subscribe and shutdown
 * actions. Cached database reads are fed straight into a fresh instance of that receiver, so
 * cached and network results follow the same path. List responses are applied on the UI thread by
 * an AsyncTask. It sets mProductsList, rebuilds the unique-id lookup table and hands the same
 * sub-list to the grid adapter, so grid positions and click positions line up. The adapter draws
 * each thumbnail from its local file, puts a favourite overlay on products with an active
 * subscription, and requests a download when no usable file exists.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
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
import selnevik.vms.util.BMPUtil;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Acts as its own cancel listener for the loading dialog, so cancelling that dialog closes the
 * screen, and as the grid's click listener.
 */
public class PopularProductsActivity extends Activity implements DialogInterface.OnCancelListener, android.widget.AdapterView.OnItemClickListener{
	
	private static final String TAG = PopularProductsActivity.class.getSimpleName();
	/**
	 * Parent of every ReferenceId this screen builds; taken from the intent extra reference_id,
	 * else from saved state, and stays null when neither has one.
	 */
	private ReferenceId mReferenceId = null;
	private ResultReceiver mReceiver = null;
	private SubscriptionList mProductsList = null;
	/**
	 * Maps each product's unique reference id to the product, so a thumbnail response can be
	 * matched back through its request's parent id; replaced, not cleared, for every new list.
	 */
	private Hashtable<String, SubscriptionData> mUniqueIDMessageHashMap = null;
	/**
	 * Set when a response carries an error, and cleared when a network response arrives without
	 * one.
	 */
	boolean isNetworkErrorReported = false;
	GridView popularList = null;
	/**
	 * Subscription entries from the provider; null until loaded, and read by isProductSubscribed
	 * for every grid cell.
	 */
	private ArrayList<SubscriptionData> mSubscriptionArr = null;
	/**
	 * Gates three things together: the subscription actions in the receiver filter, the first
	 * subscription fetch in onCreate, and the overlay check in getView.
	 */
	boolean isToCheckSubscription = true;
	Button refresh = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        isNetworkErrorReported = false;
        mUniqueIDMessageHashMap = new Hashtable<String, SubscriptionData>();
        
        // Registered before the requests below are sent, so their reply broadcasts have a
        // receiver; the filter's subscription actions rely on isToCheckSubscription already
        // holding its field value.
        registerDataReceiver();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popular_products);
        
        // Must follow setContentView because it also sets the header text through findViewById.
        getDataFromIntent();
        
        // Runs after getDataFromIntent, so the intent's reference id wins over the saved one.
        retriveSavedActivityInstance(savedInstanceState);
        
        popularList = (GridView) findViewById(R.id.popular_listview);
        popularList.setOnItemClickListener(this);
    	WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	@SuppressWarnings("deprecation")
		int screenWidth = display.getWidth();
        // Four columns with 10 px taken off the width; a 1080 px display gives (1080-10)/4 = 267
        // after integer division.
        popularList.setColumnWidth((screenWidth-10)/4);
        
        // Cache-first load: shows cached products at once or, if the database holds none, sends
        // network requests.
        callProviderForPopularProductsList(false, false);
        
        AllScreensHeader menuDetailsHeader = (AllScreensHeader) findViewById(R.id.all_screens_header);
        
        refresh = (Button)menuDetailsHeader.findViewById(R.id.follow_all);
        refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Refresh path: clears stored popular products, requests them again and re-reads
				// whatever the database still holds.
				callProviderForPopularProductsList(false, true);
			}
		});
        
        // Shows cached subscriptions now and also asks the network, so overlays update when fresh
        // data arrives.
        if(isToCheckSubscription) {
			callProviderForSubscriptionListData(VMSCRequestMode.NEW_SINGLE,true);
        }
        
    }
    
    /**
     * The cached result goes synchronously to a new ResultReceiver rather than through a
     * broadcast. The network reply reaches the registered receiver later, whose VMSCRequestManager
     * branch calls this again with callNetwork false.
     */
    private void callProviderForSubscriptionListData(VMSCRequestMode vmscRequestMode,boolean callNetwork) {
		
		ReferenceId reqId = new ReferenceId();
		reqId.setId("id.subscriptions");
		reqId.setParentId(mReferenceId);
		
		Intent intent = Util.getDataFromDB(this, reqId, -1, "filter.product.subscription.list");
		if(intent != null) {
			new ResultReceiver().onReceive(this,intent);
		}
		if(callNetwork) {
			Util.getSubscriptionListFromNetwork(this, reqId);
		}
	}
    
    @Override
    protected void onStart() {
    	
    	super.onStart();
    	
    	// Runs after onCreate has resolved mReferenceId, which the footer receives.
    	TabViewFooter tabView = (TabViewFooter)findViewById(R.id.tab_view);
    	tabView.setReferenceId(mReferenceId);
    	tabView.setTabNumber(3);
    }
    
    /**
     * Three modes: onlyCallNetwork sends one network request. callNetwork alone deletes stored
     * entries, requests again and re-reads the database. Both false reads the database and falls
     * back to two network requests when nothing is cached. The progress dialog is closed by
     * updateProductsListAsyncTask when a list is applied.
     */
    private void callProviderForPopularProductsList(boolean onlyCallNetwork,boolean callNetwork) {

    	ReferenceId refId = new ReferenceId();
		refId.setId("id.popular.products");
		refId.setParentId(mReferenceId);
    	
    	showLoadingProgressBox();
    	
    	if(onlyCallNetwork){
    		
			Util.commonFunctionToCreateVMSCRequest(PopularProductsActivity.this, refId, "/GetPopularChannels","products.popular", null,"40");
    		
    	}else {
    		if(callNetwork){
    			// The deletion result picks the action passed to the database read:
    			// products.popular after a successful delete, products.popular.compare otherwise.
    			boolean isDeletionSuccessfull = ContentProviderManager.deleteEntriesForPopularProducts(this);
    			
    			Util.commonFunctionToCreateVMSCRequest(PopularProductsActivity.this, refId, "/GetPopularChannels","products.popular", null,"40");
    			
    			Intent intent = null;
        		if(isDeletionSuccessfull){
        			intent = Util.getDataFromDB(this, refId, -1, "products.popular");
        		}else{
        			intent = Util.getDataFromDB(this, refId, -1, "products.popular.compare");
        		}
        		// The response is unpacked here and sent straight to the AsyncTask, without the
        		// receiver's status and error checks.
        		if(intent != null && intent.getExtras() != null) {
        			
        			VMSCParsedResponse vpr = intent.getExtras().getParcelable("resultMetaData");
        			if(vpr.getData() != null){
        				new updateProductsListAsyncTask().execute(vpr);
        			}
        		}
    		}else{
    			Intent intent = Util.getDataFromDB(this, refId, -1, "products.popular");
        		if(intent != null) {
        			new ResultReceiver().onReceive(this,intent);
        		}else {
        			
        			// Fallback when nothing is cached: the first request is parented by
        			// id.refresh. The receiver recognises that id on the VMSCRequestManager reply
        			// and re-reads the database; the second request uses the plain id.
        			ReferenceId refidRefresh = new ReferenceId();
    				refidRefresh.setId("id.popular.products");
    				refidRefresh.setParentId(new ReferenceId("id.refresh",mReferenceId));
    				Util.commonFunctionToCreateVMSCRequest(PopularProductsActivity.this, refidRefresh, "/GetPopularChannels","products.popular", null,"20");
    				
    				Util.commonFunctionToCreateVMSCRequest(PopularProductsActivity.this, refId, "/GetPopularChannels","products.popular", null,"40");
        		}
    		}
    	}
    }
    
	/**
	 * Decodes a thumbnail from the response; if decoding fails, it requests the download again
	 * while the product's retry count is below 4. Example: a count of 3 gives 4 > 3, so a request
	 * goes out and the count becomes 4; after that, 4 > 4 fails and no more requests are sent.
	 */
	private Bitmap getThumbBitmapFromVPR(VMSCParsedResponse vpr, SubscriptionData product) {
		
		Bitmap bitImage = UIUtil.createBitmapFromReceivedData(this,vpr,1,Util.getThumbDir(this));
		if(bitImage == null && 4 > product.getThumbRetryCount()) {
			Util.sendVMSImgThumbDownloadRequest(this, product.getReferenceId(), product.getImageUrl(), "filter.products.img.thumbs");
			product.setThumbRetryCount(product.getThumbRetryCount()+1);
		}
		return bitImage;
	}
	
	private void updateThumbImageView(SubscriptionData product, Bitmap bitmapData , VMSCParsedResponse vpr, int resId) {
		UIUtil.findImageViewAndSetBitmap(popularList, vpr, bitmapData, resId);
	}
	
	/**
	 * Returns null for a missing or empty list, and then the fields keep their earlier values;
	 * otherwise the list becomes mProductsList and the lookup table is rebuilt.
	 */
	private SubscriptionList updateUIwithReceivedData(VMSCParsedResponse vpr) {
		
		SubscriptionList prodList = (SubscriptionList)vpr.getData();
		if (prodList == null || prodList.getSubList() == null || prodList.getSubList().size() <= 0) {
			prodList = null;
		} else {
			// This runs in the AsyncTask's onPostExecute and replaces the fields read by
			// onItemClick and the thumbnail task.
			mProductsList = prodList;
			fillHashMapWithProductsListData(prodList);
		}
		return prodList;
		
	}
	
	private void showLoadingProgressBox() {
		UIUtil.showProgressDialog(this, "",getString(R.string.list_loading),true,this);
	}
	
	private void fillHashMapWithProductsListData(SubscriptionList prodList) {
		
		if (prodList == null || prodList.getSubList() == null) {
			return;
		}

		int msgSize = prodList.getSubList().size();
		ArrayList<SubscriptionData> msgDataList = prodList.getSubList();
		
		// taking new Hash-map to put fresh references of the last fetched products.
		mUniqueIDMessageHashMap = new Hashtable<String, SubscriptionData>();
		// Products that share a unique id collapse to one entry, and the later one in list order
		// wins.
		for (int i = 0; i < msgSize; i++) {
			String key = msgDataList.get(i).getReferenceId().getUniqueID();
			SubscriptionData value = msgDataList.get(i);
			mUniqueIDMessageHashMap.put(key, value);
		}
	}
	
	/**
	 * Returns true when the caller should request a download, because the product has no local
	 * path or its file did not decode. On success the view's tag becomes the image URL, which
	 * getView compares later to avoid reloading the same image.
	 */
	private boolean setImageFromPathIfAvailable(ImageView imgView, SubscriptionData product, boolean isProductSubscribed ) {

		boolean sendDownloadRequest = false ;
		String path = product.getImageLocalPath();
		if (path != null ) {
			
			Bitmap bm = new Util().getBitmapFromPath(this, path,3,Util.getThumbDir(this));
			if (bm != null) {
				if(isProductSubscribed) {
					
					LogUploader.addLog(TAG, "Product : "+product.getName());
					imgView.setImageBitmap(new BMPUtil().setFavouriteOverlayOnBitmap(this, bm));
				
				}else {
					
					imgView.setImageBitmap(bm);
				}
				imgView.setTag(product.getImageUrl());
			} else
				sendDownloadRequest = true;
		} else
			sendDownloadRequest = true;
		return sendDownloadRequest;
	}

	/**
	 * Grid adapter over the same sub-list held in mProductsList, so a cell's position is also its
	 * index for onItemClick; a null list shows an empty grid.
	 */
	class Adapter extends BaseAdapter {
		
		ArrayList<SubscriptionData> mProductArr = null;
		public Adapter(ArrayList<SubscriptionData> arrList) {
			
			mProductArr = arrList;
		}
		
		public void setNewDataSet(ArrayList<SubscriptionData> arrList) {
			
			mProductArr = arrList;
		}
		@Override
		public int getCount() {
			return mProductArr != null ? mProductArr.size() : 0;
		}
		
		@Override
		public Object getItem(int arg0) {
			// Returns null; onItemClick reads products from mProductsList by position instead.
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		/**
		 * Each thumbnail view carries two tags. Its default tag holds the image URL currently
		 * drawn, or noUrl. productImageViewSubscribedTag records whether the overlay is on it.
		 * Comparing these with the product's URL and subscription state decides whether to reload
		 * from file, add the overlay to the drawn bitmap, or leave the view alone.
		 */
		@Override
		public View getView(int position, View oldView, ViewGroup arg2) {

			ViewHolder viewHolder;
			boolean isProductSubscribed = false,sendDownloadRequest = false ;
			if(oldView == null )
			{
				viewHolder = new ViewHolder();
				oldView = ((LayoutInflater)getSystemService(
			      	      Context.LAYOUT_INFLATER_SERVICE)).inflate(
			      	        R.layout.image_layout, null);
				viewHolder.thumb = (ImageView) oldView.findViewById(R.id.thumbnail);
				// New views start as noUrl, so the first bind never matches a real URL and always
				// loads.
				viewHolder.thumb.setTag("noUrl");
				viewHolder.thumb.setTag(R.string.productImageViewSubscribedTag, Boolean.valueOf(isProductSubscribed));
				oldView.setTag(R.string.productImageViewUrlTag, viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) oldView.getTag(R.string.productImageViewUrlTag);
			}

			if( mProductArr != null && mProductArr.get(position) != null ){
						
				final SubscriptionData product = mProductArr.get(position);
				viewHolder.thumb.setDrawingCacheQuality(ImageView.DRAWING_CACHE_QUALITY_LOW);
				// The cell's own tag is the thumbnail reference id, chaining id.img.thumb to the
				// product id, then to id.popular.products, then to mReferenceId.
				oldView.setTag(getReferenceIdForProductThumbs(product));
				
				if(isToCheckSubscription) {
					isProductSubscribed = isProductSubscribed(product.getReferenceId().getId());
				} else {
					isProductSubscribed = false;
				}
				if(product.getImageUrl()!=null && product.getImageUrl().length()!=0){
					
					// A different URL means a recycled view that showed another product, so the
					// image must be reloaded.
					if(!viewHolder.thumb.getTag().toString().equals(product.getImageUrl())){
						
						sendDownloadRequest = setImageFromPathIfAvailable(viewHolder.thumb, product, isProductSubscribed); 
					} else {
						
						Boolean isOverlayedBitmap = (Boolean) viewHolder.thumb.getTag(R.string.productImageViewSubscribedTag);
						
						if(isProductSubscribed ) {
							
							// Subscribed but drawn plain: overlays the bitmap already shown
							// instead of decoding the file again; if the drawable is not a
							// BitmapDrawable, the catch falls back to the default icon.
							if(!isOverlayedBitmap){
								try {
								BitmapDrawable bmDrawable = (BitmapDrawable)viewHolder.thumb.getDrawable();
								Bitmap mainBitmap = bmDrawable.getBitmap();
								viewHolder.thumb.setImageBitmap(new BMPUtil().setFavouriteOverlayOnBitmap(PopularProductsActivity.this, mainBitmap));
								
								}catch (Exception e) {
									
									viewHolder.thumb.setImageResource(R.drawable.default_icon);
								}
							}
						} else {
							
							// Unsubscribed but still overlaid: reloads from file to get the plain
							// image.
							if(isOverlayedBitmap) {
								
								sendDownloadRequest = setImageFromPathIfAvailable(viewHolder.thumb, product, isProductSubscribed);
							}
						}
					}
					// Tag reset to noUrl, so the redraw after the download arrives takes the
					// reload branch.
					if(sendDownloadRequest){
						
						viewHolder.thumb.setTag("noUrl");
						viewHolder.thumb.setImageResource(R.drawable.default_icon);
						
						Util.sendVMSImgThumbDownloadRequest(PopularProductsActivity.this, product.getReferenceId(), product.getImageUrl(), "filter.products.img.thumbs");
					}
				}else{
					
					// No image URL: the default icon stands in, overlaid when the product is
					// subscribed.
					if(isProductSubscribed) {
						
						Bitmap mainBitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.default_icon );
						viewHolder.thumb.setImageBitmap(new BMPUtil().setFavouriteOverlayOnBitmap(PopularProductsActivity.this, mainBitmap));
					} else {
						
						viewHolder.thumb.setImageResource(R.drawable.default_icon);
					}
					viewHolder.thumb.setTag("noUrl");
				}
			}
			// Recorded on every bind, even when the product slot is null, so the next bind
			// compares against the current state.
			viewHolder.thumb.setTag(R.string.productImageViewSubscribedTag, Boolean.valueOf(isProductSubscribed));
			return oldView;
		}
		
		private class ViewHolder
		{
			ImageView thumb=null;
		}
		
	}
	
	/**
	 * Case-insensitive id match against active entries only; false while the subscription list is
	 * not loaded.
	 */
	private boolean isProductSubscribed(String productId) {
			
		boolean isSubscribed =false;
		if(mSubscriptionArr!=null){
			int count = mSubscriptionArr.size();
			for(int i=0; i<count;i++) {

					if(productId.equalsIgnoreCase(mSubscriptionArr.get(i).getReferenceId().getId()) && mSubscriptionArr.get(i).isActive()) {
						
						isSubscribed = true;
					}
				}
			}
		return isSubscribed;
	}
	
	private ReferenceId getReferenceIdForProductThumbs(SubscriptionData product)
	{
		ReferenceId refId = new ReferenceId();
		refId.setId("id.img.thumb");
		refId.setParentId(new ReferenceId(product.getReferenceId().getId(),new ReferenceId("id.popular.products",mReferenceId)));
		
		return refId;
	}
	
	private void getDataFromIntent() {
		
		Intent intent = getIntent();
		if(intent != null) {
			Parcelable refParcelable = intent.getParcelableExtra("reference_id");
			if(refParcelable != null) {
				mReferenceId = (ReferenceId) refParcelable;
			}
		}
		
		AllScreensHeader headerLayout = (AllScreensHeader)findViewById(R.id.all_screens_header);
		TextView headerText = (TextView)headerLayout.findViewById(R.id.header_textview);
		
		headerText.setText(getString(R.string.popular_list));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Saved so a recreated activity can restore it when the relaunch intent lacks it.
		outState.putParcelable("reference_id", mReferenceId);
		super.onSaveInstanceState(outState);
	}

	private void retriveSavedActivityInstance(Bundle savedInstanceState) {
			/*
			 * Restore the reference id from the saved state when the intent did not carry one
			 */
			if(mReferenceId==null && savedInstanceState != null) {
	
				Parcelable pRef =savedInstanceState.getParcelable("reference_id");
				if(pRef!=null) {
					mReferenceId = (ReferenceId) pRef;
				}
			}
	}
	
	/**
	 * The null check keeps repeated calls to one registered receiver; onDestroy unregisters it.
	 */
	private void registerDataReceiver() {
		
		if(mReceiver == null) {
			
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("products.popular");
			filter.addAction("filter.products.img.thumbs");
			filter.addAction("filter.killYourselfNow");
			
			if(isToCheckSubscription) {
				filter.addAction("filter.product.subscription.list");
				filter.addAction("filter.product.subscribe");
			}
			registerReceiver(mReceiver, filter);
		}
		
	}
	
	/**
	 * Handles both registered broadcasts and cached database results passed in directly. Responses
	 * with an error only set isNetworkErrorReported. A thumbnail 404 is exempt from that, so its
	 * cell can fall back to the default icon. All action branches below run only for responses
	 * without such an error.
	 */
	class ResultReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
				
				finish();
				
			}else {
			
			Bundle b =intent.getExtras();
			if(b!=null) {
				
			VMSCParsedResponse vpr = b.getParcelable("resultMetaData");
			boolean thumbImgButNotfourNTfour = true;
			
				// A 404 on a thumbnail counts as a result, not a network error.
				if (intent.getAction().equalsIgnoreCase("filter.products.img.thumbs")
						&& NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr
								.getErrorCode()
						&& intent.getAction().equalsIgnoreCase("filter.products.img.thumbs")) {

					thumbImgButNotfourNTfour = false;
				}
			if(thumbImgButNotfourNTfour &&(vpr!=null && NetworkStatus.NO_ERROR != vpr.getErrorCode())){
				if(!isNetworkErrorReported) {
					isNetworkErrorReported =  true;
				}
				
			}else{
				// Network responses clear the error flag; cached provider results leave it
				// unchanged.
				if(!Util.isVPRFromProvider(vpr)){
					
					isNetworkErrorReported = false;
				}
			if (intent.getAction().equalsIgnoreCase("products.popular")) {
				
				if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) {
					// Provider results carry the list. A VMSCRequestManager result only signals
					// that the network request finished, and for the id.refresh request the list
					// is read again from the database.
					if (vpr.getBcSource().equalsIgnoreCase(Provider.class.getName())) 
					{
						if (vpr.getData() != null) {
							new updateProductsListAsyncTask().execute(vpr);
						}
						else {
							
							// Empty result: redraws an existing grid or installs an empty adapter.
							Adapter adapter = (Adapter) popularList
									.getAdapter();
							if(adapter!=null){
								adapter.notifyDataSetChanged();
								}
								else {
									popularList.setAdapter(new Adapter(null));
								}
							}
						} else if(vpr.getBcSource().equalsIgnoreCase(VMSCRequestManager.class.getName())
						&& vpr.getReqId().getId().equalsIgnoreCase("id.refresh")) {
					callProviderForPopularProductsList(false, false);
				}
			}else{
				
				// A non-success response code retries with a network request only.
				callProviderForPopularProductsList(true, false);
			}
		}
		else if (intent.getAction().equalsIgnoreCase(
				"filter.products.img.thumbs")) {

			// 404: the matching cell gets the default icon.
			if (NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr
					.getErrorCode()) {
				UIUtil.findImageViewAndSetBitmap(
						popularList, vpr, null,
						R.drawable.default_icon);
			}else if (NetworkStatus.NO_ERROR == vpr.getErrorCode()
					&& VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
					&& vpr.getData() != null
					&& vpr.getData() instanceof ImagePathData) {
				// The file is now stored locally, so redrawing lets getView load it from the local
				// path.
				Adapter adapter = (Adapter) popularList
						.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}else if(intent.getAction().equalsIgnoreCase("filter.product.subscription.list")){
			if (VMSCResponseStatus.SUCCESS == vpr
					.getResponseCode()) {
				if(vpr.getBcSource().equalsIgnoreCase(Provider.class.getName())) {
					if(vpr.getData() != null){
						// New subscription data changes overlays, so the grid is redrawn.
						mSubscriptionArr = ((SubscriptionList)vpr.getData()).getSubList();
						if(popularList != null){
							Adapter adapter = (Adapter) popularList
									.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}else {
								popularList.setAdapter(new Adapter(null));
							}
						}
					}else {
						mSubscriptionArr = null;
					}
				}else if(vpr.getBcSource().equalsIgnoreCase(VMSCRequestManager.class.getName())) {
					
					// Network fetch finished: reads from the database again without another
					// network call.
					callProviderForSubscriptionListData(VMSCRequestMode.NEW_SINGLE,false);
				}
			}
		}else if(intent.getAction().equalsIgnoreCase("filter.product.subscribe")){
			
			if(NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) {
				
					// A successful subscribe changes overlay state, so subscriptions are read
					// again from the database.
					callProviderForSubscriptionListData(VMSCRequestMode.NEW_SINGLE,false);
				
			}
		}
	  }
	}
	}
	}
	}
	
	
	@Override
	protected void onDestroy() {
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		// Sends a request to /tempCleanUpURL with this screen's popular-products reference id
		// while the screen is destroyed.
		Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.popular.products",mReferenceId), "/tempCleanUpURL", null, null, null);
		
		super.onDestroy();
		UIUtil.cancelAllVisibleDialogs(PopularProductsActivity.this);
	}
	
	/**
	 * doInBackground only stores the response. All list handling runs in onPostExecute on the UI
	 * thread, whose parameter is overwritten with the result of updateUIwithReceivedData.
	 */
	private class updateProductsListAsyncTask extends
			AsyncTask<VMSCParsedResponse, Void, SubscriptionList> {
		VMSCParsedResponse listResponse = null;

		@Override
		protected void onPreExecute() {
			
			showLoadingProgressBox();
		}

		@Override
		protected SubscriptionList doInBackground(VMSCParsedResponse... vpr) {
			
			listResponse = vpr[0];
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(SubscriptionList productList) {
			productList = updateUIwithReceivedData(listResponse);
			if (productList != null){
				if(popularList.getAdapter() == null){
					popularList.setAdapter(new Adapter(productList.getSubList()));
				} else {
				((Adapter)popularList.getAdapter()).setNewDataSet(productList.getSubList());
				((Adapter)popularList.getAdapter()).notifyDataSetChanged();
				}
			}else{
				
				popularList.setAdapter(new Adapter(null));
			}
			UIUtil.cancelProgressDialog(PopularProductsActivity.this);
		}
	}

	/**
	 * Finds the product for a thumbnail response in mUniqueIDMessageHashMap by the request's
	 * parent unique id, decodes the bitmap off the UI thread and, when that succeeds, places it in
	 * the matching grid cell.
	 */
	private class updateThumbImageAsyncTask extends
			AsyncTask<VMSCParsedResponse, Void, Bitmap> {
		VMSCParsedResponse vpr = null;
		SubscriptionData product = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(VMSCParsedResponse... vprData) {
			vpr = vprData[0];
			product = mUniqueIDMessageHashMap.get(vpr
					.getReqId().getParentId().getUniqueID());
			Bitmap resBitmap = null;
			if (product != null) {
				resBitmap = getThumbBitmapFromVPR(vprData[0], product);
			}
			return resBitmap;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap bitmapData) {
			if (bitmapData != null) {
				updateThumbImageView(product, bitmapData, vpr, -1);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
		// Cancelling the loading dialog leaves the screen with no transition animation.
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		
		// Positions match mProductsList because the adapter was given the same sub-list.
		if(mProductsList != null && mProductsList.getSubList() != null && mProductsList.getSubList().get(position) != null ) {
					
				Intent intent = new Intent(this,ProductDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				
					((SubscriptionData)mProductsList.getSubList().get(position)).setActive(false);
				
				intent.putExtra("selected_product_data",(Parcelable)mProductsList.getSubList().get(position));
				
				intent.putExtra("intentSenderActivityName", PopularProductsActivity.class.getSimpleName());
				
				startActivityForResult(intent,10008);
			}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with no transition animation; the event still goes to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //Back key pressed
    		finish();
    		overridePendingTransition(0, 0);
        	
        }
        return super.onKeyDown(keyCode, event);
    }
}
