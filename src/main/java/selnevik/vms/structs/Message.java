/*
 * Holds one inbox message's data, mostly as strings, and moves it across Android Parcel
 * boundaries. writeToParcel and readFromParcel handle the fields in one fixed order, because a
 * parcel stores values by position only. Identity comes from a numeric VMS id that getVmsID
 * resolves lazily: getIdFromRef walks the ReferenceId chain to the node whose parent is named
 * "id.VmsId", and the parsed value is cached. equals, hashCode and compareTo all rest on that
 * number. The nested ReferenceId and CommentsList travel inside the parcel as parcelables.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing a VMS Inbox message.
 */
public class Message implements Parcelable, Comparable<Message>
{
	/**
	 * Android unparcels through this public static field named CREATOR. It builds an empty Message
	 * with the no-arg constructor and then fills it with readFromParcel.
	 */
	public final static Parcelable.Creator<Message> CREATOR =  new Parcelable.Creator<Message>()
	{
		public Message createFromParcel(Parcel in)
		{
			Message message = new Message();
			message.readFromParcel(in);

			return message;
		}

		// Only allocates the array; every element starts as null.
		public Message[] newArray(int size)
		{
			return new Message[size];
		}
	};

	/**
	 * Root of the reference chain that getVmsID searches, and the first value written to and read
	 * from the parcel.
	 */
	private ReferenceId id = null;
	private String fromNumber = null;
	private String fromNickName = null;
	private String toNumber = null;
	private String toNickName = null;
	private String sendDate = null;
	private String readDate = null;
	private String videoLength = null;
	private String title = null;
	private String agent = null;
	private String drmProtected = null;
	private String thumbUrl = null;
	private String thumbLocalFilePath = null;
	private String vidmp4Url = null;
	private String vid3gpUrl = null;
	private String vidflvUrl = null;
	/**
	 * Parceled with writeInt, so readFromParcel must read it with readInt at the same position.
	 */
	private int thumbRetryCount = 0;
	private String facebookUrl = null;
	private String landingText = null;
	private String latitude = null;
	private String longitude = null;
	private String accuracy = null;
	private String altitude = null;
	private String preRoll3GPPromoUrl = null;
	private String preRollMP4PromoUrl = null;
	private String postRoll3GPPromoUrl = null;
	private String postRollMP4PromoUrl = null;
	/**
	 * The three counts are strings defaulting to "-1". The constructor restores that default, and
	 * readFromParcel replaces it with whatever was parceled, which may be null.
	 */
	private String messagesCount = "-1";

	/**
	 * Cache for the parsed VMS id. Values of 0 or below mean it is not resolved yet, so getVmsID
	 * retries on each call. It is not parceled, so a copy rebuilt from a parcel resolves it again
	 * from id.
	 */
	private long vmsID = 0;
    private String picture = null;
    private String likesCount = "-1";
    private String commentsCount = "-1";
    private String likeId = null;
    private String moreLabel = null;
    private CommentsList commentsList = null;
    private String webUrl = null;
    private String mobileReference = null;
    

	/**
	 * Resets fields to the same defaults as their initializers: null for references, 0 for
	 * thumbRetryCount and "-1" for the three counts. vmsID keeps its initializer value of 0.
	 */
	public Message()
	{
		super();

		id = null;
		fromNumber = null;
		fromNickName = null;
		toNumber = null;
		toNickName = null;
		sendDate = null;
		readDate = null;
		videoLength = null;
		title = null;
		agent = null;
		drmProtected = null;
		thumbUrl = null;
		thumbLocalFilePath = null;
		vidmp4Url = null;
		vid3gpUrl = null;
		vidflvUrl = null;
		thumbRetryCount = 0;
		facebookUrl = null;
		setLandingText(null);
		latitude = null;
		longitude = null;
		altitude = null;
		accuracy = null;
		preRoll3GPPromoUrl = null;
		preRollMP4PromoUrl = null;
		postRoll3GPPromoUrl = null;
		postRollMP4PromoUrl = null;
		messagesCount = "-1";
		
		picture = null;
	    likesCount = "-1";
	    commentsCount = "-1";
	    likeId = null;
	    moreLabel = null;
	    commentsList = null;
	    webUrl = null;
	    mobileReference = null;
		
	}

	/**
	 * Reads every field in the order writeToParcel wrote it, the same as the CREATOR path.
	 */
	public Message(Parcel in)
	{
		super();

		readFromParcel(in);
	}

	// BEGIN: Interface method implementations

	public int describeContents()
	{
		return 0;
	}

