/*
 * Describes one contact entry (type, group, name, number, MSISDN, email, image path, sent and
 * selected flags, a count and an id) and carries it through a Parcel. Identity for equals and
 * hashCode rests only on the number, compared without case, so entries with the same number
 * collapse in hash-based collections even when their other fields differ.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonContactsData implements Parcelable {

	public static final Creator<CommonContactsData> CREATOR = new Creator<CommonContactsData>() {
		public CommonContactsData createFromParcel(Parcel parcel) {
			CommonContactsData cData = new CommonContactsData();
			cData.readFromParcel(parcel);
			return cData;
		}

		public CommonContactsData[] newArray(int paramInt) {
			return new CommonContactsData[paramInt];
		}
	};

	private int contact_type =-1;
	private int group_id = -1;
	private String name = null;
	private String number = null;
	private String msisdn = null;
	private String email = null;
	private boolean isSent = false;
	/**
	 * The no-arg constructor, which CREATOR uses, resets this to null, so default instances have a
	 * null image path rather than an empty one.
	 */
	private String image_path = "";
	private boolean isSelected = false;
	private int count = -1;
	private int contact_id = -1;

	/**
	 * CREATOR starts from these defaults before readFromParcel overwrites every field.
	 */
	public CommonContactsData() {
		contact_type = -1;
		group_id = -1;
		name = null;
		number = null;
		msisdn = null;
		email = null;
		isSent = false;
		image_path = null;
		isSelected = false;
		count = -1;
		contact_id = -1;
	}

	public CommonContactsData(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads in writeToParcel's order; the two booleans travel as ints, and only the value 1 reads
	 * back as true.
	 */
	private void readFromParcel(Parcel in) {
		contact_type = in.readInt();
		group_id = in.readInt();
		name = in.readString();
		number = in.readString();
		msisdn = in.readString();
		email = in.readString();
		isSent = 1 == in.readInt();
		image_path = in.readString();
		isSelected = 1 == in.readInt();
		count = in.readInt();
		contact_id = in.readInt();
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(contact_type);
		parcel.writeInt(group_id);
		parcel.writeString(name);
		parcel.writeString(number);
		parcel.writeString(msisdn);
		parcel.writeString(email);
		parcel.writeInt(isSent ? 1 : 0);
		parcel.writeString(image_path);
		parcel.writeInt(isSelected ? 1 : 0);
		parcel.writeInt(count);
		parcel.writeInt(contact_id);
	}
	
	// Contacts with the same number (ignoring case) are equal; otherwise falls back to identity.
	@Override
	public boolean equals(Object that) {
		if (that == null) return false;
		if (that instanceof CommonContactsData) {
			// The msisdn, email and all other fields play no part in matching.
			CommonContactsData another = (CommonContactsData) that;
			// A null number on either contact only makes the match fail and falls through to
			// identity.
			if (this.number != null && this.number.equalsIgnoreCase(another.number))
				return true;
		}
		return super.equals(that);
	}

	// Consistent with equals: case-insensitive hash of the number, identity hash when it is null.
	@Override
	public int hashCode() {
		if (number == null) return super.hashCode();
		int h = 0;
		for (int i = 0; i < number.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(number.charAt(i)));
		return h;
	}

	public int describeContents() {
		return 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Changing the number changes hashCode, so an object already used as a HashSet entry or
	 * HashMap key can no longer be found after this call.
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isSent() {
		return isSent;
	}

	public void setSent(boolean isSent) {
		this.isSent = isSent;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getContact_type() {
		return contact_type;
	}

	public void setContact_type(int contact_type) {
		this.contact_type = contact_type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getContact_id() {
		return contact_id;
	}

	public void setContact_id(int contact_id) {
		this.contact_id = contact_id;
	}

}
