package selnevik.vms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.SubscriptionList;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.Util;
import java.io.File;
import java.util.ArrayList;

/**
 * Moves product and subscription rows between parsed responses and the content provider, and
 * rebuilds on read the reference id chain that each item carries.
 */
public class ContentProviderManager {
	private static final String TAG = ContentProviderManager.class.getSimpleName();

	/**
	 * Adds New Products entry in database
	 * 
	 * @param context
	 * @param vpr
	 */
	private void addNewProductsToDB(Context context, VMSCParsedResponse vpr, ArrayList<SubscriptionData> tempSubArr) {		
		// A null list inserts nothing; otherwise each element becomes one row.
		if (tempSubArr != null) {
			for (int i = 0, size = tempSubArr.size(); i < size; i++) {					
				ContentValues values = new ContentValues();					
				SubscriptionData sd = tempSubArr.get(i);					
				//Set Category
				String str = sd.getCategory();
				if (str != null) {
					values.put("category", str);
				}					
				//Set Keyword 
				str = sd.getKeyword();
				if (str != null) {
					values.put("keyword", str);
				}					
				//Set Name
				str = sd.getName();
				if (str != null) {
					values.put("name", str);
				}					
				//Set Price Text
				str = sd.getPriceText();
				if (str != null) {
					values.put("price_text", str);
				}					
				//Set Reference Id
				ReferenceId id = sd.getReferenceId();
				if (id != null) {					
					values.put("product_id", id.getId());
				}	

				//Set Promo Picture/ Image url
				String promoPicture = sd.getImageUrl();
				if (promoPicture != null) {
					values.put("promo_picture", promoPicture);
				}					
				//Set Promo Video
				str = sd.getPromoVideo();
				if (str != null) {
					values.put("promo_video", str);
				}					
				//Set Promo Video 3gp
				str = sd.getPromoVideo3gp();
				if (str != null) {
					values.put("promo_video_3gp", str);
				}					
				//Set Short Code
				str = sd.getShortCode();
				if (str != null) {
					values.put("shortCode", str);
				}					
				//Set Is Purchase By SMS enable
				boolean isChanged= sd.isSmsBuy();
				// A false flag is left out of the values rather than stored, so the row keeps
				// whatever the column would have without it. The readers treat only a stored value
				// containing "0" as false.
				if (isChanged) {
					values.put("sms_buy", isChanged);
				}					
				//Set SMS Number
				str = sd.getSmsNumber();
				if (str != null) {
					values.put("sms_number", str);
				}					
				//Set Subscribe URL
				str = sd.getSubscribeUrl();
				if (str != null) {
					values.put("subscribe_url", str);
				}					
				//Set Text
				str = sd.getText();
				if (str != null) {
					values.put("text", str);
				}					
				//Set Title
				str = sd.getTitle();
				if (str != null) {
					values.put("title", str);
				}					
				//Set Premium Blog
				boolean isPremium= sd.isPremiumBlog();
				// As with sms_buy, only a true flag is written.
				if (isPremium) {
					values.put("is_premium_blog", isPremium);
				}					
				//Set Unsubscribe URL
				str = sd.getUnsubscribeUrl();
				if(str !=null)
				{
					values.put("unsubscribe_url", str);
				}					
				//Set Type
				values.put("type",sd.getType());					
				//Set Like Count
				values.put("like_count",sd.getLikeCount());					
				//Set Comment Count
				values.put("comment_count",sd.getCommentCount());					
				//Set View Count
				values.put("view_count",sd.getViewCount());					
				//Set Account Id
				String authId = Util.getAuthIdFromReferenceId(vpr.getReqId());
				values.put("acc_id", authId);					
				//Finally set id
				values.put("id", sd.getId());					

				//Insert Data in table 
				if (vpr.getReqId().getId().equalsIgnoreCase("id.products")) {					
					context.getContentResolver().insert(ColumnNames.CONTENT_PRODUCTS_URI,values);
				} else if (vpr.getReqId().getId().equalsIgnoreCase("id.popular.products")) {
					//Set Promo Video mp4
					str = sd.getPromoVideoMp4();
					if (str != null) {
						values.put("promo_video_mp4", str);
					}					
					//Set Promo Video flv
					str = sd.getPromoVideoFlv();
					if (str != null) {
						values.put("promo_video_flv", str);
					}					
					
					// A thumbnail needs both the picture url and the reference id. If either is
					// missing, the row is still inserted without a thumb path.
					if (promoPicture != null && id != null) {
						LogUploader.addLog(TAG, "ID : "+id.getId() + "    HashCode : " + promoPicture.hashCode());
						//Set Thumb Local Path
						String myThumbPath = Util.getPopularProductThumbPathFromRef(id);
						// The path is stored as returned, so it may be null or untrimmed. The
						// trimmed copy below only decides whether a thumbnail download is
						// requested.
						values.put("thumb_local_path",myThumbPath);
						if (myThumbPath == null) {
							myThumbPath = "";
						} else {								
							myThumbPath = myThumbPath.trim();
						}

						//Sending Download Request for Image
						if(context != null && myThumbPath.length() >0 )
						{
							File mThumbPath = new File(Util.getThumbDir(context),myThumbPath);
							ReferenceId nId = new ReferenceId();
							nId.setId(id.getId());
							// The download request carries the product id, under
							// "id.popular.products", under the account id taken from the request
							// id.
							ReferenceId parentId = new ReferenceId("id.popular.products", new ReferenceId(Util.getAuthIdFromReferenceId(vpr.getReqId()),null));
							nId.setParentId(parentId); 
							Util.sendVMSImgThumbDownloadRequest(context, nId,promoPicture, "filter.products.img.thumbs");					
						}
					}
					Uri mUri = context.getContentResolver().insert(ColumnNames.CONTENT_POPULAR_PRODUCTS_URI,values);
					if (mUri != null) {
						LogUploader.addLog(TAG, mUri.toString());
					} else {
						LogUploader.addLog(TAG, "Nothing added");
					}
				}
			}	
		}
	}

