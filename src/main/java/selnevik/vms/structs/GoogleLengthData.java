/*
 * Wraps one length string so it can cross a Parcel. writeToParcel and readFromParcel each handle
 * just that field, and the creator fills a new default instance by reading.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class GoogleLengthData implements Parcelable {

	/**
	 * Starts null, and a null written to the parcel reads back as null.
	 */
	private String google_length = null;

	public GoogleLengthData() {
		this.google_length = null;
	}

	public GoogleLengthData(Parcel paramParcel) {
		readFromParcel(paramParcel);
	}

	public static final Parcelable.Creator<GoogleLengthData> CREATOR = new Parcelable.Creator<GoogleLengthData>() {

		@Override
		public GoogleLengthData createFromParcel(Parcel paramParcel) {
			// Goes through the no-argument constructor and then readFromParcel, which gives the
			// same result as the Parcel constructor.
			GoogleLengthData google = new GoogleLengthData();
			google.readFromParcel(paramParcel);
			return google;
		}

		@Override
		public GoogleLengthData[] newArray(int size) {
			return new GoogleLengthData[size];
		}
	};

	public String getGoogle_length() {
		return google_length;
	}

	public void setGoogle_length(String google_length) {
		this.google_length = google_length;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeString(google_length);
	}

	private void readFromParcel(Parcel paramParcel) {
		google_length = paramParcel.readString();
	}
}
