/*
 * Forms a chain of identifiers in which each node holds a string id and an optional parent node,
 * and passes through an Android Parcel. Writing nests the parent with writeParcelable, so a whole
 * chain is flattened recursively and rebuilt through CREATOR on read. getUniqueID walks the parent
 * links and joins the ids into one path string.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class ReferenceId implements Parcelable
{
	private String id=null;
	private ReferenceId parentId=null;


	public ReferenceId()
	{
		this.id = null;
		this.parentId = null;

	}

	public ReferenceId(Parcel in) {
		readFromParcel(in);
	}

	public ReferenceId(String id, ReferenceId pId)
	{
		this.id = id;
		this.parentId =pId;

	}

	private void readFromParcel(Parcel in) {
		id			= in.readString();
		// readParcelable calls back into CREATOR for the parent, so the recursion stops at the
		// node whose parent was written as null.
		parentId	= in.readParcelable(ReferenceId.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ReferenceId> CREATOR = new Parcelable.Creator<ReferenceId>() {

		@Override
		public ReferenceId createFromParcel(Parcel source) {
			ReferenceId ref = new ReferenceId();
			ref.readFromParcel(source);
			return ref;
		}

		@Override
		public ReferenceId[] newArray(int size) {
			return new ReferenceId[size];
		}

	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeParcelable(parentId, flags);
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ReferenceId getParentId() {
		return parentId;
	}

	public void setParentId(ReferenceId parentId) {
		this.parentId = parentId;
	}

	/**
	 * Builds the path from the root down to this node, joined with $#$. Its own id is trimmed, or
	 * becomes the empty string if null, while parent ids come untrimmed from toString. For node c
	 * under b under root a, the loop gives b$#$c and then a$#$b$#$c.
	 */
	public String getUniqueID()
	{
		String uniqueID = getId();
		uniqueID = (uniqueID == null ? "" : uniqueID.trim());
		ReferenceId parent = getParentId();
		while(parent!= null){	
			uniqueID  = parent.toString() + "$#$" + uniqueID;
			parent = parent.getParentId();	
		}	
		return uniqueID;


	}

	/**
	 * Returns the bare id, which may be null; getUniqueID uses this for each parent's segment.
	 */
	@Override
	public String toString() {
		return id;
	}
}
