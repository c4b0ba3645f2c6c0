package selnevik.vms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import selnevik.vms.structs.MediaBankMessage;
import selnevik.vms.structs.MediaBankMessagesList;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.MessageCount;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.SubscriptionList;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.Util;
import java.util.ArrayList;

public class ContentProviderManager {

	/**
	 * Undoes a like once the server confirms it. Product references go to the products tables, and
	 * inbox or sent references go to the mailbox table. Nothing is written on a network error or a
	 * non-success response.
	 */
	private void updateMessageUnlikeInDB(Context context, VMSCParsedResponse vpr)
	{
		if (NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
		{
			if(!Util.isInboxReferenceId(vpr.getReqId()) && !Util.isSentReferenceId(vpr.getReqId())){

				ContentValues values = new ContentValues();

				String[] projection = new String[]{"like_count"};

				// The selection lists product_id before acc_id, so the arguments follow that
				// order. The update at 52 lists acc_id first and orders its arguments to match.
				Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_PRODUCTS_URI, projection, "product_id=? and acc_id=?", new String[]{String.valueOf(Util.getProductIdFromRef(vpr.getReqId())), String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId()))}, null);

				if(cur!=null){
					if(cur.moveToFirst())
					{
						String likeCount = cur.getString(cur.getColumnIndex("like_count"));
						// like_count must hold a decimal integer string, or parseInt throws.
						int count = Integer.parseInt(likeCount);
						// The count is only decremented while positive, so it never goes below
						// zero. A count of 0 leaves values empty.
						if(count > 0)
						{
							String newCount = String.valueOf(count-1);
							values.put("like_count", newCount);
						}
					}
					cur.close();
					cur = null;
				}

				// With no matching row, or a count already at 0, the products table is not
				// touched.
				if(values.size() > 0)
				{
					context.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_URI, values, "acc_id=? and product_id=?", new String[]{String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(Util.getProductIdFromRef(vpr.getReqId()))});
				}

