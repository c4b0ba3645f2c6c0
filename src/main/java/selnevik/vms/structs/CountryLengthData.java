/*
 * Carries a single length string across an Android Parcel. writeToParcel and readFromParcel handle
 * that one field in the same slot, and the creator builds each instance through the Parcel
 * constructor.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryLengthData implements Parcelable {

	/**
	 * Starts as an empty string rather than null, so a new instance returns "" from
	 * getGoogle_length until it is set or read from a parcel.
	 */
	private String country_length = "";

	public CountryLengthData() {
	}

	public CountryLengthData(Parcel paramParcel) {
		readFromParcel(paramParcel);
	}

	public static final Parcelable.Creator<CountryLengthData> CREATOR = new Parcelable.Creator<CountryLengthData>() {

		@Override
		public CountryLengthData createFromParcel(Parcel paramParcel) {
			return new CountryLengthData(paramParcel);
		}

		@Override
		public CountryLengthData[] newArray(int size) {
			return new CountryLengthData[size];
		}
	};

	public String getGoogle_length() {
		return country_length;
	}

	public void setGoogle_length(String google_length) {
		this.country_length = google_length;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeString(country_length);
	}

	private void readFromParcel(Parcel paramParcel) {
		country_length = paramParcel.readString();
	}
}
