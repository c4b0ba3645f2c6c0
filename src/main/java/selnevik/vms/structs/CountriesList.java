/*
 * Keeps an ordered list of Country entries and parcels it as a count followed by each entry. It
 * looks entries up by ISO code or by country code, returning the match or its position in the
 * list. Index results line up with getCountryListNames, since both walk the list in the same
 * order.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CountriesList implements Parcelable {
	public static final Creator<CountriesList> CREATOR = new Creator<CountriesList>() {
		public CountriesList createFromParcel(Parcel parcel) {
			CountriesList imList = new CountriesList();
			imList.readFromParcel(parcel);
			return imList;
		}

		public CountriesList[] newArray(int paramInt) {
			return new CountriesList[paramInt];
		}
	};
	/**
	 * Lookups and getCountryListNames check for a null list, returning null or -1, which can
	 * happen after setCountryArr(null).
	 */
	private ArrayList<Country> countryArr;

	public CountriesList() {
		countryArr = new ArrayList<Country>();
	}

	public CountriesList(Parcel in) {
		countryArr = new ArrayList<Country>();
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		int size = countryArr.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			out.writeParcelable(countryArr.get(i), flags);
		}
	}

	private void readFromParcel(Parcel in) {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			Country country = in.readParcelable(CountriesList.class
					.getClassLoader());
			countryArr.add(country);
		}
	}

	public ArrayList<Country> getCountryArr() {
		return countryArr;
	}

	public void setCountryArr(ArrayList<Country> countryArr) {
		this.countryArr = countryArr;
	}

	public void addCountryToArray(Country country) {
		countryArr.add(country);
	}

	public Country getCountryFromIsoCountryCode(String iso) {
		Country country = null;
		if (this.countryArr != null) {
			// Input is trimmed and a null becomes an empty string, then compared without case; the
			// first match wins, so " no " finds a country whose ISO code is "NO", and no match
			// returns null.
			String s = iso == null ? "" : iso.trim();
			int count = this.countryArr.size();
			for (int i = 0; i < count; i++) {
				if (s.equalsIgnoreCase(this.countryArr.get(i)
						.getmIsoCountryCode())) {
					country = this.countryArr.get(i);
					break;
				}
			}
		}

		return country;
	}

	public int getIndexFromIsoCountryCode(String iso) {
		int index = -1;
		if (this.countryArr != null) {
			String s = iso == null ? "" : iso.trim();
			int count = this.countryArr.size();
			for (int i = 0; i < count; i++) {
				if (s.equalsIgnoreCase(this.countryArr.get(i)
						.getmIsoCountryCode())) {
					index = i;
					break;
				}
			}
		}

		return index;
	}

	/**
	 * Builds a new Vector of names in list order, or returns null when the list itself is null.
	 */
	public List<String> getCountryListNames() {
		List<String> list = null;
		if (countryArr != null) {
			list = new Vector<String>();
			int count = this.countryArr.size();
			for (int i = 0; i < count; i++) {
				String str = countryArr.get(i).getmCountryName();
				list.add(str);
			}
		}

		return list;
	}

	public int getIndexFromCountryCode(String val) {
		int index = -1;
		if (this.countryArr != null) {
			String s = val == null ? "" : val.trim();
			// One leading plus is dropped, so "+47" and "47" both match a stored code of "47".
			if (s.length() > 0 && s.charAt(0) == '+') {
				s = s.substring(1);
			}
			int count = this.countryArr.size();
			for (int i = 0; i < count; i++) {
				if (s.equalsIgnoreCase(this.countryArr.get(i).getmCountryCode())) {
					index = i;
					break;
				}
			}
		}

		return index;
	}
}
