/*
 * Holds one HTTP response with its network status, success flag and the request it answers.
 * terminateHttpConnection drops the response and, unless the response is flagged as still being
 * parsed, first drains its entity. This keeps draining from reading the stream while it is being
 * parsed. Only that method is synchronized; the setters, including setParsingResponse, are not.
 */
package selnevik.vms.structs;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import selnevik.vms.log.LogUploader;

public class VMSCResponse {
	private static final String TAG = VMSCResponse.class.getSimpleName();
	private HttpResponse httpConn = null;
	private NetworkStatus errorCode = NetworkStatus.UNKNOWN;
	private boolean isParsingResponse = false;
	private boolean httpResponseHasSuccess = false;
	private VMSCRequest vmscRequest = null;

	public synchronized void terminateHttpConnection() {
		try {
			if (httpConn != null) {
				// Draining while parsing is flagged would consume the stream the parser reads, so
				// in that case only the reference is dropped.
				if (!isParsingResponse()) {
					try {
						//clear response stream
						EntityUtils.consume(httpConn.getEntity());
					} catch (Throwable t) {
						LogUploader.addLog(TAG, t);
					}
				}
				// Cleared even when draining failed, so a second call finds nothing to do.
				httpConn = null;
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
	}

	public NetworkStatus getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(NetworkStatus errorCode) {
		this.errorCode = errorCode;
	}

	public HttpResponse getHttpConn() {
		return httpConn;
	}

	public void setHttpConn(HttpResponse httpConn) {
		this.httpConn = httpConn;
	}

	public boolean isParsingResponse() {
		return isParsingResponse;
	}

	public void setParsingResponse(boolean isParsingResponse) {
		this.isParsingResponse = isParsingResponse;
	}

	public boolean isHttpResponseHasSuccess() {
		return httpResponseHasSuccess;
	}

	public void setHttpResponseHasSuccess(boolean httpResponseHasSuccess) {
		this.httpResponseHasSuccess = httpResponseHasSuccess;
	}

	public VMSCRequest getVmscRequest() {
		return vmscRequest;
	}

	public void setVmscRequest(VMSCRequest vmscRequest) {
		this.vmscRequest = vmscRequest;
	}

}
