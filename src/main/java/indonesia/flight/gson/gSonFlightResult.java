/*
 * Describes one flight option: identifiers, times, route and via text, passenger counts, baggage
 * and food values, nullable prices, nested segment details in flight_infos, and flags for
 * selection and round-trip deals. It travels through an Android Parcel: writeToParcel emits the
 * fields in a fixed sequence, and the Parcel constructor reads them back in that same sequence,
 * with CREATOR as the entry point the platform calls. The parcel sequence differs from the
 * declaration order in places, so both methods must be edited together. One missing or extra read
 * shifts every value after it.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonFlightResult implements Parcelable {


    public String flight_id;

    public String airlines_name;

    public String flight_number;

    public String simple_departure_time;

    public String simple_arrival_time;

    public String image;

    public String timestamp;

    public String stop;

    public String long_via;

    public String duration;

    public String full_via;

    public String departure_city;

    public String arrival_city;

    public String departure_city_name;

    public String arrival_city_name;

    public String markup_price_string;

    public String flight_date;

    public String sss_key;

    public int is_active;

    public int is_promo;

    public int need_baggage;

    public int count_adult;

    public int count_child;

    public int count_infant;

    public String check_in_baggage;

    public String has_food;

    /**
     * The prices are boxed Double so they can be null. The parcel methods carry that null with a
     * presence byte before each value.
     */
    public Double price_value;

    public Double price_adult;

    public Double price_child;

    public Double price_infant;

    public Double markup_price;

    public gSonFlightResultFlightInfos flight_infos;

    public boolean is_choice = false;

    public boolean airport_tax = false;

    public boolean best_deal = false;



    //round Trip Deals Leg
    public boolean is_round_trip_deals = false;

    public boolean is_round_trip_deals_depart = false;

    public String departure_flight_date, arrival_flight_date;

    public Double round_trip_adult_price;

    public Double round_trip_final_price;



    /**
     * Creates an empty result: every flag field is false, the int counts are zero, and all
     * references, including the Double prices and flight_infos, are null.
     */
    public gSonFlightResult()
    {
        if(is_choice) is_choice = false;
        if(airport_tax) airport_tax = false;
        if(best_deal) best_deal = false;

        if(is_round_trip_deals) is_round_trip_deals = false;
        if(is_round_trip_deals_depart) is_round_trip_deals_depart = false;
    }

    public static final Creator<gSonFlightResult> CREATOR = new Creator<gSonFlightResult>() {
        @Override
        public gSonFlightResult createFromParcel(Parcel in) {
            return new gSonFlightResult(in);
        }

        @Override
        public gSonFlightResult[] newArray(int size) {
            return new gSonFlightResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The ints go out with writeInt and the strings with writeString, which accepts null. Anything
     * typed differently, such as the nullable prices, needs its own encoding below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(flight_id);
        dest.writeString(airlines_name);
        dest.writeString(flight_number);
        dest.writeString(simple_departure_time);
        dest.writeString(simple_arrival_time);
        dest.writeString(image);
        dest.writeString(timestamp);
        dest.writeString(stop);
        dest.writeString(long_via);
        dest.writeString(duration);
        dest.writeString(full_via);
        dest.writeString(departure_city);
        dest.writeString(arrival_city);
        dest.writeString(departure_city_name);
        dest.writeString(arrival_city_name);
        dest.writeString(markup_price_string);
        dest.writeString(flight_date);
        dest.writeString(sss_key);
        dest.writeInt(is_active);
        dest.writeInt(is_promo);
        dest.writeInt(need_baggage);
        dest.writeInt(count_adult);
        dest.writeInt(count_child);
        dest.writeInt(count_infant);
        dest.writeString(check_in_baggage);
        dest.writeString(has_food);
        // Writes 0x00 alone for null, or 0x01 followed by the value, because unboxing a null
        // Double for writeDouble would throw a NullPointerException. For example, price_value
        // 450000.0 becomes 0x01 then 450000.0, while null is the single byte 0x00.
        if (price_value == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(price_value);
        }
        if (price_adult == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(price_adult);
        }
        if (price_child == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(price_child);
        }
        if (price_infant == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(price_infant);
        }
        if (markup_price == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(markup_price);
        }
        // writeValue records the object's type along with it, so readValue can rebuild the nested
        // gSonFlightResultFlightInfos through its CREATOR. A null flight_infos is written as a
        // null marker and read back as null.
        dest.writeValue(flight_infos);
        // Each boolean becomes one byte, 0x01 for true and 0x00 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(is_choice ? (byte)0x01 : 0x00);
        dest.writeByte(airport_tax ? (byte)0x01 : 0x00);
        dest.writeByte(best_deal ? (byte)0x01 : 0x00);

        // is_round_trip_deals is written before the two round-trip prices, and
        // is_round_trip_deals_depart after them, unlike the declaration order. The constructor
        // follows this same sequence.
        dest.writeByte(is_round_trip_deals ? (byte)0x01 : 0x00);

        // Uses the same presence-byte scheme as the other prices: 0x00 for null, otherwise 0x01
        // and then the double.
        if(round_trip_adult_price == null)
            dest.writeByte((byte) (0x00));
        else{
            dest.writeByte((byte) (0x01));
            dest.writeDouble(round_trip_adult_price);
        }

        if(round_trip_final_price == null)
            dest.writeByte((byte) (0x00));
        else{
            dest.writeByte((byte) (0x01));
            dest.writeDouble(round_trip_final_price);
        }
        dest.writeByte(is_round_trip_deals_depart ? (byte)0x01 : 0x00);
        // The two round-trip dates go last as plain strings. Either one may be null.
        dest.writeString(departure_flight_date);
        dest.writeString(arrival_flight_date);
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. It must consume exactly the
     * values written, in the same order, because a Parcel carries no field names.
     */
    protected gSonFlightResult(Parcel in) {
        // These flags are still false from their initializers at this point, and each one is
        // overwritten later from the parcel.
        if(is_choice) is_choice = false;
        if(airport_tax) airport_tax = false;
        if(best_deal) best_deal = false;

        if(is_round_trip_deals) is_round_trip_deals = false;
        if(is_round_trip_deals_depart) is_round_trip_deals_depart = false;

        flight_id = in.readString();
        airlines_name = in.readString();
        flight_number = in.readString();
        simple_departure_time = in.readString();
        simple_arrival_time = in.readString();
        image = in.readString();
        timestamp = in.readString();
        stop = in.readString();
        long_via = in.readString();
        duration = in.readString();
        full_via = in.readString();
        departure_city = in.readString();
        arrival_city = in.readString();
        departure_city_name = in.readString();
        arrival_city_name = in.readString();
        markup_price_string = in.readString();
        flight_date = in.readString();
        sss_key = in.readString();
        is_active = in.readInt();
        is_promo = in.readInt();
        need_baggage = in.readInt();
        count_adult = in.readInt();
        count_child = in.readInt();
        count_infant = in.readInt();
        check_in_baggage = in.readString();
        has_food = in.readString();
        // A 0x00 presence byte means the price was null and no double follows. Any other byte
        // means the next value is the double.
        if (in.readByte() == 0x00) {
            price_value = null;
        } else {
            price_value = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            price_adult = null;
        } else {
            price_adult = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            price_child = null;
        } else {
            price_child = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            price_infant = null;
        } else {
            price_infant = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            markup_price = null;
        } else {
            markup_price = in.readDouble();
        }
        // Passing the class loader of gSonFlightResultFlightInfos lets readValue locate that class
        // when it rebuilds the nested object.
        flight_infos = (gSonFlightResultFlightInfos) in.readValue(gSonFlightResultFlightInfos.class.getClassLoader());
        is_choice = in.readByte() != 0x00;
        airport_tax = in.readByte() != 0x00;
        best_deal = in.readByte() != 0x00;

        // Read before the round-trip prices, matching the position it has on the write side.
        is_round_trip_deals= in.readByte() != 0x00;
        if(in.readByte() == 0x00)
            round_trip_adult_price = null;
        else
            round_trip_adult_price = in.readDouble();

        // The test is the reverse of the other price reads, but the effect is the same: a non-zero
        // byte means a double follows, and 0x00 means null.
        if(in.readByte() != 0x00)
            round_trip_final_price = in.readDouble();
        else
            round_trip_final_price = null;

        // Read after both round-trip prices, to match the write sequence.
        is_round_trip_deals_depart = in.readByte() != 0x00;

        // The two dates are read last, as they were written last.
        departure_flight_date = in.readString();
        arrival_flight_date = in.readString();
    }

}
