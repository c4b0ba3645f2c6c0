/*
 * Holds the user's profile as plain fields with getters and setters, and carries it across Android
 * Parcels. CREATOR makes a default profile, then readFromParcel overwrites every field from the
 * parcel. readFromParcel must read in exactly the order writeToParcel writes, so a new field has
 * to be added to both at the same position, or every later field shifts and the two ints at the
 * end read wrong values.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's profile as the profile page edits it and the UserProfile table stores it. The text
 * fields the page tests for emptiness (description, date of birth as month/day/year, address,
 * city, zip, long description) start as "", the others as null. Gender is 0 none, 1 male,
 * 2 female; profile type is 0 public, 1 private.
 */
public class UserProfile implements Parcelable {

	/**
	 * Android looks up this field by the name CREATOR to rebuild a profile. It relies on the
	 * no-argument constructor, and readFromParcel then replaces all of the field defaults.
	 */
	public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
		public UserProfile createFromParcel(Parcel in) {
			UserProfile profile = new UserProfile();
			profile.readFromParcel(in);
			return profile;
		}

		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
	};

	private String name = null;
	/**
	 * The setters store whatever they are given, including null, so the "" defaults hold only
	 * until a setter or a parcel replaces them.
	 */
	private String desc = "";
	private String dob = "";
	private String address = "";
	private String city = "";
	private String zip = "";
	private String longDesc = "";
	private String imageURLFromVMSC = null;
	private String thumbnailURLFromVMSC = null;
	private String countryCode = null;
	private String longitude = null;
	private String latitude = null;
	private String creationDate = null;
	private String lastUpdated = null;
	/**
	 * Set to any int by setGender or the parcel; nothing in this class limits it to the 0–2 codes.
	 */
	private int gender = 0;
	private int profile_type = 0;

	/**
	 * The field initializers supply every default, so this constructor adds nothing beyond calling
	 * Object's.
	 */
	public UserProfile() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getLongDesc() {
		return longDesc;
	}

	public void setLongDesc(String longDesc) {
		this.longDesc = longDesc;
	}

	public String getImageURLFromVMSC() {
		return imageURLFromVMSC;
	}

	public void setImageURLFromVMSC(String imageURLFromVMSC) {
		this.imageURLFromVMSC = imageURLFromVMSC;
	}

	public String getThumbnailURLFromVMSC() {
		return thumbnailURLFromVMSC;
	}

	public void setThumbnailURLFromVMSC(String thumbnailURLFromVMSC) {
		this.thumbnailURLFromVMSC = thumbnailURLFromVMSC;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getProfile_type() {
		return profile_type;
	}

	public void setProfile_type(int profile_type) {
		this.profile_type = profile_type;
	}

	/**
	 * 0 because the parcel holds only strings and ints, and no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The text fields in declaration order, then gender, then profile type. readFromParcel reads
	 * the same order.
	 */
	public void writeToParcel(Parcel out, int flags) {
		// Parcel.writeString records null distinctly from "". A null written here therefore comes
		// back null, and "" comes back "".
		out.writeString(name);
		out.writeString(desc);
		out.writeString(dob);
		out.writeString(address);
		out.writeString(city);
		out.writeString(zip);
		out.writeString(longDesc);
		out.writeString(imageURLFromVMSC);
		out.writeString(thumbnailURLFromVMSC);
		out.writeString(countryCode);
		out.writeString(longitude);
		out.writeString(latitude);
		out.writeString(creationDate);
		out.writeString(lastUpdated);
		out.writeInt(gender);
		out.writeInt(profile_type);
	}

	/**
	 * Reached only from CREATOR. Every field is assigned, so a value left over from the
	 * constructor never survives unless the parcel carried that same value.
	 */
	private void readFromParcel(Parcel in) {
		name = in.readString();
		desc = in.readString();
		dob = in.readString();
		address = in.readString();
		city = in.readString();
		zip = in.readString();
		longDesc = in.readString();
		imageURLFromVMSC = in.readString();
		thumbnailURLFromVMSC = in.readString();
		countryCode = in.readString();
		longitude = in.readString();
		latitude = in.readString();
		creationDate = in.readString();
		lastUpdated = in.readString();
		// Read back as raw ints with no range check. For example, a gender of 5 written by the
		// sender arrives as 5.
		gender = in.readInt();
		profile_type = in.readInt();
	}

}
