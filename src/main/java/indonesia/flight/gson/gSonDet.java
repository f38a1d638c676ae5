/*
 * Holds a date, its formatted form and the departure and arrival airports as gSonAirPortData, and
 * carries them through an Android Parcel. The private Parcel constructor reads the four fields in
 * the order writeToParcel writes them, and CREATOR exposes it to the framework.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonDet implements Parcelable {
    public String date;
    public String formatted_date;
    public gSonAirPortData dep_airport;
    public gSonAirPortData arr_airport;

    public gSonDet(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeString(this.formatted_date);
        // writeParcelable records each airport's class name, which readParcelable resolves with
        // the gSonAirPortData class loader. A null airport comes back null.
        dest.writeParcelable(this.dep_airport, flags);
        dest.writeParcelable(this.arr_airport, flags);
    }

    private gSonDet(Parcel in) {
        this.date = in.readString();
        this.formatted_date = in.readString();
        this.dep_airport = in.readParcelable(gSonAirPortData.class.getClassLoader());
        this.arr_airport = in.readParcelable(gSonAirPortData.class.getClassLoader());
    }

    public static final Parcelable.Creator<gSonDet> CREATOR = new Parcelable.Creator<gSonDet>() {
        public gSonDet createFromParcel(Parcel source) {
            return new gSonDet(source);
        }

        public gSonDet[] newArray(int size) {
            return new gSonDet[size];
        }
    };
}