				ContentValues values2 = new ContentValues();
				// like_id is reset even when the count was left unchanged.
				values2.put("like_id", "0");
				context.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, values2, "acc_id=? and product_id=?", new String[]{String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(Util.getProductIdFromRef(vpr.getReqId()))});
			}
			else{
				ContentValues values = new ContentValues();
				values.put("like_id", "0");

				// 0 = inbox, 1 = sent
				int type=-1;
				// This branch is only reached for inbox or sent references, so type ends as 0 or 1
				// here, never -1.
				if(Util.isInboxReferenceId(vpr.getReqId()))
					type=0;
				else if(Util.isSentReferenceId(vpr.getReqId()))
					type=1;

				String[] projection = new String[]{"like_count"};
				Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_URI, projection, "vms_id=? and acc_id=? and mail_box_id=?", new String[]{String.valueOf(Util.getVMSIdFromRef(vpr.getReqId())), String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(type)}, null);

				if(cur!=null){
					if(cur.moveToFirst())
					{
						String likeCount = cur.getString(cur.getColumnIndex("like_count"));
						int count = Integer.parseInt(likeCount);
						if(count > 0)
						{
							String newCount = String.valueOf(count-1);
							values.put("like_count", newCount);
						}
					}
					cur.close();
					cur = null;
				}

				// Unlike the product branch, this update always runs, because values always
				// carries like_id.
				context.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_URI, values, "acc_id=? and mail_box_id=? and vms_id=?", new String[]{String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(type), String.valueOf(Util.getVMSIdFromRef(vpr.getReqId()))});
			}
		}
	}

	/**
	 * Writes the first message of the response over its mailbox row, keyed by account, mailbox
	 * type and vms id. It then notifies the UI. An empty list or null data writes nothing and
	 * sends nothing.
	 */
	private void updateMessageDataInDB(Context context, VMSCParsedResponse vpr)
	{
		ContentValues values = new ContentValues();

		if(vpr != null)
		{
			if(vpr.getData()!=null)
			{
				// The data must be a MessagesList, or the cast throws.
				MessagesList msgList = (MessagesList)vpr.getData();
				ArrayList<Message> msgArr = msgList.getMessagesList();

				if(msgArr!=null && msgArr.size()>0)
				{
					Message msg = msgArr.get(0);

					values.put("acc_id", Util.getAuthIdFromReferenceId(msg.getId()));
					values.put("landing_text", msg.getLandingText());
					values.put("like_count", msg.getLikesCount());
					values.put("comment_count", msg.getCommentsCount());
					values.put("like_id", msg.getLikeId());
					values.put("more_label", msg.getMoreLabel());

					// A reference that is neither inbox nor sent leaves type at -1, which is used
					// in both the stored value and the selection.
					int type=-1;
					if(Util.isInboxReferenceId(msg.getId()))
						type=0;
					else if(Util.isSentReferenceId(msg.getId()))
						type=1;

					values.put("mail_box_id", type);
					context.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_URI, values, "acc_id=? and mail_box_id=? and vms_id=?", new String[]{String.valueOf(Util.getAuthIdFromReferenceId(msg.getId())), String.valueOf(type), String.valueOf(Util.getVMSIdFromRef(msg.getId()))});

					sendMessagesDataToUIBC(context, vpr, msgList, "filter.getMessageById");
				}
			}
		}
	}

	/**
	 * action must not be null, since equalsIgnoreCase is called on it.
	 */
	private void updateMediaBankMessageDataInDB(Context context, VMSCParsedResponse vpr, String action)
	{
		ContentValues values = new ContentValues();
		if(vpr != null)
		{
			if(vpr.getData()!=null)
			{
				MediaBankMessagesList msgList = (MediaBankMessagesList)vpr.getData();
				ArrayList<MediaBankMessage> msgArr = msgList.getMessagesList();

				if(msgArr!=null && msgArr.size()>0)
				{
					MediaBankMessage msg = msgArr.get(0);

					// For this action the row is replaced: it is deleted, then inserted fresh, and
					// no broadcast is sent from here. Other actions update the row in place
					// instead.
					if(action.equalsIgnoreCase("filter.getUpdatedMediaBankMessageData")){
						context.getContentResolver().delete(ColumnNames.CONTENT_TM_MAILBOX_URI, "message_id=?", new String[]{String.valueOf(msg.getMessage_id())});
						insertNewMediaBankMessageInMessageDB(context, msg);
					}
					else{
						values.put("acc_id", Util.getAuthIdFromReferenceId(msg.getId()));
						values.put("landing_text", msg.getLandingText());
						values.put("more_label", msg.getMoreLabel());
						values.put("description", msg.getDesc());
						values.put("type", msg.getType());
						values.put("smstext", msg.getSmsText());
						values.put("vmstext", msg.getVmsText());
						values.put("drm_protected", msg.getDrmProtected());
						values.put("picture", msg.getPicture());
						values.put("landing_logo", msg.getLandingLogo());
						values.put("ispicturevms", msg.getIsPictureVMS());
						values.put("url_3gp", msg.getVid3gpUrl());
						values.put("url_mp4", msg.getVidmp4Url());
						values.put("url_flv", msg.getVidflvUrl());
						values.put("url_jpg", msg.getThumbUrl());
						// Clears the pending-refresh flag, now that the row holds the server's
						// data.
						values.put("need_to_update", 0);
						
						context.getContentResolver().update(ColumnNames.CONTENT_TM_MAILBOX_URI, values, "message_id=?", new String[]{String.valueOf(msg.getMessage_id())});
						
						sendCPDataBC(context, vpr, "filter.dirgetvmsbyids", msgList, Provider.class.getName(), null);
					}					
				}
			}
		}	
	}

	/**
	 * Upsert of the per-msisdn message count for the inbox (0) or sent (1) mailbox.
	 */
	private void insertOrUpdateMessageCountFromMsisdn(Context context, VMSCParsedResponse vpr)
	{
		if (NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
		{
			if(vpr.getData()!=null)
			{
				if(vpr.getData() instanceof MessageCount)
				{
					int type=-1;
					if(Util.isInboxReferenceId(vpr.getReqId()))
						type=0;
					else if(Util.isSentReferenceId(vpr.getReqId()))
						type=1;

					MessageCount msgCount = (MessageCount)vpr.getData();

					if(msgCount!=null)
					{
						// A count of -1 is skipped, so the stored count is left as it was.
						if(-1 != msgCount.getMessageCount()){
							ContentValues messagedGrouped = new ContentValues();

							messagedGrouped.put("mail_box_id", type);
							messagedGrouped.put("msisdn", Util.getMSISDNFromRef(vpr.getReqId()));
							messagedGrouped.put("messages_count", msgCount.getMessageCount());

							int rows = context.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_GROUPED_URI, messagedGrouped, "mail_box_id=? and acc_id=? and msisdn=?", new String[]{String.valueOf(type), String.valueOf(Util.getAuthIdFromReferenceId(vpr.getReqId())), String.valueOf(Util.getMSISDNFromRef(vpr.getReqId()))});

							// no existing row for this msisdn: insert a new one
							if(rows <= 0){
								// acc_id is only added for the insert, because the update's
								// selection already pins it.
								messagedGrouped.put("acc_id", Util.getAuthIdFromReferenceId(vpr.getReqId()));
								context.getContentResolver().insert(ColumnNames.CONTENT_MAILBOX_GROUPED_URI, messagedGrouped);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the product list from a successful response. The first product's reference becomes
	 * the request id. With no rows stored yet, the products are inserted; otherwise the stored
	 * products are deleted and the table is updated from the response.
	 */
	private void updateProductIfRequiredAndUpdateUI(Context context, VMSCParsedResponse vpr)
	{
		if (NetworkStatus.NO_ERROR == vpr.getErrorCode() && VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
		{
			if(vpr.getData() instanceof SubscriptionList){

				SubscriptionList productsList = (SubscriptionList)vpr.getData();
				// An empty list is handled like a missing one: nothing is written and no broadcast
				// is sent.
				if(productsList == null || productsList.getSubList() == null || productsList.getSubList().size() == 0)
					productsList = null;

				if(productsList != null)
				{	
					boolean isDBChanged = false;
					// Must run before addNewProductsDataToSubscriptionsDB, which reads acc_id from
					// vpr.getReqId(). The UI broadcast also carries this reference.
					vpr.setReqId(productsList.getSubList().get(0).getReferenceId());
					SubscriptionList prodFromDB = getProductInfoFromDB(context, productsList.getSubList().get(0).getReferenceId(), productsList.getSubList().get(0).getReferenceId().getId());
					if(prodFromDB == null || prodFromDB.getSubList() == null || prodFromDB.getSubList().size() == 0)
						prodFromDB = null;

					if(prodFromDB == null)
					{
						// Both branches set isDBChanged, so every non-empty list leads to the
						// broadcast at 251.
						isDBChanged = true;
						addNewProductsDataToSubscriptionsDB(context, vpr, productsList.getSubList());
					}
					else if(prodFromDB != null){

						isDBChanged = true;

						new Util().getChangedImageUrlProductsListIfAny(prodFromDB.getSubList(), productsList.getSubList());
						ArrayList<SubscriptionData> tempList = prodFromDB.getSubList();

						if(tempList != null && tempList.size() > 0)
							deleteProductsFromDB(context, tempList, false);

						updateSubscriptionsTableFromProductInfoData(context, productsList.getSubList());
					}

					if(isDBChanged)
						sendMessagesDataToUIBC(context, vpr, null, "filter.product.info");

				}//top null check
			}
		}
	}

	/**
	 * Inserts one row per product. Null strings and false flags are left out, so those columns
	 * take their table defaults.
	 */
	private void addNewProductsDataToSubscriptionsDB(Context context, VMSCParsedResponse vpr, ArrayList<SubscriptionData> tempList)
	{
		if(tempList !=null)
		{
			int size = tempList.size();		
			for(int i=0;i<size;i++)
			{
				ContentValues values = new ContentValues();

				SubscriptionData product = tempList.get(i);

				String category = product.getCategory();
				if(category!=null)
					values.put("category", category);
				
				String keyword = product.getKeyword();
				if(keyword != null)
					values.put("keyword", keyword);

				String name = product.getName();
				if(name!=null)
					values.put("name", name);

				String priceText = product.getPriceText();
				if(priceText != null)
					values.put("price_text", priceText);

				ReferenceId productId = product.getReferenceId();
				if(productId!=null)
					values.put("product_id", productId.getId());

				String promoPicture = product.getImageUrl();
				if(promoPicture != null)
					values.put("promo_picture", promoPicture);

				String promoVideo = product.getPromoVideo();
				if(promoVideo != null)
					values.put("promo_video", promoVideo);

				String promoVideo3gp = product.getPromoVideo3gp();
				if(promoVideo3gp != null)
					values.put("promo_video_3gp", promoVideo3gp);

				String shortCode = product.getShortCode();
				if(shortCode!=null)
					values.put("shortCode", shortCode);

				boolean smsBuy = product.isSmsBuy();
				// Only true is written. A false value is never stored explicitly.
				if(smsBuy)
					values.put("sms_buy", smsBuy);

				String smsNumber = product.getSmsNumber();
				if(smsNumber != null)
					values.put("sms_number", smsNumber);

				String subscribeUrl = product.getSubscribeUrl();
				if(subscribeUrl != null)
					values.put("subscribe_url", subscribeUrl);

				String text = product.getText();
				if(text != null)
					values.put("text", text);

				String title = product.getTitle();
				if(title != null)
					values.put("title", title);

				boolean isPremium = product.isPremiumBlog();
				if(isPremium)
					values.put("is_premium_blog", isPremium);

				String unsubscribeUrl = product.getUnsubscribeUrl();
				if(unsubscribeUrl != null)
					values.put("unsubscribe_url", unsubscribeUrl);

				values.put("type", product.getType());
				values.put("id", product.getId());
				values.put("acc_id", Util.getAuthIdFromReferenceId(vpr.getReqId()));

				context.getContentResolver().insert(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, values );
			}
		}
	}

	/**
	 * Same column mapping as addNewProductsDataToSubscriptionsDB. Here acc_id comes from each
	 * product's own reference, not from the response.
	 */
	private void updateSubscriptionsTableFromProductInfoData(Context context, ArrayList<SubscriptionData> tempList)
	{
		if(tempList !=null)
		{
			int size = tempList.size();		
			for(int i=0;i<size;i++)
			{
				ContentValues values = new ContentValues();

				SubscriptionData product = tempList.get(i);

				String category = product.getCategory();
				if(category!=null)
					values.put("category", category);
				
				String keyword = product.getKeyword();
				if(keyword != null)
					values.put("keyword", keyword);

				String name = product.getName();
				if(name!=null)
					values.put("name", name);

				String priceText = product.getPriceText();
				if(priceText != null)
					values.put("price_text", priceText);

				ReferenceId productId = product.getReferenceId();
				if(productId!=null)
					values.put("product_id", productId.getId());

				String promoPicture = product.getImageUrl();
				if(promoPicture != null)
					values.put("promo_picture", promoPicture);

				String promoVideo = product.getPromoVideo();
				if(promoVideo != null)
					values.put("promo_video", promoVideo);

				String promoVideo3gp = product.getPromoVideo3gp();
				if(promoVideo3gp != null)
					values.put("promo_video_3gp", promoVideo3gp);

				String shortCode = product.getShortCode();
				if(shortCode!=null)
					values.put("shortCode", shortCode);

				boolean smsBuy = product.isSmsBuy();
				if(smsBuy)
					values.put("sms_buy", smsBuy);

				String smsNumber = product.getSmsNumber();
				if(smsNumber != null)
					values.put("sms_number", smsNumber);

				String subscribeUrl = product.getSubscribeUrl();
				if(subscribeUrl != null)
					values.put("subscribe_url", subscribeUrl);

				String text = product.getText();
				if(text != null)
					values.put("text", text);

				String title = product.getTitle();
				if(title != null)
					values.put("title", title);

				boolean isPremium = product.isPremiumBlog();
				if(isPremium)
					values.put("is_premium_blog", isPremium);

				String unsubscribeUrl = product.getUnsubscribeUrl();
				if(unsubscribeUrl != null)
					values.put("unsubscribe_url", unsubscribeUrl);

				values.put("type", product.getType());
				values.put("id", product.getId());
				values.put("acc_id", Util.getAuthIdFromReferenceId(product.getReferenceId()));

				// The selection matches on product_id alone, with no acc_id condition.
				context.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, values, "product_id=?", new String[]{String.valueOf(productId)});
			}
		}
	}
}
