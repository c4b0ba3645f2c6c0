/*
 * Parcelable record of a group: a numeric id, name, users count, creation date, creator name and
 * an int following flag. Fields go through the parcel in declaration order in both directions.
 * Equality and hashing rest on group_id alone, so instances from different sources with the same
 * id match in sets, maps and list searches.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupsMediaBank implements Parcelable {

	/**
	 * -1 is the default for group_id and usersCount before any set or read, and isFollowingGroup
	 * starts at 0.
	 */
	private int group_id = -1;
	private String name = null;
	private int usersCount = -1;
	private String createdDate = null;
	private String createdByName = null;
	private int isFollowingGroup = 0;

	public GroupsMediaBank() {
		this.group_id = -1;
		this.name = null;
		this.usersCount = -1;
		this.createdDate = null;
		this.createdByName = null;
		this.isFollowingGroup = 0;
	}
	
	public GroupsMediaBank(Parcel p) {
		readFromParcel(p);
	}

	private void readFromParcel(Parcel src) {

		group_id = src.readInt();
		name = src.readString();
		usersCount = src.readInt();
		
		createdDate = src.readString();
		createdByName = src.readString();
		
		isFollowingGroup = src.readInt();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(group_id);
		dest.writeString(name);
		dest.writeInt(usersCount);
		
		dest.writeString(createdDate);
		dest.writeString(createdByName);
		dest.writeInt(isFollowingGroup);

	}

	public static final Parcelable.Creator<GroupsMediaBank> CREATOR = new Parcelable.Creator<GroupsMediaBank>() {

		@Override
		public GroupsMediaBank createFromParcel(Parcel p) {
			GroupsMediaBank data = new GroupsMediaBank();
			data.readFromParcel(p);
			return data;
		}

		@Override
		public GroupsMediaBank[] newArray(int size) {
			return new GroupsMediaBank[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Two objects with the same group_id are equal whatever their names or counts; for
		// example, ids 7 and 7 give true. Other cases fall back to Object identity.
		if (o == null)
			return false;
		if (o instanceof GroupsMediaBank) {
			GroupsMediaBank mGroupsMediaBank = (GroupsMediaBank) o;
			if (group_id == mGroupsMediaBank.group_id)
				return true;
		}

		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Returning group_id keeps hashCode consistent with equals, because equal objects share an
		// id and so share a hash.
		return group_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public int getUsersCount() {
		return usersCount;
	}

	public void setUsersCount(int usersCount) {
		this.usersCount = usersCount;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getCreatedByName() {
		return createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public int getIsFollowingGroup() {
		return isFollowingGroup;
	}

	public void setIsFollowingGroup(int isFollowingGroup) {
		this.isFollowingGroup = isFollowingGroup;
	}

}
