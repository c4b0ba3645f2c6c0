/*
 * Gathers one contact's raw id, name, image path, a numeric profile id, lists of phone numbers and
 * emails, and a default number and email, and carries them through a Parcel. The two lists are
 * written and read as typed lists of StringClass, while the other fields go as plain ints, longs
 * and strings in a fixed order.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContactInfoAll implements Parcelable {

	public static final Creator<ContactInfoAll> CREATOR = new Creator<ContactInfoAll>() {

		public ContactInfoAll createFromParcel(Parcel source) {
			// The name passed here is discarded, since readFromParcel overwrites every field,
			// including contactName.
			ContactInfoAll im = new ContactInfoAll("");
			im.readFromParcel(source);
			return im;
		}

		public ContactInfoAll[] newArray(int size) {
			return new ContactInfoAll[size];
		}

	};

	int rawContactId = -1;
	String contactName = null;

	String bitmap_Path = "";
	long fbProfileId = -1;

	ArrayList<StringClass> phoneNumberArrayList = new ArrayList<StringClass>();
	ArrayList<StringClass> emailArrayList = new ArrayList<StringClass>();

	String defaultNumber = null;
	String defaultEmail = null;

	public ContactInfoAll(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Sets bitmap_Path to null, overriding its empty-string field initializer, and gives fresh
	 * empty lists; the other values start at -1 or null.
	 */
	public ContactInfoAll(String name) {
		this.rawContactId = -1;
		this.contactName = name;
		this.bitmap_Path = null;
		this.fbProfileId = -1;
		phoneNumberArrayList = new ArrayList<StringClass>();
		emailArrayList = new ArrayList<StringClass>();
		defaultNumber = null;
		defaultEmail = null;
	}

	private void readFromParcel(Parcel in) {
		rawContactId = in.readInt();
		contactName = in.readString();
		bitmap_Path = in.readString();
		fbProfileId = in.readLong();
		// createTypedArrayList builds new lists with StringClass.CREATOR, pairing with
		// writeTypedList in writeToParcel; both lists are replaced, not appended to.
		phoneNumberArrayList = in.createTypedArrayList(StringClass.CREATOR);
		emailArrayList = in.createTypedArrayList(StringClass.CREATOR);
		defaultNumber = in.readString();
		defaultEmail = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order must mirror readFromParcel exactly: id, name, path, profile id, phones, emails,
	 * then the two defaults.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rawContactId);
		dest.writeString(contactName);
		dest.writeString(bitmap_Path);
		dest.writeLong(fbProfileId);
		dest.writeTypedList(phoneNumberArrayList);
		dest.writeTypedList(emailArrayList);
		dest.writeString(defaultNumber);
		dest.writeString(defaultEmail);
	}

	public long getFbProfileId() {
		return fbProfileId;
	}

	public void setFbProfileId(long fbProfileId) {
		this.fbProfileId = fbProfileId;
	}

	public String getBitmap_Path() {
		return bitmap_Path;
	}

	public void setBitmap_Path(String bitmap_Path) {
		this.bitmap_Path = bitmap_Path;
	}

	public int getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(int rawContactId) {
		this.rawContactId = rawContactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	/**
	 * Returns the live list, so a caller's changes are seen here and are written on the next
	 * parcel.
	 */
	public ArrayList<StringClass> getPhoneNumberArrayList() {
		return phoneNumberArrayList;
	}

	public void setPhoneNumberArrayList(
			ArrayList<StringClass> PhoneNumberArrayList) {
		phoneNumberArrayList = PhoneNumberArrayList;
	}

	public ArrayList<StringClass> getEmailArrayList() {
		return emailArrayList;
	}

	public void setEmailArrayList(ArrayList<StringClass> EmailArrayList) {
		emailArrayList = EmailArrayList;
	}

	public String getDefaultNumber() {
		return defaultNumber;
	}

	public void setDefaultNumber(String defaultNumber) {
		this.defaultNumber = defaultNumber;
	}

	public String getDefaultEmail() {
		return defaultEmail;
	}

	public void setDefaultEmail(String defaultEmail) {
		this.defaultEmail = defaultEmail;
	}

}
