/*
 * Holds a list of GroupsMediaBank items and a separately stored total count, and carries both
 * through an Android Parcel. writeToParcel writes the list size, then the total, then each item.
 * readFromParcel reads them back in that same order and appends the items, so any change to one
 * method must be matched in the other.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GroupsMediaBankList implements Parcelable 
{
	/**
	 * Both constructors set this to an empty list, but setGroups can replace it with whatever list
	 * the caller passes.
	 */
	private ArrayList<GroupsMediaBank> groups = null;
	/**
	 * This is not derived from groups.size(). Only setTotalGroups and parcel reading change it, so
	 * clearAll and addGroup leave it as it is.
	 */
	private int totalGroups = 0;
	
	public GroupsMediaBankList()
	{
		groups = new ArrayList<GroupsMediaBank>();
		totalGroups = 0;
	}
	
	public GroupsMediaBankList(Parcel in) 
	{
		groups = new ArrayList<GroupsMediaBank>();
		readFromParcel(in);
	}
	
	public ArrayList<GroupsMediaBank> getGroups() {
		return groups;
	}
	public void setGroups(ArrayList<GroupsMediaBank> groups) {
		this.groups = groups;
	}

	public static final Parcelable.Creator<GroupsMediaBankList> CREATOR = new Parcelable.Creator<GroupsMediaBankList>()
	{
		public GroupsMediaBankList createFromParcel(Parcel in) 
		{
			GroupsMediaBankList imList = new GroupsMediaBankList();
			imList.readFromParcel(in);
			return imList;
		}

		public GroupsMediaBankList[] newArray(int size) 
		{
			return new GroupsMediaBankList[size];
		}
	};
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		int size = groups.size();
		out.writeInt(size);
		out.writeInt(totalGroups);
		for(int i=0;i<size;i++)
		{
			out.writeParcelable(groups.get(i), flags);
		}
	}
	
	private void readFromParcel(Parcel in) 
	{
		int size = in.readInt();
		totalGroups = in.readInt();
		for(int i=0;i<size;i++)
		{
			// Items are appended to the existing list, so this relies on starting empty. The
			// CREATOR and the Parcel constructor both build an empty list first.
			GroupsMediaBank groupData = in.readParcelable(GroupsMediaBankList.class.getClassLoader());
			groups.add(groupData);
		}
	}
		
	public void clearAll()
	{
		groups.clear();
	}
	
	public void addGroup(GroupsMediaBank groupData)
	{
		// An item equal (by equals) to one already in the list is skipped, so adding the same
		// group twice keeps one copy.
		if(groups.contains(groupData) == false)
		{
			groups.add(groupData);
		}
	}

	public int getTotalGroups() {
		return totalGroups;
	}

	public void setTotalGroups(int totalGroups) {
		this.totalGroups = totalGroups;
	}
}
