/*
 * Wraps a list of CommonContactsData so it can pass through a Parcel as a count followed by each
 * entry.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommonContactListContainer implements Parcelable {

	public static final Creator<CommonContactListContainer> CREATOR = new Creator<CommonContactListContainer>() {
		public CommonContactListContainer createFromParcel(Parcel parcel) {
			CommonContactListContainer cList = new CommonContactListContainer();
			cList.readFromParcel(parcel);
			return cList;
		}

		public CommonContactListContainer[] newArray(int paramInt) {
			return new CommonContactListContainer[paramInt];
		}
	};
	/**
	 * Starts empty in both constructors; the getter hands out this same list, so callers' edits
	 * change the container, and the setter replaces it by reference.
	 */
	private ArrayList<CommonContactsData> commonContactList = null;

	public CommonContactListContainer() {
		commonContactList = new ArrayList<CommonContactsData>();
	}

	public CommonContactListContainer(Parcel in) {
		commonContactList = new ArrayList<CommonContactsData>();
		readFromParcel(in);
	}

	/**
	 * Appends to the list the constructor created, so the result holds exactly the parceled
	 * entries in their written order.
	 */
	private void readFromParcel(Parcel in) {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			CommonContactsData cData = in
					.readParcelable(CommonContactListContainer.class
							.getClassLoader());
			commonContactList.add(cData);
		}
	}

	/**
	 * A count of zero writes nothing more, and the read loop then adds nothing.
	 */
	public void writeToParcel(Parcel out, int flags) {
		int size = commonContactList.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			out.writeParcelable(commonContactList.get(i), flags);
		}
	}

	public int describeContents() {
		return 0;
	}

	public ArrayList<CommonContactsData> getCommonContactList() {
		return commonContactList;
	}

	public void setCommonContactList(
			ArrayList<CommonContactsData> commonContactList) {
		this.commonContactList = commonContactList;
	}

}
