/*
 * Carries a whole order across an Android Parcel: its id, a list of DatumOrderHotel lines,
 * nullable totals, an instalment count, a promo list and discount values. writeToParcel and the
 * Parcel constructor walk the fields in one shared order. Each nullable number uses a presence
 * byte, and each list uses a 0x00/0x01 flag before its contents. Nested lines are written and
 * rebuilt through their own Parcelable code, so this class depends on DatumOrderHotel keeping its
 * own read and write in step.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import indonesia.flight.gson.gSonMyOrderPromo;

import java.util.ArrayList;
import java.util.List;

public class MyorderHotel implements Parcelable {

	public String order_id;
	public List<DatumOrderHotel> data;
	public Double total;
	public Double total_tax;
	public Double total_without_tax;
	public Integer count_installment;
	public List<gSonMyOrderPromo> promo;
	public Integer discount;
	public Integer discount_amount;

	public static final Creator<MyorderHotel> CREATOR = new Creator<MyorderHotel>() {
		@Override
		public MyorderHotel createFromParcel(Parcel in) {
			return new MyorderHotel(in);
		}

		@Override
		public MyorderHotel[] newArray(int size) {
			return new MyorderHotel[size];
		}
	};

	protected MyorderHotel(Parcel in) {
		order_id = in.readString();
		if (in.readByte() == 0x01) {
			data = new ArrayList<DatumOrderHotel>();
			// readList rebuilds each element from the type tag that writeList stored; the
			// DatumOrderHotel class loader lets it resolve that class.
			in.readList(data, DatumOrderHotel.class.getClassLoader());
		} else {
			data = null;
		}
		// total, total_tax and total_without_tax each have their own presence byte; none of them
		// is derived from the others here.
		if (in.readByte() == 0) {
			total = null;
		} else {
			total = in.readDouble();
		}
		if (in.readByte() == 0) {
			total_tax = null;
		} else {
			total_tax = in.readDouble();
		}
		if (in.readByte() == 0) {
			total_without_tax = null;
		} else {
			total_without_tax = in.readDouble();
		}
		if (in.readByte() == 0) {
			count_installment = null;
		} else {
			count_installment = in.readInt();
		}
		// A 0x00 flag leaves promo null, and 0x01 fills a new list, so an empty promo list
		// round-trips as empty, not as null.
		if (in.readByte() == 0x01) {
			if (promo == null) {
				promo = new ArrayList<gSonMyOrderPromo>();
			}
			in.readList(promo, gSonMyOrderPromo.class.getClassLoader());
		} else {
			promo = null;
		}
		if (in.readByte() == 0) {
			discount = null;
		} else {
			discount = in.readInt();
		}
		if (in.readByte() == 0) {
			discount_amount = null;
		} else {
			discount_amount = in.readInt();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(order_id);
		if (data == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(data);
		}
		if (total == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeDouble(total);
		}
		if (total_tax == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeDouble(total_tax);
		}
		if (total_without_tax == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeDouble(total_without_tax);
		}
		if (count_installment == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeInt(count_installment);
		}
		if (promo == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			// Each promo element is written through Parcel.writeValue, so gSonMyOrderPromo objects
			// must be of a type that method can write.
			dest.writeList(promo);
		}
		if (discount == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeInt(discount);
		}
		if (discount_amount == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeInt(discount_amount);
		}
	}
}
