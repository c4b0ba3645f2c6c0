/*
 * Carries one question of an application form (its view type, data type, id, help text, sort
 * order, question text, line count and answer options) and lets it travel between Android
 * components as a Parcel. CREATOR builds a default instance and then overwrites every field from
 * the parcel, so writeToParcel and readFromParcel must keep the same field order.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplicationFormStructure implements Parcelable {

	public static final Creator<ApplicationFormStructure> CREATOR = new Creator<ApplicationFormStructure>() {
		public ApplicationFormStructure createFromParcel(Parcel parcel) {
			ApplicationFormStructure cData = new ApplicationFormStructure();
			cData.readFromParcel(parcel);
			return cData;
		}

		public ApplicationFormStructure[] newArray(int paramInt) {
			return new ApplicationFormStructure[paramInt];
		}
	};
	private String typeOfView = "noview";
	private String dataType = "";
	private long questionID = -1;
	private String helpText = "";
	private int sortOrder = -1;
	private String questionText = "";
	private int lines = 1;

	/**
	 * Package-private, unlike the other fields; the no-arg constructor gives it an empty options
	 * object, but a parcel that held a null options object reads back as null.
	 */
	AnswerOptionsDataObject answerDataObject = null;

	public ApplicationFormStructure() {
		typeOfView = "noview";
		dataType = "";
		questionID = -1;
		helpText = "";
		sortOrder = -1;
		questionText = "";
		lines = 1;
		answerDataObject = new AnswerOptionsDataObject();
	}

	public ApplicationFormStructure(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them, ending with the options object;
	 * reordering either method alone shifts every later read onto the wrong value.
	 */
	private void readFromParcel(Parcel in) {
		typeOfView = in.readString();
		dataType = in.readString();
		questionID = in.readLong();
		helpText = in.readString();
		sortOrder = in.readInt();
		questionText = in.readString();
		lines = in.readInt();
		// The options object's own class loader is passed so the platform can find its CREATOR.
		answerDataObject = in
				.readParcelable(AnswerOptionsDataObject.class.getClassLoader());
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(typeOfView);
		parcel.writeString(dataType);
		parcel.writeLong(questionID);
		parcel.writeString(helpText);
		parcel.writeInt(sortOrder);
		parcel.writeString(questionText);
		parcel.writeInt(lines);
		parcel.writeParcelable(answerDataObject, flags);
	}

	public int describeContents() {
		return 0;
	}

	public String getTypeOfView() {
		return typeOfView;
	}

	public void setTypeOfView(String typeOfView) {
		this.typeOfView = typeOfView;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public long getQuestionID() {
		return questionID;
	}

	public void setQuestionID(long questionID) {
		this.questionID = questionID;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public int getLines() {
		return lines;
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public AnswerOptionsDataObject getAnswerDataObject() {
		return answerDataObject;
	}

	public void setAnswerDataObject(
			AnswerOptionsDataObject answerDataObject) {
		this.answerDataObject = answerDataObject;
	}

}
