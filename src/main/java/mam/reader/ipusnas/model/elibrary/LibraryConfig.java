/*
 * Carries a library's borrowing limits, membership charge and period, and three yes/no settings,
 * built from a response object by parser or restored from a Parcel. The flags arrive as integers
 * and become booleans by comparison with 1. writeToParcel stores them back as 1 or 0, so a parcel
 * round trip keeps every value. The seven fields pass through parser, writeToParcel and CREATOR in
 * the same order, and the parcel form depends on that order.
 */
package mam.reader.ipusnas.model.elibrary;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class LibraryConfig implements Parcelable {

    /**
     * maxDay and maxItem hold the values read under Library.MaxDaysBorrow and
     * Library.MaxItemsBorrow; the field names differ from the keys.
     */
    int maxDay;
    int maxItem;
    boolean isFree;
    int membershipCharge;
    int membershipPeriod;
    boolean allowPointJoin;
    boolean allowUniqueCodeJoin;

    public LibraryConfig() {

    }

    public boolean isAllowPointJoin() {
        return allowPointJoin;
    }

    public void setAllowPointJoin(boolean allowPointJoin) {
        this.allowPointJoin = allowPointJoin;
    }

    public boolean isAllowUniqueCodeJoin() {
        return allowUniqueCodeJoin;
    }

    public void setAllowUniqueCodeJoin(boolean allowUniqueCodeJoin) {
        this.allowUniqueCodeJoin = allowUniqueCodeJoin;
    }

    public int getMaxDay() {
        return maxDay;
    }

    public void setMaxDay(int maxDay) {
        this.maxDay = maxDay;
    }

    public int getMaxItem() {
        return maxItem;
    }

    public void setMaxItem(int maxItem) {
        this.maxItem = maxItem;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public int getMembershipCharge() {
        return membershipCharge;
    }

    public void setMembershipCharge(int membershipCharge) {
        this.membershipCharge = membershipCharge;
    }

    public int getMembershipPeriod() {
        return membershipPeriod;
    }

    public void setMembershipPeriod(int membershipPeriod) {
        this.membershipPeriod = membershipPeriod;
    }

    /**
     * Reads every value with Parse.getInt. A flag is true only for exactly 1, so 0, 2 or -1 all
     * give false; an isFree value of 2 makes isFree() return false.
     */
    public static LibraryConfig parser(JSONObject jsonObject) {
        LibraryConfig config = new LibraryConfig();
        config.setMaxDay(Parse.getInt(jsonObject, MAX_DAY_BORROW));
        config.setMaxItem(Parse.getInt(jsonObject, MAX_ITEMS_BORROW));
        config.setFree((Parse.getInt(jsonObject, IS_FREE) == 1) ? true : false);
        config.setMembershipCharge(Parse.getInt(jsonObject, MEMBERSHIP_CHARGE));
        config.setMembershipPeriod(Parse.getInt(jsonObject, MEMBERSHIP_PERIOD));
        config.setAllowPointJoin((Parse.getInt(jsonObject, ALLOW_POIN_CHARGE_JOIN) == 1) ? true : false);
        config.setAllowUniqueCodeJoin((Parse.getInt(jsonObject, ALLOW_UNIQUE_CODE_JOIN) == 1) ? true : false);
        return config;
    }

    public static Parcelable.Creator<LibraryConfig> CREATOR = new Parcelable.Creator<LibraryConfig>() {
        // Reads seven ints in writeToParcel's order: maxDay, maxItem, isFree, charge, period, then
        // the two join flags. Reordering either side shifts every later value.
        public LibraryConfig createFromParcel(Parcel in) {
            LibraryConfig libraryConfig = new LibraryConfig();

            libraryConfig.setMaxDay(in.readInt());
            libraryConfig.setMaxItem(in.readInt());
            libraryConfig.setFree((in.readInt() == 1) ? true : false);
            libraryConfig.setMembershipCharge(in.readInt());
            libraryConfig.setMembershipPeriod(in.readInt());
            libraryConfig.setAllowPointJoin((in.readInt() == 1) ? true : false);
            libraryConfig.setAllowUniqueCodeJoin((in.readInt() == 1) ? true : false);
            return libraryConfig;
        }

        public LibraryConfig[] newArray(int size) {
            return new LibraryConfig[size];
        }
    };

    public static String MAX_DAY_BORROW = "Library.MaxDaysBorrow";
    public static String MAX_ITEMS_BORROW = "Library.MaxItemsBorrow";
    public static String IS_FREE = "Library.isFree";
    public static String MEMBERSHIP_CHARGE = "Library.MembershipCharge";
    public static String MEMBERSHIP_PERIOD = "Library.MembershipPeriod";
    public static String ALLOW_POIN_CHARGE_JOIN = "Library.AllowPoinChargeJoin";
    public static String ALLOW_UNIQUE_CODE_JOIN = "Library.AllowUniqueCodeJoin";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxDay);
        dest.writeInt(maxItem);
        // Booleans are stored as 1 or 0 so that CREATOR can restore them with the same == 1 test
        // that parser uses.
        dest.writeInt((isFree) ? 1 : 0);
        dest.writeInt(membershipCharge);
        dest.writeInt(membershipPeriod);
        dest.writeInt((allowPointJoin) ? 1 : 0);
        dest.writeInt((allowUniqueCodeJoin) ? 1 : 0);
    }
}
