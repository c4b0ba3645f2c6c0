/*
 * Carries a list of ApplicationFormStructure entries plus a separate totalQuestions count for
 * parceling. writeToParcel writes the count, the list size and each entry as a nested Parcelable;
 * readFromParcel reads them back in that order into a list created beforehand. addFormStructure
 * skips entries already present. totalQuestions is never derived from the list, so the two can
 * differ unless callers keep them in step.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ApplicationFormDataList implements Parcelable {
    /**
     * Set only by setTotalQuestions, clearAll or a parcel read. Adding entries does not change it,
     * so it may not equal listData.size().
     */
    private int totalQuestions = 0;
    private ArrayList<ApplicationFormStructure> listData = null;

    public ApplicationFormDataList() {
        totalQuestions = 0;
        listData = new ArrayList<ApplicationFormStructure>();
    }

    /**
     * The list must exist before readFromParcel, which only appends.
     */
    public ApplicationFormDataList(Parcel in) {
        listData = new ArrayList<ApplicationFormStructure>();
        readFromParcel(in);
    }

    public ArrayList<ApplicationFormStructure> getListData() {
        return listData;
    }

    public void setListData(ArrayList<ApplicationFormStructure> listData) {
        this.listData = listData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(totalQuestions);
        int size = listData.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeParcelable(listData.get(i), flags);
        }
    }

    /**
     * Reads totalQuestions first, then the list size, matching writeToParcel. Swapping the two
     * reads would take the question count as the number of entries.
     */
    private void readFromParcel(Parcel in) {
        totalQuestions = in.readInt();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            ApplicationFormStructure listDataTemp = in.readParcelable(ApplicationFormDataList.class.getClassLoader());
            listData.add(listDataTemp);
        }
    }

    public static final Parcelable.Creator<ApplicationFormDataList> CREATOR = new Parcelable.Creator<ApplicationFormDataList>() {
        public ApplicationFormDataList createFromParcel(Parcel parcel) {
            ApplicationFormDataList applicationFormDataList = new ApplicationFormDataList();
            applicationFormDataList.readFromParcel(parcel);
            return applicationFormDataList;
        }

        public ApplicationFormDataList[] newArray(int size) {
            return new ApplicationFormDataList[size];
        }
    };

    /**
     * Resets both the count and the list, unlike the clearAll methods in the other list classes,
     * which leave their scalar fields alone.
     */
    public void clearAll() {
        this.totalQuestions = 0;
        this.listData.clear();
    }

    /**
     * contains relies on ApplicationFormStructure.equals and scans the list, so adding n entries
     * costs O(n²) comparisons overall.
     */
    public void addFormStructure(ApplicationFormStructure listDataTemp) {
        if (!this.listData.contains(listDataTemp)) {
            this.listData.add(listDataTemp);
        }
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }
}
