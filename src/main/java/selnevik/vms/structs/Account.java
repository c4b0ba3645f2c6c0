/*
 * Holds one account's identifiers and settings and lets Android pass them between components as a
 * Parcel. writeToParcel and readFromParcel handle the same eleven fields in the same order: two
 * ints, five strings, two ints, then two strings. The framework rebuilds an instance through
 * CREATOR, which calls the Parcel constructor, which in turn calls readFromParcel. A new Account
 * starts with -1 ids and promovms, 0 for isMediaBank, an empty userName and null for the other
 * strings, until setters or a parcel read replace them.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class Account implements Parcelable {

    /**
     * -1 is the starting value for both ids, so a caller can tell an account that has never been
     * given an id from one read back from a parcel.
     */
    private int account_id = -1;
    private int account_type = -1;
    private String auth_id = null;
    private String nickname = null;
    private String msisdn = null;
    private String email_address = null;
    private String isoCountryCode = null;
    private int promovms = -1;
    /**
     * Held as an int rather than a boolean, so the int getter and setter below pass it through
     * unchanged. It is written to the parcel with writeInt.
     */
    private int isMediaBank = 0;
    /**
     * The only String field that starts empty rather than null, so getUserName returns a non-null
     * value on a fresh Account unless a setter or parcel read stores null.
     */
    private String userName = "";
    private String shortCode = null;

    /**
     * Reassigns the same defaults as the field initializers, so both paths give an identical
     * starting state.
     */
    public Account() {
        account_id = -1;
        account_type = -1;
        auth_id = null;
        nickname = null;
        msisdn = null;
        email_address = null;
        isoCountryCode = null;
        promovms = -1;
        isMediaBank = 0;
        userName = "";
        shortCode = null;
    }

    /**
     * The field initializers run first, but readFromParcel then overwrites every field with parcel
     * data.
     */
    public Account(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Must read in exactly the order writeToParcel writes. For example, swapping msisdn and
     * email_address on one side would silently swap their values after a round trip. readString
     * returns null wherever null was written.
     */
    private void readFromParcel(Parcel in) {
        account_id = in.readInt();
        account_type = in.readInt();
        auth_id = in.readString();
        nickname = in.readString();
        msisdn = in.readString();
        email_address = in.readString();
        isoCountryCode = in.readString();
        promovms = in.readInt();
        isMediaBank = in.readInt();
        userName = in.readString();
        shortCode = in.readString();
    }

    /**
     * 0 tells the framework that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(account_id);
        out.writeInt(account_type);
        out.writeString(auth_id);
        out.writeString(nickname);
        out.writeString(msisdn);
        out.writeString(email_address);
        out.writeString(isoCountryCode);
        out.writeInt(promovms);
        out.writeInt(isMediaBank);
        out.writeString(userName);
        out.writeString(shortCode);
    }

    /**
     * Required by Parcelable. readParcelable in the list classes finds it to rebuild nested
     * Account entries.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        public Account createFromParcel(Parcel parcel) {
            return new Account(parcel);
        }

        public Account[] newArray(int size) {
            return new Account[size];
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

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public int getPromovms() {
        return promovms;
    }

    public void setPromovms(int promovms) {
        this.promovms = promovms;
    }

    /**
     * Returns the raw int flag, not a boolean, despite the "is" prefix.
     */
    public int isMediaBank() {
        return isMediaBank;
    }

    public void setMediaBank(int isMediaBank) {
        this.isMediaBank = isMediaBank;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
