/*
 * Pairs an id with an image path and carries them through an Android Parcel as two strings, id
 * first and then path. The getName and setName accessors read and write the id field.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class ImagePathData implements Parcelable 
{
	private String id = null;
	private String path = null;
	
	public ImagePathData() 
	{
		this.id = null;
		this.path = null;
	}
	
	public ImagePathData(Parcel in) 
	{
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) 
	{
		this.id = in.readString();
		this.path = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeString(this.id);
		out.writeString(this.path);
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	public String getName() {
		return id;
	}
	public void setName(String name) {
		this.id = name;
	}
	public String getImagePath() {
		return path;
	}
	public void setImagePath(String imagePath) {
		this.path = imagePath;
	}
	
	public static final Parcelable.Creator<ImagePathData> CREATOR = new Parcelable.Creator<ImagePathData>() 
	{
		public ImagePathData createFromParcel(Parcel in) 
		{
			// Hands the parcel straight to the Parcel constructor, which reads both strings in
			// write order.
			return new ImagePathData(in);
		}

		public ImagePathData[] newArray(int size) 
		{
			return new ImagePathData[size];
		}
	};
}
