/*
 * Holds one order line from an order list and lets it cross an Android Parcel. The line carries
 * ids, names, type, statuses, time, link strings and a numeric payment status. writeToParcel
 * writes thirteen strings and then one int. The private Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonManageOrderOrders implements Parcelable
{
    public String order_detail_id;
    public String order_id;
    public String order_name;
    public String order_name_detail;
    public String order_type;
    public String order_detail_status;
    public String is_hidden;
    public String payment_status;
    public String order_time;
    public String account_created;
    public String myaccount_View;
    public String myaccount_Cancel;
    public String confirm_uri;
    /**
     * Kept as an int beside the string payment_status, so it is written with writeInt and cannot
     * be null. It reads back as 0 when it was never set.
     */
    public int payment_status_id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.order_detail_id);
        dest.writeString(this.order_id);
        dest.writeString(this.order_name);
        dest.writeString(this.order_name_detail);
        dest.writeString(this.order_type);
        dest.writeString(this.order_detail_status);
        dest.writeString(this.is_hidden);
        dest.writeString(this.payment_status);
        dest.writeString(this.order_time);
        dest.writeString(this.account_created);
        dest.writeString(this.myaccount_View);
        dest.writeString(this.myaccount_Cancel);
        dest.writeString(this.confirm_uri);
        dest.writeInt(this.payment_status_id);
    }

    /**
     * Any change to the field list must be made here and in writeToParcel at the same position,
     * because the Parcel holds no field names.
     */
    private gSonManageOrderOrders(Parcel in){
        this.order_detail_id = in.readString();
        this.order_id = in.readString();
        this.order_name = in.readString();
        this.order_name_detail = in.readString();
        this.order_type = in.readString();
        this.order_detail_status = in.readString();
        this.is_hidden = in.readString();
        this.payment_status = in.readString();
        this.order_time = in.readString();
        this.account_created = in.readString();
        this.myaccount_View = in.readString();
        this.myaccount_Cancel = in.readString();
        this.confirm_uri = in.readString();
        this.payment_status_id = in.readInt();
    }

    public static final Creator<gSonManageOrderOrders> CREATOR = new Creator<gSonManageOrderOrders>() {

        @Override
        public gSonManageOrderOrders createFromParcel(Parcel source) {
            return new gSonManageOrderOrders(source);
        }

        @Override
        public gSonManageOrderOrders[] newArray(int size) {
            return new gSonManageOrderOrders[size];
        }
    };
}
