/*
 * Wraps a tag name, a declared size and a byte array so they can cross an Android Parcel.
 * writeToParcel writes the tag, the size and then the array, and readFromParcel reads them in that
 * order, used by both CREATOR and the Parcel constructor. dataSize is stored separately from bytes
 * and is never compared with it here.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class RawByteData implements Parcelable{
	
	/**
	 * A default object has a null tag, size -1 and an empty, non-null array; the field
	 * initializers run first, so this body decides the final values.
	 */
	public RawByteData() {
		tagName = null;
		dataSize = -1;
		bytes = new byte[0];
	}

	public RawByteData(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		tagName = in.readString();
		dataSize = in.readInt();
		// the array carries its own length, which need not match dataSize
		bytes = in.createByteArray();
	}



	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(tagName);
		out.writeInt(dataSize);
		// writeByteArray stores the array length before the contents, which is what lets
		// createByteArray rebuild the array; a null array reads back as null.
		out.writeByteArray(bytes);
		
	}
	private String tagName	= null;
	private int dataSize	= -1;
	private byte[] bytes	= null;
	
	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	
	
	public static final Parcelable.Creator<RawByteData> CREATOR = new Parcelable.Creator<RawByteData>() {

		@Override
		public RawByteData createFromParcel(Parcel source) {
			RawByteData data = new RawByteData();
			data.readFromParcel(source);
			return data;
		}

		@Override
		public RawByteData[] newArray(int size) {
			return new RawByteData[size];
		}

	};



	@Override
	public int describeContents() {
		return 0;
	}

}
