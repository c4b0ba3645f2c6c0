package selnevik.vms.parser;

import static selnevik.vms.constants.VMSCXmlResponseConstants.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.ApplicationFormDataList;
import selnevik.vms.structs.ApplicationFormStructure;
import selnevik.vms.structs.ApplicationUpdationInfo;
import selnevik.vms.structs.Comment;
import selnevik.vms.structs.CommentsList;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.DashboardBannerData;
import selnevik.vms.structs.DashboardBannersList;
import selnevik.vms.structs.GetActionList;
import selnevik.vms.structs.GetActions;
import selnevik.vms.structs.GroupsMediaBank;
import selnevik.vms.structs.GroupsMediaBankList;
import selnevik.vms.structs.HttpRequestAttributes;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.MediaBankCategoriesList;
import selnevik.vms.structs.MediaBankCategory;
import selnevik.vms.structs.MediaBankMessage;
import selnevik.vms.structs.MediaBankMessagesList;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.MessageCount;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ProductCategoriesList;
import selnevik.vms.structs.ProductCategory;
import selnevik.vms.structs.RadioDataObject;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.StringClass;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.SubscriptionList;
import selnevik.vms.structs.UserInfo;
import selnevik.vms.structs.UserNameExist;
import selnevik.vms.structs.UserProfile;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCResponse;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.Util;

/**
 * Turns VMSC responses into the structs the provider and the screens read.
 *
 * <h3>The response envelope (the contract every server, real or stand-in, follows)</h3>
 * Every VMSC reply is one XML document; names are the constants of VMSCXmlResponseConstants and
 * are case-sensitive:
 * <pre>
 * &lt;vmsc&gt;                              root (the vmsb.asmx subscription service uses &lt;vmsb&gt;;
 *                                     the root's name is not checked)
 *   &lt;response code="0"/&gt;              status, a VMSCResponseStatus code: 0 success, 21 success
 *                                     with no record, 2 invalid parameters, 16 chunk expired,
 *                                     19 invalid number, 10001 Facebook/Twitter auth failed,
 *                                     90001 not a StatOil employee, -1 internal error. The
 *                                     element text is read when the attribute is missing; no
 *                                     status at all gives UNKNOWN_STATUS.
 *   &lt;responsedata&gt;42&lt;/responsedata&gt;   a scalar result (counts, new like id, user name taken 1/0,
 *                                     bytes already uploaded, chunk key)
 *   ...data elements...               direct children of the root
 * &lt;/vmsc&gt;
 * </pre>
 * <ul>
 * <li>A record is an element whose fields are child elements holding text, e.g.
 * <code>&lt;message&gt;&lt;vmsid&gt;7&lt;/vmsid&gt;&lt;from&gt;4799..&lt;/from&gt;...&lt;/message&gt;</code>.
 * A missing field keeps the struct's default; numbers are decimal; booleans are "1"/"true".</li>
 * <li>A list is a container element directly under the root holding repeated records:
 * accounts/account, messages/message (also the action list), comments/comment,
 * products/product, subscriptions/subscription, productcategories/productcategory (may nest),
 * categories/category, groups/group, banners/banner, countries/country, questions/question.
 * List totals (totalmessages, totalgroups, TotalQuestions, servertime, likescount, likeid) sit
 * directly under the root, as do the fields of single records that have no container
 * (CheckMsisdnExist's user fields, the app version fields, formid, vmsid).</li>
 * <li>Media links: <code>&lt;files&gt;&lt;file type="jpg|mp4|3gp|flv" url=".."/&gt;&lt;/files&gt;</code>;
 * pre/post roll promos hold their <code>&lt;file&gt;</code> elements directly.
 * Sized images: <code>&lt;image w=".." h=".." url=".."/&gt;</code>, the closest to the screen wins.</li>
 * <li>Dates are text as the server sends them (yyyy-MM-ddTHH:mm:ss, UTC).</li>
 * </ul>
 * Image, picture and video downloads are not XML: their raw body is saved to a file.
 *
 * <h3>Rules every method keeps</h3>
 * It never throws and never returns null. A body that was read gives NO_ERROR with the status
 * from the document, and the data struct only when the status is SUCCESS; a body that could not
 * be read gives SERVER_BAD_RESPONSE and no data. The upload steps always hand back the
 * VMSUploadRequest they were given as data, because the outbox handler moves on from it.
 */
public class Parser {
	private static final String TAG = Parser.class.getSimpleName();

	/** Reference-id level placed above a message's vms id (Util.getVMSIdFromRef looks for it). */
	private static final String REF_VMS_ID = "id.VmsId";
	private static final String REF_PRODUCTS = "id.products";
	private static final String REF_CATEGORIES = "id.categories";

	public Parser() {
	}

	// ------------------------------------------------------------------------------------------
	// Downloads saved as files (the body is raw bytes)
	// ------------------------------------------------------------------------------------------

