/*
 * Holds one price line, made up of a category, type, currency and numeric value, and makes it
 * Parcelable. The three strings and then the value are written and read in one shared order.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonBreakdownPrice implements Parcelable {
    public String category;
    public String type;
    public String currency;
    public double value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        dest.writeString(this.type);
        dest.writeString(this.currency);
        // value is a primitive double, so it is 0.0 when unset and can never be null across the
        // parcel.
        dest.writeDouble(this.value);
    }

    public static final Parcelable.Creator<gSonBreakdownPrice> CREATOR = new Parcelable.Creator<gSonBreakdownPrice>() {
        @Override
        public gSonBreakdownPrice createFromParcel(Parcel source) {
            return new gSonBreakdownPrice(source);
        }

        @Override
        public gSonBreakdownPrice[] newArray(int size) {
            return new gSonBreakdownPrice[size];
        }
    };

    private gSonBreakdownPrice(Parcel in) {
        this.category = in.readString();
        this.type = in.readString();
        this.currency = in.readString();
        this.value = in.readDouble();
    }
}
