package selnevik.vms.provider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.GetActionList;
import selnevik.vms.structs.GetActions;
import selnevik.vms.structs.MediaBankCategoriesList;
import selnevik.vms.structs.MediaBankCategory;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.SubscriptionList;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

// Thin wrapper class that contains all analysis regarding Content Provider related tasks. (Insert, Update, Read and Delete from DB)
public class ContentProviderManager {

	private static final String TAG = ContentProviderManager.class.getSimpleName();

	public static MediaBankCategoriesList getAllMediaBankCategoriesFromDB(
			Context context, ReferenceId refId) {
		MediaBankCategoriesList mbCategoriesList = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ColumnNames.CONTENT_TM_CATEGORY_URI, null, null,
				null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				int count = cur.getCount();
				mbCategoriesList = new MediaBankCategoriesList();
				for (int i = 0; i < count; i++) {
					cur.moveToPosition(i);
					MediaBankCategory mediaBankCategory = new MediaBankCategory();
					// categoryId
					String id = String.valueOf(cur.getInt(cur
							.getColumnIndex("category_id")));
					if (id != null) {
						ReferenceId newRefId = new ReferenceId();
						newRefId.setId(id);
						newRefId.setParentId(refId);
						mediaBankCategory.setId(newRefId);
					}
					// Category Name
					String name = cur.getString(cur
							.getColumnIndex("category_name"));
					if (name != null) {
						mediaBankCategory.setName(name);
					}
					// category description
					String description = cur.getString(cur
							.getColumnIndex("category_description"));
					if (description != null) {
						mediaBankCategory.setDescription(description);
					}
					// category type
					int type = cur.getInt(cur
							.getColumnIndex("category_type"));
					mediaBankCategory.setType(type);
					// c vms type
					int cVmsType = cur.getInt(cur
							.getColumnIndex("c_vms_type"));
					mediaBankCategory.setVmsType(cVmsType);
					// priority
					int priority = cur.getInt(cur
							.getColumnIndex("priority"));
					mediaBankCategory.setPriority(priority);
					// vms count
					int vmsCount = cur.getInt(cur
							.getColumnIndex("vms_count"));
					mediaBankCategory.setVmscount(vmsCount);
					// image url
					String imageUrl = cur.getString(cur
							.getColumnIndex("image_url"));
					if (imageUrl != null) {
						mediaBankCategory.setImageUrl(imageUrl);
					}
					mbCategoriesList.addCategory(mediaBankCategory);
				}
			}
			cur.close();
		}
		return mbCategoriesList;
	}

	/**
	 * @param mbCatList - MediaBankCategory Array list
	 */
	private void addNewMediaBankCategoriesToList(Context context, ArrayList<MediaBankCategory> mbCatList) {
		if (mbCatList != null) {
			ContentResolver cr = context.getContentResolver();
			int size = mbCatList.size();
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				ReferenceId id = mbCatList.get(i).getId();
				if (id != null) {
					values.put("category_id", id.getId());
				}
				String name = mbCatList.get(i).getName();
				if (name != null) {
					values.put("category_name", name);
				}
				String description = mbCatList.get(i).getDescription();
				if (description != null) {
					values.put("category_description", description);
				}
				values.put("category_type", mbCatList.get(i)
						.getType());
				values.put("c_vms_type", mbCatList.get(i)
						.getVmsType());
				values.put("priority", mbCatList.get(i)
						.getPriority());
				values.put("vms_count", mbCatList.get(i)
						.getVmscount());
				cr.insert(ColumnNames.CONTENT_TM_CATEGORY_URI, values);
			}
		}
	}

	private void CheckAndUpdateMediaBankCategoriesInDB(Context context,
			VMSCParsedResponse vpr) {
		if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
				&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {

			if (vpr.getData() != null) {
				MediaBankCategoriesList mbCatList = (MediaBankCategoriesList) vpr
						.getData();

				if (mbCatList == null) {
					mbCatList = null;
				} else if (mbCatList.getCategoryArr() == null) {
					mbCatList = null;
				} else if (mbCatList.getCategoryArr().size() == 0) {
					mbCatList = null;
				}
				if (mbCatList != null) {
					ContentResolver resolver = context.getContentResolver();

					resolver.delete(ColumnNames.CONTENT_TM_CATEGORY_URI,
							null, null);

					addNewMediaBankCategoriesToList(context,
							mbCatList.getCategoryArr());
					sendCPDataBC(context, null, "filter.dirgetcategories", null, VMSCRequestManager.class.getName(), vpr.getReqId());
				}

			}

		}
	}

	private void getLatestTimeAndCallGetMediaBankMessageSince(Context context,
			VMSCRequest requestMetaData) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor;

		String latestTime = null;
		String messageId = requestMetaData.getReqId().getParentId().getId();
		
		if (messageId.equalsIgnoreCase("0")) {
			cursor = cr.query(
					ColumnNames.CONTENT_RAW_QUERY_URI,
					null,
					"SELECT max(created_date) as created_date FROM TMMailbox",
					null, null);
		} else {
			cursor = cr.query(ColumnNames.CONTENT_RAW_QUERY_URI, null,
					"SELECT max(created_date) as created_date FROM TMMailbox where category_id="
							+ messageId,
					null, null);
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				latestTime = cursor.getString(cursor
						.getColumnIndex("created_date"));
			}
			cursor.close();
		}

		if (latestTime != null) {
			Util.commonFunctionToCreateVMSCRequest(context, null,
					"/DIRGetVMSSince", null,
					requestMetaData, latestTime);
		}

	}

	private void callGetActionListForMediaBankUpdates(Context context,
			VMSCRequest requestMetaData) {
		String lastSyncTime = getValueFromKeyValueTable(
				context,
				"mediabank_getActionListLastSyncTime"
						+ requestMetaData.getReqId().getUniqueID());

		if (lastSyncTime == null) {
			lastSyncTime = Util.getCurentDateTime();
			setValueIntoKeyValueTable(context,
					"mediabank_getActionListLastSyncTime"
							+ requestMetaData.getReqId().getUniqueID(),
					lastSyncTime);

		}
		LogUploader.addLog(TAG, "callGetActionListForUpdates() sync time ->"
				+ lastSyncTime);

		if (lastSyncTime != null) {
			Util.commonFunctionToCreateVMSCRequest(
					context,
					null,
					"/DIRGetActionList",
					null, requestMetaData, lastSyncTime);
		}

	}

	private void getUpdateRequiredMediaBankMessagesAndUpdate(Context context, VMSCRequest requestData) {

		Cursor cur;
		ArrayList<String> messageIds = null;
		cur = context.getContentResolver().query(
				ColumnNames.CONTENT_RAW_QUERY_URI,
				null,
				"SELECT * FROM TMMailbox where need_to_update=1", null, null);
		if (cur != null) {
			messageIds = new ArrayList<String>();
			while (cur.moveToNext()) {
				messageIds.add(String.valueOf(cur.getInt(cur
						.getColumnIndex("message_id"))));

			}
			cur.close();
		}

		if (messageIds != null) {
			if (messageIds.size() > 0) {
				for (String messageId : messageIds) {
					makeCallToUpdateMediaBankMessageData(context, messageId,
							Util.getAuthIdFromReferenceId(requestData
									.getReqId()));
				}
			}
		}
	}

	private void updateOutboxDBWithMediaBankGetActionListData(Context context,
			VMSCParsedResponse vpr) {

		try {
			boolean needtoupdate = false;
			GetActionList getAction = (GetActionList) vpr.getData();

			if (getAction != null && getAction.getActionArr() != null) {
				int counter = getAction.getActionArr().size();
				if (counter > 0) {
					LogUploader.addLog(TAG, "get action list count" + counter);
					for (int i = 0; i < counter; i++) {
						GetActions action = (GetActions) getAction.getActionArr().get(i);
						if (101 == action.getType()) {
							// TYPE_DELETE_MESSAGE
							context.getContentResolver().delete(
									ColumnNames.CONTENT_TM_MAILBOX_URI,
									"message_id=?",
									new String[] { String.valueOf(action.getVmsId()) });
							needtoupdate = true;
						} else if (100 == action.getType()) {
							// TYPE_UPDATE_MESSAGE
							ContentValues values = new ContentValues();
							values.put("need_to_update", 1);
							context.getContentResolver().update(
									ColumnNames.CONTENT_TM_MAILBOX_URI, values,
									"message_id=?",
									new String[] { String.valueOf(action.getVmsId()) });
							makeCallToUpdateMediaBankMessageData(context,
									action.getVmsId(),
									Util.getAuthIdFromReferenceId(vpr
											.getReqId()));
							needtoupdate = true;
						}
					}
				}
			}

			if (getAction != null && getAction.getSyncTime() != null) {
				// Save the returned sync to database
				setValueIntoKeyValueTable(
						context,
						"mediabank_getActionListLastSyncTime"
								+ vpr.getReqId().getUniqueID(),
						getAction.getSyncTime());
			}
			if (getAction != null && needtoupdate) {
				sendCPDataBC(context, vpr, "filter.dirgetactionlist",
						null, Provider.class.getName(), null);
			}
		} catch (Exception e) {
			LogUploader.addLog(TAG, e.getStackTrace().toString());
		}
	}

	private void sendVMSCRequestForProductSubscibeOrUnsubscribe(
			Context context, VMSCRequest requestMetaData) {

		String url = requestMetaData.getUrl();
		url = url.replace("#", getUserMsisdn(context));

		Util.commonFunctionToCreateVMSCRequest(context, null,
				"/tempRandomProductSubscriptionURL",
				null, requestMetaData, url);
	}
	

	private void insertFreshPopularProductsInDB(Context context,
			VMSCParsedResponse vpr) {
		if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
				&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {
			SubscriptionList prodList = (SubscriptionList) vpr.getData();

			if (prodList == null) {
				prodList = null;
			} else if (prodList.getSubList() == null) {
				prodList = null;
			} else if (prodList.getSubList().size() == 0) {
				prodList = null;
			}
			if (prodList != null) {
				LogUploader.addLog(TAG,
						"Adding popular products "
								+ prodList.getSubList().size());
				addNewProductsToDB(context, vpr, prodList.getSubList());
			}

			sendDBDataToUI(
					context,
					new ReferenceId("id.refresh", vpr
							.getReqId()), "products.popular", null);
		}

	}

	public static SubscriptionList getPopularProductsListFromDB(
			Context context, final ReferenceId refId, boolean shuffle) {
		SubscriptionList prodList = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ColumnNames.CONTENT_POPULAR_PRODUCTS_URI, null,
				null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				int count = cur.getCount();
				prodList = new SubscriptionList();
				// Number of elements
				for (int i = 0; i < count; i++) {
					if (i >= 20) {
						break;
					}
					cur.moveToPosition(i);
					SubscriptionData prodData = new SubscriptionData();
					// category
					String category = cur.getString(cur
							.getColumnIndex("category"));
					if (category != null) {
						prodData.setCategory(category);
					}
					// keyword
					String keyword = cur.getString(cur
							.getColumnIndex("keyword"));
					if (keyword != null) {
						prodData.setKeyword(keyword);
					}
					// name
					String name = cur.getString(cur
							.getColumnIndex("name"));
					if (name != null) {
						prodData.setName(name);
					}
					// title
					String title = cur.getString(cur
							.getColumnIndex("title"));
					if (title != null) {
						prodData.setTitle(title);
					}
					// priceText
					String priceText = cur.getString(cur
							.getColumnIndex("price_text"));
					if (priceText != null) {
						prodData.setPriceText(priceText);
					}
					// productId
					String productId = cur.getString(cur
							.getColumnIndex("product_id"));
					// promo_picture
					String promoPicture = cur.getString(cur
							.getColumnIndex("promo_picture"));
					if (promoPicture != null) {
						prodData.setImageUrl(promoPicture);
					}
					// thumb_local_path
					String thumbLocalPath = cur.getString(cur
							.getColumnIndex("thumb_local_path"));
					if (thumbLocalPath != null) {
						prodData.setImageLocalPath(thumbLocalPath);
					}
					// PromoVideo
					String promoVideo = cur.getString(cur
							.getColumnIndex("promo_video"));
					if (promoVideo != null) {
						prodData.setPromoVideo(promoVideo);
					}
					// PromoVideo3gp
					String promoVideo3gp = cur.getString(cur
							.getColumnIndex("promo_video_3gp"));
					if (promoVideo3gp != null) {
						prodData.setPromoVideo3gp(promoVideo3gp);
					}
					// PromoVideoMp4
					String promoVideoMp4 = cur.getString(cur
							.getColumnIndex("promo_video_mp4"));
					if (promoVideoMp4 != null) {
						prodData.setPromoVideoMp4(promoVideoMp4);
					}
					// PromoVideoFlv
					String promoVideoFlv = cur.getString(cur
							.getColumnIndex("promo_video_flv"));
					if (promoVideoFlv != null) {
						prodData.setPromoVideoFlv(promoVideoFlv);
					}
					// shortCode
					String shortCode = cur.getString(cur
							.getColumnIndex("shortCode"));
					if (shortCode != null) {
						prodData.setShortCode(shortCode);
					}
					// sms_buy
					String smsBuy = cur.getString(cur
							.getColumnIndex("sms_buy"));
					if (smsBuy != null) {
						if (smsBuy.contains("0")) {
							prodData.setSmsBuy(false);
						} else {
							prodData.setSmsBuy(true);
						}
					}
					// sms_number
					String smsNumber = cur.getString(cur
							.getColumnIndex("sms_number"));
					if (smsNumber != null) {
						prodData.setSmsNumber(smsNumber);
					}
					// subscribe_url
					String subscribeUrl = cur.getString(cur
							.getColumnIndex("subscribe_url"));
					if (subscribeUrl != null) {
						prodData.setSubscribeUrl(subscribeUrl);
					}
					// unsubscribe_url
					String unsubscribeUrl = cur.getString(cur
							.getColumnIndex("unsubscribe_url"));
					if (unsubscribeUrl != null) {
						prodData.setUnsubscribeUrl(unsubscribeUrl);
					}
					// Text
					String text = cur.getString(cur
							.getColumnIndex("text"));
					if (text != null) {
						prodData.setText(text);
					}
					// is_premium_blog
					String isPremiumBlog = cur.getString(cur
							.getColumnIndex("is_premium_blog"));
					if (isPremiumBlog != null) {
						if (isPremiumBlog.contains("0")) {
							prodData.setPremiumBlog(false);
						} else {
							prodData.setPremiumBlog(true);
						}
					}
					// type
					int type = cur.getInt(cur
							.getColumnIndex("type"));
					prodData.setType(type);
					// like count
					String likeCount = cur.getString(cur
							.getColumnIndex("like_count"));
					prodData.setLikeCount(likeCount);
					// comment count
					String commentCount = cur.getString(cur
							.getColumnIndex("comment_count"));
					prodData.setCommentCount(commentCount);
					// view count
					String viewCount = cur.getString(cur
							.getColumnIndex("view_count"));
					prodData.setViewCount(viewCount);
					// id
					String id = cur.getString(cur
							.getColumnIndex("id"));
					prodData.setId(id);

					if (productId != null) {
						ReferenceId newRefId = new ReferenceId();
						newRefId.setId(productId);
						newRefId.setParentId(new ReferenceId(
								"id.popular.products",
								new ReferenceId(Util
										.getAuthIdFromReferenceId(refId),
										null)));
						prodData.setReferenceId(newRefId);
					}

					prodList.addSubscriptionData(prodData);
				}
				try {
					if (shuffle) {
						if (prodList != null && prodList.getSubList() != null
								&& prodList.getSubList().size() > 1) {
							long seed = 10000;
							Random random = new Random(seed);
							Collections.shuffle(prodList.getSubList(), random);
						}
					}
				} catch (Exception e) {
					LogUploader.addLog(TAG, e.getStackTrace().toString());
				}
			}
			cur.close();
		}
		return prodList;
	}

	// Deletes the first 20 popular products once more than 40 are stored
	public static boolean deleteEntriesForPopularProducts(Context context) {

		Cursor cursor = context.getContentResolver().query(
				ColumnNames.CONTENT_POPULAR_PRODUCTS_URI, null, null, null,
				null);
		boolean refreshList;
		String ids = "";
		if (cursor != null && cursor.getCount() <= 40) {
			refreshList = false;
			cursor.close();
		} else {
			if (cursor != null && cursor.getCount() > 0) {
				int count = 0;
				while (cursor.moveToNext() && count < 20) {
					if (ids.equalsIgnoreCase("")) {
						int id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						ids = String.valueOf(id);
					} else {
						int id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						ids = ids + "," + id;
					}
					count++;
				}
			}
			if (cursor != null) {
				cursor.close();
			}

			context.getContentResolver().delete(
					ColumnNames.CONTENT_POPULAR_PRODUCTS_URI,
					"_id in (" + ids + ")", null);
			refreshList = true;
		}

		return refreshList;
	}

	private void updateMessageOperationStatusInDBForOfflineMode(Context context,
			VMSCParsedResponse vpr) {
		if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
				&& NetworkStatus.NO_ERROR == vpr.getErrorCode()) {

			// 0 = inbox, 1 = sent
			int mailBoxId = -1;
			if (Util.isInboxReferenceId(vpr.getReqId())) {
				mailBoxId = 0;
			} else if (Util.isSentReferenceId(vpr.getReqId())) {
				mailBoxId = 1;
			}

			// 2 = mark as read, 1 = delete
			int type = -1;
			if (Util.hasMatchingReferenceId(vpr.getReqId(),
					"id.GroupReadMarker")) {
				type = 2;
			} else if (Util.hasMatchingReferenceId(vpr.getReqId(),
					"id.GroupDeleteMarker")) {
				type = 1;
			}

			Cursor cursor = context.getContentResolver().query(
					ColumnNames.CONTENT_MAILBOX_URI,
					null,
					"mail_box_id=" + mailBoxId + " and acc_id='"
							+ Util.getAuthIdFromReferenceId(vpr.getReqId())
							+ "' and vms_id in ("
							+ vpr.getReqId().getParentId().getId() + ")",
					null, null);

			if (cursor != null && cursor.getCount() > 0) {
				if (type == 1) {
					while (cursor.moveToNext()) {
						String date = cursor.getString(cursor
								.getColumnIndex("send_date"));
						String number = null;
						if (mailBoxId == 0) {
							number = cursor.getString(cursor
									.getColumnIndex("from_number"));
						} else {
							number = cursor.getString(cursor
									.getColumnIndex("to_number"));
						}
						callForAnyOperationOnMailBoxDB(context,
								ColumnNames.CONTENT_MAILBOX_URI, mailBoxId,
								Util.getAuthIdFromReferenceId(vpr.getReqId()),
								date, number, null, false, vpr.getReqId(),
								false, true, false, true);

					}

				} else if (type == 2) {
					ContentValues values = new ContentValues();
					values.put("mark_as_read", 1);
					values.put("read_date",
							System.currentTimeMillis());
					while (cursor.moveToNext()) {
						String date = cursor.getString(cursor
								.getColumnIndex("send_date"));
						String number = null;
						if (mailBoxId == 0) {
							number = cursor.getString(cursor
									.getColumnIndex("from_number"));
						} else {
							number = cursor.getString(cursor
									.getColumnIndex("to_number"));
						}
						callForAnyOperationOnMailBoxDB(context,
								ColumnNames.CONTENT_MAILBOX_URI, mailBoxId,
								Util.getAuthIdFromReferenceId(vpr.getReqId()),
								date, number, values, true, vpr.getReqId(),
								false, true, false, true);
					}
				}

			}
			if (cursor != null) {
				cursor.close();
			}

			context.getContentResolver().delete(
					ColumnNames.CONTENT_VMS_GROUPS_OPERATION_URI,
					"mail_box_id=" + mailBoxId + " and mark=" + type
							+ " and acc_id='"
							+ Util.getAuthIdFromReferenceId(vpr.getReqId())
							+ "' and vms_id in ("
							+ vpr.getReqId().getParentId().getId() + ")", null);

		}
	}

}
