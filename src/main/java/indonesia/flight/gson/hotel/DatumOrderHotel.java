/*
 * Carries one order line, with a nested DetailOrderHotel, across an Android Parcel. writeToParcel
 * writes the fields in a fixed order and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so the two must change together. Each nullable Integer goes as a
 * presence byte followed by an int only when it is present. Strings and the nested detail carry
 * their own null handling. The only written value that differs from its field is order_name.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

public class DatumOrderHotel implements Parcelable {

	public Integer expire;
	public String order_detail_id;
	public String order_expire_datetime;
	public String order_type;
	public String order_name;
	public String order_name_detail;
	public String order_detail_status;
	public String tenor;
	public DetailOrderHotel detail;
	public String order_photo;
	public Integer tax;
	public Integer item_charge;
	public String subtotal_and_charge;
	public String delete_uri;
	public String business_id;
	public Integer is_expedia;

	/**
	 * CREATOR is the hook Android uses to rebuild instances from a Parcel; newArray only sizes an
	 * empty array.
	 */
	public static final Creator<DatumOrderHotel> CREATOR = new Creator<DatumOrderHotel>() {
		@Override
		public DatumOrderHotel createFromParcel(Parcel in) {
			return new DatumOrderHotel(in);
		}

		@Override
		public DatumOrderHotel[] newArray(int size) {
			return new DatumOrderHotel[size];
		}
	};

	protected DatumOrderHotel(Parcel in) {
		// A 0 byte means the value was null and no int follows; any other byte means an int
		// follows. Example: expire 5 is written as byte 1 then int 5, and expire null as byte 0
		// alone.
		if (in.readByte() == 0) {
			expire = null;
		} else {
			expire = in.readInt();
		}
		order_detail_id = in.readString();
		order_expire_datetime = in.readString();
		order_type = in.readString();
		order_name = in.readString();
		order_name_detail = in.readString();
		order_detail_status = in.readString();
		tenor = in.readString();
		// readValue reads the type tag that writeValue stored before the data, so a null detail
		// round-trips as null; the class loader passed lets it resolve DetailOrderHotel.
		detail = (DetailOrderHotel) in.readValue(DetailOrderHotel.class
				.getClassLoader());
		order_photo = in.readString();
		if (in.readByte() == 0) {
			tax = null;
		} else {
			tax = in.readInt();
		}
		if (in.readByte() == 0) {
			item_charge = null;
		} else {
			item_charge = in.readInt();
		}
		subtotal_and_charge = in.readString();
		delete_uri = in.readString();
		business_id = in.readString();
		if (in.readByte() == 0) {
			is_expedia = null;
		} else {
			is_expedia = in.readInt();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (expire == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeInt(expire);
		}
		dest.writeString(order_detail_id);
		dest.writeString(order_expire_datetime);
		dest.writeString(order_type);
		// The name is written with "&amp;" turned into "&", so the copy read back holds the
		// unescaped text, not the field as it stood.
		dest.writeString(order_name == null ? null : order_name.replace("&amp;", "&"));
		dest.writeString(order_name_detail);
		dest.writeString(order_detail_status);
		dest.writeString(tenor);
		// writeValue tags detail and then hands it to DetailOrderHotel's own writeToParcel, so
		// that class must keep its read and write in step as well.
		dest.writeValue(detail);
		dest.writeString(order_photo);
		if (tax == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeInt(tax);
		}
		if (item_charge == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeInt(item_charge);
		}
		dest.writeString(subtotal_and_charge);
		dest.writeString(delete_uri);
		dest.writeString(business_id);
		if (is_expedia == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeInt(is_expedia);
		}
	}
}
