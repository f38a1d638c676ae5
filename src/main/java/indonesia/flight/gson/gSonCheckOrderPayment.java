/*
 * Holds one payment on a checked order as eight Strings: currency, amount, transfer date, source
 * and card fields. It implements Parcelable so it can ride inside gSonCheckOrderResult's payment
 * list. The Parcel constructor reads the eight fields in the order writeToParcel writes them, and
 * CREATOR is what list reads call to rebuild each instance.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonCheckOrderPayment implements Parcelable {
    public String payment_currency;
    public String payment_amount;
    public String transfer_date;
    public String payment_source;
    public String card_number;
    public String expiry_month;
    public String expiry_year;
    public String card_holder_name;

    /**
     * No presence flags are needed here, because writeString and readString carry a null string
     * through as null.
     */
    protected gSonCheckOrderPayment(Parcel in) {
        payment_currency = in.readString();
        payment_amount = in.readString();
        transfer_date = in.readString();
        payment_source = in.readString();
        card_number = in.readString();
        expiry_month = in.readString();
        expiry_year = in.readString();
        card_holder_name = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payment_currency);
        dest.writeString(payment_amount);
        dest.writeString(transfer_date);
        dest.writeString(payment_source);
        dest.writeString(card_number);
        dest.writeString(expiry_month);
        dest.writeString(expiry_year);
        dest.writeString(card_holder_name);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<gSonCheckOrderPayment> CREATOR = new Parcelable.Creator<gSonCheckOrderPayment>() {
        @Override
        public gSonCheckOrderPayment createFromParcel(Parcel in) {
            return new gSonCheckOrderPayment(in);
        }

        @Override
        public gSonCheckOrderPayment[] newArray(int size) {
            return new gSonCheckOrderPayment[size];
        }
    };
}
