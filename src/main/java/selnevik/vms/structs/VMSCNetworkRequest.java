/*
 * Wraps one VMSCRequest together with the thread running it and the HTTP request it has open, so
 * that all of them can be cancelled together. terminate first calls closeHttp, which resets the
 * request's mode to UNKOWN and aborts the HTTP request, and then it interrupts the thread.
 * Equality and hash code use only the request id's unique id, so two wrappers around requests with
 * the same unique id count as the same entry in sets and maps.
 */
package selnevik.vms.structs;

import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;

import selnevik.vms.log.LogUploader;

public class VMSCNetworkRequest {
	private static final String TAG = VMSCNetworkRequest.class.getSimpleName();
	private VMSCRequest vmscReq = null;
	private Thread reqThread = null;
	private HttpRequestBase httpConn = null;
	
	public VMSCNetworkRequest(VMSCRequest vmscReq){
		this.vmscReq = vmscReq;
	}
	
	public void closeHttp(){
		// The mode is reset before the connection check, so it changes even when no HTTP request
		// is open; a null vmscReq throws here.
		getVmscReq().setRequestMode(VMSCRequestMode.UNKOWN);
		if(getHttpConn() != null){
			try{
				httpConn.abort();
			} catch(Throwable t){
				LogUploader.addLog(TAG, t);
			}
		}
		// The reference is cleared even if abort threw, so a later call finds no connection.
		setHttpConn(null);
	}
	
	public void terminate(){
		closeHttp();
		if(getReqThread() != null){
			try{
				getReqThread().interrupt();
			} catch(Exception ex){
				
			}
		}
		setReqThread(null);
	}
	
	/**
	 * Delegates to the wrapped request; see VMSCRequest.hasParentUniqueId for how the level limit
	 * bounds the parent walk.
	 */
	public boolean hasParentUniqueId(String uniqueId, int parentCompareLevel){
		return vmscReq.hasParentUniqueId(uniqueId, parentCompareLevel);
	}
	
	
	public Thread getReqThread() {
		return reqThread;
	}
	public void setReqThread(Thread reqThread) {
		this.reqThread = reqThread;
	}
	public VMSCRequest getVmscReq() {
		return vmscReq;
	}
	public void setVmscReq(VMSCRequest vmscReq) {
		this.vmscReq = vmscReq;
	}
	public HttpRequestBase getHttpConn() {
		return httpConn;
	}
	public void setHttpConn(HttpRequestBase httpConn) {
		this.httpConn = httpConn;
	}
	
	@Override
	public String toString() {
		return getVmscReq().toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof VMSCNetworkRequest){
			// Both sides need a non-null request and reqId, or this throws NullPointerException.
			return getVmscReq().getReqId().getUniqueID().equals(((VMSCNetworkRequest)o).getVmscReq().getReqId().getUniqueID());
		} 
		return false;
	}
	
	@Override
	public int hashCode() {
		return getVmscReq().getReqId().getUniqueID().hashCode();
	}
}
