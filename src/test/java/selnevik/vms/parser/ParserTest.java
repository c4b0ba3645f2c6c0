package selnevik.vms.parser;

import static org.junit.Assert.assertEquals;

import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCResponse;
import selnevik.vms.structs.VMSCResponseStatus;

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

	@Test
	public void statusOnlyReplyIsRead() throws Exception {
		VMSCParsedResponse vpr = new Parser().parseResponseStatus(reply("<vmsc><response code=\"0\"/></vmsc>"));
		assertEquals(NetworkStatus.NO_ERROR, vpr.getErrorCode());
		assertEquals(VMSCResponseStatus.SUCCESS, vpr.getResponseCode());
	}
}
