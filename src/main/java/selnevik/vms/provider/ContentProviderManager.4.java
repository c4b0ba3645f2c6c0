package selnevik.vms.provider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.DashboardBannersList;
import selnevik.vms.structs.HowItWorksData;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.util.Util;
import java.io.File;
import java.util.ArrayList;

public class ContentProviderManager {

	private static final String TAG = ContentProviderManager.class.getSimpleName();

	public static void setMessagesCountFromMsisdnDB(Context context, ReferenceId refId,
			int count) {
		int mailBoxType = -1;
		if (Util.isInboxReferenceId(refId))
			mailBoxType = 0;
		else if (Util.isSentReferenceId(refId))
			mailBoxType = 1;
		try {
			ContentValues values = new ContentValues();
			values.put("messages_count", count);
			String where = "mail_box_id"
					+ " = " + mailBoxType + " and " + "msisdn" + "=?";

			int rows = context.getContentResolver().update(
					ColumnNames.CONTENT_MAILBOX_GROUPED_URI, values, where,
					new String[] { String.valueOf(refId.getId()) });
			LogUploader.addLog(TAG, "setMessagesCountFromMsisdnDB() :" + rows);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void processMessagesList(Context context, VMSCRequest requestMetaData,
			ArrayList<Message> messageArr) {
		int mailBoxType = -1;
		if (Util.isInboxReferenceId(requestMetaData.getReqId()))
			mailBoxType = 0;
		else if (Util.isSentReferenceId(requestMetaData.getReqId()))
			mailBoxType = 1;

		if (requestMetaData.getReqId().getId().equalsIgnoreCase("id.groupdelete")
				|| requestMetaData.getReqId().getId()
						.equalsIgnoreCase("id.message.mark.group.as.read")) {
			boolean isSetMarkAsDeleteINMessage = false;
			boolean isSetMarkAsReadInMessage = false;
			if (requestMetaData.getReqId().getId().equalsIgnoreCase("id.groupdelete"))
				isSetMarkAsDeleteINMessage = true;
			else if (requestMetaData.getReqId().getId()
					.equalsIgnoreCase("id.message.mark.group.as.read"))
				isSetMarkAsReadInMessage = true;
			ContentValues values;
			for (Message message : messageArr) {
				values = new ContentValues();
				values.put("mail_box_id", mailBoxType);
				values.put("mark", isSetMarkAsDeleteINMessage ? 1 : 2);
				if (mailBoxType == 0)
					values.put("msisdn", message.getFromNumber());
				else
					values.put("msisdn", message.getToNumber());

				values.put("vms_id", message.getVmsID());
				values.put("send_date", message.getSendDate());
				values.put("acc_id",
						Util.getAuthIdFromReferenceId(requestMetaData.getReqId()));
				context.getContentResolver().insert(
						ColumnNames.CONTENT_VMS_GROUPS_OPERATION_URI, values);
			}
			values = new ContentValues();
			if (isSetMarkAsDeleteINMessage)
				values.put("mark_as_delete", 1);
			else if (isSetMarkAsReadInMessage) {
				values.put("mark_as_read", 1);
				values.put("read_date", System.currentTimeMillis());
			}
			callForAnyOperationOnMailBoxDB(context, ColumnNames.CONTENT_MAILBOX_URI,
					mailBoxType,
					Util.getAuthIdFromReferenceId(requestMetaData.getReqId()),
					"", "", values, true, requestMetaData.getReqId(), true, true, true, false);
			Util.commonFunctionToCreateVMSCRequest(context, null,
					isSetMarkAsDeleteINMessage ? "/DeleteVMSGroups"
							: "/MarkVMSGroupsAsRead", null,
					requestMetaData, null);
			if (isSetMarkAsDeleteINMessage) {
				Cursor cur = context.getContentResolver().query(
						ColumnNames.CONTENT_MAILBOX_URI,
						null,
						"mail_box_id" + "='" + mailBoxType + "'"
								+ " and "
								+ "acc_id"
								+ "=?"
								+ " and "
								+ (mailBoxType == 0 ? "from_number"
										: "to_number")
								+ " in ("
								+ requestMetaData.getReqId().getParentId()
										.getId() + ")",
						new String[] { String.valueOf(Util.getAuthIdFromReferenceId(requestMetaData
								.getReqId())) }, null);
				if (cur != null && cur.getCount() > 0) {
					try {
						while (cur.moveToNext()) {
							int vmsID = cur.getInt(cur.getColumnIndex("vms_id"));
							String path = Util.getVMSThumbPathFromVMSID(vmsID + "");
							File file = new File(Util.getThumbDir(context), path);
							try {
								file.delete();
							} catch (Throwable e) {
							}
						}
					} catch (Exception e2) {
					}
				}
				if (cur != null)
					cur.close();
			}
		} else if (requestMetaData.getReqId().getId()
				.equalsIgnoreCase("id.multiplevmsdelete")
				|| requestMetaData.getReqId().getId()
						.equalsIgnoreCase("id.message.mark.multiple.vms.as.read")) {
			boolean isSetMarkAsDeleteINMessage = false;
			boolean isSetMarkAsReadInMessage = false;
			ContentValues values = new ContentValues();
			if (requestMetaData.getReqId().getId()
					.equalsIgnoreCase("id.multiplevmsdelete"))
				isSetMarkAsDeleteINMessage = true;
			else if (requestMetaData.getReqId().getId()
					.equalsIgnoreCase("id.message.mark.multiple.vms.as.read"))
				isSetMarkAsReadInMessage = true;
			if (isSetMarkAsDeleteINMessage)
				values.put("mark_as_delete", 1);
			else if (isSetMarkAsReadInMessage) {
				values.put("mark_as_read", 1);
				values.put("read_date", System.currentTimeMillis());
			}
			int records = callForAnyOperationOnMailBoxDB(context,
					ColumnNames.CONTENT_MAILBOX_URI, mailBoxType,
					Util.getAuthIdFromReferenceId(requestMetaData.getReqId()),
					"", "", values, true, requestMetaData.getReqId(), true, false, true, false);
			if (isSetMarkAsDeleteINMessage) {
				Cursor eventCursor = context.getContentResolver().query(
						ColumnNames.CONTENT_MAILBOX_GROUPED_URI,
						new String[] { "messages_count" },
						"mail_box_id"
								+ "='" + mailBoxType + "'"
								+ " and "
								+ "acc_id"
								+ "=?"
								+ " and "
								+ "msisdn"
								+ " = ?",
						new String[] {
								String.valueOf(Util.getAuthIdFromReferenceId(requestMetaData.getReqId())),
								String.valueOf(requestMetaData.getReqId().getParentId().getParentId().getId()) },
						null);
				if (eventCursor != null && eventCursor.getCount() > 0) {
					eventCursor.moveToFirst();
					ContentValues valueTemp = new ContentValues();
					int msgCount = Integer.parseInt(eventCursor.getString(eventCursor
							.getColumnIndex("messages_count")));
					// the grouped row loses as many messages as were just marked
					msgCount = msgCount - records;
					valueTemp.put("messages_count", msgCount + "");
					context.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_GROUPED_URI,
							valueTemp,
							"mail_box_id"
									+ "='" + mailBoxType + "'"
									+ " and "
									+ "acc_id"
									+ "=?"
									+ " and " + "msisdn"
									+ " = ?",
							new String[] {
									String.valueOf(Util.getAuthIdFromReferenceId(requestMetaData.getReqId())),
									String.valueOf(requestMetaData.getReqId().getParentId().getParentId()
											.getId()) });
				}
				if (eventCursor != null)
					eventCursor.close();
			}
			if (isSetMarkAsDeleteINMessage) {
				for (Message message : messageArr) {
					File file = new File(Util.getThumbDir(context), message.getId()
							.getUniqueID());
					try {
						file.delete();
					} catch (Exception e) {
					}
				}
			}
			Util.commonFunctionToCreateVMSCRequest(context, null,
					isSetMarkAsDeleteINMessage ? "/DeleteVMSEx"
							: "/MarkVMSASReadEx", null,
					requestMetaData, null);
		} else if (requestMetaData.getReqId().getId()
				.equalsIgnoreCase("id.singlevmsdelete")
				|| requestMetaData.getReqId().getId()
						.equalsIgnoreCase("id.message.mark.vms.as.read")) {
			boolean isSetMarkAsDeleteINMessage = false;
			boolean isSetMarkAsReadInMessage = false;
			ContentValues values = new ContentValues();
			if (requestMetaData.getReqId().getId()
					.equalsIgnoreCase("id.singlevmsdelete"))
				isSetMarkAsDeleteINMessage = true;
			else if (requestMetaData.getReqId().getId()
					.equalsIgnoreCase("id.message.mark.vms.as.read"))
				isSetMarkAsReadInMessage = true;
			if (isSetMarkAsDeleteINMessage)
				values.put("mark_as_delete", 1);
			else if (isSetMarkAsReadInMessage) {
				values.put("mark_as_read", 1);
				values.put("read_date", System.currentTimeMillis());
			}
			callForAnyOperationOnMailBoxDB(context, ColumnNames.CONTENT_MAILBOX_URI,
					mailBoxType,
					Util.getAuthIdFromReferenceId(requestMetaData.getReqId()),
					"", "", values, true, requestMetaData.getReqId(), true, false, true, false);
			if (isSetMarkAsDeleteINMessage) {
				File file = new File(Util.getThumbDir(context), requestMetaData.getReqId()
						.getParentId()
						.getParentId().getUniqueID());
				try {
					file.delete();
				} catch (Exception e) {
				}
			}
			if (isSetMarkAsDeleteINMessage) {
				String accid = Util.getAuthIdFromReferenceId(requestMetaData.getReqId());
				Cursor eventCursor = context.getContentResolver().query(
						ColumnNames.CONTENT_MAILBOX_GROUPED_URI,
						new String[] { "messages_count" },
						"mail_box_id"
								+ "='" + mailBoxType + "'"
								+ " and "
								+ "acc_id"
								+ "=?"
								+ " and "
								+ "msisdn"
								+ " = ?",
						new String[] { String.valueOf(accid),
								String.valueOf(Util.getMSISDNFromRef(requestMetaData
										.getReqId())) },
						null);
				if (eventCursor != null && eventCursor.getCount() > 0) {
					eventCursor.moveToFirst();
					int preMsgCount = Integer.parseInt(eventCursor.getString(eventCursor
							.getColumnIndex("messages_count")));
					updateUIForDeletedVMS(context, requestMetaData, preMsgCount);
				}
				if (eventCursor != null)
					eventCursor.close();
			}
			Util.commonFunctionToCreateVMSCRequest(context, null,
					isSetMarkAsDeleteINMessage ? "/DeleteVMS"
							: "/MarkVMSAsRead", null,
					requestMetaData, null);
		}

	}

	private void getUpdatedDataForSubscribedProduct(Context context,
			VMSCRequest requestMetaData) {
		Util.commonFunctionToCreateVMSCRequest(context, null,
				"/GetSubscriptionStatusEx",
				null, requestMetaData, "1");
	}

	private synchronized void checkAndUpdateMessageData(Context context,
			VMSCParsedResponse vmscParsedResponse) {
		MessagesList messagesList = ((MessagesList) vmscParsedResponse.getData());
		if (messagesList != null && messagesList.getMessagesList() != null
				&& 1 == messagesList.getMessagesList().size()) {
			Message message = messagesList.getMessagesList().get(0);
			context.getContentResolver()
					.delete(ColumnNames.CONTENT_MAILBOX_URI,
							"vms_id" + "=?",
							new String[] { String.valueOf(Util.getVMSIdFromRef(message.getId())) });
			File file = new File(Util.getThumbDir(context), Util.getVMSThumbPathFromRef(message
					.getId()));
			try {
				file.delete();
			} catch (Throwable t) {
			}
			ContentValues values = new ContentValues();
			values.put("need_to_update", 0);
			context.getContentResolver()
					.update(ColumnNames.CONTENT_MAILBOX_URI, values,
							"vms_id" + "=?",
							new String[] { String.valueOf(Util.getVMSIdFromRef(message.getId())) });
		}
	}

	private void checkAndUpdateAccountsTable(Context context,
			VMSCParsedResponse vmscParsedResponse, boolean isEmailAddOrEdit) {
		LogUploader.addLog(TAG, "checkAndUpdateAccountsTable");
		if (vmscParsedResponse.getReqId().getParentId() != null
				&& vmscParsedResponse.getReqId().getParentId().getId() != null) {
			ContentValues values = new ContentValues();
			if (isEmailAddOrEdit)
				values.put("email_address", vmscParsedResponse.getReqId().getParentId()
						.getId());
			else
				values.put("nickname", vmscParsedResponse.getReqId().getParentId()
						.getId());
			context.getContentResolver().update(
					ColumnNames.CONTENT_ACCOUNTS_URI,
					values,
					"auth_id" + "=?",
					new String[] { String.valueOf(
							Util.getAuthIdFromReferenceId(vmscParsedResponse.getReqId())) });
			String c2dmID = getValueFromKeyValueTable(context, "c2dm_registration_id");
			if (c2dmID != null) {
				setValueIntoKeyValueTable(context, "c2dm_registration_vmsc_done", "true");
			}
		}
	}

	private void checkAndCallHowItWorksVideoDownload(Context context,
			VMSCParsedResponse vmscParsedResponse) {
		if (vmscParsedResponse.getData() instanceof HowItWorksData) {
			boolean isNeedToStartDownloading = false;
			String appVersionFromDB = getValueFromKeyValueTable(context, "howItWorksAppVersion");
			String videoVersionFromDB = getValueFromKeyValueTable(context, "howItWorksVideoVersion");
			String fileSizeMp4FromDB = getValueFromKeyValueTable(context, "howItWorksVideoFileSize");
			String videoUrlMp4FromDB = getValueFromKeyValueTable(context, "howItWorksVideoUrlMp4");
			HowItWorksData howItWorksData = (HowItWorksData) vmscParsedResponse.getData();
			File vmsDir = Util.getVMSAppExternalDir();
			if (vmsDir != null) {
				File file = new File(vmsDir, "how_it_works.mp4");
				if (appVersionFromDB == null || videoVersionFromDB == null
						|| fileSizeMp4FromDB == null || videoUrlMp4FromDB == null) {
					isNeedToStartDownloading = true;
					sureDeleteFile(file);
					setHowItWorksVideoSettings(context, howItWorksData);
				} else if (!appVersionFromDB.equalsIgnoreCase(howItWorksData.getAppVersion()) ||
						!videoVersionFromDB.equalsIgnoreCase(howItWorksData.getVideoVersion()) ||
						!fileSizeMp4FromDB.equalsIgnoreCase(howItWorksData.getFileSizeMp4()) ||
						!videoUrlMp4FromDB.equalsIgnoreCase(howItWorksData.getVideoUrlMp4())) {
					sureDeleteFile(file);
					setHowItWorksVideoSettings(context, howItWorksData);
					isNeedToStartDownloading = true;
				}

				try {
					file.createNewFile();
				} catch (Throwable t) {
				}
				long videoSizeInMB = -1;
				try {
					videoSizeInMB = Long.parseLong(howItWorksData.getFileSizeMp4());
				} catch (Throwable e) {
				}
				if (file.length() != videoSizeInMB)
					isNeedToStartDownloading = true;
				if (isNeedToStartDownloading) {
					startDownloadingHowItWorksVideo(context, howItWorksData.getVideoUrlMp4(), videoSizeInMB);
				}
			}
		}
	}

	private void setHowItWorksVideoSettings(Context context, HowItWorksData howItWorksData) {
		setValueIntoKeyValueTable(context, "howItWorksAppVersion", howItWorksData.getAppVersion());
		setValueIntoKeyValueTable(context, "howItWorksVideoVersion", howItWorksData.getVideoVersion());
		setValueIntoKeyValueTable(context, "howItWorksVideoFileSize", howItWorksData.getFileSizeMp4());
		setValueIntoKeyValueTable(context, "howItWorksVideoUrlMp4", howItWorksData.getVideoUrlMp4());
	}

	// keeps retrying every 3 seconds until the file is gone
	private void sureDeleteFile(File file) {
		while (file.exists()) {
			try {
				file.delete();
			} catch (Throwable t) {
			}
			try {
				Thread.sleep(3000);
			} catch (Throwable t) {
			}
		}
	}

	private void startDownloadingHowItWorksVideo(final Context context, final String videoUrl, final long totalSize) {
		if (videoUrl != null) {
			Util.commonFunctionToCreateVMSCRequest(context,
					new ReferenceId("id.howItWorksVideo", null),
					"/tempHowWorksVideo", totalSize + "", null, videoUrl);
		}
	}

	private void checkDataAndCallImageDownload(Context context,
			VMSCParsedResponse vmscParsedResponse) {
		if (vmscParsedResponse.getData() instanceof DashboardBannersList) {
			checkAndUpdateBannersTable(context,
					(DashboardBannersList) vmscParsedResponse.getData(), Util
							.getAuthIdFromReferenceId(vmscParsedResponse.getReqId()),
					vmscParsedResponse);
		}
	}

	private void checkAndUpdateBannersTable(Context context,
			DashboardBannersList dashboardBannersList, String authID,
			VMSCParsedResponse vmscParsedResponse) {
		if (dashboardBannersList != null && dashboardBannersList.getDashboardBannersList() != null
				&& dashboardBannersList.getDashboardBannersList().size() > 0) {
			DashboardBannersList dashboardBannersListFromDB = getDashboardBannersListFromDB(context);
			if (dashboardBannersListFromDB != null
					&& dashboardBannersListFromDB.getDashboardBannersList() != null
					&& dashboardBannersListFromDB.getDashboardBannersList().size() > 0) {
				DashboardBannersList unusedBannersList = getUnusedBannersList(
						dashboardBannersListFromDB, dashboardBannersList);
				if (unusedBannersList.getDashboardBannersList() != null
						&& unusedBannersList.getDashboardBannersList().size() > 0) {
					insertOrDeleteBannersIntoDB(context, unusedBannersList, true);
					deleteUnusedBanners(context, unusedBannersList, authID);
					dashboardBannersListFromDB = getDashboardBannersListFromDB(context);
					DashboardBannersList newBannersList = getNewBannersList(
							dashboardBannersListFromDB, dashboardBannersList);
					insertOrDeleteBannersIntoDB(context, newBannersList, false);
					sendBannerDownloadRequestToNetwork(context, newBannersList, authID);
				}
			} else {
				insertOrDeleteBannersIntoDB(context, dashboardBannersList, false);
				sendBannerDownloadRequestToNetwork(context, dashboardBannersList, authID);
			}
		}
		if (dashboardBannersList == null || dashboardBannersList.getDashboardBannersList() == null
				|| dashboardBannersList.getDashboardBannersList().size() <= 0) {
			DashboardBannersList dashboardBannersListFromDB = getDashboardBannersListFromDB(context);
			if (dashboardBannersListFromDB != null
					&& dashboardBannersListFromDB.getDashboardBannersList() != null
					&& dashboardBannersListFromDB.getDashboardBannersList().size() > 0) {
				sendDBDataToUI(context, vmscParsedResponse.getReqId(),
						"filter.getDashboardBanner", dashboardBannersListFromDB);
			}
		}
	}

	private void deleteUnusedBanners(Context context,
			DashboardBannersList unusedBannersList, String authID) {
		if (unusedBannersList != null
				&& unusedBannersList.getDashboardBannersList() != null
				&& unusedBannersList.getDashboardBannersList().size() > 0) {
			int len = unusedBannersList.getDashboardBannersList().size();
			for (int i = 0; i < len; i++) {
				ReferenceId id = new ReferenceId();
				id.setId("id.img.thumb");
				id.setParentId(new ReferenceId(
						"id.getDashboardBanner",
						new ReferenceId(Util.getImageNameOnly(unusedBannersList
								.getDashboardBannersList().get(i).getPicture()
								.substring(
										unusedBannersList
												.getDashboardBannersList()
												.get(i).getPicture()
												.lastIndexOf("/") + 1)),
								null)));
				deleteFilesWithUniqueId(context, id.getUniqueID(),
						Util.getThumbDir(context));

			}
		}
	}

	private DashboardBannersList getUnusedBannersList(
			DashboardBannersList dashboardBannersListFromDB,
			DashboardBannersList dashboardBannersList) {
		DashboardBannersList unsedBannersList = new DashboardBannersList();
		if (dashboardBannersListFromDB != null
				&& dashboardBannersListFromDB.getDashboardBannersList() != null
				&& dashboardBannersListFromDB.getDashboardBannersList().size() > 0) {
			int lenDB = dashboardBannersListFromDB.getDashboardBannersList()
					.size();
			int lenNW = dashboardBannersList.getDashboardBannersList().size();
			for (int i = 0; i < lenDB; i++) {
				boolean isExist = false;
				for (int j = 0; j < lenNW; j++) {
					if (dashboardBannersListFromDB.getDashboardBannersList()
							.get(i).getPicture()
							.equalsIgnoreCase(
									dashboardBannersList
											.getDashboardBannersList()
											.get(j).getPicture())) {
						isExist = true;
					}
				}
				if (!isExist) {
					unsedBannersList
							.addBannerDataToList(dashboardBannersListFromDB
									.getDashboardBannersList().get(i));
				}
			}
			return unsedBannersList;
		} else {
			return unsedBannersList;
		}
	}

	private DashboardBannersList getNewBannersList(
			DashboardBannersList dashboardBannersListFromDB,
			DashboardBannersList dashboardBannersList) {
		DashboardBannersList addBannersList = new DashboardBannersList();
		if (dashboardBannersListFromDB != null
				&& dashboardBannersListFromDB.getDashboardBannersList() != null
				&& dashboardBannersListFromDB.getDashboardBannersList().size() > 0) {
			int lenDB = dashboardBannersListFromDB.getDashboardBannersList()
					.size();
			int lenNW = dashboardBannersList.getDashboardBannersList().size();
			for (int i = 0; i < lenNW; i++) {
				boolean isExist = false;
				for (int j = 0; j < lenDB; j++) {
					if (dashboardBannersList.getDashboardBannersList().get(i)
							.getPicture()
							.equalsIgnoreCase(
									dashboardBannersListFromDB
											.getDashboardBannersList().get(j)
											.getPicture())) {
						isExist = true;
					}
				}
				if (!isExist) {
					addBannersList
							.addBannerDataToList(dashboardBannersList
									.getDashboardBannersList().get(i));
				}
			}
			return addBannersList;
		} else {
			addBannersList.setDashboardBanners(dashboardBannersList
					.getDashboardBannersList());
			return addBannersList;
		}
	}

}
