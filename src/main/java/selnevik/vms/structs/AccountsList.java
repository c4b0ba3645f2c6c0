/*
 * Wraps an ordered list of Account objects together with a splash URL so the whole set can travel
 * in one Parcel. writeToParcel writes the URL, then the account count, then each account as a
 * nested Parcelable. readFromParcel reads them back in that order and appends to a list the
 * constructor has already created.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AccountsList implements Parcelable {
    private ArrayList<Account> accountList = null;
    private String splashUrl = null;

    public AccountsList() {
        accountList = new ArrayList<Account>();
        splashUrl = null;
    }

    public AccountsList(Parcel in) {
        accountList = new ArrayList<Account>();
        readFromParcel(in);
    }

    /**
     * Appends to accountList instead of replacing it, so it relies on the caller supplying an
     * empty list. Both the Parcel constructor and CREATOR do this.
     */
    private void readFromParcel(Parcel in) {
        splashUrl = in.readString();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // The class loader lets the Parcel locate the Account class and its CREATOR for each
            // nested entry.
            Account account = in.readParcelable(AccountsList.class.getClassLoader());
            accountList.add(account);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(splashUrl);
        int size = accountList.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeParcelable(accountList.get(i), flags);
        }
    }

    public static final Parcelable.Creator<AccountsList> CREATOR = new Parcelable.Creator<AccountsList>() {
        public AccountsList createFromParcel(Parcel parcel) {
            AccountsList accountsList = new AccountsList();
            accountsList.readFromParcel(parcel);
            return accountsList;
        }

        public AccountsList[] newArray(int size) {
            return new AccountsList[size];
        }
    };

    public ArrayList<Account> getAccountList() {
        return accountList;
    }

    /**
     * Stores the given list by reference. If it is null, writeToParcel, clearAll and addAccount
     * throw a NullPointerException.
     */
    public void setAccountList(ArrayList<Account> accountList) {
        this.accountList = accountList;
    }

    /**
     * Empties only the accounts; splashUrl keeps its value.
     */
    public void clearAll() {
        this.accountList.clear();
    }

    public String getSplashUrl() {
        return splashUrl;
    }

    public void setSplashUrl(String splashUrl) {
        this.splashUrl = splashUrl;
    }

    public void addAccount(Account account) {
        this.accountList.add(account);
    }
}
