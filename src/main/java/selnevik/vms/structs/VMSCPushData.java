/*
 * Parcelable holder for a push message with an int code and two strings. writeToParcel and
 * readParcel use the same order (code, id, message), and the two must stay in step. CREATOR and
 * the data field refer to the same creator instance.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class VMSCPushData implements Parcelable{
	
	private int pushCode;
	private String vmsId;
	private String message;
	
	public VMSCPushData(Parcel source) { 
		this.readParcel(source); 
	}
	
	/**
	 * Leaves pushCode at 0 and both strings null; the creator uses this before readParcel fills
	 * the fields.
	 */
	public VMSCPushData(){
		
	}
	
	public static final Parcelable.Creator<VMSCPushData> data = new Parcelable.Creator<VMSCPushData>() {

		@Override
		public VMSCPushData[] newArray(int size) {
			return new VMSCPushData[size];
		}

		@Override
		public VMSCPushData createFromParcel(Parcel source) {
			VMSCPushData pushData = new VMSCPushData();
			pushData.readParcel(source);
			return pushData;
		}
	};
	
	/**
	 * Android looks up a Parcelable's creator by the static field name CREATOR, so this alias is
	 * the one the platform uses.
	 */
	public static final Parcelable.Creator<VMSCPushData> CREATOR = data;
	
	private void readParcel(Parcel source) { 
		this.pushCode = source.readInt();
		this.vmsId = source.readString();
		this.message = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeInt(this.pushCode);
		parcel.writeString(this.vmsId);
		parcel.writeString(this.message);
	}

	public int getPushCode() {
		return pushCode;
	}

	public void setPushCode(int pushCode) {
		this.pushCode = pushCode;
	}

	public String getVmsId() {
		return vmsId;
	}

	public void setVmsId(String vmsId) {
		this.vmsId = vmsId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
