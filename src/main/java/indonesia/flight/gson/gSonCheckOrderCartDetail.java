/*
 * Carries one cart line of a checked order and lets Android pass it between components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so adding or moving a field means changing both in step. CREATOR is the entry point the
 * framework calls to rebuild an instance. The nested detail goes through writeValue and readValue,
 * and the passenger list is guarded by a presence byte so a null list survives the round trip.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonCheckOrderCartDetail implements Parcelable {
    public String order_detail_id;
    public String order_type;
    public String order_name;
    public String order_name_detail;
    public String customer_currency;
    public String customer_price;
    public String total_ticket;
    public gSonCheckOrderDetail detail;
    public String send_uri;
    public String print_uri;
    public List<gSonCheckOrderPassenger> passanger;
    public String images_photos;

    protected gSonCheckOrderCartDetail(Parcel in) {
        order_detail_id = in.readString();
        order_type = in.readString();
        order_name = in.readString();
        order_name_detail = in.readString();
        customer_currency = in.readString();
        customer_price = in.readString();
        total_ticket = in.readString();
        // readValue needs this class loader to find the nested class's CREATOR. A detail written
        // as null comes back null.
        detail = (gSonCheckOrderDetail) in.readValue(gSonCheckOrderDetail.class.getClassLoader());
        send_uri = in.readString();
        print_uri = in.readString();
        // A 0x01 byte means a list follows. The 0x00 byte, written for a null list, restores null
        // rather than an empty list.
        if (in.readByte() == 0x01) {
            passanger = new ArrayList<gSonCheckOrderPassenger>();
            in.readList(passanger, gSonCheckOrderPassenger.class.getClassLoader());
        } else {
            passanger = null;
        }
        images_photos = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the written contents.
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
        dest.writeString(send_uri);
        dest.writeString(print_uri);
        if (passanger == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(passanger);
        }
        dest.writeString(images_photos);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<gSonCheckOrderCartDetail> CREATOR = new Parcelable.Creator<gSonCheckOrderCartDetail>() {
        @Override
        public gSonCheckOrderCartDetail createFromParcel(Parcel in) {
            return new gSonCheckOrderCartDetail(in);
        }

        @Override
        public gSonCheckOrderCartDetail[] newArray(int size) {
            return new gSonCheckOrderCartDetail[size];
        }
    };
}
