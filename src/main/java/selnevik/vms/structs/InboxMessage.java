/*
 * Describes one inbox message: a reference id, the sender's nickname, a thumbnail link, and links
 * to the video in MP4, 3GP and FLV form. writeToParcel and readFromParcel move these through an
 * Android Parcel in one fixed order, with the id as a nested Parcelable. A field added to one
 * method must be added at the same position in the other.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class InboxMessage implements Parcelable
{
	private ReferenceId id = null;
	private String fromNickName = null;
	private String thumbUrl = null;
	private String vidmp4Url = null;
	private String vid3gpUrl = null;
	private String vidflvUrl = null;
	
	public InboxMessage()
	{
		this.id = null;
		this.fromNickName = null;
		this.thumbUrl = null;
		this.vidmp4Url = null;
		this.vid3gpUrl = null;
		this.vidflvUrl = null;
	}
	
	public InboxMessage(Parcel in)
	{
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		// A null id is written as a null marker, and readParcelable returns null for it.
		out.writeParcelable(id, flags);
		out.writeString(fromNickName);
		out.writeString(thumbUrl);
		out.writeString(vidmp4Url);
		out.writeString(vid3gpUrl);
		out.writeString(vidflvUrl);
	}
	
	private void readFromParcel(Parcel in) 
	{
		id = in.readParcelable(ReferenceId.class.getClassLoader());
		fromNickName = in.readString();
		thumbUrl = in.readString();
		vidmp4Url = in.readString();
		vid3gpUrl = in.readString();
		vidflvUrl = in.readString();
	}
	
	public static final Parcelable.Creator<InboxMessage> CREATOR = new Parcelable.Creator<InboxMessage>()
	{
		public InboxMessage createFromParcel(Parcel in) 
		{
			// Starts from fields that are all null and overwrites each one from the parcel in
			// write order.
			InboxMessage im = new InboxMessage();
			im.readFromParcel(in);
			return im;
		}

		public InboxMessage[] newArray(int size) 
		{
			return new InboxMessage[size];
		}
	};

	/**
	 * getReferenceId and setReferenceId work on the same id field as getId and setId, so either
	 * pair sees what the other wrote.
	 */
	public ReferenceId getReferenceId() {
		return id;
	}

	public void setReferenceId(ReferenceId id) {
		this.id = id;
	}
	
	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public ReferenceId getId() {
		return id;
	}
	public void setId(ReferenceId id) {
		this.id = id;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getVidmp4Url() {
		return vidmp4Url;
	}
	public void setVidmp4Url(String vidmp4Url) {
		this.vidmp4Url = vidmp4Url;
	}
	public String getVid3gpUrl() {
		return vid3gpUrl;
	}
	public void setVid3gpUrl(String vid3gpUrl) {
		this.vid3gpUrl = vid3gpUrl;
	}
	public String getVidflvUrl() {
		return vidflvUrl;
	}
	public void setVidflvUrl(String vidflvUrl) {
		this.vidflvUrl = vidflvUrl;
	}
}
