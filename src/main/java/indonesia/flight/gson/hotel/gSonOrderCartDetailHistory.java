/*
 * Carries one order line from the order history through an Android Parcel: names, price, ticket
 * count, a nested detail, optional numeric charges and a passenger list. Each nullable part is
 * written with a leading presence byte, so the reader knows whether a value follows. The
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonOrderCartDetailHistory implements Parcelable {

    public String order_detail_id;
    public String order_type;
    public String order_name;
    public String order_name_detail;
    public String customer_currency;
    public String customer_price;
    public String total_ticket;
    public gSOnOrderDetailHistory detail;
    public String has_food;
    /**
     * Boxed Integer rather than int, so a missing value stays null; the Parcel code keeps that
     * distinction with a flag byte.
     */
    public Integer check_in_baggage;
    public Integer airport_tax;
    public String send_uri;
    public String print_uri;
    public List<gSOnOrderPassengerHistory> passanger = null;
    public String images_photos;

    protected gSonOrderCartDetailHistory(Parcel in) {
        order_detail_id = in.readString();
        order_type = in.readString();
        order_name = in.readString();
        order_name_detail = in.readString();
        customer_currency = in.readString();
        customer_price = in.readString();
        total_ticket = in.readString();
        // readValue uses the class loader and the type tag that writeValue stored to rebuild the
        // object, and returns null when null was written.
        detail = (gSOnOrderDetailHistory) in.readValue(gSOnOrderDetailHistory.class.getClassLoader());
        has_food = in.readString();
        // A zero byte means null was written and no int follows; reading an int anyway would
        // consume the next field's data. For example, 20 is stored as byte 1 followed by int 20,
        // while null is stored as byte 0 alone.
        if (in.readByte() == 0) {
            check_in_baggage = null;
        } else {
            check_in_baggage = in.readInt();
        }
        if (in.readByte() == 0) {
            airport_tax = null;
        } else {
            airport_tax = in.readInt();
        }
        send_uri = in.readString();
        print_uri = in.readString();
        // A list follows only when the flag is exactly 1. In that case a new list is created and
        // filled, and each element is rebuilt with the passenger class loader.
        if (in.readByte() == 1) {
            passanger = new ArrayList<>();
            in.readList(passanger, gSOnOrderPassengerHistory.class.getClassLoader());
        } else {
            passanger = null;
        }
        images_photos = in.readString();
    }

    public static final Creator<gSonOrderCartDetailHistory> CREATOR = new Creator<gSonOrderCartDetailHistory>() {
        @Override
        public gSonOrderCartDetailHistory createFromParcel(Parcel in) {
            return new gSonOrderCartDetailHistory(in);
        }

        @Override
        public gSonOrderCartDetailHistory[] newArray(int size) {
            return new gSonOrderCartDetailHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_detail_id);
        dest.writeString(order_type);
        dest.writeString(order_name);
        dest.writeString(order_name_detail);
        dest.writeString(customer_currency);
        dest.writeString(customer_price);
        dest.writeString(total_ticket);
        dest.writeValue(detail);
        dest.writeString(has_food);
        // Mirrors the reads above: a null value is written as flag 0 with nothing after it, and
        // any other value as flag 1 followed by the value.
        if (check_in_baggage == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(check_in_baggage);
        }
        if (airport_tax == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(airport_tax);
        }
        dest.writeString(send_uri);
        dest.writeString(print_uri);
        if (passanger == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(passanger);
        }
        dest.writeString(images_photos);
    }
}
