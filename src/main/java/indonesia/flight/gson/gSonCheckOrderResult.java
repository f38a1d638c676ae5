/*
 * Holds the result part of a check-order reply: order id, timestamps, payment status, total price,
 * currency, phone and order type, plus its cart lines and payments. It carries all of this through
 * an Android Parcel. Each list is written behind a presence byte, and its elements go through
 * their own Parcelable code in gSonCheckOrderCartDetail and gSonCheckOrderPayment. Parcelling a
 * result therefore nests those classes' writeToParcel and constructors, and the read order must
 * match the write order field for field.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonCheckOrderResult implements Parcelable {

    public String order_id;
    public String order_timestamp;
    public String payment_timestamp;
    public String payment_status;
    public String total_customer_price;
    public String customer_currency;
    public String mobile_phone;
    public String all_order_type;
    public List<gSonCheckOrderCartDetail> order__cart_detail;
    public List<gSonCheckOrderPayment> order__payment;

    protected gSonCheckOrderResult(Parcel in) {
        order_id = in.readString();
        order_timestamp = in.readString();
        payment_timestamp = in.readString();
        payment_status = in.readString();
        total_customer_price = in.readString();
        customer_currency = in.readString();
        mobile_phone = in.readString();
        all_order_type = in.readString();
        // Flags are read in the order they were written, cart details first and then payments. A
        // 0x00 flag restores null; a 0x01 flag means a list follows.
        if (in.readByte() == 0x01) {
            order__cart_detail = new ArrayList<gSonCheckOrderCartDetail>();
            // The element class loader lets readList find each element's CREATOR. The new list is
            // filled in place.
            in.readList(order__cart_detail, gSonCheckOrderCartDetail.class.getClassLoader());
        } else {
            order__cart_detail = null;
        }
        if (in.readByte() == 0x01) {
            order__payment = new ArrayList<gSonCheckOrderPayment>();
            in.readList(order__payment, gSonCheckOrderPayment.class.getClassLoader());
        } else {
            order__payment = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_id);
        dest.writeString(order_timestamp);
        dest.writeString(payment_timestamp);
        dest.writeString(payment_status);
        dest.writeString(total_customer_price);
        dest.writeString(customer_currency);
        dest.writeString(mobile_phone);
        dest.writeString(all_order_type);
        // Writes 0x00 for a null list, or 0x01 followed by the list, whose elements each parcel
        // themselves.
        if (order__cart_detail == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(order__cart_detail);
        }
        if (order__payment == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(order__payment);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<gSonCheckOrderResult> CREATOR = new Parcelable.Creator<gSonCheckOrderResult>() {
        @Override
        public gSonCheckOrderResult createFromParcel(Parcel in) {
            return new gSonCheckOrderResult(in);
        }

        @Override
        public gSonCheckOrderResult[] newArray(int size) {
            return new gSonCheckOrderResult[size];
        }
    };
}
