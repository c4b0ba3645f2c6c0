package selnevik.vms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.DashboardBannerData;
import selnevik.vms.structs.DashboardBannersList;
import selnevik.vms.structs.GetActionList;
import selnevik.vms.structs.GetActions;
import selnevik.vms.structs.MessageCount;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.util.Util;
import java.io.File;
import java.util.ArrayList;

/**
 * Creates, updates, deletes and retrieves database records for the content provider.
 */
public class ContentProviderManager {
	
	private static final String TAG = ContentProviderManager.class.getSimpleName();
	
	private synchronized void insertOrDeleteBannersIntoDB(Context applicationContext, DashboardBannersList dashboardBannersList, boolean isDeleteFromDB) {
		if(dashboardBannersList != null && dashboardBannersList.getDashboardBannersList() != null &&
				dashboardBannersList.getDashboardBannersList().size() > 0) {
			
			int dashboardBannersCount = dashboardBannersList.getDashboardBannersList().size();
			
			for (int i = 0; i < dashboardBannersCount; i++) {
				if(!isDeleteFromDB) {
					ContentValues cvBanners = new ContentValues();
					
					cvBanners.put("image_url", dashboardBannersList.getDashboardBannersList().get(i).getPicture());
					cvBanners.put("click_url", dashboardBannersList.getDashboardBannersList().get(i).getLink());
					cvBanners.put("last_updated", dashboardBannersList.getDashboardBannersList().get(i).getLastUpdated());
					cvBanners.put("period", dashboardBannersList.getDashboardBannersList().get(i).getPeriod());
					cvBanners.put("id", dashboardBannersList.getDashboardBannersList().get(i).getId());
					cvBanners.put("type", dashboardBannersList.getDashboardBannersList().get(i).getType());
					cvBanners.put("generic_picture_url", dashboardBannersList.getDashboardBannersList().get(i).getGeneric_picture());
					
					applicationContext.getContentResolver().insert(ColumnNames.CONTENT_BANNERS_URI, cvBanners);
					
					//Inserting this url into Key value DB also
					if(1 == dashboardBannersList.getDashboardBannersList().get(i).getType()) {
						setValueIntoKeyValueTable(applicationContext, "splashImageUrl", dashboardBannersList.getDashboardBannersList().get(i).getPicture());
					}
				}else {
					applicationContext.getContentResolver().delete(ColumnNames.CONTENT_BANNERS_URI, "image_url=?",
							new String[]{dashboardBannersList.getDashboardBannersList().get(i).getPicture()});
					
					if(1 == dashboardBannersList.getDashboardBannersList().get(i).getType()) {
						applicationContext.getContentResolver().delete(ColumnNames.CONTENT_KEY_VALUE_URI, "key='splashImageUrl'", null);
					}
				}
			}
		}
	}
	
	private void sendBannerDownloadRequestToNetwork(Context applicationContext, DashboardBannersList dashboardBannersList, String accountId) {
		if(dashboardBannersList != null && dashboardBannersList.getDashboardBannersList() != null &&
				dashboardBannersList.getDashboardBannersList().size() > 0) {
			
			int dashboardBannersCount = dashboardBannersList.getDashboardBannersList().size();
			
			for (int i = 0; i < dashboardBannersCount; i++) {
				ReferenceId referenceId = new ReferenceId();
				referenceId.setId("id.img.thumb");
				
				referenceId.setParentId(new ReferenceId("id.getDashboardBanner", new ReferenceId(Util.getImageNameOnly(dashboardBannersList.getDashboardBannersList().get(i).getPicture().
						substring(dashboardBannersList.getDashboardBannersList().get(i).getPicture().lastIndexOf("/")+1)), null)));
				
				Bitmap bmp = new Util().getBitmapFromPath(applicationContext, referenceId.getUniqueID(), 
						3,
						Util.getThumbDir(applicationContext));
				
				if(bmp == null) {
					Util.sendVMSImgThumbDownloadRequest(applicationContext, 
							referenceId.getParentId(), dashboardBannersList.getDashboardBannersList().get(i).getPicture(),
							"filter.dashboardBannerImage");
					
				}
				
			}
		}
	}
	
