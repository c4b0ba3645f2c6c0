/*
 * Parcelable record of one action: string ids, a read date, an MSISDN, a comment id, and two
 * integer kinds, type and msgType. writeToParcel and readFromParcel use the same field order,
 * which differs from the declaration order. The creator builds a default instance before reading
 * into it.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class GetActions implements Parcelable{

	
	private String id = null;
	private String vmsId = null;
	private String readdate = null;
	private String msisdn = null;
	/**
	 * Both integer kinds default to -1, so an unset value can be told apart from a real one.
	 */
	private int msgType = -1;
	private int type = -1;
	private String commentId = null;
	
	
	public GetActions() {
		this.id = null;
		this.vmsId = null;
		this.readdate = null;
		this.type = -1;
		this.msisdn = null;
		this.msgType = -1;
		this.commentId = null;
	}
	
	/**
	 * Fills every field from the parcel, so the field defaults play no part here.
	 */
	public GetActions(Parcel p) {
		readFromParcel(p);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(id);
		dest.writeString(vmsId);
		dest.writeString(readdate);
		
		// type is written after the three strings and before msisdn. readFromParcel must keep this
		// exact sequence, or the int and string slots would be read at the wrong offsets.
		dest.writeInt(type);
		dest.writeString(msisdn);
		dest.writeInt(msgType);
		dest.writeString(commentId);
		
	}

	private void readFromParcel(Parcel src) {
		id = src.readString();
		vmsId = src.readString();
		readdate = src.readString();
		
		type = src.readInt();
		msisdn = src.readString();
		msgType = src.readInt();
		commentId = src.readString();
		
	}
	
	public static final Parcelable.Creator<GetActions> CREATOR = new Parcelable.Creator<GetActions>() {

		@Override
		public GetActions createFromParcel(Parcel p) {
			GetActions getActions = new GetActions();
			getActions.readFromParcel(p);
			return getActions;
		}

		@Override
		public GetActions[] newArray(int size) {
			return new GetActions[size];
		}
	};
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVmsId() {
		return vmsId;
	}
	public void setVmsId(String vmsId) {
		this.vmsId = vmsId;
	}
	public String getReaddate() {
		return readdate;
	}
	public void setReaddate(String readdate) {
		this.readdate = readdate;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMsisdn() {
		return msisdn;
	}
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	@Override
	public int describeContents() {
		
		return 0;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

}
