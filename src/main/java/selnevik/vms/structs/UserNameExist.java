/*
 * Carries one int, userNameExist, defaulting to -1, through an Android Parcel as a single writeInt
 * and readInt.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class UserNameExist implements Parcelable{
	
	public 	UserNameExist(){
		userNameExist = -1;
	}
	
	public UserNameExist(Parcel in) {
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator<UserNameExist> CREATOR = new Parcelable.Creator<UserNameExist>() {
	    public UserNameExist createFromParcel(Parcel in) {
	        // CREATOR calls the Parcel constructor directly rather than building a default
	        // instance first.
	        return new UserNameExist(in); 
	    }

	    public UserNameExist[] newArray(int size) {
	        return new UserNameExist[size];
	    }
	};
	
	/**
	 * Declared after the constructors, but its initializer still runs before their bodies, so the
	 * value read by the Parcel constructor is not overwritten.
	 */
	private int userNameExist = -1;
	
	public int getUserNameExist() {
		return userNameExist;
	}

	public void setUserNameExist(int userNameExist) {
		this.userNameExist = userNameExist;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(userNameExist);
	}
	
	private void readFromParcel(Parcel in) {
		this.userNameExist = in.readInt();
	}
	
}