	/**
	 * Saves a thumbnail into Util.getThumbDir under the name the readers look it up by, and
	 * returns that name (relative to the thumb dir) as the path.
	 */
	public VMSCParsedResponse parseThumbDataAndSaveToLocal(Context context, VMSCRequest httpRequest,
			VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest == null ? null : httpRequest.getReqId();
		String name = null;
		try {
			if (Util.getVMSIdFromRef(reqId) != null) {
				name = Util.getVMSThumbPathFromRef(reqId);
			} else if (Util.ifImageofPopularProduct(reqId)) {
				name = Util.getVMSPopularProductThumbPathFromRef(reqId);
			} else if (Util.getProductIdFromRef(reqId) != null) {
				name = Util.getVMSProductThumbPathFromRef(reqId);
			} else if (reqId != null) {
				name = reqId.getUniqueID();
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
		File file = (context == null || name == null) ? null : new File(Util.getThumbDir(context), name);
		return saveBody(httpResponse, reqId, file, name, name);
	}

	/** Saves a picture message's full picture where Util.copyImageToSdCard puts it. */
	public VMSCParsedResponse parsePictureDataAndSaveToLocal(Context context, VMSCRequest httpRequest,
			VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest == null ? null : httpRequest.getReqId();
		String vmsId = parentId(reqId);
		File file = null;
		if (vmsId != null) {
			file = new File(Environment.getExternalStorageDirectory().toString()
					+ VMSConstants.folderForMessagePictures, vmsId + VMSConstants.picExtension);
		}
		return saveBody(httpResponse, reqId, file, vmsId, file == null ? null : file.getAbsolutePath());
	}

	/** Saves the profile picture thumbnail to the absolute path carried by the request's parent. */
	public VMSCParsedResponse parseProfileThumbDataAndSaveToLocal(Context context, VMSCRequest httpRequest,
			VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest == null ? null : httpRequest.getReqId();
		String path = parentId(reqId);
		File file = path == null ? null : new File(path);
		return saveBody(httpResponse, reqId, file, file == null ? null : file.getName(), path);
	}

	/**
	 * Appends a resumed download (the how-it-works video) to the request's resume file. It is
	 * called whatever the transport result, so errors are passed through. 206 appends, 200 starts
	 * the file again, 416 means there is nothing left to fetch. SUCCESS once the file has the
	 * expected size.
	 */
	public VMSCParsedResponse parseVideoDataAndSaveToLocal(Context context, VMSCRequest httpRequest,
			VMSCResponse httpResponse) {
		VMSCParsedResponse vpr = new VMSCParsedResponse();
		try {
			vpr.setReqId(httpRequest.getReqId());
			NetworkStatus transport = httpResponse.getErrorCode();
			if (NetworkStatus.NO_ERROR != transport || httpResponse.getHttpConn() == null) {
				vpr.setErrorCode(NetworkStatus.NO_ERROR == transport || NetworkStatus.UNKNOWN == transport
						? NetworkStatus.SERVER_BAD_RESPONSE : transport);
				return vpr;
			}
			HttpRequestAttributes attrib = httpRequest.getHttpAttrib();
			File file = new File(attrib.getResumeDownloadFilePath().trim());
			int status = httpResponse.getHttpConn().getStatusLine().getStatusCode();
			if (206 == status || 200 == status) {
				writeBody(httpResponse, file, 206 == status);
			} else if (416 != status) {
				vpr.setErrorCode(404 == status ? NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404
						: NetworkStatus.SERVER_RESPONSE_NOT_EQUAL_TO_200);
				return vpr;
			}
			long expected = attrib.getResumeDownloadFileSize();
			if (expected < 0 || file.length() == expected) {
				vpr.setErrorCode(NetworkStatus.NO_ERROR);
				vpr.setResponseCode(VMSCResponseStatus.SUCCESS);
			} else {
				vpr.setErrorCode(NetworkStatus.SERVER_BAD_RESPONSE);
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
			vpr.setErrorCode(NetworkStatus.SERVER_BAD_RESPONSE);
		}
		return vpr;
	}

	// ------------------------------------------------------------------------------------------
	// Outbox upload steps (data is always the same VMSUploadRequest)
	// ------------------------------------------------------------------------------------------

	/** getvideo.ashx: &lt;responsedata&gt; holds the bytes already received, kept as the Range header. */
	public VMSCParsedResponse parseGetVideoResponse(VMSCResponse httpResponse, VMSCRequest httpRequest) {
		return parseUploadStep(httpResponse, httpRequest, (root, upload) -> {
			long received = longValue(root, TAG_RESPONSE_DATA, 0);
			if (upload.getHttpHeaders() == null) {
				upload.setHttpHeaders(new HashMap<String, String>());
			}
			upload.getHttpHeaders().put("Range", String.valueOf(received < 0 ? 0 : received));
		});
	}

	/** postvideo.ashx: &lt;responsedata&gt; holds the chunk key (the stream name). */
	public VMSCParsedResponse parsePostVideoResponse(VMSCResponse httpResponse, VMSCRequest httpRequest) {
		return parseUploadStep(httpResponse, httpRequest, (root, upload) -> {
			upload.setChunkKey(required(text(root, TAG_RESPONSE_DATA), TAG_RESPONSE_DATA));
			upload.setChunkKeyCreationTime(System.currentTimeMillis());
		});
	}

	/** CreateVMSFromStream: &lt;vmsid&gt; of the created message. */
	public VMSCParsedResponse parseCreateVMSFromChunk(VMSCResponse httpResponse, VMSCRequest httpRequest) {
		return parseUploadStep(httpResponse, httpRequest, (root, upload) -> {
			upload.setCreatedVMSId(required(text(root, TAG_VMS_ID), TAG_VMS_ID));
		});
	}

	/** SendMultiVMSEx / ShareProduct: status only; an optional &lt;vmsid&gt; refreshes the created id. */
	public VMSCParsedResponse parseSendMultiVMSExResponse(VMSCResponse httpResponse, VMSCRequest httpRequest) {
		return parseUploadStep(httpResponse, httpRequest, (root, upload) -> {
			String vmsId = nonEmpty(text(root, TAG_VMS_ID));
			if (vmsId != null) {
				upload.setCreatedVMSId(vmsId);
			}
		});
	}

	/** ShareVMS (Facebook or Twitter): status only. */
	public VMSCParsedResponse parseFacebookPostResponse(VMSCResponse httpResponse, VMSCRequest httpRequest) {
		return parseUploadStep(httpResponse, httpRequest, null);
	}

	/** DIRCreateJobs and SubmitStatoilJobRequest: status only. */
	public VMSCParsedResponse parseSendVMS(VMSCResponse httpResponse, VMSCRequest httpRequest) {
		return parseUploadStep(httpResponse, httpRequest, null);
	}

	// ------------------------------------------------------------------------------------------
	// Accounts, registration and user
	// ------------------------------------------------------------------------------------------

	/** GetUserInfo and the accounts list: &lt;accounts&gt;&lt;account&gt;, optional splash &lt;image&gt;s. */
	public VMSCParsedResponse parseAccountsData(VMSCResponse httpResponse, int displayWidth, int displayHeight) {
		return parse(httpResponse, reqIdOf(httpResponse), root -> {
			AccountsList accounts = readAccounts(root);
			accounts.setSplashUrl(bestImageUrl(root, displayWidth, displayHeight));
			return accounts;
		});
	}

	/** DeviceAuthentication: the same accounts list. */
	public VMSCParsedResponse parseDeviceAuthenticationData(VMSCResponse httpResponse) {
		return parse(httpResponse, reqIdOf(httpResponse), root -> readAccounts(root));
	}

	/** CheckMsisdnExist: the user fields directly under the root. */
	public VMSCParsedResponse parseCheckMsisdnExistData(VMSCResponse httpResponse) {
		return parse(httpResponse, reqIdOf(httpResponse), root -> {
			UserInfo user = new UserInfo();
			user.setAuth_id(text(root, TAG_USER_ACCOUNT_ID));
			user.setShortCode(text(root, TAG_SHORTCODE));
			user.setUserName(text(root, TAG_USERNAME));
			user.setNickname(text(root, TAG_NICKNAME));
			user.setMsisdn(text(root, TAG_MSISDN));
			user.setEmail_address(text(root, TAG_EMAIL));
			user.setIsoCountryCode(text(root, TAG_ISO_COUNTRY_CODE));
			user.setHas_password(boolValue(root, TAG_HAS_PASSWORD) ? 1 : 0);
			return user;
		});
	}

	/** CheckUsernameExist: &lt;responsedata&gt; 1 when the name is taken, 0 when free. */
	public VMSCParsedResponse parseCheckUserNameExist(VMSCResponse httpResponse) {
		return parse(httpResponse, reqIdOf(httpResponse), root -> {
			UserNameExist exist = new UserNameExist();
			exist.setUserNameExist(intValue(root, TAG_RESPONSE_DATA, 0));
			return exist;
		});
	}

	/** GetUserProfile: one &lt;profile&gt; record. */
	public VMSCParsedResponse parseUserProfileData(VMSCResponse httpResponse) {
		return parse(httpResponse, reqIdOf(httpResponse), root -> {
			Element p = root.child(TAG_PROFILE);
			UserProfile profile = new UserProfile();
			profile.setName(text(p, TAG_NAME));
			profile.setDesc(text(p, TAG_DESCRIPTION));
			profile.setDob(text(p, TAG_BIRTH));
			profile.setGender(intValue(p, TAG_SEX, 0));
			profile.setAddress(text(p, TAG_ADDRESS));
			profile.setCity(text(p, TAG_CITY));
			profile.setZip(text(p, TAG_ZIP));
			profile.setProfile_type(intValue(p, TAG_TYPE, 0));
			profile.setLongDesc(text(p, TAG_LONGDESC));
			profile.setImageURLFromVMSC(nonEmpty(text(p, TAG_IMAGE)));
			profile.setThumbnailURLFromVMSC(nonEmpty(text(p, TAG_THUMBNAIL)));
			profile.setCountryCode(text(p, TAG_ISO_COUNTRY_CODE));
			profile.setLongitude(text(p, TAG_LONGITUDE));
			profile.setLatitude(text(p, TAG_LATITUDE));
			profile.setCreationDate(text(p, TAG_CREATED));
			profile.setLastUpdated(text(p, TAG_LAST_UPDATED));
			return profile;
		});
	}

	/** Calls that answer with a status only. */
	public VMSCParsedResponse parseResponseStatus(VMSCResponse httpResponse) {
		return parse(httpResponse, reqIdOf(httpResponse), null);
	}

	/** Version check: the version fields directly under the root; appversion is required. */
	public VMSCParsedResponse parseGetCurrentAppVersion(VMSCResponse httpResponse) {
		return parse(httpResponse, reqIdOf(httpResponse), root -> {
			ApplicationUpdationInfo info = new ApplicationUpdationInfo();
			info.setAppVersion(required(text(root, TAG_APP_VERSION), TAG_APP_VERSION));
			info.setVideoVersion(text(root, TAG_VIDEO_VERSION));
			info.setVideoUrlMp4(text(root, TAG_VIDEO_URL_MP4));
			info.setFileSizeMp4(text(root, TAG_FILE_SIZE_MP4));
			info.setVideoUrl3gp(text(root, TAG_VIDEO_URL_3GP));
			info.setFileSize3gp(text(root, TAG_FILE_SIZE_3GP));
			return info;
		});
	}

	// ------------------------------------------------------------------------------------------
	// Messages and counters
	// ------------------------------------------------------------------------------------------

	/** Counters, and the new like id for /Like: &lt;responsedata&gt;. */
	public VMSCParsedResponse parseInboxUnreadCount(VMSCResponse httpResponse) {
		return parse(httpResponse, reqIdOf(httpResponse), root -> {
			MessageCount count = new MessageCount();
			count.setMessageCount(intValue(root, TAG_RESPONSE_DATA, -1));
			return count;
		});
	}

	/** &lt;messages&gt;&lt;message&gt; plus &lt;totalmessages&gt;. */
	public VMSCParsedResponse parseMessagesExData(VMSCRequest httpRequest, VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest.getReqId();
		return parse(httpResponse, reqId, root -> {
			MessagesList list = new MessagesList();
			List<Element> items = items(root, TAG_MESSAGES, TAG_MESSAGE);
			for (Element e : items) {
				list.addMessage(readMessage(e, reqId));
			}
			list.setTotalGroupedMessages(intValue(root, TAG_TM_TOTAL_MESSAGES, items.size()));
			return list;
		});
	}

	/** Action list: &lt;servertime&gt; plus the actions as &lt;messages&gt;&lt;message&gt;. */
	public VMSCParsedResponse parseGetActionList(VMSCResponse httpResponse) {
		return parse(httpResponse, reqIdOf(httpResponse), root -> {
			GetActionList list = new GetActionList();
			list.setSyncTime(text(root, TAG_SERVER_TIME));
			for (Element e : items(root, TAG_MESSAGES, TAG_MESSAGE)) {
				GetActions action = new GetActions();
				action.setId(text(e, TAG_ID));
				action.setVmsId(text(e, TAG_VMS_ID));
				action.setReaddate(text(e, TAG_READ_DATE));
				action.setMsisdn(text(e, TAG_MSISDN));
				action.setMsgType(intValue(e, TAG_MSG_TYPE, 0));
				action.setType(intValue(e, TAG_TYPE, 0));
				action.setCommentId(text(e, TAG_COMMENT_ID));
				list.addAction(action);
			}
			return list;
		});
	}

	/** &lt;likescount&gt;, &lt;likeid&gt; and &lt;comments&gt;&lt;comment&gt;. */
	public VMSCParsedResponse parseCommentsData(VMSCRequest httpRequest, VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest.getReqId();
		return parse(httpResponse, reqId, root -> {
			CommentsList list = new CommentsList();
			list.setLikesCount(intValue(root, TAG_LIKES_COUNT, -1));
			list.setLikeId(intValue(root, TAG_LIKE_ID, -1));
			for (Element e : items(root, TAG_COMMENTS, TAG_COMMENT)) {
				Comment comment = new Comment();
				comment.setId(new ReferenceId(text(e, TAG_COMMENT_ID), reqId));
				comment.setText(text(e, TAG_TEXT));
				comment.setUserName(text(e, TAG_USERNAME));
				comment.setCreated(text(e, TAG_CREATED));
				comment.setCommentOwner(boolValue(e, TAG_OWNER));
				list.addComment(comment);
			}
			return list;
		});
	}

	// ------------------------------------------------------------------------------------------
	// Products
	// ------------------------------------------------------------------------------------------

	/** GetProducts / GetProductInfo: &lt;products&gt;&lt;product&gt;, category taken from the request. */
	public VMSCParsedResponse parseProductsList(Context context, VMSCRequest httpRequest,
			VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest.getReqId();
		return parse(httpResponse, reqId, root -> {
			String categoryId = parentId(reqId);
			SubscriptionList list = new SubscriptionList();
			for (Element e : sortedProducts(root)) {
				SubscriptionData product = readProduct(e, reqId);
				if (categoryId != null) {
					product.setCategory(categoryId);
				}
				list.addSubscriptionData(product);
			}
			return list;
		});
	}

	/** GetPopularChannels: products with their promo videos in &lt;files&gt;. */
	public VMSCParsedResponse parsePopularProductsList(Context context, VMSCRequest httpRequest,
			VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest.getReqId();
		return parse(httpResponse, reqId, root -> {
			SubscriptionList list = new SubscriptionList();
			for (Element e : sortedProducts(root)) {
				SubscriptionData product = readProduct(e, reqId);
				Map<String, String> files = files(e.child(TAG_FILES));
				product.setPromoVideoMp4(files.get(VAL_MP4));
				product.setPromoVideoFlv(files.get(VAL_FLV));
				list.addSubscriptionData(product);
			}
			return list;
		});
	}

	/** &lt;productcategories&gt;&lt;productcategory&gt;, nested ones flattened, sorted by sortorder. */
	public VMSCParsedResponse parseProductCategories(Context context, VMSCRequest httpRequest,
			VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest.getReqId();
		return parse(httpResponse, reqId, root -> {
			ProductCategoriesList list = new ProductCategoriesList();
			for (Element e : items(root, TAG_PRODUCT_CATEGORIES, TAG_PRODUCT_CATEGORY)) {
				addProductCategory(list, e, "0", reqId);
			}
			Collections.sort(list.getCategoryArr(), (a, b) -> Integer.compare(a.getSortOrder(), b.getSortOrder()));
			return list;
		});
	}

	/** GetSubscriptions: &lt;subscriptions&gt;&lt;subscription&gt; (product fields plus dates and flags). */
	public VMSCParsedResponse parseSubscriptionList(Context context, VMSCRequest httpRequest,
			VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest.getReqId();
		return parse(httpResponse, reqId, root -> {
			SubscriptionList list = new SubscriptionList();
			for (Element e : items(root, TAG_SUBSCRIPTIONS, TAG_SUBSCRIPTION)) {
				list.addSubscriptionData(readProduct(e, reqId));
			}
			return list;
		});
	}

	/**
	 * GetSubscriptionStatusEx for one product (the request's parent): active when a
	 * &lt;subscription&gt; for that product (or without a productid) is active.
	 */
	public VMSCParsedResponse parseGetIfProductSubscribed(Context context, VMSCRequest httpRequest,
			VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest.getReqId();
		return parse(httpResponse, reqId, root -> {
			ReferenceId productRef = reqId == null ? null : reqId.getParentId();
			SubscriptionData result = null;
			for (Element e : items(root, TAG_SUBSCRIPTIONS, TAG_SUBSCRIPTION)) {
				String productId = nonEmpty(text(e, TAG_PRODUCT_ID));
				if (productRef == null || productId == null || productId.equals(productRef.getId())) {
					result = readProduct(e, reqId);
					if (result.isActive()) {
						break;
					}
				}
			}
			if (result == null) {
				result = new SubscriptionData();
				result.setActive(false);
			}
			if (productRef != null) {
				result.setReferenceId(productRef);
			}
			return result;
		});
	}

	/** vmsb Register/Unregister: status, and a Bundle with the request URL under "REQUEST_URL". */
	public VMSCParsedResponse parseSubscribeResponseStatus(VMSCResponse httpResponse) {
		return parse(httpResponse, reqIdOf(httpResponse), root -> {
			Bundle bundle = new Bundle();
			bundle.putString("REQUEST_URL", httpResponse.getVmscRequest() == null ? null
					: httpResponse.getVmscRequest().getUrl());
			return bundle;
		});
	}

	// ------------------------------------------------------------------------------------------
	// Media bank and dashboard
	// ------------------------------------------------------------------------------------------

	/** &lt;categories&gt;&lt;category&gt;, sorted by priority. */
	public VMSCParsedResponse parseMediaBankCategories(Context context, VMSCRequest httpRequest,
			VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest.getReqId();
		return parse(httpResponse, reqId, root -> {
			MediaBankCategoriesList list = new MediaBankCategoriesList();
			for (Element e : items(root, TAG_TM_CATEGORIES, TAG_TM_CATEGORY)) {
				MediaBankCategory category = new MediaBankCategory();
				category.setId(new ReferenceId(text(e, TAG_ID), reqId));
				category.setName(text(e, TAG_NAME));
				category.setDescription(text(e, TAG_TM_DESCRIPTION));
				category.setType(intValue(e, TAG_TM_TYPE, 0));
				category.setVmsType(intValue(e, TAG_TM_VMSTYPE, 0));
				category.setPriority(intValue(e, TAG_TM_PRIORITY, 0));
				category.setVmscount(intValue(e, TAG_TM_VMSCOUNT, 0));
				category.setImageUrl(nonEmpty(text(e, TAG_IMAGE)));
				list.addCategory(category);
			}
			Collections.sort(list.getCategoryArr(), (a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
			return list;
		});
	}

	/** &lt;messages&gt;&lt;message&gt; of the media bank plus &lt;totalmessages&gt;. */
	public VMSCParsedResponse parseMediaBankMessagesExData(VMSCRequest httpRequest, VMSCResponse httpResponse) {
		ReferenceId reqId = httpRequest.getReqId();
		return parse(httpResponse, reqId, root -> {
			MediaBankMessagesList list = new MediaBankMessagesList();
			List<Element> items = items(root, TAG_MESSAGES, TAG_MESSAGE);
			for (Element e : items) {
				MediaBankMessage m = new MediaBankMessage();
				m.setMessage_id(intValue(e, TAG_TM_MESSAGE_ID, -1));
				m.setId(new ReferenceId(text(e, TAG_TM_VMSID), new ReferenceId(REF_VMS_ID, reqId)));
				m.setDesc(text(e, TAG_TM_DESCRIPTION));
				m.setCreatedDate(text(e, TAG_TM_CREATED));
				m.setCreatedDateByName(text(e, TAG_TM_CREATED_BY_NAME));
				m.setType(intValue(e, TAG_TM_TYPE, 0));
				m.setSender(text(e, TAG_TM_SENDER));
				m.setSmsText(text(e, TAG_TM_SMSTEXT));
				m.setVmsText(text(e, TAG_TM_VMSTEXT));
				m.setDrmProtected(intValue(e, TAG_TM_DRM, 0));
				m.setLandingText(text(e, TAG_TM_LANDINGTEXT));
				m.setLandingLogo(text(e, TAG_TM_LANDINGLOGO));
				m.setLatitude(text(e, TAG_LATITUDE));
				m.setLongitude(text(e, TAG_LONGITUDE));
				m.setAccuracy(text(e, TAG_ACCURACY));
				m.setAltitude(text(e, TAG_ALTITUDE));
				m.setThumbUrl(nonEmpty(text(e, TAG_TM_VMS_THUMBNAIL)));
				Map<String, String> files = files(e.child(TAG_FILES));
				m.setVidmp4Url(files.get(VAL_MP4));
				m.setVid3gpUrl(files.get(VAL_3GP));
				m.setVidflvUrl(files.get(VAL_FLV));
				m.setMoreLabel(text(e, TAG_TM_MORE_LABEL));
				m.setCategoryId(intValue(e, TAG_TM_CATEGORY_ID, 0));
				m.setPicture(nonEmpty(text(e, TAG_TM_PICTURE)));
				m.setIsPictureVMS(intValue(e, TAG_TM_IS_PICTURE_VMS, 0));
				m.setVideoLength(text(e, TAG_TM_LENGTH));
				list.addMessage(m);
			}
			list.setTotalGroupedMessages(intValue(root, TAG_TM_TOTAL_MESSAGES, items.size()));
			return list;
		});
	}

	/** &lt;groups&gt;&lt;group&gt; plus &lt;totalgroups&gt;. */
	public VMSCParsedResponse parseMediaBankGroupsData(VMSCRequest httpRequest, VMSCResponse httpResponse) {
		return parse(httpResponse, httpRequest.getReqId(), root -> {
			GroupsMediaBankList list = new GroupsMediaBankList();
			List<Element> items = items(root, TAG_TM_GROUPS, TAG_TM_GROUP_CONTACT);
			for (Element e : items) {
				GroupsMediaBank group = new GroupsMediaBank();
				group.setGroup_id(intValue(e, TAG_ID, -1));
				group.setName(text(e, TAG_NAME));
				group.setUsersCount(intValue(e, TAG_USERS, 0));
				group.setCreatedDate(text(e, TAG_CREATED));
				group.setCreatedByName(text(e, TAG_TM_CREATED_BY_NAME));
				group.setIsFollowingGroup(intValue(e, TAG_IS_GROUP_FOLLOWER, 0));
				list.addGroup(group);
			}
			list.setTotalGroups(intValue(root, TAG_TM_TOTAL_GROUPS, items.size()));
			return list;
		});
	}

	/**
	 * &lt;banners&gt;&lt;banner&gt;. Type 4 carries a &lt;product&gt;, type 5 categoryid/categorytitle,
	 * type 6 a &lt;message&gt;; the title and shortcode of type 7 (blogger) banners are kept, comma
	 * joined, in the "account_data" preferences for the home screen.
	 */
	public VMSCParsedResponse parseDashboardBanner(Context context, VMSCResponse httpResponse,
			int displayWidth, int displayHeight) {
		ReferenceId reqId = reqIdOf(httpResponse);
		return parse(httpResponse, reqId, root -> {
			String authId = Util.getAuthIdFromReferenceId(reqId);
			DashboardBannersList list = new DashboardBannersList();
			StringBuilder bloggerTitles = new StringBuilder();
			StringBuilder bloggerShortcodes = new StringBuilder();
			int bloggerCount = 0;
			for (Element e : items(root, TAG_BANNERS, TAG_BANNER)) {
				DashboardBannerData banner = new DashboardBannerData();
				banner.setId(intValue(e, TAG_ID, -1));
				banner.setType(intValue(e, TAG_TYPE, -1));
				banner.setLink(text(e, TAG_LINK));
				String picture = nonEmpty(text(e, TAG_PICTURE));
				banner.setPicture(picture != null ? picture : bestImageUrl(e, displayWidth, displayHeight));
				banner.setGeneric_picture(nonEmpty(text(e, TAG_PICTURE_EX)));
				banner.setLastUpdated(text(e, TAG_LAST_UPDATED));
				banner.setPeriod(longValue(e, TAG_PERIOD, -1));
				if (4 == banner.getType() && e.child(TAG_PRODUCT) != null) {
					Element p = e.child(TAG_PRODUCT);
					ReferenceId categoryRef = new ReferenceId(text(p, TAG_CATEGORY),
							new ReferenceId(REF_CATEGORIES, new ReferenceId(authId, null)));
					SubscriptionData product = readProduct(p, new ReferenceId(REF_PRODUCTS, categoryRef));
					banner.setBannerProduct(product);
				} else if (5 == banner.getType() && text(e, TAG_CATEGORYID) != null) {
					ProductCategory category = new ProductCategory();
					category.setId(new ReferenceId(text(e, TAG_CATEGORYID),
							new ReferenceId(REF_CATEGORIES, new ReferenceId(authId, null))));
					category.setTitle(text(e, TAG_CATEGORYTITLE));
					banner.setBannerCategory(category);
				} else if (6 == banner.getType() && e.child(TAG_MESSAGE) != null) {
					banner.setBannerMessage(readMessage(e.child(TAG_MESSAGE), reqId));
				} else if (7 == banner.getType()) {
					if (bloggerCount++ > 0) {
						bloggerTitles.append(',');
						bloggerShortcodes.append(',');
					}
					bloggerTitles.append(nullToEmpty(text(e, TAG_TITLE_TEXT)));
					bloggerShortcodes.append(nullToEmpty(text(e, TAG_SHORTCODE)));
				}
				list.addBannerDataToList(banner);
			}
			if (context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("account_data", 0).edit();
				if (bloggerTitles.length() > 0) {
					editor.putString("banner_7_title", bloggerTitles.toString());
					editor.putString("banner_7_shortcode", bloggerShortcodes.toString());
				} else {
					editor.remove("banner_7_title");
					editor.remove("banner_7_shortcode");
				}
				editor.commit();
			}
			return list;
		});
	}

	// ------------------------------------------------------------------------------------------
	// Countries
	// ------------------------------------------------------------------------------------------

	/** GetCountries: &lt;countries&gt;&lt;country&gt; (the provider keeps the first one). */
	public VMSCParsedResponse parseCountriesList(VMSCResponse httpResponse) {
		return parse(httpResponse, reqIdOf(httpResponse), root -> readCountries(root));
	}

	/**
	 * The local list, res/raw/countryslist: the same &lt;countries&gt;&lt;country&gt; records, the
	 * container being the document's root. Longer country codes come before shorter ones they
	 * start with, because the first code a number starts with wins.
	 */
	public VMSCParsedResponse parseCountriesList(Context context) {
		VMSCParsedResponse vpr = new VMSCParsedResponse();
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(R.raw.countryslist);
			vpr.setData(readCountries(readDocument(in)));
			vpr.setErrorCode(NetworkStatus.NO_ERROR);
			vpr.setResponseCode(VMSCResponseStatus.SUCCESS);
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
			vpr.setData(null);
			vpr.setErrorCode(NetworkStatus.SERVER_BAD_RESPONSE);
		} finally {
			closeQuietly(in);
		}
		return vpr;
	}

	// ------------------------------------------------------------------------------------------
	// Application form (StatOil)
	// ------------------------------------------------------------------------------------------

	/** &lt;TotalQuestions&gt; and &lt;questions&gt;&lt;question&gt;, sorted by sortorder. */
	public VMSCParsedResponse parseQuestionsData(VMSCRequest httpRequest, VMSCResponse httpResponse) {
		return parse(httpResponse, httpRequest.getReqId(), root -> {
			ApplicationFormDataList list = new ApplicationFormDataList();
			List<Element> items = items(root, TAG_QUESTIONS, TAG_QUESTION);
			for (Element e : items) {
				ApplicationFormStructure question = new ApplicationFormStructure();
				question.setQuestionID(longValue(e, TAG_QUESTION_ID, -1));
				question.setQuestionText(nullToEmpty(text(e, TAG_QUESTION_TEXT)));
				question.setTypeOfView(nullToEmpty(text(e, TAG_QUESTION_VIEW_TYPE)));
				question.setDataType(nullToEmpty(text(e, TAG_QUESTION_DATATYPE)));
				question.setSortOrder(intValue(e, TAG_QUESTION_SORD_ORDER, -1));
				question.setHelpText(nullToEmpty(text(e, TAG_QUESTION_HELP_TEXT)));
				question.setLines(intValue(e, TAG_QUESTION_LINES, 1));
				for (Element o : items(e, TAG_RADIO_GROUP_OPTIONS, TAG_RADIO_OPTION)) {
					RadioDataObject option = new RadioDataObject();
					option.setOptionId(intValue(o, TAG_RADIO_OPTION_ID, -1));
					option.setRadioText(text(o, TAG_RADIO_OPTION_TEXT));
					question.getAnswerDataObject().addRadioObject(option);
				}
				if (text(e, TAG_RADIO_DEFAULTID) != null) {
					question.getAnswerDataObject().setAnswerForRadioQuestion(intValue(e, TAG_RADIO_DEFAULTID, -1));
				}
				list.addFormStructure(question);
			}
			Collections.sort(list.getListData(), (a, b) -> Integer.compare(a.getSortOrder(), b.getSortOrder()));
			list.setTotalQuestions(intValue(root, TAG_TOTAL_QUESTIONS, items.size()));
			return list;
		});
	}

	/** SubmitStatoilFormData: &lt;formid&gt; (-1 means the form was not stored). */
	public VMSCParsedResponse parseSubmittedFormDataResponse(VMSCResponse httpResponse) {
		return parse(httpResponse, reqIdOf(httpResponse), root -> {
			String formId = nonEmpty(text(root, TAG_STATOIL_SUBMITTED_DATA_FORM_ID));
			return new StringClass(formId == null ? "-1" : formId);
		});
	}

	// ------------------------------------------------------------------------------------------
	// Records shared by several methods
	// ------------------------------------------------------------------------------------------

	private AccountsList readAccounts(Element root) {
		AccountsList list = new AccountsList();
		List<Element> items = items(root, TAG_ACCOUNTS, TAG_ACCOUNT);
		for (int i = 0; i < items.size(); i++) {
			Element e = items.get(i);
			Account account = new Account();
			account.setAuth_id(text(e, TAG_USER_ACCOUNT_ID));
			account.setAccount_type(intValue(e, TAG_TYPE, i == 0 ? 0 : 1));
			account.setNickname(text(e, TAG_NICKNAME));
			account.setMsisdn(text(e, TAG_MSISDN));
			account.setEmail_address(text(e, TAG_EMAIL));
			account.setIsoCountryCode(text(e, TAG_ISO_COUNTRY_CODE));
			account.setShortCode(text(e, TAG_SHORTCODE));
			account.setPromovms(intValue(e, TAG_PROMO_VMS, 0));
			account.setMediaBank(intValue(e, TAG_MEDIA_BANK, 0));
			account.setUserName(text(e, TAG_USERNAME));
			list.addAccount(account);
		}
		return list;
	}

	/** A message; its id is (vmsid, ("id.VmsId", request)). */
	private Message readMessage(Element e, ReferenceId reqId) {
		Message m = new Message();
		m.setId(new ReferenceId(text(e, TAG_VMS_ID), new ReferenceId(REF_VMS_ID, reqId)));
		m.setFromNumber(text(e, TAG_FROM_NUMBER));
		m.setFromNickName(text(e, TAG_FROM_NICKNAME));
		m.setToNumber(text(e, TAG_TO_NUMBER));
		m.setToNickName(text(e, TAG_TO_NICKNAME));
		m.setSendDate(text(e, TAG_SEND_DATE));
		m.setReadDate(text(e, TAG_READ_DATE));
		m.setVideoLength(text(e, TAG_VIDEO_LENGTH));
		m.setTitle(text(e, TAG_TITLE));
		m.setAgent(text(e, TAG_AGENT));
		m.setDrmProtected(text(e, TAG_DRM_PROTECTED));
		Map<String, String> files = files(e.child(TAG_FILES));
		m.setImageUrl(files.get(VAL_JPG));
		m.setVidmp4Url(files.get(VAL_MP4));
		m.setVid3gpUrl(files.get(VAL_3GP));
		m.setVidflvUrl(files.get(VAL_FLV));
		m.setFacebookUrl(text(e, TAG_FACEBOOK_URL));
		m.setLandingText(text(e, TAG_LANDING_TEXT));
		m.setLatitude(text(e, TAG_LATITUDE));
		m.setLongitude(text(e, TAG_LONGITUDE));
		m.setAccuracy(text(e, TAG_ACCURACY));
		m.setAltitude(text(e, TAG_ALTITUDE));
		Map<String, String> preRoll = files(e.child(TAG_PRE_ROLL_PROMO_URL));
		m.setPreRoll3GPPromoUrl(preRoll.get(VAL_3GP));
		m.setPreRollMP4PromoUrl(preRoll.get(VAL_MP4));
		Map<String, String> postRoll = files(e.child(TAG_POST_ROLL_PROMO_URL));
		m.setPostRoll3GPPromoUrl(postRoll.get(VAL_3GP));
		m.setPostRollMP4PromoUrl(postRoll.get(VAL_MP4));
		m.setMessagesCount(text(e, TAG_MESSAGES_COUNT));
		m.setPicture(nonEmpty(text(e, TAG_PICTURE)));
		m.setLikesCount(text(e, TAG_LIKES_COUNT));
		m.setCommentsCount(text(e, TAG_COMMENT_COUNT));
		m.setLikeId(text(e, TAG_LIKES_ID));
		m.setMoreLabel(text(e, TAG_MORE_LABEL));
		m.setWebUrl(text(e, TAG_WEB_URL));
		m.setMobileReference(text(e, TAG_MOBILE_REFERNCE));
		return m;
	}

	/**
	 * A product or subscription record; its referenceId is (productid, request). Subscription
	 * fields (dates, active, reoccurring) are read when present.
	 */
	private SubscriptionData readProduct(Element e, ReferenceId reqId) {
		SubscriptionData sd = new SubscriptionData();
		sd.setReferenceId(new ReferenceId(text(e, TAG_PRODUCT_ID), reqId));
		sd.setId(text(e, TAG_ID));
		sd.setName(text(e, TAG_NAME));
		sd.setTitle(text(e, TAG_TITLE_TEXT));
		sd.setText(text(e, TAG_TEXT));
		sd.setCategory(text(e, TAG_CATEGORY));
		sd.setPriceText(text(e, TAG_PRICE_TEXT));
		sd.setPromoVideo(nonEmpty(text(e, TAG_PROMO_VIDEO)));
		sd.setPromoVideo3gp(nonEmpty(text(e, TAG_PROMO_VIDEO_3GP)));
		sd.setImageUrl(nonEmpty(text(e, TAG_PROMO_PICTURE)));
		sd.setShortCode(text(e, TAG_SHORTCODE));
		sd.setSubscribeUrl(text(e, TAG_SUBSCRIBE_URL));
		sd.setUnsubscribeUrl(text(e, TAG_UNSUBSCRIBE_URL));
		sd.setKeyword(text(e, TAG_KEYWORD));
		sd.setSmsNumber(text(e, TAG_SMS_NUMBER));
		sd.setSmsBuy(boolValue(e, TAG_SMS_BUY));
		sd.setPremiumBlog(boolValue(e, TAG_PREMIUM));
		sd.setType(intValue(e, TAG_TYPE, -1));
		sd.setLikeId(text(e, TAG_LIKES_ID));
		sd.setLikeCount(String.valueOf(intValue(e, TAG_PRODUCT_LIKE_COUNT, -1)));
		sd.setCommentCount(String.valueOf(intValue(e, TAG_PRODUCT_COMMENT_COUNT, -1)));
		sd.setViewCount(text(e, TAG_PRODUCT_VIEW_COUNT));
		sd.setStartDate(text(e, TAG_START_DATE));
		sd.setExpirationDate(text(e, TAG_EXPIRATION_DATE));
		sd.setActive(boolValue(e, TAG_ACTIVE));
		sd.setReoccurring(boolValue(e, TAG_REOCCURRING));
		return sd;
	}

	/** &lt;products&gt;&lt;product&gt; in sortorder (products without one keep their place at the end). */
	private List<Element> sortedProducts(Element root) {
		List<Element> products = new ArrayList<Element>(items(root, TAG_PRODUCTS, TAG_PRODUCT));
		Collections.sort(products, (a, b) -> Integer.compare(intValue(a, TAG_PRODUCT_SORT_ORDER, Integer.MAX_VALUE),
				intValue(b, TAG_PRODUCT_SORT_ORDER, Integer.MAX_VALUE)));
		return products;
	}

	/** Adds a category and, after it, the categories nested in it (their parent defaults to it). */
	private void addProductCategory(ProductCategoriesList list, Element e, String parentId, ReferenceId reqId) {
		ProductCategory category = new ProductCategory();
		String id = text(e, TAG_ID);
		String parent = nonEmpty(text(e, TAG_PRODUCT_PARENT_ID));
		category.setId(new ReferenceId(id, reqId));
		category.setTitle(text(e, TAG_CATEGORY_TITLE));
		category.setDescription(text(e, TAG_DESCRIPTION));
		category.setChannelImageUrl(nonEmpty(text(e, TAG_CHANNEL_IMAGE)));
		category.setProductCount(intValue(e, TAG_PRODUCT_COUNT, 0));
		category.setSortOrder(intValue(e, TAG_PRODUCT_SORT_ORDER, 0));
		category.setParentID(parent != null ? parent : parentId);
		list.addCategory(category);
		List<Element> nested = new ArrayList<Element>(e.children(TAG_PRODUCT_CATEGORY));
		nested.addAll(items(e, TAG_PRODUCT_CATEGORIES, TAG_PRODUCT_CATEGORY));
		for (Element child : nested) {
			addProductCategory(list, child, id == null ? "0" : id, reqId);
		}
	}

	private CountriesList readCountries(Element root) {
		CountriesList list = new CountriesList();
		for (Element e : items(root, TAG_COUNTRIES, TAG_COUNTRY)) {
			Country country = new Country();
			country.setmCountryName(text(e, TAG_COUNTRY_NAME));
			country.setmIsoCountryCode(text(e, TAG_ISO_COUNTRY_CODE));
			String code = nullToEmpty(text(e, TAG_COUNTRY_CODE));
			country.setmCountryCode(code.startsWith("+") ? code.substring(1) : code);
			country.setmIDD(text(e, TAG_IDD));
			country.setmNDD(text(e, TAG_NDD));
			country.setmMinimumLength(String.valueOf(intValue(e, TAG_MINIMUM_LENGTH, 0)));
			country.setmMask(text(e, TAG_MASK));
			country.setmFlag(text(e, TAG_FLAG));
			country.setmLang(text(e, TAG_LANG));
			country.setmVmsc(text(e, TAG_VMSC));
			String sms = nonEmpty(text(e, TAG_SHORTCODES));
			country.setmSMSNumber(sms != null ? sms : text(e, TAG_SMS_NUMBER));
			list.addCountryToArray(country);
		}
		return list;
	}

	// ------------------------------------------------------------------------------------------
	// The shared machinery
	// ------------------------------------------------------------------------------------------

	/** Builds a response's data from its document; runs only when the status is SUCCESS. */
	private interface DataReader {
		Parcelable read(Element root) throws Exception;
	}

	/** Updates the upload request from its document; runs only when the status is SUCCESS. */
	private interface UploadReader {
		void read(Element root, VMSUploadRequest upload) throws Exception;
	}

	/**
	 * Reads the body, takes the status from &lt;response&gt; and, on SUCCESS, the data from the
	 * reader. Any failure to read gives SERVER_BAD_RESPONSE and no data.
	 */
	private VMSCParsedResponse parse(VMSCResponse httpResponse, ReferenceId reqId, DataReader reader) {
		VMSCParsedResponse vpr = new VMSCParsedResponse();
		vpr.setReqId(reqId);
		InputStream in = null;
		try {
			in = httpResponse.getHttpConn().getEntity().getContent();
			Element root = readDocument(in);
			vpr.setResponseCode(readStatus(root));
			if (reader != null && VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) {
				vpr.setData(reader.read(root));
			}
			vpr.setErrorCode(NetworkStatus.NO_ERROR);
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
			vpr.setData(null);
			vpr.setErrorCode(NetworkStatus.SERVER_BAD_RESPONSE);
		} finally {
			closeQuietly(in);
		}
		return vpr;
	}

	/** Like parse, but the data is always the upload request itself. */
	private VMSCParsedResponse parseUploadStep(VMSCResponse httpResponse, final VMSCRequest httpRequest,
			final UploadReader reader) {
		VMSCParsedResponse vpr = parse(httpResponse, httpRequest == null ? null : httpRequest.getReqId(), root -> {
			if (reader != null && httpRequest instanceof VMSUploadRequest) {
				reader.read(root, (VMSUploadRequest) httpRequest);
			}
			return null;
		});
		vpr.setData(httpRequest);
		return vpr;
	}

	/** Writes the raw body to file and answers with an ImagePathData{name, path}. */
	private VMSCParsedResponse saveBody(VMSCResponse httpResponse, ReferenceId reqId, File file, String name,
			String path) {
		VMSCParsedResponse vpr = new VMSCParsedResponse();
		vpr.setReqId(reqId);
		try {
			if (file == null) {
				throw new IllegalArgumentException("no file name for " + (reqId == null ? null : reqId.getUniqueID()));
			}
			writeBody(httpResponse, file, false);
			ImagePathData imagePathData = new ImagePathData();
			imagePathData.setName(name);
			imagePathData.setImagePath(path);
			vpr.setData(imagePathData);
			vpr.setErrorCode(NetworkStatus.NO_ERROR);
			vpr.setResponseCode(VMSCResponseStatus.SUCCESS);
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
			if (file != null) {
				file.delete();
			}
			vpr.setData(null);
			vpr.setErrorCode(NetworkStatus.SERVER_BAD_RESPONSE);
		}
		return vpr;
	}

	private void writeBody(VMSCResponse httpResponse, File file, boolean append) throws Exception {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = httpResponse.getHttpConn().getEntity().getContent();
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file, append);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
	}

	/** Reads a whole XML document into a tree of elements and returns its root. */
	private Element readDocument(InputStream in) throws Exception {
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		xpp.setInput(in, null);
		ArrayList<Element> open = new ArrayList<Element>();
		Element root = null;
		for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
			if (event == XmlPullParser.START_TAG) {
				Element element = new Element(xpp.getName());
				for (int i = 0; i < xpp.getAttributeCount(); i++) {
					element.attributes.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
				}
				if (open.isEmpty()) {
					root = element;
				} else {
					open.get(open.size() - 1).children.add(element);
				}
				open.add(element);
			} else if (event == XmlPullParser.END_TAG) {
				open.remove(open.size() - 1);
			} else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
				open.get(open.size() - 1).text.append(xpp.getText());
			}
		}
		if (root == null) {
			throw new IllegalStateException("empty document");
		}
		if (!open.isEmpty()) {
			throw new IllegalStateException("document ends inside <" + open.get(open.size() - 1).name + ">");
		}
		return root;
	}

	/** &lt;response code="N"/&gt; (or its text); UNKNOWN_STATUS when missing or not a number. */
	private VMSCResponseStatus readStatus(Element root) {
		Element response = root.child(TAG_RESPONSE);
		if (response == null) {
			return VMSCResponseStatus.UNKNOWN_STATUS;
		}
		String code = nonEmpty(trim(response.attributes.get(ATTRIB_CODE)));
		if (code == null) {
			code = response.text();
		}
		try {
			return VMSCResponseStatus.getVMSCResponseStatus(Integer.parseInt(code));
		} catch (NumberFormatException e) {
			return VMSCResponseStatus.UNKNOWN_STATUS;
		}
	}

	/**
	 * The records of a list: the item children of the container, where the container is a child
	 * of parent or parent itself.
	 */
	private List<Element> items(Element parent, String container, String item) {
		if (parent == null) {
			return new ArrayList<Element>();
		}
		Element list = container.equals(parent.name) ? parent : parent.child(container);
		return list == null ? new ArrayList<Element>() : list.children(item);
	}

	/** &lt;file type=".." url=".."/&gt; children of an element, by type. */
	private Map<String, String> files(Element parent) {
		Map<String, String> files = new HashMap<String, String>();
		if (parent != null) {
			for (Element file : parent.children(TAG_FILE)) {
				String type = nonEmpty(trim(file.attributes.get(ATTRIB_TYPE)));
				String url = nonEmpty(trim(file.attributes.get(ATTRIB_URL)));
				if (url == null) {
					url = nonEmpty(file.text());
				}
				if (type != null && url != null && !files.containsKey(type.toLowerCase())) {
					files.put(type.toLowerCase(), url);
				}
			}
		}
		return files;
	}

	/** The url of the &lt;image w h url&gt; child closest in size to width x height, or null. */
	private String bestImageUrl(Element parent, int width, int height) {
		String best = null;
		long bestDistance = Long.MAX_VALUE;
		for (Element image : parent.children(TAG_IMAGE)) {
			String url = nonEmpty(trim(image.attributes.get(ATTRIB_URL)));
			if (url == null) {
				url = nonEmpty(image.text());
			}
			if (url == null) {
				continue;
			}
			long distance = Math.abs(toLong(image.attributes.get(ATTRIB_W), 0) - width)
					+ Math.abs(toLong(image.attributes.get(ATTRIB_H), 0) - height);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = url;
			}
		}
		return best;
	}

