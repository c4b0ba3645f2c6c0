/*
 * Holds an ordered list of SubscriptionData and passes it through an Android Parcel as a count
 * followed by each element written with writeParcelable. readFromParcel appends to the list it
 * finds, so both creation paths give it a fresh empty list: CREATOR through the no-arg
 * constructor, and the Parcel constructor by creating one itself.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubscriptionList implements Parcelable
{
	public static final Parcelable.Creator<SubscriptionList> CREATOR = new Parcelable.Creator<SubscriptionList>() {

		@Override
		public SubscriptionList createFromParcel(Parcel source) {
			SubscriptionList sL = new SubscriptionList();
			sL.readFromParcel(source);
			return sL;
		}

		@Override
		public SubscriptionList[] newArray(int size) {
			return new SubscriptionList[size];
		}

	};
	private ArrayList<SubscriptionData> subList = null;
	
	public SubscriptionList()
	{
		subList = new ArrayList<SubscriptionData>();
	}
	
	public SubscriptionList(Parcel in) {
		subList = new ArrayList<SubscriptionData>();
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		int size = subList.size();
		out.writeInt(size);
		for(int i=0; i<size; i++)
		{
			// A null entry is recorded by writeParcelable and comes back as a null entry, keeping
			// positions intact.
			out.writeParcelable(subList.get(i), flags);
		}
	}

	private void readFromParcel(Parcel in)
	{
		int size = in.readInt();
		for(int i=0; i<size; i++)
		{
			// Uses this class's loader to find SubscriptionData's CREATOR for each element.
			SubscriptionData sData = in.readParcelable(SubscriptionList.class.getClassLoader());
			subList.add(sData);
		}
	}
	
	public void clearAll(){
		this.subList.clear();
	}
	public void addSubscriptionData(SubscriptionData sData)
	{
		subList.add(sData);
	}
	
	/**
	 * Returns the live list, so changes made through it show up here and in later writes.
	 */
	public ArrayList<SubscriptionData> getSubList() {
		return subList;
	}
	
	/**
	 * writeToParcel calls size() on this list, so it must not be null when the object is written.
	 */
	public void setSubList(ArrayList<SubscriptionData> subList) {
		this.subList = subList;
	}
}
