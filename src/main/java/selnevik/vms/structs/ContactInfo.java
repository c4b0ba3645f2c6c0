/*
 * Plain holder for a display name and a phone number; both start null and are not parceled.
 */
package selnevik.vms.structs;

public class ContactInfo {
	private String mDisplayName;

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	private String mPhoneNumber;

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}
}
