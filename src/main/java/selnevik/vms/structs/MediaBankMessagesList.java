/*
 * Wraps a list of MediaBankMessage objects and a separately stored grouped-message total so both
 * can travel through a Parcel. The layout is the item count, then the total, then each message,
 * and readFromParcel reads them in that order.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MediaBankMessagesList implements Parcelable {
	
	private ArrayList<MediaBankMessage> messages = null;
	/**
	 * Not tied to the list size; addMessage and clearAll leave it unchanged.
	 */
	private int totalGroupedMessages = 0;
	
	public MediaBankMessagesList(){
			messages = new ArrayList<MediaBankMessage>();
			totalGroupedMessages = 0;
	}
	
	public MediaBankMessagesList(Parcel in){
		readFromParcel(in);
	}
	
	public ArrayList<MediaBankMessage> getMessagesList () {
		return this.messages;
	}

	public void setMessagesList(ArrayList<MediaBankMessage> messages) {
		this.messages = messages;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		int nConvoItems = this.messages.size();
		out.writeInt(nConvoItems);
        out.writeInt(this.totalGroupedMessages);
        for (int i=0; i< nConvoItems; i++) {
        	out.writeParcelable(messages.get(i), flags);
        }
	}
	/**
	 * The Parcel constructor reaches here with messages still null, so the list is created; read
	 * items are appended to it.
	 */
	private void readFromParcel(Parcel in){
		
		if (messages == null) {
			messages = new ArrayList<MediaBankMessage>();
		}
		int itemCount = in.readInt();
		this.totalGroupedMessages = in.readInt();
        for (int i=0; i < itemCount; i++) {
            MediaBankMessage message = in.readParcelable(MediaBankMessagesList.class.getClassLoader());
            messages.add(message);
        }
	}
	
	public static final Parcelable.Creator<MediaBankMessagesList> CREATOR = new Parcelable.Creator<MediaBankMessagesList>() {
		public MediaBankMessagesList createFromParcel(Parcel parcel_in) {
			MediaBankMessagesList obj = new MediaBankMessagesList();
			obj.readFromParcel(parcel_in);
			return obj;
		}

		public MediaBankMessagesList[] newArray(int size) {
			return new MediaBankMessagesList[size];
		}
	};
	
	public void clearAll(){
		messages.clear();
	}
	
	/**
	 * Uses MediaBankMessage.equals, which matches on message_id. For example, if a message with id
	 * 7 is present, a second one with id 7 is not added.
	 */
	public void addMessage(MediaBankMessage mediabankmsg){
		if(!messages.contains(mediabankmsg))
			messages.add(mediabankmsg);
	}

	public int getTotalGroupedMessages() {
		return totalGroupedMessages;
	}

	public void setTotalGroupedMessages(int totalMessages) {
		this.totalGroupedMessages = totalMessages;
	}

}
