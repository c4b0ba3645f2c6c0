package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message that can be sent through a Parcel. equals, compareTo and hashCode use message_id.
 */
public class MediaBankMessage implements Parcelable, Comparable<MediaBankMessage> {
	
	/** The Message Reference */
	private ReferenceId id = null;
	
	/** Unique message_id */
	private int message_id = -1;

	
	/**Unique vmsID - Derived from ReferenceId */
	private long vmsID = 0;
	
	/** This is the description of the VMS */
	private String desc = null;
	
	/** This is the created date & Time */
	private String createdDate = null;
	
	/** This is the created date string */
	private String createdDateByName = null;
	
	/** This contains the type of the message */
	private int type = -1;
	
	
	/**  senders of the  message */
	private String sender = null;
	
	
	/**  sms text of the  message */
	private String smsText = null;
	
	/** vms text of the  message */
	private String vmsText = null;
	
	
	/** drm protected */
	private int drmProtected= 0;
	
	/** landing text of the  message */
	private String landingText = null;
	
	
	/** vms logo of the  message */
	private String landingLogo = null;
	
	/** vms latitude value of geolocation */
	private String latitude = null;
	
	/** vms longitude value of geolocation */
	private String longitude = null;
	
	/** vms accuracy value of geolocation */
	private String accuracy = null;
	
	/** altitude  value of geolocation */
	private String altitude = null;
	

	/** This is thumbnail url of the VMS */
	private String thumbUrl = null;
	
	
	/** This is thumbnail local path */
	private String thumbLocalFilePath = null;
	
	/** vms vidmp4Url link of the  message */
	private String vidmp4Url = null;
	
	/** vms vid3gpUrl link of the  message */
	private String vid3gpUrl = null;
	
	/** vms vidflvUrl link of the message */
	private String vidflvUrl = null;
	
	
	/** vms moreLabel of the more links */
	private String moreLabel = null;
	
	
	/** category Id of the MediaBankCategory of the message */
	private int categoryId = -1;
	
	
	/** get picture url if exist */
	private String picture = null;
	
	/** Is Picture VMS */
	private int isPictureVMS = 0;
	
	/** get video length string*/
	private String videoLength = null;	
	
	
	/**  Thumb retrycount */
	private int thumbRetryCount = -1;
	
	
	
	/**
	 * vmsID stays 0 here, which getVmsID treats as not yet derived.
	 */
	public MediaBankMessage(){
		id = null;
		message_id = -1;
		desc = null;
		createdDate = null;
		createdDateByName = null;
		type = -1;
		sender = null;
		smsText = null;
		vmsText = null;
		drmProtected = 0;
		landingLogo = null;
		landingText = null;
		
		latitude = null;
		longitude = null;
		accuracy = null;
		altitude = null;
		thumbLocalFilePath = null;
	    thumbUrl = null;
	    vid3gpUrl = null;
	    videoLength = null;
	    vidflvUrl = null;
	    vidmp4Url = null;
	    moreLabel = null;
		categoryId = -1;
		picture = null;
		isPictureVMS = 0;
		thumbRetryCount = -1;
	}
	
	public MediaBankMessage(Parcel in){
		readFromParcel(in);
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This sequence, including accuracy at two positions, must match readFromParcel exactly.
		// vmsID is not written. After unparceling it is derived again on demand from id.
		out.writeParcelable(this.id, flags);
		out.writeInt(this.message_id);
		out.writeString(this.desc);
		out.writeString(this.createdDate);
		out.writeString(this.createdDateByName);
		out.writeString(this.sender);
		out.writeString(this.smsText);
		out.writeString(this.vmsText);
		out.writeString(this.landingLogo);
		out.writeString(this.landingText);
		
		out.writeString(this.latitude);
		out.writeString(this.longitude);
		out.writeString(this.accuracy);
		out.writeString(this.altitude);
		out.writeString(this.thumbLocalFilePath);
		out.writeString(this.thumbUrl);
		out.writeString(this.videoLength);
		
		out.writeString(this.vid3gpUrl);
		out.writeString(this.vidflvUrl);
		out.writeString(this.vidmp4Url);
		out.writeString(this.accuracy);
		out.writeString(this.moreLabel);
		out.writeString(this.picture);
		
		// The ints follow all the strings in both methods, so a new int field belongs after
		// thumbRetryCount on both sides.
		out.writeInt(this.type);
		out.writeInt(this.drmProtected);
		out.writeInt(this.categoryId);
		out.writeInt(this.isPictureVMS);
		out.writeInt(this.thumbRetryCount);
		
	}
	
	private void readFromParcel(Parcel in){
		
		this.id = (ReferenceId)in.readParcelable(ReferenceId.class.getClassLoader());
		this.message_id = in.readInt();
		this.desc = in.readString();
		this.createdDate = in.readString();
		this.createdDateByName = in.readString();
		this.sender = in.readString();
		this.smsText = in.readString();
		this.vmsText = in.readString();
		this.landingLogo = in.readString();
		this.landingText = in.readString();
		this.latitude = in.readString();
		this.longitude = in.readString();
		this.accuracy = in.readString();
		this.altitude = in.readString();
		this.thumbLocalFilePath = in.readString();
		this.thumbUrl = in.readString();
		this.videoLength = in.readString();
		this.vid3gpUrl = in.readString();
		this.vidflvUrl = in.readString();
		this.vidmp4Url = in.readString();
		this.accuracy = in.readString();
		this.moreLabel = in.readString();
		this.picture = in.readString();
		
		this.type = in.readInt();
		this.drmProtected = in.readInt();
		this.categoryId = in.readInt();
		this.isPictureVMS = in.readInt();
		this.thumbRetryCount = in.readInt();
		
	}
	
