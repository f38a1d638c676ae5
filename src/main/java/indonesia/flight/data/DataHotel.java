/*
 * Carries the parameters of a hotel search: the chosen autocomplete result, duration, guest and
 * room counts, a start date, string query and filter fields, coordinates and the next page to
 * fetch. writeToParcel and the Parcel constructor move every field in one fixed order, with -1
 * standing for a missing date.
 */
package indonesia.flight.data;

import android.os.Parcel;
import android.os.Parcelable;

import indonesia.flight.gson.hotel.gSonHotelSearch;

import java.util.Date;

public class DataHotel implements Parcelable {
    public gSonHotelSearch.Result autoCompleteReturnData;
    /**
     * These are boxed Integers that writeToParcel unboxes, so setting any of them to null makes
     * parceling throw NullPointerException.
     */
    public Integer duration = 1;
    public Integer guest = 1;
    public Integer room = 1;
    public Date datePergi;
    /**
     * Filters are kept as strings; by default the price bounds are 63000.00 to 1000000000.00,
     * stars range 0 to 5 and both coordinates are 0.0.
     */
    public String q = "", startdate = "", night = "", enddate = "", rooms = "", adult = "", child = "", sort = "", minprice = "63000.00", maxprice = "1000000000.00", minstar = "0", maxstar = "5", latitude = "0.0", longitude = "0.0";
    /**
     * Starts at 1 and is carried through the parcel, so a restored search resumes from the same
     * page.
     */
    public int nextPage = 1;

    public DataHotel() {
    }

    protected DataHotel(Parcel in) {
        // readValue needs the class loader of Result, and writeValue only accepts types Parcel
        // supports, such as Parcelable or Serializable, so Result must be one of them.
        autoCompleteReturnData = (gSonHotelSearch.Result) in.readValue(gSonHotelSearch.Result.class.getClassLoader());
        duration = in.readInt();
        guest = in.readInt();
        room = in.readInt();
        long tmpDateOut = in.readLong();
        // -1 is the sentinel written for a null datePergi and becomes null again here.
        datePergi = tmpDateOut != -1 ? new Date(tmpDateOut) : null;
        q = in.readString();
        startdate = in.readString();
        night = in.readString();
        enddate = in.readString();
        rooms = in.readString();
        adult = in.readString();
        child = in.readString();
        sort = in.readString();
        minprice = in.readString();
        maxprice = in.readString();
        minstar = in.readString();
        maxstar = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        nextPage = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(autoCompleteReturnData);
        dest.writeInt(duration);
        dest.writeInt(guest);
        dest.writeInt(room);
        dest.writeLong(datePergi != null ? datePergi.getTime() : -1);
        dest.writeString(q);
        dest.writeString(startdate);
        dest.writeString(night);
        dest.writeString(enddate);
        dest.writeString(rooms);
        dest.writeString(adult);
        dest.writeString(child);
        dest.writeString(sort);
        dest.writeString(minprice);
        dest.writeString(maxprice);
        dest.writeString(minstar);
        dest.writeString(maxstar);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeInt(nextPage);
    }

    public static final Creator<DataHotel> CREATOR = new Creator<DataHotel>() {
        @Override
        public DataHotel createFromParcel(Parcel in) {
            return new DataHotel(in);
        }

        @Override
        public DataHotel[] newArray(int size) {
            return new DataHotel[size];
        }
    };
}