	/**
	 * readFromParcel mirrors this order one for one. A new field must go at the same position in
	 * both methods, or every later field is read shifted. vmsID is not written.
	 */
	public void writeToParcel(Parcel out, int flag)
	{
		// writeParcelable accepts null, and readParcelable returns null for it.
		out.writeParcelable(id, flag);
		out.writeString(fromNumber);
		out.writeString(fromNickName);
		out.writeString(toNumber);
		out.writeString(toNickName);
		out.writeString(sendDate);
		out.writeString(readDate);
		out.writeString(videoLength);
		out.writeString(title);
		out.writeString(agent);
		out.writeString(drmProtected);
		out.writeString(thumbUrl);
		out.writeString(thumbLocalFilePath);
		out.writeString(vidmp4Url);
		out.writeString(vid3gpUrl);
		out.writeString(vidflvUrl);
		out.writeInt(thumbRetryCount);
		out.writeString(facebookUrl);
		out.writeString(landingText);
		out.writeString(latitude);
		out.writeString(longitude);
		// Altitude is written before accuracy, the reverse of the field declarations, and
		// readFromParcel keeps that same order.
		out.writeString(altitude);
		out.writeString(accuracy);
		out.writeString(preRoll3GPPromoUrl);
		out.writeString(preRollMP4PromoUrl);
		out.writeString(postRoll3GPPromoUrl);
		out.writeString(postRollMP4PromoUrl);
		out.writeString(messagesCount);
		

		out.writeString(picture);
        out.writeString(likesCount);
        out.writeString(commentsCount);
        out.writeString(likeId);
        out.writeString(moreLabel);
        out.writeParcelable(commentsList, flag);
        out.writeString(webUrl);
        out.writeString(mobileReference);
		
	}

	/**
	 * The ReferenceId and CommentsList class loaders are passed so the nested parcelables can be
	 * rebuilt.
	 */
	private void readFromParcel(Parcel in)
	{
		id = in.readParcelable(ReferenceId.class.getClassLoader());
		fromNumber = in.readString();
		fromNickName = in.readString();
		toNumber = in.readString();
		toNickName = in.readString();
		sendDate = in.readString();
		readDate = in.readString();
		videoLength = in.readString();
		title = in.readString();
		agent = in.readString();
		drmProtected = in.readString();
		thumbUrl = in.readString();
		thumbLocalFilePath = in.readString();
		vidmp4Url = in.readString();
		vid3gpUrl = in.readString();
		vidflvUrl = in.readString();
		thumbRetryCount = in.readInt();
		facebookUrl = in.readString();
		landingText = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		altitude = in.readString();
		accuracy = in.readString();
		preRoll3GPPromoUrl = in.readString();
		preRollMP4PromoUrl = in.readString();
		postRoll3GPPromoUrl = in.readString();
		postRollMP4PromoUrl = in.readString();
		messagesCount = in.readString();
		
		picture = in.readString();
	    likesCount = in.readString();
	    commentsCount = in.readString();
	    likeId = in.readString();
	    moreLabel = in.readString();
	    commentsList = in.readParcelable(CommentsList.class.getClassLoader());
	    webUrl = in.readString();
	    mobileReference = in.readString();
	    
	}

	// END: Interface method implementations

	// BEGIN: Getters & Setters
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

	public String getFromNumber() {
		return fromNumber;
	}

	public void setFromNumber(String fromNumber) {
		this.fromNumber = fromNumber;
	}

	public String getToNumber() {
		return toNumber;
	}

	public void setToNumber(String toNumber) {
		this.toNumber = toNumber;
	}

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getReadDate() {
		return readDate;
	}

	public void setReadDate(String readDate) {
		this.readDate = readDate;
	}

	public String getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getDrmProtected() {
		return drmProtected;
	}

	public void setDrmProtected(String drmProtected) {
		this.drmProtected = drmProtected;
	}

	/**
	 * The image accessors read and write thumbUrl; the local-path pair below uses
	 * thumbLocalFilePath.
	 */
	public String getImageUrl() {
		return thumbUrl;
	}

	public void setImageUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getImageLocalPath() {
		return thumbLocalFilePath;
	}