	/** The trimmed text of parent's child element name, or null when there is no such child. */
	private String text(Element parent, String name) {
		Element child = parent == null ? null : parent.child(name);
		return child == null ? null : child.text();
	}

	private int intValue(Element parent, String name, int defaultValue) {
		return (int) toLong(text(parent, name), defaultValue);
	}

	private long longValue(Element parent, String name, long defaultValue) {
		return toLong(text(parent, name), defaultValue);
	}

	/** "1" or "true" (any case). */
	private boolean boolValue(Element parent, String name) {
		String value = text(parent, name);
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	private long toLong(String value, long defaultValue) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** The request's parent id (category, vms id or file path, by request), or null. */
	private String parentId(ReferenceId reqId) {
		return (reqId == null || reqId.getParentId() == null) ? null : nonEmpty(trim(reqId.getParentId().getId()));
	}

	private ReferenceId reqIdOf(VMSCResponse httpResponse) {
		return (httpResponse == null || httpResponse.getVmscRequest() == null) ? null
				: httpResponse.getVmscRequest().getReqId();
	}

	private String required(String value, String name) {
		if (value == null || value.length() == 0) {
			throw new IllegalStateException("missing <" + name + ">");
		}
		return value;
	}

	private String trim(String value) {
		return value == null ? null : value.trim();
	}

	private String nonEmpty(String value) {
		return (value == null || value.length() == 0) ? null : value;
	}

	private String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	private void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable t) {
				LogUploader.addLog(TAG, t);
			}
		}
	}

	/** One element of a response document: name, attributes, text and child elements in order. */
	private static final class Element {
		final String name;
		final Map<String, String> attributes = new HashMap<String, String>();
		final List<Element> children = new ArrayList<Element>();
		final StringBuilder text = new StringBuilder();

		Element(String name) {
			this.name = name;
		}

		/** The first child with this name, or null. */
		Element child(String childName) {
			for (Element child : children) {
				if (child.name.equals(childName)) {
					return child;
				}
			}
			return null;
		}

		List<Element> children(String childName) {
			List<Element> found = new ArrayList<Element>();
			for (Element child : children) {
				if (child.name.equals(childName)) {
					found.add(child);
				}
			}
			return found;
		}

		String text() {
			return text.toString().trim();
		}
	}
}
