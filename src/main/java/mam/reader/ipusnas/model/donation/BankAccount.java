/*
 * Describes a bank account (name, branch, id and account number). Parse builds it from JSON,
 * CREATOR builds it from a Parcel, and writeToParcel writes it back. The parcel has no field tags,
 * so the write and read sides must keep the order bankName, bankBranch, id, accountNumber.
 */
package mam.reader.ipusnas.model.donation;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class BankAccount implements Parcelable {
    public static String BANK_NAME = "bank_name";
    public static String BANK_BRANCH = "bank_branch";
    public static String ID = "id";
    public static String ACCOUNT_NUMBER = "account_number";

    String bankName;
    String bankBranch;
    int id;
    String accountNumber;

    public BankAccount() {}

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * Only the three string keys are read. The id field is not read here and stays 0 on an object
     * built this way, though it is still written to and read from parcels.
     */
    public static BankAccount Parse(JSONObject response) {
        BankAccount bankAccount = new BankAccount();

        bankAccount.setBankName(Parse.getString(response, BANK_NAME));
        bankAccount.setBankBranch(Parse.getString(response, BANK_BRANCH));
        bankAccount.setAccountNumber(Parse.getString(response, ACCOUNT_NUMBER));

        return bankAccount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel: two strings, the int id, then the account
        // number.
        ParcelHelper.write(dest, bankName);
        ParcelHelper.write(dest, bankBranch);
        dest.writeInt(id);
        ParcelHelper.write(dest, accountNumber);
    }

    public static Creator<BankAccount> CREATOR = new Creator<BankAccount>() {
        @Override
        public BankAccount createFromParcel(Parcel source) {
            // Reads follow write order. Reading in any other order hands values to the wrong
            // fields.
            BankAccount bankAccount = new BankAccount();
            bankAccount.setBankName(ParcelHelper.read(source));
            bankAccount.setBankBranch(ParcelHelper.read(source));
            bankAccount.setId(source.readInt());
            bankAccount.setAccountNumber(ParcelHelper.read(source));
            return bankAccount;
        }

        @Override
        public BankAccount[] newArray(int size) {
            return new BankAccount[size];
        }
    };


}
