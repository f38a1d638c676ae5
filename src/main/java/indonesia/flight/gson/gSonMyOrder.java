/*
 * Holds an order summary with totals, tax, discount, installment count, the order lines and any
 * promos, and lets it cross an Android Parcel. The Parcel layout is order_id, discount, data, the
 * four Doubles, then promo. That differs from the declaration order, so the constructor must
 * follow writeToParcel, not the field list.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonMyOrder implements Parcelable
{
    public Double total;
    public String order_id;
    public Double total_tax;
    public List<gSonData> data;
    public Double total_without_tax;
    public Double count_installment;
    public String discount;
    public List<gSonMyOrderPromo> promo;

    public gSonMyOrder()
    {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.order_id);
        dest.writeString(this.discount);
        dest.writeTypedList(this.data);
        // writeValue accepts null, so the Double totals keep their null state across the Parcel.
        dest.writeValue(this.total);
        dest.writeValue(this.total_tax);
        dest.writeValue(this.total_without_tax);
        dest.writeValue(this.count_installment);
        dest.writeTypedList(this.promo);
    }

    private gSonMyOrder(Parcel in){
        this.order_id = in.readString();
        this.discount = in.readString();
        // data has no initializer, so it is always null here, and a new list is made for
        // readTypedList to fill. promo below works the same way.
        if(data == null)
        {
            data = new ArrayList<>();
        }
        in.readTypedList(this.data, gSonData.CREATOR);

        // Read as nullable Double values into the Double fields.
        this.total = (Double) in.readValue(Double.class.getClassLoader());
        this.total_tax = (Double) in.readValue(Double.class.getClassLoader());
        this.total_without_tax = (Double) in.readValue(Double.class.getClassLoader());
        this.count_installment = (Double) in.readValue(Double.class.getClassLoader());

        if(promo == null)
        {
            promo = new ArrayList<>();
        }
        in.readTypedList(this.promo, gSonMyOrderPromo.CREATOR);
    }

    public static final Creator<gSonMyOrder> CREATOR = new Creator<gSonMyOrder>() {

        @Override
        public gSonMyOrder createFromParcel(Parcel source) {
            return new gSonMyOrder(source);
        }

        @Override
        public gSonMyOrder[] newArray(int size) {
            return new gSonMyOrder[size];
        }
    };
}
