/*
 * Turns a raw VMSCResponse into a VMSCParsedResponse by picking a Parser method from the request's
 * id string, compared case-insensitively. Outbox requests are dispatched a second time on the
 * upload step carried by the request. Each branch builds a fresh Parser, so no parser state
 * carries over between responses. The response is flagged as parsing while this runs. Whether
 * parsing succeeds or throws, the flag is cleared and the HTTP connection is terminated before
 * control leaves.
 */
package selnevik.vms.parser;

import android.content.Context;
import android.view.Display;

import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCResponse;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.Util;

/**
 * Selects the right parser for a response and passes processing control over there.
 */
public class ParserManager {
	private final static String TAG = ParserManager.class.getSimpleName();

	/***
	 * Parses the response with the parser chosen by the request id.
	 * @param context
	 * @param httpResponse
	 * @param httpRequest
	 * @return the parsed response
	 */
	public VMSCParsedResponse parseHttpResponse(Context context,
			VMSCResponse httpResponse, VMSCRequest httpRequest) {
		// Marks the response as being parsed. The finally block resets this, so the flag is true
		// only while a parser reads the body.
		httpResponse.setParsingResponse(true);
		VMSCParsedResponse parsedResponse = null;
		// The try covers both the dispatch and setReqId, so the connection is closed even when a
		// parser throws. The exception still propagates to the caller.
		try {
		// Ids are tested in order with equalsIgnoreCase, so "ID.IMG.THUMB" also takes this branch,
		// and the first matching branch wins.
		if (httpRequest.getReqId().getId().equalsIgnoreCase("id.img.thumb")) {
			Parser parser = new Parser();
			parsedResponse = parser.parseThumbDataAndSaveToLocal(context,
					httpRequest, httpResponse);

		} else if (httpRequest.getReqId().getId().equalsIgnoreCase("id.img.picture")) {
			Parser parser = new Parser();
			parsedResponse = parser.parsePictureDataAndSaveToLocal(context,
					httpRequest, httpResponse);

		}else if (httpRequest.getReqId().getId().equalsIgnoreCase("id.outbox")) {
			// Outbox requests must be VMSUploadRequest instances. Anything else makes this cast
			// throw ClassCastException, which still passes through the finally block.
			VMSUploadRequest uploadVideoRequest = (VMSUploadRequest) httpRequest;
			UploadModeSendStep uploadModeSendStep = uploadVideoRequest
					.getUploadStep();
			// The upload step stored on the request decides which server reply this is. Steps not
			// listed below get no parser in this branch.
			if (UploadModeSendStep.GET_UPLOADED_VIDEO_SIZE_IN_PROGRESS == uploadModeSendStep) {
				Parser parser = new Parser();
				parsedResponse = parser.parseGetVideoResponse(httpResponse,
						httpRequest);
			} else if (UploadModeSendStep.UPLOAD_VIDEO_IN_PROGRESS == uploadModeSendStep
					|| UploadModeSendStep.UPLOAD_VIDEO_HEADER_IN_PROGRESS == uploadModeSendStep) {
				// The header upload step and the video body upload step share
				// parsePostVideoResponse.
				Parser parser = new Parser();
				parsedResponse = parser.parsePostVideoResponse(
						httpResponse, httpRequest);
			} else if (UploadModeSendStep.CREATE_VMS_FROM_STREAM_IN_PROGRESS == uploadModeSendStep) {
				Parser parser = new Parser();
				parsedResponse = parser.parseCreateVMSFromChunk(
						httpResponse, httpRequest);
			} else if (UploadModeSendStep.SEND_MULTI_VMS_IN_PROGRESS == uploadModeSendStep) {
				Parser parser = new Parser();
				parsedResponse = parser.parseSendMultiVMSExResponse(
						httpResponse, httpRequest);
			} else if (UploadModeSendStep.SEND_POST_ON_FB_IN_PROGRESS == uploadModeSendStep) {
				Parser parser = new Parser();
				parsedResponse = parser.parseFacebookPostResponse(
						httpResponse, httpRequest);
			}
			else if (UploadModeSendStep.CREATE_JOB_IN_PROGRESS == uploadModeSendStep) {
				// Job creation and the job submission step below both reuse parseSendVMS.
				Parser parser = new Parser();
				parsedResponse = parser.parseSendVMS(
						httpResponse, httpRequest);
			}
			else if (UploadModeSendStep.STATOIL_JOB_SUBMITION_IN_PROGRESS == uploadModeSendStep) {
				Parser parser = new Parser();
				parsedResponse = parser.parseSendVMS(
						httpResponse, httpRequest);
			}
		} 
		else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.accountsList")
				|| httpRequest.getReqId().getId()
						.equalsIgnoreCase("id.getUserInfo")) {
			// The accounts parser gets the current display width and height in pixels alongside
			// the response.
			Display display = Util.getScreenDimensions(context);
			parsedResponse = new Parser().parseAccountsData(httpResponse,
					display.getWidth(), display.getHeight());
		} else if ((httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.unreadCount") && Util
				.isInboxReferenceId(httpRequest.getReqId()))
				|| httpRequest.getReqId().getId()
						.equalsIgnoreCase("id.totalMessagesCount")
				||httpRequest.getReqId().getId().equalsIgnoreCase("id.like")
				|| httpRequest.getReqId().getId().equalsIgnoreCase("id.getMessagesCountFromMsisdn")) {
			// An unread-count request qualifies only when Util.isInboxReferenceId accepts its
			// reference id. Total-count, like and per-MSISDN count requests take this route
			// unconditionally, and all are parsed by parseInboxUnreadCount.
			parsedResponse = new Parser().parseInboxUnreadCount(httpResponse);
		}
		else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.getMessagesFromMsisdn")
				|| httpRequest.getReqId().getId()
						.equalsIgnoreCase("id.getMessageSince")
				|| httpRequest.getReqId().getId()
						.equalsIgnoreCase("id.getMessage")
				|| httpRequest.getReqId().getId()
						.equalsIgnoreCase("id.getMessageById")
				|| httpRequest.getReqId().getId()
						.equalsIgnoreCase("id.getMessagesGrouped")
				|| httpRequest.getReqId().getId()
						.equalsIgnoreCase("id.shareApp.vms")) {
			// Six message-fetching ids share one parser, which receives the request as well as the
			// response.
			parsedResponse = new Parser().parseMessagesExData(httpRequest,
					httpResponse);
		} else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.categories")) {
			parsedResponse = new Parser().parseProductCategories(context,httpRequest,
					httpResponse);
		} else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.subscriptions")
				|| httpRequest.getReqId().getId()
						.equalsIgnoreCase("id.getProductSubscriptionData")) {
			// Both subscription ids go to parseSubscriptionList, which, like the category and
			// product parsers, also receives the Context.
			parsedResponse = new Parser().parseSubscriptionList(context, httpRequest,
					httpResponse);
		} else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.products")) {
			parsedResponse = new Parser().parseProductsList(context, httpRequest,
					httpResponse);
		} else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.subscribe")) {
			parsedResponse = new Parser().parseSubscribeResponseStatus(
					httpResponse);
		} else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.deviceAuthentication")) {
			parsedResponse = new Parser()
					.parseDeviceAuthenticationData(httpResponse);
		} else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.getCountry")) {
			parsedResponse = new Parser().parseCountriesList(httpResponse);
		} else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.getActionList") || httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.dirgetactionlist")) {
			// Both action-list ids share one parser.
			parsedResponse = new Parser().parseGetActionList(httpResponse);
		} else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.versionCheck")) {
			parsedResponse = new Parser().parseGetCurrentAppVersion(httpResponse);
		}
		else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.mediabank")) {
			parsedResponse = new Parser().parseMediaBankCategories(context,httpRequest,
					httpResponse);
		}else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.dirgetvmsbyids")
				|| httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.dirgetvmssince")|| httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.dirgetvms")) {
			// The three dirgetvms ids share the media-bank message parser, which also receives the
			// request.
			parsedResponse = new Parser().parseMediaBankMessagesExData(httpRequest,
					httpResponse);
		} else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.getDashboardBanner")) {
			// As in the accounts branch, the banner parser receives the screen width and height.
			Display display = Util.getScreenDimensions(context);
			parsedResponse = new Parser().parseDashboardBanner(context,httpResponse, display.getWidth(), display.getHeight());
		}else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.howItWorksVideo")) {
			parsedResponse = new Parser().parseVideoDataAndSaveToLocal(context,
					httpRequest, httpResponse);

		}else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.getComments") || httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.addComment")) {
			// Fetching and adding comments share parseCommentsData.
			parsedResponse = new Parser().parseCommentsData(httpRequest,
					httpResponse);
		}else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.ifMsisdnExist")) {
			parsedResponse = new Parser().parseCheckMsisdnExistData(httpResponse);
		}
		else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.ifUserNameExist")) {
			parsedResponse = new Parser().parseCheckUserNameExist(httpResponse);
		}
		else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.profile.img.thumb")) {
			parsedResponse = new Parser().parseProfileThumbDataAndSaveToLocal(context,
					httpRequest, httpResponse);
		}
		else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.popular.products")) {
			parsedResponse = new Parser().parsePopularProductsList(context,httpRequest,
					httpResponse);
		}

		else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.product.subscribed")) {
			parsedResponse = new Parser().parseGetIfProductSubscribed(context,httpRequest,
					httpResponse);
		}else if(httpRequest.getReqId().getId().equalsIgnoreCase("id.dirgetcontacts")){
			// Contact requests from the directory are parsed into media-bank group data.
			parsedResponse = new Parser().parseMediaBankGroupsData(httpRequest,httpResponse);
		}
		else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.setUserInfo") ||
				httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.message.mark.vms.as.read")
				|| httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.message.mark.multiple.vms.as.read")
				|| httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.message.mark.group.as.read")
				|| httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.purchase")||
				httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.singlevmsdelete") ||
				httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.groupdelete") ||
				httpRequest.getReqId().getId()
						.equalsIgnoreCase("id.multiplevmsdelete") || httpRequest.getReqId().getId().equalsIgnoreCase("id.deviceRegister") || httpRequest.getReqId().getId().equalsIgnoreCase("id.setEmailAddress")
				 || httpRequest.getReqId().getId().equalsIgnoreCase("id.hasPassword")  || httpRequest.getReqId().getId().equalsIgnoreCase("id.deleteComment") || httpRequest.getReqId().getId().equalsIgnoreCase("id.unlike") || httpRequest.getReqId().getId().equalsIgnoreCase("id.registerBroadcast") || httpRequest.getReqId().getId().equalsIgnoreCase("id.setUserName") || httpRequest.getReqId().getId().equalsIgnoreCase("id.email_logged") || httpRequest.getReqId().getId().equalsIgnoreCase("id.operationOfflineServerVMS") || httpRequest.getReqId().getId().equalsIgnoreCase("id.RegisterInvites") || httpRequest.getReqId().getId().equalsIgnoreCase("id.invites") || httpRequest.getReqId().getId().equalsIgnoreCase("id.profile.setprofile")) {
			// Every id in the long condition above goes to parseResponseStatus, which reads only
			// the response. A new id whose reply needs only a status check can be added to that
			// condition.
			parsedResponse = new Parser().parseResponseStatus(httpResponse);
		}else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.getUserProfile")) {
			parsedResponse = new Parser().parseUserProfileData(httpResponse);
		}else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.fetchquestions")) {
			parsedResponse = new Parser().parseQuestionsData(httpRequest,httpResponse);
		}else if (httpRequest.getReqId().getId()
				.equalsIgnoreCase("id.submitanswers")) {
			parsedResponse = new Parser().parseSubmittedFormDataResponse(httpResponse);
		}


		// Stamps the result with the id of the request it answers.
		parsedResponse.setReqId(httpRequest.getReqId());
		} finally {
		// Runs after both success and exception. It clears the parsing flag and then terminates
		// the connection, in that order.
		httpResponse.setParsingResponse(false);
		httpResponse.terminateHttpConnection();
		}
		return parsedResponse;
	}
}
