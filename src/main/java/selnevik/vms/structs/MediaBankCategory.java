/*
 * Holds one category's reference, text, image location and integer settings, and lets Android pass
 * it between components as a Parcel. writeToParcel and readFromParcel handle the same ten fields
 * in the same order, so the two must change together. The Parcel constructor and CREATOR both fill
 * the object through readFromParcel.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This structure class contains all contents of the category details 
 */
public class MediaBankCategory implements Parcelable{
	
	/**
	 * Travels as a nested Parcelable, so a null reference comes back as null after a Parcel round
	 * trip.
	 */
	private ReferenceId id = null;
	private String name = null;
	private String description = null;
	private String imageUrl = null;
	/**
	 * Both getImageLocalPath/setImageLocalPath and getImageFilePath/setImageFilePath read and
	 * write this one field.
	 */
	private String imageFilePath = null;
	/**
	 * These int fields start at -1, in both the initializers and the no-argument constructor,
	 * while thumbRetryCount starts at 0.
	 */
	private int vmscount = -1;
	private int vmsType = -1;
	private int type = -1;
	private int priority = -1;
	private int thumbRetryCount = 0;

	
	/**
	 * Sets every field to the same values as the initializers; CREATOR builds on this object and
	 * then overwrites all fields from the Parcel.
	 */
	public MediaBankCategory(){
		id = null;
		name = null;
		description = null;
		imageUrl = null;
		imageFilePath = null;
		vmscount = -1;
		vmsType = -1;
		type = -1;
		priority = -1;
		thumbRetryCount = 0;
	}
	public MediaBankCategory(Parcel in){
		readFromParcel(in);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// The order of these writes is the Parcel layout. readFromParcel reads in exactly this
		// order, so moving or adding a field here without the same change there shifts every later
		// value, such as priority being read into type.
		out.writeParcelable(this.id, flags);
		out.writeString(this.name);
		out.writeString(this.description);
		out.writeString(this.imageUrl);
		out.writeString(this.imageFilePath);
		out.writeInt(this.vmscount);
		out.writeInt(this.vmsType);
		out.writeInt(this.type);
		out.writeInt(this.priority);
		out.writeInt(this.thumbRetryCount);
		
	}
	public static final Parcelable.Creator<MediaBankCategory> CREATOR = new Parcelable.Creator<MediaBankCategory>() {
		public MediaBankCategory createFromParcel(Parcel in) {
			MediaBankCategory obj = new MediaBankCategory();
			obj.readFromParcel(in);
			return obj;
		}

		public MediaBankCategory[] newArray(int size) {
			return new MediaBankCategory[size];
		}
	};
	private void readFromParcel(Parcel in){
		// ReferenceId's own class loader is passed so the nested object can be recreated when the
		// Parcel is read.
		this.id = (ReferenceId)in.readParcelable(ReferenceId.class.getClassLoader());
		this.name = in.readString();
		this.description = in.readString();
		this.imageUrl = in.readString();
		this.imageFilePath = in.readString();
		this.vmscount = in.readInt();
		this.vmsType = in.readInt();
		this.type = in.readInt();
		this.priority = in.readInt();
		this.thumbRetryCount = in.readInt();
		
	}
	public ReferenceId getId() {
		return id;
	}
	public void setId(ReferenceId id) {
		this.id = id;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getImageLocalPath() {
		return imageFilePath;
	}
	public void setImageLocalPath(String imageLocalPath) {
		this.imageFilePath = imageLocalPath;
	}
	public int getThumbRetryCount() {
		return thumbRetryCount;
	}
	public void setThumbRetryCount(int thumbRetryCount) {
		this.thumbRetryCount = thumbRetryCount;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageFilePath() {
		return imageFilePath;
	}
	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}
	public int getVmscount() {
		return vmscount;
	}
	public void setVmscount(int vmscount) {
		this.vmscount = vmscount;
	}
	public int getVmsType() {
		return vmsType;
	}
	public void setVmsType(int vmsType) {
		this.vmsType = vmsType;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
}
