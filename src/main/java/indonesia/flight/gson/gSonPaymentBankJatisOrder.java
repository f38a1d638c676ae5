/*
 * Holds one order line shown for a bank payment and lets it cross an Android Parcel. The line
 * carries ids and names, currency and price, flight date, departure and arrival cities and times,
 * and passenger counts by age group. writeToParcel writes nine strings, a double and three ints in
 * an interleaved fixed order. The private Parcel constructor, reached through CREATOR, reads them
 * back in the same order.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonPaymentBankJatisOrder implements Parcelable
{
    public String order_detail_id;
    public String order_name;
    public String order_name_detail;
    public String currency;
    public double price;
    public String flight_date;
    public String departure_city;
    public String departure_time;
    public String arrival_city;
    public String arrival_time;
    public int adult;
    public int child;
    public int infant;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.order_detail_id);
        dest.writeString(this.order_name);
        dest.writeString(this.order_name_detail);
        dest.writeString(this.currency);
        // price is written between currency and flight_date, so the readDouble in the constructor
        // must stay at the same spot.
        dest.writeDouble(this.price);
        dest.writeString(this.flight_date);
        dest.writeString(this.departure_city);
        dest.writeString(this.departure_time);
        dest.writeString(this.arrival_city);
        dest.writeString(this.arrival_time);
        // The three counts are primitive ints, so they cannot be null and cross as 0 when never
        // set.
        dest.writeInt(this.adult);
        dest.writeInt(this.child);
        dest.writeInt(this.infant);
    }

    private gSonPaymentBankJatisOrder(Parcel in){
        this.order_detail_id = in.readString();
        this.order_name = in.readString();
        this.order_name_detail = in.readString();
        this.currency = in.readString();
        this.price = in.readDouble();
        this.flight_date = in.readString();
        this.departure_city = in.readString();
        this.departure_time = in.readString();
        this.arrival_city = in.readString();
        this.arrival_time = in.readString();
        this.adult = in.readInt();
        this.child = in.readInt();
        this.infant = in.readInt();
    }

    public static final Parcelable.Creator<gSonPaymentBankJatisOrder> CREATOR = new Parcelable.Creator<gSonPaymentBankJatisOrder>() {

        @Override
        public gSonPaymentBankJatisOrder createFromParcel(Parcel source) {
            return new gSonPaymentBankJatisOrder(source);
        }

        @Override
        public gSonPaymentBankJatisOrder[] newArray(int size) {
            return new gSonPaymentBankJatisOrder[size];
        }
    };
}