	/**
	 * Looks up the popular product with the given id and icon url.
	 * Always returns false.
	 * 
	 * @return
	 */
	private boolean ifPopularProductUrlChanged(Context context, String productID, String popularProductsPromoPictureURL) {

		String selectionClause = "product_id" + "=? " +
				"and " + "promo_picture" + "=?";
		// String.valueOf on a null argument gives the text "null", so a null id or url only
		// matches rows that hold that literal text.
		String[] selectionArgs = new String[] {String.valueOf(productID), String.valueOf(popularProductsPromoPictureURL)};
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_POPULAR_PRODUCTS_URI, new String[] {"product_id","promo_picture"}, selectionClause, selectionArgs, null);
		String oldUrl = null;
		if(cur != null)
		{
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					oldUrl = cur.getString(cur.getColumnIndex("promo_picture"));
					oldUrl.equalsIgnoreCase(popularProductsPromoPictureURL);
				}	
			}
			cur.close();
		}
		return false;
	}


	/**
	 * Deletes Products from database
	 * @param deletedProductsArr
	 */
	private void deleteProductsFromDB(Context context,ArrayList<SubscriptionData> deletedProductsArr,boolean clearDeletedSubscriptionsFromDBAlso){
		// The list must be non-null, and every element must have a reference id.
		for(int i=0, size = deletedProductsArr.size(); i< size; i++)
		{
			// Rows are deleted only when the flag is set. Thumbnail files under the unique id are
			// removed in either case.
			if(clearDeletedSubscriptionsFromDBAlso)
			{			    
				String selectionClause = "product_id" + "=?";
				String[] selectionArgs = new String[] {String.valueOf(deletedProductsArr.get(i).getReferenceId().getId())};
				context.getContentResolver().delete(ColumnNames.CONTENT_PRODUCTS_URI, selectionClause, selectionArgs);
			}
			String uniqueIdTodelete = deletedProductsArr.get(i).getReferenceId().getUniqueID();
			File initialDir = null;
			initialDir = Util.getThumbDir(context);
			deleteFilesWithUniqueId(context, uniqueIdTodelete, initialDir);
		}
	}

	/**
	 * This methods calls the getProductslistFromDBAndBC method to get products list 
	 * from DB and send it to required UI, then makes the network 
	 * call by calling commonFunctionToCreateVMSCRequest method.(GetProducts)
	 * @param context
	 * @param vpr
	 */
	private void getProductsListFromDBAndCallNetwork(Context context,
			VMSCRequest vpr) {

		// The stored list is broadcast first and the network request is sent after it. The request
		// id must have a parent id, whose id is passed as the last argument.
		getProductslistFromDBAndBC(context, vpr.getReqId(), "filter.products.list",vpr.getReqId().getParentId().getId());
		Util.commonFunctionToCreateVMSCRequest(context, null, "/GetProducts", null, vpr,null);
	}


	/**
	 * Gets the products list from database on the basis of category filter. 
	 * @param context
	 * @param id
	 * @param category
	 * @return
	 */
	public static SubscriptionList getProductsListFromDB(Context context,ReferenceId id, String category) {		

		// A null category is queried as the text "null".
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_PRODUCTS_URI, null, "category" + "=?", new String[] {String.valueOf(category)}, null);		
		SubscriptionList prodList = null;		
		// Returns null, not an empty list, when the cursor is null or has no rows.
		if (cur != null && cur.moveToFirst()) {
			int count = cur.getCount();			
			prodList = new SubscriptionList();
			for (int i = 0; i < count; i++) {
				cur.moveToPosition(i);
				SubscriptionData sd = new SubscriptionData();	
				//Setting Category
				String  mCategory = cur.getString(cur.getColumnIndex("category"));
				if (mCategory != null) {
					sd.setCategory(mCategory);
				}                        
				//Setting Keyword
				String mKeyword = cur.getString(cur.getColumnIndex("keyword"));
				if (mKeyword != null) {
					sd.setKeyword(mKeyword);
				}
				//Setting Name
				String mName = cur.getString(cur.getColumnIndex("name"));
				if (mName != null) {
					sd.setName(mName);
				}
				//Setting Title
				String mTitle = cur.getString(cur.getColumnIndex("title"));
				if (mTitle != null) {
					sd.setTitle(mTitle);
				}
				//Setting Price Text
				String mPriceText = cur.getString(cur.getColumnIndex("price_text"));
				if (mPriceText != null) {
				    sd.setPriceText(mPriceText);
				}
				//Reading Product Id
				String mProductId = cur.getString(cur.getColumnIndex("product_id"));
				//Setting Promo image url
				String mPromo_picture = cur.getString(cur.getColumnIndex("promo_picture"));
				if (mPromo_picture != null) {
					sd.setImageUrl(mPromo_picture);
				}
				//Setting Thumb Local Path
				String thumbLocalPath = cur.getString(cur.getColumnIndex("thumb_local_path"));
				if (thumbLocalPath != null) {
					sd.setImageLocalPath(thumbLocalPath);
				}
				//Setting Promo Video
				String mPromo_Video = cur.getString(cur.getColumnIndex("promo_video"));
				if (mPromo_Video != null) {
					sd.setPromoVideo(mPromo_Video);
				}
				//Setting Short Code
				String mShortCode = cur.getString(cur.getColumnIndex("shortCode"));
				if (mShortCode != null) {
					sd.setShortCode(mShortCode);
				}
				//Set Buy by SMS Enable/Disable
				String mIsBuyBySMS_Disable = cur.getString(cur.getColumnIndex("sms_buy"));
				if (mIsBuyBySMS_Disable != null) {
					// Any stored value containing "0" reads as false and anything else as true, so
					// "10" is false. A null column leaves the SubscriptionData default.
					if (mIsBuyBySMS_Disable.contains("0")) {
						sd.setSmsBuy(false);
					} else {
						sd.setSmsBuy(true);
					}
				}
				//Sets SMS Number
				String mSmsNumber = cur.getString(cur.getColumnIndex("sms_number"));
				if (mSmsNumber != null) {
					sd.setSmsNumber(mSmsNumber);
				}
				//Setting Subscribe URl
				String mSubscribeURL = cur.getString(cur.getColumnIndex("subscribe_url"));
				if (mSubscribeURL != null) {
					sd.setSubscribeUrl(mSubscribeURL);
				}
				//Setting UnSubscribe URl
				String mUnSubscribeURL = cur.getString(cur.getColumnIndex("unsubscribe_url"));
				if (mUnSubscribeURL != null) {
					sd.setUnsubscribeUrl(mUnSubscribeURL);
				}
				//Setting Product Text
				String mProductText = cur.getString(cur.getColumnIndex("text"));
				if (mProductText != null) {
					sd.setText(mProductText);
				}
				//Sets Premium Blog
				String mIsPremiumBlog = cur.getString(cur.getColumnIndex("is_premium_blog"));
				if (mIsPremiumBlog != null) {
					if (mIsPremiumBlog.contains("0")) {
						sd.setPremiumBlog(false);
					} else {
						sd.setPremiumBlog(true);
					}
				}								
				sd.setType(cur.getInt(cur.getColumnIndex("type")));
				//Setting Like Count
				sd.setLikeCount(cur.getString(cur.getColumnIndex("like_count")));
				//Setting Comment Count
				sd.setCommentCount(cur.getString(cur.getColumnIndex("comment_count")));
				//Setting View Count
				sd.setViewCount(cur.getString(cur.getColumnIndex("view_count")));
				// Setting Id
				sd.setId(cur.getString(cur.getColumnIndex("id")));	
                // The reference id is rebuilt as: product id, under "id.products", under the
                // category, under "id.categories", under the account id from the given id. A row
                // without a product id gets no reference id.
                if (mProductId != null) {
					ReferenceId newId = new ReferenceId();
					newId.setId(mProductId);		
		            ReferenceId parentId_Category = new ReferenceId(mCategory,new ReferenceId("id.categories", new ReferenceId(Util.getAuthIdFromReferenceId(id),null)));
		            ReferenceId parentId = new ReferenceId("id.products", parentId_Category);
		            newId.setParentId(parentId);
		            sd.setReferenceId(newId);
				}
		    prodList.addSubscriptionData(sd);
		    }
		}
		if (cur != null){
			cur.close();
		}	
		return prodList;
	}

	/**
	 * Gets the products id from database.
	 * @param context
	 * @param productId
	 * @return
	 */	
	public static String getProductIdFromDB(Context context, int productId) {
		// Returns "" when no row matches, and whatever the column holds, possibly null, when one
		// does.
		String result = "";
         // The int is concatenated straight into the selection, so no selection arguments are
         // passed.
         String selectionClause = "id" + "=" +  productId ;
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_PRODUCTS_URI, null,selectionClause, null, null);
		if (cur != null && cur.moveToFirst()) {
			result = cur.getString(cur.getColumnIndex("product_id"));
		}
		if(cur != null){
			cur.close();
		}
		return result;
	}

	/**
	 * Reads the rows for one product id from the products-and-subscriptions uri, with like_id in
	 * place of the counts. Returns null when nothing matches.
	 */
	public static SubscriptionList getProductInfoFromDB(Context context,
			ReferenceId id, String productId) {
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, null, "product_id" + "=?", new String[] {String.valueOf(productId)}, null);

		SubscriptionList prodList = null;


		if (cur != null && cur.moveToFirst()) {
			int count = cur.getCount();			
			prodList = new SubscriptionList();
			for (int i = 0; i < count; i++) {
				cur.moveToPosition(i);
				SubscriptionData sd = new SubscriptionData();	

				//Setting Category
				String  mCategory = cur.getString(cur.getColumnIndex("category"));
				if(mCategory != null)
					sd.setCategory(mCategory);

				//Setting Keyword
				String mKeyword = cur.getString(cur.getColumnIndex("keyword"));
				if(mKeyword != null)
					sd.setKeyword(mKeyword);

				//Setting Name
				String mName = cur.getString(cur.getColumnIndex("name"));
				if(mName != null)
					sd.setName(mName);

				//Setting Title
				String mTitle = cur.getString(cur.getColumnIndex("title"));
				if(mTitle != null)
					sd.setTitle(mTitle);


				//Setting Price Text
				String mPriceText = cur.getString(cur.getColumnIndex("price_text"));

				if(mPriceText != null)
					sd.setPriceText(mPriceText);

				//Reading Product Id
				String mProductId = cur.getString(cur.getColumnIndex("product_id"));

				//Setting Promo image url
				String mPromo_picture = cur.getString(cur.getColumnIndex("promo_picture"));
				if(mPromo_picture != null)
					sd.setImageUrl(mPromo_picture);

				//Setting Thumb Local Path
				String thumbLocalPath = cur.getString(cur.getColumnIndex("thumb_local_path"));
				if(thumbLocalPath != null)
					sd.setImageLocalPath(thumbLocalPath);


				//Setting Promo Video
				String mPromo_Video = cur.getString(cur.getColumnIndex("promo_video"));
				if(mPromo_Video != null)
					sd.setPromoVideo(mPromo_Video);

				//Setting Short Code
				String mShortCode = cur.getString(cur.getColumnIndex("shortCode"));
				if(mShortCode != null)
					sd.setShortCode(mShortCode);
				
				
				//Set Buy by SMS Enable/Disable
				String mIsBuyBySMS_Disable = cur.getString(cur.getColumnIndex("sms_buy"));
				if(mIsBuyBySMS_Disable != null)
				{
					// Same "0" rule as in getProductsListFromDB.
					if(mIsBuyBySMS_Disable.contains("0"))
						sd.setSmsBuy(false);
					else
						sd.setSmsBuy(true);
				}

				//Sets SMS Number
				String mSmsNumber = cur.getString(cur.getColumnIndex("sms_number"));
				if(mSmsNumber != null)
					sd.setSmsNumber(mSmsNumber);

				//Setting Subscribe URl
				String mSubscribeURL = cur.getString(cur.getColumnIndex("subscribe_url"));
				if(mSubscribeURL != null)
					sd.setSubscribeUrl(mSubscribeURL);




				//Setting UnSubscribe URl
				String mUnSubscribeURL = cur.getString(cur.getColumnIndex("unsubscribe_url"));
				if(mUnSubscribeURL != null)
					sd.setUnsubscribeUrl(mUnSubscribeURL);



				//Setting Product Text
				String mProductText = cur.getString(cur.getColumnIndex("text"));
				if(mProductText != null)
					sd.setText(mProductText);
				//Sets Premium Blog
				String mIsPremiumBlog = cur.getString(cur.getColumnIndex("is_premium_blog"));
				if(mIsPremiumBlog != null)
				{
					if(mIsPremiumBlog.contains("0"))
						sd.setPremiumBlog(false);
					else
						sd.setPremiumBlog(true);						
				}

				//Setting Type
				sd.setType(cur.getInt(cur.getColumnIndex("type")));
				
				//Setting Like Id
				sd.setLikeId(cur.getString(cur.getColumnIndex("like_id")));
	
				// Setting Id
				sd.setId(cur.getString(cur.getColumnIndex("id")));			

                // Same reference id chain as in getProductsListFromDB, built only when the row has
                // a product id.
                if(mProductId != null)
                {

					ReferenceId newId = new ReferenceId();
					newId.setId(mProductId);		
		            ReferenceId parentId_Category = new ReferenceId(mCategory,new ReferenceId("id.categories", new ReferenceId(Util.getAuthIdFromReferenceId(id),null)));
		            ReferenceId parentId = new ReferenceId("id.products", parentId_Category);
		            newId.setParentId(parentId);
		            sd.setReferenceId(newId);
                }
                prodList.addSubscriptionData(sd);
			}

		}
		if(cur != null)
			cur.close();

		return prodList;
	}

	/**
	 * Gets all subscriptions from database
	 * 
	 * @param context
	 * @return
	 */
	public static SubscriptionList getSubscriptionListFromDB(Context context) {	
		SubscriptionList subscriptionList=null;
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, null, null, null, null);

		// Returns null when the cursor is null or has no rows.
		if (cur != null) {
			if (cur.getCount() > 0) {
				subscriptionList = new SubscriptionList();

				while(cur.moveToNext()){
					SubscriptionData subData=new SubscriptionData(); 
					String product_id=cur.getString(cur.getColumnIndex("product_id"));
					String acc_id=cur.getString(cur.getColumnIndex("acc_id"));

					//Setting startDate
					String mStartDate = cur.getString(cur.getColumnIndex("start_date"));
					subData.setStartDate(mStartDate);


					//Setting expiryDate
					String mExpirationDate = cur.getString(cur.getColumnIndex("expiration_date"));
					subData.setExpirationDate(mExpirationDate);




					//Setting active
					String mActive = cur.getString(cur.getColumnIndex("active"));
					// Only "1", in any case, makes the flag true; null or any other value gives
					// false.
					if("1".equalsIgnoreCase(mActive))
					{
						subData.setActive(true);

					}
					else
					{
						subData.setActive(false);


					}



					//Setting reOccuring
					String mReoccuring = cur.getString(cur.getColumnIndex("reoccurring"));
					// Same rule as active.
					if("1".equalsIgnoreCase(mReoccuring))
					{
						subData.setReoccurring(true);

					}
					else
					{
						subData.setReoccurring(false);



					}
					int mType = cur.getInt(cur.getColumnIndex("type"));

					subData.setType(mType);

					subData.setLikeId( cur.getString(cur.getColumnIndex("like_id")));		

							//Setting Category
							String  mCategory = cur.getString(cur.getColumnIndex("category"));
							subData.setCategory(mCategory);

							//Setting Keyword
							String mKeyword = cur.getString(cur.getColumnIndex("keyword"));
							subData.setKeyword(mKeyword);

							//Setting Name
							String mName = cur.getString(cur.getColumnIndex("name"));
							subData.setName(mName);

							//Setting Title
							String mTitle = cur.getString(cur.getColumnIndex("title"));
							subData.setTitle(mTitle);


							//Setting Price Text
							String mPriceText = cur.getString(cur.getColumnIndex("price_text"));

							subData.setPriceText(mPriceText);

							//Setting SMS Number
							String mSMSNumber = cur.getString(cur.getColumnIndex("sms_number"));
							subData.setSmsNumber(mSMSNumber);


							//Setting Subscribe URl
							String mSubscribeURL = cur.getString(cur.getColumnIndex("subscribe_url"));
							subData.setSubscribeUrl(mSubscribeURL);




							//Setting UnSubscribe URl
							String mUnSubscribeURL = cur.getString(cur.getColumnIndex("unsubscribe_url"));
							subData.setUnsubscribeUrl(mUnSubscribeURL);



							//Setting Product Text
							String mText = cur.getString(cur.getColumnIndex("text"));
							subData.setText(mText);
							
							
							//Setting Promo image url
							String mPromo_picture = cur.getString(cur.getColumnIndex("promo_picture"));
							subData.setImageUrl(mPromo_picture);

							//Setting Thumb Local Path
							String thumbLocalPath = cur.getString(cur.getColumnIndex("thumb_local_path"));
							subData.setImageLocalPath(thumbLocalPath);


							//Setting Promo Video
							String mPromo_Video = cur.getString(cur.getColumnIndex("promo_video"));
							subData.setPromoVideo(mPromo_Video);

							//Setting Short Code
							String mShortCode = cur.getString(cur.getColumnIndex("shortCode"));
							subData.setShortCode(mShortCode);
												
							//Set Buy by SMS Enable/Disable
							String mIsBuyBySMS_Disable = cur.getString(cur.getColumnIndex("sms_buy"));
							// Unlike active and reoccurring, these two flags use the "0" rule. A
							// null column leaves the default.
							if(mIsBuyBySMS_Disable != null)
							{
								if(mIsBuyBySMS_Disable.contains("0"))
									subData.setSmsBuy(false);
								else
									subData.setSmsBuy(true);
							}

							//Sets Premium Blog
							String mIsPremiumBlog = cur.getString(cur.getColumnIndex("is_premium_blog"));
							if(mIsPremiumBlog != null)
							{
								if(mIsPremiumBlog.contains("0"))
									subData.setPremiumBlog(false);
								else
									subData.setPremiumBlog(true);						
							}
							subData.setType(cur.getInt(cur.getColumnIndex("type")));		

							// Setting Id
							subData.setId(cur.getString(cur.getColumnIndex("id")));
							
					

					// Unlike the product readers, the reference id is built even when product_id
					// is null, and the account id comes from the row rather than from a request
					// id.
					ReferenceId newId = new ReferenceId();
					newId.setId(product_id);		
					ReferenceId parentId_Category = new ReferenceId(subData.getCategory(),new ReferenceId("id.categories", new ReferenceId(acc_id,null)));
					ReferenceId parentId = new ReferenceId("id.products", parentId_Category);
					newId.setParentId(parentId);



					subData.setReferenceId(newId);

					subscriptionList.addSubscriptionData(subData);					
				}
			}
			cur.close();
		}		
		return subscriptionList;
	}

	/**
	 * Syncs the subscriptions received from the network with the database and,
	 * if anything changed, sends the broadcast to UI
	 * @param context
	 * @param vpr
	 */
	private void CheckAndUpdateProductSubsciptionListInDB(Context context, VMSCParsedResponse vpr) {
		// Nothing happens unless the response is both successful and free of network errors.
		if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode() && NetworkStatus.NO_ERROR == vpr.getErrorCode()) {

			SubscriptionList newSubscriptions = null;
			newSubscriptions = (SubscriptionList) vpr.getData();			

			// A null or empty received list counts as no subscriptions at all, which leads to the
			// clear-all branch below rather than a diff.
			if((newSubscriptions == null) || (newSubscriptions.getSubList() == null) || (newSubscriptions.getSubList().size() == 0))
			{
				newSubscriptions = null;
			}



			if(newSubscriptions != null)
			{
				//stored in database
				SubscriptionList oldSubscriptions = getSubscriptionListFromDB(context);

				// An empty stored list is treated like none, so every received item is inserted.
				if((oldSubscriptions == null) || (oldSubscriptions.getSubList() == null) || (oldSubscriptions.getSubList().size() == 0))
				{
					oldSubscriptions = null;
				}

				boolean bNeedToSendBroadcastFromBackGroundThread = false;
				if(oldSubscriptions == null)
				{

					//no old subscriptions, so everything received is new and is inserted in DB
					ArrayList<SubscriptionData> newSubArr = newSubscriptions.getSubList();


					addNewSubscriptionDataInDB(context,newSubArr);

					bNeedToSendBroadcastFromBackGroundThread = true;
				}
				else
				{
					//insert the subscriptions that are new in the received list
					ArrayList<SubscriptionData> newSubArr = new Util().getNewSubscriptionListIfAny(oldSubscriptions.getSubList(), newSubscriptions.getSubList());
					// Only items missing from the stored list are inserted, as decided by the Util
					// comparison.
					if(newSubArr != null && newSubArr.size() > 0)
					{
						addNewSubscriptionDataInDB(context,newSubArr);


						bNeedToSendBroadcastFromBackGroundThread = true;
					}


					//delete the subscriptions missing from the received list
					ArrayList<SubscriptionData> deletedSubscriptionsArrIfAny = new  Util().getDeletedSubscriptionsListIfAny(oldSubscriptions.getSubList(), newSubscriptions.getSubList());
					if(deletedSubscriptionsArrIfAny != null && deletedSubscriptionsArrIfAny.size() > 0)
					{
						// Removed items and items with a changed image url go through the same
						// call with the two flags swapped.
						deleteSubscriptionDataFromDB(context,deletedSubscriptionsArrIfAny,true,false);
						bNeedToSendBroadcastFromBackGroundThread = true;
					}


					//remove the images of subscriptions whose picture url changed
					ArrayList<SubscriptionData> changedSubscriptionsArr = new Util().getChangedImageUrlSubscriptionsListIfAny(oldSubscriptions.getSubList(), newSubscriptions.getSubList());
					if(changedSubscriptionsArr != null && changedSubscriptionsArr.size() > 0)
					{
						deleteSubscriptionDataFromDB(context,changedSubscriptionsArr,false,true);
						bNeedToSendBroadcastFromBackGroundThread = true;
					}
				}


				// The list is re-read and broadcast only when at least one insert or delete
				// happened.
				if(bNeedToSendBroadcastFromBackGroundThread)
				{
					getSubscriptionListAndBC(context, vpr.getReqId());
				}

			}
			else {
				//Code to clear the entries from the database.										
				context.getContentResolver().delete(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, null, null);
				// newSubscriptions is always null on this path, so after every row is cleared the
				// UI is sent null rather than an empty list.
				sendSubscriptionDataToUI(context, vpr.getReqId(), newSubscriptions);
			}
		}
	}
}
