package selnevik.vms.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.message.BasicHttpResponse;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.MessageCount;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UserInfo;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCResponse;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.Util;

@RunWith(VMSTestRunner.class)
public class ParserTest {

	private static VMSCResponse reply(String body) throws Exception {
		BasicHttpResponse http = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		http.setEntity(new StringEntity(body, "UTF-8"));
		VMSCResponse response = new VMSCResponse();
		response.setHttpConn(http);
		response.setErrorCode(NetworkStatus.NO_ERROR);
		return response;
	}

	private static VMSCRequest request(ReferenceId reqId) {
		VMSCRequest request = new VMSCRequest();
		request.setReqId(reqId);
		return request;
	}

	@Test
	public void statusOnlyReplyIsRead() throws Exception {
		VMSCParsedResponse vpr = new Parser().parseResponseStatus(reply("<vmsc><response code=\"0\"/></vmsc>"));
		assertEquals(NetworkStatus.NO_ERROR, vpr.getErrorCode());
		assertEquals(VMSCResponseStatus.SUCCESS, vpr.getResponseCode());
	}

	@Test
	public void listReplyFillsRecordsWithIdChainAndFiles() throws Exception {
		ReferenceId reqId = new ReferenceId("id.inbox", null);
		VMSCParsedResponse vpr = new Parser().parseMessagesExData(request(reqId), reply("<vmsc><response code=\"0\"/>"
				+ "<messages><message><vmsid>7</vmsid><from>4799</from><files>"
				+ "<file type=\"jpg\" url=\"http://x/7.jpg\"/><file type=\"mp4\" url=\"http://x/7.mp4\"/></files></message>"
				+ "<message><vmsid>8</vmsid></message></messages><totalmessages>30</totalmessages></vmsc>"));

		assertEquals(NetworkStatus.NO_ERROR, vpr.getErrorCode());
		assertSame(reqId, vpr.getReqId());
		MessagesList list = (MessagesList) vpr.getData();
		assertEquals(2, list.getMessagesList().size());
		assertEquals(30, list.getTotalGroupedMessages());
		Message first = list.getMessagesList().get(0);
		assertEquals("7", first.getId().getId());
		assertEquals("id.VmsId", first.getId().getParentId().getId());
		assertSame(reqId, first.getId().getParentId().getParentId());
		assertEquals("7", Util.getVMSIdFromRef(first.getId()));
		assertEquals("4799", first.getFromNumber());
		assertEquals("http://x/7.jpg", first.getImageUrl());
		assertEquals("http://x/7.mp4", first.getVidmp4Url());
		assertEquals("8", list.getMessagesList().get(1).getId().getId());
	}

	@Test
	public void scalarReplyIsReadFromResponseData() throws Exception {
		VMSCParsedResponse vpr = new Parser().parseInboxUnreadCount(
				reply("<vmsc><response code=\"0\"/><responsedata> 42 </responsedata></vmsc>"));
		assertEquals(NetworkStatus.NO_ERROR, vpr.getErrorCode());
		assertEquals(42, ((MessageCount) vpr.getData()).getMessageCount());
	}

	@Test
	public void rootLevelFieldsFillTheRecord() throws Exception {
		VMSCParsedResponse vpr = new Parser().parseCheckMsisdnExistData(reply("<vmsc><response code=\"0\"/>"
				+ "<shortcode>2233</shortcode><username>kari</username><msisdn>4799</msisdn></vmsc>"));
		UserInfo user = (UserInfo) vpr.getData();
		assertEquals("2233", user.getShortCode());
		assertEquals("kari", user.getUserName());
		assertEquals("4799", user.getMsisdn());
	}

