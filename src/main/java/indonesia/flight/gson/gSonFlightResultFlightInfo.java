/*
 * Describes one flight segment: flight number, departure and arrival cities with names, airline,
 * date and time texts, image source, duration, baggage, terminal and transit details. It
 * implements Android Parcelable so a segment can travel inside a gSonFlightResultFlightInfos list.
 * writeToParcel and the Parcel constructor handle the 23 fields in identical order: the 20 strings
 * with writeString/readString and the three ints with writeInt/readInt.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonFlightResultFlightInfo implements Parcelable {


    public String flight_number;

    public String departure_city;

    public String departure_city_name;

    public String arrival_city;

    public String arrival_city_name;

    public String airlines_name;

    public String departure_date_time;

    public String string_departure_date;

    public String simple_departure_time;

    public String arrival_date_time;

    public String string_arrival_date;

    public String simple_arrival_time;

    public String img_src;

    /**
     * Duration is held twice: once as the int duration_time and once as the separate strings
     * duration_hour and duration_minute. Nothing here derives one from the other, so each must be
     * set on its own.
     */
    public int duration_time;

    public String duration_hour;

    public String duration_minute;

    public String check_in_baggage;

    public String check_in_baggage_unit;

    public String terminal;

    /**
     * The transit hours and minutes are ints, so an absent value parcels as 0 rather than null,
     * unlike the string fields.
     */
    public int transit_duration_hour;

    public int transit_duration_minute;

    public String transit_arrival_text_city;

    public String transit_arrival_text_time;


    /**
     * CREATOR is the public static field Android uses to rebuild instances. readTypedList in
     * gSonFlightResultFlightInfos passes it explicitly.
     */
    public static final Creator<gSonFlightResultFlightInfo> CREATOR = new Creator<gSonFlightResultFlightInfo>() {
        @Override
        public gSonFlightResultFlightInfo createFromParcel(Parcel in) {
            return new gSonFlightResultFlightInfo(in);
        }

        @Override
        public gSonFlightResultFlightInfo[] newArray(int size) {
            return new gSonFlightResultFlightInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in declaration order. The Parcel constructor must read the same types in the same
     * order, since a string read where an int was written would misplace every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(flight_number);
        dest.writeString(departure_city);
        dest.writeString(departure_city_name);
        dest.writeString(arrival_city);
        dest.writeString(arrival_city_name);
        dest.writeString(airlines_name);
        dest.writeString(departure_date_time);
        dest.writeString(string_departure_date);
        dest.writeString(simple_departure_time);
        dest.writeString(arrival_date_time);
        dest.writeString(string_arrival_date);
        dest.writeString(simple_arrival_time);
        dest.writeString(img_src);
        dest.writeInt(duration_time);
        dest.writeString(duration_hour);
        dest.writeString(duration_minute);
        dest.writeString(check_in_baggage);
        dest.writeString(check_in_baggage_unit);
        dest.writeString(terminal);
        dest.writeInt(transit_duration_hour);
        dest.writeInt(transit_duration_minute);
        dest.writeString(transit_arrival_text_city);
        dest.writeString(transit_arrival_text_time);

    }

    /**
     * Reads back exactly what writeToParcel wrote. Null strings return as null, while the three
     * int fields always hold a number.
     */
    protected gSonFlightResultFlightInfo(Parcel in) {
        flight_number = in.readString();
        departure_city = in.readString();
        departure_city_name = in.readString();
        arrival_city = in.readString();
        arrival_city_name = in.readString();
        airlines_name = in.readString();
        departure_date_time = in.readString();
        string_departure_date = in.readString();
        simple_departure_time = in.readString();
        arrival_date_time = in.readString();
        string_arrival_date = in.readString();
        simple_arrival_time = in.readString();
        img_src = in.readString();
        duration_time = in.readInt();
        duration_hour = in.readString();
        duration_minute = in.readString();
        check_in_baggage = in.readString();
        check_in_baggage_unit = in.readString();
        terminal = in.readString();
        transit_duration_hour = in.readInt();
        transit_duration_minute = in.readInt();
        transit_arrival_text_city = in.readString();
        transit_arrival_text_time = in.readString();
    }
}
