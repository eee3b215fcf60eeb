/*
 * A page number paired with a title, used for table-of-contents or bookmark entries, that Android
 * can pass between components as a Parcelable: writeToParcel writes the int then the string, and
 * CREATOR reads them back in that same order.
 */
package mam.reader.ipusnas.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TocOrBm implements Parcelable {
	public static Parcelable.Creator<TocOrBm> CREATOR = new Creator<TocOrBm>() {
		
		@Override
		public TocOrBm[] newArray(int size) {
			return new TocOrBm[size];
		}
		
		@Override
		public TocOrBm createFromParcel(Parcel parcel) {
			// Reads in the order writeToParcel wrote: the page number first, then the title.
			return new TocOrBm(parcel.readInt(), parcel.readString());
		}
	};
	int pageNo;
	String title;
	
	public  TocOrBm(int pageNo, String title) {
		setPageNo(pageNo);
		setTitle(title);
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getPageNo() {
		return pageNo;
	}
	
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(pageNo);
		parcel.writeString(title);
	}
}
