package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comment on a message or a product. The id's own value is the server's comment id, and its
 * parent is the reference the comment was fetched for. Two comments are equal when their comment
 * ids are equal, which is what CommentsList.addComment relies on to skip duplicates.
 */
public class Comment implements Parcelable {

	public static final Creator<Comment> CREATOR = new Creator<Comment>() {
		public Comment createFromParcel(Parcel in) {
			Comment comment = new Comment();
			comment.readFromParcel(in);
			return comment;
		}

		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	private ReferenceId id = null;
	private String userName = null;
	private String text = null;
	private String created = null;
	private boolean commentOwner = false;

	public Comment() {
		id = null;
		userName = null;
		text = null;
		created = null;
		commentOwner = false;
	}

	public ReferenceId getId() {
		return id;
	}

	public void setId(ReferenceId id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public boolean isCommentOwner() {
		return commentOwner;
	}

	public void setCommentOwner(boolean commentOwner) {
		this.commentOwner = commentOwner;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Order: id, userName, text, created, owner flag. readFromParcel reads the same order.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(id, flags);
		out.writeString(userName);
		out.writeString(text);
		out.writeString(created);
		out.writeInt(commentOwner ? 1 : 0);
	}

	private void readFromParcel(Parcel in) {
		id = in.readParcelable(ReferenceId.class.getClassLoader());
		userName = in.readString();
		text = in.readString();
		created = in.readString();
		commentOwner = in.readInt() != 0;
	}

	private String getCommentId() {
		return id == null ? null : id.getId();
	}

	/**
	 * Compares the comment ids only (id.getId()), not the parents: the same comment read from the
	 * database and from a server reply hangs under different parents. Comments without a comment id
	 * are equal only to themselves.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Comment)) {
			return false;
		}
		String myId = getCommentId();
		return myId != null && myId.equals(((Comment) o).getCommentId());
	}

	@Override
	public int hashCode() {
		String myId = getCommentId();
		return myId == null ? System.identityHashCode(this) : myId.hashCode();
	}

}
