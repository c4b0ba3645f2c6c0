/*
 * Wraps one nullable chunk key string so it can be passed through a Parcel; writeToParcel and
 * readFromParcel each handle just that string.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class ChunkKeyData implements Parcelable {

	public static final Creator<ChunkKeyData> CREATOR = new Creator<ChunkKeyData>() {
		public ChunkKeyData createFromParcel(Parcel parcel) {
			ChunkKeyData cKey = new ChunkKeyData();
			cKey.readFromParcel(parcel);
			return cKey;
		}

		public ChunkKeyData[] newArray(int paramInt) {
			return new ChunkKeyData[paramInt];
		}
	};

	/**
	 * Null until set or read from a parcel; a null key round-trips as null.
	 */
	private String chunkKey = null;

	public ChunkKeyData() {
		this.chunkKey = null;
	}

	public ChunkKeyData(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(chunkKey);
	}

	private void readFromParcel(Parcel in) {
		this.chunkKey = in.readString();
	}

	public String getChunkKey() {
		return chunkKey;
	}

	public void setChunkKey(String chunkKey) {
		this.chunkKey = chunkKey;
	}

}
