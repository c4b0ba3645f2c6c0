/*
 * Holds a list of Comment objects plus a like count and a like id, and parcels them as a
 * size-prefixed list followed by the two ints. Callers can add comments without duplicates or
 * reset everything.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommentsList implements Parcelable {

	public static final Creator<CommentsList> CREATOR = new Creator<CommentsList>() {
		public CommentsList createFromParcel(Parcel parcel) {
			CommentsList imList = new CommentsList();
			imList.readFromParcel(parcel);
			return imList;
		}

		public CommentsList[] newArray(int paramInt) {
			return new CommentsList[paramInt];
		}
	};
	private ArrayList<Comment> comments = null;
	private int likesCount = -1;
	private int likeId = -1;

	public CommentsList() {
		comments = new ArrayList<Comment>();
		likesCount = -1;
		likeId = -1;
	}

	public CommentsList(Parcel in) {
		comments = new ArrayList<Comment>();
		readFromParcel(in);
	}

	public ArrayList<Comment> getCommentsList() {
		return comments;
	}

	public void setCommentsList(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	public int getLikeId() {
		return likeId;
	}

	public void setLikeId(int likeId) {
		this.likeId = likeId;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Layout: comment count, each comment, then likeId before likesCount; readFromParcel reads the
	 * same sequence.
	 */
	public void writeToParcel(Parcel out, int flags) {
		int size = comments.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			out.writeParcelable(comments.get(i), flags);
		}
		out.writeInt(likeId);
		out.writeInt(likesCount);
	}

	private void readFromParcel(Parcel in) {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			// Comments are read with this class's loader, which shares its package with Comment.
			Comment comment = in.readParcelable(CommentsList.class
					.getClassLoader());
			comments.add(comment);
		}
		likeId = in.readInt();
		likesCount = in.readInt();
	}

	/**
	 * Empties the list in place and restores both counters to -1, the constructor defaults.
	 */
	public void clearAll() {
		comments.clear();
		likesCount = -1;
		likeId = -1;
	}

	/**
	 * Duplicates are judged by Comment.equals through contains, a linear scan, so adding n
	 * comments one by one costs O(n^2).
	 */
	public void addComment(Comment comment) {
		if(!comments.contains(comment)) {
			comments.add(comment);
		}
	}

}
