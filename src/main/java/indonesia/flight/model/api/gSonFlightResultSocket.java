/*
 * Describes one flight offer, with its legs, times, prices and promotion flags, and writes it into
 * an Android Parcel. The Parcel format is positional: the constructor must read fields in exactly
 * the order writeToParcel writes them. That order is not the declaration order; flight_number, for
 * example, moves to after arrival_city_name. Nullable values, meaning the leg list and the five
 * Double prices, are each preceded by a one-byte flag: 0x00 for null and 0x01 for present. The
 * primitive ints and the long are written bare. A new field must be added at the same position in
 * both methods.
 */
package indonesia.flight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonFlightResultSocket implements Parcelable {

    public String _id;
    public String airlines_name;
    public String flight_number;
    public String departure_city;
    public String departure_city_name;
    public String arrival_city;
    public String arrival_city_name;
    public String departure_time;
    public String arrival_time;
    public String full_via;
    public String price_currency;
    public Double price_value;
    public long last_update;
    public int is_international;
    public int tiket_is_promo;
    public int baggage;
    public int food;
    public int include_airport_tax;

    public String departure_tz;
    public String arrival_tz;
    /**
     * Stays null unless it is set, or is read with a present flag. A null list is written as a
     * lone 0x00 byte.
     */
    public List<gSonFlightResultSocketFlightDetail> flight_detail = null;
    public String stop;
    public Double price_adult;
    public Double price_child;
    public Double price_infant;
    public int tiket_best_deal;
    public String duration;

    public String tiket_flight_id;
    public String tiket_sss;
    public String image;
    public String long_via;
    public Double tiket_markup_price;


    /**
     * A read out of step with writeToParcel shifts every later read and so misreads all the
     * remaining fields.
     */
    protected gSonFlightResultSocket(Parcel in) {
        _id = in.readString();
        airlines_name = in.readString();
        departure_city = in.readString();
        departure_city_name = in.readString();
        arrival_city = in.readString();
        arrival_city_name = in.readString();
        flight_number = in.readString();
        // 0x01 means the list follows. The element class loader lets readList rebuild each
        // gSonFlightResultSocketFlightDetail.
        if (in.readByte() == 0x01) {
            flight_detail = new ArrayList<gSonFlightResultSocketFlightDetail>();
            in.readList(flight_detail, gSonFlightResultSocketFlightDetail.class.getClassLoader());
        } else {
            flight_detail = null;
        }
        departure_time = in.readString();
        arrival_time = in.readString();
        departure_tz = in.readString();
        arrival_tz = in.readString();
        price_currency = in.readString();
        // This test checks for 0x00 rather than 0x01, so any nonzero flag reads a double. Both
        // forms agree with the writer, which emits only 0x00 or 0x01.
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
        stop = in.readString();
        full_via = in.readString();
        long_via = in.readString();
        image = in.readString();
        duration = in.readString();
        tiket_best_deal = in.readInt();
        // Same null-flag scheme as the prices, written as a ternary. The condition runs first, so
        // the flag byte is consumed before the double.
        tiket_markup_price = in.readByte() == 0x00 ? null : in.readDouble();
        tiket_is_promo = in.readInt();
        tiket_flight_id = in.readString();
        tiket_sss = in.readString();
        // last_update is a long here, not a String as in gSonFlightResult, so it goes through
        // readLong and writeLong.
        last_update = in.readLong();
        is_international = in.readInt();
        baggage = in.readInt();
        food = in.readInt();
        include_airport_tax = in.readInt();
    }

    /**
     * Parcel readers look up this public static CREATOR field by name to rebuild single instances
     * and arrays.
     */
    public static final Creator<gSonFlightResultSocket> CREATOR = new Creator<gSonFlightResultSocket>() {
        @Override
        public gSonFlightResultSocket createFromParcel(Parcel in) {
            return new gSonFlightResultSocket(in);
        }

        @Override
        public gSonFlightResultSocket[] newArray(int size) {
            return new gSonFlightResultSocket[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here defines the format; mirror every change in the constructor.
        dest.writeString(_id);
        dest.writeString(airlines_name);
        dest.writeString(departure_city);
        dest.writeString(departure_city_name);
        dest.writeString(arrival_city);
        dest.writeString(arrival_city_name);
        dest.writeString(flight_number);
        if (flight_detail == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(flight_detail);
        }
        dest.writeString(departure_time);
        dest.writeString(arrival_time);
        dest.writeString(departure_tz);
        dest.writeString(arrival_tz);
        dest.writeString(price_currency);
        // Unboxing a null Double in writeDouble would throw, so each price is written only after
        // its null check, behind its flag.
        if (price_value == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(price_value);
        }
        // For example, a null price_adult and a price_child of 500.0 write 0x00, then 0x01
        // followed by 500.0.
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
        dest.writeString(stop);
        dest.writeString(full_via);
        dest.writeString(long_via);
        dest.writeString(image);
        dest.writeString(duration);
        dest.writeInt(tiket_best_deal);
        if (tiket_markup_price == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(tiket_markup_price);
        }
        dest.writeInt(tiket_is_promo);
        dest.writeString(tiket_flight_id);
        dest.writeString(tiket_sss);
        dest.writeLong(last_update);
        dest.writeInt(is_international);
        dest.writeInt(baggage);
        dest.writeInt(food);
        dest.writeInt(include_airport_tax);
    }
}
