/*
 * Holds one promo applied to an order and lets it cross an Android Parcel in a fixed field order.
 * The promo carries its amount, currency, the order line it belongs to, a name and a delete link.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonMyOrderPromo implements Parcelable
{
    public String order_detail_id;
    public String name;
    public String delete_uri;
    public Double value;
    public String currency;

    protected gSonMyOrderPromo(Parcel in)
    {
        // value is read first because writeToParcel writes it first. readValue returns null when a
        // null Double was written.
        this.value = (Double) in.readValue(Double.class.getClassLoader());
        this.currency = in.readString();
        this.order_detail_id = in.readString();
        this.name = in.readString();
        this.delete_uri = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.value);
        dest.writeString(this.currency);
        dest.writeString(this.order_detail_id);
        dest.writeString(this.name);
        dest.writeString(this.delete_uri);
    }

    public static final Creator<gSonMyOrderPromo> CREATOR = new Creator<gSonMyOrderPromo>() {

        @Override
        public gSonMyOrderPromo createFromParcel(Parcel source) {
            return new gSonMyOrderPromo(source);
        }

        @Override
        public gSonMyOrderPromo[] newArray(int size) {
            return new gSonMyOrderPromo[size];
        }
    };

}
