/*
 * Holds a user account record and moves it through an Android Parcel: numeric id and type, auth
 * id, nickname, msisdn, email, country code, password and username values with an int flag for
 * each, and a short code. Both directions use one fixed order in which the two flags come
 * together, before the password and username strings rather than beside them. CREATOR builds a
 * default instance and fills it with readFromParcel, which is also what the Parcel constructor
 * does.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable{
	/**
	 * Account id and type are -1 until set or read from a parcel.
	 */
	private int account_id			= -1;
	private int account_type		= -1;
	private String auth_id			= null;
	private String nickname			= null;
	private String msisdn			= null;
	private String email_address	= null;
	private String isoCountryCode	= null;
	/**
	 * has_password and has_username are plain ints, 0 by default; nothing in this class ties them
	 * to whether password_value or userName holds text.
	 */
	private int has_password		= 0;
	/**
	 * Defaults to the empty string, not null, as userName does.
	 */
	private String password_value	= "";
	private int has_username		= 0;
	private String userName			= "";
	
	private String shortCode		= null;
	
	/**
	 * Restates the initializer defaults, so a new instance starts in the same state either way.
	 */
	public UserInfo() {
		account_id			= -1;
		account_type		= -1;
		auth_id				= null;
		nickname			= null;
		msisdn				= null;
		email_address		= null;
		isoCountryCode		= null;
		has_password		= 0;
		has_username		= 0;
		password_value		= "";
		userName			= "";
		shortCode			= null;
	}
	
	public UserInfo(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Must match writeToParcel one for one, including the two flags read back to back before the
	 * password and username strings.
	 */
	private void readFromParcel(Parcel in) {
		account_id			= in.readInt();
		account_type		= in.readInt();
		auth_id				= in.readString();
		nickname			= in.readString();
		msisdn				= in.readString();
		email_address		= in.readString();
		isoCountryCode		= in.readString();
		has_password		= in.readInt();
		has_username		= in.readInt();
		password_value		= in.readString();
		userName			= in.readString();
		shortCode			= in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The two ints go first; readFromParcel expects them in this order before any string.
		out.writeInt(account_id);
		out.writeInt(account_type);
		out.writeString(auth_id);
		out.writeString(nickname);			
		out.writeString(msisdn);			
		out.writeString(email_address);	
		out.writeString(isoCountryCode);
		out.writeInt(has_password);
		out.writeInt(has_username);
		// The password value is written as given, with no change made here.
		out.writeString(password_value);
		out.writeString(userName);
		out.writeString(shortCode);
	}
	
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel parcel) {
			// Starts from the default state, then readFromParcel overwrites all twelve fields.
			UserInfo uI = new UserInfo();
			uI.readFromParcel(parcel);
			return uI;
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

	};

	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	public int getAccount_type() {
		return account_type;
	}

	public void setAccount_type(int account_type) {
		this.account_type = account_type;
	}

	public String getAuth_id() {
		return auth_id;
	}

	public void setAuth_id(String auth_id) {
		this.auth_id = auth_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getEmail_address() {
		return email_address;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}

	public String getIsoCountryCode() {
		return isoCountryCode;
	}

	public void setIsoCountryCode(String isoCountryCode) {
		this.isoCountryCode = isoCountryCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getShortCode() {
		return shortCode;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	public String getPassword_value() {
		return password_value;
	}

	public void setPassword_value(String password_value) {
		this.password_value = password_value;
	}

	/**
	 * Returns the raw int flag as set or read, with no conversion to a boolean.
	 */
	public int getHas_password() {
		return has_password;
	}

	public void setHas_password(int has_password) {
		this.has_password = has_password;
	}

	public int getHas_username() {
		return has_username;
	}

	public void setHas_username(int has_username) {
		this.has_username = has_username;
	}
}
