/*
 * Tests how Parser turns server replies into parsed responses. Each case wraps a literal body in a
 * fake HTTP 200 reply that reports no network error, passes it to a Parser method, and checks the
 * resulting error code, response status and data. The cases cover a non-success status (with no
 * data), a broken or empty body, and the bundled country list resolving a phone number through
 * Util's private lookup.
 */
package selnevik.vms.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;


import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.message.BasicHttpResponse;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCResponse;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.Util;

@RunWith(VMSTestRunner.class)
public class ParserTest {

	/**
	 * Builds a 200 reply with the body as a UTF-8 entity and NO_ERROR already set, so any error
	 * the parser reports can only come from the body.
	 */
	private static VMSCResponse reply(String body) throws Exception {
		BasicHttpResponse http = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		http.setEntity(new StringEntity(body, "UTF-8"));
		VMSCResponse response = new VMSCResponse();
		response.setHttpConn(http);
		response.setErrorCode(NetworkStatus.NO_ERROR);
		return response;
	}

	/**
	 * Only the reference id is set; every other field of the request keeps its default.
	 */
	private static VMSCRequest request(ReferenceId reqId) {
		VMSCRequest request = new VMSCRequest();
		request.setReqId(reqId);
		return request;
	}

	@Test
	public void otherStatusIsCarriedThroughWithoutData() throws Exception {
		// Code 21 maps to SUCCESS_WITH_NO_RECORD, and the data stays null even though the body
		// carries response data (42).
		VMSCParsedResponse noRecord = new Parser().parseInboxUnreadCount(
				reply("<vmsc><response code=\"21\"/><responsedata>42</responsedata></vmsc>"));
		assertEquals(NetworkStatus.NO_ERROR, noRecord.getErrorCode());
		assertEquals(VMSCResponseStatus.SUCCESS_WITH_NO_RECORD, noRecord.getResponseCode());
		assertNull(noRecord.getData());

		// Here the status is the element's text rather than a code attribute; 2 maps to
		// INVALID_PARAMETERS.
		VMSCParsedResponse invalid = new Parser().parseResponseStatus(reply("<vmsc><response>2</response></vmsc>"));
		assertEquals(NetworkStatus.NO_ERROR, invalid.getErrorCode());
		assertEquals(VMSCResponseStatus.INVALID_PARAMETERS, invalid.getResponseCode());
	}

	@Test
	public void brokenOrEmptyBodyIsABadResponse() throws Exception {
		Parser parser = new Parser();
		// The bodies are truncated XML, non-XML and an empty string; each one is used as the
		// assertion message, so a failure names the body that caused it.
		for (String body : new String[] { "<vmsc><response code=\"0\"/><messages><message>", "not xml", "" }) {
			VMSCParsedResponse vpr = parser.parseMessagesExData(request(new ReferenceId("id.inbox", null)), reply(body));
			assertEquals(body, NetworkStatus.SERVER_BAD_RESPONSE, vpr.getErrorCode());
			assertNull(body, vpr.getData());
		}
		VMSUploadRequest upload = new VMSUploadRequest();
		upload.setReqId(new ReferenceId("id.outbox", null));
		// A failed upload step still returns the very request object it was given (assertSame),
		// not null.
		VMSCParsedResponse step = parser.parsePostVideoResponse(reply(""), upload);
		assertEquals(NetworkStatus.SERVER_BAD_RESPONSE, step.getErrorCode());
		assertSame(upload, step.getData());
	}

	@Test
	public void localCountryListResolvesANumberByItsLongestCode() throws Exception {
		// The country list is parsed from the application context, with no server reply involved.
		VMSCParsedResponse vpr = new Parser().parseCountriesList(RuntimeEnvironment.getApplication());
		assertEquals(NetworkStatus.NO_ERROR, vpr.getErrorCode());
		CountriesList countries = (CountriesList) vpr.getData();
		// the resolution Util.getValidatedMsisdn uses for '+' numbers
		Method fromNumber = Util.class.getDeclaredMethod("getCountryFromNumber", String.class, CountriesList.class);
		fromNumber.setAccessible(true);

		// +1242 and +1 both match the first number; the longer code wins, giving BS. +1212 matches
		// no code longer than 1, giving US.
		assertEquals("BS", ((Country) fromNumber.invoke(null, "+12425551234", countries)).getmIsoCountryCode());
		assertEquals("US", ((Country) fromNumber.invoke(null, "+12125551234", countries)).getmIsoCountryCode());
		assertEquals("GB", ((Country) fromNumber.invoke(null, "+447700900123", countries)).getmIsoCountryCode());
	}
}
