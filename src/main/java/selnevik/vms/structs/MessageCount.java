/*
 * Wraps a single int message count so it can be passed as a Parcelable. -1 is the default from
 * both the initializer and the no-arg constructor, and the parcel carries only that one int.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class encapsulating the Inbox message count available on the server.
 */
public class MessageCount implements Parcelable
{
	private int messageCount = -1;

	public final static Parcelable.Creator<MessageCount> CREATOR =  new Parcelable.Creator<MessageCount>()
	{
		public MessageCount createFromParcel(Parcel in)
		{
			return new MessageCount(in);
		}

		public MessageCount[] newArray(int size)
		{
			return new MessageCount[size];
		}
	};

	public MessageCount()
	{
		super();

		messageCount = -1;
	}

	public MessageCount(Parcel in)
	{
		super();

		readFromParcel(in);
	}

	public int getMessageCount() {
		return messageCount;
	}

	/**
	 * Stores the value as given, with no range check.
	 */
	public void setMessageCount(int inboxUnreadCount) {
		this.messageCount = inboxUnreadCount;
	}

	// BEGIN: Interface method implementations

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flag)
	{
		parcel.writeInt(messageCount);
	}

	private void readFromParcel(Parcel in)
	{
		messageCount = in.readInt();
	}
}