	public static final Parcelable.Creator<MediaBankMessage> CREATOR = new Parcelable.Creator<MediaBankMessage>() {
		public MediaBankMessage createFromParcel(Parcel parcel_in) {
			MediaBankMessage obj = new MediaBankMessage();
			obj.readFromParcel(parcel_in);
			return obj;
		}

		public MediaBankMessage[] newArray(int size) {
			return new MediaBankMessage[size];
		}
	};
	
	@Override
	public int hashCode() {
		
		// Uses message_id, the same value that equals compares.
		return this.getMessage_id();
	}
	
	@Override
	public boolean equals(Object obj) {
		// False for null or any other type. Two messages are equal whenever their message_id
		// values match, including two unset messages with -1.
		boolean ret = false;
		try{
			if(obj instanceof MediaBankMessage){
				ret = (this.getMessage_id() == ((MediaBankMessage)obj).getMessage_id());
			}
		}catch(Exception e){
		}
		return ret;
	}
	
	//sorting order by message id
	@Override
	public int compareTo(MediaBankMessage o) {
		// Sorts by ascending message_id. For example, 7 compared with 3 gives 4. A null argument
		// fails the instanceof check and gives -1.
		try{
			if(o instanceof MediaBankMessage){
				return (this.getMessage_id()-((MediaBankMessage)o).getMessage_id());
			}
		}catch(Exception e){
		}
		return -1;
	}
	
	
	public long getVmsID() {
		// Derives the id only while the cached value is 0 or below. The first positive result is
		// kept. A missing id or a string that does not parse leaves vmsID at 0, so the next call
		// tries again.
		if(0>=this.vmsID){
			String vStrID = getVMSIdFromRef(this.getId());
			if(vStrID!=null){
				// Trimming lets a padded value such as " 1234 " parse as 1234.
				vStrID = vStrID.trim();
			}
			if(vStrID!=null){
				try {
					vmsID = Long.parseLong(vStrID);
				}catch (Throwable throwable) {
				}
			}
		}
		return this.vmsID;
	}
	
	/**
	 * This function gets the VMS id from the given refId
	 */
	synchronized String getVMSIdFromRef(ReferenceId refId) {
		// The name is compared ignoring case against each ancestor's id.
		return getIdFromRef(refId,"id.VmsId");
	}
	/**
	 * This function walks up the parent chain of the given refId and returns
	 * the id whose parent id matches idName (ignoring case), or null
	 */
	synchronized String getIdFromRef(ReferenceId refId,String idName) {
		String id = null;
		idName = (idName==null?null:idName.trim());
		if(null == refId || idName==null)
			return id;
		// The loop stops at the first node that has no parent or whose parent has a null id. For
		// example, in the chain "42" → "id.VmsId", the result is "42".
		while(refId!=null && refId.getParentId()!=null && refId.getParentId().getId()!=null){
			String pId=refId.getParentId().getId();
			// A matching parent with a null or empty child id does not count. The walk continues
			// upward past it.
			if(pId.equalsIgnoreCase(idName) && refId.getId()!=null && refId.getId().length()>0){
				id = refId.getId();
				return id;
			}
			refId = refId.getParentId();
		}
		return id;
	}
	public ReferenceId getId() {
		return id;
	}
	public void setId(ReferenceId id) {
		this.id = id;
	}
	
	public int getMessage_id() {
		return message_id;
	}
	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	
	public String getCreatedDateByName() {
		return createdDateByName;
	}
	public void setCreatedDateByName(String createdDateByName) {
		this.createdDateByName = createdDateByName;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	
	public String getSmsText() {
		return smsText;
	}
	public void setSmsText(String smsText) {
		this.smsText = smsText;
	}
	
	public String getVmsText() {
		return vmsText;
	}
	public void setVmsText(String vmsText) {
		this.vmsText = vmsText;
	}
	
	public int getDrmProtected() {
		return drmProtected;
	}
	public void setDrmProtected(int drmProtected) {
		this.drmProtected = drmProtected;
	}
	
	
	public String getLandingText() {
		return landingText;
	}
	public void setLandingText(String landingText) {
		this.landingText = landingText;
	}
	
	public String getLandingLogo() {
		return landingLogo;
	}
	public void setLandingLogo(String landingLogo) {
		this.landingLogo = landingLogo;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}
	public String getAltitude() {
		return altitude;
	}
	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getThumbLocalFilePath() {
		return thumbLocalFilePath;
	}
	public void setThumbLocalFilePath(String thumbLocalFilePath) {
		this.thumbLocalFilePath = thumbLocalFilePath;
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
	
	public String getMoreLabel() {
		return moreLabel;
	}
	public void setMoreLabel(String moreLabel) {
		this.moreLabel = moreLabel;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public int getIsPictureVMS() {
		return isPictureVMS;
	}
	public void setIsPictureVMS(int isPictureVMS) {
		this.isPictureVMS = isPictureVMS;
	}
	public String getVideoLength() {
		return videoLength;
	}
	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}
	public int getThumbRetryCount() {
		return thumbRetryCount;
	}
	public void setThumbRetryCount(int thumbRetryCount) {
		this.thumbRetryCount = thumbRetryCount;
	}
}