	public void setImageLocalPath(String thumbLocalFilePath) {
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

	

	public int getThumbRetryCount() {
		return thumbRetryCount;
	}

	public void setThumbRetryCount(int thumbRetryCount) {
		this.thumbRetryCount = thumbRetryCount;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public String getLandingText() {
		return landingText;
	}

	public void setLandingText(String landingText) {
		this.landingText = landingText;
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

	public String getPreRoll3GPPromoUrl() {
		return preRoll3GPPromoUrl;
	}

	public String getPreRollMP4PromoUrl() {
		return preRollMP4PromoUrl;
	}

	public String getPostRoll3GPPromoUrl() {
		return postRoll3GPPromoUrl;
	}

	public String getPostRollMP4PromoUrl() {
		return postRollMP4PromoUrl;
	}

	public void setPreRoll3GPPromoUrl(String preRoll3GPPromoUrl) {
		this.preRoll3GPPromoUrl = preRoll3GPPromoUrl;
	}

	public void setPreRollMP4PromoUrl(String preRollMP4PromoUrl) {
		this.preRollMP4PromoUrl = preRollMP4PromoUrl;
	}

	public void setPostRoll3GPPromoUrl(String postRoll3GPPromoUrl) {
		this.postRoll3GPPromoUrl = postRoll3GPPromoUrl;
	}

	public void setPostRollMP4PromoUrl(String postRollMP4PromoUrl) {
		this.postRollMP4PromoUrl = postRollMP4PromoUrl;
	}

	public String getMessagesCount() {
		return messagesCount;
	}

	public void setMessagesCount(String messagesCount) {
		this.messagesCount = messagesCount;
	}

	
	/**
	 * Keeps the low 32 bits of the long id, so 4294967297 gives 1. Equal ids always give equal
	 * hashes, which matches equals. Calling it may resolve and cache vmsID.
	 */
	@Override
	public int hashCode()
	{
		return (int)getVmsID();
	}
	
	/**
	 * Two messages are equal when both resolve to the same vmsID. Messages whose id cannot be
	 * resolved all report 0 and so equal each other. Any exception during the lookup is swallowed
	 * and gives false.
	 */
	@Override
	public boolean equals(Object o)
	{
		try
		{
			if((o instanceof Message) && (getVmsID() == ((Message) o).getVmsID()))
			{
				return true;
			}
		}
		catch(Exception e)
		{
		}

		return false;
	}

	/**
	 * Orders by ascending vmsID: 5 against 9 gives -1, and 9 against 5 gives 1. A null argument
	 * fails the instanceof check and, like any exception, yields -1.
	 */
	public int compareTo(Message message)
	{
		try
		{
			if(message instanceof Message)
			{
				return (getVmsID() < message.getVmsID()) ? -1 : ((getVmsID() == message.getVmsID()) ? 0 : 1);
			}
		}
		catch(Exception e)
		{
		}

		return -1;
	}
	


	
	// BEGIN: ID related getters* ================================================

	public long getVmsID()
	{
		// Only a non-positive value triggers a lookup. Once a positive id is cached, later changes
		// to id do not affect it.
		if(0 >= vmsID)
		{
			// A reference with id " 42 " whose parent id is "id.VmsId" yields " 42 ". That is
			// trimmed to "42" and parsed to 42.
			String vmsidStr = getVMSIdFromRef(getId());
			if(null == vmsidStr)
				vmsidStr = null;
			else
				vmsidStr = vmsidStr.trim();

			if(null != vmsidStr)
			{
				// A parse failure, such as non-numeric text or a value outside the long range, is
				// ignored. vmsID stays unchanged and the lookup runs again on the next call.
				try
				{
					vmsID = Long.parseLong(vmsidStr);
				}
				catch(Throwable tr)
				{
				}
			}
		}

		return vmsID;
	}

	/**
	 * Synchronized on this Message, like getIdFromRef.
	 */
	synchronized String getVMSIdFromRef(ReferenceId ref)
	{
		return getIdFromRef(ref, "id.VmsId");
	}

	// Walks up the reference chain and returns the id whose parent id matches the given name
	synchronized String getIdFromRef(ReferenceId ref, String idname)
	{
		// The wanted name is trimmed so surrounding spaces don't block a match, and the comparison
		// ignores case.
		if(null == idname)
			idname = null;
		else
			idname = idname.trim();

		if(null == ref || null == idname)
			return null;

		// Stops at the first node whose parent or parent id is null. A name match counts only when
		// the current node's own id is non-empty; otherwise the walk continues upward.
		while(null != ref && null != ref.getParentId() && null != ref.getParentId().getId())
		{
			String tmp = ref.getParentId().getId();
			if(tmp.equalsIgnoreCase(idname) && null != ref.getId() && 0 < ref.getId().length())
				return ref.getId();

			ref = ref.getParentId();
		}

		// Reached when no node matches or the walk runs out of parents.
		return null;
	}
	// END: ID related getters *====================================================

	
	public String getPicture() {
        return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(String likesCount) {
		this.likesCount = likesCount;
	}

	public String getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}

	public String getLikeId() {
		return likeId;
	}

	public void setLikeId(String likeId) {
		this.likeId = likeId;
	}

	public String getMoreLabel() {
		return moreLabel;
	}

	public void setMoreLabel(String moreLabel) {
		this.moreLabel = moreLabel;
	}

	public CommentsList getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(CommentsList commentsList) {
		this.commentsList = commentsList;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getMobileReference() {
		return mobileReference;
	}

	public void setMobileReference(String mobileReference) {
		this.mobileReference = mobileReference;
	}	
	

}
