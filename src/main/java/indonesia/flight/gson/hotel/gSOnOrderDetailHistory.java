/*
 * Carries one order's detail record across an Android Parcel as a flat set of fields, almost all
 * of them strings, with flight, train, room and event values side by side. writeToParcel writes
 * every field and the Parcel constructor, reached through CREATOR, reads them back in the same
 * sequence. There is no per-field tag, so position alone decides which value lands in which field.
 * Counts, dates and rates are held as strings, so nothing here parses or checks them. flight_infos
 * is the only nested object and event_all_barcode the only list.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import indonesia.flight.gson.gSonFlightResultFlightInfos;

import java.util.ArrayList;
import java.util.List;

public class gSOnOrderDetailHistory implements Parcelable {

	public String order_timestamp;
	public String mobile_phone;
	public String order_detail_status;
	public String order_expire_datetime;
	public String flight_number;
	public String trip;
	public String airlines_name;
	public String departure_city;
	public String departure_time;
	public String arrival_city;
	public String arrival_time;
	public String ticket_class;
	public String booking_code;
	public String count_adult;
	public String count_child;
	public String count_infant;
	public String contact_title;
	public String contact_first_name;
	public String contact_phone;
	public String contact_other_phone;
	public String ticket_status;
	public String depart_airport;
	public String arrival_airport;
	public gSonFlightResultFlightInfos flight_infos;
	public String num_code;
	public String train_from;
	public String train_to;
	public String train_name;
	public String train_class;
	public String arrival_datetime;
	public String departure_datetime;
	public String tiket_seating;
	public String currency_exchange_rate;
	public String rooms;
	public String room_adult;
	public String room_child;
	public String checkin;
	public String checkout;
	public String breakfast;
	public String reservation_code;
	public String bedding_request;
	public String smoking_request;
	public String special_request;
	public String total_ticket_event;
	public List<String> event_all_barcode;
	public String event_tiket_seating;
	public String tiket_event_start;
	public String tiket_event_end;

	/**
	 * Android calls CREATOR.createFromParcel to rebuild an instance; newArray returns an array of
	 * nulls of the requested size.
	 */
	public static final Creator<gSOnOrderDetailHistory> CREATOR = new Creator<gSOnOrderDetailHistory>() {
		@Override
		public gSOnOrderDetailHistory createFromParcel(Parcel in) {
			return new gSOnOrderDetailHistory(in);
		}

		@Override
		public gSOnOrderDetailHistory[] newArray(int size) {
			return new gSOnOrderDetailHistory[size];
		}
	};

	/**
	 * Reads 46 strings, one nested value and one flagged list, in the same order writeToParcel
	 * writes them. A change on one side must be made at the same place on the other, or every
	 * later field shifts.
	 */
	protected gSOnOrderDetailHistory(Parcel in) {
		order_timestamp = in.readString();
		mobile_phone = in.readString();
		order_detail_status = in.readString();
		order_expire_datetime = in.readString();
		flight_number = in.readString();
		trip = in.readString();
		airlines_name = in.readString();
		departure_city = in.readString();
		departure_time = in.readString();
		arrival_city = in.readString();
		arrival_time = in.readString();
		ticket_class = in.readString();
		booking_code = in.readString();
		count_adult = in.readString();
		count_child = in.readString();
		count_infant = in.readString();
		contact_title = in.readString();
		contact_first_name = in.readString();
		contact_phone = in.readString();
		contact_other_phone = in.readString();
		ticket_status = in.readString();
		depart_airport = in.readString();
		arrival_airport = in.readString();
		// readValue first reads the type tag that writeValue stored, so a null flight_infos comes
		// back as null; the gSonFlightResultFlightInfos class loader lets it resolve that class.
		flight_infos = (gSonFlightResultFlightInfos) in.readValue(gSonFlightResultFlightInfos.class
				.getClassLoader());
		// The plain strings resume after the nested value, so writeValue and readValue must agree,
		// or every following field would be misread.
		num_code = in.readString();
		train_from = in.readString();
		train_to = in.readString();
		train_name = in.readString();
		train_class = in.readString();
		arrival_datetime = in.readString();
		departure_datetime = in.readString();
		tiket_seating = in.readString();
		currency_exchange_rate = in.readString();
		rooms = in.readString();
		room_adult = in.readString();
		room_child = in.readString();
		checkin = in.readString();
		checkout = in.readString();
		breakfast = in.readString();
		reservation_code = in.readString();
		bedding_request = in.readString();
		smoking_request = in.readString();
		special_request = in.readString();
		total_ticket_event = in.readString();
		// Flag 0x01 means a list of strings follows, and 0x00 means the field was null. An empty
		// barcode list is still flagged 0x01 and comes back as an empty list.
		if (in.readByte() == 0x01) {
			event_all_barcode = new ArrayList<String>();
			in.readList(event_all_barcode, String.class.getClassLoader());
		} else {
			event_all_barcode = null;
		}
		// These three strings come after the list, so any change to the list's encoding moves them
		// as well.
		event_tiket_seating = in.readString();
		tiket_event_start = in.readString();
		tiket_event_end = in.readString();
	}

	/**
	 * Returning 0 tells Android the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each writeString stores null as a marker, so a null string field reads back as null, not as
	 * an empty string.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(order_timestamp);
		dest.writeString(mobile_phone);
		dest.writeString(order_detail_status);
		dest.writeString(order_expire_datetime);
		dest.writeString(flight_number);
		dest.writeString(trip);
		dest.writeString(airlines_name);
		dest.writeString(departure_city);
		dest.writeString(departure_time);
		dest.writeString(arrival_city);
		dest.writeString(arrival_time);
		dest.writeString(ticket_class);
		dest.writeString(booking_code);
		dest.writeString(count_adult);
		dest.writeString(count_child);
		dest.writeString(count_infant);
		dest.writeString(contact_title);
		dest.writeString(contact_first_name);
		dest.writeString(contact_phone);
		dest.writeString(contact_other_phone);
		dest.writeString(ticket_status);
		dest.writeString(depart_airport);
		dest.writeString(arrival_airport);
		// writeValue stores a type tag before flight_infos, so the object must be of a type
		// Parcel.writeValue accepts, such as a Parcelable, or the call throws.
		dest.writeValue(flight_infos);
		dest.writeString(num_code);
		dest.writeString(train_from);
		dest.writeString(train_to);
		dest.writeString(train_name);
		dest.writeString(train_class);
		dest.writeString(arrival_datetime);
		dest.writeString(departure_datetime);
		dest.writeString(tiket_seating);
		dest.writeString(currency_exchange_rate);
		dest.writeString(rooms);
		dest.writeString(room_adult);
		dest.writeString(room_child);
		dest.writeString(checkin);
		dest.writeString(checkout);
		dest.writeString(breakfast);
		dest.writeString(reservation_code);
		dest.writeString(bedding_request);
		dest.writeString(smoking_request);
		dest.writeString(special_request);
		dest.writeString(total_ticket_event);
		if (event_all_barcode == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			// writeList writes each barcode through writeValue, which tags it as a string for
			// readList to restore.
			dest.writeList(event_all_barcode);
		}
		dest.writeString(event_tiket_seating);
		dest.writeString(tiket_event_start);
		dest.writeString(tiket_event_end);
	}
}
