/*
 * Holds an ordered list of Message objects plus a separate grouped-message total, and parcels
 * both. The layout is list size, then total, then each message; readFromParcel reads in that order
 * and appends to a list the constructors already created empty. addMessage skips a message equal
 * to one already held, which for Message means the same resolved VMS id.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Class holding a list of VMS Inbox messages.
 */
public class MessagesList implements Parcelable
{
	public final static Parcelable.Creator<MessagesList> CREATOR = new Parcelable.Creator<MessagesList>() 
	{
		public MessagesList createFromParcel(Parcel in) 
		{
			MessagesList messagesList = new MessagesList();
			messagesList.readFromParcel(in);

			return messagesList;
		}

		public MessagesList[] newArray(int size) 
		{
			return new MessagesList[size];
		}
	};

	private ArrayList<Message> messages = null;
	private int totalGroupedMessages = 0;

	public MessagesList()
	{
		super();

		messages = new ArrayList<Message>();
		totalGroupedMessages = 0;
	}

	public MessagesList(Parcel in)
	{
		super();

		messages = new ArrayList<Message>();
		readFromParcel(in);
	}

	/**
	 * Returns the held list itself, so changes by the caller change this object.
	 */
	public ArrayList<Message> getMessagesList() {
		return messages;
	}

	public void setMessagesList(ArrayList<Message> messages) {
		this.messages = messages;
	}

	// BEGIN: Interface method implementations

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flag)
	{
		int size = messages.size();

		// The size goes first so readFromParcel knows how many parcelables follow the total.
		out.writeInt(size);
		out.writeInt(totalGroupedMessages);

		for(int index = 0; index < size; index++)
		{
			out.writeParcelable(messages.get(index), flag);
		}
	}

	private void readFromParcel(Parcel in)
	{
		int size = in.readInt();
		totalGroupedMessages = in.readInt();

		for(int index = 0; index < size; index++)
		{
			Message message = in.readParcelable(MessagesList.class.getClassLoader());
			messages.add(message);
		}
	}

	// END: Interface method implementations

	public void clearAll()
	{
		messages.clear();
	}

	/**
	 * contains uses Message.equals, so of two messages with the same vmsID only the first is kept.
	 * This includes two unresolved messages, which both report 0.
	 */
	public void addMessage(Message message)
	{
		if(!messages.contains(message))
			messages.add(message);
	}

	public int getTotalGroupedMessages() {
		return totalGroupedMessages;
	}

	public void setTotalGroupedMessages(int totalGroupedMessages) {
		this.totalGroupedMessages = totalGroupedMessages;
	}
}
