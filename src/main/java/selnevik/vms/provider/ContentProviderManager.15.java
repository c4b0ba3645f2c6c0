package selnevik.vms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import selnevik.vms.structs.CommonContactListContainer;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.Util;
import java.util.ArrayList;

public class ContentProviderManager {

	private void callForGroupOfflineOperationOnServer(Context myContext, VMSCRequest requestMetaData) {
		ReferenceId reqId;
		Cursor cur = myContext.getContentResolver().query(ColumnNames.CONTENT_VMS_GROUPS_OPERATION_URI, null, null, null, null);
		String deleteVmsIdsInbox = "",deleteVmsIdsSend = "",readVmsIds = "",vmsId = "";
		int type = 0,operationMode = 0;

		// Rows with any other mark or mailbox value are skipped. Lists left empty send no request.
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				vmsId = cur.getString(cur.getColumnIndex("vms_id"));
				type = cur.getInt(cur.getColumnIndex("mail_box_id"));
				operationMode = cur.getInt(cur.getColumnIndex("mark"));
				// 1 = delete, 2 = mark as read; mailbox 0 = inbox, 1 = sent
				if(operationMode == 1){
					if(type == 0){
						if(deleteVmsIdsInbox.equalsIgnoreCase(""))
							deleteVmsIdsInbox = vmsId;
						else 
							deleteVmsIdsInbox = deleteVmsIdsInbox+","+vmsId;
					} else if(type == 1){
						if(deleteVmsIdsSend.equalsIgnoreCase(""))
							deleteVmsIdsSend = vmsId;
						else deleteVmsIdsSend = deleteVmsIdsSend+","+vmsId;
					}
				} else if(operationMode == 2){
					if(readVmsIds.equalsIgnoreCase(""))
						readVmsIds = vmsId;
					else readVmsIds = readVmsIds+","+vmsId;
				}
			}
		}
		
		if (cur != null)
			cur.close();
		// The same reqId is used for up to three requests, in this order: read, inbox delete, sent
		// delete. Each block sets its own parent chain before the request is created. The chain is
		// auth id -> mailbox -> marker -> comma-separated vms ids.
		reqId = new ReferenceId();
		reqId.setId("id.operationOfflineServerVMS");
		//Check if the any VMS group id need to be marked Read.
		if(!readVmsIds.equalsIgnoreCase("")){
			// ParentReq
			ReferenceId parentrefID = new ReferenceId(Util.getAuthIdFromReferenceId(requestMetaData.getReqId()), null);
			parentrefID = new ReferenceId("id.inbox", parentrefID);

			// ChildReq
			ReferenceId referencegroupType = new ReferenceId("id.GroupReadMarker", parentrefID);
			ReferenceId childrefId = new ReferenceId(readVmsIds, referencegroupType);

			// Finally Req.
			reqId.setParentId(childrefId);
			Util.commonFunctionToCreateVMSCRequest(myContext, reqId,"/MarkVMSGroupsAsReadSinceIds","filter.vms.group.offline.operation", null, null);
		} 
		
		if(!deleteVmsIdsInbox.equalsIgnoreCase("")){
			// ParentReq
			ReferenceId parentrefID = new ReferenceId(Util.getAuthIdFromReferenceId(requestMetaData.getReqId()), null);
			parentrefID = new ReferenceId("id.inbox", parentrefID);

			// ChildReq
			ReferenceId referencegroupType = new ReferenceId("id.GroupDeleteMarker", parentrefID);
			ReferenceId childrefId = new ReferenceId(deleteVmsIdsInbox, referencegroupType);
			// Finally Req.
			reqId.setParentId(childrefId);
			Util.commonFunctionToCreateVMSCRequest(myContext, reqId,"/DeleteVMSGroupsSinceIds","filter.vms.group.offline.operation", null, null);
		} 
		
		if(!deleteVmsIdsSend.equalsIgnoreCase("")) {
			// ParentReq
			ReferenceId parentrefID = new ReferenceId(Util.getAuthIdFromReferenceId(requestMetaData.getReqId()), null);
			parentrefID = new ReferenceId("id.sent", parentrefID);

			// ChildReq
			ReferenceId referencegroupType = new ReferenceId("id.GroupDeleteMarker", parentrefID);
			ReferenceId childrefId = new ReferenceId(deleteVmsIdsSend, referencegroupType);

			//  fInally Req.
			reqId.setParentId(childrefId);
			Util.commonFunctionToCreateVMSCRequest(myContext, reqId,"/DeleteVMSGroupsSinceIds","filter.vms.group.offline.operation", null, null);
		}
	}
	
	public static int callForAnyOperationOnMailBoxDB(Context myContext, Uri uri, int mailBox_type,
			String accID, String vms_id, String msisdn, ContentValues values,
			boolean isUpdateOrDelete, ReferenceId refId, boolean isMultipleRequestorSingle,
			boolean isOnBasisOfMsisdnorVms, boolean ifFromRefidOrStrings, boolean useSendDate) {
		// The clause ends in "and ", so every branch that sets goingfordatabaseoperation must
		// append a condition. With no matching flag combination the clause is left unfinished and
		// unused, and -1 is returned without touching the provider.
		String where = "mail_box_id=" + mailBox_type + " and "
				+ "acc_id=? and ";
		String[] whereArgs = new String[] { String.valueOf(accID) };
		int numberOfrowsUpdated = -1;
		boolean goingfordatabaseoperation = false;
		if (isUpdateOrDelete) {

			if (isMultipleRequestorSingle) {

				if (isOnBasisOfMsisdnorVms) {

					if (ifFromRefidOrStrings) {

						goingfordatabaseoperation = true;
						// The accID goes first and each comma-separated id after it, so the IN
						// list gets one placeholder per id. String.split always returns at least
						// one element, so the list is never empty.
						whereArgs = inClauseArgs(accID, refId.getParentId().getId());
						where = where
								+ (mailBox_type == 0 ? "from_number"
										: "to_number") + " in ("
								+ placeholders(whereArgs.length - 1) + ")";
					}

				} else if (ifFromRefidOrStrings) {
					goingfordatabaseoperation = true;
					whereArgs = inClauseArgs(accID, refId.getParentId().getId());
					where = where + "vms_id in ("
							+ placeholders(whereArgs.length - 1) + ")";
				}

			} else {

				if (isOnBasisOfMsisdnorVms) {

					if (!ifFromRefidOrStrings && useSendDate) {
						goingfordatabaseoperation = true;
						where = where
								+ (mailBox_type == 0 ? "from_number"
										: "to_number")
								+ " = ?"
								+ " and "
								+ "send_date"
								+ " <= ?";
						// In this branch the vms_id argument is bound to "send_date <= ?". Rows
						// for that number sent up to that value are affected, not one vms_id.
						whereArgs = new String[] { String.valueOf(accID), String.valueOf(msisdn),
								String.valueOf(vms_id) };
					}
				}

				else {
					if (!ifFromRefidOrStrings) {
						goingfordatabaseoperation = true;
						where = where + "vms_id= ?";
						whereArgs = new String[] { String.valueOf(accID), String.valueOf(vms_id) };
					}
				}
			}

			if (goingfordatabaseoperation) {
				numberOfrowsUpdated = myContext.getContentResolver()
						.update(uri, values, where, whereArgs);
			}
		}

		else {
			// This is the delete path. Unlike the update path, a single vms_id can also come from
			// refId here.
			if (isMultipleRequestorSingle) {

				if (isOnBasisOfMsisdnorVms) {

					if (ifFromRefidOrStrings) {
						goingfordatabaseoperation = true;
						whereArgs = inClauseArgs(accID, refId.getParentId().getId());
						where = where
								+ (mailBox_type == 0 ? "from_number"
										: "to_number") + " in ("
								+ placeholders(whereArgs.length - 1) + ")";
					}

				} else if (ifFromRefidOrStrings) {
					goingfordatabaseoperation = true;
					whereArgs = inClauseArgs(accID, refId.getParentId().getId());
					where = where + "vms_id in ("
							+ placeholders(whereArgs.length - 1) + ")";
				}

			} else {

				if (isOnBasisOfMsisdnorVms) {

					if (!ifFromRefidOrStrings && useSendDate) {
						goingfordatabaseoperation = true;

						where = where
								+ (mailBox_type == 0 ? "from_number"
										: "to_number")
								+ " = ?"
								+ " and "
								+ "send_date"
								+ " <= ?";
						whereArgs = new String[] { String.valueOf(accID), String.valueOf(msisdn),
								String.valueOf(vms_id) };
					}

				} else {

					// On basis of VMS ID
					if (ifFromRefidOrStrings) {
						goingfordatabaseoperation = true;
						where = where + "vms_id=?";
						whereArgs = new String[] { String.valueOf(accID),
								String.valueOf(refId.getParentId().getId()) };
					} else {
						goingfordatabaseoperation = true;
						where = where + "vms_id= ?";
						whereArgs = new String[] { String.valueOf(accID), String.valueOf(vms_id) };
					}

				}

			}

			if (goingfordatabaseoperation) {
				numberOfrowsUpdated = myContext.getContentResolver().delete(
						uri, where, whereArgs);
			}
		}

		return numberOfrowsUpdated;
	}

	/**
	 * Builds bind args for an IN clause. For accID "7" and idList "'a', b" this gives ["7", "a",
	 * "b"]: each id is trimmed and one pair of surrounding single quotes is dropped. A null idList
	 * becomes the single id "null".
	 */
	private static String[] inClauseArgs(String accID, String idList) {
		String[] ids = String.valueOf(idList).split(",");
		String[] args = new String[ids.length + 1];
		args[0] = String.valueOf(accID);
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i].trim();
			if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'"))
				id = id.substring(1, id.length() - 1);
			args[i + 1] = id;
		}
		return args;
	}

	/**
	 * For example, placeholders(3) gives "?,?,?". The count must equal the number of id args,
	 * which is args.length - 1.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}
	
	/*
	 * Insert a new group and update exsisting group timestamp.
	 */
	public static void insertCheckNewGroup(Context myContext, VMSUploadRequest vmsUploadRequest) {
		ArrayList<CommonContactsData> cData = new ArrayList<CommonContactsData>();
		ArrayList<CommonContactsData> cDataBlogger = new ArrayList<CommonContactsData>();
		Cursor cur;
		ContentValues values;
		CommonContactListContainer cl = vmsUploadRequest.getSelectedContactsArrayForSendingVMS();

		if (cl != null && cl.getCommonContactList().size() > 0) {
			for (CommonContactsData cn : cl.getCommonContactList()) {
				if (cn.getContact_type() == 1 || cn.getContact_type() == 2) {
					//Check for mobile number and Email addresses.
					cData.add(cn);
				} else if (cn.getContact_type() == 4) {
					//Check for blogger profile.
					cDataBlogger.add(cn);
				} else if (cn.getContact_type() == 3) {
					//Check group type.
					cData = getGroupsContacts(myContext, cn.getGroup_id(), cData);
				}
			}

			if (cDataBlogger != null && cDataBlogger.size() > 0) {
				for (CommonContactsData cdb : cDataBlogger) {
					// Each blogger profile is kept as its own count=0 row, never inside a
					// multi-contact group. A row that already exists only gets its timestamp
					// updated.
					cur = myContext.getContentResolver().query(
									ColumnNames.CONTENT_SEND_GROUPS_INFO_URI,
									null,
									"count = 0  and number = ?",
									new String[] { String.valueOf(cdb.getMsisdn()) }, null);

					if (cur != null && cur.getCount() > 0) {
						cur.moveToFirst();
						updateAccessedGroupTime(myContext, cur.getInt(cur.getColumnIndex("_id")));
					} else {
						values = new ContentValues();
						if (cdb.getName() != null && !cdb.getName().equalsIgnoreCase("")) {
							values.put("name", cdb.getName());
						} else {
							// If the name is null or empty, the msisdn is shown as the name.
							values.put("name", cdb.getMsisdn());
						}
						values.put("count", 0);
						values.put("number", cdb.getNumber());
						values.put("time_stamp", Util.getCurentDateTimeForGroups());
						values.put("type", cdb.getContact_type());
						values.put("msisdn", cdb.getMsisdn());
						values.put("email", cdb.getEmail());
						values.put("contact_id", cdb.getContact_id());
						myContext.getContentResolver().insert(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, values);
					}
					if (cur != null)
						cur.close();
				}

			}
			if (cData != null && cData.size() > 0) {
				//Check for duplicates
				if (cData.size() > 1)
					cData = checkDuplicates(cData);
				//Checks whether the list is already there in the database or not.
				if (!isGroupsAlreadyExists(myContext, cData)) {
					if (cData != null) {
						addNewSentGroup(myContext, cData);
					}
				}
			}
		}

	}
	
	/*
	 * Insert a new group to the database.
	 */
	public static void addNewSentGroup(Context myContext, ArrayList<CommonContactsData> cData) {
		Cursor cursor;
		ContentValues values, valuesTemp;
		CommonContactListContainer cList = new CommonContactListContainer();
		cList.setCommonContactList(cData);
		cursor = myContext.getContentResolver().query(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, null,
				"count != 1 and count != 0", null,
				"time_stamp DESC");

		// Keep at most 50 multi-contact groups: drop the oldest one.
		if (cursor != null && cursor.getCount() >= 50) {
			cursor.moveToLast();
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			myContext.getContentResolver().delete(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, "_id=" + id, null);
			myContext.getContentResolver().delete(ColumnNames.CONTENT_SEND_GROUPS_URI, "group_id=" + id, null);
		}
		if (cursor != null)
			cursor.close();
		values = new ContentValues();
		values.put("name", Util.getNamesListFromRecipientsList(cList));

		values.put("count", cData.size());
		values.put("time_stamp", Util.getCurentDateTimeForGroups());
		values.put("type", 3);
		myContext.getContentResolver().insert(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, values);

		// The new group's _id is read from the last row of this unsorted query, which assumes the
		// row just inserted comes last. If the table is empty, members are stored with group_id
		// -1.
		cursor = myContext.getContentResolver().query(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, null, null, null, null);
		int groupID = -1;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			groupID = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		if (cursor != null)
			cursor.close();
		for (CommonContactsData m : cData) {
			valuesTemp = new ContentValues();
			valuesTemp.put("group_id", groupID);
			valuesTemp.put("contact_id", m.getContact_id());
			valuesTemp.put("name", m.getName());
			valuesTemp.put("number", m.getNumber());
			valuesTemp.put("msisdn", m.getMsisdn());
			valuesTemp.put("email", m.getEmail());
			valuesTemp.put("type", m.getContact_type());
			valuesTemp.put("is_sent", 0);
			myContext.getContentResolver().insert(ColumnNames.CONTENT_SEND_GROUPS_URI, valuesTemp);
		}
	}
	
	/*
	 * Check all some of sent groups already in db or not.
	 */
	static boolean isGroupsAlreadyExists(Context myContext, ArrayList<CommonContactsData> cData) {
		Cursor cursor = null;
		// A single contact is matched by msisdn for type 1 and by email for type 2. For any other
		// type the cursor stays null, so a new count=1 row is always inserted.
		if (cData.size() == 1) {
			CommonContactsData cDataTemp = cData.get(0);
			if (cDataTemp.getContact_type() == 1) {
				cursor = myContext.getContentResolver().query(
						ColumnNames.CONTENT_SEND_GROUPS_INFO_URI,
						null,
						"count=" + cData.size() + " and msisdn =? and type = 1",
						new String[] { String.valueOf(cDataTemp.getMsisdn()) }, null);
			} else if (cDataTemp.getContact_type() == 2) {
				cursor = myContext.getContentResolver().query(
						ColumnNames.CONTENT_SEND_GROUPS_INFO_URI,
						null,
						"count=" + cData.size() + " and email =? and type = 2",
						new String[] { String.valueOf(cDataTemp.getEmail()) }, null);
			}

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				updateAccessedGroupTime(myContext, cursor.getInt(cursor.getColumnIndex("_id")));
			} else {
				ContentValues values = new ContentValues();
				values.put("name", cDataTemp.getName());
				values.put("count", 1);
				values.put("number", cDataTemp.getNumber());
				values.put("time_stamp", Util.getCurentDateTimeForGroups());
				values.put("type", cDataTemp.getContact_type());
				values.put("msisdn", cDataTemp.getMsisdn());
				values.put("email", cDataTemp.getEmail());
				values.put("contact_id", cDataTemp.getContact_id());
				myContext.getContentResolver().insert(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, values);
			}
			if (cursor != null)
				cursor.close();
			return true;
		} else if (cData.size() > 1) {

			// Only groups with the same member count are candidates. Each candidate's members are
			// loaded and compared.
			cursor = myContext.getContentResolver().query(
					ColumnNames.CONTENT_SEND_GROUPS_INFO_URI,
					null,
					"count=" + cData.size(), null, null);

			ArrayList<CommonContactsData> cTemp;
			if (cData != null && cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					cTemp = getGroupsContacts(myContext, cursor.getInt(cursor.getColumnIndex("_id")), null);
					if (cTemp != null && isListsAreSamecompare(cData, cTemp)) {

						updateAccessedGroupTime(myContext, cursor.getInt(cursor.getColumnIndex("_id")));
						cursor.close();
						return true;
					}
				}
			}
		}
		if (cursor != null)
			cursor.close();
		return false;
	}
	
	/*
	 * Compare Two Arraylist.
	 */
	static boolean isListsAreSamecompare(ArrayList<CommonContactsData> cTemp1, ArrayList<CommonContactsData> cTemp2) {
		boolean isSame = true;
		for (int i = 0; i < cTemp1.size(); i++) {
			CommonContactsData cTempFunction1 = cTemp1.get(i);
			for (int j = 0; j < cTemp2.size(); j++) {
				CommonContactsData cTempFunction2 = cTemp2.get(j);

				if (cTempFunction1.getContact_type() == cTempFunction2.getContact_type()) {
					if (cTempFunction1.getContact_type() == 1) {
						// Phone contacts match when either the number or the msisdn is equal,
						// ignoring case.
						if (cTempFunction1.getNumber().equalsIgnoreCase(cTempFunction2.getNumber())
								|| cTempFunction1.getMsisdn().equalsIgnoreCase(cTempFunction2.getMsisdn())) {

							// This removes from cTemp2, so the caller's list is consumed. The
							// lists count as equal only when every stored member was matched by
							// some entry in cTemp1.
							cTemp2.remove(j);
						}

					} else if (cTempFunction1.getContact_type() == 2) {
						if (cTempFunction1.getEmail().equalsIgnoreCase(cTempFunction2.getEmail())) {

							cTemp2.remove(j);
						}
					}
				}
			}
		}

		isSame = cTemp2.size() == 0 ? true : false;
		return isSame;
	}
	
	/*
	 * Check for duplicates in arraylist for the contacts sent to server for sending vms.
	 */
	static ArrayList<CommonContactsData> checkDuplicates(ArrayList<CommonContactsData> cData) {
		for (int i = 0; i < cData.size(); i++) {
			CommonContactsData cTemp = cData.get(i);
			for (int j = i + 1; j < cData.size(); j++) {
				CommonContactsData cTemp2 = cData.get(j);
				if (cTemp.getContact_type() == cTemp2.getContact_type()) {
					if (cTemp.getContact_type() == 1) {
						if (cTemp.getNumber().equalsIgnoreCase(cTemp2.getNumber())
								|| cTemp.getMsisdn().equalsIgnoreCase(cTemp2.getMsisdn())) {
							// Only the later entry is dropped, so the first occurrence is kept.
							// The step back re-checks the element that shifted into index j.
							cData.remove(j);
							j = j - 1;
						}
					} else if (cTemp.getContact_type() == 2) {
						if (cTemp.getEmail().equalsIgnoreCase(cTemp2.getEmail())) {
							cData.remove(j);
							j = j - 1;
						}
					}
				}
			}
		}
		return cData;
	}
	
	/*
	 * Update Timestamp when it is accessed.
	 */
	public static void updateAccessedGroupTime(Context myContext, int groupID) {
		ContentValues values = new ContentValues();
		// A fresh timestamp keeps this group from being the oldest one evicted when the 50-group
		// cap in addNewSentGroup is hit.
		values.put("time_stamp", Util.getCurentDateTimeForGroups());
		myContext.getContentResolver().update(ColumnNames.CONTENT_SEND_GROUPS_INFO_URI, values, "_id=" + groupID, null);
	}
	
	/*
	 * Returns the Arraylist for selected send groups.
	 */
	public static ArrayList<CommonContactsData> getGroupsContacts(Context myContext, int groupID,
			ArrayList<CommonContactsData> cData) {
		// With cData null, a new list is filled and returned. Otherwise rows are appended to cData
		// and cData is returned. With no rows or a null cursor, the result is empty or cData
		// unchanged.
		ArrayList<CommonContactsData> cTemp = null;
		if (cData == null)
			cTemp = new ArrayList<CommonContactsData>();
		Cursor cursor = myContext.getContentResolver().query(ColumnNames.CONTENT_SEND_GROUPS_URI, null,
				"group_id=" + groupID, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					CommonContactsData contactData = new CommonContactsData();
					contactData.setName(cursor.getString(cursor.getColumnIndex("name")));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					contactData.setContact_type(type);
					// Number and msisdn are read only for type 1 and email only for type 2. The
					// other fields stay unset.
					if (type == 1) {
						contactData.setNumber(cursor.getString(cursor.getColumnIndex("number")));
						contactData.setMsisdn(cursor.getString(cursor.getColumnIndex("msisdn")));
					} else if (type == 2) {
						contactData.setEmail(cursor.getString(cursor.getColumnIndex("email")));
					}
					contactData.setContact_id(cursor.getInt(cursor.getColumnIndex("contact_id")));
					contactData.setGroup_id(groupID);

					if (cData == null && cTemp != null)
						cTemp.add(contactData);
					else if (cData != null && cTemp == null)
						cData.add(contactData);

				}
			}
			cursor.close();
		}
		if (cData == null && cTemp != null)
			return cTemp;
		else if (cData != null && cTemp == null)
			return cData;
		else
			return null;
	}

}
