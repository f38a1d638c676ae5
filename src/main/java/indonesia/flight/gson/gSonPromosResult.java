/*
 * Holds one promotional flight as public fields and lets it pass between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor walk the same fields in the same
 * order: fourteen strings, then the price as a double. CREATOR is the entry point that turns a
 * Parcel back into an instance.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonPromosResult implements Parcelable {
    public String flight_id;
    public String flight_date;
    public String flight_number;
    public String airlines_name;
    public String departure_city;
    public String simple_departure_time;
    public String arrival_city;
    public String simple_arrival_time;
    public String price_currency;
    public String business_name;
    public String image;
    public String duration;
    public String departure_city_name;
    public String arrival_city_name;
    /**
     * The one non-string field; it is written and read last, after all the strings.
     */
    public double price_value;



    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flight_id);
        dest.writeString(this.flight_date);
        dest.writeString(this.flight_number);
        dest.writeString(this.airlines_name);
        dest.writeString(this.departure_city);
        dest.writeString(this.simple_departure_time);
        dest.writeString(this.arrival_city);
        dest.writeString(this.simple_arrival_time);
        dest.writeString(this.price_currency);
        dest.writeString(this.business_name);
        dest.writeString(this.image);
        dest.writeString(this.duration);
        dest.writeString(this.departure_city_name);
        dest.writeString(this.arrival_city_name);
        dest.writeDouble(this.price_value);
    }
    /**
     * The only declared constructor is private, so outside code cannot call new on it; in the
     * shown code instances come from CREATOR. Reads must mirror writeToParcel exactly.
     */
    private gSonPromosResult(Parcel in) {
        this.flight_id = in.readString();
        this.flight_date = in.readString();
        this.flight_number = in.readString();
        this.airlines_name = in.readString();
        this.departure_city = in.readString();
        this.simple_departure_time = in.readString();
        this.arrival_city = in.readString();
        this.simple_arrival_time = in.readString();
        this.price_currency = in.readString();
        this.business_name = in.readString();
        this.image = in.readString();
        this.duration = in.readString();
        this.departure_city_name = in.readString();
        this.arrival_city_name = in.readString();
        this.price_value = in.readDouble();
    }
    /**
     * Parcel reading looks up this public static field by name, so it must keep the name CREATOR.
     */
    public static final Parcelable.Creator<gSonPromosResult> CREATOR = new Parcelable.Creator<gSonPromosResult>() {
        @Override
        public gSonPromosResult createFromParcel(Parcel source) {
            return new gSonPromosResult(source);
        }
        @Override
        public gSonPromosResult[] newArray(int size) {
            return new gSonPromosResult[size];
        }
    };
}
