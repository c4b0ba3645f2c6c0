/*
 * Carries one picked contact between Android components as a Parcelable: its id, name, a single
 * list holding both phone numbers and email addresses, and an image path. writeToParcel and
 * readFromParcel must keep the same field order (long, string, string list, string), or the fields
 * shift. An id of -1 means no id was set.
 */
package selnevik.vms.contacts.picker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContactInfo implements  Parcelable {
	/**
	 * CREATOR is the static field the Parcelable mechanism looks up to rebuild instances through
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
		@Override
		public ContactInfo[] newArray(int size) {
			return new ContactInfo[size];
		}

		@Override
		public ContactInfo createFromParcel(Parcel source) {
			return new ContactInfo(source);
		}
	};
	private String image_path = "";

	private long contactId = -1;
	private String contactName = null;
	private ArrayList<String> contactNumberAndEmailArr = new ArrayList<String>();

	public ContactInfo() {
		this.contactId = -1;
		this.contactName = null;
		this.contactNumberAndEmailArr = new ArrayList<String>();
		// This constructor leaves image_path null, which overrides the field's "" initializer.
		image_path = null;
	}

	public ContactInfo(Parcel source) {
		readFromParcel(source);
	}

	private void readFromParcel(Parcel source) {
		contactId = source.readLong();
		contactName = source.readString();
		// readStringList fills the list created by the field initializer, which runs before this
		// constructor body.
		source.readStringList(contactNumberAndEmailArr);
		image_path = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(contactId);
		out.writeString(contactName);
		out.writeStringList(contactNumberAndEmailArr);
		out.writeString(image_path);
	}

	/**
	 * @return the contact name
	 */
	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long id) {
		this.contactId = id;
	}

	/**
	 * @return the contactNumberAndEmailArr
	 */
	public ArrayList<String> getContactNumberAndEmailArr() {
		// Returns the live list, so changes made by callers affect this object.
		return contactNumberAndEmailArr;
	}

	/**
	 * @param contactNumberAndEmailArr
	 *            the contactNumberAndEmailArr to set
	 */
	public void setContactNumberAndEmailArr(
			ArrayList<String> contactNumberAndEmailArr) {
		this.contactNumberAndEmailArr = contactNumberAndEmailArr;
	}

	public void addNumberAndEmailToArray(String numberOrEmail) {
		// Nothing checks for duplicates or for the kind of entry; numbers and emails stay in the
		// order they are added.
		this.contactNumberAndEmailArr.add(numberOrEmail);
	}

	/**
	 * @return the count
	 */
	public int getContactNumberAndEmailArraySize() {
		return this.getContactNumberAndEmailArr().size();
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}
}
