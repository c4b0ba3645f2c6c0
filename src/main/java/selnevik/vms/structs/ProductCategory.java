/*
 * Holds one category's reference id, title, description, image URL and local path, counts, sort
 * order and parent id, and passes them across Android Parcel boundaries. writeToParcel and
 * readFromParcel handle the fields in one fixed order, which must stay matched because a parcel
 * stores values by position only. CREATOR builds an instance through the no-arg constructor and
 * then fills it with readFromParcel. The Parcel constructor calls readFromParcel directly.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing a VMS category presented by the VMS system.
 */
public class ProductCategory implements Parcelable
{
	//===========================================================
	// Constants
	//===========================================================
	public final static Parcelable.Creator<ProductCategory> CREATOR = new Parcelable.Creator<ProductCategory>() 
	{
		public ProductCategory createFromParcel(Parcel in) 
		{
			ProductCategory productCategory = new ProductCategory();
			productCategory.readFromParcel(in);

			return productCategory;
		}

		public ProductCategory[] newArray(int size) 
		{
			return new ProductCategory[size];
		}
	};

	//===========================================================
	// Fields
	//===========================================================

	private ReferenceId 	id 						= null;
	private String 			title 					= null;
	private String 			description 			= null;	
	private String 			channelImageUrl 		= null;
	private String 			channelImageFilePath 	= null;
	/**
	 * productCount and sortOrder default to -1 and thumbRetryCount to 0. The no-arg constructor
	 * sets the same values again, so any new default belongs in both places.
	 */
	private int 			productCount 			= -1;
	private int				thumbRetryCount			= 0;	
	private int 			sortOrder 				= -1;
	/**
	 * A plain string, separate from the ReferenceId chain in id, and parceled last.
	 */
	private String 			parentID 				= null;
	
	//===========================================================
	// Constructors
	//===========================================================

	public ProductCategory()
	{
		super();
		
		id = null;
		title = null;
		description = null;
		channelImageUrl = null;
		channelImageFilePath = null;
		productCount = -1;
		thumbRetryCount = 0;
		sortOrder = -1;
		parentID = null;		
	}

	public ProductCategory(Parcel in)
	{
		super();
		
		readFromParcel(in);
	}

	//===========================================================
	// Parcelable
	//===========================================================
	private void readFromParcel(Parcel in)
	{
		// ReferenceId's class loader lets the nested parcelable be rebuilt. A null id written by
		// writeParcelable comes back as null.
		id = in.readParcelable(ReferenceId.class.getClassLoader());
		title = in.readString();
		description = in.readString();
		channelImageUrl = in.readString();
		channelImageFilePath = in.readString();
		// The three ints are read as productCount, thumbRetryCount, sortOrder, matching
		// writeToParcel. Because all are ints, swapping any two would silently exchange their
		// values.
		productCount = in.readInt();
		thumbRetryCount = in.readInt();
		sortOrder = in.readInt();
		parentID = in.readString();
	}
	
	public int describeContents()
	{
		return 0;
	}
	
	public void writeToParcel(Parcel out, int flag)
	{	
		out.writeParcelable(id, flag);
		out.writeString(title);
		out.writeString(description);
		out.writeString(channelImageUrl);
		out.writeString(channelImageFilePath);
		out.writeInt(productCount);
		out.writeInt(thumbRetryCount);
		out.writeInt(sortOrder);		
		out.writeString(parentID);
	}
	
	//===========================================================
	// Getters & Setters
	//===========================================================

	public ReferenceId getId() {
		return id;
	}

	public void setId(ReferenceId id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getChannelImageUrl() {
		return channelImageUrl;
	}

	public void setChannelImageUrl(String channelImageURL) {
		this.channelImageUrl = channelImageURL;
	}
	
	public int getProductCount() {
		return productCount;
	}
	
	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}
			
	/**
	 * The local-path accessors read and write channelImageFilePath.
	 */
	public String getChannelImageLocalPath() {
		return channelImageFilePath;
	}

	public void setChannelImageLocalPath(String channelImageFilePath) {
		this.channelImageFilePath = channelImageFilePath;
	}	
	
	public int getThumbRetryCount() {
		return thumbRetryCount;
	}

	public void setThumbRetryCount(int thumbRetryCount) {
		this.thumbRetryCount = thumbRetryCount;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
}
