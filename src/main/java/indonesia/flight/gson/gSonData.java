/*
 * Holds one order line and carries it through an Android Parcel. It contains price figures as
 * doubles, names, status, photo and icon, a delete URI, a nested gSonDetail and flight info.
 * Unlike the check-order classes, every String field starts as an empty string and detail starts
 * as a new gSonDetail, so an instance from the public constructor has no null strings until one is
 * assigned. The private Parcel constructor reads fields in the order writeToParcel writes them,
 * and CREATOR exposes it to the framework.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonData implements Parcelable {
    public int expire;
    public String uri = "";
    public String order_detail_id = "";
    public String order_type = "";
    public double customer_price;
    public String order_name = "";
    public String order_name_detail = "";
    public String order_detail_status = "";
    public gSonDetail detail = new gSonDetail();
    public String order_photo = "";
    public String order_icon = "";
    public double tax_and_charge;
    public double subtotal_and_charge;
    public String delete_uri = "";
    public gSonFlightResultFlightInfos flight_infos;




    /**
     * This constructor lets code create an instance with the defaults above, since the Parcel
     * constructor is private.
     */
    public gSonData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.expire);
        dest.writeString(this.uri);
        dest.writeString(this.order_detail_id);
        dest.writeString(this.order_type);
        dest.writeDouble(this.customer_price);
        dest.writeString(this.order_name);
        dest.writeString(this.order_name_detail);
        dest.writeString(this.order_detail_status);
        // writeParcelable stores the class name before the data, and readParcelable resolves it
        // with the given class loader. A null detail is written as a null marker and comes back
        // null.
        dest.writeParcelable(this.detail, flags);
        dest.writeString(this.order_photo);
        dest.writeString(this.order_icon);
        dest.writeDouble(this.tax_and_charge);
        dest.writeDouble(this.subtotal_and_charge);
        dest.writeString(this.delete_uri);
        dest.writeValue(flight_infos);
    }

    /**
     * Every field is overwritten in writeToParcel's order, so the initial defaults do not outlast
     * unparcelling. A string written as null reads back null.
     */
    private gSonData(Parcel in) {
        this.expire = in.readInt();
        this.uri = in.readString();
        this.order_detail_id = in.readString();
        this.order_type = in.readString();
        this.customer_price = in.readDouble();
        this.order_name = in.readString();
        this.order_name_detail = in.readString();
        this.order_detail_status = in.readString();
        if (this.detail == null) {
            this.detail = new gSonDetail();
        }
        this.detail = in.readParcelable(gSonDetail.class.getClassLoader());
        this.order_photo = in.readString();
        this.order_icon = in.readString();
        this.tax_and_charge = in.readDouble();
        this.subtotal_and_charge = in.readDouble();
        this.delete_uri = in.readString();
        flight_infos = (gSonFlightResultFlightInfos) in.readValue(gSonFlightResultFlightInfos.class.getClassLoader());

    }

    public static final Creator<gSonData> CREATOR = new Creator<gSonData>() {
        @Override
        public gSonData createFromParcel(Parcel source) {
            return new gSonData(source);
        }

        @Override
        public gSonData[] newArray(int size) {
            return new gSonData[size];
        }
    };
}
