/*
 * Holds the detail of one flight order line and carries it through an Android Parcel. It contains
 * airline, flight number, the price fields, baggage fee, times, airport names, passengers and a
 * price breakdown. Prices are boxed Doubles, so an absent price can stay null. The Parcel order
 * differs from the declaration order, with price placed after passengers, and the private
 * constructor must follow writeToParcel's order rather than the declarations.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonDetail implements Parcelable {
    public String order_detail_id;
    public String airlines_name;
    public String flight_number;

    public Double price_adult;	//harga per adult
    public Double price_child;	//harga per child
    public Double price_infant;	//harga per infant
    public Double price;	//total keseluruhan



    public String flight_date;
    public String departure_time;
    public String arrival_time;
    public Double baggage_fee;
    public String departure_airport_name;
    public String arrival_airport_name;
    public gSonPassengers passengers;
    public List<gSonBreakdownPrice> breakdown_price;
    public String real_flight_date;
    public String trip;

    /**
     * This public constructor builds an empty instance; the Parcel constructor is private and
     * reached only through CREATOR.
     */
    public gSonDetail(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.order_detail_id);
        dest.writeString(this.airlines_name);
        dest.writeString(this.flight_number);
        // writeValue keeps a null price_adult, price_child, price_infant,
        // baggage_fee or price as null instead of unboxing it.
        dest.writeValue(this.price_adult);
        dest.writeValue(this.price_child);
        dest.writeValue(this.price_infant);
        dest.writeString(this.flight_date);
        dest.writeString(this.departure_time);
        dest.writeString(this.arrival_time);
        dest.writeValue(this.baggage_fee);
        dest.writeString(this.departure_airport_name);
        dest.writeString(this.arrival_airport_name);
        dest.writeParcelable(this.passengers, flags);
        dest.writeValue(this.price);
        // writeTypedList writes a count and then each element's own data without class names, so
        // the reader must supply gSonBreakdownPrice.CREATOR.
        dest.writeTypedList(breakdown_price);
        dest.writeString(this.real_flight_date);
        dest.writeString(this.trip);
    }


    private gSonDetail(Parcel in) {
        this.order_detail_id = in.readString();
        this.airlines_name = in.readString();
        this.flight_number = in.readString();
        // The cast to Double matches the writeValue calls, since readValue returns Object.
        this.price_adult = (Double) in.readValue(Double.class.getClassLoader());
        this.price_child = (Double) in.readValue(Double.class.getClassLoader());
        this.price_infant = (Double) in.readValue(Double.class.getClassLoader());

        this.flight_date = in.readString();
        this.departure_time = in.readString();
        this.arrival_time = in.readString();
        this.baggage_fee = (Double) in.readValue(Double.class.getClassLoader());
        this.departure_airport_name = in.readString();
        this.arrival_airport_name = in.readString();
        this.passengers = in.readParcelable(gSonPassengers.class.getClassLoader());
        // price is read here, after passengers, to match where writeToParcel places it.
        this.price = (Double) in.readValue(Double.class.getClassLoader());
        // readTypedList fills an existing list rather than returning a new one, so a list must
        // exist before the call.
        if(breakdown_price == null){
            breakdown_price = new ArrayList<>();
        }
        in.readTypedList(breakdown_price, gSonBreakdownPrice.CREATOR);
        this.real_flight_date = in.readString();
        this.trip = in.readString();
    }

    public static final Parcelable.Creator<gSonDetail> CREATOR = new Parcelable.Creator<gSonDetail>() {
        public gSonDetail createFromParcel(Parcel source) {
            return new gSonDetail(source);
        }

        public gSonDetail[] newArray(int size) {
            return new gSonDetail[size];
        }
    };
}
