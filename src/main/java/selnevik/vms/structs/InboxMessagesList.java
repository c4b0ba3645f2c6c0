/*
 * Holds an ordered list of InboxMessage items and carries it through an Android Parcel as a count
 * followed by each message. Reading appends to the list, so the object must start empty. Both
 * construction paths here create a fresh empty list before reading.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InboxMessagesList implements Parcelable 
{
	private ArrayList<InboxMessage> inboxMessages = null;
	
	public InboxMessagesList()
	{
		inboxMessages = new ArrayList<InboxMessage>();
	}
	
	public InboxMessagesList(Parcel in) 
	{
		inboxMessages = new ArrayList<InboxMessage>();
		readFromParcel(in);
	}
	
	public ArrayList<InboxMessage> getInboxMessages() {
		return inboxMessages;
	}
	public void setInboxMessages(ArrayList<InboxMessage> inboxMessages) {
		this.inboxMessages = inboxMessages;
	}

	public static final Parcelable.Creator<InboxMessagesList> CREATOR = new Parcelable.Creator<InboxMessagesList>()
	{
		public InboxMessagesList createFromParcel(Parcel in) 
		{
			InboxMessagesList imList = new InboxMessagesList();
			imList.readFromParcel(in);
			return imList;
		}

		public InboxMessagesList[] newArray(int size) 
		{
			return new InboxMessagesList[size];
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
		int size = inboxMessages.size();
		// The count tells readFromParcel how many items follow. With a count of zero, nothing more
		// is written.
		out.writeInt(size);
		for(int i=0;i<size;i++)
		{
			out.writeParcelable(inboxMessages.get(i), flags);
		}
	}
	
	private void readFromParcel(Parcel in) 
	{
		int size = in.readInt();
		for(int i=0;i<size;i++)
		{
			// Each item was written with writeParcelable, so its class name comes before its data
			// and this class loader resolves it.
			InboxMessage message = in.readParcelable(InboxMessagesList.class.getClassLoader());
			inboxMessages.add(message);
		}
	}
		
	public void clearAll()
	{
		inboxMessages.clear();
	}
	
	public void addMessage(InboxMessage message)
	{
		// No duplicate check is made, so the same message can be added more than once.
		inboxMessages.add(message);
	}
}
