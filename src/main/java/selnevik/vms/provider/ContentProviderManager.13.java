package selnevik.vms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.GroupsMediaBank;
import selnevik.vms.structs.GroupsMediaBankList;
import selnevik.vms.structs.MediaBankCategory;
import selnevik.vms.structs.MediaBankMessage;
import selnevik.vms.structs.MediaBankMessagesList;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UserProfile;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.util.Util;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/*
 * Reads and writes profile, account, group and media bank data through the
 * content resolver, and sends the results onward as broadcasts.
 */
public class ContentProviderManager{
	
	private static final String TAG = ContentProviderManager.class.getSimpleName();
	
	private void updatedProfileDataToDB(Context context,VMSCParsedResponse vpr,UserProfile userProfileFromVMSC) {
		Util.createFolderForImagesInSDCard(1501);
		// A profile from the VMSC wins. Otherwise vpr must be non-null and hold a UserProfile.
		UserProfile profile = userProfileFromVMSC != null? userProfileFromVMSC : (UserProfile)vpr.getData();
	
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_USER_PROFILE_URI, null, null, null, null);
		
		ContentValues userData = new ContentValues(); 
		
		// The name column is written only for VMSC data, so a local save keeps the stored name
		// when it updates the row.
		if(userProfileFromVMSC != null){
			//Getting the account details from the DataBase
			AccountsList accList = getAccountsListFromDB(context,null);
			
			if((accList != null )  && (accList.getAccountList() != null) ){
				//If the public promoter number is present in the account list then set it else use the primary account
				//here not checking if the list count is 0 because we are already checking this before request is sent to the VMSC
				if(accList.getAccountList().size() > 1){
					userData.put("name", accList.getAccountList().get(1).getUserName()); 
				}else{
					userData.put("name", accList.getAccountList().get(0).getNickname());
				}
			}
		}
	
		userData.put("description", profile.getDesc() != null ? profile.getDesc() : "");
		userData.put("dob", profile.getDob() != null ? profile.getDob() : "" );
		userData.put("gender", profile.getGender() );
		userData.put("address", profile.getAddress() != null ? profile.getAddress() : "");
		
		userData.put("city", profile.getCity() != null ? profile.getCity() : "");
		userData.put("zip", profile.getZip() != null ? profile.getZip() : "");
		userData.put("profiletype", profile.getProfile_type());
		userData.put("details", profile.getLongDesc() != null ? profile.getLongDesc() : "");
		
		// The image URLs are written only for VMSC data, so a local save leaves the stored URLs as
		// they are.
		if(userProfileFromVMSC != null){
			userData.put("imageURL_VMSC", profile.getImageURLFromVMSC() != null ? profile.getImageURLFromVMSC() : "");
			userData.put("thumbnailURL_VMSC", profile.getThumbnailURLFromVMSC() != null ? profile.getThumbnailURLFromVMSC() : "");
		}
		
		userData.put("iso_country_code", profile.getCountryCode() != null ? profile.getCountryCode() : "");
		userData.put("longitude", profile.getLongitude() != null ? profile.getLongitude() : "");
		userData.put("latitude", profile.getLatitude() != null ? profile.getLatitude() : "");
		
		// The creation date is set only on the local path, so VMSC refreshes never overwrite it.
		if(userProfileFromVMSC == null){
			userData.put("creationdate", profile.getCreationDate() != null ? profile.getCreationDate() : "");
		}
		userData.put("last_updated", profile.getLastUpdated() != null ? profile.getLastUpdated() : "");

		// The table is treated as one row. Only the first row is updated by its _id, and a row is
		// inserted only when none exists.
		if(cur != null && cur.getCount() > 0){
			cur.moveToFirst();

			//Update the exsiting data else create new row in the table to insert the data
			context.getContentResolver().update(ColumnNames.CONTENT_USER_PROFILE_URI, userData,"_id" + "=" +cur.getInt(cur.getColumnIndex("_id")), null);

		}else{
			//Insert the data into the table
			context.getContentResolver().insert(ColumnNames.CONTENT_USER_PROFILE_URI, userData);
		
		}

		if(cur != null ){
			cur.close();
		}
		
