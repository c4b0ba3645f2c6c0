/*
 * Holds a list of VMSUploadRequest items and parcels it as a count followed by each item.
 * readFromParcel reads the count and appends that many items to a list that must already exist.
 * Both constructors ensure this, and the CREATOR path goes through the no-arg constructor.
 * addOutboxItem appends without any duplicate check.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Class holding the list of outbox upload items.
 */
public class OutboxItemsList implements Parcelable
{
	public final static Parcelable.Creator<OutboxItemsList> CREATOR = new Parcelable.Creator<OutboxItemsList>() 
	{
		public OutboxItemsList createFromParcel(Parcel in) 
		{
			OutboxItemsList outboxList = new OutboxItemsList();
			outboxList.readFromParcel(in);

			return outboxList;
		}

		public OutboxItemsList[] newArray(int size) 
		{
			return new OutboxItemsList[size];
		}
	};
	
	private ArrayList<VMSUploadRequest> outboxArr = null;
	
	public OutboxItemsList()
	{
		setOutboxArr(new ArrayList<VMSUploadRequest>());
	}
	
	public OutboxItemsList(Parcel in)
	{
		outboxArr = new ArrayList<VMSUploadRequest>();
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in)
	{
		int lSize = in.readInt();
		for(int i=0;i<lSize;i++)
		{
			// A null item written by writeParcelable comes back as null and is appended as well.
			VMSUploadRequest vur = in.readParcelable(OutboxItemsList.class.getClassLoader());
			outboxArr.add(vur);			
		}
	}
	
	public void writeToParcel(Parcel out, int flag)
	{
		int lSize = outboxArr.size();
		out.writeInt(lSize);
		
		for(int i=0;i<lSize;i++)
		{
			out.writeParcelable(outboxArr.get(i), flag);
		}
	}
	
	public int describeContents()
	{
		return 0;
	}
	
	public ArrayList<VMSUploadRequest> getOutboxArr() {
		return outboxArr;
	}

	public void setOutboxArr(ArrayList<VMSUploadRequest> outboxArr) {
		this.outboxArr = outboxArr;
	}
	
	public void addOutboxItem(VMSUploadRequest uploadData) {
		outboxArr.add(uploadData);
	}
}