	public static DashboardBannersList getDashboardBannersListFromDB(Context context) {
		DashboardBannersList dashboardBannersList = null;
		
		Cursor cursor = context.getContentResolver().query(ColumnNames.CONTENT_BANNERS_URI, 
				null, null, null, null);
		
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				int numberOfBanners = cursor.getCount();
				
				dashboardBannersList = new DashboardBannersList();
				
				for (int i = 0; i < numberOfBanners; i++) {
					cursor.moveToPosition(i);
					
					DashboardBannerData dashboardBanner = new DashboardBannerData();
					
					dashboardBanner.setPicture(cursor.getString(cursor.getColumnIndex("image_url")));
					dashboardBanner.setLink(cursor.getString(cursor.getColumnIndex("click_url")));
					dashboardBanner.setPeriod(cursor.getLong(cursor.getColumnIndex("period")));
					dashboardBanner.setType(cursor.getInt(cursor.getColumnIndex("type")));
					dashboardBanner.setLastUpdated(cursor.getString(cursor.getColumnIndex("last_updated")));
					dashboardBanner.setId(cursor.getInt(cursor.getColumnIndex("id")));
					dashboardBanner.setGeneric_picture(cursor.getString(cursor.getColumnIndex("generic_picture_url")));
					
					dashboardBannersList.addBannerDataToList(dashboardBanner);
				}
			}
			cursor.close();
		}
		
		return dashboardBannersList;
	}
	
	private void updateOutboxDBWithGetActionListData(Context applicationContext, VMSCParsedResponse vmscParsedResponse) {
		try {
			
			boolean isUIUpdateNeeded = false;
			GetActionList getActionList = (GetActionList) vmscParsedResponse.getData();
			
			if(getActionList != null && getActionList.getActionArr() != null) {
				int getActionListCount = getActionList.getActionArr().size();
				
				if(getActionListCount > 0) {
					
					LogUploader.addLog(TAG, "get action list count"+getActionListCount);
					for (int i = 0; i < getActionListCount; i++) {
						GetActions getAction = getActionList.getActionArr().get(i);
						
						if(2 == getAction.getType()) {
							
							ContentValues cvMailbox = new ContentValues();
							cvMailbox.put("mark_as_read", 2);
							cvMailbox.put("read_date", getAction.getReaddate());
							
							callForAnyOperationOnMailBoxDB(applicationContext, ColumnNames.CONTENT_MAILBOX_URI, getAction.getMsgType(), Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()) , getAction.getVmsId(), "", cvMailbox, true, vmscParsedResponse.getReqId(), false, false, false, false);
							
							isUIUpdateNeeded = true;
							
						}else if(5 == getAction.getType()) {
							Cursor cursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_URI, 
										null, 
										"mail_box_id="+getAction.getMsgType()+" and acc_id=? and vms_id = ?", 
										new String[]{Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()), getAction.getVmsId()}, 
										null);
							
							if(cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								
								//Get all the messages of this msisdn sent up to this message's send_date and then 
								//delete their thumb images from the thumbnail cache directory
								Cursor cursorForMSISDNLastMessage = 
										applicationContext.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_URI, 
												null, 
												"mail_box_id="+getAction.getMsgType()+" and acc_id=?"+" and "+
												(getAction.getMsgType() == 0 ? "from_number": 
													"to_number") + " = ?"+
												" and send_date"+
												" <= ?", 
												new String[]{Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()),
													cursor.getString(cursor.getColumnIndex((getAction.getMsgType() == 0) ? 
													"from_number": "to_number")),
													cursor.getString(cursor.getColumnIndex("send_date"))}, 
												null);
								
								if(cursorForMSISDNLastMessage != null && cursorForMSISDNLastMessage.getCount() > 0) {
									try {
										while(cursorForMSISDNLastMessage.moveToNext()) {
											String vmsThumbImageName = Util.getVMSThumbPathFromVMSID((cursorForMSISDNLastMessage.getInt(cursorForMSISDNLastMessage.getColumnIndex("vms_id")))+"");
											
											File imageToBeDeleted = new File(Util.getThumbDir(applicationContext), vmsThumbImageName);
											
											try {
												imageToBeDeleted.delete();
											} catch (Throwable e) {
											}
										}
									} catch (Exception e) {
									}
								}
								if(cursorForMSISDNLastMessage != null) {
									cursorForMSISDNLastMessage.close();
								}
								
								callForAnyOperationOnMailBoxDB(applicationContext, ColumnNames.CONTENT_MAILBOX_URI, getAction.getMsgType(), Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()) , cursor.getString(cursor.getColumnIndex("send_date")), 
										cursor.getString((cursor.getColumnIndex((getAction.getMsgType() == 0) ? "from_number": "to_number"))), null, false, vmscParsedResponse.getReqId(), false, true, false, true);
								
								isUIUpdateNeeded = true;
								
							}
							if(cursor != null) {
								cursor.close();
							}
						}else if(6 == getAction.getType()) {
							
							ContentValues cvMailbox = new ContentValues();
							cvMailbox.put("mark_as_read", 2);
							cvMailbox.put("read_date", getAction.getReaddate());
							Cursor cursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_URI, 
									null, 
									"mail_box_id="+getAction.getMsgType()+" and acc_id=? and vms_id = ?", 
									new String[]{Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()), getAction.getVmsId()}, 
									null);
							
							if(cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								callForAnyOperationOnMailBoxDB(applicationContext, ColumnNames.CONTENT_MAILBOX_URI, getAction.getMsgType(), Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()) , cursor.getString(cursor.getColumnIndex("send_date")), 
										cursor.getString((cursor.getColumnIndex((getAction.getMsgType() == 0) ? "from_number": "to_number"))), cvMailbox, true, vmscParsedResponse.getReqId(), false, true, false, true);
							}
							if(cursor != null) {
								cursor.close();
							}
							
							isUIUpdateNeeded = true;
							
						}else if(1 == getAction.getType()) {
							
							callForAnyOperationOnMailBoxDB(applicationContext, ColumnNames.CONTENT_MAILBOX_URI, getAction.getMsgType(), 
									Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()), getAction.getVmsId(), "", null, false, vmscParsedResponse.getReqId(), 
									false, false, false, false);

							//Deleting the image from thumb cache dir
							String vmsThumbImageName = Util.getVMSThumbPathFromVMSID(getAction.getVmsId());

							File imageToBeDeleted = new File(Util.getThumbDir(applicationContext), vmsThumbImageName);
							
							try {
								imageToBeDeleted.delete();
							} catch (Throwable e) {
							}

							//Updating the grouped messages count of this msisdn
							updateCountForMsisdnOnMessageDelete(applicationContext, Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()), getAction.getMsgType(), getAction.getMsisdn());
							
							isUIUpdateNeeded = true;
						}else if(3 == getAction.getType()) {
							
							ContentValues cvMailbox = new ContentValues();
							cvMailbox.put("need_to_update", 1);
							callForAnyOperationOnMailBoxDB(applicationContext, ColumnNames.CONTENT_MAILBOX_URI, getAction.getMsgType(), Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()) , getAction.getVmsId(), "", cvMailbox, true, vmscParsedResponse.getReqId(), false, false, false, false);
							
							makeCallToUpdateMessageData(applicationContext, getAction.getVmsId(), Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()));
							
							isUIUpdateNeeded = true;
						}else if(4 == getAction.getType()) {
							applicationContext.getContentResolver().delete(ColumnNames.CONTENT_COMMENTS_URI, "comment_id=?", new String[]{String.valueOf(getAction.getCommentId())});
						}
					}
				}
			}
			
			if(getActionList != null && getActionList.getSyncTime() != null) {
				setValueIntoKeyValueTable(applicationContext, "getActionListLastSyncTime"+vmscParsedResponse.getReqId().getUniqueID(), getActionList.getSyncTime());
			}
			
			if(getActionList != null && isUIUpdateNeeded) {
				sendCPDataBC(applicationContext, vmscParsedResponse, "filter.getActionList", null, Provider.class.getName(), null);
			}
			
		} catch (Exception e) {
			LogUploader.addLog(TAG, e.getStackTrace().toString());
		}
	}
	
	private void updateCountForMsisdnOnMessageDelete(Context applicationContext, String accountId, int msgType, String msisdn) {
		if(accountId == null || msisdn == null || -1 == msgType) {
			return;
		}
		
		Cursor cursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_GROUPED_URI, new String[]{"messages_count"},
				"acc_id=? and "+
				"mail_box_id = "+msgType+" and "+
				"msisdn=?", new String[]{accountId, msisdn}, null);
		
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				int messages_count = cursor.getInt(cursor.getColumnIndex("messages_count"));
				if(messages_count > 0) {
					messages_count--;
					ContentValues cvMessagedGrouped = new ContentValues();
					cvMessagedGrouped.put("mail_box_id", msgType);
					cvMessagedGrouped.put("msisdn", msisdn);
					cvMessagedGrouped.put("messages_count", messages_count);
					
					applicationContext.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_GROUPED_URI, cvMessagedGrouped, "mail_box_id='"+
							msgType+"' and "+
							"acc_id=? and "+
							"msisdn=?", new String[]{accountId, msisdn});
				}
			}
			
			cursor.close();
		}
	}
	
	private void getUpdateRequiredMessagesAndUpdate(Context applicationContext, VMSCRequest vmscRequest) {
		Cursor cursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_RAW_QUERY_URI, null,
				  "SELECT * FROM Mailbox where acc_id='"+Util.getAuthIdFromReferenceId(vmscRequest.getReqId())+
				  "' and need_to_update='1'", null, null);
				 
		ArrayList<String> vmsIdList = null;

		if(cursor != null) {
			vmsIdList = new ArrayList<String>();
		    while (cursor.moveToNext()) {
		    	vmsIdList.add(cursor.getString(cursor.getColumnIndex("vms_id")));
		    }
		    cursor.close();
		 }
		if(vmsIdList != null && vmsIdList.size() > 0) {
			for (String vmsId : vmsIdList) {
				makeCallToUpdateMessageData(applicationContext, vmsId, Util.getAuthIdFromReferenceId(vmscRequest.getReqId()));
			}
		}
	}
	
	private void makeCallToUpdateMessageData(Context applicationContext, String vmsId, String accountId) {
		
			ReferenceId referenceId = new ReferenceId();
			referenceId.setId("id.getMessage");
			referenceId.setParentId(new ReferenceId(vmsId, new ReferenceId("id.VmsId", new ReferenceId("id.inbox", new ReferenceId(accountId, null)))));
			
			Util.commonFunctionToCreateVMSCRequest(applicationContext, referenceId, "/GetMessage", "filter.getUpdatedMessageData", 
					null, vmsId);
	}
	
	private void fillUpdatedCountryData(Context applicationContext, VMSCParsedResponse vmscParsedResponse) {
		CountriesList coutriesList = (CountriesList)vmscParsedResponse.getData();
		if(coutriesList.getCountryArr() != null && coutriesList.getCountryArr().size() > 0) {
			fillCountryTableWithData(applicationContext, (Country) coutriesList.getCountryArr().get(0), true);
		}
		
	}
	
	private void callGetDashboardBanner(Context applicationContext, VMSCRequest requestMetaData) {
		DashboardBannersList dashboardBannersList = getDashboardBannersListFromDB(applicationContext);
		
		if(dashboardBannersList != null && dashboardBannersList.getDashboardBannersList() != null && dashboardBannersList.getDashboardBannersList().size() > 0) {
			sendBannersToUI(applicationContext, requestMetaData.getReqId(), "filter.getDashboardBanner", dashboardBannersList);
		}
		
		String authId = getPrimaryAccountAuthIdFromDB(applicationContext);
		
		Util.commonFunctionToCreateVMSCRequest(applicationContext, null, "/GetDashboardBannersEx", null, requestMetaData, authId);

	}
	
	public static String getDeviceInfo(Context context, String nickName, String c2dmToken) {
		String retVal = "";
		String countryIso = "";
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null) {
			countryIso = tm.getNetworkCountryIso();
		}
		
		String versionName = getVersionName(context);
		if(versionName == null) {
			versionName = "1.8";
		}
		
		String deviceField = "DEVICE=Android;";
		String deviceName = "DEVICENAME=;";
		String osNameField = "OS=Android OS;";
		String osVersionField = "OSVERSION="+Build.VERSION.SDK_INT+"("+Build.VERSION.RELEASE+")"+";";
		String versionNumberField = "VMSVERSION="+versionName+";";
		String notificationTokenField = "NOTIFICATIONTOKEN="+(Build.VERSION.SDK_INT >= 8 && c2dmToken != null ? c2dmToken : "")+";";
		String userNameField = "USERNAME="+nickName+";";
		String countryCodeField = "COUNTRYCODE="+countryIso+";";
		String countryNameField = "COUNTRYNAME=;";
		String languageField = "LANGUAGE=;";
		
		retVal += deviceField + deviceName + osNameField + osVersionField + versionNumberField + 
				 notificationTokenField + userNameField + countryCodeField +
				 countryNameField + languageField;
		
        return retVal;
	}
	
	private void sendBCSavedHistoryVMSNumber(Context applicationContext, int numbers, VMSCRequest requestMetaData) {
		MessageCount inboxUnreadCount = new MessageCount();
		inboxUnreadCount.setMessageCount(numbers);
		
		sendCPDataBC(applicationContext, null , requestMetaData.getIntentFilter(), inboxUnreadCount, Provider.class.getName(), requestMetaData.getReqId());
		
	}
	
	static void getOutboxCountAndBC(Context applicationContext, ReferenceId refId, String intentFilter) {
		
		Cursor outboxCursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_OUTBOX_URI, 
				null, "acc_id='"+Util.getAuthIdFromReferenceId(refId)+"' and is_profile_image = 0", null, null);
		
		if(outboxCursor != null) {
			MessageCount inboxUnreadCount = new MessageCount();
			inboxUnreadCount.setMessageCount(outboxCursor.getCount());
			
			outboxCursor.close();
			
			sendCPDataBC(applicationContext, null , intentFilter, inboxUnreadCount, Provider.class.getName(), refId);
		}
		
	}
	
	/**
	 * Requests the action list changed since the last stored sync time.
	 * @param applicationContext
	 * @param requestMetaData
	 */
	private void callGetActionListForUpdates(Context applicationContext, VMSCRequest requestMetaData) {
		String getActionListLastSyncTimeAsString = getValueFromKeyValueTable(applicationContext, 
				"getActionListLastSyncTime"+requestMetaData.getReqId().getUniqueID());
		
		if(getActionListLastSyncTimeAsString == null) {
			getActionListLastSyncTimeAsString = Util.getCurentDateTime();
			setValueIntoKeyValueTable(applicationContext, 
					"getActionListLastSyncTime"+requestMetaData.getReqId().getUniqueID(), getActionListLastSyncTimeAsString);
		}
		
		LogUploader.addLog(TAG, "callGetActionListForUpdates() sync time ->"+getActionListLastSyncTimeAsString);
		
		if(getActionListLastSyncTimeAsString != null) {
			Util.commonFunctionToCreateVMSCRequest(applicationContext, null, "/GetActionList", null, requestMetaData, getActionListLastSyncTimeAsString);
		}
	}
	
	private void getLatestTimeAndCallGetMessageSince(Context applicationContext, VMSCRequest requestMetaData) {
		int mailBoxId = -1 ;
		
		if(Util.isInboxReferenceId(requestMetaData.getReqId())) {  //inbox
			mailBoxId = 0;
		}else if(Util.isSentReferenceId(requestMetaData.getReqId())) {  //sentbox
			mailBoxId = 1;
		}
	
		String latestMessageTime = getLatestMessageTime(applicationContext, mailBoxId);
		
		if(latestMessageTime != null) {
			Util.commonFunctionToCreateVMSCRequest(applicationContext, null, "/GetMessagesSinceEx", null, requestMetaData, latestMessageTime);
		}
	}
	
	private String getLatestMessageTime(Context applicationContext, int mailBoxId) {
		String latestSendDate = null;
		
		Cursor cursor = applicationContext.getContentResolver().query(ColumnNames.CONTENT_RAW_QUERY_URI, null,
				"SELECT max(send_date) as send_date FROM Mailbox where mail_box_id='"+mailBoxId+"'", null, null);
		
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				latestSendDate = cursor.getString(cursor.getColumnIndex("send_date"));
			}
			cursor.close();
		}
		
		return latestSendDate;
	}
	
	/**
	*
	* This method is used for checking whether a record at input 'uri' exists or not.
	* The record must also satisfy the where clause, e.g. :-  calforeignkey = 1324 
	*/
	public static synchronized boolean isRecordExist(Context context, Uri uri, String where) {
		boolean isRecodExist = false;
		
		Cursor cursor = context.getContentResolver().query(uri, null, where, null, null);
		
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				isRecodExist = true;
			}
			cursor.close();
		}
		
		return isRecodExist;
	}
	/**
	    * Gives number of chunks required to break a particular file for data upload
	    *
	   * @param filePath
	   * @return Total no. of chunks
	   */
	    public static int getTotalChunksFromFilepath(String filePath) {
	        int numberOfChunksToUpload = -1;
	        File file = Util.getOptimisedFile(filePath);
	        if (file == null || !file.exists())
	        	file = new File(filePath);
	        if (file.exists()) {
	            long fileSize = file.length();
	            if (fileSize <= 262144L) {
	                numberOfChunksToUpload = 1;
	                
	            } else {
	                numberOfChunksToUpload = (int) (fileSize / 262144L);
	                long residueBytes = fileSize - (262144 * numberOfChunksToUpload);
	                if (262144L > residueBytes) {
	                    numberOfChunksToUpload += 1;
	                    
	                }
	            }
	        }
	        return numberOfChunksToUpload;
	    }
	    
	    public static int getChunkSizeForMediaFile(String filePath) {
	    	int chunkSize = 262144;
	        File file = Util.getOptimisedFile(filePath);
	        
	        if ((file == null || !file.exists()) && filePath != null) {
	        	file = new File(filePath);
	        }
	        
	        if (file != null && file.exists()) {	            
	            long fileSize = file.length();	            
	            if (fileSize <= 262144L) {
	                chunkSize = (int) fileSize;	                
	            }	            
	        }	        
	        return chunkSize;
	    }
}
