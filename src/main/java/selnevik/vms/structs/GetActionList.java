/*
 * Carries a batch of GetActions together with a sync time string across a Parcel. writeToParcel
 * puts the sync time first, then the item count, then each action. readFromParcel reads in the
 * same order and appends into the list the constructors create.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GetActionList implements Parcelable{

	private ArrayList<GetActions> actionArr = null;
	
	/**
	 * Null until set or read, and a null string is written and read back as null.
	 */
	private String syncTime = null;

	public GetActionList() {
		this.actionArr = new ArrayList<GetActions>();
		this.syncTime = null;
	}
	
	public GetActionList(Parcel p) {
		this.actionArr = new ArrayList<GetActions>();
		readFromParcel(p);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int size = actionArr.size();
		dest.writeString(syncTime);
		dest.writeInt(size);
		for (int i = 0; i < size; i++)
		{
			dest.writeParcelable(actionArr.get(i), flags);
		}
	}

	private void readFromParcel(Parcel src) {
		syncTime = src.readString();
		int size = src.readInt();
		for (int i = 0; i < size; i++)
		{
			// readParcelable finds the GetActions creator through the class loader. A count of
			// zero skips the loop and leaves the list empty.
			GetActions actions = src.readParcelable(GetActionList.class.getClassLoader());
			actionArr.add(actions);
		}
		
	}
	
	public static final Parcelable.Creator<GetActionList> CREATOR = new Parcelable.Creator<GetActionList>() {

		@Override
		public GetActionList createFromParcel(Parcel p) {
			GetActionList getActionList = new GetActionList();
			getActionList.readFromParcel(p);
			return getActionList;
		}

		@Override
		public GetActionList[] newArray(int size) {
			return new GetActionList[size];
		}
	};
	
	/**
	 * @return the actionArr
	 */
	public ArrayList<GetActions> getActionArr() {
		return actionArr;
	}

	/**
	 * @param actionArr the actionArr to set
	 */
	public void setActionArr(ArrayList<GetActions> actionArr) {
		// Keeps the given list itself, so clearAll and addAction afterwards change the caller's
		// list.
		this.actionArr = actionArr;
	}


	@Override
	public int describeContents() {

		return 0;
	}
	
	public void clearAll(){
		actionArr.clear();
	}
	
	public void addAction(GetActions getActions){
		actionArr.add(getActions);
	}

	public String getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}

}
