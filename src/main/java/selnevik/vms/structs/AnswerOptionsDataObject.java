/*
 * Holds the answer state for one form question: a text answer, an int for the radio choice, and
 * the list of radio options offered. It is parceled as the text, the int, the option count and
 * then each option as a nested Parcelable. Reading mirrors that order and appends to a list the
 * constructor creates. addRadioObject skips options already present, but setRadioGroupOptions and
 * parcel reads do no duplicate check.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AnswerOptionsDataObject implements Parcelable {
    /**
     * The initializer gives "", but the no-arg constructor then sets null, so a fresh object from
     * either the no-arg constructor or CREATOR starts with a null text answer until a parcel read
     * or setter fills it.
     */
    private String answerforTextQuestion = "";
    private int answerForRadioQuestion = 0;
    private ArrayList<RadioDataObject> radioGroupOptions = null;

    public AnswerOptionsDataObject() {
        answerforTextQuestion = null;
        answerForRadioQuestion = 0;
        radioGroupOptions = new ArrayList<RadioDataObject>();
    }

    /**
     * Creates the list before reading because readFromParcel only appends to it.
     */
    public AnswerOptionsDataObject(Parcel in) {
        radioGroupOptions = new ArrayList<RadioDataObject>();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(answerforTextQuestion);
        out.writeInt(answerForRadioQuestion);
        int size = radioGroupOptions.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeParcelable(radioGroupOptions.get(i), flags);
        }
    }

    /**
     * Order must match writeToParcel: string, int, count, then that many options. A count of 0
     * leaves the list empty.
     */
    private void readFromParcel(Parcel in) {
        answerforTextQuestion = in.readString();
        answerForRadioQuestion = in.readInt();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // The class loader lets the Parcel resolve RadioDataObject and its CREATOR for each
            // nested entry.
            RadioDataObject radioDataObject = in.readParcelable(AnswerOptionsDataObject.class.getClassLoader());
            radioGroupOptions.add(radioDataObject);
        }
    }

    public static final Parcelable.Creator<AnswerOptionsDataObject> CREATOR = new Parcelable.Creator<AnswerOptionsDataObject>() {
        public AnswerOptionsDataObject createFromParcel(Parcel source) {
            AnswerOptionsDataObject answerOptionsDataObject = new AnswerOptionsDataObject();
            answerOptionsDataObject.readFromParcel(source);
            return answerOptionsDataObject;
        }

        public AnswerOptionsDataObject[] newArray(int size) {
            return new AnswerOptionsDataObject[size];
        }
    };

    public ArrayList<RadioDataObject> getRadioGroupOptions() {
        return radioGroupOptions;
    }

    public void setRadioGroupOptions(ArrayList<RadioDataObject> radioGroupOptions) {
        this.radioGroupOptions = radioGroupOptions;
    }

    /**
     * Clears only the options; the text and radio answers keep their values.
     */
    public void clearAll() {
        this.radioGroupOptions.clear();
    }

    /**
     * Uses ArrayList.contains, that is RadioDataObject.equals, to skip an option already in the
     * list; the check scans the whole list on each add.
     */
    public void addRadioObject(RadioDataObject radioDataObject) {
        if (!this.radioGroupOptions.contains(radioDataObject)) {
            this.radioGroupOptions.add(radioDataObject);
        }
    }

    public int getAnswerForRadioQuestion() {
        return answerForRadioQuestion;
    }

    public void setAnswerForRadioQuestion(int answerForRadioQuestion) {
        this.answerForRadioQuestion = answerForRadioQuestion;
    }

    public String getAnswerforTextQuestion() {
        return answerforTextQuestion;
    }

    public void setAnswerforTextQuestion(String answerforTextQuestion) {
        this.answerforTextQuestion = answerforTextQuestion;
    }
}
