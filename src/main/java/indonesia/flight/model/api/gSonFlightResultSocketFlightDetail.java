/*
 * One leg of a flight: departure city, flight number, arrival city, and simple departure and
 * arrival times, all strings. They are written into a Parcel in a fixed order.
 */
package indonesia.flight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonFlightResultSocketFlightDetail implements Parcelable{

    public String departure_city;
    public String flight_number;
    public String arrival_city;
    public String simple_departure_time;
    public String simple_arrival_time;


    /**
     * Reads the five strings in the order writeToParcel writes them. flight_number sits between
     * the two cities on both sides, so reordering only one side would hand values to the wrong
     * fields.
     */
    protected gSonFlightResultSocketFlightDetail(Parcel in) {
        departure_city = in.readString();
        flight_number = in.readString();
        arrival_city = in.readString();
        simple_departure_time = in.readString();
        simple_arrival_time = in.readString();
    }

    public static final Creator<gSonFlightResultSocketFlightDetail> CREATOR = new Creator<gSonFlightResultSocketFlightDetail>() {
        @Override
        public gSonFlightResultSocketFlightDetail createFromParcel(Parcel in) {
            return new gSonFlightResultSocketFlightDetail(in);
        }

        @Override
        public gSonFlightResultSocketFlightDetail[] newArray(int size) {
            return new gSonFlightResultSocketFlightDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so any of these fields may be null and comes back as null
        // after readString.
        dest.writeString(departure_city);
        dest.writeString(flight_number);
        dest.writeString(arrival_city);
        dest.writeString(simple_departure_time);
        dest.writeString(simple_arrival_time);
    }
}