	@Test
	public void uploadStepHandsBackItsRequestWithTheChunkKey() throws Exception {
		VMSUploadRequest upload = new VMSUploadRequest();
		upload.setReqId(new ReferenceId("id.outbox", null));
		VMSCParsedResponse vpr = new Parser().parsePostVideoResponse(
				reply("<vmsc><response code=\"0\"/><responsedata>stream-9</responsedata></vmsc>"), upload);
		assertEquals(NetworkStatus.NO_ERROR, vpr.getErrorCode());
		assertEquals(VMSCResponseStatus.SUCCESS, vpr.getResponseCode());
		assertSame(upload, vpr.getData());
		assertEquals("stream-9", upload.getChunkKey());
	}

	@Test
	public void thumbnailIsSavedWhereTheScreensReadIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ReferenceId message = new ReferenceId("7", new ReferenceId("id.VmsId", new ReferenceId("id.inbox", null)));
		byte[] bytes = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 };
		VMSCResponse response = reply("");
		response.getHttpConn().setEntity(new ByteArrayEntity(bytes));

		VMSCParsedResponse vpr = new Parser().parseThumbDataAndSaveToLocal(ctx,
				request(new ReferenceId("id.img.thumb", message)), response);

		assertEquals(NetworkStatus.NO_ERROR, vpr.getErrorCode());
		assertEquals("7$#$id.img.thumb", ((ImagePathData) vpr.getData()).getName());
		assertArrayEquals(bytes, Files.readAllBytes(new File(Util.getThumbDir(ctx), "7$#$id.img.thumb").toPath()));
	}

	@Test
	public void otherStatusIsCarriedThroughWithoutData() throws Exception {
		VMSCParsedResponse noRecord = new Parser().parseInboxUnreadCount(
				reply("<vmsc><response code=\"21\"/><responsedata>42</responsedata></vmsc>"));
		assertEquals(NetworkStatus.NO_ERROR, noRecord.getErrorCode());
		assertEquals(VMSCResponseStatus.SUCCESS_WITH_NO_RECORD, noRecord.getResponseCode());
		assertNull(noRecord.getData());

		VMSCParsedResponse invalid = new Parser().parseResponseStatus(reply("<vmsc><response>2</response></vmsc>"));
		assertEquals(NetworkStatus.NO_ERROR, invalid.getErrorCode());
		assertEquals(VMSCResponseStatus.INVALID_PARAMETERS, invalid.getResponseCode());
	}

	@Test
	public void brokenOrEmptyBodyIsABadResponse() throws Exception {
		Parser parser = new Parser();
		for (String body : new String[] { "<vmsc><response code=\"0\"/><messages><message>", "not xml", "" }) {
			VMSCParsedResponse vpr = parser.parseMessagesExData(request(new ReferenceId("id.inbox", null)), reply(body));
			assertEquals(body, NetworkStatus.SERVER_BAD_RESPONSE, vpr.getErrorCode());
			assertNull(body, vpr.getData());
		}
		VMSUploadRequest upload = new VMSUploadRequest();
		upload.setReqId(new ReferenceId("id.outbox", null));
		VMSCParsedResponse step = parser.parsePostVideoResponse(reply(""), upload);
		assertEquals(NetworkStatus.SERVER_BAD_RESPONSE, step.getErrorCode());
		assertSame(upload, step.getData());
	}

	@Test
	public void localCountryListResolvesANumberByItsLongestCode() throws Exception {
		VMSCParsedResponse vpr = new Parser().parseCountriesList(RuntimeEnvironment.getApplication());
		assertEquals(NetworkStatus.NO_ERROR, vpr.getErrorCode());
		CountriesList countries = (CountriesList) vpr.getData();
		// the resolution Util.getValidatedMsisdn uses for '+' numbers
		Method fromNumber = Util.class.getDeclaredMethod("getCountryFromNumber", String.class, CountriesList.class);
		fromNumber.setAccessible(true);

		assertEquals("BS", ((Country) fromNumber.invoke(null, "+12425551234", countries)).getmIsoCountryCode());
		assertEquals("US", ((Country) fromNumber.invoke(null, "+12125551234", countries)).getmIsoCountryCode());
		assertEquals("GB", ((Country) fromNumber.invoke(null, "+447700900123", countries)).getmIsoCountryCode());
	}
}
