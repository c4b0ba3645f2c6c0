/*
 * Describes one outgoing request and moves it across Parcels. It holds an id with a parent chain,
 * a URL, an optional POST body with its recorded length, an intent filter string, a request mode,
 * HTTP attributes, and a string map that the getters expose as headers. dataSize mirrors the body
 * length, or is -1 for no body, and it is written before the bytes so that the reader can size its
 * array. hasParentUniqueId walks the id's parent chain to decide whether this request descends
 * from a given id.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class VMSCRequest implements Parcelable {
	private ReferenceId reqId = null;
	private String url = null;
	private int dataSize = -1;
	private byte[] postBody = null;
	private String intentFilter = null;
	private VMSCRequestMode requestMode = VMSCRequestMode.UNKOWN;
	private HttpRequestAttributes attrib = null;
	// >=0 loop till specified level
	private int vmscRequestModeParentCompareLevel = -1;
	private Map<String,String> extraParams = null;
	
	public VMSCRequest(){
		reqId = null;
		url = null;
		dataSize = -1;
		// Starts with an empty array while dataSize is -1; readFromParcel treats -1 the same way,
		// so both sides agree on an empty body.
		postBody = new byte[0];
		intentFilter = null;
		requestMode = VMSCRequestMode.UNKOWN;
		attrib = null;
		vmscRequestModeParentCompareLevel = -1;
		extraParams = new HashMap<String, String>();
	}
	
	public VMSCRequest(Parcel in){
		readFromParcel(in);
	}
	
	
	/**
	 * Compares case-insensitively, starting with this request's own id and then each parent in
	 * turn. A negative level searches the whole chain, and a level n checks n+1 ids: with 0 only
	 * the own id is checked (0 <= 0 breaks), and with 1 the own id and its parent are checked. A
	 * null reqId gives false.
	 */
	public boolean hasParentUniqueId(String uniqueId, int parentCompareLevel){
		ReferenceId pId = reqId;
		int levelCount = 0;
		while(pId != null){
			String myUniqueID = pId.getUniqueID();
			if(uniqueId.equalsIgnoreCase(myUniqueID)) return true;
			pId = pId.getParentId();
			if(-1 < parentCompareLevel && parentCompareLevel <= levelCount) break;
			levelCount++;
		}
		return false;
	}
	
	public void readFromParcel(Parcel in){
		reqId = (ReferenceId)in.readParcelable(ReferenceId.class.getClassLoader());
		url = in.readString();
		dataSize = in.readInt();
		// readByteArray fills a preallocated array that must match the written length, which is
		// why dataSize is written first; -1 maps to the empty array that writeToParcel sends for a
		// null body.
		if(-1 < dataSize){
			postBody = new byte[dataSize];	
		} else {
			postBody = new byte[0];
		}
		
		in.readByteArray(postBody);
		intentFilter = in.readString();
		// Reads back the constant name that writeToParcel wrote through toString.
		requestMode = VMSCRequestMode.valueOf(in.readString());
		attrib = (HttpRequestAttributes)in.readParcelable(HttpRequestAttributes.class.getClassLoader());
		vmscRequestModeParentCompareLevel = in.readInt();
		// A request built through the Parcel constructor never ran the default constructor, so the
		// map is still null here; the CREATOR path already has an empty map.
		if(extraParams == null){
			extraParams = new HashMap<String, String>();
		}
		in.readMap(extraParams, String.class.getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeParcelable(reqId, arg1);
		out.writeString(url);
		out.writeInt(getDataSize());
		// A null body is sent as an empty array, which matches the byte[0] the reader allocates
		// for a dataSize of -1.
		out.writeByteArray(postBody != null ? postBody : new byte[0]);
		out.writeString(intentFilter);
		out.writeString(requestMode.toString());
		out.writeParcelable(getHttpAttrib(), arg1);
		out.writeInt(vmscRequestModeParentCompareLevel);
		out.writeMap(extraParams);
	}
	
	public static final Parcelable.Creator<VMSCRequest> CREATOR= new Parcelable.Creator<VMSCRequest>() {
		
		@Override
		public VMSCRequest createFromParcel(Parcel arg0) {
			VMSCRequest vr = new VMSCRequest();
			vr.readFromParcel(arg0);
			return vr;
		}
		
		@Override
		public VMSCRequest[] newArray(int arg0) {
			return new VMSCRequest[arg0];
		}
	};
	
	public ReferenceId getReqId() {
		return reqId;
	}

	public void setReqId(ReferenceId id) {
		this.reqId = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDataSize() {
		return dataSize;
	}
	
	/**
	 * Private so that dataSize only changes through setPostBody, which keeps it equal to the body
	 * length.
	 */
	private void setDataSize(int dataSize){
		this.dataSize = dataSize;
	}

	public byte[] getPostBody() {
		return postBody;
	}
	
	/**
	 * A null body sets dataSize to -1.
	 */
	public void setPostBody(byte[] postBody) {
		if(postBody != null){
			setDataSize(postBody.length);
		} else {
			setDataSize(-1);
		}
		this.postBody = postBody;
	}

	public String getIntentFilter() {
		return intentFilter;
	}

	public void setIntentFilter(String intentFilter) {
		this.intentFilter = intentFilter;
	}

	public HttpRequestAttributes getHttpAttrib() {
		return attrib;
	}

	public void setHttpAttrib(HttpRequestAttributes attrib) {
		this.attrib = attrib;
	}

	public int getVmscRequestModeParentCompareLevel() {
		return vmscRequestModeParentCompareLevel;
	}

	public void setVmscRequestModeParentCompareLevel(int vmscRequestModeParentCompareLevel) {
		this.vmscRequestModeParentCompareLevel = vmscRequestModeParentCompareLevel;
	}

	public VMSCRequestMode getRequestMode() {
		return requestMode;
	}

	public void setRequestMode(VMSCRequestMode requestMode) {
		this.requestMode = requestMode;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString() {
		// Returns the unique id, or the text "null" when there is no reqId.
		return getReqId() == null ? "null" : getReqId().getUniqueID();
	}

	/**
	 * Returns the same map as extraParams, not a copy, so changes made through it also change what
	 * is written to a Parcel.
	 */
	public Map<String, String> getHttpHeaders() {
		return extraParams;
	}
	
	public void setHttpHeaders(Map<String,String> httpHeaders) {
		this.extraParams = httpHeaders;
	}

}