		// The thumbnail URL is preferred and the full image URL is the fallback. Both are written
		// above before the download starts.
		if(userProfileFromVMSC != null){
			//Start downloading the profile picture thumbnail
			sendProfilePicThumbDownloadRequest(context,profile.getThumbnailURLFromVMSC()!=null?profile.getThumbnailURLFromVMSC():profile.getImageURLFromVMSC());
		}
	}
	
	/**This function is to send the profile picture thumbnail download request.
	 * @param context
	 * @param urlImage
	 */
	public void sendProfilePicThumbDownloadRequest(Context context,String urlImage){
		
		// A null or empty URL sends no request.
		if( (urlImage != null) && (!urlImage.equalsIgnoreCase("")) ) {
			
			// The outer reference names the thumbnail request, and its parent carries the local
			// profile picture path.
			ReferenceId refId2 = new ReferenceId(VMSConstants.profile_pic_full_path, null);
			
			Util.commonFunctionToCreateVMSCRequest(context,new ReferenceId("id.profile.img.thumb", refId2), "/tempImageDownloadRequestURL", "filter.profilePicDownload",null,urlImage);
		}
	}

	private void getPrimaryAccountDataAndBC(Context context, VMSCRequest requestMetaData) {
		Account account = null;
		// Only the first row with acc_type 0 is used. When none exists, account stays null and the
		// broadcast still goes out.
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type=0" , null, null);
		
		if(cur != null ){
			if(cur.moveToFirst()){
				account = new Account();
				account.setAccount_id(cur.getInt(cur.getColumnIndex("acc_id")));
				account.setAccount_type(cur.getInt(cur.getColumnIndex("acc_type")));				
				account.setAuth_id(cur.getString(cur.getColumnIndex("auth_id")));
				account.setMsisdn(cur.getString(cur.getColumnIndex("msisdn")));
				account.setNickname(cur.getString(cur.getColumnIndex("nickname")));
				account.setEmail_address(cur.getString(cur.getColumnIndex("email_address")));
				account.setUserName(cur.getString(cur.getColumnIndex("username_blogger")));
			}
			cur.close();
		}
		
		sendCPDataBC(context,null,requestMetaData.getIntentFilter(),account,Provider.class.getName(),requestMetaData.getReqId());
	}
	// get public user data from DB and send it to corresponding client
	void getUserInfoFromDBandBC(Context context, ReferenceId refID, String intentFilter) {
		// The broadcast is always sent, with a null profile when the table is empty or the query
		// fails.
		UserProfile userProfile = null;
		Cursor cursor = context.getContentResolver().query(ColumnNames.CONTENT_USER_PROFILE_URI, null, null, null, null);
		if (cursor != null) {
			if(cursor.moveToFirst()){
				userProfile = new UserProfile();
				userProfile.setName(cursor.getString(cursor.getColumnIndex("name")));
				userProfile.setDesc(cursor.getString(cursor.getColumnIndex("description")));
				userProfile.setDob(cursor.getString(cursor.getColumnIndex("dob")));
				userProfile.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
				userProfile.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				userProfile.setCity(cursor.getString(cursor.getColumnIndex("city")));
				userProfile.setZip(cursor.getString(cursor.getColumnIndex("zip")));
				userProfile.setProfile_type(cursor.getInt(cursor.getColumnIndex("profiletype")));
				userProfile.setLongDesc(cursor.getString(cursor.getColumnIndex("details")));
				userProfile.setImageURLFromVMSC(cursor.getString(cursor.getColumnIndex("imageURL_VMSC")));
				userProfile.setThumbnailURLFromVMSC(cursor.getString(cursor.getColumnIndex("thumbnailURL_VMSC")));
				userProfile.setCountryCode(cursor.getString(cursor.getColumnIndex("iso_country_code")));
				userProfile.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
				userProfile.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
				userProfile.setCreationDate(cursor.getString(cursor.getColumnIndex("creationdate")));
				userProfile.setLastUpdated(cursor.getString(cursor.getColumnIndex("last_updated")));
			}
			cursor.close();
		}
		sendCPDataBC(context, null, intentFilter, userProfile, Provider.class.getName(), refID);
	}
	
	// Request the latest data of one media bank message from the VMSC
	private void makeCallToUpdateMediaBankMessageData(Context context, String messageID, String authId) {
		ReferenceId refId = new ReferenceId();
		refId.setId("id.dirgetvmsbyids");
		// The parent chain runs messageID, then "id.VmsId", then authId. The message id is also
		// passed as the request's extra value.
		refId.setParentId(new ReferenceId(messageID, new ReferenceId("id.VmsId", new ReferenceId(authId, null))));
		
		Util.commonFunctionToCreateVMSCRequest(context, refId, "/DIRGetVMSByIds", "filter.getUpdatedMediaBankMessageData", null, messageID);		
	}
	
	/**
	 * With isClearFromDBAlso false the loop deletes nothing. Each category is deleted by its id.
	 */
	private void deleteMediaBankCategoriesFromDB(Context context, ArrayList<MediaBankCategory> tempList, boolean isClearFromDBAlso) {
		int size = tempList.size();
		MediaBankCategory mediaBankCategory = null;
		for(int i = 0; i < size; i++){
			mediaBankCategory = (MediaBankCategory)tempList.get(i);
			if(isClearFromDBAlso){
				context.getContentResolver().delete(ColumnNames.CONTENT_TM_CATEGORY_URI, "category_id" + "=" + mediaBankCategory.getId().getId(), null);
			}
		}
	}
	
	/**
	 * This is an instance lock only, so it orders inserts on this object and not across instances.
	 */
	private synchronized void insertNewMediaBankMessageInMessageDB(Context context, MediaBankMessage message) {

		ContentValues values = new ContentValues();			
		values.put("acc_id", Util.getAuthIdFromReferenceId(message.getId()));
		values.put("message_id", message.getMessage_id());
		values.put("vms_id", (int) message.getVmsID());
		values.put("type", message.getType());
		values.put("drm_protected", message.getDrmProtected());
		values.put("category_id", message.getCategoryId());
		values.put("ispicturevms", message.getIsPictureVMS());
		// A freshly stored message is marked as not needing an update.
		values.put("need_to_update", 0);

		// Null fields are left out of the values, so those columns take the table defaults rather
		// than null.
		if(message.getDesc() != null){
			values.put("description", message.getDesc());
		}
		if(message.getCreatedDate() != null){
			values.put("created_date", message.getCreatedDate());
		}
		if(message.getCreatedDateByName() != null){
			values.put("created_by_name", message.getCreatedDateByName());
		}
		if(message.getSender() != null){
			values.put("sender", message.getSender());
		}
		if(message.getSmsText() != null){
			values.put("smstext", message.getSmsText());
		}
		if(message.getVmsText() != null){
			values.put("vmstext", message.getVmsText());
		}
		if(message.getLandingText() != null){
			values.put("landing_text", message.getLandingText());
		}
		if(message.getLandingLogo() != null){
			values.put("landing_logo", message.getLandingLogo());
		}
		if(message.getMoreLabel() != null){
			values.put("more_label", message.getMoreLabel());
		}
		if(message.getThumbLocalFilePath() != null){
			values.put("file_path_jpg", message.getThumbLocalFilePath());
		}
		if(message.getThumbUrl() != null){
			values.put("url_jpg", message.getThumbUrl());
		}
		if(message.getPicture() != null){
			values.put("picture", message.getPicture());
		}
		if(message.getVideoLength() != null){
			values.put("video_length", message.getVideoLength());
		}
		if(message.getVid3gpUrl() != null){
			values.put("url_3gp", message.getVid3gpUrl());
		}
		if(message.getVidflvUrl() != null){
			values.put("url_flv", message.getVidflvUrl());
		}
		if(message.getVidmp4Url() != null){
			values.put("url_mp4", message.getVidmp4Url());
		}
		if(message.getLatitude() != null){
			values.put("latitude", message.getLatitude());
		}
		if(message.getLongitude() != null){
			values.put("longitude", message.getLongitude());
		}
		if(message.getAltitude() != null){
			values.put("altitude", message.getAltitude());
		}
		if(message.getAccuracy() != null){
			values.put("accuracy", message.getAccuracy());
		}
		// A failed insert is logged and swallowed, so the caller carries on as if it succeeded.
		try{
			context.getContentResolver().insert(ColumnNames.CONTENT_TM_MAILBOX_URI,values);

		}catch(Exception ex){
			LogUploader.addLog(TAG,ex);
		}
	}
	
	/**
	 * Static synchronized locks the class object, the same lock taken in
	 * getMediaBankMessagesListFromDB. Returns null, not an empty list, when the table has no rows
	 * or the query fails.
	 */
	public static synchronized GroupsMediaBankList getMediaBankGroupsFromDB(Context context) {
		LogUploader.addLog(TAG, "getMediaBankGroupsFromDB() ContentProviderManager.java ");
		GroupsMediaBankList groupsList = null;
		
		Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_TM_CONTACTS_URI, null, null, null, null);
		
		if(cur != null ){
			if(cur.moveToFirst()){
				GroupsMediaBank groupData = null;
				int count = cur.getCount();
				groupsList = new GroupsMediaBankList();
				for(int i =0; i< count; i++){
					cur.moveToPosition(i);
					groupData = new GroupsMediaBank();
					
					groupData.setGroup_id(cur.getInt(cur.getColumnIndex("contact_id")));
					groupData.setCreatedDate(cur.getString(cur.getColumnIndex("created")));
					groupData.setCreatedByName(cur.getString(cur.getColumnIndex("createdByname")));
					groupData.setIsFollowingGroup(cur.getInt(cur.getColumnIndex("isFollowing")));
					groupData.setName(cur.getString(cur.getColumnIndex("name")));
					groupData.setUsersCount(cur.getInt(cur.getColumnIndex("users")));
					
					groupsList.addGroup(groupData);
				}
			}
			cur.close();
		}
		
		return groupsList;
	}
	
	/**
	 * Null or empty responses return before the delete, so the stored groups are replaced only
	 * when at least one group came back.
	 */
	private void insertNewTMDirGroups(Context context,VMSCParsedResponse vpr){
		if(vpr == null){
			return;
		}
		
		if(vpr.getData() == null){
			return;
		}
		
		GroupsMediaBankList groups = (GroupsMediaBankList)vpr.getData();
		
		if(groups == null){
			return;
		}
		
		if(groups.getGroups().size() <=0 ){
			return;
		}
		//Delete all the Data From the DB in Group Table
		context.getContentResolver().delete(ColumnNames.CONTENT_TM_CONTACTS_URI, null, null);
		
		for(GroupsMediaBank groupData : groups.getGroups()){

			
			ContentValues values = new ContentValues();
			values.put("contact_id", groupData.getGroup_id());
			values.put("created", groupData.getCreatedDate());
			values.put("createdByname", groupData.getCreatedByName());
			values.put("isFollowing", groupData.getIsFollowingGroup());
			values.put("name", groupData.getName());
			values.put("users", groupData.getUsersCount());
				
			context.getContentResolver().insert(ColumnNames.CONTENT_TM_CONTACTS_URI, values);
		}
	}
	
	private static void fillMediaBankMessageFromCursor(int categoryID, String accId, Cursor cur, MediaBankMessage message) {

		message.setMessage_id(cur.getInt(cur.getColumnIndex("message_id")));

		//Create a Referance Id to set the Vms ID and Auth ID
		ReferenceId refId = new ReferenceId();
		refId.setId("id.dirgetvms");
		refId.setParentId(new ReferenceId(accId,null));

		// Rebuilds the message reference chain as vms_id, then "id.VmsId", then "id.dirgetvms",
		// then accId, so each message carries its account with it.
		ReferenceId ref = new ReferenceId(cur.getInt(cur.getColumnIndex("vms_id"))+"",new ReferenceId("id.VmsId",refId));
		message.setId(ref);

		message.setDesc(cur.getString(cur.getColumnIndex("description")));
		message.setCreatedDate(cur.getString(cur.getColumnIndex("created_date")));
		message.setCreatedDateByName(cur.getString(cur.getColumnIndex("created_by_name")));
		message.setType(cur.getInt(cur.getColumnIndex("type")));
		message.setSender(cur.getString(cur.getColumnIndex("sender")));
		message.setSmsText(cur.getString(cur.getColumnIndex("smstext")));
		message.setVmsText(cur.getString(cur.getColumnIndex("vmstext")));
		message.setDrmProtected(cur.getInt(cur.getColumnIndex("drm_protected")));
		message.setLandingText(cur.getString(cur.getColumnIndex("landing_text")));
		message.setLandingLogo(cur.getString(cur.getColumnIndex("landing_logo")));
		
		message.setLatitude(cur.getString(cur.getColumnIndex("latitude")));
		message.setLongitude(cur.getString(cur.getColumnIndex("longitude")));
		message.setAltitude(cur.getString(cur.getColumnIndex("altitude")));
		message.setAccuracy(cur.getString(cur.getColumnIndex("accuracy")));
		
		message.setVid3gpUrl(cur.getString(cur.getColumnIndex("url_3gp")));
		message.setVidflvUrl(cur.getString(cur.getColumnIndex("url_flv")));

		message.setVideoLength(cur.getString(cur.getColumnIndex("video_length")));
		message.setMoreLabel(cur.getString(cur.getColumnIndex("more_label")));
		message.setCategoryId(cur.getInt(cur.getColumnIndex("category_id")));

		message.setThumbLocalFilePath(cur.getString(cur.getColumnIndex("file_path_jpg")));
		message.setVid3gpUrl(cur.getString(cur.getColumnIndex("url_3gp")));
		message.setVidflvUrl(cur.getString(cur.getColumnIndex("url_flv")));
		message.setVidmp4Url(cur.getString(cur.getColumnIndex("url_mp4")));
		message.setThumbUrl(cur.getString(cur.getColumnIndex("url_jpg")));
		message.setPicture(cur.getString(cur.getColumnIndex("picture")));
		message.setIsPictureVMS(cur.getInt(cur.getColumnIndex("ispicturevms")));
	}
	
	/**
	 * Always returns a list, empty when no rows match or the cursor is null. categoryId is an int,
	 * so the raw SQL can only receive a number.
	 */
	public static MediaBankMessagesList getMediaBankMessagesListFromDB(Context context, int categoryId, String accId, ReferenceId refId, Map<String, String> params, boolean selectAllUptoPage, int sizeOnUI) {
		// Get all the media bank messages of the category (or of all categories for 0) from db, newest first
		synchronized (ContentProviderManager.class) {
			MediaBankMessagesList msgList = new MediaBankMessagesList();
			Cursor cur;
			if(categoryId==0){
			cur = context.getContentResolver().query(ColumnNames.CONTENT_RAW_QUERY_URI, null,
					"SELECT * FROM TMMailbox order by created_date desc ", null,null);
			} else {
				cur = context.getContentResolver().query(ColumnNames.CONTENT_RAW_QUERY_URI, null,
						"SELECT * FROM TMMailbox where category_id="+categoryId+" order by created_date desc ", null,null);
			}
			if(cur != null && cur.getCount() > 0)
			{
				MediaBankMessage message ;
				while (cur.moveToNext()) {
					message = new MediaBankMessage();
					fillMediaBankMessageFromCursor(categoryId, accId, cur, message);

					msgList.addMessage(message);
					}
			}
			if(cur != null)
			{
				cur.close();
			}
			return msgList;
		}
	}
	
	/**
	 * Holds the instance lock and also the class lock (the same lock as the static readers when
	 * this class is not subclassed), so a refresh of the mailbox rows cannot interleave with a
	 * list read.
	 */
	private synchronized void checkAndUpdateMediaBankMessagesListData(Context context, VMSCParsedResponse vpr, String filter) {
		synchronized (this.getClass()) {
			boolean needToupdateUI = false;
			MediaBankMessage mediaBankMessage = null;
			if(vpr.getData() !=null ){
				Iterator<MediaBankMessage> iterator = ((MediaBankMessagesList)vpr.getData()).getMessagesList().iterator();
				
				while(iterator.hasNext()){
					mediaBankMessage = iterator.next();
					
					Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_TM_MAILBOX_URI, null, "message_id" +"="+mediaBankMessage.getMessage_id(), null, null);
					
					// Rows for this message_id are deleted only when two or more already exist;
					// the message is then inserted whatever the count.
					if(cur != null && cur.getCount() > 1){
						
						context.getContentResolver().delete(ColumnNames.CONTENT_TM_MAILBOX_URI, "message_id" +"="+mediaBankMessage.getMessage_id(), null);
					}
					
					if(cur != null ){
						cur.close();
					}
					
					insertNewMediaBankMessageInMessageDB(context, mediaBankMessage);
					needToupdateUI = true;
				}
				// The broadcast goes out only when the response carried at least one message; an
				// empty list sends nothing.
				if(needToupdateUI){
					sendCPDataBC(context,vpr,filter,(MediaBankMessagesList)vpr.getData(),Provider.class.getName(), null);
				}
			}
		}
	}
	
	public static  MediaBankMessagesList getMediaBankMessagesListFromDataAndBC(Context context,VMSCRequest requestMetaData, boolean updateUI){

		// The category id comes from the parent of the request id and must parse as an int, or the
		// parse in the call below throws.
		String categoryID= requestMetaData.getReqId().getParentId().getId();
		MediaBankMessagesList msgList;
		
		String extra = "0";
		// A missing or non-numeric "extra" header leaves sizeOnUI at 0. Catching Throwable also
		// absorbs a header value that is not a String.
		int sizeOnUI=0;
		try
		{
		    extra = (String) requestMetaData.getHttpHeaders().get("extra");
		    sizeOnUI=Integer.parseInt(extra);
		}
		catch (Throwable e)
		{
		}
		msgList = getMediaBankMessagesListFromDB(context,Integer.parseInt(categoryID),Util.getAuthIdFromReferenceId(requestMetaData.getReqId()),requestMetaData.getReqId(),requestMetaData.getHttpHeaders(), true, sizeOnUI);

		// An empty local cache starts a server fetch. The fetch is tagged "0:" plus the category,
		// for example "0:12", and the empty list is still returned at once.
		if((msgList.getMessagesList() == null || msgList.getMessagesList().size() ==0)){
			Util.commonFunctionToCreateVMSCRequest(context, null, "/DIRGetVMS", "filter.dirgetvms", requestMetaData,"0:"+categoryID);
		}
		
		return msgList;
	}  
	
}
