/*
 * Holds one subscription entry and moves it through an Android Parcel: its reference, dates,
 * flags, type, descriptive text, media and link strings, SMS purchase details and social counters.
 * writeToParcel and readFromParcel handle the fields in one fixed order, nesting ReferenceId and
 * CommentsList as parcelables and storing each boolean as an int. CREATOR builds an empty instance
 * with the no-arg constructor and then fills it with readFromParcel, the same path the Parcel
 * constructor takes. The other methods are plain accessors, a few of them named differently from
 * the fields they use.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscriptionData implements Parcelable
{
	/**
	 * May be null; writeParcelable records a null and readParcelable turns it back into null.
	 */
	private ReferenceId referenceId			= null;
	private String startDate				= null;
	private String expirationDate			= null;
	/**
	 * Stored in the parcel as 1 for true and 0 for false, like the other booleans in this class.
	 */
	private boolean active					= false;
	private boolean reoccurring				= false;
	/**
	 * Stays -1 until set or read from a parcel.
	 */
	private int type						= -1;
	private String shortCode				= null;
	private String name						= null;
	private String title					= null;
	
	private String category					= null;
	private String priceText				= null;
	private String promoVideo				= null;
	private String promoPicture				= null;
	
	private String thumbLocalPath		= null;
	private String text					= null;
	private String subscribeUrl			= null;
	private String unsubscribeUrl		= null;
	
	private boolean isPremiumBlog		= false; 
	private String 	keyword				= null;
	private String 	smsNumber			= null;
	private boolean smsBuy				= false;
	private String promoVideo3gp		= null;
	/**
	 * Not reassigned in the no-arg constructor, so a new instance starts at this initializer's 0;
	 * it is still parcelled with the other fields.
	 */
	private int thumbRetryCount			= 0;
	
	private String likeId       		= null;
	/**
	 * likeCount and commentCount default to the string "-1", not null, while viewCount defaults to
	 * null; all three are text and must be parsed before any arithmetic.
	 */
	private String likeCount    		= "-1";
	private String commentCount   		= "-1";
	private String viewCount    		= null;
	private String id  					= null;
	/**
	 * Nested parcelable, null by default, so callers of getCommentsList may receive null.
	 */
	private CommentsList commentsList	= null;
	
	private String promoVideoMp4 		= null;
	private String promoVideoFlv		= null;
	
	

	
	/**
	 * Reassigns every field except thumbRetryCount to the values its initializer already gave, so
	 * both lead to the same defaults.
	 */
	public SubscriptionData() {
		referenceId 			= null;
		startDate				= null;
		expirationDate			= null;
		active					= false;
		reoccurring				= false;
		type					= -1;
		shortCode				= null;
		name					= null;
		title					= null;
		category				= null;
		priceText				= null;
		promoVideo				= null;
		promoPicture			= null;
		thumbLocalPath			= null;
		text					= null;
		subscribeUrl			= null;
		unsubscribeUrl			= null;
		isPremiumBlog			= false;
		keyword					= null;
		smsNumber				= null;
		smsBuy					= false;
		promoVideo3gp			= null;
		likeId					= null;
		likeCount				= "-1";
		commentCount			= "-1";
		viewCount				= null;
		id						= null;
		commentsList			= null;
		
		promoVideoMp4 	= null;
		promoVideoFlv	= null;
	}
	
	public SubscriptionData(Parcel in) 
	{
		readFromParcel(in);
	}
	
	public String getShortCode() {
		return shortCode;
	}
	
	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}
	
	/**
	 * A parcel carries no field names, so adding, removing or moving a field on only one side
	 * shifts every later read into the wrong field.
	 */
	private void readFromParcel(Parcel in)
	{
		referenceId			= in.readParcelable(ReferenceId.class.getClassLoader());				
		startDate			= in.readString();					
		expirationDate		= in.readString();				
		// Any non-zero int counts as true here, while isPremiumBlog and smsBuy below are true only
		// for exactly 1; writeToParcel writes only 0 or 1, so both tests agree on data it
		// produced.
		active				= (in.readInt() == 0 ? false : true);				
		reoccurring			= (in.readInt() == 0 ? false : true);						
		type				= in.readInt();				
		shortCode			= in.readString();
		name				= in.readString();					
		title				= in.readString();
		category			= in.readString();				
		priceText			= in.readString();
		promoVideo			= in.readString();				
		promoPicture		= in.readString();					
		thumbLocalPath		= in.readString(); 			
		text				= in.readString();					
		subscribeUrl		= in.readString();					
		unsubscribeUrl		= in.readString();
		isPremiumBlog		= (1 == in.readInt());
		keyword				= in.readString();
		smsNumber			= in.readString();
		smsBuy				= (1 == in.readInt() ? true : false);
		promoVideo3gp		= in.readString();
		thumbRetryCount		= in.readInt();
		likeId				= in.readString();
		likeCount			= in.readString();
		commentCount		= in.readString();
		viewCount			= in.readString();
		id 					= in.readString();
		// Read with CommentsList's class loader so its CREATOR can be found for the nested object
		// written by writeParcelable.
		commentsList		= in.readParcelable(CommentsList.class.getClassLoader());
		promoVideoMp4		= in.readString();
		promoVideoFlv		= in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The caller's flags are passed on, so nested objects are written with the same flags as
		// this one.
		out.writeParcelable(referenceId,flags);				
		out.writeString(startDate);						
		out.writeString(expirationDate);					
		out.writeInt(active ? 1 : 0);					
		out.writeInt(reoccurring ? 1 : 0);								
		out.writeInt(type);							
		out.writeString(shortCode);						
		out.writeString(name);								
		out.writeString(title);				
		out.writeString(category);							
		out.writeString(priceText);						
		out.writeString(promoVideo);						
		out.writeString(promoPicture);						
		out.writeString(thumbLocalPath); 						
		out.writeString(text);								
		out.writeString(subscribeUrl);						
		out.writeString(unsubscribeUrl);	
		out.writeInt(isPremiumBlog ? 1 : 0);
		out.writeString(keyword);
		out.writeString(smsNumber);
		out.writeInt(smsBuy ? 1 : 0);
		out.writeString(promoVideo3gp);
		out.writeInt(thumbRetryCount);
		out.writeString(likeId);
		out.writeString(likeCount);
		out.writeString(commentCount);
		out.writeString(viewCount);
		out.writeString(id);
		out.writeParcelable(commentsList,flags);
		out.writeString(promoVideoMp4);
		out.writeString(promoVideoFlv);
	}
	
	public ReferenceId getReferenceId() {
		return referenceId;
	}
	public void setReferenceId(ReferenceId refId) {
		referenceId = refId;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean isReoccurring() {
		return reoccurring;
	}
	
	public void setReoccurring(boolean reoccurring) {
		this.reoccurring = reoccurring;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Builds through the no-arg constructor first, so every field begins at its default before
	 * readFromParcel overwrites it.
	 */
	public static final Parcelable.Creator<SubscriptionData> CREATOR = new Parcelable.Creator<SubscriptionData>() {

		@Override
		public SubscriptionData createFromParcel(Parcel parcel) {
			SubscriptionData sD = new SubscriptionData();
			sD.readFromParcel(parcel);
			return sD;
		}

		@Override
		public SubscriptionData[] newArray(int size) {
			return new SubscriptionData[size];
		}

	};	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getPriceText() {
		return priceText;
	}
	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}
	public String getPromoVideo() {
		return promoVideo;
	}
	public void setPromoVideo(String promoVideo) {
		this.promoVideo = promoVideo;
	}
	/**
	 * The image URL accessors read and write promoPicture, which is the field parcelled in that
	 * slot.
	 */
	public String getImageUrl() {
		return promoPicture;
	}
	public void setImageUrl(String promoPicture) {
		this.promoPicture = promoPicture;
	}
	/**
	 * The local image path accessors are backed by thumbLocalPath.
	 */
	public String getImageLocalPath() {
		return thumbLocalPath;
	}
	public void setImageLocalPath(String thumbLocalPath) {
		this.thumbLocalPath = thumbLocalPath;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getSubscribeUrl() {
		return subscribeUrl;
	}
	public void setSubscribeUrl(String subscribeUrl) {
		this.subscribeUrl = subscribeUrl;
	}
	public String getUnsubscribeUrl() {
		return unsubscribeUrl;
	}
	public void setUnsubscribeUrl(String unsubscribeUrl) {
		this.unsubscribeUrl = unsubscribeUrl;
	}
	
	
	public int getThumbRetryCount() {
		return thumbRetryCount;
	}

	public boolean isSmsBuy() {
		return smsBuy;
	}

	public void setSmsBuy(boolean smsBuy) {
		this.smsBuy = smsBuy;
	}

	/**
	 * The getter keeps the field's is prefix, while the setter drops it.
	 */
	public boolean isPremiumBlog() {
		return isPremiumBlog;
	}

	public void setPremiumBlog(boolean isPremiumBlog) {
		this.isPremiumBlog = isPremiumBlog;
	}

	public void setThumbRetryCount(int thumbRetryCount) {
		this.thumbRetryCount = thumbRetryCount;
	}
	
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getSmsNumber() {
		return smsNumber;
	}

	public void setSmsNumber(String smsNumber) {
		this.smsNumber = smsNumber;
	}
	public String getPromoVideo3gp() {
		return promoVideo3gp;
	}

	public void setPromoVideo3gp(String promoVideo3gp) {
		this.promoVideo3gp = promoVideo3gp;
	}
	public String getLikeId() {
		return likeId;
	}

	public void setLikeId(String likeId) {
		this.likeId = likeId;
	}

	/**
	 * Returns the count as text, the string "-1" on a new instance.
	 */
	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	

	public CommentsList getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(CommentsList commentsList) {
		this.commentsList = commentsList;
	}

	 
	public String getPromoVideoMp4() {
		return promoVideoMp4;
	}

	public void setPromoVideoMp4(String promoVideoMp4) {
		this.promoVideoMp4 = promoVideoMp4;
	}

	public String getPromoVideoFlv() {
		return promoVideoFlv;
	}

	public void setPromoVideoFlv(String promoVideoFlv) {
		this.promoVideoFlv = promoVideoFlv;
	}	
}
