/*
 * Holds the outcome of a request after parsing (its reference id, network status, server response
 * status, an optional Parcelable payload and a string field) and carries it across Android
 * Parcels. writeToParcel and readFromParcel must keep the same field order. The payload is
 * preceded by its class name so that the reader can load it with that class's loader, and it is
 * skipped entirely when no payload is set.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import selnevik.vms.log.LogUploader;

public class VMSCParsedResponse implements Parcelable {
	private static final String TAG = VMSCParsedResponse.class.getSimpleName();
	private ReferenceId reqId = null;
	private NetworkStatus errorCode = NetworkStatus.UNKNOWN;
	private VMSCResponseStatus responseCode = VMSCResponseStatus.UNKNOWN;
	/**
	 * Class name of data, kept in step by setData; readFromParcel uses it both to decide whether a
	 * payload follows and to pick its class loader.
	 */
	private String dataClass = null;
	private Parcelable data = null;
	private String bcSource = null;
	
	public VMSCParsedResponse(){
		reqId = null;
		errorCode = NetworkStatus.UNKNOWN;
		responseCode = VMSCResponseStatus.UNKNOWN;
		dataClass = null;
		data = null;
		bcSource = null;	
	}
	
	public VMSCParsedResponse(Parcel in){
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in){
		reqId = (ReferenceId)in.readParcelable(ReferenceId.class.getClassLoader());
		// valueOf throws on a string that is not a constant name, so this relies on writeToParcel
		// having written the enum's toString value.
		errorCode = NetworkStatus.valueOf(in.readString());
		responseCode = VMSCResponseStatus.valueOf(in.readString());
		dataClass = in.readString();
		if(dataClass != null){
			try{
				// If the class cannot be found, the error is logged and data stays null.
				data = in.readParcelable(Class.forName(dataClass).getClassLoader());	
			} catch(ClassNotFoundException e){
				LogUploader.addLog(TAG, e);
			}
		}
		bcSource = in.readString();
	}

	public ReferenceId getReqId() {
		return reqId;
	}

	public void setReqId(ReferenceId id) {
		this.reqId = id;
	}

	public NetworkStatus getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(NetworkStatus errorCode) {
		this.errorCode = errorCode;
	}

	public VMSCResponseStatus getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(VMSCResponseStatus responseCode) {
		this.responseCode = responseCode;
	}
	
	public Parcelable getData() {
		return data;
	}

	public void setData(Parcelable data) {
		// The runtime class name is recorded for the reader; passing null clears both fields, so
		// no payload is written.
		this.dataClass = data == null ? null : data.getClass().getName();
		this.data = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<VMSCParsedResponse> CREATOR= new Parcelable.Creator<VMSCParsedResponse>() {
		
		@Override
		public VMSCParsedResponse createFromParcel(Parcel arg0) {
			VMSCParsedResponse vrp = new VMSCParsedResponse();
			vrp.readFromParcel(arg0);
			return vrp;
		}
		
		@Override
		public VMSCParsedResponse[] newArray(int arg0) {
			return new VMSCParsedResponse[arg0];
		}
	};
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeParcelable(reqId, arg1);
		out.writeString(errorCode.toString());
		out.writeString(responseCode.toString());
		out.writeString(dataClass);
		// Mirrors the check in readFromParcel: the payload follows only when a class name was
		// written.
		if(dataClass != null){
			out.writeParcelable(data, arg1);
		}
		out.writeString(bcSource);
	}

	public String getBcSource() {
		return bcSource;
	}

	public void setBcSource(String bcSource) {
		this.bcSource = bcSource;
	}

}
