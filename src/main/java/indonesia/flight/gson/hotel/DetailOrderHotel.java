/*
 * Carries the room and stay values of one order line across an Android Parcel, nested inside
 * DatumOrderHotel. Strings go as they are, each of the two nullable Doubles goes as a presence
 * byte plus a double, and compulsory_data goes as a 0x00/0x01 flag plus a list. The Parcel
 * constructor must read in exactly the order writeToParcel writes.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DetailOrderHotel implements Parcelable {

	public String order_detail_id;
	public String room_id;
	public String rooms;
	public String adult;
	public String child;
	public String startdate;
	public String enddate;
	public String nights;
	public String total_charge;
	public String startdate_original;
	public String enddate_original;
	public Double price;
	public Double price_per_night;
	public List<Object> compulsory_data;

	public static final Creator<DetailOrderHotel> CREATOR = new Creator<DetailOrderHotel>() {
		@Override
		public DetailOrderHotel createFromParcel(Parcel in) {
			return new DetailOrderHotel(in);
		}

		@Override
		public DetailOrderHotel[] newArray(int size) {
			return new DetailOrderHotel[size];
		}
	};

	protected DetailOrderHotel(Parcel in) {
		order_detail_id = in.readString();
		room_id = in.readString();
		rooms = in.readString();
		adult = in.readString();
		child = in.readString();
		startdate = in.readString();
		enddate = in.readString();
		nights = in.readString();
		total_charge = in.readString();
		startdate_original = in.readString();
		enddate_original = in.readString();
		// Byte 0 means null with no double following. Example: price 250000.0 writes byte 1 then
		// the double, while price null writes byte 0 alone.
		if (in.readByte() == 0) {
			price = null;
		} else {
			price = in.readDouble();
		}
		if (in.readByte() == 0) {
			price_per_night = null;
		} else {
			price_per_night = in.readDouble();
		}
		// Flag 0x01 means a list follows, so an empty list comes back empty while a null list
		// comes back null.
		if (in.readByte() == 0x01) {
			compulsory_data = new ArrayList<Object>();
			in.readList(compulsory_data, Object.class.getClassLoader());
		} else {
			compulsory_data = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(order_detail_id);
		dest.writeString(room_id);
		dest.writeString(rooms);
		dest.writeString(adult);
		dest.writeString(child);
		dest.writeString(startdate);
		dest.writeString(enddate);
		dest.writeString(nights);
		dest.writeString(total_charge);
		dest.writeString(startdate_original);
		dest.writeString(enddate_original);
		if (price == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeDouble(price);
		}
		if (price_per_night == null) {
			dest.writeByte((byte) (0));
		} else {
			dest.writeByte((byte) (1));
			dest.writeDouble(price_per_night);
		}
		if (compulsory_data == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			// writeList writes each element with Parcel.writeValue, so every element must be a
			// type that method can write, or the call throws.
			dest.writeList(compulsory_data);
		}
	}
}
